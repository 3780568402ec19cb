/*
 * Keeps per-product lookup tables keyed by pid. They are filled on the handler thread and read by
 * callers through synchronized getters, so every map write happens under the manager's own
 * monitor. Every server request goes through inquire: the traffic checker gates it beforehand and
 * charges it afterwards. Picture downloads are queued as DownloadTask entries under the queue's
 * own lock and handed to MiuiMiHomeDownloader, whose results come back through
 * MiuiMiHomeDownloadCallback. The static accessors give the handler and helper classes access to
 * private state.
 */
package com.android.bluetooth.ble.app.mihome;

import android.content.Context;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import miui.os.Build;

import app.http.ServerHost;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Knows the Mi Home devices that can be offered when found nearby: their names per language, model,
 * RSSI threshold and set-up type come from the device list (fetched from the config server into
 * the files folder by fetchAndParseList, else the one shipped in assets), their pictures and
 * set-up config from the product config server. Work runs on its own handler thread
 * (MiuiMiHomeDownloadHandler): 1/2 download the next queued picture, 3 and 5 ask the server about
 * a product, 4 loads the device list, 6 the RSSI thresholds.
 *
 * Device list format, as the server answers it and the files folder keeps it:
 * {"devices":[{"pid":1371,"model":"...","name":{"en":"...","zh_CN":"..."},
 * "rssi":-70,"sc_type":1,"sc_status":true}]}. Product config answer:
 * {"result":{"pid":1371,"pic_url":"...","sc_type":1,"sc_status":true}}.
 */
public class MiuiMiHomeDownloadManager {
    private static final String TAG = "MiuiMiHomeDownloadManager";
    static final String DEVICE_LIST = "mihome_device_list.json";
    static final String RESOURCE_DIR = "mihome";
    /**
     * Used unchanged on mainland builds; elsewhere buildInternalUrlOf adds a region in front of
     * the host.
     */
    static final String DEVICE_LIST_URL = "https://api.iot-config.example/app/v2/public/get_device_list";

    private final Context context;
    private final HandlerThread thread;
    private final MiuiMiHomeDownloadHandler handler;
    private final LinkedList<DownloadTask> taskQueue = new LinkedList<>();
    private final MiuiMiHomeDownloader downloader;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Gates every inquiry and picture download and counts their traffic.
     */
    DownloadTrafficChecker mMiuiMiHomeTrafficControl;
    /**
     * These maps are keyed by pid and guarded by this manager's monitor: the loaders write inside
     * synchronized(manager) and the getters are synchronized.
     */
    private final HashMap<Integer, String> deviceNameMap = new HashMap<>();
    /**
     * Consulted first by getDeivceNameBy when isInternational is true.
     */
    private final HashMap<Integer, String> deviceNameInternetMap = new HashMap<>();
    private final HashMap<Integer, String> deviceTypeMap = new HashMap<>();
    private final HashMap<Integer, Integer> rssiMap = new HashMap<>();
    private final HashMap<Integer, Integer> scTypeMap = new HashMap<>();
    private final HashMap<Integer, Boolean> scStatusMap = new HashMap<>();
    /**
     * Empty until the first buildInternalUrlOf call, which fills it once from the region property.
     */
    private String countryCode = "";

    public MiuiMiHomeDownloadManager(Context context) {
        this.context = context;
        this.mMiuiMiHomeTrafficControl = new DownloadTrafficChecker(context);
        this.downloader = new MiuiMiHomeDownloader(this);
        this.thread = new HandlerThread(TAG);
        this.thread.start();
        this.handler = new MiuiMiHomeDownloadHandler(this, this.thread.getLooper());
        // Loading starts from the constructor, so the tables stay empty until the handler thread
        // has filled them.
        fetchAndParseList();
    }

    /**
     * On the handler thread: fetches the device list from the config server into the files folder,
     * then loads its names and models (4) and RSSI thresholds (6). Called at start, by the nearby
     * service and after the cloud resources are extracted (through InflectHelper).
     */
    public void fetchAndParseList() {
        // Posted before messages 4 and 6 on the same looper. The fetch, including writing the
        // file, therefore finishes before they read the list.
        handler.post(this::fetchDeviceList);
        ParseBtHalfOnResource();
    }

    /** Loads the names, models (4) and RSSI thresholds (6) again from the list at hand, with no request. */
    public void ParseBtHalfOnResource() {
        handler.sendEmptyMessage(4);
        handler.sendEmptyMessage(6);
    }

    /** Keeps the server's list in the files folder when it reads as a device list; any failure keeps the copy at hand. */
    void fetchDeviceList() {
        // Returns without a request when the checker forbids it; messages 4 and 6 then read the
        // copy already at hand.
        if (!mMiuiMiHomeTrafficControl.isInquireAllowed() || !mMiuiMiHomeTrafficControl.checkDownloadAllowed(true)) {
            return;
        }
        String url = checkBuildRegionOf(this) ? DEVICE_LIST_URL : buildInternalUrlOf(this, DEVICE_LIST_URL);
        try {
            String body = inquire(url);
            if (body == null) {
                return;
            }
            // The answer is validated before writing, so a body without a "devices" array never
            // replaces the stored list.
            if (parseDevices(body) == null) {
                Log.e(TAG, "device list answer is no list");
                return;
            }
            File dir = getResourceDir(context);
            dir.mkdirs();
            // Overwrites the file with the raw answer, which is the same text parseDevices later
            // reads.
            try (FileOutputStream out = new FileOutputStream(new File(dir, DEVICE_LIST))) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e(TAG, "fetch device list: " + e);
        }
    }

    /** One inquiry at the config server: its answer, counted as traffic, or null (marked illegal) when it fails. */
    private String inquire(String url) throws java.io.IOException {
        Request request = new Request.Builder().url(ServerHost.relocate(url)).build();
        try (Response response = client.newCall(request).execute()) {
            // A failed status or a missing body is marked illegal and gives null. Network errors
            // are thrown to the caller instead.
            if (!response.isSuccessful() || response.body() == null) {
                mMiuiMiHomeTrafficControl.markIllegalInquire();
                return null;
            }
            String body = response.body().string();
            // Traffic is charged by the answer's length in characters.
            mMiuiMiHomeTrafficControl.addTrafficUsage(body.length(), true);
            return body;
        }
    }

    static MiuiMiHomeDownloadHandler getHandler(MiuiMiHomeDownloadManager manager) {
        return manager.handler;
    }

    static Context getContext(MiuiMiHomeDownloadManager manager) {
        return manager.context;
    }

    static LinkedList getTaskQueue(MiuiMiHomeDownloadManager manager) {
        return manager.taskQueue;
    }

    static HashMap getDeviceNameMap(MiuiMiHomeDownloadManager manager) {
        return manager.deviceNameMap;
    }

    static HashMap getDeviceNameInternetMap(MiuiMiHomeDownloadManager manager) {
        return manager.deviceNameInternetMap;
    }

    static HashMap getDeviceTypeMap(MiuiMiHomeDownloadManager manager) {
        return manager.deviceTypeMap;
    }

    /** True on a mainland build, where the config server is reached without a region prefix. */
    static boolean checkBuildRegionOf(MiuiMiHomeDownloadManager manager) {
        return !Build.IS_INTERNATIONAL_BUILD;
    }

    static String getCountryCodeOf(MiuiMiHomeDownloadManager manager) {
        return manager.countryCode;
    }

    static String loadCountryCodeOf(MiuiMiHomeDownloadManager manager) {
        // Gives "" when the property is unset, which parseCountryCodeOf turns into "sg".
        return SystemProperties.get("ro.miui.region", "");
    }

    /** Any region but a two-letter one falls back to "sg". */
    static void parseCountryCodeOf(MiuiMiHomeDownloadManager manager, String region) {
        // For example, "IN" gives "in", while "", null or "GLOBAL" give "sg". Locale.US keeps the
        // lowercasing free of locale-specific letter rules.
        manager.countryCode = region != null && region.length() == 2 ? region.toLowerCase(Locale.US) : "sg";
    }

    /** Puts the region in front of the host, e.g. https://sg.host/... */
    static String buildInternalUrlOf(MiuiMiHomeDownloadManager manager, String url) {
        if (TextUtils.isEmpty(manager.countryCode)) {
            parseCountryCodeOf(manager, loadCountryCodeOf(manager));
        }
        StringBuilder sb = new StringBuilder(url);
        sb.insert(8, manager.countryCode + ".");
        return sb.toString();
    }

    /** The device list: the downloaded copy if there is one, else the shipped one; null if neither reads. */
    static String getDeviceListByLanguageOf(MiuiMiHomeDownloadManager manager, Locale locale, boolean internet) {
        File local = new File(manager.getResourceDir(manager.context), DEVICE_LIST);
        // A downloaded copy always wins over the shipped asset. The stream is closed by
        // try-with-resources.
        try (InputStream in = local.exists() ? new FileInputStream(local) : manager.context.getAssets().open(DEVICE_LIST)) {
            return readAll(in);
        } catch (IOException e) {
            Log.e(TAG, "device list: " + e);
            return null;
        }
    }

    /** Fills the names (for the locale, else English) and models of every listed device. */
    static void loadDevicesOf(MiuiMiHomeDownloadManager manager, String json, Locale locale, HashMap names, HashMap types) {
        JSONArray devices = parseDevices(json);
        if (devices == null) {
            return;
        }
        // The name falls back from language_country to language to "en". For fr_FR and
        // {"en":"Lamp","fr":"Lampe"} it picks "Lampe"; with no match at all, no name is stored.
        String full = locale.getLanguage() + "_" + locale.getCountry();
        synchronized (manager) {
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.optJSONObject(i);
                // optInt gives 0 for a missing or non-numeric pid, so such entries are skipped.
                if (device == null || device.optInt("pid") == 0) {
                    continue;
                }
                int pid = device.optInt("pid");
                JSONObject name = device.optJSONObject("name");
                String localized = name == null ? null : name.optString(full, name.optString(locale.getLanguage(), name.optString("en", null)));
                if (!TextUtils.isEmpty(localized)) {
                    names.put(pid, localized);
                }
                // The model is always stored, as "" when absent, replacing any earlier value for
                // the pid.
                types.put(pid, device.optString("model", ""));
                // Set-up fields are written only when present, so an entry without them keeps
                // values taken earlier from a product config answer.
                if (device.has("sc_type")) {
                    manager.scTypeMap.put(pid, device.optInt("sc_type"));
                }
                if (device.has("sc_status")) {
                    manager.scStatusMap.put(pid, device.optBoolean("sc_status"));
                }
            }
        }
    }

    static String fetchMobileRssiListOf(MiuiMiHomeDownloadManager manager) {
        return getDeviceListByLanguageOf(manager, Locale.getDefault(), false);
    }

    static void loadDevicesRssiOf(MiuiMiHomeDownloadManager manager, String json) {
        JSONArray devices = parseDevices(json);
        if (devices == null) {
            return;
        }
        synchronized (manager) {
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.optJSONObject(i);
                // An entry without an rssi key leaves the pid's previous threshold, if any, in
                // place.
                if (device != null && device.optInt("pid") != 0 && device.has("rssi")) {
                    manager.rssiMap.put(device.optInt("pid"), device.optInt("rssi"));
                }
            }
        }
    }

    static void getDeviceDescriptionOf(MiuiMiHomeDownloadManager manager, Integer pid, String url) {
        manager.checkServerConfig(pid, url);
    }

    /** Asks the config server about the product; its set-up config is kept and its picture queued. */
    void checkServerConfig(Integer pid, String url) {
        // Unlike fetchDeviceList, only isInquireAllowed is checked here; the picture quota is
        // checked separately below.
        if (pid == null || !mMiuiMiHomeTrafficControl.isInquireAllowed()) {
            return;
        }
        try {
            // For example, pid 1371 sends the request to url?pid=1371.
            String body = inquire(url + "?pid=" + pid);
            if (body == null) {
                return;
            }
            JSONObject result = new JSONObject(body).optJSONObject("result");
            if (result == null) {
                return;
            }
            // Written under the manager's monitor, which the getters also hold.
            synchronized (this) {
                if (result.has("sc_type")) {
                    scTypeMap.put(pid, result.optInt("sc_type"));
                }
                if (result.has("sc_status")) {
                    scStatusMap.put(pid, result.optBoolean("sc_status"));
                }
            }
            String picture = result.optString("pic_url", "");
            if (!TextUtils.isEmpty(picture) && mMiuiMiHomeTrafficControl.isPictureQuotaAvailable()) {
                File dir = getResourceDir(context);
                dir.mkdirs();
                synchronized (taskQueue) {
                    // Saved as <pid>.png in the resource folder, the name
                    // getDevPathWithoutDownload looks for. The md5 from the answer, "" if absent,
                    // goes with the task.
                    taskQueue.add(new DownloadTask(this, picture, dir.getAbsolutePath(), pid + ".png", result.optString("md5", "")));
                }
                // Counted against the quota when queued, before any download has happened.
                mMiuiMiHomeTrafficControl.addPictureCount(1);
                // Sent after the task is in the queue, so the handler finds it there.
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkServerConfig " + pid + ": " + e);
        }
    }

    void handleDownloadHttp(DownloadTask task) {
        // The target path joins the task's folder and file name with the platform separator.
        downloader.download(task.url, task.filePath + File.separator + task.fileName, new MiuiMiHomeDownloadCallback(this));
    }

    /** The RSSI a found device must exceed; an unknown product cannot be offered. */
    public synchronized int getServerRssiNum(int pid) {
        Integer rssi = rssiMap.get(pid);
        return rssi == null ? 0 : rssi;
    }

    public synchronized String getDeivceNameBy(int pid, boolean hasTagIdentifier, boolean isInternational) {
        // International callers get the international name when one exists, else the general one.
        // The result is null when neither is known.
        String name = isInternational ? deviceNameInternetMap.get(pid) : null;
        return name != null ? name : deviceNameMap.get(pid);
    }

    public synchronized String getDeviceName(int pid) {
        // Returns the model string from deviceTypeMap, not a display name.
        return deviceTypeMap.get(pid);
    }

    public synchronized int getScType(int pid) {
        Integer type = scTypeMap.get(pid);
        // Gives 0 for an unknown pid.
        return type == null ? 0 : type;
    }

    public synchronized boolean getScStatus(int pid) {
        Boolean status = scStatusMap.get(pid);
        // Gives false for an unknown pid.
        return status != null && status;
    }

    /** The product's picture, or null after asking the server for it. */
    public String getDevPath(int pid) {
        String path = getDevPathWithoutDownload(context, pid);
        if (path == null) {
            // The answer arrives later, and each call made before the picture exists queues
            // another message 5.
            handler.sendMessage(handler.obtainMessage(5, pid));
        }
        return path;
    }

    public static String getDevPathWithoutDownload(Context context, int devId) {
        File picture = new File(getResourceDir(context), devId + ".png");
        // Only checks that the file exists; nothing is fetched.
        return picture.exists() ? picture.getAbsolutePath() : null;
    }

    public void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }

    public void cleanUp() {
        // Drops every pending message first, so quitSafely ends the looper once any message in
        // progress returns. Later sends to the handler are not delivered.
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }

    private static File getResourceDir(Context context) {
        return new File(context.getFilesDir(), RESOURCE_DIR);
    }

    private static JSONArray parseDevices(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Text without a "devices" array gives null, the same as text that cannot be parsed.
            return new JSONObject(json).optJSONArray("devices");
        } catch (Exception e) {
            Log.e(TAG, "device list: " + e);
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoded as UTF-8 only after the whole stream has been read.
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
