/*
 * Parcelable.Creator behind GetTargetInfoResponse.CREATOR. It rebuilds one response from a Parcel
 * through its package-private constructor, and it allocates arrays for the framework.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import android.os.Parcel;
import android.os.Parcelable;

class GetTargetInfoResponseCreator implements Parcelable.Creator {
    @Override
    public GetTargetInfoResponse createFromParcel(Parcel source) {
        return new GetTargetInfoResponse(source);
    }

    @Override
    public GetTargetInfoResponse[] newArray(int size) {
        return new GetTargetInfoResponse[size];
    }
}
