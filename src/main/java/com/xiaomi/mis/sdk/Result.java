/*
 * Carries a call's outcome (success flag, numeric code, message) and flattens it into an Android
 * Parcel and back.
 */
package com.xiaomi.mis.sdk;

import android.os.Parcel;
import android.os.Parcelable;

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
        // Success is written as an int, 1 or 0, and the order success, code, message must match
        // the reading constructor.
        int successFlag;
        if (this.success) {
            successFlag = 1;
        } else {
            successFlag = 0;
        }
        dest.writeInt(successFlag);
        dest.writeInt(this.code);
        dest.writeString(this.message);
    }

    protected Result(Parcel in) {
        boolean success = true;
        // Reads in the order writeToParcel wrote; any nonzero int counts as true.
        if (in.readInt() == 0) {
            success = false;
        }
        this.success = success;
        this.code = in.readInt();
        this.message = in.readString();
    }
}
