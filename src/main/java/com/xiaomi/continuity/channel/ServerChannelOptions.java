/*
 * Parcelable options for starting a channel server, carrying only a trust level. writeToParcel
 * writes that single int, and registerChannelListener reads the trust level to build its listener
 * wrapper.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerChannelOptions implements Parcelable {

    public static final Creator CREATOR = new ServerChannelOptionsCreator();

    private final int mTrustLevel;

    public ServerChannelOptions(int trustLevel) {
        mTrustLevel = trustLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTrustLevel() {
        return mTrustLevel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mTrustLevel);
    }

}
