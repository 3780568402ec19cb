/*
 * Failure listener for a deferred uninstall that logs the failure and then ends the whole process
 * with System.exit(0), the same exit used on success.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.util.Log;

import com.google.android.play.core.tasks.OnFailureListener;

class UninstallExitFailureListener implements OnFailureListener {

    final MultiFeatureManager manager;

    UninstallExitFailureListener(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("MultiFeatureManager", "onFailure: uninstallFeatures deferred, exit Progress");
        System.exit(0);
    }
}
