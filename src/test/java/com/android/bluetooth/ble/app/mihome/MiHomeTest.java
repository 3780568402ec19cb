package com.android.bluetooth.ble.app.mihome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.android.bluetooth.ble.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import loopback.LoopbackServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 5: the Mi Home device list names a found device, MiuiMiHomeConnectController opens
 * MiuiMiHomeActivity, which offers it, and MiHomeContentProvider answers for the offered device;
 * a product's set-up config and picture are downloaded from the config server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MiHomeTest {
    private static final String ADDRESS = "A4:C1:38:01:02:03";
    private static final int PID = 1371;
    private Application app;
    private MiuiMiHomeDownloadManager manager;

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "mihome");
        write(new File(dir, "mihome_device_list.json"), ("{\"devices\":[{\"pid\":" + PID
                + ",\"model\":\"example.plug.v1\",\"name\":{\"en\":\"Smart Plug\"},\"rssi\":-80,"
                + "\"sc_type\":1,\"sc_status\":true}]}").getBytes(StandardCharsets.UTF_8));
        write(new File(dir, PID + ".png"), new byte[] {1, 2, 3});
        manager = new MiuiMiHomeDownloadManager(app);
        shadowOf(MiuiMiHomeDownloadManager.getHandler(manager).getLooper()).idle();
    }

    @Test
    public void deviceListNamesTheFoundDevice() {
        assertEquals("Smart Plug", manager.getDeivceNameBy(PID, false, false));
        assertEquals("example.plug.v1", manager.getDeviceName(PID));
        assertEquals(-80, manager.getServerRssiNum(PID));
        assertEquals(1, manager.getScType(PID));
        assertTrue(manager.getScStatus(PID));
        assertTrue(manager.getDevPath(PID).endsWith(PID + ".png"));
        // An unlisted product cannot be offered: no name, and no RSSI is above its threshold.
        assertNull(manager.getDeivceNameBy(42, false, false));
        assertEquals(0, manager.getServerRssiNum(42));
    }

    @Test
    public void activityOffersTheDeviceAndProviderAnswers() {
        // The cloud opens the Mi Home prompts (version 3 and below) from a past date on.
        Settings.Global.putString(app.getContentResolver(), "cloud_data_MihomeEnableTime",
                "[{\"appworktime\":{\"version\":\"3\",\"mainland\":\"2020-01-01 00:00:00\","
                        + "\"global\":\"2020-01-01 00:00:00\",\"buildstamp\":\"2020-01-01 00:00:00\"}}]");
        // The found device's Mi service data: a Wi-Fi and Bluetooth combo (type 3) whose Wi-Fi MAC ends 02:03.
        byte[] record = {0x20, 0x50, (byte) (PID & 0xff), (byte) (PID >> 8), 0x01, 0x18, 0x03, 0x02};
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        new MiuiMiHomeConnectController(app, manager).parseScanRes(record, device, new ScanResult(device, null, -50, 0L));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MiuiMiHomeActivity.class.getName(), intent.getComponent().getClassName());
        MiuiMiHomeActivity activity = Robolectric.buildActivity(MiuiMiHomeActivity.class, intent).create().start().resume().get();
        MiuiMiHomeController controller = MiuiMiHomeActivity.getController(activity);
        assertNotNull(controller.contentView);
        TextView name = controller.contentView.findViewById(R.id.textViewDeviceName);
        assertEquals("Smart Plug", name.getText().toString());

        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome"),
                new String[] {"times", "wifimac"}, "deviceaddress = ?", new String[] {ADDRESS}, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
            assertEquals("0203", cursor.getString(1));
        }
    }

    @Test
    public void productWithoutPictureIsAskedOfTheConfigServerAndItsPictureDownloaded() throws Exception {
        LoopbackServer server = new LoopbackServer();
        String base = server.start();
        try {
            int pid = 2048;
            byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
            server.putFile("/files/lamp.png", picture);
            server.putFile("/app/v2/public/get_product_config", ("{\"result\":{\"pid\":" + pid + ",\"pic_url\":\"" + base
                    + "/files/lamp.png\",\"sc_type\":2,\"sc_status\":true}}").getBytes(StandardCharsets.UTF_8));

            assertNull(manager.getDevPath(pid));
            File downloaded = new File(app.getFilesDir(), "mihome/" + pid + ".png");
            for (int i = 0; i < 250 && !downloaded.exists(); i++) {
                shadowOf(MiuiMiHomeDownloadManager.getHandler(manager).getLooper()).idle();
                Thread.sleep(20);
            }
            assertArrayEquals(picture, Files.readAllBytes(downloaded.toPath()));
            assertEquals(downloaded.getAbsolutePath(), manager.getDevPath(pid));
            assertEquals(2, manager.getScType(pid));
            assertTrue(manager.getScStatus(pid));
        } finally {
            server.stop();
        }
    }
}
