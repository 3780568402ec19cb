package com.xiaomi.mis.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable result carrying a success flag, a code and a message.
 */
public class Result implements Parcelable {
    public static final Creator CREATOR = new ResultCreator();
    public int code;
    public String message;
    public boolean success;

    public Result() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int i;
        if (this.success) {
            i = 1;
        } else {
            i = 0;
        }
        // The boolean is written as an int, 1 or 0, and the field order must stay success, code,
        // message to match Result(Parcel).
        dest.writeInt(i);
        dest.writeInt(this.code);
        dest.writeString(this.message);
    }

    protected Result(Parcel in) {
        boolean z = true;
        // Any nonzero int reads back as true.
        if (in.readInt() == 0) {
            z = false;
        }
        this.success = z;
        this.code = in.readInt();
        this.message = in.readString();
    }
}
