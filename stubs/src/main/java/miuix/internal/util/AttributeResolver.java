// Stand-in: MIUI's UI library theme attribute reader (miuix.internal.util.AttributeResolver).
package miuix.internal.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class AttributeResolver {
    private AttributeResolver() {
    }

    /** The drawable the context's theme gives the attribute, or null. */
    public static Drawable resolveDrawable(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }
}
