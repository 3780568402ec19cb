package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.Settings;

import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 8: the fast connect service's CloudControlManager fetches the cloud control record (the
 * 00000000 resource package) from the resource server, here the loopback stand-in reached through
 * the app.server.base setting, applies it, and tells its observers: the download-complete
 * broadcast goes out and a device the record disables no longer passes the advertisement check.
 * On a CN device the record's [CN] device resources are fetched, [GLOBAL] ones are not. A later
 * change of the system's cloud data reaches the manager through its content observer.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudControlJobTest {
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
}
