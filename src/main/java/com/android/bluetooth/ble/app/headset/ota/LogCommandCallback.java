/*
 * Handles command results by logging only: responses at debug level and errors at error level,
 * both under the FirmwareUpdateController tag.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

class LogCommandCallback implements CommandCallback {
    final FirmwareUpdateController2 controller;

    LogCommandCallback(FirmwareUpdateController2 firmwareUpdateController2) {
        controller = firmwareUpdateController2;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        Log.d("FirmwareUpdateController", commandBase.toString());
    }

    @Override
    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        // Errors are not passed to the controller's handler, so a failed command sent with this
        // callback does not change the update flow.
        Log.e("FirmwareUpdateController", baseError.toString());
    }
}
