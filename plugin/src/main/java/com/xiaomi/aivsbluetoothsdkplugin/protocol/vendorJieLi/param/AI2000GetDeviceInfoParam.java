/*
 * Request parameter for custom op 1. It encodes the base parameter bytes followed by a four-byte
 * mask from intToBigBytes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class AI2000GetDeviceInfoParam extends VendorCommonParam {
    private int mask;

    public AI2000GetDeviceInfoParam(int mask) {
        super(1);       // 1 自定义命令代表请求设备信息
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        byte[] bt = super.getParamData();
        byte[] btOut = new byte[bt.length + 4];
        System.arraycopy(bt, 0, btOut, 0, bt.length);
        byte[] btAr = CHexConver.intToBigBytes(mask);
        // Exactly four bytes are copied, so intToBigBytes must return at least four bytes or
        // arraycopy throws.
        System.arraycopy(btAr, 0, btOut, bt.length, 4);
        return btOut;
    }
}
