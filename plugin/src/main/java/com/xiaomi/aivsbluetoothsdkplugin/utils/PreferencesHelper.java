/*
 * Reads and writes string entries in one private SharedPreferences file named by PREFERENCES_NAME;
 * each call fetches that file from the given context.
 */
package com.xiaomi.aivsbluetoothsdkplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file (device virtual addresses, keyed by BLE address).
 */
public class PreferencesHelper {
    private static final String PREFERENCES_NAME = "aivs_bluetooth_sdk";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringValue(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so it
        // returns without waiting.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}
