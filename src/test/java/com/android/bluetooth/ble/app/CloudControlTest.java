package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.bluetooth.finder.Eid;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import bluetooth.finder.BluetoothFinder;
import bluetooth.finder.BluetoothFinderStub;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * The fast connect service's CloudControlManager fetches the cloud control record (the
 * 00000000 resource package) from the resource server, here the loopback stand-in reached through
 * the app.server.base setting, applies it, and tells its observers: the download-complete
 * broadcast goes out and a device the record disables no longer passes the advertisement check.
 * On a CN device the record's [CN] device resources are fetched, [GLOBAL] ones are not. A later
 * change of the system's cloud data reaches the manager through its content observer. The other tests:
 * the shared resources' feature records at this build's feature versions turn on what they decide,
 * and the app's readers then do their jobs; a record above the shipped version is refused.
 * The phone is a CN one from its start, so the app's analytics go to the OneTrack client.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudControlTest {
    /** A type 2 device entry of the record: its resource is synced from the bucket when its region is allowed. */
    public static String device(String deviceId, String region, String name) {
        return "<device_" + deviceId + "><deviceId>" + deviceId + "</deviceId><version>1</version><disabled>false</disabled>"
                + "<region>" + region + "</region><type>2</type><build>stable</build><deviceName>" + name + "</deviceName>"
                + "<rssi>-100</rssi><product>[ALL]</product><allow_sync>true</allow_sync><active_pull>true</active_pull>"
                + "<bucket>bluetoothencrypt</bucket><use_cdn>true</use_cdn><layout>1</layout><tws_headset>true</tws_headset>"
                + "<show_new_notification>true</show_new_notification></device_" + deviceId + ">";
    }

    /** The cloud control record: the enabled 00000000 entry of a [CN] device, then the given entries. */
    public static String record(String... entries) {
        return "<cloudControlRecord>" + device("00000000", "[CN]", "") + String.join("", entries) + "</cloudControlRecord>";
    }

    /** Where the resource server keeps a device's resource package. */
    public static String zipPath(String deviceId) {
        return "/bluetoothencrypt/fast_connect/" + deviceId + ".zip";
    }

    /** A zip of the given names and contents (text or bytes). */
    public static byte[] zip(Object... nameAndContent) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndContent.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) nameAndContent[i]));
                Object content = nameAndContent[i + 1];
                zip.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** The shared resources (00000101): a plain package without pictures, with the given files (name, content). */
    public static byte[] sharedResources(String... nameAndContent) throws Exception {
        Object[] entries = new Object[nameAndContent.length + 2];
        entries[0] = "resource_record.xml";
        entries[1] = "<r><device_00000101><deviceId>00000101</deviceId><version>1</version>"
                + "<disabled>false</disabled><disable_dynamic>false</disable_dynamic><type>1</type><picture_suffix></picture_suffix>"
                + "<find>0</find><connecting>0</connecting><connected>0</connected><reset>0</reset><interval_find>0</interval_find>"
                + "<interval_connecting>0</interval_connecting><interval_connected>0</interval_connected><interval_reset>0</interval_reset>"
                + "<interval_animation_check>0</interval_animation_check><interval_alpha_animation>0</interval_alpha_animation>"
                + "<find_index_zero>false</find_index_zero><go_connecting_direct>false</go_connecting_direct>"
                + "<use_background_picture>false</use_background_picture></device_00000101></r>";
        System.arraycopy(nameAndContent, 0, entries, 2, nameAndContent.length);
        return zip(entries);
    }

    /**
     * The device is set up, the user agreed to the terms, storage is mounted and Bluetooth on; the
     * loopback server serves the record with the given entries.
     */
    public static LoopbackServer serveRecord(Application app, String... entries) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        Settings.Global.putInt(app.getContentResolver(), "clause_agreed", 1);
        LoopbackServer server = new LoopbackServer();
        server.start();
        server.putFile(zipPath("00000000"), zip("resource_record.xml", record(entries)));
        return server;
    }

    /** Lets the main looper and the service's threads (on its clock) run until the condition holds or about 10 s pass. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private LoopbackServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // A CN phone from its start: the app picks its analytics client as it starts.
        ShadowSystemProperties.override("ro.miui.region", "CN");
        mApp = RuntimeEnvironment.getApplication();
        mServer = serveRecord(mApp, "<device_0101200001><deviceId>0101200001</deviceId><version>1</version><disabled>true</disabled>"
                + "<region>CN</region><type>1</type><build>stable</build></device_0101200001>",
                device("0201010001", "[GLOBAL]", "Global buds"), device("0201010000", "[CN]", "CN buds"));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private MiuiFastConnectService startServiceAndWaitForRecord(BlockingQueue<String> downloaded) throws Exception {
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downloaded.add(intent.getStringExtra("DeviceId"));
            }
        }, new IntentFilter("com.xiaomi.bluetooth.FILE_DOWNLOAD_COMPLETE"), Context.RECEIVER_EXPORTED);
        MiuiFastConnectService service = (MiuiFastConnectService) HeadsetAuth.bluetoothOn(mApp, MiuiFastConnectService.class)[0];
        String deviceId = null;
        for (int i = 0; i < 200 && deviceId == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            deviceId = downloaded.poll(20, TimeUnit.MILLISECONDS);
        }
        assertEquals("00000000", deviceId);
        return service;
    }

    @Test
    public void cloudControlRecordLoadsFromServerAndNotifies() throws Exception {
        MiuiFastConnectService service = startServiceAndWaitForRecord(new LinkedBlockingQueue<>());
        assertTrue(mServer.requests().contains("GET " + zipPath("00000000")));
        // The record's "disabled" flag now decides: that headset no longer pops up, its sibling does.
        CloudControlManager cloudControl = MiuiFastConnectService.getCloudControl(service);
        waitFor(() -> cloudControl.getDeviceEnabled("0101200001") != null);
        assertEquals(Boolean.TRUE, cloudControl.getDeviceEnabled("0101200001"));
        assertFalse(service.checkAdvData(fastConnectRecord(0x01), 1));
        assertTrue(service.checkAdvData(fastConnectRecord(0x02), 1));
        // The record enables dynamic resources: on this CN device the [CN] headset's resources are
        // fetched after the shared ones; the [GLOBAL] headset, listed before it, is skipped.
        waitFor(() -> mServer.requests().contains("GET " + zipPath("0201010000")));
        assertEquals(java.util.Arrays.asList("GET " + zipPath("00000000"), "GET " + zipPath("00000101"), "GET " + zipPath("0201010000")),
                mServer.requests().stream().filter(r -> r.endsWith(".zip")).collect(java.util.stream.Collectors.toList()));
        service.onDestroy();
    }

    /** The fast connect record of a headset of type 0x010120 with the given minor id. */
    private static byte[] fastConnectRecord(int minor) {
        byte[] data = new byte[27];
        data[0] = 0x16;
        data[1] = 0x01;
        data[2] = 0x20;
        data[5] = (byte) minor;
        return data;
    }

    @Test
    public void changedCloudDataReachesTheManagerThroughItsObserver() throws Exception {
        MiuiFastConnectService service = startServiceAndWaitForRecord(new LinkedBlockingQueue<>());
        // The system's cloud data for the module changes, and its observers are told.
        Settings.Global.putString(mApp.getContentResolver(), "cloud_data_fastConnectModule",
                "[{\"version\":3,\"majorVersion\":2,\"minorVersion\":1,\"fcBleScanRssi\":-66}]");
        Settings.Global.putString(mApp.getContentResolver(), "cloud_data_notify", "fastConnectModule");
        int threshold = 0;
        for (int i = 0; i < 100 && threshold == 0; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            threshold = Settings.Global.getInt(mApp.getContentResolver(), "mi_fc_ble_scan_rssi_threahold", 0);
        }
        assertEquals(-66, threshold);
        assertTrue(MiuiFastConnectService.getCloudControl(service).hasCloudDataReady());
        service.onDestroy();
    }

    /**
     * The shared resources hold the given feature files: Bluetooth on starts the fast connect
     * service, which fetches and applies them until the condition holds; the next Bluetooth on
     * starts the headset service.
     */
    private BluetoothHeadsetService headsetServiceAfter(BooleanSupplier applied, String... files) throws Exception {
        mServer.putFile(zipPath("00000101"), sharedResources(files));
        Service fastConnect = HeadsetAuth.bluetoothOn(mApp, MiuiFastConnectService.class)[0];
        waitFor(applied);
        assertTrue(applied.getAsBoolean());
        fastConnect.onDestroy();
        return (BluetoothHeadsetService) HeadsetAuth.bluetoothOn(mApp, BluetoothHeadsetService.class)[0];
    }

    /**
     * A classic headset the phone is bonded with. The phone has cached headsets before: the cache
     * file, which the app opens in multi-process mode and rereads while it is missing, is there (empty).
     */
    private BluetoothDevice bondedHeadset(String address) {
        mApp.getSharedPreferences("DeviceIdCached", Context.MODE_MULTI_PROCESS).edit().clear().commit();
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(headset).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(headset));
        return headset;
    }

    /** The headset, an id the shipped device lists do not hold, connects (HFP) and tells its id in its +XIAOMI AT event. */
    private void unlistedHeadsetConnects(BluetoothDevice headset) {
        mApp.sendBroadcast(new Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset).putExtra(BluetoothProfile.EXTRA_STATE, 2));
        mApp.sendBroadcast(new Intent("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT")
                .addCategory("android.bluetooth.headset.intent.category.companyid.911")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD", "+XIAOMI")
                .putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS",
                        new Object[] {"FF01020101" + "0E00" + "072001" + "01010908" + "00" + "0401010000" + "FF"}));
        ShadowLooper.idleMainLooper();
        // The service rereads its multi-process preferences from their file: let the saved id reach it.
        android.app.QueuedWork.waitToFinish();
    }

    /** Whether the headset service has queued its status/SN fetch (message 157) for a headset. */
    private static boolean snFetchQueued(BluetoothHeadsetService service) {
        return ((Handler) ReflectionHelpers.getField(service, "mWorkHandler")).hasMessages(157);
    }

    /**
     * The last-disconnected location record at the shipped version turns the feature on, and
     * when a saved headset's link drops the app asks for the phone's last location. The SN state
     * record beside it, above the shipped version, is refused: the SN fetch is off.
     */
    @Test
    public void savedHeadsetsLinkDropAsksForTheLastLocation() throws Exception {
        ContentResolver resolver = mApp.getContentResolver();
        BluetoothDevice headset = bondedHeadset("A4:C1:38:00:09:01");
        BluetoothHeadsetService service = headsetServiceAfter(() -> "0".equals(Settings.Global.getString(resolver, "bluetooth_sn_state")),
                "fc_last_disconnected_location.json", "{\"lastdisconnectedlocation\":{\"version\":1,"
                        + "\"buildTime\":\"2020-01-01 00:00:00\",\"buildtype\":[\"stable\"]}}",
                "fc_sn_state.json", "{\"majorVersion\":\"2\",\"devices\":[\"all\"]}");
        unlistedHeadsetConnects(headset);
        assertFalse(snFetchQueued(service));

        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        ShadowLooper.idleMainLooper();
        assertEquals(headset, shadowOf(mApp).getBroadcastIntents().stream()
                .filter(i -> "com.xiaomi.bluetooth.action.GET_LAST_LOCATION".equals(i.getAction()))
                .map(i -> i.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).findFirst().orElse(null));
        service.onDestroy();
    }

    /**
     * The track state record at the shipped version turns connection tracking on; the
     * headset service then started times a headset's A2DP connection, and when it disconnects the
     * timings go to the analytics client.
     */
    @Test
    public void headsetConnectionTimingReachesTheAnalyticsClient() throws Exception {
        BluetoothHeadsetService service = headsetServiceAfter(
                () -> Settings.Global.getInt(mApp.getContentResolver(), "bluetooth_track_state", 0) == 1,
                "fc_track_state.json", "{\"baseVersion\":1,\"devices\":[\"all\"],\"allowTrackState\":true}");
        waitFor(() -> shadowOf(mApp).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver.getClass().getName().equals("app.track.TrackReceiver")));
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:10:01");
        for (int state : new int[] {1, 2, 0}) {
            mApp.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, headset).putExtra(BluetoothProfile.EXTRA_STATE, state));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(ShadowLog.getLogsForTag("MiuiBluetoothOneTrackInterfaceUtil").stream()
                .anyMatch(l -> l.msg.equals("onetrack track event bt_a2dp_device_info")));
        service.onDestroy();
    }

    /**
     * The SN state record at the shipped version keeps the SN fetch on, and a headset that
     * the shipped device lists do not hold gets its status/SN fetch queued once it tells its id.
     */
    @Test
    public void unlistedHeadsetsSnFetchIsQueued() throws Exception {
        BluetoothHeadsetService service = headsetServiceAfter(
                () -> Settings.Global.getString(mApp.getContentResolver(), "bluetooth_sn_state") != null,
                "fc_sn_state.json", "{\"majorVersion\":\"1\",\"devices\":[\"all\"]}");
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), "bluetooth_sn_state"));
        unlistedHeadsetConnects(bondedHeadset("A4:C1:38:00:12:01"));
        assertTrue(snFetchQueued(service));
        service.onDestroy();
    }

    /** The device's finder HAL: it keeps what the app hands it for the controller while powered off. */
    private static class FinderHal extends BluetoothFinderStub {
        final List<String> calls = new ArrayList<>();

        FinderHal() {
            attachInterface(this, "android.hardware.bluetooth.finder.IBluetoothFinder");
        }

        @Override
        public void reportEids(Eid[] eids) {
            calls.add("eid " + HexFormat.of().formatHex(eids[0].bytes));
        }

        @Override
        public void setScanEnabled(boolean enabled) {
            calls.add("enabled " + enabled);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The cloud switch picks the plug-in's fast connect service, whose cloud control applies
     * the offline find record at the shipped version. The find-device app hands in its EID through
     * the provider (its config sealed with the session key the app gives it): with no network the
     * nearby service's offline-find manager advertises it, and at power off it goes to the finder HAL.
     */
    @Test
    public void offlineFindAdvertisesWithoutNetworkAndAtPowerOff() throws Exception {
        String finderName = "android.hardware.bluetooth.finder.IBluetoothFinder/default";
        FinderHal finder = new FinderHal();
        ShadowServiceManager.addBinderService(finderName, BluetoothFinder.class, finder);
        ReflectionHelpers.setField(((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices"))
                .get(finderName), "cachedBinder", finder);
        ContentResolver resolver = mApp.getContentResolver();
        Uri provider = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider");
        Settings.Global.putInt(resolver, Constants.versionKey + "fastconnect_service_cloud", 1);
        ContentValues grant = new ContentValues();
        grant.put("pluginversion", SplitInfoManagerService.getInstance().getCurrentSplitInfoVersion());
        grant.put("deviceid", "fastconnect_service");
        resolver.insert(Uri.withAppendedPath(provider, "bt_grayreleaseplugininfo"), grant);
        mServer.putFile(zipPath("00000101"), sharedResources("fc_offline_find.json", "{\"majorVersion\":\"1\",\"devices_scan\":[\"all\"],"
                + "\"devices_no_network_broadcast\":[\"all\"],\"devices_poweroff_broadcast\":[\"all\"]}"));
        HeadsetAuth.bluetoothOn(mApp, MiuiNearbyServiceV2.class, com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService.class);
        waitFor(() -> Settings.Global.getInt(resolver, "OFFLINE_FIND_POWEROFF_BROADCAST", 0) == 1);

        // The find-device app (let in by the allow list's debug switch) asks for the session key and seals its config with it.
        ShadowLog.setLoggable("BrideNexWhiteListAppTest", Log.VERBOSE);
        Bundle session = resolver.call(provider, "getSessionKey", null, null);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(session.getString("publicKeyBase64"), Base64.NO_WRAP))));
        String eid = "00112233445566778899aabbccddeeff00112233";
        byte[] config = ("{\"btGPSLocateInterval\":60,\"btNetworkLocateInterval\":60,\"offFrequency\":900000,\"pullFrequency\":60,"
                + "\"\":[\"" + eid + "\"]}").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        for (int i = 0; i < config.length; i += 100) {
            sealed.write(rsa.doFinal(config, i, Math.min(100, config.length - i)));
        }
        Bundle eids = new Bundle();
        eids.putLong("sessionId", session.getLong("sessionId"));
        eids.putString("encryptedData", Base64.encodeToString(sealed.toByteArray(), Base64.NO_WRAP));
        resolver.call(provider, "saveConfigAndEid", "com.example.finder", eids);
        // Saving the EIDs keeps the session: the app is handed the same key and session id again.
        Bundle again = resolver.call(provider, "getSessionKey", null, null);
        assertEquals(session.getString("publicKeyBase64"), again.getString("publicKeyBase64"));
        assertEquals(session.getLong("sessionId"), again.getLong("sessionId"));

        ShadowBluetoothLeAdvertiser advertiser = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        waitFor(() -> advertiser.getAdvertisingSetRequestCount() == 1);
        assertEquals(1, advertiser.getAdvertisingSetRequestCount());

        // The user lets the phone be found while powered off, and it shuts down.
        Settings.Global.putInt(resolver, "need_receive_offline_find_broadcast", 1);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("enabled false", "enabled true", "eid " + eid), finder.calls);
    }
}
