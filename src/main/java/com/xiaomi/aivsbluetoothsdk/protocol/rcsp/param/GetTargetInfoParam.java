/*
 * Holds one int mask as a request parameter and encodes it into parameter bytes on each
 * getParamData call, so a setMask call changes every later encoding.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class GetTargetInfoParam extends BaseParam{
    //操作的mask标识的具体参数
    private int mask;


    public GetTargetInfoParam(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    /**
     * Returns the converter's array directly, with no fixed-size copy. The subclass encodes
     * differently.
     */
    public byte[] getParamData() {
        // The bytes' width and order come from CHexConver; the mask is not checked, so zero or
        // negative masks are encoded as they are.
        byte[] maskValue=CHexConver.intToBigBytes(mask);
        return maskValue;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    @Override
    public String toString() {
        return "GetTargetInfoParam{" +
                "mask=" + mask +
                '}';
    }
}
