/*
 * Shows, cancels and checks state for the headset anti-lost notification.
 * updateHeadsetNotification builds a high-importance channel and a notification whose tap and
 * dismiss each send a broadcast carrying the device. It is posted for all users under a fixed tag,
 * with the status as its id. The cancel methods remove it by that tag and id, or cancel everything
 * at once, and isFitLostState checks a state byte against a fixed table.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.InflectHelper;
import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import com.android.bluetooth.ble.app.utils.MiuiSharedPreferencesUtils;

public final class MiuiHeadsetNotification {
    private static int mID = 1018;
    private static String TAG = "MiuiHeadsetNotification_Plugin";
    private static String sNotificationChannel = "BTHeadsetLostNitify";
    /**
     * State values for which isFitLostState returns true.
     */
    private static final byte[] fit_AntiLostNotify = {0, 1, 2, 4, 8};

    /**
     * The status doubles as the notification id, so each status value has its own notification and
     * cancleAntiLostNotification needs the same value to remove it.
     */
    public static void updateHeadsetNotification(Context context, BluetoothDevice dev, int status) {
        Log.d(TAG, "Show headset anti-lost notification: " + status);
        String notificationTitle = context.getString(-2129985427);
        String message = context.getString(-2129985428);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists only updates its name and description, so
        // calling this on every update adds no extra channels.
        NotificationChannel channel = new NotificationChannel(sNotificationChannel, context.getString(-2129985427), NotificationManager.IMPORTANCE_HIGH);
        nm.createNotificationChannel(channel);
        // The support string is empty when no feature entry is cached for this address.
        String MTK_BT_SUPPORT = getSupportFeature(context, dev.getAddress());
        Intent intent = new Intent("com.android.bluetooth.headset.click.antilost_notification");
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, dev);
        intent.putExtra("MIUI_HEADSET_SUPPORT",MTK_BT_SUPPORT);
        intent.putExtra("COME_FROM","MIUI_HEADSET_NOTIFICAION");
        // Request codes 0 and 1 keep the tap and delete PendingIntents distinct;
        // FLAG_CANCEL_CURRENT replaces an older intent so the latest device and extras are sent.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        Intent CancelIntent = new Intent("com.android.bluetooth.headset.cancel.antilost");
        // The dismiss broadcast carries the status, which is also the notification id, under
        // "cancleID".
        CancelIntent.putExtra("cancleID", status);
        CancelIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, dev);
        PendingIntent DeleteIntent = PendingIntent.getBroadcast(context, 1, CancelIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        Bundle bundle = new Bundle();
        bundle.putParcelable("miui.appIcon", Icon.createWithResource(context, -2130378639));
        // Posted through BluetoothReflect for all users with tag "miHeadsetAntiLost"; auto-cancel
        // removes it on tap and only-alert-once keeps later updates from alerting again.
        BluetoothReflect.notifyAsUser(nm, "miHeadsetAntiLost", status, new Notification.Builder(context, sNotificationChannel)
                .setSmallIcon(-2130378639)
                .addExtras(bundle)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(notificationTitle)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setDeleteIntent(DeleteIntent)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setColor(context.getColor(17170799))
                .setPriority(Notification.PRIORITY_MAX)
                .build(), InflectHelper.UserHandle_ALL());
    }

    /**
     * Reads two cached preference entries keyed by the address and returns "saved,feature"; for
     * example, saved "A" and feature "B" give "A,B". Returns "" when the feature entry is empty or
     * the lookup throws.
     */
    public static String getSupportFeature(Context context, String  address) {
        String MTK_BT_SUPPORT = "";
        try {
            String feature = MiuiSharedPreferencesUtils.getString(context, "DeviceIdCached", "feature" + address);
            if (TextUtils.isEmpty(feature)) {
                return "";
            }
            String savedString = MiuiSharedPreferencesUtils.getString(context, "DeviceIdCached", "saved" + address);
            MTK_BT_SUPPORT = savedString + "," + feature;
            Log.d(TAG, "Anti-lost notify is suurpport: " + MTK_BT_SUPPORT);
        } catch (Exception e) {
            Log.d(TAG, "DeviceIdCached not exists");
        }
        return MTK_BT_SUPPORT;
    }

    public static void cancleAntiLostNotification(Context context, int status) {
        Log.d(TAG, "cancle headset anti-lost notification: " + status);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        BluetoothReflect.cancelAsUser(nm,"miHeadsetAntiLost", status, InflectHelper.UserHandle_ALL());
    }

    /**
     * cancelAll removes every notification this app posted, not only anti-lost ones.
     */
    public static void cancleAllAntiLostNotification(Context context) {
        Log.d(TAG, "cancle all headset anti-lost notification");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Linear search of the table; logs and returns true on the first match.
     */
    public static boolean isFitLostState(byte state) {
        for (byte s : fit_AntiLostNotify) {
            if (s == state) {
                Log.d(TAG, "headset is fit anti-lost state, show notificaton: " + state);
                return true;
            }
        }
        Log.d(TAG, "headset state is: " + state + ", not show notificaton.");
        return false;
    }
}
