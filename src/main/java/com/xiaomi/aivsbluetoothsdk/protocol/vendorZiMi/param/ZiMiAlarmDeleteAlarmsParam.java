/*
 * Serializes a delete request for command id 0x06 as the base bytes, one count byte, then the
 * alarm id bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmDeleteAlarmsParam
 * @Description: MsgId:6 删除闹钟
 */
public class ZiMiAlarmDeleteAlarmsParam extends VendorCommonParam {
    private int count;
    private byte[] idList;

    public ZiMiAlarmDeleteAlarmsParam(int count, byte[] idList) {
        super(0x06);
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
        byte[] paramData = super.getParamData();
        // Size comes from count, not idList.length: a list longer than count makes arraycopy throw
        // IndexOutOfBoundsException, and a shorter one leaves trailing zero bytes; base 2, count
        // 3, ids {5,7,9} gives 6 bytes.
        byte[] data = new byte[paramData.length + count + 1];

        System.arraycopy(paramData, 0, data, 0, paramData.length);
        // Only the low 8 bits of count are sent, so 256 becomes 0.
        System.arraycopy(new byte[]{(byte) count}, 0, data, paramData.length, 1);
        System.arraycopy(idList, 0, data, paramData.length + 1, idList.length);
        return data;
    }
}
