/*
 * Prunes the BLE scan results on each round while a BLE scan runs. Devices seen last round but not
 * this round are removed from the discovered list. The current round then becomes the last round,
 * and the task reposts itself on the main handler after the refresh interval. It stops
 * rescheduling once scanning ends.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.List;

class ScanResultRefreshTask implements Runnable{
    final BluetoothDiscovery discovery;


    ScanResultRefreshTask(BluetoothDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        if(BluetoothDiscovery.isBleScanning(discovery)) { //still in scan state
            XLog.d("BluetoothDiscovery","-startDiscovery- >>>>>> refresh scan result");
            boolean notifyUserDiscovery = false;

            for (BluetoothDeviceExt deviceExt : (List<BluetoothDeviceExt>) BluetoothDiscovery.getLastRefreshDevices( discovery )){ //devices seen in the previous round
                // Example: last {A, B} and current {B, C} removes A and sets the notify flag; B
                // stays.
                if(!BluetoothDiscovery.getCurrentRefreshDevices( discovery ).contains(deviceExt)){
                    BluetoothDiscovery.getDiscoveredBleDevices( discovery ).remove(deviceExt);
                    notifyUserDiscovery = true;
                }
            }
            // Current must be copied into last before it is cleared. Otherwise last would end up
            // empty and the next round would prune nothing.
            BluetoothDiscovery.getLastRefreshDevices( discovery ).clear();
            BluetoothDiscovery.getLastRefreshDevices( discovery ).addAll(BluetoothDiscovery.getCurrentRefreshDevices( discovery ));
            BluetoothDiscovery.getCurrentRefreshDevices( discovery ).clear();

            // onDiscovery(null) fires only when at least one device was removed this round.
            if(notifyUserDiscovery){
                BluetoothDiscovery.getBluetoothEngine(discovery).getBluetoothBase().onDiscovery(null);
            }
            CommonUtil.getMainHandler().postDelayed( BluetoothDiscovery.getRefreshTask(discovery), BluetoothDiscovery.getRefreshInterval( discovery ));
        }
    }
}
