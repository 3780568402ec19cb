/*
 * Carries one int parsed from a reply, written through setAlramId and read through getAlarmId,
 * both backed by the field Id.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

public class ZiMiAlarmGetNextAlarmIdResponse extends VendorCommonResponse {
	private int Id;

	public int getAlarmId() {
		return this.Id;
	}
	public void setAlramId(int alarmId) {
		this.Id = alarmId;
	}
	public String toString() {
        return "ZiMiAlarmGetNextAlarmIdResponse:{" + this.Id + "}";
    }
}
