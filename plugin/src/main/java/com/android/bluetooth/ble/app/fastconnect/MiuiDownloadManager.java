/*
 * Downloads per-device resource zips for the fast connect pop-ups and hands them to
 * MiuiCloudResource for extraction. All work runs on one HandlerThread: the public entry points,
 * the broadcast receiver and the download callback only post messages through
 * sendMessageDelayObject. MSG_CHECK_NEED_DOWNLOAD_RESOURCE queues a device id when its local
 * version is older than the cloud record. MSG_DOWNLOAD_RESOURCE starts one download at a time,
 * MSG_DOWNLOAD_COMPLETE extracts it, and MSG_UPDATE_RESOURCE_VERSION records the version and the
 * sync time, frees the slot and starts the next queued id. Per-device sync times and fail counts
 * throttle downloads and are persisted in a Global setting.
 */
package com.android.bluetooth.ble.app.fastconnect;

import app.http.ServerHost;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings.Global;
import android.util.Log;

import com.android.bluetooth.ble.app.utils.ProvisionUtil;
import com.iqiyi.android.qigsaw.core.common.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import miuix.core.util.RomUtils;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class MiuiDownloadManager {
    private final String TAG = "MiuiDownloadManager_Plugin";
    /**
     * Each switch is read once, when the instance is built, from the log level of its tag.
     * Changing the property later does not affect this instance.
     */
    private final boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    private final boolean DBG_TEST = Log.isLoggable("MiuiFastConnectTest", Log.VERBOSE);
    private final boolean DBG_EXTRANET = Log.isLoggable("MiuiFastConnectExtranet", Log.VERBOSE);
    private final boolean DBG_FORCE_UPDATE = Log.isLoggable("MiuiFastConnectUpdate", Log.VERBOSE);

    /**
     * When set, handleDownLoadDeviceReource skips the metered and mobile traffic checks.
     */
    private final boolean cancelLimit = Log.isLoggable("MiuiFastConnectCancelLimit", Log.VERBOSE);

    private boolean DBG_EXTRANET_STABLE = Log.isLoggable("MiuiFastConnectExtranetStable", Log.VERBOSE);

    private final String PIC_URL_ROOT_BASE = "https://storage.example/";
    private final String PIC_CDN_URL_ROOT_BASE = "https://mirror.example/";
    private final String PIC_URL_ROOT_TEST_BASE = "https://storage-staging.example/";
    private final String PIC_CDN_URL_ROOT_TEST_BASE = "https://storage-staging.example/";

    /**
     * Both bases are rebuilt by updateDownResourceUrl from the cloud record before each download.
     * mPictureUrlTestBase is used instead of mPictureUrlBase when DBG_TEST is on.
     */
    private String mPictureUrlBase = "";
    private String mPictureUrlTestBase = "";
    /**
     * Set in the constructor to temp_fc_resources under the files dir. Downloaded zips are written
     * here, and cleanUp deletes the whole folder.
     */
    private String PIC_FOLDER_BASE = "";
    private static final int DELAY_CHECK_PROGRESS = 1000;
    private static final int MSG_DOWNLOAD_RESOURCE = 1;
    private static final int MSG_CHECK_PROGRESS = 2;
    private static final int MSG_CHECK_NEED_DOWNLOAD_RESOURCE = 3;
    private static final int MSG_DOWNLOAD_COMPLETE = 4;
    private static final int MSG_UPDATE_RESOURCE_VERSION = 5;
    private static final int MSG_SYNC_RESOURCES = 6;
    private static final int MSG_COPY_TWO_FILE = 7;
    private static final int MSG_DOWNLOAD_VIDEO = 8;
    private static final int MSG_DOWNLOAD_VIDEO_COMMON = 9;
    private static final int DELAY_UPDATE_RESOURCE_VERSION = 500;
    /**
     * Passed as the flags argument of registerReceiver, with the same value as
     * Context.RECEIVER_EXPORTED.
     */
    public static final int RECEIVER_EXPORTED = 0x2;
    // in days
    private int mDelaySyncVersionInfoTime = 2;

    /**
     * Guards mHandler, which cleanUp sets to null while the receiver and the download callback may
     * still be posting from other threads.
     */
    private Object mHandlerLock = new Object();

    /**
     * Millisecond values computed in int arithmetic and widened to long. The largest, 86,400,000,
     * stays well below the int limit, and multiplying it by an int day count is done in long.
     */
    static final long DELAY_HALF_HOUR = 30 * 60 * 1000;
    static final long DELAY_FIVE_MINUTES = 5 * 60 * 1000;
    static final long DELAY_SIX_HOUR = 6 * 60 * 60 * 1000;
    static final long DELAY_ONE_DAY = 24 * 60 * 60 * 1000;

    private MiuiFastConnectService mServiceContext;
    private MiuiDeviceIdSets mDeviceIdSets;
    private DownloadReceiver mReceiver;
    private DownloadManager mDownloadManager;
    private long mCurrentDownLoadId;
    private long mLastDownLoadId;

    private MiuiDownloadUtil mDownloadUtil;
    private DownloadCallback mDownloadCallback;
    private MiuiFastConnectTrafficControl mTrafficControl;

    /**
     * The device whose download is running. While it is non-null, MSG_DOWNLOAD_RESOURCE starts
     * nothing new. It is reset to null when a download fails or cannot start, and after the
     * version update.
     */
    private String mCurrentDeviceId;

    private boolean mUseFlow;
    /**
     * FIFO queue of device ids waiting to download. The head is the one
     * handleDownLoadDeviceReource works on, and it is removed once its download starts or fails.
     */
    private LinkedList<String> mPendingDownLoadDeviceIds;
    /**
     * Cloud records keyed by device id. They are stored when checked, read by
     * updateDownResourceUrl for the bucket and CDN choice, and removed after a successful
     * download.
     */
    private final HashMap<String, MiuiCloudControlRecord> mPendingDeviceCloudRecords;
    /**
     * Counts the 15-second retries made while external storage is not mounted. It is reset when a
     * download starts or fails.
     */
    private int mRetryCounter;

    /**
     * Persisted form with one "id:time:fails," entry per device. "0:0," is only the value before
     * initCachedDeviceTime replaces it with the stored setting.
     */
    private String mDeviceDownLoadLastTime = "0:0,";
    /**
     * Last sync time in ms and throttled-attempt count per device, plus the devices in list order.
     * These are read and changed under the mSyncDeviceList lock.
     */
    private HashMap<String, Long> mSyncDeviceResourceTime = new HashMap<>();
    private HashMap<String, Integer> mSyncDeviceFailTimes = new HashMap<>();
    private LinkedList<String> mSyncDeviceList = new LinkedList<>();
    private DownloadManagerHandler mHandler;

    private MiuiCloudSyncCallback mCloudSyncCallback;

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());
            // Posting MSG_CHECK_PROGRESS with delay -1 and removeMsg only removes the pending
            // progress poll. Completion is then handled with arg1 0, which means success.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                sendMessageDelayObject(MSG_CHECK_PROGRESS, 0, 0, null, -1, true);
                sendMessageDelayObject(MSG_DOWNLOAD_COMPLETE, 0, 0, null, 0);
            } else if (intent.getAction().equals(
                    "android.bluetooth.settings.action.FASTCONNECT_MODIFICATION_COMPLETED")) {
                String deviceId = intent.getStringExtra("deviceId");
                // removeMsg collapses rapid broadcasts into one pending sync. A null deviceId is
                // passed on unchanged.
                sendMessageDelayObject(MSG_SYNC_RESOURCES, 0, 0, deviceId, 0, true);
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // When a network comes up, a null-id message 2 s later starts the queue head, but
                // only if nothing is downloading.
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    sendMessageDelayObject(MSG_DOWNLOAD_RESOURCE, 0, 0, null, 2000);
                }
            }
        }
    }

    class DownloadManagerHandler extends Handler {

        private DownloadManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped, not postponed, until provisioning or clause agreement is
            // complete. A dropped download request runs again only when a later event posts one.
            if (!ProvisionUtil.checkClauseAgreedOrProvisioned(mServiceContext)) {
                Log.e(TAG, "provision not completed or clause not agreed!");
                return;
            }
            Log.d(TAG, "handleMessage what: " + msg.what + ",arg1: " + msg.arg1);
            switch (msg.what) {
                case MSG_DOWNLOAD_RESOURCE:
                    String deviceId = (String) msg.obj;
                    // An id is appended only when it is not already queued and not the one
                    // downloading, so duplicates are ignored.
                    if (deviceId != null && !deviceId.equals(mCurrentDeviceId)) {
                        if (!mPendingDownLoadDeviceIds.contains(deviceId)) {
                            mPendingDownLoadDeviceIds.add(deviceId);
                        }
                    }
                    // Only one download runs at a time. While mCurrentDeviceId is set, the new id
                    // just waits in the queue.
                    if (mCurrentDeviceId != null || mPendingDownLoadDeviceIds.size() <= 0) {
                        return;
                    }
                    String downingDeviceId = mPendingDownLoadDeviceIds.getFirst();
                    // A message for a specific id starts work only when that id is the head, and a
                    // null id means start the head. Example: with queue [A, B], nothing running
                    // and a message for B, nothing starts until a null-id message arrives.
                    if (deviceId == null || deviceId.equals(downingDeviceId)) {
                        // A non-zero arg1 skips the metered and mobile traffic checks. Every post
                        // shown here passes 0.
                        boolean ignoreFlowLimit = msg.arg1 != 0;
                        handleDownLoadDeviceReource(downingDeviceId, ignoreFlowLimit);
                    }
                    return;
                case MSG_CHECK_PROGRESS:
                    queryDownLoadProgress();
                    return;
                case MSG_CHECK_NEED_DOWNLOAD_RESOURCE:
                    handleCheckNeedDownloadResource((MiuiCloudControlRecord) msg.obj);
                    return;
                case MSG_DOWNLOAD_COMPLETE:
                    // arg1 carries the error code, and 0 means success. The receiver posts 0, and
                    // the callback posts MiuiDownloadUtil's errorCode.
                    handleDownloadComplete(msg.arg1 == 0);
                    return;
                case MSG_UPDATE_RESOURCE_VERSION:
                    handleUpdateResoruceVersion((String) msg.obj, msg.arg1);
                    return;
                case MSG_SYNC_RESOURCES:
                    handleSyncResourcesByUser((String) msg.obj);
                    return;
                case MSG_COPY_TWO_FILE:
                    handleCopyFile("fc_plugin_cloud.json");
                    handleCopyFile("fc_bluetooth_plugin_cloud.json");
                    return;
                case MSG_DOWNLOAD_VIDEO:
                    mServiceContext.downloadVideo((String) msg.obj);
                    return;
                case MSG_DOWNLOAD_VIDEO_COMMON:
                    mServiceContext.downloadVideoCommon((String) msg.obj);
                    return;
                default:
                    return;
            }
        }
    }

    class DownloadCallback extends MiuiDownloadCallback {
        @Override
        void onDownloadFinish(String deviceId, String resourcePath, int errorCode) {
            Log.d(TAG, "onDownloadFinish: " + deviceId + ", status: " + errorCode);
            MiuiDownloadManager.this.sendMessageDelayObject(MSG_DOWNLOAD_COMPLETE, errorCode, 0, null, 0);
        }

        @Override
        void onDownloadStart(String deviceId, String resourcePath) {
            Log.d(TAG, "onDownloadStart: " + deviceId);
        }
    }

    public MiuiDownloadManager(MiuiFastConnectService serviceContext, MiuiDeviceIdSets deviceIdSets) {
        mServiceContext = serviceContext;
        mDeviceIdSets = deviceIdSets;

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction("android.bluetooth.settings.action.FASTCONNECT_MODIFICATION_COMPLETED");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        mReceiver = new DownloadReceiver();
        // Only senders holding BLUETOOTH_PRIVILEGED are delivered to this receiver. cleanUp
        // unregisters it.
        mServiceContext.registerReceiver(mReceiver, filter,
                "android.permission.BLUETOOTH_PRIVILEGED", null, RECEIVER_EXPORTED);
        mDownloadManager = (DownloadManager) mServiceContext.getSystemService(
            Context.DOWNLOAD_SERVICE);

        mDownloadCallback = new DownloadCallback();
        mTrafficControl = new MiuiFastConnectTrafficControl(mServiceContext);
        mDownloadUtil = new MiuiDownloadUtil(mDownloadCallback, mTrafficControl);
        // The traffic checks are on until setUseFlow(false) is called.
        mUseFlow = true;

        mPendingDownLoadDeviceIds = new LinkedList<>();
        mPendingDeviceCloudRecords = new HashMap<>();
        PIC_FOLDER_BASE = mServiceContext.getFilesDir().getPath()
                + File.separator + "temp_fc_resources";
        // This thread serializes all message handling. It runs until cleanUp quits its looper.
        HandlerThread thread = new HandlerThread("MiuiDownloadManagerHandler");
        thread.start();
        Looper looper = thread.getLooper();
        mHandler = new DownloadManagerHandler(looper);

        // The saved sync times and fail counts are loaded before the first message can run, so
        // throttling starts from the persisted state.
        initCachedDeviceTime();
    }

    public void setCloudSyncCallback(MiuiCloudSyncCallback callback) {
        // The same callback is handed to the MiuiCloudResource singleton, so extraction events and
        // this class's download events reach one listener.
        mCloudSyncCallback = callback;
        MiuiCloudResource resource = MiuiCloudResource.getInstance();
        resource.setCloudSyncCallback(mCloudSyncCallback);
    }

    public void setUseFlow(boolean useFlow) {
        mUseFlow = useFlow;
    }

    private boolean sendMessageDelayObject(int what, int arg1, int arg2, Object obj,
            long milliSeconds) {
        return sendMessageDelayObject(what, arg1, arg2, obj, milliSeconds, false);
    }

    /**
     * Returns false only after cleanUp has dropped the handler. With removeMsg, pending messages
     * of the same what are removed first. A negative delay then posts nothing, which is how
     * callers cancel a message type.
     */
    private boolean sendMessageDelayObject(int what, int arg1, int arg2, Object obj,
        long milliSeconds, boolean removeMsg) {
        synchronized (mHandlerLock) {
            if (mHandler == null) {
                Log.e(TAG, "sendMessageDelayObject handler null");
                return false;
            }
            if (removeMsg && mHandler.hasMessages(what)) {
                mHandler.removeMessages(what);
            }
            if (milliSeconds >= 0) {
                Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
                mHandler.sendMessageDelayed(msg, milliSeconds);
            }
            return true;
        }
    }

    private void downLoadDevicesResource(String deviceId) {
        Log.d(TAG, "downLoadDevicesResource: " + deviceId);
        sendMessageDelayObject(MSG_DOWNLOAD_RESOURCE, 0, 0, deviceId, 0);
    }

    /**
     * Stops the handler first so that no queued task touches the temp folder while it is deleted,
     * then saves the sync state and unregisters the receiver. Afterwards every post is refused, so
     * the instance cannot be reused.
     */
    public void cleanUp() {
        mRetryCounter = 0;
        synchronized (mHandlerLock) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                Looper looper = mHandler.getLooper();
                if (looper != null) {
                    looper.quit();
                }
                mHandler = null;
            }
        }
        try {
            File resourceTempFolder = new File(PIC_FOLDER_BASE);
            if (resourceTempFolder.exists()) {
                Util.deleteFile(resourceTempFolder);
            }
            if (mDownloadManager != null) {
                mDownloadManager.remove(mCurrentDownLoadId);
            }
            saveDownloadInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mReceiver != null) {
            mServiceContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Rebuilds the persisted string from the first 40 devices in mSyncDeviceList. Devices without
     * a sync time are skipped, and a missing fail count is written as 0. Example: list [A, B],
     * with A synced at 1000 and 2 fails and B at 500 with no count, gives "A:1000:2,B:500:0,".
     */
    private void saveDownloadInfo() {
        mDeviceDownLoadLastTime = "";
        synchronized (mSyncDeviceList) {
            for (int i = 0; i < 40; i++) {
                if (!(i < mSyncDeviceList.size())) break;
                String deviceId = mSyncDeviceList.get(i);
                Long time = mSyncDeviceResourceTime.get(deviceId);
                if (time != null) {
                    Integer times = mSyncDeviceFailTimes.get(deviceId);
                    if (VDBG) Log.d(TAG, "saveDownloadInfo: " + deviceId + ", " + times);
                    if (times != null) {
                        mDeviceDownLoadLastTime += deviceId + ":" + time + ":" + times + ",";
                    } else {
                        mDeviceDownLoadLastTime += deviceId + ":" + time + ":0,";
                    }
                }
            }
        }
        if (VDBG) Log.d(TAG, "saveDownloadInfo mDeviceDownLoadLastTime: " + mDeviceDownLoadLastTime);
        Global.putString(mServiceContext.getContentResolver(),
            "miui_nearby_download_device_time", mDeviceDownLoadLastTime);
    }

    private void initCachedDeviceTime() {
        try {
            mDeviceDownLoadLastTime = Global.getString(mServiceContext.getContentResolver(),
                    "miui_nearby_download_device_time");
            if (VDBG) Log.d(TAG, "mDeviceDownLoadLastTime: " + mDeviceDownLoadLastTime);
            if (mDeviceDownLoadLastTime == null) {
                Log.e(TAG, "initCachedDeviceTime null");
                mDeviceDownLoadLastTime = "";
                return;
            }
            synchronized (mSyncDeviceList) {
                // Entries with two fields have no fail count. addFirst reverses the stored order,
                // so "A:…,B:…" loads as the list [B, A].
                String[] deviceTimes = mDeviceDownLoadLastTime.split(",");
                for (int i = 0; i < deviceTimes.length; i++) {
                    String[] values = deviceTimes[i].split(":");
                    if (values.length == 2) {
                        if (VDBG) Log.d(TAG, "initCachedDeviceTime: " + values[0] + ", " + values[1]);
                        mSyncDeviceResourceTime.put(values[0], Long.parseLong(values[1]));
                        mSyncDeviceList.addFirst(values[0]);
                    } else if (values.length == 3) {
                        if (VDBG) Log.d(TAG, "initCachedDeviceTime: "
                            + values[0] + ", " + values[1] + ", " + values[2]);
                        mSyncDeviceResourceTime.put(values[0], Long.parseLong(values[1]));
                        mSyncDeviceFailTimes.put(values[0], Integer.parseInt(values[2]));
                        mSyncDeviceList.addFirst(values[0]);
                    } else {
                        Log.e(TAG, "initCachedDeviceTime Shouldn't be here!");
                    }
                }
            }
        } catch (Exception e) {
            // A malformed number stops loading at that entry, and entries already read stay
            // loaded.
            e.printStackTrace();
        }
    }

    /**
     * Throttles downloads per device. The interval is six hours by default. For the two special
     * ids it is mDelaySyncVersionInfoTime days when resource_record.xml exists, half an hour
     * otherwise, and five minutes within 10 s of ENABLE_FASAT_CONNECT_TIME. Inside the interval, a
     * device without a fail count is refused. A device with a count passes while the count read is
     * 0, 1 or 2, and each attempt raises it. Example: count 2, synced 1 h ago, 6 h interval: the
     * count is stored as 3 and the download is allowed; the next try stores 4 and is refused.
     */
    private boolean allowDownloadDeviceResource(String deviceId) {
        try {
            synchronized (mSyncDeviceList) {
                long currentTime = System.currentTimeMillis();
                Long lastTime = mSyncDeviceResourceTime.get(deviceId);
                long delay = DELAY_SIX_HOUR;
                if ("00000000".equals(deviceId)
                        || Constants.MIUI_DEVICE_ID_CLOUD_CONTROL.equals(deviceId)) {
                    File file = null;
                    boolean exist = false;
                    try {
                        file = new File(mServiceContext.getFilesDir()
                            + File.separator + "fc_resources"
                            + File.separator + deviceId
                            + File.separator + "resource_record.xml");
                        exist = file.exists();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (exist) {
                        delay = mDelaySyncVersionInfoTime * DELAY_ONE_DAY;
                    } else {
                        delay = DELAY_HALF_HOUR;
                    }
                    //for common pictures
                    if (System.currentTimeMillis() - Constants.ENABLE_FASAT_CONNECT_TIME < 10000) {
                        // Here ENABLE_FASAT_CONNECT_TIME is compared with the current time in ms.
                        delay = DELAY_FIVE_MINUTES;
                    }
                }
                Integer failTimes = mSyncDeviceFailTimes.get(deviceId);
                if (lastTime != null && currentTime - lastTime < delay) {
                    if (failTimes != null) {
                        mSyncDeviceFailTimes.put(deviceId, new Integer(failTimes.intValue() + 1));
                        saveDownloadInfo();
                    }
                    if (failTimes != null && failTimes < 3) {
                        Log.e(TAG, "allowDownloadDeviceResource download " + deviceId + ", "
                            + currentTime + ", "
                            + lastTime + ", " + delay);
                        return true;
                    }
                    Log.e(TAG, "allowDownloadDeviceResource download " + deviceId
                            + " too frequently: "
                        + currentTime + ", "
                        + lastTime + ", " + delay);
                    // DBG_FORCE_UPDATE overrides the refusal and clears the fail count.
                    if (DBG_FORCE_UPDATE) {
                        if (failTimes != null) {
                            mSyncDeviceFailTimes.remove(deviceId);
                            saveDownloadInfo();
                        }
                        if (VDBG) Log.d(TAG, "allowDownloadDeviceResource mDeviceDownLoadLastTime: "
                                + mDeviceDownLoadLastTime);
                        return true;
                    }
                    return false;
                }
                // Outside the interval, or for a device never synced, the download is allowed and
                // any fail count is cleared and saved.
                if (failTimes != null) {
                    mSyncDeviceFailTimes.remove(deviceId);
                    saveDownloadInfo();
                }
            }
            if (VDBG) Log.d(TAG, "allowDownloadDeviceResource mDeviceDownLoadLastTime: "
                    + mDeviceDownLoadLastTime);
            return true;
        } catch (Exception e) {
            // Any exception, for example from writing the setting, refuses the download.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts the download of the queue head, and each exit leaves the queue in a different state.
     * A throttle refusal or any exception removes the head, reports onDownloadStart with 1 and
     * posts the next id. No network or a traffic refusal leaves the head queued with nothing
     * running. A started download removes the head and marks it current.
     */
    private void handleDownLoadDeviceReource(String deviceId, boolean ignoreFlowLimit) {
        // Downloads are tried only while external storage is "mounted". Otherwise the id is
        // retried every 15 s. The 22nd call, with mRetryCounter at 21, gives up.
        if (Environment.getExternalStorageState().equals("mounted")) {
            try {
                File dirFile = new File(PIC_FOLDER_BASE);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                } else if (dirFile.isFile()) {
                    Log.e(TAG, " file already exists: " + PIC_FOLDER_BASE);
                    dirFile.delete();
                    dirFile.mkdirs();
                }
                if (!dirFile.exists()) {
                    Log.e(TAG, " file create fail: " + PIC_FOLDER_BASE);
                    return;
                }
                String fileName = deviceId + ".zip";
                File downloadFile = new File(PIC_FOLDER_BASE, fileName);
                try {
                    if (downloadFile.exists()) {
                        Log.d(TAG, " file already exists: " + fileName);
                        // A stale zip that cannot be deleted is added to the comma-separated
                        // miui_download_delete_fail_device setting, unless the text already
                        // contains the id. The download still goes ahead.
                        if (!downloadFile.delete()) {
                            String device = Global.getString(
                                    mServiceContext.getContentResolver(),
                                    "miui_download_delete_fail_device");
                            if (device != null) {
                                if (!device.contains(deviceId)) {
                                    device = device + "," + deviceId;
                                }
                            } else {
                                device = deviceId;
                            }
                            Log.e(TAG, "file delete fail: " + device);
                            Global.putString(mServiceContext.getContentResolver(),
                                    "miui_download_delete_fail_device", device);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The refusal is thrown so that it takes the shared failure path below, which
                // drops the head and moves on to the next id.
                if (!allowDownloadDeviceResource(deviceId)) {
                    throw new IllegalStateException("don't allow download resource now!");
                }
                JSONObject object = Util.getCloudData(mServiceContext);
                MiuiCloudControlRecord cloudControlRecord =
                        mPendingDeviceCloudRecords.get(deviceId);
                boolean grayscaleUpdate = false;
                // grayscaleDownloadResource counts only when fallbackPlugin is false. A null cloud
                // object means no grayscale.
                if (object != null
                        && !object.optBoolean("fallbackPlugin")) {
                    grayscaleUpdate = object.optBoolean("grayscaleDownloadResource");
                }
                // The record must have been stored by handleCheckNeedDownloadResource, because
                // updateDownResourceUrl reads its fields.
                updateDownResourceUrl(cloudControlRecord, grayscaleUpdate);
                Log.d(TAG, "mPictureUrlBase is " + mPictureUrlBase
                        + " mPictureUrlTestBase is " + mPictureUrlTestBase);
                String pictureUrlBase = mPictureUrlBase;
                if (DBG_TEST) {
                    pictureUrlBase = mPictureUrlTestBase;
                    Log.d(TAG, "PictureUrlTestBase");
                } else {
                    Log.d(TAG, "PictureUrlBase");
                }
                // on metered or mobile networks the traffic control has to allow the download
                boolean useDownloadUtil = true;
                // Example with the checks on: on metered Wi-Fi useDownloadUtil is false, so the
                // download then also needs checkAllowDownload(true). On unmetered Wi-Fi, or with
                // no mobile link, it stays true.
                if (!ignoreFlowLimit && !cancelLimit && mUseFlow) {
                    if (mTrafficControl.isWifiConnected()) {
                        useDownloadUtil = !mTrafficControl.isMeteredNetwork();
                    } else {
                        useDownloadUtil = !mTrafficControl.isMobileConnected();
                    }
                }
                // presigned URI valid for half an hour
                URI signedUri = MiuiDownloadSignature.generatePresignedUri(pictureUrlBase, fileName,
                        new Date(System.currentTimeMillis() + DELAY_HALF_HOUR),
                        MiuiDownloadSignature.HttpMethod.GET);
                Log.d(TAG, "signedUri1: " + signedUri.toASCIIString());
                if (signedUri != null && VDBG) {
                    Log.d(TAG, "signedUri: " + signedUri.toASCIIString());
                }
                Log.d(TAG, "useDownloadUtil to Download! = " + useDownloadUtil + " " + mTrafficControl.checkAllowDownload(true) + " " + mTrafficControl.isNetworkConnected());
                // When this condition holds, the head stays queued and nothing is running. A later
                // connectivity broadcast retries it after 2 s.
                if (signedUri == null || !mTrafficControl.isNetworkConnected()
                        || !useDownloadUtil && !mTrafficControl.checkAllowDownload(true)) {
                    mCurrentDeviceId = null;
                    return;
                }
                Log.d(TAG, "useDownloadUtil to Download, cancelLimit is " + cancelLimit);
                // The presigned URL passes through ServerHost.relocate before MiuiDownloadUtil
                // gets it. MiuiDownloadUtil reports the outcome through DownloadCallback.
                mDownloadUtil.download(
                        deviceId, ServerHost.relocate(signedUri.toASCIIString()), downloadFile);
                // The id is marked current only after download returns, so a call that throws
                // never blocks the queue.
                mCurrentDeviceId = deviceId;
                mRetryCounter = 0;
                mPendingDownLoadDeviceIds.removeFirst();
                if (mCloudSyncCallback != null) {
                    mCloudSyncCallback.onDownloadStart(deviceId, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mCurrentDeviceId = null;
                mRetryCounter = 0;
                mPendingDownLoadDeviceIds.removeFirst();
                if (mCloudSyncCallback != null) {
                    mCloudSyncCallback.onDownloadStart(deviceId, 1);
                }
                // if request failed, retry the next one
                sendMessageDelayObject(MSG_DOWNLOAD_RESOURCE, 0, 0, null, 0);
                return;
            }
            Log.d(TAG, "handleDownLoadDeviceReource: " + deviceId + ", " + mCurrentDownLoadId);
        } else {
            if (mRetryCounter > 20) {
                Log.e(TAG, "no storage, download " + deviceId + " fail");
                mCurrentDeviceId = null;
                mRetryCounter = 0;
                // When the retries run out, the whole queue is dropped, not only this id.
                mPendingDownLoadDeviceIds.clear();
                if (mCloudSyncCallback != null) {
                    mCloudSyncCallback.onDownloadStart(deviceId, 1);
                }
                return;
            } else {
                Log.e(TAG, "no storage, download retry again for " + deviceId + ", counter: " + mRetryCounter);
                mRetryCounter++;
                sendMessageDelayObject(MSG_DOWNLOAD_RESOURCE, 0, 0, deviceId, 15000);
            }
        }
    }

    /**
     * Returns the local URI of a DownloadManager entry only when its status is successful. A
     * missing row, any other status or a query error gives null.
     */
    private String getLocalUriForDownloadedFile(long downloadId) {
        if (mDownloadManager != null) {
            Query query = new Query().setFilterById(downloadId);
            Cursor cursor = null;
            try {
                cursor = mDownloadManager.query(query);
                // there's only be a unique ID that matched. (or nothing matched.)
                if (cursor == null) return null;
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        // Download successful completed
                        return cursor.getString(cursor.getColumnIndex(
                            DownloadManager.COLUMN_LOCAL_URI));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * Copies one json file from the 00000101 folder to the 00000100 folder under fc_resources,
     * creating the target folder first. A failed copy is only logged.
     */
    private void handleCopyFile(String filePath) {
        //copy the file from 00000101 to 00000100
        String pathRootName = mServiceContext.getFilesDir() + File.separator +
               "fc_resources";
        String oldPath = pathRootName + File.separator +
               "00000101" +
               File.separator + filePath;
        String newPath = pathRootName + File.separator +
               "00000100" + File.separator + filePath;
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        File toDirName = new File(pathRootName, "00000100");
        if (!toDirName.exists()) {
            toDirName.mkdirs();
        }
        try {
            FileUtil.copyFile(oldFile, newFile);
        } catch (Exception e) {
            Log.d(TAG, "copy fc_bluetooth_plugin_cloud.json or fc_plugin_cloud.json failed: " + e);
        }
    }

    /**
     * Does anything only with verbose logging on. It logs the DownloadManager row of
     * mCurrentDownLoadId and then reposts itself every second, until a completion broadcast
     * removes the pending message.
     */
    private void queryDownLoadProgress() {
        if (VDBG) {
            if (mDownloadManager != null) {
                Query query = new Query().setFilterById(mCurrentDownLoadId);
                Cursor c = mDownloadManager.query(query);
                if (c != null) {
                    while (c.moveToNext()) {
                        String bytesDL =
                                c.getString(
                                        c.getColumnIndex(
                                                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        String description =
                                c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                        String id = c.getString(c.getColumnIndex(DownloadManager.COLUMN_ID));
                        String localUri =
                                c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String mimeType =
                                c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                        String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        String status = c.getString(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String totalSize =
                                c.getString(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        Log.i(TAG, "bytesDownload:"
                                +  bytesDL
                                + ", descrition:" + description
                                + ", id :" + id
                                + ", localUri:" + localUri
                                + ", mimeType:" + mimeType
                                + ", title:" + title
                                + ", status:" + status
                                + ", totalSize:" + totalSize);
                    }
                    if (c != null){
                        Log.i(TAG, "close cursor");
                        c.close();
                    }
                }
                sendMessageDelayObject(MSG_CHECK_PROGRESS, 0, 0, null, DELAY_CHECK_PROGRESS);
            }
        }
    }

    /**
     * On success, it probes id.zip, then id-1.zip up to id-9.zip in the temp folder. The first zip
     * that MiuiCloudResource accepts triggers the version update, the optional json copy and both
     * video downloads. Each rejected name is deleted, or recorded when deletion fails. If no name
     * works, it falls back to the DownloadManager file of the last download id. On failure it
     * reports 1, frees the slot and starts the next queued id.
     */
    private void handleDownloadComplete(boolean isSuccessful) {
        mLastDownLoadId = mCurrentDownLoadId;
        String deviceId = mCurrentDeviceId;
        if (isSuccessful) {
            if (mPendingDeviceCloudRecords != null) {
                // The record is needed only to build URLs, so it is dropped once the download
                // succeeded.
                mPendingDeviceCloudRecords.remove(deviceId);
            }
            if (mCloudSyncCallback != null) {
                mCloudSyncCallback.onDownloadFinish(mCurrentDeviceId, 0);
            }
            try {
                Intent intent = new Intent("com.android.settings.bluetooth.headset.resourcedownload");
                intent.setPackage("com.android.settings");
                intent.putExtra("RESOURCEDOWNLOAD", mCurrentDownLoadId);
                // Receivers need the BLUETOOTH permission, and a failed send is only logged.
                mServiceContext.sendBroadcastAsUser(intent, Util.ALL, "android.permission.BLUETOOTH");
            } catch (Exception e) {
                Log.d(TAG,  "send broadcast to indicate resource failed " + e);
            }
            boolean starSyncResult = false;
            // try the zip name without and with a numeric suffix
            for (int i = 0; i < 10; i++) {
                String subName = "";
                if (i == 0) {
                    subName = mCurrentDeviceId;
                } else {
                    subName = mCurrentDeviceId + "-" + i;
                }
                String localUri = PIC_FOLDER_BASE + File.separator + subName + ".zip";
                starSyncResult = MiuiCloudResource.getInstance().startSyncResources(
                    mServiceContext.getFilesDir().getPath(), localUri, mCurrentDeviceId, true);
                if (starSyncResult) {
                    // The version update runs 500 ms later. That message also frees
                    // mCurrentDeviceId and posts the next download.
                    sendMessageDelayObject(MSG_UPDATE_RESOURCE_VERSION, 0, 0, deviceId,
                        DELAY_UPDATE_RESOURCE_VERSION);
                    if (Constants.IS_MORE_ANDROID_T) {
                        sendMessageDelayObject(MSG_COPY_TWO_FILE, 0, 0, null, 0);
                    }
                    // With removeMsg false, video messages for different devices can queue side by
                    // side.
                    sendMessageDelayObject(MSG_DOWNLOAD_VIDEO, 0, 0, deviceId,
                            DELAY_UPDATE_RESOURCE_VERSION, false);
                    sendMessageDelayObject(MSG_DOWNLOAD_VIDEO_COMMON, 0, 0, deviceId,
                            DELAY_UPDATE_RESOURCE_VERSION, false);
                    break;
                }
                try {
                    File downloadFile = new File(localUri);
                    if (downloadFile.exists()) {
                        Log.d(TAG, "handleDownloadComplete file already exists: "
                                + subName);
                        if (!downloadFile.delete()) {
                            String device = Global.getString(
                                    mServiceContext.getContentResolver(),
                                    "miui_download_delete_fail_device");
                            if (device != null) {
                                if (!device.contains(subName)) {
                                    device = device + "," + subName;
                                }
                            } else {
                                device = subName;
                            }
                            Log.e(TAG, "handleDownloadComplete file delete fail: " + device);
                            Global.putString(mServiceContext.getContentResolver(),
                                    "miui_download_delete_fail_device", device);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On the success paths mCurrentDeviceId stays set until MSG_UPDATE_RESOURCE_VERSION
            // clears it, so no other download starts in between.
            if (starSyncResult) return;

            String localUri = getLocalUriForDownloadedFile(mLastDownLoadId);
            Log.d(TAG, "handleDownloadComplete localUri: " + localUri);

            starSyncResult = localUri == null ? starSyncResult : MiuiCloudResource.getInstance().startSyncResources(
                    mServiceContext.getFilesDir().getPath(),
                    localUri, mCurrentDeviceId, true);
            // arg1 1 makes handleUpdateResoruceVersion skip reading the version. The sync time is
            // still recorded and the queue still advances.
            sendMessageDelayObject(MSG_UPDATE_RESOURCE_VERSION, starSyncResult ? 0 : 1, 0,
                deviceId, DELAY_UPDATE_RESOURCE_VERSION);
        } else {
            if (mCloudSyncCallback != null) {
                mCloudSyncCallback.onDownloadFinish(deviceId, 1);
            }
            // Freed before the post so that MSG_DOWNLOAD_RESOURCE can start the queue head.
            mCurrentDeviceId = null;
            // if download failed, download the next download
            sendMessageDelayObject(MSG_DOWNLOAD_RESOURCE, 0, 0, null, 0);
        }
    }

    public void resourceExtractSuccess(String deviceId, int resourceVersion) {
    }

    /**
     * With errorCode 0, it reads the version from resource_record.xml. For static ids the version
     * goes to the static version of the info looked up by Util.setStaticDiagramCut; for other ids
     * it goes to the plain version. A result of -1 means there is no readable record and changes
     * nothing.
     */
    private void handleUpdateResoruceVersion(String deviceId, int errorCode) {
        if (errorCode == 0) {
            int resourceVersion = getResourceVersion(deviceId);
            if (resourceVersion != -1) {
                if (Util.isStaticDeviceId(deviceId)) {
                    MiuiDeviceIdInfo deviceIdInfo = mDeviceIdSets.getDeviceIdInfo(
                            Util.setStaticDiagramCut(deviceId));
                    if (deviceIdInfo != null) {
                        deviceIdInfo.setStaticResourceVersion(resourceVersion);
                    }
                } else {
                    MiuiDeviceIdInfo deviceIdInfo = mDeviceIdSets.getDeviceIdInfo(deviceId);
                    if (deviceIdInfo != null) {
                        deviceIdInfo.setResourceVersion(resourceVersion);
                    }
                }
            }
        }

        try {
            synchronized (mSyncDeviceList) {
                // The time is recorded on success and failure alike, so a failed extraction is
                // throttled by allowDownloadDeviceResource as well.
                mSyncDeviceResourceTime.put(deviceId, System.currentTimeMillis());
                if (mSyncDeviceList.contains(deviceId)) mSyncDeviceList.remove(deviceId);
                // Moving the id to the front keeps the list ordered newest first, and
                // saveDownloadInfo's 40-entry window reads it from the front.
                mSyncDeviceList.addFirst(deviceId);
            }
            if (mDownloadManager != null) mDownloadManager.remove(mLastDownLoadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG,  "handleUpdateResoruceVersion: " + mLastDownLoadId + ", status: " + errorCode);
        // The next id starts 1 s later. Clearing mCurrentDeviceId after the post is enough,
        // because that message runs on this same thread only after this method returns.
        sendMessageDelayObject(MSG_DOWNLOAD_RESOURCE, 0, 0, null, DELAY_CHECK_PROGRESS);
        mCurrentDeviceId = null;
    }

    /**
     * A non-null id must name a direct child of fc_resources, so values such as "../x" or "a/b"
     * are refused. null is passed to MiuiCloudResource unchanged.
     */
    private void handleSyncResourcesByUser(String deviceId) {
        if (deviceId != null && !isResourceDirName(deviceId)) {
            Log.e(TAG, "handleSyncResourcesByUser invalid deviceId");
            return;
        }
        MiuiCloudResource resource = MiuiCloudResource.getInstance();
        MiuiFastConnectService context = mServiceContext;
        if (resource.startSyncResourcesFromDownload(
                context, context.getFilesDir().getPath(), deviceId)) {
            Log.d(TAG,  "SyncResources success");
        }
    }

    /**
     * Canonical paths resolve ".." and links. "." resolves to fc_resources itself, whose parent is
     * the files dir, so it fails the check, and any I/O error counts as invalid.
     */
    private boolean isResourceDirName(String deviceId) {
        try {
            File base = new File(mServiceContext.getFilesDir(), "fc_resources").getCanonicalFile();
            File target = new File(base, deviceId).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * mPictureUrlBase is the root plus the record's bucket plus "/fast_connect/". When
     * getHyperOsVersion() >= 2 and grayscale is on, "grayscale/fast_connect/" is appended instead,
     * with no slash in between. The CDN root is used when mUseCdn is set. mPictureUrlTestBase
     * follows the extranet flags and the host path chosen below.
     */
    private void updateDownResourceUrl(MiuiCloudControlRecord cloudControlRecord,
					boolean isGrayscaleUpdate) {
        Log.d(TAG, "updateDownResourceUrl: " + cloudControlRecord);
        String bucket = cloudControlRecord.mBucket;
        // Outside region "[CN]" both flags are true. Inside it, each flag is true only with its
        // own debug switch. The stable test base is therefore reached only in "[CN]" with
        // DBG_EXTRANET_STABLE on and DBG_EXTRANET off.
        boolean extranet =
                DBG_EXTRANET
                        ? true
                        : !"[CN]".equals(
                                Util.getRegionBrackets()) ? true : false;
        boolean extranetStable =
                DBG_EXTRANET_STABLE
                        ? true
                        : !"[CN]".equals(
                                Util.getRegionBrackets())
                                ? true
                                : false;
        // The test bucket name is mapped to the plain one for the test base only. mPictureUrlBase
        // keeps the record's own bucket.
        if ("miuibluetoothtest".equals(cloudControlRecord.mBucket)) {
            bucket = "miuibluetooth";
        }
	String host = "test/fast_connect/";
	String testEnvB = "test-b/fast_connect/";
	String grayEnvB = "testgray/fast_connect/";
        // The b variants of the host path apply only when getHyperOsVersion() >= 2 and the
        // PLUGIN_FDS_TEST_ACCOUNT_B tag is verbose.
        if (RomUtils.getHyperOsVersion() >= 2 && Log.isLoggable("PLUGIN_FDS_TEST_ACCOUNT_B", Log.VERBOSE)) {
            Log.d(TAG, "using the test env b");
	    if (isGrayscaleUpdate) {
		Log.d(TAG, "using the test grayscale env b");
	        host = grayEnvB;
	    } else {
	    host = testEnvB;
	    }
        }
        Log.d(TAG, "the os version is " + RomUtils.getHyperOsVersion() +
                                "isGrayscaleUpdate is " + isGrayscaleUpdate);
        if (cloudControlRecord.mUseCdn) {
            if (RomUtils.getHyperOsVersion() >= 2 && isGrayscaleUpdate) {
                mPictureUrlBase = PIC_CDN_URL_ROOT_BASE + cloudControlRecord.mBucket
                                                + "grayscale/fast_connect/";
            } else {
                mPictureUrlBase = PIC_CDN_URL_ROOT_BASE + cloudControlRecord.mBucket
                                                + "/fast_connect/";
            }
            if (extranet) {
                mPictureUrlTestBase = PIC_CDN_URL_ROOT_BASE + bucket + host;
            } else if (extranetStable) {
                mPictureUrlTestBase = PIC_CDN_URL_ROOT_BASE + "stabletest/fast_connect/";
            } else {
                mPictureUrlTestBase = PIC_URL_ROOT_TEST_BASE + bucket + host;
            }
            Log.d(TAG, "mPictureUrlTestBase_1:" + mPictureUrlTestBase);
        } else {
            if (RomUtils.getHyperOsVersion() >= 2 && isGrayscaleUpdate) {
                mPictureUrlBase = PIC_URL_ROOT_BASE + cloudControlRecord.mBucket + "grayscale/fast_connect/";
            } else {
                mPictureUrlBase = PIC_URL_ROOT_BASE + cloudControlRecord.mBucket + "/fast_connect/";
            }
            if (extranet) {
                mPictureUrlTestBase = PIC_URL_ROOT_BASE + bucket + host;
            } else if (extranetStable) {
                mPictureUrlTestBase = PIC_URL_ROOT_BASE + "stabletest/fast_connect/";
            } else {
                mPictureUrlTestBase = PIC_URL_ROOT_TEST_BASE + bucket + host;
            }
            Log.d(TAG, "mPictureUrlTestBase_2:" + mPictureUrlTestBase);
        }
        // For the test bucket, both fields end up pointing at the test base.
        if ("miuibluetoothtest".equals(cloudControlRecord.mBucket)) mPictureUrlBase = mPictureUrlTestBase;
    }

    public void checkNeedDownloadResource(MiuiCloudControlRecord cloudControlRecord) {
        // A region other than "[CN]" is only logged and does not stop the check.
        if (!"[CN]".equals(Util.getRegionBrackets())) {
            Log.e(TAG, "checkNeedDownloadResource region: " + Util.getRegionBrackets());
        }
        // With dynamic resources enabled, every record is checked. Otherwise only the two special
        // device ids are checked, and other records are dropped.
        if (Constants.ENABLE_DYNAMIC_RESOURCE) {
            sendMessageDelayObject(MSG_CHECK_NEED_DOWNLOAD_RESOURCE, 0, 0, cloudControlRecord, 0);
        } else if (cloudControlRecord != null) {
            Log.d(TAG, "checkNeedDownloadResource dynamic download: " + cloudControlRecord.mDeviceId);
            if ("00000000".equals(cloudControlRecord.mDeviceId)) {
                sendMessageDelayObject(MSG_CHECK_NEED_DOWNLOAD_RESOURCE, 0, 0, cloudControlRecord, 0);
            } else if (Constants.MIUI_DEVICE_ID_CLOUD_CONTROL.equals(cloudControlRecord.mDeviceId)) {
                sendMessageDelayObject(MSG_CHECK_NEED_DOWNLOAD_RESOURCE, 0, 0, cloudControlRecord, 0);
            }
        }
    }

    public void setDelaySyncTime(int time) {
        mDelaySyncVersionInfoTime = time;
    }

    /**
     * Decides whether to queue a download by comparing the device's known version with the
     * record's mVersion. A version of 0 means not yet read, and it is first filled from
     * resource_record.xml. A version of -1 means no local resource, which downloads only when
     * mForceUpdate is set. Example: local 3 and record 5 queues a download; local 5 and record 5
     * does nothing.
     */
    private void handleCheckNeedDownloadResource(MiuiCloudControlRecord cloudControlRecord) {
        Log.d(TAG, "handleCheckNeedDownloadResource deviceId: " + cloudControlRecord.mDeviceId);
        MiuiDeviceIdInfo deviceIdInfo = null;
        // Static pictures of static ids are looked up under the Util.setStaticDiagramCut form, the
        // same key handleUpdateResoruceVersion uses.
        if (cloudControlRecord.mIsStaticPicture && Util.isStaticDeviceId(cloudControlRecord.mDeviceId)) {
            deviceIdInfo = mDeviceIdSets.getDeviceIdInfo(Util.setStaticDiagramCut(cloudControlRecord.mDeviceId));
        } else {
            deviceIdInfo = mDeviceIdSets.getDeviceIdInfo(cloudControlRecord.mDeviceId);
        }
        if (mPendingDeviceCloudRecords != null) {
            // The record is stored before any decision, replacing an older one for the same id, so
            // that it is there to build URLs when the download runs.
            mPendingDeviceCloudRecords.put(cloudControlRecord.mDeviceId, cloudControlRecord);
        }
        if (deviceIdInfo != null && deviceIdInfo.isDynamicLoading()) {
            if (cloudControlRecord.mIsStaticPicture) {
                // Missing static support is only logged, and the version check still runs.
                if (!deviceIdInfo.isStaticSupport()) {
                    Log.e(TAG, "handleCheckNeedDownloadResource device don't support static");
                }
                Log.d(TAG, "handleCheckNeedDownloadResource static resource version: "
                        + deviceIdInfo.getStaticResourceVersion());
                if (deviceIdInfo.getStaticResourceVersion() == 0) {
                    deviceIdInfo.setStaticResourceVersion(getResourceVersion(cloudControlRecord.mDeviceId));
                }
                if (deviceIdInfo.getStaticResourceVersion() == -1 && !cloudControlRecord.mForceUpdate) {
                    Log.e(TAG, "handleCheckNeedDownloadResource device don't update resource");
                } else if (deviceIdInfo.getStaticResourceVersion() == -1
                        || deviceIdInfo.getStaticResourceVersion() < cloudControlRecord.mVersion) {
                    downLoadDevicesResource(cloudControlRecord.mDeviceId);
                }
            } else {
                Log.d(TAG, "handleCheckNeedDownloadResource resource version: "
                        + deviceIdInfo.getResourceVersion());
                if (deviceIdInfo.getResourceVersion() == 0) {
                    deviceIdInfo.setResourceVersion(getResourceVersion(cloudControlRecord.mDeviceId));
                }
                if (deviceIdInfo.getResourceVersion() == -1 && !cloudControlRecord.mForceUpdate) {
                    Log.e(TAG, "handleCheckNeedDownloadResource device don't update resource");
                } else if (deviceIdInfo.getResourceVersion() == -1
                        || deviceIdInfo.getResourceVersion() < cloudControlRecord.mVersion) {
                    downLoadDevicesResource(cloudControlRecord.mDeviceId);
                }
            }
        } else if ("00000000".equals(cloudControlRecord.mDeviceId)
                || Constants.MIUI_DEVICE_ID_CLOUD_CONTROL.equals(cloudControlRecord.mDeviceId)) {
            // The two special ids always queue a download here and leave the decision to the
            // throttle in allowDownloadDeviceResource.
            downLoadDevicesResource(cloudControlRecord.mDeviceId);
        } else {
            Log.e(TAG, "handleCheckNeedDownloadResource device not support dynamic loading");
        }
    }

    /**
     * Returns -1 for a null id, a missing or unreadable file, or a version that is not positive.
     */
    private int getResourceVersion(String deviceId) {
        int version = -1;
        try {
            if (deviceId != null) {
                File deviceDir = new File(mServiceContext.getFilesDir()
                        + File.separator + "fc_resources"
                        + File.separator+ deviceId
                        + File.separator+ "resource_record.xml");
                if (deviceDir.exists()) {
                    Document doc =
                        MiuiCloudResource.getInstance().loadResourceRecordXml(deviceDir);
                    MiuiCloudResRecord data =
                        MiuiCloudResource.getInstance().parseRecordXml(deviceId, doc);
                    if (data != null && data.getVersion() > 0) version = data.getVersion();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
