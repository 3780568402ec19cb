/*
 * Reports a wait for a command's response that has timed out, as a BaseError with code 12295 and
 * category 3. The error goes first to that command's callback, if there is one, and then to the
 * manager's device-wide listener, both keyed by the owning parse thread's device.
 */
package com.xiaomi.aivsbluetoothsdk.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;

class TimeoutTask implements Runnable {
    final DataParseThread owner;
    final CommandCallback callback;

    TimeoutTask(DataParseThread dataParseThread, CommandCallback commandCallback) {
        this.owner = dataParseThread;
        this.callback = commandCallback;
    }

    /**
     * Both listeners get the same error instance, so a change one of them makes to it is visible
     * to the other.
     */
    public void run() {
        // Unlike a send failure, this error carries no opcode.
        BaseError error = new BaseError(3, 12295, "waiting for response timeout.");
        CommandCallback commandCallback = this.callback;
        if (commandCallback != null) {
            commandCallback.onErrCode(DataParseThread.getDeviceInfo(this.owner).getDeviceExt(), error);
        }
        // The device-wide listener is always told, after the per-command callback.
        DataParseThread.getBluetoothManager(this.owner).getBluetoothBase().onError(DataParseThread.getDeviceInfo(this.owner).getDeviceExt(), error);
    }
}
