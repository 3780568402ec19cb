/*
 * Parcelable record describing a device in a virtual call: three strings and four ints, exposed
 * only through getters. Fields are set only by the Parcel constructor, so the public no-arg
 * constructor yields null strings and zero ints. writeToParcel and that constructor must use the
 * same order: address, name, phone number, then device type, status, capabilities and profile.
 */
package com.xiaomi.bluetooth.virtualCall;

import android.os.Parcel;
import android.os.Parcelable;

public class VirtualCallDevice implements Parcelable {

    /**
     * Android rebuilds instances through this field, and the creator calls the protected Parcel
     * constructor.
     */
    public static final Creator CREATOR = new VirtualCallDeviceCreator();

    private int deviceType;
    private String address;
    private String name;
    private int status;
    private int capabilities;
    private String phoneNumber;
    private int profile;

    public VirtualCallDevice() {
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public int getProfile() {
        return this.profile;
    }

    public int getCapabilities() {
        return this.capabilities;
    }

    public String getAddress() {
        return this.address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return this.name;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeString(this.address);
        parcel.writeString(this.name);
        parcel.writeString(this.phoneNumber);
        parcel.writeInt(this.deviceType);
        parcel.writeInt(this.status);
        parcel.writeInt(this.capabilities);
        parcel.writeInt(this.profile);
    }

    /**
     * Reads mirror writeToParcel exactly, so the strings come first and the four ints follow.
     */
    protected VirtualCallDevice(Parcel parcel) {
        this.address = parcel.readString();
        this.name = parcel.readString();
        this.phoneNumber = parcel.readString();
        this.deviceType = parcel.readInt();
        this.status = parcel.readInt();
        this.capabilities = parcel.readInt();
        this.profile = parcel.readInt();
    }
}
