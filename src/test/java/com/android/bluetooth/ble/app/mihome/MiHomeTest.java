/*
 * Drives the Mi Home path from both ends against a local HTTP server that serves the device list
 * and product files. The first test pushes a scan result into the fast connect service's scan
 * callbacks until the fetched list lets MiuiMiHomeActivity be started. It then reads the offered
 * name from the activity's controller and checks the provider row stored for the advertising
 * address. The second test uses MiuiMiHomeDownloadManager directly: a product missing from the
 * list gets its config and picture fetched on the manager's own handler.
 */
package com.android.bluetooth.ble.app.mihome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.bluetooth.ble.app.CloudControlTest.waitFor;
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
import android.widget.TextView;

import com.android.bluetooth.ble.app.MiuiFastConnectService;
import com.android.bluetooth.ble.app.R;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The fast connect scan hands a found Mi Home device to MiuiMiHomeConnectController, the
 * device list fetched from the config server stand-in names it, MiuiMiHomeActivity offers it and
 * MiHomeContentProvider answers for it; a product's set-up config and picture are downloaded too.
 */
@RunWith(RobolectricTestRunner.class)
public class MiHomeTest {
    /**
     * The same address is advertised in the scan result and used as the provider's selection
     * argument, which ties the two halves of the first test together.
     */
    private static final String ADDRESS = "A4:C1:38:01:02:03";
    /**
     * Product id carried both in the advertisement and in the served device list. It is written
     * low byte first, so 1371 = 0x055B goes out as 0x5B, 0x05.
     */
    private static final int PID = 1371;
    /**
     * A new server per test, since JUnit makes a new instance for each method; setUp starts it and
     * tearDown stops it, so files and request logs never carry over.
     */
    private final LoopbackServer server = new LoopbackServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        // The list names PID with a model, an English name and an RSSI threshold of -80. The scan
        // result below reports -50, which is stronger, so the device passes that threshold.
        server.putFile("/app/v2/public/get_device_list", ("{\"devices\":[{\"pid\":" + PID
                + ",\"model\":\"example.plug.v1\",\"name\":{\"en\":\"Smart Plug\"},\"rssi\":-80,"
                + "\"sc_type\":1,\"sc_status\":true}]}").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Flags, then the Mi service data (0xFE95): a Wi-Fi and Bluetooth combo (type 3) whose Wi-Fi MAC ends 02:03. */
    private static ScanResult advertisement() {
        byte[] data = {0x20, 0x50, (byte) (PID & 0xff), (byte) (PID >> 8), 0x01, 0x18, 0x03, 0x02};
        // Three bytes for the flags structure, four for the service data header (length, type
        // 0x16, the 16-bit UUID low byte first), then the eight data bytes: 3 + 4 + 8 = 15.
        byte[] record = new byte[3 + 4 + data.length];
        record[0] = 2; record[1] = 0x01; record[2] = 0x06;
        // The length byte counts the type byte, the two UUID bytes and the data, here 3 + 8 = 11;
        // the UUID 0xFE95 is stored as 0x95, 0xFE.
        record[3] = (byte) (3 + data.length); record[4] = 0x16; record[5] = (byte) 0x95; record[6] = (byte) 0xFE;
        System.arraycopy(data, 0, record, 7, data.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
    }

    @Test
    public void deviceFoundInScanIsOfferedFromTheFetchedListAndProviderAnswers() throws Exception {
        // The cloud opens the Mi Home prompts (version 3 and below) from a past date on.
        Settings.Global.putString(app.getContentResolver(), "cloud_data_MihomeEnableTime",
                "[{\"appworktime\":{\"version\":\"3\",\"mainland\":\"2020-01-01 00:00:00\","
                        + "\"global\":\"2020-01-01 00:00:00\",\"buildstamp\":\"2020-01-01 00:00:00\"}}]");
        // Bluetooth must be on before the service starts, otherwise there is no LE scanner to
        // register callbacks with.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The first element returned is taken as the fast connect service; it is destroyed at the
        // end of the test.
        MiuiFastConnectService service = (MiuiFastConnectService) HeadsetAuth.bluetoothOn(app, MiuiFastConnectService.class)[0];
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Waits until the service has registered at least one scan callback, so the results fed
        // below have somewhere to go.
        waitFor(() -> !scanner.getScanCallbacks().isEmpty());
        // The device is offered once the list has come from the server.
        Intent[] started = new Intent[1];
        // Each round resends the advertisement, since early results can arrive before the device
        // list has been fetched. Idling the main looper runs the work they post, and the loop ends
        // at the first started activity.
        waitFor(() -> {
            for (ScanCallback callback : scanner.getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement());
            }
            ShadowLooper.idleMainLooper();
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        Intent intent = started[0];
        // The request log proves the offer came from the fetched list.
        assertTrue(server.requests().contains("GET /app/v2/public/get_device_list"));
        assertNotNull(intent);
        assertEquals(MiuiMiHomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("example.plug.v1", intent.getStringExtra("deviceModel"));
        // Driving the activity through create, start and resume lets its controller build the
        // content view; the shown name comes from the list's "en" entry.
        MiuiMiHomeActivity activity = Robolectric.buildActivity(MiuiMiHomeActivity.class, intent).create().start().resume().get();
        MiuiMiHomeController controller = MiuiMiHomeActivity.getController(activity);
        assertNotNull(controller.contentView);
        TextView name = controller.contentView.findViewById(R.id.textViewDeviceName);
        assertEquals("Smart Plug", name.getText().toString());

        // The provider row is looked up by the advertising address: a times count of 0 and the
        // Wi-Fi MAC tail taken from the advertisement.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome"),
                new String[] {"times", "wifimac"}, "deviceaddress = ?", new String[] {ADDRESS}, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
            assertEquals("0203", cursor.getString(1));
        }
        service.onDestroy();
    }

    @Test
    public void productWithoutPictureIsAskedOfTheConfigServerAndItsPictureDownloaded() throws Exception {
        // Pid 2048 is absent from the device list served in setUp, so only the product config can
        // describe it.
        MiuiMiHomeDownloadManager manager = new MiuiMiHomeDownloadManager(app);
        int pid = 2048;
        // The bytes start with the PNG signature and the rest is arbitrary; the downloaded file is
        // compared to them byte for byte.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        server.putFile("/files/lamp.png", picture);
        // pic_url points at the loopback server's own base, so the picture request stays local.
        // The sc_type of 2 and sc_status here are what the manager reports later.
        server.putFile("/app/v2/public/get_product_config", ("{\"result\":{\"pid\":" + pid + ",\"pic_url\":\"" + server.base()
                + "/files/lamp.png\",\"sc_type\":2,\"sc_status\":true}}").getBytes(StandardCharsets.UTF_8));

        // No picture is on disk yet, so the first lookup returns null; the fetch then runs on the
        // manager's handler.
        assertNull(manager.getDevPath(pid));
        File downloaded = new File(app.getFilesDir(), "mihome/" + pid + ".png");
        // The manager's handler looper does not run on its own under Robolectric, so each round
        // idles it. 250 rounds of 20 ms bound the wait to about 5 s.
        for (int i = 0; i < 250 && !downloaded.exists(); i++) {
            shadowOf(MiuiMiHomeDownloadManager.getHandler(manager).getLooper()).idle();
            Thread.sleep(20);
        }
        assertArrayEquals(picture, Files.readAllBytes(downloaded.toPath()));
        assertEquals(downloaded.getAbsolutePath(), manager.getDevPath(pid));
        // These values come from the product config, not the device list, which never named this
        // pid.
        assertEquals(2, manager.getScType(pid));
        assertTrue(manager.getScStatus(pid));
        // A product the list does not name cannot be offered: no name, and no RSSI is above its threshold.
        assertNull(manager.getDeivceNameBy(pid, false, false));
        assertEquals(0, manager.getServerRssiNum(pid));
    }
}
