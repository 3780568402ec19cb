// Stand-in for the Bluetooth finder HAL's AIDL parcelable android.hardware.bluetooth.finder.Eid
// (not in android-all): one ephemeral identifier as its bytes.
package android.hardware.bluetooth.finder;

import android.os.Parcel;
import android.os.Parcelable;

public class Eid implements Parcelable {
    public byte[] bytes;

    public static final Creator<Eid> CREATOR = new Creator<Eid>() {
        @Override
        public Eid createFromParcel(Parcel in) {
            Eid eid = new Eid();
            eid.bytes = in.createByteArray();
            return eid;
        }

        @Override
        public Eid[] newArray(int size) {
            return new Eid[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the array, without the size header that AIDL-generated parcelables write
        // first.
        dest.writeByteArray(bytes);
    }
}
