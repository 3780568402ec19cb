/*
 * Parcelable result carrying a single service id string. The private Parcel constructor is reached
 * through the public overload taking a RegisterServiceResultDataCreator, whose argument is
 * ignored; writeString and readString bring a null id back as null.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterServiceResultData implements Parcelable {
    private String serviceId;

    private RegisterServiceResultData() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RegisterServiceResultData{" +
                "mServiceId=" + serviceId +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(serviceId);
    }

    private RegisterServiceResultData(Parcel in) {
        serviceId = in.readString();
    }

    public RegisterServiceResultData(Parcel parcel, RegisterServiceResultDataCreator creator) {
        this(parcel);
    }

    public static final Creator CREATOR = new RegisterServiceResultDataCreator();
}
