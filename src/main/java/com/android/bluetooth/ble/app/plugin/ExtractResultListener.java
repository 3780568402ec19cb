/*
 * Reacts to the plugin manager's extraction callbacks. On success the extracted resource names are
 * sorted into three groups: the app's own base plugin files, a version-info .json file, and
 * settings plugin files. Base files go to the service for a split update, or the lone .json goes
 * on by itself. Settings files are broadcast to the settings app, and a 40-second timeout is armed
 * on the service handler. Success and failure both remove the source path from the service's
 * extractList, and a result with nothing recognised, like a failure, shows an unknown-version
 * toast.
 */
package com.android.bluetooth.ble.app.plugin;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import app.bluetooth.plugin.PluginCallback;

class ExtractResultListener implements PluginCallback {
    final MiuiPluginService service;

    ExtractResultListener(MiuiPluginService service) {
        this.service = service;
    }

    @Override
    public void onExtractStart(String srcPath) {
        Log.i("MiuiPluginService", "onExtractStart src_path = " + srcPath);
    }

    @Override
    public void onExtractSuccess(String srcPath, int resourceCnt, String[] resourceNames) {
        Log.i("MiuiPluginService", "onExtractSuccess resource_cnt = " + resourceCnt);

        boolean updatePluginFlag = false;
        String versionInfoFilePath = null;

        ArrayList<String> settingsPluginUrls = new ArrayList();
        ArrayList<String> basePluginUrls = new ArrayList();

        // A name can match both package checks and then lands in both groups. For the own package,
        // any .json name sets the flag, and the last such name wins as versionInfoFilePath.
        for (String s : resourceNames) {
            if (s.contains("com.xiaomi.bluetooth")) {
                if (s.endsWith(".json")) {
                    updatePluginFlag = true;
                    versionInfoFilePath = s;
                } else {
                    basePluginUrls.add(s);
                }
            }

            if (s.contains("com.android.settings")) {
                settingsPluginUrls.add(s);
            }
        }

        // Base files are only acted on when a .json was also present; base files without one are
        // collected but not used.
        if (updatePluginFlag) {
            if (basePluginUrls.size() > 0) {
                MiuiPluginService.callUpdateSplits(this.service, basePluginUrls, versionInfoFilePath);
            } else {
                MiuiPluginService.callDealWithBluetoothUrl(this.service, versionInfoFilePath);
            }
        }

        if (settingsPluginUrls.size() > 0) {
            Intent intent = new Intent("com.android.settings.action.UPDATE_NEW_BLUETOOTH_PLUGINS");
            intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            intent.putStringArrayListExtra("SETTINGS_URLS", settingsPluginUrls);
            MiuiPluginService.getContext(this.service).sendBroadcast(intent, "com.android.settings.permission.UPDATE_NEW_BLUETOOTH_PLUGINS");
            // Message 100 fires after 40000 ms unless removed first; PluginServiceHandler treats
            // it as the other process's update timing out.
            if (MiuiPluginService.getHandler(this.service) != null) {
                MiuiPluginService.getHandler(this.service).sendEmptyMessageDelayed(100, 40000L);
            }
        }




        this.service.extractList.remove(srcPath);
        // Reached when neither an own-package .json nor any settings file was found, for example
        // when only own-package non-json files came out; every name is then logged.
        if (!(updatePluginFlag || settingsPluginUrls.size() != 0)) {
            Log.w("MiuiPluginService", "onExtractSuccess src_path = " + srcPath + " but no resource expected in:{");
            for (String s2 : resourceNames) {
                Log.w("MiuiPluginService", "\"" + s2 + "\",");
            }
            Log.w("MiuiPluginService", "}");

            PluginUpdatedReceiver.showUnknownVersionToast(MiuiPluginService.getContext(this.service));
        }
    }

    @Override
    public void onExtractFailed(String srcPath, int errCode) {
        PluginUpdatedReceiver.showUnknownVersionToast(MiuiPluginService.getContext(this.service));
        Log.i("MiuiPluginService", "onExtractFailed src_path = " + srcPath + " reason = " + errCode);
        this.service.extractList.remove(srcPath);

        PluginUpdatedReceiver.showUnknownVersionToast(MiuiPluginService.getContext(this.service));
    }
}
