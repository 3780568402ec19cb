/*
 * Manages the BLE side of a device link: it opens a GATT connection, bonding first when the device
 * requires it, and starts pairing checks and authentication once the notification characteristic
 * is enabled. Incoming notification bytes go either to the authentication exchange or, once the
 * device is certified, are split into frames for that device's send handler. Outgoing data is
 * written in fixed-size blocks with retries, and connection interval and MTU changes run as
 * runnables on the main handler. Shared fields hold one in-flight connecting device, a wait gate
 * that blocks new connects until the link finishes or drops, and the OTA, parameter-timer and MTU
 * flags. The constructor registers an event listener on the engine, and finalize removes it.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import com.xiaomi.aivsbluetoothsdk.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.ProtocolHelper;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import bluetooth.mma.DataPacket;
import datahandler.NewSendDataHandler;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class BluetoothBle {
    private static final String TAG = "BluetoothBle";

    // helper
    private BluetoothEngineImpl mEngineImpl;
    /**
     * The single device whose connection is in progress. connectBleDevice sets it, and
     * notifyBleConnectStatus clears it for any status other than 1, so only one BLE connect runs
     * at a time.
     */
    private BluetoothDeviceInfo mConnectingBleDevice;

    // variable
    private int WRITE_DATA_BLOCK_SIZE = 256;//default size
    /**
     * Checked and cleared in onBleDataBlockChanged; only while it is true does an MTU change lead
     * to handleBleConnectedEvent. Any status other than 1 also resets it.
     */
    private boolean isChangeMtu = false;

    // callback && runnable

    private IBluetoothEventListener bleEventLister;

    private int mBleNotificationCount;

    /**
     * Set on the first MTU change callback and cleared on disconnect or on any status other than
     * 1.
     */
    private boolean isMtuNotify = false;

    /**
     * Central status sink. It stores the status on the device, resets the per-connection flags
     * when the status is anything but 1, and then acts on the status value. Status 1 and 4 are
     * forwarded to or recorded for the base. Status 2 starts service discovery. Status 0 and 5 are
     * forwarded only under the priority rule below.
     */
    private void notifyBleConnectStatus(BluetoothDeviceInfo device, int status) {
        if (device == null) {
            XLog.e(TAG, "-onBleConnection- device is null.");
            return;
        }
        device.setBleStatus(status);
        // A status other than 1 means the attempt ended one way or another, so the connecting slot
        // is freed. This lets connectBleDevice accept the next device.
        if (status != 1) {
            mConnectingBleDevice = null;
        }
        XLog.i(TAG, "notifyBleConnectStatus status : " + status + " , mConnectingDevice : " + mConnectingBleDevice + " , device : " + device);
        if (status != 1) {
            isChangeMtu = false;
            isMtuNotify = false;
        }
        switch (status) {
            case 1: {
                mEngineImpl.getBluetoothBase().onConnection(device.getDeviceExt(), status);
                break;
            }
            case 2: {
                XLog.i(TAG, "-onBleConnection- CONNECTION_CONNECTED");
                // Service discovery runs only while the auth stage is 0. If discovery cannot
                // start, discoverBleDeviceServices has already reported status 5, and the error
                // path below then disconnects the device and reports the error as well.
                if (device.getAuthStage() == 0 &&
                        !discoverBleDeviceServices(device)) {
                    XLog.w(TAG, "-onBleConnection- -discoverBleDeviceServices- ret is failed.");
                    BaseError error = new BaseError(2,
                            8193, "Connect ble failed.");

                    connectBleDeviceFailed(device.getDeviceExt(), error);
                }
                break;
            }
            case 4: {
                XLog.w(TAG, "-onBleConnection- CONNECTION_OK ");
                device.setIsConnectWithPair(true);
                break;
            }
            case 0:
            case 5: {
                // Status 0 and 5 reach the base in two cases: when BLE is the preferred link, or
                // when SPP is the preferred link but its own status is 0. This stops a BLE drop
                // from being reported while SPP still carries the connection.
                XLog.i(TAG, "Priority : " + (device.isUseBleType() ? "ble" : "spp") +
                        " , getSppConnectingDevice : " + mEngineImpl.getBluetoothSpp().getSppConnectingDevice());
                // disable all notification of deviceNode
                device.setEnableNotification(false);
                // When ble is the priority method, then notify the ble status.
                if (device.isUseBleType()) {
                    mEngineImpl.getBluetoothBase().onConnection(device.getDeviceExt(), status);
                } else {
                    if (device.getSppStatus() == 0) {
                        mEngineImpl.getBluetoothBase().onConnection(device.getDeviceExt(), status);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps the sub-error to a failed reason before disconnecting and reporting. A sub-code of 8201
     * gives reason 1033. Any other sub-code, such as the 8193 used on discovery failure, gives
     * 771.
     */
    private void connectBleDeviceFailed(BluetoothDeviceExt deviceExt, BaseError subError) {
        int reason = 0;
        if (subError.getSubCode() != 8201) {
            reason = 771;
        } else {
            reason = 1033;
        }
        deviceExt.setFailedReason(reason);
        mEngineImpl.disconnect(deviceExt);
        mEngineImpl.getBluetoothBase().onError(deviceExt, subError);
    }

    private static final int RETRY_TIMES = 3;

    /**
     * Final step once the MTU change has been observed. It clears the wait gate so new connects
     * are allowed, marks the device as status 4, and sends command type 12 asynchronously with a
     * 2000 ms timeout answered by notifyVirtualAddressCallBack. It then reports status 4 to the
     * base.
     */
    private void handleBleConnectedEvent(BluetoothDeviceInfo device) {
        if (device == null) {
            XLog.e(TAG, "-handleBleConnectedEvent- device is null.");
            return;
        }
        isWaitMMAConnecting = false;

        device.setBleStatus(4);
        mEngineImpl.getRscpCmdsManager().sendCmdAsync(device,
                mEngineImpl.getRscpCmdsManager()
                        .createCmdByType(device, 12, null),
                2000, notifyVirtualAddressCallBack);
        mEngineImpl.getBluetoothBase().onConnection(device.getDeviceExt(), 4);
    }

    /**
     * Sends command type 11 with a 2000 ms timeout. A fresh WakeUpClassicCallback bound to this
     * instance handles the reply.
     */
    private void wakeupClassicBluetooth(BluetoothDeviceExt deviceExt) {
        XLog.d(TAG, "Send WakeUpClassicBluetoothCmd to device");
        mEngineImpl.sendCmdAsync(deviceExt, mEngineImpl.createCmdByType(deviceExt, 11, null), 2000,
                new WakeUpClassicCallback(this));
    }

    /**
     * The command callbacks are created once per instance and hold a reference back to it, so the
     * same object is reused for every command they answer.
     */
    private CommandCallback notifyVirtualAddressCallBack = new VirtualAddrCallback(this);

    private CommandCallback notifyCommunicationWayForSppMandatoryOnBleUpdateCallBack = new CommunicationWayCallback(this);

    private CommandCallback getDeviceRunInfoForSppUpgradeCallBack = new DevicePrivateMsgCallback(this);

    private CommandCallback notifyCommWayChangeOnConnectingCallBack = new CommWayChangeCallback(this);

    private CommandCallback disConnectClassisAndReconnCallBack = new DisconnectClassicReconnectCallback(this);

    private CommandCallback getDeviceRunInfoOnBleConnectedCallBack = new RunInfoCallback(this);

    /**
     * A single 4096-byte buffer passed to ProtocolHelper.findPacketRawData on every notification
     * from any device. Frame extraction works against this shared buffer.
     */
    private ByteBuffer cacheByteBuffer = ByteBuffer.allocate(4096);

    /**
     * One GATT callback is shared by every connectGatt call made from this instance.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BleGattCallback(this);

    /**
     * Looks up the service and characteristic, calls setCharacteristicNotification, and writes the
     * descriptor through tryToWriteDescriptorUsr. That method sets the disable value. Only when
     * the whole sequence succeeds does it also close the link through disconnectBleDevice; a
     * nonzero error from that call is logged but does not change the returned result.
     */
    private boolean disableBleDeviceNotification(BluetoothDeviceInfo device, UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGatt bluetoothGatt = device.getGatt();
        if (bluetoothGatt == null) {
            XLog.w(TAG, "bluetooth gatt is null....");
            return false;
        }

        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(serviceUUID);
        if (bluetoothGattService == null) {
            XLog.w(TAG, "bluetooth gatt service is null....");
            return false;
        }

        BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            XLog.w(TAG, "bluetooth characteristic is null....");
            return false;
        }

        // If the descriptor is missing, ret keeps the setCharacteristicNotification result, so the
        // method can still return true without writing the descriptor.
        boolean isSetCharacteristicNotification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
        boolean ret = isSetCharacteristicNotification;
        if (isSetCharacteristicNotification) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothConstant.UUID_CONFIG);
            if (descriptor != null) {
                ret = tryToWriteDescriptorUsr(bluetoothGatt, descriptor, 0, false);
                if (!ret) {
                    XLog.w(TAG, "tryToWriteDescriptor failed....");
                }
            } else {
                XLog.w(TAG, "characteristic.getDescriptor UUID_CONFIG failed....");
            }
        } else {
            XLog.w(TAG, "setCharacteristicNotification is failed....");
        }
        XLog.w(TAG, "disableBleDeviceNotification ret : " + ret);

        if (ret) {
            int discRet = disconnectBleDevice(device);
            if (discRet != 0) {
                XLog.e(TAG, "disconnect ble device error " + discRet);
            }
        }

        return ret;

    }

    /**
     * Same lookup chain as the disable path. It writes ENABLE_NOTIFICATION_VALUE through
     * tryToWriteDescriptor and returns false as soon as the gatt, service or characteristic is
     * missing. It does not disconnect.
     */
    private boolean enableBleDeviceNotification(BluetoothDeviceInfo device, UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGatt bluetoothGatt = device.getGatt();
        if (bluetoothGatt == null) {
            XLog.w(TAG, "bluetooth gatt is null....");
            return false;
        }

        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(serviceUUID);
        if (bluetoothGattService == null) {
            XLog.w(TAG, "bluetooth gatt service is null....");
            return false;
        }

        BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            XLog.w(TAG, "bluetooth characteristic is null....");
            return false;
        }

        boolean isSetCharacteristicNotification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
        boolean ret = isSetCharacteristicNotification;
        if (isSetCharacteristicNotification) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothConstant.UUID_CONFIG);
            if (descriptor != null) {
                ret = tryToWriteDescriptor(bluetoothGatt, descriptor, 0, false);
                if (!ret) {
                    XLog.w(TAG, "tryToWriteDescriptor failed....");
                }
            } else {
                XLog.w(TAG, "characteristic.getDescriptor UUID_CONFIG failed....");
            }
        } else {
            XLog.w(TAG, "setCharacteristicNotification is failed....");
        }
        XLog.w(TAG, "enableBleDeviceNotification ret : " + ret);
        return ret;
    }

    /**
     * Recursive retry with up to RETRY_TIMES (3) attempts per phase and 50 ms sleeps between
     * attempts. Phase one sets the local descriptor value. A success resets the counter, so phase
     * two, the GATT write, also gets three attempts. For example, if setValue fails twice and then
     * succeeds, and writeDescriptor fails once and then succeeds, the call returns true after four
     * sleeps in total.
     */
    private boolean tryToWriteDescriptorUsr(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int retryCount, boolean isSkipSetValue) {

        // 设置descriptor本地值
        if (!isSkipSetValue) {
            // The flag is reused to carry the setValue result. When it is true, the write branch
            // below runs in this same call.
            isSkipSetValue = descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            XLog.d(TAG, "..descriptor : .setValue  ret : " + isSkipSetValue);
            if (!isSkipSetValue) {
                if (++retryCount >= RETRY_TIMES) {
                    return false;
                }
                XLog.i(TAG, "-tryToWriteDescriptor- : retryCount : " + retryCount + ", isSkipSetValue :  false");
                SystemClock.sleep(50L);
                return tryToWriteDescriptorUsr(bluetoothGatt, descriptor, retryCount, false);
            } else {
                retryCount = 0;
            }
        }
        // 写数据到ble device
        if (isSkipSetValue) {
            boolean ret = bluetoothGatt.writeDescriptor(descriptor);
            XLog.d(TAG, "..bluetoothGatt : writeDescriptor  ret : " + ret);
            if (!ret) {
                if (++retryCount >= RETRY_TIMES) {
                    return false;
                }
                XLog.i(TAG, "-tryToWriteDescriptor- : retryCount : " + retryCount + ", isSkipSetValue :  true");
                SystemClock.sleep(50L);
                return tryToWriteDescriptorUsr(bluetoothGatt, descriptor, retryCount, true);
            }
            return ret;
        }
        return isSkipSetValue;
    }

    /**
     * Like tryToWriteDescriptorUsr but with the enable value. setValue gets up to three attempts
     * through recursion. The counter is not reset afterwards, and writeDescriptor is tried at most
     * three times in a row with 50 ms sleeps, whatever the counter holds.
     */
    private boolean tryToWriteDescriptor(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int retryCount, boolean isSkipSetValue) {

        // 设置descriptor本地值
        if (!isSkipSetValue) {
            isSkipSetValue = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            XLog.d(TAG, "..descriptor : .setValue  ret : " + isSkipSetValue);
            if (!isSkipSetValue) {
                if (++retryCount >= RETRY_TIMES) {
                    return false;
                }
                XLog.i(TAG, "-tryToWriteDescriptor- : retryCount : " + retryCount + ", isSkipSetValue :  false");
                SystemClock.sleep(50L);
                return tryToWriteDescriptor(bluetoothGatt, descriptor, retryCount, false);
            }
        }
        // 写数据到ble device
        if (isSkipSetValue) {
            boolean ret = bluetoothGatt.writeDescriptor(descriptor);
            XLog.d(TAG, "..bluetoothGatt : writeDescriptor  ret : " + ret);
            if (!ret) {
                XLog.i(TAG, "-tryToWriteDescriptor- retry once");
                SystemClock.sleep(50L);
                ret = bluetoothGatt.writeDescriptor(descriptor);
                if (!ret) {
                    XLog.i(TAG, "-tryToWriteDescriptor- retry twice");
                    SystemClock.sleep(50L);
                    ret = bluetoothGatt.writeDescriptor(descriptor);
                }
            }
            return ret;
        }
        return isSkipSetValue;
    }

    // 设置为ota模式的条件
    private boolean isOtaLock = false;

    private static final long DELAY_WAITING_TIME = 5000L;

    /**
     * Registers the BLE event listener on the engine for the lifetime of this object. finalize
     * undoes it.
     */
    public BluetoothBle(BluetoothEngineImpl mEngineImpl) {
        super();
        this.mEngineImpl = mEngineImpl;

        bleEventLister = new BleEventListener(this);
        mEngineImpl.addEventListener(bleEventLister);
    }

    public boolean isBleConnecting() {
        XLog.d(TAG, "-isBleConnecting- mConnectingBleDevice : " + mConnectingBleDevice);
        return mConnectingBleDevice != null;
    }

    /**
     * Handles the result of enabling notifications. A disabled result posts BleNotifyRetryTask on
     * the main handler. An enabled result on either notification characteristic marks the device
     * as notifying, may cancel a pending update wait, and then either starts bonding or starts
     * authentication.
     */
    protected void onBleNotificationStatus(final BluetoothDevice device, final UUID serviceUUID, final UUID characteristicUUID, final boolean bEnabled) {

        XLog.d(TAG, "-onBleNotificationStatus- serviceUuid :" + serviceUUID + ", characteristicUuid : " + characteristicUUID + " ,bEnabled : " + bEnabled);
        BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
        if (deviceInfo == null) {
            XLog.e(TAG, "onBleNotificationStatus get device From list Failed.");
            return;
        }

        if (!bEnabled) {
            CommonUtil.getMainHandler().post(new BleNotifyRetryTask(this,deviceInfo,characteristicUUID));
            return;
        }

        if (BluetoothConstant.UUID_NOTIFICATION.equals(characteristicUUID) || BluetoothConstant.UUID_NOTIFICATION_ANBEI.equals(characteristicUUID)) {

            deviceInfo.setEnableNotification(true);

            // 是否为ota升级过程, 如果是,则中断之前的进度
            boolean isNeedOTA = deviceInfo.getIsWaitingForUpdate();
            //not interrupt for mandatory updating
            boolean isNeedInterruptUpdating = deviceInfo.getMandatoryUpgrade();
            boolean isCheckIsReConnectDevice = mEngineImpl.getDeviceReConnectManager().checkIsReconnectDevice(deviceInfo);
            XLog.i(TAG, "---isNeedOTA-- : " + isNeedOTA + " ,isCheckIsReConnectDevice : " + isCheckIsReConnectDevice);

            // The cancel error is raised only when the upgrade is not mandatory, the device is
            // waiting for an update, and the reconnect manager does not treat it as a reconnecting
            // device.
            if (!isNeedInterruptUpdating) {
                if (isNeedOTA && !isCheckIsReConnectDevice) {
                    mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), new BaseError(0,
                            255,
                            "cancel waiting for update progress."));
                }
            }

            // check bleDevice bond bt
            boolean isPairing = mEngineImpl.getBluetoothPair().isPairing(deviceInfo.getBleDevice());
            boolean isPaired = mEngineImpl.getBluetoothPair().isPaired(deviceInfo.getBleDevice());
            XLog.i(TAG, "-connectBleDevice-  isPaired..." + isPaired);
            // If bonding is started here, authentication is not started in this call. The
            // pair-failure counter and the bond start time are reset, and the auth stage goes back
            // to 0. Authentication begins here only when the device is already paired, is pairing,
            // or bonding could not start.
            if (!isPaired && !isPairing) {
                boolean isStartBond = mEngineImpl.getBluetoothPair().tryToPair(deviceInfo.getBleDevice());
                XLog.i(TAG, "-connectBleDevice-  isStartBond..." + isStartBond);
                if (isStartBond) {
                    failedCount = 0;
                    boundStartTime = Calendar.getInstance().getTimeInMillis();
                    deviceInfo.setAuthStage(0);
                    return;
                }
            }

            startAuthDevice(deviceInfo);
        }
    }

    /**
     * Reset to 0 each time bonding is started, and used together with boundStartTime.
     */
    private int failedCount;

    /**
     * Wall-clock milliseconds captured when a bond attempt starts.
     */
    private long boundStartTime;

    /**
     * Requests fast connection parameters (30 ms) before authentication, so the exchange runs on
     * the shorter interval.
     */
    private void startAuthDevice(BluetoothDeviceInfo deviceInfo)
    {
        RequestLeConnectionParamUpdate(deviceInfo, true, false);

        mEngineImpl.getBluetoothAuth().startAuthBleDevice(deviceInfo);
    }

    /**
     * Entry point for notification payloads. Null devices, null data and devices unknown to the
     * connect manager are dropped. Until the device is certified, every payload goes to the
     * authentication exchange and nothing is framed. After that, frames are extracted and each one
     * is handed to the device's NewSendDataHandler as a DataPacket of type 1.
     */
    public void onBleDataNotification(final BluetoothDevice bluetoothDevice, final UUID serviceUUID, final UUID characteristicUUID, final byte[] value) {
        if (bluetoothDevice == null) {
            XLog.e(TAG, "-onBleDataNotification- callback device is null. not allow....");
            return;
        }

        if (value == null) {
            XLog.e(TAG, "-onBleDataNotification- data is null. not allow....");
            return;
        }

        BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(bluetoothDevice);
        if (deviceInfo == null) {
            XLog.e(TAG, "onBleDataNotification get device From list Failed.");
            return;
        }

        if (BluetoothConstant.UUID_NOTIFICATION.equals(characteristicUUID) || BluetoothConstant.UUID_NOTIFICATION_ANBEI.equals(characteristicUUID)) {
            XLog.d(TAG, "BLE_RCV::data:[" + CHexConver.byte2HexStr(value, value.length) + "]");

            if (!mEngineImpl.getBluetoothAuth().checkDeviceIsCertify(deviceInfo)) {
                // 先校验mma
                mEngineImpl.getBluetoothAuth().startAuthDataExchange(deviceInfo, value);
                return;
            }

            // The handler is created lazily on the first certified payload and kept on the device,
            // so later payloads reuse it.
            NewSendDataHandler deviceSender = deviceInfo.getNewSendDataHandler();
            if (null == deviceSender) {
                deviceSender = new NewSendDataHandler(mEngineImpl,deviceInfo);
                deviceInfo.setNewSendDataHandler(deviceSender);
            }

            // A null result means no usable frame could be taken from the buffered data. Nothing
            // is dispatched in that case and the condition is only logged.
            ArrayList<byte[]> arrFrames = ProtocolHelper.findPacketRawData(cacheByteBuffer, value);

            if(arrFrames != null) {
                for(byte[] bytes : arrFrames) {
                    XLog.d(TAG, "onBleDataNotification :[" + CHexConver.byte2HexStr(bytes, bytes.length) + "]");
                    final DataPacket packet = new DataPacket(bytes);
                    packet.setType(1);
                    deviceSender.sendPacket(packet);
                }
            } else {
                XLog.e(TAG, "onBleDataNotification : data is invalide!");
            }
        }
    }

    // Applies the connection parameters after a delay.
    private class ConnectionParamRunnable implements Runnable {

        private boolean isFastParam;
        private BluetoothDeviceInfo device;

        public ConnectionParamRunnable(BluetoothDeviceInfo device, boolean isFastParam) {
            this.isFastParam = isFastParam;
            this.device = device;
        }

        @Override
        public void run() {
            isSetParamsTimerRunning = false;
            if(device == null) {
                return;
            }
            BluetoothGatt bluetoothGatt = device.getGatt();
            if (bluetoothGatt == null) {
                XLog.w(TAG, "The bluetoothGatt object is null.");
                return;
            }
            boolean state = true;
            if (isFastParam) {
                // 30ms
                state = leConnectionParamUpdate(bluetoothGatt, 24, 24, 0, 600 , 0, 0);
            } else {
                // 60ms
                state = leConnectionParamUpdate(bluetoothGatt, 48, 48, 0, 600, 0, 0);
            }
            XLog.i(TAG, "Timer for Update param over, set result is :" + state + " isFastParam : " + isFastParam);
        }
    }

    /**
     * The only pending parameter runnable. It is replaced on each start and removed from the main
     * handler on stop.
     */
    private ConnectionParamRunnable mChangeConParamRunnable;

    private static final long CON_PARAM_DELAY_CLEAN_TIME = 4000;

    /**
     * Picks the connection interval. An OTA request applies 24/24 immediately and sets the lock.
     * While the lock is set, the call returns true with no further change. A fast request applies
     * 24/24 unless a timer is already pending, and always reschedules the 50 ms runnable. A
     * non-fast request applies 48/48 and cancels any pending runnable. For example, two fast calls
     * in a row update the link once, then the runnable reapplies 30 ms.
     */
    public boolean RequestLeConnectionParamUpdate(BluetoothDeviceInfo deviceInfo, boolean isFastParam, boolean isUpdateForOta) {
        int minInterval, maxInterval;
        if (deviceInfo == null) {
            XLog.e(TAG, "deviceInfo is null");
            return false;
        }

        BluetoothGatt bluetoothGatt = deviceInfo.getGatt();
        if (bluetoothGatt == null) {
            XLog.e(TAG, "bluetoothGatt is null");
            return false;
        }

        boolean updateResult = false;
        if (isUpdateForOta) {
            // Any pending fast-parameter runnable is cancelled first, so it cannot override the
            // OTA setting 50 ms later.
            if (isSetParamsTimerRunning) {
                stopUpdateConParamTimer();
                this.isSetParamsTimerRunning = false;
            }
            minInterval = 24;
            maxInterval = 24;
            updateResult = leConnectionParamUpdate(bluetoothGatt, minInterval, maxInterval, 0, 600 , 0, 0);
            isOtaLock = true; // 更新函数被调用之后 , 连接参数被设置为ota条件
            XLog.d(TAG, "-OTA update con params-:set result " + updateResult);
        } else {
            // The isUpdateForOta check is always true in this branch. The effect is that only a
            // slow, non-OTA request releases the OTA lock.
            if (!isFastParam && !isUpdateForOta) {
                isOtaLock = false;
            }
        }

        if (isOtaLock) {
            XLog.d(TAG, "-OTA lock con params-");
            return true;
        }

        if (isFastParam) {
            if (!isSetParamsTimerRunning) {
                minInterval = 24;
                maxInterval = 24;
                updateResult = leConnectionParamUpdate(bluetoothGatt, minInterval, maxInterval, 0, 600, 0, 0);
                XLog.d(TAG, "-update params-:max interval 30ms,set result " + updateResult);
                // The pending flag is set only when the update call succeeded. After a failed
                // attempt, the next fast request tries the immediate update again.
                if(updateResult) {
                    this.isSetParamsTimerRunning = true;
                }
            }
            startUpdateConParamTimer(deviceInfo, true);
        }
        else {
            minInterval = 48;
            maxInterval = 48;
            updateResult = leConnectionParamUpdate(bluetoothGatt, minInterval, maxInterval, 0, 600, 0, 0);
            XLog.d(TAG, "-reset params-: " + updateResult);
            this.isSetParamsTimerRunning = false;
            stopUpdateConParamTimer();
        }
        return updateResult;
    }

    /**
     * Cancels any earlier runnable before posting the new one, so at most one is queued. It runs
     * on the main handler after 50 ms.
     */
    private void startUpdateConParamTimer(BluetoothDeviceInfo device, boolean isFastParam)
    {
        stopUpdateConParamTimer();
        this.mChangeConParamRunnable = new ConnectionParamRunnable(device,isFastParam);
        CommonUtil.getMainHandler().postDelayed(mChangeConParamRunnable, 50L);
    }

    private void stopUpdateConParamTimer()
    {
        if(mChangeConParamRunnable != null) {
            CommonUtil.getMainHandler().removeCallbacks(mChangeConParamRunnable);
            mChangeConParamRunnable = null;
        }
    }

    private boolean isSetParamsTimerRunning = false;

    // Calls the hidden BluetoothGatt#requestLeConnectionUpdate by reflection.
    private boolean leConnectionParamUpdate(BluetoothGatt bluetoothGatt, int minInterval, int maxInterval, int latency, int timeout, int minCeLength, int maxCeLength) {
        try {
            Method updateMethodRef = bluetoothGatt.getClass().getDeclaredMethod("requestLeConnectionUpdate",
                    new Class[]{int.class,int.class,int.class,int.class,int.class,int.class});
            Object returnObject = updateMethodRef.invoke(bluetoothGatt, minInterval, maxInterval, latency,timeout,minCeLength,maxCeLength);
            String strValue = returnObject.toString();
            return Boolean.parseBoolean(strValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues an MtuRequestRunnable on the main handler for the requested size and returns 0 at
     * once. It returns 4114 only when the device has no gatt.
     */
    protected int setBleDataBlockSize(BluetoothDeviceInfo device, final int mtu) {
        final BluetoothGatt bluetoothGatt = device.getGatt();
        if (bluetoothGatt == null) {
            XLog.e(TAG, "setBleDataBlockSize found no gatt by device " + (device.getBleAddress() != null ? device.getBleAddress() : "null"));
            return 4114;
        }
        CommonUtil.getMainHandler().post(new MtuRequestRunnable(this,mtu, bluetoothGatt, device));
        return 0;
    }

    /**
     * Called when the MTU changes. The status argument is only logged. If isChangeMtu is set, it
     * clears the flag, cancels the pending ChangeMtuRunnable and completes the connection through
     * handleBleConnectedEvent.
     */
    protected void onBleDataBlockChanged(BluetoothDeviceInfo device, int mtu, int status) {
        XLog.d(TAG, "-onBleDataBlockChanged- device : " + (device == null ? "null" : device.getName()) + ", block : " + mtu + ", status : " + status +  " ,isChangeMtu :" + isChangeMtu);

        if(!isMtuNotify) {
            isMtuNotify = true;
        }
        if(isChangeMtu)
        {
            isChangeMtu = false;
            stopChangeMtu();
            XLog.d(TAG, "-onBleDataBlockChanged- handleBleConnectedEvent");
           handleBleConnectedEvent(device);
        }
    }

    private ChangeMtuRunnable mChangeMtuRunnable;

    /**
     * Cancels any pending ChangeMtuRunnable and posts a new one for this device on the main
     * handler after 50 ms.
     */
    public void startChangeMtu(BluetoothDeviceInfo device)
    {
        stopChangeMtu();
        this.mChangeMtuRunnable = new ChangeMtuRunnable(this, device);
        CommonUtil.getMainHandler().postDelayed(mChangeMtuRunnable, 50L);
    }

    public void stopChangeMtu()
    {
        if(mChangeMtuRunnable != null) {
            CommonUtil.getMainHandler().removeCallbacks(mChangeMtuRunnable);
            mChangeMtuRunnable = null;
        }
    }

    /**
     * Writes under the instance lock, so concurrent callers do not interleave blocks on the shared
     * characteristic. It returns 4097 for empty data, 8193 when there is no gatt, 4112 when the
     * service or characteristic is missing, 3 when a block still fails after its retries, and 0 on
     * success.
     */
    public int writeDataToBleDevice(BluetoothDeviceInfo device, UUID serviceUUID, UUID characteristicUUID, final byte[] data) {
        synchronized (this) {
            if (data == null || data.length == 0) {
                XLog.w(TAG, "---> write ble Data is null");
                return 4097;
            }
            BluetoothGatt bluetoothGatt = device.getGatt();
            if (bluetoothGatt == null) {
                XLog.w(TAG, "bluetoothGatt is null");
                return 8193;
            }

            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(serviceUUID);
            if (bluetoothGattService == null) {
                XLog.w(TAG, "gattService is null");
                return 4112;
            }

            BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(characteristicUUID);
            if (characteristic == null) {
                XLog.w(TAG, "characteristic is null");
                return 4112;
            }
            boolean ret = true;

            XLog.d(TAG, "BLE_SEND::data(50Bytes) [" + CHexConver.byte2HexStr(data, data.length > 50 ? 50 : data.length) + "]");
            // For example, with 600 bytes and a block size of 256, the count is 2: full blocks go
            // out from offsets 0 and 256, then an 88-byte tail from offset 512. A payload of
            // exactly 512 bytes sends no tail.
            int writePackageSize = data.length;
            byte[] blockByteData = null;
            int iBlockCount = writePackageSize / WRITE_DATA_BLOCK_SIZE;
            XLog.d(TAG, "writeCharacteristic iBlockCount: " + iBlockCount);
            for (int i = 0; i < iBlockCount; i++) {
                blockByteData = new byte[WRITE_DATA_BLOCK_SIZE];
                System.arraycopy(data, i * WRITE_DATA_BLOCK_SIZE, blockByteData, 0, WRITE_DATA_BLOCK_SIZE);
                characteristic.setValue(blockByteData);
                XLog.v(TAG, "-writeDataToBleDevice-  blockSize:" + WRITE_DATA_BLOCK_SIZE);
                // Each block gets up to three writes, 100 ms apart. A block that fails all three
                // stops the loop. After a successful write the loop pauses 7 ms before the next
                // block.
                ret = bluetoothGatt.writeCharacteristic(characteristic);
                if (!ret) {
                    XLog.w(TAG, "writeCharacteristic block No." + i + " failed, resend data once");
                    SystemClock.sleep(100);
                    ret = bluetoothGatt.writeCharacteristic(characteristic);
                    if (!ret) {
                        XLog.w(TAG, "writeCharacteristic block No." + i + " failed, resend data twice");
                        SystemClock.sleep(100);
                        ret = bluetoothGatt.writeCharacteristic(characteristic);

                        if (!ret) {
                            XLog.w(TAG, "writeCharacteristic block No." + i + " send failed");
                            break;
                        }
                    }
                } else {
                    SystemClock.sleep(7);
                }
            }

            // The tail is written only if every full block succeeded, so a failed block is never
            // followed by out-of-order data.
            if (ret) {
                if (writePackageSize % WRITE_DATA_BLOCK_SIZE != 0) {
                    int noBlockDataSize = writePackageSize % WRITE_DATA_BLOCK_SIZE;
                    blockByteData = new byte[noBlockDataSize];
                    System.arraycopy(data, writePackageSize - writePackageSize % WRITE_DATA_BLOCK_SIZE, blockByteData, 0, noBlockDataSize);
                    characteristic.setValue(blockByteData);
                    XLog.v(TAG, "-writeDataToBleDevice-  noBlockData:" + noBlockDataSize);
                    ret = bluetoothGatt.writeCharacteristic(characteristic);
                    if (!ret) {
                        /**
                         * 写BLE通道有可能会失败，失败后重发。
                         */
                        XLog.d(TAG, "resend data once");
                        SystemClock.sleep(100);
                        ret = bluetoothGatt.writeCharacteristic(characteristic);
                        if (!ret) {
                            XLog.d(TAG, "resend data twice");
                            SystemClock.sleep(100);
                            ret = bluetoothGatt.writeCharacteristic(characteristic);
                        }
                    }
                    else
                    {
                        SystemClock.sleep(7);
                    }
                }
            }
            if (!ret) {
                XLog.e(TAG, "writeCharacteristic data failed.");
                return 3;
            }
            return 0;
        }
    }

    /**
     * Closes the link from this side. It restores slow parameters while the gatt still exists,
     * then disconnects and closes it, detaches it from the device, clears the wait gate and
     * reports status 0. It returns 8193 when there is no gatt. Exceptions are logged and still
     * give the default 0.
     */
    public int disconnectBleDevice(BluetoothDeviceInfo bleDevice) {
        int errorCode = 0;
        XLog.w(TAG, "disconnectBleDevice" + "threadName" +Thread.currentThread().getName() + "Scan Mode:" + mEngineImpl.getCurrentScanStatus());
        try {
            final BluetoothGatt gatt = bleDevice.getGatt();
            if (gatt == null) {
                errorCode = 8193;
            } else {
                XLog.w(TAG, "ble ConnectionStateChange: close gatt 3:" + Thread.currentThread().getName());
                // This call also clears the OTA lock and cancels the parameter timer, because it
                // passes both flags as false.
                RequestLeConnectionParamUpdate(bleDevice, false, false);
                gatt.disconnect();
                gatt.close();
                bleDevice.setGatt(null);
                isWaitMMAConnecting = false;
                notifyBleConnectStatus(bleDevice, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "ble ConnectionStateChange ", e);
        }
        return errorCode;
    }

    /**
     * Enables notifications on the given characteristic under UUID_SERVICE. A failure is only
     * logged.
     */
    private void enableNotification(BluetoothDeviceInfo bleDevice, UUID characteristicUUID) {
        boolean isEnable = enableBleDeviceNotification(bleDevice, BluetoothConstant.UUID_SERVICE, characteristicUUID);
        if (!isEnable) {
            XLog.e(TAG, "enable ble notification failed.");
        }
    }

    /**
     * Always targets the UUID_NOTIFICATION_ANBEI characteristic. On success,
     * disableBleDeviceNotification also disconnects the device.
     */
    public void disableNotification(BluetoothDeviceInfo bleDevice) {
        disableBleDeviceNotification(bleDevice, BluetoothConstant.UUID_SERVICE, BluetoothConstant.UUID_NOTIFICATION_ANBEI);
    }

    /**
     * Set once connectGatt returns a gatt object and cleared by handleBleConnectedEvent or by
     * either disconnect path. While it is set, connectBleDevice returns immediately.
     */
    private boolean isWaitMMAConnecting = false;

    /**
     * Resets local state without touching the gatt object. It clears the MTU and OTA flags,
     * cancels both pending runnables, clears the wait gate and reports status 0. It requires a
     * gatt to be present and returns 8193 otherwise.
     */
    public int disconnectBleDeviceImpl(BluetoothDeviceInfo bleDevice) {
        int errorCode = 0;
        XLog.w(TAG, "disconnectBleDeviceImpl" + "threadName" +Thread.currentThread().getName() + "Scan Mode:" + mEngineImpl.getCurrentScanStatus());
        try {
            final BluetoothGatt gatt = bleDevice.getGatt();
            if (gatt == null) {
                errorCode = 8193;
            } else {
                XLog.w(TAG, "ble ConnectionStateChange: close gatt 4:" + Thread.currentThread().getName());
                isMtuNotify = false;
                stopChangeMtu();
                isOtaLock = false;
                isSetParamsTimerRunning = false;
                stopUpdateConParamTimer();
                isWaitMMAConnecting = false;
                notifyBleConnectStatus(bleDevice, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "disconnectBleDeviceImpl,ble ConnectionStateChange ", e);
        }
        return errorCode;
    }

    /**
     * Connect request path. It stops any running scan, then refuses while a previous connect is
     * still waiting. If another device holds the connecting slot, it re-reports status 1 for that
     * device. A device already at status 1, 2 or 4 gets its current status re-reported. Otherwise
     * the device takes the slot and, when it must connect with pairing, may start bonding instead
     * of the GATT connect.
     */
    public void connectBleDevice(BluetoothDeviceInfo bleDevice) {

        if (bleDevice == null) {
            XLog.w(TAG, "-connectBleDevice- connect to ble device is null");
            return;
        }
        XLog.w(TAG, "-connectBleDevice- connect to ble device : " + bleDevice.getName());

        if(mEngineImpl.getBluetoothDiscovery().isScanning()) {
            mEngineImpl.getBluetoothDiscovery().stopScan();
        }

        if(isWaitMMAConnecting)
        {
            XLog.w(TAG, "wait last mma connecting, return");
            return ;
        }
        if (mConnectingBleDevice != null) {
            XLog.w(TAG, "-other device:" + mConnectingBleDevice + " is already connecting now.busy");
            // This re-reports the other device, not the requested one. Because status 1 keeps the
            // slot, the busy device stays in progress.
            notifyBleConnectStatus(mConnectingBleDevice, 1);
            return;
        }

        if (bleDevice.getBleStatus() == 1) {
            XLog.w(TAG, "-current device already on connecting status");
            notifyBleConnectStatus(bleDevice, 1);
            return;
        }

        if (bleDevice.getBleStatus() == 2) {
            XLog.w(TAG, "-current device already connected");
            notifyBleConnectStatus(bleDevice, 2);
            return;
        }

        if (bleDevice.getBleStatus() == 4) {
            XLog.w(TAG, "-current device already connected OK");
            notifyBleConnectStatus(bleDevice, 4);
            return;
        }
        mConnectingBleDevice = bleDevice;

        // Returning after a bond has started leaves the device in the connecting slot with auth
        // stage 0. The GATT connect is not made in this call.
        if (bleDevice.isConnectWithPair()) {
            // check bleDevice bond bt
            boolean isPairing = mEngineImpl.getBluetoothPair().isPairing(bleDevice.getBleDevice());
            boolean isPaired = mEngineImpl.getBluetoothPair().isPaired(bleDevice.getBleDevice());
            XLog.i(TAG, "-connectBleDevice-  isPaired..." + isPaired);
            if (!isPaired) {
                if (!isPairing) {
                    boolean isStartBond = mEngineImpl.getBluetoothPair().tryToPair(bleDevice.getBleDevice());
                    XLog.i(TAG, "-connectBleDevice-  isStartBond..." + isStartBond);
                    if (isStartBond) {
                        failedCount = 0;
                        boundStartTime = Calendar.getInstance().getTimeInMillis();
                        bleDevice.setAuthStage(0);
                        return;
                    }
                }
            }
        }

        connectBluetoothGatt(bleDevice);
    }

    @SuppressLint("NewApi")
    private void connectBluetoothGatt(BluetoothDeviceInfo bleDevice) {
        XLog.d(TAG, "-connectBluetoothGatt- start gatt connect.");
        int errorCode = 0;

        BluetoothDevice rawBtDevice = bleDevice.getBleDevice();
        if (rawBtDevice == null) {
            XLog.e(TAG, "-connectBluetoothGatt- device is null");
            if (mConnectingBleDevice != null) {
                int errorReason = 774;
                mConnectingBleDevice.setFailedReason(errorReason);
                notifyBleConnectStatus(mConnectingBleDevice, 5);
            }
            return;
        }

        synchronized (this) {
            try {
                if (bleDevice.getGatt() != null) {
                    bleDevice.getGatt().disconnect();
                    bleDevice.getGatt().close();
                    bleDevice.setGatt(null);
                    SystemClock.sleep(500);
                    XLog.w(TAG, "connectBluetoothGatt  close old gatt");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                XLog.e(TAG, "connectBluetoothGatt  close gatt exception:" + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "connectBluetoothGatt  close gatt exception:" + e.toString());
            }
        }

        BluetoothGatt bluetoothGatt = null;
        try {
            bluetoothGatt = rawBtDevice.connectGatt(CommonUtil.getMainContext(), false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (NullPointerException e) {
            XLog.e(TAG, "Current Platform Error");
            errorCode = 268;
        }

        if (bluetoothGatt == null) {
            XLog.e(TAG, "-connectBluetoothGatt- bluetoothGatt is null.connect failed");
            if (errorCode == 0) {
                errorCode = 267;
            }
            bleDevice.setFailedReason(errorCode);
            notifyBleConnectStatus(bleDevice, 5);
        } else {
            XLog.i(TAG, "connectBluetoothGatt  success update gatt");
            // The new gatt is not stored here. Until the connect finishes or fails, the gate
            // blocks any further connectBleDevice call.
            isWaitMMAConnecting = true;
        }
    }

    /**
     * Starts service discovery on the stored gatt. When the gatt is missing or discoverServices
     * returns false, it sets reason 267 and reports status 5 before returning false.
     */
    protected boolean discoverBleDeviceServices(BluetoothDeviceInfo bleDevice) {
        BluetoothGatt bluetoothGatt = bleDevice.getGatt();
        if (bluetoothGatt == null) {
            XLog.e(TAG, "-discoverBleDeviceServices- no bluetoothGatt" + bleDevice.getBleDevice());
            bleDevice.setFailedReason(267);
            notifyBleConnectStatus(bleDevice, 5);
            return false;
        }
        boolean ret = bluetoothGatt.discoverServices();

        if (!ret) {
            XLog.e(TAG, "-discoverBleDeviceServices- discoverServices failed." + bleDevice.getBleDevice());
            bleDevice.setFailedReason(267);
            notifyBleConnectStatus(bleDevice, 5);

        }
        XLog.i(TAG, "-discoverBleDeviceServices device:" + bleDevice + " ret : " + ret);
        return ret;
    }

    /**
     * Removes the listener that the constructor registered on the engine.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mEngineImpl.removeEventListener(bleEventLister);
    }
}
