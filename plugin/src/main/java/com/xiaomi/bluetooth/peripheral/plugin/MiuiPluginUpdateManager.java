/*
 * Drives over-the-air updates of plugin packages for two consumers, the Bluetooth app and the
 * system Settings app, through one lazily created instance. Requests arrive as synthesized intents
 * handed to onStartCommand, either from the static startPluginService helpers or from the private
 * broadcast receiver. Those requests decide whether a version-info file is fetched first, then
 * queue plugin archives in mDownloadList. Download callbacks move each finished archive into
 * mExtractList and start the next download. Extraction callbacks install bluetooth splits or
 * broadcast settings URLs, arming handler timeouts that the receiver cancels when a result
 * broadcast arrives. A shared running flag hands update duty back and forth with a base update
 * service.
 */
package com.xiaomi.bluetooth.peripheral.plugin;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.bluetooth.ble.app.utils.ProvisionUtil;
import com.iqiyi.android.qigsaw.core.common.FileUtil;
import com.xiaomi.bluetooth.R;
import com.xiaomi.bluetooth.peripheral.plugin.PluginDownloadManager.DownloadConfig;
import com.xiaomi.bluetooth.peripheral.plugin.PluginDownloadManager.DownloadTrafficController;
import com.xiaomi.bluetooth.peripheral.plugin.PluginDownloadManager.OnDownloadListener;
import com.xiaomi.bluetooth.peripheral.plugin.PluginsResourceManager.OnExtractListener;
import com.xiaomi.bluetooth.peripheral.plugin.PluginsResourceManager.UpdateInfo;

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

public class MiuiPluginUpdateManager {
    /**
     * Milliseconds to wait, after handing a bluetooth split to ApiUtils.updateSplits, for the
     * result broadcast before MSG_OWN_UPDATING_TIMEOUT reports failure.
     */
    private static final long WAIT_OWN_UPDATE_TIMEOUT = 10000;
    /**
     * Milliseconds to wait for the settings side to report its plugin result after the update
     * broadcast, before MSG_OTHER_UPDATING_TIMEOUT fires.
     */
    private static final long WAIT_UPDATING_TIMEOUT = 40000;

    private static final boolean USE_TEST_FDS = false;

    /**
     * Global settings key, used after SETTINGS_GLOBAL_PREFIX, holding the wall-clock time of the
     * last successful version-info download so the ten-day staleness check survives restarts.
     */
    private static final String MIUI_BLUETOOTH_DOWNLOAD_PLUGIN_TIME
            = "miui_nearby_bluetooth_download_plugin_time";

    /**
     * Passed as the flags argument of registerReceiver so the receiver is registered as exported;
     * it is the same bit value as the platform's RECEIVER_EXPORTED flag.
     */
    public static final int RECEIVER_EXPORTED = 0x2;
    /**
     * Handler message codes; while either is still scheduled, isUpdating reports busy.
     */
    private static final int MSG_OTHER_UPDATING_TIMEOUT = 100;
    private static final int MSG_OWN_UPDATING_TIMEOUT = 101;

    /**
     * Actions understood by onStartCommand; of these three, only the refresh action is also in the
     * receiver's filter.
     */
    public static final String ACTION_UPDATE_PLUGINS =
            "com.xiaomi.bluetooth.UPDATE_PLUGINS";
    public static final String ACTION_CHECK_VERSION_INFO =
            "com.xiaomi.bluetooth.CHECK_VERISON_INFO";
    public static final String ACTION_REFRESH_VERSION_INFO =
            "com.xiaomi.bluetooth.REFRESH_VERSION_INFO";

    private static final String TAG = "Plugin-MiuiPluginUpdateManager";

    private final boolean DBG = true;

    private Context mContext = null;
    private static volatile MiuiPluginUpdateManager sInstance;
    private PluginsResourceManager mPluginsResourceManager;

    /**
     * startId of the most recent command, used only in log output.
     */
    private int mStartId = 0;
    /**
     * Non-null while a version-info download started by ACTION_UPDATE_PLUGINS is pending. It holds
     * that intent so its version extras reach downloadPlugins when the download succeeds, and it
     * keeps isUpdating true meanwhile.
     */
    private Intent mVersionInfoIntent = null;
    /**
     * Plugin targets still to fetch. peek is the one being downloaded, and push puts new items at
     * the head.
     */
    LinkedList<String> mDownloadList = new LinkedList<String>();
    /**
     * Paths of downloaded archives whose extraction has started but has not yet reported back.
     */
    LinkedList<String> mExtractList = new LinkedList<String>();
    /**
     * True while a downloadVersionInfo transfer is in flight; it stops the screen-on path from
     * starting another.
     */
    private boolean mVersionInfoRefreshing = false;
    /**
     * Wall-clock millis of the last version-info download. It is loaded in onCreate and updated by
     * both download listeners.
     */
    private long mLastDownloadTime;
    /**
     * Built on the supplied HandlerThread's looper. It stays null if onCreate gets no thread, and
     * is nulled in onDestroy; while null, no timeout is armed.
     */
    private Handler mHandler = null;
    private HandlerThread mThread = null;
    private PluginUpdatedReceiver mPluginUpdatedReceiver = null;
    private PluginDownloadManager mPluginDownloadManager;

    private OnDownloadListener mOnDownloadListener = null;
    private DownloadTrafficController mDownloadTrafficController = null;
    private ContentObserver mSettingsObserver = null;

    /**
     * Remote folder prefix for every download: the version info and all plugin targets are fetched
     * from under it.
     */
    private static final String BUCKET_SUB_FOLDER = "plugin" + File.separator;

    /**
     * Running counter used as the startId of each synthesized command.
     */
    private static int plugin_update_cmd_cnt = 0;
    /**
     * Keeps the application context so the long-lived singleton does not hold a shorter-lived
     * context.
     */
    private MiuiPluginUpdateManager(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Dispatches a check command (isRefresh false) or a refresh command (true) synchronously on
     * the caller's thread. A null instance is ignored, and any exception from onStartCommand is
     * logged and swallowed. The flags value 0 only reaches the logs.
     */
    public static void startPluginService(
            MiuiPluginUpdateManager service, boolean isRefresh) {
        if (service == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            if (isRefresh) {
                intent.setAction(ACTION_REFRESH_VERSION_INFO);
            } else {
                intent.setAction(ACTION_CHECK_VERSION_INFO);
            }
            service.onStartCommand(intent, 0, plugin_update_cmd_cnt);
            plugin_update_cmd_cnt++;
        } catch (Exception e) {
            Log.e(TAG, "startService: Exception " + e);
        }
    }

    /**
     * Dispatches ACTION_UPDATE_PLUGINS with the trigger and the two target versions as extras,
     * read later by onStartCommand and downloadPlugins. In onStartCommand, trigger 0 applies the
     * ten-day staleness rule and trigger 1 forces a version-info download.
     */
    public static void startPluginService(
        MiuiPluginUpdateManager service, int trigger,
        String updateVer, String updateMiuixVer) {
        if (service == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_PLUGINS);
            intent.putExtra("CHECK_TRIGGER", trigger);
            intent.putExtra("SETTINGS_VERSION", updateVer);
            intent.putExtra("SETTINGS_MIUIX_VERSION", updateMiuixVer);
            service.onStartCommand(intent, 1, plugin_update_cmd_cnt);
            plugin_update_cmd_cnt++;
        } catch (Exception e) {
            Log.e(TAG, "startService: Exception " + e);
        }
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; context and thread
     * matter only on that first call. An exception in onCreate is logged, and the partly
     * initialized instance is still kept and returned.
     */
    public static MiuiPluginUpdateManager getInstance(Context context, HandlerThread thread) {
        if (sInstance == null) {
            synchronized (MiuiPluginUpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new MiuiPluginUpdateManager(context);
                    try {
                        sInstance.onCreate(thread);
                    } catch (Exception e) {
                        Log.e(TAG, "getInstance onCreate catch:", e);
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs onDestroy and clears the singleton under the class lock. A failing onDestroy still
     * clears the field, so a later getInstance builds a fresh instance.
     */
    public static void destroyInstance() {
        if (sInstance != null) {
            synchronized (MiuiPluginUpdateManager.class) {
                if (sInstance != null) {
                    try {
                        sInstance.onDestroy();
                    } catch (Exception e) {
                        Log.e(TAG, "destroyInstance onDestroy catch:", e);
                    }
                    sInstance = null;
                }
            }
        }
    }

    /**
     * Returns false when no instance exists or isUpdating throws. It takes the class lock so it
     * does not interleave with creation or destruction.
     */
    public static boolean isPluginUpdating() {
        if (sInstance != null) {
            synchronized (MiuiPluginUpdateManager.class) {
                if (sInstance != null) {
                    try {
                        Log.i(TAG, "isPluginUpdating check service");
                        return sInstance.isUpdating();
                    } catch (Exception e) {
                        Log.e(TAG, "isPluginUpdating isUpdating catch:", e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the config that PluginDownloadManager.doDownload takes from the remote source path,
     * the local target name and the listener that receives the callbacks.
     */
    private DownloadConfig buildDownloadConfig(String src_path, String target_name,
            OnDownloadListener download_listener,
            DownloadTrafficController traffic_controller, boolean multi_task) {
        return new DownloadConfig(src_path, target_name, download_listener,
                traffic_controller);
    }

    /**
     * Watches one global setting and re-parses the version info whenever it changes; a second
     * registration is refused. new Handler() binds to the calling thread's looper, so onCreate
     * must run on a thread that has one, or the constructor throws.
     */
    private void registerSwitchObserver() {
        if (mSettingsObserver != null) {
            Log.e(TAG, "registerSwitchObserver observer already registered! check your code.");
            return;
        }
        if (mContext != null) {
            mSettingsObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    Log.i(TAG, "onChange selfChange = " + selfChange + " uri = " + uri);
                    if (mPluginsResourceManager != null) {
                        mPluginsResourceManager.parseVersionInfo();
                    }
                }
            };
            mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor(
                    Constants.SETTINGS_GLOBAL_PREFIX + "bt_plugin_settings_qigsaw"), false,
                    mSettingsObserver);
        }
    }

    /**
     * Unregisters and drops the observer so registerSwitchObserver can attach one again later.
     */
    private void unregisterSwitchObserver() {
        if (mSettingsObserver != null && mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(mSettingsObserver);
            mSettingsObserver = null;
        }
    }

    /**
     * Sets up the listeners before the receiver can deliver commands. The running flag is raised
     * last, so the base update service is stopped only once this instance can take requests.
     */
    public synchronized void onCreate(HandlerThread thread) {
        Log.d(TAG, "onCreate()");
        // The default is ten days (864000000 ms = 10 × 24 × 60 × 60 × 1000) before now. A device
        // that never downloaded therefore counts as stale on its first trigger-0 update: last time
        // plus ten days is about the load time, and the current time is past it by then.
        mLastDownloadTime = Settings.Global.getLong(mContext.getContentResolver(),
                Constants.SETTINGS_GLOBAL_PREFIX + MIUI_BLUETOOTH_DOWNLOAD_PLUGIN_TIME,
                (System.currentTimeMillis() - 864000000L));

        mPluginsResourceManager = new PluginsResourceManager(mContext);
        // Extraction callbacks decide what to install from the file names the archive produced.
        mPluginsResourceManager.registerExtractListener(new OnExtractListener() {
            @Override
            public void onExtractStart(String src_path) {
                Log.i(TAG, "onExtractStart src_path = " + src_path);
            }

            @Override
            public void onExtractSuccess(String src_path, int resource_cnt, String[] files) {
                Log.i(TAG, "onExtractSuccess resource_cnt = " + resource_cnt);
                Boolean find_bt_plugins = false;
                ArrayList<String> settings_urls = new ArrayList<String>();
                ArrayList<String> apks = new ArrayList<String>();
                String apk_files = null;
                // Bluetooth files ending in .json are the descriptor passed to
                // dealWithBluetoothUrl, and the last such name wins; other bluetooth files are
                // split APKs to copy. Settings files are collected as URLs for the settings
                // broadcast. A name matching both packages lands in both groups.
                for (String str : files) {
                    if (str.contains("com.xiaomi.bluetooth")) {
                        if (str.endsWith(".json")) {
                            find_bt_plugins = true;
                            apk_files = str;
                        } else {
                            apks.add(str);
                        }
                    }
                    if (str.contains("com.android.settings")) {
                        settings_urls.add(str);
                    }
                }

                // When split APKs are present they are copied first and the descriptor is applied
                // afterwards inside copyPluginApk; with only a descriptor, it is applied directly.
                if (find_bt_plugins) {
                    if (apks.size() > 0) {
                        copyPluginApk(apks, apk_files);
                    } else {
                        dealWithBluetoothUrl(apk_files);
                    }
                }

                // Settings files are not installed here. Their paths go out in a
                // permission-guarded broadcast, and the 40-second timeout stays pending until
                // receivePluginsUpdated removes it on the settings result.
                if (settings_urls.size() > 0) {
                    Intent intent = new Intent(
                            "com.android.settings.action.UPDATE_NEW_BLUETOOTH_PLUGINS");
                    // also deliver to receivers of apps in the background
                    intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                    intent.putStringArrayListExtra("SETTINGS_URLS",
                            settings_urls);
                    mContext.sendBroadcast(intent,
                            "com.android.settings.permission.UPDATE_NEW_BLUETOOTH_PLUGINS");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(
                                MSG_OTHER_UPDATING_TIMEOUT, WAIT_UPDATING_TIMEOUT);
                    }
                }

                // Removed only after the handoffs above have armed their timeouts, so isUpdating
                // reports busy without a gap.
                mExtractList.remove(src_path);

                // An archive holding neither kind of file has its contents logged, and the failure
                // toast is shown.
                if (!find_bt_plugins && settings_urls.size() == 0) {
                    Log.w(TAG, "onExtractSuccess src_path = " + src_path
                            + " but no resource expected in:{");
                    for (String s: files) {
                        Log.w(TAG, "\"" + s + "\"" +",");
                    }
                    Log.w(TAG, "}");
                    PluginUpdatedReceiver.notifyUpdateFailed(mContext);
                }
            }

            @Override
            public void onExtractFailed(String src_path, int reason) {
                PluginUpdatedReceiver.notifyUpdateFailed(mContext);
                Log.i(TAG, "onExtractFailed src_path = " + src_path + " reason = " + reason);
                mExtractList.remove(src_path);
                PluginUpdatedReceiver.notifyUpdateFailed(mContext);
            }
        });

        mPluginDownloadManager = PluginDownloadManager.getInstance(mContext);
        // Shared listener for the version-info step of ACTION_UPDATE_PLUGINS and for every plugin
        // archive in mDownloadList.
        mOnDownloadListener = new OnDownloadListener() {
            // Traffic counted during one transfer. It is flushed into the monthly counter by
            // setTodayConsume and reset on success or failure. It only grows while
            // isDirectlyDownload is false.
            private long cur_traffic = 0;
            @Override
            public void onDownloadSuccess(String file_path, long total_size) {
                Log.i(TAG, "onDownloadSuccess file_path = " + file_path);
                setTodayConsume(cur_traffic);
                cur_traffic = 0;
                // Finished files are matched by name suffix. The version-info name continues the
                // update: the file is parsed, downloadPlugins runs with the saved intent, and the
                // pending intent is then cleared.
                if (file_path.endsWith(buildTargetName(Constants.VERSION_INFO))) {
                    long cur_time = System.currentTimeMillis();
                    mLastDownloadTime = cur_time;
                    Settings.Global.putLong(mContext.getContentResolver(),
                            Constants.SETTINGS_GLOBAL_PREFIX + MIUI_BLUETOOTH_DOWNLOAD_PLUGIN_TIME,
                            cur_time);
                    mPluginsResourceManager.parseVersionInfo();
                    downloadPlugins(mVersionInfoIntent);
                    mVersionInfoIntent = null;
                } else if (mDownloadList.size() > 0
                        && file_path.endsWith(buildTargetName(mDownloadList.peek()))) {
                    // The file matches the head of mDownloadList. It moves to mExtractList before
                    // extraction starts, then the new head, if any, is downloaded with this same
                    // listener, so plugins are fetched one at a time.
                    mExtractList.push(file_path);
                    mDownloadList.pop();
                    mPluginsResourceManager.doExtract(file_path);
                    if (mDownloadList.size() > 0) {
                        PluginDownloadManager.DownloadConfig config = buildDownloadConfig(
                                BUCKET_SUB_FOLDER + mDownloadList.peek(),
                                buildTargetName(mDownloadList.peek()),
                                this, null, false);
                        mPluginDownloadManager.doDownload(config);
                    } else {
                        Log.i(TAG, "onDownloadSuccess all download task has been finished.");
                    }
                } else {
                    // Any other file is deleted, the remaining queue is dropped and an error toast
                    // is shown.
                    Log.e(TAG, "onDownloadSuccess A Unexpected file has been downloaded: "
                            + file_path);
                    try {
                        new File(file_path).delete();
                    } catch (Exception e) {
                    }
                    mDownloadList.clear();
                    String tip_main = mContext.getString(R.string.miui_bluetooth_plugin_tip);
                    String tip_deatil = mContext.getString(
                            R.string.miui_bluetooth_plugin_tip_error_unexpected_file);
                    showToast(tip_main + " " + tip_deatil);
                }
            }

            @Override
            public void onDownloadProgress(int per, long traffic) {
                Log.i(TAG, "onDownloadProgress per = " + per);
                // Forwards the percentage to ApiUtils for display.
                ApiUtils.notifyUpdateStatus(per);
                if (!isDirectlyDownload()) {
                    cur_traffic += traffic;
                }
            }

            @Override
            public void onDownloadFailed(int reason) {
                Log.e(TAG, "onDownloadFailed reason = " + reason
                        + " cur_traffic = " + cur_traffic);
                // A failure ends the whole update: traffic is recorded, a reason-specific toast is
                // shown, and the queue and pending intent are cleared so they no longer make
                // isUpdating busy.
                notifyUpdateFailed();
                setTodayConsume(cur_traffic);
                cur_traffic = 0;
                StringBuilder tip_deatil = new StringBuilder();
                tip_deatil.append(mContext.getString(R.string.miui_bluetooth_plugin_tip));
                tip_deatil.append(" ");
                // Reasons 101, 102 and 103 pick the canceled, network and no-space texts; 104 and
                // 105 pick two other string resources; anything else gets the generic error text.
                switch (reason) {
                    case 101:
                        tip_deatil.append(mContext.getString(
                                R.string.miui_bluetooth_plugin_tip_error_canceled));
                        break;
                    case 102:
                        tip_deatil.append(mContext.getString(
                                R.string.miui_bluetooth_plugin_tip_error_network));
                        break;
                    case 103:
                        tip_deatil.append(mContext.getString(
                                R.string.miui_bluetooth_plugin_tip_error_nospace));
                        break;
                    case 104:
                        tip_deatil.append(mContext.getString(-2129985340));
                        break;
                    case 105:
                        tip_deatil.append(mContext.getString(-2129985336));
                        break;
                    default:
                        tip_deatil.append(mContext.getString(
                                R.string.miui_bluetooth_plugin_tip_error));
                        break;
                }
                showToast(tip_deatil.toString());
                mDownloadList.clear();
                mVersionInfoIntent = null;
            }
        };

        // Traffic gate: direct networks always pass; otherwise a transfer is allowed only if
        // checkAllowDownload finds it fits under the monthly cap.
        mDownloadTrafficController = new DownloadTrafficController(){
            @Override
            public boolean allowDownload(String objName, String target_name,
                    long total) {
                Log.i(TAG, "allowDownload obj_name = " + objName
                        + " file_path = " + target_name + " total = " + total);
                if (isDirectlyDownload()) {
                    Log.i(TAG, "go directly download!");
                    return true;
                }
                if (checkAllowDownload(total)) {
                    Log.i(TAG, "allow download!");
                    return true;
                }
                Log.w(TAG, "not allow download!");
                return false;
            }
        };

        mPluginsResourceManager.initialize();
        // Without a thread no handler exists, so no timeout is armed and isUpdating relies on the
        // lists alone.
        if (thread != null) {
            mThread = thread;
            mHandler = new PluginServiceHandler(mThread.getLooper());
        }

        // The receiver holds only a weak reference to this instance. The BLUETOOTH_PRIVILEGED
        // permission argument restricts delivery to senders holding it.
        mPluginUpdatedReceiver = new PluginUpdatedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("miui.bluetooth.PLUGIN_VERSION_CHECK");
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(ACTION_REFRESH_VERSION_INFO);
        filter.addAction("com.xiaomi.bluetooth.action.BLUETOOTH_PLUGIN_UPDATED");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_FOREGROUND);
        mContext.registerReceiver(mPluginUpdatedReceiver, filter,
                "android.permission.BLUETOOTH_PRIVILEGED", null, RECEIVER_EXPORTED);
        registerSwitchObserver();
        // The set-and-read-back condition is evaluated before each decrement and once more when
        // retry_cnt is 0, so it runs up to four times.
        int retry_cnt = 3;
        while ((!ApiUtils.setServiceRunning("gPluginUpdateServiceRunning", true) || !ApiUtils.getServiceRunning("gPluginUpdateServiceRunning"))
                && retry_cnt > 0) {
            Log.w(TAG, "onCreate setServiceRunning failed! retry_cnt = " + retry_cnt);
            retry_cnt--;
        }
        // The base update service is stopped only when this instance has taken over the flag.
        if (ApiUtils.getServiceRunning("gPluginUpdateServiceRunning")) {
            ApiUtils.stopBasePluginUpdateService();
        }
    }

    /**
     * Commands run only while the shared running flag reads true; if it still reads false after
     * three reads, this instance destroys itself and leaves updates to the base service. A null
     * intent is treated as a check command, and the intent is copied before its action and extras
     * are read.
     */
    public synchronized int onStartCommand(Intent _intent, int flags, int startId) {
        int retry_cnt = 3;
        while (retry_cnt > 0
                && !ApiUtils.getServiceRunning("gPluginUpdateServiceRunning")) {
            Log.i(TAG, "onStartCommand getServiceRunning failed! retry_cnt = " + retry_cnt
                    + " flags = " + flags);
            retry_cnt--;
        }

        // retry_cnt reaches 0 only when all three reads returned false; a true on the first read
        // leaves it at 3.
        if (retry_cnt == 0) {
            Log.e(TAG, "onStartCommand running flag is error, exit plugin update service."
                    + " Plugins will be updated by base update service.");
            destroyInstance();
            return Service.START_NOT_STICKY;
        }

        if (_intent == null) {
            Log.d(TAG, "onStartCommand: startId: " + startId + ", mStartId: " + mStartId + " _intent is null");
            _intent = new Intent(ACTION_CHECK_VERSION_INFO);
        }
        Log.d(TAG, "onStartCommand: startId: " + startId + ", mStartId: " + mStartId
                + " action = " + _intent.getAction());
        Intent intent = new Intent(_intent);
        mStartId = startId;
        String action = intent.getAction();
        // While any download, extraction, pending version step or timeout is outstanding, a new
        // update request is rejected with a toast.
        if (ACTION_UPDATE_PLUGINS.equals(action)) {
            if (isUpdating()) {
                Log.w(TAG, "onStartCommand mDownloadList.size() = " + mDownloadList.size()
                        + " mExtractList.size() = " + mExtractList.size());
                showToast(mContext.getString(-2129985331));
                return Service.START_STICKY;
            }

            int trigger_type = intent.getIntExtra(
                    "CHECK_TRIGGER", -1);
            long cur_time = System.currentTimeMillis();
            Log.i(TAG, "trigger_type = " + trigger_type + " current_time = " + cur_time
                    + " mLastDownloadTime = " + mLastDownloadTime);
            // A fresh version-info file is fetched first in four cases: none is stored, the
            // network is direct, trigger 0 finds the last download over ten days old, or trigger 1
            // forces it. For example, trigger 0 on mobile data eleven days after the last download
            // goes this way; after nine days it goes straight to downloadPlugins with the stored
            // file.
            if (!mPluginsResourceManager.hasLegalVersionFile()
                    || isDirectlyDownload()
                    || ((mLastDownloadTime + 10 * 24 * 60 * 60 * 1000L) < cur_time
                            && trigger_type == 0)
                    || trigger_type == 1) {
                PluginDownloadManager.DownloadConfig config = buildDownloadConfig(
                        BUCKET_SUB_FOLDER + Constants.VERSION_INFO,
                        buildTargetName(Constants.VERSION_INFO),
                        mOnDownloadListener, null, false);
                mPluginDownloadManager.doDownload(config);
                // Saved so the shared listener's success path can continue with downloadPlugins
                // using this intent's extras.
                mVersionInfoIntent = intent;
            } else {
                downloadPlugins(intent);
            }
        } else if (ACTION_CHECK_VERSION_INFO.equals(action)) {
            // A check downloads version info only when none is stored, a network is up and the
            // ProvisionUtil check passes; otherwise the stored file is just parsed.
            if (!mPluginsResourceManager.hasLegalVersionFile()
                    && isNetworkConnected() && ProvisionUtil.checkClauseAgreedOrProvisioned(mContext)) {
                downloadVersionInfo();
            } else {
                mPluginsResourceManager.parseVersionInfo();
            }
        } else if (ACTION_REFRESH_VERSION_INFO.equals(action)) {
            // A refresh re-downloads whenever the network and provisioning checks allow, whether
            // or not a file is stored.
            if (isNetworkConnected() && ProvisionUtil.checkClauseAgreedOrProvisioned(mContext)) {
                downloadVersionInfo();
            }
        }
        return Service.START_STICKY;
    }

    /**
     * A teardown mid-update reports failure first. After everything is unregistered, the running
     * flag is lowered with up to four attempts, and the base update service is started only if the
     * flag then reads false.
     */
    public synchronized void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if (isUpdating()) {
            notifyUpdateFailed();
        }

        unregisterSwitchObserver();

        if (mPluginUpdatedReceiver != null) {
            mContext.unregisterReceiver(mPluginUpdatedReceiver);
            mPluginUpdatedReceiver = null;
        }

        mPluginsResourceManager.uninitialize();

        // With the handler gone, isUpdating no longer sees the timeout messages.
        mHandler = null;

        int retry_cnt = 3;
        while (!ApiUtils.setServiceRunning("gPluginUpdateServiceRunning", false)
                && retry_cnt > 0) {
            Log.w(TAG, "setServiceRunning fasle failed retry_cnt = " + retry_cnt);
            retry_cnt--;
        }
        if (!ApiUtils.getServiceRunning("gPluginUpdateServiceRunning")) {
            ApiUtils.startBasePluginUpdateService(mContext, false);
        }
    }

    /**
     * Busy means an item is queued for download or extraction, an ACTION_UPDATE_PLUGINS version
     * step is pending, or a wait timeout is still scheduled. A refresh started by
     * downloadVersionInfo is not counted.
     */
    public boolean isUpdating() {
        if (mDownloadList.size() > 0 || mExtractList.size() > 0
                || mVersionInfoIntent != null) {
            return true;
        }
        if ((mHandler != null && mHandler.hasMessages(MSG_OTHER_UPDATING_TIMEOUT))
                || (mHandler != null && mHandler.hasMessages(MSG_OWN_UPDATING_TIMEOUT))) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the supplied HandlerThread. Each timeout reports failure, cleans up the extracted
     * files of the package that never answered, and shows the timeout toast.
     */
    private final class PluginServiceHandler extends Handler {
        private PluginServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage what: " + msg.what);
            try {
                switch (msg.what) {
                    case MSG_OWN_UPDATING_TIMEOUT:
                        notifyUpdateFailed();
                        Log.e(TAG, "PluginServiceHandler wait for own updating plugins timeout!");
                        mPluginsResourceManager.cleanUp("com.xiaomi.bluetooth");
                        String tip_deatil = mContext.getString(
                                R.string.miui_bluetooth_plugin_tip_error_timeout);
                        showToast(tip_deatil);
                        break;
                    case MSG_OTHER_UPDATING_TIMEOUT:
                        Log.e(TAG, "PluginServiceHandler wait for other process updating plugins timeout!");
                        notifyUpdateFailed();
                        mPluginsResourceManager.cleanUp("com.android.settings");
                        String tip_deatil1 = mContext.getString(
                                R.string.miui_bluetooth_plugin_tip_error_timeout);
                        showToast(tip_deatil1);
                        break;
                    default:
                        Log.e(TAG, "PluginServiceHandler get unexpected message!");
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "handle the message failed " + e);
            }
        }
    }

    /**
     * Fetches only the version-info file, with its own listener, for check, refresh and screen-on
     * requests; it never starts plugin downloads. An already queued identical download is not
     * duplicated, and mVersionInfoRefreshing records whether doDownload accepted the new one.
     */
    private void downloadVersionInfo() {
        PluginDownloadManager.DownloadConfig config = buildDownloadConfig(
                BUCKET_SUB_FOLDER + Constants.VERSION_INFO,
                buildTargetName(Constants.VERSION_INFO),
                new OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String file_path, long total_size) {
                        if (file_path.endsWith(buildTargetName(Constants.VERSION_INFO))) {
                            long cur_time = System.currentTimeMillis();
                            mLastDownloadTime = cur_time;
                            Settings.Global.putLong(mContext.getContentResolver(),
                                    Constants.SETTINGS_GLOBAL_PREFIX + MIUI_BLUETOOTH_DOWNLOAD_PLUGIN_TIME,
                                    cur_time);
                            mPluginsResourceManager.parseVersionInfo();
                        } else {
                            Log.e(TAG, "Unexpected VERSION_INFO download, file_path = "
                                    + file_path);
                        }
                        // Cleared on both outcomes so the screen-on trigger can start a refresh
                        // again.
                        mVersionInfoRefreshing = false;
                    }

                    @Override
                    public void onDownloadProgress(int per, long traffic) {
                    }

                    @Override
                    public void onDownloadFailed(int reason) {
                        Log.e(TAG, "VERSION_INFO download failed, reason = " + reason);
                        mVersionInfoRefreshing = false;
                    }
                }, null, false);
        if (mPluginDownloadManager.downloadIsQueueing(config)) {
            Log.i(TAG, "downloadVersionInfo version info download is queueing, nothing need to do.");
        } else {
            Log.i(TAG, "downloadVersionInfo version info download is not queueing." );
            mVersionInfoRefreshing = mPluginDownloadManager.doDownload(config);
        }
    }

    /**
     * Builds the download queue from the version check, only when the plugin switch setting is 1,
     * and starts the first download. check_result is a bit set: with both bits set (3), the
     * settings target is pushed first and the bluetooth target second, so bluetooth sits at the
     * head and downloads first. An empty queue resets the found-new flag and shows a no-updates
     * toast.
     */
    private void downloadPlugins(Intent intent) {
        if (Settings.Global.getInt(mContext.getContentResolver(),
                Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_switch",
                0) == 1) {
            int result = 0;
            String current_bt_version = ApiUtils.getCurrentQigsawVersion();
            String target_settings_version = intent.getStringExtra("SETTINGS_VERSION");
            String target_settings_miuix_version = intent.getStringExtra("SETTINGS_MIUIX_VERSION");
            Log.i(TAG, "before check version, st info: miuix = "
                    + target_settings_miuix_version + " version = "
                    + target_settings_version
                    + " bt info: version = " + current_bt_version);
            UpdateInfo updateInfo = mPluginsResourceManager.checkVersion(
                    target_settings_version, target_settings_miuix_version, current_bt_version);
            result = updateInfo.check_result;

            // bit 2: settings plugin needs update
            if ((result & 2) != 0) {
                if (updateInfo.settings_download_target != null) {
                    mDownloadList.push(updateInfo.settings_download_target);
                } else {
                    Log.e(TAG, "downloadPlugins St target is null, skip.");
                }
            }

            // bit 1: bluetooth plugin needs update
            if ((result & 1) != 0) {
                if (updateInfo.bluetooth_download_target != null) {
                    mDownloadList.push(updateInfo.bluetooth_download_target);
                } else {
                    Log.e(TAG, "downloadPlugins Bt target is null, skip.");
                }
            }
        } else {
            Log.w(TAG, "downloadPlugins plugin disabled, should not update.");
        }

        // Only the head is started here; the listener's success path starts each following item.
        if (mDownloadList.size() > 0) {
            showToast(mContext.getString(-2129985324));
            PluginDownloadManager.DownloadConfig config = buildDownloadConfig(
                    BUCKET_SUB_FOLDER + mDownloadList.peek(),
                    buildTargetName(mDownloadList.peek()),
                    mOnDownloadListener, null, false);
            mPluginDownloadManager.doDownload(config);
        } else {
            Log.i(TAG, "downloadPlugins no update.");
            Settings.Global.putInt(mContext.getContentResolver(),
                    Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_found_new_plugins",
                    0);
            showToast(mContext.getString(
                    R.string.miui_bluetooth_plugin_tip_no_updates));
        }
    }

    /**
     * Returns the last path segment: plugin/x/y.zip yields y.zip, and a string with no separator
     * comes back unchanged. Finished files are matched against this name by suffix.
     */
    private String buildTargetName(String url) {
        int index = url.lastIndexOf(File.separator);
        if (index != -1) {
            return url.substring(index + 1);
        }
        return url;
    }

    /**
     * Posted to the main looper because callers include the handler thread and download callbacks.
     */
    private void showToast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A direct download skips traffic accounting and the cap. It is true on unmetered Wi-Fi, false
     * on metered Wi-Fi, false on mobile, and true when the active network is neither Wi-Fi nor
     * mobile, including when there is none.
     */
    public boolean isDirectlyDownload() {
        if (isWifiConnected()) {
            return !isMeteredNetwork();
        }
        return !isMobileConnected();
    }

    /**
     * Adds the requested size to this month's stored usage and refuses once the sum exceeds
     * 41943040 (40 × 1024 × 1024). For example, 30000000 already used plus 12000000 gives 42000000
     * and is refused. Any exception allows the download.
     */
    public boolean checkAllowDownload(long total) {
        // allow download by default if the check fails
        try {
            int current_month = getMonthorDayData(true);

            if (current_month + total > 41943040L) {
                Log.e(TAG, "check failed for month " + current_month);
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "check allow download failed, allow download default");
            return true;
        }
    }

    /**
     * Reads the monthly counter stored as month,amount, where month is the first seven characters
     * of the timestamp format. The amount is returned only if that month text occurs in the
     * current timestamp. It returns 0 when isCheck is false, when the value is missing or
     * malformed, when the month has changed, or when parsing fails.
     */
    private int getMonthorDayData(boolean isCheck) {
        try {
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                    System.currentTimeMillis());
            String value = "";
            if (isCheck) {
                value = Settings.Global.getString(mContext.getContentResolver(),
                        "mi_bt_plugin_consume_traffic_month");
            }
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            String[] datas = value.split("\\,");
            if (datas.length == 2 && !TextUtils.isEmpty(datas[0]) && !TextUtils.isEmpty(datas[1])) {
                if (currentTime.indexOf(datas[0]) == -1) {
                    return 0;
                }
                return Integer.parseInt(datas[1]);
            }
            return 0;
        }catch (Exception e) {
            Log.e(TAG, "get Current Data error " + e);
        }
        return 0;
    }

    /**
     * Looks only at the active network, so a Wi-Fi link that is connected but not active counts as
     * not connected.
     */
    boolean isWifiConnected() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo mWifi = cm.getActiveNetworkInfo();

       return mWifi != null && mWifi.isConnected() &&
                mWifi.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Same active-network check as isWifiConnected, but for the mobile type.
     */
    boolean isMobileConnected() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo mobileNet = cm.getActiveNetworkInfo();

        return mobileNet != null && mobileNet.isConnected() &&
                mobileNet.getType() == ConnectivityManager.TYPE_MOBILE;

    }

    boolean isMeteredNetwork() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        return cm.isActiveNetworkMetered();
    }

    /**
     * Any connected active network counts, whatever its type.
     */
    boolean isNetworkConnected() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }
    /**
     * Adds added_data to the monthly counter and writes it back as text with the current month
     * prefix. The counter restarts from added_data whenever getMonthorDayData returns 0, that is
     * on a new month or a missing or unreadable value.
     */
    public void setTodayConsume(long added_data) {
        try {
            Log.w(TAG, "setTodayConsume add " + added_data);
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            int adjustmentDayDate = getMonthorDayData(true);
            if (adjustmentDayDate == 0) {
                Settings.Global.putString(mContext.getContentResolver(),
                        "mi_bt_plugin_consume_traffic_month",
                        currentTime.substring(0, 7) + "," + added_data);
            } else {
                String value = currentTime.substring(0, 7) + "," + (adjustmentDayDate + added_data);
                Settings.Global.putString(mContext.getContentResolver(),
                        "mi_bt_plugin_consume_traffic_month", value);
                Log.w(TAG, "set month " + value);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR to set consume " + e);
        }
    }

    /**
     * Applies a bluetooth split descriptor whose last path segment has the form
     * qigsaw_<version>.json; a segment qigsaw_12.json yields version 12. The local path is the
     * storage directory plus the URL with its first 14 characters removed. After
     * ApiUtils.updateSplits, the own-update timeout is armed until the result broadcast cancels
     * it. Returns false for other names or on any exception.
     */
    private boolean dealWithBluetoothUrl(String url) {
        try {
            String last_item = url.substring(url.lastIndexOf(File.separator) + 1);
            if (last_item.startsWith("qigsaw_")) { //json
                String version = last_item.substring("qigsaw_".length(), last_item.indexOf(".json"));
                // skip the fixed-length url prefix
                String apk_path = mPluginsResourceManager.getStorageDir()
                                    + url.substring(14);
                Log.i(TAG, "dealWithBluetoothUrl json: verison = " + version
                        + " path = " + apk_path);
                ApiUtils.updateSplits(mContext, version, apk_path);
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(
                            MSG_OWN_UPDATING_TIMEOUT, WAIT_OWN_UPDATE_TIMEOUT);
                }
            } else {
                Log.w(TAG, "Unexpected bluetooth url:" + url);
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "dealWithBluetoothUrl catch", e);
            return false;
        }
        return true;
    }

    /**
     * Copies each split APK that exists and is writable into files/qigsaw_apk under the data dir,
     * replacing any file of the same name. The descriptor is applied only if at least one copy
     * happened. An exception stops the remaining copies and skips the descriptor.
     */
    private void copyPluginApk(ArrayList<String> plugin_list, String json_urls) {
        Boolean need_to_notify = false;
        try {
            for (String plugin : plugin_list) {
                // skip the fixed-length url prefix
                String apk_path = mPluginsResourceManager.getStorageDir()
                        + plugin.substring(14);
                int index = apk_path.lastIndexOf("/");
                if (index == -1) {
                    continue;
                }
                String file_name = apk_path.substring(index + 1);
                File apk_new = new File(apk_path);
                if (apk_new != null && apk_new.exists() && apk_new.canWrite()) {
                    String new_plugin_path = mContext.getDataDir().getAbsolutePath()
                            + "/files/qigsaw_apk/";
                    File new_apk_path = new File(new_plugin_path);
                    if (!new_apk_path.exists()) {
                        new_apk_path.mkdirs();
                    }
                    File file_new = new File(new_plugin_path + file_name);
                    if (file_new != null && file_new.exists()) {
                        file_new.delete();
                    }
                    file_new.createNewFile();
                    copyFile(new FileInputStream(apk_new), new FileOutputStream(file_new));
                    need_to_notify = true;
                } else {
                    Log.w(TAG, "New split apk is null! " + apk_path);
                }
            }

            if (need_to_notify) {
                dealWithBluetoothUrl(json_urls);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateSplit: e: " + e.toString());
        }
    }

    /**
     * Logs any exception from ApiUtils instead of throwing, so teardown and timeout paths
     * continue.
     */
    private void notifyUpdateFailed() {
        try {
            ApiUtils.notifyUpdateFailed();
        } catch (Exception e) {
            Log.e(TAG, "notifyUpdateFailed failed " + e);
        }
    }

    /**
     * Copies in 16 KiB chunks and flushes the buffered output. The finally block closes the two
     * streams passed in, also when a read or write fails.
     */
    private void copyFile(InputStream fileIs, OutputStream fileOs) throws IOException {
        BufferedInputStream in = new BufferedInputStream(fileIs);
        BufferedOutputStream out = new BufferedOutputStream(fileOs);
        try {
            byte[] buffer = new byte[16*1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            FileUtil.closeQuietly(fileIs);
            FileUtil.closeQuietly(fileOs);
        }
    }

    /**
     * Turns system and plugin broadcasts into commands. Because it holds only a WeakReference, a
     * cleared reference turns each startPluginService call into a no-op.
     */
    private static class PluginUpdatedReceiver extends BroadcastReceiver {
        private final String TAG = "Plugin-MiuiBT-PluginUpdatedReceiver";
        private final boolean DBG = true;
        private WeakReference<MiuiPluginUpdateManager> mService;

        public PluginUpdatedReceiver(MiuiPluginUpdateManager service) {
            mService = new WeakReference<MiuiPluginUpdateManager>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "PluginUpdatedReceiver receive action: " + action);
            // Command-producing actions run under the class lock, the same lock that getInstance,
            // destroyInstance and isPluginUpdating take.
            synchronized (MiuiPluginUpdateManager.class) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // A restricted Bluetooth state change is ignored; Bluetooth turning on
                    // triggers a version check.
                    boolean restrict_state = intent.getBooleanExtra(
                            "android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);
                    if (restrict_state) {
                        return;
                    }
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.STATE_OFF);
                    if (state == BluetoothAdapter.STATE_ON) {
                        startPluginService(mService.get(), false);
                    }
                } else if ("miui.bluetooth.PLUGIN_VERSION_CHECK".equals(action)) {
                    startPluginService(mService.get(),
                            intent.getIntExtra("CHECK_TRIGGER", -1),
                            intent.getStringExtra("SETTINGS_VERSION"),
                            intent.getStringExtra("SETTINGS_MIUIX_VERSION"));
                } else if (ACTION_REFRESH_VERSION_INFO.equals(action)) {
                    startPluginService(mService.get(), true);
                } else if ("miui.bluetooth.FAST_CONNECT_STOP_BLE_SCAN".equals(action)
                        && !ApiUtils.getBooleanProperty("persist.bluetooth.disablemifastconnect", false)
                        && intent.getIntExtra("FAST_CONNECT_STOP_BLE_SCAN_TIME", -1) == 0) {
                    startPluginService(mService.get(), true);
                } else if (Intent.ACTION_USER_FOREGROUND.equals(action)) {
                    receiveUserForeground();
                }
            }

            // These two actions are handled outside the class lock.
            if ("com.xiaomi.bluetooth.action.BLUETOOTH_PLUGIN_UPDATED".equals(action)) {
                receivePluginsUpdated(context, intent.getStringExtra("UPDATED_INFO"));
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                receiveScreenOn(context);
            }
        }

        /**
         * Switching to the foreground user triggers the same check command as Bluetooth turning
         * on.
         */
        private void receiveUserForeground() {
            Log.i(TAG, "ACTION_USER_FOREGROUND pro_user_id:" + ApiUtils.getProcessUserId() + " cur_user_id:" + ApiUtils.getForegroundUserId());
            startPluginService(mService.get(), false);
        }

        /**
         * Screen-on refreshes the version info only if the last download is over ten days old, a
         * network is up, no refresh is already running and the provisioning check passes.
         */
        private void receiveScreenOn(Context context) {
            MiuiPluginUpdateManager service = mService.get();
            if (service == null) {
                Log.e(TAG, "receivePluginsUpdated MiuiPluginUpdateManager get null!");
                return;
            }

            long cur_time = System.currentTimeMillis();
            Log.i(TAG, "ACTION_SCREEN_ON current_time = " + cur_time
                    + " mLastDownloadTime = " + service.mLastDownloadTime);
            if (service.mLastDownloadTime + 10 * 24 * 60 * 60 * 1000L < cur_time
                        && service.isNetworkConnected() && !service.mVersionInfoRefreshing
                    && ProvisionUtil.checkClauseAgreedOrProvisioned(context)) {
                service.downloadVersionInfo();
            }
        }

        /**
         * UPDATED_INFO must be exactly package:result, for example com.android.settings:Unknown.
         * The matching timeout is removed first and that package's extracted files are cleaned up.
         * The result Unknown shows the failure toast; any other result shows the update dialog,
         * but only when isUpdating is false, so it appears only after no other piece is pending.
         */
        private void receivePluginsUpdated(Context context, String update_info) {
            MiuiPluginUpdateManager service = mService.get();
            if (service == null) {
                Log.e(TAG, "receivePluginsUpdated MiuiPluginUpdateManager get null!");
                return;
            }

            Log.i(TAG, "PluginUpdatedReceiver get update info:" + update_info);
            if (update_info == null) {
                Log.e(TAG, "PluginUpdatedReceiver get unexpected update_info : "
                        + update_info);
                return;
            }
            String[] info_group = update_info.split(":");
            if (info_group == null || info_group.length != 2) {
                Log.e(TAG, "PluginUpdatedReceiver get unexpected update_info : "
                        + update_info);
                return;
            }
            if (info_group[0].equals("com.xiaomi.bluetooth")) {
                Log.i(TAG, "PluginUpdatedReceiver bluetooth plugins update to "
                        + info_group[1]);
                if (service.mHandler != null) {
                    service.mHandler.removeMessages(MSG_OWN_UPDATING_TIMEOUT);
                }
                service.mPluginsResourceManager.cleanUp(
                        "com.xiaomi.bluetooth");

                if ("Unknown".equals(info_group[1])) {
                    notifyUpdateFailed(context);
                } else if (!service.isUpdating()) {
                    if ("Same version".equals(info_group[1])) {
                        showAlertDialog(context);
                    } else {
                        showAlertDialog(context);
                    }
                }
            } else if (info_group[0].equals("com.android.settings")) {
                Log.i(TAG, "PluginUpdatedReceiver settings plugins update to "
                        + info_group[1]);
                if (service.mHandler != null) {
                    service.mHandler.removeMessages(MSG_OTHER_UPDATING_TIMEOUT);
                }
                service.mPluginsResourceManager.cleanUp(
                        "com.android.settings");

                if ("Unknown".equals(info_group[1])) {
                    notifyUpdateFailed(context);
                } else if (!service.isUpdating()) {
                    if ("Same version".equals(info_group[1])) {
                        showAlertDialog(context);
                    } else {
                        showAlertDialog(context);
                    }
                }
            }
        }

        /**
         * The found-new flag is reset only when ApiUtils reports that the dialog was shown.
         */
        private void showAlertDialog(Context context) {
            Log.d(TAG, "showAlertDialog start");
            if (ApiUtils.showAlertDialog(context, false)) {
                Settings.Global.putInt(context.getContentResolver(),
                        Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_found_new_plugins",
                        0);
            }
        }

        /**
         * Static so the extraction callbacks can call it. The toast is posted to the main looper
         * because callers may run on worker threads, and a null context does nothing.
         */
        public static void notifyUpdateFailed(Context context) {
            if (context == null) {
                return;
            }
            String tip_detail = context.getString(
                    R.string.miui_bluetooth_plugin_tip)
                    + " " + context.getString(
                    R.string.miui_bluetooth_plugin_tip_error_reboot);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, tip_detail,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
