/*
 * Stores an auto_connect value for a shadow device with a set name, opens MiuiBleAppAlertActivity
 * with the UNBIND_DEVICE action and the device as an extra, and checks the dialog it shows. The
 * title must be "Unbind device", and the message must start with the device name followed by a
 * space. Pressing the positive button must remove the stored setting and finish the activity.
 */
package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The unbind alert that the notification of a device lost for too long opens: it names the device,
 * and its OK forgets the device's settings and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiBleAppAlertActivityTest {
    private static final String BAND = "C8:0F:10:44:55:66";

    @Test
    public void unbindAlertNamesTheDeviceAndOkForgetsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The device comes from the default adapter with a shadow name set, and the dialog's
        // message must begin with that name.
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BAND);
        shadowOf(band).setName("My band");
        // Seeding a setting lets the later null check prove that OK removed it.
        new BleSettingsStore(app).setSetting(BAND, "auto_connect", "1");

        Intent intent = new Intent(app, MiuiBleAppAlertActivity.class)
                .setAction("com.android.bluetooth.ble.UNBIND_DEVICE").putExtra("device", band);
        MiuiBleAppAlertActivity alert = Robolectric.buildActivity(MiuiBleAppAlertActivity.class, intent).setup().get();
        // The activity shows the dialog rather than returning it, so the test picks it up as the
        // latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unbind device", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("My band "));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the results are checked.
        ShadowLooper.idleMainLooper();
        // A second store over the same application reads what the activity left behind.
        assertNull(new BleSettingsStore(app).getSetting(BAND, "auto_connect"));
        assertTrue(alert.isFinishing());
    }
}
