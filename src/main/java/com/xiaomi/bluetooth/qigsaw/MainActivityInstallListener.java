/*
 * State listener for the activity: on INSTALLED it marks each module installed and shows one
 * message per module, and on REQUIRES_USER_CONFIRMATION it launches the session's resolution
 * intent for the user. Every other status is ignored.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.content.IntentSender;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

/**
 * 用于处理安装模块状态
 */
class MainActivityInstallListener implements SplitInstallStateUpdatedListener {
    final MainActivity activity;

    MainActivityInstallListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onStateUpdate(SplitInstallSessionState state) {
        // A session with more than one module passes false as the third argument of
        // setFeatureInstalled; a single-module session passes true.
        boolean isMultipleFeatures = state.moduleNames().size() > 1;
        switch (state.status()) {
            case SplitInstallSessionStatus.INSTALLED:
                for (String name : state.moduleNames()) {
                    MainActivity.setFeatureInstalled(activity, name,  !isMultipleFeatures);
                    MainActivity.showMessage(activity,  name + " has been installed!!!!!");
                }
                break;
            case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                try {
                    // A failed launch is only printed, with no retry.
                    activity.startIntentSender(state.resolutionIntent().getIntentSender(), null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
