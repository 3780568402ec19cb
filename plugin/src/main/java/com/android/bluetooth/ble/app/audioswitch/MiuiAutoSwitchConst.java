/*
 * Static helpers and constants for the headset audio-switch feature. Per-device switch flags, the
 * audio-switch command version and cached device IDs are kept in one multi-process
 * SharedPreferences file, each keyed by a prefix plus the Bluetooth address. Other helpers read
 * global and secure settings for casting, mirroring, game-boost and restricted-Bluetooth states,
 * query a content provider for synced account keys, and convert between hex strings and bytes. The
 * class keeps no mutable state of its own beyond these stores, so methods may be called in any
 * order; most of them catch exceptions and fall back to an empty string, false or an empty result.
 */
package com.android.bluetooth.ble.app.audioswitch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.InflectHelper;
import com.android.bluetooth.ble.app.fastconnect.MiuiAdvDataConstantsV2;
import com.android.bluetooth.ble.app.fastconnect.Util;
import com.android.bluetooth.ble.app.utils.ProvisionUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import miui.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the string and int constants are shared with callers as broadcast
 * actions, settings keys, command strings and state codes.
 */
public class MiuiAutoSwitchConst {
    public static final String ACTION_APP_HEADSET_MULTI_CONNECT_STATE_CHANGED = "com.mi.earphone.HEADSET_MULTI_CONNECT_SWITCH_STATE_CHANGED";
    public static final int ACTIVE_LOG_MAX_SIZE = 20;
    /**
     * These three full commands share the prefix "FF01020103" and the suffix "FF" that are also
     * held separately in the AT_COMMAND_AUDIO_SWITCH_CONNECTED constants below.
     */
    public static final String AT_CMD_AUDIO_SWITCH_CLOSE = "FF01020103020E00FF";
    public static final String AT_CMD_AUDIO_SWITCH_OPEN = "FF01020103020E01FF";
    public static final String AT_CMD_AUDIO_SWITCH_OPEN_NEW = "FF01020103020E11FF";
    public static final int AT_CMD_MULTICONNECT_OPEN = 2;
    public static final int AT_CMD_MULTICONNECT_STATE_CHANGED = 1;
    public static final String AT_COMMAND_AUDIO_SWITCH_CONNECTED_END = "FF";
    public static final String AT_COMMAND_AUDIO_SWITCH_CONNECTED_START = "FF01020103";
    public static final String AT_COMMAND_AUDIO_SWITCH_CONNECTED_TYPE = "11";
    public static final String AUDIO_SWIHCH_CONNECT_ACTION = "com.xiaomi.bluetooth.headset.autoswitch.connect";
    public static final String AUDIO_SWIHCH_CONNECT_EXTRA_ADDRESS = "EXTRA_ADDRESS";
    public static final String AUDIO_SWITCH = "audio_switch_state";
    /**
     * AUDIO_SWITCH_OPEN and AUDIO_SWITCH_CLOSE are the values stored under the
     * "audio_switch_state" preference key; isPermitAudioSwitchFeature treats only "1" as enabled.
     */
    public static final String AUDIO_SWITCH_CLOSE = "0";
    public static final int AUDIO_SWITCH_END = 2;
    public static final int AUDIO_SWITCH_FAILED = 3;
    public static final String AUDIO_SWITCH_OPEN = "1";
    public static final int AUDIO_SWITCH_STARTED = 1;
    public static final int DEVICE_A2DP_PLAYING = 1;
    public static final int DEVICE_HFP_PLAYING = 2;
    public static final int DEVICE_LEA_PLAYING = 3;
    public static final int DEVICE_NO_PLAY = 0;
    public static final int DEVICE_PLAY_UNKNOW = -1;
    public static final int EVENT_CALL_PLAY = 3;
    public static final int EVENT_HEADSET_NO_PLAY_PHONE_CALL_PLAYING = 5;
    public static final int EVENT_HEADSET_NO_PLAY_PHONE_MEDIA_PLAYING = 4;
    public static final int EVENT_MEDIA_PLAY = 1;
    public static final int EVENT_UNDEFINED = -1;
    public static final int EVENT_VOIP_CALL_PLAY = 2;
    /**
     * Name of the SharedPreferences file that every save and get method here opens in
     * MODE_MULTI_PROCESS, so writes made in one process can be read from another.
     */
    private static final String HEADSET_DEVICE_INFO = "DeviceIdCached";
    public static final String HEADSET_MULTI_CONNECT_OFF = "0";
    public static final String HEADSET_MULTI_CONNECT_ON = "1";
    public static final String HEADSET_MULTI_CONNECT_STATE = "multi_connect_state";
    /**
     * Version codes returned by getAudioSwitchAtVersion: "0" for IDs in the old list, "1" for IDs
     * in the new-and-old list, and "2" for everything else, including an empty ID.
     */
    public static final String IS_NEW_AND_OLD_AUDIO_SWITCH_AT = "1";
    public static final String IS_NEW_AUDIO_SWITCH_AT = "2";
    public static final String IS_OLD_AUDIO_SWITCH_AT = "0";
    public static final int LE_AUDIO = 22;
    private static final String KEY_GAMEBOOSTER = "gb_boosting";
    static final int MANU_ID_XIAO_MI = 911;
    public static final String MIPLAY_AUDIO_CAST_STATE = "miplay_audio_cast_state";
    public static final String MULTICONNECT_SWITCH_STATE = "multiconnect_switch_state";
    public static final int MUTED_BY_CLIENT_VOLUME = 16;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_STARTED = 2;
    public static final int PLAYER_STATE_STOPED = 4;
    public static final int RECEIVER_EXPORTED = 2;
    public static final String SETTINGS_PROVIDER_DAY_SCAN_TIMES = "audio_switch_day_scan_time";
    public static final String SETTINGS_PROVIDER_DLNA = "optimize_for_MiuiAudioplaybackRecorder";
    public static final String SETTINGS_PROVIDER_HOUR_SCAN_TIMES = "audio_switch_day_hour_time";
    public static final String SYNCED_WITH_NONE_LOCAL_DATA = "com.xiaomi.bluetooth.action.SYNCED_WITH_NONE_LOCAL_DATA";
    public static final String SYNERGY_MODE = "synergy_mode";
    private static final String TAG = "plgin_MiuiAutoSwitchConst";
    /**
     * Evaluated once when the class loads, so changing the log property later has no effect until
     * the process restarts; the same holds for DEBUG and LOG_DEBUG.
     */
    public static final boolean DEBUG_PAIR = Log.isLoggable("audioswitchpairdebug", Log.VERBOSE);
    /**
     * Gates the extra logging in debugLog and decry.
     */
    public static final boolean LOG_DEBUG = ProvisionUtil.isRootBuild();
    public static final ParcelUuid UUID_SERVICE_FAST_PAIR = ParcelUuid.fromString("0000fd2d-0000-1000-8000-00805f9b34fb");
    private static final Uri URI_SYNCED = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/synceddata");
    public static final String ACTION_MIUI_HEADSET_MULTI_CONNECT_STATE_CHANGED = "com.xiaomi.bluetooth.HEADSET_MULTI_CONNECT_SWITCH_STATE_CHANGED";
    public static final String ACTION_LEAUDIO_CONNECTION_STATE_CHANGED = "android.bluetooth.action.LEAUDIO_CONNECTION_STATE_CHANGED";
    public static final String ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED = "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED";
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    /**
     * These lists are mutable public ArrayLists, so any caller that adds to them changes the
     * behaviour seen by every other user in the process.
     */
    public static final List<String> AUDIO_SWITCH_BLACK_LIST_PACKAGE = new ArrayList<>(Arrays.asList("com.android.systemui"));
    public static final List<String> BACKGROUND_APP_PLAYING_BLACK_LIST = new ArrayList<>(Arrays.asList("com.tencent.tmgp.pubgmhd", "com.ss.android.ugc.aweme", "com.tencent.tmgp.sgame"));
    public static final List<String> TRIGGER_ONCE_WHITE_LIST = new ArrayList<>(Arrays.asList("com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map", "com.youqu.bbdmg.mi"));
    public static final boolean IS_INTERNATIONAL_BUILD = Build.IS_INTERNATIONAL_BUILD;
    public static final boolean DEBUG = Log.isLoggable("audioswitchbtdebug", Log.VERBOSE);
    /**
     * Matched by exact, case-sensitive string equality in getAudioSwitchAtVersion.
     */
    private static final List<String> IS_OLD_AUDIO_SWITCH_AT_DEVICEID = new ArrayList<>(Arrays.asList("0201010005", "0201010006", "0201010007", "020101000B", "020101000C", "0201010002", "0201010003", "0201010004", "020101000E", "01011803", "01011606", "01011607", "01011703", "01011704", "01011603", "01011604", "01011706", "01011605"));
    private static final List<String> IS_NEW_AND_OLD_AUDIO_SWITCH_AT_DEVICEID = new ArrayList<>(Arrays.asList("0201010019", "020101001A", "01011807", "01011900", "020103003B", "01011D00", "020103003C", "01011D01"));

    /**
     * Logs only for addresses that BluetoothAdapter accepts as valid; for "AA:BB:CC:DD:EE:FF" the
     * substring from index 9 is "DD:EE:FF", so only the last three octets reach the log. Invalid
     * addresses produce no output.
     */
    public static void printAddress(String message, String address) {
        try {
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                Log.d(TAG, message + ", mac= " + address.substring(9, address.length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the bytes parsed from str with SHA-256 and XORs b with the low six bits of the first
     * digest byte, so the mask is always between 0 and 63. An empty or unparsable str still hashes
     * an empty array, and any failure returns 0.
     */
    public static byte decry(byte b, String str) {
        try {
            byte[] hexStringToBytes = hexStringToBytes(str);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(hexStringToBytes);
            byte[] digest = messageDigest.digest();
            // A SHA-256 digest is always 32 bytes, so the branch returning 0 is reached only
            // through an exception.
            if (digest.length > 0) {
                byte b2 = (byte) (b ^ (digest[0] & 63));
                if (LOG_DEBUG) {
                    Log.d(TAG, "decry value " + ((int) b2));
                }
                return b2;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Each byte becomes two characters, high nibble first, by indexing HEX_CHAR with a value from
     * 0 to 15; the output is therefore exactly twice the input length.
     */
    public static String bytesToHexString(byte[] bytes) {
        char[] cArr = new char[bytes.length * 2];
        int i = 0;
        for (byte b : bytes) {
            // Writes position i and i+1 for each byte, then advances i by two.
            int charIndex = i + 1;
            cArr[i] = MiuiAdvDataConstantsV2.HEX_CHAR[(b >>> 4) & 15];
            i = charIndex + 1;
            cArr[charIndex] = MiuiAdvDataConstantsV2.HEX_CHAR[b & 15];
        }
        return new String(cArr);
    }

    /**
     * Parses two characters at a time as base-16. Null or blank input gives an empty array, an odd
     * length ignores the last character (for "0A1" the result is the single byte 0x0A), and any
     * pair that is not hex makes the whole call return an empty array.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.trim().equals("")) {
            return new byte[0];
        }
        byte[] bArr = new byte[hexString.length() / 2];
        try {
            for (int i = 0; i < hexString.length() / 2; i++) {
                int charIndex = i * 2;
                bArr[i] = (byte) Integer.parseInt(hexString.substring(charIndex, charIndex + 2), 16);
            }
            return bArr;
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Stores the audio-switch flag under "audio_switch_state" plus the device address; empty
     * state, null device or null context writes nothing. commit writes synchronously, so a
     * following read sees the new value.
     */
    public static void saveAudioSwitchSate(Context context, BluetoothDevice bluetoothDevice, String state) {
        Log.d(TAG, "saveAudioSwitchSate: " + state);
        try {
            if (TextUtils.isEmpty(state) || bluetoothDevice == null || context == null) {
                return;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_MULTI_PROCESS);
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("audio_switch_state" + bluetoothDevice.getAddress(), state);
                edit.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as saveAudioSwitchSate but under the "multiconnect_switch_state" prefix, which
     * getMultiConnectSwitchSate reads back.
     */
    public static void saveMultiConnectSwitchSate(Context context, BluetoothDevice bluetoothDevice, String state) {
        Log.d(TAG, "saveMultiConnectSwitchSate: " + state);
        try {
            if (TextUtils.isEmpty(state) || bluetoothDevice == null || context == null) {
                return;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_MULTI_PROCESS);
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("multiconnect_switch_state" + bluetoothDevice.getAddress(), state);
                edit.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the address is empty, the context is null, nothing has been saved, or the
     * read throws.
     */
    public static String getMultiConnectSwitchSate(Context context, String address) {
        String state = "";
        try {
            if (!TextUtils.isEmpty(address) && context != null) {
                state = context.getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_MULTI_PROCESS).getString("multiconnect_switch_state" + address, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getMultiConnectSwitchSate: " + state);
        return state;
    }

    /**
     * Delegates to the address overload; a null context or device gives "" without touching
     * preferences.
     */
    public static String getAudioSwitchSate(Context context, BluetoothDevice bluetoothDevice) {
        if (context == null || bluetoothDevice == null) {
            return "";
        }
        try {
            return getAudioSwitchSate(context, bluetoothDevice.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAudioSwitchSate(Context context, String address) {
        String state = "";
        try {
            if (!TextUtils.isEmpty(address) && context != null) {
                state = context.getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_MULTI_PROCESS).getString("audio_switch_state" + address, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getAudioSwitchSate: " + state);
        return state;
    }

    /**
     * A stored value always wins; only when none is saved does it fall back to
     * isSupportAudioSwitch, turning an unset flag into "1" for supported devices. A stored "0"
     * therefore stays off even on a supported device.
     */
    public static String getAudioSwitchSate(Context context, String address, String deviceId) {
        String state = "";
        try {
            if (!TextUtils.isEmpty(address) && context != null) {
                state = context.getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_MULTI_PROCESS).getString("audio_switch_state" + address, "");
                // isSupportAudioSwitch catches only JSONException; other exceptions from the
                // reflective lookup are caught by the surrounding try here and leave state as "".
                if (TextUtils.isEmpty(state) && isSupportAudioSwitch(context, deviceId)) {
                    state = "1";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getAudioSwitchSate: " + state);
        return state;
    }

    /**
     * True only when the resolved state is exactly "1", so an empty, "0" or any other stored value
     * means not permitted.
     */
    public static boolean isPermitAudioSwitchFeature(Context context, String address, String deviceId) {
        try {
            return "1".equals(getAudioSwitchSate(context, address, deviceId));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the device-info JSON array through InflectHelper and returns the "audio_switch" flag
     * of the first entry whose "products" contains "[ALL]" or the current product and whose
     * "deviceId" equals the argument. If isSupportedFeature is false no entry can match, and an
     * empty deviceId or no match returns false.
     */
    public static boolean isSupportAudioSwitch(Context context, String deviceId) {
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                Object multiFeatureManagerinstance = InflectHelper.getMultiFeatureManagerinstance(context);
                boolean isSupportedFeature = InflectHelper.isSupportedFeature(multiFeatureManagerinstance, deviceId);
                JSONArray jSONArray = new JSONArray(InflectHelper.doGetDeviceInfo(multiFeatureManagerinstance));
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    String optString = jSONObject.optString("products");
                    // This is a substring test, so a "products" value matches whenever it contains
                    // the product name anywhere, not only as an exact list element.
                    if (optString.contains("[ALL]") || optString.contains(Util.getProduct())) {
                        if (deviceId.equals(jSONObject.optString("deviceId")) && isSupportedFeature) {
                            return jSONObject.optBoolean("audio_switch");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the newer cast-state key first and falls back to the older key only when the newer
     * one is null or empty; only the string "1" counts as active, and a null context returns
     * false.
     */
    public static boolean isWirelessDisplay(Context context) {
        if (context != null) {
            try {
                String string = Settings.Global.getString(context.getContentResolver(), "miplay_audio_cast_state");
                if (TextUtils.isEmpty(string)) {
                    Log.d(TAG, "new state not exist, use old");
                    string = Settings.Global.getString(context.getContentResolver(), SETTINGS_PROVIDER_DLNA);
                }
                Log.d(TAG, "isWirelessDisplay = " + string);
                if ("1".equals(string)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True only when the secure synergy_mode setting is exactly "1"; a missing setting or a null
     * context yields false.
     */
    public static boolean isMirrorCast(Context context) {
        if (context != null) {
            try {
                String string = Settings.Secure.getString(context.getContentResolver(), SYNERGY_MODE);
                Log.d(TAG, "isMirrorCast state = " + string);
                if ("1".equals(string)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads the global int with a default of 0, so a missing setting reads as not restricted; only
     * the value 1 returns true. The context is dereferenced without a null check.
     */
    public static boolean isBTHalfclose(Context context) {
        int i = Settings.Global.getInt(context.getContentResolver(), "bluetooth_restricte_state", 0);
        Log.d(TAG, "BT Halfclose state = " + i);
        return i == 1;
    }

    /**
     * Builds a map from each row's "mac" column to its "accountKey" column from the synced-data
     * provider. A null context, a null resolver, a null cursor or zero rows all give an empty map,
     * never null.
     */
    public static HashMap<String, String> getAcountKeys(Context context) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                // try-with-resources closes the cursor even when reading a row throws; a missing
                // column makes getColumnIndex return -1, the read throws, and whatever rows were
                // already read stay in the map.
                try (Cursor query = contentResolver.query(URI_SYNCED, null, null, null, null)) {
                    if (query != null && query.getCount() > 0) {
                        while (query.moveToNext()) {
                            if (query != null) {
                                String accountKey = query.getString(query.getColumnIndex("accountKey"));
                                // Rows sharing a MAC overwrite one another, so the last row read
                                // wins.
                                hashMap.put(query.getString(query.getColumnIndex("mac")), accountKey);
                            }
                        }
                    } else {
                        Log.d(TAG, "local data is empty");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return hashMap;
    }

    /**
     * Settings.Secure.getInt without a default throws when the key is absent; that exception is
     * caught and the method returns false, as it does for any value other than 1.
     */
    public static boolean isGameMode(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        boolean isBoosting = false;
        try {
            int i = Settings.Secure.getInt(context.getContentResolver(), KEY_GAMEBOOSTER);
            Log.d(TAG, "gameboosting=" + i);
            if (i == 1) {
                isBoosting = true;
            }
            result = isBoosting;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void debugLog(String tag, String message) {
        if (LOG_DEBUG) {
            Log.d(tag, message);
        }
    }

    /**
     * Needs at least four bytes, otherwise returns "". Bytes 0 and 1 are read big-endian and ORed
     * with 0x20000, giving six digits that start with "02"; bytes 2 and 3 are read little-endian
     * into four digits. For example, {0x01, 0x02, 0x34, 0x12} becomes "020102" + "1234" =
     * "0201021234", the same ten-digit shape as the IDs in the version lists.
     */
    public static String getDeviceIdFromV2(byte[] data) {
        String deviceId = "";
        if (data != null) {
            try {
                if (data.length >= 4) {
                    String format = String.format(Locale.US, "%06X", Integer.valueOf(0x20000 | ((data[0] & 255) << 8) | (data[1] & 255)));
                    deviceId = format + String.format(Locale.US, "%04X", Integer.valueOf(((data[3] & 255) << 8) | (data[2] & 255)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return deviceId;
    }

    /**
     * Compares the hash code of this process's user handle with the current foreground user from
     * Util, treating that hash code as the numeric user id; true only when the two are equal.
     */
    public static boolean checkCallerIsActiveUser() {
        int hashCode = android.os.Process.myUserHandle().hashCode();
        int activityManagerCurrentUser = Util.getActivityManagerCurrentUser();
        Log.d(TAG, "my thread User = " + hashCode + ", currentUserId = " + activityManagerCurrentUser);
        return activityManagerCurrentUser == hashCode;
    }

    /**
     * Saves the command-version string under the "bt_new_audio_switch_at" prefix and always
     * returns the state it was given, whether or not anything was written.
     */
    public static String setAudioSwitchATState(Context context, BluetoothDevice bluetoothDevice, String state) {
        try {
            if (!TextUtils.isEmpty(state) && bluetoothDevice != null && context != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_MULTI_PROCESS);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("bt_new_audio_switch_at" + bluetoothDevice.getAddress(), state);
                    edit.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "setNewAudioSwitchAT: " + state);
        return state;
    }

    /**
     * Reads back the value saved by setAudioSwitchATState; returns "" for a null device, a null
     * context or an unsaved address. The log tag text is shared with the multi-connect getter.
     */
    public static String getAudioSwitchATState(Context context, BluetoothDevice bluetoothDevice) {
        String state = "";
        if (bluetoothDevice != null) {
            try {
                if (context != null) {
                    state = context.getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_MULTI_PROCESS).getString("bt_new_audio_switch_at" + bluetoothDevice.getAddress(), "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getMultiConnectSwitchSate: " + state);
        return state;
    }

    /**
     * The old list is checked before the new-and-old list, and the two lists share no entries, so
     * the order does not change the result. An empty or unlisted ID falls through to "2".
     */
    public static String getAudioSwitchAtVersion(String deviceId) {
        try {
            if (TextUtils.isEmpty(deviceId)) {
                return "2";
            }
            if (IS_OLD_AUDIO_SWITCH_AT_DEVICEID.contains(deviceId)) {
                return "0";
            }
            if (IS_NEW_AND_OLD_AUDIO_SWITCH_AT_DEVICEID.contains(deviceId)) {
                return "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "2";
    }

    /**
     * Reads the ID cached under the "saved" prefix plus the address in the shared preferences
     * file; returns "" when the device is null, the context is null, nothing is cached, or the
     * read throws.
     */
    public static String getDeviceId(BluetoothDevice bluetoothDevice, Context context) {
        String deviceId = "";
        if (bluetoothDevice != null) {
            try {
                if (context != null) {
                    deviceId = context.getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_MULTI_PROCESS).getString("saved" + bluetoothDevice.getAddress(), "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return deviceId;
    }
}
