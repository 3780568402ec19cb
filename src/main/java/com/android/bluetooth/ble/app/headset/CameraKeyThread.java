/*
 * Repeats camera key-down events on its own thread until interrupted, and the interrupt is its
 * only stop signal. sendKeySync blocks until each event is delivered and may not be called from
 * the main thread.
 */
package com.android.bluetooth.ble.app.headset;

import android.app.Instrumentation;
import android.view.KeyEvent;

/** Holds the camera key (code 27) down, repeating it until the headset key is released. */
class CameraKeyThread extends Thread {
    private static final long REPEAT_MS = 100;
    final CameraHandler handler;

    CameraKeyThread(CameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Instrumentation instrumentation = new Instrumentation();
        while (!isInterrupted()) {
            instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
            try {
                Thread.sleep(REPEAT_MS);
            } catch (InterruptedException e) {
                // Sleep clears the interrupt flag when it throws, so the loop test would never see
                // it. Returning here is what ends the thread when the interrupt lands mid-sleep.
                return;
            }
        }
    }
}
