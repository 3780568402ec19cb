/*
 * Holds a local date and time and packs it into seven bytes, year first, for sending.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

/**
 * The phone's local time as the alarm clock's sync-time command carries it: year (two bytes,
 * high first), month, day, hour, minute, second.
 */
public class ZiMiLocalTime {
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;

    public ZiMiLocalTime(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * The year goes through int2byte2 and each other field is cast to one byte, keeping only its
     * low eight bits; 2024-03-05 14:30:09 gives {0x07, 0xE8, 0x03, 0x05, 0x0E, 0x1E, 0x09}.
     */
    public byte[] getRawData() {
        byte[] yearBytes = CHexConver.int2byte2(year);
        return new byte[]{yearBytes[0], yearBytes[1], (byte) month, (byte) day, (byte) hour,
                (byte) minute, (byte) second};
    }
}
