/*
 * Drives the keyboard out-of-band service from attach to connection under Robolectric. A malformed
 * attach comes first, then a lower-case address; the confirmation request, the service field and a
 * secure setting must all show its upper-case form. The test then plays the user's confirmation
 * and the HID profile reaching state 2. It checks the forwarded connection-state broadcast and
 * that the service drops its processing address, pending connect and pending device. The service
 * handles broadcasts on its own thread, so every check polls through await.
 */
package app.ble.oob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An attach broadcast for an unpaired keyboard makes the service ask the user to
 * confirm; once confirmed, the keyboard's HID link coming up is reported as connected and the
 * attempt ends. A keyboard address that is not an address is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardOobServiceTest {
    private static final String PERMISSION = "com.xiaomi.bluetooth.permission.KEYBOARD_CONNECT";
    /**
     * Upper-case form of the keyboard address. The attach broadcast sends it lower-cased, so every
     * comparison with this constant also checks that the service changes the case.
     */
    private static final String KEYBOARD = "AA:BB:CC:DD:EE:01";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void attachAskConfirmConnect() throws Exception {
        // The device counts as provisioned, the adapter is on and the permission is granted before
        // create(), so the service sees all three from its first broadcast.
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(PERMISSION);
        KeyboardOobService service = Robolectric.buildService(KeyboardOobService.class).create().get();

        // The malformed address is sent first so the valid attach follows it; every check below
        // expects only the valid keyboard.
        app.sendBroadcast(new Intent("com.xiaomi.bluetooth.action.KEYBOARD_ATTACH")
                .putExtra("com.xiaomi.bluetooth.keyboard.extra.ADDRESS", "not an address")
                .putExtra("com.xiaomi.bluetooth.keyboard.extra.ATTACH_STATE", true));
        // Lower-case on purpose: the request's device, the service field and the stored setting
        // are all compared with the upper-case constant.
        app.sendBroadcast(new Intent("com.xiaomi.bluetooth.action.KEYBOARD_ATTACH")
                .putExtra("com.xiaomi.bluetooth.keyboard.extra.ADDRESS", KEYBOARD.toLowerCase())
                .putExtra("com.xiaomi.bluetooth.keyboard.extra.ATTACH_STATE", true));

        // lastSent returns null until a confirmation request has been broadcast, and await keeps
        // looping until then.
        Intent request = await(() -> lastSent("com.xiaomi.bluetooth.action.keyboard.USER_CONFIRMATION_REQUEST"));
        assertEquals("com.miui.securitycore", request.getPackage());
        BluetoothDevice keyboard = request.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        assertEquals(KEYBOARD, keyboard.getAddress());
        assertEquals(KEYBOARD, service.lastAttachedAddress);
        assertEquals(KEYBOARD, Settings.Secure.getString(app.getContentResolver(), "miui_bluetooth_store_keyboard_address"));

        // The user's positive answer, for the same device object taken from the request.
        app.sendBroadcast(new Intent("com.xiaomi.bluetooth.action.keyboard.USER_CONFIRMATION_RESULT")
                .putExtra("com.xiaomi.bluetooth.keyboard.extra.CONFIRMATION_RESULT", true)
                .putExtra("android.bluetooth.device.extra.DEVICE", keyboard));
        // A confirmed attach leaves a pending connect on the service; this wait passes once
        // hasPendingConnect turns true.
        await(() -> service.hasPendingConnect() ? Boolean.TRUE : null);

        // The HID host profile goes from connecting (1) to connected (2), which the service must
        // report onward in its own broadcast.
        app.sendBroadcast(new Intent("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 1)
                .putExtra("android.bluetooth.profile.extra.STATE", 2)
                .putExtra("android.bluetooth.device.extra.DEVICE", keyboard));
        Intent state = await(() -> lastSent("com.xiaomi.bluetooth.action.keyboard.CONNECTION_STATE_CHANGED"));
        assertEquals(KEYBOARD, state.getStringExtra("com.xiaomi.bluetooth.keyboard.extra.ADDRESS"));
        // The -1 default makes a missing extra fail the check instead of matching by chance.
        assertEquals(2, state.getIntExtra("com.xiaomi.bluetooth.keyboard.extra.CONNECTION_STATE", -1));
        // After the connection the attempt is over: the processing address and the pending connect
        // are both cleared.
        await(() -> service.processingAddress == null && !service.hasPendingConnect() ? Boolean.TRUE : null);
        assertNull(service.pendingDevice);
    }

    /**
     * Walks every broadcast the shadow application recorded and keeps the last match, so a
     * repeated action yields the newest intent; it returns null if none was sent.
     */
    private Intent lastSent(String action) {
        Intent found = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                found = sent;
            }
        }
        return found;
    }

    /** The service handles its broadcasts on its own thread: waits up to 2 s for the result. */
    private static <T> T await(Supplier<T> result) throws InterruptedException {
        T value = null;
        // 200 tries with a 10 ms sleep make the 2 s budget; the loop stops at the first non-null
        // value.
        for (int i = 0; i < 200 && value == null; i++) {
            // Idling the main looper first lets queued main-thread work, such as receiver
            // callbacks, run before the condition is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            value = result.get();
            if (value == null) {
                Thread.sleep(10);
            }
        }
        // A value still null after all tries fails the test here rather than reaching the caller.
        assertNotNull(value);
        return value;
    }
}
