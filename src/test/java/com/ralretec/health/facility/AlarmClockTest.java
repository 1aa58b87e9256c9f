/*
 * Checks the alarm list and the alarm edit screen against what they store in t_alarm_clock_info
 * and against the ALARM_CLOCK_NOTIFICATION broadcasts that carry alarms to the band. The rows
 * helper reads each list row as the user sees it, stored reads the table in id order, and toBand
 * counts the broadcasts sent so far. The test opens the list with no alarms saved, switches one
 * alarm on, edits the other, then brings the list back and checks both the screen and the table.
 */
package com.ralretec.health.facility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ralretec.health.R;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.AlarmClockInfoDaoImpl;
import com.ralretec.health.db.entity.AlarmClockInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Alarm clocks on the phone: the alarm list and the alarm screen, and what they store for the band. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Each row as shown: time, days, on/off */
	private static List<String> rows(AlarmClockListActivity list) {
		// Runs pending main-looper work first, so the adapter has bound and laid out every row
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView view = list.findViewById(R.id.alarm_clock_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
			// findViewHolderForAdapterPosition returns null for a row that is not laid out, so
			// this relies on every row fitting on the test screen.
			View row = view.findViewHolderForAdapterPosition(i).itemView;
			rows.add(text(row.findViewById(R.id.item_date_time)) + " " + text(row.findViewById(R.id.item_week_days)).trim() + " "
					+ (((ToggleButton) row.findViewById(R.id.item_toggle)).isChecked() ? "on" : "off"));
		}
		return rows;
	}

	/** The rows stored in t_alarm_clock_info, as the band gets them */
	private List<String> stored() {
		List<String> rows = new ArrayList<>();
		// Ordering by id keeps the output in insertion order, which matches the order of the list
		// rows.
		for (AlarmClockInfo a : new AlarmClockInfoDaoImpl(app).rawQuery("select id,state,week_days,hours,minutes from t_alarm_clock_info order by id asc", null))
			rows.add(a.getState() + " " + a.getHours() + ":" + a.getMinutes() + " " + a.getWeekDays());
		return rows;
	}

	private int toBand() {
		// Counts every matching broadcast since the test began, so callers compare it with an
		// earlier count rather than an absolute number.
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (CommonConfiguration.ALARM_CLOCK_NOTIFICATION.equals(i.getAction()))
				n++;
		return n;
	}

	@Test
	public void listSwitchAndEditAlarms() {
		// none saved yet: the list adds the two default alarms
		ActivityController<AlarmClockListActivity> controller = Robolectric.buildActivity(AlarmClockListActivity.class).setup();
		AlarmClockListActivity list = controller.get();
		assertEquals("[06:30 周一 周二 周三 周四 周五 off, 12:00 周一 周二 周三 周四 周五 off]", rows(list).toString());
		assertEquals("[0 06:30 0-1-1-1-1-1-0, 0 12:00 0-1-1-1-1-1-0]", stored().toString());
		// Opening the list may already have broadcast, so later checks count from this baseline.
		int sent = toBand();

		RecyclerView view = list.findViewById(R.id.alarm_clock_list);
		// Switching the first row sets its stored state from 0 to 1 and sends exactly one more
		// broadcast.
		view.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_toggle).performClick();
		assertEquals("[1 06:30 0-1-1-1-1-1-0, 0 12:00 0-1-1-1-1-1-0]", stored().toString());
		assertEquals(sent + 1, toBand());

		view.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(SetAlarmClockActivity.class.getName(), edit.getComponent().getClassName());
		// Stopping the list here mirrors it going to the background, so the restart below makes it
		// read the table again.
		controller.pause().stop();
		SetAlarmClockActivity alarm = Robolectric.buildActivity(SetAlarmClockActivity.class, edit).setup().get();
		TimePicker time = alarm.findViewById(R.id.date_time);
		assertEquals(12, (int) time.getCurrentHour());
		time.setCurrentHour(7);
		time.setCurrentMinute(5);
		// Saturday and Monday each flip; the resulting day string is asserted exactly as stored,
		// so any change in how days are ordered shows up here and in the row text.
		alarm.findViewById(R.id.saturday).performClick();
		alarm.findViewById(R.id.monday).performClick();
		alarm.findViewById(R.id.text_save).performClick();
		assertTrue(ShadowToast.showedToast("保存成功"));
		assertTrue(alarm.isFinishing());
		assertEquals("[1 06:30 0-1-1-1-1-1-0, 0 07:05 1-1-1-1-1-0-0]", stored().toString());
		assertEquals(sent + 2, toBand());

		// The edit keeps the second alarm's off state, so only its time and days change on screen.
		controller.restart().start().resume();
		assertEquals("[06:30 周一 周二 周三 周四 周五 on, 07:05 周二 周三 周四 周五 周六 off]", rows(list).toString());
	}
}
