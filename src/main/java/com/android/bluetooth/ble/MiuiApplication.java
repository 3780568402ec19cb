/*
 * Application object that, at startup, checks virtual call support on a background thread and
 * starts the nearby service. It also decides whether the qigsaw feature manager is enabled and
 * initializes it in the two bluetooth processes. The static flags qigSawEnabled and
 * featureInitialized are written by initQigSaw and read by getResources, so resource handling
 * through the feature manager depends on initQigSaw having run first in that process.
 */
package com.android.bluetooth.ble;

import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import java.util.Arrays;

import miuix.app.Application;
import miuix.autodensity.AutoDensityConfig;
import miuix.autodensity.IDensity;

public class MiuiApplication extends Application implements IDensity {
    public static boolean featureInitialized = false;
    public static String pluginFeatureKey = "BLUETOOTHHEADSETPLUGIN";
    public static int defaultFeatureState = 1;
    public static boolean qigSawEnabled = false;

    public MiuiApplication() {
        Log.d("MiuiApplication", "MiuiApplication: Constructed " + this);
    }

    // Lets VirtualCallCheckTask reach the private setter.
    static void updateVirtualCallVersion(MiuiApplication application, int version) {
        application.setVirtualCallVersion(version);
    }

    public static boolean isDebugLoggable() {
        return Log.isLoggable("HeadsetPluginDefault", Log.VERBOSE);
    }

    /**
     * Writes the version to Secure settings, then sets bluetooth_call_enable to 1 unless it is
     * stored as 0; an unset value reads as the default 1. Any failure is logged and swallowed.
     */
    private void setVirtualCallVersion(int version) {
        try {
            Settings.Secure.putInt(getContentResolver(), "virtual_call_version", version);
            Log.d("MiuiApplication", "setVirtualCallVerion: " + version);
            if (Settings.Secure.getInt(getContentResolver(), "bluetooth_call_enable", 1) != 0) {
                Settings.Secure.putInt(getContentResolver(), "bluetooth_call_enable", 1);
                Log.d("MiuiApplication", "setVirtualCallVerion: enable VirtualCall");
            }
        } catch (Exception e) {
            Log.w("MiuiApplication", "setVirtualCallVerion: failed, e=" + e);
        }
    }

    public void initQigSaw() {
        try {
            int pluginFeatureState = Settings.Global.getInt(getContentResolver(), Constants.versionKey + pluginFeatureKey, defaultFeatureState);
            int serviceLevelThreeState = Settings.Global.getInt(getContentResolver(), Constants.versionKey + "settings_preload_feature", 1);
            Log.d("MiuiApplication", "initQigSaw: started = " + pluginFeatureState + "preloadFeatureState = " + serviceLevelThreeState + "isDebug = " + isDebugLoggable());
            boolean enabled = true;
            // The feature is disabled only when all three hold: the plugin state differs from the
            // default, verbose logging is off, and the preload state is not 1. Example: plugin 0,
            // default 1, no debug, preload 0 gives false; the same with preload 1 gives true.
            if (pluginFeatureState != defaultFeatureState && !isDebugLoggable() && serviceLevelThreeState != 1) {
                enabled = false;
            }
            qigSawEnabled = enabled;
            // Initialization happens only in the main and ui processes; any other process just
            // gets the static flag set.
            if (("com.xiaomi.bluetooth".equals(Application.getProcessName()) || "com.xiaomi.bluetooth:ui".equals(Application.getProcessName())) && qigSawEnabled) {
                Log.d("MiuiApplication", " initQigSaw ");
                MultiFeatureManager installManager = MultiFeatureManager.getInstance(this);
                installManager.init();
                // The flag is set before initBuildinFeatures, so it stays true even if that call
                // throws.
                featureInitialized = true;
                installManager.initBuildinFeatures(serviceLevelThreeState, pluginFeatureState);
            }
        } catch (Exception e) {
            Log.w("MiuiApplication", "initQigSaw: failed, e=" + Arrays.toString(e.getStackTrace()));
        }
    }

    public Resources getResources() {
        if (("com.xiaomi.bluetooth".equals(Application.getProcessName()) || "com.xiaomi.bluetooth:ui".equals(Application.getProcessName())) && (qigSawEnabled || featureInitialized)) {
            MultiFeatureManager.getInstance(this).getResources(super.getResources());
        }
        return super.getResources();
    }

    public void onCreate() {
        super.onCreate();
        AutoDensityConfig.init(this);
        Log.d("MiuiApplication", "onCreate");
        // The virtual call check runs on its own thread, concurrently with initQigSaw below.
        new Thread(new VirtualCallCheckTask(this)).start();
        initQigSaw();
        // The nearby service hosts the plugin update service that the boot check broadcasts to.
        startService(new Intent(this, com.android.bluetooth.ble.app.MiuiNearbyServiceV2.class));
    }

    public boolean shouldAdaptAutoDensity() {
        return true;
    }
}
