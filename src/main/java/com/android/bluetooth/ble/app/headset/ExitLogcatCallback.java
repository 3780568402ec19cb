/*
 * Handles the earbud's reply to the command that leaves log-reading mode. A successful reply logs
 * the exit flag, and an error code is logged. In both cases state 0 is reported to the shared
 * HeadsetLogTransfer, so the transfer ends in the same state whether or not the exit succeeded.
 */
package com.android.bluetooth.ble.app.headset;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ExitLogReadingModeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ExitLogReadingModeResponse;

class ExitLogcatCallback implements CommandCallback {

    final HeadsetLogTransfer transfer;

    ExitLogcatCallback(HeadsetLogTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        try {
            // The cast assumes this callback is only paired with an exit command. Any other type
            // throws ClassCastException, which the catch below swallows, so notifyState is then
            // skipped.
            ExitLogReadingModeCmd exitCmd = (ExitLogReadingModeCmd) commandBase;
            ExitLogReadingModeResponse exitResp = (ExitLogReadingModeResponse) exitCmd.getResponse();
            boolean flag = exitResp.getExitFlag() != 0;
            Log.d("MiuiHeadsetLogTransfer", "exitEarbudLogcatMode succeed " + flag);
            HeadsetLogTransfer.notifyState(transfer, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError errCode) {
        Log.d("MiuiHeadsetLogTransfer", "exitEarbudLogcatMode failed " + errCode);
        HeadsetLogTransfer.notifyState(transfer, 0);
    }
}
