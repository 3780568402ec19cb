/*
 * Runs Bluetooth bond and unbond requests one at a time on a single worker thread. tryToPair and
 * tryToUnPair queue PairTask objects; the worker peeks the head task, calls the hidden createBond
 * or removeBond through reflection, posts a timeout on the main handler, then waits on the queue's
 * monitor for up to 30 s (pair) or 5 s (unpair) before dropping the task. The engine listener
 * registered in the constructor ends that wait early and cancels the timeout when the task's
 * device reaches BONDED or NONE, or reports a connection status other than 1. If the timeout runs
 * first, it reports the failure through the engine instead.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.ICustomizeCommWay;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 配对处理类
 *
 */
public class BluetoothPair {

    private static final String TAG = "BluetoothPair";

    /**
     * Both values are in milliseconds. Each is used twice: as the main-handler timeout delay and
     * as the worker's wait limit, so both fire at about the same moment.
     */
    private static final int PAIR_TIMEOUT       = 30000;
    private static final int UNPAIR_TIMEOUT     = 5000;

    /**
     * Flag passed to ICustomizeCommWay.createBondWithoutDialog in cancelPairingDialog.
     */
    private static final int mNoBondDialog = 1;//NO_BOND_DIALOG

    /**
     * Engine event listener that drives the worker; only the bond and connection callbacks do
     * anything.
     */
    private IBluetoothEventListener mIBluetoothCallback = new IBluetoothEventListener() {

        @Override
        public void onAdapterStatus(boolean enable, boolean disabling) {

        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice device) {

        }

        @Override
        public void onBondStatus(BluetoothDeviceExt deviceExt, int bondStatus) {
            XLog.i(TAG, "-onBondStatus- device : " + deviceExt + ", status : " + bondStatus);
            // Only final bond states (BONDED or NONE) end the in-flight task. BONDING is ignored,
            // so the worker keeps waiting.
            if (bondStatus == BluetoothDevice.BOND_BONDED || bondStatus == BluetoothDevice.BOND_NONE) {
                if (deviceExt == null) {
                    return;
                }

                BluetoothDevice device = null;
                // Picks the classic device for CLASSIC and any other type except LE, and the BLE
                // device for LE. This must match the device queued in the task, because
                // stopPairTimeout and wakeUp compare by equals.
                if (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    device = deviceExt.getEdrDevice();
                } else if (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    device = deviceExt.getBleDevice();
                } else {
                    device = deviceExt.getEdrDevice();
                }

                stopPairTimeout(device);

                if (null != mPairBtDeviceThread) {
                    mPairBtDeviceThread.wakeUp(device);
                }
            }

            /* 双模设备解除配对时，若无连接进行中则上报连接状态 */
            if (bondStatus == BluetoothDevice.BOND_NONE && deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt);
                // Reports connection status 5 only when the stored channel status is 1 and no SPP,
                // EDR or BLE connection is in progress. The failed reason is the bond reason with
                // bit 0x200 set.
                if (deviceInfo != null && deviceInfo.getChannelStatus() == 1
                        && !mEngineImpl.getBluetoothSpp().isSppConnecting() && !mEngineImpl.getBluetoothEdr().isEdrConnecting() && !mEngineImpl.getBluetoothBle().isBleConnecting()) {
                    deviceExt.setFailedReason(deviceExt.getBondReason() | 0x200);
                    mEngineImpl.getBluetoothBase().onConnection(deviceExt, 5);
                }
            }
        }

        @Override
        public void onConnection(BluetoothDeviceExt deviceExt, int connectStatus) {
            // Any connection status other than 1 ends the current task for that device, in the
            // same way as a final bond state.
            if (connectStatus != 1) {
                BluetoothDevice device = null;
                if (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    device = deviceExt.getEdrDevice();
                } else if (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    device = deviceExt.getBleDevice();
                } else {
                    device = deviceExt.getEdrDevice();
                }
                stopPairTimeout(device);

                if (null != mPairBtDeviceThread) {
                    mPairBtDeviceThread.wakeUp(device);
                }
            }
        }

        @Override
        public void onSppStatus(BluetoothDeviceExt device, int status) {

        }

        @Override
        public void onBleStatus(BluetoothDeviceExt device, int status) {

        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt device, int status) {

        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt device, int status) {

        }

        @Override
        public void onDiscovery(BluetoothDeviceExt device) {

        }

        @Override
        public void onDiscoveryStatus(boolean discovery, boolean timeout) {

        }

        @Override
        public void onError(BluetoothDeviceExt device, BaseError error) {

        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt device, CommandBase command) {

        }

        @Override
        public void onPowerMode(BluetoothDeviceExt device, int mode) {

        }

        @Override
        public void onDeviceData(BluetoothDeviceExt device, byte[] data) {

        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] data) {

        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int state) {

        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int state) {

        }
    };
    // 引擎实现类
    private BluetoothEngineImpl mEngineImpl;
    // 配对线程
    private PairBtDeviceThread mPairBtDeviceThread;
    private PairTaskTimeOut mPairTaskTimeOut;

    /**
     * @param engineImpl 引擎实现类
     */
    BluetoothPair(BluetoothEngineImpl engineImpl) {
        // Starts the worker before registering the listener, so callbacks always find a thread to
        // wake.
        mEngineImpl = CommonUtil.checkNotNull(engineImpl);

        startPairTaskThread();

        mEngineImpl.addEventListener(mIBluetoothCallback);
    }


    /**
     * Stops the worker when this object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        stopPairTaskThread();
        super.finalize();
    }

    /**
     *  配对状态
     * @param device device
     * @return pair
     */
    public boolean isPaired(BluetoothDevice device) {
        // Reads the live bond state from the system; a null device counts as not paired.
        return (device != null) && (BluetoothDevice.BOND_BONDED == device.getBondState());
    }

    /**
     *  配对状态
     * @param device device
     * @return pair
     */
    protected boolean isPairing(BluetoothDevice device) {
        return (device != null) && (BluetoothDevice.BOND_BONDING == device.getBondState());
    }

    /**
     *  配对，同步
     * @param device 蓝牙设备
     * @return 返回值
     */
    public int pair(BluetoothDevice device) {
        // Returns 0 on success and 5 on failure, for a null device and for a false createBond
        // alike. The worker treats only 0 as success.
        if (device == null) {
            XLog.w(TAG, "-pair- device is null");
            return 5;
        }

        // Any running discovery scan is stopped before bonding starts.
        if (mEngineImpl.getBluetoothDiscovery().isScanning()) {
            mEngineImpl.getBluetoothDiscovery().stopScan();
        }

        boolean result = createBond(device);
        XLog.i(TAG, "-pair- createBond ret = " + result);

        return result ? 0 : 5;
    }

    /**
     *  取消配对，同步
     * @param device 蓝牙设备
     */
    private int unPair(BluetoothDevice device) {
        // Returns 0 on success, 4097 for a null device, and 4102 when removeBond returns false.
        int errorCode = 0;
        if (device == null) {
            XLog.e(TAG, "-unPair- error : 4097");
            return 4097;
        }


        boolean result = removeBond(device);
        XLog.i(TAG, "-unPair- result : " + result);
        if (!result) {
            errorCode = 4102;
        }

        return errorCode;
    }

    /**
     * 外部设置, 启动配对，异步
     * @param device 蓝牙设备
     * @return if exist task
     */
    public boolean tryToPair(BluetoothDevice device) {
        if (device != null) {
            // For a dual-mode device, a request for the device the worker is currently handling is
            // rejected with false rather than queued a second time. Other devices, and repeated
            // requests for a device still waiting in the queue, are queued normally.
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                BluetoothDevice existTask = mPairBtDeviceThread.getPairTaskDevice();
                boolean existDevice = mEngineImpl.getBluetoothBase().deviceEqual(existTask, device);
                if (existDevice) {
                    XLog.w(TAG, "tryToPair dualMode device twice.task already exist");
                    return false;
                }
            }
            // Runs synchronously on the caller's thread before the task is queued.
            cancelPairingDialog(device);

            // The return value only tells whether the task was queued, not whether pairing
            // succeeded.
            return addPairTask(new PairTask(PairTask.OP_PAIR, device));
        }

        return false;
    }

    /**
     * 取消配对框
     * @param device 蓝牙设备
     */
    public void cancelPairingDialog(BluetoothDevice device) {
        // LE devices are skipped. For other types, the call is made only when the config holds an
        // ICustomizeCommWay under that key; its result is only logged. The device must be
        // non-null.
        if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
            ICustomizeCommWay commWay = (ICustomizeCommWay) mEngineImpl.getBluetoothConfig().getObject("rcsp.customized.comm.way");
            if (commWay != null) {
                boolean result = commWay.createBondWithoutDialog(device.getAddress(), mNoBondDialog);
                XLog.i(TAG, "createBondWithoutDialog: Address:" + device.getAddress() + " flag:" + mNoBondDialog +" ret:"+result);
            }
        }
    }

    /**
     * 外部设置,取消配对，异步
     * @param device 蓝牙设备
     * @return if exist task
     */
    public boolean tryToUnPair(BluetoothDevice device) {
        // A null device is not queued and gives false.
        return (device != null) ? addPairTask(new PairTask(PairTask.OP_CANCEL_PAIR, device)) : false;
    }


    /**
     *  配对
     * @param device device
     * @return result
     */
    private boolean createBond(BluetoothDevice device) {
        // Looks up the public no-argument createBond on the runtime class. Any exception (missing
        // method, access or invocation failure) is logged and gives false.
        Class<BluetoothDevice> classRef = (Class<BluetoothDevice>) device.getClass();
        boolean ret = false;
        try {
            Method method = classRef.getMethod("createBond");
            ret = (boolean) method.invoke(device);
        } catch (Exception ex) {
            ex.printStackTrace();
            XLog.e(TAG, "Invoke createBond", ex);
        }

        return ret;
    }

    /**
     * 解除配对
     * @param device device
     * @return result
     */
    private boolean removeBond(BluetoothDevice device) {
        // Same reflective pattern as createBond, for removeBond.
        Class<BluetoothDevice> classRef = (Class<BluetoothDevice>) device.getClass();
        boolean ret = false;
        try {
            Method method = classRef.getMethod("removeBond");
            ret = (boolean) method.invoke(device);
        } catch (Exception ex) {
            ex.printStackTrace();
            XLog.e(TAG, "Invoke removeBond", ex);
        }

        return ret;
    }

    /**
     * 启动配对线程
     */
    private void startPairTaskThread() {
        // Starts the worker lazily. It is also called from addPairTask, so queuing a task after
        // stopPairTaskThread starts a new worker.
        if (mPairBtDeviceThread == null) {
            mPairBtDeviceThread = new PairBtDeviceThread();
            mPairBtDeviceThread.start();
        }
    }

    /**
     * 发起配对
     * @param task task
     * @return true: success
     */
    private boolean addPairTask(PairTask task) {
        boolean ret = false;
        if (task != null) {
            startPairTaskThread();
            ret = mPairBtDeviceThread.addPairTask(task);
        }

        return ret;
    }

    /**
     * 停止配对线程
     */
    private void stopPairTaskThread() {
        if (mPairBtDeviceThread != null) {
            mPairBtDeviceThread.stopThread();
            mPairBtDeviceThread = null;
        }
    }

    /**
     *  启动任务超时机制
     * @param task 配对任务
     */
    private void startPairTimeOut(PairTask task) {
        if (task != null) {
            // Only one timeout is pending at a time; any earlier one is removed before the new one
            // is posted.
            if (mPairTaskTimeOut != null) {
                CommonUtil.getMainHandler().removeCallbacks(mPairTaskTimeOut);
                mPairTaskTimeOut = null;
            }

            mPairTaskTimeOut = new PairTaskTimeOut(task);
            // OP_PAIR uses 30000 ms; every other op, including OP_CANCEL_PAIR, uses 5000 ms.
            if (task.getOp() == PairTask.OP_PAIR) {
                CommonUtil.getMainHandler().postDelayed(mPairTaskTimeOut, PAIR_TIMEOUT);
            } else {
                CommonUtil.getMainHandler().postDelayed(mPairTaskTimeOut, UNPAIR_TIMEOUT);
            }
        }
    }

    /**
     * 停止任务超时机制
     * @param pairDevice 配对设备
     */
    private void stopPairTimeout(BluetoothDevice pairDevice) {
        XLog.i(TAG, "-stopPairTimeout- device : " + (pairDevice == null ? "null" : pairDevice.getAddress()));
        // The pending timeout is cancelled only if its task's device equals pairDevice. Events for
        // other devices leave it in place, and a null pairDevice does nothing.
        if (pairDevice != null) {
            if (mPairTaskTimeOut != null) {
                BluetoothDevice device = mPairTaskTimeOut.getPairTask().getDevice();
                if (device == null || !pairDevice.equals(device)) {
                    return;
                }

                CommonUtil.getMainHandler().removeCallbacks(mPairTaskTimeOut);
                mPairTaskTimeOut = null;
            }
        }
    }



    /*********************************************************************************************/


    /**
     * 配对任务描述
     *
     */
    public class PairTask {
        /**
         * 配对
         */
        public static final int OP_PAIR = 0;

        /**
         * 取消配对
         */
        public static final int OP_CANCEL_PAIR = 1;

        /**
         * Either OP_PAIR or OP_CANCEL_PAIR; run treats any value other than OP_PAIR as an unpair.
         */
        private int op;

        private BluetoothDevice device;

        /**
         * Private, so only BluetoothPair creates tasks. Neither field changes after construction.
         */
        private PairTask(int op, BluetoothDevice device) {
            this.op = op;
            this.device = device;
        }

        /**
         * 获取operator
         * @return operator
         */
        public int getOp() {
            return op;
        }

        /**
         * 获取device
         * @return 设备
         */
        public BluetoothDevice getDevice() {
            return device;
        }

        @Override
        public String toString() {
            return "PairTask{" +
                    "mOp=" + op +
                    ", mDevice=" + device +
                    '}';
        }
    }

    /**
     * PairBtDeviceThread
     *
     */
    private class PairBtDeviceThread extends Thread {
        // 布尔值，是否等待标识
        private boolean isWaiting;
        // 布尔值, 是否进程运行标识
        private boolean isThreadRunning;
        // 阻塞队列，配对任务
        private final LinkedBlockingQueue<PairTask> mPairTaskQueue = new LinkedBlockingQueue<PairTask>();

        // 布尔值, 是否等待结果标识
        private boolean isWaitingForResult;
        // 配对设备
        private BluetoothDevice mPairTaskDevice;

        /**
         * 配对子线程
         */
        private PairBtDeviceThread() {
            super("PairBtDeviceThread");
        }

        /**
         * 获取配对设备
         * @return pair device
         */
        private BluetoothDevice getPairTaskDevice() {
            return mPairTaskDevice;
        }

        /**
         * 添加配对任务
         * @param pairTask 配对任务
         * @return 返回添加是否成功
         */
        private boolean addPairTask(PairTask pairTask) {
            // The queue is unbounded, so put does not block; ret is false only for a null task or
            // an interrupt.
            boolean ret = false;
            if (pairTask != null) {
                try {
                    mPairTaskQueue.put(pairTask);
                    ret = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (ret) {
                synchronized (mPairTaskQueue) {
                    // Notifies only when the worker is idle on an empty queue. While it is waiting
                    // for a bond result, a new task does not cut that wait short; the task is
                    // picked up after the current one is dropped.
                    if (isWaiting && !isWaitingForResult) {
                        isWaiting = false;
                        XLog.d(TAG, "=PairBtDeviceThread= -addPairTask- notify");
                        mPairTaskQueue.notify();
                    }
                }
            }

            return ret;
        }

        /**
         *  唤醒, 地址为空时，立即唤醒
         * @param targetDevice 目标设备
         */
        private void wakeUp(BluetoothDevice targetDevice) {
            // Acts only for a null target (a forced wake) or for the device of the task in flight,
            // so callbacks for other devices cannot end the current wait. Blocks until the worker
            // releases the monitor, which it does only inside wait().
            if (targetDevice == null || (mPairTaskDevice != null && mPairTaskDevice.equals(targetDevice))) {
                synchronized (mPairTaskQueue) {
                    // While a result wait is in progress, one notify ends it early; the idle
                    // branch wakes the worker only if it is parked on an empty queue.
                    if (isWaitingForResult) {
                        if (isWaiting) {
                            mPairTaskQueue.notifyAll();
                        } else {
                            mPairTaskQueue.notify();
                        }
                    } else {
                        if (isWaiting) {
                            mPairTaskQueue.notify();
                        }
                    }
                }
            }
        }

        /**
         * 停止线程
         */
        private synchronized void stopThread() {
            XLog.d(TAG, "---stopThread---");
            // Clearing the flag and then waking the worker makes run leave its loop at the next
            // check. mPairTaskDevice is cleared first, so only the null-target path of wakeUp
            // applies.
            isThreadRunning = false;
            mPairTaskDevice = null;
            wakeUp(null);
        }


        @Override
        public void run() {
            XLog.d(TAG, "PairBtDeviceThread start..");
            isThreadRunning = true;
            PairTask mPairTask;
            // The worker holds the queue's monitor for the whole loop, including during pair and
            // unPair. It releases it only inside wait(), so wakeUp and addPairTask can get in only
            // while the worker is waiting.
            synchronized (mPairTaskQueue) {
                while (isThreadRunning) {
                    // Both flags are reset at the top of each pass, so a stale result wait never
                    // affects the next task.
                    isWaitingForResult = false;
                    mPairTaskDevice = null;
                    if (mPairTaskQueue.isEmpty()) {
                        isWaiting = true;
                        XLog.d(TAG, "-PairBtDeviceThread- mPairTaskQueue is empty, wait ...");
                        try {
                            mPairTaskQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        XLog.d(TAG, "-PairBtDeviceThread- mPairTaskQueue is not empty, notify ...");
                    } else {
                        isWaiting = false;

                        // peek, not poll: the task stays at the head while it is in flight and is
                        // removed only once its outcome is known. Example: with tasks A and B
                        // queued, A is started and the worker waits up to 30 s; a BONDED callback
                        // for A wakes it, A is polled, and B starts on the next pass.
                        mPairTask = mPairTaskQueue.peek();
                        if (mPairTask != null) {
                            mPairTaskDevice = mPairTask.getDevice();
                            int op = mPairTask.getOp();

                            boolean result;
                            if (op == PairTask.OP_PAIR) {
                                result = (pair(mPairTaskDevice) == 0);
                            } else {
                                result = (unPair(mPairTaskDevice) == 0);
                            }
                            /* 发起超时机制定时器 */
                            startPairTimeOut(mPairTask);
                            XLog.d(TAG, "-PairBtDeviceThread- do task ret : " + result);

                            // On an immediate failure, the task is dropped and an error with code
                            // 4102 and the device address is reported. continue skips the result
                            // wait and moves on to the next task.
                            if (!result) {
                                mPairTaskQueue.poll();
                                BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(mPairTaskDevice);
                                // Uses the known device record if one exists; otherwise wraps the
                                // bare device so the error still carries it.
                                BluetoothDeviceExt deviceExt = (deviceInfo == null) ? new BluetoothDeviceExt(mPairTaskDevice) : deviceInfo.getDeviceExt();
                                mEngineImpl.getBluetoothBase().onError(deviceExt, new BaseError(1, 4102, mPairTaskDevice == null ? "" : mPairTaskDevice.getAddress()));
                                continue;
                            }

                            // Set before waiting so that addPairTask does not mistake this wait
                            // for idle waiting.
                            isWaitingForResult = true;
                            XLog.i(TAG, "-PairBtDeviceThread- wait for system callback");
                            try {
                                if (op == PairTask.OP_PAIR) {
                                    mPairTaskQueue.wait(PAIR_TIMEOUT);
                                } else {
                                    mPairTaskQueue.wait(UNPAIR_TIMEOUT);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            XLog.d(TAG, "-PairBtDeviceThread- system callback, notify and poll ...");
                            // The task is dropped however the wait ended: a matching callback, the
                            // timeout, or a spurious wake-up.
                            mPairTaskQueue.poll();
                        } else {
                            XLog.d(TAG, "-PairBtDeviceThread- mPairTask is null,  poll...");
                            mPairTaskQueue.poll();
                        }
                    }
                }
            }

            // Runs after the loop exits. Queued tasks are discarded, and the outer reference is
            // cleared so the next addPairTask starts a new worker.
            mPairTaskQueue.clear();
            mPairBtDeviceThread = null;
            XLog.d(TAG, "PairBtDeviceThread exit..");
        }
    }

    /***********************************************************************************************/
    /**
     *    任务超时机制，pair任务发起后未有回调时，上报失败。
     *
     */
    public class PairTaskTimeOut implements Runnable {
        // 配对任务
        private PairTask mPairTask;

        /**
         *  配对任务超时机制
         * @param task 配对任务
         */
        PairTaskTimeOut(PairTask task) {
            mPairTask = task;
        }

        /**
         * 获取配对任务
         * @return pair task
         */
        PairTask getPairTask() {
            return mPairTask;
        }


        @Override
        public void run() {
            BluetoothDevice mPairTaskDevice = mPairTask.getDevice();
            if (mPairTaskDevice != null) {
                // Wakes the worker for this device first, so it drops the task. This is harmless
                // if the worker's own wait has already timed out.
                if (null != mPairBtDeviceThread) {
                    mPairBtDeviceThread.wakeUp(mPairTaskDevice);
                }

                BluetoothDeviceExt deviceExt =  null;
                BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(mPairTaskDevice);
                if (deviceInfo == null) {
                    deviceExt = new BluetoothDeviceExt(mPairTaskDevice);
                } else {
                    deviceExt = deviceInfo.getDeviceExt();
                }

                if (deviceExt != null) {
                    // For a pair timeout, sets failed reason 266 for LE devices or 522 otherwise,
                    // then reports connection status 5. An unpair timeout is only logged here.
                    if (mPairTask.getOp() == PairTask.OP_PAIR) {
                        if (mPairTaskDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            deviceExt.setFailedReason(266);
                        } else {
                            deviceExt.setFailedReason(522);
                        }

                        mEngineImpl.getBluetoothBase().onConnection(deviceExt, 5);
                    } else {
                        XLog.w(TAG, "-PairTaskTimeOut- unPair timeout");
                    }
                }
                // An error with codes 3 and 12291 is reported for both pair and unpair timeouts.
                BaseError error = new BaseError(3,
                                                    12291, mPairTaskDevice.getAddress());
                mEngineImpl.getBluetoothBase().onError(deviceExt,error);
            }
        }
    }
}
