/*
 * Describes an incoming channel request to the accepting side: the client's trust level,
 * comparison number, package name and signature, the device platform type and the medium type. An
 * instance is built either from those six values or from a Parcel. writeToParcel and the Parcel
 * constructor carry the values in one fixed order, with no version or length prefix, so the two
 * must change together. ConfirmInfoV2.toConfirmInfo builds instances through the six-value
 * constructor.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The information of an incoming channel request.
 */
public class ConfirmInfo implements Parcelable {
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
     * Leaves every int at 0 and every string null.
     */
    public ConfirmInfo() {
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings are interleaved in this order: trust level, comparison number, package,
        // signature, platform type, medium type; the Parcel constructor reads exactly this
        // sequence.
        dest.writeInt(mTrustLevel);
        dest.writeString(mComparisonNumber);
        dest.writeString(mAppPackage);
        dest.writeString(mAppSignature);
        dest.writeInt(mDevicePlatformType);
        dest.writeInt(mMediumType);
    }

    public ConfirmInfo(int trustLevel, String comparisonNumber, String appPackage, String appSignature, int devicePlatformType, int mediumType) {
        this.mTrustLevel = trustLevel;
        this.mComparisonNumber = comparisonNumber;
        this.mAppPackage = appPackage;
        this.mAppSignature = appSignature;
        this.mDevicePlatformType = devicePlatformType;
        this.mMediumType = mediumType;
    }

    public ConfirmInfo(Parcel in) {
        mTrustLevel = in.readInt();
        mComparisonNumber = in.readString();
        mAppPackage = in.readString();
        mAppSignature = in.readString();
        mDevicePlatformType = in.readInt();
        mMediumType = in.readInt();
    }

    public static final Creator<ConfirmInfo> CREATOR = new ConfirmInfoCreator();
}
