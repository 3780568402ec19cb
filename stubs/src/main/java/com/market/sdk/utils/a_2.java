// Stand-in: the app-store SDK's context holder (com.market.sdk.utils, obfuscated name kept as the code calls it).
package com.market.sdk.utils;

import android.content.Context;

public class a_2 {
    private static Context context;

    /** Keeps the application context that the SDK's calls start activities from. */
    public static void b(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context a() {
        return context;
    }
}
