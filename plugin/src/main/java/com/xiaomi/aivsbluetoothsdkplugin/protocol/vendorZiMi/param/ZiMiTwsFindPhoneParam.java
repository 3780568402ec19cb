/*
 * Packs a find-phone request into a vendor command payload, with 86 given to the base constructor:
 * the common VendorCommonParam bytes, then one byte of findEnable, then one byte of earbudId. The
 * setters may change either value before the payload is built.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiTwsFindPhoneParam extends VendorCommonParam {

    private int findEnable;
    private int earbudId;

    public ZiMiTwsFindPhoneParam(int findEnable, int earbudId) {
        super(86);
        this.findEnable = findEnable;
        this.earbudId = earbudId;
    }

    public int getFindEnable() {
        return findEnable;
    }

    public void setFindEnable(int findEnable) {
        this.findEnable = findEnable;
    }

    public int getEarbudId() {
        return earbudId;
    }

    public void setEarbudId(int earbudId) {
        this.earbudId = earbudId;
    }


    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        byte[] paramLatter1 = new byte[]{(byte) findEnable};
        byte[] paramLatter2 = new byte[]{(byte) earbudId};
        // The result is two bytes longer than the base data; each int is cut to its low 8 bits, so
        // earbudId 258 goes out as 2.
        byte[] newData = new byte[paramFormer.length+paramLatter1.length+paramLatter2.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter1, 0, newData, paramFormer.length, paramLatter1.length);
        System.arraycopy(paramLatter2, 0, newData, paramFormer.length+paramLatter1.length, paramLatter2.length);
        return newData;

    }

}
