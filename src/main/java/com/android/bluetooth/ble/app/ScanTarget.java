/*
 * Holds one app's scan target and manages its callback. setCallback links a death recipient to the
 * callback's binder. releaseCallback unlinks that recipient before clearing both references, while
 * reset clears them without unlinking.
 */
package com.android.bluetooth.ble.app;

import android.os.RemoteException;
import android.util.Log;

/**
 * One app's scan config in AppScanManager: the device address it waits for, the service action
 * that is started when the device is found, and the app's callback, watched for its death.
 */
class ScanTarget {
    private final AppScanManager manager;
    String packageName;
    String deviceAddress;
    String serviceAction;
    AppConfig callback;
    private ThirdPartAppDeathRecipient deathRecipient;

    ScanTarget(AppScanManager manager, String packageName, String deviceAddress, String serviceAction) {
        this.manager = manager;
        this.packageName = packageName;
        this.deviceAddress = deviceAddress;
        this.serviceAction = serviceAction;
    }

    void setCallback(AppConfig appConfig) {
        this.callback = appConfig;
        if (appConfig == null) {
            return;
        }
        // A new recipient, tied to the manager and the package, is made for each callback.
        this.deathRecipient = new ThirdPartAppDeathRecipient(this.manager, this.packageName);
        try {
            // linkToDeath throws RemoteException when the binder is already dead; that case is
            // only logged, and the callback stays set.
            appConfig.asBinder().linkToDeath(this.deathRecipient, 0);
        } catch (RemoteException e) {
            Log.e("MiuiThirdPartAppScanManager", "linkToDeath " + this.packageName, e);
        }
    }

    void releaseCallback() {
        // Unlinks only when both the callback and the recipient are set, then clears both either
        // way.
        if (this.callback != null && this.deathRecipient != null) {
            this.callback.asBinder().unlinkToDeath(this.deathRecipient, 0);
        }
        reset();
    }

    /** The app is gone: found devices reach it through its service action again. */
    void reset() {
        this.callback = null;
        this.deathRecipient = null;
    }
}
