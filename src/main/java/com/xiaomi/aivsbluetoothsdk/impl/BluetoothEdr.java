/*
 * Drives classic Bluetooth A2DP and HFP connections for devices the engine tracks, and turns
 * profile state changes into engine callbacks. The constructor registers an event listener with
 * the engine and requests both profile proxies. The proxies arrive later and are stored through
 * the static setters, so every profile method checks for a null proxy first. startConnectEdrDevice
 * records the device being connected, then connectEdrProfile pairs, fetches SDP UUIDs or connects
 * A2DP. Results come back through the static bridges and onDeviceUuidsDiscovery and meet in
 * notifyEdrConnectStatus. A delayed main-thread task is queued when a connect attempt cannot be
 * started, and it is removed when a status for that device arrives.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdk.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdk.constant.ErrorCode;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.interfaces.ICustomizeCommWay;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 经典蓝牙处理类
 */
public class BluetoothEdr {
    private static final String TAG = "BluetoothEdr";
    /**
     * 本地保存开盒静默升级设备的sharepreference键名
     */
    private static final String CLOSE_BOX_SILENT_UPGRADE_DEVICE = "closeBoxSilentUpgradeDevice";
    /**
     * Delay in milliseconds (5 × 1000 = 5000) before the task held in
     * mCallbackClassicBluetoothFailed runs on the main handler.
     */
    private static final long DELAY_WAITING_TIME = 5 * 1000;
    /**
     * Profile proxies stay null until they are set through setBluetoothA2dp and setBluetoothHfp,
     * so each profile operation checks them before use.
     */
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothHeadset mBluetoothHfp;
    /**
     * True while a pairing or SDP UUID fetch started here is pending. onDeviceUuidsDiscovery
     * resumes the connection only when this is set and the device matches
     * mCurrentConnectingEdrDevice. It is cleared there, on a connected status for that device, and
     * by connectEdrFailed when it clears the matching connecting device.
     */
    private boolean isRequestUuid;
    /**
     * Device of the attempt started by startConnectEdrDevice. A non-null value makes
     * isEdrConnecting true, and resetEdrConnectingStatus clears it only for a matching device.
     */
    private BluetoothDeviceInfo mCurrentConnectingEdrDevice;
    /**
     * Holds at most one queued delayed task. callbackClassicDeviceConnectFailed replaces it, and
     * stopCallbackClassicDeviceConnectFailed removes it for a matching device.
     */
    private EdrConnectTask2 mCallbackClassicBluetoothFailed;

    /**
     * Both listeners are built with this instance, so they can reach the private handlers through
     * the package-level static methods.
     */
    private BluetoothProfile.ServiceListener mBTServiceListener = new ProfileServiceListener(this);
    private IBluetoothEventListener mIBluetoothCallback = new EdrEventListener(this);

    private BluetoothEngineImpl mEngineImpl;

    /**
     * Bluetooth Edr class constructer
     * @param impl BluetoothEngineImpl
     */
    BluetoothEdr(BluetoothEngineImpl impl) {
        // The engine must be stored before the listener is registered and before getProfileProxy
        // runs, because both use it.
        this.mEngineImpl = CommonUtil.checkNotNull(impl);
        this.mEngineImpl.addEventListener(mIBluetoothCallback);
        // Proxy delivery is asynchronous, so right after construction both proxy fields may still
        // be null and profile queries return the 4103 or 4105 values.
        getProfileProxy();
    }

    static BluetoothEngineImpl getEngineImpl(BluetoothEdr edr) {
        return edr.mEngineImpl;
    }

    /**
     * Removes any queued task for this device, records the A2DP state on the device info, then
     * evaluates the combined state. Unlike HFP, every A2DP status is passed on, including
     * connected.
     */
    private void a2dpStatusHandler(BluetoothDeviceInfo deviceInfo, int status) {
        stopCallbackClassicDeviceConnectFailed(deviceInfo);

        XLog.i(TAG, "==========onA2dpStatus========= device : " + deviceInfo + " ," +
            "status : " + status);
        int a2dpStatus = status;

        deviceInfo.setA2dpStatus(a2dpStatus);

        notifyEdrConnectStatus(deviceInfo, status);
    }

    /**
     * Records failure reason 525 only when A2DP is the profile that is down. The caller runs
     * connectEdrFailed either way.
     */
    private void addEdrFailedReason(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo.getA2dpStatus() == BluetoothProfile.STATE_DISCONNECTED) {
            deviceInfo.setFailedReason(525);
        }
    }

    /**
     * 设置A2DP对象
     */
    static void setBluetoothA2dp(BluetoothEdr bluetoothEdr, BluetoothA2dp bluetoothA2dp) {
        bluetoothEdr.mBluetoothA2dp = bluetoothA2dp;
    }

    /**
     * 设置HFP对象
     */
    static void setBluetoothHfp(BluetoothEdr bluetoothEdr, BluetoothHeadset bluetoothHeadset) {
        bluetoothEdr.mBluetoothHfp = bluetoothHeadset;
    }

    /**
     * Any earlier queued task is removed first, even one for another device, so only one task is
     * ever pending. The new one runs after DELAY_WAITING_TIME unless
     * stopCallbackClassicDeviceConnectFailed removes it first.
     */
    private void callbackClassicDeviceConnectFailed(BluetoothDeviceInfo connectDeviceInfo) {
        if (mCallbackClassicBluetoothFailed != null) {
            CommonUtil.getMainHandler().removeCallbacks(mCallbackClassicBluetoothFailed);
            mCallbackClassicBluetoothFailed = null;
        }
        mCallbackClassicBluetoothFailed = new EdrConnectTask2(this, connectDeviceInfo);
        CommonUtil.getMainHandler().postDelayed(mCallbackClassicBluetoothFailed, DELAY_WAITING_TIME);
    }

    /**
     * Returns true when A2DP is already connected, or when the connect method called by reflection
     * returns true. Any reflection exception yields false. The status is read before the null
     * check, so with no proxy the proxies are re-requested and the result is false.
     */
    private boolean connectByA2dp(BluetoothDevice device) {
        int connectStatus = isConnectedByA2dp(device);
        XLog.d(TAG, "-connectByA2dp- isConnectedByA2dp : " + connectStatus);
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "-connectByA2dp- ad2dp getProfileProxy error");
            return false;
        }

        if (connectStatus == BluetoothProfile.STATE_CONNECTED) {
            XLog.d(TAG, "-connectByA2dp- device already connect a2dp.");
            return true;
        }

        boolean ret = false;
        Class clazz;
        clazz = mBluetoothA2dp.getClass();
        try {
            // A true result only means the request was issued. The device's actual A2DP state is
            // tracked later through the status handlers, not here.
            ret = (boolean) clazz.getMethod("connect", BluetoothDevice.class).invoke(mBluetoothA2dp, device);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.w(TAG, "-connectByA2dp- connect failed" + e.getMessage(),e);
        }

        XLog.i(TAG, "-connectByA2dp- ret : " + ret);
        return ret;
    }

    /**
     * Works like connectByA2dp, but a connect is attempted only when the HFP state is exactly
     * disconnected. Connecting or disconnecting states return false without any call.
     */
    private boolean connectByHfp(BluetoothDevice device) {
        int connectStatus = isConnectedByHfp(device);
        XLog.d(TAG, "connectByHfp  ------------ isConnectedByHfp : " + connectStatus);

        if (mBluetoothHfp == null) {
            XLog.e(TAG, "-connectByHfp- mBluetoothHfp is null");
            return false;
        }

        if (connectStatus == BluetoothProfile.STATE_CONNECTED) {
            XLog.d(TAG, "-connectByHfp- device already connect hfp.");
            return true;
        }

        boolean ret = false;
        Class clazz;
        if (connectStatus == BluetoothProfile.STATE_DISCONNECTED) {
            clazz = mBluetoothHfp.getClass();
            try {
                Method method;
                method = clazz.getMethod("connect", BluetoothDevice.class);
                method.setAccessible(true);
                ret = (Boolean) method.invoke(mBluetoothHfp, device);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "connectByHfp  invoke connect failed." + e);
            }
        }
        XLog.i(TAG, "connectByHfp  ------------ ret " + ret);
        return ret;
    }

    /**
     * Returns 60929 for a null device, 0 when A2DP is connected, connecting or a connect request
     * succeeds, and 1 otherwise. Only A2DP is driven here, so a device whose cached UUIDs lack
     * A2DP gets 1. Example: A2DP is disconnected, the first connect returns false, and the
     * customized comm way names a device to drop. That device's profiles are disconnected and
     * connect is retried once, which gives 0 if it succeeds.
     */
    private int connectByProfiles(BluetoothDevice btDevice) {
        if (btDevice == null) {
            XLog.e(TAG, "-connectByProfiles- param error");
            return 60929;
        }
        XLog.d(TAG, "connectByProfiles : " + btDevice.getName());

        boolean ret = false;
        if (deviceHasA2dp(btDevice)) {
            int connectStatus = isConnectedByA2dp(btDevice);
            if (connectStatus == BluetoothProfile.STATE_DISCONNECTED) {
                // The customized communication strategy is an optional config object. When it is
                // absent, nothing is made active and a failed connect returns 1 with no retry.
                ICustomizeCommWay commWay = (ICustomizeCommWay) mEngineImpl.getBluetoothConfig().getObject("rcsp.customized.comm.way");
                if(commWay != null){
                    // 连接前先把要保持的设备设为A2DP和HFP的活跃设备
                    BluetoothDevice nowActiveDevice = commWay.getDeviceToActive();
                    if(nowActiveDevice!=null){
                        // The results of both setActive calls are ignored, so the connect goes
                        // ahead even if activation fails.
                        setActiveDeviceA2dp(nowActiveDevice);
                        setActiveDeviceHfp(nowActiveDevice);
                    }
                }

                ret = connectByA2dp(btDevice);
                XLog.d(TAG, "-connectByProfiles- connectByA2dp  ret : " + ret);
                if(!ret){

                    if(commWay != null){
                        BluetoothDevice disconnectDevice = commWay.getDeviceToDisconnect(btDevice);
                        XLog.i(TAG, "Maybe Classic bluetooth device get maxed number, try to disconnect device:" + (disconnectDevice==null?"null":disconnectDevice.getAddress()));
                        // disconnectEdrDevice returns false for a null device without throwing, so
                        // the retry below runs even when no device is offered.
                        disconnectEdrDevice(disconnectDevice);
                        if(connectByA2dp(btDevice)){
                            return 0;
                        }
                    }
                    return 1;
                }
                return 0;
            } else if (connectStatus == BluetoothProfile.STATE_CONNECTING) {
                // A connect already in flight counts as success, so no second request is issued
                // and no delayed task is queued.
                return 0;
            } else if (connectStatus == BluetoothProfile.STATE_CONNECTED) {
                ret = true;
            }
        }

        XLog.d(TAG, "-connectByProfiles- ret : " + ret);
        return ret ? 0 : 1;
    }

    /**
     * Cleans up a failed attempt. It clears the connecting device, and clears the UUID wait only
     * if that device matched. It resets the retry counter so a later attempt gets its single
     * reconnect again, and disconnects the data channel when the channel type is non-zero.
     */
    private void connectEdrFailed(BluetoothDeviceInfo deviceInfo) {

        XLog.d(TAG, "-notifyEdrConnectStatus- onConnectFailed ....");
        if (resetEdrConnectingStatus(deviceInfo.getDeviceExt())) {
            isRequestUuid = false;
        }
        deviceInfo.setReconnectCountEdr(0);
        XLog.d(TAG,"-notifyEdrConnectStatus-  ChannelType="+deviceInfo.getChannelType());
        if (deviceInfo.getChannelType() != 0) {
            mEngineImpl.disconnectChannel(deviceInfo.getDeviceExt());
        }
    }

    /**
     * Stops any running scan, then branches on the A2DP-based profile state. For a disconnected
     * device: if unpaired it starts pairing and waits, if paired without cached UUIDs it starts an
     * SDP fetch, and if paired with UUIDs it connects now. A connected device is reported at once.
     * A missing classic device reports error 8198.
     */
    private void connectEdrProfile(BluetoothDeviceInfo deviceInfo) {
        if(deviceInfo == null){
            XLog.e(TAG, "-connectEdrProfile- device is null");
            return;
        }

        if (mEngineImpl.getBluetoothDiscovery().isScanning()) {
            mEngineImpl.getBluetoothDiscovery().stopScan();
        }

        BluetoothDevice classicDevice = deviceInfo.getEdrDevice();

        if (classicDevice != null) {
            int profileConnectFlag = isConnectedByProfile(classicDevice);
            XLog.i(TAG, "-connectEdrProfile- isConnectedByProfile ret : " + profileConnectFlag);
            switch (profileConnectFlag) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    boolean isPaired = mEngineImpl.getBluetoothPair().isPaired(classicDevice);
                    XLog.d(TAG, "-connectEdrProfile- isPaired  : " + isPaired);
                    if (!isPaired) {
                        // A started bond sets isRequestUuid, so the later UUID discovery resumes
                        // the connection. If the bond cannot start, a disconnected status is
                        // reported at once.
                        isRequestUuid = mEngineImpl.getBluetoothPair().tryToPair(classicDevice);
                        XLog.i(TAG, "-connectEdrProfile- createBound  : " + isRequestUuid);
                        if (!isRequestUuid) {
                            onClassicBluetoothStatusCallBack(deviceInfo, BluetoothProfile.STATE_DISCONNECTED);
                        }
                    } else {
                        // getUuids returns null when no service records are cached, so profile
                        // support cannot be checked until fetchUuidsWithSdp delivers them.
                        if (classicDevice.getUuids() == null) {
                            XLog.i(TAG, "-connectEdrProfile- uuid is null.");
                            isRequestUuid = true;
                            classicDevice.fetchUuidsWithSdp();
                        } else {
                            isRequestUuid = false;
                            // The UUID wait is cleared before connecting, so a stray UUID callback
                            // does not start a second attempt while this one runs.
                            int ret = connectByProfiles(classicDevice);
                            if (ret != 0) {
                                XLog.w(TAG, "-connectEdrProfile- connectByProfiles is failed.");
                                callbackClassicDeviceConnectFailed(deviceInfo);
                            }
                            // If the cached UUIDs list neither profile, connectByProfiles has
                            // already returned 1 and queued the delayed task. A fresh SDP fetch is
                            // then requested so onDeviceUuidsDiscovery can try again.
                            if (!deviceHasHfp(classicDevice) && !deviceHasA2dp(classicDevice)) {
                                isRequestUuid = true;
                                classicDevice.fetchUuidsWithSdp();
                            }
                        }
                    }
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    onClassicBluetoothStatusCallBack(deviceInfo, BluetoothProfile.STATE_CONNECTED);
                    break;
                // The only other value isConnectedByProfile returns is 4103, when the A2DP proxy
                // is null. That case is only logged, and mCurrentConnectingEdrDevice stays set.
                default:
                    XLog.w(TAG, "-connectEdrProfile- this case not handler.");
                    break;
            }
        } else {
            XLog.e(TAG, "-connectEdrProfile- no cache classic bluetooth");
            // The connecting device is cleared before the error is reported, so isEdrConnecting is
            // already false inside the error callback.
            resetEdrConnectingStatus(deviceInfo.getDeviceExt());
            int errorCode = 8198;
            mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(),
                    new BaseError(2,errorCode,ErrorCode.code2Msg(2,errorCode)));
        }
    }

    static void setCallbackClassicBluetoothFailed(BluetoothEdr edr, EdrConnectTask2 callbackClassicBluetoothFailed) {
        edr.mCallbackClassicBluetoothFailed = callbackClassicBluetoothFailed;
    }

    /**
     * Compares each cached UUID's string form with BluetoothConstant.UUID_A2DP. Returns false when
     * Bluetooth is off or no UUIDs are cached.
     */
    private boolean deviceHasA2dp(BluetoothDevice btDevice) {
        if (!mEngineImpl.getBluetoothBase().isBluetoothEnabled()) {
            return false;
        }
        ParcelUuid[] uuids = btDevice.getUuids();
        boolean isHasA2dp = false;
        if (uuids == null) {
            return isHasA2dp;
        }

        for (ParcelUuid uuid : uuids) {
            if (uuid.toString().equals(BluetoothConstant.UUID_A2DP.toString())) {
                isHasA2dp = true;
                break;
            }
        }
        return isHasA2dp;
    }

    /**
     * Same matching as deviceHasA2dp, against BluetoothConstant.UUID_HFP.
     */
    private boolean deviceHasHfp(BluetoothDevice btDevice) {
        if (!mEngineImpl.getBluetoothBase().isBluetoothEnabled()) {
            return false;
        }
        ParcelUuid[] uuids = btDevice.getUuids();
        boolean isHasHfp = false;
        if (uuids == null) {
            return isHasHfp;
        }

        for (ParcelUuid uuid : uuids) {
            if (uuid.toString().equals(BluetoothConstant.UUID_HFP.toString())) {
                isHasHfp = true;
                break;
            }
        }
        return isHasHfp;
    }

    /**
     * An already disconnected device counts as success. Only a connected device gets the
     * reflective disconnect call, so connecting, disconnecting or 4103 states return false.
     */
    private boolean disconnectFromA2dp(BluetoothDevice device) {
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "-disconnectFromA2dp- mBluetoothA2dp is null");
            return false;
        }
        int connectStatus = isConnectedByA2dp(device);
        if (connectStatus == BluetoothProfile.STATE_DISCONNECTED) {
            XLog.i(TAG, "-disconnectFromA2dp- A2dp is disconnected");
            return true;
        }

        boolean ret = false;
        if (connectStatus == BluetoothProfile.STATE_CONNECTED) {
            try {
                Method disconnect = BluetoothA2dp.class.
                        getMethod("disconnect", BluetoothDevice.class);
                disconnect.setAccessible(true);
                ret = (Boolean) disconnect.invoke(mBluetoothA2dp, device);
            } catch (Exception e) {
                XLog.e(TAG, "-disconnectFromA2dp- have an exception : " + e.toString());
                e.printStackTrace();
            }
        }

        XLog.i(TAG, "-disconnectFromA2dp- ret : " + ret);
        return ret;
    }

    /**
     * Same rules as disconnectFromA2dp, applied to the HFP proxy. A missing proxy gives false and
     * an already disconnected device gives true.
     */
    private boolean disconnectFromHfp(BluetoothDevice device) {
        if (mBluetoothHfp == null) {
            XLog.e(TAG, "-disconnectFromHfp- mBluetoothHfp is null");
            return false;
        }
        int connectStatus = isConnectedByHfp(device);
        if (connectStatus == BluetoothProfile.STATE_DISCONNECTED) {
            XLog.d(TAG, "-disconnectFromHfp- hfp is disconnected");
            return true;
        }
        boolean ret = false;
        if (connectStatus == BluetoothProfile.STATE_CONNECTED) {
            try {
                Method method = BluetoothHeadset.class.getMethod("disconnect", BluetoothDevice
                        .class);
                method.setAccessible(true);
                ret = (Boolean) method.invoke(mBluetoothHfp, device);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "-disconnectFromHfp- have an exception : " + e.toString(),e);
            }
        }
        XLog.i(TAG, "-disconnectFromHfp- ret : " + ret);
        return ret;
    }

    /**
     * Package-level static bridge to the private A2DP handler.
     */
    static void handleA2dpStatus(BluetoothEdr edr, BluetoothDeviceInfo deviceInfo, int status) {
        edr.a2dpStatusHandler(deviceInfo, status);
    }

    /**
     * Package-level static bridge returning connectByProfiles' 0, 1 or 60929 result.
     */
    static int connectEdrByProfiles(BluetoothEdr edr, BluetoothDevice btDevice) {
        return edr.connectByProfiles(btDevice);
    }

    /**
     * Package-level static bridge to the private HFP handler.
     */
    static void handleHfpStatus(BluetoothEdr edr, BluetoothDeviceInfo deviceInfo, int status) {
        edr.hfpStatusHandler(deviceInfo, status);
    }

    /**
     * Requests a proxy for each profile whose field is still null, and the proxy itself arrives
     * through mBTServiceListener. The return reflects only HFP: true when the HFP proxy already
     * exists, otherwise whether the HFP request succeeded. An A2DP request failure is only logged.
     */
    private boolean getProfileProxy() {
        boolean ret = false;
        if (mBluetoothA2dp == null) {
            try {
                ret = mEngineImpl.getBluetoothBase().getProfileProxy(mBTServiceListener,
                    BluetoothProfile.A2DP);
                if (!ret) {
                    XLog.e(TAG, "BluetoothEdr: a2dp error.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "BluetoothEdr: a2dp error." , e);
            }
        }

        // 只有需要获取HFP代理时才返回获取结果
        boolean hfpRet = true;
        if (mBluetoothHfp == null) {
            try {
                // ret is reused here, so the A2DP request result is overwritten and never
                // returned.
                ret = mEngineImpl.getBluetoothBase().getProfileProxy(mBTServiceListener,
                        BluetoothProfile.HEADSET);
                if (!ret) {
                    XLog.e(TAG, "BluetoothEdr: hfp error");
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "BluetoothEdr: hfp error",e);
            }
            hfpRet = ret;
        }
        return hfpRet;
    }

    /**
     * Package-level static bridge to onClassicBluetoothStatusCallBack.
     */
    static void notifyClassicBluetoothStatus(BluetoothEdr edr, BluetoothDeviceInfo deviceInfo, int status) {
        edr.onClassicBluetoothStatusCallBack(deviceInfo, status);
    }

    /**
     * Always removes the queued task for the device and records the HFP state. Only a disconnect
     * reaches notifyEdrConnectStatus, so a connected HFP alone never completes a connection.
     */
    private void hfpStatusHandler(BluetoothDeviceInfo deviceInfo, int status) {
        stopCallbackClassicDeviceConnectFailed(deviceInfo);

        XLog.d(TAG, "==========onHfpStatus========= device : " + deviceInfo + " ," +
                "status : " + status);

        deviceInfo.setHfpStatus(status);
        // HFP只在断开时通知
        if (status == BluetoothProfile.STATE_DISCONNECTED) {
            notifyEdrConnectStatus(deviceInfo, status);
        }
    }

    /**
     * 通知经典蓝牙连接状态
     *
     * @param deviceInfo : 蓝牙相关信息
     * @param status     : 经典蓝牙连接状态
     */
    private void notifyEdrConnectStatus(BluetoothDeviceInfo deviceInfo, int status) {
        int deviceA2dpStatus = deviceInfo.getA2dpStatus();
        int deviceHfpStatus = deviceInfo.getHfpStatus();

        XLog.d(TAG
            , "-notifyEdrConnectStatus-"
                    + " deviceInfo : " + deviceInfo
                    + "\n, status : " + status
                    + ", isConnecting : " + mEngineImpl.isConnecting()
                    + ", mCurrentConnectingEdrDevice : " + mCurrentConnectingEdrDevice
                    + ", isRequestUuid : " + isRequestUuid
                    + ", deviceA2dpStatus : " + deviceA2dpStatus
                    + " ,deviceHfpStatus : " + deviceHfpStatus);

        BluetoothDevice mEdrDevice = deviceInfo.getEdrDevice();
        // For a connected status, completion needs A2DP connected on the device info. The
        // connecting device is cleared and the retry counter reset. The engine connection callback
        // with value 4 fires only when the channel status is 1, the chosen data link (BLE or SPP)
        // has status 4, and the device info has been updated.
        if (status == BluetoothProfile.STATE_CONNECTED) {

            // Clearing the UUID wait here stops a late UUID callback from starting another connect
            // for a device that is already up.
            if (mCurrentConnectingEdrDevice != null && mEngineImpl.getBluetoothBase().deviceEqual
                    (mCurrentConnectingEdrDevice.getEdrDevice(), mEdrDevice)) {
                isRequestUuid = false;
            }

            if (deviceA2dpStatus == BluetoothProfile.STATE_CONNECTED) {
                deviceInfo.setReconnectCountEdr(0);
                deviceInfo.setIsEdrConnectedByOtherDevice(false);
                resetEdrConnectingStatus(deviceInfo.getDeviceExt());
                if (deviceInfo.getChannelStatus() == 1) {
                    if ((deviceInfo.isUseBleType() && deviceInfo.getBleStatus() == 4)
                            || (!deviceInfo.isUseBleType() && deviceInfo.getSppStatus() == 4)) {
                        // Re-reads from the live proxies any profile state not yet recorded as
                        // connected, so the callback sees current values.
                        mEngineImpl.getBluetoothEdr().syncSystemEdrStatus(deviceInfo);
                        if (deviceInfo.isDeviceInfoUpdated()) {
                            mEngineImpl.getBluetoothBase().onConnection(deviceInfo.getDeviceExt(), 4);
                        } else {
                            XLog.w(TAG, "notifyEdrConnectStatus: device info not updated, cannot callback connection ok");
                        }

                        // A power mode of 1 is reported to the engine as 0 once A2DP connects, for
                        // both channel status 1 and 2.
                        if (deviceInfo.getPowerMode() == 1){
                            mEngineImpl.getBluetoothBase().onPowerMode(deviceInfo.getDeviceExt(), 0);
                        }
                    }
                } else if (deviceInfo.getChannelStatus() == 2) {
                    if (deviceInfo.getPowerMode() == 1){
                        mEngineImpl.getBluetoothBase().onPowerMode(deviceInfo.getDeviceExt(), 0);
                    }
                }
            }
        } else if (status == BluetoothProfile.STATE_DISCONNECTED) {
            // First disconnect branch: it applies only to the device being connected, on channel
            // status 1, with A2DP down. The first such disconnect queues one reconnect and moves
            // the counter from 0 to 1. The next one records reason 525 and fails the attempt,
            // which sets the counter back to 0.
            if (deviceInfo.getChannelStatus() == 1
                    && mCurrentConnectingEdrDevice != null
                    && mEngineImpl.getBluetoothBase().deviceEqual(mCurrentConnectingEdrDevice.getEdrDevice(), mEdrDevice)
                    && deviceA2dpStatus == BluetoothProfile.STATE_DISCONNECTED) {
                if (deviceInfo.getReconnectCountEdr() < 1) {
                    deviceInfo.setReconnectCountEdr(deviceInfo.getReconnectCountEdr() + 1);
                    XLog.i(TAG, "-notifyEdrConnectStatus- reconnect edr ....");

                    reconnectEdr(mEdrDevice);
                } else {
                    addEdrFailedReason(deviceInfo);
                    connectEdrFailed(deviceInfo);
                }
            } else if ((deviceInfo.getChannelStatus() == 2 ||
                deviceInfo.getChannelStatus() == 1)
                && deviceInfo.getPowerMode() == 0
                && !deviceInfo.getMandatoryUpgrade()
                && !deviceInfo.getIsUpdateMode()
                && deviceA2dpStatus == BluetoothProfile.STATE_DISCONNECTED
                && deviceHfpStatus == BluetoothProfile.STATE_DISCONNECTED
                && !checkSlientOta(mEdrDevice)) {
                connectEdrFailed(deviceInfo);
            }

            // Separately from the branches above, a device waiting for an update is handed to the
            // reconnect manager once both profiles are down.
            if (deviceInfo.getIsWaitingForUpdate() && deviceA2dpStatus == BluetoothProfile
                    .STATE_DISCONNECTED && deviceHfpStatus == BluetoothProfile.STATE_DISCONNECTED) {
                mEngineImpl.getDeviceReConnectManager().checkNeedReConnect(deviceInfo,
                        0, 0);
            }
        }
    }

    /**
     * 经典蓝牙连接状态回调
     *
     * @param deviceInfo 设备信息
     * @param status     蓝牙连接状态
     */
    private void onClassicBluetoothStatusCallBack(BluetoothDeviceInfo deviceInfo,
                                                  int status) {

        // Clears the connecting device, then passes the status to the HFP and A2DP handlers for
        // whichever profiles the cached UUIDs list. HFP runs first, so on a disconnect its
        // notification still sees the old A2DP state. With neither UUID cached, nothing is
        // recorded or notified.
        XLog.d(TAG, "-onClassicBluetoothStatusCallBack- device : " + deviceInfo.getName() + ", " +
                "status" +
                " : " + status);
        resetEdrConnectingStatus(deviceInfo.getDeviceExt());
        if (deviceHasHfp(deviceInfo.getEdrDevice())) {
            hfpStatusHandler(deviceInfo, status);
        }
        if (deviceHasA2dp(deviceInfo.getEdrDevice())) {
            a2dpStatusHandler(deviceInfo, status);
        }
    }

    private void reconnectEdr(BluetoothDevice device) {
        // The reconnect is queued on the main handler instead of running inside the current status
        // handling.
        Handler handler = CommonUtil.getMainHandler();
        handler.post(new EdrDeviceTask(this, device));
    }

    private void stopCallbackClassicDeviceConnectFailed(BluetoothDeviceInfo deviceInfo) {
        // The task is removed only when it belongs to the same classic device, so a status for
        // another device leaves it queued.
        if (mCallbackClassicBluetoothFailed != null && mEngineImpl.getBluetoothBase().deviceEqual
                (deviceInfo.getEdrDevice(), mCallbackClassicBluetoothFailed.getEdrDevice())) {
            CommonUtil.getMainHandler().removeCallbacks(mCallbackClassicBluetoothFailed);
            mCallbackClassicBluetoothFailed = null;
        }
    }

    /**
     * Reads the DeviceIdCached preferences. Returns true only when three things hold: the
     * per-address saved entry is non-empty, the per-address silentUpgradeConfig entry equals true
     * (ignoring case), and the address occurs in the stored close-box silent upgrade string. A
     * missing context, any exception or any unmet condition gives false.
     */
    public boolean checkSlientOta(BluetoothDevice device) {

        try {
            List<String> mDeviceNeedWarry = new ArrayList<String>(Arrays.asList("01011104", "01011105",
                    "01011106", "01011107"));

            if (mEngineImpl == null || mEngineImpl.getContext() == null)
                return false;
            SharedPreferences sharedPreferences = mEngineImpl.getContext().getSharedPreferences("DeviceIdCached", Context.MODE_PRIVATE);
            if (sharedPreferences == null) {
                return false;
            }
            String isSilentUpgradeStr = sharedPreferences.getString("saved" + device.getAddress(),
                    "");

            String isConfigUpgradeStr = sharedPreferences.getString("silentUpgradeConfig" + device
                            .getAddress(),
                    "");

            String silentUpgradeDevicesString = sharedPreferences.getString(CLOSE_BOX_SILENT_UPGRADE_DEVICE, "");


            // contains is a substring test on the whole stored string, not a match against
            // separate list entries.
            if (!TextUtils.isEmpty(isSilentUpgradeStr) && !TextUtils.isEmpty(silentUpgradeDevicesString) && silentUpgradeDevicesString.contains(device.getAddress()) && !TextUtils.isEmpty(isConfigUpgradeStr) && "true".equalsIgnoreCase(isConfigUpgradeStr)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 断开经典蓝牙连接
     *
     * @param selectDevice : 目标设备
     * @return true:断开操作调用成功 ,false:断开操作调用失败
     */
    public boolean disconnectEdrDevice(BluetoothDevice selectDevice) {
        // LE-only devices are skipped and return false. For others, each connected profile is
        // disconnected and ret keeps the last result, so the HFP result overrides A2DP. Example:
        // A2DP disconnect returns true and HFP disconnect returns false, giving false. Both
        // profiles already disconnected gives true, and any connecting state leaves false.
        boolean ret = false;
        if (selectDevice == null) {
            XLog.e(TAG, "-disconnectEdrDevice- param error");
            return false;
        }

        XLog.d(TAG, "-disconnectEdrDevice- device : " + selectDevice.getAddress());

        if (selectDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
            int a2dpStatus = isConnectedByA2dp(selectDevice);
            if (a2dpStatus == BluetoothProfile.STATE_CONNECTED) {
                ret = disconnectFromA2dp(selectDevice);
                XLog.d(TAG, "-disconnectEdrDevice- disconnectFromA2dp ret : " + ret);
            }

            int hfpStatus = isConnectedByHfp(selectDevice);
            if (hfpStatus == BluetoothProfile.STATE_CONNECTED) {
                ret = disconnectFromHfp(selectDevice);
                XLog.d(TAG, "-disconnectEdrDevice- disconnectFromHfp ret : " + ret);
            }

            if (a2dpStatus == BluetoothProfile.STATE_DISCONNECTED && hfpStatus == BluetoothProfile
                    .STATE_DISCONNECTED) {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Calls getActiveDevice by reflection. Returns null when the proxy is missing, the call
     * throws, or no device is active.
     */
    public BluetoothDevice getActiveDeviceA2dp() {
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "getActiveDeviceA2dp mBluetoothA2dp is null");
            return null;
        }

        BluetoothDevice activeDevice = null;

        try {
            Method getActiveDevice = BluetoothA2dp.class.getMethod("getActiveDevice");
            getActiveDevice.setAccessible(true);
            activeDevice = (BluetoothDevice) getActiveDevice.invoke(mBluetoothA2dp);
        } catch (Exception e) {
            XLog.e(TAG, "getActiveDeviceA2dp have an exception : " + e.toString());
            e.printStackTrace();
        }

        XLog.i(TAG, "getActiveDeviceA2dp activeDevice : " + activeDevice);

        return activeDevice;
    }

    /**
     * Same reflective lookup as getActiveDeviceA2dp, on the HFP proxy. It is null on a missing
     * proxy or an exception.
     */
    public BluetoothDevice getActiveDeviceHfp() {
        if (mBluetoothHfp == null) {
            XLog.e(TAG, "getActiveDeviceHfp BluetoothHfp is null");
            return null;
        }

        BluetoothDevice activeDevice = null;

        try {
            Method getActiveDevice = BluetoothHeadset.class.getMethod("getActiveDevice");
            getActiveDevice.setAccessible(true);
            activeDevice = (BluetoothDevice) getActiveDevice.invoke(mBluetoothHfp);
        } catch (Exception e) {
            XLog.e(TAG, "getActiveDeviceHfp have an exception : " + e.toString());
            e.printStackTrace();
        }

        XLog.i(TAG, "getActiveDeviceHfp activeDevice : " + activeDevice);

        return activeDevice;
    }

    public List getConnectedDevicesA2dp() {
        // A missing proxy gives a new empty list, otherwise the proxy's own list is returned as it
        // comes.
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "getConnectedDevicesA2dp BluetoothA2dp is null");
            return new ArrayList();
        }

        return mBluetoothA2dp.getConnectedDevices();
    }

    public List getConnectedDevicesHfp() {
        if (mBluetoothHfp == null) {
            XLog.e(TAG, "getConnectedDevicesHfp BluetoothHfp is null");
            return new ArrayList();
        }

        return mBluetoothHfp.getConnectedDevices();
    }


    /**
     * Gives three kinds of result: null when the proxy is missing, false when the reflective call
     * throws, otherwise the call's value.
     */
    public Boolean isA2dpPlaying(BluetoothDevice device) {
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "-isA2dpPlaying- mBluetoothA2dp is null");
            return null;
        }

        boolean ret = false;
        try {
            Method method = BluetoothA2dp.class.getMethod("isA2dpPlaying", BluetoothDevice.class);
            method.setAccessible(true);
            ret = (boolean) method.invoke(mBluetoothA2dp, device);
        } catch (Exception e) {
            XLog.e(TAG, "-isA2dpPlaying- have an exception : " + e.toString());
            e.printStackTrace();
        }

        XLog.i(TAG, "-isA2dpPlaying- ret : " + ret);

        return ret;
    }

    /**
     * A null device reads as disconnected. A missing proxy re-requests the proxies and returns
     * 4103, which equals no BluetoothProfile state constant. An address match in the connected
     * list returns connected before getConnectionState is asked, so other states such as
     * connecting come from getConnectionState.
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
        }

        List<BluetoothDevice> connectedDevices = mBluetoothA2dp.getConnectedDevices();
        if (connectedDevices != null) {
            for (BluetoothDevice connectDevice : connectedDevices) {
                if (connectDevice.getAddress().
                        equals(device.getAddress())) {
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

    /**
     * Same lookup as isConnectedByA2dp against the HFP proxy, with 4105 returned when that proxy
     * is missing.
     */
    public int isConnectedByHfp(BluetoothDevice device) {
        if (device == null) {
            XLog.e(TAG, "-isConnectedByHfp- device is null");
            return BluetoothProfile.STATE_DISCONNECTED;
        }

        if (mBluetoothHfp == null) {
            XLog.e(TAG, "-isConnectedByHfp- mBluetoothHfp is null");
            getProfileProxy();
            return 4105;
        }

        List<BluetoothDevice> connectedDevices = mBluetoothHfp.getConnectedDevices();
        if (connectedDevices != null) {
            for (BluetoothDevice connectDevice : connectedDevices) {
                if (connectDevice.getAddress().equals(device.getAddress())) {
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

    /**
     * Only A2DP's connected list is consulted, and only connected, disconnected or 4103 (missing
     * proxy) come back. A device still connecting over A2DP reads as disconnected, and an LE-only
     * device always does.
     */
    public int isConnectedByProfile(BluetoothDevice btDevice) {
        if (btDevice == null) {
            XLog.e(TAG, "-isConnectedByProfile- device is null.");
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "mBluetoothA2dp is null.");
            getProfileProxy();
            return 4103;
        }
        if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            XLog.e(TAG, "device is Invalid.");
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        List<BluetoothDevice> connectedDevices = mBluetoothA2dp.getConnectedDevices();
        if (connectedDevices != null) {
            for (BluetoothDevice connectDevice : connectedDevices) {
                if (connectDevice.getAddress().equals(btDevice.getAddress())) {
                    XLog.w(TAG, "device connect a2dp.");
                    return BluetoothProfile.STATE_CONNECTED;
                }
            }
        }
        return BluetoothProfile.STATE_DISCONNECTED;
    }

    public boolean isEdrConnecting() {
        XLog.i(TAG, "Current connecting edr device:" + mCurrentConnectingEdrDevice);
        return mCurrentConnectingEdrDevice != null;
    }

    /**
     * Has two paths. If a pairing or UUID fetch started here is pending for the device being
     * connected, the wait is cleared and the connection resumes. A2DP is connected if it is down,
     * or, if it is already up, SPP is started when SPP is not connected and BLE is not the data
     * link. Otherwise, a dual-mode device on channel status 1 has its chosen data link started
     * unless its status is already 1, 2 or 4.
     */
    public void onDeviceUuidsDiscovery(BluetoothDeviceInfo deviceInfo, ParcelUuid[] uuids) {
        BluetoothDevice device = deviceInfo.getEdrDevice();
        if(device == null){
            XLog.e(TAG, "-onDeviceUuidsDiscovery- edr device is null.");
            return;
        }
        XLog.d(TAG, "-onDeviceUuidsDiscovery- isRequestUuid : " + isRequestUuid + ", device : [" +
                device.getName() + "]");
        if (isRequestUuid && mCurrentConnectingEdrDevice != null&& mEngineImpl.getBluetoothBase().deviceEqual(mCurrentConnectingEdrDevice
                .getEdrDevice(),device) ) {
            isRequestUuid = false;
            int profileConnectFlag = isConnectedByProfile(device);
            XLog.d(TAG, "check device is connected byProfile result: "+profileConnectFlag);

            switch (profileConnectFlag) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    int ret = connectByProfiles(device);
                    if (ret != 0) {
                        XLog.i(TAG, "-onDeviceUuidsDiscovery- connectByProfiles failed");
                        callbackClassicDeviceConnectFailed(deviceInfo);
                    }
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    int status;
                    if (deviceInfo.getSppStatus() == BluetoothProfile.STATE_CONNECTED) {
                        status = BluetoothProfile.STATE_CONNECTED;
                    } else {
                        status = BluetoothProfile.STATE_DISCONNECTED;
                    }
                    //没有SPP连接的情况下，才连接上SPP
                    if (!deviceInfo.isUseBleType() && status == BluetoothProfile.STATE_DISCONNECTED ) {
                        XLog.i(TAG, "-onDeviceUuidsDiscovery-  connectSppDevice");
                        mEngineImpl.getBluetoothSpp().connectSppDevice(deviceInfo);
                    }
                    break;
                default:
                    XLog.w(TAG, "-onDeviceUuidsDiscovery- don't handler.");
                    break;
            }
        } else if (deviceInfo.getType() == BluetoothDevice.DEVICE_TYPE_DUAL ) {
            if (deviceInfo.getChannelStatus() == 1) {
                if (deviceInfo.isUseBleType()) {
                    if (deviceInfo.getBleStatus() != 1
                            && deviceInfo.getBleStatus() != 2
                            && deviceInfo.getBleStatus() != 4) {
                            XLog.w(TAG, "-connect ble device-");
                            mEngineImpl.getBluetoothBle().connectBleDevice(deviceInfo);
                    }
                } else {
                    if (deviceInfo.getSppStatus() != 1
                            && deviceInfo.getSppStatus() != 2
                            && deviceInfo.getSppStatus() != 4) {
                        mEngineImpl.getBluetoothSpp().connectSppDevice(deviceInfo);
                    }
                }
            }
        }
    }

    /**
     * Clears the connecting device only when it matches deviceExt's classic device, and returns
     * whether it did. connectEdrFailed uses that return to decide whether to clear isRequestUuid.
     */
    public boolean resetEdrConnectingStatus(BluetoothDeviceExt deviceExt) {
        if (mCurrentConnectingEdrDevice != null && deviceExt != null &&
                mEngineImpl.getBluetoothBase().deviceEqual(mCurrentConnectingEdrDevice.getEdrDevice(), deviceExt
                        .getEdrDevice())) {
            mCurrentConnectingEdrDevice = null;
            return true;
        }
        return false;
    }

    /**
     * Calls setActiveDevice by reflection. Returns false when the proxy is missing or the call
     * throws.
     */
    public boolean setActiveDeviceA2dp(BluetoothDevice device) {
        if (mBluetoothA2dp == null) {
            XLog.e(TAG, "-setActiveDeviceA2dp- mBluetoothA2dp is null");
            return false;
        }

        boolean ret = false;
        try {
            Method method = BluetoothA2dp.class.getMethod("setActiveDevice", BluetoothDevice.class);
            method.setAccessible(true);
            ret = (boolean) method.invoke(mBluetoothA2dp, device);
        } catch (Exception e) {
            XLog.e(TAG, "-setActiveDeviceA2dp- have an exception : " + e.toString());
            e.printStackTrace();
        }

        XLog.i(TAG, "-setActiveDeviceA2dp- ret : " + ret);

        return ret;
    }

    /**
     * Same reflective call as setActiveDeviceA2dp, on the HFP proxy.
     */
    public boolean setActiveDeviceHfp(BluetoothDevice device) {
        if (mBluetoothHfp == null) {
            XLog.e(TAG, "setActiveDeviceHfp BluetoothHfp is null");
            return false;
        }

        boolean ret = false;
        try {
            Method setActiveDevice = BluetoothHeadset.class.getMethod("setActiveDevice", BluetoothDevice.class);
            setActiveDevice.setAccessible(true);
            ret = (boolean) setActiveDevice.invoke(mBluetoothHfp, device);
        } catch (Exception e) {
            XLog.e(TAG, "setActiveDeviceHfp have an exception : " + e.toString());
            e.printStackTrace();
        }

        XLog.i(TAG, "setActiveDeviceHfp ret : " + ret);

        return ret;
    }

    public void startConnectEdrDevice(BluetoothDeviceInfo deviceInfo) {
        // The check uses the A2DP state recorded on the device info, not a live query. When it is
        // connected, the connected notification runs without setting the connecting device.
        if (deviceInfo.getA2dpStatus() == BluetoothProfile.STATE_CONNECTED) {
            XLog.w(TAG, "device:"+deviceInfo + "edr already connected!");
                notifyEdrConnectStatus(deviceInfo, BluetoothProfile.STATE_CONNECTED);
            return;
        }
        // The device is recorded before connecting so that later status and UUID callbacks can be
        // matched against it.
        mCurrentConnectingEdrDevice = deviceInfo;
        connectEdrProfile(deviceInfo);
    }

    /**
     * The parameter shares its name with the field and hides it, so only the passed device is
     * changed. When either profile is not recorded as connected, both states are re-read, HFP
     * first. A missing proxy stores 4103 or 4105 into the device info.
     */
    public void syncSystemEdrStatus(BluetoothDeviceInfo mCurrentConnectingEdrDevice) {
        if (mCurrentConnectingEdrDevice != null && (mCurrentConnectingEdrDevice.getA2dpStatus() != BluetoothProfile.STATE_CONNECTED
                || mCurrentConnectingEdrDevice.getHfpStatus() != BluetoothProfile.STATE_CONNECTED)) {
            mCurrentConnectingEdrDevice.setHfpStatus(isConnectedByHfp(mCurrentConnectingEdrDevice.getEdrDevice()));
            mCurrentConnectingEdrDevice.setA2dpStatus(isConnectedByA2dp(mCurrentConnectingEdrDevice.getEdrDevice()));
        }
    }
}
