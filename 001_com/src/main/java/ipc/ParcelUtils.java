package ipc;

import android.os.Parcel;

public class ParcelUtils {
    // Writes a placeholder int, the payload, then patches the placeholder with the payload size
    public static void writeLengthPrefixed(Parcel parcel, int i, ParcelWriter parcelWriter) {
        int dataPosition = parcel.dataPosition();
        parcel.writeInt(0);
        int dataPosition2 = parcel.dataPosition();
        parcelWriter.writeToParcel(parcel, i);
        int dataPosition3 = parcel.dataPosition();
        // The prefix counts payload bytes only, not its own 4 bytes. A 12-byte payload writes 12,
        // and the position ends after the payload.
        parcel.setDataPosition(dataPosition);
        parcel.writeInt(dataPosition3 - dataPosition2);
        parcel.setDataPosition(dataPosition3);
    }
}
