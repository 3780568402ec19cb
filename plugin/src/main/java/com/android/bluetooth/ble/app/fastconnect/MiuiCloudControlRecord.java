/*
 * Holds one device's cloud-control settings in package-private fields, which other classes in this
 * package read and write directly; toString formats them for logging.
 */
package com.android.bluetooth.ble.app.fastconnect;

/**
 * The control record for cloud control.
 */
public class MiuiCloudControlRecord {
    /**
     * Starts as an empty string, but every constructor overwrites it with the argument, which may
     * be null.
     */
    String mDeviceId = "";
    int mVersion;
    boolean mDisabled;
    boolean mForceUpdate;
    String mBucket;
    boolean mUseCdn;
    /**
     * With the six-argument constructor, mIsStaticPicture stays false and mPublicKey stays null;
     * the seven-argument constructor sets only the picture flag.
     */
    boolean mIsStaticPicture;
    String mPublicKey;


    public MiuiCloudControlRecord(String deviceId, int version, boolean disable, boolean forceUpdate, String bucket, boolean cdn) {
        mDeviceId = deviceId;
        mVersion = version;
        mDisabled = disable;
        mForceUpdate = forceUpdate;
        mBucket = bucket;
        mUseCdn = cdn;
    }

    public MiuiCloudControlRecord(String deviceId, int version, boolean disable, boolean forceUpdateschame, String bucket, boolean cdn, boolean b) {
        mDeviceId = deviceId;
        mVersion = version;
        mDisabled = disable;
        mForceUpdate = forceUpdateschame;
        mBucket = bucket;
        mUseCdn = cdn;
        mIsStaticPicture = b;
    }

    public MiuiCloudControlRecord(String deviceId, int version, boolean disable, boolean forceUpdateschame, String bucket, boolean cdn, boolean b, String publicKey) {
        mDeviceId = deviceId;
        mVersion = version;
        mDisabled = disable;
        mForceUpdate = forceUpdateschame;
        mBucket = bucket;
        mUseCdn = cdn;
        mIsStaticPicture = b;
        mPublicKey = publicKey;
    }

    /**
     * Builds a list of label-value pairs, each with a leading space, for example " deviceId: abc
     * version: 3 disabled: false ..."; a null field prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder toStringBuilder = new StringBuilder();
        toStringBuilder.append(" deviceId: ").append(this.mDeviceId);
        toStringBuilder.append(" version: ").append(this.mVersion);
        toStringBuilder.append(" disabled: ").append(this.mDisabled);
        toStringBuilder.append(" bucket: ").append(this.mBucket);
        toStringBuilder.append(" useCdn: ").append(this.mUseCdn);
        toStringBuilder.append(" isStaticPicture: ").append(this.mIsStaticPicture);
        toStringBuilder.append(" remote public key: ").append(this.mPublicKey);
        return toStringBuilder.toString();
    }
}
