/*
 * Holds its own copy of the first len sensor values, so later changes to the source array do not
 * reach the queued message.
 */
package com.android.bluetooth.ble.app.broadcast;

class SensorEventData {
    int length;
    final MiuiBleAdvertiseService service;
    float[] values;

    public SensorEventData(MiuiBleAdvertiseService service2, int len, float[] vals) {
        this.service = service2;
        this.values = null;
        this.length = len;
        this.values = new float[len];
        // len must not exceed vals.length, or the copy throws.
        for (int i = 0; i < len; i++) {
            this.values[i] = vals[i];
        }
    }
}
