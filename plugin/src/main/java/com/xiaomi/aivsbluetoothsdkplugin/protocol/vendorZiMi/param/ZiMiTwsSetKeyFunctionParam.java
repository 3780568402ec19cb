/*
 * Packs a ZimiFunctionKey into a vendor command payload, with 81 given to the base constructor, by
 * appending its raw bytes after the common VendorCommonParam bytes. The key object can be swapped
 * through the setter before the payload is built.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZimiFunctionKey;

public class ZiMiTwsSetKeyFunctionParam extends VendorCommonParam {
    private ZimiFunctionKey zimiFunctionKey;

    public ZiMiTwsSetKeyFunctionParam(ZimiFunctionKey zimiFunctionKey) {
        super(81);
        this.zimiFunctionKey = zimiFunctionKey;
    }

    public ZimiFunctionKey getZimiFunctionKey() {
        return zimiFunctionKey;
    }

    public void setZimiFunctionKey(ZimiFunctionKey zimiFunctionKey) {
        this.zimiFunctionKey = zimiFunctionKey;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        // A null key, whether it came from the constructor or the setter, throws
        // NullPointerException here.
        byte[] paramLatter = zimiFunctionKey.getRawData();
        byte[] newData = new byte[paramFormer.length+paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }

}
