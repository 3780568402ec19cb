/*
 * Reacts to the outcome of a P2P lock request for EasyTetherFrameworkManager, reaching the
 * manager's private state through its static access helpers. When the lock is granted, it connects
 * toward the auto-connect device id, through a Lyra channel on tablets or a service channel
 * otherwise, and then clears the pending id. When the lock is denied, it tells the user the device
 * is busy on tablets or republishes service info otherwise. When the lock is revoked, it
 * reconnects active devices unless the P2P lock singleton still reports itself locked.
 */
package com.android.bluetooth.ble.app;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

class EasyTetherLockCallback implements EasyTetherLockListener {
    final EasyTetherFrameworkManager manager;

    EasyTetherLockCallback(EasyTetherFrameworkManager easyTetherFrameworkManager) {
        this.manager = easyTetherFrameworkManager;
    }

    @Override // com.android.bluetooth.ble.app.EasyTetherLockListener
    public void onGranted() {
        Log.d("EasyTetherFrameworkManager", "lock success ");
        // On a tablet, an empty auto-connect id skips the Lyra channel; the non-tablet branch
        // below passes the id on without that check.
        if (EasyTetherUtils.isTablet() && !TextUtils.isEmpty(EasyTetherFrameworkManager.accessAutoConnectDeviceId(this.manager))) {
            EasyTetherFrameworkManager easyTetherFrameworkManager = this.manager;
            EasyTetherFrameworkManager.accessCreateLyraChannel(easyTetherFrameworkManager, EasyTetherFrameworkManager.accessAutoConnectDeviceId(easyTetherFrameworkManager));
            EasyTetherFrameworkManager.accessSetPendingDeviceId(this.manager, null);
        } else if (EasyTetherUtils.isNotTablet()) {
            EasyTetherFrameworkManager easyTetherFrameworkManager2 = this.manager;
            EasyTetherFrameworkManager.accessConnectServiceChannelCore(easyTetherFrameworkManager2, EasyTetherFrameworkManager.accessAutoConnectDeviceId(easyTetherFrameworkManager2));
            EasyTetherFrameworkManager.accessSetPendingDeviceId(this.manager, null);
        }
    }

    @Override // com.android.bluetooth.ble.app.EasyTetherLockListener
    public void onRevoked() {
        if (EasyTetherP2pLock.getInstance().isLocked()) {
            Log.d("EasyTetherFrameworkManager", "coexsitApp is working... ");
            return;
        }
        this.manager.reconnectActiveDevices();
        Log.d("EasyTetherFrameworkManager", "other app request p2p lock, disconnect celluar shared");
    }

    @Override // com.android.bluetooth.ble.app.EasyTetherLockListener
    public void onDenied() {
        Log.d("EasyTetherFrameworkManager", "lock failed ");
        if (EasyTetherUtils.isTablet()) {
            // Message 140 is obtained from and sent to the same core-service handler, carrying the
            // busy-device text as obj.
            Message obtainMessage = EasyTetherFrameworkManager.accessCoreService(this.manager).get().mHandler.obtainMessage(140);
            obtainMessage.obj = EasyTetherFrameworkManager.accessContext(this.manager).getString(R.string.device_busy_notify);
            EasyTetherFrameworkManager.accessCoreService(this.manager).get().mHandler.sendMessage(obtainMessage);
        } else if (EasyTetherUtils.isNotTablet()) {
            // On non-tablets the service info, with the current network capability, is published again.
            this.manager.sendServiceInfoUpdate();
        }
    }

}
