/*
 * Handles replies to the target-info query in the OTA reconnect flow run by OtaReConnectManager.
 * If the reply succeeds and the mandatory-upgrade flag is zero, it sends a type-231 command to the
 * device asynchronously with a 2000 ms timeout, and the manager's own command callback handles the
 * answer. If the flag is non-zero and the manager is waiting for an update, the wait is cleared
 * and the reconnect is woken. A failed status, a device the manager does not know, or any error
 * code ends in failedToUpdate.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class OtaTargetInfoCallback implements CommandCallback {
    final OtaReConnectManager manager;

    OtaTargetInfoCallback(OtaReConnectManager manager) {
        this.manager = manager;
    }


    /**
     * 蓝牙数据返回
     */
    @Override
    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        switch (commandBase.getOpCode()) {
            // get target info
            case 2:
                // The cast assumes any command with opcode 2 is a GetTargetInfoCmd. Other opcodes
                // are ignored.
                GetTargetInfoCmd cmd = (GetTargetInfoCmd) commandBase;
                XLog.w(OtaReConnectManager.getTag(), "recv ... CMD_GET_TARGET_INFO :: "
                        + cmd);
                if (0 == cmd.getStatus()) {
                    // Status 0 is the only success path; its response is cast to
                    // GetTargetInfoResponse.
                    GetTargetInfoResponse response = (GetTargetInfoResponse) cmd.getResponse();
                    int isForce = response.getMandatoryUpgradeFlag();
                    if (isForce == 0) {
                    /*
                        通过rcsp协议进入升级模式
                     */
                        XLog.w(OtaReConnectManager.getTag(), "enter update mode... 0");
                        BluetoothDeviceInfo bluetoothDeviceInfo =
                                OtaReConnectManager.getEngineImpl(manager).getConnectDeviceManager().getBluetoothDeviceInfo(bluetoothDeviceExt);
                        if (bluetoothDeviceInfo != null) {
                            CommandBase enterUpdateModeCmd = OtaReConnectManager.getEngineImpl(manager).getRscpCmdsManager()
                                    .createCmdByType(bluetoothDeviceInfo, 231, null);


                            // Replies to this command go to the manager's callback, not back to
                            // this one.
                            OtaReConnectManager.getEngineImpl(manager).getRscpCmdsManager()
                                    .sendCmdAsync(bluetoothDeviceInfo, enterUpdateModeCmd, 2000, OtaReConnectManager.getCommandCallback(manager));
                        } else {
                        /*
                            设备可能断开了
                         */
                            XLog.i(OtaReConnectManager.getTag(), "Bluetooth deivceInfo is null.");
                            this.manager.failedToUpdate();
                        }
                    } else {
                        XLog.w(OtaReConnectManager.getTag(), "enter update mode... 1");
                        // The wait flag is cleared before the reconnect is woken. A later forced
                        // reply that arrives while not waiting does nothing.
                        if (OtaReConnectManager.readWaitingForUpdate(this.manager)) {
                            // force
                            XLog.e(OtaReConnectManager.getTag(), "-强制升级- >>>>> stop reconnect -----");
                            OtaReConnectManager.writeWaitingForUpdate(this.manager, false);
                            this.manager.wakeupReconnect();
                        }
                    }
                } else {
                    XLog.i(OtaReConnectManager.getTag(), "get target info response is failed.");
                    this.manager.failedToUpdate();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 蓝牙返回错误
     */
    @Override
    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError error) {
        XLog.w(OtaReConnectManager.getTag(), "mCommandCallback -onErrCode- " + error);
        // Every error code, whatever the command, marks the update as failed.
        this.manager.failedToUpdate();
    }
}
