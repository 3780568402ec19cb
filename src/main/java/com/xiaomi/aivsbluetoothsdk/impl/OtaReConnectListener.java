/*
 * Event listener that keeps OtaReConnectManager's reconnect state in step with bond and connection
 * events; all other callbacks are empty. A bond state of BOND_NONE on the device awaiting
 * unpairing clears that record in the manager. On connection state 4, a device waiting for an
 * update that the manager accepts as its reconnect device resets the retry count, clears the
 * waiting flag and wakes the blocked waiter. On state 0 or 5, a device still waiting for an update
 * triggers a reconnect check, while one only in update mode leaves update mode.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

/**
 * OtaReConnectManager listener.
 */
class OtaReConnectListener implements IBluetoothEventListener {
    final OtaReConnectManager manager;

    OtaReConnectListener(OtaReConnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBleStatus(BluetoothDeviceExt device, int status) {

    }

    @Override
    public void onSppStatus(BluetoothDeviceExt device, int status) {

    }

    @Override
    public void onBondStatus(BluetoothDeviceExt device, int status) {
        // The device must be the very object stored for unpairing (reference comparison) and of
        // classic or dual type; a different BluetoothDeviceExt instance, or a BLE-only device,
        // leaves the record in place.
        if (device != null
                && OtaReConnectManager.getUnPairBtDevice(manager) != null
                && status == BluetoothDevice.BOND_NONE
                && device == OtaReConnectManager.getUnPairBtDevice(manager).getDeviceExt()
                && (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
            XLog.w(OtaReConnectManager.getTag(), "-onBondStatus- mUnPairDevice OK.");
            OtaReConnectManager.setUnPairBtDevice(manager, null);
        }
    }

    @Override
    public void onA2dpStatus(BluetoothDeviceExt device, int status) {

    }

    @Override
    public void onHfpStatus(BluetoothDeviceExt device, int status) {

    }

    @Override
    public void onConnection(BluetoothDeviceExt device, int channelState) {
        if (device == null) {
            XLog.w(OtaReConnectManager.getTag(), "-onConnection- device is null");
            return;
        }

        if (channelState == 4) {
            boolean isUpdateMode = device.getIsWaitingForUpdate();
            // The manager decides from the device's BluetoothDeviceInfo, looked up in the connect
            // device manager, whether this is the device being reconnected.
            boolean isReconnect = manager.checkIsReconnectDevice(OtaReConnectManager.getEngineImpl(manager).getConnectDeviceManager().getBluetoothDeviceInfo(device));
            XLog.w(OtaReConnectManager.getTag(), "-onConnection- ok , isWaitingForUpdate : " + isUpdateMode + " , isReConnectDevice : " + isReconnect);
            // Both conditions are needed: a waiting device that is not the reconnect device, or
            // the reconnect device with no update pending, changes nothing.
            if (isUpdateMode && isReconnect) {
                OtaReConnectManager.setRetryCount(manager, 0);
                XLog.w(OtaReConnectManager.getTag(), "-wait for update- continue...");
                OtaReConnectManager.writeWaitingForUpdate(manager, false);
                // The waiting flag is cleared before the waiter is woken, and the wake happens
                // only if a waiter is registered.
                if (OtaReConnectManager.getWaitDeviceReConnect(manager) != null) {
                    UpdateWaitHelper.wakeWaiter(OtaReConnectManager.getWaitDeviceReConnect(manager));
                }
            }
        } else if (channelState == 5 || channelState == 0) {
            if (device.getIsWaitingForUpdate()) {
                BluetoothDeviceInfo info = OtaReConnectManager.getEngineImpl(manager).getConnectDeviceManager().getBluetoothDeviceInfo(device);
                if (info != null) {
                    // Both extra arguments are passed as 0; a device with no BluetoothDeviceInfo
                    // skips the check.
                    manager.checkNeedReConnect(info, 0, 0);
                }
            } else if (device.getIsUpdateMode()) {
                XLog.w(OtaReConnectManager.getTag(), "-onConnection- disconnected and exit update mode...");
                device.setIsUpdateMode(false);
            }
        }
    }

    @Override
    public void onPowerMode(BluetoothDeviceExt device, int powerMode) {

    }

    @Override
    public void onError(BluetoothDeviceExt device, BaseError error) {

    }

    @Override
    public void onDiscoveryStatus(boolean adapterState, boolean isDiscovering) {

    }

    @Override
    public void onDiscovery(BluetoothDeviceExt device) {

    }

    @Override
    public void onAdapterStatus(boolean edrAdapterState, boolean bleAdapterState) {

    }

    @Override
    public void onActiveDeviceChanged(BluetoothDevice device) {

    }

    @Override
    public void onSystemA2dpStatus(BluetoothDevice device, int status) {

    }

    @Override
    public void onSystemHfpStatus(BluetoothDevice device, int status) {

    }

    @Override
    public void onDeviceCommand(BluetoothDeviceExt device, CommandBase command) {

    }

    @Override
    public void onDeviceData(BluetoothDeviceExt device, byte[] data) {

    }

    @Override
    public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] data) {

    }

}
