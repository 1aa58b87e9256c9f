/*
 * Public fields with no accessors or checks, set by the filler and read directly; before filling,
 * the strings are null and the counts zero.
 */
package com.drariro.air.ble;

/**
 * One sleep record, filled by the native getSleepParser. Times are "yyyy-MM-dd HH:mm" (empty when
 * the band has no sleep); drawText has one character per minute from startTime to endTime:
 * '1' deep, '3' light, '2' awake, as the app's screens read it. deepTime and lightTime are minutes, wakeCount the runs of '2'.
 */
public class Sleep
{
    public String startTime;
    public String endTime;
    public int deepTime;
    public int lightTime;
    public int wakeCount;
    public String drawText;
}
