/*
 * Each test builds its own BandOverGatt fixture, connects a key address and notifies payload {3},
 * then inspects what the Robolectric shadow application recorded. When the test app itself
 * registered event 3, the notification must start MiKeyAlertFullScreenActivity; the activity is
 * then built from that same intent and finished by clicking finish_alert. When a setting stored
 * under BleSettingsStore.eventKey(3) names another package, the event must instead arrive as a
 * broadcast addressed to that package, and no activity may start. Each test calls stop on its
 * fixture at the end.
 */
package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A Mi key's alert event, notified over GATT, opens MiKeyAlertFullScreenActivity, which stops
 * the alert on tap; a key whose alert another app holds is broadcast to that app instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MiKeyAlertTest {
    /**
     * Two different addresses, one for each test.
     */
    private static final String KEY = "C8:0F:10:11:22:33";
    private static final String OTHER_KEY = "C8:0F:10:44:55:66";

    @Test
    public void alertEventOpensFullScreenAlertThatStopsOnTap() throws Exception {
        BandOverGatt band = new BandOverGatt();
        Application app = band.app;

        // The app takes the key's find-phone alert (event 3); MiuiBleAppService then connects the key.
        assertTrue(band.client.registerAppForBleEvent(KEY, 3));
        band.bandAppears(KEY);

        // The key notifies property 107 with status 3: the find-phone alert.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so it is kept in
        // started[0] for the checks that follow.
        assertTrue(band.notifyUntil(new byte[] {3}, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MiKeyAlertFullScreenActivity.class.getName(), started[0].getComponent().getClassName());

        // Building the activity from the captured intent gives it the extras that the alert path
        // put there.
        ActivityController<MiKeyAlertFullScreenActivity> controller =
                Robolectric.buildActivity(MiKeyAlertFullScreenActivity.class, started[0]).setup();
        MiKeyAlertFullScreenActivity activity = controller.get();
        // Not finishing before the tap and finishing after it shows that the finish_alert button
        // alone closes the alert.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.finish_alert).performClick();
        assertTrue(activity.isFinishing());
        band.stop();
    }

    @Test
    public void alertOwnedByAnotherAppIsBroadcastToItInstead() throws Exception {
        BandOverGatt band = new BandOverGatt();
        Application app = band.app;
        // Another app holds the key's find-phone alert.
        assertTrue(band.client.setSettingString(OTHER_KEY, BleSettingsStore.eventKey(3), "com.example.keyapp"));
        band.bandAppears(OTHER_KEY);

        Intent[] sent = new Intent[1];
        assertTrue(band.notifyUntil(new byte[] {3}, () -> {
            // Every poll scans all recorded broadcasts and keeps the last one with the BLE event
            // action; the condition holds once one exists.
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("miui.bluetooth.BLE_EVENT".equals(intent.getAction())) {
                    sent[0] = intent;
                }
            }
            return sent[0] != null;
        }));
        // The broadcast is addressed to the owning package and carries event 3 in its extra.
        assertEquals("com.example.keyapp", sent[0].getPackage());
        assertEquals(3, sent[0].getIntExtra("miui.bluetooth.extras.EVENT", -1));
        // Delivery by broadcast means the full-screen alert was never started.
        assertNull(shadowOf(app).getNextStartedActivity());
        band.stop();
    }
}
