/*
 * Stand-in for miuix AutoDensityConfig. MIUI scales the display density of an app that asks for it;
 * on this host the density is the device's own, so init only records whether the app asked.
 */
package miuix.autodensity;

import android.app.Application;
import android.util.Log;

public class AutoDensityConfig {
    public static void init(Application application) {
        boolean adapting = application instanceof IDensity && ((IDensity) application).shouldAdaptAutoDensity();
        Log.d("AutoDensityConfig", "init: adapt=" + adapting + " density="
                + application.getResources().getDisplayMetrics().density);
    }
}
