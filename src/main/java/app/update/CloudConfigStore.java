/*
 * Keeps each app's config text in memory, keyed by app id, and refreshes it with an HTTP GET to
 * the config endpoint. requestUpdate hands the fetch to a single background executor.
 * scheduleUpdate posts a delayed main-looper message carrying the app id and marks the app in the
 * static appScheduleFlags map, which also blocks a second schedule while the first is pending.
 * updateConfig replaces the stored text only on HTTP 200; any other status or an I/O error leaves
 * the previous config in place.
 */
package app.update;

import android.os.Looper;
import android.os.Message;

import app.http.ServerHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.AppLog;

/**
 * The apps' cloud configs: fetched from the config server by app id and kept here. An update can
 * be scheduled; while it is due, the app's schedule flag is set.
 */
public class CloudConfigStore {
    private static final String TAG = "AppConfigUpdater";
    static final String CONFIG_URL = "https://tracking.miui.com/track/v4/config?app_id=";

    /**
     * Static and concurrent, so isUpdateScheduled can be asked without the instance and from any
     * thread.
     */
    static final Map<String, Boolean> appScheduleFlags = new ConcurrentHashMap<>();
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private volatile String cycle = "";
    private CloudScheduleHandler scheduleHandler;

    public static CloudConfigStore getInstance() {
        return CloudConfigHolder.instance;
    }

    public void updateCycle(String cycle) {
        this.cycle = cycle == null ? "" : cycle;
    }

    public String getCycle() {
        return cycle;
    }

    public String getConfig(String appId) {
        return configs.get(appId);
    }

    /** Fetches the app's config now, off the caller's thread. */
    public void requestUpdate(String appId) {
        TaskExecutorHolder.instance.execute(new ConfigUpdateTask(this, appId));
    }

    /** Schedules the app's config update after the delay; the flag stays set until it has run. */
    public synchronized void scheduleUpdate(String appId, long delayMillis) {
        // A pending schedule wins: a second call for the same app while its flag is set is
        // dropped, not rescheduled with the new delay.
        if (Boolean.TRUE.equals(appScheduleFlags.get(appId))) {
            return;
        }
        // Created on first use and bound to the main looper, so scheduled messages are delivered
        // on the main thread.
        if (scheduleHandler == null) {
            scheduleHandler = new CloudScheduleHandler(Looper.getMainLooper());
        }
        appScheduleFlags.put(appId, true);
        scheduleHandler.sendMessageDelayed(Message.obtain(scheduleHandler, 0, appId), delayMillis);
    }

    public static boolean isUpdateScheduled(String appId) {
        return Boolean.TRUE.equals(appScheduleFlags.get(appId));
    }

    static void fetchConfigs(List<String> appIds) {
        for (String appId : appIds) {
            getInstance().updateConfig(appId);
        }
    }

    void updateConfig(String appId) {
        HttpURLConnection conn = null;
        try {
            // The app id is URL-encoded and appended after ServerHost.relocate has rewritten the
            // base address.
            URL url = new URL(ServerHost.relocate(CONFIG_URL) + URLEncoder.encode(appId, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLog.error(TAG, "updateConfig " + appId + ": http " + conn.getResponseCode());
                return;
            }
            // The whole body is read as UTF-8 before it replaces the previous config.
            configs.put(appId, readAll(conn.getInputStream()));
            AppLog.info(TAG, "updateConfig " + appId + " stored");
        } catch (IOException e) {
            AppLog.error(TAG, "updateConfig " + appId + " error: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
