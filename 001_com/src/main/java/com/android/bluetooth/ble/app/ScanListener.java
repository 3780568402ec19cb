package com.android.bluetooth.ble.app;

class ScanListener implements ScanStateTracker {
    final AppScanController controller;

    @Override
    public void onSuccess(String message) {
        if (AppScanController.getAdapter(controller).isEnabled()) {
            AppScanController.restartScanOf(controller);
            AppScanController.getAppScanManager(controller).notifyScanSuccess(message);
        }
    }

    @Override
    public void onError(String message) {
        if (AppScanController.getAdapter(controller).isEnabled()) {
            AppScanController.restartScanOf(controller);
            AppScanController.getAppScanManager(controller).notifyScanError(message);
        }
    }

    @Override
    public void onCancel() {
        if (AppScanController.getAdapter(controller).isEnabled() && AppScanController.getRestrictedState(controller) != 1) {
            AppScanController.getHandler(controller).sendEmptyMessageDelayed(1, 500L);
            AppScanController.getAppScanManager(controller).notifyScanCancel();
        }
    }

    ScanListener(AppScanController controller) {
        this.controller = controller;
    }
}
