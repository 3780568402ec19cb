/* Stand-in for Play Core's SplitInstallHelper: splits' classes are on the class path here and a
 * native library loads by name; loadResources adds the loaded splits' resources (Qigsaw stand-in)
 * to the given context's resources. */
package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.content.res.Resources;

import com.iqiyi.android.qigsaw.core.Qigsaw;

public class SplitInstallHelper {
    /**
     * The context is ignored here; unlike Play Core, there is no fallback search of installed
     * splits' native library folders.
     */
    public static void loadLibrary(Context context, String libName) {
        System.loadLibrary(libName);
    }

    public static void loadResources(Context context) {
        Qigsaw.onApplicationGetResources(context.getResources());
    }

    public static void loadResources(Context context, Resources resources) {
        Qigsaw.onApplicationGetResources(resources);
    }
}
