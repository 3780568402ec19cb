/*
 * Launches the normal update activity with two version extras and checks that it sets the static
 * base callback. It clicks the update button twice and checks that the label switches to
 * downloading. It then waits for the plugin update request from the worker thread and checks that
 * exactly one was sent, carrying the launch versions. Last, the destroy action must finish the
 * activity.
 */
package com.android.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The normal update screen: it opens with the caller's versions and its update fragment; the
 * update button asks the update service to check those versions (a second click does nothing while
 * it runs), and the screen closes on its destroy broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiBluetoothUpdateActivityTest {

    @Test
    public void updateButtonChecksTheVersionsAndTheScreenClosesOnItsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, MiuiBluetoothUpdateActivity.class)
                .putExtra("SETTINGS_VERSION", "14.0.2")
                .putExtra("SETTINGS_MIUIX_VERSION", "3.1");
        ActivityController<MiuiBluetoothUpdateActivity> controller =
                Robolectric.buildActivity(MiuiBluetoothUpdateActivity.class, start).setup();
        MiuiBluetoothUpdateActivity activity = controller.get();
        // A non-null static callback after setup shows the activity filled that slot during its
        // creation.
        assertNotNull(MiuiBluetoothUpdateActivity.getBaseCallback());

        Button update = activity.findViewById(R.id.update_button);
        assertNotNull(update);
        update.performClick();
        // The second click comes while the first check is running; the count below proves it sends
        // nothing.
        update.performClick();
        assertEquals(activity.getString(R.string.button_downloading), update.getText().toString());

        Intent check = null;
        int checks = 0;
        // Polls up to 100 rounds of 20 ms, about 2 s, because the request is sent from another
        // thread.
        for (int i = 0; i < 100 && check == null; i++) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.xiaomi.bluetooth.UPDATE_PLUGINS".equals(sent.getAction())) {
                    check = sent;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(check);
        // The extra 100 ms gives a second request from the second click time to appear before
        // counting, so a count of 1 is meaningful.
        Thread.sleep(100);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.xiaomi.bluetooth.UPDATE_PLUGINS".equals(sent.getAction())) {
                checks++;
            }
        }
        assertEquals(1, checks);
        assertEquals("14.0.2", check.getStringExtra("SETTINGS_VERSION"));
        assertEquals("3.1", check.getStringExtra("SETTINGS_MIUIX_VERSION"));

        assertFalse(activity.isFinishing());
        // The destroy action comes from the activity's own constant, so the test follows it if the
        // string changes.
        app.sendBroadcast(new Intent(MiuiBluetoothUpdateActivity.ACTION_DESTROY_ACTIVITY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
