package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import miui.bluetooth.ble.IMiBleDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: a Mi key's alert event opens MiKeyAlertFullScreenActivity, which stops the alert on tap. */
@RunWith(RobolectricTestRunner.class)
public class MiKeyAlertTest {
    private static final String KEY = "C8:0F:10:11:22:33";

    @Test
    public void alertEventOpensFullScreenAlertThatStopsOnTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("miui.permission.ACCESS_BLE_SETTINGS");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The app's own signing certificate, which the binder adds to its allowed signatures.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100")};
        ServiceController<MiuiBleAppService> appService = Robolectric.buildService(MiuiBleAppService.class).create();
        IBinder appBinder = appService.get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MiuiBleAppService.class), appBinder);
        ServiceController<MiBleDeviceManagerService> manager = Robolectric.buildService(MiBleDeviceManagerService.class).create();
        ShadowLooper.idleMainLooper();
        IMiBleDeviceManager client = IMiBleDeviceManager.Stub.asInterface(manager.get().onBind(new Intent()));

        // The app takes the key's find-phone alert (event 3); MiuiBleAppService then connects the key.
        assertTrue(client.registerAppForBleEvent(KEY, 3));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BleDevice key = (BleDevice) MiuiBleAppService.getNotifiers(appService.get()).get(KEY);
        assertNotNull(key);

        // The key notifies property 107 with status 3: the find-phone alert.
        key.notifyProperty(107, new byte[] {3});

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
        BleDevice device = new BleDevice(app, KEY);
        Map<String, String> settings = new HashMap<>();
        settings.put(BleSettingsStore.eventKey(3), "com.example.keyapp");
        device.setSettings(settings);

        device.notifyProperty(107, new byte[] {3});

        assertNull(shadowOf(app).getNextStartedActivity());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("miui.bluetooth.BLE_EVENT", sent.getAction());
        assertEquals("com.example.keyapp", sent.getPackage());
        assertEquals(3, sent.getIntExtra("miui.bluetooth.extras.EVENT", -1));
    }
}
