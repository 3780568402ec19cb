/*
 * Handles the device's answer to a command. Status 0 schedules an EdrReconnectRunnable on the main
 * handler one second later. Any other status, or a send error, is reported through
 * BluetoothBle.notifyConnectError with a fixed BaseError.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

/**
 * 发送wakeup指令的结果回调
 */
class DisconnectClassicReconnectCallback implements CommandCallback {

    /**
     * Instance that notifyConnectError reports failures against. It is held from construction for
     * both callbacks.
     */
    final BluetoothBle ble;

    DisconnectClassicReconnectCallback(BluetoothBle b) {
        ble = b;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase commandBase) {
        int errCode = commandBase.getStatus();
        XLog.d("BluetoothBle", "-disconnectClassicBluetoothDeviceAndReconnect- status : " + errCode);
        // Only status 0 counts as success. For example, status 1 logs and reports a connect error
        // instead of reconnecting.
        if (errCode == 0) {
            // command succeeded, continue after 1000 ms
            CommonUtil.getMainHandler().postDelayed(new EdrReconnectRunnable(this, deviceExt), 1000L);
        } else {
            final String errMsg = "-disconnectClassicBluetoothDeviceAndReconnect- response failed. status : " + errCode;
            XLog.e("BluetoothBle", errMsg);
            BluetoothBle.notifyConnectError(ble, deviceExt, new BaseError(2, 8199,
                    "classic bluetooth is connected.."));
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
        XLog.w("BluetoothBle", "-disconnectClassicBluetoothDeviceAndReconnect- error : " + error);
        BluetoothBle.notifyConnectError(ble, deviceExt, new BaseError(3, 12290,
                "send wakeup cmd failed."));
    }
}
