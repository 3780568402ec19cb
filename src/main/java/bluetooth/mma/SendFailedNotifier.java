/*
 * Runnable posted to the main thread when a packet fails to send or is refused before sending. It
 * calls the packet's callback, if there is one, with error code 0x3002 for the owner's device.
 */
package bluetooth.mma;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;

class SendFailedNotifier implements Runnable {

    final DataHandlerThread owner;
    final DataCallback callback;

    SendFailedNotifier(DataHandlerThread owner, DataCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        // 创建错误回调对象
        BaseError failedError = new BaseError(3, 0x3002, "send data failed.");
        if (callback != null) {
            callback.onErrCode(DataHandlerThread.getDeviceInfo(owner).getDeviceExt(), failedError);
        }
    }
}
