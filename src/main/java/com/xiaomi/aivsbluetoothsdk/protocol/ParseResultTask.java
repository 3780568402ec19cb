/*
 * Runnable that reports the outcome of parsing one command to its callback, using the device
 * extension from the owning DataParseThread's device info. A non-null command with status 0 goes
 * to onCommandResponse. A null command or any other status is reported as a parse-failure
 * BaseError.
 */
package com.xiaomi.aivsbluetoothsdk.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

class ParseResultTask implements Runnable {
    final DataParseThread owner;
    final CommandCallback callback;
    final CommandBase command;

    ParseResultTask(DataParseThread dataParseThread, CommandCallback commandCallback, CommandBase commandBase) {
        this.owner = dataParseThread;
        this.callback = commandCallback;
        this.command = commandBase;
    }

    public void run() {
        // Without a callback nothing is reported, not even the error.
        if (this.callback != null) {
            CommandBase commandBase = this.command;
            if (commandBase != null && commandBase.getStatus() == 0) {
                this.callback.onCommandResponse(DataParseThread.getDeviceInfo(this.owner).getDeviceExt(), this.command);
                return;
            }
            this.callback.onErrCode(DataParseThread.getDeviceInfo(this.owner).getDeviceExt(), new BaseError(3, 12293, "parse data failed."));
        }
    }
}
