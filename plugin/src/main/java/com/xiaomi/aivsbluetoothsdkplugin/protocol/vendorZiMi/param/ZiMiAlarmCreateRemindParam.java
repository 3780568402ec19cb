/*
 * Builds the parameter bytes for creating a reminder: the superclass's bytes followed by
 * ZiMiRemind.getRawData(), which is the 10-byte header plus any comment bytes. A reminder with 4
 * comment bytes therefore adds 14 bytes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiRemind;

public class ZiMiAlarmCreateRemindParam extends VendorCommonParam {
    private ZiMiRemind ziMiRemind;

    public ZiMiAlarmCreateRemindParam(ZiMiRemind ziMiRemind) {
        super(9);
        this.ziMiRemind = ziMiRemind;
    }

    public ZiMiRemind getZiMiRemind() {
        return ziMiRemind;
    }

    @Override
    public byte[] getParamData() {
        byte[] oldParam = super.getParamData();
        // A null reminder makes this throw NullPointerException. The raw bytes are rebuilt on each
        // of the three getRawData calls.
        byte[] tempData = new byte[oldParam.length + ziMiRemind.getRawData().length];
        System.arraycopy(oldParam, 0, tempData, 0, oldParam.length);
        System.arraycopy(ziMiRemind.getRawData(), 0, tempData, oldParam.length, ziMiRemind.getRawData().length);
        return tempData;
    }
}
