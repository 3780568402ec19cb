/*
 * Runnable that asks the bluetooth package to check for plugin updates, carrying the check trigger
 * and the two version strings supplied by ForceUpdateFragment. The global flag
 * Constants.gPluginUpdateServiceRunning, read when run executes, selects between the plugin update
 * service broadcast and the base update broadcast.
 */
package com.android.bluetooth.ble;

import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;

class UpdateBroadcastTask implements Runnable {
    /**
     * Passed through unchanged as the CHECK_TRIGGER extra in either broadcast.
     */
    final int checkTrigger;
    final ForceUpdateFragment fragment;
    final String miuixVersion;
    final String settingsVersion;

    UpdateBroadcastTask(ForceUpdateFragment forceUpdateFragment, int i, String str, String str2) {
        this.fragment = forceUpdateFragment;
        this.checkTrigger = i;
        this.settingsVersion = str;
        this.miuixVersion = str2;
    }

    public void run() {
        Intent intent;
        if (Constants.gPluginUpdateServiceRunning) {
            Log.i("MiuiBluetoothForceUpdateFragment", "using plugin update service.");
            intent = new Intent("miui.bluetooth.PLUGIN_VERSION_CHECK");
            intent.putExtra("CHECK_TRIGGER", this.checkTrigger);
            intent.putExtra("SETTINGS_VERSION", this.settingsVersion);
            intent.putExtra("SETTINGS_MIUIX_VERSION", this.miuixVersion);
            intent.setPackage("com.xiaomi.bluetooth");
            // Sent to all users, and only receivers holding the BLUETOOTH permission get it.
            // Unlike the other branch, exceptions here are not caught.
            ForceUpdateFragment.getForceUpdateActivity(this.fragment).sendBroadcastAsUser(intent, UserHandle.ALL, "android.permission.BLUETOOTH");
        } else {
            try {
                Log.i("MiuiBluetoothForceUpdateFragment", "using base update service.");
                Intent intent2 = new Intent();
                intent2.setAction("com.xiaomi.bluetooth.UPDATE_PLUGINS");
                intent2.putExtra("CHECK_TRIGGER", this.checkTrigger);
                intent2.putExtra("SETTINGS_VERSION", this.settingsVersion);
                intent2.putExtra("SETTINGS_MIUIX_VERSION", this.miuixVersion);
                // Both branches restrict delivery to the com.xiaomi.bluetooth package and carry
                // the same three extras.
                intent2.setPackage("com.xiaomi.bluetooth");
                ForceUpdateFragment.getForceUpdateActivity(this.fragment).sendBroadcast(intent2);
            } catch (Exception e) {
                Log.e("MiuiBluetoothForceUpdateFragment", "startService: Exception " + e);
            }
        }
    }
}
