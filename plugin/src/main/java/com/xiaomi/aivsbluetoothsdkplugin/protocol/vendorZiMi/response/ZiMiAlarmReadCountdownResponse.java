/*
 * Holds a single ZiMiCountdown from a reply, stored by setZiMiCountdown and returned as the same
 * object by the getter.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiCountdown;

public class ZiMiAlarmReadCountdownResponse extends VendorCommonResponse {
    private ZiMiCountdown ziMiCountdown;

    public ZiMiCountdown getZiMiCountdown() {
        return ziMiCountdown;
    }

    public void setZiMiCountdown(ZiMiCountdown ziMiCountdown) {
        this.ziMiCountdown = ziMiCountdown;
    }

    /**
     * Relies on ZiMiCountdown's own toString, and prints null inside the braces if no countdown
     * was set.
     */
    @Override
    public String toString() {
        return "ZiMiAlarmReadCountdownResponse:{" + ziMiCountdown + "}";
    }
}
