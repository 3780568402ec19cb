/*
 * Reads the common cloud config and passes it, with the owner's temp list, to the owner's parser,
 * but only when it parsed. A missing or bad config leaves the owner's data unchanged.
 */
package com.android.bluetooth.ble.app.headset;

import org.json.JSONObject;

/** Parses the settings plugin cloud config from the FDS resources, off the caller's thread. */
class SettingsCloudLoader implements Runnable {
    final SettingsPluginCloud owner;

    SettingsCloudLoader(SettingsPluginCloud owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JSONObject json = CloudResourceReader.readCommonConfig(SettingsPluginCloud.getContext(owner));
        if (json != null) {
            SettingsPluginCloud.forwardParseCloudData(owner, SettingsPluginCloud.getTempList(owner), json);
        }
    }
}
