/*
 * Extends the four client channel settings with a user string and a Bundle of optional values, and
 * its setters return this so calls can be chained. toClientChannelOptions and the constructor
 * taking a ClientChannelOptions convert between the two forms, dropping or nulling the two extra
 * fields. writeToParcel writes a format version and then all six fields inside a
 * ParcelUtils.writeLengthPrefixed callback. The Parcel constructor takes that version as a
 * parameter and expects the parcel to be positioned just after it.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;
import ipc.ParcelUtils;

/**
 * Class holds the connection config for a continuity channel.
 */
public class ClientChannelOptionsV2 implements Parcelable{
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

    /** User data. */
    private String userData;

    /** Optional values. */
    private Bundle optionalValues;

    public ClientChannelOptionsV2(){
    }

    /**
     * Only the four shared settings survive the conversion, so a V2 with userData "x" becomes a
     * ClientChannelOptions with no trace of it.
     */
    public ClientChannelOptions toClientChannelOptions() {
        ClientChannelOptions options = new ClientChannelOptions();
        options.setConnectMediumType(connectMediumType);
        options.setTrustLevel(trustLevel);
        options.setTimeout(timeout);
        options.setProtocolType(protocolType);
        return options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getConnectMediumType() {
        return connectMediumType;
    }

    public Bundle getOptionalValues() {
        return optionalValues;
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

    public String getUserData() {
        return userData;
    }

    public ClientChannelOptionsV2 setConnectMediumType(int connectMediumType) {
        this.connectMediumType = connectMediumType;
        return this;
    }

    public ClientChannelOptionsV2 setOptionalValues(Bundle optionalValues) {
        this.optionalValues = optionalValues;
        return this;
    }

    public ClientChannelOptionsV2 setProtocolType(int protocolType) {
        this.protocolType = protocolType;
        return this;
    }

    public ClientChannelOptionsV2 setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public ClientChannelOptionsV2 setTrustLevel(int trustLevel) {
        this.trustLevel = trustLevel;
        return this;
    }

    public ClientChannelOptionsV2 setUserData(String userData) {
        this.userData = userData;
        return this;
    }

    @Override
    public String toString() {
        // userData is shown only when non-null, and optionalValues only as its entry count, never
        // its contents; a two-entry Bundle prints as ", optionalValues=2".
        return TextBuilder.startBuilder("ChannelOptions{connectMediumType=")
                .append(connectMediumType)
                .append(", trustLevel=")
                .append(trustLevel)
                .append(", timeout=")
                .append(timeout)
                .append(", protocolType=")
                .append(protocolType)
                .append(userData != null ? TextBuilder.startBuilder(", userData=").append(userData).toString() : "")
                .append(optionalValues != null ? TextBuilder.startBuilder(", optionalValues=")
                        .append(optionalValues.size()).toString() : "")
                .append('}')
                .toString();
    }

    /**
     * Parcel format version.
     */
    private static final int localVer = 0;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeLengthPrefixed(dest, flags, (p, flag) -> {
            // The version is written before the fields, and the reader reads it separately and
            // passes it in as ver, so it must stay the first value.
            dest.writeInt(localVer);
            dest.writeInt(connectMediumType);
            dest.writeInt(trustLevel);
            dest.writeInt(timeout);
            dest.writeInt(protocolType);
            dest.writeString(userData);
            dest.writeBundle(optionalValues);
        });
    }

    public static final Creator CREATOR = new ClientChannelOptionsV2Creator();

    @SuppressWarnings("unused")
    public ClientChannelOptionsV2(Parcel in, int ver) {
        connectMediumType = in.readInt();
        trustLevel = in.readInt();
        timeout = in.readInt();
        protocolType = in.readInt();
        userData = in.readString();
        optionalValues = in.readBundle();
    }

    /**
     * Copies the four shared settings and sets both V2-only fields to null, so a round trip
     * through toClientChannelOptions gives back the same four ints.
     */
    public ClientChannelOptionsV2(ClientChannelOptions options) {
        connectMediumType = options.getConnectMediumType();
        trustLevel = options.getTrustLevel();
        timeout = options.getTimeout();
        protocolType = options.getProtocolType();
        userData = null;
        optionalValues = null;
    }
}
