/*
 * A lazily created process-wide singleton that wraps a OneTrackClient for event tracking. init
 * configures it once, and track forwards events after that. The client is created only when the
 * region system property is CN or RU; elsewhere mTracker stays null and every call does nothing.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.xiaomi.onetrack.OneTrack;

import java.util.Map;

import miui.os.Build;
import tracking.OneTrackClient;
import tracking.OneTrackConfigBuilder;

public class OneTrackTracker {
    private static OneTrackTracker sInstance;
    private OneTrackClient mTracker = null;
    private boolean mInitialized = false;

    public static synchronized OneTrackTracker getInstance() {
        if (sInstance == null) {
            sInstance = new OneTrackTracker();
        }
        return sInstance;
    }

    /**
     * Passes the application context rather than the given one; the channel is the device model.
     */
    private synchronized void initOneTrack(Context context) {
        if (isRegionSupported()) {
            this.mTracker = OneTrackClient.createInstance(context.getApplicationContext(), new OneTrackConfigBuilder()
                .setAppId("YOUR_ONETRACK_APP_ID")
                .setChannel(Build.MODEL)
                .setMode(OneTrack.Mode.APP)
                .setExceptionCatcherEnabled(true)
                .setUseCustomPrivacyPolicy(false)
                .build());
        }
    }

    private boolean isRegionSupported() {
        // The comparison ignores case, so "cn" or "ru" also match.
        String region = SystemProperties.get("ro.miui.region", "");
        Log.d("MiHomeOneTrackInterfaceUtil", "region:" + region);
        if ("CN".equalsIgnoreCase(region) || "RU".equalsIgnoreCase(region)) {
            return true;
        }
        return false;
    }

    /**
     * Each setter below calls a static OneTrackClient method, but only after a client exists.
     */
    private synchronized void setOneTrackUploadEnabled(Context context, boolean enabled) {
        if (this.mTracker != null) {
            OneTrackClient.setUploadEnabled(context, enabled);
        }
    }

    private synchronized void setDebugMode(boolean debug) {
        if (this.mTracker != null) {
            OneTrackClient.setDebugMode(debug);
        }
        if (debug) {
            Log.d("MiHomeOneTrackInterfaceUtil", "DebugStarting");
        }
    }

    private synchronized void setAnonymousMode(boolean anonymous) {
        if (this.mTracker != null) {
            OneTrackClient.setAnonymousMode(anonymous);
        }
    }

    private synchronized void flush() {
        if (this.mTracker != null) {
            OneTrackClient.flush();
        }
    }

    /**
     * Marks itself initialized before checking context, so a first call with a null context means
     * the client is never created. Setup runs in this order: create the client, disable anonymous
     * mode, flush, enable upload, disable debug.
     */
    public synchronized void init(Context context) {
        if (!this.mInitialized) {
            this.mInitialized = true;
            if (context != null) {
                initOneTrack(context);
                setAnonymousMode(false);
                flush();
                setOneTrackUploadEnabled(context, true);
                setDebugMode(false);
            }
        }
    }

    /**
     * Exceptions from the client are printed and swallowed, so a tracking failure never reaches
     * the caller.
     */
    public synchronized void track(String eventName, Map params) {
        try {
            if (this.mTracker != null) {
                Log.d("MiHomeOneTrackInterfaceUtil", "onetrack track event " + eventName);
                this.mTracker.track(eventName, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
