// Stand-in: miuix's device helper (miuix.os.DeviceHelper); isTinyScreen reads the screen's smallest width.
package miuix.os;

import android.content.Context;

public class DeviceHelper {
    /** Screens under 320dp at their smallest width count as tiny. */
    public static boolean isTinyScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 320;
    }
}
