/*
 * Packs a ZiMiRemind into a vendor command payload, with 10 given to the base constructor, by
 * appending its raw bytes after the common VendorCommonParam bytes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiRemind;

public class ZiMiAlarmUpdateRemindParam extends VendorCommonParam {
    private ZiMiRemind ziMiRemind;

    public ZiMiAlarmUpdateRemindParam(ZiMiRemind ziMiRemind) {
        super(10);
        this.ziMiRemind = ziMiRemind;
    }

    public ZiMiRemind getZiMiRemind() {
        return ziMiRemind;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        // A null remind throws NullPointerException here; otherwise the result length is the base
        // length plus the remind's raw length.
        byte[] paramLatter = ziMiRemind.getRawData();
        byte[] newData = new byte[paramFormer.length + paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }
}
