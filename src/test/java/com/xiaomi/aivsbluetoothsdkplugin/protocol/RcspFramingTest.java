/*
 * Checks the RCSP byte layout at the ProtocolHelper level, with no Bluetooth link involved. It
 * covers packing a command with a parameter and packing a bare reply. It also covers reassembling
 * a frame split across two reads and merging it into the command that is waiting for it. The last
 * two tests parse device config items and drop a frame that lacks its end flag. Every expected
 * array is written out by hand, byte by byte.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.InquireUpdateCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.InquireUpdateParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceConfigResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.InquireUpdateResponse;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The RCSP frame rules every exchange rests on: packing a command, finding frames in received bytes. */
@RunWith(RobolectricTestRunner.class)
public class RcspFramingTest {

    /**
     * Lets frames be written as unsigned hex; each int keeps its low 8 bits, so 0xFE becomes
     * (byte) -2.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void commandWithParamIsFramedWithFlagsLengthSequenceAndEndFlag() {
        CommandBase cmd = new GetTargetInfoCmd(new GetTargetInfoParam(0x01020304));
        // The sequence number set here appears at byte 7, right after the length field.
        cmd.setOpCodeSn(5);
        // Packing takes two steps: the command becomes a BasePacket, then the packet becomes
        // bytes.
        byte[] frame = ProtocolHelper.packSendBasePacket(ProtocolHelper.convert2BasePacket(cmd, 1));
        // prefix, flags (command 0x80 | wants response 0x40), opcode 2, length 5, sn, mask, end
        assertArrayEquals(bytes(0xFE, 0xDC, 0xBA, 0xC0, 0x02, 0x00, 0x05, 0x05, 1, 2, 3, 4, 0xEF), frame);
    }

    @Test
    public void replyToADataCommandCarriesStatusAndXmOpCodeOnly() {
        // A reply built from a bare CommandBase: its parameter block holds only status and
        // xmOpCode, both 0, so the length is 2.
        CommandBase reply = new CommandBase(0x01, "data");
        byte[] frame = ProtocolHelper.packSendBasePacket(ProtocolHelper.convert2BasePacket(reply, 0));
        // prefix, flags 0 (response), opcode 1, length 2: status 0, xmOpCode 0, end
        assertArrayEquals(bytes(0xFE, 0xDC, 0xBA, 0x00, 0x01, 0x00, 0x02, 0x00, 0x00, 0xEF), frame);
    }

    @Test
    public void responseIsFoundAcrossReadsAndMergedIntoTheWaitingCommand() {
        InquireUpdateCmd sent = new InquireUpdateCmd(new InquireUpdateParam());
        sent.setOpCodeSn(7);
        // response frame: flags 0 (response), opcode 0xE2, length 3: status 0, sn 7, result 1
        byte[] response = bytes(0xFE, 0xDC, 0xBA, 0x00, 0xE2, 0x00, 0x03, 0x00, 0x07, 0x01, 0xEF);
        // One cache is shared by both reads, so the partial frame from the first call is still
        // there when the second call completes it.
        ByteBuffer cache = ByteBuffer.allocate(4096);

        // The first six bytes end inside the length field, so no whole frame exists yet and null
        // comes back.
        assertNull(ProtocolHelper.findPacketData(cache, Arrays.copyOfRange(response, 0, 6)));
        // The remaining bytes complete the frame, which comes back as the only packet in the list.
        ArrayList<BasePacket> packets =
                ProtocolHelper.findPacketData(cache, Arrays.copyOfRange(response, 6, response.length));

        assertNotNull(packets);
        assertEquals(1, packets.size());
        BasePacket packet = packets.get(0);
        assertEquals(0xE2, packet.getOpCode());
        assertEquals(7, packet.getOpCodeSn());
        // Merging fills the waiting command in place: the status comes from the frame, and the
        // response is parsed from the bytes after the sequence number.
        CommandBase merged = ProtocolHelper.convert2Command(sent, packet);
        assertSame(sent, merged);
        assertEquals(0, merged.getStatus());
        assertEquals(1, ((InquireUpdateResponse) sent.getResponse()).getCanUpdateFlag());
    }

    @Test
    public void deviceConfigItemWithAnEmptyValueKeepsItsType() {
        GetDeviceConfigResponse answer = new GetDeviceConfigResponse();
        // items: length 2 with type 13 and no value, then length 3 with type 10 and value 2
        answer.parseResponse(bytes(0x02, 0x00, 0x0D, 0x03, 0x00, 0x0A, 0x02));
        // Item 0 is the one with no value: its type survives, and its value is an empty array
        // rather than null.
        CommonConfig empty = answer.getConfigs()[0];
        assertEquals(13, empty.getType());
        assertEquals(0, empty.getValue().length);
    }

    @Test
    public void frameWhoseEndFlagIsMissingIsDropped() {
        // These are the same bytes as the response above, except the last byte is 0x00 instead of
        // 0xEF; even with a fresh cache and a complete length, no packet is returned.
        byte[] broken = bytes(0xFE, 0xDC, 0xBA, 0x00, 0xE2, 0x00, 0x03, 0x00, 0x07, 0x01, 0x00);
        assertNull(ProtocolHelper.findPacketData(ByteBuffer.allocate(4096), broken));
    }
}
