/*
 * Keeps per-package caches of device names, RSSI values, country region prefixes and device icon
 * files under the app's files directory. Each cache refreshes itself from HTTP endpoints whose
 * hosts and paths come from the ConfigNetDeviceInfo.json asset. Lookups check a small in-memory
 * list first, then local JSON files named by the epoch millis at which they were saved, then the
 * server, and the server path is gated by the traffic controller. Each list folder keeps only its
 * newest timestamp file and refetches after 2592000 seconds (30 days), and updateCachedInfo
 * rechecks each package at most once a day after a successful check. Missing icons are queued in
 * mTaskQueue and announced to a handler on a private HandlerThread, and cleanUp must be called to
 * stop that thread and unregister the locale receiver.
 */
package com.android.bluetooth.ble.app.confignet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceUtils2;

import app.http.ServerHost;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import miui.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance owns a HandlerThread, a locale-change receiver and a reference to the process-wide
 * cookie manager, and cleanUp releases the first two. The string key called reason in most methods
 * is matched against the "package" field of the asset entries, and it names the per-package
 * subfolders and traffic quota keys.
 */
public class MiuiConfigNetDownloadManager {
    private static final String TAG = "MiuiConfigNetDownloadManager";
    private Context mContext;
    TrafficController mMiuiConfigNetTrafficControl;
    private DownloadHandler mHandler;
    /**
     * Icon resources live at
     * <filesDir>/config/ConfigNet/resource/<deviceId>/<timestampMillis>/big_icon.<ext>. Only the
     * newest timestamp folder per device survives a lookup.
     */
    private static final String DEVICE_RESOURCE_FOLDER_BASE = File.separator + "config" + File.separator + "ConfigNet/resource";
    private String mResourcePath;
    /**
     * Device list files live at
     * <filesDir>/config/ConfigNet/info/<locale>/<package>/<timestampMillis>, so each locale keeps
     * its own copy of the list.
     */
    private static final String DEVICE_LIST_FOLDER_BASE = File.separator + "config" + File.separator + "ConfigNet/info/";
    private String mInfoPath;
    /**
     * RSSI list files follow the same <locale>/<package>/<timestampMillis> layout as the device
     * list.
     */
    private static final String RSSI_LIST_FOLDER_BASE = File.separator + "config" + File.separator + "ConfigNet/rssi/";
    private String mCountryCodePath;
    private static final String DEVICE_MODEL = "ro.product.device";
    private static final String COOKIE_KEY = "cookie_key";
    private static final String COOKIE_LANGUAGE = "cookie_language";
    private static final String APP_PLATFORM = "app_platform";
    private static final String INCLUDE_GRAY = "include_gray";
    private static final String BIG_ICON = "big_icon";
    private static final String RESULT = "result";
    private static final String COUNTRY = "country";
    private static final String REGION = "region";
    private static final String DOMAIN = "domain";
    private static final String URL = "url";
    private static final String ALL = "all";
    private static final String DOMIN = "domin";
    private static final String CONFIGLIST = "configlist";
    private static final String RSSILIST = "rssilist";
    private static final String CONFIGINFO = "configinfo";
    /**
     * Country files have no locale segment:
     * <filesDir>/config/ConfigNet/countrycode/<package>/<timestampMillis>.
     */
    private static final String COUNTRY_CODE_FOLDER_BASE = File.separator + "config" + File.separator + "ConfigNet/countrycode/";
    private static final String MESSAGE_OK = "ok";
    private static final String MESSAGE = "message";
    private static final String ALL_PRODUCT_CONFIG_LIST = "all_product_config_list";
    private static final String PRODUCT_CONFIG_LIST = "product_config_list";
    private static final String MODEL = "model";
    private static final int MSG_DOWNLOAD_COMPLETE = 1;
    /**
     * Sent to the handler by getDevPath with arg1 set to the device id and obj set to the package
     * name, right after the matching task has been added to mTaskQueue.
     */
    private static final int MSG_DOWNLOAD_DEVICE_INFO = 2;

    private static final String PDIDS = "pdids";
    private static final String PD_ID = "pd_id";
    private static final String PD_NAME = "pd_name";
    private static final String PHONEKEY = "phoneKey";
    private static final String RSSI = "rssi";
    /**
     * Level 2 is Log.VERBOSE. When this is enabled, requests ask for gray (beta) entries as
     * development builds do, and getPackageInfo adds a "staging-" host prefix on the CN and region
     * paths.
     */
    private boolean DBG_TEST = Log.isLoggable("MiuiConfignetTest", 2);
    private BroadcastReceiver mBroadcastReceiver = null;
    private LinkedList mTaskQueue;
    /**
     * Replaced in the constructor by DeviceUtils2.getRegion(). It is sent to the country endpoints
     * and compared with the "country" field of their entries.
     */
    private String mCountry = "CN";
    /**
     * Per-package time of the last successful country check, stored as a millis string.
     * updateCachedInfo parses it and rechecks once 86400 seconds have passed.
     */
    private HashMap mLastContryRegionChecked = null;
    /**
     * Per-package time of the last successful device-list check, in the same millis-string form as
     * the country map.
     */
    private HashMap mLastAllDeviceChecked = null;
    /**
     * Per-package time of the last successful RSSI-list check, in the same millis-string form as
     * the country map.
     */
    private HashMap mLastRssiChecked = null;
    /**
     * Package name to region prefix such as the "region" value of a country entry. getPackageInfo
     * prepends it to the domain on non-CN builds.
     */
    private HashMap mCountryArea = null;
    /**
     * DeviceInfoEntry items pushed at the head by the name lookups, including entries with an
     * empty name after a failed fetch. getDeviceName returns those empty names without asking
     * again, until a device-list refresh replaces this list.
     */
    private LinkedList mDevcieInMemory = null;
    /**
     * NetConfigItem items from the RSSI lookups, where a failed fetch stores "0" with an empty
     * package. updateCachedInfo replaces the list after an RSSI-list refresh.
     */
    private LinkedList mRssiInMemory = null;
    private HashMap mDeviceName = null;
    private LinkedList mScanTask = null;

    private FileDownloader downloadUtil;
    /**
     * Set only when the default CookieHandler is a CookieManager. When it stays null, addCookie
     * and cleanCookie return at once and requests carry no cookies.
     */
    private CookieManager mCookieManager;
    HandlerThread mThread;


    public MiuiConfigNetDownloadManager(Context context) {
        mContext = context;
        mMiuiConfigNetTrafficControl = new TrafficController(context);
        mResourcePath = mContext.getFilesDir() + DEVICE_RESOURCE_FOLDER_BASE;
        mInfoPath = mContext.getFilesDir() + DEVICE_LIST_FOLDER_BASE;
        mCountryCodePath = mContext.getFilesDir() + COUNTRY_CODE_FOLDER_BASE;
        mLastContryRegionChecked = new HashMap();
        mLastAllDeviceChecked = new HashMap();
        mLastRssiChecked = new HashMap();
        mScanTask = new LinkedList();
        mDeviceName = new HashMap();
        mTaskQueue = new LinkedList();
        mCountryArea = new HashMap();
        mDevcieInMemory = new LinkedList();
        mRssiInMemory = new LinkedList();
        // The country is read once here, while checkBuildRegion reads the region again on every
        // call.
        mCountry = DeviceUtils2.getRegion();
        Log.d(TAG, "the country is " + mCountry);
        // Everything from the handler thread on sits in one try block, so a failure leaves the
        // later members, such as the handler, downloader or receiver, null for the rest of the
        // instance's life.
        try {
            mThread = new HandlerThread("ConfigNetControl");
            // The thread must be started before getLooper, which blocks until the looper exists,
            // and the handler is bound to that looper so its messages run off the caller's thread.
            mThread.start();
            Looper threadLooper = mThread.getLooper();
            mHandler = new DownloadHandler(this, threadLooper);
            if (downloadUtil == null) {
                downloadUtil = new FileDownloader(this);
            }
            CookieHandler localCookieHandler = CookieHandler.getDefault();
            // When no default handler exists, a new CookieManager becomes the process-wide
            // default, so HttpURLConnection requests anywhere in the process use it.
            if (localCookieHandler == null) {
                localCookieHandler = new CookieManager();
                CookieHandler.setDefault(localCookieHandler);
            }
            if ((localCookieHandler instanceof CookieManager)) {
                mCookieManager = ((CookieManager) localCookieHandler);
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            // Registered for ACTION_LOCALE_CHANGED only. The locale matters because the device and
            // RSSI folders and the locale cookie are keyed by getLocaleString.
            mBroadcastReceiver = new LocaleChangeReceiver(this);
            mContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Accessors used by the helper classes of this package.
    static Context getContext(MiuiConfigNetDownloadManager manager) {
        return manager.mContext;
    }

    static HashMap getDeviceNameMap(MiuiConfigNetDownloadManager manager) {
        return manager.mDeviceName;
    }

    static DownloadHandler getHandler(MiuiConfigNetDownloadManager manager) {
        return manager.mHandler;
    }

    static LinkedList getTaskQueue(MiuiConfigNetDownloadManager manager) {
        return manager.mTaskQueue;
    }

    /**
     * Runs handleDownloadHttp on the calling thread, so the caller decides which thread starts the
     * file download.
     */
    static void startDownload(MiuiConfigNetDownloadManager manager, DownloadTask downloadTask) {
        manager.handleDownloadHttp(downloadTask);
    }

    /**
     * True only when the region is non-empty and equals "CN" in any case. An empty region or an
     * exception gives false, which selects the global path.
     */
    private boolean checkBuildRegion() {
        try {
            String buildRegion = DeviceUtils2.getRegion();
            if (!TextUtils.isEmpty(buildRegion) && buildRegion.equalsIgnoreCase("CN")) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The boolean tells updateCachedInfo whether to stamp the check time and load the prefix.
     * Every exit returns true except a freshly created or replaced folder and an OK response with
     * an empty result, so errors, quota refusals and bad responses still count as checked for a
     * day.
     */
    private boolean CountryUpdated(String reason) {
        try {
            if (checkBuildRegion()) {
                Log.d(TAG, "CountryUpdated cn");
                return true;
            }
            String countrycodePath = mContext.getFilesDir() + COUNTRY_CODE_FOLDER_BASE + reason;
            Log.d(TAG, "CountryUpdated global " + countrycodePath);
            File mConuntryCodeFile = new File(countrycodePath);
            long lastCheckedTime = 0;
            // A missing folder is created and the method returns false without downloading. No
            // stamp is recorded, so the next updateCachedInfo call comes back here and, finding an
            // empty folder, fetches.
            if (!mConuntryCodeFile.exists()) {
                mConuntryCodeFile.mkdirs();
                return false;
            }
            if (!mConuntryCodeFile.isDirectory()) {

                Log.d(TAG, "CountryUpdated file is not dir");
                mConuntryCodeFile.delete();
                mConuntryCodeFile.mkdirs();
                return false;
            }
            // Keeps only the newest timestamp file, whatever the listing order. Example: names
            // 100, 300, 200 give last=100, then 300 deletes file 100 and sets last=300, then 200
            // is older and is deleted, leaving 300. A non-numeric name makes Long.valueOf throw,
            // which the outer catch turns into true.
            final File[] mfiles = mConuntryCodeFile.listFiles();
            if (mfiles != null && mfiles.length > 0) {
                for (File mResouucePathFile : mfiles) {
                    if (0 != lastCheckedTime && !mResouucePathFile.isDirectory()
                            && lastCheckedTime > Long.valueOf(mResouucePathFile.getName())) {
                        mResouucePathFile.delete();
                    } else if (0 != lastCheckedTime && !mResouucePathFile.isDirectory()
                            && lastCheckedTime <= Long.valueOf(mResouucePathFile.getName())) {
                        File reDundencyfile = new File(countrycodePath + File.separator + lastCheckedTime);
                        if (reDundencyfile.exists()) {
                            reDundencyfile.delete();
                        }
                        lastCheckedTime = Long.valueOf(mResouucePathFile.getName());

                    } else if (0 == lastCheckedTime && !mResouucePathFile.isDirectory()) {
                        lastCheckedTime = Long.valueOf(mResouucePathFile.getName());
                    } else if (mResouucePathFile.isDirectory()) {
                        // File.delete removes only an empty directory, so a subdirectory with
                        // contents stays.
                        mResouucePathFile.delete();
                    }
                }
            }
            long now = System.currentTimeMillis();
            long diff = 0;
            if (0 != lastCheckedTime) {
                // The age is an absolute difference in seconds, so a file stamped in the future,
                // for example after the clock moved back, also counts as fresh while it is within
                // 30 days of now.
                diff = Math.abs(lastCheckedTime - now) / 1000;
            }
            // 2592000 seconds is 30 days. A newer file means no request at all.
            if (0 != lastCheckedTime && diff < 2592000L) {
                Log.e(TAG, "no need to update country code");
                return true;
            }

            // A refusal from the daily quota for this package and the region type still returns
            // true, so the caller stamps the check and does not retry until the next day.
            if (!mMiuiConfigNetTrafficControl.canDownloadToday(reason, REGION)) {
                return true;
            }
            String countryCodeAddress = getPackageInfo(reason, REGION, ALL);
            // The URL has the form <address>?&data=<URL-encoded JSON>, for example
            // ...?&data=%7B%22country%22%3A%22IN%22%7D for country IN.
            String countryCodeUrl = countryCodeAddress + "?" + "&data=";
            String domian = getPackageInfo(reason, REGION, DOMIN);


            JSONObject jsonObject = new JSONObject();
            jsonObject.put(COUNTRY, mCountry);
            countryCodeUrl = countryCodeUrl + URLEncoder.encode(jsonObject.toString(), "UTF-8");

            // No cookies are sent here because highPriority is false. An empty reply, returned on
            // any failure, makes the JSONObject constructor throw, and the catch returns true.
            String response = sendHttpRequest(countryCodeUrl, countryCodeAddress, true, reason, false, domian, "");

            JSONObject mResonseJson = new JSONObject(response);
            if (!mResonseJson.optString(MESSAGE).equalsIgnoreCase(MESSAGE_OK)) {
                Log.e(TAG, "need update, but the country info return error");
                mMiuiConfigNetTrafficControl.setIllegalInquire(reason, REGION);
                return true;
            } else {
                JSONArray resultJson = mResonseJson.optJSONArray(RESULT);
                if (null != resultJson && resultJson.length() > 0) {
                    // The new file is named by the current millis. The older file is removed by
                    // the scan on the next run.
                    writeFile(countrycodePath, countrycodePath + File.separator + System.currentTimeMillis(), resultJson.toString());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Same keep-newest scan and 30-day rule as the country check, but per locale and with the
     * config-list quota. When the folder has just been created it is empty, so the method goes on
     * to fetch, unlike the country check. It returns false when the folder cannot be created or is
     * replaced, and when the server sends an empty list.
     */
    private boolean DeviceListUpdated(String reason) {
        try {
            String localPath = mContext.getFilesDir() + DEVICE_LIST_FOLDER_BASE + getLocaleString(Locale.getDefault()) + File.separator + reason;

            File mLocalFile = new File(localPath);
            if (!mLocalFile.exists()) {
                mLocalFile.mkdirs();
            }
            if (!mLocalFile.exists()) {
                return false;
            } else if (!mLocalFile.isDirectory()) {
                Log.d(TAG, "devicelist file is not dir");
                mLocalFile.delete();
                mLocalFile.mkdirs();
                return false;

            }
            final File[] mfiles = mLocalFile.listFiles();
            long lastCheckedTime = 0;
            for (File mResouucePathFile : mfiles) {
                if (0 != lastCheckedTime && !mResouucePathFile.isDirectory()
                        && lastCheckedTime > Long.valueOf(mResouucePathFile.getName())) {
                    mResouucePathFile.delete();
                } else if (0 != lastCheckedTime && !mResouucePathFile.isDirectory()
                        && lastCheckedTime <= Long.valueOf(mResouucePathFile.getName())) {
                    File reDundencyfile = new File(localPath + File.separator + lastCheckedTime);
                    if (reDundencyfile.exists()) {
                        reDundencyfile.delete();
                    }
                    lastCheckedTime = Long.valueOf(mResouucePathFile.getName());

                } else if (0 == lastCheckedTime && !mResouucePathFile.isDirectory()) {
                    lastCheckedTime = Long.valueOf(mResouucePathFile.getName());
                } else if (mResouucePathFile.isDirectory()) {
                    mResouucePathFile.delete();
                }

            }

            // The age in seconds is compared with 2592000 (30 days). When no file is found,
            // lastCheckedTime stays 0 and an update is needed.
            long now = System.currentTimeMillis();
            long diff = 0;
            if (0 != lastCheckedTime) {
                diff = Math.abs(lastCheckedTime - now) / 1000;
            }
            boolean needUpdate = false;
            if (0 != lastCheckedTime && diff < 2592000L) {
                needUpdate = false;
            } else {
                needUpdate = true;
            }
            Log.d(TAG, "need update device list " + needUpdate);
            if (needUpdate) {
                if (!mMiuiConfigNetTrafficControl.canDownloadToday(reason, CONFIGLIST)) {
                    return true;
                }
                String deviceListAddress = getPackageInfo(reason, CONFIGLIST, ALL);
                String domian = getPackageInfo(reason, CONFIGLIST, DOMIN);

                Log.d(TAG, "update the device list  " + deviceListAddress);
                Log.d(TAG, "update the domin list  " + domian);


                JSONObject jsonObject = new JSONObject();
                // app_platform 0 and include_gray make up the request body. Gray entries are
                // requested on development builds or when DBG_TEST is on.
                jsonObject.put(APP_PLATFORM, 0);
                if (Build.IS_DEVELOPMENT_VERSION || DBG_TEST) {
                    Log.d(TAG, "current version is dev!");
                    jsonObject.put(INCLUDE_GRAY, true); //get beta version info
                } else {
                    jsonObject.put(INCLUDE_GRAY, false); //get stable version info
                }
                String requestUrl = deviceListAddress + "?data=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
                // The cookie spec concatenates both constant names, so both indexOf checks in
                // sendHttpRequest match and both the locale and auth_key cookies are sent.
                String response = sendHttpRequest(requestUrl, deviceListAddress, true, reason, true, domian, COOKIE_LANGUAGE + COOKIE_KEY);

                Log.e(TAG, "need update, the devicelist info return  " + response);

                JSONObject mResonseJson = new JSONObject(response);
                if (!mResonseJson.optString(MESSAGE).equalsIgnoreCase(MESSAGE_OK)) {
                    Log.e(TAG, "need update, but the devicelist info return error");
                    mMiuiConfigNetTrafficControl.setIllegalInquire(reason, CONFIGLIST);
                    return true;
                } else {
                    JSONObject resultJson = mResonseJson.optJSONObject(RESULT);
                    // Only the all_product_config_list array inside the result object is stored.
                    // getDeviceNameFromLocalOrServer and getPictureUrl later read it as an array
                    // of entries with pd_id, pd_name and big_icon.
                    JSONArray deviceListJsonArray = resultJson.optJSONArray(ALL_PRODUCT_CONFIG_LIST);
                    if (null != deviceListJsonArray && deviceListJsonArray.length() > 0) {
                        writeFile(localPath, localPath + File.separator + System.currentTimeMillis(), deviceListJsonArray.toString());
                        return true;
                    } else {
                        Log.e(TAG, ALL_PRODUCT_CONFIG_LIST + " empty ");
                        // An empty list is reported to the traffic controller and returns false,
                        // so updateCachedInfo records no stamp and tries again on its next call.
                        mMiuiConfigNetTrafficControl.setIllegalInquire(reason, CONFIGLIST);
                        return false;
                    }
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Mirrors DeviceListUpdated for the RSSI list. The differences are the rssilist quota key, the
     * product device property sent as phoneKey, and a result that is stored directly as a JSON
     * array.
     */
    private boolean RssiListUpdated(String reason) {
        try {
            String localPath = mContext.getFilesDir() + RSSI_LIST_FOLDER_BASE + getLocaleString(Locale.getDefault()) + File.separator + reason;

            File mLocalFile = new File(localPath);
            if (!mLocalFile.exists()) {
                mLocalFile.mkdirs();
            }
            if (!mLocalFile.exists()) {
                return false;
            } else if (!mLocalFile.isDirectory()) {
                Log.d(TAG, "rssilist file is not dir");
                mLocalFile.delete();
                mLocalFile.mkdirs();
                return false;
            }
            final File[] mfiles = mLocalFile.listFiles();
            long lastCheckedTime = 0;
            for (File mResouucePathFile : mfiles) {
                if (0 != lastCheckedTime && !mResouucePathFile.isDirectory()
                        && lastCheckedTime > Long.valueOf(mResouucePathFile.getName())) {
                    mResouucePathFile.delete();
                } else if (0 != lastCheckedTime && !mResouucePathFile.isDirectory()
                        && lastCheckedTime <= Long.valueOf(mResouucePathFile.getName())) {
                    File reDundencyfile = new File(localPath + File.separator + lastCheckedTime);
                    Log.d(TAG, "delete rssifile: " + reDundencyfile);
                    if (reDundencyfile.exists()) {
                        reDundencyfile.delete();
                    }
                    lastCheckedTime = Long.valueOf(mResouucePathFile.getName());

                } else if (0 == lastCheckedTime && !mResouucePathFile.isDirectory()) {
                    lastCheckedTime = Long.valueOf(mResouucePathFile.getName());
                } else if (mResouucePathFile.isDirectory()) {
                    mResouucePathFile.delete();
                }

            }
            long now = System.currentTimeMillis();
            long diff = 0;
            if (0 != lastCheckedTime) {
                diff = Math.abs(lastCheckedTime - now) / 1000;
            }
            boolean needUpdate = false;
            if (0 != lastCheckedTime && diff < 2592000L) {
                needUpdate = false;
            } else {
                needUpdate = true;
            }
            Log.d(TAG, "need update rssi list" + needUpdate);
            if (needUpdate) {
                if (!mMiuiConfigNetTrafficControl.canDownloadToday(reason, RSSILIST)) {
                    return true;
                }
                String rssiListAddress = getPackageInfo(reason, RSSILIST, ALL);
                String domian = getPackageInfo(reason, RSSILIST, DOMIN);
                Log.d(TAG, "update the rssi list " + rssiListAddress);
                Log.d(TAG, "update the domin list" + domian);

                JSONObject reqJson = new JSONObject();
                // ro.product.device identifies this phone model, so the server can return the RSSI
                // entries meant for it.
                reqJson.put(PHONEKEY, SystemProperties.get(DEVICE_MODEL));
                if (Build.IS_DEVELOPMENT_VERSION || DBG_TEST) {
                    Log.d(TAG, "current version is dev!");
                    reqJson.put(INCLUDE_GRAY, true); //get beta version info
                } else {
                    reqJson.put(INCLUDE_GRAY, false); //get stable version info
                }
                String requestUrl = rssiListAddress + "?" + "data=" + URLEncoder.encode(reqJson.toString(), "UTF-8");

                String response = sendHttpRequest(requestUrl, rssiListAddress, true, reason, true, domian, COOKIE_LANGUAGE + COOKIE_KEY);
                Log.d(TAG, "need update, the rssilist info return " + response);
                JSONObject mResonseJson = new JSONObject(response);
                if (!mResonseJson.optString(MESSAGE).equalsIgnoreCase(MESSAGE_OK)) {
                    Log.e(TAG, "need update, but the rssilist info return error");
                    mMiuiConfigNetTrafficControl.setIllegalInquire(reason, RSSILIST);
                    return true;
                } else {
                    JSONArray resultJson = mResonseJson.optJSONArray(RESULT);
                    if (null != resultJson && resultJson.length() > 0) {
                        // Entries in this file are read later by getRssiNumFromLocalOrServer by
                        // pd_id and rssi.
                        writeFile(localPath, localPath + File.separator + System.currentTimeMillis(), resultJson.toString());
                        return true;
                    } else {
                        Log.e(TAG, "rssi_list empty");
                        mMiuiConfigNetTrafficControl.setIllegalInquire(reason, RSSILIST);
                        return false;
                    }
                }
            } else {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Downloads one icon into a new timestamp folder and hands completion to a DownloadCallback
     * bound to this manager and the task.
     */
    private void handleDownloadHttp(final DownloadTask downloadTask) {
        Log.d(TAG, "handle DownloadHttp: " + downloadTask.deviceId);

        // The extension is the text after the last dot of the URL. Example: ".../icon.png" gives
        // "png", while ".../icon.png?v=2" gives "png?v=2", which fails the pattern and becomes
        // "default".
        final String[] url = downloadTask.url.split("\\.");
        String extName = url[url.length - 1];
        try {
            if (!extName.matches("^[a-z0-9A-Z]+$")) {
                extName = "default";
            }

            // No download starts unless external storage reports MEDIA_MOUNTED. Otherwise only an
            // error is logged and the task is left as it is.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                StringBuilder filePath = new StringBuilder();
                // Target layout: <resource>/<deviceId>/<timestamp>/<resourceType>.<ext>, as getDevPath
                // reads it. A plain file that blocks the folder path is replaced by a folder.
                filePath.append(mResourcePath).append("/").append(downloadTask.deviceId).append("/").append(downloadTask.timestamp);
                File mResouucePathDir = new File(filePath.toString());
                Log.d(TAG, "handle DownloadHttp resource path");
                if (mResouucePathDir.exists()) {
                    if (mResouucePathDir.isFile()) {
                        Log.e(TAG, " file already exists");
                        mResouucePathDir.delete();
                        mResouucePathDir.mkdirs();
                    }
                } else {
                    mResouucePathDir.mkdirs();


                }
                // If the folder still cannot be created, the method returns without downloading or
                // calling back.
                if (!mResouucePathDir.exists()) {
                    return;
                }
                File destFile = null;
                filePath.append("/").append(downloadTask.resourceType).append(".").append(extName);
                Log.e(TAG, "handle DownloadHttp resource");
                destFile = new File(filePath.toString());
                if (null != destFile && destFile.exists()) {
                    Log.d(TAG, " file already exists");
                    // An existing file of the same name is removed first so the downloader writes
                    // a fresh copy.
                    destFile.delete();
                }
                // packageName goes to the downloader with the URL and target path. Folder naming
                // by task.timestamp makes this copy the newest folder for the device.
                downloadUtil.download(downloadTask.url, filePath.toString(), downloadTask.packageName, new DownloadCallback(this, downloadTask));
            } else {
                Log.e(TAG, "no storage");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of a big_icon file in the device's newest resource folder, or
     * null. A null return schedules a download in four cases: no device folder, no timestamp
     * subfolder, a newest folder older than 30 days, or an empty newest folder. A download is only
     * scheduled when getPictureUrl finds an entry and the traffic controller allows pictures for
     * the package.
     */
    public String getDevPath(int devId, String reason) {

        File mResouucePathFile = null;
        long lastCheckedTime = 0;
        mResouucePathFile = new File(mResourcePath + (File.separator + devId));
        try {
            if (!mResouucePathFile.exists()) {
                mResouucePathFile.mkdirs();
                Log.e(TAG, "resource not exist");
                String rssiNum = getPictureUrl(devId, reason);
                String[] urls = rssiNum.split(";");
                if (null != urls && urls.length == 2 && mMiuiConfigNetTrafficControl.checkPictureAllowed(reason)) {
                    // Each task has big_icon as its resource type and the current millis as its
                    // timestamp, so its folder sorts after any existing one. The message carries
                    // the device id and package so the handler can act on the queued task.
                    mTaskQueue.add(new DownloadTask(String.valueOf(devId), urls[0], BIG_ICON, System.currentTimeMillis() + "", urls[1]));
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_DEVICE_INFO, devId, 0, urls[1]));
                    mMiuiConfigNetTrafficControl.addPictureCount(1, reason);
                }
                return null;

            }
            final File[] mfiles = mResouucePathFile.listFiles();
            // Keeps the highest-numbered timestamp folder and deletes the others recursively.
            // Plain files directly under the device folder are ignored, and a non-numeric folder
            // name throws into the catch, which returns null.
            for (File destFile : mfiles) {
                if (destFile.isDirectory() && lastCheckedTime < Long.valueOf(destFile.getName())) {
                    if (0 != lastCheckedTime) {
                        File reDundencyFileParent = new File(mResourcePath + (File.separator + devId + File.separator + lastCheckedTime));
                        if (reDundencyFileParent.exists()) {
                            deleteFolder(reDundencyFileParent);
                        }
                    }
                    lastCheckedTime = Long.valueOf(destFile.getName());
                } else if (destFile.isDirectory() && lastCheckedTime > Long.valueOf(destFile.getName())) {
                    deleteFolder(destFile);
                }
            }
            long now = new Date().getTime();
            if (0 == lastCheckedTime) {
                Log.d(TAG, "resource not founded");
                String rssiNum = getPictureUrl(devId, reason);
                String[] urls = rssiNum.split(";");
                if (null != urls && urls.length == 2 && mMiuiConfigNetTrafficControl.checkPictureAllowed(reason)) {
                    mTaskQueue.add(new DownloadTask(String.valueOf(devId), urls[0], BIG_ICON, System.currentTimeMillis() + "", urls[1]));
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_DEVICE_INFO, devId, 0, urls[1]));
                    mMiuiConfigNetTrafficControl.addPictureCount(1, reason);
                }
                return null;
            }
            // Age in seconds of the newest folder. Above 2592000 (30 days), the icon is refetched
            // and null is returned, even though the old file still exists.
            long diff = java.lang.Math.abs((lastCheckedTime - now)) / 1000;

            final File downloadPath = new File(mResourcePath + (File.separator + devId + File.separator + lastCheckedTime));
            final File[] readFiles = downloadPath.listFiles();
            if (diff > 2592000L) {
                Log.d(TAG, "getDevicePath: resource outdate  = " + diff + " DEVICE_UPDATE_DATE_30_DAY = 2592000");
                String rssiNum = getPictureUrl(devId, reason);
                String[] urls = rssiNum.split(";");
                if (null != urls && urls.length == 2 && mMiuiConfigNetTrafficControl.checkPictureAllowed(reason)) {
                    mTaskQueue.add(new DownloadTask(String.valueOf(devId), urls[0], BIG_ICON, System.currentTimeMillis() + "", urls[1]));
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_DEVICE_INFO, devId, 0, urls[1]));
                    mMiuiConfigNetTrafficControl.addPictureCount(1, reason);
                }
                return null;
            } else {
                if (null == readFiles || readFiles.length == 0) {
                    String rssiNum = getPictureUrl(devId, reason);
                    String[] urls = rssiNum.split(";");

                    if (null != urls && urls.length == 2 && mMiuiConfigNetTrafficControl.checkPictureAllowed(reason)) {
                        mTaskQueue.add(new DownloadTask(String.valueOf(devId), urls[0], BIG_ICON, System.currentTimeMillis() + "", urls[1]));
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_DEVICE_INFO, devId, 0, urls[1]));
                        mMiuiConfigNetTrafficControl.addPictureCount(1, reason);
                    }
                    return null;
                } else {
                    // The first file whose name contains big_icon is returned. handleDownloadHttp
                    // names files <resourceType>.<ext>, so "big_icon.png" matches.
                    for (File destFile : readFiles) {
                        if (destFile.getName().indexOf(BIG_ICON) == -1) {
                            continue;
                        }
                        return destFile.getAbsolutePath();
                    }
                    return null;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Memory is searched first, and a cached entry with an empty name is returned as it is. Only
     * when no entry matches does the lookup move to the local files and the server.
     */
    public String getDeviceName(String reason, int deviceId) {
        if (null != mDevcieInMemory && mDevcieInMemory.size() > 0) {
            for (DeviceInfoEntry e : (LinkedList<DeviceInfoEntry>) mDevcieInMemory) {
                if (e != null && 0 != e.deviceId && e.deviceId == deviceId) {
                    Log.d(TAG, "device name = (memory info) " + e.deviceName);
                    return e.deviceName;
                }
            }
        }
        return getDeviceNameFromLocalOrServer(reason, deviceId);

    }

    /**
     * Returns "rssi:package" for a hit, a bare value from a memory entry without a package, or
     * "0". A memory miss tries each package of the asset in order through the local-or-server
     * lookup. A memory hit with a package refreshes that package's caches, which may replace the
     * memory list.
     */
    public String getRssiNum(int deviceId) {
        try {
            String deviceInfo = getAssertByName("ConfigNetDeviceInfo.json");
            Log.d(TAG, "get DeviceInfo json" + deviceInfo);
            JSONArray jsonArray = new JSONArray(deviceInfo);

            String packageName = "";
            String rssiNum = "0";
            rssiNum = getRssiNumInMemory(deviceId);
            if (rssiNum.equals("0")) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject info = (JSONObject) jsonArray.get(i);
                    packageName = info.getString("package");
                    Log.d(TAG, "get Rssi Package Name" + packageName);
                    rssiNum = getRssiNumFromLocalOrServer(packageName, deviceId);
                    if (rssiNum != "0") break;
                }
            } else {
                String[] info = rssiNum.split(":");
                if (null != info && info.length == 2) {
                    String config = info[1];
                    if (!TextUtils.isEmpty(config))
                        updateCachedInfo(config);
                }
            }
            return rssiNum;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Returns the first entry with a matching non-zero id: the bare value when its package is
     * empty, as for stored failures whose value is "0", otherwise "rssi:package". Id 0 never
     * matches.
     */
    public String getRssiNumInMemory(int deviceId) {
        try {
            if (!mRssiInMemory.isEmpty()) {
                Iterator<NetConfigItem> it = ((LinkedList<NetConfigItem>) mRssiInMemory).iterator();
                while (it.hasNext()) {
                    NetConfigItem e = it.next();
                    if (e != null && 0 != e.deviceId && e.deviceId == deviceId) {
                        Log.d(TAG, "rssi = (memory info) " + e.rssi + " " + e.packageName);
                        if (TextUtils.isEmpty(e.packageName)) {
                            return e.rssi;
                        }
                        return e.rssi + ":" + e.packageName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }


    /**
     * Refreshes the package's cached lists first, which may download and reset mRssiInMemory. It
     * then searches the local RSSI files for a matching pd_id with a non-empty rssi, and only then
     * asks the server under a per-device quota key such as "rssilist42" for device 42. Success
     * returns "rssi:package". Every failure reports to the traffic controller, stores a "0" entry,
     * and returns "0".
     */
    public String getRssiNumFromLocalOrServer(String reason, int deviceId) {
        try {
            updateCachedInfo(reason);
            String localPath = mContext.getFilesDir() + RSSI_LIST_FOLDER_BASE + getLocaleString(Locale.getDefault()) + File.separator + reason;

            if (TextUtils.isEmpty(reason)) {
                Log.e(TAG, "Rssi error packagename " + reason + "pdid = " + deviceId);
                return "0";
            }
            File mLocalFile = new File(localPath);
            if (!mLocalFile.exists() || !mLocalFile.isDirectory()) {
                ;
            } else {
                final File[] mfiles = mLocalFile.listFiles();
                if (null != mfiles && mfiles.length > 0) {
                    for (File destFile : mfiles) {
                        if (null != destFile && destFile.exists()) {
                            String file = localPath + File.separator + destFile.getName();
                            String content = readFile(file, "UTF-8");
                            Log.d(TAG, "check local rssi " + content);


                            JSONArray jsonArray = new JSONArray(content);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                int pd_id = jsonObject.optInt(PD_ID);
                                String rssi = jsonObject.optString(RSSI);
                                if (!TextUtils.isEmpty(rssi)
                                        && pd_id == deviceId) {
                                    Log.d(TAG, "device rssi = (local file)" + rssi);
                                    // The value found locally is remembered in memory with its
                                    // package, so getRssiNumInMemory can return "rssi:package"
                                    // next time.
                                    mRssiInMemory.push(new NetConfigItem(pd_id, rssi, reason));
                                    if (mRssiInMemory.size() >= 20) {
                                        mRssiInMemory.pop();
                                        Log.d(TAG, "rssi in memory size more than 20");
                                    }
                                    return rssi + ":" + reason;
                                }
                            }
                        }
                    }
                }
            }

            Log.d(TAG, "check rssi server");
            // The per-device key limits server lookups for this one device separately from the
            // whole-list download under plain rssilist.
            if (!mMiuiConfigNetTrafficControl.canDownloadToday(reason, (RSSILIST + String.valueOf(deviceId)))) {
                return "0";
            }
            String rssiList = getPackageInfo(reason, RSSILIST, ALL);
            JSONObject jsonObjectParam = new JSONObject();
            jsonObjectParam.put(PHONEKEY, SystemProperties.get(DEVICE_MODEL));
            if (Build.IS_DEVELOPMENT_VERSION || DBG_TEST) {
                Log.d(TAG, "current version is dev!");
                jsonObjectParam.put(INCLUDE_GRAY, true); //get beta version info
            } else {
                jsonObjectParam.put(INCLUDE_GRAY, false); //get stable version info
            }
            String requestUrl = rssiList + "?data=" + URLEncoder.encode(jsonObjectParam.toString(), "UTF-8");
            String domian = getPackageInfo(reason, RSSILIST, DOMIN);
            String result = sendHttpRequest(requestUrl,
                    rssiList, true, reason, true,
                    domian, COOKIE_LANGUAGE + COOKIE_KEY);
            JSONObject resultObject = new JSONObject(result);

            Log.d(TAG, "get the rssi info " + resultObject);
            if (!resultObject.optString(MESSAGE).equalsIgnoreCase(MESSAGE_OK)) {
                Log.e(TAG, "need update, but the rssilist info return error");
                mMiuiConfigNetTrafficControl.setIllegalInquire(reason, (RSSILIST + String.valueOf(deviceId)));
                mRssiInMemory.push(new NetConfigItem(deviceId, "0", ""));
                return "0";
            } else {
                JSONArray resultArray = resultObject.optJSONArray(RESULT);
                Log.d(TAG, "get the rssi info array " + resultArray);


                if (null != resultArray && resultArray.length() > 0) {
                    // Only the first returned entry is merged into the local list file, and only
                    // when no local entry already has its pd_id. The match below still scans every
                    // entry.
                    appendFile(resultArray.getJSONObject(0), localPath);
                }
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jsonObject = resultArray.getJSONObject(i);
                    if (null != jsonObject) {
                        String model = jsonObject.optString(MODEL);
                        int pd_id = jsonObject.optInt(PD_ID);
                        String rssi = jsonObject.optString(RSSI);
                        // A server entry counts only with a non-empty model and rssi and a
                        // non-zero pd_id equal to the requested id.
                        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(rssi)
                                && pd_id != 0 && pd_id == deviceId) {
                            mRssiInMemory.push(new NetConfigItem(deviceId, rssi, reason));
                            if (mRssiInMemory.size() >= 20) {
                                mRssiInMemory.pop();

                            }
                            return rssi + ":" + reason;
                        }
                    }
                }

            }
        } catch (Exception e) {
            mMiuiConfigNetTrafficControl.setIllegalInquire(reason, (RSSILIST + String.valueOf(deviceId)));
            e.printStackTrace();
        }
        Log.d(TAG, "fetch rssi info error");
        mMiuiConfigNetTrafficControl.setIllegalInquire(reason, (RSSILIST + String.valueOf(deviceId)));
        mRssiInMemory.push(new NetConfigItem(deviceId, "0", ""));
        return "0";
    }

    /**
     * Returns the device's pd_name, or "" for an empty package or id 0. The lookup reads the local
     * device-list files first and then asks the server for this id under a per-device configinfo
     * quota key. Unlike the RSSI lookup, it does not call updateCachedInfo itself.
     */
    public String getDeviceNameFromLocalOrServer(String reason, int deviceId) {
        try {
            String localPath = mContext.getFilesDir() + DEVICE_LIST_FOLDER_BASE + getLocaleString(Locale.getDefault()) + File.separator + reason;
            if (TextUtils.isEmpty(reason) || deviceId == 0) {
                Log.e(TAG, "error packagename " + reason + " pdid = " + deviceId);
                return "";
            }

            File mLocalFile = new File(localPath);
            if (!mLocalFile.exists() || !mLocalFile.isDirectory()) {
                ;
            } else {
                final File[] mfiles = mLocalFile.listFiles();
                if (null != mfiles && mfiles.length > 0) {
                    for (File destFile : mfiles) {
                        if (null != destFile && destFile.exists()) {
                            String file = localPath + File.separator + destFile.getName();
                            String content = readFile(file, "UTF-8");
                            Log.d(TAG, "check local device " + content);


                            JSONArray jsonArray = new JSONArray(content);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // With org.json, JSONObject.NULL.equals(null) is true, so this
                                // skips JSON null elements before the cast.
                                if (!jsonArray.get(i).equals(null)) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    int pd_id = jsonObject.optInt(PD_ID);
                                    String pd_name = jsonObject.optString(PD_NAME);
                                    if (!TextUtils.isEmpty(pd_name)
                                            && pd_id != 0 && pd_id == deviceId) {
                                        Log.d(TAG, "device name = (cached info) " + pd_name);
                                        // Remembers the name in memory with its package so
                                        // getDeviceName can answer without file access next time.
                                        mDevcieInMemory.push(new DeviceInfoEntry(deviceId, pd_name, reason));
                                        if (mDevcieInMemory.size() >= 20) {
                                            Log.d(TAG, "device in memory size more than 20");
                                            mDevcieInMemory.pop();
                                        }
                                        return pd_name;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (!mMiuiConfigNetTrafficControl.canDownloadToday(reason, (CONFIGINFO + String.valueOf(deviceId)))) {
                return "";
            }
            String deviceListAddress = getPackageInfo(reason, CONFIGINFO, ALL);
            JSONObject jsonObjectParam = new JSONObject();
            // pdids carries the single id as a string. The reply's result.product_config_list
            // array is searched for it.
            jsonObjectParam.put(PDIDS, String.valueOf(deviceId));
            jsonObjectParam.put(APP_PLATFORM, 0);
            if (Build.IS_DEVELOPMENT_VERSION || DBG_TEST) {
                Log.d(TAG, "current version is dev!");
                jsonObjectParam.put(INCLUDE_GRAY, true); //get beta version info
            } else {
                jsonObjectParam.put(INCLUDE_GRAY, false); //get stable version info
            }
            String requestUrl = deviceListAddress + "?" + "data=" + URLEncoder.encode(jsonObjectParam.toString(), "UTF-8");
            String domian = getPackageInfo(reason, CONFIGINFO, DOMIN);
            String result = sendHttpRequest(requestUrl,
                    deviceListAddress, true, reason, true,
                    domian, COOKIE_LANGUAGE + COOKIE_KEY);
            JSONObject resultObject = new JSONObject(result);

            Log.d(TAG, "get the device info " + resultObject);
            if (!resultObject.optString(MESSAGE).equalsIgnoreCase(MESSAGE_OK)) {
                Log.e(TAG, "need update, but the devicelist info return error");
                mMiuiConfigNetTrafficControl.setIllegalInquire(reason, (CONFIGINFO + String.valueOf(deviceId)));
                mDevcieInMemory.push(new DeviceInfoEntry(deviceId, "", ""));
                return "";
            } else {
                JSONObject resultObj = resultObject.optJSONObject(RESULT);
                JSONArray resultArray = resultObj.optJSONArray(PRODUCT_CONFIG_LIST);
                Log.d(TAG, "get the device info array " + resultArray);


                if (null != resultArray && resultArray.length() > 0) {
                    appendFile(resultArray.getJSONObject(0), localPath);
                }
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jsonObject = resultArray.getJSONObject(i);
                    if (null != jsonObject) {
                        String pd_name = jsonObject.optString(PD_NAME);
                        int pd_id = jsonObject.optInt(PD_ID);
                        String bicon = jsonObject.optString(BIG_ICON);
                        // A server entry must also have a non-empty big_icon to count, so a name
                        // is only returned for devices whose icon getPictureUrl could later find.
                        if (!TextUtils.isEmpty(pd_name) && !TextUtils.isEmpty(bicon)
                                && pd_id != 0 && pd_id == deviceId) {
                            mDevcieInMemory.push(new DeviceInfoEntry(deviceId, pd_name, reason));
                            if (mDevcieInMemory.size() >= 20) {
                                mDevcieInMemory.pop();
                            }
                            return pd_name;
                        }
                    }
                }

            }
        } catch (Exception e) {
            mMiuiConfigNetTrafficControl.setIllegalInquire(reason, (CONFIGINFO + String.valueOf(deviceId)));
            e.printStackTrace();
        }
        Log.d(TAG, "fetch device info error");
        mMiuiConfigNetTrafficControl.setIllegalInquire(reason, (CONFIGINFO + String.valueOf(deviceId)));
        // Stores an empty name for the id. getDeviceName then returns "" from memory without
        // repeating this lookup until the device list is refreshed.
        mDevcieInMemory.push(new DeviceInfoEntry(deviceId, "", ""));
        return "";
    }

    /**
     * Builds the folder and cookie form of a locale: language, plus "_" and country when a country
     * is set. Legacy codes are mapped first, so "iw" with country IL gives "he_IL", and English
     * with no country gives "en". A null locale or an exception gives "".
     */
    private static String getLocaleString(Locale locale) {
        String ret = "";
        if (locale == null) {
            return ret;
        }
        try {
            String language = locale.getLanguage();

            if (TextUtils.equals("iw", language)) {
                language = "he"; // correct deprecated "Hebrew"
            } else if (TextUtils.equals("ji", language)) {
                language = "yi"; // correct deprecated "Yiddish"
            } else if (TextUtils.equals("in", language)) {
                language = "id"; // correct deprecated "Indonesian"
            }
            String country = locale.getCountry();
            if (TextUtils.isEmpty(country)) {
                ret = language;
            } else {
                Log.d(TAG, "language " + language + "_" + country);
                ret = language + "_" + country;
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
        return ret;
    }

    /**
     * Runs the country, device-list and RSSI-list checks for one package, each at most once per
     * 86400 seconds (one day) after it succeeded. A failed check stores no stamp, so it runs again
     * on the next call. The country step is skipped on CN builds. Replacing a memory list after a
     * refresh drops names and values that may be out of date.
     */
    private void updateCachedInfo(String reason) {
        String countryCode = "";
        String deviceList = "";
        String rssiList = "";
        if (TextUtils.isEmpty(reason)) {
            Log.e(TAG, "MSG_UPDATE_ALL_DEVICE_INFOS But package name");
            return;
        }
        if (mLastContryRegionChecked != null) {
            countryCode = (String) mLastContryRegionChecked.get(reason);
        }
        if (mLastAllDeviceChecked != null) {
            deviceList = (String) mLastAllDeviceChecked.get(reason);
        }
        if (mLastRssiChecked != null) {
            rssiList = (String) mLastRssiChecked.get(reason);
        }
        // A missing stamp forces a check. Otherwise the stamp is parsed as millis. Example: a
        // stamp 90000000 ms old gives 90000 seconds, which is at least 86400, so the check runs.
        boolean needCheckCountry = TextUtils.isEmpty(countryCode) ? true : (Math.abs(java.lang.Long.parseLong(countryCode) - System.currentTimeMillis()) / 1000) >= 86400L;
        boolean needCheckDeviceList = TextUtils.isEmpty(deviceList) ? true : (Math.abs(java.lang.Long.parseLong(deviceList) - System.currentTimeMillis()) / 1000) >= 86400L;
        boolean needCheckRssiList = TextUtils.isEmpty(rssiList) ? true : (Math.abs(java.lang.Long.parseLong(rssiList) - System.currentTimeMillis()) / 1000) >= 86400L;
        Log.d(TAG, "updateCachedInfo " + reason + " countryChecked " + countryCode + " deviceChecked " + deviceList + " needCheckCountry " + needCheckCountry
                + " needCheckDeviceList " + needCheckDeviceList + " rssiChecked " + rssiList + " needCheckRssiList" + needCheckRssiList);
        if (needCheckCountry && !checkBuildRegion()) {
            if (CountryUpdated(reason)) {
                mLastContryRegionChecked.put(reason,
                        (System.currentTimeMillis() + ""));
                // The prefix is loaded right after a successful country check so that mCountryArea
                // is filled before getPackageInfo needs it.
                loadCountryPreFix(reason);
            } else {
                Log.d(TAG, "update needCheckCountry failed");
            }
        }
        if (needCheckDeviceList) {
            if (DeviceListUpdated(reason)) {
                mDevcieInMemory = new LinkedList();
                mLastAllDeviceChecked.put(reason,
                        (System.currentTimeMillis() + ""));
            } else {
                Log.d(TAG, "update device list failed");
            }
        }
        if (needCheckRssiList) {
            if (RssiListUpdated(reason)) {
                mRssiInMemory = new LinkedList();
                mLastRssiChecked.put(reason,
                        (System.currentTimeMillis() + ""));
            } else {
                Log.d(TAG, "update rssi list failed");
            }
        }
    }

    /**
     * Joins the lines of the file without separators, which still parses as JSON because line
     * breaks are only whitespace there. A missing or unreadable file gives "", or whatever was
     * read before the error.
     */
    public static String readFile(String filePath, String encoding) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        FileInputStream fis = null;
        try {
            File f = new File(filePath);
            fis = new FileInputStream(f);
            reader = new BufferedReader(new InputStreamReader(fis,
                    encoding));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            Log.e(TAG, "read device list failed " + e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Creates the folder filePath if needed, then writes the text to fileName, replacing any
     * earlier content. FileWriter uses the platform default charset, while readFile decodes UTF-8.
     * Returns false when making the folder throws or when the write fails.
     */
    public static boolean writeFile(String filePath, String fileName, String deviceList) {
        boolean isSuccess = false;
        BufferedWriter bw = null;
        try {
            Log.d(TAG, "save" + filePath + " " + fileName);
            File deviceListFile = new File(filePath);
            if (!deviceListFile.exists() || !deviceListFile.isDirectory()) {
                deviceListFile.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            File f = new File(fileName);
            bw = new BufferedWriter(new FileWriter(f));
            bw.write(deviceList);
            isSuccess = true;
        } catch (Exception e) {
            Log.e(TAG, "write file failed " + e);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Merges one entry into the first file of the folder only. If any existing entry has the same
     * pd_id as a string, nothing changes. Otherwise the file is rewritten with the entry appended.
     * Nothing happens when the folder is missing, not a directory, or empty.
     */
    private void appendFile(JSONObject deviceInfo, String localPath) {
        try {
            Log.d(TAG, "append file  " + localPath);
            File localFile = new File(localPath);
            if (localFile.exists()) {
                if (!localFile.isDirectory()) {
                    Log.e(TAG, "device info");
                } else {


                    final File[] mfiles = localFile.listFiles();
                    if (null != mfiles && mfiles.length > 0) {
                        for (final File destFile : mfiles) {
                            JSONArray deviceArray = null;
                            if (null != destFile && destFile.exists()) {
                                String file = localPath + File.separator + destFile.getName();
                                String content = readFile(file, "UTF-8");
                                deviceArray = new JSONArray(content);
                                for (int j = 0; j < deviceArray.length(); j++) {
                                    JSONObject deviceJson = deviceArray.getJSONObject(j);
                                    String localId = deviceJson.optString(PD_ID);
                                    String id = deviceInfo.optString(PD_ID);
                                    if (localId.equals(id)) {
                                        return;
                                    }
                                }
                                deviceArray.put(deviceInfo);

                            }

                            // The file is deleted and rewritten under its old name, so its
                            // timestamp, and with it the 30-day age, stays the same after the
                            // merge.
                            destFile.delete();

                            String fileName = destFile.getName();
                            if (deviceArray.length() != 0) {
                                writeFile(localPath, localPath + File.separator + fileName, deviceArray.toString());
                                Log.d(TAG, "append file succeed " + localPath + File.separator + fileName);
                                return;
                            } else {
                                Log.e(TAG, "append file failed deviceArray null ");
                            }

                        }
                    } else {
                        Log.e(TAG, "empty devceinfo");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET request and returns the trimmed body on HTTP 200, otherwise "". It returns early
     * with "" when the traffic controller refuses data or the address or package is empty. Callers
     * parse the result as JSON, so any failure ends up in their catch blocks or error branches.
     */
    private String sendHttpRequest(String address, String url, boolean dataCollect,
                                   String reason, boolean highPriority, String domain, String cookie) {
        if (!mMiuiConfigNetTrafficControl.checkDataAllowed(dataCollect, reason)) {

            Log.e(TAG, "mobile data full");
            return "";
        }


        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(reason)) {
            Log.e(TAG, "url " + address + " pkg " + reason);
            return "";
        }

        // Cookies are added only for high-priority calls. They are scoped to the given domain with
        // path "/" and stored under the unqueried url, not the full address.
        if (highPriority) {
            if (cookie.indexOf(COOKIE_LANGUAGE) != -1) {
                addCookie(mCookieManager, url, "locale", getLocaleString(Locale.getDefault()), domain, "/");
            }
            if (cookie.indexOf(COOKIE_KEY) != -1) {
                addCookie(mCookieManager, url, "auth_key", "AUTH_KEY_PLACEHOLDER", domain, "/");
            }
        }

        Log.e(TAG, "sendHttpRequest: url" + address + " path " + url);
        HttpURLConnection httpURLConnection = null;


        try {
            // The address goes through ServerHost.relocate before the connection opens. Only a
            // 3000 ms connect timeout is set.
            URL url1 = new URL(ServerHost.relocate(address));
            httpURLConnection = (HttpURLConnection) url1.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setDoInput(true);

            httpURLConnection.setUseCaches(false);
            httpURLConnection.connect();


        } catch (Exception e) {
            Log.e(TAG, "sendHttpRequest: error url" + e);
            if (null != httpURLConnection) {
                try {
                    httpURLConnection.disconnect();
                    closeQuietly(httpURLConnection.getInputStream());
                } catch (Exception e1) {

                }
            }
            closeQuietly(null);
            return "";
        } finally {
            // Runs once the connect step ends, whether or not it succeeded. The manager is the
            // process-wide default handler, so removeAll clears every cookie stored there, not
            // only the two added above.
            cleanCookie(mCookieManager);
        }
        try {
            Log.d(TAG, "sendHttpRequest: Send Succeed! " + httpURLConnection.getResponseMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        try {
            // On a non-200 code the body is left empty. The traffic counted is the length in
            // characters of what was read, so a failed response adds 0.
            int responseCode = httpURLConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                String resp = "";
                while ((resp = reader.readLine()) != null) {
                    response.append(resp);
                }
            } else {
                Log.e(TAG, "sendHttpRequest " + httpURLConnection.getResponseMessage());
            }

            mMiuiConfigNetTrafficControl.addTraffic(response.toString().length(), dataCollect, reason);
        } catch (IOException e) {
            Log.d(TAG, "getDeviceDescription: read code fail " + e);
        } finally {

            if (null != httpURLConnection) {

                try {
                    httpURLConnection.disconnect();
                    closeQuietly(httpURLConnection.getInputStream());
                } catch (Exception e1) {

                }
            }
            closeQuietly(null);
            closeQuietly(reader);
        }
        return response.toString().trim();
    }

    /**
     * Returns the region prefix for mCountry on non-CN builds and stores it in mCountryArea. It
     * reads the saved country files first and otherwise queries the server with
     * ?country=<mCountry> and no cookies. Any path that finds no match, or throws, reports to the
     * traffic controller and returns "".
     */
    public String loadCountryPreFix(String packageName) {

        String countryAreaFolder = mContext.getFilesDir() + COUNTRY_CODE_FOLDER_BASE + packageName;
        try {
            if (checkBuildRegion()) {
                Log.e(TAG, "load conntry cn");
                return "";
            }
            File localFile = new File(countryAreaFolder);
            if (!localFile.exists() || !localFile.isDirectory()) {
                ;
            } else {
                final File[] mfiles = localFile.listFiles();

                if (null != mfiles && mfiles.length > 0) {
                    for (File destFile : mfiles) {
                        if (null != destFile && destFile.exists()) {
                            String file = countryAreaFolder + File.separator + destFile.getName();
                            String content = readFile(file, "UTF-8");
                            Log.e(TAG, "load conntry  " + content);
                            JSONArray jsonArray = new JSONArray(content);
                            // Only the first entry of each saved file is compared with mCountry.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                            String ctry = jsonObject.optString(COUNTRY);
                            String regionPre = jsonObject.optString(REGION);
                            if (!TextUtils.isEmpty(ctry)
                                    && !TextUtils.isEmpty(regionPre)
                                    && ctry.equals(mCountry)) {
                                mCountryArea.put(packageName, regionPre);
                                return regionPre;
                            }

                        }
                    }
                }
            }
            Log.d(TAG, "check country server");

            // The quota is shared with CountryUpdated through the same package and region key.
            if (!mMiuiConfigNetTrafficControl.canDownloadToday(packageName, REGION)) {
                return "";
            }
            String contryAreaAddress = getPackageInfo(packageName, REGION, ALL);
            JSONObject jsonObjectParam = new JSONObject();
            jsonObjectParam.put(COUNTRY, mCountry);
            String param = URLEncoder.encode(jsonObjectParam.toString(), "UTF-8");
            contryAreaAddress = contryAreaAddress + "?" + COUNTRY + "=" + mCountry;
            String response = sendHttpRequest(contryAreaAddress, "", true, packageName, false, "", "");

            JSONObject mResonseJson = new JSONObject(response);
            if (!mResonseJson.optString(MESSAGE).equalsIgnoreCase(MESSAGE_OK)) {
                Log.e(TAG, "need update, but the devicelist info return error");
            } else {
                JSONArray resultJson = mResonseJson.optJSONArray(RESULT);
                if (null != resultJson && resultJson.length() > 0) {

                    // The first returned entry is merged into the newest saved country file when
                    // one exists. The match below scans every returned entry.
                    appendFile(resultJson.getJSONObject(0), countryAreaFolder);
                    for (int i = 0; i < resultJson.length(); i++) {
                        JSONObject jsonObject = resultJson.getJSONObject(i);
                        if (null != jsonObject) {
                            String ctry = jsonObject.optString(COUNTRY);
                            String regionPre = jsonObject.optString(REGION);
                            if (!TextUtils.isEmpty(ctry)
                                    && !TextUtils.isEmpty(regionPre)
                                    && ctry.equals(mCountry)) {
                                mCountryArea.put(packageName, regionPre);
                                return regionPre;
                            }
                        }
                    }
                }
            }
            mMiuiConfigNetTrafficControl.setIllegalInquire(packageName, REGION);
            return "";

        } catch (Exception e) {
            e.printStackTrace();
            mMiuiConfigNetTrafficControl.setIllegalInquire(packageName, REGION);
            return "";
        }
    }

    /**
     * Searches the local device lists, with no network access, for the id's big_icon URL. It
     * returns "<url>;<package>" from the first package with a match, or "" when there is none. An
     * empty package means every package listed in the asset is searched.
     */
    public String getPictureUrl(int deviceId, String reason) {
        try {
            Log.d(TAG, "getPictureUrl " + deviceId + reason);
            LinkedList<String> reasons = new LinkedList<String>();
            if (!TextUtils.isEmpty(reason)) {
                reasons.push(reason);
            } else {
                String deviceInfo = getAssertByName("ConfigNetDeviceInfo.json");
                JSONArray jsonArray = new JSONArray(deviceInfo);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject info = (JSONObject) jsonArray.get(i);
                    // push adds at the head, so asset packages [a, b] are searched in the order b,
                    // then a.
                    reasons.push(info.optString("package"));
                }
            }
            Iterator<String> it = reasons.iterator();
            while (it.hasNext()) {
                String config = it.next();
                Log.d(TAG, "1 getPictureUrl " + deviceId + config);

                String localPath = mContext.getFilesDir() + DEVICE_LIST_FOLDER_BASE + getLocaleString(Locale.getDefault()) + File.separator + config;
                File mLocalFile = new File(localPath);
                if (!mLocalFile.exists() || !mLocalFile.isDirectory()) {
                    ;
                } else {
                    final File[] mfiles = mLocalFile.listFiles();
                    if (null != mfiles && mfiles.length > 0) {
                        for (File destFile : mfiles) {
                            if (null != destFile && destFile.exists()) {
                                String file = localPath + File.separator + destFile.getName();
                                String content = readFile(file, "UTF-8");
                                Log.d(TAG, "check local device " + content);


                                JSONArray jsonArray = new JSONArray(content);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (!jsonArray.get(i).equals(null)) {
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                        int pd_id = jsonObject.optInt(PD_ID);
                                        // Id 0 never matches, so the caller gets "" and schedules
                                        // nothing.
                                        if (pd_id != 0 && pd_id == deviceId) {
                                            JSONObject info = (JSONObject) jsonArray.get(i);
                                            String picUrls = info.optString(BIG_ICON);
                                            Log.d(TAG, " resource = " + picUrls + ";" + config);
                                            return picUrls + ";" + config;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null argument is ignored. An IOException from close is only printed.
     */
    public void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private String getPackageInfo(String reason, String type, String key) {
        try {

            if (null != mContext && !TextUtils.isEmpty(reason)
                    && !TextUtils.isEmpty(type)) {

                String deviceInfo = getAssertByName("ConfigNetDeviceInfo.json");
                JSONArray jsonArray = new JSONArray(deviceInfo);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject info = (JSONObject) jsonArray.get(i);
                    String packageName = info.optString("package");
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(reason)) {
                        String url = info.optJSONObject(type).optString(DOMAIN);
                        String path = info.optJSONObject(type).getString(URL);
                        String regionPre = "";
                        // The region prefix is used only on non-CN builds and never for the region
                        // type itself. Without this rule, looking up the region endpoint would
                        // call loadCountryPreFix, which needs that same endpoint.
                        if (!checkBuildRegion() && !REGION.equals(type)) {
                            if (null != mCountryArea && mCountryArea.containsKey(reason)) {
                                regionPre = (String) mCountryArea.get(reason) + ".";
                            } else {
                                // A prefix not yet in memory is loaded on the spot, which may send
                                // a network request from inside this lookup.
                                regionPre = loadCountryPreFix(reason) + ".";
                            }
                        }
                        Log.d(TAG, "packagename - domain " + url + "url " + path + "reg " + regionPre);

                        String serviceType = "";
                        // serviceType is applied only on the CN and region branches below. The
                        // prefixed global branch does not use it.
                        if (DBG_TEST) {
                            serviceType = "staging-";
                        }
                        if (!checkBuildRegion() && !REGION.equals(type)) {
                            if (ALL.equals(key)) {
                                return "https://" + regionPre + url + path;

                            } else if (DOMIN.equals(key)) {
                                return regionPre + url;
                            }
                        } else {
                            if (checkBuildRegion()) {
                                if (ALL.equals(key)) {
                                    return "https://" + serviceType + url + path;
                                } else if (DOMIN.equals(key)) {
                                    return serviceType + url;
                                }
                            } else {
                                if (ALL.equals(key)) {
                                    return "https://" + serviceType + url + path;
                                } else if (DOMIN.equals(key)) {
                                    return serviceType + url;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the asset's text with its lines joined and no separators. It returns "" when there
     * is no context or asset manager, or the part read so far when opening or reading fails.
     */
    public String getAssertByName(String filename) {
        AssetManager assetManager = null;
        if (null != mContext) {
            assetManager = mContext.getApplicationContext().getAssets();
        }
        if (null == assetManager) {
            Log.e(TAG, "loadCountryArea assetManager is null");
            return "";
        }
        BufferedReader reader = null;
        InputStream is = null;
        StringBuilder result = new StringBuilder("");

        try {
            is = assetManager.open(filename);
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

        } catch (Exception e) {
            Log.e(TAG, "load assert " + e);
        } finally {
            closeQuietly(reader);
            closeQuietly(is);
        }
        return result.toString();
    }

    /**
     * Children are deleted before their parent because File.delete removes only empty directories.
     * For a plain file, listFiles returns null, so the file is just deleted.
     */
    private static void deleteFolder(File path) {
        try {
            File[] files = path.listFiles();
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    deleteFolder(files[i]);
                }
            }
            path.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the whole store of the given manager. A null manager is ignored.
     */
    private static void cleanCookie(CookieManager cookieManager) {
        if (null == cookieManager) {
            return;
        }
        try {
            CookieStore localCookieStore = cookieManager.getCookieStore();
            localCookieStore.removeAll();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one cookie under the URI given by path. An unparsable URI or a store failure is caught
     * and only printed.
     */
    private static void addCookie(CookieManager cookieManager, String path, String name, String value, String domain, String cookiepath) {
        if (null == cookieManager) {
            return;
        }
        try {
            HttpCookie cookie = new HttpCookie(name, value);

            cookie.setDomain(domain);
            cookie.setPath(cookiepath);
            CookieStore localCookieStore = cookieManager.getCookieStore();
            localCookieStore.add(new URI(path), cookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the handler thread, drops pending messages and unregisters the locale receiver, in
     * that order. A failure in any step is caught and skips the steps after it.
     */
    public void cleanUp() {
        try {
            mThread.quit();
            mHandler.removeCallbacksAndMessages(null);
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static read-only variant of getDevPath. It prunes all but the newest timestamp folder in the
     * same way, but applies no age check and never schedules a download. It returns the big_icon
     * path or null.
     */
    public static String getDevPathWithoutDownload(Context context, int devId) {
        Log.d(TAG, "getDevPathWithoutDownload path = " + devId);
        String mResourcePath = context.getFilesDir() + DEVICE_RESOURCE_FOLDER_BASE;

        File mResouucePathFile = null;
        long lastCheckedTime = 0;
        try {
            mResouucePathFile = new File(mResourcePath + (File.separator + devId));
            if (!mResouucePathFile.exists()) {
                return null;
            }
            final File[] mfiles = mResouucePathFile.listFiles();
            for (File destFile : mfiles) {
                if (destFile.isDirectory() && lastCheckedTime < Long.valueOf(destFile.getName())) {
                    if (0 != lastCheckedTime) {
                        File reDundencyFileParent = new File(mResourcePath + (File.separator + devId + File.separator + lastCheckedTime));
                        Log.e(TAG, "delete " + mResourcePath + (File.separator + devId + File.separator + lastCheckedTime));
                        if (reDundencyFileParent.exists()) {
                            deleteFolder(reDundencyFileParent);
                        }
                    }
                    lastCheckedTime = Long.valueOf(destFile.getName());
                } else if (destFile.isDirectory() && lastCheckedTime > Long.valueOf(destFile.getName())) {
                    deleteFolder(destFile);
                }
            }
            // With no timestamp folder, lastCheckedTime stays 0, the listing of "<id>/0" yields
            // null, and the exception it causes is caught, so the method returns null.
            final File downloadPath = new File(mResourcePath + (File.separator + devId + File.separator + lastCheckedTime));
            final File[] readFiles = downloadPath.listFiles();
            if (readFiles.length == 0) {
                return null;
            } else {
                for (File destFile : readFiles) {
                    if (destFile.getName().indexOf(BIG_ICON) != -1) {
                        Log.i(TAG, "get the file info " + destFile.getAbsolutePath());
                        return destFile.getAbsolutePath();
                    }
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
