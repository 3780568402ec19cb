/*
 * Imports per-device resource packages (zip archives) into an "fc_resources" folder under a
 * caller-given parent folder, checks them against an XML record and reports the outcome to a
 * listener. syncResources takes a local zip, optionally copies it into the folder under a "temp_"
 * name, then extracts and records it on the calling thread. startSyncResourcesFromDownload copies
 * the archive out of a content provider and hands extraction to a separate thread. Extraction goes
 * unZipFile, then readAllResources counting pictures per state into a ResourceRecord, then
 * parseRecordXml reading the expected record from resource_record.xml, then
 * checkResourcesIntegrity, then a rename of the folder to the deviceId. Most methods are
 * synchronized on the single instance, so extraction and record parsing run one at a time.
 */
package com.android.bluetooth.ble.app;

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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CloudResourceManager {
    private static final String TAG = "MiuiCloudResource";
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static CloudResourceManager instance;
    /**
     * Set to true by the only constructor; syncResources does nothing while it is false.
     */
    private final boolean enabled;
    /**
     * Read once when the instance is built; it gates the extra Log.d output in readResourceInfo,
     * unZipFile, loadResourceRecordXml and parseRecordXml.
     */
    private boolean debugLoggable = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    /**
     * May be null. It gets onAdded(deviceId, 0) from syncResources once the folder check passes,
     * and onUpdated(deviceId, 0 for success or 1 for failure, record) after each extraction
     * attempt.
     */
    private ConnectionListener listener;

    private CloudResourceManager() {
        this.enabled = true;
    }

    /**
     * Null is ignored and close errors are only printed, so a finally block can close several
     * streams even when the first close fails.
     */
    private void closeQuietly(Closeable closeable) {
        if (null == closeable) return;
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only for empty arguments or when the provider stream can't be opened, because
     * srcFile is assigned after that call. A failure during the copy still returns the file
     * object, so the caller gets whatever was written. The success log line runs in every case
     * that gets past the argument check.
     */
    private File copySrcFileFromRemote(Context context, String parentFolder, String deviceId) {
        if (TextUtils.isEmpty(parentFolder) || TextUtils.isEmpty(deviceId)) return null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File srcFile = null;
        try {
            // The same deviceId is used in the provider path and the local name, so
            // "temp_<deviceId>.zip" appears on both sides.
            String path = "content://com.android.settings.bluetooth.MiuiFastConnectResourceProvider/temp_" + deviceId + ".zip";
            inputStream = context.getContentResolver().openInputStream(Uri.parse(path));
            srcFile = new File(parentFolder, "temp_" + deviceId + ".zip");
            // FileOutputStream truncates an existing file anyway, so old content from an earlier
            // download is overwritten, not appended to.
            if (!srcFile.exists()) {
                srcFile.createNewFile();
            }
            outputStream = new FileOutputStream(srcFile);
            int len;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (Exception e) {
            Log.e(TAG, "failed to copySrcFileFromRemote");
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        Log.v(TAG, "copySrcFileFromRemote success");
        return srcFile;
    }

    /**
     * With enable false it copies nothing and returns the original path, so unZipFile later
     * deletes the original archive. With enable true, "/x/abc.zip" is copied to
     * "<dest>/temp_abc.zip", replacing any earlier copy, and the original is deleted. The
     * extraction folder is therefore named "abc" in the first case and "temp_abc" in the second.
     */
    private synchronized File copySrcFileToLocal(String paramSrc, String paramDest, boolean enable) {
        if (!enable) return new File(paramSrc);
        File summary = null;
        File srcFile = new File(paramSrc);
        summary = new File(paramDest, "temp_" + srcFile.getName());
        // This check comes before any disk access, so a missing source returns null without
        // copying or deleting anything.
        if (!srcFile.isFile()) return null;
        try {
            Files.copy(srcFile.toPath(), summary.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
            summary = null;
        }

        // The source is deleted even when the copy failed and summary was reset to null.
        try {
            srcFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return summary;
    }

    public static CloudResourceManager getInstance() {
        if (instance == null) {
            instance = new CloudResourceManager();
        }
        return instance;
    }

    /**
     * Sorts one extracted file by its case-sensitive extension and returns true only if it is
     * accepted. For .webp and .png the last "_" token picks the counter. "a_2.png" gives token
     * "2.png", so connectingState goes up. "a_find.webp" raises findState. resource_record.xml is
     * parsed into resRecord.document. Other .xml files and .json files are accepted only when the
     * name starts with "fc". Any other extension, or a name without a dot, is rejected.
     */
    private synchronized boolean readResourceInfo(File targetFile, ResourceRecord resRecord) {
        String fileName = targetFile.getName();
        // A name like ".png" gives index 0 and suffix ".png", so it is still handled as a picture.
        int index = fileName.lastIndexOf(".");
        String suffix = null;
        if (index != -1) {
            suffix = fileName.substring(index);
        }
        if (suffix == null) {
            Log.e(TAG, "getResourceInfo fileName: " + fileName + ", index: " + index);
            return false;
        }
        switch (suffix) {
            case ".webp":
            case ".png":
                // split always returns at least one element. A name without "_" gives its whole
                // name as splitInfo, for example "1.png" counts as a find picture.
                String[] splits = fileName.split("_");
                if (splits != null && splits.length > 0) {
                    String splitInfo = splits[splits.length - 1];
                    if (debugLoggable) {
                        Log.d(TAG, "getResourceInfo: " + splitInfo);
                    }
                    // The test looks at the prefix of a token that still includes the extension,
                    // so "a_10.png" also counts toward findState.
                    if (splitInfo.startsWith("1") || splitInfo.startsWith("find")) {
                        resRecord.findState++;
                    } else if (splitInfo.startsWith("2")) {
                        resRecord.connectingState++;
                    } else if (splitInfo.startsWith("3")) {
                        resRecord.connectedState++;
                    } else if (splitInfo.startsWith("4")) {
                        resRecord.resetState++;
                    } else if (splitInfo.startsWith("5")) {
                        resRecord.settingsState++;
                    } else if ((splits.length > 2 && (splits[2].startsWith("hs") || splits[2].startsWith("box")))
                            || splitInfo.startsWith("box")||splitInfo.startsWith("ok")) {
                        // other accepted pictures, not counted per state
                    } else {
                        // Leaving the switch here reaches the final return false, which rejects
                        // the whole folder in readAllResources.
                        break;
                    }
                }
                return true;
            case ".xml":
                if (fileName.equals("resource_record.xml")) {
                    // The result is null when the file is empty or doesn't parse. parseRecordXml
                    // then returns null for it in unZipFileAndRecordResource.
                    resRecord.document = loadResourceRecordXml(targetFile);
                } else {
                    if (fileName.startsWith("fc")) return true;
                    break;
                }
                return true;
            case ".json":
                if (fileName.startsWith("fc")) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Stops at the first entry that is a subdirectory or is rejected by readResourceInfo, and
     * returns false. Counters already raised stay in resRecord. An empty folder returns true with
     * all counters at zero.
     */
    private boolean readAllResources(File fileFolder, ResourceRecord resRecord) {
        synchronized (this) {
            boolean success;
            if (fileFolder != null && fileFolder.exists() && fileFolder.isDirectory()) {
                File[] files = fileFolder.listFiles();
                for (File file : files) {
                    if (!file.isFile() || !readResourceInfo(file, resRecord)) {
                        Log.e(TAG, "readAllResources get file error: " + file.getName());
                        return false;
                    }
                }
                return true;
            }

            Log.e(TAG, "readAllResources fileFolder error");
            success = false;
            return success;
        }
    }

    /**
     * Extracts into paramDest/<archive base name>, deleting any existing folder of that name
     * first. Any failure returns null and leaves the partly filled folder behind. The archive
     * itself is deleted in the finally block whether extraction succeeds or fails, except when
     * paramSrc is null.
     */
    private synchronized File unZipFile(File paramSrc, String paramDest) {
        File unzipOut = null;
        if (paramSrc == null) {
            return null;
        }
        ZipFile zf = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            zf = new ZipFile(paramSrc, StandardCharsets.UTF_8);
            String name = zf.getName();
            // Takes the text between the last separator and the last dot, so
            // "/d/fc_resources/temp_abc.zip" gives "temp_abc".
            String dirUIID = name.substring(name.lastIndexOf(File.separator) + 1, name.lastIndexOf("."));
            if (debugLoggable) {
                Log.d(TAG, "unZipFile name: " + dirUIID);
            }
            unzipOut = new File(paramDest, dirUIID);
            if (!unzipOut.exists()) {
                unzipOut.mkdirs();
            } else {
                BluetoothUtil.deleteRecursively(unzipOut);
                unzipOut.mkdirs();
            }
            Enumeration<? extends ZipEntry> entries = zf.entries();
            // Both this path and each entry path are canonical, so ".." parts and links are
            // resolved the same way before they are compared.
            String unzipOutPath = unzipOut.getCanonicalPath();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String fileName = entry.getName();
                File temp = new File(unzipOut, fileName);
                String tempPath = temp.getCanonicalPath();
                // The separator suffix stops a sibling such as ".../temp_abc2/x" from passing the
                // prefix test for ".../temp_abc". An entry like "../x.png" resolves outside and
                // aborts the whole extraction.
                if (!tempPath.equals(unzipOutPath) && !tempPath.startsWith(unzipOutPath + File.separator)) {
                    throw new IOException("zip entry outside of target folder: " + fileName);
                }
                // File entries are opened directly, so their parent directories must already exist
                // from an earlier directory entry. Otherwise the FileOutputStream constructor
                // throws and the method returns null.
                if (entry.isDirectory()) {
                    if (!temp.exists()) {
                        temp.mkdirs();
                    }
                } else {
                    in = zf.getInputStream(entry);
                    out = new BufferedOutputStream(new FileOutputStream(temp));
                    byte[] buffer = new byte[8192];
                    int l;
                    while ((l = in.read(buffer)) != -1) {
                        out.write(buffer, 0, l);
                    }
                    out.flush();
                    out.close();
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unZipFile: " + e2);
                }
            }
            try {
                // Runs on both success and failure, so after a failed attempt the archive must be
                // supplied again.
                paramSrc.delete();
            } catch (Exception e3) {
                Log.e(TAG, "unZipFile delete zipFileSrc", e3);
            }
        }
        return unzipOut;
    }

    /**
     * Returns true only when extraction, reading every file, the integrity check and the move to
     * paramDest/deviceId all succeed. The listener gets the record counted from the files, not the
     * one parsed from XML. If extraction fails it gets a null record.
     */
    private synchronized boolean unZipFileAndRecordResource(File paramSrc, String paramDest, String deviceId) {
        File tempDeviceFoler = unZipFile(paramSrc, paramDest);
        boolean success = false;
        if (tempDeviceFoler == null) {
            Log.d(TAG, "unZipFileAndRecordResource tempDeviceFoler null");
            if (listener != null) {
                listener.onUpdated(deviceId, 1, null);
            }
            return false;
        }
        ResourceRecord resRecord = new ResourceRecord();
        if (readAllResources(tempDeviceFoler, resRecord)) {
            // Without resource_record.xml in the package, document is null and cloudRecord is null
            // here.
            ResourceRecord cloudRecord = parseRecordXml(deviceId, resRecord.document);
            if (resRecord.checkResourcesIntegrity(cloudRecord)) {
                File newFile = new File(paramDest, deviceId);
                // An archive named exactly "<deviceId>.zip" and passed uncopied is extracted
                // straight into the deviceId folder, so no rename is needed.
                if (newFile.equals(tempDeviceFoler)) {
                    // The package was already extracted into the deviceId folder itself.
                    success = true;
                } else if (newFile.exists()) {
                    // The old resources are removed first to leave the target name free. If that
                    // fails, success stays false and the extracted folder keeps its temporary
                    // name.
                    if (BluetoothUtil.deleteRecursively(newFile)) {
                        success = tempDeviceFoler.renameTo(newFile);
                    } else {
                        Log.e(TAG, "unZipFileAndRecordResource delete current folder error");
                    }
                } else {
                    success = tempDeviceFoler.renameTo(newFile);
                }
            }
        }
        if (listener != null) {
            listener.onUpdated(deviceId, success ? 0 : 1, resRecord);
        }
        Log.d(TAG, "unZipFileAndRecordResource deviceId: " + deviceId + ", success: " + success);
        return success;
    }

    /**
     * Returns null for a null, missing, zero-length or unparsable file. Parse errors are printed,
     * not thrown.
     */
    public synchronized Document loadResourceRecordXml(File recordXml) {
        if (recordXml == null) return null;
        Document document = null;
        if (debugLoggable) {
            Log.d(TAG, "loadResourceRecordXml recordXml: " + recordXml.getAbsolutePath());
        }
        try {
            if (recordXml.exists()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // keep external entities out of the record file
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support these features
                }
                // Entity references stay as nodes instead of being replaced by their text.
                factory.setExpandEntityReferences(false);
                DocumentBuilder dombuilder = factory.newDocumentBuilder();
                // A zero-length file is skipped, which leaves document null without raising an
                // exception.
                if (recordXml.length() != 0) {
                    document = dombuilder.parse(recordXml);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Returns true only when localRecord.type is 2, 3 or 4, the device entry's allow_sync is
     * "true" and its version is larger than localRecord.version. For example, a local version of 3
     * and a document version of 5 give true. As a side effect it stores allow_sync in
     * reservedBoolL.
     */
    public synchronized boolean needUpdateCloudResource(ResourceRecord localRecord, Document doc) {
        if (localRecord == null) {
            Log.e(TAG, "needUpdateCloudResource resRecord null");
            return false;
        }
        if (doc == null) {
            Log.e(TAG, "needUpdateCloudResource document null");
            return false;
        }
        try {
            // Requires a cloudControlRecord element anywhere in the document, while the device
            // entry itself is searched under the document root.
            Element root = (Element) doc.getElementsByTagName("cloudControlRecord").item(0);
            if (root == null) {
                Log.e(TAG, "needUpdateCloudResource root node null error!");
                return false;
            }
            Element rootElement = doc.getDocumentElement();
            if (rootElement == null) {
                Log.e(TAG, "needUpdateCloudResource rootElement null");
                return false;
            }
            // When there is no device_<deviceId> element, cloudRecord is null. The next
            // dereference throws, and the catch below returns false.
            Element cloudRecord = (Element) rootElement.getElementsByTagName("device_" + localRecord.deviceId).item(0);
            switch (localRecord.type) {
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    return false;
            }

            localRecord.reservedBoolL = Boolean.parseBoolean(cloudRecord.getElementsByTagName("allow_sync").item(0).getTextContent());
            if (!localRecord.reservedBoolL) {
                return false;
            }
            return Integer.parseInt(cloudRecord.getElementsByTagName("version").item(0).getTextContent()) > localRecord.version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills resRecord from the device_<deviceId> entry and returns true when all required tags are
     * read. type, deviceName, layout, tws_headset and allow_sync are required. A missing one
     * throws, is caught and leaves the fields set before it changed. Optional tags overwrite a
     * field only when present.
     */
    public synchronized boolean parseCloudControlDeviceRecord(ResourceRecord resRecord, Document doc) {
        if (resRecord == null) {
            Log.e(TAG, "parseCloudControlDeviceRecord resRecord null");
            return false;
        }
        if (doc == null) {
            Log.e(TAG, "parseCloudControlDeviceRecord document null");
            return false;
        }
        try {
            Element root = (Element) doc.getElementsByTagName("cloudControlRecord").item(0);
            if (root == null) {
                Log.e(TAG, "parseCloudControlDeviceRecord root node null error!");
                return false;
            }
            Element rootElement = doc.getDocumentElement();
            if (rootElement == null) {
                Log.e(TAG, "parseCloudControlDeviceRecord rootElement null");
                return false;
            }
            Element cloudRecord = (Element) rootElement.getElementsByTagName("device_" + resRecord.deviceId).item(0);

            // type is stored before the 2–4 check, so the caller sees the rejected value after a
            // false return.
            resRecord.type = Integer.parseInt(cloudRecord.getElementsByTagName("type").item(0).getTextContent());
            switch (resRecord.type) {
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    return false;
            }
            resRecord.reservedStringC = cloudRecord.getElementsByTagName("deviceName").item(0).getTextContent();
            resRecord.layout = Integer.parseInt(cloudRecord.getElementsByTagName("layout").item(0).getTextContent());
            resRecord.tweHeadset = Boolean.parseBoolean(cloudRecord.getElementsByTagName("tws_headset").item(0).getTextContent());
            resRecord.reservedBoolL = Boolean.parseBoolean(cloudRecord.getElementsByTagName("allow_sync").item(0).getTextContent());

            // Only the presence of the tag counts: even <static_support>false</static_support>
            // sets staticSupport to true.
            NodeList staticSupportNode = cloudRecord.getElementsByTagName("static_support");
            resRecord.staticSupport = false;
            if (staticSupportNode != null && staticSupportNode.item(0) != null) {
                resRecord.staticSupport = true;
            }

            NodeList nodes = cloudRecord.getElementsByTagName("show_new_feature");
            if (nodes != null) {
                Node node = nodes.item(0);
                if (node != null) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text, including "1", gives false.
                    resRecord.reservedBoolM = Boolean.parseBoolean(node.getTextContent());
                }
            }

            NodeList node_notify = cloudRecord.getElementsByTagName("show_new_notification");
            if (node_notify != null) {
                Node node = node_notify.item(0);
                if (node != null) {
                    resRecord.supportNewNotify = Boolean.parseBoolean(node.getTextContent());
                    Log.d(TAG, "parseCloudControlDeviceRecord deviceId=" + resRecord.deviceId + ", showNewNotify = " + resRecord.supportNewNotify);
                }
            }

            NodeList isSound = cloudRecord.getElementsByTagName("is_sound");
            if (isSound != null) {
                Node node = isSound.item(0);
                if (node != null) {
                    resRecord.isSound = Boolean.parseBoolean(node.getTextContent());
                    Log.d(TAG, "parseCloudControlDeviceRecord deviceId=" + resRecord.deviceId + ", isSound = " + resRecord.isSound);
                }
            }

            NodeList supportLossless = cloudRecord.getElementsByTagName("support_lossless");
            if (supportLossless != null) {
                Node node = supportLossless.item(0);
                if (node != null) {
                    resRecord.supportLossless = Boolean.parseBoolean(node.getTextContent());
                    Log.d(TAG, "parseCloudControlDeviceRecord deviceId=" + resRecord.deviceId + ", supportLossless = " + resRecord.supportLossless);
                }
            }
            NodeList supportHarman = cloudRecord.getElementsByTagName("support_harman");
            if (supportHarman != null) {
                Node node = supportHarman.item(0);
                if (node != null) {
                    resRecord.supportHarman= Boolean.parseBoolean(node.getTextContent());
                    Log.d(TAG, "parseCloudControlDeviceRecord deviceId=" + resRecord.deviceId + ", supportHarman = " + resRecord.supportHarman);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the expected record for one device from a resource_record.xml document. Returns null
     * for a null document, a missing device entry, a missing required tag or a non-numeric
     * required number. The id "00000000" gets a blank record without any lookup. The document is
     * attached to every record that is returned after a full parse.
     */
    public ResourceRecord parseRecordXml(String deviceId, Document doc) {
        ResourceRecord resRecord = null;
        if (doc == null) {
            Log.e(TAG, "parseRecordXml document null");
            return resRecord;
        }
        Element rootElement = doc.getDocumentElement();
        if (rootElement == null) {
            Log.e(TAG, "parseRecordXml rootElement null");
            return null;
        }

        // A null deviceId fails this equals test and is then looked up as "device_null".
        if ("00000000".equals(deviceId)) {
            return new ResourceRecord();
        }

        NodeList items = rootElement.getElementsByTagName("device_" + deviceId);
        if (items == null || items.getLength() <= 0) {
            Log.e(TAG, "parseRecordXml items: " + items);
            return resRecord;
        }
        try {
            Element cloudRecord = (Element) items.item(0);
            resRecord = new ResourceRecord();
            resRecord.deviceId = cloudRecord.getElementsByTagName("deviceId").item(0).getTextContent();
            resRecord.version = Integer.parseInt(cloudRecord.getElementsByTagName("version").item(0).getTextContent());
            resRecord.disabled = Boolean.parseBoolean(cloudRecord.getElementsByTagName("disabled").item(0).getTextContent());
            resRecord.disableDynamic = Boolean.parseBoolean(cloudRecord.getElementsByTagName("disable_dynamic").item(0).getTextContent());
            resRecord.type = Integer.parseInt(cloudRecord.getElementsByTagName("type").item(0).getTextContent());
            resRecord.pictureSuffix = cloudRecord.getElementsByTagName("picture_suffix").item(0).getTextContent();

            NodeList nodes = cloudRecord.getElementsByTagName("show_new_feature");
            if (nodes != null) {
                Node node = nodes.item(0);
                if (node != null) {
                    resRecord.reservedBoolM = Boolean.parseBoolean(node.getTextContent());
                }
            }

            // Only the presence of num_dynamic_animation sets the flag; its content is not read.
            NodeList dynamicAnimationNode = cloudRecord.getElementsByTagName("num_dynamic_animation");
            resRecord.supportsDynamicAnimation = false;
            if (dynamicAnimationNode != null && dynamicAnimationNode.item(0) != null) {
                resRecord.supportsDynamicAnimation = true;
            }

            // These fields are the same counters that readResourceInfo raises for each picture
            // state, read here from the XML.
            resRecord.findState = Integer.parseInt(cloudRecord.getElementsByTagName("find").item(0).getTextContent());
            resRecord.connectingState = Integer.parseInt(cloudRecord.getElementsByTagName("connecting").item(0).getTextContent());
            resRecord.connectedState = Integer.parseInt(cloudRecord.getElementsByTagName("connected").item(0).getTextContent());
            resRecord.resetState = Integer.parseInt(cloudRecord.getElementsByTagName("reset").item(0).getTextContent());
            // settings and interval_settings are optional; when absent, the fields keep the values
            // the new record starts with.
            if (cloudRecord.getElementsByTagName("settings") != null && cloudRecord.getElementsByTagName("settings").getLength() != 0) {
                resRecord.settingsState = Integer.parseInt(cloudRecord.getElementsByTagName("settings").item(0).getTextContent());
            }
            resRecord.reservedIntH = Integer.parseInt(cloudRecord.getElementsByTagName("interval_find").item(0).getTextContent());
            resRecord.reservedIntI = Integer.parseInt(cloudRecord.getElementsByTagName("interval_connecting").item(0).getTextContent());
            resRecord.reservedIntJ = Integer.parseInt(cloudRecord.getElementsByTagName("interval_connected").item(0).getTextContent());
            resRecord.reservedIntK = Integer.parseInt(cloudRecord.getElementsByTagName("interval_reset").item(0).getTextContent());
            if (cloudRecord.getElementsByTagName("interval_settings") != null
                    && cloudRecord.getElementsByTagName("interval_settings").getLength() != 0) {
                resRecord.reservedIntL = Integer.parseInt(cloudRecord.getElementsByTagName("interval_settings").item(0).getTextContent());
            }
            resRecord.reservedIntM = Integer.parseInt(cloudRecord.getElementsByTagName("interval_animation_check").item(0).getTextContent());
            resRecord.reservedIntN = Integer.parseInt(cloudRecord.getElementsByTagName("interval_alpha_animation").item(0).getTextContent());
            resRecord.reservedBoolO = Boolean.parseBoolean(cloudRecord.getElementsByTagName("find_index_zero").item(0).getTextContent());
            resRecord.reservedBoolP = Boolean.parseBoolean(cloudRecord.getElementsByTagName("go_connecting_direct").item(0).getTextContent());
            resRecord.ready = Boolean.parseBoolean(cloudRecord.getElementsByTagName("use_background_picture").item(0).getTextContent());
            // Types other than 2, 3 and 4 stop here with only the common fields and the document
            // set.
            switch (resRecord.type) {
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    resRecord.document = doc;
                    if (debugLoggable) {
                        Log.d(TAG, "parseRecordXml " + resRecord.toString());
                    }
                    return resRecord;
            }
            resRecord.reservedStringC = cloudRecord.getElementsByTagName("deviceName").item(0).getTextContent();
            resRecord.layout = Integer.parseInt(cloudRecord.getElementsByTagName("layout").item(0).getTextContent());
            resRecord.tweHeadset = Boolean.parseBoolean(cloudRecord.getElementsByTagName("tws_headset").item(0).getTextContent());
            resRecord.hasMoreSettings = Boolean.parseBoolean(cloudRecord.getElementsByTagName("has_more_settings").item(0).getTextContent());
            // mini_version_settings is required only when has_more_settings is "true", and it is
            // read as a long.
            if (resRecord.hasMoreSettings) {
                resRecord.miniVersionSettings = Long.parseLong(cloudRecord.getElementsByTagName("mini_version_settings").item(0).getTextContent());
            }
            NodeList infoNodes = cloudRecord.getElementsByTagName("into_headset_settings");
            if (infoNodes != null) {
                Node node = infoNodes.item(0);
                if (node != null) {
                    resRecord.infoHeadsetSettings = Boolean.parseBoolean(node.getTextContent());
                    // When the flag is true, the matching mini version tag is required; its
                    // absence throws and the whole parse returns null.
                    if (resRecord.infoHeadsetSettings) {
                        resRecord.miniVersionHsSettings = cloudRecord.getElementsByTagName("mini_version_hs_settings").item(0).getTextContent();
                    }
                }
            }
            infoNodes = cloudRecord.getElementsByTagName("into_headset_settings_t");
            if (infoNodes != null) {
                Node node = infoNodes.item(0);
                if (node != null) {
                    resRecord.infoHeadsetSettingsT = Boolean.parseBoolean(node.getTextContent());
                    if (resRecord.infoHeadsetSettingsT) {
                        resRecord.miniVersionHsSettingsT = cloudRecord.getElementsByTagName("mini_version_hs_settings_t").item(0).getTextContent();
                    }
                }
            }
            resRecord.findAnimationOneShot = Boolean.parseBoolean(cloudRecord.getElementsByTagName("find_animation_one_shot").item(0).getTextContent());
            // reset_seconds is optional, but non-numeric content throws to the outer catch and
            // makes the whole parse return null.
            infoNodes = cloudRecord.getElementsByTagName("reset_seconds");
            if (infoNodes != null) {
                Node node = infoNodes.item(0);
                if (node != null) {
                    resRecord.resetSeconds = Integer.parseInt(node.getTextContent());
                }
            }
            //support fake reconnect in miui cloud resource
            infoNodes = cloudRecord.getElementsByTagName("support_fake_reconnect");
            if (infoNodes != null) {
                Node node = infoNodes.item(0);
                if (node != null) {
                    try {
                        resRecord.supportFakeReconnect = Boolean.parseBoolean(node.getTextContent());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            infoNodes = cloudRecord.getElementsByTagName("type_layout_hid_fastconnect");
            if (infoNodes != null) {
                Node node = infoNodes.item(0);
                if (node != null) {
                    try {
                        // A non-numeric value is caught here, so the parse continues and
                        // supportHidReconnect keeps its earlier value.
                        resRecord.supportHidReconnect = Integer.parseInt(node.getTextContent());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            resRecord.document = doc;
            if (debugLoggable) {
                Log.d(TAG, "parseRecordXml " + resRecord.toString());
            }
            return resRecord;
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    public void setListener(ConnectionListener listener) {
        // Not synchronized; later callbacks, including those from a background extraction, use
        // whichever listener was set last.
        this.listener = listener;
    }

    /**
     * Returns false, without any listener call, when disabled or when the path or id is null. It
     * first makes sure fc_resources exists, replacing a plain file of that name with mkdir, so
     * parentFolder itself must already exist. Then it checks the archive name, copies it if
     * delSrcFile is true, and extracts it on the calling thread.
     */
    public synchronized boolean syncResources(String parentFolder, String srcZipFilePath, String deviceId, boolean delSrcFile) {
        Log.d(TAG, "sync resources srcZipFilePath: " + srcZipFilePath + " deviceId: " + deviceId + ", enable: " + enabled);
        if (enabled && srcZipFilePath != null && deviceId != null) {
            boolean success = true;
            File folder = new File(parentFolder + File.separator + "fc_resources");
            try {
                if (folder.exists() && !folder.isDirectory()) {
                    success = folder.delete();
                }
                if (success && !folder.exists()) {
                    success = folder.mkdir();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                Log.e(TAG, "startSyncResources check parent folder error " + e);
            }
            if (!success) {
                Log.e(TAG, "startSyncResources folder fc_resources not exists");
                return false;
            }
            if (listener != null) {
                // This is sent before the name is checked, so a rejected archive name produces
                // onAdded but never onUpdated.
                listener.onAdded(deviceId, 0);
            }
            String paramDest = folder.getAbsolutePath();

            File srcFile = new File(srcZipFilePath);
            String fileName = srcFile.getName();
            int index = fileName.lastIndexOf(".");
            String suffix = null;
            if (index != -1) {
                suffix = fileName.substring(index);
            }

            String zipName = null;
            // The suffix check is case-sensitive, so "abc.ZIP" is rejected.
            if (suffix != null && suffix.equals(".zip")) {
                zipName = fileName.substring(0, index);
            } else {
                Log.e(TAG, "sync resources fileNameSuffix: " + suffix);
                return false;
            }

            // With deviceId "AB", "AB.zip" passes silently, "AB_v2.zip" passes with an error log,
            // and "XY.zip" is rejected.
            if (deviceId.equals(zipName)) {
                // 如果资源包名和deviceId完全相等
            } else if (zipName != null && zipName.startsWith(deviceId)) {
                Log.e(TAG, "2 sync resources fileName: " + zipName + " deviceId : " + deviceId);
            } else {
                Log.e(TAG, "1 sync resources fileName: " + zipName + " deviceId : " + deviceId);
                return false;
            }
            try {
                File srcPicZip = copySrcFileToLocal(srcZipFilePath, paramDest, delSrcFile);
                if (srcPicZip != null) {
                    return unZipFileAndRecordResource(srcPicZip, paramDest, deviceId);
                }
                Log.d(TAG, "sync resources copySrcFileToLocal error");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true as soon as the archive has been copied and the extraction thread has started.
     * The extraction result arrives only through listener.onUpdated, and no onAdded is sent here.
     */
    public synchronized boolean startSyncResourcesFromDownload(Context context, String parentFolder, String deviceId) {
        Log.d(TAG, "startSyncResourcesFromDownload: " + parentFolder + " deviceId: " + deviceId);
        if (deviceId == null || parentFolder == null) {
            return false;
        }
        boolean success = true;
        String paramDest = parentFolder + File.separator + "fc_resources";
        File folder = new File(paramDest);
        try {
            if (folder.exists() && !folder.isDirectory()) {
                success = folder.delete();
            }
            if (success && !folder.exists()) {
                success = folder.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "startSyncResources check parent folder error " + e);
        }
        if (!success) {
            Log.e(TAG, "startSyncResources folder fc_resources not exists");
            return false;
        }
        // The copy is written into fc_resources itself as "temp_<deviceId>.zip", so extraction
        // creates "temp_<deviceId>" and then renames it to the deviceId.
        File srcPicZip = copySrcFileFromRemote(context, paramDest, deviceId);
        if (srcPicZip != null) {
            // unZipFileAndRecordResource is synchronized on this instance, which is held until
            // this method returns, so extraction can't start before then.
            Thread t = new Thread(new UnzipTask(this, srcPicZip, paramDest, deviceId));
            t.start();
            return true;
        } else {
            Log.d(TAG, "sync resources copySrcFileFromRemote error");
        }
        return false;
    }

    // entry point used by UnzipTask
    static boolean unzipAndRecord(CloudResourceManager manager, File srcPicZip, String parentFolder, String deviceId) {
        // Package-level static access to the private method; the call takes this manager's lock
        // like any other synchronized call.
        return manager.unZipFileAndRecordResource(srcPicZip, parentFolder, deviceId);
    }
}
