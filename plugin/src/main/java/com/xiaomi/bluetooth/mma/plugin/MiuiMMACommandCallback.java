/*
 * Callback for a Bluetooth device command's outcome: raw response bytes or an error, each reported
 * with its device.
 */
package com.xiaomi.bluetooth.mma.plugin;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;

public interface MiuiMMACommandCallback {
    public void onCommandResponse(BluetoothDeviceExt device, byte[] response);
    public void onErrCode(BluetoothDeviceExt device, BaseError error);
}
