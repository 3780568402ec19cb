/*
 * Carries one int from a reply, stored by setRemindId and returned by getRemindId; toString wraps
 * it in braces.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

public class ZiMiAlarmGetNextRemindIdResponse extends VendorCommonResponse {
	private int Id;
	public int getRemindId() {
		return this.Id;
	}
	public void setRemindId(int RemindId) {
		this.Id = RemindId;
	}
	public String toString() {
        return "ZiMiAlarmGetNextRemindIdResponse:{" + this.Id + "}";
    }
}
