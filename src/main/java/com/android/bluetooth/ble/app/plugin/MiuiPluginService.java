/*
 * Runs plugin updates for the Bluetooth app inside a host service: start commands download a
 * version-info file, decide which plugin packages to fetch, queue them with PluginDownloadManager,
 * and later hand copied split APKs and a qigsaw JSON to Qigsaw for installation. onCreate2 must
 * run before onStartCommand because it creates the plugin manager, downloader, listeners,
 * background handler and broadcast receiver; onDestroy tears them down again. Work in progress is
 * tracked through the two queues, pendingIntent and handler messages 100 and 101, and
 * isTaskUpdating reads all of them. Static weak references let static entry points reach the
 * current instance without keeping it alive. Helper classes in the package use static pass-through
 * methods to reach private state, and a monthly traffic total is kept in a global setting.
 */
package com.android.bluetooth.ble.app.plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.BluetoothUtil;
import com.android.bluetooth.ble.app.Constants;
import com.android.bluetooth.ble.app.MiuiNearbyServiceV2;
import com.iqiyi.android.qigsaw.core.Qigsaw;
import com.iqiyi.android.qigsaw.core.common.FileUtil;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManager;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;
import com.xiaomi.bluetooth.R;

import app.bluetooth.plugin.DownloadListener;
import app.bluetooth.plugin.DownloadRequest;
import app.bluetooth.plugin.DownloadValidator;
import app.bluetooth.plugin.PluginDownloadManager;
import app.bluetooth.plugin.PluginInfo;
import app.bluetooth.plugin.ProvisionUtil2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

import miuix.core.util.RomUtils;

import org.json.JSONObject;

public class MiuiPluginService {

    private final boolean initialized;

    private Context context;

    /**
     * Prefix put before each plugin path to form the stored file name of a download request,
     * giving "plugin/<path>".
     */
    private final static String pluginDirName = "plugin" + File.separator;

    /**
     * Start id from the latest onStartCommand call, read by helpers through getStartId.
     */
    private int startId;

    /**
     * Created in onCreate2 on handlerThread's looper and set back to null in onDestroy, so every
     * user checks it for null first. Pending messages 100 or 101 count as work in progress.
     */
    private Handler handler;
    /**
     * Copy of an UPDATE_PLUGINS intent, kept while the version-info file downloads first. While it
     * is non-null, isTaskUpdating reports true.
     */
    private Intent pendingIntent; // rdy to send intent

    /**
     * Plugin paths waiting to download. downloadPlugins pushes them at the head and requests only
     * the head, and any non-empty state blocks a new UPDATE_PLUGINS command.
     */
    LinkedList<String> downloadList; // download queue
    /**
     * Only read here, by isTaskUpdating: a non-empty list counts as an update in progress.
     */
    LinkedList<String> extractList; // extract queue
    private int counter;
    private HandlerThread handlerThread;

    /**
     * Set to the result of enqueueing the version-info request, or by helpers through
     * setUpdatingFlag.
     */
    private boolean updating;

    private PluginDownloadManager downloader; // plugin download manager
    private PluginManager pluginManager; // unzip and parse plugin

    private PluginUpdatedReceiver receiver;


    /**
     * Loaded once in onCreate2 from Settings.Global and used by the ten-day window test in
     * onStartCommand.
     */
    private long lastDownloadTime;
    /**
     * Attached to plugin download requests and to the version-info request built in
     * onStartCommand.
     */
    private DownloadListener progressListener;
    private DownloadValidator errorListener;


    // weak ref
    private static WeakReference instanceRef = null; // plugin server
    /**
     * Held weakly so these static fields never keep either service alive.
     * stopBasePluginUpdateService clears this one.
     */
    private static WeakReference nearbyServiceRef = null; // main server

    /**
     * Set only through setCallback and read by notifyUpdateFailed. Both null-check it because the
     * callback may have been collected.
     */
    public static WeakReference callbackRef = null; // plugin complete callback


    /**
     * Non-null exactly while an observer is registered, which is how registerSwitchObserver
     * detects a second registration.
     */
    private ContentObserver switchObserver;

    /**
     * Computed once per process from the current UserHandle's hashCode. It prefixes the per-user
     * pid keys written in downloadPlugins.
     */
    public static final int userId;

    static {
        userId = android.os.Process.myUserHandle().hashCode();
    }

    /**
     * Only stores the context and publishes the static weak references; every heavy object is
     * created later in onCreate2.
     */
    public MiuiPluginService(Context context, MiuiNearbyServiceV2 service) {
        initialized = true;
        this.context = null;
        startId = 0;
        pendingIntent = null;
        downloadList = new LinkedList<>();
        extractList = new LinkedList<>();
        counter = 0;
        updating = false;
        handler = null;
        handlerThread = null;
        receiver = null;
        progressListener = null;
        errorListener = null;
        switchObserver = null;
        this.context = context;
        // Each construction replaces both static references, so static callers always reach the
        // newest instance.
        nearbyServiceRef = new WeakReference(service);
        instanceRef = new WeakReference(this);
    }

    /**
     * Copies through 16 KB buffered chunks until read returns -1. The finally block closes both
     * underlying streams even when the copy throws, so callers pass streams opened just for this
     * call.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
        byte[] buffer = new byte[16384];
        try {
            int len;
            while (((len = bufferedInputStream.read(buffer)) != -1)) {
                bufferedOutputStream.write(buffer, 0, len);
            }
            // The buffered wrapper may still hold bytes, and closing only the raw outputStream
            // below would not write them out, so this flush comes before the finally block.
            bufferedOutputStream.flush();
        } finally {
            FileUtil.closeQuietly(inputStream);
            FileUtil.closeQuietly(outputStream);
        }

    }

    /**
     * Maps each split path to a file under the plugin path by dropping its first 14 characters,
     * then copies every existing, writable APK into <data dir>/files/qigsaw_apk/. The first
     * exception is logged and ends the whole method, so later entries are skipped and Qigsaw is
     * not called.
     */
    private void updateSplits(ArrayList<String> list, String targer_json) {
        try {
            boolean copied = false;
            //update qigsaw
            for (String splitPath : list) {
                //splitPath relative path to plugins
                String installLocation = pluginManager.getPluginPath() + splitPath.substring(14);
                // The file name is the text after the last "/", so an entry without one cannot be
                // placed and is skipped.
                int folderIndex = installLocation.lastIndexOf("/");
                if (folderIndex == -1)
                    continue;
                String fileName = installLocation.substring(folderIndex + 1);
                File apkFile = new File(installLocation);
                if (apkFile.exists() && apkFile.canWrite()) {
                    // Despite its name, this holds the target directory path, ending in "/".
                    String serialNumber = context.getDataDir().getAbsolutePath() + "/files/qigsaw_apk/";
                    File targetDir = new File(serialNumber);
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    String targetFileName = serialNumber + fileName;
                    File file = new File(targetFileName);
                    // A file of the same name is removed first so each copy starts from an empty
                    // file.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    //copy apk to target dir
                    copyStream(new FileInputStream(apkFile), new FileOutputStream(file));
                    copied = true;
                } else {
                    Log.w("MiuiPluginService", "New split apk is null! " + installLocation);
                }
            }
            // Qigsaw is only asked to update when at least one APK was copied. If none were,
            // nothing further happens and no failure is reported.
            if (copied) {
                this.dealWithBluetoothUrl(targer_json);
            }

        } catch (Exception e) {
            Log.e("MiuiPluginService", "updateSplit: e: " + e.toString());
        }
    }

    //targer_json is relative path to plugins
    private boolean dealWithBluetoothUrl(String targer_json) {
        try {
            // Takes the text after the last separator. The name must start with the 7-character
            // "qigsaw_" prefix, and the version is what lies between it and ".json":
            // "dir/qigsaw_1.2.json" gives "1.2". If ".json" is absent, indexOf returns -1,
            // substring throws, and the catch below returns false.
            String targerName = targer_json.substring(targer_json.lastIndexOf(File.separator) + 1);
            if (targerName.startsWith("qigsaw_")) {
                String version = targerName.substring(7, targerName.indexOf(".json"));
                // Built like the split paths in updateSplits, by dropping the first 14 characters
                // and appending the rest to the plugin path.
                String jsonPath = pluginManager.getPluginPath() + targer_json.substring(14);
                Log.i("MiuiPluginService", "dealWithBluetoothUrl json: verison = " + version + " path = " + jsonPath);
                //start to update
                Qigsaw.updateSplits(this.context, version, jsonPath);

                Handler handler = this.handler;
                if (handler != null) {
                    // Message 101 stays pending for 10 seconds, and during that time
                    // isTaskUpdating reports true.
                    handler.sendEmptyMessageDelayed(101,10000);
                }

            } else {
                Log.w("MiuiPluginService", "Unexpected bluetooth url:" + targer_json);
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("MiuiPluginService", "dealWithBluetoothUrl catch", e);
            return false;
        }
    }



    private void downloadPlugins(Intent intent) {
        // Nothing is added to the queue unless the global plugin switch reads exactly 1. A missing
        // setting counts as 0, which disables it.
        if (Settings.Global.getInt(this.context.getContentResolver(), Constants.versionKey + "mi_bt_plugin_switch", 0) == 1) {
            SplitInfoManager splitInfoManager = SplitInfoManagerService.getInstance();
            // Null when no SplitInfoManager is available, and it is then passed to checkVersion as
            // is.
            final String versionFromWsp = splitInfoManager != null ? splitInfoManager.getCurrentSplitInfoVersion() : null; // local version
            final String versionFromJson = intent.getStringExtra("SETTINGS_VERSION");
            final String versionFromServer = intent.getStringExtra("SETTINGS_MIUIX_VERSION");
            final String vendor = Constants.getNormalizedVendor();
            Log.i("MiuiPluginService", "before check version, st info: miuix = " + versionFromServer + " version = " + versionFromJson + " bt info: version = " + versionFromWsp + " platform = " + vendor);
            PluginInfo pluginInfo = pluginManager.checkVersion(versionFromJson, versionFromServer, versionFromWsp, vendor);
            // Bit 2 selects the settings plugin path and bit 1 selects the Bluetooth plugin path,
            // so flags 3 queues both and flags 0 queues none.
            final int flag = pluginInfo.flags;
            if ((flag & 2) != 0) {
                if (pluginInfo.settingsPath != null) {
                    // push adds at the head. When both bits are set, the Bluetooth path pushed below ends
                    // up ahead of this settings path, and peek() returns it first.
                    downloadList.push(pluginInfo.settingsPath);
                    // Records the pid of the process whose plugin is being replaced, under a key
                    // prefixed with userId so each user has its own entry.
                    Settings.Global.putInt(this.context.getContentResolver(), userId + "#com.android.settings#Pid", BluetoothUtil.getProcessPid(this.context, "com.android.settings"));
                } else {
                    Log.e("MiuiPluginService", "downloadPlugins St target is null, skip.");
                }
            }
            if ((flag & 1) != 0) {
                if (pluginInfo.path != null) {
                    downloadList.push(pluginInfo.path);
                    Settings.Global.putInt(this.context.getContentResolver(), userId + "#com.xiaomi.bluetooth#Pid", android.os.Process.myPid());
                } else {
                    Log.e("MiuiPluginService", "downloadPlugins Bt target is null, skip.");
                }
            }
        } else {
            Log.w("MiuiPluginService", "downloadPlugins plugin disabled, should not update.");
        }
        if (this.downloadList.size() > 0) {
            // Only the head of the queue is requested here. buildTask takes the prefixed path as
            // the stored file name and the bare name as its url argument.
            DownloadRequest request = buildTask(pluginDirName + downloadList.peek(), getFileName(downloadList.peek()), progressListener, null, false);
            boolean mGrayscaleUpdate=isGrayscaleUpdate();
            Log.d("MiuiPluginService", "the os version is "+RomUtils.getHyperOsVersion()+"mGrayscaleUpdate is "+mGrayscaleUpdate+"file name is "+request.bucket);
            // Only when RomUtils.getHyperOsVersion() returns 2 or more and isGrayscaleUpdate holds
            // are the two known buckets swapped for their grayscale counterparts. Any other bucket
            // is left unchanged. downloadVersionInfo and onStartCommand repeat the same remapping,
            // so a change here must be made in all three places.
            if(RomUtils.getHyperOsVersion()>=2&&mGrayscaleUpdate&&"bluetoothencrypt".equals(request.bucket))
            {
                request.bucket = "bluetoothencryptgrayscale";
            }
            if(RomUtils.getHyperOsVersion()>=2&&mGrayscaleUpdate&&"bluetoothencrypttest-b".equals(request.bucket))
            {
                request.bucket = "bluetoothencrypttestgray";
            }
            downloader.enqueue(request);
        } else {
            Log.i("MiuiPluginService", "downloadPlugins no update.");
            // Resets the "found new plugins" flag to 0 before telling the user there is nothing
            // new and closing the loading screen.
            Settings.Global.putInt(this.context.getContentResolver(), Constants.versionKey + "mi_bt_found_new_plugins", 0);
            showToast(this.context.getString(R.string.plugin_no_update));
            endLoadingActivity(false);
        }
    }

    private void downloadVersionInfo() {
       // Builds the version-info request with its own VersionInfoDownloadListener and remaps the
       // bucket as downloadPlugins does. The remap happens before isQueued so the check sees the
       // final request.
       DownloadRequest request = buildTask(pluginDirName + Constants.getPluginVersionInfoFileName(), getFileName(Constants.getPluginVersionInfoFileName()),
                new VersionInfoDownloadListener(this), null, false);
        boolean mGrayscaleUpdate=isGrayscaleUpdate();
        Log.d("MiuiPluginService", "the os version is "+RomUtils.getHyperOsVersion()+"mGrayscaleUpdate is "+mGrayscaleUpdate+"file name is "+request.bucket);
        if(RomUtils.getHyperOsVersion()>=2&&mGrayscaleUpdate&&"bluetoothencrypt".equals(request.bucket))
        {
            request.bucket = "bluetoothencryptgrayscale";
        }
        if(RomUtils.getHyperOsVersion()>=2&&mGrayscaleUpdate&&"bluetoothencrypttest-b".equals(request.bucket))
        {
            request.bucket = "bluetoothencrypttestgray";
        }
        // An equal request already queued leaves updating unchanged; otherwise updating records
        // whether enqueue accepted the request.
        if (this.downloader.isQueued(request)) {
            Log.i("MiuiPluginService", "downloadVersionInfo version info download is queueing, nothing need to do.");
        } else {
            Log.i("MiuiPluginService", "downloadVersionInfo version info download is not queueing.");
            this.updating = downloader.enqueue(request);
        }
    }

    private void endLoadingActivity(boolean failed) {
        // Always broadcasts the destroy action to the app package to close the loading screen. On
        // failure it also keeps a per-day failure count stored as "count,day": "2,<today>" becomes
        // "3,<today>", while an earlier day resets the count to 1.
        try {
            Intent intent = new Intent("com.android.bluetooth.ble.MiuiBluetoothForceUpdateActivity_destroy");
            intent.setPackage("com.xiaomi.bluetooth");
            this.context.sendBroadcast(intent);
            if (failed) {
                String info = BluetoothUtil.queryTargetedUpgradeInfo2(this.context.getContentResolver(), "installFailedTimes");
                int failedTimes = 1;
                if (!TextUtils.isEmpty(info)) {
                    String[] split = info.split(",");
                    // A stored value without a comma makes split[1] throw after the broadcast has
                    // gone out. The catch below then leaves the stored count unchanged.
                    failedTimes = 1 + Integer.parseInt(split[0]);
                    String today = ProvisionUtil2.getToday();
                    if (TextUtils.isEmpty(split[1]) || !today.equals(split[1])) {
                        failedTimes = 1;
                    }
                }
                BluetoothUtil.updateTargetedUpgradeInfo2(this.context.getContentResolver(), "installFailedTimes", failedTimes + "," + ProvisionUtil2.getToday());
            }
        } catch (Exception e) {
            Log.e("MiuiPluginService", "endLoadingActivity failed");
        }
    }
    
    /**
     * Reads a "month,bytes" value and returns the byte count only when its month part appears in
     * the current timestamp, so the total restarts at 0 each new month. With write false the
     * setting is not read and the result is always 0.
     */
    private int getMonthlyConsumed(boolean write) {
        String settings = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String now = df.format(Long.valueOf(System.currentTimeMillis()));
            // month de total traffic
            if (write) {
                settings = Settings.Global.getString(this.context.getContentResolver(), "mi_bt_plugin_consume_traffic_month");
            }

            if (TextUtils.isEmpty(settings)) {
                return 0;
            } else {
                String[] parts = settings.split("\\,");
                // A value that is missing, empty, not exactly two parts, or not a number gives 0.
                // A total above Integer.MAX_VALUE fails to parse and also gives 0 through the
                // catch.
                if (parts.length == 2 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1])) {
                    if (now.indexOf(parts[0]) == -1) {
                        return 0;
                    }
                    return Integer.parseInt(parts[1]);
                }
                return 0;
            }
        } catch (Exception e) {
            Log.e("MiuiPluginService", "get Current Data error " + e);
            return 0;
        }
    }

    public static WeakReference getServiceRef() {
        // Returns null both when no instance was created and when it has been collected, so
        // callers need only one check.
        return (instanceRef == null || instanceRef.get() == null) ? null : instanceRef;
    }

    // grayscale update rule
    private boolean isGrayscaleUpdate() {
        JSONObject root = BluetoothUtil.fetchCloudPluginConfig(this.context);
        if (root == null) {
            Log.d("MiuiPluginService", "the cloud data is empty!");
            return false;
        }
        //get cloud plugin version
        String bluetoothPluginVersion = root.optString("bluetoothPluginVersion");
        String settingsPluginVersion = root.optString("settingsPluginVersion");
        boolean fallbackPlugin = root.optBoolean("fallbackPlugin");
        Log.d("MiuiPluginService", "pluginVersion is " + bluetoothPluginVersion + "settingsVersion is " + settingsPluginVersion + "fallbackPlugin is " + fallbackPlugin);
        SplitInfoManager splitInfoManager = SplitInfoManagerService.getInstance();
        String currentVersion = splitInfoManager != null ? splitInfoManager.getCurrentSplitInfoVersion() : null; // bluetooth version
        // The local settings plugin version comes from the same global key that the switch
        // observer watches.
        String currentSettingsVersion = Settings.Global.getString(this.context.getContentResolver(), Constants.versionKey + "bt_plugin_settings_qigsaw");
        Log.d("MiuiPluginService", "current plugin version is " + currentVersion + "current settings plugin version is " + currentSettingsVersion);
        if (!fallbackPlugin) {
            boolean ret = (bluetoothPluginVersion != null && currentVersion != null && bluetoothPluginVersion.compareTo(currentVersion) > 0) || (settingsPluginVersion != null && currentSettingsVersion != null && settingsPluginVersion.compareTo(currentSettingsVersion) > 0);
            if (ret) {
                Log.e("MiuiPluginService", "grayscale update plugin!");
            }
            return ret;
        }
        return false;
    }

    /*checker*/
    private boolean isTaskUpdating() {
        // Before onCreate2 and after onDestroy the handler is null, so only the two queues and
        // pendingIntent count then.
        return (downloadList.size() > 0 || extractList.size() > 0 || pendingIntent != null
                || (handler != null && (handler.hasMessages(100) || handler.hasMessages(101))));
    }

    private void notifyUpdateFailed(){
        // Safe to call with no callback registered or with one already collected. An exception
        // thrown by the callback is logged and swallowed so teardown can go on.
        try {
            if (callbackRef != null) {
                MiuiPluginDownloadCallback miuiPluginCallback = (MiuiPluginDownloadCallback)MiuiPluginService.callbackRef.get();
                if (miuiPluginCallback != null) {
                    miuiPluginCallback.updateFailed();
                }
            }
        } catch (Exception e) {
            Log.e("MiuiPluginService", "mMiuiPluginCallback failed " + e);
        }
    }

    private void registerSwitchObserver() {
        // A second registration is refused so that no earlier observer is left registered without
        // a reference to unregister it.
        if(this.switchObserver != null) {
            Log.e("MiuiPluginService", "registerSwitchObserver observer already registered! check your code.");
            return;
        }
        if (this.context != null) {
            // The no-argument Handler binds to the calling thread's Looper and throws if that
            // thread has none, so onCreate2 must run on a thread with a Looper.
            this.switchObserver = new PluginSettingObserver(this, new Handler());
            this.context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(Constants.versionKey + "bt_plugin_settings_qigsaw"), false, this.switchObserver);
        }
    }

    public static void setCallback(MiuiPluginDownloadCallback miuiPluginDownloadCallback) {
        // A null argument is ignored and the previous callback stays registered.
        if (miuiPluginDownloadCallback != null) {
            callbackRef = new WeakReference(miuiPluginDownloadCallback);
        }
    }

    private void showToast(String message) {
        // Toasts must be shown on the main thread, and this method is also reached from the
        // background handler thread, so the message is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new ToastMessageRunnable(this,message));
    }

    private void unregisterSwitchObserver() {
        // The field is cleared only when unregistering actually happened, so a null context leaves
        // the observer recorded.
        if(this.switchObserver != null) {
            if(this.context != null) {
                this.context.getContentResolver().unregisterContentObserver(switchObserver);
                this.switchObserver = null;
            }
        }
    }

    /*accessors for the helper classes of this package*/
    static Context getContext(MiuiPluginService service) {
        // These static pass-throughs add no checks of their own. Each one carries the same
        // preconditions as the member it wraps, for example a non-null handler or pluginManager
        // after onCreate2.
        return service.context;
    }

    static Handler getHandler(MiuiPluginService service) {
        return service.handler;
    }

    static long getLastDownloadTime(MiuiPluginService service) {
        return service.lastDownloadTime;
    }

    static PluginDownloadManager getDownloader(MiuiPluginService service) {
        return service.downloader;
    }

    static PluginManager getPluginManager(MiuiPluginService service) {
        return service.pluginManager;
    }

    static int getStartId(MiuiPluginService service) {
        return service.startId;
    }

    static Intent getPendingIntent(MiuiPluginService service) {
        return service.pendingIntent;
    }

    static boolean isUpdatingFlag(MiuiPluginService service) {
        return service.updating;
    }

    static void setLastDownloadTime(MiuiPluginService service, long time) {
        // Changes only the in-memory value. onCreate2 reloads it from Settings.Global, and this
        // method does not write that setting.
        service.lastDownloadTime = time;
    }

    static void setPendingIntent(MiuiPluginService service, Intent intent) {
        service.pendingIntent = intent;
    }

    static void setUpdatingFlag(MiuiPluginService service, boolean updating) {
        service.updating = updating;
    }

    static DownloadRequest callBuildTask(MiuiPluginService service, String fileName, String url, DownloadListener listener, DownloadValidator validator, boolean retry) {
        // The retry flag reaches buildTask, which ignores it.
        return service.buildTask(fileName, url, listener, validator, retry);
    }

    static String callGetFileName(MiuiPluginService service, String file) {
        return service.getFileName(file);
    }

    static void callUpdateSplits(MiuiPluginService service, ArrayList<String> list, String targer_json) {
        service.updateSplits(list, targer_json);
    }

    static boolean callDealWithBluetoothUrl(MiuiPluginService service, String targer_json) {
        return service.dealWithBluetoothUrl(targer_json);
    }

    static void callDownloadPlugins(MiuiPluginService service, Intent intent) {
        service.downloadPlugins(intent);
    }

    static void callDownloadVersionInfo(MiuiPluginService service) {
        service.downloadVersionInfo();
    }

    static void callEndLoadingActivity(MiuiPluginService service, boolean failed) {
        service.endLoadingActivity(failed);
    }

    static boolean callIsGrayscaleUpdate(MiuiPluginService service) {
        return service.isGrayscaleUpdate();
    }

    static boolean callIsTaskUpdating(MiuiPluginService service) {
        return service.isTaskUpdating();
    }

    static void callNotifyUpdateFailed(MiuiPluginService service) {
        service.notifyUpdateFailed();
    }

    static void callShowToast(MiuiPluginService service, String message) {
        service.showToast(message);
    }

    static String getPluginDirName() {
        return pluginDirName;
    }

    public static boolean isBaseUpdating() {
        // Reports false when no live instance exists; otherwise it reports that instance's
        // isTaskUpdating result.
        if (instanceRef != null) {
            MiuiPluginService miuiPluginService = (MiuiPluginService) instanceRef.get();
            if (miuiPluginService != null) {
                Log.i("MiuiPluginService", "isBaseUpdating check service");
                return miuiPluginService.isTaskUpdating();
            }
        }
        Log.i("MiuiPluginService", "isBaseUpdating service not exist.");
        return false;
    }

    public static void startBasePluginUpdateService(Context bluetoothContext, boolean refresh) {
        // While the global running flag is set the call is ignored. Otherwise every call starts a
        // new thread running PluginUpdateBroadcastTask, with no further duplicate check here.
        if (Constants.gPluginUpdateServiceRunning) {
            Log.e("MiuiPluginService", "startBasePluginUpdateService base service running! ignore");
        } else {
            new Thread(new PluginUpdateBroadcastTask(refresh, bluetoothContext)).start();
        }
    }

    public static void stopBasePluginUpdateService() {
        // Without a live instance nothing happens. With the running flag set, it asks the nearby
        // service to stop its update service and drops the reference, so repeat calls skip that
        // step; otherwise it only drops the reference.
        if (instanceRef == null || instanceRef.get() == null) {
            Log.e("MiuiPluginService", "stopBasePluginUpdateService no service");
            return;
        }
        if (Constants.gPluginUpdateServiceRunning) {
            Log.w("MiuiPluginService", "exit because plugin update service is running");
            if (nearbyServiceRef != null && nearbyServiceRef.get() != null) {
                ((MiuiNearbyServiceV2) nearbyServiceRef.get()).stopUpdateService();
                nearbyServiceRef = null;
            }
            return;
        }
        Log.w("MiuiPluginService", "stop failed because gPluginUpdateServiceRunning is false");
        if (nearbyServiceRef != null && nearbyServiceRef.get() != null) {
            nearbyServiceRef = null;
        }
    }

    /*util*/
    private DownloadRequest buildTask(String fileName, String url, DownloadListener listener, DownloadValidator validator, boolean retry) {
        // retry is not used. fileName and url go to DownloadRequest in that order, the stored name
        // first and then the url.
        return new DownloadRequest(fileName, url, listener, validator);
    }

    private String getFileName(String file) {
        // Returns the text after the last separator, or the whole string if there is none:
        // "a/b/c.json" gives "c.json", and "a/b/" gives "".
        String name = file;
        int filename = file.lastIndexOf(File.separator);
        if (filename != -1)
            name = file.substring(filename + 1);
        return name;
    }

    public boolean canDownloadNow() {
        // Behaves like this: Wi-Fi gives true unless the network is metered; other networks give
        // true unless the active network is mobile. With no connected network both checks fail, so
        // the result is true.
        if (isOnWifi()) {
            return !isMetered();
        }
        return !isOnMobileNetwork();
    }

    boolean isMetered() {
        // Each network helper returns false when the context or ConnectivityManager is missing.
        if (context == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        return cm.isActiveNetworkMetered();
    }

    boolean isOnMobileNetwork() {
        if(context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Requires a connected active network of mobile type. A disconnected or absent network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    boolean isNetworkConnected() {
        if(context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Any connected active network counts, whatever its type.
        return info != null && info.isConnected();
    }

    boolean isOnWifi() {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        //check wifi
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public void onCreate2() {
        Log.d("MiuiPluginService", "onCreate()");
        // Defaults to 864000000 ms (ten days) before load time, so with no stored value the window
        // test in onStartCommand already finds the window expired.
        lastDownloadTime = Settings.Global.getLong(context.getContentResolver(), Constants.versionKey + "miui_nearby_bluetooth_download_plugin_time", System.currentTimeMillis() - 864000000L);

        pluginManager = new PluginManager(context);
        // The extraction callback is set before startWorker so that no result from the worker goes
        // unreported.
        pluginManager.setCallback(new ExtractResultListener(this));

        downloader = PluginDownloadManager.getInstance(context);
        progressListener = new PluginDownloadListener(this);
        errorListener = new DownloadPermissionChecker(this);

        pluginManager.startWorker();

        this.handlerThread = new HandlerThread("PluginServiceHandler");
        this.handlerThread.start();
        // The handler exists before the receiver is registered below, so broadcasts that arrive at
        // once can reach it through getHandler.
        this.handler = new PluginServiceHandler(this,handlerThread.getLooper());

        this.receiver = new PluginUpdatedReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.bluetooth.action.BLUETOOTH_PLUGIN_UPDATED");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_FOREGROUND");
        // Only senders holding BLUETOOTH_PRIVILEGED can deliver these actions, even though the
        // receiver is exported.
        context.registerReceiver(receiver, filter, "android.permission.BLUETOOTH_PRIVILEGED", null,
                Context.RECEIVER_EXPORTED);
        registerSwitchObserver();
    }

    public void onDestroy() {
        Log.d("MiuiPluginService", "onDestroy()");
        // Work still in progress is reported as a failure to the callback before its queues and
        // handler are torn down.
        if (isTaskUpdating()) {
            Log.e("MiuiPluginService", "onDestroy plugin force base service exit while updating!");
            notifyUpdateFailed();
        }

        unregisterSwitchObserver();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        // Called without a null check, so onCreate2 must have created pluginManager first.
        pluginManager.stopWorker();
        if (handlerThread != null) {
            // quitSafely runs messages that are already due but drops delayed ones, such as a
            // pending message 101.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        handler = null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the other update service is running, this service stops itself and returns
        // START_NOT_STICKY so the system does not restart it.
        if (Constants.gPluginUpdateServiceRunning) {
            Log.e("MiuiPluginService", "onStartCommand plugin update service is running, exit base's. Plugins will be updated by plugin update service.");
            //stop base service here
            stopBasePluginUpdateService();
            return Service.START_NOT_STICKY;
        } else {
            // A null intent means a restart, and it is handled as a version-info check.
            if (intent == null) {
                Log.d("MiuiPluginService", "onStartCommand: startId: " + startId + ", mStartId: " + this.startId + " _intent is null");
                intent = new Intent("com.xiaomi.bluetooth.CHECK_VERISON_INFO");
            }
            Log.d("MiuiPluginService", "onStartCommand: startId: " + startId + ", mStartId: " + this.startId + " action = " + intent.getAction());
            // The copy is what may be stored in pendingIntent, so later changes to the caller's
            // intent do not affect it.
            Intent copy = new Intent(intent);
            this.startId = startId;
            String action = copy.getAction();

            if ("com.xiaomi.bluetooth.UPDATE_PLUGINS".equals(action)) {
                // load more than one time will be denied
                if (isTaskUpdating()) {
                    Log.w("MiuiPluginService", "onStartCommand mDownloadList.size() = " + downloadList.size() + " mExtractList.size() = " + extractList.size());
                    showToast(this.context.getString(R.string.plugin_last_update_going));
                    endLoadingActivity(false);
                    return Service.START_STICKY;
                }
                int trigger = copy.getIntExtra("CHECK_TRIGGER", -1);
                long current = System.currentTimeMillis();
                Log.i("MiuiPluginService", "trigger_type = " + trigger + " current_time = " + current + " mLastDownloadTime = " + lastDownloadTime);
                // Goes straight to downloadPlugins only when a resource file exists,
                // canDownloadNow is false, trigger is not 1, and either trigger is not 0 or the
                // last download is under ten days old. Example: trigger 2 on mobile data skips the
                // time test and downloads directly. Trigger 1 always fetches version info first.
                if (pluginManager.hasResourceFile() && !canDownloadNow() && (lastDownloadTime + 864000000L >= current || trigger != 0) && trigger != 1) {
                    downloadPlugins(copy);
                } else {
                    // Unlike downloadVersionInfo, this path uses progressListener, skips the
                    // isQueued check and leaves updating unchanged. The intent is kept so the
                    // plugin download can follow once version info arrives.
                    DownloadRequest request = buildTask(pluginDirName + Constants.getPluginVersionInfoFileName(), getFileName(Constants.getPluginVersionInfoFileName()), progressListener, null, false);
                    boolean mGrayscaleUpdate=isGrayscaleUpdate();
                    Log.d("MiuiPluginService", "the os version is "+RomUtils.getHyperOsVersion()+"mGrayscaleUpdate is "+mGrayscaleUpdate+"file name is "+request.bucket);
                    if(RomUtils.getHyperOsVersion()>=2&&mGrayscaleUpdate&&"bluetoothencrypt".equals(request.bucket))
                    {
                        request.bucket = "bluetoothencryptgrayscale";
                    }
                    if(RomUtils.getHyperOsVersion()>=2&&mGrayscaleUpdate&&"bluetoothencrypttest-b".equals(request.bucket))
                    {
                        request.bucket = "bluetoothencrypttestgray";
                    }
                    downloader.enqueue(request);
                    pendingIntent = copy;
                }
            } else if ("com.xiaomi.bluetooth.CHECK_VERISON_INFO".equals(action)) {
                // Version info is downloaded only when no resource file exists yet, the network is
                // connected and ProvisionUtil2 reports ready. Otherwise the file on hand is
                // parsed.
                if (!pluginManager.hasResourceFile() && isNetworkConnected() && ProvisionUtil2.isReady(context)) {
                    downloadVersionInfo();
                } else {
                    pluginManager.parseVersionInfo();
                }
            } else if ("com.xiaomi.bluetooth.REFRESH_VERSION_INFO".equals(action)) {
                // A refresh downloads even if a resource file exists, and without network or
                // readiness it does nothing.
                if (isNetworkConnected() && ProvisionUtil2.isReady(context)) {
                    downloadVersionInfo();
                }
            }
            return Service.START_STICKY;
        }
    }

    public void recordTrafficConsume(long length) {
        // Adds length to the month's total, stored as "yyyy-MM,total" from the first 7 characters
        // of the formatted time. Example: "<month>,3000" plus 2000 becomes "<month>,5000". A total
        // of 0, whether new month, unset or malformed, is replaced by a fresh entry holding only
        // length.
        try {
            Log.w("MiuiPluginService", "setTodayConsume add " + length);
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String now = dft.format(Long.valueOf(System.currentTimeMillis()));
            int monthlyQuota = getMonthlyConsumed(true);
            if (monthlyQuota == 0) {
                Settings.Global.putString(context.getContentResolver(), "mi_bt_plugin_consume_traffic_month", now.substring(0,7) + "," + length);
            } else {
                now = now.substring(0,7) + "," + (monthlyQuota+length);
                Settings.Global.putString(context.getContentResolver(), "mi_bt_plugin_consume_traffic_month", now);
                Log.w("MiuiPluginService", "set month " + now);
            }
        } catch (Exception e) {
            Log.e("MiuiPluginService", "ERROR to set consume " + e);
        }
    }

    public boolean isWithinMonthlyQuota(long length) {
        // The limit is 10 * 1024 * 1024 * 4 = 41,943,040 bytes. Example: 40,000,000 already used
        // plus a 2,000,000 request gives 42,000,000, which is over the limit, so the result is
        // false. An exception allows the download.
        try {
            int monthlyTraffic = getMonthlyConsumed(true);
            // 10M * 4 = 40 M
            if (length + monthlyTraffic > 10 * 1024 * 1024 * 4) {
                Log.e("MiuiPluginService", "check failed for month " + monthlyTraffic);
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("MiuiPluginService", "check allow download failed, allow download default");
            return true;
        }
    }

}
