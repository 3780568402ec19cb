/*
 * Coordinates the plugin's Bluetooth subsystems behind a single entry point. The constructor
 * builds one shared BluetoothDeviceManager and a set of helpers for scanning, pairing, BLE, SPP,
 * EDR, authentication, OTA reconnect, voice and RCSP commands, and hands each helper a reference
 * to this engine; it then registers the system receiver. Connection requests look up or create a
 * BluetoothDeviceInfo record in the device manager, refresh it from the caller's
 * BluetoothDeviceExt, and pick a transport helper to open the link. Disconnects and command sends
 * resolve the same record first, so a device must be connected through this engine before commands
 * can reach it. Connection progress is reported through BluetoothBase.onConnection with numeric
 * status codes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceManager;
import com.xiaomi.aivsbluetoothsdkplugin.db.ScanConfig;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.ILogHook;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.aivsbluetoothsdkplugin.voice.VoiceManager;

import java.util.ArrayList;
import java.util.List;

public class BluetoothEngineImpl {
    private static String TAG = "BluetoothEngineImpl";

    /**
     * Registry of per-device records that connect and connectEdrDevice add to; nearly every lookup
     * in this class goes through it, so it is the state shared by the engine and its helpers.
     */
    private BluetoothDeviceManager mConnectDeviceManager;
    private BluetoothConfig mBluetoothConfig;
    private BluetoothDiscovery mBluetoothDiscovery; //扫描
    private BluetoothEdr mBluetoothEdr; //经典蓝牙
    private BluetoothPair mBluetoothPair; //配对
    private BluetoothBle mBluetoothBle; /*ble */
    private BluetoothSpp mBluetoothSpp; /*spp*/
    private BluetoothBase mBluetoothBase; //系统相关
    private BluetoothAuth mBluetoothAuth; //认证功能
    private OtaReConnectManager  mOtaReConnectManager; //连接管理器
    private VoiceManager mVoiceManager;//语音模块
    private BluetoothRcspCmds mRscpCmdsManager;

    private String mPackageName;
    private Context mContext;

    /**
     * The log hook is installed first so that anything the helpers log while they are being built
     * uses the configured level and callback; the system receiver is registered only after every
     * helper field has been assigned.
     */
    public BluetoothEngineImpl(Context context, BluetoothConfig config) {
        mBluetoothConfig = config;

        // The object stored under "rcsp.log.callback" is cast to ILogHook, so a value of another
        // type makes construction fail with a ClassCastException.
        XLog.setLogHook(mBluetoothConfig.getInt("rcsp.log.level"),
                (ILogHook) mBluetoothConfig.getObject("rcsp.log.callback"));

        mConnectDeviceManager = new BluetoothDeviceManager();
        mBluetoothBase = new BluetoothBase(context, this);
        mOtaReConnectManager = new OtaReConnectManager(this);
        mBluetoothDiscovery = new BluetoothDiscovery(this);

        mBluetoothAuth = new BluetoothAuth(this);
        mBluetoothPair = new BluetoothPair(this);
        mBluetoothEdr = new BluetoothEdr(this);
        mBluetoothBle = new BluetoothBle(this);
        mBluetoothSpp = new BluetoothSpp(this);

        mVoiceManager = new VoiceManager(this);
        mRscpCmdsManager = new BluetoothRcspCmds(this);

        mBluetoothBase.registerReceiver();

        mPackageName = context.getPackageName();

        mContext = context;
    }

    public boolean addEventListener(IBluetoothEventListener listener) {
        return mBluetoothBase.addBluetoothEventLister(listener);
    }

    public boolean removeEventListener(IBluetoothEventListener listener) {
        return mBluetoothBase.removeBluetoothEventLister(listener);
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothBase.isBluetoothEnabled();
    }

    public boolean enableSystemBluetooth(boolean enable) {
        return enable ? mBluetoothBase.enableBluetooth() : mBluetoothBase.disableBluetooth();
    }

    /**
     * Runs three gate checks in order and returns the first matching code: a scan status other
     * than 2 gives 8196, disabled Bluetooth gives 4099, and OTA update mode gives 8197; only when
     * all three pass is the discovery helper's result returned.
     */
    public int startScan(ScanConfig scanConfig) {
        if (getCurrentScanStatus() != 2) {
            XLog.w(TAG, " other scan process ongoing...");
            return 8196;
        }

        if (!mBluetoothBase.isBluetoothEnabled()) {
            // Unlike the other two rejections, which are only logged, this one also reports a
            // discovery status to listeners through BluetoothBase before returning.
            mBluetoothBase.onDiscoveryStatus(true, false);
            return 4099;
        }

        if (mOtaReConnectManager.isEnterUpdateMode()) {
            XLog.w(TAG, " enter update mode.not support scan request");
            return 8197;
        }

        XLog.i(TAG,
                "---scan--- type : " + scanConfig.getType() + ",timeout : " + scanConfig.getTimeout());

        // Modifies the caller's ScanConfig in place: a timeout of 0 or -5 becomes 12000, while a
        // positive value such as 5000 is kept.
        if (scanConfig.getTimeout() <= 0) {
            scanConfig.setTimeout(12000);
        }

        return mBluetoothDiscovery.startScan(scanConfig);
    }

    public void stopScan() {
        mBluetoothDiscovery.stopScan();
    }

    public int getCurrentScanStatus() {
        return mBluetoothDiscovery.getCurrentScanStatus();
    }

    public ArrayList<BluetoothDeviceExt> getFoundedScanDevices() {
        XLog.i(TAG, "---getFoundedScanDevices--- ");
        return mBluetoothDiscovery.getDiscoveredDevices();
    }

    /**
     * True if any transport helper or the device manager reports a connection in progress, so one
     * busy channel is enough to make the whole engine count as connecting.
     */
    public boolean isConnecting() {
        return (mBluetoothBle.isBleConnecting() ||
                mBluetoothSpp.isSppConnecting() ||
                mBluetoothEdr.isEdrConnecting() ||
                mConnectDeviceManager.isConnecting());
    }

    /**
     * Returns 0 once a connection attempt has been handed to a transport helper or the device is
     * already connected, and -1 when the request is rejected; the link itself is opened
     * asynchronously by the helper.
     */
    public int connect(BluetoothDeviceExt deviceExt) {
        // A fresh record is used for a new device, but an existing record replaces it, so a
        // reconnect keeps the state gathered on the earlier connection.
        BluetoothDeviceInfo targetInfo = new BluetoothDeviceInfo(deviceExt);
        BluetoothDeviceInfo findDeviceInfo =
                mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (findDeviceInfo == null) {
            XLog.i(TAG,
                    "Device:" + deviceExt.getBleDevice() + " not found on Connected list.add New");
            mConnectDeviceManager.addBluetoothDeviceInfo(targetInfo);
        } else {
            XLog.w(TAG, "Device:" + deviceExt + "already on Connected list.Reconnect\n"
                    + "find device:"
                    + findDeviceInfo.getDeviceExt() + "\ndevice info:" + findDeviceInfo);
            targetInfo = findDeviceInfo;
        }

        // Status 1 and the connect timeout are started before any check, so every rejected request
        // below has already reported 1 by the time it reports 5.
        mBluetoothBase.onConnection(deviceExt, 1);

        getBluetoothBase().startConnectTimeoutTask(deviceExt);

        // An already connected device gets status 2 and returns 0 at once, skipping the config
        // refresh and the transport selection.
        if (getConnectedDevice().contains(targetInfo.getDeviceExt())) {
            mBluetoothBase.onConnection(targetInfo.getDeviceExt(), 2);
            return 0;
        }

        //更新信息
        updateDeviceConfigInfo(targetInfo, deviceExt);

        //判断是否能连接
        if (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL &&
                !mBluetoothPair.isPaired(deviceExt.getEdrDevice())) {
            // A dual-mode device is refused when its EDR device is not paired in the system,
            // because the connection path for it needs an existing bond.
            mBluetoothBase.onConnection(deviceExt, 5);
            XLog.e(TAG, "Device is not paired, can not connect!");
            return -1;
        }

        // Because && binds tighter than ||, SPP is chosen when direct SPP is requested or when the
        // device is dual-mode with a nonzero channel type. For example, DUAL with channel 1 goes
        // to SPP, LE with a BLE device goes to BLE, and CLASSIC with channel 0 and a BLE device
        // also goes to BLE.
        if (deviceExt.isDirectlyConnectSpp() ||
                deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL &&
                        deviceExt.getChannelType() != 0) {
            if (deviceExt.getEdrDevice() == null) {
                XLog.e(TAG, "not found bluetooth Device in deviceInfo.please check param");
                // The failure reason 774 is written on the caller's deviceExt, not on the record,
                // before status 5 is reported.
                deviceExt.setFailedReason(774);
                mBluetoothBase.onConnection(deviceExt, 5);
                return -1;
            }
            XLog.i(TAG, "to connect Spp device");
            mBluetoothSpp.connectSppDevice(targetInfo);
        } else if (deviceExt.getBleDevice() != null &&
                (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE
                        || deviceExt.getChannelType() == 0)) {
            XLog.i(TAG, "to connect Ble device");
            mBluetoothBle.connectBleDevice(targetInfo);
        } else {
            // The fallback branch covers devices that have neither a usable BLE device nor a
            // BLE-eligible type or channel, such as CLASSIC with channel 1; it also requires an
            // EDR device and connects through the SPP helper.
            if (deviceExt.getEdrDevice() == null) {
                XLog.e(TAG, "not found bluetooth Device in deviceInfo.please check param");
                deviceExt.setFailedReason(774);
                mBluetoothBase.onConnection(deviceExt, 5);
                return -1;
            }
            XLog.i(TAG, "to connect Edr device");
            mBluetoothSpp.connectSppDevice(targetInfo);
        }

        return 0;
    }

    /**
     * Follows the same lookup-or-add and config refresh as connect, but reports no status, starts
     * no timeout and skips the pairing check; it always returns 0 and leaves the result to the EDR
     * helper.
     */
    public int connectEdrDevice(BluetoothDeviceExt deviceExt) {
        BluetoothDeviceInfo tempDeviceInfo =
                mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (tempDeviceInfo == null) {
            tempDeviceInfo = new BluetoothDeviceInfo(deviceExt);
            mConnectDeviceManager.addBluetoothDeviceInfo(tempDeviceInfo);
        }

        //更新信息
        updateDeviceConfigInfo(tempDeviceInfo, deviceExt);

        mBluetoothEdr.startConnectEdrDevice(tempDeviceInfo);

        return 0;
    }

    /**
     * Copies the caller's failure reason onto the record so the helpers can see why the link is
     * closing. It closes the BLE and SPP channels first, then drops the classic audio profiles
     * when A2DP or HFP status is nonzero.
     */
    public void disconnect(BluetoothDeviceExt deviceExt) {
        BluetoothDeviceInfo found = mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (found == null) {
            XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
            return;
        }

        found.setFailedReason(deviceExt.getFailedReason());
        disconnectChannel(found);
        if (found.getA2dpStatus() != 0
                || found.getHfpStatus() != 0) {
            mBluetoothEdr.disconnectEdrDevice(found.getEdrDevice());
        }
    }

    /**
     * Disconnects BLE on every tracked device that has a nonzero BLE status or a held GATT object.
     * An exception is printed and ends the loop, so devices after the failing one are not disconnected.
     */
    public void disconnectLeaDevice() {
        try {
            for (BluetoothDeviceInfo bluetoothDeviceInfo : mConnectDeviceManager.getConnectedDevices()) {
                if (bluetoothDeviceInfo.getBleStatus() != 0 || bluetoothDeviceInfo.getGatt() != null) {
                    mBluetoothBle.disconnectBleDevice(bluetoothDeviceInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as disconnect, except the A2DP and HFP profiles are left connected, so only the BLE and
     * SPP data channels are closed.
     */
    public void disconnectChannel(BluetoothDeviceExt deviceExt) {
        BluetoothDeviceInfo found = mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (found == null) {
            XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
            return;
        }

        found.setFailedReason(deviceExt.getFailedReason());
        disconnectChannel(found);
    }

    /**
     * Handles the BLE side and the EDR side independently; each side prefers the device object and
     * falls back to resolving the stored address, and it is skipped when neither exists or the
     * address resolves to null.
     */
    public void unPair(BluetoothDeviceExt deviceExt) {
        if (deviceExt.getBleDevice() != null) {
            mBluetoothPair.tryToUnPair(deviceExt.getBleDevice());
        } else if (deviceExt.getBleAddress() != null) {
            BluetoothDevice device =
                    mBluetoothBase.getRemoteDevice(deviceExt.getBleAddress());
            if (device != null) {
                mBluetoothPair.tryToUnPair(device);
            }
        }

        if (deviceExt.getEdrDevice() != null) {
            mBluetoothPair.tryToUnPair(deviceExt.getEdrDevice());
        } else if (deviceExt.getEdrAddress() != null) {
            BluetoothDevice device =
                    mBluetoothBase.getRemoteDevice(deviceExt.getEdrAddress());
            if (device != null) {
                mBluetoothPair.tryToUnPair(device);
            }
        }
    }

    public List<BluetoothDevice> getCurrentSystemConnectedDevices() {
        return mBluetoothBase.getSystemConnectedDeviceList();
    }

    public List<BluetoothDevice> getSystemPairedDevices() {
        return mBluetoothBase.getPairedDevices();
    }

    public int getMaxConnectedAudioDevices() {
        return mBluetoothBase.getMaxConnectedAudioDevices();
    }

    /**
     * Builds a new list on each call. A record counts as connected when the status of its active
     * channel equals 4: the BLE status if the record uses BLE, otherwise the SPP status. For
     * example, a BLE record with SPP status 4 but BLE status 2 is left out.
     */
    public List<BluetoothDeviceExt> getConnectedDevice() {
        List<BluetoothDeviceExt> connectedList = new ArrayList<>();
        List<BluetoothDeviceInfo> connectedDevices =
                mConnectDeviceManager.getConnectedDevices();
        for (BluetoothDeviceInfo connectedDevice : connectedDevices) {
            if (connectedDevice.isUseBleType()) {
                if (connectedDevice.getBleStatus() == 4) {
                    connectedList.add(connectedDevice.getDeviceExt());
                }
            } else {
                if (connectedDevice.getSppStatus() == 4) {
                    connectedList.add(connectedDevice.getDeviceExt());
                }
            }
        }
        return connectedList;
    }

    /**
     * Maps the system's active A2DP device back to the tracked BluetoothDeviceExt; it returns null
     * when there is no active device or when that device has no record here.
     */
    public BluetoothDeviceExt getActiveDeviceA2dp() {
        BluetoothDevice device = mBluetoothEdr.getActiveDeviceA2dp();
        if (device != null) {
            BluetoothDeviceInfo deviceInfo =
                    mConnectDeviceManager.getBluetoothDeviceInfo(device);
            if (deviceInfo != null) {
                return deviceInfo.getDeviceExt();
            }
        }
        return null;
    }

    /**
     * Same mapping for HFP, returning null when there is no active HFP device or when the active
     * device is not tracked.
     */
    public BluetoothDeviceExt getActiveDeviceHfp() {
        BluetoothDevice device = mBluetoothEdr.getActiveDeviceHfp();
        if (device != null) {
            BluetoothDeviceInfo deviceInfo =
                    mConnectDeviceManager.getBluetoothDeviceInfo(device);
            if (deviceInfo != null) {
                return deviceInfo.getDeviceExt();
            }
        }
        return null;
    }

    /**
     * Only the EDR device of the extension is passed on, because A2DP and HFP are classic
     * profiles.
     */
    public boolean setActiveDeviceA2dp(BluetoothDeviceExt deviceExt) {
        return mBluetoothEdr.setActiveDeviceA2dp(deviceExt.getEdrDevice());
    }

    public boolean setActiveDeviceHfp(BluetoothDeviceExt deviceExt) {
        return mBluetoothEdr.setActiveDeviceHfp(deviceExt.getEdrDevice());
    }

    public List<BluetoothDevice> getConnectedDevicesA2dp() {
        return mBluetoothEdr.getConnectedDevicesA2dp();
    }

    public List<BluetoothDevice> getConnectedDevicesHfp() {
        return mBluetoothEdr.getConnectedDevicesHfp();
    }

    public boolean isA2dpPlaying(BluetoothDeviceExt deviceExt) {
        return mBluetoothEdr.isA2dpPlaying(deviceExt.getEdrDevice());
    }

    /**
     * 创建一个Rcsp command
     *
     * @param deviceExt 命令发送目标设备
     * @param opCode    命令的OpCode值
     * @return 返回一个命令基对象{@link CommandBase}
     */
    public CommandBase createCmdByType(BluetoothDeviceExt deviceExt, int opCode,
                                       BaseParam param) {
        // Returns null when the device has no record, so callers must check the result before
        // sending it.
        BluetoothDeviceInfo targetDevice =
                mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (targetDevice == null) {
            XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
            return null;
        }
        return mRscpCmdsManager.createCmdByType(targetDevice, opCode, param);
    }

    /**
     * 创建一个Rcsp command
     *
     * @param deviceExt  命令发送目标设备
     * @param opCode     命令的OpCode值
     * @param hasRespond 该命令是否需要应答。
     * @return 返回一个命令基对象{@link CommandBase}
     */
    public CommandBase createCmdByType(BluetoothDeviceExt deviceExt, int opCode,
                                       boolean hasRespond, BaseParam param) {
        // Same lookup rule as the other overload; hasRespond is passed through to say whether the
        // device is expected to answer.
        BluetoothDeviceInfo targetDevice =
                mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (targetDevice == null) {
            XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
            return null;
        }
        return mRscpCmdsManager.createCmdByType(targetDevice, opCode, hasRespond, param);
    }

    /**
     * When the device has no record, the failure is delivered synchronously through onErrCode with
     * a BaseError built from codes 3 and 60929, carrying the command's opcode when cmd is not
     * null. Without a callback the failure is only logged.
     */
    public void sendCmdAsync(BluetoothDeviceExt deviceExt, CommandBase cmd, int timeout,
                             CommandCallback commandCallback) {
        BluetoothDeviceInfo deviceInfo =
                mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo != null) {
            mRscpCmdsManager.sendCmdAsync(deviceInfo, cmd, timeout, commandCallback);
        } else {
            XLog.e(TAG, "not found device:" + deviceExt);
            if (commandCallback != null) {
                BaseError error =
                        new BaseError(3, 60929,
                                "device not found on list.");
                if (cmd != null) {
                    error.setOpCode(cmd.getOpCode());
                }
                commandCallback.onErrCode(deviceExt, error);
            }
        }
    }

    /**
     * Same behaviour as the overload above; the extra tool argument is passed unchanged to the
     * command manager.
     */
    public void sendCmdAsync(BluetoothDeviceExt deviceExt, CommandBase cmd, int timeout,
                             CommandCallback commandCallback, CommonUtil.sendAndReceiverTools tool) {
        BluetoothDeviceInfo deviceInfo =
                mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo != null) {
            mRscpCmdsManager.sendCmdAsync(deviceInfo, cmd, timeout, commandCallback, tool);
        } else {
            XLog.e(TAG, "not found device:" + deviceExt);
            if (commandCallback != null) {
                BaseError error =
                        new BaseError(3, 60929,
                                "device not found on list.");
                if (cmd != null) {
                    error.setOpCode(cmd.getOpCode());
                }
                commandCallback.onErrCode(deviceExt, error);
            }
        }
    }

    public CommonUtil.AddDataToParse getRecvDataInterFace(BluetoothDeviceExt deviceExt) {
        // Requires the device to have a record, since the lookup result is dereferenced directly
        // to reach the receive-data interface of its send handler.
        return mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt).getSendDataHandler().getRecvDataInterFace();
    }

    public void sendDataToDevice(CommandBase cmd, byte[] data) {

    }

    public BluetoothDeviceInfo getDeviceInfo(BluetoothDeviceExt deviceExt) {
        return mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
    }

    /**
     * Searches only the devices that getConnectedDevice currently reports. It compares the BLE
     * device when the channel type is 0 and the EDR device otherwise, so a device matching only
     * the other transport is not found and null is returned.
     */
    public BluetoothDeviceExt getBluetoothDeviceExt(BluetoothDevice device) {
        for (BluetoothDeviceExt connectedDevice : getConnectedDevice()) {
            BluetoothDevice connectDevice;
            if (connectedDevice.getChannelType() == 0) {
                connectDevice = connectedDevice.getBleDevice();
            } else {
                connectDevice = connectedDevice.getEdrDevice();
            }
            if (connectDevice != null && connectDevice.equals(device)) {
                return connectedDevice;
            }
        }
        return null;
    }

    /**
     * A missing record is only logged; no error reaches the caller.
     */
    public void sendCmdResponse(BluetoothDeviceExt deviceExt, CommandBase cmd) {
        BluetoothDeviceInfo disDevice =
                mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (disDevice != null) {
            mRscpCmdsManager.sendCommandResponse(disDevice, cmd);
        } else {
            XLog.e(TAG, "sendCmdResponse or not found device:" + deviceExt);
        }
    }

    public void sendDataCmd(BluetoothDeviceExt deviceExt, CommandBase cmd) {
        // Passes the record lookup straight to the command manager without a local check for a
        // missing device.
        mRscpCmdsManager.sendData(mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt), cmd);
    }

    public BluetoothConfig getBluetoothConfig() {
        return mBluetoothConfig;
    }

    public BluetoothDiscovery getBluetoothDiscovery() {
        return mBluetoothDiscovery;
    }

    public BluetoothEdr getBluetoothEdr() {
        return mBluetoothEdr;
    }

    public BluetoothPair getBluetoothPair() {
        return mBluetoothPair;
    }

    public BluetoothBle getBluetoothBle() {
        return mBluetoothBle;
    }

    public BluetoothSpp getBluetoothSpp() {
        return mBluetoothSpp;
    }

    public BluetoothBase getBluetoothBase() {
        return mBluetoothBase;
    }

    public BluetoothAuth getBluetoothAuth() {
        return mBluetoothAuth;
    }

    public BluetoothDeviceManager getConnectDeviceManager() {
        return mConnectDeviceManager;
    }

    public OtaReConnectManager getDeviceReConnectManager() {
        return mOtaReConnectManager;
    }

    public BluetoothRcspCmds getRscpCmdsManager() {
        return mRscpCmdsManager;
    }

    public VoiceManager getVoiceManager() {
        return mVoiceManager;
    }

    /**
     * A type of -1 means the caller gave no channel type, so the "rcsp.comm.way" config value is
     * used instead; for example, -1 with a config value of 1 stores 1, while 0 stores 0.
     */
    private void updateDeviceChannelType(BluetoothDeviceInfo tempDeviceInfo, int type) {
        if (type != -1) {
            tempDeviceInfo.setChannelType(type);
        } else {
            tempDeviceInfo.setChannelType(
                    mBluetoothConfig.getInt("rcsp.comm.way"));
        }
    }

    /**
     * Copies the caller's connection settings onto the record before each connect attempt and
     * clears failed and bond reasons left from earlier attempts.
     */
    private void updateDeviceConfigInfo(BluetoothDeviceInfo tempDeviceInfo,
                                        BluetoothDeviceExt bluetoothDeviceExt) {
        // With a null record or extension the refresh is skipped, and the record keeps whatever
        // values it already had.
        if (tempDeviceInfo == null || bluetoothDeviceExt == null) {
            return;
        }

        tempDeviceInfo.setType(bluetoothDeviceExt.getType());

        // The BLE address check runs before the map is copied, so an old bond is removed while the
        // record still holds the previous address.
        checkUpdateDeviceInfo(tempDeviceInfo, bluetoothDeviceExt);

        tempDeviceInfo.getDeviceExt().setMap(bluetoothDeviceExt.getMap());
        tempDeviceInfo.setIsDirectlyConnectSpp(bluetoothDeviceExt.isDirectlyConnectSpp());
        tempDeviceInfo.setConnectConfig(bluetoothDeviceExt.getConnectType());
        tempDeviceInfo.setFailedReason(0);
        tempDeviceInfo.setBondReason(0);

        // A dual-mode device with any nonzero channel type is forced to channel 1; for example,
        // DUAL with channel 2 stores 1, while LE with channel 2 keeps 2.
        if (bluetoothDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL
                && bluetoothDeviceExt.getChannelType() != 0) {
            updateDeviceChannelType(tempDeviceInfo, 1);
        } else {
            updateDeviceChannelType(tempDeviceInfo, bluetoothDeviceExt.getChannelType());
        }

        // Clears the flag on every refresh so that a value recorded on an earlier attempt does not
        // carry into the new one.
        tempDeviceInfo.setIsBleStatus133(false);
        tempDeviceInfo.setIsConnectWithPair(bluetoothDeviceExt.isConnectWithPair());
    }

    /**
     * BLE is closed when its status is nonzero or a GATT object is still held, which also covers a
     * half-open GATT; SPP is closed only when its status is nonzero.
     */
    private void disconnectChannel(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo.getBleStatus() != 0
                || deviceInfo.getGatt() != null) {
            mBluetoothBle.disconnectBleDevice(deviceInfo);
        }
        if (deviceInfo.getSppStatus() != 0) {
            mBluetoothSpp.disconnectSppDevice(deviceInfo);
        }
    }

    /**
     * When the caller supplies a BLE address that differs from the one on the record, the bond of
     * the old BLE device is removed and the record is switched to the new address and device. For
     * example, a record holding address A that receives B unpairs A and stores B, while a null
     * address leaves the record unchanged.
     */
    private void checkUpdateDeviceInfo(BluetoothDeviceInfo tempDeviceInfo,
                                       BluetoothDeviceExt deviceExt) {
        String address = deviceExt.getBleAddress();
        if (address != null && !address.equals(tempDeviceInfo.getBleAddress())) {
            BluetoothDeviceExt oldDeviceExt = tempDeviceInfo.getDeviceExt();
            if (oldDeviceExt.getBleDevice() != null) {
                BluetoothDevice bleDevice =
                        mBluetoothBase.getRemoteDevice(oldDeviceExt.getBleAddress());
                mBluetoothPair.tryToUnPair(bleDevice);
            }
            tempDeviceInfo.setBleAddress(address);
            tempDeviceInfo.setBleDevice(deviceExt.getBleDevice());
        }
    }

    public String getPackageName() {
        return mPackageName;
    }

    public Context getContext(){
        return mContext;
    }
}
