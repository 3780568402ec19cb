/*
 * Module install callback that asks the service to refresh its supported device ID list. The
 * module name is not used, so every install triggers the refresh.
 */
package com.android.bluetooth.ble.app.headset;

import android.util.Log;

import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

/**
 * 模块安装监听器
 * 在模块安装完成后更新支持的设备ID
 */
class ModuleInstalledListener implements MultiFeatureManager.OnModuleInstalled {
    final BluetoothHeadsetService service;
    
    ModuleInstalledListener(BluetoothHeadsetService service) {
        this.service = service;
    }
    
    @Override
    public void onModuleInstalled(String module) {
        // 模块安装完成后，更新支持设备ID列表
        Log.d("BluetoothHeadsetService", "onModuleInstalled");
        BluetoothHeadsetService.onUpdateSupportDeviceId(service);
    }
}
