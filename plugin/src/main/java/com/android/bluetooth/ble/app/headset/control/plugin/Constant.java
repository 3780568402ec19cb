/*
 * Shared constants for the headset control plugin: command strings and hex frames, integer request
 * and setting codes, broadcast action and extra names, and codec type numbers derived from the
 * codec utilities' maximum. It also holds device-ID tables and static lookups that test an ID
 * against them. Each lookup matches whole strings exactly and case-sensitively, with no trimming
 * or normalising. Some integer codes share a value: 28, 29, 30 and 35 each appear twice, and
 * 0x0010 appears twice. A switch over these codes can therefore carry only one case label per
 * value.
 */
package com.android.bluetooth.ble.app.headset.control.plugin;

import android.net.Uri;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.android.bluetooth.ble.app.utils.BluetoothCodecConfigUtils;

import java.util.Arrays;

public class Constant {
    public static final String MMA_SET_DEVICE_CONFIG_08 = "08";
    public static final String MMA_SET_DEVICE_CONFIG_F2 = "F2";
    public static final String MMA_SET_HOT_WORD_CONFIG = "HOT_WORD";
    /**
     * isK73Headset matches against these three IDs only.
     */
    public static final String[] K73_DEVICE_ID_LIST = {"01010607", "01010703", "01010704"};
    public static final String[] K73_HD_AUDIO_ENABLE_PRODUCTS = {"odin", "mona"};
    /**
     * Both entries also appear in EROS_DEVICE_ID_LIST, so isForEros returns true for them as well.
     */
    public static final String[] EROS_GL_DEVICE_ID_LIST = {"01011105", "01011107"};

    /**
     * Ten-character and eight-character IDs sit side by side here, and isForEros compares whole
     * strings. For example, "01011104" is found, and so is "0201010011", with no prefix handling
     * between them.
     */
    public static final String[] EROS_DEVICE_ID_LIST = {"0201010011", "0201010012", "0201010013", "0201010014",
            "01011104", "01011105", "01011106", "01011107", "01011306"};

    /**
     * The first two entries equal TWS02_DOMESTIC_BLACK_ID and TWS02_DOMESTIC_WHITE_ID, so
     * isForTWS02 accepts both.
     */
    public static final String[] TWS02_DEVICE_ID_LIST = {"01011001", "01011007", "01011002", "01011003"};
    /**
     * Hex-style IDs must match case exactly: "01011F06" is found, "01011f06" is not.
     */
    public static final String[] TWS04_DEVICE_ID_LIST = {"01011F06", "01011F07", "01013000",
            "01013105", "01013206",
            "0201030047", "0201030048", "0201030049",
            "0201040057", "020104005E"};
    /**
     * isForTWS04 checks this list as well as TWS04_DEVICE_ID_LIST, so a match in either counts.
     */
    public static final String[] TWS04_GL_DEVICE_ID_LIST = {"01013001", "01013002", "01013003",
            "020103004A", "020103004B", "020103004C"
    };
    public static final int CLOSE_BOX_FLAG = 0x0010;
    public static final int FLAG_MIUI_FORCE_SPLIT = 0x0010;
    public static final String AT_COMPANY = "+XIAOMI";
    public static final String LE_EROS_SWITCH = "LEAUDIOSWITCH";
    public static final String LE_EROS_OPEN = "LEAUDIOSWITCHOPEN";
    public static final String LE_EROS_CLOSE = "LEAUDIOSWITCHCLOSE";
    public static final String COMMAND_VERSION = "1";
    public static final String TWS02_DOMESTIC_BLACK_ID = "01011001";
    public static final String TWS02_DOMESTIC_WHITE_ID = "01011007";
    /**
     * As strings, AT_DISCONNECT is the "FF01020103" start prefix, then "010C", then the "FF" end.
     * AT_GET_DOUBLE_CONNECT is the same prefix, then "01", then AT_TYPE_MULTI_CONNECT_OPCODE "0B",
     * then "FF".
     */
    public static final String AT_DISCONNECT = "FF01020103010CFF";
    public static final String AT_GET_DOUBLE_CONNECT = "FF01020103010BFF";
    public static final String AT_TYPE_MULTI_CONNECT_START = "FF01020103";
    /**
     * Holds the same string as AT_TYPE_MULTI_CONNECT_START.
     */
    public static final String AT_TYPE_MORE_SETTINGS_START = "FF01020103";
    /**
     * As a string, this is the shared "FF01020103" prefix followed by "08" and then
     * AT_TYPE_LEAUDIO_ENABLE "0D".
     */
    public static final String AT_TYPE_LEAUDIO_ENABLE_START = "FF01020103080D";
    public static final String AT_TYPE_MORE_SETTINGS_END = "FF";
    public static final String AT_TYPE_MULTI_CONNECT_END = "FF";
    public static final String AT_TYPE_MULTI_LENGTH = "0D";
    public static final String AT_TYPE_MULTI_CONNECT_OPCODE = "0B";
    public static final String AT_TYPE_LEAUDIO_ENABLE = "0D";
    public static final String AT_TYPE_LEAUDIO_ADDRESS = "09";
    /**
     * The open and close frames differ only in their final two characters, "01" versus "00".
     */
    public static final String HOT_WORD_OPEN = "0405020201";
    public static final String HOT_WORD_CLOSE = "0405020200";
    /**
     * The broadcast action is paired with the two extra keys below: one for the battery level and
     * one for the show flag.
     */
    public static final String BATTERY_CHANGED_ACTION = "android.intent.action.BLUETOOTH_HANDSFREE_BATTERY_CHANGED";
    public static final String BATTERY_CHANGED_LEVEL = "android.intent.extra.bluetooth_handsfree_battery_level";
    public static final String BATTERY_CHANGED_SHOW = "android.intent.extra.show_bluetooth_handsfree_battery";


    //get sypport LE Audio status
    public static final String GET_LEAUDIO_SUPPORT = "GETLEAUDIOSUPPORT";
    public static final String GET_TWS_STATE = "GETTWSSTATE";
    public static final String GET_PRIMARY_ADDRESS = "GETPRIMARYADDRESS";


    public static final String GET_LE_EROS = "GETLEAUDIOSWIT";
    public static final String SET_LE_EROS = "SETLEAUDIOSWIT";

    public static final String EROS_MULTI_SWITCH = "MULTISWITCH";
    public static final String EARBUDS_LOG_UPLOAD = "EARBUDSLOGUPLOAD";
    public static final String LEAUDIO_RECEIVER = "leaudio_receiver";
    public static final String ACTION_BLE_ACL_DISCONNECTED = "android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED";
    public static final String ACTION_ACTIVE_DEVICE_CHANGED = "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED";
    public static final String GET_LEA_DEVICE_CONFIG = "GET_LEA_DEVICE_CONFIG";
    //set device config to close
    public static final String SET_CLOSE_BOX_SILENT_UPGRADE = "CONFIG_CLOSE_BOX_SILENT_UPGRADE";
    private static final Uri URI_DEVICE_INFO = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/deviceinfo");

    /**
     * Request codes 16 to 19 run in sequence. GET_ADV_INFO is written in hex, but 0x12 is 18,
     * which fills the slot between 17 and 19.
     */
    public static final int GET_ALL_ADV_INFO = 16;
    public static final int GET_ALL_FP_ADV_INFO = 17;
    public static final int GET_ADV_INFO = 0x12;
    public static final int GET_SCAN_RESPONSE_INFO = 19;
    public static final int NOTIFY_EARBUDS_BASIC_INFO = 20;
    public static final int GET_EARBUDS_BASIC_INFO = 21;
    public static final int SET_EARBUDS_NAME = 22;
    public static final int NOTIFY_EARBUDS_NAME = 23;
    public static final int SET_DISABLE_RECONNECT = 24;
    public static final int MODIFY_ACCOUNT_KEY = 25;
    public static final int NOTFY_ACCOUNT_KEY = 26;
    public static final int SET_LE_AUDIO_OPEN_STATUS = 27;
    public static final int NOTIFY_LE_AUDIO_OPEN_STATUS = 28;
    public static final int SET_LE_AUDIO_STATE = 28;
    public static final int SET_GYRO_STATUS = 29;
    public static final int NOTIFY_GYRO_STATUS = 30;
    public static final int SET_NOISE_INDET_STATUS = 31;
    public static final int NOTIFY_NOISE_INDET_STATUS = 32;
    public static final int SET_SILENT_UPGRADE_MODE = 35;
    public static final int GET_SILENT_UPGRADE_MODE = 35;
    public static final int SET_SPATIAL_AUDIO_MODE = 29;
    public static final int GET_SPATIAL_AUDIO_MODE = 30;
    public static final int SET_VIRTUAL_SURROUND_SOUND = 36;
    public static final int SET_AUTO_ANC_MODE = 37;
    /**
     * These two are in hex: 0x29 is 41 and 0x31 is 49, both above the decimal run that ends at 37.
     */
    public static final int GET_ADAPTIVE_HEARING = 0x29;
    public static final int SET_VOICE_RECOGNITION_MODE = 0x31;
    /**
     * Codes from 100 upward form a second block. SET_HD_AUDIO (121) is declared after GET_HD_AUDIO
     * (122), and no constant here uses 119.
     */
    public static final int SET_DEVICE_TAG = 100;
    public static final int GET_DEVICE_TAG = 101;
    public static final int GET_DEVICE_ANC = 102;
    public static final int GET_ONLINE_DEVICE_INFO = 103;
    public static final int GET_ACCOUNT_TOKEN = 104;
    public static final int SET_PRESS_KEY_CONFIG = 105;
    public static final int GET_PRESS_KEY_CONFIG = 106;
    public static final int GET_DEVICE_CONNECT_STATUS = 107;
    public static final int SET_FIND_DEVICE = 108;
    public static final int GET_CACHED_INFOS = 109;
    public static final int GET_LOCAL_VERSIONCODE = 110;
    public static final int DEVICE_NAME_CHANGED = 111;
    public static final int GET_GYR_STAT = 112;
    public static final int SET_GYR_STAT = 113;
    public static final int SET_DETAIL_NOTIFICATION = 114;
    public static final int GET_DETAIL_NOTIFICATION = 115;
    public static final int SET_SILENT_UPGRADE = 116;
    public static final int GET_SILENT_UPGRADE = 117;
    public static final int SAVA_VERSION_INFO = 118;
    public static final int GET_HD_AUDIO = 122;
    public static final int SET_HD_AUDIO = 121;
    public static final int GET_PLUGIN_SUPPORT = 120;
    public static final int GET_MMA_CONNECTED_STATUS = 123;
    /**
     * 0x84 is 132, outside both decimal blocks.
     */
    public static final int SET_MMA_COMMAND_STATE = 0x84;
    public static final String GET_VERSION = "GET_SYSTEM_VERSION";
    public static final String ONLINE_VERSION = "lastOnlineVerion";
    public static final String ONLINE_VERSION_CODE = "lastOnlineVersionCode";
    public static final String VERSION_CODE = "version_code";
    public static final String LAST_ONLINE_VERION = "OnlineVersion";
    public static final String LAST_ONLINE_VERSIONCODE = "OnlineVersionCode";
    public static final String ONLINE_VERSION_URL = "lastOnlineUrl";
    public static final String ONLINE_VERSION_MESSAGE = "lastOnlineMessage";
    public static final String VENDOR_DATA = "vendordata";
    public static final String SET_DEVICE_CONFIG = "SET_DEVICE_CONFIG";


    public static final int SERVICE_ROLE_MIUI = 1;
    public static final int CONNECTION_POLICY_FORBIDDEN = 0;

    /**
     * OPEN_BOX and CLOSE_BOX are a 0/1 pair. RIGHT_IN_BOX and LEFT_IN_BOX occupy distinct bits,
     * 0x01 and 0x02.
     */
    public static final int CLOSE_BOX = 0x01;
    public static final int OPEN_BOX = 0x00;
    public static final int LEFT_IN_BOX = 0x02;
    public static final int RIGHT_IN_BOX = 0x01;
    public static final int MIN_PARAM_LENGTH = 6;
    public static final int DEFAULT = 0;
    public static final int SWITCH = 1;
    /**
     * Setting-type codes run from 0x01 to 0x0F with gaps, since no constant here uses 0x05 to 0x08
     * or 0x0E. SET_FIND_DEVICE_CMD (0x09) is separate from the request code SET_FIND_DEVICE (108).
     */
    public static final int SET_AUDIO_MODE = 0x01;
    public static final int SET_KEY_MODE = 0x02;
    public static final int SET_AUTO_ACK_MODE = 0x03;
    public static final int SET_MULTI_CONNECT_MODE = 0x04;
    public static final int SET_FIND_DEVICE_CMD = 0x09;
    public static final int SET_ANC_LIST_MODE = 0x0a;
    public static final int SET_ANC_LEVEL_MODE = 0x0b;
    public static final int NOTIFY_TYPE_ANTI_LOST = 0x0c;
    public static final int SET_PICK_FREE_MODE = 0x0d;
    public static final int SET_ANC_WIND_NOISE_MODE = 0x0F;
    public static final int GET_PERSONALITY_ANC = 0x3b;
    //<!--String constants for controlling leaudio -->

    public static final String ACTION_LEAUDIO_CONNECTION_STATE_CHANGED = "android.bluetooth.action.LEAUDIO_CONNECTION_STATE_CHANGED";
    /**
     * This constant and ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED_T hold identical strings. They
     * differ from ACTION_LEAUDIO_CONNECTION_STATE_CHANGED only by the underscore in LE_AUDIO, so
     * listening for both spellings needs two distinct action strings.
     */
    public static final String ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED = "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED";
    public static final String ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED_T = "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED";
    public static final String QCOM_LE_AUDIO_MMA = "QCOM_LE_AUDIO_MMA";
    public static final int A2DP = 2;

    // 关联的mma对应的指令
    public static final int MMAINTERFACE_COMMAND_TYPE_PICK_FREE_MODE = 0x01;            // 佩戴检测
    public static final int MMAINTERFACE_COMMAND_TYPE_AUTO_ANC_MODE = 0x02;             // ANC模式指令
    public static final int MMAINTERFACE_COMMAND_TYPE_SPATIAL_AUDIO_MODE = 0x03;        // 感知指令
    public static final int MMAINTERFACE_COMMAND_TYPE_SILENT_UPGRADE_MODE = 0x04;       //static update
    /**
     * The codec numbers are offsets from SOURCE_CODEC_TYPE_MAX. LHDCV2 is MAX+2, LHDCV3 is MAX+3,
     * LHDCV1 is MAX+4 and LHDCV5 is MAX+9. They are not in version order, and they shift together
     * if MAX changes.
     */
    public static final int SOURCE_CODEC_TYPE_LHDCV2 =
            BluetoothCodecConfigUtils.SOURCE_CODEC_TYPE_MAX + 2;
    public static final int SOURCE_CODEC_TYPE_LHDCV3 = SOURCE_CODEC_TYPE_LHDCV2 + 1;
    public static final int SOURCE_CODEC_TYPE_LHDCV1 = SOURCE_CODEC_TYPE_LHDCV3 + 1;
    public static final int SOURCE_CODEC_TYPE_LHDCV5 = SOURCE_CODEC_TYPE_LHDCV1 + 5;
    /**
     * With A2DP (2), these give the profile numbers 1 to 4: HEADSET 1, A2DP 2, LEAUDIO 3 and ALL
     * 4.
     */
    public static final int HEADSET = 1;//耳机
    public static final int ALL = 4;
    public static final int LEAUDIO = 3;//LEAudio
    //<!--String constants for controlling leaudio -->'
    public static ParcelUuid UUID_SERVICE_LEAUDIO = ParcelUuid.fromString("0000184f-0000-1000-8000-00805f9b34fb");

    /**
     * There is no empty check, but a null or "" ID still returns false, since neither is in the
     * list and the list's contains tolerates null.
     */
    public static boolean isK73Headset(String deviceId) {
        return Arrays.asList(K73_DEVICE_ID_LIST).contains(deviceId);
    }

    /**
     * The TextUtils.isEmpty guard returns false for null or "" before the list is searched.
     * Otherwise this is an exact match, so "01011105" returns true.
     */
    public static boolean isForEros(String deviceID) {
        if (TextUtils.isEmpty(deviceID)) {
            return false;
        }
        return Arrays.asList(EROS_DEVICE_ID_LIST).contains(deviceID);
    }

    /**
     * Like isK73Headset, this has no empty guard, and null or "" simply fails to match.
     */
    public static boolean isForTWS02(String deviceID) {
        return Arrays.asList(TWS02_DEVICE_ID_LIST).contains(deviceID);
    }

    /**
     * Returns true on an exact match in either TWS04 list. For example, "01011F06" matches the
     * domestic list and "01013001" matches the GL list.
     */
    public static boolean isForTWS04(String deviceID) {
        if (TextUtils.isEmpty(deviceID)) {
            return false;
        }
        return Arrays.asList(TWS04_DEVICE_ID_LIST).contains(deviceID)
                || Arrays.asList(TWS04_GL_DEVICE_ID_LIST).contains(deviceID);
    }
}
