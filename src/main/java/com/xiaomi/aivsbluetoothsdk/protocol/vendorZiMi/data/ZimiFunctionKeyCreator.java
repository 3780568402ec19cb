/*
 * Rebuilds ZimiFunctionKey objects from a Parcel through ZimiFunctionKey's Parcel constructor, and
 * allocates ZimiFunctionKey arrays of a requested size for Parcelable unmarshalling.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data
 * @ClassName: ZimiFunctionKeyCreator
 */
class ZimiFunctionKeyCreator implements Parcelable.Creator<ZimiFunctionKey> {
    @Override
    public ZimiFunctionKey createFromParcel(Parcel source) {
        // Parcel reads are positional, so the constructor must consume fields in the same order
        // they were written.
        return new ZimiFunctionKey(source);
    }

    @Override
    public ZimiFunctionKey[] newArray(int size) {
        return new ZimiFunctionKey[size];
    }
}
