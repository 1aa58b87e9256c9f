/*
 * Helpers shared by the Robolectric screen tests: they write rows into the app database through
 * SportInfoDaoImpl and settings into the app's shared preferences, then build activities with
 * Robolectric and idle the main looper so posted work has run before a test reads any view. main()
 * must run before anything uses tasks, because each call installs a fresh PausedExecutorService.
 * AsyncTasks queued after that wait until a test calls tasks.runAll(). open() checks that a click
 * asked for the expected activity and then builds it, so a test can walk through screens in the
 * order a user would.
 */
package com.ralretec.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.framework.common.db.SharedPreferencesDao;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.SportInfoDaoImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the screen tests share: rows stored through the app's DAOs, screens started as the app starts them. */
public final class Screens {

    /** "yyyy-MM-dd" of the day back days ago. */
    public static String day(int back) {
        // back 0 gives today and 1 gives yesterday; Calendar.add carries across month and year
        // ends.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -back);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Runs any statement on the app database, whatever table it names, through a new DAO bound to
     * the Robolectric application.
     */
    static void sql(String sql, Object... args) {
        new SportInfoDaoImpl(RuntimeEnvironment.getApplication()).execSql(sql, args);
    }

    /**
     * Each row comes back as a map keyed by column name; the tests alias the column they want as v
     * and read it from the first row.
     */
    static List<Map<String, Object>> rows(String sql) {
        return new SportInfoDaoImpl(RuntimeEnvironment.getApplication()).query2MapList(sql, null);
    }

    static void sport(String date, int steps, int calories, int distances) {
        sql("insert into t_sport_info(date_time,steps,calories,distances) values(?,?,?,?)", date, steps, calories, distances);
    }

    /**
     * Calories and distances are always 100 and 350; the date is put in front of the start and end
     * times, so "08:00" is stored as the date, a space and "08:00".
     */
    static void detail(String date, int hour, int grp, String from, String to, int steps, int type) {
        sql("insert into t_sport_details(date_time,hour,grp_minute,start_time,end_time,steps,calories,distances,type)"
                + " values(?,?,?,?,?,?,?,?,?)", date, hour, grp, date + " " + from, date + " " + to, steps, 100, 350, type);
    }

    static SharedPreferencesDao prefs() {
        return new SharedPreferencesDao(RuntimeEnvironment.getApplication(), CommonConfiguration.SHAREDPREFERENCES_NAME);
    }

    /** Binds the holder of a shown list row to another position, as when the row is recycled. */
    @SuppressWarnings("unchecked")
    public static void rebind(View row, int position) {
        // The row must be a direct child of a RecyclerView; rebinding its existing holder shows
        // whatever a recycled row would keep from its earlier position.
        RecyclerView list = (RecyclerView) row.getParent();
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(row), position);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static void idle() {
        // Runs the work already posted to the paused main looper, such as what an activity
        // scheduled during setup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The broadcasts sent so far with this action. */
    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction())) found.add(i);
        return found;
    }

    /** Where the app's AsyncTasks wait (from main() on) until a test runs them. */
    static PausedExecutorService tasks;

    /** MainActivity with a band saved or not, switched to a tab (-1: the one it opens on). */
    static MainActivity main(boolean band, int tab) {
        // The executor is replaced before the activity is built, so tasks started from onCreate on
        // are held; every call drops the previous call's queue.
        ShadowPausedAsyncTask.overrideExecutor(tasks = new PausedExecutorService());
        if (band) {
            // Written before setup so that the activity finds a saved band when it is created.
            prefs().putString("deviceName", "Band-1");
            prefs().putString("deviceAddress", "00:11:22:33:44:55");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is switched after setup; the idle() call below lets the new tab's fragment
        // finish before the test reads it.
        if (tab >= 0) ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        idle();
        return main;
    }

    /** Clicks a view and starts the activity it asked for. */
    static <T extends Activity> T open(Activity from, View clicked, Class<T> expected) {
        clicked.performClick();
        // Robolectric only records the started intent and does not launch it, so it is taken here
        // and built by start; if the click started nothing, next is null and the check fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        return open(from, from.findViewById(viewId), expected);
    }

    static int resId(String name) {
        // Looks up ids by name for numbered views such as text_day_7; a name that does not exist
        // gives 0.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.ralretec.health");
    }

    /**
     * Builds the activity through its full setup with the given intent (null is allowed) and
     * idles, the same way open does after a click.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }
}
