/*
 * Wraps one DeviceFormHelper query, so code holding only a Context can ask whether Settings embeds
 * its pages in two panes.
 */
package com.android.bluetooth.ble.app.utils;

import android.content.Context;

import deviceform.DeviceFormHelper;

/**
 * Whether Settings shows its pages split in two panes (activity embedding), so that a settings
 * page is opened through the embed deep link.
 */
public class splitUtil {
    public static boolean isFitSplit(Context context) {
        return DeviceFormHelper.isEmbeddedSettingsEnabled(context);
    }
}
