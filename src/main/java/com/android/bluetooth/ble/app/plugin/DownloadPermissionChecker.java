/*
 * Decides whether the plugin downloader may fetch a file. The request is logged first. It is
 * allowed at once when the service says downloading is possible now, and otherwise only when the
 * file's total size fits the service's monthly quota.
 */
package com.android.bluetooth.ble.app.plugin;

import android.util.Log;

import app.bluetooth.plugin.DownloadValidator;

class DownloadPermissionChecker implements DownloadValidator {
    final MiuiPluginService service;

    DownloadPermissionChecker(MiuiPluginService service) {
        this.service = service;
    }

    @Override
    public boolean shouldDownload(String obj_name, String file_path, long total_size) {
        Log.i("MiuiPluginService", "allowDownload obj_name = " + obj_name + " file_path = " + file_path + " total = " + total_size);

        // canDownloadNow is checked first, so the size is weighed against the quota only when an
        // immediate download is refused.
        if (this.service.canDownloadNow()) {
            Log.i("MiuiPluginService", "go directly download!");
            return true;
        } else if (this.service.isWithinMonthlyQuota(total_size)) {
            Log.i("MiuiPluginService", "allow download!");
            return true;
        } else {
            Log.w("MiuiPluginService", "not allow download!");
            return false;
        }
    }
}
