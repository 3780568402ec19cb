/*
 * Background thread that warms up two animations of its owning resource.
 */
package com.android.bluetooth.ble.app;

class InitThread extends Thread {
    final FastConnectResource owner;

    InitThread(FastConnectResource owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs sequentially on this thread once start() is called.
        FastConnectResource.peekResetHeadsetAnimation(this.owner);
        FastConnectResource.peekConnectSuccessAnimation(this.owner);
    }
}
