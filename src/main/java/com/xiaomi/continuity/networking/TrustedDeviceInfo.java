/*
 * Holds a trusted device's id, type, name, medium types and trusted types, and moves them across a
 * Parcel in a fixed field order shared by writeToParcel and the Parcel constructor. An instance
 * made with the no-argument constructor keeps null strings and zero ints, since no setters exist
 * here. Equality and hashing cover all five fields.
 */
package com.xiaomi.continuity.networking;

import continuity.ipc.TextBuilder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Information about a trusted device.
 */
public class TrustedDeviceInfo implements Parcelable {
    private String deviceId;
    private int deviceType;
    private String deviceName;
    private int mediumTypes;
    private int trustedTypes;
    /**
     * Parcelable entry point; it delegates to TrustedDeviceInfoCreator, which calls the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new TrustedDeviceInfoCreator();

    public TrustedDeviceInfo() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getMediumTypes() {
        return mediumTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares all five fields, with null-safe string comparison, so two instances read from
     * identical parcels are equal; trustedTypes counts even though no getter exposes it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TrustedDeviceInfo that = (TrustedDeviceInfo) o;
        return deviceType == that.deviceType
                && mediumTypes == that.mediumTypes
                && trustedTypes == that.trustedTypes
                && Objects.equals(deviceId, that.deviceId)
                && Objects.equals(deviceName, that.deviceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, deviceType, deviceName, mediumTypes, trustedTypes);
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("TrustedDeviceInfo{mDeviceId='")
                .append(deviceId).append('\'')
                .append(", mDeviceType=").append(deviceType)
                .append(", mDeviceName='").append(deviceName).append('\'')
                .append(", mMediumTypes=").append(mediumTypes)
                .append(", mTrustedTypes=").append(trustedTypes)
                .append('}')
                .toString();
    }

    /**
     * Field order here must match the Parcel constructor exactly: string, int, string, int, int;
     * swapping two writes would misread every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(deviceType);
        dest.writeString(deviceName);
        dest.writeInt(mediumTypes);
        dest.writeInt(trustedTypes);
    }

    /**
     * reading from Parcel.
     *
     * @param in Parcel.
     */
    public TrustedDeviceInfo(Parcel in) {
        deviceId = in.readString();
        deviceType = in.readInt();
        deviceName = in.readString();
        mediumTypes = in.readInt();
        trustedTypes = in.readInt();
    }
}
