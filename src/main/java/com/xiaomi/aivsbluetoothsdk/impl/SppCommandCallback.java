/*
 * Handles the reply to a command sent for an SPP connection attempt. A response status of zero
 * reports the device to BluetoothBase as connection status 4. A non-zero status or a send error
 * ends the attempt through BluetoothSpp.connectSppDeviceFailedFor with a BaseError.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class SppCommandCallback implements CommandCallback {
    final BluetoothSpp spp;

    SppCommandCallback(BluetoothSpp bluetoothSpp) {
        this.spp = bluetoothSpp;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase response) {
        // Only status 0 counts as success; for example, status 1 falls through to the failure path
        // with code 12292. The response must be non-null.
        if (response.getStatus() == 0) {
            XLog.i("BluetoothSpp", "-notifyCommunicationWayForSppMandatoryUpdateOnSppCallBack-  ");
            BluetoothSpp.getEngineImpl(this.spp).getBluetoothBase().onConnection(deviceExt, 4);
            return;
        }
        XLog.w("BluetoothSpp", "-notifyDeviceCommunicationWay- status : " + response.getStatus());
        BluetoothSpp.connectSppDeviceFailedFor(this.spp, deviceExt,
                new BaseError(3, 12292, "response is error."));
    }

    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
        XLog.w("BluetoothSpp", "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
        // A failed send uses code 12290, which differs from the 12292 used for a bad response.
        BluetoothSpp.connectSppDeviceFailedFor(this.spp, deviceExt,
                new BaseError(3, 12290, "send cmd failed."));
    }
}
