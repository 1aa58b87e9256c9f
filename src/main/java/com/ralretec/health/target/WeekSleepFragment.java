/*
 * Builds week pages of sleep charts and summary text from t_sleep_info. For each page,
 * WeekSportFragment.initWeekPage supplies the week's date range. The rows in that range are
 * queried, and the stage characters in each draw_text are counted. The results fill a stacked
 * column chart and show the stage percentages, average sleep and healthy-day count. The count
 * field moves one week back for each page built, and paging to index 2 builds one more page and
 * rebinds the adapter, so history grows to the left on demand.
 */
package com.ralretec.health.target;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretec.health.R;
import com.ralretec.health.db.dao.impl.SleepInfoDaoImpl;
import com.ralretec.health.db.entity.SleepInfo;
import com.ralretec.health.util.WeekTool;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Shows one week of sleep data per ViewPager page, as MonthSleepFragment does for months. Pages
 * are built oldest-first at index 0, so this week is always the last page.
 */
public class WeekSleepFragment extends Fragment {

    /**
     * Assigned in onCreateView before any page is built.
     */
    private SleepInfoDaoImpl sleepInfoDao;
    private View view;
    /**
     * Taken in onCreate and used as the context for the DAO and for inflating pages.
     */
    private Activity mActivity;
    // Week offset counter: 10 is this week, each lower value one week earlier
    private int count = 10;
    private ViewPager pager;
    /**
     * Page views in display order, oldest first. A new adapter is built from this list whenever a
     * page is added.
     */
    private ArrayList<View> listViews = new ArrayList<View>();
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        // Prepend an earlier week page and rebind the pager when paging back; selecting 3 after
        // the rebuild keeps the same week on screen.
        public void onPageSelected(int position) {
            if (position == 2) {
                // count-- passes the current offset, then moves the counter back one week for the
                // next page.
                initListViews(count--);
                pager.setAdapter(new WeekSportFragment.WeekPageAdapter(listViews));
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
        // The cached view is returned so the pages are not inflated and prepended a second time.
        if (view != null) {
            return view;
        }
        sleepInfoDao = new SleepInfoDaoImpl(this.mActivity);
        this.view = inflater.inflate(R.layout.fragment_month_sleep_page, container, false);
        pager = ((ViewPager) view.findViewById(R.id.viewpager));
        // The listener is set before the adapter, so later selections can add older weeks.
        pager.setOnPageChangeListener(pageChangeListener);
        // Pages for offsets 10, 9 and 8, each inserted at index 0, so this week is last.
        initListViews(count--);
        initListViews(count--);
        initListViews(count--);

        pager.setAdapter(new WeekSportFragment.WeekPageAdapter(listViews));
        // Index 4 is clamped to the last index, which is this week.
        pager.setCurrentItem(4);
        return view;
    }

    private void initView(View view, int count) {
        // Returns the week's two date bounds, which are used directly as the query's two
        // parameters.
        String[] weekTime = WeekSportFragment.initWeekPage(view, count);

        // Rows with an empty draw_text are excluded. Ascending order makes the chart use the
        // earliest row when several rows map to one day.
        List<SleepInfo> sleepInfoList = sleepInfoDao.rawQuery("select i.draw_text,i.date_time,i.deep_time,i.light_time from t_sleep_info i " +
                        "where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) and i.draw_text<>'' order by i.date_time asc",
                weekTime);

        // Each character of draw_text is one sample: '1' deep, '2' sober, '3' light (as the day
        // cards read it); any other character is not counted.
        Column[] columns = new Column[7];
        int sober_sum = 0;
        int light_sum = 0;
        int deep_sum = 0;
        int sleepTime = 0;
        int health_day = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (SleepInfo sleepInfo : sleepInfoList) {
            String drawText = sleepInfo.getDrawText();
            // Each stage is counted by removal: the length minus the length without that
            // character. For example, "113322" gives sober 2, light 2 and deep 2.
            int sober = drawText.length() - drawText.replace("2", "").length();
            int light = drawText.length() - drawText.replace("3", "").length();
            int deep = drawText.length() - drawText.replace("1", "").length();
            sober_sum += sober;
            light_sum += light;
            deep_sum += deep;
            // This unboxes both Integer columns, so each row read here needs deep_time and
            // light_time set.
            sleepTime += sleepInfo.getDeepTime() + sleepInfo.getLightTime();
            // A day counts as healthy only with at least 480 minutes of deep plus light sleep.
            if ((sleepInfo.getDeepTime() + sleepInfo.getLightTime()) / 60 >= 8) {
                health_day++;
            }
            try {
                // getWeekOfIndex maps the row's date to an index into the seven columns.
                int index = WeekTool.getWeekOfIndex(sdf.parse(sleepInfo.getDateTime()));
                if (columns[index] == null) {
                    columns[index] = sleepColumn(sober, light, deep);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // getWeekFirstDay gives a Calendar for the week's first day, and generateDefaultData
        // advances it one day per axis label.
        generateDefaultData(view, columns, WeekSportFragment.getWeekFirstDay(count));

        int count_sleep = sober_sum + light_sum + deep_sum;
        float sober_percent = 0.0f;
        float light_percent = 0.0f;
        float deep_percent = 0.0f;
        // With no recognised samples, all three percentages stay at 0 instead of dividing by zero.
        if (count_sleep > 0) {
            // For example, sums of 30, 120 and 50 give 15%, 60% and 25%.
            sober_percent = sober_sum * 100f / count_sleep;
            light_percent = light_sum * 100f / count_sleep;
            deep_percent = deep_sum * 100f / count_sleep;
        }
        // Values are rounded to whole percent, so the three labels may not add up to exactly 100.
        DecimalFormat df = new DecimalFormat("0");
        ((TextView) view.findViewById(R.id.sober_percent)).setText(df.format(sober_percent) + "%");
        ((TextView) view.findViewById(R.id.shallow_percent)).setText(df.format(light_percent) + "%");
        ((TextView) view.findViewById(R.id.deep_percent)).setText(df.format(deep_percent) + "%");

        // The average is integer division over all returned rows; 450 minutes show as 7小时30分钟.
        int avgTime = sleepInfoList.isEmpty() ? 0 : sleepTime / sleepInfoList.size();
        int hour = avgTime / 60;
        int minute = avgTime % 60;
        ((TextView) view.findViewById(R.id.avg_time)).setText((hour != 0 ? hour + "小时" : "") + minute + "分钟");
        ((TextView) view.findViewById(R.id.health_sleep_days)).setText(health_day + "");
    }

    /**
     * One stacked column: sober, light and deep sleep samples.
     */
    private Column sleepColumn(int sober, int light, int deep) {
        List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
        // Every column uses the same order and colours, so the stacked segments line up across
        // days.
        values.add(new SubcolumnValue((float) sober, getResources().getColor(R.color.magenta)));
        values.add(new SubcolumnValue((float) light, getResources().getColor(R.color.orchid)));
        values.add(new SubcolumnValue((float) deep, getResources().getColor(R.color.mediumorchid)));
        Column column = new Column(values);
        column.setHasLabels(false);
        column.setHasLabelsOnlyForSelected(false);
        return column;
    }

    /**
     * One stacked column per day of the week, dated on the axis; days with no row get a
     * zero-height column.
     */
    private void generateDefaultData(View view, Column[] columns, Calendar calendar) {
        SimpleDateFormat sdfDay = new SimpleDateFormat("MM/dd");
        List<Column> columnList = new ArrayList<Column>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        for (int i = 0; i < 7; i++) {
            // A missing day gets an all-zero column, so every week keeps seven bars and seven axis
            // labels.
            columnList.add(columns[i] != null ? columns[i] : sleepColumn(0, 0, 0));
            // Labels are MM/dd, one day apart, starting from the week's first day.
            axisValues.add(new AxisValue(i).setLabel(sdfDay.format(calendar.getTime())));
            calendar.add(Calendar.DATE, 1);
        }

        ColumnChartData data = new ColumnChartData(columnList);
        // Each column takes 30% of its slot width.
        data.setFillRatio(0.3f);
        // The three subcolumns are stacked into one bar per day.
        data.setStacked(true);
        data.setAxisXBottom(new Axis(axisValues).setHasLines(true));

        ColumnChartView chart = (ColumnChartView) view.findViewById(R.id.chart);
        chart.setColumnChartData(data);
        // Zoom, scroll and value touch are all off, so the chart stays fixed and does not handle
        // drags itself.
        chart.setZoomEnabled(false);
        chart.setScrollEnabled(false);
        chart.setValueTouchEnabled(false);
    }

    /**
     * Inflates and fills one week page, then inserts it at the front so older weeks sit to the
     * left.
     */
    private void initListViews(int count) {
        // Inflated without a parent; the page is attached later through the pager adapter.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_week_sleep, null);
        initView(view, count);
        listViews.add(0, view);
    }
}
