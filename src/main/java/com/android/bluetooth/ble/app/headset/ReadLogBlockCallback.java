/*
 * Drives the block-by-block download of the earbud log. Each reply to a read-block command is
 * checked and its data written through HeadsetLogTransfer, and another block is requested while
 * getBlockLength is positive. When a pass finishes, the first pass queries the log state again and
 * the second stops log mode. Offsets, counts, timings and the pass counter all live in the shared
 * transfer.
 */
package com.android.bluetooth.ble.app.headset;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReadLogUploadBlockCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ReadLogUploadBlockResponse;

class ReadLogBlockCallback implements CommandCallback {

    final HeadsetLogTransfer transfer;

    ReadLogBlockCallback(HeadsetLogTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        try {
            // A reply arriving after a stop is dropped before any counter or write changes.
            if (HeadsetLogTransfer.isStopped(transfer)) {
                Log.d("MiuiHeadsetLogTransfer", "Abort, ignore msg");
                return;
            }
            ReadLogUploadBlockCmd blockCmd = (ReadLogUploadBlockCmd) commandBase;
            ReadLogUploadBlockResponse blockResp = (ReadLogUploadBlockResponse) blockCmd.getResponse();
            int deviceStatus = blockResp.getDeviceStatus();
            // Status 0 is the only success. Any other status is reported through notifyState, and
            // log mode is then stopped.
            if (deviceStatus == 0) {
                // The offset and the received count both grow by the block size. For example,
                // offset 4096 with 0 read plus a 512-byte block gives offset 4608 and 512 read.
                HeadsetLogTransfer.setBlockIndex(transfer, (HeadsetLogTransfer.getBlockIndex(transfer) + blockResp.getlogUploadBlockSize()));
                HeadsetLogTransfer.setBytesRead(transfer, (HeadsetLogTransfer.getBytesRead(transfer) + blockResp.getlogUploadBlockSize()));

                HeadsetLogTransfer.writeLogBytes(transfer, blockResp.getlogUploadBlockData());
                Log.d("MiuiHeadsetLogTransfer", "ReadLogUploadBlockResponse " + String.format("%.2f", ((float)HeadsetLogTransfer.getBytesRead(transfer) / (float)HeadsetLogTransfer.getTotalSize(transfer) * 100.0F)) + "%  offset:" + HeadsetLogTransfer.getBlockIndex(transfer) + " received:" + HeadsetLogTransfer.getBytesRead(transfer) + " next:" + transfer.getBlockLength());
                if (transfer.getBlockLength() > 0) {
                    HeadsetLogTransfer.requestLogBlock(transfer, bluetoothDeviceExt);
                } else {
                    HeadsetLogTransfer.closeLog(transfer);
                    long cost = (System.currentTimeMillis() - HeadsetLogTransfer.getStartTime(transfer)) / 1000L;
                    // retries counts finished passes. At 1 the state is queried again for another
                    // pass, and at 2 log mode is exited and the overall rate is logged against the
                    // time set after the role switch.
                    int retries = HeadsetLogTransfer.getRetries(transfer) + 1;
                    HeadsetLogTransfer.setRetries(transfer, retries);
                    if (retries == 2) {
                        HeadsetLogTransfer.stopEarbudLogcat(transfer, bluetoothDeviceExt);
                        long secous = (System.currentTimeMillis() - HeadsetLogTransfer.getLastReceiveTime(transfer)) / 1000L;
                        Log.d("MiuiHeadsetLogTransfer", "log transfer finished " + cost / 60L + "min" + cost % 60L + "s " + String.format("%.2fkbps", (float) HeadsetLogTransfer.getTotalSize(transfer) / 1024.0F / secous));
                    } else {
                        Log.d("MiuiHeadsetLogTransfer", "finish once " + cost / 60L + "min" + cost % 60L + "s " + String.format("%.2fkbps", (float)HeadsetLogTransfer.getTotalSize(transfer) / 1024.0F / (float)cost));
                        HeadsetLogTransfer.queryLogState(transfer, bluetoothDeviceExt);
                    }
                }
            } else {
                Log.d("MiuiHeadsetLogTransfer", "ReadLogUploadBlockResponse failed status:" + deviceStatus);
                HeadsetLogTransfer.notifyState(transfer, deviceStatus);
                HeadsetLogTransfer.stopEarbudLogcat(transfer, bluetoothDeviceExt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError errCode) {
        // An error closes the log and reports state 6, but it does not stop log mode on the
        // device.
        Log.d("MiuiHeadsetLogTransfer", "ReadLogUploadBlockResponse failed" + errCode);
        HeadsetLogTransfer.closeLog(transfer);
        HeadsetLogTransfer.notifyState(transfer, 6);
    }
}
