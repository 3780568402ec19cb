/*
 * Parcelable result carrying a single connection id string. The private Parcel constructor is
 * reached through the public overload taking a RequestConnectionResultDataCreator, whose argument
 * is ignored.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestConnectionResultData implements Parcelable {
    private String connectionId;

    private RequestConnectionResultData() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RequestConnectionResultData{" +
                "mConnectionId=" + connectionId +
                "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeString and readString bring a null id back as null, so a missing id stays null
        // after the round trip.
        parcel.writeString(connectionId);
    }

    private RequestConnectionResultData(Parcel in) {
        connectionId = in.readString();
    }

    public RequestConnectionResultData(Parcel parcel, RequestConnectionResultDataCreator creator) {
        this(parcel);
    }

    public static final Creator CREATOR = new RequestConnectionResultDataCreator();
}
