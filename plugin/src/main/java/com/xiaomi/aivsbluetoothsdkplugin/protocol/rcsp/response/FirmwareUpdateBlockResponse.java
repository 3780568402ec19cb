/*
 * Describes the device's answer when the upgrade flow asks for the next firmware block: a result
 * code, plus the offset, length and send delay for the next block. Only the result comes through
 * the constructor. The other three start at 0 and must be set before a sender reads them, or it
 * would see offset 0, length 0 and no delay.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * RCSP获取下一个升级块结果响应
 */

public class FirmwareUpdateBlockResponse extends CommonResponse {
    /**
     * 升级结果
     */
    private int result;
    /**
     * 下一次升级偏移量
     */
    private int nextUpdateBlockOffsetAddr;
    /**
     * 下一次升级块长度
     */
    private int nextUpdateBlockLen;
    /**
     * 下次发包间隔(毫秒)
     */
    private int sendDelayMs;

    /**
     * Sets the result alone. nextUpdateBlockOffsetAddr, nextUpdateBlockLen and sendDelayMs stay 0
     * until their setters run.
     */
    public FirmwareUpdateBlockResponse(int result) {
        super();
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

    /**
     * The value is in milliseconds; for example, 20 asks for a 20 ms gap before the next block is
     * sent.
     */
    public void setSendDelayMs(int sendDelayMs) {
        this.sendDelayMs = sendDelayMs;
    }


    @Override
    public String toString() {
        // Uses a raw size of 0 when getRawData returns null, and lists the opcode followed by all
        // four block fields.
        return "FirmwareUpdateBlockResponse{" +
                "rawData size =" + (getRawData() == null ? 0 : getRawData().length) +
                "\n" +
                "xmOpCode=" + getXmOpCode() +
                "\n" +
                "result=" + result +
                ", nextUpdateBlockOffsetAddr=" + nextUpdateBlockOffsetAddr +
                ", nextUpdateBlockLen=" + nextUpdateBlockLen +
                ", sendDelayMs=" + sendDelayMs +
                '}';
    }
}
