package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

class DrawableLoader {
    static Drawable getDrawable(Context context, int i) {
        return context.getDrawable(i);
    }
}
