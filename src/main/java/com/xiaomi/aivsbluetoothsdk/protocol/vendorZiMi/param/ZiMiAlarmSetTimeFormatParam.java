/*
 * Builds command id 0x0f: the base bytes plus one time format byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmSetTimeFormatParam
 * @Description: MsgID:15 设置时间格式
 */
public class ZiMiAlarmSetTimeFormatParam extends VendorCommonParam {
    private int timeFormat;

    public ZiMiAlarmSetTimeFormatParam(int timeFormat) {
        super(0x0f);
        this.timeFormat = timeFormat;
    }

    public int getTimeFormat() {
        return timeFormat;
    }


    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        byte[] data = new byte[paramData.length + 1];
        System.arraycopy(paramData, 0, data, 0, paramData.length);
        // The format value is cut to one byte, so values outside 0 to 255 wrap.
        System.arraycopy(new byte[]{(byte) timeFormat}, 0, data, paramData.length, 1);
        return data;
    }
}
