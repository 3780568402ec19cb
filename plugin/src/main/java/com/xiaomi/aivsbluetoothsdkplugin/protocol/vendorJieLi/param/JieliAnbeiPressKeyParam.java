/*
 * Parameter for custom op 1 of the Anbei key command, whose encoded form depends on
 * isNeedResponseParams. When that flag is set, the base bytes are returned as a fresh copy with
 * nothing added. Otherwise one event-type byte is appended after them.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

public class JieliAnbeiPressKeyParam extends VendorCommonParam {

    private int eventType;

    public JieliAnbeiPressKeyParam(int eventType) {
        super(1);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }


    @Override
    public byte[] getParamData() {
        byte[] data = super.getParamData();
        int len = data.length;
        if (this.isNeedResponseParams()) {
            byte[] btOut = new byte[len];
            System.arraycopy(data, 0, btOut, 0, data.length);
            return btOut;
        } else {
            // The cast keeps only the low eight bits of eventType, so 0x1FF is sent as 0xFF.
            byte[] btData = new byte[]{(byte) eventType};
            byte[] btOut = new byte[len + 1];
            System.arraycopy(data, 0, btOut, 0, data.length);
            System.arraycopy(btData, 0, btOut, data.length, 1);
            return btOut;
        }
    }
}
