/*
 * Reads a system property with a locale fallback; nothing is cached, so each call reads again.
 */
package app.core;

import android.os.SystemProperties;

import java.util.Locale;

/**
 * The device's region code: the system's "ro.miui.region" property, else the default locale's
 * country; "" when neither is set.
 */
public final class RegionProvider {
    private RegionProvider() {
    }

    public static String getRegion() {
        String region = SystemProperties.get("ro.miui.region", "");
        return region.isEmpty() ? Locale.getDefault().getCountry() : region;
    }
}
