/*
 * Runnable posted to the main thread when a response matches a sent request. It passes the
 * response bytes and the owner's device to the request's callback, and does nothing when the
 * callback is null.
 */
package bluetooth.mma;

// 数据接收通知类
class DataReceivedNotifier implements Runnable {
    // 持有DataHandlerThread引用作为外部类变量
    final DataHandlerThread owner;

    // 回调接口
    final DataCallback callback;

    // 数据包对象
    final DataPacket packet;

    DataReceivedNotifier(DataHandlerThread thread, DataCallback callback, DataPacket packet) {
        this.owner = thread;
        this.callback = callback;
        this.packet = packet;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onDataReceived(DataHandlerThread.getDeviceInfo(owner).getDeviceExt(), packet.data);
        }
    }

}
