// Stand-in for MIUI's miui.securityspace.CrossUserUtils (the system's cross-user helper, not served by
// any registry): the current user is the foreground user the activity manager reports.
package miui.securityspace;

import android.app.ActivityManager;

public class CrossUserUtils {
    private CrossUserUtils() {
    }

    public static int getCurrentUserId() {
        return ActivityManager.getCurrentUser();
    }
}
