// Stand-in: the device's native sensor-hub library (JNI) through which a sensor's calibration value is written.
// Here the last value written per sensor type is kept, and the call reports success (0).
package com.android.bluetooth.ble.app;

import java.util.HashMap;
import java.util.Map;

public class SensorNative {
    public static class SensorJni {
        private static final Map<Integer, Integer> CALIBRATION = new HashMap<>();

        public static synchronized int calibrate(int sensorType, int value) {
            CALIBRATION.put(sensorType, value);
            return 0;
        }
    }
}
