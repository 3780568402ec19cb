/*
 * Connects the colour sensor, the TLV stream coming from the TV and WhiteBalanceCalibrator.
 * registerSensor starts sensor delivery, and onSensorChanged keeps only the newest first three
 * values. processData splits each notification into records; each record either configures the
 * calibrator, hands an ADC value to TvCalibrateSensor, or triggers a measure. measure feeds the
 * stored reading to the calibrator and turns the result into exactly one callback. stopCalibration
 * unregisters the listener and resets the calibrator's gains, so the next session starts fresh.
 */
package app.whitebalance;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.android.bluetooth.ble.app.TvCalibrateSensor;
import com.android.bluetooth.ble.app.mitvcalibrate.TvUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Runs the phone's side of a TV colour calibration. The TV sends TLV records (type, length,
 * value; floats and ints big-endian) over the calibration characteristic:
 * <ul>
 * <li>0x10 colour model: index (1 byte) then 20 floats (5x4)</li>
 * <li>0x11 calibration parameter: index then 2 floats (1x2)</li>
 * <li>0x12 reference matrix and 0x13 sensor matrix: index then 3 floats (1x3)</li>
 * <li>0x14 golden Yn, 0x15 golden Zn, 0x16 target x,y,tolerance per type: floats</li>
 * <li>0x17 sensor ADC calibration value: int, handed to the colour sensor</li>
 * <li>0x18 measure: colour type (1 byte) and a flag (1 byte, 1 = convert with the model)</li>
 * </ul>
 * On a measure request the latest colour sensor reading (x, y, Y) goes through
 * WhiteBalanceCalibrator. The answer is 0x20 with the three gains (ints) to apply and measure
 * again, 0x21 with the type once it is on target (the finishing answer), or command 0x22 with the
 * type when the step fails.
 */
public class TvCalibrationManager implements SensorEventListener {
    private static final String TAG = "TvCalibrationManager";
    /** The colour (CCT) sensor's vendor sensor type. */
    public static final int TYPE_COLOR_SENSOR = 33171057;
    static final int TLV_MODEL = 0x10;
    static final int TLV_PARAMETER = 0x11;
    static final int TLV_REFERENCE = 0x12;
    static final int TLV_SENSOR_MATRIX = 0x13;
    static final int TLV_YN = 0x14;
    static final int TLV_ZN = 0x15;
    static final int TLV_TARGET = 0x16;
    static final int TLV_SENSOR_ADC = 0x17;
    static final int TLV_MEASURE = 0x18;
    static final int TLV_GAIN = 0x20;
    static final int TLV_DONE = 0x21;
    static final int CMD_FAIL = 0x22;

    private final Context context;
    private final CalibrationCallback callback;
    private final WhiteBalanceCalibrator calibrator = new WhiteBalanceCalibrator();
    private SensorManager sensorManager;
    /**
     * Null until the first sensor event with at least three values; a measure before that is
     * answered with the failure command.
     */
    private float[] lastReading;

    public TvCalibrationManager(Context context, CalibrationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void registerSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no SensorManager or no colour sensor, lastReading stays null, so every measure
        // answers with the failure command.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(TYPE_COLOR_SENSOR);
        if (sensor == null) {
            Log.w(TAG, "no colour sensor");
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopCalibration() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            // Cleared so that a second stopCalibration skips unregistering and registerSensor
            // fetches the manager again.
            sensorManager = null;
        }
        calibrator.resetGains();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values != null && event.values.length >= 3) {
            // Copied rather than kept, because the framework may reuse the event object; any
            // values beyond the third are dropped.
            lastReading = Arrays.copyOf(event.values, 3);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Handles every TLV record of one notification in order. */
    public void processData(byte[] data) {
        int pos = 0;
        // Records are read back to back: one type byte, one length byte (0..255), then that many
        // value bytes. A single trailing byte is ignored.
        while (data != null && pos + 2 <= data.length) {
            int type = data[pos] & 0xff;
            int length = data[pos + 1] & 0xff;
            // A record whose value runs past the end stops processing; the earlier records of the
            // same notification have already been handled.
            if (pos + 2 + length > data.length) {
                Log.e(TAG, "truncated record " + type);
                return;
            }
            // For example, {0x18, 2, 1, 1} is type 0x18 with length 2 and value {1, 1}, so
            // measure(1, true) runs and pos moves to 4, the end.
            handleRecord(type, Arrays.copyOfRange(data, pos + 2, pos + 2 + length));
            pos += 2 + length;
        }
    }

    private void handleRecord(int type, byte[] value) {
        switch (type) {
            case TLV_MODEL:
                // value[0] is also the index; toMatrix skips it and reads the floats after it.
                calibrator.setCoefficients(toMatrix(value, 5, 4), value[0]);
                break;
            case TLV_PARAMETER:
                calibrator.setCalibrationParameter(toMatrix(value, 1, 2), value[0]);
                break;
            case TLV_REFERENCE:
                calibrator.setReferenceMatrix(toMatrix(value, 1, 3), value[0]);
                break;
            case TLV_SENSOR_MATRIX:
                calibrator.setSensorMatrix(toMatrix(value, 1, 3), value[0]);
                break;
            case TLV_YN:
                calibrator.setSensorYn(TvUtils.byteArrayToFloatArray1(value));
                break;
            case TLV_ZN:
                calibrator.setSensorZn(TvUtils.byteArrayToFloatArray1(value));
                break;
            case TLV_TARGET:
                calibrator.setTempTarget(TvUtils.byteArrayToFloatArray1(value));
                break;
            case TLV_SENSOR_ADC:
                // The first four value bytes as one big-endian int, which is ByteBuffer's default
                // order.
                TvCalibrateSensor.setCCTSensor(ByteBuffer.wrap(value).getInt());
                break;
            case TLV_MEASURE:
                // A missing second byte means no conversion with the model.
                measure(value[0], value.length > 1 && value[1] == 1);
                break;
            default:
                Log.w(TAG, "unknown record " + type);
        }
    }

    private void measure(int colorType, boolean convert) {
        if (lastReading == null) {
            callback.sendCommand(TvUtils.getTlvData(new byte[] {(byte) colorType}, CMD_FAIL), CMD_FAIL);
            return;
        }
        CalibrationResult result = calibrator.calibrate(colorType, lastReading[0], lastReading[1], lastReading[2], convert);
        // Status 1 with gains means the TV should apply them and ask for another measure, so
        // isFinish is false.
        if (result.status == 1 && result.gain != null) {
            // Twelve bytes: three big-endian ints for red, green and blue.
            ByteBuffer gains = ByteBuffer.allocate(12);
            gains.putInt(result.gain.redGain).putInt(result.gain.greenGain).putInt(result.gain.blueGain);
            callback.sendData(TvUtils.getTlvData(gains.array(), TLV_GAIN), false);
        } else if (result.status == 3) {
            // On target; this is the only answer sent with isFinish true.
            callback.sendData(TvUtils.getTlvData(new byte[] {(byte) colorType}, TLV_DONE), true);
        } else {
            // Status 2, or status 1 without gains, falls through to the failure command carrying
            // the colour type.
            callback.sendCommand(TvUtils.getTlvData(new byte[] {(byte) colorType}, CMD_FAIL), CMD_FAIL);
        }
    }

    /** The first byte is the index; the floats follow. */
    private static float[][] toMatrix(byte[] value, int rows, int columns) {
        float[] floats = TvUtils.byteArrayToFloatArray1(Arrays.copyOfRange(value, 1, value.length));
        // Filled row by row; for the 5x4 model, float 6 lands at row 1, column 2, because 6 = 1 ×
        // 4 + 2.
        float[][] matrix = new float[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                int i = r * columns + c;
                // Too few floats, or none, leave the remaining cells at 0 instead of failing.
                matrix[r][c] = floats != null && i < floats.length ? floats[i] : 0f;
            }
        }
        return matrix;
    }
}
