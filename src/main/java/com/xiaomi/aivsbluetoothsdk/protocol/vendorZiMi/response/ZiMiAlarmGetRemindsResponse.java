/*
 * Holds the parsed result of a reminder list query: a count, a boolean flag and a raw List of
 * entries, all set and read through plain accessors with no checks.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

import java.util.List;

public class ZiMiAlarmGetRemindsResponse extends VendorCommonResponse {
	private int number;
	private boolean isRemanent;
	private List remindList;

	public boolean getIsRemanent() {
		return this.isRemanent;
	}

	public int getNumber() {
		return this.number;
	}
	public List getRemindList( ){
		return this.remindList;
	}
	public void setIsRemanent(boolean isRemanent) {
		this.isRemanent = isRemanent;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	/**
	 * The list reference is kept as given, so caller edits made after this call are visible
	 * through getRemindList.
	 */
	public void setRemindList(List remindList) {
		this.remindList = remindList;
	}
	public String toString() {
        return "ZiMiAlarmGetRemindsResponse{number='" + this.number + '\'' + ", isRemanent='" + this.isRemanent + '\'' + '}';
    }
}
