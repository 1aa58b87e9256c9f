/*
 * Filters system notifications and forwards the allowed ones to DeviceService by broadcast. Each
 * posted notification must pass two database checks: the app must be in the enabled push list, and
 * the time must be outside the do-not-disturb window. Only then are the app label and notification
 * text packed into a PUSH_MESSAGE_NOTIFICATION intent, which DeviceService hands to its Parser.
 */
package com.ralretec.health.notification;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.AppPushInfoDaoImpl;
import com.ralretec.health.db.dao.impl.NotFazeTimeDaoImpl;
import com.ralretec.health.db.entity.NotFazeTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 通知栏监听服务
 *
 * @desc 推送列表中已开启的应用发出通知时，把应用名和通知内容广播给DeviceService发送到手环；免打扰时段内不发送
 */
public class MyNotificationService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String packageName = sbn.getPackageName();
		// The query returns only enabled rows for this package, so an empty result means nothing
		// is sent.
		if (new AppPushInfoDaoImpl(this).rawQuery("select id,did,package_name,is_enabled from t_app_push_info where package_name=? and is_enabled=1", new String[]{packageName}).isEmpty()) {
			return;
		}
		if (isNotFazeTime()) {
			return;
		}
		PackageManager pm = getPackageManager();
		String appName;
		try {
			appName = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// A package that can't be resolved is still forwarded, using its package name as the
			// label.
			appName = packageName;
		}
		Bundle extras = sbn.getNotification().extras;
		Intent intent = new Intent();
		intent.setAction(CommonConfiguration.PUSH_MESSAGE_NOTIFICATION);
		intent.putExtra("appName", appName);
		// A missing title or text becomes an empty string, so message is never null here.
		// DeviceService treats a null message as a reconnect request instead.
		intent.putExtra("message", extras.getCharSequence(Notification.EXTRA_TITLE, "") + ":" + extras.getCharSequence(Notification.EXTRA_TEXT, ""));
		sendBroadcast(intent);
	}

	/**
	 * 当前时间是否在已开启的免打扰时段内（时间为"HH:mm"，开始晚于结束时跨过零点）
	 */
	private boolean isNotFazeTime() {
		List<NotFazeTime> notFazeTimeList = new NotFazeTimeDaoImpl(this).rawQuery("select id,start_time,end_time,state from t_notfaze_time", null);
		// Only the first row is consulted, and a state of 1 means the window is switched on.
		if (notFazeTimeList.isEmpty() || notFazeTimeList.get(0).getState() != 1) {
			return false;
		}
		String start = notFazeTimeList.get(0).getStartTime();
		String end = notFazeTimeList.get(0).getEndTime();
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// Comparing strings works because HH:mm is zero-padded. With start 22:00 and end 07:00,
		// the code takes the wrapping branch, so 23:30 and 06:59 are inside and 07:00 is not. When
		// start equals end, the second branch matches every time.
		if (start.compareTo(end) < 0) {
			return now.compareTo(start) >= 0 && now.compareTo(end) < 0;
		}
		return now.compareTo(start) >= 0 || now.compareTo(end) < 0;
	}
}
