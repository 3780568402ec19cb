/*
 * Holds a night-mode on/off status with start and end times, and packs them into three bytes for
 * sending: status, then start, then end.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

/**
 * 夜灯模式
 */
public class NightMode {
    // 开关状态
    private int status;
    // 开始时间
    private int startTime;
    // 结束时间
    private int endTime;

    public int getEndTime() {
        return endTime;
    }

    /**
     * Each int is narrowed by a (byte) cast that keeps only its low 8 bits, so the status goes to
     * index 0, startTime to 1 and endTime to 2; for example, a startTime of 300 is sent as 44, and
     * values from 128 to 255 keep their bit pattern but read back as negative Java bytes.
     */
    public byte[] getRawData() {
        byte[] data = new byte[3];
        byte[] statusByte = new byte[]{(byte) status};
        System.arraycopy(statusByte, 0, data, 0, statusByte.length);
        byte[] startTimeByte = new byte[]{(byte) startTime};
        System.arraycopy(startTimeByte, 0, data, 1, startTimeByte.length);
        byte[] endTimeByte = new byte[]{(byte) endTime};
        System.arraycopy(endTimeByte, 0, data, 2, endTimeByte.length);
        return data;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String toString() {
        return "NightMode{" +
                "status='" + status + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime=" + endTime +
                '}';
    }
}
