/*
 * Builds the parameter bytes for a countdown action: the superclass's bytes plus one byte holding
 * action.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

public class ZiMiAlarmOpCountdownParam extends VendorCommonParam {
    private int action;

    public ZiMiAlarmOpCountdownParam(int action) {
        super(13);
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public byte[] getParamData() {
        byte[] oldParam = super.getParamData();
        byte[] tempData = new byte[oldParam.length + 1];
        System.arraycopy(oldParam, 0, tempData, 0, oldParam.length);
        // Only action's low 8 bits are kept, so an action of -1 is sent as 0xFF.
        byte[] tempID = new byte[]{(byte) action};
        System.arraycopy(tempID, 0, tempData, oldParam.length, 1);
        return tempData;
    }
}
