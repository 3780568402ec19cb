/*
 * These tests drive the nearby scan services in Robolectric through their binder interfaces. Each
 * test grants permissions, sets the adapter state and the calling uid with ShadowBinder, binds the
 * service, and checks the result code of a scan config call. Events the service sends back are
 * checked through a client that queues them. Before each test, reflection resets the scan
 * singletons and the static collections of NearbyScanConfigManager, so no registration carries
 * over between tests. The version 2 tests cover refusal, Bluetooth off, the per-app device limit
 * and result delivery; the version 1 tests cover setAppConfig, clearScanConfig and the pop-up
 * records.
 */
package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A client binds the nearby service, registers a scan for a device address and gets the
 * device's scan result back through IMiuiNearbyScanCallbackParaV2; a package off the allow list is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiNearbyServiceV2Test {
    /**
     * The scan target address; the "found" events are compared against this exact text.
     */
    private static final String DEVICE = "AA:BB:CC:11:22:33";

    /**
     * Turns each callback into a string in a blocking queue, so the test thread can wait with a
     * timeout for events sent from the service's own threads.
     */
    private static class Client extends IMiuiNearbyScanCallbackParaV2$Stub {
        /**
         * The queue is unbounded, so add never blocks the thread that delivers a callback.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onDeviceFound(ScanResult scanResult) {
            events.add("found " + scanResult.getDevice().getAddress());
        }

        @Override
        public void onScanStart() {
            events.add("start");
        }

        @Override
        public void onScanStop() {
            events.add("stop");
        }
    }

    /** A scan callback built on the app's own stub, as an app in another process makes it. */
    private static class ScanClient extends NearbyScanCallbackStub {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void notifyScanResult(ScanResult scanResult, MiuiNearbyScanInfoV2 scanInfo) {
            events.add("found " + scanResult.getDevice().getAddress());
        }

        @Override
        public void onScanStart() {
            events.add("start");
        }

        @Override
        public void onScanStop() {
            events.add("stop");
        }

        /**
         * Returning this compiles because the stub is itself an IBinder;
         * NearbyScanCallbackProxy(client) at the end of the second test relies on it.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Robolectric runs all tests in one JVM with a new application each: the scan singletons are
     * dropped so each test starts them as a fresh process would.
     */
    @Before
    public void startScanSingletonsFresh() throws Exception {
        // Each of these classes keeps its object in a static field named instance; nulling it
        // drops the object built against an earlier test's application.
        for (Class<?> cls : new Class<?>[] {ScanServiceHelper.class, ScanManager.class, NearbyScanConfigManager.class}) {
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            // For a static field the receiver argument is ignored, so the first null is only a
            // placeholder.
            instance.set(null, null);
        }
        // These static collections are not part of the singletons reset above, so they are emptied
        // in place and the objects the fields refer to stay the same.
        for (String name : new String[] {"scanInfoMap", "activeScanIds", "suppressedIds", "detectionTimes", "scanCache"}) {
            Field field = NearbyScanConfigManager.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            // Each named field must be a Map or a Collection; any other type would fail the cast
            // in the else branch.
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        }
    }

    @Test
    public void scanConfigFromAllowedAppDeliversFoundDeviceAndOtherAppIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Uid 1000 is the Android system uid; calls below run as this caller until the uid is
        // switched.
        ShadowBinder.setCallingUid(1000);

        // create() runs the service's onCreate before onBind hands out its binder.
        IBinder binder = Robolectric.buildService(MiuiNearbyServiceV2.class).create().get().onBind(new Intent());
        IMiuiNearbyApiServiceV2 api = IMiuiNearbyApiServiceV2$Stub.asInterface(binder);

        Client refused = new Client();
        // Even from uid 1000, naming com.example.other as the package gets -3.
        assertEquals(-3, api.setMiuiNearbyScanConfigWithPara(refused, DEVICE, "svc", "other", "com.example.other"));
        // On a release build the permission debug switch lets no other app through.
        ShadowBuild.setTags("release-keys");
        ShadowLog.setLoggable("AppPermissionDebug", Log.VERBOSE);
        // Uid 10123 now resolves to the package named in the call, so uid and package argument
        // agree, and the call is still refused.
        shadowOf(app.getPackageManager()).setNameForUid(10123, "com.example.other");
        ShadowBinder.setCallingUid(10123);
        assertEquals(-3, api.setMiuiNearbyScanConfigWithPara(refused, DEVICE, "svc", "other", "com.example.other"));
        // The allowed registration below runs as the system uid again.
        ShadowBinder.setCallingUid(1000);

        Client client = new Client();
        // A new Client is used, so the refused client's queue can be checked as empty at the end.
        assertEquals(0, api.setMiuiNearbyScanConfigWithPara(client, DEVICE, "com.example.ScanService", "car1",
                "com.xiaomi.mi_connect_service"));

        // The scan helper starts the LE scan with the registered filters on its own thread.
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // A 5 s real-time budget. Each round advances the Robolectric clock by 600 ms, so delayed
        // work on the helper's thread comes due, then sleeps 50 ms of real time to let that thread
        // run: about 100 rounds at most.
        long deadline = System.currentTimeMillis() + 5000;
        while (scanner.getScanCallbacks().isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
            Thread.sleep(50);
        }
        assertTrue("no scan started", !scanner.getScanCallbacks().isEmpty());
        // Only one scan is expected, so the first registered callback is the service's.
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();

        BluetoothDevice device = adapter.getRemoteDevice(DEVICE);
        // Arguments are device, no scan record, rssi -50 and timestamp 0 ns.
        ScanResult result = new ScanResult(device, null, -50, 0L);
        // A first sighting is only recorded; one more than five seconds later is delivered.
        callback.onScanResult(1, result);
        // Real time passes beyond five seconds before the second sighting, with rssi -48 and
        // timestamp 1.
        Thread.sleep(5100);
        callback.onScanResult(1, new ScanResult(device, null, -48, 1L));

        String event;
        // Events such as "start" are skipped until a "found" event arrives. Each poll waits up to
        // 2 s, and a null there means nothing came, which fails the test.
        do {
            event = client.events.poll(2, TimeUnit.SECONDS);
            assertNotNull("device not delivered", event);
        } while (!event.startsWith("found"));
        assertEquals("found " + DEVICE, event);
        // The refused client got no callback at all, not even "start".
        assertTrue(refused.events.isEmpty());
    }

    /**
     * An app in another process registers a scan for a device address through the service's
     * proxy with a callback built on the app's stub: it hears the scan start, and a result the
     * service sends through its binder.
     */
    @Test
    public void scanCallbackOnTheStubHearsScanStartAndResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBinder.setCallingUid(1000);
        // Building the proxy directly sends each call through its transact path, as a caller in
        // another process would, instead of through any local interface asInterface could return.
        IMiuiNearbyApiServiceV2 api = new IMiuiNearbyApiServiceV2$Stub$Proxy(
                Robolectric.buildService(MiuiNearbyServiceV2.class).create().get().onBind(new Intent()));

        ScanClient client = new ScanClient();
        // Unused optional arguments are passed as null, or -1 for the int; 0 means accepted.
        assertEquals(0, api.setMiuiNearbyScanConfig(client, DEVICE, null, -1, null, null, "com.example.ScanService",
                "car1", "com.xiaomi.mi_connect_service", null, null, null));
        String event = null;
        // At most 10 rounds of 600 ms simulated time plus a 500 ms real wait: about 6 s of clock
        // for the scan to start.
        for (int i = 0; i < 10 && event == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
            event = client.events.poll(500, TimeUnit.MILLISECONDS);
        }
        assertEquals("start", event);

        // The proxy wraps the client and sends a result the way the service does, with no scan
        // info, and the client queues it as "found".
        new NearbyScanCallbackProxy(client).notifyScanResult(new ScanResult(adapter.getRemoteDevice(DEVICE), null, -50, 0L), null);
        assertEquals("found " + DEVICE, client.events.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void scanIsRefusedWithBluetoothOffAndBeyondFourDevicesPerApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBinder.setCallingUid(1000);
        IMiuiNearbyApiServiceV2 api = IMiuiNearbyApiServiceV2$Stub.asInterface(
                Robolectric.buildService(MiuiNearbyServiceV2.class).create().get().onBind(new Intent()));
        // Every call names the same package, so all five registrations count toward one app's
        // limit.
        String app = "com.miui.mishare.connectivity";

        shadowOf(adapter).setEnabled(false);
        // With the adapter off the call returns -19 before any device is counted: all four slots
        // below are still free.
        assertEquals(-19, api.setMiuiNearbyScanConfigWithPara(new Client(), "AA:BB:CC:00:00:01", "svc", "off", app));

        shadowOf(adapter).setEnabled(true);
        // Four different addresses, 01 to 04, are each accepted.
        for (int i = 1; i <= 4; i++) {
            assertEquals(0, api.setMiuiNearbyScanConfigWithPara(new Client(), "AA:BB:CC:00:00:0" + i, "svc", "dev" + i, app));
        }
        // The fifth address for the same app returns -2.
        assertEquals(-2, api.setMiuiNearbyScanConfigWithPara(new Client(), "AA:BB:CC:00:00:05", "svc", "dev5", app));
    }

    /**
     * A no-op version 1 callback; extending Binder lets asBinder return the object itself.
     */
    private static class AppConfigCallback extends android.os.Binder implements AppConfig {
        @Override public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {}
        @Override public void onScanStart() {}
        @Override public void onScanStop() {}
        @Override public IBinder asBinder() { return this; }
    }

    /** The version 1 nearby service: a bound client's scan config is taken from the allow list only. */
    @Test
    public void versionOneServiceTakesScanConfigFromAllowedAppOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setNameForUid(10123, "com.example.other");
        // Uid 1000 resolves to the allowed package by name and in its package list, while uid
        // 10123 resolves to com.example.other.
        shadowOf(app.getPackageManager()).setNameForUid(1000, "com.xiaomi.mi_connect_service");
        shadowOf(app.getPackageManager()).setPackagesForUid(1000, "android", "com.xiaomi.mi_connect_service");
        MiuiNearbyServiceStub api = (MiuiNearbyServiceStub) Robolectric.buildService(MiuiNearbyService.class)
                .create().get().onBind(new Intent());
        AppConfig callback = new AppConfigCallback();

        ShadowBinder.setCallingUid(10123);
        // The caller from uid 10123 is refused with -3.
        assertEquals(-3, api.setAppConfig(callback, DEVICE, "com.example.other.FOUND"));
        ShadowBinder.setCallingUid(1000);
        assertEquals(0, api.setAppConfig(callback, DEVICE, "com.xiaomi.mi_connect_service.FOUND"));
        // The stored config is read back from the app scan manager of the ScanManager singleton,
        // which the @Before reset makes fresh for this test.
        AppScanManager scans = ScanManager.getInstance(app).ensureAppScanManager();
        assertNotNull(AppScanManager.configForPackage(scans, "com.xiaomi.mi_connect_service"));
        assertNull(AppScanManager.configForPackage(scans, "com.example.other"));

        // clearScanConfig reports true, and the allowed package's config is gone afterwards.
        assertTrue(api.clearScanConfig());
        assertNull(AppScanManager.configForPackage(scans, "com.xiaomi.mi_connect_service"));
    }

    /** An allowed app built for Android 11 sets its scan config holding the legacy Bluetooth and location permissions. */
    @Test
    public void versionOneServiceTakesLegacyAppsConfigWithLegacyPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the legacy Bluetooth and coarse location permissions are granted here:
        // BLUETOOTH_SCAN is not.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        android.content.pm.PackageInfo legacy = new android.content.pm.PackageInfo();
        legacy.packageName = "com.xiaomi.mi_connect_service";
        legacy.applicationInfo = new android.content.pm.ApplicationInfo();
        legacy.applicationInfo.packageName = legacy.packageName;
        // Target SDK 30 is Android 11.
        legacy.applicationInfo.targetSdkVersion = 30;
        shadowOf(app.getPackageManager()).installPackage(legacy);
        shadowOf(app.getPackageManager()).setNameForUid(1000, legacy.packageName);
        ShadowBinder.setCallingUid(1000);
        MiuiNearbyServiceStub api = (MiuiNearbyServiceStub) Robolectric.buildService(MiuiNearbyService.class)
                .create().get().onBind(new Intent());

        // With the legacy permissions the config is accepted with 0.
        assertEquals(0, api.setAppConfig(new AppConfigCallback(), DEVICE, "com.xiaomi.mi_connect_service.FOUND"));
    }

    /** The pop-up records of the version 1 API: kept for allowed callers, and none while Bluetooth is restricted. */
    @Test
    public void versionOneDialogRecordsAnswerOnlyWhileBluetoothIsUnrestricted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setNameForUid(1000, "com.xiaomi.mi_connect_service");
        ShadowBinder.setCallingUid(1000);
        MiuiNearbyServiceStub api = (MiuiNearbyServiceStub) Robolectric.buildService(MiuiNearbyService.class)
                .create().get().onBind(new Intent());

        // A value of 1 in this global setting marks Bluetooth as restricted; both calls below then
        // return 0.
        android.provider.Settings.Global.putInt(app.getContentResolver(), "bluetooth_restricte_state", 1);
        assertEquals(0, api.setDialogSwitch(false));
        assertEquals(0, api.setWifiMacIgnore(DEVICE));

        android.provider.Settings.Global.putInt(app.getContentResolver(), "bluetooth_restricte_state", 0);
        // Once unrestricted, the call returns 1 and writes 0 to mihome_pop_switch; reading with a
        // default of 1 shows that the 0 was really written.
        assertEquals(1, api.setDialogSwitch(false));
        assertEquals(0, android.provider.Settings.Global.getInt(app.getContentResolver(), "mihome_pop_switch", 1));
        // A dismissed find pop-up keeps the device quiet for two minutes.
        assertEquals(1, api.setWifiMacIgnore(DEVICE));
        assertTrue(api.isWifiMacIgnored(DEVICE));
        // The time stamp is stored as a string and read back unchanged.
        assertEquals(1, api.setDeviceExitTimeStamp(DEVICE, "1700000000000"));
        assertEquals("1700000000000", api.getDeviceExitTimeStamp(DEVICE));
    }
}
