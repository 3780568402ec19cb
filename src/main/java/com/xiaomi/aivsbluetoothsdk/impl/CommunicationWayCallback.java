/*
 * Handles a device's reply to a sent command. A status of 0 schedules SppConnectTask, which marks
 * the device as waiting for an update and opens SPP to it. A non-zero status or a failed send is
 * reported through BluetoothBle.callbackError instead. Both errors use category 3 and differ only
 * in their code.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class CommunicationWayCallback implements CommandCallback {

    /**
     * Package-visible so that SppConnectTask can reach the Bluetooth manager through its owner
     * reference.
     */
    final BluetoothBle bluetoothBle;
    CommunicationWayCallback(final BluetoothBle bluetoothBle){
        this.bluetoothBle = bluetoothBle;
    }

    @Override
    public void onCommandResponse(final BluetoothDeviceExt deviceExt, CommandBase response) {
        // Status 0 schedules the SPP connection after 500 ms. Any other status is reported as
        // error 12292.
        if (response.getStatus() == 0) {
            XLog.d("BluetoothBle", "-notifyCommunicationWayForSppMandatoryOnBleUpdateCallBack-");
            // The delayed post lets this callback return at once, and the SPP connect runs later
            // on the main handler.
            CommonUtil.getMainHandler().postDelayed(new SppConnectTask(this,deviceExt), 500);
        } else {
            XLog.w("BluetoothBle", "-notifyDeviceCommunicationWay- status : " + response.getStatus());
            BluetoothBle.callbackError(bluetoothBle, deviceExt, new BaseError(3, 12292,
                    "response is error."));
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
        XLog.w("BluetoothBle", "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
        // A send failure is reported as 12290, which keeps it apart from a non-zero response.
        BluetoothBle.callbackError(bluetoothBle, deviceExt, new BaseError(3, 12290,
                "send cmd failed."));
    }
}
