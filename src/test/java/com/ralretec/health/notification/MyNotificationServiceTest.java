/*
 * Checks which posted phone notifications MyNotificationService forwards to the band as
 * PUSH_MESSAGE_NOTIFICATION broadcasts. setUp stores a push list with one enabled and one disabled
 * package and installs the enabled one with a label. post() hands the service a notification and
 * returns only the forward broadcasts that this call produced. notFaze() replaces the quiet-time
 * setting, so each test can place the current time inside or outside that period.
 */
package com.ralretec.health.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.AppPushInfoDaoImpl;
import com.ralretec.health.db.dao.impl.NotFazeTimeDaoImpl;
import com.ralretec.health.db.entity.AppPushInfo;
import com.ralretec.health.db.entity.NotFazeTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 通知转发到手环 */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationServiceTest {

	private Application app;
	private MyNotificationService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// 推送列表：微信开启，另一个应用关闭
		push("com.tencent.mm", 1);
		// The disabled package needs no installed PackageInfo, because nothing is expected to be
		// forwarded for it.
		push("com.example.off", 0);
		ApplicationInfo info = new ApplicationInfo();
		info.packageName = "com.tencent.mm";
		info.nonLocalizedLabel = "微信";
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = info.packageName;
		pkg.applicationInfo = info;
		// The installed label is what the forwarded broadcast carries as appName.
		shadowOf(app.getPackageManager()).installPackage(pkg);
		service = Robolectric.buildService(MyNotificationService.class).create().get();
	}

	private void push(String packageName, int enabled) {
		AppPushInfo p = new AppPushInfo();
		p.setPackageName(packageName);
		p.setIsEnabled(enabled);
		new AppPushInfoDaoImpl(app).insert(p);
	}

	/** 通知发出后转发的广播 */
	private List<Intent> post(String packageName) {
		// Clearing first makes each call return only what this one notification caused.
		shadowOf(app).clearBroadcastIntents();
		Notification n = new Notification.Builder(app, "chat").setContentTitle("张三").setContentText("晚上吃饭").build();
		// The package name passed here is what the service checks against the push list.
		service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (CommonConfiguration.PUSH_MESSAGE_NOTIFICATION.equals(i.getAction())) sent.add(i);
		}
		return sent;
	}

	/** 像免打扰设置页那样保存唯一的一段时间，from/to 为相对现在的分钟数 */
	private void notFaze(int from, int to, int state) {
		NotFazeTimeDaoImpl dao = new NotFazeTimeDaoImpl(app);
		dao.execSql("delete from t_notfaze_time", null);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		long now = System.currentTimeMillis();
		NotFazeTime t = new NotFazeTime();
		// The long factor keeps minutes times milliseconds in long arithmetic; a from of -1 puts
		// the start one minute before now, so now falls inside the period.
		t.setStartTime(hm.format(new Date(now + from * 60000L)));
		t.setEndTime(hm.format(new Date(now + to * 60000L)));
		t.setState(state);
		dao.insert(t);
	}

	@Test
	public void enabledAppNotificationReachesBand() {
		List<Intent> sent = post("com.tencent.mm");
		assertEquals(1, sent.size());
		assertEquals("微信", sent.get(0).getStringExtra("appName"));
		assertEquals("张三:晚上吃饭", sent.get(0).getStringExtra("message"));
	}

	@Test
	public void disabledUnlistedAndQuietTimeNotificationsStay() {
		assertTrue(post("com.example.off").isEmpty());
		assertTrue(post("com.example.none").isEmpty());

		notFaze(-1, 60, 0);// 免打扰关闭
		// State 0 turns quiet time off, so the message still goes out even though now is inside
		// the period.
		assertEquals(1, post("com.tencent.mm").size());
		notFaze(60, 120, 1);// 开启，但现在不在时段内
		assertEquals(1, post("com.tencent.mm").size());
		notFaze(-1, 60, 1);// 开启且在时段内
		// Only an enabled period that contains the current time stops the forward.
		assertTrue(post("com.tencent.mm").isEmpty());
	}
}
