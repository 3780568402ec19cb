/*
 * Extends the target-info request with a fast-mode flag and hands the encoding of the whole
 * object, mask included, to ParseJLS18Cmd.convertHostInfo.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.ParseJLS18Cmd;

public class GetHostInfoParam extends GetTargetInfoParam {
    //主设备发送给从设备////////////////
    public static final int FLAG_NO_SUPPORT_FAST_MODE = 0;
    /**
     * fastModeFlag starts at the value of FLAG_NO_SUPPORT_FAST_MODE. Set it to
     * FLAG_SUPPORT_FAST_MODE before getParamData to turn the feature on.
     */
    public static final int FLAG_SUPPORT_FAST_MODE = 1;
    //主设备所支持的功能标识，
    // 1：打开该功能，其余值：保留。
    private int fastModeFlag = 0;

    public GetHostInfoParam(int mask) {
        super(mask);
    }

    public int getFastModeFlag() {
        return fastModeFlag;
    }

    public byte[] getParamData() {
        return ParseJLS18Cmd.convertHostInfo(this);
    }

    public void setFastModeFlag(int fastModeFlag) {
        this.fastModeFlag = fastModeFlag;
    }

    @Override
    public String toString() {
        return "GetHostInfoParam{" +
                "mask=" + getMask() +
                ",fastModeFlag=" + fastModeFlag +
                '}';
    }
}
