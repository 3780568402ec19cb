/*
 * After any module install, whatever the module's name, logs the event and has
 * MiuiFastConnectService refresh its supported device ids.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager.OnModuleInstalled;

class ModuleInstallListener implements OnModuleInstalled {
    final MiuiFastConnectService service;

    ModuleInstallListener(MiuiFastConnectService service) {
        this.service = service;
    }

    public void onModuleInstalled(String str) {
        Log.d("MiuiFastConnectService", "onModuleInstalled");
        MiuiFastConnectService.runUpdateSupportDeviceId(this.service);
    }

}
