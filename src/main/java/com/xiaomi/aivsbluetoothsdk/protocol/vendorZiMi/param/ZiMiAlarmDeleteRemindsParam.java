/*
 * Serializes a delete request for command id 0x0b as the base bytes, one count byte, then the
 * reminder id bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmDeleteRemindsParam
 * @Description:MsgId:11 删除提醒
 */
public class ZiMiAlarmDeleteRemindsParam extends VendorCommonParam {
    private int count;
    private byte[] idList;

    public ZiMiAlarmDeleteRemindsParam(int count, byte[] idList) {
        super(0x0b);
        this.count = count;
        this.idList = idList;
    }

    public int getRemindCount() {
        return count;
    }

    public byte[] getRemindIdList() {
        return idList;
    }


    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        // Length follows count, so idList may hold at most count bytes or arraycopy throws; fewer
        // ids leave zero padding, e.g. base 2, count 4, ids {1,2} gives [b0,b1,4,1,2,0,0].
        byte[] data = new byte[paramData.length + count + 1];

        System.arraycopy(paramData, 0, data, 0, paramData.length);
        // The count is cut to one byte, so values above 255 wrap.
        System.arraycopy(new byte[]{(byte) count}, 0, data, paramData.length, 1);
        System.arraycopy(idList, 0, data, paramData.length + 1, idList.length);
        return data;
    }
}
