/*
 * Parcels a priority, a timeout and a list of strings; the list is sent through Java
 * serialization.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class MessageOptions implements Parcelable {

    public MessageOptions() {
    }

    public MessageOptions(Parcel in) {
        priority = in.readInt();
        timeout = in.readInt();
        // The read order mirrors writeToParcel. A null list is written as a null marker and comes
        // back as null.
        extras = (List) in.readSerializable();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(priority);
        out.writeInt(timeout);
        // The list has to be a Serializable implementation such as ArrayList, or this cast throws
        // ClassCastException.
        out.writeSerializable((Serializable) extras);
    }

    public static final Parcelable.Creator<MessageOptions> CREATOR = new MessageOptionsCreator();

    private int priority;

    private int timeout;

    private List<String> extras;

}
