/*
 * Two string tests that decide whether a cloud feature row applies; both answer false for null or
 * empty input.
 */
package com.android.bluetooth.ble.app.headset;

import android.text.TextUtils;

/**
 * Matches a plugin feature row: its deviceid cell is a comma-joined list of device ids, its
 * pluginversion entries are compared one by one.
 */
final class PluginMatcher {
    private PluginMatcher() {
    }

    static boolean matchesDevice(String deviceIds, String deviceId) {
        if (TextUtils.isEmpty(deviceIds) || TextUtils.isEmpty(deviceId)) {
            return false;
        }
        // For example, the list "A1, b2" matches "B2" because both sides are trimmed and compared
        // ignoring case. An empty entry from ",," never matches.
        for (String id : deviceIds.split(",")) {
            if (deviceId.trim().equalsIgnoreCase(id.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The compare is trimmed but exact and case-sensitive: "1.2 " matches "1.2", while "1.2" does
     * not match "1.20".
     */
    static boolean matchesVersion(String supportedVersion, String pluginVersion) {
        return !TextUtils.isEmpty(supportedVersion) && !TextUtils.isEmpty(pluginVersion)
                && supportedVersion.trim().equals(pluginVersion.trim());
    }
}
