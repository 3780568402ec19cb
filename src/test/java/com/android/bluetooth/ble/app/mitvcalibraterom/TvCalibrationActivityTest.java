/*
 * Plays the TV's side of a BLE calibration round by invoking the GATT callbacks directly, since
 * the shadow GATT makes no link. The offer starts the calibration activity, the activity connects
 * to the TV, and the test provides the TV's service. It then feeds one colour reading and notifies
 * a frame of records followed by a measure request. The phone's reply is read from the last GATT
 * write, and its three gains are checked against bounds. A second test checks that the offer obeys
 * the cloud enable setting and is not shown twice in a row.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.android.bluetooth.ble.app.mitvcalibrate.MiuiTVConnectController;
import com.android.bluetooth.ble.app.mitvcalibrate.TvConstants;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * From the found TV: MiuiTVConnectController opens MiuiTVCalibrationColorActivity, which
 * connects to the TV over BLE; the TV sends
 * its calibration records and a measure request, and the phone answers with the gains computed
 * from its colour sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class TvCalibrationActivityTest {
    private static final String TV = "00:9E:C8:11:22:33";

    @Test
    public void tvRoundIsAnsweredWithGains() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A colour sensor of the type the activity listens for, registered with the shadow sensor
        // manager so the activity can find it.
        Sensor colour = ShadowSensor.newInstance(33171057);
        shadowOf(sensors).addSensor(colour);
        BluetoothDevice tv = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TV);

        // The scan found the TV asking for calibration: the offer opens the calibration screen for it.
        new MiuiTVConnectController(context).checkPopDialog(tv);
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(MiuiTVCalibrationColorActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(MiuiTVCalibrationColorActivity.class, intent).create();
        // The connect can happen off the main thread, so this polls up to 50 rounds of 20 ms,
        // idling the main looper, until a GATT exists for the TV.
        for (int i = 0; i < 50 && shadowOf(tv).getBluetoothGatts().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        BluetoothGatt gatt = shadowOf(tv).getBluetoothGatts().get(0);
        // The test acts as the TV's GATT server: one primary service with a write-and-notify
        // characteristic, made discoverable on the shadow GATT.
        BluetoothGattService service = new BluetoothGattService(TvConstants.TV_CALIBRATE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic channel = new BluetoothGattCharacteristic(TvConstants.TV_CALIBRATE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(channel);
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        assertNotNull(callback);

        // The callbacks are invoked in the order a real link gives them: connected, MTU of 512,
        // discovery, then services found.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        callback.onMtuChanged(gatt, 512, BluetoothGatt.GATT_SUCCESS);
        gatt.discoverServices();
        callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);

        // One reading is delivered before the TV's request, so the answer is computed from these
        // values.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(colour).setValues(new float[] {0.31f, 0.33f, 120f}).build());
        // The TV: calibration parameter for type 1 (scale 1, 1), the targets, then "measure type 1".
        ByteBuffer tv2phone = ByteBuffer.allocate(1 + 11 + 38 + 4);
        tv2phone.put((byte) 0);
        tv2phone.put((byte) 0x11).put((byte) 9).put((byte) 1).putFloat(1f).putFloat(1f);
        tv2phone.put((byte) 0x16).put((byte) 36);
        for (float v : new float[] {0.28f, 0.29f, 0.01f, 0.30f, 0.30f, 0.01f, 0.30f, 0.30f, 0.01f}) {
            tv2phone.putFloat(v);
        }
        tv2phone.put((byte) 0x18).put((byte) 2).put((byte) 1).put((byte) 0);
        channel.setValue(tv2phone.array());
        // The frame reaches the phone as a notification, which is the characteristic's changed
        // value.
        callback.onCharacteristicChanged(gatt, channel);

        byte[] answer = null;
        // Polls up to 100 rounds, moving the main looper 100 ms ahead each time so delayed work
        // runs. It keeps the latest write whose second byte is the reply tag 0x20.
        for (int i = 0; i < 100 && answer == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            byte[] written = shadowOf(gatt).getLatestWrittenBytes();
            if (written != null && written.length > 2 && written[1] == 0x20) {
                answer = written;
            }
        }
        assertNotNull(answer);
        assertEquals(0, answer[0]);
        // A length of 12 means three 4-byte ints, read big-endian from offset 3 after the leading
        // byte, the tag and the length.
        assertEquals(12, answer[2]);
        ByteBuffer gains = ByteBuffer.wrap(answer, 3, 12);
        int red = gains.getInt();
        int green = gains.getInt();
        int blue = gains.getInt();
        // The reading is too green: gains move down from 1024 and stay within the type's limits.
        assertTrue(red + green + blue < 3 * 1024);
        assertTrue(red >= 680 && green >= 740 && blue >= 680);
    }

    @Test
    public void offerIsSkippedWhenTheCloudDisablesItAndNotRepeatedAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice tv = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TV);
        MiuiTVConnectController offer = new MiuiTVConnectController(app);
        // With the setting disabled, the offer starts nothing.
        Settings.Global.putInt(app.getContentResolver(), TvConstants.TV_CALIBRATE_ENABLE, TvConstants.TV_DISENABLE);
        offer.checkPopDialog(tv);
        assertNull(shadowOf(app).getNextStartedActivity());

        Settings.Global.putInt(app.getContentResolver(), TvConstants.TV_CALIBRATE_ENABLE, TvConstants.TV_ENABLE);
        // Once enabled, two calls in a row start exactly one activity; the second is suppressed.
        offer.checkPopDialog(tv);
        offer.checkPopDialog(tv);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
