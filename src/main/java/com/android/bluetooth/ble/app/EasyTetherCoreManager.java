/*
 * Coordinates hotspot sharing with nearby peer devices. It keeps a map of every discovered peer
 * hotspot entry and a filtered map of the entries offered to the user, and updates them from peer
 * messages, remote database records, system broadcasts, settings observers and network callbacks.
 * It then connects to a peer's soft AP or P2P group, or raises this device's own soft AP for a
 * peer. Most work is posted as numbered messages to the handler on a background HandlerThread
 * created in initHandlers, so onCreate must reach onStart before those paths can run. Calls into
 * the settings-side Wi-Fi service go through performWifiBinderOperation. Connection state lives in
 * Settings.Secure records that resetConnectInfo clears together.
 */
package com.android.bluetooth.ble.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.TetheringManager;
import android.net.wifi.MiuiWifiManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiScanner;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.net.module.util.MacAddressUtils;
import com.google.gson.Gson;
import com.xiaomi.dist.statusbar.ConnectionStatus;
import com.xiaomi.dist.statusbar.StatusBarController;

import misprovider.MisProviderHelper;

import trusteddevice.NetworkingManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import miui.os.Build;

import miuix.device.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construction only stores the context; services, handlers, receivers and observers are set up
 * later by onCreate and onStart, and onDestroy tears them down and nulls the context.
 */
public class EasyTetherCoreManager {

    private static final String TAG = "EasyTetherCoreManager";

    /**
     * Default soft AP shutdown timeout of 600000 ms, which is ten minutes. enableHotspot uses it
     * for every connect method except the automatic one, which gets 30000 ms.
     */
    private static long sDefaultDurationMillis = 600000;

    /**
     * Mirrors the Settings.System key "cloud_easy_tether_enabled", where a missing key reads as 1
     * and so as enabled. It is refreshed both by registerCloudEnableObserver and by
     * isEasyTetherSupported.
     */
    public boolean mCloudEasyTetherEnabled = true;
    private Context mContext = null;
    private TetheringManager mTetheringManager = null;
    private WifiManager mWifiManager = null;
    private WifiScanner mWifiScanner = null;
    private ConnectivityManager mConnectivityManager = null;
    private Network mNetwork = null;
    /**
     * Registered with mWifiRequest in initHandlers. isWifiConnected depends on the callback
     * storing the current Wi-Fi Network through the setNetwork accessor.
     */
    private ConnectivityManager.NetworkCallback mWifiNetworkCallback = new WifiNetworkCallback(this);
    /**
     * Requested with mP2pNetworkCallback only when updateP2pLinkProperties gets network type 0.
     * releaseNetworkAgent unregisters that same callback.
     */
    private NetworkRequest mCellularRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
    private ConnectivityManager.NetworkCallback mP2pNetworkCallback = new ConnectivityManager.NetworkCallback();
    private NetworkRequest mWifiRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
    private BatteryManager mBatteryManager = null;
    private KeyguardManager mKeyguardManager = null;
    private ContentObserver mSwitchObserver = null;
    private ContentObserver mCloudEnableObserver = null;
    private ContentObserver mConnectingHotspotObserver = null;
    private MessageBroadcastReceiver mBroadcastReceiver = null;
    public EasyTetherFrameworkManager mFrameworkManager = null;
    public EasyTetherRemoteDataBaseService mRemoteDataBaseService = null;
    /**
     * notifyApInfoUpdate posts the shown entries only while this map holds at least one callback;
     * with an empty map it just logs a warning.
     */
    public ConcurrentHashMap mCallbackMap = new ConcurrentHashMap();
    private TelephonyManager mTelephonyManager;
    private LyraReceiver mLyraReceiver = null;
    private WifiP2pManager mP2pManager;
    private Handler mMainHandler;
    private boolean mSoftApCallbackRegistered = false;

    private int mStatusBarShowCount = 0;
    private int mForegroundUserId = 0;
    private int mUserId = 0;
    private ServiceConnection mWifiServiceConnection = null;
    private WifiP2pManager.Channel mP2pChannel;
    private HandlerThread mHandlerThread;
    private MiuiWifiManager mMiuiWifiManager;
    private Toast mToast;
    private long mRetryIntervalMillis = 2000;
    /**
     * Copy of the request most recently passed to startConnectAp. It keeps the peer BSSID even for
     * car peers, whose outgoing request has its BSSID nulled, so verifyConnectedSsid can still
     * compare against it.
     */
    private ConnectRequest mLastConnectRequest = null;
    private WifiInfoCallback mConnectCallback = new EasyTetherConnectCallback(this);
    /**
     * Built by startConnectingAp and posted as message 119. A scan-completed broadcast may first
     * overwrite its encryptType when the scanned BSSID matches.
     */
    private ConnectRequest mPendingConnect;
    /**
     * Id of the peer whose hotspot this device is joined to, or null. It is set on a verified or
     * matched connection and cleared only by resetConnectInfo.
     */
    public String mEasyTetherConnectedDeviceId = null;
    /**
     * Build.DEVICE values that isLiteOrMiddleRom treats like a lite ROM, which makes
     * isEasyTetherSupported refuse the feature on them.
     */
    private static final List<String> sSpecialDevices = new ArrayList<>();
    static {
        sSpecialDevices.add("malachite");
    }

    private static boolean sFlagEnabled = false;

    /**
     * Every peer entry known, keyed by device id. It is the source that recoveryDisconnectedEntry
     * and rememberCurrentNetwork read from, and handleAddAccessPoint, removeAccessPoint and
     * clearEntries mutate it under its own monitor.
     */
    private final Map<String, EasyTetherHotspotEntry> mEasyTetherHotspotEntries =
            new ConcurrentHashMap<>();
    /**
     * Subset of entries offered to the user. Car peers join it only once their AP record carries a
     * non-empty MAC, and the connected peer is taken out of it until a reset or a new connection
     * puts it back.
     */
    private final Map<String, EasyTetherHotspotEntry> mShowedEasyTetherHotspotEntries =
            new ConcurrentHashMap<>();
    /**
     * Connect method ordinal that enableHotspot stored, or -1 when this manager did not raise the
     * current soft AP. Being -1 skips both the user-close bookkeeping and the config restore when
     * the AP goes down.
     */
    private int mEnableSoftApMethod = -1;
    /**
     * Soft AP configuration captured by enableHotspot before overwriting it. It is written back
     * when the AP reaches DISABLED and then nulled.
     */
    private SoftApConfiguration mOriginalSoftApConfig;
    private int mSoftApClientNums = 0;
    /**
     * Longest wait, in ms, that performWifiBinderOperation blocks a non-main thread for the
     * settings Wi-Fi service to bind.
     */
    private final int mBindTimeoutMillis = 5000;
    /**
     * Closed before each bind and expected to be opened through getBindCondition once the service
     * connects; block returns false if that does not happen within the timeout.
     */
    private final ConditionVariable mBindCondition = new ConditionVariable();
    /**
     * Source of the ids given to PendingCallbackEntry; it only increases, one per binder
     * operation.
     */
    private int mRequestCounter = 0;
    private IBleAppService mWifiBinder;
    /**
     * Static, so every instance shares one BSSID. It is created lazily by enableHotspot and
     * replaced on a date change while no peer listeners exist.
     */
    private static MacAddress sRandomBssid = null;
    private LinkedList<PendingCallbackEntry> mPendingList = null;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Cached from "pref_key_connectivity_corp_network_state", where a missing key means enabled.
     * With this or mMasterSettingEnabled false, shown entries come back empty, peer info is
     * dropped and status bar prompts are refused.
     */
    private boolean mTetherSettingEnabled = true;
    /**
     * Cached from "pref_key_connectivity_service_state", where a missing key means disabled, so on
     * a device with no value stored the feature stays hidden until the key is written as 1.
     */
    private boolean mMasterSettingEnabled = true;
    private EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD mConnectMethod = EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_MANUALLY;
    private static final Integer sErrorColor = -65536;
    /**
     * Passed as the text color whenever showStatusBarMessage or showStatusBarConnect builds status
     * bar text.
     */
    private static final Integer sInvalidValue = -1;
    private boolean mTetheringStarted = false;

    private boolean mIsCelluarOn = false;
    private boolean mIsAirplaneModeOn = false;
    private boolean mIsWifiEnabled = false;
    // true while the soft AP is in the disabled state
    private boolean mIsSoftApEnabled = true;
    private boolean mIsSimCardIn = false;
    private boolean mDeviceSupportsCellular = false;
    /**
     * Network id that disableCurrentWifi recorded, or -1. recoveryDisabledNetwork re-enables it
     * once and returns it to -1.
     */
    private int mDisabledNetworkId = -1;
    /**
     * Starts true and is updated only by the non-car STATE_CHANGE path. While it is true
     * hasWifiHotspotConnection always reports false.
     */
    private boolean mWifiDisconnected = true;
    public boolean mCelluarSharedSupported = false;
    /**
     * False when the phone's soft AP must share the Wi-Fi band and Wi-Fi is connected. A
     * STATE_CHANGE broadcast that leaves it false while a channel is active makes the framework
     * manager reconnect its active devices.
     */
    private boolean mSameBandAsWifi = true;

    private EasyTetherUtils$WIFI_STATUS mLastStatus = EasyTetherUtils$WIFI_STATUS.IDLE;
    private EasyTetherUtils$P2P_STATUS mP2pStatus = EasyTetherUtils$P2P_STATUS.IDLE;
    public boolean mP2pConnected = false;
    public String mPhoneCarDeviceID = null;
    private boolean mForgetCurrentNetwork = false;
    /**
     * Makes handleAddAccessPoint sync a car peer at most once per database service;
     * initRemoteDataBase resets it whenever it creates a new service.
     */
    private boolean mRemoteNotified = false;
    private String mLastWifiBssid = null;
    /**
     * Elapsed-realtime ms of the first success in a connection, or -1. resetConnectInfo reports
     * the time connected and then sets it back to -1.
     */
    private long mConnectedElapsedTime = -1;
    private int mDefaultNetworkId = -1;
    /**
     * Volatile because the broadcast path writes it while startConnectAp reads it. While it is
     * true, automatic connects are skipped.
     */
    private volatile boolean mMisCarConnecting = false;
    /**
     * Device id to the SSID that auto-connect should join. updateAutoConnectDevice fills it only
     * for car peers, rememberCurrentNetwork may add the current car, and forgetDevice removes
     * entries.
     */
    public ConcurrentHashMap mAutoConnectDevices = new ConcurrentHashMap();
    private WifiP2pManager.Channel mGroupInfoChannel;
    private ConfigCallback mStateCallback = new CarSoftApCallback(this);
    /**
     * Peer that the last status bar prompt was shown for. The prompt's click broadcast acts on it
     * and then sets it back to null.
     */
    private String mStatusBarDeviceId;
    MobileDataStateListener mTelephonyCallback = new MobileDataStateListener(this);
    public Handler mHandler;
    private ConnectivityManager.NetworkCallback mDefaultNetworkCallback = new DefaultNetworkCallback(this);
    private TetheringManager.StartTetheringCallback mTetheringCallback;
    private WifiManager.SoftApCallback mSoftApCallback = new SoftApStateCallback(this);

    /**
     * Only stores the context and creates the pending-operation list; nothing is registered until
     * onCreate runs.
     */
    public EasyTetherCoreManager(Context context) {
        this.mContext = context;
        mPendingList = new LinkedList<>();
    }

    /**
     * Puts the connected peer back into the shown map so it is offered again once disconnected. It
     * needs mEasyTetherConnectedDeviceId to still be set, which is why resetConnectInfo calls it
     * before clearing the id.
     */
    private void recoveryDisconnectedEntry() {
        if (mEasyTetherConnectedDeviceId != null && mEasyTetherHotspotEntries.containsKey(mEasyTetherConnectedDeviceId)) {
            mShowedEasyTetherHotspotEntries.put(mEasyTetherConnectedDeviceId,
                    mEasyTetherHotspotEntries.get(mEasyTetherConnectedDeviceId));
            notifyApInfoUpdate();
            Log.d(TAG, "recovery disconnected entry ");
        }
    }

    /**
     * One observer watches both the connecting-hotspot key and the disabled-auto-connect key, so a
     * change to either reaches the same callback. unregisterConnectingObserver removes it from
     * both in one call.
     */
    private void registerConnectingObserver() {
        Log.d(TAG, "registerConnectingHotspotChangeObserver");
        if (mConnectingHotspotObserver == null) {
            mConnectingHotspotObserver = new ConnectingHotspotObserver(this, new Handler());
        } else {
            Log.e(TAG, "error for mConnectingHotspotObserver has inited !!!");
        }
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("connecting_hotspot"), false, mConnectingHotspotObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("easy_tether_disabled_auto_connect_config"), false, mConnectingHotspotObserver);
    }

    /**
     * Reads the current value right after registering so the cached flag is correct before any
     * change arrives. On any exception the error is logged and the flag keeps its previous value.
     */
    private void registerCloudEnableObserver() {
        try {
            Log.d(TAG, "registerEasyTetherCloudEnableObserver");
            if (mCloudEnableObserver == null) {
                mCloudEnableObserver = new CloudControlObserver(this, new Handler());
            }
            mContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("cloud_easy_tether_enabled"), false, mCloudEnableObserver);
            mCloudEasyTetherEnabled = Settings.System.getInt(mContext.getContentResolver(),
                    "cloud_easy_tether_enabled", 1) == 1;
            Log.d(TAG, "mEasyTetherCloudControlEnable " + mCloudEasyTetherEnabled);
        } catch (Exception e) {
            Log.e(TAG, "registerEasyTetherCloudEnableObserver: " + e);
        }
    }

    /**
     * Four Secure keys share one PreferenceChangeObserver. The two cached flags are read once here
     * and kept current afterwards through the static setters the observer can call.
     */
    private void registerSwitchObserver() {
        Log.d(TAG, "registerEasyTetherSwitchChangeObserver");
        if (mSwitchObserver == null) {
            mSwitchObserver = new PreferenceChangeObserver(this, new Handler());
        } else {
            Log.e(TAG, "error for mObserver has inited !!!");
        }
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("pref_key_disable_softap_reason"), false, mSwitchObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("pref_key_easy_tether_auto_connect_state"), false, mSwitchObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("pref_key_connectivity_corp_network_state"), false, mSwitchObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("pref_key_connectivity_service_state"), false, mSwitchObserver);

        // Defaults differ on purpose for a missing key: master reads as off (0) while tether reads
        // as on (1).
        mMasterSettingEnabled = Settings.Secure.getInt(mContext.getContentResolver(),
                "pref_key_connectivity_service_state", 0) == 1;
        mTetherSettingEnabled = Settings.Secure.getInt(mContext.getContentResolver(),
                "pref_key_connectivity_corp_network_state", 1) == 1;
        Log.d(TAG, "mPerfKeyBackendTetherSetting " + mTetherSettingEnabled
                + " mPerfKeyBackendMasterSetting " + mMasterSettingEnabled);
    }

    /**
     * Connected BSSID record. setConnectedDeviceName checks it first and stores no name while it
     * is null.
     */
    private String getConnectedBssid() {
        return Settings.Secure.getString(mContext.getContentResolver(),
                "easy_tether_bssid_record_connected");
    }

    /**
     * Car builds and other builds listen to different action sets. Only car builds get
     * CONNECTIVITY_CHANGE, SET_SOFTAP_CONF_COMPLETED and SIM_STATE_CHANGED, and only non-car
     * builds get EASY_SCAN_COMPLETED, so the matching branches in onBroadcastReceived run only on
     * that build type.
     */
    private void registerReceivers() {
        try {
            if (EasyTetherUtils.isCar()) {
                // On car builds the band flag is primed here only when the supplicant has finished
                // associating; otherwise it keeps its previous value until a STATE_CHANGE
                // broadcast.
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    mSameBandAsWifi = isSapSameBandAsWifi();
                }
            }
            Log.d(TAG, "registerReceiverListener()");
            if (mBroadcastReceiver == null) {
                mBroadcastReceiver = new MessageBroadcastReceiver(this);
            } else {
                Log.e(TAG, "sEasyTetherBroadcastReceiver has been register!");
            }

            IntentFilter filter = new IntentFilter();
            if (EasyTetherUtils.isCar()) {
                filter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
                filter.addAction("android.net.wifi.STATE_CHANGE");
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("android.intent.action.DATE_CHANGED");
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.USER_PRESENT");
                filter.addAction("android.intent.action.USER_SWITCHED");
                filter.addAction("com.xiaomi.bluetooth.action.SET_SOFTAP_CONF_COMPLETED");
                filter.addAction("android.intent.action.AIRPLANE_MODE");
                filter.addAction("android.intent.action.SIM_STATE_CHANGED");
                filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
                filter.addAction("com.xiaomi.mis.intent.action.MIS_CAR_CONNECT");
                filter.addAction("com.android.bluetooth.ble.app.EasyTether_StatusBar");
                filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            } else {
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("android.net.wifi.STATE_CHANGE");
                filter.addAction("android.intent.action.DATE_CHANGED");
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.USER_PRESENT");
                filter.addAction("com.xiaomi.bluetooth.action.EASY_SCAN_COMPLETED");
                filter.addAction("com.android.bluetooth.ble.app.EasyTether_StatusBar");
                filter.addAction("android.intent.action.USER_SWITCHED");
                filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
                filter.addAction("android.intent.action.AIRPLANE_MODE");
                filter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
                filter.addAction("com.xiaomi.mis.intent.action.MIS_CAR_CONNECT");
                filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            }
            // Exported so system broadcasts arrive, but a sender must hold BLUETOOTH_PRIVILEGED
            // for its broadcast to be delivered. Any failure is only printed, which leaves
            // mBroadcastReceiver set even though it is not registered.
            mContext.registerReceiver(mBroadcastReceiver, filter, "android.permission.BLUETOOTH_PRIVILEGED", null,
                    Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getConnectedDeviceNameRecord() {
        return Settings.Secure.getString(mContext.getContentResolver(),
                "easy_tether_device_name_record_connected");
    }

    /**
     * Posts message 137 only when the peer is still known and has a remembered auto-connect SSID;
     * otherwise nothing happens.
     */
    private void checkAutoConnect(String deviceName, String deviceId) {
        if (!mEasyTetherHotspotEntries.containsKey(deviceId)) {
            Log.d(TAG, "device offline, disable auto connect check ");
            return;
        }
        if (mAutoConnectDevices.containsKey(deviceId)) {
            mHandler.sendMessage(mHandler.obtainMessage(137, 0, 0, deviceId));
        }
    }

    /**
     * Targeted at the settings package and guarded by its plugin permission.
     * FLAG_RECEIVER_INCLUDE_BACKGROUND lets background manifest receivers get it as well.
     */
    private void sendConnectedDeviceNameChanged() {
        try {
            Intent intent = new Intent("com.xiaomi.bluetooth.action.connectedDeviceNameChanged");
            intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            intent.setPackage("com.android.settings");
            mContext.sendBroadcast(intent, "com.android.settings.permission.UPDATE_NEW_BLUETOOTH_PLUGINS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSimCardState() {
        if (hasSimCard()) {
            mIsSimCardIn = true;
        } else {
            mIsSimCardIn = false;
        }
    }

    /**
     * The HandlerThread and mHandler are created only once across calls, while system services are
     * fetched again each time. Broadcast receivers and the Wi-Fi network callback are registered
     * here, so calling this twice would register the callback twice.
     */
    private void initHandlers() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("EasyTetherHandler");
            mHandlerThread.start();
            mHandler = new InternalHandler(this, mHandlerThread.getLooper());
            Log.d(TAG, "init mHandlerThread.");
        }

        mTetheringManager = mContext.getSystemService(TetheringManager.class);
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiScanner = (WifiScanner) mContext.getSystemService(Context.WIFI_SCANNING_SERVICE);
        mBatteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        mP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        mMiuiWifiManager = (MiuiWifiManager) mContext.getSystemService("MiuiWifiService");
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        registerReceivers();
        mConnectivityManager.registerNetworkCallback(mWifiRequest, mWifiNetworkCallback);
        if (EasyTetherUtils.isCar()) {
            mConnectivityManager.registerDefaultNetworkCallback(mDefaultNetworkCallback);
            mIsSimCardIn = hasSimCard();
        }
    }

    /**
     * Debounces: any pending message 118 is dropped and one new one is queued 20 s out, so a burst
     * of triggers such as screen on, Wi-Fi on and a date change yields a single request.
     */
    private void scheduleRequestPhoneNetwork(boolean countOutTime) {
        mHandler.removeMessages(118);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(118), 20000);
    }

    /**
     * Asks the provider for the "connecttype" bundle and takes its "id_hash" as the current car
     * id. A null bundle leaves mPhoneCarDeviceID unchanged.
     */
    private void readConnectTypeBundle() {
        Bundle bundle = MisProviderHelper.call(mContext, "connecttype", null, null);
        if (bundle != null) {
            mPhoneCarDeviceID = bundle.getString("id_hash");
            Log.d(TAG, "mPhoneCarDeviceID: " + mPhoneCarDeviceID);
        }
    }

    /**
     * Sent only to the phone package, carrying the peer id and an integer state.
     */
    private void sendTetherStateBroadcast(String deviceId, int status) {
        Intent intent = new Intent("android.intent.action.CELLUAR_TETHER_STATE_CHANGED");
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("state", status);
        intent.setPackage("com.android.phone");
        mContext.sendBroadcast(intent);
        Log.d(TAG, "sendTetherStateChangeBroadcast: " + status);
    }

    /**
     * Returns false unless the peer is currently in the shown map and has a remembered
     * auto-connect SSID.
     */
    private boolean isAutoConnectAllowed(String deviceId) {
        String autoConnectSsid = (String) mAutoConnectDevices.get(deviceId);
        EasyTetherHotspotEntry hotspotEntry = mShowedEasyTetherHotspotEntries.get(deviceId);
        if (hotspotEntry == null) {
            Log.d(TAG, "device is offline, skip auto connect ");
            return false;
        }
        return autoConnectSsid != null && autoConnectSsid != mShowedEasyTetherHotspotEntries.get(deviceId).getDeviceAddress();
    }

    /**
     * True while a P2P link is up but no car id has been learned yet.
     */
    private boolean isP2pCarPending() {
        return mP2pConnected && TextUtils.isEmpty(mPhoneCarDeviceID);
    }

    /**
     * Stores 1 for disabled and 0 for enabled. resetConnectInfo writes 1 when it forgets a car
     * network; forgetDevice writes 0.
     */
    private void setBackendTetherSettingRecord(Boolean disabled) {
        Settings.Secure.putInt(mContext.getContentResolver(), "easy_tether_disabled_auto_connect_config",
                disabled.booleanValue() ? 1 : 0);
    }

    private void setConnectedBssid(String bssid) {
        Settings.Secure.putString(mContext.getContentResolver(), "easy_tether_bssid_record_connected", bssid);
    }

    /**
     * True on lite or middle ROMs, and also on devices listed in sSpecialDevices even if their ROM
     * is neither.
     */
    private boolean isLiteOrMiddleRom() {
        if (!DeviceUtils.isMiuiLiteRom() && !DeviceUtils.isMiuiMiddle()) {
            if (isDeviceSupported(Build.DEVICE)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Callers must write the BSSID record before the name. With no BSSID recorded, the name record
     * is cleared instead of set, which is why updateConnectedDevice sets the BSSID first.
     */
    private void setConnectedDeviceName(String name) {
        if (getConnectedBssid() == null) {
            Log.d(TAG, "bssid is null, ignore set connected device name.");
            Settings.Secure.putString(mContext.getContentResolver(), "easy_tether_device_name_record_connected", null);
            return;
        }

        Settings.Secure.putString(mContext.getContentResolver(),
                "easy_tether_device_name_record_connected", name);
    }

    /**
     * Closes the group-info channel opened for the P2P group query, then retries the connection a
     * second later. new Handler() binds to the calling thread's Looper, so this must run on a
     * looper thread. Errors while closing are swallowed.
     */
    private void reconnectCarSoftAp(String address, int freq) {
        try {
            if (mGroupInfoChannel != null) {
                mGroupInfoChannel.close();
                mGroupInfoChannel = null;
                Log.w(TAG, "isMiuiCarSoftAp close WifiP2pChannel.");
            }
        } catch (Exception e) {}
        new Handler().postDelayed(new DelayedConnectRunnable(this, address, freq), 1000L);
    }

    /**
     * Records how the current connection was made: "p2p" on car builds when the P2P agent carries
     * network type 1, and null when the agent is released.
     */
    private void setConnectedMethod(String method) {
        Settings.Secure.putString(mContext.getContentResolver(),
                "easy_tether_method_record_connected",
                method);
    }

    /**
     * Allows a request only when nothing is connecting and Wi-Fi is on. With isCountOutTime false
     * the phone must also not be on Wi-Fi. With it true, being on a network that
     * hasWifiHotspotConnection recognizes is also allowed: for example, Wi-Fi on, connected,
     * mWifiDisconnected false and a connected peer id set gives true.
     */
    private boolean isRequestRemoteNetworkAllowed(boolean isCountOutTime) {
        Log.d(TAG, "isRequestRemoteNetwork: " + mWifiManager.getWifiState()
                + ", wifi enabled: " + mWifiManager.isWifiEnabled());
        if (getConnectingDeviceName() == null && mWifiManager.isWifiEnabled()) {
            if (isCountOutTime ? !isWifiConnected() || hasWifiHotspotConnection() : !isWifiConnected()) {
                return true;
            }
        }

        if (isCountOutTime) {
            Log.d(TAG, "MSG_REQUEST_PHONE_NETWORK(): remote device is a car, but the device wifi connection is not a hotspot.");
        } else {
            Log.d(TAG, "MSG_REQUEST_PHONE_NETWORK(): device wifi is closed or connected or connecting.");
        }
        return false;
    }

    /**
     * Draws a fresh random unicast address. A fixed fallback address is used only if generation
     * returns null, so sRandomBssid is never null afterwards.
     */
    private void createRandomBssid() {
        sRandomBssid = MacAddressUtils.createRandomUnicastAddress();
        if (sRandomBssid == null) {
            Log.e(TAG, "createRandomUnicastAddress failed. set default easyTether bssid.");
            sRandomBssid = MacAddress.fromString("56:61:6e:2e:5b:b4");
        }
    }

    /**
     * Created lazily with no timeout, so every acquire must be matched by releaseWakeLock. That
     * release happens on screen unlock and on a successful connect.
     */
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            mWakeLock = ((PowerManager) mContext.getSystemService("power")).newWakeLock(
                    PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "EasyTetherCoreManager");
        }
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
            Log.d(TAG, "hold wake lock");
        }
    }

    /**
     * Counts a SIM as present only when the device has a phone type and the SIM state is neither
     * unknown nor absent. A SIM that is locked or not ready still counts.
     */
    private boolean hasSimCard() {
        if (mTelephonyManager != null
                && mTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN
                && mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            return true;
        }
        return false;
    }

    /**
     * Per-peer flag key "<deviceId>_showed_auto_open_softap_dialog". isAutoConnectDialogShown
     * reads it so the dialog opens once per peer.
     */
    private void setShowedAutoOpenDialog(String deviceId) {
        Settings.Secure.putInt(mContext.getContentResolver(), deviceId + "_showed_auto_open_softap_dialog", 1);
    }

    /**
     * Runs on the handler thread for message 106 payloads. A new peer is added to the full map
     * and, unless it is a car, to the shown map. A known peer only has its stored name refreshed,
     * or on a service-info change a new network request is scheduled. After the lock is released
     * the remote database service is told the record changed.
     */
    private void handleAddAccessPoint(Object obj) {
        DeviceChangeInfo deviceChangeInfo = (DeviceChangeInfo) obj;
        String deviceId = deviceChangeInfo.deviceId;
        String deviceName = deviceChangeInfo.deviceName;
        boolean autoConnect = deviceChangeInfo.autoConnect;
        int securityType = deviceChangeInfo.securityType;
        boolean deviceChange = deviceChangeInfo.deviceChange;

        // Drops a non-change update for an unknown peer while a connected-name record exists, so
        // this device does not list new peers while it is joined to one.
        if (deviceChange == false && mEasyTetherHotspotEntries.get(deviceId) == null
                && getConnectedDeviceNameRecord() != null) {
            Log.d(TAG, "addEasyTetherAccessPointInternal: deviceChange, "
                    + "deviceId " + deviceId + " not exist.");
            return;
        }

        EasyTetherHotspotEntry entry = new EasyTetherHotspotEntry(deviceId, deviceName,
                autoConnect, securityType);

        synchronized (mEasyTetherHotspotEntries) {
            EasyTetherHotspotEntry existingEntry = mEasyTetherHotspotEntries.get(deviceId);
            if (existingEntry != null) {
                // The existing entry keeps the peer's display name in the field read by
                // getPassword and written by setPassword, so a rename updates that field and, for
                // the connected peer, the persisted connected name.
                if (!deviceName.equals(existingEntry.getPassword())) {
                    if (isVerboseLogging()) {
                        Log.d(TAG, "addEasyTetherAccessPoint(): update device name from "
                                + existingEntry.getPassword() + " to " + deviceName);
                    }
                    existingEntry.setPassword(deviceName);
                    if (deviceId.equals(mEasyTetherConnectedDeviceId)) {
                        updateConnectedDeviceName(deviceId, deviceName);
                    }
                } else {
                    if (deviceChange == true) {
                        Log.d(TAG, "recv service info change.");
                        mHandler.removeMessages(118);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(118, 0, 0, deviceId), 20000);
                    }
                }
            } else {
                mEasyTetherHotspotEntries.put(deviceId, entry);
                if (!mFrameworkManager.isCarDevice(deviceId)) {
                    mShowedEasyTetherHotspotEntries.put(deviceId, entry);
                }
                // Reaching an empty shown map here means the entry just added was a car. The car
                // is only offered after its AP record arrives, so a network request is queued for
                // it 20 s out instead.
                if (mShowedEasyTetherHotspotEntries.isEmpty()) {
                    mHandler.removeMessages(118);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(118, 0, 0, deviceId), 20000);
                }
            }
            if (isVerboseLogging()) {
                Log.d(TAG, "addEasyTetherAccessPoint(): deviceName: " + deviceName + " real ssid : "
                        + mEasyTetherHotspotEntries.get(deviceId).getDeviceAddress()
                        + " easyTetherHotspotEntries " + mEasyTetherHotspotEntries.size()
                        + " mShowedEasyTetherHotspotEntries " + mShowedEasyTetherHotspotEntries.size());
            }

            // Sent inside the lock so the update is queued after the map changes are complete.
            sendUpdateMessage();
        }

        if (mRemoteDataBaseService != null) {
            // A car peer is synced once per database service; the flag is reset only by
            // initRemoteDataBase.
            if (mFrameworkManager != null && mFrameworkManager.isCarDevice(deviceId) && !mRemoteNotified) {
                mRemoteDataBaseService.syncDevice(deviceId);
                mRemoteNotified = true;
            }
            mRemoteDataBaseService.notifyRecordChanged(deviceId, "public_ap_info");
        } else {
            Log.e(TAG, "EasyTetherRemoteDataBaseService is null");
        }
    }

    private boolean isDeviceSupported(String deviceName) {
        return sSpecialDevices.contains(deviceName);
    }

    /**
     * Inverts the overlay flag: a resource value of true means the soft AP cannot share the Wi-Fi
     * band, so this returns false. If the resource is missing the exception is swallowed and true
     * is returned.
     */
    private boolean isSapSameBandAsWifi() {
        boolean same_band_as_wifi = true;
        try {
            same_band_as_wifi = !mContext.getResources().getBoolean(mContext.getResources().getIdentifier(
                    "config_sap_same_band_as_wifi", "bool", "android.miui"));
        } catch (Exception e) {
        }
        Log.d(TAG, "config_sap_same_band_as_wifi: " + same_band_as_wifi);
        return same_band_as_wifi;
    }

    /**
     * Checks run in a set order: platform version, then lite ROM, then secure space, then the
     * cloud switch, then the native SDK. The first failure returns false. Passing every check also
     * sets mCelluarSharedSupported and picks EasyTetherUtils.defaultRegion: 2 when cellular
     * sharing is supported, otherwise 1. Any exception yields false.
     */
    private boolean isEasyTetherSupported() {
        boolean result = false;
        try {
            if (BluetoothUtil.isMiuiAtLeast15()) {
                if (isLiteOrMiddleRom()) {
                    Log.e(TAG, "easy tether not support lite.");
                    return result;
                }

                if (isSecureSpaceActive()) {
                    Log.e(TAG, "secure space is not support.");
                    return result;
                }

                // Re-read here instead of trusting the cached flag, because this runs from
                // onCreate before the observer is registered.
                mCloudEasyTetherEnabled = Settings.System.getInt(mContext.getContentResolver(),
                        "cloud_easy_tether_enabled", 1) == 1;
                if (!mCloudEasyTetherEnabled) {
                    Log.e(TAG, "cloud enable is not support.");
                    return result;
                }

                try {
                    // A failure to load the native library makes the feature unsupported; it is
                    // reported as UnsatisfiedLinkError, which the outer catch would not see.
                    System.loadLibrary("micontinuity_sdk");
                    Log.d(TAG, "load micontinuity_sdk.");
                } catch (UnsatisfiedLinkError e) {
                    Log.e(TAG, "UnsatisfiedLinkError: " + e);
                    return result;
                }
                mCelluarSharedSupported = isCelluarSharedSupported();
                if (!mCelluarSharedSupported) {
                    EasyTetherUtils.defaultRegion = 1;
                } else {
                    EasyTetherUtils.defaultRegion = 2;
                }
                result = true;
            } else {
                Log.e(TAG, "easy tether only support miui 15.");
            }
        } catch (Exception e) {
            Log.e(TAG, "isSupportEasyTether: " + e);
        }
        return result;
    }

    /**
     * Collapses the notification shade so the prompt activity is visible. NEW_TASK is required
     * when starting an activity from a non-activity context, and CLEAR_TASK replaces any earlier
     * prompt task.
     */
    private void startEasyTetherActivity() {
        StatusBarManager statusBarManager =
                (StatusBarManager) mContext.getSystemService(Context.STATUS_BAR_SERVICE);
        statusBarManager.collapsePanels();
        Intent intent = new Intent();
        intent.setClass(mContext, CellularTetherPromptActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    /**
     * A missing overlay resource counts as unsupported.
     */
    private boolean isCelluarSharedSupported() {
        boolean celluarShared;
        try {
            celluarShared = mContext.getResources().getBoolean(mContext.getResources().getIdentifier(
                        "config_celluar_shared_support", "bool", "android.miui"));
        } catch (Exception e) {
            return false;
        }
        Log.d(TAG, "config_celluar_shared_support: " + celluarShared);
        return celluarShared;
    }

    private boolean isVerboseLogging() {
        return mWifiManager == null ? false : mWifiManager.isVerboseLoggingEnabled();
    }

    /**
     * Must run after onCreate has passed the support check. It drops the Lyra wait receiver and
     * creates handlers, receivers and callbacks. It snapshots radio and airplane state, builds the
     * framework manager once and arms message 135 for ten seconds later. Finally it registers
     * observers and clears any stale connection records.
     */
    private void onStart() {
      try {
          if (mLyraReceiver != null) {
              mContext.unregisterReceiver(mLyraReceiver);
          }
          mLyraReceiver = null;
      } catch (Exception e) {
          e.printStackTrace();
      }

        try {
            boolean isInternational = Build.IS_INTERNATIONAL_BUILD;
            Log.i(TAG, "onStart, global build: " + isInternational);

            // Everything after this uses mHandler or system services, so this has to come first.
            initHandlers();

            if (EasyTetherUtils.isCar()) {
                mTelephonyManager.registerTelephonyCallback(
                        mContext.getMainExecutor(), mTelephonyCallback);
                mIsCelluarOn = mTelephonyManager.getSimState() ==
                        TelephonyManager.SIM_STATE_READY;
            }
            mIsWifiEnabled = mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
            // Reads as true when the AP state is DISABLED, the same meaning the soft AP state
            // broadcast keeps.
            mIsSoftApEnabled = mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_DISABLED;
            mIsAirplaneModeOn = Settings.Global.getInt(
                        mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

            if (mFrameworkManager == null) {
                mFrameworkManager = new EasyTetherFrameworkManager(mContext, this);
                Message secondMessage = mHandler.obtainMessage(135);
                mHandler.sendMessageDelayed(secondMessage, 10000);
            } else {
                Log.e(TAG, "EasyTetherFrameworkManager is not null");
            }

            registerSwitchObserver();
            registerCloudEnableObserver();
            registerConnectingObserver();

            if (EasyTetherUtils.isTablet()) {
                // Tablets always start with cellular sharing switched off in settings.
                setCelluarSharedEnabled(false);
            }
            // Clears connection records from a previous run; requestCurrentBssid below can rebuild
            // them by matching the live BSSID against shown entries.
            resetConnectInfo();
            // mNetwork is written only through setNetwork by the Wi-Fi network callback, so on a
            // first start it can still be null here and the BSSID query is skipped.
            if (isWifiConnected()) {
                requestCurrentBssid();
            }

            // The car id is read from the provider only on domestic car builds.
            if (isInternational == false && EasyTetherUtils.isCar()) {
                readConnectTypeBundle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Wi-Fi service binder after a CONNECTED broadcast. The service's getPackageName
     * result serves as the current BSSID and is compared with the BSSID of the last request. A
     * mismatch clears the records but keeps the connecting name. A match promotes the last request
     * to the connected peer, persists its records, shows the success message and records metrics.
     */
    private void verifyConnectedSsid(String expectSsid, IBleAppService wifiInfoService) {
        try {
            String realConnectedSsid = wifiInfoService.getPackageName();
            if (expectSsid == null) {
                Log.d(TAG, "expectSsid is null, return...");
                return;
            }
            if (!expectSsid.equals(realConnectedSsid)) {
                // The connecting name is read before resetConnectInfo wipes it and then written
                // back, so the connect attempt still appears in progress after the mismatch.
                String connectingDeviceName = getConnectingDeviceName();
                // The peer of the failed attempt is returned to the shown map so the user can try
                // it again.
                if (mLastConnectRequest.deviceId != null
                        && mEasyTetherHotspotEntries.containsKey(mLastConnectRequest.deviceId)) {
                    mShowedEasyTetherHotspotEntries.put(mLastConnectRequest.deviceId,
                            mEasyTetherHotspotEntries.get(mLastConnectRequest.deviceId));
                    Log.d(TAG, "recovery connect failed entry");
                }
                resetConnectInfo();
                setConnectingDeviceName(connectingDeviceName);
                return;
            }
            // Cancels message 122, which the STATE_CHANGE handler also removes once connected.
            mHandler.removeMessages(122);
            mLastWifiBssid = expectSsid;
            boolean isCarCostChannel = mFrameworkManager.isCarDevice(mLastConnectRequest.deviceId);
            if (getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG) {
                showStatusBarMessage(mContext.getString(R.string.easy_tether_hotspot_connect_success), isCarCostChannel);
            } else if (getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC
                    && !isCarCostChannel) {
                showStatusBarMessage(String.format(mContext.getString(mFrameworkManager.isDeviceTethered(
                    mLastConnectRequest.deviceId) ? R.string.easy_tether_auto_connect_success
                        : R.string.easy_tether_auto_connect_success2),
                        "\"" + mFrameworkManager.getDeviceName(mLastConnectRequest.deviceId) + "\""), false);
            }
            // Runs before the connected id changes, so the previously connected peer, if any, goes
            // back into the shown map.
            recoveryDisconnectedEntry();
            mEasyTetherConnectedDeviceId = mLastConnectRequest.deviceId;
            mLastStatus = EasyTetherUtils$WIFI_STATUS.CONNECTED;
            // The BSSID record was already written by startConnectAp, so setConnectedDeviceName
            // stores the name here rather than clearing it.
            setConnectedDeviceName(mFrameworkManager.getDeviceName(mEasyTetherConnectedDeviceId));
            setConnectedSsid(mLastConnectRequest.ssid);
            setConnectingDeviceName(null);
            setConnectingSsid(null);
            updateAutoConnectDevice(mLastConnectRequest.deviceId, mLastConnectRequest.ssid);
            sendUpdateMessage();
            EasyTetherUtils.markConnectSuccess();
            EasyTetherUtils.trackConnectEvent(mContext, mFrameworkManager.getConnectSource(), "success", -1,
                    mFrameworkManager.getConnectElapsed(), mFrameworkManager.isCarDevice(mLastConnectRequest.deviceId),
                    EasyTetherUtils.isTablet() ? mContext.getString(R.string.easy_tether_secondary_message_text)
                                            : mContext.getString(R.string.easy_tether_secondary_message_text2));

            sendConnectedDeviceNameChanged();
            // Only the first success since the last reset starts the clock, so a re-verified
            // connection keeps its original start time for the disconnect metric.
            if (mConnectedElapsedTime == -1) {
                mConnectedElapsedTime = SystemClock.elapsedRealtime();
            }
            Log.d(TAG, "connect success, notify Update.");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the request's SSID, password, encryption type, BSSID and PSK flag to the service's
     * startAdvertising. The outcome returns through mConnectCallback rather than a return value.
     */
    private void connectAccessPoint(ConnectRequest request, IBleAppService wifiInfoService) {
        try {
            wifiInfoService.startAdvertising(request.ssid, request.password, request.encryptType,
                    request.bssid, request.hasPreSharedKey, mConnectCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a known frequency (freq 0) the scan is delayed 3000 ms; with one it is posted at
     * once. For example freq 2437 queues message 121 immediately, with the frequency in arg1 and
     * the SSID as obj.
     */
    private void sendScanDelayed(String ssid, int freq) {
        int scanDelay = (freq == 0 ? 3000 : 0);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(121, freq, 0, ssid), scanDelay);
    }

    private void sendAutoConnectMessage(String deviceId) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(108, 0, 0, deviceId));
        }
    }

    /**
     * Static so it can run inside the binder lambda without touching instance state. The service's
     * removeClient is called with the given SSID.
     */
    private static void deleteWifiConfig(String ssid, IBleAppService wifiInfoService) {
        try {
            wifiInfoService.removeClient(ssid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The scan itself runs once the binder is available, through requestScanForDevice.
     */
    private void startWifiScan(String realSsid, int freq) {
        if (isVerboseLogging()) {
            Log.d(TAG, "WifiInfoService startScan " + realSsid + " freq " + freq);
        }

        performWifiBinderOperation(wifiInfoService -> {
            requestScanForDevice(realSsid, freq, wifiInfoService);
        });
    }

    /**
     * Opens the auto-connect activity at most once per peer, using the Secure flag written after
     * launch. The peer must be in the shown map, and the extra tells the activity whether the peer
     * offers cellular sharing.
     */
    private void showAutoConnectDialog(String deviceId) {
        try {
            if (!isAutoConnectDialogShown(deviceId)) {
                EasyTetherHotspotEntry entry = mShowedEasyTetherHotspotEntries.get(deviceId);
                if (entry == null) {
                    Log.e(TAG, "createAndShowReqAutoConnectDialog():" + deviceId + " not found");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("DeviceId", deviceId);
                intent.setClass(mContext, EasytetherAutoConnectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("support_celluar_shared", mFrameworkManager.isDeviceTethered(deviceId));
                mContext.startActivity(intent);
                setShowedAutoOpenDialog(deviceId);
            } else {
                Log.d(TAG, deviceId + " auto  connect dialog showed, ignore dialog.");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The service's getState gives the current network id. Only a non-negative id is kept, so a
     * later -1 cannot overwrite a disabled network still waiting for recoveryDisabledNetwork. With
     * disconnect true the network is also removed through removeClient.
     */
    private void disableCurrentWifi(boolean disconnect, String ssid, IBleAppService wifiInfoService) {
        try {
            int currentNetId = wifiInfoService.getState();
            if (disconnect) {
                wifiInfoService.removeClient(ssid);
            }
            if (currentNetId > -1) {
                mDisabledNetworkId = currentNetId;
            }
            Log.d(TAG, "WifiInfoService disableCurrentWifi: " + mDisabledNetworkId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A peer needs either a shown entry or cellular sharing to be prompted. One with a remembered
     * auto-connect SSID skips the prompt and goes straight to message 137. Otherwise, if
     * checkAllowStatusBarPopup passes, the strong toast is built with a click intent, and message
     * 120 is armed for the end of its ten-second display.
     */
    private void showStatusBarConnect(String deviceId) {
        try {
            EasyTetherHotspotEntry entry = mShowedEasyTetherHotspotEntries.get(deviceId);
            if (entry == null && !mFrameworkManager.isDeviceTethered(deviceId)) {
                Log.e(TAG, "createAndShowStatusBarConnect():" + deviceId + " not found");
                return;
            }

            if (mAutoConnectDevices.get(deviceId) != null) {
                mHandler.sendMessage(mHandler.obtainMessage(137, 0, 0, deviceId));
                return;
            }

            // The icon reflects whether the peer shares cellular data, and the text names the
            // peer, with car peers using their own wording.
            if (checkAllowStatusBarPopup(deviceId)) {
                StatusBarGuideParams.Builder builder = new StatusBarGuideParams.Builder()
                    .setRightIcon(mFrameworkManager.isDeviceTethered(deviceId)
                        ? new StatusBarGuideParams.IconParams("ic_celluar", 1, "svg", "drawable")
                        : new StatusBarGuideParams.IconParams("ic_hotspot", 1, "svg", "drawable"));
                if (mFrameworkManager.isCarDevice(deviceId)) {
                    builder.setLeftText(new StatusBarGuideParams.TextParams(String.format(mContext.getString(R.string.easy_tether_statusbar_text),
                                "\"" + mFrameworkManager.getDeviceName(deviceId) + "\""), sInvalidValue));
                } else {
                    builder.setLeftText(new StatusBarGuideParams.TextParams(String.format(mContext.getString(mFrameworkManager.isDeviceTethered(deviceId)
                        ? R.string.easy_tether_hotspot_connection_prompt2 : R.string.easy_tether_hotspot_connection_prompt),
                                        "\"" + mFrameworkManager.getDeviceName(deviceId) + "\""), sInvalidValue));
                }
                StatusBarGuideParams statusBarGuideParams = builder.create();
                if (mFrameworkManager.isDeviceTethered(deviceId)) {
                    EasyTetherUtils.trackExposeEvent(mContext, 0);
                }
                Gson gson = new Gson();
                Bundle bundle = new Bundle();
                // Stored before showing so the click broadcast, which carries no extras, knows
                // which peer was offered.
                mStatusBarDeviceId = deviceId;
                Intent intent = new Intent("com.android.bluetooth.ble.app.EasyTether_StatusBar");
                // FLAG_IMMUTABLE keeps the status bar from altering the click broadcast; the
                // action is one of those registered in registerReceivers on both build types.
                PendingIntent pendingIntentSender = PendingIntent.getBroadcast(
                    mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                bundle.putString("strong_toast_category", "text_bitmap_intent");
                bundle.putString("status_bar_strong_toast", "show_custom_strong_toast");
                bundle.putLong("duration", 10000L);
                bundle.putString("package_name", "com.xiaomi.bluetooth");
                bundle.putParcelable("target", pendingIntentSender);
                bundle.putString("param", gson.toJson(statusBarGuideParams));
                StatusBarManager statusBarManager = (StatusBarManager)
                    mContext.getSystemService(Context.STATUS_BAR_SERVICE);
                if (statusBarManager == null) {
                    Log.e(TAG, "statusBarManager is null!!");
                } else {
                    // setStatus is MIUI's hidden StatusBarManager API, reached by reflection as StatusBarController does.
                    StatusBarManager.class.getMethod("setStatus", Integer.TYPE, String.class, Bundle.class).invoke(statusBarManager, 1, "strong_toast_action", bundle);
                    // Counts prompts shown since the last screen off. checkAllowStatusBarPopup
                    // allows no second prompt until SCREEN_OFF resets the count.
                    mStatusBarShowCount++;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(120, 0, 0, deviceId), 10000L);
                    Log.d(TAG, "show statusbar, deviceId: " + mStatusBarDeviceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards this device's own P2P MAC to the framework manager. A null device is only logged.
     */
    private void requestP2pDeviceInfo(WifiP2pDevice device) {
        if (device != null) {
            Log.e(TAG, "requestP2pDeviceInfo\uff0c device address: " + device.deviceAddress);
            mFrameworkManager.sendMacAddress(device.deviceAddress);
        } else {
            Log.e(TAG, "Device info is null, exit process to retry");
        }

    }

    /**
     * The connection and binder are cleared even when unbinding throws, so the next
     * performWifiBinderOperation starts a new bind.
     */
    private void unbindWifiInfoService() {
        Log.d(TAG, "WifiInfoService unbindWifiInfoService");
        try {
            if (mWifiServiceConnection != null) {
                Log.d(TAG, "WifiInfoService, mWifiServiceConnection is not null");
                mContext.unbindService(mWifiServiceConnection);
            }
        } catch (Exception e) {
            Log.e(TAG, "error unbindWifiInfoService: " + e);
        }
        mWifiServiceConnection = null;
        mWifiBinder = null;
    }

    /**
     * Shows a five-second text toast with no click target, unlike the prompt. The icon is chosen
     * from the isCar flag and the build type, and failures in reflection or JSON building are only
     * printed.
     */
    private void showStatusBarToast(String text, Integer textColor, boolean isCar) {
        try {
            StatusBarGuideParams.Builder builder = new StatusBarGuideParams.Builder()
                    .setLeftText(new StatusBarGuideParams.TextParams(text, textColor));
            if (isCar) {
                builder.setRightIcon(new StatusBarGuideParams.IconParams("ic_white_car",
                    1, "png", "drawable"));
            } else {
                // A tablet build shows "ic_white_phone" and other builds show "ic_white_pad".
                builder.setRightIcon(new StatusBarGuideParams.IconParams(EasyTetherUtils.isTablet() ? "ic_white_phone" : "ic_white_pad",
                            1, "png", "drawable"));
            }

            StatusBarGuideParams statusBarGuideParams = builder.create();
            Gson gson = new Gson();
            Bundle bundle = new Bundle();
            bundle.putString("strong_toast_category", "text_bitmap");
            bundle.putString("status_bar_strong_toast", "show_custom_strong_toast");
            bundle.putLong("duration", 5000L);
            bundle.putString("package_name", "com.xiaomi.bluetooth");
            bundle.putString("param", gson.toJson(statusBarGuideParams));
            StatusBarManager statusBarManager = (StatusBarManager)
                    mContext.getSystemService(Context.STATUS_BAR_SERVICE);
            if (statusBarManager == null) {
                Log.e(TAG, "statusBarManager is null!!");
            } else {
                StatusBarManager.class.getMethod("setStatus", Integer.TYPE, String.class, Bundle.class).invoke(statusBarManager, 1,
                        "strong_toast_action", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued through the binder path, so the result comes back asynchronously and may rebind the
     * service.
     */
    void requestCurrentBssid() {
        performWifiBinderOperation(wifiService -> {
            fetchCurrentBssid(wifiService);
        });
    }

    /**
     * The service's getPackageName result becomes mLastWifiBssid, which is then matched against
     * the shown entries to see whether the current Wi-Fi belongs to a peer.
     */
    private void fetchCurrentBssid(IBleAppService wifiService) {
        try {
            String currentBssid = wifiService.getPackageName();
            if (isVerboseLogging()) {
                Log.d(TAG, "WifiInfoService get Current Bssid ");
            }
            mLastWifiBssid = currentBssid;
            updateConnectedDeviceFromBssid();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterConnectingObserver() {
        Log.d(TAG, "unregisterConnectingHotspotChangeObserver");
        if (mConnectingHotspotObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mConnectingHotspotObserver);
            mConnectingHotspotObserver = null;
        }
    }

    /**
     * Static so the binder lambda only captures the values; the service's sendData applies the
     * soft AP settings.
     */
    private static void applySoftApConfig(String passphrase, int securityType, int band, long timeout, String bssid,
            boolean isSendBroadcast, IBleAppService wifiInfoService) {
        try {
            wifiInfoService.sendData(passphrase, securityType, band, timeout, bssid, isSendBroadcast);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterCloudEnableObserver() {
        Log.d(TAG, "unregisterEasyTetherCloudEnableObserver");
        if (mCloudEnableObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mCloudEnableObserver);
            mCloudEnableObserver = null;
        }
    }

    /**
     * The service's stopScan is called with the SSID and frequency that the scan should target.
     */
    private static void requestScanForDevice(String realSsid, int freq, IBleAppService wifiInfoService) {
        try {
            wifiInfoService.stopScan(realSsid, freq);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterSwitchObserver() {
        Log.d(TAG, "unregisterEasyTetherSwitchChangeObserver");
        if (mSwitchObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mSwitchObserver);
            mSwitchObserver = null;
        }
    }

    private void unregisterBroadcastReceiver() {
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Message 105 is the single update notification. Callers send it after each change to the maps
     * or records.
     */
    private void sendUpdateMessage() {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(105));
        }
    }

    /**
     * Publishes this device's soft AP to the remote database as JSON with "public_ap_ssid" set to
     * the current AP SSID and "public_ap_mac" set to deviceId. updateEasyTetherEntries parses
     * these same keys on the receiving side. Nothing is written when deviceId is null or the
     * service could not be created.
     */
    private void updateApInfo(String deviceId) {
        try {
            if (mRemoteDataBaseService == null) {
                initRemoteDataBase();
            }

            SoftApConfiguration config = mWifiManager.getSoftApConfiguration();
            if (deviceId != null && mRemoteDataBaseService != null) {
                JSONObject object = new JSONObject();
                object.put("public_ap_ssid", config.getSsid());
                object.put("public_ap_mac", deviceId);
                mRemoteDataBaseService.saveRecord("public_ap_info", object.toString());
                Log.d(TAG, "updateAPInfo: " + config.getSsid());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts message 114 with the live shown map itself, not a copy, so the handler sees the map as
     * it is when the message runs.
     */
    private void notifyApInfoUpdate() {
        if (mCallbackMap != null && mCallbackMap.size() > 0) {
            try {
                sendMessageToHandler(114, 0, 0, mShowedEasyTetherHotspotEntries);
            } catch (Exception e) {
                Log.e(TAG, "onApInfoUpdate failed");
            }
        } else {
            Log.w(TAG, "addLyraSameAccountAccessPoint(): callback is null.");
        }
    }

    /**
     * Wraps the operation in a PendingCallbackEntry with the next id. With a binder it runs at
     * once on the calling thread. Without one, the entry is handed to a new
     * WifiInfoServiceConnection and a bind is started; a non-main caller then blocks up to 5000
     * ms, while a main-thread caller returns at once. Each operation pushes message 145 five
     * seconds out, so it fires only after five seconds without binder operations.
     */
    private void performWifiBinderOperation(Consumer<IBleAppService> func) {
        PendingCallbackEntry pendingEntry = new PendingCallbackEntry(this, func, mRequestCounter++);
        Log.d(TAG, "WifiInfoService performWifiBinderOperation id = " + pendingEntry.callbackId);
        try {
            if (mWifiBinder == null) {
                Log.d(TAG, "mWifiBinder is null, bind WifiInfoService.");
                mWifiServiceConnection = new WifiInfoServiceConnection(this, pendingEntry);
                Intent intent = new Intent();
                intent.setAction("com.android.settings.bluetooth.WifiInfoService.bind_get_wifi_info");
                intent.setPackage("com.android.settings");
                // Closed before binding so block waits for this bind rather than returning on an
                // earlier open.
                mBindCondition.close();
                mContext.bindService(intent, mWifiServiceConnection, Context.BIND_AUTO_CREATE);
                if (Looper.myLooper() != Looper.getMainLooper() && !mBindCondition.block(mBindTimeoutMillis)) {
                    Log.e(TAG, "Timed out while binding WifiInfoService to execute operation!");
                }
            } else {
                Log.d(TAG, "mWifiBinder is not null, execute operation.");
                pendingEntry.callback.accept(mWifiBinder);
            }
            mHandler.removeMessages(145);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(145), 5000);
        } catch (Exception e) {
            Log.e(TAG, "error: " + e);
        }
    }

    public boolean isAutoOpenHostapd() {
            if (Settings.Secure.getInt(mContext.getContentResolver(),
                "Lyra_auto_open_hostapd_key", 0) == 1) {
                return true;
            } else {
                return false;
            }
        }

    /**
     * Re-enables the network that disableCurrentWifi recorded without asking Wi-Fi to connect to
     * it, then forgets the id so the recovery happens at most once.
     */
    public void recoveryDisabledNetwork() {
        Log.d(TAG, "recoveryDisabledNetwork\uff1a" + mDisabledNetworkId);
        if (mDisabledNetworkId > -1 && mWifiManager != null) {
            mWifiManager.enableNetwork(mDisabledNetworkId, false);
            mDisabledNetworkId = -1;
        }
    }

    /**
     * Marks the peer as the connected one from its stored entry. The SSID record comes from
     * getDeviceAddress, the BSSID from getDeviceName and the name from getPassword. The status
     * becomes CONNECTED even when the entry is missing and nothing else changes.
     */
    public void updateConnectedDevice(String deviceId) {
        Log.d(TAG, "updateConnectedDevice: " + deviceId);
        EasyTetherHotspotEntry entry = mEasyTetherHotspotEntries.get(deviceId);
        mLastStatus = EasyTetherUtils$WIFI_STATUS.CONNECTED;
        if (entry == null) {
            Log.d(TAG, "connected device offline, ignore update connected device");
            return;
        }
        // Joining a car's hotspot while this device is sharing cellular data makes the framework
        // manager reconnect its active devices.
        if (mFrameworkManager != null && mFrameworkManager.isCarDevice(deviceId)
            && mFrameworkManager.isTethering()) {
            mFrameworkManager.reconnectActiveDevices();
            Log.d(TAG, "connecting to car, disconnect celluar shared");
        }
        // BSSID is written before the name because setConnectedDeviceName stores no name while no
        // BSSID record exists.
        setConnectedSsid(entry.getDeviceAddress());
        setConnectedBssid(entry.getDeviceName());
        setConnectedDeviceName(entry.getPassword());
        mEasyTetherConnectedDeviceId = deviceId;
        setConnectingDeviceName(null);
        setConnectingSsid(null);
        // The connected peer leaves the shown map until recoveryDisconnectedEntry or a reset
        // restores it.
        if (mShowedEasyTetherHotspotEntries.containsKey(deviceId)) {
            mShowedEasyTetherHotspotEntries.remove(deviceId);
        }
        updateAutoConnectDevice(deviceId, entry.getDeviceAddress());
        sendUpdateMessage();
        sendConnectedDeviceNameChanged();
        if (mConnectedElapsedTime == -1) {
            mConnectedElapsedTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Battery percentage from the capacity property, or 1 when the battery service was never
     * obtained.
     */
    public int getBatteryLevel() {
        if (mBatteryManager != null) {
            return mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return 1;
    }

    /**
     * deviceId must not be null, since equals is called on it. Only the connected peer's name
     * record is rewritten, followed by the name-changed broadcast.
     */
    public void updateConnectedDeviceName(String deviceId, String deviceName) {
        Log.d(TAG, "deviceId " + deviceId
                + " mEasyTetherConnectedDeviceId " + mEasyTetherConnectedDeviceId);
        if (deviceId.equals(mEasyTetherConnectedDeviceId)) {
            if (isVerboseLogging()) {
                Log.d(TAG, "update connected device name " + deviceName);
            }
            setConnectedDeviceName(deviceName);
            sendConnectedDeviceNameChanged();
        }
    }

    /**
     * Returns 1 when this device can share cellular data right now, else 0, and always 0 without
     * build support. Car builds need mobile data on, airplane mode off, Wi-Fi on, a SIM, the
     * backend setting and user 0. Other builds need airplane off, Wi-Fi on, the soft AP state flag
     * set (AP disabled), user 0 and the backend setting. A phone whose hotspot is already on
     * therefore reports 0.
     */
    public int getCelluarTetherEnableState() {
        Log.d(TAG, "getCelluarTetherEnableState, mIsCelluarOn: " + mIsCelluarOn +
                ", mIsAirplanModeOn: " + mIsAirplaneModeOn + ", mSimCardIn: " + mIsSimCardIn);
        if (!mCelluarSharedSupported) {
            return 0;
        }

        if (EasyTetherUtils.isCar()) {
            if (!mIsCelluarOn || mIsAirplaneModeOn || !mIsWifiEnabled
                    || !mIsSimCardIn || !EasyTetherUtils.isBackendTetherSettingsEnabled(mContext) || mForegroundUserId != 0) {
                return 0;
            }
            return 1;
        }

        if (mIsAirplaneModeOn || !mIsWifiEnabled
                    || !mIsSoftApEnabled || mForegroundUserId != 0 || !EasyTetherUtils.isBackendTetherSettingsEnabled(mContext)) {
            return 0;
        }

        return 1;
    }

    /**
     * Applies a remote AP record, a JSON string with "public_ap_ssid" and "public_ap_mac", to the
     * matching entry. The SSID becomes the entry's device address and the MAC its device name. For
     * car peers the record also decides whether the car is shown, auto-connected or scheduled for
     * forgetting.
     */
    public void updateEasyTetherEntries(String deviceId, String deviceInfo) {
        EasyTetherHotspotEntry entry = mEasyTetherHotspotEntries.get(deviceId);
        // With no entry, only the current car is handled: an empty MAC while on Wi-Fi, or an
        // unparsable record, drops the connection records.
        if (entry == null) {
            Log.e(TAG, "has no correspond entry, skip update");
            if (TextUtils.equals(mPhoneCarDeviceID, deviceId)) {
                try {
                    if (TextUtils.isEmpty(new JSONObject(deviceInfo).getString("public_ap_mac")) && isWifiConnected()) {
                        resetConnectInfo();
                    }
                } catch (Exception e) {
                    resetConnectInfo();
                    Log.d(TAG, "parse mac error ");
                }
            }
            return ;
        }
        // A null record clears the entry's address and MAC, and drops the connection records if it
        // is the current car and Wi-Fi is up.
        if (deviceInfo == null) {
            entry.setDeviceAddress(null);
            entry.setDeviceName(null);
            if (TextUtils.equals(mPhoneCarDeviceID, deviceId) && isWifiConnected()) {
               resetConnectInfo();
            }
            Log.d(TAG, "updateEasyTetherEntries: null");
            return ;
        }
        try {
            JSONObject object = new JSONObject(deviceInfo);
            String deviceAddress = object.getString("public_ap_ssid");
            String deviceName = object.getString("public_ap_mac");
            entry.setDeviceAddress(deviceAddress);
            entry.setDeviceName(deviceName);

            if (mFrameworkManager.isCarDevice(deviceId)) {
                // A car becomes visible once it publishes a non-empty MAC and is not the connected
                // peer, and a network request is queued 20 s out. It is hidden again when its MAC
                // becomes empty.
                if (!mShowedEasyTetherHotspotEntries.containsKey(deviceId) && !TextUtils.isEmpty(deviceName)
                    && !TextUtils.equals(mEasyTetherConnectedDeviceId, deviceId)) {
                    mShowedEasyTetherHotspotEntries.put(deviceId, entry);
                    mHandler.removeMessages(118);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(118, 0, 0, deviceId), 20000);
                    Log.d(TAG, "add showed EasyTetherHotspotEntries: " + deviceId);
                } else if (mShowedEasyTetherHotspotEntries.containsKey(deviceId) && TextUtils.isEmpty(deviceName)) {
                    mShowedEasyTetherHotspotEntries.remove(deviceId);
                    Log.d(TAG, "remove showed EasyTetherHotspotEntries: " + deviceId);
                }

                // The current car while Wi-Fi is down either auto-connects through message 137 or,
                // without a remembered SSID, gets a ForgetDeviceTask queued ten seconds later as
                // message 138.
                if (TextUtils.equals(mPhoneCarDeviceID, deviceId) && !isWifiConnected()) {
                    if (mAutoConnectDevices.containsKey(deviceId)) {
                        mHandler.sendMessage(mHandler.obtainMessage(137, 0, 0, deviceId));
                    } else {
                        Message message = mHandler.obtainMessage(138);
                        message.obj = new ForgetDeviceTask(this, deviceId, deviceName);
                        mHandler.sendMessageDelayed(message, 10000);
                    }
                }
            }
            Log.d(TAG, "updateEasyTetherEntries, ssid = " + deviceAddress + " deviceId: " + deviceId);

            // If Wi-Fi is already on this peer's BSSID, the peer is marked connected without a new
            // connect attempt.
            if (mLastWifiBssid != null && TextUtils.equals(mLastWifiBssid, deviceName)) {
                updateConnectedDevice(deviceId);
            }
            sendUpdateMessage();
        } catch (JSONException e) {
            // getString throws JSONException for a missing key, so a record lacking either key
            // lands here and, for the connected current car, releases the P2P network agent.
            if (TextUtils.equals(mPhoneCarDeviceID, deviceId) && isWifiConnected()) {
                releaseNetworkAgent();
            }
            e.printStackTrace();
        }
    }

    public EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD getConnectMethod() {
        return mConnectMethod;
    }

    /**
     * Records the SSID and BSSID being joined on an existing entry, in the same fields
     * updateEasyTetherEntries fills. An unknown id is ignored.
     */
    public void createRegistrationInfo(String deviceId, String deviceAddress, String deviceName) {
        EasyTetherHotspotEntry entry = mEasyTetherHotspotEntries.get(deviceId);
        if (entry != null) {
            entry.setDeviceAddress(deviceAddress);
            entry.setDeviceName(deviceName);
            Log.d(TAG, "update Connecting EasyTetherEntry, deviceID: " + deviceId);
        }
    }

    public ConnectivityManager getConnectivityManager() {
        return mConnectivityManager;
    }

    /**
     * Replaces any existing P2P network agent with one built on the framework manager's P2P
     * interface. Network type 0 also requests a cellular network through mP2pNetworkCallback; type
     * 1 on car builds records the method as "p2p". Without MiuiWifiManager nothing happens.
     */
    public void updateP2pLinkProperties(LinkProperties linkProperties, int networkType) {
        if (mMiuiWifiManager != null) {
            try {
                mMiuiWifiManager.releaseP2pNetworkAgent();
                mMiuiWifiManager.initP2pNetworkAgent(mFrameworkManager.getP2pInterfaceName(), linkProperties, networkType);
                if (networkType == 0) {
                    mConnectivityManager.requestNetwork(mCellularRequest, mP2pNetworkCallback);
                } else if (networkType == 1 && EasyTetherUtils.isCar()) {
                    setConnectedMethod("p2p");
                }
            } catch (Exception e) {
                Log.e(TAG, "updateP2pLinkProperties: " + e);
            }
        }
    }

    public void enableAutoConnect(String deviceId) {
        try {
            mFrameworkManager.connectHotspotForEasyTether2(deviceId,
                EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_OPEN_AUTO_CONNECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the P2P agent, clears the method record and unregisters mP2pNetworkCallback.
     * Unregistering a callback that was never registered throws, which is caught and logged.
     */
    public void releaseNetworkAgent() {
        if (mMiuiWifiManager != null) {
            Log.d(TAG, "releaseNetworkAgent: ");
            try {
                mMiuiWifiManager.releaseP2pNetworkAgent();
                setConnectedMethod(null);
                mConnectivityManager.unregisterNetworkCallback(mP2pNetworkCallback);
            } catch (Exception e) {
                Log.e(TAG, "releaseNetworkAgent, error ");
            }
        }
    }

    /**
     * Rebuilds an entry from the persisted records on each call, with the auto-connect flag set to
     * true and security type -1. It returns null when no connected name is recorded or a secure
     * space is active.
     */
    public EasyTetherHotspotEntry getConnectedEntry() {
        String connectedDeviceNme = getConnectedDeviceNameRecord();
        String connectedBssid = getConnectedBssid();
        String connectedSsid = getConnectedSsid();

        if (connectedDeviceNme == null || isSecureSpaceActive()) {
            return null;
        }
        if (isVerboseLogging()) {
            Log.d(TAG, "getEasyTetherConnectedHotspotEntry connectedDeviceName "
                    + connectedDeviceNme + " deviceId " + mEasyTetherConnectedDeviceId
                    + " connectedSsid " + connectedSsid);
        }
        return new EasyTetherHotspotEntry(mEasyTetherConnectedDeviceId,
                connectedDeviceNme, true, -1, connectedBssid, connectedSsid);
    }

    public void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            Log.d(TAG, "release wake lock");
        }
    }

    public String getConnectingDeviceName() {
        return Settings.Secure.getString(mContext.getContentResolver(),
                "easy_tether_device_name_record_connecting");
    }

    /**
     * Only the current car is remembered: the forget flag is cleared, and the car's SSID is added
     * to the auto-connect map if it is known and not already there.
     */
    public void rememberCurrentNetwork(String deviceId) {
        Log.d(TAG, "rememberCurrentNetwork: " + deviceId);
        if (TextUtils.equals(mPhoneCarDeviceID, deviceId)) {
            mForgetCurrentNetwork = false;
            if (!mAutoConnectDevices.containsKey(deviceId) && mEasyTetherHotspotEntries.containsKey(deviceId)) {
                mAutoConnectDevices.put(deviceId, mEasyTetherHotspotEntries.get(deviceId).getDeviceAddress());
            }
        }
    }

    /**
     * Returns an entry even when nothing is connecting, with the name and SSID fields then null.
     * The id is the connected id, not the peer being joined. Only a secure space yields null.
     */
    public EasyTetherHotspotEntry getConnectingEntry() {
        String connectingDeviceName = getConnectingDeviceName();
        String connectingRealSsid = getConnectingSsid();
        if (isSecureSpaceActive()) {
            return null;
        }

        if (isVerboseLogging()) {
            Log.d(TAG, "getEasyTetherConnectingHotspotEntry connectingDeviceName "
                    + connectingDeviceName + " realSsid " + connectingRealSsid);
        }

        return new EasyTetherHotspotEntry(mEasyTetherConnectedDeviceId, connectingDeviceName,
                true, -1, null, connectingRealSsid);
    }

    /**
     * Readiness here means the remote database service exists.
     */
    public boolean isFrameworkManagerReady() {
        return mRemoteDataBaseService != null;
    }

    public String getConnectingSsid() {
        return Settings.Secure.getString(mContext.getContentResolver(),
                "easy_tether_ssid_record_connecting");
    }

    /**
     * Removal is queued as message 107 with the id and name in a StringPair, and removeAccessPoint
     * later unpacks it.
     */
    public void sendRemoveAccessPoint(String deviceId, String deviceName) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(107, 0, 0, new StringPair(deviceId, deviceName)));
        }
    }

    /**
     * Returns a fresh empty map in a secure space or while either backend setting is off.
     * Otherwise it returns the live concurrent map, so callers see later changes and can modify
     * it.
     */
    public Map getShowedHotspotEntries() {
        if (isSecureSpaceActive()) {
            Log.d(TAG, "getEasyTetherHotspotEntries : not support secure space.");
            return new HashMap<String, EasyTetherHotspotEntry>();
        }

        if (!mTetherSettingEnabled || !mMasterSettingEnabled) {
            Log.d(TAG, "getEasyTetherHotspotEntries(): mPerfKeyBackendTetherSetting "
                + mTetherSettingEnabled + "mPerfKeyBackendMasterSetting " + mMasterSettingEnabled);
            return new HashMap<String, EasyTetherHotspotEntry>();
        }
        return mShowedEasyTetherHotspotEntries;
    }

    /**
     * Drops the peer from both maps under the entries lock and always sends an update, known or
     * not. Removing the connected peer clears the connection records only on non-international
     * builds.
     */
    public void removeAccessPoint(Object obj) {
        StringPair pair = (StringPair) obj;
        String deviceId = pair.first;
        String deviceName = pair.second;
        synchronized (mEasyTetherHotspotEntries) {
            if (mEasyTetherHotspotEntries.containsKey(deviceId)) {
               if (isVerboseLogging()) {
                    Log.d(TAG, "removeEasyTetherAccessPoint() deviceId " + deviceId
                        + " deviceName " + deviceName);
               }
               mEasyTetherHotspotEntries.remove(deviceId);

               if (mShowedEasyTetherHotspotEntries.containsKey(deviceId)) {
                    mShowedEasyTetherHotspotEntries.remove(deviceId);
               }

               if (TextUtils.equals(mEasyTetherConnectedDeviceId, deviceId)) {
                   if (!Build.IS_INTERNATIONAL_BUILD) {
                        resetConnectInfo();
                   }
               }
               sendUpdateMessage();
           } else {
               Log.d(TAG, "removeEasyTetherAccessPoint not contain device " + deviceId);
               sendUpdateMessage();
           }
        }
    }

    public String getPhoneCarDeviceId() {
        return mPhoneCarDeviceID;
    }

    /**
     * The channel is created once on the handler thread's looper and shared with
     * connectHotspotWithGC. The device info callback forwards this device's P2P MAC.
     */
    public void requestP2pDevice() {
        if (mP2pChannel == null) {
            mP2pChannel = mP2pManager.initialize(mContext, mHandler.getLooper(), new P2pChannelListener(this));
        }
        mP2pManager.requestDeviceInfo(mP2pChannel, device -> requestP2pDeviceInfo(device));
    }

    public String getConnectedSsid() {
        return Settings.Secure.getString(mContext.getContentResolver(),
                "easy_tether_ssid_record_connected");
    }

    /**
     * Clears every connection record and returns to IDLE. The steps are ordered: the connected
     * peer is restored to the shown list while its id is still set, and a pending forget deletes
     * the saved network using the SSID record before that record is nulled. The connected time is
     * reported before its clock resets; for example, connected at 100000 ms and reset at 160000 ms
     * reports 60000.
     */
    public void resetConnectInfo() {
        // Only a current car id implies a P2P agent to release.
        if (mPhoneCarDeviceID != null) {
           releaseNetworkAgent();
        }

        recoveryDisconnectedEntry();

        // Forgetting needs a connection that reached CONNECTED, the flag set by forgetDevice and a
        // connected id. The flag is cleared first so the deletion runs once.
        if (mLastStatus == EasyTetherUtils$WIFI_STATUS.CONNECTED && mForgetCurrentNetwork && mEasyTetherConnectedDeviceId != null) {
            mForgetCurrentNetwork = false;
            setBackendTetherSettingRecord(Boolean.TRUE);
            deleteSaveWifiConfig(getConnectedSsid());
            Log.d(TAG, "forget current network ");
        }

        if (mConnectedElapsedTime > 0 && mFrameworkManager != null) {
            EasyTetherUtils.trackDisconnectEvent(mContext, SystemClock.elapsedRealtime() - mConnectedElapsedTime,
                    mFrameworkManager.isCarDevice(mEasyTetherConnectedDeviceId), EasyTetherUtils.isTablet());
            mConnectedElapsedTime = -1;
        }
        setConnectedSsid(null);
        setConnectingDeviceName(null);
        setConnectedDeviceName(null);
        setConnectingSsid(null);
        setConnectedBssid(null);
        mEasyTetherConnectedDeviceId = null;
        mLastStatus = EasyTetherUtils$WIFI_STATUS.IDLE;
        sendConnectedDeviceNameChanged();
        Log.d(TAG, "reset EasyTether Connect Info.");
    }

    /**
     * mUserId is the user this process runs as, and mForegroundUserId the user in front.
     * isSecureSpaceActive is true unless both are 0.
     */
    public void updateForegroundUser() {
        mUserId = mContext.getContentResolver().getUserId();
        mForegroundUserId = ActivityManager.getCurrentUser();
        Log.d(TAG, "getForegroundUserId, mUserId: " + mUserId + " mForegroundUserId " + mForegroundUserId);
    }

    /**
     * Adds the network, records the SSID and BSSID on the entry, and enables the network without
     * connecting. It then saves the config with its frequency through MiuiWifiManager. Without
     * that manager nothing is saved.
     */
    public void saveP2pConfig(String deviceId, String deviceName, String ssid, String preSharedKey,
            byte securityType, String bssid, int freq) {
        if (mMiuiWifiManager != null) {
            WifiConfiguration config = EasyTetherUtils.createWifiConfiguration(ssid, preSharedKey, securityType, bssid);
            int networkId = config.networkId = mWifiManager.addNetwork(config);
            createRegistrationInfo(deviceId, ssid, bssid);
            mWifiManager.enableNetwork(networkId, false);
            mMiuiWifiManager.saveWifiConfiguration(config, freq);
        }
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * Single dispatcher for every registered action, run on the thread the receiver is called on.
     * Any exception is printed and the rest of that branch is skipped.
     */
    public void onBroadcastReceived(Intent intent) {
        try {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                Log.e(TAG, "LyraBroadcastReceiver action is null.");
                return;
            }

            Log.e(TAG, "LyraBroadcastReceiver action " + action);
            if (WifiManager.WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, -1);
                Log.d(TAG, "softAp State " + state + " mEnableSoftApMethod " + mEnableSoftApMethod + " mSoftApClientNums " + mSoftApClientNums);
                // Tablets only track the AP state and tell the framework manager, returning before
                // the service-info update below.
                if (EasyTetherUtils.isTablet()) {
                    mIsSoftApEnabled = state == WifiManager.WIFI_AP_STATE_DISABLED;
                    if (mFrameworkManager != null) {
                        mFrameworkManager.onLocalStateChange();
                    }
                    return;
                }
                // While the AP is up, discovery is paused and any pending message 132 is
                // cancelled. The soft AP callback is registered once, after the database service
                // exists, so client counts can be recorded.
                if (state == WifiManager.WIFI_AP_STATE_ENABLED || state == WifiManager.WIFI_AP_STATE_ENABLING) {
                    mFrameworkManager.setDiscoveryPaused(true);
                    mHandler.removeMessages(132);
                    if (mSoftApCallbackRegistered == false) {
                        if (mRemoteDataBaseService == null) {
                            initRemoteDataBase();
                        }
                        mWifiManager.registerSoftApCallback(new HandlerExecutor(mMainHandler), mSoftApCallback);
                        mSoftApCallbackRegistered = true;
                        Log.d(TAG, "register softAp Callback.");
                    }
                } else if (state == WifiManager.WIFI_AP_STATE_DISABLED || state == WifiManager.WIFI_AP_STATE_DISABLING) {
                    mFrameworkManager.setDiscoveryPaused(false);
                    Message message = mHandler.obtainMessage(132);
                    mHandler.sendMessageDelayed(message, 20000);
                    if (mEnableSoftApMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG.ordinal()
                        || mEnableSoftApMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC.ordinal()) {
                        if (mSoftApClientNums > 0) {
                            Log.d(TAG, "user close softAp.");
                            EasyTetherUtils.saveDisableSoftApReason(mContext, EasyTetherUtils$EASY_TETHER_DISABLE_SOFTAP_REASON.DISABLE_REASON_USER);
                        }
                    }
                    // Only the final DISABLED state restores the saved configuration and clears
                    // the hotspot bookkeeping. sRandomBssid is set here whenever
                    // mEnableSoftApMethod is, because enableHotspot created it before storing the
                    // method.
                    if (state == WifiManager.WIFI_AP_STATE_DISABLED) {
                        if (mEnableSoftApMethod != -1 && mOriginalSoftApConfig != null) {
                            Log.d(TAG, "recover origin softap configure.");
                            // Passes false for isSendBroadcast, while enableHotspot passes true.
                            // SET_SOFTAP_CONF_COMPLETED is the broadcast whose branch below starts
                            // tethering.
                            setSoftApConfiguration(mOriginalSoftApConfig.getPassphrase(),
                                mOriginalSoftApConfig.getSecurityType(),
                                mOriginalSoftApConfig.getBand() , mOriginalSoftApConfig.getShutdownTimeoutMillis(),
                                sRandomBssid.toString(), false);
                        }
                        mEnableSoftApMethod = -1;
                        mSoftApClientNums = 0;
                        mOriginalSoftApConfig = null;
                        if (mRemoteDataBaseService != null) {
                            mRemoteDataBaseService.clearRecord("public_ap_info");
                        }
                    }
                }

                if (mFrameworkManager != null) {
                   mFrameworkManager.sendServiceInfoUpdate();
                }
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
                NetworkInfo ni = (NetworkInfo)intent.getParcelableExtra(
                        ConnectivityManager.EXTRA_NETWORK_INFO);
                if (mFrameworkManager != null) {
                    if (isVerboseLogging()) {
                        Log.d(TAG, "networkinfo = " + ni + ", typename = " + ni.getTypeName());
                    }
                    mFrameworkManager.scheduleServiceInfoUpdate(2000);
                    mFrameworkManager.updateLocalNetworkState();
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                Log.d(TAG, "wifi state changed, state = " + state);

                mIsWifiEnabled = state == WifiManager.WIFI_STATE_ENABLED;

                boolean hasDevice = mFrameworkManager != null
                        && !mFrameworkManager.getDeviceListeners().isEmpty();
                // Car builds only schedule a service-info update on the settled enabled or
                // disabled states. Other builds queue a network request when Wi-Fi comes on and
                // drop the connection records when it goes off.
                if (EasyTetherUtils.isCar()) {
                    if (state == WifiManager.WIFI_STATE_DISABLED
                            || state == WifiManager.WIFI_STATE_ENABLED) {
                        if (mFrameworkManager != null) {
                            Log.d(TAG, "update service info because of wifi state change");
                            mFrameworkManager.scheduleServiceInfoUpdate(2000);
                        }
                    }
                } else {
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        Log.d(TAG, "wifi enabled, request dialog or auto connect.");
                        scheduleRequestPhoneNetwork(hasDevice);
                    } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                        Log.d(TAG, "wifi closed, remove request phone network msg.");
                        resetConnectInfo();
                        mHandler.removeMessages(118);
                    }

                    if (mFrameworkManager != null) {
                        mFrameworkManager.onLocalStateChange();
                    }
                }
            } else if ("android.net.wifi.STATE_CHANGE".equals(action)) {
                // Computed before any reset below so it still reflects the peer that was
                // connected.
                boolean isCarCostChannel = mFrameworkManager != null
                        && mFrameworkManager.isCarDevice(mEasyTetherConnectedDeviceId);
                NetworkInfo networkInfo =
                        (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The band flag is recomputed only while connected; when not connected the soft AP
                // can use any band, so it reads true.
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    mSameBandAsWifi = isSapSameBandAsWifi();
                } else {
                    mSameBandAsWifi = true;
                }

                // With a P2P channel active and the soft AP unable to share the connected Wi-Fi
                // band, the prompt text goes out as message 140 and active devices are
                // reconnected.
                if (mFrameworkManager != null && mFrameworkManager.isChannelActive() && !mSameBandAsWifi) {
                    Message message = mHandler.obtainMessage(140);
                    message.obj = mContext.getString(R.string.easy_tether_same_band_connect_failed_prompt);
                    mHandler.sendMessage(message);
                    mFrameworkManager.reconnectActiveDevices();
                }

                if (EasyTetherUtils.isCar()) {
                        // The ForgetDeviceTask captures the connected id and BSSID before
                        // resetConnectInfo clears them. It is skipped while a connect attempt is
                        // still in progress.
                        if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                            mLastWifiBssid = null;
                            if (getConnectingDeviceName() == null) {
                                Message message = mHandler.obtainMessage(138);
                                message.obj = new ForgetDeviceTask(this, mEasyTetherConnectedDeviceId, getConnectedBssid());
                                mHandler.sendMessageDelayed(message, 10000);
                                resetConnectInfo();
                            }
                        } else if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            // On connect, pending forget and 122 messages are dropped. A connect
                            // this manager started is verified against the last request's BSSID;
                            // any other connection is matched to a peer through
                            // requestCurrentBssid.
                            mHandler.removeMessages(138);
                            mHandler.removeMessages(122);
                            if (getConnectingDeviceName() != null) {
                                Log.d(TAG, "easytether connect success.");
                                setConnectingDeviceName(null);
                                if (mLastConnectRequest != null && mLastConnectRequest.ssid != null) {
                                    assertSsidEqualCurrentWifi(mLastConnectRequest.bssid);
                                }
                                releaseWakeLock();
                            } else {
                                requestCurrentBssid();
                            }
                        }
                        Log.d(TAG, "car device type....");
                        return;
                }

                if (networkInfo != null) {
                    if (isVerboseLogging()) {
                        Log.d(TAG, "networkInfo state " + networkInfo.getState());
                    }
                    if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        Log.d(TAG, "LyraBroadcastReceiver recv wifi disconnected event,"
                                + " mLastStatus " + mLastStatus);
                        mWifiDisconnected = true;
                        mLastWifiBssid = null;
                        // Losing a connection that reached CONNECTED deletes the saved network for
                        // non-car peers, and for car peers queues a ForgetDeviceTask ten seconds
                        // later, before the records are cleared.
                        if (mLastStatus == EasyTetherUtils$WIFI_STATUS.CONNECTED) {
                            Log.e(TAG, "easyTether disconnect wifi.");
                            if (mFrameworkManager != null
                                    && !mFrameworkManager.isCarDevice(
                                        mEasyTetherConnectedDeviceId)) {
                                deleteSaveWifiConfig(getConnectedSsid());
                            }
                            if (isCarCostChannel) {
                                Message message = mHandler.obtainMessage(138);
                                message.obj = new ForgetDeviceTask(this, mEasyTetherConnectedDeviceId, getConnectedBssid());
                                mHandler.sendMessageDelayed(message, 10000);
                            }
                            resetConnectInfo();
                        }

                        // A pending detect request takes priority: message 136 is re-posted and
                        // the usual network request is not scheduled.
                        if (mFrameworkManager != null && mFrameworkManager.isDetectRequested()) {
                            mHandler.removeMessages(136);
                            mHandler.sendMessage(mHandler.obtainMessage(136));
                            return;
                        }
                        scheduleRequestPhoneNetwork(isCarCostChannel);
                    } else if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        mWifiDisconnected = false;
                        mHandler.removeMessages(138);
                        mHandler.removeMessages(122);
                        if (getConnectingDeviceName() != null) {
                            Log.d(TAG, "easytether connect success.");
                            setConnectingDeviceName(null);
                            if (mLastConnectRequest != null && mLastConnectRequest.ssid != null) {
                                assertSsidEqualCurrentWifi(mLastConnectRequest.bssid);
                            }
                            releaseWakeLock();
                        } else {
                            requestCurrentBssid();
                        }
                    }
                }
            } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                // A new day without peer listeners resets the disable reason and rotates the soft
                // AP BSSID. With listeners it resets the status bar timeout count so prompts are
                // allowed again.
                boolean hasDevice = !mFrameworkManager.getDeviceListeners().isEmpty();

                if (!hasDevice && !EasyTetherUtils.isTablet()) {
                    EasyTetherUtils.saveDisableSoftApReason(mContext, EasyTetherUtils$EASY_TETHER_DISABLE_SOFTAP_REASON.DISABLE_REASON_UNKNOWN);
                    if (mFrameworkManager != null) {
                        mFrameworkManager.sendServiceInfoUpdate();
                    }
                    createRandomBssid();
                } else {
                    EasyTetherUtils.saveStatusBarTimeoutCount(mContext, 0);
                    scheduleRequestPhoneNetwork(hasDevice);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                boolean hasDevice = !mFrameworkManager.getDeviceListeners().isEmpty();
                if (!hasDevice && EasyTetherUtils.isCar()) {
                    return;
                }
                EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD method = getConnectMethod();
                String recordConnectedWifi = getConnectedSsid();
                if (isVerboseLogging()) {
                    Log.d(TAG, "method: " + method + " recordConnectedWifi: "
                            + recordConnectedWifi);
                }
                // Under the automatic method, a screen-off with a connection record or active
                // sharing keeps the CPU awake and queues message 101 thirty seconds later.
                // USER_PRESENT cancels it and releases the lock.
                if (method == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC) {
                    if (recordConnectedWifi != null || mFrameworkManager.isTethering()) {
                        Log.d(TAG, "screen off, delay disconnect auto-connected wifi.");
                        acquireWakeLock();
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(101),
                                30000L);
                    }
                }
                // Screen off starts a new prompt session: the show count resets and message 102 is
                // cancelled.
                mStatusBarShowCount = 0;
                mHandler.removeMessages(102);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                boolean hasDevice = !mFrameworkManager.getDeviceListeners().isEmpty();
                if (!hasDevice && EasyTetherUtils.isCar()) {
                    return;
                }
                releaseWakeLock();
                Log.d(TAG, "EasyTether recv screen on event.");
                mHandler.removeMessages(101);
                scheduleRequestPhoneNetwork(hasDevice);
            } else if ("com.xiaomi.bluetooth.action.EASY_SCAN_COMPLETED".equals(action)) {
                // Scan results matter only while a connect is pending. A matching BSSID updates
                // the encryption type and the connect is posted as message 119, alongside the
                // delayed one that startConnectingAp queued.
                if (mPendingConnect == null) {
                    return ;
                }
                String easyConnectSsid = intent.getStringExtra("easyconnectssid");
                String easyConnectBssid = intent.getStringExtra("easyconnectBssid");
                int encryptType = intent.getIntExtra("easyconnectEncryptType",
                                mPendingConnect.encryptType);
                if (isVerboseLogging()) {
                    Log.d(TAG, "get scan result, ssid " + easyConnectSsid);
                }
                if (!TextUtils.isEmpty(mPendingConnect.bssid)
                    && TextUtils.equals(easyConnectBssid, mPendingConnect.bssid)) {
                    mPendingConnect.encryptType = (byte) encryptType;
                }
                if (mPendingConnect != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(119, 0, 0, mPendingConnect));
                }
            } else if ("com.android.bluetooth.ble.app.EasyTether_StatusBar".equals(action)) {
                boolean isCarCostChannel = mFrameworkManager.isCarDevice(mStatusBarDeviceId);
                if (!isCarCostChannel && EasyTetherUtils.isCar()) {
                  return;
                }
                showStatusBarMessage(mContext.getString(R.string.easy_tether_statusbar_queding), isCarCostChannel);
                mHandler.removeMessages(120);
                EasyTetherUtils.saveStatusBarTimeoutCount(mContext, 0);
                if (mStatusBarDeviceId == null) {
                    Log.e(TAG, "device id is null.");
                    return;
                }
                if (mFrameworkManager != null) {
                    if (!mFrameworkManager.isDeviceTethered(mStatusBarDeviceId)) {
                        Log.d(TAG, mStatusBarDeviceId + " click status bar, request connect softap.");
                        mFrameworkManager.connectHotspotForEasyTether2(
                                mStatusBarDeviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG);
                        mFrameworkManager.setConnectSource(mDefaultNetworkId,
                                EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG.ordinal());
                    } else {
                        Log.d(TAG, mStatusBarDeviceId + " click on status bar, request connect celluar.");
                        mFrameworkManager.connectHotspotForEasyTether2(
                                mStatusBarDeviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR);
                        EasyTetherUtils.trackExposeEvent(mContext, 1);
                        mFrameworkManager.setCallerPackage("statusbarconnect");
                    }
                }

                // Non-car peers also get the one-time auto-connect dialog, and the prompt id is
                // then cleared.
                if (!isCarCostChannel) {
                    showAutoConnectDialog(mStatusBarDeviceId);
                }
                mStatusBarDeviceId  = null;
            } else if (Intent.ACTION_USER_SWITCHED.equals(action)) {
                // The extra holds the new foreground user, and any non-zero value turns off
                // cellular sharing and the entry lists.
                mForegroundUserId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, 0);
                mUserId = mContext.getContentResolver().getUserId();
                Log.i(TAG, " user switch, foregroundUserId: " + mForegroundUserId + " mUserId " + mUserId);

                if (EasyTetherUtils.isCar()) {
                    mFrameworkManager.sendServiceInfoUpdate();
                } else {
                    mFrameworkManager.onLocalStateChange();
                }
            } else if ("com.xiaomi.bluetooth.action.SET_SOFTAP_CONF_COMPLETED".equals(action)) {
                // Registered only on car builds. Tethering starts with the callback that
                // enableHotspot stored.
                mTetheringManager.startTethering(ConnectivityManager.TETHERING_WIFI, mContext.getMainExecutor(), mTetheringCallback);
            } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                boolean enabled = Settings.Global.getInt(
                        mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
                if (enabled) {
                    Log.e(TAG, " AirplaneModeOn tether celluar offline");
                    mIsAirplaneModeOn = true;
                    if (EasyTetherUtils.isCar()) {
                        mFrameworkManager.sendServiceInfoUpdate();
                    } else {
                        mFrameworkManager.onLocalStateChange();
                    }
                } else {
                    Log.e(TAG, " AirplaneModeOn tether celluar online");
                    mIsAirplaneModeOn = false;
                    if (EasyTetherUtils.isCar()) {
                        mFrameworkManager.sendServiceInfoUpdate();
                    } else {
                        mFrameworkManager.onLocalStateChange();
                    }
                }
            } else if (action.equals(Intent.ACTION_SIM_STATE_CHANGED)) {
                updateSimCardState();
                if (EasyTetherUtils.isCar() && mFrameworkManager != null) {
                    mFrameworkManager.sendServiceInfoUpdate();
                }
           } else if (action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
               NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
               WifiP2pGroup wifiP2pGroup = (WifiP2pGroup) intent.getParcelableExtra("p2pGroupInfo");
                // On tablets a P2P connection turns off GC mode and suspends the page. A
                // disconnection resumes the page and releases the P2P network agent.
                if (EasyTetherUtils.isTablet()) {
                    Log.d(TAG, "p2p state changed, isConnected:" + networkInfo.isConnected());
                    if (networkInfo.isConnected()) {
                        mMiuiWifiManager.setApGcMode(false);
                        mFrameworkManager.onPageSuspended();
                    } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        mFrameworkManager.onPageResumed();
                        releaseNetworkAgent();
                    }

                } else {
                    boolean isGroupOwner = false;
                    if (wifiP2pGroup != null) {
                        isGroupOwner = wifiP2pGroup.isGroupOwner();
                    } else {
                        Log.e(TAG, "wifiP2pGroup is null.");
                    }
                    Log.d(TAG, "p2p connection changed, isConnected = "
                            + networkInfo.isConnected()
                            + ", isGroupOwner = " + isGroupOwner);
                    // Joined as a group client: the P2P status becomes CONNECTED and group info is
                    // requested on a channel created once on the handler looper, the one
                    // reconnectCarSoftAp later closes.
                    if (networkInfo.isConnected() && !isGroupOwner) {
                        mP2pStatus = EasyTetherUtils$P2P_STATUS.CONNECTED;
                        if (mGroupInfoChannel == null) {
                            Log.d(TAG, "init wifiP2pChannel");
                            mGroupInfoChannel = mP2pManager.initialize(mContext, mHandler.getLooper(), null);
                        }
                        mP2pManager.requestGroupInfo(mGroupInfoChannel, new P2pGroupInfoListener(this));
                    } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        mP2pStatus = EasyTetherUtils$P2P_STATUS.DISCONNECTED;
                        mP2pConnected = false;
                        if (mFrameworkManager != null) {
                            mFrameworkManager.sendServiceInfoUpdate();
                        }
                    }
                }
            } else if (action.equals("com.xiaomi.mis.intent.action.MIS_CAR_CONNECT")) {
                String connectState = intent.getStringExtra("connectstate");
                String connectType = intent.getStringExtra("connecttype");
                Log.d(TAG, "mis_car_connected state: " + connectState + ", type: " + connectType);
                // "adv" only toggles mMisCarConnecting on connecting or disconnected. A "mirror"
                // connect adopts the car id and may auto-connect. Every other combination drops
                // the connection records and the car id.
                if (TextUtils.equals(connectType, "adv")) {
                    if (TextUtils.equals(connectState, "connecting")) {
                        mMisCarConnecting = true;
                    } else if (TextUtils.equals(connectState, "disconnected")) {
                        mMisCarConnecting = false;
                    }
                } else if (TextUtils.equals(connectState, "connected")
                    && TextUtils.equals(connectType, "mirror")) {
                        mLastWifiBssid = null;
                        mMisCarConnecting = false;
                        String idHash = intent.getStringExtra("id_hash");
                        // A repeat connect from the same car is ignored so auto-connect is not
                        // retried.
                        if (TextUtils.equals(idHash, mPhoneCarDeviceID)) {
                            Log.w(TAG, "device has already connect, skip auto connect check...");
                            return ;
                        }
                        mPhoneCarDeviceID = idHash;
                        if (mEasyTetherHotspotEntries.get(mPhoneCarDeviceID) != null && !isWifiConnected()) {
                            checkAutoConnect(mEasyTetherHotspotEntries.get(mPhoneCarDeviceID).getDeviceName(), mPhoneCarDeviceID);
                        }

                        if (mFrameworkManager.isTethering()) {
                            mFrameworkManager.reconnectActiveDevices();
                        }
                } else {
                    resetConnectInfo();
                    mPhoneCarDeviceID = null;
                }
            } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")
                    && intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE) == 12
                    && mRemoteDataBaseService != null) {
                if (mFrameworkManager != null && !mFrameworkManager.getDeviceListeners().isEmpty()) {
                    mRemoteDataBaseService.syncDevice((String) mFrameworkManager.getDeviceListeners().get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Silently drops the message when the handler has not been created yet or was destroyed.
     */
    public void sendMessageToHandler(int what, int arg1, int arg2, Object obj) {
        try {
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The database service is built only on tablet or car builds and only once. A new service
     * resets mRemoteNotified so handleAddAccessPoint syncs a car peer again.
     */
    public void initRemoteDataBase() {
        if (!EasyTetherUtils.isTablet() && !EasyTetherUtils.isCar() || mRemoteDataBaseService != null) {
            Log.e(TAG, "EasyTetherRemoteDataBaseService is not null");
        } else {
            try {
                mRemoteDataBaseService = new EasyTetherRemoteDataBaseService(mContext, mHandler, this);
                mRemoteNotified = false;
            } catch (Exception e) {
                Log.e(TAG, "EasyTetherRemoteDataBaseService init failed");
            }
        }
    }

    /**
     * Returns whether the Secure setting write succeeded.
     */
    public boolean setCelluarSharedEnabled(boolean state) {
        return Settings.Secure.putInt(mContext.
            getContentResolver(), "celluar_shared_state", state ? 1 : 0);
    }

    public void setConnectMethod(EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD connectMethod) {
        mConnectMethod = connectMethod;
    }

    void requestCurrentBssidIfNeeded() {
        requestCurrentBssid();
    }

    public boolean isSameBandFlag() {
        return mSameBandAsWifi;
    }

    /**
     * True only after the non-car STATE_CHANGE path has seen a connection, and then only if
     * "connected_hotspot" holds a value of 0 or more or a peer is recorded as connected.
     */
    public boolean hasWifiHotspotConnection() {
        return !mWifiDisconnected && (Settings.Secure.getInt(mContext.getContentResolver(), "connected_hotspot", -1) > -1
                    || !TextUtils.isEmpty(mEasyTetherConnectedDeviceId));
    }

    public void setConnectingDeviceName(String name) {
        Log.d(TAG, "setEasyTetherConnectingDeviceName: " + name);
        Settings.Secure.putString(mContext.getContentResolver(),
                "easy_tether_device_name_record_connecting", name);
    }

    /**
     * Finds the first shown entry whose stored MAC, the field read by getDeviceName, equals the
     * current BSSID and marks it connected. Entries already removed from the shown map are not
     * matched.
     */
    void updateConnectedDeviceFromBssid() {
        Iterator iter = mShowedEasyTetherHotspotEntries.entrySet().iterator();
        while (iter.hasNext()) {
           Map.Entry entry = (Map.Entry) iter.next();
           EasyTetherHotspotEntry entry2 = (EasyTetherHotspotEntry)entry.getValue();
           if(TextUtils.equals(entry2.getDeviceName(), mLastWifiBssid)) {
                updateConnectedDevice((String)entry.getKey());
                break;
           }
        }
    }

    public void setConnectingSsid(String realSsid) {
        Settings.Secure.putString(mContext.getContentResolver(),
                "easy_tether_ssid_record_connecting", realSsid);
    }

    public boolean isSecureSpaceActive() {
        return mForegroundUserId == 0 && mUserId == 0 ? false : true;
    }

    /**
     * Reads the per-peer flag written by setShowedAutoOpenDialog; a missing key means not shown.
     */
    public boolean isAutoConnectDialogShown(String deviceId) {
        return  Settings.Secure.getInt(mContext.getContentResolver(),
                    deviceId + "_showed_auto_open_softap_dialog", 0) == 1;
    }

    /**
     * A new controller is built per call. The status key is "celluarshared" followed by the device
     * id, so each peer gets its own icon entry.
     */
    public void setIconVisibility(DeviceIconMessage activeDevices) {
        Log.d(TAG, "setIconVisibility: " + activeDevices);
        StatusBarController controller = new StatusBarController(mContext);
        ConnectionStatus status = new ConnectionStatus(activeDevices.deviceId,
                activeDevices.deviceName, activeDevices.deviceType, ConnectionStatus.getDeviceTypeName(activeDevices.deviceType), activeDevices.status, "celluarshared" + activeDevices.deviceId);
        controller.updateDeviceIcon(status);
    }

    /**
     * Queued as message 106, which carries a DeviceChangeInfo built from these values.
     */
    public void sendConnectedDeviceInfo(String deviceId, String name, boolean active,
                            int deviceType, boolean supportCelluarShared) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(106, 0, 0,
                                new DeviceChangeInfo(deviceId, name, active, deviceType, supportCelluarShared)));
        }
    }

    /**
     * Runs through the binder path. enableHotspot passes isSendBroadcast true, and the AP-disabled
     * restore passes false.
     */
    void setSoftApConfiguration(String wifiPassword, int softApSecurityType, int softApBand,
            long softApTimeoutDelay, String wifiBssid, boolean isSendBroadcast) {
        if (isVerboseLogging()) {
            Log.d(TAG, "WifiInfoService setSoftApConfiguration softApTimeoutDelay "
                    + softApTimeoutDelay + " band " + softApBand
                    + " securityType " + softApSecurityType
                    + " isSendBroadcast " + isSendBroadcast);
        }
        performWifiBinderOperation(wifiInfoService -> {
            applySoftApConfig(wifiPassword, softApSecurityType,
            softApBand, softApTimeoutDelay, wifiBssid, isSendBroadcast, wifiInfoService);
        });
    }

    /**
     * Callers pass the BSSID of the last request, not an SSID, and verifyConnectedSsid compares it
     * with the live BSSID.
     */
    void assertSsidEqualCurrentWifi(String expectSsid) {
        if (isVerboseLogging()) {
            Log.d(TAG, "WifiInfoService assertSsidEqualCurrentWifi ");
        }
        performWifiBinderOperation(wifiInfoService -> {
            verifyConnectedSsid(expectSsid, wifiInfoService);
        });
    }

    void setConnectedSsid(String ssid) {
        Settings.Secure.putString(mContext.getContentResolver(), "easy_tether_ssid_record_connected", ssid);
    }

    /**
     * Automatic connects are refused while connecting, with Wi-Fi off or already connected, or
     * with the keyguard locked. They are also refused with Wi-Fi settings in front for non-car
     * peers, or with Bluetooth or cellular as the active transport. Any exception refuses.
     */
    public boolean checkAllowAutoConnect2(String deviceId) {
        try {
            if (getConnectingDeviceName() != null || !mWifiManager.isWifiEnabled() || isWifiConnected()) {
                Log.d(TAG, "checkAllowAutoConnect(): device wifi is closed or connected or connecting.");
                return false;
            }

            if (mKeyguardManager.isKeyguardLocked()) {
                Log.d(TAG, "checkAllowAutoConnect(): device is locked.");
                return false;
            }

            if (isWifiSettingsShowing() && !mFrameworkManager.isCarDevice(deviceId)) {
                Log.d(TAG, "checkAllowAutoConnect(): WifiSettingsActivity is showing, ignore auto connect.");
                return false;
            }
            NetworkCapabilities capabilities = mConnectivityManager.getNetworkCapabilities(mConnectivityManager.getActiveNetwork());
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    Log.d(TAG, "device has buletooth network, ignore auto connect.");
                    return false;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    Log.d(TAG, "device has cellular network, ignore auto connect.");
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkAllowAutoConnect: " + e);
            return false;
        }
        return true;
    }

    public boolean checkAllowStatusBarPopup(String deviceId) {
        try {
            if (mContext == null) {
                Log.d(TAG, "checkAllowStatueBarForpop(): mContext is null");
                return false;
            }

            boolean isCarCostChannel = mFrameworkManager.isCarDevice(deviceId);
            // The ternary tests the whole && chain. When nothing is connecting, Wi-Fi is on and
            // the peer is not a car, any Wi-Fi connection blocks. Otherwise only a connection that
            // hasWifiHotspotConnection does not recognize blocks.
            if (getConnectingDeviceName() == null && mWifiManager.isWifiEnabled()
                    && !isCarCostChannel
                    ? isWifiConnected() : (isWifiConnected() && !hasWifiHotspotConnection())) {
                if (isCarCostChannel) {
                    Log.d(TAG, "checkAllowStatueBarForpop(): remote device is a car, but the device wifi connection is not a hotspot.");
                } else {
                    Log.d(TAG, "checkAllowStatueBarForpop(): device wifi is closed or connected or connecting.");
                }
                return false;
            }

            if (mKeyguardManager.isKeyguardLocked()) {
                Log.d(TAG, "checkAllowStatueBarForpop(): device is locked.");
                return false;
            }

            if (!mTetherSettingEnabled || !mMasterSettingEnabled) {
                Log.d(TAG, "checkAllowStatueBarForpop(): check dialog"
                        + " mPerfKeyBackendTetherSetting "
                        + mTetherSettingEnabled + "mPerfKeyBackendMasterSetting "
                        + mMasterSettingEnabled);
                return false;
            }

            if (isWifiSettingsShowing()) {
                Log.d(TAG, "checkAllowStatueBarForpop(): "
                        + "WifiSettingsActivity is showing, ignore statusbar.");
                return false;
            }

            if (isCirculateWorldActivityShowing()) {
                if (mFrameworkManager.isDeviceTethered(deviceId) || isCarCostChannel) {
                     Log.d(TAG, "checkAllowStatueBarForpop(): "
                             + "CirculateWorldActivity is showing, ignore statusbar.");
                     return false;
                }
            }

            // Two unanswered prompts since the count was last reset stop further prompts.
            if (EasyTetherUtils.getStatusBarTimeoutCount(mContext) >= 2) {
                Log.d(TAG, "checkAllowStatueBarForpop(): statusbar timeout count "
                        + "too much, ignore statusbar.");
                return false;
            }

            if (mStatusBarShowCount >= 1) {
                Log.d(TAG, "checkAllowStatueBarForpop(): statusbar show count : "
                        + mStatusBarShowCount + ", ignore statusbar.");
                return false;
            }

            // A Bluetooth uplink always blocks. A cellular uplink blocks unless the peer is a car.
            NetworkCapabilities capabilities =
                    mConnectivityManager.getNetworkCapabilities(
                    mConnectivityManager.getActiveNetwork());
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    Log.d(TAG, "device has buletooth network, ignore statusbar.");
                    return false;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && !(isCarCostChannel)) {
                    Log.d(TAG, "device has cellular network, ignore statusbar.");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Looks only at the top activity of the most recent task, by class-name substring.
     */
    public boolean isCirculateWorldActivityShowing() {
        ActivityManager am =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0
                && taskList.get(0).topActivity.getClassName().contains(
                        "CirculateWorldActivity")) {
            return true;
        }
        return false;
    }

    /**
     * Cancels any toast still showing so only the newest message is visible, after collapsing the
     * shade.
     */
    public void showToast(String message) {
        Log.d(TAG, "showToast: ");
        StatusBarManager statusBarManager = (StatusBarManager) mContext.getSystemService(Context.STATUS_BAR_SERVICE);
        statusBarManager.collapsePanels();
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public boolean isWifiSettingsShowing() {
        ActivityManager am =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0
                && taskList.get(0).topActivity.getClassName().contains("WifiSettingsActivity")) {
            return true;
        }
        return false;
    }

    /**
     * Handles message 109. Unknown peers without cellular sharing are ignored. A non-car peer with
     * rfStatus other than 1, or a car without a remembered SSID, goes to message 108. Otherwise,
     * if checkAllowAutoConnect2 passes, an automatic connect starts. For example, a non-car peer
     * with rfStatus 1 on an unconnected, unlocked phone with Wi-Fi on connects automatically.
     */
    public void startDialogOrAutoConnect2(Object obj) {
        NamedByte namedByte = (NamedByte) obj;
        String deviceId = namedByte.name;
        byte rfStatus = namedByte.value;
        EasyTetherHotspotEntry hotspotEntry = mShowedEasyTetherHotspotEntries.get(deviceId);
        boolean isCarCostChannel = mFrameworkManager.isCarDevice(deviceId);
        if (hotspotEntry == null && !mFrameworkManager.isDeviceTethered(deviceId)) {
            Log.e(TAG, "startDialogOrAutoConnect() not found");
        } else if (!isCarCostChannel && rfStatus != 1 || (isCarCostChannel && !isAutoConnectAllowed(deviceId))) {
          sendAutoConnectMessage(deviceId);
        } else {
            if (checkAllowAutoConnect2(deviceId)) {
               mFrameworkManager.connectHotspotForEasyTether2(
                       deviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC);
            }
        }
    }

    /**
     * Both maps are cleared under the same lock that add and remove use, so no update sees one map
     * cleared and the other not.
     */
    public void clearEntries() {
        synchronized (mEasyTetherHotspotEntries) {
           mEasyTetherHotspotEntries.clear();
           mShowedEasyTetherHotspotEntries.clear();
        }
    }

    /**
     * Peer info is discarded while either backend setting is off; otherwise it is queued as
     * message 109.
     */
    public void handlePeerDeviceInfo(String deviceId, byte rfStatus) {
        Log.d(TAG, "mPerfKeyBackendTetherSetting " + mTetherSettingEnabled
                + " mPerfKeyBackendMasterSetting "
                + mMasterSettingEnabled
                + " peer deviceId " + deviceId);
        if (!mTetherSettingEnabled || !mMasterSettingEnabled) {
            return;
        }
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(
                    109, 0, 0,
                    new NamedByte(deviceId, rfStatus)));
        }
    }

    /**
     * Skips when Wi-Fi is already on this BSSID, in which case the peer is just marked connected.
     * It also skips when another network is connected under the automatic method, when the peer is
     * already connected, or when a car mirror connect is in progress and the method is automatic.
     * Otherwise it records the BSSID, keeps a copy of the request and connects through the binder.
     */
    void startConnectAp(ConnectRequest connectRequest) {
        if (isVerboseLogging()) {
            Log.d(TAG, "WifiInfoService start connect ap " + connectRequest.ssid);
        }

        if (isWifiConnected()) {
            if (TextUtils.equals(connectRequest.bssid, mLastWifiBssid)) {
                updateConnectedDevice(connectRequest.deviceId);
                return ;
            } else {
                if (getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC) {
                    Log.d(TAG, "wifi has connected, skip auto connectAP");
                    return ;
                }
            }
        }

        if (TextUtils.equals(connectRequest.deviceId, mEasyTetherConnectedDeviceId)
            || (mMisCarConnecting && getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC)) {
            Log.d(TAG, "current deviceId is connected or miscar is connecting, skip connect ");
            return ;
        }

        setConnectedBssid(connectRequest.bssid);
        mLastConnectRequest = new ConnectRequest(connectRequest);

        // Car peers are joined by SSID alone. The original BSSID survives in mLastConnectRequest
        // for verification, but the caller's request object is changed.
        if (mFrameworkManager != null && mFrameworkManager.isCarDevice(connectRequest.deviceId)) {
            connectRequest.bssid = null;
        }
        performWifiBinderOperation(wifiInfoService -> {
            connectAccessPoint(connectRequest, wifiInfoService);
        });
    }

    /**
     * Based on the Network stored by the Wi-Fi callback; true only when its detailed state is
     * CONNECTED.
     */
    public boolean isWifiConnected() {
        if (mNetwork == null) {
            return false;
        }

        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(mNetwork);
        if (networkInfo != null) {
            Log.d(TAG, "networkinfo: " + networkInfo.toString());
            if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a known frequency the scan runs after 3000 ms and the connect message after 5000 ms.
     * With a frequency the scan runs at once and the connect follows after 1000 ms. The connecting
     * SSID is recorded before either runs.
     */
    public void startConnectingAp(String deviceId, String ssid, String password, byte encryptType, String bssid, int freq, int wifiBand, boolean hasPreSharedKey) {
        int delay = 1000;
        if (freq == 0) {
            delay = 5000;
        }

        try {
            sendScanDelayed(ssid, freq);
            setConnectingSsid(ssid);
            createRegistrationInfo(deviceId, ssid, bssid);
            mPendingConnect = new ConnectRequest(deviceId, ssid, password, encryptType, bssid, freq, wifiBand, hasPreSharedKey);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(119, 0, 0, mPendingConnect), delay);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin pass-through to MiuiWifiManager; errors are logged and nothing is done without the
     * manager.
     */
    public void startP2pTethering(String peerMac, String peerIp) {
        if (mMiuiWifiManager != null) {
            try {
                mMiuiWifiManager.startP2ptethering(peerMac, peerIp);
            }
            catch (Exception e) {
                Log.e(TAG, "startP2pTethering: " + e);
            }
        }
    }

    /**
     * Joins a peer's P2P group as a client using its group name and passphrase. Those config
     * fields are not public and are set by reflection, with a fixed device address. GC mode is
     * turned on first. The channel, if created here, runs on the main looper and is shared with
     * requestP2pDevice.
     */
    @SuppressLint("BlockedPrivateApi")
    public void connectHotspotWithGC(String address, String networkName, String passphrase) {
        if (mP2pChannel == null) {
            mP2pChannel = mP2pManager.initialize(mContext, Looper.getMainLooper(), new P2pInitListener(this));
        }
        mMiuiWifiManager.setApGcMode(true);
        try {
            WifiP2pConfig config = new WifiP2pConfig();
            Field networkFiled = WifiP2pConfig.class.getDeclaredField("networkName");
            networkFiled.setAccessible(true);
            networkFiled.set(config, networkName);

            Field passwordFiled = WifiP2pConfig.class.getDeclaredField("passphrase");
            passwordFiled.setAccessible(true);
            passwordFiled.set(config, passphrase);

            config.deviceAddress = "02:00:00:00:00:00";
            mP2pManager.connect(mP2pChannel, config, new P2pConnectListener(this, address));
        } catch (Exception e) {
            Log.e(TAG, "connectHotspotWithGC: ", e);
        }
    }

    /**
     * Thin pass-through to MiuiWifiManager; errors are logged.
     */
    public void stopP2pTethering(String peerMac) {
        if (mMiuiWifiManager != null) {
            try {
                mMiuiWifiManager.stopP2ptethering(peerMac);
            }
            catch (Exception e) {
                Log.e(TAG, "startP2pTethering: " + e);
            }
        }
    }

    public void showStatusBarMessage(String text, boolean isCarCostChannel) {
        showStatusBarToast(text, sInvalidValue, isCarCostChannel);
    }

    /**
     * Deletion runs through the binder path, so it may complete after this returns.
     */
    public void deleteSaveWifiConfig(String ssid) {
        Log.d(TAG, "WifiInfoService deleteSaveWifiConfig: " + ssid);
        performWifiBinderOperation(wifiInfoService -> {
            deleteWifiConfig(ssid, wifiInfoService);
        });
    }

    /**
     * Unregisters receivers, observers and callbacks before stopping handlers. The framework
     * manager is destroyed before the handler thread quits, and the context is cleared last, so no
     * method that needs it can run afterwards.
     */
    public void onDestroy() {
        try {
            Log.i(TAG, "onDestroy ");
            if (mContext == null) {
                return;
            }
            unregisterBroadcastReceiver();
            unregisterSwitchObserver();
            unregisterCloudEnableObserver();
            unregisterConnectingObserver();
            if (EasyTetherUtils.isCar()) {
                mConnectivityManager.unregisterNetworkCallback(mDefaultNetworkCallback);
            }

            mConnectivityManager.unregisterNetworkCallback(mWifiNetworkCallback);

            if(mSoftApCallbackRegistered == true) {
                mWifiManager.unregisterSoftApCallback(mSoftApCallback);
                mSoftApCallbackRegistered = false;
            }

            if (mMainHandler != null) {
                mMainHandler.removeCallbacksAndMessages(null);
                mMainHandler = null;
            }

            if (mFrameworkManager != null) {
                mFrameworkManager.onDestroy();
                mFrameworkManager = null;
            }

            if (mHandlerThread != null) {
                mHandlerThread.quit();
                mHandlerThread = null;
            }

            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }

            mKeyguardManager = null;
            mConnectivityManager = null;
            mBatteryManager = null;
            mWifiScanner = null;
            mWifiManager = null;
            mP2pManager = null;
            mP2pChannel = null;
            mMiuiWifiManager = null;
            mTetheringManager = null;
            mTelephonyManager = null;
            mContext = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounced: a pending message 110 is replaced with one two seconds out.
     */
    public void scheduleWifiInfoCheck() {
        try {
            if (mHandler != null) {
                mHandler.removeMessages(110);
            }
            mHandler.sendMessageDelayed(mHandler.obtainMessage(110), 2000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value passed as the second argument of disableCurrentWifi is used as the network key for
     * removeClient when disconnect is true.
     */
    public void updateWifiInfo(String bssid, boolean disconnect) {
       performWifiBinderOperation(wifiInfoService -> {
           disableCurrentWifi(disconnect, bssid, wifiInfoService);
       });
    }

    /**
     * Removes the P2P group on the shared channel, with the result reported to
     * VirtualAddressCallback.
     */
    public void removeP2pGroup() {
        mP2pManager.removeGroup(mP2pChannel, new VirtualAddressCallback(this));
    }

    /**
     * Only car peers are remembered, and the map is rewritten only when the SSID differs.
     */
    public void updateAutoConnectDevice(String deviceId, String wifiSsid) {
        if (!mFrameworkManager.isCarDevice(deviceId)) {
            Log.d(TAG, "non car do not update auto connect device ");
            return ;
        }

        if (!TextUtils.equals((String) mAutoConnectDevices.get(deviceId), wifiSsid)) {
            mAutoConnectDevices.put(deviceId, wifiSsid);
        }
    }

    /**
     * Raises this device's soft AP for a peer. It uses 5 GHz unless rfStatus is 1 or the country
     * forbids 5 GHz, keeps the existing passphrase or draws 16 random characters, and applies a
     * random BSSID with WPA3 transition security. The old config and method are saved for
     * restoring on shutdown. For example, an automatic request with rfStatus 0 outside restricted
     * regions gets 5 GHz and a 30000 ms timeout. It always returns true.
     */
    public boolean enableHotspot(String name, byte rfStatus, byte connectMethod, TetheringManager.StartTetheringCallback callback) {
        Log.d(TAG, "enableHotspot");
        long softApTimeoutDelay = sDefaultDurationMillis;

        // Stored for the SET_SOFTAP_CONF_COMPLETED branch, which starts tethering with it.
        mTetheringCallback = callback;

        if (mSoftApCallbackRegistered == false) {
            mWifiManager.registerSoftApCallback(new HandlerExecutor(mMainHandler), mSoftApCallback);
            mSoftApCallbackRegistered = true;
            Log.d(TAG, "register TetheringEvent Callback.");
        }

        int softApBand;
        if ((rfStatus != 1) && !EasyTetherUtils.is5GHzSapForbiddenRegion(mContext, mWifiManager.getCountryCode())) {
            softApBand = SoftApConfiguration.BAND_5GHZ;
        } else {
            Log.d(TAG, "set hotspot freq band to 2.4Ghz.");
            softApBand = SoftApConfiguration.BAND_2GHZ;
        }

        SoftApConfiguration config = mWifiManager.getSoftApConfiguration();

        String passphrase = config.getPassphrase();
        String wifiPassword = passphrase == null || passphrase.length() == 0
                ? EasyTetherUtils.randomString(16) : passphrase;

        if (sRandomBssid == null) {
            createRandomBssid();
        }

        mEnableSoftApMethod = connectMethod;
        mOriginalSoftApConfig = config;

        setSoftApConfiguration(wifiPassword, SoftApConfiguration.SECURITY_TYPE_WPA3_SAE_TRANSITION,
                softApBand,
                connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC.ordinal() ? 30000L : softApTimeoutDelay,
                sRandomBssid.toString(), true);
        return true;
    }

    /**
     * The user check runs first because isEasyTetherSupported rejects secure spaces. When the
     * networking manager is not available yet, onStart is deferred: LyraReceiver waits for
     * "com.xiaomi.action.LYRA_PROCESS_COMPLETED", and onStart unregisters that receiver when it
     * runs.
     */
    public void onCreate() {
        updateForegroundUser();
        if (!isEasyTetherSupported()) {
            return;
        }

        com.android.bluetooth.ble.CelluarOneTrackUtil.getInstance().init(mContext);
        if (NetworkingManager.getInstance(mContext) != null) {
            onStart();
        } else {
            if (mBroadcastReceiver == null) {
               mLyraReceiver = new LyraReceiver(this);
               Log.d(TAG, "registerEasyTetherBroadcastReceiver...");
               IntentFilter filter = new IntentFilter();
               filter.addAction("com.xiaomi.action.LYRA_PROCESS_COMPLETED");
               mContext.registerReceiver(mLyraReceiver, filter, Context.RECEIVER_EXPORTED);
            }
        }
        Log.d(TAG, "onCreate");
    }

    /**
     * Pass-through to MiuiWifiManager with the MAC and the active and polling flags. Errors are
     * logged.
     */
    public void updateCelluarSharedMacAddress(String macAddress, boolean active, boolean polling) {
        if (mMiuiWifiManager == null) {
            return ;
        }
        try {
            mMiuiWifiManager.updateCelluarSharedMacAddress(macAddress, active, polling);
        } catch (Exception e) {
            Log.e(TAG, "updateCelluarSharedMacAddress: " + e.toString());
        }
    }
    /**
     * For the current car the next reset after a connection deletes its saved network, and the
     * backend record is set to 0. The peer always loses its remembered auto-connect SSID.
     */
    public void forgetDevice(String deviceId) {
        if (TextUtils.equals(mPhoneCarDeviceID, deviceId)) {
            mForgetCurrentNetwork = true;
            setBackendTetherSettingRecord(Boolean.FALSE);
        }
        if (mAutoConnectDevices.containsKey(deviceId)) {
            mAutoConnectDevices.remove(deviceId);
        }
    }
    /**
     * Queued as message 124 with a CellularStateEvent; this obtainMessage form leaves arg1 and
     * arg2 at 0.
     */
    public void sendAccessPointMessage(String deviceId, int state) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(124, new CellularStateEvent(deviceId, state)));
        }
    }

    // Accessors of the handler, listeners and tasks that run for this manager.
    static Context getContext(EasyTetherCoreManager manager) {
        return manager.mContext;
    }

    static WifiManager getWifiManager(EasyTetherCoreManager manager) {
        return manager.mWifiManager;
    }

    static MiuiWifiManager getMiuiWifiManager(EasyTetherCoreManager manager) {
        return manager.mMiuiWifiManager;
    }

    static ConfigCallback getWifiInfoListener(EasyTetherCoreManager manager) {
        return manager.mStateCallback;
    }

    static EasyTetherUtils$P2P_STATUS getP2pState(EasyTetherCoreManager manager) {
        return manager.mP2pStatus;
    }

    /**
     * Exposes the live map; changes made through it do not take the lock that add, remove and
     * clear use.
     */
    static Map getHotspotEntries(EasyTetherCoreManager manager) {
        return manager.mEasyTetherHotspotEntries;
    }

    static Map getShowedEntries(EasyTetherCoreManager manager) {
        return manager.mShowedEasyTetherHotspotEntries;
    }

    static ConnectRequest getPendingConnectInfo(EasyTetherCoreManager manager) {
        return manager.mPendingConnect;
    }

    static void setPendingConnectInfo(EasyTetherCoreManager manager, ConnectRequest request) {
        manager.mPendingConnect = request;
    }

    /**
     * Gives direct access to the pending binder-operation list, which the setter can replace
     * outright.
     */
    static LinkedList getPendingOperations(EasyTetherCoreManager manager) {
        return manager.mPendingList;
    }

    static void setPendingOperations(EasyTetherCoreManager manager, LinkedList<PendingCallbackEntry> list) {
        manager.mPendingList = list;
    }

    static void setWifiBinder(EasyTetherCoreManager manager, IBleAppService binder) {
        manager.mWifiBinder = binder;
    }

    /**
     * The same condition performWifiBinderOperation waits on, opened through this accessor once
     * binding finishes.
     */
    static ConditionVariable getBindCondition(EasyTetherCoreManager manager) {
        return manager.mBindCondition;
    }

    static String getStatusBarDeviceId(EasyTetherCoreManager manager) {
        return manager.mStatusBarDeviceId;
    }

    static void setStatusBarDeviceId(EasyTetherCoreManager manager, String deviceId) {
        manager.mStatusBarDeviceId = deviceId;
    }

    /**
     * The only writer of mNetwork, which isWifiConnected reads.
     */
    static void setNetwork(EasyTetherCoreManager manager, Network network) {
        manager.mNetwork = network;
    }

    static void setSoftApClientNums(EasyTetherCoreManager manager, int count) {
        manager.mSoftApClientNums = count;
    }

    /** The group this phone joined as a client: the car's soft AP is checked on its network name and frequency. */
    static void updateP2pGroupInfo(EasyTetherCoreManager manager, String networkName, int freq) {
        manager.reconnectCarSoftAp(networkName, freq);
    }

    static Integer getInvalidRssi() {
        return sErrorColor;
    }

    static boolean isBackendMaster(EasyTetherCoreManager manager) {
        return manager.mMasterSettingEnabled;
    }

    static void setBackendMasterSetting(EasyTetherCoreManager manager, boolean enabled) {
        manager.mMasterSettingEnabled = enabled;
    }

    static boolean isBackendTether(EasyTetherCoreManager manager) {
        return manager.mTetherSettingEnabled;
    }

    static void setBackendTetherSetting(EasyTetherCoreManager manager, boolean enabled) {
        manager.mTetherSettingEnabled = enabled;
    }

    static boolean isForgetNetwork(EasyTetherCoreManager manager) {
        return manager.mForgetCurrentNetwork;
    }

    static void setCelluarOn(EasyTetherCoreManager manager, boolean on) {
        manager.mIsCelluarOn = on;
    }

    /**
     * Overrides the connection status directly. resetConnectInfo acts on a forgotten network only
     * while it is CONNECTED.
     */
    static void setWifiStatus(EasyTetherCoreManager manager, EasyTetherUtils$WIFI_STATUS status) {
        manager.mLastStatus = status;
    }

    static boolean isVerboseLoggingOf(EasyTetherCoreManager manager) {
        return manager.isVerboseLogging();
    }

    /**
     * Passes isCountOutTime through to isRequestRemoteNetworkAllowed, which accepts an existing
     * hotspot connection only when it is true.
     */
    static boolean shouldHandleRequest(EasyTetherCoreManager manager, boolean isCountOutTime) {
        return manager.isRequestRemoteNetworkAllowed(isCountOutTime);
    }

    static void checkAutoConnect(EasyTetherCoreManager manager, String deviceName, String deviceId) {
        manager.checkAutoConnect(deviceName, deviceId);
    }

    static void acquireWakeLockStatic(EasyTetherCoreManager manager) {
        manager.acquireWakeLock();
    }

    static void handleAddAccessPointStatic(EasyTetherCoreManager manager, Object obj) {
        manager.handleAddAccessPoint(obj);
    }

    static void notifyApInfoUpdateStatic(EasyTetherCoreManager manager) {
        manager.notifyApInfoUpdate();
    }

    static void notifyUpdate(EasyTetherCoreManager manager) {
        manager.sendUpdateMessage();
    }

    static void onStartStatic(EasyTetherCoreManager manager) {
        manager.onStart();
    }

    static void performWifiBinderOperationStatic(EasyTetherCoreManager manager, Consumer<IBleAppService> func) {
        manager.performWifiBinderOperation(func);
    }

    static void sendTetherStateChangeBroadcast(EasyTetherCoreManager manager, String deviceId, int status) {
        manager.sendTetherStateBroadcast(deviceId, status);
    }

    static void showStatusBarConnectStatic(EasyTetherCoreManager manager, String deviceId) {
        manager.showStatusBarConnect(deviceId);
    }

    static void showStatusBarToastStatic(EasyTetherCoreManager manager, String text, Integer textColor, boolean isCar) {
        manager.showStatusBarToast(text, textColor, isCar);
    }

    static void startEasyTetherActivityStatic(EasyTetherCoreManager manager) {
        manager.startEasyTetherActivity();
    }

    static void startWifiScanStatic(EasyTetherCoreManager manager, String realSsid, int freq) {
        manager.startWifiScan(realSsid, freq);
    }

    static void unbindWifiInfoServiceStatic(EasyTetherCoreManager manager) {
        manager.unbindWifiInfoService();
    }
}
