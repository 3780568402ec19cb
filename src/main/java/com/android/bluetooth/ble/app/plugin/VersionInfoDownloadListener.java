/*
 * Listens to the download of the plugin version-info file alone. A completed file whose path ends
 * with that file's name stores the time in the service and in global settings, then reparses
 * version info. Any other path is only logged. Success, a mismatched path and failure each clear
 * the service's updating flag, and progress is ignored.
 */
package com.android.bluetooth.ble.app.plugin;

import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;

import app.bluetooth.plugin.DownloadListener;

class VersionInfoDownloadListener implements DownloadListener {
    final MiuiPluginService service;

    VersionInfoDownloadListener(MiuiPluginService service) {
        this.service = service;
    }

    @Override
    public void onFailure(int reason) {
        Log.e("MiuiPluginService", "VERSION_INFO download failed, reason = " + reason);
        MiuiPluginService.setUpdatingFlag(this.service, false);
    }

    @Override
    public void onProgress(int per, long totalBytes) {
    }

    @Override
    public void onComplete(String file_path, long totalBytes) {
        if (file_path.endsWith(MiuiPluginService.callGetFileName(this.service, Constants.getPluginVersionInfoFileName()))) {
            long timeNow = System.currentTimeMillis();
            MiuiPluginService.setLastDownloadTime(this.service, timeNow);
            Settings.Global.putLong(MiuiPluginService.getContext(this.service).getContentResolver(),
                    Constants.versionKey + "miui_nearby_bluetooth_download_plugin_time", timeNow);

            MiuiPluginService.getPluginManager(this.service).parseVersionInfo();
        } else {
            Log.e("MiuiPluginService", "Unexpected VERSION_INFO download, file_path = " + file_path);
        }

        // Cleared after the time is stored and parsing is done, and also on the mismatch path, so
        // each finished download leaves the flag false.
        MiuiPluginService.setUpdatingFlag(this.service, false);
    }
}
