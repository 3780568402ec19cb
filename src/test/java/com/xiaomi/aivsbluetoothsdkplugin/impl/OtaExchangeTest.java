/*
 * Walks one firmware update through the engine against a simulated headset: offset query, inquiry,
 * entering update mode, a block the headset asks for, and the final status. Phone-initiated steps
 * go through exchange, which sends the engine's command and answers it. The block step runs the
 * other way: the headset sends a command that reaches the listener, and the test answers it with
 * sendCmdResponse. All steps share one HeadsetLink, so each depends on the earlier ones having
 * been answered.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateBlockCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetUpdateFileOffsetCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.InquireUpdateCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.InquireUpdateParam;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OTA exchange, each step driven by the headset's answer. */
@RunWith(RobolectricTestRunner.class)
public class OtaExchangeTest {

    /** Sends the command the engine makes for the opcode; the headset answers with status 0 and the data. */
    private static CommandBase exchange(HeadsetLink link, int opCode, BaseParam param, int... answer) {
        // Handed to send so the lambda below and the wait after it share one holder.
        AtomicReference<Object> result = new AtomicReference<>();
        byte[] written = link.nextWrite(() -> link.send(link.engine.createCmdByType(link.ext, opCode, param), 2000, result));
        assertEquals(opCode, written[4] & 0xFF);
        // Parameters are status 0 (params[0] left at its default), then the byte at index 7 of the
        // written frame echoed back, then the given data; so an answer of 3 becomes status 0, the
        // echo, then 3.
        int[] params = new int[answer.length + 2];
        params[1] = written[7] & 0xFF;
        System.arraycopy(answer, 0, params, 2, answer.length);
        link.deviceSends(HeadsetLink.frame(0x00, opCode, params));
        assertTrue(HeadsetLink.until(() -> result.get() != null, 3000));
        return (CommandBase) result.get();
    }

    @Test
    public void updateRunsFromInquiryToStatus() {
        HeadsetLink link = new HeadsetLink("11:22:33:44:55:88", 0x2717, 0x501A);

        // The six answer bytes become offset 0x1000 from the first four (00 00 10 00) and length
        // 0x20 from the last two.
        GetUpdateFileOffsetCmd offset = (GetUpdateFileOffsetCmd) exchange(link, 0xE1, null, 0, 0, 0x10, 0, 0, 0x20);
        assertEquals(0x1000, offset.getResponse().getUpdateFileFlagOffset());
        assertEquals(0x20, offset.getResponse().getUpdateFileFlagLen());

        InquireUpdateParam flag = new InquireUpdateParam();
        flag.setUpdateFileFlagData(new byte[]{1, 2, 3});
        // 3: a device with two firmware banks may update
        InquireUpdateCmd inquire = (InquireUpdateCmd) exchange(link, 0xE2, flag, 3);
        assertEquals(3, inquire.getResponse().getCanUpdateFlag());

        EnterUpdateModeCmd enter = (EnterUpdateModeCmd) exchange(link, 0xE3, null, 0, 0, 0, 0, 0, 0, 0x40);
        assertEquals(0, enter.getResponse().getCanUpdateFlag());
        assertEquals(0x40, enter.getResponse().getFirstDataLen());

        // the headset asks for the next block: offset 0x40, 4 bytes; the updater answers with them
        int before = link.heard.size();
        // Flags 0xC1 include the command bit 0x80 and the wants-response bit 0x40; the first
        // parameter 0x09 comes back in the updater's reply as the 9 after the status byte.
        link.deviceSends(HeadsetLink.frame(0xC1, 0xE5, 0x09, 0, 0, 0, 0, 0x40, 0, 4));
        assertTrue(HeadsetLink.until(() -> link.heard.size() > before, 3000));
        // The first entry the listener adds after this frame is the engine's block command, with
        // the requested offset and length in its response.
        FirmwareUpdateBlockCmd request = (FirmwareUpdateBlockCmd) link.heard.get(before);
        assertEquals(0x40, request.getResponse().getNextUpdateBlockOffsetAddr());
        assertEquals(4, request.getResponse().getNextUpdateBlockLen());
        request.getParam().setFirmwareUpdateBlockData(new byte[]{9, 8, 7, 6});
        request.setStatus(0);
        // The reply is compared from the opcode on: E5, length 6, status 0, the echoed 9, the four
        // block bytes and the end flag. The prefix and flags are not checked.
        byte[] block = link.nextWrite(() -> link.engine.sendCmdResponse(link.ext, request));
        assertArrayEquals(new byte[]{(byte) 0xE5, 0, 6, 0, 9, 9, 8, 7, 6, (byte) 0xEF},
                Arrays.copyOfRange(block, 4, block.length));

        // The last step is answered with a single result byte of 0.
        FirmwareUpdateStatusCmd status = (FirmwareUpdateStatusCmd) exchange(link, 0xE6, null, 0);
        assertEquals(0, status.getResponse().getResult());
    }
}
