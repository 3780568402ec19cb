package com.android.bluetooth.ble.app.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import app.ble.broadcast.CommonKeyStore;
import com.android.bluetooth.ble.app.CloudControlTest;
import com.android.bluetooth.ble.app.MiuiFastConnectService;
import com.android.bluetooth.ble.app.headset.miuibluetoothprovider.MiuiBluetoothContentProvider;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;

import java.util.List;
import java.util.concurrent.TimeUnit;

import loopback.LoopbackServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import sensorhub.SensorDriverBridge;

/**
 * Once the cloud's shared resources enable the BLE sensor feature, Bluetooth on starts
 * MiuiBleAdvertiseService, which advertises a headset's disconnect broadcast, naming it, and stops
 * 3 s later; the common key is synced to the sensor hub once the hub reports a version that takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiBleAdvertiseServiceTest {
    private static final int BLE_SENSOR = 33171118;
    private Application app;
    private BluetoothAdapter adapter;
    private Sensor hub;
    private Service service;
    private Looper worker;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setIsLeExtendedAdvertisingSupported(true);
        shadowOf(adapter).setAddress("02:00:00:00:00:01");
        hub = ShadowSensor.newInstance(BLE_SENSOR);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(hub);

        // The account keeps the common key of this phone and of another of its devices: the service then listens for events.
        Robolectric.setupContentProvider(MiuiBluetoothContentProvider.class, "com.android.bluetooth.ble.app.headsetdata.provider");
        for (String sha : new String[] {"a1", "b2"}) {
            ContentValues record = new ContentValues();
            record.put("sha256", sha);
            record.put("timestamp", "1");
            app.getContentResolver().insert(Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/multi_dispatch_sync"), record);
        }

        // The cloud's shared resources enable the BLE sensor feature on every device: the fast
        // connect service that Bluetooth on starts fetches and applies them ...
        LoopbackServer server = CloudControlTest.serveRecord(app);
        server.putFile(CloudControlTest.zipPath("00000101"),
                CloudControlTest.sharedResources("fc_ble_sensor.json", "{\"baseVersion\":1,\"devices\":[\"all\"]}"));
        Service fastConnect = HeadsetAuth.bluetoothOn(app, MiuiFastConnectService.class)[0];
        CloudControlTest.waitFor(() -> Settings.Global.getInt(app.getContentResolver(), "BLE_SENSOR_JAR_ENABLE", 0) == 1);
        fastConnect.onDestroy();
        server.stop();
        // ... so the next Bluetooth on starts the advertise service.
        service = HeadsetAuth.bluetoothOn(app, MiuiBleAdvertiseService.class)[0];
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("MultiConnectServiceHandler".equals(looper.getThread().getName())) {
                worker = looper;
            }
        }
        assertNotNull("the service starts its advertise worker", worker);
        shadowOf(worker).idle();
    }

    /** A broadcast reaches the service's receiver, which hands it to the worker. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(worker).idle();
    }

    /** The hub tells its version: a header (type 2, length 4, their sum), then the data packet. */
    private void reportVersion(SensorManager sensors, int version) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(hub)
                .setValues(new float[] {2, 4, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(hub)
                .setValues(new float[] {0, 0, version, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}).build());
        shadowOf(worker).idle();
    }

    @Test
    public void headsetDisconnectIsAdvertisedThenStopped() {
        BluetoothDevice headset = adapter.getRemoteDevice("11:22:33:44:55:66");
        broadcast(new Intent("com.xiaomi.intent.action.ACCOUNT_HEADSET_DISCONNECT").putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // The radio answers on the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
        assertEquals(1, advertiser.getAdvertisingSetRequestCount());

        shadowOf(worker).idleFor(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, advertiser.getAdvertisingSetRequestCount());
        service.onDestroy();
    }

    @Test
    public void commonKeyIsSyncedToTheSensorHubOnceItsVersionTakesIt() throws Exception {
        // Before the hub has told its version, a key sync sends nothing.
        broadcast(new Intent("miui.bluetooth.SYNC_COMMON_KEY"));
        assertTrue(SensorDriverBridge.sent(BLE_SENSOR).isEmpty());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        reportVersion(sensors, 2);

        broadcast(new Intent("miui.bluetooth.SYNC_COMMON_KEY"));
        for (int i = 0; i < 100 && SensorDriverBridge.sent(BLE_SENSOR).isEmpty(); i++) {
            Thread.sleep(20);
        }
        List<float[]> sent = SensorDriverBridge.sent(BLE_SENSOR);
        assertEquals(1, sent.size());
        // The init packet: 0xFE, 0x01, 0x01, the key's length, the index length, then the key.
        byte[] key = CommonKeyStore.hexToBytes(CommonKeyStore.getOrCreateAesKey(app, false));
        float[] packet = sent.get(0);
        assertArrayEquals(new float[] {0xFE, 0x01, 0x01, key.length}, new float[] {packet[0], packet[1], packet[2], packet[3]}, 0f);
        // From its sixth byte on, the packet goes four bytes to a float: floats 7 and 8 carry the
        // AES key's last eight bytes, which are random as its first eight are, not zero.
        assertTrue(Float.floatToRawIntBits(packet[7]) != 0 || Float.floatToRawIntBits(packet[8]) != 0);

        // A hub that reports version 1 takes no key.
        reportVersion(sensors, 1);
        broadcast(new Intent("miui.bluetooth.SYNC_COMMON_KEY"));
        Thread.sleep(200);
        assertEquals(1, SensorDriverBridge.sent(BLE_SENSOR).size());
        service.onDestroy();
    }

    /** The service takes key sync and sensor scan requests only from holders of the privileged Bluetooth permission. */
    @Test
    public void keySyncAndScanRequestsNeedThePrivilegedBluetoothPermission() {
        for (String action : new String[] {"miui.bluetooth.SYNC_COMMON_KEY", "miui.bluetooth.START_BLE_SENSOR_SCAN",
                "miui.bluetooth.STOP_BLE_SENSOR_SCAN"}) {
            assertTrue(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
            for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
                if (receiver.intentFilter.hasAction(action)) {
                    assertEquals(action, "android.permission.BLUETOOTH_PRIVILEGED", receiver.broadcastPermission);
                }
            }
        }
        service.onDestroy();
    }
}
