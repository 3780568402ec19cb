package com.android.bluetooth.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Process;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import miui.bluetooth.ble.IBluetoothMiBle;
import miui.bluetooth.ble.IBluetoothMiBleCallback;
import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A signed client binds the Mi BLE service, registers for a band and hears its state; a
 * property write on the band while it is not connected fails; asking to connect makes the service
 * look for the band, connect it when it shows up (and look again at once for a retry due soon
 * after a failed link) and discover its services; the client then reads
 * and writes the band's properties and hears a notified one; a caller without the app's signature
 * is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMiBleServiceTest {
    private static final String BAND = "11:22:33:44:55:09";

    @Test
    public void clientConnectsABandAndUsesItsProperties() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The caller is the app itself, signed with the app's certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a")};
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());

        BluetoothMiBleService service = Robolectric.buildService(BluetoothMiBleService.class).create().get();
        IBluetoothMiBle ble = IBluetoothMiBle.Stub.asInterface(service.onBind(new Intent()));
        assertEquals(1, ble.getServiceVersion());

        ParcelUuid client = new ParcelUuid(UUID.randomUUID());
        List<Integer> states = new ArrayList<>();
        ble.registerClient(new Binder(), BAND, client, new IBluetoothMiBleCallback.Stub() {
            @Override
            public void onConnectionState(ParcelUuid id, int state) {
                states.add(state);
            }
        });
        assertEquals(Collections.singletonList(0), states);
        assertFalse(ble.isConnected(BAND));
        assertFalse(ble.setProperty(BAND, client, 5, new byte[]{2}));

        ble.connect(BAND, client);
        shadowOf(Looper.getMainLooper()).idle();
        // The band is not in sight yet, so the service scans for it.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        // Six quiet seconds on, the band shows up but its link fails. The manager drops the attempt
        // and schedules a retry two seconds on, which is near enough to look for the band at once.
        Thread.sleep(6000);
        BluetoothDevice band = adapter.getRemoteDevice(BAND);
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(band, null, -50, 0));
        assertTrue(until(() -> shadowOf(band).getBluetoothGatts().size() == 1
                && shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
        assertTrue(until(() -> shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size() == 1));

        // The band shows up again: the service connects it and discovers its battery and link loss services.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(band, null, -50, 0));
        assertTrue(until(() -> shadowOf(band).getBluetoothGatts().size() == 2));
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(1);
        BluetoothGattService battery = new BluetoothGattService(GattUuids.batteryService, 0);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(GattUuids.batteryLevelCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0x01);
        level.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0x11));
        level.setValue(new byte[]{80});
        battery.addCharacteristic(level);
        BluetoothGattService linkLoss = new BluetoothGattService(GattUuids.linkLossService, 0);
        linkLoss.addCharacteristic(new BluetoothGattCharacteristic(GattUuids.alertLevelCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0x11));
        shadowOf(gatt).addDiscoverableService(battery);
        shadowOf(gatt).addDiscoverableService(linkLoss);
        shadowOf(gatt).allowCharacteristicNotification(level);
        shadowOf(gatt).notifyConnection(BAND);
        // The state notices are debounced: the client hears READY (4).
        assertTrue(states.toString(), until(() -> states.contains(4)));
        assertTrue(ble.isConnected(BAND));

        // Property 6 is the battery level: read, then notified; property 7 the link loss alert level.
        assertArrayEquals(new byte[]{80}, ble.getProperty(BAND, client, 6));
        List<String> notified = new ArrayList<>();
        assertTrue(ble.registerPropertyCallback(BAND, client, 6, new IBluetoothMiBlePropertyCallback.Stub() {
            @Override
            public void notifyProperty(ParcelUuid id, int property, byte[] value) {
                notified.add(property + " " + Arrays.toString(value));
            }
        }));
        idle();
        assertTrue(ble.setProperty(BAND, client, 7, new byte[]{2}));
        idle();
        assertArrayEquals(new byte[]{2}, shadowOf(gatt).getLatestWrittenBytes());
        level.setValue(new byte[]{79});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, level);
        idle();
        assertEquals(Collections.singletonList("6 [79]"), notified);

        // Another app, signed with another certificate, is refused.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), "com.example.stranger");
        android.content.pm.PackageInfo stranger = new android.content.pm.PackageInfo();
        stranger.packageName = "com.example.stranger";
        stranger.signatures = new Signature[]{new Signature("0badc0de")};
        shadowOf(app.getPackageManager()).installPackage(stranger);
        try {
            ble.isConnected(BAND);
            fail("a caller without the app's signature must be refused");
        } catch (SecurityException expected) {
            assertTrue(expected.getMessage().contains("Signature"));
        }
        service.onDestroy();
    }

    /** Runs the main looper with its clock 100 ms on, for the service's posted GATT steps. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The connection manager works on its own thread: polls for up to 5 s. */
    private static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
