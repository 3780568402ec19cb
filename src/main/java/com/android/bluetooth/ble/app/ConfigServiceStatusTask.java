/*
 * Checks whether the preloaded feature module is installed and whether the params config service
 * class can be loaded from it, then records the outcome in a global setting. The value written is
 * 1 only when both checks pass; otherwise it stays -1. Exceptions during the check are printed and
 * leave -1; a failed settings write is printed and swallowed.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

class ConfigServiceStatusTask implements Runnable {
    final Context context;
    final MiuiBleAppReceiver receiver;

    ConfigServiceStatusTask(MiuiBleAppReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Default written when the feature is absent, the class is not found, or its name does not
        // match.
        int configserviceVersion = -1;
        try {
            MultiFeatureManager ism = MultiFeatureManager.getInstance(this.context.getApplicationContext());
            Log.d("MiuiBleAppReceiver", "ismPreloadFeatureInstalled = " + ism.hasFeatureInstalled("preloadedFeature"));
            if (ism.hasFeatureInstalled("preloadedFeature")) {
                // Passing false loads the class without running its static initializers; a
                // ClassNotFoundException is caught below and leaves -1.
                Class<?> dynaFeatureClass = Class.forName("com.android.bluetooth.ble.app.minearby.MiuiBluetoothParamsConfigService", false, this.context.getClassLoader());
                if (dynaFeatureClass.toString().equals("class com.android.bluetooth.ble.app.minearby.MiuiBluetoothParamsConfigService")) {
                    configserviceVersion = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged on every run, whatever value is about to be written.
        Log.d("MiuiBleAppReceiver", "MiuiBluetooth config service not start");
        try {
            // The key is the versionKey prefix joined to the service class's simple name.
            Settings.Global.putInt(this.context.getContentResolver(), Constants.versionKey + "MiuiBluetoothParamsConfigService", configserviceVersion);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
