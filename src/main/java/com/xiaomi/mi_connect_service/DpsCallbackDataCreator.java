/*
 * Supplies the Parcelable.Creator that rebuilds DpsCallbackData from a Parcel by passing the
 * parcel to that class's Parcel constructor, and allocates typed arrays.
 */
package com.xiaomi.mi_connect_service;

import android.os.Parcel;
import android.os.Parcelable;

class DpsCallbackDataCreator implements Parcelable.Creator<DpsCallbackData> {
    DpsCallbackDataCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public DpsCallbackData createFromParcel(Parcel dataIn) {
        return new DpsCallbackData(dataIn);
    }

    @Override // android.os.Parcelable.Creator
    public DpsCallbackData[] newArray(int size) {
        return new DpsCallbackData[size];
    }
}
