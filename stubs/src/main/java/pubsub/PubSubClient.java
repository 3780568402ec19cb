/*
 * Stand-in for the PubSub analytics client. Its server is a host: a published event is logged
 * under the project and topic unless the user opted out or uploading is off.
 */
package pubsub;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class PubSubClient {
    private static PubSubClient sInstance;
    private static boolean sOptOut;
    private static boolean sDebugMode;
    private static boolean sUploadEnabled = true;

    private final PubSubConfigBuilder.Config config;

    private PubSubClient(PubSubConfigBuilder.Config config) {
        this.config = config;
    }

    public static synchronized PubSubClient getInstance(Context context, PubSubConfigBuilder.Config config) {
        if (sInstance == null) {
            sInstance = new PubSubClient(config);
        }
        return sInstance;
    }

    public void track(String topic, String event, Map params) {
        if (sOptOut || !sUploadEnabled) {
            return;
        }
        Log.i("PubSubClient", config.projectName + "/" + topic + " " + event + " " + params);
    }

    public static void setOptOut(Context context, boolean optOut) {
        sOptOut = optOut;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void setUploadEnabled(boolean uploadEnabled) {
        sUploadEnabled = uploadEnabled;
    }
}
