/*
 * Starts the fast-connect service unless the task was built with disabled set, in which case it
 * only logs. It picks between the built-in MiuiFastConnectService and a same-named class in the
 * fastconnect package. That class is started only when the preloaded feature is installed, the
 * cloud setting equals 1, and the class resolves with the expected name. Every other path,
 * including any exception in the selection, starts the built-in service instead.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

class FastConnectServiceStarter implements Runnable {
    final Context context;
    final boolean disabled;
    final MiuiBleAppReceiver receiver;

    FastConnectServiceStarter(MiuiBleAppReceiver receiver, boolean disabled, Context context) {
        this.receiver = receiver;
        this.disabled = disabled;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (!this.disabled) {
            try {
                MultiFeatureManager ism = MultiFeatureManager.getInstance(this.context.getApplicationContext());
                // Read with a default of 0, so a missing setting selects the built-in service;
                // only the exact value 1 can select the feature class.
                int fastconnectServiceCloud = Settings.Global.getInt(this.context.getContentResolver(), Constants.versionKey + "fastconnect_service_cloud", 0);
                // Setting this log tag to VERBOSE forces the built-in service and overrides
                // the cloud value.
                if (Log.isLoggable("DISENABLE_FC_PLUGIN", Log.VERBOSE)) {
                    Log.i("MiuiBleAppReceiver", " DISENABLE_FC_PLUGIN.");
                    fastconnectServiceCloud = 0;
                }
                Log.v("MiuiBleAppReceiver", "initBuildinFeatures: FASTCONNECT_SERVICE = " + fastconnectServiceCloud);
                Log.d("MiuiBleAppReceiver", "ismPreloadFeatureInstalled = " + ism.hasFeatureInstalled("preloadedFeature"));
                // Either condition failing picks the built-in service; for example, a cloud value
                // of 2 with the feature installed still starts the built-in one.
                if (!ism.hasFeatureInstalled("preloadedFeature") || fastconnectServiceCloud != 1) {
                    this.context.startService(new Intent(this.context, MiuiFastConnectService.class));
                    return;
                }
                // Loaded without initialization only to confirm it resolves;
                // ClassNotFoundException falls to the catch and the built-in service.
                Class<?> claz = Class.forName("com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService", false, this.context.getClassLoader());
                if (claz.toString().equals("class com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService")) {
                    Intent intent = new Intent();
                    // The component is set by package name and class-name string, so the service
                    // is resolved by name rather than through the Class object loaded above.
                    intent.setClassName(this.context.getPackageName(), "com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService");
                    Log.d("MiuiBleAppReceiver", "FEATURE_FAST_CONNECT_SERVICE = " + this.context.getPackageName());
                    this.context.startService(intent);
                    return;
                }
                Log.d("MiuiBleAppReceiver", "startFastConnectService  = " + claz);
                // Reached when the class loaded but its name did not match.
                this.context.startService(new Intent(this.context, MiuiFastConnectService.class));
            } catch (Exception e) {
                Log.e("MiuiBleAppReceiver", "startFastConnectService Exception " + e);
                // An exception thrown by this fallback call is not caught and leaves run().
                this.context.startService(new Intent(this.context, MiuiFastConnectService.class));
            }
        } else {
            Log.d("MiuiBleAppReceiver", "do not support fast connect");
        }
    }
}
