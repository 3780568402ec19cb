/*
 * Keeps one shared registry of subscriptions, each for a device address and a role, and passes
 * events from the Bluetooth engine on to them. Registering stores a subscription and either
 * reports status 2 at once, if the engine already lists the device as connected, or asks the
 * engine to connect over a chosen channel. Engine connection changes arrive through the listener's
 * onConnection and go out through onMMAServiceStatus. Payloads sent with sendMMAServiceData are
 * queued on a per-device handler, whose callback sends responses and errors back through
 * onMMAServiceData and onError. getInstance must run before anything else, because the constructor
 * attaches the listener, and cleanUp detaches it and drops the singleton.
 */
package com.xiaomi.bluetooth.mma.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.bluetooth.mma.IMMAServiceEventCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiuiMMARegisterManager {
    private static final String TAG = "MiuiMMARegisterManager";

    /**
     * Role values passed by callers. SERVICE_ROLE_DEVICE is the one value the dispatch methods
     * treat differently: its status, data and error reach every entry for the device address,
     * whatever its role, if that entry is active or the channel is BLE. Any other role reaches
     * only the entry for that exact address and role.
     */
    public static final int SERVICE_ROLE_XIAOAI = 0x00;
    public static final int SERVICE_ROLE_MIUI   = 0x01;
    public static final int SERVICE_ROLE_WEARABLE = 0x02;
    public static final int SERVICE_ROLE_DEVICE = 0x07;

    /**
     * Taken from MiuiMMAManager at construction, so it is shared with that manager rather than
     * owned here.
     */
    private BluetoothEngineImpl mEngineImpl;
    /**
     * registerMMAService keeps at most one entry per address and role by removing the old entry
     * before adding the new one, but the list itself does not enforce this. Copy-on-write lets the
     * dispatch loops walk a snapshot while callbacks or other threads register or unregister.
     */
    private CopyOnWriteArrayList<RegisterConfig> mRegisterConfigs = new CopyOnWriteArrayList<>();
    private Context mContext;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MiuiMMARegisterManager mMMARegisterManager;

    /**
     * One subscription. Each constructor sets exactly one of callback and localCallback, and
     * dispatch tries callback first. The active flag starts false.
     */
    private class RegisterConfig{
        BluetoothDevice device;
        int vid;
        int pid;
        boolean active;
        int serviceRoleType;
        IMMAServiceEventCallback callback;
        MMAServiceEventLocalCallback localCallback;

        RegisterConfig(BluetoothDevice device, int vid, int pid,int serviceRoleType, IMMAServiceEventCallback callback){
            this.device = device;
            this.vid = vid;
            this.pid = pid;
            this.serviceRoleType = serviceRoleType;
            this.callback = callback;
        }

        RegisterConfig(BluetoothDevice device, int vid, int pid,int serviceRoleType, MMAServiceEventLocalCallback localCallback){
            this.device = device;
            this.vid = vid;
            this.pid = pid;
            this.serviceRoleType = serviceRoleType;
            this.localCallback = localCallback;
        }

        /**
         * The flag only matters for SERVICE_ROLE_DEVICE dispatch and for status broadcasts with a
         * null device.
         */
        public void setActive(boolean active){
            this.active = active;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("device = ").append(device);
            sb.append("\nvid = ").append(vid);
            sb.append("\npid = ").append(pid);
            sb.append("\nserviceRoleType = ").append(serviceRoleType);
            sb.append("\nactive = ").append(active);
            return sb.toString();
        }
    }

    /**
     * Of all these events, only onConnection does anything here; the others are ignored by this
     * manager.
     */
    private IBluetoothEventListener mBluetoothEventListener = new IBluetoothEventListener() {
        @Override
        public void onSppStatus(BluetoothDeviceExt deviceExt, int status) {

        }

        @Override
        public void onBleStatus(BluetoothDeviceExt deviceExt, int status) {

        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt deviceExt, int status) {

        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt deviceExt, int status) {

        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt deviceExt, byte[] data) {

        }

        @Override
        public void onDeviceData(BluetoothDeviceExt deviceExt, byte[] data) {

        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt deviceExt, CommandBase command) {

        }

        @Override
        public void onPowerMode(BluetoothDeviceExt deviceExt, int mode) {

        }

        @Override
        public void onError(BluetoothDeviceExt deviceExt, BaseError error) {

        }

        @Override
        public void onConnection(BluetoothDeviceExt deviceExt, int status) {
            Log.w(TAG, "-onConnection- status : " + status);
            // channel type 0 is BLE
            BluetoothDevice btDevice = deviceExt.getChannelType() == 0 ? deviceExt.getBleDevice() : deviceExt.getEdrDevice();
            // Statuses 2 and 4 both add the ext to the connected set and are reported as 4. For 0,
            // subscribers are told before the ext is removed. Any other status is only logged.
            switch (status){
                case 2:
                case 4:
                    MiuiMMAManager.getInstance(mContext).addConnectedDeviceExt(deviceExt);
                    onMMAServiceStatus(btDevice, 4);
                    break;
                case 1:
                    onMMAServiceStatus(btDevice, 1);
                    break;
                case 0:
                    onMMAServiceStatus(btDevice, 0);
                    MiuiMMAManager.getInstance(mContext).removeConnectedDeviceExt(deviceExt);
                    break;
                case 5:
                    onMMAServiceStatus(btDevice, 5);
                    break;
            }
        }

        @Override
        public void onBondStatus(BluetoothDeviceExt deviceExt, int status) {

        }

        @Override
        public void onDiscovery(BluetoothDeviceExt deviceExt) {

        }

        @Override
        public void onDiscoveryStatus(boolean adapterOn, boolean discovering) {

        }

        @Override
        public void onAdapterStatus(boolean adapterOn, boolean adapterOpening) {

        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice device) {

        }
    };

    /**
     * Private; the listener is attached here, so engine events start flowing as soon as the first
     * instance exists.
     */
    private MiuiMMARegisterManager(Context context) {
        mContext = context;
        mEngineImpl = MiuiMMAManager.getInstance(mContext).getXm_bluetoothManager();
        mEngineImpl.addEventListener(mBluetoothEventListener);
    }

    public BluetoothEngineImpl getBluetoothEngineImpl(){
        return mEngineImpl;
    }

    /**
     * Double-checked locking. Only the context from the first successful call is kept, and later
     * contexts are ignored.
     */
    public static MiuiMMARegisterManager getInstance(Context context) {
        if (mMMARegisterManager == null) {
            synchronized (MiuiMMARegisterManager.class) {
                if (mMMARegisterManager == null) {
                    mMMARegisterManager = new MiuiMMARegisterManager(context);
                }
            }
        }
        return mMMARegisterManager;
    }

    /**
     * Returns null before the first getInstance and after cleanUp.
     */
    public static MiuiMMARegisterManager getManager() {
        return mMMARegisterManager;
    }

    /**
     * After this, the next getInstance builds a new instance and attaches the listener again. The
     * entries of this instance are left in place; clearAllRegister empties them.
     */
    public void cleanUp() {
        if(mEngineImpl != null) {
            mEngineImpl.removeEventListener(mBluetoothEventListener);
        }

        if (mMMARegisterManager != null) {
            mMMARegisterManager = null;
        }
    }

    /**
     * Remote-callback registration. For a device that is not yet connected, a BLE-only device is
     * forced onto channel 0. Any other device uses the global priority from MiuiMMAManager, and a
     * dual-mode device on a non-BLE channel is told to connect SPP directly.
     */
    public void registerMMAService(BluetoothDevice device, int vid, int pid,int role, IMMAServiceEventCallback callback) {
        // check exist
        RegisterConfig config = new RegisterConfig(device, vid, pid, role,callback);
        // The lookup runs before the add, so it finds the previous entry for this address and role
        // and not the one just built.
        RegisterConfig delete = getRegisterConfigFromDeviceAndRole(device,role);
        if (delete != null) {
            mRegisterConfigs.remove(delete);
        }

        mRegisterConfigs.add(config);

        // Matches by address string, since the engine's exts and the caller's BluetoothDevice are
        // different objects.
        List<BluetoothDeviceExt> connectedDevices = mEngineImpl.getConnectedDevice();
        boolean isConnected = false;
        for (BluetoothDeviceExt deviceExt : connectedDevices) {
            if (deviceExt.getAddress().equals(device.getAddress())) {
                isConnected = true;
                break;
            }
        }

        if (isConnected) {
            Log.w(TAG, "registerMMAService spp is already connected!");
            // No onConnection will come for a link that is already up, so status 2 is reported
            // here. It goes only to this role, or to all active or BLE entries of the device for
            // SERVICE_ROLE_DEVICE.
            onMMAServiceStatus(device, 2, role);
        } else {
            BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(device);
            // device type 2 is BLE only, 3 is dual mode; channel type 0 is BLE
            if(deviceExt.getType() == 2){
                Log.d(TAG, "-XIAOAI- set channel to ble");
                deviceExt.setChannelType(0);
            }else{
                Log.d(TAG, "-XIAOAI- set channel to " + MiuiMMAManager.getInstance(mContext).getBluetoothPriority());
                deviceExt.setChannelType(MiuiMMAManager.getInstance(mContext).getBluetoothPriority());
            }
            if(deviceExt.getType() == 3 && deviceExt.getChannelType() != 0){
                Log.d(TAG, "-XIAOAI- set direct connect spp");
                deviceExt.setIsDirectlyConnectSpp(true);
            }

            mEngineImpl.connect(deviceExt);
        }
    }

    /**
     * Same flow as the remote overload. The difference is that a device which is not BLE-only
     * takes its channel from getMmaOverBleType for its own address rather than from the global
     * priority.
     */
    public void registerMMAService(BluetoothDevice device, int vid, int pid, int role,MMAServiceEventLocalCallback callback) {
        // check exist
        RegisterConfig config = new RegisterConfig(device, vid, pid, role,callback);
        RegisterConfig delete = getRegisterConfigFromDeviceAndRole(device,role);
        if (delete != null) {
            mRegisterConfigs.remove(delete);
        }

        mRegisterConfigs.add(config);

        List<BluetoothDeviceExt> connectedDevices = mEngineImpl.getConnectedDevice();
        boolean isConnected = false;
        for (BluetoothDeviceExt deviceExt : connectedDevices) {
            if (deviceExt.getAddress().equals(device.getAddress())) {
                isConnected = true;
                break;
            }
        }

        if (isConnected) {
            Log.w(TAG, "registerMMAService spp is already connected!");
            onMMAServiceStatus(device, 2, role);
        } else {
            BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(device);
            if(deviceExt.getType() == 2){
                Log.d(TAG, "-MIUI- set channel to ble");
                deviceExt.setChannelType(0);
            }else{
                Log.d(TAG, "-MIUI- set channel to " + MiuiMMAManager.getInstance(mContext).getMmaOverBleType(device.getAddress()));
                deviceExt.setChannelType(MiuiMMAManager.getInstance(mContext).getMmaOverBleType(device.getAddress()));
            }
            if(deviceExt.getType() == 3 && deviceExt.getChannelType() != 0){
                Log.d(TAG, "-MIUI- set direct connect spp");
                deviceExt.setIsDirectlyConnectSpp(true);
            }

            mEngineImpl.connect(deviceExt);
        }
    }

    /**
     * Removes only the entry for this address and role. It neither disconnects nor notifies
     * anyone.
     */
    public void unRegisterMMAService(BluetoothDevice device,int role) {
        // check exist
        RegisterConfig delete = getRegisterConfigFromDeviceAndRole(device,role);
        if (delete != null) {
            mRegisterConfigs.remove(delete);
        }
    }

    /**
     * Needs the engine to hold a BluetoothDeviceInfo for the device; without one it logs and
     * returns false. The data must hold at least five bytes, because byte 4 is read as the message
     * id. True means the payload was queued, not delivered. The response or error arrives later on
     * the handler's callback, tagged with this device and role.
     */
    public boolean sendMMAServiceData(final BluetoothDevice device, byte[] data, final int roleTargetType) {
        BluetoothDeviceInfo info = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
        if(info == null){
            Log.e(TAG, "-deviceInfoDebug- " + device + " data:[" + CHexConver.byte2HexStr(data,data.length) + "] role" + roleTargetType);
            return false;
        }
        if(data != null){
            MiuiMMADataInfo dataInfo = new MiuiMMADataInfo(data);
            dataInfo.setType(0);
            int msgId = CHexConver.byteToInt(data[4]);
            // For example, if byte 4 converts to 0xe5 the timeout is 4000 ms; any other id gets
            // 2000 ms.
            dataInfo.setTimeoutMs(msgId == 0xe5 ? 4000 : 2000);
            dataInfo.setCallback(new MiuiMMACommandCallback() {
                @Override
                public void onCommandResponse(BluetoothDeviceExt deviceExt, byte[] data) {
                    onMMAServiceData(deviceExt, device, data, roleTargetType);
                }

                @Override
                public void onErrCode(BluetoothDeviceExt deviceExt, BaseError baseError) {
                    onError(deviceExt, device, baseError, roleTargetType);
                }
            });

            // Created on first use and stored on the info, so later sends to the same device share
            // one queue.
            MiuiMMADataHandler newSendDataHandler = info.getNewSendDataHandler();
            if(newSendDataHandler == null){
                newSendDataHandler = new MiuiMMADataHandler(mEngineImpl, info);
                info.setNewSendDataHandler(newSendDataHandler);
            }
            newSendDataHandler.addSendData(dataInfo);
            return true;
        }
        return false;
    }

    /**
     * Only sets this entry's flag; other entries for the same device keep theirs. Returns false
     * when nothing is registered for the pair.
     */
    public boolean setActiveDevice(BluetoothDevice device,int role) {
        // check exist
        RegisterConfig delete = getRegisterConfigFromDeviceAndRole(device,role);
        if (delete != null) {
            delete.setActive(true);
        } else {
            Log.e(TAG, "Unregistered device, pls register first!");
            return false;
        }
        return true;
    }

    /**
     * Clears the flag. With disconnected set, it also drops the channel, reports status 0 to every
     * entry with this address and then removes only this role's entry. The report comes first so
     * this role's own entry also receives the 0.
     */
    public boolean setDeactiveDevice(BluetoothDevice device,int role, boolean disconnected) {

        RegisterConfig deactivedDevice = getRegisterConfigFromDeviceAndRole(device,role);
        if (deactivedDevice != null) {
            deactivedDevice.setActive(false);
        } else {
            Log.e(TAG, "Unregistered device, pls register first!");
            return false;
        }

        if (disconnected) {
            BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(device);
            mEngineImpl.disconnectChannel(deviceExt);

            onMMAServiceStatus(device, 0);
            unRegisterMMAService(device,role);
        }

        return true;
    }

    /**
     * Linear scan that returns the first entry matching both address and role, or null if there is
     * none.
     */
    public RegisterConfig getRegisterConfigFromDeviceAndRole(BluetoothDevice device,int role) {
        RegisterConfig result = null;
        for (RegisterConfig config : mRegisterConfigs) {
            if (config.device.getAddress().equals(device.getAddress()) && config.serviceRoleType == role) {
                result = config;
                break;
            }
        }
        return result;
    }

    /**
     * Drops every entry at once, with no status sent to anyone.
     */
    public void clearAllRegister() {
        mRegisterConfigs.clear();
    }

    /**
     * With a null device, every entry that is active or whose ext has channel type 0 hears about
     * the status, each with its own device. With a device, every entry sharing its address hears,
     * regardless of role or active flag. Each entry is wrapped in its own catch of Exception, so
     * one failing callback does not stop the rest.
     */
    public void onMMAServiceStatus(BluetoothDevice device, int status) {

        if(device != null){
            Log.d(TAG, "onMMAServiceStatus: device=" + device.toString() + " state=" + status);
        }
        for (RegisterConfig config : mRegisterConfigs) {
            try {
                Log.d(TAG, "onMMAServiceStatus: config=" + config);
                if(device == null){
                    BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(config.device);
                    if(config.active || deviceExt.getChannelType() == 0) {
                        if (config.callback != null) {
                            config.callback.onMMAServiceStatus(config.device, status);
                        }else if(config.localCallback != null){
                            config.localCallback.onMMAServiceStatus(config.device, status);
                        }
                    }
                }else {
                    if (config.device.getAddress().equals(device.getAddress())) {
                        if (config.callback != null) {
                            config.callback.onMMAServiceStatus(device, status);
                        }else if(config.localCallback != null){
                            config.localCallback.onMMAServiceStatus(device, status);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onMMAServiceStatus RemoteException: " + e.toString());
            }
        }
    }

    /**
     * Targeted status. The SERVICE_ROLE_DEVICE loop catches RemoteException per entry and keeps
     * going, while in the single-entry branch a RemoteException just ends the call through the
     * outer catch. The BLE check uses an ext built from the passed device.
     */
    public void onMMAServiceStatus(BluetoothDevice device, int status,int role) {

        try {
            if(device != null) {
                Log.d(TAG, "onMMAServiceStatus: device=" + device.toString() + " state=" + status + " target=" + role);
            }
            if (role == SERVICE_ROLE_DEVICE) {
                for (RegisterConfig config : mRegisterConfigs) {
                    try {
                        Log.d(TAG, "onMMAServiceStatus: config=" + config);
                        BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(device);
                        if (config.device.getAddress().equals(device.getAddress())) {
                            if ((config.active || deviceExt.getChannelType() == 0)) {
                                if (config.callback != null) {
                                    config.callback.onMMAServiceStatus(device, status);
                                } else if (config.localCallback != null) {
                                    config.localCallback.onMMAServiceStatus(device, status);
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "onMMAServiceStatus RemoteException: " + e.toString());
                    }
                }
            } else {
                RegisterConfig entry = getRegisterConfigFromDeviceAndRole(device, role);
                if (entry != null) {
                    Log.d(TAG, "onMMAServiceStatus RegisterConfig: " + entry.toString());
                    if (entry.callback != null) {
                        entry.callback.onMMAServiceStatus(device, status);
                    } else if (entry.localCallback != null) {
                        entry.localCallback.onMMAServiceStatus(device, status);
                    }
                } else {
                    Log.w(TAG, "onMMAServiceData RegisterConfig: null");
                }
            }
        }catch (RemoteException e) {
            Log.e(TAG, "onMMAServiceStatus RemoteException: " + e.toString());
        }
    }

    /**
     * The receiving device is the ext's BLE or EDR device chosen by channel type, falling back to
     * the passed device; if both are missing the data is dropped. In the SERVICE_ROLE_DEVICE loop,
     * entries are matched against the passed device's address. Other roles look the entry up by
     * the receiving device.
     */
    public void onMMAServiceData(BluetoothDeviceExt deviceExt, BluetoothDevice device, byte[] data, int role) {
        try {
            Log.i(TAG, "onMMAServiceData roleTargetType=" + role);
            BluetoothDevice reciverDevice = null;
            if(deviceExt != null) {
                reciverDevice = deviceExt.getChannelType() == 0 ? deviceExt.getBleDevice() : deviceExt.getEdrDevice();
                if(reciverDevice == null) reciverDevice = device;
            }else{
                reciverDevice = device;
            }
            if(reciverDevice == null){
                Log.e(TAG, "onMMAServiceData device is null");
                return;
            }
            if (role == SERVICE_ROLE_DEVICE) {
                for (RegisterConfig config : mRegisterConfigs) {
                    try {
                        if (config.device.getAddress().equals(device.getAddress())) {
                            if ((config.active || (deviceExt != null && deviceExt.getChannelType() == 0))) {
                                Log.d(TAG, "onMMAServiceData RegisterConfig: " + config.toString());
                                if (config.callback != null) {
                                    config.callback.onMMAServiceData(reciverDevice, data);
                                } else if (config.localCallback != null) {
                                    config.localCallback.onMMAServiceData(reciverDevice, data);
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "onMMAServiceData RemoteException: " + e.toString());
                    }
                }
            } else {
                RegisterConfig entry = getRegisterConfigFromDeviceAndRole(reciverDevice, role);
                if (entry != null) {
                    Log.d(TAG, "onMMAServiceData RegisterConfig: " + entry.toString());
                    if (entry.callback != null) {
                        entry.callback.onMMAServiceData(reciverDevice, data);
                    } else if (entry.localCallback != null) {
                        entry.localCallback.onMMAServiceData(reciverDevice, data);
                    }
                } else {
                    // With no subscriber, the data may still be fed to the engine's own receive
                    // handler. That happens only while the device authenticates by command and its
                    // auth stage is not 3; otherwise it is discarded.
                    Log.w(TAG, "onMMAServiceData RegisterConfig: null");
                    BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
                    if(deviceInfo != null && deviceInfo.isAuthWithCommand() && deviceInfo.getAuthStage() != 3) {
                        DataHandler sendDataHandler = deviceInfo.getSendDataHandler();
                        if (sendDataHandler != null) {
                            sendDataHandler.getRecvDataInterFace().addData(deviceInfo, data);
                        }
                    }
                }
            }
        }catch (RemoteException e) {
                Log.e(TAG, "onMMAServiceData RemoteException: " + e.toString());
        }
    }

    /**
     * Routes an error the same way onMMAServiceData routes data, splitting BaseError into code,
     * subCode and message. When no entry matches, it only logs, with no fallback handler.
     */
    public void onError(BluetoothDeviceExt deviceExt, BluetoothDevice device, BaseError error, int role) {
        try {
            Log.i(TAG, "onError error=" + error.toString());
            BluetoothDevice reciverDevice = null;
            if(deviceExt != null) {
                reciverDevice = deviceExt.getChannelType() == 0 ? deviceExt.getBleDevice() : deviceExt.getEdrDevice();
                if(reciverDevice == null) reciverDevice = device;
            }else{
                reciverDevice = device;
            }
            if(reciverDevice == null){
                Log.e(TAG, "onError device is null");
                return;
            }
            if (role == SERVICE_ROLE_DEVICE) {
                for (RegisterConfig config : mRegisterConfigs) {
                    try {
                        if (config.device.getAddress().equals(device.getAddress())) {
                            if ((config.active || (deviceExt != null && deviceExt.getChannelType() == 0))) {
                                Log.d(TAG, "onError RegisterConfig: " + config.toString());
                                if (config.callback != null) {
                                    config.callback.onError(error.getCode(), error.getSubCode(), error.getMessage());
                                } else if (config.localCallback != null) {
                                    config.localCallback.onError(error.getCode(), error.getSubCode(), error.getMessage());
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "onError RemoteException: " + e.toString());
                    }
                }
            } else {
                RegisterConfig entry = getRegisterConfigFromDeviceAndRole(reciverDevice, role);
                if (entry != null) {
                    Log.d(TAG, "onError RegisterConfig: " + entry.toString());
                    if (entry.callback != null) {
                        entry.callback.onError(error.getCode(), error.getSubCode(), error.getMessage());
                    } else if (entry.localCallback != null) {
                        entry.localCallback.onError(error.getCode(), error.getSubCode(), error.getMessage());
                    }
                } else {
                    Log.w(TAG, "onError RegisterConfig: null");
                }
            }
        }catch (RemoteException e) {
            Log.e(TAG, "onError RemoteException: " + e.toString());
        }
    }

    /**
     * In-process counterpart of IMMAServiceEventCallback. Its methods declare no RemoteException,
     * so the dispatch loops only need the catch for the remote callback.
     */
    public interface MMAServiceEventLocalCallback{
        void onMMAServiceStatus(BluetoothDevice device, int state);
        void onMMAServiceData(BluetoothDevice device, byte[] data);
        void onError(int code, int subCode, String message);
    }
}
