/*
 * Posts and removes the headset anti-lost notification for a Bluetooth device, and decides from a
 * state byte whether one should appear. getAntiLostSupport joins two cached "DeviceIdCached"
 * preference strings for the address. showAntiLostNotification passes that string in the tap
 * broadcast, so whoever receives it gets the same support text. Notifications are posted under the
 * tag "miHeadsetAntiLost" with the caller's id for all users, so cancelNotification only removes
 * one that was shown with the same id.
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
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.bluetooth.R;
import storage.SharedPrefsUtils;

public final class AntiLostNotification {
    private static String logTag = "MiuiHeadsetNotification";
    private static String channelId = "BTHeadsetLostNitify";
    /**
     * The only state values that allow the notification; shouldShowAntiLost matches them exactly,
     * so for example 3 or 16 returns false.
     */
    private static final byte[] antiLostStates = new byte[]{0, 1, 2, 4, 8};

    /**
     * Returns "" when the device has no "feature" entry or a preference read throws; otherwise it
     * returns "saved,feature", e.g. saved "a" and feature "b" give "a,b". DetailInfoNotification
     * puts the same string into its tap intent.
     */
    public static String getAntiLostSupport(Context context, String address) {
        String support = "";

        try {
            String featureValue = SharedPrefsUtils.getStringPref(context, "DeviceIdCached", "feature" + address);
            if (TextUtils.isEmpty(featureValue)) {
                return "";
            }

            String saved = SharedPrefsUtils.getStringPref(context, "DeviceIdCached", "saved" + address);
            support = saved + "," + featureValue;
            Log.d(logTag, "anti_lost notify is suurpport: " + support);
        } catch (Exception e) {
            Log.d(logTag, "DeviceIdCached not exists");
        }

        return support;
    }

    public static void showAntiLostNotification(Context context, BluetoothDevice bluetoothDevice, int notificationId) {
        Log.d(logTag, "Show headset anti_lost notification: " + notificationId);
        String title = context.getString(R.string.headset_loss_notify_title);
        String content = context.getString(R.string.headset_loss_notify_summary1);
        NotificationManager notificationmanager = (NotificationManager)context.getSystemService("notification");
        // The channel is created on every call with the same fixed id, so all anti-lost
        // notifications share one channel.
        NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.headset_loss_notify_title), 4);
        notificationmanager.createNotificationChannel(channel);
        String extraInfo = getAntiLostSupport(context, bluetoothDevice.getAddress());
        Intent appIntent = new Intent("com.android.bluetooth.headset.click.antilost_notification");
        appIntent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
        appIntent.putExtra("MIUI_HEADSET_SUPPORT", extraInfo);
        appIntent.putExtra("COME_FROM", "MIUI_HEADSET_NOTIFICAION");
        PendingIntent appPendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, 335544320);
        Intent cancelIntent = new Intent("com.android.bluetooth.headset.cancel.antilost");
        // The dismiss broadcast carries the same id that the notification is posted with below,
        // along with the device.
        cancelIntent.putExtra("cancleID", notificationId);
        cancelIntent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 1, cancelIntent, 335544320);
        Bundle extras = new Bundle();
        extras.putParcelable("miui.appIcon", Icon.createWithResource(context, R.drawable.ic_headset_notification));
        // Tapping fires the detail broadcast and removes the notification, and swiping it away
        // fires the cancel broadcast; reposting the same id does not alert again.
        Notification notify = (new Notification.Builder(context, channelId)).setSmallIcon(android.R.drawable.stat_sys_data_bluetooth).addExtras(extras).setVisibility(1).setDefaults(-1).setContentTitle(title).setContentText(content).setContentIntent(appPendingIntent).setDeleteIntent(deletePendingIntent).setOnlyAlertOnce(true).setAutoCancel(true).setColor(context.getColor(android.R.color.system_notification_accent_color)).setPriority(2).build();
        String notificationTag = "miHeadsetAntiLost";
        notificationmanager.notifyAsUser(notificationTag, notificationId, notify, UserHandle.ALL);
    }

    public static void cancelAllNotifications(Context context) {
        // cancelAll clears every notification this app has posted, including the per-device
        // battery notifications, not only anti-lost ones.
        Log.d(logTag, "cancle all headset anti_lost notification");
        ((NotificationManager)context.getSystemService("notification")).cancelAll();
    }

    public static void cancelNotification(Context context, int notificationId) {
        Log.d(logTag, "cancle headset anti_lost notification: " + notificationId);
        ((NotificationManager)context.getSystemService("notification")).cancelAsUser("miHeadsetAntiLost", notificationId, UserHandle.ALL);
    }

    public static boolean shouldShowAntiLost(byte state) {
        for (byte antiLostState : antiLostStates) {
            if (antiLostState == state) {
                Log.d(logTag, "headset is fit anti_lost state, show notificaton: " + state);
                return true;
            }
        }

        Log.d(logTag, "headset state is: " + state + ", not show notificaton.");
        return false;
    }
}
