/*
 * Holds raw target info bytes and sends them unchanged as the payload; getParamData returns the
 * stored array itself, so any later change the caller makes to it alters what is sent. toString
 * renders the bytes as hex.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * RCSP： 设置目标信息参数(SetTargetInfoParam)
 */
public class SetTargetInfoParam extends BaseParam {

    private byte[] setTargetInfoData;

    public SetTargetInfoParam(byte[] setTargetInfoData) {
        this.setTargetInfoData = setTargetInfoData;
    }

    public byte[] getTargetInfoData() {
        return setTargetInfoData;
    }


    public void SetTargetInfoData(byte[] setTargetInfoData) {
        this.setTargetInfoData = setTargetInfoData;
    }

    @Override
    public byte[] getParamData() {
        return setTargetInfoData;
    }

    @Override
    public String toString() {
        // Prints the whole array as hex, using its own length as the count.
        return "SetTargetInfoParam{" +
                "setTargetInfoData=" + CHexConver.byte2HexStr(setTargetInfoData, setTargetInfoData.length) +
                '}';
    }
}
