/*
 * Keeps the registrations of clients that want traffic from a Bluetooth device, and routes engine
 * events to them. registerService and registerLegacyService store a RegisterConfig for each device
 * address and role, then ask the shared engine to connect. Engine events come back through the
 * dispatch and notify methods, which pick the matching configs and call each one's binder callback
 * or, failing that, its in-process listener. Role 3 configs are skipped whenever the channel in
 * use is 0, and key 7 fans an event out to every matching config instead of one. activate and
 * deactivate flip the flag that lets a config receive those fan-out events, and sendData queues
 * outgoing packets on the device's data handler.
 */
package bluetooth.mma;

import android.annotation.SuppressLint;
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
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMADataHandler;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMADataInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MmaRegisterManager {

    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * manager to other threads. The singleton keeps the first Context it was given for its whole
     * life.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static volatile MmaRegisterManager instance;
    private Context context;

    private BluetoothEngineImpl engine;

    /**
     * Every dispatch path shares this list. The copy-on-write list lets those loops iterate over a
     * snapshot while register, unregister or clear change it from another thread. The register
     * methods keep at most one config per address and role pair.
     */
    private CopyOnWriteArrayList registerConfigs = new CopyOnWriteArrayList();
    /**
     * Built once per manager, added to the engine in the constructor and removed in destroy, so a
     * manager created after destroy registers a fresh listener.
     */
    private IBluetoothEventListener mConnectionEventListener = new ConnectionEventListener(this);

    /**
     * Takes the engine from the MiuiMmaManager singleton for the same context, so that manager
     * must be obtainable before this one is built.
     */
    private MmaRegisterManager(Context context) {
        this.context = context;
        this.engine = MiuiMmaManager.getInstance(context).getEngine();
        this.engine.addEventListener(this.mConnectionEventListener);
    }

    static Context getContext(MmaRegisterManager manager) {
        return manager.context;
    }

    /**
     * Only the first call's context is used. Later calls return the existing manager and ignore
     * their argument until destroy clears the field.
     */
    public static MmaRegisterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MmaRegisterManager.class) {
                if (instance == null) {
                    instance = new MmaRegisterManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null before the first getInstance call and after destroy, and never creates a
     * manager.
     */
    public static MmaRegisterManager peekInstance() {
        return instance;
    }

    /**
     * Disconnects the LE link, detaches the listener and clears the singleton, while the
     * registered configs stay in this object's list. An exception from the engine is printed and
     * swallowed, and it skips the remaining steps, including clearing the singleton.
     */
    public void destroy() {
        try {
            if (this.engine != null) {
                this.engine.disconnectLeaDevice();
                this.engine.removeEventListener(this.mConnectionEventListener);
            }
            if (instance != null) {
                instance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearRegisterConfigs() {
        this.registerConfigs.clear();
    }

    public BluetoothEngineImpl getEngine() {
        return this.engine;
    }

    /**
     * Scans the list in order and returns the first config whose device address string equals the
     * given device's and whose role matches, or null when none does. Both the given device and
     * every stored config's device must be non-null, since their addresses are read directly.
     */
    public RegisterConfig findConfig(BluetoothDevice device, int serviceRoleType) {
        Iterator it = this.registerConfigs.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            RegisterConfig rc = (RegisterConfig) it.next();
            if (rc.device.getAddress().equals(device.getAddress()) && rc.serviceRoleType == serviceRoleType) {
                return rc;
            }
        }
    }

    /**
     * Reports an engine error to the registered clients. The device used for matching comes from
     * deviceExt when it is present: channel 0 picks its BLE device and any other channel picks its
     * EDR device. The plain device argument is used only when that result is null or there is no
     * deviceExt, and when both are null the error is only logged. Each matched config gets the
     * error once, through its callback if set and otherwise through its listener.
     */
    public void dispatchError(BluetoothDeviceExt deviceExt, BluetoothDevice device, BaseError error, int device_key) {
        try {
            Log.i("MiuiMMARegisterManager", "onError error=" + error.toString());
            BluetoothDevice targetDevice;
            if (deviceExt != null) {
                if (deviceExt.getChannelType() == 0) {
                    targetDevice = deviceExt.getBleDevice();
                } else {
                    targetDevice = deviceExt.getEdrDevice();
                }
                if (targetDevice == null) {
                    targetDevice = device;
                }
            } else {
                targetDevice = device;
            }
            if (targetDevice == null) {
                Log.e("MiuiMMARegisterManager", "onError device is null");
            } else if (device_key == 7) {
                // Key 7 fans out to every config for the target address that is active. When
                // deviceExt is on channel 0, the configs for that address get the error even if
                // they are inactive.
                Iterator it = this.registerConfigs.iterator();
                while (it.hasNext()) {
                    RegisterConfig rc = (RegisterConfig) it.next();
                    // The try sits inside the loop so one dead remote callback does not stop
                    // delivery to the remaining configs.
                    try {
                        // Example: a role 3 config for the same address gets nothing while
                        // deviceExt reports channel 0. It does get the error on any other channel,
                        // or when deviceExt is null.
                        if (rc.serviceRoleType == 3 && deviceExt != null && deviceExt.getChannelType() == 0) {
                            Log.d("MiuiMMARegisterManager", "ble mma connected, don't send to MiaoXiang");
                        } else if (rc.device.getAddress().equals(targetDevice.getAddress()) && (rc.active || (deviceExt != null && deviceExt.getChannelType() == 0))) {
                            Log.d("MiuiMMARegisterManager", "onError RegisterConfig: " + rc.toString());
                            if (rc.callback != null) {
                                rc.callback.onError(error.getCode(), error.getSubCode(), error.getMessage());
                            } else if (rc.listener != null) {
                                rc.listener.onError(error.getCode(), error.getSubCode(), error.getMessage());
                            }
                        }
                    } catch (RemoteException e) {
                        Log.e("MiuiMMARegisterManager", "onError RemoteException: " + e.toString());
                    }
                }
            } else {
                // Any other key is treated as the role and looks up exactly one config by the
                // resolved target address, not the raw device argument. The active flag is not
                // checked on this path.
                RegisterConfig rc2 = findConfig(targetDevice, device_key);
                if (rc2 != null) {
                    Log.d("MiuiMMARegisterManager", "onError RegisterConfig: " + rc2.toString());
                    if (rc2.serviceRoleType != 3 || deviceExt == null || deviceExt.getChannelType() != 0) {
                        if (rc2.callback != null) {
                            rc2.callback.onError(error.getCode(), error.getSubCode(), error.getMessage());
                        } else if (rc2.listener != null) {
                            rc2.listener.onError(error.getCode(), error.getSubCode(), error.getMessage());
                        }
                    } else {
                        Log.d("MiuiMMARegisterManager", "ble mma connected, don't send to MiaoXiang");
                    }
                } else {
                    Log.w("MiuiMMARegisterManager", "onError RegisterConfig: null");
                }
            }
        } catch (RemoteException e2) {
            // Catches a RemoteException from the single-config path; the fan-out path catches its
            // own exception for each config.
            Log.e("MiuiMMARegisterManager", "onError RemoteException: " + e2.toString());
        }
    }

    /**
     * Delivers incoming service bytes using the same target resolution and routing rules as
     * dispatchError. onData receives the resolved target device, not the raw argument, along with
     * the unchanged array.
     */
    public void dispatchServiceData(BluetoothDeviceExt deviceExt, BluetoothDevice device, byte[] data, int device_key) {
        try {
            Log.i("MiuiMMARegisterManager", "onMMAServiceData roleTargetType=" + device_key);
            BluetoothDevice targetDevice;
            if (deviceExt != null) {
                if (deviceExt.getChannelType() == 0) {
                    targetDevice = deviceExt.getBleDevice();
                } else {
                    targetDevice = deviceExt.getEdrDevice();
                }
                if (targetDevice == null) {
                    targetDevice = device;
                }
            } else {
                targetDevice = device;
            }
            if (targetDevice == null) {
                Log.e("MiuiMMARegisterManager", "onMMAServiceData device is null");
            } else if (device_key == 7) {
                Iterator it = this.registerConfigs.iterator();
                while (it.hasNext()) {
                    RegisterConfig rc = (RegisterConfig) it.next();
                    try {
                        if (rc.serviceRoleType == 3 && deviceExt != null && deviceExt.getChannelType() == 0) {
                            Log.d("MiuiMMARegisterManager", "ble mma connected, don't send to MiaoXiang");
                        } else if (rc.device.getAddress().equals(targetDevice.getAddress()) && (rc.active || (deviceExt != null && deviceExt.getChannelType() == 0))) {
                            Log.d("MiuiMMARegisterManager", "onMMAServiceData RegisterConfig: " + rc.toString());
                            if (rc.callback != null) {
                                rc.callback.onData(targetDevice, data);
                            } else if (rc.listener != null) {
                                rc.listener.onData(targetDevice, data);
                            }
                        }
                    } catch (RemoteException e) {
                        Log.e("MiuiMMARegisterManager", "onMMAServiceData RemoteException: " + e.toString());
                    }
                }
            } else {
                RegisterConfig rc2 = findConfig(targetDevice, device_key);
                if (rc2 != null) {
                    Log.d("MiuiMMARegisterManager", "onMMAServiceData RegisterConfig: " + rc2.toString());
                    if (rc2.serviceRoleType != 3 || deviceExt == null || deviceExt.getChannelType() != 0) {
                        if (rc2.callback != null) {
                            rc2.callback.onData(targetDevice, data);
                        } else if (rc2.listener != null) {
                            rc2.listener.onData(targetDevice, data);
                        }
                    } else {
                        Log.d("MiuiMMARegisterManager", "ble mma connected, don't send to MiaoXiang");
                    }
                } else {
                    Log.w("MiuiMMARegisterManager", "onMMAServiceData RegisterConfig: null");
                    // With no registered config, the bytes may instead belong to the device's own
                    // command authentication. They go to the receive side of its data handler only
                    // when the device authenticates with commands and its auth stage is not 3, and
                    // otherwise they are dropped after the warning. This lookup uses the raw
                    // device argument, not the resolved target.
                    BluetoothDeviceInfo btDeviceInfo = this.engine.getConnectDeviceManager().getBluetoothDeviceInfo(device);
                    if (btDeviceInfo != null && btDeviceInfo.isAuthWithCommand() && btDeviceInfo.getAuthStage() != 3) {
                        DataHandler dataHandler = btDeviceInfo.getSendDataHandler();
                        if (dataHandler != null) {
                            dataHandler.getRecvDataInterFace().addData(btDeviceInfo, data);
                        }
                    }
                }
            }
        } catch (RemoteException e2) {
            Log.e("MiuiMMARegisterManager", "onMMAServiceData RemoteException: " + e2.toString());
        }
    }

    /**
     * Broadcasts a status value to configs of every role. Each config gets a fresh
     * BluetoothDeviceExt built from its own device, with the channel chosen by prepareChannel, and
     * role 3 configs on channel 0 are skipped. With a null device, every active config and every
     * config on channel 0 is told, and each receives its own stored device. With a non-null
     * device, only configs for that address are told, whether active or not. Any exception, not
     * just RemoteException, is logged per config so the loop carries on.
     */
    public void notifyServiceStatus(BluetoothDevice device, int status) {
        if (device != null) {
            Log.d("MiuiMMARegisterManager", "onMMAServiceStatus: device=" + device.toString() + " state=" + status);
        }
        Iterator it = this.registerConfigs.iterator();
        while (it.hasNext()) {
            RegisterConfig rc = (RegisterConfig) it.next();
            try {
                Log.d("MiuiMMARegisterManager", "onMMAServiceStatus: config=" + rc);
                BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(rc.device);
                // prepareChannel keys the channel on the device argument's address, so every
                // config here gets the same setting unless its own device is of type 2, which
                // always gets channel 0.
                prepareChannel(deviceExt, device);
                if (rc.serviceRoleType != 3 || deviceExt.getChannelType() != 0) {
                    if (device == null) {
                        if (rc.active || deviceExt.getChannelType() == 0) {
                            if (rc.callback != null) {
                                rc.callback.onStatusChanged(rc.device, status);
                            } else if (rc.listener != null) {
                                rc.listener.onStatusChanged(rc.device, status);
                            }
                        }
                    } else if (rc.device.getAddress().equals(device.getAddress())) {
                        if (rc.callback != null) {
                            rc.callback.onStatusChanged(device, status);
                        } else if (rc.listener != null) {
                            rc.listener.onStatusChanged(device, status);
                        }
                    }
                } else {
                    Log.d("MiuiMMARegisterManager", "ble mma connected, don't send to MiaoXiang");
                }
            } catch (Exception e) {
                Log.e("MiuiMMARegisterManager", "onMMAServiceStatus RemoteException: " + e.toString());
            }
        }
    }

    /**
     * Reports a status for one role, or for all roles with key 7. The device must be non-null on
     * both paths, because its address is compared. Unlike notifyServiceStatus, key 7 here still
     * requires an address match, and off channel 0 it also requires an active config.
     */
    public void notifyServiceStatusTarget(BluetoothDevice device, int status, int device_key) {
        try {
            if (device != null) {
                Log.d("MiuiMMARegisterManager", "onMMAServiceStatus: device=" + device.toString() + " state=" + status + " target=" + device_key);
            }
            if (device_key == 7) {
                Iterator it = this.registerConfigs.iterator();
                while (it.hasNext()) {
                    RegisterConfig rc = (RegisterConfig) it.next();
                    try {
                        Log.d("MiuiMMARegisterManager", "onMMAServiceStatus: config=" + rc);
                        BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(rc.device);
                        prepareChannel(deviceExt, device);
                        if (rc.serviceRoleType != 3 || deviceExt.getChannelType() != 0) {
                            if (rc.device.getAddress().equals(device.getAddress()) && (rc.active || deviceExt.getChannelType() == 0)) {
                                if (rc.callback != null) {
                                    rc.callback.onStatusChanged(device, status);
                                } else if (rc.listener != null) {
                                    rc.listener.onStatusChanged(device, status);
                                }
                            }
                        } else {
                            Log.d("MiuiMMARegisterManager", "ble mma connected, don't send to MiaoXiang");
                        }
                    } catch (RemoteException e) {
                        Log.e("MiuiMMARegisterManager", "onMMAServiceStatus RemoteException: " + e.toString());
                    }
                }
            } else {
                // Other keys reach only the config for this device and role, and notify it whether
                // active or not, unless it is role 3 on channel 0.
                RegisterConfig rc2 = findConfig(device, device_key);
                if (rc2 != null) {
                    Log.d("MiuiMMARegisterManager", "onMMAServiceStatus RegisterConfig: " + rc2.toString());
                    BluetoothDeviceExt deviceExt2 = new BluetoothDeviceExt(rc2.device);
                    prepareChannel(deviceExt2, device);
                    if (rc2.serviceRoleType != 3 || deviceExt2.getChannelType() != 0) {
                        if (rc2.callback != null) {
                            rc2.callback.onStatusChanged(device, status);
                        } else if (rc2.listener != null) {
                            rc2.listener.onStatusChanged(device, status);
                        }
                    } else {
                        Log.d("MiuiMMARegisterManager", "ble mma connected, don't send to MiaoXiang");
                    }
                } else {
                    Log.w("MiuiMMARegisterManager", "onMMAServiceData RegisterConfig: null");
                }
            }
        } catch (RemoteException e2) {
            Log.e("MiuiMMARegisterManager", "onMMAServiceStatus RemoteException: " + e2.toString());
        }
    }

    /**
     * Registers a binder client for a device and role and starts the connection. An earlier config
     * for the same address and role is replaced, and the new one starts inactive. If the engine
     * already lists a connected device with this address, status 2 goes straight to this role and
     * no new connect is issued.
     */
    public void registerService(BluetoothDevice device, int vid, int pid, int serviceRoleType, MmaServiceEventCallback callback) {
        RegisterConfig rc = new RegisterConfig(this, device, vid, pid, serviceRoleType, callback);
        RegisterConfig oldRc = findConfig(device, serviceRoleType);
        if (oldRc != null) {
            this.registerConfigs.remove(oldRc);
        }
        this.registerConfigs.add(rc);
        for (BluetoothDeviceExt sppExt : this.engine.getConnectedDevice()) {
            if (sppExt.getAddress().equals(device.getAddress())) {
                Log.w("MiuiMMARegisterManager", "registerMMAService spp is already connected!");
                notifyServiceStatusTarget(device, 2, serviceRoleType);
                return;
            }
        }
        // A type 2 device always uses channel 0, and any other type uses the per-address value
        // from getMmaOverBle. Example: a type 3 device whose setting is not 0 is also marked for a
        // direct SPP connection before engine.connect is called.
        BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(device);
        if (deviceExt.getType() == 2) {
            Log.d("MiuiMMARegisterManager", "-XIAOAI- set channel to ble");
            deviceExt.setChannelType(0);
        } else {
            Log.d("MiuiMMARegisterManager", "-XIAOAI- set channel to " + MiuiMmaManager.getInstance(this.context).getMmaOverBle(device.getAddress()));
            deviceExt.setChannelType(MiuiMmaManager.getInstance(this.context).getMmaOverBle(device.getAddress()));
        }
        if (deviceExt.getType() == 3 && deviceExt.getChannelType() != 0) {
            Log.d("MiuiMMARegisterManager", "-XIAOAI- set direct connect spp");
            deviceExt.setIsDirectlyConnectSpp(true);
        }
        this.engine.connect(deviceExt);
    }

    /**
     * Follows the same steps as registerService, but the config carries an in-process
     * MmaEventListener instead of a binder callback. Dispatch uses the listener only when no
     * callback is set, which always holds for these configs.
     */
    public void registerLegacyService(BluetoothDevice device, int vid, int pid, int serviceRoleType, MmaEventListener listener) {
        RegisterConfig rc = new RegisterConfig(this, device, vid, pid, serviceRoleType, listener);
        RegisterConfig oldRc = findConfig(device, serviceRoleType);
        if (oldRc != null) {
            this.registerConfigs.remove(oldRc);
        }
        this.registerConfigs.add(rc);
        for (BluetoothDeviceExt sppExt : this.engine.getConnectedDevice()) {
            if (sppExt.getAddress().equals(device.getAddress())) {
                Log.w("MiuiMMARegisterManager", "registerMMAService spp is already connected!");
                notifyServiceStatusTarget(device, 2, serviceRoleType);
                return;
            }
        }
        BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(device);
        if (deviceExt.getType() == 2) {
            Log.d("MiuiMMARegisterManager", "-MIUI- set channel to ble");
            deviceExt.setChannelType(0);
        } else {
            Log.d("MiuiMMARegisterManager", "-MIUI- set channel to " + MiuiMmaManager.getInstance(this.context).getMmaOverBle(device.getAddress()));
            deviceExt.setChannelType(MiuiMmaManager.getInstance(this.context).getMmaOverBle(device.getAddress()));
        }
        if (deviceExt.getType() == 3 && deviceExt.getChannelType() != 0) {
            Log.d("MiuiMMARegisterManager", "-MIUI- set direct connect spp");
            deviceExt.setIsDirectlyConnectSpp(true);
        }
        this.engine.connect(deviceExt);
    }

    /**
     * Queues bytes for sending and returns true once they are queued, not when the device receives
     * them. Returns false when data is null, or when the engine has no info for the device, in
     * which case the payload is logged in hex.
     */
    public boolean sendData(BluetoothDevice device, byte[] data, int device_key) {
        BluetoothDeviceInfo btDeviceInfo = this.engine.getConnectDeviceManager().getBluetoothDeviceInfo(device);
        if (btDeviceInfo == null) {
            Log.e("MiuiMMARegisterManager", "-deviceInfoDebug- " + device + " data:[" + (data != null ? CHexConver.byte2HexStr(data, data.length) : "null") + "] role" + device_key);
            return false;
        }
        if (data != null) {
            MiuiMMADataInfo sendPacket = new MiuiMMADataInfo(data);
            sendPacket.setType(0);
            // The timeout is 4000 ms when byteToInt of the fifth byte gives 229, and 2000 ms
            // otherwise. The length check keeps short arrays from being read past their end; for
            // example, a 4-byte array always gets 2000.
            sendPacket.setTimeoutMs(data.length > 4 && CHexConver.byteToInt(data[4]) == 229 ? 4000 : 2000);
            sendPacket.setCallback(new DeviceCallbackAdapter(this, device, device_key));
            // The handler is created lazily and stored on the device info, so later sends to the
            // same device reuse one handler.
            MiuiMMADataHandler dataHandler = btDeviceInfo.getNewSendDataHandler();
            if (dataHandler == null) {
                MiuiMMADataHandler dataHandler2 = new MiuiMMADataHandler(this.engine, btDeviceInfo);
                btDeviceInfo.setNewSendDataHandler(dataHandler2);
                dataHandler = dataHandler2;
            }
            dataHandler.addSendData(sendPacket);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Marks the device's config for this role active, which lets it receive key 7 fan-out events
     * and null-device status broadcasts. Returns false when no config is registered.
     */
    public boolean activate(BluetoothDevice device, int serviceRoleType) {
        RegisterConfig rc = findConfig(device, serviceRoleType);
        if (rc == null) {
            Log.e("MiuiMMARegisterManager", "Unregistered device, pls register first!");
            return false;
        }
        rc.setActive(true);
        return true;
    }

    /**
     * Clears the active flag and, when disconnect is true, tears the link down. It disconnects the
     * channel chosen by prepareChannel, tells every config for this address about status 0, and
     * only then unregisters this role, so the departing config also receives the status. Returns
     * false without any change when no config exists.
     */
    public boolean deactivate(BluetoothDevice device, int serviceRoleType, boolean disconnect) {
        RegisterConfig rc = findConfig(device, serviceRoleType);
        if (rc == null) {
            Log.e("MiuiMMARegisterManager", "Unregistered device, pls register first!");
            return false;
        }
        rc.setActive(false);
        if (disconnect) {
            BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(device);
            prepareChannel(deviceExt, device);
            this.engine.disconnectChannel(deviceExt);
            notifyServiceStatus(device, 0);
            unregisterService(device, serviceRoleType);
        }
        return true;
    }

    /**
     * Sets the channel on deviceExt in place and returns the same object, or returns null for null
     * input. Type 2 always gets channel 0; otherwise the per-address setting for the device
     * argument is used. With a null device and any type other than 2, the channel is left as it
     * was.
     */
    public BluetoothDeviceExt prepareChannel(BluetoothDeviceExt deviceExt, BluetoothDevice device) {
        if (deviceExt == null) {
            Log.e("MiuiMMARegisterManager", "devExt is null");
            return null;
        }
        if (deviceExt.getType() == 2) {
            Log.d("MiuiMMARegisterManager", "LE device,set channel to ble");
            deviceExt.setChannelType(0);
        } else if (device != null) {
            Log.d("MiuiMMARegisterManager", "set channel to " + MiuiMmaManager.getInstance(this.context).getMmaOverBle(device.getAddress()));
            deviceExt.setChannelType(MiuiMmaManager.getInstance(this.context).getMmaOverBle(device.getAddress()));
        }
        return deviceExt;
    }

    /**
     * Removes the config for this device and role, and does nothing when none is registered.
     */
    public void unregisterService(BluetoothDevice device, int serviceRoleType) {
        RegisterConfig rc = findConfig(device, serviceRoleType);
        if (rc != null) {
            this.registerConfigs.remove(rc);
        }
    }
}
