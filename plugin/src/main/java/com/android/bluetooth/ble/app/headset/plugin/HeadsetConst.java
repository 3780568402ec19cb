/*
 * Answers whether a headset model belongs to a family the plugin serves, by asking Constant about
 * each family in turn.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import com.android.bluetooth.ble.app.headset.control.plugin.Constant;

/** Which headset models the plugin's settings pages serve. */
public class HeadsetConst {
    /** The plugin families: TWS02, TWS04 (with its global ids) and Eros (with its global ids). */
    public boolean checkPlugin(String deviceModel) {
        return Constant.isForTWS02(deviceModel) || Constant.isForTWS04(deviceModel) || Constant.isForEros(deviceModel);
    }
}
