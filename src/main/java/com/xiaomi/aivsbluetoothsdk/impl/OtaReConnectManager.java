/*
 * Manages reconnecting a device around an OTA update. startReconnect records the target, sends a
 * GetTargetInfoCmd, arms a 30-second OtaTimeoutTask on the main handler and starts a
 * WaitReconnectThread. The command response cancels that timeout, adopts a changed device type,
 * either fast-connects or enters update mode, and wakes the thread. A listener registered in the
 * constructor watches A2DP, HFP, BLE and SPP disconnects of the target; while it waits for update,
 * the listener schedules reconnectTask, which runs at most five counted rounds five seconds apart.
 * failedToUpdate and releaseWaitingForUpdateLock cancel the timeout, clear the waiting flags and
 * wake the thread.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

public class OtaReConnectManager {
    private static String TAG = "OtaReConnectManager";
    /**
     * Device being reconnected. It is set by startReconnect or setReconnectDevice and cleared by
     * failedToUpdate. Events are matched against it by reference.
     */
    private BluetoothDeviceInfo mReconnectDeviceInfo;
    /**
     * Records the device whose unpair request was started by tryToUnPairReconnectDevice.
     */
    private BluetoothDeviceInfo mUnPairBtDevice;
    /**
     * Each handler ignores events that are not about mReconnectDeviceInfo. On a disconnect while
     * the device waits for update, it schedules reconnectTask with no delay.
     */
    private IBluetoothEventListener mIReconnectEventListener = new BluetoothEventListener() {

        @Override
        public void onA2dpConnectStateChanged(final int state, final BluetoothDevice device) {
            // Reading the field once keeps every check and use below on the same object.
            final BluetoothDeviceInfo deviceInfo = mReconnectDeviceInfo;
            if (null == deviceInfo) {
                return;
            }

            // BLE-type devices are followed through onBleConnectStateChanged, so classic profile
            // changes are ignored for them.
            if (deviceInfo.isUseBleType()) {
                return;
            }

            // 如果连接断开则再重连
            final BluetoothDeviceInfo connectingDevice = mEngineImpl.getBluetoothEdr().getA2dpDeviceInfo();
            final BluetoothDevice edrDevice = deviceInfo.getEdrDevice();
            boolean isTheSameDevice = false;
            if (null != connectingDevice && null != edrDevice) {
                // Compares by identity, not equals, so only the same BluetoothDevice instance
                // counts as a match.
                isTheSameDevice = connectingDevice.getEdrDevice() == edrDevice;
            }

            if (!isTheSameDevice) {
                return;
            }

            XLog.i(TAG, "-onA2dpConnectStateChanged- state : " + state + ", device : " + device);
            // Only the disconnected state acts; every other state passes through with no effect.
            switch (state) {
                case BluetoothEdr.STATE_DISCONNECTED: {
                    if (isWaitingForUpdate()) {
                        postDelayReconnectTask(0);
                    }
                    break;
                }
            }
        }

        @Override
        public void onA2dpPlayStateChanged(int state, BluetoothDevice device) {

        }

        @Override
        public void onBleConnectStateChanged(int state, BluetoothDeviceInfo deviceInfo) {
            if (null == mReconnectDeviceInfo) {
                return;
            }

            // Identity comparison: a different BluetoothDeviceInfo object for the same hardware is
            // ignored.
            if (mReconnectDeviceInfo != deviceInfo) {
                return;
            }

            XLog.i(TAG, "-onBleConnectStateChanged- device : " + deviceInfo + ", state : " + state);

            switch (state) {
                case BluetoothBle.STATE_DISCONNECTED: {
                    if (isWaitingForUpdate()) {
                        postDelayReconnectTask(0);
                    }
                    break;
                }
            }
        }

        @Override
        public void onSppConnectStateChanged(int state, BluetoothDeviceInfo deviceInfo) {
            if (null == mReconnectDeviceInfo) {
                return;
            }

            if (mReconnectDeviceInfo != deviceInfo) {
                return;
            }

            XLog.i(TAG, "-onSppConnectStateChanged- device : " + deviceInfo + ", state : " + state);
            // An SPP disconnect is forwarded to outside listeners whether or not an update is
            // pending. The reconnect below still depends on the waiting flag.
            if (BluetoothBle.STATE_DISCONNECTED == state) {
                mEngineImpl.notifyEventListener((listener) -> {
                    listener.onTargetDeviceConnectStateChanged(deviceInfo, state);
                });
            }

            switch (state) {
                case BluetoothSpp.STATE_DISCONNECTED: {
                    if (isWaitingForUpdate()) {
                        postDelayReconnectTask(0);
                    }
                    break;

                }
            }
        }

        @Override
        public void onHfpConnectStateChanged(final int state, final BluetoothDevice device) {
            final BluetoothDeviceInfo deviceInfo = mReconnectDeviceInfo;
            if (null == deviceInfo) {
                return;
            }

            if (deviceInfo.isUseBleType()) {
                return;
            }

            // 如果连接断开则再重连
            final BluetoothDeviceInfo connectingDevice = mEngineImpl.getBluetoothEdr().getHfpDeviceInfo();
            final BluetoothDevice edrDevice = deviceInfo.getEdrDevice();
            boolean isTheSameDevice = false;
            if (null != connectingDevice && null != edrDevice) {
                isTheSameDevice = connectingDevice.getEdrDevice() == edrDevice;
            }

            if (!isTheSameDevice) {
                return;
            }

            XLog.i(TAG, "-onHfpConnectStateChanged- state : " + state + ", device : " + device);
            switch (state) {
                case BluetoothEdr.STATE_DISCONNECTED: {
                    if (isWaitingForUpdate()) {
                        postDelayReconnectTask(0);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Milliseconds before OtaTimeoutTask runs if no GetTargetInfoCmd response has claimed it.
     */
    private final static long OTA_CONNECT_TIMEOUT = 30000;
    /**
     * Pending timeout task. Non-null means the response has not yet been handled. It is cleared by
     * the response, failedToUpdate and releaseWaitingForUpdateLock.
     */
    private OtaTimeoutTask mOTAReConnectTimeout;

    /**
     * True only when both are non-null and are the very same instance.
     */
    public boolean checkIsReconnectDevice(BluetoothDeviceInfo deviceInfo) {
        if (null == deviceInfo) {
            return false;
        }

        if (null == mReconnectDeviceInfo) {
            return false;
        }

        return deviceInfo == mReconnectDeviceInfo;
    }

    /**
     * Acts only for a device waiting for update. BLE devices get a reconnect in 500 ms if BLE is
     * disconnected. Classic devices need a disconnect result and neither A2DP nor HFP connected;
     * then a disconnected SPP link is reconnected in 500 ms. Otherwise SPP is dropped, unless the
     * upgrade is mandatory.
     */
    public void checkNeedReConnect(BluetoothDeviceInfo connectedDevice, int priority, int connectResult) {
        if (null == connectedDevice || !connectedDevice.getIsWaitingForUpdate()) {
            return;
        }

        XLog.i(TAG, "-checkNeedReConnect- isUseBle : " + (connectedDevice.isUseBleType() ? "ble" : "spp") +
                " , status : " + connectResult +
                " , mConnectedDevice : " + connectedDevice.toString());

        if (connectedDevice.isUseBleType()) {    // BLE reconnect
            // 未连接上则延时重连
            if (connectedDevice.getBleStatus() == BluetoothProfile.STATE_DISCONNECTED) {
                // BLE是否需要断开连接暂未处理
                postDelayReconnectTask(500);
            }
        } else {
            // On the classic path, only a disconnect result continues; a connecting or connected
            // result returns at once.
            if (connectResult != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }

            final BluetoothDevice device = connectedDevice.getEdrDevice();
            final int mA2dpStatus = mEngineImpl.getBluetoothEdr().isConnectedByA2dp(device);
            final int mHfpStatus = mEngineImpl.getBluetoothEdr().isConnectedByHfp(device);

            // 优先级处理
            int deviceA2dpStatus = mA2dpStatus, deviceHfpStatus = mHfpStatus;
            // Priority 1 lets the result stand for HFP, and 2 lets it stand for A2DP. For example,
            // with priority 2, a disconnected result and HFP still connected, the check below
            // fails and nothing happens.
            switch (priority) {
                case 1: {
                    deviceHfpStatus = connectResult;
                    break;
                }
                case 2: {
                    deviceA2dpStatus = connectResult;
                    break;
                }
            }

            XLog.i(TAG, "-checkNeedReConnect- spp priority." +
                    "Device: " + device +
                    " deviceA2dpStatus: " + deviceA2dpStatus +
                    ",deviceHfpStatus: " + deviceHfpStatus);

            // Only when neither audio profile counts as connected is the SPP link handled.
            if (deviceA2dpStatus != BluetoothProfile.STATE_CONNECTED
                    && deviceHfpStatus != BluetoothProfile.STATE_CONNECTED) {
                boolean mIsSppConnected = connectedDevice.getSppStatus() == BluetoothProfile.STATE_CONNECTED;
                boolean mIsSppDisconnected = connectedDevice.getSppStatus() == BluetoothProfile.STATE_DISCONNECTED;
                if (mIsSppDisconnected) {
                    postDelayReconnectTask(500);
                } else {

                    if (connectedDevice.getMandatoryUpgrade()) {
                        // 强制升级，不断开spp
                    } else {
                        // Both a connected SPP status and status 4 lead to an SPP disconnect,
                        // which ends this method.
                        if (mIsSppConnected || connectedDevice.getSppStatus() == 4) {
                            mEngineImpl.getBluetoothSpp().disconnectSppDevice(connectedDevice);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The device is cleared last because setWaitingForUpdate and setEnterUpdateMode write through
     * mReconnectDeviceInfo. Clearing it first would skip those writes. Nothing happens unless an
     * update is being waited for.
     */
    public void failedToUpdate() {
        XLog.e(TAG, ">>>>>>>>>>>>>>>>>>> failedToUpdate <<<<<<<<<<<<<<<<<<<<<<<<<<<");
        if (isWaitingForUpdate()) {
            XLog.e(TAG, "-failedToUpdate- >>>>> stop reconnect -----");
            if (null != mOTAReConnectTimeout) {
                CommonUtil.getMainHandler().removeCallbacks(mOTAReConnectTimeout);
                mOTAReConnectTimeout = null;
            }
            setWaitingForUpdate(false);
            wakeupReconnect();
            setEnterUpdateMode(false);
            setReconnectDevice(null);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Undoes the registration made in the constructor.
        mEngineImpl.removeEventListener(mIReconnectEventListener);
    }

    public BluetoothDeviceInfo getReconnectDevice() {
        return mReconnectDeviceInfo;
    }

    /**
     * False when no device is recorded.
     */
    public boolean isEnterUpdateMode() {
        return null == mReconnectDeviceInfo ? false : mReconnectDeviceInfo.getIsUpdateMode();
    }


    /**
     * Connects the recorded device over BLE or SPP, depending on isUseBleType. It does nothing
     * without a device.
     */
    public void otaFastConnectTask() {
        XLog.i(TAG, "--> otaFastConnectTask -- mReconnectDeviceInfo : " + mReconnectDeviceInfo);
        if (null == mReconnectDeviceInfo) {
            return;
        }

        XLog.i(TAG, "--> otaFastConnectTask -- device type : " + mReconnectDeviceInfo.getType());
        if(mReconnectDeviceInfo.isUseBleType()) {
            XLog.i(TAG, "--> otaFastConnectTask -- connectBleDevice ");
            // 特殊情况下使用ble方式连接
            mEngineImpl.getBluetoothBle().connectBleDevice(mReconnectDeviceInfo);
        } else {
            XLog.i(TAG, "--> otaFastConnectTask -- connectSppDevice ");
            mEngineImpl.getBluetoothSpp().connectSppDevice(mReconnectDeviceInfo);
        }
    }

    /**
     * Removing before posting keeps at most one reconnectTask pending. Repeated calls collapse
     * into the latest delay.
     */
    public void postDelayReconnectTask(int delay) {
        CommonUtil.getMainHandler().removeCallbacks(reconnectTask);
        CommonUtil.getMainHandler().postDelayed(reconnectTask, delay);
    }

    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // This local limit shadows the retryCount field, which is reached through
            // OtaReConnectManager.this.
            final int retryCount = 5;
            final BluetoothDeviceInfo device = mReconnectDeviceInfo;
            XLog.i(TAG, "--> Runnable: reconnectTask type : " + (null == device ? "unknown" : (device.getType() + " is paired : " + device.getIsPaired() +
                    ", reconnect count : " + OtaReConnectManager.this.retryCount)));
            if (null == device) {
                return;
            }

            // After five rounds the field is 5. The sixth run resets it to 0 and returns without
            // reposting, which ends the cycle. A later postDelayReconnectTask starts a fresh five.
            if (OtaReConnectManager.this.retryCount >= retryCount) {
                OtaReConnectManager.this.retryCount = 0;
                return;
            }

            // isConnected checks whether the engine has any A2DP or HFP device, not specifically
            // this one.
            final boolean emptyEdr = device.getEdrDevice() == null,
                    a2dp = null != mEngineImpl.getBluetoothEdr().getA2dpDeviceInfo(),
                    hfp = null != mEngineImpl.getBluetoothEdr().getHfpDeviceInfo(),
                    isConnected = a2dp || hfp;
            // BLE-type devices always retry over BLE. Classic devices retry only with no EDR
            // device or no audio profile connected.
            if (device.isUseBleType()) {
                XLog.i(TAG, "--> Runnable: reconnectTask -- connectBleDevice ");
                mEngineImpl.getBluetoothBle().connectBleDevice(device);
            } else if (emptyEdr || !isConnected) {
                otaFastConnectTask();
            }

            // The round is counted and reposted even when no connect was attempted.
            OtaReConnectManager.this.retryCount += 1;
            postDelayReconnectTask(5000);
        }
    };

    /**
     * Lock guarding the take-over of mOTAReConnectTimeout between this callback and other threads.
     */
    private Object mObject = new Object();
    /**
     * Receives the GetTargetInfoCmd answer sent in startReconnect. A successful answer finishes
     * the reconnect wait.
     */
    private CommandCallback mCommandCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command) {
            // The cast comes before the null check, so a null command passes the cast and is then
            // rejected.
            GetTargetInfoRsp response = (GetTargetInfoRsp) command;
            XLog.i(TAG, "-onCommandResponse-  response : " + response);
            if (null == response || response.getStatus() != 0) {
                return;
            }

            if (null == mReconnectDeviceInfo) {
                return;
            }

            // Cheap check outside the lock. The repeat inside ensures only one caller takes the
            // timeout task.
            if (null == mOTAReConnectTimeout) {
                return;
            }

            XLog.i(TAG, "-onCommandResponse- ******** 1111111111111111111 ********");
            OtaTimeoutTask timeoutTask;
            synchronized (mObject) {
                if (null == mOTAReConnectTimeout) {
                    return;
                }
                XLog.i(TAG, "-onCommandResponse- ******** 2222222222222222222 ********");
                // Cancelling and nulling together under the lock stops the 30-second timeout from
                // also running.
                CommonUtil.getMainHandler().removeCallbacks(mOTAReConnectTimeout);
                timeoutTask = mOTAReConnectTimeout;
                mOTAReConnectTimeout = null;
                XLog.i(TAG, "-onCommandResponse- ******** 3333333333333333333 ********");
            }

            XLog.i(TAG, "-onCommandResponse- ******** connectedDevice : " + mReconnectDeviceInfo);
            XLog.i(TAG, "-onCommandResponse- ******** isEnterintoWaitingDevice : " + mReconnectDeviceInfo.getIsEnteringMode());

            // The device's reported type can differ from the stored one. If so, it replaces the
            // stored type and listeners are told before connecting.
            int newType = response.getChangeProviderSupport();
            int deviceType = mReconnectDeviceInfo.getType();
            // 兼容edr升级使用ble升级方式和ble升级使用edr升级方式
            if (newType != deviceType) {
                XLog.i(TAG, "-onCommandResponse- ***1 oldType: " + deviceType + ",newtype: " + newType);

                mReconnectDeviceInfo.setType(newType);
                mEngineImpl.notifyEventListener((listener) -> {
                    listener.onDeviceTraditionalChanged(mReconnectDeviceInfo);
                });
            }

            // A compatible provider gets a fast connect. Otherwise update mode is entered and the
            // claimed timeout task is handed over.
            if (mReconnectDeviceInfo.getIsProviderCompatible()) {     // 强制升级处理
                OtaHelper.otaFastConnect(mReconnectDeviceInfo);  // 目标设备连接
            } else {
                OtaHelper.enterUpdateMode(mReconnectDeviceInfo, timeoutTask);
            }
            // 尝试解绑经典蓝牙设备
            tryToUnPairReconnectDevice();

            // Cleared only after tryToUnPairReconnectDevice, which acts only while the waiting
            // flag is still set.
            setWaitingForUpdate(false);

            wakeupReconnect();
        }

        @Override
        public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
            XLog.e(TAG, "-onErrCode- error : " + error);
            // A null error or a send failure leaves the waiting thread asleep. Any other error
            // wakes it.
            if (null == error ||
                    CommonPketWrapper.Type.Response.ErrorStatus.CmdSendFailed == error.getErrCode()) {
                return;
            }

            wakeupReconnect();
        }
    };

    /**
     * Counts reconnectTask rounds. It is reset only when it reaches the limit of five.
     */
    private int retryCount;

    /**
     * Set true by startReconnect. It then follows the waiting flag through setWaitingForUpdate.
     */
    private boolean isFirstReConnect = false;

    private boolean isFirstReConnect() {
        return isFirstReConnect;
    }

    /**
     * False when no device is recorded.
     */
    private boolean isWaitingForUpdate() {
        return null != mReconnectDeviceInfo ? mReconnectDeviceInfo.getIsWaitingForUpdate() : false;
    }

    /**
     * startReconnect acts only while this is null.
     */
    private WaitReconnectThread mWaitDeviceReConnect;

    /**
     * @param deviceInfo
     * @param handleCmd
     * @param waitTimeout
     * @param callback   升级过程中，供外部获取状态的回调
     */
    public void startReconnect(BluetoothDeviceInfo deviceInfo, CommandBase handleCmd, int waitTimeout, CommandCallback callback) {
        // 等待目标设备重连，准备升级
        if (null == mWaitDeviceReConnect) {
            // The device must be recorded before the command is sent, because mCommandCallback
            // returns early without it.
            mReconnectDeviceInfo = deviceInfo;
            isFirstReConnect = true;

            // Waits up to 2000 ms for the answer. The result arrives in mCommandCallback.
            mEngineImpl.getRscpCmdsManager().sendCmdAsync(
                    deviceInfo,
                    new GetTargetInfoCmd(new GetTargetInfoParam(-1)),
                    2000, mCommandCallback);

            // Cancels any earlier timeout so a single OtaTimeoutTask is pending.
            if (null != mOTAReConnectTimeout) {
                CommonUtil.getMainHandler().removeCallbacks(mOTAReConnectTimeout);
                mOTAReConnectTimeout = null;
            }

            mOTAReConnectTimeout = new OtaTimeoutTask(this, callback);
            CommonUtil.getMainHandler().postDelayed(mOTAReConnectTimeout, OTA_CONNECT_TIMEOUT);   // 30秒后不等了

            mWaitDeviceReConnect = new WaitReconnectThread(this, handleCmd, waitTimeout, callback);
            mWaitDeviceReConnect.start();
        }
    }

    /**
     * No effect without a recorded device.
     */
    private void setEnterUpdateMode(boolean isEnterUpdate) {
        if (null != mReconnectDeviceInfo) {
            mReconnectDeviceInfo.setIsUpdateMode(isEnterUpdate);
        }
    }

    private void setFirstReConnect(boolean isFirstReConnect) {
        this.isFirstReConnect = isFirstReConnect;
    }

    public void setReconnectDevice(BluetoothDeviceInfo deviceInfo) {
        this.mReconnectDeviceInfo = deviceInfo;
    }

    /**
     * The first-reconnect flag follows the same value even when no device is recorded.
     */
    private void setWaitingForUpdate(boolean isWaiting) {
        if (null != mReconnectDeviceInfo) {
            mReconnectDeviceInfo.setIsWaitingForUpdate(isWaiting);
        }
        setFirstReConnect(isWaiting);
    }

    /**
     * Works only for a classic-type device still waiting for update. It picks the BLE handle when
     * the type is LE, otherwise the EDR handle. It unpairs only when that handle's own type is not
     * LE and it is paired. A started unpair is recorded in mUnPairBtDevice.
     */
    private void tryToUnPairReconnectDevice() {
        final BluetoothDeviceInfo device = mReconnectDeviceInfo;
        if (null != device
                && !device.isUseBleType()
                && device.getIsWaitingForUpdate()) {
            BluetoothDevice bleDevice = null;
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                bleDevice = device.getBleDevice();
            } else {
                bleDevice = device.getEdrDevice();
            }
            XLog.i(TAG, "-tryToUnPairReconnectDevice- mReconnectDevice : " + mReconnectDeviceInfo);
            if (null != bleDevice
                    && bleDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE
                    && mEngineImpl.getBluetoothPair().isPaired(bleDevice)) {
                boolean result = mEngineImpl.getBluetoothPair().tryToUnPair(bleDevice);
                if (result) {
                    XLog.i(TAG, "tryToUnPairReconnectDevice- tryToUnPair start.");
                    mUnPairBtDevice = device;
                }
            }
        }
    }

    /**
     * No effect before startReconnect has created the waiting thread.
     */
    public void wakeupReconnect() {
        if (null != mWaitDeviceReConnect) {
            WaitReconnectThread.wakeWaiter(mWaitDeviceReConnect);
        }
    }

    /**
     * Unlike failedToUpdate, this keeps the recorded device. The update-mode flag is cleared
     * independently of the waiting flag.
     */
    public void releaseWaitingForUpdateLock() {
        XLog.i(TAG, "-releaseWaitingForUpdateLock-");

        if (isWaitingForUpdate()) {
            if (null != mOTAReConnectTimeout) {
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
     * Engine giving access to the EDR, BLE, SPP, pairing and command managers. It is set once in
     * the constructor.
     */
    private BluetoothEngineImpl mEngineImpl;

    OtaReConnectManager(BluetoothEngineImpl engine) {
        mEngineImpl = CommonUtil.checkNotNull(engine);
        // The listener field is initialised before the constructor body runs, so a non-null
        // listener is registered.
        mEngineImpl.addEventListener(mIReconnectEventListener);
    }
}
