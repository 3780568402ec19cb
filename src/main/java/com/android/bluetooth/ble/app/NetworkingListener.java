package com.android.bluetooth.ble.app;

/**
 * Starts a ConnectRunnable (the service listener's re-registration) on its own thread, so run returns at once.
 */
class NetworkingListener implements Runnable {
    final EasyTetherFrameworkManager manager;

    @Override
    public void run() {
        ConnectRunnable mReceThread = new ConnectRunnable(this.manager);
        new Thread(mReceThread).start();
    }

    NetworkingListener(EasyTetherFrameworkManager easyTetherManager) {
        this.manager = easyTetherManager;
    }
}
