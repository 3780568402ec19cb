/*
 * Parcelable holder for a medium type, a data type and two optional byte arrays. Each array
 * travels as a length prefix and then its bytes, and the reading constructor consumes the two ints
 * and both arrays in the same order they are written.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class DiscoveryData implements Parcelable {
    private int mediumType;
    private int dataType;
    private byte[] data;
    private byte[] extendData;

    private DiscoveryData() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null array as the text null, so an absent payload still logs
        // without failing.
        return "DiscoveryData{" +
                "mMediumType=" + mediumType +
                ", mDataType=" + dataType +
                ", mData=" + Arrays.toString(data) +
                ", mExtendData=" + Arrays.toString(extendData) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mediumType);
        parcel.writeInt(dataType);
        // an empty array is written like null, as the reader skips the array for a length of 0
        if (data != null && data.length > 0) {
            parcel.writeInt(data.length);
            // writeByteArray adds its own length before the bytes, so each non-empty array carries
            // its length twice: once from writeInt for this class's reader and once for
            // readByteArray.
            parcel.writeByteArray(data);
        } else {
            parcel.writeInt(0);
        }
        if (extendData != null && extendData.length > 0) {
            parcel.writeInt(extendData.length);
            parcel.writeByteArray(extendData);
        } else {
            parcel.writeInt(0);
        }

    }

    private DiscoveryData(Parcel in) {
        mediumType = in.readInt();
        dataType = in.readInt();
        // For example, a 3-byte data array arrives as 3, then the bytes; a 0 leaves data null and
        // moves straight on to the extendData length.
        int dataLen = in.readInt();
        if (dataLen > 0) {
            data = new byte[dataLen];
            // readByteArray rejects a stored length that differs from the array size, so the
            // prefix and the array must come from the same write.
            in.readByteArray(data);
        }
        int extendDataLen = in.readInt();
        if (extendDataLen > 0) {
            extendData = new byte[extendDataLen];
            in.readByteArray(extendData);
        }
    }

    public DiscoveryData(Parcel parcel, DiscoveryDataCreator creator) {
        this(parcel);
    }

    public static final Creator CREATOR = new DiscoveryDataCreator();
}
