package com.android.bluetooth.ble.app.headset;

import java.util.TimerTask;

public class SpatialDataTask extends TimerTask {
    public          String                address;
    final           BluetoothHeadsetHandler handler;

    public SpatialDataTask(BluetoothHeadsetHandler bluetoothHeadsetHandler) {
        this.handler = bluetoothHeadsetHandler;
    }

    /**
     * Each run adds 30 to the shared spatial time, even when no headset service exists. Once the
     * total reaches 12000, the timer is cancelled after the send (400 runs from zero). The whole
     * run holds the handler's spatial lock.
     */
    public void run() {
        synchronized (BluetoothHeadsetHandler.getSpatialLock(this.handler)) {
            BluetoothHeadsetHandler.setSpatialTime(BluetoothHeadsetHandler.getSpatialTime() + 30);
            if (BluetoothHeadsetHandler.getHeadsetService(this.handler) != null) {
                BluetoothHeadsetHandler.getHeadsetService(this.handler).sendspatialdata(this.address, BluetoothHeadsetHandler.getSpatialData(this.handler));
                if (BluetoothHeadsetHandler.getSpatialTime() >= 12000 && BluetoothHeadsetHandler.isSpatialTimerRunning(this.handler)) {
                    BluetoothHeadsetHandler.setSpatialTimerRunning(this.handler,  false);
                    BluetoothHeadsetHandler.getSpatialTimer(this.handler).cancel();
                }
            }
        }
    }
}
