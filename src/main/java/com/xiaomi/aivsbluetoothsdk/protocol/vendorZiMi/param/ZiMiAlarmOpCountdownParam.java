/*
 * Builds the countdown operation for command id 0x0d: the base bytes plus a single action byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmOpCountdownParam
 * @Description: MsgID：13 操作倒计时
 */
public class ZiMiAlarmOpCountdownParam extends VendorCommonParam {
    private int action;

    public ZiMiAlarmOpCountdownParam(int action) {
        super(0x0d);
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        byte[] data = new byte[paramData.length + 1];

        System.arraycopy(paramData, 0, data, 0, paramData.length);
        // The action is cut to one byte, so only values 0 to 255 survive unchanged; 257 is sent as
        // 1.
        System.arraycopy(new byte[]{(byte) action}, 0, data, paramData.length, 1);
        return data;
    }
}
