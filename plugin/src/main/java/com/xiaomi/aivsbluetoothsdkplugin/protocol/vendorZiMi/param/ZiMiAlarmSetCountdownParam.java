/*
 * Builds the parameter bytes for setting a countdown: the superclass's bytes followed by five
 * single bytes read from the ZiMiCountdown. In order, they are status, total minutes, total
 * seconds, countdown minutes and countdown seconds.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiCountdown;

public class ZiMiAlarmSetCountdownParam extends VendorCommonParam {
    private ZiMiCountdown ziMiCountdown;

    public ZiMiAlarmSetCountdownParam(ZiMiCountdown ziMiCountdown) {
        super(14);
        this.ziMiCountdown = ziMiCountdown;
    }

    public ZiMiCountdown getziMiCountdown() {
        return ziMiCountdown;
    }

    @Override
    public byte[] getParamData() {
        byte[] oldParam = super.getParamData();
        // The tail is always five bytes, and each getter's value is cut to its low 8 bits, so a
        // total of 90 minutes fits but 300 minutes would be sent as 44. A null ZiMiCountdown
        // throws NullPointerException at the first getter call.
        byte[] tempData = new byte[oldParam.length + 5];
        System.arraycopy(oldParam, 0, tempData, 0, oldParam.length);
        byte[] tempID = new byte[]{(byte) ziMiCountdown.getCountdownStatus()};
        System.arraycopy(tempID, 0, tempData, oldParam.length, 1);
        tempID = new byte[]{(byte) ziMiCountdown.getTotalCountdownMinute()};
        System.arraycopy(tempID, 0, tempData, oldParam.length + 1, 1);
        tempID = new byte[]{(byte) ziMiCountdown.getTotalCountdownSecond()};
        System.arraycopy(tempID, 0, tempData, oldParam.length + 2, 1);
        tempID = new byte[]{(byte) ziMiCountdown.getCountdownMinute()};
        System.arraycopy(tempID, 0, tempData, oldParam.length + 3, 1);
        tempID = new byte[]{(byte) ziMiCountdown.getCountdownSecond()};
        System.arraycopy(tempID, 0, tempData, oldParam.length + 4, 1);
        return tempData;
    }
}
