/*
 * Callback that serializes its payload into a Parcel using the given flags.
 */
package ipc;

import android.os.Parcel;

public interface ParcelWriter {
    void writeToParcel(Parcel parcel, int flags);
}
