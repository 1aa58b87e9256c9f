/*
 * Runs the DAO implementations against a real SQLite database and SharedPreferences under
 * Robolectric, using the same SQL shapes the screens use. Each test builds its DAO from the
 * application context and inserts its own rows first. The assertions pin down how results come
 * back: missing values arrive as null, and stored values are read back as strings.
 */
package com.app.framework.common;

import static org.junit.Assert.*;

import android.content.Context;

import com.app.framework.common.db.SharedPreferencesDao;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.*;
import com.ralretec.health.db.entity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Calories are set to five times the steps, so a later update of steps alone can be told apart
     * from the calories that stay behind.
     */
    private static SportInfo sport(String date, int steps) {
        SportInfo s = new SportInfo();
        s.setDateTime(date);
        s.setSteps(steps);
        s.setCalories(steps * 5);
        return s;
    }

    @Test // t_sport_info as DeviceService saves it, HomeFragment and PersonFragment read it
    public void sportInfoStoredUpdatedAndAggregated() {
        SportInfoDaoImpl dao = new SportInfoDaoImpl(context);
        String avg = "select avg(i.steps) avgsteps from t_sport_info i ";
        // An average over no rows is SQL NULL and reaches the map as null, which is why the
        // fragment's queries wrap aggregates in ifnull.
        assertNull(dao.query2MapList(avg, new String[]{}).get(0).get("avgsteps")); // empty table

        SportInfo today = sport("2024-05-02", 9000);
        today.setBattery(80);
        // The insert result must be positive for a successful insert.
        assertTrue(dao.insert(today) > 0);
        dao.insert(sport("2024-05-01", 3000));
        dao.insert(sport("2024-05-03", 0));

        String select = "select id,date_time,steps,distances,calories,battery from t_sport_info where date_time=?";
        SportInfo got = dao.rawQuery(select, new String[]{"2024-05-01"}).get(0);
        assertEquals(Integer.valueOf(3000), got.getSteps());
        String battery = "select battery from t_sport_info where date_time=?";
        // A column that was never set comes back as null, whereas the battery set above comes back
        // as the string "80".
        assertNull(dao.query2MapList(battery, new String[]{"2024-05-01"}).get(0).get("battery"));
        got.setSteps(12000);
        // The row was read with its id at the query above, so the update targets that row and
        // reports 1 changed row.
        assertEquals(1, dao.update(got));
        got = dao.rawQuery("select i.steps,i.distances,i.calories,battery from t_sport_info i where i.date_time=?", new String[]{"2024-05-01"}).get(0);
        assertEquals(Integer.valueOf(12000), got.getSteps());
        // Calories keep the 15000 from the insert, showing that the update wrote back the entity's
        // other fields unchanged.
        assertEquals(Integer.valueOf(15000), got.getCalories());
        assertEquals("80", dao.query2MapList(battery, new String[]{"2024-05-02"}).get(0).get("battery"));

        // The average of 12000, 9000 and 0 is exactly 7000, read the same way WeekSportFragment
        // reads it.
        assertEquals(7000, (int) Double.parseDouble("" + dao.query2MapList(avg, new String[]{}).get(0).get("avgsteps")));
        // The threshold is bound as the text "8000" yet still compares as a number, so 12000 and
        // 9000 count; the count comes back as the string "2".
        assertEquals("2", dao.query2MapList("select count(*) countdays from t_sport_info i where i.steps>=?", new String[]{"8000"}).get(0).get("countdays"));
    }

    @Test // DeviceService replaces a night's sleep, DaySportInfoActivity reads it
    public void sleepInfoReadByDayAndDeletedBySql() {
        SleepInfoDaoImpl dao = new SleepInfoDaoImpl(context);
        SleepInfo sleep = new SleepInfo();
        sleep.setDateTime("2024-05-02");
        sleep.setStartTime("2024-05-01 23:10");
        sleep.setDeepTime(150);
        dao.insert(sleep);
        String sqlSleep = "select i.start_time,i.end_time,i.wake_count,i.deep_time,i.light_time,i.draw_count,i.draw_text from t_sleep_info i where i.date_time=?";
        SleepInfo got = dao.rawQuery(sqlSleep, new String[]{"2024-05-02"}).get(0);
        assertEquals("2024-05-01 23:10", got.getStartTime());
        assertEquals(Integer.valueOf(150), got.getDeepTime());
        // wake_count was never set, so it reads back as null.
        assertNull(dao.query2MapList("select wake_count from t_sleep_info where date_time=?", new String[]{"2024-05-02"}).get(0).get("wake_count"));

        // The row's start time falls on the earlier day but its date_time does not, so this delete
        // removes nothing.
        dao.execSql("delete from t_sleep_info where date_time=?", new Object[]{"2024-05-01"});
        assertEquals(1, dao.rawQuery(sqlSleep, new String[]{"2024-05-02"}).size());
        dao.execSql("delete from t_sleep_info where date_time=?", new Object[]{"2024-05-02"});
        assertTrue(dao.rawQuery(sqlSleep, new String[]{"2024-05-02"}).isEmpty());
    }

    @Test
    public void preferencesReturnStoredValueOrNull() {
        // The second DAO instance reads the value stored by the first, so values are not kept per
        // instance.
        SharedPreferencesDao prefs = new SharedPreferencesDao(context, CommonConfiguration.SHAREDPREFERENCES_NAME);
        assertNull(prefs.getString("deviceName")); // no saved band
        prefs.putString("deviceName", "AIR-01");
        assertEquals("AIR-01", new SharedPreferencesDao(context, CommonConfiguration.SHAREDPREFERENCES_NAME).getString("deviceName"));
    }
}
