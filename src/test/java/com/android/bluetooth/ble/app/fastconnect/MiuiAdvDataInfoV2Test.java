/*
 * Builds one 24-byte record by hand and checks how MiuiAdvDataInfoV2 reads it. It then reuses the
 * same object and changes only the flag byte at index 7 to check each case flag.
 */
package com.android.bluetooth.ble.app.fastconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The assembled fast pair record that decides the pop-up: the headset's id, its classic address
 * (stored shuffled), the phone it is connected to, and the case flags that hold the pop-up back.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiAdvDataInfoV2Test {

    /** The 24-byte record as the state machine assembles it from the service data. */
    private static byte[] record(int flags) {
        // Index 5 holds the advertisement number (7), index 6 the right battery (80) and index 7
        // the flags. Bytes 9 to 11, EE DD CC, read back as the host address CC:DD:EE. Bytes 12 to
        // 17, 22 11 33 66 55 44, read back as 11:22:33:44:55:66.
        return new byte[] {19, 0x01, 0x03, 0x05, 0x00, 0x07, 80, (byte) flags, 0x00,
                (byte) 0xEE, (byte) 0xDD, (byte) 0xCC, 0x22, 0x11, 0x33, 0x66, 0x55, 0x44, 0x00, 90, 70, 0, 0, 0};
    }

    @Test
    public void recordNamesTheHeadsetItsAddressAndTheCaseState() {
        MiuiAdvDataInfoV2 info = new MiuiAdvDataInfoV2();
        info.setAdvData(record(0x02));
        assertEquals("0201030005", info.getDeviceId());
        assertEquals("11:22:33:44:55:66", info.getMacAddress());
        assertEquals("CC:DD:EE", info.getHostMacAddress());
        assertEquals(7, info.getAdvNum());
        assertFalse(info.isBoxClose());
        assertFalse(info.isLeftBox());
        assertFalse(info.isDeviceConnected());

        // With bit 0x02 clear the box reads as closed. Setting 0x04 and 0x08 as well turns on both
        // the left-box flag and the connected flag.
        info.setAdvData(record(0x00));
        assertTrue(info.isBoxClose());
        info.setAdvData(record(0x02 | 0x04 | 0x08));
        assertTrue(info.isLeftBox());
        assertTrue(info.isDeviceConnected());
    }
}
