/*
 * Waits out the long-press delay on whichever thread runs it. Only a full, uninterrupted wait
 * reaches handler.startKeyThread.
 */
package com.android.bluetooth.ble.app.headset;

/**
 * Runs while the headset key is held with the camera in front: a press still held after the wait
 * becomes a held shutter key; a release before it interrupts this wait and takes one shot.
 */
class CameraWaitRunnable implements Runnable {
    private static final long LONG_PRESS_MS = 500;
    final CameraHandler handler;

    CameraWaitRunnable(CameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(LONG_PRESS_MS);
        } catch (InterruptedException e) {
            // An interrupt during the sleep means the key came up early, so returning skips the
            // held-key path.
            return;
        }
        handler.startKeyThread();
    }
}
