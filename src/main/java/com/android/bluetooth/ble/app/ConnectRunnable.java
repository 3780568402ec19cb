/*
 * Runnable that clears the core service's entries and then re-registers a discovery service
 * listener with the networking manager, retrying up to five times. The callback passed depends on
 * whether the device is a tablet.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import trusteddevice.DiscoveryFilter;

class ConnectRunnable implements Runnable {
    final EasyTetherFrameworkManager owner;

    @Override
    public void run() {
        if (EasyTetherFrameworkManager.accessNetworkingManager(this.owner) == null) {
            Log.d("EasyTetherFrameworkManager", "mNetworkingManager is null.");
            return;
        }
        // Entries are cleared only when both the holder and the object it refers to are non-null.
        if (EasyTetherFrameworkManager.accessCoreService(this.owner) != null && EasyTetherFrameworkManager.accessCoreService(this.owner).get() != null) {
            EasyTetherFrameworkManager.accessCoreService(this.owner).get().clearEntries();
        }
        try {
            Log.e("EasyTetherFrameworkManager", "lyra service listener Died.");
            // i counts the remaining attempts: starting at 5 gives tries with i = 5 down to 1,
            // each after a 200 ms sleep, so at most five tries and about one second of waiting. A
            // return code of 0 ends the loop as success.
            int i = 5;
            int i2 = 0;
            while (true) {
                int i3 = i - 1;
                if (i <= 0) {
                    return;
                }
                Thread.sleep(200L);
                DiscoveryFilter serviceInfo = EasyTetherFrameworkManager.accessBuildRegistrationInfo(this.owner);
                // If neither device check holds, i2 keeps its previous value, which is 0 on the
                // first pass, so the loop returns as if registration succeeded.
                if (EasyTetherUtils.isNotTablet()) {
                    i2 = EasyTetherFrameworkManager.accessNetworkingManager(this.owner).addServiceListener(serviceInfo, EasyTetherFrameworkManager.accessServiceCallback3(this.owner));
                } else if (EasyTetherUtils.isTablet()) {
                    i2 = EasyTetherFrameworkManager.accessNetworkingManager(this.owner).addServiceListener(serviceInfo, EasyTetherFrameworkManager.accessServiceCallback2(this.owner));
                }
                if (i2 != 0) {
                    Log.e("EasyTetherFrameworkManager", "addServiceListener fail, ret " + i2);
                    i = i3;
                } else {
                    Log.e("EasyTetherFrameworkManager", "addServiceListener success.");
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("EasyTetherFrameworkManager", "LyraServiceListenerDeathCallbackInternal Caught NullPointerException: " + e.getMessage());
        }
    }

    ConnectRunnable(EasyTetherFrameworkManager easyTetherFrameworkManager) {
        this.owner = easyTetherFrameworkManager;
    }
}
