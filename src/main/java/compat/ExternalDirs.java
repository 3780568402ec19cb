/*
 * Returns the external cache and files directories, one per volume, as arrays from the given
 * Context.
 */
package compat;

import android.content.Context;

import java.io.File;

class ExternalDirs {
    static File[] getExternalCacheDirs(Context context) {
        return context.getExternalCacheDirs();
    }

    static File[] getExternalFilesDirs(Context context, String name) {
        return context.getExternalFilesDirs(name);
    }
}
