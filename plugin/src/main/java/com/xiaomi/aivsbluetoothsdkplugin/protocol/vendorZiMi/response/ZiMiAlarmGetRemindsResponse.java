/*
 * Holds a reply that lists reminds: a count, an isRemanent flag and the ZiMiRemind list, each set
 * through its own setter. Nothing checks that number matches the size of the list.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiRemind;

import java.util.List;

public class ZiMiAlarmGetRemindsResponse extends VendorCommonResponse {
    private int number;
    private boolean isRemanent;
    /**
     * Stays null until setRemindList is called, and getRemindList returns the stored reference,
     * not a copy.
     */
    private List<ZiMiRemind> remindList;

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

    public List<ZiMiRemind> getRemindList() {
        return remindList;
    }

    public void setRemindList(List<ZiMiRemind> remindList) {
        this.remindList = remindList;
    }

    /**
     * Prints only number and isRemanent, for example number='3', isRemanent='true'; the remind
     * list is not included.
     */
    @Override
    public String toString() {
        return "ZiMiAlarmGetRemindsResponse{" +
                "number='" + number + '\'' +
                ", isRemanent='" + isRemanent + '\'' +
                '}';
    }
}
