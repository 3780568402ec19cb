/*
 * Holds the device's reply to an update-mode request. Only the can-update flag is fixed by the
 * constructor; the block position, length and CRC flag are filled in later through setters.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * Answer to "enter update mode": whether the device can update (0 = yes), where the first block
 * of the firmware file starts and how long it is, and whether blocks carry a CRC32.
 */
public class EnterUpdateModeResponse extends CommonResponse {
    private final int canUpdateFlag;
    /**
     * These three stay 0 until a setter runs, which cannot be told apart from a real offset,
     * length or flag of 0.
     */
    private int firstDataOffsetAddr;
    private int firstDataLen;
    private int crc32Flag;

    public EnterUpdateModeResponse(int canUpdateFlag) {
        this.canUpdateFlag = canUpdateFlag;
    }

    public int getCanUpdateFlag() {
        return canUpdateFlag;
    }

    public int getFirstDataOffsetAddr() {
        return firstDataOffsetAddr;
    }

    public void setFirstDataOffsetAddr(int firstDataOffsetAddr) {
        this.firstDataOffsetAddr = firstDataOffsetAddr;
    }

    public int getFirstDataLen() {
        return firstDataLen;
    }

    public void setFirstDataLen(int firstDataLen) {
        this.firstDataLen = firstDataLen;
    }

    /**
     * The getter and setter spell CRC32 in capitals, while the field is named crc32Flag.
     */
    public int getCRC32Flag() {
        return crc32Flag;
    }

    public void setCRC32Flag(int crc32Flag) {
        this.crc32Flag = crc32Flag;
    }

    @Override
    public String toString() {
        return "EnterUpdateModeResponse{canUpdateFlag=" + canUpdateFlag + ", firstDataOffsetAddr="
                + firstDataOffsetAddr + ", firstDataLen=" + firstDataLen + ", crc32Flag=" + crc32Flag + '}';
    }
}
