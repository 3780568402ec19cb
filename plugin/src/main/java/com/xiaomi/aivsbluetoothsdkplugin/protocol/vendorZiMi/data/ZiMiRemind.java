/*
 * Holds one desk reminder's schedule (time, start date, repeat count, weekly mask, tone number)
 * plus free-form comment bytes. It converts that data two ways: getRawData packs it into a byte
 * string for the device, and writeToParcel with the private Parcel constructor moves it through an
 * Android Parcel. Setters store values unchecked, so out-of-range values only show up as
 * truncation when getRawData packs them.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

/**
 * 桌面Remind对象
 */
public class ZiMiRemind implements Parcelable {
    private int remindID;//提醒ID
    private int remindHour; //提醒小时
    private int remindMinute;//提醒分钟
    private int startYear;//开始年份，2字节
    private int startMonth;//开始月
    private int startDay;//开始日
    private int repeatTimes;//重复次数
    private int weekMask; // 每周循环标志位
    private int toneSeq; // 铃声编号
    private byte[] comments; //提醒事件描述

    public int getRemindID() {
        return remindID;
    }

    public void setRemindID(int remindID) {
        this.remindID = remindID;
    }

    public int getRemindHour() {
        return remindHour;
    }

    public void setRemindHour(int remindHour) {
        this.remindHour = remindHour;
    }

    public int getRemindMinute() {
        return remindMinute;
    }

    public void setRemindMinute(int remindMinute) {
        this.remindMinute = remindMinute;
    }

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public int getWeekMask() {
        return weekMask;
    }

    public void setWeekMask(int weekMask) {
        this.weekMask = weekMask;
    }

    public int getToneSeq() {
        return toneSeq;
    }

    public void setToneSeq(int toneSeq) {
        this.toneSeq = toneSeq;
    }

    public byte[] getComments() {
        return comments;
    }

    public void setComments(byte[] comments) {
        this.comments = comments;
    }

    /**
     * 获取提醒的特征串
     */
    public byte[] getRawData() {
        // result becomes either a new combined array or remindData itself, so with null comments
        // the caller receives the 10-byte header array directly.
        byte[] result = null;

        byte[] oneByte;

        // Fixed header layout, with number tracking the write offset: 0 ID, 1 hour, 2 minute, 3-4
        // start year, 5 month, 6 day, 7 repeat count, 8 week mask, 9 tone number. Each single-byte
        // field keeps only its low 8 bits, so a remindID of 300 is sent as 44 (300 - 256).
        byte[] remindData = new byte[10];
        int number = 0;
        oneByte = new byte[]{(byte) remindID};
        System.arraycopy(oneByte, 0, remindData, number, 1);
        number = number + 1;
        oneByte = new byte[]{(byte) remindHour};
        System.arraycopy(oneByte, 0, remindData, number, 1);
        number = number + 1;
        oneByte = new byte[]{(byte) remindMinute};
        System.arraycopy(oneByte, 0, remindData, number, 1);
        number = number + 1;
        // Only the first two bytes returned by CHexConver.int2byte2 are copied, and their byte
        // order is whatever that helper produces. If it returned fewer than two bytes, the copy
        // would throw.
        oneByte = CHexConver.int2byte2(startYear);
        System.arraycopy(oneByte, 0, remindData, number, 2);
        number = number + 2;
        oneByte = new byte[]{(byte) startMonth};
        System.arraycopy(oneByte, 0, remindData, number, 1);
        number = number + 1;
        oneByte = new byte[]{(byte) startDay};
        System.arraycopy(oneByte, 0, remindData, number, 1);
        number = number + 1;
        oneByte = new byte[]{(byte) repeatTimes};
        System.arraycopy(oneByte, 0, remindData, number, 1);
        number = number + 1;
        oneByte = new byte[]{(byte) weekMask};
        System.arraycopy(oneByte, 0, remindData, number, 1);
        number = number + 1;
        oneByte = new byte[]{(byte) toneSeq};
        // number is not advanced after this field because the 10-byte header is now full.
        System.arraycopy(oneByte, 0, remindData, number, 1);

        // Comment bytes follow the header unchanged and with no length prefix, so a receiver can
        // only find their end from the total length; for example, 6 comment bytes give a 16-byte
        // result.
        if (comments != null) {
            result = new byte[remindData.length + comments.length];
            System.arraycopy(remindData, 0, result, 0, remindData.length);
            System.arraycopy(comments, 0, result, remindData.length, comments.length);
        } else {
            result = remindData;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ZiMiRemind{" +
                ", remindID='" + remindID +
                "', remindHour='" + remindHour +
                "', remindMinute=" + remindMinute +
                "', startYear=" + startYear +
                "', startMonth=" + startMonth +
                "', startDay=" + startDay +
                "', repeatTimes=" + repeatTimes +
                "', weekMask=" + weekMask +
                "', toneSeq=" + toneSeq +
                "'}";
    }

    public ZiMiRemind() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, since Parcel reads are
     * positional; reordering either side alone would shift every value. createByteArray returns
     * null when null was written, so a null comments array comes back as null.
     */
    private ZiMiRemind(Parcel in) {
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
     * Android uses this to rebuild instances from a Parcel through the private constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<ZiMiRemind> CREATOR = new Parcelable.Creator<ZiMiRemind>() {
        public ZiMiRemind createFromParcel(Parcel in) {
            return new ZiMiRemind(in);
        }

        public ZiMiRemind[] newArray(int size) {
            return new ZiMiRemind[size];
        }
    };


}
