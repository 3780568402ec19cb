/*
 * Holds a countdown's status, its configured total as minutes plus seconds, and the current
 * remaining time as minutes plus seconds. Unlike the alarm and reminder types it has no byte
 * encoding; it only travels as an Android Parcelable of five ints. writeToParcel and the Parcel
 * constructor must list the fields in the same order, and ZiMiCountdownCreator is the only caller
 * of that constructor shown here.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ZiMiAlarm倒计时
 */

public class ZiMiCountdown implements Parcelable {
    // 倒计时状态
    private int countdownStatus;
    // 设置倒计时分钟
    private int totalCountdownMinute;
    // 设置倒计时秒
    private int totalCountdownSecond;
    // 当前倒计时分钟
    private int countdownMinute;
    // 当前倒计时秒
    private int countdownSecond;

    public int getCountdownMinute() {
        return countdownMinute;
    }

    public int getCountdownSecond() {
        return countdownSecond;
    }

    public int getCountdownStatus() {
        return countdownStatus;
    }

    public int getTotalCountdownMinute() {
        return totalCountdownMinute;
    }

    public int getTotalCountdownSecond() {
        return totalCountdownSecond;
    }


    public void setCountdownMinute(int countdownMinute) {
        this.countdownMinute = countdownMinute;
    }

    public void setCountdownSecond(int countdownSecond) {
        this.countdownSecond = countdownSecond;
    }

    public void setCountdownStatus(int countdownStatus) {
        this.countdownStatus = countdownStatus;
    }

    public void setTotalCountdownMinute(int totalCountdownMinute) {
        this.totalCountdownMinute = totalCountdownMinute;
    }

    public void setTotalCountdownSecond(int totalCountdownSecond) {
        this.totalCountdownSecond = totalCountdownSecond;
    }

    /**
     * Prints all five fields in their parcel order, as label and value pairs separated by spaces.
     */
    public String toString() {
        return "CountdownStatus:" + countdownStatus + " totalCountdownMinute:" + totalCountdownMinute
                + " totalCountdownSecond:" + totalCountdownSecond + " countdownMinute:" + countdownMinute
                + " countdownSecond:" + countdownSecond;
    }

    public ZiMiCountdown() {

    }

    /**
     * Package-private so that ZiMiCountdownCreator in this package can call it; the reads mirror
     * writeToParcel field for field, and a change to one side must be made on the other.
     */
    ZiMiCountdown(Parcel in) {
        countdownStatus = in.readInt();
        totalCountdownMinute = in.readInt();
        totalCountdownSecond = in.readInt();
        countdownMinute = in.readInt();
        countdownSecond = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only plain ints are written and no file descriptors.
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
     * Android reads this static CREATOR field when it unparcels a ZiMiCountdown; the work is done
     * by ZiMiCountdownCreator.
     */
    public static final Creator CREATOR = new ZiMiCountdownCreator();
}
