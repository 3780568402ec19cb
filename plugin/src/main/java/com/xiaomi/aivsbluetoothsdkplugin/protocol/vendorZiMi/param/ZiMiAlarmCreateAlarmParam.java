/*
 * Builds the parameter bytes for creating an alarm: the superclass's parameter bytes followed
 * directly by ZiMiAlarm.getRawData(), with no length field between them.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiAlarm;

public class ZiMiAlarmCreateAlarmParam extends VendorCommonParam {
    private ZiMiAlarm ziMiAlarm;

    public ZiMiAlarmCreateAlarmParam(ZiMiAlarm ziMiAlarm) {
        super(4);
        this.ziMiAlarm = ziMiAlarm;
    }

    public ZiMiAlarm getZiMiAlarm() {
        return ziMiAlarm;
    }

    @Override
    public byte[] getParamData() {
        byte[] oldParam = super.getParamData();
        // getRawData is called three times, so it must return the same length and content on each
        // call. A null alarm makes this line throw NullPointerException.
        byte[] tempData = new byte[oldParam.length + ziMiAlarm.getRawData().length];
        System.arraycopy(oldParam, 0, tempData, 0, oldParam.length);
        System.arraycopy(ziMiAlarm.getRawData(), 0, tempData, oldParam.length, ziMiAlarm.getRawData().length);
        return tempData;
    }
}
