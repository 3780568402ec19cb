/*
 * Carries the user string and binary system data sent back when a channel request is accepted, and
 * moves them across a Parcel. writeToParcel writes a format version and then both fields inside a
 * ParcelUtils.writeLengthPrefixed callback. The Parcel constructor reads them back in the same
 * order, reading the version first and then discarding it.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;
import ipc.ParcelUtils;

/**
 * Represent the options info when accept channel request.
 */
public class ChannelConfirmOptions implements Parcelable {
    /**
     * User data.
     */
    private String mUserData;

    /**
     * System data, represented by a binary array.
     */
    private byte[] mSystemData;

    public ChannelConfirmOptions() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public byte[] getSystemData() {
        return mSystemData;
    }

    public String getUserData() {
        return mUserData;
    }

    @Override
    public String toString() {
        // Only the user data appears in the text; the system bytes are left out.
        return TextBuilder.startBuilder("ChannelConfirmOptions{mUserData=")
                .append(mUserData)
                .append('}')
                .toString();
    }

    /**
     * Parcel format version.
     */
    private static final int localVer = 0;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeLengthPrefixed(dest, flags, (p, flag) -> {
            // The version goes first so the reader can consume it before the fields, and the
            // Parcel constructor depends on this exact order.
            dest.writeInt(localVer);
            dest.writeString(mUserData);
            dest.writeByteArray(mSystemData);
        });
    }

    public static final Creator CREATOR = new ChannelConfirmOptionsCreator();

    @SuppressWarnings("unused")
    ChannelConfirmOptions(Parcel in) {
        //noinspection unused ignore ver 0
        int receiveVer = in.readInt();
        mUserData = in.readString();
        mSystemData = in.createByteArray();
    }

    public ChannelConfirmOptions(String userData, byte[] systemData) {
        mUserData = userData;
        mSystemData = systemData;
    }
}
