/*
 * Holds the parsed result of an alarm list query: a count, a boolean flag and a raw List whose
 * element type this class does not fix. Each value is filled through its setter and read back
 * through its getter with no checks.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

import java.util.List;

public class ZiMiAlarmGetAlarmsResponse extends VendorCommonResponse {
	private int number;
	private boolean isRemanent;
	private List alarmList;
	public boolean getIsRemanent() {
		return this.isRemanent;
	}

	public int getNumber() {
		return this.number;
	}

	public List getalarmList( ){
		return this.alarmList;
	}

	public void setIsRemanent(boolean isRemanent) {
		this.isRemanent = isRemanent;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	public void setalarmList(List alarmList) {
		this.alarmList = alarmList;
	}
	/**
	 * The text shows the count and the flag, each wrapped in single quotes.
	 */
	public String toString() {
        return "ZiMiAlarmGetAlarmsResponse{number='" + this.number + '\'' + ", isRemanent='" + this.isRemanent + '\'' + '}';
    }
}
