/*
 * Decides whether a headset's locally stored fast-connect resource record should be refreshed from
 * the cloud and, if so, asks the fast-connect service to fetch it. checkAndSync resolves
 * fc_resources/<mac>/resource_record.xml under the app's files directory, loads it with
 * loadResourceRecordXml and turns it into a MiuiCloudResRecord with parseRecordXml. When a local
 * record parses, needUpdateCloudResource compares its version with the shared cloud record kept
 * under the 00000000 folder; when none parses, version 0 is requested. The fetch goes through
 * reflection when the service appears among running services, otherwise through a direct static
 * call on the service class.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.MiuiCloudResRecord;
import com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SyncHeadsetResource {

    private static String TAG = "SyncHeadsetResource_Plugin";
    /**
     * When true, the load and parse steps log the file path and the parsed record at debug level.
     */
    private static boolean VDBG = true;
    /**
     * Fully qualified class name used both to find the service in the running-service list and to
     * load it by reflection, so it must match that class exactly.
     */
    private static final String FEATURE_FAST_CONNECT_SERVICE = "com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService";
    /**
     * A missing, empty or unparsable local record leaves the record null and leads to a fetch from
     * version 0, while a null service instance means nothing is fetched. Example: local version 3,
     * cloud version 5 and allow_sync true give fetchCloudForSettings(mac, 3).
     */
    public static void checkAndSync(Context context, String mac) {
        // The File comes back without any existence check; a missing file only turns into null
        // once loadResourceRecordXml sees it.
        File device01CloudRecordXmlFile =  getCloudResourceRecordXml(mac, "resource_record.xml", context);
        MiuiCloudResRecord device01CloudRecordInfo = null;
        if (device01CloudRecordXmlFile != null) {
            device01CloudRecordInfo = parseRecordXml(mac, loadResourceRecordXml(device01CloudRecordXmlFile));
        }

        // Both branches make the same decision and fetch; the running-service check only chooses
        // between a reflective call on the looked-up instance and a direct static call.
        if (isServiceRunning(context)) {
            Object miuiFastConnectService = getMiuiFastConnectServiceinstance();
            if (device01CloudRecordInfo != null) {
                //local record available
                if (miuiFastConnectService != null
                        && SyncHeadsetResource.needUpdateCloudResource(mac,
                                context, device01CloudRecordInfo)) {
                    // Passes the local record's version, not the cloud one.
                    doFetchCloudForSettings(miuiFastConnectService, mac, device01CloudRecordInfo.mVersion);
                }
            } else {
                //no local record, fetch from version 0
                if (miuiFastConnectService != null) {
                    doFetchCloudForSettings(miuiFastConnectService, mac, 0);
                }
            }
        } else {
            // Same decision as the branch above, but calling the service class directly instead of
            // through reflection.
            if (device01CloudRecordInfo != null) {
                //local record available
                if (MiuiFastConnectService.getInstance() != null
                        && SyncHeadsetResource.needUpdateCloudResource(mac,
                                context, device01CloudRecordInfo)) {
                    MiuiFastConnectService.getInstance().fetchCloudForSettings(
                            mac, device01CloudRecordInfo.mVersion);
                }
            } else {
                //no local record, fetch from version 0
                if (MiuiFastConnectService.getInstance() != null) {
                    MiuiFastConnectService.getInstance().fetchCloudForSettings(mac, 0);
                }
            }
        }
    }

    /**
     * Scans at most 200 entries of the running-service list and returns true on the first whose
     * component class name equals FEATURE_FAST_CONNECT_SERVICE; an empty list returns false at
     * once.
     */
    private static boolean isServiceRunning(Context context) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(200);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(FEATURE_FAST_CONNECT_SERVICE)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Returns null for a null file, a missing file, a zero-length file or any parse failure, the
     * last one only printing the stack trace. Being static synchronized, it holds the same class
     * lock as needUpdateCloudResource, so calls to the two run one at a time.
     */
    public synchronized static Document loadResourceRecordXml(File mRecordXml) {
        if (mRecordXml == null) {
            return null;
        }
        if (VDBG) {
            Log.d(TAG, "loadResourceRecordXml recordXml: " + mRecordXml.getAbsolutePath());
        }
        Document mRecordDocument = null;
        try {
            if (mRecordXml.exists()) {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
                // A zero-length file is skipped rather than handed to the parser, which would
                // throw on an empty document.
                if (mRecordXml.length() != 0) {
                    mRecordDocument = documentBuilder.parse(mRecordXml);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRecordDocument;
    }

    /**
     * Builds <filesDir>/fc_resources/<id>/<fileName> without touching the file system; only a null
     * id or file name gives null. Example: id X with resource_record.xml gives
     * <filesDir>/fc_resources/X/resource_record.xml.
     */
    public static File getCloudResourceRecordXml(String id, String strResPicInfoFileName, Context context) {
        if (id == null || strResPicInfoFileName == null) {
            return null;
        }
        File file = new File(context.getFilesDir() + File.separator + "fc_resources",
                id + File.separator + strResPicInfoFileName);
        return file;
    }

    /**
     * Reads the device_<deviceId> element into a new MiuiCloudResRecord and keeps the document on
     * it. The id 00000000 returns an empty record without reading anything. Returns null when the
     * document, root or device element is absent, and also when any required tag is missing or a
     * number fails to parse, since item(0) then yields null or parseInt throws and the catch ends
     * in null.
     */
    public static MiuiCloudResRecord parseRecordXml(String deviceId, Document mRecordDocument) {
        if (mRecordDocument == null) {
            Log.e(TAG, "parseRecordXml document null");
            return null;
        }
        Element rootElement = mRecordDocument.getDocumentElement();
        if (rootElement == null) {
            Log.e(TAG, "parseRecordXml rootElement null");
            return null;
        }
        if ("00000000".equals(deviceId)) {
            return new MiuiCloudResRecord();
        }
        NodeList items = rootElement.getElementsByTagName("device_" + deviceId);
        if (items == null || items.getLength() <= 0) {
            Log.e(TAG, "parseRecordXml items: " + items);
            return null;
        }
        // If the device tag appears more than once, only the first match is read.
        Element element = (Element) items.item(0);
        MiuiCloudResRecord device_record = new MiuiCloudResRecord();
        try {
            device_record.mDeviceId = element.getElementsByTagName("deviceId").item(0).getTextContent();
            device_record.mVersion = Integer.parseInt(element.getElementsByTagName("version").item(0).getTextContent());
            device_record.mDisabled = Boolean.parseBoolean(element.getElementsByTagName("disabled").item(0).getTextContent());
            device_record.mDisableDynamic = Boolean.parseBoolean(element.getElementsByTagName("disable_dynamic").item(0).getTextContent());
            device_record.mType = Integer.parseInt(element.getElementsByTagName("type").item(0).getTextContent());
            device_record.mPicSuffix = element.getElementsByTagName("picture_suffix").item(0).getTextContent();
            // show_new_feature is optional: without the tag the record keeps its default value.
            NodeList show_new_feature = element.getElementsByTagName("show_new_feature");
            if (show_new_feature != null) {
                Node node = show_new_feature.item(0);

                if (node != null) {
                    device_record.mShowNewFeature = Boolean.parseBoolean(node.getTextContent());
                }
            }

            device_record.mPicNum1FindHeadset = Integer.parseInt(element.getElementsByTagName("find").item(0).getTextContent());
            device_record.mPicNum2Connecting = Integer.parseInt(element.getElementsByTagName("connecting").item(0).getTextContent());
            device_record.mPicNum3ConnectSuccess = Integer.parseInt(element.getElementsByTagName("connected").item(0).getTextContent());
            device_record.mPicNum4ResetHeadset = Integer.parseInt(element.getElementsByTagName("reset").item(0).getTextContent());
            // settings and interval_settings are optional, unlike the other picture counts and
            // intervals, which must all be present.
            if (element.getElementsByTagName("settings") != null && element.getElementsByTagName("settings").getLength() != 0) {
                device_record.mPicNum5SettingsHeadset = Integer.parseInt(element.getElementsByTagName("settings").item(0).getTextContent());
            }

            device_record.mIntervalFind = Integer.parseInt(element.getElementsByTagName("interval_find").item(0).getTextContent());
            device_record.mIntervalConnecting = Integer.parseInt(element.getElementsByTagName("interval_connecting").item(0).getTextContent());
            device_record.mIntervalSuccess = Integer.parseInt(element.getElementsByTagName("interval_connected").item(0).getTextContent());
            device_record.mIntervalReset = Integer.parseInt(element.getElementsByTagName("interval_reset").item(0).getTextContent());
            if (element.getElementsByTagName("interval_settings") != null && element.getElementsByTagName("interval_settings").getLength() != 0) {
                device_record.mIntervalSettings = Integer.parseInt(element.getElementsByTagName("interval_settings").item(0).getTextContent());
            }
            device_record.mIntervalAnimationCheck = Integer.parseInt(element.getElementsByTagName("interval_animation_check").item(0).getTextContent());
            device_record.mIntervalAlphaAnimation = Integer.parseInt(element.getElementsByTagName("interval_alpha_animation").item(0).getTextContent());
            device_record.mFindIndexZero = Boolean.parseBoolean(element.getElementsByTagName("find_index_zero").item(0).getTextContent());
            device_record.mGoConnectingDirect = Boolean.parseBoolean(element.getElementsByTagName("go_connecting_direct").item(0).getTextContent());
            device_record.mUseBackgroundPicture = Boolean.parseBoolean(element.getElementsByTagName("use_background_picture").item(0).getTextContent());
            // Only types 2 and 3 read these extra tags; for other types they are ignored even when
            // present.
            if (device_record.mType == 2 || device_record.mType == 3) {
                device_record.mDeviceName = element.getElementsByTagName("deviceName").item(0).getTextContent();
                device_record.mLayout = Integer.parseInt(element.getElementsByTagName("layout").item(0).getTextContent());
                device_record.mTwsHeadset = Boolean.parseBoolean(element.getElementsByTagName("tws_headset").item(0).getTextContent());
                device_record.mHasMoreSettings = Boolean.parseBoolean(element.getElementsByTagName("has_more_settings").item(0).getTextContent());
                // mini_version_settings is required only when has_more_settings is true.
                if (device_record.mHasMoreSettings) {
                    device_record.mMiniVersionSettings = Long.parseLong(element.getElementsByTagName("mini_version_settings").item(0).getTextContent());
                }

                device_record.mFindAnimationOneShot = Boolean.parseBoolean(element.getElementsByTagName("find_animation_one_shot").item(0).getTextContent());
                // reset_seconds is optional in the same way as show_new_feature.
                NodeList reset_seconds = element.getElementsByTagName("reset_seconds");
                if (reset_seconds != null) {
                    Node node = reset_seconds.item(0);

                    if (node != null) {
                        device_record.mResetSeconds = Integer.parseInt(node.getTextContent());
                    }
                }

            }
            device_record.mRecordDocument = mRecordDocument;
            if (VDBG) {
                Log.d(TAG, "parseRecordXml " + device_record.toString());
            }
            return device_record;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the version in the shared cloud record under the 00000000 folder is
     * strictly greater than onlineDevInfo.mVersion, for a device of type 2 or 3 whose allow_sync
     * is true; allow_sync is also written back into onlineDevInfo.mAllowSync. An empty mac, a
     * missing or empty cloud file, an absent device entry or tag, or a bad number all give false,
     * most of them through the catch. Example: cloud 5 against local 3 gives true, 3 against 3
     * gives false.
     */
    public synchronized static boolean needUpdateCloudResource(String mac, Context context,
            MiuiCloudResRecord onlineDevInfo) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        try {
            File resourcReocordXml = new File(
                    context.getFilesDir()
                            + File.separator
                            + "fc_resources"
                            + File.separator
                            + "00000000"
                            + File.separator
                            + "resource_record.xml"); //cloud resource record file
            Document docCloudResRecord = loadResourceRecordXml(resourcReocordXml);
            // A cloudControlRecord element must exist somewhere in the document before the device
            // lookup goes on.
            Element root = (Element) docCloudResRecord.getElementsByTagName("cloudControlRecord").item(0);
            if (root == null) {
                Log.e(TAG, "needUpdateCloudResource root node null error!");
                //cloud resource record file error
                return false;
            } else {
                Element rootElement = docCloudResRecord.getDocumentElement();
                if (rootElement == null) {
                    Log.e(TAG, "needUpdateCloudResource rootElement null");
                    return false;
                }
                // Looks the device up by the record's own deviceId, not by the mac argument.
                NodeList items = rootElement.getElementsByTagName("device_" + onlineDevInfo.mDeviceId);
                Element element = (Element) items.item(0);
                if (onlineDevInfo.mType == 2 || onlineDevInfo.mType == 3) {
                    onlineDevInfo.mAllowSync = Boolean.parseBoolean(
                            element.getElementsByTagName("allow_sync").item(0).getTextContent());
                    if (!onlineDevInfo.mAllowSync) {
                        return false;
                    }
                    int version = Integer.parseInt(element.getElementsByTagName("version")
                            .item(0).getTextContent());
                    return version > onlineDevInfo.mVersion;

                } else {//other types are not synced
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads the service class by name and calls its static getInstance through reflection; any
     * failure, such as the class not being found, is logged and yields null.
     */
    private static Object getMiuiFastConnectServiceinstance() {
        Object miuiFastConnectService = null;
        try {
            Class<?> miuiFastConnectServiceClass = Class.forName(FEATURE_FAST_CONNECT_SERVICE);
            Method getRemoteController = miuiFastConnectServiceClass.getDeclaredMethod("getInstance");
            miuiFastConnectService = getRemoteController.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "getMiuiFastConnectServiceinstance Exception = " + e);
            e.printStackTrace();
        }return miuiFastConnectService;
    }

    /**
     * Looks up fetchCloudForSettings(String, int) only among methods declared directly on c's
     * runtime class, so an inherited one would not be found; lookup and invocation failures are
     * logged and swallowed.
     */
    private static void doFetchCloudForSettings(Object c, String mac, int version) {
        try {
            Method createInstance = c.getClass().getDeclaredMethod("fetchCloudForSettings",
                    String.class, int.class);
            createInstance.invoke(c, mac, version);

        } catch (Exception e) {
            Log.e(TAG, "doFetchCloudForSettings Exception = " + e);
            e.printStackTrace();
        }
    }
}
