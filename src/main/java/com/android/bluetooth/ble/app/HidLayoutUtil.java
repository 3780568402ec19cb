/*
 * Reads one per-product value from a resource record: it builds the path <data
 * dir>/files/fc_resources/<product>/resource_record.xml, has CloudResourceManager load and parse
 * that file, and returns the record's supportHidReconnect field.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;

import java.io.File;

import org.w3c.dom.Document;

public class HidLayoutUtil {
    private static String getRecordPath(String product, Context appContext) {
        return appContext.getDataDir().getAbsolutePath()
                + "/files/fc_resources/" + product + File.separator + "resource_record.xml";
    }

    public static int readResourceValue(String product,
                                        MiuiFastConnectService service) {
        try {
            // The service is used as the Context whose data directory holds the record.
            String path = getRecordPath(product, service);
            File resourceFolder = new File(path);
            Document document = CloudResourceManager.getInstance()
                    .loadResourceRecordXml(resourceFolder);
            ResourceRecord record = CloudResourceManager.getInstance()
                    .parseRecordXml(product, document);
            // -1 is returned both here and after any exception, so a caller cannot tell a missing
            // record from a read failure.
            if (record == null) {
                return -1;
            }
            return record.supportHidReconnect;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
}
