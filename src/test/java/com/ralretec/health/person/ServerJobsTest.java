/*
 * Runs login, the personal information screen and the firmware check against a ServerStub started
 * for each test. The stub's address is saved through the real service-address screen, so the app's
 * own code reaches it. Network calls finish on other threads, so await() keeps running the main
 * looper until the expected toast, text or broadcast shows up. Failures are tested by pointing the
 * app at a path that returns the stub's 404 page, then by stopping the stub, and the tests expect
 * the app's network-error toast each time.
 */
package com.ralretec.health.person;

import static com.ralretec.health.Screens.broadcasts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.framework.common.db.SharedPreferencesDao;
import com.ralretec.health.MainActivity;
import com.ralretec.health.R;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.SportInfoDaoImpl;
import com.ralretec.health.db.dao.impl.SportTargetDaoImpl;
import com.ralretec.health.db.entity.SportInfo;
import com.ralretec.health.db.entity.SportTarget;
import com.ralretec.health.facility.ServiceAddressActivity;
import com.ralretec.health.home.FacilityFragment;
import com.ralretec.health.stub.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.function.BooleanSupplier;

/** 服务器相关的工作：登录、个人信息、固件检查与下载 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	private ServerStub server;
	private SharedPreferencesDao prefs;

	/** 像用户一样在服务地址设置页填入替身服务器的地址并保存 */
	@Before
	public void pointAppAtStub() throws Exception {
		server = new ServerStub();
		// The stub must be listening before address() saves its URL, since the screens under test
		// call it right away.
		server.start();
		prefs = new SharedPreferencesDao(RuntimeEnvironment.getApplication(), CommonConfiguration.SHAREDPREFERENCES_NAME);
		// Saving through ServiceAddressActivity stores the URL wherever the app reads it, rather
		// than the test writing preferences directly.
		address(server.url());
	}

	private static void address(String url) {
		ServiceAddressActivity a = Robolectric.buildActivity(ServiceAddressActivity.class).setup().get();
		((EditText) a.findViewById(R.id.text_service_address)).setText(url);
		a.findViewById(R.id.text_save).performClick();
	}

	@After
	public void stopStub() {
		server.stop();
	}

	/** 处理主线程消息直到条件成立或超时 */
	private static boolean await(long ms, BooleanSupplier done) throws InterruptedException {
		// Runs main-looper work, checks the condition, and only then checks the clock, so the
		// condition is tested at least once after the deadline passes; it returns false on timeout
		// instead of failing.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(20);
		}
	}

	private LoginActivity login(String name, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edittext_username)).setText(name);
		((EditText) a.findViewById(R.id.edittext_password)).setText(password);
		a.findViewById(R.id.button_login).performClick();
		return a;
	}

	@Test
	public void loginStoresUserAndBandAndAsksForConnection() throws Exception {
		LoginActivity a = login("zhangsan", "123456");
		assertTrue(await(5000, () -> ShadowToast.showedToast("登录成功")));
		assertEquals("zhangsan", prefs.getString("userName"));
		assertEquals("123456", prefs.getString("password"));
		assertEquals("zhangsan", prefs.getString("deviceName"));
		assertEquals("C8:0F:10:00:00:01", prefs.getString("deviceAddress"));
		assertTrue(a.isFinishing());
		assertTrue(await(5000, () -> !broadcasts(CommonConfiguration.START_SERVICE_DEVICE_NOTIFICATION).isEmpty()));
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndNetworkError() throws Exception {
		LoginActivity a = login("", "");
		EditText name = a.findViewById(R.id.edittext_username), password = a.findViewById(R.id.edittext_password);
		// Only the empty user name is flagged with an animation; the password field is checked
		// only once the name is filled in.
		assertNotNull(name.getAnimation());
		assertNull(password.getAnimation());
		name.setText("zhangsan");
		a.findViewById(R.id.button_login).performClick();
		assertNotNull(password.getAnimation());
		// 没有发出请求：没有加载框，也没有服务器的回答
		assertFalse(await(500, () -> ShadowDialog.getLatestDialog() != null || ShadowToast.showedToast("登录失败")));

		login("zhangsan", "000000");
		assertTrue(await(5000, () -> ShadowToast.showedToast("登录失败")));
		// A refused login stores neither the user nor the band.
		assertNull(prefs.getString("userName"));
		assertNull(prefs.getString("deviceAddress"));

		// The 404 page is not JSON, so the app must show its network-error toast instead of
		// failing on the parse.
		address(server.url() + "none/"); // the server's 404 page, not JSON
		login("zhangsan", "123456");
		assertTrue(await(5000, () -> ShadowToast.showedToast("网络异常")));
		// Resetting toasts keeps the earlier network-error toast from satisfying the next wait.
		ShadowToast.reset();
		server.stop();
		login("zhangsan", "123456");
		// The longer wait allows for the failed connection to the stopped stub to be reported.
		assertTrue(await(15000, () -> ShadowToast.showedToast("网络异常")));
		assertNull(prefs.getString("userName"));
	}

	private static void sportDay(String date, int steps, int calories) {
		SportInfo s = new SportInfo();
		s.setDateTime(date);
		s.setSteps(steps);
		s.setCalories(calories);
		new SportInfoDaoImpl(RuntimeEnvironment.getApplication()).insert(s);
	}

	private PersonInfoActivity personInfo(String name, String password, String realName) throws Exception {
		prefs.putString("userName", name);
		prefs.putString("password", password);
		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		TextView shown = a.findViewById(R.id.user_realname);
		// Waits until the server's real name for this user is shown, so the fields after it have
		// been filled in too.
		assertTrue(await(5000, () -> realName.equals(shown.getText().toString())));
		return a;
	}

	private static int sexIcon(PersonInfoActivity a) {
		// Compares the resource id the sex icon was created from, not the drawable object.
		return shadowOf(((ImageView) a.findViewById(R.id.user_sex)).getDrawable()).getCreatedFromResId();
	}

	private static String text(PersonInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void personInfoShowsServerRecordAndLocalStatistics() throws Exception {
		sportDay("2024-05-01", 6000, 30000);
		sportDay("2024-05-02", 9000, 45000);
		SportTarget target = new SportTarget();
		target.setSteps(8000);
		new SportTargetDaoImpl(RuntimeEnvironment.getApplication()).insert(target);

		PersonInfoActivity a = personInfo("zhangsan", "123456", "张三");
		// The expected age is worked out from today's date, so the check holds whenever the test
		// is run.
		assertEquals("" + Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears(), text(a, R.id.user_age));
		assertEquals(R.mipmap.sex_man, sexIcon(a));
		// Averages over the two stored days: (6000 + 9000) / 2 = 7500 steps and (30000 + 45000) /
		// 2 = 37500 calories, shown as 37.5.
		assertEquals("7500", text(a, R.id.text_avg_step));
		assertEquals("37.5", text(a, R.id.text_avg_calories));
		assertEquals("2", text(a, R.id.text_count_days));
		// Only the 9000-step day reaches the 8000-step target, so one day meets it out of two
		// counted.
		assertEquals("1", text(a, R.id.text_standards_days));

		// 女性（身份证第17位为偶数），生日在年末
		a = personInfo("lisi", "654321", "李四");
		assertEquals("" + Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears(), text(a, R.id.user_age));
		assertEquals(R.mipmap.sex_woman, sexIcon(a));

		address(server.url() + "none/");
		Robolectric.buildActivity(PersonInfoActivity.class).setup();
		assertTrue(await(5000, () -> ShadowToast.showedToast("网络异常")));
		ShadowToast.reset();
		server.stop();
		a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		assertTrue(await(15000, () -> ShadowToast.showedToast("网络异常")));
		// With the server gone, the local statistics are still shown from the database.
		assertEquals("7500", text(a, R.id.text_avg_step));
	}

	private static MainActivity mainOnTab(int tab) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		// Empties the queue of started activities, so later checks do not see activities that were
		// started just by opening the tab.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		return a;
	}

	private static void checkUpdate(MainActivity a) {
		a.findViewById(R.id.linearlayout_update).performClick();
		// The check runs only after the confirm button in the dialog is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_confirm).performClick();
	}

	@Test
	public void firmwareCheckDownloadsNewerVersionAndStartsUpdate() throws Exception {
		prefs.putString("deviceVersion", "1.0.0");
		MainActivity a = mainOnTab(3);
		checkUpdate(a);
		assertTrue(await(5000, () -> !broadcasts(CommonConfiguration.TARGET_UPDATEDEVICE_NOTIFICATION).isEmpty()));
		String path = broadcasts(CommonConfiguration.TARGET_UPDATEDEVICE_NOTIFICATION).get(0).getStringExtra("uploadFilePath");
		// The download goes into a down directory and is then passed on in the update broadcast as
		// uploadFilePath.
		assertTrue(path.endsWith("down/firmware.hex"));
		// The downloaded bytes must match the stub's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/firmware.hex").toPath()), Files.readAllBytes(new File(path).toPath()));

		// a download that fails closes its dialog and says so
		for (Object f : a.getSupportFragmentManager().getFragments())
			if (f instanceof FacilityFragment) ((FacilityFragment) f).downloadFile(server.url() + "file/none.hex");
		assertTrue(await(5000, () -> ShadowToast.showedToast("更新设备网络异常")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void firmwareCheckOfUpToDateBandSaysNothingToUpdate() throws Exception {
		prefs.putString("deviceVersion", "2.0.0");
		checkUpdate(mainOnTab(3));
		// A saved version of 2.0.0 gives the up-to-date toast and sends no update broadcast.
		assertTrue(await(5000, () -> ShadowToast.showedToast("没有要更新的版本")));
		assertTrue(broadcasts(CommonConfiguration.TARGET_UPDATEDEVICE_NOTIFICATION).isEmpty());
	}
}
