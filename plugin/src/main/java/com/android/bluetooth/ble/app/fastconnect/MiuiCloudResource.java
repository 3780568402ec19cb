/*
 * Fetches a device resource zip, either from a local path or from a content provider, unpacks it
 * into a per-device folder under fc_resources, and checks the unpacked files against the record
 * XML inside the package. startSyncResources does the copy, unpacking and check on the caller's
 * thread. startSyncResourcesFromDownload does the copy first and then runs
 * unZipFileAndRecordResource on a new thread. Both paths report the outcome through the shared
 * MiuiCloudSyncCallback. The parse methods turn a record or cloud-control XML Document into
 * MiuiCloudResRecord fields, and needUpdateCloudResource compares versions to decide whether newer
 * resources should be synced.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used through a single shared instance; most file-handling methods are synchronized on it, so a
 * background extraction waits until any sync or parse call that holds the lock has returned.
 */
public class MiuiCloudResource {
    private static final String TAG = "MiuiCloudResource_Plugin";
    /**
     * Read once when the instance is built, under the "MiuiFastConnect" tag rather than TAG; it
     * gates only the extra verbose logs.
     */
    private final boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);

    /**
     * Set to true in the constructor and final, so the guards in the sync entry points only reject
     * null or missing arguments.
     */
    private final boolean mEnalbeCloudResource;

    /**
     * Holder for the lazily created shared instance returned by getInstance.
     */
    private static MiuiCloudResource mMiuiCloudResource;
    /**
     * Receives the extraction start and finish events; it may be null, and each use checks for
     * that first.
     */
    private MiuiCloudSyncCallback mCloudSyncCallback;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MiuiCloudResource getInstance() {
        if (mMiuiCloudResource == null) {
            mMiuiCloudResource = new MiuiCloudResource();
        }
        return mMiuiCloudResource;
    }

    private MiuiCloudResource() {
        mEnalbeCloudResource = true;
    }

    public void setCloudSyncCallback(MiuiCloudSyncCallback callback) {
        mCloudSyncCallback = callback;
    }

    /**
     * Copies the zip (or uses it in place when enable is false), checks that its name matches
     * deviceId, then unpacks and validates it synchronously; returns true only when the checked
     * folder ends up as fc_resources/<deviceId>.
     */
    public synchronized boolean startSyncResources(String parentFolderName, String resourcesFileNameSrc,
            String deviceId, boolean enable) {
        Log.d(TAG, "sync resources srcZipFilePath: " + resourcesFileNameSrc + " deviceId: " + deviceId
                + ", enable: " + mEnalbeCloudResource);
        if (!mEnalbeCloudResource || resourcesFileNameSrc == null || deviceId == null) {
            return false;
        }

        // 检测并创建fc_resources文件夹
        boolean success = true;
        // A plain file sitting at the fc_resources path is deleted first so the folder can be
        // created; a SecurityException is only logged and success keeps its last value.
        File parentFile = new File(parentFolderName + File.separator + "fc_resources");
        try {
            if (parentFile.exists() && !parentFile.isDirectory()) {
                // 文件存在但是不是文件夹，先删除并准备创建
                success = parentFile.delete();
            }
            //删除成功或者文件夹本身不存在
            if (success && !parentFile.exists()) {
                success = parentFile.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "startSyncResources check parent folder error " + e);
        }
        if (!success) {
            Log.e(TAG, "startSyncResources folder fc_resources not exists");
            return false;
        }

        // The start event, with progress 0, is sent only after the folder is ready.
        if (mCloudSyncCallback != null) {
            mCloudSyncCallback.onResourceExtractStart(deviceId, 0);
        }
        String fcResourcesPath = parentFile.getAbsolutePath();

        //suffix only support zip
        String fileNameSrc = new File(resourcesFileNameSrc).getName();
        // Only the last dot counts: "123.res.zip" gives ".zip", while "123.zip.bak" gives ".bak"
        // and is rejected.
        int index = fileNameSrc.lastIndexOf(".");
        String fileNameSuffix = null;
        if (index != -1) {
            fileNameSuffix = fileNameSrc.substring(index);
        }
        if (fileNameSuffix == null || !fileNameSuffix.equals(".zip")) {
            Log.e(TAG, "sync resources fileNameSuffix: " + fileNameSuffix);
            return false;
        }

        // 校验fileNameSrc与deviceId
        String fileName = fileNameSrc.substring(0, index);
        // The base name must equal deviceId or start with it: for deviceId "123", "123.zip" and
        // "123_v2.zip" pass (the second is logged), "456.zip" returns false.
        if (!deviceId.equals(fileName)) {
            if (fileName == null || (fileName != null && !fileName.startsWith(deviceId))) {
                Log.e(TAG, "1 sync resources fileName: " + fileName + " deviceId : " + deviceId);
                return false;
            } else {
                Log.e(TAG, "2 sync resources fileName: " + fileName + " deviceId : " + deviceId);
            }
        }

        try {
            // A null copy result means the source was missing or the copy failed; otherwise the
            // file goes to extraction and validation, whose result is returned.
            File currentFile = copySrcFileToLocal(resourcesFileNameSrc, fcResourcesPath, enable);
            if (currentFile != null) {
                return unZipFileAndRecordResource(currentFile, fcResourcesPath, deviceId);
            } else {
                Log.d(TAG, "sync resources copySrcFileToLocal error");
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从ContentProvider拷贝资源包到fc_resources目录，并在新线程中解压
     */
    public synchronized boolean startSyncResourcesFromDownload(Context context, final String parentFolderName,
            final String deviceId) {
        Log.d(TAG, "startSyncResourcesFromDownload: " + parentFolderName + " deviceId: " + deviceId);
        if (!mEnalbeCloudResource || deviceId == null || parentFolderName == null) {
            return false;
        }
        // 检测并创建fc_resources文件夹
        final String dirPath = parentFolderName + File.separator + "fc_resources";
        File fcResourceFolder = new File(dirPath);
        boolean success = true;
        try {
            if (fcResourceFolder.exists() && !fcResourceFolder.isDirectory()) {
                // 文件存在但是不是文件夹，先删除并准备创建
                success = fcResourceFolder.delete();
            }
            //删除成功或者文件夹本身不存在
            if (success && !fcResourceFolder.exists()) {
                success = fcResourceFolder.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "startSyncResources check parent folder error " + e);
        }
        if (!success) {
            Log.e(TAG, "startSyncResources folder fc_resources not exists");
            return false;
        }
        // The copy lands at fc_resources/temp_<deviceId>.zip, so unZipFile later extracts into
        // fc_resources/temp_<deviceId> before it is renamed.
        final File targetTempZipFile = copySrcFileFromRemote(context, dirPath, deviceId);
        if (targetTempZipFile != null) {
            // unZipFileAndRecordResource is synchronized on this instance, so the thread cannot
            // start its work until this method returns and releases the lock.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        unZipFileAndRecordResource(targetTempZipFile, dirPath, deviceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "unZipFileAndRecordResource Exception " + e);
                    }
                }
            }).start();
            return true;
        }
        Log.d(TAG, "sync resources copySrcFileFromRemote error");
        return false;
    }

    /**
     * 通过ContentResolver把资源包拷贝到本地目录
     */
    private File copySrcFileFromRemote(Context context, String parentFolderName, String deviceId) {
        if (TextUtils.isEmpty(parentFolderName) || TextUtils.isEmpty(deviceId)) {
            return null;
        }
        InputStream input = null;
        FileOutputStream output = null;
        File file = null;
        try {
            // The content URI names temp_<deviceId>.zip inside the provider, matching the local
            // file name used below.
            String uriPath = "content://com.android.settings.bluetooth.MiuiFastConnectResourceProvider/temp_"
                    + deviceId + ".zip";
            Uri uri = Uri.parse(uriPath);
            input = context.getContentResolver().openInputStream(uri);
            file = new File(parentFolderName, "temp_" + deviceId + ".zip");
            if (!file.exists()) {
                file.createNewFile();
            }
            output = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (Exception e) {
            Log.e(TAG, "failed to copySrcFileFromRemote");
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, even when openInputStream threw first;
            // closeQuietly skips nulls.
            closeQuietly(input);
            closeQuietly(output);
        }
        Log.v(TAG, "copySrcFileFromRemote success");
        return file;
    }

    /**
     * Closes and only prints any error, so cleanup inside finally blocks never throws.
     */
    private void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Extracts the zip into a folder, scans every file into a fresh record, parses the package's
     * record XML for deviceId, and moves the folder to parentFolderName/deviceId when the check
     * passes. The finish callback fires exactly once per call with 0 or 1, and resRecord is null
     * only when extraction itself failed.
     */
    private synchronized boolean unZipFileAndRecordResource(File zipFileSrc, String parentFolderName,
            String deviceId) {
        boolean success = false;
        // 解压结果: 1 失败, 0 成功
        int exctrctfail = 1;
        MiuiCloudResRecord resRecord = null;

        // unZipFile
        File tempDeviceFoler = unZipFile(zipFileSrc, parentFolderName);
        if (tempDeviceFoler == null) {
            Log.d(TAG, "unZipFileAndRecordResource tempDeviceFoler null");
            if (mCloudSyncCallback != null) {
                mCloudSyncCallback.onResourceExtractFinish(deviceId, exctrctfail, resRecord);
            }
            return success;
        }

        // fileIntegrity Check
        resRecord = new MiuiCloudResRecord();
        // The scan counts pictures per stage and keeps the loaded resource_record.xml; if the XML
        // is absent or fails to parse, parseRecordXml receives null and returns null.
        if (readAllResources(tempDeviceFoler, resRecord)) {
            Document parseDocument = resRecord.mRecordDocument;
            MiuiCloudResRecord resourceRecord = parseRecordXml(deviceId, parseDocument);
            // The scanned record's own check decides, given the record parsed from XML, which may
            // be null.
            if (resRecord.resoucesIntegrityCheck(resourceRecord)) {
                //更新当前资源文件
                //delete the old & rename;
                File deviceFolder = new File(parentFolderName, deviceId);
                success = true;
                if (deviceFolder.equals(tempDeviceFoler)) {
                    // The package was already extracted into the deviceId folder itself.
                } else if (!deviceFolder.exists()) {
                    success = tempDeviceFoler.renameTo(deviceFolder);
                } else if (Util.deleteFile(deviceFolder)) {
                    success = tempDeviceFoler.renameTo(deviceFolder);
                } else {
                    // If the old folder cannot be deleted, the extracted folder is left where it
                    // is and the sync counts as failed.
                    success = false;
                    Log.e(TAG, "unZipFileAndRecordResource delete current folder error");
                }
            }
        }

        // postNotify
        if (success) {
            exctrctfail = 0;
        }
        if (mCloudSyncCallback != null) {
            mCloudSyncCallback.onResourceExtractFinish(deviceId, exctrctfail, resRecord);
        }
        Log.d(TAG, "unZipFileAndRecordResource deviceId: " + deviceId + ", success: " + success);
        return success;
    }

    /*
     * collect resource info of every file in the folder into the record
     */
    private synchronized boolean readAllResources(File fileFolder, MiuiCloudResRecord resRecord) {
        if (fileFolder == null || !fileFolder.exists() || !fileFolder.isDirectory()) {
            Log.e(TAG, "readAllResources fileFolder error");
            return false;
        }

        boolean success = true;
        for (File file : fileFolder.listFiles()) {
            if (!file.isFile() || !getResourceInfo(file, resRecord)) {
                success = false;
                Log.e(TAG, "readAllResources get file error: " + file.getName());
                break;
            }
        }
        return success;
    }

    /**
     * Classifies one file by its last extension: pictures add to the per-stage counts in
     * resRecord, and resource_record.xml is loaded into it. Returns false for any name not allowed
     * here, which rejects the whole package.
     */
    private synchronized boolean getResourceInfo(File resFile, MiuiCloudResRecord resRecord) {
        String fileName = resFile.getName();
        int index = fileName.lastIndexOf(".");
        String fileNameSuffix = null;
        if (index != -1) {
            fileNameSuffix = fileName.substring(index);
        }

        if (fileNameSuffix != null) {
            switch (fileNameSuffix) {
                case ".webp":
                case ".png":
                    // Only the part after the last underscore decides the stage: "a_b_2conn.png"
                    // splits into ["a","b","2conn.png"] and counts as connecting.
                    String[] results = fileName.split("_");
                    if (results != null && results.length > 0) {
                        String suffix = results[results.length - 1];
                        if (VDBG) {
                            Log.d(TAG, "getResourceInfo: " + suffix);
                        }
                        // The match is by prefix, so "a_b_10.png" (last part "10.png") also counts
                        // as a find picture.
                        if (suffix.startsWith("1") || suffix.startsWith("find")) {
                            // 1_xxxx.png
                            resRecord.mPicNum1FindHeadset++;
                        } else if (suffix.startsWith("2")) {
                            // 2_xxxx.png
                            resRecord.mPicNum2Connecting++;
                        } else if (suffix.startsWith("3")) {
                            // 3_xxxx.png
                            resRecord.mPicNum3ConnectSuccess++;
                        } else if (suffix.startsWith("4")) {
                            // 4_xxxx.png
                            resRecord.mPicNum4ResetHeadset++;
                        } else if (suffix.startsWith("5")) {
                            // 5_xxxx.png
                            resRecord.mPicNum5SettingsHeadset++;
                        } else if (
                                (results.length > 2 && (results[2].startsWith("hs") || results[2]
                                        .startsWith("box"))) || suffix.startsWith("box")
                                || suffix.startsWith("ok")) {
                            //hs/box/ok等场景图，保留
                        } else {
                            // A picture matching no stage or scene pattern rejects the package.
                            return false;
                        }
                    }
                    break;

                case ".xml":
                    // Only this exact name is parsed; its Document is null when the file is empty
                    // or fails to parse.
                    if (fileName.equals("resource_record.xml")) {
                        //资源记录文件
                        resRecord.mRecordDocument = loadResourceRecordXml(resFile);
                    } else if (fileName.startsWith("fc")) {
                        //其它XML文件
                    } else {
                        //其它格式文件
                        return false;
                    }
                    break;
                case ".json":
                    // JSON files follow the same "fc" prefix rule as the extra XML files.
                    if (fileName.startsWith("fc")) {
                        //保留json文件
                    } else {
                        //其它格式文件
                        return false;
                    }
                    break;

                default:
                    //不支持的文件格式
                    return false;
            }
        } else {
            // A name with no dot has no suffix and is rejected.
            Log.e(TAG, "getResourceInfo fileName: " + fileName + ", index: " + index);
            return false;
        }
        return true;
    }

    /**
     * With enable false, the source File is returned unchecked and later extracted and deleted in
     * place. With enable true, it is copied to parentFolderName/temp_<name> and the copy is
     * returned, or null when the source is not a regular file or the copy fails.
     */
    private synchronized File copySrcFileToLocal(String resourcesFileNameSrc, String parentFolderName,
            boolean enable) {
        File src = new File(resourcesFileNameSrc);
        if (!enable) {
            return src;
        }
        File target = new File(parentFolderName, "temp_" + src.getName());
        boolean success = false;
        if (src.isFile()) {
            try {
                // REPLACE_EXISTING lets a temp copy left over from an earlier run be overwritten
                // instead of failing the copy.
                Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The source is removed after the copy attempt, whichever way it went.
                src.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (success) {
            return target;
        }
        return null;
    }

    /**
     * Unpacks every entry into a folder named after the zip's base name under parentFolderName,
     * and returns that folder, or null if any step throws.
     */
    private synchronized File unZipFile(File zipFileSrc, String parentFolderName) {
        // 文件输入流
        InputStream in = null;
        // 文件输出流
        BufferedOutputStream out = null;
        File deviceFile = null;
        if (zipFileSrc == null) {
            return null;
        }
        // 压缩文件读取流
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFileSrc, StandardCharsets.UTF_8);
            // 获取文件名的．zip　字符串的位置
            String fileFolderName = zipFile.getName();
            // Example: ".../fc_resources/temp_123.zip" gives the start index after the last
            // separator and the end index at the last dot, so the folder name is "temp_123".
            int sStartIndex = fileFolderName.lastIndexOf(File.separator) + 1;
            int sEndIndex = fileFolderName.lastIndexOf(".");
            // 要建立的文件夹的名字
            String filePath = fileFolderName.substring(sStartIndex, sEndIndex);
            if (VDBG) {
                Log.d(TAG, "unZipFile name: " + filePath);
            }
            deviceFile = new File(parentFolderName, filePath);
            // An existing folder with the same name is wiped and recreated, so stale files cannot
            // reach readAllResources.
            if (!deviceFile.exists()) {
                deviceFile.mkdirs();
            } else {
                // 同名文件，删除之后重建
                Util.deleteFile(deviceFile);
                deviceFile.mkdirs();
            }
            // 压缩文件条目
            ZipEntry zipEntry = null;
            // 读取条目
            Enumeration<?> entries = zipFile.entries();
            // 迭代条目
            while (entries.hasMoreElements()) {
                // 获得条目
                zipEntry = (ZipEntry) entries.nextElement();
                // 获得条目的名字
                String zipEntryName = zipEntry.getName();
                // 文件的真实路径
                File deviceTempFile = new File(deviceFile, zipEntryName);
                // 防止条目路径越出解压目录
                String deviceFilePath = deviceFile.getCanonicalPath();
                // Canonical paths resolve ".." and links: an entry "../x.png" resolves outside
                // deviceFile, fails both tests, and throws, so the whole extraction returns null.
                String deviceTempFilePath = deviceTempFile.getCanonicalPath();
                if (!deviceTempFilePath.equals(deviceFilePath)
                        && !deviceTempFilePath.startsWith(deviceFilePath + File.separator)) {
                    throw new IOException("Illegal zip entry: " + zipEntryName);
                }
                // 当前条目,若是文件夹 创建文件夹
                if (zipEntry.isDirectory()) {
                    if (!deviceTempFile.exists()) {
                        deviceTempFile.mkdirs();
                    }
                } else {// 若是文件读出输入流
                    in = zipFile.getInputStream(zipEntry);
                    // 文件输出流
                    out = new BufferedOutputStream(new FileOutputStream(deviceTempFile));
                    // 输出文件
                    byte[] bufer = new byte[8192];
                    int len = 0;
                    while ((len = in.read(bufer)) != -1) {
                        out.write(bufer, 0, len);
                    }
                    // 关闭输出流
                    out.flush();
                    out.close();
                    out = null;

                    // 关闭输入流
                    in.close();
                    in = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an illegal entry, returns null; files already written stay on
            // disk.
            deviceFile = null;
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
            // The zip passed in is deleted in every outcome, once extraction ends or fails.
            try {
                // 解压后删除源压缩包
                zipFileSrc.delete();
            } catch (Exception e) {
                Log.e(TAG, "unZipFile delete zipFileSrc", e);
            }
        }
        return deviceFile;
    }

    /**
     * Parses the file into a DOM Document; returns null when the argument is null, the file is
     * missing or empty, or parsing throws.
     */
    public synchronized Document loadResourceRecordXml(File recordXml) {
        if (null == recordXml) {
            return null;
        }
        if (VDBG) {
            Log.d(TAG, "loadResourceRecordXml recordXml: " + recordXml.getAbsolutePath());
        }
        // 创建DocumentBuilderFactory对象实例
        DocumentBuilderFactory factory = null;
        // 通过DocumentBuilderFactory对象实例获取DocumentBuilder对象实例
        DocumentBuilder builder = null;
        Document mResourceXmlDocument = null;
        try {
            // 创建DocumentBuilderFactory对象实例
            factory = DocumentBuilderFactory.newInstance();
            // 禁止解析外部实体
            try {
                // External general and parameter entities are turned off; if the parser rejects a
                // feature, a warning is logged and parsing continues with the factory defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                Log.w(TAG, "loadResourceRecordXml setFeature unsupported: " + e);
            }
            // 通过DocumentBuilderFactory对象实例获取DocumentBuilder对象实例
            builder = factory.newDocumentBuilder();
            // 通过DocumentBuilder对象实例处理xml文件，获得Documentd对象
            if (recordXml.exists() && recordXml.length() != 0) {
                mResourceXmlDocument = builder.parse(recordXml);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mResourceXmlDocument;
    }

    /**
     * Builds a record from the first device_<deviceId> element under the root. Required tags are
     * read directly, so a missing one makes item(0) null, the NullPointerException is caught, and
     * null is returned. A non-numeric value ends the same way through the parse exception.
     */
    public MiuiCloudResRecord parseRecordXml(String deviceId, Document currentDocument) {
        MiuiCloudResRecord resRecord = null;
        if (currentDocument == null) {
            Log.e(TAG, "parseRecordXml document null");
            return resRecord;
        }

        Element rootElement = currentDocument.getDocumentElement();
        if (rootElement == null) {
            Log.e(TAG, "parseRecordXml rootElement null");
            return resRecord;
        }

        if ("00000000".equals(deviceId)) {
            resRecord = new MiuiCloudResRecord();
            return resRecord;
        }

        // getElementsByTagName searches every descendant, so for deviceId "123" the first
        // device_123 element at any depth is used.
        NodeList items = rootElement.getElementsByTagName("device_" + deviceId);
        if (items == null || items.getLength() <= 0) {
            Log.e(TAG, "parseRecordXml items: " + items);
            return resRecord;
        }
        Element item = (Element) items.item(0);

        /* get device resource record */
        resRecord = new MiuiCloudResRecord();
        try {
            resRecord.mDeviceId = item.getElementsByTagName("deviceId").item(0).getTextContent();
            // Example: version text "3" gives 3, while text "v3" throws, which makes the whole
            // result null.
            resRecord.mVersion = Integer.parseInt(item.getElementsByTagName("version").item(0).getTextContent());
            resRecord.mDisabled = Boolean.parseBoolean(
                    item.getElementsByTagName("disabled").item(0).getTextContent());
            resRecord.mDisableDynamic = Boolean.parseBoolean(
                    item.getElementsByTagName("disable_dynamic").item(0).getTextContent());
            resRecord.mType = Integer.parseInt(item.getElementsByTagName("type").item(0).getTextContent());
            resRecord.mPicSuffix = item.getElementsByTagName("picture_suffix").item(0).getTextContent();
            // show_new_feature is optional; without it mShowNewFeature keeps its default.
            NodeList mShowNewFeatureNodes = item.getElementsByTagName("show_new_feature");
            if (mShowNewFeatureNodes != null) {
                Node mShowNewFeatureNode = mShowNewFeatureNodes.item(0);
                if (mShowNewFeatureNode != null) {
                    resRecord.mShowNewFeature = Boolean.parseBoolean(mShowNewFeatureNode.getTextContent());
                }
            }
            //设备两段式动效判断
            NodeList mIsTwoAnimationNodes = item.getElementsByTagName("num_dynamic_animation");
            resRecord.mIsTwoAnimation = false;
            if (mIsTwoAnimationNodes != null) {
                if (mIsTwoAnimationNodes.item(0) != null) {
                    resRecord.mIsTwoAnimation = true;
                }
            }
            /*
             * fc_reconnect_picture_num
             */
            resRecord.mPicNum1FindHeadset = Integer.parseInt(item
                    .getElementsByTagName("find").item(0).getTextContent());
            resRecord.mPicNum2Connecting = Integer.parseInt(item
                    .getElementsByTagName("connecting").item(0).getTextContent());
            resRecord.mPicNum3ConnectSuccess = Integer.parseInt(item
                    .getElementsByTagName("connected").item(0).getTextContent());
            resRecord.mPicNum4ResetHeadset = Integer.parseInt(item
                    .getElementsByTagName("reset").item(0).getTextContent());
            // settings and interval_settings are optional counts; when absent, the record's
            // defaults stay.
            if (item.getElementsByTagName("settings") == null ||
                    item.getElementsByTagName("settings").getLength() == 0) {
                //无settings节点，保持默认值
            } else {
                resRecord.mPicNum5SettingsHeadset = Integer.parseInt(item
                        .getElementsByTagName("settings").item(0).getTextContent());
            }

            /*
             * fc_reconnect_timer
             */
            resRecord.mIntervalFind = Integer.parseInt(item
                    .getElementsByTagName("interval_find").item(0).getTextContent());
            resRecord.mIntervalConnecting = Integer.parseInt(item
                    .getElementsByTagName("interval_connecting").item(0).getTextContent());
            resRecord.mIntervalSuccess = Integer.parseInt(item
                    .getElementsByTagName("interval_connected").item(0).getTextContent());
            resRecord.mIntervalReset = Integer.parseInt(item
                    .getElementsByTagName("interval_reset").item(0).getTextContent());
            if (item.getElementsByTagName("interval_settings") == null
                    || item.getElementsByTagName("interval_settings").getLength() == 0) {
                //无interval_settings节点，保持默认值
            } else {
                resRecord.mIntervalSettings = Integer.parseInt(item
                        .getElementsByTagName("interval_settings").item(0).getTextContent());
            }
            resRecord.mIntervalAnimationCheck = Integer.parseInt(item
                    .getElementsByTagName("interval_animation_check").item(0).getTextContent());
            resRecord.mIntervalAlphaAnimation = Integer.parseInt(item
                    .getElementsByTagName("interval_alpha_animation").item(0).getTextContent());
            resRecord.mFindIndexZero = Boolean.parseBoolean(item
                    .getElementsByTagName("find_index_zero").item(0).getTextContent());
            resRecord.mGoConnectingDirect = Boolean.parseBoolean(item
                    .getElementsByTagName("go_connecting_direct").item(0).getTextContent());
            resRecord.mUseBackgroundPicture = Boolean.parseBoolean(item
                    .getElementsByTagName("use_background_picture").item(0).getTextContent());

            // Only types 2, 3 and 4 read the device-specific fields below; other types keep the
            // record defaults for them.
            if (resRecord.mType == 2 || resRecord.mType == 3 || resRecord.mType == 4) {

                resRecord.mDeviceName = item.getElementsByTagName("deviceName").item(0).getTextContent();
                resRecord.mLayout = Integer.parseInt(item
                        .getElementsByTagName("layout").item(0).getTextContent());
                resRecord.mTwsHeadset = Boolean.parseBoolean(item
                        .getElementsByTagName("tws_headset").item(0).getTextContent());

                resRecord.mHasMoreSettings = Boolean.parseBoolean(
                        item.getElementsByTagName("has_more_settings").item(0).getTextContent());
                // mini_version_settings becomes required only when has_more_settings is "true".
                if (resRecord.mHasMoreSettings) {
                    resRecord.mMiniVersionSettings = Long.parseLong(
                            item.getElementsByTagName("mini_version_settings").item(0).getTextContent());
                }
                NodeList mInfoHeadsetSettingsNodes = item.getElementsByTagName("into_headset_settings");
                if (mInfoHeadsetSettingsNodes != null) {
                    Node mInfoHeadsetSettingsNode = mInfoHeadsetSettingsNodes.item(0);
                    if (mInfoHeadsetSettingsNode != null) {
                        resRecord.mInfoHeadsetSettings =
                                Boolean.parseBoolean(mInfoHeadsetSettingsNode.getTextContent());
                        // The headset-settings version string is required only when its flag
                        // parses as true; the same holds for the _t pair below.
                        if (resRecord.mInfoHeadsetSettings) {
                            resRecord.mMiniStringVersionHeadsetSettings =
                                    item.getElementsByTagName("mini_version_hs_settings").item(0).getTextContent();
                        }
                    }
                }
                NodeList mInfoHeadsetSettingsNodeT = item.getElementsByTagName("into_headset_settings_t");
                if (mInfoHeadsetSettingsNodeT != null) {
                    Node mInfoHeadsetSettingsNodeT1 = mInfoHeadsetSettingsNodeT.item(0);
                    if (mInfoHeadsetSettingsNodeT1 != null) {
                        resRecord.mInfoHeadsetSettingsT =
                                Boolean.parseBoolean(mInfoHeadsetSettingsNodeT1.getTextContent());
                        if (resRecord.mInfoHeadsetSettingsT) {
                            resRecord.mMiniStringVersionHeadsetSettingsT =
                                    item.getElementsByTagName("mini_version_hs_settings_t").item(0).getTextContent();
                        }
                    }
                }
                resRecord.mFindAnimationOneShot = Boolean.parseBoolean(
                        item.getElementsByTagName("find_animation_one_shot").item(0).getTextContent());
                // reset_seconds is optional, but when present its text must be an integer, or the
                // whole result becomes null.
                NodeList mResetSecondsNodes = item.getElementsByTagName("reset_seconds");
                if (mResetSecondsNodes != null) {
                    Node mResetSecondsNode = mResetSecondsNodes.item(0);
                    if (mResetSecondsNode != null) {
                        resRecord.mResetSeconds = Integer.parseInt(mResetSecondsNode.getTextContent());
                    }
                }
                NodeList mSupportFakeReconnectNodes = item.getElementsByTagName("support_fake_reconnect");
                if (mSupportFakeReconnectNodes != null) {
                    Node mSupportFakeReconnectNode = mSupportFakeReconnectNodes.item(0);
                    if (mSupportFakeReconnectNode != null) {
                        try {
                            resRecord.mSupportFakeReconnect = Boolean.parseBoolean(
                                    mSupportFakeReconnectNode.getTextContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            // The source Document is kept on the record so later callers can read it again.
            resRecord.mRecordDocument = currentDocument;
            if (VDBG) {
                Log.d(TAG, "parseRecordXml " + resRecord.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            resRecord = null;
        }
        return resRecord;
    }

    /**
     * Copies cloud-control fields for resRecord.mDeviceId from the document into the existing
     * record. Returns true only for types 2, 3 and 4 read without error. Fields set before a
     * failure stay on the record.
     */
    public synchronized boolean parseCloudControlDeviceRecord(MiuiCloudResRecord resRecord, Document document) {
        if (resRecord == null) {
            Log.e(TAG, "parseCloudControlDeviceRecord resRecord null");
            return false;
        }

        if (document == null) {
            Log.e(TAG, "parseCloudControlDeviceRecord document null");
            return false;
        }

        try {
            // The document must contain a cloudControlRecord element somewhere; the device lookup
            // below still starts from the document element.
            Element root = (Element) document.getElementsByTagName(
                    "cloudControlRecord").item(0);
            if (root == null) {
                Log.e(TAG, "parseCloudControlDeviceRecord root node null error!");
                return false;
            }

            Element rootElement = document.getDocumentElement();
            if (rootElement == null) {
                Log.e(TAG, "parseCloudControlDeviceRecord rootElement null");
                return false;
            }

            NodeList items = rootElement.getElementsByTagName(
                    "device_" + resRecord.mDeviceId);
            // If no device_<mDeviceId> element exists, item is null; the next access throws, and
            // the catch returns false.
            Element item = (Element) items.item(0);

            /* get device resource record from root */
            resRecord.mType = Integer.parseInt(item.getElementsByTagName("type").item(0).getTextContent());
            if (resRecord.mType == 2 || resRecord.mType == 3 || resRecord.mType == 4) {
                resRecord.mDeviceName = item.getElementsByTagName("deviceName").item(0).getTextContent();
                resRecord.mLayout = Integer.parseInt(item
                        .getElementsByTagName("layout").item(0).getTextContent());
                resRecord.mTwsHeadset = Boolean.parseBoolean(
                        item.getElementsByTagName("tws_headset").item(0).getTextContent());

                resRecord.mAllowSync = Boolean.parseBoolean(
                        item.getElementsByTagName("allow_sync").item(0).getTextContent());

                //设备动画播放判断
                NodeList mIsStaticPictureNodes = item.getElementsByTagName("static_support");
                // As with the dynamic animation flag, only the presence of static_support counts,
                // not its text.
                resRecord.mIsStaticPicture = false;
                if (mIsStaticPictureNodes != null) {
                    if (mIsStaticPictureNodes.item(0) != null) {
                        resRecord.mIsStaticPicture = true;  //不播放RES动画
                    }
                }
                NodeList mShowNewFeatureNodes = item.getElementsByTagName("show_new_feature");
                if (mShowNewFeatureNodes != null) {
                    Node mShowNewFeatureNode = mShowNewFeatureNodes.item(0);
                    if (mShowNewFeatureNode != null) {
                        resRecord.mShowNewFeature = Boolean.parseBoolean(mShowNewFeatureNode.getTextContent());
                    }
                }
                // 设备新代码更新notification
                NodeList mShowNewNotifys = item.getElementsByTagName("show_new_notification");
                if (mShowNewNotifys != null) {
                    Node mShowNewNotfiy = mShowNewNotifys.item(0);
                    if (mShowNewNotfiy != null) {
                        resRecord.mShowNewNotify = Boolean.parseBoolean(mShowNewNotfiy.getTextContent());
                        Log.d(TAG, "parseCloudControlDeviceRecord deviceId="
                                + resRecord.mDeviceId + ", showNewNotify = " + resRecord.mShowNewNotify);
                    }
                }
                // 设备有声链接
                NodeList mIsSoundNodes = item.getElementsByTagName("is_sound");
                if (mIsSoundNodes != null) {
                    Node mIsSoundNode = mIsSoundNodes.item(0);
                    if (mIsSoundNode != null) {
                        resRecord.mIsSound = Boolean.parseBoolean(mIsSoundNode.getTextContent());
                        Log.d(TAG, "parseCloudControlDeviceRecord deviceId="
                                + resRecord.mDeviceId + ", isSound = " + resRecord.mIsSound);
                    }
                }
                // 支持无损音频
                NodeList mSupportLosslessNodes = item.getElementsByTagName("support_lossless");
                if (mSupportLosslessNodes != null) {
                    Node mSupportLosslessNode = mSupportLosslessNodes.item(0);
                    if (mSupportLosslessNode != null) {
                        resRecord.mSupportLossless = Boolean.parseBoolean(mSupportLosslessNode.getTextContent());
                        Log.d(TAG, "parseCloudControlDeviceRecord deviceId="
                                + resRecord.mDeviceId + ", supportLossless = " + resRecord.mSupportLossless);
                    }
                }
                // 支持harman
                NodeList mSupportHarmanNodes = item.getElementsByTagName("support_harman");
                if (mSupportHarmanNodes != null) {
                    Node mSupportHarmanNode = mSupportHarmanNodes.item(0);
                    if (mSupportHarmanNode != null) {
                        resRecord.mSupportHarman = Boolean.parseBoolean(mSupportHarmanNode.getTextContent());
                        Log.d(TAG, "parseCloudControlDeviceRecord deviceId="
                                + resRecord.mDeviceId + ", supportHarman = " + resRecord.mSupportHarman);
                    }
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when the record's type is 2, 3 or 4, allow_sync is "true", and the
     * document's version is greater than mVersion. Example: mVersion 2 with version "3" gives
     * true; "2" gives false. mAllowSync is updated as a side effect.
     */
    public synchronized boolean needUpdateCloudResource(MiuiCloudResRecord resRecord, Document document) {
        if (resRecord == null) {
            Log.e(TAG, "needUpdateCloudResource resRecord null");
            return false;
        }
        if (document == null) {
            Log.e(TAG, "needUpdateCloudResource document null");
            return false;
        }

        try {
            Element root = (Element) document.getElementsByTagName(
                    "cloudControlRecord").item(0);
            if (root == null) {
                Log.e(TAG, "needUpdateCloudResource root node null error!");
                return false;
            }

            Element rootElement = document.getDocumentElement();
            if (rootElement == null) {
                Log.e(TAG, "needUpdateCloudResource rootElement null");
                return false;
            }

            NodeList items = rootElement.getElementsByTagName(
                    "device_" + resRecord.mDeviceId);
            Element item = (Element) items.item(0);

            /* get device resource record from root */
            if (resRecord.mType == 2 || resRecord.mType == 3 || resRecord.mType == 4) {

                resRecord.mAllowSync = Boolean.parseBoolean(
                        item.getElementsByTagName("allow_sync").item(0).getTextContent());
                // When cloud sync is not allowed, the version is never compared.
                if (!resRecord.mAllowSync) {
                    return false;
                }
                if (Integer.parseInt(item.getElementsByTagName("version").item(0).getTextContent())
                        > resRecord.mVersion) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
