/*
 * Manages the classic Bluetooth (A2DP and headset) side of device connections: it obtains A2DP and
 * headset profile proxies, starts and tears down profile connections, and turns profile status
 * changes into SDK-level connection, failure, retry and power-mode reports. A connection attempt
 * starts in startConnectEdrDevice, which records the device in mCurrentConnectingEdrDevice;
 * connectEdrProfile then pairs, fetches SDP UUIDs or calls connectByProfiles, and UUID results
 * come back through onDeviceUuidsDiscovery to continue. Status events arrive through the engine
 * listener, are stored on the BluetoothDeviceInfo by the A2DP and HFP handlers, and are judged in
 * notifyEdrConnectStatus. A delayed main-thread runnable reports failure if no profile status
 * arrives in time. Most profile actions are invoked through reflection on the proxy classes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.constant.ErrorCode;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.ICustomizeCommWay;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * define all of classic bluetooth methods.
 */
public class BluetoothEdr {
    private static final String TAG = "BluetoothEdr";

    /**
     * Delay in milliseconds before a pending connect-failure runnable reports the device as
     * disconnected; any A2DP or HFP status for that device cancels it first.
     */
    private static final long DELAY_WAITING_TIME = 5000;
    private BluetoothEngineImpl mEngineImpl;
    // 蓝牙协议相关类变量
    private boolean isRequestUuid;
    /**
     * The one device whose classic connection is in progress, or null. Later callbacks compare
     * devices against it to decide whether an event belongs to the pending attempt;
     * resetEdrConnectingStatus clears it.
     */
    private BluetoothDeviceInfo mCurrentConnectingEdrDevice;
    /**
     * Both proxies stay null until the service listener receives them, which happens some time
     * after getProfileProxy is called, and return to null when the service disconnects. Every
     * method that uses them checks for null first.
     */
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothHeadset mBluetoothHfp;

    /**
     * At most one failure runnable is pending at a time; callbackClassicDeviceConnectFailed
     * replaces any earlier one and the runnable clears this field when it runs.
     */
    private CallbackClassicBluetoothFailed mCallbackClassicBluetoothFailed;

    /**
     * Receives the profile proxies asynchronously; until onServiceConnected runs, status queries
     * return the non-state codes or empty lists produced by the null checks below.
     */
    private BluetoothProfile.ServiceListener mBTServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
            XLog.i(TAG, "------------onServiceConnected--------profile=" + profile);
            // Only A2DP and HEADSET proxies are kept; other profiles reported here are ignored.
            if (BluetoothProfile.A2DP == profile) {
                mBluetoothA2dp = (BluetoothA2dp) proxy;
            } else if (BluetoothProfile.HEADSET == profile) {
                mBluetoothHfp = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(final int profile) {
            XLog.i(TAG, "------------onServiceDisconnected--------");
            // Whichever profile service goes away, both the A2DP and HFP statuses of every device
            // in the connected list are reset to disconnected, because the cached values can no
            // longer be confirmed.
            if (BluetoothProfile.A2DP == profile) {
                mBluetoothA2dp = null;
            } else if (BluetoothProfile.HEADSET == profile) {
                mBluetoothHfp = null;
            }
            for (BluetoothDeviceInfo device : mEngineImpl.getConnectDeviceManager().getConnectedDevices()) {
                device.setA2dpStatus(BluetoothProfile.STATE_DISCONNECTED);
                device.setHfpStatus(BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    };



    /**
     * Listener registered with the engine in the constructor; only bond, A2DP and HFP events are
     * handled, all other callbacks do nothing.
     */
    private IBluetoothEventListener mIBluetoothCallback = new IBluetoothEventListener() {
        @Override
        public void onDiscoveryStatus(boolean supported, boolean scanning) {
        }

        @Override
        public void onDiscovery(BluetoothDeviceExt device) {
        }

        @Override
        public void onAdapterStatus(boolean enabled, boolean supported) {
        }

        @Override
        public void onBondStatus(BluetoothDeviceExt device, int status) {
            // Only a bond removal (BOND_NONE) is acted on; bonding and bonded events fall through.
            if (device != null && status == BluetoothDevice.BOND_NONE) {
                // For a BLE-type device whose type equals the A2DP constant, losing the bond tears
                // down its classic link if A2DP still reports it connected; the connecting state
                // is not touched in this branch.
                if (device.isUseBleType() && device.getType() == BluetoothProfile.A2DP){
                    BluetoothDevice edrDevice = device.getEdrDevice();
                    if (edrDevice != null) {
                        if (isConnectedByProfile(edrDevice) == BluetoothProfile.STATE_CONNECTED) {
                            XLog.w(TAG, "-onBondStatus- disconnectEdrDevice");
                            disconnectEdrDevice(edrDevice);
                        }
                    }
                } else {
                    // Otherwise the bond loss only matters when this device was the pending
                    // classic connection; resetEdrConnectingStatus both checks that and clears the
                    // pending device.
                    if (resetEdrConnectingStatus(device)) {
                        if (device.getType() == BluetoothProfile.HEALTH ||
                                device.getType() == BluetoothProfile.HEADSET) {
                            // ORs 0x200 into the bond failure reason before reporting connection
                            // status 0, so the caller receives both bits; e.g. a bond reason of
                            // 0x01 becomes 0x201.
                            device.setFailedReason(device.getBondReason() | 0x200);
                            mEngineImpl.getBluetoothBase().onConnection(device, 0);
                        }
                    }
                }
            }
        }

        @Override
        public void onBleStatus(BluetoothDeviceExt device, int status) {
        }

        @Override
        public void onSppStatus(BluetoothDeviceExt device, int status) {
        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt device, int status) {
            // Status events are only applied to devices already in the connected-device list; an
            // unknown device is logged and dropped, so its A2DP status is never cached.
            BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
            if (deviceInfo == null) {
                XLog.e(TAG, "device:" + device.getEdrAddress() + " not found on connected list");
                return;
            }
            a2dpStatusHandler(deviceInfo, status);
        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt device, int status) {
            BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
            if (deviceInfo == null) {
                XLog.e(TAG, "device:" + device.getEdrAddress() + " not found on connected list");
                return;
            }
            hfpStatusHandler(deviceInfo, status);
        }

        @Override
        public void onConnection(BluetoothDeviceExt device, int status) {
        }

        @Override
        public void onError(BluetoothDeviceExt device, BaseError error) {
        }

        @Override
        public void onDeviceData(BluetoothDeviceExt device, byte[] data) {
        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] data) {
        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt device, CommandBase command) {
        }

        @Override
        public void onPowerMode(BluetoothDeviceExt device, int mode) {
        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice device) {
        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int status) {
        }
    };

    /**
     * The engine must be non-null; checkNotNull is applied before anything else uses it.
     */
    BluetoothEdr(BluetoothEngineImpl engineImpl) {
        mEngineImpl = CommonUtil.checkNotNull(engineImpl);
        // Registering here means bond and profile events reach this instance from construction on.
        mEngineImpl.addEventListener(mIBluetoothCallback);
        // Requests both proxies right away; they arrive later through mBTServiceListener, so calls
        // made immediately after construction still see null proxies.
        getProfileProxy();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Asks for whichever proxies are still null. The returned value reflects only the HFP request:
     * it is true when the HFP proxy is already held, otherwise the result of requesting it,
     * regardless of how the A2DP request went.
     */
    private boolean getProfileProxy() {
        boolean ret = false;

        // Exceptions from the request are logged and swallowed, so a failed A2DP request does not
        // prevent the HFP request below.
        if (mBluetoothA2dp == null) {
            try {
                ret = mEngineImpl.getBluetoothBase().getProfileProxy(mBTServiceListener, BluetoothProfile.A2DP);
                if (!ret) {
                    XLog.e(TAG, "BluetoothEdr: a2dp error.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "BluetoothEdr: a2dp error.", e);
            }
        }

        // hfp starts true so that an already present HFP proxy counts as success.
        boolean hfp = true;
        if (mBluetoothHfp == null) {
            try {
                ret = mEngineImpl.getBluetoothBase().getProfileProxy(mBTServiceListener, BluetoothProfile.HEADSET);
                if (!ret) {
                    XLog.e(TAG, "BluetoothEdr: hfp error");
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "BluetoothEdr: hfp error", e);
            }
            // ret still holds the A2DP result until the HFP request overwrites it, so hfp is only
            // assigned inside this block where the HFP request has just run.
            hfp = ret;
        }

        return hfp;
    }

    /**
     * Checks the device's cached SDP UUIDs for the HFP service UUID. getUuids is null until UUIDs
     * have been fetched, in which case the device is treated as lacking the profile.
     */
    private boolean deviceHasHfp(BluetoothDevice bluetoothDevice) {
        if (!mEngineImpl.getBluetoothBase().isBluetoothEnabled()) {
            return false;
        }
        // With Bluetooth off the answer is false without reading UUIDs.
        final ParcelUuid[] uuids = bluetoothDevice.getUuids();
        if (uuids == null) {
            return false;
        }
        for (final ParcelUuid uuid : uuids) {
            // UUIDs are compared by their string form, so equal values in different object
            // instances still match.
            if (uuid.toString().equals(BluetoothConstant.UUID_HFP.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as deviceHasHfp but for the A2DP UUID; a false result makes connectByProfiles
     * skip the connect attempt entirely.
     */
    private boolean deviceHasA2dp(BluetoothDevice bluetoothDevice) {
        if (!mEngineImpl.getBluetoothBase().isBluetoothEnabled()) {
            return false;
        }
        final ParcelUuid[] uuids = bluetoothDevice.getUuids();
        if (uuids == null) {
            return false;
        }
        for (final ParcelUuid uuid : uuids) {
            if (uuid.toString().equals(BluetoothConstant.UUID_A2DP.toString())) {
                return true;
            }
        }
        return false;
    }


    /**
     * True while a classic connection attempt is pending, i.e. between startConnectEdrDevice and
     * resetEdrConnectingStatus for that device.
     */
    public boolean isEdrConnecting() {
        XLog.i(TAG, "Current connecting edr device:" + mCurrentConnectingEdrDevice);
        return mCurrentConnectingEdrDevice != null;
    }

    /**
     * Judges classic connection by A2DP alone: a device counts as connected only if its address is
     * in the A2DP proxy's connected list. Unlike isConnectedByA2dp it does not fall back to
     * getConnectionState, so a device that is still connecting is reported as disconnected.
     */
    public int isConnectedByProfile(BluetoothDevice device) {
        if (device == null) {
            XLog.e(TAG, "-isConnectedByProfile- device is null.");
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        // With no A2DP proxy the proxies are requested again and 4103 is returned instead of a
        // profile state; callers comparing against CONNECTED or DISCONNECTED therefore take
        // neither branch, e.g. connectEdrProfile logs the case as not handled.
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "mBluetoothA2dp is null.");
            // 重新获取 profile 代理
            getProfileProxy();
            return 4103;
        } else {
            // A BLE-only device cannot carry A2DP, so it is reported disconnected without
            // consulting the proxy.
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                XLog.e(TAG, "device is Invalid.");
                return BluetoothProfile.STATE_DISCONNECTED;
            }
            List<BluetoothDevice> deviceList = mBluetoothA2dp.getConnectedDevices();
            if (deviceList != null) {
                for (BluetoothDevice connectedDevice : deviceList) {
                    if (connectedDevice.getAddress().equals(device.getAddress())) {
                        XLog.w(TAG, "device connect a2dp.");
                        return BluetoothProfile.STATE_CONNECTED;
                    }
                }
            }
        }

        return BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Returns 0 when A2DP is connected, connecting or a connect was started, 1 on failure, and
     * 60929 for a null device. Only A2DP is connected here; a device without the A2DP UUID falls
     * through and returns 1. Example: if the A2DP proxy is missing, isConnectedByA2dp returns
     * 4103, which matches none of the three branches, so ret stays false and the result is 1.
     */
    private int connectByProfiles(BluetoothDevice device) {
        boolean ret = false;
        int status = BluetoothProfile.STATE_DISCONNECTED;

        if (device == null) {
            XLog.e(TAG, "-connectByProfiles- param error");
            return 60929;
        }
        XLog.d(TAG, "connectByProfiles : " + device.getName());

        if (deviceHasA2dp(device)) {
            status = isConnectedByA2dp(device);
            if (status == BluetoothProfile.STATE_DISCONNECTED) {

                // An optional strategy object from the engine configuration; when absent, no
                // active device is set and a failed connect is not retried.
                ICustomizeCommWay customizeCommWay = (ICustomizeCommWay) mEngineImpl.getBluetoothConfig()
                        .getObject("rcsp.customized.comm.way");
                if (customizeCommWay != null) {
                    BluetoothDevice device2Active = customizeCommWay.getDeviceToActive();
                    if (device2Active != null) {
                        setActiveDeviceA2dp(device2Active);
                        setActiveDeviceHfp(device2Active);
                    }
                }
                // Before connecting, the strategy may nominate a device to make active for both
                // A2DP and HFP.
                ret = connectByA2dp(device);
                XLog.d(TAG, "-connectByProfiles- connectByA2dp  ret : " + ret);
                // A failed connect is retried once after the strategy names a device to drop;
                // disconnectEdrDevice returns false for a null device, so the retry still runs
                // even when nothing is disconnected.
                if (!ret) {
                    if (customizeCommWay != null) {
                        BluetoothDevice device2Disconnect = customizeCommWay.getDeviceToDisconnect(device);
                        XLog.i(TAG, "Maybe Classic bluetooth device get maxed number, try to disconnect device:"
                                + (device2Disconnect == null ? "null" : device2Disconnect.getAddress()));
                        // The disconnect result is not checked; only the second connectByA2dp
                        // result decides between 0 and 1.
                        disconnectEdrDevice(device2Disconnect);
                        if (connectByA2dp(device)) {
                            return 0;
                        }
                    }
                    return 1;
                }
                return 0;
            } else if (status == BluetoothProfile.STATE_CONNECTED) {
                // Already connected counts as success without starting a new connect.
                ret = true;
            } else if (status == BluetoothProfile.STATE_CONNECTING) {
                // conneting
                return 0;
            }
        }

        XLog.d(TAG, "-connectByProfiles- ret : " + ret);
        // Reached when the device lacks A2DP, is already connected, or has a status outside the
        // three handled states.
        return ret ? 0 : 1;
    }

    /**
     * Tears down A2DP and then HFP for a classic or dual-mode device; LE-only devices return false
     * untouched. The result is that of the last disconnect attempted (HFP when both were
     * connected), or true when both profiles were already reported disconnected.
     */
    public boolean disconnectEdrDevice(final BluetoothDevice device) {
        if (device == null) {
            XLog.e(TAG, "-disconnectEdrDevice- param error");
            return false;
        }

        XLog.d(TAG, "-disconnectEdrDevice- device : " + device.getAddress());
        boolean ret = false;

        // Each profile is disconnected only when it reports exactly CONNECTED, so connecting or
        // unknown states (such as 4103 or 4105 without a proxy) leave ret false.
        if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE) { // 断开经典蓝牙
            final int a2dpStatus = isConnectedByA2dp(device);
            if (a2dpStatus == BluetoothProfile.STATE_CONNECTED) {
                ret = disconnectFromA2dp(device);
                XLog.d(TAG, "-disconnectEdrDevice- disconnectFromA2dp ret : " + ret);
            }

            final int hfpStatus = isConnectedByHfp(device);
            if (hfpStatus == BluetoothProfile.STATE_CONNECTED) {
                ret = disconnectFromHfp(device);
                XLog.d(TAG, "-disconnectEdrDevice- disconnectFromHfp ret : " + ret);
            }

            // Both profiles already disconnected counts as success even though no disconnect call
            // was made.
            if (a2dpStatus == BluetoothProfile.STATE_DISCONNECTED
                    && hfpStatus == BluetoothProfile.STATE_DISCONNECTED) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * The status query runs before the proxy null check, so a missing proxy still triggers a new
     * proxy request before this method returns false.
     */
    private boolean connectByA2dp(BluetoothDevice device) {
        int status = isConnectedByA2dp(device);
        XLog.d(TAG, "-connectByA2dp- isConnectedByA2dp : " + status);
        boolean ret = false;
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "-connectByA2dp- ad2dp getProfileProxy error");
            return ret;
        }

        if (status == BluetoothProfile.STATE_CONNECTED) {
            XLog.d(TAG, "-connectByA2dp- device already connect a2dp.");
            return true;
        } else {
            // The connect method is looked up on the runtime class of the proxy and invoked by
            // reflection; getMethod only finds public methods. Any failure, including a missing
            // method or a null return that cannot unbox, is caught and leaves ret false.
            final Class<?> localClass = mBluetoothA2dp.getClass();//通过反射机制来实现蓝牙连接
            try {
                final Method localMethod = localClass.getMethod("connect", BluetoothDevice.class);
                ret = (Boolean) localMethod.invoke(mBluetoothA2dp, device);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.w(TAG, "-connectByA2dp- connect failed" + e.getMessage(), e);
            }
        }
        XLog.i(TAG, "-connectByA2dp- ret : " + ret);
        return ret;
    }

    private boolean disconnectFromA2dp(BluetoothDevice device) {
        boolean ret = false;
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "-disconnectFromA2dp- mBluetoothA2dp is null");
            return ret;
        }

        // Only a CONNECTED device is actually disconnected; DISCONNECTED returns true at once,
        // while connecting, disconnecting or other codes return false without any call.
        final int status = isConnectedByA2dp(device);
        if (status == BluetoothProfile.STATE_DISCONNECTED) {
            XLog.i(TAG, "-disconnectFromA2dp- A2dp is disconnected");
            return true;
        } else if (status == BluetoothProfile.STATE_CONNECTED) {
            final Class<BluetoothA2dp> localClass = BluetoothA2dp.class;
            try {
                final Method localMethod = localClass.getMethod("disconnect", BluetoothDevice.class);
                localMethod.setAccessible(true);
                ret = (Boolean) localMethod.invoke(mBluetoothA2dp, device);
            } catch (Exception e) {
                XLog.e(TAG, "-disconnectFromA2dp- have an exception : " + e.toString());
                e.printStackTrace();
            }
        }

        XLog.i(TAG, "-disconnectFromA2dp- ret : " + ret);
        return ret;
    }

    /**
     * First looks for the address in the proxy's connected list, then falls back to
     * getConnectionState, so this can report CONNECTING or DISCONNECTING as well as the two end
     * states. Returns 4103, not a profile state, when the proxy is missing, after requesting the
     * proxies again.
     */
    public int isConnectedByA2dp(BluetoothDevice device) {
        if (device == null) {
            XLog.e(TAG, "-isConnectedByA2dp- device is null");
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "-isConnectedByA2dp- mBluetoothA2dp is null");
            getProfileProxy();
            return 4103;
        } else {
            // Matching by address string rather than object identity, so a different
            // BluetoothDevice instance for the same address still counts.
            final List<BluetoothDevice> devices = mBluetoothA2dp.getConnectedDevices();
            if (devices != null) {
                for (BluetoothDevice dev : devices) {
                    if (dev.getAddress().equals(device.getAddress())) {
                        XLog.i(TAG, "-isConnectedByA2dp- ret : true");
                        return BluetoothProfile.STATE_CONNECTED;
                    }
                }
            } else {
                XLog.i(TAG, "-isConnectedByA2dp- connect list is null");
            }
            int status = mBluetoothA2dp.getConnectionState(device);
            XLog.i(TAG, "-isConnectedByA2dp- status :" + status);
            return status;
        }
    }

    /**
     * Returns the A2DP active device, or null when the proxy is missing, the platform is older
     * than Android P, or the reflective call fails.
     */
    public BluetoothDevice getActiveDeviceA2dp() {
        BluetoothDevice activeDevice = null;
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "getActiveDeviceA2dp mBluetoothA2dp is null");
            return activeDevice;
        } else {
            // The SDK version gate runs before reflection, so older platforms never attempt the
            // lookup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                XLog.e(TAG, "getActiveDeviceA2dp: getActiveDevice not supported before Android P");
                return activeDevice;
            }

            final Class<BluetoothA2dp> localClass = BluetoothA2dp.class;
            try {
                final Method localMethod = localClass.getMethod("getActiveDevice");
                localMethod.setAccessible(true);
                activeDevice = (BluetoothDevice) localMethod.invoke(mBluetoothA2dp);
            } catch (Exception e) {
                XLog.e(TAG, "getActiveDeviceA2dp have an exception : " + e.toString());
                e.printStackTrace();
            }
        }

        XLog.i(TAG, "getActiveDeviceA2dp activeDevice : " + activeDevice);
        return activeDevice;
    }

    /**
     * Same as getActiveDeviceA2dp but for the headset profile; null covers missing proxy, pre-P
     * platforms and reflection failures alike.
     */
    public BluetoothDevice getActiveDeviceHfp() {
        BluetoothDevice activeDevice = null;
        if (mBluetoothHfp == null) {
            XLog.e(TAG, "getActiveDeviceHfp BluetoothHfp is null");
            return activeDevice;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                XLog.e(TAG, "getActiveDeviceHfp: getActiveDevice not supported before Android P");
                return activeDevice;
            }

            final Class<BluetoothHeadset> localClass = BluetoothHeadset.class;
            try {
                final Method localMethod = localClass.getMethod("getActiveDevice");
                localMethod.setAccessible(true);
                activeDevice = (BluetoothDevice) localMethod.invoke(mBluetoothHfp);
            } catch (Exception e) {
                XLog.e(TAG, "getActiveDeviceHfp have an exception : " + e.toString());
                e.printStackTrace();
            }
        }

        XLog.i(TAG, "getActiveDeviceHfp activeDevice : " + activeDevice);
        return activeDevice;
    }

    /**
     * Returns the framework's boolean for making the device active on A2DP, or false when the
     * proxy is missing, the platform is older than Android P, or the call fails. connectByProfiles
     * ignores this result.
     */
    public boolean setActiveDeviceA2dp(BluetoothDevice device) {
        boolean ret = false;
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "-setActiveDeviceA2dp- mBluetoothA2dp is null");
            return ret;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                XLog.e(TAG, "setActiveDeviceA2dp: setActiveDevice not supported before Android P");
                return ret;
            }

            final Class<BluetoothA2dp> localClass = BluetoothA2dp.class;
            try {
                final Method localMethod = localClass.getMethod("setActiveDevice", BluetoothDevice.class);
                localMethod.setAccessible(true);
                ret = (Boolean) localMethod.invoke(mBluetoothA2dp, device);
            } catch (Exception e) {
                XLog.e(TAG, "-setActiveDeviceA2dp- have an exception : " + e.toString());
                e.printStackTrace();
            }
        }

        XLog.i(TAG, "-setActiveDeviceA2dp- ret : " + ret);
        return ret;
    }

    /**
     * Headset counterpart of setActiveDeviceA2dp with the same false cases.
     */
    public boolean setActiveDeviceHfp(BluetoothDevice device) {
        boolean ret = false;
        if (mBluetoothHfp == null) {
            XLog.e(TAG, "setActiveDeviceHfp BluetoothHfp is null");
            return ret;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                XLog.e(TAG, "setActiveDeviceHfp: setActiveDevice not supported before Android P");
                return ret;
            }

            final Class<BluetoothHeadset> localClass = BluetoothHeadset.class;
            try {
                final Method localMethod = localClass.getMethod("setActiveDevice", BluetoothDevice.class);
                localMethod.setAccessible(true);
                ret = (Boolean) localMethod.invoke(mBluetoothHfp, device);
            } catch (Exception e) {
                XLog.e(TAG, "setActiveDeviceHfp have an exception : " + e.toString());
                e.printStackTrace();
            }
        }

        XLog.i(TAG, "setActiveDeviceHfp ret : " + ret);
        return ret;
    }

    /**
     * Returns a new empty list rather than null when the A2DP proxy is missing; with a proxy, the
     * proxy's own list is returned as is.
     */
    public List<BluetoothDevice> getConnectedDevicesA2dp() {
        List<BluetoothDevice> list = null;
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "getConnectedDevicesA2dp BluetoothA2dp is null");
            list = new ArrayList<BluetoothDevice>();
            return list;
        } else {
            list = mBluetoothA2dp.getConnectedDevices();
        }

        return list;
    }

    /**
     * Same contract as getConnectedDevicesA2dp for the headset proxy.
     */
    public List<BluetoothDevice> getConnectedDevicesHfp() {
        List<BluetoothDevice> list = null;
        if (mBluetoothHfp == null) {
            XLog.e(TAG, "getConnectedDevicesHfp BluetoothHfp is null");
            list = new ArrayList<BluetoothDevice>();
            return list;
        } else {
            list = mBluetoothHfp.getConnectedDevices();
        }

        return list;
    }

    /**
     * Three outcomes: null when there is no A2DP proxy, otherwise the reflective result, which
     * falls back to false if the call throws. Callers must check for null before unboxing.
     */
    public Boolean isA2dpPlaying(BluetoothDevice device) {
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "-isA2dpPlaying- mBluetoothA2dp is null");
            return null;
        } else {
            boolean ret = false;
            final Class<BluetoothA2dp> localClass = BluetoothA2dp.class;
            try {
                final Method localMethod = localClass.getMethod("isA2dpPlaying", BluetoothDevice.class);
                localMethod.setAccessible(true);
                ret = (Boolean) localMethod.invoke(mBluetoothA2dp, device);
            } catch (Exception e) {
                XLog.e(TAG, "-isA2dpPlaying- have an exception : " + e.toString());
                e.printStackTrace();
            }
            XLog.i(TAG, "-isA2dpPlaying- ret : " + ret);
            return ret;
        }
    }

    /**
     * SharedPreferences key under which checkSlientOta reads the string of device addresses with
     * close-box silent upgrade enabled.
     */
    private static final String CLOSE_BOX_SILENT_UPGRADE_DEVICE = "closeBoxSilentUpgradeDevice";

    /**
     * Only a DISCONNECTED device gets a connect call; CONNECTED returns true and any other state,
     * including a connecting one, returns false without invoking anything.
     */
    private boolean connectByHfp(BluetoothDevice device) {
        int status = isConnectedByHfp(device);
        XLog.d(TAG, "connectByHfp  ------------ isConnectedByHfp : " + status);
        boolean ret = false;
        if (mBluetoothHfp == null) {
            XLog.e(TAG, "-connectByHfp- mBluetoothHfp is null");
            return ret;
        }

        if (status == BluetoothProfile.STATE_CONNECTED) {
            XLog.d(TAG, "-connectByHfp- device already connect hfp.");
            return true;
        } else if (status == BluetoothProfile.STATE_DISCONNECTED) { // 连接断开
            final Class<?> localClass = mBluetoothHfp.getClass();
            try {
                final Method localMethod = localClass.getMethod("connect", BluetoothDevice.class);
                localMethod.setAccessible(true);
                ret = (Boolean) localMethod.invoke(mBluetoothHfp, device);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "connectByHfp  invoke connect failed." + e);
            }
        }
        XLog.i(TAG, "connectByHfp  ------------ ret " + ret);
        return ret;
    }

    private boolean disconnectFromHfp(BluetoothDevice device) {
        boolean ret = false;
        if (mBluetoothHfp == null) {
            XLog.e(TAG, "-disconnectFromHfp- mBluetoothHfp is null");
            return ret;
        }

        int status = isConnectedByHfp(device);
        if (status == BluetoothProfile.STATE_DISCONNECTED) {
            XLog.d(TAG, "-disconnectFromHfp- hfp is disconnected");
            return true;
        } else if (status == BluetoothProfile.STATE_CONNECTED) {
            final Class<BluetoothHeadset> localClass = BluetoothHeadset.class;
            try {
                final Method localMethod = localClass.getMethod("disconnect", BluetoothDevice.class);
                localMethod.setAccessible(true);
                ret = (Boolean) localMethod.invoke(mBluetoothHfp, device);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "-disconnectFromHfp- have an exception : " + e.toString(), e);
            }
        }

        XLog.i(TAG, "-disconnectFromHfp- ret : " + ret);
        return ret;
    }

    /**
     * Headset counterpart of isConnectedByA2dp: address match in the connected list first, then
     * getConnectionState.
     */
    public int isConnectedByHfp(BluetoothDevice device) {
        if (device == null) {
            XLog.e(TAG, "-isConnectedByHfp- device is null");
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        if (mBluetoothHfp == null) {
            XLog.e(TAG, "-isConnectedByHfp- mBluetoothHfp is null");
            getProfileProxy();
            // Without an HFP proxy the proxies are requested again and 4105 is returned, a value
            // that matches none of the profile states callers compare against.
            return 4105;
        } else {
            final List<BluetoothDevice> devices = mBluetoothHfp.getConnectedDevices();
            if (devices != null) {
                for (BluetoothDevice dev : devices) {
                    if (dev.getAddress().equals(device.getAddress())) {
                        XLog.i(TAG, "-isConnectedByHfp- ret : true.");
                        return BluetoothProfile.STATE_CONNECTED;
                    }
                }
            } else {
                XLog.i(TAG, "-isConnectedByHfp- no connect list");
            }
            int status = mBluetoothHfp.getConnectionState(device);
            XLog.i(TAG, "-isConnectedByHfp- status :" + status);
            return status;
        }
    }

    // Public Proxy Profile api
    public void startConnectEdrDevice(BluetoothDeviceInfo deviceInfo) {
        // deviceInfo must be non-null here since it is read before connectEdrProfile's own null
        // check. A cached A2DP CONNECTED status skips the attempt and goes straight to the
        // connected handling without marking the device as connecting.
        if (deviceInfo.getA2dpStatus() == BluetoothProfile.STATE_CONNECTED) {
            XLog.w(TAG, "device:" + deviceInfo + "edr already connected!");
            notifyEdrConnectStatus(deviceInfo, BluetoothProfile.STATE_CONNECTED);
            return;
        }
        // Recording the device before connecting is what lets onDeviceUuidsDiscovery and
        // notifyEdrConnectStatus recognise later events as belonging to this attempt.
        mCurrentConnectingEdrDevice = deviceInfo;
        connectEdrProfile(deviceInfo);
    }

    /**
     * Chooses the next step from the device's current state: pair if unpaired, fetch UUIDs if
     * paired without cached UUIDs, or connect profiles if UUIDs are known. Pairing and UUID
     * fetching finish asynchronously, with onDeviceUuidsDiscovery picking the attempt up again.
     */
    private void connectEdrProfile(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            XLog.e(TAG, "-connectEdrProfile- device is null");
            return;
        }

        // A running discovery scan is stopped first, since the connection is only made after
        // scanning ends.
        if (mEngineImpl.getBluetoothDiscovery().isScanning()) { // 停止扫描以后才能进行连接
            mEngineImpl.getBluetoothDiscovery().stopScan();
        }

        // A null EDR device ends the attempt with an error report instead of a connection.
        BluetoothDevice device = deviceInfo.getEdrDevice();
        if (device != null) {
            int status = isConnectedByProfile(device);
            XLog.i(TAG, "-connectEdrProfile- isConnectedByProfile ret : " + status);
            // Only a fully disconnected device starts a new connection; 4103 from a missing proxy
            // lands in the not-handled branch below.
            if (status == BluetoothProfile.STATE_DISCONNECTED) {
                boolean isPaired = mEngineImpl.getBluetoothPair().isPaired(device);
                XLog.d(TAG, "-connectEdrProfile- isPaired  : " + isPaired);
                if (!isPaired) { // 没有配对
                    // isRequestUuid mirrors whether pairing started, so the UUID result that
                    // follows a successful bond is treated as part of this attempt.
                    isRequestUuid = mEngineImpl.getBluetoothPair().tryToPair(device);
                    XLog.i(TAG, "-connectEdrProfile- createBound  : " + isRequestUuid);
                    if (!isRequestUuid) {
                        // 配对失败，按经典蓝牙断开处理
                        onClassicBluetoothStatusCallBack(deviceInfo, BluetoothProfile.STATE_DISCONNECTED);
                    }
                } else { // 已经配对
                    // Without cached UUIDs the profile checks would all fail, so UUIDs are fetched
                    // first and the connect continues in onDeviceUuidsDiscovery.
                    if (device.getUuids() == null) { // 先获取设备的 uuid
                        XLog.i(TAG, "-connectEdrProfile- uuid is null.");
                        isRequestUuid = true;
                        device.fetchUuidsWithSdp();
                    } else {
                        isRequestUuid = false;
                        // A nonzero result (1 or 60929) schedules the delayed failure report
                        // rather than reporting at once, giving a late profile status the chance
                        // to cancel it.
                        int retProfiles = connectByProfiles(device);
                        if (retProfiles != 0) {
                            XLog.w(TAG, "-connectEdrProfile- connectByProfiles is failed.");
                            callbackClassicDeviceConnectFailed(deviceInfo);
                        }
                        // Cached UUIDs that contain neither HFP nor A2DP trigger a fresh SDP
                        // fetch; in that case connectByProfiles has just returned 1, so a failure
                        // report is also pending.
                        if (!deviceHasHfp(device) && !deviceHasA2dp(device)) {
                            isRequestUuid = true;
                            device.fetchUuidsWithSdp();
                        }
                    }
                }
            } else if (status == BluetoothProfile.STATE_CONNECTED) { // 已连接上设备
                // Already connected: the connecting state is cleared and the statuses are pushed
                // through the HFP and A2DP handlers as CONNECTED.
                onClassicBluetoothStatusCallBack(deviceInfo, BluetoothProfile.STATE_CONNECTED);
            } else { // 连接中、断开中或无法获取状态
                XLog.w(TAG, "-connectEdrProfile- this case not handler.");
            }
        } else {
            // Clearing the connecting device before the error callback means a new attempt can
            // start from within onError.
            XLog.e(TAG, "-connectEdrProfile- no cache classic bluetooth");
            resetEdrConnectingStatus(deviceInfo.getDeviceExt());
            mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(),
                    new BaseError(2, 8198, ErrorCode.code2Msg(2, 8198)));
        }
    }

    /**
     * Handles SDP UUID results. When it matches the pending attempt it continues the connection;
     * otherwise it may open the data channel of a dual-mode device.
     */
    public void onDeviceUuidsDiscovery(BluetoothDeviceInfo deviceInfo, android.os.ParcelUuid[] parcelUuids) {
        BluetoothDevice device = deviceInfo.getEdrDevice();
        if (device == null) {
            XLog.e(TAG, "-onDeviceUuidsDiscovery- edr device is null.");
            return;
        }
        XLog.d(TAG, "-onDeviceUuidsDiscovery- isRequestUuid : " + isRequestUuid
                + ", device : [" + device.getName() + "]");

        // Only the device recorded as connecting, and only while a UUID request is pending, is
        // treated as the continuation of the attempt; other devices and repeated results take the
        // else branch.
        if (isRequestUuid && mCurrentConnectingEdrDevice != null
                && mEngineImpl.getBluetoothBase().deviceEqual(mCurrentConnectingEdrDevice.getEdrDevice(), device)) { // 如果是请求连接的设备
            // The flag is cleared before acting so a second UUID result for the same device does
            // not start another connect.
            isRequestUuid = false;
            int connectResult = isConnectedByProfile(device);
            XLog.d(TAG, "check device is connected byProfile result: " + connectResult);
            // Values other than CONNECTED and DISCONNECTED, such as 4103 when the A2DP proxy is
            // missing, are logged and dropped, leaving the attempt without a further step.
            switch (connectResult) {
                case BluetoothProfile.STATE_CONNECTED:
                    boolean isSppConnected = deviceInfo.getSppStatus() == BluetoothProfile.STATE_CONNECTED;
                    // With the profile already up, only the SPP data channel may still be needed;
                    // BLE-type devices are skipped here.
                    if (!deviceInfo.isUseBleType() && !isSppConnected) {
                        // device is connected by profile, but it not connected by spp. try to connected spp channel
                        XLog.i(TAG, "-onDeviceUuidsDiscovery-  connectSppDevice");
                        mEngineImpl.getBluetoothSpp().connectSppDevice(deviceInfo);
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED: //未连接
                    // Failure again schedules the delayed failure report instead of reporting
                    // immediately.
                    int result = connectByProfiles(device);
                    if (result != 0) {
                        XLog.i(TAG, "-onDeviceUuidsDiscovery- connectByProfiles failed");
                        callbackClassicDeviceConnectFailed(deviceInfo);
                    }
                    break;
                default:
                    XLog.w(TAG, "-onDeviceUuidsDiscovery- don't handler.");
                    break;
            }
        } else {
            // A UUID result not tied to a pending request makes a dual-mode device on channel
            // status 1 open its data channel: BLE if isUseBleType, else SPP, unless that channel
            // is already connecting (1) or connected (2, or 4 once authenticated).
            if (deviceInfo.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                // Channel status 1 is required before any data channel is opened.
                if (deviceInfo.getChannelStatus() == 1) {
                    if (deviceInfo.isUseBleType()) {
                        if (deviceInfo.getBleStatus() != BluetoothProfile.STATE_CONNECTING
                                && deviceInfo.getBleStatus() != BluetoothProfile.STATE_CONNECTED
                                && deviceInfo.getBleStatus() != 4) {
                            XLog.w(TAG, "-connect ble device-");
                            mEngineImpl.getBluetoothBle().connectBleDevice(deviceInfo);
                        }
                    } else {
                        if (deviceInfo.getSppStatus() != BluetoothProfile.STATE_CONNECTING
                                && deviceInfo.getSppStatus() != BluetoothProfile.STATE_CONNECTED
                                && deviceInfo.getSppStatus() != 4) {
                            mEngineImpl.getBluetoothSpp().connectSppDevice(deviceInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes a classic attempt: the pending device is cleared, then the status goes to the HFP
     * handler and the A2DP handler for each profile the device's UUIDs list. A device listing
     * neither gets no status update.
     */
    private void onClassicBluetoothStatusCallBack(BluetoothDeviceInfo deviceInfo, int status) {
        XLog.d(TAG, "-onClassicBluetoothStatusCallBack- device : " + deviceInfo.getName()
                + ", status : " + status);

        // Clearing first means notifyEdrConnectStatus no longer sees this device as the one
        // connecting, so a DISCONNECTED status takes the general failure path rather than the
        // one-retry path.
        resetEdrConnectingStatus(deviceInfo.getDeviceExt());

        // HFP is handled before A2DP so that when a2dpStatusHandler calls notifyEdrConnectStatus,
        // the HFP status it reads is already updated.
        if (deviceHasHfp(deviceInfo.getEdrDevice())) {
            hfpStatusHandler(deviceInfo, status);
        }

        if (deviceHasA2dp(deviceInfo.getEdrDevice())) {
            a2dpStatusHandler(deviceInfo, status);
        }
    }

    /**
     * Delayed failure report for one device; it is posted on the main handler and removed by
     * stopCallbackClassicDeviceConnectFailed when a profile status arrives for the same device.
     */
    private class CallbackClassicBluetoothFailed implements Runnable {
        private BluetoothDeviceInfo mDevice;

        private CallbackClassicBluetoothFailed(BluetoothDeviceInfo device) {
            mDevice = device;
        }

        /**
         * Lets the cancel check compare devices without touching mDevice when it is null.
         */
        BluetoothDevice getEdrDevice() {
            return mDevice != null ? mDevice.getEdrDevice() : null;
        }

        @Override
        public void run() {
            if (mDevice != null) {
                onClassicBluetoothStatusCallBack(mDevice, BluetoothProfile.STATE_DISCONNECTED);
            }
            mCallbackClassicBluetoothFailed = null;
        }
    }

    /**
     * Posts the failure report after DELAY_WAITING_TIME, replacing any earlier pending report,
     * even for a different device, so only the latest attempt can fail this way.
     */
    private void callbackClassicDeviceConnectFailed(BluetoothDeviceInfo deviceInfo) {
        if (mCallbackClassicBluetoothFailed != null) {
            CommonUtil.getMainHandler().removeCallbacks(mCallbackClassicBluetoothFailed);
            mCallbackClassicBluetoothFailed = null;
        }
        mCallbackClassicBluetoothFailed = new CallbackClassicBluetoothFailed(deviceInfo);
        CommonUtil.getMainHandler().postDelayed(mCallbackClassicBluetoothFailed,
                DELAY_WAITING_TIME);
    }

    /**
     * Cancels the pending report only if it belongs to the same EDR device; a report for another
     * device stays scheduled.
     */
    private void stopCallbackClassicDeviceConnectFailed(BluetoothDeviceInfo deviceInfo) {
        if (mCallbackClassicBluetoothFailed != null
                && mEngineImpl.getBluetoothBase().deviceEqual(deviceInfo.getEdrDevice(),
                mCallbackClassicBluetoothFailed.getEdrDevice())) {
            CommonUtil.getMainHandler().removeCallbacks(mCallbackClassicBluetoothFailed);
            mCallbackClassicBluetoothFailed = null;
        }
    }

    /**
     * @param state      STATE_DISCONNECTED,STATE_CONNECTING,STATE_CONNECTED,STATE_DISCONNECTING
     */
    private void notifyEdrConnectStatus(BluetoothDeviceInfo deviceInfo, int state) {
        // Statuses are read once here, so all decisions below use the values stored just before
        // this call by the handlers.
        final int deviceA2dpStatus = deviceInfo.getA2dpStatus();
        final int deviceHfpStatus = deviceInfo.getHfpStatus();

        XLog.d(TAG, "-notifyEdrConnectStatus- deviceInfo : " + deviceInfo + "\n"
                + ", status : " + state
                + ", isConnecting : " + mEngineImpl.isConnecting()
                + ", mCurrentConnectingEdrDevice : " + mCurrentConnectingEdrDevice
                + ", isRequestUuid : " + isRequestUuid
                + ", deviceA2dpStatus : " + deviceA2dpStatus
                + " ,deviceHfpStatus : " + deviceHfpStatus);

        BluetoothDevice device = deviceInfo.getEdrDevice();
        // Only CONNECTED and DISCONNECTED are acted on; CONNECTING and DISCONNECTING statuses are
        // stored by the caller but change nothing here.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            // A connected event for the pending device means no UUID request is outstanding any
            // more, whether or not A2DP itself is up.
            if (mCurrentConnectingEdrDevice != null && mEngineImpl.getBluetoothBase()
                    .deviceEqual(mCurrentConnectingEdrDevice.getEdrDevice(), device)) {
                isRequestUuid = false;
            }

            // Further CONNECTED handling depends on the cached A2DP status being CONNECTED; an
            // HFP-only connection does not reach it.
            if (deviceA2dpStatus == BluetoothProfile.STATE_CONNECTED) {
                deviceInfo.setReconnectCountEdr(0);
                deviceInfo.setIsEdrConnectedByOtherDevice(false);
                resetEdrConnectingStatus(deviceInfo.getDeviceExt());

                // Connection success is only reported once channel status is 1 and the data
                // channel in use (BLE or SPP, per isUseBleType) has reached status 4.
                if (deviceInfo.getChannelStatus() == 1
                        && ((deviceInfo.isUseBleType() && deviceInfo.getBleStatus() == 4)
                        || (!deviceInfo.isUseBleType() && deviceInfo.getSppStatus() == 4))) { // ble or spp 连接

                    // 同步系统的 a2dp/hfp 状态
                    mEngineImpl.getBluetoothEdr().syncSystemEdrStatus(deviceInfo);

                    // syncSystemEdrStatus above refreshes A2DP and HFP from the proxies, but
                    // onConnection with 4 is only sent when the device info has been updated.
                    if (deviceInfo.isDeviceInfoUpdated()) {
                        // Only when device info is updated, SDK could callback connection OK
                        mEngineImpl.getBluetoothBase().onConnection(deviceInfo.getDeviceExt(), 4);
                    } else {
                        XLog.w(TAG, "notifyEdrConnectStatus: device info not updated, cannot callback connection ok");
                    }

                    // A device in power mode 1 is told the mode is now 0 once A2DP is back.
                    if (deviceInfo.getPowerMode() == 1) { // 断开连接是低功耗模式，状态告知
                        mEngineImpl.getBluetoothBase().onPowerMode(deviceInfo.getDeviceExt(), 0);
                    }
                } else if (deviceInfo.getChannelStatus() == 2 && deviceInfo.getPowerMode() == 1) {
                    // With channel status 2, only the power-mode report is made; no connection
                    // callback is sent.
                    mEngineImpl.getBluetoothBase().onPowerMode(deviceInfo.getDeviceExt(), 0);
                }
            }
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            // One-retry path: applies only to the pending device on channel status 1 with A2DP
            // disconnected. Example: reconnect count 0 is raised to 1 and a reconnect is posted;
            // the next DISCONNECTED event finds 1, records the failure reason and fails, and
            // connectEdrFailed resets the count to 0.
            if (deviceInfo.getChannelStatus() == 1
                    && mCurrentConnectingEdrDevice != null && mEngineImpl.getBluetoothBase()
                    .deviceEqual(mCurrentConnectingEdrDevice.getEdrDevice(), device)
                    && deviceA2dpStatus == BluetoothProfile.STATE_DISCONNECTED) {
                // 重试一次仍不成功，则告知连接失败
                if (deviceInfo.getReconnectCountEdr() < 1) {
                    // 经典蓝牙重连次数 + 1
                    deviceInfo.setReconnectCountEdr(deviceInfo.getReconnectCountEdr() + 1);
                    // The retry calls connectByProfiles on the main thread and ignores its result;
                    // success or failure is only learnt from later status events.
                    XLog.i(TAG, "-notifyEdrConnectStatus- reconnect edr ....");
                    reconnectEdr(device);
                } else { // 连接失败，告知上层
                    // The reason is recorded before connectEdrFailed so it is set when the channel
                    // is disconnected.
                    addEdrFailedReason(deviceInfo);
                    connectEdrFailed(deviceInfo);
                }
            } else { // 其他情况下edr，蓝牙已开启且edr连接走失败流程
                // General failure path: channel status 1 or 2, power mode 0, no mandatory upgrade,
                // not in update mode, and both A2DP and HFP disconnected. Any one of these
                // failing, e.g. power mode 1, leaves the channel up.
                if ((deviceInfo.getChannelStatus() == 2
                        || deviceInfo.getChannelStatus() == 1)
                        && deviceInfo.getPowerMode() == 0
                        && !deviceInfo.getMandatoryUpgrade()
                        && !deviceInfo.getIsUpdateMode()
                        && deviceA2dpStatus == BluetoothProfile.STATE_DISCONNECTED
                        && deviceHfpStatus == BluetoothProfile.STATE_DISCONNECTED) {

                    // A device configured for close-box silent upgrade keeps its channel when the
                    // classic link drops.
                    if (!checkSlientOta(device)) {
                        connectEdrFailed(deviceInfo);
                    }
                }
            }

            // Independently of the branches above, a device waiting for an update asks the
            // reconnect manager to check for a reconnect once both profiles are down.
            if (deviceInfo.getIsWaitingForUpdate()) { // 需要先重连设备
                if (deviceA2dpStatus == BluetoothProfile.STATE_DISCONNECTED
                        && deviceHfpStatus == BluetoothProfile.STATE_DISCONNECTED) {
                    mEngineImpl.getDeviceReConnectManager().checkNeedReConnect(deviceInfo, 0, 0);
                }
            }

        }
    }

    /**
     * 检查缓存中该设备是否开启了关盒静默升级
     **/
    public boolean checkSlientOta(BluetoothDevice device) {
        // Returns true only when all three cached preferences agree: a non-empty saved-to-cloud
        // value for the address, the address appearing in the close-box device string, and a
        // silent-upgrade config equal to "true" ignoring case. Any exception, including a null
        // device, yields false.
        boolean isAptXSilentUpgrade = false;
        try {
            // This list is built but not read by the check below.
            final List<String> COLOR_LIST = new ArrayList<>(
                    Arrays.asList("01011104", "01011105", "01011106", "01011107"));

            if (mEngineImpl != null && mEngineImpl.getContext() != null) {
                // Preferences are read from the "DeviceIdCached" file in private mode, keyed by
                // prefix plus device address.
                SharedPreferences preferenceIdCache = mEngineImpl.getContext().getSharedPreferences(
                        "DeviceIdCached", Context.MODE_PRIVATE);

                if (preferenceIdCache != null) {
                    // Missing keys default to an empty string, which fails the TextUtils.isEmpty
                    // checks.
                    String savedToCloud = preferenceIdCache.getString("saved" + device.getAddress(), "");
                    String silentUpgradeConfig = preferenceIdCache
                            .getString("silentUpgradeConfig" + device.getAddress(), "");
                    String slientUpgradeDevices = preferenceIdCache
                            .getString(CLOSE_BOX_SILENT_UPGRADE_DEVICE, "");
                    // The device-list check is a substring match on the stored string, so the
                    // address only has to appear somewhere in it.
                    if (!TextUtils.isEmpty(savedToCloud) && !TextUtils.isEmpty(slientUpgradeDevices)
                            && slientUpgradeDevices.contains(device.getAddress()) && !TextUtils
                            .isEmpty(silentUpgradeConfig) && "true".equalsIgnoreCase(silentUpgradeConfig)) {
                        isAptXSilentUpgrade = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAptXSilentUpgrade;
    }

    private void addEdrFailedReason(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo.getA2dpStatus() == BluetoothProfile.STATE_DISCONNECTED) {
            // Sets the failure reason to 525 only when the cached A2DP status is DISCONNECTED,
            // replacing any earlier reason.
            deviceInfo.setFailedReason(525);
        }
    }

    private void reconnectEdr(final BluetoothDevice device) {
        // Posting defers the reconnect until after the current status callback returns, and always
        // runs it on the main thread.
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                connectByProfiles(device);
            }
        });
    }

    /**
     * Ends a failed classic attempt: clears the pending device and UUID flag if this was the
     * pending device, resets the retry count, then disconnects the data channel when a channel
     * type is set.
     */
    private void connectEdrFailed(BluetoothDeviceInfo deviceInfo) {
        XLog.d(TAG, "-notifyEdrConnectStatus- onConnectFailed ....");
        // isRequestUuid is only cleared when this device was the one connecting, so a pending UUID
        // request for another device survives.
        if (resetEdrConnectingStatus(deviceInfo.getDeviceExt())) {
            isRequestUuid = false;
        }
        deviceInfo.setReconnectCountEdr(0);

        XLog.d(TAG, "-notifyEdrConnectStatus-  ChannelType=" + deviceInfo.getChannelType());
        // Channel type 0 means no channel to disconnect, so the engine is only asked when it is
        // nonzero.
        if (deviceInfo.getChannelType() != 0) {
            mEngineImpl.disconnectChannel(deviceInfo.getDeviceExt());
        }
    }

    /**
     * Any HFP status for the device cancels its pending failure report, even a DISCONNECTED one,
     * which is then judged by notifyEdrConnectStatus instead.
     */
    private void hfpStatusHandler(BluetoothDeviceInfo deviceinfo, int status) {
        stopCallbackClassicDeviceConnectFailed(deviceinfo);
        XLog.d(TAG, "==========onHfpStatus========= device : " + deviceinfo + " ,status : " + status);
        // The status is always stored, but only DISCONNECTED is passed on; HFP CONNECTED alone
        // never triggers the connected handling.
        deviceinfo.setHfpStatus(status);
        if (status == BluetoothProfile.STATE_DISCONNECTED) {
            notifyEdrConnectStatus(deviceinfo, status);
        }
    }

    /**
     * Every A2DP status, including intermediate ones, cancels the pending failure report, is
     * stored on the device and is passed to notifyEdrConnectStatus.
     */
    private void a2dpStatusHandler(BluetoothDeviceInfo deviceinfo, int status) {
        stopCallbackClassicDeviceConnectFailed(deviceinfo);
        XLog.i(TAG, "==========onA2dpStatus========= device : " + deviceinfo
                + " ,status : " + status);

        deviceinfo.setA2dpStatus(status);
        notifyEdrConnectStatus(deviceinfo, status);
    }

    /**
     * Refreshes cached A2DP and HFP statuses from the proxies unless both are already CONNECTED.
     * With a proxy missing, the stored value becomes 4103 or 4105 rather than a profile state.
     */
    public void syncSystemEdrStatus(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo != null
                && (deviceInfo.getA2dpStatus() != BluetoothProfile.STATE_CONNECTED
                || deviceInfo.getHfpStatus() != BluetoothProfile.STATE_CONNECTED)) {
            // HFP is refreshed before A2DP; each query may request the proxies again if they are
            // missing.
            deviceInfo.setHfpStatus(isConnectedByHfp(deviceInfo.getEdrDevice()));
            deviceInfo.setA2dpStatus(isConnectedByA2dp(deviceInfo.getEdrDevice()));
        }
    }

    /**
     * Clears the pending classic attempt when the given device's EDR device matches it; returns
     * true only in that case, which callers use to tell whether the event belonged to the attempt.
     * A null device or no pending attempt returns false.
     */
    public boolean resetEdrConnectingStatus(BluetoothDeviceExt device) {
        if (mCurrentConnectingEdrDevice != null && device != null
                && mEngineImpl.getBluetoothBase().deviceEqual(mCurrentConnectingEdrDevice.getEdrDevice(),
                device.getEdrDevice())) {
            mCurrentConnectingEdrDevice = null;
            return true;
        }
        return false;
    }
}
