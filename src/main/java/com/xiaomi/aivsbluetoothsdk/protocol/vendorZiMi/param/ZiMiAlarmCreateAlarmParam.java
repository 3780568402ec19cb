/*
 * Builds the payload for command id 0x04, passed to VendorCommonParam: the base class's parameter
 * bytes, followed by the alarm's raw bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiAlarm;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmCreateAlarmParam
 * @Description: 创建闹钟 msgId4
 */
public class ZiMiAlarmCreateAlarmParam extends VendorCommonParam {
    private ZiMiAlarm ziMiAlarm;

    public ZiMiAlarmCreateAlarmParam(ZiMiAlarm ziMiAlarm) {
        super(0x04);
        this.ziMiAlarm = ziMiAlarm;
    }

    public ZiMiAlarm getZiMiAlarm() {
        return ziMiAlarm;
    }

    @Override
    public byte[] getParamData() {
        byte[] dataRaw = super.getParamData();
        // getRawData is read three times, so it must return the same length each time; a 2-byte
        // base and an 8-byte alarm give 10 bytes, with the alarm at offsets 2 to 9.
        byte[] content = new byte[dataRaw.length + ziMiAlarm.getRawData().length];
        System.arraycopy(dataRaw, 0, content, 0, dataRaw.length);
        System.arraycopy(ziMiAlarm.getRawData(), 0, content, dataRaw.length, ziMiAlarm.getRawData().length);
        return content;
    }
}
