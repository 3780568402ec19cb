/*
 * Collects the fixed values for a BLE TV calibration feature (service and characteristic UUIDs,
 * MTU, advertising-record offsets, a target activity) together with small helpers that read
 * identifiers out of a payload. getMajorId and getMinorId each build an unsigned 16-bit value from
 * two bytes at the HS_* offsets, and getDeviceId turns such a pair into a fixed-width hex string.
 * byteMerger and addPackgeHeader build outgoing byte arrays by concatenation.
 */
package com.android.bluetooth.ble.app.mitvcalibrate;

import android.os.ParcelUuid;

import com.android.bluetooth.ble.app.fastconnect.MiuiAdvDataConstantsV2;


import java.util.Locale;
import java.util.UUID;

public class TvConstants {

    private static final String TAG = "TvConstants_plugin";


    public static final long TIME_1_SECOND = 1500;

    public static final int TV_DISENABLE = 0;
    public static final int TV_ENABLE = 1;

    public static final int TV_CALIBRATE_MAJOR_VERSION = 1;
    public static final int MTU_SIZE = 512;
    public static final ParcelUuid UUID_SERVICE_FAST_PAIR = MiuiAdvDataConstantsV2.UUID_SERVICE_FAST_PAIR;
    public static final UUID TV_CALIBRATE_SERVICE_UUID = UUID.fromString("0000fe2c-0000-1000-8000-00805f9b34fb");
    public static final UUID TV_CALIBRATE_CHARACTERISTIC_UUID = UUID.fromString("0000ff11-0000-1000-8000-00805f9b34fb");
    public static final String TV_MASTER_DEVICE_ID = "0002010000";
    public static final String TV_CALIBRATE_ENABLE = "TV_CALIBRATE_ENABLE";
    public static final String TV_SENSOR_JAR_ENABLE = "TV_SENSOR_JAR_ENABLE";

    public static final String M1_DEVICE_NAME = "ishtar";

    public static final int HS_ADV_DATA_LEN_MAX = 24;


    public static final int CONNECTIVITY_TYPE = 0x02;
    public static final int VALUE_SERVICE_TYPE = 0x16;
    public static final int VALUE_TYPE = 0x01;
    public static final int VALUE_LENGTH = 0x02;

    public static final int ADV_LENGTH_POS = 0;
    public static final int ADV_TYPE_POS = 1;


    public static final int SERVICE_ADV_LENGTH_POS = 3;
    public static final int SERVICE_ADV_TYPE_POS = 4;


    /**
     * Offsets into the array passed to getMajorId and getMinorId; the minor ID keeps its low byte
     * before its high byte, the major ID the reverse.
     */
    public static final int HS_MAJOR_ID_HIGH_POS = 1;
    public static final int HS_MAJOR_ID_LOW_POS = 2;
    public static final int HS_MINOR_ID_HIGH_POS = 4;
    public static final int HS_MINOR_ID_LOW_POS = 3;

    public static final int SERVICE_MAJOR_ID_HIGH_POS = 0;
    public static final int SERVICE_MAJOR_ID_LOW_POS = 1;
    public static final int SERVICE_MINOR_ID_HIGH_POS = 3;
    public static final int SERVICE_MINOR_ID_LOW_POS = 2;
    static final int MAJOR_ID_DEFAULT = 0;

    static final String TV_COLOR_PACKAGE_NAME = "com.xiaomi.bluetooth";
    static final String TV_COLOR_ACTIVITY = "com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorActivity";


    /**
     * Example: data[1] = 0x12 and data[2] = 0x34 give 0x1234 (4660); the array needs at least
     * three bytes here and five for getMinorId.
     */
    public static int getMajorId(byte[] data) {
        return getMajorIdHigh(data) | getMajorIdLow(data);
    }

    static int getMajorIdLow(byte[] data) {
        return data[HS_MAJOR_ID_LOW_POS] & 0xff;
    }

    static int getMajorIdHigh(byte[] data) {
        return (data[HS_MAJOR_ID_HIGH_POS] & 0xff) << 8;
    }

    public static int getMinorId(byte[] data) {
        return getMinorIdHigh(data) | getMinorIdLow(data);
    }

    static int getMinorIdLow(byte[] data) {
        return data[HS_MINOR_ID_LOW_POS] & 0xff;
    }

    static int getMinorIdHigh(byte[] data) {
        return (data[HS_MINOR_ID_HIGH_POS] & 0xff) << 8;
    }

    /**
     * Pads major to six and minor to four uppercase hex digits, so major 0x1234 and minor 5 give
     * "0012340005"; wider values are not cut, so the string grows instead.
     */
    public static String getDeviceId(int major, int minor) {
        return String.format(Locale.US, "%06X", major) + String.format(Locale.US, "%04X", minor);
    }

    /**
     * Prepends a single zero byte, so {1, 2} becomes {0, 1, 2}.
     */
    public static byte[] addPackgeHeader(byte[] bytes) {
        byte[] d2 = new byte[] { 0 };
        return byteMerger(d2, bytes);
    }

    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }
}
