/*
 * Creator that rebuilds ServiceName objects from a Parcel through its Parcel constructor and
 * allocates typed arrays.
 */
package com.xiaomi.continuity;

import android.os.Parcel;
import android.os.Parcelable;

class ServiceNameCreator implements Parcelable.Creator<ServiceName> {

    @Override
    public ServiceName createFromParcel(Parcel parcel) {
        return new ServiceName(parcel);
    }

    @Override
    public ServiceName[] newArray(int size) {
        return new ServiceName[size];
    }
}
