package com.android.bluetooth.ble.app;

/**
 * Starts an SppReceiveThread on its own thread, so run returns at once.
 */
class NetworkingListener implements Runnable {
    final EasyTetherFrameworkManager manager;

    @Override
    public void run() {
        SppReceiveThread mReceThread = new SppReceiveThread(this.manager);
        new Thread(mReceThread).start();
    }

    NetworkingListener(EasyTetherFrameworkManager easyTetherManager) {
        this.manager = easyTetherManager;
    }
}
