/*
 * Handles a connect click by sending message 2 to the controller's handler and, when the external
 * app is installed, sending message 3, starting that app's activity with the controller's scan
 * result and device id as extras, and then finishing the controller. The bundle given at
 * construction rides as the object of both messages.
 */
package com.android.bluetooth.ble.app.mihome;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

class ConnectClickListener implements View.OnClickListener {

    final MiuiMiHomeController controller;
    final Bundle bundle;

    ConnectClickListener(MiuiMiHomeController controller, Bundle bundle) {
        this.controller = controller;
        this.bundle = bundle;
    }

    @Override
    public void onClick(View bn) {
        // Event 2 is logged on every click.
        if (MiuiMiHomeController.getHandler(this.controller) != null) {
            MiuiMiHomeController.getHandler(this.controller).sendMessage(MiuiMiHomeController.getHandler(this.controller).obtainMessage(2, this.bundle));
        }
        // When the app is not installed, the click only logs event 2, and the dialog stays.
        if (this.controller.isSmartHomeInstalled()) {
            if (MiuiMiHomeController.getHandler(this.controller) != null) {
                MiuiMiHomeController.getHandler(this.controller).sendMessage(MiuiMiHomeController.getHandler(this.controller).obtainMessage(3, this.bundle));
            }
            Intent intent = new Intent();
            intent.setClassName("com.xiaomi.smarthome", "com.xiaomi.miconnect.MiConnectLauncherActivity");
            // setFlags replaces any flags already on the intent, so CLEAR_TASK is the only one
            // set.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle extras = new Bundle();
            // The scan result goes under "ble_result" and the device id under "pid". putExtras
            // then copies both into the intent.
            extras.putParcelable("ble_result", MiuiMiHomeController.getScanResult(this.controller));
            extras.putInt("pid", MiuiMiHomeController.getDeviceId(this.controller));
            intent.putExtras(extras);
            // A failed launch is only logged, and deactivation below still runs.
            try {
                this.controller.activity.startActivity(intent);
            } catch (Exception e) {
                Log.e("MiuiMiHomeController", "error " + e);
            }
            // This runs only on the installed branch, whether startActivity returned or threw.
            MiuiMiHomeController.finishController(this.controller);
        }
    }
}
