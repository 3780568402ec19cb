/*
 * Holds one alarm's settings and turns them into a byte payload, with optional comment bytes
 * appended after a fixed 14-byte header. The same fields also cross process boundaries as an
 * Android Parcelable: writeToParcel writes thirteen ints and then the comments array, and the
 * package-private Parcel constructor, reached through ZiMiAlarmCreator, reads them back in that
 * exact order. Setters accept any int, and no range is checked; getRawData keeps only the low byte
 * of every field except the year, which gets two bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * ziMiAlarm闹钟类
 */

public class ZiMiAlarm implements Parcelable {
    // 闹钟ID
    private int alarmID;
    // 露钟小时(0~23)
    private int alarmHour;
    // 露钟分钟(0~59)
    private int alarmMinute;
    // 响铃开始年
    private int startYear;
    // 响铃开始月
    private int startMonth;
    // 响铃开始日
    private int startDay;
    // 闹钟响铃次数
    private int repeatTimes;
    // 周几的位掩码
    private int weekMask;
    //是否开启
    private int actived;
    // 闹钟铃声
    private int toneSeq;
    // 展示方式
    private int afterActiveAction;
    // 暖睡
    private int lazyTime;
    // 暖睡总重复次数
    private int lazyRepeatTimes;
    // 备注、预留
    private byte[] comments;

    public int getActived() {
        return actived;
    }

    public int getAfterActiveAction() {
        return afterActiveAction;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public int getAlarmID() {
        return alarmID;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public byte[] getComments() {
        return comments;
    }

    public int getLazyRepeatTimes() {
        return lazyRepeatTimes;
    }

    public int getLazyTime() {
        return lazyTime;
    }

    /**
     * Layout: 0 alarmID, 1 hour, 2 minute, 3-4 start year, 5 month, 6 day, 7 repeatTimes, 8
     * weekMask, 9 actived, 10 toneSeq, 11 afterActiveAction, 12 lazyTime, 13 lazyRepeatTimes. Each
     * single-byte field is cut to its low 8 bits, so an alarmID of 260 is sent as 4.
     */
    public byte[] getRawData() {
        byte[] data = new byte[14];
        byte[] alarmIdByte = new byte[]{(byte) alarmID};
        System.arraycopy(alarmIdByte, 0, data, 0, alarmIdByte.length);
        byte[] hourByte = new byte[]{(byte) alarmHour};
        System.arraycopy(hourByte, 0, data, 1, hourByte.length);
        byte[] minuteByte = new byte[]{(byte) alarmMinute};
        System.arraycopy(minuteByte, 0, data, 2, minuteByte.length);
        // Only the first two bytes returned by CHexConver.int2byte2 are copied, into offsets 3 and
        // 4; their byte order is set by that helper.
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
        byte[] activedByte = new byte[]{(byte) actived};
        System.arraycopy(activedByte, 0, data, 9, activedByte.length);
        byte[] toneByte = new byte[]{(byte) toneSeq};
        System.arraycopy(toneByte, 0, data, 10, toneByte.length);
        byte[] modeByte = new byte[]{(byte) afterActiveAction};
        System.arraycopy(modeByte, 0, data, 11, modeByte.length);
        byte[] timeByte = new byte[]{(byte) lazyTime};
        System.arraycopy(timeByte, 0, data, 12, timeByte.length);
        byte[] repeatTimeByte = new byte[]{(byte) lazyRepeatTimes};
        System.arraycopy(repeatTimeByte, 0, data, 13, repeatTimeByte.length);
        // Comment bytes go after the 14-byte header: with 3 comment bytes the result is 17 bytes
        // long, and an empty array still yields a new 14-byte copy; with null comments the header
        // alone is returned.
        if (comments != null) {
            byte[] d = new byte[14 + comments.length];
            System.arraycopy(data, 0, d, 0, data.length);
            System.arraycopy(comments, 0, d, data.length, comments.length);
            return d;
        } else {
            return data;
        }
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


    public void setActived(int actived) {
        this.actived = actived;
    }

    public void setAfterActiveAction(int afterActiveAction) {
        this.afterActiveAction = afterActiveAction;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public void setAlarmID(int alarmID) {
        this.alarmID = alarmID;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public void setComments(byte[] comments) {
        this.comments = comments;
    }

    public void setLazyRepeatTimes(int lazyRepeatTimes) {
        this.lazyRepeatTimes = lazyRepeatTimes;
    }

    public void setLazyTime(int lazyTime) {
        this.lazyTime = lazyTime;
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
     * The comments bytes are left out of this text.
     */
    public String toString() {
        return "ZiMiAlarm{" +
                ", alarmID='" + alarmID + '\'' +
                ", alarmHour='" + alarmHour + '\'' +
                ", alarmMinute=" + alarmMinute +
                "\', startYear=" + startYear +
                "\', startMonth=" + startMonth +
                "\', startDay=" + startDay +
                "\', repeatTimes=" + repeatTimes +
                "\', weekMask=" + weekMask +
                "\', actived=" + actived +
                "\', toneSeq=" + toneSeq +
                "\', afterActiveAction=" + afterActiveAction +
                "\', lazyTime=" + lazyTime +
                "\', lazyRepeatTimes=" + lazyRepeatTimes +
                "\'}";
    }

    /**
     * All fields start at 0 and comments at null until the setters run.
     */
    public ZiMiAlarm() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them; reordering either side without
     * the other would shift every value into the wrong field.
     */
    ZiMiAlarm(Parcel in) {
        alarmID = in.readInt();
        alarmHour = in.readInt();
        alarmMinute = in.readInt();
        startYear = in.readInt();
        startMonth = in.readInt();
        startDay = in.readInt();
        repeatTimes = in.readInt();
        weekMask = in.readInt();
        actived = in.readInt();
        toneSeq = in.readInt();
        afterActiveAction = in.readInt();
        lazyTime = in.readInt();
        lazyRepeatTimes = in.readInt();
        // createByteArray gives back null when a null array was written, so a missing comments
        // field stays null after the round trip.
        comments = in.createByteArray();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alarmID);
        dest.writeInt(alarmHour);
        dest.writeInt(alarmMinute);
        dest.writeInt(startYear);
        dest.writeInt(startMonth);
        dest.writeInt(startDay);
        dest.writeInt(repeatTimes);
        dest.writeInt(weekMask);
        dest.writeInt(actived);
        dest.writeInt(toneSeq);
        dest.writeInt(afterActiveAction);
        dest.writeInt(lazyTime);
        dest.writeInt(lazyRepeatTimes);
        dest.writeByteArray(comments);
    }

    /**
     * Android finds this static CREATOR field to rebuild a ZiMiAlarm from a Parcel; it is
     * raw-typed and hands the work to ZiMiAlarmCreator.
     */
    public static final Creator CREATOR = new ZiMiAlarmCreator();
}
