/*
 * Receives the result of one DownloadTask. On success and on error alike, it posts message 1 to
 * the manager's handler, with the task's device id as arg1 and its package name as obj; the
 * handler may then start the next queued task. Success also opens MiuiConfigNetActivity with
 * CONFIGNET_DOWNLOAD_INDICATE set to 1. Each step catches its own exceptions, so a failed post
 * does not stop the launch.
 */
package com.android.bluetooth.ble.app.confignet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import okhttp3.Response;

class DownloadCallback implements DownloadListener {
    final MiuiConfigNetDownloadManager manager;
    final DownloadTask task;

    DownloadCallback(MiuiConfigNetDownloadManager manager, DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override // com.android.bluetooth.ble.app.confignet.DownloadListener
    public void onSuccess(Response response) {
        Log.d("MiuiConfigNetDownloadManager", "onDownloadSuccess ");
        try {
            MiuiConfigNetDownloadManager.getHandler(this.manager).sendMessage(MiuiConfigNetDownloadManager.getHandler(this.manager).obtainMessage(1, Integer.valueOf(this.task.deviceId).intValue(), 0, this.task.packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClass(MiuiConfigNetDownloadManager.getContext(this.manager), MiuiConfigNetActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CONFIGNET_DOWNLOAD_INDICATE", 1);
        intent.putExtras(bundle);
        // NEW_TASK is needed when the manager's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            MiuiConfigNetDownloadManager.getContext(this.manager).startActivity(intent);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override // com.android.bluetooth.ble.app.confignet.DownloadListener
    public void onError() {
        try {
            Log.i("MiuiConfigNetDownloadManager", "onDownloadFailed ");
            MiuiConfigNetDownloadManager.getHandler(this.manager).sendMessage(MiuiConfigNetDownloadManager.getHandler(this.manager).obtainMessage(1, Integer.valueOf(this.task.deviceId).intValue(), 0, this.task.packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
