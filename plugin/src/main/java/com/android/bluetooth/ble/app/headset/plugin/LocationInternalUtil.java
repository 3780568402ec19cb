/*
 * Asks another component for the last known location when a Bluetooth device's ACL link drops, but
 * only when a per-user global setting holds exactly "true". handleAclDisconnected checks that
 * setting through isPermitLocationFuction and then sends a permission-protected broadcast that
 * carries the device.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.InflectHelper;

public class LocationInternalUtil {
    private static final String BT_LOCATION_CLOUD_ENABLE = "#enablebtlocation";
    private static final String INTENT_ACTION_GET_LAST_LOCATION = "com.xiaomi.bluetooth.action.GET_LAST_LOCATION";
    private static final String INTENT_ACTION_PERMISSION = "com.android.settings.permission.UPDATE_NEW_BLUETOOTH_PLUGINS";
    private static final String TAG = "LocationInternalUtil";
    /**
     * The hash code of the current user handle serves as a prefix, so the settings key read below
     * is per user, of the form <hash>#enablebtlocation.
     */
    public static final int PROC_USER_ID = android.os.Process.myUserHandle().hashCode();

    /**
     * Returns false for any value other than the exact string "true", including null for an unset
     * key, and for any exception thrown while reading.
     */
    private static boolean isPermitLocationFuction(Context context) {
        try {
            String enable = Settings.Global.getString(context.getContentResolver(), PROC_USER_ID + BT_LOCATION_CLOUD_ENABLE);
            Log.d(TAG, "isPermitLocationFuction: " + enable);
            if ("true".equals(enable)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void handleAclDisconnected(BluetoothDevice bluetoothDevice, Context context) {
        try {
            if (isPermitLocationFuction(context)) {
                Intent intent = new Intent(INTENT_ACTION_GET_LAST_LOCATION);
                // The flag value is looked up by its name through InflectHelper and then passed
                // straight to addFlags.
                intent.addFlags(InflectHelper.getIntent("FLAG_RECEIVER_INCLUDE_BACKGROUND"));
                intent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
                // Only receivers holding INTENT_ACTION_PERMISSION get the broadcast. Failures are
                // logged and swallowed, so the caller's disconnect handling continues.
                context.sendBroadcast(intent, INTENT_ACTION_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
