/*
 * Runnable that starts one split install request through the manager's install manager and
 * attaches a failure tracker holding this task, through which it reaches the manager.
 */
package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.splitinstall.SplitInstallRequest;

/**
 * 发起模块安装请求，失败时埋点
 */
class InstallRequestTask implements Runnable {
    final MultiFeatureManager manager;
    final SplitInstallRequest request;

    InstallRequestTask(MultiFeatureManager manager, SplitInstallRequest request){
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        MultiFeatureManager.getInstallManager(manager).startInstall(request)
                .addOnFailureListener(new InstallFailureTracker(this));
    }
}
