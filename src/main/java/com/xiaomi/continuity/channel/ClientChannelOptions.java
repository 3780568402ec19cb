/*
 * Holds four integer settings for opening a client channel: medium type, trust level, timeout and
 * protocol type. Plain setters fill them in. writeToParcel and the Parcel constructor carry them
 * as four ints in one fixed order, with no version or length prefix, so both sides must change
 * together.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;

/**
 * Class holds the connection config for a continuity channel.
 */
public class ClientChannelOptions implements Parcelable{

    /**
     * connect medium type
     */
        private int connectMediumType;

    /**
     * trust level
     */
        private int trustLevel;

    /**
     * connect operation timeout
     */
        private int timeout;

    /**
     * protocol type
     */
        private int protocolType;

    /**
     * Every field stays 0 until its setter is called.
     */
    public ClientChannelOptions(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getConnectMediumType() {
        return connectMediumType;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getTrustLevel() {
        return trustLevel;
    }

    /**
     * Unlike ClientChannelOptionsV2, these setters return nothing, so calls cannot be chained.
     */
    public void setConnectMediumType(int connectMediumType) {
        this.connectMediumType = connectMediumType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTrustLevel(int trustLevel) {
        this.trustLevel = trustLevel;
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("ChannelOptions{, connectMediumType=")
                .append(connectMediumType)
                .append(", trustLevel=")
                .append(trustLevel)
                .append(", timeout=")
                .append(timeout)
                .append(", protocolType=")
                .append(protocolType)
                .append('}')
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is medium type, trust level, timeout, protocol type; the Parcel constructor
        // reads the same four ints in the same order, and reordering either side would mix the
        // values up.
        dest.writeInt(connectMediumType);
        dest.writeInt(trustLevel);
        dest.writeInt(timeout);
        dest.writeInt(protocolType);
    }

    public static final Creator CREATOR = new ClientChannelOptionsCreator();

    @SuppressWarnings("unused")
    ClientChannelOptions(Parcel in) {
        connectMediumType = in.readInt();
        trustLevel = in.readInt();
        timeout = in.readInt();
        protocolType = in.readInt();
    }
}
