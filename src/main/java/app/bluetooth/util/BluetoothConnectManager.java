/*
 * Connects a Bluetooth SDK engine with the MMA service. initEngine gets the service singleton,
 * takes the engine from its register manager, registers a BluetoothEventAdapter on that engine and
 * creates the MmaServiceListener that registerDevice later hands to the service. The
 * connectedDevices vector is shared with MmaServiceListener, which adds and removes entries; every
 * access synchronizes on the vector itself. Package-private static accessors let the helper
 * classes read this object's private fields. Each status change is broadcast twice: once directly
 * through the service, and once from a new thread running MmaStatusBroadcaster.
 */
package app.bluetooth.util;

import bluetooth.mma.MmaEventListener;
import bluetooth.mma.MmaRegisterManager;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.bluetooth.mma.MiuiMMAService;

import java.util.List;
import java.util.Vector;

public class BluetoothConnectManager {
    /**
     * Log tag. The helper classes read it through getTag, so all of them log under one name.
     */
    private String tag = "ConnectManager";

    /**
     * Raw Vector of BluetoothDeviceExt entries, filled and pruned only by
     * MmaServiceListener.onStatusChanged. findDeviceExt and findDeviceByAddress search this list,
     * while findConnectedDevice asks the engine instead.
     */
    private Vector connectedDevices = new Vector();

    /**
     * Built in the field initializer so that the same instance is added in initEngine and removed
     * in release; removal needs that exact object.
     */
    private IBluetoothEventListener eventListener = new BluetoothEventAdapter(this);

    private BluetoothEngineImpl engine;

    /**
     * Receiver of device reports. It may be null, and each caller checks it before use.
     */
    private MmaCallback eventSink = null;

    /**
     * Stays null until initEngine gets a non-null engine; registerDevice passes whatever value it
     * holds to registerSessionListener.
     */
    private MmaEventListener serviceCallback = null;
    private final int stateIdle = 0;
    private final int stateConnecting = 1;
    private final int stateConnected = 2;
    private final int stateBonded = 3;
    private final int stateDisconnecting = 4;
    private final int stateError = 5;
    private final boolean autoConnect = true;
    private final boolean debugMode = false;
    /**
     * Set by initEngine and fetched again on every registerDevice call.
     */
    private MiuiMMAService mmaService = null;

    /**
     * Setup starts here. If the service or engine is unavailable at this point, engine stays null
     * and a later registerDevice retries initEngine.
     */
    public BluetoothConnectManager(MmaCallback callback) {
        this.eventSink = callback;
        initEngine();
    }

    /**
     * These accessors return the live objects, not copies. A caller iterating the vector from
     * getConnectedDevices must lock it, as MmaServiceListener does.
     */
    static String getTag(BluetoothConnectManager manager) {
        return manager.tag;
    }

    static MmaCallback getEventSink(BluetoothConnectManager manager) {
        return manager.eventSink;
    }

    static Vector getConnectedDevices(BluetoothConnectManager manager) {
        return manager.connectedDevices;
    }

    static BluetoothEngineImpl getEngine(BluetoothConnectManager manager) {
        return manager.engine;
    }

    static MiuiMMAService getMmaService(BluetoothConnectManager manager) {
        return manager.mmaService;
    }

    /**
     * Lets MmaServiceListener reach the private broadcastStatus.
     */
    static void dispatchStatus(BluetoothConnectManager manager, int status, BluetoothDevice device) {
        manager.broadcastStatus(status, device);
    }

    /**
     * mmaType comes from the channel type of the entry in connectedDevices, not from the engine.
     * Channel 0 maps to 0, and 1 or -1 maps to 1. No entry, or any other value, leaves the default
     * 0. For example, a device tracked with channel type -1 is broadcast with mma_type 1.
     */
    private void broadcastStatus(int status, BluetoothDevice device) {
        int mmaType = 0;
        BluetoothDeviceExt bluetoothDeviceExt = findDeviceExt(device);
        if (bluetoothDeviceExt != null && bluetoothDeviceExt.getChannelType() == 0) {
            mmaType = 0;
        } else if (bluetoothDeviceExt != null && (bluetoothDeviceExt
                .getChannelType() == 1 || bluetoothDeviceExt
                .getChannelType() == -1)) {
            mmaType = 1;
        }
        Intent intent = new Intent("com.xiaomi.bluetooth.ACTION.MMA_STATUS_CHANGED");
        intent.putExtra("mma_status", status);
        intent.putExtra("mma_type", mmaType);
        intent.putExtra("android.bluetooth.device.extra.DEVICE", device);
        // The direct broadcast needs the service. The LE thread below is started in either case
        // and checks the service itself.
        if (this.mmaService != null) {
            Log.d(this.tag, "broadcast mma status " + status + " " + mmaType + " " + device);
            this.mmaService.sendBroadcast(intent, "com.xiaomi.bluetooth.permission.MMA_STATUS_CHANGED");
        }
        (new Thread(new MmaStatusBroadcaster(this, status, mmaType, device))).start();
    }

    /**
     * The early return stops a second call from adding eventListener to the engine again.
     */
    private void initEngine() {
        if (this.mmaService != null && this.engine != null) {
            Log.d(this.tag, "connect manager has been inited");
            return;
        }
        this.mmaService = MiuiMMAService.getInstance();
        if (this.mmaService != null) {
            MmaRegisterManager mmaRegisterManager = this.mmaService.getRegisterManager();
            if (mmaRegisterManager != null) {
                this.engine = mmaRegisterManager.getEngine();
                // A static field shared across the package. It is written only while it is still
                // null, so the first engine stored there stays.
                if (MmaCommandTools2.engine == null)
                    MmaCommandTools2.engine = this.engine;
                // When the engine is null, the method returns before the listener is added, and
                // serviceCallback stays null.
                if (this.engine == null) {
                    Log.e(this.tag, "get mEngineImpl failed");
                    return;
                }
                this.engine.addEventListener(this.eventListener);
                this.serviceCallback = new MmaServiceListener(this);
            } else {
                Log.e(this.tag, "error to get mEngineImpl");
            }
        } else {
            Log.e(this.tag, "error to get mMARegisterManager");
        }
    }

    /**
     * Looks up the engine's BluetoothDeviceInfo for the device and asks the BLE layer to disable
     * notification for it. Nothing happens when the engine, device or connect-device manager is
     * null.
     */
    public void disableNotification2(BluetoothDevice device) {
        if (this.engine != null && device != null && this.engine
                .getConnectDeviceManager() != null) {
            BluetoothDeviceInfo bluetoothDeviceInfo = this.engine.getConnectDeviceManager().getBluetoothDeviceInfo(device);
            this.engine.getBluetoothBle().disableNotification(bluetoothDeviceInfo);
        }
    }

    /**
     * Searches the engine's current connected list and compares addresses case-insensitively.
     * Returns null when no device or engine is present, or when nothing matches.
     */
    public BluetoothDeviceExt findConnectedDevice(BluetoothDevice device) {
        if (device != null && this.engine != null)
            for (BluetoothDeviceExt bluetoothDeviceExt : this.engine.getConnectedDevice()) {
                if (bluetoothDeviceExt != null && bluetoothDeviceExt.getAddress().equalsIgnoreCase(device.getAddress()))
                    return bluetoothDeviceExt;
            }
        return null;
    }

    public BluetoothEngineImpl getBluetoothEngine() {
        return this.engine;
    }

    /**
     * Searches the local tracked list under its lock. A null device or an empty list logs an error
     * and returns null.
     */
    public BluetoothDeviceExt findDeviceExt(BluetoothDevice device) {
        synchronized (this.connectedDevices) {
            if (device == null || this.connectedDevices == null || this.connectedDevices.size() == 0) {
                Log.e(this.tag, device + " " + this.connectedDevices);
                return null;
            }
            for (BluetoothDeviceExt bluetoothDeviceExt : (Vector<BluetoothDeviceExt>) this.connectedDevices) {
                if (bluetoothDeviceExt != null &&
                        device.getAddress().equalsIgnoreCase(bluetoothDeviceExt.getAddress()))
                    return bluetoothDeviceExt;
            }
            return null;
        }
    }

    /**
     * Same search, keyed by an address string. A null or empty address returns null.
     */
    public BluetoothDeviceExt findDeviceByAddress(String address) {
        synchronized (this.connectedDevices) {
            if (TextUtils.isEmpty(address) || this.connectedDevices == null || this.connectedDevices.size() == 0) {
                Log.e(this.tag, address + " " + this.connectedDevices);
                return null;
            }
            for (BluetoothDeviceExt bluetoothDeviceExt : (Vector<BluetoothDeviceExt>) this.connectedDevices) {
                if (bluetoothDeviceExt != null &&
                        address.equalsIgnoreCase(bluetoothDeviceExt.getAddress()))
                    return bluetoothDeviceExt;
            }
            return null;
        }
    }

    /**
     * Passes channel types 0 and 1 through and returns 2 for everything else, including an unknown
     * device. For example, channel -1 gives 2 here, while broadcastStatus maps -1 to 1.
     */
    public int getChannelKind(BluetoothDevice device) {
        BluetoothDeviceExt bluetoothDeviceExt = findConnectedDevice(device);
        if (bluetoothDeviceExt != null) {
            int channelType = bluetoothDeviceExt.getChannelType();
            if (channelType == 0)
                return 0;
            if (channelType == 1)
                return 1;
        }
        return 2;
    }

    /**
     * Returns true only for opcode 244 whose base packet response flag is 0 and whose param bytes
     * at index 1 and 2, combined by CHexConver.bytesToInt, equal 52. Any exception, such as a
     * failed cast or a param array shorter than three bytes, is printed and gives false.
     */
    public boolean isNoResponseCmd(CommandBase command) {
        try {
            if (command.getOpCode() == 244) {
                int responseFlag = ((NotifyDeviceConfigCmd) command).getBasePacketResponseFlag();
                Log.d(this.tag, "isNoNeedResponseCmd flag" + responseFlag);
                if (responseFlag == 0) {
                    NotifyDeviceConfigParam notifyDeviceConfigParam = ((NotifyDeviceConfigCmd) command).getParam();
                    if (notifyDeviceConfigParam != null) {
                        byte[] paramData = notifyDeviceConfigParam.getParamData();
                        Log.d(this.tag, "isNoNeedResponseCmd flag" + responseFlag + "paramData : [" + CHexConver.byte2HexStr(paramData, paramData.length) + "]");
                        if (CHexConver.bytesToInt(paramData[1], paramData[2]) == 52)
                            return true;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the service again first. When the engine, device or service is missing, it retries
     * initEngine and still registers if a service instance exists; otherwise it registers
     * directly. Both paths pass the fixed value 1 and serviceCallback.
     */
    public void registerDevice(BluetoothDevice device, int firstArg, int secondArg) {
        this.mmaService = MiuiMMAService.getInstance();
        if (this.engine == null || device == null || this.mmaService == null) {
            initEngine();
            Log.d(this.tag, "error " + this.engine + " " + device + " " + this.mmaService);
            if (this.mmaService != null)
                this.mmaService.registerSessionListener(device, firstArg, secondArg, 1, this.serviceCallback);
        } else {
            this.mmaService.registerSessionListener(device, firstArg, secondArg, 1, this.serviceCallback);
            Log.d(this.tag, " start to register the mma service ");
        }
    }

    /**
     * Does nothing unless both the engine and the service exist. For each tracked entry, it takes
     * the BLE device when the channel type is 0 and the EDR device otherwise, then calls
     * setDeviceFeature with 1 and true. After that it removes the listener and clears engine, so
     * methods that check engine do nothing afterwards. connectedDevices is not cleared. Any
     * exception is only logged.
     */
    public void release() {
        try {
            if (this.engine != null && this.mmaService != null) {
                synchronized (this.connectedDevices) {
                    if (this.connectedDevices != null && this.connectedDevices.size() != 0) {
                        for (BluetoothDeviceExt bluetoothDeviceExt : (Vector<BluetoothDeviceExt>) this.connectedDevices) {
                            BluetoothDevice bluetoothDevice;
                            if (bluetoothDeviceExt.getChannelType() == 0) {
                                bluetoothDevice = bluetoothDeviceExt.getBleDevice();
                            } else {
                                bluetoothDevice = bluetoothDeviceExt.getEdrDevice();
                            }
                            if (bluetoothDevice != null)
                                this.mmaService.setDeviceFeature(bluetoothDevice, 1, true);
                        }
                    }
                }
                this.engine.removeEventListener(this.eventListener);
                this.engine = null;
            }
        } catch (Exception exception) {
            Log.e(this.tag, "onDestroy(), is failed !");
        }
    }

    /**
     * Makes the same setDeviceFeature call as release, but for a single device and without needing
     * the engine.
     */
    public void removeDevice(BluetoothDevice device) {
        if (device != null &&
                this.mmaService != null)
            this.mmaService.setDeviceFeature(device, 1, true);
    }

    /**
     * Passes both flags to the BLE layer's LE connection-parameter update, using the engine's
     * BluetoothDeviceInfo for the device. Nothing happens when the engine, device or
     * connect-device manager is null.
     */
    public void requestConnectionParams(BluetoothDevice device, boolean updateFlag, boolean modeFlag) {
        if (this.engine != null && device != null && this.engine
                .getConnectDeviceManager() != null) {
            BluetoothDeviceInfo bluetoothDeviceInfo = this.engine.getConnectDeviceManager().getBluetoothDeviceInfo(device);
            this.engine.getBluetoothBle().RequestLeConnectionParamUpdate(bluetoothDeviceInfo, updateFlag, modeFlag);
        }
    }
}
