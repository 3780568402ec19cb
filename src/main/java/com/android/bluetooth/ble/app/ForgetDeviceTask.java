/*
 * Bundles a key and value string with its EasyTetherCoreManager; only the manager is final, so key
 * and value can be reassigned.
 */
package com.android.bluetooth.ble.app;

public class ForgetDeviceTask {
    public String key;
    public String value;
    final EasyTetherCoreManager manager;

    public ForgetDeviceTask(EasyTetherCoreManager easyTetherCoreManager, String str, String str2) {
        this.manager = easyTetherCoreManager;
        this.key = str;
        this.value = str2;
    }
}
