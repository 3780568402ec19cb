package com.android.bluetooth.ble.app;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import audio.AudioSwitchManager;
import com.android.bluetooth.ble.BleUtils;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager.OnModuleInstalled;
import storage.CloudSwitchUtils;
import storage.PrefsUtils;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Fast-connect service. It parses headset vendor AT commands, keeps per-device id, account key and
 * notification state, and drives pairing through a handler and a state machine.
 */
public class MiuiFastConnectService extends Service implements BluetoothCallback {
    private static BluetoothHeadset mBluetoothHeadset = null;
    private static boolean mBluetoothHeadsetConnected = false;
    private MiuiFastConnectService mServiceContext;
    private boolean mTwsConnecting;
    private boolean mWaitForTwsConnected;
    private boolean mWaitForActivityStarted;
    private boolean DBG_TEST;
    public ConcurrentHashMap mMiuiNotificationStateMap;

    FastConnectClientCallback mClientCallBack;
    FastConnectClientCallback mClientCallBackStateMachine;
    private BluetoothDevice mAtCommandDevice;
    private byte[] mAtCommandRowBytes;
    private BluetoothDevice mCurrentDevice;
    private BluetoothDevice mPeerDevice;
    private String mConnectReadyDeviceAddress;
    private OnModuleInstalled mInstalledCallback;
    private AudioSwitchManager mAudioSwitchManager;
    private MiuiFastConnectHandler mHandler;
    private Object mHandlerLock;
    private FastConnectStateMachine mStateMachine;
    private ConcurrentMap mBondedDeviceAccounKeyMap;
    private ConcurrentMap mBondedDeviceDeviceIdMap;

    /**
     * Parses a vendor AT command given as a hex string in arguments[0]. Bytes 1..2 select the
     * family and bytes 3..4 select the command. Returns true when the frame was taken as one of
     * these commands.
     */
    private boolean receiveAtCommand(BluetoothDevice device, Object[] arguments) {
        boolean bRet = false;
        byte[] mAtCommandBytes = BluetoothUtil.hexStringToBytes((String) arguments[0]);

        Log.d("MiuiFastConnectService", "receiveAtCommand arguments: " + arguments[0] + ", bytes: " + BluetoothUtil.bytesToDebugString(mAtCommandBytes));

        // A frame needs at least 5 bytes so that indices 1..4 can be read below. It must also have
        // 0xFF as its first or last byte. Anything else falls through and returns false.
        if (mAtCommandBytes != null && mAtCommandBytes.length >= 5 && (((mAtCommandBytes[0] & 0xFF) == 0xFF) || ((mAtCommandBytes[mAtCommandBytes.length - 1] & 0xFF) == 0xFF)) ) {
            //detect ATCOMMAND 
            if((mAtCommandBytes[1] & 0xFF) == 0x01  && (mAtCommandBytes[2] & 0xFF) == 0x02) {
                
                String mi_tws_hs_feature_cloud_enabled = Settings.Global.getString(mServiceContext.getContentResolver(), "mi_tws_hs_feature_enable");
                String mi_tws_deviceid_list_hs_feature_enable = Settings.Global.getString(mServiceContext.getContentResolver(), "mi_tws_deviceid_list_hs_feature_enable");
                
                Vector<String> twsFeatureSwitchEnableDevices = new Vector<String>();
                boolean twsFeatureSwitchDeviceIdListEnable = false;
                if (!TextUtils.isEmpty(mi_tws_deviceid_list_hs_feature_enable)) {
                    // Every non-empty setting splits into at least one element. So the device-id
                    // list switch is on whenever the setting has any text.
                    List<String> devivesList =  Arrays.asList(mi_tws_deviceid_list_hs_feature_enable.split("\\,"));
                    if (devivesList != null && devivesList.size() > 0) {
                        twsFeatureSwitchDeviceIdListEnable = true;
                        Log.d("MiuiFastConnectService", " deviceId list switch is enable!");
                    }
                }
                Log.d("MiuiFastConnectService", " deviceId list switch is enable!" + twsFeatureSwitchDeviceIdListEnable);

                // The debug flag or a forced feature overrides the cloud setting.
                if (DBG_TEST || CloudSwitchUtils.isTwsFeatureForced(this)) {
                    mi_tws_hs_feature_cloud_enabled = "true";
                }
                if( (mAtCommandBytes[3] & 0xFF) == 0x01  && (mAtCommandBytes[4] & 0xFF) == 0x03) {
                    // Eight bytes is the smallest frame: 5 header bytes, the length byte, the type
                    // byte and the trailer. Without this check, index 6 could be out of range.
                    if (mAtCommandBytes.length < 8) {
                        Log.e("MiuiFastConnectService", "AT length: " + mAtCommandBytes.length);
                        return false;
                    }
                    int mAtCommandDataLength = mAtCommandBytes[5] & 0xFF;
                    int mAtCommandType = mAtCommandBytes[6] & 0xFF;//[7 ~]: sub data
                    // Byte 5 counts the type byte plus the sub data, and the last byte is the
                    // trailer. A 12-byte frame carries 4 sub-data bytes at indices 7..10, so byte
                    // 5 must be 5.
                    if (mAtCommandDataLength - 1 != mAtCommandBytes.length - 8 ) {
                        Log.e("MiuiFastConnectService", "AT data length: " + (mAtCommandDataLength) + ", type: " + mAtCommandType + ", AT length: " + mAtCommandBytes.length);
                        return false;
                    } else {
                        if (("true".equals(mi_tws_hs_feature_cloud_enabled) || twsFeatureSwitchDeviceIdListEnable ) && mAtCommandType == 0x03){
                            // Copies indices 7 through length-2. The trailing byte is left out.
                            byte[] mlRowBytes = new byte[mAtCommandBytes.length - 8];
                            for (int i = 0; i < mlRowBytes.length; i++) {
                                mlRowBytes[i] = mAtCommandBytes[i + 7];
                            }
                            String rowBytes = BluetoothUtil.toHexString(mlRowBytes);
                            Log.d("MiuiFastConnectService", "1 receiveAtCommand rowBytes: " + rowBytes);
                            if (mStateMachine != null) {
                                // This is null until a type 0x01 record from this address has
                                // filled the device id map.
                                String deviceId = (String)mBondedDeviceDeviceIdMap.get(device.getAddress());
                                mStateMachine.handleHeadsetAtCommand(device, rowBytes, deviceId);
                            }
                            if (mBluetoothHeadsetConnected) {
                                if (mBluetoothHeadset != null) {
                                    // Sends an acknowledgement back to the headset, only while a
                                    // headset profile is connected.
                                    mBluetoothHeadset.sendVendorSpecificResultCode(device, "+XIAOMI", "FF010201020101FF");
                                }
                            }
                        } else if (mAtCommandType == 0x11) {
                            Log.d("MiuiFastConnectService", "receive headset connect new device");
                            if (mAudioSwitchManager != null) {
                                mAudioSwitchManager.onHeadsetConnectNewDevice(device, (String) arguments[0]);
                            }
                        } else if (mAtCommandType == 0x0E) {
                            if (mAudioSwitchManager != null) {
                                mAudioSwitchManager.onAtCommandType14(device, (String) arguments[0]);
                            }
                        } else if (mAtCommandType == 0x12) {
                            if (mAudioSwitchManager != null) {
                                mAudioSwitchManager.onAtCommandType18(device, (String) arguments[0]);
                            }
                        }
                    }
                } else if((mAtCommandBytes[3] & 0xFF) == 0x01  && (mAtCommandBytes[4] & 0xFF) == 0x02) {//[5]: data length; [6]: type
                    if (mAtCommandBytes.length < 8) {
                        Log.e("MiuiFastConnectService", "AT length: " + mAtCommandBytes.length);
                        return false;
                    }
                    int mAtCommandDataLength = mAtCommandBytes[5] & 0xFF;
                    int mAtCommandType = mAtCommandBytes[6] & 0xFF;//[7 ~]: sub data
                    if (mAtCommandDataLength - 1 != mAtCommandBytes.length - 8 ) {
                        Log.e("MiuiFastConnectService", "AT data length: " + (mAtCommandDataLength) + ", type: " + mAtCommandType + ", AT length: " + mAtCommandBytes.length);
                        return false;
                    } else if (mAtCommandType == 0x01) { //first
                        ScanResult result;
                        // With no client callback registered, a "first" fragment is kept for a
                        // later append (type 0x02) from the same device and is not dispatched.
                        // Otherwise it is posted right away as message 17.
                        if (mClientCallBack == null && mClientCallBackStateMachine == null) {
                            mAtCommandDevice = device;
                            byte[] mlRowBytes = new byte[mAtCommandBytes.length - 8];
                            for (int i = 0; i < mlRowBytes.length; i++) {
                                mlRowBytes[i] = mAtCommandBytes[i + 7];
                            }
                            mAtCommandRowBytes = mlRowBytes;
                            updateBatteryFormRowBytes(mlRowBytes, device);
                            if (mBluetoothHeadsetConnected) {
                                if (mBluetoothHeadset != null) {
                                    mBluetoothHeadset.sendVendorSpecificResultCode(device, "+XIAOMI", "FF010201020102FF");
                                }
                            }
                            // In this branch the result is not posted. It only feeds the device id
                            // and account key extraction below.
                            result = new ScanResult(device, BleUtils.parseScanRecord(mAtCommandRowBytes), -900, SystemClock.elapsedRealtimeNanos());
                            Log.d("MiuiFastConnectService", "2_2 receiveAtCommand rowBytes: " + BluetoothUtil.bytesToDebugString(mAtCommandRowBytes));
                        } else {
                            byte[] mlRowBytes = new byte[mAtCommandBytes.length - 8];
                            for (int i = 0; i < mlRowBytes.length; i++) {
                                mlRowBytes[i] = mAtCommandBytes[i + 7];
                            }
                            Log.d("MiuiFastConnectService", "2_1 receiveAtCommand rowBytes: " + BluetoothUtil.bytesToDebugString(mlRowBytes));
                            updateBatteryFormRowBytes(mlRowBytes, device);
                            result = new ScanResult(device, BleUtils.parseScanRecord(mlRowBytes), -900, SystemClock.elapsedRealtimeNanos());
                            sendMessageDelayObject(17, 1, 0, result, 0L, false);

                            if ("true".equals(mi_tws_hs_feature_cloud_enabled) || twsFeatureSwitchDeviceIdListEnable) {
                                writeAccountKey(device, result);
                            }
                        }

                        ScanRecord record = result.getScanRecord();
                        if (record != null && ("true".equals(mi_tws_hs_feature_cloud_enabled) || twsFeatureSwitchDeviceIdListEnable)) {
                            byte[] serviceData = record.getServiceData(AdvDataUtils.serviceUuid);
                            // Runs only when there are more than 14 bytes of service data and the
                            // leading byte is 1. The first four bytes go into positions 1..4 of a
                            // 24-byte array, and the other positions stay zero.
                            if (serviceData != null && serviceData.length > 14) {
                                if (1 == serviceData[0]) {
                                    byte[] mDeviceIdBytes = new byte[24];
                                    mDeviceIdBytes[1] = serviceData[0];
                                    mDeviceIdBytes[2] = serviceData[1];
                                    mDeviceIdBytes[3] = serviceData[2];
                                    mDeviceIdBytes[4] = serviceData[3];
                                    String deviceIdHead = AdvDataUtils.buildIdHeader(mDeviceIdBytes);
                                    String deviceIdtail = AdvDataUtils.buildIdTail(mDeviceIdBytes);
                                    String deviceId = AdvDataUtils.buildDeviceId(deviceIdHead, deviceIdtail);
                                    mBondedDeviceDeviceIdMap.put(device.getAddress(), deviceId);

                                    String accounKey = AdvDataUtils.getAccountKey(serviceData);
                                    // The first address stored for an account key is kept. Later
                                    // devices reporting the same key do not replace it.
                                    if (mBondedDeviceAccounKeyMap.get(accounKey) == null) {
                                        mBondedDeviceAccounKeyMap.put(accounKey, device.getAddress());
                                    }
                                }
                            }
                        }
                    } else if (mAtCommandType == 0x02) {//append
                        // An append is used only when a first fragment is buffered and it came
                        // from this same device. Otherwise it is dropped without a log.
                        if (mAtCommandRowBytes != null) {
                            if (device.equals(mAtCommandDevice)) {
                                // Joins the buffered fragment with this frame's sub data. For
                                // example, 10 buffered bytes plus a 14-byte frame (6 sub-data
                                // bytes) gives 16 bytes.
                                byte[] mlRowBytes = new byte[mAtCommandRowBytes.length + mAtCommandBytes.length - 8];
                                for (int i = 0; i < mAtCommandRowBytes.length; i++) {
                                    mlRowBytes[i] = mAtCommandRowBytes[i];
                                }
                                for (int i = 0; i < mAtCommandBytes.length - 8; i++) {
                                    mlRowBytes[i + mAtCommandRowBytes.length] = mAtCommandBytes[i + 7];
                                }
                                Log.d("MiuiFastConnectService", "3 receiveAtCommand rowBytes: " + BluetoothUtil.bytesToDebugString(mlRowBytes));
                                updateBatteryFormRowBytes(mlRowBytes, device);

                                ScanResult result = new ScanResult(device, BleUtils.parseScanRecord(mlRowBytes), 0, SystemClock.elapsedRealtimeNanos());
                                sendMessageDelayObject(17, 1, 0, result, 0L, false);
                                // The buffer is cleared after dispatch, so a second append without
                                // a new first fragment is ignored.
                                mAtCommandRowBytes = null;

                                if ("true".equals(mi_tws_hs_feature_cloud_enabled) || twsFeatureSwitchDeviceIdListEnable) {
                                    writeAccountKey(device, result);
                                }
                            }
                        }
                    } else if (mAtCommandType == 0x03) {
                        byte[] mlRowBytes = new byte[mAtCommandBytes.length - 8];
                        for (int i = 0; i < mlRowBytes.length; i++) {
                            mlRowBytes[i] = mAtCommandBytes[i + 7];
                        }
                        Log.d("MiuiFastConnectService", "4 receiveAtCommand rowBytes: " + BluetoothUtil.bytesToDebugString(mlRowBytes));
                        updateBatteryFormRowBytes(mlRowBytes, device);
                        ScanResult result = new ScanResult(device, BleUtils.parseScanRecord(mlRowBytes), 0, SystemClock.elapsedRealtimeNanos());
                        sendMessageDelayObject(17, 1, 0, result, 0L, false);

                        if ("true".equals(mi_tws_hs_feature_cloud_enabled) || twsFeatureSwitchDeviceIdListEnable) {
                            writeAccountKey(device, result);
                        }
                    }
                } else if((mAtCommandBytes[3] & 0xFF) == 0x01 && (mAtCommandBytes[4] & 0xFF) == 0x01) { 
                    // MiuiNotification: wear state
                    if (mAtCommandBytes.length > 9 
                        && (mAtCommandBytes[8] & 0xFF) == 0x0A) {
                        Log.d("MiuiFastConnectService", "MiuiNotification: save headset wear state: " 
                            + (mAtCommandBytes[9] & 0xFF));
                        int wearState = 0;
                        if ((mAtCommandBytes[9] & 0xFF) == 0x0C) {
                            wearState = 1;
                        } else if ((mAtCommandBytes[9] & 0xFF) == 0x08 
                            || (mAtCommandBytes[9] & 0xFF) == 0x09) {
                            wearState = 2;
                        } else if ((mAtCommandBytes[9] & 0xFF) == 0x04 
                            || (mAtCommandBytes[9] & 0xFF) == 0x06) {
                            wearState = 3;
                        }
                        // The state is stored only if one comes back for this address, and only
                        // when the map exists.
                        MiuiNotificationState miuiNotificationState = getMiuiNotificationState(device.getAddress());
                        if (miuiNotificationState != null) {
                            miuiNotificationState.setWearState(wearState);
                            if (mMiuiNotificationStateMap != null) {
                                mMiuiNotificationStateMap.put(device.getAddress(), miuiNotificationState);
                            }
                        }
                    }
                }
                // Any frame with 0x01 0x02 at bytes 1..2 counts as handled, even an unknown
                // subtype. Only the length checks above return false.
                bRet = true;
            }
        }
        return bRet;
    }

    public static void registerForceCloudListener(Context context, ContentObserver observer) {
        try {
            // Descendant URIs are not observed. Registration failures are printed and not thrown.
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("bt_database_changed_cloud_sync"), false, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerInstalledCallback() {
        Log.d("MiuiFastConnectService", "registerInstalledCallback");
        mInstalledCallback = new ModuleInstallListener(this);
        MultiFeatureManager.getInstance(this).registerCallback(mInstalledCallback);
    }

    static BluetoothDevice getPeerDevice(MiuiFastConnectService d) {
        return d.mPeerDevice;
    }

    static void notifyDeviceAdded(MiuiFastConnectService service, CachedBluetoothDevice cachedDevice) {
        service.handleDeviceAdded(cachedDevice);
    }

    private void saveDeviceId(int deviceType, ScanResult result) {
        String deviceId;
        if (result == null) {
            return;
        }
        BluetoothDevice mDevice = result.getDevice();
        byte[] data = null;
        // Type 2 reads the assembled service data and type 1 the advertising data. Any other type
        // passes null data.
        if (deviceType == 2) {
            data = getServiceAssembleAdvData(result);
        } else if (deviceType == 1) {
            data = getAdvData(result);
        }
        deviceId = getDeviceId(deviceType, data);

        MiuiNotificationState state = getMiuiNotificationState(mDevice.getAddress());
        state.setDeviceId(deviceId);
        if (mMiuiNotificationStateMap != null) {
            mMiuiNotificationStateMap.put(mDevice.getAddress(), state);
        }

        saveDeviceIdToCached(mDevice.getAddress(), deviceId);
    }

    private void saveDeviceIdToCached(String boundDeviceAddress, String deviceId) {
        try {
            if (!TextUtils.isEmpty(boundDeviceAddress) && !TextUtils.isEmpty(deviceId)) {
                String cachedDeviceId = getCachedDeviceId(boundDeviceAddress);
                // An id already cached for the address is never overwritten. Empty addresses or
                // ids are skipped.
                if (TextUtils.isEmpty(cachedDeviceId)) {
                    PrefsUtils.putLeAudioString(mServiceContext, boundDeviceAddress,
                            "HEADSET_DEVICE_ID_INFO", "saved", deviceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean scanAuxAdv() {
        boolean verbose = Log.isLoggable("ScanAuxForFPV4", Log.VERBOSE);
        boolean fpExtendFlag = Constants.isFpExtendFeatureEnabled(this);
        // True when verbose logging is enabled for the ScanAuxForFPV4 tag or the extend feature is
        // on.
        if (verbose || fpExtendFlag) {
            Log.d("MiuiFastConnectService", "scanAuxAdv .");
            return true;
        } else {
            return false;
        }
    }

    /**
     * At most one message of a given what is pending at a time, because an earlier one is removed
     * first. A negative delay only cancels. Returns false only when there is no handler.
     */
    private boolean sendMessageDelay(int what, long delayMillis) {
        synchronized (mHandlerLock) {
            if (mHandler == null) {
                Log.e("MiuiFastConnectService", "sendMessageDelay handler null");
                return false;
            }
            if (mHandler.hasMessages(what)) {
                mHandler.removeMessages(what);
            }
            if (delayMillis >= 0L) {
                mHandler.sendEmptyMessageDelayed(what, delayMillis);
            }
        }
        return true;
    }

    private void sentIgnorePairDilogIntent(String connectDevice) {
        // An all-zero address is sent when the current or peer device is unset.
        String currentAddress = "00:00:00:00:00:00";
        String peerAddress = "00:00:00:00:00:00";
        if (mCurrentDevice != null) {
            currentAddress = mCurrentDevice.getAddress();
        }
        if (mPeerDevice != null) {
            peerAddress = mPeerDevice.getAddress();
        }

        // A mismatch is only logged. The intent is still sent with whatever addresses are known.
        if (!"00:00:00:00:00:00".equals(connectDevice) && !currentAddress.equals(connectDevice)
                && !peerAddress.equals(connectDevice)) {
            Log.e("MiuiFastConnectService", "should not be here : connectDevice: " + connectDevice + ", currentAddress: "
                    + currentAddress + ", peerAddress: " + peerAddress);
        }

        // The timestamp is written before the broadcast goes out.
        Settings.Global.putLong(mServiceContext.getContentResolver(), "fast_connect_show_dialog", System.currentTimeMillis());
        Intent intent = new Intent("miui.bluetooth.FAST_CONNECT_DEVICE_BOND");
        intent.putExtra("FAST_CONNECT_CURRENT_DEVICE", currentAddress);
        intent.putExtra("FAST_CONNECT_PEER_DEVICE", peerAddress);
        intent.putExtra("android.intent.extra.PACKAGE_NAME", "com.xiaomi.bluetooth");
        
        String btPackageName = BleUtils.getBluetoothPackageName(mServiceContext);
        // The broadcast goes to all users but is limited to the Bluetooth package.
        intent.setPackage(btPackageName);
        mServiceContext.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    private void setWaitForActivityStarted(boolean flag) {
        mWaitForActivityStarted = flag;
        if (mStateMachine != null) {
            // Keeps the state machine's flag in step with this one.
            mStateMachine.setWaitingForActivityPublic(flag);
        }
    }

    private void startConnectAfterTwsConnecting() {
        // Both flags are cleared before pairing starts, so this path runs once per wait.
        mTwsConnecting = false;
        mWaitForTwsConnected = false;
        if (mConnectReadyDeviceAddress == null) {
            // Without a ready address this falls back to the current device, so mCurrentDevice
            // must be set by then.
            startPairAndConnectLocal(mCurrentDevice.getAddress(), false, false);
        } else {
            startPairAndConnectLocal(mConnectReadyDeviceAddress, false, false);
        }
    }

    private void startPairAndConnect(String deviceAddress, boolean isHasFWChannel,
            boolean isDisconnectALLBeforConnect) {
        // Message 8 carries the two flags as 1 or 0 in arg1/arg2 and the address as obj, with no
        // delay.
        boolean flagSuccess = sendMessageDelayObject(8,
                isHasFWChannel ? 1 : 0,
                isDisconnectALLBeforConnect ? 1 : 0,
                deviceAddress, 0L, false);
        if (!flagSuccess) {
            Log.e("MiuiFastConnectService", "startPairAndConnect: handler null");
        }
    }
}
