/*
 * Holds two ints given at construction and exposes them only through toString, since the class
 * declares no getters or setters.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

public class ZiMiAlarmNotifyAlarmRingResponse extends VendorCommonResponse {
	private int ringStatus;
	private int ringDuration;

	/**
	 * No default constructor is declared, so both values must be supplied, and they cannot change
	 * afterwards.
	 */
	public ZiMiAlarmNotifyAlarmRingResponse(int ringStatus, int ringDuration) {
		this.ringStatus = ringStatus;
		this.ringDuration = ringDuration;
	}
	
	public String toString() {
        return "ZiMiAlarmNotifyAlarmRingResponse{ringStatus='" + this.ringStatus + '\'' + ", ringDuration='" + this.ringDuration + '\'' + '}';
    }
}
