/*
 * Shows, refreshes and removes a per-device notification that lists left, right and case battery
 * levels, with a disconnect action and a tap broadcast for details. Each device uses
 * "BTHeadset"+address as its channel id, notification tag and intent identifier, with one shared
 * id 10003, so notifications are told apart by tag. A device qualifies when the "DeviceIdCached"
 * preferences hold a "feature"+address key, the same key AntiLostNotification checks. A static map
 * keeps the last battery array per device: showDetailNotification fills it, the cancel methods
 * empty it, and onLocaleChanged walks it to redraw each cached notification in the new language.
 */
package com.android.bluetooth.ble.app.headset;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.icu.text.NumberFormat;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.bluetooth.R;
import storage.SharedPrefsUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DetailInfoNotification {
    private static String logTag = "MiuiHeadsetOfDetailInfoNotification";
    private static String channelPrefix = "BTHeadset";
    /**
     * Shared by all devices; only the tag differs between their notifications.
     */
    private static int notificationId = 10003;
    private static String deviceIdCacheName = "DeviceIdCached";
    /**
     * Maps each BluetoothDevice to the levels array last passed in. ConcurrentHashMap takes no
     * null key or value, and its iterators tolerate the puts made during onLocaleChanged's walk.
     */
    private static ConcurrentHashMap deviceBatteryMap = new ConcurrentHashMap();
    public static String cancelAction = "com.android.bluetooth.headset.notification.cancle";

    public static void showDetailNotification(Context context, BluetoothDevice device, int[] batteryLevels, boolean forceShow, boolean languageChanged) {
        Log.d(logTag, "create HeadsetNotification");
        if (device != null) {
            try {
                // A disconnected device is redrawn only when languageChanged is true, which
                // onLocaleChanged forwards.
                if (!((device.isConnected() || languageChanged) && context != null)) {
                    return;
                }

                String address = device.getAddress();
                // Unsupported devices are skipped unless forceShow is set; an empty address skips
                // the check entirely.
                if (!TextUtils.isEmpty(address) && !isDetailNotificationSupported(context, address) && !forceShow) {
                    Log.d(logTag, "notification is not permit open");
                    return;
                }

                String leftBattery = "-";
                String rightBattery = "-";
                String caseBattery = "-";
                String deviceName = getDeviceName(device, context);
                // The levels are cached before they are validated, so even a malformed array is
                // stored and later replayed by onLocaleChanged.
                cacheBatteryLevels(device, batteryLevels);
                if (batteryLevels != null && batteryLevels.length == 3) {
                    // Masking with 127 drops bit 7 and leaves 0..127. Only 0..100 are shown, so
                    // 101..127, or any array whose length is not 3, leave "-". Example: 228 masks
                    // to 100 and formats as "100%", and 85 becomes 0.85 and then "85%", in the
                    // locale's format.
                    int left = batteryLevels[0] & 127;
                    int right = batteryLevels[1] & 127;
                    int cases = batteryLevels[2] & 127;
                    if (left >= 0 && left <= 100) {
                        // The percent formatter multiplies by 100, hence the division by 100
                        // first.
                        leftBattery = NumberFormat.getPercentInstance().format((double)left / (double)100.0F);
                    }

                    if (right >= 0 && right <= 100) {
                        rightBattery = NumberFormat.getPercentInstance().format((double)right / (double)100.0F);
                    }

                    if (cases >= 0 && cases <= 100) {
                        caseBattery = NumberFormat.getPercentInstance().format((double)cases / (double)100.0F);
                    }
                }

                String strLeftBattery = context.getResources().getString(R.string.miheadset_notification_RightEar);
                String strRightBattery = context.getResources().getString(R.string.miheadset_notification_LeftEar);
                String strCaseBattery = context.getResources().getString(R.string.miheadset_notification_Box);
                // R.string.miheadset_notification_RightEar is the right-ear label and R.string.miheadset_notification_LeftEar the left-ear one, so each level
                // still shows under its own side despite the variable names.
                String notifyContent = strCaseBattery + "：" + caseBattery + "\n" + strRightBattery + "：" + leftBattery + " | " + strLeftBattery + "：" + rightBattery;
                NotificationManager notificationmanager = (NotificationManager)context.getSystemService("notification");
                NotificationChannel channel = new NotificationChannel(channelPrefix + address, deviceName, 1);
                notificationmanager.createNotificationChannel(channel);
                Bundle data = new Bundle();
                data.putParcelable("Device", device);
                Intent disconnectIntent = new Intent("com.android.bluetooth.headset.notification");
                disconnectIntent.putExtra("btData", data);
                disconnectIntent.putExtra("disconnect", "1");
                // Intent.filterEquals compares the identifier, so each device gets its own
                // PendingIntent even though every request code here is 0.
                disconnectIntent.setIdentifier(channelPrefix + address);
                PendingIntent disconnectPendingIntent = PendingIntent.getBroadcast(context, 0, disconnectIntent, 201326592);
                Notification.Action disconnectAction = new Notification.Action(285737368, context.getResources().getString(R.string.miheadset_notification_Disconnect), disconnectPendingIntent);
                Bundle extras = new Bundle();
                extras.putBoolean("miui.showAction", true);
                extras.putParcelable("miui.appIcon", Icon.createWithResource(context, R.drawable.ic_headset_notification));
                String extraInfo = AntiLostNotification.getAntiLostSupport(context, device.getAddress());
                // The tap intent carries the device returned by getExtraDevice, while its address
                // extra is the notified device's own.
                BluetoothDevice ctrl = BluetoothHeadsetHandler.getExtraDevice(context, device);
                Intent detailIntent = new Intent("com.android.bluetooth.headset.click.detail_notification");
                detailIntent.putExtra("bluetoothaddress", device.getAddress());
                detailIntent.putExtra("MIUI_HEADSET_SUPPORT", extraInfo);
                detailIntent.putExtra("COME_FROM", "MIUI_BLUETOOTH_SETTINGS");
                detailIntent.putExtra("android.bluetooth.device.extra.DEVICE", ctrl);
                detailIntent.setIdentifier(channelPrefix + address);
                PendingIntent detailPendingIntent = PendingIntent.getBroadcast(context, 0, detailIntent, 201326592);
                PendingIntent cancelPendingIntent = createCancelIntent(context, device);
                // Reposting with the same tag and id replaces the notification, which is how
                // battery updates and locale redraws reach it.
                Notification notify = (new Notification.Builder(context, channelPrefix + address)).setSmallIcon(android.R.drawable.stat_sys_data_bluetooth).setWhen(0L).setTicker(deviceName).setDefaults(-1).setContentTitle(deviceName).setContentText(notifyContent).setContentIntent(detailPendingIntent).setDeleteIntent(cancelPendingIntent).setColor(context.getColor(android.R.color.system_notification_accent_color)).setExtras(extras).addAction(disconnectAction).setVisibility(1).build();
                notificationmanager.notifyAsUser(channelPrefix + address, notificationId, notify, UserHandle.ALL);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces any earlier levels for the same device.
     */
    public static void cacheBatteryLevels(BluetoothDevice device, int[] levels) {
        if (deviceBatteryMap != null) {
            deviceBatteryMap.put(device, levels);
        }

    }

    public static void cancelAllDetailNotifications(Context context) {
        Log.d(logTag, "cancle headset detail notification");

        try {
            NotificationManager notificationmanager = (NotificationManager)context.getSystemService("notification");
            // The null-tag cancel removes an untagged notification with the shared id. Tagged ones
            // are removed only for devices currently in the cache, and then the cache is emptied.
            notificationmanager.cancelAsUser(null, notificationId, UserHandle.ALL);
            for (Object key : deviceBatteryMap.keySet()) {
                notificationmanager.cancelAsUser(channelPrefix + ((BluetoothDevice)key).getAddress(), notificationId, UserHandle.ALL);
            }
            clearBatteryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void cancelDetailNotification(Context context, BluetoothDevice device) {
        Log.d(logTag, "cancle headset detail notification");
        if (device != null) {
            try {
                String address = device.getAddress();
                // Nothing is canceled or uncached for an unsupported device, even one that was
                // shown with forceShow.
                if (!TextUtils.isEmpty(address) && isDetailNotificationSupported(context, address)) {
                    ((NotificationManager)context.getSystemService("notification")).cancelAsUser(channelPrefix + address, notificationId, UserHandle.ALL);
                    removeBatteryLevels(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Support means the key exists, whatever its value; a null context or a failing read gives
     * false.
     */
    public static boolean isDetailNotificationSupported(Context context, String address) {
        if (context == null) {
            return false;
        } else {
            boolean isMiuiDetailHeadset = false;

            try {
                Map allSavedData = SharedPrefsUtils.getAllPreferences(context, deviceIdCacheName);
                if (allSavedData != null) {
                    Set keySet = allSavedData.keySet();
                    if (keySet != null) {
                        isMiuiDetailHeadset = keySet.contains("feature" + address);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isMiuiDetailHeadset;
        }
    }

    public static void clearBatteryCache() {
        if (deviceBatteryMap != null) {
            deviceBatteryMap.clear();
        }

    }

    public static int[] getBatteryLevels(BluetoothDevice device) {
        // Null when the device has nothing cached.
        return deviceBatteryMap != null ? (int[])deviceBatteryMap.get(device) : null;
    }

    /**
     * The identifier is set per device, so each device gets its own cancel PendingIntent.
     */
    public static PendingIntent createCancelIntent(Context context, BluetoothDevice device) {
        Intent intent = new Intent(cancelAction);
        intent.putExtra("android.bluetooth.device.extra.DEVICE", device);
        // A null device gives a null identifier, so all such intents resolve to one shared
        // PendingIntent.
        intent.setIdentifier(device != null ? channelPrefix + device.getAddress() : null);
        return PendingIntent.getBroadcast(context, 0, intent, 201326592);
    }

    /**
     * Tries the alias, then the name, then the same pair on the device from getPrimaryDevice.
     * Returns null when all are empty, when the device is null or when a call throws.
     */
    public static String getDeviceName(BluetoothDevice bluetoothDeviceExtra, Context applicationContext) {
        String deviceName = null;

        try {
            if (bluetoothDeviceExtra != null) {
                deviceName = bluetoothDeviceExtra.getAlias();
                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = bluetoothDeviceExtra.getName();
                }

                if (TextUtils.isEmpty(deviceName)) {
                    BluetoothDevice primaryDevice = BluetoothHeadsetHandler.getPrimaryDevice(bluetoothDeviceExtra, applicationContext);
                    if (primaryDevice != null) {
                        deviceName = primaryDevice.getAlias();
                        if (TextUtils.isEmpty(deviceName)) {
                            deviceName = primaryDevice.getName();
                        }
                    } else {
                        Log.d(logTag, "primaryDevice is null, when get name");
                    }
                }
            } else {
                Log.d(logTag, "device is null, when get name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceName;
    }

    public static ConcurrentHashMap getBatteryCache() {
        return deviceBatteryMap;
    }

    public static boolean getSwitchStatus(Context context, BluetoothDevice bluetoothDeviceExtra) {
        boolean featureValue = false;

        try {
            Log.d(logTag, "getSwitchStatus: " + bluetoothDeviceExtra);
            if (bluetoothDeviceExtra != null) {
                // Reads the "detail_notification"+address flag; a null device or an exception
                // gives false.
                featureValue = SharedPrefsUtils.getBooleanPref(context, deviceIdCacheName, "detail_notification" + bluetoothDeviceExtra.getAddress());
                Log.d(logTag, "detail_notification: " + featureValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return featureValue;
    }

    public static void onLocaleChanged(Context context, boolean languageChanged) {
        Log.e(logTag, "localeChanged ");

        // Every cached device is redrawn with forceShow false, so unsupported ones drop out at the
        // support check.
        ConcurrentHashMap batteryCache = getBatteryCache();
        if (batteryCache != null) {
            Iterator iterator = batteryCache.keySet().iterator();

            while(iterator.hasNext()) {
                BluetoothDevice device = (BluetoothDevice)iterator.next();
                int[] batteryLevels = getBatteryLevels(device);
                if (batteryLevels != null) {
                    // Redrawing puts the same levels back into the map under the same key while
                    // this loop is walking it.
                    showDetailNotification(context, device, batteryLevels, false, languageChanged);
                }
            }
        }

    }

    public static void removeBatteryLevels(BluetoothDevice device) {
        if (deviceBatteryMap != null) {
            deviceBatteryMap.remove(device);
        }

    }

    /**
     * Writes through putLeAudioBoolean, passing the address, the preference file and
     * "detail_notification" as separate arguments. A null device writes nothing, and errors are
     * only printed.
     */
    public static void saveSwitchStatus(Context context, BluetoothDevice device, boolean status) {
        try {
            Log.d(logTag, "saveSwitchStatus: " + status);
            if (device != null) {
                SharedPrefsUtils.putLeAudioBoolean(context, device.getAddress(), deviceIdCacheName, "detail_notification", status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
