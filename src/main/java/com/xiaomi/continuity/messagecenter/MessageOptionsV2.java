/*
 * Parcels message options made of priority, timeout, a list of strings called extras, and version.
 * writeToParcel hands ParcelUtils.writeLengthPrefixed a lambda that writes a leading 0 and then
 * the four fields into out. The Parcel constructor reads the four fields back in the same order.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import ipc.ParcelUtils;

import java.io.Serializable;
import java.util.List;

public class MessageOptionsV2 implements Parcelable {

    public MessageOptionsV2() {
    }

    /**
     * Reads priority, timeout, extras and version, in the order they follow the leading values.
     */
    public MessageOptionsV2(Parcel in, int headerLength) {
        priority = in.readInt();
        timeout = in.readInt();
        extras = (List) in.readSerializable();
        version = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeLengthPrefixed(out, flags, (header, f) -> writeToParcelInternal(out, header, f));
    }

    private void writeToParcelInternal(Parcel out, Parcel header, int flags) {
        // Written to out itself, ahead of priority.
        out.writeInt(0);
        // The order priority, timeout, extras, version must match the Parcel constructor exactly,
        // because a parcel holds values by position and carries no field names.
        out.writeInt(priority);
        out.writeInt(timeout);
        out.writeSerializable((Serializable) extras);
        out.writeInt(version);
    }

    public static final Parcelable.Creator<MessageOptionsV2> CREATOR = new MessageOptionsV2Creator();

    private int priority;

    private int timeout;

    private List<String> extras;

    /**
     * Stays 0 unless set.
     */
    private int version = 0;

}
