/*
 * Callback interface: each call delivers a status code, its message text and a percent together.
 */
package com.drariro.air.ble;

/**
 * Receives AirDfuAndroid's progress: code is one of its DFD_ values, progress the percent of
 * firmware data sent (0 where nothing is being sent).
 */
public interface DfuProgress
{
    public abstract void onGetMessage(int code, String message, int progress);
}
