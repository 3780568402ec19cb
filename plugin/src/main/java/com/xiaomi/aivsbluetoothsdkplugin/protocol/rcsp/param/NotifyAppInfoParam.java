/*
 * Sends the flag passed to the constructor as a one-byte payload. The (byte) cast keeps only its
 * low eight bits, so 256 would go out as 0.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

public class NotifyAppInfoParam extends BaseParam {

    private int XiaoMiFlag;

    public NotifyAppInfoParam (int XiaoMiFlag) {
        this.XiaoMiFlag = XiaoMiFlag;
    }

    public int getXiaoMiFlag() {
        return XiaoMiFlag;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramData = new byte[1];
        paramData[0] = (byte)XiaoMiFlag;
        return paramData;
    }
}
