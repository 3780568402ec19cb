package com.android.bluetooth.ble;

import android.util.Log;

/**
 * Consumer thread that turns scheduled connect requests into connect requests once they are due.
 */
class ScheduleTask implements Runnable {
    final BleConnectionManager manager;

    ScheduleTask(BleConnectionManager manager) {
        this.manager = manager;
    }

    public void run() {
        try {
            while (BleConnectionManager.isRunning(this.manager)) {
                // take() blocks until a request exists. nowTime is read after the take, so
                // expireTime is measured from the time the request is taken.
                ConnectRequest cr = BleConnectionManager.getScheduleQueue(this.manager).take();
                long nowTime = System.currentTimeMillis();
                long expireTime = cr.timestamp - nowTime;
                // A request due within 5 s, or already overdue (negative), connects now. For
                // example, a timestamp 60 s ahead gives expireTime 60000 and a wait of up to 60 s.
                if (expireTime < 5000) {
                    this.manager.requireConnect(this.manager.getPeripheral(cr.deviceAddress));
                    Log.d("BLEConnectionManager", "mScheduleTask put reconnect device " + cr.deviceAddress);
                } else {
                    // Not due yet: put it back and wait until it is
                    BleConnectionManager.getScheduleQueue(this.manager).put(cr);
                    synchronized (BleConnectionManager.getScheduleLock(this.manager)) {
                        // A notify on the schedule lock ends the wait early, and the loop re-reads
                        // whichever request is now first.
                        BleConnectionManager.getScheduleLock(this.manager).wait(expireTime);
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.e("BLEConnectionManager", "mScheduleTask run: ", e);
        }
    }
}
