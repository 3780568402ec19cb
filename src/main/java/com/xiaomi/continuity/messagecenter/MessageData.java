/*
 * Carries two byte arrays across a parcel. Each array is written as an explicit int length
 * followed by the array itself. writeToParcel and readFromParcel must stay in step field for
 * field. Both keep each array below 1024 * 1024 bytes and use an empty array outside that range.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import logging.Logger;

public class MessageData implements Parcelable {

    private static final String LOG_TAG = "message-center-MessageData";

    public static final Parcelable.Creator<MessageData> CREATOR = new MessageDataCreator();

    public MessageData() {
    }

    public MessageData(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        int baseLength = in.readInt();
        // readByteArray fills the array allocated here, so its size has to equal the length that
        // writeByteArray stored. A length of 0, a negative length, or one of 1,048,576 or more
        // gives an empty array.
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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null or oversized array is replaced in the field itself before writing, so the
        // explicit length and the stored array agree. A 1,048,576-byte array goes out, and stays
        // in the object, as an empty one; 1,048,575 bytes still pass.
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
    }

    public byte[] baseData;
    public byte[] extendData;
}
