/*
 * Handles the dialog's cancel button. It queues event 4, with the given bundle as its payload, on
 * the controller's handler when that handler exists. It then stores 4 through the controller's
 * updateTimes and finishes the controller's activity.
 */
package com.android.bluetooth.ble.app.mihome;

import android.os.Bundle;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final MiuiMiHomeController controller;
    final Bundle bundle;

    CancelClickListener(MiuiMiHomeController controller, Bundle bundle) {
        this.controller = controller;
        this.bundle = bundle;
    }

    @Override
    public void onClick(View bn) {
        if (MiuiMiHomeController.getHandler(this.controller) != null) {
            MiuiMiHomeController.getHandler(this.controller).sendMessage(MiuiMiHomeController.getHandler(this.controller).obtainMessage(4, this.bundle));
        }
        this.controller.updateTimes(4);
        this.controller.activity.finish();
    }
}
