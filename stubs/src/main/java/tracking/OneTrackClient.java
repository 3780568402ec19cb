// Stand-in: a OneTrack analytics SDK client (tracking.OneTrackClient). The analytics service is not
// rebuilt: events are logged, nothing is sent.
package tracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OneTrackClient {
    private static volatile boolean sUploadEnabled = true;
    private final OneTrackConfigBuilder config;

    private OneTrackClient(OneTrackConfigBuilder config) {
        this.config = config;
    }

    public static OneTrackClient createInstance(Context context, OneTrackConfigBuilder config) {
        return new OneTrackClient(config);
    }

    public static void setUploadEnabled(Context context, boolean enabled) {
        sUploadEnabled = enabled;
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setAnonymousMode(boolean anonymous) {
    }

    public static void flush() {
    }

    public void track(String event, Map<String, Object> params) {
        if (sUploadEnabled) {
            Log.d("OneTrackClient", config.appId + " " + event + " " + params);
        }
    }
}
