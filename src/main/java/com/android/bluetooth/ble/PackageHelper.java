/*
 * Picks the Bluetooth package name to address by probing the package manager; nothing is cached,
 * so each call repeats the lookup and follows whatever is installed at that moment.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.content.pm.PackageManager;

/** Names the package of the system Bluetooth stack, which receives the fast connect bond broadcasts. */
public class PackageHelper {
    private static final String MAINLINE_BLUETOOTH_PACKAGE = "com.google.android.bluetooth";
    private static final String BLUETOOTH_PACKAGE = "com.android.bluetooth";

    /** The mainline Bluetooth package when it is installed, else the platform one. */
    public static String getBroadcastPackage(Context context) {
        try {
            // Only whether the lookup throws matters; flags 0 asks for no extra details, and any
            // runtime failure also falls back to the platform name.
            context.getPackageManager().getPackageInfo(MAINLINE_BLUETOOTH_PACKAGE, 0);
            return MAINLINE_BLUETOOTH_PACKAGE;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return BLUETOOTH_PACKAGE;
        }
    }
}
