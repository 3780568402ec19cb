package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import miui.bluetooth.ble.IBleEventCallback;
import miui.bluetooth.ble.IMiBleDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 1: a client binds MiBleDeviceManagerService, registers a made-up Mi band for an event,
 * the band is connected by MiuiBleAppService, and the client's listener gets the band's property
 * notifications; an address nobody registered is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MiBleDeviceManagerServiceTest {
    private static final String BAND = "C8:0F:10:AA:BB:CC";
    private Application app;
    private ServiceController<MiuiBleAppService> appService;
    private IMiBleDeviceManager client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("miui.permission.ACCESS_BLE_SETTINGS");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The app's own signing certificate, which the binder adds to its allowed signatures.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100")};
        appService = Robolectric.buildService(MiuiBleAppService.class).create();
        IBinder appBinder = appService.get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MiuiBleAppService.class), appBinder);
        ServiceController<MiBleDeviceManagerService> manager = Robolectric.buildService(MiBleDeviceManagerService.class).create();
        ShadowLooper.idleMainLooper();
        client = IMiBleDeviceManager.Stub.asInterface(manager.get().onBind(new Intent()));
    }

    @Test
    public void registeredBandDeliversPropertyEventsToTheClient() throws Exception {
        assertTrue(client.registerAppForBleEvent(BAND, 1));
        assertEquals(app.getPackageName(), client.getRegisterAppForBleEvent(BAND, 1));
        assertTrue(client.getBoundDevices().contains(BAND));

        // The settings change makes MiuiBleAppService connect the bound band.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        BleDevice band = (BleDevice) MiuiBleAppService.getNotifiers(appService.get()).get(BAND);
        assertNotNull(band);

        List<Object[]> events = new ArrayList<>();
        IBleEventCallback listener = new IBleEventCallback.Stub() {
            @Override
            public boolean onEvent(String device, int event, byte[] data) {
                events.add(new Object[] {device, event, data});
                return true;
            }
        };
        assertTrue(client.registerBleEventListener(BAND, 2, listener));

        // The band notifies property 107 with status 2 (its button pressed twice).
        band.notifyProperty(107, new byte[] {2});
        assertEquals(1, events.size());
        assertEquals(BAND, events.get(0)[0]);
        assertEquals(2, events.get(0)[1]);
        assertArrayEquals(new byte[] {2}, (byte[]) events.get(0)[2]);

        assertTrue(client.unregisterBleEventListener(BAND, 2, listener));
        band.notifyProperty(107, new byte[] {2});
        assertEquals(1, events.size());
    }

    @Test
    public void unknownAddressIsRefused() throws Exception {
        IBleEventCallback listener = new IBleEventCallback.Stub() {
            @Override
            public boolean onEvent(String device, int event, byte[] data) {
                return true;
            }
        };
        assertFalse(client.registerBleEventListener("11:22:33:44:55:66", 2, listener));
        assertFalse(client.getBoundDevices().contains("11:22:33:44:55:66"));
    }
}
