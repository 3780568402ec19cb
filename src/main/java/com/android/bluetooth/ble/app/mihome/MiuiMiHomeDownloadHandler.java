/*
 * Dispatches work by message code on the manager's looper. Codes 1 and 2 pop a queued DownloadTask
 * into handleDownloadHttp. Code 3 passes the Integer in msg.obj and a config URL to
 * getDeviceDescriptionOf. Code 4 loads the device list for the default locale. Code 5 passes that
 * Integer and a URL to checkServerConfig. Code 6 loads RSSI data. The handler holds no state of
 * its own. Every case delegates to the manager, and in 3, 4 and 5 the path taken depends on
 * checkBuildRegionOf.
 */
package com.android.bluetooth.ble.app.mihome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Locale;

/**
 * Runs download and config work on the given looper. The exception of any case is logged and
 * swallowed, so the looper keeps running.
 */
final class MiuiMiHomeDownloadHandler extends Handler {
    final MiuiMiHomeDownloadManager manager;

    MiuiMiHomeDownloadHandler(MiuiMiHomeDownloadManager manager, Looper looper) {
        // Messages run on the thread that owns looper, so every manager call below runs there, not
        // on the sender's thread.
        super(looper);
        this.manager = manager;
    }

    @Override  
    public void handleMessage(Message msg) {
        // Values of what other than 1 to 6 match no case and only produce this log line.
        Log.d("MiuiMiHomeDownloadManager", "handleMessage what: " + msg.what);
        try {
            // Cases 1 and 2 both pop one task, and only when the mobile data check passes. The
            // next task runs when the download callback posts 2. A null or empty queue does
            // nothing.
            switch (msg.what) {
                case 1:
                    // When the check refuses, the task stays queued and nothing is reposted.
                    // Downloading resumes only when a later message 1 or 2 arrives.
                    if (!this.manager.mMiuiMiHomeTrafficControl.checkDownloadAllowed(true)) {
                        Log.d("MiuiMiHomeDownloadManager", "mobile data full, MSG_DOWNLOAD_RESOURCE");
                        return;
                    } else if (MiuiMiHomeDownloadManager.getTaskQueue(this.manager) != null && MiuiMiHomeDownloadManager.getTaskQueue(this.manager).size() > 0) {
                        // Each message pops at most one task from the head of the queue.
                        this.manager.handleDownloadHttp((DownloadTask) MiuiMiHomeDownloadManager.getTaskQueue(this.manager).pop());
                    }
                    break;
                case 2:
                    // Identical to case 1 apart from the log text.
                    if (!this.manager.mMiuiMiHomeTrafficControl.checkDownloadAllowed(true)) {
                        Log.d("MiuiMiHomeDownloadManager", "mobile data check failed, MSG_DOWNLOAD_COMPLETE");
                        return;
                    } else if (MiuiMiHomeDownloadManager.getTaskQueue(this.manager) != null && MiuiMiHomeDownloadManager.getTaskQueue(this.manager).size() > 0) {
                        this.manager.handleDownloadHttp((DownloadTask) MiuiMiHomeDownloadManager.getTaskQueue(this.manager).pop());
                    }
                    break;
                case 3:
                    if (MiuiMiHomeDownloadManager.checkBuildRegionOf(this.manager)) {
                        // Inside the build region, the config URL is used as written. A msg.obj
                        // that is not an Integer throws ClassCastException, which the outer catch
                        // logs.
                        MiuiMiHomeDownloadManager.getDeviceDescriptionOf(this.manager, (Integer) msg.obj, "https://api.iot-config.example/app/v2/public/get_product_config");
                        break;
                    } else {
                        StringBuilder sb = new StringBuilder("https://api.iot-config.example/app/v2/public/get_product_config");
                        sb.insert(8, ".");
                        sb.insert(8, MiuiMiHomeDownloadManager.getCountryCodeOf(this.manager));
                        Log.d("MiuiMiHomeDownloadManager", "get pic from url " + MiuiMiHomeDownloadManager.getCountryCodeOf(this.manager));
                        MiuiMiHomeDownloadManager.getDeviceDescriptionOf(this.manager, (Integer) msg.obj, sb.toString());
                        break;
                    }
                // The third argument is false in the first branch and true in the second. Only the
                // second branch loads country codes and uses the internet name map.
                case 4:
                    if (MiuiMiHomeDownloadManager.checkBuildRegionOf(this.manager)) {
                        MiuiMiHomeDownloadManager.loadDevicesOf(this.manager, MiuiMiHomeDownloadManager.getDeviceListByLanguageOf(this.manager, Locale.getDefault(), !MiuiMiHomeDownloadManager.checkBuildRegionOf(this.manager)), Locale.getDefault(), MiuiMiHomeDownloadManager.getDeviceNameMap(this.manager), MiuiMiHomeDownloadManager.getDeviceTypeMap(this.manager));
                        break;
                    } else {
                        // Country codes are loaded and parsed first, in the same message, before
                        // the device list is loaded.
                        MiuiMiHomeDownloadManager.parseCountryCodeOf(this.manager, MiuiMiHomeDownloadManager.loadCountryCodeOf(this.manager));
                        MiuiMiHomeDownloadManager.loadDevicesOf(this.manager, MiuiMiHomeDownloadManager.getDeviceListByLanguageOf(this.manager, Locale.getDefault(), !MiuiMiHomeDownloadManager.checkBuildRegionOf(this.manager)), Locale.getDefault(), MiuiMiHomeDownloadManager.getDeviceNameInternetMap(this.manager), MiuiMiHomeDownloadManager.getDeviceTypeMap(this.manager));
                        break;
                    }
                // msg.obj must be an Integer. Outside the build region, the URL goes through
                // buildInternalUrlOf.
                case 5:
                    if (MiuiMiHomeDownloadManager.checkBuildRegionOf(this.manager)) {
                        this.manager.checkServerConfig((Integer) msg.obj, "https://api.iot-config.example/app/v2/public/get_product_config");
                        break;
                    } else {
                        // Unlike case 3, which inserts the country code inline, this branch leaves
                        // building the URL to buildInternalUrlOf.
                        this.manager.checkServerConfig((Integer) msg.obj, MiuiMiHomeDownloadManager.buildInternalUrlOf(this.manager, "https://api.iot-config.example/app/v2/public/get_product_config"));
                        break;
                    }
                case 6:
                    // The list from fetchMobileRssiListOf goes straight into loadDevicesRssiOf.
                    // This case ignores msg.obj and the region check.
                    MiuiMiHomeDownloadManager.loadDevicesRssiOf(this.manager, MiuiMiHomeDownloadManager.fetchMobileRssiListOf(this.manager));
                    break;
            }
        } catch (Exception e) {
            // A failure in any case ends only that message, and later messages are still handled.
            Log.e("MiuiMiHomeDownloadManager", "handle the message failed " + e);
        }
    }
}
