/*
 * Routes a removed bond, HFP status and A2DP status from the listener set into a BluetoothEdr, and
 * ignores every other event. On a removed bond, a BLE-typed device has its EDR link disconnected
 * when connected. A dual or classic device whose connecting status resets is reported to the base
 * as connection status 0, with a failure reason. HFP and A2DP statuses are first looked up on the
 * engine's connected-device manager, then the record is handed to the EDR's static handlers.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

/**
 * Reacts only to bond, HFP and A2DP events for the EDR side; every other callback is intentionally
 * empty.
 */
class EdrEventListener implements IBluetoothEventListener {
    /**
     * Owner whose methods and engine every handled callback goes through.
     */
    final BluetoothEdr edr;
    EdrEventListener(BluetoothEdr edr) {
        this.edr = edr;
    }

    /**
     * Adapter changes are not forwarded to the EDR component by this listener.
     */
    @Override
    public void onAdapterStatus(boolean isBTEnable, boolean changed) {

    }

    @Override
    public void onDiscoveryStatus(boolean isDiscovery, boolean bleStatus) {

    }

    @Override
    public void onActiveDeviceChanged(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDiscovery(BluetoothDeviceExt bluetoothDeviceExt) {

    }

    @Override
    public void onBondStatus(BluetoothDeviceExt bluetoothDeviceExt, int state) {
        // 10 is BluetoothDevice.BOND_NONE, so only removed bonds are handled here.
        if (bluetoothDeviceExt != null && state == BluetoothDevice.BOND_NONE) {
            // Both tests must pass to take this branch; a type 2 device without isUseBleType falls
            // to the else-if instead.
            if (bluetoothDeviceExt.isUseBleType() && bluetoothDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                // The EDR link is dropped only when isConnectedByProfile returns 2 for it.
                if (bluetoothDeviceExt.getEdrDevice() != null && this.edr.isConnectedByProfile(bluetoothDeviceExt.getEdrDevice()) == BluetoothProfile.STATE_CONNECTED) {
                    XLog.w("BluetoothEdr", "-onBondStatus- disconnectEdrDevice");
                    this.edr.disconnectEdrDevice(bluetoothDeviceExt.getEdrDevice());
                }
            } else if (this.edr.resetEdrConnectingStatus(bluetoothDeviceExt) && (bluetoothDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL || bluetoothDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)) {
                // Bit 512 is OR'd onto the bond reason, e.g. 3 | 512 = 515.
                bluetoothDeviceExt.setFailedReason(bluetoothDeviceExt.getBondReason() | 512);
                // The failure reason is set first so it is already on the device when onConnection
                // reports status 0.
                BluetoothEdr.getEngineImpl(this.edr).getBluetoothBase().onConnection(bluetoothDeviceExt, 0);
            }
        }
    }

    @Override
    public void onHfpStatus(BluetoothDeviceExt bluetoothDeviceExt, int status) {
        // The event's device is mapped to its connected-list record, and that record, not the raw
        // event device, is what handleHfpStatus receives.
        BluetoothDeviceInfo bluetoothDeviceInfo = BluetoothEdr.getEngineImpl(this.edr).getConnectDeviceManager().getBluetoothDeviceInfo(bluetoothDeviceExt);
        // Statuses are applied only to devices on the connected list; unknown devices are logged
        // and dropped.
        if (bluetoothDeviceInfo == null) {
            XLog.e("BluetoothEdr", "device:" + bluetoothDeviceExt.getEdrAddress() + " not found on connected list");
        } else {
            BluetoothEdr.handleHfpStatus(this.edr, bluetoothDeviceInfo, status);
        }
    }

    @Override
    public void onA2dpStatus(BluetoothDeviceExt bluetoothDeviceExt, int status) {
        // Same lookup and drop rule as onHfpStatus, with the record going to handleA2dpStatus
        // instead.
        BluetoothDeviceInfo bluetoothDeviceInfo = BluetoothEdr.getEngineImpl(this.edr).getConnectDeviceManager().getBluetoothDeviceInfo(bluetoothDeviceExt);
        if (bluetoothDeviceInfo == null) {
            XLog.e("BluetoothEdr", "device:" + bluetoothDeviceExt.getEdrAddress() + " not found on connected list");
        } else {
            BluetoothEdr.handleA2dpStatus(this.edr, bluetoothDeviceInfo, status);
        }
    }

    /**
     * System-level HFP and A2DP reports are ignored here; only onHfpStatus and onA2dpStatus reach
     * BluetoothEdr.
     */
    @Override
    public void onSystemHfpStatus(BluetoothDevice bluetoothDevice, int systemConnectionState) {

    }

    @Override
    public void onSystemA2dpStatus(BluetoothDevice bluetoothDevice, int systemConnectionState) {

    }

    /**
     * BLE, SPP and combined connection statuses are not acted on by this listener.
     */
    @Override
    public void onBleStatus(BluetoothDeviceExt bluetoothDeviceExt, int connectionStatus) {

    }

    @Override
    public void onSppStatus(BluetoothDeviceExt bluetoothDeviceExt, int connectionStatus) {

    }

    @Override
    public void onConnection(BluetoothDeviceExt bluetoothDeviceExt, int connectionStatus) {

    }

    @Override
    public void onPowerMode(BluetoothDeviceExt bluetoothDeviceExt, int powerMode) {

    }

    /**
     * Device commands, data, voice data and errors also pass through unhandled.
     */
    @Override
    public void onDeviceCommand(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {

    }

    @Override
    public void onDeviceData(BluetoothDeviceExt bluetoothDeviceExt, byte[] data) {

    }

    @Override
    public void onDeviceVoiceData(BluetoothDeviceExt bluetoothDeviceExt, byte[] data) {

    }

    @Override
    public void onError(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {

    }

}
