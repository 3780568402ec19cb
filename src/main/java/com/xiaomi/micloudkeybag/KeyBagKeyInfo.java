/*
 * Holds an immutable key version and tag and carries them across a Parcel in the order long then
 * int, which the constructor and writeToParcel must both keep.
 */
package com.xiaomi.micloudkeybag;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyBagKeyInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new KeyBagKeyInfoCreator();
    public final long version;
    public final short tag;

    protected KeyBagKeyInfo(Parcel in) {
        this.version = in.readLong();
        // The tag is written as an int, so narrowing it here restores the original short.
        this.tag = (short) in.readInt();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.version);
        dest.writeInt(this.tag);
    }

    @Override
    public String toString() {
        return "KeyBagKeyInfo{version=" + this.version + ", tag=" + ((int) this.tag) + "}";
    }
}
