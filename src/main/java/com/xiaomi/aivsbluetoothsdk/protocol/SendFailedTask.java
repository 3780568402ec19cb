/*
 * Runnable that builds a send-failure BaseError tagged with the failed packet's op code. It
 * delivers the error first to the command callback, if there is one, and then always to the
 * Bluetooth base's onError. Both calls are keyed by the owner's device extension.
 */
package com.xiaomi.aivsbluetoothsdk.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;

class SendFailedTask implements Runnable {
    final DataParseThread owner;
    final BasePacket packet;
    final CommandCallback callback;

    SendFailedTask(DataParseThread dataParseThread, BasePacket basePacket, CommandCallback commandCallback) {
        this.owner = dataParseThread;
        this.packet = basePacket;
        this.callback = commandCallback;
    }

    public void run() {
        BaseError error = new BaseError(3, 12290, "send data failed.");
        // The packet must be non-null, because its op code is read before any null check.
        error.setOpCode(this.packet.getOpCode());
        CommandCallback commandCallback = this.callback;
        if (commandCallback != null) {
            commandCallback.onErrCode(DataParseThread.getDeviceInfo(this.owner).getDeviceExt(), error);
        }
        DataParseThread.getBluetoothManager(this.owner).getBluetoothBase().onError(DataParseThread.getDeviceInfo(this.owner).getDeviceExt(), error);
    }
}
