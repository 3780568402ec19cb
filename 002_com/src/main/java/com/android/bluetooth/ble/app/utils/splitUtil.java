package com.android.bluetooth.ble.app.utils;

import android.content.Context;

/**
 * Whether Settings shows its pages split in two panes (activity embedding), so that a settings
 * page is opened through the embed deep link. Settings splits on screens at least 600dp wide.
 */
public class splitUtil {
    static final int SPLIT_MIN_WIDTH_DP = 600;

    public static boolean isFitSplit(Context context) {
        return context != null
                && context.getResources().getConfiguration().smallestScreenWidthDp >= SPLIT_MIN_WIDTH_DP;
    }
}
