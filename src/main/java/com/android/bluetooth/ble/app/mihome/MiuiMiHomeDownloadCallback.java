/*
 * Reports the end of one download back to the manager's handler. On success, and only outside
 * landscape, it also opens MiuiMiHomeActivity with MIHOME_DOWNLOAD_INDICATE set to 1. It holds no
 * state beyond the manager it reaches the handler and context through.
 */
package com.android.bluetooth.ble.app.mihome;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.bluetooth.ble.app.BluetoothUtil;

import okhttp3.Response;

/**
 * Success and failure both post message 2, so the handler pops the next queued task either way.
 */
class MiuiMiHomeDownloadCallback implements DownloadCallback {
    final MiuiMiHomeDownloadManager manager;

    MiuiMiHomeDownloadCallback(MiuiMiHomeDownloadManager manager) {
        this.manager = manager;
    }

    @Override 
    public void onSuccess(Response response) {
        Log.d("MiuiMiHomeDownloadManager", "onDownloadSuccess ");
        try {
            // The handler is looked up twice through the manager's static accessor. If posting
            // throws, the exception is only logged and the activity launch below still runs.
            MiuiMiHomeDownloadManager.getHandler(this.manager).sendMessage(MiuiMiHomeDownloadManager.getHandler(this.manager).obtainMessage(2));
        } catch (Exception e) {
            Log.e("MiuiMiHomeDownloadManager", "error " + e);
        }
        // In landscape no activity is started, but message 2 has already been posted.
        if (BluetoothUtil.isLandscape(MiuiMiHomeDownloadManager.getContext(this.manager))) {
            Log.d("MiuiMiHomeDownloadManager", "current orientation in landscape orientation.");
            return;
        }
        Intent dialog = new Intent();
        dialog.setClass(MiuiMiHomeDownloadManager.getContext(this.manager), MiuiMiHomeActivity.class);
        Bundle bind = new Bundle();
        bind.putInt("MIHOME_DOWNLOAD_INDICATE", 1);
        dialog.putExtras(bind);
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Catching here keeps a failed launch from reaching FileDownloadCallback's catch,
            // which would call onFailure2 and post a second message 2.
            MiuiMiHomeDownloadManager.getContext(this.manager).startActivity(dialog);
        } catch (Exception e2) {
            Log.e("MiuiMiHomeDownloadManager", "exception " + e2);
        }
    }

    @Override 
    public void onFailure2() {
        try {
            Log.i("MiuiMiHomeDownloadManager", "onDownloadFailed ");
            // If the lookup or post throws, no message 2 is sent, so the next queued task waits
            // for another message 1 or 2.
            MiuiMiHomeDownloadManager.getHandler(this.manager).sendMessage(MiuiMiHomeDownloadManager.getHandler(this.manager).obtainMessage(2));
        } catch (Exception e) {
            Log.e("MiuiMiHomeDownloadManager", "error " + e);
        }
    }
}
