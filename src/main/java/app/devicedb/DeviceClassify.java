/*
 * Answers content-provider style queries and inserts that map Bluetooth addresses to device
 * classification strings. query picks a branch from the last URI path segment: "version" returns a
 * fixed one-row cursor, "bluetoothaddress" returns headset rows built from device ids cached in
 * shared preferences, and "bluetoothaddress_soundbox" returns soundbox rows whose hex classify
 * data is decoded into readable capability text. insert stores the raw classify string under the
 * address in the "device_classify" preferences, which the soundbox query later reads back. Unknown
 * segments and any exception give a null cursor.
 */
package app.devicedb;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.app.NotifyFlagReader;

import storage.SharedPrefsUtils;

import java.util.Arrays;
import java.util.List;

public class DeviceClassify {


    /**
     * Accepts only the 17-character form with uppercase hex pairs and colons at positions 2, 5, 8,
     * 11 and 14; "AA:BB:CC:DD:EE:FF" passes, while lowercase or dash-separated addresses and null
     * fail.
     */
    private static boolean isValidMacAddress(String macAddress) {
        if (macAddress != null && macAddress.length() == 17) {
            for (int i = 0; i < macAddress.length(); i++) {
                char c = macAddress.charAt(i);
                int modulo = i % 3;
                // Positions 0 and 1 of each three-character group must be hex digits; position 2
                // must be the colon.
                if (modulo == 0 || modulo == 1) {
                    if ((c < '0' || c > '9') && (c < 'A' || c > 'F')) {
                        return false;
                    }
                } else if (modulo == 2 && c != ':') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes trailing zero padding and then restores a whole number of hex bytes: "41420000"
     * gives "4142", while "1230" strips to "123" and is padded back to "1230"; empty or all-zero
     * input gives "".
     */
    private static String removeZeroFlag(String str) {
        String dst = "";
        if (TextUtils.isEmpty(str)) {
            return dst;
        }
        // strip trailing '0' characters
        for (int i = str.length() - 1; i >= 0; i--) {
            // The first non-zero character found from the end marks the cut; if none is found, dst
            // stays "".
            if (str.charAt(i) != '0') {
                dst = str.substring(0, i + 1);
                break;
            }
        }
        // An odd length would leave a half byte for the hex decoder, so one '0' is appended.
        return dst.length() % 2 != 0 ? dst + "0" : dst;
    }

    /**
     * Looks in the "DeviceIdCached" store first and falls back to "HEADSET_DEVICE_ID_INFO", both
     * keyed by "saved" followed by the address.
     */
    private static String getDeviceIdFromPref(Context context, String deviceMac) {
        String deviceId = "";
        try {
            if (TextUtils.isEmpty(deviceMac)) {
                return deviceId;
            }
            deviceId = SharedPrefsUtils.getStringPref(context, "DeviceIdCached", "saved" + deviceMac);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            deviceId = SharedPrefsUtils.getStringPref(context, "HEADSET_DEVICE_ID_INFO", "saved" + deviceMac);
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            return deviceId;
        } finally {
            // The finally block logs on every path, including the early return for an empty
            // address.
            Log.d("DeviceClassify", "getCachedDeviceId: deviceId = " + deviceId);
        }
    }

    private static String getDeviceClassifyFromPref(String macAddress, Context context) {
        String dst = "";
        try {
            // Mode 0 is MODE_PRIVATE; this is the same file that saveClassifyData2Pref writes, and
            // a missing key reads as "".
            SharedPreferences preferences = context.getSharedPreferences("device_classify", 0);
            String deviceClassify = preferences.getString(macAddress, "");
            dst = deviceClassify;
            Log.d("DeviceClassify", "deviceClassify: " + dst);
            return dst;
        } catch (Exception e) {
            e.printStackTrace();
            return dst;
        }
    }

    /**
     * A null selectionArgs in either address branch throws inside the loop, and the catch turns it
     * into a null result.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs) {
        try {
            List<String> pathSegments = uri.getPathSegments();
            Log.d("DeviceClassify", "query table: device_classify projection: " + Arrays.toString(projection) + " selection: " + selection + " selectionArgs: " + Arrays.toString(selectionArgs) + " uri:" + pathSegments + "  pathSegments.size(): " + pathSegments.size());
            // An empty path makes the index -1, so get throws and the method returns null.
            String param = pathSegments.get(pathSegments.size() - 1);
            if ("version".equalsIgnoreCase(param)) {
                MatrixCursor versionCursor = new MatrixCursor(new String[]{"versionCode"});
                versionCursor.addRow(new Object[]{1L});
                return versionCursor;
            } else {
                if ("bluetoothaddress".equalsIgnoreCase(param)) {
                    MatrixCursor headsetCursor = new MatrixCursor(new String[]{"bluetoothaddress", "classify"});
                    for (String macAddress : selectionArgs) {
                        // A row is added only when the address is well formed and NotifyFlagReader
                        // approves its cached device id; the id is looked up again to build the
                        // "headset/" value.
                        if (isValidMacAddress(macAddress) && NotifyFlagReader.getNotifyFlags(getDeviceIdFromPref(context, macAddress), context)) {
                            headsetCursor.addRow(new Object[]{macAddress, "headset/" + getDeviceIdFromPref(context, macAddress)});
                        }
                    }
                    return headsetCursor;
                }
                if ("bluetoothaddress_soundbox".equalsIgnoreCase(param)) {
                    MatrixCursor soundboxCursor = new MatrixCursor(new String[]{"bluetoothaddress", "classify"});
                    for (String macAddress : selectionArgs) {
                        // Here the platform address check is used instead of isValidMacAddress;
                        // rows whose stored data decodes to "" are left out.
                        if (BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                            String classifyData = parseAndGetClassifyData(getDeviceClassifyFromPref(macAddress, context));
                            if (!TextUtils.isEmpty(classifyData)) {
                                soundboxCursor.addRow(new Object[]{macAddress, classifyData});
                            }
                        }
                    }
                    return soundboxCursor;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached for any segment other than the three handled names.
        return null;
    }

    /**
     * The first four hex characters (type and feature bytes) are skipped; for "0B01" + "41420000"
     * the padding is stripped to "4142", and those two bytes are decoded as UTF-8. Input shorter
     * than four characters throws and yields "".
     */
    private static String parseInternalName(String soundboxHex) {
        String dst = "";
        try {
            String substring = soundboxHex.substring(4);
            String internalHex = removeZeroFlag(substring);
            if (!TextUtils.isEmpty(internalHex)) {
                dst = new String(BleUtils.hexStringToBytes(internalHex), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dst;
    }

    /**
     * Returns 0 whenever the address passes the platform check, even if the classify value is
     * empty and nothing is saved; returns -1 for a null context or values, a bad address, or an
     * exception.
     */
    public static long insert(Context context, ContentValues contentValues) {
        String macAddress = null;
        if (context != null && contentValues != null) {
            try {
                macAddress = contentValues.getAsString("bluetoothaddress");
                if (BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                    saveClassifyData2Pref(context, macAddress, contentValues.getAsString("classify"));
                    return 0L;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1L;
    }

    private static String parseAndGetClassifyData(String classifyData) {
        // Stored data without the "soundbox/" marker gives "", so the soundbox query adds no row
        // for it.
        if (TextUtils.isEmpty(classifyData) || !classifyData.contains("soundbox/")) {
            return "";
        }
        return parseClassifyData(classifyData);
    }

    private static String parseClassifyData(String classifyData) {
        String dst = "";
        try {
            if (TextUtils.isEmpty(classifyData)) {
                return dst;
            }
            // Every "soundbox/" occurrence is removed, leaving only the hex payload; the prefix is
            // added back once on the next lines.
            String hexStr = classifyData.replace("soundbox/", dst);
            StringBuilder builder = new StringBuilder();
            builder.append("soundbox/" + hexStr);
            // Characters 2–3 are the feature byte: "0B05…" gives 5, which selects the
            // vela-with-screen label, and values outside 1–5 become "/undefined".
            int featureVal = Integer.parseInt(hexStr.substring(2, 4), 16);
            if (featureVal == 1) {
                builder.append("/linux screenless smart speaker");
            } else if (featureVal == 2) {
                builder.append("/android smart speaker with screen");
            } else if (featureVal == 5) {
                builder.append("/vela smart speaker with screen");
            } else if (featureVal == 4) {
                builder.append("/vela screenless smart speaker");
            } else if (featureVal == 3) {
                builder.append("/rtos screenless Bluetooth speaker");
            } else {
                builder.append("/undefined");
            }
            // Characters 0–1 are capability bit flags: 0x0B (binary 1011) sets bits 1, 2 and 8, so
            // the text reports RFCOMM, fastconnect and BLE support but no NFC.
            int typeVal = Integer.parseInt(hexStr.substring(0, 2), 16);
            if ((typeVal & 1) != 0) {
                builder.append("/rfcomm channel support connect");
            } else {
                builder.append("/rfcomm channel not support connect");
            }
            if ((typeVal & 2) != 0) {
                builder.append("/support MIUI fastconnect");
            } else {
                builder.append("/not support MIUI fastconnect");
            }
            if ((typeVal & 4) != 0) {
                builder.append("/support NFC connection to Bluetooth");
            } else {
                builder.append("/not Support NFC connection to Bluetooth");
            }
            if ((typeVal & 8) != 0) {
                builder.append("/support ble");
            } else {
                builder.append("/not support ble");
            }

            builder.append("/internal code name: " + parseInternalName(hexStr));
            dst = builder.toString();
            Log.d("DeviceClassify", "classifyData " + dst);
        } catch (Exception e) {
            e.printStackTrace();
            return dst;
        }
        return dst;
    }

    /**
     * apply() saves asynchronously; a null context or an empty address or value skips the write.
     */
    private static void saveClassifyData2Pref(Context context, String macAddress, String classifyData) {
        Log.d("DeviceClassify", "save to deviceclassify sp. device address: " + macAddress + " data: " + classifyData);
        if (context != null && !TextUtils.isEmpty(macAddress) && !TextUtils.isEmpty(classifyData)) {
            SharedPreferences preferences = context.getSharedPreferences("device_classify", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(macAddress, classifyData);
            editor.apply();
        }
    }
}
