/*
 * Turns scan-state callbacks into scan restarts and app notifications, acting only while the
 * adapter is enabled. Success and error both restart the scan and then tell the app scan manager,
 * by the given id, that its scan stopped or started.
 */
package com.android.bluetooth.ble.app;

class ScanListener implements ScanStateTracker {
    final ScanServiceHelper controller;

    @Override
    public void onSuccess(String message) {
        if (ScanServiceHelper.getAdapter(controller).isEnabled()) {
            ScanServiceHelper.restartScanOf(controller);
            ScanServiceHelper.getAppScanManager(controller).notifyScanStopById(message);
        }
    }

    @Override
    public void onError(String message) {
        if (ScanServiceHelper.getAdapter(controller).isEnabled()) {
            ScanServiceHelper.restartScanOf(controller);
            ScanServiceHelper.getAppScanManager(controller).notifyScanStartById(message);
        }
    }

    @Override
    public void onCancel() {
        // While the restricted state is 1, cancel does nothing. Otherwise message 1 is posted 500
        // ms later instead of restarting at once.
        if (ScanServiceHelper.getAdapter(controller).isEnabled() && ScanServiceHelper.getRestrictedState(controller) != 1) {
            ScanServiceHelper.getHandler(controller).sendEmptyMessageDelayed(1, 500L);
            ScanServiceHelper.getAppScanManager(controller).notifyAllScanStart();
        }
    }

    ScanListener(ScanServiceHelper controller) {
        this.controller = controller;
    }
}
