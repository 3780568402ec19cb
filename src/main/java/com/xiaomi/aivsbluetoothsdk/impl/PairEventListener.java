/*
 * Listens to Bluetooth events for a BluetoothPair and reacts only to bond and connection changes.
 * Each change that ends a pairing attempt stops the pairing timeout for that device and wakes any
 * pair-thread waiters for it. A dual-mode device that loses its bond while its channel status is 1
 * and no link is connecting is also reported as a failed connection.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class PairEventListener implements IBluetoothEventListener {
    final BluetoothPair pair;
    PairEventListener(BluetoothPair pair) {
        this.pair = pair;
    }

    /**
     * This and the other empty callbacks do nothing; pairing responds only to bond and connection
     * changes.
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
    public void onBondStatus(BluetoothDeviceExt bluetoothDeviceExt, int bondStatus) {
        XLog.i("BluetoothPair", "-onBondStatus- device : " + bluetoothDeviceExt + ", status : " + bondStatus);
        // Only BOND_NONE (10) and BOND_BONDED (12) end an attempt. BOND_BONDING (11) passes
        // through without waking anyone.
        if (bondStatus == BluetoothDevice.BOND_NONE || bondStatus == BluetoothDevice.BOND_BONDED) {
            if (bluetoothDeviceExt == null) {
                return;
            }
            // Picks the device to key on: the BLE device for DEVICE_TYPE_LE (2), and the EDR
            // device otherwise, which covers classic, dual and unknown types.
            BluetoothDevice edrDevice = bluetoothDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC ? bluetoothDeviceExt.getEdrDevice() : bluetoothDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE ? bluetoothDeviceExt.getBleDevice() : bluetoothDeviceExt.getEdrDevice();
            // The timeout is stopped before any waiters are woken. With no pair thread, only the
            // timeout is stopped.
            BluetoothPair.stopTimeoutFor(this.pair,edrDevice);
            if (BluetoothPair.getPairThread(this.pair) != null) {
                PairBtDeviceThread.wakeWaitersForDevice(BluetoothPair.getPairThread(this.pair),edrDevice);
            }
        }
        // For bondStatus == 10 a null device already returned above, so the dereference here is reached
        // only with a device.
        if (bondStatus == BluetoothDevice.BOND_NONE && bluetoothDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
            BluetoothDeviceInfo bluetoothDeviceInfo = BluetoothPair.getEngineImpl(this.pair).getConnectDeviceManager().getBluetoothDeviceInfo(bluetoothDeviceExt);
            // Stays quiet when the connect manager does not know the device, its channel status is
            // not 1, or an SPP, EDR or BLE connection is still in progress.
            if (bluetoothDeviceInfo == null || bluetoothDeviceInfo.getChannelStatus() != 1 || BluetoothPair.getEngineImpl(this.pair).getBluetoothSpp().isSppConnecting() || BluetoothPair.getEngineImpl(this.pair).getBluetoothEdr().isEdrConnecting() || BluetoothPair.getEngineImpl(this.pair).getBluetoothBle().isBleConnecting()) {
                return;
            }
            // OR-ing 512 sets bit 9 on top of the bond reason, so a bond reason of 3 gives 515.
            // Status 5 is then reported through BluetoothBase.onConnection.
            bluetoothDeviceExt.setFailedReason(bluetoothDeviceExt.getBondReason() | 512);
            BluetoothPair.getEngineImpl(this.pair).getBluetoothBase().onConnection(bluetoothDeviceExt, 5);
        }
    }

    @Override
    public void onSystemHfpStatus(BluetoothDevice bluetoothDevice, int systemConnectionState) {

    }

    @Override
    public void onSystemA2dpStatus(BluetoothDevice bluetoothDevice, int systemConnectionState) {

    }

    @Override
    public void onBleStatus(BluetoothDeviceExt bluetoothDeviceExt, int connectionStatus) {

    }

    @Override
    public void onSppStatus(BluetoothDeviceExt bluetoothDeviceExt, int connectionStatus) {

    }

    @Override
    public void onConnection(BluetoothDeviceExt bluetoothDeviceExt, int connectionStatus) {
        // Any status other than 1 ends the wait for the device, using the same device choice as
        // onBondStatus.
        if (connectionStatus != 1) {
            BluetoothDevice edrDevice = bluetoothDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC ? bluetoothDeviceExt.getEdrDevice() : bluetoothDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE ? bluetoothDeviceExt.getBleDevice() : bluetoothDeviceExt.getEdrDevice();
            BluetoothPair.stopTimeoutFor(this.pair,edrDevice);
            if (BluetoothPair.getPairThread(this.pair) != null) {
                PairBtDeviceThread.wakeWaitersForDevice(BluetoothPair.getPairThread(this.pair),edrDevice);
            }
        }
    }

    @Override
    public void onHfpStatus(BluetoothDeviceExt bluetoothDeviceExt, int connectionStatus) {

    }

    @Override
    public void onA2dpStatus(BluetoothDeviceExt bluetoothDeviceExt, int connectionStatus) {

    }

    @Override
    public void onPowerMode(BluetoothDeviceExt bluetoothDeviceExt, int powerMode) {

    }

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
