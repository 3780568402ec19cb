/*
 * Another success listener for Void tasks with an empty onSuccess; registering it leaves success
 * without any effect.
 */
package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.tasks.OnSuccessListener;

class SilentSuccessListener implements OnSuccessListener<Void> {

    final MultiFeatureManager manager;

    SilentSuccessListener(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void onSuccess(Void result) {
    }
}
