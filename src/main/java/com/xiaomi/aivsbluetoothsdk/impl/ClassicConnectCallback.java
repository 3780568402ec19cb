/*
 * Handles the reply to the device-info command sent over a new SPP link and decides how the
 * connection goes on. It reads status, BLE address, EDR address and power mode from either a
 * vendor private-data reply or a run-info reply. It rejects the link through
 * BluetoothSpp.connectSppDeviceFailedFor when the reply is missing, failed or reports addresses
 * that do not fit the device. Otherwise it records the BLE address on the device, passes the power
 * mode to BluetoothBase and, from the power mode and the system profile state of the EDR device,
 * reports a connection state or starts an EDR connection.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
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

/**
 * Classic command callback.
 */
class ClassicConnectCallback implements CommandCallback {
    final BluetoothDeviceInfo deviceInfo;
    final BluetoothSpp spp;

    ClassicConnectCallback(BluetoothSpp spp, BluetoothDeviceInfo bluetoothDeviceInfo) {
        this.spp = spp;
        this.deviceInfo = bluetoothDeviceInfo;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt device, CommandBase commandBase) {
        String bleAddr, edrAddr;
        int powerMode, status;
        CommonResponse commonResponse;
        // Vendor and product IDs decide the command type: devices passing the S18 compatibility
        // check answer with a private-data command, all others with a run-info command. A null
        // response leaves both addresses null and power mode 0, which the check below rejects.
        if (ThirdPartyVendor.checkS18Compatibility(device.getVendorID(), device.getProductID())) {
            DevicePrivateDataCmd cmd = (DevicePrivateDataCmd) commandBase;
            status = cmd.getStatus();
            commonResponse = cmd.getResponse();
            DevicePrivateDataResponse privateDataResponse = (DevicePrivateDataResponse) commonResponse;
            bleAddr = privateDataResponse == null ? null : privateDataResponse.getBleAddr();
            edrAddr = privateDataResponse == null ? null : privateDataResponse.getEdrAddr();
            powerMode = privateDataResponse == null ? 0 : privateDataResponse.getPowerMode();
        } else {
            GetDeviceRunInfoCmd cmd = (GetDeviceRunInfoCmd) commandBase;
            status = cmd.getStatus();
            GetDeviceRunInfoResponse deviceRunInfoResponse = (GetDeviceRunInfoResponse) cmd.getResponse();
            bleAddr = deviceRunInfoResponse == null ? null : deviceRunInfoResponse.getBleAddr();
            edrAddr = deviceRunInfoResponse == null ? null : deviceRunInfoResponse.getEdrAddr();
            powerMode = deviceRunInfoResponse == null ? 0 : deviceRunInfoResponse.getPowerMode();
            commonResponse = cmd.getResponse();
        }
        // The flag is set before any of the checks, so a rejected reply still leaves it true.
        if (!deviceInfo.isDeviceInfoUpdated()) {
            deviceInfo.setDeviceInfoUpdated(true);
        }
        XLog.i("BluetoothSpp", "-checkNeedConnectClassicBluetooth-  status : " + status + ", response : " + commonResponse);

        String targetAddress = device.getEdrAddress();
        // The reply is accepted only if it exists, has status 0, and carries a non-empty EDR
        // address equal to the device's own EDR address plus a non-empty BLE address; for example,
        // status 0 with a different EDR address fails with code 12292.
        if (commonResponse == null || status != 0 || TextUtils.isEmpty(edrAddr) || !edrAddr.equals(targetAddress) || TextUtils.isEmpty(bleAddr)) {
            XLog.e("BluetoothSpp", "checkNeedConnectClassicBluetooth ->>>>  response error  " + commonResponse);
            BluetoothSpp.connectSppDeviceFailedFor(spp, device, new BaseError(
                    3,
                    12292,
                    "checkNeedConnectClassicBluetooth response is error."
            ));
            return;
        }

        //Spp验证系统连接地址错误的情况
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL && !edrAddr.equals(bleAddr)) {
            BluetoothSpp.connectSppDeviceFailedFor(spp, device, new BaseError(
                    -1,
                    4116,
                    "device report wrong address"
            ));
            return;
        }

        // When no BLE address is stored yet, the reported one is stored and the matching remote
        // device is resolved through BluetoothBase.
        if (TextUtils.isEmpty(device.getBleAddress())) {
            device.setBleAddress(bleAddr);
            device.setBleDevice(BluetoothSpp.getEngineImpl(spp).getBluetoothBase().getRemoteDevice(bleAddr));
        } else if (!bleAddr.equals(device.getBleAddress())) {
            /**
             * 连接上地址后和当前地址不符的情况，之前的地址如果已经配对则需要取消配对，经典蓝牙设备需要断开。
             */
            if (device.getBleDevice() != null && BluetoothSpp.getEngineImpl(spp).getBluetoothPair().isPaired(device.getBleDevice())) {
                BluetoothSpp.getEngineImpl(spp).getBluetoothPair().tryToUnPair(device.getBleDevice());
            }
            device.setBleAddress(bleAddr);
            device.setBleDevice(BluetoothSpp.getEngineImpl(spp).getBluetoothBase().getRemoteDevice(bleAddr));
            // 只有经典蓝牙设备需要断开，直连SPP即使地址不符也不用断开
            if (!device.isDirectlyConnectSpp()) {
                // Returning here skips power-mode handling, because the classic device is
                // disconnected instead.
                spp.disconnectSppDevice(deviceInfo);
                return;
            }
        }

        XLog.i("BluetoothSpp", "-checkNeedConnectClassicBluetooth- powerMode : " + powerMode);
        // The power mode is reported before any state decision; mode 1 reports connection state 4
        // at once and skips the profile check.
        BluetoothSpp.getEngineImpl(spp).getBluetoothBase().onPowerMode(device, powerMode);
        if (powerMode == 1) {
            BluetoothSpp.getEngineImpl(spp).getBluetoothBase().onConnection(device, 4);
            return;
        }

        // The EDR device's profile state picks the next step: disconnected starts an EDR
        // connection, connected syncs the system EDR status, and any other value reports state 5.
        int ret = BluetoothSpp.getEngineImpl(spp).getBluetoothEdr().isConnectedByProfile(device.getEdrDevice());
        XLog.i("BluetoothSpp", "-checkNeedConnectClassicBluetooth- connect classic device ret : " + ret);
        switch (ret) {
            case BluetoothProfile.STATE_DISCONNECTED:
                BluetoothSpp.getEngineImpl(spp).connectEdrDevice(device);
                break;
            case BluetoothProfile.STATE_CONNECTED:
                //这里需要同步一遍系统的连接状态
                XLog.i("BluetoothSpp", "-checkNeedConnectClassicBluetooth-, mConnectedDevice : " + deviceInfo);
                BluetoothSpp.getEngineImpl(spp).getBluetoothEdr().syncSystemEdrStatus(deviceInfo);
                // After the sync, state 4 is reported only for devices not using the BLE type
                // whose SPP status is 2 or 4; otherwise nothing is reported here.
                if (!deviceInfo.isUseBleType() && (deviceInfo.getSppStatus() == 2 || deviceInfo.getSppStatus() == 4)) {
                    BluetoothSpp.getEngineImpl(spp).getBluetoothBase().onConnection(device, 4);
                }
                break;
            default:
                XLog.w("BluetoothSpp", "-checkNeedConnectClassicBluetooth- this case don't handler.");
                BluetoothSpp.getEngineImpl(spp).getBluetoothBase().onConnection(device, 5);
                break;
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt device, BaseError error) {
        XLog.w("BluetoothSpp", "-checkNeedConnectClassicBluetooth- " + (deviceInfo == null ? "NULL" : deviceInfo.getName()) + " onErrCode >>>>> " + error);
        // Any error on the command ends the SPP connection attempt with code 12290; the incoming
        // error is only logged.
        BluetoothSpp.connectSppDeviceFailedFor(spp, device, new BaseError(
                3,
                12290,
                "send cmd failed."
        ));
    }
}
