package ipc;

import android.os.Parcel;

public class ParcelUtils {
    // Writes a placeholder int, the payload, then patches the placeholder with the payload size
    public static void writeLengthPrefixed(Parcel parcel, int flags, ParcelWriter parcelWriter) {
        int lengthPosition = parcel.dataPosition();
        parcel.writeInt(0);
        int payloadStart = parcel.dataPosition();
        parcelWriter.writeToParcel(parcel, flags);
        int payloadEnd = parcel.dataPosition();
        // The prefix counts payload bytes only, not its own 4 bytes. A 12-byte payload writes 12,
        // and the position ends after the payload.
        parcel.setDataPosition(lengthPosition);
        parcel.writeInt(payloadEnd - payloadStart);
        parcel.setDataPosition(payloadEnd);
    }
}
