/*
 * Static helpers for the audio auto-switch code. They read and write per-device switch states in
 * the DeviceIdCached preferences, query system settings such as game boosting, mirror casting,
 * wireless audio cast and Bluetooth restriction, load synced account keys from a content provider,
 * and convert between hex and device ids. State reads are keyed by a prefix followed by the device
 * address. When nothing is stored, getAudioSwitchStateOrDefault falls back to the cloud feature
 * list through isAudioSwitchSupported. Most methods catch their own exceptions, print the stack
 * trace and return an empty string, false, zero or an empty collection, so callers get a default
 * rather than an error.
 */
package app.bluetooth.connect;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.AdvDataUtils;
import com.android.bluetooth.ble.DeviceUtils2;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;
import app.bluetooth.plugin.ProvisionUtil2;
import storage.SharedPrefsUtils;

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

public class AudioSwitchConst {
    /**
     * Both log-tag flags are read once when the class loads, so changing the log property later
     * has no effect until the process restarts.
     */
    public static final boolean debugAudioSwitch = Log.isLoggable("audioswitchbtdebug", Log.VERBOSE);
    public static final boolean debugPair = Log.isLoggable("audioswitchpairdebug", Log.VERBOSE);
    /**
     * Fixed at class load; it gates logDebug and the value print in xorWithHash.
     */
    public static final boolean debugLog = ProvisionUtil2.isRootBuild();
    public static final ParcelUuid serviceUuid = ParcelUuid.fromString("0000fd2d-0000-1000-8000-00805f9b34fb");
    private static final Uri syncedDataUri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/synceddata");
    /**
     * The package lists are wrapped in ArrayList, so unlike a bare Arrays.asList they can grow or
     * shrink at runtime; they are public and unsynchronized.
     */
    public static final List systemUiPackages = new ArrayList(Arrays.asList("com.android.systemui"));
    public static final List gamePackages = new ArrayList(Arrays.asList("com.tencent.tmgp.pubgmhd", "com.ss.android.ugc.aweme", "com.tencent.tmgp.sgame"));
    public static final List mapPackages = new ArrayList(Arrays.asList("com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map", "com.youqu.bbdmg.mi"));
    public static final boolean isInternationalBuild = Build.IS_INTERNATIONAL_BUILD;
    /**
     * getDeviceTypeCode matches these exactly and case-sensitively, checking typeZeroCodes before
     * typeOneCodes.
     */
    private static final List typeZeroCodes = new ArrayList(Arrays.asList("0201010005", "0201010006", "0201010007", "020101000B", "020101000C", "0201010002", "0201010003", "0201010004", "020101000E", "01011803", "01011606", "01011607", "01011703", "01011704", "01011603", "01011604", "01011706", "01011605"));
    private static final List typeOneCodes = new ArrayList(Arrays.asList("0201010019", "020101001A", "01011807", "01011900"));

    // XORs the value with the low six bits of the first SHA-256 byte of the hex device id
    public static byte xorWithHash(byte value, String deviceId) {
        // Zero is also the failure result, so a thrown exception and a genuine XOR result of zero
        // look the same to the caller.
        byte b = 0;
        try {
            // A null, blank or malformed id becomes an empty array, which still hashes, so a bad
            // id does not by itself make the method fail.
            byte[] hexToBytes = hexToBytes(deviceId);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(hexToBytes);
            byte[] digest = messageDigest.digest();
            if (digest.length > 0) {
                // Masking with 63 keeps only the low six bits of the hash byte, so the top two
                // bits of value always pass through unchanged; for example value 0xC5 with hash
                // byte 0xFF gives 0xC5 ^ 0x3F = 0xFA.
                b = (byte) (value ^ (digest[0] & 63));
                if (debugLog) {
                    Log.d("MiuiAutoSwitchConst", "decry value " + ((int) b));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Maps each row's mac column to its accountKey column, and a repeated mac keeps the last row's
     * key. A null context or resolver gives an empty map; on an exception the method returns
     * whatever rows were added before it.
     */
    public static HashMap loadSyncedDevices(Context context) {
        HashMap hashMap = new HashMap();
        if (context == null) {
            return hashMap;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return hashMap;
        }
        try {
            Cursor query = contentResolver.query(syncedDataUri, null, null, null, null);
            // The nested try closes the cursor on both paths and attaches a close failure to the
            // original error, the same handling try-with-resources gives.
            try {
                if (query == null || query.getCount() <= 0) {
                    Log.d("MiuiAutoSwitchConst", "local data is empty");
                } else {
                    while (query.moveToNext()) {
                        String string = query.getString(query.getColumnIndex("accountKey"));
                        hashMap.put(query.getString(query.getColumnIndex("mac")), string);
                    }
                }
                if (query != null) {
                    query.close();
                }
            } catch (Throwable th) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    public static boolean isCurrentUser() {
        int currentUserId;
        // The defaults -1000 and -1 differ, so if reading this process's user handle throws, the
        // comparison returns false.
        int myUserId = -1000;
        try {
            // The hash code of this process's user handle serves as its user id and is compared
            // with the foreground user reported by ActivityManager.
            myUserId = android.os.Process.myUserHandle().hashCode();
            currentUserId = ActivityManager.getCurrentUser();
        } catch (Exception e) {
            e.printStackTrace();
            currentUserId = -1;
        }
        Log.d("MiuiAutoSwitchConst", "my thread User = " + myUserId + ", currentUserId = " + currentUserId);
        return currentUserId == myUserId;
    }

    /**
     * Reads the key multiconnect_switch_state followed by the device address; returns empty when
     * either argument is null or the read throws.
     */
    public static String getMultiConnectSwitchState(Context context, BluetoothDevice device) {
        String stringPref = "";
        if (device != null && context != null) {
            try {
                stringPref = SharedPrefsUtils.getStringPref(context, "DeviceIdCached", "multiconnect_switch_state" + device.getAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("MiuiAutoSwitchConst", "getMultiConnectSwitchSate: " + stringPref);
        return stringPref;
    }

    /**
     * Classifies an id as "0", "1" or "2" by exact list lookup, and empty, null or unknown ids
     * give "2". For example "01011900" gives "1", "0201010005" gives "0", and the lowercase
     * "020101000b" gives "2" because matching is case-sensitive.
     */
    public static String getDeviceTypeCode(String input) {
        String typeCode = "2";
        try {
            if (!TextUtils.isEmpty(input)) {
                if (typeZeroCodes.contains(input)) {
                    typeCode = "0";
                } else if (typeOneCodes.contains(input)) {
                    typeCode = "1";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeCode;
    }

    /**
     * Parses pairs of hex digits, and an odd trailing digit is dropped, so "0A1" becomes the
     * single byte 0x0A. An unparsable pair discards the partial result and returns an empty array,
     * as do null and blank input.
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString != null && !hexString.trim().equals("")) {
            byte[] bArr = new byte[hexString.length() / 2];
            try {
                for (int i = 0; i < hexString.length() / 2; i++) {
                    int charIndex = i * 2;
                    bArr[i] = (byte) Integer.parseInt(hexString.substring(charIndex, charIndex + 2), 16);
                }
                return bArr;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new byte[0];
    }

    public static String bytesToHex(byte[] bytes) {
        // Nothing guards against null here, so a null array throws NullPointerException to the
        // caller.
        char[] cArr = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int charIndex = i * 2;
            char[] hexDigits = AdvDataUtils.HEX_DIGITS;
            // The byte is sign-extended to int before the shift, but masking with 15 keeps only
            // the high nibble, so 0xF0 still maps to the digit at index 15.
            cArr[charIndex] = hexDigits[(bytes[i] >>> 4) & 15];
            cArr[charIndex + 1] = hexDigits[bytes[i] & 15];
        }
        return new String(cArr);
    }

    /**
     * Reads the key saved followed by the device address; returns an empty string on null
     * arguments or a failed read.
     */
    public static String getSavedState(BluetoothDevice device, Context context) {
        if (device == null || context == null) {
            return "";
        }
        try {
            return SharedPrefsUtils.getStringPref(context, "DeviceIdCached", "saved" + device.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same stored read as getAudioSwitchStateByAddress, using the device's address.
     */
    public static String getAudioSwitchState(Context context, BluetoothDevice device) {
        if (context == null || device == null) {
            return "";
        }
        try {
            return getAudioSwitchStateByAddress(context, device.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Builds a hex id from the first two bytes (with 0x20000 set) and the next two bytes little-endian
    public static String formatDeviceId(byte[] data) {
        String deviceId = "";
        if (data == null) {
            return "";
        }
        try {
            if (data.length >= 4) {
                // Because 0x20000 is ORed in, the six-digit high part always starts with 02. For
                // example bytes 01 02 03 04 give highPart 0x20102, printed as 020102, and lowPart
                // 0x0403, so the result is 0201020403. Fewer than four bytes give an empty string.
                int highPart = ((data[0] & 255) << 8) | 131072 | (data[1] & 255);
                int lowPart = ((data[3] & 255) << 8) | (data[2] & 255);
                StringBuilder sb = new StringBuilder();
                Locale locale = Locale.US;
                deviceId = sb.append(String.format(locale, "%06X", Integer.valueOf(highPart))).append(String.format(locale, "%04X", Integer.valueOf(lowPart))).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Returns the stored audio_switch_state for the address. When nothing is stored and the
     * feature list marks the device id as supported, it reports "1" without saving it.
     */
    public static String getAudioSwitchStateOrDefault(Context context, String address, String deviceId) {
        String state = "";
        try {
            if (!TextUtils.isEmpty(address) && context != null) {
                state = SharedPrefsUtils.getStringPref(context, "DeviceIdCached", "audio_switch_state" + address);
                if (TextUtils.isEmpty(state) && isAudioSwitchSupported(context, deviceId)) {
                    state = "1";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MiuiAutoSwitchConst", "getAudioSwitchSate: " + state);
        return state;
    }

    /**
     * Returns the raw stored value with no fallback; empty on a null context, an empty address or
     * a failed read.
     */
    public static String getAudioSwitchStateByAddress(Context context, String address) {
        String stringPref = "";
        try {
            if (!TextUtils.isEmpty(address) && context != null) {
                stringPref = SharedPrefsUtils.getStringPref(context, "DeviceIdCached", "audio_switch_state" + address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MiuiAutoSwitchConst", "getAudioSwitchSate: " + stringPref);
        return stringPref;
    }

    /**
     * There is no null guard or catch, so a null context throws to the caller. A missing setting
     * reads as 0, and only the exact value 1 counts as restricted.
     */
    public static boolean isBluetoothRestricted(Context context) {
        int i = Settings.Global.getInt(context.getContentResolver(), "bluetooth_restricte_state", 0);
        Log.d("MiuiAutoSwitchConst", "BT Halfclose state = " + i);
        return i == 1;
    }

    public static boolean isGameBoosting(Context context) {
        if (context != null) {
            try {
                // getInt without a default throws SettingNotFoundException when the key is absent,
                // and the catch turns that into false.
                int i = Settings.Secure.getInt(context.getContentResolver(), "gb_boosting");
                Log.d("MiuiAutoSwitchConst", "gameboosting=" + i);
                return i == 1;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static boolean isMirrorCasting(Context context) {
        if (context != null) {
            try {
                String string = Settings.Secure.getString(context.getContentResolver(), "synergy_mode");
                Log.d("MiuiAutoSwitchConst", "isMirrorCast state = " + string);
                // Only the exact string "1" counts; a null or other value gives false.
                if ("1".equals(string)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * True only when the stored or defaulted state is exactly "1".
     */
    public static boolean isAudioSwitchEnabled(Context context, String address, String deviceId) {
        try {
            return "1".equals(getAudioSwitchStateOrDefault(context, address, deviceId));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAudioSwitchSupported(Context context, String deviceId) {
        try {
            // Answers from the first entry whose products string contains [ALL] or this device's
            // product name as a substring, whose deviceId equals the given id, and whose feature
            // is supported. optBoolean gives false when audio_switch is absent. Only JSONException
            // is caught, so other exceptions, such as a null deviceId reaching equals, pass to the
            // caller.
            JSONArray jSONArray = new JSONArray(MultiFeatureManager.getInstance(context).getDeviceInfo());
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String optString = jSONObject.optString("products");
                if ((optString.contains("[ALL]") || optString.contains(DeviceUtils2.getProductDevice())) && deviceId.equals(jSONObject.optString("deviceId")) && MultiFeatureManager.getInstance(context).isSupportedFeature(deviceId)) {
                    return jSONObject.optBoolean("audio_switch");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isWirelessDisplay(Context context) {
        if (context != null) {
            try {
                String string = Settings.Global.getString(context.getContentResolver(), "miplay_audio_cast_state");
                // The older setting is read only when the newer key is null or empty; in either
                // case only "1" means true.
                if (TextUtils.isEmpty(string)) {
                    Log.d("MiuiAutoSwitchConst", "new state not exist, use old");
                    string = Settings.Global.getString(context.getContentResolver(), "optimize_for_MiuiAudioplaybackRecorder");
                }
                Log.d("MiuiAutoSwitchConst", "isWirelessDisplay = " + string);
                if ("1".equals(string)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static void logMacAddress(String key, String mac) {
        try {
            if (BluetoothAdapter.checkBluetoothAddress(mac)) {
                int length = mac.length();
                // A valid address is 17 characters, so substring(9) logs only the last three
                // octets: AA:BB:CC:DD:EE:FF logs DD:EE:FF. Invalid addresses, including lowercase
                // ones, are not logged at all.
                Log.d("MiuiAutoSwitchConst", key + ", mac= " + mac.substring(9, length));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores time through putLeAudioString, passing the address and key separately, and returns
     * time unchanged whether or not it was saved. An empty time or null arguments skip the write.
     */
    public static String setNewAudioSwitchAt(Context context, BluetoothDevice device, String time) {
        if (!TextUtils.isEmpty(time) && device != null && context != null) {
            try {
                SharedPrefsUtils.putLeAudioString(context, device.getAddress(), "DeviceIdCached", "bt_new_audio_switch_at", time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("MiuiAutoSwitchConst", "setNewAudioSwitchAT: " + time);
        return time;
    }

    /**
     * Empty states are never written, so this method cannot clear a stored value.
     */
    public static void saveAudioSwitchState(Context context, BluetoothDevice device, String state) {
        Log.d("MiuiAutoSwitchConst", "saveAudioSwitchSate: " + state);
        if (!TextUtils.isEmpty(state) && device != null && context != null) {
            try {
                SharedPrefsUtils.putLeAudioString(context, device.getAddress(), "DeviceIdCached", "audio_switch_state", state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveMultiConnectSwitchState(Context context, BluetoothDevice device, String state) {
        Log.d("MiuiAutoSwitchConst", "saveMultiConnectSwitchSate: " + state);
        if (!TextUtils.isEmpty(state) && device != null && context != null) {
            try {
                SharedPrefsUtils.putLeAudioString(context, device.getAddress(), "DeviceIdCached", "multiconnect_switch_state", state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs only when debugLog was true at class load.
     */
    public static void logDebug(String tag, String msg) {
        if (debugLog) {
            Log.d(tag, msg);
        }
    }
}
