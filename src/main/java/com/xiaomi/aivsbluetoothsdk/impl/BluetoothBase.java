/*
 * Wraps the Android Bluetooth adapter for the SDK engine and turns adapter, profile and device
 * events into listener callbacks on the main thread. Adapter queries and commands go straight to
 * the BluetoothAdapter, with a null adapter giving false, null or a log entry instead of an
 * exception. Each on* event method wraps its arguments in a notifier Runnable and posts it to the
 * main Handler, so listeners run in posting order on that thread. The notifier tasks and
 * BluetoothStateReceiver read this object's state through the package-level static accessors.
 * Per-device virtual addresses are kept as hex strings in shared preferences, keyed by BLE
 * address.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.PreferencesHelper;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import sender.NewSendDataHandler;

public class BluetoothBase {
    private static final String TAG = "BluetoothBase";
    /**
     * Set by the static initializer below.
     */
    private static int mBootStatus;
    protected BluetoothAdapter mBluetoothAdapter;
    private BluetoothStateReceiver mBluetoothAdapterReceiver;
    /**
     * Raw list of IBluetoothEventListener, created lazily on the first add. ArrayList.add accepts
     * duplicates, so a listener added twice is held twice.
     */
    private ArrayList mBluetoothEventListenerSet;
    /**
     * At most one pending timeout; startConnectTimeoutTask cancels any earlier one before storing
     * the new task.
     */
    private ConnectTimeoutTask mConnectTimeoutTask;
    private BluetoothEngineImpl mEngineImpl;
    private boolean mHasBle = false;
    private byte[] mVirtualAddr = null;

    static {
        // Runs once, when the class is first loaded. A missing native library is logged instead of
        // thrown, so construction still proceeds.
        try {
            System.loadLibrary("xm_bluetooth");
        } catch (UnsatisfiedLinkError e) {
            mBootStatus = -1;
            XLog.e("mma bluetooth", "error " + e);
        }
        mBootStatus = 0;
    }

    /**
     * Stores the context in CommonUtil before anything else, because later calls here use
     * CommonUtil.getMainContext() and getMainHandler(). A missing adapter is only logged, and the
     * adapter-dependent methods check for null themselves.
     */
    public BluetoothBase(Context context, BluetoothEngineImpl engineImpl) {
        CommonUtil.setMainContext(context);
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (this.mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
        }
        this.mEngineImpl = engineImpl;
        this.mHasBle = context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    // Accessors used by the notifier tasks and the receiver of this package.
    static ArrayList getEventListenerSet(BluetoothBase base) {
        return base.mBluetoothEventListenerSet;
    }

    static ConnectTimeoutTask getConnectTimeoutTask(BluetoothBase base) {
        return base.mConnectTimeoutTask;
    }

    static BluetoothEngineImpl getEngineImpl(BluetoothBase base) {
        return base.mEngineImpl;
    }

    static boolean hasBle(BluetoothBase base) {
        return base.mHasBle;
    }

    static void callStopAllHandlerThread(BluetoothBase base) {
        base.stopAllHandlerThread();
    }

    static void callStopConnectTimeoutTask(BluetoothBase base) {
        base.stopConnectTimeoutTask();
    }

    @SuppressLint({"HardwareIds"})
    private static String getBluetoothMacAddress() {
        String bluetoothMacAddress = "";
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null) {
            try {
                Field mServiceField = defaultAdapter.getClass().getDeclaredField("mService");
                mServiceField.setAccessible(true);
                Object bluetoothManagerService = mServiceField.get(defaultAdapter);
                if (bluetoothManagerService != null) {
                    bluetoothMacAddress = (String) bluetoothManagerService.getClass().getMethod("getAddress", new Class[0]).invoke(bluetoothManagerService, new Object[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "getAddress", e);
                XLog.i(TAG, "-getBluetoothMacAddress- bluetoothMacAddress : " + bluetoothMacAddress);
                return bluetoothMacAddress;
            }
        }
        XLog.i(TAG, "-getBluetoothMacAddress- bluetoothMacAddress : " + bluetoothMacAddress);
        return bluetoothMacAddress;
    }

    /**
     * Calls the hidden BluetoothAdapter.getConnectionState through reflection. The result is -1
     * when the adapter is null or the call throws, and that value fails the state check in
     * getSystemConnectedDeviceList.
     */
    private static int getBtAdapterConnectionState(BluetoothAdapter bluetoothAdapter) {
        int btA2dpConnectionState = -1;
        if (bluetoothAdapter != null) {
            try {
                Method action_connection_state_changed = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", new Class[0]);
                action_connection_state_changed.setAccessible(true);
                btA2dpConnectionState = ((Integer) action_connection_state_changed.invoke(bluetoothAdapter, new Object[0])).intValue();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "invoke getConnectionState exception", e);
            }
        }
        XLog.i(TAG, "BluetoothAdapter state : " + btA2dpConnectionState);
        return btA2dpConnectionState;
    }

    /**
     * Calls the hidden BluetoothDevice.isConnected through reflection. A null device or any
     * reflection failure gives false, so that device is left out of the connected list.
     */
    private static boolean isDeviceConnected(BluetoothDevice bluetoothDevice) {
        boolean connected = false;
        if (bluetoothDevice != null) {
            try {
                Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected", new Class[0]);
                isConnected.setAccessible(true);
                connected = ((Boolean) isConnected.invoke(bluetoothDevice, new Object[0])).booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "invoke isConnected exception", e);
                return connected;
            }
        }
        return connected;
    }

    /**
     * Shuts down both kinds of send handler on every connected device and clears the references,
     * so a later connection has to create fresh ones. An empty or null device list does nothing.
     */
    private void stopAllHandlerThread() {
        List<BluetoothDeviceInfo> deviceInfoList = this.mEngineImpl.getConnectDeviceManager().getConnectedDevices();
        if (deviceInfoList != null && deviceInfoList.size() != 0) {
            for (BluetoothDeviceInfo info : deviceInfoList) {
                DataHandler handler = info.getSendDataHandler();
                if (handler != null) {
                    handler.stopDataHandler();
                    info.setSendDataHandler(null);
                }
                NewSendDataHandler sendDataH = info.getNewSendDataHandler();
                if (sendDataH != null) {
                    sendDataH.release();
                    info.setNewSendDataHandler(null);
                }
            }
        }
    }

    /**
     * Removes the pending task from the main handler before dropping the reference, so it can no
     * longer fire. Calling this when nothing is pending does nothing.
     */
    private void stopConnectTimeoutTask() {
        if (this.mConnectTimeoutTask != null) {
            CommonUtil.getMainHandler().removeCallbacks(this.mConnectTimeoutTask);
            this.mConnectTimeoutTask = null;
            XLog.d(TAG, "stop connect timeout task.");
        }
    }

    private void unregisterBaseReceiver() {
        if (this.mBluetoothAdapterReceiver != null) {
            CommonUtil.getMainContext().unregisterReceiver(this.mBluetoothAdapterReceiver);
            this.mBluetoothAdapterReceiver = null;
        }
    }

    /**
     * Returns false for a null listener. Otherwise it returns the result of ArrayList.add, which
     * is true even for a duplicate.
     */
    public boolean addBluetoothEventLister(IBluetoothEventListener listener) {
        if (listener == null) {
            return false;
        }
        if (this.mBluetoothEventListenerSet == null) {
            this.mBluetoothEventListenerSet = new ArrayList();
        }
        return this.mBluetoothEventListenerSet.add(listener);
    }

    public boolean cancelDiscovery() {
        if (this.mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return this.mBluetoothAdapter.cancelDiscovery();
    }

    public boolean deviceEqual(BluetoothDevice deviceA, BluetoothDevice deviceB) {
        // Compares only the address strings. A null on either side gives false, even when both are
        // null.
        return deviceA != null && deviceB != null && deviceA.getAddress().equals(deviceB.getAddress());
    }

    /**
     * When the adapter is already off, no disable request is sent but a disabled status is still
     * posted and true is returned. False comes back only when a disable request is refused.
     */
    public boolean disableBluetooth() {
        if (this.mBluetoothAdapter == null) {
            return false;
        }
        if (this.mBluetoothAdapter.isEnabled() && !this.mBluetoothAdapter.disable()) {
            return false;
        }
        onAdapterStatus(false, this.mHasBle);
        return true;
    }

    /**
     * Three outcomes post a status. A null adapter posts disabled. An adapter that is already on
     * posts enabled at once. A refused enable request posts disabled. An accepted request posts
     * nothing here, leaving the adapter's STATE_CHANGED broadcast to the registered receiver. The
     * method returns true whenever no exception is thrown, including when the request is refused.
     */
    public boolean enableBluetooth() {
        if (this.mBluetoothAdapter == null) {
            XLog.i(TAG, "-enableSystemBluetooth- mBluetoothAdapter is null.");
            onAdapterStatus(false, this.mHasBle);
            return false;
        }
        try {
            if (this.mBluetoothAdapter.isEnabled()) {
                onAdapterStatus(true, this.mHasBle);
            } else if (!this.mBluetoothAdapter.enable()) {
                onAdapterStatus(false, this.mHasBle);
            }
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "SaveFile IOException", e);
            return false;
        }
    }

    /**
     * Unregisters the broadcast receiver when the object is finalized, so the context does not
     * keep a receiver pointing at this instance.
     */
    @Override
    protected void finalize() throws Throwable {
        unregisterBaseReceiver();
        super.finalize();
    }

    public BluetoothLeScanner getBluetoothLeScanner() {
        if (this.mBluetoothAdapter != null) {
            return this.mBluetoothAdapter.getBluetoothLeScanner();
        }
        XLog.e(TAG, "this device is not supported bluetooth.");
        return null;
    }

    /**
     * Reads the hex string stored by setDeviceVirtualAddress under this BLE address and converts
     * it back to bytes. It returns null when nothing is stored.
     */
    public byte[] getDeviceVirtualAddress(String bleAddress) {
        String address = PreferencesHelper.getSharedPreferences(CommonUtil.getMainContext()).getString(bleAddress, null);
        if (address == null) {
            return null;
        }
        XLog.i(TAG, "Get Device bleAddress:" + bleAddress + " sVirtualAddress:" + address);
        return CHexConver.hexStringToByteArray(address);
    }

    public int getMaxConnectedAudioDevices() {
        // A fixed value; the adapter is never asked.
        return 2;
    }

    /**
     * Keeps bonded devices whose type is 2 (DEVICE_TYPE_LE) or 3 (DEVICE_TYPE_DUAL) and drops
     * classic-only devices. It returns null only when the adapter is missing; with no LE bonds the
     * list is empty.
     */
    public List getPairedBleDevices() {
        if (this.mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return null;
        }
        List<BluetoothDevice> leDevices = new ArrayList();
        for (BluetoothDevice device : this.mBluetoothAdapter.getBondedDevices()) {
            int deviceType = device.getType();
            if (deviceType == 2 || deviceType == 3) {
                leDevices.add(device);
            }
        }
        return leDevices;
    }

    /**
     * Copies the bonded set into a new list, so callers can change the result without touching the
     * adapter's set. It returns null when the adapter is missing.
     */
    public List getPairedDevices() {
        List<BluetoothDevice> devices = new ArrayList();
        if (this.mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return null;
        }
        if (this.mBluetoothAdapter.getBondedDevices() != null) {
            devices.addAll(this.mBluetoothAdapter.getBondedDevices());
        }
        return devices;
    }

    /**
     * Builds a 4-byte phone address once and caches it in mVirtualAddr, so later calls return the
     * cached array. The first choice is the last four bytes of the local MAC. Example:
     * AA:BB:CC:DD:EE:FF becomes CC DD EE FF, copied from offset 2. An empty address, or the fixed
     * 02:00:00:00:00:00 value, skips this step. A short parse does too. The fallback is the first
     * four bytes of the engine config entry rcsp.ble.virtualAddress.
     */
    public byte[] getPhoneVirtualAddress() {
        if (CommonUtil.getMainContext() == null) {
            XLog.w(TAG, "main context is null. error");
            return null;
        } else if (this.mVirtualAddr == null || this.mVirtualAddr.length != 4) {
            String coderAddr = getBluetoothMacAddress();
            if (!(TextUtils.isEmpty(coderAddr) || coderAddr.equals("02:00:00:00:00:00"))) {
                byte[] addressArr = CHexConver.addressCovertToByteArray(coderAddr);
                if (!(addressArr == null || addressArr.length < 6)) {
                    this.mVirtualAddr = new byte[4];
                    System.arraycopy(addressArr, 2, this.mVirtualAddr, 0, 4);
                    XLog.i(TAG, "-getPhoneVirtualAddress- get edr mac addr : " + coderAddr + "virtual Addr: " + CHexConver.byte2HexStr(this.mVirtualAddr, this.mVirtualAddr.length));
                }
            }
            // Runs whether or not the MAC step worked. Unless that step produced four bytes, the
            // config value becomes the cached address.
            if (this.mVirtualAddr == null || this.mVirtualAddr.length != 4) {
                this.mVirtualAddr = new byte[4];
                System.arraycopy(this.mEngineImpl.getBluetoothConfig().getBytes("rcsp.ble.virtualAddress"), 0, this.mVirtualAddr, 0, 4);
            }
            XLog.i(TAG, "-getCachePhoneVirtualAddress- mVirtualAddr : " + CHexConver.byte2HexStr(this.mVirtualAddr, this.mVirtualAddr.length));
            return this.mVirtualAddr;
        } else {
            XLog.i(TAG, "-getPhoneVirtualAddress- mVirtualAddr : " + CHexConver.byte2HexStr(this.mVirtualAddr, this.mVirtualAddr.length));
            return this.mVirtualAddr;
        }
    }

    /**
     * Also needs the main context because the proxy is bound to it. Otherwise it returns the
     * adapter's own result, and the profile proxy arrives later through the listener.
     */
    public boolean getProfileProxy(BluetoothProfile.ServiceListener listener, int profile) {
        if (this.mBluetoothAdapter == null || CommonUtil.getMainContext() == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return this.mBluetoothAdapter.getProfileProxy(CommonUtil.getMainContext(), listener, profile);
    }

    /**
     * Fetches the default adapter again if none was found at construction. An empty address, a
     * missing adapter, or an address the adapter rejects, for which getRemoteDevice throws, all
     * give null.
     */
    public BluetoothDevice getRemoteDevice(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        if (this.mBluetoothAdapter == null) {
            this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (this.mBluetoothAdapter == null) {
            return null;
        }
        BluetoothDevice device = null;
        try {
            device = this.mBluetoothAdapter.getRemoteDevice(address);
            return device;
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "getRemoteDevice Exception " + e.getMessage() + "\n targetAddress:" + address, e);
            return device;
        }
    }

    /**
     * Uses a freshly fetched default adapter, not the field. The list is built only when the
     * reflected adapter state is 2 (STATE_CONNECTED) or 0 (STATE_DISCONNECTED). Any other value
     * gives null, including -1 from a failed reflection call or a missing adapter, and
     * transitional states. Each bonded device is then checked with isDeviceConnected.
     */
    public List getSystemConnectedDeviceList() {
        List list = new ArrayList();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            int btAdapterState = getBtAdapterConnectionState(mBluetoothAdapter);
            if (!(btAdapterState == 2 || btAdapterState == 0)) {
                return null;
            }
            Set<BluetoothDevice> btDevices = mBluetoothAdapter.getBondedDevices();
            XLog.i(TAG, "-getSystemConnectedBtDeviceList- devices:" + btDevices.size());
            for (BluetoothDevice device : btDevices) {
                boolean isConnected = isDeviceConnected(device);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("-getSystemConnectedBtDeviceList- bound device:");
                stringBuilder.append(device == null ? "null" : device.getName());
                stringBuilder.append(", isConnected : ");
                stringBuilder.append(isConnected);
                XLog.i(TAG, stringBuilder.toString());
                if (isConnected) {
                    list.add(device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "getSystemConnectedBtDeviceList", e);
        }
        // Callers get null instead of an empty list, both when no bonded device is connected and
        // when an exception stopped the loop before anything was added.
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Fetches the default adapter again if it is missing. A null main context also gives false,
     * because later calls need that context.
     */
    public boolean isBluetoothEnabled() {
        if (this.mBluetoothAdapter == null) {
            this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (this.mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
        }
        return this.mBluetoothAdapter != null && CommonUtil.getMainContext() != null && this.mBluetoothAdapter.isEnabled();
    }

    public boolean isDiscovering() {
        if (this.mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return this.mBluetoothAdapter.isDiscovering();
    }

    /**
     * contains relies on BluetoothDevice.equals, which compares addresses, so any instance for the
     * same address matches.
     */
    public boolean isSystemConnectedDeviceListContainDevice(BluetoothDevice device) {
        List sysConnectedDeviceList = getSystemConnectedDeviceList();
        return (sysConnectedDeviceList == null || sysConnectedDeviceList.size() == 0 || !sysConnectedDeviceList.contains(device)) ? false : true;
    }

    /**
     * True as soon as one connected device has type 1 (DEVICE_TYPE_CLASSIC). Dual-mode devices
     * (type 3) do not count.
     */
    public boolean isSystemConnectedDeviceListContainEdrDevice() {
        List sysConnectedDeviceList = getSystemConnectedDeviceList();
        if (sysConnectedDeviceList != null && sysConnectedDeviceList.size() != 0) {
            Iterator it = sysConnectedDeviceList.iterator();
            while (it.hasNext()) {
                if (((BluetoothDevice) it.next()).getType() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each notifier method below copies its arguments into a Runnable and posts it to the main
     * Handler, so listeners are called later on the main thread, in posting order. The caller may
     * be on any thread.
     */
    protected void onA2dpStatus(BluetoothDeviceExt device, int profileState) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable a2dpStatusNotifier = new A2dpStatusNotifier(this, device, profileState);
        mainHandler.post(a2dpStatusNotifier);
    }

    protected void onActiveDeviceChanged(BluetoothDevice device) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable activeDeviceNotifier = new ActiveDeviceNotifier(this, device);
        mainHandler.post(activeDeviceNotifier);
    }

    protected void onAdapterStatus(boolean enabled, boolean secondaryState) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable adapterStatusNotifier = new AdapterStatusNotifier(this, enabled, secondaryState);
        mainHandler.post(adapterStatusNotifier);
    }

    protected void onBleStatus(BluetoothDeviceExt device, int profileState) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable bleStatusNotifier = new BleStatusNotifier(this, device, profileState);
        mainHandler.post(bleStatusNotifier);
    }

    protected void onBondStatus(BluetoothDeviceExt device, int profileState) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable bondStatusNotifier = new BondStatusNotifier(this, device, profileState);
        mainHandler.post(bondStatusNotifier);
    }

    protected void onConnection(BluetoothDeviceExt device, int profileState) {
        XLog.e(TAG, "onConnection Find device :" + device + "status:" + profileState);
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable connectionStatusNotifier = new ConnectionStatusNotifier(this, profileState, device);
        mainHandler.post(connectionStatusNotifier);
    }

    protected void onDeviceCommand(BluetoothDeviceExt device, CommandBase command) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable deviceCommandNotifier = new DeviceCommandNotifier(this, device, command);
        mainHandler.post(deviceCommandNotifier);
    }

    protected void onDeviceData(BluetoothDeviceExt device, byte[] data) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable deviceDataNotifier = new DeviceDataNotifier(this, device, data);
        mainHandler.post(deviceDataNotifier);
    }

    protected void onDeviceUuidsDiscovery(BluetoothDeviceInfo deviceInfo, ParcelUuid[] uuids) {
        CommonUtil.getMainHandler().post(new UuidDiscoveryTask(this, deviceInfo, uuids));
    }

    public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] data) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable deviceVoiceDataNotifier = new DeviceVoiceDataNotifier(this, device, data);
        mainHandler.post(deviceVoiceDataNotifier);
    }

    protected void onDiscovery(BluetoothDeviceExt device) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable discoveryNotifier = new DiscoveryNotifier(this, device);
        mainHandler.post(discoveryNotifier);
    }

    protected void onDiscoveryStatus(boolean enabled, boolean secondaryState) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable discoveryStatusNotifier = new DiscoveryStatusNotifier(this, enabled, secondaryState);
        mainHandler.post(discoveryStatusNotifier);
    }

    public void onError(BluetoothDeviceExt device, BaseError error) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable deviceErrorNotifier = new DeviceErrorNotifier(this, device, error);
        mainHandler.post(deviceErrorNotifier);
    }

    protected void onHfpStatus(BluetoothDeviceExt ext, int status) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable hfpStatusNotifier = new HfpStatusNotifier(this, ext, status);
        mainHandler.post(hfpStatusNotifier);
    }

    /**
     * The power mode is stored on the device before the post, so a listener reading the device
     * inside the callback already sees the new value.
     */
    protected void onPowerMode(BluetoothDeviceExt device, int powerMode) {
        device.setPowerMode(powerMode);
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable powerModeNotifier = new PowerModeNotifier(this, device, powerMode);
        mainHandler.post(powerModeNotifier);
    }

    protected void onSppStatus(BluetoothDeviceExt device, int profileState) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable sppStatusNotifier = new SppStatusNotifier(this, device, profileState);
        mainHandler.post(sppStatusNotifier);
    }

    protected void onSystemA2dpStatus(BluetoothDevice device, int profileState) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable systemA2dpStatusNotifier = new SystemA2dpStatusNotifier(this, device, profileState);
        mainHandler.post(systemA2dpStatusNotifier);
    }

    protected void onSystemHfpStatus(BluetoothDevice device, int profileState) {
        Handler mainHandler = CommonUtil.getMainHandler();
        Runnable systemHfpStatusNotifier = new SystemHfpStatusNotifier(this, device, profileState);
        mainHandler.post(systemHfpStatusNotifier);
    }

    /**
     * Registers at most one receiver; repeat calls do nothing until unregisterBaseReceiver clears
     * the field. The filter covers adapter state, bonding, pairing requests, UUID results, A2DP
     * connection, playing and active-device changes, headset connection and HFP active-device
     * changes, and ACL connect and disconnect. The receiver is registered as exported, so it also
     * accepts these broadcasts from other apps.
     */
    public void registerReceiver() {
        if (this.mBluetoothAdapterReceiver == null) {
            this.mBluetoothAdapterReceiver = new BluetoothStateReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            intentFilter.addAction("android.bluetooth.device.action.UUID");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
            intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.hfp.profile.action.ACTIVE_DEVICE_CHANGED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            CommonUtil.getMainContext().registerReceiver(this.mBluetoothAdapterReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Returns false when the list was never created. ArrayList.remove drops only the first match,
     * so a listener added twice must be removed twice.
     */
    public boolean removeBluetoothEventLister(IBluetoothEventListener listener) {
        if (listener == null || this.mBluetoothEventListenerSet == null) {
            return false;
        }
        return this.mBluetoothEventListenerSet.remove(listener);
    }

    /**
     * Deletes the preference entry keyed by this address, after which getDeviceVirtualAddress
     * returns null for it.
     */
    public void removeDeviceVirtualAddress(String address) {
        if (address != null) {
            XLog.i(TAG, "Remove DeviceVirtualAddress" + address);
            PreferencesHelper.remove(CommonUtil.getMainContext(), address);
        }
    }

    /**
     * Stores the bytes as a hex string under the BLE address, the form getDeviceVirtualAddress
     * reads back. A null array stores nothing and returns null.
     */
    public String setDeviceVirtualAddress(String bleAddress, byte[] virtualAddress) {
        String sVirtualAddress = null;
        if (virtualAddress != null) {
            sVirtualAddress = CHexConver.byte2HexStr(virtualAddress, virtualAddress.length);
            XLog.i(TAG, "Set Device bleAddress:" + bleAddress + " sVirtualAddress:" + sVirtualAddress);
            PreferencesHelper.putStringValue(CommonUtil.getMainContext(), bleAddress, sVirtualAddress);
        }
        return sVirtualAddress;
    }

    /**
     * Cancels any earlier timeout first, so only one connection attempt is timed at a time. The
     * task runs on the main handler after 60000 ms (60 seconds) unless stopConnectTimeoutTask
     * removes it first.
     */
    public void startConnectTimeoutTask(BluetoothDeviceExt mConnectingDevice) {
        stopConnectTimeoutTask();
        this.mConnectTimeoutTask = new ConnectTimeoutTask(this, mConnectingDevice);
        CommonUtil.getMainHandler().postDelayed(this.mConnectTimeoutTask, 60000);
    }

    public boolean startDiscovery() {
        if (this.mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return this.mBluetoothAdapter.startDiscovery();
    }

    /**
     * Uses the legacy LeScanCallback API. The same callback instance must be passed to stopLeScan
     * to end that scan.
     */
    public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        if (this.mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return this.mBluetoothAdapter.startLeScan(callback);
    }

    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        if (this.mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return;
        }
        this.mBluetoothAdapter.stopLeScan(callback);
    }
}
