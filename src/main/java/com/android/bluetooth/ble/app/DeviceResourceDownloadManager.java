/*
 * Downloads per-device resource zips through one worker thread: public entry points only post
 * numbered messages to a handler on that thread, and package-level static methods forward into the
 * private steps. A check compares the cached version of an id with the requested one and queues a
 * download. A download builds a signed link and hands it to FileDownloader, and on completion the
 * zip is unpacked through CloudResourceManager, trying suffixed names and then the DownloadManager
 * path. A per-id throttle, with completion times and counters persisted in Settings.Global, limits
 * how often each id is fetched. release() must come last: it stops the handler, deletes staged
 * files, saves the counters and unregisters the receiver.
 */
package com.android.bluetooth.ble.app;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import app.http.ServerHost;

import miuix.core.util.RomUtils;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Queues and downloads each device's cloud resource (zip) on its own worker thread, records the
 * versions and download counts, and reports progress to the listener CloudControlManager sets.
 * This class stood in the first commit as CloudControlCallback.
 */
public class DeviceResourceDownloadManager {
    /**
     * Read once from a log property; when true, the mobile-data test in handleDownloadResource
     * always passes.
     */
    private final boolean cancelLimitEnabled;
    /**
     * Guards workHandler against release() running concurrently.
     */
    private Object lock;
    /**
     * Snapshot of downloadId taken when a download finishes; the DownloadManager lookup and
     * removal after completion use this copy.
     */
    private long completedDownloadId;
    /**
     * Id of the download in flight, or null when none; it is set only after
     * FileDownloader.download returns without throwing.
     */
    private String currentResource;
    /**
     * Counts waits for mounted storage; reset whenever a download starts, fails to start, gives up
     * or release() runs.
     */
    private int retryCount;
    private MiuiFastConnectService service;
    /** Told of each download: onRemoved when it starts, onAdded when it ends (CloudDownloadListener). */
    private ConnectionListener callback;
    /**
     * Source of DeviceIdInfo, whose cached versions the check compares and the version update
     * refreshes.
     */
    private DeviceIdSets deviceRegistry;
    /**
     * Fixed hosts combined with bucket and path in updateDownloadResourceUrl; the CDN one is
     * chosen when the request sets useCdn, and the internal one serves test paths only in region
     * "[CN]" with both extranet flags off.
     */
    private final String fdsBaseUrl;
    private final String fdsCdnBaseUrl;
    private final String fdsNetUrl;
    private final String fdsNetBackupUrl;
    /**
     * Both bases are recomputed for each download by updateDownloadResourceUrl and stay empty
     * until the first one.
     */
    private String pictureUrlTestBase;
    private String pictureUrlBase;
    /**
     * Staging directory for zips, created on demand per download and deleted by release().
     */
    private String tempResourceDir;
    private long downloadId;
    /**
     * On by default; when off, mobile data is acceptable for downloads regardless of the traffic
     * limiter.
     */
    private boolean networkLimitEnabled;
    /**
     * Window in days for the two shared ids once a record file exists; default 2, changed only
     * through setRecordValidDays.
     */
    private int recordValidDays;
    /**
     * debugEnabled adds logging and the progress loop; testEnabled switches every download to the
     * test base; updateEnabled lets throttled requests through.
     */
    private boolean debugEnabled;
    private boolean testEnabled;
    /**
     * With region "[CN]" and a flag off, test links go to the internal host, or to the shared
     * stable path when the stable flag is also off.
     */
    private boolean extranetEnabled;
    private boolean extranetStableEnabled;
    private boolean updateEnabled;
    /**
     * Handler on the worker thread; null after release(), which makes every later post return
     * false.
     */
    private ResourceHandler workHandler;
    private final String logTag;
    /**
     * Queue of ids awaiting download; handleDownloadResource removes the head once a download
     * starts or fails to start, and a storage timeout clears it all.
     */
    private LinkedList pendingDevices;
    /**
     * Latest request per id, keyed by the request's own id, including any suffix; removed only
     * when that id's download succeeds.
     */
    private HashMap pendingResourceRequests;
    /**
     * System DownloadManager, used to look up a finished file's path, log progress and remove
     * finished entries.
     */
    private DownloadManager downloadManager;
    /**
     * Performs the transfer, reporting to downloadListener and asking networkMonitor about limits.
     */
    private FileDownloader resourceDownloader;
    private TrafficController networkMonitor;
    private ResourceDownloadListener downloadListener;
    /**
     * Registered in the constructor for download, connectivity and Wi-Fi broadcasts; unregistered
     * by release().
     */
    private ResourceReceiver receiver;
    /**
     * Persisted form of deviceLastTime and deviceDownloadCount; see saveDownloadInfo for the
     * format.
     */
    private String deviceDownloadTime;
    /**
     * Most recently completed id first; also the monitor guarding deviceLastTime and
     * deviceDownloadCount.
     */
    private LinkedList recentDevices;
    /**
     * Last completion time in ms per id; an id with no entry is never throttled.
     */
    private HashMap deviceLastTime;
    /**
     * Per-id count of downloads allowed inside the current window; ids without an entry are
     * refused inside it.
     */
    private HashMap deviceDownloadCount;

    public void onResourceStatus(String deviceId, int status) {
    }

    public DeviceResourceDownloadManager(MiuiFastConnectService service, DeviceIdSets registry) {
        this.logTag = "MiuiDownloadManager";
        // Flags come from log properties at level 2 (VERBOSE) and are read once, at construction.
        this.debugEnabled = Log.isLoggable("MiuiFastConnect", 2);
        this.testEnabled = Log.isLoggable("MiuiFastConnectTest", 2);
        this.extranetEnabled = Log.isLoggable("MiuiFastConnectExtranet", 2);
        this.updateEnabled = Log.isLoggable("MiuiFastConnectUpdate", 2);
        this.extranetStableEnabled = Log.isLoggable("MiuiFastConnectExtranetStable", 2);
        this.cancelLimitEnabled = Log.isLoggable("MiuiFastConnectCancelLimit", 2);
        // Hosts are constant; only the bucket and path parts change per request.
        this.fdsBaseUrl = "https://storage.example/";
        this.fdsCdnBaseUrl = "https://cdn.storage.example/";
        this.fdsNetUrl = "https://internal.storage.example/";
        this.fdsNetBackupUrl = "https://internal.storage.example/";
        this.pictureUrlBase = "";
        this.pictureUrlTestBase = "";
        this.tempResourceDir = "";
        // Default window for the shared ids; setRecordValidDays can replace it before the next
        // check.
        this.recordValidDays = 2;
        this.lock = new Object();
        // Placeholder in the persisted format; initCachedDeviceTime replaces it with the stored
        // setting, or "" when none is stored.
        this.deviceDownloadTime = "0:0,";
        this.deviceLastTime = new HashMap();
        this.deviceDownloadCount = new HashMap();
        this.recentDevices = new LinkedList();
        this.service = service;
        this.deviceRegistry = registry;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        filter.addAction("android.bluetooth.settings.action.FASTCONNECT_MODIFICATION_COMPLETED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        this.receiver = new ResourceReceiver(this);
        // Only senders holding BLUETOOTH_PRIVILEGED can deliver these broadcasts, and with a null
        // scheduler onReceive runs on the service's main thread.
        this.service.registerReceiver(this.receiver, filter, "android.permission.BLUETOOTH_PRIVILEGED", null, 2);
        // "download" is the DOWNLOAD_SERVICE name; a null result is tolerated everywhere the field
        // is used.
        this.downloadManager = (DownloadManager) this.service.getSystemService("download");
        this.downloadListener = new ResourceDownloadListener(this);
        this.networkMonitor = new TrafficController(this.service);
        // The downloader reports progress and completion through downloadListener, which was built
        // with this manager.
        this.resourceDownloader = new FileDownloader(this.downloadListener, this.networkMonitor);
        this.networkLimitEnabled = true;
        this.pendingDevices = new LinkedList();
        this.pendingResourceRequests = new HashMap();
        // Replaces the empty default; every zip is staged under filesDir/temp_fc_resources.
        this.tempResourceDir = this.service.getFilesDir().getPath() + File.separator + "temp_fc_resources";
        // A dedicated thread, so queued steps run one at a time in posting order and the private
        // handlers never overlap each other.
        HandlerThread handlerThread = new HandlerThread("MiuiDownloadManagerHandler");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        this.workHandler = new ResourceHandler(this, looper);
        // Runs last because it needs the service and the maps created above.
        initCachedDeviceTime();
    }

    /**
     * A plain post that leaves earlier messages with the same what in the queue.
     */
    private boolean postDelayedMessage(int what, int arg1, int arg2, Object obj, long delayMillis) {
        return postDelayedMessageReplacing(what, arg1, arg2, obj, delayMillis, false);
    }

    /**
     * Runs under lock so release() cannot null the handler mid-post. removeExisting drops every
     * queued message with that what, whatever its obj. A negative delay posts nothing yet still
     * returns true; false means only that the handler is gone.
     */
    private boolean postDelayedMessageReplacing(int what, int arg1, int arg2, Object obj, long delayMillis, boolean removeExisting) {
        synchronized (this.lock) {
            if (this.workHandler == null) {
                Log.e("MiuiDownloadManager", "sendMessageDelayObject handler null");
                return false;
            }
            // The hasMessages test only skips a needless remove; removeMessages alone would leave
            // the queue the same.
            if (removeExisting && this.workHandler.hasMessages(what)) {
                this.workHandler.removeMessages(what);
            }
            if (delayMillis >= 0) {
                Message msg = this.workHandler.obtainMessage(what, arg1, arg2, obj);
                this.workHandler.sendMessageDelayed(msg, delayMillis);
                return true;
            }
            return true;
        }
    }

    /**
     * The listener is also handed to the CloudResourceManager singleton.
     */
    public void setCallback(ConnectionListener callback) {
        this.callback = callback;
        CloudResourceManager.getInstance().setListener(this.callback);
    }

    /**
     * Changes only the window for the two shared ids when a record file exists.
     */
    public void setRecordValidDays(int days) {
        this.recordValidDays = days;
    }

    /**
     * Read only in handleDownloadResource when deciding whether mobile data may be used.
     */
    public void setNetworkLimitEnabled(boolean enabled) {
        this.networkLimitEnabled = enabled;
    }

    /**
     * Sets pictureUrlBase and pictureUrlTestBase as a side effect; handleDownloadResource reads
     * them right after. With the test bucket the package becomes "miuibluetooth", so the test path
     * is e.g. "miuibluetoothtest/fast_connect/". With test account B it is
     * "miuibluetoothtest-b/fast_connect/", and "miuibluetoothtestgray/fast_connect/" when
     * grayscale. The test bucket also makes the production base equal the test base.
     */
    private void updateDownloadResourceUrl(ResourceRequest resourceRequest, boolean isGrayscaleUpdate) {
        Log.d("MiuiDownloadManager", "updateDownResourceUrl: " + resourceRequest);
        // packageName starts as the bucket and differs only for the test bucket; it is used only
        // in the test paths.
        String packageName = resourceRequest.bucketName;
        boolean isExtranet = true;
        // Only in region "[CN]" with the extranet flag off is the internal host used for test
        // resources. The stable flag then selects the shared "stabletest" path instead.
        if (!this.extranetEnabled && "[CN]".equals(BluetoothUtil.getRegionTag())) {
            isExtranet = false;
        }
        boolean isExtranetStable = true;
        if (!this.extranetStableEnabled && "[CN]".equals(BluetoothUtil.getRegionTag())) {
            isExtranetStable = false;
        }
        if ("miuibluetoothtest".equals(resourceRequest.bucketName)) {
            packageName = "miuibluetooth";
        }
        // Default test suffix, replaced by "test-b/fast_connect/" or "testgray/fast_connect/" only
        // when the OS version from RomUtils is at least 2 and the account B log property is on.
        String testPathSuffix = "test/fast_connect/";
        if (RomUtils.getHyperOsVersion() >= 2 && Log.isLoggable("PLUGIN_FDS_TEST_ACCOUNT_B", 2)) {
            Log.d("MiuiDownloadManager", "using the test env b");
            // Grayscale changes the test suffix only inside this account B branch; elsewhere it
            // affects only the production base.
            testPathSuffix = "test-b/fast_connect/";
            if (isGrayscaleUpdate) {
                Log.d("MiuiDownloadManager", "using the test grayscale env b");
                testPathSuffix = "testgray/fast_connect/";
            }
        }
        Log.d("MiuiDownloadManager", "the os version is " + RomUtils.getHyperOsVersion() + "isGrayscaleUpdate is " + isGrayscaleUpdate);
        // Example: bucket "foo", no CDN, not grayscale, extranet on gives pictureUrlBase =
        // fdsBaseUrl + "foo/fast_connect/" and pictureUrlTestBase = fdsBaseUrl +
        // "footest/fast_connect/".
        if (resourceRequest.useCdn) {
            // The grayscale path is used only on HyperOS 2 and later.
            if (RomUtils.getHyperOsVersion() >= 2 && isGrayscaleUpdate) {
                // The grayscale marker is joined to the bucket without a slash, so bucket "foo"
                // gives "foograyscale/fast_connect/".
                this.pictureUrlBase = this.fdsCdnBaseUrl + resourceRequest.bucketName + "grayscale/fast_connect/";
            } else {
                this.pictureUrlBase = this.fdsCdnBaseUrl + resourceRequest.bucketName + "/fast_connect/";
            }
            if (isExtranet) {
                this.pictureUrlTestBase = this.fdsCdnBaseUrl + packageName + testPathSuffix;
            } else {
                if (isExtranetStable) {
                    this.pictureUrlTestBase = this.fdsCdnBaseUrl + "stabletest/fast_connect/";
                } else {
                    this.pictureUrlTestBase = this.fdsNetUrl + packageName + testPathSuffix;
                }
            }
        } else {
            if (RomUtils.getHyperOsVersion() >= 2 && isGrayscaleUpdate) {
                this.pictureUrlBase = this.fdsBaseUrl + resourceRequest.bucketName + "grayscale/fast_connect/";
            } else {
                this.pictureUrlBase = this.fdsBaseUrl + resourceRequest.bucketName + "/fast_connect/";
            }
            if (isExtranet) {
                this.pictureUrlTestBase = this.fdsBaseUrl + packageName + testPathSuffix;
            } else {
                if (isExtranetStable) {
                    this.pictureUrlTestBase = this.fdsBaseUrl + "stabletest/fast_connect/";
                } else {
                    this.pictureUrlTestBase = this.fdsNetUrl + packageName + testPathSuffix;
                }
            }
        }
        if ("miuibluetoothtest".equals(resourceRequest.bucketName)) {
            this.pictureUrlBase = this.pictureUrlTestBase;
        }
    }

    /**
     * Decides whether a download may start now, based on the last completion time and a per-id
     * counter. Any exception counts as a refusal. Windows: 21600000 ms (6 h) for ordinary ids. For
     * "00000000" and COMMON_RESOURCE_ID it is recordValidDays days when a resource_record.xml
     * exists (2 → 172800000 ms), 1800000 ms (30 min) without one, and 300000 ms (5 min) within 10
     * s of Constants.lastStartTime.
     */
    private boolean allowDownloadDeviceResource(String deviceId) {
        try {
            // The lock covers the read, bump and removal of both maps, so
            // handleUpdateResourceVersion and saveDownloadInfo cannot interleave with them.
            synchronized (this.recentDevices) {
                long currentTime = System.currentTimeMillis();
                // Without a recorded time the id has never completed, so the window check is
                // skipped and the request is allowed.
                Long lastTimeRecord = (Long) this.deviceLastTime.get(deviceId);
                long minCheckPeriod;
                if (!"00000000".equals(deviceId) && !Constants.COMMON_RESOURCE_ID.equals(deviceId)) {
                    minCheckPeriod = 21600000;
                } else {
                    boolean hasRecord = false;
                    try {
                        // Same path as getRecordedVersion,
                        // filesDir/fc_resources/<id>/resource_record.xml; an exception while
                        // checking counts as no record.
                        hasRecord = new File(this.service.getFilesDir() + File.separator + "fc_resources", deviceId + File.separator + "resource_record.xml").exists();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (hasRecord) {
                        // The L suffix keeps the product in long arithmetic. As int, 25 days
                        // (2160000000) would already pass Integer.MAX_VALUE.
                        minCheckPeriod = this.recordValidDays * 86400000L;
                    } else {
                        minCheckPeriod = 1800000;
                    }
                    // shortly after start, allow a quicker re-check
                    if (System.currentTimeMillis() - Constants.lastStartTime < 10000) {
                        minCheckPeriod = 300000;
                    }
                }
                Integer downloadCount = (Integer) this.deviceDownloadCount.get(deviceId);
                // Inside the window, an id that has a counter is bumped and persisted. The check
                // below uses the value from before the bump. Counts 0, 1 and 2 are let through; a
                // missing counter or 3 and above is refused unless updateEnabled is set.
                if (lastTimeRecord != null && currentTime - lastTimeRecord.longValue() < minCheckPeriod) {
                    if (downloadCount != null) {
                        this.deviceDownloadCount.put(deviceId, new Integer(downloadCount.intValue() + 1));
                        saveDownloadInfo();
                    }
                    // Example: counter 2 inside the window is bumped to 3 and saved, and the
                    // request is allowed because the old value was 2; the next request in the
                    // window sees 3 and is refused.
                    if (downloadCount == null || downloadCount.intValue() >= 3) {
                        Log.e("MiuiDownloadManager", "allowDownloadDeviceResource download " + deviceId + " too frequently: " + currentTime + ", " + lastTimeRecord + ", " + minCheckPeriod);
                        if (!this.updateEnabled) {
                            return false;
                        }
                    } else {
                        Log.e("MiuiDownloadManager", "allowDownloadDeviceResource download " + deviceId + ", " + currentTime + ", " + lastTimeRecord + ", " + minCheckPeriod);
                        return true;
                    }
                }
                // Outside the window the counter is dropped, so the next window starts without
                // one.
                if (downloadCount != null) {
                    this.deviceDownloadCount.remove(deviceId);
                    saveDownloadInfo();
                }
            }
            // Logged after the lock is released; it shows the last saved string, not the current
            // maps.
            if (this.debugEnabled) {
                Log.d("MiuiDownloadManager", "allowDownloadDeviceResource mDeviceDownLoadLastTime: " + this.deviceDownloadTime);
            }
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    private void downloadDeviceResource(String deviceId) {
        Log.d("MiuiDownloadManager", "downLoadDevicesResource: " + deviceId);
        // Posts message 1 with the id and no delay, so this returns before any decision; if the
        // handler is already released the post simply fails.
        postDelayedMessage(1, 0, 0, deviceId, 0L);
    }

    /**
     * Returns DownloadManager's local_uri for a download whose status is successful, else null;
     * the cursor is closed in every case.
     */
    private String getDownloadedLocalUri(long downloadId) {
        if (this.downloadManager != null) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor cursor = null;
            try {
                cursor = this.downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    // 8 is DownloadManager.STATUS_SUCCESSFUL; any other status yields null.
                    if (8 == status) {
                        return cursor.getString(cursor.getColumnIndex("local_uri"));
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
     * Returns -1 for a null id, a missing or unparsable record, or a version of 0 or below.
     */
    private int getRecordedVersion(String deviceId) {
        int version = -1;
        if (deviceId != null) {
            try {
                // Path is filesDir/fc_resources/<id>/resource_record.xml, the file
                // allowDownloadDeviceResource also tests for the shared ids.
                File file = new File(this.service.getFilesDir() + File.separator + "fc_resources", deviceId + File.separator + "resource_record.xml");
                if (file.exists()) {
                    Document doc = CloudResourceManager.getInstance().loadResourceRecordXml(file);
                    ResourceRecord record = CloudResourceManager.getInstance().parseRecordXml(deviceId, doc);
                    if (record != null && record.getVersion() > 0) {
                        version = record.getVersion();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * The request is stored before any decision so handleDownloadResource can read its bucket.
     * Static ids are looked up by their device id but stored by the static id.
     */
    private void handleCheckNeedDownloadResource(ResourceRequest resourceRequest) {
        DeviceIdInfo deviceId;
        Log.d("MiuiDownloadManager", "handleCheckNeedDownloadResource deviceId: " + resourceRequest.deviceId);
        // Lookup and storage keys differ here, so pendingResourceRequests holds the suffixed id,
        // the same one handleDownloadResource later receives.
        if (resourceRequest.isStatic && BluetoothUtil.hasSuffix(resourceRequest.deviceId)) {
            deviceId = this.deviceRegistry.getDeviceIdInfo(BluetoothUtil.stripSuffix(resourceRequest.deviceId));
        } else {
            deviceId = this.deviceRegistry.getDeviceIdInfo(resourceRequest.deviceId);
        }
        if (this.pendingResourceRequests != null) {
            this.pendingResourceRequests.put(resourceRequest.deviceId, resourceRequest);
        }
        // Dynamic loading gates all version logic; static requests compare getStaticResVersion,
        // all others getResourceVersion.
        if (deviceId != null && deviceId.isDynamicLoading()) {
            if (resourceRequest.isStatic) {
                // Missing static support is only logged; the version check still runs.
                if (!deviceId.isStaticSupport()) {
                    Log.e("MiuiDownloadManager", "handleCheckNeedDownloadResource device don't support static");
                }
                Log.d("MiuiDownloadManager", "handleCheckNeedDownloadResource static resource version: " + deviceId.getStaticResVersion());
                // Version 0 means not yet loaded; it is filled from the record file, which gives
                // -1 when absent. Without a record, a download happens only if downloadIfMissing
                // is set; otherwise it happens only when the request version is newer.
                if (deviceId.getStaticResVersion() == 0) {
                    deviceId.setStaticResVersion(getRecordedVersion(resourceRequest.deviceId));
                }
                if (deviceId.getStaticResVersion() == -1 && !resourceRequest.downloadIfMissing) {
                    Log.e("MiuiDownloadManager", "handleCheckNeedDownloadResource device don't update resource");
                    return;
                } else if (deviceId.getStaticResVersion() == -1 || deviceId.getStaticResVersion() < resourceRequest.version) {
                    downloadDeviceResource(resourceRequest.deviceId);
                    return;
                } else {
                    return;
                }
            }
            Log.d("MiuiDownloadManager", "handleCheckNeedDownloadResource resource version: " + deviceId.getResourceVersion());
            // Same rule as the static branch: 0 is filled from the record file, which yields -1
            // when the file is absent.
            if (deviceId.getResourceVersion() == 0) {
                deviceId.setResourceVersion(getRecordedVersion(resourceRequest.deviceId));
            }
            if (deviceId.getResourceVersion() == -1 && !resourceRequest.downloadIfMissing) {
                Log.e("MiuiDownloadManager", "handleCheckNeedDownloadResource device don't update resource");
                return;
            } else if (deviceId.getResourceVersion() == -1 || deviceId.getResourceVersion() < resourceRequest.version) {
                downloadDeviceResource(resourceRequest.deviceId);
                return;
            } else {
                return;
            }
        }
        // Unknown devices, and devices without dynamic loading, get downloads only for the two
        // shared ids.
        if ("00000000".equals(resourceRequest.deviceId) || Constants.COMMON_RESOURCE_ID.equals(resourceRequest.deviceId)) {
            downloadDeviceResource(resourceRequest.deviceId);
        } else {
            Log.e("MiuiDownloadManager", "handleCheckNeedDownloadResource device not support dynamic loading");
        }
    }

    private void handleDownloadResource(String deviceId, boolean allowFallback) {
        // Only the state "mounted" proceeds; any other state takes the retry path at the end of
        // the method.
        String state = Environment.getExternalStorageState();
        if (state.equals("mounted")) {
            try {
                // The directory is checked on every download because release() deletes it.
                File tempDir = new File(this.tempResourceDir);
                // A plain file occupying the directory path is replaced by a directory.
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                } else if (tempDir.isFile()) {
                    Log.e("MiuiDownloadManager", " file already exists: " + this.tempResourceDir);
                    tempDir.delete();
                    tempDir.mkdirs();
                }
                // Returning here, like the checks further down that return, leaves the queue head
                // in place and posts nothing.
                if (!tempDir.exists()) {
                    Log.e("MiuiDownloadManager", " file create fail: " + this.tempResourceDir);
                    return;
                }
                // The zip is named "<id>.zip"; the same name is signed into the link below and
                // rebuilt in handleDownloadComplete from currentResource.
                String fileName = deviceId + ".zip";
                File tempFile = new File(this.tempResourceDir, fileName);
                try {
                    // A stale zip of the same name is removed first. If it cannot be deleted, the
                    // id is appended to the comma list in "miui_download_delete_fail_device",
                    // unless the list string already contains it.
                    if (tempFile.exists()) {
                        Log.d("MiuiDownloadManager", " file already exists: " + fileName);
                        if (!tempFile.delete()) {
                            String failingDevice = Settings.Global.getString(this.service.getContentResolver(), "miui_download_delete_fail_device");
                            if (failingDevice != null) {
                                if (!failingDevice.contains(deviceId)) {
                                    failingDevice = failingDevice + "," + deviceId;
                                }
                            } else {
                                failingDevice = deviceId;
                            }
                            Log.e("MiuiDownloadManager", "file delete fail: " + failingDevice);
                            // Kept in Settings.Global, so the list survives restarts; this class
                            // only ever appends to it.
                            Settings.Global.putString(this.service.getContentResolver(), "miui_download_delete_fail_device", failingDevice);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A refused download is thrown so the catch below reports it as a failed start
                // (status 1). The catch also drops the queue head and posts message 1 to continue.
                if (!allowDownloadDeviceResource(deviceId)) {
                    throw new IllegalStateException("don't allow download resource now!");
                }
                // Grayscale is on only when the config exists, fallbackPlugin is false and
                // grayscaleDownloadResource is true; optBoolean treats a missing key as false.
                JSONObject extraConfig = BluetoothUtil.fetchCloudPluginConfig(this.service);
                boolean grayscaleDownloadResource;
                if (extraConfig == null || extraConfig.optBoolean("fallbackPlugin") || !extraConfig.optBoolean("grayscaleDownloadResource")) {
                    grayscaleDownloadResource = false;
                } else {
                    grayscaleDownloadResource = true;
                }
                // The request must have been stored by handleCheckNeedDownloadResource. A missing
                // one makes updateDownloadResourceUrl throw, which is also handled as a failed
                // start.
                updateDownloadResourceUrl((ResourceRequest) this.pendingResourceRequests.get(deviceId), grayscaleDownloadResource);
                Log.d("MiuiDownloadManager", "mPictureUrlBase is " + this.pictureUrlBase + " mPictureUrlTestBase is " + this.pictureUrlTestBase);
                // testEnabled overrides the bucket choice, so even a production bucket downloads
                // from the test base.
                String fileUrl = this.pictureUrlBase;
                if (this.testEnabled) {
                    fileUrl = this.pictureUrlTestBase;
                    Log.d("MiuiDownloadManager", "PictureUrlTestBase");
                } else {
                    Log.d("MiuiDownloadManager", "PictureUrlBase");
                }
                // Mobile data is acceptable when the fallback was requested, either limit switch
                // is off, or the active limiter is not tripped. The mobile-data limiter is checked
                // when mobile data is active, the traffic limiter otherwise.
                boolean mobileDataOk = allowFallback || cancelLimitEnabled || !this.networkLimitEnabled || !(this.networkMonitor.isMobileDataConnected() ? !this.networkMonitor.isDownloadAllowed(true) : !this.networkMonitor.isDownloadAllowed(false));
                // The signed link expires 1800000 ms (30 min) after it is made.
                URI signedUri = DownloadUrlSigner.presignUrl(fileUrl, fileName, new Date(System.currentTimeMillis() + 1800000), MiuiDownloadSignature$HttpMethod.GET);
                if (signedUri != null && this.debugEnabled) {
                    Log.d("MiuiDownloadManager", "signedUri: " + signedUri.toASCIIString());
                }
                // Giving up here leaves the head of pendingDevices in place and reports nothing.
                // It also queues no further message, so nothing moves on until something else
                // posts message 1.
                if (signedUri == null || !this.networkMonitor.isNetworkConnected() || !mobileDataOk && !this.networkMonitor.isWifiConnected()) {
                    this.currentResource = null;
                    return;
                }
                Log.d("MiuiDownloadManager", "useDownloadUtil to Download, cancelLimit is " + cancelLimitEnabled);
                // The signed link passes through ServerHost.relocate before download, and the file
                // is written to tempFile in the staging directory.
                this.resourceDownloader.download(deviceId, ServerHost.relocate(signedUri.toASCIIString()), tempFile);
                // Set only after download() returns, so an exception thrown by it is handled in
                // the catch as a failed start with currentResource still null.
                this.currentResource = deviceId;
                this.retryCount = 0;
                // pendingDevices must be non-empty here. LinkedList.removeFirst throws
                // NoSuchElementException on an empty list.
                this.pendingDevices.removeFirst();
                if (this.callback != null) {
                    // Status 0 here means the download started; the outcome comes later through
                    // onAdded in handleDownloadComplete.
                    this.callback.onRemoved(deviceId, 0);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                this.currentResource = null;
                this.retryCount = 0;
                this.pendingDevices.removeFirst();
                if (this.callback != null) {
                    this.callback.onRemoved(deviceId, 1);
                }
                postDelayedMessage(1, 0, 0, null, 0L);
                return;
            }
            Log.d("MiuiDownloadManager", "handleDownLoadDeviceReource: " + deviceId + ", " + this.downloadId);
            return;
        }
        // Without mounted storage the download is retried every 15000 ms. retryCount is checked
        // before it is incremented, so there are 21 retries (about 315 s) before the whole queue
        // is cleared and status 1 is reported.
        if (this.retryCount > 20) {
            Log.e("MiuiDownloadManager", "no storage, download " + deviceId + " fail");
            this.currentResource = null;
            this.retryCount = 0;
            this.pendingDevices.clear();
            if (this.callback != null) {
                // Only the id at hand is reported; the other ids cleared from the queue get no
                // callback.
                this.callback.onRemoved(deviceId, 1);
                return;
            }
            return;
        }
        Log.e("MiuiDownloadManager", "no storage, download retry again for " + deviceId + ", counter: " + this.retryCount);
        this.retryCount++;
        // The same id is posted again, so it stays at the queue head until storage is mounted or
        // the limit is reached.
        postDelayedMessage(1, 0, 0, deviceId, 15000L);
    }

    /**
     * completedDownloadId is captured first because the fallback lookup and
     * handleUpdateResourceVersion use it later. currentResource is cleared here only on failure;
     * on success it stays set for the unzip and later messages.
     */
    private void handleDownloadComplete(boolean success) {
        this.completedDownloadId = this.downloadId;
        // Kept in a local because the failure path clears currentResource before the queue moves
        // on.
        String downloadedDeviceId = this.currentResource;
        if (success) {
            if (this.pendingResourceRequests != null) {
                // On failure the request stays stored, so a later attempt for the id can reuse its
                // bucket and flags.
                this.pendingResourceRequests.remove(downloadedDeviceId);
            }
            if (this.callback != null) {
                this.callback.onAdded(this.currentResource, 0);
            }
            try {
                // Delivered to the settings package for all users, and only to receivers holding
                // the BLUETOOTH permission.
                Intent intent = new Intent("com.android.settings.bluetooth.headset.resourcedownload");
                intent.setPackage("com.android.settings");
                // Carries downloadId, which equals completedDownloadId at this point.
                intent.putExtra("RESOURCEDOWNLOAD", this.downloadId);
                this.service.sendBroadcastAsUser(intent, UserHandle.ALL, "android.permission.BLUETOOTH");
            } catch (Exception e) {
                Log.d("MiuiDownloadManager", "send broadcast to indicate resource failed " + e);
            }
            boolean updateOk = false;
            int attempt = 0;
            // the downloaded file may carry a "-n" suffix, try the possible names
            while (true) {
                // Example: currentResource "abc" tries abc.zip, then abc-1.zip up to abc-9.zip
                // under tempResourceDir, stopping at the first candidate that syncs.
                if (attempt >= 10) {
                    break;
                }
                String name;
                if (attempt == 0) {
                    name = this.currentResource;
                } else {
                    name = this.currentResource + "-" + attempt;
                }
                // Each candidate that fails to unzip is deleted, with delete failures recorded the
                // same way as in handleDownloadResource. Candidates run from name up to name-9.
                String zipFile = this.tempResourceDir + File.separator + name + ".zip";
                // Success is judged only by syncResources returning true; every candidate is
                // passed the same arguments apart from the path.
                updateOk = CloudResourceManager.getInstance().syncResources(this.service.getFilesDir().getPath(), zipFile, this.currentResource, true);
                if (updateOk) {
                    // Message 5 is followed by 8 and 9, all after 500 ms with the same id. arg1 of
                    // message 5 is 0 after a good unzip.
                    postDelayedMessage(5, 0, 0, downloadedDeviceId, 500L);
                    // With removeExisting false, any 8 or 9 already queued stays alongside these.
                    postDelayedMessageReplacing(8, 0, 0, downloadedDeviceId, 500L, false);
                    postDelayedMessageReplacing(9, 0, 0, downloadedDeviceId, 500L, false);
                    break;
                }
                try {
                    File zipFile2 = new File(zipFile);
                    if (zipFile2.exists()) {
                        Log.d("MiuiDownloadManager", "handleDownloadComplete file already exists: " + name);
                        if (!zipFile2.delete()) {
                            String failingDevice = Settings.Global.getString(this.service.getContentResolver(), "miui_download_delete_fail_device");
                            if (failingDevice != null) {
                                if (!failingDevice.contains(name)) {
                                    failingDevice = failingDevice + "," + name;
                                }
                            } else {
                                failingDevice = name;
                            }
                            Log.e("MiuiDownloadManager", "handleDownloadComplete file delete fail: " + failingDevice);
                            Settings.Global.putString(this.service.getContentResolver(), "miui_download_delete_fail_device", failingDevice);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                attempt++;
            }
            if (updateOk) {
                return;
            }
            // Last resort: unzip from the path DownloadManager reports for the finished id. arg1
            // of message 5 becomes 1 when this also fails.
            String localUri = getDownloadedLocalUri(this.completedDownloadId);
            Log.d("MiuiDownloadManager", "handleDownloadComplete localUri: " + localUri);
            if (localUri != null) {
                updateOk = CloudResourceManager.getInstance().syncResources(this.service.getFilesDir().getPath(), localUri, this.currentResource, true);
            }
            if (!updateOk) {
                // Unlike the loop, this path posts only message 5, never 8 or 9.
                postDelayedMessage(5, 1, 0, downloadedDeviceId, 500L);
                return;
            } else {
                postDelayedMessage(5, 0, 0, downloadedDeviceId, 500L);
                return;
            }
        }
        // A failed download is reported with status 1, and the queue is advanced immediately.
        if (this.callback != null) {
            this.callback.onAdded(downloadedDeviceId, 1);
        }
        // A failed download stamps no completion time and keeps its stored request, so no throttle
        // window starts for it.
        this.currentResource = null;
        postDelayedMessage(1, 0, 0, null, 0L);
    }

    /**
     * Forwards to CloudResourceManager.startSyncResourcesFromDownload; a false result leaves only
     * the absence of the success log.
     */
    private void syncResources(String deviceId) {
        if (CloudResourceManager.getInstance().startSyncResourcesFromDownload(this.service, this.service.getFilesDir().getPath(), deviceId)) {
            Log.d("MiuiDownloadManager", "SyncResources success");
        }
    }

    /**
     * Only detail 0 refreshes the cached version; other values keep the old one. The completion
     * time is stamped and the id moved to the head of recentDevices even after a failure, so the
     * throttle window starts either way. The new time is held in memory until the next
     * saveDownloadInfo.
     */
    private void handleUpdateResourceVersion(String downloadDeviceId, int detail) {
        if (detail == 0) {
            int resourceVersion = getRecordedVersion(downloadDeviceId);
            if (resourceVersion != -1) {
                // A suffixed id updates the static version of its base id, mirroring how
                // handleCheckNeedDownloadResource reads it.
                if (BluetoothUtil.hasSuffix(downloadDeviceId)) {
                    DeviceIdInfo deviceInfo = this.deviceRegistry.getDeviceIdInfo(BluetoothUtil.stripSuffix(downloadDeviceId));
                    if (deviceInfo != null) {
                        deviceInfo.setStaticResVersion(resourceVersion);
                    }
                } else {
                    DeviceIdInfo deviceInfo2 = this.deviceRegistry.getDeviceIdInfo(downloadDeviceId);
                    if (deviceInfo2 != null) {
                        deviceInfo2.setResourceVersion(resourceVersion);
                    }
                }
            }
        }
        try {
            synchronized (this.recentDevices) {
                this.deviceLastTime.put(downloadDeviceId, Long.valueOf(System.currentTimeMillis()));
                // Moving the id to the head keeps recent completions at the front, which matters
                // because saveDownloadInfo keeps only the first 40.
                if (this.recentDevices.contains(downloadDeviceId)) {
                    this.recentDevices.remove(downloadDeviceId);
                }
                this.recentDevices.addFirst(downloadDeviceId);
            }
            if (this.downloadManager != null) {
                // Removes the finished entry from DownloadManager, which also deletes its
                // downloaded file.
                this.downloadManager.remove(this.completedDownloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MiuiDownloadManager", "handleUpdateResoruceVersion: " + this.completedDownloadId + ", status: " + detail);
        // The next queue step is posted before currentResource is cleared; the 1000 ms delay runs
        // it after the clear.
        postDelayedMessage(1, 0, 0, null, 1000L);
        this.currentResource = null;
    }

    /**
     * Parses the Settings string written by saveDownloadInfo. Entries with 2 or 3 colon-separated
     * fields are accepted; others are only logged. A non-numeric time or count throws, and the
     * outer catch then skips every remaining entry. A missing setting leaves deviceDownloadTime as
     * "".
     */
    private void initCachedDeviceTime() {
        try {
            this.deviceDownloadTime = Settings.Global.getString(this.service.getContentResolver(), "miui_nearby_download_device_time");
            if (this.debugEnabled) {
                Log.d("MiuiDownloadManager", "mDeviceDownLoadLastTime: " + this.deviceDownloadTime);
            }
            if (this.deviceDownloadTime == null) {
                Log.e("MiuiDownloadManager", "initCachedDeviceTime null");
                this.deviceDownloadTime = "";
                return;
            }
            synchronized (this.recentDevices) {
                // Example: "A:5000:2,B:7000:0," gives entries A and B; split drops trailing empty
                // strings, so the final comma adds no extra entry.
                String[] allTime = this.deviceDownloadTime.split(",");
                for (int j = 0; j < allTime.length; j++) {
                    String[] deviceTime = allTime[j].split(":");
                    // Two-field entries set only a time and create no counter for the id.
                    if (deviceTime.length == 2) {
                        if (this.debugEnabled) {
                            Log.d("MiuiDownloadManager", "initCachedDeviceTime: " + deviceTime[0] + ", " + deviceTime[1]);
                        }
                        this.deviceLastTime.put(deviceTime[0], Long.valueOf(Long.parseLong(deviceTime[1])));
                        this.recentDevices.addFirst(deviceTime[0]);
                    } else if (deviceTime.length == 3) {
                        if (this.debugEnabled) {
                            Log.d("MiuiDownloadManager", "initCachedDeviceTime: " + deviceTime[0] + ", " + deviceTime[1] + ", " + deviceTime[2]);
                        }
                        this.deviceLastTime.put(deviceTime[0], Long.valueOf(Long.parseLong(deviceTime[1])));
                        this.deviceDownloadCount.put(deviceTime[0], Integer.valueOf(Integer.parseInt(deviceTime[2])));
                        this.recentDevices.addFirst(deviceTime[0]);
                    } else {
                        Log.e("MiuiDownloadManager", "initCachedDeviceTime Shouldn't be here!");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reposts itself every 1000 ms while debugging is on and the handler exists.
     */
    private void logDownloadProgress() {
        // Does nothing, and so ends the 1000 ms loop, once debug is off or no DownloadManager
        // exists.
        if (this.debugEnabled && this.downloadManager != null) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(this.downloadId);
            Cursor cursor = this.downloadManager.query(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bytesDownload = cursor.getString(cursor.getColumnIndex("bytes_so_far"));
                    String url = cursor.getString(cursor.getColumnIndex("description"));
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String localUri = cursor.getString(cursor.getColumnIndex("local_uri"));
                    String mimeType = cursor.getString(cursor.getColumnIndex("media_type"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    String totalSize = cursor.getString(cursor.getColumnIndex("total_size"));
                    Log.i("MiuiDownloadManager", "bytesDownload:" + bytesDownload + ", descrition:" + url + ", id :" + id + ", localUri:" + localUri + ", mimeType:" + mimeType + ", title:" + title + ", status:" + status + ", totalSize:" + totalSize);
                }
                Log.i("MiuiDownloadManager", "close cursor");
                cursor.close();
            }
            // The loop also ends once release() nulls the handler, since the post then fails.
            postDelayedMessage(2, 0, 0, null, 1000L);
        }
    }

    /**
     * Rebuilds the persisted string from the first 40 ids of recentDevices, whose head is the most
     * recent. Each entry is "id:time:count,", with count 0 when there is no counter, e.g.
     * "A:5000:2,B:7000:0,". Ids with no time are skipped.
     */
    private void saveDownloadInfo() {
        // Rebuilt from scratch each time, so ids past the first 40 or without a time disappear
        // from the setting.
        this.deviceDownloadTime = "";
        // allowDownloadDeviceResource calls this while already holding recentDevices; Java
        // monitors are reentrant, so the nested lock does not block.
        synchronized (this.recentDevices) {
            for (int i = 0; i < 40 && i < this.recentDevices.size(); i++) {
                String deviceId = (String) this.recentDevices.get(i);
                Long time = (Long) this.deviceLastTime.get(deviceId);
                if (time != null) {
                    Integer downloadCount = (Integer) this.deviceDownloadCount.get(deviceId);
                    if (this.debugEnabled) {
                        Log.d("MiuiDownloadManager", "saveDownloadInfo: " + deviceId + ", " + downloadCount);
                    }
                    if (downloadCount != null) {
                        this.deviceDownloadTime += deviceId + ":" + time + ":" + downloadCount + ",";
                    } else {
                        this.deviceDownloadTime += deviceId + ":" + time + ":0,";
                    }
                }
            }
        }
        if (this.debugEnabled) {
            Log.d("MiuiDownloadManager", "saveDownloadInfo mDeviceDownLoadLastTime: " + this.deviceDownloadTime);
        }
        // Written outside the lock, replacing the whole previous setting in one put.
        Settings.Global.putString(this.service.getContentResolver(), "miui_nearby_download_device_time", this.deviceDownloadTime);
    }

    /**
     * Region is only logged, never used to block. Once the record enables dynamic resources
     * (Constants.initialized) even a null request is posted; otherwise only the two shared ids
     * are checked.
     */
    public void checkNeedDownloadResource(ResourceRequest resourceRequest) {
        if (!"[CN]".equals(BluetoothUtil.getRegionTag())) {
            Log.e("MiuiDownloadManager", "checkNeedDownloadResource region: " + BluetoothUtil.getRegion());
        }
        if (Constants.initialized) {
            // Only message 3 is posted here; the version decision is made later on the worker
            // thread.
            postDelayedMessage(3, 0, 0, resourceRequest, 0L);
        } else if (resourceRequest != null) {
            Log.d("MiuiDownloadManager", "checkNeedDownloadResource dynamic download: " + resourceRequest.deviceId);
            if ("00000000".equals(resourceRequest.deviceId)) {
                postDelayedMessage(3, 0, 0, resourceRequest, 0L);
            } else if (Constants.COMMON_RESOURCE_ID.equals(resourceRequest.deviceId)) {
                postDelayedMessage(3, 0, 0, resourceRequest, 0L);
            }
        }
    }

    /**
     * The handler is stopped first, under lock, so no queued step runs while the temp directory is
     * deleted. Quitting the looper ends the worker thread. Counters are persisted before the
     * receiver is unregistered.
     */
    public void release() {
        // Cleared first, so no storage wait is left counting after release.
        this.retryCount = 0;
        synchronized (this.lock) {
            if (this.workHandler != null) {
                // A null token removes every queued message and runnable, whatever its what.
                this.workHandler.removeCallbacksAndMessages(null);
                Looper threadLooper = this.workHandler.getLooper();
                if (threadLooper != null) {
                    // Quitting drops any messages still queued without running them, and the
                    // worker thread then ends.
                    threadLooper.quit();
                }
                // Set to null under lock, so any post racing with release either lands before the
                // quit or returns false.
                this.workHandler = null;
            }
        }
        try {
            File downloadDir = new File(this.tempResourceDir);
            if (downloadDir.exists()) {
                // Deletes the staging directory together with every zip still in it.
                BluetoothUtil.deleteRecursively(downloadDir);
            }
            if (this.downloadManager != null) {
                // Drops the DownloadManager entry for the current downloadId, if any.
                this.downloadManager.remove(this.downloadId);
            }
            saveDownloadInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d("MiuiDownloadManager", "mPendingDeviceIds " + this.pendingDevices + " " + this.currentResource);
            // A still-queued "00000101" is flagged on the service so it can be fetched later.
            if (this.pendingDevices.contains("00000101")) {
                this.service.setPendingCloudControlFile(true);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (this.receiver != null) {
            this.service.unregisterReceiver(this.receiver);
        }
    }

    /**
     * Package-level accessors that forward to private fields and steps with no extra checks; the
     * step methods run on the caller's thread, and the private steps rely on being run one at a
     * time.
     */
    static MiuiFastConnectService getService(DeviceResourceDownloadManager manager) {
        return manager.service;
    }

    static String getCurrentResource(DeviceResourceDownloadManager manager) {
        return manager.currentResource;
    }

    /**
     * Returns the live queue itself, so callers change this manager's queue directly.
     */
    static LinkedList getPendingDevices(DeviceResourceDownloadManager manager) {
        return manager.pendingDevices;
    }

    static void dispatchDownloadResource(DeviceResourceDownloadManager manager, String deviceId, boolean allowFallback) {
        manager.handleDownloadResource(deviceId, allowFallback);
    }

    static void dispatchLogCursor(DeviceResourceDownloadManager manager) {
        manager.logDownloadProgress();
    }

    static void dispatchCheckResource(DeviceResourceDownloadManager manager, ResourceRequest request) {
        manager.handleCheckNeedDownloadResource(request);
    }

    static void dispatchDownloadComplete(DeviceResourceDownloadManager manager, boolean success) {
        manager.handleDownloadComplete(success);
    }

    static void dispatchUpdateVersion(DeviceResourceDownloadManager manager, String deviceId, int detail) {
        manager.handleUpdateResourceVersion(deviceId, detail);
    }

    static void dispatchSyncResources(DeviceResourceDownloadManager manager, String deviceId) {
        manager.syncResources(deviceId);
    }

    /**
     * Same lock and null-handler rule as the private post methods, including true for a negative
     * delay.
     */
    static boolean postDelayedMessageFor(DeviceResourceDownloadManager manager, int what, int arg1, int arg2, Object obj, long delayMillis) {
        return manager.postDelayedMessage(what, arg1, arg2, obj, delayMillis);
    }

    static boolean postDelayedMessageReplacingFor(DeviceResourceDownloadManager manager, int what, int arg1, int arg2, Object obj, long delayMillis, boolean removeExisting) {
        return manager.postDelayedMessageReplacing(what, arg1, arg2, obj, delayMillis, removeExisting);
    }
}
