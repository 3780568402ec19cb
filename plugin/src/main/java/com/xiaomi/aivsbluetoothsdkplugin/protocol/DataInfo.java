/*
 * A mutable record that carries either an outgoing packet or received bytes through the queue,
 * together with bookkeeping for sending and resending. Its setters return void, unlike
 * BasePacket's chained setters.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;

/**
 * One item of DataHandler's queue: type 0 an outgoing packet with its callback and timeout,
 * type 1 raw bytes received from the device.
 */
public class DataInfo {
    /**
     * Only the fields that match the type are filled; the others stay null or zero.
     */
    private int type;
    private byte[] recvData;
    private BasePacket basePacket;
    private CommandCallback callback;
    private int timeoutMs;
    /**
     * send, sendTime and reSendCount start at false, 0 and 0 for each new item and change only
     * through their setters.
     */
    private boolean send;
    private long sendTime;
    private int reSendCount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getRecvData() {
        return recvData;
    }

    public void setRecvData(byte[] recvData) {
        this.recvData = recvData;
    }

    public BasePacket getBasePacket() {
        return basePacket;
    }

    public void setBasePacket(BasePacket basePacket) {
        this.basePacket = basePacket;
    }

    public CommandCallback getCallback() {
        return callback;
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getReSendCount() {
        return reSendCount;
    }

    public void setReSendCount(int reSendCount) {
        this.reSendCount = reSendCount;
    }

    @Override
    public String toString() {
        // recvData, callback and sendTime are left out, so this text never shows the received
        // bytes.
        return "DataInfo{type=" + type + ", basePacket=" + basePacket + ", timeoutMs=" + timeoutMs
                + ", send=" + send + ", reSendCount=" + reSendCount + '}';
    }
}
