/*
 * On expiry, a still-running EDR scan is stopped and its flag cleared. An error without a device
 * is reported only if the discovered EDR list is empty.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;

class EdrScanTimeoutTask implements Runnable{
    final BluetoothDiscovery discovery;

    EdrScanTimeoutTask(BluetoothDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        if (BluetoothDiscovery.isEdrScanning(discovery)) {
            BluetoothDiscovery.stopDiscoveryEdr(discovery);
            BluetoothDiscovery.setEdrScanning(discovery,false);
            if(BluetoothDiscovery.getDiscoveredEdrDevices( discovery ).size()==0) {
                BluetoothDiscovery.getBluetoothEngine(discovery).getBluetoothBase().onError( null,new BaseError( 2, 8195, "scan edr device timeout.nothing found") );
            }
        }
    }
}
