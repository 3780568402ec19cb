package com.android.bluetooth.ble.app;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.database.ContentObserver;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import storage.PrefsUtils;

public class MiuiFastConnectService extends Service implements BluetoothCallback{

    private static final String TAG = "MiuiFastConnectService";
    private boolean VDBG;
    private static WeakReference mServiceInstance = null;
    private int mProtocolVersion;
    private boolean mBalancedModeState;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private CloudControl mCloudControl;
    FastConnectClientCallback mClientCallBack;
    private FastConnectStateMachine mStateMachine;
    private MiuiFastConnectService mServiceContext;
    private boolean mScanning;
    private boolean mWaitForResetHeadset;
    private boolean mWaitForTwsConnected;
    private boolean mHeadsetSupportTwsPlus;
    private boolean mTwsConnected;
    private boolean mTwsConnecting;
    private boolean mNeedConnectPeerDevice;
    private boolean mWaitForInqueryResultAndConnect;
    private boolean mWaitForInqueryResultNotConnect;
    boolean mDisableFastConnect;
    private ContentObserver mCloudForceObserver;
    private BluetoothDevice mCurrentDevice;
    private BluetoothDevice mPeerDevice;
    private String mCurrentDeviceAddress;
    private String mConnectReadyDeviceAddress;
    private String mRedmiKeyBoardAddress;
    private String mSdpRecordAddress;
    private byte[] mAdvRowBytes;
    private static BluetoothProfile.ServiceListener mProfileServiceListener = null;

    private ConcurrentHashMap G_supportMoreSettingDeviceId;
    private ConcurrentHashMap D_supportMoreSettingDeviceId;
    private ConcurrentHashMap G_unsupportMoreSettingDeviceId;
    private ConcurrentHashMap D_unsupportMoreSettingDeviceId;

    /**
     * Returns bit 0x10 of service data byte 21. Payloads of 21 bytes or fewer give false. A null
     * array throws inside the try and also gives false.
     */
    private boolean getAuxSupportFromServiceData(byte[] serviceData) {
        boolean res = false;
        try {
            if (serviceData.length > 21) {
                if ((serviceData[21] & 16) != 0) {
                    res = true;
                }
                Log.d(TAG, "data V4 pos " + serviceData[21] + " res " + res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Same byte as the aux support check, but reads bit 0x20. The length and null rules are the
     * same.
     */
    private boolean getAuxLegacyCoexistFromServiceData(byte[] serviceData) {
        boolean res = false;
        try {
            if (serviceData.length > 21) {
                if ((serviceData[21] & 32) != 0) {
                    res = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns null when no instance was ever registered or the referent has been collected, so
     * every caller must null-check.
     */
    public static MiuiFastConnectService getInstance() {
        WeakReference weakReference = mServiceInstance;
        if (weakReference == null) {
            return null;
        }
        return (MiuiFastConnectService) weakReference.get();
    }

    /**
     * Resets every per-device session field so the next advert starts from scratch.
     */
    private void forceClearCurrentDeviceAllInfo(boolean needCancel) {
        Log.e(TAG, "Clear Current Device All Info");
        this.mClientCallBack = null;
        this.mNeedConnectPeerDevice = false;
        this.mWaitForInqueryResultAndConnect = false;
        this.mWaitForInqueryResultNotConnect = false;
        // Runs while mCurrentDevice and mAdvRowBytes still hold their values, before they are
        // nulled below.
        if (needCancel) {
            updateCanceledDeviceMap(0x3E8, 2);
        }
        this.mAdvRowBytes = null;
        this.mCurrentDevice = null;
        this.mPeerDevice = null;
        this.mConnectReadyDeviceAddress = null;
        this.mWaitForResetHeadset = false;
        this.mTwsConnecting = false;
        this.mTwsConnected = false;
        this.mWaitForTwsConnected = false;
    }

    /**
     * Always returns a one-element array. The element is "" when this product is not enabled. With
     * the V2 feature the cloud list is ignored. Otherwise an exact name match or an "all" entry
     * enables it, and a null list leaves "".
     */
    private String[] enableProduct(String[] enable_products) {
        String[] selectDeviceName = {""};
        String deviceName = BluetoothUtil.getProductDevice();
        if (DeviceNickNameUtils.isSupportV2Feature(this.mServiceContext)) {
            selectDeviceName[0] = deviceName;
        } else {
            if (enable_products != null) {
                for (String cloudName : enable_products) {
                    if (deviceName.equals(cloudName) || "all".equals(cloudName)) {
                        selectDeviceName[0] = deviceName;
                        break;
                    }
                }
            }
        }
        return selectDeviceName;
    }

    // Looks up the manufacturer data first under the regular ids, then under the DaJiang ids
    private byte[] getAdvData(ScanResult result) {
        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord == null) {
            return null;
        }
        byte[] advData = null;
        SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
        if (manufacturerData == null || manufacturerData.size() == 0) {
            return null;
        }

        // A too-short entry under 911 is still non-null, so 65535 is not consulted. For example, a
        // 4-byte entry under 911 goes straight to the ids below.
        byte[] reserveData = manufacturerData.get(911);
        if (reserveData == null) {
            reserveData = manufacturerData.get(65535);
        }
        // Regular entries need at least 6 bytes. Anything shorter falls through to the alternate
        // ids.
        if (reserveData != null && reserveData.length >= 6) {
            advData = assembleAdvData(result, reserveData);
        } else {
            reserveData = manufacturerData.get(0x08AA);
            if (reserveData == null) {
                reserveData = manufacturerData.get(0xE5C0);
            }
            if (reserveData != null) {
                advData = assembleDaJiangAdvData(result, reserveData);
            }
        }
        return advData;
    }

    /**
     * Only ever returns 2 or -1. The stored CSIP result is a '#'-separated address list.
     */
    private int getCsipConenctState(BluetoothDevice device, int state) {
        String mId = PrefsUtils.getCsipResult(this.mServiceContext, device.getAddress());
        Log.d(TAG, "getCsipConenctState " + mId + " " + this.mCurrentDevice + " " + device + " " + state);
        if (TextUtils.isEmpty(mId)) {
            return -1;
        }
        BluetoothDevice tragetDevice = this.mCurrentDevice;
        if (tragetDevice == null && this.mStateMachine != null) {
            tragetDevice = this.mStateMachine.getCurrentDevice();
        }
        if (tragetDevice == null) {
            Log.d(TAG, "no target device.");
            return -1;
        }
        Log.d(TAG, "getCsipConenctState " + tragetDevice);
        // The target is in the same set as this device, so the caller's state decides.
        if (mId.contains(tragetDevice.getAddress())) {
            if (state != 2) {
                return -1;
            }
        } else {
            if (!device.equals(tragetDevice)) {
                return -1;
            }
            // The device must be the target itself, and the first listed member must also be
            // connected. A malformed address throws and gives -1.
            String[] strArr = mId.split("#");
            try {
                BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(strArr[0]);
                int mState = getDeviceConnectState(mDevice);
                Log.d(TAG, "getCsipConenctState " + mDevice + " " + mState);
                if (mState != 2) {
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 2;
    }

    /**
     * Returns null when the service data is absent or fails the mode 2 check. Otherwise it returns
     * the key built from the type id and feature flags.
     */
    private String getDeviceIdFromServiceData(ScanResult scanResult) {
        byte[] advData = getServiceAssembleAdvData(scanResult);
        if (advData == null) {
            if (this.VDBG) {
                Log.d(TAG, "isSupportDeviceIdFastPair advData null");
            }
            return null;
        }
        if (!checkAdvData(advData, 2)) {
            if (this.VDBG) {
                Log.d(TAG, "isSupportDeviceIdFastPair checkAdvData false");
            }
            return null;
        }
        return AdvDataUtils.buildDeviceKey(AdvDataUtils.parseTypeId(advData), AdvDataUtils.parseFeatureFlags(advData));
    }

    private ConcurrentHashMap getMoreSettingMapByRegion(boolean moreSetting) {
        String regionFix = "cn";
        // Only "cn" selects the domestic maps. Any other or empty region uses the global maps.
        if (regionFix.equals(SystemProperties.get("ro.miui.build.region"))) {
            Log.d(TAG, "using domestic more setting map");
            return (moreSetting ? this.D_supportMoreSettingDeviceId : this.D_unsupportMoreSettingDeviceId);
        } else {
            Log.d(TAG, "using global more setting map");
            return (moreSetting ? this.G_supportMoreSettingDeviceId : this.G_unsupportMoreSettingDeviceId);
        }
    }

    private BluetoothDevice getMasterDeviceForLea(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        try {
            CachedBluetoothDevice leaDevice = getCachedDevice(device);
            // True when there is no cached entry or the entry is not a connected LE Audio device.
            // In both cases the device itself is returned.
            boolean connectedLeaDevice = (leaDevice == null ? true : !leaDevice.isConnectedLeAudioDevice());
            if (!connectedLeaDevice) {
                String firstLeaAddress = null;
                if (checkGetAddressForLea()) {
                    firstLeaAddress = getMasterAddressForLea(device, getCachedDeviceId(device.getAddress()));
                }
                if (TextUtils.isEmpty(firstLeaAddress)) {
                    Log.e(TAG, "getMasterDeviceForLea: LEA address is valid.");
                    return null;
                }

                Log.d(TAG, "getMasterDeviceForLea firstLeaAddress address: " + firstLeaAddress);
                // With no adapter the method falls through and returns null. Exceptions are logged
                // and also give null.
                if (this.mBluetoothAdapter != null) {
                    return this.mBluetoothAdapter.getRemoteDevice(firstLeaAddress);
                }
            } else {
                return device;
            }
        } catch (Exception e) {
            Log.e(TAG, "getMasterDeviceForLea: Exception " + e);
        }

        return null;
    }

    private void getProfileProxy() {
        try {
            // The listener is static, so the proxies are requested once per process, not once per
            // service instance.
            if (this.mBluetoothAdapter != null && mProfileServiceListener == null) {
                Log.d(TAG, "getProfileProxy");
                mProfileServiceListener = new ProfileServiceListener(this);
                // Profile 1 is BluetoothProfile.HEADSET and 2 is A2DP. Both report to the same
                // listener.
                this.mBluetoothAdapter.getProfileProxy(getApplicationContext(), mProfileServiceListener, 1);
                this.mBluetoothAdapter.getProfileProxy(getApplicationContext(), mProfileServiceListener, 2);
            } else {
                Log.e(TAG, "mProfileServiceListener exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The version byte sits at index 44 for response version 1 and at 29 for version 2. Masking
     * with 6 keeps bits 1 and 2, so the result is 0, 2, 4 or 6. For example, 0x07 gives 6. Short
     * records or other versions give 0.
     */
    private int getSdpVersion(byte[] rbytes) {
        byte versionb = 0;
        int res = checkResponseVersion(rbytes);
        if (res != 1) {
            if (res != 2 || rbytes.length <= 29) {
                return 0;
            }
            versionb = (byte) rbytes[29];
        } else {
            if (rbytes.length <= 44) {
                return 0;
            }
            versionb = (byte) rbytes[44];
        }
        return versionb & 6;
    }

    // Rebuilds the fast connect advertising layout from the service data fields
    private byte[] getServiceAssembleAdvData(ScanResult result) {
        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord == null) {
            return null;
        }
        byte[] serviceData = scanRecord.getServiceData(AdvDataUtils.SERVICE_DATA_UUID);
        // Indices up to 14 are read unconditionally, so at least 15 bytes are required.
        if (result.getDevice() == null || serviceData == null || serviceData.length <= 14) {
            return null;
        }

        // Produces a 24-byte layout with byte 0 set to 19. Bytes 9 to 17 and 21 to 23 stay zero.
        byte[] scanRecordBytes = new byte[24];
        scanRecordBytes[1] = serviceData[0];
        scanRecordBytes[2] = serviceData[1];
        scanRecordBytes[3] = serviceData[2];
        scanRecordBytes[4] = serviceData[3];
        // Byte 15 is optional. A 15-byte payload leaves output byte 5 at 0.
        if (serviceData.length > 15) {
            scanRecordBytes[5] = serviceData[15];
        } else {
            scanRecordBytes[5] = (byte) 0;
        }
        scanRecordBytes[6] = serviceData[12];
        scanRecordBytes[7] = serviceData[4];
        scanRecordBytes[8] = serviceData[5];
        scanRecordBytes[9] = (byte) 0;
        scanRecordBytes[10] = (byte) 0;
        scanRecordBytes[11] = (byte) 0;
        scanRecordBytes[18] = serviceData[11];
        scanRecordBytes[19] = serviceData[13];
        scanRecordBytes[20] = serviceData[14];
        scanRecordBytes[0] = (byte) 19;
        return scanRecordBytes;
    }

    private void handlFastConnectScanResult(int callbackType, ScanResult result) {
        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord == null) {
            return;
        }
        byte[] scanRecordBytes = scanRecord.getBytes();
        if (this.VDBG) {
            Log.d(TAG, "scanCallback: scanRecord: " + scanRecord);
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append('[');
            for (byte b : scanRecordBytes) {
                mStringBuilder.append(String.format(Locale.US, "%02X,", Byte.valueOf(b)));
            }
            mStringBuilder.append(']');
            Log.d(TAG, "scanRecord.getBytes: " + mStringBuilder.toString());
        }
        byte[] advData = getAdvData(result);
        if (advData == null) {
            return;
        }
        if (DeviceNickNameUtils.isSupportRedmiKeyboardFast(this.mServiceContext)) {
            BluetoothDevice mDevice = result.getDevice();
            if (mDevice == null) {
                Log.e(TAG, "scanCallback: device is null");
                return;
            }
            // Keyboard adverts append their address to a comma-terminated list in secure settings.
            if (AdvDataParser.buildDeviceKey(AdvDataParser.parseTypeId(advData), AdvDataParser.parseFeatureFlags(advData)).equals("0101210005")) {
                this.mRedmiKeyBoardAddress = Settings.Secure.getString(this.mServiceContext.getContentResolver(), "Bluetooth.RedmiKeyBoardAddress");
                // Appends only to a non-empty list that lacks this address. The check is a
                // substring match.
                if (!(this.mRedmiKeyBoardAddress == null || this.mRedmiKeyBoardAddress.isEmpty() || this.mRedmiKeyBoardAddress.contains(mDevice.getAddress()))) {
                    this.mRedmiKeyBoardAddress += mDevice.getAddress() + ",";
                    Settings.Secure.putString(this.mServiceContext.getContentResolver(), "Bluetooth.RedmiKeyBoardAddress", this.mRedmiKeyBoardAddress);
                    Log.d(TAG, "mRedmiKeyBoardAddresee =  " + this.mRedmiKeyBoardAddress);
                }
                // A missing or empty list is replaced by this single address.
                if (this.mRedmiKeyBoardAddress == null) {
                    Settings.Secure.putString(this.mServiceContext.getContentResolver(), "Bluetooth.RedmiKeyBoardAddress", mDevice.getAddress() + ",");
                } else if (this.mRedmiKeyBoardAddress.isEmpty()) {
                    Settings.Secure.putString(this.mServiceContext.getContentResolver(), "Bluetooth.RedmiKeyBoardAddress", mDevice.getAddress() + ",");
                }
            }
        }
        if (checkAdvData(advData, 1)) {
            BluetoothDevice device = result.getDevice();
            if (device == null) {
                Log.e(TAG, "scanCallback: device is null");
                return;
            }
            // SDP versions are re-read only when the address differs from the last one recorded,
            // so repeated adverts from one device do not redo it.
            if (!device.getAddress().equals(this.mSdpRecordAddress) && isSupportedLocalSdp(scanRecordBytes)) {
                Log.d(TAG, "isSupportedLocalSdp return true");
                this.mSdpRecordAddress = device.getAddress();
                int result_version = getSdpVersion(scanRecordBytes);
                String deviceId = getDeviceId(this.mProtocolVersion, advData);
                updateLocalSdpVersion(device.getAddress(), deviceId, result_version);
            }
            String deviceId = AdvDataParser.buildDeviceKey(AdvDataParser.parseTypeId(advData), AdvDataParser.parseFeatureFlags(advData));
            // cooler devices: cache their device id once
            if ((deviceId.equals("0101210002")) || (deviceId.equals("0101210003"))) {
                Log.d(TAG, "save cooler deviceId, address: " + device);
                String savedId = PrefsUtils.getDeviceString(this.mServiceContext, device.getAddress(), "DeviceIdCached", "saved");
                // The first id stored for an address wins. Later adverts never overwrite it.
                if (TextUtils.isEmpty(savedId)) {
                    PrefsUtils.putDeviceString(this.mServiceContext, device.getAddress(), "DeviceIdCached", "saved", deviceId);
                    updateOrInsert(device.getAddress(), "", deviceId);
                }
            }
            if (updateConnectDeviceAddress(advData, device)) {
                boolean noConnecting = false;
                // A missing setting reads as 0, so the elapsed time is huge and scanning proceeds.
                long showing_dialog_time = Settings.Global.getLong(this.mServiceContext.getContentResolver(), "showing_dialog_time", 0);
                long time_passed_by = System.currentTimeMillis() - showing_dialog_time;
                // Handling stops only when the audio share dialog for the current address was
                // shown under 60 s ago. For example, a scan 30 s after showing is dropped, while
                // one at 60 s proceeds.
                if (time_passed_by >= 60000 || this.mCurrentDeviceAddress == null || !this.mCurrentDeviceAddress.equals(Settings.Global.getString(this.mServiceContext.getContentResolver(), "is_showing_audio_share_dialog"))) {
                    noConnecting = true;
                }
                if (!noConnecting) {
                    Log.d(TAG, "pairing dialog has showing, device is " + this.mCurrentDeviceAddress);
                    return;
                }
                int rssi = result.getRssi();
                Log.d(TAG, "scanCallback: " + BluetoothUtil.bytesToDebugString(advData) + ", rssi: " + rssi);
                if (preCheckStartProductActivity(advData)) {
                    // These flags must be set before the branches below read mTwsConnecting.
                    mTwsConnecting = ((advData[4] & 0x80) != 0) ? true : false;
                    mTwsConnected = ((advData[4] & 0x40) != 0) ? true : false;
                    // A pending headset reset takes priority over waiting for the TWS link.
                    if (mWaitForResetHeadset && mConnectReadyDeviceAddress != null) {
                        mWaitForResetHeadset = false;
                        startPairAndConnectLocal(mConnectReadyDeviceAddress, false, false);
                    } else if (!mWaitForResetHeadset && mWaitForTwsConnected && !mTwsConnecting) {
                        startConnectAfterTwsConnecting();
                    }
                    saveDeviceId(1, result);
                    checkAndStartConnecting(device, advData, scanRecordBytes, rssi, result);
                }
            }
        }
    }

    private void handleActionBatteryLevelChanged(BluetoothDevice device, int battery_level) {
        // -1 is reported as 0. Only the current or peer device is forwarded, and only while a
        // client callback exists.
        if (battery_level == -1) {
            battery_level = 0;
        }
        if (this.mClientCallBack != null && device != null && this.mCurrentDevice != null) {
            Log.d(TAG, "device: " + BluetoothUtil.maskMacAddress(device.getAddress()) + ", batteryLevel: " + battery_level);
            if (device.equals(this.mPeerDevice) || device.equals(this.mCurrentDevice)) {
                try {
                    this.mClientCallBack.deviceBatteryStateUpdate(device.getAddress(), false, 0, 0, battery_level, 0);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException: " + e);
                }
            }
        }
    }

    private void handleActionConnectionStateChange(BluetoothDevice device, int state) {
        if (device == null || this.mCurrentDevice == null) {
            Log.d(TAG, "device null or mCurrentDevice null");
            return;
        }
        // While the peer is still 00:00:00:00:00:00 on a TWS+ headset, it is re-resolved from the
        // cached device before matching.
        if (this.mHeadsetSupportTwsPlus && this.mPeerDevice.getAddress().equals("00:00:00:00:00:00") && isTwsPlusDevice(this.mCurrentDevice)) {
            CachedBluetoothDevice twsDevice = getCachedDevice(this.mCurrentDevice);
            if (twsDevice != null) {
                String addr = getTwsPlusPeerAddress(twsDevice.getDevice());
                if (addr != null) {
                    this.mPeerDevice = this.mBluetoothAdapter.getRemoteDevice(addr);
                }
            }
        }
        Log.d(TAG, "connection state change device: " + BluetoothUtil.maskMacAddress(device.getAddress()) + ", state: " + state);
        if (device.equals(this.mPeerDevice) || device.equals(this.mCurrentDevice)) {
            // Restarts an active scan with a 5 s window so adverts reflect the new state.
            if (this.mScanning) {
                stopBleScan();
                startBleScan(5000);
            }
            // The flag is cleared first, so the peer bud is connected at most once. It is
            // connected only when bonded (12) and fully disconnected.
            if (this.mClientCallBack != null && 2 == state && this.mNeedConnectPeerDevice) {
                this.mNeedConnectPeerDevice = false;
                CachedBluetoothDevice twsDevice = getCachedDevice(device);
                if (twsDevice != null) {
                    String addr = getTwsPlusPeerAddress(twsDevice.getDevice());
                    if (addr != null) {
                        CachedBluetoothDevice cachedPeerBluetoothDevice = getCachedDevice(this.mBluetoothAdapter.getRemoteDevice(addr));
                        if (cachedPeerBluetoothDevice != null && 12 == cachedPeerBluetoothDevice.getBondState() && getDeviceConnectState(cachedPeerBluetoothDevice) == 0) {
                            cachedPeerBluetoothDevice.connect(true);
                        }
                    }
                }
            }
            if (this.mClientCallBack != null) {
                int connectState = 0;
                // For any state other than 2, the aggregate state is reported. The raw state is
                // used when that aggregate is 0.
                if (state != 2) {
                    if (device.equals(this.mCurrentDevice)) {
                        connectState = getDeviceConnectState(false);
                    } else {
                        connectState = getDeviceConnectState(true);
                    }
                    if (connectState == 0) {
                        connectState = state;
                    }
                } else {
                    connectState = state;
                }
                if (connectState == 2) {
                    // A connected result starts a short 500 ms scan.
                    startBleScan(500);
                }
                deviceConnectionStateCallBack(device.getAddress(), connectState);
            }
            return;
        }
        Log.d(TAG, "not current fast connect device's peer device or current devices");
    }

    private void handleActionForceStopService() {
        sentIgnorePairDilogIntent("00:00:00:00:00:00");
        // The dialog must be closed before forceClearCurrentDeviceAllInfo nulls mClientCallBack.
        if (this.mClientCallBack != null) {
            try {
                this.mClientCallBack.closeDialog();
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        }
        forceClearCurrentDeviceAllInfo(true);
        cleanUpService();
    }

    private void handleActionStopFastConnect(int scanningTime) {
        // Negative times are ignored, and times above 60000 ms are capped.
        if (scanningTime >= 0) {
            if (scanningTime > 60000) {
                scanningTime = 60000;
            }
            this.mDisableFastConnect = SystemProperties.getBoolean("persist.bluetooth.disablemifastconnect", false);
            Log.d(TAG, "DisableFastConnect: " + this.mDisableFastConnect);
            // A zero time with the disable property set stops the whole service instead of
            // rescanning.
            if (scanningTime == 0 && this.mDisableFastConnect) {
                handleActionForceStopService();
                return;
            }
            stopBleScan();
            // Balanced mode selects scan mode 1, otherwise 0. It is applied before the scan
            // restarts.
            changeScanMode(this.mBalancedModeState ? 1 : 0);
            startBleScan(scanningTime);
        }
    }

}
