/*
 * Coordinates reconnecting a device around an OTA update and, once the device is back, sending a
 * command held until then. startReconnect stores the device and sends a target-info query whose
 * reply decides the next step. It also arms a 30-second main-thread timeout and starts a worker
 * thread that waits on mObject while the device's waiting-for-update flag is set. A status-4
 * connection event for the same device object, a released lock or a failure clears that flag and
 * wakes the worker. Meanwhile, disconnect events schedule reconnect attempts through
 * reconnectTask. The fields are read and written from main-handler runnables, engine callbacks and
 * the worker thread.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

public class OtaReConnectManager {
    /**
     * 30 * 1000 = 30000 ms before OTAReConnectTimeout reports failure.
     */
    private static final long OTA_CONNECT_TIMEOUT = 30 * 1000;
    private static String TAG = "OtaReConnectManager";

    private BluetoothEngineImpl mEngineImpl;
    /**
     * Monitor used only by the worker's wait and by wakeUp's notify.
     */
    private Object mObject = new Object();
    private WaitDeviceReConnect mWaitDeviceReConnect;
    /**
     * Device being reconnected. The worker thread clears it when it finishes, and failedToUpdate
     * clears it when it acts.
     */
    private BluetoothDeviceInfo mReconnectDeviceInfo;
    private OTAReConnectTimeout mOTAReConnectTimeout;
    /**
     * Set when an unpair has been started, and cleared by onBondStatus once that device reports no
     * bond.
     */
    private BluetoothDeviceInfo mUnPairBtDevice;

    OtaReConnectManager(final BluetoothEngineImpl engineImpl) {
        mEngineImpl = CommonUtil.checkNotNull(engineImpl);
        // 添加连接监听
        mEngineImpl.addEventListener(mIReconnectEventListener);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mEngineImpl.removeEventListener(mIReconnectEventListener);
    }

    /**
     * The waiting flag lives on the device info object, so with no reconnect device this reports
     * false.
     */
    private boolean isWaitingForUpdate() {
        return mReconnectDeviceInfo != null && mReconnectDeviceInfo.getIsWaitingForUpdate();
    }

    /**
     * Mirrors the value into isFirstReConnect, so clearing the wait also stops reconnectTask from
     * making further attempts.
     */
    private void setWaitingForUpdate(boolean waiting) {
        if (mReconnectDeviceInfo != null) {
            mReconnectDeviceInfo.setIsWaitingForUpdate(waiting);
        }
        setFirstReConnect(waiting);
    }

    private boolean isFirstReConnect() {
        return isFirstReConnect;
    }

    private void setFirstReConnect(boolean firstReConnect) {
        isFirstReConnect = firstReConnect;
    }

    public void setReconnectDevice(BluetoothDeviceInfo deviceInfo) {
        mReconnectDeviceInfo = deviceInfo;
    }

    public BluetoothDeviceInfo getReconnectDevice() {
        return mReconnectDeviceInfo;
    }

    private void setEnterUpdateMode(boolean isUpdateMode) {
        if (mReconnectDeviceInfo != null) {
            mReconnectDeviceInfo.setIsUpdateMode(isUpdateMode);
        }
    }

    public boolean isEnterUpdateMode() {
        return mReconnectDeviceInfo != null && mReconnectDeviceInfo.getIsUpdateMode();
    }

    /**
     * Chooses a BLE or SPP connect from the device's type. It does nothing while no reconnect
     * device is set.
     */
    public void otaFastConnectTask() {
        XLog.i(TAG, "--> otaFastConnectTask -- mReconnectDeviceInfo : " + mReconnectDeviceInfo);
        if (mReconnectDeviceInfo != null) {
            XLog.i(TAG, "--> otaFastConnectTask -- device type : " + mReconnectDeviceInfo.getType());
            if (mReconnectDeviceInfo.isUseBleType()) {
                XLog.i(TAG, "--> otaFastConnectTask -- connectBleDevice ");
                mEngineImpl.getBluetoothBle().connectBleDevice(mReconnectDeviceInfo);
            } else {
                XLog.i(TAG, "--> otaFastConnectTask -- connectSppDevice ");
                mEngineImpl.getBluetoothSpp().connectSppDevice(mReconnectDeviceInfo);
            }
        }
    }

    /**
     * Compares by reference, so an equal but distinct info object does not count as the reconnect
     * device.
     */
    public boolean checkIsReconnectDevice(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo != null && mReconnectDeviceInfo != null && deviceInfo == mReconnectDeviceInfo) {
            return true;
        }
        return false;
    }

    /**
     * The timeout is nulled before waking the worker, so the worker sees no timeout and does not
     * send the held command. Update mode is cleared whether or not the device was waiting.
     */
    public void releaseWaitingForUpdateLock() {
        XLog.i(TAG, "-releaseWaitingForUpdateLock-");
        if (isWaitingForUpdate()) {
            if (mOTAReConnectTimeout != null) {
                CommonUtil.getMainHandler().removeCallbacks(mOTAReConnectTimeout);
                mOTAReConnectTimeout = null;
            }
            setWaitingForUpdate(false);
            wakeupReconnect();
        }

        if (isEnterUpdateMode()) {
            setEnterUpdateMode(false);
        }
    }

    /**
     * Acts only while the device is waiting. setEnterUpdateMode writes through
     * mReconnectDeviceInfo, so it must run before the device is set to null.
     */
    public void failedToUpdate() {
        XLog.e(TAG, ">>>>>>>>>>>>>>>>>>> failedToUpdate <<<<<<<<<<<<<<<<<<<<<<<<<<<");
        if (isWaitingForUpdate()) {
            XLog.e(TAG, "-failedToUpdate- >>>>> stop reconnect -----");

            if (mOTAReConnectTimeout != null) {
                CommonUtil.getMainHandler().removeCallbacks(mOTAReConnectTimeout);
                mOTAReConnectTimeout = null;
            }
            setWaitingForUpdate(false);
            wakeupReconnect();

            setEnterUpdateMode(false);

            setReconnectDevice(null);
        }
    }

    /**
     * Ignored while a worker thread exists. The target-info reply (2000 ms timeout) goes to
     * mCommandCallback and may wake the worker. If the device's waiting flag is not already set,
     * the worker has nothing to wait for and sends cmd at once.
     */
    public void startReconnect(BluetoothDeviceInfo deviceInfo, CommandBase cmd, int timeoutMs, CommandCallback callback) {
        if (mWaitDeviceReConnect == null) {
            mReconnectDeviceInfo = deviceInfo;
            isFirstReConnect = true;
            mEngineImpl.getRscpCmdsManager().sendCmdAsync(mReconnectDeviceInfo,
                    new GetTargetInfoCmd(new GetTargetInfoParam(-1)), 2000, mCommandCallback);
            if (mOTAReConnectTimeout != null) {
                CommonUtil.getMainHandler().removeCallbacks(mOTAReConnectTimeout);
                mOTAReConnectTimeout = null;
            }

            // The timeout carries the caller's callback, so expiry reports the failure to the
            // caller.
            mOTAReConnectTimeout = new OTAReConnectTimeout(callback);
            CommonUtil.getMainHandler().postDelayed(mOTAReConnectTimeout, OTA_CONNECT_TIMEOUT);
            mWaitDeviceReConnect = new WaitDeviceReConnect(cmd, timeoutMs, callback);
            mWaitDeviceReConnect.start();
        }
    }

    public void wakeupReconnect() {
        if (mWaitDeviceReConnect != null) {
            mWaitDeviceReConnect.wakeUp();
        }
    }

    /**
     * Only a non-BLE device that is still waiting is unpaired. The handle comes from the BLE field
     * when the info type is LE, and the unpair goes ahead only if that handle is not LE-only and
     * is currently paired. A started unpair is recorded for onBondStatus.
     */
    private void tryToUnPairReconnectDevice() {
        if (mReconnectDeviceInfo != null && !mReconnectDeviceInfo.isUseBleType()
                && mReconnectDeviceInfo.getIsWaitingForUpdate()) {
            BluetoothDevice pairEdr = null;
            if (mReconnectDeviceInfo.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                pairEdr = mReconnectDeviceInfo.getBleDevice();
            } else {
                pairEdr = mReconnectDeviceInfo.getEdrDevice();
            }

            XLog.i(TAG, "-tryToUnPairReconnectDevice- mReconnectDevice : " + mReconnectDeviceInfo);
            // unPair this edr device
            if (pairEdr != null && pairEdr.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                if (mEngineImpl.getBluetoothPair().isPaired(pairEdr)) {
                    if (mEngineImpl.getBluetoothPair().tryToUnPair(pairEdr)) {
                        XLog.i(TAG, "tryToUnPairReconnectDevice- tryToUnPair start.");
                        mUnPairBtDevice = mReconnectDeviceInfo;
                    }
                }
            }
        }
    }

    /**
     * Gates reconnectTask. startReconnect sets it, and setWaitingForUpdate mirrors the waiting
     * flag into it.
     */
    private boolean isFirstReConnect = false;
    private int retryCount = 0;
    /**
     * Removing the pending run first restarts the delay instead of queueing duplicates. For
     * example, calls at 0 ms and 200 ms with 500 ms give a single run at 700 ms.
     */
    public void postDelayReconnectTask(int delayMs) {
        CommonUtil.getMainHandler().removeCallbacks(reconnectTask);
        CommonUtil.getMainHandler().postDelayed(reconnectTask, delayMs);
    }

    /**
     * Handles only devices waiting for update. deviceA2dpStatus selects which engine-queried
     * profile status is replaced by deviceHfpStatus. With (0, 0) from onConnection, both statuses
     * come from the engine.
     */
    public void checkNeedReConnect(BluetoothDeviceInfo deviceInfo, int deviceA2dpStatus, int deviceHfpStatus) {
        if (deviceInfo != null && deviceInfo.getIsWaitingForUpdate()) {
            XLog.i(TAG, "-checkNeedReConnect- isUseBle : " + (deviceInfo.isUseBleType() ? "ble" : "spp")
                    + " , status : " + deviceHfpStatus
                    + " , mConnectedDevice : " + deviceInfo.toString());
            if (deviceInfo.isUseBleType()) {
                // A BLE device is retried after 500 ms only when its BLE status is 0.
                if (deviceInfo.getBleStatus() == 0) {
                    postDelayReconnectTask(500);
                }
            } else { // spp
                // Because this branch requires deviceHfpStatus to be 0, any override below writes
                // 0.
                if (deviceHfpStatus == 0) {
                    BluetoothDevice device = deviceInfo.getEdrDevice();
                    int a2dpStatus = mEngineImpl.getBluetoothEdr().isConnectedByA2dp(device);
                    int hfpStatus = mEngineImpl.getBluetoothEdr().isConnectedByHfp(device);
                    if (deviceA2dpStatus == 1) {
                        hfpStatus = deviceHfpStatus;
                    } else if (deviceA2dpStatus == 2) {
                        a2dpStatus = deviceHfpStatus;
                    }
                    XLog.i(TAG, "-checkNeedReConnect- spp priority."
                            + "Device: " + device
                            + " deviceA2dpStatus: " + a2dpStatus
                            + ",deviceHfpStatus: " + hfpStatus);
                    // Acts only when neither profile reports status 2. SPP status 0 schedules a
                    // reconnect. SPP status 2 or 4 on a non-mandatory upgrade disconnects SPP
                    // instead.
                    if (a2dpStatus != 2
                            && hfpStatus != 2) {
                        if (deviceInfo.getSppStatus() == 0) {
                            postDelayReconnectTask(500);
                        } else if (!deviceInfo.getMandatoryUpgrade()
                                && (deviceInfo.getSppStatus() == 2
                                || deviceInfo.getSppStatus() == 4)) {
                            mEngineImpl.getBluetoothSpp().disconnectSppDevice(deviceInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Worker that blocks until the device stops waiting for update, then may send the held
     * command.
     */
    private class WaitDeviceReConnect extends Thread {
        private CommandBase mCommandBase;
        private int timeoutMs;
        private CommandCallback mCommandCallback;
        private boolean isWait;

        private WaitDeviceReConnect(CommandBase cmd, int timerOut, CommandCallback callback) {
            super("WaitDeviceReConnect");
            mCommandBase = cmd;
            timeoutMs = timerOut;
            mCommandCallback = callback;
        }

        @Override
        public void run() {
            XLog.i(TAG, "WaitDeviceReConnect start");
            synchronized (mObject) {
                // The loop re-checks the flag after each wakeup and waits again while it is still
                // set. A flag already cleared before the thread starts means no wait at all.
                while (isWaitingForUpdate()) {
                    try {
                        isWait = true;
                        mObject.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        XLog.e(TAG, "object wait ", e);
                        isWait = false;
                        break;
                    }
                }
            }

            XLog.i(TAG, "wait over.... mOTAReConnectTimeout : " + mOTAReConnectTimeout);

            // A still-armed timeout means neither the timeout itself, releaseWaitingForUpdateLock
            // nor failedToUpdate ran first. Only then is the held command sent.
            if (mOTAReConnectTimeout != null) {
                CommonUtil.getMainHandler().removeCallbacks(mOTAReConnectTimeout);
                mOTAReConnectTimeout = null;

                mEngineImpl.getRscpCmdsManager().sendCmdAsync(mReconnectDeviceInfo, mCommandBase,
                        timeoutMs, mCommandCallback);
            }
            // Clearing the worker reference lets a later startReconnect run again.
            mWaitDeviceReConnect = null;
            mReconnectDeviceInfo = null;
            XLog.i(TAG, "WaitDeviceReConnect end");
        }

        /**
         * Notifies only after the thread has reached wait. Before that, its loop check sees the
         * cleared flag instead.
         */
        private void wakeUp() {
            synchronized (mObject) {
                if (isWait) {
                    mObject.notify();
                }
            }
        }
    }

    private class OTAReConnectTimeout implements Runnable {
        private CommandCallback mCommandCallback;

        OTAReConnectTimeout(CommandCallback callback) {
            mCommandCallback = callback;
        }

        @Override
        public void run() {
            XLog.w(TAG, "OTAReConnectTimeout  is start.");
            // Reports the failure to the caller, using the device's ext when one is known and null
            // otherwise.
            if (mCommandCallback != null) {
                if (mReconnectDeviceInfo != null) {
                    mCommandCallback.onErrCode(mReconnectDeviceInfo.getDeviceExt(),
                            new BaseError(4,
                                    16385, "OTA update failed"));
                } else {
                    mCommandCallback.onErrCode(null,
                            new BaseError(4,
                                    16385, "OTA update failed"));
                }
            }
            failedToUpdate();
            // failedToUpdate nulls the device only when it was waiting, so this connection report
            // runs only when failedToUpdate left the device set.
            if (mReconnectDeviceInfo != null) {
                mEngineImpl.getBluetoothBase().onConnection(mReconnectDeviceInfo.getDeviceExt(),
                        0);
            }

            mOTAReConnectTimeout = null;
        }
    }

    /**
     * Of these callbacks, only onConnection and onBondStatus act.
     */
    private IBluetoothEventListener mIReconnectEventListener = new IBluetoothEventListener() {

        @Override
        public void onBleStatus(BluetoothDeviceExt device, int status) {

        }

        @Override
        public void onSppStatus(BluetoothDeviceExt device, int status) {

        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt device, int status) {

        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt device, int status) {

        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onConnection(BluetoothDeviceExt device, int status) {
            if (device == null) {
                XLog.w(TAG, "-onConnection- device is null");
                return;
            }

            // Status 4 for the reconnect device object resets retries, clears the wait and wakes
            // the worker. Because the timeout is still armed, the worker then sends the held
            // command.
            if (status == 4) {
                boolean isWaitingForUpdate = device.getIsWaitingForUpdate();
                boolean isReConnectDevice = checkIsReconnectDevice(
                        mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device));
                XLog.w(TAG, "-onConnection- ok , isWaitingForUpdate : " + isWaitingForUpdate
                        + " , isReConnectDevice : " + isReConnectDevice);
                if (isWaitingForUpdate && isReConnectDevice) {
                    retryCount = 0;
                    XLog.w(TAG, "-wait for update- continue...");

                    setWaitingForUpdate(false);

                    if (mWaitDeviceReConnect != null) {
                        mWaitDeviceReConnect.wakeUp();
                    }
                }
            } else if (status == 5
                    || status == 0) {
                if (device.getIsWaitingForUpdate()) {
                    BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager()
                            .getBluetoothDeviceInfo(device);
                    if (deviceInfo != null) {
                        checkNeedReConnect(deviceInfo, 0, 0);
                    }
                } else if (device.getIsUpdateMode()) {
                    XLog.w(TAG, "-onConnection- disconnected and exit update mode...");
                    device.setIsUpdateMode(false);
                }
            }
        }

        @Override
        public void onDeviceData(BluetoothDeviceExt device, byte[] data) {
        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] voiceData) {

        }

        @Override
        public void onDiscoveryStatus(boolean discovering, boolean canceled) {

        }

        @Override
        public void onError(BluetoothDeviceExt device, BaseError error) {

        }

        @Override
        public void onDiscovery(BluetoothDeviceExt device) {

        }

        @Override
        public void onAdapterStatus(boolean status, boolean le) {

        }

        @Override
        public void onBondStatus(BluetoothDeviceExt device, int bondStatus) {
            // Confirms the unpair started by tryToUnPairReconnectDevice by matching the ext
            // reference and a classic or dual type.
            if (device != null && mUnPairBtDevice != null && bondStatus == BluetoothDevice.BOND_NONE) {
                if (device == mUnPairBtDevice.getDeviceExt()
                        && (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC
                            || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
                    XLog.w(TAG, "-onBondStatus- mUnPairDevice OK.");
                    mUnPairBtDevice = null;
                }
            }
        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice activeDevice) {

        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt device, CommandBase cmd) {

        }

        @Override
        public void onPowerMode(BluetoothDeviceExt device, int mode) {

        }
    };

    /**
     * A single shared instance, so postDelayReconnectTask can cancel a pending run. The separate
     * 3000 ms runnable below is not cancelled that way.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            XLog.e(TAG, "start reconnect ..............isFirstReConnect : " + isFirstReConnect()
                    + ", retryCount : " + retryCount);
            // Retries run only while isFirstReConnect is set. On the third run the counter resets
            // and the flag clears. A non-BLE device is then unpaired and gets one last connect
            // attempt after 3000 ms. A BLE device gets one last connect attempt.
            if (isFirstReConnect()) {
                // retryCount counts runs since the last reset by a status-4 reconnect or by the
                // third run. The first two runs connect right away.
                retryCount++;
                if (retryCount >= 3) {
                    setFirstReConnect(false);
                    retryCount = 0;
                    if (mReconnectDeviceInfo != null && !mReconnectDeviceInfo.isUseBleType()) {
                        // after three attempts, unpair the classic device and retry later
                        tryToUnPairReconnectDevice();
                        CommonUtil.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                otaFastConnectTask();
                            }
                        }, 3 * 1000);
                        return;
                    }
                }
                otaFastConnectTask();
            }

        }
    };

    /**
     * Only replies with opcode 2 are handled, and they are cast to GetTargetInfoCmd. Replies to
     * the follow-up command sent below fall through unhandled.
     */
    private CommandCallback mCommandCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt device, CommandBase cmd) {
            if (cmd.getOpCode() == 2) {
                GetTargetInfoCmd getTargetInfoCmd = (GetTargetInfoCmd) cmd;
                XLog.w(TAG, "recv ... CMD_GET_TARGET_INFO :: " + getTargetInfoCmd);
                if (getTargetInfoCmd.getStatus() == 0) {
                    // A zero flag sends a command of type 231 through the same callback, and an
                    // error on it also ends in failedToUpdate. A non-zero flag clears the wait
                    // with the timeout still armed, so the woken worker sends the held command.
                    if (getTargetInfoCmd.getResponse().getMandatoryUpgradeFlag() == 0) {
                        XLog.w(TAG, "enter update mode... 0");
                        BluetoothDeviceInfo deviceInfo =
                                mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
                        if (deviceInfo != null) {
                            CommandBase createCmd = mEngineImpl.getRscpCmdsManager().createCmdByType(deviceInfo,
                                    231, null);
                            mEngineImpl.getRscpCmdsManager().sendCmdAsync(deviceInfo, createCmd,
                                    2000, mCommandCallback);
                        } else {
                            XLog.i(TAG, "Bluetooth deivceInfo is null.");
                            failedToUpdate();
                        }
                    } else {
                        XLog.w(TAG, "enter update mode... 1");
                        if (isWaitingForUpdate()) {
                            XLog.e(TAG, "-强制升级- >>>>> stop reconnect -----");

                            setWaitingForUpdate(false);

                            wakeupReconnect();
                        }
                    }
                } else {
                    XLog.i(TAG, "get target info response is failed.");
                    failedToUpdate();
                }
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt device, BaseError error) {
            XLog.w(TAG, "mCommandCallback -onErrCode- " + error);
            failedToUpdate();
        }
    };
}
