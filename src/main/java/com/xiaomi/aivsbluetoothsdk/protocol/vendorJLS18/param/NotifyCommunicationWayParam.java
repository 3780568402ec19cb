/*
 * Custom op 3 parameter carrying one byte, the low 8 bits of way, after the op code.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

public class NotifyCommunicationWayParam extends CustomCommonParam {


    private int way;

    public NotifyCommunicationWayParam(int way) {
        super(3);
        this.way = way;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) getCustomOp(), (byte) way};
    }

    public int getWay() {
        return way;
    }
}
