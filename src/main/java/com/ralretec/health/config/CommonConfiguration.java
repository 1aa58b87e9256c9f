package com.ralretec.health.config;

import com.ralretec.health.db.entity.AlarmClockInfo;
import com.ralretec.health.db.entity.AppPushInfo;
import com.ralretec.health.db.entity.HeartRateInfo;
import com.ralretec.health.db.entity.NotFazeTime;
import com.ralretec.health.db.entity.SleepInfo;
import com.ralretec.health.db.entity.SportDetails;
import com.ralretec.health.db.entity.SportInfo;
import com.ralretec.health.db.entity.SportTarget;
import com.ralretec.health.db.entity.TargetRemind;

/**
 * 公共配置：广播、存储、数据库、服务地址、运动系数及手环蓝牙UUID
 */
public class CommonConfiguration {

	/** 广播：连接设备结果 */
	public static final String RESULT_CONNECT_DEVICE_NOTIFICATION = "com.ralretec.health.RESULT_CONNECT_DEVICE_NOTIFICATION";
	/** 广播：连接设备失败 */
	public static final String RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION = "com.ralretec.health.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION";
	/** 广播：启动设备服务 */
	public static final String START_SERVICE_DEVICE_NOTIFICATION = "com.ralretec.health.START_SERVICE_DEVICE_NOTIFICATION";
	/** 广播：手环运动数据已更新 */
	public static final String RESULT_BLE_SPORTSDATA_NOTIFICATION = "com.ralretec.health.RESULT_BLE_SPORTSDATA_NOTIFICATION";
	/** 广播：获取手环运动数据 */
	public static final String GET_BLE_SPORTSDATA_NOTIFICATION = "com.ralretec.health.GET_BLE_SPORTSDATA_NOTIFICATION";
	/** 广播：闹钟已更改 */
	public static final String ALARM_CLOCK_NOTIFICATION = "com.ralretec.health.ALARM_CLOCK_NOTIFICATION";
	/** 广播：新建连接设备 */
	public static final String CREATE_CONNECT_DEVICE_NOTIFICATION = "com.ralretec.health.CREATE_CONNECT_DEVICE_NOTIFICATION";
	/** 广播：连接设备 */
	public static final String CONNECT_DEVICE_NOTIFICATION = "com.ralretec.health.CONNECT_DEVICE_NOTIFICATION";
	/** 广播：断开设备 */
	public static final String DIS_CONNECT_DEVICE_NOTIFICATION = "com.ralretec.health.DIS_CONNECT_DEVICE_NOTIFICATION";
	/** 广播：查询设备是否已连接 */
	public static final String ISLINK_DEVICE_NOTIFICATION = "com.ralretec.health.ISLINK_DEVICE_NOTIFICATION";
	/** 广播：设备是否已连接的结果 */
	public static final String RESULT_ISLINK_DEVICE_NOTIFICATION = "com.ralretec.health.RESULT_ISLINK_DEVICE_NOTIFICATION";
	/** 广播：推送消息 */
	public static final String PUSH_MESSAGE_NOTIFICATION = "com.ralretec.health.PUSH_MESSAGE_NOTIFICATION";
	/** 广播：设备升级结果 */
	public static final String RESULT_UPDATE_DEVICE_NOTIFICATION = "com.ralretec.health.RESULT_UPDATE_DEVICE_NOTIFICATION";
	/** 广播：开始升级设备 */
	public static final String TARGET_UPDATEDEVICE_NOTIFICATION = "com.ralretec.health.TARGET_UPDATEDEVICE_NOTIFICATION";

	/** SharedPreferences 名称 */
	public static final String SHAREDPREFERENCES_NAME = "health_config";

	/** 数据库名称 */
	public static final String SQLITE_DB_NAME = "health.db";
	/** 数据库版本 */
	public static final int SQLITE_DBVERSION = 1;
	/** 数据库实体类（每个类一张表） */
	public static final Class<?>[] ENTITY_CLAZZ = new Class<?>[] { AppPushInfo.class, SportInfo.class,
			SportDetails.class, SleepInfo.class, HeartRateInfo.class, SportTarget.class,
			TargetRemind.class, NotFazeTime.class, AlarmClockInfo.class };

	/** 服务地址，以"/"结尾，由服务地址设置页面修改 */
	public static String HTTP_SERVICE_ADDRESS = "http://hc.service.example/";
	/** 登录 */
	public static final String HTTP_LOGIN_ADDRESS = "user/login";
	/** 人员信息 */
	public static final String HTTP_PERSONINFO_ADDRESS = "user/info";
	/** 设备升级版本 */
	public static final String HTTP_UPDATEDEVICE_ADDRESS = "device/update";

	/** 步行每步所用分钟数 */
	public static final float SPORT_WALK_TIME_COEFFICIENT = 0.01f;
	/** 跑步每步所用分钟数 */
	public static final float SPORT_RUN_TIME_COEFFICIENT = 0.00625f;

	/** 手环服务 */
	public static final String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	/** 手环通知特征 */
	public static final String UUID_CHARACTERISTIC_NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";
	/** 手环写特征 */
	public static final String UUID_CHARACTERISTIC_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
	/** 通知描述符 */
	public static final String UUID_CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	/** 固件升级服务 */
	public static final String UUID_DFU_SERVICE = "00001530-1212-efde-1523-785feabcd123";
	/** 固件升级控制特征 */
	public static final String UUID_DFU_CONTROL = "00001531-1212-efde-1523-785feabcd123";
	/** 固件升级数据特征 */
	public static final String UUID_DFU_PACKET = "00001532-1212-efde-1523-785feabcd123";
}
