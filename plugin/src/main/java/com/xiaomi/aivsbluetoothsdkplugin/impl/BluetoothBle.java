package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.constant.ThirdPartyVendor;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.ProtocolHelper;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.DevicePrivateDataCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.DevicePrivateDataResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMADataHandler;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMADataInfo;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * One instance serves every device, so the flags below (MTU, connection parameters, pending
 * device, bond retry counters) are shared and describe only the single attempt in progress;
 * connectBleDevice refuses new work while mConnectingBleDevice or isWaitMMAConnecting is set.
 */
public class BluetoothBle {
    private static final String TAG = "BluetoothBle";

    /**
     * Shared retry limit of 3: tryToWriteDescriptor makes up to three setValue attempts,
     * onBleNotificationStatus re-enables notification while the count before increment is 0, 1 or
     * 2, and onBondStatus re-bonds only after the first and second failure, giving up on the
     * third.
     */
    private static final int RETRY_TIMES = 3;

    // window in which a failed bond is retried.
    private static final long DELAY_WAITING_TIME = 5000;

    /**
     * Delay of the second phase of UpdateConParamRunnable: the runnable is posted after 50 ms,
     * reposts itself for this long, and then restores the slower interval, so the fast interval
     * lasts about 4050 ms.
     */
    private static final long CON_PARAM_DELAY_CLEAN_TIME = 4000;

    /**
     * Chunk size used by writeDataToBleDevice; onMtuChanged sets it to mtu - 3 (the ATT header),
     * for example 509 for an MTU of 512, and disconnect and the MTU timeout reset it to 20.
     */
    private int WRITE_DATA_BLOCK_SIZE = 20;// 一次写入蓝牙设备的最大数据块; 安全起见设置为20

    /**
     * While true, the next MTU result in onBleDataBlockChanged completes the connection, and
     * ChangeMtuRunnable's stage 0 holds back unless a result has already arrived;
     * notifyBleConnectStatus clears it for every status other than 1.
     */
    private boolean isChangeMtu = false;
    /**
     * Records that an MTU result arrived, so ChangeMtuRunnable can finish even while isChangeMtu
     * is set; cleared with isChangeMtu on every status other than 1.
     */
    private boolean isMtuNotify = false;

    private BluetoothEngineImpl mEngineImpl;

    /**
     * The device whose connection is in progress; set by connectBleDevice before bonding or GATT
     * connect and cleared by notifyBleConnectStatus, the power-off and connection listeners and
     * successful bond handling.
     */
    private BluetoothDeviceInfo mConnectingBleDevice;
    /**
     * The pending ChangeMtuRunnable, kept so stopChangeMtu can remove it from the main handler.
     */
    private ChangeMtuRunnable mChangeMtuRunnable;

    /**
     * True after a successful fast-interval request and until the restore timer fires or a reset
     * is requested, so repeated update calls do not reissue the request but only restart the
     * timer.
     */
    private boolean isSetParamsTimerRunning = false;
    private UpdateConParamRunnable mChangeConParamRunnable;
    /**
     * Set by an OTA request; while set, RequestLeConnectionParamUpdate returns true without
     * touching the link, and only a call with both flags false clears it.
     */
    private boolean isOtaLock = false;
    /**
     * Counts failed notification enables for the current device; reset when services are
     * discovered and when the retries run out.
     */
    private int mBleNotificationCount;
    /**
     * Set once connectGatt has returned a stored gatt and cleared by handleBleConnectedEvent,
     * disconnectBleDevice or a lost link; while set connectBleDevice returns without reporting
     * anything.
     */
    private boolean isWaitMMAConnecting = false;
    /**
     * A single 4096-byte buffer handed to ProtocolHelper.findPacketRawData with each notification
     * chunk, shared by every device served by this instance.
     */
    private ByteBuffer cacheByteBuffer;

    /**
     * Registers bleEventLister so bond, adapter and connection events reach this object; finalize
     * removes it.
     */
    public BluetoothBle(BluetoothEngineImpl engine) {
        cacheByteBuffer = ByteBuffer.allocate(4096);
        mEngineImpl = engine;
        mEngineImpl.addEventListener(bleEventLister);
    }

    /**
     * Unregisters the listener added by the constructor once the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mEngineImpl.removeEventListener(bleEventLister);
    }

    /**
     * Replaces any pending runnable and runs a new one 50 ms later on the main handler; with stage
     * 0 it completes the connection at once unless an MTU change is still awaited.
     */
    public void startChangeMtu(BluetoothDeviceInfo deviceInfo) {
        stopChangeMtu();
        mChangeMtuRunnable = new ChangeMtuRunnable(deviceInfo);
        CommonUtil.getMainHandler().postDelayed(mChangeMtuRunnable, 50);
    }

    /**
     * Safe to call with nothing pending; removing the callback keeps a late run from reporting a
     * connection that has since ended.
     */
    public void stopChangeMtu() {
        if (mChangeMtuRunnable != null) {
            CommonUtil.getMainHandler().removeCallbacks(mChangeMtuRunnable);
            mChangeMtuRunnable = null;
        }
    }

    /**
     * Sends command type 11 with a 2000 ms timeout; on status 0 a device not set for BLE use goes
     * on to command type 10 handled by notifyCommWayChangeOnConnectingCallBack, while any other
     * status or a send error tears the device down through connectBleDeviceFailed.
     */
    private void wakeupClassicBluetooth(BluetoothDeviceExt device) {// 即经典蓝牙未连接；固件可能处于休眠状态
        XLog.d(TAG, "Send WakeUpClassicBluetoothCmd to device");

        mEngineImpl.sendCmdAsync(
                device,
                mEngineImpl.createCmdByType(
                        device,
                        11,
                        null),
                2000,
                new CommandCallback() {

                    @Override
                    public void onCommandResponse(BluetoothDeviceExt deviceExt,
                                                  CommandBase base) {
                        XLog.d(TAG, "-wakeupClassicBluetooth- status : " + base.getStatus());
                        // A BLE-type device needs no follow-up, since the wake-up response alone
                        // is enough for it.
                        if (base.getStatus() == 0) {
                            if (!deviceExt.isUseBleType()) {
                                mEngineImpl.sendCmdAsync(
                                        deviceExt,
                                        mEngineImpl.createCmdByType(
                                                deviceExt,
                                                10,
                                                null),
                                        2000,
                                        notifyCommWayChangeOnConnectingCallBack);
                            }
                        } else {
                            // wakeup failed
                            XLog.w(TAG, "-wakeupClassicBluetooth- response failed. status : " + base.getStatus());
                            // Sub-code 12292 is not 8201, so connectBleDeviceFailed records reason
                            // 771 before disconnecting.
                            connectBleDeviceFailed(
                                    deviceExt,
                                    new BaseError(
                                            2,
                                            12292,
                                            "wakeupClassicBluetooth response is error."));
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt device, BaseError error) {
                        XLog.w(TAG, "-wakeupClassicBluetooth- onErrCode >>>>> " + error);
                        connectBleDeviceFailed(
                                device,
                                new BaseError(
                                        3,
                                        12290,
                                        "send wakeup cmd failed."));
                    }
                });
    }

    /**
     * Ends a connection attempt: sets status 4 directly rather than through
     * notifyBleConnectStatus, so mConnectingBleDevice and the MTU flags are left untouched here,
     * sends command type 12 (its callback only logs) and then reports 4 to the base layer.
     */
    private void handleBleConnectedEvent(BluetoothDeviceInfo device) {
        if (device == null) {
            XLog.e(TAG, "-handleBleConnectedEvent- device is null.");
            return;
        }
        isWaitMMAConnecting = false;
        device.setBleStatus(4);
        mEngineImpl.getRscpCmdsManager().sendCmdAsync(
                device,
                mEngineImpl.getRscpCmdsManager().createCmdByType(device, 12, null),
                2000, notifyVirtualAddressCallBack);
        mEngineImpl.getBluetoothBase().onConnection(device.getDeviceExt(), 4);
    }

    /**
     * Reached from onMtuChanged and from the failure paths of setBleDataBlockSize, where status is
     * 4115 and the block size is unchanged; dataBlockSize itself is only logged, as the field was
     * already updated.
     */
    protected void onBleDataBlockChanged(BluetoothDeviceInfo device,
                                         int dataBlockSize, int status) {
        XLog.d(TAG, "-onBleDataBlockChanged- device : "
                + (device == null ? "null" : device.getName())
                + ", block : " + dataBlockSize
                + ", status : " + status
                + " ,isChangeMtu :" + isChangeMtu);
        if (!isMtuNotify) {
            isMtuNotify = true;
        }
        // Only an awaited MTU change completes the connection here; otherwise ChangeMtuRunnable
        // does it, seeing isMtuNotify set.
        if (isChangeMtu) {
            isChangeMtu = false;
            stopChangeMtu();
            XLog.d(TAG, "-onBleDataBlockChanged- handleBleConnectedEvent");
            handleBleConnectedEvent(device);
        }
    }

    /**
     * Requests the fast connection interval (and starts its restore timer) before authentication,
     * so the auth exchange runs on the shorter interval.
     */
    private void startAuthDevice(BluetoothDeviceInfo device) {
        RequestLeConnectionParamUpdate(device, true, false);
        mEngineImpl.getBluetoothAuth().startAuthBleDevice(device);
    }

    /**
     * Called from onDescriptorWrite with bEnabled meaning the descriptor write succeeded; a
     * failure schedules another enable, and a success on either notification characteristic moves
     * on to bonding or authentication.
     */
    protected void onBleNotificationStatus(BluetoothDevice bluetoothDevice,
                                           UUID serviceUUID, UUID characteristicUUID, boolean bEnabled) {
        XLog.d(TAG, "-onBleNotificationStatus- serviceUuid :" + serviceUUID
                + ", characteristicUuid : " + characteristicUUID + " ,bEnabled : " + bEnabled);
        final BluetoothDeviceInfo deviceInfo = mEngineImpl
                .getConnectDeviceManager().getBluetoothDeviceInfo(
                        bluetoothDevice);
        if (deviceInfo == null) {
            XLog.e(TAG, "onBleNotificationStatus get device From list Failed.");
            return;
        }
        // Retry path: the count is checked before increment, so the values 0, 1 and 2 each allow
        // one more enable and the fourth failure records reason 267 and drops the GATT link.
        if (!bEnabled) {
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mBleNotificationCount++ < RETRY_TIMES) {
                        // The 200 ms pause runs on the main handler's thread, before the new
                        // descriptor write is issued.
                        SystemClock.sleep(200);
                        enableNotification(deviceInfo, characteristicUUID);
                    } else {
                        XLog.e(TAG, "retry enable ble notification times over.");
                        mBleNotificationCount = 0;
                        deviceInfo.setFailedReason(267);
                        disconnectBleDevice(deviceInfo);
                    }
                }
            });
        } else {
            // Notifications on any other characteristic are ignored here, so only the two data
            // channels advance the connection.
            if (BluetoothConstant.UUID_NOTIFICATION.equals(characteristicUUID) ||
                    BluetoothConstant.UUID_NOTIFICATION_ANBEI.equals(characteristicUUID)) {
                deviceInfo.setEnableNotification(true);
                boolean isNeedOta = deviceInfo.getIsWaitingForUpdate();
                boolean isMandatoryUpdate = deviceInfo.getMandatoryUpgrade();
                boolean isCheckIsReConnectDevice = mEngineImpl.getDeviceReConnectManager().checkIsReconnectDevice(deviceInfo);
                XLog.i(TAG, "---isNeedOTA-- : " + isNeedOta + " ,isCheckIsReConnectDevice : " + isCheckIsReConnectDevice);
                // A device waiting for an optional update that is not being reconnected gets error
                // 255, cancelling that wait now that the link is usable.
                if (!isMandatoryUpdate && isNeedOta && (!isCheckIsReConnectDevice)) {
                    mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(),
                            new BaseError(0, 255, "cancel waiting for update progress."));
                }
                // If the device is neither bonded nor bonding, a successful bond start stops here;
                // failedCount and boundStartTime seed the retry window in onBondStatus, and its
                // BOND_BONDED branch resumes with startAuthDevice once the bond completes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean isPairing = mEngineImpl.getBluetoothPair().isPairing(deviceInfo.getBleDevice());
                    boolean isPaired = mEngineImpl.getBluetoothPair().isPaired(deviceInfo.getBleDevice());
                    XLog.i(TAG, "-connectBleDevice-  isPaired..." + isPaired);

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
                }
                // Reached when already bonded, while bonding, below Lollipop, or when the bond
                // could not be started.
                startAuthDevice(deviceInfo);
            }
        }
    }

    /**
     * Routes each notification chunk by authentication state: before the device is certified the
     * raw chunk goes to the auth exchange, afterwards it is cut into packets by findPacketRawData
     * and each packet is queued on the device's MiuiMMADataHandler as type 1.
     */
    public void onBleDataNotification(BluetoothDevice bluetoothDevice,
                                      UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        if (bluetoothDevice == null) {
            XLog.e(TAG, "-onBleDataNotification- callback device is null. not allow....");
            return;
        }
        if (data == null) {
            XLog.e(TAG, "-onBleDataNotification- data is null. not allow....");
            return;
        }
        BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(bluetoothDevice);
        if ((deviceInfo == null)) {
            XLog.e(TAG, "onBleDataNotification get device From list Failed.");
            return;
        }
        if (BluetoothConstant.UUID_NOTIFICATION.equals(characteristicUUID) ||
                BluetoothConstant.UUID_NOTIFICATION_ANBEI.equals(characteristicUUID)) {
            XLog.d(TAG, "BLE_RCV::data:[" + CHexConver.byte2HexStr(data, data.length) + "]");
            // Chunks are not buffered while authenticating, so cacheByteBuffer only ever sees
            // post-certification data.
            if (!mEngineImpl.getBluetoothAuth().checkDeviceIsCertify(deviceInfo)) {
                mEngineImpl.getBluetoothAuth().startAuthDataExchange(deviceInfo, data);
            } else {
                // The handler is created on first use and stored on the device, so later chunks
                // reuse it until the connection listener stops and clears it.
                MiuiMMADataHandler dataHandler = deviceInfo.getNewSendDataHandler();
                if (dataHandler == null) {
                    dataHandler = new MiuiMMADataHandler(mEngineImpl, deviceInfo);
                    deviceInfo.setNewSendDataHandler(dataHandler);
                }
                // A null result means no packet could be extracted and is only logged; a non-null
                // list may hold several packets from one chunk, each queued in order.
                ArrayList<byte[]> dataList = ProtocolHelper.findPacketRawData(cacheByteBuffer, data);
                if (dataList != null) {
                    for (byte[] packet : dataList) {
                        XLog.d(TAG, "onBleDataNotification :[" + CHexConver.byte2HexStr(packet, packet.length) + "]");
                        byte[] body = packet;
                        MiuiMMADataInfo dataInfo = new MiuiMMADataInfo(body);
                        dataInfo.setType(1);
                        dataHandler.addRecvData(dataInfo);
                    }
                } else {
                    XLog.e(TAG, "onBleDataNotification : data is invalide!");
                }
            }
        }
    }

    /**
     * True from connectBleDevice until the attempt reaches any status other than 1 or is cleared
     * by a listener.
     */
    public boolean isBleConnecting() {
        XLog.d(TAG, "-isBleConnecting- mConnectingBleDevice : " + mConnectingBleDevice);
        return mConnectingBleDevice != null;
    }

    /**
     * Entry point for a BLE connection; it stops any scan, rejects the call while another attempt
     * or a GATT connect is pending, answers with the current status when the device is already
     * connecting (1), connected (2) or ready (4), and otherwise starts bonding or GATT.
     */
    public void connectBleDevice(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            XLog.w(TAG, "-connectBleDevice- connect to ble device is null");
            return;
        }
        XLog.w(TAG, "-connectBleDevice- connect to ble device : " + deviceInfo.getName());
        // Scanning is stopped before connecting, so a running scan does not share the radio with
        // the connect.
        if (mEngineImpl.getBluetoothDiscovery().isScanning()) {
            mEngineImpl.getBluetoothDiscovery().stopScan();
        }

        if (isWaitMMAConnecting) {
            XLog.w(TAG, "wait last mma connecting, return");
            return;
        }
        // A second caller is answered with status 1 for the device already being connected, not
        // for the device it asked about.
        if (null != mConnectingBleDevice) {
            XLog.w(TAG, "-other device:" + mConnectingBleDevice
                    + " is already connecting now.busy");
            notifyBleConnectStatus(mConnectingBleDevice, 1);
            return;
        }
        // Status 5 and 0 fall through, so a previously failed or disconnected device can be
        // connected again.
        if (deviceInfo.getBleStatus() == 1) {
            XLog.w(TAG, "-current device already on connecting status");
            notifyBleConnectStatus(deviceInfo, 1);
            return;
        } else if (deviceInfo.getBleStatus() == 2) {
            XLog.w(TAG, "-current device already connected");
            notifyBleConnectStatus(deviceInfo, 2);
            return;
        } else if (deviceInfo.getBleStatus() == 4) {
            XLog.w(TAG, "-current device already connected OK");
            notifyBleConnectStatus(deviceInfo, 4);
            return;
        }
        // Set before bonding starts so onBondStatus can recognise this device as the pending one.
        mConnectingBleDevice = deviceInfo;
        // With isConnectWithPair set, a device that is neither bonded nor bonding is bonded first
        // and GATT is connected later from onBondStatus on BOND_BONDED; if createBond cannot
        // start, GATT is connected straight away.
        if (deviceInfo.isConnectWithPair()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean isPairing = mEngineImpl.getBluetoothPair().isPairing(deviceInfo.getBleDevice());
                boolean isPaired = mEngineImpl.getBluetoothPair().isPaired(deviceInfo.getBleDevice());
                XLog.i(TAG, "-connectBleDevice-  isPaired..." + isPaired);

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
            }
        }
        connectBluetoothGatt(deviceInfo);
    }

    /**
     * Opens a new GATT client for the device, closing any earlier one first; the outcome is
     * reported later through mBluetoothGattCallback, and only immediate failures are reported here
     * with status 5.
     */
    private void connectBluetoothGatt(BluetoothDeviceInfo deviceInfo) {
        XLog.d(TAG, "-connectBluetoothGatt- start gatt connect.");
        BluetoothDevice bDevice = deviceInfo.getBleDevice();
        // The failure is recorded on mConnectingBleDevice rather than on deviceInfo, so nothing is
        // reported when no attempt is pending.
        if (bDevice == null) {
            XLog.e(TAG, "-connectBluetoothGatt- device is null");
            if (mConnectingBleDevice != null) {
                mConnectingBleDevice
                        .setFailedReason(774);
                notifyBleConnectStatus(mConnectingBleDevice,
                        5);
            }
            return;
        }
        BluetoothGatt bluetoothGatt = null;
        // Reason used when connectGatt returns null without throwing; the NullPointerException
        // path replaces it with 268.
        int failedReason = 267;
        // Uses the same monitor as writeDataToBleDevice and the gatt store below, so the old gatt
        // is not swapped out during a write.
        synchronized (this) {
            try {
                if (deviceInfo.getGatt() != null) {
                    deviceInfo.getGatt().disconnect();
                    deviceInfo.getGatt().close();
                    deviceInfo.setGatt(null);
                    // The 500 ms pause after closing gives the stack time to release the old
                    // connection before a new one is opened.
                    SystemClock.sleep(500);
                    XLog.w(TAG, "connectBluetoothGatt  close old gatt");
                }

            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "connectBluetoothGatt  close gatt exception:" + e.toString());
            }
        }

        // A status 5 left by an earlier failed attempt would read below as this attempt's failure.
        if (deviceInfo.getBleStatus() == 5) {
            deviceInfo.setBleStatus(0);
        }
        try {
            // autoConnect false asks for a direct connection attempt; TRANSPORT_LE keeps a
            // dual-mode device on the LE transport.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bluetoothGatt = bDevice.connectGatt(CommonUtil.getMainContext(),
                        false, mBluetoothGattCallback,
                        BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = bDevice.connectGatt(CommonUtil.getMainContext(),
                        false, mBluetoothGattCallback);
            }
        } catch (NullPointerException e) {
            XLog.e(TAG, "Current Platform Error");
            failedReason = 268;
        }
        // No callback will follow a null gatt, so the failure is reported here and ends the
        // pending attempt.
        if (bluetoothGatt == null) {
            XLog.e(TAG, "-connectBluetoothGatt- bluetoothGatt is null." +
                    "connect failed");
            deviceInfo.setFailedReason(failedReason);
            notifyBleConnectStatus(deviceInfo, 5);
        } else {
            // The connection callback can report a failure (status 5) before connectGatt returns.
            // In that case the gatt is closed, not stored, and isWaitMMAConnecting stays false.
            if (deviceInfo.getBleStatus() == 5) {
                XLog.e(TAG, "-connectBluetoothGatt- mBluetoothGattCallback is earlier than set gatt,failed");
                bluetoothGatt.close();
            } else {
                // The gatt is stored only if the callback has not yet failed the attempt;
                // isWaitMMAConnecting then blocks new connects until the link is ready or lost.
                synchronized (BluetoothBle.this) {
                    deviceInfo.setGatt(bluetoothGatt);
                }
                XLog.i(TAG, "connectBluetoothGatt  success update gatt");
                isWaitMMAConnecting = true;
            }
        }
    }

    /**
     * Returns 8193 when there is no gatt and 0 otherwise, even if the teardown throws; the slower
     * connection interval is requested while the gatt is still open, then status 0 is reported,
     * which ends any pending attempt and clears the device's notification flag.
     */
    public int disconnectBleDevice(BluetoothDeviceInfo deviceInfo) {
        XLog.w(TAG, "disconnectBleDevice threadName" + Thread.currentThread().getName() + "Scan Mode:"
                + mEngineImpl.getCurrentScanStatus());
        try {
            BluetoothGatt gatt = deviceInfo.getGatt();
            if (gatt == null) {
                return 8193;
            }

            XLog.w(TAG, "ble ConnectionStateChange: close gatt 3:" + Thread.currentThread().getName());
            RequestLeConnectionParamUpdate(deviceInfo, false, false);
            gatt.disconnect();
            gatt.close();
            deviceInfo.setGatt(null);
            isWaitMMAConnecting = false;
            notifyBleConnectStatus(deviceInfo, 0);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "ble ConnectionStateChange ", e);
        }
        return 0;
    }

    /**
     * Only starts discovery; results arrive in onServicesDiscovered. On a missing gatt or a
     * refused start it reports status 5 with reason 267 itself, and its caller in
     * notifyBleConnectStatus also runs connectBleDeviceFailed.
     */
    protected boolean discoverBleDeviceServices(BluetoothDeviceInfo device) {
        BluetoothGatt bluetoothGatt = device.getGatt();

        if (bluetoothGatt == null) {
            XLog.e(TAG, "-discoverBleDeviceServices- no bluetoothGatt" + device.getBleDevice());
            device.setFailedReason(267);
            notifyBleConnectStatus(device, 5);
            return false;
        }
        boolean ret = bluetoothGatt.discoverServices();
        if (!ret) {
            XLog.e(TAG, "-discoverBleDeviceServices- discoverServices failed." + device.getBleDevice());
            device.setFailedReason(267);
            notifyBleConnectStatus(device, 5);
        }
        XLog.i(TAG, "-discoverBleDeviceServices device:" + device + " ret : " + ret);
        return ret;
    }

    /**
     * Two steps are needed: setCharacteristicNotification enables delivery on the phone, and
     * writing the CCC descriptor (UUID_CONFIG) enables sending on the device. When the descriptor
     * is missing, ret stays true from the first step although no write is made.
     */
    private boolean enableBleDeviceNotification(BluetoothDeviceInfo device,
                                                UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGatt bluetoothGatt = device.getGatt();
        if (bluetoothGatt == null) {
            XLog.w(TAG, "bluetooth gatt is null....");
            return false;
        }
        BluetoothGattService gattService = bluetoothGatt
                .getService(serviceUUID);
        if (gattService == null) {
            XLog.w(TAG, "bluetooth gatt service is null....");
            return false;
        }
        BluetoothGattCharacteristic characteristic = gattService
                .getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            XLog.w(TAG, "bluetooth characteristic is null....");
            return false;
        }
        boolean ret = bluetoothGatt.setCharacteristicNotification(
                characteristic, true);
        if (ret) {
            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(BluetoothConstant.UUID_CONFIG);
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
     * setValue is retried recursively up to three times in all, 50 ms apart; then writeDescriptor
     * is tried up to three times with 50 ms pauses. A true result only means the write was queued,
     * and its outcome arrives in onDescriptorWrite.
     */
    private boolean tryToWriteDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                         int retryCount, boolean isSkipSetValue) {
        boolean ret = true;
        if (!isSkipSetValue) {
            ret = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            XLog.d(TAG, ".." + "descriptor : " + ".setValue"
                    + "  ret : " + ret);

            if (!ret) {
                retryCount++;
                if (retryCount < RETRY_TIMES) {
                    XLog.i(TAG, "-tryToWriteDescriptor- : retryCount : "
                            + retryCount + ", isSkipSetValue :  " + false);
                    SystemClock.sleep(50);
                    return tryToWriteDescriptor(gatt, descriptor, retryCount, false);
                } else {
                    ret = false;
                    return ret;
                }
            }
        }

        if (ret) {
            ret = gatt.writeDescriptor(descriptor);
            XLog.d(TAG, ".." + "bluetoothGatt" + " : "
                    + "writeDescriptor" + "  ret : " + ret);
            if (!ret) {
                XLog.i(TAG, "-tryToWriteDescriptor- retry once");
                SystemClock.sleep(50);
                ret = gatt.writeDescriptor(descriptor);
                if (!ret) {
                    XLog.i(TAG, "-tryToWriteDescriptor- retry twice");
                    SystemClock.sleep(50);
                    ret = gatt.writeDescriptor(descriptor);
                }
            }
        }
        return ret;
    }

    /**
     * Splits writeData into full blocks of WRITE_DATA_BLOCK_SIZE and then the remainder; for 45
     * bytes with 20-byte blocks that is bytes 0–19, 20–39 and a 5-byte tail at 40–44. Returns 4097
     * for empty data, 8193 without a gatt, 4112 for a missing service or characteristic, 3 after a
     * write fails three times, and 0 otherwise.
     */
    public synchronized int writeDataToBleDevice(BluetoothDeviceInfo device,
                                                 UUID serviceUUID, UUID characteristicUUID,
                                                 byte[] writeData) {
        if ((writeData == null) || (writeData.length == 0)) {
            XLog.w(TAG, "---> write ble Data is null");
            return 4097;
        }
        BluetoothGatt bluetoothGatt = device.getGatt();
        if (bluetoothGatt == null) {
            XLog.w(TAG, "bluetoothGatt is null");
            return 8193;
        }

        BluetoothGattService gattService = bluetoothGatt
                .getService(serviceUUID);
        if (gattService == null) {
            XLog.w(TAG, "gattService is null");
            return 4112;
        }

        BluetoothGattCharacteristic characteristic = gattService
                .getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            XLog.w(TAG, "characteristic is null");
            return 4112;
        }
        // Only the first 50 bytes are logged, whatever the size of the payload.
        XLog.d(TAG, "BLE_SEND::data(50Bytes) ["
                + CHexConver.byte2HexStr(writeData, (writeData.length > 50) ? 50 : writeData.length) + "]");
        int iBlockCount; // 分包发送个数
        int iNoBlockData; // 分包发送数据
        boolean ret = true;
        // The block size is read once per call, so an MTU change during a write applies from the
        // next call.
        iBlockCount = writeData.length / WRITE_DATA_BLOCK_SIZE;
        XLog.d(TAG, "writeCharacteristic iBlockCount: " + iBlockCount);
        // Each block is attempted up to three times with 100 ms pauses; a 7 ms pause after a
        // success spaces out the writes, since the write callback is not awaited.
        for (int i = 0; i < iBlockCount; i++) {
            byte[] blockData = new byte[WRITE_DATA_BLOCK_SIZE];
            System.arraycopy(writeData, (WRITE_DATA_BLOCK_SIZE * i),
                    blockData, 0, WRITE_DATA_BLOCK_SIZE);
            characteristic.setValue(blockData);
            XLog.v(TAG, "-writeDataToBleDevice- " + " blockSize:"
                    + blockData.length);
            ret = bluetoothGatt.writeCharacteristic(characteristic);
            if (false == ret) {
                XLog.w(TAG, "writeCharacteristic block No." + i + " failed, resend data once");
                SystemClock.sleep(100);
                ret = bluetoothGatt.writeCharacteristic(characteristic);
                if (false == ret) {
                    XLog.w(TAG, "writeCharacteristic block No." + i + " failed, resend data twice");
                    SystemClock.sleep(100);
                    ret = bluetoothGatt.writeCharacteristic(characteristic);
                    if (false == ret) {
                        XLog.w(TAG, "writeCharacteristic block No." + i + " send failed");
                        // Leaving with ret false skips the tail and makes the method return 3, so
                        // the device gets only a prefix of the data.
                        break;
                    }
                }
            } else {
                SystemClock.sleep(7);
            }
        }
        if (ret) {
            // The tail starts at length minus remainder; for 45 bytes and 20-byte blocks that is
            // offset 40, with 5 bytes copied.
            if (writeData.length % WRITE_DATA_BLOCK_SIZE != 0) {
                iNoBlockData = writeData.length % WRITE_DATA_BLOCK_SIZE;
                byte[] noBlockData = new byte[iNoBlockData];
                System.arraycopy(writeData, writeData.length
                        - (writeData.length % WRITE_DATA_BLOCK_SIZE),
                        noBlockData, 0, iNoBlockData);
                characteristic.setValue(noBlockData);
                XLog.v(TAG, "-writeDataToBleDevice-  noBlockData:"
                        + noBlockData.length);
                ret = bluetoothGatt.writeCharacteristic(characteristic);
                if (false == ret) {
                    // resend
                    XLog.d(TAG, "resend data once");
                    SystemClock.sleep(100);
                    ret = bluetoothGatt.writeCharacteristic(characteristic);
                    if (false == ret) {
                        XLog.d(TAG, "resend data twice");
                        SystemClock.sleep(100);
                        ret = bluetoothGatt.writeCharacteristic(characteristic);
                    }
                } else {
                    SystemClock.sleep(7);
                }
            }
        }
        if (false == ret) {
            XLog.e(TAG, "writeCharacteristic data failed.");
            return 3;
        }
        return 0;
    }

    /**
     * Returns 4114 without a gatt and otherwise 0 at once; the MTU request runs on the main
     * handler and its result arrives in onMtuChanged. A refused request or a platform below
     * Lollipop is reported as unchanged with status 4115.
     */
    protected int setBleDataBlockSize(final BluetoothDeviceInfo deviceInfo, final int blockSize) {
        BluetoothGatt gatt = deviceInfo.getGatt();
        if (gatt == null) {
            XLog.e(TAG, "setBleDataBlockSize found no gatt by device " + (deviceInfo.getBleAddress() == null ? "null" : deviceInfo.getBleAddress()));
            return 4114;
        }
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    XLog.i(TAG, "setBleDataBlockSize blockSize " + blockSize);

                    if (!gatt.requestMtu(blockSize)) {
                        XLog.e(TAG, "setBleDataBlockSize size:" + blockSize
                                + "failed");
                        onBleDataBlockChanged(deviceInfo,
                                WRITE_DATA_BLOCK_SIZE,
                                4115);
                    }
                } else {
                    XLog.e(TAG, "setBleDataBlockSize Build.Version " + Build.VERSION.SDK_INT + " Not Support ChangeMTU");
                    onBleDataBlockChanged(deviceInfo,
                            WRITE_DATA_BLOCK_SIZE,
                            4115);
                }

            }
        });
        return 0;
    }

    /**
     * Central sink for BLE status: stores it on the device, and for any status other than 1 ends
     * the pending attempt and clears both MTU flags before acting on the status.
     */
    private void notifyBleConnectStatus(BluetoothDeviceInfo device, int status) {
        if (device == null) {
            XLog.e(TAG, "-onBleConnection- device is null.");
            return;
        }
        device.setBleStatus(status);
        if (status != 1) {
            mConnectingBleDevice = null;
        }
        XLog.i(TAG, "notifyBleConnectStatus status : " + status + " , mConnectingDevice : " + mConnectingBleDevice + " , device : " + device);
        if (status != 1) {
            isChangeMtu = false;
            isMtuNotify = false;
        }
        switch (status) {
            case 1:
                // Status 1 is forwarded unchanged; it keeps mConnectingBleDevice, so the attempt
                // remains pending.
                mEngineImpl.getBluetoothBase().onConnection(device.getDeviceExt(), 1);
                break;

            case 2:
                XLog.i(TAG, "-onBleConnection- CONNECTION_CONNECTED");
                // Discovery starts only at auth stage 0; a device already further through
                // authentication keeps its current services.
                if (device.getAuthStage() == 0) {
                    boolean retBool = discoverBleDeviceServices(device);
                    if (!retBool) {
                        XLog.w(TAG, "-onBleConnection- -discoverBleDeviceServices- ret is failed.");
                        connectBleDeviceFailed(
                                device.getDeviceExt(),
                                new BaseError(
                                        2,
                                        8193,
                                        "Connect ble failed."));
                    }
                }
                break;

            case 4:
                XLog.w(TAG, "-onBleConnection- CONNECTION_OK ");
                // Marks the device for bonding on later connects once it has reached status 4
                // through this path.
                device.setIsConnectWithPair(true);
                break;

            case 0:
            case 5:
                XLog.i(TAG, "Priority : "
                        + (device.isUseBleType() ?
                        "ble" : "spp") +
                        " , getSppConnectingDevice : "
                        + mEngineImpl.getBluetoothSpp().getSppConnectingDevice());
                // Both disconnect (0) and failure (5) clear the notification flag, so a reconnect
                // starts with notifications off.
                device.setEnableNotification(false);

                // For a device set for SPP use, a BLE drop is hidden while SPP is connecting or
                // connected, so only SPP status 0 lets it through.
                if (device.isUseBleType()) {
                    mEngineImpl.getBluetoothBase().onConnection(device.getDeviceExt(), status);
                } else {
                    if (device.getSppStatus() == 0) {
                        mEngineImpl.getBluetoothBase().onConnection(device.getDeviceExt(), status);
                    } else {
                        // spp is connecting or connected, so no ble status is reported
                    }
                }
                break;
        }
    }

    /**
     * Sub-code 8201 maps to reason 1033 and every other sub-code to 771; the device is
     * disconnected first and the caller's error is then reported unchanged.
     */
    private void connectBleDeviceFailed(BluetoothDeviceExt deviceExt, BaseError error) {
        if (error.getSubCode() != 8201) {
            deviceExt
                    .setFailedReason(771);
        } else {
            deviceExt.setFailedReason(1033);
        }
        mEngineImpl.disconnect(deviceExt);
        mEngineImpl.getBluetoothBase().onError(deviceExt, error);
    }

    /**
     * Always looks the characteristic up under UUID_SERVICE; a failure is only logged and reports
     * no status.
     */
    private void enableNotification(BluetoothDeviceInfo connectingDevice, UUID characteristicUUID) {
        if (!enableBleDeviceNotification(connectingDevice,
                BluetoothConstant.UUID_SERVICE,
                characteristicUUID)) {
            XLog.e(TAG, "enable ble notification failed.");
        }
    }

    /**
     * Acts on the ANBEI characteristic only, and on success also disconnects the GATT link.
     */
    public void disableNotification(BluetoothDeviceInfo connectingDevice) {
        disableBleDeviceNotification(connectingDevice,
                BluetoothConstant.UUID_SERVICE,
                BluetoothConstant.UUID_NOTIFICATION_ANBEI);
    }

    /**
     * Uses the same service and characteristic lookup as enableBleDeviceNotification but writes
     * DISABLE_NOTIFICATION_VALUE, and when the write is queued it calls disconnectBleDevice, whose
     * error code is only logged.
     */
    private boolean disableBleDeviceNotification(BluetoothDeviceInfo device, UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGatt bluetoothGatt = device.getGatt();
        if (bluetoothGatt == null) {
            XLog.w(TAG, "bluetooth gatt is null....");
            return false;
        }
        BluetoothGattService gattService = bluetoothGatt
                .getService(serviceUUID);
        if (gattService == null) {
            XLog.w(TAG, "bluetooth gatt service is null....");
            return false;
        }
        BluetoothGattCharacteristic characteristic = gattService
                .getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            XLog.w(TAG, "bluetooth characteristic is null....");
            return false;
        }
        boolean ret = bluetoothGatt.setCharacteristicNotification(
                characteristic, true);
        if (ret) {
            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(BluetoothConstant.UUID_CONFIG);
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
            int error = disconnectBleDevice(device);
            if (error != 0) {
                XLog.e(TAG, "disconnect ble device error " + error);
            }
        }
        return ret;
    }

    /**
     * Differs from tryToWriteDescriptor in retrying writeDescriptor by recursion with
     * isSkipSetValue true; retryCount is reset to 0 after a successful setValue, so there are up
     * to three setValue attempts and then up to three write attempts, 50 ms apart.
     */
    private boolean tryToWriteDescriptorUsr(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                            int retryCount, boolean isSkipSetValue) {
        boolean ret = true;
        if (!isSkipSetValue) {
            ret = descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            XLog.d(TAG, ".." + "descriptor : " + ".setValue"
                    + "  ret : " + ret);

            if (!ret) {
                retryCount++;
                if (retryCount < RETRY_TIMES) {
                    XLog.i(TAG, "-tryToWriteDescriptor- : retryCount : "
                            + retryCount + ", isSkipSetValue :  " + false);
                    SystemClock.sleep(50);
                    return tryToWriteDescriptorUsr(gatt, descriptor, retryCount, false);
                } else {
                    ret = false;
                    return ret;
                }
            } else {
                retryCount = 0;
            }
        }
        if (ret) {
            ret = gatt.writeDescriptor(descriptor);
            XLog.d(TAG, ".." + "bluetoothGatt" + " : "
                    + "writeDescriptor" + "  ret : " + ret);
            if (!ret) {
                retryCount++;
                if (retryCount < RETRY_TIMES) {
                    XLog.i(TAG, "-tryToWriteDescriptor- : retryCount : "
                            + retryCount + ", isSkipSetValue :  " + true);
                    SystemClock.sleep(50);
                    return tryToWriteDescriptorUsr(gatt, descriptor, retryCount, true);
                } else {
                    ret = false;
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * One callback object serves every gatt this class opens; each method finds the device record
     * through gatt.getDevice(), and these calls arrive on a Bluetooth binder thread rather than
     * the main handler.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // status:表示此次操作是否成功了
            // newState: 表示当前的状态

            if (gatt == null) {
                return;
            }
            // newState is reused as the status to report, and is replaced by this class's own
            // codes before any report.
            int currentStatus = newState;
            BluetoothDevice tempDevice = gatt.getDevice();
            final BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(tempDevice);
            // A gatt whose device is no longer in the manager is closed at once, so it does not
            // linger.
            if (deviceInfo == null) {
                gatt.close();
                XLog.i(TAG, "onConnectionStateChange get device From list not exist.");
                return;
            }
            XLog.i(TAG, "ble ConnectionStateChange device :" + deviceInfo.getName() + " , status:" + status + " newState:" + newState);
            // A successful change to connected reports 2 (which starts discovery) and clears the
            // reconnect counter; a successful connecting state reports 1.
            if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    currentStatus = 2;
                    deviceInfo.setReconnectCountBle(0);
                    notifyBleConnectStatus(deviceInfo, currentStatus);
                } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                    currentStatus = 1;
                    notifyBleConnectStatus(deviceInfo, currentStatus);
                }
            } else {
                // Failure or disconnect: status 133 gets one silent retry posted to the main
                // handler, and the return skips any report, so the attempt stays pending; a second
                // 133 falls through, with the reconnect count at 1.
                gatt.close();
                if (status == 133) {
                    if (deviceInfo.getReconnectCountBle() < 1) {
                        deviceInfo.setReconnectCountBle(deviceInfo.getReconnectCountBle() + 1);
                        //retry once
                        CommonUtil.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                connectBluetoothGatt(deviceInfo);
                            }
                        });
                        return;
                    }
                }
                // The reason depends on the device's channel status: 267 when it is not 2,
                // otherwise GATT status 22, 19 or 8 maps to 1028, 1029 or 1030 and any other
                // status leaves the reason as it was.
                if (deviceInfo.getChannelStatus() != 2) {
                    deviceInfo.setFailedReason(267);
                } else if (deviceInfo.getChannelStatus() == 2) {
                    if (status == 22) {
                        deviceInfo.setFailedReason(1028);
                    } else if (status == 19) {
                        deviceInfo.setFailedReason(1029);
                    } else if (status == 8) {
                        deviceInfo.setFailedReason(1030);
                    }
                }
                // Example: the first 133 raised the count to 1 and retried; a second 133 reaches
                // this point with the count at 1 and flags the device before the count is reset.
                if (status == 133) {
                    if (deviceInfo.getReconnectCountBle() == 1) {
                        deviceInfo.setIsBleStatus133(true);
                    }
                }
                deviceInfo.setReconnectCountBle(0);
                currentStatus = 0;
                // A lost link is reported as 0, not 5, which ends any pending attempt.
                notifyBleConnectStatus(deviceInfo, currentStatus);
                gatt.disconnect();
                gatt.close();
                deviceInfo.setGatt(null);
                isWaitMMAConnecting = false;
                XLog.e(TAG, "ble ConnectionStateChange: close gatt 2 " + Thread.currentThread().getName());
                // The block size returns to 20 bytes so a later connection does not start with an
                // MTU it has not negotiated.
                WRITE_DATA_BLOCK_SIZE = 20;
            }
        }

        // Any pending ChangeMtuRunnable is cancelled first; the device passes only if UUID_SERVICE
        // holds either the write/notification pair or the ANBEI pair, and finding the ANBEI pair
        // selects command-based authentication. Failure records reason 267 and drops the GATT
        // link.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            final BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(gatt.getDevice());

            if (null == deviceInfo) {
                XLog.w(TAG, "onServicesDiscovered not found connecting device :" + gatt.getDevice());
                return;
            }
            XLog.d(TAG, "onServicesDiscovered........" + status);
            super.onServicesDiscovered(gatt, status);
            stopChangeMtu();
            List<BluetoothGattService> serviceList = gatt.getServices();
            boolean bServiceFound = false;
            for (BluetoothGattService gattService : serviceList) {
                UUID serviceUUID = gattService.getUuid();
// AF06
                if (serviceUUID.equals(BluetoothConstant.UUID_SERVICE)) {
                    BluetoothGattCharacteristic writeCharacteristic = gattService
                            .getCharacteristic(BluetoothConstant.UUID_WRITE);
                    BluetoothGattCharacteristic notifyCharacteristic = gattService
                            .getCharacteristic(BluetoothConstant.UUID_NOTIFICATION);
                    // This pair alone makes the service usable but leaves authentication by
                    // command off unless the ANBEI pair is also present.
                    if (writeCharacteristic != null && notifyCharacteristic != null) {
                        bServiceFound = true;
                    }
                    BluetoothGattCharacteristic writeAnbeiCharacteristic = gattService
                            .getCharacteristic(BluetoothConstant.UUID_WRITE_ANBEI);
                    BluetoothGattCharacteristic notifyAnbeiCharacteristic = gattService
                            .getCharacteristic(BluetoothConstant.UUID_NOTIFICATION_ANBEI);
                    if ((writeAnbeiCharacteristic != null) && (notifyAnbeiCharacteristic != null)) {
                        deviceInfo.setAuthWithCommand(true);
                        bServiceFound = true;
                    } else {
                        deviceInfo.setAuthWithCommand(false);
                    }
                }
            }

            XLog.i(TAG, " AF06 " + "bServiceFound" + "---" + bServiceFound);

            // Enabling is posted to the main handler and the retry counter is reset there, so each
            // connection gets its full set of enable retries.
            if (bServiceFound) {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mBleNotificationCount = 0;
                        // The ANBEI notification characteristic is enabled when present; otherwise
                        // the standard one is used.
                        if (deviceInfo.isAuthWithCommand()) {
                            enableNotification(deviceInfo, BluetoothConstant.UUID_NOTIFICATION_ANBEI);
                        } else
                            enableNotification(deviceInfo, BluetoothConstant.UUID_NOTIFICATION);
                    }
                });

            } else {
                XLog.w(TAG, "onServicesDiscovered service not Found---- disconnectBleDevice -----------");
                deviceInfo
                        .setFailedReason(267);
                disconnectBleDevice(deviceInfo);
                return;
            }
        }

        // Forwards the characteristic's current value with its service and characteristic UUIDs to
        // onBleDataNotification, which drops chunks from characteristics other than the two
        // notification ones.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            UUID serviceUUID = characteristic.getService().getUuid();
            UUID characteristicUUID = characteristic.getUuid();
            BluetoothDevice bluetoothDevice = gatt.getDevice();
            onBleDataNotification(bluetoothDevice, serviceUUID, characteristicUUID, data);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        // Left empty because writeDataToBleDevice paces its writes with fixed pauses rather than
        // waiting for this confirmation.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            if (gatt != null) {
                XLog.i("onReliableWriteCompleted device", gatt.getDevice() != null ? gatt.getDevice().getName() : "null");
            }
        }

        // Translates the descriptor result into onBleNotificationStatus, passing success as
        // bEnabled; a descriptor without a characteristic gives null UUIDs, which match neither
        // notification characteristic.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {

            super.onDescriptorWrite(gatt, descriptor, status);
            BluetoothGattCharacteristic characteristic = descriptor
                    .getCharacteristic();
            UUID serverUuid = null;
            UUID uuid = null;
            if (characteristic != null) {
                uuid = characteristic.getUuid();
                serverUuid = characteristic.getService().getUuid();
            }

            XLog.d("onDescriptorWrite UUID", uuid != null ? uuid.toString() : "");
            onBleNotificationStatus(gatt.getDevice(), serverUuid, uuid, status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // Only a successful change moves the block size; for an MTU of 185 it becomes 182. A
            // failure keeps the previous value but is still reported below.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                WRITE_DATA_BLOCK_SIZE = (mtu - 3);
            }
            XLog.i(TAG, "--onMtuChanged-- WRITE_DATA_BLOCK_SIZE : " + WRITE_DATA_BLOCK_SIZE);

            BluetoothDeviceInfo bluetoothDeviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(gatt.getDevice());
            if (bluetoothDeviceInfo != null) {
                onBleDataBlockChanged(bluetoothDeviceInfo, WRITE_DATA_BLOCK_SIZE, status);
            } else {
                XLog.w(TAG, "--onMtuChanged--found device info by " + gatt.getDevice() + "failed");
            }
        }
    };

    private IBluetoothEventListener bleEventLister = new IBluetoothEventListener() {
        // Powering the adapter off drops the pending attempt without reporting a status.
        @Override
        public void onAdapterStatus(boolean powerState, boolean connState) {
            if (!powerState && mConnectingBleDevice != null) {
                mConnectingBleDevice = null;
            }
        }

        @Override
        public void onDiscovery(BluetoothDeviceExt device) {
            // do nothing
        }

        @Override
        public void onDiscoveryStatus(boolean powerState, boolean scanState) {
            // do nothing
        }

        // Reacts to device-level connection reports: any status other than 1 for the pending BLE
        // device ends its attempt and stops authentication and the MTU runnable, and on 0 or 5 the
        // GATT link is dropped if it is still up and both data handlers are stopped and removed.
        @Override
        public void onConnection(BluetoothDeviceExt device, int status) {
            if (device.getBleDevice() == null) {
                XLog.d(TAG, "Device not have ble device.no need process ble connection event");
                return;
            }
            BluetoothDeviceInfo bleDeviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
            if (bleDeviceInfo == null) {
                XLog.e(TAG, "Fatal Error.get deviceInfo by ext failed");
                return;
            }

            XLog.d(TAG, "Device " + device.getName() + " Status: " + status);
            if (status != 1) {
                if (mConnectingBleDevice != null && mEngineImpl.getBluetoothBase().deviceEqual(device.getBleDevice(), mConnectingBleDevice.getBleDevice())) {
                    mConnectingBleDevice = null;
                    mEngineImpl.getBluetoothAuth().stopAuthBleDevice(bleDeviceInfo);
                    stopChangeMtu();
                }
            }
            // A device-level disconnect or failure also closes a BLE link still at 2 or 4, so the
            // GATT link does not outlive the device connection.
            if (status == 5
                    || status == 0) {
                if (bleDeviceInfo.getBleStatus() == 2 ||
                        bleDeviceInfo.getBleStatus() == 4) {
                    disconnectBleDevice(bleDeviceInfo);
                }

                DataHandler dataHandler = bleDeviceInfo.getSendDataHandler();
                if (dataHandler != null) {
                    dataHandler.stopDataHandler();
                    bleDeviceInfo.setSendDataHandler(null);
                }
                MiuiMMADataHandler newDataHandler = bleDeviceInfo.getNewSendDataHandler();
                if (newDataHandler != null) {
                    newDataHandler.stopDataHandler();
                    bleDeviceInfo.setNewSendDataHandler(null);
                }
            }
        }

        @Override
        public void onError(BluetoothDeviceExt device, BaseError error) {
            // do nothing
        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt device, CommandBase cmd) {
            // do nothing
        }

        @Override
        public void onDeviceData(BluetoothDeviceExt device, byte[] data) {
            // do nothing
        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] data) {
            // do nothing
        }

        @Override
        public void onSppStatus(BluetoothDeviceExt device, int status) {
            // do nothing
        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt device, int status) {
            // do nothing
        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt device, int status) {
            // do nothing
        }

        @Override
        public void onPowerMode(BluetoothDeviceExt device, int powerMode) {
            // do nothing
        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice currentActiveDevice) {
            // do nothing.
        }

        @Override
        public void onBleStatus(BluetoothDeviceExt ext, int status) {
            // do nothing.
        }

        // Handles bonds for LE or dual-mode devices only; first it retries or fails a bond that
        // ended in BOND_NONE for the pending device, then on BOND_BONDED it resumes the connection
        // at the step that was waiting for the bond.
        @Override
        public void onBondStatus(BluetoothDeviceExt ext, int status) {
            if (ext == null || ext.getBleDevice() == null || (ext.getType() != BluetoothDevice.DEVICE_TYPE_LE && ext.getType() != BluetoothDevice.DEVICE_TYPE_DUAL)) {
                return;
            }

            BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(ext.getBleDevice());
            if (deviceInfo == null) {
                XLog.e(TAG, "--Bond ble get device failed--");
                return;
            }

            if (mConnectingBleDevice != null && mEngineImpl.getBluetoothBase().deviceEqual(mConnectingBleDevice.getBleDevice(), ext.getBleDevice())) {
                XLog.i(TAG, "-onBondStatus- >>>> status : " + status + ", mConnectingBleDevice : " + mConnectingBleDevice + " ,device : " + deviceInfo);
                if (status == BluetoothDevice.BOND_NONE) {
                    long duration = Math.abs(Calendar.getInstance().getTimeInMillis() - boundStartTime);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        failedCount++;
                        // Retries only inside the time window and after the first or second
                        // failure; for example a bond that fails 1200 ms after starting, with
                        // failedCount now 1, is retried after a 500 ms pause with the timer
                        // restarted, while one failing after 6000 ms goes to the failure path.
                        if (duration < DELAY_WAITING_TIME && failedCount < RETRY_TIMES) {
                            SystemClock.sleep(500);
                            boundStartTime = Calendar.getInstance().getTimeInMillis();
                            BluetoothDevice bleDevice = ext.getBleDevice();
                            if (bleDevice != null) {
                                boolean isStartBond = bleDevice.createBond();
                                XLog.w(TAG, "-onBondStatus- isStartBond..." + isStartBond + " ,failedCount : " + failedCount);
                                if (isStartBond) {
                                    // Re-asserts the pending device so the next bond event still
                                    // matches it.
                                    mConnectingBleDevice = deviceInfo;
                                    return;
                                }
                            }
                        }
                    }

                    XLog.w(TAG, "-callbackConnectBleFailed- device : " + ext);
                    failedCount = 0;
                    mConnectingBleDevice = null;
                    deviceInfo
                            .setFailedReason(deviceInfo.getBondReason() | 0x100);
                    notifyBleConnectStatus(deviceInfo,
                            5);
                }
            }

            // Runs for the pending LE-only device, or for any device already at 2 or 4; after a
            // failed bond above, the pending device is null, so only the status test can match.
            if ((mConnectingBleDevice != null && mEngineImpl.getBluetoothBase().deviceEqual(mConnectingBleDevice.getBleDevice(), ext.getBleDevice()) && deviceInfo.getType() == BluetoothDevice.DEVICE_TYPE_LE)
                    || deviceInfo.getBleStatus() == 2
                    || deviceInfo.getBleStatus() == 4) {
                if (status == BluetoothDevice.BOND_BONDED) {
                    failedCount = 0;
                    mConnectingBleDevice = null;
                    // Without a gatt the bond was made before GATT (the pairing-first path of
                    // connectBleDevice), so GATT is connected now; with one it continues where
                    // onBleNotificationStatus stopped for the bond, unless authentication is
                    // already at stage 3.
                    if (deviceInfo.getGatt() == null) {
                        XLog.d(TAG, "-onBondStatus- bond success connect gatt");
                        connectBluetoothGatt(deviceInfo);
                    } else if (deviceInfo.getAuthStage() != 3) {
                        if (deviceInfo.isEnableNotification()) {
                            startAuthDevice(deviceInfo);
                        } else {
                            if (deviceInfo.isAuthWithCommand())
                                enableNotification(deviceInfo, BluetoothConstant.UUID_NOTIFICATION_ANBEI);
                            else
                                enableNotification(deviceInfo, BluetoothConstant.UUID_NOTIFICATION);
                        }
                    }
                }
            }
        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int status) {
            // do nothing.
        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int status) {
            // do nothing.
        }
    };


    /**
     * Callback for command type 12 sent by handleBleConnectedEvent; it only logs, so its outcome
     * does not affect the connection.
     */
    private CommandCallback notifyVirtualAddressCallBack = new CommandCallback() {

        @Override
        public void onCommandResponse(BluetoothDeviceExt device, CommandBase cmd) {
            XLog.d(TAG, "-notifyPhoneVirtualAddr- response : " + cmd);
        }

        @Override
        public void onErrCode(BluetoothDeviceExt device, BaseError error) {
            XLog.w(TAG, "-notifyPhoneVirtualAddr- onErrCode : " + error);
        }
    };

    /**
     * On status 0 it waits 500 ms, marks the device as waiting for update and connects SPP; any
     * other status or a send error tears the device down through connectBleDeviceFailed.
     */
    private CommandCallback notifyCommunicationWayForSppMandatoryOnBleUpdateCallBack = new CommandCallback() {
        @Override
        public void onCommandResponse(final  BluetoothDeviceExt deviceExt, CommandBase cmd) {
            if (cmd.getStatus() == 0) {
                XLog.d(TAG, "-notifyCommunicationWayForSppMandatoryOnBleUpdateCallBack-");
                // 500ms wait for device
                CommonUtil.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        XLog.i(TAG, "-notifyDeviceCommunicationWay- MandatoryUpdate, need to connect spp.");
                        deviceExt.setIsWaitingForUpdate(true);
                        BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt);
                        if (deviceInfo != null) {
                            mEngineImpl.getBluetoothSpp().connectSppDevice(deviceInfo);
                        }
                    }
                }, 500);
            } else {
                XLog.w(TAG, "-notifyDeviceCommunicationWay- status : " + cmd.getStatus());
                connectBleDeviceFailed(
                        deviceExt,
                        new BaseError(
                                3,
                                12292,
                                "response is error."));
            }
        }
        @Override
        public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
            XLog.w(TAG, "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
            connectBleDeviceFailed(
                    deviceExt,
                    new BaseError(
                            3,
                            12290,
                            "send cmd failed."));
        }
    };

    /**
     * Reads the run-info reply from a DevicePrivateDataCmd for S18-compatible devices and from a
     * GetDeviceRunInfoCmd otherwise; a missing reply leaves both addresses null and power mode 0,
     * and reaches the 12292 failure below.
     */
    private CommandCallback getDeviceRunInfoForSppUpgradeCallBack = new CommandCallback() {
        @Override
        public void onCommandResponse(final  BluetoothDeviceExt deviceExt, CommandBase cmd) {
            int status;
            String edrAddress;
            String bleAddress;
            int powerMode;
            CommonResponse response;

            if (ThirdPartyVendor.checkS18Compatibility(deviceExt.getVendorID(), deviceExt.getProductID())) {
                DevicePrivateDataCmd privateMsgCmd = (DevicePrivateDataCmd) cmd;
                status = privateMsgCmd.getStatus();
                DevicePrivateDataResponse dataResponse = (DevicePrivateDataResponse) privateMsgCmd.getResponse();
                edrAddress = dataResponse == null ? null : dataResponse.getEdrAddr();
                bleAddress = dataResponse == null ? null : dataResponse.getBleAddr();
                powerMode = dataResponse == null ? 0 : dataResponse.getPowerMode();
                response = dataResponse;
            } else {
                GetDeviceRunInfoCmd runInfoCmd = (GetDeviceRunInfoCmd) cmd;
                status = runInfoCmd.getStatus();
                GetDeviceRunInfoResponse dataResponse = runInfoCmd.getResponse();
                edrAddress = dataResponse == null ? null : dataResponse.getEdrAddr();
                bleAddress = dataResponse == null ? null : dataResponse.getBleAddr();
                powerMode = dataResponse == null ? 0 : dataResponse.getPowerMode();
                response = runInfoCmd.getResponse();
            }
            final BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt);
            if (deviceInfo.isDeviceInfoUpdated()==false){
                deviceInfo.setDeviceInfoUpdated(true);
            }

            XLog.i(TAG, "-getDevicePrivateMsgForSppUpdate- spp status : " + status + ", response : " + response);
            // Rejects a reply without a classic address, or a dual-mode reply whose classic and
            // BLE addresses differ, for example "AA" and "BB", with sub-code 4116.
            if (response != null && (TextUtils.isEmpty(edrAddress) || (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL && !edrAddress.equals(bleAddress)))) {
                BaseError error = new BaseError(-1,
                        4116, "device report wrong address");
                connectBleDeviceFailed(deviceExt, error);
                return;
            }
            if (status == 0 && response != null) {
                deviceExt.setEdrAddress(edrAddress);
                BluetoothDevice systemEdrDevice = mEngineImpl.getBluetoothBase()
                        .getRemoteDevice(edrAddress);
                if (systemEdrDevice != null) {
                    deviceExt.setEdrName(systemEdrDevice.getName());
                    deviceExt.setEdrDevice(systemEdrDevice);
                }
                XLog.i(TAG, "-getDevicePrivateMsgForSppUpdate- isEnterLowPower : "
                        + powerMode);
                mEngineImpl.getBluetoothBase().onPowerMode(deviceExt, powerMode);

                // After storing the classic address and reporting power mode, command type 10 is
                // sent, and its callback goes on to the SPP connect.
                mEngineImpl.sendCmdAsync(
                        deviceExt,
                        mEngineImpl.createCmdByType(
                                deviceExt,
                                10,
                                null),
                        2000,
                        notifyCommunicationWayForSppMandatoryOnBleUpdateCallBack);


            } else {
                XLog.w(TAG, "getDevicePrivateMsgForSppUpdate ->>>> spp response error" + "  " + response);
                connectBleDeviceFailed(
                        deviceExt,
                        new BaseError(
                                3,
                                12292,
                                "getDeviceRunInfoForSppUpgrade response is error."));
            }
        }
        @Override
        public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
            XLog.w(TAG, "-getDevicePrivateMsgForSppUpdate- spp error : " + error);
            connectBleDeviceFailed(
                    deviceExt,
                    new BaseError(
                            3,
                            12290,
                            "send cmd failed."));
        }
    };

    /**
     * Acts only for a device set for SPP use: without the reconnect-EDR flag (set from the TWS
     * master/slave flag in the run-info reply) SPP is connected after 500 ms, and with the flag it
     * waits. A non-zero status or a send error tears the device down.
     */
    private CommandCallback notifyCommWayChangeOnConnectingCallBack = new CommandCallback() {
        @Override
        public void onCommandResponse(final  BluetoothDeviceExt deviceExt, CommandBase cmd) {
            if (cmd.getStatus() == 0) {
                XLog.d(TAG, "-notifyCommWayChangeOnConnectingCallBack-"
                        + " commWay:"
                        + (deviceExt.isUseBleType() ? "ble" : "spp"));
                if (!deviceExt.isUseBleType()) {
                    final BluetoothDeviceInfo deviceInfo = mEngineImpl
                            .getConnectDeviceManager().getBluetoothDeviceInfo(
                                    deviceExt);
                    // A missing record still schedules the runnable, which then only logs that the
                    // device was not found.
                    if (deviceInfo == null || !deviceInfo.getIsReconnectEdr()) {
                        CommonUtil.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (deviceInfo != null) {
                                    XLog.w(TAG,
                                            "-notifyDeviceCommunicationWay- Normal Work Mode, connect spp.");
                                    mEngineImpl.getBluetoothSpp().connectSppDevice(deviceInfo);
                                } else {
                                    XLog.e(TAG, "notifyCommWayChangeOnConnectingCallBack Find device :" + deviceExt + " failed.");
                                }
                            }
                        }, 500);
                    } else {
                        XLog.w(TAG,
                                "-notifyDeviceCommunicationWay- Normal Work Mode waif for connect spp.");
                    }
                }
            } else {
                XLog.w(TAG, "-notifyDeviceCommunicationWay- status : " + cmd.getStatus());
                connectBleDeviceFailed(
                        deviceExt,
                        new BaseError(
                                3,
                                12292,
                                "notifyCommWayChangeOnConnecting response is error."));
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
            XLog.w(TAG, "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
            connectBleDeviceFailed(
                    deviceExt,
                    new BaseError(
                            3,
                            12290,
                            "send cmd failed."));
        }
    };

    /**
     * On status 0 the classic link is reconnected after 1000 ms, but only for a device set for BLE
     * use; a non-zero status fails with sub-code 8199, and a send error with 12290.
     */
    private CommandCallback disConnectClassisAndReconnCallBack = new CommandCallback() {
        @Override
        public void onCommandResponse(final  BluetoothDeviceExt deviceExt, CommandBase cmd) {
            XLog.d(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- status : " + cmd.getStatus());

            if (cmd.getStatus() == 0) {
                CommonUtil.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceExt.isUseBleType()) {
                            XLog.i(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- connectEdrDevice");
                            mEngineImpl.connectEdrDevice(deviceExt);
                        }
                    }
                }, 1000);
            } else {
                //disconnect failed!
                XLog.e(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- response failed. status : " + cmd.getStatus());
                connectBleDeviceFailed(
                        deviceExt,
                        new BaseError(
                                2,
                                8199,
                                "classic bluetooth is connected.."));
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
            XLog.w(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- error : " + error);
            connectBleDeviceFailed(
                    deviceExt,
                    new BaseError(
                            3,
                            12290,
                            "send wakeup cmd failed."));
        }
    };

    /**
     * Decides the next step from the device's run-info reply: the reported addresses and virtual
     * address are checked against the system, stale records are removed, and then, depending on
     * the classic status and power mode, it reports ready, wakes the device, or sends command type
     * 10 and possibly connects the classic link.
     */
    private CommandCallback getDeviceRunInfoOnBleConnectedCallBack = new CommandCallback() {
        @Override
        public void onCommandResponse(final   BluetoothDeviceExt deviceExt, CommandBase cmd) {
            int status;
            String edrAddress;
            String bleAddress;
            int edrStatus;
            int powerMode;
            byte[] deviceVirtualAddress = null;
            CommonResponse response;
            boolean isTwsMaster2slave;

            if (ThirdPartyVendor.checkS18Compatibility(deviceExt.getVendorID(), deviceExt.getProductID())) {
                DevicePrivateDataCmd privateDataCmd = (DevicePrivateDataCmd) cmd;
                status = privateDataCmd.getStatus();

                DevicePrivateDataResponse dataResponse = (DevicePrivateDataResponse) privateDataCmd.getResponse();
                edrAddress = dataResponse.getEdrAddr();
                bleAddress = dataResponse.getBleAddr();
                edrStatus = dataResponse.getEdrStatus();
                powerMode = dataResponse.getPowerMode();
                isTwsMaster2slave = false;
                response = dataResponse;
            } else {
                GetDeviceRunInfoCmd runInfoCmd = (GetDeviceRunInfoCmd) cmd;
                status = runInfoCmd.getStatus();

                GetDeviceRunInfoResponse dataResponse = runInfoCmd.getResponse();
                edrAddress = dataResponse.getEdrAddr();
                bleAddress = dataResponse.getBleAddr();
                edrStatus = dataResponse.getEdrStatus();
                powerMode = dataResponse.getPowerMode();
                deviceVirtualAddress = dataResponse.getDeviceVirtualAddress();

                isTwsMaster2slave = dataResponse.getTwsMaster2slave() == 1;
                response = runInfoCmd.getResponse();
            }
            final BluetoothDeviceInfo deviceInfo = mEngineImpl
                    .getConnectDeviceManager().getBluetoothDeviceInfo(
                            deviceExt);
            if (deviceInfo != null && deviceInfo.isDeviceInfoUpdated()==false){
                deviceInfo.setDeviceInfoUpdated(true);
            }
            String address = deviceExt.getBleAddress();
            // An empty classic address is treated as a BLE-only device: the reported addresses and
            // power mode are stored and status 4 is reported at once.
            if (TextUtils.isEmpty(edrAddress)) {
                XLog.w(TAG, "-RunInfoOnBleConnectedCallBack- invalid edr address.Should be SingleBleModule Device");
                deviceExt.setBleAddress(bleAddress);
                deviceExt.setEdrAddress(edrAddress);
                mEngineImpl.getBluetoothBase().onPowerMode(deviceExt, powerMode);
                mEngineImpl.getBluetoothBase().onConnection(deviceExt, 4);
                return;
            }
            // A dual-mode device must report the same classic and BLE address; a mismatch fails
            // with sub-code 4116.
            if ((deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)
                    && !edrAddress.equals(bleAddress)) {
                BaseError error = new BaseError(-1,
                        4116,
                        "device report wrong address");
                connectBleDeviceFailed(deviceExt, error);
                return;
            }
            final BluetoothDevice systemEdrDevice = mEngineImpl
                    .getBluetoothBase().getRemoteDevice(edrAddress);
            // No system device for the reported address fails with sub-code 8193.
            if (systemEdrDevice == null) {
                BaseError error = new BaseError(-1,
                        8193,
                        "getRemoteDevice failed");
                connectBleDeviceFailed(deviceExt, error);
                return;
            }

            final BluetoothDeviceInfo extInfo = mEngineImpl
                    .getConnectDeviceManager()
                    .getBluetoothDeviceInfo(deviceExt);

            // During a mandatory upgrade on BLE only the classic address and device are stored,
            // and the device is reported ready without bringing up the classic link.
            if (extInfo != null && extInfo.getMandatoryUpgrade()
                    && extInfo.isUseBleType()) {
                deviceExt.setEdrAddress(edrAddress);
                deviceExt.setEdrDevice(systemEdrDevice);
                mEngineImpl.getBluetoothBase().onConnection(deviceExt,
                        4);
                return;
            }

            // The reply must have status 0 and report a BLE address equal to the one already
            // stored; any other reply fails with sub-code 12292.
            if ((response != null) && (status == 0)
                    && (!TextUtils.isEmpty(bleAddress))
                    && bleAddress.equals(address) && (extInfo != null)) {
                XLog.d(TAG,
                        "-RunInfoOnBleConnectedCallBack- dataResponse : "
                                + response
                                + "\n isUseBle : "
                                + (deviceExt.isUseBleType() ? "ble"
                                : "spp"));
                // For connect type 1 the attempt stops with sub-code 8201 (reason 1033) when the
                // system already has a classic connection that is not this device's, or when both
                // virtual addresses are known and differ.
                if (deviceExt.getConnectType() == 1) {
                    if (mEngineImpl.getBluetoothBase().isSystemConnectedDeviceListContainEdrDevice()
                            && !mEngineImpl.getBluetoothBase().isSystemConnectedDeviceListContainDevice(systemEdrDevice)) {
                        XLog.w(TAG, "-RunInfoOnBleConnectedCallBack- try connect ble device's edr is not match system edr connection");

                        BaseError error = new BaseError(2, 8201,
                                "Try connect ble stop");
                        connectBleDeviceFailed(deviceExt, error);
                        return;
                    } else {
                        byte[] tempVirtual = mEngineImpl.getBluetoothBase().getDeviceVirtualAddress(bleAddress);
                        if (tempVirtual != null && deviceVirtualAddress != null) {
                            if (!Arrays.equals(deviceVirtualAddress, tempVirtual)) {
                                XLog.w(TAG, "-RunInfoOnBleConnectedCallBack- try connect device's VirtualAddress is not match system VirtualAddress");
                                BaseError error = new BaseError(2, 8201,
                                        "Try connect ble stop");
                                connectBleDeviceFailed(deviceExt, error);
                                return;
                            }
                        }
                    }
                }
                boolean isUnpair = false;
                // Another record owning this classic device under a different BLE address is
                // stale: it is unpaired if bonded and its profile check is not 2, then removed,
                // and isUnpair delays the classic connect below.
                BluetoothDeviceInfo deviceList = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(systemEdrDevice);
                if ((deviceList != null) && (!extInfo.getBleAddress().equals(deviceList.getBleAddress()))) {
                    if (mEngineImpl.getBluetoothPair().isPaired(systemEdrDevice) && mEngineImpl.getBluetoothEdr().isConnectedByProfile(systemEdrDevice) != 2) {
                        XLog.i(TAG, "-RunInfoOnBleConnectedCallBack- unPair device...");
                        mEngineImpl.getBluetoothPair().tryToUnPair(systemEdrDevice);
                    }
                    XLog.i(TAG, "- ble address changeed.remove old device:" + deviceList);
                    mEngineImpl.getConnectDeviceManager().removeBluetoothDeviceInfo(deviceList);
                    isUnpair = true;
                }
                deviceExt.setBleAddress(bleAddress);
                deviceExt.setEdrAddress(edrAddress);
                deviceExt.setEdrDevice(systemEdrDevice);
                if (deviceVirtualAddress != null) {
                    deviceExt.setDeviceVirtualAddress(deviceVirtualAddress);
                }
                if ((systemEdrDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) || (systemEdrDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
                    deviceExt.setEdrName(systemEdrDevice.getName());
                }
                deviceExt.setPowerMode(powerMode);
                XLog.d(TAG, "-RunInfoOnBleConnectedCallBack- power mode : " + powerMode);
                mEngineImpl.getBluetoothBase().onPowerMode(deviceExt, powerMode);

                // The TWS master/slave flag becomes the reconnect-EDR flag, which makes
                // notifyCommWayChangeOnConnectingCallBack wait instead of connecting SPP.
                extInfo.setIsReconnectEdr(isTwsMaster2slave);

                // Classic status 1 is checked against the system: profile state 0 sends command
                // type 10 then type 6 (whose callback reconnects the classic link), state 2 sends
                // type 10, syncs the classic status and reports ready on BLE, and any other state
                // fails with 4103.
                if (edrStatus == 1) {
                    int ret = mEngineImpl.getBluetoothEdr()
                            .isConnectedByProfile(
                                    systemEdrDevice);
                    XLog.d(TAG, "-RunInfoOnBleConnectedCallBack- || -isConnectedByProfile- >>>>" + "  result : " + ret);
                    switch (ret) {

                        case 0:
                            XLog.w(TAG,
                                    "-RunInfoOnBleConnectedCallBack-" +
                                            " disconnectClassicBluetoothDeviceAndReconnect.");
                            mEngineImpl.sendCmdAsync(
                                    deviceExt,
                                    mEngineImpl.createCmdByType(
                                            deviceExt,
                                            10,
                                            null),
                                    2000,
                                    notifyCommWayChangeOnConnectingCallBack);
                            mEngineImpl.sendCmdAsync(
                                    deviceExt,
                                    mEngineImpl.createCmdByType(
                                            deviceExt,
                                            6,
                                            null),
                                    2000,
                                    disConnectClassisAndReconnCallBack);
                            break;

                        case 2:
                            mEngineImpl.sendCmdAsync(
                                    deviceExt,
                                    mEngineImpl.createCmdByType(
                                            deviceExt,
                                            10,
                                            null),
                                    2000,
                                    notifyCommWayChangeOnConnectingCallBack);
                            mEngineImpl.getBluetoothEdr().syncSystemEdrStatus(
                                    mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt));
                            if (deviceExt.isUseBleType()) {
                                mEngineImpl.getBluetoothBase().onConnection(
                                        deviceExt,
                                        4);
                            }
                            break;

                        default:
                            XLog.w(
                                    TAG,
                                    "-RunInfoOnBleConnectedCallBack- this case don't handler.");
                            BaseError error = new BaseError(1,
                                    4103,
                                    "A2DP not init.");
                            connectBleDeviceFailed(deviceExt, error);
                            break;
                    }
                } else if (powerMode == 1) { // device reports low power mode
                    if (deviceExt.isUseBleType()) {
                        mEngineImpl.getBluetoothBase().onConnection(deviceExt, 4);
                    } else {
                        wakeupClassicBluetooth(deviceExt);
                    }
                } else {
                    // Otherwise command type 10 is sent, and on BLE the classic link is connected
                    // unless the TWS flag is set, 1000 ms later when a stale record was just
                    // unpaired.
                    mEngineImpl.sendCmdAsync(
                            deviceExt,
                            mEngineImpl.createCmdByType(
                                    deviceExt,
                                    10,
                                    null),
                            2000,
                            notifyCommWayChangeOnConnectingCallBack);
                    if (deviceExt.isUseBleType()) {
                        if (!isTwsMaster2slave) {
                            if (isUnpair) {
                                CommonUtil.getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEngineImpl.connectEdrDevice(deviceExt);
                                    }
                                }, 1000);
                            } else {
                                mEngineImpl.connectEdrDevice(deviceExt);
                            }
                        }
                    }
                }
            } else {
                XLog.w(TAG, "RunInfoOnBleConnectedCallBack ->>>> device ble address:" + address + " response error" + "  " + response);
                connectBleDeviceFailed(
                        deviceExt,
                        new BaseError(3,
                                12292,
                                "RunInfoOnBleConnectedCallBack response is error.")
                );
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
            XLog.w(TAG, "-onErrCode- error : " + error);
            connectBleDeviceFailed(
                    deviceExt,
                    new BaseError(
                            3,
                            12290,
                            "send cmd failed."));
        }
    };

    /**
     * Finishes a connection after an MTU step: stage 0 completes unless an MTU change is still
     * awaited, and any other stage is treated as a timeout that drops back to 20-byte blocks and
     * completes anyway.
     */
    private class ChangeMtuRunnable implements Runnable {
        private BluetoothDeviceInfo mDevice;
        private int mStage;

        private ChangeMtuRunnable(BluetoothDeviceInfo bluetoothDeviceInfo) {
            mDevice = bluetoothDeviceInfo;
            mStage = 0;
        }

        @Override
        public void run() {
            if (null != mDevice) {
                XLog.d(TAG,
                        "-onBleConnection- mStage : " + mStage
                                + " ,isChangeMtu : " + isChangeMtu
                                + " , isMtuNotify : " + isMtuNotify);
                if (mStage == 0) {
                    XLog.d(TAG, "-ChangeMtuRunnable- isChangeMtu : "
                            + isChangeMtu + " to 512");
                    // Proceeds when no MTU change is awaited or when one has already been
                    // reported, clearing isMtuNotify so the next connection starts fresh.
                    if (!isChangeMtu || isMtuNotify) {
                        if (isMtuNotify) {
                            isMtuNotify = false;
                        }
                        handleBleConnectedEvent(mDevice);
                    }
                } else {
                    XLog.w(TAG, "-ChangeMtuRunnable- time out.");
                    isChangeMtu = false;
                    WRITE_DATA_BLOCK_SIZE = 20;
                    handleBleConnectedEvent(mDevice);
                }
            }
        }
    }

    /**
     * Only one restore timer exists at a time; starting one cancels the previous, so the restore
     * time is counted from the latest request.
     */
    private void startUpdateConParamTimer(BluetoothDeviceInfo deviceInfo, boolean needUpdate) {
        stopUpdateConParamTimer();
        mChangeConParamRunnable = new UpdateConParamRunnable(deviceInfo, needUpdate);
        CommonUtil.getMainHandler().postDelayed(mChangeConParamRunnable, 50);
    }

    private void stopUpdateConParamTimer() {
        if (mChangeConParamRunnable != null) {
            CommonUtil.getMainHandler().removeCallbacks(mChangeConParamRunnable);
            mChangeConParamRunnable = null;
        }
    }

    /**
     * Interval values count 1.25 ms units, so 24 requests 30 ms and 48 requests 60 ms, and the
     * supervision timeout of 600 counts 10 ms units, giving 6 s. For example startAuthDevice's
     * call requests 30 ms at once, and the restore timer brings back 60 ms about 4050 ms later.
     */
    public boolean RequestLeConnectionParamUpdate(BluetoothDeviceInfo deviceInfo,
            boolean update, boolean isOTAUpdate) {
        boolean result = false;
        if (deviceInfo == null) {
            XLog.e(TAG, "deviceInfo is null");
            return result;
        }
        BluetoothGatt bluetoothGatt = deviceInfo.getGatt();
        if (bluetoothGatt == null) {
            XLog.e(TAG, "bluetoothGatt is null");
            return result;
        }
        // An OTA request cancels any restore timer and locks the fast interval; only a later call
        // with both flags false clears the lock, and that call then restores 60 ms.
        if (isOTAUpdate) {// ota set
            if (isSetParamsTimerRunning) {
                stopUpdateConParamTimer();
                isSetParamsTimerRunning = false;
            }
            result = leConnectionParamUpdate(bluetoothGatt, 24, 24, 0, 600, 0, 0);
            isOtaLock = true;
            XLog.d(TAG, "-OTA update con params-:set result " + result);
        } else {
            if (!update && !isOTAUpdate) {
                isOtaLock = false;
            }
        }

        if (isOtaLock) {
            XLog.d(TAG, "-OTA lock con params-");
            return true;
        }

        // The fast interval is requested only when no timer is marked running, yet the restore
        // timer is restarted either way, so repeated calls extend the fast period.
        if (update) {
            if (!isSetParamsTimerRunning) {
                result = leConnectionParamUpdate(bluetoothGatt, 24, 24, 0, 600, 0, 0);
                XLog.d(TAG, "-update params-:max interval 30ms," + "set result " + result);
                if (result) {
                    isSetParamsTimerRunning = true;
                }
            }
            startUpdateConParamTimer(deviceInfo, update);
        } else {
            result = leConnectionParamUpdate(bluetoothGatt, 48, 48, 0, 600, 0, 0);
            XLog.d(TAG, "-reset params-: " + result);
            isSetParamsTimerRunning = false;
            stopUpdateConParamTimer();
        }
        return result;
    }

    // calls the hidden BluetoothGatt.requestLeConnectionUpdate by reflection
    private boolean leConnectionParamUpdate(BluetoothGatt bluetoothGatt,
            int minInterval, int maxInterval, int peripheralLatency,
            int supervisionTimeout, int minConnectionEventLength,
            int maxConnectionEventLength) {
        boolean result = false;
        try {
            // getDeclaredMethod looks only at the gatt's runtime class, and any failure (method
            // absent, inaccessible or throwing) is caught and leaves the result false; the
            // returned value is turned into a boolean through its string form.
            Method connect = bluetoothGatt.getClass().getDeclaredMethod(
                    "requestLeConnectionUpdate",
                    new Class[]{
                            int.class, int.class, int.class, int.class,
                            int.class, int.class
                    });

            result = Boolean.parseBoolean((connect.invoke(bluetoothGatt,
                    minInterval, maxInterval, peripheralLatency,
                    supervisionTimeout, minConnectionEventLength,
                    maxConnectionEventLength)).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs twice per request: the first run clears mNeedUpdata and reposts after
     * CON_PARAM_DELAY_CLEAN_TIME, and the second clears the timer flag and restores the 60 ms
     * interval if the device still has a gatt.
     */
    private class UpdateConParamRunnable implements Runnable {
        private BluetoothDeviceInfo mDeviceInfo;
        private boolean mNeedUpdata;

        private UpdateConParamRunnable(BluetoothDeviceInfo bluetoothDeviceInfo,
                boolean needUpdate) {
            mDeviceInfo = bluetoothDeviceInfo;
            mNeedUpdata = needUpdate;
        }

        @Override
        public void run() {
            if (mNeedUpdata) {
                mNeedUpdata = false;
                // Reposts through the field, which holds this same object when it was started by
                // startUpdateConParamTimer, so stopUpdateConParamTimer can still cancel the second
                // phase.
                CommonUtil.getMainHandler().removeCallbacks(
                        mChangeConParamRunnable);
                CommonUtil.getMainHandler().postDelayed(
                        mChangeConParamRunnable,
                        CON_PARAM_DELAY_CLEAN_TIME);
                XLog.d(TAG,
                        "start update connection params timer ");
            } else {
                if (isSetParamsTimerRunning) {
                    isSetParamsTimerRunning = false;
                }
                if (null != mDeviceInfo) {
                    final BluetoothGatt bluetoothGatt = mDeviceInfo.getGatt();
                    if (bluetoothGatt != null) {
                        final boolean result = leConnectionParamUpdate(
                                bluetoothGatt, 48, 48, 0, 600, 0, 0);
                        XLog.d(TAG, "reset le connection parameter " + result);
                    } else {
                        XLog.d(TAG, "bluetoothGatt is null");
                    }
                } else {
                    XLog.e(TAG, "mDeviceInfo is null");
                }
            }
        }
    }

    /**
     * Counts failed bonds for the pending device; reset whenever a bond is started from this
     * class, succeeds or finally fails.
     */
    private int failedCount;
    /**
     * Start time of the current bond attempt, compared against DELAY_WAITING_TIME in onBondStatus
     * and restarted on each re-bond.
     */
    private long boundStartTime;
}
