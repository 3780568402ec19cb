/*
 * Acts as the Creator registered as KeyBagKeyInfo.CREATOR, rebuilding instances by passing the
 * Parcel to the protected constructor, which reads version then tag.
 */
package com.xiaomi.micloudkeybag;

import android.os.Parcel;
import android.os.Parcelable;

class KeyBagKeyInfoCreator implements Parcelable.Creator<KeyBagKeyInfo> {
    KeyBagKeyInfoCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public KeyBagKeyInfo createFromParcel(Parcel dataIn) {
        return new KeyBagKeyInfo(dataIn);
    }

    @Override // android.os.Parcelable.Creator
    public KeyBagKeyInfo[] newArray(int size) {
        return new KeyBagKeyInfo[size];
    }
}
