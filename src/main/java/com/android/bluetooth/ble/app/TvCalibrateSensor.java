/*
 * Passes the given adc value to the native calibrate call under a fixed sensor id and logs the
 * value with the call's result.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

public class TvCalibrateSensor {
    private static final int CCT_SENSOR = 33171057;
    public static final int SENSOR_VERSION = 1;
    private static final String TAG = "TvCalibrateSensor";

    public static void setCCTSensor(int adc) {
        Log.d(TAG, "setCCTSensor value: " + adc + ", res = " + SensorNative.SensorJni.calibrate(CCT_SENSOR, adc));
    }
}
