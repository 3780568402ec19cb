/*
 * Wraps one raw packet byte array and decodes three flag fields from its fourth byte when it is
 * constructed. The send state, timeout, resend count, send time and callback are set afterwards
 * through public fields or setters. receiveType and haveResponse come from positions 7 and 6 of
 * the array that CHexConver.getBooleanArrayBig returns, and targetType comes from the byte's low
 * three bits.
 */
package com.xiaomi.bluetooth.mma.plugin;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import java.util.Arrays;

public class MiuiMMADataInfo {

    public static final int DATA_TYPE_SEND = 0;
    public static final int DATA_TYPE_RECEIVE = 1;

    //是否已经发送过
    public boolean isSend;

    //发送包的类型
    public int type;
    //包的数据
    public byte[] data;
    //超时时间
    public int timeoutMs;
    //重传次数
    public int reSendCount;
    //发送回执
    public MiuiMMACommandCallback callback;
    //发送时间
    public long sendTime;
    //接收的包属于哪里
    public int receiveType;

    public int haveResponse;

    public int targetType;

    /**
     * data is kept by reference, not copied, so later writes to the array show up in this object;
     * it must be non-null and hold at least four bytes, or parseData throws.
     */
    public MiuiMMADataInfo(byte[] data){
        this.data = data;
        parseData(data);
    }

    //解析第4个字节中的标志位
    private void parseData(byte[] data){
        final int INDEX = 3;
        byte [] arrayBig = CHexConver.getBooleanArrayBig(data[INDEX]);
        int receiveType = CHexConver.byteToInt(arrayBig[7]);
        int haveResponse = CHexConver.byteToInt(arrayBig[6]);
        // Masking with 7 keeps the low three bits, so targetType is 0 to 7; for example, a value
        // of 13 (binary 1101) gives 5.
        int targetType = CHexConver.byteToInt(data[INDEX]) & 7;

        this.receiveType = receiveType;
        this.haveResponse = haveResponse;
        this.targetType = targetType;
    }


    public MiuiMMACommandCallback getCallback() {
        return callback;
    }

    public void setCallback(MiuiMMACommandCallback callback) {
        this.callback = callback;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public int getReSendCount() {
        return reSendCount;
    }

    public void setReSendCount(int reSendCount) {
        this.reSendCount = reSendCount;
    }


    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRecType() {
        return receiveType;
    }

    /**
     * Overwrites the receiveType that parseData decoded from the packet.
     */
    public void setRecType(int recType) {
        this.receiveType = recType;
    }

    @Override
    public String toString() {
        return "MiuiMMADataInfo{" +
                "type=" + type +
                "recType=" + receiveType +
                ", data=" + Arrays.toString(data) +
                ", haveResponse=" + haveResponse +
                ", targetType=" + targetType +
                ", callback=" + callback +
                '}';
    }
}
