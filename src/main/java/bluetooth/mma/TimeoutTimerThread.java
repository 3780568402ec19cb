/*
 * Periodic wake-up thread: after each sleep of the given interval, it wakes its handler's data
 * thread so timeouts are rechecked. It runs until cancel clears running. The flag is read only
 * after each sleep and wake-up, so one more wake-up can follow cancel. DataHandlerThread starts it
 * with 500 ms while requests await responses.
 */
package bluetooth.mma;

import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

// 超时定时器线程
class TimeoutTimerThread extends Thread {
    // 线程运行标志
    private boolean running;
    // 休眠间隔时间
    private long interval;

    // 引用MmaDataHandler外部类
    final MmaDataHandler manager;

    TimeoutTimerThread(MmaDataHandler dataHandler, long time) {
        super("NewTimerThread");
        this.manager = dataHandler;
        this.interval = time;
    }

    static boolean isRunning(TimeoutTimerThread thread) {
        return thread.running;
    }

    synchronized void cancel() {
        this.running = false;
    }

    @Override
    public void run() {
        // 每间隔interval休眠一次，然后唤醒数据处理线程，将running置false时，线程结束
        while (running) {
            try {
                // 休眠interval毫秒
                Thread.sleep(this.interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The wake-up is skipped once the handler is released and its data thread is null.
            if (MmaDataHandler.getDataThread(manager) != null) {
                // 唤醒数据处理线程
                DataHandlerThread.wakeUp(MmaDataHandler.getDataThread(manager));
            }
        }
        XLog.d(MmaDataHandler.getTag(), "NewTimerThread is end....name : " + this.getName());
    }

    @Override
    public synchronized void start() {
        // running is set before super.start() so the loop condition holds on its first check.
        running = true;
        super.start();
        XLog.d(MmaDataHandler.getTag(), "NewTimerThread is start....name : " + this.getName());
    }
}
