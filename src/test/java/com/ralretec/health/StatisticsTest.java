/*
 * Checks the statistics screens against rows seeded relative to today. Week and month figures must
 * include only dates inside the current period, and the calendar must put each month's days under
 * the right weekday. Pages are found by their date label rather than by index, because a pager can
 * hold neighbouring pages. Calendar rows are rebound to other months to check what a recycled row
 * shows. The ranking part follows the same open() path and also checks that a login is needed
 * before the ranking screen opens.
 */
package com.ralretec.health;

import static com.ralretec.health.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralretec.health.person.LoginActivity;
import com.ralretec.health.person.RankingCountActivity;
import com.ralretec.health.target.CalendarListDataActivity;
import com.ralretec.health.target.DaySportInfoActivity;
import com.ralretec.health.target.MonthCountActivity;
import com.ralretec.health.target.WeekCountActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Week and month statistics; the calendar and a day's details; the ranking lists. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static String fmt(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static Calendar shift(Calendar c, int days) {
        // Works on a clone so the Calendar passed in keeps its date.
        Calendar r = (Calendar) c.clone();
        r.add(Calendar.DATE, days);
        return r;
    }

    /** The page of the activity's pager whose R.id.datetime reads label. */
    private static View page(Activity a, String label) {
        ViewGroup pager = a.findViewById(R.id.viewpager);
        // Only the pages the pager currently has as children are searched; a missing label fails
        // the test.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (label.equals(text(pager.getChildAt(i), R.id.datetime))) return pager.getChildAt(i);
        throw new AssertionError("no page " + label);
    }

    private static void sleep(Calendar c, int deep, int light, String draw) {
        sql("insert into t_sleep_info(date_time,deep_time,light_time,draw_text) values(?,?,?,?)",
                fmt("yyyy-MM-dd", c), deep, light, draw);
    }

    private static void sport(Calendar c, int steps, int calories, int distances) {
        Screens.sport(fmt("yyyy-MM-dd", c), steps, calories, distances);
    }

    private static void assertTexts(View v, int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], text(v, ids[i]));
    }

    private static final int[] SPORT = {R.id.standards_days, R.id.one_day_steps, R.id.one_day_calories,
            R.id.one_day_distances};

    @Test
    public void weekStatisticsCountThisWeekOnlyAndSwitchToMonth() {
        Calendar mon = Calendar.getInstance();
        // Steps back to this week's Monday: DAY_OF_WEEK is 2 for Monday, so (2+5)%7 = 0 days back,
        // and 1 for Sunday, so (1+5)%7 = 6 days back.
        mon.add(Calendar.DATE, -((mon.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar sun = shift(mon, 6), lastSun = shift(mon, -1);
        sql("insert into t_sport_target(steps) values(?)", 10000);
        sport(mon, 12000, 3000, 8000);
        sport(sun, 4000, 1000, 2000);
        // The Sunday before this week has high values; if it were counted, every figure below
        // would change.
        sport(lastSun, 20000, 9000, 9000);
        sleep(mon, 300, 200, "11111");
        sleep(sun, 100, 100, "22333");
        sleep(lastSun, 600, 0, "2222");

        WeekCountActivity week = open(main(true, -1), R.id.icon_chart, WeekCountActivity.class);
        String label = fmt("yyyy年MM月dd日", mon) + "-" + fmt("MM月dd日", sun);
        View sport = page(week, label);
        // Only Monday reaches the 10000 target, so the day count is 1. Averages over the two days
        // with rows give (12000+4000)/2 = 8000 steps, (3000+1000)/2 = 2000 calories shown as 2.0,
        // and (8000+2000)/2 = 5000 distance shown as 5.0.
        assertTexts(sport, SPORT, "1", "8000", "2.0", "5.0");
        List<Column> days = ((ColumnChartView) sport.findViewById(R.id.chart)).getColumnChartData().getColumns();
        // The chart has one column per weekday starting with Monday, so Monday is index 0 and
        // Sunday is index 6.
        assertEquals(12000f, days.get(0).getValues().get(0).getValue(), 0);
        assertEquals(4000f, days.get(6).getValues().get(0).getValue(), 0);

        ((FragmentTabHost) week.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        // The average is (300+200+100+100)/2 = 350 minutes, which is 5 hours 50 minutes. The
        // percentages match the shares of characters across the two draw_text values: five, three
        // and two of ten.
        assertTexts(page(week, label), new int[] {R.id.sober_percent, R.id.shallow_percent, R.id.deep_percent,
                R.id.avg_time, R.id.health_sleep_days}, "20%", "30%", "50%", "5小时50分钟", "1");

        open(week, R.id.icon_month_chart, MonthCountActivity.class);
        // Switching to the month screen closes the week screen, so the two do not pile up.
        assertTrue(week.isFinishing());
    }

    @Test
    public void monthStatisticsCountThisMonthOnlyAndSwitchToWeek() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        // The last day of this month: first plus the number of days in the month minus one.
        Calendar last = shift(first, first.getActualMaximum(Calendar.DATE) - 1);
        sql("insert into t_sport_target(steps) values(?)", 5000);
        sport(first, 6000, 2000, 1000);
        sport(last, 2000, 0, 3000);
        sport(shift(first, -1), 9000, 9000, 9000);

        MonthCountActivity month = start(MonthCountActivity.class, null);
        // Only the 1st reaches 5000; the averages are (6000+2000)/2 = 4000 steps, (2000+0)/2 =
        // 1000 calories shown as 1.0, and (1000+3000)/2 = 2000 distance shown as 2.0. The last day
        // of the previous month is left out.
        assertTexts(page(month, fmt("yyyy年MM月", first)), SPORT, "1", "4000", "1.0", "2.0");
        open(month, R.id.icon_week_chart, WeekCountActivity.class);
        assertTrue(month.isFinishing());
    }

    @Test
    public void calendarDayOpensItsDetails() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        String date = fmt("yyyy-MM-dd", first);
        sql("insert into t_sport_target(steps) values(?)", 6000);
        sport(first, 4500, 2000, 3000);
        detail(date, 8, 0, "08:00", "08:05", 4500, 1);

        CalendarListDataActivity cal = open(main(true, -1), R.id.icon_calendar, CalendarListDataActivity.class);
        RecyclerView months = cal.findViewById(R.id.calendar_list);
        // The calendar starts with three months, the current month first.
        assertEquals(3, months.getAdapter().getItemCount());
        View row = months.getChildAt(0);
        assertEquals(fmt("yyyy-MM", first), text(row, R.id.datetime));
        // the 1st sits in the slot of its weekday, Monday first; the slots before it are empty
        int slot = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        assertEquals("1", text(row, resId("text_day_" + slot)));
        if (slot > 1) assertEquals(View.INVISIBLE, row.findViewById(resId("text_day_" + (slot - 1))).getVisibility());
        // 4500 of the 6000 target is 75%; the day after has no rows, so it shows 0%.
        assertEquals("75%", row.findViewById(resId("progress_" + slot)).getContentDescription());
        assertEquals("0%", row.findViewById(resId("progress_" + (slot + 1))).getContentDescription());
        // pulling up loads three earlier months
        cal.onPullUpToRefresh((PullToRefreshBase) cal.findViewById(R.id.pull_refresh_view));
        assertEquals(6, months.getAdapter().getItemCount());

        // Clicking a day's grey progress ring opens that day's details.
        DaySportInfoActivity info = open(cal, row.findViewById(resId("grayprogress_" + slot)), DaySportInfoActivity.class);
        assertEquals(date, text(info, R.id.text_day));
        assertEquals("4500", text(info, R.id.current_step));
        assertEquals("75%", info.findViewById(R.id.progressview).getContentDescription());
        // The single detail row seeded for that day gives one list item.
        assertEquals(1, ((RecyclerView) info.findViewById(R.id.homeListView)).getAdapter().getItemCount());

        // a year of months: every day has its cell, also in a row recycled from another month
        cal.onPullUpToRefresh((PullToRefreshBase) cal.findViewById(R.id.pull_refresh_view));
        // Three pulls in all bring the list to 12 months, which the loop below walks back from the
        // current month.
        cal.onPullUpToRefresh((PullToRefreshBase) cal.findViewById(R.id.pull_refresh_view));
        idle();
        View top = months.getChildAt(0);
        Calendar shown = (Calendar) first.clone();
        for (int m = 0; m < 12; m++, shown.add(Calendar.MONTH, -1)) {
            rebind(top, m);
            // The number of empty slots before the 1st, by the same Monday-first rule as above, so
            // day d sits in slot before+d.
            int before = (shown.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            for (int d = 1; d <= shown.getActualMaximum(Calendar.DATE); d++) {
                View cell = top.findViewById(resId("text_day_" + (before + d)));
                // The month is put in front of both sides so that a failure names the month being
                // checked.
                assertEquals(fmt("yyyy-MM", shown) + " " + d, fmt("yyyy-MM", shown) + " " + ((TextView) cell).getText());
                assertEquals(View.VISIBLE, cell.getVisibility());
            }
        }
    }

    @Test
    public void rankingTabAndRankingScreenListTheirRows() {
        MainActivity main = main(false, 2);
        RecyclerView list = main.findViewById(R.id.ranking_list);
        // Four ranking rows are expected even though this test seeds none.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("张三", text(list.getChildAt(0), R.id.item_name));
        assertEquals("6540", text(list.getChildAt(0), R.id.text_steps));
        // only the top three ranks are orange, also when the first row is recycled for the fourth
        rebind(list.getChildAt(0), 3);
        // After rebinding to position 3, the fourth rank, the number loses the orange that the
        // first row had and goes back to the black text color.
        assertEquals(main.getResources().getColor(R.color.black_text), ((TextView) list.getChildAt(0).findViewById(R.id.item_num)).getCurrentTextColor());

        // the person tab's ranking row asks for a login first
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        main.findViewById(R.id.linearlayout_ranking).performClick();
        // Without a saved userName the ranking row opens the login screen instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        prefs().putString("userName", "user1");
        prefs().putString("password", "pw");
        RankingCountActivity ranking = open(main, R.id.linearlayout_ranking, RankingCountActivity.class);
        // The saved userName is passed to the ranking screen as loginName.
        assertEquals("user1", ranking.getIntent().getStringExtra("loginName"));
        ((FragmentTabHost) ranking.findViewById(R.id.ranking_tabhost)).setCurrentTab(1);
        idle();
        list = ranking.findViewById(R.id.ranking_list);
        assertEquals(4, list.getAdapter().getItemCount());
        // The second tab of the ranking screen also lists four rows, and the last of them is the
        // fourth.
        assertEquals("刘老六", text(list.getChildAt(3), R.id.item_name));
    }
}
