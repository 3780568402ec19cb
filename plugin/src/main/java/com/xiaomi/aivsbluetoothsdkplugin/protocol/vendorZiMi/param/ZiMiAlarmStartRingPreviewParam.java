/*
 * Packs a ring preview request into a vendor command payload, with 23 passed to the base
 * constructor: the common VendorCommonParam bytes, then the type byte, then the ring index byte.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiAlarmStartRingPreviewParam extends VendorCommonParam {
    private int type;
    private int ringIndex;

    public ZiMiAlarmStartRingPreviewParam(int type, int ringIndex) {
        super(23);
        this.type = type;
        this.ringIndex = ringIndex;
    }

    public int getRingIndex() {
        return ringIndex;
    }

    public void setRingIndex(int ringIndex) {
        this.ringIndex = ringIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        byte[] paramLatter1 = new byte[]{(byte) type};
        byte[] paramLatter2 = new byte[]{(byte) ringIndex};
        // The order, type then ringIndex, is fixed by the copy offsets below; each value is cut to
        // its low 8 bits, so ringIndex 257 goes out as 1.
        byte[] newData = new byte[paramFormer.length+paramLatter1.length+paramLatter2.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter1, 0, newData, paramFormer.length, paramLatter1.length);
        System.arraycopy(paramLatter2, 0, newData, paramFormer.length+paramLatter1.length, paramLatter2.length);
        return newData;

    }
}
