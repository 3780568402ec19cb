/*
 * Keeps per-device records in the "deviceATInfo" shared preferences and later turns them into a
 * synthetic vendor headset event for a Bluetooth device. A device is registered either directly
 * through checkSupportAtEvent or by a key lookup in a downloaded JSON file, which stores
 * "major,minor,statId" under "deviceId"+address. checkAndStoreBattery then records a hex battery
 * level under "atbattery"+address, but only for registered devices. checkAndSendAtEvent reads both
 * records and checks the cloud resource record for the stat id; if fake reconnect is supported, it
 * builds a hex string and hands two intents to the service. deleteDeviceATInfo clears every key
 * holding the address.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class MiuiFastConnectFakeReconnect {
    private static final String FAKE_AT_HEADER = "FF01020102";
    private static final String FAKE_AT_LENGTH = "20";
    private static final String FAKE_AT_TAIL = "FF";
    private static final String FAKE_FASTCONNECT_BYTE_10 = "80";
    private static final String FAKE_FASTCONNECT_BYTE_11 = "46";
    private static final String FAKE_FASTCONNECT_BYTE_14_RESERVED = "00";
    private static final String FAKE_FASTCONNECT_NOT_TWS_HEADER = "02011A1BFF8F031601";
    private static final String FAKE_FASTCONNECT_NOT_TWS_RESERVED = "00000000000000";
    private static final String SP_FILE = "deviceATInfo";
    private static final String TAG = "MiuiFastConnectFakeReconnect_Plugin";

    /**
     * Acts only when the stored device id splits into exactly three non-empty comma parts. The
     * third part selects the resource_record.xml to parse, and events are sent only when the
     * parsed record has mSupportFakeReconnect set and a battery value is stored. Every exception
     * is caught and printed, so callers never see a failure.
     */
    public static void checkAndSendAtEvent(BluetoothDevice device, MiuiFastConnectService miuiFastConnectService) {
        try {
            String deviceId = getSupportATDeviceId(device.getAddress(), miuiFastConnectService);
            if (!TextUtils.isEmpty(deviceId)) {
                String[] mIds = deviceId.split(",");
                if (mIds.length == 3 && !TextUtils.isEmpty(mIds[0]) && !TextUtils.isEmpty(mIds[1]) && !TextUtils.isEmpty(mIds[2])) {
                    // getCloudResourceRecordXml returns null only for null arguments and does not
                    // check that the file exists, so a missing file surfaces later, inside this
                    // try block.
                    File resourceFile = getCloudResourceRecordXml(mIds[2], "resource_record.xml", miuiFastConnectService);
                    if (resourceFile == null) {
                        return;
                    }
                    Log.d(TAG, mIds[0] + mIds[1] + mIds[2] + resourceFile);
                    Document doc = MiuiCloudResource.getInstance().loadResourceRecordXml(resourceFile);
                    MiuiCloudResRecord recordInfo = MiuiCloudResource.getInstance().parseRecordXml(mIds[2], doc);
                    if (recordInfo != null && recordInfo.mSupportFakeReconnect) {
                        String battery = getAtBattery(device.getAddress(), miuiFastConnectService);
                        if (!TextUtils.isEmpty(mIds[2]) && !TextUtils.isEmpty(battery)) {
                            // Battery is stored as Integer.toHexString of a value in 0..100, so it
                            // has one or two hex digits. A stored "5" becomes "05" while 100 stays
                            // "64", which keeps the battery field two characters wide.
                            if (battery.length() == 1) {
                                battery = "0" + battery;
                            }
                            // The service's canceled-device state is reset before the two events
                            // are queued.
                            miuiFastConnectService.resetCanceledDeviceMap(device);
                            // Two events go out for the same device with the same battery and id:
                            // message type "01" with no delay, then "02" with a delay value of 50.
                            sendAtEvent(device, battery, deviceId, "01", 0, miuiFastConnectService);
                            sendAtEvent(device, battery, deviceId, "02", 50, miuiFastConnectService);
                        }
                        Log.d(TAG, "sendAtEvent: Battery: " + battery + ", miStatId : " + mIds[2]);
                        return;
                    }
                    return;
                }
                Log.d(TAG, "deviceId is null or address is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values outside 0..100 and devices with no stored device id are ignored, so a level is kept
     * only for devices already registered by storeDeviceId; for example, 87 is stored as "57".
     */
    public static void checkAndStoreBattery(BluetoothDevice device, int battery, Context context) {
        if (device == null || context == null) {
            Log.e(TAG, "checkAndStoreBattery " + device + " " + context);
            return;
        }
        String deviceId = getSupportATDeviceId(device.getAddress(), context);
        if (!TextUtils.isEmpty(deviceId) && battery >= 0 && battery <= 100) {
            storeAtBattery(device.getAddress(), Integer.toHexString(battery), context);
        }
    }

    /**
     * Exceptions from storing are caught and printed, and an id already stored for the address is
     * left unchanged.
     */
    public static void checkSupportAtEvent(BluetoothDevice device, String miStatId, String majorId, String minorId, Context context) {
        try {
            storeDeviceId(device.getAddress(), majorId, minorId, context, miStatId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key's value in the downloaded JSON must be "major+minor+statId" with three non-empty
     * parts. These are stored in the same comma form that checkSupportAtEvent writes.
     */
    public static void checkSupportAtEvetByPidAndVid(BluetoothDevice device, String key, Context context) {
        try {
            String deviceIdInfos = fetchAndParseFakeReconnectFDS(device, key, context);
            if (!TextUtils.isEmpty(deviceIdInfos)) {
                // split takes a regular expression, so the plus sign is escaped to match
                // literally.
                String[] deviceIdInfo = deviceIdInfos.split("\\+");
                if (deviceIdInfo.length != 3 || TextUtils.isEmpty(deviceIdInfo[0]) || TextUtils.isEmpty(deviceIdInfo[1]) || TextUtils.isEmpty(deviceIdInfo[2])) {
                    Log.d(TAG, "deviceIdInfos[] is null");
                } else {
                    storeDeviceId(device.getAddress(), deviceIdInfo[0], deviceIdInfo[1], context, deviceIdInfo[2]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" unless ro.product.device equals the single hard-coded value, the JSON file under
     * the app data directory reads and parses, and it holds a non-empty string for key. A parse
     * error is logged and also yields "".
     */
    private static String fetchAndParseFakeReconnectFDS(BluetoothDevice device, String key, Context context) {
        String deviceIdInfo = "";
        Log.d(TAG, "fetchAndParseFakeReconnectFDS");
        if ("ishtar".equals(SystemProperties.get("ro.product.device"))) {
            try {
                String json = readJsonFile(context.getDataDir().getAbsolutePath() + getFakeReconnectUrl());
                if (!TextUtils.isEmpty(json)) {
                    String deviceInfo = new JSONObject(json).optString(key);
                    Log.d(TAG, "deviceInfo: " + deviceInfo);
                    if (TextUtils.isEmpty(deviceInfo)) {
                        Log.d(TAG, "deviceIdInfo is null");
                    } else {
                        deviceIdInfo = deviceInfo;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "fetchAndParseFakeReconnectFDS error");
                e.printStackTrace();
            }
        }
        return deviceIdInfo;
    }

    /**
     * Reads the whole file as UTF-8, one char at a time. Returns null for an empty path or on any
     * Exception, such as a missing file; other Throwables are rethrown after both readers are
     * closed.
     */
    private static String readJsonFile(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        FileReader fileReader = null;
        InputStreamReader read = null;
        try {
            fileReader = new FileReader(new File(uri));
            read = new InputStreamReader(new FileInputStream(new File(uri)), StandardCharsets.UTF_8);
            StringBuffer sb = new StringBuffer();
            while (true) {
                int ch = read.read();
                if (ch == -1) {
                    break;
                }
                sb.append((char) ch);
            }
            String strState = sb.toString();
            try {
                fileReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                read.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return strState;
        } catch (Exception e3) {
            Log.e(TAG, "File Not Found");
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            if (read != null) {
                try {
                    read.close();
                } catch (Exception closeException2) {
                    closeException2.printStackTrace();
                }
            }
            return null;
        } catch (Throwable e4) {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception ioException) {
                    ioException.printStackTrace();
                }
            }
            if (read != null) {
                try {
                    read.close();
                } catch (Exception ioException2) {
                    ioException2.printStackTrace();
                }
            }
            throw e4;
        }
    }

    /**
     * The relative path depends on the API level: 33 and above read from the 00000101 folder,
     * lower levels from 00000100.
     */
    private static String getFakeReconnectUrl() {
        return Build.VERSION.SDK_INT >= 33 ? "/files/fc_resources/00000101/fc_fake_reconnect.json" : "/files/fc_resources/00000100/fc_fake_reconnect.json";
    }

    /**
     * Builds filesDir/fc_resources/<stat_id>/<xmlName> without touching the file system.
     */
    private static File getCloudResourceRecordXml(String stat_id, String xmlName, Context context) {
        if (stat_id == null || xmlName == null || context == null) {
            return null;
        }
        return new File(new StringBuilder().append(context.getFilesDir()).append(File.separator).append("fc_resources").toString(), stat_id + File.separator + xmlName);
    }

    // Finds the next gotoChar from startPos, skipping over quoted sections.
    private static int findChar(char gotoChar, String string, int startPos) {
        char currentChar;
        while (startPos < string.length()) {
            currentChar = string.charAt(startPos);
            if (currentChar == '\"') {
                // A quote jumps to its closing quote (char code 34), so a gotoChar inside quotes
                // is never returned. An unclosed quote ends the search at string.length(), the
                // same value returned when no match exists.
                startPos = string.indexOf(34, startPos + 1);
                if (startPos == -1) {
                    return string.length();
                }
            } else if (currentChar == gotoChar) {
                return startPos;
            }
            startPos++;
        }
        return string.length();
    }

    /**
     * Splits on commas outside quotes, keeping each token as an Integer when it parses as decimal
     * and as a String otherwise. Example: 1,"a,b",x gives [1, "a,b" with its quotes, x]. A
     * trailing comma adds an empty-string token, because the loop runs while tokenStart <= length.
     * The strings from sendAtEvent contain no comma and start with FF, so they come back as one
     * String element.
     */
    private static Object[] generateArgs(String arg) {
        int tokenStart = 0;
        ArrayList<Object> tmpArgs = new ArrayList<>();
        while (tokenStart <= arg.length()) {
            int nextCommaPos = findChar(',', arg, tokenStart);
            String token = arg.substring(tokenStart, nextCommaPos);
            try {
                tmpArgs.add(new Integer(token));
            } catch (NumberFormatException e) {
                tmpArgs.add(token);
            }
            tokenStart = nextCommaPos + 1;
        }
        return tmpArgs.toArray();
    }

    /**
     * Returns the stored "major,minor,statId" for the address. It returns "" when the address is
     * empty, the context is null, nothing is stored, or reading fails.
     */
    private static String getSupportATDeviceId(String address, Context context) {
        try {
            if (TextUtils.isEmpty(address) || context == null) {
                return "";
            }
            // MODE_MULTI_PROCESS, as in every access to this file.
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE, Context.MODE_MULTI_PROCESS);
            if (sharedPreferences != null) {
                String e = sharedPreferences.getString("deviceId" + address, "");
                if (!TextUtils.isEmpty(e)) {
                    return e;
                }
            }
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return "";
    }

    /**
     * The first id stored for an address wins: a later call with different ids only logs the
     * existing value until deleteDeviceATInfo removes it. Only address and miStatId are checked
     * for emptiness; majorId and minorId are written as given.
     */
    private static void storeDeviceId(String address, String majorId, String minorId, Context context, String miStatId) {
        if (TextUtils.isEmpty(address) || context == null || TextUtils.isEmpty(miStatId)) {
            Log.d(TAG, "address is null or deviceId is null");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE, Context.MODE_MULTI_PROCESS);
        if (sharedPreferences != null) {
            String deviceId = sharedPreferences.getString("deviceId" + address, "");
            if (TextUtils.isEmpty(deviceId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("deviceId" + address, majorId + "," + minorId + "," + miStatId);
                // commit writes synchronously, so the id is persisted before the method returns.
                editor.commit();
                Log.d(TAG, "store majorId: " + majorId + ", minorId: " + minorId);
                return;
            }
            Log.d(TAG, "deviceid exist for " + deviceId);
        }
    }

    /**
     * Returns the stored hex battery string, or "" when it is absent or reading fails.
     */
    private static String getAtBattery(String address, Context context) {
        try {
            if (TextUtils.isEmpty(address) || context == null) {
                return "";
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE, Context.MODE_MULTI_PROCESS);
            if (sharedPreferences != null) {
                String atbattery = sharedPreferences.getString("atbattery" + address, "");
                Log.d(TAG, "get battery:" + atbattery + ", address: " + address);
                if (!TextUtils.isEmpty(atbattery)) {
                    return atbattery;
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Overwrites any earlier value for the address, unlike storeDeviceId, which keeps the first
     * one.
     */
    private static void storeAtBattery(String address, String at_battery, Context context) {
        try {
            if (TextUtils.isEmpty(address) || context == null) {
                return;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE, Context.MODE_MULTI_PROCESS);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("atbattery" + address, at_battery);
                editor.commit();
                Log.d(TAG, "store battery: " + at_battery + ", address: " + address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one hex string from fixed header bytes, the message type, major id, minor id and
     * two-digit battery. It then appends the last three octets of the phone's Bluetooth address in
     * reverse order and the device's octets reordered as 1,0,2,5,4,3. The string is wrapped as the
     * sole argument of a vendor-specific headset event intent and handed to the service with
     * message code 24 and the given delay; with a null service nothing is sent, though the string
     * is still logged.
     */
    private static void sendAtEvent(BluetoothDevice device, String battery, String deviceIdInfo, String msgType, long timeDelay, MiuiFastConnectService miuiFastConnectService) {
        try {
            String[] infos = deviceIdInfo.split(",");
            String[] addresses = device.getAddress().split(":");
            String[] phoneAddresses = BluetoothAdapter.getDefaultAdapter().getAddress().split(":");
            // A device address with fewer than six colon-separated parts makes the indexing below
            // throw, and the catch only prints it.
            if (infos.length != 3 || TextUtils.isEmpty(infos[0]) || TextUtils.isEmpty(infos[1]) || TextUtils.isEmpty(infos[2]) || addresses == null || phoneAddresses == null) {
                Log.d(TAG, "deviceId is null or address is null");
                return;
            }
            // The leading "FF0102010220" equals FAKE_AT_HEADER followed by FAKE_AT_LENGTH.
            String atString = "FF0102010220" + msgType + FAKE_FASTCONNECT_NOT_TWS_HEADER + infos[0] + FAKE_FASTCONNECT_BYTE_10 + FAKE_FASTCONNECT_BYTE_11 + infos[1] + battery + FAKE_FASTCONNECT_BYTE_14_RESERVED + phoneAddresses[phoneAddresses.length - 1] + phoneAddresses[phoneAddresses.length - 2] + phoneAddresses[phoneAddresses.length - 3] + addresses[1] + addresses[0] + addresses[2] + addresses[5] + addresses[4] + addresses[3] + FAKE_FASTCONNECT_NOT_TWS_RESERVED + FAKE_AT_TAIL;
            Object[] args = generateArgs(atString);
            Intent intent = new Intent();
            intent.putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD", "+XIAOMI");
            intent.putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE", 2);
            intent.putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS", args);
            intent.putExtra("android.bluetooth.device.extra.DEVICE", device);
            if (miuiFastConnectService != null) {
                miuiFastConnectService.sendMessageDelayObject(24, 0, 0, intent, timeDelay, false);
            }
            Log.d(TAG, "send atString: " + atString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every key that contains the address as a substring, covering both "deviceId"+address
     * and "atbattery"+address in one commit. Nothing is committed when the file has no entries.
     */
    public static void deleteDeviceATInfo(String address, Context context) {
        String key;
        Log.d(TAG, "delete device AT info!");
        try {
            if (TextUtils.isEmpty(address) || context == null) {
                return;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE, Context.MODE_MULTI_PROCESS);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Map<String, ?> entries = sharedPreferences.getAll();
                if (!(entries == null || entries.keySet() == null || entries.keySet().size() <= 0)) {
                    Iterator<String> it = entries.keySet().iterator();
                    while (it.hasNext()) {
                        key = it.next();
                        if (!TextUtils.isEmpty(key) && key.contains(address)) {
                            editor.remove(key);
                        }
                    }
                    editor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
