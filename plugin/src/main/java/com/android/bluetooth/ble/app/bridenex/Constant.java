/*
 * Holds shared constants for the offline-find feature: preference file and key names, broadcast
 * action strings, content-provider URIs and method-name strings, Handler message codes, and time
 * intervals in milliseconds.
 */
package com.android.bluetooth.ble.app.bridenex;

import android.net.Uri;

public class Constant {
    public static final String OFFLINE_FIND_JSON_NAME = "fc_offline_find.json";
    /**
     * An on/off switch state is stored as 1 for on and 0 for off.
     */
    public static final int SWITCH_ENABLE = 1;
    public static final int SWITCH_DISENABLE = 0;

    public static final String KEY_POWER_MODE_OPEN = "POWER_SAVE_MODE_OPEN";
    public static final String NEED_RECEIVE_OFFLINE_FIND_BROADCAST = "need_receive_offline_find_broadcast";
    public static final String TEST_SCAN_COUNT_SP = "test_scan_count";

    public static final String ACTION_OFFLINE_FIND_PULL = "com.xiaomi.bluetooth.ble.offline.find.pull";
    public static final String OFFLINE_FIND_NO_NETWORK_BROADCAST = "OFFLINE_FIND_NO_NETWORK_BROADCAST";
    public static final String OFFLINE_FIND_POWEROFF_BROADCAST = "OFFLINE_FIND_POWEROFF_BROADCAST";
    public static final String OFFLINE_FIND_SCAN = "OFFLINE_FIND_SCAN";
    public static final int FLAG_MUTABLE = 0x02000000;

    public static final String OFFLINE_FIND_SP = "offline_find";
    public static final Uri OFFLINE_FIND_URI = Uri.parse("content://com.xiaomi.finddevice.FcsnProvider");
    public static final Uri TEST_DEMO_URI = Uri.parse("content://com.xiaomi.miuinearbydemo.FcsnProvider");

    public static final String METHOD_GET_PUBLIC_KEY = "getSessionKey";
    public static final String METHOD_REPORT_LOCATION_DATA = "reportLocationData";
    public static final int RECEIVER_EXPORTED = 0x2;

    /**
     * Durations are in milliseconds, e.g. 30 * 60 * 1000 = 1,800,000. The L suffixes keep the
     * whole product in long arithmetic.
     */
    public static final long THIRTY_MIN = 30L * 60L * 1000L;
    /**
     * The message codes 1 to 4 are distinct so that one Handler can switch on them, and any new
     * code needs an unused value.
     */
    public static final int MSG_CHECK_DEVICE = 1;
    public static final int MSG_UNREGISTER_LOCATION = 2;
    public static final int MSG_PULL_FIND_APP = 3;
    public static final int MSG_LOCATION_CHANGED = 4;

    public static final long FIFTTEN_MIN = 15L * 60L * 1000L;
    public static final long TEN_MIN = 10L * 60L * 1000L;
    /**
     * These two are int milliseconds (30000 and 15000), unlike the long minute values above, so
     * mixing them in arithmetic widens to long.
     */
    public static final int THIRTY_SENCONDS = 30 * 1000;
    public static final int FIFTTEN_SENCONDS = 15 * 1000;
    public static final String OFFLINE_FIND_CACHED_DATA_SP = "BrideNexCachedData";
    /**
     * This count of 30 sits beside the cached-data preference file name, and the code here places
     * no other limit on it.
     */
    public static final int MAX_CACHED_DEVICE = 30;

}
