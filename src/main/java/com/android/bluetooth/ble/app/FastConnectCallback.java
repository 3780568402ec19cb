/*
 * Receives fast-connect client callbacks and writes connection, bond, advertising and battery
 * updates into the controller's headsetInfo. It then posts numbered messages to the controller
 * with no delay. Message 2 follows any update while an earbud is connected, 3 and 4 follow
 * disconnection, and 6 follows a close request.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

class FastConnectCallback extends FastConnectClientCallbackStub {
    final BaseFastConnectController controller;
    FastConnectCallback(BaseFastConnectController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void deviceConnectionState(String deviceAddress, int connectionState, String deviceName) {
        // An empty or null name keeps the previous deviceName.
        if (!TextUtils.isEmpty(deviceName)) {
            controller.deviceName = deviceName;
        }
        controller.headsetInfo.updateConnectState(deviceAddress, connectionState);

        Log.d("MiuiFastConnectController", "deviceConnectionState: deviceAddress: " + BluetoothUtil.maskMacAddress(deviceAddress) + ", state: " + connectionState + " " + controller.headsetInfo.describeConnectState() + " " + controller.headsetInfo.describeLocation());
        // With neither side connected, the choice depends on the raw states. If either the peer or
        // the current state equals 1, message 4 is sent; otherwise message 3 is sent. Example:
        // peer 0 and current 1 gives 4. If either side is connected, message 2 is sent.
        if (!(controller.headsetInfo.isPeerConnected() || controller.headsetInfo.isCurrentConnected())) {
            if (controller.headsetInfo.getPeerState() != 1 && controller.headsetInfo.getCurrentState() != 1) {
                controller.sendMessageDelayed(3, 0, 0);
                return;
            } else {
                controller.sendMessageDelayed(4, 0, 0);
                return;
            }
        }
        controller.sendMessageDelayed(2, 0, 0);
    }

    @Override
    public void deviceBondStateUpdate(String deviceAddress, int bondState) {
        Log.d("MiuiFastConnectController", "deviceBondStateUpdate: deviceAddress: " + BluetoothUtil.maskMacAddress(deviceAddress) + ", state: " + bondState);
        // The device counts as bonded only for BOND_BONDED. That state also clears isConnectedPhase;
        // other states leave it unchanged.
        controller.headsetInfo.setBondedCurrent(bondState == BluetoothDevice.BOND_BONDED);
        if (bondState == BluetoothDevice.BOND_BONDED) {
            controller.isConnectedPhase = false;
        }
    }

    @Override
    public void deviceBleAdvDataUpdate(String deviceAddress, BluetoothDevice device, byte[] advertiseData, byte[] serviceData) {
        // Only headsetType 2 takes the current address from the advertisement.
        if (controller.headsetType == 2) {
            this.controller.headsetInfo.setCurrentAddress(deviceAddress);
        }
        this.controller.headsetInfo.setBluetoothDevice(device);
        this.controller.headsetInfo.setAdvData(advertiseData);
        this.controller.headsetInfo.setRawScanRecord(serviceData);
        // The advertising and scan data are stored before the parse calls run.
        this.controller.headsetInfo.parseFlags(true, 0);
        this.controller.headsetInfo.parseBattery();
        this.controller.headsetInfo.updateLocationByAddress();
        // Without a connected side the data is stored silently and no message is posted.
        if (this.controller.headsetInfo.isPeerConnected() || this.controller.headsetInfo.isCurrentConnected()) {
            this.controller.sendMessageDelayed(2, 0, 0);
        }
    }
    @Override
    public void deviceBatteryStateUpdate(String deviceAddress, boolean isSmartBox, int reserved, int left, int right, int casket) {
        // A box report overwrites the flags and all three batteries, but only for TWS headsets;
        // for others it changes nothing.
        if (isSmartBox) {
            if (controller.headsetInfo.isTws()) {
                controller.headsetInfo.parseFlags(false, reserved);
                controller.headsetInfo.setLeftBattery(left);
                controller.headsetInfo.setRightBattery(right);
                controller.headsetInfo.setBoxBattery(casket);
            }
        } else if (controller.headsetInfo.isTws()) {
            // Without a box report, a TWS side is filled only if it reads 0 and that side is
            // connected, so a nonzero value is never overwritten here.
            if (controller.headsetInfo.getRightBattery() == 0 && controller.headsetInfo.isRightConnected()) {
                Log.e("MiuiFastConnectController", "deviceBatteryChange: modify right battery");
                controller.headsetInfo.setRightBattery(right);
            }
            if (controller.headsetInfo.getLeftBattery() == 0 && controller.headsetInfo.isLeftConnected()) {
                Log.e("MiuiFastConnectController", "deviceBatteryChange: modify left battery");
                controller.headsetInfo.setLeftBattery(right);
            }
        } else {
            // Non-TWS headsets store the right value against the reporting address.
            controller.headsetInfo.setBatteryByAddress(deviceAddress, right);
        }
        Log.d("MiuiFastConnectController", "deviceBatteryChange: " + controller.headsetInfo.describeBattery() + ", PeerDeviceConnectState: " + controller.headsetInfo.getPeerState() + ", CurrentDeviceConnectState: " + controller.headsetInfo.getCurrentState());
        if (controller.headsetInfo.isPeerConnected() || controller.headsetInfo.isCurrentConnected()) {
            controller.sendMessageDelayed(2, 0, 0);
        }
    }

    @Override
    public void closeDialog() {
        Log.d("MiuiFastConnectController", "Callback closeDialog");
        // Posts message 6 and changes no headset state.
        controller.sendMessageDelayed(6, 0, 0);
    }
}
