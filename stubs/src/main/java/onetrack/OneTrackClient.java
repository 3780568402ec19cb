/*
 * Stand-in for the OneTrack analytics client. The analytics server is a host: tracked events are
 * kept in a local queue (and logged) until flushCache, which hands them on only when uploading is
 * enabled and the user has not opted out.
 */
package onetrack;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTrackClient {
    private static OneTrackClient sInstance;
    private static boolean sOptOut;
    private static boolean sDebugMode;
    private static boolean sUploadEnabled = true;
    private static final List<String> sQueue = new ArrayList<>();

    private final OneTrackConfigBuilder.Config config;

    private OneTrackClient(OneTrackConfigBuilder.Config config) {
        this.config = config;
    }

    public static synchronized OneTrackClient getInstance(Context context, OneTrackConfigBuilder.Config config) {
        if (sInstance == null) {
            sInstance = new OneTrackClient(config);
        }
        return sInstance;
    }

    public void track(String event, Map params) {
        if (!config.collectEnabled || sOptOut) {
            return;
        }
        String record = event + " " + new HashMap<Object, Object>(params == null ? new HashMap<>() : params);
        synchronized (sQueue) {
            sQueue.add(record);
        }
        if (sDebugMode) {
            Log.d("OneTrackClient", "track " + record);
        }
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

    /** Hands the queued events on (to the log: the server is a host) and empties the queue. */
    public static List<String> flushCache() {
        List<String> sent = new ArrayList<>();
        synchronized (sQueue) {
            if (!sUploadEnabled || sOptOut) {
                return sent;
            }
            sent.addAll(sQueue);
            sQueue.clear();
        }
        for (String record : sent) {
            Log.i("OneTrackClient", "upload " + record);
        }
        return sent;
    }
}
