/*
 * Builds the capability query for command id 0x01: the base bytes, then the 32-bit mask as four
 * bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmGetDeviceInfoParam
 * @Description: MsgID：1 获取闹钟设备支持的功能
 */
public class ZiMiAlarmGetDeviceInfoParam extends VendorCommonParam {
    private int mask;

    public ZiMiAlarmGetDeviceInfoParam(int mask) {
        super(0x01);
        this.mask = mask;
    }


    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        byte[] dataRaw = super.getParamData();
        byte[] content = new byte[dataRaw.length + 4];
        System.arraycopy(dataRaw, 0, content, 0, dataRaw.length);
        // Exactly four bytes of CHexConver.intToBigBytes(mask) are copied, so the whole int goes
        // out, unlike the one-byte fields of the other commands here.
        System.arraycopy(CHexConver.intToBigBytes(mask), 0, content, dataRaw.length, 4);
        return content;
    }


}
