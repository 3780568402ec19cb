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

import app.http.ServerHost;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
 * 00000000 resource package) from the resource server, here a loopback stand-in reached through
 * the app.server.base setting, applies it, and tells its observers: the download-complete
 * broadcast goes out and a device the record disables no longer passes the advertisement check.
 * A later change of the system's cloud data reaches the manager through its content observer.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudControlJobTest {
    private static final String RECORD = "<cloudControlRecord>"
            + "<device_00000000><deviceId>00000000</deviceId><version>1</version><disabled>false</disabled>"
            + "<region>CN</region><type>2</type><build>stable</build><deviceName></deviceName><rssi>-100</rssi>"
            + "<product>[ALL]</product><allow_sync>true</allow_sync><active_pull>true</active_pull>"
            + "<bucket>bluetoothencrypt</bucket><use_cdn>true</use_cdn></device_00000000>"
            + "<device_0101200001><deviceId>0101200001</deviceId><version>1</version><disabled>true</disabled>"
            + "<region>CN</region><type>1</type><build>stable</build></device_0101200001>"
            + "</cloudControlRecord>";

    private HttpServer mServer;
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device is set up and the user agreed to the terms, so downloads are allowed.
        Settings.Global.putInt(mApp.getContentResolver(), "device_provisioned", 1);
        Settings.Global.putInt(mApp.getContentResolver(), "clause_agreed", 1);
        byte[] recordZip = zip("resource_record.xml", RECORD);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            mRequests.add(path);
            byte[] body = path.endsWith("/00000000.zip") ? recordZip : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        System.setProperty(ServerHost.SETTING, "http://127.0.0.1:" + mServer.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerHost.SETTING);
        mServer.stop(0);
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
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
        assertTrue(mRequests.contains("/bluetoothencrypt/fast_connect/00000000.zip"));
        // The record's "disabled" flag now decides: that headset no longer pops up, its sibling does.
        CloudControlManager cloudControl = MiuiFastConnectService.getCloudControl(service);
        assertEquals(Boolean.TRUE, cloudControl.getDeviceEnabled("0101200001"));
        assertFalse(service.checkAdvData(fastConnectRecord(0x01), 1));
        assertTrue(service.checkAdvData(fastConnectRecord(0x02), 1));
        service.onDestroy();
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
