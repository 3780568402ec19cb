/*
 * Runnable that has the manager's device support object load its device info JSON, then runs the
 * manager's second JSON loader.
 */
package com.xiaomi.bluetooth.qigsaw;

class DeviceInfoLoadTask implements Runnable {

    final MultiFeatureManager manager;

    DeviceInfoLoadTask(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void run() {
        MultiFeatureManager.getDeviceSupport(manager).loadDeviceInfoJson(MultiFeatureManager.getContext(manager));
        manager.loadDeviceInfoJsonV2();
    }
}
