/*
 * Reports how a scan ends: success with a device id, an error message, or cancellation.
 */
package com.android.bluetooth.ble.app;

public interface ScanStateTracker {
    void onSuccess(String deviceId);
    void onError(String errorMsg);
    void onCancel();
}
