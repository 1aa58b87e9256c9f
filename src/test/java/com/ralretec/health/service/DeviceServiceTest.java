/*
 * Checks DeviceService against a BandStub and a parser from LicensedParser: the band link, band
 * data reaching the home page, and alarms and messages going to the band. licensed() swaps in a
 * parser that writes into out, band() feeds it packets as if the band sent them, and sent() reads
 * back what the service wrote. Callbacks on service.notification stand in for parsed band data
 * when a test does not need the packet level. linked() asks the service over broadcasts whether it
 * holds a link and reads the latest answer.
 */
package com.ralretec.health.service;

import static org.junit.Assert.*;
import static com.ralretec.health.Screens.broadcasts;
import static com.ralretec.health.Screens.day;
import static com.ralretec.health.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.framework.common.db.SharedPreferencesDao;
import com.drariro.air.ble.LicensedParser;
import com.drariro.air.ble.Parser;
import com.drariro.air.ble.Raw;
import com.drariro.air.ble.Sleep;
import com.ralretec.health.MainActivity;
import com.ralretec.health.R;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.AlarmClockInfoDaoImpl;
import com.ralretec.health.db.entity.AlarmClockInfo;
import com.ralretec.health.stub.BandStub;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** DeviceService: the band's link, its data into the home page, alarms and messages to the band. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {
	private static final String NAME = "AIR-BAND", ADDRESS = "C8:0F:10:00:00:01";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferencesDao prefs = new SharedPreferencesDao(app, CommonConfiguration.SHAREDPREFERENCES_NAME);
	/**
	 * Receives every packet the licensed parser writes toward the band.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Parser parser;

	@Before
	public void setUp() {
		// the screens' AsyncTasks run at once (they sleep a second, then broadcast)
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void saveBand() {
		prefs.putString("deviceName", NAME);
		prefs.putString("deviceAddress", ADDRESS);
	}

	private DeviceService service() {
		DeviceService service = Robolectric.buildService(DeviceService.class).create().get();
		idle();
		return service;
	}

	/** Behind the licence: the service's parser made without its constructor, writing to out */
	private void licensed(DeviceService service) throws Exception {
		// Replaces the service's parser and keeps the same one in the field, so band() and sent()
		// act on the parser the service uses.
		service.parser = parser = LicensedParser.make(out, service.notification);
	}

	/** The band sends a packet (with its code) */
	private void band(int command, int key, int... payload) {
		LicensedParser.feed(parser, LicensedParser.pack(parser, command, key, payload));
	}

	private List<String> sent() throws Exception {
		return LicensedParser.sent(parser, out);
	}

	private boolean linked() {
		app.sendBroadcast(new Intent(CommonConfiguration.ISLINK_DEVICE_NOTIFICATION));
		idle();
		List<Intent> answers = broadcasts(CommonConfiguration.RESULT_ISLINK_DEVICE_NOTIFICATION);
		// Reads the newest answer; with no answer at all, get(-1) throws, and a missing extra
		// reads as false.
		return answers.get(answers.size() - 1).getBooleanExtra("isLink", false);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The texts of these views in a row of the list */
	private static String row(RecyclerView list, int position, int... ids) {
		View row = list.findViewHolderForAdapterPosition(position).itemView;
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(s.length() == 0 ? "" : " ").append(text(row.findViewById(id)));
		return s.toString();
	}

	/** The home tab's page for today */
	private static View today(MainActivity main) {
		ViewPager pager = main.findViewById(R.id.viewpager);
		// Only pages the ViewPager has created are searched.
		for (int i = 0; i < pager.getChildCount(); i++)
			if ("今天".equals(text(pager.getChildAt(i).findViewById(R.id.text_day))))
				return pager.getChildAt(i);
		throw new AssertionError("no page for today");
	}

	@Test
	public void bandDataFillsHomePage() throws Exception {
		DeviceService service = service();
		licensed(service);
		DeviceService.BandNotification band = service.notification;
		band.onGetCurSp(2000, 1500, 90000, 80);
		// A second current reading on the same day replaces the first instead of adding a new
		// record.
		band.onGetCurSp(2345, 1800, 95000, 79); // same day: replaces
		band.onGetHisSp(day(1), 5000, 4000, 200000);
		Calendar c = Calendar.getInstance();
		Raw raw = new Raw();
		raw.year = c.get(Calendar.YEAR);
		raw.month = c.get(Calendar.MONTH) + 1;
		raw.day = c.get(Calendar.DAY_OF_MONTH);
		raw.hour = 9;
		raw.step = new int[12];
		raw.calories = new int[12];
		// Twelve five-minute slots from 9:00: slots 0 and 1 give 200 steps of walking and slot 2
		// gives 900 steps of running, which carries the 500 calories.
		raw.step[0] = 120; raw.step[1] = 80; raw.step[2] = 900; // 9:00-9:10 walking, 9:10-9:15 running
		raw.calories[2] = 500;
		band.onGetRawSp(new Raw[] {raw});
		// Feeding the same hour twice must not double the rows or their totals.
		band.onGetRawSp(new Raw[] {raw}); // the hour again: no doubles
		Sleep none = new Sleep();
		// An empty endTime marks no sleep, and nothing is stored for it.
		none.endTime = ""; // no sleep on the band: nothing stored
		band.onGetSleepData(none);
		Sleep sleep = new Sleep();
		sleep.startTime = day(1) + " 22:00";
		sleep.endTime = day(0) + " 06:00";
		sleep.deepTime = 100;
		sleep.lightTime = 370;
		sleep.wakeCount = 1;
		// 100 + 370 + 10 = 480 minutes, which the row below shows as 8 hours: 1h40 deep, 6h10
		// light, 10 minutes awake, and one wake-up.
		sleep.drawText = String.join("", Collections.nCopies(100, "1")) + String.join("", Collections.nCopies(370, "3"))
				+ String.join("", Collections.nCopies(10, "2"));
		band.onGetSleepData(sleep);

		saveBand();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		View page = today(main);
		assertEquals("2345", text(page.findViewById(R.id.current_step)));
		// The current distance of 1800 is shown as 1.8.
		assertEquals("1.8", text(page.findViewById(R.id.current_dis)));
		RecyclerView list = page.findViewById(R.id.homeListView);
		assertEquals(3, list.getAdapter().getItemCount());
		// 500 calories are shown as 50.0 on the running row, and the rows come in the order
		// running, walking, sleep.
		assertEquals("跑步5分钟 900 09:10 09:15 50.0", row(list, 0, R.id.text_content, R.id.text_step, R.id.text_starttime, R.id.text_endtime, R.id.text_hot));
		assertEquals("步行10分钟 200", row(list, 1, R.id.text_content, R.id.text_step));
		assertEquals("睡眠8小时0分钟 1小时40分钟 6小时10分钟 10分钟 1次", row(list, 2, R.id.text_content, R.id.text_encino_sleep, R.id.text_light_sleep,
				R.id.text_sober_sleep, R.id.text_break_sleep));

		band.onSpDataFinished();
		// Ending the sync sends exactly one sports-data result broadcast.
		assertEquals(1, broadcasts(CommonConfiguration.RESULT_BLE_SPORTSDATA_NOTIFICATION).size());
	}

	@Test
	public void pullAsksBandAndRefreshesHomePage() throws Exception {
		saveBand();
		BandStub reach = new BandStub(NAME, ADDRESS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		licensed(service());
		View page = today(main);
		pull(page);
		Calendar c = Calendar.getInstance();
		List<String> asked = sent();
		// The first packet asked for carries the current date, with the year counted from 2000;
		// the message shows the packet if the check fails.
		assertTrue(asked.get(0), asked.get(0).startsWith(String.format("0400%02X%02X%02X", c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))));
		band(4, 0); // time set: the service's parser asks for the data
		assertEquals("080000", sent().get(0));
		// Payload bytes 0x30 0x39 are 12345 steps and 0x1F 0x40 are 8000, which is shown as the
		// distance 8.0.
		band(8, 3, 0, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0, 0x30, 0x39, 0, 0, 0x1f, 0x40, 0, 0, 1, 0x2c, 88);
		assertEquals("080000", sent().get(0)); // and the next
		band(8, 0); // no more
		idle();
		assertEquals("12345", text(page.findViewById(R.id.current_step)));
		assertEquals("8.0", text(page.findViewById(R.id.current_dis)));

		// then the night's sleep, in three parts: 00:00 to 06:00, light but for 4 minutes deep
		assertEquals(Arrays.asList("080401"), sent());
		int[] sleep = {c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0,
				c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 6, 0};
		// 360 bytes in all: the ten date-time bytes, then 350 sleep bytes filled with 0x55 except
		// for the single 0 at index 20, which the row reports as four minutes of deep sleep.
		sleep = Arrays.copyOf(sleep, 360);
		Arrays.fill(sleep, 10, 360, 0x55);
		sleep[20] = 0;
		for (int part = 1; part <= 3; part++) {
			int[] p = new int[121];
			p[0] = part;
			// Each part starts with its number and carries the next 120 bytes.
			System.arraycopy(sleep, (part - 1) * 120, p, 1, 120);
			band(8, 4, p);
		}
		// then the heart rates by day
		assertEquals(Arrays.asList("080402", "080403", "080601"), sent());
		int[] rates = new int[29];
		Arrays.fill(rates, 5, 29, 0xFF);
		// Five leading bytes (a 1, the year as high and low bytes, the month and the day) are
		// followed by 24 slots; slot 8 set to 72 becomes the chart's ninth point.
		int[] date = {1, c.get(Calendar.YEAR) >> 8, c.get(Calendar.YEAR) & 0xFF, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
		System.arraycopy(date, 0, rates, 0, 5);
		rates[5 + 8] = 72;
		band(8, 6, rates);
		idle();
		RecyclerView list = page.findViewById(R.id.homeListView);
		assertEquals("睡眠6小时0分钟 4分钟", row(list, 0, R.id.text_content, R.id.text_encino_sleep));
		LineChartView heart = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.heartrate_chart);
		assertEquals(72f, heart.getLineChartData().getLines().get(0).getValues().get(8).getY(), 0f);

		reach.disconnect();
		idle();
		pull(page); // band out of reach: nothing asked
		// Once the band is out of reach, the pull must write nothing more into out.
		assertEquals(0, out.size());
	}

	/** The user's pull on the page */
	private static void pull(View page) {
		View view = page.findViewById(R.id.pull_refresh_view);
		// A drag from y 50 down to 500 in 10-pixel steps is long enough to trigger the refresh.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 500; y += 10)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, 100, 500, 0));
		// Advances the clock two seconds so delayed work started by the refresh also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void savedAlarmsGoToBand() throws Exception {
		DeviceService service = service();
		licensed(service);
		app.sendBroadcast(new Intent(CommonConfiguration.ALARM_CLOCK_NOTIFICATION));
		idle();
		// With the table empty, the alarm broadcast sends nothing to the band.
		assertEquals(0, out.size()); // no alarms saved yet
		AlarmClockInfoDaoImpl alarms = new AlarmClockInfoDaoImpl(app);
		alarms.insert(alarm(1, "07", "05", "0-1-1-1-1-1-0"));
		alarms.insert(alarm(0, "12", "30", "1-0-0-0-0-0-1"));
		app.sendBroadcast(new Intent(CommonConfiguration.ALARM_CLOCK_NOTIFICATION));
		idle();
		String packet = sent().get(0);
		// The two saved alarms follow the first bytes in insertion order, the enabled 07:05 one
		// first; the packet's tail is checked on its own.
		assertTrue(packet, packet.startsWith("9E00" + "9E0706" + "010705" + "000C1E"));
		assertTrue(packet, packet.endsWith("3E41"));
	}

	private static AlarmClockInfo alarm(int state, String hours, String minutes, String weekDays) {
		AlarmClockInfo info = new AlarmClockInfo();
		info.setState(state);
		info.setHours(hours);
		info.setMinutes(minutes);
		info.setWeekDays(weekDays);
		return info;
	}

	@Test
	public void pushMessageRestartsLinkOrGoesToBand() throws Exception {
		saveBand();
		new BandStub(NAME, ADDRESS);
		DeviceService service = service();
		assertEquals(1, broadcasts(CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION).size());
		// A push message with no extras makes the service link again, which shows up as a second
		// connect result.
		app.sendBroadcast(new Intent(CommonConfiguration.PUSH_MESSAGE_NOTIFICATION));
		idle();
		assertEquals(2, broadcasts(CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION).size());
		assertTrue(linked());

		Intent message = new Intent(CommonConfiguration.PUSH_MESSAGE_NOTIFICATION).putExtra("appName", "微信").putExtra("message", "hi");
		// Without the licensed parser nothing reaches out, so the sent() below shows only the
		// second send.
		app.sendBroadcast(message); // without the licence: nothing goes out
		idle();
		licensed(service);
		app.sendBroadcast(message);
		idle();
		assertEquals(Arrays.asList("90009001E5BEAEE4BFA1006869"), sent());
		// A message sent while linked causes no new connect attempt.
		assertEquals(2, broadcasts(CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION).size());
	}

	@Test
	public void linkDropsOrFails() {
		saveBand();
		BandStub band = new BandStub(NAME, ADDRESS);
		service();
		assertTrue(linked());
		app.sendBroadcast(new Intent(CommonConfiguration.DIS_CONNECT_DEVICE_NOTIFICATION));
		idle();
		assertFalse(linked());
		// A disconnect the user asks for is not reported as a failed connection.
		assertEquals(0, broadcasts(CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION).size());

		Intent connect = new Intent(CommonConfiguration.CONNECT_DEVICE_NOTIFICATION).putExtra("deviceName", NAME).putExtra("deviceAddress", "no address");
		app.sendBroadcast(connect);
		idle();
		// An address the adapter cannot use fails at once with a single failure broadcast.
		assertEquals(1, broadcasts(CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION).size());
		app.sendBroadcast(connect.putExtra("deviceAddress", ADDRESS));
		idle();
		assertTrue(linked());
		band.disconnect();
		idle();
		assertFalse(linked());
		List<Intent> failed = broadcasts(CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION);
		assertEquals(2, failed.size());
		// The drop caused by the band is reported as a second failure that names the saved band.
		assertEquals(NAME, failed.get(1).getStringExtra("deviceName"));
	}
}
