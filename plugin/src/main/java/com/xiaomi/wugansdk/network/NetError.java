/*
 * Network failure carrying an HTTP code, a message and, optionally, a response body, and able to
 * cross process boundaries as a Parcelable. Fields and parcel layout belong to Error, so
 * writeToParcel and the Parcel constructor both delegate to it and must stay paired.
 */
package com.xiaomi.wugansdk.network;

import android.os.Parcel;
import android.os.Parcelable;

public class NetError extends Error {
    public static final Parcelable.Creator<NetError> CREATOR = new Parcelable.Creator<NetError>() {
        @Override
        public NetError createFromParcel(Parcel in) {
            return new NetError(in);
        }

        @Override
        public NetError[] newArray(int size) {
            return new NetError[size];
        }
    };

    public NetError(int httpCode, String errMsg) {
        super(httpCode, errMsg);
    }

    public NetError(int httpCode, String errMsg, String response) {
        super(httpCode, errMsg, response);
    }

    protected NetError(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
