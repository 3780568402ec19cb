/*
 * Wraps one ZiMiCountdown object read from a reply; the setter stores it and the getter returns
 * the same reference.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiCountdown;

public class ZiMiAlarmReadCountdownResponse extends VendorCommonResponse {
	private ZiMiCountdown ziMiCountdown;

	public ZiMiCountdown getZiMiCountdown() {
		return this.ziMiCountdown;
	}

	public void setZiMiCountdown(ZiMiCountdown ziMiCountdown) {
		this.ziMiCountdown = ziMiCountdown;
	}
	public String toString() {
        // String concatenation prints null if no countdown was set, otherwise the countdown's own
        // toString.
        return "ZiMiAlarmReadCountdownResponse:{" + this.ziMiCountdown + "}";
    }
}
