/*
 * Holds one reminder's time, start date, repeat settings and tone, and turns them into a byte
 * payload of a fixed 10-byte header followed by optional comment bytes. It has the same layout as
 * the alarm payload for the first nine bytes, but without the active flag, display mode and snooze
 * fields. It also moves between processes as an Android Parcelable: nine ints and then the
 * comments array, read back in the same order by the package-private Parcel constructor through
 * ZiMiRemindCreator.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * 提醒
 */

public class ZiMiRemind implements Parcelable {
    // 提醒ID
    private int remindID;
    // 开启时机：小时(0~23)
    private int remindHour;
    // 开启时机：分钟(0~59)
    private int remindMinute;
    // 响铃开始年
    private int startYear;
    // 响铃开始月
    private int startMonth;
    // 响铃开始日
    private int startDay;
    // 提醒响铃次数
    private int repeatTimes;
    // 周几的位掩码
    private int weekMask;
    // 闹钟铃声
    private int toneSeq;
    // 预留
    private byte[] comments;

    public byte[] getComments() {
        return comments;
    }


    /**
     * Layout: 0 remindID, 1 hour, 2 minute, 3-4 start year, 5 month, 6 day, 7 repeatTimes, 8
     * weekMask, 9 toneSeq. Every single-byte field keeps only its low 8 bits, so a weekMask of
     * 0x17F is sent as 0x7F.
     */
    public byte[] getRawData() {
        byte[] data = new byte[10];
        byte[] remindIdByte = new byte[]{(byte) remindID};
        System.arraycopy(remindIdByte, 0, data, 0, remindIdByte.length);
        byte[] hourByte = new byte[]{(byte) remindHour};
        System.arraycopy(hourByte, 0, data, 1, hourByte.length);
        byte[] minuteByte = new byte[]{(byte) remindMinute};
        System.arraycopy(minuteByte, 0, data, 2, minuteByte.length);
        // The year takes the two bytes at offsets 3 and 4, taken from the front of the array built
        // by CHexConver.int2byte2.
        byte[] yearByte = CHexConver.int2byte2(startYear);
        System.arraycopy(yearByte, 0, data, 3, 2);
        byte[] monthByte = new byte[]{(byte) startMonth};
        System.arraycopy(monthByte, 0, data, 5, monthByte.length);
        byte[] dayByte = new byte[]{(byte) startDay};
        System.arraycopy(dayByte, 0, data, 6, dayByte.length);
        byte[] repeatByte = new byte[]{(byte) repeatTimes};
        System.arraycopy(repeatByte, 0, data, 7, repeatByte.length);
        byte[] weekMaskByte = new byte[]{(byte) weekMask};
        System.arraycopy(weekMaskByte, 0, data, 8, weekMaskByte.length);
        byte[] toneByte = new byte[]{(byte) toneSeq};
        System.arraycopy(toneByte, 0, data, 9, toneByte.length);
        // With 4 comment bytes the payload is 14 bytes long; null comments leave just the 10-byte
        // header, and an empty array gives a fresh 10-byte copy.
        if (comments != null) {
            byte[] d = new byte[10 + comments.length];
            System.arraycopy(data, 0, d, 0, data.length);
            System.arraycopy(comments, 0, d, data.length, comments.length);
            return d;
        } else {
            return data;
        }
    }

    public int getRemindHour() {
        return remindHour;
    }

    public int getRemindID() {
        return remindID;
    }

    public int getRemindMinute() {
        return remindMinute;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getToneSeq() {
        return toneSeq;
    }

    public int getWeekMask() {
        return weekMask;
    }

    public void setComments(byte[] comments) {
        this.comments = comments;
    }

    public void setRemindHour(int remindHour) {
        this.remindHour = remindHour;
    }

    public void setRemindID(int remindID) {
        this.remindID = remindID;
    }

    public void setRemindMinute(int remindMinute) {
        this.remindMinute = remindMinute;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setToneSeq(int toneSeq) {
        this.toneSeq = toneSeq;
    }

    public void setWeekMask(int weekMask) {
        this.weekMask = weekMask;
    }

    /**
     * The comments bytes are not printed.
     */
    public String toString() {
        return "ZiMiRemind{" +
                ", remindID='" + remindID + '\'' +
                ", remindHour='" + remindHour + '\'' +
                ", remindMinute=" + remindMinute +
                "\', startYear=" + startYear +
                "\', startMonth=" + startMonth +
                "\', startDay=" + startDay +
                "\', repeatTimes=" + repeatTimes +
                "\', weekMask=" + weekMask +
                "\', toneSeq=" + toneSeq +
                "\'}";
    }

    public ZiMiRemind() {

    }

    /**
     * Package-private for ZiMiRemindCreator; reads nine ints and then the comments array in
     * exactly the order writeToParcel writes them, and a null comments array comes back as null.
     */
    ZiMiRemind(Parcel in) {
        remindID = in.readInt();
        remindHour = in.readInt();
        remindMinute = in.readInt();
        startYear = in.readInt();
        startMonth = in.readInt();
        startDay = in.readInt();
        repeatTimes = in.readInt();
        weekMask = in.readInt();
        toneSeq = in.readInt();
        comments = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(remindID);
        dest.writeInt(remindHour);
        dest.writeInt(remindMinute);
        dest.writeInt(startYear);
        dest.writeInt(startMonth);
        dest.writeInt(startDay);
        dest.writeInt(repeatTimes);
        dest.writeInt(weekMask);
        dest.writeInt(toneSeq);
        dest.writeByteArray(comments);
    }

    /**
     * Android looks up this static CREATOR field to unparcel a ZiMiRemind; it is raw-typed and
     * uses ZiMiRemindCreator.
     */
    public static final Creator CREATOR = new ZiMiRemindCreator();
}
