/*
 * Parcelable wrapper around one untyped map of discovery results, sent with Parcel.writeMap and
 * restored with readHashMap.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class DiscoveryResultData implements Parcelable {
    private Map discResult = new HashMap();

    private DiscoveryResultData() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DiscoveryResultData{" +
                "mDiscResult=" + discResult +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeMap(discResult);
    }

    private DiscoveryResultData(Parcel in) {
        // Values are resolved with this class's class loader, so any Parcelable stored in the map
        // must be loadable by it; the empty initial map is replaced by what the Parcel holds.
        discResult = in.readHashMap(DiscoveryResultData.class.getClassLoader());
    }

    public DiscoveryResultData(Parcel parcel, DiscoveryResultDataCreator creator) {
        this(parcel);
    }

    public static final Creator CREATOR = new DiscoveryResultDataCreator();
}
