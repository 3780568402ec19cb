/*
 * Holds device status values for a status report and records, in a shared set, a numeric event
 * code for each kind of value that has been set, so a reader of getEventList can tell which fields
 * carry data. The payload bytes are stored and returned as given rather than built from these
 * fields.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

import java.util.HashSet;

public class ReportDeviceStatusParam extends BaseParam {

    @Override
    public boolean ResponseWithOutParams() {
        return true;
    }

    /**
     * Starts at -1, which getTwsStatus returns until setTwsStatus is called.
     */
    private int twsStatus = -1;
    private int localRecord;
    private int[] mulQuantity;
    private int ancStatus;
    /**
     * The set keeps each code once, so setting the same field twice still leaves a single entry.
     */
    private HashSet eventList = new HashSet();
    private byte[] paramData;

    @Override
    public byte[] getParamData() {
        return paramData;
    }

    @Override
    public void setParamData(byte[] data) {
        this.paramData = data;
    }

    public int getTwsStatus() {
        return twsStatus;
    }

    public void setTwsStatus(int status) {
        twsStatus = status;
        eventList.add(1);
    }

    public int getLocalRecord() {
        return localRecord;
    }

    public void setLocalRecord(int localRecord) {
        this.localRecord = localRecord;
        eventList.add(2);

    }

    public int[] getMulQuantity() {
        return mulQuantity;
    }

    public void setMulQuantity(int[] data) {
        mulQuantity = data;
        eventList.add(0);
    }

    public int getAncStatus() {
        return ancStatus;
    }

    public void setAncStatus(int ancStatus) {
        this.ancStatus = ancStatus;
        eventList.add(4);
    }

    public HashSet getEventList() {
        return eventList;
    }
}
