/*
 * Carries one alarm id from a reply: setAlramId stores it in Id, getAlarmId reads it back, and it
 * stays 0 until the setter runs.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;

public class ZiMiAlarmGetNextAlarmIdResponse extends VendorCommonResponse {
    private int Id;

    public int getAlarmId() {
        return Id;
    }

    public void setAlramId(int alarmId) {
        this.Id = alarmId;
    }

    @Override
    public String toString(){
        return "ZiMiAlarmGetNextAlarmIdResponse:{" + this.Id + "}";
    }
}
