/*
 * Parcels one connection: the peer's DeviceInfo, medium type, connection id, trust level,
 * comparison number, private bytes and a medium-specific address. The address carries no type tag.
 * The reader picks its class from the mediumType it has already read, so writeToParcel and
 * readDetails depend on each other.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;

import java.util.Arrays;

public final class ConnectionInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(deviceInfo, flags);
        out.writeInt(mediumType);
        out.writeString(connectionId);
        out.writeInt(trustLevel);
        out.writeString(comparisonNumber);
        out.writeByteArray(privateData);
        // details is written inline after privateData. It must be null exactly when mediumType is
        // outside 1, 2, 32 and 128, or the reader consumes too little or too much.
        if (details != null) {
            details.writeToParcel(out, flags);
        }
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("ConnectionInfo{mDeviceInfo=")
                .append(deviceInfo)
                .append(", mMediumType=")
                .append(mediumType)
                .append(", mConnectionId='")
                .append(connectionId)
                .append('\'')
                .append(", mTrustLevel=")
                .append(trustLevel)
                .append(", mComparisonNumber=")
                .append(comparisonNumber)
                .append(", mPrivateData=")
                .append(Arrays.toString(privateData))
                .append('}')
                .toString();
    }

    private ConnectionInfo(Parcel in) {
        // The DeviceInfo class loader lets readParcelable resolve the class name that
        // writeParcelable stored.
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        mediumType = in.readInt();
        connectionId = in.readString();
        trustLevel = in.readInt();
        comparisonNumber = in.readString();
        privateData = in.createByteArray();
        readDetails(in);
    }

    public ConnectionInfo(Parcel in, ConnectionInfoCreator creator) {
        this(in);
    }

    // The medium type decides which address form follows in the parcel
    private void readDetails(Parcel in) {
        // With mediumType 2, a MacAddress2 is read from the bytes after privateData; 128 reads an
        // IpAddress. Any other value, such as 4, reads nothing and leaves details null.
        switch (mediumType) {
            case 1:
            case 2:
                details = new MacAddress2(in);
                break;

            case 32:
            case 128:
                details = new IpAddress(in);
                break;

            default:
                break;
        }
    }

    public static final Parcelable.Creator<ConnectionInfo> CREATOR
            = new ConnectionInfoCreator();

    private ConnectionInfo() {
    }

    private DeviceInfo deviceInfo;

    private int mediumType;

    private String connectionId;

    private int trustLevel;

    private String comparisonNumber;

    private byte[] privateData;

    private ParcelWritable details;
}
