/*
 * Handles the reply to an auth command where only failure matters: a normal response is just
 * logged, while an error response makes the shared BluetoothAuth fail the device.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class AuthCalcResultCallback implements CommandCallback<CommandBase> {
    final BluetoothAuth auth;

    AuthCalcResultCallback(BluetoothAuth auth) {
        this.auth = auth;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt device, CommandBase commandBase) {
        XLog.d("BluetoothAuth", "sendAuthCalcResult: get response:" + commandBase);
    }

    @Override
    public void onErrCode(BluetoothDeviceExt device, BaseError errCode) {
        XLog.e("BluetoothAuth", "sendAuthCalcResult: onErrCode:" + errCode);
        // Failure handling belongs to BluetoothAuth; this passes it the device that the error came
        // from.
        auth.authDeviceFailed(device);
    }
}
