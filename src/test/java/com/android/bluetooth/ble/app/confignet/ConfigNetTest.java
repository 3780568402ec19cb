package com.android.bluetooth.ble.app.confignet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.android.bluetooth.ble.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 4: a found device that needs network setup is shown by MiuiConfigNetActivity, and dismissing
 * the prompt is recorded for that device by ConfigNetContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigNetTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private static final Uri TABLE = Uri.parse("content://com.android.bluetooth.ble.app.confignet.provider/confignet");

    private MiuiConfigNetActivity showPrompt() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The extras MiuiConfigNetConnectController.parseScanRes puts on the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiuiConfigNetActivity.class)
                .putExtra("pid", 1371)
                .putExtra("deviceaddr", ADDRESS)
                .putExtra("scanResult", new ScanResult(device, null, -40, 0L))
                .putExtra("resourcePath", (String) null)
                .putExtra("packagename", "com.xiaomi.smarthome")
                .putExtra("resourceName", "Mi Smart Plug");
        return Robolectric.buildActivity(MiuiConfigNetActivity.class, intent).create().start().resume().get();
    }

    private int storedTimes() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(TABLE, new String[] {"times"}, "deviceaddress = ?", new String[] {ADDRESS}, null)) {
            assertNotNull(cursor);
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void foundDeviceIsShownAndItsDismissalRecorded() {
        MiuiConfigNetActivity activity = showPrompt();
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
    public void dismissalCountStopsAtThree() {
        ConfigNetController controller = MiuiConfigNetActivity.getPopupController(showPrompt());
        for (int i = 0; i < 5; i++) {
            controller.onAlertDismissed();
        }
        assertEquals(3, storedTimes());
        assertTrue(controller.getTimes() == 3);
    }
}
