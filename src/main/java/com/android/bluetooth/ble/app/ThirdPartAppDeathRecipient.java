/*
 * Death callback for a scanning app's binder. It resets that app's scan target and, unless the
 * device address is already in the manager's scan addresses, may re-add the address and notifies
 * the listener.
 */
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.util.Log;

class ThirdPartAppDeathRecipient implements IBinder.DeathRecipient {
    final AppScanManager manager;
    private String packageName;

    public ThirdPartAppDeathRecipient(AppScanManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    @Override
    public void binderDied() {
        Log.d("MiuiThirdPartAppScanManager", this.packageName + " KILLED");
        ScanTarget findConfigByPackage = AppScanManager.configForPackage(this.manager, this.packageName);
        findConfigByPackage.reset();
        // When the address is already present, the listener is not notified; otherwise onAppDied
        // runs whether or not checkScanTimes allows re-adding.
        if (!AppScanManager.getScanAddresses(this.manager).contains(findConfigByPackage.deviceAddress)) {
            if (this.manager.checkScanTimes(findConfigByPackage.deviceAddress, false)) {
                AppScanManager.getScanAddresses(this.manager).add(findConfigByPackage.deviceAddress);
            }
            AppScanManager.getListener(this.manager).onAppDied(this.packageName);
        }
    }
}
