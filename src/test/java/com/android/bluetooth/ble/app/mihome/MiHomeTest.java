package com.android.bluetooth.ble.app.mihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.android.bluetooth.ble.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 5: the Mi Home device list names a found device, MiuiMiHomeActivity offers it, and
 * MiHomeContentProvider answers for the offered device.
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
        // The extras MiuiMiHomeConnectController.parseScanRes puts on the intent.
        Intent intent = new Intent(app, MiuiMiHomeActivity.class)
                .putExtra("pid", PID)
                .putExtra("deviceaddr", ADDRESS)
                .putExtra("wifiaddr", "0203")
                .putExtra("scanResult", new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), null, -50, 0L))
                .putExtra("resourcePath", manager.getDevPath(PID))
                .putExtra("resourceName", manager.getDeivceNameBy(PID, false, false))
                .putExtra("deviceModel", manager.getDeviceName(PID))
                .putExtra("scType", manager.getScType(PID))
                .putExtra("scStatus", manager.getScStatus(PID));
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
}
