/*
 * Fetches per-device zip archives over HTTP and unpacks them under the app's internal files dir,
 * on a dedicated HandlerThread. A download starts either from forceDownload, which queues a
 * DeviceInfo2 and passes it to handleDownload, or from messages posted to DownloadHandler.
 * HttpHelper writes the zip to storageRoot/id/id.zip, and unzipTarget extracts it under
 * storageRoot/target/id/. The base URL is chosen on each call from a cloud config and two log
 * flags, and helper classes share the queue, handler and storage root through static accessors.
 * Construction starts the thread and registers the receiver, so onDestroy must follow to release
 * both.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import miuix.core.util.RomUtils;

import org.json.JSONObject;

import app.bluetooth.plugin.ProvisionUtil2;

public class MiuiDownloadManager {
    /**
     * Appended to the app's files dir to form storageRoot, under which both the downloaded zips
     * and the extracted target folders live.
     */
    private static final String INTERNAL_DIR_SUFFIX =
            File.separator + "my_internal_files";
    /**
     * Both flags are read once at construction, so a change to the log property only affects a new
     * instance; together they pick the test folders in getDownloadBaseUrl.
     */
    private final boolean fastConnectTestLog =
            Log.isLoggable("MiuiFastConnectTest", Log.VERBOSE);
    private final boolean accountBTestLog =
            Log.isLoggable("PLUGIN_FDS_TEST_ACCOUNT_B", Log.VERBOSE);
    private final String cdnBaseUrl = "https://cdn.vendor.example/";
    /**
     * Rewritten on every getDownloadBaseUrl call.
     */
    private String downloadBaseUrl = "";
    private String overrideBaseUrl = "";
    private Context context;
    /**
     * Guards only the check, remove and send sequence in sendDelayedMessage.
     */
    private Object lockObject = new Object();
    /**
     * Holds DeviceInfo2 entries waiting to download; forceDownload adds to it and pops from it,
     * and helper classes reach it through getDownloadQueue.
     */
    private LinkedList downloadQueue;
    private HandlerThread downloadThread;
    private DownloadHandler downloadHandler;
    private String storageRoot;
    private HttpHelper downloadClient;
    private VideoDownloadReceiver downloadReceiver;

    public MiuiDownloadManager(Context context) {
        this.context = context;
        downloadQueue = new LinkedList();
        // For an id abc123, zips go to storageRoot/abc123/abc123.zip and extracted content to
        // storageRoot/target/abc123/abc123/.
        storageRoot = this.context.getFilesDir() + INTERNAL_DIR_SUFFIX;
        try {
            downloadThread = new HandlerThread("MiuiVideoDownloadManagerHandler");
            downloadThread.start();
            Looper looper = downloadThread.getLooper();
            downloadHandler = new DownloadHandler(this, looper);
            // Always null inside the constructor, so each instance creates exactly one client and
            // one receiver.
            if (downloadClient == null) {
                downloadClient = new HttpHelper(this);
            }
            if (downloadReceiver == null) {
                registerReceiver();
            }
        } catch (Exception e) {
            // A failure here is only logged; downloadHandler may then stay null, which makes
            // postDownloadMessage do nothing and sendDelayedMessage return false.
            Log.e("MiuiVideoDownloadManager", "start thread failed " + e);
        }
    }

    // Accessors used by the handler, receiver and callback classes.
    static Context getContext(MiuiDownloadManager manager) {
        return manager.context;
    }

    static DownloadHandler getDownloadHandler(MiuiDownloadManager manager) {
        return manager.downloadHandler;
    }

    static String getStorageRoot(MiuiDownloadManager manager) {
        return manager.storageRoot;
    }

    static LinkedList getDownloadQueue(MiuiDownloadManager manager) {
        return manager.downloadQueue;
    }

    /**
     * Null is accepted and an IOException from close is swallowed, so cleanup never throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Synchronized on the manager, so two extractions never interleave.
     */
    private synchronized File unzipFile(File zipFile, String extractDir) {
        if (zipFile == null) {
            return null;
        } else {
            ZipFile zipFileObj = null;
            InputStream inputStream = null;
            BufferedOutputStream bufferedOut = null;
            try {
                if (!zipFile.exists()) {
                    Log.d("MiuiVideoDownloadManager", "file is not exist.");
                    return null;
                }
                zipFileObj = new ZipFile(zipFile, StandardCharsets.UTF_8);
                String zipName = zipFileObj.getName();
                // The folder is the zip's base name, so for .../abc123/abc123.zip it is abc123; a
                // name with no dot makes substring throw, and the catch then returns null.
                String folderName = zipName.substring(zipName.lastIndexOf(File.separator) + 1,
                        zipName.lastIndexOf("."));
                Log.d("MiuiVideoDownloadManager", "unZipFile name: " + folderName);
                File outputDir = new File(extractDir, folderName);
                // An existing folder is wiped first, so stale files from an older archive never
                // mix with the new ones.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                } else {
                    BluetoothUtil.deleteRecursively(outputDir);
                    outputDir.mkdirs();
                }
                String outputDirPath = outputDir.getCanonicalPath();
                Enumeration entries = zipFileObj.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String entryName = entry.getName();
                    File outputFile = new File(outputDir, entryName);
                    String outputFilePath = outputFile.getCanonicalPath();
                    // Canonical paths resolve .. and links; an entry such as ../x would land
                    // outside outputDir, so the whole extraction stops with null and keeps any
                    // files already written.
                    if (!outputFilePath.equals(outputDirPath)
                            && !outputFilePath.startsWith(outputDirPath + File.separator)) {
                        throw new IOException("entry outside target dir: " + entryName);
                    }
                    if (entry.isDirectory()) {
                        if (!outputFile.exists()) {
                            outputFile.mkdirs();
                        }
                    } else {
                        File parentDir = outputFile.getParentFile();
                        if (parentDir != null && !parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        inputStream = zipFileObj.getInputStream(entry);
                        bufferedOut = new BufferedOutputStream(new FileOutputStream(outputFile));
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            bufferedOut.write(buffer, 0, bytesRead);
                        }
                        bufferedOut.flush();
                        // Closed after each entry so that entry's handles are released before the
                        // next entry reuses the variables.
                        bufferedOut.close();
                        inputStream.close();
                    }
                }
                try {
                    zipFileObj.close();
                } catch (IOException closeEx) {
                    Log.e("MiuiVideoDownloadManager", "unZipFile: " + closeEx);
                }
                return outputDir;
            } catch (Exception e) {
                // Any IO or format failure ends in a null result after the stack trace is printed.
                e.printStackTrace();
            } finally {
                if (bufferedOut != null) {
                    try {
                        bufferedOut.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (zipFileObj != null) {
                    try {
                        zipFileObj.close();
                    } catch (IOException e1) {
                        Log.e("MiuiVideoDownloadManager", "unZipFile: " + e1);
                    }
                }
                try {
                    // The zip is deleted on success and on failure alike, so a failed extraction
                    // needs a fresh download.
                    zipFile.delete();
                } catch (Exception deleteEx) {
                    Log.e("MiuiVideoDownloadManager", "unZipFile delete zipFileSrc", deleteEx);
                }
            }
            return null;
        }
    }

    public void postDownloadMessage(String deviceId) {
        // Message 3 goes to the download thread with the device id as obj; without a handler the
        // request is dropped.
        if (downloadHandler != null) {
            downloadHandler.sendMessage(downloadHandler.obtainMessage(3, 0, 0,
                    deviceId));
        }
    }

    public String getDownloadBaseUrl() {
        // Test resources are chosen only when a cloud config exists, is not marked as a fallback
        // plugin and has grayscaleDownloadResource set to true.
        boolean useTestEnv = false;
        JSONObject cloudPluginConfig = BluetoothUtil.fetchCloudPluginConfig(context);
        if (cloudPluginConfig != null && !cloudPluginConfig.optBoolean("fallbackPlugin")
                && cloudPluginConfig.optBoolean("grayscaleDownloadResource")) {
            useTestEnv = true;
        }
        // With the test log flag on, an OS version of 2 or higher plus the account-B flag picks
        // the B test folder, or its gray variant when useTestEnv is set; any other case picks the
        // plain test folder. With the flag off, version 2 or higher plus useTestEnv picks the
        // grayscale folder and everything else picks production; for example, flag off, version 1
        // and useTestEnv true still gives production.
        if (fastConnectTestLog) {
            if (RomUtils.getHyperOsVersion() >= 2 && accountBTestLog) {
                Log.d("MiuiVideoDownloadManager", "enter to env test b");
                downloadBaseUrl = "https://cdn.vendor.example/bluetoothencrypttest-b/fast_connect_video_new/";
                if (useTestEnv) {
                    downloadBaseUrl = "https://cdn.vendor.example/bluetoothencrypttestgray/fast_connect_video_new/";
                }
            } else {
                downloadBaseUrl = "https://cdn.vendor.example/bluetoothencrypttest/fast_connect_video_new/";
            }
        } else {
            if (RomUtils.getHyperOsVersion() >= 2 && useTestEnv) {
                Log.d("MiuiVideoDownloadManager", "enter to env grayscale");
                downloadBaseUrl = "https://cdn.vendor.example/bluetoothencryptgrayscale/fast_connect_video_new/";
            } else {
                downloadBaseUrl = "https://cdn.vendor.example/bluetoothencrypt/fast_connect_video_new/";
            }
        }
        return downloadBaseUrl;
    }

    void forceDownload(String deviceId) {
        // Empty or null ids are ignored.
        if (!TextUtils.isEmpty(deviceId)) {
            String targetDirPath = storageRoot + File.separator + "target" + File.separator + deviceId + File.separator;
            File targetDir = new File(targetDirPath);
            // An existing target/abc123 directory means the archive was already extracted, so
            // nothing is fetched.
            if (targetDir.exists() && targetDir.isDirectory()) {
                Log.d("MiuiVideoDownloadManager", "no need download for " + deviceId);
            } else {
                // For example, id abc123 becomes the base URL followed by abc123.zip.
                String downloadUrl = getDownloadBaseUrl() + deviceId + ".zip";
                downloadQueue.add(new DeviceInfo2(this, deviceId, downloadUrl, true));
                if (downloadQueue != null && downloadQueue.size() > 0) {
                    Log.d("MiuiVideoDownloadManager", "force download " + deviceId);
                    // When traffic control refuses, the entry stays in the queue and nothing
                    // downloads now.
                    if (TrafficControl.isDownloadAllowed(context)) {
                        DeviceInfo2 device1 = (DeviceInfo2) downloadQueue.pop();
                        handleDownload(device1);
                    } else {
                        Log.d("MiuiVideoDownloadManager", "force download failed!! to much " + deviceId);
                    }
                }
            }
        }
    }

    void handleDownload(DeviceInfo2 deviceInfo) {
        Log.d("MiuiVideoDownloadManager", "handle DownloadHttp: " + deviceInfo.deviceId
                + " " + deviceInfo.deviceName);
        File downloadDir;
        String[] nameParts = deviceInfo.deviceName.split("\\.");
        String suffix = nameParts[nameParts.length - 1];
        try {
            // A download needs ProvisionUtil2.isReady and a mounted external storage state; if
            // either check fails, the download is only logged.
            if (ProvisionUtil2.isReady(context)) {
                suffix.matches("^[a-z0-9A-Z]+$");
                if (Environment.getExternalStorageState().equals("mounted")) {
                    String downloadPathStr = storageRoot + File.separator + deviceInfo.deviceId + File.separator;
                    downloadDir = new File(downloadPathStr);
                    if (downloadDir.exists()) {
                        // A plain file sitting where the per-device folder belongs is removed and
                        // replaced by a directory.
                        if (downloadDir.isFile()) {
                            Log.e("MiuiVideoDownloadManager", " file already exists " + downloadDir + " remove and mkdirs");
                            downloadDir.delete();
                            downloadDir.mkdirs();
                        }
                    } else {
                        downloadDir.mkdirs();
                    }
                    if (downloadDir.exists()) {
                        downloadPathStr = downloadPathStr + "/" + deviceInfo.deviceId + ".zip";
                        File zipFile = new File(downloadPathStr);
                        // Any older zip is removed, so the request writes a fresh file.
                        if (zipFile.exists()) {
                            Log.d("MiuiVideoDownloadManager", " file already exists " + zipFile + "delete for download new");
                            zipFile.delete();
                        }
                        // HttpHelper fetches from deviceName and writes to the zip path;
                        // VideoDownloadListener receives the outcome along with deviceInfo.
                        downloadClient.request(deviceInfo.deviceName, downloadPathStr, new VideoDownloadListener(this, deviceInfo));
                    }
                } else {
                    Log.e("MiuiVideoDownloadManager", "no storage !!!!");
                }
            } else {
                Log.e("MiuiVideoDownloadManager", "provision not completed or clause not agreed!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called when the manager is done; otherwise the receiver stays registered and the
     * thread keeps running.
     */
    public void onDestroy() {
        Log.d("MiuiVideoDownloadManager", "ondestory");
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (downloadThread != null) {
            // After quit, the looper drops new messages, so later posts reach nothing.
            downloadThread.quit();
            downloadThread = null;
        }
    }

    public void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xiaomi.bluetooth.fastconnect.video");
            downloadReceiver = new VideoDownloadReceiver(this);
            // Registered as exported, so the action can arrive from other apps; a failed
            // registration is only logged.
            context.registerReceiver(downloadReceiver, filter,
                    Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            Log.e("MiuiVideoDownloadManager", "register receiver failed " + e);
        }
    }

    /**
     * Returns false only when there is no handler, and true otherwise.
     */
    public boolean sendDelayedMessage(int what, int arg1, int arg2, Object object,
                                      long delayMillis, boolean removeExisting) {
        synchronized (lockObject) {
            if (downloadHandler == null) {
                Log.e("MiuiVideoDownloadManager", "sendMessageDelayObject handler null");
                return false;
            }
            // With removeExisting, every pending message with the same what is dropped first, so
            // two calls for what 3 within the delay leave only the later one.
            if (removeExisting && downloadHandler.hasMessages(what)) {
                downloadHandler.removeMessages(what);
            }
            Message msg = downloadHandler.obtainMessage(what, arg1, arg2, object);
            downloadHandler.sendMessageDelayed(msg, delayMillis);
        }
        return true;
    }

    /**
     * For id abc123, the zip storageRoot/abc123/abc123.zip is extracted into
     * storageRoot/target/abc123/abc123/, and then the emptied source folder storageRoot/abc123 is
     * removed.
     */
    void unzipTarget(String deviceId) {
        try {
            Log.e("MiuiVideoDownloadManager", "try unzipFile " + deviceId);
            String targetDirPath = storageRoot + File.separator + "target" + File.separator + deviceId + File.separator;
            String srcDirPath = storageRoot + File.separator + deviceId;
            String zipFilePath = storageRoot + File.separator + deviceId + File.separator + deviceId + ".zip";
            File zipFile = new File(zipFilePath);
            File targetDir = new File(targetDirPath);
            File srcDir = new File(srcDirPath);
            File moviesDir = targetDir;
            // Makes sure the target folder exists before extraction.
            if (moviesDir.exists()) {
                moviesDir.delete();
                moviesDir.mkdirs();
            } else {
                moviesDir.mkdirs();
            }
            if (moviesDir.exists()) {
                if (!moviesDir.isFile()) {
                    unzipFile(zipFile, targetDirPath);
                    // This runs after unzipFile, which has already deleted the zip; File.delete
                    // removes only an empty directory, so the source folder can go once the zip is
                    // gone.
                    if (!srcDir.isFile()) {
                        srcDir.delete();
                    }
                    Log.d("MiuiVideoDownloadManager", "remove the zip file");
                }
            } else {
                Log.d("MiuiVideoDownloadManager", "no files need to unzip");
            }
        } catch (Exception e) {
            // Failures are only printed, and callers get no result.
            e.printStackTrace();
        }
    }
}
