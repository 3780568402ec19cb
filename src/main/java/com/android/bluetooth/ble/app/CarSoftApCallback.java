/*
 * Reacts to car soft-AP state reports for the tether manager. A true report while P2P is CONNECTED
 * marks the manager P2P-connected and asks its framework manager to resend service info; a false
 * report only logs.
 */
package com.android.bluetooth.ble.app;

import android.os.RemoteException;
import android.util.Log;

class CarSoftApCallback extends CarSoftApCallbackStub {
    final EasyTetherCoreManager manager;

    CarSoftApCallback(EasyTetherCoreManager easyTetherCoreManager) {
        this.manager = easyTetherCoreManager;
    }

    @Override
    public void notifyStateChanged(boolean z) throws RemoteException {
        if (z) {
            EasyTetherUtils$P2P_STATUS p2pState = EasyTetherCoreManager.getP2pState(this.manager);
            EasyTetherUtils$P2P_STATUS easyTetherUtils$P2P_STATUS = EasyTetherUtils$P2P_STATUS.CONNECTED;
            // A true report while P2P is in any other state is ignored without logging.
            if (p2pState == easyTetherUtils$P2P_STATUS) {
                Log.d("EasyTetherCoreManager", "MiuiCarSoftAp is true");
                this.manager.mP2pConnected = true;
                EasyTetherFrameworkManager easyTetherFrameworkManager = this.manager.mFrameworkManager;
                // The framework manager may be absent, and then only the flag is set.
                if (easyTetherFrameworkManager != null) {
                    easyTetherFrameworkManager.sendServiceInfoUpdate();
                    return;
                }
                return;
            }
            return;
        }
        Log.d("EasyTetherCoreManager", "MiuiCarSoftAp is false");
    }
}
