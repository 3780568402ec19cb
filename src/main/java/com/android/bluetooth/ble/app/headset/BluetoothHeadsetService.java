/*
 * Tracks paired headsets over HFP, A2DP, HID host and LE audio as an Android Service. It parses
 * the vendor AT frames the headsets send, and from them drives battery and detail notifications,
 * wear and anti-lost alerts, codec restore and silent firmware upgrades. Profile proxies and their
 * ready flags live in static fields, so helper classes reach them through the static bridge
 * methods near the top. Most work is handed off as numbered messages to BluetoothHeadsetHandler on
 * mThread, with other jobs on SyncWorkHandler, OneTrackHandler and CameraHandler; onCreate builds
 * these in order and onDestroy tears them down. Per-device facts such as device id, feature
 * string, OTA data and switches are kept in the "DeviceIdCached" shared preferences, keyed by
 * address.
 */
package com.android.bluetooth.ble.app.headset;

import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.bluetooth.util.AudioDeviceUtils;
import app.bluetooth.util.MmaCommandTools2;
import app.bluetooth.util.HdAudioCodecManager;
import storage.SharedPrefsUtils;
import app.track.ConnectionMonitor;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.DeviceUtils2;
import com.android.bluetooth.ble.app.AdvDataUtils;
import com.android.bluetooth.ble.app.BluetoothUtil;
import com.android.bluetooth.ble.app.Constants;
import com.android.bluetooth.ble.app.IMiuiHeadsetCallback;
import com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin;
import com.android.bluetooth.ble.app.MiuiBluetoothNotification;
import com.android.bluetooth.ble.app.OtaRequestUtil;
import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.android.settingslib.bluetooth.LeAudioProfile;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.bluetooth.R;
import com.xiaomi.bluetooth.mma.MiuiMMAService;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate stores the running instance in the static mBluetoothHeadsetService, and many methods
 * read preferences and settings through that static rather than through this, so they depend on
 * onCreate having run first.
 */
public class BluetoothHeadsetService extends Service {

    /**
     * Bound plugin binder, where null means not bound; bindPluginService starts binding only while
     * it is null, and unbindPluginService clears it even when unbinding throws.
     */
    private static IMiuiHeadsetServicePlugin sPluginService;

    /**
     * Fixed device ids that isDeviceSupported accepts before it falls back to cloud info; matching
     * is exact string equality.
     */
    private static final String[] sSupportedDeviceIds = new String[]{
            "01010901", "01010902", "01010903", "01010904", "01010705", "01010707",
            "01011103", "01010607", "01010703", "01010704", "01011004", "01010605", "01010606", "0201010000",
            "0201010001"
    };

    /**
     * A second fixed id list with the same role in isDeviceSupported; an id found in either array
     * counts as supported without any cloud lookup.
     */
    private static final String[] sLeAudioServiceIds = new String[]{
            "00001500", "00001600", "00001601"
    };

    /**
     * Prefix of the per-user Global settings key read in isQigsawPluginSupported, which gives a
     * key of the form "<hash>#bt_plugin_settings_qigsaw".
     */
    public static final int sUserIdHash = android.os.Process.myUserHandle().hashCode();
    /**
     * Set and read only through setCurrentDevice and getCurrentDevice; nothing else in this class
     * assigns it.
     */
    private static BluetoothDevice sCurrentDevice = null;
    private static String sQigsawEnableKey = "sp_qigsaw_enable";
    /**
     * Created in onCreate only on system versions that BluetoothUtil accepts, so every user here
     * checks it for null first; addConnectManager reports that case by returning false.
     */
    public static MiuiBluetoothNotification mMiuiBluetoothNotification = null;

    /**
     * Ready flags and proxies for the HFP, A2DP and HID host profiles are static and are set from
     * outside this class through the setters below; getters such as getBluetoothHeadset return
     * null until the matching flag is true.
     */
    private static boolean sHeadsetReady = false;
    private static boolean sA2dpReady = false;
    private static BluetoothHeadset sBluetoothHeadset = null;
    private static BluetoothA2dp sBluetoothA2dp = null;
    /**
     * Created once per process by initProfileProxies; while it is non-null, later calls do not
     * request the proxies again.
     */
    private static ProfileServiceListener sProfileServiceListener = null;

    private static boolean sHidHostReady = false;
    private static BluetoothHidHost sBluetoothHidHost = null;
    public static BluetoothHeadsetService mBluetoothHeadsetService = null;
    private static final String sFcResourcesDir = File.separator + "fc_resources";

    /**
     * Package names allowed to skip the pairing dialog in ignorePairDialog; any other caller gets
     * false.
     */
    private static final String[] sIgnorePairPackages = new String[]{
            "com.xiaomi.mis"
    };

    private BluetoothPluginHelperService mPluginHelperService;
    private ContentObserver mSettingsObserver;
    private MultiFeatureManager.OnModuleInstalled mModuleInstalledCallback;
    private AudioManager mAudioManager;
    private PackageManager mPackageManager;
    private IMiuiHeadsetServicePlugin mPluginBinderProxy;
    private HeadsetBinder mBinder;
    private HandlerThread mThread;
    private HandlerThread mCameraThread;

    /**
     * The literal "DeviceIdCached" used throughout this class names this same preferences file.
     */
    private final String mPrefsName = "DeviceIdCached";
    /**
     * Device ids that count as supported in checkSupport and in the status fetch of
     * parseHfpAtCommand. It is a Vector, so adds from onCreate and updateSupportDeviceId and reads
     * on other threads are each synchronized per call.
     */
    private List mSupportDeviceId = new Vector();
    /**
     * Codec types 12 to 15 share one branch in buildCodecConfigWithRate, and restoreCodecConfig
     * tests the same literals; 16 (mMihcCodecId) has its own branch in both.
     */
    private final int mLhdcCodecIdV1 = 12;
    private final int mLhdcCodecIdV2 = 13;
    private final int mLhdcCodecIdV3 = 14;
    private final int mLhdcCodecIdV4 = 15;
    private final int mMihcCodecId = 16;

    private BluetoothHeadsetHandler mWorkHandler = null;
    private CameraHandler mCameraHandler = null;
    private SyncWorkHandler mSyncHandler = null;
    private HandlerThread mSyncWorkThread = null;
    private OneTrackHandler mOneTrackHandler = null;
    public HdAudioCodecManager mCodecConfigHelper = null;
    public boolean mHasFetchedStatusFromMma = false;
    /**
     * Keys are devices known to this service; handleConnectionStateChange uses membership to
     * decide on a status fetch, and onMmaStart walks the keys.
     */
    public HashMap<BluetoothDevice, Integer> mDeviceList = new HashMap<>();
    public CopyOnWriteArrayList mCallbacks = new CopyOnWriteArrayList();
    public HashMap<IMiuiHeadsetCallback, BluetoothDevice> mDeviceCache = new HashMap<>();
    private boolean mIsStarted = false;
    /**
     * Last wear state shown per device, used by the transition rules in showMiuiNotification; a
     * device missing from the map is entered there as 0.
     */
    private ConcurrentHashMap mPreWearStateList = new ConcurrentHashMap();
    private ServiceConnection mPluginServiceConnection = new PluginServiceConnection(this);
    public DeviceInfoCallback mProfileCallback = new BatteryInfoHandler(this);
    /**
     * Devices seen as connected by handleConnectionStateChange; a device is added on
     * STATE_CONNECTED and removed on STATE_DISCONNECTED.
     */
    public HashSet mConnectedDevices = new HashSet();
    private BroadcastReceiver mBroadcastReceiver = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private MiuiMMAService mMiuiMMAService = null;
    /**
     * Next anti-lost notification id; setDeviceInEarOrBoxStateInfo takes one on every call, and
     * getAntiLostState returns the current value for a device with no state.
     */
    private int mNextNotificationId = 10018;
    private final PhoneCapability mPhoneCapability = new PhoneCapability();
    private PermissionChecker mHeadsetHelper;
    /**
     * Device to AntiLostState, in a synchronized map because parsers, dump and the notification
     * paths all reach it; an entry is removed when its anti-lost notification is shown.
     */
    public Map mDeviceStateMap = Collections.synchronizedMap(new HashMap());
    /**
     * Device to notification id, filled lazily by getNotificationId.
     */
    private final Map mNotificationIds = Collections.synchronizedMap(new HashMap());
    /**
     * Device to the wall-clock millis at which its anti-lost timer started; drives the single
     * pending message 117 handled in addDelayMessage and removeDelayMessage.
     */
    private HashMap mDelayMessageList = new HashMap();
    /**
     * mLeAudioController is created lazily on several paths (onCreate and AT parsing), while
     * mLeAudioDeviceManager is created only in onCreate; most LE checks return false while the
     * manager is null.
     */
    private LeAudioManager mLeAudioController = null;
    public LeAudioStateManager mLeAudioDeviceManager = null;
    public ConnectionMonitor mNotificationHelper = null;

    private final String mFastConnectBondAction = "miui.bluetooth.FAST_CONNECT_DEVICE_BOND";
    private final String mFastConnectShowDialogKey = "fast_connect_show_dialog";
    private final String mZeroAddress = "00:00:00:00:00:00";
    private final String mFastConnectCurrentDeviceKey = "FAST_CONNECT_CURRENT_DEVICE";
    private final String mFastConnectPeerDeviceKey = "FAST_CONNECT_PEER_DEVICE";

    // Accessors used by the helper classes of this service.

    static BluetoothDevice lookupLeAudioMember(BluetoothHeadsetService service, BluetoothDevice device) {
        // Static bridges let the helper classes call private members and read or set the static
        // profile state; each one only forwards to the matching member or field.
        return service.findLeAudioMemberDevice(device);
    }

    static void initProfileProxiesOf(BluetoothHeadsetService service) {
        service.initProfileProxies();
    }

    static boolean checkGyrEnabled(BluetoothHeadsetService service, BluetoothDevice device) {
        return service.isGyrEnabled(device);
    }

    static void onXiaomiVendorEvent(BluetoothHeadsetService service, Intent intent) {
        service.handleXiaomiVendorEvent(intent);
    }

    static void onHfpAtCommand(BluetoothHeadsetService service, Intent intent) {
        service.parseHfpAtCommand(intent);
    }

    static void onConnectionStateChange(BluetoothHeadsetService service, BluetoothDevice device, int state) {
        service.handleConnectionStateChange(device, state);
    }

    static boolean requestIgnorePairDialog(BluetoothHeadsetService service, String address, String packageName) {
        return service.ignorePairDialog(address, packageName);
    }

    static boolean queryMiTws(BluetoothHeadsetService service, String address) {
        return service.isMiTws(address);
    }

    static void onUnbindPlugin(BluetoothHeadsetService service) {
        service.unbindPluginService();
    }

    static void onPhoneSpatialAudio(BluetoothHeadsetService service, boolean enabled) {
        service.phoneChangeHeadsetVirtualSurround(enabled);
    }

    static void onRemoveBleMmaDevice(BluetoothHeadsetService service, BluetoothDevice device) {
        service.removeBleMmaListDeviceInfo(device);
    }

    static void onRemoveConnectManager(BluetoothHeadsetService service, BluetoothDevice device) {
        service.removeConnectManager(device);
    }

    static void onRemoveLeAudioDevice(BluetoothHeadsetService service, BluetoothDevice device) {
        service.removeLeAudioDeviceInfo(device);
    }

    static void onSendHeadGyrCommand(BluetoothHeadsetService service, BluetoothDevice device, boolean enable) {
        service.sendHeadGyrCommand(device, enable);
    }

    static void onResendHeadsetSettings(BluetoothHeadsetService service, BluetoothDevice device) {
        service.resendHeadsetSettings(device);
    }

    static void onUpdateSupportDeviceId(BluetoothHeadsetService service) {
        service.updateSupportDeviceId();
    }

    static BluetoothDevice getCurrentDevice() {
        return sCurrentDevice;
    }

    static BluetoothA2dp getA2dpProxy() {
        return sBluetoothA2dp;
    }

    static boolean isA2dpReady() {
        return sA2dpReady;
    }

    static boolean isHeadsetReady() {
        return sHeadsetReady;
    }

    static BluetoothHeadset getHeadsetProxy() {
        return sBluetoothHeadset;
    }

    static BluetoothHidHost getHidHostProxy() {
        return sBluetoothHidHost;
    }

    static IMiuiHeadsetServicePlugin getPluginService() {
        return sPluginService;
    }

    static void setCurrentDevice(BluetoothDevice device) {
        sCurrentDevice = device;
    }

    static void setA2dpProxy(BluetoothA2dp a2dp) {
        sBluetoothA2dp = a2dp;
    }

    static void setA2dpReady(boolean ready) {
        sA2dpReady = ready;
    }

    static AudioManager getAudioManager(BluetoothHeadsetService service) {
        return service.mAudioManager;
    }

    static void setHeadsetReady(boolean ready) {
        sHeadsetReady = ready;
    }

    static HeadsetBinder getBinder(BluetoothHeadsetService service) {
        return service.mBinder;
    }

    static void setHeadsetProxy(BluetoothHeadset headset) {
        sBluetoothHeadset = headset;
    }

    static ServiceConnection getPluginServiceConnection(BluetoothHeadsetService service) {
        return service.mPluginServiceConnection;
    }

    static void setHidHostReady(boolean ready) {
        sHidHostReady = ready;
    }

    static BluetoothPluginHelperService getPluginHelperService(BluetoothHeadsetService service) {
        return service.mPluginHelperService;
    }

    static void setHidHostProxy(BluetoothHidHost hidHost) {
        sBluetoothHidHost = hidHost;
    }

    static HashMap getDelayMessageList(BluetoothHeadsetService service) {
        return service.mDelayMessageList;
    }

    static void setPluginService(IMiuiHeadsetServicePlugin plugin) {
        sPluginService = plugin;
    }

    static int getNextNotificationId(BluetoothHeadsetService service) {
        return service.mNextNotificationId;
    }

    static LeAudioManager getLeAudioController(BluetoothHeadsetService service) {
        return service.mLeAudioController;
    }

    static MiuiMMAService getMiuiMMAService(BluetoothHeadsetService service) {
        return service.mMiuiMMAService;
    }

    static PackageManager getPackageManager2(BluetoothHeadsetService service) {
        return service.mPackageManager;
    }

    static ConcurrentHashMap getPreWearStateList(BluetoothHeadsetService service) {
        return service.mPreWearStateList;
    }

    static SyncWorkHandler getSyncHandler(BluetoothHeadsetService service) {
        return service.mSyncHandler;
    }

    static IMiuiHeadsetServicePlugin accessPluginBinderProxy(BluetoothHeadsetService service) {
        return service.mPluginBinderProxy;
    }

    static BluetoothHeadsetHandler getWorkHandler(BluetoothHeadsetService service) {
        return service.mWorkHandler;
    }

    static PermissionChecker getHeadsetHelper(BluetoothHeadsetService service) {
        return service.mHeadsetHelper;
    }

    static void setHeadsetHelper(BluetoothHeadsetService service, PermissionChecker helper) {
        service.mHeadsetHelper = helper;
    }

    static PhoneCapability getPhoneCapability(BluetoothHeadsetService service) {
        return service.mPhoneCapability;
    }

    static void setPluginHelperService(BluetoothHeadsetService service, BluetoothPluginHelperService helperService) {
        service.mPluginHelperService = helperService;
    }

    static void setLeAudioController(BluetoothHeadsetService service, LeAudioManager controller) {
        service.mLeAudioController = controller;
    }

    static void setPluginBinderProxy(BluetoothHeadsetService service, IMiuiHeadsetServicePlugin proxy) {
        service.mPluginBinderProxy = proxy;
    }

    static boolean onAddConnectManager(BluetoothHeadsetService service, BluetoothDevice device, int flag, int count) {
        return service.addConnectManager(device, flag, count);
    }

    static boolean checkMiTwsDevice(BluetoothHeadsetService service, String address) {
        return service.checkIsMiTws(address);
    }

    static String getSupportInfoOf(BluetoothHeadsetService service, BluetoothDevice device) {
        return service.checkSupport(device);
    }

    static boolean isDeviceSavedOf(BluetoothHeadsetService service, BluetoothDevice device) {
        return service.isDeviceInfoCached(device);
    }

    static void onRefreshLeAudio(BluetoothHeadsetService service) {
        service.resetLeAudioState();
    }

    static void onClearLeaFetchPending(BluetoothHeadsetService service) {
        service.clearLeaFetchStatusPendingState();
    }

    static void onDeviceStateChange(BluetoothHeadsetService service, String state, BluetoothDevice device) {
        service.handleDeviceStateChange(state, device);
    }

    public static void onScheduleHeadTrack(BluetoothHeadsetService service, BluetoothDevice device, boolean enable) {
        service.scheduleHeadTrackSwitch(device, enable);
    }

    static String onGetRegionToken(BluetoothHeadsetService service, BluetoothDevice device) {
        return service.getRegionToken(device);
    }

    /**
     * state is a string flag: "1" asks for a disconnect, "true" turns the detail notification on
     * for a supported device, and any other value turns it off. Every exception is caught and
     * logged.
     */
    private void handleDeviceStateChange(String state, BluetoothDevice device) {
        try {
            if (device != null) {
                if (state != null && state.equals("1")) {
                    Log.d("BluetoothHeadsetService", "Receive messages about disconnected device.");
                    LeAudioManager leAudioController = mLeAudioController;
                    // The LE audio disconnect is tried first; the settings library disconnect runs
                    // only when there is no controller or disconnectLeAudio returns false.
                    if (leAudioController != null && leAudioController.disconnectLeAudio(device)) {
                        Log.d("BluetoothHeadsetService", "disconnect lea run");
                    } else {
                        Log.d("BluetoothHeadsetService", "Receive messages about disconnected device.");
                        // Each lookup below is null-checked, so a device unknown to the cached
                        // device manager is simply not disconnected.
                        LocalBluetoothManager localBluetoothManager = LocalBluetoothManager.getInstance(mBluetoothHeadsetService, null);
                        if (localBluetoothManager != null) {
                            Log.d("BluetoothHeadsetService", "localBluetoothManager != null");
                            CachedBluetoothDeviceManager cachedDeviceManager = localBluetoothManager.getCachedDeviceManager();
                            if (cachedDeviceManager != null) {
                                Log.d("BluetoothHeadsetService", "cachedDeviceManager != null");
                                CachedBluetoothDevice cachedDevice = cachedDeviceManager.findDevice(device);
                                if (cachedDevice != null) {
                                    Log.d("BluetoothHeadsetService", "cachedDevice != null");
                                    cachedDevice.disconnect();
                                }
                            }
                        }
                    }

                    // Message 112 goes out only for devices that have both the cached feature
                    // entry and the saved-id entry (isDeviceInfoCached).
                    if (mWorkHandler != null && isDeviceInfoCached(device)) {
                        Log.d("BluetoothHeadsetService", "device support send disconnect mma msg");
                        mWorkHandler.sendMessage(mWorkHandler.obtainMessage(112, device));
                    }
                } else {
                    // Needs both a non-empty checkSupport result and a state of "true"; "false",
                    // "0" or an unsupported device all cancel the notification instead.
                    boolean notificationEnabled = !TextUtils.isEmpty(checkSupport(device)) && "true".equals(state);
                    if (notificationEnabled) {
                        if (mWorkHandler != null) {
                            // The LE parameter update and message 120 both use the routed device,
                            // which is the connected LE device whenever an LE controller exists.
                            updateLeConnParams(getRoutedDevice(device), true, false);
                            mWorkHandler.sendMessage(mWorkHandler.obtainMessage(120, getRoutedDevice(device)));
                        }
                    } else {
                        DetailInfoNotification.cancelDetailNotification(mBluetoothHeadsetService, device);
                    }
                    // The switch state is saved in both branches, so a disabled or unsupported
                    // device records false.
                    DetailInfoNotification.saveSwitchStatus(mBluetoothHeadsetService, device, notificationEnabled);
                }
            } else {
                Log.d("BluetoothHeadsetService", "bluetoothDevice is null");
            }
        } catch (Exception e) {
            Log.d("BluetoothHeadsetService", "error" + e);
        }
    }

    /**
     * Posts a DeviceConnectionRunnable 100 ms later on the work handler; does nothing before
     * mWorkHandler exists.
     */
    private void scheduleHeadTrackSwitch(BluetoothDevice device, boolean enable) {
        Handler handler = mWorkHandler;
        if (handler != null) {
            handler.postDelayed(new DeviceConnectionRunnable(this, device, enable), 100L);
        }
    }

    /**
     * Example: region "IN" returns "INTL". Region "CN" or an empty region returns the stored TOKEN
     * unless the cloud entry for the device's id sets ota_server_phone, in which case "INTL" is
     * returned too.
     */
    private String getRegionToken(BluetoothDevice device) {
        String region = DeviceUtils2.getRegion();
        if (!TextUtils.isEmpty(region) && !region.equals("CN") || isMiTwsDeviceById(device)) {
            return "INTL";
        }
        // saveToken stores this value; startSilentOta treats an empty result as no token and
        // stops.
        return SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "TOKEN");
    }

    /**
     * The gyro command goes over BLE through sendVendorCommand type 29 when the device supports LE
     * audio and MMA runs over BLE; otherwise it is sent as an HFP vendor-specific result code with
     * the vendor AT prefix. Both paths need the HFP proxy to be ready.
     */
    private void sendHeadGyrCommand(BluetoothDevice device, boolean enable) {
        if (sHeadsetReady && sBluetoothHeadset != null) {
            String command;
            // The two command strings differ only in the byte before the closing FF;
            // receiveAtCommand matches the same two strings when the headset reports its state
            // back.
            if (enable) {
                command = "FF01020103020501FF";
            } else {
                command = "FF01020103020500FF";
            }
            Log.w("BluetoothHeadsetService", "headTracking send cmd  " + command + " @enable:" + enable);
            if (ifDeviceSupportLeAudio(device) && checkMmaConnectedOverBle(device)) {
                sendVendorCommand(29, command, getRoutedDevice(device));
            } else {
                Log.w("BluetoothHeadsetService",
                        "headTracking send cmd ret " + sBluetoothHeadset.sendVendorSpecificResultCode(device, "+XIAOMI", command));
            }
        } else {
            Log.e("BluetoothHeadsetService", "sendHeadsetGyrCmd mBluetoothHeadset is null");
        }
    }

    /**
     * Same as buildCodecConfigWithRate with customSampleRate -1, so the rate comes from hdMode or
     * from the capability itself.
     */
    private BluetoothCodecConfig buildCodecConfig(BluetoothA2dp bluetoothA2dp, int codecType, int hdMode, int codecPriority, BluetoothDevice bluetoothDevice) {
        return buildCodecConfigWithRate(bluetoothA2dp, codecType, hdMode, codecPriority, bluetoothDevice, -1);
    }

    /**
     * Walks the selectable capabilities in the device's codec status and builds a config for every
     * entry whose type equals codecType. A later matching entry replaces an earlier one, and no
     * match returns null. A customSampleRate other than -1 overrides the computed rate. Sample
     * rates are BluetoothCodecConfig bit flags: 1 is 44.1 kHz, 2 is 48 kHz, 8 is 96 kHz and 32 is
     * 192 kHz.
     */
    private BluetoothCodecConfig buildCodecConfigWithRate(BluetoothA2dp bluetoothA2dp, int codecType, int hdMode, int codecPriority, BluetoothDevice bluetoothDevice, int customSampleRate) {
        String logTag = "BluetoothHeadsetService";
        BluetoothCodecConfig config = null;

        BluetoothCodecStatus codecStatus = bluetoothA2dp.getCodecStatus(bluetoothDevice);
        if (codecStatus == null) {
            Log.d(logTag, "codecStatus is null");
            return null;
        }

        for (BluetoothCodecConfig codec : codecStatus.getCodecsSelectableCapabilities()) {
            if (codecType == codec.getCodecType()) {
                // For the four mLhdcCodecId types, hdMode picks the rate: 1 gives 96 kHz plus a
                // vendor-dependent codecSpecific1, 0 gives 48 kHz, 3 gives 44.1 kHz, 4 gives 192
                // kHz, and any other value keeps the capability's rate.
                if (codecType == this.mLhdcCodecIdV4 || codecType == this.mLhdcCodecIdV2 || codecType == this.mLhdcCodecIdV1 || codecType == this.mLhdcCodecIdV3) {
                    int sampleRate = codec.getSampleRate();
                    // The codec-specific values are longs narrowed to int here, so only their low
                    // 32 bits are set back on the new config.
                    int codecSpecific1 = (int) codec.getCodecSpecific1();
                    int codecSpecific2 = (int) codec.getCodecSpecific2();
                    int codecSpecific3 = (int) codec.getCodecSpecific3();
                    int codecSpecific4 = (int) codec.getCodecSpecific4();
                    if (hdMode == 1) {
                        codecSpecific1 = Constants.isMediaTekVendor() ? 32769 : 32770;
                        sampleRate = 8;
                    } else if (hdMode == 0) {
                        sampleRate = 2;
                    } else if (hdMode == 3) {
                        sampleRate = 1;
                    } else if (hdMode == 4) {
                        sampleRate = 32;
                    }

                    // When the device's OPEN_LL_STATE status is 1, codecSpecific4 is replaced
                    // outright by the constant below rather than combined with the capability's
                    // value.
                    if (BluetoothReflect.getSpecificCodecStatus(bluetoothDevice, "OPEN_LL_STATE") == 1) {
                        codecSpecific4 = 1543504000;
                    }

                    // A capability codecSpecific3 of 1 is sent as 0; all other values pass through
                    // unchanged.
                    if (codecSpecific3 == 1) {
                        codecSpecific3 = 0;
                    }

                    config = new BluetoothCodecConfig.Builder().setCodecType(codecType).setCodecPriority(codecPriority).setSampleRate(customSampleRate != -1 ? customSampleRate : sampleRate).setBitsPerSample(codec.getBitsPerSample()).setChannelMode(codec.getChannelMode()).setCodecSpecific1(codecSpecific1).setCodecSpecific2(codecSpecific2).setCodecSpecific3(codecSpecific3).setCodecSpecific4(codecSpecific4).build();
                    Log.d(logTag, "LHDC CodecConfig: sampleRate = " + sampleRate);
                } else if (codecType == this.mMihcCodecId) {
                    // For mMihcCodecId only hdMode 0 (48 kHz) and 1 (44.1 kHz) change the rate;
                    // the codec-specific values are copied unchanged.
                    int miHeadckSampleRate = codec.getSampleRate();
                    if (hdMode == 0) {
                        miHeadckSampleRate = 2;
                    } else if (hdMode == 1) {
                        miHeadckSampleRate = 1;
                    }

                    config = new BluetoothCodecConfig.Builder().setCodecType(codecType).setCodecPriority(codecPriority).setSampleRate(customSampleRate != -1 ? customSampleRate : miHeadckSampleRate).setBitsPerSample(codec.getBitsPerSample()).setChannelMode(codec.getChannelMode()).setCodecSpecific1(codec.getCodecSpecific1()).setCodecSpecific2(codec.getCodecSpecific2()).setCodecSpecific3(codec.getCodecSpecific3()).setCodecSpecific4(codec.getCodecSpecific4()).build();
                    Log.d(logTag, "MIHC CodecConfig: sampleRate = " + miHeadckSampleRate);
                } else if (codecType == 8) {
                    // For codec type 8, hdMode 1 or 0 also masks codecSpecific4 down to bit 0x1000
                    // alone; for example 0x1003 becomes 0x1000 and 0x0003 becomes 0. Any other
                    // hdMode keeps both the capability's rate and its value.
                    int aptxAdaptiveSampleRate = codec.getSampleRate();
                    long aptxAdaptiveCodecSpecific4 = codec.getCodecSpecific4();
                    if (hdMode == 1) {
                        aptxAdaptiveSampleRate = 8;
                        aptxAdaptiveCodecSpecific4 &= 0x1000L;
                    } else if (hdMode == 0) {
                        aptxAdaptiveSampleRate = 2;
                        aptxAdaptiveCodecSpecific4 &= 0x1000L;
                    }

                    config = new BluetoothCodecConfig.Builder().setCodecType(codecType).setCodecPriority(codecPriority).setSampleRate(customSampleRate != -1 ? customSampleRate : aptxAdaptiveSampleRate).setBitsPerSample(codec.getBitsPerSample()).setChannelMode(codec.getChannelMode()).setCodecSpecific1(codec.getCodecSpecific1()).setCodecSpecific2(codec.getCodecSpecific2()).setCodecSpecific3(codec.getCodecSpecific3()).setCodecSpecific4(aptxAdaptiveCodecSpecific4).build();
                } else {
                    // Any other codec is copied as reported, except for an optional
                    // customSampleRate.
                    config = new BluetoothCodecConfig.Builder().setCodecType(codecType).setCodecPriority(codecPriority).setSampleRate(customSampleRate != -1 ? customSampleRate : codec.getSampleRate()).setBitsPerSample(codec.getBitsPerSample()).setChannelMode(codec.getChannelMode()).setCodecSpecific1(codec.getCodecSpecific1()).setCodecSpecific2(codec.getCodecSpecific2()).setCodecSpecific3(codec.getCodecSpecific3()).setCodecSpecific4(codec.getCodecSpecific4()).build();
                }
            }

            // Logged for every capability, whether it matches or not.
            StringBuilder sb = new StringBuilder();
            sb.append("CodecsSelectable ");
            sb.append(codec.getCodecType());
            sb.append(" ");
            sb.append(codecType);
            Log.d(logTag, sb.toString());
        }

        return config;
    }

    /**
     * Schedules a silent OTA check one minute out on the sync handler. version_info must split on
     * '+' into exactly three parts; for example "a+b+c" gives versions[0] "a" as the current
     * version, and any other count stops here. It also stops when the region token is empty or
     * silentUpgradeConfig is neither "true" nor "forced".
     */
    private void startSilentOta(BluetoothDevice device) {
        Log.d("BluetoothHeadsetService", "startSilentOTA device:" + device);
        try {
            String silentConfig = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "silentUpgradeConfig" + device.getAddress());
            String versionInfo = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "version_info" + device.getAddress());
            String[] versions = versionInfo.split("\\+");
            mWorkHandler.getDeviceId(device.getAddress());
            Log.d("BluetoothHeadsetService", "currentVerionInfo: " + versionInfo);
            if (versions.length != 3) {
                Log.e("BluetoothHeadsetService", "versionInfo length error.");
                return;
            }
            String token = getRegionToken(device);
            if ("".equals(token)) {
                Log.d("BluetoothHeadsetService", "local token is empty.");
                return;
            }
            Log.d("BluetoothHeadsetService", "headset current version: " + versions[0]);
            if ("true".equals(silentConfig) || "forced".equals(silentConfig)) {
                // Message 119 with arg1 1 carries a ConfigCommand built from the three version
                // parts, the token and the routed device, delayed by 60000 ms.
                SyncWorkHandler syncHandler = this.mSyncHandler;
                syncHandler.sendMessageDelayed(syncHandler.obtainMessage(119, 1, 0,
                        new ConfigCommand(versions[1], versions[2], versions[0], token, getRoutedDevice(device))), 60000L);
            }
        } catch (Exception e) {
            // Any exception lands here, and nothing is scheduled.
            Log.e("BluetoothHeadsetService", "silentOta faild");
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored CSIP string "addrA#addrB" for the device and returns the device for addrA,
     * but only when there are at least two parts and the first two differ. Example:
     * "11:22:33:44:55:66#11:22:33:44:55:67" gives the ...:66 device. A single address or "X#X"
     * gives null, and an invalid address throws in getRemoteDevice and also yields null.
     */
    private BluetoothDevice findLeAudioMemberDevice(BluetoothDevice device) {
        String csipAddresses = SharedPrefsUtils.getDeviceString(mBluetoothHeadsetService, device.getAddress(), "DeviceIdCached", "CSIP_PREFIX");
        try {
            String[] addresses;
            if (!TextUtils.isEmpty(csipAddresses)) {
                addresses = csipAddresses.split("#");
            } else {
                addresses = null;
            }
            if (addresses != null && addresses.length > 1 && !addresses[0].equals(addresses[1])) {
                BluetoothDevice member = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addresses[0]);
                Log.d("BluetoothHeadsetService", "getLeAudioMemberDevice member is" + member);
                return member;
            }
            return null;
        } catch (Exception e) {
            Log.d("BluetoothHeadsetService", "error " + e);
            return null;
        }
    }

    /**
     * Runs only when the phone supports head tracking and the work handler exists; the switch
     * itself happens in ServiceEnableRunnable on the work thread.
     */
    private void switchPhoneHeadTrack(boolean enable) {
        if (this.mPhoneCapability.isHeadTrackSupported() && this.mWorkHandler != null) {
            Log.w("BluetoothHeadsetService", "switchPhoneHeadTrack  ===> " + enable);
            this.mWorkHandler.post(new ServiceEnableRunnable(this, enable));
        }
    }

    /**
     * Requests the HEADSET (1), A2DP (2) and HID_HOST (4) proxies with one shared listener.
     * Because the listener is static, only the first call in the process requests them. The
     * proxies arrive asynchronously, and the ready flags stay false until then. mBluetoothAdapter
     * must already be set, as onCreate does before calling this.
     */
    private void initProfileProxies() {
        try {
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                if (sProfileServiceListener == null) {
                    Log.d("BluetoothHeadsetService", "getProfileProxy");
                    sProfileServiceListener = new ProfileServiceListener(getApplicationContext());
                    mBluetoothAdapter.getProfileProxy(getApplicationContext(), sProfileServiceListener, 1);
                    mBluetoothAdapter.getProfileProxy(getApplicationContext(), sProfileServiceListener, 2);
                    mBluetoothAdapter.getProfileProxy(getApplicationContext(), sProfileServiceListener, 4);
                } else {
                    Log.e("BluetoothHeadsetService", "mProfileServiceListener exist");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the handler's stored gyro status for the address is exactly "1"; the handler
     * must exist, since it is used without a null check.
     */
    private boolean isGyrEnabled(BluetoothDevice bluetoothDevice) {
        String gyrStatus = this.mWorkHandler.getGyrStatus(bluetoothDevice.getAddress());
        Log.d("BluetoothHeadsetService", "gyrIsEnable " + gyrStatus);
        return gyrStatus != null && gyrStatus.equals("1");
    }

    /**
     * Does nothing when no callback was registered.
     */
    private void unregisterModuleInstalledCallback() {
        if (this.mModuleInstalledCallback != null) {
            MultiFeatureManager.getInstance(this).unRegisterCallback(this.mModuleInstalledCallback);
        }
    }

    /**
     * Handles vendor headset events whose command is the vendor AT prefix and whose first argument
     * is a String, passing them on to receiveAtCommand. Exceptions from that parser, including
     * those from a null args array, are caught and printed here.
     */
    private void handleXiaomiVendorEvent(Intent intent) {
        if (intent == null) {
            return;
        }
        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (device == null) {
            return;
        }
        if ("+XIAOMI".equals(intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD"))) {
            Object[] args = (Object[]) intent.getExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
            try {
                if (args[0] instanceof String) {
                    receiveAtCommand(device, args);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-shows the detail notification from the last known battery levels. It needs the HFP proxy
     * ready, the routed device HFP-connected (state 2) or MMA connected over BLE, the user's
     * switch on, and non-null levels; otherwise nothing happens.
     */
    private void resendHeadsetSettings(BluetoothDevice device) {
        try {
            if (sHeadsetReady && device != null) {
                BluetoothHeadset headset = sBluetoothHeadset;
                if (headset != null && (headset.getConnectionState(getRoutedDevice(device)) == 2 || checkMmaConnectedOverBle(device))
                        && DetailInfoNotification.getSwitchStatus(mBluetoothHeadsetService, device)) {
                    int[] levels = DetailInfoNotification.getBatteryLevels(device);
                    if (levels != null) {
                        DetailInfoNotification.showDetailNotification(mBluetoothHeadsetService, device, levels, false, checkMmaConnectedOverBle(device));
                    }
                }
            }
        } catch (Exception e) {
            Log.d("BluetoothHeadsetService", "Error: " + e);
        }
    }

    /**
     * Parses the vendor AT headset-settings frame. Its expected hex shape is "FF" + "01020101" +
     * body + "FF". The body starts with two header bytes, a length L and a zero, and holds L+1
     * bytes in total. The rest of the body is a chain of [len][type][value] entries. Flags, device
     * id and values are stored through the work handler, and follow-up messages are sent. Any
     * exception is caught and logged.
     */
    private void parseHfpAtCommand(Intent intent) {
        if (intent == null) {
            return;
        }
        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (device == null) {
            return;
        }
        if (!"+XIAOMI".equals(intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD"))) {
            return;
        }
        Object[] args = (Object[]) intent.getExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
        HeadsetConfig config = new HeadsetConfig();
        if (args != null) {
            try {
                // Only a single-argument event is parsed; events with any other number of
                // arguments are ignored.
                if (args.length == 1) {
                    boolean isExtendedMajorId = false;
                    String command = ((String) args[0]).toUpperCase();
                    // toUpperCase lets lower-case hex match. Strings shorter than 4 characters are
                    // rejected as well, so a bare "FF" never reaches substring.
                    if (!command.startsWith("FF") || !command.endsWith("FF") || command.length() < 4) {
                        Log.d("BluetoothHeadsetService", "not FF");
                        return;
                    }
                    // payload drops the leading and trailing FF; body then drops the 4-byte
                    // "01020101" prefix, which is 8 hex characters.
                    String payload = command.substring(2, command.length() - 2);
                    if (!payload.startsWith("01020101")) {
                        Log.d("BluetoothHeadsetService", "the at command is not the headset settings ");
                        return;
                    }
                    String body = payload.substring(8);
                    byte[] header = hexStringToBytes(body);
                    // Example: body "0300AABB" decodes to {0x03, 0x00, 0xAA, 0xBB}; header[1] is 0
                    // and (3+1)*2 = 8 equals the body's length, so the frame passes. header[0] is
                    // a signed byte, so a length byte above 0x7F can never match.
                    if (header[1] != 0 || (header[0] + 1) * 2 != body.length()) {
                        Log.d("BluetoothHeadsetService", "the at command is not the headset settings ");
                        return;
                    }
                    // Skipping four hex characters drops the two header bytes; what remains is the
                    // entry chain.
                    String tlvString = body.substring(4);
                    byte[] tlvBytes = hexStringToBytes(tlvString);
                    Log.d("BluetoothHeadsetService", "get at command " + tlvString);
                    // Split the payload into length/type/value entries.
                    HashSet<PacketInfo> packets = new HashSet<>();
                    int length;
                    // Each entry is [len][type][value], where len counts the type byte plus the
                    // value bytes. index points at the value, so len sits at index-2 and type at
                    // index-1, and the loop adds len+1 after each entry. Example: bytes 04 01 AA
                    // BB CC give len 4, type 1 and value AA BB CC; index then jumps from 2 to 7
                    // and the loop ends.
                    for (int index = 2; index <= tlvBytes.length - 1; index += length) {
                        length = tlvBytes[index - 2];
                        Log.e("BluetoothHeadsetService", "tlv " + length);
                        // Rejects an entry whose value would run past the last byte, since its
                        // last value byte is at index+len-2; the whole frame is dropped, including
                        // entries already read.
                        if (index + length - 2 > tlvBytes.length - 1) {
                            Log.e("BluetoothHeadsetService", "error the length flag is overflow");
                            return;
                        }
                        byte type = tlvBytes[index - 1];
                        // value has len slots but only len-1 bytes are copied, so its last slot
                        // stays zero. A len of 0 gives a negative copy length, which throws, and
                        // the outer catch logs it.
                        byte[] value = new byte[length];
                        System.arraycopy(tlvBytes, index, value, 0, length - 1);
                        packets.add(new PacketInfo(length, type, value));
                        length++;
                    }
                    // Entries were collected in a HashSet, so the switch visits them in no fixed
                    // order rather than in arrival order.
                    for (PacketInfo packet : packets) {
                        switch (packet.id) {
                            // Entry 1 carries three flag bytes, and each bit becomes one config
                            // flag; bit 7 of the first byte and bits 4 to 6 of the second are not
                            // read.
                            case 1: {
                                config.optionC = true;
                                byte[] data = packet.payload;
                                byte flags = data[0];
                                config.flagA = (flags & 1) != 0;
                                config.flagB = (flags & 2) != 0;
                                config.flagC = (flags & 4) != 0;
                                config.flagD = (flags & 8) != 0;
                                config.flagE = (flags & 0x10) != 0;
                                config.flagF = (flags & 0x20) != 0;
                                config.flagG = (flags & 0x40) != 0;
                                byte secondFlags = data[1];
                                config.flagI = (secondFlags & 1) != 0;
                                config.flagJ = (secondFlags & 2) != 0;
                                config.flagK = (secondFlags & 4) != 0;
                                config.flagL = (secondFlags & 8) != 0;
                                config.flagP = (secondFlags & 0x80) != 0;
                                byte thirdFlags = data[2];
                                config.flagQ = (thirdFlags & 1) != 0;
                                config.flagR = (thirdFlags & 2) != 0;
                                config.flagS = (thirdFlags & 4) != 0;
                                config.flagT = (thirdFlags & 8) != 0;
                                config.flagU = (thirdFlags & 0x10) != 0;
                                config.flagV = (thirdFlags & 0x20) != 0;
                                config.flagW = (thirdFlags & 0x40) != 0;
                                config.flagX = (thirdFlags & 0x80) != 0;
                                Log.d("BluetoothHeadsetService",
                                        " support " + config.flagA + config.flagB + config.flagC + config.flagD + config.flagE
                                        + config.flagF + config.flagG + config.flagI + config.flagJ + config.flagK + config.flagL
                                        + config.flagP + config.flagQ + config.flagR + config.flagS + config.flagT + config.flagU
                                        + config.flagX);
                                // flagQ (third byte, bit 0) is handed to the handler as its
                                // support flag.
                                mWorkHandler.updateSupportFlag(config.flagQ);
                                // flagV (third byte, bit 5) schedules a head-tracking switch 100
                                // ms later: forced off when the phone lacks head-tracking support,
                                // otherwise set to the stored gyro status.
                                if (config.flagV) {
                                    Log.d("BluetoothHeadsetService",
                                            device.getAddress() + " getGyrStatus is " + isGyrEnabled(device));
                                    if (!mPhoneCapability.isHeadTrackSupported()) {
                                        Log.w("BluetoothHeadsetService", " phone is not support headtrack algo");
                                        scheduleHeadTrackSwitch(device, false);
                                    } else {
                                        scheduleHeadTrackSwitch(device, isGyrEnabled(device));
                                    }
                                }
                                String currentId = mWorkHandler.getDeviceId(device.getAddress());
                                OneTrackHandler oneTrackHandler = this.mOneTrackHandler;
                                if (oneTrackHandler != null) {
                                    oneTrackHandler.sendMessage(oneTrackHandler.obtainMessage(120, 0, 0, device.getAddress()));
                                }
                                // flagP (second byte, bit 7) on a device not in the close-box
                                // silent-upgrade list starts startSilentOta. The exception is
                                // either of the two ids tested next while MMA runs over BLE.
                                if (config.flagP && !isSilentUpgradeDevice(device.getAddress())) {
                                    if (!"01011001".equals(currentId) && !"01011007".equals(currentId) || !checkMmaConnectedOverBle(device)) {
                                        startSilentOta(device);
                                    } else {
                                        Log.d("BluetoothHeadsetService", "L76 device LC3 enabled, disable auto upgrade");
                                    }
                                }
                                break;
                            }
                            // Entry 2 holds the device id parts: priority in byte 0, major id from
                            // bytes 1 to 3 (big-endian) and status from bytes 4 and 5
                            // (little-endian). Bytes are signed, so any byte of 0x80 or more adds
                            // a negative term. Example: 01 01 01 09 01 00 gives priority 1, codec
                            // 0x010109 (65801) and status 1.
                            case 2: {
                                config.optionD = true;
                                byte[] data = packet.payload;
                                config.codec = data[3] + data[2] * 256 + data[1] * 65536;
                                config.status = data[5] * 256 + data[4];
                                config.priority = data[0];
                                Log.d("BluetoothHeadsetService", "major id " + config.codec + " " + config.status + " at version" + config.priority);
                                break;
                            }
                            case 3:
                                Log.d("BluetoothHeadsetService", "The headset has more settings related interactive items.");
                                break;
                            case 5:
                                Log.d("BluetoothHeadsetService", "click headset");
                                break;
                            case 6:
                                Log.d("BluetoothHeadsetService", "voice wake up");
                                break;
                            case 7:
                                Log.d("BluetoothHeadsetService", "equalizer");
                                break;
                            case 8:
                                Log.d("BluetoothHeadsetService", "game mode");
                                break;
                            case 9:
                                Log.d("BluetoothHeadsetService", "compactness");
                                break;
                            // Entry 10's first value byte is the wear and anti-lost state; it is
                            // stored per device, fed to updateAntiLostState and, when the
                            // notification object exists, passed to it as well.
                            case 10: {
                                config.antiLostUpdated = true;
                                Log.d("BluetoothHeadsetService", "anti lost flag changed: " + (int) packet.payload[0]);
                                setDeviceInEarOrBoxStateInfo(device, packet.payload[0]);
                                updateAntiLostState(device, packet.payload[0]);
                                MiuiBluetoothNotification notification = mMiuiBluetoothNotification;
                                if (notification != null) {
                                    notification.showMiuiNoTificationForFitness(device, packet.payload[0]);
                                }
                                break;
                            }
                            // Entry 11 stores its first byte as a signed decimal string, so 0x2A
                            // gives "42" and 0x90 gives "-112", then tells listeners that the
                            // device info changed.
                            case 11: {
                                String value = config.reportedValue = String.valueOf(packet.payload[0]);
                                mWorkHandler.updateHeadsetValue(value, device.getAddress(), false);
                                mWorkHandler.notifyDeviceInfoChanged(device.getAddress());
                                break;
                            }
                            case 12:
                                mWorkHandler.updateSettingValue(device.getAddress(), String.valueOf(packet.payload[0]));
                                break;
                            case 13:
                                Log.d("BluetoothHeadsetService",
                                        "device: " + device + " WirelessMicroMode: " + (int) packet.payload[0]);
                                mWorkHandler.updateWirelessMicroMode(device.getAddress(), String.valueOf(packet.payload[0]));
                                break;
                            // Entry 32 is parsed exactly like entry 2 and also sets optionN; when
                            // both appear, whichever the HashSet yields last wins.
                            case 32: {
                                config.optionN = true;
                                Log.d("BluetoothHeadsetService", "New AT type 0x20 ");
                                config.optionD = true;
                                byte[] data = packet.payload;
                                config.codec = data[3] + data[2] * 256 + data[1] * 65536;
                                config.status = data[5] * 256 + data[4];
                                config.priority = data[0];
                                Log.d("BluetoothHeadsetService", "major id " + config.codec + " " + config.status + " at version" + config.priority);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    String deviceId = "";
                    // A device id is derived only when entry 2 or 32 was present and priority is 5
                    // or less.
                    if ((config.optionD || config.optionN) && config.priority <= 5) {
                        Log.d("BluetoothHeadsetService", "device id " + config.getDeviceId());
                        int majorId = config.codec;
                        switch (majorId) {
                            case 32:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                            case 65824:
                            case 65825:
                                isExtendedMajorId = true;
                                break;
                            default:
                                break;
                        }
                        // Major ids with bit 16 set and bit 20 clear, or one of the listed values,
                        // are formatted as six hex digits of the major id plus two of the status;
                        // for example 0x010109 with status 1 gives "01010901". Other ids use
                        // config.getDeviceId() and may create the LE audio controller.
                        if ((0x110000 & majorId) == 65536 || isExtendedMajorId) {
                            Locale locale = Locale.US;
                            deviceId = String.format(locale, "%06X", Integer.valueOf(majorId))
                                    + String.format(locale, "%02X", Integer.valueOf(config.status));
                            mWorkHandler.saveDeviceId(device.getAddress(), deviceId);
                        } else {
                            deviceId = config.getDeviceId();
                            mWorkHandler.saveDeviceId(device.getAddress(), deviceId);
                            if (AudioDeviceUtils.isInListL(deviceId) && LeAudioManager.isBapUnicastEnabled(mBluetoothHeadsetService) && mLeAudioController == null) {
                                mLeAudioController = LeAudioManager.getOrCreateInstance(mBluetoothHeadsetService, mWorkHandler);
                            }
                        }
                        // A pending message 160 is pulled forward: it is removed and sent again
                        // with no delay.
                        if (mWorkHandler.hasMessages(160)) {
                            Log.e("BluetoothHeadsetService", "remove MSG_SAVE_HID_DEVICE");
                            mWorkHandler.removeMessages(160);
                            mWorkHandler.sendMessage(mWorkHandler.obtainMessage(160));
                        }
                        // Messages 158 and 156 follow every derived id, and then a broadcast to
                        // the named package reports the device and its id.
                        mWorkHandler.sendMessage(mWorkHandler.obtainMessage(158, device));
                        mWorkHandler.sendMessage(mWorkHandler.obtainMessage(156, deviceId));
                        Intent updateIntent = new Intent();
                        updateIntent.setAction("com.drariro.service.onDeviceIdUpdate");
                        updateIntent.setPackage("com.drariro.service");
                        updateIntent.putExtra("device", device);
                        updateIntent.putExtra("deviceId", deviceId);
                        sendBroadcast(updateIntent);
                    }
                    // The feature string is saved and pushed to audio only under the same priority
                    // limit.
                    if (config.optionC && config.priority <= 5) {
                        Log.d("BluetoothHeadsetService", "feature " + config.toFlagString());
                        mWorkHandler.saveFeature(device, config.toFlagString());
                        sendDeviceIdToAudio(device);
                    }
                    // The first qualifying frame per connection fetches status: message 103 after
                    // 0 ms when A2DP is connected, else after 2000 ms. It also sets
                    // mHasFetchedStatusFromMma, which handleConnectionStateChange clears on the
                    // next non-LE connect. Unsupported ids instead get message 157 after 8000 ms,
                    // when the bluetooth_sn_state setting is 1 (its default here) and the id is
                    // non-empty.
                    if (mWorkHandler != null && !mHasFetchedStatusFromMma && !checkMmaConnectedOverBle(device)) {
                        Log.d("BluetoothHeadsetService", "deviceId " + deviceId);
                        List supportDeviceIds = mSupportDeviceId;
                        if (supportDeviceIds != null && supportDeviceIds.contains(deviceId)) {
                            Log.d("BluetoothHeadsetService",
                                    "revive at command of headset settings, fetch status of headset" + mSupportDeviceId);
                            long delay = isA2dpConnected(device) ? 0L : 2000L;
                            mWorkHandler.sendMessageDelayed(mWorkHandler.obtainMessage(103, 65535, 65535, getRoutedDevice(device)), delay);
                            mHasFetchedStatusFromMma = true;
                        } else if (Settings.Global.getInt(mBluetoothHeadsetService.getContentResolver(),
                                "bluetooth_sn_state", 1) == 1 && mWorkHandler != null && !TextUtils.isEmpty(deviceId)) {
                            mWorkHandler.sendMessageDelayed(mWorkHandler.obtainMessage(157, 65535, 65535, device), 8000L);
                        }
                    }
                    // This one id also gets message 155 with the device.
                    if ("01011301".equals(deviceId)) {
                        mWorkHandler.sendMessage(mWorkHandler.obtainMessage(155, device));
                    }
                }
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "process HFP AT cmd exception: " + e);
            }
        }
    }

    /**
     * state is a BluetoothProfile connection state; states other than disconnected and connected
     * are ignored.
     */
    private void handleConnectionStateChange(BluetoothDevice device, int state) {
        // On disconnect the device leaves mConnectedDevices. An LE audio device with MMA over BLE
        // then returns early, which keeps its notification and its connect-manager entry.
        if (state == BluetoothProfile.STATE_DISCONNECTED) {
            Log.e("BluetoothHeadsetService", "device " + device + " disconnected");
            if (device != null) {
                HashSet connectedDevices = mConnectedDevices;
                if (connectedDevices != null && connectedDevices.size() != 0 && mConnectedDevices.contains(device)) {
                    mConnectedDevices.remove(device);
                }
            }
            if (ifDeviceSupportLeAudio(device) && checkMmaConnectedOverBle(device)) {
                Log.d("BluetoothHeadsetService", "no need clear UI");
                return;
            }
            // For cached devices, MMA is disconnected (message 112) and the SPP entry is cleared,
            // unless a silent upgrade is enabled or MMA runs over BLE.
            if (device != null && mWorkHandler != null && isDeviceInfoCached(device)) {
                if (!isSilentUpgradeEnabled(device) && !checkMmaConnectedOverBle(device)) {
                    Log.d("BluetoothHeadsetService", "disconnect mma service with device");
                    mWorkHandler.sendMessage(mWorkHandler.obtainMessage(112, device));
                    updateSppListInfo(device, false);
                }
                // Only logs; the phone's head tracking is not switched here.
                if (isGyrEnabled(device)) {
                    Log.w("BluetoothHeadsetService", "detect gyrIsEnable, ignore switchPhoneHeadTrack");
                }
            }
            // Cleanup is keyed on the EDR counterpart from getEdrDeviceByLeDevice, so a disconnect
            // reported on an LE address clears the state stored under the EDR address.
            DetailInfoNotification.cancelDetailNotification(mBluetoothHeadsetService, getEdrDeviceByLeDevice(device));
            if (mWorkHandler != null && device != null) {
                BluetoothDevice edrDevice = getEdrDeviceByLeDevice(device);
                Log.d("BluetoothHeadsetService", "btDevice " + edrDevice);
                if (edrDevice != null) {
                    // The stored headset value and battery string are reset to empty for the EDR
                    // address.
                    mWorkHandler.updateHeadsetValue("", edrDevice.getAddress(), true);
                    mWorkHandler.updateBatteryInfo("", edrDevice, true);
                } else {
                    Log.e("BluetoothHeadsetService", "btDevice is null");
                }
            }
            // removeConnectManager keeps the entry while either CSIP member is still LE-connected.
            removeConnectManager(device);
        } else if (state == BluetoothProfile.STATE_CONNECTED) {
            Log.e("BluetoothHeadsetService", "device " + device + " connected");
            if (device != null) {
                HashSet connectedDevices = mConnectedDevices;
                if (connectedDevices != null && !connectedDevices.contains(device)) {
                    mConnectedDevices.add(device);
                }
            }
            // switchOpened needs the EDR device to pass checkSupport and to have its
            // detail-notification switch on.
            boolean switchOpened = !TextUtils.isEmpty(checkSupport(getEdrDeviceByLeDevice(device)))
                    && DetailInfoNotification.getSwitchStatus(mBluetoothHeadsetService, getEdrDeviceByLeDevice(device));
            Log.d("BluetoothHeadsetService", " switchOfNotifiIsOpend is " + switchOpened);
            LeAudioStateManager leAudioDeviceManager;
            // LE-capable devices hand the HFP change to the LE state manager. Others reset
            // mHasFetchedStatusFromMma and, when the device is cached and is either in mDeviceList
            // or has the switch on, fetch status with message 102. The delay is 0 ms with A2DP
            // connected and 2000 ms otherwise.
            if (ifDeviceSupportLeAudio(device) && (leAudioDeviceManager = mLeAudioDeviceManager) != null) {
                leAudioDeviceManager.onHfpStateChanged(device);
            } else {
                Log.d("BluetoothHeadsetService", "not support le audio");
                mHasFetchedStatusFromMma = false;
                if (mWorkHandler != null && isDeviceInfoCached(device)) {
                    HashMap deviceList = this.mDeviceList;
                    if (deviceList != null && deviceList.keySet() != null && this.mDeviceList.keySet().contains(device) || switchOpened) {
                        long delay = isA2dpConnected(device) ? 0L : 2000L;
                        Log.d("BluetoothHeadsetService", "a2dp status: " + isA2dpConnected(device));
                        mWorkHandler.sendMessageDelayed(mWorkHandler.obtainMessage(102, 65535, 65535, device), delay);
                        mHasFetchedStatusFromMma = true;
                    }
                }
            }
            // Every connect registers the device with flag 0 and count 0; a false result from a
            // missing notification object is ignored.
            addConnectManager(device, 0, 0);
        }
    }

    /**
     * Forwards the SPP MMA channel state to the LE state manager; ignored when the manager does
     * not exist.
     */
    private void updateSppListInfo(BluetoothDevice device, boolean connected) {
        if (device == null) {
            Log.e("BluetoothHeadsetService", "updateSppListInfo device null");
            return;
        }
        LeAudioStateManager leAudioDeviceManager = this.mLeAudioDeviceManager;
        if (leAudioDeviceManager != null) {
            leAudioDeviceManager.updateSppMmaChannel(device, connected);
        }
    }

    /**
     * Adds cloud-listed ids for this product, meaning entries whose products contain "[ALL]" or
     * this product device, to mSupportDeviceId. Domestic ids are added when the region is CN or
     * empty, and international ones on an international build. Nothing is cleared first, so
     * repeated calls can add an id twice, which contains() tolerates. Bad JSON stops the scan but
     * keeps the ids read so far.
     */
    private void updateSupportDeviceId() {
        Log.d("BluetoothHeadsetService", "updateSupportDeviceId");
        List domesticIds = new Vector();
        List internationalIds = new Vector();

        try {
            JSONArray deviceInfos = new JSONArray(MultiFeatureManager.getInstance(this).getDeviceInfo());

            for (int index = 0; index < deviceInfos.length(); ++index) {
                JSONObject deviceInfo = deviceInfos.getJSONObject(index);
                String products = deviceInfo.optString("products");
                if (products.contains("[ALL]") || products.contains(DeviceUtils2.getProductDevice())) {
                    if (deviceInfo.optBoolean("international")) {
                        internationalIds.add(deviceInfo.optString("deviceId"));
                    } else {
                        domesticIds.add(deviceInfo.optString("deviceId"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String region = DeviceUtils2.getRegion();
        if ("CN".equals(region) || TextUtils.isEmpty(region)) {
            this.mSupportDeviceId.addAll(domesticIds);
        }

        if (Constants.isInternationalBuild) {
            this.mSupportDeviceId.addAll(internationalIds);
        }
    }

    /**
     * Decodes two hex characters per byte; for example "0AFF" gives {0x0A, (byte) 0xFF}, and 0xFF
     * reads back as -1. An odd length is logged, and the loop then reads past the end on the final
     * character and throws StringIndexOutOfBoundsException. Non-hex characters throw
     * NumberFormatException.
     */
    public static byte[] hexStringToBytes(String hex) {
        int length = hex.length() / 2;
        if (length * 2 != hex.length()) {
            Log.e("BluetoothHeadsetService", "Hex string must have an even number of digits");
        }

        byte[] bytes = new byte[length];

        for (int index = 0; index < hex.length(); index += 2) {
            bytes[index / 2] = (byte) Integer.parseInt(hex.substring(index, index + 2), 16);
        }

        return bytes;
    }

    /**
     * Delegates to the notification object's connect manager; false means that no notification
     * object exists, not that the add failed.
     */
    private boolean addConnectManager(BluetoothDevice device, int flag, int count) {
        Log.d("BluetoothHeadsetService", "addConnectManager flag = " + flag + "count = " + count);
        MiuiBluetoothNotification notification = mMiuiBluetoothNotification;
        if (notification == null) {
            Log.d("BluetoothHeadsetService", "addConnectManager: mMiuiBluetoothNotification is null.");
            return false;
        }
        notification.addConnectManager(device, flag, count);
        return true;
    }

    /**
     * For a package in sIgnorePairPackages, records the current time in the
     * fast_connect_show_dialog Global setting and broadcasts the fast-connect bond action to the
     * Bluetooth package for all users, with the address as both current and peer device, then
     * returns true. Any other package, or an exception, returns false. An address other than all
     * zeros is only logged.
     */
    private boolean ignorePairDialog(String address, String packageName) {
        try {
            if (!"00:00:00:00:00:00".equals(address)) {
                Log.e("BluetoothHeadsetService", "ignorePairDialog: Should not be here : deviceAddress: " + address);
            }

            for (String ignoredPackage : sIgnorePairPackages) {
                if (ignoredPackage.equals(packageName)) {
                    Settings.Global.putLong(getContentResolver(), "fast_connect_show_dialog", System.currentTimeMillis());
                    Intent intent = new Intent("miui.bluetooth.FAST_CONNECT_DEVICE_BOND");
                    intent.putExtra("FAST_CONNECT_CURRENT_DEVICE", address);
                    intent.putExtra("FAST_CONNECT_PEER_DEVICE", address);
                    intent.putExtra("android.intent.extra.PACKAGE_NAME", "com.xiaomi.bluetooth");
                    intent.setPackage("com.android.bluetooth");
                    sendBroadcastAsUser(intent, UserHandle.ALL);
                    Log.d("BluetoothHeadsetService", "ignorePairDialog:" + address);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("BluetoothHeadsetService", "ignorePairDialog: Should not be here : deviceAddress: " + address);
        return false;
    }

    /**
     * Runs InitServiceTask on a new plain thread; onCreate calls this as its last step.
     */
    private void startWorkerThread() {
        (new Thread(new InitServiceTask(this))).start();
    }

    /**
     * Returns false until the A2DP proxy is marked ready.
     */
    private boolean isA2dpConnected(BluetoothDevice device) {
        if (sA2dpReady) {
            BluetoothA2dp a2dp = sBluetoothA2dp;
            if (a2dp != null && device != null && a2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reaches the handler through the static running instance and does nothing when the service or
     * handler is missing or the handler has no deviceManager. It returns nothing; key and value
     * are passed to MmaCommandTools2.getDeviceConfig.
     */
    private static void getDeviceCommonConfig(BluetoothDevice device, String key, String value) {
        try {
            BluetoothHeadsetService service = mBluetoothHeadsetService;
            if (service == null) {
                Log.e("BluetoothHeadsetService", "getDeviceCommonConfig service is null");
                return;
            }
            BluetoothHeadsetHandler handler = service.mWorkHandler;
            if (handler != null) {
                BluetoothDeviceExt deviceExt = handler.getDeviceExt(device);
                MmaCommandTools2 fetcher = handler.deviceManager;
                if (fetcher != null) {
                    fetcher.getDeviceConfig(deviceExt, key, value);
                }
            }
        } catch (Exception e) {
            Log.e("BluetoothHeadsetService", "getDeviceCommonConfig: ", e);
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an activity; returns false when no activity handles VOICE_COMMAND.
     */
    private boolean activateVoiceRecognition() {
        Intent intent = new Intent("android.intent.action.VOICE_COMMAND");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getApplicationContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("BluetoothHeadsetService", "activateVoiceRecognition, failed due to activity not found for " + intent);
            return false;
        }
    }

    /**
     * Only one message 117 is queued at a time: it is sent when the map is empty, while later
     * devices only record their start time, and removeDelayMessage re-arms the timer for the
     * longest-waiting device. A device already in the map keeps its first time, and delayMillis is
     * used only when the message is actually sent.
     */
    private void addDelayMessage(BluetoothDevice device, int delayMillis) {
        if (mDelayMessageList.isEmpty()) {
            Log.d("BluetoothHeadsetService", "addDelayMessage: mDelayMessageList is null");
            mWorkHandler.sendMessageDelayed(mWorkHandler.obtainMessage(117, device), delayMillis);
            mDelayMessageList.put(device, System.currentTimeMillis());
        } else if (!mDelayMessageList.containsKey(device)) {
            Log.d("BluetoothHeadsetService", "addDelayMessage: mDelayMessageList is not exist this device");
            mDelayMessageList.put(device, System.currentTimeMillis());
        }
        Log.d("BluetoothHeadsetService", "addDelayMessage: mDelayMessageList exit this device");
    }

    /**
     * True when a saved device id exists for the address in DeviceIdCached, falling back to the
     * HEADSET_DEVICE_ID_INFO file; unlike checkIsMiTws, it does not test the id against the
     * supported lists.
     */
    private boolean isMiTws(String address) {
        String deviceId = "";
        try {
            if (!TextUtils.isEmpty(address)) {
                deviceId = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "saved" + address);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "HEADSET_DEVICE_ID_INFO", "saved" + address);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("BluetoothHeadsetService", "isMiTWS: deviceId = " + deviceId);
        return !TextUtils.isEmpty(deviceId);
    }

    private boolean isPluginDeviceSupport(String deviceId) {
        return MultiFeatureManager.getInstance(this).isPluginDeviceSupport(deviceId);
    }

    /**
     * Returns the change_codec flag of the first cloud entry that matches this product and the id
     * and has a supported feature; false when nothing matches or the JSON is bad.
     */
    private boolean isSupportedByCloudInfo(String deviceId) {
        try {
            JSONArray deviceInfos = new JSONArray(MultiFeatureManager.getInstance(this).getDeviceInfo());
            for (int index = 0; index < deviceInfos.length(); index++) {
                JSONObject deviceInfo = deviceInfos.getJSONObject(index);
                String products = deviceInfo.optString("products");
                if ((products.contains("[ALL]") || products.contains(DeviceUtils2.getProductDevice()))
                        && deviceId.equals(deviceInfo.optString("deviceId"))
                        && MultiFeatureManager.getInstance(this).isSupportedFeature(deviceId)) {
                    return deviceInfo.optBoolean("change_codec");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same lookup as isSupportedByCloudInfo, but for the device's handler-stored id and returning
     * ota_server_phone; false for a null device, a missing handler or an empty id.
     */
    private boolean isMiTwsDeviceById(BluetoothDevice device) {
        try {
            String deviceId = "";
            if (device != null) {
                BluetoothHeadsetHandler handler = mWorkHandler;
                if (handler != null) {
                    deviceId = handler.getDeviceId(device.getAddress());
                }
            }
            if (!TextUtils.isEmpty(deviceId)) {
                JSONArray deviceInfos = new JSONArray(MultiFeatureManager.getInstance(this).getDeviceInfo());
                for (int index = 0; index < deviceInfos.length(); index++) {
                    JSONObject deviceInfo = deviceInfos.getJSONObject(index);
                    String products = deviceInfo.optString("products");
                    if ((products.contains("[ALL]") || products.contains(DeviceUtils2.getProductDevice()))
                            && deviceId.equals(deviceInfo.optString("deviceId"))
                            && MultiFeatureManager.getInstance(this).isSupportedFeature(deviceId)) {
                        return deviceInfo.optBoolean("ota_server_phone");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Like isMiTws, but also requires isDeviceSupported to accept the saved id.
     */
    private boolean checkIsMiTws(String address) {
        String deviceId = "";
        try {
            if (!TextUtils.isEmpty(address)) {
                deviceId = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "saved" + address);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "HEADSET_DEVICE_ID_INFO", "saved" + address);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("BluetoothHeadsetService", "checkIsMiTWS: deviceId = " + deviceId);
        if (!TextUtils.isEmpty(deviceId) && isDeviceSupported(deviceId)) {
            Log.d("BluetoothHeadsetService", "checkIsMiTWS: return true.");
            return true;
        }
        return false;
    }

    /**
     * Turned on by raising this tag's log level to VERBOSE; it makes isDeviceSupported rely on
     * cloud info alone and skips the settings-based gates in checkSupport.
     */
    private boolean isPluginDebugMode() {
        return Log.isLoggable("MiuiBluetoothPluginTest", Log.VERBOSE);
    }

    /**
     * Returns "deviceId,feature" when the headset is allowed, else "". Checks run in order. A
     * handler-stored id must exist, and the feature must be non-empty unless
     * AudioDeviceUtils.isInListK accepts the id. The cloud-debug tag returns at once, and
     * otherwise the id must be in mSupportDeviceId. Outside plugin debug mode the settings gates
     * come next, and last the plugin manager may accept it. Example: id "01010901" with feature
     * "F" gives "01010901,F".
     */
    private String checkSupport(BluetoothDevice device) {
        try {
            String twsFeatureEnable = Settings.Global.getString(mBluetoothHeadsetService.getContentResolver(),
                    "mi_tws_hs_feature_enable");
            String tws01FeatureEnable = Settings.Global.getString(mBluetoothHeadsetService.getContentResolver(),
                    "mi_tws01_hs_feature_enable");
            String twsDeviceIdList = Settings.Global.getString(mBluetoothHeadsetService.getContentResolver(),
                    "mi_tws_deviceid_list_hs_feature_enable");
            String tws01DeviceIdList = Settings.Global.getString(mBluetoothHeadsetService.getContentResolver(),
                    "mi_tws01_deviceid_list_hs_feature_enable");
            boolean cloudDebug = Log.isLoggable("MiuiFCServiceTest", Log.VERBOSE);
            if (mMiuiMMAService == null) {
                mMiuiMMAService = MiuiMMAService.getInstance();
            }
            String deviceId = mWorkHandler.getDeviceId(device.getAddress());
            String feature = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "feature" + device.getAddress());
            Log.d("BluetoothHeadsetService", "[checkSupport] info = " + deviceId + " feature = " + feature + " device:" + device);
            if (TextUtils.isEmpty(deviceId)) {
                Log.e("BluetoothHeadsetService", "[checkSupport] headset does not report AT fetuares");
                return "";
            }
            if (TextUtils.isEmpty(feature) && !AudioDeviceUtils.isInListK(deviceId)) {
                return "";
            }
            String supportInfo = deviceId + "," + feature;
            if (cloudDebug) {
                Log.d("BluetoothHeadsetService", "open cloud debug model! ");
                return supportInfo;
            }
            if (!mSupportDeviceId.contains(deviceId)) {
                Log.d("BluetoothHeadsetService", "[checkSupport] headset mSupportDeviceId not support");
                return "";
            }
            Log.d("BluetoothHeadsetService",
                    "[checkSupport] " + device + " " + twsFeatureEnable + " " + tws01FeatureEnable + " " + cloudDebug + "  " + supportInfo);
            if (!isPluginDebugMode()) {
                // These three ids are decided only by their feature-enable setting being "true"
                // and never reach the id-list or plugin checks.
                if ("0201010000".equals(deviceId)) {
                    if ("true".equals(twsFeatureEnable)) {
                        return supportInfo;
                    }
                    return "";
                }
                if ("01010402".equals(deviceId) || "01010600".equals(deviceId)) {
                    if ("true".equals(tws01FeatureEnable)) {
                        return supportInfo;
                    }
                    return "";
                }
                if (isDeviceIdInList(deviceId, twsDeviceIdList)) {
                    return supportInfo;
                }
                if (isDeviceIdInList(deviceId, tws01DeviceIdList)) {
                    return supportInfo;
                }
            } else {
                Log.d("BluetoothHeadsetService", "[checkSupport] plugin debug mode");
            }
            if (isPluginDeviceSupport(deviceId)) {
                return supportInfo;
            }
            Log.d("BluetoothHeadsetService", "checkSupport headset cloud data check failed");
            return "";
        } catch (Exception e) {
            Log.d("BluetoothHeadsetService", "error : " + e);
            return "";
        }
    }

    private void unbindPluginService() {
        try {
            // Unbinding happens only while a plugin is bound; sPluginService is cleared in every
            // case.
            if (sPluginService != null && mPluginServiceConnection != null) {
                Log.d("BluetoothHeadsetService", "unbind plugin bt service");
                unbindService(mPluginServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sPluginService = null;
    }

    /**
     * Reads SPACE_SOUND_STATE for the active A2DP device, and bit 1 of its first byte decides
     * whether anything happens. Example: "0A" has bits 1 and 3 set, so message 116 with type 29
     * and value "09" is sent, while "02" sends "01". When enabled is false, FlagUpdateRunnable is
     * posted as well. A LENGTH_LONG Toast then informs the user.
     */
    private void phoneChangeHeadsetVirtualSurround(boolean enabled) {
        try {
            Log.d("BluetoothHeadsetService", "phone is change virtual surround, change headset state " + enabled);
            BluetoothDevice device = getActiveA2dpDevice();
            if (device != null && mWorkHandler != null) {
                String spaceSoundState = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached",
                        "SPACE_SOUND_STATE" + device.getAddress());
                Log.d("BluetoothHeadsetService", "get headset's spatial audio. " + spaceSoundState);
                if (TextUtils.isEmpty(spaceSoundState)) {
                    return;
                }
                byte[] stateBytes = hexStringToBytes(spaceSoundState);
                if ((stateBytes[0] & 2) == 0) {
                    Log.d("BluetoothHeadsetService", "phone is support spatial audio");
                    return;
                }
                Log.d("BluetoothHeadsetService", "phone's spatial audio already turn on, set headset turn off.");
                if (!enabled) {
                    mWorkHandler.post(new FlagUpdateRunnable(this, stateBytes));
                }
                mWorkHandler.sendMessage(mWorkHandler.obtainMessage(116,
                        new DeviceRecord(29, (stateBytes[0] & 8) == 0 ? "01" : "09", device)));
                Toast.makeText(this, R.string.miheadset_spatial_audio_change_to_phone, 1).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BluetoothHeadsetService", "phoneChangeHeadsetVirtualSurround error " + e);
        }
    }

    private void removeConnectManager(BluetoothDevice device) {
        Log.d("BluetoothHeadsetService", "removeConnectManager device = " + device);
        if (mMiuiBluetoothNotification == null) {
            Log.d("BluetoothHeadsetService", "removeConnectManager: mMiuiBluetoothNotification is null.");
            return;
        }
        // isLeaConnected with binaural false is true when either CSIP member is LE-connected, so
        // the entry is removed only after both are gone.
        if (!isLeaConnected(device, false)) {
            mMiuiBluetoothNotification.removeConnectManager(device);
        } else {
            Log.d("BluetoothHeadsetService", "removeConnectManager: The other earphone is also connected.");
        }
    }

    /**
     * True only when the device has a stored id, appears in the close-box silent-upgrade list, and
     * has a silentUpgradeConfig of "true" in any letter case; "forced" does not count here.
     */
    private boolean isSilentUpgradeEnabled(BluetoothDevice device) {
        if (device != null && !TextUtils.isEmpty(mWorkHandler.getDeviceId(device.getAddress())) && isSilentUpgradeDevice(device.getAddress())) {
            BluetoothHeadsetService service = mBluetoothHeadsetService;
            if (service != null) {
                return "true".equalsIgnoreCase(SharedPrefsUtils.getStringPref(service, "DeviceIdCached",
                        "silentUpgradeConfig" + device.getAddress()));
            }
        }
        return false;
    }

    /**
     * Parses frames whose first or last byte is 0xFF. With bytes 1 to 4 equal to 01 02 01 02, byte
     * 5 is a length that must equal the payload size plus one, and type 1 carries scan-record data
     * with battery levels and a silent-upgrade trigger. With 01 02 but other bytes in 3 and 4, the
     * hex string is matched against head-tracking, LE audio and address commands. Exceptions
     * propagate to the calling vendor-event handler, which catches them.
     */
    private void receiveAtCommand(BluetoothDevice device, Object[] args) {
        String command = (String) args[0];
        byte[] bytes = BluetoothUtil.hexStringToBytes(command);
        Log.d("BluetoothHeadsetService", "receiveAtCommand arguments: " + args[0] + ", bytes: " + BluetoothUtil.toHexString(bytes));
        // BluetoothUtil.hexStringToBytes may return null, which is checked here; & 0xff reads each
        // byte as unsigned.
        if (bytes != null && ((bytes[0] & 0xff) == 255 || (bytes[bytes.length - 1] & 0xff) == 255)) {
            if (bytes.length < 7) {
                return;
            }
            if ((bytes[1] & 0xff) == 1 && (bytes[2] & 0xff) == 2) {
                if ((bytes[3] & 0xff) == 1 && (bytes[4] & 0xff) == 2) {
                    int dataLength = bytes[5] & 0xff;
                    int type = bytes[6] & 0xff;
                    // Example: a 10-byte frame has 2 payload bytes (10 - 8), so byte 5 must be 3.
                    if (dataLength - 1 != bytes.length - 8) {
                        Log.e("BluetoothHeadsetService",
                                "AT data length: " + dataLength + ", type: " + type + ", AT length: " + bytes.length);
                        return;
                    }
                    if (type == 1) {
                        // trimmed copies bytes 7 through length-2, dropping the header and the
                        // closing byte.
                        int trimmedLength = bytes.length - 8;
                        byte[] trimmed = new byte[trimmedLength];
                        for (int index = 0; index < trimmedLength; index++) {
                            trimmed[index] = bytes[index + 7];
                        }
                        Log.d("BluetoothHeadsetService", "The trimmed AtCommand rowBytes: " + BluetoothUtil.toHexString(trimmed));
                        if (trimmedLength <= 14) {
                            return;
                        }
                        // The payload is parsed as a BLE scan record, and the service data for
                        // HEADSET_SERVICE_UUID must be longer than 14 bytes because indices up to
                        // 14 are read.
                        byte[] serviceData = android.bluetooth.le.ScanRecord.parseFromBytes(trimmed).getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
                        if (serviceData == null || serviceData.length <= 14) {
                            return;
                        }
                        Log.d("BluetoothHeadsetService", "The trimmed AtCommand serviceData: " + BluetoothUtil.toHexString(serviceData));
                        String silentConfig = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached",
                                "silentUpgradeConfig" + device.getAddress());
                        String deviceId = mWorkHandler.getDeviceId(device.getAddress());
                        String onlineVersionCode = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached",
                                "lastOnlineVersionCode" + device.getAddress());
                        String currentVersionCode = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached",
                                "version_code" + device.getAddress());
                        int onlineVersion;
                        int currentVersion;
                        // Version codes are parsed as ints only when both are present; otherwise
                        // both are 0, the currentVersion < onlineVersion test fails and no upgrade
                        // starts. Example: current "5" and online "7" qualify.
                        if (!onlineVersionCode.isEmpty() && !currentVersionCode.isEmpty()) {
                            onlineVersion = Integer.parseInt(onlineVersionCode);
                            currentVersion = Integer.parseInt(currentVersionCode);
                        } else {
                            onlineVersion = 0;
                            currentVersion = 0;
                        }
                        // Starts the stored upgrade when serviceData[4] has bits 1 and 2 clear,
                        // the config is "true", an id exists, the device is on the silent list and
                        // a newer online version is stored; all four last-online values must be
                        // non-empty.
                        if ((serviceData[4] & 6) == 0 && "true".equals(silentConfig) && !deviceId.isEmpty() && isSilentUpgradeDevice(device.getAddress())
                                && currentVersion < onlineVersion) {
                            Log.d("BluetoothHeadsetService", "close headset box. start silent upgrade");
                            String lastVersionCode = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached",
                                    "lastOnlineVersionCode" + device.getAddress());
                            String lastVersion = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached",
                                    "lastOnlineVerion" + device.getAddress());
                            String lastUrl = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached",
                                    "lastOnlineUrl" + device.getAddress());
                            String lastMessage = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached",
                                    "lastOnlineMessage" + device.getAddress());
                            if (!lastVersionCode.isEmpty() && !lastVersion.isEmpty() && !lastUrl.isEmpty() && !lastMessage.isEmpty()) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("OnlineVersion", lastVersion);
                                    object.put("OnlineVersionCode", lastVersionCode);
                                    BluetoothDeviceExt deviceExt = mWorkHandler.getDeviceExt(device);
                                    mWorkHandler.startOta(deviceExt, lastUrl, lastMessage, object.toString());
                                } catch (Exception e) {
                                    Log.e("BluetoothHeadsetService", "error " + e);
                                }
                            }
                        }
                        // The battery string is "b13,b12,b14" built from those service-data bytes
                        // read unsigned; for example 0x64, 0x50 and 0x5A at indices 13, 12 and 14
                        // give "100,80,90".
                        int[] batteryLevels = {serviceData[13] & 0xff, serviceData[12] & 0xff, serviceData[14] & 0xff};
                        Log.d("BluetoothHeadsetService", "AT bettery 1: " + batteryLevels[0] + "2: " + batteryLevels[1] + "3: " + batteryLevels[2]);
                        StringBuilder builder = new StringBuilder().append(batteryLevels[0]).append(",").append(batteryLevels[1]).append(",")
                                .append(batteryLevels[2]);
                        BluetoothHeadsetHandler handler = mWorkHandler;
                        if (handler != null) {
                            handler.updateBatteryInfo(builder.toString(), device, false);
                            mWorkHandler.notifyDeviceInfoChanged(device.getAddress());
                        }
                    }
                } else {
                    // Exact head-tracking state reports update the stored state, notify listeners
                    // and mirror the state on the phone; without a handler, the checks fall
                    // through to the later ones.
                    if (!TextUtils.isEmpty(command) && command.equals("FF01020103020500FF")) {
                        BluetoothHeadsetHandler handler = mWorkHandler;
                        if (handler != null) {
                            handler.setHeadTrackState(device.getAddress(), false);
                            mWorkHandler.notifyHeadTrackChanged(device.getAddress(), false);
                            switchPhoneHeadTrack(false);
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(command) && command.equals("FF01020103020501FF")) {
                        BluetoothHeadsetHandler handler = mWorkHandler;
                        if (handler != null) {
                            handler.setHeadTrackState(device.getAddress(), true);
                            mWorkHandler.notifyHeadTrackChanged(device.getAddress(), true);
                            switchPhoneHeadTrack(true);
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(command) && command.startsWith("FF01020103") && mWorkHandler != null && command.endsWith("FF")
                            && command.length() >= 16) {
                        // In hex-character terms, opcode is byte 6 (characters 12 and 13),
                        // subOpcode is byte 5 (characters 10 and 11), and data starts at character
                        // 14.
                        String opcode = command.substring(12, 14);
                        String subOpcode = command.substring(10, 12);
                        // Opcode 0D enables LE audio for the device when byte 7 is 01 and disables
                        // it otherwise, creating the controller first if needed.
                        if (opcode.equals("0D")) {
                            if (mLeAudioController == null) {
                                mLeAudioController = LeAudioManager.getOrCreateInstance(mBluetoothHeadsetService, mWorkHandler);
                            }
                            String enableFlag = command.substring(14, 16);
                            Log.d("BluetoothHeadsetService", "eroslc3 receiveAtCommand le audio enable " + enableFlag);
                            LeAudioManager leAudioController = mLeAudioController;
                            if (leAudioController != null) {
                                leAudioController.enableLeAudio(device, enableFlag.equals("01"));
                            }
                            return;
                        }
                        // Opcode 09 in a 40-character frame carries two 12-digit addresses, which
                        // are stored through the LE controller in colon form; nothing is stored
                        // without a controller.
                        if (command.length() == 40 && !TextUtils.isEmpty(opcode) && opcode.equals("09")) {
                            Log.d("BluetoothHeadsetService", "eroslc3 le audio address info " + command.length() + " 10");
                            String firstAddress = command.substring(14, 26);
                            String secondAddress = command.substring(26, 38);
                            Log.d("BluetoothHeadsetService",
                                    "eroslc3 le audio address opcode " + opcode + " " + subOpcode + " " + firstAddress + " " + secondAddress);
                            LeAudioManager leAudioController = mLeAudioController;
                            if (leAudioController != null) {
                                leAudioController.saveLeAudioAddress(device, formatAddress(firstAddress), formatAddress(secondAddress));
                            }
                            return;
                        }
                        // Opcode 0B updates the multi-connection addresses: both addresses when
                        // subOpcode is 0D, otherwise only the first, with the second passed as
                        // empty.
                        if ("0B".equals(opcode)) {
                            if (!TextUtils.isEmpty(opcode) && opcode.equals("0B") && subOpcode.equals("0D")) {
                                String firstAddress = command.substring(14, 26);
                                String secondAddress = command.substring(26, 38);
                                Log.d("BluetoothHeadsetService",
                                        "multi address opcode " + opcode + " " + subOpcode + " " + firstAddress + " " + secondAddress);
                                mWorkHandler.updateMultiAddress(device, formatAddress(firstAddress), formatAddress(secondAddress));
                            } else {
                                String firstAddress = command.substring(14, 26);
                                Log.d("BluetoothHeadsetService", "multi address opcode " + opcode + " " + subOpcode + " " + firstAddress);
                                mWorkHandler.updateMultiAddress(device, formatAddress(firstAddress), "");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the DeviceIdCached file holds both the "feature"+address key and the
     * "saved"+address key; either one alone counts as not cached.
     */
    private boolean isDeviceInfoCached(BluetoothDevice device) {
        Map prefs = SharedPrefsUtils.getAllPreferences(mBluetoothHeadsetService, "DeviceIdCached");
        boolean cached = false;
        if (!prefs.isEmpty()) {
            boolean hasFeature = prefs.keySet().contains("feature" + device.getAddress());
            boolean hasSaved = prefs.keySet().contains("saved" + device.getAddress());
            if (hasFeature && hasSaved) {
                cached = true;
            }
        }
        return cached;
    }

    /**
     * The listener is kept so that unregisterModuleInstalledCallback can remove it in onDestroy.
     */
    private void registerModuleInstalledCallback() {
        Log.d("BluetoothHeadsetService", "registerInstalledCallback");
        mModuleInstalledCallback = new ModuleInstalledListener(this);
        MultiFeatureManager.getInstance(this).registerCallback(mModuleInstalledCallback);
    }

    /**
     * Runs the OTA check through OtaRequestUtil for devices that AudioDeviceUtils.isInListK
     * accepts. The address is hashed with SHA-256 before it is sent, and a null address is
     * replaced by a random number below 100,000,000. On code 200, the first module's latest
     * package mirror, log text and version are saved as OTA info.
     */
    private void checkUpdateInfoForCooler(ConfigCommand command, BluetoothDevice device) {
        Log.v("BluetoothHeadsetService", "checkUpdateInfoForCooler " + command.modelId + " " + command.codeName + " " + command.currentVersion);
        String currentVersion = command.currentVersion;
        if (currentVersion == null) {
            Log.e("BluetoothHeadsetService", "check info failed.");
            return;
        }
        try {
            String address = device.getAddress();
            if (address == null) {
                address = Long.toString((long) (Math.random() * 1E08));
                Log.v("BluetoothHeadsetService", "new miid add complete, miid is " + address);
            }
            String hashedAddress = OtaRequestUtil.sha256Hex(address);
            if (hashedAddress == null) {
                Log.e("BluetoothHeadsetService", "numStr256 null");
                return;
            }
            String result = OtaRequestUtil.postCheckUpdate(OtaRequestUtil.buildPacket(currentVersion, hashedAddress));
            Log.v("BluetoothHeadsetService", "server result is " + result);
            JSONObject body = new JSONObject(result).getJSONObject("body");
            if (body.getInt("code") == 200) {
                JSONObject packageInfo = body.getJSONObject("data").getJSONArray("modules").getJSONObject(0)
                        .getJSONObject("latest").getJSONArray("packages").getJSONObject(0);
                String description = body.getJSONObject("data").getJSONArray("modules").getJSONObject(0)
                        .getJSONObject("latest").getJSONObject("logInfo").getJSONArray("logItems").getJSONObject(0)
                        .getString("content");
                String version = body.getJSONObject("data").getJSONArray("modules").getJSONObject(0)
                        .getJSONObject("latest").getString("version");
                String url = packageInfo.getJSONObject("downloadOption").getJSONArray("mirrors").getString(0);
                JSONObject object = new JSONObject();
                object.put("url", url);
                object.put("online_verson_code", version);
                object.put("online_verson_name", formatVersionName(Integer.parseInt(version)));
                object.put("version_discription", description);
                mWorkHandler.saveOtaInfo(object.toString(), device);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Observes two Global settings keys through a Handler on the calling thread's looper, which is
     * the main thread when onCreate calls this; the observer is created once and reused.
     */
    private void registerSettingsObserver() {
        if (mSettingsObserver == null) {
            mSettingsObserver = new SettingsObserver(this, new Handler());
        }
        mBluetoothHeadsetService.getContentResolver()
                .registerContentObserver(Settings.Global.getUriFor("5Point1InUse"), false, mSettingsObserver);
        mBluetoothHeadsetService.getContentResolver()
                .registerContentObserver(Settings.Global.getUriFor("ll_switched"), false, mSettingsObserver);
    }

    /**
     * Clears all LE audio state in the manager, if the manager exists.
     */
    private void resetLeAudioState() {
        LeAudioStateManager leAudioDeviceManager = mLeAudioDeviceManager;
        if (leAudioDeviceManager != null) {
            leAudioDeviceManager.clearAll();
        }
    }

    private void removeBleMmaListDeviceInfo(BluetoothDevice device) {
        if (device == null) {
            Log.e("BluetoothHeadsetService", "removeBleMmaListDeviceInfo device null");
            return;
        }
        LeAudioStateManager leAudioDeviceManager = mLeAudioDeviceManager;
        if (leAudioDeviceManager != null) {
            leAudioDeviceManager.removeDevice(device);
        }
    }

    /**
     * Message 161 with arg1 1 and no object, sent through the work handler so it runs on mThread.
     */
    private void clearLeaFetchStatusPendingState() {
        try {
            Log.d("BluetoothHeadsetService", "clearLeaFetchStatusPendingState");
            Handler handler = mWorkHandler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(161, 1, 0, null));
            } else {
                Log.d("BluetoothHeadsetService", "clearLeaFetchStatusPendingState handler is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the active A2DP device's current codec type equals codecType; any missing
     * proxy, device, status or config gives false.
     */
    private boolean isCurrentCodecType(int codecType) {
        try {
            if (!sA2dpReady || sBluetoothA2dp == null) {
                return false;
            }
            BluetoothDevice device = getActiveA2dpDevice();
            if (device == null) {
                return false;
            }
            BluetoothCodecStatus codecStatus = sBluetoothA2dp.getCodecStatus(device);
            if (codecStatus == null) {
                Log.e("BluetoothHeadsetService", "codecStatus null");
                return false;
            }
            BluetoothCodecConfig codecConfig = codecStatus.getCodecConfig();
            if (codecConfig == null) {
                Log.e("BluetoothHeadsetService", "currentCodecConfig null");
                return false;
            }
            if (codecConfig.getCodecType() == codecType) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("BluetoothHeadsetService", "compareCodecConfig end");
        return false;
    }

    /**
     * Removes BLE MMA entries for every LE device the controller links to this device, iterating a
     * copy of the list; with no controller the list is empty and nothing happens.
     */
    private void removeLeAudioDeviceInfo(BluetoothDevice device) {
        if (device == null) {
            Log.e("BluetoothHeadsetService", "removeLeAudioDeviceInfo device null");
            return;
        }
        List leDevices = mLeAudioController == null ? new ArrayList() : new ArrayList(mLeAudioController.getLeAudioDevices(device));
        Log.e("BluetoothHeadsetService", "removeLeAudioDeviceInfo leDevices = " + leDevices);
        for (BluetoothDevice leDevice : (List<BluetoothDevice>) leDevices) {
            removeBleMmaListDeviceInfo(leDevice);
        }
    }

    /**
     * Matches when the current codec type equals the config's and their sample-rate bit flags
     * overlap. Example: current rate 2 (48 kHz) against config rate 2 matches, while against 8 it
     * does not. A null config never matches.
     */
    private boolean compareCodecConfig(BluetoothCodecConfig config) {
        try {
            if (!sA2dpReady || sBluetoothA2dp == null) {
                return false;
            }
            BluetoothDevice device = getActiveA2dpDevice();
            if (device == null) {
                return false;
            }
            BluetoothCodecStatus codecStatus = sBluetoothA2dp.getCodecStatus(device);
            if (codecStatus == null) {
                Log.e("BluetoothHeadsetService", "codecStatus null");
                return false;
            }
            BluetoothCodecConfig codecConfig = codecStatus.getCodecConfig();
            if (codecConfig == null) {
                Log.e("BluetoothHeadsetService", "currentCodecConfig null");
                return false;
            }
            if (config != null && codecConfig.getCodecType() == config.getCodecType()
                    && (codecConfig.getSampleRate() & config.getSampleRate()) != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("BluetoothHeadsetService", "compareCodecConfig end");
        return false;
    }

    /**
     * Forwards the OTA reboot flag to the LE state manager; ignored before the manager exists.
     */
    public void setLeAudioDeviceState(BluetoothDevice device, boolean state) {
        LeAudioStateManager leAudioDeviceManager = mLeAudioDeviceManager;
        if (leAudioDeviceManager != null) {
            leAudioDeviceManager.setOtaRebootFlag(device, state);
        }
    }

    /**
     * Sets an AudioManager parameter "deviceid:<address>=<id>" only for the current A2DP active
     * device with a known id; the A2DP proxy must be ready.
     */
    public void sendDeviceIdToAudio(BluetoothDevice device) {
        if (sA2dpReady && device != null && device.equals(sBluetoothA2dp.getActiveDevice())) {
            String deviceId = getDeviceIdByAddress(device.getAddress());
            if (!TextUtils.isEmpty(deviceId)) {
                String parameter = "deviceid:" + device.getAddress() + "=" + deviceId;
                this.mAudioManager.setParameters("deviceid:" + device.getAddress() + "=" + deviceId);
                Log.d("BluetoothHeadsetService", "sendDeviceId2Audio " + parameter);
            }
        }
    }

    /**
     * Takes the adapter's active devices for profile 2 (A2DP) and returns the first one, or null
     * when none is active or the adapter is missing.
     */
    public BluetoothDevice getActiveA2dpDevice() {
        BluetoothAdapter adapter = mBluetoothAdapter;
        BluetoothDevice device = null;
        if (adapter == null) {
            return null;
        }
        List<BluetoothDevice> activeDevices = adapter.getActiveDevices(2);
        return activeDevices.size() > 0 ? activeDevices.get(0) : device;
    }

    /**
     * Maps a command type to a work-handler message: each listed type becomes type + 114 (16→130,
     * 19→133, 22→136, 25→139, 27→141, 29→143), and any other type sends message 0. The
     * DeviceRecord carries the routed device.
     */
    public void sendVendorCommand(int type, String value, BluetoothDevice device) {
        try {
            if (mWorkHandler == null || TextUtils.isEmpty(value) || device == null) {
                Log.e("BluetoothHeadsetService", "error to handle");
                return;
            }
            int what;
            switch (type) {
                case 16:
                    Log.d("BluetoothHeadsetService", "get all ble adv info");
                    what = 130;
                    break;
                case 19:
                    Log.d("BluetoothHeadsetService", "get all scan response info");
                    what = 133;
                    break;
                case 22:
                    Log.d("BluetoothHeadsetService", "set device name");
                    what = 136;
                    break;
                case 25:
                    Log.d("BluetoothHeadsetService", "modify accont key");
                    what = 139;
                    break;
                case 27:
                    Log.d("BluetoothHeadsetService", "set le audio open status");
                    what = 141;
                    break;
                case 29:
                    Log.d("BluetoothHeadsetService", "set gyr status");
                    what = 143;
                    break;
                default:
                    Log.d("BluetoothHeadsetService", "unknow cmd type");
                    what = 0;
                    break;
            }
            Handler handler = mWorkHandler;
            handler.sendMessage(handler.obtainMessage(what, new DeviceRecord(type, value, getRoutedDevice(device))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BluetoothA2dp getBluetoothA2dp() {
        if (sA2dpReady) {
            return sBluetoothA2dp;
        }
        return null;
    }

    /**
     * Stores the OTA token that getRegionToken reads back; handleOtaCheckResult clears it with ""
     * on ERROR_TOKEN.
     */
    public void saveToken(String token) {
        SharedPrefsUtils.putDeviceString(mBluetoothHeadsetService, null, "DeviceIdCached", "TOKEN", token);
    }

    public BluetoothHeadset getBluetoothHeadset() {
        if (sHeadsetReady) {
            return sBluetoothHeadset;
        }
        return null;
    }

    /**
     * Reapplies the codec saved for the active A2DP device. Returns false when an audio-share
     * address is set, the id is unsupported or the saved codec status is 2. It also returns false
     * when the built config already matches or optional codecs are not enabled
     * (isOptionalCodecsEnabled must return 1). Returns true only after setCodecConfigPreference is
     * called.
     */
    public boolean restoreCodecConfig() {
        String deviceId = "";
        BluetoothDevice device = null;
        try {
            if (!sA2dpReady || sBluetoothA2dp == null) {
                Log.d("BluetoothHeadsetService", "mOnServiceDisconnected or mBluetoothA2dp is null");
                return false;
            }
            device = getActiveA2dpDevice();
            if (device == null) {
                Log.d("BluetoothHeadsetService", "device is null");
                return false;
            }
            BluetoothHeadsetHandler handler = mWorkHandler;
            if (handler != null) {
                deviceId = handler.getDeviceId(device.getAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d("BluetoothHeadsetService", "setCodecInfo enter");
            if (!TextUtils.isEmpty(Settings.Secure.getString(mBluetoothHeadsetService.getContentResolver(),
                    "miui_store_audio_share_device_address"))) {
                return false;
            }
            BluetoothHeadsetHandler handler;
            int hdStatus;
            boolean hdAudioAllowed;
            int codecType;
            if (device != null && (handler = mWorkHandler) != null) {
                String currentId = handler.getDeviceId(device.getAddress());
                if (!isDeviceSupported(currentId)) {
                    Log.d("BluetoothHeadsetService", "not allow change codec for device " + currentId);
                    return false;
                }
                int storedCodec = BluetoothReflect.getSpecificCodecStatus(device, "STORE_DEVICE_CODEC");
                if (storedCodec == 2) {
                    Log.e("BluetoothHeadsetService", "device is not saved");
                    return false;
                }
                // The saved value's sign is dropped, so -15 and 15 both select codec 15. The HD
                // mode comes from a per-family stored status: STORE_AA_HD for 8, STORE_LHDC_HD for
                // 12 to 15, STORE_MIHC_HD for 16, and 0 otherwise.
                codecType = Math.abs(storedCodec);
                if (codecType == 8) {
                    hdStatus = BluetoothReflect.getSpecificCodecStatus(device, "STORE_AA_HD");
                } else if (codecType != 15 && codecType != 13 && codecType != 12 && codecType != 14) {
                    if (codecType == 16) {
                        hdStatus = BluetoothReflect.getSpecificCodecStatus(device, "STORE_MIHC_HD");
                    } else {
                        hdStatus = 0;
                    }
                } else {
                    hdStatus = BluetoothReflect.getSpecificCodecStatus(device, "STORE_LHDC_HD");
                }
                hdAudioAllowed = allowHdAudio(currentId);
            } else {
                codecType = 0;
                hdStatus = 0;
                hdAudioAllowed = false;
            }
            Log.d("BluetoothHeadsetService", "setCodec " + codecType + " " + hdStatus);
            BluetoothCodecConfig config;
            // For ids in AudioDeviceUtils.idListA with codec 4, the rate is forced to 2 (48 kHz);
            // priority 1000000 is CODEC_PRIORITY_HIGHEST.
            if (!TextUtils.isEmpty(deviceId) && Arrays.asList(AudioDeviceUtils.idListA).contains(deviceId) && 4 == codecType) {
                config = buildCodecConfigWithRate(sBluetoothA2dp, codecType, hdStatus, 1000000, device, 2);
            } else {
                config = buildCodecConfig(sBluetoothA2dp, codecType, hdStatus, 1000000, device);
            }
            // When HD audio is allowed for this phone and id, HdAudioCodecManager may replace the
            // config; the manager is created lazily if it is null.
            if (hdAudioAllowed) {
                if (mCodecConfigHelper == null) {
                    mCodecConfigHelper = new HdAudioCodecManager();
                }
                config = mCodecConfigHelper.restoreCodecConfig(device, config);
            }
            if (compareCodecConfig(config)) {
                return false;
            }
            if (sA2dpReady) {
                BluetoothA2dp a2dp = sBluetoothA2dp;
                if (a2dp != null && config != null && a2dp.isOptionalCodecsEnabled(device) == 1) {
                    Log.d("BluetoothHeadsetService", "try to restore codec ");
                    sBluetoothA2dp.setCodecConfigPreference(device, config);
                    return true;
                }
            }
            Log.e("BluetoothHeadsetService", "failed to get codec status");
        } catch (Exception e) {
            Log.e("BluetoothHeadsetService", "set codec failed " + e);
        }
        return false;
    }

    /**
     * Keeps one AntiLostState per device. mNextNotificationId is taken and incremented on every
     * call, even when an existing entry is reused and only its alert level changes. Example: the
     * first call for A gets id 10018 and the counter becomes 10019; a second call for A keeps
     * 10018 but moves the counter to 10020.
     */
    public void setDeviceInEarOrBoxStateInfo(BluetoothDevice device, byte state) {
        Log.d("BluetoothHeadsetService",
                new StringBuilder().append("setDeviceInEarOrBoxStateInfo()").append(mDeviceStateMap != null).toString());
        if (mDeviceStateMap == null) {
            mDeviceStateMap = Collections.synchronizedMap(new HashMap<>());
        }
        AntiLostState antiLostState = new AntiLostState(mNextNotificationId++, state);
        if (!mDeviceStateMap.isEmpty() && mDeviceStateMap.get(device) != null) {
            antiLostState = (AntiLostState) mDeviceStateMap.get(device);
            antiLostState.setAlertLevel(state);
        }
        mDeviceStateMap.put(device, antiLostState);
        Log.d("BluetoothHeadsetService",
                "save device id: " + antiLostState.alertType + " state: " + (int) antiLostState.alertLevel + " save device: " + device);
    }

    public void setCodecConfigHelper(HdAudioCodecManager codecConfigHelper) {
        this.mCodecConfigHelper = codecConfigHelper;
    }

    /**
     * Returns the stored state byte, or 0 when the device has no state.
     */
    public byte getDeviceWearState(BluetoothDevice device) {
        Map stateMap = mDeviceStateMap;
        if (stateMap != null) {
            AntiLostState antiLostState = (AntiLostState) stateMap.get(device);
            if (antiLostState != null) {
                return antiLostState.alertLevel;
            }
        }
        Log.d("BluetoothHeadsetService", "Cann't get wear state! " + device);
        return 0;
    }

    /**
     * Shows the connected toast when the wear state changes under these rules: the new state is
     * nonzero and differs from the last, and either it is 1 or the last was 0. The state comes
     * from the device, or from its LE master when LE audio is connected on a whitelisted model or
     * release 14 and up. Examples: 0→2 shows, 2→1 shows, 1→2 only records, 2→3 neither shows nor
     * records, and 0 is recorded silently.
     */
    public void showMiuiNotification(BluetoothDevice device) {
        Log.d("BluetoothHeadsetService", "showMiuiNoTification: leaConnected: " + device);
        try {
            if (mMiuiBluetoothNotification == null) {
                Log.d("BluetoothHeadsetService", "showMiuiNoTification: mMiuiBluetoothNotification is null.");
                return;
            }
            if (device == null) {
                Log.d("BluetoothHeadsetService", "showMiuiNoTification: device is null.");
                return;
            }
            int wearState = getWearStateValue(device);
            String cachedBattery = SharedPrefsUtils.getSyncedString(mBluetoothHeadsetService, "DeviceIdCached",
                    "BATTERY_LEVEL_CACHED_CONFIG" + device.getAddress());
            Log.d("BluetoothHeadsetService", "CachedBattery: " + cachedBattery);
            String[] levels;
            int secondLevel;
            int firstLevel;
            // The cached battery string "a,b,c" needs at least three parts; the first two are
            // masked with 0x7f, so 213 becomes 85. Otherwise both levels are 0.
            if (!TextUtils.isEmpty(cachedBattery) && (levels = cachedBattery.split("\\,")) != null && levels.length > 2 && !TextUtils.isEmpty(levels[0])
                    && !TextUtils.isEmpty(levels[1])) {
                firstLevel = Integer.valueOf(levels[0]).intValue() & 0x7f;
                secondLevel = Integer.valueOf(levels[1]).intValue() & 0x7f;
            } else {
                firstLevel = 0;
                secondLevel = 0;
            }
            String deviceName = DeviceUtils2.getProductDevice();
            String release = SystemProperties.get("ro.vendor.build.version.release");
            Log.d("BluetoothHeadsetService", "showMiuiNoTification: deviceName: " + deviceName + ", version = " + release);
            BluetoothDevice targetDevice;
            boolean leaConnected;
            // When the model is not whitelisted, a non-numeric release string throws here, and the
            // outer catch drops the whole call.
            if (!TextUtils.isEmpty(deviceName) && Constants.deviceModelWhitelist.contains(deviceName)
                    || !TextUtils.isEmpty(release) && Integer.valueOf(release).intValue() >= 14) {
                leaConnected = isLeaConnected(device, false);
                if (leaConnected && mMiuiBluetoothNotification != null) {
                    BluetoothDevice leaDevice = AudioDeviceUtils.getMasterDevice(mBluetoothHeadsetService, device, getDeviceIdByAddress(device.getAddress()));
                    if (leaDevice != null) {
                        wearState = getWearStateValue(leaDevice);
                        device = leaDevice;
                    }
                    Log.d("BluetoothHeadsetService",
                            "showMiuiNoTification: leaDevice: " + leaDevice + ", wearState: " + wearState);
                }
                targetDevice = device;
            } else {
                targetDevice = device;
                leaConnected = false;
            }
            if (isHeadsetConnected(targetDevice) || !isHeadsetConnected(targetDevice) && leaConnected) {
                ConcurrentHashMap preWearStates = mPreWearStateList;
                if (preWearStates != null) {
                    // A device seen for the first time starts at 0 and, if absent from the
                    // connect-manager list, is added with flag 0 and count 1.
                    if (!preWearStates.containsKey(targetDevice)) {
                        Log.d("BluetoothHeadsetService",
                                "showMiuiNoTification: mPreWearStateList does not include device. Init it.");
                        mPreWearStateList.put(targetDevice, 0);
                        if (mMiuiBluetoothNotification.getConnectManagerList() != null
                                && !mMiuiBluetoothNotification.getConnectManagerList().containsKey(targetDevice)) {
                            addConnectManager(targetDevice, 0, 1);
                        }
                    }
                    if (mPreWearStateList.containsKey(targetDevice)) {
                        Log.d("BluetoothHeadsetService", "mPreWearState: " + mPreWearStateList.get(targetDevice) + ", wearState: " + wearState);
                        if (wearState != 0 && ((Integer) mPreWearStateList.get(targetDevice)).intValue() != wearState
                                && (wearState == 1 || ((Integer) mPreWearStateList.get(targetDevice)).intValue() == 0)) {
                            mPreWearStateList.put(targetDevice, wearState);
                            if (mMiuiBluetoothNotification.getConnectManagerList() != null
                                    && !mMiuiBluetoothNotification.getConnectManagerList().containsKey(targetDevice)) {
                                addConnectManager(targetDevice, 3, 1);
                            }
                            mMiuiBluetoothNotification.showConnectedToast(3, firstLevel, secondLevel, wearState, targetDevice,
                                    mWorkHandler.getDeviceId(targetDevice.getAddress()));
                        } else if (wearState == 0 || ((Integer) mPreWearStateList.get(targetDevice)).intValue() != wearState
                                && ((Integer) mPreWearStateList.get(targetDevice)).intValue() == 1) {
                            mPreWearStateList.put(targetDevice, wearState);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" before the work handler exists.
     */
    public String getDeviceIdByAddress(String address) {
        BluetoothHeadsetHandler handler = mWorkHandler;
        if (handler != null) {
            return handler.getDeviceId(address);
        }
        return "";
    }

    /**
     * Classic (type 1) and dual (type 3) devices are returned as they are. Others are matched to a
     * pending partner by the EDR address BleUtils derives, then built from that address if it is
     * valid. If both fail, the input device itself is returned, so only a null input gives null.
     */
    public BluetoothDevice getEdrDeviceByLeDevice(BluetoothDevice device) {
        if (device == null) {
            Log.e("BluetoothHeadsetService", "getEdrDeviceByLeDevice,device is null,error");
            return null;
        }
        if (device.getType() != 3 && device.getType() != 1) {
            LeAudioStateManager leAudioDeviceManager = mLeAudioDeviceManager;
            if (leAudioDeviceManager != null) {
                for (BluetoothDevice edrDevice : (HashSet<BluetoothDevice>) leAudioDeviceManager.pendingPartnerDevices) {
                    if (edrDevice != null && !TextUtils.isEmpty(BleUtils.getEdrAddress(device))
                            && edrDevice.getAddress().equalsIgnoreCase(BleUtils.getEdrAddress(device))) {
                        return edrDevice;
                    }
                }
            }
            if (mBluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(BleUtils.getEdrAddress(device))) {
                return mBluetoothAdapter.getRemoteDevice(BleUtils.getEdrAddress(device));
            }
            Log.e("BluetoothHeadsetService", "not find edr device " + device);
        }
        return device;
    }

    /**
     * Always returns true, even when activateVoiceRecognition finds no activity.
     */
    public boolean startVoiceRecognition(BluetoothDevice device) {
        Log.d("BluetoothHeadsetService", "startVoiceRecognition: from " + device);
        activateVoiceRecognition();
        return true;
    }

    public HdAudioCodecManager getCodecConfigHelper() {
        return mCodecConfigHelper;
    }

    public boolean stopVoiceRecognition(BluetoothDevice device) {
        Log.d("BluetoothHeadsetService", "stopVoiceRecognition: from " + device);
        return true;
    }

    /**
     * Maps the state bits to 1, 2, 3 or 0, with the same rules as getWearStateString, but reads
     * the LE master's state from the notification object when LE audio is connected. Examples:
     * 0x0C gives 1, 0x08 or 0x09 gives 2, 0x04 gives 3, and 0x0A gives 0.
     */
    public int getWearStateValue(BluetoothDevice device) {
        int wearState = 0;
        if (device != null) {
            try {
                byte state = getDeviceWearState(device);
                if (isLeaConnected(device, false)) {
                    BluetoothDevice leaDevice = AudioDeviceUtils.getMasterDevice(mBluetoothHeadsetService, device, getDeviceIdByAddress(device.getAddress()));
                    if (leaDevice != null) {
                        MiuiBluetoothNotification notification = mMiuiBluetoothNotification;
                        if (notification != null) {
                            state = notification.getDeviceWearStateForLea(leaDevice);
                        }
                    }
                }
                boolean bit1Set = (state & 2) != 0;
                boolean bit3Set = (state & 8) != 0;
                boolean bit0Set = (state & 1) != 0;
                boolean bit2Set = (state & 4) != 0;
                if (bit3Set && !bit1Set && bit2Set && !bit0Set) {
                    wearState = 1;
                } else if (bit3Set && !bit1Set && !bit2Set) {
                    wearState = 2;
                } else if (!bit3Set && bit2Set && !bit0Set) {
                    wearState = 3;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wearState;
    }

    /**
     * A substring test on the stored device list, so any stored text containing the address
     * matches; a null list gives false.
     */
    public boolean isSilentUpgradeDevice(String address) {
        String devices = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "closeBoxSilentUpgradeDevice");
        if (devices != null) {
            return devices.contains(address);
        }
        return false;
    }

    /**
     * The id of the device's anti-lost notification: the id it got at its first show or cancel,
     * so a cancel after a reconnect (which gives the device a new state) reaches the one shown.
     */
    public int getNotificationId(BluetoothDevice device) {
        return (Integer) mNotificationIds.computeIfAbsent(device, d -> getAntiLostState((BluetoothDevice) d));
    }

    /**
     * Returns the device's stored alertType, which is its notification id, or the next unused id
     * when no state is stored.
     */
    public int getAntiLostState(BluetoothDevice device) {
        Map stateMap = mDeviceStateMap;
        if (stateMap != null) {
            AntiLostState antiLostState = (AntiLostState) stateMap.get(device);
            if (antiLostState != null) {
                return antiLostState.alertType;
            }
        }
        return mNextNotificationId;
    }

    /**
     * Sends the current Unix time in seconds as lower-case hex between the command prefix and FF,
     * e.g. 4096 s gives "1000"; needs only the HFP proxy object, not its ready flag.
     */
    public void syncTimeToDevice(BluetoothDevice device) {
        try {
            if (sBluetoothHeadset != null) {
                String timestamp = Long.toHexString(System.currentTimeMillis() / 1000L);
                Log.d("BluetoothHeadsetService", "syncTimeToDevice timeTamp " + timestamp);
                sBluetoothHeadset.sendVendorSpecificResultCode(device, "+XIAOMI", "FF01020103050E" + timestamp + "FF");
            }
        } catch (Exception e) {
            Log.e("BluetoothHeadsetService", "syncTimeToDevice exception " + e);
        }
    }

    /**
     * With an LE controller, the controller chooses the device through getConnectedLeDevice;
     * otherwise the device is returned unchanged.
     */
    public BluetoothDevice getRoutedDevice(BluetoothDevice device) {
        LeAudioManager leAudioController = mLeAudioController;
        if (leAudioController != null) {
            return leAudioController.getConnectedLeDevice(device);
        }
        return device;
    }

    /**
     * Turns 12 hex digits into colon form, so "AABBCCDDEEFF" gives "AA:BB:CC:DD:EE:FF"; any other
     * length gives "".
     */
    String formatAddress(String address) {
        if (!TextUtils.isEmpty(address) && address.length() == 12) {
            return address.substring(0, 2) + ":" + address.substring(2, 4) + ":" + address.substring(4, 6) + ":" + address.substring(6, 8) + ":"
                    + address.substring(8, 10) + ":" + address.substring(10, 12);
        }
        return "";
    }

    /**
     * Fetches firmware info first in every case. Devices that AudioDeviceUtils.isInListK accepts
     * go to checkUpdateInfoForCooler and stop there. Otherwise the silent-upgrade result is saved
     * for listed devices and otaRequesting is cleared. ERROR_TOKEN then clears the token and the
     * OTA info, and any other result is handled by VersionCheckTask on the work thread.
     */
    public void handleOtaCheckResult(ConfigCommand command, int mode, BluetoothDevice device) {
        String result = FirmwareInfoFetcher.getFirmwareInfo(mBluetoothHeadsetService, command.modelId, command.codeName, command.currentVersion, DeviceUtils2.getRegion(), command.token);
        if (AudioDeviceUtils.isInListK(mWorkHandler.getDeviceId(device.getAddress()))) {
            checkUpdateInfoForCooler(command, device);
            return;
        }
        if (isSilentUpgradeDevice(device.getAddress())) {
            mWorkHandler.saveSilentUpgradeResult(result, device);
        }
        mWorkHandler.otaRequesting = false;
        if ("ERROR_TOKEN".equals(result)) {
            saveToken("");
            mWorkHandler.saveOtaInfo("", getEdrDeviceByLeDevice(device));
            return;
        }
        Handler handler = mWorkHandler;
        if (handler != null) {
            handler.post(new VersionCheckTask(this, device, result, mode, command));
        }
    }

    /**
     * Message 121 carries the event name; events are dropped before onCreate creates
     * mOneTrackHandler.
     */
    public void sendOneTrackEvent(String event) {
        try {
            Handler oneTrackHandler = this.mOneTrackHandler;
            if (oneTrackHandler != null) {
                oneTrackHandler.sendMessage(oneTrackHandler.obtainMessage(121, 0, 0, event));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendOneTrackEventWithParam(String event, String param) {
        try {
            Handler oneTrackHandler = this.mOneTrackHandler;
            if (oneTrackHandler != null) {
                oneTrackHandler.sendMessage(oneTrackHandler.obtainMessage(122, 0, 0, new TrackData(param, event)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "<info>:<digest>" for the path, or "" when no info is found.
     */
    public String getFileInfo(String path) {
        Log.d("BluetoothHeadsetService", "try to check the file info ");
        String fileInfo = FileInfoUtils.getFileInfo(path, mBluetoothHeadsetService);
        if (!TextUtils.isEmpty(fileInfo)) {
            return fileInfo + ":" + FileInfoUtils.getFileDigest(mBluetoothHeadsetService, path);
        }
        return "";
    }

    /**
     * Starts BindPluginTask on a new thread when no plugin is bound and the plugin service is
     * enabled; otherwise it only logs.
     */
    public synchronized void bindPluginService() {
        if (sPluginService == null) {
            if (isPluginServiceEnabled()) {
                new Thread(new BindPluginTask(this)).start();
            }
        } else {
            Log.v("BluetoothHeadsetService", "onStartCommand: already bind");
        }
    }

    /**
     * Switches the active device back to codec 4 at 48 kHz (rate flag 2) when its id is in
     * AudioDeviceUtils.idListA and codec 4 is already current. Nothing happens when the rate
     * already matches or optional codecs are not enabled.
     */
    public void restoreLdac48k() {
        try {
            if (!sA2dpReady || sBluetoothA2dp == null) {
                Log.d("BluetoothHeadsetService", "mOnServiceDisconnected or mBluetoothA2dp is null");
                return;
            }
            BluetoothDevice device = getActiveA2dpDevice();
            if (device == null) {
                Log.d("BluetoothHeadsetService", "device is null");
                return;
            }
            String deviceId = mWorkHandler.getDeviceId(device.getAddress());
            if (!TextUtils.isEmpty(deviceId) && Arrays.asList(AudioDeviceUtils.idListA).contains(deviceId) && isCurrentCodecType(4)) {
                BluetoothCodecConfig config = buildCodecConfigWithRate(sBluetoothA2dp, 4, 0, 1000000, device, 2);
                if (compareCodecConfig(config)) {
                    Log.i("BluetoothHeadsetService", "current is ldac 48000");
                    return;
                }
                if (sA2dpReady) {
                    BluetoothA2dp a2dp = sBluetoothA2dp;
                    if (a2dp != null && config != null && a2dp.isOptionalCodecsEnabled(device) == 1) {
                        Log.i("BluetoothHeadsetService", "restore to ldac 48000");
                        sBluetoothA2dp.setCodecConfigPreference(device, config);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State 1 sends message 119 to the camera handler; any other value sends 120.
     */
    public void sendCameraMessage(int state) {
        if (state == 1) {
            Handler cameraHandler = this.mCameraHandler;
            cameraHandler.sendMessage(cameraHandler.obtainMessage(119));
        } else {
            Handler cameraHandler = this.mCameraHandler;
            cameraHandler.sendMessage(cameraHandler.obtainMessage(120));
        }
    }

    /**
     * Returns false until the HFP proxy is marked ready.
     */
    public boolean isHeadsetConnected(BluetoothDevice device) {
        if (sHeadsetReady) {
            BluetoothHeadset headset = sBluetoothHeadset;
            if (headset != null && device != null && headset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * False for a null device or before the LE state manager exists.
     */
    public boolean ifDeviceSupportLeAudio(BluetoothDevice device) {
        if (device == null) {
            Log.e("BluetoothHeadsetService", "ifDeviceSupportLEAudio device null");
            return false;
        }
        LeAudioStateManager leAudioDeviceManager = mLeAudioDeviceManager;
        if (leAudioDeviceManager != null) {
            return leAudioDeviceManager.isLeAudioSupported(device);
        }
        return false;
    }

    /**
     * When the phone's spatial audio is on, ServiceStartRunnable is posted. If spatial audio is
     * available or was just posted, and bit 1 of the command's first byte is set, message 116 is
     * sent with a type 29 record whose value is "01". For example, cmd "02" has that bit set.
     */
    public void initGyrCommand(BluetoothDevice device, String cmd) {
        if (device == null || TextUtils.isEmpty(cmd)) {
            Log.w("BluetoothHeadsetService", "initGyrCmd failed! ");
            return;
        }
        try {
            boolean phoneSpatialPosted = false;
            if (PhoneCapability.checkSpatialAudioState() && mWorkHandler != null) {
                mWorkHandler.post(new ServiceStartRunnable(this));
                phoneSpatialPosted = true;
            }

            boolean shouldTurnOff = mPhoneCapability.isSpatialAudioAvailable() || phoneSpatialPosted;
            byte[] cmdBytes = hexStringToBytes(cmd);
            if (shouldTurnOff && (cmdBytes[0] & 2) != 0 && mWorkHandler != null) {
                Log.d("BluetoothHeadsetService", "phone's spatial audio already turn on, set phone turn off.");
                mWorkHandler.sendMessage(mWorkHandler.obtainMessage(116, new DeviceRecord(29, "01", device)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints per-device anti-lost state, LE audio state and the handler and thread fields for
     * dumpsys; an exception is printed and ends the dump early.
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        try {
            Map stateMap = mDeviceStateMap;
            if (stateMap != null) {
                Iterator iterator = stateMap.keySet().iterator();
                int index = 1;
                while (iterator.hasNext()) {
                    BluetoothDevice device = (BluetoothDevice) iterator.next();
                    writer.println("Show deviceState is No." + index + "(address: " + device.getAddress() + ")");
                    index++;
                    AntiLostState antiLostState = (AntiLostState) mDeviceStateMap.get(device);
                    if (antiLostState == null) {
                        writer.println("deviceState is null.");
                    } else {
                        writer.println("notification id " + antiLostState.alertType);
                        writer.println("last in ear or box state " + (int) antiLostState.alertLevel);
                        writer.println("cancle time " + antiLostState.cancelTimeMillis);
                    }
                    writer.println();
                }
            }
            if (mLeAudioDeviceManager != null) {
                writer.println("<<-- LeAudio --->> ");
                writer.println("mDeviceOverBleList = " + LeAudioStateManager.mmaConnectedOverBle);
                writer.println("mDeviceOverSppList = " + mLeAudioDeviceManager.mmaSppConnected);
                writer.println("mConnectedLePartnerDevice = " + mLeAudioDeviceManager.partnerDevices);
                writer.println("mEdrDevice = " + mLeAudioDeviceManager.pendingPartnerDevices);
                writer.println("mLc3RebootDeviceList " + mLeAudioDeviceManager.otaRebootFlags);
                writer.println("hasFetchedStatusFromMma " + mHasFetchedStatusFromMma);
                writer.println("<<-- LeAudio --->> ");
            }
            writer.println("<<-- headset --->> ");
            writer.println("mSupportDeviceId " + mSupportDeviceId);
            writer.println("mBluetoothA2dp " + sBluetoothA2dp);
            writer.println("mBluetoothHeadsetProxy " + sBluetoothHeadset);
            writer.println("mAudioManager " + mAudioManager);
            writer.println("mBinder " + mBinder);
            writer.println("mWorkHandler " + mWorkHandler);
            writer.println("mThread " + mThread);
            writer.println("mSyncHandler " + mSyncHandler);
            writer.println("mSyncWorkThread " + mSyncWorkThread);
            writer.println("mCameraHandler " + mCameraHandler);
            writer.println("mCameraThread " + mCameraThread);
            writer.println("mOneTrackHandler" + mOneTrackHandler);
            writer.println("mCallbacks " + mCallbacks);
            writer.println("mDevicelist " + mDeviceList);
            writer.println("<<-- headset --->> ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires an ACL connection plus both A2DP and HFP connected; onMmaStart uses it to pick the
     * devices to fetch.
     */
    public boolean isMmaConnected(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            Log.e("BluetoothHeadsetService", "-device is null-");
            return false;
        } else if (bluetoothDevice.isConnected() && this.isA2dpConnected(bluetoothDevice) && this.isHeadsetConnected(bluetoothDevice)) {
            Log.d("BluetoothHeadsetService", "classic bt connected");
            return true;
        } else {
            Log.d("BluetoothHeadsetService", "onMmaStart " + bluetoothDevice + " not connected");
            return false;
        }
    }

    /**
     * Sends message 153, with UPDATE_FLAG and OTA_LOCK in its data bundle, when MMA runs over BLE
     * or when AudioDeviceUtils.isInListK accepts the id and the connect mode is "2" or "4".
     */
    public void updateLeConnParams(BluetoothDevice device, boolean updateFlag, boolean otaLock) {
        Log.e("BluetoothHeadsetService", "UpdateLeConParamsForLEAudio device = " + device);
        if (device == null) {
            Log.e("BluetoothHeadsetService", "UpdateLeConParams,device is null");
            return;
        }
        BluetoothHeadsetHandler handler = mWorkHandler;
        if (handler != null) {
            String deviceId = handler.getDeviceId(device.getAddress());
            String connectMode = mWorkHandler.getConnectMode(device);
            if (checkMmaConnectedOverBle(device) || AudioDeviceUtils.isInListK(deviceId) && (connectMode.equals("2") || connectMode.equals("4"))) {
                Log.d("BluetoothHeadsetService", "UpdateLeConParamsForLEAudio");
                Message message = mWorkHandler.obtainMessage(153, 0, 0, device);
                message.what = 153;
                Bundle bundle = new Bundle();
                bundle.putBoolean("UPDATE_FLAG", updateFlag);
                bundle.putBoolean("OTA_LOCK", otaLock);
                message.setData(bundle);
                mWorkHandler.sendMessage(message);
            }
        }
    }

    /**
     * Exact match after splitting on commas, with no trimming, so "a, b" holds " b" rather than
     * "b"; an empty list or empty id gives false.
     */
    public boolean isDeviceIdInList(String deviceId, String deviceIdList) {
        Log.d("BluetoothHeadsetService", "deviceId list: " + deviceIdList);
        List deviceIds = new Vector();
        if (!TextUtils.isEmpty(deviceIdList)) {
            deviceIds = Arrays.asList(deviceIdList.split("\\,"));
            if (deviceIds != null && deviceIds.size() > 0 && deviceIds.size() > 0 && !TextUtils.isEmpty(deviceId) && deviceIds.contains(deviceId)) {
                return true;
            }
        }

        Log.d("BluetoothHeadsetService", " deviceId list not contains this deviceId!");
        return false;
    }

    public boolean hasWearStateInfo(BluetoothDevice device) {
        Map stateMap = this.mDeviceStateMap;
        if (stateMap != null && (AntiLostState) stateMap.get(device) != null) {
            return true;
        }
        Log.d("BluetoothHeadsetService", "Cann't get wear state, device: " + device);
        return false;
    }

    /**
     * Uses the stored CSIP result "addrA#addrB", which must have exactly two parts: binaural needs
     * both the first member and this device connected (state 2), otherwise either one is enough.
     * Without a CSIP result, a device that AudioDeviceUtils reports as a cached LE or Lc3 device
     * counts when it is connected itself. Exceptions return false.
     */
    public boolean isLeaConnected(BluetoothDevice device, boolean binaural) {
        if (device == null) {
            return false;
        }
        try {
            Log.d("BluetoothHeadsetService", "isLeaConnected binaural: " + binaural + ", address: " + device.getAddress());
            String csipAddress = SharedPrefsUtils.getCsipResult(mBluetoothHeadsetService, device.getAddress());
            Log.d("BluetoothHeadsetService", "isLeaConnected csipAddr: " + csipAddress);
            LeAudioProfile leAudioProfile = LocalBluetoothManager.getInstance(mBluetoothHeadsetService, null)
                    .getProfileManager().getLeAudioProfile();
            if (!TextUtils.isEmpty(csipAddress)) {
                String[] addresses = csipAddress.split("#");
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter == null) {
                    Log.d("BluetoothHeadsetService", "isLeaConnected: adapter is null.");
                    return false;
                }
                BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(addresses[0]);
                if (remoteDevice != null && leAudioProfile != null && addresses.length == 2) {
                    if (binaural) {
                        if (leAudioProfile.getConnectionStatus(remoteDevice) == 2
                                && leAudioProfile.getConnectionStatus(device) == 2) {
                            Log.d("BluetoothHeadsetService", "isLeaConnected: lea is connected for binaural.");
                            return true;
                        }
                    } else if (leAudioProfile.getConnectionStatus(remoteDevice) == 2
                            || leAudioProfile.getConnectionStatus(device) == 2) {
                        Log.d("BluetoothHeadsetService", "isLeaConnected: lea is connected.");
                        return true;
                    }
                }
            } else if ((AudioDeviceUtils.isCachedLeDevice(device, mBluetoothHeadsetService) || AudioDeviceUtils.isCachedLc3Device(device, mBluetoothHeadsetService))
                    && leAudioProfile.getConnectionStatus(device) == 2) {
                Log.d("BluetoothHeadsetService", "isLeaConnected: lea is connected for binaural.");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Plugin debug mode relies on cloud info alone; otherwise the two fixed arrays are checked
     * before cloud info.
     */
    public boolean isDeviceSupported(String deviceId) {
        if (this.isPluginDebugMode()) {
            return this.isSupportedByCloudInfo(deviceId);
        }
        for (String supportedId : sSupportedDeviceIds) {
            if (supportedId.equals(deviceId)) {
                return true;
            }
        }
        for (String supportedId : sLeAudioServiceIds) {
            if (supportedId.equals(deviceId)) {
                return true;
            }
        }
        return this.isSupportedByCloudInfo(deviceId);
    }

    public boolean isPluginServiceEnabled() {
        return false;
    }

    /**
     * Needs this phone's ro.product.device in AudioDeviceUtils.idListB and the headset id accepted
     * by isInListD; an empty product property gives false.
     */
    public boolean allowHdAudio(String deviceId) {
        try {
            String productDevice = SystemProperties.get("ro.product.device");
            if (TextUtils.isEmpty(productDevice)) {
                return false;
            }
            boolean productSupported = Arrays.asList(AudioDeviceUtils.idListB).contains(productDevice);
            if (AudioDeviceUtils.isInListD(deviceId) && productSupported) {
                return true;
            }
        } catch (Exception e) {
            Log.e("BluetoothHeadsetService", "allowHdAudio failed " + e);
        }
        return false;
    }

    /**
     * Shows the anti-lost notification only while a message 117 is still queued, the device's
     * anti_lost preference is "1", and none of HFP, the controller's peer device or its LE-address
     * device is connected. It then cancels the timer, re-arms it for other waiting devices and
     * drops the device's state. LE-capable devices are first resolved through
     * BluetoothHeadsetHandler.resolveLeAudioDevice.
     */
    public void checkAntiLostNotification(BluetoothDevice device) {
        try {
            if (device != null && ifDeviceSupportLeAudio(device) && mWorkHandler != null) {
                device = BluetoothHeadsetHandler.resolveLeAudioDevice(device, mBluetoothHeadsetService);
            }
            // The key uses the EDR address; a null EDR device throws
            // here, the exception is caught and no notification is shown.
            String antiLost = getSharedPreferences("DeviceIdCached", Context.MODE_MULTI_PROCESS)
                    .getString("anti_lost" + getEdrDeviceByLeDevice(device).getAddress(), "");
            boolean headsetConnected = isHeadsetConnected(device);
            LeAudioManager leAudioController = mLeAudioController;
            boolean peerConnected;
            boolean leAddressConnected;
            if (leAudioController != null) {
                peerConnected = leAudioController.isConnected(leAudioController.getPeerDevice(device));
                LeAudioManager controller = mLeAudioController;
                leAddressConnected = controller.isConnected(controller.getLeAddressDevice(device));
            } else {
                peerConnected = false;
                leAddressConnected = false;
            }
            if (device != null) {
                Handler handler = mWorkHandler;
                if (handler != null && handler.hasMessages(117) && mBluetoothHeadsetService != null && "1".equals(antiLost)) {
                    if (!headsetConnected && (headsetConnected || !leAddressConnected && !peerConnected)) {
                        if (!headsetConnected && !leAddressConnected && !peerConnected) {
                            mWorkHandler.removeMessages(117);
                            removeDelayMessage(device);
                            Log.d("BluetoothHeadsetService",
                                    "headset is fit anti_lost & disconnect, show anti_lost notification."
                                    + System.currentTimeMillis() + device);
                            AntiLostNotification.showAntiLostNotification(mBluetoothHeadsetService, device, getNotificationId(device));
                            Map stateMap = mDeviceStateMap;
                            if (stateMap != null) {
                                stateMap.remove(device);
                            }
                        }
                    } else {
                        Log.d("BluetoothHeadsetService", "hfp or lea connected no need to notify user");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a wear or anti-lost report. It needs a supported device with a cloud entry, an
     * anti_lost preference that is not "0", and an existing AntiLostState; an empty preference is
     * stored as "0" and this call still continues. A cancel less than 1800 s (30 min) ago blocks
     * it, and bits 1 and 3 both set, or bits 0 and 2 both set, are rejected. Differing pairs
     * cancel the timer and notification; anything else starts a 180000 ms timer. Examples: 0x09
     * cancels, 0x08 starts the timer, 0x0A is rejected.
     */
    public void updateAntiLostState(BluetoothDevice device, byte state) {
        if (mWorkHandler != null && !TextUtils.isEmpty(checkSupport(device))) {
            if (!isSupportedByCloudInfo(getDeviceIdByAddress(device.getAddress()))) {
                Log.d("BluetoothHeadsetService", "device is not fit cloud, no fragment.");
                return;
            }
            boolean bit1Set = (state & 2) != 0;
            boolean bit3Set = (state & 8) != 0;
            boolean bit0Set = (state & 1) != 0;
            boolean bit2Set = (state & 4) != 0;
            String antiLost = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "anti_lost" + device.getAddress());
            if (TextUtils.isEmpty(antiLost)) {
                Log.d("BluetoothHeadsetService", "loss tag is not set.");
                SharedPrefsUtils.putDeviceString(mBluetoothHeadsetService, device.getAddress(), "DeviceIdCached", "anti_lost", "0");
            } else if (antiLost.equals("0")) {
                Log.d("BluetoothHeadsetService", "User don't want show bluetooth headset lost dialog.");
                return;
            }
            AntiLostState antiLostState = (AntiLostState) mDeviceStateMap.get(device);
            if (antiLostState == null) {
                return;
            }
            if (antiLostState.cancelTimeMillis != 0L) {
                long seconds = Math.abs(System.currentTimeMillis() - antiLostState.cancelTimeMillis) / 1000L;
                Log.d("BluetoothHeadsetService", "anti_lost notify is removed " + seconds + "s");
                if (seconds < 1800L) {
                    return;
                }
                // After the 30-minute quiet period the cancel time is cleared, so later reports
                // are handled again.
                antiLostState.cancelTimeMillis = 0L;
            }
            if (bit1Set && bit3Set || bit0Set && bit2Set) {
                Log.e("BluetoothHeadsetService", "anti_lost at commit message is wrong!");
                return;
            }
            if (bit1Set != bit3Set && bit0Set != bit2Set) {
                Log.d("BluetoothHeadsetService", "headset inear or in box, send remove delaymessage: ");
                mWorkHandler.removeMessages(117);
                removeDelayMessage(device);
                AntiLostNotification.cancelNotification(mBluetoothHeadsetService, getNotificationId(device));
            } else {
                Log.d("BluetoothHeadsetService",
                        "send delaymessage to start timing for showing anti_lost notificatin: ");
                addDelayMessage(device, 180000);
            }
            return;
        }
        Log.d("BluetoothHeadsetService", "device is not start fragment.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("BluetoothHeadsetService", "onBind");
        return this.mBinder;
    }

    /**
     * Order matters here. The static instance is set before helpers use it, and the handler
     * threads start before their handlers are built. mSupportDeviceId is filled around
     * mWorkHandler.init, profile proxies are requested before the receivers register, and
     * startWorkerThread runs last. With the plugin service enabled, it stops right after fetching
     * the plugin helper.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("BluetoothHeadsetService", "onCreate");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mPackageManager = getPackageManager();
        mBinder = new HeadsetBinder(this, this);
        mBluetoothHeadsetService = this;
        if ((mMiuiMMAService = MiuiMMAService.getInstance()) == null) {
            MiuiMMAService.setHeadsetService(mBluetoothHeadsetService);
        }
        if (isPluginServiceEnabled()) {
            Log.d("BluetoothHeadsetService", "use plugin service");
            if (mPluginHelperService == null) {
                mPluginHelperService = BluetoothPluginHelperService.getPluginHelperService();
            }
            return;
        }
        mAudioManager = (AudioManager) getSystemService("audio");
        (mThread = new HandlerThread("BluetoothHeadsetServiceHandler")).start();
        // mThread's looper drives mWorkHandler; the sync thread's looper is shared by
        // SyncWorkHandler, the notification object and OneTrackHandler.
        Looper looper = mThread.getLooper();
        (mSyncWorkThread = new HandlerThread("BluetoothHeadsetSyncHandler")).start();
        mSyncHandler = new SyncWorkHandler(mSyncWorkThread.getLooper(), this);
        Log.d("BluetoothHeadsetService", "onCreate: miui_version = " + BluetoothUtil.getMiuiVersion());
        if (BluetoothUtil.isMiuiAtLeast15()) {
            mMiuiBluetoothNotification = new MiuiBluetoothNotification(mSyncWorkThread.getLooper(), this);
        }
        if (mOneTrackHandler == null) {
            mOneTrackHandler = new OneTrackHandler(mSyncWorkThread.getLooper(), this);
        }
        String region = DeviceUtils2.getRegion();
        // Domestic ids are added for region CN or an empty region; international-build ids are
        // added after the work handler's init.
        if ("CN".equals(region) || TextUtils.isEmpty(region)) {
            mSupportDeviceId.add("01011001");
            mSupportDeviceId.add("01010403");
            mSupportDeviceId.add("01010906");
            mSupportDeviceId.add("01010605");
            mSupportDeviceId.add("01010901");
            mSupportDeviceId.add("01010902");
            mSupportDeviceId.add("01011406");
            mSupportDeviceId.add("01010607");
            mSupportDeviceId.add("01010703");
            mSupportDeviceId.add("01010704");
            mSupportDeviceId.add("01011004");
            mSupportDeviceId.add("01010402");
            mSupportDeviceId.add("01010600");
            mSupportDeviceId.add("0201010000");
        }

        mWorkHandler = new BluetoothHeadsetHandler(looper, this, mBluetoothAdapter, mAudioManager);
        (mCameraThread = new HandlerThread("BluetoothHeadsetSyncHandler")).start();
        // mCameraThread reuses the sync thread's name string but is a separate thread.
        if (mCameraHandler == null) {
            mCameraHandler = new CameraHandler(mCameraThread.getLooper(), this);
        }

        mWorkHandler.init();

        if (Constants.isInternationalBuild) {
            mSupportDeviceId.add("0201010001");
            mSupportDeviceId.add("01010602");
            mSupportDeviceId.add("01010603");
            mSupportDeviceId.add("01010606");
            mSupportDeviceId.add("01010705");
            mSupportDeviceId.add("01010707");
            mSupportDeviceId.add("01011103");
            mSupportDeviceId.add("01010903");
            mSupportDeviceId.add("01010904");
            mSupportDeviceId.add("01010907");
        }

        initProfileProxies();
        mBroadcastReceiver = new HeadsetReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
        filter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("com.xiaomi.bluetooth.headset.group_device_found");
        filter.addAction("com.miui.misound.ACTION_3D_SURROUND_STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.action.LE_AUDIO_ACTIVE_DEVICE_CHANGED");
        filter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        filter.addAction("com.android.bluetooth.headset.ON_SERVICE_CONNECTED_ACTION");
        filter.addAction("android.bluetooth.action.ACTION_LE_AUDIO_LEADDEVICE_CONNECTION_EVENT");
        filter.addCategory("android.bluetooth.headset.intent.category.companyid." + Integer.toString(911));
        // Flag 2 is RECEIVER_EXPORTED, so broadcasts for these actions from the system and other
        // apps reach HeadsetReceiver.
        registerReceiver(mBroadcastReceiver, filter, 2);
        // Notification and anti-lost actions come only from this app's own notifications. 4 is
        // RECEIVER_NOT_EXPORTED, so other apps cannot deliver them.
        IntentFilter internalFilter = new IntentFilter();
        internalFilter.addAction("com.android.bluetooth.headset.notification");
        internalFilter.addAction(DetailInfoNotification.cancelAction);
        internalFilter.addAction("com.android.bluetooth.headset.click.detail_notification");
        internalFilter.addAction("com.android.bluetooth.headset.click.antilost_notification");
        internalFilter.addAction("com.android.bluetooth.headset.cancel.antilost");
        registerReceiver(mBroadcastReceiver, internalFilter, 4);

        // Message 127 is queued once here; onMmaStart sends it again later.
        mWorkHandler.sendMessage(mWorkHandler.obtainMessage(127));
        mCodecConfigHelper = new HdAudioCodecManager();
        registerSettingsObserver();
        registerModuleInstalledCallback();
        Settings.Global.putString(getContentResolver(), "BluetoothBaseVersion", "1");
        // The LE controller needs the adapter enabled, while the LE state manager only needs BAP
        // unicast, so the manager can exist without a controller.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled() && LeAudioManager.isBapUnicastEnabled(mBluetoothHeadsetService)) {
            mLeAudioController = LeAudioManager.getOrCreateInstance(mBluetoothHeadsetService, mWorkHandler);
        }

        if (mLeAudioDeviceManager == null && LeAudioManager.isBapUnicastEnabled(mBluetoothHeadsetService)) {
            mLeAudioDeviceManager = new LeAudioStateManager(mBluetoothHeadsetService, mWorkHandler);
        }

        startWorkerThread();
    }

    /**
     * Tears down in a fixed order inside one try, so an exception stops the remaining steps and is
     * only logged. LeAudioManager.getInstance().destroy() runs before the later mLeAudioController
     * check, so that field is already null whenever the instance existed.
     */
    @Override
    public void onDestroy() {
        try {
            Log.d("BluetoothHeadsetService", "onDestroy");
            super.onDestroy();
            BluetoothHeadsetHandler handler = mWorkHandler;
            if (handler != null) {
                handler.release();
            }
            HandlerThread thread = mThread;
            if (thread != null) {
                thread.quit();
            }
            ConnectionMonitor monitor = mNotificationHelper;
            if (monitor != null) {
                monitor.unregister();
                mNotificationHelper = null;
            }
            if (mCameraHandler != null) {
                mCameraHandler = null;
            }
            HandlerThread cameraThread = this.mCameraThread;
            if (cameraThread != null) {
                cameraThread.quit();
                this.mCameraThread = null;
            }
            LeAudioManager leAudioInstance = LeAudioManager.getInstance();
            if (leAudioInstance != null) {
                leAudioInstance.destroy();
                mLeAudioController = null;
            }
            HandlerThread syncWorkThread = this.mSyncWorkThread;
            if (syncWorkThread != null) {
                syncWorkThread.quit();
                this.mSyncWorkThread = null;
            }
            BroadcastReceiver receiver = mBroadcastReceiver;
            if (receiver != null) {
                unregisterReceiver(receiver);
                mBroadcastReceiver = null;
            }
            if (mSettingsObserver != null) {
                mBluetoothHeadsetService.getContentResolver().unregisterContentObserver(mSettingsObserver);
                mSettingsObserver = null;
            }
            unregisterModuleInstalledCallback();
            LeAudioManager leAudioController = mLeAudioController;
            if (leAudioController != null) {
                leAudioController.destroy();
            }
            LeAudioStateManager leAudioDeviceManager = mLeAudioDeviceManager;
            if (leAudioDeviceManager != null) {
                leAudioDeviceManager.onDestroy();
                mLeAudioDeviceManager = null;
            }
            if (mPluginHelperService != null) {
                mPluginHelperService = null;
            }
            unbindPluginService();
            MiuiBluetoothNotification notification = mMiuiBluetoothNotification;
            if (notification != null) {
                notification.clear();
                mMiuiBluetoothNotification = null;
            }
        } catch (Exception e) {
            Log.e("BluetoothHeadsetService", "error " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BluetoothHeadsetService", "onStartCommand()");
        this.bindPluginService();
        // 2 is START_NOT_STICKY, so the system does not recreate the service with a null intent
        // after killing it.
        return 2;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Delegates to a static check in LeAudioStateManager, but only once a manager instance exists
     * here; before that every device reads false.
     */
    public boolean checkMmaConnectedOverBle(BluetoothDevice device) {
        if (device == null) {
            Log.e("BluetoothHeadsetService", "checkMmaConnectedOverBle device null");
            return false;
        }
        if (mLeAudioDeviceManager != null) {
            return LeAudioStateManager.isMmaConnectedOverBle(device);
        }
        return false;
    }

    /**
     * For each known device that isMmaConnected accepts, queues a status fetch (message 103 with
     * both args 65535) for its routed device, then queues message 127.
     */
    public void onMmaStart() {
        if (this.isPluginServiceEnabled()) {
            Log.d("BluetoothHeadsetService", "onMmaStart, use plugin service");
            return;
        }
        try {
            for (BluetoothDevice device : (Set<BluetoothDevice>) mDeviceList.keySet()) {
                if (isMmaConnected(device)) {
                    mWorkHandler.sendMessage(mWorkHandler.obtainMessage(103, 65535, 65535, getRoutedDevice(device)));
                }
            }
            mWorkHandler.sendMessage(mWorkHandler.obtainMessage(127));
        } catch (Exception e) {
            Log.e("BluetoothHeadsetService", "error " + e);
        }
    }

    /**
     * The plugin version comes from the per-user Global setting keyed by sUserIdHash; an empty
     * value or a missing handler gives false.
     */
    public boolean isQigsawPluginSupported(BluetoothDevice device) {
        try {
            String pluginVersion = Settings.Global.getString(mBluetoothHeadsetService.getContentResolver(),
                    sUserIdHash + "#bt_plugin_settings_qigsaw");
            Log.d("BluetoothHeadsetService", "qigsawSettingsPluginVersion" + pluginVersion);
            if (!TextUtils.isEmpty(pluginVersion)) {
                BluetoothHeadsetHandler handler = mWorkHandler;
                if (handler != null) {
                    return handler.isPluginVersionSupported(pluginVersion, device.getAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Message 154 carries the EDR device from the extended record.
     */
    public void notifyEdrDevice(BluetoothDeviceExt deviceExt) {
        if (deviceExt != null) {
            Handler handler = this.mWorkHandler;
            handler.sendMessage(handler.obtainMessage(154, deviceExt.getEdrDevice()));
        }
    }

    /**
     * Same silent-upgrade start as the type 1 path in receiveAtCommand, taking an address and
     * without the box-state bits. Missing version codes become 0 and 0, which never qualify, and
     * nothing starts without the adapter.
     */
    public void startSilentOtaByAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            String silentConfig = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "silentUpgradeConfig" + address);
            String deviceId = mWorkHandler.getDeviceId(address);
            String onlineVersionCode = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "lastOnlineVersionCode" + address);
            String currentVersionCode = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "version_code" + address);
            int onlineVersion;
            int currentVersion;
            if (!TextUtils.isEmpty(onlineVersionCode) && !TextUtils.isEmpty(currentVersionCode)) {
                onlineVersion = Integer.parseInt(onlineVersionCode);
                currentVersion = Integer.parseInt(currentVersionCode);
            } else {
                onlineVersion = 0;
                currentVersion = 0;
            }
            if ("true".equals(silentConfig) && !TextUtils.isEmpty(deviceId) && isSilentUpgradeDevice(address) && currentVersion < onlineVersion) {
                Log.d("BluetoothHeadsetService", "close headset box. start silent upgrade");
                String lastVersionCode = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "lastOnlineVersionCode" + address);
                String lastVersion = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "lastOnlineVerion" + address);
                String lastUrl = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "lastOnlineUrl" + address);
                String lastMessage = SharedPrefsUtils.getStringPref(mBluetoothHeadsetService, "DeviceIdCached", "lastOnlineMessage" + address);
                if (!TextUtils.isEmpty(lastVersionCode) && !TextUtils.isEmpty(lastVersion) && !TextUtils.isEmpty(lastUrl) && !TextUtils.isEmpty(lastMessage)) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("OnlineVersion", lastVersion);
                        object.put("OnlineVersionCode", lastVersionCode);
                        BluetoothAdapter adapter = mBluetoothAdapter;
                        if (adapter != null) {
                            BluetoothDeviceExt deviceExt = mWorkHandler.getDeviceExt(adapter.getRemoteDevice(address));
                            mWorkHandler.startOta(deviceExt, lastUrl, lastMessage, object.toString());
                        }
                    } catch (Exception e) {
                        Log.e("BluetoothHeadsetService", "error :start ota failed " + e);
                    }
                }
            }
        }
    }

    /**
     * Removes the device's timer entry and, when others remain, sends message 117 for the one that
     * started earliest, timed for 180000 ms after its start. Example: A starts at 0 s and B at 60
     * s, and A is removed at 100 s, so B fires after 140 s. Callers in this file remove pending
     * 117 messages first; this method does not.
     */
    public void removeDelayMessage(BluetoothDevice device) {
        HashMap delayMessages = mDelayMessageList;
        if (delayMessages == null) {
            Log.d("BluetoothHeadsetService", "mDelayMessageList is null list.");
            return;
        }
        if (((Long) delayMessages.getOrDefault(device, Long.valueOf(0L))).longValue() != 0L) {
            Log.d("BluetoothHeadsetService", "remove device from list.");
            mDelayMessageList.remove(device);
        }
        if (!mDelayMessageList.isEmpty()) {
            Log.d("BluetoothHeadsetService", "mDelayMessageList is not null.");
            long earliestTime = System.currentTimeMillis();
            // Reschedule the anti-lost timer for the device that has waited longest.
            for (BluetoothDevice pendingDevice : (Set<BluetoothDevice>) mDelayMessageList.keySet()) {
                long addedTime = (Long) mDelayMessageList.getOrDefault(pendingDevice, 0L);
                if (addedTime != 0L && addedTime < earliestTime) {
                    device = pendingDevice;
                    earliestTime = addedTime;
                }
            }
            Handler handler = mWorkHandler;
            if (handler != null) {
                Message message = handler.obtainMessage(117, device);
                long fireTime = earliestTime + 180000L;
                handler.sendMessageDelayed(message, fireTime - System.currentTimeMillis());
                Log.d("BluetoothHeadsetService",
                        "send next delay message, message delay time:" + (fireTime - System.currentTimeMillis()));
            }
        }
    }

    /**
     * String form of the getWearStateValue mapping, applied to the device's own stored state
     * without the LE master lookup.
     */
    public String getWearStateString(BluetoothDevice device) {
        if (device == null) {
            return "";
        }
        byte state = getDeviceWearState(device);
        boolean bit1Set = (state & 2) != 0;
        boolean bit3Set = (state & 8) != 0;
        boolean bit0Set = (state & 1) != 0;
        boolean bit2Set = (state & 4) != 0;
        if (bit3Set && !bit1Set && bit2Set && !bit0Set) {
            return "1";
        }
        if (bit3Set && !bit1Set && !bit2Set) {
            return "2";
        }
        if (!bit3Set && bit2Set && !bit0Set) {
            return "3";
        }
        return "0";
    }

    public String formatVersionName(int versionCode) {
        String versionName = "";
        try {
            String hex = Integer.toHexString(versionCode);
            int length = hex.length();
            if (length != 4) {
                Log.e("BluetoothHeadsetService", "version error " + hex);
                return "";
            }
            for (int index = 0; index < length; index++) {
                versionName = versionName + Integer.parseInt(hex.substring(index, index + 1));
                if (index < length - 1) {
                    versionName = versionName + ".";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Writes up to three connected HID devices whose ids pass Constants.isInPluginWhitelist into a
     * comma-separated System setting, dropping the trailing comma, so A and B give "A,B". No
     * connected devices clears the setting to null, while connected devices that are all rejected
     * leave it unchanged.
     */
    public void saveHidDeviceToSettings() {
        try {
            Log.d("BluetoothHeadsetService", "saveHidDeviceToSettings ");
            if (sHidHostReady) {
                BluetoothHidHost hidHost = sBluetoothHidHost;
                if (hidHost != null) {
                    List connectedDevices = hidHost.getConnectedDevices();
                    Log.d("BluetoothHeadsetService", "saveHidDeviceToSettings: connected device " + connectedDevices);
                    if (connectedDevices != null && connectedDevices.size() > 0) {
                        StringBuffer buffer = new StringBuffer();
                        Iterator iterator = connectedDevices.iterator();
                        int count = 0;
                        // count advances only for allowed devices, so the loop stops after three
                        // allowed ones, not after three checked ones.
                        while (iterator.hasNext() && count < 3) {
                            BluetoothDevice device = (BluetoothDevice) iterator.next();
                            String deviceId = mWorkHandler.getDeviceId(device.getAddress());
                            boolean supported = Constants.isInPluginWhitelist(deviceId);
                            Log.d("BluetoothHeadsetService",
                                    "connect hid: " + device.getAddress() + ", deviceId: " + deviceId + ", count:" + count
                                    + ", support:" + supported);
                            buffer.append(supported ? device.getAddress() + "," : "");
                            if (supported) {
                                count++;
                            }
                        }
                        if (buffer.toString().length() > 0) {
                            buffer.deleteCharAt(buffer.length() - 1);
                            Settings.System.putString(mBluetoothHeadsetService.getContentResolver(),
                                    "xiaomi_bluetooth_headset_macs", buffer.toString());
                        }
                        return;
                    }
                    Settings.System.putString(mBluetoothHeadsetService.getContentResolver(),
                            "xiaomi_bluetooth_headset_macs", null);
                    return;
                }
            }
            Log.d("BluetoothHeadsetService", "mBluetoothHidHostConnected = " + sHidHostReady + ", mBluetoothHidHostProxy = " + sBluetoothHidHost);
        } catch (Exception e) {
            Log.e("BluetoothHeadsetService", "saveHidDeviceToSettings: ", e);
            e.printStackTrace();
        }
    }
}
