/*
 * Keeps the BLE link to one band and turns the band's reports into database rows. Screens reach
 * this service only through broadcasts, which receiver dispatches. gattCallback drives the
 * connection, service discovery and enabling of notifications, after which Parser reads the
 * settings and sport data. Parser's outgoing bytes go through BandOutputStream into writeQueue,
 * and writeNext sends one 20-byte packet per write callback. Incoming values go to Parser, which
 * calls BandNotification; the chain runs sport data, then sleep, then heart rate, and ends with a
 * refresh broadcast. A firmware upgrade reuses the same GATT connection through AirDfuAndroid.
 */
package com.ralretec.health.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.app.framework.common.db.SharedPreferencesDao;
import com.drariro.air.ble.AirDfuAndroid;
import com.drariro.air.ble.DfuProgress;
import com.drariro.air.ble.HeartRate;
import com.drariro.air.ble.MilPreference;
import com.drariro.air.ble.OnBleHrNotification;
import com.drariro.air.ble.Parser;
import com.drariro.air.ble.Raw;
import com.drariro.air.ble.Sleep;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.AlarmClockInfoDaoImpl;
import com.ralretec.health.db.dao.impl.HeartRateDaoImpl;
import com.ralretec.health.db.dao.impl.SleepInfoDaoImpl;
import com.ralretec.health.db.dao.impl.SportDetailsDaoImpl;
import com.ralretec.health.db.dao.impl.SportInfoDaoImpl;
import com.ralretec.health.db.entity.AlarmClockInfo;
import com.ralretec.health.db.entity.HeartRateInfo;
import com.ralretec.health.db.entity.SleepInfo;
import com.ralretec.health.db.entity.SportDetails;
import com.ralretec.health.db.entity.SportInfo;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 手环服务
 *
 * @desc 连接偏好中保存的手环（BLE），用SDK的Parser收发手环数据并存入数据库，负责手环固件升级；
 *       界面只通过广播与本服务通信。SDK许可证不在时Parser为空：连接与升级照常，手环数据不收发
 */
public class DeviceService extends Service {

	private static final String ACTION = "com.ralretec.health.service.DeviceService";
	/** BLE每次写入的最大字节数 */
	private static final int PACKET_SIZE = 20;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private String deviceAddress;
	private String deviceName;
	/**
	 * Set when the state changes to connected and cleared by disconnect. The flag is already true
	 * before notifications are enabled. getSpData and the ISLINK reply read it.
	 */
	private boolean isLink = false;
	/**
	 * Stays null when constructing it in onCreate threw. BandNotification callbacks only come from
	 * an existing parser, so they use it without a check.
	 */
	Parser parser;
	/**
	 * A new instance is built for each upgrade request. It is null until the first request, which
	 * the write and changed callbacks check for.
	 */
	private AirDfuAndroid airDfu;
	/** 手环步长（厘米），由手环设置更新 */
	private int stepLen = new MilPreference().getStepLen();
	/** 待写入手环的数据包，上一包写完再写下一包 */
	private final LinkedList<byte[]> writeQueue = new LinkedList<byte[]>();
	/**
	 * True while a characteristic write is in flight. It is read and written only under
	 * writeQueue's lock, together with the queue.
	 */
	private boolean writing = false;
	/**
	 * Bound to the looper of the thread that creates the service, and used to post syncTask.
	 */
	private final Handler handler = new Handler();
	private SharedPreferencesDao sharedPreferencesDao;
	private SportInfoDaoImpl sportInfoDao;
	private SportDetailsDaoImpl sportDetailsDao;
	private SleepInfoDaoImpl sleepInfoDao;
	private HeartRateDaoImpl heartRateDao;
	private AlarmClockInfoDaoImpl alarmClockInfoDao;
	/**
	 * Registered with parser in onCreate, so it receives every decoded band report.
	 */
	final BandNotification notification = new BandNotification();

	/**
	 * onBind returns null, so this intent can only start the service, never bind to it.
	 */
	public static Intent getIntent() {
		return new Intent(ACTION);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPreferencesDao = new SharedPreferencesDao(this, CommonConfiguration.SHAREDPREFERENCES_NAME);
		sportInfoDao = new SportInfoDaoImpl(this);
		sportDetailsDao = new SportDetailsDaoImpl(this);
		sleepInfoDao = new SleepInfoDaoImpl(this);
		heartRateDao = new HeartRateDaoImpl(this);
		alarmClockInfoDao = new AlarmClockInfoDaoImpl(this);
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Parser writes through BandOutputStream, so its requests are queued in writeQueue until a
		// GATT client exists.
		try {
			// 许可证由SDK自己从assets读取（包名_licence.mil）
			parser = new Parser(new BandOutputStream(), this, null);
			parser.setOnBleNotification(notification);
		} catch (Exception e) {
			// 没有许可证：parser 保持为空
			e.printStackTrace();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonConfiguration.CREATE_CONNECT_DEVICE_NOTIFICATION);
		filter.addAction(CommonConfiguration.CONNECT_DEVICE_NOTIFICATION);
		filter.addAction(CommonConfiguration.DIS_CONNECT_DEVICE_NOTIFICATION);
		filter.addAction(CommonConfiguration.ISLINK_DEVICE_NOTIFICATION);
		filter.addAction(CommonConfiguration.GET_BLE_SPORTSDATA_NOTIFICATION);
		filter.addAction(CommonConfiguration.ALARM_CLOCK_NOTIFICATION);
		filter.addAction(CommonConfiguration.PUSH_MESSAGE_NOTIFICATION);
		filter.addAction(CommonConfiguration.TARGET_UPDATEDEVICE_NOTIFICATION);
		registerReceiver(receiver, filter);
		// Reconnects to the band saved in preferences. connect returns early when no band is
		// saved.
		connect(sharedPreferencesDao.getString("deviceAddress"), sharedPreferencesDao.getString("deviceName"));
		// The first periodic sync runs one full interval after start. syncTask then reposts itself
		// and rereads the interval each time.
		handler.postDelayed(syncTask, syncMinutes() * 60 * 1000L);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The callbacks are removed first so that syncTask can't post itself again once the
		// service is gone.
		handler.removeCallbacks(syncTask);
		unregisterReceiver(receiver);
		disconnect();
	}

	/**
	 * 连接手环；没有保存的手环时不连接
	 */
	private void connect(String address, String name) {
		// Any previous link is closed first, so repeated connect broadcasts never leave two GATT
		// clients open.
		disconnect();
		deviceAddress = address;
		deviceName = name;
		// An empty string and the literal text "null" are both treated as no saved band; the name
		// is still stored.
		if (address == null || "".equals(address) || "null".equals(address)) {
			return;
		}
		try {
			// autoConnect false asks for a direct connection, and the result arrives in
			// gattCallback.onConnectionStateChange.
			mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		} catch (Exception e) {
			// 蓝牙不可用或地址无效
			e.printStackTrace();
			sendFailBroadcast();
		}
	}

	private void disconnect() {
		// Pending packets are dropped and the in-flight flag is reset, so the next link starts
		// writing from an empty queue.
		isLink = false;
		synchronized (writeQueue) {
			writeQueue.clear();
			writing = false;
		}
		if (mBluetoothGatt != null) {
			// Once mBluetoothGatt is null, writeNext does nothing until the next connect.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	private void sendFailBroadcast() {
		Intent intent = new Intent(CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION);
		// deviceName is whatever the last connect call received, which may be null.
		intent.putExtra("deviceName", deviceName);
		sendBroadcast(intent);
	}

	/** 同步间隔（分钟），未设置时为5分钟 */
	private int syncMinutes() {
		String syncTime = sharedPreferencesDao.getString("syncTime");
		if (syncTime == null || "".equals(syncTime) || "null".equals(syncTime)) {
			return 5;
		}
		// The stored text must be a whole number of minutes. For example, "15" gives the callers a
		// delay of 15 * 60 * 1000 = 900000 ms.
		return Integer.parseInt(syncTime);
	}

	/** 定时向手环获取运动数据 */
	private final Runnable syncTask = new Runnable() {
		@Override
		public void run() {
			getSpData();
			// Because the task reposts after each run, a changed syncTime takes effect from the
			// next interval.
			handler.postDelayed(this, syncMinutes() * 60 * 1000L);
		}
	};

	private void getSpData() {
		// Without a parser or a link this does nothing, but the timer keeps running either way.
		if (parser != null && isLink) {
			parser.getSpData();
		}
	}

	/**
	 * 把保存的前两个闹钟发给手环；星期串的格式（周六到周日七个0/1以"-"连接）与SDK相同
	 */
	private void sendAlarmClocks() {
		List<AlarmClockInfo> list = alarmClockInfoDao.rawQuery("select id,state,week_days,hours,minutes from t_alarm_clock_info order by id asc", null);
		// With fewer than two saved alarms nothing is sent, because setAlarm is given both alarms
		// at once.
		if (parser == null || list.size() < 2) {
			return;
		}
		AlarmClockInfo one = list.get(0);
		AlarmClockInfo two = list.get(1);
		// The array holds state, hour and minute for the first alarm, then the same three for the
		// second. Hours and minutes are stored as text and parsed here.
		int[] alarms = new int[] { one.getState(), Integer.parseInt(one.getHours()), Integer.parseInt(one.getMinutes()),
				two.getState(), Integer.parseInt(two.getHours()), Integer.parseInt(two.getMinutes()) };
		parser.setAlarm(alarms, one.getWeekDays(), two.getWeekDays());
	}

	/**
	 * 界面发来的广播
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (CommonConfiguration.CREATE_CONNECT_DEVICE_NOTIFICATION.equals(action)
					|| CommonConfiguration.CONNECT_DEVICE_NOTIFICATION.equals(action)) {
				// Both actions do the same thing: drop any current link and connect to the address
				// given in the intent.
				connect(intent.getStringExtra("deviceAddress"), intent.getStringExtra("deviceName"));
			} else if (CommonConfiguration.DIS_CONNECT_DEVICE_NOTIFICATION.equals(action)) {
				disconnect();
			} else if (CommonConfiguration.ISLINK_DEVICE_NOTIFICATION.equals(action)) {
				// The service is never bound, so the query is answered with a broadcast carrying
				// the current flag.
				Intent result = new Intent(CommonConfiguration.RESULT_ISLINK_DEVICE_NOTIFICATION);
				result.putExtra("isLink", isLink);
				sendBroadcast(result);
			} else if (CommonConfiguration.GET_BLE_SPORTSDATA_NOTIFICATION.equals(action)) {
				getSpData();
			} else if (CommonConfiguration.ALARM_CLOCK_NOTIFICATION.equals(action)) {
				sendAlarmClocks();
			} else if (CommonConfiguration.PUSH_MESSAGE_NOTIFICATION.equals(action)) {
				String message = intent.getStringExtra("message");
				if (message == null) {
					// 设备页的"重启"：重新连接手环
					connect(sharedPreferencesDao.getString("deviceAddress"), sharedPreferencesDao.getString("deviceName"));
				} else if (parser != null) {
					try {
						// The text goes out through BandOutputStream. Any exception is printed and
						// the message is dropped.
						parser.SendNotification(intent.getStringExtra("appName"), message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (CommonConfiguration.TARGET_UPDATEDEVICE_NOTIFICATION.equals(action)) {
				// A new AirDfuAndroid is built for every request and shares the parser. It is
				// handed the current mBluetoothGatt, which is null when no band is connected.
				airDfu = new AirDfuAndroid(DeviceService.this, dfuProgress, CommonConfiguration.UUID_DFU_SERVICE,
						CommonConfiguration.UUID_DFU_PACKET, CommonConfiguration.UUID_DFU_CONTROL, parser);
				try {
					airDfu.initDfu(intent.getStringExtra("uploadFilePath"), mBluetoothGatt, false);
				} catch (Exception e) {
					e.printStackTrace();
					// A failure at start is reported through the same progress path as the SDK's
					// own messages, as DFD_ERROR with progress 0.
					dfuProgress.onGetMessage(AirDfuAndroid.DFD_ERROR, e.toString(), 0);
				}
			}
		}
	};

	/** 固件升级的每条消息都广播给设备页 */
	private final DfuProgress dfuProgress = new DfuProgress() {
		@Override
		public void onGetMessage(int code, String message, int progress) {
			// Only code and progress are put in the intent; the message text is not broadcast.
			Intent intent = new Intent(CommonConfiguration.RESULT_UPDATE_DEVICE_NOTIFICATION);
			intent.putExtra("code", code);
			intent.putExtra("progress", progress);
			sendBroadcast(intent);
		}
	};

	/**
	 * Parser 的输出：按20字节分包写入手环的写特征
	 */
	private class BandOutputStream extends OutputStream {
		@Override
		public void write(int b) {
			// A single byte is sent through the array path as a one-byte packet.
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			synchronized (writeQueue) {
				// For example, 45 bytes starting at offset 0 become packets 0-19, 20-39 and 40-44,
				// the last one 5 bytes long.
				for (int i = off; i < off + len; i += PACKET_SIZE) {
					writeQueue.add(Arrays.copyOfRange(b, i, Math.min(i + PACKET_SIZE, off + len)));
				}
			}
			// This is called after the lock is released; writeNext takes the lock again and starts
			// a write only if none is in flight.
			writeNext();
		}
	}

	private void writeNext() {
		synchronized (writeQueue) {
			// Returns while a write is pending. onCharacteristicWrite clears writing and calls
			// this again, so the GATT client only ever has one write outstanding.
			if (writing || writeQueue.isEmpty() || mBluetoothGatt == null) {
				return;
			}
			BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(UUID.fromString(CommonConfiguration.UUID_SERVICE))
					.getCharacteristic(UUID.fromString(CommonConfiguration.UUID_CHARACTERISTIC_WRITE));
			// poll takes the oldest packet, so packets reach the band in the order Parser wrote
			// them.
			characteristic.setValue(writeQueue.poll());
			writing = true;
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// isLink turns true here, before notifications are on. The first sync only starts from
			// onDescriptorWrite.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				isLink = true;
				Intent intent = new Intent(CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION);
				intent.putExtra("deviceName", deviceName);
				intent.putExtra("deviceAddress", deviceAddress);
				sendBroadcast(intent);
				// Discovery leads to onServicesDiscovered, which turns on notifications from the
				// band.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// 连接失败或断开
				disconnect();
				// disconnect has closed the client, so a new link needs a fresh connect call, such
				// as the restart broadcast.
				sendFailBroadcast();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// 打开手环数据通知
			BluetoothGattService service = gatt.getService(UUID.fromString(CommonConfiguration.UUID_SERVICE));
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(CommonConfiguration.UUID_CHARACTERISTIC_NOTIFY));
			// The local notification flag is set first. The client configuration descriptor is
			// then written so that the band starts sending.
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CommonConfiguration.UUID_CLIENT_CHARACTERISTIC_CONFIG));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// During an upgrade, the DFU control descriptor finishes here and airDfu starts
			// sending packets. Any other descriptor is the notify one written in
			// onServicesDiscovered.
			if (UUID.fromString(CommonConfiguration.UUID_DFU_CONTROL).equals(descriptor.getCharacteristic().getUuid())) {
				airDfu.startDfuPacket(gatt);
			} else if (parser != null) {
				// 通知已打开：读取手环设置（版本、步长）并同步数据
				parser.readConfig();
				parser.getSpData();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// When a band write completes, the slot is freed and the next queued packet is sent.
			// Writes to any other characteristic belong to the upgrade.
			if (UUID.fromString(CommonConfiguration.UUID_CHARACTERISTIC_WRITE).equals(characteristic.getUuid())) {
				synchronized (writeQueue) {
					writing = false;
				}
				writeNext();
			} else if (airDfu != null) {
				airDfu.dfuCharacteristicCtrl(gatt, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (UUID.fromString(CommonConfiguration.UUID_CHARACTERISTIC_NOTIFY).equals(characteristic.getUuid())) {
				byte[] value = characteristic.getValue();
				if (parser != null) {
					// Each value is passed whole; Parser assembles the reports and then calls
					// BandNotification.
					parser.getArray(value, value.length);
				}
			} else if (airDfu != null) {
				// Values on any other characteristic belong to the upgrade in progress.
				airDfu.dfuCharacteristicData(gatt, characteristic);
			}
		}
	};

	/**
	 * 手环上报的数据存入界面读取的表
	 */
	class BandNotification extends OnBleHrNotification {

		/** 明细每段的分钟数 */
		private static final int DETAIL_MINUTES = 5;

		@Override
		public void onGetCurSp(long step, long dis, long cal, long bat) {
			// The live report is stored under today's date and is the only report that carries a
			// battery level.
			saveSportInfo(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), step, dis, cal, (int) bat);
		}

		@Override
		public void onGetHisSp(String date, long step, long dis, long cal) {
			// History reports carry their own date and no battery, so the stored battery level is
			// kept.
			saveSportInfo(date, step, dis, cal, null);
		}

		private void saveSportInfo(String date, long step, long dis, long cal, Integer battery) {
			List<SportInfo> list = sportInfoDao.rawQuery("select id,date_time,steps,distances,calories,battery from t_sport_info where date_time=?", new String[] { date });
			// Looking up by date and updating in place keeps one row per day. Only the first match
			// is used.
			SportInfo info = list.isEmpty() ? new SportInfo() : list.get(0);
			info.setDateTime(date);
			info.setSteps((int) step);
			info.setDistances((int) dis);
			info.setCalories((int) cal);
			// With a null battery, an update leaves the stored level as it was.
			if (battery != null) {
				info.setBattery(battery);
			}
			if (list.isEmpty()) {
				sportInfoDao.insert(info);
			} else {
				sportInfoDao.update(info);
			}
		}

		/**
		 * 每条 Raw 为一小时，step/calories 每个元素为5分钟；有步数的5分钟存一行（替换该小时原有的行）
		 */
		@Override
		public void onGetRawSp(Raw[] arr) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (Raw raw : arr) {
				// Deleting the hour first means a repeated report replaces its slots instead of
				// adding duplicates. Slots without steps then leave no row.
				sportDetailsDao.execSql("delete from t_sport_details where date_time=? and hour=?", new Object[] { raw.getDate(), raw.getHour() });
				for (int i = 0; i < raw.getStep().length; i++) {
					int steps = raw.getStep()[i];
					if (steps <= 0) {
						continue;
					}
					Calendar calendar = Calendar.getInstance();
					// Calendar months are zero-based, hence month - 1. The minute is the slot
					// index times 5, so slot 7 starts at minute 35.
					calendar.set(raw.year, raw.month - 1, raw.day, raw.hour, i * DETAIL_MINUTES, 0);
					SportDetails details = new SportDetails();
					details.setDateTime(raw.getDate());
					details.setHour(raw.getHour());
					// 每小时分四组（每组15分钟）
					details.setGrpMinute(i * DETAIL_MINUTES / 15);
					details.setStartTime(sdf.format(calendar.getTime()));
					// The calendar carries the end time over the hour. For example, the 23:55 slot
					// ends at 00:00 of the next day.
					calendar.add(Calendar.MINUTE, DETAIL_MINUTES);
					details.setEndTime(sdf.format(calendar.getTime()));
					details.setSteps(steps);
					details.setCalories(raw.getCalories()[i]);
					// Uses integer math: 1000 steps with a 70 cm step length give 1000 * 70 / 100
					// = 700 meters.
					details.setDistances(steps * stepLen / 100);
					// 1-步行 2-慢跑 3-跑步：按跑步每步所用分钟数够5分钟为跑步，按步行的超过5分钟为慢跑
					if (steps * CommonConfiguration.SPORT_RUN_TIME_COEFFICIENT >= DETAIL_MINUTES) {
						details.setType(3);
					} else if (steps * CommonConfiguration.SPORT_WALK_TIME_COEFFICIENT > DETAIL_MINUTES) {
						details.setType(2);
					} else {
						details.setType(1);
					}
					sportDetailsDao.insert(details);
				}
			}
		}

		/**
		 * 睡眠记为醒来的那天；曲线字符与界面的编码相同：1-深睡 3-浅睡 2-清醒
		 */
		@Override
		public void onGetSleepData(Sleep sleep) {
			// 睡眠之后读心率
			parser.readHeartRate();
			// No date can be taken from an empty end time, so nothing is stored.
			if ("".equals(sleep.endTime)) {
				return;
			}
			String date = sleep.endTime.substring(0, 10);
			String drawText = sleep.drawText;
			// Deleting before inserting keeps a single row per date, and the newest report wins.
			sleepInfoDao.execSql("delete from t_sleep_info where date_time=?", new Object[] { date });
			SleepInfo info = new SleepInfo();
			info.setDateTime(date);
			info.setStartTime(sleep.startTime);
			info.setEndTime(sleep.endTime);
			info.setWakeCount(sleep.wakeCount);
			info.setDeepTime(sleep.deepTime);
			info.setLightTime(sleep.lightTime);
			info.setDrawCount(drawText.length());
			info.setDrawText(drawText);
			sleepInfoDao.insert(info);
		}

		/**
		 * 每天一行，24个小时心率以";"连接，无读数（0xFF）记为-1
		 */
		@Override
		public void onReadHeartRateDatas(ArrayList datas) {
			for (Object data : datas) {
				HeartRate heartRate = (HeartRate) data;
				StringBuilder content = new StringBuilder();
				for (byte rate : heartRate.getRates()) {
					// Other bytes are masked to read as unsigned, so byte -56 is stored as 200.
					// The separator goes only between values.
					content.append(content.length() == 0 ? "" : ";").append(rate == (byte) 0xFF ? -1 : rate & 0xFF);
				}
				heartRateDao.execSql("delete from t_heart_rate_info where date_time=?", new Object[] { heartRate.getDate() });
				HeartRateInfo info = new HeartRateInfo();
				info.setDateTime(heartRate.getDate());
				info.setContent(content.toString());
				heartRateDao.insert(info);
			}
			// Heart rate is the last step of the sport, sleep and heart chain, so this broadcast
			// tells screens that all of it is stored.
			sendBroadcast(new Intent(CommonConfiguration.RESULT_BLE_SPORTSDATA_NOTIFICATION));
		}

		/** 运动数据读完：刷新界面，再读睡眠 */
		@Override
		public void onSpDataFinished() {
			sendBroadcast(new Intent(CommonConfiguration.RESULT_BLE_SPORTSDATA_NOTIFICATION));
			// Sleep is requested only after the sport data is finished; its callback then asks for
			// heart rate.
			parser.SendGetSleep();
		}

		@Override
		public void onGetSettings(HashMap hash, MilPreference pre) {
			// Later onGetRawSp calls compute distances with the band's own step length.
			stepLen = pre.getStepLen();
			// Saved to preferences and also broadcast under the literal action
			// ON_GET_DEVICEVERSION with a version extra.
			sharedPreferencesDao.putString("deviceVersion", pre.getHexVersion());
			Intent intent = new Intent("ON_GET_DEVICEVERSION");
			intent.putExtra("version", pre.getHexVersion());
			sendBroadcast(intent);
		}

		/**
		 * This callback and the ones below it are required by OnBleHrNotification and do nothing
		 * here.
		 */
		@Override
		public void onGetAdvSp(long totalSteps, long sleepTime, long activeTime) {
		}

		@Override
		public void onGetCallphone() {
		}

		@Override
		public void onSettingsChanged(int value) {
		}

		@Override
		public void onDeviceoff() {
		}

		@Override
		public void onSetTime() {
		}

		@Override
		public void onCrcError(byte comm) {
		}

		@Override
		public void onStepLenSet() {
		}

		@Override
		public void onVibrateSet() {
		}

		@Override
		public void onAlarmSet() {
		}

		@Override
		public void onAntiLostSet() {
		}

		@Override
		public void onAirDisplaySet() {
		}

		@Override
		public void onPressVibrateSet() {
		}
	}
}
