/*
 * Processes the reply to a device run-info query, which arrives as one of two command classes
 * depending on the vendor and product IDs. From either class it pulls the status, the EDR and BLE
 * addresses and the power mode, then marks the stored device info as updated. It rejects replies
 * whose addresses fail the check. On success it records the EDR device, reports the power mode and
 * sends a follow-up command whose reply goes to the private-message next callback. Every failure
 * ends in BluetoothBle.notifyError.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.constant.ThirdPartyVendor;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.DevicePrivateDataCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.DevicePrivateDataResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class DevicePrivateMsgCallback implements CommandCallback {

    final BluetoothBle bluetoothBle;

    DevicePrivateMsgCallback(BluetoothBle parent) {
        this.bluetoothBle = parent;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command) {
        // Filled from whichever branch matches the device; a null response leaves both addresses
        // null and powerMode at 0.
        int status;
        String edrAddress;
        String bleAddress;
        int powerMode;
        CommonResponse response;
        if (ThirdPartyVendor.checkS18Compatibility(deviceExt.getVendorID(), deviceExt.getProductID())) {
            // The cast expects the caller to have sent the command class that matches the vendor
            // check; a mismatch throws ClassCastException.
            DevicePrivateDataCmd cmd = (DevicePrivateDataCmd) command;
            status = cmd.getStatus();
            DevicePrivateDataResponse deviceRunInfoResponse = (DevicePrivateDataResponse) cmd.getResponse();
            response = deviceRunInfoResponse;
            edrAddress = deviceRunInfoResponse == null ? null : deviceRunInfoResponse.getEdrAddr();
            bleAddress = deviceRunInfoResponse == null ? null : deviceRunInfoResponse.getBleAddr();
            powerMode = deviceRunInfoResponse == null ? 0 : deviceRunInfoResponse.getPowerMode();
        } else {
            GetDeviceRunInfoCmd cmd = (GetDeviceRunInfoCmd) command;
            status = cmd.getStatus();
            GetDeviceRunInfoResponse deviceRunInfoResponse = (GetDeviceRunInfoResponse) cmd.getResponse();
            edrAddress = deviceRunInfoResponse == null ? null : deviceRunInfoResponse.getEdrAddr();
            bleAddress = deviceRunInfoResponse == null ? null : deviceRunInfoResponse.getBleAddr();
            powerMode = deviceRunInfoResponse == null ? 0 : deviceRunInfoResponse.getPowerMode();
            response = cmd.getResponse();
        }
        // The flag is set on every reply, before any status or address check, so even a rejected
        // reply marks the info as updated.
        BluetoothDeviceInfo bluetoothDeviceInfo = BluetoothBle.getManager(bluetoothBle).getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt);
        if (!bluetoothDeviceInfo.isDeviceInfoUpdated()) {
            bluetoothDeviceInfo.setDeviceInfoUpdated(true);
        }
        XLog.i("BluetoothBle", "-getDevicePrivateMsgForSppUpdate- spp status : " + status + ", response : " + response);
        // Devices of type 3 must report the same address for EDR and BLE
        if (response != null && (TextUtils.isEmpty(edrAddress)
                || (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL
                && !edrAddress.equals(bleAddress)))) {
            // Reached for any non-null response, even with a non-zero status. For example, an
            // empty EDR address, or a dual-mode device reporting EDR "A" and BLE "B", stops here
            // with code 4116 and sends no follow-up.
            BluetoothBle.notifyError(bluetoothBle, deviceExt, new BaseError(-1, 4116, "device report wrong address"));
            return;
        }
        // A null response always lands in the else branch, because the address check above skipped
        // it.
        if (status == 0 && response != null) {
            deviceExt.setEdrAddress(edrAddress);
            // Name and device are stored only when the lookup by the reported EDR address returns
            // a device.
            BluetoothDevice device = BluetoothBle.getManager(bluetoothBle).getBluetoothBase().getRemoteDevice(edrAddress);
            if (device != null) {
                deviceExt.setEdrName(device.getName());
                deviceExt.setEdrDevice(device);
            }
            XLog.i("BluetoothBle", "-getDevicePrivateMsgForSppUpdate- isEnterLowPower : " + powerMode);
            BluetoothBle.getManager(bluetoothBle).getBluetoothBase().onPowerMode(deviceExt, powerMode);
            // Command type 10 is created with a null param and sent asynchronously; its reply
            // continues in the callback from getPrivateMsgNextCallback.
            BluetoothBle.getManager(bluetoothBle).sendCmdAsync(deviceExt, BluetoothBle.getManager(bluetoothBle).createCmdByType(deviceExt, 10, null), 2000, BluetoothBle.getPrivateMsgNextCallback(bluetoothBle));
        } else {
            XLog.w("BluetoothBle", "getDevicePrivateMsgForSppUpdate ->>>> spp response error  " + response);
            BluetoothBle.notifyError(bluetoothBle, deviceExt, new BaseError(3, 12292, "getDeviceRunInfoForSppUpgrade response is error."));
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
        XLog.w("BluetoothBle", "-getDevicePrivateMsgForSppUpdate- spp error : " + error);
        BluetoothBle.notifyError(bluetoothBle, deviceExt, new BaseError(3, 12290, "send cmd failed."));
    }
}
