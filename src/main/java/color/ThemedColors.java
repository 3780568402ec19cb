/*
 * Forwards to Resources.getColorStateList with an explicit theme, so themed attributes in the list
 * resolve against that theme.
 */
package color;

import android.content.res.ColorStateList;
import android.content.res.Resources;

/**
 * Colour lookups that honour the given theme.
 */
public final class ThemedColors {
    private ThemedColors() {
    }

    public static ColorStateList getColorStateList(Resources resources, int id, Resources.Theme theme) {
        return resources.getColorStateList(id, theme);
    }
}
