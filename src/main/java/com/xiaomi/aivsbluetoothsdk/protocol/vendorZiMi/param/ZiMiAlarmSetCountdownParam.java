/*
 * Encodes a countdown setting for command id 0x0e as the base bytes plus five one-byte fields read
 * from ZiMiCountdown when getParamData runs.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiCountdown;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmSetCountdownParam
 * @Description: MsgID：14 设置倒计时
 */
public class ZiMiAlarmSetCountdownParam extends VendorCommonParam {
    private ZiMiCountdown ziMiCountdown;


    public ZiMiAlarmSetCountdownParam(ZiMiCountdown ziMiCountdown) {
        super(0x0e);
        this.ziMiCountdown = ziMiCountdown;
    }

    public ZiMiCountdown getziMiCountdown() {
        return ziMiCountdown;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        // Layout after the base is status, total minute, total second, countdown minute, countdown
        // second at offsets 0 to 4; status 1, total 10:00 and countdown 4:30 append [1, 10, 0, 4,
        // 30]. Each value is truncated to 8 bits, so minutes above 255 wrap.
        byte[] data = new byte[paramData.length + 5];

        System.arraycopy(paramData, 0, data, 0, paramData.length);
        System.arraycopy(new byte[]{(byte) ziMiCountdown.getCountdownStatus()}, 0, data, paramData.length, 1);
        System.arraycopy(new byte[]{(byte) ziMiCountdown.getTotalCountdownMinute()}, 0, data, paramData.length + 1, 1);
        System.arraycopy(new byte[]{(byte) ziMiCountdown.getTotalCountdownSecond()}, 0, data, paramData.length + 2, 1);
        System.arraycopy(new byte[]{(byte) ziMiCountdown.getCountdownMinute()}, 0, data, paramData.length + 3, 1);
        System.arraycopy(new byte[]{(byte) ziMiCountdown.getCountdownSecond()}, 0, data, paramData.length + 4, 1);
        return data;
    }
}
