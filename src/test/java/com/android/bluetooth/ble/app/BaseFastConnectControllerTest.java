/*
 * Tests pieces of MiuiFastConnectController directly instead of running the pop-up. Setup builds
 * the activity without running its lifecycle and gives the controller a TWS HeadsetInfo for
 * HEADSET. One test feeds an advertisement through the service callback and checks that battery
 * data is stored but refresh message 2 is not queued. Another parses the pop-up intent extras into
 * connect, bond, side and name state. The last resumes, pauses and resumes again, then counts the
 * registered status receivers.
 */
package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules under the pop-up's work (FastConnectServiceTest runs the pop-up whole): an advertisement of a
 * headset that is not connected only updates its data, without the connected-dialog refresh
 * (message 2); the pop-up's intent extras give the connect and bond states of both earbuds; a
 * pop-up resumed again keeps its one status receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFastConnectControllerTest {
    private static final String HEADSET = "11:22:33:44:55:66";
    private static final String PEER = "11:22:33:44:55:77";
    private static final byte[] FLAGS_ONLY_RECORD = {2, 0x01, 0x06};

    private BaseFastConnectController controller;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(HEADSET);
        // get() without setup() gives an activity whose lifecycle has not run, so only what the
        // controller itself does is exercised.
        MiuiFastConnectActivity activity = Robolectric.buildActivity(MiuiFastConnectActivity.class,
                new Intent("com.android.bluetooth.FAST_CONNECT_DEVICE")).get();
        controller = new MiuiFastConnectController(activity);
        controller.headsetInfo = new HeadsetInfo();
        controller.headsetInfo.setCurrentAddress(HEADSET);
        controller.headsetInfo.setTws(true);
    }

    /** V1 advertisement: left, right and case battery in bytes 5 to 7, state flags in byte 4. */
    private static byte[] advertisement(int left, int right, int box) {
        // All 24 bytes start at zero; only the bytes set below carry data.
        byte[] adv = new byte[24];
        adv[0] = 0x16;
        adv[4] = 0x40; // TWS connected
        adv[5] = (byte) left;
        adv[6] = (byte) right;
        adv[7] = (byte) box;
        return adv;
    }

    @Test
    public void advertisementOfHeadsetNotConnectedUpdatesDataWithoutRefresh() throws Exception {
        controller.serviceCallback.deviceBleAdvDataUpdate(HEADSET, device, advertisement(40, 30, 20), FLAGS_ONLY_RECORD);

        assertEquals(40, controller.headsetInfo.getLeftBattery());
        // Message 2 is the connected-dialog refresh; it must not be queued for a headset that is
        // not connected.
        assertFalse(controller.mainHandler.hasMessages(2));
    }

    @Test
    public void popUpIntentExtrasGiveConnectAndBondStatesOfBothEarbuds() {
        byte[] adv = advertisement(80, 70, 60);
        // Byte 3 bit 0 selects the earbud's side, and left clear here means right.
        adv[3] = 0x00; // bit 0 clear: this earbud is the right one
        controller.headsetInfo.setAdvData(adv);
        Intent intent = new Intent("com.android.bluetooth.FAST_CONNECT_DEVICE")
                .putExtra("headset_addresses", new String[]{HEADSET, PEER, "My buds"})
                // rssi, state bits (2 current connected, 4 peer bonded), dynamic resources, format, more settings
                .putExtra("headset_extra_data", new int[]{-60, 2 | 4, 1, 1, 1});

        controller.parseIntentHeadsetInfo(intent);

        assertTrue(controller.headsetInfo.isCurrentConnected());
        assertFalse(controller.headsetInfo.isPeerConnected());
        assertFalse(controller.headsetInfo.isCurrentBonded());
        assertTrue(controller.headsetInfo.isPeerBonded());
        // With the current earbud on the right, its connected state shows as right connected, and
        // the left takes the peer's cleared state.
        assertTrue(controller.headsetInfo.isRightConnected());
        assertFalse(controller.headsetInfo.isLeftConnected());
        // Left battery 80 comes from the advertisement set with setAdvData, not from the intent.
        assertEquals(80, controller.headsetInfo.getLeftBattery());
        assertTrue(controller.headsetInfo.isInitialized());
        // The third entry of headset_addresses becomes the local name.
        assertEquals("My buds", controller.localName);
    }

    @Test
    public void resumingAgainKeepsOneStatusReceiver() {
        controller.onResume();
        controller.onPause();
        controller.onResume();

        // Counts only MiuiFastConnectReceiver registrations, so other receivers the app registers
        // do not affect the result. Exactly one must remain after resume, pause and resume.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof MiuiFastConnectReceiver).count());
    }
}
