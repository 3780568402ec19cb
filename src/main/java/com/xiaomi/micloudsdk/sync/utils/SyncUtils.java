/*
 * Reads boolean sync options from a request's extras Bundle, letting the force flag override each
 * ignore flag.
 */
package com.xiaomi.micloudsdk.sync.utils;

import android.os.Bundle;

import com.xiaomi.micloudsdk.utils.MiCloudConstants;

public class SyncUtils {
    public static final String TAG = "SyncUtils";

    /**
     * A missing key reads as false; extras must be non-null, as every method here dereferences it.
     */
    public static final boolean isForceSync(Bundle extras) {
        return extras.getBoolean(MiCloudConstants.SYNC.SYNC_EXTRAS_FORCE, false);
    }

    public static final boolean isIgnoreBatteryLow(Bundle extras) {
        boolean ignoreBatreryLow = extras.getBoolean("micloud_ignore_battery_low", false);
        // Force wins over the key read above: force true with the key absent still returns true.
        if (extras.getBoolean(MiCloudConstants.SYNC.SYNC_EXTRAS_FORCE, false)) {
            return true;
        }
        return ignoreBatreryLow;
    }

    public static final boolean isIgnoreWifiSettings(Bundle extras) {
        boolean ignoreWifiSettings = extras.getBoolean("micloud_ignore_wifi_settings", false);
        if (extras.getBoolean(MiCloudConstants.SYNC.SYNC_EXTRAS_FORCE, false)) {
            return true;
        }
        return ignoreWifiSettings;
    }

    public static final boolean isIgnoreTemperature(Bundle extras) {
        boolean ignoreTemperature = extras.getBoolean("micloud_ignore_temperature", false);
        // Same force-first rule as the battery and Wi-Fi checks.
        if (extras.getBoolean(MiCloudConstants.SYNC.SYNC_EXTRAS_FORCE, false)) {
            return true;
        }
        return ignoreTemperature;
    }
}
