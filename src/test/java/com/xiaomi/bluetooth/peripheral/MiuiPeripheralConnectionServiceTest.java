/*
 * Robolectric tests of the peripheral connection front service, with the real service and the
 * nearby service bound in the same process through shadow binding rules. bind() resets the
 * per-process register manager, installs the preload feature, switches on the cloud settings,
 * grants permissions and names the calling package. It then registers the bindings, starts the
 * front service and returns its binder. The GATT half of the first test drives the link through
 * the shadow GATT and its callback; the SPP half uses the shadow socket's streams and polls with
 * until because that traffic runs on other threads. The second test checks that a replacing
 * package removal leaves the registration in place.
 */
package com.xiaomi.bluetooth.peripheral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * An app binds the peripheral connection service, which binds the plugin's real
 * service; registering a GATT peripheral connects it, the app hears it connect, writes to it and gets
 * its notification back, and hears the link drop; an SPP peripheral then connects, takes the app's
 * data and sends its own back.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiPeripheralConnectionServiceTest {
    /**
     * REAL serves both as the action the real service is bound by and as its component class name.
     */
    private static final String REAL = "com.xiaomi.bluetooth.peripheral.MiuiPeripheralConnectionServiceReal";
    private static final String BAND = "11:22:33:44:55:0A";
    /**
     * The GATT service and characteristic UUIDs share the Bluetooth base UUID; SPP is the standard
     * Serial Port Profile UUID.
     */
    private static final String SERVICE = "0000fe95-0000-1000-8000-00805f9b34fb";
    private static final String WRITE = "00000001-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY = "00000002-0000-1000-8000-00805f9b34fb";
    private static final String PEN = "11:22:33:44:55:0B";
    private static final String SPP = "00001101-0000-1000-8000-00805f9b34fb";

    /**
     * Records connection status, data, errors, writes and notifications; the remaining callbacks
     * are deliberately left empty.
     */
    private static class Events extends IPCServiceEventCallback.Stub {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onPCServiceStatus(BluetoothDevice device, int type, int status, long lastConnectTime) {
            // The type and lastConnectTime are dropped; the tests wait on status 2 after a connect
            // and status 0 after the link drops.
            seen.add("status " + device.getAddress() + " " + status);
        }

        @Override
        public void onPCServiceData(BluetoothDevice device, byte[] data) {
            // Only the length is kept: the four bytes the SPP peer sends show up as "data 4".
            seen.add("data " + data.length);
        }

        @Override
        public void onError(int type, int subCode, String message) {
            seen.add("error " + type + " " + subCode);
        }

        @Override
        public void onCharacteristicRead(BluetoothDevice device, String service, String characteristic, int status, byte[] value) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothDevice device, String service, String characteristic, int status) {
            seen.add("written " + characteristic + " " + status);
        }

        @Override
        public void onDescriptorRead(BluetoothDevice device, String service, String characteristic, String descriptor, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothDevice device, String service, String characteristic, String descriptor, int status) {
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu, int status) {
        }

        @Override
        public void onServicesDiscovered(BluetoothDevice device, List<BluetoothGattService> services, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothDevice device, String service, String characteristic, byte[] value) {
            // Arrays.toString gives "[9, 8]", which the GATT test matches literally.
            seen.add("changed " + characteristic + " " + java.util.Arrays.toString(value));
        }

        @Override
        public void onReadRemoteRssi(BluetoothDevice device, int rssi) {
        }

        @Override
        public void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) {
        }
    }

    @Test
    public void registersAGattPeripheralAndReportsItsLink() throws Exception {
        IPeripheralConnectionService pc = bind();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice band = adapter.getRemoteDevice(BAND);
        Events events = new Events();
        // Registration returns at once; the GATT connection itself is opened by the work that the
        // idle on the next line runs.
        assertTrue(pc.registerPCService(band, 2, "0000fe95-0000-1000-8000-00805f9b34fb", "com.example.testpcservice.CONNECT", events));
        shadowOf(Looper.getMainLooper()).idle();

        List<BluetoothGatt> gatts = shadowOf(band).getBluetoothGatts();
        // Exactly one BluetoothGatt must have been opened for the band.
        assertEquals(1, gatts.size());
        // notifyConnection reports a connected state to the GATT callback, which the service
        // relays to the app as status 2.
        shadowOf(gatts.get(0)).notifyConnection(BAND);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.seen.toString(), events.seen.contains("status " + BAND + " 2"));

        // The app writes a characteristic of the band's service and hears the band's notification.
        BluetoothGatt gatt = gatts.get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), 0);
        // Properties 0x08 and 0x10 are PROPERTY_WRITE and PROPERTY_NOTIFY; permissions 0x10 and
        // 0x01 are PERMISSION_WRITE and PERMISSION_READ.
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(WRITE), 0x08, 0x10);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(NOTIFY), 0x10, 0x01);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        // The shadow returns this service on discovery; discovery has to run before
        // writeCharacteristic can find the characteristic by its UUID strings.
        shadowOf(gatt).addDiscoverableService(service);
        pc.discoverServices(band);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pc.writeCharacteristic(band, SERVICE, WRITE, new byte[]{1, 2, 3}));
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestWrittenBytes holds the last value written through the shadow GATT, so the bytes
        // reached the link unchanged.
        assertArrayEquals(new byte[]{1, 2, 3}, shadowOf(gatt).getLatestWrittenBytes());
        notify.setValue(new byte[]{9, 8});
        // Calling the registered GATT callback directly stands for the band sending a
        // notification.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.seen.toString(), events.seen.contains("changed " + NOTIFY + " [9, 8]"));

        // The disconnection is relayed as status 0 through the same callback.
        shadowOf(gatts.get(0)).notifyDisconnection(BAND);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.seen.toString(), events.seen.contains("status " + BAND + " 0"));

        // An SPP peripheral (a bonded classic device): registering opens its RFCOMM link, the app's
        // data goes out on the socket and what the device sends comes back.
        BluetoothDevice pen = adapter.getRemoteDevice(PEN);
        // The pen is marked bonded before registration.
        shadowOf(pen).setBondState(BluetoothDevice.BOND_BONDED);
        Events sppEvents = new Events();
        assertTrue(pc.registerPCService(pen, 1, SPP, "com.example.testpcservice.CONNECT", sppEvents));
        // The SPP link is opened on another thread, so the status is polled rather than read after
        // a single idle.
        assertTrue(until(() -> sppEvents.seen.contains("status " + PEN + " 2")));
        // ShadowBluetoothDevice keeps the socket it hands out in a static field, which is read
        // here by reflection.
        BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
        assertTrue(pc.sendData(pen, new byte[]{5, 6, 7}));
        byte[] sent = new byte[3];
        // Reading the output sink returns what the service wrote on the socket: exactly the three
        // bytes sent.
        assertEquals(3, shadowOf(socket).getOutputStreamSink().read(sent));
        assertArrayEquals(new byte[]{5, 6, 7}, sent);
        shadowOf(socket).getInputStreamFeeder().write(new byte[]{1, 2, 3, 4});
        // Bytes written to the input feeder become readable by the service's read loop only after
        // the flush.
        shadowOf(socket).getInputStreamFeeder().flush();
        assertTrue(sppEvents.seen.toString(), until(() -> sppEvents.seen.contains("data 4")));
    }

    /**
     * An app update must not drop the app's registrations: the removal broadcast marked as
     * replacing leaves the band registered.
     */
    @Test
    public void keepsTheRegistrationWhenTheAppIsUpdated() throws Exception {
        IPeripheralConnectionService pc = bind();
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BAND);
        assertTrue(pc.registerPCService(band, 2, SERVICE, "com.example.testpcservice.CONNECT", new Events()));
        // An update of the app is sent as a removal that is replacing the package.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.example.testpcservice")).putExtra(Intent.EXTRA_REPLACING, true));
        // Idling delivers the package broadcast to the service's receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // isRegisted is called with the same device and type 2 used to register.
        assertTrue(pc.isRegisted(band, 2));
    }

    /** Starts the app's peripheral connection service as an allowed app binds it, with the cloud switches on. */
    private static IPeripheralConnectionService bind() throws Exception {
        // Each test starts as a new process would: the register manager is one per process.
        ReflectionHelpers.setStaticField(MiuiPCRegisterManager.class, "mPCRegisterManager", null);
        Application app = RuntimeEnvironment.getApplication();
        // Pending main-looper work is run before the feature manager is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        MultiFeatureManager features = MultiFeatureManager.getInstance(app);
        // The listener ignores all states; the idle that follows finishes the install, and the
        // assertion after it confirms the feature is in.
        features.startInstallFeature(MultiFeatureManager.FEATURE_PRELOAD, state -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(features.hasFeatureInstalled(MultiFeatureManager.FEATURE_PRELOAD));
        // Each switch key is Constants.versionKey plus a suffix; 1 turns on the GATT and SPP
        // peripheral features.
        Settings.Global.putInt(app.getContentResolver(), Constants.versionKey + "pc_service_cloud", 1);
        Settings.Global.putInt(app.getContentResolver(), Constants.versionKey + "spp_pc_service_cloud", 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        // The calling app is one the service lets register.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), "com.example.testpcservice");
        // The nearby service's allow list and certificates are hidden in this build; a device with the
        // app's own permission debug switch set (log.tag.AppPermissionDebug=VERBOSE) lets the scan through.
        ShadowLog.setLoggable("AppPermissionDebug", Log.VERBOSE);

        // The real service binds the app's nearby service by its action for the nearby scans.
        IBinder nearby = Robolectric.buildService(com.android.bluetooth.ble.app.MiuiNearbyServiceV2.class).create().get()
                .onBind(new Intent("miui.bluetooth.mible.MiuiNearbyApiServiceForNearby"));
        // This rule makes any bindService with an intent of this action and package connect to the
        // nearby binder in process; it has to be in place before the front service starts binding.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("miui.bluetooth.mible.MiuiNearbyApiServiceForNearby").setPackage("com.xiaomi.bluetooth"),
                new ComponentName(app, com.android.bluetooth.ble.app.MiuiNearbyServiceV2.class), nearby);
        // The system binds the real service by its action.
        IBinder real = Robolectric.buildService(MiuiPeripheralConnectionServiceReal.class).create().get().onBind(new Intent(REAL));
        // The same kind of rule for the real service, whose intent must carry both the REAL action
        // and the package name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(REAL).setPackage("com.xiaomi.bluetooth"), new ComponentName(app, REAL), real);

        // The service is created and then started with flags 0 and start id 1; the idle that
        // follows lets its binding to the real service complete before the binder is returned.
        MiuiPeripheralConnectionService front = Robolectric.buildService(MiuiPeripheralConnectionService.class)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The front's binder lives in the same process, so it can be cast to the interface
        // directly.
        return (IPeripheralConnectionService) front.onBind(new Intent());
    }

    /** Polls for the SPP threads' callbacks, for up to 5 s. */
    private static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Unlike the MMA test's helper, this one only idles the main looper without moving its
        // clock: it waits for callbacks posted from the SPP threads, about 5 s of real time in 20
        // ms sleeps.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // A timeout returns false, which the calling assertion reports.
        return false;
    }
}
