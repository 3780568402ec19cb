/*
 * Holds one alarm's settings as plain ints plus an optional byte payload, and getRawData turns
 * them into a packed byte record for the device. In that record each int takes one byte, except
 * startYear, which takes two, so values outside a byte's range are cut to their low eight bits.
 * The same fields also travel between Android components through Parcelable, where every int keeps
 * its full width. The parcel constructor must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

public class ZiMiAlarm implements Parcelable {
    private int alarmID;
    private int alarmHour;
    private int alarmMinute;
    /**
     * This is the only field that getRawData packs into two bytes; all other ints lose everything
     * above their low byte.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int repeatTimes;
    private int weekMask;
    private int actived;
    private int toneSeq;
    private int afterActiveAction;
    private int lazyTime;
    private int lazyRepeatTimes;
    /**
     * These extra bytes are appended unchanged after the fixed 14-byte block; null means nothing
     * is appended.
     */
    private byte[] comments;


    public int getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(int alarmID) {
        this.alarmID = alarmID;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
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

    public void setWeekMask(int weekMask) {
        this.weekMask = weekMask;
    }

    public int getWeekMask() {
        return weekMask;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public int getActived() {
        return actived;
    }

    public void setActived(int actived) {
        this.actived = actived;
    }

    public int getToneSeq() {
        return toneSeq;
    }

    public void setToneSeq(int toneSeq) {
        this.toneSeq = toneSeq;
    }

    public int getAfterActiveAction() {
        return afterActiveAction;
    }

    public void setAfterActiveAction(int afterActiveAction) {
        this.afterActiveAction = afterActiveAction;
    }

    public int getLazyTime() {
        return lazyTime;
    }

    public void setLazyTime(int lazyTime) {
        this.lazyTime = lazyTime;
    }

    public int getLazyRepeatTimes() {
        return lazyRepeatTimes;
    }

    public void setLazyRepeatTimes(int lazyRepeatTimes) {
        this.lazyRepeatTimes = lazyRepeatTimes;
    }

    public byte[] getComments() {
        return comments;
    }

    public void setComments(byte[] comments) {
        this.comments = comments;
    }

    /**
     * Lays out a fixed 14-byte block at these offsets: 0 alarmID, 1 alarmHour, 2 alarmMinute, 3-4
     * startYear, 5 startMonth, 6 startDay, 7 repeatTimes, 8 weekMask, 9 actived, 10 toneSeq, 11
     * afterActiveAction, 12 lazyTime, 13 lazyRepeatTimes, then comments if present. Reordering the
     * steps below changes the wire layout.
     */
    public byte[] getRawData(){

        // Thirteen slots sum to 14 bytes, and the 2 is startYear's slot; changing any field's
        // width means changing this sum too.
        byte[] ret = new byte[1+1+1+2+1+1+1+1+1+1+1+1+1];
        // Holds the next write offset; each step advances it by the number of bytes just copied.
        int count = 0;

        byte[] _alarmID = new byte[1];
        // The cast keeps only the low eight bits: alarmID 300 (0x12C) is sent as 0x2C, and 255 is
        // sent as 0xFF, which Java shows as -1.
        _alarmID[0] = (byte)alarmID;
        System.arraycopy(_alarmID,0,ret,count,_alarmID.length);
        count += _alarmID.length;

        byte[] _alarmHour = new byte[1];
        _alarmHour[0] = (byte)alarmHour;
        System.arraycopy(_alarmHour,0,ret,count,_alarmHour.length);
        count += _alarmHour.length;

        byte[] _alarmMinute = new byte[1];
        _alarmMinute[0] = (byte)alarmMinute;
        System.arraycopy(_alarmMinute,0,ret,count,_alarmMinute.length);
        count += _alarmMinute.length;

        // Copies as many bytes as CHexConver.int2byte2 returns, starting at offset 3; the fixed
        // size above leaves room for two.
        byte[] _startYear = CHexConver.int2byte2(startYear);
        System.arraycopy(_startYear,0,ret,count,_startYear.length);
        count += _startYear.length;

        byte[] _startMonth = new byte[1];
        _startMonth[0] = (byte)startMonth;
        System.arraycopy(_startMonth,0,ret,count,_startMonth.length);
        count += _startMonth.length;

        byte[] _startDay =  new byte[1];
        _startDay[0] = (byte)startDay;
        System.arraycopy(_startDay,0,ret,count,_startDay.length);
        count += _startDay.length;

        byte[] _repeatTimes =  new byte[1];
        _repeatTimes[0] = (byte)repeatTimes;
        System.arraycopy(_repeatTimes,0,ret,count,_repeatTimes.length);
        count += _repeatTimes.length;

        byte[] _weekMask =  new byte[1];
        _weekMask[0] = (byte)weekMask;
        System.arraycopy(_weekMask,0,ret,count,_weekMask.length);
        count += _weekMask.length;

        byte[] _actived =  new byte[1];
        _actived[0] = (byte)actived;
        System.arraycopy(_actived,0,ret,count,_actived.length);
        count += _actived.length;

        byte[] _toneSeq =  new byte[1];
        _toneSeq[0] = (byte)toneSeq;
        System.arraycopy(_toneSeq,0,ret,count,_toneSeq.length);
        count += _toneSeq.length;

        byte[] _afterActiveAction =  new byte[1];
        _afterActiveAction[0] = (byte)afterActiveAction;
        System.arraycopy(_afterActiveAction,0,ret,count,_afterActiveAction.length);
        count += _afterActiveAction.length;

        byte[] _lazyTime =  new byte[1];
        _lazyTime[0] = (byte)lazyTime;
        System.arraycopy(_lazyTime,0,ret,count,_lazyTime.length);
        count += _lazyTime.length;

        byte[] _lazyRepeatTimes =  new byte[1];
        _lazyRepeatTimes[0] = (byte)lazyRepeatTimes;
        // The last fixed field fills offset 13, so count is not advanced again.
        System.arraycopy(_lazyRepeatTimes,0,ret,count,_lazyRepeatTimes.length);

        byte[] dst = null;
        // With n comment bytes the result is 14 + n bytes, so 5 comment bytes give 19; an empty
        // array still yields a fresh 14-byte copy.
        if(comments!=null){
            dst = new byte[ret.length+comments.length];
            System.arraycopy(ret,0,dst,0,ret.length);
            System.arraycopy(comments,0,dst,ret.length,comments.length);
        }else{
            // With no comments, the 14-byte block itself is returned.
            dst = ret;
        }

        return dst;
    }

    @Override
    public String toString() {
        // The comments bytes are not included in this text.
        return "ZiMiAlarm{" +
                ", alarmID='" + alarmID + '\'' +
                ", alarmHour='" + alarmHour + '\'' +
                ", alarmMinute=" + alarmMinute + '\'' +
                ", startYear=" + startYear + '\'' +
                ", startMonth=" + startMonth + '\'' +
                ", startDay=" + startDay + '\'' +
                ", repeatTimes=" + repeatTimes + '\'' +
                ", weekMask=" + weekMask + '\'' +
                ", actived=" + actived + '\'' +
                ", toneSeq=" + toneSeq + '\'' +
                ", afterActiveAction=" + afterActiveAction + '\'' +
                ", lazyTime=" + lazyTime + '\'' +
                ", lazyRepeatTimes=" + lazyRepeatTimes + '\'' +
                '}';
    }

    /**
     * A new instance has every int at 0 and comments null; fill the fields through the setters
     * before calling getRawData.
     */
    public ZiMiAlarm(){

    }

    /**
     * Reads the fields in the same order writeToParcel writes them; any mismatch would shift every
     * later value.
     */
    private ZiMiAlarm(Parcel in) {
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
        // createByteArray returns null when a null array was written, so a missing payload
        // survives the round trip.
        comments = in.createByteArray();
    }



    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each int is written at full width here, unlike in getRawData, so values above 255
        // survive parceling.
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
     * Android uses this creator to rebuild alarms from a parcel, either singly or as arrays.
     */
    public static final Creator<ZiMiAlarm> CREATOR = new Creator<ZiMiAlarm>() {
        @Override
        public ZiMiAlarm createFromParcel(Parcel in) {
            return new ZiMiAlarm(in);
        }

        @Override
        public ZiMiAlarm[] newArray(int size) {
            return new ZiMiAlarm[size];
        }
    };
}
