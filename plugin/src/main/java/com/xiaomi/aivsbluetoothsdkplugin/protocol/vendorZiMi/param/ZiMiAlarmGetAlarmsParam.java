/*
 * Builds the parameter bytes for fetching alarms: the superclass's bytes followed by two bytes,
 * the start ID and then the expected count.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiAlarmGetAlarmsParam extends VendorCommonParam {
    private int startID;
    private int expectCounts;

    public ZiMiAlarmGetAlarmsParam(int startID, int expectCounts) {
        super(2);
        this.startID = startID;
        this.expectCounts = expectCounts;
    }

    public int getStartID() {
        return startID;
    }

    public int getExpectCounts() {
        return expectCounts;
    }

    @Override
    public byte[] getParamData() {
        byte[] oldParam = super.getParamData();
        // Each value keeps only its low 8 bits. For example, startID 1 and expectCounts 5 append
        // 0x01 0x05, while an expectCounts of 256 would be sent as 0.
        byte[] tempData = new byte[oldParam.length + 2];
        System.arraycopy(oldParam, 0, tempData, 0, oldParam.length);
        byte[] tempID = new byte[]{(byte) startID};
        System.arraycopy(tempID, 0, tempData, oldParam.length, 1);
        byte[] tempCount = new byte[]{(byte) expectCounts};
        System.arraycopy(tempCount, 0, tempData, oldParam.length + 1, 1);
        return tempData;
    }
}
