/*
 * Receives the result of the phone virtual-address command and only logs it: a response at debug
 * level, an error at warning level. Neither path changes device or connection state.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class VirtualAddrCallback implements CommandCallback {
    final BluetoothBle bluetoothBle;

    VirtualAddrCallback(final BluetoothBle bluetoothBle){
        this.bluetoothBle = bluetoothBle;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase response) {
        XLog.d("BluetoothBle", "-notifyPhoneVirtualAddr- response : " + response);

    }

    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
        XLog.w("BluetoothBle", "-notifyPhoneVirtualAddr- onErrCode : " + error);

    }
}
