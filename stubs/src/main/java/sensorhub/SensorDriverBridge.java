// Stand-in: the device's sensor-hub driver bridge that hands commands (keys, scan start/stop) to a sensor's firmware.
// Here each command is recorded per sensor type in the order sent, so what the app sent can be read back.
package sensorhub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SensorDriverBridge {
    private static final Map<Integer, List<float[]>> SENT = new ConcurrentHashMap<>();

    public static boolean send(int sensorType, float[] data) {
        SENT.computeIfAbsent(sensorType, k -> new ArrayList<>()).add(data.clone());
        return true;
    }

    /** What was sent to the sensor of this type so far, in order. */
    public static List<float[]> sent(int sensorType) {
        return new ArrayList<>(SENT.getOrDefault(sensorType, new ArrayList<>()));
    }
}
