/*
 * Sends one command of type 2 over a test headset link and checks the exact bytes the phone
 * writes. It then feeds back a matching response and checks that it reaches the callback with
 * status 0. A second command of the same type gets no answer, and its callback is expected to
 * receive an error with sub-code 12295 once it times out.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A command goes out framed on the link, its response reaches the callback, silence times out. */
@RunWith(RobolectricTestRunner.class)
public class CommandExchangeTest {

    @Test
    public void commandIsFramedAnsweredAndTimesOut() {
        HeadsetLink link = new HeadsetLink("11:22:33:44:55:66", 0x2717, 0x501A);

        CommandBase cmd = link.engine.createCmdByType(link.ext, 2, null);
        AtomicReference<Object> answer = new AtomicReference<>();
        byte[] written = link.nextWrite(() -> link.send(cmd, 500, answer));
        // The engine picks the sequence number, so it is read from byte 7 of the written frame. It
        // is then used both in the expected frame and in the headset's reply.
        int sn = written[7] & 0xFF;
        byte[] expected = HeadsetLink.frame(0xC0, 0x02, sn, 0xFF, 0xFF, 0xFF, 0xFF);
        assertArrayEquals(expected, written);

        // The reply reuses sn, so it pairs with the command still waiting.
        link.deviceSends(HeadsetLink.frame(0x00, 0x02, 0x00, sn));
        assertTrue(HeadsetLink.until(() -> answer.get() != null, 3000));
        assertTrue(answer.get() instanceof GetTargetInfoCmd);
        assertEquals(0, ((CommandBase) answer.get()).getStatus());

        AtomicReference<Object> silent = link.send(link.engine.createCmdByType(link.ext, 2, null), 500);
        // Waits up to 8 s, well past the 500 passed with the command, before expecting the error.
        assertTrue(HeadsetLink.until(() -> silent.get() != null, 8000));
        assertEquals(12295, ((BaseError) silent.get()).getSubCode());
    }
}
