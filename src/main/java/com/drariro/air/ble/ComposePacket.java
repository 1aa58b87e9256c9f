/*
 * Turns app requests (clock, settings, data reads, call and message alerts) into band packets.
 * Each public method picks a command and key and builds the payload, and every path ends in pack,
 * which lays out the frame and hands it to the shared Parser. Most settings blocks repeat the
 * command byte, then give a setting id, a value count and the values. Read requests use key 1 and
 * writes key 0. Every value is narrowed to one byte, so callers split larger numbers.
 */
package com.drariro.air.ble;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Builds the packets Parser writes to the band, in the layout Parser.getArray reads back:
 * bytes 0-5 HEADER, 6-7 total length (big-endian, code included), 8 command, 9 key, then the
 * payload, then the two-byte code Parser.encrypt writes.
 */
public class ComposePacket
{
    private static final byte[] HEADER = {(byte) 0x5a, (byte) 0xa5, 0x01, 0x00, 0x00, 0x00};
    private static final int CMD_TIME = 0x04;
    private static final int CMD_DATA = 0x08;
    private static final int CMD_CALL = 0x90;
    private static final int CMD_SETTINGS = 0x9e;
    // setting ids, as in parseSettings; 0x20 and 0x21 are only written
    private static final int SET_STEP_LEN = 0x04;
    private static final int SET_VIBRATE = 0x05;
    private static final int SET_ALARM = 0x07;
    private static final int SET_ALARM_DAYS = 0x23;
    private static final int SET_DISPLAY = 0x0d;
    private static final int SET_ANTI_LOST = 0x10;
    private static final int SET_PRESS_VIBRATE = 0x25;
    private static final int SET_SIT_LONG = 0x20;
    private static final int SET_HOUR_FORMAT = 0x21;
    // kinds of command 0x90 (byte 11, after 0x90 in byte 10)
    private static final int CALL_NOTIFICATION = 0x01;
    private static final int CALL_PHONE = 0x02;
    private static final int CALL_WITH_NUMBER = 0x03;
    private static final int CALL_INCOME = 0x05;
    private static final int CALL_END = 0x06;
    private static final int CALL_MSG_INCOME = 0x07;

    private Parser parser;

    public ComposePacket(Context context, Parser parser)
    {
        this.parser = parser;
    }

    private byte[] pack(int command, int key, byte[] payload)
    {
        // 12 covers 6 header bytes, 2 length bytes, command, key and the 2 trailing code bytes,
        // which stay zero here. composeStepLen's 4-byte payload gives len 16, so bytes 6-7 are
        // 0x00 0x10.
        int len = payload.length + 12;
        byte[] arr = new byte[len];
        System.arraycopy(HEADER, 0, arr, 0, HEADER.length);
        arr[6] = (byte) (len >> 8);
        arr[7] = (byte) len;
        arr[8] = (byte) command;
        arr[9] = (byte) key;
        System.arraycopy(payload, 0, arr, 10, payload.length);
        return parser.encrypt(arr);
    }

    // one payload byte per value
    private byte[] compose(int command, int key, int... values)
    {
        byte[] payload = new byte[values.length];
        // The cast keeps the low 8 bits, so 300 is sent as 44; 128-255 become negative bytes with
        // the same bits.
        for (int i = 0; i < values.length; i++)
            payload[i] = (byte) values[i];
        return pack(command, key, payload);
    }

    // 0x90, kind, then the text in UTF-8
    private byte[] call(int kind, String text)
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[bytes.length + 2];
        // Byte 0 repeats the command, as the settings blocks do, and byte 1 is the kind; empty
        // text gives a 2-byte payload.
        payload[0] = (byte) CMD_CALL;
        payload[1] = (byte) kind;
        System.arraycopy(bytes, 0, payload, 2, bytes.length);
        return pack(CMD_CALL, 0, payload);
    }

    private static int flag(boolean b)
    {
        return b ? 1 : 0;
    }

    // "0-1-1-1-1-1-0" gives 0b0111110, the inverse of parseSettings
    private static int workDays(String days)
    {
        int v = 0;
        // The first part becomes the highest bit, because each step shifts left and ORs in the
        // next digit. Parts must parse as integers or parseInt throws, and any digit but 0 or 1
        // sets bits meant for other days.
        for (String d : days.split("-"))
            v = (v << 1) | Integer.parseInt(d);
        return v;
    }

    // data request: key = kind (0 sport, 4 sleep, 6 heart rate), payload = part
    public byte[] composeDataRequest(byte kind, byte part)
    {
        return compose(CMD_DATA, kind, part);
    }

    // asks for the next sport record (0 = next)
    public byte[] composeSpRequest(byte part)
    {
        return composeDataRequest((byte) 0, part);
    }

    public byte[] composeReadHeartRate()
    {
        return composeDataRequest((byte) 6, (byte) 1);
    }

    public byte[] composeCalendarTime(Calendar cal)
    {
        // Calendar months start at 0, hence + 1. The year goes as its offset from 2000 in one
        // byte, and the hour is 0-23.
        return compose(CMD_TIME, 0, cal.get(Calendar.YEAR) - 2000, cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    // month 1-12; the time of day stays the current one
    public byte[] composeTime(int year, int month, int date)
    {
        Calendar cal = Calendar.getInstance();
        // month - 1 turns 1-12 into Calendar's 0-based month; an out-of-range day rolls over, so
        // day 32 of month 1 becomes day 1 of month 2.
        cal.set(year, month - 1, date);
        return composeCalendarTime(cal);
    }

    public byte[] composeReadConfig()
    {
        // Has no payload, so the packet is the 12-byte minimum.
        return compose(CMD_SETTINGS, 1);
    }

    public byte[] composeReadAntiLost()
    {
        // Key 1 with the anti-lost id and a count of 0 asks for that one setting.
        return compose(CMD_SETTINGS, 1, CMD_SETTINGS, SET_ANTI_LOST, 0);
    }

    public byte[] composeStepLen(int stepLen)
    {
        // Block: command, id 0x04, one value; stepLen must fit in a byte.
        return compose(CMD_SETTINGS, 0, CMD_SETTINGS, SET_STEP_LEN, 1, stepLen);
    }

    public byte[] composeVibrate(boolean enable)
    {
        return compose(CMD_SETTINGS, 0, CMD_SETTINGS, SET_VIBRATE, 1, flag(enable));
    }

    public byte[] composeAntiLost(boolean enable)
    {
        return compose(CMD_SETTINGS, 0, CMD_SETTINGS, SET_ANTI_LOST, 1, flag(enable));
    }

    public byte[] composePressVibrate(boolean enable)
    {
        return compose(CMD_SETTINGS, 0, CMD_SETTINGS, SET_PRESS_VIBRATE, 1, flag(enable));
    }

    public byte[] composeAlarm(boolean oneIsOpen, int oneHour, int oneMin, boolean twoIsOpen,
            int twoHour, int twoMin, String oneWorkDays, String twoWorkDays)
    {
        // One packet carries two blocks. The alarm block holds six values, the on flag, hour and
        // minute for each alarm. The day block follows with the two seven-bit masks from workDays
        // and no count byte.
        return compose(CMD_SETTINGS, 0,
                CMD_SETTINGS, SET_ALARM, 6, flag(oneIsOpen), oneHour, oneMin, flag(twoIsOpen), twoHour, twoMin,
                CMD_SETTINGS, SET_ALARM_DAYS, workDays(oneWorkDays), workDays(twoWorkDays));
    }

    // screentype: display language (MilPreference.EN_US ...), gesturetype: 1 = lift wrist to light
    public byte[] composeAirDisplay(int screentype, int gesturetype)
    {
        // Three values follow the count: a fixed 0, then screentype, then gesturetype.
        return compose(CMD_SETTINGS, 0, CMD_SETTINGS, SET_DISPLAY, 3, 0, screentype, gesturetype);
    }

    // 0 = 24 hours, 1 = 12 hours
    public byte[] composeHourFormat(int format)
    {
        return compose(CMD_SETTINGS, 0, CMD_SETTINGS, SET_HOUR_FORMAT, 1, format);
    }

    public byte[] composeSitLong(boolean isEnable, int amstartHour, int amstartMin, int amendHour,
            int amendMin, int amstepGoal, boolean isPmEnable, int pmstartHour, int pmstartMin,
            int pmendHour, int pmendMin, int pmstepGoal)
    {
        // Fourteen values, seven per half: the on flag, start and end hour and minute, then the
        // step goal high byte first, so 1000 is 0x03 0xE8.
        return compose(CMD_SETTINGS, 0, CMD_SETTINGS, SET_SIT_LONG, 14,
                flag(isEnable), amstartHour, amstartMin, amendHour, amendMin, amstepGoal >> 8, amstepGoal,
                flag(isPmEnable), pmstartHour, pmstartMin, pmendHour, pmendMin, pmstepGoal >> 8, pmstepGoal);
    }

    // source and values in UTF-8, split by a 0 byte
    public byte[] composeNotification(String source, String values, boolean isCall)
    {
        // Once encoded, '\0' becomes the zero byte between source and values; isCall changes only
        // the kind byte.
        return call(isCall ? CALL_PHONE : CALL_NOTIFICATION, source + '\0' + values);
    }

    public byte[] composeCallWithNumber(String number)
    {
        return call(CALL_WITH_NUMBER, number);
    }

    public byte[] composeCallIncome(String number)
    {
        return call(CALL_INCOME, number);
    }

    public byte[] composeCallEnd()
    {
        // Gives the same bytes as call(CALL_END, ""), with no text.
        return compose(CMD_CALL, 0, CMD_CALL, CALL_END);
    }

    public byte[] composeMsgIncome(int count)
    {
        // count goes as one byte, so counts above 255 wrap.
        return compose(CMD_CALL, 0, CMD_CALL, CALL_MSG_INCOME, count);
    }
}
