// Stand-in: a OneTrack analytics SDK client under its shrunk name (j1.k_2): b = createInstance,
// h = setUploadEnabled, i = setDebugMode, j = setAnonymousMode, l = flush, m = track. The analytics
// service is not rebuilt: events are logged, nothing is sent.
package j1;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class k_2 {
    private static volatile boolean sUploadEnabled = true;
    private final b_2 config;

    private k_2(b_2 config) {
        this.config = config;
    }

    public static k_2 b(Context context, b_2 config) {
        return new k_2(config);
    }

    public static void h(Context context, boolean uploadEnabled) {
        sUploadEnabled = uploadEnabled;
    }

    public static void i(boolean debug) {
    }

    public static void j(boolean anonymous) {
    }

    public static void l() {
    }

    public void m(String event, Map<String, Object> params) {
        if (sUploadEnabled) {
            Log.d("OneTrackClient", config.appId + " " + event + " " + params);
        }
    }
}
