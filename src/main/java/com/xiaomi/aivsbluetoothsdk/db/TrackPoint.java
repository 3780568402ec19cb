/*
 * Parcelable record of a bond reason, a failure reason and a free-form map. The failure reason
 * keeps the first nonzero value until it is cleared.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class TrackPoint  implements Parcelable {
    private int bondReason;

    private int failedReason;

    private HashMap map;

    public int getBondReason() {
        return bondReason;
    }

    public void setBondReason(int bondReason) {
        this.bondReason = bondReason;
    }

    public int getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(int failedReason) {
        // 仅在尚未记录失败原因，或将失败原因清零时更新
        if (this.failedReason == 0 || failedReason == 0) {
            // Example: 0 then 7 stores 7; a later 3 is ignored and 7 stays; 0 clears it, after
            // which 3 is accepted.
            this.failedReason = failedReason;
        }
    }

    public HashMap getMap() {
        return map;
    }

    public void setMap(HashMap map) {
        this.map = map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeInt(this.bondReason);
        dest.writeInt(this.failedReason);
        dest.writeMap(this.map);
    }

    public TrackPoint() {

    }

    protected TrackPoint(Parcel in) {
        this.bondReason = in.readInt();
        // Assigns the field directly rather than through setFailedReason, so the parceled value is
        // restored as is.
        this.failedReason = in.readInt();
        this.map = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new TrackPointCreator();

}
