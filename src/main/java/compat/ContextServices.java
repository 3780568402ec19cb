/*
 * Forwards color and typed system-service lookups directly to the given Context.
 */
package compat;

import android.content.Context;

class ContextServices {
    static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    static Object getSystemService(Context context, Class cls) {
        return context.getSystemService(cls);
    }
}
