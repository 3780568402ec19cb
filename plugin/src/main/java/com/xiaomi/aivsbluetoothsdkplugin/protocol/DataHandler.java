/*
 * Queues outgoing command packets and incoming byte chunks for one Bluetooth device, sends them
 * one at a time and matches replies back to the commands that asked for them. Callers hand items
 * to addSendData or addRecvData, which post them to a background HandlerThread; that thread only
 * puts them on a blocking queue owned by a single loop thread. The loop thread holds the queue's
 * monitor except while waiting. On each pass it parses received bytes into packets, files outgoing
 * items into lists of commands with and without an expected reply, sends the next unsent one, and
 * checks sent ones for replies or timeouts. Results and errors reach callbacks through the main
 * looper, and while replies are pending a timer thread wakes the loop every 500 ms. The
 * constructor starts the threads and stopDataHandler stops them, after which add calls are
 * ignored.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMARegisterManager;

import bluetooth.mma.MmaRegisterManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class DataHandler {

    private static String TAG = "DataHandler";

    private DataHandlerThread mDataHandlerThread;
    private WorkThread mWorkThread;

    /**
     * Entry point for raw bytes from the device. Each chunk becomes a DataInfo of type 1, which
     * handlerQueue treats as received data to parse, and it travels through the same work thread
     * as outgoing items. A device with no send handler is only logged; its bytes are still queued.
     */
    private CommonUtil.AddDataToParse mAddDataToParse = new CommonUtil.AddDataToParse() {
        @Override
        public void addData(BluetoothDeviceInfo deviceInfo, byte[] data) {
            DataInfo dataInfo = new DataInfo();
            dataInfo.setType(1);
            dataInfo.setRecvData(data);
            if (deviceInfo.getSendDataHandler() == null) {
                XLog.e(TAG, "ERROR !!!! no data handler !!!! ");
            }
            addRecvData(dataInfo);
        }
    };

    /**
     * Bytes passed to this callback after stopDataHandler are dropped, because addRecvData then
     * finds no work thread.
     */
    public CommonUtil.AddDataToParse getRecvDataInterFace() {
        return mAddDataToParse;
    }

    /**
     * The threads start here, so the handler is live as soon as it exists; one instance serves one
     * device and one engine.
     */
    public DataHandler(BluetoothEngineImpl engineImpl, BluetoothDeviceInfo deviceInfo) {
        startDataHandlerThread(engineImpl, deviceInfo);
    }

    /**
     * The loop thread starts before the work thread, so any item the work thread hands over finds
     * a running loop. The null check makes a second call do nothing.
     */
    private void startDataHandlerThread(BluetoothEngineImpl engineImpl, BluetoothDeviceInfo deviceInfo) {
        if (mDataHandlerThread == null) {
            mDataHandlerThread = new DataHandlerThread(engineImpl, deviceInfo);
            mDataHandlerThread.start();
            startWorkHandler();
        }
    }

    /**
     * The work thread is stopped first so no new item reaches the loop thread while it is told to
     * exit.
     */
    private void stopDataHandlerThread() {
        stopWorkHandler();
        if (mDataHandlerThread != null) {
            mDataHandlerThread.stopThread();
            mDataHandlerThread = null;
        }
    }

    /**
     * No method starts the threads again, so the instance is finished after this call.
     */
    public void stopDataHandler() {
        XLog.w(TAG, "-stopDataHandler release-");
        stopDataHandlerThread();
    }

    /**
     * Calls the loop thread object directly on the caller's thread, without the work thread, so it
     * needs mDataHandlerThread to be non-null: between construction and stopDataHandler.
     */
    public void setSendDataFlag(DataInfo dataInfo) {
        mDataHandlerThread.setSendDataFlag(dataInfo);
    }

    /**
     * Serialises hand-offs from any caller thread onto one background thread. Each add becomes a
     * Message, and handleMessage forwards it to the loop thread's queue in arrival order.
     */
    public class WorkThread extends HandlerThread implements Handler.Callback {

        private static final int MSG_ADD_SEND_DATA = 1;
        private static final int MSG_ADD_RECV_DATA = 2;

        private Handler mWorkHandler;

        public WorkThread(String name) {
            super(name, Process.THREAD_PRIORITY_BACKGROUND);
        }

        /**
         * HandlerThread.getLooper blocks until the looper is prepared, so a handler can be built
         * here even before onLooperPrepared runs.
         */
        public Handler getWorkHandler() {
            if (mWorkHandler == null) {
                mWorkHandler = new Handler(getLooper(), this);
            }
            return mWorkHandler;
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // Replaces any handler made earlier by the lazy paths. Both use the same looper and
            // callback, so messages already sent through the old one are still delivered here.
            mWorkHandler = new Handler(getLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                DataInfo dataInfo;
                switch (msg.what) {
                    case MSG_ADD_SEND_DATA:
                        dataInfo = (DataInfo) msg.obj;
                        // mDataHandlerThread is read from the outer object; once stopDataHandler
                        // has cleared it, messages still pending are dropped here.
                        if (mDataHandlerThread != null) {
                            mDataHandlerThread.tryToAddSendData(dataInfo);
                        }
                        break;
                    case MSG_ADD_RECV_DATA:
                        dataInfo = (DataInfo) msg.obj;
                        if (mDataHandlerThread != null && dataInfo != null) {
                            mDataHandlerThread.tryToAddRecvData(dataInfo);
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }

        /**
         * Runs on the caller's thread and only posts; only the work thread touches the loop
         * thread's queue.
         */
        public void tryToAddSendData(DataInfo dataInfo) {
            if (mWorkHandler == null) {
                mWorkHandler = new Handler(getLooper(), this);
            }
            Message msg = mWorkHandler.obtainMessage();
            msg.what = MSG_ADD_SEND_DATA;
            msg.obj = dataInfo;
            mWorkHandler.sendMessage(msg);
        }

        public void tryToAddRecvData(DataInfo dataInfo) {
            if (mWorkHandler == null) {
                mWorkHandler = new Handler(getLooper(), this);
            }
            Message msg = mWorkHandler.obtainMessage();
            msg.what = MSG_ADD_RECV_DATA;
            msg.obj = dataInfo;
            mWorkHandler.sendMessage(msg);
        }

    }

    /**
     * Thread.start throws if called twice on one object; the guard in startDataHandlerThread makes
     * this run once per instance.
     */
    private void startWorkHandler() {
        if (mWorkThread == null) {
            mWorkThread = new WorkThread("Work_Thread");
        }
        mWorkThread.start();
    }

    private void stopWorkHandler() {
        if (mWorkThread != null) {
            // quitSafely lets messages already due be handled before the looper ends; addSendData
            // and addRecvData skip posting once the field is null.
            mWorkThread.quitSafely();
            mWorkThread = null;
        }
    }

    /**
     * Only posts. Whether the item is filed, sent or dropped because a list is full is decided
     * later on the loop thread.
     */
    public void addSendData(DataInfo info) {
        if (mWorkThread != null) {
            mWorkThread.tryToAddSendData(info);
        }
    }

    public void addRecvData(DataInfo info) {
        if (mWorkThread != null) {
            mWorkThread.tryToAddRecvData(info);
        }
    }

    /**
     * Single consumer that owns all send and reply state. The run loop reads and changes every
     * list below, and setSendDataFlag also changes the two outgoing lists from the caller's
     * thread.
     */
    private class DataHandlerThread extends Thread {

        /**
         * Also serves as the monitor. run holds it for the whole loop and releases it only inside
         * wait, so a notify from wakeUpThread can only get in while the loop is waiting.
         */
        private LinkedBlockingQueue<DataInfo> mQueue = new LinkedBlockingQueue<>();
        /**
         * The same buffer is passed to ProtocolHelper.findPacketData for every received chunk, so
         * it lasts across chunks for the thread's lifetime.
         */
        private ByteBuffer cacheBuffer = ByteBuffer.allocate(4096);

        private BluetoothDeviceInfo deviceInfo;
        private BluetoothEngineImpl mEngineImpl;

        /**
         * Outgoing items that expect no reply, capped at 60. Each stays here until its send
         * succeeds or fails.
         */
        private CopyOnWriteArrayList<DataInfo> noResponseDataList = new CopyOnWriteArrayList<>();
        /**
         * Outgoing items that expect a reply, capped at 30. Each stays through send and wait until
         * its reply arrives, it times out after resends, or its send fails.
         */
        private CopyOnWriteArrayList<DataInfo> haveResponseDataList = new CopyOnWriteArrayList<>();
        /**
         * Callbacks and error reports are posted through this handler so they run on the main
         * thread, not the loop thread.
         */
        private Handler mUIHandler = new Handler(Looper.getMainLooper());

        /**
         * Parsed incoming packets not yet consumed by checkResponseList.
         */
        private CopyOnWriteArrayList<BasePacket> mReceiveDataList;
        private TimerThread mTimer;

        /**
         * Loop condition, cleared by stopThread from another thread, hence volatile.
         */
        private volatile boolean isSendData;
        /**
         * True only while the loop has found the queue empty, so wakeUpThread skips the monitor
         * while the loop is busy.
         */
        private volatile boolean isWaiting;

        public DataHandlerThread(BluetoothEngineImpl engineImpl, BluetoothDeviceInfo deviceInfo) {
            super("DataHandlerThread");
            this.mEngineImpl = engineImpl;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public synchronized void start() {
            // Set before super.start so the loop's first check does not exit at once.
            isSendData = true;
            super.start();
        }

        public synchronized void stopThread() {
            XLog.w(TAG, "-stopThread-");
            isSendData = false;
            wakeUpThread();
        }

        /**
         * Keeps one timer at a time: while one is running, further calls leave it as it is, even
         * with a different delay.
         */
        private void startTimer(int delay) {
            if (mTimer == null || !mTimer.isRunning) {
                mTimer = new TimerThread(delay);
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

        public void tryToAddSendData(DataInfo dataInfo) {
            addData(dataInfo);
        }

        public void tryToAddRecvData(DataInfo dataInfo) {
            addData(dataInfo);
        }

        /**
         * Each pass either files one queued item and then runs a send/check step, or finds the
         * queue empty, runs that step and waits. Each step sends at most one item.
         */
        @Override
        public void run() {
            synchronized (mQueue) {
                while (isSendData) {
                    if (mQueue.isEmpty()) {
                        isWaiting = true;
                        handlerData();
                        try {
                            // A stop that came after the loop's check found isWaiting false and
                            // sent no notify, so the flag is read again before waiting.
                            if (isSendData && mQueue.isEmpty()) {
                                mQueue.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isWaiting = false;
                        // poll returns an item here, since only this thread removes from the queue
                        // and it was just seen non-empty.
                        handlerQueue(mQueue.poll());
                        handlerData();
                    }
                }
            }

            XLog.w(TAG, "-DataHandlerThread- exit...");
            // Nulling the lists, not just clearing them, turns every null-guarded use below into a
            // no-op after exit.
            if (noResponseDataList != null) {
                noResponseDataList.clear();
                noResponseDataList = null;
            }
            if (haveResponseDataList != null) {
                haveResponseDataList.clear();
                haveResponseDataList = null;
            }
            if (mQueue != null) {
                mQueue.clear();
            }

            isSendData = false;
            // Without this the timer would keep waking a thread that has exited.
            stopTimer();
        }

        /**
         * One step of the loop. It first consumes parsed input and expired waits, then sends the
         * earliest unsent item, if any.
         */
        private void handlerData() {
            checkResponseList();
            DataInfo dataInfo = obtainSendInfo();
            XLog.v(TAG, "-handlerData- dataInfo : " + (dataInfo == null ? "null" : dataInfo.toString()));
            if (dataInfo == null) {
                // Nothing to send but replies pending: the 500 ms timer keeps waking the loop, so
                // checkHaveResponseList finds timeouts even when no data arrives.
                if (haveResponseDataList.size() > 0) {
                    startTimer(500);
                } else {
                    stopTimer();
                }
            } else {
                sendData(dataInfo);
            }
        }

        /**
         * Packs the packet and sends it on the device's link with up to three tries. The tries and
         * sleeps run while holding the queue monitor, so another thread's wakeUpThread, which
         * locks the monitor when isWaiting is set, waits until the send finishes.
         */
        private void sendData(DataInfo dataInfo) {
            byte[] data = null;

            data = ProtocolHelper.packSendBasePacket(dataInfo.getBasePacket());
            // Sending needs a packed packet and an authenticated device: either authentication is
            // done by command, or the auth stage equals 3. If either check fails, the item is
            // reported failed without trying the link.
            if (data == null || !(deviceInfo.isAuthWithCommand() ? true : deviceInfo.getAuthStage() == 3)) {
                onSendFailed(dataInfo);
            } else {
                // Oversize data is still sent; only a warning is logged.
                if (data.length > 512) {
                    XLog.w(TAG, "send data over communication mtu [512] limit.");
                }
                int ret = 0;
                // The one-second sleep follows every failed try, including the last, so three
                // failures take about three seconds. A try that throws skips its sleep and leaves
                // ret as it was.
                for (int i = 0; i < 3; i++) {
                    try {
                        if (deviceInfo != null) {
                            // Channel type 0 selects the BLE device; any other value selects the
                            // EDR device.
                            BluetoothDevice device = deviceInfo.getChannelType() == 0
                                    ? deviceInfo.getBleDevice() : deviceInfo.getEdrDevice();
                            // The base MMA service's engine sends through the base register manager.
                            MmaRegisterManager baseManager = MmaRegisterManager.peekInstance();
                            // A true result maps to 0 and false to 5, so only 0 counts as success
                            // below.
                            ret = (null != baseManager && baseManager.getEngine() == mEngineImpl
                                    ? baseManager.sendData(device, data, 0x01)
                                    : MiuiMMARegisterManager.getInstance(mEngineImpl.getContext()).sendMMAServiceData(device, data, 0x01)) ? 0 : 5;
                        }

                        if (ret == 0) {
                            break;
                        }

                        sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                XLog.d(TAG, "send ret : " + ret);
                if (ret != 0) {
                    onSendFailed(dataInfo);
                } else {
                    // An item that expects a reply stays in its list, marked sent, with the time
                    // its timeout is measured from. An item that does not expect one is done and
                    // leaves its list.
                    if (dataInfo.getBasePacket().getHasResponse() == 1) {
                        dataInfo.setSend(true);
                        dataInfo.setSendTime(Calendar.getInstance().getTimeInMillis());
                    } else {
                        if (noResponseDataList != null) {
                            noResponseDataList.remove(dataInfo);
                        }
                    }
                }
            }
        }

        /**
         * Marks data sent through another path and files it under the same 30/60 caps as
         * handlerQueue. Over the cap it is dropped with a log only, and no error is reported. The
         * loop is woken so that a pass starts the timeout timer for it.
         */
        public void setSendDataFlag(DataInfo dataInfo) {
            if (dataInfo.getBasePacket().getHasResponse() == 1) {
                dataInfo.setSend(true);
                dataInfo.setSendTime(Calendar.getInstance().getTimeInMillis());
            } else {
                if (noResponseDataList != null) {
                    noResponseDataList.remove(dataInfo);
                }
            }
            if (dataInfo.getBasePacket() != null) {
                if (dataInfo.getBasePacket().getHasResponse() == 1) {
                    if (haveResponseDataList != null) {
                        if (haveResponseDataList.size() < 30) {
                            haveResponseDataList.add(dataInfo);
                        } else {
                            XLog.w(TAG, "-handlerQueue- haveResponseDataList is busy. drop data.");
                        }
                    }
                } else {
                    if (noResponseDataList != null && noResponseDataList.size() < 60) {
                        noResponseDataList.add(dataInfo);
                    } else {
                        XLog.w(TAG, "-handlerQueue- noResponseDataList is busy. drop data.");
                    }
                }
            }
            wakeUpThread();
        }

        /**
         * Drops the item from whichever list its reply flag points to. It then reports error
         * 12290, tagged with the packet's opcode, to the item's callback and the engine's error
         * listener on the main thread. An item with no packet is neither removed nor reported.
         */
        private void onSendFailed(DataInfo dataInfo) {
            BasePacket packet = dataInfo.getBasePacket();
            if (packet == null) {
                return;
            }
            if (packet.getHasResponse() == 1) {
                if (haveResponseDataList != null) {
                    haveResponseDataList.remove(dataInfo);
                }
            } else {
                if (noResponseDataList != null) {
                    noResponseDataList.remove(dataInfo);
                }
            }

            // The callback is read now, on the loop thread, and used later inside the posted
            // runnable.
            CommandCallback callback = dataInfo.getCallback();
            if (mUIHandler != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseError error = new BaseError(3, 12290, "send data failed.");
                        error.setOpCode(packet.getOpCode());
                        if (callback != null) {
                            callback.onErrCode(deviceInfo.getDeviceExt(), error);
                        }
                        mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), error);
                    }
                });
            }
        }

        /**
         * When the loop is not waiting, no notify is needed: its next isEmpty check picks up
         * anything newly queued.
         */
        private void wakeUpThread() {
            if (isWaiting) {
                synchronized (mQueue) {
                    mQueue.notify();
                }
            }
        }

        /**
         * Runs on the work thread. put on this unbounded queue does not block, and a null item is
         * neither queued nor woken for.
         */
        private boolean addData(DataInfo info) {
            boolean ret = false;
            if (info != null) {
                try {
                    mQueue.put(info);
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
         * Type 1 items are received bytes and are parsed into packets; any other type is an
         * outgoing item filed by its reply flag. If a list is full the item is dropped, and error
         * 12290 "System is busy" goes to the engine only, not to the item's callback. For example,
         * with 30 items already awaiting replies, the 31st is refused.
         */
        private void handlerQueue(DataInfo dataInfo) {
            if (dataInfo != null) {
                if (dataInfo.getType() == 1) {
                    CopyOnWriteArrayList<BasePacket> list = new CopyOnWriteArrayList<>(ProtocolHelper.findPacketData(cacheBuffer, dataInfo.getRecvData()));
                    // An empty list is replaced by the new one rather than appended to.
                    if (mReceiveDataList == null || mReceiveDataList.size() == 0) {
                        mReceiveDataList = list;
                    } else {
                        mReceiveDataList.addAll(list);
                    }
                    for (BasePacket packet : list) {
                        XLog.d(TAG, "-handlerQueue- opCode : " + Integer.toHexString(packet.getOpCode()));
                    }
                    wakeUpThread();
                } else {
                    if (dataInfo.getBasePacket() != null) {
                        if (dataInfo.getBasePacket().getHasResponse() == 1) {
                            if (haveResponseDataList != null) {
                                if (haveResponseDataList.size() < 30) {
                                    haveResponseDataList.add(dataInfo);
                                } else {
                                    XLog.w(TAG, "-handlerQueue- haveResponseDataList is busy. drop data.");
                                    mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(),
                                            new BaseError(3, 12290, "System is busy"));
                                }
                            }
                        } else {
                            if (noResponseDataList != null && noResponseDataList.size() < 60) {
                                noResponseDataList.add(dataInfo);
                            } else {
                                XLog.w(TAG, "-handlerQueue- noResponseDataList is busy. drop data.");
                                mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(),
                                        new BaseError(3, 12290, "System is busy"));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Sorts parsed packets. Those for which packSendBasePacket returns non-null and whose type
         * is 1 go straight to the SDK command manager. Other packets that pass that check are kept
         * as replies to match, and packets that fail it are discarded. With no input,
         * checkHaveResponseList still runs so timeouts are checked.
         */
        private void checkResponseList() {
            CopyOnWriteArrayList<BasePacket> responseList = new CopyOnWriteArrayList<>();
            if (mReceiveDataList != null && mReceiveDataList.size() > 0) {

                CopyOnWriteArrayList<BasePacket> rmList = new CopyOnWriteArrayList<>();
                CopyOnWriteArrayList<BasePacket> mInvalidReceiveDataList = new CopyOnWriteArrayList<>();

                // Iterates a copy so the removals below do not disturb the loop.
                CopyOnWriteArrayList<BasePacket> receiveList = new CopyOnWriteArrayList<>(mReceiveDataList);
                for (BasePacket packet : receiveList) {
                    if (ProtocolHelper.packSendBasePacket(packet) != null) {
                        if (packet.getType() == 1) {
                            mEngineImpl.getRscpCmdsManager()
                                    .proccessCommandInSdk(deviceInfo, ProtocolHelper.convert2Command(null, packet), packet);
                            rmList.add(packet);
                        } else {
                            responseList.add(packet);
                        }
                    } else {
                        mInvalidReceiveDataList.add(packet);
                    }
                }
                if (!rmList.isEmpty()) {
                    mReceiveDataList.removeAll(rmList);
                }
                if (mInvalidReceiveDataList.size() > 0) {
                    mReceiveDataList.removeAll(mInvalidReceiveDataList);
                }
                checkHaveResponseList(responseList);
                // Replies are removed whether or not they matched, so an unmatched or late reply
                // is never matched on a later pass.
                mReceiveDataList.removeAll(responseList);
            } else {
                checkHaveResponseList(null);
            }
        }

        /**
         * Only items marked sent are considered. Each reply is matched by opcode and opcode
         * sequence number to the first waiting item with both equal. The wait list is rebuilt
         * after each removal, so a command is answered at most once.
         */
        private void checkHaveResponseList(CopyOnWriteArrayList<BasePacket> responseList) {
            if (haveResponseDataList != null && haveResponseDataList.size() > 0) {
                CopyOnWriteArrayList<DataInfo> rmList;
                CopyOnWriteArrayList<BasePacket> rmPacketList;
                CopyOnWriteArrayList<DataInfo> waitList = new CopyOnWriteArrayList<>(getWaitResponseList());

                XLog.i(TAG, "-checkHaveResponseList- waitList size : " + waitList.size());
                if (waitList.size() > 0) {
                    rmPacketList = new CopyOnWriteArrayList<>();
                    rmList = new CopyOnWriteArrayList<>();
                    int timeOutMs;
                    long currTime = Calendar.getInstance().getTimeInMillis();
                    if (responseList != null && responseList.size() > 0) {
                        for (BasePacket resPacket : responseList) {

                            XLog.d(TAG, "-responseList- opCode : " +
                                    resPacket.getOpCode() + ", sn : " + resPacket.getOpCodeSn());

                            if (waitList.size() <= 0) {
                                // 已经等待完毕，不需要再增加超时
                                XLog.e(TAG, "-waitResponseList- is null!");
                                return;
                            }

                            for (DataInfo info : waitList) {
                                BasePacket sendPacket = info.getBasePacket();
                                if (sendPacket == null) {
                                    XLog.e(TAG, "-waitResponseList- packet have no basePacket.");
                                } else {
                                    XLog.i(TAG, "-waitResponseList- packet opCode : " + sendPacket.getOpCode() +
                                            ", packet sn : " + sendPacket.getOpCodeSn());
                                    if (sendPacket.getOpCode() == resPacket.getOpCode() &&
                                            sendPacket.getOpCodeSn() == resPacket.getOpCodeSn()) {
                                        XLog.d(TAG, "-checkHaveResponseList- fond response on list.callback");
                                        CommandCallback callback = info.getCallback();
                                        // The sent packet's command is combined with the reply
                                        // packet, and the SDK command manager sees it before the
                                        // callback, which runs later on the main thread. A null
                                        // command or a nonzero status gives the callback error
                                        // 12293 instead of a response.
                                        final CommandBase commandBase = ProtocolHelper.convert2Command(sendPacket.getCommandBase(), resPacket);
                                        mEngineImpl.getRscpCmdsManager().proccessCommandInSdk(deviceInfo, commandBase, resPacket);
                                        if (mUIHandler != null) {
                                            mUIHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (callback != null) {
                                                        if ((commandBase != null) && commandBase.getStatus() == 0) {
                                                            callback.onCommandResponse(deviceInfo.getDeviceExt(), commandBase);
                                                        } else {
                                                            callback.onErrCode(deviceInfo.getDeviceExt(),
                                                                    new BaseError(3, 12293, "parse data failed."));
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                        rmPacketList.add(resPacket);
                                        rmList.add(info);
                                        break;
                                    }
                                }
                                // Items scanned before the match for this reply also get their
                                // timeout tested here. The wait is at least 500 ms and the raised
                                // value is stored back. Example: a timeout of 200 becomes 500;
                                // sent at t=1000, at t=1600 the elapsed 600 ms exceeds it.
                                timeOutMs = info.getTimeoutMs();
                                if (timeOutMs < 500) {
                                    timeOutMs = 500;
                                    info.setTimeoutMs(timeOutMs);
                                }

                                if ((currTime - info.getSendTime()) > timeOutMs) {
                                    int reSendCount = info.getReSendCount();
                                    XLog.w(TAG, "wait for response timeout !!! reSend count : " + reSendCount);
                                    // reSendCount counts resends. Below 3 the item is marked
                                    // unsent, so obtainSendInfo sends it again and sendData gives
                                    // it a fresh send time. At 3, the next timeout reports error
                                    // 12295 and removes the item.
                                    if (reSendCount >= 3) {
                                        XLog.e(TAG, "retry count over time, callbackTimeOutError.");
                                        callbackTimeOutError(info);
                                        rmPacketList.add(resPacket);
                                        rmList.add(info);
                                    } else {
                                        reSendCount++;
                                        info.setReSendCount(reSendCount);
                                        info.setSend(false);
                                    }
                                }
                            }
                            if (rmList.size() > 0) {
                                haveResponseDataList.removeAll(rmList);
                                rmList.clear();
                                waitList = new CopyOnWriteArrayList<>(getWaitResponseList());
                            }
                        }
                        // Matched replies leave both lists; whatever remains in responseList
                        // matched nothing and is dropped next.
                        if (rmPacketList.size() > 0 && mReceiveDataList != null) {
                            responseList.removeAll(rmPacketList);
                            mReceiveDataList.removeAll(rmPacketList);
                        }

                        if (responseList.size() > 0 && mReceiveDataList != null) {
                            XLog.w(TAG, "-checkHaveResponseList- remove unused response(opCode or opCodeSN not match).");
                            mReceiveDataList.removeAll(responseList);
                        }
                    }
                    // Timeout pass over the items still waiting. With no replies this is the only
                    // check, which is why the timer keeps waking the loop.
                    if (waitList.size() > 0) {
                        for (DataInfo info : waitList) {
                            timeOutMs = info.getTimeoutMs();
                            if (timeOutMs < 500) {
                                timeOutMs = 500;
                                info.setTimeoutMs(timeOutMs);
                            }

                            if ((currTime - info.getSendTime()) > timeOutMs) {
                                int reSendCount = info.getReSendCount();
                                XLog.w(TAG, "LoopCheck waitResponseList:" +
                                        "wait for response timeout !!! reSend count : " + reSendCount);
                                if (reSendCount >= 3) {
                                    XLog.e(TAG, "LoopCheck waitResponseList:" +
                                            "wait for response retry count over time, callbackTimeOutError.");
                                    callbackTimeOutError(info);
                                    rmList.add(info);
                                } else {
                                    reSendCount++;
                                    info.setReSendCount(reSendCount);
                                    info.setSend(false);
                                }
                            }
                        }
                        if (rmList.size() > 0) {
                            haveResponseDataList.removeAll(rmList);
                        }
                    }
                }
            }
        }

        /**
         * Items without a reply come first. While that list has any entry only it is searched, and
         * the reply list is searched only when it is empty. Within a list the earliest unsent item
         * wins, so items go out in the order they were filed.
         */
        private DataInfo obtainSendInfo() {
            DataInfo ret = null;
            if (noResponseDataList != null && noResponseDataList.size() > 0) {
                for (int i = 0; i < noResponseDataList.size(); i++) {
                    DataInfo info = noResponseDataList.get(i);
                    if (info != null && !info.isSend()) {
                        ret = info;
                        break;
                    }
                }
            } else if (haveResponseDataList != null && haveResponseDataList.size() > 0) {
                for (int i = 0; i < haveResponseDataList.size(); i++) {
                    DataInfo info = haveResponseDataList.get(i);
                    if (info != null && !info.isSend()) {
                        ret = info;
                        break;
                    }
                }
            }
            return ret;
        }

        // 返回haveResponseDataList中已发送、正在等待响应的数据
        private ArrayList<DataInfo> getWaitResponseList() {
            ArrayList<DataInfo> list = new ArrayList<>();
            if (haveResponseDataList != null && haveResponseDataList.size() > 0) {
                for (DataInfo info : haveResponseDataList) {
                    if (info != null && info.isSend()) {
                        list.add(info);
                    }
                }
            }
            return list;
        }

        /**
         * Reports error 12295 to the item's callback and the engine on the main thread. For a
         * packet with opcode 16 it also disconnects the device at once, on the loop thread.
         */
        private void callbackTimeOutError(DataInfo dataInfo) {
            final CommandCallback callback = dataInfo.getCallback();
            if (mUIHandler != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseError error = new BaseError(3, 12295, "waiting for response timeout.");
                        if (callback != null) {
                            callback.onErrCode(deviceInfo.getDeviceExt(), error);
                        }
                        mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), error);
                    }
                });
            }

            final BasePacket basePacket = dataInfo.getBasePacket();
            if (basePacket == null) {
                return;
            } else if (basePacket.getOpCode() == 16) {
                XLog.e(TAG, "callbackTimeOutError: send notify a2f timeout, disconnect device.");
                mEngineImpl.disconnect(deviceInfo.getDeviceExt());
            }
        }

    }

    /**
     * Wakes the loop thread every time milliseconds until stopped, so pending replies are checked
     * for timeouts without new data. It reaches the loop through the outer mDataHandlerThread, so
     * it stops waking once that field is cleared.
     */
    private class TimerThread extends Thread {

        private long time;
        private boolean isRunning;

        TimerThread(long time) {
            super("TimerThread");
            this.time = time;
        }

        @Override
        public synchronized void start() {
            isRunning = true;
            super.start();
            XLog.d(TAG, "TimerThread is start....name : " + this.getName());
        }

        /**
         * Takes effect only after the current sleep ends, so one more wake-up can follow a stop.
         */
        synchronized void stopThread() {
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
            XLog.d(TAG, "TimerThread is end....name : " + this.getName());
        }
    }
}
