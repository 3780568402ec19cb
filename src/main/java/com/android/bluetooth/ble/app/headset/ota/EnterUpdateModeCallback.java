/*
 * Handles the device's reply to the enter-update-mode command during a firmware update. A status
 * of 0 with a can-update flag of 0 stores the CRC32 setting, marks update mode as entered, sets
 * the total size and sends the first firmware block at the offset and length the device asked for.
 * Status 3 sends the request again. Every other outcome, including errors reported through
 * onErrCode, posts message code 5 to the controller's handler. User-facing hints are shown only
 * when the controller is not in silent mode.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.EnterUpdateModeResponse;

/**
 * Callbacks when enter update mode.
 */
class EnterUpdateModeCallback implements CommandCallback {

    final FirmwareUpdateController2 controller;

    EnterUpdateModeCallback(final FirmwareUpdateController2 controller) {
        this.controller = controller;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt device, CommandBase command) {

        FirmwareUpdateController2.logFrom(controller, "enterUpdateMode >>> status : " + command.getStatus());
        if (command.getStatus() == 0) {
            final EnterUpdateModeCmd enterUpdateModeCmd = (EnterUpdateModeCmd) command;
            // The CRC32 flag is stored before the can-update check, so it is recorded even when
            // the device then refuses update mode.
            final boolean isNeedCRC32 = ((EnterUpdateModeResponse) enterUpdateModeCmd.getResponse()).getCRC32Flag() == 1;
            FirmwareUpdateController2.setCrcEnabled(controller, isNeedCRC32);

            if (((EnterUpdateModeResponse) enterUpdateModeCmd.getResponse()).getCanUpdateFlag() == 0) {
                // 进入升级模式成功
                FirmwareUpdateController2.setUpdateModeEntered(controller, true);
                final int nextDataOffset = ((EnterUpdateModeResponse) enterUpdateModeCmd.getResponse()).getFirstDataOffsetAddr();
                final int dataLen = ((EnterUpdateModeResponse) enterUpdateModeCmd.getResponse()).getFirstDataLen();

                FirmwareUpdateController2.logFrom(controller, "enterUpdateModeCmd.getResponse()=" + ((EnterUpdateModeResponse) enterUpdateModeCmd.getResponse()).toString());
                FirmwareUpdateController2.logFrom(controller, "请保持不要移动设备，保证设备不要断电。");
                // The total size comes from the first length the device requests. For example, a
                // response asking for 512 bytes at offset 0 sets the total to 512 and sends that
                // block.
                FirmwareUpdateController2.setTotalSize(controller, dataLen);
                // 直接执行第一次数据块发送
                FirmwareUpdateController2.sendFirmwareBlockFrom(controller, device, nextDataOffset, dataLen);

                // In silent mode the first block has already been sent, so the update continues
                // and only the progress hint is skipped.
                if (FirmwareUpdateController2.isSilent(controller)) {
                    return;
                }

                FirmwareUpdateController2.showMessageFrom(controller, FirmwareUpdateController2.getActivity(controller).getResources().getString(R.string.firmware_rcsp_dual_updating_hint));
            } else {
                // 不能进入升级模式
                Log.e("FirmwareUpdateController", "进入升级模式失败");
                FirmwareUpdateController2.getHandler(controller).sendEmptyMessage(5);
                if (FirmwareUpdateController2.isSilent(controller)) {
                    return;
                }
                FirmwareUpdateController2.showMessageFrom(controller, FirmwareUpdateController2.getActivity(controller).getResources().getString(R.string.firmware_rcsp_dual_error_enter_update_mode));
            }
        } else if (command.getStatus() == 3) {
            // Status 3 sends the enter-update-mode request again for the same device. This
            // callback keeps no retry count, so each further status 3 reply sends it once more.
            FirmwareUpdateController2.enterUpdateModeFrom(controller, device);
        } else {
            // 进入升级模式命令执行失败
            Log.e("FirmwareUpdateController", "进入升级模式失败");
            FirmwareUpdateController2.getHandler(controller).sendEmptyMessage(5);
            if (FirmwareUpdateController2.isSilent(controller)) {
                return;
            }
            FirmwareUpdateController2.showMessageFrom(controller, FirmwareUpdateController2.getActivity(controller).getResources().getString(R.string.firmware_rcsp_dual_error_enter_update_mode));
        }
    }

    @Override
    public void onErrCode(final BluetoothDeviceExt bluetoothDeviceExt, final BaseError baseError) {
        Log.e("FirmwareUpdateController", baseError.toString());
        // A command-level error is handled like a refused entry: code 5 goes to the handler, then
        // the error hint is shown unless the controller is silent.
        FirmwareUpdateController2.getHandler(controller).sendEmptyMessage(5);
        if (FirmwareUpdateController2.isSilent(controller)) {
            return;
        }
        FirmwareUpdateController2.showMessageFrom(controller, FirmwareUpdateController2.getActivity(controller).getResources().getString(R.string.firmware_rcsp_dual_error_enter_update_mode));
    }
}
