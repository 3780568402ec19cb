/*
 * Exposes Bluetooth control through one public facade: event listeners, switching the system
 * adapter on or off, scanning, connecting, disconnecting and unpairing, the active A2DP and HFP
 * devices, building and sending commands, and the voice manager. Every call except advertisement
 * parsing goes to the single BluetoothEngineImpl created in the constructor. That impl is the only
 * state the class holds. Most methods forward unchanged; a few first check for null devices or
 * commands, then log and return -1, return null, or report an error before the impl is reached.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.xiaomi.aivsbluetoothsdkplugin.db.BleScanMessage;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.ScanConfig;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.ParseScanData;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.aivsbluetoothsdkplugin.voice.VoiceManager;

import java.util.ArrayList;
import java.util.List;

public class BluetoothEngine {

    /**
     * Tag for every XLog call in this class, taken from the simple class name.
     */
    private static String TAG = BluetoothEngine.class.getSimpleName();

    /**
     * Set once by the constructor and never reassigned in this class, so every listener, scan and
     * connection call here shares one engine.
     */
    private BluetoothEngineImpl mBluetoothEngineImpl;

    /**
     * No argument checks happen here; context and config go to the impl as given.
     */
    public BluetoothEngine(Context context, BluetoothConfig config) {
        mBluetoothEngineImpl = new BluetoothEngineImpl(context, config);
    }

    public boolean addEventListener(IBluetoothEventListener listener) {
        // The boolean comes straight from the impl; this class keeps no listener list of its own.
        return mBluetoothEngineImpl.addEventListener(listener);
    }

    public boolean removeEventListener(IBluetoothEventListener listener) {
        return mBluetoothEngineImpl.removeEventListener(listener);
    }

    public boolean isBluetoothEnabled(){
        return mBluetoothEngineImpl.isBluetoothEnabled();
    }

    public boolean enableSystemBluetooth(boolean isEnable){
        return mBluetoothEngineImpl.enableSystemBluetooth(isEnable);
    }

    public int startScan(ScanConfig scanConfig){
        // The int result is passed back unchanged, so its values are defined by the impl.
        return mBluetoothEngineImpl.startScan(scanConfig);
    }

    public void stopScan(){
        mBluetoothEngineImpl.stopScan();
    }

    /**
     * 解析广播数据，解析失败时返回null
     */
    public BleScanMessage parseMIUIFastAdvData(byte[] data) {
        // A new message is filled in place by ParseScanData. The boolean it returns decides the
        // outcome, so on failure null is returned and a partly filled message is never handed out.
        BleScanMessage bleScanMessage = new BleScanMessage();
        if (!ParseScanData.parseBleScanMsg(data, bleScanMessage)) {
            return null;
        }
        return bleScanMessage;
    }

    public int getCurrentScanStatus(){
        return mBluetoothEngineImpl.getCurrentScanStatus();
    }

    public ArrayList<BluetoothDeviceExt> getFoundedScanDevices() {
        // Logs every call before delegating.
        XLog.i(TAG, "---getFoundedScanDevices--- ");
        return mBluetoothEngineImpl.getFoundedScanDevices();
    }

    public boolean isConnecting(){
        return mBluetoothEngineImpl.isConnecting();
    }

    /**
     * 用于手动连接蓝牙设备
     *
     * @param device 待连接设备
     */
    public int connect(BluetoothDeviceExt device) {
        // The null-safe name lets the call be logged before the null check below.
        XLog.w(TAG, "---connect--- device : " + (device == null ? "null" : device.getName()));
        //如果当前正在连接，直接拦截，不允许操作
        if (isConnecting()) {
            // The busy check runs before the null check, so a null device during another
            // connection is reported as busy. Both cases return -1, so the caller cannot tell them
            // apart from the result.
            XLog.w(TAG, "Other device is connecting now.");
            return -1;
        }
        if (device == null) {
            XLog.w(TAG, "device is null, please check param.");
            return -1;
        }
        return mBluetoothEngineImpl.connect(device);
    }

    public int connectEdrDevice(BluetoothDeviceExt device){
        // Both the wrapper and its EDR device must be non-null; otherwise the error is logged and
        // -1 returned.
        if (device != null && device.getEdrDevice() != null) {
            XLog.w(TAG, "-connectEdrDevice- edrDevice : " + device.getName());
            return mBluetoothEngineImpl.connectEdrDevice(device);
        }

        XLog.e(TAG, "connectEdrDevice Edrdevice is null");
        return -1;
    }

    public void disconnect(BluetoothDeviceExt device) {
        if (device == null) {
            XLog.e(TAG, "----disconnect--- device not allow null object");
            return;
        }
        XLog.i(TAG, "-disconnect-- device : " + device.getName());
        // The failed reason 1027 is stored on the device object before the impl disconnects it.
        device.setFailedReason(1027);
        mBluetoothEngineImpl.disconnect(device);
    }

    public void disconnectChannel(BluetoothDeviceExt device) {
        if (device == null) {
            XLog.e(TAG, "----disconnectChannel--- device not allow null object");
            return;
        }
        XLog.i(TAG, "-disconnectChannel-- device : " + device.getName());
        // Uses the same reason code 1027 as disconnect before closing the channel.
        device.setFailedReason(1027);
        mBluetoothEngineImpl.disconnectChannel(device);
    }

    public void unPair(BluetoothDeviceExt device) {
        if (device == null) {
            XLog.e(TAG, "----unPair--- device not allow null object");
            return;
        }
        XLog.i(TAG, "-unPair-- device : " + device.getName());
        // Unlike disconnect, no failed reason is set before unpairing.
        mBluetoothEngineImpl.unPair(device);
    }

    public List<BluetoothDevice> getCurrentSystemConnectedDevices(){
        // Reads the list through the impl's base object rather than through an impl method.
        return mBluetoothEngineImpl.getBluetoothBase().getSystemConnectedDeviceList();
    }

    public List<BluetoothDevice> getSystemPairedDevices(){
        return mBluetoothEngineImpl.getSystemPairedDevices();
    }

    public int getMaxConnectedAudioDevices(){
        return mBluetoothEngineImpl.getMaxConnectedAudioDevices();
    }

    public List<BluetoothDeviceExt> getConnectedDevice() {
        return mBluetoothEngineImpl.getConnectedDevice();
    }

    public BluetoothDeviceExt getActiveDeviceA2dp() {
        return mBluetoothEngineImpl.getActiveDeviceA2dp();
    }

    public BluetoothDeviceExt getActiveDeviceHfp() {
        return mBluetoothEngineImpl.getActiveDeviceHfp();
    }

    public boolean setActiveDeviceA2dp(BluetoothDeviceExt device) {
        return mBluetoothEngineImpl.setActiveDeviceA2dp(device);
    }

    public boolean setActiveDeviceHfp(BluetoothDeviceExt device) {
        return mBluetoothEngineImpl.setActiveDeviceHfp(device);
    }

    public List<BluetoothDevice> getConnectedDevicesA2dp() {
        return mBluetoothEngineImpl.getConnectedDevicesA2dp();
    }

    public List<BluetoothDevice> getConnectedDevicesHfp() {
        return mBluetoothEngineImpl.getConnectedDevicesHfp();
    }

    public boolean isA2dpPlaying(BluetoothDeviceExt device){
        return mBluetoothEngineImpl.isA2dpPlaying(device);
    }


    public CommandBase createCmdByType(BluetoothDeviceExt deviceExt, int vid, BaseParam baseParam) {
        // A null device returns null before the impl is called; vid and baseParam are passed on
        // unchecked.
        if (deviceExt == null) {
            XLog.e(TAG, "Input Wrong Param deviceExt null");
            return null;
        }
        return mBluetoothEngineImpl.createCmdByType(deviceExt, vid, baseParam);
    }

    public CommandBase createCmdByType(BluetoothDeviceExt deviceExt, int vid, boolean isNeedResp, BaseParam baseParam) {
        if (deviceExt == null) {
            XLog.e(TAG, "createCmdByType Input Wrong Param");
            return null;
        }
        // Same null guard as the shorter overload, with isNeedResp added and passed through.
        return mBluetoothEngineImpl.createCmdByType(deviceExt, vid, isNeedResp, baseParam);
    }

    public void sendCmdAsync(BluetoothDeviceExt deviceExt, CommandBase cmd, int timeout, CommandCallback callback) {
        if (deviceExt == null || cmd == null) {
            XLog.e(TAG, "sendCmdAsync Wrong param cmd :" + cmd + "or  device null");
            if (callback != null) {
                // If only the device is null, the error carries the command's opcode. The callback
                // may then receive a null deviceExt. With no callback, the failure is only logged.
                BaseError error = new BaseError(3, 60929, "Wrong param cmd.");
                if (cmd != null) {
                    error.setOpCode(cmd.getOpCode());
                }
                callback.onErrCode(deviceExt, error);
            }
            return;
        }
        // The timeout is passed unchanged; any range rules for it are applied by the impl.
        mBluetoothEngineImpl.sendCmdAsync(deviceExt, cmd, timeout, callback);
    }

    public void sendCmdResponse(BluetoothDeviceExt deviceExt, CommandBase cmd) {
        if (deviceExt == null || cmd == null) {
            // Unlike sendCmdAsync, bad input here is only logged and no callback is reported.
            XLog.e(TAG, "sendCmdResponse Wrong param cmd :" + cmd + "or device:" + deviceExt);
            return;
        }
        mBluetoothEngineImpl.sendCmdResponse(deviceExt, cmd);
    }

    public void sendDataCmd(BluetoothDeviceExt device, CommandBase cmd){
        // Unlike the other send methods, nothing is checked here; device and cmd go straight to
        // the impl.
        mBluetoothEngineImpl.sendDataCmd(device, cmd);
    }

    @Deprecated
    public void sendDataToDevice(CommandBase command, byte[] data) {

    }

    public VoiceManager getVoiceManager(){
        // Returns whatever voice manager the impl holds.
        return mBluetoothEngineImpl.getVoiceManager();
    }
}
