/*
 * Builds the key setting command for id 0x41: the base bytes, then a key byte and a
 * function-reverse byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmSwitchKeypressParam
 * @Description: MsgID:65 设置按键的长按和双击键值
 */
public class ZiMiAlarmSwitchKeypressParam extends VendorCommonParam {
    private int key;
    private int functionReverse;

    public ZiMiAlarmSwitchKeypressParam(int key, int functionReverse) {
        super(0x41);
        this.key = key;
        this.functionReverse = functionReverse;
    }

    public int getFunctionReverse() {
        return functionReverse;
    }

    public int getKey() {
        return key;
    }

    /**
     * Changing either value after construction changes the bytes produced by later getParamData
     * calls.
     */
    public void setFunctionReverse(int functionReverse) {
        this.functionReverse = functionReverse;
    }

    public void setKey(int key) {
        this.key = key;
    }


    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        // The key byte comes before the functionReverse byte, each holding only the low 8 bits;
        // key 2 and functionReverse 1 after a 2-byte base give [b0, b1, 2, 1].
        byte[] data = new byte[paramData.length + 2];
        System.arraycopy(paramData, 0, data, 0, paramData.length);
        System.arraycopy(new byte[]{(byte) key}, 0, data, paramData.length, 1);
        System.arraycopy(new byte[]{(byte) functionReverse}, 0, data, paramData.length + 1, 1);
        return data;
    }

}
