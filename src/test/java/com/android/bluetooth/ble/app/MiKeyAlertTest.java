package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 3: a Mi key's alert event opens MiKeyAlertFullScreenActivity, which stops the alert on tap. */
@RunWith(RobolectricTestRunner.class)
public class MiKeyAlertTest {
    private static final String KEY = "C8:0F:10:11:22:33";

    private BleDevice keyWithAlertOwner(Application app, String owner) {
        BleDevice device = new BleDevice(app, KEY);
        Map<String, String> settings = new HashMap<>();
        settings.put(BleSettingsStore.eventKey(3), owner);
        device.setSettings(settings);
        return device;
    }

    @Test
    public void alertEventOpensFullScreenAlertThatStopsOnTap() {
        Application app = RuntimeEnvironment.getApplication();
        BleDevice device = keyWithAlertOwner(app, app.getPackageName());

        // The key notifies property 107 with status 3: the find-phone alert.
        device.notifyProperty(107, new byte[] {3});

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MiKeyAlertFullScreenActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<MiKeyAlertFullScreenActivity> controller =
                Robolectric.buildActivity(MiKeyAlertFullScreenActivity.class, started).setup();
        MiKeyAlertFullScreenActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.finish_alert).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertOwnedByAnotherAppIsBroadcastToItInstead() {
        Application app = RuntimeEnvironment.getApplication();
        BleDevice device = keyWithAlertOwner(app, "com.example.keyapp");

        device.notifyProperty(107, new byte[] {3});

        assertNull(shadowOf(app).getNextStartedActivity());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("miui.bluetooth.BLE_EVENT", sent.getAction());
        assertEquals("com.example.keyapp", sent.getPackage());
        assertEquals(3, sent.getIntExtra("miui.bluetooth.extras.EVENT", -1));
    }
}
