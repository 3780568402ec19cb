// Stand-in for the Mi Home "wugan" SDK's ble_core.MiotPacketParser (served by no registry). It reads
// the service data of the Mi service UUID 0xFE95 as the openly described Mi beacon frame: frame
// control (2 bytes, little endian; bit 3 encrypted, bit 4 MAC, bit 5 capability, bit 6 object
// present), product id (2 bytes), frame counter, then the optional MAC (6 bytes, reversed),
// capability (1 byte, 2 more when its bit 5 is set) and object (id 2 bytes, length, data).
// An encrypted object is not decoded: such a packet carries no event.
package com.xiaomi.wugansdk.ble_core;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class MiotPacketParser {
    private static final int TYPE_SERVICE_DATA_16 = 0x16;
    private static final int MI_SERVICE_UUID = 0xFE95;

    public static MiotBleAdvPacket parse(BleAdvertiseItem item) {
        if (item == null || item.type != TYPE_SERVICE_DATA_16 || item.bytes == null || item.bytes.length < 7) {
            return null;
        }
        byte[] b = item.bytes;
        if (u16(b, 0) != MI_SERVICE_UUID) {
            return null;
        }
        int frameControl = u16(b, 2);
        MiotBleAdvPacket packet = new MiotBleAdvPacket();
        packet.productId = u16(b, 4);
        int i = 7;
        if ((frameControl & 0x10) != 0) {
            if (i + 6 > b.length) {
                return null;
            }
            StringBuilder mac = new StringBuilder();
            for (int k = 5; k >= 0; k--) {
                mac.append(String.format(Locale.US, k == 5 ? "%02X" : ":%02X", b[i + k] & 0xff));
            }
            packet.mac = mac.toString();
            i += 6;
        }
        if ((frameControl & 0x20) != 0) {
            if (i >= b.length) {
                return null;
            }
            i += (b[i] & 0x20) != 0 ? 3 : 1;
        }
        if ((frameControl & 0x40) != 0 && (frameControl & 0x08) == 0 && i + 3 <= b.length) {
            int len = b[i + 2] & 0xff;
            if (i + 3 + len <= b.length) {
                MiotBleAdvPacket.Event event = new MiotBleAdvPacket.Event();
                event.eventId = u16(b, i);
                event.eventStr = new String(b, i + 3, len, StandardCharsets.UTF_8);
                packet.event = event;
            }
        }
        return packet;
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }
}
