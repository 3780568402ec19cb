/*
 * Packs the ancAdaptiveSwitch value as a single byte after the common VendorCommonParam bytes,
 * with 82 given to the base constructor; the setter may replace the value before getParamData
 * builds the payload.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiTwsSetVolumeAutoControlParam extends VendorCommonParam {

    private int ancAdaptiveSwitch;

    public ZiMiTwsSetVolumeAutoControlParam(int ancAdaptiveSwitch) {
        super(82);
        this.ancAdaptiveSwitch = ancAdaptiveSwitch;
    }

    public int getAncAdaptiveSwitch() {
        return ancAdaptiveSwitch;
    }

    public void setAncAdaptiveSwitch(int ancAdaptiveSwitch) {
        this.ancAdaptiveSwitch = ancAdaptiveSwitch;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        // Only the low 8 bits are kept, so 257 is sent as 1.
        byte[] paramLatter = new byte[]{(byte) ancAdaptiveSwitch};
        byte[] newData = new byte[paramFormer.length+paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }

}
