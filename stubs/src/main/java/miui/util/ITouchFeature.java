// Stand-in: MIUI's touch panel feature service (miui.util.ITouchFeature). The touch panel is a
// device: the modes set are kept per touch id, so they can be read back.
package miui.util;

import java.util.HashMap;
import java.util.Map;

public class ITouchFeature {
    private static final ITouchFeature INSTANCE = new ITouchFeature();
    private final Map<String, Integer> modes = new HashMap<>();
    private final Map<String, String> packages = new HashMap<>();

    public static ITouchFeature getInstance() {
        return INSTANCE;
    }

    public synchronized boolean setTouchMode(int touchId, int mode, int value) {
        modes.put(touchId + ":" + mode, value);
        return true;
    }

    public synchronized boolean setModePackageName(int touchId, int mode, String packageName) {
        packages.put(touchId + ":" + mode, packageName);
        return true;
    }
}
