/*
 * Static, read-only lookups of system properties and platform defaults. Each property read falls
 * back to its given default when the property is unset. So no method here returns null just
 * because a property is missing.
 */
package util;

import android.os.Build;
import android.os.SystemProperties;

import java.util.Locale;
import java.util.TimeZone;

/** The system's build and locale facts that events carry, and its device id policy. */
public class SystemFlags {
    static final String ID_POLICY = "persist.sys.track_id_policy";

    /** A system id policy ("limited" or "full") overrides the client's own choice. */
    public static boolean hasIdPolicyOverride() {
        // Any non-empty value counts as an override, even one other than "limited" or "full".
        return !SystemProperties.get(ID_POLICY, "").isEmpty();
    }

    public static boolean isLimitedIdMode() {
        // Only the exact text "limited" turns limited mode on; an unset property or "full" leaves
        // it off.
        return "limited".equals(SystemProperties.get(ID_POLICY, ""));
    }

    public static String getBuildType() {
        return Build.TYPE;
    }

    public static String getSystemVersion() {
        return SystemProperties.get("ro.build.version.incremental", Build.VERSION.INCREMENTAL);
    }

    public static String getSystemBuild() {
        return Build.DISPLAY;
    }

    public static String getRegion() {
        // Without the region property, the default locale's country code is used; for example,
        // en_US gives "US".
        return SystemProperties.get("ro.miui.region", Locale.getDefault().getCountry());
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The reporting cycle the build is on (days), "1" when the build sets none. */
    public static String getCycle() {
        return SystemProperties.get("persist.sys.track_cycle", "1");
    }
}
