/*
 * Checks the home tab's day pages, the progress ring they feed, and the person tab, against rows
 * stored through the Screens helpers. storedDays seeds a 10000-step target, two days of sport,
 * four detail rows, and a sleep record and a heart-rate record for today. It then opens
 * MainActivity with a saved band and pages back so that three day pages exist. Each test reads
 * views by id and day label.
 */
package com.ralretec.health;

import static com.ralretec.health.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.target.adapter.RecyclerViewHolderAdapter;
import com.ralretec.health.target.view.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** The home tab's day pages; the progress ring they feed; the person tab's figures. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The pager's page for a day label ("今天", "昨天", "MM-dd"). */
    private static View page(ViewPager pager, String label) {
        // Only pages the pager has created are searched, so a day not yet built gives null.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (label.equals(text(pager.getChildAt(i), R.id.text_day))) return pager.getChildAt(i);
        return null;
    }

    private static List<Object> values(HashMap<String, Object> row, String... keys) {
        List<Object> l = new ArrayList<Object>();
        // A missing key adds null, which keeps the positions aligned with keys.
        for (String k : keys) l.add(row.get(k));
        return l;
    }

    /** Today and yesterday stored, the pager moved back to yesterday. */
    private static ViewPager storedDays() {
        String d = day(0);
        sql("insert into t_sport_target(steps) values(?)", 10000);
        // The third and fourth values appear divided by 1000: 123400 shows as 123.4 and 1500 as
        // 1.5.
        sport(d, 2500, 123400, 1500);
        sport(day(1), 12000, 900, 9000);
        // The third argument picks the stacked slot in that hour's column, 0 for the 400 row and 1
        // for the 500 row; the final 3 marks the run.
        detail(d, 9, 0, "09:00", "09:05", 600, 3);
        detail(d, 8, 1, "08:05", "08:10", 500, 1);
        detail(d, 8, 0, "08:00", "08:05", 400, 1);
        detail(d, 7, 0, "07:00", "07:05", 100, 1);
        // The stored span is 23:00 to 06:30, which gives 7 hours 30; the 135 and 200 become the
        // deep and light durations.
        sql("insert into t_sleep_info(date_time,start_time,end_time,deep_time,light_time,draw_text) values(?,?,?,?,?,?)",
                d, day(1) + " 23:00", d + " 06:30", 135, 200, "1122122");
        sql("insert into t_heart_rate_info(date_time,content) values(?,?)", d, "70;72;75");
        ViewPager pager = main(true, -1).findViewById(R.id.viewpager);
        View today = page(pager, "今天");
        assertEquals("2500", text(today, R.id.current_step));
        // swiping back to yesterday adds an earlier day in front and keeps yesterday on screen
        int pages = pager.getAdapter().getCount();
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        assertEquals(pages + 1, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        // This runs work the page change posted, before callers read the pages.
        idle();
        return pager;
    }

    @Test
    public void homePagesShowEachDaysFiguresAndRows() {
        ViewPager pager = storedDays();
        View today = page(pager, "今天");
        assertEquals("123.4", text(today, R.id.current_cal));
        assertEquals("1.5", text(today, R.id.current_dis));
        // 2500 steps of the 10000 target is 25%.
        assertEquals("25%", today.findViewById(R.id.progressview).getContentDescription());
        List<Column> hours = ((ColumnChartView) today.findViewById(R.id.chart)).getColumnChartData().getColumns();
        assertEquals(24, hours.size());
        assertEquals(400f, hours.get(8).getValues().get(0).getValue(), 0);
        assertEquals(500f, hours.get(8).getValues().get(1).getValue(), 0);

        // newest first: the run, the walk 08:00-08:10, the walk an hour before, sleep, heart rate
        List<HashMap<String, Object>> rows = ((RecyclerViewHolderAdapter) ((RecyclerView) today
                .findViewById(R.id.homeListView)).getAdapter()).list;
        assertEquals(5, rows.size());
        assertEquals("[3, 跑步5分钟]", values(rows.get(0), "infoType", "text_content").toString());
        // The two 08:xx rows merge into one ten-minute walk, and their steps add up: 400 + 500 =
        // 900.
        assertEquals("[步行10分钟, 900, 20.0, 0.7 km, 08:00, 08:10]", values(rows.get(1), "text_content",
                "text_step", "text_hot", "text_distance", "text_starttime", "text_endtime").toString());
        assertEquals("[步行5分钟]", values(rows.get(2), "text_content").toString());
        assertEquals("[睡眠7小时30分钟, 23:00, 2小时15分钟, 3小时20分钟, 4分钟, 2]", values(rows.get(3), "text_content",
                "text_starttime", "text_encino_sleep", "text_light_sleep", "text_sober_sleep", "text_break_sleep").toString());
        assertEquals("[5, 70;72;75]", values(rows.get(4), "infoType", "drawtext").toString());

        View yesterday = page(pager, "昨天");
        assertEquals("12000", text(yesterday, R.id.current_step));
        // Yesterday has a sport total but no detail, sleep or heart-rate rows, so its list is
        // empty.
        assertEquals(0, ((RecyclerView) yesterday.findViewById(R.id.homeListView)).getAdapter().getItemCount());
        assertNotNull(page(pager, day(2).substring(5)));
    }

    @Test
    public void progressRingDrawsTheShareItIsGiven() {
        ViewPager pager = storedDays();
        String[] labels = {"今天", "昨天", day(2).substring(5)};
        float[] sweeps = new float[3];
        for (int i = 0; i < 3; i++) {
            ProgressView ring = page(pager, labels[i]).findViewById(R.id.progressview);
            // The layout gives the ring a size, and drawing onto a bitmap canvas lets ShadowCanvas
            // record the arcs.
            ring.layout(0, 0, 100, 100);
            Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            ring.draw(canvas);
            ShadowCanvas drawn = shadowOf(canvas);
            // A page that draws no arc counts as a sweep of 0.
            sweeps[i] = drawn.getArcPaintHistoryCount() == 0 ? 0 : drawn.getDrawnArc(0).sweepAngle;
            if (i == 0) assertEquals(-90f, drawn.getDrawnArc(0).startAngle, 0);
        }
        // 25% of the target is a quarter turn, 120% a full ring, a day without data nothing
        assertEquals(90f, sweeps[0], 0.01);
        // 12000 of 10000 is 120%, which still draws exactly 360 degrees.
        assertEquals(360f, sweeps[1], 0.01);
        assertEquals(0f, sweeps[2], 0);
    }

    @Test
    public void personTabSumsStoredDaysAndRefreshesOnBroadcast() {
        MainActivity a = main(false, -1);
        int[] ids = {R.id.text_avg_step, R.id.text_avg_calories, R.id.text_max_step_week,
                R.id.text_max_step_day, R.id.text_count_days, R.id.text_standards_days};
        String[] empty = {"0", "0.0", "0", "0", "0", "0"};
        // With nothing stored, the figures show 0, or 0.0 for calories.
        for (int i = 0; i < ids.length; i++) assertEquals(empty[i], text(a, ids[i]));

        sql("insert into t_sport_target(steps) values(?)", 10000);
        sport(day(0), 12000, 100000, 0);
        sport(day(1), 3000, 50000, 0);
        sport(day(9), 0, 0, 0);
        detail(day(0), 8, 0, "08:00", "08:05", 300, 1);
        detail(day(0), 9, 0, "09:00", "09:05", 800, 1);
        detail(day(8), 9, 0, "09:00", "09:05", 5000, 1);
        // The broadcast makes the person tab reload the stored rows.
        a.sendBroadcast(new Intent(CommonConfiguration.RESULT_BLE_SPORTSDATA_NOTIFICATION));
        idle();
        // The three sport rows average (12000 + 3000 + 0) / 3 = 5000 steps and 150000 / 3
        // calories, shown as 50.0. The 800 maxima come from today's detail rows, so the 5000-step
        // row eight days back counts toward neither.
        String[] filled = {"5000", "50.0", "800", "800", "2", "1"};
        for (int i = 0; i < ids.length; i++) assertEquals(filled[i], text(a, ids[i]));
    }
}
