/*
 * Gates the fast-connect feature. checkClauseAgreedOrProvisioned passes only when the device is
 * provisioned, the clause is agreed, and fast connect is enabled by both a system property and a
 * global setting. The build must also be non-debuggable unless a verbose log tag is set.
 */
package com.android.bluetooth.ble.app.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

public class ProvisionUtil {
    private static final String TAG = "ProvisionUtil_Plugin" ;
    /**
     * Read once at class load, so changing the log level later does not affect these debug logs.
     */
    private static boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    private final boolean DBG = true;

    private ProvisionUtil() {
    }

    public static boolean isDeviceProvisioned(Context context) {
        int provisioned = Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0);
        boolean res =  provisioned == 1;
        return res;
    }

    public static boolean isProvisionClauseAgreed(Context context) {
        int clauseStatus = Settings.Global.getInt(context.getContentResolver(), "clause_agreed", 0);
        // Any nonzero value counts as agreed, whereas provisioning requires exactly 1.
        boolean res =  clauseStatus != 0 ;
        return res;
    }

    public static boolean isRootBuild() {
        boolean res = false;
        try {
            if (SystemProperties.getInt("ro.debuggable", 0) == 1) {
                res = true ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (VDBG) {
            Log.d(TAG, "isRootBuild "+res);
        }
        return res;
    }

    public static boolean isEnableFastConnect(Context context) {
        if (VDBG) {
            Log.d(TAG, "isEnableFastConnect disable by bt off: " + Settings.Global.getInt(context.getContentResolver(), "miui_disable_fast_connect_bt_off", 1)); //default disable
        }
        // The setting defaults to 1, meaning disabled. Fast connect is on only when the setting is
        // explicitly 0 and the property does not disable it.
        return !SystemProperties.getBoolean("persist.bluetooth.disablemifastconnect",false) &&
                (Settings.Global.getInt(context.getContentResolver(), "miui_disable_fast_connect_bt_off", 1) == 0);
    }
    public static boolean checkClauseAgreedOrProvisioned(Context context) {
        // A debuggable build passes only if the MIUI_ROOT_BT_NETWORK tag is loggable at VERBOSE.
        return isDeviceProvisioned(context) && isProvisionClauseAgreed(context) && isEnableFastConnect(context)
                && (!isRootBuild() || Log.isLoggable("MIUI_ROOT_BT_NETWORK",Log.VERBOSE));
    }
}
