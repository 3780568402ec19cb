/*
 * A LoopbackServer started for each test serves the product list, the signal threshold list, the
 * product info and a small PNG under its base URL, and a Settings.Global value opens the prompts.
 * The tests either feed service data straight to MiuiConfigNetConnectController, or register the
 * fast connect service and pass a whole advertisement to its scan callbacks. They then build
 * MiuiConfigNetActivity from the started intent and drive its popup controller. Dismissals are
 * read back from the confignet table by device address.
 */
package com.android.bluetooth.ble.app.confignet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bluetooth.ble.app.MiuiFastConnectService;
import com.android.bluetooth.ble.app.R;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A device that needs network setup, found by the fast connect scan, is looked up on the
 * config-net server stand-in (its signal threshold, its name and its picture), MiuiConfigNetActivity
 * shows it, Connect leads to the app's download, and dismissing the prompt is recorded for that
 * device by ConfigNetContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigNetTest {
    /**
     * The device address the scan data carries and the table rows are keyed by.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    /**
     * The product id written into the scan data and listed in every server response; 1371 is
     * 0x055B, so its low byte 0x5B comes first.
     */
    private static final int PID = 1371;
    private static final Uri TABLE = Uri.parse("content://com.android.bluetooth.ble.app.confignet.provider/confignet");
    private final LoopbackServer server = new LoopbackServer();
    private Application app;
    /**
     * The PNG bytes the server serves, later compared with the downloaded file.
     */
    private byte[] picture;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // start returns the base URL, which the icon URLs in the responses point back to.
        String base = server.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 image written as PNG, so the downloaded file decodes to a drawable.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        picture = png.toByteArray();
        server.putFile("/files/plug.png", picture);
        server.putFile("/v1/confignet/product_list", ("{\"message\":\"ok\",\"result\":{\"all_product_config_list\":[{\"pd_id\":"
                + PID + ",\"pd_name\":\"Mi Smart Plug\",\"big_icon\":\"" + base + "/files/plug.png\"}]}}").getBytes(StandardCharsets.UTF_8));
        // The cloud opens the config-net prompts (version 2) from a past date on.
        Settings.Global.putString(app.getContentResolver(), "cloud_data_MihomeEnableTime",
                "[{\"confignetwork\":{\"version\":\"2\",\"mainland\":\"2020-01-01 00:00:00\","
                        + "\"global\":\"2020-01-01 00:00:00\",\"buildstamp\":\"2020-01-01 00:00:00\"}}]");
        // The threshold for this product is -70: a sighting at -50 is shown and one at -75 is not.
        server.putFile("/v1/confignet/rssi_list", ("{\"message\":\"ok\",\"result\":[{\"model\":\"example.plug.v1\",\"pd_id\":"
                + PID + ",\"rssi\":\"-70\"}]}").getBytes(StandardCharsets.UTF_8));
        server.putFile("/v1/confignet/product_info", ("{\"message\":\"ok\",\"result\":{\"product_config_list\":[{\"pd_id\":"
                + PID + ",\"pd_name\":\"Mi Smart Plug\",\"big_icon\":\"" + base + "/files/plug.png\"}]}}").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next test starts a new server.
        server.stop();
    }

    /** The device's Mi service data as the nearby scan hands it on: frame control, then the product id. */
    private Intent foundDevice(int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // Two bytes of frame control come first, then the product id low byte first: 1371 gives
        // 0x5B, then 0x05.
        byte[] record = {0x30, 0x20, (byte) (PID & 0xff), (byte) (PID >> 8), 0x01, 0x00, 0x00};
        MiuiConfigNetConnectController controller = new MiuiConfigNetConnectController(app, new MiuiConfigNetDownloadManager(app));
        // parseScanRes returns true for this record at both tested RSSI values; whether a prompt
        // follows shows in the next started activity, which is null otherwise.
        assertTrue(controller.parseScanRes(record, device, new ScanResult(device, null, rssi, 0L)));
        return shadowOf(app).getNextStartedActivity();
    }

    private MiuiConfigNetActivity showPrompt() {
        Intent started = foundDevice(-50);
        assertNotNull(started);
        // The started intent goes through create, start and resume, as when the system opens the
        // activity.
        return Robolectric.buildActivity(MiuiConfigNetActivity.class, started).create().start().resume().get();
    }

    private int storedTimes() {
        try (Cursor cursor = app.getContentResolver()
                .query(TABLE, new String[] {"times"}, "deviceaddress = ?", new String[] {ADDRESS}, null)) {
            assertNotNull(cursor);
            // -1 means there is no row for this address.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /** Flags, then the Mi service data (0xFE95) of the device. */
    private static ScanResult advertisement() {
        byte[] data = {0x30, 0x20, (byte) (PID & 0xff), (byte) (PID >> 8), 0x01, 0x00, 0x00};
        // Three bytes of flags, a four-byte header and the seven data bytes make 14 bytes.
        byte[] record = new byte[3 + 4 + data.length];
        // Flags: length 2, AD type 0x01, value 0x06.
        record[0] = 2; record[1] = 0x01; record[2] = 0x06;
        // Service data: the length 10 counts the type byte, the two UUID bytes and the seven data
        // bytes. Type 0x16 is 16-bit UUID service data, and 0xFE95 is stored low byte first.
        record[3] = (byte) (3 + data.length); record[4] = 0x16; record[5] = (byte) 0x95; record[6] = (byte) 0xFE;
        System.arraycopy(data, 0, record, 7, data.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The timestamp comes from the shadow clock's elapsedRealtimeNanos, unlike the fixed 0 in
        // foundDevice.
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
    }

    /** The prompt and the download's notice, which come from different threads in either order. */
    private Intent[] promptAndNotice() throws Exception {
        Intent[] found = new Intent[2];
        // Runs up to 250 rounds; each round idles the main looper and takes one started intent,
        // sleeping 20 ms only when none is waiting. Intents for other activities are dropped, and
        // a later intent of the same kind replaces an earlier one.
        for (int i = 0; i < 250 && (found[0] == null || found[1] == null); i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && MiuiConfigNetActivity.class.getName().equals(started.getComponent().getClassName())) {
                // The CONFIGNET_DOWNLOAD_INDICATE extra marks the download's notice, which goes to
                // slot 1; the prompt goes to slot 0.
                found[started.hasExtra("CONFIGNET_DOWNLOAD_INDICATE") ? 1 : 0] = started;
            } else if (started == null) {
                Thread.sleep(20);
            }
        }
        return found;
    }

    @Test
    public void deviceFromTheScanIsShownWithItsPictureAndConnectLeadsToTheDownload() throws Exception {
        // External storage reports mounted for this test.
        ShadowEnvironment.setExternalStorageState("mounted");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Index 0 is the fast connect service that Bluetooth-on started.
        MiuiFastConnectService service = (MiuiFastConnectService) HeadsetAuth.bluetoothOn(app, MiuiFastConnectService.class)[0];
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Waits up to 100 rounds for the service to register its LE scan, idling the main looper
        // 50 ms each time.
        for (int i = 0; i < 100 && scanner.getScanCallbacks().isEmpty(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Every registered callback gets the same advertisement.
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement());
        }
        Intent[] started = promptAndNotice();
        Intent prompt = started[0];
        assertNotNull(prompt);
        ActivityController<MiuiConfigNetActivity> shown = Robolectric.buildActivity(MiuiConfigNetActivity.class, prompt).create().start().resume();
        // The controller holds the prompt's content view, found through the shown activity.
        ConfigNetController controller = MiuiConfigNetActivity.getPopupController(shown.get());
        TextView name = controller.contentView.findViewById(R.id.device_name);
        assertEquals("Mi Smart Plug", name.getText().toString());
        // The address is shown by its last two bytes without the colon: AA:BB:CC:DD:EE:FF gives
        // EEFF.
        assertEquals("EEFF", ((TextView) controller.contentView.findViewById(R.id.device_address)).getText().toString());

        // The product's picture comes from the server into the device's resource folder, and the
        // download's notice refreshes the open prompt.
        Intent notice = started[1];
        assertNotNull(notice);
        assertTrue(server.requests().contains("GET /files/plug.png"));
        // The stored path lies under files/config/ConfigNet/resource/1371, and the file there
        // holds exactly the served PNG.
        String path = MiuiConfigNetDownloadManager.getDevPathWithoutDownload(app, PID);
        assertTrue(path.startsWith(new File(app.getFilesDir(), "config/ConfigNet/resource/" + PID).getPath()));
        assertArrayEquals(picture, Files.readAllBytes(new File(path).toPath()));
        // Delivering the notice to the resumed activity makes it set the device icon.
        shown.newIntent(notice);
        assertNotNull(((ImageView) controller.contentView.findViewById(R.id.device_icon)).getDrawable());

        // The home app is not installed: Connect offers its download, which opens the app store.
        Button primary = controller.contentView.findViewById(R.id.bt_primary);
        // The first click turns the button into the download offer, and the second opens the store
        // with the smart home package in the URI.
        primary.performClick();
        assertEquals(shown.get().getString(R.string.miui_config_net_go_download), primary.getText().toString());
        primary.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getDataString().startsWith("market://details/detailfloat?packageName=com.xiaomi.smarthome&"));
        // The prompt closes, and miui_config_nearby_delay_device now begins with this address and
        // a comma.
        assertTrue(shown.get().isFinishing());
        assertTrue(Settings.Global.getString(app.getContentResolver(), "miui_config_nearby_delay_device").startsWith(ADDRESS + ","));
        service.onDestroy();
    }

    @Test
    public void dismissalIsRecordedForTheDevice() {
        ConfigNetController controller = MiuiConfigNetActivity.getPopupController(showPrompt());
        // The prompt's lookup fetched the signal threshold list.
        assertTrue(server.requests().contains("GET /v1/confignet/rssi_list"));
        // Each dismissal adds one to the stored count: 1, then 2.
        controller.onAlertDismissed();
        assertEquals(1, storedTimes());
        controller.onAlertDismissed();
        assertEquals(2, storedTimes());
    }

    @Test
    public void deviceBelowTheServersSignalThresholdIsNotShown() {
        // -75 is below the -70 threshold, so no activity is started.
        assertEquals(null, foundDevice(-75));
    }

    @Test
    public void dismissalCountStopsAtThree() {
        ConfigNetController controller = MiuiConfigNetActivity.getPopupController(showPrompt());
        // Five dismissals leave the count at three, both in the table and in the controller.
        for (int i = 0; i < 5; i++) {
            controller.onAlertDismissed();
        }
        assertEquals(3, storedTimes());
        assertTrue(controller.getTimes() == 3);
    }
}
