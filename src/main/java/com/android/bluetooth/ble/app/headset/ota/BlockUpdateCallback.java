/*
 * Handles the device's reply to one firmware block send and picks the next step of the transfer.
 * On success it reads the next offset, length and delay from the response, adds the length to the
 * controller's running total, and posts message 8 to the controller's handler after that delay,
 * carrying the device. On status 3 it resends the same block one second later through
 * BlockRetryRunnable. Every other outcome posts message 5 and, unless the controller is silent,
 * shows an error text.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateBlockCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.FirmwareUpdateBlockResponse;

class BlockUpdateCallback implements CommandCallback {
    final FirmwareUpdateController2 controller;
    /**
     * Offset and length of the block this callback was created for; they are read only when that
     * same block is resent.
     */
    final int length;
    final int offset;

    BlockUpdateCallback(FirmwareUpdateController2 controller, int offset, int length) {
        this.controller = controller;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        try {
            // A status of 0 only moves the reply on to the result check; a nonzero result in the
            // response is still handled as a failure.
            if (commandBase.getStatus() == 0) {
                FirmwareUpdateBlockCmd firmwareUpdateBlockCmd = (FirmwareUpdateBlockCmd) commandBase;

                if (((FirmwareUpdateBlockResponse) firmwareUpdateBlockCmd.getResponse()).getResult() != 0) {
                    Log.e("FirmwareUpdateController", "firmwareUpdateBlockCmd.getResponse()=" + ((FirmwareUpdateBlockResponse)
                            firmwareUpdateBlockCmd.getResponse()).toString());
                    Log.e("FirmwareUpdateController", "\u6570\u636e\u5757\u53d1\u9001\u5931\u8d251");
                    FirmwareUpdateController2.getHandler(this.controller).sendEmptyMessage(5);
                    // Returns before building any error text when the controller is silent or
                    // there is no activity to show it on; message 5 has already been posted by
                    // then.
                    if (FirmwareUpdateController2.isSilent(controller) || FirmwareUpdateController2.getActivity(controller) == null) {
                        return;
                    }
                    String errorMessage = FirmwareUpdateController2.getErrorMessageFrom(controller,
                            ((FirmwareUpdateBlockResponse) firmwareUpdateBlockCmd.getResponse()).getResult(), 229);
                    FirmwareUpdateController2.showMessageFrom(controller, errorMessage);
                } else {
                    int nextUpdateBlockOffsetAddr = ((FirmwareUpdateBlockResponse) firmwareUpdateBlockCmd.getResponse()).getNextUpdateBlockOffsetAddr();
                    int nextUpdateBlockLen = ((FirmwareUpdateBlockResponse) firmwareUpdateBlockCmd.getResponse()).getNextUpdateBlockLen();
                    int sendDelayMs = ((FirmwareUpdateBlockResponse) firmwareUpdateBlockCmd.getResponse()).getSendDelayMs();
                    FirmwareUpdateController2.logFrom(controller, "ota progress delay:" + sendDelayMs + " ms");
                    // The total grows by each block the device asks for next; for example, a total
                    // of 4096 plus a next length of 512 gives 4608.
                    FirmwareUpdateController2.setTotalSize(controller, FirmwareUpdateController2.getTotalSize(controller) + nextUpdateBlockLen);
                    // The message carries the offset in arg1, the length in arg2 and the device in
                    // obj. It is delayed by the device-supplied sendDelayMs, so a value of 20
                    // sends it 20 ms later.
                    FirmwareUpdateController2.getHandler(controller).sendMessageDelayed(
                            FirmwareUpdateController2.getHandler(controller).obtainMessage(8, nextUpdateBlockOffsetAddr, nextUpdateBlockLen, bluetoothDeviceExt),
                            sendDelayMs);
                }
            } else if (commandBase.getStatus() == 3) {
                // The retry resends the block this callback holds, not a new one. Nothing here
                // counts attempts, so each repeated status 3 schedules another one-second retry.
                FirmwareUpdateController2.getHandler(controller).postDelayed(new BlockRetryRunnable(this, bluetoothDeviceExt), 1000);
            } else {
                Log.e("FirmwareUpdateController", "\u6570\u636e\u5757\u53d1\u9001\u5931\u8d252");
                FirmwareUpdateController2.getHandler(controller).sendEmptyMessage(5);
                if (FirmwareUpdateController2.isSilent(controller)) {
                    return;
                }
                FirmwareUpdateController2.showMessageFrom(controller, FirmwareUpdateController2.getActivity(controller)
                        .getResources().getString(R.string.update_data_send_failed));
            }
        } catch (Exception e) {
            // Exceptions, including a reply of an unexpected type, are logged and swallowed, and
            // no handler message is posted for them.
            e.printStackTrace();
            Log.e("FirmwareUpdateController", "onCommandResponse error:" + e);
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        Log.e("FirmwareUpdateController", baseError.toString());
        // An error callback ends the transfer the same way as a failed result: message 5 first,
        // then the failure text unless the controller is silent or has no activity.
        FirmwareUpdateController2.getHandler(controller).sendEmptyMessage(5);
        if (FirmwareUpdateController2.isSilent(controller) || FirmwareUpdateController2.getActivity(controller) == null) {
            return;
        }
        FirmwareUpdateController2.showMessageFrom(controller, FirmwareUpdateController2.getActivity(controller)
                .getResources().getString(R.string.update_data_send_failed));
    }
}
