/*
 * Receives sensor events and moves them onto the service's handler as message 112, with the sensor
 * type in arg1 and a copied SensorEventData in obj, so processing happens on the handler thread.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import java.util.Timer;

class SensorListener implements SensorEventListener {
    final MiuiBleAdvertiseService service;

    SensorListener(MiuiBleAdvertiseService service2) {
        super();
        this.service = service2;
    }

    @Override  // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(MiuiBleAdvertiseService.getTag(), "onAccuracyChanged:");
        // An accuracy change only logs and schedules a SensorTimeoutTask on a new Timer to fire
        // after 5000 ms.
        new Timer().schedule(new SensorTimeoutTask(this), 5000L);
    }

    @Override  // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        // The log reads values[0] and values[1], so an event with fewer than two values throws
        // here before anything is queued.
        Log.d(MiuiBleAdvertiseService.getTag(), "onSensorChanged: sensorType = " + type + ", config = " + event.values[0] + ", len = " + event.values[1]);
        MiuiBleAdvertiseService.getHandler(this.service).sendMessage(MiuiBleAdvertiseService.getHandler(this.service).obtainMessage(112, type, 0, new SensorEventData(this.service, event.values.length, event.values)));
    }
}
