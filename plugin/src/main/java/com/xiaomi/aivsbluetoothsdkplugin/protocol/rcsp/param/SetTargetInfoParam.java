/*
 * Passes raw target-info bytes straight through as the payload; toString renders them in hex.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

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
        // Returns the stored array itself, not a copy, so changes the caller makes afterwards show
        // up in it.
        return setTargetInfoData;
    }

    @Override
    public String toString() {
        // Hex-formats the full length of the array.
        return "SetTargetInfoParam{" +
                "setTargetInfoData=" + CHexConver.byte2HexStr(setTargetInfoData,setTargetInfoData.length) +
                '}';
    }
}
