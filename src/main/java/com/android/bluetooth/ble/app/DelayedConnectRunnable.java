/*
 * When run, asks the owner for the service binder and registers the owner's Wi-Fi info listener
 * with it for the saved SSID and mode.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import java.util.function.Consumer;

class DelayedConnectRunnable implements Runnable {
    final EasyTetherCoreManager owner;
    final String ssid;
    final int mode;

    DelayedConnectRunnable(EasyTetherCoreManager owner, String ssid, int mode) {
        this.owner = owner;
        this.ssid = ssid;
        this.mode = mode;
    }

    /**
     * Registration failures that are Exceptions are logged and swallowed; other Throwables
     * propagate.
     */
    private void reportCarSoftAp(String ssid, int type, IBleAppService binder) {
        try {
            Log.d("EasyTetherCoreManager", "WifiInfoService isMiuiCarSoftAp");
            binder.registerListener(ssid, type, EasyTetherCoreManager.getWifiInfoListener(this.owner));
        } catch (Exception e) {
            Log.e("EasyTetherCoreManager", "isMiuiCarSoftAp: " + e);
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public void run() {
        EasyTetherCoreManager easyTetherCoreManager = this.owner;
        String str = this.ssid;
        int i = this.mode;
        DelayedConnectRunnable self = this;
        // The owner's static helper hands a binder to the lambda, which passes it with the saved
        // SSID and mode to reportCarSoftAp.
        EasyTetherCoreManager.performWifiBinderOperationStatic(easyTetherCoreManager, (Consumer<IBleAppService>) binder -> self.reportCarSoftAp(str, i, binder));
    }
}
