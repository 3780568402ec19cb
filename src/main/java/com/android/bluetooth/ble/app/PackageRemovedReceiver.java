package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

/**
 * Receiver for package broadcasts that hands fully removed package names to the scan helper's
 * handler as message 7, leaving the cleanup to run on that handler's thread.
 */
class PackageRemovedReceiver extends BroadcastReceiver {
    final ScanServiceHelper helper;

    PackageRemovedReceiver(ScanServiceHelper helper) {
        this.helper=helper;
    }
    public void onReceive(Context context, Intent intent) {
        try {
            // A null intent is logged and ignored.
            if (intent == null) {
                Log.e("MiuiScanManagerV2", "intent is null");
                return;
            }

            String action = intent.getAction();
            if (action.equals("android.intent.action.PACKAGE_FULLY_REMOVED")) {
                Uri data = intent.getData();
                // For package broadcasts the data URI's scheme-specific part is the package name.
                String packageName = data.getSchemeSpecificPart();
                Log.e("MiuiScanManagerV2", "Uninstalled package name : " + packageName);
                // ScanHandler2 handles message 7 by removing the package's scans and updating its
                // scan count.
                Message message = ScanServiceHelper.getHandler(this.helper).obtainMessage(7, packageName);
                ScanServiceHelper.getHandler(this.helper).sendMessage(message);
            }
        } catch (Exception e) {
            // Any failure, such as missing data, is printed and the broadcast is dropped.
            e.printStackTrace();
        }

    }
}
