/*
 * Holds the three chromaticity components of one converted reading. Access goes through
 * package-private static accessors that take the sample as a parameter, not through instance
 * methods, so code in this package reads and writes the fields of any sample.
 */
package app.whitebalance;

/**
 * One colour sensor reading in CIE xyz chromaticity, as WhiteBalanceCalibrator converts and stores it.
 */
public class SensorSample {
    private float sensorX;
    private float sensorY;
    private float sensorZ;

    static float getSensorX(SensorSample sample) {
        return sample.sensorX;
    }

    static float getSensorY(SensorSample sample) {
        return sample.sensorY;
    }

    static float getSensorZ(SensorSample sample) {
        return sample.sensorZ;
    }

    static void setSensorX(SensorSample sample, float value) {
        sample.sensorX = value;
    }

    static void setSensorY(SensorSample sample, float value) {
        sample.sensorY = value;
    }

    static void setSensorZ(SensorSample sample, float value) {
        sample.sensorZ = value;
    }
}
