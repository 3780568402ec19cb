/*
 * Carries a countdown's status together with its total and current minutes and seconds, and passes
 * them between Android components as a Parcelable. The five ints are written and read back in one
 * fixed order. Unlike the alarm and light-effect classes here, it has no byte encoding.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ZiMiCountdown implements Parcelable {
    private int countdownStatus;
    /**
     * The total and current times are each split into a minute field and a second field; nothing
     * here normalises seconds above 59.
     */
    private int totalCountdownMinute;
    private int totalCountdownSecond;
    private int countdownMinute;
    private int countdownSecond;

    public int getCountdownStatus() {
        return countdownStatus;
    }

    public void setCountdownStatus(int countdownStatus) {
        this.countdownStatus = countdownStatus;
    }

    public int getTotalCountdownMinute() {
        return totalCountdownMinute;
    }

    public void setTotalCountdownMinute(int totalCountdownMinute) {
        this.totalCountdownMinute = totalCountdownMinute;
    }

    public int getTotalCountdownSecond() {
        return totalCountdownSecond;
    }

    public void setTotalCountdownSecond(int totalCountdownSecond) {
        this.totalCountdownSecond = totalCountdownSecond;
    }

    public int getCountdownMinute() {
        return countdownMinute;
    }

    public void setCountdownMinute(int countdownMinute) {
        this.countdownMinute = countdownMinute;
    }

    public int getCountdownSecond() {
        return countdownSecond;
    }

    public void setCountdownSecond(int countdownSecond) {
        this.countdownSecond = countdownSecond;
    }

    @Override
    public String toString() {
        // Returns a single line of name:value pairs in declaration order.
        return "CountdownStatus:" + countdownStatus +
                " totalCountdownMinute:" + totalCountdownMinute +
                " totalCountdownSecond:" + totalCountdownSecond +
                " countdownMinute:" + countdownMinute +
                " countdownSecond:" + countdownSecond;
    }


    /**
     * A new instance starts with every field at 0.
     */
    public ZiMiCountdown(){

    }

    /**
     * Must read in the order writeToParcel writes: status, total minute, total second, current
     * minute, current second.
     */
    private ZiMiCountdown(Parcel in) {
        countdownStatus = in.readInt();
        totalCountdownMinute = in.readInt();
        totalCountdownSecond = in.readInt();
        countdownMinute = in.readInt();
        countdownSecond = in.readInt();
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countdownStatus);
        dest.writeInt(totalCountdownMinute);
        dest.writeInt(totalCountdownSecond);
        dest.writeInt(countdownMinute);
        dest.writeInt(countdownSecond);
    }

    /**
     * Parcelable requires this creator to unparcel single countdowns and arrays of them.
     */
    public static final Creator<ZiMiCountdown> CREATOR = new Creator<ZiMiCountdown>() {
        @Override
        public ZiMiCountdown createFromParcel(Parcel in) {
            return new ZiMiCountdown(in);
        }

        @Override
        public ZiMiCountdown[] newArray(int size) {
            return new ZiMiCountdown[size];
        }
    };
}
