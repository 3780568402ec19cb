/*
 * Follows the plugin download queue kept in the service's downloadList. A completed version-info
 * file stores the download time, reparses version info and starts the plugin downloads for the
 * pending intent. A completed file matching the queue head goes onto extractList, is popped from
 * the queue and handed to the plugin manager, and then the next head is enqueued, so files
 * download one at a time. Any other file is deleted and the update ends as failed, and bytes
 * counted during progress are passed to the service's traffic record on completion or failure.
 */
package com.android.bluetooth.ble.app.plugin;

import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;
import com.xiaomi.bluetooth.R;

import java.io.File;

import app.bluetooth.plugin.DownloadListener;
import app.bluetooth.plugin.DownloadRequest;
import miuix.core.util.RomUtils;

class PluginDownloadListener implements DownloadListener {
    /**
     * Bytes counted since the last report; reset to 0 after each recordTrafficConsume, so the same
     * bytes are not recorded twice.
     */
    private long currentTraffic;
    final MiuiPluginService service;

    PluginDownloadListener(MiuiPluginService service) {
        this.service = service;
        this.currentTraffic = 0;
    }

    @Override
    public void onFailure(int reason) {
        Log.e("MiuiPluginService", "onDownloadFailed reason = " + reason + " cur_traffic = " + this.currentTraffic);

        MiuiPluginService.callNotifyUpdateFailed(this.service);

        this.service.recordTrafficConsume(this.currentTraffic);
        this.currentTraffic = 0;

        StringBuilder builder = new StringBuilder();
        builder.append(MiuiPluginService.getContext(this.service).getString(R.string.update));
        builder.append(" ");
        // Reasons 101 to 105 each pick a specific message, and any other value picks the unknown
        // error. For example, 102 gives the update string, a space, then the timeout string.
        switch (reason) {
            case 101:
                builder.append(MiuiPluginService.getContext(this.service).getString(R.string.net_error));
                break;
            case 102:
                builder.append(MiuiPluginService.getContext(this.service).getString(R.string.net_timeout));
                break;
            case 103:
                builder.append(MiuiPluginService.getContext(this.service).getString(R.string.net_server_error));
                break;
            case 104:
                builder.append(MiuiPluginService.getContext(this.service).getString(R.string.i_o_error));
                break;
            case 105:
                builder.append(MiuiPluginService.getContext(this.service).getString(R.string.http_error));
                break;
            default:
                builder.append(MiuiPluginService.getContext(this.service).getString(R.string.unknown_error));
                break;
        }
        MiuiPluginService.callShowToast(this.service, builder.toString());

        // A failure ends the whole batch: the loading screen closes as failed, queued files are
        // dropped and the pending intent is cleared.
        MiuiPluginService.callEndLoadingActivity(this.service, true);
        this.service.downloadList.clear();
        MiuiPluginService.setPendingIntent(this.service, null);
    }

    @Override
    public void onProgress(int per, long totalBytes) {
        Log.i("MiuiPluginService", "onDownloadProgress per = " + per);

        // callbackRef is a static reference whose get() may return null, so both levels are
        // checked before reporting the percentage.
        if (MiuiPluginService.callbackRef != null) {
            MiuiPluginDownloadCallback downloadCb = (MiuiPluginDownloadCallback) MiuiPluginService.callbackRef.get();
            if (downloadCb != null) {
                downloadCb.downloadStatus(per);
            }
        }

        // Traffic is counted only while canDownloadNow is false, so downloads allowed outright add
        // nothing to the record; totalBytes is added on every progress call.
        if (!this.service.canDownloadNow()) {
            this.currentTraffic += totalBytes;
        }
    }

    @Override
    public void onComplete(String filePath, long totalBytes) {
        Log.i("MiuiPluginService", "onDownloadSuccess file_path = " + filePath);

        this.service.recordTrafficConsume(this.currentTraffic);
        this.currentTraffic = 0;
        // The version-info name is checked first, so a queue entry with the same file name is
        // handled as version info.
        if (filePath.endsWith(MiuiPluginService.callGetFileName(this.service, Constants.getPluginVersionInfoFileName()))) {
            long timeNow = System.currentTimeMillis();
            MiuiPluginService.setLastDownloadTime(this.service, timeNow);
            Settings.Global.putLong(MiuiPluginService.getContext(this.service).getContentResolver(),
                    Constants.versionKey + "miui_nearby_bluetooth_download_plugin_time", timeNow);

            MiuiPluginService.getPluginManager(this.service).parseVersionInfo();

            MiuiPluginService.callDownloadPlugins(this.service, MiuiPluginService.getPendingIntent(this.service));
            // The pending intent is cleared right after use, so it starts at most one batch.
            MiuiPluginService.setPendingIntent(this.service, null);
        } else if (this.service.downloadList.size() > 0 && filePath.endsWith(MiuiPluginService.callGetFileName(this.service, this.service.downloadList.peek()))) {
            // The path is pushed onto extractList before sendTask, so the extraction callbacks can
            // remove it by that same path.
            this.service.extractList.push(filePath);

            this.service.downloadList.pop();
            MiuiPluginService.getPluginManager(this.service).sendTask(filePath);
            if (this.service.downloadList.size() > 0) {
                // The save path is the plugin dir name followed directly by the entry; no
                // separator is added here.
                String localSavePath = MiuiPluginService.getPluginDirName() + this.service.downloadList.peek();
                DownloadRequest task = MiuiPluginService.callBuildTask(this.service, localSavePath, MiuiPluginService.callGetFileName(this.service, this.service.downloadList.peek()), this, null, false);
                boolean grayscaleUpdate = MiuiPluginService.callIsGrayscaleUpdate(this.service);
                Log.d("MiuiPluginService", "the os version is " + RomUtils.getHyperOsVersion() + "mGrayscaleUpdate is " + grayscaleUpdate + "file name is " + task.bucket);
                // On HyperOS 2+ a grayscale update is fetched from the matching gray bucket.
                if (RomUtils.getHyperOsVersion() >= 2 && grayscaleUpdate && "bluetoothencrypt".equals(task.bucket)) {
                    task.bucket = "bluetoothencryptgrayscale";
                }

                // For example, with version 2, grayscale on and the bucket
                // 'bluetoothencrypttest-b', the task goes to 'bluetoothencrypttestgray'; versions
                // below 2 keep the original bucket.
                if (RomUtils.getHyperOsVersion() >= 2 && grayscaleUpdate && "bluetoothencrypttest-b".equals(task.bucket)) {
                    task.bucket = "bluetoothencrypttestgray";
                }

                MiuiPluginService.getDownloader(this.service).enqueue(task);
            } else {
                Log.i("MiuiPluginService", "onDownloadSuccess all download task has been finished.");
                // The queue is empty, so the loading screen closes as a success.
                MiuiPluginService.callEndLoadingActivity(this.service, false);
            }
        } else {
            Log.e("MiuiPluginService", "onDownloadSuccess A Unexpected file has been downloaded: " + filePath);
            // Exceptions from deleting are swallowed; the failure steps run either way.
            try {
                new File(filePath).delete();
            } catch (Exception e) {

            }
            this.service.downloadList.clear();
            String fail = MiuiPluginService.getContext(this.service).getString(R.string.update);
            String next = MiuiPluginService.getContext(this.service).getString(R.string.unexpected_error);
            MiuiPluginService.callShowToast(this.service, fail + " " + next);
            MiuiPluginService.callEndLoadingActivity(this.service, true);
        }
    }
}
