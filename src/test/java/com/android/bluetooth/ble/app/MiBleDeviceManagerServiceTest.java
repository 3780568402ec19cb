/*
 * Tests drive an IMiBleDeviceManager client taken from a BandOverGatt fixture. A test registers an
 * address for an event, makes the band appear over GATT, and then listens for notified payloads
 * through an IBleEventCallback stub. setUp builds a fresh fixture for each test and tearDown stops
 * it. A second test checks that an address never registered is rejected as a listener target and
 * is absent from the bound devices.
 */
package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import miui.bluetooth.ble.IBleEventCallback;
import miui.bluetooth.ble.IMiBleDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A client binds MiBleDeviceManagerService, registers a made-up Mi band for an event, the
 * band is connected by MiuiBleAppService over GATT, and the client's listener gets the events the
 * band notifies; an address nobody registered is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MiBleDeviceManagerServiceTest {
    /**
     * Used both to register and to make the band appear, so events come back tagged with this
     * exact address.
     */
    private static final String BAND = "C8:0F:10:AA:BB:CC";
    private BandOverGatt gatt;
    private IMiBleDeviceManager client;

    @Before
    public void setUp() throws Exception {
        // A new fixture per test keeps one test's registrations and connections out of the next.
        gatt = new BandOverGatt();
        // The client comes from the fixture, so its calls reach the same service that the
        // fixture's GATT side feeds.
        client = gatt.client;
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so every fixture built in setUp is stopped.
        gatt.stop();
    }

    @Test
    public void registeredBandDeliversPropertyEventsToTheClient() throws Exception {
        // Registration comes first; only after it do the owner lookup and the bound devices list
        // include the address.
        assertTrue(client.registerAppForBleEvent(BAND, 1));
        assertEquals(gatt.app.getPackageName(), client.getRegisterAppForBleEvent(BAND, 1));
        assertTrue(client.getBoundDevices().contains(BAND));
        // The settings change makes MiuiBleAppService connect the band, which shows up over GATT.
        gatt.bandAppears(BAND);

        // Each entry is a device, event and data triple, in the order the callback received them.
        List<Object[]> events = new ArrayList<>();
        IBleEventCallback listener = new IBleEventCallback.Stub() {
            @Override
            public boolean onEvent(String device, int event, byte[] data) {
                events.add(new Object[] {device, event, data});
                return true;
            }
        };
        // The listener is for event 2, the code that the notified status 2 must produce.
        assertTrue(client.registerBleEventListener(BAND, 2, listener));

        // The band notifies property 107 with status 2 (its button pressed twice).
        assertTrue(gatt.notifyUntil(new byte[] {2}, () -> !events.isEmpty()));
        // Exactly one delivery, carrying the band's address, event 2 and the payload byte
        // unchanged.
        assertEquals(1, events.size());
        assertEquals(BAND, events.get(0)[0]);
        assertEquals(2, events.get(0)[1]);
        assertArrayEquals(new byte[] {2}, (byte[]) events.get(0)[2]);

        // After unregistering, a further notification must not reach the listener, so the count
        // stays at 1.
        assertTrue(client.unregisterBleEventListener(BAND, 2, listener));
        gatt.notifyOnce(new byte[] {2});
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
        // No registration was made for this address, so adding a listener returns false and it
        // never joins the bound devices.
        assertFalse(client.registerBleEventListener("11:22:33:44:55:66", 2, listener));
        assertFalse(client.getBoundDevices().contains("11:22:33:44:55:66"));
    }
}
