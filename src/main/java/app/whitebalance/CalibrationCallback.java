/*
 * The output side of the calibration: TvCalibrationManager calls it with TLV-encoded bytes and
 * reads nothing back.
 */
package app.whitebalance;

/**
 * How TvCalibrationManager answers the TV: sendData carries gains or the final result (isFinish
 * on the last one), sendCommand a command such as a failure with its cause.
 */
public interface CalibrationCallback {
    void sendData(byte[] data, boolean isFinish);

    void sendCommand(byte[] data, int command);
}
