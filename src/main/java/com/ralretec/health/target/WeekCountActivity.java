/*
 * Shows the weekly statistics screen: a toolbar with a month-chart icon and a FragmentTabHost
 * holding a sport tab (WeekSportFragment) and a sleep tab (WeekSleepFragment). onCreate builds the
 * toolbar and tabs, the icon's click opens MonthCountActivity and closes this screen, and
 * onTabChanged maps the selected tab's tag to tabHostId.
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

/**
 * Description: 周统计界面，包含运动和睡眠两个标签页
 **/
public class WeekCountActivity extends SystemBarTintActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

    private FragmentTabHost mTabHost = null;
    /**
     * Set to 1 while the sport tab is selected and 0 for sleep; any other tag leaves it unchanged.
     */
    private int tabHostId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_count);
        addToolBarAtTop(true, R.string.week_count_title, null);

        //获取到Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView icon_month_chart = (ImageView) toolbar.findViewById(R.id.icon_month_chart);
        icon_month_chart.setVisibility(View.VISIBLE);
        icon_month_chart.setOnClickListener(this);

        //初始化TabHost
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        //初始化FragmentTabHost
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        //绑定tab的改变事件
        mTabHost.setOnTabChangedListener(this);

        // Each tab's tag is its localized title string, which onTabChanged compares against; the
        // two titles must differ or the sleep tab would map to sport.
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tab_sport_title)).setIndicator(getTabItemView(R.drawable.btn_left_selector, R.string.tab_sport_title)), WeekSportFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tab_sleep_title)).setIndicator(getTabItemView(R.drawable.btn_right_selector, R.string.tab_sleep_title)), WeekSleepFragment.class, null);
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.icon_month_chart://格式切换
                intent.setClass(WeekCountActivity.this, MonthCountActivity.class);
                startActivity(intent);
                // Finishing removes the weekly screen from the back stack, so going back from the
                // monthly screen does not return here.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 绘制Tab按钮的视图
     *
     * @param resid 图标id
     * @param titleId 标题文字id
     * @return Tab按钮视图
     */
    private View getTabItemView(int resid, int titleId) {
        // Inflated with no parent; the tab widget attaches it as the tab's indicator.
        View view = getLayoutInflater().inflate(R.layout.tab_btn_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview_btn);
        imageView.setImageResource(resid);
        TextView textView = (TextView) view.findViewById(R.id.text_title);
        textView.requestFocus();
        textView.setText(titleId);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equals(getString(R.string.tab_sport_title))) {//表示是要显示页面一
            tabHostId = 1;
        } else if (tabId.equals(getString(R.string.tab_sleep_title))) {
            tabHostId = 0;
        }
    }

}
