package com.android.bluetooth.ble.app;
import android.app.KeyguardManager;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAssignedNumbers;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import com.android.settingslib.bluetooth.BluetoothCallback;

import app.bluetooth.connect.AudioSwitchCoreManager;
import com.android.bluetooth.ble.BleUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import storage.CloudSwitchUtils;

import miui.util.FeatureParser;

/**
 * Fast-connect service that also listens for settingslib Bluetooth callbacks. initService
 * registers broadcasts, publishes per-region feature and device-ID settings, starts cloud sync and
 * sets the initial scan mode.
 */
public class MiuiFastConnectService extends Service implements BluetoothCallback {

    private AudioSwitchCoreManager mAudioSwitchManager;

    public MiuiDownloadManager mMiuiDownloadManager;

    /**
     * An empty disable list means no product is excluded for the device IDs that use it.
     */
    private static final String[] K71_GL_DISENALBE_PRODUCTS = {};
    private static final String[] V1_DISABLE_PRODUCTS = {"grus", "pyxis", "cetus"};
    private static final String[] K73K75_DISABLE_PRODUCTS = {"grus", "pyxis"};

    private static final String[] FOLD_UI_DISABLE_PRODUCTS = {"cetus"};

    private static final String[] K76_GL_ENALBE_PRODUCTS = {"all", "chopin", "venus", "courbet", "alioth", "aliothin",
            "haydn", "haydnin", "haydnpro", "sweet", "sweet", "sweetin", "rosemary", "camellia", "camellian"};

    private static final String[] K76_GL_DISENALBE_PRODUCTS = {};
    private static final String[] K77S_GL_DISENALBE_PRODUCTS = {};

    private static final String[] K73A_GL_ENABLE_PRODUCTS = {"all", "star", "mars", "venus", "vili", "haydn", "haydnin",
            "agate", "amber", "cmi", "umi", "apollo", "tucana", "toco", "psyche", "enuma", "elish","nabu"};
    private static final String[] K73A_GL_DISABLE_PRODUCTS = {};

    private static final String[] K75A_GL_DISABLE_PRODUCTS = {};


    /**
     * These maps are keyed by device-ID string with arrays of product names as values.
     * getMoreSettingMapByRegion decides which of the G_ or D_ maps is walked when the device-ID
     * list is published.
     */
    private ConcurrentHashMap G_supportMoreSettingDeviceId;
    private ConcurrentHashMap G_unsupportMoreSettingDeviceId;
    private ConcurrentHashMap D_supportMoreSettingDeviceId;
    private ConcurrentHashMap D_unsupportMoreSettingDeviceId;


    private ConcurrentHashMap supportProductForDeviceId;
    private ConcurrentHashMap disSupportProductForDeviceId;

    private String phoneName;
    private String mPhoneProduct;

    private boolean mPhoneSupportTwsPlus;
    boolean mDisableFastConnect;
    private FastConnectBinder mBinder;
    private Looper mLooper;
    private FastConnectStateMachine mStateMachine;
    private MiuiFastConnectService mServiceContext;

    private BroadcastActionReceiver mBroadcastActionListener;

    private NearbyOnScanResult mMiuiNearbyOnScanResult;
    private boolean mAmbientScanSupport;

    private boolean mScreenOn;
    private boolean mScreenUnlock;

    private CloudControlManager mCloudControl;

    DisplayManager mDisplayManager;

    private DeviceIdSets mDeviceIdSets;

    private int mScanMode;
    private int mTemporaryScanMode;
    private long mLastFullTimeScanTime;
    private long mLastSyncCloudDataTime;
    private boolean mEnableFastPair;
    /**
     * This is static, so a pending request outlives a single service instance in the process.
     * initService consumes it once and then clears it.
     */
    private static boolean isPendingCloudControlFile = false;
    private boolean mK71Enable;

    private boolean DBG_TEST = false;

    /**
     * The reference is weak, so this static field does not keep a destroyed service alive.
     */
    private static WeakReference mServiceInstance = null;

    /**
     * Always returns true. The order matters: mDisplayManager must be set before isScreenOn(), the
     * lookup maps must be filled before the device-ID lists are built, and DeviceIdSets must be
     * reset before CloudControlManager gets it.
     */
    private boolean initService() {
        mBinder = new FastConnectBinder(this, this);
        getProfileProxy();
        mServiceInstance = new WeakReference(this);

        // If this is null, isScreenOn() reports the screen as off.
        mDisplayManager = (DisplayManager) mServiceContext.getSystemService(DISPLAY_SERVICE);
        if (null == mDisplayManager) {
            Log.e("MiuiFastConnectService", "initService: mDisplayManager: " + mDisplayManager);
        }

        /* register broadcast */
        mBroadcastActionListener = new BroadcastActionReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xiaomi.joyose.GAME_START");
        intentFilter.addAction("com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_START");
        intentFilter.addAction("com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_END");
        intentFilter.addAction("com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_START");
        intentFilter.addAction("com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_END");
        intentFilter.addAction("miui.bluetooth.FAST_CONNECT_STOP_BLE_SCAN");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BATTERY_LEVEL_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        intentFilter.addAction(BluetoothHidHost.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CODEC_CONFIG_CHANGED);
        intentFilter.addAction("android.bluetooth.pan.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("com.xiaomi.intent.action.RESET_MIFAST_ADVNUM");
        intentFilter.addAction("miui.bluetooth.hid.profile.action.PID_VID");
        // Intents without categories still match, because every category an intent carries must
        // appear in the filter, not the other way round. Vendor headset events that carry this
        // category match as well.
        intentFilter.addCategory(
                BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "."
                        + Integer.toString(BluetoothAssignedNumbers.XIAOMI));
        intentFilter.addAction("com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECT_SUCCESS");
        intentFilter.addAction("com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECT_FAIL");
        intentFilter.addAction("com.android.bluetooth.FAST_CONNECT_DEVICE_CLICK_IGNORE");
        intentFilter.addAction("com.android.bluetooth.FAST_CONNECT_DEVICE_DIALOG_DISMISS");
        intentFilter.addAction("com.android.bluetooth.FAST_CONNECT_DEVICE_RESET_DIALOG");
        intentFilter.addAction("com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECTING_DIALOG");
        intentFilter.addAction("com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_CONNECTING_DIALOG");
        intentFilter.addAction("com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_RESET_DIALOG");
        intentFilter.addAction("com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_DIALOG");
        intentFilter.addAction("com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_FAIL");
        intentFilter.addAction("com.xiaomi.bluetooth.action.UPDATE_NOTIFICATION_BATTERY");

        // Flag value 2 is Context.RECEIVER_EXPORTED, so broadcasts from other apps reach this
        // receiver.
        registerReceiver(mBroadcastActionListener, intentFilter, 2);

        String twsSupport = SystemProperties.get("persist.vendor.btstack.enable.twsplus");
        // TWS+ support is read from FeatureParser only when the property is exactly "true".
        // Otherwise it keeps its default of false.
        if (!twsSupport.isEmpty() && "true".equals(twsSupport)) {
            mPhoneSupportTwsPlus = FeatureParser.getBoolean("support_bluetooth_fast_connect", false);
        }

        mDisableFastConnect = SystemProperties.getBoolean("persist.bluetooth.disablemifastconnect",
                false);

        // check screen status when service start
        mScreenOn = isScreenOn();
        Log.d("MiuiFastConnectService", "initService: screen on state: " + mScreenOn);
        // check unlock status
        KeyguardManager km = (KeyguardManager) mServiceContext.getSystemService(KEYGUARD_SERVICE);
        // Without a KeyguardManager, mScreenUnlock keeps its previous value.
        if (km != null) {
            mScreenUnlock = !km.isKeyguardLocked();
            Log.d("MiuiFastConnectService", "initService: screen unlock state: " + mScreenUnlock);
        } else {
            Log.e("MiuiFastConnectService", "initService: get screen unlock error: " + mScreenUnlock);
        }
        supportProductForDeviceId.put("0201010001", enableProduct(K71_ENALBE_PRODUCTS));
        disSupportProductForDeviceId.put("0201010001", K71_GL_DISENALBE_PRODUCTS);

        G_supportMoreSettingDeviceId.put("01010603", K76_GL_ENALBE_PRODUCTS);
        G_unsupportMoreSettingDeviceId.put("01010603", K76_GL_DISENALBE_PRODUCTS);

        G_supportMoreSettingDeviceId.put("01010602", K76_GL_ENALBE_PRODUCTS);
        G_unsupportMoreSettingDeviceId.put("01010602", K76_GL_DISENALBE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01010605", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01010605", V1_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01010607", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01010607", K73K75_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01010703", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01010703", K73K75_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01010704", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01010704", K73K75_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01011004", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01011004", K73K75_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01010901", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01010901", K73K75_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01010902", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01010902", K73K75_DISABLE_PRODUCTS);

        G_supportMoreSettingDeviceId.put("01010606", K77S_GL_ENALBE_PRODUCTS);

        G_unsupportMoreSettingDeviceId.put("01010606", K77S_GL_DISENALBE_PRODUCTS);

        G_supportMoreSettingDeviceId.put("01010705", K73A_GL_ENABLE_PRODUCTS);

        G_unsupportMoreSettingDeviceId.put("01010705", K73A_GL_DISABLE_PRODUCTS);

        G_supportMoreSettingDeviceId.put("01010707", K73A_GL_ENABLE_PRODUCTS);

        G_unsupportMoreSettingDeviceId.put("01010707", K73A_GL_DISABLE_PRODUCTS);

        G_supportMoreSettingDeviceId.put("01011103", K73A_GL_ENABLE_PRODUCTS);

        G_unsupportMoreSettingDeviceId.put("01011103", K73A_GL_DISABLE_PRODUCTS);

        G_supportMoreSettingDeviceId.put("01010903", K75A_GL_ENABLE_PRODUCTS);

        G_unsupportMoreSettingDeviceId.put("01010903", K75A_GL_DISABLE_PRODUCTS);

        G_supportMoreSettingDeviceId.put("01010904", K75A_GL_ENABLE_PRODUCTS);

        G_unsupportMoreSettingDeviceId.put("01010904", K75A_GL_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01010906", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01010906", V1_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01010403", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01010403", V1_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01010404", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01010404", V1_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01011001", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01011001", V1_DISABLE_PRODUCTS);

        G_supportMoreSettingDeviceId.put("01010907", K76_GL_ENALBE_PRODUCTS);

        G_unsupportMoreSettingDeviceId.put("01010907", FOLD_UI_DISABLE_PRODUCTS);

        D_supportMoreSettingDeviceId.put("01011406", V1_ENABLE_PRODUCTS);

        D_unsupportMoreSettingDeviceId.put("01011406", K73K75_DISABLE_PRODUCTS);

        phoneName = SystemProperties.get("ro.product.device");

        // The setting is written only when DBG_TEST is on. Normally mEnableFastPair stays false
        // here.
        mEnableFastPair = DBG_TEST;
        if (mEnableFastPair) {
            Settings.Global.putString(mServiceContext.getContentResolver(), "mi_tws_hs_feature_enable",
                    Boolean.toString(DBG_TEST));
        }
        boolean isScanResult = false;
        boolean isK76 = false;
        String deviceLv = SystemProperties.get("ro.miui.build.region");

        mPhoneProduct = BluetoothUtil.getProductDevice();
        String currentEnable =
                Settings.Global.getString(mServiceContext.getContentResolver(), "mi_tws_hs_feature_enable");
        String currentK76Enable =
                Settings.Global.getString(mServiceContext.getContentResolver(), "mi_tws01_hs_feature_enable");

        String supportDeviceID =
                Settings.Global.getString(mServiceContext.getContentResolver(), "mi_tws_deviceid_list_hs_feature_enable");

        String supportGlobalDeviceId = Settings.Global.getString(mServiceContext.getContentResolver(),
                "mi_tws01_deviceid_list_hs_feature_enable");
        Log.d("MiuiFastConnectService", "initService phone" + mPhoneProduct + ", currentEnable: " + currentEnable
                + ", currentK76Enable: " + currentK76Enable + " build " + deviceLv);

        String region = BluetoothUtil.getRegionTag();
        // This runs only in the CN region with K71 enabled, and only when the user setting is
        // unset or "true". An explicit "false" leaves the feature off. The setting is defaulted to
        // "true" on first run only if the target activity resolves.
        if ("[CN]".equals(region) && isK71Enable()
                && (currentEnable == null || currentEnable.equals("true"))) {
            Intent intent = new Intent("com.miui.bluetooth.action.MiuiFlipBudsPro");
            intent.setPackage(BleUtils.getBluetoothPackageName(mServiceContext));
            ResolveInfo resolveInfo = mServiceContext.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            isScanResult = resolveInfo != null;
            if (isScanResult) {
                if (currentEnable == null) {
                    Settings.Global.putString(mServiceContext.getContentResolver(), "mi_tws_hs_feature_enable",
                            Boolean.toString(true));
                }
            }
        }

        // Same rule as above, but with no activity check. An unset setting is defaulted to "true".
        if ("[CN]".equals(region) && isK76Enable()
                && (currentK76Enable == null || currentK76Enable.equals("true"))) {
            isK76 = true;
            if (currentK76Enable == null) {
                Settings.Global.putString(mServiceContext.getContentResolver(), "mi_tws01_hs_feature_enable",
                        Boolean.toString(true));
            }
        }
        boolean glOpenDevice = false;
        boolean globalScanResult = false;
        List<String> supportDeviceIdList = new Vector<>();

        // Builds the list of device IDs for which isProductEnable holds and joins it with commas.
        // The setting is written only when the activity resolves, so otherwise the previously
        // stored list stays.
        if (null != supportProductForDeviceId && null != supportProductForDeviceId.keySet()
                && supportProductForDeviceId.keySet().size() > 0) {
            Iterator<String> iterator = supportProductForDeviceId.keySet().iterator();
            while (iterator.hasNext()) {
                String deviceId = iterator.next();
                if (isProductEnable(deviceId)) {
                    supportDeviceIdList.add(deviceId);
                    globalScanResult = true;
                }
            }
            supportDeviceID = BluetoothUtil.joinWithComma(supportDeviceIdList);
            Log.d("MiuiFastConnectService", "support deviceId: " + supportDeviceIdList.toString());
            Log.d("MiuiFastConnectService", "support deviceId: " + supportDeviceID);
            Intent intent = new Intent("com.miui.bluetooth.action.MiuiFlipBudsPro");
            intent.setPackage(BleUtils.getBluetoothPackageName(mServiceContext));
            ResolveInfo resolveInfo = mServiceContext.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            if (resolveInfo != null) {
                Settings.Global.putString(mServiceContext.getContentResolver(),
                        "mi_tws_deviceid_list_hs_feature_enable", supportDeviceID);
            }
        }

        List<String> supportGlobalDeviceIdList = new ArrayList<>();
        // Unlike the list above, this one is written whenever the map is non-empty, even if no ID
        // passed and the joined list is empty.
        ConcurrentHashMap moreSettingMap = getMoreSettingMapByRegion(true);
        if (null != moreSettingMap && null != moreSettingMap.keySet()
                && moreSettingMap.keySet().size() > 0) {
            Iterator<String> iterator = moreSettingMap.keySet().iterator();
            while (iterator.hasNext()) {
                String deviceId = iterator.next();
                if (moreSettingEnable(deviceId)) {
                    supportGlobalDeviceIdList.add(deviceId);
                    glOpenDevice = true;
                }
            }
            supportGlobalDeviceId = BluetoothUtil.joinWithComma(supportGlobalDeviceIdList);
            Settings.Global.putString(mServiceContext.getContentResolver(),
                    "mi_tws01_deviceid_list_hs_feature_enable", supportGlobalDeviceId);
        }

        // This reflects only the CN K71 check above, not the device-ID lists.
        mK71Enable = isScanResult;

        // A plugin-enabled cloud switch broadcasts the feature even in plugin test mode. Otherwise
        // at least one of the four checks must have passed.
        if ((!isPluginTestMode() && (isK76 || isScanResult || globalScanResult || glOpenDevice))
                || CloudSwitchUtils.isPluginEnabledDevice(this)) {
            broadCastFeatureEnable();
        }

        mDeviceIdSets = DeviceIdSets.getInstance();
        mDeviceIdSets.reset();

        mCloudControl = new CloudControlManager(this, new CloudControlCallback(this, mDeviceIdSets));

        // Settings.Global.getLong throws SettingNotFoundException when the key is absent. The time
        // then stays 0.
        try {
            mLastSyncCloudDataTime = Settings.Global.getLong(mServiceContext.getContentResolver(),
                    "mi_fc_last_sync_data_time");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (BluetoothUtil.isMiuiAtLeast15()) {
            if (mMiuiDownloadManager == null) {
                mMiuiDownloadManager = new MiuiDownloadManager(this);
            } else {
                Log.d("MiuiFastConnectService", "mMiuiDownloadManager error is not null when init service");
            }
        }

        mAmbientScanSupport = Settings.Global.getInt(getContentResolver(),
                "miui_ambient_scan_support", 0) == 1;
        long duringTime = System.currentTimeMillis() - Constants.lastCheckTime;

        Log.d("MiuiFastConnectService",
                "initService: ScanMode: " + mScanMode + ", support TwsPlus: "
                        + mPhoneSupportTwsPlus + ",isPendingCloudControlFile: "
                        + isPendingCloudControlFile + ", mLastSyncCloudDataTime: "
                        + mLastSyncCloudDataTime + ",region " + region + ", currentEnable: "
                        + currentEnable + ", currentK76Enable: " + currentK76Enable
                        + ",supportGlobalDeviceId: " + supportGlobalDeviceId + ",supportDeviceId: "
                        + supportDeviceID + ", duringTime: " + duringTime + ", ambientScanSupport: "
                        + mAmbientScanSupport);

        // A sync is forced when the last check was under 10 s ago. For example, 4000 ms elapsed
        // gives 4000 < 10000, so the sync is forced.
        boolean grantSync = duringTime < 10 * 1000;

        mCloudControl.startSyncCloudData(DBG_TEST || grantSync || isPendingCloudControlFile, false);

        // The pending flag is cleared only after it has been passed to startSyncCloudData, so one
        // pending request forces exactly one sync.
        isPendingCloudControlFile = false;

        mMiuiNearbyOnScanResult = new NearbyOnScanResult(this);

        // Without a looper no state machine is created, and mStateMachine stays null.
        if (mLooper != null) {
            mStateMachine = FastConnectStateMachine.create(mLooper, mServiceContext, mDeviceIdSets, mCloudControl);
        }

        // Screen on selects mode 4; screen off falls back to SCAN_MODE_LOW_POWER. The choice is
        // made before changeScanMode below.
        if (mScreenOn) {
            mTemporaryScanMode = 4;
        } else {
            mTemporaryScanMode = ScanSettings.SCAN_MODE_LOW_POWER;
        }
        mLastFullTimeScanTime = 0;
        changeScanMode(1, true);

        sendMessageDelay(15, 60000L);
        initBondedDeviceAccoutKeyMap();
        registerInstalledCallback();
        sendMessageDelay(31, 3000L);
        // The audio switch manager is created and started at most once per instance.
        if (null == mAudioSwitchManager) {
            mAudioSwitchManager = new AudioSwitchCoreManager(MiuiFastConnectService.getInstance());
            mAudioSwitchManager.onCreate();
        }
        return true;
    }

    /**
     * Decides whether a scan result should be dropped so that a device advertising both legacy and
     * extended (aux) packets is handled only once. A null result is always dropped.
     */
    private boolean isNeedIgnoreAdv(ScanResult result) {
        // parse aux data and legacy adv data
        if (result == null)
            return true;
        boolean selectAuxWithCoexist = false;
        boolean auxSupport = false;
        boolean legacyAdvCoexist = false;
        boolean isSelectAuxCoexist = false;
        boolean scanAux = false;
        // Any exception here leaves every flag false. Extended results are then dropped and legacy
        // ones are kept.
        try {
            ScanRecord scanRecord = result.getScanRecord();
            byte[] advData = scanRecord.getServiceData(AdvDataUtils.SERVICE_DATA_UUID);
            String deviceId = getDeviceIdFromServiceData(result);
            if (!TextUtils.isEmpty(deviceId)) {
                int featureFlags = 0;
                // An unknown device ID gives feature flags 0, which clears every flag-based
                // condition below.
                if (mDeviceIdSets != null && mDeviceIdSets.getDeviceIdInfo(deviceId) != null) {
                    featureFlags = mDeviceIdSets.getDeviceIdInfo(deviceId).getFeatureFlags();
                }
                isSelectAuxCoexist = ((featureFlags & 0X8) == 0X08);
                auxSupport = getAuxSupportFromServiceData(advData);
                legacyAdvCoexist = getAuxLegacyCoexistFromServiceData(advData);
                selectAuxWithCoexist = isSelectAuxWithCoexist(featureFlags);

                scanAux = scanAuxAdv();

                if (auxSupport || legacyAdvCoexist) {
                    Log.d("MiuiFastConnectService", "device Id " + deviceId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // An extended result is kept only if aux is supported and then, when legacy coexists, the
        // phone prefers aux, or, without legacy, the device sets bit 0x8.
        if (!result.isLegacy()) {
            if (!auxSupport || (legacyAdvCoexist && !selectAuxWithCoexist)
                    || (!legacyAdvCoexist && !isSelectAuxCoexist)) {
                Log.d("MiuiFastConnectService", "ignore aux adv");
                return true;
            } else {
                Log.d("MiuiFastConnectService", "handle aux adv " + result);
            }
        } else {
            // The legacy copy is dropped only when the aux copy will be taken instead: aux
            // supported, legacy coexisting, aux preferred and aux scanning on.
            if (auxSupport && legacyAdvCoexist && selectAuxWithCoexist && scanAux) {
                Log.d("MiuiFastConnectService", "ignore leagcy adv");
                return true;
            }
        }
        return false;
    }

    /**
     * Whether aux advertising is preferred for a device with the given feature flags.
     */
    private boolean isSelectAuxWithCoexist(int comingDeviceAuxStatus) {
        String platform = SystemProperties.get("ro.hardware", "");
        int mRole = 1;
        int sdkVersion = 0;

        try {
            // A release string that is not a plain integer leaves sdkVersion at 0. This counts as
            // below 15, so the aux role is never granted from the flags.
            sdkVersion = Integer.valueOf(SystemProperties.get("ro.build.version.release"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, release "15" with flags 0x18 gives 0x18 & 0x10 = 0x10, so the role is 1.
        // Below 15 the role is always 0.
        mRole = sdkVersion >= 15 && (comingDeviceAuxStatus & 0x10) == 0x10 ? 1 : 0;

        // Below 15 on qcom, aux is refused unless the setting equals "V4.1". This check comes
        // before the debug override, so the override cannot bypass it.
        if (sdkVersion < 15 && platform.equals("qcom")) {
            if (!"V4.1".equals(Settings.Global.getString(getContentResolver(), "AuxFastPairVerControl"))) {
                Log.d("MiuiFastConnectService", "this phone not support aux bond EDR");
                return false;
            }
        }
        // A loggable VERBOSE level on tag "isSelectAuxTest" forces aux preference on.
        if (mRole == 1 || Log.isLoggable("isSelectAuxTest", Log.VERBOSE)) {
            return true;
        } else {
            Log.d("MiuiFastConnectService", "not SelectAuxFirst");
            return false;
        }
    }

    private boolean isPluginTestMode() {
        // Plugin test mode is on when tag "MiuiBluetoothPluginTest" is loggable at VERBOSE. In
        // that mode the feature broadcast in initService is suppressed unless the cloud switch
        // enables it.
        if (Log.isLoggable("MiuiBluetoothPluginTest", Log.VERBOSE)) {
            return true;
        }
        return false;
    }

    /**
     * The screen counts as on if any display is in STATE_ON. A missing manager, a null display
     * array or an empty one all count as off.
     */
    private boolean isScreenOn() {
        if (null == mDisplayManager) {
            Log.e("MiuiFastConnectService", "DisplayManager null");
            return false;
        }
        Display[] displays = mDisplayManager.getDisplays();
        if (null == displays) {
            Log.e("MiuiFastConnectService", "displays null");
            return false;
        }
        for (Display display : displays) {
            if (display.getState() == Display.STATE_ON) {
                return true;
            }
        }
        return false;
    }
}
