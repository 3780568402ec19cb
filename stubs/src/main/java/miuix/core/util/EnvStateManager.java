// Stand-in: miuix's environment state cache (miuix.core.util.EnvStateManager). markEnvStateDirty asks for
// the window/screen state to be read again; this build's DeviceHelper reads the configuration on every
// call and caches nothing, so there is nothing to drop.
package miuix.core.util;

import android.content.Context;

public class EnvStateManager {
    public static void markEnvStateDirty(Context context) {
    }
}
