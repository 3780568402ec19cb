/*
 * Injects one key event, KeyEvent(1, 27), an ACTION_UP for KEYCODE_CAMERA, synchronously through
 * Instrumentation on its own thread.
 */
package com.android.bluetooth.ble.app.headset;

import android.app.Instrumentation;
import android.view.KeyEvent;

class CameraKeyDownThread extends Thread {
    final CameraHandler handler;

    CameraKeyDownThread(CameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        new Instrumentation().sendKeySync(new KeyEvent(1, 27));
    }
}
