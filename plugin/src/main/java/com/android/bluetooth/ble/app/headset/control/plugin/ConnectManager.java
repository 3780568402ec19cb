/*
 * Keeps a local list of devices connected through the MMA service and connects that service's
 * events to the Bluetooth engine and to the MmaInterface callbacks. The constructor runs init,
 * which gets the service, its register manager and the engine, adds an engine event listener and
 * builds the local service callback. checkAndConnect registers a device with the service using
 * that callback. Later status events add devices to the list or remove them, notify the callbacks
 * and send a status broadcast. onDestroy deactivates each listed device and removes the listener.
 */
package com.android.bluetooth.ble.app.headset.control.plugin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothBase;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReportDeviceStatusCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReportDeviceStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMARegisterManager;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAService;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ConnectManager {

    private String TAG = "ConnectManager_Plugin";
    /**
     * Devices accepted by the connected branch of the status callback; iteration and
     * check-then-add steps lock on this Vector so they share the monitor that its own methods use.
     */
    private Vector<BluetoothDeviceExt> mConnectedDevices = new Vector<>();
    /**
     * Receiver of connection, status and device-config events; may be null, and every use checks
     * it first.
     */
    private MmaInterface callbacks = null;
    /**
     * Created only by a successful init and passed to registerMMAService; it stays null while init
     * fails.
     */
    private MiuiMMARegisterManager.MMAServiceEventLocalCallback mMMAServiceEventCallback = null;
    /**
     * These status values share numbers with BluetoothProfile states: MMA_STATUS_DISCONNECT and
     * STATE_DISCONNECTED are both 0, MMA_STATUS_CONNECTTED and STATE_CONNECTED are both 2, so the
     * status switch can treat both kinds alike.
     */
    private final int MMA_STATUS_DISCONNECT = 0;
    private final int MMA_STATUS_CONNECTTING = 1;
    private final int MMA_STATUS_CONNECTTED = 2;
    private final int MMA_STATUS_DISCONNECTTING = 3;
    private final int MMA_STATUS_CONNECT_SUCCEED = 4;
    private final int MMA_STATUS_CONNECT_FAILED = 5;
    /**
     * Passed as the last argument of setDeactiveDevice.
     */
    private final boolean MMA_DISCONNECT_DEVICE = true;
    private final boolean MMA_DONOT_DISCONNECT_DEVICE = false;
    private MiuiMMAService mMiuiMMAService = null;
    /**
     * Role value passed on every register, activate and deactivate call to the MMA service.
     */
    public static final int SERVICE_ROLE_MIUI = 1;

    /**
     * Set by init from the register manager and reset to null by onDestroy; a null value makes
     * checkAndConnect run init again.
     */
    private BluetoothEngineImpl mEngineImpl;
    /**
     * Action of the intent sent by broadcastMmaSatus.
     */
    private static final String ACTION_MMA_STATUS_CHANGED =
            "com.xiaomi.bluetooth.ACTION.MMA_STATUS_CHANGED";

    /**
     * Returns null before init has succeeded or after onDestroy.
     */
    public BluetoothEngineImpl getBluetoothEngineImpl() {
        return mEngineImpl;
    }

    /**
     * @param address : 设备地址
     * @return 返回BluetoothDeviceExt对象
     */
    public BluetoothDeviceExt getDeviceExtByAddress(String address) {
        // The empty or missing checks run under the lock, so the log and the search see the same
        // list state.
        synchronized (mConnectedDevices) {
            if (TextUtils.isEmpty(address) || mConnectedDevices == null || mConnectedDevices.size() == 0) {
                Log.e(TAG, address + " " + mConnectedDevices);
                return null;
            }
            for (BluetoothDeviceExt device : mConnectedDevices) {
                // Addresses are compared ignoring case, so "aa:bb:cc:dd:ee:ff" finds an entry
                // stored as "AA:BB:CC:DD:EE:FF"; the first match is returned.
                if (device != null && (address.equalsIgnoreCase(device.getAddress()))) {
                    return device;
                }
            }
            return null;
        }
    }

    /**
     * @param device : 获取到的对方通道
     * @return 返回BluetoothDeviceExt对象
     */
    public BluetoothDeviceExt getDeviceExtByAddress(BluetoothDevice device) {
        synchronized (mConnectedDevices) {
            if (device == null || mConnectedDevices == null || mConnectedDevices.size() == 0) {
                Log.e(TAG, device + " " + mConnectedDevices);
                return null;
            }
            for (BluetoothDeviceExt connectedDevice : mConnectedDevices) {
                if (connectedDevice != null && (device.getAddress().equalsIgnoreCase(connectedDevice.getAddress()))) {
                    return connectedDevice;
                }
            }
            return null;
        }
    }

    /**
     * @param device : 获取到的对方通道
     * @return 返回BluetoothDeviceExt对象
     */
    public BluetoothDeviceExt getBluetoothDeviceExt(BluetoothDevice device) {
        // Searches the engine's connected list, not mConnectedDevices, so it finds devices before
        // the status callback has added them; it takes no lock.
        if (device != null && mEngineImpl != null) {
            List<BluetoothDeviceExt> connectedDevices = mEngineImpl.getConnectedDevice();
            for (BluetoothDeviceExt connectedDevice : connectedDevices) {
                if (connectedDevice != null && (connectedDevice.getAddress().equalsIgnoreCase(device.getAddress()))) {
                    return connectedDevice;
                }
            }

        }
        return null;
    }

    /**
     * Of these engine events, only onDeviceCommand does any work; all the other handlers are
     * empty.
     */
    private IBluetoothEventListener bluetoothEventListener = new IBluetoothEventListener() {
        @Override
        public void onAdapterStatus(boolean isOn, boolean isDiscoverable) {

        }

        @Override
        public void onDiscoveryStatus(boolean discovering, boolean scanEnabled) {

        }

        @Override
        public void onDiscovery(BluetoothDeviceExt deviceExt) {

        }

        @Override
        public void onConnection(BluetoothDeviceExt deviceExt, int connect_status) {

        }

        @Override
        public void onBondStatus(BluetoothDeviceExt deviceExt, int bond_status) {

        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt deviceExt, int connect_status) {

        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt deviceExt, int connect_status) {

        }

        @Override
        public void onBleStatus(BluetoothDeviceExt deviceExt, int connect_status) {

        }

        @Override
        public void onSppStatus(BluetoothDeviceExt deviceExt, int connect_status) {

        }

        @Override
        public void onPowerMode(BluetoothDeviceExt deviceExt, int power_mode) {

        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt deviceExt, CommandBase cmd) {
            // Any exception, such as a failed cast below, is printed, and then no response is sent
            // for that command.
            try {
                // Commands of type 2 or 3 get a response through sendCmdResponse after the switch,
                // unless a case below clears this flag.
                boolean isNeedResponse = cmd.getType() == 2 || cmd.getType() == 3;
                // 目前mma无需应答的设备消息
                int opCode = cmd.getOpCode();
                // Opcode 14 is handled as a ReportDeviceStatusCmd and 244 as a
                // NotifyDeviceConfigCmd; other opcodes only get the response step.
                switch (opCode) {
                    case 14:
                        if (deviceExt != null && cmd != null) {
                            ReportDeviceStatusParam result = ((ReportDeviceStatusCmd) cmd).getParam();
                            if (result != null) {
                                if (callbacks != null) {
                                    callbacks.reportDeviceStatusResponse(result, deviceExt);
                                }
                            }
                        }
                        break;
                    case 244: {
                        if (deviceExt != null) {
                            NotifyDeviceConfigParam result = ((NotifyDeviceConfigCmd) cmd).getParam();
                            if (result != null) {
                                if (callbacks != null) {
                                    byte[] paramData = result.getParamData();
                                    Log.d(TAG, "-notifyDeviceConfig- paramData : [" + CHexConver.byte2HexStr(paramData, paramData.length) + "]");
                                    callbacks.notifyDeviceConfig(paramData, deviceExt);
                                    // The value built from the bytes at index 1 and 2 of the
                                    // config data decides the reply: when it equals 0x21, no
                                    // response is sent even for a type 2 or 3 command.
                                    int res = CHexConver.bytesToInt(paramData[1], paramData[2]);
                                    if (res == 0x21) {
                                        isNeedResponse = false;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The response is sent only when an engine is attached and the flag is still set.
                if (mEngineImpl != null && isNeedResponse) {
                    mEngineImpl.sendCmdResponse(deviceExt, cmd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDeviceData(BluetoothDeviceExt deviceExt, byte[] data) {

        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt deviceExt, byte[] data) {

        }

        @Override
        public void onError(BluetoothDeviceExt deviceExt, BaseError error) {

        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int mConnectStatus) {
        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int mConnectStatus) {
        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice device) {
        }
    };

    /**
     * The constructor runs init at once, so the engine and the service callback are ready before
     * checkAndConnect if the service already exists.
     */
    public ConnectManager(MmaInterface callbacks) {
        this.callbacks = callbacks;
        init();
    }

    private void init() {
        // A second init after full success does nothing, so it adds no second engine listener.
        if (mMiuiMMAService != null && mEngineImpl != null) {
            Log.d(TAG, "connect manager has been inited");
            return;
        }
        // Each failure below logs and returns before the service callback is built; a later
        // checkAndConnect retries init.
        mMiuiMMAService = MiuiMMAService.getMMAService();
        if (mMiuiMMAService != null) {
            MiuiMMARegisterManager mMARegisterManager = mMiuiMMAService.getMMARegisterManager();
            if (mMARegisterManager != null) {
                mEngineImpl = mMARegisterManager.getBluetoothEngineImpl();
                if (mEngineImpl == null) {
                    Log.e(TAG, "get mEngineImpl failed");
                    return;
                }
                // The listener is removed again in onDestroy.
                mEngineImpl.addEventListener(bluetoothEventListener);
                mMMAServiceEventCallback = new MiuiMMARegisterManager.MMAServiceEventLocalCallback() {
                    @Override
                    public void onMMAServiceStatus(BluetoothDevice device, int connect_status) {
                        // Looked up in the engine's list before the switch; both the add and the
                        // remove branches use this engine entry rather than the local one.
                        BluetoothDeviceExt mmaDevice = getBluetoothDeviceExt(device);

                        switch (connect_status) {
                            // Service-reported success (4) and the profile connected state (2) are
                            // handled the same way.
                            case BluetoothProfile.STATE_CONNECTED:
                            case MMA_STATUS_CONNECT_SUCCEED:
                                if (device != null) {
                                    // Duplicate guard: a device already in the local list by
                                    // address is ignored, so repeated connected events add it only
                                    // once.
                                    BluetoothDeviceExt temp = getDeviceExtByAddress(device.getAddress());
                                    if (temp != null) {
                                        Log.d(TAG, "device has been connected");
                                        return;
                                    }
                                    if (temp == null) {
                                        synchronized (mConnectedDevices) {
                                            for (BluetoothDeviceExt bluetoothDeviceExt : mConnectedDevices) {
                                                BluetoothDevice bleDevice = null;
                                                // Second duplicate guard by device object: channel
                                                // type 0 entries are matched on their BLE device,
                                                // all others on their EDR device.
                                                if (bluetoothDeviceExt != null && bluetoothDeviceExt.getChannelType() == 0) {
                                                    bleDevice = bluetoothDeviceExt.getBleDevice();
                                                } else {
                                                    bleDevice = bluetoothDeviceExt.getEdrDevice();
                                                }
                                                if (bluetoothDeviceExt != null && bleDevice != null && bleDevice.equals(device)) {
                                                    Log.d(TAG, "device has been connected");
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The device is made active for this role before it joins the list
                                // and before the callbacks hear of it.
                                mMiuiMMAService.setActiveDevice(device, SERVICE_ROLE_MIUI);
                                Log.d(TAG, "device has not added ,add to list");

                                synchronized (mConnectedDevices) {
                                    // A device the engine does not list yet is not stored, but
                                    // callbacks.connected is still called with the lookup result.
                                    if (mmaDevice != null) {
                                        mConnectedDevices.add(mmaDevice);
                                    }
                                }
                                if (callbacks != null) {
                                    callbacks.connected(mmaDevice);
                                }
                                // Only channel type 0 devices get setMMAConnectedStatus and a
                                // connect-succeed broadcast.
                                if (mmaDevice != null && mmaDevice.getChannelType() == 0) {
                                    if (callbacks != null) {
                                        callbacks.setMMAConnectedStatus(mmaDevice, connect_status);
                                    }
                                    broadcastMmaSatus(MMA_STATUS_CONNECT_SUCCEED, device);
                                }
                                break;
                            case MMA_STATUS_CONNECT_FAILED:
                                if (callbacks != null) {
                                    callbacks.connectFailed(device);
                                }
                                // 连接失败后同样按断开处理
                            case BluetoothProfile.STATE_DISCONNECTED:
                                Log.d(TAG, "device has disconnect");
                                // Status is reported only for listed channel type 0 devices.
                                // Example: status 0 sends an MMA_STATUS_DISCONNECT broadcast,
                                // while status 5, falling through from the failure case, gets the
                                // status callback but no broadcast.
                                if (getDeviceExtByAddress(device) != null
                                        && getDeviceExtByAddress(device).getChannelType() == 0) {
                                    if (callbacks != null) {
                                        callbacks.setMMAConnectedStatus(getDeviceExtByAddress(device), connect_status);
                                    }
                                    if (connect_status == MMA_STATUS_DISCONNECT) {
                                        broadcastMmaSatus(MMA_STATUS_DISCONNECT, device);
                                    }
                                }
                                synchronized (mConnectedDevices) {
                                    // The iterator's remove is used so that deleting while walking
                                    // the Vector does not throw ConcurrentModificationException;
                                    // the first entry equal to the engine's current entry is
                                    // removed and the callback returns.
                                    for (final Iterator<BluetoothDeviceExt> iterator = mConnectedDevices.iterator(); iterator.hasNext(); ) {
                                        final BluetoothDeviceExt next = iterator.next();
                                        if (next.equals(getBluetoothDeviceExt(device))) {
                                            iterator.remove();
                                            Log.d(TAG, "device has removed");
                                            return;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onMMAServiceData(BluetoothDevice device, byte[] data) {
                        // Feeds raw data received from the service into the engine's receive path
                        // for that device, through the data handler held in the device's info.
                        if (mEngineImpl != null) {
                            BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
                            DataHandler dataHandler = deviceInfo.getSendDataHandler();
                            if (dataHandler != null) {
                                dataHandler.getRecvDataInterFace().addData(deviceInfo, data);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorId, int status, String message) {
                        Log.e(TAG, "some happened for mma service" + message);
                        if (mEngineImpl != null) {
                            // Each service error becomes one BaseError that is reported through
                            // the engine's BluetoothBase once per engine-connected device; with no
                            // connected devices it is only logged.
                            List<BluetoothDeviceInfo> deviceInfos = mEngineImpl.getConnectDeviceManager().getConnectedDevices();
                            BaseError baseError = new BaseError(errorId, status, message);
                            BluetoothBase bluetoothBase = mEngineImpl.getBluetoothBase();
                            if (deviceInfos != null && deviceInfos.size() > 0 && bluetoothBase != null) {

                                for (BluetoothDeviceInfo deviceInfo : deviceInfos) {
                                    bluetoothBase.onError(deviceInfo.getDeviceExt(), baseError);
                                }
                            }
                        }
                    }
                };
            } else {
                Log.e(TAG, "error to get mEngineImpl");
                return;
            }
        } else {
            Log.e(TAG, "error to get mMARegisterManager");
            return;
        }
    }

    private void broadcastMmaSatus(int status, BluetoothDevice device) {
        BluetoothDeviceExt ext = getDeviceExtByAddress(device);
        // mmaType is 1 only when the device is listed with channel type 1 or -1. Example: type 1
        // gives 1; type 0, type 2 or an unlisted device gives 0.
        int mmaType = ext != null && ext.getChannelType() == 0 || ext == null
                || ext.getChannelType() != 1 && ext.getChannelType() != -1 ? 0 : 1;
        Intent intent = new Intent(ACTION_MMA_STATUS_CHANGED);
        intent.putExtra("mma_status", status);
        intent.putExtra("mma_type", mmaType);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // The status, type and device go out in one intent that requires the permission given
        // here; nothing is sent while the service is missing.
        if (mMiuiMMAService != null) {
            Log.d(TAG, "broadcast mma status");
            mMiuiMMAService.sendBroadcast(intent, "com.xiaomi.bluetooth.permission.MMA_STATUS_CHANGED");

        }
    }

    public void disconnectMma(BluetoothDevice device) {
        if (device != null && mMiuiMMAService != null) {
            // Only asks the service to deactivate the device; the local list changes only when the
            // service later reports a disconnected status.
            mMiuiMMAService.setDeactiveDevice(device, SERVICE_ROLE_MIUI, MMA_DISCONNECT_DEVICE);
        }
    }

    public void disableCCCD(BluetoothDevice device) {
        BluetoothDeviceInfo mBluetoothDeviceInfo = null;
        // Looks up the engine's info for the device and asks the engine's BLE component to disable
        // notifications; without an engine or a device manager it does nothing.
        if (mEngineImpl != null && device != null && mEngineImpl.getConnectDeviceManager() != null) {
            mBluetoothDeviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
            mEngineImpl.getBluetoothBle().disableNotification(mBluetoothDeviceInfo);
        }
    }

    public void updateLeConParams(BluetoothDevice device, boolean priority, boolean latencyLow) {
        BluetoothDeviceInfo mBluetoothDeviceInfo = null;
        if (mEngineImpl != null && device != null && mEngineImpl.getConnectDeviceManager() != null) {
            mBluetoothDeviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
            // The priority and latencyLow flags are passed unchanged to the engine's BLE
            // connection-parameter request.
            mEngineImpl.getBluetoothBle().RequestLeConnectionParamUpdate(mBluetoothDeviceInfo, priority, latencyLow);
        }
    }

    public void onDestroy() {
        try {
            // Cleanup runs only when both the engine and the service are present; any exception is
            // logged and the rest of the cleanup is skipped.
            if (mEngineImpl != null && mMiuiMMAService != null) {
                synchronized (mConnectedDevices) {
                    if (mConnectedDevices != null && mConnectedDevices.size() != 0) {
                        for (BluetoothDeviceExt device : mConnectedDevices) {
                            BluetoothDevice bleDevice = null;
                            // Like the duplicate guard in the status callback, channel type 0 uses
                            // the BLE device and other types the EDR device for deactivation.
                            if (device.getChannelType() == 0) {
                                bleDevice = device.getBleDevice();
                            } else {
                                bleDevice = device.getEdrDevice();
                            }
                            if (bleDevice != null) {
                                mMiuiMMAService.setDeactiveDevice(bleDevice, SERVICE_ROLE_MIUI, MMA_DISCONNECT_DEVICE);
                            }
                        }
                    }
                }
                // The list itself is not cleared; clearing mEngineImpl makes the next
                // checkAndConnect run init again, which then adds the listener again.
                mEngineImpl.removeEventListener(bluetoothEventListener);
                mEngineImpl = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy(), is failed !");
        }
    }

    public void checkAndConnect(BluetoothDevice device, int deviceChannelType, int profileRole) {
        // The service is fetched again on each call, so a service that was missing at construction
        // can be picked up later.
        mMiuiMMAService = MiuiMMAService.getMMAService();
        // A missing engine, device or service leads to init first. The call still registers when
        // the service is available, even with a null device, and the callback may still be null if
        // init failed.
        if (mEngineImpl == null || device == null || mMiuiMMAService == null) {
            init();
            Log.d(TAG, "error " + mEngineImpl + " " + device + " " + mMiuiMMAService);
            if (mMiuiMMAService != null) {
                mMiuiMMAService.registerMMAService(device, deviceChannelType, profileRole, SERVICE_ROLE_MIUI, mMMAServiceEventCallback);
            }
        } else {
            // The usual path: the result of registration arrives later through onMMAServiceStatus
            // on the service callback.
            mMiuiMMAService.registerMMAService(device, deviceChannelType, profileRole, SERVICE_ROLE_MIUI, mMMAServiceEventCallback);
            Log.d(TAG, " start to register the mma service ");
        }
    }
}
