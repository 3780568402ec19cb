/*
 * Per-device front end whose constructor starts a DataHandlerThread and a WorkHandlerThread.
 * sendPacket and receivePacket post packets to the work thread, which forwards them to the data
 * thread. release quits the work thread first and then stops the data thread. After release, both
 * post methods do nothing because the work thread reference is null.
 */
package bluetooth.mma;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

public class MmaDataHandler {

    private static String TAG = "MiuiMMADataHandler";

    private DataHandlerThread dataThread;//数据处理线程
    private WorkHandlerThread workThread;//工作线程

    public MmaDataHandler(BluetoothEngineImpl engine, BluetoothDeviceInfo deviceInfo) {
        startThreads(engine, deviceInfo);//启动线程
    }

    /**
     * Used by the timer and work threads; returns null once release has run.
     */
    static DataHandlerThread getDataThread(MmaDataHandler manager) {
        return manager.dataThread;
    }

    static String getTag() {
        return TAG;
    }

    private void startThreads(BluetoothEngineImpl engine, BluetoothDeviceInfo deviceInfo) {
        // The threads are started only while no data thread exists.
        if (this.dataThread == null) {
            // 初始化数据处理线程，并启动线程
            this.dataThread = new DataHandlerThread(this, engine, deviceInfo);
            // 启动该线程
            this.dataThread.start();
            // 同时开启工作线程
            startWorkThread();
        }

    }

    private void startWorkThread() {
        if (workThread == null) {
            workThread = new WorkHandlerThread(this, "New_Work_Thread");
        }

        workThread.start();
    }

    private void stopDataThread() {
        quitWorkThread();
        if (this.dataThread != null) {
            this.dataThread.stopThread();
            this.dataThread = null;
        }

    }

    private void quitWorkThread() {
        if (workThread != null) {
            // quitSafely lets messages that are already due be handled before the looper ends.
            workThread.quitSafely();
            workThread = null;
        }

    }

    public void sendPacket(DataPacket info) {
        if (workThread != null) {
            workThread.postPacket(info);
        }

    }

    public void receivePacket(DataPacket info) {
        if (workThread != null) {
            workThread.postResponse(info);
        }

    }

    public void release() {
        XLog.w(TAG, "-stopDataHandler release-");
        this.stopDataThread();
    }
}
