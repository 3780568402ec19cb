/*
 * Handles the device's reply to a communication-way change sent while connecting, and when the
 * device ends up not using BLE, schedules an SPP connection through ConnectSppRunnable on the main
 * handler. Only a zero status takes the success path. A non-zero status or a send error becomes a
 * BaseError passed to BluetoothBle.notifyError.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class CommWayChangeCallback implements CommandCallback {

    /**
     * Owning BluetoothBle instance; ConnectSppRunnable reads it again later to reach the manager.
     */
    final BluetoothBle bluetoothBle;

    CommWayChangeCallback(BluetoothBle parent) {
        this.bluetoothBle = parent;
    }


    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command) {
        if (command.getStatus() == 0) {
            XLog.d("BluetoothBle", "-notifyCommWayChangeOnConnectingCallBack- commWay:" + (deviceExt.isUseBleType() ? "ble" : "spp"));
            // BLE-type devices need nothing more here, so only non-BLE devices go on toward an SPP
            // connection.
            if (!deviceExt.isUseBleType()) {
                BluetoothDeviceInfo bluetoothDeviceInfo = BluetoothBle.getManager(bluetoothBle).getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt);
                // When the stored info is flagged for EDR reconnect, no SPP connect is scheduled
                // and only a warning is logged.
                if (bluetoothDeviceInfo != null && bluetoothDeviceInfo.getIsReconnectEdr()) {
                    XLog.w("BluetoothBle", "-notifyDeviceCommunicationWay- Normal Work Mode waif for connect spp.");
                } else {
                    // Posted after 500 ms even when the info lookup returned null; in that case
                    // the runnable only logs the failure.
                    CommonUtil.getMainHandler().postDelayed(new ConnectSppRunnable(this, bluetoothDeviceInfo, deviceExt), 500);
                }
            }
        } else {
            XLog.w("BluetoothBle", "-notifyDeviceCommunicationWay- status : " + command.getStatus());
            BluetoothBle.notifyError(bluetoothBle, deviceExt, new BaseError(3, 12292, "notifyCommWayChangeOnConnecting response is error."));
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
        XLog.w("BluetoothBle", "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
        BluetoothBle.notifyError(bluetoothBle, deviceExt, new BaseError(3, 12290, "send cmd failed."));
    }
}
