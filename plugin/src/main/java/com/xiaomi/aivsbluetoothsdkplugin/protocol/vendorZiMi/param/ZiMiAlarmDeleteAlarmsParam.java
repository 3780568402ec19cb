/*
 * Builds the parameter bytes for deleting alarms: the superclass's bytes, then one byte holding
 * count, then the alarm IDs from idList.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiAlarmDeleteAlarmsParam extends VendorCommonParam {
    private int count;
    private byte[] idList;

    public ZiMiAlarmDeleteAlarmsParam(int count, byte[] idList) {
        super(6);
        this.count = count;
        this.idList = idList;
    }

    public int getAlarmCount() {
        return count;
    }

    public byte[] getAlarmIdList() {
        return idList;
    }

    @Override
    public byte[] getParamData() {
        byte[] oldParam = super.getParamData();
        // The buffer is sized from count, not idList.length. With count 3 and two IDs the last
        // byte stays 0; with more IDs than count the copy throws IndexOutOfBoundsException. Only
        // count's low 8 bits are sent.
        byte[] tempData = new byte[oldParam.length + count + 1];
        System.arraycopy(oldParam, 0, tempData, 0, oldParam.length);
        byte[] tempByte = new byte[]{(byte) count};
        System.arraycopy(tempByte, 0, tempData, oldParam.length, 1);
        System.arraycopy(idList, 0, tempData, oldParam.length + 1, idList.length);
        return tempData;
    }
}
