/*
 * Moves two byte arrays and an int type between parcels. Writing hands a callback to
 * ParcelUtils.writeLengthPrefixed, which supplies both the target parcel and a separate header
 * parcel. The body goes to out, and only a single 0 int goes to the header. Reading starts after
 * the creator has consumed two leading ints, then takes the lengths, arrays and type in the same
 * order the callback wrote them.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import ipc.ParcelUtils;
import logging.Logger;

/**
 * Same two arrays as MessageData plus a trailing int type. Writing goes through
 * ParcelUtils.writeLengthPrefixed.
 */
public class MessageDataV2 implements Parcelable {

    private static final String LOG_TAG = "message-center-MessageData";

    public static final Parcelable.Creator<MessageDataV2> CREATOR = new MessageDataV2Creator();

    public MessageDataV2() {
    }

    public MessageDataV2(Parcel in, int headerLength) {
        readFromParcel(in, headerLength);
    }

    public void readFromParcel(Parcel in, int headerLength) {
        int baseLength = in.readInt();
        // Lengths of 0, below 0, or 1,048,576 and up give an empty array, whose size must still
        // match the length readByteArray finds next.
        if (baseLength > 0 && baseLength < (1024 * 1024)) {
            baseData = new byte[baseLength];
        } else {
            Logger.i(LOG_TAG, "baseLength less than 0 or greater than or equal 1MByte");
            baseData = new byte[0];
        }
        in.readByteArray(baseData);

        int extendLength = in.readInt();
        if (extendLength > 0 && extendLength < (1024 * 1024)) {
            extendData = new byte[extendLength];
        } else {
            Logger.i(LOG_TAG, "extendLength less than 0 or greater than or equal 1MByte");
            extendData = new byte[0];
        }

        in.readByteArray(extendData);

        // type comes last because writeToParcelInternal writes it after both arrays.
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeLengthPrefixed(out, flags, (header, f) -> writeToParcelInternal(out, header, f));
    }

    private void writeToParcelInternal(Parcel out, Parcel header, int flags) {
        // This 0 goes into the header parcel given by writeLengthPrefixed, not into out.
        header.writeInt(0);
        // Null or oversized arrays are swapped for an empty one in the field before writing, so
        // the length int and the written array always agree.
        if (baseData == null || baseData.length >= (1024 * 1024)) {
            Logger.i(LOG_TAG, "baseData is null or greater than or equal 1MByte");
            baseData = new byte[0];
        }
        out.writeInt(baseData.length);
        out.writeByteArray(baseData);

        if (extendData == null || extendData.length >= (1024 * 1024)) {
            Logger.i(LOG_TAG, "extendData is null or greater than or equal 1MByte");
            extendData = new byte[0];
        }
        out.writeInt(extendData.length);
        out.writeByteArray(extendData);

        out.writeInt(type);
    }

    private byte[] baseData;
    private byte[] extendData;
    private int type;
}
