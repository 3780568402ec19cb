/*
 * Wraps a communication way value and sends it as a single-byte payload built fresh on each call.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

public class SetCommunicationWayParam extends BaseParam {

    private int way;

    public SetCommunicationWayParam(final int way) {
        this.way = way;
    }

    @Override
    public byte[] getParamData() {
        final byte[] data = new byte[1];
        // Only the low byte survives the cast, so 257 is encoded as 1.
        data[0] = (byte) way;
        return data;
    }

    public int getWay() {
        return way;
    }
}
