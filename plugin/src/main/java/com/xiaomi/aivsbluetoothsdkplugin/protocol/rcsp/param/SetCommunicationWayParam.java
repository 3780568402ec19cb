/*
 * Sends the communication way as a one-byte payload.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

public class SetCommunicationWayParam extends BaseParam {
    private int way;

    public SetCommunicationWayParam(int way) {
        this.way = way;
    }

    public int getWay() {
        return way;
    }

    @Override
    public byte[] getParamData() {
        // Narrowed to a byte, so values above 255 wrap.
        return new byte[]{(byte) way};
    }
}
