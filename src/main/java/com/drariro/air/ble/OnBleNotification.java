/*
 * Callbacks that Parser invokes from getArray as packets are decoded, so they run on the thread
 * that supplies the bytes while the receive lock is held.
 */
package com.drariro.air.ble;

import java.util.HashMap;

public interface OnBleNotification 
{

	public abstract void onGetCurSp(long step, long dis, long cal, long bat);
	public abstract void onGetAdvSp(long totalSteps, long sleepTime, long activeTime);
	
	public abstract void onGetHisSp(String date, long step, long dis, long cal);

	public abstract void onGetRawSp(Raw[] arr);
	
	public abstract void onGetCallphone();
	public abstract void onGetSleepData(Sleep sleep);
	
	public abstract void onSettingsChanged(int value);
	
	/**
	 * The keys in hash and their value types vary per setting; pre carries the same values already
	 * typed.
	 */
	public abstract void onGetSettings(HashMap hash, MilPreference pre );
	public abstract void onDeviceoff();
	public abstract void onSpDataFinished();
	
	public abstract void onSetTime();
	/**
	 * comm is the packet's sub-command byte.
	 */
	public abstract void onCrcError(byte comm);
	public abstract void onStepLenSet();
	public abstract void onVibrateSet();
	public abstract void onAlarmSet();
	public abstract void onAntiLostSet();
	public abstract void onAirDisplaySet();
	public abstract void onPressVibrateSet();
	
}
