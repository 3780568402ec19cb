/*
 * Wraps a process-wide analytics client for the easy-tether feature. getInstance lazily creates
 * the single shared object. init builds the client from the application context with its own app
 * id and the device model, runs the static setup calls in a fixed order, and then sets a flag.
 * trackEvent passes events on only in the "CN" region. trackEvent and three setup wrappers print
 * and swallow their exceptions.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.util.Log;

import com.xiaomi.onetrack.OneTrack;

import java.util.Map;

import miui.os.Build;

public class EasyTetherOneTrackUtil {
    public static EasyTetherOneTrackUtil instance;
    /**
     * Becomes true only after every setup step has finished, which makes any later init call a
     * no-op.
     */
    private boolean initialized = false;
    private j1.k_2 oneTrackClient;

    /**
     * The application context is passed in, so the client never holds a shorter-lived context such
     * as an activity.
     */
    private synchronized void initClient(Context context) {
        this.oneTrackClient = j1.k_2.b(context.getApplicationContext(), new j1.b_2().q("EASY_TETHER_APP_ID").r(Build.MODEL).t(OneTrack.Mode.PLUGIN).s(true).u(false).c());
    }

    /**
     * The class is locked twice, by the method modifier and by the block, so concurrent first
     * calls still produce one instance.
     */
    public static synchronized EasyTetherOneTrackUtil getInstance() {
        EasyTetherOneTrackUtil easyTetherOneTrackUtil;
        synchronized (EasyTetherOneTrackUtil.class) {
            if (instance == null) {
                instance = new EasyTetherOneTrackUtil();
            }
            easyTetherOneTrackUtil = instance;
        }
        return easyTetherOneTrackUtil;
    }

    private synchronized void configureClient(Context context, boolean enabled) {
        j1.k_2.h(context, enabled);
    }

    private synchronized void setDebugMode(boolean debug) {
        try {
            j1.k_2.i(debug);
            if (debug) {
                Log.d("OneTrackUtilForEasyTether", "DebugStarting");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void setReportingEnabled(boolean enabled) {
        try {
            j1.k_2.j(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void startReporting() {
        try {
            j1.k_2.l();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void init(Context context) {
        // A null context or a second call does nothing. If initClient or configureClient throws,
        // the exception escapes and the flag stays false, so init can be tried again.
        if (!this.initialized && context != null) {
            initClient(context);
            setReportingEnabled(false);
            startReporting();
            configureClient(context, true);
            setDebugMode(false);
            this.initialized = true;
        }
    }

    public synchronized void trackEvent(String eventName, Map params) {
        try {
            // Any other region drops the event silently, without logging.
            if ("CN".equals(Build.getRegion())) {
                j1.k_2 oneTrackClient = this.oneTrackClient;
                // The event is lost if trackEvent runs before a successful init.
                if (oneTrackClient == null) {
                    Log.e("OneTrackUtilForEasyTether", "track  OneTrackInterfaceUtil has not been initialized !");
                } else {
                    Log.e("OneTrackUtilForEasyTether", "track OneTrackInterfaceUtil !" + eventName + " " + params);
                    oneTrackClient.m(eventName, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
