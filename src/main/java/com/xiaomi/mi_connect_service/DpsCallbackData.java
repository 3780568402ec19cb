/*
 * Carries an int code and a String across a Parcel, and CREATOR rebuilds instances through the
 * package-private Parcel constructor.
 */
package com.xiaomi.mi_connect_service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data that the connect service hands to a DPS callback: a result code and its payload text,
 * parcelled in that order.
 */
public class DpsCallbackData implements Parcelable {
    public static final Parcelable.Creator<DpsCallbackData> CREATOR = new DpsCallbackDataCreator();

    public int code;
    public String data;

    /**
     * The reads must mirror writeToParcel, an int first and then a string, or every field after a
     * mismatch is misread.
     */
    DpsCallbackData(Parcel in) {
        code = in.readInt();
        data = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(data);
    }
}
