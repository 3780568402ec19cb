/*
 * Wraps the two values of an alarm-ring notification, ringStatus and ringDuration. Both are fixed
 * by the constructor, since the class has no setters.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;

public class ZiMiAlarmNotifyAlarmRingResponse extends VendorCommonResponse {
    private int ringStatus;
    private int ringDuration;

    public ZiMiAlarmNotifyAlarmRingResponse(int ringStatus, int ringDuration) {
        this.ringStatus = ringStatus;
        this.ringDuration = ringDuration;
    }

    /**
     * Both fields are private and have no getters, so this text is the only way the class exposes
     * them.
     */
    @Override
    public String toString() {
        return "ZiMiAlarmNotifyAlarmRingResponse{" +
                "ringStatus='" + ringStatus + '\'' +
                ", ringDuration='" + ringDuration + '\'' +
                '}';
    }
}
