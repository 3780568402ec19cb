/*
 * Injects a full press, down then up, of KEYCODE_CAMERA (27) synchronously through Instrumentation
 * on its own thread.
 */
package com.android.bluetooth.ble.app.headset;

import android.app.Instrumentation;

class CameraKeyUpThread extends Thread {
    final CameraHandler handler;

    CameraKeyUpThread(CameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        new Instrumentation().sendKeyDownUpSync(27);
    }
}
