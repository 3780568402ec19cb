/*
 * Looks up the process's Application from ActivityThread on every call rather than caching it;
 * callers such as NetworkUtils allow for null.
 */
package app.core;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The application context for helpers that are not handed one.
 */
public final class AppContext {
    private AppContext() {
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
