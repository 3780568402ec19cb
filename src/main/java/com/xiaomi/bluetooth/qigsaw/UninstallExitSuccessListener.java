/*
 * Success listener for a deferred uninstall that logs, then ends the whole process with
 * System.exit(0); the failure listener exits the same way.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.util.Log;

import com.google.android.play.core.tasks.OnSuccessListener;

class UninstallExitSuccessListener implements OnSuccessListener<Void> {

    final MultiFeatureManager manager;

    UninstallExitSuccessListener(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void onSuccess(Void result) {
        Log.i("MultiFeatureManager", "onSuccess: uninstallFeatures deferred exit Progress");
        System.exit(0);
    }
}
