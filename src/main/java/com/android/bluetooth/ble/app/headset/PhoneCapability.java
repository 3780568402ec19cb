/*
 * Caches three spatial audio facts that updateCapability computes together. The getters only
 * return the last computed values, which are all false before the first update. Surround support
 * mirrors spatial audio support.
 */
package com.android.bluetooth.ble.app.headset;

import android.content.Context;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.SystemProperties;

/**
 * What the phone's spatial audio can do, read from the system spatializer whenever the headset
 * reports its spatial audio switch.
 */
class PhoneCapability {
    private boolean headTrackSupported;
    private boolean spatialAudioSupported;
    private boolean spatialAudioAvailable;

    /** The phone's own spatial audio switch, kept by the audio service in a system property. */
    static boolean checkSpatialAudioState() {
        // An unset property reads as false.
        return SystemProperties.getBoolean("persist.vendor.audio.spatial.enable", false);
    }

    void updateCapability(Context context, boolean enabled) {
        // Either step may yield null, and any null leaves every capability false.
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        Spatializer spatializer = audioManager == null ? null : audioManager.getSpatializer();
        if (spatializer == null) {
            headTrackSupported = spatialAudioSupported = spatialAudioAvailable = false;
            return;
        }
        // Supported means the spatializer offers any immersive level other than none.
        spatialAudioSupported = spatializer.getImmersiveAudioLevel() != Spatializer.SPATIALIZER_IMMERSIVE_LEVEL_NONE;
        // Head tracking only counts where spatial audio is supported.
        headTrackSupported = spatialAudioSupported && spatializer.isHeadTrackerAvailable();
        // Available also needs the headset's own switch. With enabled true but the spatializer
        // turned off, this is false.
        spatialAudioAvailable = enabled && spatialAudioSupported && spatializer.isAvailable() && spatializer.isEnabled();
    }

    boolean isHeadTrackSupported() {
        return headTrackSupported;
    }

    boolean isSpatialAudioSupported() {
        return spatialAudioSupported;
    }

    boolean isSpatialAudioAvailable() {
        return spatialAudioAvailable;
    }

    /** Virtual surround rides on the same spatializer. */
    boolean isSurroundSupported() {
        return spatialAudioSupported;
    }
}
