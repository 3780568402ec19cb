/*
 * Stand-in for miuix AutoDensityConfig. MIUI scales the display density of an app that asks for it;
 * on this host the density is the device's own, so init only records whether the app asked.
 */
package miuix.autodensity;

import android.app.Application;
import android.util.Log;

public class AutoDensityConfig {
    private static boolean sAdapting;

    public static void init(Application application) {
        sAdapting = application instanceof IDensity && ((IDensity) application).shouldAdaptAutoDensity();
        Log.d("AutoDensityConfig", "init: adapt=" + sAdapting + " density="
                + application.getResources().getDisplayMetrics().density);
    }
}
