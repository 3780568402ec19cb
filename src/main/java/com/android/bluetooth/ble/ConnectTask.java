/*
 * Runs the connection worker loop for BleConnectionManager. It takes peripherals one at a time
 * from the manager's connect queue and drives each through connect, service discovery and, on
 * failure, disconnect, waiting on the manager's state lock between steps. All state checks and
 * changes happen while that lock is held, so one peripheral is handled at a time and the state is
 * back at IDLE before the next is taken. When an auto-connect peripheral fails to reach READY, it
 * is queued again, either on the schedule queue with a delay from getReconnectTime or straight
 * back through requireConnect.
 */
package com.android.bluetooth.ble;

import android.util.Log;

import com.android.bluetooth.ble.app.ScanDevice;
import com.android.bluetooth.ble.app.ScannedDeviceCache;

class ConnectTask implements Runnable {
    final BleConnectionManager manager;

    ConnectTask(BleConnectionManager manager) {
        this.manager = manager;
    }

    public void run() {
        try {
            // The loop runs until the manager stops running; an InterruptedException from take or
            // from any of the waits ends it through the outer catch.
            while (BleConnectionManager.isRunning(this.manager)) {
                // take blocks until a peripheral is queued.
                GattPeripheral reqDevice = BleConnectionManager.getConnectQueue(this.manager).take();
                // Peripherals already in the READY state, or ones the manager says to skip, are
                // only logged in the else branch below.
                if (reqDevice == null || (reqDevice.getState() != GattPeripheral.STATE.READY && !BleConnectionManager.shouldSkipConnect(this.manager, reqDevice))) {
                    synchronized (BleConnectionManager.getStateLock(this.manager)) {
                        // A state other than IDLE is only logged; the steps below run anyway.
                        if (BleConnectionManager.getConnectionState(this.manager) != PeripheralConnectionManager$State.IDLE) {
                            Log.e("BLEConnectionManager", "Connection manager state error: " + BleConnectionManager.getConnectionState(this.manager));
                        }
                        Log.d("BLEConnectionManager", "Connection manager state 1: " + BleConnectionManager.getConnectionState(this.manager));
                        if (!reqDevice.isReady()) {
                            Log.d("BLEConnectionManager", "Connection manager try to connect");
                            BleConnectionManager.startConnect(this.manager, reqDevice);
                            // wait releases the state lock so the code reporting the connection
                            // result can take it and notify; the wait ends on that notify or after
                            // 40 seconds, and the state is read again below either way.
                            BleConnectionManager.getStateLock(this.manager).wait(40000);
                        } else {
                            Log.d("BLEConnectionManager", "Connection manager already connected");
                            // An already connected peripheral skips the connect step: it is made
                            // current and marked CONNECTED so that discovery below still runs for
                            // it.
                            BleConnectionManager.setCurrentPeripheral(this.manager, reqDevice);
                            BleConnectionManager.setConnectionState(this.manager, PeripheralConnectionManager$State.CONNECTED);
                        }
                        Log.d("BLEConnectionManager", "Connection manager state 2: " + BleConnectionManager.getConnectionState(this.manager));
                        if (BleConnectionManager.getConnectionState(this.manager) == PeripheralConnectionManager$State.CONNECTED) {
                            // Discovery runs only from CONNECTED; a connect that failed or timed
                            // out leaves some other state and goes straight to the READY check.
                            BleConnectionManager.startDiscovery(this.manager, reqDevice);
                            BleConnectionManager.getStateLock(this.manager).wait(40000);
                        }
                        Log.d("BLEConnectionManager", "Connection manager state 3: " + BleConnectionManager.getConnectionState(this.manager));
                        // Anything short of READY, whether connect or discovery failed or timed
                        // out, is torn down with a disconnect and a wait of up to 20 seconds.
                        if (BleConnectionManager.getConnectionState(this.manager) != PeripheralConnectionManager$State.READY) {
                            Log.d("BLEConnectionManager", "Connection manager state 3.1: " + BleConnectionManager.getConnectionState(this.manager));
                            BleConnectionManager.startDisconnect(this.manager, reqDevice);
                            BleConnectionManager.getStateLock(this.manager).wait(20000);
                            Log.d("BLEConnectionManager", "Connection manager state 3.2: " + BleConnectionManager.getConnectionState(this.manager));
                            long lostLockRequest;
                            // Only auto-connect peripherals are retried; any other peripheral is
                            // dropped after the disconnect.
                            if (reqDevice.isAutoConnect()) {
                                // lostLockRequest first holds the current time for the unseen
                                // check and is later reused for the scheduled reconnect time.
                                lostLockRequest = System.currentTimeMillis();
                                String address = reqDevice.getAddress();
                                ScanDevice scanDevice = ScannedDeviceCache.getDevice(address);
                                // Not seen for more than three days: report the device as unbound
                                if (scanDevice != null && lostLockRequest - Math.max(scanDevice.updatedTime, Math.max(scanDevice.lastSeen, scanDevice.createdTime)) > 259200000) {
                                    // The newest of updatedTime, lastSeen and createdTime counts
                                    // as the last sign of the device; for example, if that was
                                    // four days ago the gap is 345600000 ms, above the 259200000
                                    // ms limit, so the unbind is reported.
                                    Log.d("BLEConnectionManager", "notify unbind 2: addr = " + scanDevice.address + " connectedAt = " + scanDevice.lastSeen + " disconnectedAt = " + scanDevice.createdTime);
                                    // Setting createdTime to now moves that newest time forward,
                                    // so the same device is not reported again until another three
                                    // days pass; the disconnect time is also stored and the cache
                                    // saved.
                                    scanDevice.createdTime = lostLockRequest;
                                    ScannedDeviceCache.setDisconnTime(address, lostLockRequest);
                                    BleConnectionManager.notifyUnbind(this.manager, reqDevice.getDevice());
                                    ScannedDeviceCache.saveAsync(BleConnectionManager.getContext(this.manager));
                                }
                                if (BleConnectionManager.isScheduleEnabled(this.manager)) {
                                    // The delay depends on how many reconnects this peripheral has
                                    // had; the resulting time goes into a ConnectRequest that the
                                    // schedule task takes off the schedule queue when it is due.
                                    lostLockRequest = BleConnectionManager.getReconnectTime(this.manager, reqDevice.getReconnectCount());
                                    ConnectRequest request = new ConnectRequest(lostLockRequest, reqDevice.getAddress());
                                    BleConnectionManager.getScheduleQueue(this.manager).put(request);
                                    Log.d("BLEConnectionManager", "schedule " + request.toString());
                                } else {
                                    // Without scheduling the peripheral is handed straight back to
                                    // requireConnect to be retried.
                                    this.manager.requireConnect(reqDevice);
                                }
                            }
                        }
                        try {
                            // This half-second pause happens on every path, success included,
                            // before the state is reset, and the state lock is still held during
                            // it.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Log.e("BLEConnectionManager", "mConnectTask run: ", e);
                        }
                        Log.d("BLEConnectionManager", "Connection manager state 4: " + BleConnectionManager.getConnectionState(this.manager));
                        // Clearing the current peripheral and returning to IDLE here, even after
                        // success, is what the IDLE check above expects for the next peripheral.
                        BleConnectionManager.setCurrentPeripheral(this.manager, null);
                        BleConnectionManager.setConnectionState(this.manager, PeripheralConnectionManager$State.IDLE);
                    }
                } else {
                    Log.d("BLEConnectionManager", "skip connect device: " + reqDevice.getAddress());
                }
            }
        } catch (InterruptedException e2) {
            Log.e("BLEConnectionManager", "mConnectTask run: ", e2);
        }
    }
}
