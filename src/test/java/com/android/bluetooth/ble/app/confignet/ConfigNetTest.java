package com.android.bluetooth.ble.app.confignet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.Button;
import android.widget.TextView;

import com.android.bluetooth.ble.app.R;

import java.nio.charset.StandardCharsets;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 4: a found device that needs network setup is looked up on the config-net server stand-in
 * (its signal threshold and its name), MiuiConfigNetActivity shows it, and dismissing the prompt
 * is recorded for that device by ConfigNetContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigNetTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private static final int PID = 1371;
    private static final Uri TABLE = Uri.parse("content://com.android.bluetooth.ble.app.confignet.provider/confignet");
    private final LoopbackServer server = new LoopbackServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        // The cloud opens the config-net prompts (version 2) from a past date on.
        Settings.Global.putString(app.getContentResolver(), "cloud_data_MihomeEnableTime",
                "[{\"confignetwork\":{\"version\":\"2\",\"mainland\":\"2020-01-01 00:00:00\","
                        + "\"global\":\"2020-01-01 00:00:00\",\"buildstamp\":\"2020-01-01 00:00:00\"}}]");
        server.putFile("/v1/confignet/rssi_list", ("{\"message\":\"ok\",\"result\":[{\"model\":\"example.plug.v1\",\"pd_id\":"
                + PID + ",\"rssi\":\"-70\"}]}").getBytes(StandardCharsets.UTF_8));
        server.putFile("/v1/confignet/product_info", ("{\"message\":\"ok\",\"result\":{\"product_config_list\":[{\"pd_id\":"
                + PID + ",\"pd_name\":\"Mi Smart Plug\",\"big_icon\":\"plug.png\"}]}}").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The device's Mi service data as the nearby scan hands it on: frame control, then the product id. */
    private Intent foundDevice(int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        byte[] record = {0x30, 0x20, (byte) (PID & 0xff), (byte) (PID >> 8), 0x01, 0x00, 0x00};
        MiuiConfigNetConnectController controller = new MiuiConfigNetConnectController(app, new MiuiConfigNetDownloadManager(app));
        assertTrue(controller.parseScanRes(record, device, new ScanResult(device, null, rssi, 0L)));
        return shadowOf(app).getNextStartedActivity();
    }

    private MiuiConfigNetActivity showPrompt() {
        Intent started = foundDevice(-50);
        assertNotNull(started);
        return Robolectric.buildActivity(MiuiConfigNetActivity.class, started).create().start().resume().get();
    }

    private int storedTimes() {
        try (Cursor cursor = app.getContentResolver()
                .query(TABLE, new String[] {"times"}, "deviceaddress = ?", new String[] {ADDRESS}, null)) {
            assertNotNull(cursor);
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void foundDeviceIsShownAndItsDismissalRecorded() {
        MiuiConfigNetActivity activity = showPrompt();
        assertTrue(server.requests().contains("GET /v1/confignet/rssi_list"));
        assertTrue(server.requests().contains("GET /v1/confignet/product_info"));
        ConfigNetController controller = MiuiConfigNetActivity.getPopupController(activity);
        assertNotNull(controller);

        TextView name = controller.contentView.findViewById(R.id.device_name);
        TextView address = controller.contentView.findViewById(R.id.device_address);
        Button primary = controller.contentView.findViewById(R.id.bt_primary);
        assertEquals("Mi Smart Plug", name.getText().toString());
        assertEquals("EEFF", address.getText().toString());
        assertEquals(activity.getString(R.string.connect_device), primary.getText().toString());

        controller.onAlertDismissed();
        assertEquals(1, storedTimes());
        controller.onAlertDismissed();
        assertEquals(2, storedTimes());
    }

    @Test
    public void deviceBelowTheServersSignalThresholdIsNotShown() {
        assertEquals(null, foundDevice(-75));
    }

    @Test
    public void dismissalCountStopsAtThree() {
        ConfigNetController controller = MiuiConfigNetActivity.getPopupController(showPrompt());
        for (int i = 0; i < 5; i++) {
            controller.onAlertDismissed();
        }
        assertEquals(3, storedTimes());
        assertTrue(controller.getTimes() == 3);
    }
}
