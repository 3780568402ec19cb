/*
 * Parameter for op 0x03 that carries a single byte telling the device which communication way to
 * use.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param;

public class NotifyCommunicationWayParam extends CustomCommonParam {
    private int way;

    public NotifyCommunicationWayParam(int way) {
        super(0x03);
        this.way = way;
    }

    public int getWay() {
        return way;
    }

    @Override
    public byte[] getParamData() {
        // Only the low 8 bits of way are sent: way 2 gives {0x03, 0x02}.
        return new byte[]{(byte) getCustomOp(), (byte) way};
    }
}
