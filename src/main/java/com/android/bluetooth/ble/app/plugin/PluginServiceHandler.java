/*
 * Handles the service's timeout messages on the looper it is given. Message 100 is posted with a
 * 40-second delay after settings plugin files are broadcast. Both 100 and 101 mark the update
 * failed, clean up plugin state for one package (settings for 100, the app's own for 101), show an
 * update-failed toast and close the loading screen as failed. Any other code is only logged.
 */
package com.android.bluetooth.ble.app.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.xiaomi.bluetooth.R;

final class PluginServiceHandler extends Handler {
    final MiuiPluginService service;

    PluginServiceHandler(MiuiPluginService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d("MiuiPluginService", "handleMessage what: " + msg.what);

        // One try covers the whole switch, so an exception at any step is logged and the rest of
        // that case is skipped.
        try {
            switch (msg.what) {
                case 100:
                    Log.e("MiuiPluginService", "PluginServiceHandler wait for other process updating plugins timeout!");
                    MiuiPluginService.callNotifyUpdateFailed(this.service);

                    MiuiPluginService.getPluginManager(this.service).cleanUp("com.android.settings");

                    MiuiPluginService.callShowToast(this.service, MiuiPluginService.getContext(this.service).getString(R.string.update_failed));
                    MiuiPluginService.callEndLoadingActivity(this.service, true);
                    break;
                case 101:
                    MiuiPluginService.callNotifyUpdateFailed(this.service);
                    Log.e("MiuiPluginService", "PluginServiceHandler wait for own updating plugins timeout!");
                    MiuiPluginService.getPluginManager(this.service).cleanUp("com.xiaomi.bluetooth");

                    MiuiPluginService.callShowToast(this.service, MiuiPluginService.getContext(this.service).getString(R.string.update_failed));
                    MiuiPluginService.callEndLoadingActivity(this.service, true);
                    break;
                default:
                    Log.e("MiuiPluginService", "PluginServiceHandler get unexpected message!");
                    break;
                }
            } catch (Exception e) {
                Log.e("MiuiPluginService", "handle the message failed " + e);
            }
    }
}
