/*
 * Turns a device's reply to a run-info query into a finished connection, a follow-up EDR step, or
 * a connect failure. The reply is read from one of two command types, chosen by a vendor and
 * product check, and both give the same address, status, EDR-status and power-mode fields. Only
 * the generic form also carries a virtual address and a TWS flag. Addresses are then checked
 * against the device and the system, any stale record for the same EDR device is dropped, and the
 * device is updated before EDR status and power mode pick the next commands.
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
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.Arrays;

class RunInfoCallback implements CommandCallback {
    /**
     * Used for every engine lookup and for failure reporting through BluetoothBle's static
     * helpers.
     */
    final BluetoothBle ble;

    RunInfoCallback(BluetoothBle ble) {
        this.ble = ble;
    }

    @Override
    public void onCommandResponse(final BluetoothDeviceExt device, CommandBase cmd) {
        int status;
        String edrAddress;
        String bleAddress;
        int edrStatus;
        int powerMode;
        // bleMac stays null on the vendor path, so there the virtual-address check and
        // setDeviceVirtualAddress are skipped.
        byte[] bleMac = null;
        CommonResponse dataResponse = null;
        // Stays false on the vendor path, so TWS handling never applies there.
        boolean isTwsDevice = false;

        // cmd must be the command type this check selects; otherwise the cast throws
        // ClassCastException.
        if (ThirdPartyVendor.checkS18Compatibility(device.getVendorID(), device.getProductID())) {
            DevicePrivateDataCmd privateDataCmd = (DevicePrivateDataCmd) cmd;
            status = privateDataCmd.getStatus();
            DevicePrivateDataResponse response = (DevicePrivateDataResponse) privateDataCmd.getResponse();
            dataResponse = response;
            edrAddress = response.getEdrAddr();
            bleAddress = response.getBleAddr();
            edrStatus = response.getEdrStatus();
            powerMode = response.getPowerMode();
        } else {
            GetDeviceRunInfoCmd getDeviceRunInfoCmd = (GetDeviceRunInfoCmd) cmd;
            status = getDeviceRunInfoCmd.getStatus();
            GetDeviceRunInfoResponse response = (GetDeviceRunInfoResponse) getDeviceRunInfoCmd.getResponse();
            edrAddress = response.getEdrAddr();
            bleAddress = response.getBleAddr();
            edrStatus = response.getEdrStatus();
            powerMode = response.getPowerMode();
            bleMac = response.getDeviceVirtualAddress();
            dataResponse = getDeviceRunInfoCmd.getResponse();
            // Only an exact 1 counts as TWS; for example 0 or 2 gives false.
            isTwsDevice = response.getTwsMaster2slave() == 1;
        }

        // May be null for an unknown device; then only the flag update below is skipped.
        BluetoothDeviceInfo deviceData = BluetoothBle.getBluetoothEngine(ble).getConnectDeviceManager().getBluetoothDeviceInfo(device);
        // Set once any reply arrives for a known device, whatever outcome follows.
        if (deviceData != null && !deviceData.isDeviceInfoUpdated()) {
            deviceData.setDeviceInfoUpdated(true);
        }

        // Read before any setter runs, so the later comparison uses the address the device had
        // when the reply arrived.
        String devAddress = device.getBleAddress();
        // An empty EDR address marks a BLE-only device. The reply's addresses overwrite the
        // device's, power mode is reported, and the connection completes with status 4.
        if (TextUtils.isEmpty(edrAddress)) {
            XLog.w("BluetoothBle", "-RunInfoOnBleConnectedCallBack- invalid edr address.Should be SingleBleModule Device");
            device.setBleAddress(bleAddress);
            device.setEdrAddress(edrAddress);
            BluetoothBle.getBluetoothEngine(ble).getBluetoothBase().onPowerMode(device, powerMode);
            BluetoothBle.getBluetoothEngine(ble).getBluetoothBase().onConnection(device, 4);
        } else if (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL && !edrAddress.equals(bleAddress)) {
            // Dual-mode devices must report the same EDR and BLE address; for example, EDR AA and
            // BLE BB fails with 4116.
            BluetoothBle.notifyConnectFailed(ble, device, new BaseError(-1, 4116, "device report wrong address"));
        } else {
            // A null remote device fails with 8193 before any record is touched.
            BluetoothDevice edrDevice = BluetoothBle.getBluetoothEngine(ble).getBluetoothBase().getRemoteDevice(edrAddress);
            if (edrDevice == null) {
                BluetoothBle.notifyConnectFailed(ble, device, new BaseError(-1, 8193, "getRemoteDevice failed"));
            } else {
                BluetoothDeviceInfo spDevice = BluetoothBle.getBluetoothEngine(ble).getConnectDeviceManager().getBluetoothDeviceInfo(device);
                // A known record flagged for mandatory upgrade over BLE completes at once with
                // status 4. Only the EDR address and device are stored, and the status and address
                // checks below are skipped.
                if (spDevice != null && spDevice.getMandatoryUpgrade() && spDevice.isUseBleType()) {
                    device.setEdrAddress(edrAddress);
                    device.setEdrDevice(edrDevice);
                    BluetoothBle.getBluetoothEngine(ble).getBluetoothBase().onConnection(device, 4);
                } else if (dataResponse != null && status == 0 && !TextUtils.isEmpty(bleAddress) && bleAddress.equals(devAddress) && spDevice != null) {
                    // This branch needs a reply object, status 0, a non-empty BLE address equal to
                    // devAddress, and a known record; for example, a mismatched BLE address falls
                    // to the final else with 12292.
                    XLog.d("BluetoothBle", "-RunInfoOnBleConnectedCallBack- dataResponse : " + dataResponse + "\n isUseBle : " + (device.isUseBleType() ? "ble" : "spp"));
                    // Only connect type 1 runs the two system-consistency checks; other types go
                    // straight to the stale-record check.
                    if (device.getConnectType() == 1) {
                        boolean systemContainEdr = BluetoothBle.getBluetoothEngine(ble).getBluetoothBase().isSystemConnectedDeviceListContainEdrDevice();
                        // Fails only when the system has some EDR device connected that is not
                        // this one; if no EDR device is connected, this check passes.
                        if (systemContainEdr &&
                                !BluetoothBle.getBluetoothEngine(ble).getBluetoothBase().isSystemConnectedDeviceListContainDevice(edrDevice)) {
                            XLog.w("BluetoothBle", "-RunInfoOnBleConnectedCallBack- try connect ble device's edr is not match system edr connection");
                            BluetoothBle.notifyConnectFailed(ble, device, new BaseError(2, 8201, "Try connect ble stop"));
                            return;
                        }

                        // The virtual addresses are compared only when both are known; if either
                        // is null the check passes.
                        byte[] checkBleMac = BluetoothBle.getBluetoothEngine(ble).getBluetoothBase().getDeviceVirtualAddress(bleAddress);
                        if (checkBleMac != null && bleMac != null && !Arrays.equals(bleMac, checkBleMac)) {
                            XLog.w("BluetoothBle", "-RunInfoOnBleConnectedCallBack- try connect device's VirtualAddress is not match system VirtualAddress");
                            BluetoothBle.notifyConnectFailed(ble, device, new BaseError(2, 8201, "Try connect ble stop"));
                            return;
                        }
                    }

                    BluetoothDeviceInfo oldDevice = BluetoothBle.getBluetoothEngine(ble).getConnectDeviceManager().getBluetoothDeviceInfo(edrDevice);
                    boolean isNeedConnectEdr = false;

                    // The same EDR device is known under another BLE address: drop the stale record
                    if (oldDevice != null && !spDevice.getBleAddress().equals(oldDevice.getBleAddress())) {
                        if (BluetoothBle.getBluetoothEngine(ble).getBluetoothPair().isPaired(edrDevice)) {
                            int state = BluetoothBle.getBluetoothEngine(ble).getBluetoothEdr().isConnectedByProfile(edrDevice);
                            if (state != BluetoothProfile.STATE_CONNECTED) {
                                XLog.i("BluetoothBle", "-RunInfoOnBleConnectedCallBack- unPair device...");
                                BluetoothBle.getBluetoothEngine(ble).getBluetoothPair().tryToUnPair(edrDevice);
                            }
                        }
                        XLog.i("BluetoothBle", "- ble address changeed.remove old device:" + oldDevice);
                        BluetoothBle.getBluetoothEngine(ble).getConnectDeviceManager().removeBluetoothDeviceInfo(oldDevice);
                        // Makes the later EDR connect wait 1000 ms instead of starting at once.
                        isNeedConnectEdr = true;
                    }

                    // The device is updated only after every check has passed, so a failure above
                    // leaves its fields untouched.
                    device.setBleAddress(bleAddress);
                    device.setEdrAddress(edrAddress);
                    device.setEdrDevice(edrDevice);
                    if (bleMac != null) {
                        device.setDeviceVirtualAddress(bleMac);
                    }
                    // The EDR name is copied only for dual or classic device types; LE-only or
                    // unknown types keep the current name.
                    if (edrDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL || edrDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        device.setEdrName(edrDevice.getName());
                    }
                    device.setPowerMode(powerMode);
                    XLog.d("BluetoothBle", "-RunInfoOnBleConnectedCallBack- power mode : " + powerMode);
                    BluetoothBle.getBluetoothEngine(ble).getBluetoothBase().onPowerMode(device, powerMode);
                    // Stored on the record so the TWS case can be read after this callback
                    // returns.
                    spDevice.setIsReconnectEdr(isTwsDevice);

                    if (edrStatus == 1) {
                        // The device reported its EDR as up (edrStatus 1), so the system's profile
                        // state decides the next step.
                        int state = BluetoothBle.getBluetoothEngine(ble).getBluetoothEdr().isConnectedByProfile(edrDevice);
                        XLog.d("BluetoothBle", "-RunInfoOnBleConnectedCallBack- || -isConnectedByProfile- >>>>  result : " + state);
                        switch (state) {
                            case BluetoothProfile.STATE_DISCONNECTED:
                                XLog.w("BluetoothBle", "-RunInfoOnBleConnectedCallBack- disconnectClassicBluetoothDeviceAndReconnect.");
                                // Command 10 uses the status callback and command 6 the EDR
                                // callback, each with a 2000 ms timeout; both are sent without
                                // waiting for the first to finish.
                                BluetoothBle.getBluetoothEngine(ble).sendCmdAsync(device, BluetoothBle.getBluetoothEngine(ble).createCmdByType(device, 10, null), 2000, BluetoothBle.getStatusCmdCallback(ble));

                                BluetoothBle.getBluetoothEngine(ble).sendCmdAsync(device, BluetoothBle.getBluetoothEngine(ble).createCmdByType(device, 6, null), 2000, BluetoothBle.getEdrCmdCallback(ble));
                                break;
                            case BluetoothProfile.STATE_CONNECTED:
                                BluetoothBle.getBluetoothEngine(ble).sendCmdAsync(device, BluetoothBle.getBluetoothEngine(ble).createCmdByType(device, 10, null), 2000, BluetoothBle.getStatusCmdCallback(ble));

                                // Here only BLE-type devices get onConnection; other devices get
                                // command 10 and the status sync but no connection report from
                                // this path.
                                BluetoothBle.getBluetoothEngine(ble).getBluetoothEdr().syncSystemEdrStatus(BluetoothBle.getBluetoothEngine(ble).getConnectDeviceManager().getBluetoothDeviceInfo(device));
                                if (device.isUseBleType()) {
                                    BluetoothBle.getBluetoothEngine(ble).getBluetoothBase().onConnection(device, 4);
                                }
                                break;
                            default:
                                XLog.w("BluetoothBle", "-RunInfoOnBleConnectedCallBack- this case don't handler.");
                                // Any transitional state, such as connecting or disconnecting,
                                // fails with 4103 instead of being retried.
                                BluetoothBle.notifyConnectFailed(ble, device, new BaseError(1, 4103, "A2DP not init."));
                                break;
                        }
                    } else {
                        // Power mode 1 skips command 10: BLE-type devices complete at once, others
                        // continue through continueConnection.
                        if (powerMode == 1) {
                            if (device.isUseBleType()) {
                                BluetoothBle.getBluetoothEngine(ble).getBluetoothBase().onConnection(device, 4);
                            } else {
                                BluetoothBle.continueConnection(ble, device);
                            }
                        } else {
                            // Sent on every path where power mode is not 1; an EDR connect follows
                            // only for BLE-type devices that are not TWS.
                            BluetoothBle.getBluetoothEngine(ble).sendCmdAsync(device, BluetoothBle.getBluetoothEngine(ble).createCmdByType(device, 10, null), 2000, BluetoothBle.getStatusCmdCallback(ble));

                            if (device.isUseBleType() && !isTwsDevice) {
                                if (isNeedConnectEdr) {
                                    // After a stale record was removed, the task is posted 1000 ms
                                    // later with this callback and the device instead of
                                    // connecting directly.
                                    CommonUtil.getMainHandler().postDelayed(new EdrConnectTask(this, device), 1000);
                                } else {
                                    BluetoothBle.getBluetoothEngine(ble).connectEdrDevice(device);
                                }
                            }
                        }
                    }
                } else {
                    XLog.w("BluetoothBle", "RunInfoOnBleConnectedCallBack ->>>> device ble address:" + devAddress + " response error  " + dataResponse);
                    // Reached on a non-zero status, a missing reply, a BLE address mismatch or an
                    // unknown record.
                    BluetoothBle.notifyConnectFailed(ble, device, new BaseError(3, 12292, "RunInfoOnBleConnectedCallBack response is error."));
                }
            }
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt device, BaseError error) {
        XLog.w("BluetoothBle", "-onErrCode- error : " + error);
        // The incoming error is only logged; the caller always receives 12290.
        BluetoothBle.notifyConnectFailed(ble, device, new BaseError(3, 12290, "send cmd failed."));
    }
}
