/*
 * A facade that hands each Bluetooth operation to one BluetoothEngineImpl built from the caller's
 * context and config. The facade itself adds argument guards, logging and a few early exits.
 * Connection requests are refused while another connection is in progress. Both disconnect paths
 * record failure reason 1027 on the device before handing it over. A command from createCmdByType
 * is meant to be passed to sendCmdAsync, sendCmdResponse or sendDataCmd. Scan-record parsing is
 * the only operation done locally, without the implementation object.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.content.Context;

import com.xiaomi.aivsbluetoothsdk.db.BleScanMessage;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.ScanConfig;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.utils.ParseScanData;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.VoiceManager;

import java.util.ArrayList;
import java.util.List;

public class BluetoothEngine {
    private static String TAG = "BluetoothEngine";

    /**
     * Sole delegate for every operation, assigned once in the constructor and not reassigned
     * anywhere in this class.
     */
    private BluetoothEngineImpl mBluetoothEngineImpl;

    /**
     * Building the implementation here means every method below can rely on a non-null delegate
     * from the moment the engine exists.
     */
    public BluetoothEngine(Context context, BluetoothConfig config) {
        mBluetoothEngineImpl = new BluetoothEngineImpl(context, config);
    }

    /**
     * 添加事件监听器
     *
     * @param listener 监听器
     * @return 是否添加成功
     */
    public boolean addEventListener(IBluetoothEventListener listener) {
        return mBluetoothEngineImpl.addEventListener(listener);
    }

    /**
     * 无论ble扫描到，还是系统连接的蓝牙设备连接并初始化
     *
     * @param device 设备
     * @return 连接请求结果
     */
    public int connect(BluetoothDeviceExt device) {
        XLog.w(TAG, "---connect--- device : " +
                (device == null ? "null" : device.getName()));
        // The busy check runs before the null check, so a null device passed during an ongoing
        // connection logs the busy message. Both cases return -1, so callers cannot tell them
        // apart by the return value.
        if (isConnecting()) {
            XLog.w(TAG, "Other device is connecting now.");
            return -1;
        }
        if (device == null) {
            XLog.w(TAG, "device is null, please check param.");
            return -1;
        }
        // Any other return code comes from the implementation unchanged.
        return mBluetoothEngineImpl.connect(device);
    }

    /**
     * 连接传入的EDR设备（例如系统连接的设备）
     *
     * @param deviceExt 设备
     * @return 连接请求结果
     */
    public int connectEdrDevice(BluetoothDeviceExt deviceExt) {
        int ret = -1;
        // Both the wrapper and its EDR device must be present; otherwise -1 is returned without
        // reaching the implementation.
        if (deviceExt == null || deviceExt.getEdrDevice() == null) {
            XLog.e(TAG, "connectEdrDevice Edrdevice is null");
            return ret;
        }
        XLog.w(TAG, "-connectEdrDevice- edrDevice : " + deviceExt.getName());
        ret = mBluetoothEngineImpl.connectEdrDevice(deviceExt);
        return ret;
    }


    /**
     * 根据操作码创建命令对象
     *
     * @param device    目标设备
     * @param opCode    指令的结构参数——操作码
     * @param cmdParams 指令的其余结构参数
     * @return 创建的命令对象
     */
    public CommandBase createCmdByType(BluetoothDeviceExt device, int opCode, BaseParam cmdParams) {
        // A null device yields a null command rather than an exception. If that null is passed on
        // to sendCmdAsync, the failure is reported through the callback instead.
        if (device == null) {
            XLog.e(TAG, "Input Wrong Param " + "deviceExt null");
            return null;
        }
        return mBluetoothEngineImpl.createCmdByType(device, opCode, cmdParams);
    }

    /**
     * 根据操作码创建命令对象
     *
     * @param device    目标设备
     * @param opCode    指令的结构参数——操作码
     * @param isExt     是否是OPCode扩展
     * @param cmdParams 指令的其余结构参数
     * @return 创建的命令对象
     */
    public CommandBase createCmdByType(BluetoothDeviceExt device, int opCode, boolean isExt, BaseParam cmdParams) {
        // Same guard as the three-argument overload; the extension flag is forwarded untouched.
        if (device == null) {
            XLog.e(TAG, "createCmdByType Input Wrong Param");
            return null;
        }
        return mBluetoothEngineImpl.createCmdByType(device, opCode, isExt, cmdParams);
    }

    public void disconnect(BluetoothDeviceExt device) {
        if (device == null) {
            XLog.e(TAG, "----disconnect--- device not allow null object");
            return;
        }
        XLog.i(TAG, "-disconnect-- device : " + device.getName());
        // The reason is stamped on the device before the implementation runs, so whatever it
        // reports afterwards can read 1027 from the device.
        device.setFailedReason(1027);
        mBluetoothEngineImpl.disconnect(device);
    }

    /**
     * 断开与设备的通道连接
     *
     * @param device 设备
     */
    public void disconnectChannel(BluetoothDeviceExt device) {
        if (device == null) {
            XLog.e(TAG, "----disconnectChannel--- device not allow null object");
            return;
        }
        XLog.i(TAG, "-disconnectChannel-- device : " + device.getName());
        // Uses the same reason code as a full disconnect, so the device's recorded reason does not
        // distinguish the two.
        device.setFailedReason(1027);
        mBluetoothEngineImpl.disconnectChannel(device);
    }

    /**
     * 开启或关闭系统蓝牙
     *
     * @param enable 是否开启
     * @return 为true则标示调用系统蓝牙的开启接口成功，否则为失败
     */
    public boolean enableSystemBluetooth(boolean enable) {
        return mBluetoothEngineImpl.enableSystemBluetooth(enable);
    }

    public BluetoothDeviceExt getActiveDeviceA2dp() {
        return mBluetoothEngineImpl.getActiveDeviceA2dp();
    }

    public BluetoothDeviceExt getActiveDeviceHfp() {
        return mBluetoothEngineImpl.getActiveDeviceHfp();
    }

    public List getConnectedDevice() {
        return mBluetoothEngineImpl.getConnectedDevice();
    }

    public List getConnectedDevicesA2dp() {
        return mBluetoothEngineImpl.getConnectedDevicesA2dp();
    }

    public List getConnectedDevicesHfp() {
        return mBluetoothEngineImpl.getConnectedDevicesHfp();
    }

    public int getCurrentScanStatus() {
        return mBluetoothEngineImpl.getCurrentScanStatus();
    }

    public List getCurrentSystemConnectedDevices() {
        // Reads the list through the implementation's base object instead of a direct delegate
        // method.
        return mBluetoothEngineImpl.getBluetoothBase().getSystemConnectedDeviceList();
    }

    /**
     * 获取扫描到的设备
     *
     * @return 设备列表
     */
    public ArrayList getFoundedScanDevices() {
        XLog.i(TAG, "---getFoundedScanDevices--- ");
        return mBluetoothEngineImpl.getFoundedScanDevices();
    }

    /**
     * 获取最多支持连接的音频设备数
     *
     * @return 最多支持连接的音频设备数
     */

    public int getMaxConnectedAudioDevices() {
        return mBluetoothEngineImpl.getMaxConnectedAudioDevices();
    }

    /**
     * 获取系统已配对的设备列表
     *
     * @return 设备列表
     */
    public List getSystemPairedDevices() {
        return mBluetoothEngineImpl.getSystemPairedDevices();
    }

    public VoiceManager getVoiceManager() {
        return mBluetoothEngineImpl.getVoiceManager();
    }

    public boolean isA2dpPlaying(BluetoothDeviceExt ext) {
        return mBluetoothEngineImpl.isA2dpPlaying(ext);
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothEngineImpl.isBluetoothEnabled();
    }

    public boolean isConnecting() {
        return mBluetoothEngineImpl.isConnecting();
    }

    /**
     * A fresh message is filled by the parser and returned only when parsing reports success. A
     * failed parse returns null, so a partly filled message never escapes. No engine state is read
     * or changed.
     */
    public BleScanMessage parseMIUIFastAdvData(byte[] scanRecord) {
        BleScanMessage msg = new BleScanMessage();
        boolean successParse = ParseScanData.parseBleScanMsg(scanRecord, msg);
        if (successParse) {
            return msg;
        } else {
            return null;
        }
    }

    /**
     * 删除事件监听器
     *
     * @param listener 监听器
     * @return 是否删除成功
     */
    public boolean removeEventListener(IBluetoothEventListener listener) {
        return mBluetoothEngineImpl.removeEventListener(listener);
    }

    public void sendCmdAsync(BluetoothDeviceExt device, CommandBase command, int timeOut, CommandCallback callback) {
        // With a callback, bad arguments are reported as a BaseError with codes 3 and 60929. The
        // command's opcode is attached only when the command itself is non-null, and the possibly
        // null device is passed to onErrCode as is. Without a callback the problem is only logged.
        if (device == null || command == null) {
            XLog.e(TAG, "sendCmdAsync Wrong param cmd :" + command + "or  device null");
            if (callback != null) {
                BaseError error = new BaseError(3, 60929, "Wrong param cmd.");
                if (command != null)
                    error.setOpCode(command.getOpCode());
                callback.onErrCode(device, error);
            }
            return;
        }
        // The timeout value is forwarded unchanged; any limit on it is applied by the
        // implementation.
        mBluetoothEngineImpl.sendCmdAsync(device, command, timeOut, callback);
    }

    /**
     * 向设备回复收到某条命令
     *
     * @param device  当前已连接的设备
     * @param command 命令对象,将命令的应答恢复
     */
    public void sendCmdResponse(BluetoothDeviceExt device, CommandBase command) {
        // Unlike sendCmdAsync, there is no callback here, so a rejected response leaves only a log
        // entry.
        if (device == null || command == null) {
            XLog.e(TAG, "sendCmdResponse Wrong param cmd :" + command + "or device:" + device);
            return;
        }
        mBluetoothEngineImpl.sendCmdResponse(device, command);
    }

    public void sendDataCmd(BluetoothDeviceExt device, CommandBase command) {
        mBluetoothEngineImpl.sendDataCmd(device, command);
    }

    @Deprecated
    public void sendDataToDevice(CommandBase command, byte[] data) {
    }

    public boolean setActiveDeviceA2dp(BluetoothDeviceExt device) {
        return mBluetoothEngineImpl.setActiveDeviceA2dp(device);
    }

    public boolean setActiveDeviceHfp(BluetoothDeviceExt device) {
        return mBluetoothEngineImpl.setActiveDeviceHfp(device);
    }

    public int startScan(ScanConfig config) {
        // Returns the implementation's status code for the scan request unchanged;
        // getCurrentScanStatus reports the scan state later.
        return (mBluetoothEngineImpl.startScan(config));
    }

    public void stopScan() {
        mBluetoothEngineImpl.stopScan();
    }

    /**
     * 解除设备配对
     *
     * @param device 设备
     */
    public void unPair(BluetoothDeviceExt device) {
        // Unlike the disconnect methods, no failure reason is recorded on the device before
        // unpairing.
        if (device == null) {
            XLog.e(TAG, "----unPair--- device not allow null object");
            return;
        }
        XLog.i(TAG, "-unPair-- device : " + device.getName());
        mBluetoothEngineImpl.unPair(device);
    }
}
