/*
 * Handles the earbud's reply to the role-switch command used while reading logs. After a
 * successful switch it posts RetryLogRequestTask, five seconds later, on the looper of the handler
 * held by the transfer, so log reading starts again. A false flag is only logged, and a command
 * error reports state 6.
 */
package com.android.bluetooth.ble.app.headset;

import android.os.Handler;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.LogReadingModeToSwitchRoleCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.LogReadingModeToSwitchRoleResponse;

class RoleSwitchCallback implements CommandCallback {

    final HeadsetLogTransfer transfer;

    RoleSwitchCallback(HeadsetLogTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        try {
            LogReadingModeToSwitchRoleCmd switchRoleCmd = (LogReadingModeToSwitchRoleCmd) commandBase;
            LogReadingModeToSwitchRoleResponse roleResp = (LogReadingModeToSwitchRoleResponse) switchRoleCmd.getResponse();
            if (roleResp.getSucesseFlag()) {
                // If the handler reference or its target is null, nothing is scheduled and no
                // state is reported, so the transfer stops here without notice.
                if (HeadsetLogTransfer.getHandlerRef(transfer) != null && HeadsetLogTransfer.getHandlerRef(transfer).get() != null) {
                    // 延后5秒触发获取耳机日志
                    Handler handler = new Handler(((Handler)HeadsetLogTransfer.getHandlerRef(transfer).get()).getLooper());
                    // The task runs on that looper's thread, not on the thread delivering this
                    // reply.
                    handler.postDelayed(new RetryLogRequestTask(this, bluetoothDeviceExt), 5000L);
                    return;
                }
            } else {
                Log.d("MiuiHeadsetLogTransfer", "callRoleSwitch failed " + roleResp.getSucesseFlag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError errCode) {
        Log.d("MiuiHeadsetLogTransfer", "callRoleSwitch failed " + errCode);
        HeadsetLogTransfer.notifyState(transfer, 6);
    }
}
