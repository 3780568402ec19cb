/*
 * OkHttp callback for the firmware download request. A successful response is handed to the
 * manager to save; a failure clears the manager's downloading flag and may report to its listener.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class FirmwareDownloadCallback implements Callback {
    final FirmwareDownloadManager manager;

    FirmwareDownloadCallback(FirmwareDownloadManager fdm) {
        manager = fdm;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("FirmwareDownloadManager", "Download fail");
        FirmwareDownloadManager.setDownloading(manager, false);
        // A failure whose text contains "closed" counts as a cancel and is not reported. Any other
        // failure reports code 1 to the listener, if one is set.
        if (e.toString().contains("closed")) {
            Log.w("FirmwareDownloadManager", "Download be canceled!");
        } else if (FirmwareDownloadManager.getListener(manager) != null){
            FirmwareDownloadManager.getListener(manager).onDownloadFailed(1);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        FirmwareDownloadManager.saveResponse(manager, response);
    }
}
