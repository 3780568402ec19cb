/*
 * Success listener for Void tasks whose onSuccess does nothing, so a successful result has no
 * effect.
 */
package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.tasks.OnSuccessListener;

class QuietSuccessListener implements OnSuccessListener<Void> {

    final MultiFeatureManager manager;

    QuietSuccessListener(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void onSuccess(Void result) {

    }
}
