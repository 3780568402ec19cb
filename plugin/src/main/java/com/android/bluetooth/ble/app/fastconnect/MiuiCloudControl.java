/*
 * Reads cloud-control data from two sources and turns it into settings, system properties and
 * download requests. updateCloudControlInfo picks one entry from the settings cloud-data list for
 * fastConnectModule, applies its global switches and returns a numeric status. startSyncCloudData
 * maps that status either to parsing the local resource_record.xml or to asking
 * MiuiDownloadManager for fresh resources. When a download is extracted, mCloudSyncCallback
 * re-parses the XML or runs parseCloudResource, which reads a series of JSON files under
 * fc_resources and writes one Global or Secure setting or system property per feature. Many
 * feature gates check, in order, an include list, a version against a local integer resource, a
 * build time against ro.build.date.utc, and then an exclude list.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.utils.DeviceNickName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Methods that touch mDownloadManager, the XML or the device map are synchronized on this
 * instance. The JSON feature parsers are not synchronized, and parsePhoneRssiThresholdCloudControl
 * does its work on a thread of its own.
 */
public class MiuiCloudControl {

    /**
     * Time in milliseconds that resource_record.xml may age before a sync downloads it again. The
     * default is 10 days: 10 × 86,400 × 1000 = 864,000,000 ms. parseCloudControlXml replaces it
     * with the delay_sync_time of the 00000000 entry, which is read as days, so a value of 7
     * becomes 604,800,000 ms. Because the field is static, every instance shares it.
     */
    static long DELAY_CHECK_SYNC_CLOUD_DATA = (long) (10 * 3600 * 24) * 1000;

    private static final String TAG = "MiuiCloudControl_Plugin";
    /**
     * Read once, when the instance is built, so a later change to the log level has no effect on
     * this instance. VDBG only turns on extra logging.
     */
    private final boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    /**
     * When set, parseCloudControlXml also registers XML entries of type 0, which it otherwise
     * skips.
     */
    private final boolean DBG_TEST = Log.isLoggable("MiuiFastConnectTest", Log.VERBOSE);
    /**
     * When set, startSyncCloudData treats every sync as forced. Whenever the region matches, any
     * status then becomes a pull (7).
     */
    private final boolean DBG_FORCE_UPDATE = Log.isLoggable("MiuiFastConnectUpdate", Log.VERBOSE);

    // user id of the current process
    public static final int PROC_USER_ID = android.os.Process.myUserHandle().hashCode();

    /**
     * Serves as the Context for settings, files, broadcasts and resources. It is also asked to
     * record sync times and to answer per-product enable queries for TWS headsets.
     */
    private MiuiFastConnectService mServiceContext;
    /**
     * Becomes null after cleanUp. Every use checks for null first, so later calls skip downloads
     * but still parse local data.
     */
    private MiuiDownloadManager mDownloadManager;

    /**
     * Root of all downloaded resources, <files dir>/fc_resources. loadCloudControlXml recreates it
     * when it is missing, and forceDeleteOldFormatResoruce may delete it together with everything
     * under it.
     */
    private String mFolderBase;
    /**
     * Path of the older-format control file. Only its existence is checked, to decide whether the
     * resource folder is wiped.
     */
    private String mCloudControlXml;
    /**
     * Control record of the 00000000 id. It lists every resource entry and is the file read by
     * parseCloudControlXml and getTypeValueByDeviceId and compared against the cloud data by
     * updateCloudControlInfo.
     */
    private String mFusionCloudXml;
    private String mFusionCloudJson;
    /**
     * Bucket used for the 00000000 and fusion downloads when the XML supplies none for 00000000. A
     * bucket2 field in the cloud data, or a non-empty bucket in the XML's 00000000 entry, replaces
     * this default.
     */
    private String mCloudControlBucket = "bluetoothencrypt";
    /**
     * Last lc3State read from the cloud data; handleLc3Cloud copies it into the lc3Enable setting.
     */
    private String mCloudLc3 = "false";
    /**
     * Set to true once updateCloudControlInfo finds any cloud data, and never cleared afterwards.
     */
    private boolean mHasCloudCtlData;
    /**
     * Maps each deviceId accepted by parseCloudControlXml to its disabled flag. It is cleared at
     * the start of every parse. It therefore stays empty while resources are globally disabled,
     * and holds only the entries read so far when a parse throws partway through.
     */
    private HashMap<String, Boolean> mDeviceDisableStateMap;
    /**
     * Copied from active_pull of the XML's 00000000 entry. When it is false, startSyncCloudData
     * ignores calls made with pullDataWhenBtEnabled.
     */
    private boolean mDownloadResourceWithoutReopenBt = true;
    /**
     * Days value taken from delaySyncTime in the cloud data and handed to the download manager. It
     * stays 7 until an entry passes checkCloudControlAllowEnable.
     */
    private int mDelaySyncVersionInfoTime = 7;
    /**
     * Taken from autoUpdateData in the cloud data. When true, an up-to-date sync still requests
     * downloads once the XML is older than DELAY_CHECK_SYNC_CLOUD_DATA.
     */
    private boolean mAutoPullUpdateCloudData;

    /**
     * Scan-mode flags read from scanIgnore24G and scanIgnoreA2dpPlay. Both stay false until a
     * cloud entry passes checkCloudControlAllowEnable and the fields before them parse.
     */
    private boolean mScanModeIgnore24G;
    private boolean mScanModeIgnoreA2dpPlay;
    /**
     * Region in which the 00000000 entry allows syncing, in bracket form such as [CN]; [ALL]
     * matches every region in matchRegion. It is static and is overwritten on each XML parse when
     * the entry gives a non-empty region.
     */
    static String REGION_SYNC_CLOUD_DATA = "[ALL]";

    /**
     * Static across instances. updateCloudControlInfo and parseCloudDataInternal can raise it but
     * never lower it, and fc_common data with a lower version skips the preload update.
     */
    private static int mLocalFCVersion; //本地的json版本号

    private static final int VIRTUALCALL_LOCAL_VERSION = 1;
    /**
     * Overwritten from the virtual_call_version secure setting each time updateVirtualCall runs.
     */
    private static int mVirtualCallVersion = 1;
    /**
     * Written from useDistanceCorrection in fc_common.json, defaulting to false when the key is
     * absent.
     */
    private boolean useDistanceCorrection = false;
    /**
     * The only preload-feature version this code accepts; upadtePreloadFeature looks for it in
     * supportVersions.
     */
    static final int LOCAL_VERSION_PRELOADFEATURE = 1;

    /**
     * Tag of the XML element that describes the control record itself. Its type and version are
     * compared with the cloud majorVersion and minorVersion.
     */
    public static final String CLOUD_CONTROL_VERSION_NODE = "device_00000000";
    /**
     * Tag that must be present in resource_record.xml; when it is absent, the parsers return
     * early.
     */
    public static final String CLOUD_CONTROL_ROOT = "cloudControlRecord";
    /**
     * Minimum majorVersion accepted from the xiaoai scan file, and also from the TV calibrate
     * file.
     */
    public static final int XIAOAI_SCAN_VERSION = 1;


    private static final String AUDIO_SWITCH_CLOUD_FILE_NAME = "fc_audio_switch.json";
    /**
     * Name of the integer resource that holds the local audio switch version.
     */
    private static final String AUDIO_SWITCH_CLOUD_JSON_NAME = "audioswitch";
    /**
     * Name of the sub-object that loadJsonFromCloudFile returns from fc_audio_switch.json.
     */
    private static final String AUDIO_SWITCH_CLOUD_VERSION_IN_CONFIG = "audioswitch";
    private static final String AUDIO_SWITCH_SAVED_SETTINGS = "mi_headset_audio_switch";
    /**
     * Highest remote audio switch version accepted when the audioswitch integer resource is
     * absent.
     */
    private static final int LOCAL_AUDIO_SWITCH_VERSION = 1;
    /**
     * Highest remote multi-connect version accepted when local_multi_connect_feature_version is
     * absent.
     */
    private static final int LOCAL_MULTI_CONNECT_VERSION = 1;
    /**
     * Upper bound for majorVersion in cloud-data entries, in the RSSI threshold file and in
     * checkCloudControlAllowEnable. Anything larger is skipped or refused.
     */
    static final int MAX_SUPPORT_MAJOR_VERSION = 2;
    /**
     * Suffix of the per-user Global setting that holds true or false for the
     * last-disconnected-location feature.
     */
    private static final String BT_LOCATION_CLOUD_ENABLE = "#enablebtlocation";
    private static final int NEW_VERSION_UPGRADE_BASE_VERSION = 1;

    /**
     * Only derives paths; nothing is read or created here. The fusion XML lives at
     * fc_resources/00000000/resource_record.xml, so updateCloudControlInfo cannot report anything
     * past 2 until that folder has been downloaded.
     */
    public MiuiCloudControl(MiuiFastConnectService services, MiuiDownloadManager downloadManager) {
        mServiceContext = services;
        mDownloadManager = downloadManager;
        mDeviceDisableStateMap = new HashMap<>();

        mFolderBase = mServiceContext.getFilesDir() + File.separator + "fc_resources";
        mCloudControlXml = mFolderBase + File.separator + "cloud_control.xml";
        mFusionCloudXml = mFolderBase + File.separator + "00000000" + File.separator + "resource_record.xml";
        mFusionCloudJson = mFolderBase + File.separator + Constants.MIUI_DEVICE_ID_CLOUD_CONTROL +
                File.separator + "fc_nearbywhitelist.json";
    }

    /**
     * Receives progress from the download manager once startSyncCloudData has registered it. Only
     * the extract-finish event acts; the other events just log.
     */
    private final MiuiCloudSyncCallback mCloudSyncCallback = new MiuiCloudSyncCallback() {
        @Override
        public void onDownloadStart(String deviceId, int sizeLevel) {
            Log.d(TAG, "onDownloadStart: " + deviceId + ", " + sizeLevel);
        }

        @Override
        public void onDownloadFinish(String deviceId, int status) {
            Log.d(TAG, "onDownloadFinish: " + deviceId + ", " + status);
        }

        @Override
        public void onResourceExtractStart(String deviceId, int version) {
            Log.d(TAG, "onResourceExtractStart: " + deviceId + ", " + version);
        }

        @Override
        public void onResourceExtractFinish(String deviceId, int version, MiuiCloudResRecord
                record) {
            // Animation data is cached only for the base version (0) and only when the record has
            // a non-zero picture count. saveDeviceId keeps the first value stored for each id.
            if (version == 0 && record != null
                    && record.mPicNum5SettingsHeadset != 0) {
                saveDeviceId(deviceId, record.mPicNum5SettingsHeadset,
                        record.mIntervalSettings);
            }
            Log.d(TAG, "onResourceExtractFinish: " + deviceId + ", " + version);
            // The completion broadcast and the download-manager notice go out for every id and
            // version, not only for version 0.
            sendDownloadFileComplete(deviceId);
            notifyDownloadManager(deviceId, version);

            // A fresh control record is re-parsed with pullAllData true, which queues downloads
            // for each permitted device entry it lists. A fresh fusion package runs every JSON
            // feature parser instead.
            if ("00000000".equals(deviceId) && version == 0) {
                parseCloudControlXml(loadCloudControlXml(new
                        File(mFusionCloudXml)), true);
            } else if (Constants.MIUI_DEVICE_ID_CLOUD_CONTROL.equals(deviceId) && version == 0) {
                parseCloudResource();
            }
        }
    };

    /**
     * Returns the parsed resource_record.xml, or null. The fc_resources folder is made usable
     * first: a plain file at that path is deleted and a missing folder is created, and if either
     * step fails the result is null. A missing or zero-length XML file also gives null, as does
     * any parse error, so callers treat null as no local record.
     */
    private Document loadCloudControlXml(File xmlFile) {
        if (xmlFile == null) {
            return null;
        }
        Document document = null;
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        File folder = new File(mFolderBase);
        boolean needMkdir = true;
        try {
            if (folder.exists() && !folder.isDirectory()) {
                needMkdir = folder.delete();
            }
            if (needMkdir && !folder.exists()) {
                needMkdir = folder.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (!needMkdir) {
            Log.e(TAG, "loadCloudControlXml folder fc_resources not exists");
            return null;
        }
        try {
            factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            if (xmlFile.exists() && xmlFile.length() != 0) {
                document = builder.parse(xmlFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Releases the download manager and drops the reference; after this, every download request in
     * this class is skipped.
     */
    public synchronized void cleanUp() {
        if (mDownloadManager != null) {
            mDownloadManager.cleanUp();
            mDownloadManager = null;
        }
    }

    /**
     * Null means the id was not accepted by the last parseCloudControlXml, for example an entry
     * refused on a stable build, or any id when the parse ran while resources were globally
     * disabled.
     */
    public synchronized Boolean getDeviceDisableState(String deviceId) {
        if (mDeviceDisableStateMap == null) {
            return null;
        }
        return mDeviceDisableStateMap.get(deviceId);
    }

    /**
     * Reflects the last successful fc_common.json parse and is false until one has happened.
     */
    public boolean isUseDistanceCorrection() {
        return useDistanceCorrection;
    }

    public boolean hasCloudCtlData() {
        return mHasCloudCtlData;
    }

    /**
     * Entry point for a sync. It registers the callback, may wipe an old resource folder, then
     * asks updateCloudControlInfo for a status and maps it to an action. Statuses 3, 6 and 9 parse
     * local data; 2 and 7 parse and request downloads; 1, 4, 5 and 8 turn dynamic resources off. A
     * call with pullDataWhenBtEnabled returns at once when the XML's 00000000 entry did not allow
     * active pull.
     */
    public synchronized void startSyncCloudData(boolean forceDownloadData, boolean
            pullDataWhenBtEnabled) {
        if (pullDataWhenBtEnabled && !mDownloadResourceWithoutReopenBt) {
            return;
        }
        if (mDownloadManager != null) {
            mDownloadManager.setCloudSyncCallback(mCloudSyncCallback);
        } else {
            Log.e(TAG, "mDownloadManager is null");
        }
        // Must run before updateCloudControlInfo. After a wipe, the local-path check in that
        // method fails, so any status that reaches that check becomes 2, a full pull.
        forceDeleteOldFormatResoruce();
        File xmlFile = new File(mFusionCloudXml);
        int status = updateCloudControlInfo();
        // A forced call, a debug force or status 8 is re-evaluated only when the local region
        // matches REGION_SYNC_CLOUD_DATA. Otherwise the status from updateCloudControlInfo is used
        // unchanged.
        if (DBG_FORCE_UPDATE || forceDownloadData || status == 8) {
            if (matchRegion(REGION_SYNC_CLOUD_DATA)) {
                Log.d(TAG, "startSyncCloudData development version forceDownloadData: " +
                        forceDownloadData);
                // For status 8, the age of resource_record.xml decides. With the default 10-day
                // window, a file changed 3 days ago gives 9 (parse local only) and one changed 12
                // days ago gives 7. A missing file reports lastModified 0, so its age is huge and
                // the result is 7. Every other status, including 4 and 5, becomes 7 here.
                if (status == 8) {
                    // add Delay Sync cloud data
                    try {
                        long currentTime = System.currentTimeMillis();
                        long lastModifyTime = xmlFile.lastModified();
                        boolean needDownload = (currentTime - lastModifyTime) >=
                                DELAY_CHECK_SYNC_CLOUD_DATA;
                        if (needDownload || DBG_FORCE_UPDATE || forceDownloadData) {
                            status = 7;
                        } else {
                            status = 9;
                        }
                        Log.d(TAG, "status: " + status + ", currentTime: " + currentTime +
                                ", lastModifyTime: " + lastModifyTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = 7;
                    }
                } else {
                    status = 7;
                }
            }
        }
        switch (status) {
            // local resources are up to date, parse them
            case 3:
            case 6:
            case 9:
                // The sync time is recorded even though nothing is downloaded on this path unless
                // auto-pull fires.
                mServiceContext.updateLastSyncCloudDataTime();
                // With pullAllData false, the XML only refreshes the device map and the related
                // settings; no per-device download is queued.
                parseCloudControlXml(loadCloudControlXml(xmlFile), false);
                parseCloudResource();
                if (mAutoPullUpdateCloudData) {
                    // Starts as true, so a failure while reading the file time keeps auto-pull
                    // from downloading.
                    boolean intermediateTime = true;
                    try {
                        long currentTime = System.currentTimeMillis();
                        long lastModifyTime = xmlFile.lastModified();
                        intermediateTime = (currentTime - lastModifyTime) <=
                                DELAY_CHECK_SYNC_CLOUD_DATA;
                        Log.d(TAG, "success: " + intermediateTime + ", " + "currentTime: " +
                                currentTime + ", lastModifyTime: " + lastModifyTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Auto-pull fires only when the XML is older than DELAY_CHECK_SYNC_CLOUD_DATA.
                    // bucket and use_cdn come from the 00000000 entry, but getTypeValueByDeviceId
                    // returns them only for entries of type 2, 3 or 4. For other types the code
                    // falls back to mCloudControlBucket and to using the CDN.
                    if (mDownloadManager != null && !intermediateTime) {
                        String cloudControlBucket = getTypeValueByDeviceId("00000000", "bucket");
                        String cloudControlUseCdn = getTypeValueByDeviceId("00000000", "use_cdn"); //是否use_cdn
                        if (cloudControlBucket == null) {
                            cloudControlBucket = mCloudControlBucket;
                        }
                        if (cloudControlUseCdn == null) {
                            cloudControlUseCdn = "true";
                        }

                        boolean useCdn = "true".equals(cloudControlUseCdn);
                        // The control record is requested first, then the fusion package with the
                        // same bucket and CDN choice; both requests use version 0.
                        MiuiCloudControlRecord record = new MiuiCloudControlRecord
                                ("00000000", 0, false, true,
                                        cloudControlBucket, useCdn);
                        mDownloadManager.checkNeedDownloadResource(record);
                        // fusion data by default allow download
                        record = new MiuiCloudControlRecord
                                (Constants.MIUI_DEVICE_ID_CLOUD_CONTROL, 0, false, true,
                                        cloudControlBucket, useCdn);
                        mDownloadManager.checkNeedDownloadResource(record);
                    }
                }
                break;
            // pull the latest resources
            case 2:
            case 7:
                mServiceContext.updateLastSyncCloudDataTime();
                // With pullAllData true, the parse also queues a download for each XML entry that
                // allows sync and active pull and matches the local region. This happens before
                // the two base records below are requested.
                parseCloudControlXml(loadCloudControlXml(xmlFile), true);
                if (mDownloadManager != null) {
                    String cloudControlBucket = getTypeValueByDeviceId("00000000", "bucket");
                    String cloudControlUseCdn = getTypeValueByDeviceId("00000000", "use_cdn");
                    if (cloudControlBucket == null) {
                        cloudControlBucket = mCloudControlBucket;
                    }
                    if (cloudControlUseCdn == null) {
                        cloudControlUseCdn = "true";
                    }

                    boolean useCdn = "true".equals(cloudControlUseCdn);
                    MiuiCloudControlRecord record = new MiuiCloudControlRecord
                            ("00000000", 0, false, true,
                                    cloudControlBucket, useCdn);
                    mDownloadManager.checkNeedDownloadResource(record);
                    record = new MiuiCloudControlRecord
                            (Constants.MIUI_DEVICE_ID_CLOUD_CONTROL, 0, false, true,
                                    cloudControlBucket, useCdn);
                    mDownloadManager.checkNeedDownloadResource(record);
                }
                break;
            // error, disabled or not permitted
            case 1:
            case 4:
            case 5:
            case 8:
                Log.e(TAG, "startSyncCloudData don't sync cloud resoruce");
                // Turns dynamic resources off for the whole process through the shared Constants
                // flag. Status 8 lands here only when the local region does not match
                // REGION_SYNC_CLOUD_DATA.
                Constants.ENABLE_DYNAMIC_RESOURCE = false;
                break;
            default:
                break;
        }
    }

    /**
     * Requests resources for a single device id outside the full sync. Both bucket and use_cdn
     * must be found in the XML for that id, or for its static form; otherwise nothing is
     * requested. The fourth record argument is true for version 0 and false for any other version;
     * the full sync always passes true there.
     */
    public synchronized void syncCloudResourceByDeviceId(String deviceId, int version) {
        if (mDownloadManager == null || deviceId == null) {
            return;
        }
        String cloudControlBucket =null;
        String cloudControlUseCdn = null;
        MiuiCloudControlRecord record = null;
        // Static ids are looked up under the XML name that Util.setStaticDiagramCut produces, but
        // the record is still built with the original id and flagged as static.
        boolean isStaticDeviceId = Util.isStaticDeviceId(deviceId);
        if (isStaticDeviceId) {
            cloudControlBucket = getTypeValueByDeviceId(Util.setStaticDiagramCut(deviceId), "bucket");
            cloudControlUseCdn = getTypeValueByDeviceId(Util.setStaticDiagramCut(deviceId), "use_cdn");
            if (cloudControlBucket == null || cloudControlUseCdn == null) {
                Log.e(TAG, "syncCloudResourceByDeviceId: " + cloudControlBucket + ", " + cloudControlUseCdn);
                return;
            }
        } else {
            cloudControlBucket = getTypeValueByDeviceId(deviceId, "bucket");
            cloudControlUseCdn = getTypeValueByDeviceId(deviceId, "use_cdn");
            if (cloudControlBucket == null || cloudControlUseCdn == null) {
                Log.e(TAG, "syncCloudResourceByDeviceId: " + cloudControlBucket + ", " + cloudControlUseCdn);
                return;
            }
        }

        boolean useCdn = "true".equals(cloudControlUseCdn);
        record = new MiuiCloudControlRecord
                (deviceId, version, false, version == 0,
                        cloudControlBucket, useCdn, isStaticDeviceId);
        mDownloadManager.checkNeedDownloadResource(record);
    }

    /**
     * Both scan flags reflect the last cloud entry that got past checkCloudControlAllowEnable and
     * autoUpdateData.
     */
    public boolean isScanModeIgnore24G() {
        return mScanModeIgnore24G;
    }

    public boolean isScanModeIgnoreA2dpPlay() {
        return mScanModeIgnoreA2dpPlay;
    }

    /**
     * Runs every JSON feature parser, after a fusion download or a local sync. The InflectHelper
     * calls go through reflection into the nearby service and the feature manager, and the nearby
     * part is skipped when that service is unavailable. All steps share one try block, so an
     * exception escaping one step skips every step after it; most of the parse methods below catch
     * their own errors.
     */
    private void parseCloudResource() {
        try {
            Object nearbyService = InflectHelper.getNearbyService(); //反射一下
            if (nearbyService != null) {
                InflectHelper.fetchAndParseList(nearbyService);
                InflectHelper.ParseBtHalfOnResource(nearbyService);
            }
            if (mServiceContext != null) {
                Log.e(TAG, "onResourceExtractFinish: update plugin cloud");
                Object object = InflectHelper.getMultiFeatureManagerinstance(mServiceContext);
                InflectHelper.doUpdateSplit(object); //拉一下插件云控 multifeaturemaneger
                InflectHelper.toParseCloudDataFromFDS(mServiceContext);  //拉特征云控点
                InflectHelper.toParseCloudDataFromFDSTwo(mServiceContext);//拉新的特征云控点
                // parseCommonCloudControl may raise mLocalFCVersion, which the next
                // updateCloudControlInfo compares against.
                parseCommonCloudControl();
                parsePhoneRssiThresholdCloudControl();
                parseMultiConnectCloudControl();
                parseAudioSwitchCloud();
                parseLastDisconnectedLocationCloudControl();
                fetchAndParseTvCalibrateFDS();
                fetchAndParseXiaoAiScanFDS();
                reflectParseXiaoAiScanFDS();
                // Must stay before parseBleSensorCloudControlForCallReminder. Both write
                // BLE_SENSOR_JAR_ENABLE, and for the products it handles the later call's value is
                // the one that remains.
                parseBleSensorCloudControl();
                parseBleSensorCloudControlForCallReminder();
                parseNewVersionUpgradeCloudControl(); // new version upgrade cloud control
                parseMijiaWuganCloudControl();        // 解析米家无感配置
                fetchAndParseSnState();         // 获取SN状态
                fetchAndParseSdpDataReport();
                fetchAndParseBrideNex();             //离线查找
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the scan manager's own fetchAndParseFDS through reflection, and only when the
     * xiaoai_scan integer resource is 1 or more; a missing resource gives -1 and skips it. The
     * nearby service comes from a static getNearbyService, and its private mXiaoAiScanManager
     * field is read with access forced. Any failure, including a missing class, is only logged.
     */
    private void reflectParseXiaoAiScanFDS() {
        try {
            Class<?> cls;
            Field field;
            Method method;
            int fcVersion = getFeatureCloudVersion(mServiceContext, "xiaoai_scan");
            if (fcVersion >= 1) {
                cls = Class.forName("com.android.bluetooth.ble.app.MiuiNearbyServiceV2");
                Method method2 = cls.getMethod("getNearbyService");
                Object object = method2.invoke(null);
                field = cls.getDeclaredField("mXiaoAiScanManager");
                field.setAccessible(true);
                Object object2 = field.get(object);

                Class<?> xiaoAicls = Class.forName("com.android.bluetooth.ble.app.MiuiForXiaoAiManager");
                method = xiaoAicls.getMethod("fetchAndParseFDS");
                method.invoke(object2);
            }
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
    }

    /**
     * Sets MIJIA_WUGAN_ENABLE to 1 or 0 from fc_mijia_wugan.json. Enable starts from the devices
     * list (all, or this product). It is then cleared by a majorVersion below 1, by a buildtime
     * later than the device build, or by an exclude_devices entry for this product. If the file is
     * missing or empty, or devices is absent, nothing is written and the previous value stays.
     */
    public void parseMijiaWuganCloudControl() {
        Log.e(TAG, "parseMijiaWuganCloudControl");
        try {
            String jsonfilePath = mServiceContext.getDataDir().getAbsolutePath() +
                    getMijiaWuganUrl();
            String jsonStr = readJsonFile(jsonfilePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray devices = json.getJSONArray("devices");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices");
                String buildtime = json.optString("buildtime");
                String buildTime = SystemProperties.get("ro.build.date.utc");
                boolean isEnable = false;

                String majorVersion = json.optString("majorVersion");
                int supportMajorVersion;
                // A missing or non-numeric majorVersion parses as 0, which fails the version check
                // below and disables the feature.
                try {
                    supportMajorVersion = Integer.parseInt(majorVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    supportMajorVersion = 0;
                }

                if (devices != null && (jsonArrayContains(devices, "all") || jsonArrayContains(devices, Util.getProduct()))) {
                    Log.d(TAG, "allow mijia wugan config net");
                    isEnable = true;
                }

                int cloudBaseVersion = 1;

                // check if version allow
                if (cloudBaseVersion > supportMajorVersion) {
                    // not permit
                    isEnable = false;
                    Log.d(TAG, "current version is not match. remoteVersion: " +
                            majorVersion + ", localVersion: " + cloudBaseVersion);
                }
                // check if build time permit
                if (!TextUtils.isEmpty(buildtime)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long remoteDate = format.parse(buildtime).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTime)) {
                        Log.e(TAG, "build time is not permission remoteDate: " + remoteDate +
                                " buildStamp: " + buildTime);
                        isEnable = false;
                    }
                }

                if (exclude_devices != null && jsonArrayContains(exclude_devices,
                        Util.getProduct())) {
                    isEnable = false;
                }

                if (isEnable) {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "MIJIA_WUGAN_ENABLE", 1);
                } else {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "MIJIA_WUGAN_ENABLE", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Data under 00000101 is used from SDK level 33 on, and 00000100 below it. The result is
     * appended to the app data dir, giving <data
     * dir>/files/fc_resources/<folder>/fc_mijia_wugan.json.
     */
    private String getMijiaWuganUrl() {
        String filePath;
        if (Build.VERSION.SDK_INT >= 33) {
            filePath = "/files/fc_resources/00000101/fc_mijia_wugan.json";
        } else {
            filePath = "/files/fc_resources/00000100/fc_mijia_wugan.json";
        }

        return filePath;
    }

    /**
     * Broadcasts the finished id to one package, for all users; it goes out for every extract,
     * whatever the version.
     */
    private void sendDownloadFileComplete(String deviceId) {
        Intent intent = new Intent("com.xiaomi.bluetooth.FILE_DOWNLOAD_COMPLETE");
        intent.putExtra("DeviceId", deviceId);
        intent.setPackage("com.xiaomi.bluetooth");
        mServiceContext.sendBroadcastAsUser(intent, Util.ALL);
    }

    /**
     * Decides whether SDP reporting is switched on before any cloud data is read. Two products are
     * on at any SDK level, and two others only when Util.getSdkVersion parses to more than 34.
     * Every other product, an empty name, a non-numeric SDK string or an exception gives false.
     */
    private boolean isDeviceDefaultOpen() {
        try {
            String deviceName = Util.getProduct();
            if (!TextUtils.isEmpty(deviceName)) {
                if ("malachite".equalsIgnoreCase(deviceName)
                        || "amethyst".equalsIgnoreCase(deviceName)) {
                    return true;
                } else {
                    String sdkLevel = Util.getSdkVersion();
                    if (!TextUtils.isEmpty(sdkLevel)) {
                        int sdkVersion = Integer.parseInt(sdkLevel);
                        if (sdkVersion > 34) {
                            if ("rothko".equalsIgnoreCase(deviceName)
                                    || "degas".equalsIgnoreCase(deviceName)) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Sets three Global switches from fc_offline_find.json: OFFLINE_FIND_SCAN,
     * OFFLINE_FIND_NO_NETWORK_BROADCAST and OFFLINE_FIND_POWEROFF_BROADCAST. Each switch has its
     * own include list, optional exclude list and optional build time. The version check applies
     * only to the two broadcast switches. All three include lists are read with getJSONArray, so
     * if any one is absent, no switch is written at all.
     */
    private void fetchAndParseBrideNex() {
        Log.d(TAG, "parse offline find cloud");
        try {
            String jsonfilePath = mServiceContext.getDataDir().getAbsolutePath() +
                    getOfflindFindUrl();
            String jsonStr = readJsonFile(jsonfilePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray devices = json.getJSONArray("devices_scan");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices_scan");
                JSONArray devices_no_network_broadcast = json.getJSONArray("devices_no_network_broadcast");
                JSONArray exclude_devices_no_network_broadcast = json.optJSONArray("exclude_devices_no_network_broadcast");
                JSONArray devices_poweroff_broadcast = json.getJSONArray("devices_poweroff_broadcast");
                JSONArray exclude_devices_poweroff_broadcast = json.optJSONArray("exclude_devices_poweroff_broadcast");
                String buildtime_scan = json.optString("buildtime_scan");
                String buildtime_no_network = json.optString("buildtime_no_network");
                String buildtime_shutdown = json.optString("buildtime_shutdown");
                String buildTime = SystemProperties.get("ro.build.date.utc");
                boolean isEnable_scan = false;
                boolean isEnable_no_network = false;
                boolean isEnable_shutdown_network = false;
                String majorVersion = json.optString("majorVersion");
                int supportMajorVersion;
                try {
                    supportMajorVersion = Integer.parseInt(majorVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    supportMajorVersion = 0;
                }

                if (devices != null && (jsonArrayContains(devices, "all") || jsonArrayContains(devices, Util.getProduct()))) {
                    Log.d(TAG, "allow offline find scan");
                    isEnable_scan = true;
                }

                if (devices_no_network_broadcast != null && (jsonArrayContains(devices_no_network_broadcast, "all") || jsonArrayContains(devices_no_network_broadcast, Util.getProduct()))) {
                    Log.d(TAG, "allow offline find no network broadcast");
                    isEnable_no_network = true;
                }

                if (devices_poweroff_broadcast != null && (jsonArrayContains(devices_poweroff_broadcast, "all") || jsonArrayContains(devices_poweroff_broadcast, Util.getProduct()))) {
                    Log.d(TAG, "allow offline find poweroff broadcast");
                    isEnable_shutdown_network = true;
                }

                // The remote majorVersion must be at least the local offline_find value: local 2
                // accepts remote 2 or 3 and refuses 1. A missing resource (-1) refuses every
                // version.
                int cloudBaseVersion = getFeatureCloudVersion(mServiceContext, "offline_find");

                // check if version allow; the scan switch is not affected
                if (cloudBaseVersion == -1 || cloudBaseVersion > supportMajorVersion) {
                    // not permit
                    isEnable_no_network = false;
                    isEnable_shutdown_network = false;
                    Log.d(TAG, "offline find, current version is not match. remoteVersion: " +
                            majorVersion + ", baseVersion: " + cloudBaseVersion);
                }
                // check if scanning  is permission
                if (!TextUtils.isEmpty(buildtime_scan)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long remoteDate = format.parse(buildtime_scan).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTime)) {
                        Log.d(TAG, "offline find, scan build time is not permission remoteDate: " + remoteDate +
                                " buildStamp: " + buildTime);
                        isEnable_scan = false;
                    }
                }
                // check if no network broadcast is permission
                if (!TextUtils.isEmpty(buildtime_no_network)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long remoteDate = format.parse(buildtime_no_network).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTime)) {
                        Log.d(TAG, "offline find, no network build time is not permission remoteDate: " + remoteDate +
                                " buildStamp: " + buildTime);
                        isEnable_no_network = false;
                    }
                }
                // check if shutdown broadcast si permission
                if (!TextUtils.isEmpty(buildtime_shutdown)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long remoteDate = format.parse(buildtime_shutdown).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTime)) {
                        Log.d(TAG, "offline find, shut down build time is not permission remoteDate: " + remoteDate +
                                " buildStamp: " + buildTime);
                        isEnable_shutdown_network = false;
                    }
                }

                // Exclude lists are applied last, so an excluded product stays off even when it is
                // named in, or covered by all in, the matching include list.
                if (exclude_devices != null && jsonArrayContains(exclude_devices,
                        Util.getProduct())) {
                    isEnable_scan = false;
                }
                if (exclude_devices_no_network_broadcast != null && jsonArrayContains(exclude_devices_no_network_broadcast,
                        Util.getProduct())) {
                    isEnable_no_network = false;
                }
                if (exclude_devices_poweroff_broadcast != null && jsonArrayContains(exclude_devices_poweroff_broadcast,
                        Util.getProduct())) {
                    isEnable_shutdown_network = false;
                }
                //find phone scan feature
                Log.d(TAG, "supportFindScan:" + isEnable_scan);
                if (isEnable_scan) {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "OFFLINE_FIND_SCAN", 1);
                } else {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "OFFLINE_FIND_SCAN", 0);
                }
                //find phone no network broadcast feature
                Log.d(TAG, "support find no network broadcast:" + isEnable_no_network);
                if (isEnable_no_network) {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "OFFLINE_FIND_NO_NETWORK_BROADCAST", 1);
                } else {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "OFFLINE_FIND_NO_NETWORK_BROADCAST", 0);
                }
                //find phone poweroff broadcast feature
                Log.d(TAG, "support find poweroff broadcast:" + isEnable_shutdown_network);
                if (isEnable_shutdown_network) {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "OFFLINE_FIND_POWEROFF_BROADCAST", 1);
                } else {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "OFFLINE_FIND_POWEROFF_BROADCAST", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Below SDK level 33 the path is empty, so the caller reads the data dir itself. readJsonFile
     * cannot read a directory and returns null, so no offline-find switch is written.
     */
    private String getOfflindFindUrl() {
        String filePath;
        if (Build.VERSION.SDK_INT >= 33) {
            filePath = "/files/fc_resources/00000101/fc_offline_find.json";
        } else {
            filePath = "";
        }

        return filePath;
    }




    /**
     * Sets the persist.bluetooth.supportsdpreport property. Products approved by
     * isDeviceDefaultOpen get true first. fc_device_classify.json, when present with a devices
     * array, then decides true or false using the include list, a majorVersion of at least 1, the
     * build time and the exclude list, overriding that default. Without the file, the default
     * stays.
     */
    private void fetchAndParseSdpDataReport() {
        Log.d(TAG, "fetchAndParseSdpDataReport");
        try {
            if (isDeviceDefaultOpen()) {
                SystemProperties.set("persist.bluetooth.supportsdpreport", "true");
            }
            String jsonfilePath = mServiceContext.getDataDir().getAbsolutePath() +
                    getDeviceClassifyUrl();
            String jsonStr = readJsonFile(jsonfilePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray devices = json.getJSONArray("devices");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices");
                String buildtime = json.optString("buildtime");
                String buildTime = SystemProperties.get("ro.build.date.utc");
                boolean isEnable = false;

                String majorVersion = json.optString("majorVersion");
                int supportMajorVersion;
                try {
                    supportMajorVersion = Integer.parseInt(majorVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    supportMajorVersion = 0;
                }

                if (devices != null && (jsonArrayContains(devices, "all") || jsonArrayContains(devices, Util.getProduct()))) {
                    Log.d(TAG, "allow sdp raw data report");
                    isEnable = true;
                }

                int cloudBaseVersion = 1;

                // check if version allow
                if (cloudBaseVersion > supportMajorVersion) {
                    // not permit
                    isEnable = false;
                    Log.d(TAG, "sdp raw data, current version is not match. remoteVersion: " +
                            majorVersion + ", localVersion: " + cloudBaseVersion);
                }
                // check if build time permit
                if (!TextUtils.isEmpty(buildtime)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long remoteDate = format.parse(buildtime).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTime)) {
                        Log.d(TAG, "sdp raw data, build time is not permission remoteDate: " + remoteDate +
                                " buildStamp: " + buildTime);
                        isEnable = false;
                    }
                }

                if (exclude_devices != null && jsonArrayContains(exclude_devices,
                        Util.getProduct())) {
                    isEnable = false;
                }
                Log.d(TAG, "supportSdpDataReport:" + isEnable);
                if (isEnable) {
                    SystemProperties.set("persist.bluetooth.supportsdpreport", "true");
                } else {
                    SystemProperties.set("persist.bluetooth.supportsdpreport", "false");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getDeviceClassifyUrl() {
        String filePath;
        if (Build.VERSION.SDK_INT >= 33) {
            filePath = "/files/fc_resources/00000101/fc_device_classify.json";
        } else {
            filePath = "/files/fc_resources/00000100/fc_device_classify.json";
        }

        return filePath;
    }

    /**
     * Sets XIAOAI_SCAN_ENABLE from fc_xiaoai_scan.json using the same gate as
     * parseMijiaWuganCloudControl: include list, majorVersion at least XIAOAI_SCAN_VERSION, build
     * time not after the device build, then exclude list. Nothing is written when the file or its
     * devices array is missing.
     */
    public void fetchAndParseXiaoAiScanFDS() {
        Log.e(TAG, "fetchAndParseXiaoAiScanFDS");
        try {
            String jsonfilePath = mServiceContext.getDataDir().getAbsolutePath() +
                    getXiaoAiScanUrl();
            String jsonStr = readJsonFile(jsonfilePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray devices = json.getJSONArray("devices");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices");
                String buildtime = json.optString("buildtime");
                String buildTime = SystemProperties.get("ro.build.date.utc");
                boolean isEnable = false;

                String majorVersion = json.optString("majorVersion");
                int supportMajorVersion;
                try {
                    supportMajorVersion = Integer.parseInt(majorVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    supportMajorVersion = 0;
                }

                if (devices != null && (jsonArrayContains(devices, "all") || jsonArrayContains(devices, Util.getProduct()))) {
                    Log.d(TAG, "allow xiaoai to scan");
                    isEnable = true;
                }

                // check if version allow
                if (XIAOAI_SCAN_VERSION > supportMajorVersion) {
                    // not permit
                    isEnable = false;
                    Log.d(TAG, "current version is not match. remoteVersion: " +
                            majorVersion + ", localVersion: " + XIAOAI_SCAN_VERSION);
                }
                // check if build time permit
                if (!TextUtils.isEmpty(buildtime)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long remoteDate = format.parse(buildtime).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTime)) {
                        Log.e(TAG, "build time is not permission remoteDate: " + remoteDate +
                                " buildStamp: " + buildTime);
                        isEnable = false;
                    }
                }

                if (exclude_devices != null && jsonArrayContains(exclude_devices,
                        Util.getProduct())) {
                    isEnable = false;
                }

                if (isEnable) {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "XIAOAI_SCAN_ENABLE", 1);
                } else {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "XIAOAI_SCAN_ENABLE", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes two switches from fc_tv_calibrate.json. TV_CALIBRATE_ENABLE uses include and exclude
     * lists matched against the product name, a build-time check, and a majorVersion of at least
     * XIAOAI_SCAN_VERSION. TV_SENSOR_JAR_ENABLE depends only on versions. Nothing is written when
     * the file or its devices array is missing.
     */
    public void fetchAndParseTvCalibrateFDS() {
        Log.e(TAG, "fetchAndParseTvCalibrateFDS");
        try {
            String jsonfilePath = mServiceContext.getDataDir().getAbsolutePath() +
                    getTvCalibrateUrl();
            String jsonStr = readJsonFile(jsonfilePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray devices = json.getJSONArray("devices");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices");
                String buildtime = json.optString("buildtime");
                String buildTime = SystemProperties.get("ro.build.date.utc");
                boolean isEnable = false;

                String product = Util.getProduct();
                // Matching is by substring, not equality: an entry abc matches a product named
                // abcpro. With an empty product name no entry, not even all, is checked, so enable
                // stays false.
                if (devices != null && !TextUtils.isEmpty(product)) {
                    for (int i = 0; i < devices.length(); i++) {
                        String deviceTemp = devices.optString(i);
                        if ("all".equalsIgnoreCase(deviceTemp) || (!TextUtils.isEmpty(deviceTemp)
                                && product.contains(deviceTemp))) {
                            isEnable = true;
                            break;
                        }
                    }
                }

                // check if build time permit
                if (!TextUtils.isEmpty(buildtime)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long remoteDate = format.parse(buildtime).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTime)) {
                        Log.e(TAG, "build time is not permission remoteDate: " + remoteDate +
                                " buildStamp: " + buildTime);
                        isEnable = false;
                    }
                }
                String baseVersion;
                int baseVersionOut = 0;
                String version;
                int versionOut = 0;
                int fcvalues = -1;
                //two file get remote credit point
                version = json.optString("majorVersion");
                baseVersion = json.optString("baseVersion");
                // Both numbers are parsed in one try, so a parse failure in either one sets both
                // to 0.
                try {
                    versionOut = Integer.parseInt(version);
                    baseVersionOut = Integer.parseInt(baseVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    baseVersionOut = 0;
                    versionOut = 0;
                }
                //get local version
                fcvalues = getFeatureCloudVersion(mServiceContext, "tv_calibrate_version");
                // The sensor switch is on only when the local tv_calibrate_version resource
                // exists, baseVersion is non-zero, and local ≤ baseVersion. Local 2 with base 3
                // gives 1; local 4 with base 3 gives 0. It is written independently of the
                // calibrate checks around it.
                if (fcvalues != -1 && baseVersionOut != 0 && fcvalues <= baseVersionOut) {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "TV_SENSOR_JAR_ENABLE", 1);
                } else {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "TV_SENSOR_JAR_ENABLE", 0);
                }
                // check if version allow
                if (XIAOAI_SCAN_VERSION > versionOut) {
                    // not permit
                    isEnable = false;
                    Log.d(TAG, "current version is not match. remoteVersion: " +
                            version + ", localVersion: " + XIAOAI_SCAN_VERSION);
                }


                if (exclude_devices != null && !TextUtils.isEmpty(product)) {
                    for (int i = 0; i < exclude_devices.length(); i++) {
                        String deviceTemp = exclude_devices.optString(i);
                        if (!TextUtils.isEmpty(deviceTemp) && product.contains(deviceTemp)) {
                            isEnable = false;
                            break;
                        }
                    }
                }

                if (isEnable) {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "TV_CALIBRATE_ENABLE", 1);
                } else {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "TV_CALIBRATE_ENABLE", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole file as one string decoded as UTF-8, or null for an empty path or any read
     * error, such as a missing file or a directory. An empty file yields an empty string, which
     * callers treat like a missing file through TextUtils.isEmpty.
     */
    private String readJsonFile(String jsonFilePath) {
        if (TextUtils.isEmpty(jsonFilePath)) {
            return null;
        }

        FileReader fileReader = null;
        Reader reader = null;
        try {
            File jsonFile = new File(jsonFilePath);
            fileReader = new FileReader(jsonFile);
            reader = new InputStreamReader(new FileInputStream(jsonFile), StandardCharsets.UTF_8);
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            String jsonStr = sb.toString();
            return jsonStr;
        } catch (Exception e) {
            Log.e(TAG, "File Not Found");
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private String getTvCalibrateUrl() {
        String filePath;
        if (Build.VERSION.SDK_INT >= 33) {
            filePath = "/files/fc_resources/00000101/fc_tv_calibrate.json";
        } else {
            filePath = "/files/fc_resources/00000100/fc_tv_calibrate.json";
        }

        return filePath;
    }

    private String getXiaoAiScanUrl() {
        String filePath;
        if (Build.VERSION.SDK_INT >= 33) {
            filePath = "/files/fc_resources/00000101/fc_xiaoai_scan.json";
        } else {
            filePath = "/files/fc_resources/00000100/fc_xiaoai_scan.json";
        }

        return filePath;
    }

    /**
     * Reads fc_phonerssithreshold.json on a new thread each time it is called, so the work can
     * finish after parseCloudResource has moved on, and two syncs can overlap. The file must exist
     * and be writable by this process. Its lines are joined without separators before JSON
     * parsing. Any failure is logged and no setting is written.
     */
    private void parsePhoneRssiThresholdCloudControl() {
        new Thread(() -> {
            BufferedReader reader = null;
            InputStream is = null;
            String filePath;
            String filePath1;
            File xmlFile;
            try {
                filePath = mFolderBase + "/00000100/" + "fc_phonerssithreshold.json";
                filePath1 = mFolderBase + "/00000101/" + "fc_phonerssithreshold.json";
                if (Constants.IS_MORE_ANDROID_T) {
                    xmlFile = new File(filePath1);
                } else {
                    xmlFile = new File(filePath);
                }
                if (xmlFile.exists() && xmlFile.canWrite()) {
                    is = new FileInputStream(xmlFile);
                } else {
                    Log.w(TAG, "New plugin cloud file is null!");
                    return;
                }
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                JSONObject cloudData = new JSONObject(stringBuilder.toString());
                upadteRssiThreadhold(cloudData);

            } catch (Exception e) {
                Log.e(TAG, "updateSplit: e: " + e.toString());
            } finally {
                try {
                    if (is != null) is.close();
                } catch (Throwable ignore) {
                }
                try {
                    if (reader != null) reader.close();
                } catch (Throwable ignore) {
                }
            }
        }).start();
    }

    /**
     * Reads the lastdisconnectedlocation object from fc_last_disconnected_location.json and passes
     * it on. A missing or non-writable file returns before anything is written, so the last stored
     * value stays.
     */
    private void parseLastDisconnectedLocationCloudControl() {
        Log.w(TAG, "parseLastDisconnectedLocationCloudControl");
        String filePath;
        String filePath1;
        File xmlFile;
        try {
            filePath = mFolderBase + "/00000100/" + "fc_last_disconnected_location.json";
            filePath1 = mFolderBase + "/00000101/" + "fc_last_disconnected_location.json";
            if (Constants.IS_MORE_ANDROID_T) {
                xmlFile = new File(filePath1);
            } else {
                xmlFile = new File(filePath);
            }
            if (!xmlFile.exists() || !xmlFile.canWrite()) {
                Log.w(TAG, "New plugin cloud file is null! fc_last_disconnected_location");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(xmlFile);
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            JSONObject cloudData = new JSONObject(stringBuilder.toString());
            parseLastDisconnectedLoctionCloudDataInternal
                    (cloudData.optJSONObject("lastdisconnectedlocation"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the per-user <user id>#enablebtlocation Global string as true or false. It is false
     * when the data is newer than the build, when location_feature_version is missing or below the
     * remote version, or when no buildtype entry matches the current build with this product left
     * unexcluded. With a non-empty build stamp, a missing buildTime throws, as does a missing
     * buildtype; the exception is caught and nothing is written.
     */
    private void parseLastDisconnectedLoctionCloudDataInternal(JSONObject cloudData) {
        try {
            if (cloudData == null) {
                Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal: cloudData is null");
                return;
            }
            int remoteVersion = cloudData.optInt("version"); //json version 号
            Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal" +
                    "remoteVersion: " + remoteVersion + "data = " + cloudData.toString());
            String buildTime = cloudData.optString("buildTime");           //buidltime
            String deviceBuildTime = SystemProperties.get("ro.build.date.utc");
            //check if build time permit
            if (!TextUtils.isEmpty(deviceBuildTime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    //本地build时间和云控build时间
                long remoteDate = format.parse(buildTime).getTime() / 1000;
                if (remoteDate > Long.parseLong(deviceBuildTime)) {
                    Log.e(TAG, "parseLastDisconnectedLoctionCloudDataInternal build time is not permission: " + remoteDate + ", "
                            + deviceBuildTime);
                    Settings.Global.putString(mServiceContext.getContentResolver(),
                            PROC_USER_ID
                                    + BT_LOCATION_CLOUD_ENABLE, "false");
                    return;
                } else {
                    Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal build time: " + remoteDate + ", "
                            + deviceBuildTime);
                }
            }

            //get mapping verison
            int cloudcontrolVersion = getFeatureCloudVersion(mServiceContext, "location_feature_version");
            // The remote version must not exceed the local resource: local 2 allows remote 1 or 2
            // and refuses 3.
            if (cloudcontrolVersion == -1 || remoteVersion > cloudcontrolVersion) {
                Settings.Global.putString(mServiceContext.getContentResolver(),
                        PROC_USER_ID
                                + BT_LOCATION_CLOUD_ENABLE, "false");
                return;
            }
            Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal: enable " + cloudData.optInt("enable", 0));
            //get remote date
            JSONArray buildTypeNames = cloudData.optJSONArray("buildtype");
            JSONArray cloudDevices = cloudData.optJSONArray("devices");
            JSONArray cloudExcludeDevices = cloudData.optJSONArray("exclude");
            Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal: excludeDevices " + cloudExcludeDevices);
            //match the build type, then check the exclude list
            String buildType = Constants.IS_DEVELOPMENT_VERSION ? "dev" : "stable";
            for (int i = 0; i < buildTypeNames.length(); ++i) {
                if (buildType.equals(buildTypeNames.optString(i))) {
                    if ((cloudDevices != null && (jsonArrayContains(cloudDevices, "all") || jsonArrayContains(cloudDevices, Util.getProduct())))) {
                        Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal: devices,true !!!");
                    }
                    if (cloudExcludeDevices != null && jsonArrayContains(cloudExcludeDevices,
                            Util.getProduct())) {
                        continue;
                    }
                    Log.d(TAG, "cloud permit!!!");
                    Settings.Global.putString(mServiceContext.getContentResolver(),
                            PROC_USER_ID
                                    + BT_LOCATION_CLOUD_ENABLE, "true");
                    return;
                }
            }
            Settings.Global.putString(mServiceContext.getContentResolver(),
                    PROC_USER_ID
                            + BT_LOCATION_CLOUD_ENABLE, "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes mi_fc_multiconnect. Any region other than [CN] gets 0 at once; otherwise the
     * multiconnect object of fc_multi_connect.json decides. A missing file or a read error leaves
     * the setting unchanged.
     */
    private void parseMultiConnectCloudControl() {

        String filePath;
        String filePath1;
        File xmlFile;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            String localRegion = Util.getRegionBrackets();
            Log.d(TAG, "parseMultiConnectCloudControl localRegion = " + localRegion);
            if (!"[CN]".equals(localRegion)) {
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "mi_fc_multiconnect", 0);
                return;
            }
            filePath = mFolderBase + "/00000100/" + "fc_multi_connect.json";
            filePath1 = mFolderBase + "/00000101/" + "fc_multi_connect.json";
            if (Constants.IS_MORE_ANDROID_T) {
                xmlFile = new File(filePath1);
            } else {
                xmlFile = new File(filePath);
            }
            // A file that exists but is not writable by this process is treated as absent.
            if (xmlFile.exists() && xmlFile.canWrite()) {
                is = new FileInputStream(xmlFile);
            } else {
                Log.w(TAG, "New plugin cloud file is null! fc_multi_connect");
                return;
            }
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            JSONObject cloudData = new JSONObject(stringBuilder.toString());
            parseMultiConnectCloudDataInternal
                    (cloudData.optJSONObject("multiconnect"));

        } catch (Exception e) {
            Log.e(TAG, "updateSplit: e: " + e.toString());
        } finally {
            try {
                if (is != null) is.close();
            } catch (Throwable ignore) {
            }
            try {
                if (reader != null) reader.close();
            } catch (Throwable ignore) {
            }
        }

    }

    /**
     * Writes 0 for data newer than the build or an unsupported version. It writes 1 when a
     * matching build type lists this product (or all) and does not exclude it, and 0 otherwise. A
     * null object returns without writing.
     */
    private void parseMultiConnectCloudDataInternal(JSONObject cloudData) {
        try {
            if (cloudData == null) {
                Log.d(TAG, "parseMultiConnectCloudDataInternal: cloudData is null");
                return;
            }
            int remoteVersion = cloudData.optInt("version");
            Log.d(TAG, "parseMultiConnectCloudDataInternal" +
                    "remoteVersion: " + remoteVersion + "data = " + cloudData.toString());
            String buildTime = cloudData.optString("buildTime");
            String deviceBuildTime = SystemProperties.get("ro.build.date.utc");
            //check if build time permit
            if (!TextUtils.isEmpty(deviceBuildTime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long remoteDate = format.parse(buildTime).getTime() / 1000;
                if (remoteDate > Long.parseLong(deviceBuildTime)) {
                    Log.e(TAG, "parseMultiConnectCloudDataInternal build time is not permission: " + remoteDate + ", "
                            + deviceBuildTime);
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "mi_fc_multiconnect", 0);
                    return;
                } else {
                    Log.d(TAG, "parseMultiConnectCloudDataInternal build time: " + remoteDate + ", "
                            + deviceBuildTime);
                }
            }
            int localMultiConnectVersion = getFeatureCloudVersion(mServiceContext, "local_multi_connect_feature_version");
            // With the local resource present, the remote version must not exceed it, so local 2
            // refuses 3. With the resource missing (-1), a remote version up to
            // LOCAL_MULTI_CONNECT_VERSION is still allowed: remote 1 passes and remote 2 gives 0.
            if (remoteVersion > localMultiConnectVersion &&
                    (localMultiConnectVersion != -1 || remoteVersion > LOCAL_MULTI_CONNECT_VERSION)) {
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "mi_fc_multiconnect", 0);
                return;
            }

            Log.d(TAG, "parseMultiConnectCloudDataInternal: enable " + cloudData.optInt("enable", 0));
            JSONArray buildTypeNames = cloudData.optJSONArray("buildtype");
            JSONArray cloudDevices = cloudData.optJSONArray("devices");
            JSONArray cloudExcludeDevices = cloudData.optJSONArray("exclude");
            String buildType = Constants.IS_DEVELOPMENT_VERSION ? "dev" : "stable";
            for (int i = 0; i < buildTypeNames.length(); i++) {
                if (buildType.equals(buildTypeNames.optString(i))) {
                    if (cloudDevices != null && (jsonArrayContains(cloudDevices, "all")
                            || jsonArrayContains(cloudDevices, Util.getProduct()))) {
                        // An excluded product fails the same device and exclude test for every
                        // later entry as well, so it always ends at 0.
                        if (cloudExcludeDevices != null && jsonArrayContains(cloudExcludeDevices,
                                Util.getProduct())) {
                            continue;
                        }
                        Settings.Global.putInt(mServiceContext.getContentResolver(),
                                "mi_fc_multiconnect", 1);
                        return;
                    }
                }
            }

            Settings.Global.putInt(mServiceContext.getContentResolver(),
                    "mi_fc_multiconnect", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //audio switch cloud control
    private void parseAudioSwitchCloud() {
        // Writes mi_headset_audio_switch as 1 only when every check in checkAudioSwitchCloudPermit
        // passes. Any failure, including an absent file, writes 0.
        try {
            boolean permit = checkAudioSwitchCloudPermit();
            Settings.Global.putInt(mServiceContext.getContentResolver(),
                    AUDIO_SWITCH_SAVED_SETTINGS, permit ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in a fixed order, and the first failure returns false. They are: enable equal
     * to 1, build time not after the device build, version, build type, include list, exclude
     * list, and finally the system UI version code.
     */
    private boolean checkAudioSwitchCloudPermit() {

        String cloudDataFileName = "fc_audio_switch.json";
        final JSONObject config = loadJsonFromCloudFile(cloudDataFileName,
                AUDIO_SWITCH_CLOUD_VERSION_IN_CONFIG);
        if (config == null) {
            Log.d(TAG, "audio switch cloud data is empty");
            return false;
        }

        if (!checkEnablePermit(config.optInt("enable", 0))) {
            Log.d(TAG, "audio switch enable not permit");
            return false;
        }

        if (!checkBuildTimePermit(config.optString("buildTime"))) {
            Log.d(TAG, "audio switch buildTime not permit");
            return false;
        }

        int remoteVersion = config.optInt("version");
        if (!checkVersionPermit(mServiceContext, remoteVersion,
                AUDIO_SWITCH_CLOUD_JSON_NAME, LOCAL_AUDIO_SWITCH_VERSION)) {
            Log.d(TAG, "audio switch version not permit");
            return false;
        }

        if (!checkBuildTypePermit(config.optJSONArray("buildtype"))) {
            Log.d(TAG, "audio switch build type not permit");
            return false;
        }

        if (!checkDeviceListContains(config.optJSONArray("devices"))) {
            Log.d(TAG, "audio switch device list not contains this device");
            return false;
        }

        if (checkExcludeDeviceListContains(config.optJSONArray("exclude"))) {
            Log.d(TAG, "audio switch exclude device list contains this device");
            return false;
        }

        if (!checkMiuiVersionPermit(config.optInt("miuiversion"))) {
            Log.d(TAG, "audio switch miui version not permit");
            return false;
        }

        return true;
    }

    private static boolean checkEnablePermit(int enable) {
        return enable == 1;
    }

    /**
     * An empty ro.build.date.utc or an unparsable remote time is refused here, whereas the inline
     * checks elsewhere skip the comparison. Equal times are permitted.
     */
    private static boolean checkBuildTimePermit(String remoteBuildTime) {
        try {
            String localBuildTime = SystemProperties.get("ro.build.date.utc");
            if (!TextUtils.isEmpty(localBuildTime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long buildDate = format.parse(remoteBuildTime).getTime() / 1000;
                Log.d(TAG, "cloud data build time: " + buildDate + ", " + localBuildTime);
                if (buildDate <= Long.parseLong(localBuildTime)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // default not permit
        return false;
    }

    /**
     * Passes when the remote version is at most the integer resource named by homeKey. If that
     * resource is missing (-1), it passes when the remote version is at most maxLocalVersion: with
     * a missing resource and a max of 1, remote 1 passes and remote 2 fails.
     */
    private boolean checkVersionPermit(Context context, int remoteVersion,
                                       String homeKey, int maxLocalVersion) {
        int version = getFeatureCloudVersion(context, homeKey);
        if (remoteVersion <= version || version == -1 && remoteVersion <= maxLocalVersion) {
            return true;
        }
        // default not permit
        return false;
    }

    /**
     * Requires the array to contain dev on development builds and stable otherwise; a null array
     * refuses.
     */
    private boolean checkBuildTypePermit(JSONArray buildTypeNames) {
        String buildType = Constants.IS_DEVELOPMENT_VERSION ? "dev" : "stable";
        return buildTypeNames != null && jsonArrayContains(buildTypeNames, buildType);
    }

    /**
     * An include list passes when it names all or this product; a null list refuses.
     */
    private boolean checkDeviceListContains(JSONArray cloudDevices) {
        return cloudDevices != null && (jsonArrayContains(cloudDevices, "all")
                || jsonArrayContains(cloudDevices, Util.getProduct()));
    }

    /**
     * A null exclude list excludes nothing.
     */
    private boolean checkExcludeDeviceListContains(JSONArray cloudExcludeDevices) {
        return cloudExcludeDevices != null && jsonArrayContains(cloudExcludeDevices,
                Util.getProduct());
    }

    /**
     * Compares the remote value with a local UI version code. When ro.mi.os.version.code is
     * positive, it replaces the UI code as osver + 14, so an OS code of 2 counts as 16 and
     * satisfies a remote value of 15 or 16 but not 17. A missing miuiversion reads as 0, which any
     * non-negative local value passes.
     */
    private static boolean checkMiuiVersionPermit(int remoteVersion) {
        try {
            int ver = SystemProperties.getInt("ro.miui.ui.version.code", 0);
            int osver = SystemProperties.getInt("ro.mi.os.version.code", 0);
            if (osver > 0) {
                ver = osver + 14;
            }
            if (ver >= remoteVersion) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // default not permit
        return false;
    }

    /**
     * Reads the file from the SDK-dependent folder, joins its lines, and returns only the
     * sub-object named versionName. It returns null when the file is missing, not writable or
     * malformed, or lacks that key.
     */
    private JSONObject loadJsonFromCloudFile(String jsonFileName, String versionName) {

        String filePath;
        String filePath1;
        File xmlFile;

        InputStream is = null;
        BufferedReader reader = null;
        try {
            filePath = mFolderBase + "/00000100/" + jsonFileName;
            filePath1 = mFolderBase + "/00000101/" + jsonFileName;
            if (Constants.IS_MORE_ANDROID_T) {
                xmlFile = new File(filePath1);
            } else {
                xmlFile = new File(filePath);
            }

            if (xmlFile.exists() && xmlFile.canWrite()) {
                is = new FileInputStream(xmlFile);
            } else {
                Log.w(TAG, "New plugin cloud file is null!" + jsonFileName);
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            final JSONObject cloudData = new JSONObject(stringBuilder.toString());
            return cloudData.optJSONObject(versionName);

        } catch (Exception e) {
            Log.e(TAG, "updateSplit: e: " + e.toString());
        } finally {
            try {
                if (is != null) is.close();
            } catch (Throwable ignore) {
            }
            try {
                if (reader != null) reader.close();
            } catch (Throwable ignore) {
            }
        }

        return null;
    }


    /**
     * Writes BLE_SENSOR_JAR_ENABLE from fc_ble_sensor.json, which is always read from 00000101.
     * Outside [CN] the value is 0. Inside [CN], a missing file also gives 0. Otherwise the data
     * must not be newer than the build, ble_sensor_version must be at least baseVersion, and the
     * include and exclude lists must admit this product. A missing devices array throws and leaves
     * the setting untouched.
     */
    private void parseBleSensorCloudControl() {
        Log.d(TAG,"parseBleSensorCloudControl");
        try {
            String localRegion = Util.getRegionBrackets();
            Log.d(TAG, "parseBleSensorCloudControl localRegion = " + localRegion);
            if (!"[CN]".equals(localRegion)) {
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
                return;
            }
            String jsonfilePath = mServiceContext.getDataDir().getAbsolutePath() +
                    "/files/fc_resources/00000101/fc_ble_sensor.json";
            boolean isEnable = false;

            int cloudcontrolVersion = 0;
            int feature_json_version = 0;
            JSONArray devices_project = null;
            JSONArray exclude_devices = null;
            String jsonStr = readJsonFile(jsonfilePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                Log.d(TAG, "parseBleSensorCloudControl: obj = " + json.toString());
                String buildtime = json.optString("buildtime");
                String deviceBuildTime = SystemProperties.get("ro.build.date.utc");
                String product = Util.getProduct();
                //check if build time permit
                if (!TextUtils.isEmpty(buildtime)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long remoteDate = format.parse(buildtime).getTime() / 1000;
                    if (remoteDate > Long.parseLong(deviceBuildTime)) {
                        Log.e(TAG, "build time is not permission remoteDate: " + remoteDate +
                                " buildStamp: " + deviceBuildTime);
                        //user enable flag
                        Settings.Global.putInt(mServiceContext.getContentResolver(),
                                "BLE_SENSOR_JAR_ENABLE", 0);
                        return;
                    } else {
                        Log.d(TAG, "parseBleSensorCloudControl build time: " + remoteDate + ", "
                                + deviceBuildTime);
                    }
                }

                cloudcontrolVersion = json.optInt("baseVersion");
                feature_json_version = getFeatureCloudVersion(mServiceContext, "ble_sensor_version");
                devices_project = json.getJSONArray("devices");
                exclude_devices = json.optJSONArray("exclude_devices");
                // A missing ble_sensor_version resource (-1) is below any baseVersion of 0 or
                // more, so it disables the feature; local 3 with baseVersion 2 passes.
                if (feature_json_version < cloudcontrolVersion) {
                    isEnable = false;
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "BLE_SENSOR_JAR_ENABLE", 0);
                    return;
                }

                //check if properly
                if (devices_project != null && (jsonArrayContains(devices_project, "all") ||
                        jsonArrayContains(devices_project, Util.getProduct()))) {
                    isEnable = true;
                }

                if (exclude_devices != null && jsonArrayContains(exclude_devices,
                        Util.getProduct())) {
                    isEnable = false;
                }
            }
            if (isEnable) {
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 1);
            } else {
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // check ble call reminder cloud control
    private void parseBleSensorCloudControlForCallReminder() {
        Log.d(TAG, "parseBleSensorCloudControlForCallReminder");
        try {
            String localRegion = Util.getRegionBrackets();
            String name = Util.getProduct();
            Log.d(TAG, "parseBleSensorCloudControlForCallReminder Region:" + localRegion + ",deviceName:" + name);
            if(!TextUtils.isEmpty(name) && !checkProductSupportForCallReminder(name)) {
                Log.d(TAG, "parseBleSensorCloudControlForCallReminder: Do not set key for non specified devices.");
                return;
            }
            if (!"[CN]".equals(localRegion)) {
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
                return;
            }
            String jsonfilePath = mServiceContext.getDataDir().getAbsolutePath() +
                    "/files/fc_resources/00000101/fc_ble_sensor_call_reminder.json";
            String jsonStr = readJsonFile(jsonfilePath);
            if (TextUtils.isEmpty(jsonStr)) {
                Log.d(TAG, "parseBleSensorCloudControlForCallReminder: Json file is not exist.");
                if (TextUtils.isEmpty(name) || !checkProductSupportForCallReminder(name)) {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "BLE_SENSOR_JAR_ENABLE", 0);
                } else {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "BLE_SENSOR_JAR_ENABLE", 1);
                }
                return;
            }
            JSONObject json = new JSONObject(jsonStr);
            Log.d(TAG, "parseBleSensorCloudControlForCallReminder: obj = " + json.toString());

            boolean isEnable = false;
            String buildTimeKey = "buildtime";
            int fitVersion = 0;
            int feature_json_version = 0;
            JSONArray sdkVersion = null;
            JSONArray exclude_devices = null;
            String deviceBuildTime = SystemProperties.get("ro.build.date.utc");
            // The build-time key is product-specific: for a product named abc the key is
            // abcbuildtime. A product with no such key gets 0.
            String buildTime = json.optString(name + buildTimeKey);
            //check if the buildTime is not empty
            if(TextUtils.isEmpty(buildTime)) {
                Log.d(TAG, "parseBleSensorCloudControlForCallReminder build time is null.");
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
                return;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long buildDate = format.parse(buildTime).getTime() / 1000;
            if (buildDate > Long.parseLong(deviceBuildTime)) {
                Log.e(TAG, "build time is not permission remoteDate: " + buildDate +
                        " buildStamp: " + deviceBuildTime);
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
                return;
            } else {
                Log.d(TAG, "parseBleSensorCloudControlForCallReminder build time: " + buildDate + ", "
                        + deviceBuildTime);
            }
            fitVersion = json.optInt("baseVersion");
            // Same rule as in parseBleSensorCloudControl: the local ble_sensor_version must reach
            // baseVersion, and a missing resource (-1) does not.
            feature_json_version = getFeatureCloudVersion(mServiceContext, "ble_sensor_version");
            sdkVersion = json.getJSONArray("devices");
            exclude_devices = json.optJSONArray("exclude_devices");
            if (feature_json_version < fitVersion) {
                isEnable = false;
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
                return;
            }

            if (sdkVersion != null && (jsonArrayContains(sdkVersion, "all") ||
                    jsonArrayContains(sdkVersion, Util.getProduct()))) {
                isEnable = true;
            }

            if (exclude_devices != null && jsonArrayContains(exclude_devices,
                    Util.getProduct())) {
                isEnable = false;
            }

            if (isEnable) {
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 1);
            } else {
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    //只有FC相关的写数据到setting
    private void parseCommonCloudControl() {
        // Reads fc_common.json from the SDK-dependent folder and hands the whole object to
        // parseCloudDataInternal. A missing or non-writable file changes nothing.
        String filePath;
        String filePath1;
        File xmlFile;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            filePath = mFolderBase + "/00000100/" + "fc_common.json";
            filePath1 = mFolderBase + "/00000101/" + "fc_common.json";
            if (Constants.IS_MORE_ANDROID_T) {
                xmlFile = new File(filePath1);
            } else {
                xmlFile = new File(filePath);
            }

            if (xmlFile.exists() && xmlFile.canWrite()) {
                is = new FileInputStream(xmlFile);
            } else {
                Log.w(TAG, "New plugin cloud file is null!");
                return;
            }
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            JSONObject cloudData = new JSONObject(stringBuilder.toString());
            parseCloudDataInternal(cloudData);

        } catch (Exception e) {
            Log.e(TAG, "updateSplit: e: " + e.toString());
        } finally {
            try {
                if (is != null) is.close();
            } catch (Throwable ignore) {
            }
            try {
                if (reader != null) reader.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Applies fc_common.json in this order: the BLE scan RSSI threshold when it is non-zero; VoIP
     * shortcut, fast connect v5 and virtual call data, each when its object exists; the preload
     * feature only when the file version is not below mLocalFCVersion; and finally
     * useDistanceCorrection. An exception stops the remaining steps.
     */
    private void parseCloudDataInternal(JSONObject cloudData) {

        try {
            if (cloudData == null) {
                Log.d(TAG, "parseCloudDataInternal: cloudData is null");
                return;
            }
            //json version
            int remoteVersion = cloudData.optInt("version");

            Log.d(TAG, "parseCloudDataInternal " + "remoteVersion: " + remoteVersion + ", localFCVersion: " + mLocalFCVersion + "data = " + cloudData.toString());

            int rssiValues = cloudData.optInt("fcBleScanRssi", 0);
            Log.d(TAG, "parseCloudDataInternal: rssiThreashold" + rssiValues);
            if (rssiValues != 0) {
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "mi_fc_ble_scan_rssi_threahold", rssiValues);      //设置ble扫描rssi阈值
            }
            //parseVoipShortcut
            updateVoipShortcut(cloudData.optJSONObject("voipShortcut"));
            updateFastConnectV5(cloudData.optJSONObject("fastConnectV5"));


            //parse virtualCall
            updateVirtualCall(cloudData.optJSONObject("virtualCall"));
            //check json version
            if (remoteVersion >= mLocalFCVersion) {
                mLocalFCVersion = remoteVersion;
                //parse preloadFeature
                upadtePreloadFeature(cloudData.optJSONObject("preloadFeature"));
            } else {
                Log.e(TAG, "parseCloudDataInternal: skip update, fc_common old!");
            }
            useDistanceCorrection = cloudData.optBoolean("useDistanceCorrection", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bluetooth_call_enable in secure settings. It is 0 when the remote Version exceeds the
     * local virtual_call_version, or when disabledDevices holds all or a string contained in the
     * device stamp. Otherwise it is 1 only if the virtual call service class can be loaded. If
     * virtual_call_version is unset, getInt throws, the exception is logged and nothing is
     * written.
     */
    private void updateVirtualCall(JSONObject cloudData) {

        if (cloudData == null) {
            return;
        }

        try {
            mVirtualCallVersion = Settings.Secure.getInt(mServiceContext.getContentResolver(), "virtual_call_version");
            int remoteVersion = cloudData.optInt("Version");
            Log.d(TAG, "updateVirtualCall: cloudversion: " + remoteVersion + "mVirtualCallVersion: " + mVirtualCallVersion);
            if (mVirtualCallVersion < remoteVersion) {
                Log.d(TAG, "1.updateVirtualCall: disable VirtualCall");
                Settings.Secure.putInt(mServiceContext.getContentResolver(),
                        "bluetooth_call_enable", 0);
                return;
            }

            String getDeviceStamp = DeviceNickName.getDeviceStamp(mServiceContext);

            Log.d(TAG, "updateVirtualCall: deviceStamp: " + getDeviceStamp);

            //vitual call disabledDevices
            JSONArray disabledDevices = cloudData.optJSONArray("disabledDevices");
            Log.d(TAG, "updateVirtualCall: disabledDevices: " + disabledDevices);

            if (disabledDevices != null) {
                for (int i = 0; i < disabledDevices.length(); i++) {
                    String device = disabledDevices.optString(i);
                    // Matching is by substring of the device stamp, so an entry ab disables a
                    // stamp xaby.
                    if (device.equals("all") || (getDeviceStamp != null && getDeviceStamp.contains(device))) {
                        Log.d(TAG, "2. updateVirtualCall: disable VirtualCall");
                        Settings.Secure.putInt(mServiceContext.getContentResolver(),
                                "bluetooth_call_enable", 0);
                        return;
                    }
                }
            }

            try {
                Class.forName("com.android.bluetooth.ble.app.virtualCall.MiuiVirtualCallService");
                Settings.Secure.putInt(mServiceContext.getContentResolver(),
                        "bluetooth_call_enable", 1);
                Log.d(TAG, "updateVirtualCall: enable VirtualCall");
            } catch (ClassNotFoundException e) {
                Settings.Secure.putInt(mServiceContext.getContentResolver(),
                        "bluetooth_call_enable", 0);
                Log.d(TAG, "updateVirtualCall: Disable VirtualCall");
            }
        } catch (Exception e) {
            Log.d(TAG, "updateVirtualCall: Exception: " + e);
        }
    }

    /**
     * Caches animation parameters per device under ANIMATION<deviceId> as picNum,snDuring; for
     * example, 12 and 300 give 12,300. An existing value is never overwritten, and commit writes
     * synchronously even when nothing changed.
     */
    private void saveDeviceId(String deviceId, int picNum, int snDuring) {
        SharedPreferences shared = mServiceContext.getSharedPreferences(
                "DeviceIdCached", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        String valuesTr = shared.getString("ANIMATION" + deviceId, "");
        if (TextUtils.isEmpty(valuesTr)) {
            editor.putString("ANIMATION" + deviceId, picNum + "," + snDuring);
        }
        editor.commit();
    }

    /**
     * Wipes fc_resources only when neither the old cloud_control.xml nor the fusion
     * resource_record.xml exists but the folder does. The sync that follows then finds no base
     * folders and pulls everything again.
     */
    private void forceDeleteOldFormatResoruce() {
        try {
            File xmlFile = new File(mCloudControlXml);
            File mFusionCloudXmlFile = new File(mFusionCloudXml);
            // 旧的xml的云控文件和新的xml云控文件都不存在，则直接删除旧的疑似存在的资源
            if (!xmlFile.exists() && !mFusionCloudXmlFile.exists() && new File(mFolderBase).exists
                    ()) {
                Log.e(TAG, "older folder need to be deleted");
                Util.deleteFile(new File(mFolderBase));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the control-record folder 00000000 and the fusion folder must exist and hold at least
     * one entry. If a path is a file, listFiles returns null; the resulting exception is caught
     * and counts as missing.
     */
    private boolean checkBasePathExist() {
        try {
            String[] path = {mFolderBase + File.separator + "00000000",
                    mFolderBase + File.separator + Constants.MIUI_DEVICE_ID_CLOUD_CONTROL};

            for (String p : path) {
                File mFolderBasePathFile = new File(p);
                // 本地资源不存在返回false
                if (!mFolderBasePathFile.exists() || mFolderBasePathFile.listFiles().length == 0) {
                    Log.d(TAG, "checkBasePathExist no exist or empty! " + p);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies the miTwsHeadset array from the cloud data. An entry is disabled for a majorVersion
     * above 12, or for a non-stable branch on a stable build. It is then routed by deviceId: two
     * fixed ids set Global flags of their own, the global-sync id edits the list in
     * mi_tws_deviceid_list_hs_feature_enable, and every other id edits
     * mi_tws01_deviceid_list_hs_feature_enable. After the loop, both lists are written back once
     * and a broadcast reports whether any entry stayed enabled.
     */
    private void upadteTWSHeadsetControl(JSONArray miTwsHeadset) {
        if (mServiceContext == null) {
            return;
        }
        boolean enable = false;
        boolean globalSyncAccountEnable = false;
        boolean otherEnable = false;
        // Holds the text null until an entry sets it. Once any entry reports true it stays true;
        // otherwise the last entry's value wins. With no entries, the string null is what gets
        // stored.
        String notificationEnable = "null";
        String deviceidsT = Settings.Global.getString(mServiceContext.getContentResolver(),
                "mi_tws_deviceid_list_hs_feature_enable");
        String deviceidsF = Settings.Global.getString(mServiceContext.getContentResolver(),
                "mi_tws01_deviceid_list_hs_feature_enable");

        List<String> deviceidListT = new Vector<>();
        if (!TextUtils.isEmpty(deviceidsT)) {
            deviceidListT = Arrays.asList(deviceidsT.split("\\,"));
        }
        List<String> deviceList = new Vector<>();
        if (deviceidListT != null) {
            deviceList = new ArrayList<String>(deviceidListT); // copy into a mutable list, Arrays.asList does not support add/remove
        }
        List<String> deviceidListF = new ArrayList<String>();
        if (!TextUtils.isEmpty(deviceidsF)) {
            deviceidListF = new ArrayList<String>(Arrays.asList(deviceidsF.split("\\,")));
        }
        for (int i = 0; miTwsHeadset != null && i < miTwsHeadset.length(); i++) {
            JSONObject object = miTwsHeadset.optJSONObject(i);
            if (object != null && mServiceContext != null) {
                String deviceId = object.optString("deviceId");
                boolean enableFastPair = object.optBoolean("enable");
                boolean notifEnable = object.optBoolean("notificationEnable");
                int majorVersion = object.optInt("majorVersion");
                if (majorVersion > 12) {
                    Log.e(TAG, "tws headset majorVersion, remote=" + majorVersion + ", local=" + 12);
                    enableFastPair = false;
                }
                boolean allDevice = object.optBoolean("allDevice");
                String buildBranch = object.optString("branch");
                if (!"stable".equals(buildBranch) && Constants.IS_STABLE_VERSION) {
                    Log.e(TAG, "tws headset buildBranch: " + buildBranch);
                    enableFastPair = false;
                }

                // On stable builds this id also needs allDevice or the service's per-product
                // approval. Its flag is written only when it differs from the stored one.
                if ("01010402".equals(deviceId)) {
                    if (Constants.IS_STABLE_VERSION && !allDevice && !mServiceContext.isK76Enable()) {
                        Log.e(TAG, "k76 tws headset phone: " + Util.getProduct());
                        enableFastPair = false;
                    }
                    boolean currentEnableState = Boolean.parseBoolean(Settings.Global.getString(mServiceContext.getContentResolver(),
                            "mi_tws01_hs_feature_enable"));
                    if (currentEnableState != enableFastPair) {
                        Settings.Global.putString(mServiceContext.getContentResolver(),
                                "mi_tws01_hs_feature_enable", Boolean.toString(enableFastPair));
                    }
                } else if ("0201010000".equals(deviceId)) {
                    if (Constants.IS_STABLE_VERSION && !allDevice && !mServiceContext.isK71Enable()) {
                        Log.e(TAG, "k71 tws headset phone: " + Util.getProduct());
                        enableFastPair = false;
                    }

                    // The id stays enabled only if the bluetooth app resolves this activity
                    // action. The result is also pushed to the service for the fast-pair switch.
                    Intent intent = new Intent("com.miui.bluetooth.action.MiuiFlipBudsPro");
                    intent.setPackage(Util.getBluetoothPkgName(mServiceContext));
                    if (mServiceContext.getPackageManager().resolveActivity(intent,
                            PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        Log.e(TAG, "k71 bluetooth app not support");
                        enableFastPair = false;
                    }
                    //根据云控结果设置k71耳机在快速配对中的开关显示
                    mServiceContext.setEnableFastPair(enableFastPair);
                    boolean currentEnableState = Boolean.parseBoolean(Settings.Global.getString(mServiceContext.getContentResolver(),
                            "mi_tws_hs_feature_enable"));
                    if (currentEnableState != enableFastPair) {
                        Settings.Global.putString(mServiceContext.getContentResolver(),
                                "mi_tws_hs_feature_enable", Boolean.toString(enableFastPair));
                    }
                } else if (isGlobalSyncAccountID(deviceId)) {
                    if (Constants.IS_STABLE_VERSION && !allDevice && !mServiceContext.isProductEnable(deviceId)) {
                        Log.e(TAG, deviceId + "headset phone: " + Util.getProduct());
                        enableFastPair = false;
                    }
                    Intent intent = new Intent("com.miui.bluetooth.action.MiuiFlipBudsPro");
                    intent.setPackage(Util.getBluetoothPkgName(mServiceContext));
                    if (mServiceContext.getPackageManager().resolveActivity(intent,
                            PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        Log.e(TAG, deviceId + " bluetooth app not support");
                        enableFastPair = false;
                    }
                    Log.d(TAG, "support device ID " + deviceList.toString());
                    if (enableFastPair && !TextUtils.isEmpty(deviceId)) {
                        if (deviceList.size() > 0 && !deviceList.contains(deviceId)) {
                            deviceList.add(deviceId);
                            Log.d(TAG, " add support device ID " + deviceId);
                        }
                    } else {
                        if (!enableFastPair && !TextUtils.isEmpty(deviceId) && deviceList.size() > 0
                                && deviceList.contains(deviceId)) {
                            deviceList.remove(deviceId);
                            Log.d(TAG, " remove support device ID " + deviceId);
                        }
                    }
                } else {
                    if (Constants.IS_STABLE_VERSION && !allDevice && !mServiceContext.moreSettingEnable(deviceId)) {
                        Log.e(TAG, deviceId + "headset phone: " + Util.getProduct());
                        enableFastPair = false;
                    }
                    Log.d(TAG, "support device ID " + deviceidListF.toString());

                    if (enableFastPair && !TextUtils.isEmpty(deviceId)) {
                        if (deviceidListF != null && deviceidListF.size() > 0
                                && !deviceidListF.contains(deviceId)) {
                            //support device id
                            deviceidListF.add(deviceId);
                            Log.d(TAG, " add support device ID " + deviceId);
                        }
                    } else {
                        if (!enableFastPair && !TextUtils.isEmpty(deviceId)
                                && deviceidListF != null && deviceidListF.size() > 0
                                && deviceidListF.contains(deviceId)) {
                            //support device id
                            deviceidListF.remove(deviceId);
                            Log.d(TAG, " remove support device ID " + deviceId);
                        }
                    }
                }

                Log.d(TAG, "tws headset device id: " + deviceId + ",enableFastPair=" + enableFastPair + ", majorVersion=" + majorVersion + ", allDevice=" + allDevice + ", buildBranch=" + buildBranch);
                if (!"true".equals(notificationEnable)) {
                    notificationEnable = Boolean.toString(notifEnable);
                }
                // globalSyncAccountEnable becomes true for every processed entry, enabled or not,
                // so both lists are rewritten as soon as at least one entry has been read.
                if (enableFastPair) {
                    enable = true;
                    globalSyncAccountEnable = true;
                } else {
                    globalSyncAccountEnable = true;
                }
            }
        }
        if (globalSyncAccountEnable) {//only update list once
            Log.d(TAG, "support device ID " + deviceList.toString() + "moreSetting ID list" + deviceidListF.toString());
            String deviceIds = Util.listToString(deviceList);
            Settings.Global.putString(mServiceContext.getContentResolver(),
                    "mi_tws_deviceid_list_hs_feature_enable", deviceIds);
            //处理Moresetting 中的设备列表
            String deviceidsFF = Util.listToString(deviceidListF);
            Settings.Global.putString(mServiceContext.getContentResolver(),
                    "mi_tws01_deviceid_list_hs_feature_enable", deviceidsFF);
        }
        String recordNotificationEnable = Settings.Global.getString(mServiceContext.getContentResolver(),
                "headset_notification_feature_enable");
        if (!notificationEnable.equals(recordNotificationEnable)) {
            Settings.Global.putString(mServiceContext.getContentResolver(),
                    "headset_notification_feature_enable", notificationEnable);
        }
        // The broadcast carries true if at least one entry stayed enabled and false otherwise. It
        // is sent even when the array is null.
        Intent intent = new Intent("miui.bluetooth.MI_TWS_HS_FEATURE_ENABLE");
        String action = Boolean.toString(enable);
        intent.putExtra("MI_TWS_HS_STATUS", action);
        intent.setPackage("com.xiaomi.bluetooth");
        mServiceContext.sendBroadcastAsUser(intent, Util.ALL);
    }

    /**
     * 特例deviceID
     */
    public boolean isGlobalSyncAccountID(String deviceId) {
        return "0201010001".equals(deviceId);
    }

    /**
     * Reads the flag that upadteExitValue writes. Only the exact value enable counts, so an unset
     * setting means not allowed.
     */
    public boolean isAllowedExit() {
        String isallowedExit = Settings.Global.getString(mServiceContext.getContentResolver(),
                "miui_process_exit_falg");
        return "enable".equals(isallowedExit);
    }

    /**
     * Writes three prefixed Global ints for preload. settings_preload_feature is 1 when allowed
     * and -1 when not; pc_service_cloud and MiuiPeripheralConnectionService are set to 0 whenever
     * preload is not allowed. It is refused when supportVersions lacks
     * LOCAL_VERSION_PRELOADFEATURE, or when disableDevice lists ALL or ro.product.device. A
     * missing supportVersions throws and nothing is written.
     */
    private void upadtePreloadFeature(JSONObject cloudData) {
        if (cloudData == null) {
            return;
        }
        try {
            JSONArray supportVersins = cloudData.getJSONArray("supportVersions");     //云控里的版本範圍
            boolean isTargetVervion = false;
            for (int i = 0; i < supportVersins.length(); i++) {
                if (Integer.valueOf(supportVersins.optInt(i)) == LOCAL_VERSION_PRELOADFEATURE) {
                    isTargetVervion = true;
                    break;
                }
            }
            if (!isTargetVervion) {
                //skip
                Log.v(TAG, "upadtePreloadFeature: close preload supportVersions = "
                        + supportVersins.toString() + "LOCAL_VERSION_PRELOADFEATURE = " + LOCAL_VERSION_PRELOADFEATURE);
                Settings.Global.putInt(mServiceContext.getContentResolver(), Constants.SETTINGS_GLOBAL_PREFIX +
                        "settings_preload_feature", -1);

                Settings.Global.putInt(mServiceContext.getContentResolver(), Constants.SETTINGS_GLOBAL_PREFIX +
                        "pc_service_cloud", 0);
                Settings.Global.putInt(mServiceContext.getContentResolver(), Constants.SETTINGS_GLOBAL_PREFIX +
                        "MiuiPeripheralConnectionService", 0);
                // already update finish
                return;
            }
            //check whether this device is disabled
            boolean enabledevice = false;
            JSONArray setdisableDevice = cloudData.optJSONArray("disableDevice");
            final String deviceName = SystemProperties.get("ro.product.device", "");
            if (setdisableDevice != null && deviceName != null) {
                for (int i = 0; i < setdisableDevice.length(); ++i) {
                    if (setdisableDevice.optString(i) != null
                            && (setdisableDevice.optString(i).equals(deviceName)
                            || setdisableDevice.optString(i).equals("ALL"))) {
                        Log.d(TAG, "the device need to disable preload");
                        // A true enabledevice means the device is disabled. The loop keeps
                        // scanning after a match, but the flag is never set back to false.
                        enabledevice = true;
                    }
                }
            }

            if (!enabledevice) {
                Log.d(TAG, "upadtePreloadFeature: open preload!");
                Settings.Global.putInt(mServiceContext.getContentResolver(), Constants.SETTINGS_GLOBAL_PREFIX +
                        "settings_preload_feature", 1);
            } else {
                Log.d(TAG, "upadtePreloadFeature: close preload for device disable!");
                Settings.Global.putInt(mServiceContext.getContentResolver(), Constants.SETTINGS_GLOBAL_PREFIX +
                        "settings_preload_feature", -1);
                Settings.Global.putInt(mServiceContext.getContentResolver(), Constants.SETTINGS_GLOBAL_PREFIX +
                        "pc_service_cloud", 0);
                Settings.Global.putInt(mServiceContext.getContentResolver(), Constants.SETTINGS_GLOBAL_PREFIX +
                        "MiuiPeripheralConnectionService", 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "upadtePreloadFeature Exception: " + e);
        }
    }

    /**
     * Stores the JSON prefixed with the device stamp and an underscore; for example, stamp S and
     * {"a":1} give S_{"a":1}. It then broadcasts to the bluetooth package for all users.
     */
    private void updateVoipShortcut(JSONObject cloudData) {
        if (cloudData == null) {
            return;
        }

        String deviceStamp = DeviceNickName.getDeviceStamp(mServiceContext);
        String valuesObject = deviceStamp + "_" + cloudData.toString();
        Settings.Global.putString(mServiceContext.getContentResolver(),
                "voip_shortcut_cloud", valuesObject);

        // Trigger broadcast to bluetooth arch to update voip shortcut items.
        Intent intent = new Intent("miui.bluetooth.action.VOIP_SHORTCUT_CLOUD_DATA");
        intent.setPackage("com.android.bluetooth");
        mServiceContext.sendBroadcastAsUser(intent, Util.ALL);
    }

    /**
     * Uses the same value format as updateVoipShortcut, under fast_connect_v5_cloud; this
     * broadcast names no target package.
     */
    private void updateFastConnectV5(JSONObject cloudData) {
        if (cloudData == null) {
            return;
        }

        String deviceStamp = DeviceNickName.getDeviceStamp(mServiceContext);
        String valuesObject = deviceStamp + "_" + cloudData.toString();
        Settings.Global.putString(mServiceContext.getContentResolver(),
                "fast_connect_v5_cloud", valuesObject);

        // Trigger broadcast to update fast connect v5 cloud data.
        Intent intent = new Intent("miui.bluetooth.action.FAST_CONNECT_V5_CLOUD_DATA");
        mServiceContext.sendBroadcastAsUser(intent, Util.ALL);
    }

    /**
     * Writes miui_process_exit_falg as enable or disable. It is disable when is_all_product is
     * false on a non-lite build, when state is not enable, or when buildtype lacks the current
     * build type. A missing field throws and leaves the setting as it was; a null object returns
     * before writing.
     */
    private void upadteExitValue(JSONObject process_exit) {
        String isallowexit = "enable"; //本地默认允许蓝牙软件退出
        if (process_exit == null) {
            return;
        }
        try {
            String isAllProduct = process_exit.getString("is_all_product");  //是不是全线支持
            if ("false".equals(isAllProduct) && !Constants.IS_MIUI_LITE_VERSION) {
                Log.d(TAG, "the version is not miui_lite_version !");
                Settings.Global.putString(mServiceContext.getContentResolver(),
                        "miui_process_exit_falg", "disable");
                return;
            }
            //if cloud value get closed ，disable process exit
            String process_exit_state = process_exit.getString("state");
            if (!"enable".equals(process_exit_state)) {
                Log.d(TAG, "process_exit state is diabled!");
                Settings.Global.putString(mServiceContext.getContentResolver(),
                        "miui_process_exit_falg", "disable");
                return;
            }
            JSONArray buildTypeNames = process_exit.getJSONArray("buildtype");  //获取云控里读到了什么版本的列表
            //check build type
            boolean istargetVervion = false;
            String buildType = Constants.IS_DEVELOPMENT_VERSION ? "dev" : "stable";
            for (int i = 0; i < buildTypeNames.length(); ++i) {
                if (buildType.equals(buildTypeNames.getString(i))) {
                    istargetVervion = true;
                    break;
                }
            }
            Log.d(TAG, "istargetVervion: " + istargetVervion);
            if (!istargetVervion) {
                isallowexit = "disable";
            }
            Settings.Global.putString(mServiceContext.getContentResolver(),
                    "miui_process_exit_falg", isallowexit);
        } catch (Exception e) {
            Log.e(TAG, "upadteExitValue Exception: " + e);
        }
    }

    /**
     * Builds miui_phone_rssi_threshold as key:value pairs, each followed by a comma: data
     * [{key:a,value:-60},{key:b,value:-70}] gives a:-60,b:-70,. It returns without writing for a
     * majorVersion above MAX_SUPPORT_MAJOR_VERSION, a state of disable, or data newer than the
     * build. Entries with an empty key are skipped, but a missing field anywhere aborts the whole
     * update.
     */
    private void upadteRssiThreadhold(JSONObject cloudData) {
        try {
            final int majorVersion = cloudData.getInt("majorVersion");
            final int minorVersion = cloudData.getInt("minorVersion");
            Log.d(TAG, "upadteRssiThreadhold rssi 1 MajorVersion: " + majorVersion + ", MinorVersion: " + minorVersion +
                    ", MaxMajorVersion: " + MAX_SUPPORT_MAJOR_VERSION);
            if (majorVersion > MAX_SUPPORT_MAJOR_VERSION) {
                Log.e(TAG, "upadteRssiThreadhold major version, remote: " + majorVersion +
                        ", local: " + MAX_SUPPORT_MAJOR_VERSION);
                return;
            }
            String enable = cloudData.getString("state");
            if ("disable".equals(enable)) {
                Log.e(TAG, "upadteRssiThreadhold disable");
                return;
            }
            String buildTimeStr = cloudData.getString("buildTime");
            String buildTime = SystemProperties.get("ro.build.date.utc");
            if (!TextUtils.isEmpty(buildTime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long buildDate = format.parse(buildTimeStr).getTime() / 1000;
                if (buildDate > Long.parseLong(buildTime)) {
                    Log.e(TAG, "upadteRssiThreadhold build time is not permission: " + buildDate + ", "
                            + buildTime);
                    return;
                } else {
                    Log.d(TAG, "upadteRssiThreadhold build time: " + buildDate + ", "
                            + buildTime);
                }
            }
            String strPhoneRssiThreshold = "";
            JSONArray dataObjectArray = cloudData.getJSONArray("data");
            for (int i = 0; i < dataObjectArray.length(); i++) {
                JSONObject obj = dataObjectArray.getJSONObject(i);
                String model = obj.getString("key");
                int value = obj.getInt("value");
                if (TextUtils.isEmpty(model)) {
                    Log.e(TAG, "upadteRssiThreadhold empty detail data");
                    continue;
                }
                strPhoneRssiThreshold += model + ":" + value + ",";
            }
            if (VDBG) {
                Log.d(TAG, "upadteRssiThreadhold strPhoneRssiThreshold: " + strPhoneRssiThreshold);
            }
            Settings.Global.putString(mServiceContext.getContentResolver(),
                    "miui_phone_rssi_threshold", strPhoneRssiThreshold);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fastConnectModule cloud data from settings, applies its global switches and
     * returns a sync status. The status is 8 when there is no data (a fetch may be requested); 4
     * or 5 when checkCloudControlAllowEnable refuses; 2 when local resources or the XML are
     * missing; 7 when the XML's major version differs or its minor version trails the cloud; 6
     * when the XML's minor version is ahead; and 3 when they match.
     */
    private int updateCloudControlInfo() {
        // 1 is returned on error
        int ret = 1;
        try {
            List<MiuiSettings.SettingsCloudData.CloudData> settingsCloudCloudDataList = MiuiSettings.SettingsCloudData.getCloudDataList(mServiceContext.getContentResolver(), "fastConnectModule");
            // With no cloud data, LC3 is forced on, and a pull broadcast is sent to settings when
            // the network allows. On a metered network the last fetch must be at least 86,400,000
            // ms (24 h) old; on any other network, 21,600,000 ms (6 h). A stored time of 0 skips
            // the check. The result is 8 whether or not the broadcast went out.
            if (settingsCloudCloudDataList == null || settingsCloudCloudDataList.size() == 0) {
                // no cloud data, ask settings to pull it
                handleNoLc3Cloud();
                MiuiFastConnectTrafficControl trafficControl = new MiuiFastConnectTrafficControl(mServiceContext.getApplicationContext());
                if (trafficControl.isNetworkConnected()) {
                    long currentFetchTime = System.currentTimeMillis();
                    long lastFetchTime = Settings.Global.getLong(mServiceContext.getContentResolver(), "mi_cloud_data_fetch_time", 0);
                    if (lastFetchTime != 0) {
                        if (trafficControl.isMeteredNetwork()) {
                            if ((currentFetchTime - lastFetchTime) < 86400000L) {
                                Log.e(TAG, "flow fetch limit once a day");
                                return 8;
                            }
                        } else if ((currentFetchTime - lastFetchTime) < 21600000L) {
                            Log.e(TAG, "wifi fetch limit six hour a day");
                            return 8;
                        }
                    }
                    Intent intent = new Intent("com.android.settings.action.PULL_CLOUD_DATA");
                    // Background receivers may get this broadcast, but only receivers holding the
                    // pull permission named in sendBroadcast.
                    intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);

                    mServiceContext.sendBroadcast(intent, "com.android.settings.permission.PULL_CLOUD_DATA");
                    Settings.Global.putLong(mServiceContext.getContentResolver(), "mi_cloud_data_fetch_time", currentFetchTime);
                    Log.d(TAG, "storage recently fetching time: " + currentFetchTime);
                } else {
                    Log.i(TAG, "network is disconnected, Empty remote cloud data");
                }
                return 8;
            } else {
                mHasCloudCtlData = true;
            }
            // majorVersion and minorVersion are read with strict getters, so an entry missing
            // either one throws, and the method returns 1.
            JSONObject simpleObject = settingsCloudCloudDataList.get(0).json();
            int remoteVersionValue = simpleObject.optInt("version");
            int majorVersionValue, minorVersionValue;
            majorVersionValue = simpleObject.getInt("majorVersion");
            minorVersionValue = simpleObject.getInt("minorVersion");
            Log.d(TAG, "1 remote version:" + remoteVersionValue + " ,major:" + majorVersionValue + ", " +
                    "minor:" + minorVersionValue + ", MaxMajor: " + MAX_SUPPORT_MAJOR_VERSION);

            // Picks one entry. Starting from the first, a later entry replaces the current pick
            // when its majorVersion is at most MAX_SUPPORT_MAJOR_VERSION and any of version,
            // majorVersion or minorVersion is greater. For example, {version 3, major 1, minor 5}
            // is replaced by {version 2, major 1, minor 6} because 6 > 5.
            for (int i = 1; i < settingsCloudCloudDataList.size(); i++) {
                JSONObject tempSimpleObject = settingsCloudCloudDataList.get(i).json();
                int cloudVersionValue = tempSimpleObject.optInt("version");
                int majorVersion, minorVersion;
                majorVersion = tempSimpleObject.getInt("majorVersion");
                minorVersion = tempSimpleObject.getInt("minorVersion");
                Log.d(TAG, "2 Version:" + cloudVersionValue + ", Major:" + majorVersion + ", Minor:" + minorVersion);
                if (majorVersion <= MAX_SUPPORT_MAJOR_VERSION) {
                    if (cloudVersionValue > remoteVersionValue || majorVersion > majorVersionValue || minorVersion > minorVersionValue) {
                        simpleObject = tempSimpleObject;
                        majorVersionValue = majorVersion;
                        minorVersionValue = minorVersion;
                        remoteVersionValue = cloudVersionValue;
                    }
                }
            }
            Log.d(TAG, "3 remote version:" + remoteVersionValue + " ,major:" + majorVersionValue + ", " +
                    "minor:" + minorVersionValue);

            String bucket = null;
            // When bucket2 is present it becomes the default bucket for later downloads, even if
            // the entry is refused further down.
            if (simpleObject.has("bucket2")) {
                bucket = simpleObject.getString("bucket2");
                mCloudControlBucket = bucket;
            }
            // Only a strictly newer version updates preload here, whereas parseCloudDataInternal
            // also accepts an equal version.
            if (remoteVersionValue > mLocalFCVersion) {
                Log.d(TAG, "updateCloudControlInfo: mLocalFCVersion" + mLocalFCVersion + "remote = " + remoteVersionValue);
                mLocalFCVersion = remoteVersionValue;
                upadtePreloadFeature(simpleObject.optJSONObject("preloadFeature"));
            }
            // These settings are applied before checkCloudControlAllowEnable, so a disabled or
            // refused entry still updates the TWS, exit, LC3 and RSSI settings.
            upadteTWSHeadsetControl(simpleObject.optJSONArray("miTwsHeadset"));
            upadteExitValue(simpleObject.optJSONObject("process_exit"));
            handleLc3Cloud(simpleObject);

            int rssiValues = simpleObject.optInt("fcBleScanRssi", 0);
            Log.d(TAG, "updateCloudControlInfo: rssiThreashold" + rssiValues);
            if (rssiValues != 0) {
                Settings.Global.putInt(mServiceContext.getContentResolver(),
                        "mi_fc_ble_scan_rssi_threahold", rssiValues);      //设置ble扫描rssi阈值
            }
            // A non-zero value means refused (4 or 5) and is returned as the status. The scan
            // flags, auto-pull and delay below then keep their previous values.
            int ret_1 = checkCloudControlAllowEnable(simpleObject);
            if (ret_1 != 0) {
                return ret_1;
            }
            // autoUpdateData and delaySyncTime are read with strict getters; if either is missing,
            // the exception ends the method with status 1.
            mAutoPullUpdateCloudData = simpleObject.getBoolean("autoUpdateData");
            mDelaySyncVersionInfoTime = simpleObject.getInt("delaySyncTime");
            // useFlow defaults to false when absent and is passed to the download manager together
            // with delaySyncTime.
            boolean delaySyncNetwork = simpleObject.optBoolean("useFlow");

            // useNotification is copied to two Global keys; an absent value writes 0 to both.
            int cloudUseNotification = simpleObject.optInt("useNotification");
            Settings.Global.putInt(mServiceContext.getContentResolver(), "useNotification",
                    cloudUseNotification);
            Settings.Global.putInt(mServiceContext.getContentResolver(),
                    "mi_wear_setting_encrypt_enabled", cloudUseNotification);
                // wear work with userNotification
            if (mDownloadManager != null) {
                mDownloadManager.setDelaySyncTime(mDelaySyncVersionInfoTime);
                mDownloadManager.setUseFlow(delaySyncNetwork);
            } else {
                Log.e(TAG, "mDownloadManager is null");
            }

            // init scan mode
            mScanModeIgnore24G = simpleObject.optBoolean("scanIgnore24G");
            mScanModeIgnoreA2dpPlay = simpleObject.optBoolean("scanIgnoreA2dpPlay");

            // Missing or empty base folders mean local resources were never downloaded, so a full
            // pull (2) is requested.
            boolean isLocalPathExist = checkBasePathExist();
            if (!isLocalPathExist) {
                return 2;
            }

            Document document = loadCloudControlXml(new File(mFusionCloudXml));
            if (document == null) {
                Log.e(TAG, "Local Cloud control xml null");
                return 2;
            }
            if (document.getDocumentElement() == null) {
                Log.d(TAG, "Local Cloud control document element null");
                return 2;
            }
            Element rootElement = document.getDocumentElement();

            NodeList rootNodeList = document.getElementsByTagName(CLOUD_CONTROL_ROOT);
            Element rootNode = (Element) rootNodeList.item(0);
            if (rootElement == null || rootNode == null) {
                Log.e(TAG, "root node null error!");
                return 1;
            }

            // Compares the XML's own record with the cloud entry: the XML's type holds the major
            // version and its version holds the minor one. A missing device_00000000 node or field
            // throws, which gives 1.
            Element deviceNode = (Element) rootElement.getElementsByTagName(CLOUD_CONTROL_VERSION_NODE).item(0);
            int remoteMajorVersion = simpleObject.getInt("majorVersion");
            int remoteType =
                    Integer.parseInt(deviceNode.getElementsByTagName("type").item(0).getTextContent());
            Log.d(TAG, "local major version: " + remoteType + ", remote major version: " + remoteMajorVersion);
            if (remoteType != remoteMajorVersion) {
                // pull data
                ret = 7;
            } else {
                int localMinorVersion = simpleObject.getInt("minorVersion");
                int remoteVersion =
                        Integer.parseInt(deviceNode.getElementsByTagName("version").item(0).getTextContent());
                Log.d(TAG, "local minor version: " + remoteVersion + ", remote minor version: " + localMinorVersion);
                // With equal major versions, an XML minor of 4 against a cloud minor of 5 gives 7,
                // an XML minor of 6 gives 6, and 5 gives 3.
                if (remoteVersion > localMinorVersion) {
                    ret = 6;
                } else if (remoteVersion < localMinorVersion) {
                    // pull latest info
                    ret = 7;
                } else {
                    ret = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Copies lc3State into lc3Enable: the exact string true enables, and any other value disables.
     * A missing key throws before writing and keeps the old setting.
     */
    private void handleLc3Cloud(JSONObject cloudObject) {
        try {
            mCloudLc3 = cloudObject.getString("lc3State");
            Log.d(TAG,"handleLc3Cloud is "+ cloudObject);
            if (mCloudLc3 != null && mCloudLc3.equals("true")) {
                Settings.Global.putString(mServiceContext.getContentResolver(),
                        "lc3Enable", "true");
            } else {
                Settings.Global.putString(mServiceContext.getContentResolver(),
                        "lc3Enable", "false");
            }
        } catch (Exception e) {
            Log.d(TAG,"handleLc3Cloud failed "+ e);
        }
    }

    /**
     * Called when there is no cloud data at all, in which case LC3 defaults to enabled.
     */
    private void handleNoLc3Cloud() {
        try {
            Log.d(TAG, "enter handleNoLc3Cloud");
            Settings.Global.putString(mServiceContext.getContentResolver(),
                    "lc3Enable", "true");
        } catch (Exception e) {
                Log.d(TAG,"handleNoLc3Cloud failed "+ e);
        }
    }

    /**
     * A region string matches when it equals the local bracketed region, is [ALL], or is [GLOBAL]
     * while the local region is not [CN]. So [GLOBAL] matches a local [IN] but not [CN].
     */
    private boolean matchRegion(String deviceRegion) {
        String localRegion = Util.getRegionBrackets();
        return deviceRegion.equals(localRegion) || "[ALL]".equals
                (deviceRegion) || (!"[CN]".equals(localRegion) && "[GLOBAL]".equals(deviceRegion));
    }

    /**
     * Forwards the extract result to the download manager unless cleanUp has released it.
     */
    private synchronized void notifyDownloadManager(String deviceId, int result) {
        if (mDownloadManager != null) {
            mDownloadManager.resourceExtractSuccess(deviceId, result);
        }
    }

    /**
     * Reads resource_record.xml into the device sets and, with pullAllData, queues downloads. The
     * disabled text of the 00000000 element sets Constants.ENABLE_DYNAMIC_RESOURCE; when it is
     * disabled, the method returns true without touching the device sets. Otherwise each element
     * child of the root is read: the 00000000 entry only updates sync settings, and other entries
     * are kept when the build and type allow. A missing required field throws and returns false.
     */
    private synchronized boolean parseCloudControlXml(Document document, boolean pullAllData) {
        if (document == null) {
            Log.e(TAG, "parseCloudControlXml document null");
            return false;
        }

        NodeList rootNodeList = document.getElementsByTagName(CLOUD_CONTROL_ROOT);
        Element rootNode = (Element) rootNodeList.item(0);
        if (rootNode == null) {
            Log.e(TAG, "parseCloudControlXml root node null error!");
            return false;
        }

        Element rootElement = document.getDocumentElement();
        if (rootElement == null) {
            Log.e(TAG, "parseCloudControlXml rootElement null");
            return false;
        }

        try {
            // Cleared before the disabled check, so a globally disabled record leaves the map
            // empty and getDeviceDisableState returns null for every id.
            mDeviceDisableStateMap.clear();

            Element currentVersionElement = (Element) rootElement.getElementsByTagName
                    (CLOUD_CONTROL_VERSION_NODE).item(0);
            Constants.ENABLE_DYNAMIC_RESOURCE = !Boolean.parseBoolean(currentVersionElement
                    .getElementsByTagName("disabled").item(0).getTextContent());
            if (!Constants.ENABLE_DYNAMIC_RESOURCE) {
                Log.e(TAG, "parseCloudControlXml disable dynamic resource");
                return true;
            }

            HashMap<String, MiuiDeviceIdInfo> deviceIdMap = new HashMap<>();
            NodeList childNodes = rootElement.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node node = childNodes.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    if (VDBG) {
                        Log.d(TAG, "not an element node: " + i + ", " + node.getNodeType() + ", "
                                + node.getNodeName() + ", " + node.getNodeValue());
                    }
                    continue;
                }

                Element element = (Element) node;
                String deviceId = element.getElementsByTagName("deviceId").item(0)
                        .getTextContent();
                int version = Integer.parseInt(element.getElementsByTagName("version").item(0)
                        .getTextContent());
                boolean disabled = Boolean.parseBoolean(element.getElementsByTagName("disabled")
                        .item(0).getTextContent());
                String region = element.getElementsByTagName("region").item(0).getTextContent();
                int type = Integer.parseInt(element.getElementsByTagName("type").item(0)
                        .getTextContent());
                String build = element.getElementsByTagName("build").item(0).getTextContent();
                String deviceName = "";
                // Defaults for entries of types 0 and 1, which carry no device fields; for them,
                // rssi is -100 and product is [ALL].
                int deviceRssi = -100;
                // all devices
                String product = "[ALL]";
                boolean allowSync = false;
                boolean activePull = false;
                String bucket = "";
                boolean useCdn = false;
                boolean staticSupport = false;
                int cloudControlVersion = 0;
                String remotePublicKey = null;

                // Only types 2, 3 and 4 must carry deviceName, rssi, product, allow_sync,
                // active_pull, bucket and use_cdn. static_support counts as true whenever the tag
                // exists, whatever its text.
                if (type == 2 || type == 3 || type == 4) {
                    deviceName = element.getElementsByTagName("deviceName").item(0).getTextContent();
                    deviceRssi = Integer.parseInt(element.getElementsByTagName("rssi").item(0)
                            .getTextContent());
                    product = element.getElementsByTagName("product").item(0).getTextContent();
                    allowSync = Boolean.parseBoolean(element.getElementsByTagName("allow_sync")
                            .item(0).getTextContent());
                    activePull = Boolean.parseBoolean(element.getElementsByTagName("active_pull")
                            .item(0).getTextContent());
                    bucket = element.getElementsByTagName("bucket").item(0).getTextContent();
                    useCdn = Boolean.parseBoolean(element.getElementsByTagName("use_cdn")
                            .item(0).getTextContent());
                    NodeList staticSupportNode = element.getElementsByTagName("static_support");

                    if (staticSupportNode != null && staticSupportNode.item(0) != null) {
                        staticSupport = true;
                    }
                    NodeList remotePublicKeyNode = element.getElementsByTagName
                            ("remote_public_key");
                    if (remotePublicKeyNode != null) {
                        Node keyNode = remotePublicKeyNode.item(0);
                        if (keyNode != null) {
                            remotePublicKey = keyNode.getTextContent();
                        }
                    }

                    NodeList cloudControlVersionNode =
                            element.getElementsByTagName("fastconnect_version");
                    if (cloudControlVersionNode != null) {
                        Node versionNode = cloudControlVersionNode.item(0);
                        if (versionNode != null) {
                            cloudControlVersion = Integer.parseInt(versionNode.getTextContent());
                        }
                    }
                } else if (type == 1) {
                    // Type 1 regions are stored without brackets, so CN becomes [CN] here to match
                    // the form Util.getRegionBrackets returns.
                    region = "[" + region + "]";
                }

                // The 00000000 entry configures syncing and is never added to the device map. Its
                // active_pull sets mDownloadResourceWithoutReopenBt, which becomes false when the
                // entry's type is not 2 to 4. An empty bucket or region keeps the previous value.
                if ("00000000".equals(deviceId)) {
                    mDownloadResourceWithoutReopenBt = activePull;
                    if (!TextUtils.isEmpty(bucket)) {
                        mCloudControlBucket = bucket;
                    }
                    if (!TextUtils.isEmpty(region)) {
                        REGION_SYNC_CLOUD_DATA = region;
                    }
                    NodeList delaySyncTimes = element.getElementsByTagName("delay_sync_time");
                    if (delaySyncTimes != null) {
                        Node node1 = delaySyncTimes.item(0);
                        if (node1 != null) {
                            DELAY_CHECK_SYNC_CLOUD_DATA = (long) (Integer.parseInt(node1
                                    .getTextContent()) * 3600 * 24) * 1000;
                        }
                    }
                    Log.d(TAG, "resource version info bucket: " + mCloudControlBucket + ", region: " +
                            REGION_SYNC_CLOUD_DATA + ", delay sync data: " + DELAY_CHECK_SYNC_CLOUD_DATA);
                    continue;
                }

                // return if not permit
                if (!Constants.IS_STABLE_VERSION || "stable".equals(build)) {
                    if (type == 1 || type == 2 || type == 3 || type == 4 ||
                            (DBG_TEST && type == 0)) {
                        if (VDBG) {
                            Log.d(TAG, "add device: " + deviceId);
                        }
                        mDeviceDisableStateMap.put(deviceId, disabled);
                        MiuiDeviceIdInfo deviceIdInfo = new MiuiDeviceIdInfo(Util
                                .getMajorIdFromDeviceId(deviceId),
                                Util.getMinorIdFromDeviceId(deviceId),
                                deviceRssi, region, product, disabled, true, deviceName,
                                false, staticSupport, remotePublicKey, cloudControlVersion);
                        deviceIdMap.put(deviceId, deviceIdInfo);

                        try {
                            // When leaudio_support is absent, item(0) is null and the dereference
                            // throws. The catch only logs, so the entry stays registered without
                            // an LE audio value.
                            NodeList leaudioSupport = element.getElementsByTagName
                                    ("leaudio_support");
                            if (leaudioSupport != null) {
                                int leaudioFeature = Integer.parseInt(leaudioSupport.item(0).getTextContent());
                                deviceIdMap.getOrDefault(deviceId, null).setmLeAudioFeature(leaudioFeature);
                                Settings.Global.putInt(mServiceContext.getContentResolver(), "fp_leaudio_support" + deviceId, leaudioFeature);
                            }
                        }catch (Exception e) {
                            Log.d(TAG, deviceId + "has not get leaudio support value");
                        }

                        // Downloads are queued only for entries that allow sync and active pull
                        // and whose region passes matchRegion. Entries that fail this check are
                        // still in the map.
                        if (pullAllData) {
                            // region mismatch
                            if (!allowSync || !activePull || null == mDownloadManager || !matchRegion(region)) {
                                continue;
                            }
                            mDownloadManager.checkNeedDownloadResource(new MiuiCloudControlRecord
                                    (deviceId, version, disabled, true, bucket, useCdn,
                                            staticSupport, remotePublicKey));
                        }
                    } else {
                        Log.d(TAG, "resource type: " + type);
                    }
                } else {
                    Log.d(TAG, "resource build version: " + build);
                }
            }
            // set commonData
            MiuiDeviceIdSets.getInstance().setCommonData(deviceIdMap);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reloads resource_record.xml from disk on every call and returns the text of the tag named
     * type inside device_<deviceId>. Entries whose type is not 2, 3 or 4 give null, as do a
     * missing element, a missing tag or any parse failure.
     */
    private synchronized String getTypeValueByDeviceId(String deviceId, String type) {
        Document document = loadCloudControlXml(new File(mFusionCloudXml));
        if (document == null) {
            Log.e(TAG, "getBucketByDeviceId document null");
            return null;
        }

        NodeList rootNodeList = document.getElementsByTagName(CLOUD_CONTROL_ROOT);
        Element rootNode = (Element) rootNodeList.item(0);
        if (rootNode == null) {
            Log.e(TAG, "getBucketByDeviceId root node null error!");
            return null;
        }

        Element rootElement = document.getDocumentElement();
        if (rootElement == null) {
            Log.e(TAG, "getBucketByDeviceId rootElement null");
            return null;
        }
        String value = null;
        try {
            Element currentVersionElement = (Element) rootElement
                    .getElementsByTagName("device_" + deviceId).item(0);
            int remoteType = Integer.parseInt(currentVersionElement
                    .getElementsByTagName("type").item(0).getTextContent());
            // only device resource types carry these fields
            if (remoteType == 2 ||
                    remoteType == 3 ||
                    remoteType == 4) {
                value = currentVersionElement.getElementsByTagName(type).item(0).getTextContent();
            } else {
                value = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns at once unless Constants.isAboveMiui15() is true. It reads
     * fc_new_version_upgrade.json; once the file is read, both upgrade flags are reset to false,
     * then each is set to true only if newVersionUpgradeDataSupport passes and the file allows it.
     * The force flag also requires allowLoadingUpdate. A missing file leaves both flags untouched.
     */
    private void parseNewVersionUpgradeCloudControl() {
        Log.w(TAG, "parseNewVersionUpgradeCloudControl: newVersionUpgrade");
        if (!Constants.isAboveMiui15()) {
            Log.e(TAG, "Miui version is not fit, won't read cloud file!");
            return;
        }
        String filePath;
        String filePath1;
        File xmlFile;
        try {
            filePath = mFolderBase + "/00000100/" + "fc_new_version_upgrade.json";
            filePath1 = mFolderBase + "/00000101/" + "fc_new_version_upgrade.json";
            if (Constants.IS_MORE_ANDROID_T) {
                xmlFile = new File(filePath1);
            } else {
                xmlFile = new File(filePath);
            }

            if (!xmlFile.exists() || !xmlFile.canWrite()) {
                Log.w(TAG, "New plugin cloud file is null! fc_new_version_upgrade");
                return;
            }
            InputStream is = null;
            BufferedReader reader = null;
            try {
                is = new FileInputStream(xmlFile);
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                // The reset happens after reading but before JSON parsing, so malformed content
                // leaves both flags false.
                initNewVersionCloudControl();
                JSONObject cloudData = new JSONObject(stringBuilder.toString());
                if (newVersionUpgradeDataSupport(cloudData)) {
                    boolean allowLoadingUpdate = cloudData.optBoolean("allowLoadingUpdate");
                    Log.d(TAG, "newVersionUpgrade: allowLoadingUpdate: " + allowLoadingUpdate);
                    if (allowLoadingUpdate) {
                        Settings.Global.putString(mServiceContext.getContentResolver(),
                                Constants.SETTINGS_GLOBAL_PREFIX + "bluetooth_plugin_allow_new_upgrade",
                                "true");
                        boolean allowForceUpdate = cloudData.optBoolean("allowForceUpdate");
                        Log.d(TAG, "newVersionUpgrade: allowForceUpdate: " + allowForceUpdate);
                        if (allowForceUpdate) {
                            Settings.Global.putString(mServiceContext.getContentResolver(),
                                    Constants.SETTINGS_GLOBAL_PREFIX + "bluetooth_plugin_allow_force_update",
                                    "true");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "newVersionUpgrade: read file failed!");
            } finally {
                if (is != null) is.close();
                if (reader != null) reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: the version must not exceed new_version_upgrade_base_version (a missing
     * resource refuses); buildTime is required and must not be after the device build; buildType
     * must contain the current build; then the devices list is checked. An exact product match
     * passes without consulting exclude; all passes unless exclude names this product; an empty
     * list passes; any other list refuses. For example, devices [x, all] with exclude [y] and
     * product y gives false.
     */
    private boolean newVersionUpgradeDataSupport(JSONObject neVersionUpgradeData) {
        try {
            if (neVersionUpgradeData == null) {
                Log.d(TAG, "newVersionUpgrade: object is null");
                return false;
            }

            int remoteVersion = neVersionUpgradeData.optInt("version");
            int baseVersion = getFeatureCloudVersion(mServiceContext,
                    "new_version_upgrade_base_version");
            if (baseVersion == -1 || remoteVersion > baseVersion) {
                Log.d(TAG, "newVersionUpgrade: version not fit " + remoteVersion);
                return false;
            }

            String buildTimeStr = neVersionUpgradeData.getString("buildTime");
            String buildTime = SystemProperties.get("ro.build.date.utc");
            if (!TextUtils.isEmpty(buildTime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long buildDate = format.parse(buildTimeStr).getTime() / 1000;
                if (buildDate > Long.parseLong(buildTime)) {
                    Log.e(TAG, "build time is not permission: " + buildDate + ", "
                            + buildTime);
                    return false;
                } else {
                    Log.d(TAG, "build time: " + buildDate + ", "
                            + buildTime);
                }
            }

            JSONArray buildTypeCloudNames = neVersionUpgradeData.optJSONArray("buildType");
            if (!isTargetType(buildTypeCloudNames)) {
                Log.w(TAG, "newVersionUpgrade: buildType not support!");
                return false;
            }

            String localProduct = Util.getProduct();
            JSONArray cloudDevices = neVersionUpgradeData.optJSONArray("devices");

            //check build list
            if (cloudDevices == null) {
                Log.w(TAG, "newVersionUpgrade: Not define supported devices!");
                return false;
            }
            for (int i = 0; i < cloudDevices.length(); i++) {
                String tempDeviceId = cloudDevices.optString(i);
                if (localProduct.equals(tempDeviceId)) {
                    Log.d(TAG, "newVersionUpgrade: device is allowed");
                    return true;
                }
                if (!"all".equals(tempDeviceId)) {
                    continue;
                }

                JSONArray cloudExcludeDevices = neVersionUpgradeData.optJSONArray("exclude");
                Log.d(TAG, "newVersionUpgrade: excludeDevices " + cloudExcludeDevices);
                if (cloudExcludeDevices != null && jsonArrayContains(cloudExcludeDevices,
                        localProduct)) {
                    Log.w(TAG, "newVersionUpgrade: cloud not permit");
                    return false;
                }
                Log.w(TAG, "newVersionUpgrade: cloud data allowed");
                return true;
            }

            // An empty list allows every device; a list without this product or "all" refuses.
            if (cloudDevices.length() == 0) {
                Log.w(TAG, "newVersionUpgrade: cloud data allowed");
                return true;
            }
            Log.w(TAG, "newVersionUpgrade: device not in supported list");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "newVersionUpgrade failed " + e);
        }
        return false;
    }

    private void initNewVersionCloudControl() {
        Log.w(TAG, "newVersionUpgrade: initNewVersionCloudControl");
        Settings.Global.putString(mServiceContext.getContentResolver(),
                Constants.SETTINGS_GLOBAL_PREFIX + "bluetooth_plugin_allow_new_upgrade",
                "false");
        Settings.Global.putString(mServiceContext.getContentResolver(),
                Constants.SETTINGS_GLOBAL_PREFIX + "bluetooth_plugin_allow_force_update",
                "false");
    }

    /**
     * True when the array holds dev on development builds, or stable otherwise; null gives false.
     */
    private boolean isTargetType(JSONArray buildTypeNames) {
        if (buildTypeNames == null) {
            return false;
        }

        String buildType = Constants.IS_DEVELOPMENT_VERSION ? "dev" : "stable";
        for (int i = 0; i < buildTypeNames.length(); i++) {
            if (buildType.equals(buildTypeNames.optString(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Serialises the DOM into the file with the given transformer; any failure is logged and
     * reported as false.
     */
    private boolean transformerDocumentToXml(Transformer transformer, Document document, File file) {
        if (VDBG) {
            Log.d(TAG, "transformerDocumentToXml file: " + file.getAbsolutePath());
        }

        try {
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // 0: allowed, 4: disabled, 5: build version not permitted
    private int checkCloudControlAllowEnable(JSONObject simpleObject) {
        // Data newer than the build also yields 4, as does any missing disabled, buildTime,
        // buildType or majorVersion field. 5 covers a non-stable buildType on a stable build and a
        // majorVersion above MAX_SUPPORT_MAJOR_VERSION. An empty local build stamp skips the time
        // check.
        try {
            boolean disableValue = simpleObject.getBoolean("disabled");
            if (disableValue) {
                Log.d(TAG, "disable cloud control");
                return 4;
            }

            String buildTimeStr = simpleObject.getString("buildTime");
            String buildTime = SystemProperties.get("ro.build.date.utc");
            if (!TextUtils.isEmpty(buildTime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long buildDate = format.parse(buildTimeStr).getTime() / 1000;
                if (buildDate > Long.parseLong(buildTime)) {
                    Log.e(TAG, "build time is not permission: " + buildDate + ", "
                            + buildTime);
                    return 4;
                } else {
                    Log.d(TAG, "build time: " + buildDate + ", "
                            + buildTime);
                }
            }

            String buildTypeStr = simpleObject.getString("buildType");
            if (!"stable".equals(buildTypeStr) && Constants.IS_STABLE_VERSION) {
                Log.e(TAG, "cloud control build version: " + buildTypeStr);
                return 5;
            }

            int majorVersionValue = simpleObject.getInt("majorVersion");
            if (majorVersionValue > MAX_SUPPORT_MAJOR_VERSION) {
                return 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 4;
        }

        return 0;
    }

    /**
     * Exact, case-sensitive comparison through TextUtils.equals; a null array or an empty product
     * gives false.
     */
    private boolean jsonArrayContains(JSONArray arry, String product) {
        try {
            if (arry == null || TextUtils.isEmpty(product)) {
                return false;
            }
            for (int i = 0; i < arry.length(); ++i) {
                if (TextUtils.equals(arry.getString(i), product)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the integer resource named featuretype from this package, or -1 when no such
     * resource exists, because getIdentifier then yields 0 and getInteger throws. Most callers
     * treat -1 as no local support.
     */
    private int getFeatureCloudVersion(Context mContext, String featuretype) {
        int fctypes = -1;
        try {
            Resources mResources = mContext.getResources();
            int resId = mResources.getIdentifier(featuretype, "integer",
                    mServiceContext.getPackageName());
            fctypes = mResources.getInteger(resId);
            Log.d(TAG, "FeatureCloudVersion, " + featuretype + "=" + fctypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fctypes;
    }

    /**
     * Writes bluetooth_sn_state from fc_sn_state.json. Here the remote majorVersion must not
     * exceed the local sn_state_version: local 2 accepts 1 or 2 and refuses 3, and a missing
     * resource refuses all versions. The include, build-time and exclude checks follow the same
     * order as in the other fetchAndParse methods. Nothing is written without the file or its
     * devices array.
     */
    private void fetchAndParseSnState() {
        Log.e(TAG, "fetchAndParseSnState");
        try {
            String jsonfilePath = mServiceContext.getDataDir().getAbsolutePath() +
                    "/files/fc_resources/00000101/fc_sn_state.json";
            String jsonStr = readJsonFile(jsonfilePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                int localSnStateVersion = getFeatureCloudVersion(mServiceContext,
                        "sn_state_version");
                JSONArray devices = json.getJSONArray("devices");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices");
                String buildtime = json.optString("buildtime");
                String buildTime = SystemProperties.get("ro.build.date.utc");
                boolean trackSn = false;
                String majorVersion = json.optString("majorVersion");
                int supportMajorVersion;
                try {
                    supportMajorVersion = Integer.parseInt(majorVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    supportMajorVersion = 0;
                }

                if (devices != null && (jsonArrayContains(devices, "all") ||
                        jsonArrayContains(devices, Util.getProduct()))) {
                    Log.d(TAG, "allow track sn");
                    trackSn = true;
                }

                // check if version allow
                if (localSnStateVersion == -1 || supportMajorVersion > localSnStateVersion) {
                    // not permit
                    trackSn = false;
                    Log.d(TAG, "current version is not match. remoteVersion: " +
                            supportMajorVersion + ", localVersion: " + localSnStateVersion);
                }
                // check if build time permit
                if (!TextUtils.isEmpty(buildtime)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long remoteDate = format.parse(buildtime).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTime)) {
                        Log.e(TAG, "build time is not permission remoteDate: " + remoteDate +
                                " buildStamp: " + buildTime);
                        trackSn = false;
                    }
                }

                if (exclude_devices != null && jsonArrayContains(exclude_devices,
                        Util.getProduct())) {
                    trackSn = false;
                }

                if (trackSn) {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "bluetooth_sn_state", 1);
                } else {
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "bluetooth_sn_state", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //check background call reminder cloud contrl value
    private boolean checkProductSupportForCallReminder(String name) {
        // A product passes when it is in PRODUCT_SUPPORT_SENSOR_CALL_REMINDER, or when any listed
        // product is a substring of the device stamp; an empty name still gets the stamp check.
        if (!TextUtils.isEmpty(name) && Constants.PRODUCT_SUPPORT_SENSOR_CALL_REMINDER.contains(name)) {
            return true;
        } else {
            String deviceName = DeviceNickName.getDeviceStamp(mServiceContext);
            for (String product : Constants.PRODUCT_SUPPORT_SENSOR_CALL_REMINDER) {
                if (!TextUtils.isEmpty(deviceName) && deviceName.contains(product)) {
                    Log.d(TAG, "checkProductSupportForCallReminder deviceStamp:" + deviceName);
                    return true;
                }
            }
        }
        return false;
    }
}
