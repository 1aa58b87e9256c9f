/*
 * Checks how Parser handles incoming band packets and how it frames outgoing commands, using a
 * Parser from LicensedParser that writes into out. Incoming packets are built with pack and pushed
 * through getArray in 20-byte chunks. Recorder turns callbacks into strings in got, or stores raws
 * and pre for later assertions. sent() drains out, so each check sees only what was written since
 * the previous one.
 */
package com.drariro.air.ble;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Band packets through Parser, behind its licence check (a Parser allocated without its constructor). */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
	private final List<String> got = new ArrayList<>();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Parser parser;
	/**
	 * onGetRawSp sets this; it holds the latest batch only.
	 */
	private Raw[] raws;
	/**
	 * onGetSettings replaces this on every settings packet.
	 */
	private MilPreference pre;

	@Before
	public void setUp() throws Exception {
		parser = LicensedParser.make(out, new Recorder());
	}

	@Test
	public void constructorRefusesWithoutLicence() {
		// The real constructor runs the licence check, which fails in this environment with the
		// message asserted below.
		Exception e = assertThrows(Exception.class, () -> new Parser(out, RuntimeEnvironment.getApplication(), "licence"));
		assertEquals("licence not found", e.getMessage());
	}

	@Test
	public void sportRecordsAreReportedAndTheNextIsAskedFor() throws Exception {
		// The counts are read big-endian: 0x3039 is 12345, 0x1f40 is 8000 and 0x012c is 300. The
		// final byte, 88, comes back as the fourth value.
		feed(pack(8, 3, 0, 24, 5, 6, 0, 0, 0x30, 0x39, 0, 0, 0x1f, 0x40, 0, 0, 1, 0x2c, 88));
		// Key 1 is a history record: bytes 24, 5, 5 become the date 2024-05-05, and 0x2710, 0x1b58
		// and 0xfa become 10000, 7000 and 250.
		feed(pack(8, 1, 0, 24, 5, 5, 0, 0, 0x27, 0x10, 0, 0, 0x1b, 0x58, 0, 0, 0, 0xfa));
		feed(pack(8, 5, 0, 0, 0, 10, 0, 0, 0, 3));
		// Key 0 with an empty payload reports that the sport data is finished.
		feed(pack(8, 0));
		byte[] bad = pack(8, 3, 0, 24, 5, 6, 0, 0, 0x30, 0x39, 0, 0, 0x1f, 0x40, 0, 0, 1, 0x2c, 88);
		// Flipping one bit of the last byte spoils the code, so the record is not reported;
		// onCrcError fires with 3 instead.
		bad[bad.length - 1] ^= 1;
		feed(bad);
		assertEquals(Arrays.asList("cur 12345 8000 300 88", "his 2024-05-05 10000 7000 250", "adv 10 60 300",
				"finished", "crc 3"), got);
		// Exactly two 080000 requests go out across all five packets.
		assertEquals(Collections.nCopies(2, "080000"), sent());
	}

	@Test
	public void detailRecordsCarryDateAndEqualByDateAndHour() throws Exception {
		int[] days = {6, 6, 6, 7}, hours = {9, 9, 10, 9};
		int[] p = new int[1 + 4 * 52];
		p[0] = 4;
		// Each 52-byte record holds year, month, day and hour, then twelve big-endian 16-bit step
		// counts from offset 4 and twelve calorie counts from offset 28. Setting p[o + 4] = 1 puts
		// 1 in the high byte of the first step count, which is why raws[0] begins with 256.
		// Calorie 11 is 0 << 8 | 12.
		for (int r = 0; r < 4; r++) {
			int o = 1 + r * 52;
			p[o] = 24; p[o + 1] = 5; p[o + 2] = days[r]; p[o + 3] = hours[r];
			p[o + 4] = 1;
			for (int k = 0; k < 12; k++) {
				// The r * 20 term gives every record different steps, so the equality checks below
				// can only depend on date and hour.
				p[o + 5 + 2 * k] += r * 20 + k;
				p[o + 29 + 2 * k] = k + 1;
			}
		}
		feed(pack(8, 2, p));
		assertEquals(4, raws.length);
		assertEquals("2024-05-06 9", raws[0].getDate() + " " + raws[0].getHour());
		assertEquals("[256, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11]", Arrays.toString(raws[0].getStep()));
		assertEquals(12, raws[0].getCalories()[11]);
		assertEquals(raws[0], raws[1]); // other steps, same date and hour
		assertNotEquals(raws[0], raws[2]); // other hour
		assertNotEquals(raws[0], raws[3]); // other day
		assertNotEquals(raws[0], "2024-05-06");
		assertEquals(Arrays.asList("080000"), sent());
	}

	@Test
	public void sleepComesInThreePartsAndHeartRatesByDay() throws Exception {
		parser.SendGetSleep();
		// Each five-byte timestamp is year, month, day, hour and minute.
		int[] rec = {24, 5, 6, 22, 0, 24, 5, 7, 14, 0}; // 960 minutes, light but for 4 awake, 4 deep
		rec = Arrays.copyOf(rec, 360);
		// Each state byte covers four minutes at two bits a minute. The 960 minutes therefore use
		// the 240 bytes from offset 10, and the bytes after that are ignored.
		Arrays.fill(rec, 10, 360, 0x55);
		// 0xaa is state byte 120, so minutes 480 to 483 are deep and drawText has its first '2' at
		// 480.
		rec[130] = 0xaa;
		// A zero at byte 245 is state byte 235, so minutes 940 to 943 are awake, giving the one
		// wake period and the first '1' at 940. Light sleep is 960 - 4 - 4 = 952.
		rec[245] = 0;
		for (int part = 1; part <= 3; part++) {
			int[] p = new int[121];
			p[0] = part;
			// The record goes out as three 120-byte parts, each headed by its part number.
			System.arraycopy(rec, (part - 1) * 120, p, 1, 120);
			feed(pack(8, 4, p));
		}
		assertEquals(Arrays.asList("080401", "080402", "080403"), sent());

		int[] hr = new int[57];
		hr[0] = 1;
		for (int d = 0; d < 2; d++) {
			int o = 1 + d * 28;
			// Each 28-byte day starts with a two-byte year, then month and day, followed by 24
			// hourly rates from offset 4.
			hr[o] = 0x07; hr[o + 1] = 0xe8; hr[o + 2] = 5; hr[o + 3] = 6 + d;
			hr[o + 4] = 60 + d;
			hr[o + 27] = 150 + d;
		}
		feed(pack(8, 6, hr));
		// A payload of just 1 reports no days, and a live rate of 0 is not reported, so got gains
		// only the three lines asserted.
		feed(pack(8, 6, 1)); // no days
		feed(pack(8, 6, 2, 72));
		feed(pack(8, 6, 2, 0)); // no live rate
		assertEquals(Arrays.asList("sleep 2024-05-06 22:00 2024-05-07 14:00 4 952 1 480 940 960",
				"hrday 2024-05-06 60 150", "hrday 2024-05-07 61 151", "hr 72"), got);
	}

	@Test
	public void settingsPacketGivesMilPreference() throws Exception {
		// The settings are a run of entries, each made of 0x9e, an item, a length, then that many
		// bytes; for example 0x9e, 4, 1, 70 gives step length 70.
		feed(pack(0x9e, 1, 0x9e, 4, 1, 70, 0x9e, 5, 1, 0,
				0x9e, 7, 6, 1, 7, 30, 0, 21, 15, 0x9e, 0x23, 0x3e, 0x41,
				0x9e, 0x0d, 3, 0, MilPreference.ZH_TW, 1, 0x9e, 0x10, 1, 1, 0x9e, 0x25, 1, 0,
				0x9e, 0x14, 6, 'A', 'I', 'R', '-', '1', 0,
				0x9e, 0x15, 16, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
				0x9e, 0x16, 6, '1', '.', '2', '.', '3', 0));
		assertEquals("70 false true false true 2 AIR-1 0123456789ABCDEF 1.2.3", pre.getStepLen() + " " + pre.isVibrate()
				+ " " + pre.isAntiLost() + " " + pre.isPressVibrate() + " " + pre.isHandsUp() + " " + pre.getLanguge()
				+ " " + pre.getDeviceName() + " " + pre.getDeviceId() + " " + pre.getHexVersion());
		assertEquals("true 7:30 0-1-1-1-1-1-0", alarm(0));
		// Work days are read bit by bit over seven days: 0x3e sets the middle five and 0x41 the
		// two ends. The first byte of item 7, which is 1, opens only alarm 0.
		assertEquals("false 21:15 1-0-0-0-0-0-1", alarm(1));

		// pre is a new MilPreference each time, so the first packet's values do not carry over.
		feed(pack(0x9e, 1, 0x9e, 0x10, 1, 1)); // anti-lost only: the rest keep their defaults
		assertEquals("100 true true true null ", pre.getStepLen() + " " + pre.isVibrate() + " " + pre.isAntiLost()
				+ " " + pre.isPressVibrate() + " " + pre.getAlarms() + " " + pre.getHexVersion());
	}

	@Test
	public void commandsGoOutAsPacketsAndRepliesAreReported() throws Exception {
		// setAlarm writes the same entries the settings packet above carried: item 7 with the six
		// alarm bytes, then item 0x23 with the two work-day masks.
		parser.setAlarm(new int[] {1, 7, 30, 0, 21, 15}, "0-1-1-1-1-1-0", "1-0-0-0-0-0-1");
		parser.SendNotification("\u5fae\u4fe1", "hi");
		parser.readHeartRate();
		assertEquals(Arrays.asList("9E009E070601071E00150F9E233E41", "9052E11E5CA8140D127FFD50DF", "080601"), sent());

		parser.getSpData(); // sets the time first, then asks for sport data after the band's 0x04 reply
		Calendar c = Calendar.getInstance();
		List<String> s = sent();
		assertEquals(1, s.size());
		// The day is written as year - 2000, Calendar month + 1, and day of month.
		assertEquals(String.format("0400%02X%02X%02X", c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH)), s.get(0).substring(0, 10));
		// Sixteen hex digits mean three more bytes after the date.
		assertEquals(16, s.get(0).length());
		// The band's command-4 reply, arriving while sport data was asked for, draws the 080000
		// request.
		feed(pack(4, 0));
		assertEquals(Arrays.asList("080000"), sent());
		// A second identical reply, with no request pending, writes nothing and is reported
		// through onSetTime.
		feed(pack(4, 0));
		// setTime takes the month as given, so 2 stays 02; 26 and 14 become 1A and 0E.
		parser.setTime(2026, 2, 14);
		assertEquals("04001A020E", sent().get(0).substring(0, 10));
		feed(pack(0x9e, 0, 0x9e, 7));
		// Item 0x21 is not one of the named settings, so it reaches onSettingsChanged as 33.
		feed(pack(0x9e, 0, 0x9e, 0x21));
		assertEquals(Arrays.asList("time", "alarm", "changed 33"), got);

		LicensedParser.set(parser, "ready", false);
		parser.SendCallEnd();
		assertEquals(0, out.size());
	}

	private String alarm(int i) {
		MilPreference.MilAlarm a = (MilPreference.MilAlarm) pre.getAlarms().get(i);
		return a.isOpen + " " + a.hour + ":" + a.min + " " + a.workDays;
	}

	private byte[] pack(int command, int key, int... payload) {
		return LicensedParser.pack(parser, command, key, payload);
	}

	private void feed(byte[] p) {
		LicensedParser.feed(parser, p);
	}

	private List<String> sent() throws Exception {
		return LicensedParser.sent(parser, out);
	}

	private class Recorder extends OnBleHrNotification {
		public void onGetCurSp(long step, long dis, long cal, long bat) { got.add("cur " + step + " " + dis + " " + cal + " " + bat); }
		public void onGetAdvSp(long total, long sleep, long active) { got.add("adv " + total + " " + sleep + " " + active); }
		public void onGetHisSp(String date, long step, long dis, long cal) { got.add("his " + date + " " + step + " " + dis + " " + cal); }
		public void onGetRawSp(Raw[] arr) { raws = arr; }
		public void onGetCallphone() { got.add("callphone"); }
		public void onGetSleepData(Sleep s) {
			// drawText has one character per minute, so its length and the first '2' and '1'
			// locate the deep and awake minutes.
			got.add("sleep " + s.startTime + " " + s.endTime + " " + s.deepTime + " " + s.lightTime + " " + s.wakeCount + " "
					+ s.drawText.indexOf('2') + " " + s.drawText.indexOf('1') + " " + s.drawText.length());
		}
		public void onSettingsChanged(int value) { got.add("changed " + value); }
		public void onGetSettings(HashMap hash, MilPreference p) { pre = p; }
		public void onDeviceoff() { got.add("off"); }
		public void onSpDataFinished() { got.add("finished"); }
		public void onSetTime() { got.add("time"); }
		public void onCrcError(byte comm) { got.add("crc " + comm); }
		public void onStepLenSet() { got.add("steplen"); }
		public void onVibrateSet() { got.add("vibrate"); }
		public void onAlarmSet() { got.add("alarm"); }
		public void onAntiLostSet() { got.add("antilost"); }
		public void onAirDisplaySet() { got.add("display"); }
		public void onPressVibrateSet() { got.add("pressvibrate"); }
		public void receiveHeartRate(int rate) { got.add("hr " + rate); }
		public void onReadHeartRateDatas(ArrayList datas) {
			for (Object o : datas) {
				HeartRate h = (HeartRate) o;
				// The rates are bytes, and masking keeps 150 from reading as negative.
				got.add("hrday " + h.getDate() + " " + (h.getRates()[0] & 0xff) + " " + (h.getRates()[23] & 0xff));
			}
		}
	}
}
