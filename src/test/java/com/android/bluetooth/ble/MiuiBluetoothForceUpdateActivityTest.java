/*
 * Launches the force-update activity with two version extras and checks that the dialog it shows
 * survives a back key. It then polls the application's sent broadcasts for the plugin update
 * request and checks its target package and extras. Finally it sends the destroy action and
 * expects the activity to finish. Polling with real sleeps is needed because the request is sent
 * from another thread, outside the main looper.
 */
package com.android.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The force-update screen opens with the caller's versions, shows its undismissable dialog,
 * asks the update service to check those versions, and closes on its destroy broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiBluetoothForceUpdateActivityTest {

    @Test
    public void forceUpdateChecksTheVersionsAndClosesOnItsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, MiuiBluetoothForceUpdateActivity.class)
                .putExtra("SETTINGS_VERSION", "14.0.2")
                .putExtra("SETTINGS_MIUIX_VERSION", "3.1");
        ActivityController<MiuiBluetoothForceUpdateActivity> controller =
                Robolectric.buildActivity(MiuiBluetoothForceUpdateActivity.class, start).setup();
        MiuiBluetoothForceUpdateActivity activity = controller.get();

        // The latest dialog is the one shown during setup(); null would mean the activity showed
        // none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The back key is swallowed, so the dialog stays.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());

        // The check runs on its own thread and goes out as a broadcast to the app's update service.
        Intent check = null;
        // Up to 100 rounds of 20 ms, about 2 s. Each round rescans the full list of sent
        // broadcasts.
        for (int i = 0; i < 100 && check == null; i++) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.xiaomi.bluetooth.UPDATE_PLUGINS".equals(sent.getAction())) {
                    check = sent;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(check);
        assertEquals("com.xiaomi.bluetooth", check.getPackage());
        assertEquals("14.0.2", check.getStringExtra("SETTINGS_VERSION"));
        assertEquals("3.1", check.getStringExtra("SETTINGS_MIUIX_VERSION"));
        // The default of -1 tells a missing extra apart from a trigger of 0.
        assertEquals(0, check.getIntExtra("CHECK_TRIGGER", -1));

        assertFalse(activity.isFinishing());
        app.sendBroadcast(new Intent("com.android.bluetooth.ble.MiuiBluetoothForceUpdateActivity_destroy"));
        // The destroy receiver runs through the main looper, so it is idled before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
