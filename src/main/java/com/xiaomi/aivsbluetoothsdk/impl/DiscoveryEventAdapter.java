/*
 * Event listener for BluetoothDiscovery that reacts to a single event, the adapter being switched
 * off. On that event it stops scanning and empties four collections held by the discovery object:
 * discovered devices, BLE devices, EDR devices and the scan-record cache. The other listener
 * callbacks have empty bodies and do nothing. The collections are reached through static accessors
 * on BluetoothDiscovery.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

class DiscoveryEventAdapter implements IBluetoothEventListener {
    final BluetoothDiscovery discovery;

    DiscoveryEventAdapter(BluetoothDiscovery discovery) {
        this.discovery = discovery;
    }

    /**
     * Like every callback here except onAdapterStatus, this has an empty body, so the event is
     * ignored.
     */
    @Override
    public void onConnection(BluetoothDeviceExt deviceExt, int status) {

    }

    @Override
    public void onDiscovery(BluetoothDeviceExt deviceExt) {

    }

    @Override
    public void onError(BluetoothDeviceExt deviceExt, BaseError error) {

    }

    @Override
    public void onDeviceCommand(BluetoothDeviceExt deviceExt, CommandBase cmd) {

    }

    @Override
    public void onDeviceData(BluetoothDeviceExt deviceExt, byte[] data) {

    }

    @Override
    public void onDeviceVoiceData(BluetoothDeviceExt deviceExt, byte[] voiceData) {

    }

    @Override
    public void onAdapterStatus(boolean isOn, boolean state) {
        // Only isOn is read; state has no effect, and switching on changes nothing.
        if (!isOn) {
            // Scanning is stopped before the caches are emptied, so that no later scan result is
            // added back after clearing.
            discovery.stopScan();

            // Each accessor is called twice, once for the null check and once to clear. A null
            // collection is skipped, and the others are still cleared.
            if (BluetoothDiscovery.getDiscoveredDevices(discovery) != null) {
                BluetoothDiscovery.getDiscoveredDevices(discovery).clear();
            }
            if (BluetoothDiscovery.getBleDevices(discovery) != null) {
                BluetoothDiscovery.getBleDevices(discovery).clear();
            }
            if (BluetoothDiscovery.getEdrDevices(discovery) != null) {
                BluetoothDiscovery.getEdrDevices(discovery).clear();
            }
            if (BluetoothDiscovery.getScanRecordCache(discovery) != null) {
                BluetoothDiscovery.getScanRecordCache(discovery).clear();
            }
        }
    }

    @Override
    public void onDiscoveryStatus(boolean isDiscovery, boolean state) {

    }

    @Override
    public void onPowerMode(BluetoothDeviceExt deviceExt, int powerMode) {

    }

    @Override
    public void onBondStatus(BluetoothDeviceExt deviceExt, int state) {

    }

    @Override
    public void onBleStatus(BluetoothDeviceExt deviceExt, int state) {

    }

    @Override
    public void onA2dpStatus(BluetoothDeviceExt deviceExt, int state) {

    }

    @Override
    public void onHfpStatus(BluetoothDeviceExt deviceExt, int state) {

    }

    @Override
    public void onSppStatus(BluetoothDeviceExt deviceExt, int state) {

    }

    @Override
    public void onSystemHfpStatus(BluetoothDevice device, int state) {

    }

    @Override
    public void onSystemA2dpStatus(BluetoothDevice device, int state) {

    }

    @Override
    public void onActiveDeviceChanged(BluetoothDevice device) {

    }
}
