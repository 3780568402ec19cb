/*
 * Holds the reply to entering log reading mode: a can-read flag decided at construction, plus an
 * offset, a total length, a CRC32 flag, a device status and a left-or-right flag that the caller
 * fills through setters afterward. toString prints all six for logging.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class EnterLogReadingModeResponse extends CommonResponse {
    private boolean canReadLogFlag = false;
    /**
     * These fields stay 0 until their setters are called.
     */
    private int firstDataOffsetAddr;
    private int totalDataLen;
    private int CRC32Flag;
    private int isDeviceStatus;
    private int masterIsLeftOrRightFlag;


    public EnterLogReadingModeResponse(int canReadLogFlag) {
        // Only the value 1 counts as true; 0, 2 or -1 all give false.
        this.canReadLogFlag = (canReadLogFlag == 1);
    }

    public boolean getCanReadLogFlag() {
        return canReadLogFlag;
    }

    public int getFirstDataOffsetAddr() {
        return firstDataOffsetAddr;
    }

    /**
     * getTotaltDataLen and setTotaltDataLen read and write totalDataLen.
     */
    public int getTotaltDataLen() {
        return totalDataLen;
    }

    public int getCRC32Flag() {
        return CRC32Flag;
    }

    public int getDeviceStatus() {
        return isDeviceStatus;
    }

    public int getmasterIsLeftOrRightFlag() {
        return masterIsLeftOrRightFlag;
    }

    public void setFirstDataOffsetAddr(int firstDataOffsetAddr) {
        this.firstDataOffsetAddr = firstDataOffsetAddr;
    }

    public void setTotaltDataLen(int totaltDataLen) {
        this.totalDataLen = totaltDataLen;
    }

    public void setCRC32Flag(int CRC32Flag) {
        this.CRC32Flag = CRC32Flag;
    }

    public void setDeviceStatus(int status) {
        this.isDeviceStatus = status;
    }

    public void setmasterIsLeftOrRightFlag(int flag) {
        this.masterIsLeftOrRightFlag = flag;
    }

    @Override
    public String toString() {
        // The can-read flag is printed under the label canUpdateFlag.
        return "EnterLogReadingModeResponse{" +
                "canUpdateFlag=" + canReadLogFlag +
                ", firstDataOffsetAddr=" + firstDataOffsetAddr +
                ", totalDataLen=" + totalDataLen +
                ", CRC32Flag=" + CRC32Flag +
                ", isDeviceStatus=" + isDeviceStatus +
                ", masterIsLeftOrRightFlag=" + masterIsLeftOrRightFlag +
                '}';
    }
}
