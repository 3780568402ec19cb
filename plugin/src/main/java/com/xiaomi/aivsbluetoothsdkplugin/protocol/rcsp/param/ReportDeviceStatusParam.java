/*
 * Carries a device status report whose payload is raw bytes supplied through setParamData rather
 * than built from the typed fields. Each typed setter stores its value and adds an event code to
 * eventList (0 multi quantity, 1 TWS, 2 local record, 4 ANC), so a reader can tell which fields
 * were set; setting one field twice keeps a single code because eventList is a set.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

import java.util.HashSet;

public class ReportDeviceStatusParam extends BaseParam {
    private byte[] paramData;
    private int[] mulQuantity;
    /**
     * Stays -1 until setTwsStatus is called, while the other ints start at 0.
     */
    private int twsStatus = -1;
    private int localRecord;
    private int ancStatus;

    public int[] getMulQuantity() {
        return mulQuantity;
    }

    public void setMulQuantity(int[] mulQuantity) {
        this.mulQuantity = mulQuantity;
        eventList.add(0);
    }

    public int getTwsStatus() {
        return twsStatus;
    }

    public void setTwsStatus(int twsStatus) {
        this.twsStatus = twsStatus;
        eventList.add(1);
    }

    public int getLocalRecord() {
        return localRecord;
    }

    public void setLocalRecord(int localRecord) {
        this.localRecord = localRecord;
        eventList.add(2);
    }

    /**
     * Ready before any setter runs even though it is declared after them, because field
     * initializers run during construction.
     */
    private HashSet<Integer> eventList = new HashSet<Integer>();

    public HashSet<Integer> getEventList() {
        return eventList;
    }

    public int getAncStatus() {
        return ancStatus;
    }

    public void setAncStatus(int ancStatus) {
        this.ancStatus = ancStatus;
        eventList.add(4);
    }


    @Override
    public boolean ResponseWithOutParams() {
        return true;
    }

    @Override
    public byte[] getParamData() {
        // Null until setParamData is called; the typed fields never reach this array.
        return paramData;
    }

    @Override
    public void setParamData(byte[] paramData) {
        this.paramData = paramData;
    }
}
