/*
 * Holds one snapshot of device settings: Parser's parseSettings fills a fresh instance from a
 * settings report and passes it to onGetSettings. Any field missing from the report keeps the
 * default given here. The language setter stores whatever int it receives, which is the raw report
 * byte when called from Parser; EN_US, ZH_CN and ZH_TW are the values 0, 1 and 2.
 */
package com.drariro.air.ble;

import java.util.ArrayList;

public class MilPreference {
	private boolean antiLost = false;
	private boolean vibrate = true;
	private boolean pressVibrate = true;
	private int stepLen = 100;
	/**
	 * Null until set; Parser always stores a list of exactly two MilAlarm objects, alarm one
	 * first.
	 */
	private ArrayList alarms = null;
	private boolean handsUp = false;
	private int language = ZH_CN;
	public final static int EN_US = 0;
	public final static int ZH_CN = 1;
	public final static int ZH_TW = 2;
	
	private String deviceName = "";
	private String deviceId = "";
	private String hexVersion = "";
	
	public static class MilAlarm {
		public boolean isOpen = false;
		public int hour = 8;
		public int min = 30;
		/**
		 * Seven 0/1 digits joined by dashes; Parser builds them from the low seven bits of a day
		 * mask.
		 */
		public String workDays = "0-1-1-1-1-1-0";
	}

	public ArrayList getAlarms() {
		return alarms;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getHexVersion() {
		return hexVersion;
	}

	public int getLanguge() {
		return language;
	}

	public int getStepLen() {
		return stepLen;
	}

	public boolean isAntiLost() {
		return antiLost;
	}

	public boolean isHandsUp() {
		return handsUp;
	}

	public boolean isPressVibrate() {
		return pressVibrate;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setAlarms(ArrayList alarms) {
		this.alarms = alarms;
	}

	public void setAntiLost(boolean antiLost) {
		this.antiLost = antiLost;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setHandsUp(boolean handsUp) {
		this.handsUp = handsUp;
	}

	public void setHexVersion(String hexVersion) {
		this.hexVersion = hexVersion;
	}

	public void setLanguge(int language) {
		this.language = language;
	}

	public void setPressVibrate(boolean pressVibrate) {
		this.pressVibrate = pressVibrate;
	}

	public void setStepLen(int stepLen) {
		this.stepLen = stepLen;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
}
