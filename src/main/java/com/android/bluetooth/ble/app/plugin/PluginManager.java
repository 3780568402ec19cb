/*
 * Unpacks bluetooth and settings plugin zip archives into a plugin_resources folder on a
 * background HandlerThread, and reads a JSON version-info file to decide whether plugins are
 * enabled and which updates exist. Callers must call startWorker before sendTask, which queues a
 * path to ResourceHandler; handleExtractInternal then copies the archive, unpacks it through
 * unZipFile and reports through the PluginCallback. parseVersionInfo writes its decisions into
 * Settings.Global, while checkVersion returns them as a PluginInfo built from the version_info,
 * frozen_list and gray_list sections. Every version comparison goes through needUpdate, and
 * download paths come from buildBtDownloadPath and buildStDownloadPath.
 */
package com.android.bluetooth.ble.app.plugin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.app.BluetoothUtil;
import com.android.bluetooth.ble.app.Constants;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManager;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;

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

import app.bluetooth.plugin.PluginCallback;
import app.bluetooth.plugin.PluginInfo;

import miuix.core.util.RomUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginManager{
    private static final String TAG = "PluginsResourceManager";
    /**
     * Shared by every getResourceJsonPaths call to decide which entries of an unpacked plugin
     * folder are listed; its acceptance rule lives in ZipFileFilter.
     */
    private static final FilenameFilter fileFilter = new ZipFileFilter();
    /**
     * Replaced in the constructor by the app's internal files directory plus a trailing separator.
     * Every path in this class is built by plain string concatenation onto it, so the trailing
     * separator must stay, and handleExtractInternal only accepts sources whose path starts with
     * this string.
     */
    private String pluginRootPath = "/sdcard/MIUI/bluetooth/plugin/";
    /**
     * Relative prefix, not rooted at pluginRootPath, put before each file name that
     * getResourceJsonPaths returns; the package folder and the entry name are appended after it.
     */
    private static final String PLUGIN_UPDATE_RESOURCES_JSON_FILE_PATH = "plugin_update"+File.separator+"plugin_resources"+File.separator;
    private Context context;
    /**
     * Non-null only between startWorker and stopWorker; sendTask checks it, so tasks sent outside
     * that window are logged and dropped.
     */
    private ResourceHandler handler = null;
    private HandlerThread handlerThread = null;
    /**
     * May stay null, and every use is guarded. Extraction callbacks run on the worker thread, not
     * on the thread that called sendTask.
     */
    private PluginCallback callback;
    private static final String PLUGIN_RESOURCES_FOLDER_NAME = "plugin_resources";
    private static final String FILE_SUFFIX = ".zip";
    /**
     * Value used when config_version is missing, so a file without the key is treated as an old
     * config and ignored by both parseVersionInfo and checkVersion.
     */
    private static final int VERSION_DEFAULT = 0;
    /**
     * Highest config_version understood; a larger number is ignored, so only versions 1 through 3
     * are processed.
     */
    private static final int VERSION_CURRENT = 3;

    /**
     * These names are suffixes; every read and write prepends Constants.versionKey.
     */
    private static final String MIUI_BT_PLUGIN_SWITCH = "mi_bt_plugin_switch";
    private static final String MIUI_BT_FOUND_NEW_PLUGINS = "mi_bt_found_new_plugins";
    private static final String MIUI_BT_PLUGIN_VERSION_INFOS = "mi_bt_plugin_version_infos";
    private static final String MIUI_BT_PLUGIN_VERSION_MAX_SIZE = "mi_bt_plugin_version_max_size";

    /**
     * Needs a non-null Context because getFilesDir is called at once; the worker thread is not
     * started here, so startWorker must still be called before sendTask.
     */
    PluginManager(Context context){
        this.context = context;
        pluginRootPath = this.context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Bound to the looper of handlerThread, so extractions run one at a time on that single thread
     * in the order sendTask queued them.
     */
    private class ResourceHandler extends Handler {
        /**
         * Must match the literal 1 that sendTask puts in Message.what; handleMessage ignores every
         * other code.
         */
        private static final int HANDLE_EXTRACT_RESOURCE = 1;

        public ResourceHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_EXTRACT_RESOURCE:
                    // msg.obj is the source path string given to sendTask; it may be null, which
                    // handleExtractInternal reports as failure code 1.
                    handleExtractInternal((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Validates the source archive, copies it into the resources folder, unpacks it and reports
     * the outcome; onExtractStart is sent first, then onExtractFailed or onExtractSuccess when a
     * callback is set. Failure codes: 1 for a null path, a missing file or a directory, 4 for a
     * path outside pluginRootPath, 3 for a name not ending in .zip, 2 when the resources folder
     * cannot be prepared, and 999 for an empty unpack, a failed copy or an exception.
     */
    private void handleExtractInternal(String src_path) {
        try {
            if(null != callback){
                callback.onExtractStart(src_path);
            }
            if(null == src_path){
                Log.e(TAG, "handleExtractInternal resources file path has not been set.");
                if(null != callback){
                    callback.onExtractFailed(src_path, 1);
                }
                return;
            }
            // Plain string prefix test; because pluginRootPath ends with a separator, a sibling
            // directory whose name merely begins with the same text does not match.
            if(!src_path.startsWith(pluginRootPath)){
                Log.e(TAG, "handleExtractInternal src_path: "+src_path+" is not safe!");
                if(null != callback){
                    callback.onExtractFailed(src_path, 4);
                }
                return;
            }
            boolean ret = true;
            File resouce_file = new File(src_path);
            // A directory at the path is reported with code 1, the same as a missing file.
            if(!resouce_file.exists() || resouce_file.isDirectory()){
                Log.e(TAG, "handleExtractInternal resouce_file: "+resouce_file+" is not exists!");
                if(null != callback){
                    callback.onExtractFailed(src_path, 1);
                }
                return;
            }
            // The suffix is taken from the last dot and compared case-sensitively, so a.ZIP or a
            // name without any dot fails with code 3, while a.tar.zip yields .zip and passes.
            String resourcesFileName = resouce_file.getName();
            int index = resourcesFileName.lastIndexOf(".");
            String fileNameSuffix = null;
            if(index != -1){
                fileNameSuffix = resourcesFileName.substring(index);
            }
            if(fileNameSuffix == null || !fileNameSuffix.equals(".zip")){
                Log.e(TAG, "handleExtractInternal handle unexpected resources fileNameSuffix: "+fileNameSuffix);
                if(null != callback){
                    callback.onExtractFailed(src_path, 3);
                }
                return;
            }

            String plugin_resources_path = pluginRootPath + PLUGIN_RESOURCES_FOLDER_NAME;
            File resourcesDir = new File(plugin_resources_path);
            try {
                // A plain file occupying the folder name is deleted first so mkdir can create the
                // directory; ret turns false if either the delete or the mkdir fails, and mkdir
                // creates just this one level under pluginRootPath.
                if (resourcesDir.exists() && !resourcesDir.isDirectory()){
                    ret = resourcesDir.delete();
                }
                if (ret && !resourcesDir.exists()){
                    ret = resourcesDir.mkdir();
                }
            } catch (SecurityException e) {
                Log.e(TAG, "handleExtractInternal check parent folder error "+e);
                ret = false;
            }
            if(!ret){
                Log.e(TAG, "handleExtractInternal folder " + resourcesDir+ " not exists");
                if(null != callback){
                    callback.onExtractFailed(src_path, 2);
                }
                return;
            }

            String folderPath = resourcesDir.getAbsolutePath();

            try {
                // Copies the archive under a temporary name inside the resources folder and
                // removes the source; null means the source was not a regular file or the copy
                // failed, which falls through to code 999.
                File local_zipFile = copySrcFileToLocal(src_path,folderPath);
                if(local_zipFile != null){
                    // unZipFile deletes the temporary copy itself, whatever the outcome, so no
                    // cleanup is needed here.
                    int files_count = unZipFile(local_zipFile,folderPath);
                    // A zero count, from an empty archive, every entry skipped, or an error before
                    // anything was written, is reported as failure 999 instead of success.
                    if(files_count > 0 && null != callback){
                        // Only the last path segment is passed on, because getResourceJsonPaths
                        // recognises an archive solely by its file name.
                        int lastIndex = src_path.lastIndexOf(File.separator);
                        String fileName = (lastIndex != -1) ? src_path.substring(lastIndex + 1) : src_path;
                        String[] jsonPaths = getResourceJsonPaths(fileName);
                        callback.onExtractSuccess(src_path, files_count, jsonPaths);
                    }else if(null != callback){
                        callback.onExtractFailed(src_path, 999);
                    }
                    return;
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
        if(null != callback){
            callback.onExtractFailed(src_path, 999);
        }
    }

    /**
     * Lists the unpacked folder of one of the two recognised archives and returns each accepted
     * entry as a relative path under PLUGIN_UPDATE_RESOURCES_JSON_FILE_PATH. For any other name, a
     * null name, a missing folder or no accepted entries it returns a one-element array holding an
     * empty string, so callers never receive null or an empty array. Example: the settings archive
     * with accepted entries a and b yields plugin_update/plugin_resources/com.android.settings/a
     * and the same prefix followed by b.
     */
    private String[] getResourceJsonPaths(String fileName){
        String resourceJsonPaths;
        String[] jsonFileArray = null;
        String text = "";
        if(fileName == null){
            Log.w(TAG, "getResourceJsonPaths targetFolder is null");
            jsonFileArray = new String[1];
            jsonFileArray[0] = text;
            return jsonFileArray;
        }
        int files_counts = 0;
        resourceJsonPaths = (pluginRootPath + PLUGIN_RESOURCES_FOLDER_NAME);
        String jsonFilePath = "";
        jsonFilePath = (PLUGIN_UPDATE_RESOURCES_JSON_FILE_PATH);
        // The archive name must match exactly; the folder listed is the same name without .zip
        // directly under plugin_resources.
        boolean isBluetoothPath =fileName.equals("com.xiaomi.bluetooth.zip");
        String[] list = null;
        if(isBluetoothPath){
            list = new File(resourceJsonPaths+ File.separator +"com.xiaomi.bluetooth").list(fileFilter);
            if (list != null) {
                files_counts = list.length;
            }
            jsonFilePath = jsonFilePath+"com.xiaomi.bluetooth"+File.separator;
        } else if(fileName.equals("com.android.settings.zip")){
            list = new File(resourceJsonPaths+ File.separator + "com.android.settings").list(fileFilter);
            if (list != null) {
                files_counts = list.length;
            }
            jsonFilePath = jsonFilePath+"com.android.settings"+File.separator;
        }

        // files_counts is only positive after list was assigned a non-null array, so list.length
        // is never read on null here.
        if(files_counts > 0 && files_counts == list.length){
            jsonFileArray = new String[files_counts];
            for (int i = 0, j = 0; j < files_counts; j++) {
                jsonFileArray[i] = jsonFilePath + list[j];
                i++;
            }
        }else{
            jsonFileArray = new String[1];
            jsonFileArray[0] = text;
        }
        return jsonFileArray;
    }


    /**
     * Holds the same monitor as the synchronized unZipFile, so a copy and an unpack on this
     * instance never overlap. The copy is named plu_temp_ plus the source name inside the target
     * folder and replaces any earlier file of that name.
     */
    private File copySrcFileToLocal(String src_path, String plugin_resources_path) {
        synchronized (this) {
            File resourcesFileTmp = new File(src_path);
            File localZipFile = new File(plugin_resources_path,"plu_temp_"+resourcesFileTmp.getName());

            // A missing source or a directory returns null without copying or deleting anything.
            if (resourcesFileTmp.isFile()) {
                try {
                    Files.copy(resourcesFileTmp.toPath(),localZipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }catch(Exception e) {
                    e.printStackTrace();
                    localZipFile = null;
                }

                // The source is removed whether or not the copy succeeded; File.delete reports
                // failure only through its return value, which is ignored here.
                try {
                    resourcesFileTmp.delete();
                }catch(Exception e) {
                    e.printStackTrace();
                }
                return localZipFile;
            }
            return null;
        }
    }


    /**
     * Unpacks every entry into folderPath and returns the number of directories newly created plus
     * files written. Entries whose canonical target falls outside folderPath are skipped and not
     * counted, existing files are replaced, and the archive file is deleted in finally. On an
     * exception the count reached so far is returned. Example: an archive holding dir/ and
     * dir/a.txt unpacked into an empty folder returns 2.
     */
    private synchronized int unZipFile(File zipFile, String folderPath) {
        int files_counts = 0;
        BufferedOutputStream bos = null;
        ZipFile zf = null;
        InputStream is = null;
        if(zipFile == null){
            return files_counts;
        }
        try {
            // Entry names are decoded as UTF-8.
            zf = new ZipFile(zipFile, StandardCharsets.UTF_8);
            // Resolved once so each entry's canonical path can be compared against it in
            // isInsideFolder.
            String canonicalFolder = new File(folderPath).getCanonicalPath();
            Enumeration<?> enums = zf.entries();
            ZipEntry entry = null;
            // One 8 KB buffer is reused for every file entry.
            byte[] buf = new byte[8192];
            while (enums.hasMoreElements()) {
                entry = (ZipEntry) enums.nextElement();
                String path = entry.getName();
                File file = new File(folderPath, path);
                if (!isInsideFolder(file, canonicalFolder)) {
                    Log.e(TAG, "unZipFile skip entry outside target folder: " + path);
                    continue;
                }
                if (entry.isDirectory()) {
                    // An already existing directory is not counted, so unpacking over an earlier
                    // extraction gives a smaller count.
                    if (!file.exists()) {
                        file.mkdirs();
                        files_counts++;
                    }
                } else {
                    if(file.exists()){
                        file.delete();
                    }
                    // Parents are created because an archive may list a file before its directory
                    // entry, or without one at all.
                    File parentDir = file.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    is = zf.getInputStream(entry);
                    // The streams are closed after each entry; bos and is keep the latest
                    // references so finally can still close them if a copy throws midway.
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    bos.flush();
                    bos.close();
                    is.close();
                    files_counts++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "unZipFile error", e);
        }finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "unZipFile: "+e);
            }

            try {
                // Deleting in finally removes the temporary copy made by copySrcFileToLocal after
                // success and failure alike.
                zipFile.delete();
            } catch (Exception e) {
                Log.e(TAG, "unZipFile delete zipFileSrc", e);
            }
        }
        return files_counts;
    }

    /**
     * Resolves the entry target with getCanonicalPath, which collapses dot-dot segments and
     * symbolic links, and accepts it only if it is the folder itself or lies below it. Appending
     * the separator before startsWith keeps a sibling such as res2/x from passing as inside res.
     * An IOException from resolving propagates to unZipFile's catch and ends that unpack.
     */
    private static boolean isInsideFolder(File file, String canonicalFolder) throws IOException {
        String path = file.getCanonicalPath();
        return path.equals(canonicalFolder) || path.startsWith(canonicalFolder + File.separator);
    }

    /**
     * Deletes everything under targetFile depth first and, when deleteSelf is true, the file or
     * directory itself. Children are always removed with deleteSelf true, since a directory must
     * be empty before File.delete succeeds. Failed deletes are silent; only exceptions are logged.
     */
    private void deleteFolder(File targetFile, boolean deleteSelf) {
        if (targetFile == null) {
            return;
        }

        try {
            if (targetFile.isDirectory()) {
                File[] listFile = targetFile.listFiles();
                if(listFile != null) {
                    for(File file : listFile){
                        deleteFolder(file, true);
                    }
                }
            }
            if (deleteSelf) {
                targetFile.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "delete folder failed "+e);
        }
    }

    /**
     * Empties plugin_resources/pluginName but keeps that directory; if the path is a plain file
     * nothing is deleted, because deleteSelf is false and a file has no children.
     */
    public void cleanUp(String pluginName) {
        Log.i(TAG, "cleanUp dir = " + pluginName);
        deleteFolder(new File(pluginRootPath+ PLUGIN_RESOURCES_FOLDER_NAME + File.separator + pluginName), false);
    }

    /**
     * Queues the path for the worker thread and returns at once; results arrive later through the
     * callback. The literal 1 is ResourceHandler.HANDLE_EXTRACT_RESOURCE.
     */
    public void sendTask(String plugin_res_path) {
        if(handler != null){
            Message message = Message.obtain();
            message.what = 1;
            message.obj = plugin_res_path;
            handler.sendMessage(message);
        }else{
            Log.e(TAG, "PluginsResourceManager is uninitialized.");
        }
    }

    public String getPluginPath() {
        return pluginRootPath;
    }

    /**
     * True when the version-info file read by parseVersionInfo and checkVersion exists as a
     * readable, non-empty regular file.
     */
    public boolean hasResourceFile() {
        String name = pluginRootPath + Constants.getPluginVersionInfoFileName();
        File file = new File(name);
        return isValidResourceFile(file);
    }

    private boolean isValidResourceFile(File srcFile) {
        // The tests short-circuit, so a null file never reaches exists(), and a zero-length file
        // counts as invalid.
        if (srcFile == null || !srcFile.exists()  || !srcFile.canRead() || !srcFile.isFile() || srcFile.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Starts a new HandlerThread and binds ResourceHandler to its looper; getLooper waits until
     * the looper is ready, so sendTask works as soon as this returns.
     */
    public void startWorker() {
        handlerThread = new HandlerThread("PluginsResourceManagerHandler");
        handlerThread.start();
        handler = new ResourceHandler(handlerThread.getLooper());
    }

    /**
     * Reads the version-info JSON and records the results in Settings.Global: the plugin switch,
     * the version-info string, the maximum-size string and the found-new-plugins flag. A matching
     * frozen_list entry takes over and returns early; otherwise the switch comes from
     * plugin_enable_list and region_list, and update detection from version_info and gray_list.
     * ret is never reassigned, so 0 is returned on every path, including read and parse failures,
     * which are only logged.
     */
    public int parseVersionInfo(){
        BufferedReader reader = null;
        int ret = 0;
        String fileName = pluginRootPath+Constants.getPluginVersionInfoFileName();
        String productDevice = null;
        try {
            String line = null;
            StringBuilder builder = new StringBuilder();
            // Lines are joined without separators; JSON treats the dropped newlines as whitespace,
            // so parsing is unaffected.
            reader = new BufferedReader(new FileReader(fileName),1024);
            while((line = reader.readLine()) != null) {
                builder.append(line);
            }
            JSONObject json = new JSONObject(builder.toString());
            // A file without config_version yields VERSION_DEFAULT and turns the plugin switch off
            // like any old config.
            int config_version = json.optInt("config_version",VERSION_DEFAULT);

            if(VERSION_DEFAULT == config_version){
                Log.w(TAG, "parseVersionInfo ignore old config file.");
                Settings.Global.putInt(this.context.getContentResolver(),
                        Constants.versionKey+MIUI_BT_PLUGIN_SWITCH, 0);
            }else if(VERSION_CURRENT <config_version ){
                Log.w(TAG, "parseVersionInfo ignore unsupported config file.");
                Settings.Global.putInt(this.context.getContentResolver(),
                        Constants.versionKey+MIUI_BT_PLUGIN_SWITCH, 0);
            }else{
                productDevice = SystemProperties.get("ro.product.device");
                // Device frozen check
                final JSONArray frozen_array = json.optJSONArray("frozen_list");
                if(null == productDevice){
                    Log.e(TAG, "parseVersionInfo no product_name found");
                } else if(null == frozen_array){
                    Log.w(TAG, "parseVersionInfo frozen_array is null");
                } else {
                    final String nick_name = DeviceNickNameUtils.getDeviceNickName(context);
                    final String local_region = SystemProperties.get("ro.boot.hwc");
                    if (TextUtils.isEmpty(nick_name) || null == local_region) {
                        Log.w(TAG, "parseVersionInfo skip frozen check: nickName = " + nick_name +
                                " local_region = " + local_region);
                    } else {
                        JSONObject frozen_obj = null;
                        boolean foundInFrozenList = false;
                        boolean enable = false;
                        for (int i = 0; i < frozen_array.length(); i++) {
                            frozen_obj = frozen_array.getJSONObject(i);
                            JSONArray frozen_device_list = frozen_obj.optJSONArray("frozen_device_list");
                            if(null == frozen_device_list){
                                continue;
                            }
                            for (int j = 0; j < frozen_device_list.length(); j++) {
                                JSONObject frozen_item = frozen_device_list.getJSONObject(j);
                                String device_timestamp = frozen_item.optString("device_timestamp");
                                String frozen_regions = frozen_item.optString("frozen_regions");
                                // Matches when the nickname contains device_timestamp and the
                                // region is exactly the local one or the literal ALL, which is
                                // case-sensitive here, unlike the all wildcard in checkGrayList.
                                if (nick_name.contains(device_timestamp) &&
                                        ((local_region.equals(frozen_regions)) ||"ALL".equals(frozen_regions))) {
                                    // frozen_enable must be exactly the string true; any other
                                    // value, including a missing key, turns the switch off below.
                                    enable = "true".equals(frozen_item.optString("frozen_enable"));
                                    foundInFrozenList = true;
                                    break;
                                }
                            }
                            if(foundInFrozenList)break;
                        }

                        if(foundInFrozenList) {
                            Log.w(TAG, "parseVersionInfo the device's bluetooth plugins has been frozen.");
                            if(!enable) {
                                Log.w(TAG, "parseVersionInfo frozen device:" + productDevice + "-" +
                                        local_region + " not support bluetooth plugins.");
                                Settings.Global.putInt(this.context.getContentResolver(),
                                        Constants.versionKey+MIUI_BT_PLUGIN_SWITCH, 0);
                            } else {
                                Settings.Global.putInt(this.context.getContentResolver(),
                                        Constants.versionKey+MIUI_BT_PLUGIN_SWITCH, 1);
                            }

                            String frozen_bt_versions = frozen_obj.optString("frozen_bt_plugin_version_infos");
                            String frozen_max_size = frozen_obj.optString("frozen_bt_plugin_version_max_size");
                            Log.d(TAG, "frozen version info " + frozen_bt_versions + " " + frozen_max_size );
                            if (!TextUtils.isEmpty(frozen_bt_versions)) {
                                // Frozen version info is stored with an F- prefix before the
                                // configured string; empty values leave the previous settings in
                                // place.
                                Settings.Global.putString(this.context.getContentResolver(), Constants.versionKey+MIUI_BT_PLUGIN_VERSION_INFOS, "F-" + frozen_bt_versions);
                            }
                            if (!TextUtils.isEmpty(frozen_max_size)) {
                                Settings.Global.putString(this.context.getContentResolver(), Constants.versionKey + MIUI_BT_PLUGIN_VERSION_MAX_SIZE, frozen_max_size);
                            }
                            String current_bluetooth_verison = null;
                            SplitInfoManager splitInfoManager = SplitInfoManagerService.getInstance();
                            if (null != splitInfoManager) {
                                current_bluetooth_verison = splitInfoManager.getCurrentSplitInfoVersion();
                            }
                            Log.i(TAG, "frozen current_bluetooth_verison = " + current_bluetooth_verison);
                            // Only the bluetooth plugin is checked for a frozen device, and the
                            // return below skips the region, version_info and gray_list handling
                            // entirely.
                            checkFrozenUpdate(frozen_obj.optJSONArray("frozen_version_info"),current_bluetooth_verison);
                            return ret;
                        }
                    }
                }

                // Reached when no frozen entry matched or the frozen check was skipped.
                final JSONArray version_info_array = json.optJSONArray("plugin_enable_list");
                // These raw values are written first; the same two keys are rewritten later from
                // plugin_info.name and the formatted size.
                String bt_versions = json.optString("mi_bt_plugin_version_infos");
                String max_size = json.optString("mi_bt_plugin_version_max_size");
                Log.d(TAG, "version info " + bt_versions + " " + max_size );
                if (!TextUtils.isEmpty(bt_versions)) {
                    Settings.Global.putString(this.context.getContentResolver(), Constants.versionKey+MIUI_BT_PLUGIN_VERSION_INFOS, bt_versions);
                }
                if (!TextUtils.isEmpty(max_size)) {
                    Settings.Global.putString(this.context.getContentResolver(), Constants.versionKey + MIUI_BT_PLUGIN_VERSION_MAX_SIZE, max_size);
                }

                //search BR feature
                boolean isBREnable = false;
                // The switch needs both a nickname containing one of plugin_enable_list's strings
                // and the local region listed exactly in region_list; a missing list or nickname
                // leaves the matching flag false and so turns the switch off.
                boolean isRegionEnable = false;
                if(null == productDevice){
                    Log.e(TAG, "parseVersionInfo no product_name found");
                } else	if(null == version_info_array){
                    Log.e(TAG, "parseVersionInfo no plugin_enable_list found in json_file");
                } else{
                    final String nickName = DeviceNickNameUtils.getDeviceNickName(context);
                    if(TextUtils.isEmpty(nickName)) {
                        Log.w(TAG, "nickName not found");
                    }else {
                        for (int i = 0; i < version_info_array.length(); i++) {
                            String enablePluginNickNames = version_info_array.getString(i);
                            if (nickName.contains(enablePluginNickNames)) {
                                isBREnable = true;
                                break;
                            }
                        }
                    }
                }
                //search region feature
                String local_region = SystemProperties.get("ro.boot.hwc");
                final JSONArray region_info_array = json.optJSONArray("region_list");
                if(null == region_info_array){
                    Log.e(TAG, "parseVersionInfo no region_list found in json_file");
                }else if(null == local_region){
                    Log.e(TAG, "parseVersionInfo no local_region found");
                }else{
                    final int len = region_info_array.length();
                    for (int i = 0; i < len; i++) {
                        if (local_region.equals(region_info_array.getString(i))) {
                            isRegionEnable = true;
                            break;
                        }
                    }
                }

                if(!isBREnable){
                    Log.w(TAG, "parseVersionInfo device:" + productDevice + " not support bluetooth plugins.");
                    Settings.Global.putInt(this.context.getContentResolver(),
                            Constants.versionKey+MIUI_BT_PLUGIN_SWITCH, 0);
                }else if(!isRegionEnable){
                    Log.w(TAG, "parseVersionInfo region:" + local_region + " not support bluetooth plugins.");
                    Settings.Global.putInt(this.context.getContentResolver(),
                            Constants.versionKey+MIUI_BT_PLUGIN_SWITCH, 0);
                }else{
                    Settings.Global.putInt(this.context.getContentResolver(),
                            Constants.versionKey+MIUI_BT_PLUGIN_SWITCH, 1);
                }
                String current_bluetooth_verison = null;
                String setting_miuix = "";
                String setting_qigsaw = "";
                SplitInfoManager splitInfoManager = SplitInfoManagerService.getInstance();
                if (null != splitInfoManager) {
                    current_bluetooth_verison = splitInfoManager.getCurrentSplitInfoVersion();
                }

                // A missing miuix setting becomes an empty string so the equals below cannot
                // throw; setting_qigsaw may stay null, which needUpdate treats as no update.
                setting_miuix = Settings.Global.getString(this.context.getContentResolver(), Constants.versionKey + "bt_plugin_settings_miuix");
                if(setting_miuix == null){
                    setting_miuix = "";
                }
                setting_qigsaw = Settings.Global.getString(this.context.getContentResolver(), Constants.versionKey + "bt_plugin_settings_qigsaw");

                final JSONArray version_info_array2 = json.optJSONArray("version_info");
                String bluetooth_target_version = current_bluetooth_verison;
                String setting_target_version = setting_qigsaw;
                boolean need_update = false;
                long bt_zip_size = 0;
                long st_zip_size = 0;

                if(null == version_info_array2){
                    Log.e(TAG, "parseVersionInfo no version_info found in json_file");
                }
                else{

                    // Stops at the first entry that needs an update, so at most one of the
                    // bluetooth or settings sizes is non-zero and only that target version
                    // advances before checkGrayList. Example: current bluetooth 1.0_2.5 and an
                    // entry 1.0_2.6 with size 4096 set need_update, make bt_zip_size 4096 and
                    // check the gray list against 1.0_2.6.
                    for (int i = 0; i < version_info_array2.length(); i++) {
                        JSONObject item = version_info_array2.getJSONObject(i);
                        String package_name = item.optString("package_name");
                        String miuix_version = item.optString("miuix_version");
                        String qigsaw_version = item.optString("qigsaw_version");
                        String zip_size = item.optString("zip_size");
                        if("com.xiaomi.bluetooth".equals(package_name) && needUpdate(current_bluetooth_verison, qigsaw_version)){
                            need_update = true;
                            bt_zip_size = strToLong(zip_size,10,0);
                            bluetooth_target_version = qigsaw_version;
                            break;
                        } else if("com.android.settings".equals(package_name) && setting_miuix.equals(miuix_version) && needUpdate(setting_qigsaw, qigsaw_version)){
                            need_update = true;
                            st_zip_size = strToLong(zip_size,10,0);
                            setting_target_version = qigsaw_version;
                            break;
                        }
                    }
                }

                PluginInfo plugin_info = new PluginInfo();
                // optString does not return null, so the name starts as bt_versions or an empty
                // string; checkGrayList then appends the zip-info suffix.
                plugin_info.name = bt_versions == null ? "0.0.0" : bt_versions;
                Log.d(TAG, "start to check gray list\uff0c" + setting_target_version + " " + bluetooth_target_version);
                // checkGrayList sets plugin_info.timestamp to the total update size in bytes,
                // which is formatted for display below.
                boolean gray_update = checkGrayList(json,setting_target_version,setting_miuix,bluetooth_target_version,Constants.getNormalizedVendor(),plugin_info,bt_zip_size,st_zip_size);
                DecimalFormat df = new DecimalFormat("#.00");
                String sizeStr = formatSize(plugin_info.timestamp);
                Log.d(TAG, "update version info " + plugin_info.name + " " + sizeStr );
                if (!TextUtils.isEmpty(plugin_info.name)) {
                    Settings.Global.putString(this.context.getContentResolver(), Constants.versionKey+MIUI_BT_PLUGIN_VERSION_INFOS, plugin_info.name);
                }
                // formatSize never returns an empty string, so the size key is always rewritten
                // here, replacing the raw max_size stored above.
                if (!TextUtils.isEmpty(sizeStr)) {
                    Settings.Global.putString(this.context.getContentResolver(), Constants.versionKey +MIUI_BT_PLUGIN_VERSION_MAX_SIZE, sizeStr);
                }
                // The new-plugins flag is raised only when some update was found and its total
                // size is non-zero; a zero size clears it even when updates were detected.
                if((!gray_update && !need_update) || plugin_info.timestamp == 0){
                    // disable new update
                    Settings.Global.putInt(this.context.getContentResolver(), Constants.versionKey + MIUI_BT_FOUND_NEW_PLUGINS, 0);
                }else{
                    Settings.Global.putInt(this.context.getContentResolver(), Constants.versionKey + MIUI_BT_FOUND_NEW_PLUGINS, 1);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "parseVersionInfo:", e);
        } catch (Exception e) {
            Log.e(TAG, "parseVersionInfo:", e);
        } finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return ret;
    }

    /**
     * Returns true when the cloud plugin config asks for a fallback and either the installed
     * bluetooth split version or the stored settings plugin version equals the version the config
     * names. It requires the RomUtils OS version to be at least 2, a non-null config and
     * fallbackPlugin true; otherwise it returns false. checkGrayList calls it only after
     * needUpdate says no, and each call fetches the config again.
     */
    private boolean checkFallbackVersion() {
        Log.d(TAG, "checkFallbackVersion!!!");
        JSONObject content = BluetoothUtil.fetchCloudPluginConfig(context);
        String current_bluetooth_verison = null;
        String setting_qigsaw = "";
        SplitInfoManager splitInfoManager = SplitInfoManagerService.getInstance();
        if (null != splitInfoManager) {
            current_bluetooth_verison = splitInfoManager.getCurrentSplitInfoVersion();
        }
        setting_qigsaw = Settings.Global.getString(this.context.getContentResolver(), Constants.versionKey + "bt_plugin_settings_qigsaw");
        if (RomUtils.getHyperOsVersion() >= 2 && (null != content) && (content.optBoolean("fallbackPlugin"))){
            if (null != current_bluetooth_verison && current_bluetooth_verison.equals(content.optString("bluetoothPluginVersion"))){
                Log.d(TAG, "bluetooth plugin need to fallback");
                return true;
            } else if (null != setting_qigsaw && setting_qigsaw.equals(content.optString("settingsPluginVersion"))){
                Log.d(TAG, "settings plugin need to fallback");
                return true;
            } else {
                Log.d(TAG, "plugin no need to fallback");
            }
        }
        return false;
    }
    /**
     * Searches gray_list for entries whose devices, regions, sdks and branches all match this
     * device and whose build_time is not later than the local build, and marks bluetooth or
     * settings updates from their plugin_infos in plugin_info. Returns true if any plugin entry
     * hit. timestamp starts as the sizes passed in and is then corrected to the gray sizes, and
     * the name gets a suffix of both zip infos, unless an early return or exception cuts the
     * search short.
     */
    private boolean checkGrayList(JSONObject json, String setting_target_version, String setting_miuix, String bluetooth_target_version,
                               String platform, PluginInfo plugin_info, long bt_zip_size, long st_zip_size){
        boolean ret = false;
        String setting_miuix_version = setting_miuix;
        if(setting_miuix_version == null){
            setting_miuix_version = "";
        }
        String bluetooth_version = bluetooth_target_version;
        String settings_version = setting_target_version;
        String platformName = platform;
        if(platformName == null){
            platformName = "";
        }
        PluginInfo plugininfo = plugin_info == null ? new PluginInfo():plugin_info;
        // Set before any early return, so callers see at least the base size total even when the
        // gray list is never evaluated.
        plugininfo.timestamp = bt_zip_size + st_zip_size;
        final String nickName = DeviceNickNameUtils.getDeviceNickName(context);
        final String local_region = SystemProperties.get("ro.boot.hwc");
        if(null == nickName || null == local_region){
            Log.e(TAG, "checkGrayList parameter null: nickName:"+nickName+" local_region:"+local_region);
            return false;
        }

        int local_sdk = Build.VERSION.SDK_INT;
        String local_branch = null;
        // Three build branches are distinguished: stable, dev, and pre for anything else.
        if (miui.os.Build.IS_STABLE_VERSION) {
            local_branch = "stable";
        } else if(miui.os.Build.IS_DEVELOPMENT_VERSION) {
            local_branch = "dev";
        }else{
            local_branch = "pre";
        }

        String local_built_time = SystemProperties.get("ro.build.date.utc");

        if(local_built_time == null){
            Log.e(TAG, "checkGrayList parameter null: local_branch:"+local_branch+" local_built_time:"+local_built_time);
            return ret;
        }
        try {
            // Targeted upgrade is on when the stored value is exactly true, and Constants can
            // force it on or off regardless of that value.
            boolean allow_new_upgrade = "true".equals(BluetoothUtil.queryTargetedUpgradeInfo2(this.context.getContentResolver(),"allowTargetedUpgrade"));
            if(Constants.isTargetedUpgradeForced()) {
                allow_new_upgrade = true;
            } else if(Constants.isTargetedUpgradeDisabled()) {
                allow_new_upgrade = false;
            }
            Log.d(TAG, "allow_new_upgrade  " + allow_new_upgrade);
            final JSONArray gray_list = json.optJSONArray("gray_list");
            String bt_zip_info = "0.0.0";
            String st_zip_info = "0.0.0";
            long grey_bt_zip_size = 0;
            long grey_st_zip_size = 0;
            if(null == gray_list){
                Log.e(TAG, "checkGrayList no gray_list found json_file");
                return ret;
            }
            JSONObject item = null;
            for (int i = 0; i < gray_list.length(); i++) {
                item = gray_list.getJSONObject(i);
                JSONArray devices = item.optJSONArray("devices");
                JSONArray deviceIds = item.optJSONArray("deviceId");
                JSONArray regions = item.optJSONArray("regions");
                JSONArray sdks = item.optJSONArray("sdks");
                JSONArray branches = item.optJSONArray("branches");
                String build_time = item.optString("build_time");
                JSONArray plugin_infos = item.optJSONArray("plugin_infos");

                // Entries lacking any of the required arrays are skipped; deviceId is optional.
                if((null == devices) || (null == regions) ||(null == sdks) ||(null == branches)||(null == build_time)||(null == plugin_infos)){
                    Log.w(TAG, "checkGrayList found null element ignore obj");
                    continue;
                }

                // Written for every complete gray entry before device matching, so when several
                // entries carry deviceId the last one read wins.
                if(allow_new_upgrade && null != deviceIds) {
                    BluetoothUtil.updateTargetedUpgradeInfo2(context.getContentResolver(),"targetedHeadsetList", deviceIds.toString());
                    Log.d(TAG, "get deviceId: " + deviceIds);
                }

                boolean is_device_hit = false;
                boolean is_region_hit = false;
                boolean is_sdk_hit = false;
                boolean is_branch_hit = false;
                // Device, region and branch lists accept the word all in any case; devices match
                // by substring of the nickname, regions and branches by exact equality.
                for (int j = 0; j < devices.length(); j++) {
                    String tmp_dev = devices.getString(j);
                    if("all".equalsIgnoreCase(tmp_dev)){
                        is_device_hit = true;
                        break;
                    } else if(nickName.contains(tmp_dev)){
                        is_device_hit = true;
                        break;
                    }
                }

                if(!is_device_hit){
                    continue;
                }

                for (int j = 0; j < regions.length(); j++) {
                    String local_region_gl = regions.getString(j);
                    if("all".equalsIgnoreCase(local_region_gl)){
                        is_region_hit = true;
                        break;
                    } else if(local_region.equals(local_region_gl)){
                        is_region_hit = true;
                        break;
                    }
                }

                if(!is_region_hit){
                    continue;
                }

                // SDK levels must equal Build.VERSION.SDK_INT exactly; this list has no all
                // wildcard.
                for (int j = 0; j < sdks.length(); j++) {
                    int tmp_sdk = sdks.getInt(j);
                    if(tmp_sdk == local_sdk){
                        is_sdk_hit = true;
                        break;
                    }
                }

                if(!is_sdk_hit){
                    continue;
                }

                for (int j = 0; j < branches.length(); j++) {
                    String tmp_branch = branches.getString(j);
                    if("all".equalsIgnoreCase(tmp_branch)){
                        is_branch_hit = true;
                        break;
                    } else if(local_branch.equals(tmp_branch)){
                        is_branch_hit = true;
                        break;
                    }
                }

                if(!is_branch_hit){
                    continue;
                }

                // build_time is parsed in the default time zone into epoch seconds and compared
                // with ro.build.date.utc, also in seconds; an empty local date skips the check. An
                // unparsable build_time or local date throws into the outer catch, ending the
                // search while keeping earlier hits but skipping the size and name updates.
                long tmp_build_time_in_second = 0;
                if(!TextUtils.isEmpty(local_built_time)){
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long tmp_build_time = dateFormat.parse(build_time).getTime();
                    tmp_build_time_in_second = (tmp_build_time / 1000);
                    //skip entries built later than the local build
                    if(tmp_build_time_in_second > Long.parseLong(local_built_time)){
                        continue;
                    }
                }

                String package_name;
                String tmp_miuix_version;
                String tmp_qigsaw_version;
                String tmp_platform_name;
                String tmp_zip_info;
                String tmp_zip_size;
                JSONObject item2 = null;
                for (int j = 0; j < plugin_infos.length(); j++) {
                    item2 = plugin_infos.getJSONObject(j);
                    package_name = item2.optString("package_name");
                    tmp_miuix_version = item2.optString("miuix_version");
                    tmp_platform_name = item2.optString("platform");
                    tmp_qigsaw_version = item2.optString("qigsaw_version");
                    tmp_zip_info = item2.optString("zip_info");
                    tmp_zip_size = item2.optString("zip_size");
                    // compare current version and target gray version
                    if("com.xiaomi.bluetooth".equals(package_name) && platformName.equalsIgnoreCase(tmp_platform_name)
                            && (needUpdate(bluetooth_version, tmp_qigsaw_version) || checkFallbackVersion())){
                        Log.i(TAG, "checkGrayList bluetooth plugins need to be updated: current: " + tmp_qigsaw_version);
                        // Bit 0 marks a bluetooth update and bit 1 a settings update; gray paths
                        // use the test layout built from the gray target version.
                        plugininfo.flags = plugininfo.flags | (1<<0);
                        // Only the last hit's size is kept, unlike checkVersion, which sums
                        // version_info sizes.
                        grey_bt_zip_size = strToLong(tmp_zip_size,10,0);
                        plugininfo.path = buildBtDownloadPath(platformName, tmp_qigsaw_version, true);
                        // The current version advances to each hit, so a later gray entry hits
                        // again only if it is newer still, or when checkFallbackVersion returns
                        // true, which hits regardless of version.
                        bluetooth_version = tmp_qigsaw_version;
                        bt_zip_info = tmp_zip_info;
                        ret = true;
                    }else if("com.android.settings".equals(package_name) && setting_miuix_version.equals(tmp_miuix_version) && (needUpdate(settings_version, tmp_qigsaw_version) || checkFallbackVersion())){
                        Log.i(TAG, "checkGrayList settings plugins need to be updated: " + tmp_qigsaw_version + " settings miuix:" + setting_miuix_version);
                        plugininfo.flags = plugininfo.flags | (1<<1);
                        grey_st_zip_size = strToLong(tmp_zip_size,10,0);
                        plugininfo.settingsPath = buildStDownloadPath(setting_miuix_version, tmp_qigsaw_version, true);
                        st_zip_info = tmp_zip_info;
                        settings_version = tmp_qigsaw_version;
                        ret = true;
                    }
                }
            }

            // Replaces the size counted from version_info with the gray size for that plugin.
            // Example: base bluetooth 4096 and settings 1000 give timestamp 5096; a gray bluetooth
            // size of 6000 adds 1904, giving 7000.
            if(grey_bt_zip_size != 0){
                plugininfo.timestamp += grey_bt_zip_size - bt_zip_size;
            }
            if(grey_st_zip_size != 0){
                plugininfo.timestamp += grey_st_zip_size - st_zip_size;
            }
            // Each part stays 0.0.0 when no gray entry supplied zip_info for that plugin.
            plugininfo.name = plugininfo.name + "-"+ bt_zip_info+"-"+st_zip_info;
        } catch (Exception e) {
            Log.e(TAG, "checkGrayList error:" + e);
        }
        return ret;
    }

    /**
     * Sets the found-new-plugins flag to 1 if any bluetooth entry in frozen_version_info is newer
     * than the current split version, else 0; settings entries are not considered, and a missing
     * array leaves the flag untouched.
     */
    private void checkFrozenUpdate(JSONArray version_info_array2, String current_bluetooth_verison){
        try {
            boolean have_new_version = false;
            if(null == version_info_array2){
                Log.e(TAG, "checkFrozenUpdate no version_info found in json_file");
            }else{

                for (int i = 0; i < version_info_array2.length(); i++) {
                    JSONObject item = version_info_array2.getJSONObject(i);
                    String package_name = item.optString("package_name");
                    String miuix_version = item.optString("miuix_version");
                    String qigsaw_version = item.optString("qigsaw_version");
                    if("com.xiaomi.bluetooth".equals(package_name) && needUpdate(current_bluetooth_verison, qigsaw_version)){
                        have_new_version = true;
                        break;
                    }
                }

                if (have_new_version) {
                    Settings.Global.putInt(this.context.getContentResolver(), Constants.versionKey + MIUI_BT_FOUND_NEW_PLUGINS, 1);
                } else {
                    Settings.Global.putInt(this.context.getContentResolver(), Constants.versionKey +MIUI_BT_FOUND_NEW_PLUGINS, 0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkFrozenUpdate catch: ", e);
        }
    }

    /**
     * Frozen-device counterpart of the version_info loop in checkVersion: every matching entry
     * sets its flag bit, adds its size to timestamp and sets a normal-layout download path below
     * device_path. Paths are built from the current versions, not the entry's, so only the base
     * part appears. Example: current bluetooth 1.0_2.5 on platform p gives
     * device_path/bluetooth_plugins/p/base_1.0/ followed by the bluetooth zip name.
     */
    private void fillFrozenUpdateInfo(PluginInfo plugin_info, JSONArray version_info_array2, String current_bluetooth_verison, String platform_name,
                               String setting_miuix, String setting_qigsaw, String device_path){
        try {
            if(null == version_info_array2){
                Log.e(TAG, "fillFrozenUpdateInfo no version_info found json_file");
            }else{
                for (int i = 0; i < version_info_array2.length(); i++) {
                    JSONObject item = version_info_array2.getJSONObject(i);
                    String package_name = item.optString("package_name");
                    String miuix_version = item.optString("miuix_version");
                    String miuix_platform = item.optString("platform");
                    String qigsaw_version = item.optString("qigsaw_version");
                    String zip_size = item.optString("zip_size");

                    if("com.xiaomi.bluetooth".equals(package_name) && platform_name.equalsIgnoreCase(miuix_platform) && needUpdate(current_bluetooth_verison, qigsaw_version)){
                        Log.i(TAG, "fillFrozenUpdateInfo bluetooth plugins need to be updated: current:" + current_bluetooth_verison + " update:" + qigsaw_version + " platform_name:" +miuix_platform);
                        String bluetooth_get_version = buildBtDownloadPath(platform_name, current_bluetooth_verison, false);
                        plugin_info.flags = plugin_info.flags | (1<<0);
                        plugin_info.timestamp += strToLong(zip_size,10,0);
                        plugin_info.path = (bluetooth_get_version != null) ? (device_path + File.separator + bluetooth_get_version) : null;
                    } else if("com.android.settings".equals(package_name) && setting_miuix.equals(miuix_version) && needUpdate(setting_qigsaw, qigsaw_version)){
                        Log.i(TAG, "fillFrozenUpdateInfo settings plugins need to be updated: current:" + setting_qigsaw + " update:" + qigsaw_version + " settings miuix:" +setting_miuix);
                        String setting_get_version = buildStDownloadPath(setting_miuix, setting_qigsaw, false);
                        plugin_info.flags = plugin_info.flags | (1<<1);
                        plugin_info.timestamp += strToLong(zip_size,10,0);
                        plugin_info.settingsPath = (setting_get_version != null) ? (device_path + File.separator + setting_get_version) : null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "fillFrozenUpdateInfo catch: ", e);
        }
    }

    /**
     * Returns def for null or any text Long.parseLong rejects in the given radix. Example: 4096
     * gives 4096, while an empty string, which optString returns for a missing key, or 4 KB gives
     * def after logging.
     */
    private long strToLong(String val,int radix,long def){
        if(null == val){
            return def;
        }
        long result = def;
        try {
            result = Long.parseLong(val,radix);
        } catch (NumberFormatException e) {
            Log.e(TAG, "strToLong value = "+ val, e);
        }
        return result;
    }

    /**
     * Below 1024 the count is printed as a whole number of bytes; otherwise it is divided by the
     * largest unit that fits and printed with two decimals. Example: 1536 gives 1.50 KB, 0 gives 0
     * B. The decimal separator follows the default locale.
     */
    private String formatSize(long lSize) {
        int GB = 1024 * 1024 * 1024; //定义GB的计算常量
        int MB = 1024 * 1024; //定义MB的计算常量
        int KB = 1024; //定义KB的计算常量
        DecimalFormat df = new DecimalFormat("#.00"); //格式化小数
        String resultSize = "";
        if (lSize < KB) {
            resultSize = lSize + " B";
        } else if (lSize < MB) {
            resultSize = String.format("%s KB", df.format(lSize / (float) KB));
        } else if (lSize < GB) {
            resultSize = String.format("%s MB", df.format(lSize / (float) MB));
        }else {
            resultSize =String.format("%s GB", df.format(lSize / (float) GB));
        }
        return resultSize;
    }

    /**
     * Builds a relative download path from a version of the form base_target. Test layout is
     * bluetooth_test, model, base_ plus base, then target, then the bluetooth zip; normal layout
     * uses bluetooth_plugins and omits the target folder. A null or empty model folder is left
     * out. Example: model p and version 1.0_2.6 in test layout give bluetooth_test/p/base_1.0/2.6/
     * followed by the zip. A null version, or one splitting into other than two parts on
     * underscore, returns null.
     */
    private String buildBtDownloadPath(String model, String old_bt_version, boolean is_buildtest) {
        if(null == old_bt_version) {
            return null;
        }
        String basic_version = null, target_version = null;
        try {
            String[] split_info = old_bt_version.split("_");
            if(2 != split_info.length) {
                Log.e(TAG, "buildBtDownloadTarget invalid version:" + old_bt_version);
                return null;
            }
            basic_version = split_info[0];
            target_version = split_info[1];
        } catch (Exception e) {
            Log.e(TAG, "buildBtDownloadTarget split failed:" + e);
            return null;
        }
        if(is_buildtest) {
            return "bluetooth_test" + File.separator + ((null != model && true != model.isEmpty()) ? model + File.separator:"")
                    + ((null == basic_version) ? "" : ("base_" + basic_version + File.separator))
                    + ((null != target_version) ? (target_version + File.separator):"")
                    + "com.xiaomi.bluetooth" + FILE_SUFFIX;
        } else {
            return "bluetooth_plugins" + File.separator + ((null != model && true != model.isEmpty()) ? model + File.separator:"")
                    + ((null != basic_version) ? ("base_" + basic_version + File.separator):"")
                    + "com.xiaomi.bluetooth" + FILE_SUFFIX;
        }
    }

    /**
     * Same scheme as buildBtDownloadPath with the miuix version as a mandatory first folder and
     * settings_test or settings_plugins as the root; a null miuix or settings version returns
     * null. Example: miuix 3 and version 1.0_2.6 in normal layout give
     * settings_plugins/3/base_1.0/com.android.settings.zip.
     */
    private String buildStDownloadPath(String miuix_version, String old_setting_version, boolean is_buildtest) {
        if(null == miuix_version || null == old_setting_version) {
            return null;
        }
        String basic_version = null, target_version = null;
        try {
            String[] split_info = old_setting_version.split("_");
            if(2 != split_info.length) {
                Log.e(TAG, "buildStDownloadTarget invalid version:" + old_setting_version);
                return null;
            }
            basic_version = split_info[0];
            target_version = split_info[1];
        } catch (Exception e) {
            Log.e(TAG, "buildStDownloadTarget split failed:" + e);
            return null;
        }
        if(is_buildtest) {
            return "settings_test" + File.separator + miuix_version + File.separator
                    + ((null == basic_version) ? "" : ("base_" + basic_version + File.separator))
                    + ((null != target_version) ? (target_version + File.separator):"")
                    + "com.android.settings" + FILE_SUFFIX;
        } else {
            return "settings_plugins" + File.separator + miuix_version + File.separator
                    + ((null != basic_version) ? ("base_" + basic_version + File.separator):"")
                    + "com.android.settings" + FILE_SUFFIX;
        }
    }

    /**
     * Compares numeric version parts without parsing them: a longer string is larger, and equal
     * lengths compare lexicographically, so 9 is below 10 and 10 below 11. Leading zeros count
     * toward length, so 010 ranks above 99. An empty part ranks above every non-empty part, and
     * two empty parts are equal.
     */
    private int compareVersionPart(String ver_1,String ver_2) {
        if(TextUtils.isEmpty(ver_1) && TextUtils.isEmpty(ver_2)){
            return 0;
        }else if(TextUtils.isEmpty(ver_1)){
            return 1;
        }else if(TextUtils.isEmpty(ver_2)){
            return -1;
        }else{
            int tmp_cur_len = 0;
            int tmp_target_len = 0;
            tmp_cur_len = ver_1.length();
            tmp_target_len = ver_2.length();
            if(tmp_cur_len < tmp_target_len){
                return -1;
            }else if(tmp_cur_len > tmp_target_len){
                return 1;
            } else {
                return ver_1.compareTo(ver_2);
            }
        }
    }
    /**
     * True only when both versions have the form base_major.minor, share exactly the same base,
     * and the target's major.minor is higher according to compareVersionPart; strings shorter than
     * 7 characters are rejected. Example: 1.0_2.5 against 1.0_2.10 compares majors 2 and 2, then
     * minors 5 and 10, giving true; against 1.1_3.0 it is false because the bases differ; equal
     * versions give false.
     */
    private boolean needUpdate(String current, String targetVersion) {
        if(current == null || targetVersion == null){
            Log.e(TAG, "needUpdate invalid paras:" + current + " " + targetVersion);
            return false;
        }
        if(current.length() < 7 || targetVersion.length() < 7){
            Log.e(TAG, "needUpdate invalid paras:" +"\"" + current + "\" " + "\"" + targetVersion  + "\"");
            return false;
        }

        String base_cur = null, update = null, target_version = null;
        String[] split_info = null, split_cur = null, split_target = null;
        try {
             split_info = current.split("_");
             if(2 != split_info.length) {
                 Log.e(TAG, "needUpdate invalid old version:" + current);
                 return false;
             }
             base_cur = split_info[0];
             update = split_info[1];

            split_info = targetVersion.split("_");
            if(2 != split_info.length) {
                Log.e(TAG, "needUpdate invalid new version:" + targetVersion);
                return false;
            }
            target_version = split_info[1];
            if(!base_cur.equals(split_info[0])) {
                return false;
            }
            split_cur = update.split("\\.");
            if(2 != split_cur.length) {
                Log.e(TAG, "needUpdate invalid old split version:" + update);
                return false;
            }
            split_target = target_version.split("\\.");
            if(2 != split_target.length) {
                Log.e(TAG, "needUpdate invalid new split version:" + target_version);
                return false;
            }
            if(compareVersionPart(split_cur[0] , split_target[0]) < 0) {
                return true;
            } else if (compareVersionPart(split_cur[0] , split_target[0]) > 0) {
                return false;
            } else if (compareVersionPart(split_cur[1], split_target[1]) < 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkVersion split failed:" + e);
            return false;
        }
    }

    /**
     * Not synchronized; the worker thread reads this field when each task runs, so set it before
     * calling sendTask to receive that task's callbacks.
     */
    public void setCallback(PluginCallback callback) {
        this.callback = callback;
    }

    /**
     * quitSafely lets messages already due finish and discards later ones; clearing handler makes
     * subsequent sendTask calls log and return. A second call only clears handler again.
     */
    public void stopWorker() {
        if(this.handlerThread != null) {
            this.handlerThread.quitSafely();
            this.handlerThread = null;
        }
        this.handler = null;
    }

    /**
     * Reads the same version-info file as parseVersionInfo but writes no settings. It returns a
     * PluginInfo whose flags bit 0 and bit 1 mark bluetooth and settings updates, whose path and
     * settingsPath hold relative download paths, and whose timestamp holds the total size in
     * bytes. A matching frozen entry is filled by fillFrozenUpdateInfo and returned without the
     * gray list. A missing or unparsable file, or an old or unsupported config_version, returns
     * the PluginInfo as far as it was filled.
     */
    public PluginInfo checkVersion(String setting_qigsaw, String setting_miuix, String current_bluetooth_verison, String platform){
        String fileName = pluginRootPath+ Constants.getPluginVersionInfoFileName();
        PluginInfo plugin_info = new PluginInfo();
        // Null miuix and platform become empty strings so the equals and equalsIgnoreCase calls
        // below cannot throw; a null bluetooth or settings version is left to needUpdate, which
        // then reports no update.
        if(setting_miuix == null){
            setting_miuix = "";
        }
        if(platform == null){
            platform = "";
        }
        BufferedReader reader = null;
        try {
            String line = null;
            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new FileReader(fileName),1024);
            while((line = reader.readLine()) != null) {
                builder.append(line);
            }
            JSONObject json = new JSONObject(builder.toString());
            int config_version = json.optInt("config_version",VERSION_DEFAULT);

            if(VERSION_DEFAULT == config_version){
                Log.w(TAG, "checkVersion ignore old config file.");
            }else if(VERSION_CURRENT <config_version ){
                Log.w(TAG, "checkVersion ignore unsupported config file.");
            }else{

                String productDevice = SystemProperties.get("ro.product.device");
                // Device frozen check
                final JSONArray frozen_array = json.optJSONArray("frozen_list");
                if(null == productDevice){
                    Log.e(TAG, "checkVersion no product_name found");
                } else if(null == frozen_array){
                    Log.w(TAG, "checkVersion frozen_array is null");
                } else {
                    final String nick_name = DeviceNickNameUtils.getDeviceNickName(context);
                    final String local_region = SystemProperties.get("ro.boot.hwc");
                    if (TextUtils.isEmpty(nick_name) || null == local_region) {
                        Log.w(TAG, "checkVersion skip frozen check: nickName = " + nick_name +
                                " local_region = " + local_region);
                    } else {
                        boolean foundInFrozenList = false;
                        String matched_region = null;
                        for (int i = 0; i < frozen_array.length(); i++) {
                            final JSONObject frozen_obj = frozen_array.getJSONObject(i);
                            final JSONArray frozen_device_list = frozen_obj.optJSONArray("frozen_device_list");
                            if(null == frozen_device_list){
                                continue;
                            }
                            for (int j = 0; j < frozen_device_list.length(); j++) {
                                JSONObject frozen_item = frozen_device_list.getJSONObject(j);
                                String device_timestamp = frozen_item.optString("device_timestamp");
                                String frozen_regions = frozen_item.optString("frozen_regions");
                                if (nick_name.contains(device_timestamp) &&
                                        ((local_region.equals(frozen_regions)) ||"ALL".equals(frozen_regions))) {
                                    foundInFrozenList = true;
                                    // The matched region, which may be the literal ALL, becomes
                                    // the last folder of the frozen download path frozen_plugins,
                                    // nickname, region.
                                    matched_region = frozen_regions;
                                    break;
                                }
                            }
                            // Checked inside the outer loop, so frozen_obj is the entry whose
                            // device list matched.
                            if (foundInFrozenList) {
                                Log.w(TAG, "checkVersion the device's bluetooth plugins has been frozen.");
                                fillFrozenUpdateInfo(plugin_info,frozen_obj.optJSONArray("frozen_version_info"),current_bluetooth_verison,platform,setting_miuix,setting_qigsaw,"frozen_plugins"+File.separator+nick_name+File.separator+matched_region);
                                return plugin_info;
                            }
                        }
                    }
                }

                final JSONArray version_info_array = json.optJSONArray("version_info");
                String bluetooth_target_version = current_bluetooth_verison;
                String setting_target_version = setting_qigsaw;
                long bt_zip_size = 0;
                long st_zip_size = 0;

                if(null == version_info_array){
                    Log.e(TAG, "checkVersion no version_info found json_file");
                }
                else{
                    // Unlike parseVersionInfo this loop does not stop at the first hit; the target
                    // version advances after each hit, so entries chain. Example: current 1.0_2.5
                    // with entries 1.0_2.6 of size 10 and 1.0_2.7 of size 20 sets bit 0 twice,
                    // sums bt_zip_size to 30 and leaves the target at 1.0_2.7 for checkGrayList.
                    for (int i = 0; i < version_info_array.length(); i++) {
                        JSONObject item = version_info_array.getJSONObject(i);
                        String package_name = item.optString("package_name");
                        String miuix_version = item.optString("miuix_version");
                        String platform_name = item.optString("platform");
                        String qigsaw_version = item.optString("qigsaw_version");
                        String zip_size = item.optString("zip_size");
                        if("com.xiaomi.bluetooth".equals(package_name) && platform.equalsIgnoreCase(platform_name) && needUpdate(bluetooth_target_version, qigsaw_version)){
                            Log.i(TAG, "checkVersion bluetooth plugins need to be updated: current:" + bluetooth_target_version + " update:" + qigsaw_version + " platform_name: " + platform_name);
                            plugin_info.flags = plugin_info.flags | (1<<0);
                            bt_zip_size += strToLong(zip_size,10,0);
                            // Built from the version before this hit; the normal layout shows only
                            // its base part, so chained hits sharing one base give the same path.
                            plugin_info.path = buildBtDownloadPath(platform, bluetooth_target_version, false);
                            bluetooth_target_version = qigsaw_version;
                            continue;
                        } else if("com.android.settings".equals(package_name) && setting_miuix.equals(miuix_version) && needUpdate(setting_target_version, qigsaw_version) ){
                            Log.i(TAG, "checkVersion settings plugins need to be updated: current:" + setting_target_version + " update:" + qigsaw_version + " settings miuix:" +setting_miuix);
                            plugin_info.flags = plugin_info.flags | (1<<1);
                            st_zip_size += strToLong(zip_size,10,0);
                            plugin_info.settingsPath = buildStDownloadPath(setting_miuix, setting_target_version, false);
                            setting_target_version = qigsaw_version;
                            continue;
                        }
                    }
                }
                // Passes the advanced targets and summed sizes; checkGrayList sets timestamp and
                // the name suffix and may replace the paths with gray ones. Its boolean result is
                // not used here.
                checkGrayList(json,setting_target_version,setting_miuix,bluetooth_target_version,platform,plugin_info,bt_zip_size,st_zip_size);
            }
        } catch (IOException e) {
            Log.e(TAG, "checkVersion:", e);
        } catch (Exception e) {
            Log.e(TAG, "checkVersion:", e);
        } finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return plugin_info;
    }

};
