/*
 * Handles the reply to a command after which the connection parameters are updated. Any response,
 * whatever its status, is logged and then followed by requestConnectionParamUpdate on the
 * controller.
 */
package com.android.bluetooth.ble.app.headset.ota;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

class ContinueCommandCallback implements CommandCallback {
    final FirmwareUpdateController2 controller;

    ContinueCommandCallback(FirmwareUpdateController2 firmwareUpdateController2) {
        controller = firmwareUpdateController2;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        FirmwareUpdateController2.logFrom(controller, commandBase.toString());
        controller.requestConnectionParamUpdate();
    }

    @Override
    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        // An error is only logged, so no connection parameter update is requested on this path.
        FirmwareUpdateController2.logFrom(controller, baseError.toString());
    }
}
