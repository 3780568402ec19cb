/*
 * Creates and registers the connection monitor, then creates the permission checker, skipping each
 * one the service already holds. Running the task again therefore does not register a second
 * monitor. An exception from the first step is printed and the second step is not run.
 */
package com.android.bluetooth.ble.app.headset;

import app.track.ConnectionMonitor;

/**
 * 服务初始化任务
 */
class InitServiceTask implements Runnable {
    final BluetoothHeadsetService service;
    
    InitServiceTask(BluetoothHeadsetService service) {
        this.service = service;
    }
    
    @Override
    public void run() {
        try {
            if (service.mNotificationHelper == null) {
                service.mNotificationHelper = new ConnectionMonitor(BluetoothHeadsetService.mBluetoothHeadsetService);
                service.mNotificationHelper.register();
            }
            if (BluetoothHeadsetService.getHeadsetHelper(service) == null) {
                BluetoothHeadsetService.setHeadsetHelper(service,
                        new PermissionChecker(BluetoothHeadsetService.getPackageManager2(service)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
