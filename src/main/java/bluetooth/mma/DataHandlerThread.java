/*
 * Single worker thread that owns the send and receive lists for one device. Packets arrive through
 * postData or postDataNoWait into a blocking queue. The run loop holds the queue monitor, moves
 * each packet into the pending list (type 1), the no-response list or the response-waiting list,
 * and then calls handleData. handleData dispatches pending commands and responses and sends the
 * next unsent packet. Responses are matched to sent requests by opcode, sequence number and target
 * type, and sent requests older than their timeout (at least 500 ms) are dropped. Received data
 * and send failures reach callbacks on the main thread through a Handler.
 */
package bluetooth.mma;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

class DataHandlerThread extends Thread {

    // LinkedBlockingQueue: 一个单向链表实现的阻塞队列，先进队先出，无界队列：当未设置容量大小时，默认大小为Integer.MAX_VALUE
    private LinkedBlockingQueue queue = new LinkedBlockingQueue();
    /**
     * Loop flag: start() sets it before the thread begins, and stopThread() clears it so run()
     * leaves the loop at its next check.
     */
    private boolean running;
    /**
     * True while run() found the queue empty; notifyThread signals the monitor only when it is
     * set. It is written by this thread and read by posting threads and the timer.
     */
    private volatile boolean waiting;
    /**
     * Inbound packets of type 1, created lazily in enqueue and held until dispatchPending sorts
     * them into commands, responses and invalid packets.
     */
    private ArrayList pendingList;
    /**
     * Outgoing packets that expect no answer, capped at 60; each is removed once it is sent
     * successfully or fails.
     */
    private ArrayList noResponseList = new ArrayList();
    /**
     * Outgoing packets that expect an answer, capped at 30; they stay here, marked sent, until a
     * response matches them or their timeout passes.
     */
    private ArrayList haveResponseList = new ArrayList();
    private Handler handler;
    // 引用上一层类中成员变量
    final MmaDataHandler manager;
    private BluetoothEngineImpl engine;
    private BluetoothDeviceInfo deviceInfo;
    /**
     * Current periodic wake-up thread, or null when none is active.
     */
    private TimeoutTimerThread timer;

    // Handler使用主线程的Looper对象，回调在主线程中执行
    DataHandlerThread(MmaDataHandler manager, BluetoothEngineImpl engine, BluetoothDeviceInfo deviceInfo) {
        super("NewDataHandlerThread");
        this.handler = new Handler(Looper.getMainLooper());
        this.manager = manager;
        this.engine = engine;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Static accessor the Runnables in this package use to reach the device info.
     */
    static BluetoothDeviceInfo getDeviceInfo(DataHandlerThread thread) {
        return thread.deviceInfo;
    }

    /**
     * Called by the timer thread to make this loop recheck timeouts.
     */
    static void wakeUp(DataHandlerThread thread) {
        thread.notifyThread();
    }

    // 添加数据
    private boolean addData(DataPacket packet) {
        // Returns false for a null packet or when put is interrupted; the queue is unbounded, so
        // put does not wait for capacity.
        boolean added = false;
        if (packet != null) {
            try {
                // 向阻塞队列添加数据
                queue.put(packet);
                added = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            XLog.d(MmaDataHandler.getTag(), "-addData-  ret : " + added);
        }

        // Signals only after a successful put; notifyThread itself does nothing unless the loop is
        // waiting.
        if (added) {
            // 唤醒当前线程
            notifyThread();
        }
        return added;
    }

    //分发接收到的命令数据到mma service
    private void checkCommandList(ArrayList list) {
        XLog.i(MmaDataHandler.getTag(), "-checkCommandList- List size : " + (list == null ? 0 : list.size()));
        // Each packet is posted separately to the main thread, so the service receives the packets
        // in list order.
        if (list != null && list.size() > 0) {
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                DataPacket recData = (DataPacket) iterator.next();
                XLog.d(MmaDataHandler.getTag(), "-commandList- opCode : " + recData.data[4] + ", target : " + recData.targetType);

                if (handler != null) {
                    // 在主线程中把命令数据发送给Service
                    handler.post(new CommandSender(this, recData));
                }
            }
        }
    }

    // 检查反馈数据队列
    private void checkHaveResponseList(ArrayList responseList) {
        // 等待反馈的数据列表不为空
        if (haveResponseList != null && haveResponseList.size() > 0) {
            // 已发送、等待反馈的队列
            ArrayList waitResponseList = getWaitList();
            XLog.i(MmaDataHandler.getTag(), "-checkHaveResponseList- waitList size : " + (waitResponseList == null ? 0 : waitResponseList.size()));
            // Matching and timeout checks only consider packets already marked sent; unsent
            // packets in haveResponseList are never timed out here.
            if (waitResponseList != null && waitResponseList.size() > 0) {
                // 接收到的数据列表
                ArrayList dataList = new ArrayList();
                // 指令队列
                ArrayList commandList = new ArrayList();
                // One timestamp is taken per pass and used for every timeout comparison below.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (responseList != null && responseList.size() > 0) {
                    Iterator responseIterator = responseList.iterator();

                    while (responseIterator.hasNext()) {
                        DataPacket responseData = (DataPacket) responseIterator.next();
                        // dispatchPending passes only responses longer than 8 bytes, so data[4]
                        // and data[8] are readable.
                        XLog.d(MmaDataHandler.getTag(), "-responseList- opCode : " + responseData.data[4] + ", opCodesn : " + responseData.data[8] + ", target : " + responseData.targetType);
                        if (waitResponseList != null && waitResponseList.size() > 0) {
                            Iterator waitIterator = waitResponseList.iterator();

                            while (waitIterator.hasNext()) {
                                DataPacket packet = (DataPacket) waitIterator.next();
                                if (packet == null) {
                                    XLog.e(MmaDataHandler.getTag(), "-waitResponseList- packet have no basePacket.");
                                } else {
                                    // targetType为7时匹配任意目标
                                    if (responseData.targetType == 7 || responseData.targetType == packet.targetType) {
                                        // packet.data[4]指令类型
                                        // packet.data[7]指令序列号
                                        // responseData.data[4]指令类型
                                        // responseData.data[8]指令序列号
                                        // 指令类型相同，且相同的指令序列号，表示相同的等待反馈指令
                                        if (packet.data[4] == responseData.data[4] && packet.data[7] == responseData.data[8]) {
                                            // Example: a request sent with opcode byte 5 and
                                            // sequence byte 3 at data[7] is answered by a response
                                            // whose data[4] is 5 and data[8] is 3.
                                            XLog.i(MmaDataHandler.getTag(), "-waitResponseList- packet opCode : " + packet.data[4] + ", opCodesn : " + packet.data[7] + ", target : " + packet.targetType);
                                            XLog.d(MmaDataHandler.getTag(), "-checkHaveResponseList- fond response on list.callback");
                                            // 获取发送该指令时设置的数据接收回调接口
                                            DataCallback callback = packet.getCallback();
                                            if (handler != null) {
                                                // A null callback is tolerated; DataReceivedNotifier
                                                // then does nothing.
                                                handler.post(new DataReceivedNotifier(this, callback, responseData));
                                            }
                                            // 接收成功的数据加入这个列表，后面需要将这些数据删除
                                            dataList.add(responseData);
                                            // 加入可以删除掉的指令累表中
                                            commandList.add(packet);
                                            break;// 获取了相同的等待反馈指令与反馈指令，且回调中处理了反馈数据后，便可以退出循环
                                        }
                                    }
                                }

                                // Timeouts below 500 ms, including the default 0, are raised to
                                // 500. Example: with timeout 0 and a send at 10000 ms, the timeout
                                // becomes 500, and at 10600 the difference of 600 exceeds it, so
                                // the packet is removed.
                                if (packet.getTimeout() < 500) {
                                    packet.setTimeout(500);
                                }

                                // An expired request is dropped with no callback, and the response
                                // being examined is also queued for removal from pendingList.
                                if (currentTime - packet.getSentTime() > (long) packet.getTimeout()) {
                                    packet.getRetryCount();
                                    XLog.w(MmaDataHandler.getTag(), "wait for response timeout !!! delete data from waitlist, APP will retry!");
                                    dataList.add(responseData);
                                    commandList.add(packet);
                                }
                            }

                            // 接收数据中，有可以删除的数据
                            if (commandList.size() > 0) {
                                // 从等待反馈队列中删除数据
                                haveResponseList.removeAll(commandList);
                                // 需要清空，要不然可能会影响后面的判断
                                commandList.clear();
                                // 有数据删除，需要重新获取等待反馈的队列
                                waitResponseList = getWaitList();
                            }
                            // Moves on to the next response, using the wait list rebuilt after any
                            // removals.
                            continue;
                        }

                        // 等待反馈的指令队列为空直接结束
                        XLog.e(MmaDataHandler.getTag(), "-waitResponseList- is null!");
                        // Returning here skips the cleanup and the final timeout sweep;
                        // dispatchPending still removes every response from pendingList
                        // afterwards.
                        return;
                    }

                    // 接收到的数据中有可以删除掉的数据
                    if (dataList.size() > 0 && pendingList != null) {
                        // 将超时，和正常接收到的数据删除
                        responseList.removeAll(dataList);
                        // responseList is the caller's list, so this also shrinks the list that
                        // dispatchPending removes at its end.
                        pendingList.removeAll(dataList);
                    }

                    // Responses still left matched no sent request and did not coincide with a
                    // timeout; they are discarded rather than kept for later.
                    if (responseList.size() > 0 && pendingList != null) {
                        XLog.w(MmaDataHandler.getTag(), "-checkHaveResponseList- remove unused response(opCode or opCodeSN not match).");
                        // 删除多余的数据
                        pendingList.removeAll(responseList);
                    }
                }

                // This sweep also runs when no responses arrived, which is how timer wake-ups
                // expire requests. commandList is empty here because every removal above clears
                // it.
                if (waitResponseList != null && waitResponseList.size() > 0) {
                    // 检查等待反馈队列中的超时数据
                    Iterator waitIterator = waitResponseList.iterator();

                    while (waitIterator.hasNext()) {
                        DataPacket packet = (DataPacket) waitIterator.next();
                        if (packet.getTimeout() < 500) {
                            packet.setTimeout(500);
                        }

                        if (currentTime - packet.getSentTime() > (long) packet.getTimeout()) {
                            packet.getRetryCount();
                            XLog.w(MmaDataHandler.getTag(), "LoopCheck waitResponseList:wait for response timeout !!! delete data from waitlist, APP will retry!");
                            commandList.add(packet);
                        }
                    }

                    // 从反馈列表中删除数据
                    if (commandList.size() > 0) {
                        // Expired requests leave haveResponseList without any error callback.
                        haveResponseList.removeAll(commandList);
                    }
                }
            }
        }
    }

    // 分发待处理的数据
    private void dispatchPending() {
        // 接收到反馈包
        ArrayList responseList = new ArrayList();
        // 需要立即处理的数据
        if (pendingList != null && pendingList.size() > 0) {
            // 接收到的命令消息包
            ArrayList recDataList = new ArrayList();
            // 无效的数据包
            ArrayList recNullList = new ArrayList();
            // 复制到新的数据列表中
            ArrayList tempList = new ArrayList<DataPacket>(pendingList);
            // The packets are sorted from a snapshot, and removals are applied to pendingList
            // afterwards.
            Iterator iterator = tempList.iterator();

            while (iterator.hasNext()) {
                DataPacket packet = (DataPacket) iterator.next();
                if (packet.data != null) {
                    // packet.recType = 1 接收到命令消息请求
                    if (packet.getRecType() == 1) {
                        // A command must be longer than 4 bytes because data[4] is read as its
                        // opcode; shorter ones are discarded.
                        if (packet.data.length > 4) {
                            recDataList.add(packet);
                        } else {
                            recNullList.add(packet);
                        }
                    } else {
                        // A response must be longer than 8 bytes for its opcode at data[4] and
                        // sequence byte at data[8]; for example, a 9-byte response is kept and an
                        // 8-byte one is discarded.
                        if (packet.data.length > 8) {
                            responseList.add(packet);
                        } else {
                            recNullList.add(packet);
                        }
                    }
                } else {
                    // 添加到删除队列中
                    recNullList.add(packet);
                }
            }

            // 分发命令数据，并从等待处理队列中删除
            if (recDataList.size() > 0) {
                // Commands are posted to the main thread before they leave pendingList.
                checkCommandList(recDataList);
                pendingList.removeAll(recDataList);
            }

            // 从等待处理队列中删除无效数据
            if (recNullList.size() > 0) {
                pendingList.removeAll(recNullList);
            }
            // 检查接收到的数据反馈队列
            checkHaveResponseList(responseList);
            // Every response leaves pendingList after one examination, matched or not.
            pendingList.removeAll(responseList);
        } else {
            // With nothing pending, waiting requests are still checked for timeout.
            checkHaveResponseList((ArrayList) null);
        }
    }

    // 需要反馈的等待队列数据
    private ArrayList getWaitList() {
        // Returns null when haveResponseList is null or empty; otherwise returns a new list of its
        // sent packets, which may be empty. Callers check both cases.
        ArrayList waitResponseList = null;
        if (haveResponseList != null && haveResponseList.size() > 0) {
            // 创建需要等待反馈数据的队列
            waitResponseList = new ArrayList();
            Iterator iterator = haveResponseList.iterator();

            while (iterator.hasNext()) {
                DataPacket packet = (DataPacket) iterator.next();
                if (packet.isSent()) {
                    waitResponseList.add(packet);
                }
            }
        }

        return waitResponseList;
    }

    // 处理数据，循环检查添加数据队列
    private void handleData() {
        // 分发数据，检查发送数据队列与反馈列表
        dispatchPending();
        // 获取添加的下一条数据，并发送数据
        DataPacket recData = findNextData();
        // At most one packet is sent per call; any others go out on later passes of the run loop.
        XLog.v(MmaDataHandler.getTag(), "-handlerData- dataInfo : " + (recData == null ? "null" : recData.toString()));
        if (recData == null) {
            // The 500 ms timer runs only while requests await responses and nothing is left to
            // send. startTimer reuses a running timer.
            if (haveResponseList != null && haveResponseList.size() > 0) {
                // 等待反馈的数据列表不为空，启动定时器
                startTimer(500);
            } else {
                stopTimer();
            }
        } else {
            // 有添加的数据需要发送，发送数据
            sendData(recData);
        }
    }

    // 入列处理，根据添加数据类型获取相应的添加数据队列中
    private void enqueue(DataPacket recData) {
        // Packets of type 1 go to pendingList for dispatch; any other type is outbound and goes to
        // one of the two send lists by its response bit.
        if (recData != null) {
            // 类型为1的数据直接加入待处理队列
            if (recData.getType() == 1) {
                if (pendingList == null || pendingList.size() == 0) {
                    // 创建List队列
                    pendingList = new ArrayList();
                }

                pendingList.add(recData);
                byte[] recBytes = ((DataPacket) recData).data;
                // The opcode is logged in hex only when data has more than 4 bytes.
                XLog.d(MmaDataHandler.getTag(), "-handlerQueue- opCode : " + (recBytes != null && recBytes.length > 4 ? Integer.toHexString(CHexConver.byteToInt(recBytes[4])) : "null"));
                notifyThread();// 唤醒队列
            } else {
                // 获取数据接收类中的监听回调接口
                DataCallback callback = recData.getCallback();
                // haveResponse comes from entry 6 of the header array that DataPacket builds from
                // data[3].
                if (recData.haveResponse == 1) {
                    // 等待反馈的通道
                    if (haveResponseList != null) {
                        // The 31st waiting request is refused. The busy error (code 0x3002) is
                        // called directly on this thread, not through the main-thread handler.
                        if (haveResponseList.size() < 30) {
                            haveResponseList.add(recData);
                        } else {
                            XLog.w(MmaDataHandler.getTag(), "-handlerQueue- mHaveResponseDataList is busy. drop data.");
                            if (callback != null) {
                                callback.onErrCode(deviceInfo.getDeviceExt(), new BaseError(3, 0x3002, "System is busy"));
                            }
                        }
                    }
                } else if (noResponseList != null && noResponseList.size() < 60) {
                    noResponseList.add(recData);
                } else {
                    XLog.w(MmaDataHandler.getTag(), "-handlerQueue- mNoResponseDataList is busy. drop data.");
                    if (callback != null) {
                        // 回调系统繁忙的信息
                        callback.onErrCode(deviceInfo.getDeviceExt(), new BaseError(3, 0x3002, "System is busy"));
                    }
                }
            }
        }
    }

    // 查找下一条数据
    private DataPacket findNextData() {
        // Packets that need no response take priority: haveResponseList is searched only when
        // noResponseList is empty. The result is the first unsent packet in list order, or null.
        // Example: with noResponseList empty and haveResponseList holding A (sent) then B
        // (unsent), B is returned.
        DataPacket dataResult = null;
        int i;// 遍历
        if (noResponseList != null && noResponseList.size() > 0) {
            i = 0;

            while (i < noResponseList.size()) {
                // 获取发送的数据，判断是否已经发送过数据，没有发送过就返回发送
                dataResult = (DataPacket) noResponseList.get(i);
                if (!dataResult.isSent()) {
                    break;
                }

                dataResult = null;
                ++i;
            }

        } else {
            if (haveResponseList != null && haveResponseList.size() > 0) {
                for (i = 0; i < haveResponseList.size(); ++i) {
                    // 等待反馈的数据列表中，获取没有发送过的数据包，便于发送数据
                    dataResult = (DataPacket) haveResponseList.get(i);
                    if (!dataResult.isSent()) {
                        break;
                    }

                    dataResult = null;
                }
            }

        }
        return dataResult;
    }

    // 删除发送失败的数据包，并通知回调
    private void completeData(DataPacket packet) {
        // 获取回调，用于通知数据发送失败
        DataCallback callback = packet.getCallback();
        // The packet is removed from the list its response bit names, and then a send-failed error
        // is posted to the main thread.
        if (packet.haveResponse == 1) {
            if (haveResponseList != null) {
                haveResponseList.remove(packet);
            }
        } else if (noResponseList != null) {
            noResponseList.remove(packet);
        }
        if (handler != null) {
            handler.post(new SendFailedNotifier(this, callback));
        }
    }

    // 发送数据
    private void sendData(DataPacket packet) {
        byte[] sendPacket = packet.data;
        // 命令通道已经认证后，允许发送数据
        if (sendPacket != null && (deviceInfo.isAuthWithCommand() || deviceInfo.getAuthStage() == 3)) {
            int sendRet = 0;
            // Packets over 512 bytes are only logged and are still sent.
            if (sendPacket.length > 512) {
                XLog.w(MmaDataHandler.getTag(), "send data over communication mtu [512] limit.");
            }

            // Up to three attempts, sleeping 1 s after each failure, including the third, so a
            // failing packet keeps this thread busy for about 3 s.
            for (int index = 0; index < 3; ++index) {
                if (deviceInfo != null) {
                    sendRet = engine.getBluetoothAuth().sendDataToDevice(deviceInfo, sendPacket);
                }

                // A return value of 0 from sendDataToDevice means success; any other value is
                // retried.
                if (sendRet == 0) {
                    break;
                }

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            XLog.d(MmaDataHandler.getTag(), "send ret : " + sendRet);
            // On success, a packet that expects a response stays in haveResponseList, marked sent
            // and timestamped for matching and timeout checks; a packet that expects none is
            // removed.
            if (sendRet != 0) {
                // 数据发送失败，处理
                completeData(packet);// 返回数据发送状态
            } else {
                // 数据发送成功，修改mHaveResponseDataList和mNoResponseDataList的数据
                if (packet.haveResponse == 1) {
                    // 标记为已发送，等待反馈
                    packet.setSent(true);
                    // 记录该包发送成功的时间
                    packet.setSentTime(Calendar.getInstance().getTimeInMillis());
                } else if (noResponseList != null) {
                    // 删除数据
                    noResponseList.remove(packet);
                }

            }
        } else {
            completeData(packet);
        }
    }

    // 开始计数器
    private void startTimer(int delayTime) {
        // A running timer is reused, so repeated calls while requests wait do not start extra
        // threads; the interval is fixed when the timer is created.
        if (timer == null || !TimeoutTimerThread.isRunning(timer)) {
            timer = new TimeoutTimerThread(manager, delayTime);
            timer.start();
        }
    }

    // 停止计时器
    private void stopTimer() {
        // cancel only clears the timer's flag; the timer thread ends after its current sleep and
        // can wake this loop once more.
        if (timer != null) {
            XLog.w(MmaDataHandler.getTag(), "-stopTimer- >>> ");
            timer.cancel();
            timer = null;
        }
    }

    // 唤醒当前线程
    private void notifyThread() {
        // run() holds the queue monitor except inside queue.wait(), so this call blocks until the
        // loop reaches wait() or exits.
        if (waiting) {
            synchronized (queue) {
                queue.notify();//唤醒当前线程
            }
        }

    }

    // 停止当前线程
    public synchronized void stopThread() {
        XLog.w(MmaDataHandler.getTag(), "-stopThread-");
        // If the loop is waiting, notifyThread wakes it so it sees the cleared flag.
        running = false;
        notifyThread();
    }

    // 添加数据包到数据添加队列中
    public void postData(DataPacket packet) {
        // Both post methods hand the packet to addData; neither waits for it to be sent.
        addData(packet);
    }

    // 添加数据包到数据添加队列中
    public void postDataNoWait(DataPacket packet) {
        addData(packet);
    }

    @Override
    public void run() {
        // 线程使用阻塞队列通知当前线程加锁后执行
        synchronized (queue) {
            // The monitor is held for the whole loop and released only inside queue.wait().
            while (running) {
                // 判断当前阻塞队列是否空置
                if (queue.isEmpty()) {
                    waiting = true;
                    // 队列为空时先处理一次数据，再等待下条数据
                    handleData();
                    try {
                        // 使当前线程进入等待状态，直到被唤醒
                        if (queue.isEmpty()) {
                            queue.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Each queued packet is sorted and then handled before the next one is polled.
                    waiting = false;
                    // 每次入列都处理一次数据发送与接收
                    enqueue((DataPacket) queue.poll());
                    // 入列后处理数据
                    handleData();
                }
            }
        }

        // Shutdown clears both send lists and the queue without calling any callbacks, then stops
        // the timer.
        XLog.w(MmaDataHandler.getTag(), "-DataHandlerThread- exit...");
        if (noResponseList != null) {
            noResponseList.clear();
            noResponseList = null;
        }

        if (haveResponseList != null) {
            haveResponseList.clear();
            haveResponseList = null;
        }
        // 清空队列
        if (queue != null) {
            queue.clear();
        }

        running = false;
        stopTimer();// 销毁计时器线程
    }

    @Override
    public synchronized void start() {
        // 启动线程
        running = true;
        super.start();
    }
}
