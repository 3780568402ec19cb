package com.xiaomi.continuity.netbus;

import android.os.Parcel;

import continuity.ipc.TextBuilder;

import java.util.Objects;

/**
 * Pair of local and remote IP addresses.
 */
public class IpAddress implements ParcelWritable {
    /**
     * Local IP address.
     */
    public final String localIp;

    /**
     * Remote IP address.
     */
    public final String remoteIp;
    /**
     * reading from Parcel.
     */
    public IpAddress(Parcel in) {
        // Reads local then remote, the order writeToParcel uses; a null remote string makes the
        // delegated constructor throw.
        this(in.readString(), in.readString());
    }

    /**
     * IpAddress
     *
     * @param localIp local IP address
     * @param remoteIp remote IP address, must not be null
     */
    public IpAddress(String localIp, String remoteIp) {
        // Only the remote address is required; localIp may be null.
        Objects.requireNonNull(remoteIp);
        this.localIp = localIp;
        this.remoteIp = remoteIp;
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("IpAddress{mLocalIP='")
                .append(localIp).append('\'')
                .append(", mRemoteIP='").append(remoteIp).append('\'')
                .append('}')
                .toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must stay in step with the Parcel constructor.
        out.writeString(localIp);
        out.writeString(remoteIp);
    }
}
