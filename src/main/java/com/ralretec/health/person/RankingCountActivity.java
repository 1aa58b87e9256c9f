/*
 * Hosts the today and week ranking fragments in a FragmentTabHost. The static addRankingTabs holds
 * the tab setup, so ExpertFragment can build the same two tabs. Each caller must first call setup
 * on the host with its own fragment manager, because addTab attaches the fragments through it.
 */
package com.ralretec.health.person;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.health.R;
import com.ralretec.health.base.SystemBarTintActivity;

/**
 * Description: 排名界面，包含今日和本周两个标签页
 **/
public class RankingCountActivity extends SystemBarTintActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_count);
        addToolBarAtTop(true, R.string.fragment_ranking_title, null);

        //初始化FragmentTabHost
        FragmentTabHost mTabHost = (FragmentTabHost) findViewById(R.id.ranking_tabhost);
        // Here the activity's own fragment manager owns the tab fragments, and setup has to come
        // before addRankingTabs.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        addRankingTabs(mTabHost, getLayoutInflater());
    }

    /**
     * 添加今日、本周两个排名标签页（首页的排名标签 ExpertFragment 也用它）
     */
    public static void addRankingTabs(FragmentTabHost mTabHost, LayoutInflater inflater) {
        // Null removes the divider drawn between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);
        // Today is added first, so it is the initial tab.
        mTabHost.addTab(mTabHost.newTabSpec("today").setIndicator(getTabItemView(inflater, R.drawable.btn_left_selector, R.string.tab_today_title)), TodayRankingFragment.class, null);
        // The tab host uses the tags "today" and "week" to find each fragment again when it
        // reattaches it.
        mTabHost.addTab(mTabHost.newTabSpec("week").setIndicator(getTabItemView(inflater, R.drawable.btn_right_selector, R.string.tab_week_title)), WeekRankingFragment.class, null);
    }

    /**
     * 绘制Tab按钮的视图
     *
     * @param resid 图标id
     * @param titleId 标题文字id
     * @return Tab按钮视图
     */
    private static View getTabItemView(LayoutInflater inflater, int resid, int titleId) {
        // The view is inflated with no parent, so its layout parameters come from the tab widget
        // it is later added to.
        View view = inflater.inflate(R.layout.tab_btn_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview_btn);
        imageView.setImageResource(resid);
        TextView textView = (TextView) view.findViewById(R.id.text_title);
        textView.setText(titleId);
        return view;
    }
}
