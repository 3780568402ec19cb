/*
 * Thread that calls the connecting and then the reset-headset peek methods on its owner, in that
 * order, off the caller's thread.
 */
package com.android.bluetooth.ble.app;

class SecondaryWorkerThread extends Thread {
    final FastConnectResource owner;

    SecondaryWorkerThread(FastConnectResource owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FastConnectResource.peekConnectingAnimation(this.owner);
        FastConnectResource.peekResetHeadsetAnimation(this.owner);
    }
}
