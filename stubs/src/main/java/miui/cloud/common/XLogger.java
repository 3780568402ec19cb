// Stand-in for MIUI's miui.cloud.common.XLogger (cloud SDK logger): writes to android.util.Log.
package miui.cloud.common;

import android.util.Log;

public class XLogger {
    private static final String TAG = "XLogger";

    public static void logi(Object... msg) {
        Log.i(TAG, join(msg));
    }

    private static String join(Object[] msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            sb.append(o);
        }
        return sb.toString();
    }
}
