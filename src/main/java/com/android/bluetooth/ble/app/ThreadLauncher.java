/*
 * Runnable that, on each run, starts a new thread executing a ChannelListenerRetry created for the
 * stored manager.
 */
package com.android.bluetooth.ble.app;

class ThreadLauncher implements Runnable {
    final EasyTetherFrameworkManager owner;
    
    @Override
    public void run() {
        ChannelListenerRetry retry = new ChannelListenerRetry(owner);
        new Thread(retry).start();
    }
    ThreadLauncher(EasyTetherFrameworkManager manager) {
        owner = manager;
    }
}
