/*
 * Sends a one-byte app identification flag given at construction.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

/**
 * ===================rcsp================
 * 通知设备app信息
 * ==========================================
 */
public class NotifyAppInfoParam extends BaseParam {
    // app标识
    private int XiaoMiFlag;

    public NotifyAppInfoParam(int xiaoMiFlag) {
        XiaoMiFlag = xiaoMiFlag;
    }


    /**
     * XiaoMiFlag is cast to a byte, so values above 255 lose their upper bits; for example, 0x1FF
     * is sent as 0xFF. The payload is always one byte long.
     */
    public byte[] getParamData() {
        byte[] paramData = new byte[1];
        paramData[0] = (byte) XiaoMiFlag;
        return paramData;
    }

    public int getXiaoMiFlag() {
        return XiaoMiFlag;
    }
}
