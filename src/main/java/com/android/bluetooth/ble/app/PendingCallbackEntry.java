/*
 * Pairs a Consumer callback with its integer id, plus a reference to the EasyTetherCoreManager it
 * belongs to.
 */
package com.android.bluetooth.ble.app;

import java.util.function.Consumer;

class PendingCallbackEntry {
    public final Consumer callback;
    public final int callbackId;
    final EasyTetherCoreManager mOwner;

    public PendingCallbackEntry(EasyTetherCoreManager easyTetherCoreManager, Consumer callback, int callbackId) {
        this.mOwner = easyTetherCoreManager;
        this.callback = callback;
        this.callbackId = callbackId;
    }

}
