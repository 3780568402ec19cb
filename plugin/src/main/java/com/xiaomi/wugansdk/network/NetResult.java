/*
 * Parcelable holder for a response: status code, body text, and whether it came from a cache.
 */
package com.xiaomi.wugansdk.network;

import android.os.Parcel;
import android.os.Parcelable;

public class NetResult implements Parcelable {
    public static final Creator<NetResult> CREATOR = new Creator<NetResult>() {
        @Override
        public NetResult createFromParcel(Parcel in) {
            return new NetResult(in);
        }

        @Override
        public NetResult[] newArray(int size) {
            return new NetResult[size];
        }
    };
    public int mCode;
    public String mResponse;
    public boolean mIsCache = false;

    public NetResult() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, byte, string);
     * changing one side without the other garbles every field after the change.
     */
    protected NetResult(Parcel in) {
        mCode = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        mIsCache = in.readByte() != 0;
        mResponse = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCode);
        dest.writeByte((byte) (mIsCache ? 1 : 0));
        dest.writeString(mResponse);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return String.format("net Result: isCache = %s,code = %d, response = %s", String.valueOf(mIsCache), mCode, mResponse);
    }
}
