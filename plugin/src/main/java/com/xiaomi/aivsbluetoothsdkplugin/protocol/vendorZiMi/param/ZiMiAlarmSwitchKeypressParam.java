/*
 * Packs a keypress setting into a vendor command payload, with 65 given to the base constructor:
 * the common VendorCommonParam bytes, followed by one byte for key and one for functionReverse.
 * Both fields can be changed through setters until the payload is built.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiAlarmSwitchKeypressParam extends VendorCommonParam {
    private int key;
    private int functionReverse;

    public ZiMiAlarmSwitchKeypressParam(int key, int functionReverse) {
        super(65);
        this.key = key;
        this.functionReverse = functionReverse;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getFunctionReverse() {
        return functionReverse;
    }

    public void setFunctionReverse(int functionReverse) {
        this.functionReverse = functionReverse;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        byte[] paramLatter1 = new byte[]{(byte) key};
        byte[] paramLatter2 = new byte[]{(byte) functionReverse};
        // With a base of n bytes, key lands at index n and functionReverse at n+1; only the low
        // byte of each value is kept.
        byte[] newData = new byte[paramFormer.length+paramLatter1.length+paramLatter2.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter1, 0, newData, paramFormer.length, paramLatter1.length);
        System.arraycopy(paramLatter2, 0, newData, paramFormer.length+paramLatter1.length, paramLatter2.length);
        return newData;
    }
}
