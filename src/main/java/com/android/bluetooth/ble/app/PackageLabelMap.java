/*
 * Maps three caller keys to localized labels that are read from resources once, at construction; a
 * lookup of any other key returns null.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class PackageLabelMap {
    private Map labels = new HashMap();

    /**
     * Static accessor that lets package code reach the private lookup on a given instance.
     */
    static String labelOf(PackageLabelMap self, String packageName) {
        return self.getLabel(packageName);
    }

    private String getLabel(String packageName) {
        return (String) this.labels.get(packageName);
    }

    PackageLabelMap(Context context) {
        this.labels.put("com.android.systemui", context.getString(R.string.easy_tether_connect_control_center));
        this.labels.put("com.android.settings", context.getString(R.string.easy_tether_connect_settings));
        // This key is a plain tag rather than a package name, so callers must pass it exactly.
        this.labels.put("statusbarconnect", context.getString(R.string.celluar_shared_connect_status_bar));
    }
}
