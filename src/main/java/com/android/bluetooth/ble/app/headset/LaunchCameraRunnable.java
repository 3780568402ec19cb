/*
 * Wraps the camera launch as a Runnable so it can be posted or run elsewhere; it adds no logic of
 * its own.
 */
package com.android.bluetooth.ble.app.headset;

/** The headset key with the camera not in front opens the camera. */
class LaunchCameraRunnable implements Runnable {
    final CameraHandler handler;

    LaunchCameraRunnable(CameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.launchCameraActivity();
    }
}
