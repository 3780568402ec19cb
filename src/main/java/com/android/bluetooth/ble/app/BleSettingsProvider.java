/*
 * Holds one content URI constant; the private constructor keeps the class from being instantiated.
 */
package com.android.bluetooth.ble.app;

import android.net.Uri;

/**
 * The address under which changes of the Mi BLE device settings (SettingsDbHelper) are announced.
 */
public final class BleSettingsProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.android.bluetooth.ble.app.settings/settings");

    private BleSettingsProvider() {
    }
}
