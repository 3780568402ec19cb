/*
 * Reads one read-only system property; an unset or unrecognised value yields false, so phones that
 * never set it report no HID spatial support.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.os.SystemProperties;

/**
 * The phone's spatial sound abilities: whether the audio HAL takes the headset's head-tracking
 * data through a HID sensor, which the audio service announces in a system property.
 */
public class SpatialSoundWrapper {
    public boolean isSupportHidSpatial() {
        return SystemProperties.getBoolean("ro.vendor.audio.spatial.hid", false);
    }
}
