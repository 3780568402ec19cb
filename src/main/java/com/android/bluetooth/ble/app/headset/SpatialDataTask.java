/*
 * Timer task that, holding the handler's pose lock, adds 30 to a static idle counter and sends the
 * current pose data for address to the head tracker. Only while a tracker exists, it cancels the
 * handler's timer and clears its running flag once the counter reaches 12000, which takes 400 runs
 * from zero. The address field is read on each run, so it needs setting before the task is
 * scheduled.
 */
package com.android.bluetooth.ble.app.headset;

import java.util.TimerTask;

public class SpatialDataTask extends TimerTask {
    public          String                address;
    final           BluetoothHeadsetHandler handler;

    public SpatialDataTask(BluetoothHeadsetHandler bluetoothHeadsetHandler) {
        this.handler = bluetoothHeadsetHandler;
    }

    public void run() {
        synchronized (BluetoothHeadsetHandler.getPoseLock(this.handler)) {
            BluetoothHeadsetHandler.setPoseIdleCount(BluetoothHeadsetHandler.getPoseIdleCount() + 30);
            if (BluetoothHeadsetHandler.getHeadTracker(this.handler) != null) {
                BluetoothHeadsetHandler.getHeadTracker(this.handler).sendspatialdata(this.address, BluetoothHeadsetHandler.getPoseData(this.handler));
                if (BluetoothHeadsetHandler.getPoseIdleCount() >= 12000 && BluetoothHeadsetHandler.isTimerRunning(this.handler)) {
                    BluetoothHeadsetHandler.setTimerRunning(this.handler,  false);
                    BluetoothHeadsetHandler.getTimer(this.handler).cancel();
                }
            }
        }
    }
}
