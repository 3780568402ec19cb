/*
 * Runnable that has the manager's PF device support object load its device info JSON using the
 * manager's context.
 */
package com.xiaomi.bluetooth.qigsaw;

/**
 * 插件机型信息加载task
 */
class PfDeviceInfoLoadTask implements Runnable {

    final MultiFeatureManager manager;

    PfDeviceInfoLoadTask(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void run () {
        MultiFeatureManager.getPFDeviceSupport(manager).loadDeviceInfoJson(MultiFeatureManager.getContext(manager));
    }
}
