/*
 * Reads per-device resource data stored under fc_resources/<deviceId> in the app's files
 * directory. getResourceExtension finds the extension of that device's fc_<id>_5000 file, and
 * getDeviceResourceVersion reads a version number from resource_record.xml through parseDocument.
 * Both return a fallback value ("" or -1) instead of throwing.
 */
package com.android.bluetooth.ble.app.headset;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HeadsetResourceUtils {
    private static final String RESOURCE_DIR = File.separator + "fc_resources";

    /**
     * Returns the text after the last dot of the first matching file in listing order. For
     * example, deviceId "abc" with file "fc_abc_5000.png" gives "png". A missing directory, an
     * empty directory or no match gives "".
     */
    public static String getResourceExtension(String deviceId, Context context) {
        File[] listFiles;
        File file = new File(context.getFilesDir() + RESOURCE_DIR + File.separator + deviceId);
        if (file.exists() && (listFiles = file.listFiles()) != null && listFiles.length != 0) {
            for (File child : listFiles) {
                if (child != null) {
                    String name = child.getName();
                    if (!TextUtils.isEmpty(name) && name.startsWith("fc_" + deviceId + "_5000.")) {
                        return name.substring(name.lastIndexOf(".") + 1);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Expects a deviceResRecord element, plus a device_<id> element under the root that holds a
     * version element; the first of each is used. For example, device_abc containing version 3
     * gives 3. A missing element or non-numeric text is caught and gives -1.
     */
    public static int getDeviceResourceVersion(Context context, String deviceId) {
        String recordPath = context.getFilesDir() + RESOURCE_DIR + File.separator + deviceId + File.separator + "resource_record.xml";
        Document document = parseDocument(new File(recordPath));
        if (document == null) {
            Log.e("HeadsetTools", "getBucketByDeviceId document null error!");
            return -1;
        }
        Element element = (Element) document.getElementsByTagName("deviceResRecord").item(0);
        if (element == null) {
            Log.e("HeadsetTools", "getBucketByDeviceId root node null error!");
            return -1;
        }
        Element documentElement = document.getDocumentElement();
        if (documentElement == null) {
            Log.e("HeadsetTools", "getBucketByDeviceId rootElement null");
            return -1;
        }
        try {
            return Integer.parseInt(((Element) documentElement.getElementsByTagName("device_" + deviceId).item(0)).getElementsByTagName("version").item(0).getTextContent());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns null for a null, missing or empty file and for any parse error, so callers only need
     * a null check.
     */
    private static Document parseDocument(File file) {
        if (file == null) {
            return null;
        }
        try {
            DocumentBuilder newDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return (!file.exists() || file.length() == 0) ? null : newDocumentBuilder.parse(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
