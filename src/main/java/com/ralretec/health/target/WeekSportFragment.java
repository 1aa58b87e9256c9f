/*
 * Builds swipeable pages of weekly step figures, one page per Monday-to-Sunday week, each filled
 * from the sport and target tables and then handed to a WeekPageAdapter. The count field decides
 * which week a page covers: every initListViews call uses its current value and then decrements
 * it, so each new page lies one week further back. onCreateView builds three pages once. The page
 * listener adds a page on demand, and it must install a fresh adapter and shift the current item
 * because the shared list grew at its front.
 */
package com.ralretec.health.target;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.R;
import com.ralretec.health.db.dao.impl.SportInfoDaoImpl;
import com.ralretec.health.db.dao.impl.SportTargetDaoImpl;
import com.ralretec.health.db.entity.SportInfo;
import com.ralretec.health.db.entity.SportTarget;
import com.ralretec.health.util.WeekTool;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Pager of weekly step statistics, one page per week, as MonthSportFragment does for months.
 * Pages are kept oldest first, so this week is always the last page. Swiping back to index 2
 * prepends one more older week.
 */
public class WeekSportFragment extends Fragment {

    private View view;
    private Activity mActivity;
    /**
     * Both DAOs are created in onCreateView before any page is built, and initView reads through
     * them, so no page may be built before that point.
     */
    private SportInfoDaoImpl sportInfoDao;
    private SportTargetDaoImpl sportTargetDao;
    private ViewPager pager;
    /**
     * Holds the same list instance for the fragment's life. Index 0 is the oldest week and the
     * last index is this week, and every WeekPageAdapter reads its pages from it by position.
     */
    private ArrayList<View> listViews = new ArrayList<View>();
    /**
     * Source of each page's week offset, computed as 10 - count. The value 10 gives this week,
     * and every page built uses up the next lower value.
     */
    private int count = 10;
    /**
     * Registered in onCreateView before the first adapter is set, so it also sees selections made
     * on the first adapter.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        // When index 2 is reached, only two older pages are left to its left. Once a week is
        // prepended and the pager moves to 3, there are three.
        public void onPageSelected(int position) {
            // 滑到第三页时再往前加载一周，并重建适配器
            if (position == 2) {
                // After the first three pages used 10, 9 and 8, this passes 7 and leaves 6 for the
                // next call.
                initListViews(count--);
                // A new adapter is required because WeekPageAdapter fixes its count when
                // constructed, so the old one would go on reporting one page fewer.
                pager.setAdapter(new WeekPageAdapter(listViews));
                // The page that was at index 2 is now at 3, so the visible week stays the same.
                pager.setCurrentItem(3);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the DAOs and for inflating pages, which happen later in onCreateView and in the
        // page listener.
        this.mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime, so pages and database reads are
        // built only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_month_sport_page, container, false);
            sportInfoDao = new SportInfoDaoImpl(mActivity);
            sportTargetDao = new SportTargetDaoImpl(mActivity);

            pager = (ViewPager) view.findViewById(R.id.viewpager);
            // Set before setAdapter, so the listener is already in place when the first current
            // item is chosen.
            pager.setOnPageChangeListener(pageChangeListener);

            // Builds this week, the previous one and the one before that.
            initListViews(count--);
            initListViews(count--);
            initListViews(count--);

            pager.setAdapter(new WeekPageAdapter(listViews));
            // Index 4 is past the three pages; ViewPager clamps it to the last page, this week.
            pager.setCurrentItem(4);
        }
        return view;
    }

    /**
     * The first day of the week that count selects, 10 - count weeks before this one.
     */
    static Calendar getWeekFirstDay(int count) {
        Calendar calendar = Calendar.getInstance();
        // The subtraction first moves back to this week's Monday and then back whole weeks. On a
        // Wednesday getWeekOfIndex gives 2, so count 10 moves back 2 days and count 9 moves back 9
        // days to the previous Monday. The time of day is left unchanged; callers format only the
        // date.
        calendar.add(Calendar.DATE, -WeekTool.getWeekOfIndex(new Date()) - 7 * (10 - count));
        return calendar;
    }

    /**
     * Sets up what every week page shares: the pull mode flipped as on the month pages, with no
     * pull indicator icon or text, and the dates of the week that count selects in the datetime
     * text. Returns the week's first and last day as "yyyy-MM-dd".
     */
    static String[] initWeekPage(View view, int count) {
        PullToRefreshScrollView pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_view);
        // The result depends on the mode the layout starts with: BOTH becomes PULL_FROM_START, and
        // any other mode becomes BOTH.
        pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ?
                PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // This calendar is moved forward 6 days below, so initView asks getWeekFirstDay again for
        // the chart instead of reusing it.
        Calendar calendar = getWeekFirstDay(count);
        String startTime = sdf.format(calendar.getTime());// 该周第一天
        String startText = new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime());
        // Monday plus 6 days is Sunday, so the range covers seven days and includes both ends.
        calendar.add(Calendar.DATE, 6);
        String endTime = sdf.format(calendar.getTime());// 该周最后一天
        TextView datetime = (TextView) view.findViewById(R.id.datetime);
        datetime.setText(startText + "-" + new SimpleDateFormat("MM月dd日").format(calendar.getTime()));
        return new String[]{startTime, endTime};
    }

    /**
     * Fills one page for the week that count selects. All sums, averages and the chart cover the
     * seven days of that week only.
     */
    private void initView(View view, int count) {
        String[] weekTime = initWeekPage(view, count);

        // Both sides are wrapped in datetime() so they compare as timestamps. The ascending order
        // matters, because generateDefaultData keeps the first record it finds for each weekday.
        List<SportInfo> sportInfoList = sportInfoDao.rawQuery("select i.steps,i.distances,i.calories,i.date_time from t_sport_info i " +
                        "where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) order by i.date_time asc",
                weekTime);

        // Uses the first target row only. With no target, the target stays 0 and every recorded
        // day counts as met.
        List<SportTarget> sportTargetList = sportTargetDao.rawQuery("select steps from t_sport_target", null);
        // A target of 0 also makes the target line sit at the very top, where it is hidden below.
        int target = 0;
        if (!sportTargetList.isEmpty()) {
            target = sportTargetList.get(0).getSteps();
        }

        // 最大步数、达标天数、平均步数/卡路里/距离。Aggregates always return one row; ifnull gives 0
        // where a week has no value.
        Map<String, Object> map = sportInfoDao.query2MapList("select ifnull(max(i.steps),0) steps,ifnull(sum(i.steps>=?),0) countdays," +
                        "ifnull(avg(i.steps),0) avgsteps,ifnull(avg(i.calories),0) avgcalories,ifnull(avg(i.distances),0) avgdistances " +
                        "from t_sport_info i where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) ",
                new String[]{target + "", weekTime[0], weekTime[1]}).get(0);
        // sum(i.steps>=?) counts the days at or above the target, because each comparison gives 1
        // or 0. Every value goes through its string form, so the parsing works whether the map
        // holds numbers or strings.
        int maxSteps = Integer.parseInt("" + map.get("steps"));
        int standardsCount = Integer.parseInt("" + map.get("countdays"));
        // The cast truncates, so 7999.8 shows as 7999.
        int avgSteps = (int) Double.parseDouble("" + map.get("avgsteps"));
        // Both averages stay doubles, so the one-decimal display below keeps their fraction.
        double avgCalories = Double.parseDouble("" + map.get("avgcalories"));
        double avgDistances = Double.parseDouble("" + map.get("avgdistances"));

        // The target line's top margin in pixels is the share of chart height above the target,
        // as on the month pages; it is hidden when the target is at or above the week's maximum.
        LinearLayout linearlayout_chart = (LinearLayout) view.findViewById(R.id.linearlayout_chart);
        View target_hr = view.findViewById(R.id.target_hr);
        // The page is not attached or laid out yet, so the height is obtained by measuring with no
        // constraint from a parent, not from getHeight.
        linearlayout_chart.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int chartHeight = linearlayout_chart.getMeasuredHeight();
        // With no records, maxSteps is 0 and the line is placed at its lowest allowed position.
        float targetLineTop = chartHeight - 55;
        if (maxSteps != 0) {
            // For example, a chart height of 400, maxSteps of 10000 and a target of 8000 give
            // (4000000 - 3200000) / 10000 = 80 px from the top.
            targetLineTop = (maxSteps * chartHeight - target * chartHeight) * 1.0F / (float) maxSteps;
        }
        if (targetLineTop <= 0.0f) {
            targetLineTop = 0.0f;
            // Each page has its own freshly inflated copy of the line, so hiding it here does not
            // affect other weeks.
            target_hr.setVisibility(View.GONE);
        }
        // Keeps the line above the axis labels, at most chartHeight - 55.
        if (targetLineTop >= (chartHeight - 55)) {
            targetLineTop = chartHeight - 55;
        }
        // The line is 2 px tall and as wide as its parent, minus 20 px on each side.
        RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        margin.leftMargin = 20;
        margin.rightMargin = 20;
        margin.topMargin = (int) targetLineTop;
        target_hr.setLayoutParams(margin);

        DecimalFormat df = new DecimalFormat("0.0");
        ((TextView) view.findViewById(R.id.standards_days)).setText(standardsCount + "");
        ((TextView) view.findViewById(R.id.one_day_steps)).setText(avgSteps + "");
        // Both averages are scaled by 0.001 and shown with one decimal, so 2380 becomes "2.4".
        ((TextView) view.findViewById(R.id.one_day_calories)).setText(df.format(avgCalories * 0.001));
        ((TextView) view.findViewById(R.id.one_day_distances)).setText(df.format(avgDistances * 0.001));

        // A fresh calendar starting on the week's Monday, which generateDefaultData moves forward
        // one day per column.
        generateDefaultData(view, sportInfoList, maxSteps, getWeekFirstDay(count));
    }

    /**
     * 生成图表数据：每天一柱，横轴标出日期；达到本周最大步数的柱为橙色。
     */
    private void generateDefaultData(View view, List<SportInfo> sportInfoList, int maxSteps, Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfDay = new SimpleDateFormat("MM/dd");
        List<Column> columns = new ArrayList<Column>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        for (int i = 0; i < 7; i++) {
            // Takes the first record whose day index in the week equals i; days without one get a
            // zero-height column so each day keeps its slot.
            int steps = 0;
            // The catch sits outside the search loop, so one date that cannot be parsed ends the
            // search for that day and leaves its steps at 0.
            try {
                for (SportInfo sportInfo : sportInfoList) {
                    // SimpleDateFormat.parse reads only the leading yyyy-MM-dd and ignores any
                    // text after it. Matching on the weekday alone is enough because the query
                    // already limits the list to this week.
                    if (WeekTool.getWeekOfIndex(sdf.parse(sportInfo.getDateTime())) == i) {
                        // A matching record with null steps still stops the search, so that day is
                        // drawn as 0.
                        if (sportInfo.getSteps() != null) {
                            steps = sportInfo.getSteps();
                        }
                        break;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            // Every column equal to the maximum gets the highlight color, so ties are all
            // highlighted. With no records, all seven zero columns match a maxSteps of 0.
            values.add(new SubcolumnValue(steps, getResources().getColor(
                    steps == maxSteps ? R.color.orange : R.color.sport_columnar_color)));
            Column column = new Column(values);
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
            // AxisValue(i) pairs each label with column i, and the label is the date the calendar
            // points to for that day.
            axisValues.add(new AxisValue(i).setLabel(sdfDay.format(calendar.getTime())));
            calendar.add(Calendar.DATE, 1);
        }

        ColumnChartData data = new ColumnChartData(columns);
        data.setFillRatio(0.5f);
        data.setAxisXBottom(new Axis(axisValues).setHasLines(true));

        ColumnChartView chart = (ColumnChartView) view.findViewById(R.id.chart);
        chart.setColumnChartData(data);
        // Zoom, scrolling and value touch are all turned off, so the chart only displays.
        chart.setZoomEnabled(false);
        chart.setScrollEnabled(false);
        chart.setValueTouchEnabled(false);
    }

    /**
     * Must run while the fragment is attached, because initView's chart colors come from
     * getResources().
     */
    private void initListViews(int count) {
        // With a null root, the layout parameters of the inflated root are not applied.
        View viewPage = LayoutInflater.from(mActivity).inflate(R.layout.fragment_week_sport, null);
        initView(viewPage, count);
        // Inserting at 0 keeps older weeks to the left.
        listViews.add(0, viewPage);
    }

    /**
     * The week pages' adapter, also used by WeekSleepFragment. Its size is fixed when it is made,
     * so a page added later needs a new adapter.
     */
    static class WeekPageAdapter extends PagerAdapter {

        /**
         * The list is held by reference, so a later prepend shifts every position this adapter
         * maps to a view.
         */
        private ArrayList<View> listViews;
        private int size;

        WeekPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews.size();
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The View itself is returned as the page key, which is what isViewFromObject compares
            // by identity.
            container.addView(listViews.get(position));
            return listViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in listViews and is added again when its position
            // is instantiated.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
