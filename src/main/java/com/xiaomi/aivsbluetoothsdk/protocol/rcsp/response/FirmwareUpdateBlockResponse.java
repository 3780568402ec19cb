/*
 * Holds a reply for a firmware update block: a result code from the constructor, plus a next block
 * offset, a next block length and a send delay in milliseconds that are set afterward. toString
 * logs these along with the raw data size and the opcode from the base response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class FirmwareUpdateBlockResponse extends CommonResponse {
    private int result;
    /**
     * These three stay 0 until their setters run, so a reader sees 0 if the caller never fills
     * them.
     */
    private int nextUpdateBlockOffsetAddr;
    private int nextUpdateBlockLen;
    private int sendDelayMs;

    public FirmwareUpdateBlockResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public int getNextUpdateBlockOffsetAddr() {
        return nextUpdateBlockOffsetAddr;
    }

    public void setNextUpdateBlockOffsetAddr(int nextUpdateBlockOffsetAddr) {
        this.nextUpdateBlockOffsetAddr = nextUpdateBlockOffsetAddr;
    }

    public int getNextUpdateBlockLen() {
        return nextUpdateBlockLen;
    }

    public void setNextUpdateBlockLen(int nextUpdateBlockLen) {
        this.nextUpdateBlockLen = nextUpdateBlockLen;
    }

    public int getSendDelayMs() {
        return sendDelayMs;
    }

    public void setSendDelayMs(int sendDelayMs) {
        this.sendDelayMs = sendDelayMs;
    }

    @Override
    public String toString() {
        // A null raw buffer is reported as size 0 rather than causing an exception.
        return "FirmwareUpdateBlockResponse{" +
                "rawData size =" + (getRawData()== null? 0:getRawData().length) +
                "\nxmOpCode=" + getXmOpCode() +
                "\nresult=" + result +
                ", nextUpdateBlockOffsetAddr=" + nextUpdateBlockOffsetAddr +
                ", nextUpdateBlockLen=" + nextUpdateBlockLen +
                ", sendDelayMs=" + sendDelayMs +
                '}';
    }
}
