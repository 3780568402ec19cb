// Stand-in: miuix's device tier helper. A lite ROM is a low-RAM build (ro.config.low_ram); the middle
// tier is read from ro.miui.middle_tier, which a host without MIUI does not set.
package miuix.device;

import android.os.SystemProperties;

public class DeviceUtils {
    public static boolean isMiuiLiteRom() {
        return SystemProperties.getBoolean("ro.config.low_ram", false);
    }

    public static boolean isMiuiMiddle() {
        return SystemProperties.getBoolean("ro.miui.middle_tier", false);
    }
}
