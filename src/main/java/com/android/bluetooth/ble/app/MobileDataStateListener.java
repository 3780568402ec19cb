/*
 * Called when the user's mobile data setting changes. It stores the new on or off value in
 * EasyTetherCoreManager and then, if a framework manager exists, has it send updated service info.
 */
package com.android.bluetooth.ble.app;

import android.telephony.TelephonyCallback;
import android.util.Log;

class MobileDataStateListener extends TelephonyCallback implements TelephonyCallback.UserMobileDataStateListener {
    final EasyTetherCoreManager owner;

    public MobileDataStateListener(EasyTetherCoreManager easyTetherCoreManager) {
        this.owner = easyTetherCoreManager;
    }

    public void onUserMobileDataStateChanged(boolean z) {
        Log.d("EasyTetherCoreManager", "onUserMobileDataStateChanged: " + z);
        EasyTetherCoreManager.setCelluarOn(this.owner, z);
        EasyTetherFrameworkManager frameworkManager = this.owner.mFrameworkManager;
        if (frameworkManager != null) {
            frameworkManager.sendServiceInfoUpdate();
        }
    }

}
