package com.xiaomi.aivsbluetoothsdkplugin.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xiaomi.aivsbluetoothsdkplugin.db.BleScanMessage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the engine parses a fast-connect advertisement that a scan hands it. */
@RunWith(RobolectricTestRunner.class)
public class FastAdvParseTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** Manufacturer data: company 0x038F, the XIAOAI filter, paired flag, VID/PID, phone address. */
    private static final byte[] RECORD = bytes(
            0x1A, 0xFF, 0x8F, 0x03,
            0x08, 0x00, 0x58, 0x4D, 0x53, 0x4D, 0x41, 0x52, 0x54,
            0x02, 0x01, 0x01,
            0x05, 0x03, 0x27, 0x17, 0x50, 0x1A,
            0x05, 0x02, 0x11, 0x22, 0x33, 0x44);

    @Test
    public void advertisementYieldsVendorProductAndPairing() {
        BluetoothEngine engine = new BluetoothEngine(RuntimeEnvironment.getApplication(), new BluetoothConfig());

        BleScanMessage msg = engine.parseMIUIFastAdvData(RECORD);

        assertEquals(0x2717, msg.getVendorID());
        assertEquals(0x501A, msg.getProductID());
        assertEquals(1, msg.getPairedFlag());
        assertArrayEquals(bytes(0x11, 0x22, 0x33, 0x44), msg.getPhoneVirtualAddress());
        // a record cut short in the middle of a field is refused, not half read
        assertNull(engine.parseMIUIFastAdvData(Arrays.copyOf(RECORD, 20)));
    }
}
