/*
 * Handles the earbud's reply to the enter-log-reading-mode command and starts the block download.
 * When reading is allowed, it stores the total length, first offset, master side and CRC flag in
 * the shared transfer, opens the log file and requests the first block. On the pass after a role
 * switch (retries 1) it first checks that the master side changed, and re-queries up to twice
 * before ending with state 7.
 */
package com.android.bluetooth.ble.app.headset;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterLogReadingModeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.EnterLogReadingModeResponse;

class StartLogcatCallback implements CommandCallback {

    final HeadsetLogTransfer transfer;

    StartLogcatCallback(HeadsetLogTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        // A null device or command is ignored, and no state is reported for it.
        if (bluetoothDeviceExt == null) return;
        if (commandBase == null) return;
        try {
            EnterLogReadingModeCmd requestCmd = (EnterLogReadingModeCmd) commandBase;
            EnterLogReadingModeResponse logReadModeResp = (EnterLogReadingModeResponse) requestCmd.getResponse();
            boolean canLog = logReadModeResp.getCanReadLogFlag();
            if (canLog) {
                if (HeadsetLogTransfer.getRetries(transfer) == 1) { // 角色切换后，主机耳仍与之前相同则切换失败，最多重试2次；不同则切换成功，直接传输。
                    if (HeadsetLogTransfer.getSide(transfer) == logReadModeResp.getmasterIsLeftOrRightFlag()) {
                        // ackCount 0 or 1 sends another query; at 2 the transfer reports 7 and
                        // stops log mode.
                        if (HeadsetLogTransfer.getAckCount(transfer) < 2) {
                            Log.d("MiuiHeadsetLogTransfer", "call role switch failed. Try again");
                            HeadsetLogTransfer.setAckCount(transfer, HeadsetLogTransfer.getAckCount(transfer) + 1);
                            HeadsetLogTransfer.queryLogState(transfer, bluetoothDeviceExt);
                        } else {
                            Log.d("MiuiHeadsetLogTransfer", "call role switch failed. End");
                            HeadsetLogTransfer.notifyState(transfer, 7);
                            HeadsetLogTransfer.stopEarbudLogcat(transfer, bluetoothDeviceExt);
                        }
                        return;
                    }

                    Log.d("MiuiHeadsetLogTransfer", "call role switch succeed,start logcat");
                    // Resets the received count and the start time for the rate that
                    // ReadLogBlockCallback logs after the second pass.
                    HeadsetLogTransfer.setBytesRead(transfer, 0);
                    HeadsetLogTransfer.setLastReceiveTime(transfer, System.currentTimeMillis());
                }

                HeadsetLogTransfer.setTotalSize(transfer, logReadModeResp.getTotaltDataLen());
                HeadsetLogTransfer.setBlockIndex(transfer, logReadModeResp.getFirstDataOffsetAddr());
                HeadsetLogTransfer.setSide(transfer, logReadModeResp.getmasterIsLeftOrRightFlag());
                // The CRC32 flag is stored as the block size. The side saved just above is what
                // the next post-switch reply is compared against.
                HeadsetLogTransfer.setBlockSize(transfer, logReadModeResp.getCRC32Flag());

                Log.d("MiuiHeadsetLogTransfer", "Total " + HeadsetLogTransfer.getTotalSize(transfer) + " side " + HeadsetLogTransfer.getSideName(transfer)  + " crc " + HeadsetLogTransfer.getBlockSize(transfer) );
                // Blocks are requested only if the file opens. Otherwise nothing further is sent
                // and this method reports no state.
                if (HeadsetLogTransfer.tryOpenLogFile(transfer)) {
                    HeadsetLogTransfer.requestLogBlock(transfer, bluetoothDeviceExt);
                }
            } else {
                Log.d("MiuiHeadsetLogTransfer", "startEarbudLogcat failed status:+" + logReadModeResp.getDeviceStatus());
                HeadsetLogTransfer.notifyState(transfer, logReadModeResp.getDeviceStatus());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError errCode) {
        Log.e("MiuiHeadsetLogTransfer", "startEarbudLogcat failed" + errCode);
        // The code 6 reported here is the same one used for read-block and role-switch errors.
        HeadsetLogTransfer.closeLog(transfer);
        HeadsetLogTransfer.notifyState(transfer, 6);
    }
}
