/*
 * Receives the outcome of a lock request: granted, denied, or later revoked.
 */
package com.android.bluetooth.ble.app;

public interface EasyTetherLockListener {
    void onRevoked();
    void onGranted();
    void onDenied();
}
