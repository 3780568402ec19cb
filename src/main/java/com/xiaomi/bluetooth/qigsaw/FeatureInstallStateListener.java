/*
 * Listener for split install session updates that records each module's session ID in the
 * manager's shared install-session map, cancels modules marked for cancellation, and turns
 * INSTALLED and FAILED states into manager callbacks and tracking. The map is created on the first
 * update if the manager has none. After the module loop, each update is passed on unchanged to the
 * manager's external listener when one is set.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.util.Log;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 安装模块状态监听回调
 * 监听各个模块（feature）安装过程的状态
 */
class FeatureInstallStateListener implements SplitInstallStateUpdatedListener {

    final MultiFeatureManager manager;

    FeatureInstallStateListener(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void onStateUpdate(SplitInstallSessionState state) {
        Log.d("MultiFeatureManager", ""+Thread.currentThread().getName());

        // Creating the shared map here means the get and put calls below never hit null.
        if(MultiFeatureManager.getInstallSession(manager) == null){
            MultiFeatureManager.setInstallSession(manager,new ConcurrentHashMap<>());
        }
        //模块安装
        for (String module : state.moduleNames()) {
            Integer target = MultiFeatureManager.getInstallSession(manager).get(module);
            // A stored value of -1 marks the module for cancelling; the session ID replaces it
            // before cancelInstallFeature is called, and the status switch is skipped for this
            // module on this update.
            if(target != null && target == (-1)){
                // 标记为 -1 的模块需要取消安装
                MultiFeatureManager.getInstallSession(manager).put(module,state.sessionId());
                manager.cancelInstallFeature(module);
            } else {
                // Any other module has its stored value overwritten with this session's ID before
                // its status is handled.
                MultiFeatureManager.getInstallSession(manager).put(module,state.sessionId());
                switch (state.status()) {
                    case SplitInstallSessionStatus.PENDING:{
                        // 创建安装
                        Log.d("MultiFeatureManager", "PENDING");
                        break;
                    }
                    case SplitInstallSessionStatus.DOWNLOADING:{
                        // 下载中
                        long size = manager.getFeatureSize(module);
                        // Percent of the module's size, only logged: 5,000,000 of 20,000,000 bytes
                        // gives round(25.0) = 25. Math.round of a float returns int, so a zero
                        // size gives Integer.MAX_VALUE, or 0 when nothing is downloaded either.
                        long progress = Math.round(state.bytesDownloaded() *  100.0f / size);
                        Log.d("MultiFeatureManager", "DOWNLOADING: "+progress);
                        break;
                    }
                    case SplitInstallSessionStatus.DOWNLOADED:{
                        // 下载完成
                        Log.d("MultiFeatureManager", "DOWNLOADED");
                        break;
                    }
                    case SplitInstallSessionStatus.INSTALLING: {
                        //安装中
                        Log.d("MultiFeatureManager", "INSTALLING");
                        break;
                    }
                    case SplitInstallSessionStatus.INSTALLED: {
                        //安装完成
                        MultiFeatureManager.callOnInstalled(manager, module);
                        MultiFeatureManager.callTrackInstalled(manager, module);
                        break;
                    }
                    case SplitInstallSessionStatus.FAILED: {
                        int errorCode = state.errorCode();
                        Log.e("MultiFeatureManager", "FAILED : "+ errorCode);
                        // Failure callbacks run before the error code is tracked.
                        MultiFeatureManager.callOnFailed(manager, module);
                        manager.trackFailed(module, errorCode);
                        break;
                    }
                    case SplitInstallSessionStatus.CANCELED:{
                        Log.d("MultiFeatureManager", "CANCELED");
                        break;
                    }
                    case SplitInstallSessionStatus.CANCELING: {
                        Log.d("MultiFeatureManager", "CANCELING");
                        break;
                    }
                }
            }
        }
        // Forwarding runs for every update, including ones for modules marked -1, after the map is
        // updated.
        if(MultiFeatureManager.getExternalListener(manager) != null){
            MultiFeatureManager.getExternalListener(manager).onStateUpdate(state);
        }
    }
}
