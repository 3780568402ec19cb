// Stand-in: MIUI's UI helpers (miuix.core.util.MiuixUIUtils): unit conversion by the display density.
package miuix.core.util;

import android.content.Context;

public class MiuixUIUtils {
    private MiuixUIUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
