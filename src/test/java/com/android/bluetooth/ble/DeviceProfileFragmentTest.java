/*
 * Robolectric tests that open DevicePickerActivity on its profile screen for one device, backed by
 * a real MiBleDeviceManagerService whose binder is registered with the shadow application. The
 * first test stores the device as the unlock device in secure settings, renames it through the
 * rename row's dialog, and then clears the name. The second seeds the service's saved scan cache
 * with a key and waits for the service to load it before opening the screen. Both tests idle the
 * main looper after setup and after each dialog confirmation before they assert. Both find rows
 * through the title-matching row helper.
 */
package com.android.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.android.bluetooth.ble.app.MiBleDeviceManagerService;
import com.android.bluetooth.ble.app.ScannedDeviceCache;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The picker opened for a device shows its profile screen with the device's address and
 * name; renaming it through the rename row sets the device's alias, and an empty name puts the
 * device's own name back. A key's event rows each show their own summary.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceProfileFragmentTest {
    /**
     * Fixed addresses. Each test turns one into a BluetoothDevice through getRemoteDevice on the
     * default adapter.
     */
    private static final String BAND = "11:22:33:44:55:07";
    private static final String KEY = "11:22:33:44:55:17";

    @Test
    public void profileShowsTheDeviceAndRenamingSetsItsAlias() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is switched on before any service or activity is built, so they start
        // with Bluetooth reported as enabled.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice band = adapter.getRemoteDevice(BAND);
        shadowOf(band).setName("Xiaomi Smart Band 8");
        // The band is the phone's unlock device, so the Mi BLE device manager lists it as bound.
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "bluetooth_unlock_status", 1);
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_address_to_unlock", BAND);
        // Granted before the service and activity are created, so the grants are already in place
        // when they start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        // The installed app carries its signing certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a")};
        // The service is created directly, and its onBind result is registered for its component
        // name. Any bindService to MiBleDeviceManagerService then connects to this instance
        // instead of finding no service.
        MiBleDeviceManagerService manager = Robolectric.buildService(MiBleDeviceManagerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MiBleDeviceManagerService.class), manager.onBind(new Intent()));
        // The boolean extra is keyed by the fragment's class name. The device itself travels as a
        // parcelable extra.
        Intent intent = new Intent(app, DevicePickerActivity.class)
                .putExtra("com.android.bluetooth.ble.DeviceProfileFragment", true)
                .putExtra("com.android.bluetooth.ble.device", band);
        // setup() runs the activity through create, start and resume. The idle then drains posted
        // work so the list holds its rows before they are searched.
        DevicePickerActivity activity = Robolectric.buildActivity(DevicePickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View rename = row(activity, activity.getString(R.string.device_rename));
        assertNotNull(rename);
        rename.performClick();
        // The click shows the rename prompt, so the latest shown dialog is that prompt.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Band on the desk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The alias is checked twice: once on the shadow device, and once in the summary of the
        // freshly looked-up rename row.
        assertEquals("Band on the desk", band.getAlias());
        assertEquals("Band on the desk", ((TextView) row(activity, activity.getString(R.string.device_rename))
                .findViewById(android.R.id.summary)).getText().toString());

        // An empty entry is the case under test here. The alias is expected to fall back to the
        // name set on the shadow device earlier.
        row(activity, activity.getString(R.string.device_rename)).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Xiaomi Smart Band 8", band.getAlias());
    }

    @Test
    public void keyEventRowsShowTheirOwnSummaries() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a")};
        // The saved scan cache holds a key whose Mi service data names product 69.
        String adv = Base64.encodeToString(new byte[]{7, 0x16, (byte) 0x95, (byte) 0xfe, 0, 0, 69, 0}, Base64.NO_WRAP);
        // The file goes into the app's private files directory. It must be written before the
        // service is created below, because loading the cache starts from the service.
        try (FileOutputStream out = app.openFileOutput("scaned_dev.xml", Context.MODE_PRIVATE)) {
            out.write(("<devices><device><addr>" + KEY + "</addr><adv>" + adv + "</adv></device></devices>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        MiBleDeviceManagerService manager = Robolectric.buildService(MiBleDeviceManagerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MiBleDeviceManagerService.class), manager.onBind(new Intent()));
        // The service loads the cache on a thread of its own.
        for (int i = 0; i < 50 && ScannedDeviceCache.getDevice(KEY) == null; i++) {
            // This waits at most 50 × 100 ms, about 5 s. If the key never appears, the loop ends
            // quietly and the later assertions fail instead.
            Thread.sleep(100);
        }
        Intent intent = new Intent(app, DevicePickerActivity.class)
                .putExtra("com.android.bluetooth.ble.DeviceProfileFragment", true)
                .putExtra("com.android.bluetooth.ble.device", adapter.getRemoteDevice(KEY));
        DevicePickerActivity activity = Robolectric.buildActivity(DevicePickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The notification row must exist, and its summary must be its own summary string.
        View notification = row(activity, activity.getString(R.string.device_notification));
        assertNotNull(notification);
        assertEquals(activity.getString(R.string.device_notification_summary),
                ((TextView) notification.findViewById(android.R.id.summary)).getText().toString());
        // The emergency find-phone row is compared against its own summary resource. If the two
        // rows showed the same text, one of these asserts would fail.
        View emergency = row(activity, activity.getString(R.string.device_em_findphone));
        assertEquals(activity.getString(R.string.device_em_findphone_summary),
                ((TextView) emergency.findViewById(android.R.id.summary)).getText().toString());
    }

    /**
     * Walks only the direct children of the view with android.R.id.list. It compares each child's
     * android.R.id.title text to the wanted title with contentEquals and returns the first child
     * that matches. It returns null when no child matches; children without a title view are
     * skipped.
     */
    private static View row(android.app.Activity activity, String title) {
        ViewGroup list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
