// Stand-in for miuix's miuix.core.util.RomUtils (MIUI UI library, served nowhere): the system's HyperOS
// version, read from the platform property; 0 on a system that is not HyperOS.
package miuix.core.util;

import android.os.SystemProperties;

public class RomUtils {
    public static int getHyperOsVersion() {
        return SystemProperties.getInt("ro.mi.os.version.code", 0);
    }
}
