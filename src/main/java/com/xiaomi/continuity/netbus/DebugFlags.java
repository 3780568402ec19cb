package com.xiaomi.continuity.netbus;

import android.util.Log;

/**
 * Debug flags.
 */
public final class DebugFlags {
    /**
     * Evaluated once at class load; later log-level changes are not seen.
     */
    private static final boolean enabled = Log.isLoggable("lyra.l1.demo", Log.DEBUG);

    /**
     * Get the default value.
     * @return always 0
     */
    public static int getDefaultValue() {
        return 0;
    }
}
