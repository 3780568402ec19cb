/*
 * Builds, refreshes and cancels one status notification per Bluetooth headset, showing the left,
 * right and common battery levels, and posts it for all users through reflection helpers.
 * UpdateHeadsetDetailNotification checks the connection and the stored feature key, caches the
 * battery array in the shared static map, formats the levels as percentages and posts the
 * notification on a per-address channel with disconnect, tap and delete broadcasts. The channel
 * id, the notification tag and every intent identifier are the channel prefix plus the address,
 * while the numeric id is fixed. The cache lets cancel-all and localeChanged walk every device
 * that was shown.
 */
package com.android.bluetooth.ble.app.headset.plugin;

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
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.InflectHelper;
import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import com.android.bluetooth.ble.app.utils.MiuiSharedPreferencesUtils;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MiuiHeadsetOfDetailInfoNotification {

    private static String TAG = MiuiHeadsetOfDetailInfoNotification.class.getSimpleName() + "_Plugin";

    /**
     * Prefix that, with a device address appended, forms the channel id, the notification tag and
     * the intent identifier for that device.
     */
    private static String sNotificationChannel = "BTHeadset";

    /**
     * One numeric id for every device; the per-address tag is what keeps the notifications of
     * different devices apart.
     */
    private static int mID = 10003;

    private static int enableState;

    private static String miuiNotificationAction = "miui.showAction";

    private static String HEADSET_DEVICE_INFO = "DeviceIdCached";

    /**
     * Devices posted with a non-null battery array, mapped to the last array passed in; the
     * concurrent map lets localeChanged iterate while updates put entries into it.
     */
    private static ConcurrentHashMap<BluetoothDevice, int[]> mShowBluetoothDevices = new ConcurrentHashMap<BluetoothDevice, int[]>();

    /**
     * Action of the broadcast fired when the user dismisses the notification, built in
     * getDeleteIntent.
     */
    public static String CANCLE_NOTIFICATION="com.android.bluetooth.headset.notification.cancle";

    public interface MiuiHeadsetNotificationCallback{
        public void refreshStatus(BluetoothDeviceExt deviceExt, String featureActivity);
    }

    /**
     * checkSupport forces the permission check to pass and checkHeadsetConnected skips the
     * connection check; every failure is caught and logged, so the notification is simply not
     * posted.
     */
    public static void UpdateHeadsetDetailNotification(final Context context, BluetoothDevice device, int[] battery, boolean checkSupport, boolean checkHeadsetConnected) {

        Log.d(TAG, "create HeadsetNotification");

        if (device == null) {
            return;
        }

        try {
            // Returns early unless the device reports connected or the caller asked to skip the
            // check.
            if(!BluetoothReflect.isConnected(device) && !checkHeadsetConnected) return;
            if (context == null) {
                return;
            }
            final String address = device.getAddress();
            // Allowed when the address is empty, when the preferences hold the key "feature" plus
            // the address, or when the caller forces it.
            boolean checkPermitOpen = TextUtils.isEmpty(address) || checkSupport(context, address) || checkSupport;
            if (!checkPermitOpen) {
                Log.d(TAG, "notification is not permit open");
                return;
            }

            // The user-set alias is preferred, and the device name is used only when the alias is
            // empty.
            String deviceName = device.getAlias();
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = device.getName();
            }
            // These dashes stay in the text when the array is null, does not hold exactly three
            // entries, or holds a level above 100.
            String left = "-";
            String right = "-";
            String common = "-";
            // The array is cached before its length is checked, so localeChanged later reposts
            // even arrays that show only dashes.
            addBluetoothDevice(device,battery);
            if (battery != null && battery.length == 3) {
                // battery[0] is the left bud, battery[1] the right bud, battery[2] the common level; the high bit is masked off
                int leftBattery = (battery[0]) & 0x7f;
                int rightBattery = (battery[1]) & 0x7f;
                // After masking, each value lies in 0..127, so only the upper bound matters: 0xE4
                // masks to 100 and shows, while 0xE5 masks to 101 and falls back to "-".
                int commonBattery = (battery[2] & 0xff) & 0x7f;

                if (commonBattery >= 0 && commonBattery <= 100) {
                    // A level of 55 becomes 0.55, which the percent formatter renders for the
                    // current locale, for example "55%".
                    common = NumberFormat.getPercentInstance().format((double) commonBattery / 100.0);
                }
                if (leftBattery >= 0 && leftBattery <= 100) {
                    left = NumberFormat.getPercentInstance().format((double) leftBattery / 100.0);
                }
                if (rightBattery >= 0 && rightBattery <= 100) {
                    right = NumberFormat.getPercentInstance().format((double) rightBattery / 100.0);
                }
            }

            // The labels come from resources in the current locale, which is why localeChanged has
            // to rebuild the text.
            String context_common = context.getResources().getString(R.string.miui_support_common) + "：" + common;
            String context_left = context.getResources().getString(R.string.miui_support_left) + "：" + left;
            String context_right = context.getResources().getString(R.string.miui_support_right) + "：" + right;
            String context_battery = context_left + " | " + context_right;

            // Two lines of text: the common level first, then the left and right levels separated
            // by a bar.
            String context_format = context_common + "\n" + context_battery;

            NotificationManager noticeManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // One channel per address at minimum importance, named after the device; creating it
            // again with the same id updates the existing channel.
            NotificationChannel channel = new NotificationChannel(sNotificationChannel + address, deviceName, NotificationManager.IMPORTANCE_MIN);
            noticeManager.createNotificationChannel(channel);

            Bundle disbundle = new Bundle();
            disbundle.putParcelable("Device", device);

            // Disconnect broadcast carrying the device inside a bundle under "btData" plus the
            // flag "disconnect".
            Intent disIntent = new Intent("com.android.bluetooth.headset.notification");
            disIntent.putExtra("btData", disbundle);
            disIntent.putExtra("disconnect", "1");
            // Every PendingIntent here uses request code 0, so the per-address identifier is what
            // keeps one device's intent from matching and replacing another's.
            disIntent.setIdentifier(sNotificationChannel + address);
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, disIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification.Action smartWearAction = new Notification.Action(0x11020027, context.getResources().getString(R.string.miui_disconnect_headset),
                    pendingIntent1);

            // Extras attached to the notification: a true flag under the showAction key and the
            // plugin's icon under miui.appIcon.
            Bundle miuBundle = new Bundle();
            miuBundle.putBoolean(miuiNotificationAction, true);
            miuBundle.putParcelable("miui.appIcon", Icon.createWithResource(context, R.drawable.miui_bluetooth_headset_plugin_notification_icon));

            String feature = MiuiHeadsetNotification.getSupportFeature(context, device.getAddress());
            Intent intent = new Intent("com.android.bluetooth.headset.click.detail_notification");
            intent.putExtra("bluetoothaddress", device.getAddress());
            intent.putExtra("MIUI_HEADSET_SUPPORT", feature);
            intent.putExtra("COME_FROM", "MIUI_BLUETOOTH_SETTINGS");
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.setIdentifier(sNotificationChannel + address);

            // FLAG_CANCEL_CURRENT drops any earlier tap intent for this identifier, so the
            // broadcast carries the feature value just read.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            PendingIntent cancelPendingIntent = getDeleteIntent(context, device);

            Notification notification = new Notification.Builder(context, sNotificationChannel+ address).setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .setWhen(0).setTicker(deviceName).setDefaults(-1).setContentTitle(deviceName).setContentText(context_format)
                    .setContentIntent(pendingIntent).setDeleteIntent(cancelPendingIntent).setColor(context.getColor(17170799)).setExtras(miuBundle)
                    .addAction(smartWearAction).setVisibility(Notification.VISIBILITY_PUBLIC).build();
            // Posting again with the same tag and id replaces the earlier notification instead of
            // adding a second one.
            BluetoothReflect.notifyAsUser(noticeManager,sNotificationChannel + address, mID, notification, InflectHelper.UserHandle_ALL());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the notification of each cached device, then empties the cache; a device posted with
     * a null battery array was never cached, so it is not cancelled here.
     */
    public static void cancleHeadsetDetailNotification(final Context context) {

        Log.d(TAG, "cancle headset detail notification");
        try {
            NotificationManager noticMaNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (BluetoothDevice cachedDevice : mShowBluetoothDevices.keySet()) {
                BluetoothReflect.cancelAsUser(noticMaNotificationManager,sNotificationChannel + cachedDevice.getAddress(), mID, InflectHelper.UserHandle_ALL());
            }
            clearBluetoothDevices();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the update path, an empty address or a missing feature key blocks the cancel, and in
     * that case the device also stays cached.
     */
    public static void cancleHeadsetDetailNotification(final Context context, BluetoothDevice device) {
        Log.d(TAG, "cancle headset detail notification");
        if (device == null) return;
        try {
            String address = device.getAddress();
            boolean checkPermitOpen = !TextUtils.isEmpty(address) && checkSupport(context, address);
            if (!checkPermitOpen) return;
            NotificationManager noticMaNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            BluetoothReflect.cancelAsUser(noticMaNotificationManager,sNotificationChannel + address, mID, InflectHelper.UserHandle_ALL());
            removeBluetoothDevice(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every entry of the DeviceIdCached preferences and looks for the key "feature" plus the
     * address; returns false for a null context or any error.
     */
    public static boolean checkSupport(Context context, String address) {
        boolean checkPermitOpen = false;
        if (context == null) return checkPermitOpen;
        try {
            Map connectedMap = MiuiSharedPreferencesUtils.getAll(context, HEADSET_DEVICE_INFO);
            if (connectedMap != null) {
                Set connectedKey = connectedMap.keySet();
                if (connectedKey != null) {
                    String featureKey = "feature" + address;
                    checkPermitOpen = connectedKey.contains(featureKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkPermitOpen;
    }

    /**
     * Stores the per-device detail notification switch; a null device is ignored and failures are
     * only logged.
     */
    public static void saveSwitchStatus(Context context, BluetoothDevice device, boolean enable) {
        try {
            Log.d(TAG, "saveSwitchStatus: " + enable);
            if (device == null) return;
            MiuiSharedPreferencesUtils.putBoolean(context, device.getAddress(), HEADSET_DEVICE_INFO, "detail_notification", enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the key "detail_notification" plus the address, and gives false for a null device or
     * on any error.
     */
    public static boolean getSwitchStatus(Context context, BluetoothDevice device) {
        boolean ret = false;
        try {
            Log.d(TAG, "getSwitchStatus: " + device);
            if (device == null) return ret;
            ret = MiuiSharedPreferencesUtils.getBoolean(context, HEADSET_DEVICE_INFO, "detail_notification" + device.getAddress());
            Log.d(TAG, "detail_notification: " + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Dismissal broadcast carrying the device; with a null device the intent gets no identifier,
     * so it matches any earlier intent without one.
     */
    public static PendingIntent getDeleteIntent(Context context, BluetoothDevice device) {
        Intent intent = new Intent(CANCLE_NOTIFICATION);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        if (device != null) {
            intent.setIdentifier(sNotificationChannel + device.getAddress());
        }
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A null array is never stored, so such devices are left out of cancel-all and localeChanged.
     */
    public static void addBluetoothDevice(BluetoothDevice device, int[] battery) {
        if (null != mShowBluetoothDevices && battery != null) {
            mShowBluetoothDevices.put(device, battery);
        }
    }

    /**
     * Returns null for a device that was never cached or has been removed.
     */
    public static int[] getBluetoothDeviceBattery(BluetoothDevice device) {
        if (null != mShowBluetoothDevices) {
            return mShowBluetoothDevices.get(device);
        }
        return null;
    }

    public static void removeBluetoothDevice(BluetoothDevice device) {
        if (null != mShowBluetoothDevices) {
            mShowBluetoothDevices.remove(device);
        }
    }

    public static void clearBluetoothDevices() {
        if (null != mShowBluetoothDevices) {
            mShowBluetoothDevices.clear();
        }
    }

    /**
     * Returns the live map itself, so changes made by callers affect the cache.
     */
    public static ConcurrentHashMap<BluetoothDevice, int[]> getShowBluetoothDevices() {
        return mShowBluetoothDevices;
    }

    /**
     * Reposts every cached device with its stored array so the labels and percent format follow
     * the new locale; the preference check still applies, and checkConnectStatus can let
     * disconnected devices be reposted.
     */
    public static void localeChanged(Context mContext, boolean checkConnectStatus) {
        Log.e(TAG, "localeChanged ");
        ConcurrentHashMap<BluetoothDevice, int[]> deviceList = getShowBluetoothDevices();
        if (deviceList != null) {
            for (BluetoothDevice randomDevice : deviceList.keySet()) {
                int[] battery = getBluetoothDeviceBattery(randomDevice);
                if (battery != null) {
                    UpdateHeadsetDetailNotification(mContext, randomDevice, battery, false, checkConnectStatus);
                }
            }
        }
    }

}
