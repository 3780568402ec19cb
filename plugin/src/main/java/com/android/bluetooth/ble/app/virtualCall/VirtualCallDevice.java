/*
 * Holds one discovered device's values, immutable after construction, and carries them across
 * processes as a Parcelable.
 */
package com.android.bluetooth.ble.app.virtualCall;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device found from a virtual call advertisement: its two phone numbers, BLE address, RSSI and
 * the switch bits of its service data. Parcelled in the order the settings screen reads
 * (address, name, phone number, then the ints).
 */
public class VirtualCallDevice implements Parcelable {

    public static final Creator<VirtualCallDevice> CREATOR = new Creator<VirtualCallDevice>() {
        @Override
        public VirtualCallDevice createFromParcel(Parcel in) {
            // Reads must follow writeToParcel exactly: address, second phone number, first phone
            // number, then version, rssi, feature and encryption.
            String bleAddr = in.readString();
            String phoneNum2 = in.readString();
            String phoneNum1 = in.readString();
            int version = in.readInt();
            int rssi = in.readInt();
            int feature = in.readInt();
            int encryption = in.readInt();
            // The constructor takes rssi before version, the reverse of the parcel order, so the
            // locals are passed by name rather than in read order.
            return new VirtualCallDevice(phoneNum1, phoneNum2, bleAddr, rssi, version, feature, encryption);
        }

        @Override
        public VirtualCallDevice[] newArray(int size) {
            return new VirtualCallDevice[size];
        }
    };

    private final String phoneNum1;
    private final String phoneNum2;
    private final String bleAddr;
    private final int rssi;
    private final int version;
    private final int feature;
    private final int encryption;

    public VirtualCallDevice(String phoneNum1, String phoneNum2, String bleAddr, int rssi, int version,
            int feature, int encryption) {
        this.phoneNum1 = phoneNum1;
        this.phoneNum2 = phoneNum2;
        this.bleAddr = bleAddr;
        this.rssi = rssi;
        this.version = version;
        this.feature = feature;
        this.encryption = encryption;
    }

    public String getPhoneNum1() {
        return phoneNum1;
    }

    public String getPhoneNum2() {
        return phoneNum2;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public int getRssi() {
        return rssi;
    }

    public int getVersion() {
        return version;
    }

    public int getFeature() {
        return feature;
    }

    public int getEncryption() {
        return encryption;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order or the number of fields requires the same change in CREATOR. A
        // Parcel holds no field names, so a mismatch shifts values into the wrong fields.
        dest.writeString(bleAddr);
        dest.writeString(phoneNum2);
        dest.writeString(phoneNum1);
        dest.writeInt(version);
        dest.writeInt(rssi);
        dest.writeInt(feature);
        dest.writeInt(encryption);
    }
}
