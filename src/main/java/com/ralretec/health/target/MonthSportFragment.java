/*
 * Shows monthly step statistics in a horizontally swiped pager, one page per calendar month, with
 * the oldest month at the left. onCreateView builds three pages (two months ago, last month, this
 * month) through initListViews, which inflates a page, fills it in initView and inserts it at the
 * front of listViews; the field count tracks how far back the next page goes. initView reads that
 * month's rows from t_sport_info and the step target from t_sport_target, fills the summary texts,
 * places a target line and hands the daily rows to generateDefaultData, which builds one chart
 * column per day. When page index 2 is selected, one older month is inserted at the front and a
 * new MyPageAdapter is attached.
 */
package com.ralretec.health.target;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.framework.common.adapter.RecyclerViewHolderAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.R;
import com.ralretec.health.db.dao.impl.SportInfoDaoImpl;
import com.ralretec.health.db.dao.impl.SportTargetDaoImpl;
import com.ralretec.health.db.entity.SportInfo;
import com.ralretec.health.db.entity.SportTarget;
import com.ralretec.health.util.WeekTool;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class MonthSportFragment extends Fragment implements View.OnClickListener, RecyclerViewHolderAdapter.MyItemClickListener {

    private View view;
    private Activity mActivity;
    private SportInfoDaoImpl sportInfoDao;
    private SportTargetDaoImpl sportTargetDao;
    private TextView datetime = null;
    private LinearLayout linearlayout_chart;
    private RelativeLayout linearlayout_count;
    private View target_hr;
    private LinearLayout linearlayout_month;

    private TextView standards_days;
    private TextView one_day_steps;
    private TextView one_day_calories;
    private TextView one_day_distances;

    private MyPageAdapter adapter;
    private ViewPager pager;
    /**
     * The same list object is handed to each MyPageAdapter; pages are inserted at index 0, so the
     * oldest month comes first and the current month last.
     */
    private ArrayList<View> listViews = null;
    private TextView text_last_day;
    /**
     * Base for month offsets: a page built with value c shows the month 10 - c months before the
     * current one, so 10 is this month and 9 the previous one; each page built takes the current
     * value and then decrements it.
     */
    private int count = 10;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Inserting at the front moves every existing page one index right, so setting item 3
        // keeps the page just reached in view while an older month appears to its left. A new
        // adapter is built because MyPageAdapter fixes its size when constructed, so the old one
        // would not report the added page.
        public void onPageSelected(int position) {
            // 滑到第三页时再往前加载一个月，并重建适配器
            if(position==2){
                initListViews(count--);
                adapter = new MyPageAdapter(listViews);
                pager.setAdapter(adapter);
                pager.setCurrentItem(3);
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in view, so when the view is requested again the pages are not
        // rebuilt and the database is not queried again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_month_sport_page, container, false);
            sportInfoDao = new SportInfoDaoImpl(mActivity);
            sportTargetDao = new SportTargetDaoImpl(mActivity);


            pager = (ViewPager) view.findViewById(R.id.viewpager);
            pager.setOnPageChangeListener(pageChangeListener);

            // Called with 10, 9 and 8, giving this month, the previous one and the one before;
            // since each is inserted at the front, listViews ends as [two months ago, last month,
            // this month] and count is left at 7.
            initListViews(count--);
            initListViews(count--);
            initListViews(count--);

            adapter = new MyPageAdapter(listViews);
            pager.setAdapter(adapter);
            // Index 4 is past the three pages; ViewPager limits the item to the last index, 2,
            // which is the current month.
            pager.setCurrentItem(4);
        }
        return view;
    }

    /**
     * Fills one month page, with count choosing the month as described for the field: with today
     * in May, count 8 gives March. The aggregate queries below all use the same inclusive range
     * from startTime to endTime.
     */
    private void initView(View view,int count) {


        pullToRefreshScrollView =(PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_view);
        // Toggles the mode: BOTH becomes PULL_FROM_START and any other mode becomes BOTH, so the
        // result depends on the mode the freshly inflated layout declares.
        pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ?
                PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        // Clearing the drawable and every label leaves the pull gesture with no indicator text.
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);//刷新时
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);// 下拉刷新的提示
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);// 释放刷新的提示
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        ColumnChartView chart = (ColumnChartView) view.findViewById(R.id.chart);
        chart.setZoomEnabled(false);
        chart.setScrollEnabled(false);

        Calendar calendar = Calendar.getInstance();
        // Months are counted back from today and Calendar.add rolls the year when needed: going 10
        // - 8 = 2 months back from January lands in November of the previous year.
        calendar.add(Calendar.MONTH, -(10 - count));


        text_last_day = (TextView) view.findViewById(R.id.text_last_day);
        linearlayout_count = (RelativeLayout) view.findViewById(R.id.linearlayout_count);
        linearlayout_chart = (LinearLayout) view.findViewById(R.id.linearlayout_chart);
        linearlayout_month = (LinearLayout) view.findViewById(R.id.linearlayout_month);
        target_hr = view.findViewById(R.id.target_hr);

        // UNSPECIFIED specs give natural content heights. The page is
        // not attached yet, so its laid-out height would still be 0.
        linearlayout_chart.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        linearlayout_month.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //取控件对象的高度

        int chartHeight = linearlayout_chart.getMeasuredHeight();
        int monthHeight = linearlayout_month.getMeasuredHeight();

        datetime = (TextView) view.findViewById(R.id.datetime);
        datetime.setText(simpleDateFormat.format(calendar.getTime()));


        // A fresh Calendar is built for each bound; setting day 1 gives the lower bound in
        // yyyy-MM-01 form.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -(10 - count));// 改为月
        calendar.set(Calendar.DATE, 1);// 设为该月的1号
        String startTime = sdf.format(calendar.getTime());// 该月第一天
        //求出一个月最后一天的Calendar对象
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -(10 - count));// 改为月
        //取这一月的最后一天
        calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DATE));

        SimpleDateFormat dayFormat= new SimpleDateFormat("dd");
        int daysInMonth = Integer.parseInt(dayFormat.format(calendar.getTime()));
        String endTime = sdf.format(calendar.getTime());

        List<SportInfo> sportInfoList = sportInfoDao.rawQuery("select i.steps,i.distances,i.calories,i.date_time from t_sport_info i " +
                        "where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) order by i.date_time asc",
                new String[]{startTime, endTime});

        List<Map<String, Object>> sportInfoMax = sportInfoDao.query2MapList("select max(i.steps) steps from t_sport_info i " +
                        "where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) ",
                new String[]{startTime, endTime});
        // max() over no rows gives NULL; both a null object and the text "null" are treated as 0,
        // so an empty month keeps maxSteps at 0.
        Integer maxSteps = 0;
        if(!sportInfoMax.isEmpty()){
            Map<String, Object> map = sportInfoMax.get(0);
            if (map.get("steps") != null && !"null".equals("" + map.get("steps"))) {
                maxSteps = Integer.parseInt("" + map.get("steps"));
            }
        }

        // The day count label is shown only for 30- and 31-day months; for February it keeps the
        // visibility set by the layout.
        if(daysInMonth>=30){
            text_last_day.setText(daysInMonth+"");
            text_last_day.setVisibility(View.VISIBLE);
        }

//----------------------------------------达标天数-----------------------------------
        List<SportTarget> sportTargetList =  sportTargetDao.rawQuery("select steps from t_sport_target",null);
        int target = 0;
        if(!sportTargetList.isEmpty()){
            target = sportTargetList.get(0).getSteps();
        }

        // Counts days in range with steps at or above the target, with the int target appended to
        // the SQL text; count(*) without GROUP BY yields one row even for an empty month, so
        // get(0) below has a row to read.
        List<Map<String, Object>> standardsCountList = sportInfoDao.query2MapList("select count(*) countdays from t_sport_info i " +
                        "where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) and i.steps>="+target+"",
                new String[]{startTime, endTime});
        Map<String, Object> standardsCountMap = standardsCountList.get(0);
        int standardsCount = 0;
        if (standardsCountMap.get("countdays") != null) {
            standardsCount = Integer.parseInt("" + standardsCountMap.get("countdays"));
        }

//----------------------------------------平均步数-----------------------------------

        List<Map<String, Object>> avgStepsList = sportInfoDao.query2MapList("select avg(i.steps) avgsteps from t_sport_info i " +
                        "where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) ",
                new String[]{startTime, endTime});

        Map<String, Object> map = avgStepsList.get(0);
        int avgSteps = 0;
        if (map.get("avgsteps") != null) {
            // avg() gives a fraction that is truncated, so 7432.8 becomes 7432; NULL from an empty
            // month leaves 0.
            avgSteps = (int) Double.parseDouble("" + map.get("avgsteps"));
        }

//----------------------------------------平均消耗卡路里-----------------------------------
        List<Map<String, Object>> avgCaloriesList = sportInfoDao.query2MapList("select avg(i.calories) avgcalories from t_sport_info i " +
                        "where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) ",
                new String[]{startTime, endTime});
        Map<String, Object> avgCaloriesMap = avgCaloriesList.get(0);
        Double avgCalories = 0.0;
        if (avgCaloriesMap.get("avgcalories") != null) {
            avgCalories = Double.parseDouble("" + avgCaloriesMap.get("avgcalories"));
        }
//----------------------------------------平均行走距离-----------------------------------

        List<Map<String, Object>> avgDistancesList = sportInfoDao.query2MapList("select avg(i.distances) avgdistances from t_sport_info i " +
                        "where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) ",
                new String[]{startTime, endTime});
        Map<String, Object> avgDistancesMap = avgDistancesList.get(0);
        Double avgDistances = 0.0;
        if (avgDistancesMap.get("avgdistances") != null) {
            avgDistances = Double.parseDouble("" + avgDistancesMap.get("avgdistances"));
        }

        // targetLineTop is the target line's top margin in pixels, the share of chart height above
        // the target. With chartHeight = 300, maxSteps 10000 and target 8000, targetLineTop = 60.
        // With no data it starts at the lower bound.
        float targetLineTop =chartHeight-monthHeight-55;
        if (maxSteps != 0) {
            targetLineTop = (maxSteps * chartHeight - target  * chartHeight) * 1.0F / (float) maxSteps;
        }
        // A target at or above the month's highest count gives 0 or less: maxSteps 6000, target
        // 8000, chartHeight 300 give (6000 - 8000) * 300 / 6000 = -100, so the line is pinned to
        // the top and hidden.
        if(targetLineTop<=0.0f){
            targetLineTop = 0.0f;
            target_hr.setVisibility(View.GONE);
        }
        // Keeps the line within the bar area, at most chartHeight - monthHeight - 55.
        if(targetLineTop>=(chartHeight-monthHeight-55)){
            targetLineTop = chartHeight-monthHeight-55;
        }

        // A 2-pixel-high bar, inset 20 px on each side and placed from the parent's top-left by
        // the computed top margin, which is truncated to int.
        RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        margin.leftMargin = 20;
        margin.rightMargin = 20;
        margin.topMargin = (int) targetLineTop;
        margin.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        margin.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        target_hr.setLayoutParams(margin);

        // Calories and distance averages are scaled by 0.001 and shown with one decimal: 2340
        // gives 2.3 and 5678 gives 5.7.
        DecimalFormat df = new DecimalFormat("0.0");

        standards_days = (TextView) view.findViewById(R.id.standards_days);
        standards_days.setText(standardsCount + "");

        one_day_steps = (TextView) view.findViewById(R.id.one_day_steps);
        one_day_steps.setText(avgSteps + "");

        one_day_calories = (TextView) view.findViewById(R.id.one_day_calories);
        one_day_calories.setText(df.format(avgCalories * 0.001));

        one_day_distances = (TextView) view.findViewById(R.id.one_day_distances);
        one_day_distances.setText(df.format(avgDistances * 0.001));

        // Passes the month's rows and peak so the tallest day can be drawn in a different color.
        generateDefaultData(view, sportInfoList, maxSteps,daysInMonth);

    }

    /**
     * 生成图表数据
     *
     * @param view
     */
    private void generateDefaultData(View view, List<SportInfo> sportInfoList, int maxSteps, int daysInMonth) {
        ColumnChartView chart = (ColumnChartView) view.findViewById(R.id.chart);
        chart.setZoomEnabled(false);
        chart.setScrollEnabled(false);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        int numColumns = daysInMonth;
        List<Column> columns = new ArrayList<Column>();

        // One column per day of the month; column i is filled from the first row whose date
        // WeekTool.getDayOfIndex maps to i, so the whole list is scanned again for each column.
        for (int i = 0; i < numColumns; ++i) {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            SportInfo sportInfo = new SportInfo();
            Integer dayindex = -1;
            // A ParseException stops the scan for this column and leaves dayindex at -1, so the
            // day is drawn as an empty column.
            try {
                for (int j = 0; j < sportInfoList.size(); j++) {
                    sportInfo = sportInfoList.get(j);
                    int index = WeekTool.getDayOfIndex(sdf.parse(sportInfo.getDateTime()));
                    if (i == index) {
                        dayindex = index;
                        break;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // sportInfo holds the matching row only when dayindex equals i; otherwise it is the
            // last row scanned and is not read.
            if (i == dayindex ) {
                int steps = 0;
                if(sportInfo.getSteps()!=null){
                    steps = sportInfo.getSteps();
                }
                // Days equal to the month's maximum are drawn orange; if several days tie, each of
                // them gets that color.
                if (maxSteps == steps) {
                    values.add(new SubcolumnValue(steps, getResources().getColor(R.color.orange)));
                } else {
                    values.add(new SubcolumnValue(steps, getResources().getColor(R.color.sport_columnar_color)));
                }

                Column column = new Column(values);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            } else {
                // Days without a row still get a zero-height column so the column count equals
                // daysInMonth and each column stays at its day's position.
                values.add(new SubcolumnValue(0.0f, getResources().getColor(R.color.sport_columnar_color)));
                Column column = new Column(values);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            }

        }

        ColumnChartData data = new ColumnChartData(columns);

        data.setValueLabelsTextColor(getResources().getColor(R.color.white));
        data.setValueLabelBackgroundColor(getResources().getColor(R.color.white));
        data.setValueLabelBackgroundEnabled(true);
        data.setValueLabelBackgroundAuto(true);
        // Columns take half of the width of their slot.
        data.setFillRatio(0.5f);


        chart.setColumnChartData(data);
        chart.setZoomEnabled(false);
        chart.setScrollEnabled(false);
        chart.setValueTouchEnabled(false);
        Axis axisX = new Axis().setHasLines(true);
        data.setAxisXBottom(axisX);
    }

    private void setViewHolderAdapter() {
        return;
    }

    /**
     * Fragment注销
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fragment界面点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) throws IOException {
        return;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pages are inflated with no parent because the pager attaches them in instantiateItem;
     * inserting at index 0 keeps listViews ordered from oldest to newest.
     */
    private void initListViews(int count) {

        if (listViews == null) {
            listViews = new ArrayList<View>();
        }
        View viewPage = LayoutInflater.from(mActivity).inflate(R.layout.fragment_month_sport, null);
        initView(viewPage, count);
        listViews.add(0, viewPage);
    }

    /**
     * Serves the list of month pages; size is fixed when the adapter is built or setListViews is
     * called, so pages added to the list later are not counted until one of those runs again.
     */
    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;
        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listViews.get(position % size));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewPager) container).addView(listViews.get(position % size), 0);

            } catch (Exception e) {
                Log.e("MonthSportPager", "exception：" + e.getMessage());
            }
            return listViews.get(position % size);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as the
            // key.
            return view == object;
        }
    }

}
