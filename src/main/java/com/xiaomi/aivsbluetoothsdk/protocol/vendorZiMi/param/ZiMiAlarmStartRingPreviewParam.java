/*
 * Builds the ring preview command for id 0x17: the base bytes, then a type byte and a ring index
 * byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmStartRingPreviewParam
 * @Description: MsgID:23  铃声的预览
 */
public class ZiMiAlarmStartRingPreviewParam extends VendorCommonParam {
    private int type;
    private int ringIndex;

    public ZiMiAlarmStartRingPreviewParam(int type, int ringIndex) {
        super(0x17);
        this.type = type;
        this.ringIndex = ringIndex;
    }

    public int getRingIndex() {
        return ringIndex;
    }

    public int getType() {
        return type;
    }

    /**
     * Setters take effect on the next getParamData call, since nothing is cached.
     */
    public void setRingIndex(int ringIndex) {
        this.ringIndex = ringIndex;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        // The type precedes the index and both are cut to 8 bits; type 1 and index 3 after a
        // 2-byte base yield [b0, b1, 1, 3].
        byte[] data = new byte[paramData.length + 2];
        System.arraycopy(paramData, 0, data, 0, paramData.length);
        System.arraycopy(new byte[]{(byte) type}, 0, data, paramData.length, 1);
        System.arraycopy(new byte[]{(byte) ringIndex}, 0, data, paramData.length + 1, 1);
        return data;
    }
}
