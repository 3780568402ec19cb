/*
 * Runs the connect controller's upload step as a Runnable, catching and printing any Exception so
 * that a failure there does not escape run.
 */
package com.android.bluetooth.ble.app.mihome;

class ControllerTaskRunnable implements Runnable {

    final MiuiMiHomeConnectController controller;

    ControllerTaskRunnable(MiuiMiHomeConnectController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            MiuiMiHomeConnectController.invokeUpLoadMiHomeMessage(this.controller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
