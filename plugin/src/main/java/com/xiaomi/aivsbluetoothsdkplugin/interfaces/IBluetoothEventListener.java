/*
 * Receives Bluetooth events: adapter and discovery state, bond and connection changes, power mode,
 * per-profile status for A2DP, HFP, SPP and BLE, and commands, raw data, voice data or errors
 * coming from a device. Most methods report on the SDK's BluetoothDeviceExt wrapper.
 */
package com.xiaomi.aivsbluetoothsdkplugin.interfaces;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

public interface IBluetoothEventListener {
    void onAdapterStatus(boolean isBTEnable, boolean changed);
    void onDiscoveryStatus(boolean isDiscovery, boolean bleStatus);
    void onDiscovery(BluetoothDeviceExt device);
    void onBondStatus(BluetoothDeviceExt device, int bondStatus);
    void onConnection(BluetoothDeviceExt device, int connectionStatus);
    void onPowerMode(BluetoothDeviceExt device, int powerMode);
    void onA2dpStatus(BluetoothDeviceExt device, int connectionStatus);
    void onHfpStatus(BluetoothDeviceExt device, int connectionStatus);
    void onSppStatus(BluetoothDeviceExt device, int connectionStatus);
    void onBleStatus(BluetoothDeviceExt device, int connectionStatus);
    void onDeviceCommand(BluetoothDeviceExt device, CommandBase cmd);
    void onDeviceData(BluetoothDeviceExt device, byte[] data);
    void onDeviceVoiceData(BluetoothDeviceExt device, byte[] data);
    void onError(BluetoothDeviceExt device, BaseError error);

    /**
     * These three take the platform BluetoothDevice and report the system's own A2DP and HFP
     * connection states and its active HFP device.
     */
    void onSystemA2dpStatus(BluetoothDevice device, int systemConnectionState);
    void onSystemHfpStatus(BluetoothDevice device, int systemConnectionState);
    void onActiveDeviceChanged(BluetoothDevice systemActiveHfpDevice);
}
