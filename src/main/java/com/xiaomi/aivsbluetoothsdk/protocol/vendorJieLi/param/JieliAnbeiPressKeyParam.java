/*
 * Builds the bytes for a press-key request. The layout depends on isNeedResponseParams: either a
 * plain copy of the base bytes, or the base bytes followed by one eventType byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * 设置智能盒子的Press Key参数
 *
 */
public class JieliAnbeiPressKeyParam extends VendorCommonParam {
    private int eventType;

    public JieliAnbeiPressKeyParam(int eventType) {
        super(1);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        int length = paramData.length;
        // When response params are needed, eventType is left out entirely, so the result is the
        // same length as the base data.
        if (this.isNeedResponseParams()) {
            byte[] newData = new byte[length];
            if (length != 0) {
                System.arraycopy(paramData, 0, newData, 0, paramData.length);
            }
            return newData;
        } else {
            byte[] data2 = new byte[1];
            // The cast keeps only the low 8 bits, so an eventType of 0x101 is sent as 0x01.
            data2[0] = (byte) eventType;
            byte[] newData = new byte[length + 1];
            if (length != 0) {
                System.arraycopy(paramData, 0, newData, 0, paramData.length);
            }
            System.arraycopy(data2,0,newData,length,data2.length);
            return newData;
        }
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
