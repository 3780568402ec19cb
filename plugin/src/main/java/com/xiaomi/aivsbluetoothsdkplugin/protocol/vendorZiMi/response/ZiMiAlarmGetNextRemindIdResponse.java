/*
 * Carries one remind id from a reply: setRemindId stores it in Id, getRemindId returns it, and it
 * stays 0 if the setter never runs.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;

public class ZiMiAlarmGetNextRemindIdResponse extends VendorCommonResponse {
    private int Id;

    public int getRemindId() {
        return Id;
    }

    public void setRemindId(int remindId) {
        this.Id = remindId;
    }

    @Override
    public String toString(){
        return "ZiMiAlarmGetNextRemindIdResponse:{" + this.Id + "}";
    }
}
