/*
 * Handles the reply to a firmware update status query and ends the update either way. It logs the
 * command with the current thread name, then formats the time elapsed since the controller's start
 * time. A zero result marks the controller finished, posts message 9, queues message 5 with the
 * object "timeout" and asks the controller to reboot the device. Status 3 sends the query again at
 * once. Any other result or status, and any error callback, posts message 5 and shows a failure
 * text unless the controller is silent.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.os.Message;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateStatusCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.FirmwareUpdateStatusResponse;

class StatusQueryCallback implements CommandCallback {
    final FirmwareUpdateController2 controller;

    StatusQueryCallback(FirmwareUpdateController2 firmwareUpdateController2) {
        controller = firmwareUpdateController2;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        String elapsedTime;

        FirmwareUpdateController2.logFrom(controller,
                commandBase.toString() + "\tthread name=" + Thread.currentThread().getName() + "\n cmd.getStatus()=" + commandBase.getStatus());
        // Splits the elapsed time into minutes, seconds and milliseconds. For example, 125340 ms
        // gives 125 s, which is 2 minutes, 5 seconds and 340 ms, formatted below as 02:05:340
        // after a fixed label. Minutes are not wrapped, so 100 minutes prints as 100.
        long elapsedMillis = System.currentTimeMillis() - FirmwareUpdateController2.getStartTime(controller);
        long elapsedSeconds = elapsedMillis / 1000;
        int minutes = (int) (elapsedSeconds / 60);
        int seconds = (int) (elapsedSeconds % 60);
        int millis = (int) (elapsedMillis % 1000);

        // The string is built before the status is checked because every failure log below begins
        // with it.
        StringBuilder sb2 = new StringBuilder();
        sb2.append("\n\u8017\u65f6\uff1a");
        Object[] objArr = new Object[1];
        objArr[0] = minutes;
        sb2.append(String.format("%02d", objArr));
        sb2.append(":");
        Object[] objArr2 = new Object[1];
        objArr2[0] = seconds;
        sb2.append(String.format("%02d", objArr2));
        sb2.append(":");
        Object[] objArr3 = new Object[1];
        objArr3[0] = millis;
        sb2.append(String.format("%03d", objArr3));
        elapsedTime = sb2.toString();

        if (commandBase.getStatus() == 0) {
            FirmwareUpdateStatusCmd queryFirmwareStatusCMD = (FirmwareUpdateStatusCmd) commandBase;
            if (((FirmwareUpdateStatusResponse) queryFirmwareStatusCMD.getResponse()).getResult() == 0) {
                FirmwareUpdateController2.setFinished(controller, true);
                FirmwareUpdateController2.getHandler(controller).sendEmptyMessage(9);
                Message obtain = new Message();
                obtain.what = 5;
                obtain.obj = "timeout";
                // 240000 ms is four minutes. The message stays queued whatever the reboot does,
                // unless it is removed from the handler before it fires.
                FirmwareUpdateController2.getHandler(controller).sendMessageDelayed(obtain, 240000);
                // The reboot request is sent before the silent check, so it happens even when no
                // success text is shown.
                FirmwareUpdateController2.rebootDeviceFrom(controller, bluetoothDeviceExt);
                if (FirmwareUpdateController2.isSilent(controller)) {
                    return;
                }
                FirmwareUpdateController2.showMessageFrom(controller, FirmwareUpdateController2.getActivity(controller)
                        .getResources().getString(R.string.update_success));
            } else {
                // Results 1 to 5 each log their own message after the elapsed time, and any other
                // nonzero result logs a generic one. All of them then take the same failure path.
                if (((FirmwareUpdateStatusResponse) queryFirmwareStatusCMD.getResponse()).getResult() == 1) {
                    Log.e("FirmwareUpdateController", elapsedTime + "数据校验失败");
                } else if (((FirmwareUpdateStatusResponse) queryFirmwareStatusCMD.getResponse()).getResult() == 2) {
                    Log.e("FirmwareUpdateController", elapsedTime + "升级失败");
                } else if (((FirmwareUpdateStatusResponse) queryFirmwareStatusCMD.getResponse()).getResult() == 3) {
                    Log.e("FirmwareUpdateController", elapsedTime + "升级失败，加密key不匹配");
                } else if (((FirmwareUpdateStatusResponse) queryFirmwareStatusCMD.getResponse()).getResult() == 4) {
                    Log.e("FirmwareUpdateController", elapsedTime + "升级失败，升级文件出错");
                } else if (((FirmwareUpdateStatusResponse) queryFirmwareStatusCMD.getResponse()).getResult() == 5) {
                    Log.e("FirmwareUpdateController", elapsedTime + "升级失败，升级类型出错，仅code,type");
                } else {
                    Log.e("FirmwareUpdateController", elapsedTime + "升级状态为未定义");
                }
                FirmwareUpdateController2.getHandler(controller).sendEmptyMessage(5);
                if (FirmwareUpdateController2.isSilent(controller)) {
                    return;
                }
                FirmwareUpdateController2.showMessageFrom(controller, FirmwareUpdateController2.getActivity(controller)
                        .getResources().getString(R.string.update_failed));
            }
        } else if (commandBase.getStatus() == 3) {
            // Status 3 repeats the query at once with no delay or attempt count, unlike a block
            // send, which waits one second before retrying.
            FirmwareUpdateController2.getFirmwareUpdateStatusFrom(controller, bluetoothDeviceExt);
        } else {
            Log.e("FirmwareUpdateController", elapsedTime + "读取升级状态失败");
            FirmwareUpdateController2.getHandler(controller).sendEmptyMessage(5);
            if (FirmwareUpdateController2.isSilent(controller)) {
                return;
            }
            FirmwareUpdateController2.showMessageFrom(controller, FirmwareUpdateController2.getActivity(controller)
                    .getResources().getString(R.string.update_status_query_failed));
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        Log.e("FirmwareUpdateController", baseError.toString());
        // An error callback is handled like a failed read: message 5, then the status-query
        // failure text unless the controller is silent.
        FirmwareUpdateController2.getHandler(controller).sendEmptyMessage(5);
        if (FirmwareUpdateController2.isSilent(controller)) {
            return;
        }
        FirmwareUpdateController2.showMessageFrom(controller, FirmwareUpdateController2.getActivity(controller)
                .getResources().getString(R.string.update_status_query_failed));
    }
}
