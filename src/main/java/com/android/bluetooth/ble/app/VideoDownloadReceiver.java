/*
 * Forwards video-download broadcasts for a device id to a MiuiDownloadManager held only through a
 * weak reference.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

class VideoDownloadReceiver extends BroadcastReceiver {
    /**
     * Holding the manager weakly lets it be garbage-collected while this receiver stays
     * registered. After that, get returns null and the forwarding call throws inside the try
     * block.
     */
    private WeakReference videoManagerRef;

    public VideoDownloadReceiver(MiuiDownloadManager
                                         miuiVideoDownloadManager) {
        this.videoManagerRef = new WeakReference(miuiVideoDownloadManager);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            MiuiDownloadManager manager = (MiuiDownloadManager)
                    videoManagerRef.get();
            Log.d("MiuiVideoDownloadManager", "get receiver " +
                    intent.getAction() + " " + intent.getStringExtra
                    ("DeviceId"));
            // Only the fast-connect video action posts a download message; other actions are
            // merely logged. A null action or a collected manager raises an exception that the
            // catch block logs.
            if (intent.getAction().equals("com.xiaomi.bluetooth.fastconnect.video")) {
                manager.postDownloadMessage(intent.getStringExtra("DeviceId"));
            }
        } catch (Exception e) {
            Log.e("MiuiVideoDownloadManager", "error " + e);
        }
    }
}
