/*
 * Test helper that builds an in-process stack around MiBleDeviceManagerService. It clears the
 * connection manager singleton, grants the BLE settings permission, enables the adapter, and gives
 * the app a signature and a uid-to-package mapping. It registers the binders of MiuiBleAppService
 * and BluetoothMiBleService so binds with their intents reach them, then wraps the manager's
 * binder as client. Tests call bandAppears, then notifyOnce or notifyUntil to push characteristic
 * changes, and stop at the end. until polls with main-looper idling because the services work on
 * their own threads.
 */
package com.android.bluetooth.ble.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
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
import android.os.Looper;
import android.os.Process;

import com.android.bluetooth.ble.BleConnectionManager;
import com.android.bluetooth.ble.BluetoothMiBleService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import miui.bluetooth.ble.IMiBleDeviceManager;
import miui.bluetooth.ble.MiBleProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import unlock.MiServiceUuids;

/**
 * Test helper: a client binds MiBleDeviceManagerService, each service the app binds is reached by
 * its own intent (MiuiBleAppService for the manager, BluetoothMiBleService for the device
 * profiles), and a band the app connects comes up over GATT through Robolectric's shadows, offering
 * the Mi service whose start characteristic carries property 107.
 */
final class BandOverGatt {
    /**
     * The standard Client Characteristic Configuration descriptor, which a client writes to turn
     * notifications on.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The binder is local, so asInterface gives a direct in-process object and calls run on the
     * test thread.
     */
    final IMiBleDeviceManager client;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothMiBleService bleService;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic start;

    BandOverGatt() throws ReflectiveOperationException {
        // Each test stands for a new process: the connection manager is a process-wide singleton
        // that keeps the first context's scanner.
        Field instance = BleConnectionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field drops the previous test's instance, so the next use builds one
        // for this test's application.
        instance.set(null, null);
        shadowOf(app).grantPermissions("miui.permission.ACCESS_BLE_SETTINGS");
        shadowOf(adapter).setEnabled(true);
        // The caller is the app itself, signed with the app's certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100")};
        // Maps the test's own uid to the app package, so a lookup of the caller's package finds
        // the signed app.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        bindByIntent(new Intent(app, MiuiBleAppService.class), Robolectric.buildService(MiuiBleAppService.class).create().get());
        bleService = Robolectric.buildService(BluetoothMiBleService.class).create().get();
        // Registered under the intent built from MiBleProfile's package and class names, so a bind
        // with that intent gets bleService.
        bindByIntent(new Intent().setClassName(MiBleProfile.SERVICE_PACKAGE, MiBleProfile.SERVICE_CLASS), bleService);
        MiBleDeviceManagerService manager = Robolectric.buildService(MiBleDeviceManagerService.class).create().get();
        // Idling before wrapping the manager's binder lets connections to the two registered
        // services that were posted on the main looper complete.
        idle();
        client = IMiBleDeviceManager.Stub.asInterface(manager.onBind(new Intent()));
    }

    private void bindByIntent(Intent intent, Service service) {
        // Registration is keyed on the full intent, so each service answers only binds made with
        // its own intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /** The band the app looks for shows up in the scan, connects and offers the Mi service. */
    void bandAppears(String address) throws Exception {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Results are delivered only to registered callbacks, so the helper first waits for the
        // app to start scanning.
        until(() -> !scanner.getScanCallbacks().isEmpty());
        BluetoothDevice band = adapter.getRemoteDevice(address);
        // Copying the set lets a callback stop its scan while handling the result without
        // disturbing this iteration.
        for (ScanCallback scan : new ArrayList<>(scanner.getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(band, null, -50, 0));
        }
        // Waits for the app to react to the result by opening exactly one GATT connection to the
        // band.
        until(() -> shadowOf(band).getBluetoothGatts().size() == 1);
        gatt = shadowOf(band).getBluetoothGatts().get(0);
        BluetoothGattService mi = new BluetoothGattService(MiServiceUuids.serviceUuid, 0);
        // The trailing 0x11 is PERMISSION_READ | PERMISSION_WRITE; the descriptor below uses the
        // same permissions.
        start = new BluetoothGattCharacteristic(MiServiceUuids.startUuid, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0x11);
        start.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, 0x11));
        mi.addCharacteristic(start);
        // The service must be discoverable and notification allowed before notifyConnection, which
        // triggers the app's discovery and subscription.
        shadowOf(gatt).addDiscoverableService(mi);
        shadowOf(gatt).allowCharacteristicNotification(start);
        shadowOf(gatt).notifyConnection(address);
    }

    /** The band notifies its start characteristic until the app has heard it (the app subscribes once the band is ready). */
    boolean notifyUntil(byte[] value, BooleanSupplier heard) throws Exception {
        // The value is sent again on every round because the app may not have subscribed yet.
        // Returns false if heard stays false for the whole poll.
        return until(() -> {
            start.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, start);
            idle();
            return heard.getAsBoolean();
        });
    }

    /** The band notifies its start characteristic once. */
    void notifyOnce(byte[] value) {
        start.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, start);
        idle();
    }

    /** Stops the Mi BLE service and its connection manager's threads. */
    void stop() {
        bleService.onDestroy();
    }

    static void idle() {
        // Advances the main looper clock by 100 ms and runs every task that falls due, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The services work on their own threads: polls for up to 5 s. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds with a 20 ms sleep give about 5 s of real time, plus 100 ms of looper time
        // per round. It returns true as soon as the condition holds.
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
