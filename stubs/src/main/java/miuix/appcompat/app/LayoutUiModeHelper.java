// Stand-in: MIUI's UI library helper (miuix.appcompat.app.LayoutUiModeHelper) that picks a phone or
// tablet layout mode for an activity; this build has one layout mode, so there is nothing to pick.
package miuix.appcompat.app;

import android.app.Activity;

public class LayoutUiModeHelper {
    private LayoutUiModeHelper() {
    }

    public static void autoSetLayoutUiMode(Activity activity) {
    }
}
