/*
 * Failure listener for an install request that tracks a failure, with the exception's error code,
 * for each module named in a SplitInstallException. Any other exception type is only logged.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.util.Log;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.tasks.OnFailureListener;

/**
 * 安装失败后的埋点任务
 */
class InstallFailureTracker implements OnFailureListener {

    final InstallRequestTask task;

    InstallFailureTracker(InstallRequestTask task){
        this.task = task;
    }

    @Override
    public void onFailure(Exception e) {
        Log.d("MultiFeatureManager", "onFailure: " + e.getMessage());
        // Errors while reading the exception or tracking are swallowed; a null name array means
        // nothing is tracked.
        if(e instanceof SplitInstallException){
            try{
                SplitInstallException exception = (SplitInstallException) e;
                int errorCode = exception.getErrorCode();
                String[] names = exception.getModuleNames();
                if(names != null){
                    for (String name : names) {
                        Log.d("MultiFeatureManager", "onFailure track : moduleName"+name);
                        task.manager.trackFailed(name,errorCode);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
}
