package miui.util;

import android.os.SystemProperties;

/**
 * Stand-in for MIUI's miui.util.FeatureParser (the device feature list the ROM ships).
 * A feature named N is read from the system property "ro.miui.feature.N".
 */
public class FeatureParser {
    private static final String PREFIX = "ro.miui.feature.";

    public static String getString(String name) {
        return SystemProperties.get(PREFIX + name, "");
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        return SystemProperties.getBoolean(PREFIX + name, defaultValue);
    }
}
