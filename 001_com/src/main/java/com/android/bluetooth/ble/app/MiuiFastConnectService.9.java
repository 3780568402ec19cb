package com.android.bluetooth.ble.app;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.internal.util.ArrayUtils;
import com.android.settingslib.bluetooth.A2dpProfile;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.HeadsetProfile;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfile;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import audioswitch.AudioSwitchManager;
import settings.MoreSettingsHelper;
import storage.PrefsUtils;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;

public class MiuiFastConnectService extends Service implements BluetoothCallback {
    private static final String[] K71_DISABLE_PRODUCTS = new String[0];
    private static final String[] V1_DISABLE_PRODUCTS = {"grus", "pyxis", "cetus"};
    private static final String[] FOLD_UI_DISABLE_PRODUCTS = {"cetus"};

    private boolean VDBG = false;

    public MiuiDownloadManager mMiuiDownloadManager;
    private DeviceIdSets mDeviceIdSets;
    private CloudControlManager mCloudControl;
    private FastConnectStateMachine mStateMachine;
    private boolean mScreenOn;
    private boolean mScreenUnlock;
    private LocalBluetoothManager mLocalBluetoothManager;
    private boolean mScanning;
    private MiuiFastConnectService mServiceContext;
    private int mRssiThresdhold;
    private int mTuningRssi;

    /**
     * The proxies and connection flags are static, so they are shared by every instance of this
     * service.
     */
    private static BluetoothHeadset mBluetoothHeadset = null;
    private static BluetoothA2dp mBluetoothA2dp = null;

    private static boolean mBluetoothA2dpConnected = false;
    private static boolean mBluetoothHeadsetConnected = false;

    private boolean mScoAndWiFiState;

    /**
     * Maps a device address string to its account key string. A null address is answered with null
     * without a map lookup.
     */
    private ConcurrentMap mBondedDeviceAccounKeyMap;
    private LinkedList mAccoutKeyDevicesList;
    private long mLastUpdateAccoutKey;

    private AudioSwitchManager mAudioSwitchManager;

    public ConcurrentHashMap mMiuiNotificationStateMap;

    static boolean accessScanning(MiuiFastConnectService service) {
        return service.mScanning;
    }

    static boolean accessIsNeedIgnoreAdv(MiuiFastConnectService service, ScanResult result) {
        return service.isNeedIgnoreAdv(result);
    }

    static boolean accessScoAndWiFiState(MiuiFastConnectService service) {
        return service.mScoAndWiFiState;
    }

    static boolean accessIsShowDialog(MiuiFastConnectService service, BluetoothDevice device) {
        return service.isShowDialog(device);
    }

    static boolean accessScreenOn(MiuiFastConnectService service) {
        return service.mScreenOn;
    }

    static void accessOnNotifyActivityIsFront(MiuiFastConnectService service, boolean z) {
        service.onNotifyActivityIsFront(z);
    }

    static boolean accessScreenUnlock(MiuiFastConnectService service) {
        return service.mScreenUnlock;
    }

    static void accessOnRegitster(MiuiFastConnectService service, RegisterCallback callback) {
        service.onRegitster(callback);
    }

    private void writeAccountKey(BluetoothDevice device, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        byte[] serviceData = record.getServiceData(AdvDataUtils.SERVICE_UUID);
        // Only service data longer than 14 bytes whose first byte is 0x01 is treated as an
        // account-key advertisement. Shorter or other-typed data is ignored without logging.
        if (serviceData != null && serviceData.length > 14 && 0x01 == serviceData[0]) {
            if (VDBG) {
                Log.d("MiuiFastConnectService", "receiveAtCommand receive accountKey: " + AdvDataUtils
                        .toDebugString(serviceData));
            }

            long current = System.currentTimeMillis();
            // The key is written at most once per device for this service's lifetime. The device
            // is only added to the list after the vendor result code is sent, so a failed send is
            // retried on the next matching advertisement. The HFP link and headset proxy must
            // already be up, because the command goes out through the headset profile.
            if (!mAccoutKeyDevicesList.contains(device)
                    && mBluetoothHeadsetConnected
                    && mStateMachine != null && mBluetoothHeadset != null) {
                byte[] data = mStateMachine.getDeviceInfo(device);
                if (data != null) {
                    try {
                        // The frame is a fixed prefix, then the device info as hex, then a
                        // trailing "FF". Everything is uppercased before sending.
                        String command = "FF010201031103" + BluetoothUtil.toHexChars(data)
                                + "FF";
                        mBluetoothHeadset.sendVendorSpecificResultCode(device, "+XIAOMI",
                                command.toUpperCase());
                        mLastUpdateAccoutKey = System.currentTimeMillis();
                        Log.d("MiuiFastConnectService", "receiveAtCommand write accountKey");
                        mAccoutKeyDevicesList.add(device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Audio switch state is set up even when no device info was available. It runs
                // only in the same pass that would write the key, so a device already in the list
                // is not set up again.
                if (mAudioSwitchManager != null) {
                    mAudioSwitchManager.initHeadsetAudioSwitchState(device, serviceData);
                }
            }
        }
    }

    public String getBondedDeviceAccountKey(String address) {
        if (address == null) {
            return null;
        }
        return (String) mBondedDeviceAccounKeyMap.get(address);
    }

    public boolean checkAdvData(byte[] advData, int source) {
        int type;
        int flags;
        String serviceDataId;
        DeviceIdInfo deviceIdInfo;
        // Source 2 is parsed with AdvDataUtils. Any other source is accepted only if it carries
        // the BLE service-data header. Otherwise the data is rejected before cloud control or the
        // id sets are consulted.
        if (source == 2) {
            type = AdvDataUtils.parseMajorId(advData);
            flags = AdvDataUtils.parseMinorId(advData);
            serviceDataId = AdvDataUtils.buildDeviceKey(type, flags);
            deviceIdInfo = mDeviceIdSets.getDeviceIdInfo(serviceDataId);
        } else if (BleAdvertisementUtil.isServiceDataHeader(advData)) {
            type = BleAdvertisementUtil.parseTypeId(advData);
            flags = BleAdvertisementUtil.parseFeatureFlags(advData);
            serviceDataId = BleAdvertisementUtil.buildDeviceKey(type, flags);
            deviceIdInfo = mDeviceIdSets.getDeviceIdInfo(serviceDataId);
        } else {
            Log.e("MiuiFastConnectService", "check adv data not fast connect");
            return false;
        }
        Boolean deviceEnabled = null;
        if (mCloudControl != null) {
            deviceEnabled = mCloudControl.getDeviceEnabled(serviceDataId);
            // A true value from cloud control for this key rejects the device outright. A false
            // value lets it through even when the id info is not ready. A null value, meaning
            // cloud control gave no answer or is absent, requires the id info to be not ready.
            if (deviceEnabled != null && deviceEnabled) {
                // Major id is printed as six hex digits and minor id as four. For example, 0x1A2
                // prints as "0001A2".
                Log.e("MiuiFastConnectService", "check adv data majorId: " + String
                        .format(Locale.US, "%06X", type) + ", minorId: " + String
                        .format(Locale.US, "%04X", flags) + ", disableState: " + deviceEnabled);
                return false;
            }
        }
        // The id info must match the region, and also the product or the device nickname. Both
        // product checks must fail to reject.
        if (deviceIdInfo != null && deviceIdInfo.matchesRegion(mDeviceIdSets.getRegion()) &&
                (deviceIdInfo.matchesProduct(mDeviceIdSets.getProduct()) ||
                 deviceIdInfo.matchesProduct(
                     DeviceNickNameUtils.getDeviceNickName(mServiceContext))) &&
                (deviceEnabled != null || !deviceIdInfo.isReady())) {
            if (deviceIdInfo.isNeedSyncMoreSettings()) {
                if (!isProductEnable(serviceDataId)) {
                    return false;
                }
            }
            // Success has a side effect: it updates the thresholds read by getTuningRssi and
            // getRssiThresdhold. For example, an info RSSI of -70 plus a tuning of 5 gives a
            // threshold of -65. A failed check leaves the previous values untouched.
            mTuningRssi = mDeviceIdSets.getRssiThreshold();
            mRssiThresdhold = deviceIdInfo.getRssi() + mTuningRssi;
            return true;
        }
        if (deviceIdInfo != null) {
            Log.e("MiuiFastConnectService", "check adv data deviceId: " + deviceIdInfo);
        }
        Log.e("MiuiFastConnectService", "check adv data majorId: " + String
                         .format(Locale.US, "%06X", type) + ", minorId: " + String
                         .format(Locale.US, "%04X", flags) + ", " + mDeviceIdSets);
        return false;
    }

    public boolean checkPlugin(String deviceInfoFeatures) {
        try {
            if (deviceInfoFeatures != null && mDeviceIdSets != null
                && mDeviceIdSets.getExtraSets() != null) {
                // Only the keys of the extra sets are compared; the values are ignored. Any
                // exception while iterating is logged and reported as no match.
                for (Map.Entry entry : (Set<Map.Entry>) mDeviceIdSets.getExtraSets().entrySet()) {
                    if (deviceInfoFeatures.equals((String) entry.getKey())) {
                        if (VDBG) {
                            Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair plugin true");
                        }
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("MiuiFastConnectService", "checkPlugin: e=" + ex.toString());
        }
        return false;
    }

    public boolean checkStartActivity(BluetoothDevice device, boolean miuiNotificationFlag,
                                      boolean isLe) {
        try {
            // When the notification base matches the expected version, the stop-show time is reset
            // to 0 on both outcomes. The activity starts unless the stop-show check says
            // otherwise.
            if (checkBaseVersionForMiuiNotification()) {
                if (!checkStopShowFastconnectDialog(device)) {
                    MiuiBluetoothNotificationApi.saveStopShowDialogTimeToConnectManager(device, 0L);
                    return true;
                }
                MiuiBluetoothNotificationApi.saveStopShowDialogTimeToConnectManager(device, 0L);
                return false;
            } else if (BluetoothUtil.isMiuiAtLeast15()) {
                // On MIUI 15 or later with the notification flag, the activity starts when HFP is
                // not connected. For classic devices that is enough. LE devices additionally need
                // a product without notification support and a vendor release below 14. Every
                // other case here returns false.
                if (miuiNotificationFlag) {
                    if (getHFPConnectState(device) != BluetoothProfile.STATE_CONNECTED
                        && !isLe) {
                        MiuiBluetoothNotificationApi.setShowStatusBar(false);
                        return true;
                    } else if (getHFPConnectState(device) != BluetoothProfile.STATE_CONNECTED
                         && isLe) {
                        String model = BluetoothUtil.getProductDevice();
                        String version = SystemProperties.get("ro.vendor.build.version.release");
                        if (!TextUtils.isEmpty(model)
                             && !checkProductSupportForNotification(model)) {
                            // A non-numeric release string throws here. The outer catch then
                            // returns false.
                            if (!TextUtils.isEmpty(version)
                                 && Integer.valueOf(version) < 14) {
                                Log.d("MiuiFastConnectService", "checkStartActivity: qcom lea but version less than 14.");
                                MiuiBluetoothNotificationApi.setShowStatusBar(false);
                                return true;
                            }
                        }
                        Log.d("MiuiFastConnectService", "checkStartActivity: no need to start activity for lea");
                    } else {
                        Log.d("MiuiFastConnectService", "checkStartActivity: no need to start activity for notification mode");
                    }
                    return false;
                }
                // Without the notification flag, and on MIUI older than 15, control falls through
                // to return true.
                Log.d("MiuiFastConnectService", "checkStartActivity: not support show new notification.");
            }
        } catch (Exception e) {
            Log.e("MiuiFastConnectService", "checkStartActivity: Exception " + e);
            return false;
        }
        return true;
    }

    public boolean checkBaseVersionForMiuiNotification() {
        String pluginVresion = "1.0.1";
        try {
            String baseVresion = MiuiBluetoothNotificationApi.getVersion();
            Log.d("MiuiFastConnectService", "checkBaseVersionForMiuiNotification" + "  baseVresion: " + baseVresion
                  + ", pluginVresion: " + pluginVresion);
            if (!TextUtils.isEmpty(baseVresion)) {
                String[] baseArray = baseVresion.split("\\.");
                String[] pluginArray = pluginVresion.split("\\.");
                if (baseArray.length != pluginArray.length) {
                    return false;
                }
                for (int i = 0; i < baseArray.length; i++) {
                    if (Integer.parseInt(baseArray[i]) != Integer.parseInt(pluginArray[i])) {
                        return false;
                    }
                }
                return true;
            } else {
                Log.d("MiuiFastConnectService", "checkBaseVersionForMiuiNotification: version is null. ");
            }
        } catch (Exception e) {
            Log.e("MiuiFastConnectService", "checkBaseVersionForMiuiNotification: Exception " + e);
        }
        return false;
    }

    public int getDeviceConnectState(CachedBluetoothDevice cachedDevice) {
        if (cachedDevice == null) {
            Log.e("MiuiFastConnectService", "getDeviceConnectState: cachedDevice null");
            return BluetoothProfile.STATE_DISCONNECTED;
        } else {
            boolean profileConnected = false;
            boolean profileConnecting = false;
            boolean profileDisconnecting = false;
            boolean snd_disconnected = false;
            boolean hfp_disconnected = false;
            // Only CONNECTED and CONNECTING affect the result. The disconnecting and per-profile
            // disconnected flags are only logged. A device that is only disconnecting therefore
            // reports DISCONNECTED.
            for (LocalBluetoothProfile profile : (List<LocalBluetoothProfile>) cachedDevice.getProfiles()) {
                switch (cachedDevice.getProfileConnectionState(profile)) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        if (profile.isProfileReady()) {
                            if (profile instanceof A2dpProfile) {
                                snd_disconnected = true;
                            } else if (profile instanceof HeadsetProfile) {
                                hfp_disconnected = true;
                            }
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        profileConnecting = true;
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        profileConnected = true;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        profileDisconnecting = true;
                        break;
                }
            }
            try {
                // The cached device's overall connection, which covers LE links with no classic
                // profile, also counts as connected. If reading it fails, the profile-based result
                // stands.
                boolean hasLeCon = cachedDevice.isConnected();
                if (hasLeCon) {
                    profileConnected = true;
                }
                Log.d("MiuiFastConnectService", "hasLeCon: " + hasLeCon);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("MiuiFastConnectService", "profileConnected: " + profileConnected
                       + ", profileConnecting: " + profileConnecting
                       + ", profileDisconnecting: " + profileDisconnecting
                       + ", a2dpNotConnected: " + snd_disconnected
                       + ", hfpNotConnected: " + hfp_disconnected
                       + ", device: " + BluetoothUtil.maskMacAddress(cachedDevice.getDevice().getAddress()));
            // Precedence is connected over connecting over disconnected.
            if (profileConnected) {
                return BluetoothProfile.STATE_CONNECTED;
            } else if (profileConnecting) {
                return BluetoothProfile.STATE_CONNECTING;
            } else {
                return BluetoothProfile.STATE_DISCONNECTED;
            }
        }
    }

    public int getHFPConnectState(BluetoothDevice device) {
        if (device == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }

        CachedBluetoothDevice cachedDevice = getCachedDevice(device);
        if (cachedDevice == null) {
            Log.e("MiuiFastConnectService", "getHFPConnectState: cachedDevice null");
            return BluetoothProfile.STATE_DISCONNECTED;
        }

        boolean hfpConnected = false;
        boolean hfpConnecting = false;
        for (LocalBluetoothProfile profile : (List<LocalBluetoothProfile>) cachedDevice.getProfiles()) {
            switch (cachedDevice.getProfileConnectionState(profile)) {
                case BluetoothProfile.STATE_CONNECTED:
                    // Only a ready HeadsetProfile counts. Other profiles' states never change the
                    // HFP result.
                    if (profile.isProfileReady() && profile instanceof HeadsetProfile) {
                        hfpConnected = true;
                    }
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    if (profile.isProfileReady() && profile instanceof HeadsetProfile) {
                        hfpConnecting = true;
                    }
                    break;
            }
        }
        Log.d("MiuiFastConnectService", "getHFPConnectState hfpConnected: " + hfpConnected + ", hfpConnecting: " + hfpConnecting);
        if (hfpConnected) {
            return BluetoothProfile.STATE_CONNECTED;
        } else if (hfpConnecting) {
            return BluetoothProfile.STATE_CONNECTING;
        } else {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    /**
     * get deviceId by major id and minor id.
     *
     * @param source    BLE or classic
     * @param advData   advertisement data
     * @return the device id, or an empty string for an unknown source
     */
    public String getDeviceId(int source, byte[] advData) {
        String deviceId = "";
        if (source == 2) {
            deviceId = AdvDataUtils
                    .buildDeviceKey(AdvDataUtils.parseMajorId(advData), AdvDataUtils.parseMinorId(advData));
        } else if (source == 1) {
            deviceId = BleAdvertisementUtil.buildDeviceKey(
                             BleAdvertisementUtil.parseTypeId(advData), BleAdvertisementUtil.parseFeatureFlags(advData));
        }
        return deviceId;
    }

    public CachedBluetoothDevice getCachedDevice(BluetoothDevice device) {
        // Needs mLocalBluetoothManager to be set. A null device short-circuits to null without
        // touching it.
        return device == null ? null :
            mLocalBluetoothManager.getCachedDeviceManager().findDevice(device);
    }

    public String getCachedDeviceId(String address) {
        String deviceId = "";
        try {
            if (!TextUtils.isEmpty(address)) {
                // Both preference files use the key "saved" plus the address. The second file is
                // read only when the first gives an empty value. An empty or null address returns
                // "".
                deviceId = PrefsUtils
                        .getStringPref(mServiceContext, "DeviceIdCached",
                                "saved" + address);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = PrefsUtils
                            .getStringPref(mServiceContext, "HEADSET_DEVICE_ID_INFO",
                                    "saved" + address);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MiuiFastConnectService", "getCachedDeviceId: deviceId = " + deviceId);
        return deviceId;
    }

    public void downloadVideo(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            Log.d("MiuiFastConnectService", "empty device id");
            return;
        }
        if (mMiuiDownloadManager != null) {
            // Message 1 is queued with a 500 ms delay. downloadVideoCommon uses the same path with
            // message 5. Nothing is queued when the download manager is absent.
            mMiuiDownloadManager
                    .sendDelayedMessage(1, 0, 0, deviceId, 500,
                            false);
        }
    }

    public void downloadVideoCommon(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            Log.d("MiuiFastConnectService", "downloadVideoCommon, empty device id");
            return;
        }
        if (mMiuiDownloadManager != null) {
            mMiuiDownloadManager
                    .sendDelayedMessage(5, 0, 0, deviceId, 500,
                            false);
        }
    }

    public void fetchCloudForSettings(String deviceId, int operation) {
        // Message 9 is sent without delay, with the operation as the first argument. A false
        // result means it was not queued.
        boolean result = sendMessageDelayObject(9, operation, 0,
                deviceId, 0, false);
        if (!result) {
            Log.e("MiuiFastConnectService", "headset plugin onSyncCloudResourceByDeviceId: handler null");
        }
    }

    public int getTuningRssi() {
        return mTuningRssi;
    }

    public int getRssiThresdhold() {
        return mRssiThresdhold;
    }

    public boolean isK71Enable() {
        String modelId = BluetoothUtil.getProductDevice();
        boolean ginkgo = Constants.CHECK_DISABLE_PRODUCTS;
        if (ginkgo) {
            for (String product : K71_DISABLE_PRODUCTS) {
                if (product.equals(modelId)) {
                    return false;
                }
            }
        }
        // An "all" entry enables every product. If no entry matches, support falls back to the V2
        // feature check for this device's nickname.
        for (String product : K71_ENALBE_PRODUCTS) {
            if (product.equals(modelId) || "all".equals(product)) {
                return true;
            }
        }
        return DeviceNickNameUtils.isSupportV2Feature(mServiceContext);
    }

    public boolean isK76Enable() {
        String modelId = BluetoothUtil.getProductDevice();
        boolean ginkgo = Constants.CHECK_DISABLE_PRODUCTS;
        if (ginkgo) {
            for (String product : V1_DISABLE_PRODUCTS) {
                if (product.equals(modelId)) {
                    return false;
                }
            }
        }
        // The fold UI list is checked regardless of the disable-products flag.
        for (String product : FOLD_UI_DISABLE_PRODUCTS) {
            if (product.equals(modelId)) {
                return false;
            }
        }
        for (String product : V1_ENABLE_PRODUCTS) {
            if (product.equals(modelId) || "all".equals(product)) {
                return true;
            }
        }
        return false;
    }

    public String getDeviceInfoFromPlugin(String deviceId) {
        String params = MultiFeatureManager.getInstance(this).getDeviceInfo();
        if (params != null && !params.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(params);
                // The first entry whose deviceId equals the argument is returned as a JSON string.
                // No match, empty plugin data or a parse error all give "".
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONObject(i).optString("deviceId").equals(deviceId)) {
                        return jsonArray.getJSONObject(i).toString();
                    }
                }
            } catch (Exception e) {
                Log.e("MiuiFastConnectService", "getDeviceInfoFromPlugin: e=" + e.toString());
            }
        }
        return "";
    }

    public int getHeadsetNum() {

        boolean isA2dpActive = false;
        boolean isHeadphoneActive = false;
        int headsetNum = 0;
        Log.d("MiuiFastConnectService", "enter getHeadsetNum!");
        // Returns 0 until the A2DP proxy is connected. Only currently connected A2DP devices are
        // examined.
        if (!mBluetoothA2dpConnected || mBluetoothA2dp == null) {
            return headsetNum;
        }
        List<BluetoothDevice> bluetoothA2dpHeadsetDevices = mBluetoothA2dp
                .getDevicesMatchingConnectionStates(new int[]{BluetoothProfile.STATE_CONNECTED});
        for (BluetoothDevice bluetoothA2dpHeadsetDevice : bluetoothA2dpHeadsetDevices) {
            Log.d("MiuiFastConnectService", "the device is a2dp device!");
            CachedBluetoothDevice cachedDevice = getCachedDevice(bluetoothA2dpHeadsetDevice);
            if (cachedDevice != null && cachedDevice.isActiveDevice(BluetoothProfile.A2DP)) {
                isA2dpActive = true;
            }
            BluetoothClass bluetoothClass = bluetoothA2dpHeadsetDevice.getBluetoothClass();
            int deviceClass =
                    bluetoothClass == null ? -1 : bluetoothClass.getDeviceClass();
            // Bit 14: Layer 3 Audio Service BluetoothClass.Service.LE_AUDIO
            boolean hasLeaService =
                    bluetoothClass == null ? false : bluetoothClass.hasService(1 << 14);
            int type = bluetoothA2dpHeadsetDevice.getRemoteDeviceTypeData(1);
            Log.d("MiuiFastConnectService", "deviceClass is " + deviceClass + " hasLeaService:" + hasLeaService
                  + " deviceType:" + type);
            // Only type 11, or type 0 with a headset-like class or LE audio service, counts as headphones
            if ((type != 11) && ((type != 0) || ((deviceClass
                     != BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET && deviceClass
                     != BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                     && deviceClass != BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) && !hasLeaService))) {
                continue;
            }
            Log.d("MiuiFastConnectService", "the device is headphones!");
            headsetNum = headsetNum + 1;
            if (cachedDevice != null && cachedDevice.isActiveDevice(BluetoothProfile.A2DP)) {
                isHeadphoneActive = true;
            }
        }

        // With the global setting "check_device_by_a2dp" set to "true", every connected A2DP
        // device counts, but only if one of them is active. Otherwise only headphones count, and
        // only if an active one is among them. For example, with two connected headphones of which
        // one is active, the result is 2. With neither active, it is 0.
        boolean checkByA2dp = "true".equals(Settings.Global.getString(
                mServiceContext.getContentResolver(), "check_device_by_a2dp"));
        if (checkByA2dp) {
            if (!isA2dpActive) {
                headsetNum = 0;
            } else {
                headsetNum = bluetoothA2dpHeadsetDevices.size();
            }
        } else {
            if (!isHeadphoneActive) {
                headsetNum = 0;
            }
        }
        return headsetNum;
    }

    public String getMasterAddressForLea(BluetoothDevice device, String deviceId) {
        // The device must be non-null. Its address is read before the try block.
        Log.d("MiuiFastConnectService", "getMasterAddressForLea address: " + device.getAddress() + ", deviceId: " + deviceId);
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                Log.d("Constants", "getMasterAddressForLea adapter is null.");
                return null;
            }
            String csipAddr = PrefsUtils.getCsipAddress(mServiceContext, device.getAddress());
            Log.d("MiuiFastConnectService", "getMasterAddressForLea csipAddr: " + csipAddr);
            if (!TextUtils.isEmpty(csipAddr)) {
                // The stored CSIP value must split on "#" into exactly two parts. The first part
                // is taken as the peer address. Any other shape falls through to null.
                String[] parts = csipAddr.split("#");
                if (parts != null && parts.length == 2) {
                    BluetoothDevice remoteDevice = adapter.getRemoteDevice(parts[0]);
                    // The peer is returned only when it is an LE audio dual-mode device. Otherwise
                    // the device's own address is returned.
                    if (remoteDevice != null && isLeaudioDualDevice(remoteDevice)) {
                        return remoteDevice.getAddress();
                    }
                    return device.getAddress();
                }
            } else if (Constants.isLeAudioHeadset(deviceId) || Constants.isLc3Headset(deviceId)) {
                Log.d("MiuiFastConnectService", "getMasterAddressForLea: Headsets support LC3.");
                return device.getAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public MiuiNotificationState getMiuiNotificationState(String key) {
        if (mMiuiNotificationStateMap != null && mMiuiNotificationStateMap.containsKey(key)) {
            return (MiuiNotificationState) mMiuiNotificationStateMap.get(key);
        }
        // A miss returns a fresh state that is not put into the map. Changes to it are not seen by
        // later lookups.
        return new MiuiNotificationState(this);
    }


    public String getTwsPlusPeerAddress(BluetoothDevice device) {
        String peerAddress = null;
        try {
            // The method is looked up by reflection. If it is absent or throws, the result is
            // null.
            Method method = BluetoothDevice.class.getDeclaredMethod("getTwsPlusPeerAddress");
            Object obj = method.invoke(device, (Object[]) null);
            if (obj != null) {
                peerAddress = obj.toString();
            }
        } catch (Exception e) {
            Log.w("MiuiFastConnectService", e.toString());
        }
        return peerAddress;
    }

    public boolean isLeaudioDualDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        ParcelUuid[] uuids = device.getUuids();
        Log.d("MiuiFastConnectService", "isLeaudioDualDevice uuids: " + uuids);
        // One of the three LE audio UUIDs is required, and the dual-mode UUID is required as well.
        return (ArrayUtils.contains(uuids, Constants.LEA_UUID_PRIMARY)
                || ArrayUtils.contains(uuids, Constants.LEA_UUID_SECONDARY)
                || ArrayUtils.contains(uuids, Constants.LEA_UUID_TERTIARY))
                && ArrayUtils.contains(uuids, Constants.DUAL_MODE_UUID);
    }

    public boolean isPluginDeviceSupport(String deviceId) {
        return MultiFeatureManager.getInstance(this).isPluginDeviceSupport(deviceId);
    }

    public boolean isPluginmoreSettingEnable(String deviceId) {
        boolean miuibtSupport = isPluginDeviceSupport(deviceId);
        boolean settingsSupport = MoreSettingsHelper.isSupported(mServiceContext, deviceId);
        Log.d("MiuiFastConnectService", "miuibtSupport:" + miuibtSupport + ", settingsSupport:" + settingsSupport);
        // Both the plugin and the settings side must support the device id.
        return miuibtSupport && settingsSupport;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Exceptions from the audio switch log are swallowed, so a dump request never fails
        // because of it.
        try {
            if (mAudioSwitchManager != null) {
                mAudioSwitchManager.dumpLog(writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
