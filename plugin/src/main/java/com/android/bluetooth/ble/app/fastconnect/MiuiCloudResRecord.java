/*
 * Holds one device's resource settings as public mutable fields. A no-argument constructor fills
 * in the few non-zero defaults, getVersion exposes the version, and toString flattens selected
 * fields into a single log line. resoucesIntegrityCheck compares another record's picture counts
 * with this one and uses toString to log both records when they differ. Callers write the fields
 * directly, and nothing in this class checks their values.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.util.Log;

import org.w3c.dom.Document;

/**
 * Per-device resource settings. Fields left unset keep their defaults: false, 0, empty strings,
 * plus the non-zero values set below.
 */
public class MiuiCloudResRecord {
    public boolean mAllowSync;
    /**
     * Starts as an empty string, so toString prints nothing after the label instead of "null"
     * until a caller assigns an id.
     */
    public String mDeviceId = "";
     public boolean mDisableDynamic;
    public boolean mDisabled;
    public boolean mSupportFakeReconnect;
    public int mIntervalAlphaAnimation;
    public int mIntervalAnimationCheck;
    public int mIntervalFind;
    public int mIntervalReset;
    public int mIntervalConnecting;
    public int mIntervalSettings;
    public int mIntervalSuccess;
    public int mLayout;
    public boolean mIsTwoAnimation;
    public int mVersion;
    public boolean mShowNewNotify;
    public boolean mInfoHeadsetSettings;
    public boolean mInfoHeadsetSettingsT;
    public long mMiniVersionSettings;
    public final long mMiniVersionStartActivity;
    public boolean mFindAnimationOneShot;
    /**
     * Set to empty in the constructor rather than here, so it is non-null once construction
     * finishes.
     */
    public String mMiniStringVersionHeadsetSettings;
    public String mMiniStringVersionHeadsetSettingsT;
    public int mPicNum1FindHeadset;
    public int mPicNum4ResetHeadset;
    public int mPicNum5SettingsHeadset;
    public int mPicNum2Connecting;
    public int mPicNum3ConnectSuccess;
    public String mPicSuffix = "";
    public boolean mIsSound;
    public boolean mShowNewFeature;
    public boolean mSupportLossless;
    public int mResetSeconds;
    /**
     * Starts null, and toString prints "null" for it until a caller assigns a parsed document.
     */
    public Document mRecordDocument;
    public int mType;
    public boolean mHasMoreSettings;
    public String mDeviceName = "";
    public boolean mFindIndexZero;
    public boolean mTwsHeadset;
    public boolean mSupportHarman;
    public boolean mIsStaticPicture;
    public boolean mGoConnectingDirect;
    /**
     * Tag for the error lines written by resoucesIntegrityCheck.
     */
    private static final String TAG = "MiuiCloudResRecord_Plugin";
    /**
     * Defaults to true, unlike the other booleans.
     */
    public boolean mUseBackgroundPicture = true;

    /**
     * Field initializers run before this body, so mDeviceId, mPicSuffix, mDeviceName and
     * mUseBackgroundPicture already hold their defaults here.
     */
    public MiuiCloudResRecord() {
        // Long.MAX_VALUE, so no version can be larger than this default until a record supplies
        // its own value.
        this.mMiniVersionSettings = 9223372036854775807L;
        this.mMiniStringVersionHeadsetSettings = "";
        this.mMiniStringVersionHeadsetSettingsT = "";
        // Final and the same for every instance, so no record can change it.
        this.mMiniVersionStartActivity = 305001000;
    }

    /**
     * Returns 0 until a caller assigns mVersion, because this class never sets it.
     */
    public int getVersion() {
        return this.mVersion;
    }

    @Override
    public String toString() {

        // Each entry begins with a space, so the result starts with a space and can be appended
        // straight after other log text.
        StringBuilder toStringBuilder = new StringBuilder();
        toStringBuilder.append(" document:").append(mRecordDocument);
        toStringBuilder.append(" deviceId:").append(this.mDeviceId);
        toStringBuilder.append(" version:").append(this.mVersion);
        toStringBuilder.append(" disabled:").append(this.mDisabled);
        toStringBuilder.append(" disable_dynamic:").append(this.mDisableDynamic);
        toStringBuilder.append(" type:").append(this.mType);
        toStringBuilder.append(" layout:").append(this.mLayout);
        toStringBuilder.append(" reset_seconds:").append(this.mResetSeconds);
        toStringBuilder.append(" picture_suffix:").append(this.mPicSuffix);
        toStringBuilder.append(" tws_headset:").append(this.mTwsHeadset);
        toStringBuilder.append(" has_more_settings:").append(this.mHasMoreSettings);
        toStringBuilder.append(" info_headset_settings:").append(this.mInfoHeadsetSettings);
        toStringBuilder.append(" info_headset_settings_t:").append(this.mInfoHeadsetSettingsT);
        // A record that never received its own value prints 9223372036854775807 here.
        toStringBuilder.append(" mini_version_settings:").append(this.mMiniVersionSettings);
        toStringBuilder.append(" mini_version_hs_settings:").append(this.mMiniStringVersionHeadsetSettings);
        toStringBuilder.append(" mini_version_hs_settings_t:").append(this.mMiniStringVersionHeadsetSettingsT);
        toStringBuilder.append(" support_fake_reconnect:").append(this.mSupportFakeReconnect);
        toStringBuilder.append(" support_new_notify").append(this.mShowNewNotify);
        toStringBuilder.append(" is_sound").append(this.mIsSound);
        toStringBuilder.append(" support_lossless").append(this.mSupportLossless);
        toStringBuilder.append(" support_harman").append(this.mSupportHarman);
        // Fields not appended here, such as the intervals, mDeviceName, mAllowSync and
        // mUseBackgroundPicture, never show up in this text.
        toStringBuilder.append(" find:").append(this.mPicNum1FindHeadset);
        toStringBuilder.append(" connecting:").append(this.mPicNum2Connecting);
        toStringBuilder.append(" connected:").append(this.mPicNum3ConnectSuccess);
        toStringBuilder.append(" reset:").append(this.mPicNum4ResetHeadset);
        toStringBuilder.append(" settings:").append(this.mPicNum5SettingsHeadset);
        // The boolean is printed as true or false under this label, not as a number.
        toStringBuilder.append(" num_dynamic_animation:").append(this.mIsTwoAnimation);
        toStringBuilder.append(" static_support:").append(this.mIsStaticPicture);
        return toStringBuilder.toString();
    }

    /**
     * Compares only the five picture counts with this record; version, suffix and all other fields
     * are ignored. A null argument or any mismatch returns false and logs both records at error
     * level.
     */
    public boolean resoucesIntegrityCheck(MiuiCloudResRecord resourceRecord) {
        // The null test comes first, and || short-circuits, so a null argument never has its
        // fields read. For example, counts of 3,4,5,6,7 against 3,4,5,6,8 fail on the fifth
        // comparison and return false.
        if (resourceRecord == null ||
                resourceRecord.mPicNum1FindHeadset != this.mPicNum1FindHeadset ||
                resourceRecord.mPicNum2Connecting != this.mPicNum2Connecting ||
                resourceRecord.mPicNum3ConnectSuccess != this.mPicNum3ConnectSuccess ||
                resourceRecord.mPicNum4ResetHeadset != this.mPicNum4ResetHeadset ||
                resourceRecord.mPicNum5SettingsHeadset != this.mPicNum5SettingsHeadset)
        {
            // The combined condition does not show which case failed, so null is tested again to
            // pick the right message and avoid calling toString on null.
            if (resourceRecord != null) {
                Log.e(TAG, "resoucesIntegrityCheck resourceRecord: " + resourceRecord.toString()
                        + ", currentRecord: " + this.toString());
            } else {
                Log.e(TAG, "resoucesIntegrityCheck resourceRecord null");
            }
            return false;
        } else {
            // Reached only when the argument is non-null and all five counts match, even if every
            // other field differs.
            return true;
        }
    }
}
