/*
 * Builds the alarm query for command id 0x02: the base bytes, then a one-byte start id and a
 * one-byte expected count.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmGetAlarmsParam
 * @Description: MsgId:2 获取闹钟
 */
public class ZiMiAlarmGetAlarmsParam extends VendorCommonParam {
    private int startID;
    private int expectCounts;

    public ZiMiAlarmGetAlarmsParam(int startID, int expectCounts) {
        super(0x02);
        this.startID = startID;
        this.expectCounts = expectCounts;
    }

    public int getExpectCounts() {
        return expectCounts;
    }

    public int getStartID() {
        return startID;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        // Both values are cut to 8 bits, so 300 is sent as 44; startID 1 and expectCounts 5 after
        // a 2-byte base give [b0, b1, 1, 5].
        byte[] data = new byte[paramData.length + 2];

        System.arraycopy(paramData, 0, data, 0, paramData.length);
        System.arraycopy(new byte[]{(byte) startID}, 0, data, paramData.length, 1);
        System.arraycopy(new byte[]{(byte) expectCounts}, 0, data, paramData.length + 1, 1);
        return data;
    }
}
