/*
 * parser-air.c: a stand-in for the band vendor's native library libparser-air.so, which cannot
 * be had. Written for this project; it has every native method of com.drariro.air.ble.Parser and
 * AirDfuAndroid, in the packet layout below (ComposePacket builds it, the band stand-in too).
 * Aes never decodes a licence: it always gives "{}", so Parser's constructor keeps refusing.
 *
 * Packet (all numbers big-endian):
 *   0-5    header 5A A5 01 00 00 00
 *   6-7    total length n, code included           (getSecretCode)
 *   8      command
 *   9      key
 *   10..   payload, n - 12 bytes                    (getDetailCode)
 *   n-2,-1 code: CRC-16/CCITT-FALSE (poly 0x1021, start 0xFFFF) over bytes 0..n-3  (encrypt)
 *
 * App to band (ComposePacket):
 *   04 00  set time: yy(year-2000) month(1-12) day hour minute second
 *   08 00  sport data request: 00 (next record)
 *   08 04  sleep request: part 1, 2, 3
 *   08 06  heart rate request: 01 (history)
 *   9E 00  write setting, TLVs "9E id len value":
 *          04 len 1: step length; 05 len 1: vibrate 0/1; 10 len 1: anti-lost 0/1;
 *          25 len 1: press vibrate 0/1; 21 len 1: hour format (0 = 24h, 1 = 12h);
 *          07 len 6: open1 hour1 min1 open2 hour2 min2, then 9E 23 days1 days2 (no len)
 *             (days: bit 6 first day .. bit 0 seventh day, as "0-1-1-1-1-1-0");
 *          0D len 3: 00 screen type (language) gesture (lift wrist 0/1);
 *          20 len 14: for am then pm: enable startHour startMin endHour endMin goal(2 bytes)
 *   9E 01  read settings: no payload = all; 9E 10 00 = anti-lost only
 *   90 00  90 kind ...: 01 notification / 02 phone call: source UTF-8, 00, values UTF-8;
 *          03 call with number / 05 call income: number; 06 call end; 07 message income: count
 *
 * Band to app (read by Parser.getArray and the getters here):
 *   04 xx  time set (no payload needed)
 *   08 00  no more sport data
 *   08 03  current sport: 10: 00, 11-13: yy month day (today), 14-17 steps, 18-21 distance (m),
 *          22-25 calories (kcal), 26 battery (%)   (getCurrentStep/Dis/Cal/Bat)
 *   08 01  history sport: same as 08 03 up to byte 25, 11-13 is the day it counts
 *   08 02  raw sport: 10: record count N, then N records of 52 bytes from byte 11:
 *          yy month day hour, 12 x steps (2 bytes), 12 x calories (2 bytes, kcal), one per 5 min
 *          (getRawSteps: Raw with full year, step[12], calories[12])
 *   08 04  sleep, three packets: 10: part 1/2/3, 11-130: 120 bytes of the 360-byte record:
 *          0-4 start yy month day hour minute, 5-9 end the same, 10..: one 2-bit state per
 *          minute from start to end, four a byte, high bits first (0 deep, 1 light, 2 awake;
 *          drawText writes them as the app reads them: 1 deep, 3 light, 2 awake).
 *          An all-zero start (month 0) means no sleep.  (getSleepParser)
 *   08 05  10-13 total steps, 14-17 rest
 *   08 06  10: 01 history: from 11, 28-byte days: year(2) month day, 24 hourly rates
 *          10: 02 live: 11 rate
 *   90 01  90 04: call-phone event from the band (onGetCallphone)
 *   92 xx  band turned off
 *   9E 00  setting written: 10-11 9E id
 *   9E 01  settings: TLVs from byte 10 as in the write, plus 0D len 3: 00 language lift-wrist,
 *          14 name, 15 len 16 id, 16 hex version (text, 0-ended)
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define RAW_RECORD 52
#define SLEEP_HEAD 10

/* CRC-16/CCITT, MSB first (poly 0x1021), continued from crc */
static jint crc_msb(jint crc, const jbyte *p, jint n)
{
    for (jint i = 0; i < n; i++) {
        crc ^= (p[i] & 0xff) << 8;
        for (int b = 0; b < 8; b++)
            crc = (crc & 0x8000) ? (crc << 1) ^ 0x1021 : crc << 1;
        crc &= 0xffff;
    }
    return crc;
}

/* CRC-16/CCITT, reflected (poly 0x8408), continued from crc */
static jint crc_lsb(jint crc, const jbyte *p, jint n)
{
    crc &= 0xffff;
    for (jint i = 0; i < n; i++) {
        crc ^= p[i] & 0xff;
        for (int b = 0; b < 8; b++)
            crc = (crc & 1) ? (crc >> 1) ^ 0x8408 : crc >> 1;
    }
    return crc;
}

/* Copies len bytes of arr from off; NULL with ArrayIndexOutOfBoundsException pending if they are
   not all there. */
static jbyte *read_bytes(JNIEnv *env, jbyteArray arr, jint off, jint len)
{
    jbyte *p = malloc(len > 0 ? len : 1);
    (*env)->GetByteArrayRegion(env, arr, off, len, p);
    if ((*env)->ExceptionCheck(env)) {
        free(p);
        return NULL;
    }
    return p;
}

static jint read_be(JNIEnv *env, jbyteArray arr, jint off, jint len)
{
    jbyte *p = read_bytes(env, arr, off, len);
    jint v = 0;
    if (p == NULL)
        return 0;
    for (jint i = 0; i < len; i++)
        v = (v << 8) | (p[i] & 0xff);
    free(p);
    return v;
}

static jbyteArray new_bytes(JNIEnv *env, const jbyte *p, jint n)
{
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, p);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_drariro_air_ble_Parser_encrypt(JNIEnv *env, jobject self, jbyteArray arr)
{
    jint n = (*env)->GetArrayLength(env, arr);
    jbyte *p = read_bytes(env, arr, 0, n);
    jbyteArray out;
    if (p == NULL)
        return NULL;
    if (n >= 2) {
        jint crc = crc_msb(0xffff, p, n - 2);
        p[n - 2] = (jbyte) (crc >> 8);
        p[n - 1] = (jbyte) crc;
    }
    out = new_bytes(env, p, n);
    free(p);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_drariro_air_ble_Parser_Aes(JNIEnv *env, jobject self, jbyteArray ori, jint len)
{
    return new_bytes(env, (const jbyte *) "{}", 2);
}

JNIEXPORT jint JNICALL Java_com_drariro_air_ble_Parser_getSecretCode(JNIEnv *env, jobject self, jbyteArray arr)
{
    return read_be(env, arr, 6, 2);
}

JNIEXPORT jint JNICALL Java_com_drariro_air_ble_Parser_getDetailCode(JNIEnv *env, jobject self, jbyteArray arr)
{
    return read_be(env, arr, 6, 2) - 12;
}

JNIEXPORT jint JNICALL Java_com_drariro_air_ble_Parser_getCurrentStep(JNIEnv *env, jobject self, jbyteArray arr)
{
    return read_be(env, arr, 14, 4);
}

JNIEXPORT jint JNICALL Java_com_drariro_air_ble_Parser_getCurrentDis(JNIEnv *env, jobject self, jbyteArray arr)
{
    return read_be(env, arr, 18, 4);
}

JNIEXPORT jint JNICALL Java_com_drariro_air_ble_Parser_getCurrentCal(JNIEnv *env, jobject self, jbyteArray arr)
{
    return read_be(env, arr, 22, 4);
}

JNIEXPORT jint JNICALL Java_com_drariro_air_ble_Parser_getCurrentBat(JNIEnv *env, jobject self, jbyteArray arr)
{
    return read_be(env, arr, 26, 1);
}

JNIEXPORT jobjectArray JNICALL Java_com_drariro_air_ble_Parser_getRawSteps(JNIEnv *env, jobject self, jbyteArray arr)
{
    jclass cls = (*env)->FindClass(env, "com/drariro/air/ble/Raw");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jfieldID year = (*env)->GetFieldID(env, cls, "year", "I");
    jfieldID month = (*env)->GetFieldID(env, cls, "month", "I");
    jfieldID day = (*env)->GetFieldID(env, cls, "day", "I");
    jfieldID hour = (*env)->GetFieldID(env, cls, "hour", "I");
    jfieldID calories = (*env)->GetFieldID(env, cls, "calories", "[I");
    jfieldID step = (*env)->GetFieldID(env, cls, "step", "[I");
    jint count = read_be(env, arr, 10, 1);
    jobjectArray raws;
    if ((*env)->ExceptionCheck(env))
        return NULL;
    raws = (*env)->NewObjectArray(env, count, cls, NULL);
    for (jint i = 0; i < count; i++) {
        jbyte *p = read_bytes(env, arr, 11 + i * RAW_RECORD, RAW_RECORD);
        jobject raw;
        jint steps[12], cals[12];
        jintArray a;
        if (p == NULL)
            return NULL;
        for (int k = 0; k < 12; k++) {
            steps[k] = ((p[4 + 2 * k] & 0xff) << 8) | (p[5 + 2 * k] & 0xff);
            cals[k] = ((p[28 + 2 * k] & 0xff) << 8) | (p[29 + 2 * k] & 0xff);
        }
        raw = (*env)->NewObject(env, cls, init);
        (*env)->SetIntField(env, raw, year, (p[0] & 0xff) + 2000);
        (*env)->SetIntField(env, raw, month, p[1] & 0xff);
        (*env)->SetIntField(env, raw, day, p[2] & 0xff);
        (*env)->SetIntField(env, raw, hour, p[3] & 0xff);
        a = (*env)->NewIntArray(env, 12);
        (*env)->SetIntArrayRegion(env, a, 0, 12, steps);
        (*env)->SetObjectField(env, raw, step, a);
        (*env)->DeleteLocalRef(env, a);
        a = (*env)->NewIntArray(env, 12);
        (*env)->SetIntArrayRegion(env, a, 0, 12, cals);
        (*env)->SetObjectField(env, raw, calories, a);
        (*env)->DeleteLocalRef(env, a);
        (*env)->SetObjectArrayElement(env, raws, i, raw);
        (*env)->DeleteLocalRef(env, raw);
        free(p);
    }
    return raws;
}

/* yy month day hour minute: writes "yyyy-MM-dd HH:mm" and gives the time in seconds */
static time_t sleep_time(const jbyte *p, char *text)
{
    struct tm t;
    memset(&t, 0, sizeof t);
    t.tm_year = (p[0] & 0xff) + 100;
    t.tm_mon = (p[1] & 0xff) - 1;
    t.tm_mday = p[2] & 0xff;
    t.tm_hour = p[3] & 0xff;
    t.tm_min = p[4] & 0xff;
    sprintf(text, "%04d-%02d-%02d %02d:%02d", (p[0] & 0xff) + 2000, p[1] & 0xff, p[2] & 0xff,
            p[3] & 0xff, p[4] & 0xff);
    return timegm(&t);
}

JNIEXPORT jobject JNICALL Java_com_drariro_air_ble_Parser_getSleepParser(JNIEnv *env, jobject self, jbyteArray buffer)
{
    jclass cls = (*env)->FindClass(env, "com/drariro/air/ble/Sleep");
    jint n = (*env)->GetArrayLength(env, buffer);
    jbyte *p = read_bytes(env, buffer, 0, n < SLEEP_HEAD ? SLEEP_HEAD : n);
    char start[32] = "", end[32] = "", *draw;
    long minutes = 0;
    int deep = 0, light = 0, wakes = 0;
    jobject sleep;
    if (p == NULL)
        return NULL;
    if (p[1] != 0) {
        minutes = (sleep_time(p + 5, end) - sleep_time(p, start)) / 60;
        if (minutes < 0)
            minutes = 0;
        if (minutes > (n - SLEEP_HEAD) * 4L)
            minutes = (n - SLEEP_HEAD) * 4L;
    }
    draw = malloc(minutes + 1);
    for (long i = 0; i < minutes; i++) {
        int v = (p[SLEEP_HEAD + i / 4] >> (6 - 2 * (i % 4))) & 3;
        draw[i] = "132"[v];
        if (v == 0)
            deep++;
        else if (v == 1)
            light++;
        else if (v == 2 && (i == 0 || draw[i - 1] != '2'))
            wakes++;
    }
    draw[minutes] = 0;
    sleep = (*env)->AllocObject(env, cls);
    (*env)->SetObjectField(env, sleep, (*env)->GetFieldID(env, cls, "startTime", "Ljava/lang/String;"), (*env)->NewStringUTF(env, start));
    (*env)->SetObjectField(env, sleep, (*env)->GetFieldID(env, cls, "endTime", "Ljava/lang/String;"), (*env)->NewStringUTF(env, end));
    (*env)->SetObjectField(env, sleep, (*env)->GetFieldID(env, cls, "drawText", "Ljava/lang/String;"), (*env)->NewStringUTF(env, draw));
    (*env)->SetIntField(env, sleep, (*env)->GetFieldID(env, cls, "deepTime", "I"), deep);
    (*env)->SetIntField(env, sleep, (*env)->GetFieldID(env, cls, "lightTime", "I"), light);
    (*env)->SetIntField(env, sleep, (*env)->GetFieldID(env, cls, "wakeCount", "I"), wakes);
    free(draw);
    free(p);
    return sleep;
}

JNIEXPORT jint JNICALL Java_com_drariro_air_ble_AirDfuAndroid_checkAirI(JNIEnv *env, jobject self, jint checksum, jbyteArray record, jint offset, jint length)
{
    jbyte *p = read_bytes(env, record, offset, length);
    jint crc;
    if (p == NULL)
        return 0;
    crc = crc_lsb(checksum, p, length);
    free(p);
    return crc;
}

JNIEXPORT jint JNICALL Java_com_drariro_air_ble_AirDfuAndroid_checkAirII(JNIEnv *env, jobject self, jint checksum, jbyteArray record, jint offset, jint length)
{
    jbyte *p = read_bytes(env, record, offset, length);
    jint crc;
    if (p == NULL)
        return 0;
    crc = crc_msb(checksum & 0xffff, p, length);
    free(p);
    return crc;
}
