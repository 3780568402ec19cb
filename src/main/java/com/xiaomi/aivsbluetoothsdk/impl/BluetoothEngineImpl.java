/*
 * Acts as the single entry point that builds one instance of each Bluetooth helper (base,
 * discovery, pairing, auth, EDR, BLE, SPP, RCSP commands, OTA reconnect) and passes itself to
 * each, so the helpers reach one another through this object's getters. Per-device state lives in
 * one shared BluetoothDeviceManager, and most public methods look up the BluetoothDeviceInfo
 * record for a BluetoothDeviceExt there before delegating to a helper. connect adds or reuses a
 * record, reports progress through the base, refreshes the record from the caller's ext, and then
 * picks SPP or BLE as the transport. Command calls reach the RCSP manager only for devices that
 * have a record, and scanning is allowed only when discovery status, adapter state and update mode
 * permit it.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceManager;
import com.xiaomi.aivsbluetoothsdk.db.ScanConfig;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.interfaces.ILogHook;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil$AddDataToParse;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil$sendAndReceiverTools;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.VoiceManager;

import java.util.ArrayList;
import java.util.List;

public class BluetoothEngineImpl {

    private static String TAG = "BluetoothEngineImpl";
    private BluetoothConfig mBluetoothConfig;
    private Context mContext;
    private BluetoothDeviceManager mConnectDeviceManager;
    private BluetoothBase mBluetoothBase;
    private BluetoothDiscovery mBluetoothDiscovery;
    private BluetoothPair mBluetoothPair;
    private BluetoothAuth mBluetoothAuth;
    private BluetoothEdr mBluetoothEdr;
    private BluetoothBle mBluetoothBle;
    private BluetoothSpp mBluetoothSpp;
    private BluetoothRcspCmds mRscpCmdsManager;
    private OtaReConnectManager mOtaReConnectManager;
    private String mPackageName;

    /**
     * The log hook is set before any helper is built, so helpers log with the configured level and
     * callback from their constructors on. Each helper receives this engine while it is still
     * being built, and mContext and mPackageName are assigned last, so getContext() and
     * getPackageName() return null if a helper calls them from its own constructor.
     */
    public BluetoothEngineImpl(Context context, BluetoothConfig config) {
        mBluetoothConfig = config;
        XLog.setLogHook(this.mBluetoothConfig.getInt("rcsp.log.level"), (ILogHook) this.mBluetoothConfig.getObject("rcsp.log.callback"));
        mConnectDeviceManager = new BluetoothDeviceManager();
        mBluetoothBase = new BluetoothBase(context, this);
        mOtaReConnectManager = new OtaReConnectManager(this);
        mBluetoothDiscovery = new BluetoothDiscovery(this);
        mBluetoothAuth = new BluetoothAuth(this);
        mBluetoothPair = new BluetoothPair(this);
        mBluetoothEdr = new BluetoothEdr(this);
        mBluetoothBle = new BluetoothBle(this);
        mBluetoothSpp = new BluetoothSpp(this);
        mRscpCmdsManager = new BluetoothRcspCmds(this);
        // Runs only after every helper field has been assigned, so any callback reaching the
        // engine through the base finds all helpers set.
        mBluetoothBase.registerReceiver();
        mPackageName = context.getPackageName();
        mContext = context;
    }

    /**
     * Runs only when the incoming ext has a BLE address that differs from the stored one; a null
     * incoming address leaves the record unchanged. Example: stored AA, incoming BB, and the old
     * ext holds a BLE device, so the device for AA is looked up and unpaired, then the record
     * takes BB and the new BLE device.
     */
    private void checkUpdateDeviceInfo(BluetoothDeviceInfo deviceInfo, BluetoothDeviceExt deviceExt) {
        String bleMacAddress = deviceExt.getBleAddress();
        if (bleMacAddress != null && !bleMacAddress.equals(deviceInfo.getBleAddress())) {
            BluetoothDeviceExt oldDeviceExt = deviceInfo.getDeviceExt();
            if (oldDeviceExt.getBleDevice() != null) {
                BluetoothDevice oldBleDevice = this.mBluetoothBase.getRemoteDevice(oldDeviceExt.getBleAddress());
                mBluetoothPair.tryToUnPair(oldBleDevice);
            }
            deviceInfo.setBleAddress(bleMacAddress);
            deviceInfo.setBleDevice(deviceExt.getBleDevice());
        }
    }

    /**
     * A channel type of -1 means the caller gave none, so the default comes from the config key
     * "rcsp.comm.way"; any other value, 0 included, is stored as given.
     */
    private void updateDeviceChannelType(BluetoothDeviceInfo deviceInfo, int channelType) {
        if (channelType != -1) {
            deviceInfo.setChannelType(channelType);
        } else {
            deviceInfo.setChannelType(this.mBluetoothConfig.getInt("rcsp.comm.way"));
        }
    }

    /**
     * Copies the caller's connection settings onto the stored record and clears the failure and
     * bond reasons and the 133 flag, so earlier attempts leave no trace. Nothing happens if either
     * argument is null.
     */
    private void updateDeviceConfigInfo(BluetoothDeviceInfo deviceInfo, BluetoothDeviceExt deviceExt) {
        if (deviceInfo == null || deviceExt == null) {
            return;
        }
        deviceInfo.setType(deviceExt.getType());
        checkUpdateDeviceInfo(deviceInfo, deviceExt);
        deviceInfo.getDeviceExt().setMap(deviceExt.getMap());
        deviceInfo.setIsDirectlyConnectSpp(deviceExt.isDirectlyConnectSpp());
        deviceInfo.setConnectConfig(deviceExt.getConnectType());
        deviceInfo.setFailedReason(0);
        deviceInfo.setBondReason(0);
        // For a dual-mode device, any nonzero channel type is stored as 1, while 0 is kept.
        // Examples: DUAL with 2 stores 1; DUAL with 0 stores 0; LE with -1 stores the config
        // default.
        if (deviceExt.getType() != BluetoothDevice.DEVICE_TYPE_DUAL || deviceExt.getChannelType() == 0) {
            updateDeviceChannelType(deviceInfo, deviceExt.getChannelType());
        } else {
            updateDeviceChannelType(deviceInfo, 1);
        }
        deviceInfo.setIsBleStatus133(false);
        deviceInfo.setIsConnectWithPair(deviceExt.isConnectWithPair());
    }

    public boolean addEventListener(IBluetoothEventListener listener) {
        return this.mBluetoothBase.addBluetoothEventLister(listener);
    }

    /**
     * Returns 0 when a connection is started or the device is already connected, and -1 after
     * reporting status 5 when it cannot start. A record is added to the manager before any check,
     * so it stays on the list even when -1 is returned.
     */
    public int connect(BluetoothDeviceExt deviceExt) {
        BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(deviceExt);
        BluetoothDeviceInfo oldDeviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);//根据地址查询是否已经连接了这个设备信息
        if (oldDeviceInfo == null) {//没有连接则添加到已连接列表中
            XLog.i(TAG, "Device:" + deviceExt.getBleDevice() + " not found on Connected list.add New");
            this.mConnectDeviceManager.addBluetoothDeviceInfo(deviceInfo);
        } else {//已连接状态
            deviceInfo = oldDeviceInfo;
            XLog.w(TAG, "Device:" + deviceExt + "already on Connected list.Reconnect\n" + "find device:" + oldDeviceInfo.getDeviceExt() + "\n" + "device info:" + oldDeviceInfo);
        }
        // Status 1 is reported and the timeout task is started before the already-connected check,
        // so an already connected device sees status 1 and then status 2.
        mBluetoothBase.onConnection(deviceExt, 1);
        //开启连接超时任务
        getBluetoothBase().startConnectTimeoutTask(deviceExt);
        // The check uses the stored record's ext, because getConnectedDevice returns the stored
        // exts, not the caller's object.
        if (getConnectedDevice().contains(deviceInfo.getDeviceExt())) {
            mBluetoothBase.onConnection(deviceInfo.getDeviceExt(), 2);
            return 0;
        }
        //根据deviceExt中的信息刷新deviceInfo中对应的数据
        updateDeviceConfigInfo(deviceInfo,deviceExt);
        // Dual-mode devices must have their EDR device paired before any transport is tried.
        // Otherwise status 5 is reported and -1 is returned.
        if (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
            //检查Device是否配对
            if (!this.mBluetoothPair.isPaired(deviceExt.getEdrDevice())) {
                this.mBluetoothBase.onConnection(deviceExt, 5);
                XLog.e(TAG, "Device is not paired, can not connect!");
                return -1;
            }
        }

        //以下根据连接类型开始连接
        if (deviceExt.isDirectlyConnectSpp() || (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL && (deviceExt.getChannelType() != 0))) {
            // Direct-SPP requests and dual-mode devices with a nonzero channel type both come
            // here, and this branch needs an EDR device. Routing reads the caller's ext, not the
            // channel type just stored on the record.
            if (deviceExt.getEdrDevice() == null) {
                XLog.e(TAG, "not found bluetooth Device in deviceInfo.please check param");
                // The failure reason is set on the caller's ext, not on the record, so the status
                // 5 report carries it.
                deviceExt.setFailedReason(774);
                mBluetoothBase.onConnection(deviceExt, 5);
                return -1;
            }
            XLog.i(TAG, "to connect Spp device");
            mBluetoothSpp.connectSppDevice(deviceInfo);
        } else if (deviceExt.getBleDevice() != null && (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE || deviceExt.getChannelType() == 0)) {
            // Taken when a BLE device is present and the device is LE-only or asks for channel
            // type 0. Example: DUAL with channel type 0 and a BLE device skips the first branch
            // and lands here.
            XLog.i(TAG, "to connect Ble device");
            mBluetoothBle.connectBleDevice(deviceInfo);
        } else if (deviceExt.getEdrDevice() != null) {
            // An EDR-only device that did not match the earlier branches still connects through
            // SPP, not through the EDR helper.
            XLog.i(TAG, "to connect Edr device");
            mBluetoothSpp.connectSppDevice(deviceInfo);
        } else {
            // Reached when neither transport has a device object. Code 774 is placed on the
            // caller's ext before status 5 is reported.
            XLog.e(TAG, "not found bluetooth Device in deviceInfo.please check param");
            deviceExt.setFailedReason(774);
            this.mBluetoothBase.onConnection(deviceExt, 5);
            return -1;
        }
        return 0;
    }

    /**
     * Adds a record if there is none, refreshes it, and hands it to the EDR helper. Unlike
     * connect, it does no pairing check, sends no status reports, and always returns 0.
     */
    public int connectEdrDevice(BluetoothDeviceExt deviceExt) {
        BluetoothDeviceInfo deviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo == null) {
            deviceInfo = new BluetoothDeviceInfo(deviceExt);
            this.mConnectDeviceManager.addBluetoothDeviceInfo(deviceInfo);
        }
        updateDeviceConfigInfo(deviceInfo, deviceExt);
        this.mBluetoothEdr.startConnectEdrDevice(deviceInfo);
        return 0;
    }

    /**
     * Returns null when the device has no record in the manager. A record exists from the first
     * connect call, even before the device counts as connected in getConnectedDevice.
     */
    public CommandBase createCmdByType(BluetoothDeviceExt deviceExt, int cmdFuncType, BaseParam paramInfo) {
        BluetoothDeviceInfo deviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo == null) {
            XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
            return null;
        }
        return this.mRscpCmdsManager.createCmdByType(deviceInfo, cmdFuncType, paramInfo);
    }

    /**
     * The caller's failure reason is copied onto the record before the channels are torn down, so
     * the record carries it. The EDR device is then disconnected unless both the A2DP and HFP
     * statuses are 0.
     */
    public void disconnect(BluetoothDeviceExt deviceExt) {
        BluetoothDeviceInfo deviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo == null) {
            XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
            return;
        }
        deviceInfo.setFailedReason(deviceExt.getFailedReason());
        disconnectChannel(deviceInfo);
        if (!(deviceInfo.getA2dpStatus() == 0 && deviceInfo.getHfpStatus() == 0)) {
            this.mBluetoothEdr.disconnectEdrDevice(deviceInfo.getEdrDevice());
        }
    }

    /**
     * Tears down only BLE and SPP channels, not A2DP or HFP. An exception is printed and ends the
     * loop, so the devices after the failing one are not visited.
     */
    public void disconnectAllDevice() {
        try {
            for (BluetoothDeviceInfo deviceInfo : (List<BluetoothDeviceInfo>) this.mConnectDeviceManager.getConnectedDevices()) {
                disconnectChannel(deviceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as disconnect, except that the A2DP and HFP links are left up.
     */
    public void disconnectChannel(BluetoothDeviceExt deviceExt) {
        BluetoothDeviceInfo deviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo == null) {
            XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
            return;
        }
        deviceInfo.setFailedReason(deviceExt.getFailedReason());
        disconnectChannel(deviceInfo);
    }

    /**
     * Closes BLE on every record whose BLE status is nonzero or that still holds a GATT, and
     * leaves SPP and EDR alone; an exception ends the loop.
     */
    public void disconnectLeaDevice() {
        try {
            for (BluetoothDeviceInfo bluetoothDeviceInfo : (List<BluetoothDeviceInfo>) this.mConnectDeviceManager.getConnectedDevices()) {
                if (bluetoothDeviceInfo.getBleStatus() != 0 || bluetoothDeviceInfo.getGatt() != null) {
                    mBluetoothBle.disconnectBleDevice(bluetoothDeviceInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean enableSystemBluetooth(boolean enable) {
        return enable ? this.mBluetoothBase.enableBluetooth() : this.mBluetoothBase.disableBluetooth();
    }

    /**
     * Returns null when the EDR helper reports no active A2DP device or when that device has no
     * record in the manager.
     */
    public BluetoothDeviceExt getActiveDeviceA2dp() {
        BluetoothDevice activeDevice = this.mBluetoothEdr.getActiveDeviceA2dp();
        if (activeDevice != null) {
            BluetoothDeviceInfo deviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(activeDevice);
            if (deviceInfo != null) {
                return deviceInfo.getDeviceExt();
            }
        }
        return null;
    }

    /**
     * Same lookup as the A2DP version, for the active HFP device.
     */
    public BluetoothDeviceExt getActiveDeviceHfp() {
        BluetoothDevice activeDevice = this.mBluetoothEdr.getActiveDeviceHfp();
        if (activeDevice != null) {
            BluetoothDeviceInfo deviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(activeDevice);
            if (deviceInfo != null) {
                return deviceInfo.getDeviceExt();
            }
        }
        return null;
    }

    public BluetoothAuth getBluetoothAuth() {
        return this.mBluetoothAuth;
    }

    public BluetoothBase getBluetoothBase() {
        return this.mBluetoothBase;
    }

    public BluetoothBle getBluetoothBle() {
        return this.mBluetoothBle;
    }

    public BluetoothConfig getBluetoothConfig() {
        return this.mBluetoothConfig;
    }

    /**
     * Compares the BLE device for channel type 0 and the EDR device otherwise. Only devices in
     * getConnectedDevice are searched, so a device that is still connecting yields null.
     */
    public BluetoothDeviceExt getBluetoothDeviceExt(BluetoothDevice bluetoothDevice) {
        for (BluetoothDeviceExt deviceExt : (List<BluetoothDeviceExt>) getConnectedDevice()) {
            BluetoothDevice device;
            if (deviceExt.getChannelType() == 0) {
                device = deviceExt.getBleDevice();
            } else {
                device = deviceExt.getEdrDevice();
            }
            if (device != null && device.equals(bluetoothDevice)) {
                return deviceExt;
            }
        }
        return null;
    }

    public BluetoothDiscovery getBluetoothDiscovery() {
        return this.mBluetoothDiscovery;
    }

    public BluetoothEdr getBluetoothEdr() {
        return this.mBluetoothEdr;
    }

    public BluetoothPair getBluetoothPair() {
        return this.mBluetoothPair;
    }

    public BluetoothSpp getBluetoothSpp() {
        return this.mBluetoothSpp;
    }

    public BluetoothDeviceManager getConnectDeviceManager() {
        return this.mConnectDeviceManager;
    }

    /**
     * Builds a new list on each call. A record counts when its active transport's status equals 4:
     * BLE status for records using the BLE type, SPP status for the rest.
     */
    public List getConnectedDevice() {
        List<BluetoothDeviceExt> connectDeviceList = new ArrayList<>();
        for (BluetoothDeviceInfo deviceInfo : (List<BluetoothDeviceInfo>) this.mConnectDeviceManager.getConnectedDevices()) {
            if (deviceInfo.isUseBleType()) {
                if (deviceInfo.getBleStatus() == 4) {
                    connectDeviceList.add(deviceInfo.getDeviceExt());
                }
            } else if (deviceInfo.getSppStatus() == 4) {
                connectDeviceList.add(deviceInfo.getDeviceExt());
            }
        }
        return connectDeviceList;
    }

    public List getConnectedDevicesA2dp() {
        return this.mBluetoothEdr.getConnectedDevicesA2dp();
    }

    public List getConnectedDevicesHfp() {
        return this.mBluetoothEdr.getConnectedDevicesHfp();
    }

    public Context getContext() {
        return this.mContext;
    }

    public int getCurrentScanStatus() {
        return this.mBluetoothDiscovery.getCurrentScanStatus();
    }

    public List getCurrentSystemConnectedDevices() {
        return this.mBluetoothBase.getSystemConnectedDeviceList();
    }


    public BluetoothDeviceInfo getDeviceInfo(BluetoothDeviceExt deviceExt) {
        return this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
    }

    public OtaReConnectManager getDeviceReConnectManager() {
        return this.mOtaReConnectManager;
    }

    public ArrayList getFoundedScanDevices() {
        XLog.i(TAG, "---getFoundedScanDevices--- ");
        return this.mBluetoothDiscovery.getDiscoveredDevices();
    }

    public int getMaxConnectedAudioDevices() {
        return this.mBluetoothBase.getMaxConnectedAudioDevices();
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    /**
     * The caller must pass a device that has a record, because the lookup result is dereferenced
     * with no null check.
     */
    public CommonUtil$AddDataToParse getRecvDataInterFace(BluetoothDeviceExt deviceExt) {
        return this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt).getSendDataHandler().getRecvDataInterFace();
    }

    public BluetoothRcspCmds getRscpCmdsManager() {
        return this.mRscpCmdsManager;
    }

    public List getSystemPairedDevices() {
        return this.mBluetoothBase.getPairedDevices();
    }

    public VoiceManager getVoiceManager() {
        return null;
    }

    public boolean isA2dpPlaying(BluetoothDeviceExt deviceExt) {
        return this.mBluetoothEdr.isA2dpPlaying(deviceExt.getEdrDevice());
    }

    public boolean isBluetoothEnabled() {
        return this.mBluetoothBase.isBluetoothEnabled();
    }

    /**
     * True if any transport helper or the device manager reports a connection in progress.
     */
    public boolean isConnecting() {
        return this.mBluetoothBle.isBleConnecting() || this.mBluetoothSpp.isSppConnecting() || this.mBluetoothEdr.isEdrConnecting() || this.mConnectDeviceManager.isConnecting();
    }

    public boolean removeEventListener(IBluetoothEventListener listener) {
        return this.mBluetoothBase.removeBluetoothEventLister(listener);
    }

    /**
     * When the device has no record, nothing is sent; instead the callback, if any, receives an
     * error with category 3 and code 60929, carrying the command's opcode when a command was
     * given.
     */
    public void sendCmdAsync(BluetoothDeviceExt deviceExt, CommandBase cmd, int filterWay, CommandCallback callback) {
        BluetoothDeviceInfo deviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo != null) {
            this.mRscpCmdsManager.sendCmdAsync(deviceInfo, cmd, filterWay, callback);
            return;
        }
        XLog.e(TAG, "not found device:" + deviceExt);
        if (callback != null) {
            BaseError error = new BaseError(3, 60929, "device not found on list.");
            if (cmd != null) {
                error.setOpCode(cmd.getOpCode());
            }
            callback.onErrCode(deviceExt, error);
        }
    }

    /**
     * When the device has no record, the response is dropped after logging.
     */
    public void sendCmdResponse(BluetoothDeviceExt deviceExt, CommandBase cmd) {
        BluetoothDeviceInfo deviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo != null) {
            this.mRscpCmdsManager.sendCommandResponse(deviceInfo, cmd);
        } else {
            XLog.e(TAG, "sendCmdResponse or not found device:" + deviceExt);
        }
    }

    /**
     * No record check here: the lookup result, null included, goes straight to sendData.
     */
    public void sendDataCmd(BluetoothDeviceExt deviceExt, CommandBase cmd) {
        this.mRscpCmdsManager.sendData(this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt), cmd);
    }

    public void sendDataToDevice(CommandBase cmd, byte[] data) {
    }

    /**
     * Uses the ext's EDR device, so the ext must hold one.
     */
    public boolean setActiveDeviceA2dp(BluetoothDeviceExt deviceExt) {
        return this.mBluetoothEdr.setActiveDeviceA2dp(deviceExt.getEdrDevice());
    }

    public boolean setActiveDeviceHfp(BluetoothDeviceExt deviceExt) {
        return this.mBluetoothEdr.setActiveDeviceHfp(deviceExt.getEdrDevice());
    }

    /**
     * The checks run in a fixed order and return the first matching code: 8196 unless the
     * discovery status is 2, 4099 when the adapter is off (after a discovery status report), and
     * 8197 while the OTA manager is in update mode. Otherwise the result of the discovery helper's
     * startScan is returned.
     */
    public int startScan(ScanConfig scanConfig) {
        if (getCurrentScanStatus() != 2) {
            XLog.w(TAG, " other scan process ongoing...");
            return 8196;
        } else if (!this.mBluetoothBase.isBluetoothEnabled()) {
            this.mBluetoothBase.onDiscoveryStatus(true, false);
            return 4099;
        } else if (this.mOtaReConnectManager.isEnterUpdateMode()) {
            XLog.w(TAG, " enter update mode.not support scan request");
            return 8197;
        } else {
            XLog.i(TAG, "---scan--- type : " + scanConfig
                    .getType() + ",timeout : " + scanConfig.getTimeout());
            // A timeout of zero or less is replaced by 12000 on the caller's ScanConfig object
            // itself. Example: a timeout of 0 is set to 12000 before the scan starts.
            if (scanConfig.getTimeout() <= 0) {
                scanConfig.setTimeout(12000);
            }
            return this.mBluetoothDiscovery.startScan(scanConfig);
        }
    }

    public void stopScan() {
        this.mBluetoothDiscovery.stopScan();
    }

    /**
     * The BLE and EDR sides are unpaired separately. For each side the device object is used when
     * present; otherwise the stored address is resolved through the base, and that side is skipped
     * if the lookup gives null.
     */
    public void unPair(BluetoothDeviceExt deviceExt) {
        if (deviceExt.getBleDevice() != null) {
            this.mBluetoothPair.tryToUnPair(deviceExt.getBleDevice());
        } else if (deviceExt.getBleAddress() != null) {
            BluetoothDevice bleDevice = this.mBluetoothBase.getRemoteDevice(deviceExt.getBleAddress());
            if (bleDevice != null) {
                this.mBluetoothPair.tryToUnPair(bleDevice);
            }
        }
        if (deviceExt.getEdrDevice() != null) {
            this.mBluetoothPair.tryToUnPair(deviceExt.getEdrDevice());
        } else if (deviceExt.getEdrAddress() != null) {
            BluetoothDevice edrDevice = this.mBluetoothBase.getRemoteDevice(deviceExt.getEdrAddress());
            if (edrDevice != null) {
                this.mBluetoothPair.tryToUnPair(edrDevice);
            }
        }
    }

    /**
     * Same record check as the three-argument overload; getReplySendCmd is passed unchanged to the
     * RCSP manager.
     */
    public CommandBase createCmdByType(BluetoothDeviceExt deviceExt, int cmdFuncType, boolean getReplySendCmd, BaseParam paramInfo) {
        BluetoothDeviceInfo deviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo == null) {
            XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
            return null;
        }
        return this.mRscpCmdsManager.createCmdByType(deviceInfo, cmdFuncType, getReplySendCmd, paramInfo);
    }

    /**
     * BLE is closed when its status is nonzero or a GATT is still held, so a GATT left after a
     * failed connection is also closed. SPP is closed only when its status is nonzero, and EDR
     * profiles are never touched here.
     */
    private void disconnectChannel(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo.getBleStatus() != 0 || deviceInfo.getGatt() != null) {
            this.mBluetoothBle.disconnectBleDevice(deviceInfo);
        }
        if (deviceInfo.getSppStatus() != 0) {
            this.mBluetoothSpp.disconnectSppDevice(deviceInfo);
        }
    }

    /**
     * Same as the four-argument sendCmdAsync, but strTags is passed on to the RCSP manager; the
     * same error reaches the callback when the device has no record.
     */
    public void sendCmdAsync(BluetoothDeviceExt deviceExt, CommandBase cmd, int filterWay, CommandCallback callback, CommonUtil$sendAndReceiverTools strTags) {
        BluetoothDeviceInfo deviceInfo = this.mConnectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo != null) {
            this.mRscpCmdsManager.sendCmdAsync(deviceInfo, cmd, filterWay, callback, strTags);
            return;
        }
        XLog.e(TAG, "not found device:" + deviceExt);
        if (callback != null) {
            BaseError error = new BaseError(3, 60929, "device not found on list.");
            if (cmd != null) {
                error.setOpCode(cmd.getOpCode());
            }
            callback.onErrCode(deviceExt, error);
        }
    }

}
