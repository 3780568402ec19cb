package miui.os;

import android.os.SystemProperties;

/**
 * Stand-in for MIUI's miui.os.Build (the ROM's build flags on top of android.os.Build).
 * Each flag is read once from the system properties the ROM sets.
 */
public class Build extends android.os.Build {
    public static final boolean IS_INTERNATIONAL_BUILD = SystemProperties.get("ro.product.mod_device", "").contains("_global");
    public static final boolean IS_STABLE_VERSION = "user".equals(SystemProperties.get("ro.build.type", "")) && !SystemProperties.getBoolean("ro.miui.dev", false);
    public static final boolean IS_DEVELOPMENT_VERSION = SystemProperties.getBoolean("ro.miui.dev", false);
    public static final boolean IS_MIUI_LITE_VERSION = SystemProperties.getBoolean("ro.config.low_ram", false);
    public static final boolean IS_TABLET = SystemProperties.get("ro.build.characteristics", "").contains("tablet");
    public static final boolean IS_MIFOUR = "cancro".equals(android.os.Build.DEVICE) && android.os.Build.MODEL.startsWith("MI 4");
    public static final boolean IS_MIFIVE = "virgo".equals(android.os.Build.DEVICE) || "leo".equals(android.os.Build.DEVICE);

    /** The ROM's region code, "CN" when unset. */
    public static String getRegion() {
        return SystemProperties.get("ro.miui.region", "CN");
    }

    /** True when the ROM's region code is the given one. */
    public static boolean checkRegion(String region) {
        return region != null && region.equalsIgnoreCase(getRegion());
    }
}
