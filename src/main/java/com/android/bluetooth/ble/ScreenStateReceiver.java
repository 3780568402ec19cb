/*
 * Reacts to screen-on and screen-off broadcasts for the BLE connection manager. On screen off, it
 * records the state. If reconnect requests are queued, it swaps the scan settings, dispatches the
 * scan again if one is active, and re-submits each queued request. It then wakes any threads
 * waiting on the manager's screen lock. On screen on, it records the state, cancels the wake-up
 * job and asks to reconnect all devices.
 */
package com.android.bluetooth.ble;

import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class ScreenStateReceiver extends BroadcastReceiver {
    final BleConnectionManager manager;

    ScreenStateReceiver(BleConnectionManager bleConnectionManager) {
        this.manager = bleConnectionManager;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        StringBuilder sb;
        String str;
        String action = intent.getAction();
        if (action.equals("android.intent.action.SCREEN_OFF")) {
            sb = new StringBuilder();
            str = "Screen Off";
        } else if (action.equals("android.intent.action.SCREEN_ON")) {
            sb = new StringBuilder();
            str = "Screen On";
        } else {
            // Any other action is ignored without logging.
            return;
        }
        sb.append(str);
        sb.append("");
        Log.d("BLEConnectionManager", sb.toString());
        if (action.equals("android.intent.action.SCREEN_OFF")) {
            BleConnectionManager.setScreenOn(this.manager, false);
            if (!BleConnectionManager.getReconnectQueue(this.manager).isEmpty()) {
                try {
                    // The scan-mode change and the rescan share one try block. A failure is only
                    // logged, and the queue is still drained below.
                    BleConnectionManager.setScanSettings(this.manager, new ScanSettings.Builder().setScanMode(0).build());
                    if (BleConnectionManager.isScanning(this.manager)) {
                        BleConnectionManager bleConnectionManager = this.manager;
                        BleConnectionManager.dispatchStartScan(bleConnectionManager, BleConnectionManager.getPendingScanAddresses(bleConnectionManager));
                    }
                } catch (Exception unused) {
                    Log.e("BLEConnectionManager", "back to low power scan");
                }
                ArrayList arrayList = new ArrayList();
                // drainTo empties the queue into the local list, so each queued request is handed
                // back through requireConnect exactly once.
                BleConnectionManager.getReconnectQueue(this.manager).drainTo(arrayList);
                for (ConnectRequest connectRequest : (List<ConnectRequest>) arrayList) {
                    BleConnectionManager bleConnectionManager2 = this.manager;
                    bleConnectionManager2.requireConnect(bleConnectionManager2.getPeripheral(connectRequest.deviceAddress));
                }
            }
            synchronized (BleConnectionManager.getScreenLock(this.manager)) {
                // Runs on every screen-off, whether or not the queue was empty, so waiters are
                // notified each time.
                BleConnectionManager.getScreenLock(this.manager).notifyAll();
            }
        } else if (action.equals("android.intent.action.SCREEN_ON")) {
            BleConnectionManager.setScreenOn(this.manager, true);
            BleConnectionManager.callCancelWakeUpJob(this.manager);
            this.manager.reconnectAllIfNecessary(true);
        }
    }
}
