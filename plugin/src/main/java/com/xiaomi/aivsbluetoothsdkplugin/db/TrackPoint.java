/*
 * Records a bond reason, a failure reason and a map of extra values, and can be sent through an
 * Android Parcel. writeToParcel and the Parcel constructor must write and read the fields in the
 * same order, since Parcel data carries no field names. CREATOR is the entry point the platform
 * uses to rebuild instances.
 */
package com.xiaomi.aivsbluetoothsdkplugin.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class TrackPoint implements Parcelable {

    private int bondReason;
    private int failedReason;
    private HashMap map;

    public TrackPoint() {

    }

    public int getBondReason() {
        return bondReason;
    }

    public void setBondReason(int bondReason) {
        this.bondReason = bondReason;
    }

    public int getFailedReason() {
        return failedReason;
    }

    /**
     * For example, starting at 0, setting 5 stores 5, a later 7 is ignored, and 0 clears it so the
     * next nonzero value is kept.
     */
    public void setFailedReason(int failedReason) {
        // keep the first failure; only a reset to 0 may overwrite it
        if (this.failedReason == 0 ||
                failedReason == 0) {
            this.failedReason = failedReason;
        }
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bondReason);
        dest.writeInt(failedReason);
        dest.writeMap(map);
    }

    protected TrackPoint(Parcel in) {
        bondReason = in.readInt();
        failedReason = in.readInt();
        map = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<TrackPoint> CREATOR = new Creator<TrackPoint>() {
        @Override
        public TrackPoint createFromParcel(Parcel in) {
            return new TrackPoint(in);
        }

        @Override
        public TrackPoint[] newArray(int size) {
            return new TrackPoint[size];
        }
    };
}
