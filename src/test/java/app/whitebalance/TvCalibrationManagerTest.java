/*
 * Exercises TvCalibrationManager's record handling with a fake colour sensor. setUp adds a
 * ShadowSensor of the manager's sensor type and wires a callback that records every outgoing
 * message; registerSensor then makes the manager listen. Each test feeds records to processData,
 * built by record() as type, length and body, and pushes samples with sensorReads. A measure
 * request answers with data only after a sample has arrived. A record shorter than its length byte
 * is dropped.
 */
package app.whitebalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * A TV calibration round. The TV (here the test) sends its targets and model over the
 * calibration records, the phone's colour sensor reports made-up samples, and the white balance
 * answers with RGB gains until the reading is on target.
 */
@RunWith(RobolectricTestRunner.class)
public class TvCalibrationManagerTest {
    /**
     * Every payload sent through either callback method, in order. finished gets an entry only for
     * sendData, and commands only for sendCommand.
     */
    private final List<byte[]> sent = new ArrayList<>();
    private final List<Boolean> finished = new ArrayList<>();
    private final List<Integer> commands = new ArrayList<>();
    private SensorManager sensorManager;
    private Sensor colour;
    private TvCalibrationManager manager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Added to the shadow manager before registerSensor runs, so the manager finds it when it
        // registers.
        colour = ShadowSensor.newInstance(TvCalibrationManager.TYPE_COLOR_SENSOR);
        shadowOf(sensorManager).addSensor(colour);
        manager = new TvCalibrationManager(context, new CalibrationCallback() {
            @Override
            public void sendData(byte[] data, boolean isFinish) {
                sent.add(data);
                finished.add(isFinish);
            }

            @Override
            public void sendCommand(byte[] data, int command) {
                sent.add(data);
                commands.add(command);
            }
        });
        manager.registerSensor();
    }

    /**
     * Builds one record: a type byte, a length byte, then the body. The body is an index byte
     * (only when index >= 0) followed by each float as 4 big-endian bytes, ByteBuffer's default
     * order. For example, record(0x11, 1, 1f, 1f) has a 1 + 8 = 9-byte body, so it is 11 bytes
     * starting 0x11, 9, 1.
     */
    private static byte[] record(int type, int index, float... values) {
        ByteBuffer value = ByteBuffer.allocate((index >= 0 ? 1 : 0) + values.length * 4);
        if (index >= 0) {
            value.put((byte) index);
        }
        for (float v : values) {
            value.putFloat(v);
        }
        byte[] body = value.array();
        byte[] tlv = new byte[body.length + 2];
        tlv[0] = (byte) type;
        tlv[1] = (byte) body.length;
        System.arraycopy(body, 0, tlv, 2, body.length);
        return tlv;
    }

    /**
     * Delivers x, y and luminance as one event to every listener on the shadow sensor manager,
     * which after registerSensor includes the manager.
     */
    private void sensorReads(float x, float y, float luminance) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(colour)
                .setValues(new float[] {x, y, luminance})
                .build();
        shadowOf(sensorManager).sendSensorEventToListeners(event);
    }

    private void tvSetsUpWarmWhite() {
        // Type 1 maps sensor x,y straight through (scale 1) and aims at (0.28, 0.29) +- 0.01.
        manager.processData(record(0x11, 1, 1f, 1f));
        // Index -1 leaves out the index byte, so the body is nine floats (36 bytes) in three x, y,
        // tolerance groups.
        manager.processData(record(0x16, -1, 0.28f, 0.29f, 0.01f, 0.30f, 0.30f, 0.01f, 0.30f, 0.30f, 0.01f));
    }

    @Test
    public void onTargetReadingFinishesTheRound() {
        tvSetsUpWarmWhite();
        // 0.281 and 0.291 are each 0.001 off the target, inside the 0.01 tolerance.
        sensorReads(0.281f, 0.291f, 120f);
        // A hand-built record of type 0x18 with length 2 and body {1, 0}.
        manager.processData(new byte[] {0x18, 2, 1, 0});
        assertEquals(1, sent.size());
        // The one reply goes through sendData with isFinish set, and its first byte is 0x21.
        assertEquals(0x21, sent.get(0)[0]);
        assertTrue(finished.get(0));
    }

    @Test
    public void measureWithoutSensorReadingFails() {
        tvSetsUpWarmWhite();
        // No sensor sample has arrived, so the answer is a sendCommand carrying 0x22 instead of
        // data.
        manager.processData(new byte[] {0x18, 2, 1, 0});
        assertEquals(1, commands.size());
        assertEquals(0x22, (int) commands.get(0));
    }

    @Test
    public void truncatedRecordIsDropped() {
        // The length byte claims 5 body bytes but only 1 follows, so processData sends nothing.
        manager.processData(new byte[] {0x18, 5, 1});
        assertTrue(sent.isEmpty());
    }
}
