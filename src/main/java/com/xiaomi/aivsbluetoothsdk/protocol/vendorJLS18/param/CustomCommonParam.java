/*
 * Base parameter for custom vendor commands: it holds a custom op code and serializes it as a
 * single leading byte, which subclasses reuse as byte 0 of their own payloads.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

import java.util.Arrays;

public class CustomCommonParam extends BaseParam {

    private int customOp;

    public CustomCommonParam(int customOp) {
        this.customOp = customOp;
    }

    public int getCustomOp() {
        return customOp;
    }

    @Override
    public byte[] getParamData() {
        // Only the low 8 bits survive the cast, so an op code of 300 serializes as 44.
        return new byte[]{(byte) customOp};
    }

    @Override
    public String toString() {
        return "CustomCommonParam{" +
                " xmOpCode=" + getXmOpCode() +
                " customOp=" + customOp +
                " paramData=" + Arrays.toString(getParamData()) +
                '}';
    }
}
