/*
 * Describes one established channel: local and peer ids, peer device, service, both addresses,
 * port, role, an SDK-socket flag and an optional key. writeToParcel and the Parcel constructor
 * must stay in lockstep field by field, since the format carries no version or field markers. The
 * key is written as an explicit length followed by the array. WipeTransKey zeroes that array in
 * place.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.ServiceName;

import continuity.ipc.TextBuilder;

/**
 * Class holds channel information.
 */
public class ChannelInfo implements Parcelable {
    /**
     * channel unique id
     */
    private int channelId;

    /**
     * peer side channel unique id
     */
    private int peerChannelId;

    /**
     * peer device id
     */
    private String deviceId;

    /**
     * service name
     */
    private ServiceName serviceName;

    /**
     * peer address
     */
    private String address;

    /**
     * local address
     */
    private String localAddress;

    /**
     * peer port
     */
    private int port;

    /**
     * Whether this is an sdk socket.
     */
    private boolean isSdkSocket;

    /**
     * channel role
     */
    private int channelRole;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * There are no setters, so outside this class a ChannelInfo gets its values only through the
     * Parcel constructor.
     */
    private ChannelInfo() {
    }

    public String getAddress() {
        return address;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getChannelRole() {
        return channelRole;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public int getPeerChannelId() {
        return peerChannelId;
    }

    public int getPort() {
        return port;
    }

    public ServiceName getServiceName() {
        return serviceName;
    }

    public boolean isSdkSocket() {
        return isSdkSocket;
    }

    @Override
    public String toString() {
        // The text leaves out both addresses and the key, and wraps deviceId and serviceName in
        // quotes.
        return TextBuilder.startBuilder("ChannelInfo{channelId=")
                .append(channelId)
                .append(", peerChannelId=")
                .append(peerChannelId)
                .append(", deviceId='")
                .append(deviceId)
                .append('\'')
                .append(", serviceName='")
                .append(serviceName)
                .append('\'')
                .append(", port=")
                .append(port)
                .append(", channelRole=")
                .append(channelRole)
                .append(", isSdkSocket=")
                .append(isSdkSocket)
                .append('}')
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeInt(peerChannelId);
        dest.writeString(deviceId);
        dest.writeParcelable(serviceName, flags);
        dest.writeString(address);
        dest.writeInt(port);
        dest.writeInt(channelRole);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(isSdkSocket ? (byte) 1 : 0);
        dest.writeString(localAddress);
        // A null key and an empty key both go out as a bare length of 0 with no array after it,
        // while a 32-byte key writes 32 and then the array.
        if (transKey == null || transKey.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(transKey.length);
            dest.writeByteArray(transKey);
        }
    }

    private byte[] transKey;

    @SuppressWarnings("unused")
    ChannelInfo(Parcel in) {
        channelId = in.readInt();
        peerChannelId = in.readInt();
        deviceId = in.readString();
        serviceName = in.readParcelable(ServiceName.class.getClassLoader());
        address = in.readString();
        port = in.readInt();
        channelRole = in.readInt();
        isSdkSocket = in.readByte() != 0;
        localAddress = in.readString();
        int transKeyLen = in.readInt();
        // only a 32-byte key is read back, anything else leaves an empty key
        if (transKeyLen == 32) {
            transKey = new byte[transKeyLen];
            in.readByteArray(transKey);
        } else {
            transKey = new byte[0];
        }
    }

    public static final Creator<ChannelInfo> CREATOR = new ChannelInfoCreator();

    /**
     * Returns the stored array itself, so zeroing done later by WipeTransKey is seen by anyone
     * already holding this reference.
     */
    public byte[] getTransKey() {
        return transKey;
    }

    /**
     * wipe transKey.
     */
    public void WipeTransKey() {
        for (int i = 0; i < transKey.length; i++) {
            transKey[i] = 0;
        }
    }
}
