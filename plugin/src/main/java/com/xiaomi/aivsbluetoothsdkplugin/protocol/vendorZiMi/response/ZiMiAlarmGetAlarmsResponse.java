/*
 * Holds the values of a reply that lists alarms: a count, an isRemanent flag and the ZiMiAlarm
 * list, on top of what VendorCommonResponse carries. Each value is filled in through its own
 * setter, and nothing ties number to the size of the list.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiAlarm;

import java.util.List;

public class ZiMiAlarmGetAlarmsResponse extends VendorCommonResponse {
    private int number;
    private boolean isRemanent;
    /**
     * Stays null until setalarmList is called, and getalarmList hands back that same list object,
     * not a copy.
     */
    private List<ZiMiAlarm> alarmList;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean getIsRemanent() {
        return isRemanent;
    }

    public void setIsRemanent(boolean isRemanent) {
        this.isRemanent = isRemanent;
    }

    public List<ZiMiAlarm> getalarmList() {
        return alarmList;
    }

    public void setalarmList(List<ZiMiAlarm> alarmList) {
        this.alarmList = alarmList;
    }

    /**
     * Prints only number and isRemanent, both in single quotes, for example number='2',
     * isRemanent='false'; the alarm list is left out.
     */
    @Override
    public String toString() {
        return "ZiMiAlarmGetAlarmsResponse{" +
                "number='" + number + '\'' +
                ", isRemanent='" + isRemanent + '\'' +
                '}';
    }
}
