/*
 * Builds the payload for command id 0x09: the base class's parameter bytes, then the reminder's
 * raw bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiRemind;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmCreateRemindParam
 * @Description: MsgID:9 创建提醒
 */
@SuppressWarnings("unused")
public class ZiMiAlarmCreateRemindParam extends VendorCommonParam {
    private ZiMiRemind ziMiRemind;

    public ZiMiAlarmCreateRemindParam(ZiMiRemind ziMiRemind) {
        super(0x09);
        this.ziMiRemind = ziMiRemind;
    }

    public ZiMiRemind getZiMiRemind() {
        return ziMiRemind;
    }


    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        // A null reminder fails here with NullPointerException, not in the constructor; a 2-byte
        // base plus a 12-byte reminder yields 14 bytes, reminder starting at offset 2.
        byte[] data = new byte[paramData.length + ziMiRemind.getRawData().length];
        System.arraycopy(paramData, 0, data, 0, paramData.length);
        System.arraycopy(ziMiRemind.getRawData(), 0, data, paramData.length, ziMiRemind.getRawData().length);
        return data;
    }
}
