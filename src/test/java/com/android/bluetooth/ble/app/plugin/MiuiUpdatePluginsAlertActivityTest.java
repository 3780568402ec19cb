/*
 * Shows the plugin update dialog and presses both buttons. A security manager installed for each
 * test traps the process exit that the activity's finish reaches. Settings seed the version and
 * size shown; OK must broadcast a stop, start a main intent, mark a restart and turn the adapter
 * off. Cancel must finish the activity and try to exit.
 */
package com.android.bluetooth.ble.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.android.bluetooth.ble.app.Constants;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The plugin update dialog: it shows the new version's name and size; OK restarts Bluetooth, Cancel closes. */
@RunWith(RobolectricTestRunner.class)
public class MiuiUpdatePluginsAlertActivityTest {
    /** The activity ends its process on finish; the test keeps the JVM and records the exit. */
    static class ExitTrap extends SecurityManager {
        /**
         * Volatile because the exit may be attempted on another thread while the test thread reads
         * the flag.
         */
        volatile boolean exited;

        @Override
        public void checkExit(int status) {
            // Throwing blocks the exit, so the JVM and the tests that follow keep running.
            exited = true;
            throw new SecurityException("exit trapped");
        }

        /**
         * Empty, so every other permission check passes and installing and restoring managers is
         * not blocked.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }

    private final ExitTrap trap = new ExitTrap();
    private SecurityManager previous;

    @Before
    public void setUp() {
        // The previous manager is saved here and restored in tearDown, so the trap never outlives
        // this test.
        previous = System.getSecurityManager();
        System.setSecurityManager(trap);
        Application app = RuntimeEnvironment.getApplication();
        // These settings supply the version and size that the dialog message shows.
        Settings.Global.putString(app.getContentResolver(), Constants.versionKey + "mi_bt_plugin_version_infos", "2.3.1");
        Settings.Global.putString(app.getContentResolver(), Constants.versionKey + "mi_bt_plugin_version_max_size", "12.5MB");
    }

    @After
    public void tearDown() {
        System.setSecurityManager(previous);
    }

    @Test
    public void dialogShowsVersionAndSizeOkRestartsBluetoothCancelCloses() {
        // The adapter starts enabled, so OK has something to turn off.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<MiuiUpdatePluginsAlertActivity> controller =
                Robolectric.buildActivity(MiuiUpdatePluginsAlertActivity.class).setup();
        MiuiUpdatePluginsAlertActivity activity = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The two settings appear in the message joined by '|'.
        assertTrue(message.getText().toString().contains("2.3.1|12.5MB"));

        // OK must broadcast the stop action, start an ACTION_MAIN intent, mark the activity as
        // restarting and turn the adapter off.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent stop = Shadows.shadowOf(activity).getBroadcastIntents().stream()
                .filter(i -> "com.android.settings.action.STOP_TO_UPDATE_BLUETOOTH_PLUGINS".equals(i.getAction()))
                .findFirst().orElse(null);
        assertTrue(stop != null);
        assertEquals(Intent.ACTION_MAIN, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(MiuiUpdatePluginsAlertActivity.isBluetoothRestarting(activity));
        assertTrue(!BluetoothAdapter.getDefaultAdapter().isEnabled());

        // The trap's SecurityException can surface either from the click or from idling the
        // looper, so both are inside the try.
        try {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        } catch (RuntimeException expected) {
            // finish() ends the process
        }
        // The activity tried to exit and is finishing.
        assertTrue(trap.exited);
        assertTrue(activity.isFinishing());
    }
}
