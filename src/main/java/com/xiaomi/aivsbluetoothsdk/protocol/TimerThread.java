/*
 * Background thread that repeatedly sleeps for the given interval and then sends a timer tick to
 * the handler's DataParseThread, if one exists. It keeps going until stopTimer clears the running
 * flag, and the loop ends only after its current sleep.
 */
package com.xiaomi.aivsbluetoothsdk.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class TimerThread extends Thread {
    private boolean running;
    private long time;
    final DataHandler handler;

    TimerThread(DataHandler dataHandler, long interval) {
        super("TimerThread");
        this.handler = dataHandler;
        this.time = interval;
    }

    static boolean isRunning(TimerThread timerThread) {
        return timerThread.running;
    }

    synchronized void stopTimer() {
        this.running = false;
    }

    public void run() {
        while (this.running) {
            try {
                sleep(this.time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (DataHandler.getDataHandlerThread(this.handler) != null) {
                DataParseThread.onTimerTick(DataHandler.getDataHandlerThread(this.handler));
            }
        }
        XLog.d(DataHandler.getTag(), "TimerThread is end....name : " + getName());
    }

    public synchronized void start() {
        // This is set before the thread starts so that run does not see false and exit at once.
        this.running = true;
        super.start();
        XLog.d(DataHandler.getTag(), "TimerThread is start....name : " + getName());
    }
}
