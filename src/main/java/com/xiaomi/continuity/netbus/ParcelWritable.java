package com.xiaomi.continuity.netbus;

import android.os.Parcel;

/**
 * Object that can write itself into a {@link Parcel}.
 */
public interface ParcelWritable {
    /**
     * writeToParcel
     *
     * @param out target parcel
     * @param flags flags
     */
    void writeToParcel(Parcel out, int flags);
}
