/* Stand-in for Play Core's factory: one split install manager per process. */
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class SplitInstallManagerFactory {
    private static LocalSplitInstallManager sManager;

    public static synchronized SplitInstallManager create(Context context) {
        if (sManager == null) {
            sManager = new LocalSplitInstallManager(context.getApplicationContext());
        }
        return sManager;
    }
}
