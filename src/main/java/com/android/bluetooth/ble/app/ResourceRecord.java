/*
 * Mutable record of one cloud resource's settings and capability flags, kept in public fields that
 * other code fills and reads directly. checkResourcesIntegrity compares two records by their five
 * state integers: find, connecting, connected, reset and settings. toString prints most fields for
 * logging.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import org.w3c.dom.Document;

public class ResourceRecord {
    private static String TAG = "MiuiCloudResRecord";
    /**
     * Has the same value in every record, and is neither compared nor printed.
     */
    public final long resourceVersionCode = 305001000L;
    public int connectedState;
    public int connectingState;
    public Document document;
    public int findState;
    public boolean hasMoreSettings;
    public boolean infoHeadsetSettings;
    public boolean infoHeadsetSettingsT;
    public boolean isSound;
    public int layout;
    /**
     * Set to Long.MAX_VALUE, the largest long, until a value is assigned.
     */
    public long miniVersionSettings = Long.MAX_VALUE;
    public String miniVersionHsSettings = "";
    public String miniVersionHsSettingsT = "";
    public int resetSeconds;
    public int resetState;
    public int settingsState;
    public boolean supportFakeReconnect;
    public boolean supportHarman;
    public int supportHidReconnect;
    public boolean supportLossless;
    public boolean supportNewNotify;
    public boolean supportsDynamicAnimation;
    public boolean tweHeadset;
    public int type;
    public int version;
    public boolean disabled = false;
    public boolean disableDynamic;
    public boolean findAnimationOneShot;
    public String deviceId = "";
    public String pictureSuffix = "";
    public boolean staticSupport;
    public int reservedIntH;
    public int reservedIntI;
    public int reservedIntJ;
    public int reservedIntK;
    public int reservedIntL;
    public int reservedIntM;
    public int reservedIntN;
    public boolean reservedBoolL;
    public boolean reservedBoolM;
    public boolean reservedBoolO;
    public boolean reservedBoolP;
    public boolean reservedBoolR;
    public String reservedStringC = "";
    /**
     * A new record starts as ready and not disabled. Every other int and boolean field starts at 0
     * or false, the string fields start at "", and document starts as null.
     */
    public boolean ready = true;

    public int getVersion() {
        return this.version;
    }

    /**
     * Compares only the five state integers of the given record with this one's and ignores every
     * other field, including version and deviceId. On a mismatch or a null argument it logs both
     * records and returns false.
     */
    public boolean checkResourcesIntegrity(ResourceRecord resourceRecord) {
        if (resourceRecord != null && resourceRecord.findState == this.findState && resourceRecord.connectingState == this.connectingState && resourceRecord.connectedState == this.connectedState && resourceRecord.resetState == this.resetState && resourceRecord.settingsState == this.settingsState) {
            return true;
        }
        if (resourceRecord != null) {
            Log.e(TAG, "resoucesIntegrityCheck resourceRecord: " + resourceRecord.toString() + ", currentRecord: " + toString());
        } else {
            Log.e(TAG, "resoucesIntegrityCheck resourceRecord null");
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" document:").append(this.document);
        sb.append(" deviceId:").append(this.deviceId);
        sb.append(" version:").append(this.version);
        sb.append(" disabled:").append(this.disabled);
        sb.append(" disable_dynamic:").append(this.disableDynamic);
        sb.append(" type:").append(this.type);
        sb.append(" layout:").append(this.layout);
        sb.append(" reset_seconds:").append(this.resetSeconds);
        sb.append(" picture_suffix:").append(this.pictureSuffix);
        sb.append(" tws_headset:").append(this.tweHeadset);
        sb.append(" has_more_settings:").append(this.hasMoreSettings);
        sb.append(" info_headset_settings:").append(this.infoHeadsetSettings);
        sb.append(" info_headset_settings_t:").append(this.infoHeadsetSettingsT);
        sb.append(" mini_version_settings:").append(this.miniVersionSettings);
        sb.append(" mini_version_hs_settings:").append(this.miniVersionHsSettings);
        sb.append(" mini_version_hs_settings_t:").append(this.miniVersionHsSettingsT);
        sb.append(" support_fake_reconnect:").append(this.supportFakeReconnect);
        sb.append(" support_hid_reconnect").append(this.supportHidReconnect);
        sb.append(" support_new_notify").append(this.supportNewNotify);
        sb.append(" is_sound").append(this.isSound);
        sb.append(" support_lossless").append(this.supportLossless);
        sb.append(" support_harman").append(this.supportHarman);
        sb.append(" find:").append(this.findState);
        sb.append(" connecting:").append(this.connectingState);
        sb.append(" connected:").append(this.connectedState);
        sb.append(" reset:").append(this.resetState);
        sb.append(" settings:").append(this.settingsState);
        sb.append(" num_dynamic_animation:").append(this.supportsDynamicAnimation);
        sb.append(" static_support:").append(this.staticSupport);
        return sb.toString();
    }
}
