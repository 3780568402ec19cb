/*
 * Handles the reply to a wakeup command. On a zero status for a device not using BLE, it sends
 * command type 10 and chains its reply to the callback from getWakeupNextCallback. A non-zero
 * status or a send error is reported through BluetoothBle.notifyError.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class WakeupClassicCallback implements CommandCallback {

    final BluetoothBle bluetoothBle;

    WakeupClassicCallback(BluetoothBle parent) {
        this.bluetoothBle = parent;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command) {
        XLog.d("BluetoothBle", "-wakeupClassicBluetooth- status : " + command.getStatus());
        if (command.getStatus() == 0) {
            // A BLE-type device with a zero status gets neither a follow-up command nor an error.
            if (!deviceExt.isUseBleType()) {
                BluetoothBle.getManager(bluetoothBle).sendCmdAsync(deviceExt, BluetoothBle.getManager(bluetoothBle).createCmdByType(deviceExt, 10, null), 2000, BluetoothBle.getWakeupNextCallback(bluetoothBle));
            }
        } else {
            XLog.w("BluetoothBle", "-wakeupClassicBluetooth- response failed. status : " + command.getStatus());
            // A bad status uses first code 2 here, while a send failure in onErrCode uses 3.
            BluetoothBle.notifyError(bluetoothBle, deviceExt, new BaseError(2, 12292, "wakeupClassicBluetooth response is error."));
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
        XLog.w("BluetoothBle", "-wakeupClassicBluetooth- onErrCode >>>>> " + error);
        BluetoothBle.notifyError(bluetoothBle, deviceExt, new BaseError(3, 12290, "send wakeup cmd failed."));
    }
}
