/*
 * Extends the incoming-request details of ConfirmInfo with user data and binary system data.
 * writeToParcel always writes version 1 and then all eight fields inside a
 * ParcelUtils.writeLengthPrefixed callback. The Parcel constructor receives the sender's version
 * as ver and reads the system data only when ver is at least 1, so parcels written with version 0,
 * which lack that field, still parse. toConfirmInfo narrows an instance to the six shared fields
 * for listeners that only take ConfirmInfo.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import ipc.ParcelUtils;

/**
 * The information of an incoming channel request.
 */
public class ConfirmInfoV2 implements Parcelable {
    /**
     * client trust level
     */
    private int mTrustLevel;
    /**
     * comparison number, for basic certification
     */
    private String mComparisonNumber;
    /**
     * client package name
     */
    private String mAppPackage;
    /**
     * client package signature
     */
    private String mAppSignature;
    /**
     * local device platform type
     */
    private int mDevicePlatformType;
    /**
     * network medium type
     */
    private int mMediumType;

    /**
     * User data.
     */
    private String mUserData;

    /**
     * System data, represented by a binary array.
     */
    private  byte[] mSystemData;

    public ConfirmInfoV2() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppPackage() {
        return mAppPackage;
    }

    public String getAppSignature() {
        return mAppSignature;
    }

    public String getComparisonNumber() {
        return mComparisonNumber;
    }

    public int getDevicePlatformType() {
        return mDevicePlatformType;
    }

    public int getMediumType() {
        return mMediumType;
    }

    public int getTrustLevel() {
        return mTrustLevel;
    }

    public String getUserData() {
        return mUserData;
    }

    /**
     * userData and systemData are dropped in this conversion.
     */
    public ConfirmInfo toConfirmInfo() {
        return new ConfirmInfo(mTrustLevel, mComparisonNumber, mAppPackage, mAppSignature, mDevicePlatformType, mMediumType);
    }

    /**
     * 1: add systemData
     */
    private static final int localVer = 1;

    /**
     * 1: add system data
     */
    private static final int verAddSystemData = 1;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeLengthPrefixed(dest, flags, (p, flag) -> {
            // Appending a field means raising localVer and gating its read on the new version,
            // just as the system data read is gated on verAddSystemData.
            dest.writeInt(localVer);
            dest.writeInt(mTrustLevel);
            dest.writeString(mComparisonNumber);
            dest.writeString(mAppPackage);
            dest.writeString(mAppSignature);
            dest.writeInt(mDevicePlatformType);
            dest.writeInt(mMediumType);
            dest.writeString(mUserData);
            dest.writeByteArray(mSystemData);
        });
    }

    public ConfirmInfoV2(int trustLevel, String comparisonNumber, String appPackage, String appSignature, int devicePlatformType, int mediumType, String userData, byte[] systemData) {
        this.mTrustLevel = trustLevel;
        this.mComparisonNumber = comparisonNumber;
        this.mAppPackage = appPackage;
        this.mAppSignature = appSignature;
        this.mDevicePlatformType = devicePlatformType;
        this.mMediumType = mediumType;
        this.mUserData = userData;
        this.mSystemData = systemData;
    }

    @SuppressWarnings("unused")
    public ConfirmInfoV2(Parcel in, int ver) {
        // The version itself is read by the caller and passed in as ver, so reading starts at the
        // trust level.
        mTrustLevel = in.readInt();
        mComparisonNumber = in.readString();
        mAppPackage = in.readString();
        mAppSignature = in.readString();
        mDevicePlatformType = in.readInt();
        mMediumType = in.readInt();
        mUserData = in.readString();
        // A version-0 parcel ends after userData, so for ver 0 mSystemData stays null, while for
        // ver 1 the array is read.
        if (ver >= verAddSystemData) {
            mSystemData = in.createByteArray();
        }
    }

    public static final Creator<ConfirmInfoV2> CREATOR = new ConfirmInfoV2Creator();
}
