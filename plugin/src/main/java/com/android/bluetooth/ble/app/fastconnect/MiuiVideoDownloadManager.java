/*
 * Fetches per-device resource zip archives over HTTP and unpacks them under the app's private
 * files directory. Requests arrive as messages on a dedicated handler thread, either posted by
 * other code or, for forced downloads, by a broadcast receiver through forceUpdate. Each message
 * becomes a Task whose URL is built from getUrl plus the device ID. DownloadUtil saves the archive
 * to <files>/my_internal_files/<id>/<id>.zip on an OkHttp worker thread. On success a
 * MSG_DOWNLOAD_COMPLETE message is posted back to the handler thread two seconds later, and
 * unzipFile extracts into <files>/my_internal_files/target/<id>/. Forced downloads are also gated
 * and counted by TrafficControl, which keeps daily and monthly byte totals in Settings.Global.
 */
package com.android.bluetooth.ble.app.fastconnect;

import app.http.ServerHost;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.audioswitch.MiuiAutoSwitchConst;
import com.android.bluetooth.ble.app.utils.ProvisionUtil;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import miuix.core.util.RomUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The constructor starts the handler thread and registers the receiver, and both stay active until
 * onDestory quits the thread and unregisters the receiver. All path-building methods resolve their
 * folders under mResourcePath and reject any device ID whose canonical path escapes it.
 */
public class MiuiVideoDownloadManager {
    private static final String DEVICE_RESOURCE_COMMON_FOLDER_NAME = "headsetresource";
    private static final String TAG = "MiuiVideoDownloadManager_plugin";

    /**
     * Relative suffix appended to Context.getFilesDir(), giving the root folder that holds both
     * the raw downloads and the "target" extraction tree.
     */
    private static final String DEVICE_RESOURCE_FOLDER_BASE;

    static {
        DEVICE_RESOURCE_FOLDER_BASE = File.separator + "my_internal_files";
    }

    /**
     * Message codes understood by DownloadManagerHandler. For codes 1, 2, 3 and 5 the obj field
     * carries a device ID or address string. Code 4 only pops an already queued task.
     */
    public static final int MSG_DOWNLOAD_VIDEO_RESOURCE = 1;
    public static final int MSG_DOWNLOAD_COMPLETE = 2;
    public static final int MSG_DOWNLOAD_EXTERNAL = 3;
    public static final int MSG_DOWNLOAD_NEXT = 4;
    public static final int MSG_DOWNLOAD_VIDEO_COMMON_RESOURCE = 5;

    static final String VIDEO_DAILY_PICTURE_KEY = "BtMvideoPictureDaily";
    static final String VIDEO_DOWNLOAD_INDICATE = "VIDEO_DOWNLOAD_INDICATE";
    /**
     * Daily cap for metered forced downloads: 20 * 1024 * 1024 = 20971520 bytes. It is compared
     * with a strict greater-than, so a total that equals the cap still allows one more download.
     */
    static final int VIDEO_DATA_TRAFFIC = 1024 * 1024 * 20;
    /**
     * Monthly cap: 150 * 1024 * 1024 = 157286400 bytes. It is checked before the daily cap in
     * checkAllowDownload.
     */
    static final int VIDEO_DATA_TRAFFIC_MONTH = 1024 * 1024 * 150;
    static final int VIDEO_PICTURE_COUNT = 20;
    /**
     * Broadcast action handled by VideoReceiver. Its "DeviceId" extra names the device whose
     * resources must be fetched.
     */
    static final String FORCE_DOWNLOAD_VIDEO = "com.xiaomi.bluetooth.fastconnect.video";
    /**
     * Both flags are read once per instance from the log-tag properties, and getUrl uses them to
     * switch to the test download paths.
     */
    private final boolean DBG_TEST = Log.isLoggable("MiuiFastConnectTest", Log.VERBOSE);
    private final boolean TEST_B = Log.isLoggable("PLUGIN_FDS_TEST_ACCOUNT_B", Log.VERBOSE);

    private final String PIC_CDN_URL_ROOT_BASE = "https://cdn.cnbj1.fds.api.mi-img.com/";
    private String mPictureUrlBase = "";
    private String mPictureUrlTestBase = "";

    private Context mContext;
    private DownloadUtil downloadUtil;
    private VideoReceiver mNearByReceiver;

    private HandlerThread mThread;
    private DownloadManagerHandler mHandler;
    private String mResourcePath;
    /**
     * The queue is only touched from handleMessage and handleDownLoadExternal, which the shown
     * code reaches only through the handler thread. Each producer adds a task and pops the head at
     * once, so downloads start immediately instead of waiting in line.
     */
    private LinkedList<Task> mTaskQueue;

    /**
     * Guards only the two sendMessageDelay helpers. The constructor assigns mHandler without
     * taking the lock.
     */
    private final Object mHandlerLock = new Object();
    /**
     * Settings.Global keys for the traffic counters, each stored as "<period>,<bytes>". The daily
     * period is "yyyy-MM-dd" and the monthly period is "yyyy-MM".
     */
    static final String VIDEO_TOTAL_TRAFFIC_KEY = "VIDEO_TOTAL_TRAFFIC_KEY";
    static final String VIDEO_TOTAL_TRAFFIC_MONTH_KEY = "VIDEO_TOTAL_TRAFFIC_MONTH_KEY";

    /**
     * Any exception while starting the thread is only logged. If it is thrown before mHandler is
     * assigned, mHandler stays null, and forceUpdate and the send helpers then do nothing.
     */
    public MiuiVideoDownloadManager(Context context){
        mContext = context;
        mTaskQueue = new LinkedList<>();
        // Example: a files dir of /data/.../files gives /data/.../files/my_internal_files.
        mResourcePath = mContext.getFilesDir() + DEVICE_RESOURCE_FOLDER_BASE;
        try {
            //Create a handler on its own looper thread to process the download messages
            mThread = new HandlerThread("MiuiVideoDownloadManagerHandler");
            mThread.start();

            final Looper looper = mThread.getLooper();
            mHandler = new DownloadManagerHandler(looper);
            if (downloadUtil == null) {
                downloadUtil = new DownloadUtil();
            }
            if (mNearByReceiver == null) {
                registerVideoReceiver();
            }
        } catch (Exception e) {
            Log.e(TAG, "start thread failed " + e);
        }
    }

    /**
     * The base is recomputed on every call from the cloud config and the debug flags, cached in
     * mPictureUrlBase and returned with a trailing slash, so callers append "<id>.zip" directly.
     */
    public String getUrl() {

        JSONObject configCloudData = Util.getCloudData(mContext);
        boolean grayscaleDownload = false;
        // The grayscale path needs cloud data to exist, "fallbackPlugin" to be false or absent,
        // and "grayscaleDownloadResource" to be true. Missing config therefore means no grayscale.
        if (configCloudData != null && !configCloudData.optBoolean("fallbackPlugin") &&
                configCloudData.optBoolean("grayscaleDownloadResource")) {
            grayscaleDownload = true;
        }
        //test plugin uses the test env
        if (DBG_TEST) {
            // In test mode, the test-b path (or its gray variant) needs OS version 2 or higher and
            // the PLUGIN_FDS_TEST_ACCOUNT_B tag enabled. Otherwise the plain test path is used,
            // whatever the gray flag says.
            if (RomUtils.getHyperOsVersion() >= 2 && TEST_B) {
                Log.d(TAG, "enter to env test b");
                mPictureUrlBase = PIC_CDN_URL_ROOT_BASE + "bluetoothencrypttest-b" + "/fast_connect_video_new/";
                if (grayscaleDownload) {
                    mPictureUrlBase = PIC_CDN_URL_ROOT_BASE + "bluetoothencrypttestgray" + "/fast_connect_video_new/";
                }
            } else {
                mPictureUrlBase = PIC_CDN_URL_ROOT_BASE + "bluetoothencrypttest" + "/fast_connect_video_new/";
            }
        } else {
            // In release mode, the grayscale path needs both OS version 2 or higher and the cloud
            // gray flag. Every other combination falls to the default path.
            if (RomUtils.getHyperOsVersion() >= 2 && grayscaleDownload) {
                Log.d(TAG, "enter to env grayscale");
                mPictureUrlBase = PIC_CDN_URL_ROOT_BASE + "bluetoothencryptgrayscale" + "/fast_connect_video_new/";
            } else {
                //for other version
                mPictureUrlBase = PIC_CDN_URL_ROOT_BASE + "bluetoothencrypt" + "/fast_connect_video_new/";
            }
        }
        return mPictureUrlBase;
    }

    /**
     * Has the same value as the platform's Context.RECEIVER_EXPORTED flag, so the receiver accepts
     * the broadcast from other apps.
     */
    public static final int RECEIVER_EXPORTED = 0x2;
    /**
     * Called from the constructor only when no receiver exists yet. A registration failure is
     * logged and leaves mNearByReceiver set but unregistered.
     */
    public void registerVideoReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(FORCE_DOWNLOAD_VIDEO);
            mNearByReceiver = new VideoReceiver(this);
            mContext.registerReceiver(mNearByReceiver, filter, RECEIVER_EXPORTED);
        } catch (Exception ex) {
            Log.e(TAG, "register receiver failed " + ex);
        }
    }


    /**
     * Hands the device ID to the handler thread as MSG_DOWNLOAD_EXTERNAL, so the queue and the
     * file checks run on that thread rather than the receiver's thread.
     */
    public void forceUpdate(String deviceId) {
        if (mHandler != null) {
            mHandler.sendMessage(
                    mHandler.obtainMessage(MSG_DOWNLOAD_EXTERNAL, 0, 0, deviceId));
        }
    }

    /**
     * Quits only the looper thread and keeps the receiver registered. Messages sent afterwards to
     * the quit looper are not delivered.
     */
    public void cleanUp() {
        try {
            if (mThread != null) {
                mThread.quit();
                mThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One download job. mExternal marks a forced download, which is checked against the traffic
     * limits and whose size is added to the counters.
     */
    private class Task {
        public String mDeviceId;
        public String mUri;
        public boolean mExternal;
        public Task(String deviceId, String uri, boolean external) {
            mDeviceId = deviceId;
            mUri = uri;
            mExternal = external;
        }
    }

    /**
     * An empty or null ID is ignored. Example: the ID "../x" resolves outside mResourcePath and is
     * rejected before any file work.
     */
    void handleDownLoadExternal(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            File file = new File(mResourcePath + File.separator +
                    "target" + File.separator + deviceId + File.separator);
            if (!isInsideDir(new File(mResourcePath), file)) {
                Log.e(TAG, "invalid device id " + deviceId);
                return;
            }
            //skip when the resources of this device are already unpacked
            if (file.exists() && file.isDirectory()) {
                // An existing target/<id> folder counts as already unpacked, so the download is
                // skipped even if its contents are incomplete.
                Log.d(TAG, "no need download for " + deviceId);
                return;
            }
            // Example: with base ".../fast_connect_video_new/" and ID "abc", the task URL ends in
            // "fast_connect_video_new/abc.zip".
            String mUri = getUrl() + deviceId + ".zip";
            Task emptyTask = new Task(deviceId, mUri, true);
            mTaskQueue.add(emptyTask);
            if (mTaskQueue != null && mTaskQueue.size() > 0) {
                Log.d(TAG, "force download " + deviceId);
                // The traffic check runs only here, so background downloads from
                // MSG_DOWNLOAD_VIDEO_RESOURCE are never limited. If the check fails, the task has
                // already been popped and is dropped.
                if (TrafficControl.checkAllowDownload(mContext)) {
                    handleDownloadHttp(mTaskQueue.pop());
                } else {
                    Log.d(TAG, "force download failed!! to much " + deviceId);
                }
            }
        }
    }

    /**
     * Runs on the handler thread two seconds after a successful download. It extracts
     * <root>/<id>/<id>.zip into <root>/target/<id>/<id>/, because unZipFile adds a subfolder named
     * after the archive.
     */
    void unzipFile(String deviceId) {
        //handle the zip file
        try {
            Log.e(TAG, "try unzipFile " + deviceId);
            StringBuilder saveFileName = new StringBuilder();
            saveFileName.append(mResourcePath).append(File.separator).append("target").
                    append(File.separator).append(deviceId).append(File.separator);
            // Must match the path handleDownloadHttp writes to: the download folder plus
            // "<id>.zip".
            File zipFileSrc = new File(mResourcePath + File.separator +
                    deviceId + File.separator + deviceId + ".zip");
            StringBuilder strFileName = new StringBuilder();
            strFileName.append(mResourcePath).append(File.separator).append(deviceId);
            File file = new File(saveFileName.toString());
            File deleteZip = new File(strFileName.toString());
            // Both the extraction folder and the download folder are checked, because each is
            // deleted or created from the device ID.
            if (!isInsideDir(new File(mResourcePath), file)
                    || !isInsideDir(new File(mResourcePath), deleteZip)) {
                Log.e(TAG, "invalid device id " + deviceId);
                return;
            }
            if (file.exists()) {
                file.delete();
                file.mkdirs();
            } else {
                file.mkdirs();
            }
            // execute the unzip file for plugin
            if (file.exists()) {
                if (!file.isFile()) {
                    // unZipFile always deletes the source zip in its finally block, whether or not
                    // extraction succeeds.
                    unZipFile(zipFileSrc, saveFileName.toString());
                    // Once the zip is gone, File.delete can remove the download folder, since a
                    // directory is only removed when empty.
                    if (!deleteZip.isFile()) {
                        deleteZip.delete();
                    }
                    Log.d(TAG, "remove the zip file");
                }
            } else {
                Log.d(TAG, "no files need to unzip");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread, but the transfer itself is asynchronous. The method returns
     * right after enqueuing the request, and the listener runs later on an OkHttp thread.
     */
    void handleDownloadHttp(Task task) {
        Log.d(TAG, "handle DownloadHttp: " + task.mDeviceId + " " + task.mUri);
        // extension of the resource uri
        String[] uriStrs = task.mUri.split("\\.");
        // Takes the text after the last dot, for example "zip" for ".../abc.zip".
        String mContentTypeString = uriStrs[uriStrs.length - 1];
        try {
            // Nothing is downloaded before provisioning is complete or the clause has been agreed
            // to. The task is dropped, not re-queued.
            if (!ProvisionUtil.checkClauseAgreedOrProvisioned(mContext)) {
                Log.e(TAG, "provision not completed or clause not agreed!");
                return;
            }
            mContentTypeString.matches("^[a-z0-9A-Z]+$");
            // The download proceeds only when external storage reports mounted, even though the
            // files are written under the internal files dir.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                StringBuilder strFileName = new StringBuilder();
                strFileName.append(mResourcePath).append(File.separator).append(task.mDeviceId).append(File.separator);
                File file = new File(strFileName.toString());
                if (!isInsideDir(new File(mResourcePath), file)) {
                    Log.e(TAG, "invalid device id " + task.mDeviceId);
                    return;
                }
                // A plain file at the folder path is replaced by a directory, so the zip can be
                // written inside it.
                if (file.exists()) {
                    if (file.isFile()) {
                        //delete the old file and recreate the folder
                        Log.e(TAG, " file already exists " + file + " remove and mkdirs");
                        file.delete();
                        file.mkdirs();
                    }
                } else {
                    file.mkdirs();
                }
                if (file.exists()){
                    // Builds <root>/<id>/<id>.zip. Any earlier copy is deleted first, so the new
                    // body is written to a fresh file.
                    strFileName.append("/").append(task.mDeviceId).append(".zip");
                    File deldeFile = new File(strFileName.toString());
                    if (deldeFile.exists()) {
                        //delete the old file and redownload
                        Log.d(TAG, " file already exists " + deldeFile + "delete for download new");
                        deldeFile.delete();
                    }
                    // The URL goes through ServerHost.relocate before the request is built. The
                    // listener captures task, so the device ID reaches the completion message.
                    downloadUtil.download(ServerHost.relocate(task.mUri), strFileName.toString(), new OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(Response response) {
                            try {
                                Log.d(TAG, "current consume " + response.body().contentLength());
                                if (task.mExternal) {
                                    //record the data consumed by forced downloads
                                    TrafficControl.setTodayConsume(response.body().contentLength(), mContext);
                                }
                                //Send a message after 2s to unzip file
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DOWNLOAD_COMPLETE, 0, 0, task.mDeviceId),
                                        2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDownloadFailed() {
                            try {
                                //failed means to delete this folder
                                File dele = new File(mResourcePath + File.separator + task.mDeviceId);
                                // File.delete removes the folder only if it is empty, for example
                                // when the zip was never created.
                                dele.delete();
                                Log.i(TAG, "onDownloadFailed ");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                Log.e(TAG, "no storage !!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. A separator is appended to
     * the base so that a sibling with the same prefix does not pass. Example: /a/bc does not count
     * as inside /a/b, because "/a/bc" does not start with "/a/b/". A resolution error returns
     * false, which callers treat as an invalid ID.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "resolve path failed " + e);
            return false;
        }
    }

    /**
     * Swallows IOException on close, so the finally cleanup in DownloadUtil cannot throw after a
     * listener call.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Cancels any pending message with the same code before posting. A negative delay therefore
     * only cancels, and still returns true. It returns false only when no handler exists.
     */
    private boolean sendMessageDelay(int what, long delayMillis) {
        synchronized (mHandlerLock) {
            if (mHandler == null) {
                Log.e(TAG, "sendMessageDelay handler null");
                return false;
            }
            if (mHandler.hasMessages(what)) {
                mHandler.removeMessages(what);
            }
            if (delayMillis >= 0) {
                mHandler.sendEmptyMessageDelayed(what, delayMillis);
            }
            return true;
        }
    }

    /**
     * With removeSimilarMessage false, a duplicate code is queued next to the existing one. A
     * negative delay is passed to sendMessageDelayed, which posts the message without a delay.
     */
    public boolean sendMessageDelayObject(int what, int arg1, int arg2, Object obj, long delayMillis, boolean removeSimilarMessage) {
        synchronized (mHandlerLock) {
            if (mHandler == null) {
                Log.e(TAG, "sendMessageDelayObject handler null");
                return false;
            }
            if (removeSimilarMessage && mHandler.hasMessages(what)) {
                mHandler.removeMessages(what);
            }
            Message message = mHandler.obtainMessage(what, arg1, arg2, obj);
            mHandler.sendMessageDelayed(message, delayMillis);
            return true;
        }
    }

    /**
     * All downloads, unzips and queue updates run one at a time on this handler's looper thread.
     * Every exception is caught and logged, so one bad message does not stop the thread.
     */
    private final class DownloadManagerHandler extends Handler {

        private DownloadManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Log.d(TAG, "DownloadManagerHandler handleMessage what: " + message.what);
            try {
                String address;
                String uri;
                switch (message.what) {
                    // Background download for the address in obj. No traffic check is made, and
                    // mExternal is false, so its bytes are not counted.
                    case MSG_DOWNLOAD_VIDEO_RESOURCE:
                        address = (String) message.obj;
                        uri = getUrl() + address + ".zip";
                        Task task = new Task(address, uri, false);
                        mTaskQueue.add(task);
                        // The queue always holds the task just added, so this pops it (or an older
                        // leftover) and starts it at once.
                        if (mTaskQueue != null && mTaskQueue.size() > 0) {
                            handleDownloadHttp(mTaskQueue.pop());
                        }
                        break;
                    // Posted by onDownloadSuccess with a two second delay.
                    case MSG_DOWNLOAD_COMPLETE:
                        address = (String) message.obj;
                        unzipFile(address);
                        break;
                    case MSG_DOWNLOAD_EXTERNAL:
                        handleDownLoadExternal((String) message.obj);
                        break;
                    case MSG_DOWNLOAD_NEXT:
                        if (mTaskQueue != null && mTaskQueue.size() > 0) {
                            handleDownloadHttp(mTaskQueue.pop());
                        }
                        break;
                    // The shared archive is fetched only when audio switching is supported for the
                    // given address. It uses the fixed name "headsetresource" as its task ID, so
                    // it lands under <root>/headsetresource/ and unpacks to
                    // target/headsetresource/.
                    case MSG_DOWNLOAD_VIDEO_COMMON_RESOURCE:
                        //Download headsetresource.zip, the common resource of devices
                        String address2 = (String) message.obj;
                        Log.d(TAG, "context =" + mContext + "is suuport " + MiuiAutoSwitchConst.isSupportAudioSwitch(mContext ,address2));
                        // A null context or an unsupported address returns without queuing
                        // anything.
                        if (mContext == null || !MiuiAutoSwitchConst.isSupportAudioSwitch(mContext ,address2)) {
                            return ;
                        }
                        uri = getUrl() + DEVICE_RESOURCE_COMMON_FOLDER_NAME + ".zip";
                        Task task2 = new Task(DEVICE_RESOURCE_COMMON_FOLDER_NAME, uri, false);
                        mTaskQueue.add(task2);
                        if (mTaskQueue != null && mTaskQueue.size() > 0) {
                            handleDownloadHttp(mTaskQueue.pop());
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "handle the message failed " + e);
            }
        }
    }
    /**
     * Holds the manager through a WeakReference, so the registration does not keep it alive. If
     * the reference is cleared, the resulting failure is caught and only logged.
     */
    private static class VideoReceiver extends BroadcastReceiver {
        private WeakReference<MiuiVideoDownloadManager> mManager;

        public VideoReceiver(MiuiVideoDownloadManager manager) {
            mManager = new WeakReference<MiuiVideoDownloadManager>(manager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any action other than FORCE_DOWNLOAD_VIDEO is logged and ignored. A missing
                // extra reaches handleDownLoadExternal as null and is ignored there.
                MiuiVideoDownloadManager manager = mManager.get();
                Log.d(TAG, "get receiver " + intent.getAction() + " " +
                        intent.getStringExtra("DeviceId"));
                if (intent.getAction().equals(FORCE_DOWNLOAD_VIDEO)) {
                    manager.forceUpdate(intent.getStringExtra("DeviceId"));
                }
            } catch (Exception e) {
                Log.e(TAG, "error " + e);
            }
        }
    }

    /**
     * Unregisters the receiver and quits the thread. mHandler is left set, and anything sent to it
     * afterwards is not processed.
     */
    public void onDestory() {
        Log.d(TAG, "ondestory");
        if (mNearByReceiver != null) {
            mContext.unregisterReceiver(mNearByReceiver);
            mNearByReceiver = null;
        }
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    /**
     * The connect and write timeouts are 20 seconds and the read timeout is 30 seconds. A single
     * client is shared by all downloads of this manager.
     */
    public class DownloadUtil {
        private final OkHttpClient okHttpClient;

        public DownloadUtil() {
            okHttpClient = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
        }

        /**
         * Despite its name, saveDir is the full path of the output file. Exactly one listener
         * method is called per request: onDownloadFailed on network failure, a non-2xx status or a
         * write exception, and onDownloadSuccess otherwise.
         */
        public void download(final String url, final String saveDir, final OnDownloadListener listener) {
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            Call call = okHttpClient.newCall(request);
            // enqueue returns at once. Both callbacks run on OkHttp's dispatcher threads, not on
            // the handler thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Download fail");
                    listener.onDownloadFailed();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is copied in 8 KiB chunks straight into the file, without holding
                    // the whole archive in memory.
                    byte[] buf = new byte[8192];
                    int len;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        // A non-2xx response, for example a 404 for a device without resources,
                        // goes to onDownloadFailed, which removes the empty download folder.
                        if (response.isSuccessful()){
                            is = response.body().byteStream();
                            File file = new File(saveDir);
                            fos = new FileOutputStream(file);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            fos.close();
                            // Success is reported only after the file is flushed and closed, so
                            // the delayed unzip reads a complete archive.
                            listener.onDownloadSuccess(response);
                        } else {
                            Log.d(TAG, "no video files");
                            listener.onDownloadFailed();
                        }
                    } catch (Exception e) {
                        listener.onDownloadFailed();
                        Log.e(TAG, "Download fail on response");
                    } finally {
                        closeQuietly(is);
                        closeQuietly(fos);
                    }
                }
            });
        }
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(Response response);
        void onDownloadFailed();
    }
    /**
     * Limits forced downloads on metered or non-Wi-Fi networks. It keeps per-day and per-month
     * byte totals in Settings.Global, and on unmetered Wi-Fi it neither checks nor counts.
     */
    public static class TrafficControl {
        private static String TAG = "TRAFFICEControl";

        /**
         * Returns true on unmetered Wi-Fi. Otherwise the month total and then the day total must
         * each not exceed its cap. Any exception allows the download.
         */
        public static boolean checkAllowDownload(Context context) {
            boolean allowToDownload = true;
            try {
                if (isWifiConnected(context) && !isMeteredNetwork(context)) {
                    return allowToDownload;
                }
                //check if traffic allow
                int month = getMonthorDayData(context, false, true);
                // Example: a month total of 157286401 bytes blocks the download. A total of
                // exactly 157286400 still passes.
                if (month > VIDEO_DATA_TRAFFIC_MONTH) {
                    allowToDownload = false;
                    Log.e(TAG, "check failed for month " + month);
                    return allowToDownload;
                }
                //check if out of the limitation of traffic
                int daily = getMonthorDayData(context, true, false);
                // Same rule as the monthly check, against 20971520 bytes.
                if (daily > VIDEO_DATA_TRAFFIC) {
                    allowToDownload = false;
                    Log.e(TAG, "check failed for daily " + daily);
                    return allowToDownload;
                }
            } catch (Exception e) {
                allowToDownload = true;
                Log.e(TAG, "check allow download failed, allow download default");
            }
            return allowToDownload;
        }
        /**
         * Exactly one of daily and month must be true. Passing both or neither returns -1.
         * Otherwise it returns the stored total when its period matches now, and 0 when the value
         * is missing, malformed, from another period or unparsable.
         */
        private static int getMonthorDayData(Context context, boolean daily, boolean month) {
            int dailyData = 0;
            try {
                if (daily == month) {
                    Log.e(TAG, "ERROR !!!!!!!");
                    return -1;
                }
                // The timestamp is built from this pattern so that its "yyyy-MM" or "yyyy-MM-dd"
                // prefix can be matched against the stored period.
                String date = String.format("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf = new SimpleDateFormat(date);
                String data = sdf.format(System.currentTimeMillis());
                String value = "";
                if (month) {
                    value = Settings.Global.getString(context.getContentResolver(), VIDEO_TOTAL_TRAFFIC_MONTH_KEY);
                } else if (daily){
                    value = Settings.Global.getString(context.getContentResolver(), VIDEO_TOTAL_TRAFFIC_KEY);
                }
                if (TextUtils.isEmpty(value)) {
                    return dailyData;
                }
                // Expects exactly two parts, "<period>,<bytes>". Any other shape is treated as no
                // usage yet.
                String[] values = value.split("\\,");
                if (values.length != 2 || TextUtils.isEmpty(values[0]) || TextUtils.isEmpty(values[1])) {
                    return dailyData;
                }
                //the stored value only counts when its date belongs to the current period
                if (data.indexOf(values[0]) == -1) return dailyData;
                // A stored period from an earlier day or month is not found in the current
                // timestamp and is handled above, so totals reset to 0 when a new period starts.
                dailyData = Integer.parseInt(values[1]);
            } catch (Exception e) {
                Log.e(TAG, "get Current Data error " + e);
            }
            return dailyData;
        }

        /**
         * Adds currentConsume to both the monthly and the daily total, keyed by the current
         * period. On unmetered Wi-Fi nothing is recorded, matching checkAllowDownload.
         */
        public static void setTodayConsume(long currentConsume, Context context) {
            try {
                //no need to set the value when we are in unmetered wifi
                if (isWifiConnected(context) && !isMeteredNetwork(context)) {
                    return;
                }
                Log.e(TAG, "add data " + currentConsume);
                String date = String.format("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf = new SimpleDateFormat(date);
                String data = sdf.format(System.currentTimeMillis());
                // A return of 0 means no total for this month. The counter then restarts with just
                // this download, replacing any value from an older month.
                int monthData = getMonthorDayData(context, false, true);
                // Example: a stored month total of 1000 plus a 500 byte download is written back
                // as "<yyyy-MM>,1500".
                if (monthData == 0) {
                    Settings.Global.putString(context.getContentResolver(), VIDEO_TOTAL_TRAFFIC_MONTH_KEY, data.substring(0, 7) + "," + currentConsume);
                } else {
                    String value = data.substring(0, 7) + "," + (monthData + currentConsume);
                    Settings.Global.putString(context.getContentResolver(), VIDEO_TOTAL_TRAFFIC_MONTH_KEY, value);
                    Log.e(TAG, "set month " + value);
                }
                // The daily counter follows the same rule, but with the ten-character "yyyy-MM-dd"
                // period.
                int dailyData = getMonthorDayData(context, true, false);
                if (dailyData == 0) {
                    Settings.Global.putString(context.getContentResolver(), VIDEO_TOTAL_TRAFFIC_KEY, data.substring(0, 10)+ "," + currentConsume);
                } else {
                    String value = data.substring(0, 10) + "," + (dailyData + currentConsume);
                    Settings.Global.putString(context.getContentResolver(), VIDEO_TOTAL_TRAFFIC_KEY, value);
                    Log.e(TAG, "set daily " + value);
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR to set consume " + e);
            }
        }
        /**
         * True only for a connected network of type Wi-Fi. Any exception returns true, which
         * together with an unmetered result lets callers skip the limits.
         */
        private static boolean isWifiConnected(Context context) {
            boolean wifiConnect = false;
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if(info !=null && info.isConnected()) {
                    wifiConnect = info.getType() == ConnectivityManager.TYPE_WIFI;
                }
            } catch (Exception e) {
                wifiConnect = true;
                Log.e(TAG, "error to get the wifi info, allow to download default");
            }
            return wifiConnect;
        }

        /**
         * A null context returns false, which checkAllowDownload treats as metered.
         */
        private static boolean isMeteredNetwork(Context context) {
            if (context == null) {
                return false;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isMetered = manager.isActiveNetworkMetered();
            Log.d(TAG, "isMeteredNetwork: " + isMetered);
            return isMetered;
        }
    }

    /**
     * Synchronized on the manager instance, so two extractions never overlap. It returns the
     * created folder, or null if the zip is missing or extraction fails. The finally block always
     * deletes zipFileSrc.
     */
    private synchronized File unZipFile(File zipFileSrc, String saveFileName) {
        if (zipFileSrc == null) return null;
        ZipFile zipFile = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            if (!zipFileSrc.exists()) {
                Log.d(TAG, "file is not exist.");
                return null;
            }
            zipFile = new ZipFile(zipFileSrc, StandardCharsets.UTF_8);
            String zipFileName = zipFile.getName();
            // Strips the folder and the extension from the archive path. Example:
            // ".../abc/abc.zip" gives "abc".
            String zipEntryName = zipFileName.substring(zipFileName.lastIndexOf(File.separator) + 1, zipFileName.lastIndexOf("."));
            Log.d(TAG, "unZipFile name: " + zipEntryName);
            // Any earlier folder with this name is cleared with Util.deleteFile and recreated, so
            // files from an older archive do not remain.
            File fileTarget = new File(saveFileName, zipEntryName);
            if (!fileTarget.exists()) {
                fileTarget.mkdirs();
            } else {
                Util.deleteFile(fileTarget);
                fileTarget.mkdirs();
            }

            Enumeration enumIter = zipFile.entries();
            while (enumIter.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumIter.nextElement();
                String zipEntryName2 = entry.getName();
                File saveFile = new File(fileTarget, zipEntryName2);
                // An entry whose name resolves outside fileTarget, for example "../x", is skipped
                // and logged, and the rest of the archive is still extracted.
                if (!isInsideDir(fileTarget, saveFile)) {
                    Log.e(TAG, "skip zip entry outside target: " + zipEntryName2);
                    continue;
                }
                // Directory entries only create folders. File entries create their missing parent
                // folders first, since the archive may not list those folders.
                if (entry.isDirectory()) {
                    if (!saveFile.exists()) {
                        saveFile.mkdirs();
                    }
                    continue;
                }
                File parentDir = saveFile.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                in = zipFile.getInputStream(entry);
                out = new BufferedOutputStream(new FileOutputStream(saveFile));
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = in.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                // Each entry's streams are closed before the next one is opened. The finally block
                // closes the last ones again in case the loop threw.
                out.flush();
                out.close();
                in.close();
            }
            return fileTarget;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "unZipFile: " + e);
                }
            }

            // Runs on success and on failure alike, so a corrupt archive is removed and has to be
            // downloaded again.
            try {
                zipFileSrc.delete();
            } catch (Exception e) {
                Log.e(TAG, "unZipFile delete zipFileSrc", e);
            }
        }
    }


}
