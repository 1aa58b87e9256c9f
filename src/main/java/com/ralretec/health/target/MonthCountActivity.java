/*
 * Hosts a two-tab monthly summary, sport and sleep, each tab a fragment, with a toolbar icon that
 * opens the weekly view in place of this one.
 */
package com.ralretec.health.target;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralretec.health.R;
import com.ralretec.health.base.SystemBarTintActivity;

public class MonthCountActivity extends SystemBarTintActivity implements
    TabHost.OnTabChangeListener, View.OnClickListener {
  private FragmentTabHost mTabHost = null;
  private int tabHostId = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_month_count);

    addToolBarAtTop(true, R.string.month_count_title, null);

    // The week-chart icon lives in the toolbar that addToolBarAtTop adds, so the lookup goes
    // through the toolbar.
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    ImageView icon_week_chart = (ImageView) toolbar
        .findViewById(R.id.icon_week_chart);
    icon_week_chart.setVisibility(View.VISIBLE);
    icon_week_chart.setOnClickListener(this);

    mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    // FragmentTabHost requires setup with a fragment manager and content id before any addTab
    // call.
    mTabHost.setup(this, this.getSupportFragmentManager(),
        android.R.id.tabcontent);
    mTabHost.getTabWidget().setDividerDrawable(null);
    mTabHost.setOnTabChangedListener(this);

    // Tab tags are the localized titles, which onTabChanged compares against.
    mTabHost.addTab(
        mTabHost.newTabSpec(getString(R.string.tab_sport_title)).setIndicator(
            getTabItemView(R.drawable.btn_left_selector,
                R.string.tab_sport_title)), MonthSportFragment.class,
        null);
    mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tab_sleep_title))
            .setIndicator(getTabItemView(R.drawable.btn_right_selector,
                R.string.tab_sleep_title)), MonthSleepFragment.class,
        null);

  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent();
    switch (v.getId()) {
      // Finishing after the start swaps the monthly screen for the weekly one.
      case R.id.icon_week_chart:
        intent.setClass(MonthCountActivity.this, WeekCountActivity.class);
        startActivity(intent);
        finish();
        break;
    }
  }

  /**
   * 获取tabhost标签的样式
   *
   * @param drawable
   * @param title
   */
  private View getTabItemView(int drawable, int title) {
    // Each tab indicator is a freshly inflated tab_btn_item with its own icon and title.
    View view = getLayoutInflater().inflate(R.layout.tab_btn_item, null);
    ImageView imageView = (ImageView) view.findViewById(R.id.imageview_btn);
    imageView.setImageResource(drawable);
    TextView textView = (TextView) view.findViewById(R.id.text_title);

    textView.requestFocus();

    textView.setText(title);

    return view;
  }

  @Override
  public void onTabChanged(String tabId) {
    // The sport tab sets tabHostId to 1 and the sleep tab sets it to 0; any other tag leaves it
    // unchanged.
    if (tabId.equals((getString(R.string.tab_sport_title)))) {
      tabHostId = 1;

    } else if (tabId.equals((getString(R.string.tab_sleep_title)))) {
      tabHostId = 0;

    }
  }
}
