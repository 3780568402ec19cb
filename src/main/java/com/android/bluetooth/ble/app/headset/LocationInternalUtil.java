/*
 * Asks another component, by broadcast, for the last known location of a Bluetooth device. It does
 * this only when a per-user global setting enables Bluetooth location.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class LocationInternalUtil {

    /**
     * Computed once when the class loads and used as the prefix of the per-user settings key
     * "<hash>#enablebtlocation".
     */
    public static final int userHandleHash = android.os.Process.myUserHandle().hashCode();
    public static void requestLastLocation(BluetoothDevice device, Context context) {
        try {
            if (!isLocationPermitted(context)) {
                return;
            }
            Intent intent = new Intent("com.xiaomi.bluetooth.action.GET_LAST_LOCATION");
            intent.addFlags(16777216);
            intent.putExtra("android.bluetooth.device.extra.DEVICE", device);
            // Only receivers holding the named permission get this broadcast; send failures are
            // printed and ignored.
            context.sendBroadcast(intent, "com.android.settings.permission.UPDATE_NEW_BLUETOOTH_PLUGINS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for the exact string "true"; a missing setting or any exception gives false.
     */
    private static boolean isLocationPermitted(Context context) {
        try {
            String setting = Settings.Global.getString(context.getContentResolver(), userHandleHash + "#enablebtlocation");
            Log.d("LocationInternalUtil", "isPermitLocationFuction: " + setting);
            if ("true".equals(setting)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
