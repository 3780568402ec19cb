/*
 * Parcels a device's identity and state: type, name, id, a uid hash, flags, a timestamp, the
 * discovery and connection medium type ints, and a cut-off flag. writeToParcel and the private
 * Parcel constructor walk these nine fields in the same order. A reordering in one breaks reading
 * in the other.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;

/**
 * Describe the device info.
 */
public final class DeviceInfo implements Parcelable {
    private int deviceType;

    private String deviceName;

    private String deviceId;

    private String uidHash;

    private int deviceFlags;

    private long timestamp;

    private int discMediumTypes;

    private int connMediumTypes;

    private boolean isCutOff;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(deviceType);
        out.writeString(deviceName);
        out.writeString(deviceId);
        out.writeString(uidHash);
        out.writeInt(deviceFlags);
        out.writeLong(timestamp);
        out.writeInt(discMediumTypes);
        out.writeInt(connMediumTypes);
        // isCutOff goes out as one byte, and the reader maps any nonzero byte to true.
        out.writeByte(isCutOff ? (byte) 1 : (byte) 0);
    }

    @Override
    public String toString() {
        // The text leaves out deviceFlags and timestamp. Integer.toHexString adds no prefix and
        // treats the value as unsigned, so 33 prints as 21 and -1 as ffffffff.
        return TextBuilder.startBuilder("DeviceInfo{mDeviceType=")
            .append(deviceType)
            .append(", mDeviceName='")
            .append(deviceName)
            .append('\'')
            .append(", mDeviceId='")
            .append(deviceId)
            .append('\'')
            .append(", mUidHash=")
            .append(uidHash)
            .append(", mDiscMediumTypes=")
            .append(Integer.toHexString(discMediumTypes))
            .append(", mConnMediumTypes=")
            .append(Integer.toHexString(connMediumTypes))
            .append(", mIsCutOff=")
            .append(isCutOff)
            .append('}')
            .toString();
    }

    private DeviceInfo(Parcel in) {
        this.deviceType = in.readInt();
        this.deviceName = in.readString();
        this.deviceId = in.readString();
        this.uidHash = in.readString();
        this.deviceFlags = in.readInt();
        this.timestamp = in.readLong();
        this.discMediumTypes = in.readInt();
        this.connMediumTypes = in.readInt();
        this.isCutOff = in.readByte() != 0;
    }

    /**
     * The creator argument only selects this public overload, which delegates to the private
     * reader.
     */
    public DeviceInfo(Parcel in, DeviceInfoCreator creator) {
        this(in);
    }

    public static final Creator<DeviceInfo> CREATOR = new DeviceInfoCreator();

    private DeviceInfo() {
    }
}
