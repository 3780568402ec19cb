/*
 * Request parameter for custom op 2. It encodes the base parameter bytes followed by two bytes of
 * the frequency produced by int2byte2.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class AI2000SetFMParam extends VendorCommonParam {
    private int freq;

    public AI2000SetFMParam(int freq) {
        super(2);       // 2 自定义命令代表设置FM频点
        this.freq = freq;
    }

    @Override
    public byte[] getParamData() {
        byte[] bt = super.getParamData();
        byte[] btOut = new byte[bt.length + 2];
        System.arraycopy(bt, 0, btOut, 0, bt.length);
        byte[] btAr = CHexConver.int2byte2(freq);
        // Only the first two bytes of int2byte2's result are appended, and the result must hold at
        // least two bytes.
        System.arraycopy(btAr, 0, btOut, bt.length, 2);
        return btOut;
    }
}
