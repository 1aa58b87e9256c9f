package com.ralretec.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.framework.common.db.SharedPreferencesDao;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.SportInfoDaoImpl;
import com.ralretec.health.target.adapter.RecyclerViewHolderAdapter;
import com.ralretec.health.target.view.ProgressView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** 2: the home tab's day pages; 6: the person tab's figures; the progress ring they feed. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void pauseTasks() {
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    static String day(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -back);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static void sql(String sql, Object... args) {
        new SportInfoDaoImpl(RuntimeEnvironment.getApplication()).execSql(sql, args);
    }

    static void detail(String date, int hour, int grp, String from, String to, int steps, int type) {
        sql("insert into t_sport_details(date_time,hour,grp_minute,start_time,end_time,steps,calories,distances,type)"
                + " values(?,?,?,?,?,?,?,?,?)", date, hour, grp, date + " " + from, date + " " + to, steps, 100, 350, type);
    }

    static MainActivity startWithBand() {
        SharedPreferencesDao prefs = new SharedPreferencesDao(RuntimeEnvironment.getApplication(),
                CommonConfiguration.SHAREDPREFERENCES_NAME);
        prefs.putString("deviceName", "Band-1");
        prefs.putString("deviceAddress", "00:11:22:33:44:55");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The pager's page for a day label ("今天", "昨天", "MM-dd"). */
    static View page(ViewPager pager, String label) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (label.equals(text(pager.getChildAt(i), R.id.text_day)))
                return pager.getChildAt(i);
        return null;
    }

    private void storeDays() {
        String d = day(0);
        sql("insert into t_sport_target(steps) values(?)", 10000);
        sql("insert into t_sport_info(date_time,steps,calories,distances) values(?,?,?,?)", d, 2500, 123400, 1500);
        sql("insert into t_sport_info(date_time,steps,calories,distances) values(?,?,?,?)", day(1), 12000, 900, 9000);
        detail(d, 9, 0, "09:00", "09:05", 600, 3);
        detail(d, 8, 1, "08:05", "08:10", 500, 1);
        detail(d, 8, 0, "08:00", "08:05", 400, 1);
        detail(d, 7, 0, "07:00", "07:05", 100, 1);
        sql("insert into t_sleep_info(date_time,start_time,end_time,deep_time,light_time,draw_text) values(?,?,?,?,?,?)",
                d, day(1) + " 23:00", d + " 06:30", 135, 200, "1122122");
        sql("insert into t_heart_rate_info(date_time,content) values(?,?)", d, "70;72;75");
    }

    @Test
    public void homePagesShowEachDaysFiguresAndRows() {
        storeDays();
        MainActivity a = startWithBand();
        ViewPager pager = a.findViewById(R.id.viewpager);
        View today = page(pager, "今天");
        assertEquals("2500", text(today, R.id.current_step));
        assertEquals("123.4", text(today, R.id.current_cal));
        assertEquals("1.5", text(today, R.id.current_dis));
        assertEquals("25%", today.findViewById(R.id.progressview).getContentDescription());

        List<Column> hours = ((ColumnChartView) today.findViewById(R.id.chart)).getColumnChartData().getColumns();
        assertEquals(24, hours.size());
        assertEquals(400f, hours.get(8).getValues().get(0).getValue(), 0);
        assertEquals(500f, hours.get(8).getValues().get(1).getValue(), 0);
        assertEquals(4, hours.get(9).getValues().size());

        // newest first: the run, the walk 08:00-08:10, the walk an hour earlier, sleep, heart rate
        List<Map<String, Object>> rows = (List) ((RecyclerViewHolderAdapter) ((RecyclerView) today
                .findViewById(R.id.homeListView)).getAdapter()).list;
        assertEquals(5, rows.size());
        assertEquals("跑步5分钟", rows.get(0).get("text_content"));
        assertEquals("步行10分钟", rows.get(1).get("text_content"));
        assertEquals("900", rows.get(1).get("text_step"));
        assertEquals("20.0", rows.get(1).get("text_hot"));
        assertEquals("0.7 km", rows.get(1).get("text_distance"));
        assertEquals("08:00", rows.get(1).get("text_starttime"));
        assertEquals("08:10", rows.get(1).get("text_endtime"));
        assertEquals("步行5分钟", rows.get(2).get("text_content"));
        assertEquals("睡眠7小时30分钟", rows.get(3).get("text_content"));
        assertEquals("2小时15分钟", rows.get(3).get("text_encino_sleep"));
        assertEquals("3小时20分钟", rows.get(3).get("text_light_sleep"));
        assertEquals("4分钟", rows.get(3).get("text_sober_sleep"));
        assertEquals("2", rows.get(3).get("text_break_sleep"));
        assertEquals("5", rows.get(4).get("infoType"));

        System.out.println("DBG pages " + pager.getAdapter().getCount() + " cur " + pager.getCurrentItem() + " children " + pager.getChildCount());
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        System.out.println("DBG pages " + pager.getAdapter().getCount() + " cur " + pager.getCurrentItem() + " children " + pager.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        View yesterday = page(pager, "昨天");
        assertEquals("12000", text(yesterday, R.id.current_step));
        assertEquals(0, ((RecyclerView) yesterday.findViewById(R.id.homeListView)).getAdapter().getItemCount());
        assertNotNull(page(pager, day(2).substring(5)));
    }
}
