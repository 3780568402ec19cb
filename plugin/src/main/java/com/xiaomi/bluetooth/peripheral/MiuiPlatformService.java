/*
 * Runs a background service that processes a fixed set of commands one at a time on its own
 * handler thread. onCreate starts the thread and queues the step that sets the shared
 * "gPlatformServiceRunning" flag. Each start request then queues a check of that flag, followed by
 * a feature check. The feature check decides whether plugin updates are enabled or disabled.
 * Either step re-queues itself every 5000 ms while an update is still busy. onDestroy tears down
 * the update manager, stops the thread and clears the running flag, in that order.
 */
package com.xiaomi.bluetooth.peripheral;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.xiaomi.bluetooth.peripheral.plugin.ApiUtils;
import com.xiaomi.bluetooth.peripheral.plugin.MiuiPluginUpdateManager;

public class MiuiPlatformService extends Service {
    private final static String TAG = "MiuiPlatformService";
    /**
     * Delay in ms before disablePluginUpdate tries again while a plugin update is still running.
     */
    private static final int CHECK_PLUGIN_UPDATE_INTERNAL = 5000;
    /**
     * Delay in ms before enablePluginUpdate tries again while the base update is still running.
     */
    private static final int CHECK_BASE_UPDATE_INTERNAL = 5000;
    /**
     * Debug command switch
     */
    private static final boolean DEBUG_COMMAND = true;

    /**
     * Bound to mThread's looper, so all commands run serially in the order they were queued.
     * onDestroy nulls it, so code that posts follow-up messages reads it into a local and checks
     * for null first.
     */
    private Handler mHandler = null;
    private HandlerThread mThread = null;

    public MiuiPlatformService() {
    }

    @Override
    public void onCreate() {
        // Makes split-installed resources available to this service's context before the rest of
        // creation runs.
        SplitInstallHelper.loadResources(this);
        super.onCreate();
        Log.d(TAG, "onCreate");

        mThread = new HandlerThread("PlatformServiceHandler");
        mThread.start();
        mHandler = new CommandHandler(mThread.getLooper());
        // Setting the flag can sleep for up to 150 ms, so it runs on the handler thread rather
        // than the main thread.
        mHandler.sendEmptyMessage(CommandHandler.SET_PLATFORM_SERVICE_RUNNING);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isDebug() && DEBUG_COMMAND) {
            Log.d(TAG, "onStartCommand: startId: " + startId + ", flags: " + flags);
        }
        // Both messages go to the same looper, so the status check always finishes before the
        // feature check starts; every start request repeats both. START_NOT_STICKY means the
        // system does not recreate the service after killing it unless a new start arrives.
        mHandler.sendEmptyMessage(CommandHandler.CHECK_PLATFORM_SERVICE_STATUS);
        mHandler.sendEmptyMessage(CommandHandler.CHECK_ALL_FEATURES);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy");

        // The manager was created on mThread in enablePluginUpdate, so it is destroyed before that
        // thread quits.
        MiuiPluginUpdateManager.destroyInstance();

        if (mThread != null) {
            // quitSafely still delivers messages that are already due, but drops delayed re-checks
            // that are scheduled for later.
            mThread.quitSafely();
            mThread = null;
        }

        // Clear local reference
        mHandler = null;

        // setServiceRunning is evaluated before the counter, so this makes at most four calls (one
        // plus three retries), with no pause between them.
        int retry_cnt = 3;
        while ((!ApiUtils.setServiceRunning("gPlatformServiceRunning", false)) &&
                (retry_cnt > 0)) {
            Log.w(TAG, "setServiceRunning fasle failed retry_cnt = " + retry_cnt);
            retry_cnt--;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Counts as success only if the write returns true and a read-back also reports the flag as
     * running. Each failure sleeps 50 ms. Because the calls are evaluated before the counter,
     * there are at most four attempts and 150 ms of sleeping. If every attempt fails, nothing
     * further happens here.
     */
    private void setCheckProperty() {
        int retry_cnt = 3;
        while ((!ApiUtils.setServiceRunning("gPlatformServiceRunning", true) ||
                !ApiUtils.getServiceRunning("gPlatformServiceRunning")) &&
                (retry_cnt > 0)) {
            Log.w(TAG, "setCheckProperty setServiceRunning failed! retry_cnt = " + retry_cnt);
            retry_cnt--;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Here the counter is tested before the read, so there are at most three reads. If the second
     * read returns true, retry_cnt ends at 2 and the service keeps running. Only three failed
     * reads bring it to 0 and stop the service.
     */
    private void checkPropertyConsistency() {
        int retry_cnt = 3;
        while ((retry_cnt > 0) &&
                !ApiUtils.getServiceRunning("gPlatformServiceRunning")) {
            Log.i(TAG, "checkPropertyConsistency getServiceRunning failed! retry_cnt = " + retry_cnt);
            retry_cnt--;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (retry_cnt == 0) {
            Log.e(TAG, "checkPropertyConsistency running flag is error, exit plugin platform service.");
            stopSelf();
        }
    }

    /**
     * Stops the service if no version is available, or if the "platform_service" feature is
     * unsupported and the VERBOSE log override is not set. Otherwise it queues exactly one of
     * enable or disable for plugin update.
     */
    private void checkAllFeatures() {
        String qigsawVersion = ApiUtils.getCurrentQigsawVersion();
        if (qigsawVersion == null) {
            Log.e(TAG, "plugin has been launched, but obtain qigsaw version failed! exit platform service.");
            stopSelf();
            return;
        }

        if (!ApiUtils.queryPluginFeatureSupport(this, qigsawVersion, "platform_service") &&
                !Log.isLoggable("PLUGIN_PLATFORM_ENABLE", Log.VERBOSE)) {
            Log.w(TAG, "platform service has been disabled, exit.");
            stopSelf();
            return;
        }

        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        if (ApiUtils.queryPluginFeatureSupport(this, qigsawVersion, "plugin_update") ||
                Log.isLoggable("PLUGIN_UPDATE_SERVICE_START", Log.VERBOSE)) {
            handler.sendEmptyMessage(CommandHandler.ENABLE_PLUGIN_UPDATE);
        } else {
            handler.sendEmptyMessage(CommandHandler.DISABLE_PLUGIN_UPDATE);
        }
    }

    /**
     * While the base update is busy, this re-posts ENABLE_PLUGIN_UPDATE every 5000 ms until the
     * base goes idle or the handler is gone.
     */
    private void enablePluginUpdate() {
        if (ApiUtils.isBaseUpdating()) {
            Log.i(TAG, "Base plugin-update is being used. Enable plugin update service later");
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(CommandHandler.ENABLE_PLUGIN_UPDATE, CHECK_BASE_UPDATE_INTERNAL);
            }
        } else {
            Log.i(TAG, "Base plugin-update is idle. Enable plugin update service immediately");
            MiuiPluginUpdateManager.startPluginService(MiuiPluginUpdateManager.getInstance(this, mThread),
                false);
        }
    }

    /**
     * Mirrors enablePluginUpdate: it waits in 5000 ms steps until no plugin update is running,
     * then destroys the manager.
     */
    private void disablePluginUpdate() {
        if (MiuiPluginUpdateManager.isPluginUpdating()) {
            Log.i(TAG, "Plugin plugin-update is being used. Disable it later");
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(CommandHandler.DISABLE_PLUGIN_UPDATE, CHECK_PLUGIN_UPDATE_INTERNAL);
            }
        } else {
            Log.i(TAG, "Plugin plugin-update is idle. Disable it immediately");
            MiuiPluginUpdateManager.destroyInstance();
        }
    }

    /**
     * Maps message codes to the private steps above. Codes outside this set are only logged.
     */
    class CommandHandler extends Handler {
        /**
         * Platform service command.
         */
        public static final int SET_PLATFORM_SERVICE_RUNNING    = 100;
        public static final int CHECK_PLATFORM_SERVICE_STATUS   = 101;
        public static final int CHECK_ALL_FEATURES              = 102;
        public static final int ENABLE_PLUGIN_UPDATE            = 1000;
        public static final int DISABLE_PLUGIN_UPDATE           = 1001;

        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Log.i(TAG, "handle: " + message.what);
            switch (message.what) {
                case SET_PLATFORM_SERVICE_RUNNING:
                    setCheckProperty();
                    break;
                case CHECK_PLATFORM_SERVICE_STATUS:
                    checkPropertyConsistency();
                    break;
                case CHECK_ALL_FEATURES:
                    checkAllFeatures();
                    break;
                case ENABLE_PLUGIN_UPDATE:
                    enablePluginUpdate();
                    break;
                case DISABLE_PLUGIN_UPDATE:
                    disablePluginUpdate();
                    break;
                default:
                    Log.e(TAG, "CommandHandler handle unexpected code:" + message.what);
                    break;
            }
        }
    }

    /**
     * True when the "HeadsetPluginDefault" log tag is enabled at VERBOSE; used to gate extra
     * logging.
     */
    public static boolean isDebug() {
        return Log.isLoggable("HeadsetPluginDefault", Log.VERBOSE);
    }
}
