// Stand-in for the Mi Home "wugan" SDK's ble_core.MiotBleAdvPacket (served by no registry): what
// MiotPacketParser reads from a Mi service-data frame, the product id, the device's MAC and the
// frame's event object (its id and its data as text).
package com.xiaomi.wugansdk.ble_core;

public class MiotBleAdvPacket {
    public int productId;
    public String mac;
    public Event event;

    public static class Event {
        public int eventId;
        public String eventStr;
    }
}
