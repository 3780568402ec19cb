/*
 * Reads per-device headset resource data stored in the app's private files directory under
 * fc_resources/<deviceId>. getResourceVersion loads resource_record.xml through
 * loadCloudControlXml and extracts the integer version recorded for that device. getResourceSuffix
 * scans the same folder for a matching resource file and returns its extension. Neither method
 * throws when files or nodes are absent; they return -1 or an empty string instead.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HeadsetTools {
    private static final String CLOUD_CONTROL_ROOT = "deviceResRecord";
    private static final String DEVICE_RESOURCE_FOLDER_BASE = File.separator + "fc_resources";
    private static final String TAG  = "HeadsetTools_Plugin";
    private static final String VERSION  = "version";

    /**
     * Expects an XML file with a deviceResRecord element somewhere and, under the document root,
     * an element named device_<deviceId> that contains a version element. For example, deviceId 12
     * with <device_12><version>3</version></device_12> returns 3. A missing file, missing node or
     * non-numeric text returns -1.
     */
    public static int getResourceVersion(Context context, String deviceId) {
        int version = -1;
        String path = context.getFilesDir() + DEVICE_RESOURCE_FOLDER_BASE + File.separator + deviceId + File.separator + "resource_record.xml";
        Document document = loadCloudControlXml(new File(path));
        if(document == null) {
            Log.e(TAG, "getBucketByDeviceId document null error!");
            return version;
        }
        // This only checks that a deviceResRecord element exists somewhere in the document; the
        // device lookup below searches from the document root, not from this node.
        Element root_node = (Element)document.getElementsByTagName(CLOUD_CONTROL_ROOT).item(0);
        if(root_node == null) {
            Log.e(TAG, "getBucketByDeviceId root node null error!");
            return version;
        }
        Element rootElement = document.getDocumentElement();
        if (rootElement == null) {
            Log.e(TAG, "getBucketByDeviceId rootElement null");
            return version;
        }
        try {
            // A missing device or version element makes item(0) return null. The resulting
            // NullPointerException, or a NumberFormatException from bad text, lands in the catch
            // and returns -1.
            Element child = (Element)rootElement.getElementsByTagName("device_" + deviceId).item(0);
            Element version_node = (Element)child.getElementsByTagName(VERSION).item(0);
            version = Integer.parseInt(version_node.getTextContent());
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return version;
        }
    }

    /**
     * Returns the text after the last dot of the first file in the device folder whose name starts
     * with fc_<deviceId>_5000. For example, deviceId 7 and a file named fc_7_5000.zip yield zip.
     * listFiles has no defined order, so with several matches the one returned is not fixed.
     * Returns an empty string when the folder is missing, empty or unreadable.
     */
    public static String getResourceSuffix(String deviceId, Context context) {
        String path = context.getFilesDir() + DEVICE_RESOURCE_FOLDER_BASE + File.separator + deviceId;
        File parentFile = new File(path);
        if (parentFile.exists()) {
            File[] childrenFiles = parentFile.listFiles();
            if (childrenFiles != null && childrenFiles.length != 0) {
                for (File childFile : childrenFiles) {
                    if (childFile != null) {
                        String name = childFile.getName();
                        if (!TextUtils.isEmpty(name) && name.startsWith("fc_" + deviceId + "_5000.")) {
                            return name.substring(name.lastIndexOf(".") + 1);
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns null for a null path, a missing or zero-length file, or any parser or parse failure,
     * so callers need only a null check.
     */
    private static Document loadCloudControlXml(File filePath) {
        if (filePath == null) {
            return null;
        }
        Document document = null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            if (filePath.exists() && filePath.length() != 0) {
                document = builder.parse(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return document;
    }
}
