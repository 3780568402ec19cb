package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import ipc.ParcelUtils;

/**
 * Carries only a topic string, written through ParcelUtils.writeLengthPrefixed.
 */
public class TopicConfig implements Parcelable {

    public TopicConfig(Parcel in, int headerLength) {
        topic = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeLengthPrefixed(out, flags, (header, f) -> writeToParcelInternal(header, f));
    }

    /**
     * The out here is the header parcel passed in by writeLengthPrefixed.
     */
    private void writeToParcelInternal(Parcel out, int flags) {
        // Leading header value, followed by the topic
        out.writeInt(0);
        out.writeString(topic);
    }

    private String topic;

    public static final Parcelable.Creator<TopicConfig> CREATOR = new TopicConfigCreator();
}
