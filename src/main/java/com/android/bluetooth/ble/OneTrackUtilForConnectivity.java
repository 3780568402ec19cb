/*
 * Sends connectivity analytics events through one shared OneTrack client. getInstance hands out
 * the single instance, and init must run with a non-null context before track can send anything.
 * init creates the client and then turns upload off, flushes the cache, opts out and turns debug
 * off. Every state change and every track call is synchronized on the instance. track and most
 * setters catch client exceptions and print them rather than throwing.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.util.Log;

import com.xiaomi.onetrack.OneTrack;

import java.util.Map;

import miui.os.Build;
import onetrack.OneTrackClient;
import onetrack.OneTrackConfigBuilder;

/**
 * OneTrack-only variant; events are sent only when the build region is exactly "CN", compared
 * case-sensitively.
 */
public class OneTrackUtilForConnectivity {
    public static OneTrackUtilForConnectivity sOneTrackInterfaceUtil;
    private boolean initialized = false;
    private OneTrackClient oneTrack = null;

    /**
     * Guarded by the class lock, so concurrent first calls still get the same instance.
     */
    public static synchronized OneTrackUtilForConnectivity getInstance() {
        if (sOneTrackInterfaceUtil == null) {
            sOneTrackInterfaceUtil = new OneTrackUtilForConnectivity();
        }
        return sOneTrackInterfaceUtil;
    }

    private synchronized void initOneTrack(Context context) {
        // The client is built from the application context, not from the context passed to init.
        this.oneTrack = OneTrackClient.getInstance(context.getApplicationContext(), new OneTrackConfigBuilder().setAppId("YOUR_CONNECTIVITY_ONETRACK_APP_ID").setDeviceModel(Build.MODEL).setMode(OneTrack.Mode.APP).setCollectEnabled(true).setStrictMode(false).build());
    }

    /**
     * Not wrapped in try, so a failure here leaves init before initialized is set and the next
     * init retries.
     */
    private synchronized void setOptOut(Context context, boolean optOut) {
        OneTrackClient.setOptOut(context, optOut);
    }

    private synchronized void setDebugMode(boolean debug) {
        try {
            OneTrackClient.setDebugMode(debug);
            if (debug) {
                Log.d("OneTrackUtilForConnectivity", "DebugStarting");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void setTrackingEnabled(boolean enabled) {
        try {
            OneTrackClient.setUploadEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void flushCache() {
        try {
            OneTrackClient.flushCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void init(Context context) {
        // After one successful run every later init call does nothing; a null context leaves
        // initialized false so a later call can retry.
        if (!this.initialized) {
            if (context != null) {
                initOneTrack(context);
                // Same order as OneTrackInterfaceUtil: upload off, cache flushed, opt-out on,
                // debug off.
                setTrackingEnabled(false);
                flushCache();
                setOptOut(context, true);
                setDebugMode(false);
                this.initialized = true;
            }
        }
    }

    public synchronized void track(String eventName, Map params) {
        try {
            // Region is checked first, so builds outside CN drop events even after init.
            if (!"CN".equals(Build.getRegion())) {
                return;
            }
            // Before init the client is null, so the event is logged and dropped instead of
            // throwing.
            if (this.oneTrack == null) {
                Log.e("OneTrackUtilForConnectivity", "track  OneTrackInterfaceUtil has not been initialized !");
                return;
            }
            // Every event that is sent, with its full params map, is logged at error level.
            Log.e("OneTrackUtilForConnectivity", "track OneTrackInterfaceUtil !" + eventName + " " + params);
            this.oneTrack.track(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
