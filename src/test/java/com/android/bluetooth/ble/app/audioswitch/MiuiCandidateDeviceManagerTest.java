/*
 * Builds candidate headsets with a helper that stores each headset's audio switch state in shared
 * preferences and sets its last-seen time relative to now. It then asks MiuiCandidateDeviceManager
 * which headset to switch to. The selection reads the switch state through the context passed to
 * getAlternateDevice.
 */
package com.android.bluetooth.ble.app.audioswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The choice of headset: of the user's headsets seen nearby, the audio switch core hands over to the one
 * that is least busy (disconnected before connected before in a call), the most recently seen on a
 * tie, and only to headsets whose audio switch the user left on and that were seen within 15 s.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiCandidateDeviceManagerTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * commit writes the switch state synchronously, so the pick made right after sees it; temp is
     * set to now minus seenAgoMs.
     */
    private MiuiCandidateDeviceManager.HeadsetState headset(String address, String switchState, int audioState, long seenAgoMs) {
        mContext.getSharedPreferences("DeviceIdCached", Context.MODE_PRIVATE).edit()
                .putString("audio_switch_state" + address, switchState).commit();
        MiuiCandidateDeviceManager.HeadsetState state = new MiuiCandidateDeviceManager.HeadsetState();
        state.setAddress(address);
        state.setName(address);
        state.setWearState(true);
        state.setAudioState(audioState);
        state.setTemp(System.currentTimeMillis() - seenAgoMs);
        return state;
    }

    @Test
    public void leastBusyThenNewestHeadsetIsPicked() {
        MiuiCandidateDeviceManager manager = new MiuiCandidateDeviceManager();
        // Headset 11 has audio state 1 and was seen 100 ms ago, and headset 22 has state 0 and was
        // seen 3 s ago. Headset 22 wins, so the audio state ranks before recency.
        manager.addAlternateDevice("11:11:11:11:11:11", headset("11:11:11:11:11:11", "1", 1, 100));
        manager.addAlternateDevice("22:22:22:22:22:22", headset("22:22:22:22:22:22", "1", 0, 3000));
        assertEquals("22:22:22:22:22:22", manager.getAlternateDevice(mContext).getAddress());

        // Headset 33 has state 0 like 22 but was seen 1 s ago against 3 s, so the tie goes to 33.
        manager.addAlternateDevice("33:33:33:33:33:33", headset("33:33:33:33:33:33", "1", 0, 1000));
        assertEquals("33:33:33:33:33:33", manager.getAlternateDevice(mContext).getAddress());
    }

    @Test
    public void headsetWithSwitchOffOrSeenLongAgoIsNotPicked() {
        MiuiCandidateDeviceManager manager = new MiuiCandidateDeviceManager();
        // Headset 44 is fresh and free but its switch is "0". Headset 55 has its switch on but was
        // seen 16 s ago, past the 15 s window, so neither is returned.
        manager.addAlternateDevice("44:44:44:44:44:44", headset("44:44:44:44:44:44", "0", 0, 100));
        manager.addAlternateDevice("55:55:55:55:55:55", headset("55:55:55:55:55:55", "1", 0, 16000));
        assertNull(manager.getAlternateDevice(mContext));
    }
}
