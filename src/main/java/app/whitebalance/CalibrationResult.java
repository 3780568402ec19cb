/*
 * TvCalibrationManager reads gain only when status is 1 and gain is not null.
 */
package app.whitebalance;

/**
 * The outcome of WhiteBalanceCalibrator.calibrate: status 1 with the gains to apply and measure
 * again, 2 on error (no gain), 3 when the reading is on target (no gain).
 */
public class CalibrationResult {
    public RgbGain gain;
    public int status;
}
