/*
 * Runs DevicePickerActivity with shadowed Bluetooth and feeds scan results through the scanner
 * callback it registers. Each test enables the adapter and sets the bonded devices before the
 * activity is built. It then advances the main looper 600 ms, so the delayed list build and scan
 * start run, and inspects the rows of android.R.id.list by title. A title is the device name
 * followed by the last two address bytes in parentheses, so 11:22:33:44:55:01 gives "(5501)".
 */
package com.android.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device picker opened by Settings lists the bonded band on top and a scanned one
 * below; picking the scanned one returns it to the caller; picking a device
 * that was not found in range only warns; backing out returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePickerActivityTest {
    /**
     * Bytes 55 and 01 give this band's "(5501)" title suffix; FOUND gives "(5502)".
     */
    private static final String BONDED = "11:22:33:44:55:01";
    private static final String FOUND = "11:22:33:44:55:02";

    @Test
    public void pickerListsBondedAndFoundDevicesAndReturnsThePickedOne() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled before the activity is built, so the picker finds Bluetooth on when it starts.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bonded = adapter.getRemoteDevice(BONDED);
        shadowOf(bonded).setName("Xiaomi Smart Band 8");
        Set<BluetoothDevice> bondedSet = new HashSet<>();
        bondedSet.add(bonded);
        shadowOf(adapter).setBondedDevices(bondedSet);

        // The MIBLE_PROPERTY extra of 1 goes with the request; backingOutReturnsNothing starts the
        // picker without it.
        ActivityController<DevicePickerActivity> controller = Robolectric.buildActivity(DevicePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DevicePickerActivity.class)
                        .putExtra("miui.bluetooth.extra.MIBLE_PROPERTY", 1));
        // setup() takes the activity through create, start, post-create and resume, so the delayed
        // list build is already pending.
        DevicePickerActivity activity = controller.setup().get();
        // Settings is the caller.
        ReflectionHelpers.setField(Activity.class, activity, "mReferrer", "com.android.settings");
        // The list is built and the scan starts half a second after the screen resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // The bonded band is listed from the bonded set alone, before any scan result.
        assertNotNull(row(activity, "Xiaomi Smart Band 8(5501)"));
        Set<ScanCallback> callbacks = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
        // Exactly one scan callback is registered once the delayed scan has started.
        assertEquals(1, callbacks.size());

        BluetoothDevice found = adapter.getRemoteDevice(FOUND);
        shadowOf(found).setName("Xiaomi Watch S1");
        // Service data 0xfdab of three bytes: not a two-byte device type, so none is returned.
        byte[] adv = {6, 0x16, (byte) 0xab, (byte) 0xfd, 3, (byte) 0x81, 0};
        // RSSI -50, stamped with the current elapsedRealtimeNanos.
        ScanResult result = new ScanResult(found, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos());
        callbacks.iterator().next().onScanResult(1, result);
        // Idling lets the picker add the row for the found device before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The bonded band was not found in range: picking it only warns.
        row(activity, "Xiaomi Smart Band 8(5501)").performClick();
        assertFalse(activity.isFinishing());
        // The warning is a toast; the activity stays open and sets no result.
        assertEquals(activity.getString(R.string.ble_device_picker_application_warn), ShadowToast.getTextOfLatestToast());

        View picked = row(activity, "Xiaomi Watch S1(5502)");
        assertNotNull(picked);
        picked.performClick();
        // A device seen in the scan finishes the activity with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // The device is returned under the platform's BluetoothDevice.EXTRA_DEVICE key.
        assertEquals(found, data.getParcelableExtra("android.bluetooth.device.extra.DEVICE"));
        // With no two-byte type in the service data, the DEVICE_TYPE extra is absent.
        assertNull(data.getStringExtra("DEVICE_TYPE"));
    }

    @Test
    public void bondedBandsFoundInRangeMoveToTheLowerListOnce() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bondedSet = new HashSet<>();
        // Both addresses are bonded and share one name, so only the address suffix tells the rows
        // apart.
        for (String address : new String[]{BONDED, FOUND}) {
            BluetoothDevice band = adapter.getRemoteDevice(address);
            shadowOf(band).setName("Xiaomi Smart Band 8");
            bondedSet.add(band);
        }
        shadowOf(adapter).setBondedDevices(bondedSet);
        DevicePickerActivity activity = Robolectric.buildActivity(DevicePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DevicePickerActivity.class)
                        .putExtra("miui.bluetooth.extra.MIBLE_PROPERTY", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Both bands are found, the second one twice, each time as a new device object with no
        // service data.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // BONDED arrives twice as two separate device objects, yet must end up in the lower list
        // only once.
        for (String address : new String[]{FOUND, BONDED, BONDED}) {
            BluetoothDevice band = ShadowBluetoothDevice.newInstance(address);
            shadowOf(band).setName("Xiaomi Smart Band 8");
            callback.onScanResult(1, new ScanResult(band, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -50,
                    SystemClock.elapsedRealtimeNanos()));
        }
        shadowOf(Looper.getMainLooper()).idle();

        List<String> titles = new ArrayList<>();
        // Collects titles in row order; a row without a title view adds null, so list indexes
        // still match row indexes.
        ViewGroup list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            titles.add(text == null ? null : text.getText().toString());
        }
        String available = activity.getString(R.string.ble_device_picker_available_list_title);
        // From the available-list header on, the rows are the header, then FOUND's band, then
        // BONDED's, in the order first scanned; BONDED's second result adds no row.
        assertEquals(Arrays.asList(available, "Xiaomi Smart Band 8(5502)", "Xiaomi Smart Band 8(5501)"),
                titles.subList(titles.indexOf(available), titles.size()));
        // Each band appears once across the whole list: moving it to the lower list takes it out
        // of the bonded rows above.
        assertEquals(1, Collections.frequency(titles, "Xiaomi Smart Band 8(5501)"));
        assertEquals(1, Collections.frequency(titles, "Xiaomi Smart Band 8(5502)"));
    }

    @Test
    public void backingOutReturnsNothing() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Built with the plain launch intent and no extras, the picker still starts.
        DevicePickerActivity activity = Robolectric.buildActivity(DevicePickerActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // RESULT_CANCELED with no intent: backing out hands the caller nothing.
        assertNull(shadowOf(activity).getResultIntent());
    }

    /** The list row whose title reads the given text. */
    private static View row(Activity activity, String title) {
        ViewGroup list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares the title as characters, so a styled CharSequence still
            // matches. The first matching row is returned, or null when none matches.
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
