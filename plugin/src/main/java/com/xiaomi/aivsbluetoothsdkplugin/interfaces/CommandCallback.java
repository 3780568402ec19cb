/*
 * Callback for one command sent to a device: onCommandResponse gets the command with its reply,
 * and onErrCode gets an error instead.
 */
package com.xiaomi.aivsbluetoothsdkplugin.interfaces;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

public interface CommandCallback {
    void onCommandResponse(BluetoothDeviceExt device, CommandBase cmd);
    void onErrCode(BluetoothDeviceExt device, BaseError err);
}
