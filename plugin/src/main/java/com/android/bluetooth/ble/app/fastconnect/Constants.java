/*
 * Holds the shared values for the fast-connect code: intent actions and extras, settings and
 * property keys, resource and cloud file names, byte offsets and bit masks for reading headset
 * advertisement data, RSSI thresholds, device id lists and service UUIDs. Most fields are
 * literals, but a few are computed once when the class loads, in textual order, from build flags,
 * the SDK level, a process user id and Util. Because of that order, PROC_USER_ID is already set
 * when SETTINGS_GLOBAL_PREFIX formats it. The static helpers keep no state of their own: a
 * reflective feature query, exact-match tests against the device id lists, a UI-version gate, and
 * extraction of two six-byte addresses from manufacturer-specific scan data.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.xiaomi.bluetooth.peripheral.plugin.ApiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import miui.os.Build;

/**
 * Fields without a public modifier are visible only inside this package. The private constructor
 * further down keeps the class a pure holder of statics.
 */
public class Constants {
    static final int AUX_COEXIST_POS = 21;
    static final String BRACKETS_STRING = "[]";
    /**
     * The ID_CODE arrays are final references, but their bytes can still be overwritten by any
     * code in the package, and every reader would then see the changed bytes.
     */
    static final byte[] ID_CODE_AIR_PODS = {(byte) 7, (byte) 15, (byte) 0, (byte) 2, (byte) 32};
    static final byte[] ID_CODE_HUA_WEI = {(byte) 1, (byte) 1, (byte) 1};
    /**
     * ID_CODE_MIOT and ID_CODE_XIAO_MI hold the same single values as CHARACTERISTIC_ID_MIOT (22)
     * and CHARACTERISTIC_ID_MIUI (77) further down.
     */
    static final byte[] ID_CODE_MIOT = {(byte) 22};
    static final byte[] ID_CODE_XIAO_MI = {(byte) 77};
    /**
     * Manufacturer ids are the keys of the SparseArray returned by
     * ScanRecord.getManufacturerSpecificData. MANU_ID_XIAO_MI is the key both address helpers look
     * up, and MANU_ID_UNKNOWN is 65535, the largest 16-bit value.
     */
    static final int MANU_ID_DA_JIANG = 2218;
    static final int MANU_ID_DA_JIANG_OLD = 58816;
    static final int MANU_ID_UNKNOWN = 65535;
    static final int MANU_ID_XIAO_MI = 911;
    /**
     * Every MIOT major id here lies above 65535 (from 65536 to 65825), while the MIUI major ids
     * stay within MIUI_MAJOR_ID_MAX of 255, so the two families never share a value.
     */
    static final int MIOT_MAJOR_ID_AIR2_2 = 65793;
    static final int MIOT_MAJOR_ID_AIR2_SE_GLOBAL = 65795;
    static final int MIOT_MAJOR_ID_AIR_DOTS = 65794;
    static final int MIOT_MAJOR_ID_DEFAULT = 65536;
    static final int MIOT_MAJOR_ID_SINGLE_MAC_BLE = 65825;
    static final int MIOT_MAJOR_ID_SINGLE_MAC_BR_EDR = 65824;
    /**
     * Minor ids reuse small values across names: MIOT_MINOR_ID_AIR2_PRO and MIOT_MINOR_ID_B508 are
     * both 2, and four names are 0. A minor value alone cannot tell those entries apart.
     */
    static final int MIOT_MINOR_ID_AIR2_PRO = 2;
    static final int MIOT_MINOR_ID_B508 = 2;
    static final int MIOT_MINOR_ID_BT_SPEAKER2 = 8;
    static final int MIOT_MINOR_ID_CHINA = 0;
    static final int MIOT_MINOR_ID_CHINA_2S = 1;
    static final int MIOT_MINOR_ID_CHINA_SE = 0;
    static final int MIOT_MINOR_ID_GLOBAL = 1;
    static final int MIOT_MINOR_ID_GLOBAL_2S = 3;
    static final int MIOT_MINOR_ID_GLOBAL_AIR2_PRO = 2;
    static final int MIOT_MINOR_ID_GLOBAL_AIR2_SE = 0;
    static final int MIOT_MINOR_ID_INDIA_AIR2_PRO = 3;
    static final int MIOT_MINOR_ID_INDIA_AIR2_SE = 1;
    static final int MIOT_MINOR_ID_M1G = 0;
    static final int MIOT_MINOR_ID_M1G_WHITE = 1;
    static final int MIOT_MINOR_ID_NZBT = 1;
    static final int MIOT_MINOR_ID_WBS = 4;
    static final int MIUI_MAJOR_ID_1_BLE_NEW = 36;
    static final int MIUI_MAJOR_ID_1_BR_EDR_NEW = 34;
    static final int MIUI_MAJOR_ID_2_BLE_NEW = 37;
    static final int MIUI_MAJOR_ID_2_BR_EDR_NEW = 35;
    static final int MIUI_MAJOR_ID_AIR2_1 = 21;
    static final int MIUI_MAJOR_ID_AIR2_2 = 22;
    /**
     * The only major id that is public; the others are package-private.
     */
    public static final int MIUI_MAJOR_ID_DEFAULT = 0;
    static final int MIUI_MAJOR_ID_GPS = 1;
    static final int MIUI_MAJOR_ID_SINGLE_MAC_BLE = 33;
    static final int MIUI_MAJOR_ID_SINGLE_MAC_BR_EDR = 32;
    static final int MIUI_MAJOR_ID_T10 = 17;
    static final int MIUI_MINOR_ID_BLACK_SHARK = 1;
    static final int MIUI_MINOR_ID_BLACK_SHARK_RIGHT = 4;
    static final int MIUI_MINOR_ID_DA_JIANG = 3;
    static final int MIUI_MINOR_ID_FEI_YU = 1;
    static final int MIUI_MINOR_ID_FEI_YU_VLOG = 4;
    static final int MIUI_MINOR_ID_GLOBAL = 0;
    static final int MIUI_MINOR_ID_INDIA = 1;
    static final int MIUI_MINOR_ID_LITE_GLOBAL = 3;
    static final int MIUI_MINOR_ID_ZHI_YUN = 2;
    static final int MIUI_MINOR_ID_ZHI_YUN_SMOOTH_X = 5;
    /**
     * Equals several named minor ids (MIOT_MINOR_ID_CHINA, MIUI_MINOR_ID_GLOBAL and others), so a
     * minor id of 0 matches both the default and those names.
     */
    static final int MINOR_ID_DEFAULT = 0;
    /**
     * These are 16-bit assigned numbers written in full with the Bluetooth Base UUID
     * (xxxx-0000-1000-8000-00805f9b34fb). That is the form in which ParcelUuid holds 16-bit
     * service UUIDs parsed from scan records.
     */
    static final ParcelUuid UUID_SERVICE_HUA_WEI = ParcelUuid.fromString("0000fdee-0000-1000-8000-00805f9b34fb");
    static final ParcelUuid UUID_SERVICE_MI_CONNECT_SERVICE = ParcelUuid.fromString("0000fdaa-0000-1000-8000-00805f9b34fb");
    static final ParcelUuid UUID_SERVICE_MI_SERVICE = ParcelUuid.fromString("0000fe95-0000-1000-8000-00805f9b34fb");
    public static final int ANDROID_14_VERSION = 14;
    /**
     * Each build flag is copied once during class initialization, so later reads return the value
     * from load time.
     */
    public static final boolean IS_INTERNATIONAL_BUILD = Build.IS_INTERNATIONAL_BUILD;
    public static final boolean IS_STABLE_VERSION = Build.IS_STABLE_VERSION;
    public static final boolean IS_DEVELOPMENT_VERSION = Build.IS_DEVELOPMENT_VERSION;
    /**
     * Util.isMiuiLiteVersion runs inside this class's static initializer. An exception thrown
     * there would make loading Constants fail with ExceptionInInitializerError.
     */
    public static final boolean IS_MIUI_LITE_VERSION = Util.isMiuiLiteVersion();
    /**
     * SDK level 33 is the same boundary that getCloudControl tests.
     */
    public static final boolean IS_MORE_ANDROID_T = (android.os.Build.VERSION.SDK_INT >= 33);
    /**
     * These two are non-final, package-wide state that other classes in the package can read and
     * overwrite. They start as false and 0.
     */
    static boolean ENABLE_DYNAMIC_RESOURCE = false;
    static long ENABLE_FASAT_CONNECT_TIME = 0L;
    public static final String MIUI_DEVICE_ID_VERSION_INFO = "00000000";
    /**
     * Computed during class initialization by getCloudControl, so it holds one of two
     * eight-character strings chosen by the SDK level.
     */
    public static final String MIUI_DEVICE_ID_CLOUD_CONTROL = getCloudControl();
    public static final String PID_VID_BROADCAST = "miui.bluetooth.hid.profile.action.PID_VID";
    public static final String NETWORK_STATE_CHANGED_ACTION = "android.net.wifi.STATE_CHANGE";
    public static final String BUILD_VERSION_STABLE = "stable";
    public static final String MIUI_PC_SERVICE_STATE = "MiuiPeripheralConnectionService";
    public static final String ACTION_PAN_CONNECTION_STATE_CHANGED = "android.bluetooth.pan.profile.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_BATTERY_LEVEL_CHANGED = "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED";
    public static final String ACTION_CODEC_CONFIG_CHANGED = "android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED";
    public static final String ACTION_BLUETOOTH_OPP_INBOUND_END = "com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_END";
    public static final String ACTION_BLUETOOTH_OPP_INBOUND_START = "com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_START";
    public static final String ACTION_BLUETOOTH_OPP_OUTBOUND_END = "com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_END";
    public static final String ACTION_BLUETOOTH_OPP_OUTBOUND_START = "com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_START";
    public static final String UPDATE_NOTIFICATION_BATTERY = "com.xiaomi.bluetooth.action.UPDATE_NOTIFICATION_BATTERY";
    public static final String EXTRA_BATTERY_LEVEL = "android.bluetooth.device.extra.BATTERY_LEVEL";
    static final int ADV_DATA_SIG_HIGH = 6;
    static final int ADV_DATA_SIG_LOW = 5;
    /**
     * Dialog states take the consecutive values -1 through 4, with -1 reserved for unknown.
     */
    public static final int FAST_CONNECT_DIALOG_STATE_UNKNOWN = -1;
    public static final int FAST_CONNECT_DIALOG_STATE_SCANNING = 0;
    public static final int FAST_CONNECT_DIALOG_STATE_UI_DISPLAYING = 1;
    public static final int FAST_CONNECT_DIALOG_STATE_CONNECTING = 2;
    public static final int FAST_CONNECT_DIALOG_STATE_CONNECTED = 3;
    public static final int FAST_CONNECT_DIALOG_STATE_RESETTING = 4;
    /**
     * The persist. prefix marks an Android system property that survives reboot. The next constant
     * is a plain key with no such prefix.
     */
    public static final String FAST_CONNECT_DISABLE_BY_USER = "persist.bluetooth.disablemifastconnect";
    public static final String FAST_CONNECT_DISABLE_BY_BT_OFF = "miui_disable_fast_connect_bt_off";
    public static final String DEVICE_CONNECTING_DIALOG = "com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECTING_DIALOG";
    public static final String DEVICE_AUDIO_SHARE_CONNECTING_DIALOG = "com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_CONNECTING_DIALOG";
    public static final String DEVICE_AUDIO_SHARE_FAIL = "com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_FAIL";
    public static final String DEVICE_AUDIO_SHARE_RESET_DIALOG = "com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_RESET_DIALOG";
    public static final String DEVICE_AUDIO_SHARE_DIALOG = "com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_DIALOG";
    public static final String DEVICE_CONNECT_SUCCESS = "com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECT_SUCCESS";
    public static final String DEVICE_CONNECT_FAIL = "com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECT_FAIL";
    public static final String DEVICE_RESET_DIALOG = "com.android.bluetooth.FAST_CONNECT_DEVICE_RESET_DIALOG";
    public static final String DEVICE_CLICK_IGNORE = "com.android.bluetooth.FAST_CONNECT_DEVICE_CLICK_IGNORE";
    public static final String DEVICE_DIALOG_DISMISS = "com.android.bluetooth.FAST_CONNECT_DEVICE_DIALOG_DISMISS";
    /**
     * -1 lies outside the 0–127 range that BATTERY_VALUE_MASK can produce, so it never collides
     * with a masked battery level.
     */
    public static final int BATTERY_LEVEL_UNKNOWN = -1;
    public static final String VERSION_FOR_MIUI_NOTIFICATION = "1.0.1";
    public static final String AT_BATTERY = "atbattery";
    public static final String FP_LEAUDIO_SUPPORT = "fp_leaudio_support";
    public static final String LEAUDIO_SUPPORT = "leaudio_support";
    /**
     * The LE audio values 1, 2, 4, 8 and 16 are distinct powers of two, so they can be ORed into
     * one int and tested with AND. For example, 1 | 16 = 17 carries both LEAUDIO_SUPPORT_PAIR_EDR
     * and LEAUDIO_FPV4_V_SELECT_AUX_FIRST.
     */
    static final int LEAUDIO_SUPPORT_AURACAST_SHARE = 2;
    static final int LEAUDIO_SUPPORT_PAIR_EDR = 1;
    static final int LEAUDIO_FPV4_V_SELECT_AUX_FIRST = 16;
    /**
     * The deprecated value 4 and the current value 16 are different bits, so a flags int can carry
     * either or both.
     */
    static final int LEAUDIO_FPV4_V_SELECT_AUX_FIRST_DEPRECATED = 4;
    static final int LEAUDIO_FPV4_V_SUPPORT_AUX_ONLY = 8;
    public static final String DEVICE_NAME_OVER_WRITE = "device_name_over_write";
    public static final String AURACAST_SHAER_ACCOUNT_STATE = "AURACAST_SHAER_ACCOUNT_STATE";
    public static final String KEY_AURACAST_SHARE = "key_auracast_share";
    public static final String KEY_AURACAST_SHARE_ADDR = "key_auracast_share_addr";
    public static final String DEVICEID_KEY = "deviceId";
    public static final String NULL_STRING = "";
    public static final String FORCE_UPDATE = "bluetooth_plugin_allow_force_update";
    public static final String NEW_VERSION_UPGRADE = "bluetooth_plugin_allow_new_upgrade";
    public static final String SUPPORT_APTX_LOSSLESS = "SUPPORT_APTX_LOSSLESS";
    public static final String SN_STATE = "bluetooth_sn_state";
    public static final String SETTING_PRELOADFEATURES_KEY = "settings_preload_feature";
    public static final String SETTING_FASTCONNECT_V5_CLOUD = "fast_connect_v5_cloud";
    public static final String SETTING_PC_SERVICE_CLOUD = "pc_service_cloud";
    public static final String SETTING_VOIP_SHORTCUT_CLOUD = "voip_shortcut_cloud";
    /**
     * SERVICE_OFF (0) and the WEAR values 1–4 are consecutive.
     */
    public static final int SERVICE_OFF = 0;
    public static final int WEAR_BOTH = 1;
    public static final int WEAR_LEFT = 2;
    public static final int WEAR_RIGHT = 3;
    public static final int WEAR_NO_SUPPORT = 4;
    public static final String MI_WEAR_SETTING_ENCRYPT_ENABLED = "mi_wear_setting_encrypt_enabled";
    public static final String MI_HOME_PACKAGE_NAME = "com.xiaomi.smarthome";
    public static final String MI_HOME_SUPPORT_AUTO_CONFIG_NET = "com.xiaomi.smarthome.wugan.enable";
    /**
     * The enable/disable pairs in this block all use 0 for off and 1 for on.
     */
    public static final int MIJIA_WUGAN_DISENABLE = 0;
    public static final int MIJIA_WUGAN_ENABLE = 1;
    public static final String CLOUD_CONRTOL_XML_NAME = "cloud_control.xml";
    public static final String RES_RECORD_JSON_NAME = "fc_nearbywhitelist.json";
    public static final String BLE_SENSOR_JSON_NAME = "fc_ble_sensor.json";
    public static final String SN_STATE_JSON_NAME = "fc_sn_state.json";
    public static final String TV_CALIBRATE_JSON_NAME = "fc_tv_calibrate.json";
    public static final String RES_RECORD_XML_NAME = "resource_record.xml";
    public static final String BLE_SENSOR_CALL_REMINDER_JSON_NAME = "fc_ble_sensor_call_reminder.json";
    public static final String BLE_SENSOR_CALL_REMINDER_ENABLE = "BLE_SENSOR_CALL_REMINDER_ENABLE";
    public static final String BLE_SENSOR_JAR_ENABLE = "BLE_SENSOR_JAR_ENABLE";
    public static final int BLE_SENSOR_DISENABLE = 0;
    public static final int BLE_SENSOR_ENABLE = 1;
    public static final String FAKE_RECONNECT = "fc_fake_reconnect.json";
    public static final String MIJIA_WUGAN = "MIJIA_WUGAN_ENABLE";
    public static final String MIJIA_WUGAN_JSON_NAME = "fc_mijia_wugan.json";
    public static final int MIJIA_WUGAN_MAJOR_VERSION = 1;
    public static final String XIAOAI_SCAN_JSON_NAME = "fc_xiaoai_scan.json";
    public static final String XIAOAI_SCAN_ENABLE = "XIAOAI_SCAN_ENABLE";
    public static final int XIAOAI_DISENABLE = 0;
    public static final int XIAOAI_ENABLE = 1;
    public static final int XIAOAI_SCAN_MAJOR_VERSION = 1;
    /**
     * PLUGIN_APK_DIR has a leading and a trailing slash, so it can sit between a base path and a
     * file name with no extra separators.
     */
    public static final String PLUGIN_RES_FOLDER = "plugin_res";
    public static final String PLUGIN_APK_DIR = "/files/qigsaw_apk/";
    /**
     * Each PLUGIN_FC prefix ends in an underscore, ready to take a suffix.
     */
    public static final String PLUGIN_FC_FIND_PRE = "plugin_fc_find_";
    public static final String PLUGIN_FC_BOX_PRE = "plugin_fc_box_";
    public static final String PLUGIN_FC_OK_PRE = "plugin_fc_ok_";
    public static final String PLUGIN_FC_DISC_L_PRE = "plugin_fc_disc_l_";
    public static final String PLUGIN_FC_DISC_R_PRE = "plugin_fc_disc_r_";
    public static final String RES_PARENT_FOLDER = "fc_resources";
    public static final String RES_TEMP_FOLDER = "temp_";
    /**
     * The resource types are the strings "1" to "5", plus "hs" and "box". Note that
     * RES_TYPE_SUCCESS_BOS holds the text "box".
     */
    public static final String RES_TYPE_FIND = "1";
    public static final String RES_TYPE_CONNECTING = "2";
    public static final String RES_TYPE_CONNECTED = "3";
    public static final String RES_TYPE_RESET = "4";
    public static final String RES_TYPE_SETTINGS = "5";
    public static final String RES_TYPE_SUCCESS_HS = "hs";
    public static final String RES_TYPE_SUCCESS_BOS = "box";
    public static final String DEVICE_CLASSIFY_JSON_NAME = "fc_device_classify.json";
    public static final String ONETRACK_BLUETOOTH_FAST_CONNECT = "bt_fast_connect_windows";
    /**
     * Product tags are wrapped in brackets, like BRACKETS_STRING. PRODUCT_ALL and REGION_ALL hold
     * the same text, "[ALL]", so a string comparison cannot tell them apart.
     */
    public static final String PRODUCT_ALIOTH = "[alioth]";
    public static final String PRODUCT_ALL = "[ALL]";
    public static final String PRODUCT_ARES = "[ares]";
    public static final String PRODUCT_CEZANNE = "[cezanne]";
    public static final String PRODUCT_CHOPIN = "[chopin]";
    public static final String PRODUCT_COURBET = "[courbet]";
    public static final String PRODUCT_DAVINCI = "[davinci]";
    public static final String PRODUCT_DAVINCIIN = "[davinciin]";
    public static final String PRODUCT_ELISH = "[elish]";
    public static final String PRODUCT_EQUULEUS = "[equuleus]";
    public static final String PRODUCT_EVERGO = "[evergo]";
    public static final String PRODUCT_EVERGREEN = "[evergreen]";
    public static final String PRODUCT_HAYDN = "[haydn]";
    public static final String PRODUCT_HAYDNIN = "[haydnin]";
    public static final String PRODUCT_IRIS = "[XIG02]";
    public static final String PRODUCT_MARS = "[mars]";
    public static final String PRODUCT_PISSARRO = "[pissarro]";
    public static final String PRODUCT_PYXIS = "[pyxis]";
    public static final String PRODUCT_RENOIR = "[renoir]";
    public static final String PRODUCT_SELENE = "[selene]";
    public static final String PRODUCT_SIRIUS = "[sirius]";
    public static final String PRODUCT_STAR = "[star]";
    public static final String PRODUCT_VENUS = "[venus]";
    public static final String REGION_ALL = "[ALL]";
    public static final String REGION_CN = "[CN]";
    public static final String REGION_GLOBAL = "[GLOBAL]";
    /**
     * The status codes are distinct values from 0 to 9.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_NO_LOCAL_DATA = 2;
    public static final int STATUS_EQUAL_VERSION = 3;
    public static final int STATUS_DISABLED = 4;
    public static final int STATUS_NOT_SUPPORT = 5;
    public static final int STATUS_ALREADY_UPDATE = 6;
    public static final int STATUS_NEED_UPDATE = 7;
    public static final int STATUS_NO_REMOTE_DATA = 8;
    public static final int STATUS_ONLY_LOCAL_DATA = 9;
    /**
     * -1 and 0 are sentinel versions, so any real version number is expected to be positive.
     */
    public static final int VERSION_NO_CLOUD_RESORUCE = -1;
    public static final int VERSION_UNINITIALIZED = 0;
    /**
     * Most TYPE constants are string keys, but int-valued ones are mixed in (animation, layout and
     * test mode). TYPE_DEVICE_ID has the same text as DEVICEID_KEY.
     */
    public static final String TYPE_ACTIVE_PULL = "active_pull";
    public static final String TYPE_ALL = "ALL";
    public static final String TYPE_ALLOW_SYNC = "allow_sync";
    public static final String TYPE_BUCKET = "bucket";
    public static final String TYPE_BUILD = "build";
    /**
     * Animation types are 1 to 4: full animations are odd and common animations are even.
     */
    public static final int TYPE_COMMON_ANIMATION = 2;
    public static final int TYPE_COMMON_ANIMATION_2 = 4;
    public static final String TYPE_CONNECTED = "connected";
    public static final String TYPE_CONNECTING = "connecting";
    public static final String TYPE_DELAY_SYNC_TIME = "delay_sync_time";
    public static final String TYPE_DEVICE_ID = "deviceId";
    public static final String TYPE_DEVICE_NAME = "deviceName";
    public static final String TYPE_DISABLED = "disabled";
    public static final String TYPE_DISABLE_DYNAMIC = "disable_dynamic";
    public static final String TYPE_FASTCONNECT_VERSION = "fastconnect_version";
    public static final String TYPE_FIND = "find";
    public static final String TYPE_FIND_ANIMATION_ONE_SHOT = "find_animation_one_shot";
    public static final String TYPE_FIND_INDEX_ZERO = "find_index_zero";
    public static final int TYPE_FULL_ANIMATION = 1;
    public static final int TYPE_FULL_ANIMATION_2 = 3;
    public static final String TYPE_GO_CONNECTING_DIRECT = "go_connecting_direct";
    public static final String TYPE_HAS_MORE_SETTINGS = "has_more_settings";
    public static final String TYPE_INTERVAL_ALPHA_ANIMATION = "interval_alpha_animation";
    public static final String TYPE_INTERVAL_ANIMATION_CHECK = "interval_animation_check";
    public static final String TYPE_INTERVAL_CONNECTED = "interval_connected";
    public static final String TYPE_INTERVAL_CONNECTING = "interval_connecting";
    public static final String TYPE_INTERVAL_FIND = "interval_find";
    public static final String TYPE_INTERVAL_RESET = "interval_reset";
    public static final String TYPE_INTERVAL_SETTINGS = "interval_settings";
    public static final String TYPE_INTO_HEADSET_SETTINGS = "into_headset_settings";
    public static final String TYPE_INTO_HEADSET_SETTINGS_T = "into_headset_settings_t";
    public static final String TYPE_IS_SOUND = "is_sound";
    public static final String TYPE_LAYOUT = "layout";
    public static final int TYPE_LAYOUT_AIR2 = 1;
    public static final int TYPE_LAYOUT_AIR_DOTS = 2;
    /**
     * TYPE_LAYOUT_SINGLE_BATTERY and TYPE_LAYOUT_ZMI_NZBT both hold 3, so code comparing a layout
     * int treats them as one value.
     */
    public static final int TYPE_LAYOUT_SINGLE_BATTERY = 3;
    public static final int TYPE_LAYOUT_STABILIZER = 4;
    public static final int TYPE_LAYOUT_UNKNOWN = 0;
    public static final int TYPE_LAYOUT_ZMI_NZBT = 3;
    public static final String TYPE_MAPPING_TO_V1 = "mapping_to_v1";
    public static final String TYPE_MINI_VERSION_HEADSET_SETTINGS = "mini_version_hs_settings";
    public static final String TYPE_MINI_VERSION_HEADSET_SETTINGS_T = "mini_version_hs_settings_t";
    public static final String TYPE_MINI_VERSION_MORE_SETTINGS = "mini_version_settings";
    /**
     * Unlike its neighbours, this one is package-private, as is TYPE_STATIC_SUPPORT.
     */
    static final String TYPE_NUM_ANIMATION = "num_dynamic_animation";
    public static final String TYPE_PIC_SUFFIX = "picture_suffix";
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_REGION = "region";
    public static final String TYPE_REMOTE_PUBLIC_KEY = "remote_public_key";
    public static final String TYPE_RESET = "reset";
    public static final String TYPE_RESET_SECONDS = "reset_seconds";
    public static final String TYPE_RSSI = "rssi";
    public static final String TYPE_SETTINGS = "settings";
    public static final String TYPE_SHOW_NEW_FEATURE = "show_new_feature";
    public static final String TYPE_SHOW_NEW_NOTIFICATION = "show_new_notification";
    static final String TYPE_STATIC_SUPPORT = "static_support";
    /**
     * The key text it holds is "support_fake_reconnect", and lookups through this constant use
     * that text.
     */
    public static final String TYPE_SUPPORT_AT_FASTCONNECT = "support_fake_reconnect";
    public static final String TYPE_SUPPORT_HARMAN = "support_harman";
    public static final String TYPE_SUPPORT_LOSSLESS = "support_lossless";
    public static final int TYPE_TEST_MODE = 0;
    public static final String TYPE_TWS_HEADSET = "tws_headset";
    public static final String TYPE_TYPE = "type";
    public static final String TYPE_USE_BACKGROUND_PICTURE = "use_background_picture";
    public static final String TYPE_USE_CDN = "use_cdn";
    public static final String TYPE_VERSION = "version";
    /**
     * The final reference wraps a mutable ArrayList, so its contents can be changed at run time.
     * Its entries are digit strings and are compared as text.
     */
    public static final ArrayList<String> PRODUCT_SUPPORT_SENSOR_CALL_REMINDER = new ArrayList<String>(Arrays.asList("1692950400", "1708949471", "1694673642", "1716886800", "1716888600", "1721916000", "1721912400", "1724673600"));
    /**
     * V2 dongle ids are ten characters and V1 ids are eight. isN76GDeviceId accepts an id from
     * either list.
     */
    static final String[] AURACAST_SHARE_DEVICE_DONGLE_V2_ID_LIST = {"020101000B", "020101000C"};
    static final String[] AURACAST_SHARE_DEVICE_DONGLE_V1_ID_LIST = {"01011703", "01011704"};
    /**
     * The public arrays can have their elements reassigned by any caller. isLokiHeadset and
     * isEmacHeadset match against them exactly and case-sensitively.
     */
    public static final String[] TWS_LOKI_DEVICE_ID_LIST = {"01011901", "01011902", "01011903", "01011904", "01011A00", "01011A01", "01011A02", "01011A03", "0201010015", "0201010016", "0201010017", "0201010018", "020101001B", "020101001C", "020101001D", "020101001E"};
    public static final String[] TWS_EMAC_DEVICE_ID_LIST = {"01013004", "01013007", "01013100", "01013101", "01013102", "01013103", "020103004D", "0201040051", "0201040052", "0201040053", "0201040054", "0201040055"};
    public static final Uri URI_DEVICE_INFO = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/deviceinfo");
    /**
     * The prefix covers the first three octets and their colons, 9 characters in all.
     * BD_ADDR_COLON_LEN is 6 × 2 hex digits plus 5 colons, which makes 17.
     */
    public static final String MASK_ADDR_COLON_PREFIX = "00:00:00:";
    public static final int BD_ADDR_COLON_LEN = 17;
    public static final String MASK_ADDR_COLON_DEFAULT = "00:00:00:00:00:00";
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> DEVICE_WITHOUT_RESET = Arrays.asList("01011601", "01011602");
    /**
     * Read from ApiUtils once at class load. The next line relies on it being declared first: user
     * id 10 yields the prefix "10#".
     */
    public static final int PROC_USER_ID = ApiUtils.getProcessUserId();
    public static final String SETTINGS_GLOBAL_PREFIX = String.format("%d#", Integer.valueOf(PROC_USER_ID));
    /**
     * These UUIDs are written in uppercase hex. ParcelUuid.fromString parses hex
     * case-insensitively, so they equal their lowercase forms.
     */
    public static final ParcelUuid A2DP_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid ADV_AUDIO_DIST = ParcelUuid.fromString("0000110D-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid HFP = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid LE_AUDIO = ParcelUuid.fromString("0000184E-0000-1000-8000-00805F9B34FB");
    public static final ArrayList<String> PRODUCT_SUPPORT_NOTIFICATION_FOR_LEA = new ArrayList<String>(Arrays.asList("1688702001", "1692773138"));
    /**
     * Holds 15, the same threshold that isAboveMiui15 writes out as a literal.
     */
    public static final int MIUI_15_VERSION = 15;

    /**
     * -900 is far below RSSI_THRESDHOLD_MIN (-100), so no real signal reading can reach it.
     */
    static final int RSSI_THRESDHOLDAT_COMMAND = -900;
    static final int INDEX_RSSI = 1;
    /**
     * Dialog step states start at -1 and then run from 1 to 11 without gaps; 0 is not used.
     */
    static final int STATE_UNKNOWN = -1;
    static final int STATE_FIND_HEADSET = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECT_SUCCESS = 3;
    static final int STATE_CONNECT_FAIL = 4;
    static final int STATE_RESET_HEADSET = 5;
    static final int STATE_AUDIO_SHARE = 6;
    static final int STATE_AUDIO_SHARE_RESET = 7;
    static final int STATE_AUDIO_SHARE_CONNECTING = 8;
    static final int STATE_AUDIO_SHARE_SUCCESS = 9;
    static final int STATE_AUDIO_SHARE_FAIL = 10;
    static final int STATE_AUDIO_SHARE_ENABLE_FAIL = 11;
    /**
     * The four ST values 1, 2, 4 and 8 are separate bits and can be ORed together. For example, 1
     * | 2 = 3 sets both the bonded and the connected current-headset bits.
     */
    static final int ST_BONDED_CURRENT_HS = 1;
    static final int ST_BONDED_PEER_HS = 4;
    static final int ST_CONNECTED_CURRENT_HS = 2;
    static final int ST_CONNECTED_PEER_HS = 8;
    static final String EXTRA_CURRENT_DEVICE = "FAST_CONNECT_CURRENT_DEVICE";
    static final String EXTRA_PEER_DEVICE = "FAST_CONNECT_PEER_DEVICE";
    /**
     * Thresholds are RSSI values in dBm, ranging from -100 up to -47; values closer to zero stand
     * for a stronger signal.
     */
    static final int RSSI_THRESDHOLD_MIN = -100;
    static final int RSSI_THRESDHOLD_AIR2 = -47;
    static final int RSSI_THRESDHOLD_AIR_DOTS = -48;
    static final int RSSI_THRESDHOLD_STABILIZER = -60;
    static final int RSSI_THRESDHOLD_DEFAULT = -50;
    static final int RSSI_THRESDHOLD_K71 = -55;
    static final byte CHARACTERISTIC_ID_MIUI = 77;
    static final byte CHARACTERISTIC_ID_MIOT = 22;
    static final int HS_CHARACTERISTIC_ID_POS = 0;
    static final int NEW_HS_CHARACTERISTIC_ID_POS = 0;
    /**
     * 255 is the largest unsigned byte value.
     */
    static final int MIUI_MAJOR_ID_MAX = 255;
    /**
     * For the MIOT layout, length sits at offset 0, followed by the major id's high byte at 1 and
     * its low byte at 2.
     */
    static final int HS_LENGTH_MIOT_POS = 0;
    static final int HS_MAJOR_ID_HIGHT_MIOT_POS = 1;
    static final int HS_MAJOR_ID_LOW_MIOT_POS = 2;
    /**
     * For the MIUI layouts the order is reversed: the low byte of the major id sits at offset 1
     * and the high byte at 2, in both the old and the NEW_HS offsets.
     */
    static final int HS_MAJOR_ID_HIGH_MIUI_POS = 2;
    static final int NEW_HS_MAJOR_ID_HIGH_MIUI_POS = 2;
    static final int HS_MAJOR_ID_LOW_MIUI_POS = 1;
    static final int NEW_HS_MAJOR_ID_LOW_MIUI_POS = 1;
    static final int HS_DATA_HEADER_LENGTH = 3;
    static final int HS_USER_DATA_OFFSET = 4;
    /**
     * The old and NEW_HS layouts place several fields differently, such as the classic state at 4
     * versus 8. Use the constant that belongs to the layout being parsed.
     */
    static final int HS_CLASSIC_STATE_POS = 4;
    static final int NEW_HS_CLASSIC_STATE_POS = 8;
    static final int HS_BATTERY_HS_L_POS = 5;
    static final int HS_BATTERY_HS_R_POS = 6;
    static final int NEW_HS_BATTERY_HS_R_POS = 6;
    /**
     * HS_BATTERY_BOX_POS and HS_MINOR_ID_HIGHT_POS share offset 7.
     */
    static final int HS_BATTERY_BOX_POS = 7;
    static final int HS_MINOR_ID_HIGHT_POS = 7;
    static final int NEW_HS_MINOR_ID_HIGHT_POS = 4;
    static final int HS_LOCATION_STATE_POS = 3;
    static final int NEW_HS_LOCATION_STATE_POS = 7;
    /**
     * Masking with 1 leaves only 0 or 1, the two values that HS_LEFT_LOCATION and
     * HS_RIGHT_LOCATION take.
     */
    static final int HS_LOCATION_POS_MASK = 1;
    static final int HS_LEFT_LOCATION = 1;
    static final int HS_RIGHT_LOCATION = 0;
    static final int HS_MINOR_ID_LOW_POS = 5;
    static final int HS_ADV_NUM_POS = 17;
    static final int NEW_HS_ADV_NUM_POS = 5;
    static final int NEW_HS_MINOR_LOW_ID_POS = 3;
    /**
     * Taken with MAC_ADDRESS_LENGTH of 6, offsets 18 and 11 cover bytes 18–23 and 11–16. These are
     * exactly the bytes that getLeftAddressForV1Adv and getRightAddressForV1Adv read.
     */
    static final int HS_LEFT_MAC_ADDRESS_POS = 18;
    static final int HS_RIGHT_MAC_ADDRESS_POS = 11;
    static final int NEW_HS_RIGHT_MAC_ADDRESS_POS = 12;
    static final int HS_HOST_MAC_ADDRESS_POS = 8;
    static final int NEW_HS_HOST_MAC_ADDRESS_POS = 9;
    static final int MAC_ADDRESS_LENGTH = 6;
    static final int NEW_HS_LEFT_MAC_ADDRESS_POS = 18;
    /**
     * HS_ADV_DATA_LEN_WITH_FLAG, 24, matches the minimum length that getLeftAddressForV1Adv checks
     * before it reads index 23.
     */
    static final int HS_ADV_DATA_LEN_MAX = 27;
    static final int HS_ADV_DATA_LEN_MIN = 6;
    static final int HS_ADV_DATA_LEN_WITH_FLAG = 24;
    /**
     * Several masks share a bit value (2, 8, 16, 32, 64, 128), so a mask's meaning depends on
     * which byte it is tested against.
     */
    static final int HS_COLOUR_MASK = 2;
    static final int HS_BOX_OPEN_MASK = 2;
    static final int HS_SINGLE_MAC_MASK = 8;
    static final int HS_BONDED_WITH_ONE_PHONE_MASK = 8;
    static final int HS_CONNECTED_WITH_ONE_PHONE_MASK = 4;
    static final int HS_ENCRYPTION_MASK = 16;
    static final int HS_TWS_CONNTECTED_MASK = 64;
    static final int HS_TWS_CONNTECTING_MASK = 128;
    static final int HS_LEFT_BOX_MASK = 32;
    static final int HS_R_DISCOVERYABLE_MASK = 32;
    static final int HS_L_DISCOVERYABLE_MASK = 16;
    static final int HS_R_CONNECTABLE_MASK = 128;
    static final int HS_L_CONNECTABLE_MASK = 64;
    static final int HS_AUX_COEXIST_V1_MASK = 1;
    static final int HS_AUX_COEXIST_V2_MASK = 32;
    /**
     * Together, the two masks split a byte into its low seven bits and its top bit. For example,
     * 0xE4 gives 0xE4 & 127 = 100 and 0xE4 & 128 = 128.
     */
    static final int BATTERY_VALUE_MASK = 127;
    static final int BATTERY_CHARGE_MASK = 128;
    /**
     * These six are consecutive numbers (12–14 and 19–21), not single bits. ANDing a byte with one
     * of them keeps more than one bit; for example, 12 is binary 1100.
     */
    static final int BATTERY_RIGHT_V1_MASK = 13;
    static final int BATTERY_LEFT_V1_MASK = 12;
    static final int BATTERY_BOX_V1_MASK = 14;
    static final int BATTERY_RIGHT_V2_MASK = 19;
    static final int BATTERY_LEFT_V2_MASK = 20;
    static final int BATTERY_BOX_V2_MASK = 21;
    /**
     * Holds the same value as BATTERY_VALUE_MASK, 127, but is public.
     */
    public static final int BATTERY_VALUE_FLAG = 127;
    static final int INDEX_MINOR_ID = 0;
    static final int TYPE_XIAO_MI_ADVERTER = 17;
    static final int BLE_ADV_UUID_MASK1 = 45;
    static final int BLE_ADV_UUID_MASK2 = 253;
    static final int PROTOCOL_FAST_CONNECT_V1 = 1;
    static final int PROTOCOL_FAST_CONNECT_V2 = 2;
    static final String DATA_AURACAST_ENABLE = "DATA_AURACAST_ENABLE";
    static final String DATA_BASS_DEVICE_LIST_SIZE = "DATA_BASS_DEVICE_LIST_SIZE";
    /**
     * The int DATA slots run from 0 to 5, and the DATA_HS_ADDRESS slots from 0 to 2. The string
     * DATA constants are separate keys.
     */
    static final int DATA_BONDED_FLAG = 5;
    static final String DATA_CURRENT_A2DP_DEVICES = "current_a2dp_devices";
    static final int DATA_DYNAMIC_RESOURCE = 2;
    static final String DATA_HS_ADDRESSES = "headset_addresses";
    static final int DATA_HS_ADDRESS_CURRENT = 0;
    static final int DATA_HS_ADDRESS_NAME = 2;
    static final int DATA_HS_ADDRESS_PEER = 1;
    static final String DATA_HS_ADV_ROW_BYTES = "headset_adv_row_bytes";
    static final String DATA_HS_EXTRA_DATA = "headset_extra_data";
    static final int DATA_HS_FLAGS = 1;
    static final String DATA_HS_MIUI_DATA = "headset_miui_data";
    static final int DATA_HS_RSSI = 0;
    static final int DATA_MORE_SETTINGS_ENABLE = 4;
    static final int DATA_PROTOCOL_VERSION = 3;
    /**
     * Command numbers repeat across groups (1, 2 and 3 each appear several times), so a number is
     * meaningful only within its own command group.
     */
    public static final int CMD_AT_FAST_CONNECT_MAJORID_HIGH = 1;
    public static final int CMD_AT_FAST_CONNECT_MAJORID_LOW = 2;
    static final int CMD_AT_MORE_SETTINGS_ACCOUNT_KEY = 3;
    static final int CMD_AT_MORE_SETTINGS_AUDIO_SWITCH_DEVICE_NAME = 17;
    static final int CMD_AT_MORE_SETTINGS_AUDIO_SWITCH_STATE = 14;
    static final int CMD_AT_MORE_SETTINGS_MINOR_ID_HIGH = 1;
    static final int CMD_AT_MORE_SETTINGS_MINOR_ID_LOW = 3;
    static final int CMD_AT_MORE_SETTINGS_MULTICONNECT_STATE_WITH_CHANGED = 18;
    public static final int CMD_AT_POP_UP_ADV_IND = 1;
    static final int CMD_AT_POP_UP_ALL_DATA = 3;
    public static final int CMD_AT_POP_UP_MINOR_ID_HIGH = 1;
    public static final int CMD_AT_POP_UP_MINOR_ID_LOW = 2;
    static final int CMD_AT_POP_UP_SCAN_RESP = 2;
    /**
     * FLAG_AUDIO_SWITCH, FLAG_FAST_CONNECT and FLAG_MIUI_FORCE_SPLIT are distinct bits (1, 2 and
     * 16) that can be combined with OR.
     */
    public static final int FLAG_AUDIO_SWITCH = 1;
    public static final int FLAG_FAST_CONNECT = 2;
    public static final int FLAG_MIUI_FORCE_SPLIT = 16;
    /**
     * In hex these receiver flags are 0x01000000, 0x80000000 (Integer.MIN_VALUE, the sign bit) and
     * 0x04000000.
     */
    static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 16777216;
    static final int FLAG_RECEIVER_OFFLOAD = -2147483648;
    static final int FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT = 67108864;
    static final String VENDOR_SPECIFIC_HEADSET_EVENT_XIAOMI = "+XIAOMI";
    static final String FAST_CONNECT_SHOW_DIALOG = "fast_connect_show_dialog";
    static final String MIUI_NEARBY_SHOW_DIALOG = "miui_nearby_show_dialog";
    static final String FAST_CONNECT_SUPPORT_MODE = "fast_connect_support_mode";
    static final String MIUI_PROCESS_START_BY_BT_ON = "miui_process_start_by_bt_on";
    /**
     * The stored key text is "miui_process_exit_falg", and readers and writers using this constant
     * agree on that text.
     */
    static final String MIUI_PROCESS_EXIT_FLAG = "miui_process_exit_falg";
    static final String MIUI_BONDED_DEVICE_ACCOUNT_KEY = "miui_bonded_device_account_key";
    static final String MIUI_NEARBY_DELAY_DEVICE = "miui_nearby_delay_device";
    static final String MIUI_DOWNLOAD_DELETE_FAIL_DEVICE = "miui_download_delete_fail_device";
    static final String MIUI_DOWNLOAD_DEVICE_TIME = "miui_nearby_download_device_time";
    static final String MI_CLOUD_DATA_FETCH_TIME = "mi_cloud_data_fetch_time";
    static final String MI_FASTCONNECT_CONSUME_TRAFFIC_DAY = "mi_fastconnect_consume_traffic_day";
    static final String MI_FASTCONNECT_CONSUME_TRAFFIC_MONTH = "mi_fastconnect_consume_traffic_month";
    /**
     * The caps are 10 × 1024 × 1024 per day and 40 × 1024 × 1024 per month, so the monthly cap
     * equals four daily caps.
     */
    static final int MI_FASTCONNECT_MAX_TRAFFIC_DAY = 10485760;
    static final int MI_FASTCONNECT_MAX_TRAFFIC_MONTH = 41943040;
    /**
     * Both delays are in milliseconds: 24 × 60 × 60 × 1000 = 86400000, and 6 × 60 × 60 × 1000 =
     * 21600000.
     */
    static final long DELAY_ONE_DAY = 86400000L;
    static final long DELAY_SIX_HOUR = 21600000L;
    /**
     * A compile-time constant, so javac inlines it, and branches that test it are fixed when the
     * code is compiled.
     */
    static final boolean ENABLE_CLOUD_CONTROL = true;
    static final String FAST_CONNECT_DEVICE_NOT_SUPPOERT = "disable_bluetooth_fast_connect";
    static final String MIUI_PHONE_RSSI_THRESHOLD = "miui_phone_rssi_threshold";
    static final String ACTION_FAST_CONNECT_DEVICE = "com.android.bluetooth.FAST_CONNECT_DEVICE";
    static final String ACTION_FAST_CONNECT_DEVICE_BOND = "miui.bluetooth.FAST_CONNECT_DEVICE_BOND";
    static final String ACTION_STOP_FAST_CONNECT_BLE_SCAN = "miui.bluetooth.FAST_CONNECT_STOP_BLE_SCAN";
    static final String STOP_BLE_SCAN_TIME = "FAST_CONNECT_STOP_BLE_SCAN_TIME";
    static final String BLE_SCAN_LOW_POWER_WINDOW_MS = "ble_scan_low_power_window_ms";
    static final String BLE_SCAN_LOW_POWER_INTERVAL_MS = "ble_scan_low_power_interval_ms";
    public static final String ACTION_BLUETOOTH_STATE_CHANGED = "miui.bluetooth.adapter.action.STATE_CHANGED";
    public static final String ACTION_GAME_STATE = "com.xiaomi.joyose.GAME_START";
    /**
     * The int literal widens to long, and both this timeout and
     * STOP_SHOW_FASAT_CONNECT_DIALOG_TIME equal ten seconds if read as milliseconds.
     */
    static final long ENABLE_FASAT_CONNECT_TIMEOUT = 10000;
    public static final long STOP_SHOW_FASAT_CONNECT_DIALOG_TIME = 10000L;
    /**
     * A full 128-bit UUID, not one built on the Bluetooth Base UUID.
     */
    static final ParcelUuid UUID_SERVICE_MI_SHARE_SERVICE = ParcelUuid.fromString("2bdb0cb7-f29f-459a-92ea-3d129abd5156");

    /**
     * Shares the value 16 with HS_ENCRYPTION_MASK and HS_L_DISCOVERYABLE_MASK.
     */
    static final int HS_AUX_SUPPORT_V2_MASK = 16;
    /**
     * These four public strings are not final, so any caller can reassign them, and the new value
     * is then seen everywhere.
     */
    public static String EXTRA_KEYBOARD_ADDRESS = "com.xiaomi.bluetooth.keyboard.extra.ADDRESS";
    public static String EXTRA_KEYBOARD_CONNECTION_STATE = "com.xiaomi.bluetooth.keyboard.extra.CONNECTION_STATE";
    public static String ACTION_CONNECTION_STATE_CHANGED = "com.xiaomi.bluetooth.action.keyboard.CONNECTION_STATE_CHANGED";
    public static String PERMISSION_KEYBOARD_CONNECT = "com.xiaomi.bluetooth.permission.KEYBOARD_CONNECT";

    private Constants() {
    }

    /**
     * Runs during static initialization to fill MIUI_DEVICE_ID_CLOUD_CONTROL. It uses the same SDK
     * 33 boundary as IS_MORE_ANDROID_T: SDK 34 returns "00000101" and SDK 32 returns "00000100".
     */
    private static String getCloudControl() {
        return android.os.Build.VERSION.SDK_INT >= 33 ? "00000101" : "00000100";
    }

    /**
     * Queries a feature manager found by reflection, so this class needs no compile-time link to
     * it. Any failure, such as a missing class or method or an invocation error, results in false.
     */
    static boolean isSupportedFeature(Context context, String feature) {
        boolean isSupported = false;
        try {
            // getInstance is static, so invoke receives null as its target; the Context is its
            // only argument.
            Object factoryInstance = Class.forName("com.xiaomi.bluetooth.qigsaw.MultiFeatureManager").getMethod("getInstance", Context.class).invoke(null, context);
            // The result is cast to Boolean and unboxed. A null return would throw
            // NullPointerException, which the catch turns into false.
            isSupported = ((Boolean) Class.forName("com.xiaomi.bluetooth.qigsaw.MultiFeatureManager").getMethod("isSupportedFeature", String.class).invoke(factoryInstance, feature)).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupported;
    }

    /**
     * Reports whether the id appears in either auracast dongle list, V1 or V2. For example,
     * "01011703" matches V1, "020101000C" matches V2, and any other id logs a line and returns
     * false.
     */
    public static boolean isN76GDeviceId(String deviceId) {
        boolean isSupport = false;
        boolean isV1 = false;
        String[] v1Ids = AURACAST_SHARE_DEVICE_DONGLE_V1_ID_LIST;
        int length = v1Ids.length;
        int i = 0;
        // Each loop scans every entry without an early exit. matches starts true and is cleared on
        // a mismatch, so it is true only for an equal entry.
        while (true) {
            boolean matches = true;
            if (i >= length) {
                break;
            }
            String item = v1Ids[i];
            if (!item.equals(deviceId)) {
                matches = false;
            }
            // OR-accumulation keeps isV1 true once any entry has matched.
            isV1 |= matches;
            i++;
        }
        boolean isV2 = false;
        String[] v2Ids = AURACAST_SHARE_DEVICE_DONGLE_V2_ID_LIST;
        int length2 = v2Ids.length;
        int i2 = 0;
        while (true) {
            if (i2 >= length2) {
                break;
            }
            String item2 = v2Ids[i2];
            boolean matches2 = true;
            // item2.equals(deviceId) is false for a null deviceId, so null never matches, and no
            // exception is thrown.
            if (!item2.equals(deviceId)) {
                matches2 = false;
            }
            isV2 |= matches2;
            i2++;
        }
        if (isV1 || isV2) {
            isSupport = true;
        }
        if (!isSupport) {
            // Logs only when the result is false.
            Log.d("MiuiFastConnect", " is not support aurcast device id " + deviceId);
        }
        return isSupport;
    }

    /**
     * Picks a single version number to compare against. A positive OS code wins, shifted by 14;
     * otherwise the UI code is used as is.
     */
    public static int getMiuiVersionPermit() {
        try {
            // Both properties default to 0 when they are absent.
            int uiVersion = SystemProperties.getInt("ro.miui.ui.version.code", 0);
            int osVersion = SystemProperties.getInt("ro.mi.os.version.code", 0);
            // OS code 1 gives 15 and OS code 2 gives 16, so any OS code of 1 or more clears the 15
            // threshold in isAboveMiui15.
            if (osVersion > 0) {
                return osVersion + 14;
            }
            // Reached when the OS code is 0 or negative. If the UI code is also unset, the result
            // is 0.
            return uiVersion;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the method falls back to 10.
            return Integer.valueOf("10").intValue();
        }
    }

    /**
     * True when the log level for the tag SkipMiuiVersionTest is set to VERBOSE. That setting
     * makes isAboveMiui15 pass regardless of the device properties.
     */
    public static boolean isDebugForMiuiVerison() {
        return Log.isLoggable("SkipMiuiVersionTest", Log.VERBOSE);
    }

    /**
     * Returns true when the debug override is on, or when getMiuiVersionPermit reaches 15.
     */
    public static boolean isAboveMiui15() {
        if (isDebugForMiuiVerison()) {
            return true;
        }
        int currentVersion = getMiuiVersionPermit();
        // For example, UI code 14 with no OS code gives 14 and false; OS code 1 gives 15 and true.
        return currentVersion >= 15;
    }

    /**
     * Builds the address stored at bytes 18–23 of the manufacturer data keyed by MANU_ID_XIAO_MI.
     * It returns the empty string when the result is null, when the data is missing or shorter
     * than 24 bytes, or when anything throws.
     */
    public static String getLeftAddressForV1Adv(ScanResult result) {
        if (result != null) {
            try {
                // getScanRecord can return null. The chained call then throws
                // NullPointerException, which the catch below absorbs.
                SparseArray manuDatas = result.getScanRecord().getManufacturerSpecificData();
                if (manuDatas != null && manuDatas.size() > 0) {
                    // The raw SparseArray is cast to byte[] for key 911. A missing key yields null
                    // and is rejected on the next line.
                    byte[] bytes = (byte[]) manuDatas.get(MANU_ID_XIAO_MI);
                    // At least 24 bytes are required because the highest index read is 23.
                    if (bytes != null && bytes.length >= 24) {
                        // Bytes are emitted in the order 19, 18, 20, 23, 22, 21. With bytes 18–23
                        // = A0 A1 A2 A3 A4 A5, the output is "A1:A0:A2:A5:A4:A3". %02X prints a
                        // negative Byte as its unsigned value, so (byte) -1 becomes "FF".
                        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", Byte.valueOf(bytes[19]), Byte.valueOf(bytes[18]), Byte.valueOf(bytes[20]), Byte.valueOf(bytes[23]), Byte.valueOf(bytes[22]), Byte.valueOf(bytes[21]));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds the address stored at bytes 11–16 in the same way as the left-address helper. Any
     * miss or exception likewise returns the empty string.
     */
    public static String getRightAddressForV1Adv(ScanResult result) {
        if (result != null) {
            try {
                SparseArray manuDatas = result.getScanRecord().getManufacturerSpecificData();
                if (manuDatas != null && manuDatas.size() > 0) {
                    byte[] bytes = (byte[]) manuDatas.get(MANU_ID_XIAO_MI);
                    // At least 17 bytes are required because the highest index read is 16.
                    if (bytes != null && bytes.length >= 17) {
                        // Bytes are emitted in the order 12, 11, 13, 16, 15, 14. With bytes 11–16
                        // = B0 B1 B2 B3 B4 B5, the output is "B1:B0:B2:B5:B4:B3".
                        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", Byte.valueOf(bytes[12]), Byte.valueOf(bytes[11]), Byte.valueOf(bytes[13]), Byte.valueOf(bytes[16]), Byte.valueOf(bytes[15]), Byte.valueOf(bytes[14]));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * A null or empty id returns false. Otherwise the id must equal a list entry exactly,
     * including case, so "01011a00" does not match "01011A00".
     */
    public static boolean isLokiHeadset(String deviceId) {
        String[] ids;
        return (TextUtils.isEmpty(deviceId) || (ids = TWS_LOKI_DEVICE_ID_LIST) == null || !Arrays.asList(ids).contains(deviceId)) ? false : true;
    }

    /**
     * Applies the same exact, case-sensitive membership test to TWS_EMAC_DEVICE_ID_LIST. A null or
     * empty id returns false.
     */
    public static boolean isEmacHeadset(String deviceId) {
        String[] ids;
        return (TextUtils.isEmpty(deviceId) || (ids = TWS_EMAC_DEVICE_ID_LIST) == null || !Arrays.asList(ids).contains(deviceId)) ? false : true;
    }
}
