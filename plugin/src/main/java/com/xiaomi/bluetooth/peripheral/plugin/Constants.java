/*
 * Holds keys, action strings, file and folder names, and limits shared by the plugin update and
 * fast-connect code, plus a few values computed once when the class initializes. VERSION_INFO
 * picks a file name by SDK level, CONFIG_SUPPORT_VERSION and NO_CONFIG_VERSION are read from the
 * host app through ApiUtils reflection, and PROC_USER_ID feeds the per-user prefix
 * SETTINGS_GLOBAL_PREFIX. These computed fields are not constant expressions, so they are
 * evaluated at class initialization rather than being fixed in the source.
 */
package com.xiaomi.bluetooth.peripheral.plugin;

import android.os.Build;

public class Constants {

    public static final int TRIGGER_BY_SETTTINGS = 0;
    public static final int TRIGGER_BY_MIPUSH = 1;
    public static final String ACTION_PLUGIN_VERSION_CHECK = "miui.bluetooth.PLUGIN_VERSION_CHECK";
    public static final String ACTION_UPDATE_NEW_BLUETOOTH_PLUGINS =
            "com.android.settings.action.UPDATE_NEW_BLUETOOTH_PLUGINS";
    public static final String ACTION_STOP_FAST_CONNECT_BLE_SCAN =
            "miui.bluetooth.FAST_CONNECT_STOP_BLE_SCAN";

    public static final String SILENT_UPDATE_KEY = "SILENT_UPDATE";
    public static final String CHECK_TRIGGER_KEY = "CHECK_TRIGGER";
    public static final String SAME_VERSION = "Same version";
    public static final String UNKNOWN_VERISON = "Unknown";
    /**
     * Computed by a static method that depends only on Build, so it does not depend on the order
     * of the field initializers.
     */
    public static final String VERSION_INFO = getPluginVerionInfo();
    public static final String BLUETOOTH_PLUGINS = "com.xiaomi.bluetooth.zip";
    public static final String SETTINGS_PLUGINS = "com.android.settings.zip";
    public static final String MI_BT_FOUND_NEW_PLUGINS = "mi_bt_found_new_plugins";
    public static final int MI_BT_NO_NEW_PLUGINS = 0;
    public static final int MI_BT_HAS_NEW_PLUGINS = 1;
    public static final String MI_BT_PLUGIN_VERSION_INFOS = "mi_bt_plugin_version_infos";
    static final String BRACKETS_STRING = "[]";
    static final String NULL_STRING = "";
    public static final String SETTINGS_PLUGINS_VERSION_KEY = "SETTINGS_VERSION";
    public static final String SETTINGS_MIUIX_VERSION_KEY = "SETTINGS_MIUIX_VERSION";
    public static final String SETTINGS_MIUIX_VERSION = "bt_plugin_settings_miuix";
    public static final String SETTINGS_QIGSAW_VERSION = "bt_plugin_settings_qigsaw";

    public static final String MI_BT_PLUGIN_VERSION_MAX_SIZE = "mi_bt_plugin_version_max_size";
    public static final String MI_BT_PLUGIN_SWITCH = "mi_bt_plugin_switch";
    public static final int MI_BT_PLUGIN_DISABLE = 0;
    public static final int MI_BT_PLUGIN_ENABLE = 1;
    public static final String MI_BT_PLUGIN_CONSUME_TRAFFIC_MONTH =
            "mi_bt_plugin_consume_traffic_month";
    /**
     * 40 × 1024 × 1024 = 41,943,040 bytes.
     */
    public static final int MI_BT_PLUGIN_MAX_TRAFFIC_MONTH = 40 * 1024 * 1024; // 40M
    /**
     * 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms, computed in long because of the leading cast.
     */
    public static final long DELAY_TEN_DAYS = (long) 10 * 24 * 60 * 60 * 1000;
    public static final String EXTRA_KEY_URLS = "SETTINGS_URLS";
    public static final String EXTRA_UPDATED_INFO = "UPDATED_INFO";
    public static final String FAST_CONNECT_DISABLE_BY_USER = "persist.bluetooth" +
            ".disablemifastconnect";
    public static final String FAST_CONNECT_DISABLE_BY_BT_OFF =
            "miui_disable_fast_connect_bt_off";
    public static final String STOP_BLE_SCAN_TIME = "FAST_CONNECT_STOP_BLE_SCAN_TIME";

    /**
     * Read once at class initialization; if the host fields cannot be read, this and
     * NO_CONFIG_VERSION are both 0 and compare equal.
     */
    public static final int CONFIG_SUPPORT_VERSION = ApiUtils.getSupportConfigVersion();
    public static final int NO_CONFIG_VERSION = ApiUtils.getNoConfigVersionIdentity();
    public static final String PLUGIN_RESOURCE_FOLDER = "plugin_resources";
    public static final String SETTINGS_GRAY_ROOT = "settings_test";
    public static final String FEATURE_ID_PLUGIN_UPDATE = "plugin_update";
    public static final String IDENTITY_PLUGIN_UPDATE_URI = "plugin_update";

    public static final String PLUGIN_APK_DIR = "/files/qigsaw_apk/";
    public static final int PROC_USER_ID = ApiUtils.getProcessUserId();
    /**
     * Declared after PROC_USER_ID so that field is already set; for example, user id 10 gives
     * "10#".
     */
    public static final String SETTINGS_GLOBAL_PREFIX = String.format("%d#",
            PROC_USER_ID);
    public static final String ACTION_BLUETOOTH_PLUGIN_UPDATED =
            "com.xiaomi.bluetooth.action.BLUETOOTH_PLUGIN_UPDATED";

    public static final String PLUGIN_TEMP_FOLDER_PREFIX = "plu_temp_";
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;

    public static final String BLUETOOTH_PLUGIN_ROOT = "bluetooth_plugins";
    public static final String SETTINGS_PLUGIN_ROOT = "settings_plugins";
    public static final String FROZEN_PLUGIN_ROOT = "frozen_plugins";
    public static final String PLUGIN_BASE_ROOT_PREFIX = "base_";
    public static final String BLUETOOTH_GRAY_ROOT = "bluetooth_test";

    private Constants() {

    }

    /**
     * Android 13 (TIRAMISU, API 33) and later get the "_t" file name; earlier releases get the
     * plain one.
     */
    private static String getPluginVerionInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return "plugin_version_info_t.json";
        } else {
            return "plugin_version_info.json";
        }
    }
}
