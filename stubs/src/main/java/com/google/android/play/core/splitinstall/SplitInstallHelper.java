/* Stand-in for Play Core's SplitInstallHelper: splits are on the class path here, so their
 * resources are the app's own and a native library loads by name. */
package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.content.res.Resources;

public class SplitInstallHelper {
    public static void loadLibrary(Context context, String libName) {
        System.loadLibrary(libName);
    }

    public static void loadResources(Context context) {
    }

    public static void loadResources(Context context, Resources resources) {
    }
}
