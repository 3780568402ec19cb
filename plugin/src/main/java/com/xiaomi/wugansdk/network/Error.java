/*
 * Carries an HTTP code, a message and an optional response body, and writes them to a Parcel in
 * the order the Parcel constructor reads them back; changing one order without the other breaks
 * unparceling. Being abstract, it leaves CREATOR and describeContents to subclasses, and inside
 * this package its name hides java.lang.Error.
 */
package com.xiaomi.wugansdk.network;

import android.os.Parcel;
import android.os.Parcelable;

/** A failed network call: the HTTP code, a message and the server's answer, if any. */
public abstract class Error implements Parcelable {
    public int mCode;
    public String mMessage;
    public String mResponse;

    public Error(int httpCode, String errMsg) {
        this(httpCode, errMsg, null);
    }

    public Error(int httpCode, String errMsg, String response) {
        mCode = httpCode;
        mMessage = errMsg;
        mResponse = response;
    }

    protected Error(Parcel in) {
        mCode = in.readInt();
        mMessage = in.readString();
        mResponse = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCode);
        dest.writeString(mMessage);
        dest.writeString(mResponse);
    }

    @Override
    public String toString() {
        return String.format("net Error: code = %d, msg = %s, response = %s", mCode, mMessage, mResponse);
    }
}
