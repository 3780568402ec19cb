/*
 * Reads a TopicConfig framed by a leading length int. After construction the cursor moves to the
 * start of the frame plus that length.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

class TopicConfigCreator implements Parcelable.Creator<TopicConfig> {

    @Override
    public TopicConfig createFromParcel(Parcel in) {
        int headerLength = in.readInt();
        int base = in.dataPosition();
        int version = in.readInt();
        // The int read after the length is handed to the constructor as its headerLength argument.
        TopicConfig newConfig = new TopicConfig(in, version);
        // Realigns no matter how much TopicConfig consumed: with base 100 and headerLength 24,
        // reading resumes at 124.
        in.setDataPosition(base + headerLength);
        return newConfig;
    }

    @Override
    public TopicConfig[] newArray(int size) {
        return new TopicConfig[size];
    }
}
