/*
 * Describes the device's answer to a request to enter log-reading mode. The constructor turns the
 * raw result code into a can-read flag. The log start address, total length, CRC32 flag, device
 * status and left/right master flag start at 0 and are filled through setters by whatever decodes
 * the rest of the reply. Read the getters only after those setters have run.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 进入日志读取模式的响应
 */
public class EnterLogReadingModeResponse extends CommonResponse {
    /**
     * 是否可以读取日志
     * 可以读取：true ， 不可以读取：false
     */
    private boolean canReadLogFlag;
    /**
     * 日志的首地址
     */
    private int firstDataOffsetAddr;
    /**
     * 日志存储的总长度
     */
    private int totalDataLen;
    /**
     * CRC32校验标志
     */
    private int CRC32Flag;
    /**
     * 设备状态
     */
    private int isDeviceStatus;

    /**
     * 主耳机是左耳还是右耳
     */
    private int masterIsLeftOrRightFlag;

    /**
     * Sets only the read permission. Every other field keeps its default of 0 until its setter is
     * called.
     */
    public EnterLogReadingModeResponse(int enterResult) {
        super();
        // Only a code of exactly 1 means logs can be read. Codes 0, 2, -1 or any other value all
        // give false.
        this.canReadLogFlag = (enterResult == 1);
    }

    public boolean getCanReadLogFlag() {
        return canReadLogFlag;
    }

    public int getFirstDataOffsetAddr() {
        return firstDataOffsetAddr;
    }

    public void setFirstDataOffsetAddr(int firstDataOffsetAddr) {
        this.firstDataOffsetAddr = firstDataOffsetAddr;
    }

    /**
     * Returns totalDataLen, the stored log length, which the setter below fills in.
     */
    public int getTotaltDataLen() {
        return totalDataLen;
    }

    public void setTotaltDataLen(int totalDataLen) {
        this.totalDataLen = totalDataLen;
    }

    public int getCRC32Flag() {
        return CRC32Flag;
    }

    public void setCRC32Flag(int CRC32Flag) {
        this.CRC32Flag = CRC32Flag;
    }

    /**
     * Returns the int stored in isDeviceStatus as it is, without reading it as a boolean.
     */
    public int getDeviceStatus() {
        return isDeviceStatus;
    }

    public void setDeviceStatus(int isDeviceStatus) {
        this.isDeviceStatus = isDeviceStatus;
    }

    public int getmasterIsLeftOrRightFlag() {
        return masterIsLeftOrRightFlag;
    }

    public void setmasterIsLeftOrRightFlag(int masterIsLeftOrRightFlag) {
        this.masterIsLeftOrRightFlag = masterIsLeftOrRightFlag;
    }

    @Override
    public String toString() {
        // Prints canReadLogFlag under the label canUpdateFlag.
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
