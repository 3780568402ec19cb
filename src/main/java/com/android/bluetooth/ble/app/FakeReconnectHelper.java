/*
 * Keeps per-device identifiers and a battery level in the multi-process deviceATInfo preferences
 * and later turns them into a vendor-specific headset event. storeDeviceIds, or restoreDeviceIds
 * using a JSON file read on one product only, saves "majorId,minorId,miStatId" under "deviceId"
 * plus the address. checkAndStoreBattery saves a hex level under "atbattery" plus the address, but
 * only once ids exist. sendBatteryAtEvents needs both entries and a resource record for the
 * miStatId that allows fake reconnect, then builds a hex payload and queues it twice on
 * MiuiFastConnectService. deleteDeviceAtInfo removes the entries for an address.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class FakeReconnectHelper {
    private static final String TAG = "MiuiFastConnectFakeReconnect";
    private static final String DEVICE_AT_INFO = "deviceATInfo";

    /**
     * Ids are saved as given; storeDeviceId never overwrites an existing entry, so the first ids
     * recorded for an address remain until deleteDeviceAtInfo runs.
     */
    public static void storeDeviceIds(BluetoothDevice device, String miStatId, String majorId, String minorId, Context context) {
        try {
            String address = device.getAddress();
            storeDeviceId(address, majorId, minorId, context, miStatId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restoreDeviceIds(BluetoothDevice device, String miStatId, Context context) {
        try {
            // The miStatId argument only selects the JSON entry; the miStatId actually stored is
            // the third part of that entry.
            String deviceInfo = fetchFakeReconnectInfo(device, miStatId, context);
            if (!TextUtils.isEmpty(deviceInfo)) {
                // The entry must have exactly three non-empty parts joined by '+', e.g. "A+B+C" is
                // stored as "A,B,C", while "A+B" or "A++C" is ignored.
                String[] deviceIdInfos = deviceInfo.split("\\+");
                if (deviceIdInfos.length != 3 ||
                        TextUtils.isEmpty(deviceIdInfos[0]) ||
                        TextUtils.isEmpty(deviceIdInfos[1]) ||
                        TextUtils.isEmpty(deviceIdInfos[2])) {
                    Log.d(TAG, "deviceIdInfos[] is null");
                    return;
                }
                storeDeviceId(device.getAddress(), deviceIdInfos[0], deviceIdInfos[1], context, deviceIdInfos[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteDeviceAtInfo(String address,  Context context) {
        Log.d(TAG, "delete device AT info!");
        try {
            if (!TextUtils.isEmpty(address) && context != null) {
                SharedPreferences sharePrefs = context.getSharedPreferences(DEVICE_AT_INFO, Context.MODE_MULTI_PROCESS);
                if (sharePrefs != null) {
                    SharedPreferences.Editor editor = sharePrefs.edit();
                    Map < String, ?> atInfoMap = sharePrefs.getAll();
                    if (atInfoMap != null && atInfoMap.keySet() != null && atInfoMap.keySet().size() > 0) {
                        for (String key : atInfoMap.keySet()) {
                            // A substring match removes both the "deviceId" and the "atbattery"
                            // key for the address, along with any other key containing it.
                            if (!TextUtils.isEmpty(key) && key.contains(address)) {
                                editor.remove(key);
                            }
                        }
                        // commit writes synchronously; when the preferences hold no keys, nothing
                        // is committed.
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkAndStoreBattery(BluetoothDevice device, int battery, Context context) {
        if (device == null || context == null) {
            Log.e(TAG, "checkAndStoreBattery " + device + " " + context);
            return;
        }
        String address = device.getAddress();
        // A level is kept only for devices that already have stored ids, since sendBatteryAtEvents
        // needs both entries.
        String deviceId = getDeviceId(address, context);
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Values outside 0..100 are dropped; a kept value is stored as lower-case hex without
        // padding, e.g. 100 becomes "64" and 5 becomes "5".
        if (battery >= 0 && battery <= 100) {
            String convertHexBattery = Integer.toHexString(battery);
            storeBattery(address, convertHexBattery, context);
        }
    }

    public static void sendBatteryAtEvents(BluetoothDevice device, MiuiFastConnectService fastConnectService) {
        try {
            String battery = "";
            String address = device.getAddress();
            String deviceIdInfo = getDeviceId(address, fastConnectService);
            if (!TextUtils.isEmpty(deviceIdInfo)) {
                // The stored id has the form "majorId,minorId,miStatId"; anything other than three
                // non-empty parts stops the send.
                String[] deviceIdInfos = deviceIdInfo.split(",");
                if (deviceIdInfos.length != 3 ||
                        TextUtils.isEmpty(deviceIdInfos[0]) ||
                        TextUtils.isEmpty(deviceIdInfos[1]) ||
                        TextUtils.isEmpty(deviceIdInfos[2])) {
                    Log.d(TAG, "deviceId is null or address is null");
                    return;
                }
                // The record is looked up under the miStatId part, in
                // fc_resources/<miStatId>/resource_record.xml; getResourceFile returns null only
                // for null arguments, so a missing file is left to the loader.
                File file = getResourceFile(deviceIdInfos[2], "resource_record.xml", fastConnectService);
                if (file == null) {
                    return;
                }
                Log.d(TAG, deviceIdInfos[0] + deviceIdInfos[1] + deviceIdInfos[2] + file);
                Document fileDocument = CloudResourceManager.getInstance().loadResourceRecordXml(file);
                ResourceRecord resRecord = CloudResourceManager.getInstance().parseRecordXml(deviceIdInfos[2], fileDocument);
                // No event is sent unless the parsed record exists and allows fake reconnect.
                if (resRecord == null || !resRecord.supportFakeReconnect) {
                    return;
                }
                battery = getBattery(address, fastConnectService);
                if (!TextUtils.isEmpty(deviceIdInfos[2]) && !TextUtils.isEmpty(battery)) {
                    // Pads the hex level to two digits so the payload field keeps its width, e.g.
                    // "5" becomes "05" while "64" stays as is.
                    if (battery.length() == 1) {
                        battery = "0" + battery;
                    }
                    fastConnectService.resetCanceledDeviceMap(device);
                    // Two commands that differ only in the position field are queued as message
                    // 24, the first with no delay and the second 50 ms later.
                    sendAtCommand(device, battery, deviceIdInfo, "01", 0L, fastConnectService);
                    sendAtCommand(device, battery, deviceIdInfo, "02", 50L, fastConnectService);
                }
                Log.d(TAG, "sendAtEvent: Battery: " + battery + ", miStatId : " + deviceIdInfos[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String fetchFakeReconnectInfo(BluetoothDevice device, String miStatId, Context context) {
        // The JSON lookup runs only when the ro.product.device property matches the one name
        // checked; on any other product this returns "" and restoreDeviceIds stores nothing.
        String device_name = SystemProperties.get("ro.product.device");
        if ("ishtar".equals(device_name)) {
            Log.d(TAG, "fetchAndParseFakeReconnectFDS");
            try {
                JSONObject json;
                String dirPath = context.getDataDir().getAbsolutePath();
                // getDataDir is the app's data root, so the relative path starts with /files to
                // land inside the files directory.
                String path = dirPath + getFakeReconnectJsonPath();
                // readFileToString returns null on failure, which the isEmpty check treats like an
                // empty file.
                String content = readFileToString(path);
                String deviceInfo = "";
                if (!TextUtils.isEmpty(content)) {
                    json = new JSONObject(content);
                    // optString yields "" for a missing key, which is handled the same as an empty
                    // entry.
                    deviceInfo = json.optString(miStatId);
                    Log.d(TAG, "deviceInfo: " + deviceInfo);
                    if (TextUtils.isEmpty(deviceInfo)) {
                        Log.d(TAG, "deviceIdInfo is null");
                        return "";
                    }
                    return deviceInfo;
                }
            } catch (Exception e) {
                Log.e(TAG, "fetchAndParseFakeReconnectFDS error");
                e.printStackTrace();
            }
        }
        return "";
    }

    private static void sendAtCommand(BluetoothDevice device, String battery, String deviceIdInfo, String position, long delayTime, MiuiFastConnectService fastConnectService) {
        try {
            String[] deviceIdInfos = deviceIdInfo.split(",");
            String deviceAddress = device.getAddress();
            String[] devices = deviceAddress.split(":");
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            String localAddress = bluetoothAdapter.getAddress();
            String[] addresses = localAddress.split(":");
            // Repeats the three-part id check because this method splits the id string again on
            // its own.
            if (deviceIdInfos.length != 3 ||
                    TextUtils.isEmpty(deviceIdInfos[0]) ||
                    TextUtils.isEmpty(deviceIdInfos[1]) ||
                    TextUtils.isEmpty(deviceIdInfos[2]) ||
                    devices == null ||
                    addresses == null) {
                Log.d(TAG, "deviceId is null or address is null");
                return;
            }
            // Field order: a fixed prefix, the position, majorId, a fixed literal, minorId, the
            // two-digit battery, "00", the last three local adapter octets reversed, then the
            // remote octets in the order 2,1,3,6,5,4; e.g. remote "AA:BB:CC:DD:EE:FF" contributes
            // "BBAACCFFEEDD" and local "11:22:33:44:55:66" contributes "665544".
            String atString = "FF0102010220" + position + "02011A1BFF8F031601" + deviceIdInfos[0] + "8046" + deviceIdInfos[1] + battery + "00" +
                    addresses[addresses.length - 1] + addresses[addresses.length - 2] + addresses[addresses.length - 3] +
                    devices[1] + devices[0] + devices[2] +
                    devices[5] + devices[4] + devices[3] + "00000000000000FF";
            // The payload holds no comma, so parseAtArgs returns it as a single argument, kept as
            // a String because it does not parse as an int.
            Object[] atObjects = parseAtArgs(atString);
            Intent intent = new Intent();
            intent.putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD", "+XIAOMI");
            intent.putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE", 2);
            intent.putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS", atObjects);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            if (fastConnectService != null) {
                // Without a service the intent is built but never queued.
                fastConnectService.sendMessageDelayObject(24, 0, 0, intent, delayTime, false);
            }
            Log.d(TAG, "send atString: " + atString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getBattery(String address, Context context) {
        try {
            if (!TextUtils.isEmpty(address) && context != null) {
                SharedPreferences sharePrefs = context.getSharedPreferences(DEVICE_AT_INFO, Context.MODE_MULTI_PROCESS);
                if (sharePrefs != null) {
                    // Returns "" rather than null when no level is stored, which
                    // sendBatteryAtEvents treats as nothing to send.
                    String battery = sharePrefs.getString("atbattery" + address, "");
                    Log.d(TAG, "get battery:" + battery + ", address: " + address);
                    if (!TextUtils.isEmpty(battery)) {
                        return battery;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static void storeBattery(String address, String battery, Context context) {
        try {
            if (!TextUtils.isEmpty(address) && context != null) {
                SharedPreferences sharePrefs = context.getSharedPreferences(DEVICE_AT_INFO, Context.MODE_MULTI_PROCESS);
                if (sharePrefs != null) {
                    SharedPreferences.Editor editor = sharePrefs.edit();
                    editor.putString("atbattery" + address, battery);
                    editor.commit();
                    Log.d(TAG, "store battery: " + battery + ", address: " + address);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getDeviceId(String address, Context context) {
        try {
            if (!TextUtils.isEmpty(address) && context != null) {
                SharedPreferences sharePrefs = context.getSharedPreferences(DEVICE_AT_INFO, Context.MODE_MULTI_PROCESS);
                if (sharePrefs != null) {
                    // Returns "" when no ids are stored; callers treat an empty result as an
                    // unknown device.
                    String deviceId = sharePrefs.getString("deviceId" + address, "");
                    if (!TextUtils.isEmpty(deviceId)) {
                        return deviceId;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static void storeDeviceId(String address, String majorId, String minorId, Context context, String miStatId) {
        // An empty miStatId blocks storing even when the address is present; majorId and minorId
        // are not checked here.
        if (!TextUtils.isEmpty(address) && context != null && !TextUtils.isEmpty(miStatId)) {
            SharedPreferences sharePrefs = context.getSharedPreferences(DEVICE_AT_INFO, Context.MODE_MULTI_PROCESS);
            if (sharePrefs != null) {
                String deviceId = sharePrefs.getString("deviceId" + address, "");
                // Only a first write succeeds; when an entry exists, the new ids are discarded.
                if (TextUtils.isEmpty(deviceId)) {
                    SharedPreferences.Editor editor = sharePrefs.edit();
                    editor.putString("deviceId" + address, majorId + "," + minorId + "," + miStatId);
                    editor.commit();
                    Log.d(TAG, "store majorId: " + majorId + ", minorId: " + minorId);
                } else {
                    Log.d(TAG, "deviceid exist for " + deviceId);
                    return;
                }
            } else {
                return;
            }
        } else {
            Log.d(TAG, "address is null or deviceId is null");
        }
    }

    /**
     * Splits on commas outside double quotes; each token becomes an Integer when it parses as a
     * decimal int and stays a String otherwise, e.g. "1,ab" gives [1, "ab"], a trailing comma adds
     * a final "", and an empty input gives [""].
     */
    private static Object[] parseAtArgs(String atString) {
        List<Object> argsList = new ArrayList();
        int i = 0;
        // The <= bound lets the token after the last comma, even an empty one, still be read;
        // after it, i passes the length and the loop ends.
        while (i <= atString.length()) {
            int j = indexOfUnquoted(',', atString, i);
            String token = atString.substring(i, j);
            try {
                argsList.add(new Integer(token));
            } catch (NumberFormatException nfe) {
                argsList.add(token);
            }
            i = j + 1;
        }
        return argsList.toArray();
    }

    /**
     * Returns text.length() when no unquoted match exists. An unmatched quote hides the rest of the
     * string.
     */
    private static int indexOfUnquoted(char targetChar, String text, int fromIndex) {
        for (int i = fromIndex; i < text.length(); i++) {
            char c = text.charAt(i);
            // A quote jumps ahead to its closing quote, so commas inside quotes are skipped; e.g.
            // in "a,b",c the first match is at index 5.
            if (c == '\"') {
                int endQuote = text.indexOf('\"', i + 1);
                if (endQuote == -1) {
                    i = text.length();
                } else {
                    i = endQuote;
                }
            } else if (c == targetChar) {
                return i;
            }
        }
        return text.length();
    }

    private static File getResourceFile(String versionId, String file, Context context) {
        if (versionId == null || file == null || context == null) {
            return null;
        }

        return new File(context.getFilesDir() + File.separator + "fc_resources", versionId + File.separator + file);
    }

    private static String readFileToString(String filePath) {
        String strJson = null;
        if (TextUtils.isEmpty(filePath)) {
            // Returns null, not "", for an empty path and for any read error.
            return strJson;
        }

        File confFile = new File(filePath);
        FileReader fileReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            fileReader = new FileReader(confFile);
            // Decodes the file as UTF-8 and appends it one char at a time.
            inputStreamReader = new InputStreamReader(new FileInputStream(confFile), StandardCharsets.UTF_8);
            StringBuffer strBuffer = new StringBuffer();
            int ch = 0;
            while ((ch = inputStreamReader.read()) != -1) {
                strBuffer.append((char) ch);
            }
            strJson = strBuffer.toString();
        } catch (Exception e) {
            Log.e(TAG, "File Not Found");
            strJson = null;
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return strJson;
    }

    private static String getFakeReconnectJsonPath() {
        return "/files/fc_resources/00000101/fc_fake_reconnect.json";
    }
}
