/*
 * Wraps one MAC address string that moves through a Parcel as a single string; the constructor
 * reads it and writeToParcel writes it back.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;

import continuity.ipc.TextBuilder;

/**
 * MAC address.
 */
public class MacAddress2 implements ParcelWritable {
    /**
     * reading from Parcel.
     */
    public MacAddress2(Parcel in) {
        mac = in.readString();
    }

    /**
     * MAC address.
     */
    public final String mac;

    @Override
    public String toString() {
        return TextBuilder.startBuilder("MacAddress{mMac='")
                .append(mac).append('\'')
                .append('}')
                .toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only this one field, matching the single readString in the constructor.
        out.writeString(mac);
    }
}
