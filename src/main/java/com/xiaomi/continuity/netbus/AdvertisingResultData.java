/*
 * Carries a map of integer keys to integer values through a parcel. The map is written with
 * writeMap and read back with readHashMap using this class's loader, and toString prints it.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;

import java.util.HashMap;
import java.util.Map;

public final class AdvertisingResultData implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeMap(advResults);
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("AdvertisingResultData{mAdvResult=")
            .append(advResults)
            .append('}')
            .toString();
    }

    private AdvertisingResultData(Parcel in) {
        // readHashMap replaces the default empty map with a new HashMap built from the parcel's
        // entries.
        advResults = in.readHashMap(AdvertisingResultData.class.getClassLoader());
    }

    /**
     * The creator argument only selects this public overload; the private constructor does the
     * reading.
     */
    public AdvertisingResultData(Parcel in, AdvertisingResultDataTag creator) {
        this(in);
    }

    public static final Parcelable.Creator<AdvertisingResultData> CREATOR
        = new AdvertisingResultDataTag();

    private AdvertisingResultData() {}

    private Map<Integer, Integer> advResults = new HashMap();
}
