/*
 * Runnable that holds a zip file, a uuid and a destination directory so that
 * CloudResourceManager.unzipAndRecord can run on another thread. Any exception from that call is
 * printed and logged here and not passed on.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import java.io.File;

class UnzipTask implements Runnable {
    final String destDir;
    final CloudResourceManager manager;
    final String uuid;
    final File zipFile;

    UnzipTask(CloudResourceManager manager, File zipFile, String uuid, String destDir) {
        this.manager = manager;
        this.zipFile = zipFile;
        this.uuid = uuid;
        this.destDir = destDir;
    }

    @Override
    public void run() {
        try {
            CloudResourceManager.unzipAndRecord(this.manager, this.zipFile, this.uuid, this.destDir);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MiuiCloudResource", "unZipFileAndRecordResource Exception " + e);
        }
    }
}
