/*
 * Builds the parameter bytes for a device-info query: the superclass's bytes followed by four
 * bytes derived from the int mask.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class ZiMiAlarmGetDeviceInfoParam extends VendorCommonParam {

    private int mask;

    public ZiMiAlarmGetDeviceInfoParam(int mask) {
        super(1);
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        byte[] oldParam = super.getParamData();
        byte[] tempData = new byte[oldParam.length + 4];
        System.arraycopy(oldParam, 0, tempData, 0, oldParam.length);
        // The order of the four bytes is set by CHexConver.intToBigBytes, and the copy requires
        // that method to return at least four bytes.
        System.arraycopy(CHexConver.intToBigBytes(mask), 0, tempData, oldParam.length, 4);
        return tempData;
    }
}
