/*
 * Shows monthly sleep statistics as swipeable pages, one month per page, in a ViewPager.
 * onCreateView builds pages for the current month and the two months before it through
 * initListViews, which inflates a page, fills it with initView and inserts it at the front of
 * listViews. initView turns the shared count field into a calendar month, queries that month's
 * sleep records, draws one stacked column per day through generateDefaultData, and shows stage
 * percentages, the average duration and the number of long nights. When page 2 is selected, the
 * listener prepends the next earlier month and binds a new adapter, so count must fall by one for
 * each page built.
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
import android.widget.TextView;

import com.app.framework.common.adapter.RecyclerViewHolderAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.R;
import com.ralretec.health.db.dao.impl.SleepInfoDaoImpl;
import com.ralretec.health.db.entity.SleepInfo;
import com.ralretec.health.util.WeekTool;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class MonthSleepFragment extends Fragment implements View.OnClickListener,
        RecyclerViewHolderAdapter.MyItemClickListener {

    /**
     * Created in onCreateView before any page is built, then used by initView for both monthly
     * queries.
     */
    private SleepInfoDaoImpl sleepInfoDao;

    /**
     * Cached root view; later onCreateView calls return it instead of inflating and building the
     * pages again.
     */
    private View view;

    /**
     * Set in onCreate and used as the context for the DAO and for inflating pages, so
     * initListViews must not run before onCreate.
     */
    private Activity mActivity;

    /**
     * This field and the TextView fields below are reassigned by every initView call, so they
     * always refer to the most recently built page.
     */
    private TextView datetime;
    private TextView sober_percent;
    private TextView shallow_percent;
    private TextView deep_percent;
    private TextView avg_hour;
    private TextView lable_hour;
    private TextView avg_minute;
    private TextView lable_minute;
    private TextView health_sleep_days;
    private TextView text_last_day;
    private PullToRefreshScrollView pullToRefreshScrollView;
    // Month offset counter: 10 is the current month, each lower value one month earlier
    private int count = 10;
    /**
     * Replaced by a new instance whenever a page is prepended, because MyPageAdapter fixes its
     * count when it is constructed.
     */
    private MyPageAdapter adapter;

    private ViewPager pager;
    /**
     * Created lazily by initListViews. Index 0 holds the earliest month because each new page is
     * inserted at the front.
     */
    private ArrayList<View> listViews = null;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Post-decrement passes the current count and then lowers it. After the three initial
        // pages count is 7, so this builds the page three months back (10 - 7) and leaves count at
        // 6.
        public void onPageSelected(final int position) {
            // Prepend an earlier month page and rebind the pager when paging back
            if (position == 2) {
                initListViews(count--);

                //实例化ViewPager适配器
                adapter = new MyPageAdapter(listViews);
                //绑定适配器
                pager.setAdapter(adapter);
                // Prepending shifts every existing page up by one index, so index 3 is the page
                // that was at index 2.
                pager.setCurrentItem(3);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }
        sleepInfoDao = new SleepInfoDaoImpl(this.mActivity);
        this.view = inflater.inflate(R.layout.fragment_month_sleep_page,
                container, false);
        pager = ((ViewPager) view.findViewById(R.id.viewpager));
        pager.setOnPageChangeListener(pageChangeListener);
        // Builds the pages for counts 10, 9 and 8. Each call inserts at index 0, so the list ends
        // as two months back, one month back, then the current month.
        initListViews(count--);
        initListViews(count--);
        initListViews(count--);

        //实例化ViewPager适配器
        adapter = new MyPageAdapter(listViews);
        //绑定适配器
        pager.setAdapter(adapter);
        pager.setCurrentItem(4);

        return view;
    }

    /**
     * Fills one month page. The month is 10 - count months before today, so count 8 means two
     * months back.
     */
    private void initView(View view, int count) {
        pullToRefreshScrollView = (PullToRefreshScrollView) view .findViewById(R.id.pull_refresh_view);
                // 设置下拉和上拉
        pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START
                : PullToRefreshBase.Mode.BOTH);
                // 设置下拉刷新文本
        pullToRefreshScrollView.getLoadingLayoutProxy() .setLoadingDrawable(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);

        ColumnChartView chart = (ColumnChartView) view.findViewById(R.id.chart);
        chart.setZoomEnabled(false);
        chart.setScrollEnabled(false);
        datetime = (TextView) view.findViewById(R.id.datetime);
        sober_percent = (TextView) view.findViewById(R.id.sober_percent);
        shallow_percent = (TextView) view.findViewById(R.id.shallow_percent);
        deep_percent = (TextView) view.findViewById(R.id.deep_percent);
        avg_hour = (TextView) view.findViewById(R.id.avg_hour);
        lable_hour = (TextView) view.findViewById(R.id.lable_hour);
        avg_minute = (TextView) view.findViewById(R.id.avg_minute);
        lable_minute = (TextView) view.findViewById(R.id.lable_minute);
        health_sleep_days = (TextView) view.findViewById(R.id.health_sleep_days);
        text_last_day = (TextView) view.findViewById(R.id.text_last_day);
        // Hidden until a non-zero average hour is found further down.
        lable_hour.setVisibility(View.GONE);
        Calendar begin_calendar = Calendar.getInstance();
        begin_calendar.add(Calendar.MONTH, -(10-count));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        datetime.setText(simpleDateFormat.format(begin_calendar.getTime()));
        // Starts again from today so the month shift is not applied twice; the range starts on day
        // 1 of the target month.
        begin_calendar = Calendar.getInstance();
        begin_calendar.add(Calendar.MONTH, -(10-count));
        begin_calendar.set(Calendar.DATE, 1);
        String startTime = sdf.format(begin_calendar.getTime());
        Calendar end_calendar = Calendar.getInstance();
        end_calendar.add(Calendar.MONTH, -(10-count));
        // getActualMaximum gives the real month length, for example 28 or 29 for February, or 31
        // for January.
        end_calendar.set(Calendar.DATE, end_calendar.getActualMaximum(Calendar.DATE));
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        // The same day number sets the number of chart columns in generateDefaultData.
        int last_day = Integer.parseInt(dayFormat.format(end_calendar.getTime()));
        // Only set for 30- and 31-day months; shorter months leave this text as the layout defines
        // it.
        if (last_day >= 30) {
            text_last_day.setText(last_day + "");
            text_last_day.setVisibility(View.VISIBLE);
        }
        String endTime = sdf.format(end_calendar.getTime());

        float light_percent = 0.0f;
        float sober_percent = 0.0f;
        float deep_percent = 0.0f;
        int light_sum = 0;
        int sober_sum = 0;
        int deep_sum = 0;
        List<SleepInfo> sleepInfoList = sleepInfoDao.rawQuery("select i.draw_text,i.date_time from t_sleep_info i where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) and i.draw_text<>'' "
                        + "order by i.date_time asc",
                new String[]{startTime, endTime});

        // The chart is built from the same ordered list before the totals are computed.
        generateDefaultData(view, sleepInfoList, last_day);
        if (!sleepInfoList.isEmpty()) {
            // Joins every night's samples into one string, so each percentage weighs single
            // samples, not nights; a long night counts for more than a short one.
            String summary = "";
            for (int i = 0; i < sleepInfoList.size(); i++) {
                SleepInfo sleepInfo = sleepInfoList.get(i);
                summary += sleepInfo.getDrawText();
            }
            // Each character is one sample: '3' is light, '1' is deep and '2' is sober. Any other
            // character is ignored and does not count toward the total.
            for (int i = 0; i < summary.length(); i++) {
                String drawtext = summary.substring(i, i + 1);
                if ("3".equals(drawtext)) {
                    light_sum++;
                } else if ("1".equals(drawtext)) {
                    deep_sum++;
                } else if ("2".equals(drawtext)) {
                    sober_sum++;
                }
            }
            int count_sleep = sober_sum + light_sum + deep_sum;
            // With no recognised samples, all three percentages stay at 0 instead of dividing by
            // zero. For example, "1123" gives deep 50%, sober 25% and light 25%.
            if (count_sleep > 0) {
                light_percent = light_sum * 100f / count_sleep;
                sober_percent = sober_sum * 100f / count_sleep;
                deep_percent = deep_sum * 100f / count_sleep;
            }

        }
        // Pattern "0" rounds to whole numbers, so the three values need not sum to 100; three
        // thirds each show as 33%.
        DecimalFormat df = new DecimalFormat("0");
        this.sober_percent.setText(df.format(sober_percent) + "%");
        shallow_percent.setText(df.format(light_percent) + "%");
        this.deep_percent.setText(df.format(deep_percent) + "%");
        // Second query over the same range and filter, reading each night's deep and light times
        // for the averages.
        List<SleepInfo> sumSleepInfoList = sleepInfoDao.rawQuery("select i.deep_time,i.light_time from t_sleep_info i where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) and i.draw_text<>''",
                new String[]{startTime, endTime});
        int sleepTime = 0;
        int avgTime = 0;
        int health_day = 0;
        if (!sumSleepInfoList.isEmpty()) {
            for (int i = 0; i < sumSleepInfoList.size(); i++) {
                SleepInfo sInfo = sumSleepInfoList.get(i);
                sleepTime += sInfo.getDeepTime() + sInfo.getLightTime();
                // A night counts when the integer division by 60 reaches 8, so a sum of 480
                // qualifies and 479 (giving 7) does not.
                if ((sInfo.getDeepTime() + sInfo.getLightTime()) / 60 >= 8) {
                    health_day++;
                }
            }
            // Integer division truncates, and the non-empty check keeps the divisor above zero.
            avgTime = sleepTime / sumSleepInfoList.size();
        }
        // For example, an average of 455 gives hour 7 and minute 35.
        int hour = avgTime / 60;
        int minute = avgTime % 60;
        // With hour 0 the hour text is left unchanged and only its label is hidden.
        if (hour != 0) {
            avg_hour.setText(hour + "");
            lable_hour.setVisibility(View.VISIBLE);
        } else {
            lable_hour.setVisibility(View.GONE);
        }
        avg_minute.setText(minute + "");
        health_sleep_days.setText(health_day + "");
    }

    /**
     * Builds one stacked column for each of the monthDay days. For column i it scans the list for
     * the first record whose WeekTool.getDayOfIndex value equals i, and counts that night's
     * samples by stage.
     */
    private void generateDefaultData(View view, List<SleepInfo> sleepInfoList, int monthDay) {

        ColumnChartView chart = (ColumnChartView) view.findViewById(R.id.chart);
        chart.setZoomEnabled(false);
        chart.setScrollEnabled(false);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int numColumns = monthDay;
        List<Column> columns = new ArrayList<Column>();
        for (int i = 0; i < numColumns; i++) {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            SleepInfo sleepInfo = new SleepInfo();
            // -1 marks "no match". Since i starts at 0, it never equals -1, so unmatched days take
            // the zero branch.
            Integer dayIndex = -1;
            try {
                if (!sleepInfoList.isEmpty()) {
                    for (int j = 0; j < sleepInfoList.size(); j++) {
                        sleepInfo = sleepInfoList.get(j);
                        int index = WeekTool.getDayOfIndex(sdf.parse(sleepInfo.getDateTime()));
                        if (i == index) {
                            dayIndex = index;
                            break;
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (i == dayIndex) {

                int sober_sum = 0;
                int light_sum = 0;
                int deep_sum = 0;
                // Same character classification as the monthly totals: '3' light, '1' deep, '2'
                // sober, anything else ignored.
                for (int j = 0; j < sleepInfo.getDrawText().length(); j++) {
                    String drawtext = sleepInfo.getDrawText().substring(j, j + 1);
                    if ("3".equals(drawtext)) {
                        light_sum++;
                    } else if ("1".equals(drawtext)) {
                        deep_sum++;
                    } else if ("2".equals(drawtext)) {
                        sober_sum++;
                    }
                }
                values.add(new SubcolumnValue((float) sober_sum, getResources().getColor(R.color.magenta)));
                values.add(new SubcolumnValue((float) light_sum, getResources().getColor(R.color.orchid)));
                values.add(new SubcolumnValue((float) deep_sum, getResources().getColor(R.color.mediumorchid)));
                Column column = new Column(values);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            } else {
                // All three values are zero, which keeps one column per day so that column
                // positions line up with the day indices.
                values.add(new SubcolumnValue((float) 0, getResources().getColor(R.color.mediumorchid)));
                values.add(new SubcolumnValue((float) 0, getResources().getColor(R.color.orchid)));
                values.add(new SubcolumnValue((float) 0, getResources().getColor(R.color.magenta)));
                Column column = new Column(values);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            }
        }


        // A fill ratio of 0.3 narrows the columns, and stacking piles the three counts into one
        // bar whose height is the night's number of recognised samples.
        ColumnChartData data = new ColumnChartData(columns);
        data.setFillRatio(0.3f);
        data.setStacked(true);

        chart.setColumnChartData(data);

        chart.setZoomEnabled(false);
        chart.setScrollEnabled(false);
        chart.setValueTouchEnabled(false);
        // After the bottom axis is attached, the data is passed to the chart again.
        Axis axisX = new Axis().setHasLines(true);
        data.setAxisXBottom(axisX);
        chart.setColumnChartData(data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(View v, int position) throws IOException {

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
     * Inflates a page with no parent, fills it through initView for the given count, and inserts
     * it at index 0 so earlier months sit at lower pager positions.
     */
    private void initListViews(int count  ) {
        if (listViews == null)
            listViews = new ArrayList<View>();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_month_sleep,null);
        initView(view,count);
        listViews.add(0, view);
    }

    //ViewPager适配器
    class MyPageAdapter extends PagerAdapter {
        /**
         * Shares the fragment's list object, so pages added later are visible here, but size is
         * not updated by them.
         */
        private ArrayList<View> listViews;
        /**
         * Fixed at construction or in setListViews; this is why onPageSelected binds a new adapter
         * after adding a page.
         */
        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public int getCount() {
            return size;
        }

        /**
         * Uses the same modulo mapping as instantiateItem, so a removed view matches the one added
         * for that position.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listViews.get(position % size));
        }

        public void finishUpdate(View container) {
        }

        /**
         * If adding fails, for example because the view already has a parent, the error is logged
         * and the same view is still returned as the page key.
         */
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewPager) container).addView(listViews.get(position % size), 0);

            } catch (Exception e) {
                Log.e("pagerlog", "exception：" + e.getMessage());
            }
            return listViews.get(position % size);
        }

        /**
         * instantiateItem returns the page view itself as its key, so an identity comparison is
         * enough.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
