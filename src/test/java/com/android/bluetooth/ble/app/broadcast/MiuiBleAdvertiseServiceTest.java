package com.android.bluetooth.ble.app.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.util.concurrent.TimeUnit;

import com.android.bluetooth.ble.app.headset.miuibluetoothprovider.MiuiBluetoothContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLooper;

/** Job 6: MiuiBleAdvertiseService advertises a headset's disconnect broadcast, naming it, and stops 3 s later. */
@RunWith(RobolectricTestRunner.class)
public class MiuiBleAdvertiseServiceTest {

    @Test
    public void headsetDisconnectIsAdvertisedThenStopped() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), "BLE_SENSOR_JAR_ENABLE", 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsLeExtendedAdvertisingSupported(true);
        shadowOf(adapter).setAddress("02:00:00:00:00:01");

        // The account keeps the common key of this phone and of another of its devices: the service then listens for events.
        Robolectric.setupContentProvider(MiuiBluetoothContentProvider.class, "com.android.bluetooth.ble.app.headsetdata.provider");
        for (String sha : new String[] {"a1", "b2"}) {
            ContentValues record = new ContentValues();
            record.put("sha256", sha);
            record.put("timestamp", "1");
            app.getContentResolver().insert(Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/multi_dispatch_sync"), record);
        }

        ServiceController<MiuiBleAdvertiseService> controller = Robolectric.buildService(MiuiBleAdvertiseService.class).create();
        Looper worker = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("MultiConnectServiceHandler".equals(looper.getThread().getName())) {
                worker = looper;
            }
        }
        assertNotNull("the service starts its advertise worker", worker);
        shadowOf(worker).idle();

        BluetoothDevice headset = adapter.getRemoteDevice("11:22:33:44:55:66");
        Intent disconnect = new Intent("com.xiaomi.intent.action.ACCOUNT_HEADSET_DISCONNECT")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset);
        // The account's headset-disconnect broadcast reaches the service's receiver, which hands it to the worker.
        app.sendBroadcast(disconnect);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(worker).idle();
        // The radio answers on the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
        assertEquals(1, advertiser.getAdvertisingSetRequestCount());

        shadowOf(worker).idleFor(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, advertiser.getAdvertisingSetRequestCount());
        controller.destroy();
    }
}
