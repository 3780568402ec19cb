/*
 * Loads a drawable resource by id through the given Context.
 */
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

class DrawableLoader {
    static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
