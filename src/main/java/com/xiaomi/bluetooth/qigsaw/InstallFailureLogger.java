/*
 * Failure listener that only logs the exception message; String.valueOf turns a null message into
 * the text "null".
 */
package com.xiaomi.bluetooth.qigsaw;

import android.util.Log;

import com.google.android.play.core.tasks.OnFailureListener;

class InstallFailureLogger implements OnFailureListener {

    final MultiFeatureManager manager;

    InstallFailureLogger(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void onFailure(Exception exception) {
        Log.d("onInstallFailed:", String.valueOf(exception.getMessage()));
    }
}
