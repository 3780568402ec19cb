/*
 * Buffers outgoing packets and incoming device data for one Bluetooth device and processes them on
 * a dedicated consumer thread. Callers hand packets to addSendData or addRecvData, which post them
 * through a background looper thread (WorkThread) into the blocking queue of DataHandlerThread.
 * That thread sorts items into lists of packets with and without an expected reply and of received
 * data, sends pending packets through the engine's auth channel, matches replies to sent requests,
 * forwards device-initiated commands to a register manager and expires unanswered requests. A
 * TimerThread wakes the consumer while requests await replies, so timeouts are still checked when
 * nothing arrives. The constructor starts both threads and stopDataHandler shuts them down.
 */
package com.xiaomi.bluetooth.mma.plugin;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import bluetooth.mma.MmaRegisterManager;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * handler data
 */
public class MiuiMMADataHandler {

    private static String TAG = "MiuiMMADataHandler";
    /**
     * Consumer thread that owns all packet lists; set by the constructor and cleared by
     * stopDataHandlerThread, and WorkThread and TimerThread check it for null before forwarding
     * anything.
     */
    private DataHandlerThread mDataHandlerThread;
    /**
     * Producer-side looper thread; once stopDataHandler has cleared it, addSendData and
     * addRecvData silently do nothing.
     */
    private WorkThread mWorkThread;

    public MiuiMMADataHandler(BluetoothEngineImpl engine, BluetoothDeviceInfo device) {
        // Both threads are started here, so packets can be added as soon as the constructor
        // returns.
        startDataHandlerThread(engine, device);
    }
    private void startDataHandlerThread(BluetoothEngineImpl engine, BluetoothDeviceInfo device){
        // The guard keeps a second call from starting another consumer, and the work thread is
        // started only alongside a new data thread.
        if(mDataHandlerThread == null){
            mDataHandlerThread = new DataHandlerThread(engine, device);
            mDataHandlerThread.start();
            startWorkHandler();
        }
    }

    private void stopDataHandlerThread(){
        // The work thread is quit first so no further packets are forwarded while the consumer
        // shuts down; quitSafely still delivers messages that are already due.
        stopWorkHandler();
        if(mDataHandlerThread != null){
            // stopThread clears the loop flag and notifies the waiting consumer; run then empties
            // and releases its lists and stops the timer itself.
            mDataHandlerThread.stopThread();
            mDataHandlerThread = null;
        }
    }

    public void stopDataHandler() {
        XLog.w(TAG, "-stopDataHandler release-");
        stopDataHandlerThread();
    }

    private void startWorkHandler() {
        if (mWorkThread == null) {
            mWorkThread = new WorkThread("New_Work_Thread");
        }
        mWorkThread.start();
    }

    private void stopWorkHandler() {
        if (mWorkThread != null) {
            mWorkThread.quitSafely();
            mWorkThread = null;
        }
    }

    public void addSendData(MiuiMMADataInfo dataInfo) {
        if (mWorkThread != null) {
            mWorkThread.tryToAddSendData(dataInfo);
        }
    }

    public void addRecvData(MiuiMMADataInfo rawData) {
        if (mWorkThread != null) {
            mWorkThread.tryToAddRecvData(rawData);
        }
    }

    /**
     * Holding the monitor of mQueue means this runs only while the consumer is blocked in wait,
     * because run holds that monitor at all other times, so the lists are never cleared in the
     * middle of a pass. Requests still awaiting replies are discarded without any callback.
     */
    public void ClearAllQueueMessage() {
        if (null != mDataHandlerThread) {
            synchronized (mDataHandlerThread.mQueue) {
                mDataHandlerThread.stopTimer();
                if (mDataHandlerThread.mNoResponseDataList != null) {
                    mDataHandlerThread.mNoResponseDataList.clear();
                }
                if (mDataHandlerThread.mHaveResponseDataList != null) {
                    mDataHandlerThread.mHaveResponseDataList.clear();
                }
                if (mDataHandlerThread.mReceivedDataList != null) {
                    mDataHandlerThread.mReceivedDataList.clear();
                }
                if (mDataHandlerThread.mQueue != null) {
                    mDataHandlerThread.mQueue.clear();
                }
                // Wakes the consumer so it re-evaluates the now empty lists; finding nothing to
                // send or await, handlerData stops the timer and the thread waits again.
                mDataHandlerThread.wakeUpThread();
            }
            XLog.d(TAG, "clear all queue message");
        } else {
            XLog.e(TAG, "mDataHandlerThread is null");
        }
    }


    /**
     * Heartbeat that wakes the consumer every time milliseconds, so checkHaveResponseList can
     * expire requests even when no new data arrives.
     */
    private class TimerThread extends Thread {
        private long time;
        private boolean isRunning;

        TimerThread(long time) {
            super("NewTimerThread");
            this.time = time;
        }

        @Override
        public synchronized void start() {
            // The flag is set before the thread begins so run enters its loop.
            isRunning = true;
            super.start();
            XLog.d(TAG, "NewTimerThread is start....name : " + getName());
        }

        synchronized void stopThread() {
            // Only clears the flag; the loop ends after the current sleep, so the consumer may
            // still be woken once more after a stop.
            isRunning = false;
        }

        @Override
        public void run() {
            while (isRunning) {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mDataHandlerThread != null) {
                    mDataHandlerThread.wakeUpThread();
                }

            }
            XLog.d(TAG, "NewTimerThread is end....name : " + getName());

        }

    }

    /**
     * Single consumer of the packet queue: run holds the monitor of mQueue for its whole loop and
     * releases it only inside wait, so wakeUpThread and ClearAllQueueMessage on other threads take
     * effect only while it waits.
     */
    private class DataHandlerThread extends Thread {
        private LinkedBlockingQueue<MiuiMMADataInfo> mQueue;
        /**
         * Loop flag for run; set by start, cleared by stopThread and again at the end of run.
         */
        private boolean mIsSendData;
        /**
         * True only while run has found the queue empty and is about to wait or is waiting;
         * wakeUpThread notifies only then.
         */
        private volatile boolean mIsWaiting;
        /**
         * Handler on the main looper; response, error and command callbacks are posted through it.
         */
        private Handler mUIHandler;
        private TimerThread mTimer;
        private BluetoothEngineImpl mEngineImpl;
        private BluetoothDeviceInfo mDeviceInfo;

        private ArrayList<MiuiMMADataInfo> mNoResponseDataList;//packets that expect no response
        private ArrayList<MiuiMMADataInfo> mHaveResponseDataList;//packets that expect a device response
        private ArrayList<MiuiMMADataInfo> mReceivedDataList;//data received from the device

        DataHandlerThread(BluetoothEngineImpl impl, BluetoothDeviceInfo device) {
            super("NewDataHandlerThread");
            mQueue = new LinkedBlockingQueue<MiuiMMADataInfo>();
            mNoResponseDataList = new ArrayList<MiuiMMADataInfo>();
            mHaveResponseDataList = new ArrayList<MiuiMMADataInfo>();
            mUIHandler = new Handler(Looper.getMainLooper());
            mEngineImpl = impl;
            mDeviceInfo = device;
        }

        @Override
        public synchronized void start() {
            mIsSendData = true;
            super.start();
        }

        public synchronized void stopThread() {
            XLog.w(TAG, "-stopThread-");
            mIsSendData = false;
            // Wakes run from wait so it sees the cleared flag and leaves the loop; if run is busy,
            // the flag is read at the next loop check.
            wakeUpThread();
        }

        private void startTimer(int timeOut) {
            // A timer is created only when none exists or the previous one was told to stop, so
            // handlerData can call this on every pass and only one heartbeat runs; with 500 ms the
            // consumer is woken about twice a second.
            if (null == mTimer || !mTimer.isRunning) {
                mTimer = new TimerThread(timeOut);
                mTimer.start();
            }
        }

        private void stopTimer() {
            if (mTimer != null) {
                XLog.w(TAG, "-stopTimer- >>> ");
                mTimer.stopThread();
                mTimer = null;
            }
        }


        public void tryToAddSendData(MiuiMMADataInfo dataInfo) {
            // Sent and received items share one queue; handlerQueue tells them apart later by
            // getType.
            addData(dataInfo);
        }

        public void tryToAddRecvData(MiuiMMADataInfo rawData) {
            addData(rawData);
        }


        @Override
        public void run() {
            // Because the monitor is held here, a producer's wakeUpThread call blocks until this
            // thread waits, including during a slow sendData retry.
            synchronized (mQueue) {
                while (mIsSendData) {
                    // With the queue empty, handlerData runs once and the thread then waits unless
                    // an item was queued meanwhile, so at most one packet is sent per wake-up.
                    if (mQueue.isEmpty()) {
                        mIsWaiting = true;
                        handlerData();
                        try {
                            if (mQueue.isEmpty()) {
                                mQueue.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // Each dequeued item triggers one sort and one send pass, so a burst of n
                    // items can yield up to n sends before the thread waits.
                    mIsWaiting = false;
                    handlerQueue(mQueue.poll());
                    handlerData();
                }
            }
            XLog.w(TAG, "-DataHandlerThread- exit...");
            // Once the loop has ended the send lists are released and set to null;
            // mReceivedDataList is left as it is.
            if (mNoResponseDataList != null) {
                mNoResponseDataList.clear();
                mNoResponseDataList = null;
            }
            if (mHaveResponseDataList != null) {
                mHaveResponseDataList.clear();
                mHaveResponseDataList = null;
            }
            if (mQueue != null) {
                mQueue.clear();
            }
            mIsSendData = false;

            stopTimer();
        }

        /**
         * One processing pass: dispatch received commands and match or expire replies first, then
         * send at most one pending packet. When nothing is pending but requests still await
         * replies, the 500 ms timer keeps waking the thread so timeouts are checked; otherwise the
         * timer is stopped.
         */
        private void handlerData() {
            checkResponseList();
            MiuiMMADataInfo sendInfo = obtainSendInfo();
            XLog.v(TAG, "-handlerData- dataInfo : " + (null == sendInfo ? "null" : sendInfo.toString()));
            if (null == sendInfo) {
                if (null != mHaveResponseDataList && mHaveResponseDataList.size() > 0) {
                    startTimer(500);
                } else {
                    stopTimer();
                }
            } else {
                sendData(sendInfo);
            }
        }

        private void sendData(MiuiMMADataInfo dataInfo) {
            byte[] data = dataInfo.data;
            if (null == data) {
                onSendFailed(dataInfo);
                return;
            }
            // Packets are refused unless the device authenticates with commands or has reached
            // auth stage 3; a refusal goes through onSendFailed, like a null payload.
            if (!mDeviceInfo.isAuthWithCommand() && mDeviceInfo.getAuthStage() != 3) {
                onSendFailed(dataInfo);
                return;
            }
            // Payloads over 512 bytes are only logged and still sent.
            if (data.length > 512) {
                XLog.w(TAG, "send data over communication mtu [512] limit.");
            }
            // Up to three attempts with a one-second sleep after each failure, the last one
            // included, so a packet that never goes out holds this thread, and the monitor of
            // mQueue, for about three seconds. A return of 0 counts as success.
            int ret = 0;
            int repeat = 3;
            while (repeat > 0) {
                if (null != mDeviceInfo) {
                    ret = mEngineImpl.getBluetoothAuth().sendDataToDevice(mDeviceInfo, data);
                }
                if (ret == 0) {
                    break;
                }
                repeat--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            XLog.d(TAG, "send ret : " + ret);
            if (ret != 0) {
                onSendFailed(dataInfo);
            } else {
                // A request that expects a reply stays in mHaveResponseDataList, marked sent with
                // its send time so checkHaveResponseList can match it or time it out; a packet
                // without a reply is removed from its list once sent.
                if (dataInfo.haveResponse == 1) {
                    dataInfo.setSend(true);
                    dataInfo.setSendTime(Calendar.getInstance().getTimeInMillis());
                } else {
                    if (null != mNoResponseDataList) {
                        mNoResponseDataList.remove(dataInfo);
                    }
                }

            }
        }

        /**
         * Removes the packet from whichever send list holds it, so it is not tried again, and
         * posts error 12290 to its callback on the main looper; a null callback is skipped there.
         */
        private void onSendFailed(MiuiMMADataInfo sendInfo) {
            if (sendInfo.haveResponse == 1) {
                if (null != mHaveResponseDataList) {
                    mHaveResponseDataList.remove(sendInfo);
                }
            } else {
                if (null != mNoResponseDataList) {
                    mNoResponseDataList.remove(sendInfo);
                }
            }
            final MiuiMMACommandCallback callback = sendInfo.getCallback();
            if (null != mUIHandler) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseError error = new BaseError(3, 12290, "send data failed.");
                        if (callback != null)
                            callback.onErrCode(mDeviceInfo.getDeviceExt(), error);
                    }
                });
            }
        }

        /**
         * Notifies only when run is waiting or about to wait; otherwise run finds new queue items
         * at its next loop check anyway.
         */
        private void wakeUpThread() {
            synchronized (mQueue) {
                if (mIsWaiting) {
                    mQueue.notify();
                }
            }
        }

        /**
         * Null items are ignored and yield false. The queue has no capacity bound, so put does not
         * block, and the interrupt branch only logs.
         */
        private boolean addData(MiuiMMADataInfo dataInfo) {
            boolean ret = false;
            if (dataInfo != null) {
                try {
                    mQueue.put(dataInfo);
                    ret = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                XLog.d(TAG, "-addData-  ret : " + ret);
            }
            if (ret) {
                wakeUpThread();
            }
            return ret;
        }

        /**
         * Sorts one dequeued item: type 1 is data from the device, anything else is a packet from
         * the app. App packets that expect a reply are capped at 30 entries and others at 60;
         * beyond that the packet is dropped and its callback receives a busy error, called
         * directly on this thread rather than posted to the main looper.
         */
        private void handlerQueue(MiuiMMADataInfo dataInfo) {
            if (null != dataInfo) {
                if (dataInfo.getType() == 1) {
                    // An empty received list is replaced by a fresh one rather than reused.
                    if (null == mReceivedDataList || mReceivedDataList.size() == 0) {
                        mReceivedDataList = new ArrayList<MiuiMMADataInfo>();
                    }
                    mReceivedDataList.add(dataInfo);
                    // Byte 4 of device data is read as the opcode here and in the matching code
                    // below.
                    XLog.d(TAG, "-handlerQueue- opCode : " + ((null != dataInfo.data && dataInfo.data.length > 4)
                            ? Integer.toHexString(CHexConver.byteToInt(dataInfo.data[4])) : "null"));
                    wakeUpThread();
                } else {//Data packets sent by app;
                    final MiuiMMACommandCallback callback = dataInfo.getCallback();
                    if (dataInfo.haveResponse == 1) {
                        if (null == mHaveResponseDataList) {
                            // After run has exited this list is null and the packet is dropped
                            // without any callback.
                            return;
                        }
                        if (mHaveResponseDataList.size() < 30) {
                            mHaveResponseDataList.add(dataInfo);
                        } else {
                            XLog.w(TAG, "-handlerQueue- mHaveResponseDataList is busy. drop data.");
                            if (null != callback) {
                                callback.onErrCode(mDeviceInfo.getDeviceExt() ,new BaseError(3, 12290, "System is busy"));
                            }
                        }
                    } else {
                        // A null list, as after exit, is treated like a full one and reports the
                        // busy error.
                        if (null != mNoResponseDataList && mNoResponseDataList.size() < 60) {
                            mNoResponseDataList.add(dataInfo);
                        } else {
                            XLog.w(TAG, "-handlerQueue- mNoResponseDataList is busy. drop data.");
                            if (null != callback) {
                                callback.onErrCode(mDeviceInfo.getDeviceExt(), new BaseError(3, 12290, "System is busy"));
                            }
                        }
                    }
                }
            }
        }

        //Split received data into device commands and responses
        private void checkResponseList() {
            ArrayList<MiuiMMADataInfo> responseList = new ArrayList<>();
            if (null != mReceivedDataList && mReceivedDataList.size() > 0) {
                ArrayList<MiuiMMADataInfo> commandList = new ArrayList<>();
                ArrayList<MiuiMMADataInfo> delList = new ArrayList<>();
                // A copy is iterated so entries can be removed from mReceivedDataList while
                // classifying. Commands need more than 4 bytes so that data[4] exists, and replies
                // need more than 8 because matching reads data[8]; a 6-byte packet with receive
                // type 2, for example, lands in delList and is discarded.
                ArrayList<MiuiMMADataInfo> mReceivedDataTempList = new ArrayList<>(mReceivedDataList);
                for (MiuiMMADataInfo iter : mReceivedDataTempList) {
                    if(null != iter.data && iter.getRecType() == 1 && iter.data.length > 4) {
                        commandList.add(iter);
                    } else if (null != iter.data && iter.getRecType() != 1 && iter.data.length > 8) {
                        responseList.add(iter);
                    }else{
                        //Drop received packets without complete data
                        delList.add(iter);
                    }
                }
                // Commands are handed off and removed before any reply is matched.
                if (commandList.size() > 0) {
                    checkCommandList(commandList);
                    mReceivedDataList.removeAll(commandList);
                }
                if(delList.size() > 0){
                    mReceivedDataList.removeAll(delList);
                }

                // Replies are always removed afterwards, whether or not checkHaveResponseList
                // matched them.
                checkHaveResponseList(responseList);
                mReceivedDataList.removeAll(responseList);
            } else {
                // Called with null when nothing was received, so timed-out requests are still
                // expired.
                checkHaveResponseList(null);
            }
        }

        /**
         * Runs only while at least one sent request is waiting; the caller then drops the
         * responses passed in.
         */
        private void checkHaveResponseList(final ArrayList<MiuiMMADataInfo> responseList) {
            if (null != mHaveResponseDataList && mHaveResponseDataList.size() > 0) {
                // Only requests already sent take part; unsent ones stay in the same list for
                // obtainSendInfo. The result can be empty.
                ArrayList<MiuiMMADataInfo> waitResponseList = getWaitResponseList();
                XLog.i(TAG, "-checkHaveResponseList- waitList size : " + (null == waitResponseList ? 0 : waitResponseList.size()));
                if (null != waitResponseList && waitResponseList.size() > 0) {
                    ArrayList<MiuiMMADataInfo> responseTempList = new ArrayList<MiuiMMADataInfo>();
                    ArrayList<MiuiMMADataInfo> baseTempList = new ArrayList<MiuiMMADataInfo>();
                    // One timestamp serves every timeout check in this call.
                    long now = Calendar.getInstance().getTimeInMillis();
                    if (null != responseList && responseList.size() > 0) {
                        for (final MiuiMMADataInfo response : responseList) {
                            XLog.d(TAG, "-responseList- opCode : " + response.data[4]
                                    + ", opCodesn : " + response.data[8] + ", target : " + response.targetType);
                            // If earlier replies have settled every waiting request, the method
                            // returns here, skipping the second timeout pass and leaving the
                            // remaining replies for the caller to drop.
                            if (null == waitResponseList || waitResponseList.size() <= 0) {
                                XLog.e(TAG, "-waitResponseList- is null!");
                                return;
                            }
                            // Example: a request with byte 4 = 0x02, byte 7 = 5 and target 1 is
                            // answered by a reply with byte 4 = 0x02, byte 8 = 5 and target 1 or
                            // 7. Requests checked before the match are also tested for timeout;
                            // those after it are not reached.
                            for (MiuiMMADataInfo dataInfo : waitResponseList) {
                                //A response matches when its target is 7 or equals the request target,
                                //and its opcode and opcode SN equal those of the request.
                                if (null == dataInfo) {
                                    XLog.e(TAG, "-waitResponseList- packet have no basePacket.");
                                } else if ((response.targetType == 7
                                        || response.targetType == dataInfo.targetType)
                                        && dataInfo.data[4] == response.data[4]
                                        && dataInfo.data[7] == response.data[8]) {
                                    XLog.i(TAG, "-waitResponseList- packet opCode : " + dataInfo.data[4]
                                            + ", opCodesn : " + dataInfo.data[7] + ", target : " + dataInfo.targetType);
                                    XLog.d(TAG, "-checkHaveResponseList- fond response on list.callback");
                                    // The raw reply bytes are posted to the request's callback on
                                    // the main looper; both packets are recorded for removal and
                                    // the search stops at the first match.
                                    final MiuiMMACommandCallback callback = dataInfo.getCallback();
                                    if (null != mUIHandler) {
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null)
                                                    callback.onCommandResponse(mDeviceInfo.getDeviceExt(), response.data);
                                            }
                                        });
                                    }
                                    //Finish processing it.
                                    responseTempList.add(response);
                                    baseTempList.add(dataInfo);
                                    break;
                                }
                                //enforce a minimum timeout of 500 ms
                                if (dataInfo.getTimeoutMs() < 500) {
                                    dataInfo.setTimeoutMs(500);
                                }
                                // A request past its timeout is removed even though it did not
                                // match, and the current reply is queued for removal with it.
                                // Example: sent at 1000 ms with timeout 300, raised to 500, it
                                // expires once now exceeds 1500.
                                if (now - dataInfo.getSendTime() > dataInfo.getTimeoutMs()) {
                                    dataInfo.getReSendCount();
                                    XLog.w(TAG, "wait for response timeout !!! delete data from waitlist, APP will retry!");
                                    baseTempList.add(dataInfo);
                                    responseTempList.add(response);
                                }
                            }
                            //delete req and rsp packet.
                            if (baseTempList.size() > 0) {
                                // Settled requests leave the waiting list before the next reply is
                                // examined, so each request is matched by at most one reply.
                                mHaveResponseDataList.removeAll(baseTempList);
                                baseTempList.clear();
                                waitResponseList = getWaitResponseList();
                            }
                        }

                        //delete response packet
                        if (responseTempList.size() > 0) {
                            // Matched replies leave both lists, so what remains in responseList
                            // are replies that no request claimed.
                            if (null != mReceivedDataList) {
                                responseList.removeAll(responseTempList);
                                mReceivedDataList.removeAll(responseTempList);
                            }
                        }
                        if (responseList.size() > 0) {
                            //Delete the response data that do not match the request.
                            if (null != mReceivedDataList) {
                                XLog.w(TAG, "-checkHaveResponseList- remove unused response(opCode or opCodeSN not match).");
                                mReceivedDataList.removeAll(responseList);
                            }
                        }
                    }
                    // Second pass that expires every still-waiting request past its timeout, which
                    // covers calls with no replies at all; the 500 ms timer keeps this running
                    // while requests wait. Requests removed here get no callback.
                    if (null != waitResponseList && waitResponseList.size() > 0) {
                        for (MiuiMMADataInfo dataInfo : waitResponseList) {
                            //enforce a minimum timeout of 500 ms
                            if (dataInfo.getTimeoutMs() < 500) {
                                dataInfo.setTimeoutMs(500);
                            }
                            if (now - dataInfo.getSendTime() > dataInfo.getTimeoutMs()) {
                                dataInfo.getReSendCount();
                                XLog.w(TAG, "LoopCheck waitResponseList:wait for response timeout !!! delete data from waitlist, APP will retry!");
                                baseTempList.add(dataInfo);

                            }
                        }
                        //remove the timed-out requests
                        if (baseTempList.size() > 0) {
                            mHaveResponseDataList.removeAll(baseTempList);
                        }
                    }
                }
            }
        }

        //Dispatch device commands to the registered manager
        private void checkCommandList(ArrayList<MiuiMMADataInfo> commandList) {
            XLog.i(TAG, "-checkCommandList- List size : " + (null == commandList ? 0 : commandList.size()));
            if (null != commandList && commandList.size() > 0) {
                for (final MiuiMMADataInfo iter : commandList) {
                    XLog.d(TAG, "-commandList- opCode : " + iter.data[4] + ", target : " + iter.targetType);
                    if (null != mUIHandler) {
                        // Each command is dispatched on the main looper, and the managers are
                        // looked up when the posted task runs, not when the command arrived.
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MiuiMMARegisterManager manager = MiuiMMARegisterManager.getManager();
                                // The base MMA service's engine hands them to the base register manager.
                                MmaRegisterManager baseManager = MmaRegisterManager.peekInstance();
                                // The base register manager takes the command only when its engine
                                // is this handler's engine, and it is preferred over the plugin
                                // manager; with neither present the command is dropped.
                                boolean toBase = null != baseManager && baseManager.getEngine() == mEngineImpl;
                                if (null != manager || toBase) {
                                    BluetoothDevice device = null;
                                    // Channel type 0 selects the BLE device; any other value
                                    // selects the classic (EDR) device.
                                    if (mDeviceInfo.getChannelType() == 0) {
                                        device = mDeviceInfo.getBleDevice();
                                    } else {
                                        device = mDeviceInfo.getEdrDevice();
                                    }
                                    if (toBase) {
                                        baseManager.dispatchServiceData(mDeviceInfo.getDeviceExt(), device, iter.data, iter.targetType);
                                    } else {
                                        manager.onMMAServiceData(mDeviceInfo.getDeviceExt(), device, iter.data, iter.targetType);
                                    }

                                    // Before auth stage 3, commands with opcode 0x50 or 0x51 are
                                    // dispatched a second time with target type 1, in addition to
                                    // their own target.
                                    if (mDeviceInfo.getAuthStage() != 3 &&
                                            (iter.data[4] == 0x50 || iter.data[4] == 0x51)) {
                                        if (toBase) {
                                            baseManager.dispatchServiceData(mDeviceInfo.getDeviceExt(), device, iter.data, 1);
                                        } else {
                                            manager.onMMAServiceData(mDeviceInfo.getDeviceExt(), device, iter.data, 1);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Packets without a reply have strict priority: while that list is non-empty only its
         * first unsent entry is considered, and the reply list is not examined even when the
         * result is null. Otherwise the first unsent request in the reply list is returned, so
         * several requests can be outstanding at once, sent in arrival order.
         */
        private MiuiMMADataInfo obtainSendInfo() {
            MiuiMMADataInfo info = null;
            if (null != mNoResponseDataList && mNoResponseDataList.size() > 0) {
                for (int i = 0; i < mNoResponseDataList.size(); i++) {
                    MiuiMMADataInfo dataInfo = mNoResponseDataList.get(i);
                    if (!dataInfo.isSend()) {
                        info = dataInfo;
                        break;
                    }
                }
                return info;
            }
            if (null != mHaveResponseDataList && mHaveResponseDataList.size() > 0) {
                for (int i = 0; i < mHaveResponseDataList.size(); i++) {
                    MiuiMMADataInfo dataInfo = mHaveResponseDataList.get(i);
                    if (!dataInfo.isSend()) {
                        info = dataInfo;
                        break;
                    }
                }
                return info;
            }
            return info;
        }

        /**
         * Returns null when no request is queued, otherwise the sent requests in list order, which
         * may be an empty list.
         */
        private ArrayList<MiuiMMADataInfo> getWaitResponseList() {
            ArrayList<MiuiMMADataInfo> waitList = null;
            if (null != mHaveResponseDataList && mHaveResponseDataList.size() > 0) {
                waitList = new ArrayList<MiuiMMADataInfo>();
                for (MiuiMMADataInfo iter : mHaveResponseDataList) {
                    if (iter.isSend()) {
                        waitList.add(iter);
                    }
                }

            }
            return waitList;
        }

        /**
         * Posts error 12295 to the packet's callback on the main looper.
         */
        private void callbackTimeOutError(MiuiMMADataInfo sendInfo) {
            final MiuiMMACommandCallback callback = sendInfo.getCallback();
            if (null != mUIHandler) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseError error = new BaseError(3, 12295, "waiting for response timeout.");
                        if (callback != null)
                            callback.onErrCode(mDeviceInfo.getDeviceExt(), error);
                    }
                });
            }
        }

    }


    /**
     * Background-priority looper thread that hands packets to the consumer in the order they were
     * sent, so callers of addSendData and addRecvData never wait on the consumer's monitor
     * themselves.
     */
    public class WorkThread extends HandlerThread implements Handler.Callback {
        private static final int MSG_ADD_SEND_DATA = 1;
        private static final int MSG_ADD_RECV_DATA = 2;

        private Handler mWorkHandler;

        public WorkThread(String name) {
            super(name, Process.THREAD_PRIORITY_BACKGROUND);

        }

        public Handler getWorkHandler() {
            if (mWorkHandler == null) {
                // For a started thread, getLooper blocks until the looper is prepared, so this
                // works even before onLooperPrepared has run.
                mWorkHandler = new Handler(getLooper(), this);
            }
            return mWorkHandler;
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            mWorkHandler = new Handler(getLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_ADD_SEND_DATA: {
                        MiuiMMADataInfo dataInfo = (MiuiMMADataInfo) msg.obj;
                        if (mDataHandlerThread != null) {
                            mDataHandlerThread.tryToAddSendData(dataInfo);
                        }
                        break;
                    }
                    case MSG_ADD_RECV_DATA: {
                        MiuiMMADataInfo dataInfo = (MiuiMMADataInfo) msg.obj;
                        // Null received items are skipped here; null send items reach addData,
                        // which ignores them.
                        if (mDataHandlerThread != null && dataInfo != null) {
                            mDataHandlerThread.tryToAddRecvData(dataInfo);
                        }
                        break;
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }

        public void tryToAddSendData(MiuiMMADataInfo dataInfo) {
            // The handler is created lazily in case this runs before onLooperPrepared; getLooper
            // waits for the looper in that case.
            if (mWorkHandler == null) {
                mWorkHandler = new Handler(getLooper(), this);
            }
            Message msg = mWorkHandler.obtainMessage();
            msg.what = MSG_ADD_SEND_DATA;
            msg.obj = dataInfo;
            mWorkHandler.sendMessage(msg);
        }

        public void tryToAddRecvData(MiuiMMADataInfo dataInfo) {
            if (mWorkHandler == null) {
                mWorkHandler = new Handler(getLooper(), this);
            }
            Message msg = mWorkHandler.obtainMessage();
            msg.what = MSG_ADD_RECV_DATA;
            msg.obj = dataInfo;
            mWorkHandler.sendMessage(msg);
        }


    }


}
