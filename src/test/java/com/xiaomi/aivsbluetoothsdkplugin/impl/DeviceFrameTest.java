package com.xiaomi.aivsbluetoothsdkplugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames the headset starts pass the vendor parsers and reach the engine's listeners. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFrameTest {

    private static int customOpOfNext(HeadsetLink link, int vendorId, int productId, int customOp) {
        link.info.setVendorID(vendorId);
        link.info.setProductID(productId);
        int before = link.heard.size();
        // a request (0x80) that wants an answer (0x40), for the client registered as role 1:
        // sn, vendor, product, custom op, one data byte
        link.deviceSends(HeadsetLink.frame(0xC1, 0xF1, 0x01, vendorId >> 8, vendorId & 0xFF,
                productId >> 8, productId & 0xFF, customOp, 0x07));
        assertTrue(HeadsetLink.until(() -> link.heard.size() > before, 3000));
        return ((VendorCmdWithResponse) link.heard.get(before)).getParam().getCustomOp();
    }

    @Test
    public void vendorFramesReachTheListener() {
        HeadsetLink link = new HeadsetLink("11:22:33:44:55:77", 0x5A4D, 0xAC01);

        assertEquals(0x15, customOpOfNext(link, 0x5A4D, 0xAC01, 0x15)); // ZiMi alarm ringing
        assertEquals(0x40, customOpOfNext(link, 0x5A4D, 0xAC01, 0x40)); // ZiMi light effect
        assertEquals(0x41, customOpOfNext(link, 0x5A4D, 0xAC01, 0x41)); // ZiMi key press function
        assertEquals(0x02, customOpOfNext(link, 0x2717, 0x501A, 0x02)); // OneMore auto play
        assertEquals(0x02, customOpOfNext(link, 0x05D6, 0x2104, 0x02)); // JieLi AI2000 FM

        // JLS18: the headset reports it enters low power mode
        int before = link.heard.size();
        link.deviceSends(HeadsetLink.frame(0x81, 0xF0, 0x02, 0x05, 0x00));
        assertTrue(HeadsetLink.until(() -> link.heard.size() > before, 3000));
        assertEquals("power 1", link.heard.get(before));
    }
}
