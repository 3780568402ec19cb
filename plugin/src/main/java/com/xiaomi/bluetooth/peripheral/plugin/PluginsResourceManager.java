/*
 * Checks whether the bluetooth and settings plugin packages have newer versions, using a JSON
 * version config in the app's files directory, and unpacks downloaded plugin zips into a
 * plugin_resources folder. The config is read in three stages: first a frozen-device list, then
 * the regular version_info list, then a gray list of test builds keyed on device, region, SDK,
 * branch and build time. parseVersionInfo publishes the result as global settings, while
 * checkVersion returns an UpdateInfo with download paths and sizes. Extraction runs on a private
 * HandlerThread, so initialize must precede doExtract, and results come back through the
 * registered OnExtractListener on that thread.
 */
package com.xiaomi.bluetooth.peripheral.plugin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PluginsResourceManager parses the plugins version config and extracts the downloaded plugins resource files.
 *
 */
public class PluginsResourceManager {
    private static final String TAG = "Plugin-" + PluginsResourceManager.class.getSimpleName();
    /**
     * Bit flags OR-ed into UpdateInfo.check_result; a value of 3 means both plugins have an
     * update.
     */
    public static final int BLUETOOTH_NEED_UPDATE = 0x01;
    public static final int SETTINGS_NEED_UPDATE = 0x02;

    /* plugins save folder */
    public static final String SETTINGS_RESOURCE_FOLDER = "com.android.settings";
    /**
     * Both folder constants are also the package_name values matched in config entries, and the
     * subfolders of plugin_resources that getResourceJsonPaths lists.
     */
    public static final String BLUETOOTH_RESOURCE_FOLDER = "com.xiaomi.bluetooth";
    public static final String VERSION_INFO_SPLITTER = ":";
    /**
     * The constructor replaces this with the app's internal files directory plus a trailing
     * separator. Every config, zip and resource path, and the prefix check in
     * handleExtractInternal, is built on this value.
     */
    private String FILE_PATH = "/sdcard/MIUI/bluetooth/plugin/";

    /**
     * The only message code the handler acts on; any other what value is logged and ignored.
     */
    private static final int MSG_DO_EXTRACT  = 1;
    /**
     * Error codes passed as errno to onExtractFailed; 999 covers failures after the pre-checks,
     * including a failed move, a zero entry count and exceptions.
     */
    public static final int ERR_RESOURCE_FILE_NOT_FOUND = 1;
    public static final int ERR_EXTRACT_TARGET_CHECK_FAILED = 2;
    public static final int ERR_RESOURCE_FILE_UNEXPECTED_SUFFIX = 3;
    public static final int ERR_SECURITY_ERROR = 4;
    public static final int ERR_UNEXPECTED_ERROR = 999;

    /* handle msg */
    private ResourceManagerHandler mHandler = null;
    /**
     * Set by initialize and cleared by uninitialize; doExtract tests mHandler for null to tell
     * whether the worker thread is running.
     */
    private HandlerThread mThread = null;

    private Context mContext;
    /**
     * Single listener slot: a new registration replaces the old one, and null turns callbacks off.
     * Callbacks run on the handler thread, not on the caller's thread.
     */
    private OnExtractListener mOnExtractListener;

    /**
     * Result of a version check. check_result holds the NEED_UPDATE bits, total_size sums zip_size
     * values, which convertSizeForDisplay treats as bytes, and the download targets are relative
     * paths from the build methods, left null when no update applies.
     */
    public static class UpdateInfo {
        // bit0 - bluetooth_plugins update
        // bit1 - settings_plugins update
        public int check_result = 0;
        // total size
        public long total_size = 0;
        /**
         * Starts empty, and checkGrayList appends "-<bt zip_info>-<settings zip_info>" to it, so
         * an empty start can end as "-0.0.0-0.0.0".
         */
        public String version_info = "";
        public String settings_download_target = null;
        public String bluetooth_download_target = null;

        public UpdateInfo() {
        }
        /**
         * Field-by-field copy; the copy shares the same immutable String references.
         */
        public UpdateInfo(UpdateInfo updateInfo) {
            this.check_result           = updateInfo.check_result;
            this.total_size             = updateInfo.total_size;
            this.version_info           = updateInfo.version_info;
            this.settings_download_target = updateInfo.settings_download_target;
            this.bluetooth_download_target= updateInfo.bluetooth_download_target;
        }
    }

    /**
     * Accepts names ending in .json, .apk or .txt and is case-sensitive, so "a.JSON" is dropped.
     * Used only when listing extracted package folders.
     */
    private static final FilenameFilter mResourceFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            if (name.endsWith(".json") || name.endsWith(".apk") ||
                name.endsWith(".txt")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Callbacks for one extraction. onExtractStart always comes first, then onExtractSuccess or
     * onExtractFailed. If onExtractSuccess throws, onExtractFailed with ERR_UNEXPECTED_ERROR
     * follows it.
     */
    public interface OnExtractListener {
        void onExtractStart(String path);
        void onExtractFailed(String path, int errno);
        /**
         * resJsonPaths holds paths beginning with plugin_update/plugin_resources/<package
         * folder>/, or a single empty string when nothing matched.
         */
        void onExtractSuccess(String path, int successCount, String[] resJsonPaths);
    }

    /**
     * The context must be non-null because getFilesDir is called at once. The trailing separator
     * lets callers append file names directly to FILE_PATH.
     */
    PluginsResourceManager(Context context) {
        mContext = context;
        FILE_PATH = mContext.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Must run before doExtract. The handler is bound to the new thread's looper, so every
     * extraction runs off the caller's thread.
     */
    public void initialize() {
        mThread = new HandlerThread("PluginsResourceManagerHandler");
        mThread.start();
        mHandler = new ResourceManagerHandler(mThread.getLooper());
    }

    /**
     * quitSafely lets messages that are already due finish, then stops the looper. Clearing
     * mHandler makes later doExtract calls log an error instead of posting.
     */
    public void uninitialize() {
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
        mHandler = null;
    }

    public void registerExtractListener(OnExtractListener listener) {
        mOnExtractListener = listener;
    }

    /**
     * Empties plugin_resources/<dirName> recursively but keeps the folder itself, because
     * cleanFolder is entered with needDelete false. For example, cleanUp("com.android.settings")
     * removes everything inside <files>/plugin_resources/com.android.settings/.
     */
    public void cleanUp(String dirName) {
        Log.i(TAG, "cleanUp dir = " + dirName);
        cleanFolder(new File(FILE_PATH + "plugin_resources" + File.separator + dirName), false);
    }

    /**
     * Returns the files-directory root, with its trailing separator, that all plugin paths are
     * built from.
     */
    public String getStorageDir() {
        return FILE_PATH;
    }

    /**
     * Runs on mThread's looper, so unzipping never blocks the thread that called doExtract.
     */
    private final class ResourceManagerHandler extends Handler {
        private ResourceManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage what: " + msg.what);
            // Any exception from extraction is caught here so it cannot escape handleMessage and
            // end the worker thread.
            try {
                switch (msg.what) {
                case MSG_DO_EXTRACT: {
                    String srcPath = (String)msg.obj;
                    handleExtractInternal(srcPath);
                }
                break;
            }
            } catch (Exception e) {
                Log.e(TAG, "handle the message failed " + e);
            }
        }
    }

    // compares two version numbers, the shorter string is the smaller one
    private int customStrCompare(String str1, String str2) {
        // 0 - same
        // 1 - str1 > str2 (an empty str1 counts as greater)
        // -1 - str1 < str2
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) return 0;
        // An empty str1 sorts above a non-empty str2, so needUpdate never upgrades from an empty
        // current part.
        if (TextUtils.isEmpty(str1)) return 1;
        if (TextUtils.isEmpty(str2)) return -1;

        // Strings are ordered by length first and then lexically, so "9" < "10" because 1 < 2.
        // "12" against "10" falls to compareTo, which returns the character difference 2 rather
        // than exactly 1; callers test only the sign.
        int length1 = str1.length();
        int length2 = str2.length();
        if (length1 < length2) return -1;
        if (length1 > length2) return 1;

        return str1.compareTo(str2);
    }

    // true - need update; false - no need
    private boolean needUpdate(String current, String newest) {
        // Returns true only when both versions share the same base before "_" and newest is
        // higher, either by major or by minor with equal majors. Example: current "1.0_2.3" and
        // newest "1.0_2.10" have matching bases and tied majors "2"; the minors "3" and "10"
        // compare by length to -1, so the result is true. Different bases, such as "1.0_2.3"
        // against "1.1_2.9", always give false.
        if (current == null || newest == null) {
            Log.e(TAG, "needUpdate invalid paras:" + current + " " + newest);
            return false;
        }
        // Strings under seven characters are rejected before splitting; "1.0_2.3" is exactly seven
        // and passes.
        if (current.length() < 7 || newest.length() < 7) {
            Log.e(TAG, "needUpdate invalid paras:\""+current+"\" \""+newest+"\"");
            return false;
        }

        try {
            // The version format is: <base>_<major>.<minor>
            String[] currentElements = current.split("_");
            // Exactly one underscore is required; "a_b_c" splits into three parts and is refused.
            if (currentElements.length != 2) {
                Log.e(TAG, "needUpdate invalid old version:" + current);
                return false;
            }
            String[] newestElements  = newest.split("_");
            if (newestElements.length != 2) {
                Log.e(TAG, "needUpdate invalid new version:" + newest);
                return false;
            }

            if (currentElements[0].equals(newestElements[0])) {
                // If it is the same branch, check the version
                String[] currentFloatVersion = currentElements[1].split("\\.");
                // The dot is escaped because split takes a regex. A part with no dot, such as "2",
                // gives one element and is refused.
                if (currentFloatVersion.length != 2) {
                    Log.e(TAG, "needUpdate invalid old split version:" + currentElements[1]);
                    return false;
                }
                String[] newestFloatVersion  = newestElements[1].split("\\.");
                if (newestFloatVersion.length != 2) {
                    Log.e(TAG, "needUpdate invalid new split version:" + newestElements[1]);
                    return false;
                }
                // Majors are compared first, and the minor decides only when the majors tie. Equal
                // minors fall through to false, so equal versions never trigger an update.
                if (customStrCompare(currentFloatVersion[0], newestFloatVersion[0]) < 0) return true;
                if (customStrCompare(currentFloatVersion[0], newestFloatVersion[0]) > 0) return false;
                if (customStrCompare(currentFloatVersion[1], newestFloatVersion[1]) < 0) return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "checkVersion split failed:" + e);
            return false;
        }
    }

    /**
     * Parses str in the given radix and returns defaultValue for null or unparsable input. For
     * example, "2048" gives 2048, while "" or "12kb" gives the default.
     */
    private long strToLong(String str, int radix, long defaultValue) {
        if (str == null) return defaultValue;
        try {
            return Long.parseLong(str, radix);
        } catch (NumberFormatException e) {
            Log.e(TAG, "strToLong value = " + str, e);
            return defaultValue;
        }
    }

    /**
     * Builds the settings zip path from the miuix folder and the version's base and patch parts.
     * Example: miuix "m1" with version "1.0_2.3" gives
     * settings_plugins/m1/base_1.0/com.android.settings.zip; with test set it gives
     * settings_test/m1/base_1.0/2.3/com.android.settings.zip. A version without exactly one
     * underscore yields null.
     */
    private String buildStDownloadTarget(String miuix, String version, boolean test) {
        if (miuix == null || version == null) return null;

        try {
            String base_ver  = null;
            String patch_ver = null;
            String[] elements = version.split("_");
            if (elements.length == 2) {
                base_ver  = elements[0];
                patch_ver = elements[1];
            } else {
                Log.e(TAG, "buildStDownloadTarget invalid version:" + version);
                return null;
            }
            if (test) {
                return "settings_test" + File.separator +
                  (miuix==null?"":(miuix+File.separator)) +
                  (base_ver==null?"":("base_"+base_ver+File.separator)) +
                  (patch_ver==null?"":patch_ver+File.separator) +
                  "com.android.settings.zip";
            } else {
                return "settings_plugins" + File.separator +
                   (miuix==null?"":(miuix+File.separator)) +
                   (base_ver==null?"":("base_"+base_ver+File.separator)) +
                   "com.android.settings.zip";
            }
        } catch (Exception e) {
            Log.e(TAG, "buildStDownloadTarget split failed:" + e);
            return null;
        }
    }

    /**
     * Uses the same layout as buildStDownloadTarget but without the miuix level. "1.0_2.3" gives
     * bluetooth_plugins/base_1.0/ plus the bluetooth zip name, or bluetooth_test/base_1.0/2.3/
     * plus that name when test is set. Only test paths include the patch part.
     */
    private String buildBtDownloadTarget(String version, boolean test) {
        if (version == null) return null;

        try {
            String base_ver  = null;
            String patch_ver = null;
            String[] elements = version.split("_");
            if (elements.length == 2) {
                base_ver  = elements[0];
                patch_ver = elements[1];
            } else {
                Log.e(TAG, "buildBtDownloadTarget invalid version:" + version);
                return null;
            }
            if (test) {
                return "bluetooth_test" + File.separator +
                   (base_ver==null?"":("base_"+base_ver+File.separator)) +
                   (patch_ver==null?"":patch_ver+File.separator) +
                   "com.xiaomi.bluetooth.zip";
            } else {
                return "bluetooth_plugins" + File.separator +
                   (base_ver==null?"":("base_"+base_ver+File.separator)) +
                   "com.xiaomi.bluetooth.zip";
            }
        } catch (Exception e) {
            Log.e(TAG, "buildBtDownloadTarget split failed:" + e);
            return null;
        }
    }

    /**
     * Fills updateInfo from a frozen entry's version list. Unlike checkVersion, each item is
     * compared with the installed version rather than a running one, so every newer matching item
     * adds its zip_size to total_size and overwrites the target. The target is built from the
     * installed version and placed after frozenUrl and a separator. A settings item must also
     * match miuix_version exactly.
     */
    private void fillFrozenUpdateInfo(UpdateInfo updateInfo, JSONArray frozenVersionArray,
        String current_bluetooth_version, String miuix_version, String current_settings_version,
        String frozenUrl) {
        if (frozenVersionArray == null) {
            Log.e(TAG, "fillFrozenUpdateInfo no version_info found json_file");
            return ;
        }
        // check for the corresponding frozen version info.
        try {
            for (int j = 0; j < frozenVersionArray.length(); j++) {
                JSONObject item = frozenVersionArray.getJSONObject(j);
                String package_name = item.optString("package_name");
                String item_miuix_version = item.optString("miuix_version");
                String item_qigsaw_version = item.optString("qigsaw_version");
                String item_zip_size = item.optString("zip_size");
                String download_target = null;
                if (BLUETOOTH_RESOURCE_FOLDER.equals(package_name) &&
                   needUpdate(current_bluetooth_version, item_qigsaw_version)) {
                   Log.i(TAG, "fillFrozenUpdateInfo bluetooth plugins need to be updated: current:"
                     + current_bluetooth_version + " update:" + item_qigsaw_version);
                    download_target = buildBtDownloadTarget(
                      current_bluetooth_version, false);
                    updateInfo.check_result |= BLUETOOTH_NEED_UPDATE;
                    updateInfo.total_size += strToLong(item_zip_size, 10, 0);
                    // A null built path leaves the target null rather than producing a bare
                    // frozenUrl prefix.
                    updateInfo.bluetooth_download_target = download_target==null?null:
                      (frozenUrl + File.separator + download_target);
                } else if (SETTINGS_RESOURCE_FOLDER.equals(package_name) &&
                  miuix_version.equals(item_miuix_version) &&
                  needUpdate(current_settings_version, item_qigsaw_version)) {
                    Log.i(TAG, "fillFrozenUpdateInfo settings plugins need to be updated: current:"
                      + current_settings_version + " update:" + item_qigsaw_version
                      + " settings miuix:" + miuix_version);
                    download_target = buildStDownloadTarget(miuix_version,
                      current_settings_version, false);
                    updateInfo.check_result |= SETTINGS_NEED_UPDATE;
                    updateInfo.total_size += strToLong(item_zip_size, 10, 0);
                    updateInfo.settings_download_target = download_target==null?null:
                      (frozenUrl + File.separator + download_target);
                }
            }
        } catch (Exception e) {
            // An exception, such as a non-object array element, stops the loop but keeps whatever
            // was already written to updateInfo.
            Log.e(TAG, "fillFrozenUpdateInfo catch: ", e);
        }
    }

    /**
     * Writes 1 to the mi_bt_found_new_plugins global setting when any bluetooth item in the frozen
     * list is newer than current_bluetooth_version, and 0 otherwise. Settings items are not
     * considered. If reading the array throws before the write, the setting keeps its previous
     * value.
     */
    private void checkFrozenUpdate(JSONArray frozenVersionArray, String current_bluetooth_version) {
        if (frozenVersionArray == null) {
            Log.e(TAG, "checkFrozenUpdate no version_info found in json_file");
            return;
        }
        try {
            boolean foundNewPlugin = false;
            for (int j = 0; j < frozenVersionArray.length(); j++) {
                JSONObject item = frozenVersionArray.getJSONObject(j);
                String package_name = item.optString("package_name");
                String item_miuix_version = item.optString("miuix_version");
                String item_qigsaw_version = item.optString("qigsaw_version");
                if (BLUETOOTH_RESOURCE_FOLDER.equals(package_name) &&
                    needUpdate(current_bluetooth_version, item_qigsaw_version)) {
                    foundNewPlugin = true;
                    break;
                }
            }
            if (foundNewPlugin) {
                Settings.Global.putInt(mContext.getContentResolver(),
                  Constants.SETTINGS_GLOBAL_PREFIX +
                  "mi_bt_found_new_plugins",
                  1);
            } else {
                Settings.Global.putInt(mContext.getContentResolver(),
                  Constants.SETTINGS_GLOBAL_PREFIX +
                  "mi_bt_found_new_plugins",
                  0);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkFrozenUpdate catch: ", e);
        }
    }

    /**
     * Scans gray_list for test builds aimed at this device, folds them into updateInfo, and
     * returns true if any newer plugin was found. total_size is reset to oldBtSize +
     * oldSettingsSize, and a gray plugin's size then replaces the matching old size. Example: old
     * sizes 100 and 200 give 300; a gray bluetooth zip of 150 makes it 300 + 150 - 100 = 350.
     */
    private boolean checkGrayList(JSONObject jsonObject, String current_settings_version,
        String current_miuix_version, String current_bluetooth_version,
        UpdateInfo updateInfo,
        long oldBtSize, long oldSettingsSize) {
        if (current_miuix_version == null) current_miuix_version = "";
        // A null updateInfo still gets a scratch object, so the scan runs and only the boolean
        // result reaches the caller.
        UpdateInfo infoTmp = updateInfo;
        if (infoTmp == null) infoTmp = new UpdateInfo();
        infoTmp.total_size = oldBtSize + oldSettingsSize;

        String nickName      = ApiUtils.getDeviceStamp(mContext);
        String local_region  = ApiUtils.getProperty("ro.boot.hwc");
        int local_sdk_version = Build.VERSION.SDK_INT;
        String local_branch;
        // Branch label compared with each entry's branches list: stable, dev, or pre for any other
        // build.
        if (ApiUtils.isStableVersion()) {
            local_branch = "stable";
        } else if (ApiUtils.isDevelopmentVersion()) {
            local_branch = "dev";
        } else {
            local_branch = "pre";
        }
        String local_built_time = ApiUtils.getProperty("ro.build.date.utc");

         // Without a device stamp or a region no entry could match, so false is returned here.
         // total_size has already been reset to the old sum at this point, but version_info is
         // left untouched.
         if (nickName == null || local_region == null) {
            Log.e(TAG, "checkGrayList parameter null: nickName:"+nickName+" local_region:"+local_region);
            return false;
        }
        if (local_branch == null || local_built_time == null) {
            Log.e(TAG, "checkGrayList parameter null: local_branch:"+local_branch+
              " local_built_time:"+local_built_time);
            return false;
        }

        boolean findNewVersion = false;
        try {
            JSONArray gray_list_array = jsonObject.optJSONArray("gray_list");
            if (gray_list_array == null) {
                Log.e(TAG, "checkGrayList no gray_list found json_file");
                return false;
            }

            // The running versions start at the caller's values and advance with each accepted
            // item. A later entry is therefore taken only if it is newer than every item accepted
            // before it, and the last accepted item sets the target and size.
            String new_bluetooth_version = current_bluetooth_version;
            String new_settings_version = current_settings_version;
            JSONArray version_array =  null;
            long newBtSize = 0, newSettingsSize = 0;
            // "0.0.0" is reported in version_info for a plugin that got no gray update.
            String new_bluetooth_version_info = "0.0.0";
            String new_settings_version_info = "0.0.0";

            for (int i = 0; i < gray_list_array.length(); i++) {
                JSONObject item = gray_list_array.getJSONObject(i);
                JSONArray jsonArrayItem;
                String itemTmp;
                boolean found = false;
                // read devices
                jsonArrayItem = item.optJSONArray("devices");
                // read regions
                JSONArray regionsArray = item.optJSONArray("regions");
                // read sdks
                JSONArray sdk_array = item.optJSONArray("sdks");
                JSONArray branchs_array = item.optJSONArray("branches");
                String built_time = item.optString("build_time");
                version_array = item.optJSONArray("plugin_infos");

                // An entry missing any of the six keys is skipped rather than failing the whole
                // scan.
                if (jsonArrayItem == null || regionsArray == null || sdk_array == null ||
                    branchs_array == null || built_time == null || version_array == null) {
                    Log.w(TAG, "checkGrayList found null element ignore obj");
                    continue;
                }
                // A device entry matches as a substring of the device stamp, or as the wildcard
                // "all" in any letter case.
                for (int j = 0; j < jsonArrayItem.length(); j++) {
                    itemTmp = jsonArrayItem.getString(j);
                    if ("all".equalsIgnoreCase(itemTmp) || nickName.contains(itemTmp)) {
                        found = true;
                        break;
                    }
                }
                if (!found) continue;
                found = false;
                // Regions need an exact match or "all". SDKs below have no wildcard and must equal
                // Build.VERSION.SDK_INT exactly.
                for (int j = 0; j < regionsArray.length(); j++) {
                    itemTmp = regionsArray.getString(j).toString();
                    if ("all".equalsIgnoreCase(itemTmp) || local_region.equals(itemTmp)) {
                        found = true;
                        break;
                    }
                }
                if (!found) continue;
                found = false;
                for (int j = 0; j < sdk_array.length(); j++) {
                    if (sdk_array.getInt(j) == local_sdk_version) {
                        found = true;
                        break;
                    }
                }
                if( !found) continue;

                found = false;
                for (int j = 0; j < branchs_array.length(); j++) {
                    itemTmp = branchs_array.getString(j);
                    if ("all".equalsIgnoreCase(itemTmp) || local_branch.equals(itemTmp)) {
                        found = true;
                        break;
                    }
                }
                if (!found) continue;
                // the build_time must not be later than the local build time, format: "yyyy-MM-dd HH:mm:ss"
                if (TextUtils.isEmpty(local_built_time) || (new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss").parse(built_time).getTime() / 1000)
                    <= Long.parseLong(local_built_time)) {
                    // Reached when the local build date is empty, or when the entry's build_time
                    // is not after ro.build.date.utc. build_time is parsed in the default time
                    // zone and cut to seconds before the comparison. An unparsable date throws,
                    // which ends the whole scan through the catch below with findNewVersion as it
                    // stood.
                    for (int j = 0; j < version_array.length(); j++) {
                        JSONObject versionItem = version_array.getJSONObject(j);
                        String package_name = versionItem.optString("package_name");
                        String item_miuix_version = versionItem.optString("miuix_version");
                        String item_qigsaw_version = versionItem.optString("qigsaw_version");
                        // zip_info is the value reported in version_info; optString gives "" when
                        // the key is absent.
                        String item_qigsaw_version_info = versionItem.optString("zip_info");
                        String item_zip_size = versionItem.optString("zip_size");
                        if (BLUETOOTH_RESOURCE_FOLDER.equals(package_name) &&
                           needUpdate(new_bluetooth_version, item_qigsaw_version)) {
                            Log.i(TAG, "checkGrayList bluetooth plugins need to be updated: current: "
                              + item_qigsaw_version);
                            new_bluetooth_version = item_qigsaw_version;
                            infoTmp.check_result |= BLUETOOTH_NEED_UPDATE;
                            newBtSize = strToLong(item_zip_size, 10, 0);
                            // Gray targets use the test layout, which includes the patch part of
                            // the newly accepted version.
                            infoTmp.bluetooth_download_target = buildBtDownloadTarget(
                              new_bluetooth_version, true);
                            findNewVersion = true;
                            new_bluetooth_version_info = item_qigsaw_version_info;
                        } else if (SETTINGS_RESOURCE_FOLDER.equals(package_name) &&
                           current_miuix_version.equals(item_miuix_version) &&
                           needUpdate(new_settings_version, item_qigsaw_version)) {
                            Log.i(TAG, "checkGrayList settings plugins need to be updated: "
                              + item_qigsaw_version + " settings miuix:" + current_miuix_version);
                            new_settings_version = item_qigsaw_version;
                            infoTmp.check_result |= SETTINGS_NEED_UPDATE;
                            newSettingsSize = strToLong(item_zip_size, 10, 0);
                            infoTmp.settings_download_target = buildStDownloadTarget(
                              current_miuix_version, new_settings_version, true);
                            findNewVersion = true;
                            new_settings_version_info = item_qigsaw_version_info;
                        }
                    }
                }
            }
            // Only a plugin with a nonzero gray size swaps out its old size; a gray item with a
            // missing or bad zip_size leaves the total unchanged.
            if (newBtSize != 0)
                infoTmp.total_size += newBtSize - oldBtSize;
            if (newSettingsSize != 0)
                infoTmp.total_size += newSettingsSize - oldSettingsSize;
            // Example: version_info "1.0", a bluetooth zip_info "2.1.0" and no settings update
            // give "1.0-2.1.0-0.0.0".
            infoTmp.version_info = infoTmp.version_info+"-"+new_bluetooth_version_info+"-"+new_settings_version_info;
            return findNewVersion;
        } catch (Exception e) {
            // After an exception, sizes and version_info are not adjusted, but any check_result
            // bits and targets already set stay in updateInfo.
            Log.e(TAG, "checkGrayList error:" + e);
        }
        return findNewVersion;
    }

    /**
     * Returns an UpdateInfo for the given settings, miuix and bluetooth versions. If a frozen
     * entry matches, it returns at once with frozen-prefixed targets. Otherwise version_info items
     * are applied in order, and gray entries may then change the targets and sizes. A read or
     * parse failure returns whatever was gathered so far, which is empty if the file is missing.
     */
    public UpdateInfo checkVersion(String current_settings_version, String current_miuix_version,
        String current_bluetooth_version) {
        String versionInfoPath = FILE_PATH + Constants.VERSION_INFO;
        BufferedReader reader = null;
        UpdateInfo updateInfo = new UpdateInfo();
        long oldBtSize = 0, oldSettingsSize = 0;
        // A null miuix becomes "" so the equals calls below cannot throw.
        String miuix = current_miuix_version==null?"":current_miuix_version;
        String current_settingsVer = current_settings_version;
        String current_bluetoothVer = current_bluetooth_version;

        try {
            // read
            reader = new BufferedReader(new FileReader(
                versionInfoPath), 1024);
            StringBuilder sb = new StringBuilder();
            String outputString;
            // Lines are joined with no separator before the whole text is parsed as one JSON
            // object.
            while ((outputString = reader.readLine()) != null) {
                sb.append(outputString);
            }

            // parse the config file
            final JSONObject jsonObject = new JSONObject(sb.toString());
            // A missing config_version is treated as an old file, and a value above
            // CONFIG_SUPPORT_VERSION as unsupported; both leave updateInfo empty.
            int configVersion = jsonObject.optInt("config_version", Constants.NO_CONFIG_VERSION);
            if (configVersion != Constants.NO_CONFIG_VERSION) {
                if (Constants.CONFIG_SUPPORT_VERSION >= configVersion) {
                    // The do/while(false) lets each failed frozen precondition break out to the
                    // regular version check.
                    do {
                         // frozen list condition check
                         String product_name = ApiUtils.getProperty("ro.product.device");
                         JSONArray array = jsonObject.optJSONArray("frozen_list");
                         if (product_name == null) {
                             Log.e(TAG, "checkVersion no product_name found");
                             break;
                         }
                         // product_name is not null.
                         if (array == null) {
                             Log.w(TAG, "checkVersion frozen_array is null");
                             break;
                         }
                         String nickName      = ApiUtils.getDeviceStamp(mContext);
                         String local_region  = ApiUtils.getProperty("ro.boot.hwc");
                         String frozen_url    = null;
                         boolean needFreeze   = false;
                         // A frozen region must equal the local region or be exactly "ALL" in
                         // capitals, unlike the gray list's case-insensitive "all".
                         if (!TextUtils.isEmpty(nickName) && local_region != null) {
                             for (int i = 0; i < array.length(); i++) {
                                 JSONObject item = array.getJSONObject(i);
                                 JSONArray jArray =  item.optJSONArray("frozen_device_list");
                                 if (jArray == null) continue;
                                 needFreeze = false;
                                 for (int j = 0; j < jArray.length(); j++) {
                                     JSONObject jj = jArray.getJSONObject(j);
                                     String deviceStamp = jj.optString("device_timestamp");
                                     String regions = jj.optString("frozen_regions");
                                     if (nickName.contains(deviceStamp) && (local_region.equals(regions) ||
                                         "ALL".equals(regions))) {
                                         needFreeze = true;
                                         // Example: a device stamp "ABC" with regions "ALL" gives
                                         // frozen_plugins/ABC/ALL as the prefix for both download
                                         // targets.
                                         frozen_url = "frozen_plugins" + File.separator + nickName + File.separator +
                                           regions;
                                         break;
                                     }
                                 }
                                 if (needFreeze) {
                                     // found the frozen version info.
                                     Log.w(TAG, "checkVersion the device's bluetooth plugins has " +
                                       "been frozen.");
                                     fillFrozenUpdateInfo(updateInfo,
                                       item.optJSONArray("frozen_version_info"),
                                       current_bluetoothVer,
                                       miuix,
                                       current_settingsVer,
                                       frozen_url);
                                     // A frozen device returns here, so neither version_info nor
                                     // the gray list is consulted.
                                     return updateInfo;
                                 }
                             }
                         } else {
                             Log.w(TAG, "checkVersion skip frozen check: nickName = "+nickName
                               +" local_region = "+ local_region);
                         }
                    } while(false);

                    // version_info is optional; without it only the gray list can report updates.
                    // The gray list's boolean result is dropped here, but its changes to
                    // updateInfo are kept.
                    JSONArray version_array =  jsonObject.optJSONArray("version_info");
                    if (version_array != null) {
                    // Items are applied in file order, and the running version advances after each
                    // match. With 1.0_2.1 listed before 1.0_2.2 and 2.0 installed, both match and
                    // their sizes add up. Listed the other way round, 2.2 is taken and 2.1 is then
                    // not newer, so it is skipped.
                    for (int j = 0; j < version_array.length(); j++) {
                        JSONObject item = version_array.getJSONObject(j);
                        String package_name = item.optString("package_name");
                        String item_miuix_version = item.optString("miuix_version");
                        String item_qigsaw_version = item.optString("qigsaw_version");
                        String item_zip_size = item.optString("zip_size");
                        String download_target = null;
                        if (BLUETOOTH_RESOURCE_FOLDER.equals(package_name) &&
                           needUpdate(current_bluetoothVer, item_qigsaw_version)) {
                           Log.i(TAG, "checkVersion bluetooth plugins need to be updated: current:"
                             + current_bluetoothVer + " update:" + item_qigsaw_version);
                            // The target is built from the version held before this item, so the
                            // non-test path depends only on its base part.
                            download_target = buildBtDownloadTarget(
                              current_bluetoothVer, false);
                            updateInfo.check_result |= BLUETOOTH_NEED_UPDATE;
                            oldBtSize += strToLong(item_zip_size, 10, 0);
                            updateInfo.bluetooth_download_target = download_target;
                            current_bluetoothVer = item_qigsaw_version;
                        } else if (SETTINGS_RESOURCE_FOLDER.equals(package_name) &&
                          miuix.equals(item_miuix_version) &&
                          needUpdate(current_settingsVer, item_qigsaw_version)) {
                            Log.i(TAG, "checkVersion settings plugins need to be updated: current:"
                              + current_settingsVer + " update:" + item_qigsaw_version +
                              " settings miuix:" + miuix);
                            download_target = buildStDownloadTarget(miuix,
                              current_settingsVer, false);
                            updateInfo.check_result |= SETTINGS_NEED_UPDATE;
                            oldSettingsSize += strToLong(item_zip_size, 10, 0);
                            updateInfo.settings_download_target = download_target;
                            current_settingsVer = item_qigsaw_version;
                     }
                  }
                 } else {
                      Log.e(TAG, "checkVersion no version_info found json_file");
                 }
                  //  try to check if test version exists.
                  checkGrayList(jsonObject,
                     current_settingsVer,
                     miuix,
                     current_bluetoothVer,
                     updateInfo,
                     oldBtSize,
                     oldSettingsSize);
              } else {
                 Log.w(TAG, "checkVersion ignore unsupported config file.");
              }
            } else {
                Log.w(TAG, "checkVersion ignore old config file.");
            }
        } catch (IOException e) {
            // Both catch blocks only log, so a missing file returns an UpdateInfo with no bits
            // set.
            Log.e(TAG, "checkVersion:", e);
        } catch (Exception e) {
            Log.e(TAG, "checkVersion:", e);
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return updateInfo;
    }

    /**
     * Publishes the config's result as four global settings, each named with
     * Constants.SETTINGS_GLOBAL_PREFIX: mi_bt_plugin_switch, mi_bt_plugin_version_infos,
     * mi_bt_plugin_version_max_size and mi_bt_found_new_plugins. Installed versions come from
     * ApiUtils.getCurrentQigsawVersion and the bt_plugin_settings_miuix and
     * bt_plugin_settings_qigsaw settings, not from arguments. The return value is always 0, so
     * failures show only in the log and in settings left unwritten.
     */
    public int parseVersionInfo() {
        String versionInfoPath = FILE_PATH + Constants.VERSION_INFO;
        BufferedReader reader = null;

        try {
            // read
            reader = new BufferedReader(new FileReader(
                versionInfoPath), 1024);
            StringBuilder sb = new StringBuilder();
            String outputString;
            while ((outputString = reader.readLine()) != null) {
            sb.append(outputString);
            }

            // parse the config file
            final JSONObject jsonObject = new JSONObject(sb.toString());
            int configVersion = jsonObject.optInt("config_version", Constants.NO_CONFIG_VERSION);
            // An old or unsupported config file turns the plugin switch off.
            if (configVersion != Constants.NO_CONFIG_VERSION) {
               if (Constants.CONFIG_SUPPORT_VERSION >= configVersion) {
                  String product_name = ApiUtils.getProperty("ro.product.device");
                  do {
                       // frozen list condition check
                       JSONArray array = jsonObject.optJSONArray("frozen_list");
                       if (product_name == null) {
                           Log.e(TAG, "parseVersionInfo no product_name found");
                           break;
                       }
                       if (array == null) {
                           Log.w(TAG, "parseVersionInfo frozen_array is null");
                           break;
                       }
                       String nickName      = ApiUtils.getDeviceStamp(mContext);
                       String local_region  = ApiUtils.getProperty("ro.boot.hwc");
                       if (TextUtils.isEmpty(nickName) || local_region == null) {
                           Log.w(TAG, "parseVersionInfo skip frozen check: nickName = " + nickName
                             + " local_region = " + local_region);
                           // Without a stamp or a region the frozen list is skipped entirely, and
                           // the regular checks decide.
                           break;
                       }
                       for (int i = 0; i < array.length(); i++) {
                           JSONObject item = array.getJSONObject(i);
                           JSONArray regionArray = item.optJSONArray("frozen_device_list");
                           if (regionArray == null) continue;
                           boolean isFrozen = false;
                           boolean isEnable = false;
                           for (int j = 0; j < regionArray.length(); j++) {
                               JSONObject region = regionArray.getJSONObject(j);
                               String deviceStamp = region.optString("device_timestamp");
                               String regions = region.optString("frozen_regions");
                               if (nickName.contains(deviceStamp) && (local_region.equals(regions) ||
                                  "ALL".equals(regions))) {
                                   isFrozen = true;
                                   // frozen_enable must be exactly the string "true" for the
                                   // plugin switch to stay on for a frozen device.
                                   isEnable = "true".equals(region.optString("frozen_enable"));
                                   break;
                               }
                           }
                           if (isFrozen) {
                               Log.w(TAG, "parseVersionInfo the device's bluetooth plugins has " +
                                 "been frozen.");
                               if (isEnable == false) {
                                   Log.w(TAG, "parseVersionInfo frozen device:"+product_name+"-"+local_region+" not support bluetooth plugins.");
                                   Settings.Global.putInt(mContext.getContentResolver(),
                                     Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_switch",
                                     0);
                               } else {
                                   Settings.Global.putInt(mContext.getContentResolver(),
                                     Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_switch",
                                     1);
                               }
                               // Frozen version infos are stored with an "F-" prefix, so "1.2"
                               // becomes "F-1.2"; empty values leave the stored settings
                               // unchanged.
                               String version_infos = item.optString("frozen_bt_plugin_version_infos");
                               String version_max_size = item.optString("frozen_bt_plugin_version_max_size");
                               Log.d(TAG, "frozen version info " + version_infos + " " + version_max_size);
                               if (!TextUtils.isEmpty(version_infos))
                                   Settings.Global.putString(mContext.getContentResolver(),
                                     Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_version_infos", "F-" + version_infos);
                               if (!TextUtils.isEmpty(version_max_size))
                                   Settings.Global.putString(mContext.getContentResolver(),
                                     Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_version_max_size", version_max_size);

                               String current_bluetooth_version = ApiUtils.getCurrentQigsawVersion();
                               Log.i(TAG, "frozen current_bluetooth_verison = " + current_bluetooth_version);
                               JSONArray frozenVersionArray = item.optJSONArray("frozen_version_info");
                               // A frozen device stops here, skipping the enable list, the region
                               // list and the gray list.
                               checkFrozenUpdate(frozenVersionArray, current_bluetooth_version);
                               // return directly.
                               return 0;
                           }
                       }
                  } while(false);

                  // The max size written here is always replaced at the end by the formatted
                  // total. The version infos are usually replaced too, by the same text with
                  // gray-list suffixes appended.
                  JSONArray enable_array = jsonObject.optJSONArray("plugin_enable_list");
                  String version_infos = jsonObject.optString("mi_bt_plugin_version_infos");
                  String version_max_size = jsonObject.optString("mi_bt_plugin_version_max_size");
                  Log.d(TAG, "version info " + version_infos + " " + version_max_size);
                  if (!TextUtils.isEmpty(version_infos))
                      Settings.Global.putString(mContext.getContentResolver(),
                        Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_version_infos", version_infos);
                  if (!TextUtils.isEmpty(version_max_size))
                      Settings.Global.putString(mContext.getContentResolver(),
                        Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_version_max_size", version_max_size);

                  // check if the device is in the plugin_enable_list
                  boolean deviceSupported = false;
                  // The device must appear in plugin_enable_list, matched as a substring of the
                  // device stamp, and the region must appear exactly in region_list. If either
                  // check fails, the switch is set to 0.
                  if (product_name == null) {
                      Log.e(TAG, "parseVersionInfo no product_name found");
                  } else if (enable_array == null) {
                      Log.e(TAG, "parseVersionInfo no plugin_enable_list found in json_file");
                  } else {
                      String nickName = ApiUtils.getDeviceStamp(mContext);
                      if (TextUtils.isEmpty(nickName)) {
                          Log.w(TAG, "nickName not found");
                      } else {
                          for (int i = 0; i < enable_array.length(); i++) {
                              if (nickName.contains(enable_array.getString(i))) {
                                  deviceSupported = true;
                                  break;
                              }
                          }
                      }
                  }

                  // check if the region is in the region_list
                  String local_region = ApiUtils.getProperty("ro.boot.hwc");
                  JSONArray region_list_array = jsonObject.optJSONArray("region_list");
                  boolean regionSupported = false;
                  if (region_list_array == null) {
                      Log.e(TAG, "parseVersionInfo no region_list found in json_file");
                  } else if (local_region == null) {
                      Log.e(TAG, "parseVersionInfo no local_region found");
                  } else {
                      for (int i = 0; i < region_list_array.length(); i++) {
                          if (local_region.equals(region_list_array.getString(i))) {
                              regionSupported = true;
                              break;
                          }
                      }
                  }

                  if (!deviceSupported) {
                      Log.w(TAG, "parseVersionInfo device:" + product_name + " not support bluetooth plugins.");
                      Settings.Global.putInt(mContext.getContentResolver(),
                        Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_switch", 0);
                  } else if (!regionSupported) {
                      Log.w(TAG, "parseVersionInfo region:" + local_region + " not support bluetooth plugins.");
                      Settings.Global.putInt(mContext.getContentResolver(),
                        Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_switch", 0);
                  } else {
                      Settings.Global.putInt(mContext.getContentResolver(),
                        Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_switch", 1);
                  }

                  // The regular version_info scan stops at the first plugin needing an update. At
                  // most one of btSize and settingsSize is set, and only that plugin's version
                  // advances before the gray check.
                  String current_bluetooth_version = ApiUtils.getCurrentQigsawVersion();
                  String settings_miuix = Settings.Global.getString(mContext.getContentResolver(),
                    Constants.SETTINGS_GLOBAL_PREFIX + "bt_plugin_settings_miuix");
                  // A missing miuix setting becomes "" so the equals check below cannot throw.
                  String miuix = settings_miuix == null ? "" : settings_miuix;
                  String current_settings_version = Settings.Global.getString(mContext.getContentResolver(),
                    Constants.SETTINGS_GLOBAL_PREFIX + "bt_plugin_settings_qigsaw");
                  JSONArray version_array = jsonObject.optJSONArray("version_info");
                  long btSize = 0, settingsSize = 0;
                  boolean foundNewPlugin = false;
                  if (version_array != null) {
                      // stop at the first plugin that needs an update
                      for (int j = 0; j < version_array.length(); j++) {
                          JSONObject item = version_array.getJSONObject(j);
                          String package_name = item.optString("package_name");
                          String item_miuix_version = item.optString("miuix_version");
                          String item_qigsaw_version = item.optString("qigsaw_version");
                          String item_zip_size = item.optString("zip_size");
                          if (BLUETOOTH_RESOURCE_FOLDER.equals(package_name) &&
                             needUpdate(current_bluetooth_version, item_qigsaw_version)) {
                              btSize = strToLong(item_zip_size, 10, 0);
                              current_bluetooth_version = item_qigsaw_version;
                              foundNewPlugin = true;
                              break;
                          } else if (SETTINGS_RESOURCE_FOLDER.equals(package_name) &&
                            miuix.equals(item_miuix_version) &&
                            needUpdate(current_settings_version, item_qigsaw_version)) {
                              settingsSize = strToLong(item_zip_size, 10, 0);
                              current_settings_version = item_qigsaw_version;
                              foundNewPlugin = true;
                              break;
                          }
                      }
                  } else {
                      Log.e(TAG, "parseVersionInfo no version_info found in json_file");
                  }

                  UpdateInfo updateInfo = new UpdateInfo();
                  // Seeds version_info so checkGrayList appends its suffixes to the config's
                  // value; "1.0" with no gray update is stored as "1.0-0.0.0-0.0.0".
                  updateInfo.version_info = version_infos == null ? "0.0.0" : version_infos;
                  boolean foundGrayVersion = checkGrayList(jsonObject,
                     current_settings_version,
                     miuix,
                     current_bluetooth_version,
                     updateInfo,
                     btSize,
                     settingsSize);
                  DecimalFormat df = new DecimalFormat("#.00");
                  // Example: a total of 1,572,864 bytes is shown as "1.50 MB".
                  String sizeString = convertSizeForDisplay(updateInfo.total_size);
                  Log.d(TAG, "update version info " + updateInfo.version_info + " " + sizeString);
                  if (!TextUtils.isEmpty(updateInfo.version_info))
                      Settings.Global.putString(mContext.getContentResolver(),
                        Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_version_infos", updateInfo.version_info);
                  if (!TextUtils.isEmpty(sizeString))
                      Settings.Global.putString(mContext.getContentResolver(),
                        Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_version_max_size", sizeString);
                  // New plugins are flagged only when something was found and the total size is
                  // nonzero. A found plugin whose zip_size was missing or unparsable can leave the
                  // total at zero and so clear the flag.
                  if ((!foundGrayVersion && !foundNewPlugin) || updateInfo.total_size == 0) {
                      Settings.Global.putInt(mContext.getContentResolver(),
                        Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_found_new_plugins", 0);
                  } else {
                      Settings.Global.putInt(mContext.getContentResolver(),
                        Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_found_new_plugins", 1);
                  }
                 } else {
                   Log.w(TAG, "parseVersionInfo ignore unsupported config file.");
                   Settings.Global.putInt(mContext.getContentResolver(),
                     Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_switch", 0);
                 }
              } else {
                   Log.w(TAG, "parseVersionInfo ignore old config file.");
                   Settings.Global.putInt(mContext.getContentResolver(),
                     Constants.SETTINGS_GLOBAL_PREFIX + "mi_bt_plugin_switch", 0);
              }
        } catch (IOException e) {
            Log.e(TAG, "parseVersionInfo:", e);
        } catch (Exception e) {
            Log.e(TAG, "parseVersionInfo:", e);
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return 0;
    }

    /**
     * Picks the unit by binary thresholds and formats with two decimals. 512 gives "512 B"; 1536
     * gives 1536/1024 = 1.5, shown as "1.50 KB"; 1048576 gives "1.00 MB". The division is done in
     * float, so very large totals lose precision.
     */
    private String convertSizeForDisplay(long fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize < 1024) {
            fileSizeString = fileSize + " B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format(fileSize / 1024f) + " KB";
        }
        else if (fileSize < 1073741824) {
            fileSizeString = df.format(fileSize / 1048576f) + " MB";
        } else {
            fileSizeString = df.format(fileSize / 1073741824f) + " GB";
        }
        return fileSizeString;
    }

    /**
     * True only for an existing, readable, regular, non-empty version config file; the contents
     * are not parsed.
     */
    public boolean hasLegalVersionFile() {
        String versionInfoPath = FILE_PATH + Constants.VERSION_INFO;
        return isLegalFile(new File(versionInfoPath));
    }

    /**
     * Posts the path to the worker thread and returns at once, with the outcome delivered through
     * the listener. Before initialize or after uninitialize, the request is only logged and no
     * callback fires.
     */
    public void doExtract(String srcPath) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_DO_EXTRACT;
            msg.obj = srcPath;
            mHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "PluginsResourceManager is uninitialized.");
        }
    }

    /**
     * Validates the zip path, moves the zip into plugin_resources under a temporary name, unpacks
     * it there and reports through the listener. Each pre-check failure reports its own error code
     * and returns. Later failures, such as a zero entry count, a failed move or an exception, each
     * report ERR_UNEXPECTED_ERROR once.
     */
    private void handleExtractInternal(String srcPath) {
        boolean isExtractSuccess = false;
        try {
            if (mOnExtractListener != null) {
                mOnExtractListener.onExtractStart(srcPath);
            }
            if (srcPath == null) {
                Log.e(TAG, "handleExtractInternal resources file path has not been set.");
                if (mOnExtractListener != null) {
                    mOnExtractListener.onExtractFailed(srcPath, ERR_RESOURCE_FILE_NOT_FOUND);
                }
                return ;
            }
            // Don't allow to operate other location file.
            if (!srcPath.startsWith(FILE_PATH)) {
                Log.e(TAG, "handleExtractInternal src_path: "+srcPath+" is not safe!");
                if (mOnExtractListener != null) {
                    mOnExtractListener.onExtractFailed(srcPath, ERR_SECURITY_ERROR);
                }
                return ;
            }
            File srcFile = new File(srcPath);
            // check if extract file exists.
            if (!srcFile.exists() || srcFile.isDirectory()) {
                Log.e(TAG, "handleExtractInternal resouce_file: " + srcFile + " is not exists!");
                if (mOnExtractListener != null) {
                    mOnExtractListener.onExtractFailed(srcPath, ERR_RESOURCE_FILE_NOT_FOUND);
                }
                return ;
            }
            String fileName = srcFile.getName();
            String fileNameSuffix = null;

            // The suffix test is exact and case-sensitive: "a.zip" passes, while "a.ZIP" or a name
            // with no dot fails.
            int suffixPot = fileName.lastIndexOf(".");
            if (suffixPot != -1) {
                fileNameSuffix = fileName.substring(suffixPot);
            }
            if (fileNameSuffix == null || !fileNameSuffix.equals(".zip")) {
                Log.e(TAG, "handleExtractInternal handle unexpected resources fileNameSuffix: " +
                   fileNameSuffix);
                if (mOnExtractListener != null) {
                    mOnExtractListener.onExtractFailed(srcPath, ERR_RESOURCE_FILE_UNEXPECTED_SUFFIX);
                }
                return ;
            }
            File desStorageFolder = new File(FILE_PATH + "plugin_resources");
            boolean isFolderReady = true;

            try {
                // check if PluginResources file is ready.
                if (desStorageFolder.exists() && !desStorageFolder.isDirectory()) {
                    isFolderReady = desStorageFolder.delete();
                }
                if (isFolderReady && !desStorageFolder.exists()) {
                      isFolderReady = desStorageFolder.mkdir();
                }
            } catch (SecurityException e) {
                Log.e(TAG, "handleExtractInternal check parent folder error " + e);
                isFolderReady = false;
            }
            if (!isFolderReady) {
                Log.e(TAG, "handleExtractInternal folder " + desStorageFolder + " not exists");
                if (mOnExtractListener != null) {
                    mOnExtractListener.onExtractFailed(srcPath, ERR_EXTRACT_TARGET_CHECK_FAILED);
                }
                return ;
            }
            String desStoragePath = desStorageFolder.getAbsolutePath();
            // init done, then do extract.
            try {
                // The source zip is deleted from its original place after copying, so a failed
                // extraction cannot be retried from the same path.
                File localFile = moveSrcFileToLocal(srcPath, desStoragePath);
                if (localFile != null) {
                    int successCount = unZipFile(localFile, desStoragePath);
                    if (successCount > 0 && mOnExtractListener != null) {
                        // The zip's own file name, such as com.android.settings.zip, decides which
                        // package folder getResourceJsonPaths lists.
                        int zipSplitPot = srcPath.lastIndexOf(File.separator);
                        String zipName = srcPath;
                        if (zipSplitPot != -1) {
                            zipName = srcPath.substring(zipSplitPot + 1);
                        }
                        String[] resJsonPaths = getResourceJsonPaths(zipName);
                        mOnExtractListener.onExtractSuccess(srcPath, successCount, resJsonPaths);
                        isExtractSuccess = true;
                    } else {
                        if (mOnExtractListener != null) {
                            mOnExtractListener.onExtractFailed(srcPath, ERR_UNEXPECTED_ERROR);
                        }
                        return ;
                    }
                } else {
                    Log.d(TAG, "sync resources copySrcFileToLocal error");
                }
            } catch (Exception e) {
                Log.e(TAG, "unzip error", e);
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "exception "+e);
        }
        if (!isExtractSuccess) {
            if (mOnExtractListener != null) {
                mOnExtractListener.onExtractFailed(srcPath, ERR_UNEXPECTED_ERROR);
            }
        }
    }

    /**
     * Copies the source into the destination as plu_temp_<name>, replacing any older copy, then
     * deletes the source whether or not the copy succeeded. Returns the copy, or null if the
     * source is not a regular file or the copy failed. Like unZipFile, it is synchronized on this
     * instance.
     */
    private synchronized File moveSrcFileToLocal(String srcFilePath, String desLocalPath) {
        File getVerFile = new File(srcFilePath);
        File locFile = new File(desLocalPath, "plu_temp_" + getVerFile.getName());
        if (!getVerFile.isFile()) {
            return null;
        }
        try {
            Files.copy(getVerFile.toPath(), locFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
            locFile = null;
        }
        try {
            getVerFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locFile;
    }

    /**
     * Extracts every entry of the zip into zipFileDest and returns how many entries were written,
     * counting a directory only when it is newly created. Existing files are deleted first, so
     * their content is replaced rather than merged. The finally block deletes the temporary zip on
     * every path.
     */
    private synchronized int unZipFile(File zipFileSrc, String zipFileDest) {
        if (zipFileSrc == null) return 0;

        InputStream is = null;
        ZipFile zipFile = null;
        BufferedOutputStream bos = null;
        int successCount = 0;

        try {
            zipFile = new ZipFile(zipFileSrc, StandardCharsets.UTF_8);
            // The trailing separator stops a sibling such as plugin_resources2 from passing the
            // prefix test. Entries whose canonical path falls outside the destination, such as
            // names containing ../, are skipped.
            String destCanonicalPath = new File(zipFileDest).getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries
                .hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                String zipEntryName = entry.getName();
                File file = new File(zipFileDest, zipEntryName);
                if (!file.getCanonicalPath().startsWith(destCanonicalPath)) {
                    Log.e(TAG, "unZipFile skip entry outside target folder: " + zipEntryName);
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                        successCount++;
                    }
                    continue;
                }
                // Make sure the file will be overwriting. (Delete existing file firstly.)
                if (file.exists()){
                    ApiUtils.deleteFile(file);
                }
                File parentDir = file.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }

                is = zipFile.getInputStream(entry);
                // Streams are closed for each entry, and the finally block closes only what an
                // exception left open. An exception partway through stops the loop and returns the
                // count so far, so a partial extraction can still be reported as success.
                bos = new BufferedOutputStream(new FileOutputStream(file));
                byte[] readContent = new byte[8192];
                int readCount;
                // Copies in 8 KB chunks until read returns -1 at the end of the entry.
                while ((readCount = is.read(readContent)) != -1){
                    bos.write(readContent, 0, readCount);
                }
                bos.flush();
                bos.close();
                is.close();
                successCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "unZipFile error", e);
        } finally {
            try {
                if (bos != null) bos.close();
                if (is != null) is.close();
                if(zipFile != null) zipFile.close();
            } catch (IOException e) {
                Log.e(TAG, "unZipFile: " + e);
            }
            try{
                zipFileSrc.delete();
            }catch (Exception e){
                Log.e(TAG, "unZipFile delete zipFileSrc", e);
            }
        }
        return successCount;
    }

    private boolean isLegalFile(File file) {
        return file != null && file.exists() && file.canRead() && file.isFile() && file.length() > 0;
    }

    private String[] getResourceJsonPaths(String targetFolder) {
        if (targetFolder == null) {
            Log.w(TAG, "getResourceJsonPaths targetFolder is null");
            return new String[] {""};
        }
        String[] simpleVerFiles = null;
        String resourcesRootPath = FILE_PATH + "plugin_resources";
        String resourcesSimpleRootPath = "plugin_update" + File.separator + "plugin_resources" + File.separator;
        int length = 0;
        if (targetFolder.equals("com.xiaomi.bluetooth.zip")) {
            File blueToothFiles = new File(resourcesRootPath + File.separator + BLUETOOTH_RESOURCE_FOLDER);
            simpleVerFiles = blueToothFiles.list(mResourceFilter);
            length = simpleVerFiles != null ? simpleVerFiles.length : 0;
            resourcesSimpleRootPath = resourcesSimpleRootPath + BLUETOOTH_RESOURCE_FOLDER + File.separator;
        }else if (targetFolder.equals("com.android.settings.zip")) {
            File setingFiles = new File(resourcesRootPath + File.separator + SETTINGS_RESOURCE_FOLDER);
            simpleVerFiles = setingFiles.list(mResourceFilter);
            length = simpleVerFiles != null ? simpleVerFiles.length : 0;
            resourcesSimpleRootPath = resourcesSimpleRootPath + SETTINGS_RESOURCE_FOLDER + File.separator;
        }
        if (length > 0 && length == simpleVerFiles.length) {
            String[] jsonPaths = new String[length];
            int index = 0;
            // The order follows File.list, which does not guarantee any order.
            for (int i = 0; i < length; i++, index++) {
                jsonPaths[index] = resourcesSimpleRootPath + simpleVerFiles[i];
            }
            return jsonPaths;
        }
        return new String[]{""};
    }

    /**
     * Deletes a tree depth-first, removing children before their parent so the parent is empty
     * when its own delete runs. needDelete false keeps the starting folder. Failed deletes are
     * ignored, and an exception stops the current level and is logged.
     */
    private void cleanFolder(File folder, boolean needDelete) {
        if (folder == null) return ;

        try {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        cleanFolder(file, true);
                    }
                }
            }
            if (needDelete) {
                folder.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "delete folder failed " + e);
        }
    }
}
