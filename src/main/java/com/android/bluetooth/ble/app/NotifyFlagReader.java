/*
 * Reports a device id's supportNewNotify flag by reading resource_record.xml from the fixed
 * fc_resources/00000000 folder and letting CloudResourceManager fill a ResourceRecord keyed by
 * that id. The flag counts only when parsing reports success; a parse failure or any exception
 * gives false.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.util.Log;

import java.io.File;

import org.w3c.dom.Document;

public class NotifyFlagReader {
    public static boolean getNotifyFlags(String deviceId, Context context) {
        Log.d(TAG, "getNotifyFlags deviceId=" + deviceId);
        try {
            File fileName = buildResourceFile("00000000", "resource_record.xml", context);
            boolean ret = false;
            ResourceRecord resRecord = new ResourceRecord();
            resRecord.deviceId = deviceId;
            Document fileDocument = CloudResourceManager.getInstance().loadResourceRecordXml(fileName);
            // The record is filled in place, and its supportNewNotify value is used only when this
            // returns true.
            ret = CloudResourceManager.getInstance().parseCloudControlDeviceRecord
            (resRecord, fileDocument);
            Log.d(TAG, "getNotifyFlags ret = " + ret + ", resRecord = " +
            resRecord.supportNewNotify);
            if (ret) {
                return resRecord.supportNewNotify;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private static File buildResourceFile(String versionId, String file, Context context) {
        if (versionId == null || file == null || context == null) {
            return null;
        }

        return new File(context.getFilesDir() + File.separator + "fc_resources", versionId + File.separator + file);
    }

    private static final String TAG = "MiuiCloudParser";
}
