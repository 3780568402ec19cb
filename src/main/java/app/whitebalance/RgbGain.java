/*
 * A plain mutable holder; TvCalibrationManager sends its three gains as big-endian ints, red, then
 * green, then blue.
 */
package app.whitebalance;

/**
 * The red, green and blue gains one calibration step asks the TV to apply. colorType 1 means the
 * gains are valid, 2 that the step failed (unsupported type or a gain out of range), 3 that the
 * colour target is reached.
 */
public class RgbGain {
    public int redGain;
    public int greenGain;
    public int blueGain;
    public int colorType;
}
