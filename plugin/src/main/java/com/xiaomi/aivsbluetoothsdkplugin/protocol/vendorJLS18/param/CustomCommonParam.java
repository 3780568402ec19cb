/*
 * Holds a vendor sub-opcode and serializes it as the command payload; subclasses prepend this op
 * byte and then append their own fields.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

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
        // The cast keeps only the low 8 bits, so customOp 0x105 is sent as 0x05.
        return new byte[]{(byte) customOp};
    }

    @Override
    public String toString() {
        // getParamData is virtual, so a subclass's full payload is printed here, not just the op
        // byte.
        return "CustomCommonParam{" + " xmOpCode=" + getXmOpCode() + " customOp=" + customOp + " paramData=" + Arrays.toString(getParamData()) + '}';
    }
}
