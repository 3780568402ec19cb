/*
 * Runs when the BLE scan time limit expires: a still-running scan is stopped and its flag cleared.
 * An error with no device is sent to the engine's BluetoothBase only if no BLE device was
 * discovered.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;

class BleScanTimeoutTask implements Runnable {
    final BluetoothDiscovery discovery;
    BleScanTimeoutTask(BluetoothDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        // If the scan has already stopped, a late run does nothing.
        if (BluetoothDiscovery.isBleScanning(discovery)) {
            BluetoothDiscovery.stopDiscoveryBle(discovery);
            BluetoothDiscovery.setBleScanning(discovery,false);
            // report a timeout error when nothing was found
            if(BluetoothDiscovery.getDiscoveredBleDevices( discovery ).size()==0) {
                BluetoothDiscovery.getBluetoothEngine(discovery).getBluetoothBase().onError( null,new BaseError(2, 8195, "scan ble device timeout.nothing found") );
            }
        }
    }
}
