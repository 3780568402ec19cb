/*
 * Wraps the platform Bluetooth adapter for an engine object and passes adapter and device events
 * on to registered listeners. Most public methods use the default adapter held in a field and
 * return false or null when there is none. Once registerReceiver has run, system broadcasts arrive
 * in an inner receiver. It looks up the engine's per-device info and calls the protected on*
 * dispatchers, most of which post a loop over a copy of the listener list to the main handler. At
 * most one connect-timeout task is pending at a time: a later connection report for the same
 * device cancels it, and if it fires it reports status 5 and asks the engine to disconnect. The
 * phone's virtual address is taken from its MAC or from config and cached in memory, while
 * per-device virtual addresses are kept in shared preferences keyed by BLE address.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.PreferencesHelper;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base for the engine's Bluetooth handling: adapter control, queries on bonded and connected
 * devices, virtual-address storage, main-thread event dispatch and the connect timeout.
 */
public class BluetoothBase {
    private static final String TAG = "BluetoothBase";
    private static int mBootStatus = 0;

    /**
     * Default adapter, null when the device has no Bluetooth; isBluetoothEnabled and
     * getRemoteDevice fetch it again while it is null, while the other adapter methods just log
     * and return false or null.
     */
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Set once at construction from the BLE system feature and passed unchanged into every
     * onAdapterStatus report from this class.
     */
    private boolean mHasBle = false;
    /**
     * Created on the first add. Because it is an ArrayList, adding the same listener twice makes
     * it receive each event twice, and one remove drops only one copy.
     */
    private ArrayList<IBluetoothEventListener> mBluetoothEventListenerSet;
    /**
     * Non-null only between registerReceiver and unregisterBaseReceiver; while set, it stops a
     * second registration.
     */
    private BluetoothAdapterReceiver mBluetoothAdapterReceiver;
    /**
     * Four-byte phone virtual address cached by getPhoneVirtualAddress; null until first computed.
     */
    private byte[] mVirtualAddr = null;

    /**
     * The one outstanding connect timeout; starting a new one cancels the old, so only the most
     * recently started device is timed.
     */
    private ConnectTimeoutTask mConnectTimeoutTask;

    /**
     * Engine supplying the connected-device manager, EDR helper, config and disconnect; the
     * receiver, onConnection, getPhoneVirtualAddress and the timeout task all dereference it.
     */
    private BluetoothEngineImpl mEngineImpl;

    /**
     * Stores the context through CommonUtil first, because isBluetoothEnabled, getProfileProxy,
     * the preference helpers and receiver registration all read the main context from there. A
     * missing adapter is only logged, so construction still succeeds on devices without Bluetooth.
     */
    public BluetoothBase(Context context, BluetoothEngineImpl engineImpl){
        CommonUtil.setMainContext(context);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
        }

        mEngineImpl = engineImpl;

        mHasBle = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Unregisters the broadcast receiver when the object is collected; registration itself happens
     * only through registerReceiver.
     */
    @Override
    protected void finalize() throws Throwable {
        unregisterBaseReceiver();
        super.finalize();
    }

    /**
     * Returns false for a null listener, otherwise the result of ArrayList.add, which is true;
     * duplicates are not filtered.
     */
    public boolean addBluetoothEventLister(IBluetoothEventListener listener) {
        if (listener != null) {
            if (mBluetoothEventListenerSet == null) {
                mBluetoothEventListenerSet = new ArrayList<IBluetoothEventListener>();
            }
            return mBluetoothEventListenerSet.add(listener);
        }
        return false;
    }

    /**
     * Returns false when the listener is null, when no listener was ever added, or when it is not
     * in the list.
     */
    public boolean removeBluetoothEventLister(IBluetoothEventListener listener) {
        if (listener != null && mBluetoothEventListenerSet != null) {
            return mBluetoothEventListenerSet.remove(listener);
        }
        return false;
    }

    /**
     * True only when a main context exists and the adapter is enabled. Fetching the default
     * adapter again here lets an adapter that was unavailable at construction be picked up later.
     */
    public boolean isBluetoothEnabled() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
        }
        if (CommonUtil.getMainContext() != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        }

        return false;
    }

    /**
     * Reports through listeners as well as the return value. An adapter that is already on posts
     * onAdapterStatus(true) at once, and a refused enable request posts false. An accepted request
     * posts nothing here, leaving the ON report to the receiver's ACTION_STATE_CHANGED branch once
     * registered. Returns true unless the adapter is missing or enable throws.
     */
    public boolean enableBluetooth() {
        boolean ret;
        if (mBluetoothAdapter == null) {
            XLog.i(TAG, "-enableSystemBluetooth- mBluetoothAdapter is null.");
            onAdapterStatus(false, mHasBle);
            ret = false;
        } else {
            try {
                ret = true;
                if (mBluetoothAdapter.isEnabled()) {
                    onAdapterStatus(true, mHasBle);
                } else {
                    if (!mBluetoothAdapter.enable()) {
                        onAdapterStatus(false, mHasBle);
                    }
                }
            } catch (Exception e) {
                XLog.e(TAG, "SaveFile IOException", e);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Posts onAdapterStatus(false) both when the adapter is already off and when disable is
     * accepted, so listeners may hear false again from the state-change broadcast. Returns false
     * only for a missing adapter or a refused request.
     */
    public boolean disableBluetooth() {
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()){
            onAdapterStatus(false, mHasBle);
            return true;
        }
        if (!mBluetoothAdapter.disable()) {
            return false;
        } else {
            onAdapterStatus(false, mHasBle);
        }
        return true;
    }

    public boolean isDiscovering() {
        if (mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return mBluetoothAdapter.isDiscovering();
    }

    /**
     * Returns the platform's result only; the receiver's filter has no found-device action, so
     * discovery results are not dispatched by this class.
     */
    public boolean startDiscovery() {
        if (mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return mBluetoothAdapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        if (mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return mBluetoothAdapter.cancelDiscovery();
    }

    /**
     * Uses the callback-style LE scan on the adapter; returns false when there is no adapter.
     */
    public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        if (mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return mBluetoothAdapter.startLeScan(callback);
    }

    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        if (mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return;
        }
        mBluetoothAdapter.stopLeScan(callback);
    }

    /**
     * Returns null below API 23 (M) as well as when there is no adapter, so callers must handle
     * null even on LE-capable hardware.
     */
    public BluetoothLeScanner getBluetoothLeScanner() {
        if (mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return null;
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            return mBluetoothAdapter.getBluetoothLeScanner();
        }
        return null;
    }

    /**
     * The proxy is delivered later through the listener; the boolean only says whether the request
     * was accepted, and it is false without an adapter or main context.
     */
    public boolean getProfileProxy(BluetoothProfile.ServiceListener listener, int profile) {
        if (mBluetoothAdapter == null || CommonUtil.getMainContext() == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return mBluetoothAdapter.getProfileProxy(CommonUtil.getMainContext(), listener, profile);
    }

    /**
     * Returns null without an adapter but an empty list when the adapter reports no bonded set, so
     * null and empty mean different things.
     */
    public List<BluetoothDevice> getPairedDevices() {
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        if (mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return null;
        }
        // The bonded set is copied into a fresh list, so the caller can change the result without
        // touching the adapter's set.
        if (mBluetoothAdapter.getBondedDevices() != null) {
            devices.addAll(mBluetoothAdapter.getBondedDevices());
        }
        return devices;
    }

    /**
     * Keeps bonded devices whose type is LE or dual mode; classic-only and unknown-type devices
     * are dropped.
     */
    public List<BluetoothDevice> getPairedBleDevices() {
        if (mBluetoothAdapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return null;
        }
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        Set<BluetoothDevice> Set = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : Set) {
            int deviceType = device.getType();
            if (deviceType == BluetoothDevice.DEVICE_TYPE_LE || deviceType == BluetoothDevice.DEVICE_TYPE_DUAL) {
                devices.add(device);
            }
        }

        return devices;
    }

    /**
     * Returns null for an empty or null address, for a missing adapter, or when the adapter
     * rejects the address string, because the exception from getRemoteDevice is caught and logged.
     */
    public BluetoothDevice getRemoteDevice(String address) {
        BluetoothDevice device = null;
        if (TextUtils.isEmpty(address)) {
        } else {
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (mBluetoothAdapter == null) {
            } else {
                try {
                    device = mBluetoothAdapter.getRemoteDevice(address);
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(TAG, "getRemoteDevice Exception " + e.getMessage()  + "\n targetAddress:" + address, e);
                }
            }
        }
        return device;
    }

    /**
     * Calls the adapter's getConnectionState by reflection with no arguments. Returns -1 for a
     * null adapter or when lookup, invocation or the int cast fails, so callers see -1 as an
     * unknown state.
     */
    private static int getBtAdapterConnectionState(BluetoothAdapter adapter) {
        int connectionState = -1;
        try {
            if (adapter != null) {
                Class clazz = BluetoothAdapter.class;
                Method method = clazz.getDeclaredMethod("getConnectionState", new Class[0]);
                method.setAccessible(true);
                Object object = method.invoke(adapter, new Object[0]);
                connectionState = (int)object;
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "invoke getConnectionState exception", e);
        }
        XLog.i(TAG, "BluetoothAdapter state : " + connectionState);
        return connectionState;
    }

    /**
     * Calls the device's isConnected by reflection; any failure or a null device yields false, so
     * a device that cannot be probed counts as not connected.
     */
    private static boolean isDeviceConnected(BluetoothDevice device) {
        boolean ret = false;
        try {
            if (device != null) {
                Class clazz = BluetoothDevice.class;
                Method method = clazz.getDeclaredMethod("isConnected", new Class[0]);
                method.setAccessible(true);
                Object object = method.invoke(device);
                ret = (boolean)object;
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "invoke isConnected exception", e);
        }
        return ret;
    }

    /**
     * Fetches the default adapter afresh instead of using the field. When the reflected state is
     * STATE_CONNECTED or STATE_DISCONNECTED, every bonded device is probed with isDeviceConnected
     * and kept if it reports true. Any other state, including -1, leaves the list empty. An empty
     * list is returned as null, so callers test for null, not size.
     */
    public List<BluetoothDevice> getSystemConnectedDeviceList() {
        List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            int state = getBtAdapterConnectionState(bluetoothAdapter);
            if (state == BluetoothAdapter.STATE_CONNECTED || state == BluetoothAdapter.STATE_DISCONNECTED) {
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                XLog.i(TAG, "-getSystemConnectedBtDeviceList- devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    boolean isConnected = isDeviceConnected(device);
                    XLog.i(TAG, "-getSystemConnectedBtDeviceList- bound device:" + ((device == null) ? "null" : device.getName()) + ", isConnected : " + isConnected);
                    if (isConnected) {
                        list.add(device);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "getSystemConnectedBtDeviceList", e);
        }
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * From API 23 (M) on, it reads the adapter's private mService field and calls that object's
     * getAddress by reflection; earlier versions use the public getAddress. The result stays the
     * empty string when there is no adapter, when the service field is null, or when reflection
     * throws.
     */
    private static String getBluetoothMacAddress() {
        String bluetoothMacAddress = "";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
                    mServiceField.setAccessible(true);
                    Object mService = mServiceField.get(bluetoothAdapter);
                    if (mService != null) {
                        java.lang.reflect.Method getAddressMethod = mService.getClass().getMethod("getAddress");
                        bluetoothMacAddress = (String) getAddressMethod.invoke(mService);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(TAG, "getAddress", e);
                }
            } else {
                bluetoothMacAddress = bluetoothAdapter.getAddress();
            }
        }

        XLog.i(TAG, "-getBluetoothMacAddress- bluetoothMacAddress : " + bluetoothMacAddress);
        return bluetoothMacAddress;
    }

    /**
     * Compares by address only, so two distinct objects for the same remote device count as equal;
     * false if either argument is null.
     */
    public boolean deviceEqual(BluetoothDevice dev1, BluetoothDevice dev2){
        return dev1 != null && dev2 != null && dev1.getAddress().equals(dev2.getAddress());
    }

    /**
     * Returns the cached four-byte array when present; the returned array is the cached field
     * itself, so changes by a caller change the cache. Returns null when no main context is set.
     */
    public byte[] getPhoneVirtualAddress() {
        if (CommonUtil.getMainContext() == null) {
            XLog.w(TAG, "main context is null. error");
            return null;
        }
        if (mVirtualAddr == null || mVirtualAddr.length != 4) {
            String bluetoothMacAddress = getBluetoothMacAddress();
            // The fixed value 02:00:00:00:00:00 is handled like an empty address, so neither leads
            // to a derived value and the config fallback below is used.
            if (!TextUtils.isEmpty(bluetoothMacAddress) && !bluetoothMacAddress.equals("02:00:00:00:00:00")) {
                byte[] macAddress = CHexConver.addressCovertToByteArray(bluetoothMacAddress);
                if (macAddress != null && macAddress.length >= 6) {
                    // Takes the four bytes at indexes 2 to 5 of the converted address; for a
                    // six-byte address these are its last four bytes.
                    mVirtualAddr = new byte[4];
                    System.arraycopy(macAddress, 2, mVirtualAddr, 0, 4);
                    XLog.i(TAG, "-getPhoneVirtualAddress- get edr mac addr : " + bluetoothMacAddress + "virtual Addr: " + CHexConver.byte2HexStr(mVirtualAddr, mVirtualAddr.length));
                }
            }

            // Reached whenever the MAC path produced nothing. The config entry
            // rcsp.ble.virtualAddress must hold at least four bytes, or the copy throws.
            if (mVirtualAddr == null || mVirtualAddr.length != 4) {
                mVirtualAddr = new byte[4];
                System.arraycopy(mEngineImpl.getBluetoothConfig().getBytes("rcsp.ble.virtualAddress"), 0, mVirtualAddr, 0, 4);
            }
            XLog.i(TAG, "-getCachePhoneVirtualAddress- mVirtualAddr : " + CHexConver.byte2HexStr(mVirtualAddr, mVirtualAddr.length));

            return mVirtualAddr;
        } else {
            XLog.i(TAG, "-getPhoneVirtualAddress- mVirtualAddr : " + CHexConver.byte2HexStr(mVirtualAddr, mVirtualAddr.length));
            return mVirtualAddr;
        }
    }

    /**
     * Reads the hex string that setDeviceVirtualAddress stored under the BLE address key and
     * converts it back to bytes; returns null when nothing is stored.
     */
    public byte[] getDeviceVirtualAddress(String bleAddress) {
        byte[] deviceVirtualAddr = null;
        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(CommonUtil.getMainContext());
        String sVirtualAddress = sharedPreferences.getString(bleAddress,null);
        if (sVirtualAddress != null){
            XLog.i(TAG, "Get Device bleAddress:" +bleAddress+" sVirtualAddress:" +sVirtualAddress);
            deviceVirtualAddr = CHexConver.hexStringToByteArray(sVirtualAddress);
        }
        return deviceVirtualAddr;
    }

    /**
     * Stores the bytes as a hex string keyed by the BLE address and returns that string; a null
     * array stores nothing and returns null. The same preferences are read by
     * getDeviceVirtualAddress and cleared by removeDeviceVirtualAddress.
     */
    public String setDeviceVirtualAddress(String bleAddress,byte[] virtualAddress) {
        String sVirtualAddress = null;
        if(virtualAddress != null) {
            sVirtualAddress = CHexConver.byte2HexStr(virtualAddress, virtualAddress.length);
            XLog.i(TAG, "Set Device bleAddress:" + bleAddress + " sVirtualAddress:" + sVirtualAddress);
            PreferencesHelper.putStringValue(CommonUtil.getMainContext(),bleAddress,sVirtualAddress);
        }
        return sVirtualAddress;
    }

    /**
     * A null address is ignored; otherwise the stored entry for that key is removed.
     */
    public void removeDeviceVirtualAddress(String bleAddress){
        if(bleAddress != null){
            XLog.i(TAG, "Remove DeviceVirtualAddress" +bleAddress);
            PreferencesHelper.remove(CommonUtil.getMainContext(),bleAddress);
        }
    }

    /**
     * True only if a device from getSystemConnectedDeviceList has classic type; dual-mode devices
     * do not count, and a null list gives false.
     */
    public boolean isSystemConnectedDeviceListContainEdrDevice() {
        List<BluetoothDevice> deviceList = getSystemConnectedDeviceList();
        if (deviceList == null || deviceList.size() == 0) {
            return false;
        }
        for (BluetoothDevice device : deviceList) {
            int type = device.getType();
            if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks membership with List.contains against the reflected connected list; false when that
     * list is null.
     */
    public boolean isSystemConnectedDeviceListContainDevice(BluetoothDevice device) {
        List<BluetoothDevice> deviceList = getSystemConnectedDeviceList();
        if (deviceList == null || deviceList.size() == 0) {
            return false;
        }
        return deviceList.contains(device);
    }

    /**
     * Fixed by platform level only: 1 below API 28 (P), 2 from P on, with no adapter query.
     */
    public int getMaxConnectedAudioDevices() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 1;
        }
        return 2;
    }

    /**
     * Like the dispatchers below, it posts to the main handler and loops over a copy of the
     * listener list, so a listener can add or remove listeners inside its callback without
     * disturbing the loop. The arguments are captured when the method is called.
     */
    protected void onAdapterStatus(final boolean bEnabled, final boolean bHasBle){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onAdapterStatus(bEnabled,bHasBle);
                    }
                }
            }
        });
    }

    /**
     * Forwards each discovered device to every listener on the main handler.
     */
    protected void onDiscovery(final BluetoothDeviceExt deviceExt){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onDiscovery(deviceExt);
                    }
                }
            }
        });
    }

    /**
     * Reports the start or end of a classic or LE discovery, as chosen by bBle, to every listener.
     */
    protected void onDiscoveryStatus(final boolean bBle,final boolean bStart){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onDiscoveryStatus(bBle, bStart);
                    }
                }
            }
        });
    }

    /**
     * Stores the power mode on the device object at once on the caller's thread, so it is set
     * before listeners are notified on the main handler.
     */
    protected  void onPowerMode(final BluetoothDeviceExt deviceExt,final int powerMode){
        deviceExt.setPowerMode(powerMode);
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onPowerMode(deviceExt,powerMode);
                    }
                }
            }
        });
    }

    protected void onBondStatus(final BluetoothDeviceExt deviceExt,final int status){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onBondStatus(deviceExt,status);
                    }
                }
            }
        });
    }

    /**
     * All work happens on the main handler, and the order of steps below matters for duplicate
     * suppression and timeout cancellation.
     */
    protected void onConnection(final BluetoothDeviceExt deviceExt,final int status){
        XLog.e(TAG, "onConnection Find device :" + deviceExt + "status:" + status);

        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // For status 4 or 2, fills an empty EDR name from the classic device's platform
                // name.
                if ((status == 4 || status == 2)
                        && deviceExt != null && TextUtils.isEmpty(deviceExt.getEdrName())
                        && deviceExt.getEdrDevice() != null) {
                    deviceExt.setEdrName(deviceExt.getEdrDevice().getName());
                }

                // For the same statuses, saves the device's virtual address under its BLE address
                // so getDeviceVirtualAddress can return it later.
                if ((status == 4 || status == 2)
                        && deviceExt != null && deviceExt.getBleAddress() != null
                        && deviceExt.getDeviceVirtualAddress() != null) {
                    setDeviceVirtualAddress(deviceExt.getBleAddress(), deviceExt.getDeviceVirtualAddress());
                }

                // The tracked info is read before its status is overwritten, because the duplicate
                // checks compare the new status with the stored one.
                BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt);
                boolean bAlreadyConnected = false;
                boolean bAlreadyDisConnected = false;
                if (deviceInfo != null) {
                    // A report of 4 while the stored channel status is 2 counts as already
                    // connected; a report of 0 while it is already 0 counts as already
                    // disconnected.
                    if (status == 4 &&
                            deviceInfo.getChannelStatus() == 2) {
                        bAlreadyConnected = true;
                    }

                    if (status == 0 &&
                            deviceInfo.getChannelStatus() == 0) {
                        bAlreadyDisConnected = true;
                    }

                    // The new status is stored even when the report is suppressed; statuses 5 and
                    // 0 also reset the auth stage to 0.
                    deviceInfo.setChannelStatus(status);
                    if (status == 5 || status == 0) {
                        deviceInfo.setAuthStage(0);
                    }
                } else {
                    XLog.e(TAG, "onConnection Find device :" + deviceExt + " failed.");
                }

                // Any status except 1 ends the pending timeout when the report is for the timed
                // device, matched by EDR or BLE address. This also covers the timeout's own
                // status-5 report, which clears the task reference.
                if (mConnectTimeoutTask != null
                        && deviceExt != null
                        && status != 1) {
                    if (deviceEqual(deviceExt.getEdrDevice(), mConnectTimeoutTask.getDeviceExt().getEdrDevice())
                            || deviceEqual(deviceExt.getBleDevice(), mConnectTimeoutTask.getDeviceExt().getBleDevice())) {
                        stopConnectTimeoutTask();
                    }
                }

                // Suppressed reports return only after the state updates and the timeout check
                // above, so listeners skip them but the bookkeeping still happens.
                if (bAlreadyConnected) {
                    XLog.d(TAG, "onConnection: already connected, not handle callback.");
                    return;
                }

                if (bAlreadyDisConnected) {
                    XLog.d(TAG, "onConnection: already disconnected, not handle callback.");
                    return;
                }

                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onConnection(deviceExt,status);
                    }
                }
            }
        });
    }

    /**
     * Forwards engine-level A2DP state for a tracked device, with the raw profile state from the
     * broadcast.
     */
    protected void onA2dpStatus(final BluetoothDeviceExt deviceExt,final int status){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onA2dpStatus(deviceExt,status);
                    }
                }
            }
        });
    }

    protected void onHfpStatus(final BluetoothDeviceExt deviceExt,final int status){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onHfpStatus(deviceExt,status);
                    }
                }
            }
        });
    }

    /**
     * Forwards A2DP state for any platform device, tracked or not.
     */
    protected void onSystemA2dpStatus(final BluetoothDevice device, final int status){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onSystemA2dpStatus(device,status);
                    }
                }
            }
        });
    }

    protected void onSystemHfpStatus(final BluetoothDevice device, final int status){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onSystemHfpStatus(device,status);
                    }
                }
            }
        });
    }

    /**
     * Plain forwarding of SPP channel state to every listener.
     */
    protected void onSppStatus(final BluetoothDeviceExt deviceExt,final int status){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onSppStatus(deviceExt,status);
                    }
                }
            }
        });
    }

    /**
     * Plain forwarding of BLE link state; the receiver calls it with 4 on ACL connect and 0 on ACL
     * disconnect.
     */
    protected void onBleStatus(final BluetoothDeviceExt deviceExt,final int status){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onBleStatus(deviceExt,status);
                    }
                }
            }
        });
    }

    /**
     * Forwards a parsed command from a device to every listener on the main handler.
     */
    protected void onDeviceCommand(final BluetoothDeviceExt deviceExt,final CommandBase cmd){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onDeviceCommand(deviceExt,cmd);
                    }
                }
            }
        });
    }

    protected void onDeviceData(final BluetoothDeviceExt deviceExt,final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onDeviceData(deviceExt,data);
                    }
                }
            }
        });
    }

    /**
     * Public like onError, so callers outside the subclass chain can push voice data through the
     * same main-handler dispatch.
     */
    public void onDeviceVoiceData(final BluetoothDeviceExt deviceExt, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onDeviceVoiceData(deviceExt,data);
                    }
                }
            }
        });
    }

    public void onError(final BluetoothDeviceExt deviceExt, final BaseError error){
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<IBluetoothEventListener>(mBluetoothEventListenerSet)) {
                        listener.onError(deviceExt,error);
                    }
                }
            }
        });
    }

    /**
     * Unlike the other dispatchers, UUID results go to the engine's EDR helper on the main
     * handler, not to listeners.
     */
    protected void onDeviceUuidsDiscovery(final BluetoothDeviceInfo deviceInfo, final ParcelUuid[] uuids) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mEngineImpl.getBluetoothEdr().onDeviceUuidsDiscovery(deviceInfo, uuids);
            }
        });
    }

    protected void onActiveDeviceChanged(final BluetoothDevice device) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(mBluetoothEventListenerSet)) {
                        listener.onActiveDeviceChanged(device);
                    }
                }
            }
        });
    }

    /**
     * Registers once on the main context; calling again while registered does nothing. Adapter
     * state, bond, UUID, A2DP and HFP connection, playing state, active-device and ACL events all
     * go to BluetoothAdapterReceiver.
     */
    public void registerReceiver() {
        if (mBluetoothAdapterReceiver == null) {
            mBluetoothAdapterReceiver = new BluetoothAdapterReceiver();
            IntentFilter adapterFilter = new IntentFilter();
            adapterFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            adapterFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                adapterFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            }
            adapterFilter.addAction(BluetoothDevice.ACTION_UUID);
            adapterFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            adapterFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
            // The active-device actions are given as literal strings, and the receiver's switch
            // matches the same literals.
            adapterFilter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
            adapterFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            adapterFilter.addAction("android.bluetooth.hfp.profile.action.ACTIVE_DEVICE_CHANGED");
            adapterFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            adapterFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            CommonUtil.getMainContext().registerReceiver(mBluetoothAdapterReceiver, adapterFilter);
        }
    }

    /**
     * Clears the field so that registerReceiver can register again later.
     */
    private void unregisterBaseReceiver() {
        if (mBluetoothAdapterReceiver != null) {
            CommonUtil.getMainContext().unregisterReceiver(mBluetoothAdapterReceiver);
            mBluetoothAdapterReceiver = null;
        }
    }

    /**
     * Replaces any pending timeout and schedules a new one on the main handler after 1 * 60 * 1000
     * = 60000 ms, one minute.
     */
    public void startConnectTimeoutTask(final BluetoothDeviceExt deviceExt) {
        stopConnectTimeoutTask();
        mConnectTimeoutTask = new ConnectTimeoutTask(deviceExt);
        CommonUtil.getMainHandler().postDelayed(mConnectTimeoutTask, 1 * 60 * 1000);
    }

    /**
     * Removes the pending callback and forgets the task; does nothing when none is pending.
     */
    private void stopConnectTimeoutTask() {
        if (mConnectTimeoutTask != null) {
            CommonUtil.getMainHandler().removeCallbacks(mConnectTimeoutTask);
            mConnectTimeoutTask = null;
            XLog.d(TAG, "stop connect timeout task.");
        }
    }

    /**
     * Maps system broadcasts to this class's dispatchers, asking the engine's device manager which
     * devices are tracked.
     */
    private class BluetoothAdapterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Intents without an action are ignored.
            if ((intent == null) || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            String action = intent.getAction();

            switch (action) {
                // Reads the adapter's current state instead of the intent extra, and reports only
                // STATE_OFF and STATE_ON, so the turning-on and turning-off phases produce no
                // callback.
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    if (mBluetoothAdapter != null) {
                        int state = mBluetoothAdapter.getState();
                        XLog.i(TAG, "recv action : ACTION_STATE_CHANGED, state : " + state);
                        if (BluetoothAdapter.STATE_OFF == state) {
                            onAdapterStatus(false, mHasBle);
                        } else if (BluetoothAdapter.STATE_ON == state) {
                            onAdapterStatus(true, mHasBle);
                        }
                    }
                    break;
                }
                // Bond changes reach listeners only for devices the manager tracks; the info's
                // type and the bond reason extra, which defaults to 0, are refreshed first.
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        int bondState = device.getBondState();
                        BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);

                        if (deviceInfo != null) {
                            deviceInfo.setType(device.getType());
                            deviceInfo.setBondReason(intent.getIntExtra("android.bluetooth.device.extra.REASON", 0));
                            XLog.d(TAG, "name: " + device.getName() + " type: " + device.getType() + " address: " + device.getAddress() + " bond state: " + bondState + " bond reason: " + deviceInfo.getBondReason());
                            onBondStatus(deviceInfo.getDeviceExt(),bondState);
                        }
                    }
                    break;
                }
                // HFP changes go to onHfpStatus only for tracked devices, but onSystemHfpStatus is
                // sent for every device; the state is -1 if the extra is missing.
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED: {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device!=null) {
                        try {
                            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                            BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
                            if (deviceInfo != null) {
                                XLog.i(TAG, "onReceive: hfp ACTION_CONNECTION_STATE_CHANGED device : " + deviceInfo.getName() + ", state : " + state);
                                onHfpStatus(deviceInfo.getDeviceExt(), state);
                            }
                            onSystemHfpStatus(device,state);
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.e(TAG, "onReceive: hfp ACTION_CONNECTION_STATE_CHANGED "+e.getMessage(),e);
                        }
                    }
                    break;
                }
                // Same split as HFP: tracked devices get onA2dpStatus, and every device gets
                // onSystemA2dpStatus, with -1 when the state extra is missing.
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED: {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        try {
                            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                            BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
                            if (deviceInfo != null) {
                                XLog.i(TAG, "onReceive: a2dp ACTION_CONNECTION_STATE_CHANGED device : " + deviceInfo.getName() + ", state : " + state);
                                onA2dpStatus(deviceInfo.getDeviceExt(), state);
                            }
                            onSystemA2dpStatus(device, state);
                        } catch (Exception e){
                            e.printStackTrace();
                            XLog.e(TAG, "onReceive: a2dp ACTION_CONNECTION_STATE_CHANGED "+e.getMessage(),e);
                        }
                    }
                    break;
                }
                // Untracked devices are skipped after refreshing nothing. A missing UUID extra is
                // still reported as a null array, so the EDR helper learns that the query ended
                // without results. Otherwise each parcelable is turned into a ParcelUuid through
                // its string form.
                case BluetoothDevice.ACTION_UUID: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                        BluetoothDeviceInfo bluetoothDevice = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
                        if (bluetoothDevice == null) {
                            XLog.w(TAG, "onReceive: ACTION_UUID no device :" + device.getAddress() + "on list");
                            return;
                        } else {
                            bluetoothDevice.setType(device.getType());
                        }
                        if (uuidExtra == null) {
                            onDeviceUuidsDiscovery(bluetoothDevice, null);
                            XLog.i(TAG, "onReceive: ACTION_UUID no uuids");
                            return;
                        }
                        ParcelUuid[] uuids = new ParcelUuid[uuidExtra.length];
                        for (int i = 0; i < uuidExtra.length; i++) {
                            uuids[i] = ParcelUuid.fromString(uuidExtra[i].toString());
                            XLog.i(TAG, "onReceive: ACTION_UUID " + uuids[i].toString());
                        }
                        onDeviceUuidsDiscovery(bluetoothDevice, uuids);
                    }
                    break;
                }
                // For untracked devices a new BluetoothDeviceInfo is built, so LE and dual-mode
                // devices still produce onBleStatus with status 4; classic-only ACL connections
                // produce no callback.
                case BluetoothDevice.ACTION_ACL_CONNECTED: {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
                        if (deviceInfo == null) {
                            XLog.i(TAG, "onConnection Find device :" + device + " not exist.");
                            deviceInfo = new BluetoothDeviceInfo(device);
                        }
                        XLog.i(TAG, "onReceive: ACTION_ACL_CONNECTED,  device : " + deviceInfo);
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE
                                || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                            onBleStatus(deviceInfo.getDeviceExt(), 4);
                        }
                    }
                    break;
                }
                // Only tracked devices are handled. LE or dual-mode links report onBleStatus 0,
                // and classic or dual-mode links reset the EDR connecting state, so a dual-mode
                // device gets both.
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:{
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if(device!=null) {
                        XLog.w(TAG, "onReceive: ACTION_ACL_DISCONNECTED, device:" + device.getName()+" type:"+device.getType());
                        BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
                        if (deviceInfo != null) {
                            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE
                                    || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                                onBleStatus(deviceInfo.getDeviceExt(), 0);
                            }

                            if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC
                                    || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                                mEngineImpl.getBluetoothEdr().resetEdrConnectingStatus(deviceInfo.getDeviceExt());
                            }
                        }
                    }
                    break;
                }
                // Playing-state changes are only logged.
                case BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED:
                {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if(device!=null) {
                        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,-1);
                        XLog.w(TAG, "onReceive: ACTION_PLAYING_STATE_CHANGED, device:" + device.getName()+" state:"+state);
                    }
                    break;
                }
                // The HFP active-device change is only logged.
                case "android.bluetooth.hfp.profile.action.ACTIVE_DEVICE_CHANGED":{
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        XLog.w(TAG, "onReceive: HFP_ACTION_ACTIVE_DEVICE_CHANGED, device:" + device.getName()+" type:"+device.getType());
                    }
                    break;
                }
                // The A2DP active-device change is forwarded to listeners through
                // onActiveDeviceChanged.
                case "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED":{
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        XLog.w(TAG, "onReceive: A2DP_ACTION_ACTIVE_DEVICE_CHANGED, device:" + device.getName() + " type:" + device.getType());
                        onActiveDeviceChanged(device);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Runs once when the timeout fires. It sets failure reason 772 and reports status 5 through
     * onConnection, whose posted run clears the task reference. It then asks the engine to
     * disconnect the channel, so any late status-4 report for this attempt arrives after the
     * failure. A null device makes it a no-op.
     */
    private class ConnectTimeoutTask implements Runnable {
        private BluetoothDeviceExt deviceExt;

        private ConnectTimeoutTask(BluetoothDeviceExt deviceExt){
            this.deviceExt = deviceExt;
        }

        public BluetoothDeviceExt getDeviceExt() {
            return deviceExt;
        }

        @Override
        public void run() {
            if (deviceExt != null) {
                XLog.w(TAG, "-ConnectTaskTimeout- connect timeout, deviceExt : " + deviceExt.getName());
                deviceExt.setFailedReason(772);
                onConnection(deviceExt, 5);
                mEngineImpl.disconnectChannel(deviceExt);

                //reset status
                mEngineImpl.getBluetoothEdr().resetEdrConnectingStatus(deviceExt);
            }
        }
    }
}
