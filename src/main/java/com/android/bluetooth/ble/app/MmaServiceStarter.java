package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.xiaomi.bluetooth.mma.MiuiMMAService;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

class MmaServiceStarter implements Runnable {
    final MiuiBleAppReceiver receiver;
    final Context context;

    MmaServiceStarter(MiuiBleAppReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // The returned instance is discarded. The call is made only for its initialization
            // side effect, using the application context.
            MultiFeatureManager.getInstance(this.context.getApplicationContext());
            // An exception here skips the MMA service start below. Both starts share one catch.
            // The helper service carries the headset auth's native calls and the spatial-audio driver.
            this.context.startService(new Intent(this.context, BluetoothPluginHelperService.class));
            this.context.startService(new Intent(this.context, BluetoothHeadsetService.class));
            this.context.startService(new Intent(this.context, MiuiMMAService.class));
        } catch (Exception e) {
            Log.e("MiuiBleAppReceiver", "startMMAService Exception " + e);
        }
    }
}
