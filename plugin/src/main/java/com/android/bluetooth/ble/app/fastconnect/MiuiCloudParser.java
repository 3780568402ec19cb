/*
 * Decides whether a device gets the new-style notification by reading one flag from a local
 * resource record XML file. getNotifyFlags builds the file path with getCloudResourceRecordXml,
 * loads the file through the shared resource singleton, and parses it into a fresh record for the
 * given device id.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.Context;
import android.util.Log;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Reads per-device flags from the local cloud resource record xml.
 */
public class MiuiCloudParser {
    final static private String TAG = "MiuiCloudParser";
    private static final String FAST_CONNECT_RESOURCES_DIR_NAME = "fc_resources";

    /**
     * The record reaches parseCloudControlDeviceRecord with only mDeviceId set. mShowNewNotify is
     * returned only when that call reports true; otherwise the result is false. Exceptions are
     * printed and also give false, but Errors are not caught.
     */
    public static boolean getNotifyFlags(String deviceId, Context context) {
        Log.d(TAG, "getNotifyFlags deviceId="+deviceId);
        try {
            // The first argument is a fixed directory segment, so the path is always <files
            // dir>/fc_resources/00000000/resource_record.xml.
            File xml = getCloudResourceRecordXml("00000000", "resource_record.xml", context);
            MiuiCloudResRecord resRecord = new MiuiCloudResRecord();
            resRecord.mDeviceId = deviceId;
            Document document = MiuiCloudResource.getInstance().loadResourceRecordXml(xml);
            boolean ret = MiuiCloudResource.getInstance().parseCloudControlDeviceRecord(resRecord, document);
            Log.d(TAG, "getNotifyFlags ret = " + ret + ", resRecord = " + resRecord.mShowNewNotify);
            if (ret) {
                return resRecord.mShowNewNotify;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static File getCloudResourceRecordXml(String forceupdate, String name, Context context) {
        // Resolves <files dir>/fc_resources/<forceupdate>/<name>
        File resRecordFile = null;
        // Returns null if any input is null; the File is only built, and whether it exists is not
        // checked.
        if ( forceupdate == null || name == null || context == null) {
            return null;
        }
        resRecordFile = new File(context.getFilesDir() + File.separator +FAST_CONNECT_RESOURCES_DIR_NAME,
                forceupdate + File.separator + name);
        return resRecordFile;
    }
}
