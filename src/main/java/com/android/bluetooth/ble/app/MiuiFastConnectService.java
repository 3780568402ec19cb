/*
 * Runs the headset fast-connect flow as an Android service. It scans for BLE advertisements, turns
 * manufacturer or service data into one fixed byte layout, and decides whether a nearby headset
 * may show the connect activity. It then pairs or connects the current bud and its peer through
 * settingslib CachedBluetoothDevice objects. onCreate sets up the adapter, LE scanner, settings
 * observers and a HandlerThread, then posts message 1 (MSG_INIT_SERVICE); initService builds the
 * receiver, product tables, cloud control and state machine. Scan results, broadcasts, settingslib
 * callbacks and vendor AT commands all work on shared fields such as mCurrentDevice, mPeerDevice,
 * mConnectReadyDeviceAddress, mClientCallBack and several wait flags, and
 * forceClearCurrentDeviceAllInfo resets these together. The many static methods each expose one
 * private member to the handler, receivers, binder and callbacks in the same package.
 */
package com.android.bluetooth.ble.app;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAssignedNumbers;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import app.bluetooth.connect.AudioSwitchCoreManager;
import app.bluetooth.util.AudioDeviceUtils;
import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.OneTrackInterfaceUtil;
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.android.internal.util.ArrayUtils;
import com.android.settingslib.bluetooth.A2dpProfile;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.HeadsetProfile;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfile;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager.OnModuleInstalled;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;
import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import miui.util.FeatureParser;
import org.json.JSONArray;
import org.json.JSONObject;
import settings.MoreSettingsHelper;
import storage.CloudSwitchUtils;
import storage.SharedPrefsUtils;

public class MiuiFastConnectService extends Service implements BluetoothCallback {
    private final boolean DBG = true;
    /**
     * A negative delay makes sendMessageDelay remove a pending message of that code without
     * queuing a new one; calls such as sendMessageDelay(4, -1L) use this value to cancel a
     * timeout.
     */
    static final int DELAY_CANCEL_MSG = -1;
    /**
     * Delays in milliseconds. Most call sites pass the same numbers as literals, for example 60000
     * for message 15 in initService and 2500 and 15000 for messages 3 and 4 after discovery
     * starts, so changing a constant alone does not change those calls.
     */
    static final int DELAY_CHECK_USE_HS_TIME = 60000;
    static final int DELAY_DISCOVERING_CHECK_INTERVAL = 2500;
    static final int DELAY_NOTIFY_ACTIVITY_IS_FORNT = 3000;
    public static final int DELAY_SCAN_CONNECT = 5000;
    static final int DELAY_SCAN_NOW = 500;
    static final int DELAY_SCAN_NOW_FAST = 60;
    static final int DELAY_SHOW_MIUI_NOTIFICATION_STATEBAR = 2000;
    static final int DELAY_TEMP_AMBIENT_TIMEOUT = 20000;
    static final int DELAY_TEMP_BALANCED_TIMEOUT = 20000;
    static final int DELAY_TEMP_LOW_LATENCY_TIMEOUT = 10000;
    static final int DELAY_WAIT_INQUERY_RESULT_TIMEOUT = 15000;
    private static final String ALL_SUPPORT = "all";

    /**
     * Headset data provider table that queryProvider reads and updateOrInsert writes; rows are
     * matched on the deviceMac column.
     */
    private static final Uri URI_DEVICE_INFO = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/deviceinfo");
    private static final int MAXIMUM_SAVE_INTERVAL = 30000;

    public static final String DEVICE_PROVISIONED = "device_provisioned";
    private static final String ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED = "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED";

    private static final int CHECK_INTERVAL = 5;

    private FastConnectServiceBinder mBinder;

    /**
     * Both log switches are read once in the constructor through Log.isLoggable. VDBG turns on
     * byte dumps of scan records. DBG_TEST forces fast pair on, forces an immediate cloud sync in
     * initService, and makes receiveAtCommand treat the cloud feature switch as true.
     */
    private boolean VDBG;
    private boolean DBG_TEST;
    private static final String TAG = "MiuiFastConnectService";
    /**
     * Window and interval pairs in milliseconds. changeScanMode writes the same values into the
     * global settings ble_scan_low_power_window_ms and ble_scan_low_power_interval_ms: 200/3000
     * for mode 2, 66/660 for mode 1 and 80/1200 for any other mode.
     */
    static final int SCAN_MODE_BACKGROUND_WINDOW_MS = 200;
    static final int SCAN_MODE_BACKGROUND_INTERVAL_MS = 3000;
    static final int SCAN_MODE_BALANCED_WINDOW_MS = 66;
    static final int SCAN_MODE_BALANCED_INTERVAL_MS = 660;
    /**
     * Codes stored in mScanMode and mTemporaryScanMode. Code 0 equals
     * ScanSettings.SCAN_MODE_LOW_POWER, which initService assigns while the screen is off. Code 3
     * is special in changeScanMode, which restarts the scan even when the mode has not changed.
     */
    private static final int SCAN_MODE_LOW_POWER = 0;
    private static final int SCAN_MODE_BALANCED = 1;
    public static final int SCAN_MODE_BACKGROUND = 2;
    private static final int SCAN_MODE_LOW_LATENCY = 3;
    private static final int SCAN_MODE_AMBIENT = 4;
    private static final int SCAN_MODE_UNKNOWN = -1;

    static final int SCAN_MODE_LOW_POWER_WINDOW_MS = 80;
    static final int SCAN_MODE_LOW_POWER_INTERVAL_MS = 1200;

    static final int SCAN_MODE_LOW_LATENCY_WINDOW_MS = 150;
    static final int SCAN_MODE_LOW_LATENCY_INTERVAL_MS = 300;

    static final int DELAY_CHANGE_SCAN_MODE = 300000;

    /**
     * Process-wide flags set by the static setters. handleActionVendorHeadsetEvent and
     * receiveAtCommand send vendor result codes through mBluetoothHeadset only while the headset
     * flag is true, and getHeadsetNum returns 0 while the A2DP flag is false.
     */
    private static boolean mBluetoothHeadsetConnected = false;
    private static boolean mBluetoothA2dpConnected = false;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Gets each scan result that handleScanCallBack sees while no client callback is registered;
     * cleanUpService destroys it and sets it to null.
     */
    private NearbyOnScanResult mMiuiNearbyOnScanResult;
    /**
     * Created in initService only when BluetoothUtil.isMiuiAtLeast15() holds, so downloadVideo and
     * downloadVideoCommon do nothing while it is null.
     */
    public MiuiDownloadManager mMiuiDownloadManager;
    /**
     * Set in onCreate; getCachedDevice dereferences it without a check, so every cached-device
     * lookup depends on onCreate having succeeded.
     */
    private LocalBluetoothManager mLocalBluetoothManager;
    /**
     * Created in initService. checkAndStartConnecting calls it without a null check, so scan
     * results must not reach that path before initialization.
     */
    private CloudControlManager mCloudControl;
    private ContentObserver mCloudObserver;
    private ContentObserver mCloudForceObserver;
    /**
     * Set to this at the start of onCreate and used as the Context for settings, broadcasts and
     * preferences everywhere else.
     */
    private MiuiFastConnectService mServiceContext;
    /**
     * Product device name captured in initService and compared against the model lists in
     * isSupportDeviceIdFastPair.
     */
    private String mPhoneProduct = "";
    /**
     * Message codes for mHandler. Several call sites use the bare numbers instead, for example 3,
     * 4, 15, 16, 26, 30 and 31. sendMessageDelay keeps at most one queued message per code because
     * it removes any pending one before posting.
     */
    static final int MSG_INIT_SERVICE = 1;
    static final int MSG_START_BLE_SCAN = 2;
    static final int MSG_DISCOVERING_CHECK_INTERVAL = 3;
    static final int MSG_REGISTER_FROM_USER = 5;
    static final int MSG_UNREGISTER_FROM_USER = 6;
    static final int MSG_NOTIFY_ACTIVITY_IS_FRONT = 7;
    static final int MSG_START_CONNECT_FROM_USER = 8;
    static final int MSG_SYNCCLOUD_RESOURCE = 9;
    static final int MSG_WAIT_INQUERY_RESULT_TIMEOUT = 4;
    static final int MSG_TWS_CONNECTING_TIMEOUT = 16;
    static final int MSG_BLE_SCAN_DEVICE = 17;
    static final int MSG_DEVICE_BOND_CHANGE = 18;
    static final int MSG_DEVICE_ADDED = 19;
    static final int MSG_ACTION_FORCE_STOP_SERVICE = 20;
    static final int MSG_ACTION_STOP_FAST_CONNECT = 21;
    static final int MSG_ACTION_CONNECTION_STATE_CHANGED = 22;
    static final int MSG_ACTION_BATTERY_LEVEL_CHANGED = 23;

    static final int MSG_ACTION_VENDOR_SPECIFIC_HEADSET_EVENT = 24;
    static final int MSG_ACTION_SCREEN_STATE_CHANGED = 25;
    static final int MSG_WAIT_FOR_ACTIVITY_STARTED = 26;
    static final int MSG_CHECK_USE_HS_TIME = 15;
    static final int MESSAGE_FETCH_CLOUD_DATA = 27;
    static final int MSG_WAIT_FOR_CONNECT = 28;
    static final int MSG_WAIT_FOR_CONNECT_TIMEOUT = 29;
    static final int MSG_TEMP_SCAN_TIMEOUT = 30;
    static final int MESSAGE_FETCH_CLOUD_DATA_FORCE = 31;
    static final int MSG_FATCH_FAKE_RECONNECT_FDS = 32;
    static final int MSG_SHOW_MIUI_NOTIFICATION_STATEBAR = 33;
    static final int MSG_HANDLE_CONNECTION_FOR_NEW_NOTIFICATION = 34;
    static final int MSG_SHOW_MIUI_NOTIFICATION_STATEBAR_FOR_NOT_SUPPORT_WEAR_CHECK = 35;


    /**
     * Guarded by mHandlerLock. onDestroy sets it to null after quitting the looper; from then on
     * every send helper logs and returns false.
     */
    private MiuiFastConnectHandler mHandler;
    /**
     * Created in initService only when mLooper exists. stateMachineSendMessage and cleanUpService
     * read it under mStateMachineLock; other paths read it directly.
     */
    private FastConnectStateMachine mStateMachine;
    private Looper mLooper;
    /**
     * Last start id from onStartCommand; startBleScan refuses to queue a scan while it equals -1
     * (START_ID_UNKNOWN).
     */
    private int mStartId = 0;

    private static final String REGION_GLOBAL = "[global]";
    public static final String FAST_CONNECT_BLE_SCAN_MODE = "fast_connect_ble_scan_mode";

    /**
     * Returned unchanged by getMatchProducts.
     */
    private static final String[] MATCH_PRODUCTS = {
            "[cannon]",
            "[cannong]",
    };

    /**
     * Checked by isK71Enable only when Constants.CHECK_DISABLE_PRODUCTS is true; because it is
     * empty, it never blocks a product.
     */
    private static final String[] K71_DISABLE_PRODUCTS = {};

    /**
     * Product device names for isK71Enable and, through enableProduct, for the support list of
     * device id 0201010001. The first entry is "all", so isK71Enable returns true on the first
     * loop step for any product, and enableProduct always yields the current product name.
     */
    private static final String[] K71_ENALBE_PRODUCTS = {
            "all",
            "star",
            "mars",
            "venus",
            "haydn",
            "haydnin",
            "thyme",
            "alioth",
            "aliothin",
            "toco",
            "davinci",
            "davinciin",
            "phoenix",
            "phoenixin",
            "cmi",
            "umi",
            "lmi",
            "lmipro",
            "lmiin",
            "cepheus",
            "crux",
            "raphael",
            "raphaelin",
            "lmiinpro",
            "cas",
            "gauguin",
            "gauguinpro",
            "gauguininpro",
            "lime",
            "lemon",
            "pomelo",
            "apollo",
            "picasso",
            "vangogh",
            "monet",
            "atom",
            "bomb",
            "cezanne",
            "grus",
            "pyxis",
            "vayu",
            "renoir",
            "rosemary",
            "secret",
            "maltose",
            "surya",
            "tucana",
            "vili",
            "chopin",
            "ares",
            "begonia",
            "begoniain",
            "cannon",
            "cannong",
            "lancelot",
            "merlin",
            "sweet",
            "courbet",
            "sweetin",
            "curtana",
            "excalibur",
            "gram",
            "joyeuse",
            "mojito",
            "agate",
            "amber",
            "cetus",
            "iris",
            "selene",
            "eos",
            "odin",
            "lisa",
            "haydnpro",
            "mona",
            "lisa",
            "camellia",
            "camellian",
    };

    /**
     * isK76Enable uses this list when Constants.CHECK_DISABLE_PRODUCTS is set. initService also
     * registers it as the domestic more-settings disable list for device ids 01010605, 01010906,
     * 01010403, 01010404 and 01011001.
     */
    private static final String[] V1_DISABLE_PRODUCTS = {
            "grus",
            "pyxis",
            "cetus",
    };

    /**
     * Domestic more-settings disable list for device ids 01010607, 01010703, 01010704, 01011004,
     * 01010901, 01010902 and 01011406.
     */
    private static final String[] K73K75_DISABLE_PRODUCTS = {
            "grus",
            "pyxis",
    };

    /**
     * isK76Enable rejects these products unconditionally, and initService uses the list as the
     * global disable list for device id 01010907.
     */
    private static final String[] FOLD_UI_DISABLE_PRODUCTS = {
            "cetus",
    };

    /**
     * Enable list for isK76Enable and the domestic more-settings support list for every domestic
     * device id registered in initService. Its leading "all" entry makes both isK76Enable and
     * moreSettingEnable accept any product that no disable list excludes.
     */
    private static final String[] V1_ENABLE_PRODUCTS = {
            "all",
            "chopin",
            "ares",

            "star",

            "renoir",

            "haydn",
            "venus",
            "alioth",
            "phoenix",
            "phoenixin",
            "cmi",

            "lmi",
            "sweet",
            "umi",

            "cas",
            "gauguin",

            "lime",

            "picasso",
            "mars",

            "courbet",

            "apollo",
            "cezanne",

            "haydnpro",
            "odin",
            "gauguinpro",

            "pissarro",
            "pissarropro",

            "pissarroin",
            "pissarroinpro",
            "evergo",
            "evergreen",

            "camellia",
            "camellian",

            "mona",
            "enuma",

            "nabu",

            "lisa",

            "vili",
    };

    /**
     * Global more-settings support list for device ids 01010603, 01010602 and 01010907.
     * moreSettingEnable matches either the exact product name or the "all" entry.
     */
    private static final String[] K76_GL_ENALBE_PRODUCTS = {
            "all",
            "chopin",
            "venus",
            "courbet",
            "alioth",
            "aliothin",
            "haydn",
            "haydnin",
            "haydnpro",
            "sweet",
            "sweet",
            "sweetin",

            "rosemary",

            "camellia",
            "camellian",
    };

    /**
     * Empty global disable list for 01010603 and 01010602, so for those ids only the enable list
     * decides.
     */
    private static final String[] K76_GL_DISENALBE_PRODUCTS = {
    };

    /**
     * Global support list for device id 01010606.
     */
    private static final String[] K77S_GL_ENALBE_PRODUCTS = {
            "all",
            "venus",
            "renoir",
            "courbet",
            "alioth",
            "aliothin",
            "haydn",
            "haydnin",

            "chopin",
            "star",

            "ares",
            "aresin",

            "mars",

            "odin",

            "phoenix",
            "phoenixin",
            "cmi",
            "umi",
            "lmi",
            "lmipro",
            "lmiin",
            "lmiinpro",
            "cas",
            "gauguin",
            "gauguinpro",
            "gauguininpro",
            "apollo",
            "picasso",
            "cezanne",
            "sweet",
            "sweetin",
    };

    private static final String[] K77S_GL_DISENALBE_PRODUCTS = {
    };

    /**
     * Global support list for device ids 01010705, 01010707 and 01011103.
     */
    private static final String[] K73A_GL_ENABLE_PRODUCTS = {
            "all",

            "star",
            "mars",
            "venus",
            "vili",

            "haydn",
            "haydnin",

            "agate",
            "amber",

            "cmi",
            "umi",
            "apollo",

            "tucana",

            "toco",

            "psyche",

            "enuma",
            "elish",

            "nabu",
    };

    private static final String[] K73A_GL_DISABLE_PRODUCTS = {
    };

    /**
     * Global support list for device ids 01010903 and 01010904. Repeated names make no difference
     * because every lookup stops at the first match.
     */
    private static final String[] K75A_GL_ENABLE_PRODUCTS = {
            "all",
            "star",
            "mars",
            "venus",
            "haydn",
            "haydnin",
            "lisa",

            "renoir",
            "vili",

            "agate",
            "amber",

            "courbet",

            "cmi",
            "umi",
            "apollo",
            "alioth",
            "aliothin",

            "camellian",
            "camellia",

            "gauguin",
            "gauguinpro",
            "gauguininpro",
            "lime",
            "lemon",
            "pomelo",

            "odin",

            "enuma",

            "nabu",

            "star",
            "mars",
            "mona",

            "thyme",

            "cetus",
            "cas",

            "chopin",
            "ares",
            "aresin",
            "picasso",
            "phoenix",
            "phoenixin",

            "veux",
            "viva",
            "fleur",
            "miel",
            "spes",
    };

    private static final String[] K75A_GL_DISABLE_PRODUCTS = {
    };

    private static final String[] K71_GL_ENALBE_PRODUCTS = {
        "star",
        "venus",
        "apollo",
        "alioth",
        "aliothin",
        "selene",
        "eos",
        "vili",

       "agate",
       "amber",
       "haydn",
       "haydnin",
       "haydnpro",
       "lmi",
       "lmipro",
       "lmiin",
       "lmiinpro",
       "lisa",
    };

    /**
     * Empty disable list registered for device id 0201010001, so isProductEnable and
     * isSupportDeviceIdFastPair find nothing to exclude for that id.
     */
    private static final String[] K71_GL_DISENALBE_PRODUCTS = {
    };

    // SDP address
    private String mSdpRecordAddress = null;

    /**
     * Source selector handed to getDeviceId: 1 reads the manufacturer layout and 2 the
     * service-data layout. startProductActivity resets it to 1 and setProtocol may change it;
     * handlFastConnectScanResult passes it when reporting the SDP version.
     */
    private int mProtocolVersion = 1;
    /**
     * updateConnectDeviceAddress recomputes this for each accepted advertisement. It is true only
     * for type id 17 on a phone with mPhoneSupportTwsPlus.
     */
    private boolean mHeadsetSupportTwsPlus = false;
    /**
     * Set in initService only when persist.vendor.btstack.enable.twsplus is "true"; the value then
     * comes from the support_bluetooth_fast_connect feature flag.
     */
    private boolean mPhoneSupportTwsPlus = false;
    /**
     * True while the LE scan runs. startBleScan queues nothing while it is set, and stopBleScan
     * clears it before calling stopScan.
     */
    private boolean mScanning = false;
    /**
     * Read from the global setting miui_ambient_scan_support, where 1 means supported.
     * setLastUseHeadsetTime then picks temporary mode 4 instead of 1.
     */
    private boolean mAmbientScanSupport = false;

    private final String KEY_SAVED = "saved";

    /**
     * initService seeds both from the displays and the keyguard; the static setters keep them
     * current afterwards.
     */
    private boolean mScreenOn;
    private boolean mScreenUnlock;

    /**
     * While true, startBleScan does nothing.
     */
    private boolean mTransferring = false;
    private boolean mOppState = false;
    private boolean mScoAndWiFiState = false;
    /**
     * While true, preCheckStartProductActivity refuses to show the connect activity.
     */
    public boolean mGameState = false;
    private boolean mLHDCAndA2DPState = false;
    /**
     * Starts true. While true, handleActionStopFastConnect selects scan mode 1 instead of 0, and
     * setLastUseHeadsetTime selects temporary mode 3.
     */
    private boolean mBalancedModeState = true;

    /**
     * Non-null while a client has registered for the current device. Its presence turns
     * checkAndStartConnecting into an update-only path and changes how updateConnectDeviceAddress
     * and preCheckStartProductActivity treat an advertisement. forceClearCurrentDeviceAllInfo sets
     * it back to null.
     */
    FastConnectClientCallback mClientCallBack = null;
    /**
     * receiveAtCommand keeps a first AT chunk for later only while both this and mClientCallBack
     * are null.
     */
    FastConnectClientCallback mClientCallBackStateMachine = null;

    /**
     * Filled lazily from BluetoothHeadsetService.mBluetoothHeadsetService on the first vendor
     * headset event.
     */
    private WeakReference mBtHeadsetService = null;

    /**
     * The bud pair of the advertisement being handled, set by updateConnectDeviceAddress. An
     * all-zero peer address means no peer is known. forceClearCurrentDeviceAllInfo resets both to
     * null.
     */
    private BluetoothDevice mCurrentDevice = null;
    private BluetoothDevice mPeerDevice = null;
    /**
     * Device id computed by the last startProductActivity call.
     */
    private String mCurrentDeviceid = null;
    /**
     * Comma-terminated address list that handlFastConnectScanResult mirrors to the secure setting
     * Bluetooth.RedmiKeyBoardAddress.
     */
    private String mRedmiKeyBoardAddress = "";
    /**
     * Address that the advertisement flags mark as ready to connect, or null.
     * startPairAndConnectLocal and handleDeviceAdded compare requests against it.
     */
    private String mConnectReadyDeviceAddress = null;
    /**
     * Device and payload of a first AT chunk (type 0x01), kept until a type 0x02 chunk from the
     * same device completes it.
     */
    private BluetoothDevice mAtCommandDevice;
    private byte[] mAtCommandRowBytes;

    /**
     * Address that updateConnectDeviceAddress resolved as the current bud; every call of that
     * method first resets it to null.
     */
    private String mCurrentDeviceAddress = null;

    /**
     * Set from mHeadsetSupportTwsPlus when the activity starts. The first STATE_CONNECTED event on
     * the pair then connects the peer once and clears the flag.
     */
    private boolean mNeedConnectPeerDevice = false;
    /**
     * Discovery wait flags. NotConnect is set after checkAndStartConnecting starts classic
     * discovery; AndConnect is set when startPairAndConnectLocal must discover before connecting.
     * handleDeviceAdded clears both and, for AndConnect, starts the connect.
     */
    private boolean mWaitForInqueryResultNotConnect = false;
    private boolean mWaitForInqueryResultAndConnect = false;
    /**
     * Set when a connect is requested while the advertisement reports TWS connecting (bit 0x80 of
     * byte 4). The next advertisement without that bit calls startConnectAfterTwsConnecting.
     */
    private boolean mWaitForTwsConnected = false;
    private boolean mTwsConnected;
    private boolean mTwsConnecting = false;
    /**
     * Set when a connect must wait for the headset to reset. The next accepted advertisement with
     * a ready address starts the connect and clears the flag.
     */
    private boolean mWaitForResetHeadset = false;
    /**
     * While true, handleScanCallBack drops every scan result.
     */
    private boolean mWaitForActivityStarted = false;

    /**
     * Last advertisement number seen per address, one map for each side: right for loc 0 and left
     * for loc 1. updateCanceledDeviceMap stores address strings as keys and Integer advertisement
     * numbers as values.
     */
    private ConcurrentMap mCanceledDeviceMapRight = new ConcurrentHashMap<BluetoothDevice, Boolean>();
    private ConcurrentMap mCanceledDeviceMapLeft = new ConcurrentHashMap<BluetoothDevice, Boolean>();

    /**
     * Loaded in initService from left=right pairs in a global setting. receiveAtCommand adds
     * account key to address entries when one is missing, and getBondedDeviceAccountKey reads by
     * the string it is given.
     */
    private ConcurrentMap mBondedDeviceAccounKeyMap = new ConcurrentHashMap<String, String>();
    /**
     * Address to device id, filled from AT service data and passed to the state machine's
     * pairWithAccountKey.
     */
    private ConcurrentMap mBondedDeviceDeviceIdMap = new ConcurrentHashMap<String, String>();

    /**
     * Value of ro.product.device read in initService; isProductEnable and moreSettingEnable return
     * false while it is empty.
     */
    private String phoneName = "";
    /**
     * Mode last applied by changeScanMode. It starts at -1, so the first change always takes
     * effect.
     */
    private int mScanMode = SCAN_MODE_UNKNOWN;
    private long mLastUseHeadsetTime = 0;
    private long mLastSyncCloudDataTime = 0;
    boolean mDisableFastConnect;
    /**
     * Temporary scan mode chosen from screen and headset state. Value 1 tightens the rssi check in
     * optimizePopupDistance, and value 3 makes changeScanMode restart the scan even without a mode
     * change.
     */
    private int mTemporaryScanMode = 0;
    private ContentObserver mDeviceProvisionedObserver;

    private long mLastUpdateAccoutKey = 0;

    private long mLastFullTimeScanTime;
    private long mTotalFullTimeScanTime;
    /**
     * Singleton fetched and reset in initService; checkAdvData reads region, product and rssi
     * tuning from it.
     */
    private DeviceIdSets mDeviceIdSets;

    /**
     * Device id to String[] of product names. G_ maps apply outside the "cn" build region and D_
     * maps inside it; getMoreSettingMapByRegion chooses between them. The last two maps feed
     * isProductEnable and isSupportDeviceIdFastPair.
     */
    private ConcurrentHashMap G_supportMoreSettingDeviceId = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap G_unsupportMoreSettingDeviceId = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap D_supportMoreSettingDeviceId = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap D_unsupportMoreSettingDeviceId = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap supportProductForDeviceId = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap disSupportProductForDeviceId = new ConcurrentHashMap<String, String>();
    private FastConnectReceiver mBroadcastActionListener;
    /**
     * Holds initService's result for isK71Enable, region [CN], the feature switch and a resolvable
     * flip activity. isSupportDeviceIdFastPair returns it for device id 0201010000.
     */
    private boolean mK71Enable;

    /**
     * Raw scan record of the last advertisement. checkAndStartConnecting pushes an update to the
     * client only when the new bytes differ.
     */
    private byte[] mAdvRowBytes = null;
    private boolean mEnableFastPair;
    /**
     * Both are set by checkAdvData: the threshold equals the device id's rssi plus the tuning
     * value, for example -65 + -5 = -70.
     */
    private int mTuningRssi;
    private int mRssiThresdhold;
    /**
     * Scratch buffer shared by assembleAdvData and assembleDaJiangAdvData. Both return this same
     * array, so a later call overwrites the bytes a caller still holds.
     */
    private byte[] mAssmebleAdvDataInfo = new byte[27];
    /**
     * Devices that have already received an account key write; writeAccountKey skips them.
     */
    private LinkedList mAccoutKeyDevicesList = new LinkedList();
    private Object mHandlerLock = new Object();
    private Object mStateMachineLock = new Object();
    /**
     * Same text that isSelectAuxWithCoexist compares with the AuxFastPairVerControl setting.
     */
    private final static String AUX_FAST_PAIR_VER = "V4.1";
    /**
     * Static, so getProfileProxy requests the headset and A2DP proxies only once per process while
     * it is non-null.
     */
    private static BluetoothProfile.ServiceListener mProfileServiceListener = null;

    private final int GET_ALL_ADV_INFO = 16;
    private MultiFeatureManager.OnModuleInstalled mInstalledCallback;

    DisplayManager mDisplayManager;
    /**
     * Address to MiuiNotificationState. cleanUpService sets the map to null, which is why every
     * user checks for null first.
     */
    public ConcurrentHashMap mMiuiNotificationStateMap = new ConcurrentHashMap<BluetoothDevice, Integer>();
    /**
     * Address to a synchronized LinkedHashMap of receive time to rssi, used by
     * optimizePopupDistance. cleanUpUselessObjects clears the whole map once it holds 100
     * addresses.
     */
    private ConcurrentHashMap mGetResultTime = new ConcurrentHashMap<String, Long>();
    private AudioSwitchCoreManager mAudioSwitchManager = null;

    private static final int HANDLE_HFP_CONNECTION = 1;
    private static final int HANDLE_LEA_CONNECTION = 2;
    private static final int SCAN_RESPONSE_VERSION_UNKNOWN = -1;
    private static final int SCAN_RESPONSE_VERSION_1 = 1;
    private static final int SCAN_RESPONSE_VERSION_2 = 2;

    private static final int SOURCE_CODEC_TYPE_LHDCV1 = 14;
    private static final int SOURCE_CODEC_TYPE_LHDCV2 = 12;
    private static final int SOURCE_CODEC_TYPE_LHDCV3 = 13;

    private static final String DATABASE_CHANGED = "bt_database_changed_cloud_sync";
    private static final String HEADSET_DEVICE_INFO = "DeviceIdCached";
    private static final String HEADSET_DEVICE_ID_INFO = "HEADSET_DEVICE_ID_INFO";

    private static final int START_ID_UNKNOWN = -1;

    private static final int ADV_DEFAULT_NUM = 1000;
    private static final int MAXIMUM_STORAGE_CAPACITY = 3;

    /**
     * ServiceScanCallback created in the constructor. stopBleScan hands this same object to
     * stopScan, so it must remain the object the scan was started with.
     */
    private ScanCallback mScanCallback;

    /**
     * Weak reference set in initService, so getInstance never keeps the service alive.
     */
    private static WeakReference mServiceInstance = null;

    /**
     * When set before initService runs, the first cloud sync is forced; initService clears it
     * right after.
     */
    private static boolean isPendingCloudControlFile = false;

    private static BluetoothHeadset mBluetoothHeadset = null;
    private static BluetoothA2dp mBluetoothA2dp = null;
    private final String LAST_SYNC_DATA_TIME = "mi_fc_last_sync_data_time";

    /**
     * Reads both log switches once. The scan callback is created here so it exists before any scan
     * starts.
     */
    public MiuiFastConnectService() {
        VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
        DBG_TEST = Log.isLoggable("MiuiFCServiceTest", Log.VERBOSE);
        mScanCallback = new ServiceScanCallback(this);
    }


    /**
     * Static accessors follow; each reads, writes or calls one private member of the given
     * instance for classes in the same package.
     */
    static void setBluetoothHeadsetConnected(boolean mBluetoothHeadsetConnected){
        MiuiFastConnectService.mBluetoothHeadsetConnected = mBluetoothHeadsetConnected;
    }

    static AudioSwitchCoreManager getAudioSwitchManager(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.mAudioSwitchManager;
    }

    static LinkedList getAccoutKeyDevicesList(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.mAccoutKeyDevicesList;
    }

    static BluetoothAdapter getBluetoothAdapter(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.mBluetoothAdapter;
    }

    static boolean isVDBG(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.VDBG;
    }

    static void setScoAndWiFiState(MiuiFastConnectService miuiFastConnectService,boolean mScoAndWiFiState){
        miuiFastConnectService.mScoAndWiFiState = mScoAndWiFiState;
    }


    static void setScreenOn(MiuiFastConnectService miuiFastConnectService,boolean mScreenOn){
        miuiFastConnectService.mScreenOn = mScreenOn;
    }

    static boolean isBalancedModeState(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.mBalancedModeState;
    }

    static void setScreenUnlock(MiuiFastConnectService miuiFastConnectService,boolean mScreenUnlock){
        miuiFastConnectService.mScreenUnlock = mScreenUnlock;
    }

    static void setStartId(MiuiFastConnectService miuiFastConnectService,int mStartId){
        miuiFastConnectService.mStartId = mStartId;
    }

    static void setTemporaryScanMode(MiuiFastConnectService miuiFastConnectService,int mTemporaryScanMode){
        miuiFastConnectService.mTemporaryScanMode = mTemporaryScanMode;
    }

    static void setTotalFullTimeScanTime(MiuiFastConnectService miuiFastConnectService,long mTotalFullTimeScanTime){
        miuiFastConnectService.mTotalFullTimeScanTime = mTotalFullTimeScanTime;
    }

    static void setTransferring(MiuiFastConnectService miuiFastConnectService,boolean mTransferring){
        miuiFastConnectService.mTransferring = mTransferring;
    }

    static void setWaitForInqueryResultNotConnect(MiuiFastConnectService miuiFastConnectService,boolean mWaitForInqueryResultNotConnect){
        miuiFastConnectService.mWaitForInqueryResultNotConnect = mWaitForInqueryResultNotConnect;
    }

    static void setWaitForInqueryResultAndConnect(MiuiFastConnectService miuiFastConnectService,boolean mWaitForInqueryResultAndConnect){
        miuiFastConnectService.mWaitForInqueryResultAndConnect = mWaitForInqueryResultAndConnect;
    }

    static void cleanDeviceIdForService(MiuiFastConnectService miuiFastConnectService) {
        miuiFastConnectService.cleanDeviceId();
    }

    static boolean isAlreadyShowFastConnectDialog(MiuiFastConnectService miuiFastConnectService, BluetoothDevice currentDevice) {
        return miuiFastConnectService.checkAlreadyShowFastConnectDialog(currentDevice);
    }

    static boolean isGetAddressForLeaSupported(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.checkGetAddressForLea();
    }

    static void changeScanModeInternal(MiuiFastConnectService miuiFastConnectService, int scanMode) {
        miuiFastConnectService.changeScanMode(scanMode);
    }

    static void changeScanModeWithFlagInternal(MiuiFastConnectService miuiFastConnectService, int scanMode, boolean forceUpdate) {
        miuiFastConnectService.changeScanMode(scanMode, forceUpdate);
    }

    /**
     * Expands the manufacturer payload into the shared 27-byte layout. Type ids outside 0x22..0x25
     * are copied straight. The compact ones are moved field by field to fixed offsets, missing
     * device ids come from the MAC address, and the result must pass ScanRecordFilter. A null
     * result means the payload was too short, the address failed to parse, or the filter did not
     * match.
     */
    private byte[] assembleAdvData(ScanResult scanResult, byte[] advData) {
        BluetoothDevice device = scanResult.getDevice();

        // Zeroing first matters: short payloads leave trailing bytes untouched, and the buffer
        // still holds the previous result.
        for (int i = 0; i < mAssmebleAdvDataInfo.length; i++) {
            mAssmebleAdvDataInfo[i] = 0;
        }

        try {
            int headsetSupportVersion = BleAdvertisementUtil.parseTypeId(advData);

            // type ids 0x22..0x25 use the compact layout that has to be expanded
            boolean isPaired = headsetSupportVersion >= 0x22 && headsetSupportVersion <= 0x25;

            // Plain layout: at most the first 27 bytes are copied and nothing is checked.
            if (!isPaired) {
                for (int i = 0; i < advData.length && i < mAssmebleAdvDataInfo.length; i++) {
                    if (i >= 27) {
                        break;
                    }
                    mAssmebleAdvDataInfo[i] = advData[i];
                }
            } else {
                // Six bytes is the minimum needed for the header fields read next.
                if (!isPaired || advData.length < 6) {
                    return null;
                }
                mAssmebleAdvDataInfo[0] = advData[0];
                mAssmebleAdvDataInfo[1] = advData[1];
                int lengthByte = advData[2];
                mAssmebleAdvDataInfo[2] = (byte) lengthByte;
                // Input bytes 3, 4 and 5 move to offsets 5, 7 and 17. Offset 17 holds the
                // advertisement number that checkAndStartConnecting later dedupes on.
                mAssmebleAdvDataInfo[5] = advData[3];
                mAssmebleAdvDataInfo[7] = advData[4];
                byte advNumber = mAssmebleAdvDataInfo[17] = advData[5];

                // Payloads longer than 8 bytes supply offsets 6, 3 and 4. Shorter ones get bits
                // 0x80 and 0x20 set in offset 3 and bit 0x02 in offset 4, and 162 is added to the
                // length byte.
                if (advData.length > 8) {
                    mAssmebleAdvDataInfo[6] = advData[6];
                    mAssmebleAdvDataInfo[3] = advData[7];
                    mAssmebleAdvDataInfo[4] = advData[8];
                } else {
                    mAssmebleAdvDataInfo[3] = (byte) (mAssmebleAdvDataInfo[3] | 0x80 | 0x20);
                    mAssmebleAdvDataInfo[4] = (byte) (mAssmebleAdvDataInfo[4] | (byte) 2);
                    lengthByte += 162;
                    mAssmebleAdvDataInfo[2] = (byte) lengthByte;
                }
                // Subtracts the advertisement number from offset 2 in byte arithmetic. Example: a
                // short payload with length byte 10 and number 5 gives 10 + 162 = 172, then 172 -
                // 5 = 167, stored as 0xA7.
                mAssmebleAdvDataInfo[2] = (byte) (mAssmebleAdvDataInfo[2] + 256 - advNumber);

                // Input bytes 9..11 land one position lower, at offsets 8..10.
                if (advData.length >= 12) {
                    for (int j = 0; j < 3; j++) {
                        mAssmebleAdvDataInfo[j + 8] = advData[j + 8 + 1];
                    }
                }

                // Input bytes 12..17 land at offsets 11..16, again shifted down by one.
                if (advData.length >= 18) {
                    for (int k = 0; k < 6; k++) {
                        mAssmebleAdvDataInfo[k + 11] = advData[k + 11 + 1];
                    }
                } else {
                    // For type ids 36 and 37 (0x24 and 0x25) without those bytes, offsets 11..16
                    // are filled from the MAC in the order 1, 0, 2, 5, 4, 3. Example:
                    // AA:BB:CC:DD:EE:FF gives BB AA CC FF EE DD, which updateConnectDeviceAddress
                    // reads back as AA:BB:CC:DD:EE:FF.
                    if (headsetSupportVersion == 36
                            || headsetSupportVersion == 37) {
                        try {
                            // no device id in the advertisement, derive it from the MAC address
                            String[] addr = device.getAddress().split(":");
                            byte[] address = new byte[6];
                            for (int i = 0; i < addr.length; i++) {
                                address[i] = (byte) Integer.parseInt(addr[i], 16);
                            }
                            mAssmebleAdvDataInfo[11] = address[1];
                            mAssmebleAdvDataInfo[12] = address[0];
                            mAssmebleAdvDataInfo[13] = address[2];
                            mAssmebleAdvDataInfo[14] = address[5];
                            mAssmebleAdvDataInfo[15] = address[4];
                            mAssmebleAdvDataInfo[16] = address[3];
                        } catch (Exception err) {
                            Log.e("MiuiFastConnectService", "assembleAdvData: " + err.toString());
                            return null;
                        }
                    }
                }

                // Bytes 18..23 keep their positions.
                if (advData.length >= 24) {
                    for (int l = 0; l < 6; l++) {
                        mAssmebleAdvDataInfo[l + 18] = advData[l + 18];
                    }
                }

                // Bytes past 24 are copied unchanged, up to the buffer length of 27.
                if (advData.length > 24) {
                    for (int l2 = 24; l2 < advData.length && l2 < mAssmebleAdvDataInfo.length; l2++) {
                        mAssmebleAdvDataInfo[l2] = advData[l2];
                    }
                }
                // The rebuilt bytes must agree with the raw record; otherwise the advertisement is
                // dropped.
                if (!ScanRecordFilter.matches(mAssmebleAdvDataInfo, scanResult.getScanRecord())) {
                    return null;
                }
                if (VDBG) {
                    Log.d("MiuiFastConnectService", "mAssmebleAdvDataInfo: " + BluetoothUtil.bytesToDebugString(mAssmebleAdvDataInfo));
                }
            }
        } catch (Exception err2) {
            // A thrown exception is only logged; the buffer is then returned in whatever state it
            // had reached.
            Log.d("MiuiFastConnectService", "assembleAdvData exception");
        }
        return mAssmebleAdvDataInfo;
    }

    /**
     * Builds the same 27-byte layout from the payload found under the second pair of manufacturer
     * ids. Only a first byte of 0x85 is accepted. The header, flags and device id are synthesized,
     * and payload byte 1 becomes the advertisement number. Any other payload, or one shorter than
     * 2 bytes, gives null.
     */
    private byte[] assembleDaJiangAdvData(ScanResult scanResult, byte[] advData) {
        BluetoothDevice device = scanResult.getDevice();
        for (int i = 0; i < mAssmebleAdvDataInfo.length; i++) {
            mAssmebleAdvDataInfo[i] = 0;
        }

        if(advData.length >= 2) {
            mAssmebleAdvDataInfo[0] = (byte) 0x4d;
            mAssmebleAdvDataInfo[1] = (byte) 0x24;

            mAssmebleAdvDataInfo[2] = (byte) 0;

            // Offset 3 gets bits 0x80 and 0x20 and offset 4 gets bit 0x02.
            // updateConnectDeviceAddress reads 0x80 with 0x20 as the source current address being
            // ready, and preCheckStartProductActivity needs bit 0x02 to take the open-box branch.
            byte flags = mAssmebleAdvDataInfo[3] = (byte) (mAssmebleAdvDataInfo[3] | 0x80 | 0x20);
            byte status = mAssmebleAdvDataInfo[4] = (byte) (mAssmebleAdvDataInfo[4] | (byte) 2);

            if ((advData[0] & 0xff) == 0x85) {
                mAssmebleAdvDataInfo[5] = (byte) 3;
                mAssmebleAdvDataInfo[7] = (byte) 0;

                // Offset 2 is the sum of the two flag bytes plus 3 in byte arithmetic: 0xA0 + 0x02
                // + 3 = 0xA5.
                mAssmebleAdvDataInfo[2] = (byte) (flags + status + 3);

                try {
                    // device id is derived from the MAC address
                    String[] addr = device.getAddress().split(":");
                    byte[] address = new byte[6];
                    for (int i = 0; i < addr.length; i++) {
                        address[i] = (byte) Integer.parseInt(addr[i], 16);
                    }
                    // Same MAC-to-offset order as assembleAdvData, so updateConnectDeviceAddress
                    // recovers the original address.
                    mAssmebleAdvDataInfo[11] = address[1];
                    mAssmebleAdvDataInfo[12] = address[0];
                    mAssmebleAdvDataInfo[13] = address[2];
                    mAssmebleAdvDataInfo[14] = address[5];
                    mAssmebleAdvDataInfo[15] = address[4];
                    mAssmebleAdvDataInfo[16] = address[3];
                } catch (Exception err) {
                    Log.e("MiuiFastConnectService", "assembleAdvData2: " + err.toString());
                    return null;
                }
                mAssmebleAdvDataInfo[17] = advData[1];

                if (VDBG) {
                    Log.d("MiuiFastConnectService", "mAssmebleAdvDataInfo: " + BluetoothUtil.bytesToDebugString(mAssmebleAdvDataInfo));
                }

                return mAssmebleAdvDataInfo;
            } else {
                Log.e("MiuiFastConnectService", "assembleAdvData2 don't support id: " + String.format(Locale.US, "%X", advData[0]));
            }
        }

        return null;
    }

    /**
     * Accepts the cached rssi samples only when there are at least two and their integer average
     * reaches mRssiThresdhold. Example: -60, -64 and -59 sum to -183, an average of -61, which
     * passes a threshold of -62. Every rejection also clears the current device state.
     */
    private boolean checkRssi(Map deviceRssiMap) {
        if (deviceRssiMap.size() <= 1) {
            Log.d("MiuiFastConnectService", "can't start activity , waiting one more time.");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }

        long rssiTotal = 0L;
        long keyIndex = 0;

        for (Map.Entry entry : (Set<Map.Entry>) deviceRssiMap.entrySet()) {
            rssiTotal += (Integer) entry.getValue();
            keyIndex++;
        }
        long averageRssi = keyIndex != 0 ? rssiTotal / keyIndex : -1000;
        if (averageRssi < mRssiThresdhold) {
            Log.d("MiuiFastConnectService", "rssi is too low, waiting for more");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }
        Log.d("MiuiFastConnectService", "average in balance = " + averageRssi + " rssiThresdhold: " + mRssiThresdhold + " ScanMode: " + mTemporaryScanMode);
        return true;
    }

    /**
     * Announces the feature to the Bluetooth package for all users, then turns fast pair on;
     * through setEnableFastPair that restarts the scan after 500 ms.
     */
    private void broadCastFeatureEnable() {
        if (mServiceContext != null) {
            Intent intent2 = new Intent("miui.bluetooth.MI_TWS_HS_FEATURE_ENABLE");
            intent2.putExtra("MI_TWS_HS_STATUS", Boolean.toString(true));
            intent2.setPackage("com.xiaomi.bluetooth");
            mServiceContext.sendBroadcastAsUser(intent2, UserHandle.ALL);
            mServiceContext.setEnableFastPair(true);
        }
    }

    /**
     * True when the product, or the device nickname, is on Constants.deviceModelWhitelist. Failing
     * that, it is true when ro.vendor.build.version.release parses to 14 or more.
     */
    private boolean checkGetAddressForLea() {
        String productDevice = BluetoothUtil.getProductDevice();
        String osVersion = SystemProperties.get("ro.vendor.build.version.release");
        Log.d("MiuiFastConnectService", "checkGetAddressForLea: deviceName: " + productDevice + ", version = " + osVersion);

        boolean ret = false;

        if (!TextUtils.isEmpty(productDevice))
        {
            if (checkProductSupportForNotification(productDevice)) {
                ret = true;
            }
        }
        if (!ret && !TextUtils.isEmpty(osVersion))
        {
            int verCode = Integer.valueOf(osVersion).intValue();
            if (verCode >= 14) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * An exact product match wins; otherwise any whitelist entry contained in the device nickname
     * counts.
     */
    private boolean checkProductSupportForNotification(String deviceName) {
        Log.d("MiuiFastConnectService", "checkProductSupportForNotification deviceName:" + deviceName);
        if(!TextUtils.isEmpty(deviceName) &&
                Constants.deviceModelWhitelist.contains(deviceName)) {
            return true;
        }

        String deviceStamp = DeviceNickNameUtils.getDeviceNickName(mServiceContext);
        for(String ss : (ArrayList<String>) Constants.deviceModelWhitelist) {
            if(!TextUtils.isEmpty(deviceStamp) &&
                    deviceStamp.contains(ss)) {
                Log.d("MiuiFastConnectService", "checkProductSupportForNotification deviceStamp:" + deviceStamp);
                return true;
            }
        }

        return false;
    }

    /**
     * Classifies a 62-byte record: 0xFF (-1) at byte 32 gives 1, otherwise 0x2D 0xFD at bytes 5
     * and 6 gives 2. Every other record, including any other length, gives -1.
     */
    private int checkResponseVersion(byte[] response) {
        int version = -1;
        if (response.length == 62) {
            if (response[32] == -1) {
                version = 1;
            } else if (response[5] == 45 && response[6] == -3) {
                version = 2;
            }
        }
        return version;
    }

    /**
     * Runs CachedDeviceCleaner on a new thread so the caller does not wait; nothing happens while
     * the adapter is off.
     */
    private void cleanDeviceId() {
        try {
            if (!mBluetoothAdapter.isEnabled()) {
                return;
            }
            final CachedDeviceCleaner cleaner = new CachedDeviceCleaner(this);
            Thread t = new Thread(cleaner);
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * True when the stored stop time lies less than 10 s in the past. Example: stored 1000 and now
     * 9000 gives 8000 < 10000, so true; a stored 0 gives false.
     */
    private boolean checkStopShowFastconnectDialog(BluetoothDevice currentDevice) {
        long time = MiuiBluetoothNotificationApi.getStopShowDialogTimeFromConnectManager(currentDevice);
        long currentTime = System.currentTimeMillis();
        Log.d("MiuiFastConnectService", "checkStopShowFastconnectDialog: time: " + time + ", currentTime: " + currentTime);
        return currentTime - time < 10000;
    }

    private void changeScanMode(int scanMode) {
        changeScanMode(scanMode, false);
    }

    /**
     * Looks the flag up on the device's LE audio master. A null device, an unresolved master or an
     * exception all give false.
     */
    private boolean checkAlreadyShowFastConnectDialog(BluetoothDevice currentDevice) {
        boolean alreadyShowDialog = false;
        try {
            if (currentDevice != null) {
                BluetoothDevice masterDeviceForLea = getMasterDeviceForLea(currentDevice);
                if (masterDeviceForLea != null) {
                    alreadyShowDialog = MiuiBluetoothNotificationApi.getAlreadyShowDiaologFromConnectManager(masterDeviceForLea);
                    Log.d("MiuiFastConnectService", "checkAlreadyShowFastConnectDialog alreadyShowDialog: " + alreadyShowDialog);
                } else {
                    //not show dialog when get master device error
                    Log.d("MiuiFastConnectService", "checkAlreadyShowFastConnectDialog: device is null.");
                }
            }
        } catch (Exception e) {
            //not show dialog when get master device Exception
            Log.e("MiuiFastConnectService", "checkAlreadyShowFastConnectDialog: Exception " + e);
        }
        return alreadyShowDialog;
    }

    /**
     * Last step before a popup. With a client registered, it only keeps the side map current and
     * forwards changed bytes. Without one, it applies the rssi gate, the advertisement-number
     * dedupe and the byte 4 bit 0x20 check, builds the bond/connect flag, and starts the activity.
     * For negative rssi it may then restart classic discovery and arm the inquiry timers.
     */
    private boolean checkAndStartConnecting(BluetoothDevice device, byte[] advData, byte[] advRowBytes, int rssi,
            ScanResult scanResult) {
        boolean advChanged;
        // Tracks whether the raw record changed, so the client gets an update only for new bytes.
        if (!Arrays.equals(mAdvRowBytes, advRowBytes)) {
            mAdvRowBytes = advRowBytes;
            advChanged = true;
        } else {
            advChanged = false;
        }

        // a bound client takes over the advertisement updates
        if (mClientCallBack != null) {
            // Byte 17 is the advertisement number and bit 0 of byte 3 picks the side map (1 left,
            // 0 right). Here the result is ignored; the map is only kept current.
            updateCanceledDeviceMap(advData[17], advData[3] & 1);
            if (advChanged) {
                try {
                    mClientCallBack.deviceBleAdvDataUpdate(mCurrentDevice.getAddress(), device, advData, advRowBytes);
                } catch (RemoteException e) {
                    Log.e("MiuiFastConnectService", "RemoteException: " + e);
                    forceClearCurrentDeviceAllInfo(true);
                }
            }
            return true;
        }

        // With distance correction on, optimizePopupDistance judges recent samples; otherwise one
        // sample below the threshold is enough to reject.
        if (mCloudControl.isDistanceCorrectionEnabled()) {
            if (!optimizePopupDistance(rssi)) {
                return false;
            }
        } else if (rssi < mRssiThresdhold) {
            Log.d("MiuiFastConnectService", "can't start activity because rssi is too low");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }
        // Rejects an advertisement whose number equals the one already cached for that side, so a
        // dismissed or already handled advertisement does not pop up again.
        if (!updateCanceledDeviceMap(advData[17], advData[3] & 1)) {
            Log.d("MiuiFastConnectService", "can't start activity same adv number");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }
        // Bit 0x20 of byte 4 set stops the popup, with the same state clearing as the other
        // rejections.
        if ((advData[4] & 0x20) != 0) {
            Log.d("MiuiFastConnectService", "can't start activity device left box");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }

        // bit 0/1: current device bonded/connected, bit 2/3: peer device bonded/connected
        int connectBondFlag = 0;
        CachedBluetoothDevice cachedDevice = getCachedDevice(mCurrentDevice);
        if (cachedDevice != null) {
            // Example: a current bud that is bonded and connected plus a peer that is only bonded
            // gives 1 | 2 | 4 = 7.
            int connectedFlag = getDeviceConnectState(cachedDevice) == 2 ? 2 : 0;
            connectBondFlag = (cachedDevice.getBondState() != BluetoothDevice.BOND_BONDED ? 0 : 1) | connectedFlag;
        }
        CachedBluetoothDevice peerCachedDevice = getCachedDevice(mPeerDevice);
        if (peerCachedDevice != null) {
            connectBondFlag = connectBondFlag
                    | (getDeviceConnectState(peerCachedDevice) == 2 ? 8 : 0)
                    | (peerCachedDevice.getBondState() != BluetoothDevice.BOND_BONDED ? 0 : 4);
        }
        Log.d("MiuiFastConnectService", "check state for connect connectBondFlag: " + connectBondFlag);

        // This global setting is only logged; it does not block the activity.
        String showDialog = Settings.Global.getString(getContentResolver(), "miui_nearby_show_dialog");
        if (!TextUtils.isEmpty(showDialog)) {
            Log.e("MiuiFastConnectService", "current already show dialog: " + showDialog);
        }
        // A failed start also marks both buds as cancelled, because needCancel is true.
        if (!startProductActivity(device, advData, advRowBytes, rssi, connectBondFlag, scanResult)) {
            forceClearCurrentDeviceAllInfo(true);
            return false;
        }
        // A non-negative rssi ends here without starting discovery. The results that
        // receiveAtCommand builds carry 0 or -900.
        if (rssi >= 0) {
            return true;
        }
        // Discovery restarts when a TwsPlus headset's current bud is not a TwsPlus device, or when
        // a plain headset is not yet in the cache. The 10 ms pause separates cancelDiscovery from
        // startDiscovery.
        if (mHeadsetSupportTwsPlus && !isTwsPlusDevice(mCurrentDevice)
                || !mHeadsetSupportTwsPlus && getCachedDevice(mCurrentDevice) == null) {
            mBluetoothAdapter.cancelDiscovery();
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothAdapter.startDiscovery();
        }
        // Message 3 (MSG_DISCOVERING_CHECK_INTERVAL) follows in 2.5 s and message 4
        // (MSG_WAIT_INQUERY_RESULT_TIMEOUT) in 15 s; handleDeviceAdded cancels message 4 when the
        // bud shows up.
        mWaitForInqueryResultNotConnect = true;
        sendMessageDelay(3, 2500L);
        sendMessageDelay(4, 15000L);
        return true;
    }

    /**
     * Stops scanning first, so no new result arrives while maps and helpers are torn down. It then
     * releases each helper and finally stops the service. mMiuiNotificationStateMap becomes null,
     * not just empty.
     */
    private void cleanUpService() {
        stopBleScan();
        mCanceledDeviceMapRight.clear();
        mCanceledDeviceMapLeft.clear();
        if (mMiuiNotificationStateMap != null) {
            mMiuiNotificationStateMap.clear();
            mMiuiNotificationStateMap = null;
        }
        if (mCloudControl != null) {
            mCloudControl.releaseDownloadManager();
        }
        if (mMiuiNearbyOnScanResult != null) {
            mMiuiNearbyOnScanResult.destroy();
            mMiuiNearbyOnScanResult = null;
        }

        // Held so the cache is not cleared while another thread sends to the state machine.
        synchronized (mStateMachineLock) {
            if (mStateMachine != null) {
                mStateMachine.clearCache();
            }
        }
        try {
            if (mAudioSwitchManager != null) {
                mAudioSwitchManager.onDestroy();
                mAudioSwitchManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    /**
     * Prunes one address's rssi history. The LinkedHashMap keeps insertion order, so iteration
     * runs oldest first and stops at the first entry that is both recent enough and within the
     * three-entry cap. Example with keys 1..5 and cutoff 3: 1 and 2 go because the size exceeds 3,
     * then 3 is kept and the loop stops.
     */
    private synchronized void cleanUpUselessObjects(Map curDeviceRssi,
            long currentTimeMillis) {
        // Once 100 addresses are tracked, every history is emptied and the outer map cleared,
        // which bounds memory.
        if (mGetResultTime.size() >= 100){
            Iterator iterator = mGetResultTime.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry pair  = (Map.Entry) iterator.next();
                ((Map) (pair.getValue())).clear();
            }
            mGetResultTime.clear();
        }

        // keep at most three records and drop those older than currentTimeMillis
        Iterator iterator = curDeviceRssi.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (curDeviceRssi.size() > 3) {
                iterator.remove();
                continue;
            }

            // Keys are the Long receive times recorded by optimizePopupDistance.
            if ((Long) entry.getKey() < currentTimeMillis) {
                iterator.remove();
                continue;
            }
            break;
        }
    }

    /**
     * Clears only when the adapter reports no bonded devices; otherwise all entries stay.
     */
    private void clearNotificationStateMap() {
        Set<BluetoothDevice> bondedDevices;
        try {
            bondedDevices = mBluetoothAdapter.getBondedDevices();
            if (bondedDevices == null || bondedDevices.size() == 0) {
                if(mMiuiNotificationStateMap != null) {
                    Log.d("MiuiFastConnectService", "remove all from local cached Map");
                    mMiuiNotificationStateMap.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports to the registered client only while a current device is set; a RemoteException is
     * only logged.
     */
    private void deviceConnectionStateCallBack(String leftDeviceAddress, int connectState) {
        if (mClientCallBack != null && mCurrentDevice != null) {
            try {
                mClientCallBack.deviceConnectionState(leftDeviceAddress, connectState, null);
            } catch (RemoteException e) {
                Log.e("MiuiFastConnectService", "RemoteException: " + e);
            }
        }
    }

    /**
     * Hands the result to the audio switch manager; its exceptions are printed so scanning goes
     * on.
     */
    private void dipatchAudioSwitchOndeviceFound(ScanResult result){
        try {
            AudioSwitchCoreManager audioSwitchCoreManager = mAudioSwitchManager;
            if (audioSwitchCoreManager != null) {
                audioSwitchCoreManager.onScanResult(result);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tests bit 0x10 of service data byte 21. Shorter data gives false, and so does a null array,
     * because its exception is caught.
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
     * Tests bit 0x20 of the same byte 21.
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
     * Null before initService has run, or after the service instance has been collected.
     */
    public static MiuiFastConnectService getInstance() {
        WeakReference weakReference = mServiceInstance;
        if (weakReference == null) {
            return null;
        }
        return (MiuiFastConnectService) weakReference.get();
    }

    /**
     * Resets every per-device field and wait flag. With needCancel, both buds first get 1000
     * (0x3E8) in both side maps. That call must come before mCurrentDevice is nulled, because
     * updateCanceledDeviceMap does nothing without a current device.
     */
    private void forceClearCurrentDeviceAllInfo(boolean needCancel) {
        Log.e(TAG, "Clear Current Device All Info");
        this.mClientCallBack = null;
        this.mNeedConnectPeerDevice = false;
        this.mWaitForInqueryResultAndConnect = false;
        this.mWaitForInqueryResultNotConnect = false;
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
     * Returns a one-element array. It holds the product name when the V2 feature is on or the list
     * contains that name or "all"; otherwise it holds an empty string.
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

        // The first pair of ids wins only when its payload has at least 6 bytes; a shorter payload
        // falls through to the second pair.
        byte[] reserveData = manufacturerData.get(911);
        if (reserveData == null) {
            reserveData = manufacturerData.get(65535);
        }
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
     * Returns 2 when the CSIP record in preferences shows a connected partner, else -1. If the
     * record contains the target address, the given state must be 2. Otherwise the device must be
     * the target and the address before "#" must be connected.
     */
    private int getCsipConenctState(BluetoothDevice device, int state) {
        String mId = SharedPrefsUtils.getCsipResult(this.mServiceContext, device.getAddress());
        Log.d(TAG, "getCsipConenctState " + mId + " " + this.mCurrentDevice + " " + device + " " + state);
        if (TextUtils.isEmpty(mId)) {
            return -1;
        }
        // The target is mCurrentDevice, falling back to the state machine's current device.
        BluetoothDevice tragetDevice = this.mCurrentDevice;
        if (tragetDevice == null && this.mStateMachine != null) {
            tragetDevice = this.mStateMachine.getCurrentDevice();
        }
        if (tragetDevice == null) {
            Log.d(TAG, "no target device.");
            return -1;
        }
        Log.d(TAG, "getCsipConenctState " + tragetDevice);
        if (mId.contains(tragetDevice.getAddress())) {
            if (state != 2) {
                return -1;
            }
        } else {
            if (!device.equals(tragetDevice)) {
                return -1;
            }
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
     * Null unless the rebuilt service layout passes checkAdvData; the id is built from its major
     * and minor ids.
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
        return AdvDataUtils.buildDeviceKey(AdvDataUtils.parseMajorId(advData), AdvDataUtils.parseMinorId(advData));
    }

    /**
     * The "cn" build region selects the D_ maps and every other value the G_ maps; the flag then
     * picks the support or the disable map.
     */
    private ConcurrentHashMap getMoreSettingMapByRegion(boolean moreSetting) {
        String regionFix = "cn";
        if (regionFix.equals(SystemProperties.get("ro.miui.build.region"))) {
            Log.d(TAG, "using domestic more setting map");
            return (moreSetting ? this.D_supportMoreSettingDeviceId : this.D_unsupportMoreSettingDeviceId);
        } else {
            Log.d(TAG, "using global more setting map");
            return (moreSetting ? this.G_supportMoreSettingDeviceId : this.G_unsupportMoreSettingDeviceId);
        }
    }

    /**
     * Returns the device itself when it is unknown to the cache or not connected over LE audio.
     * Otherwise it asks getMasterAddressForLea, only when checkGetAddressForLea allows; an empty
     * answer or any exception gives null.
     */
    private BluetoothDevice getMasterDeviceForLea(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        try {
            CachedBluetoothDevice leaDevice = getCachedDevice(device);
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

    /**
     * Asks once for profile 1 (HEADSET) and profile 2 (A2DP); ProfileServiceListener receives both
     * proxies.
     */
    private void getProfileProxy() {
        try {
            if (this.mBluetoothAdapter != null && mProfileServiceListener == null) {
                Log.d(TAG, "getProfileProxy");
                mProfileServiceListener = new ProfileServiceListener(this);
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
     * Takes byte 44 for response version 1 or byte 29 for version 2 and keeps bits 1 and 2.
     * Example: 0x07 gives 6; short records and unknown versions give 0.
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
        // More than 14 bytes are needed because bytes up to index 14 are read below.
        byte[] serviceData = scanRecord.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
        if (result.getDevice() == null || serviceData == null || serviceData.length <= 14) {
            return null;
        }

        // Fixed mapping: service bytes 0..3 go to offsets 1..4, byte 15 (or 0) to 5, byte 12 to 6,
        // bytes 4..5 to 7..8, and bytes 11, 13 and 14 to 18..20. Byte 0 is set to 19.
        byte[] scanRecordBytes = new byte[24];
        scanRecordBytes[1] = serviceData[0];
        scanRecordBytes[2] = serviceData[1];
        scanRecordBytes[3] = serviceData[2];
        scanRecordBytes[4] = serviceData[3];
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

    /**
     * Main path for one scan result. The record is turned into the common layout, checked against
     * the device id tables, and mapped to a bud pair. If the box and screen checks pass, it goes
     * to checkAndStartConnecting. Side jobs along the way record keyboard addresses, report the
     * local SDP version and cache device ids.
     */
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
            // When this key matches and the setting is non-empty without this address, the address
            // is appended. A null or empty setting is replaced by this address alone.
            if (BleAdvertisementUtil.buildDeviceKey(BleAdvertisementUtil.parseTypeId(advData), BleAdvertisementUtil.parseFeatureFlags(advData)).equals("0101210005")) {
                this.mRedmiKeyBoardAddress = Settings.Secure.getString(this.mServiceContext.getContentResolver(), "Bluetooth.RedmiKeyBoardAddress");
                if (!(this.mRedmiKeyBoardAddress == null || this.mRedmiKeyBoardAddress.isEmpty() || this.mRedmiKeyBoardAddress.contains(mDevice.getAddress()))) {
                    this.mRedmiKeyBoardAddress += mDevice.getAddress() + ",";
                    Settings.Secure.putString(this.mServiceContext.getContentResolver(), "Bluetooth.RedmiKeyBoardAddress", this.mRedmiKeyBoardAddress);
                    Log.d(TAG, "mRedmiKeyBoardAddresee =  " + this.mRedmiKeyBoardAddress);
                }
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
            // The SDP version is reported once per change of address, and only when the record
            // flags local SDP support.
            if (!device.getAddress().equals(this.mSdpRecordAddress) && isSupportedLocalSdp(scanRecordBytes)) {
                Log.d(TAG, "isSupportedLocalSdp return true");
                this.mSdpRecordAddress = device.getAddress();
                int result_version = getSdpVersion(scanRecordBytes);
                String deviceId = getDeviceId(this.mProtocolVersion, advData);
                updateLocalSdpVersion(device.getAddress(), deviceId, result_version);
            }
            String deviceId = BleAdvertisementUtil.buildDeviceKey(BleAdvertisementUtil.parseTypeId(advData), BleAdvertisementUtil.parseFeatureFlags(advData));
            // cooler devices: cache their device id once
            if ((deviceId.equals("0101210002")) || (deviceId.equals("0101210003"))) {
                Log.d(TAG, "save cooler deviceId, address: " + device);
                String savedId = SharedPrefsUtils.getDeviceString(this.mServiceContext, device.getAddress(), "DeviceIdCached", "saved");
                // The id is written only once per address.
                if (TextUtils.isEmpty(savedId)) {
                    SharedPrefsUtils.putDeviceString(this.mServiceContext, device.getAddress(), "DeviceIdCached", "saved", deviceId);
                    updateOrInsert(device.getAddress(), "", deviceId);
                }
            }
            if (updateConnectDeviceAddress(advData, device)) {
                boolean noConnecting = false;
                long showing_dialog_time = Settings.Global.getLong(this.mServiceContext.getContentResolver(), "showing_dialog_time", 0);
                long time_passed_by = System.currentTimeMillis() - showing_dialog_time;
                // Handling stops only while all three hold: a dialog shown under 60 s ago, a
                // resolved current address, and that address equal to the
                // is_showing_audio_share_dialog setting. Example: a dialog shown 30 s ago for the
                // same address returns here.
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
                    // Bits 0x80 and 0x40 of byte 4 give the TWS connecting and connected states,
                    // used by the waits below and by updateCanceledDeviceMap.
                    mTwsConnecting = ((advData[4] & 0x80) != 0) ? true : false;
                    mTwsConnected = ((advData[4] & 0x40) != 0) ? true : false;
                    // A pending reset wait resumes the connect with the ready address; a pending
                    // TWS wait resumes once the connecting bit is gone.
                    if (mWaitForResetHeadset && mConnectReadyDeviceAddress != null) {
                        mWaitForResetHeadset = false;
                        startPairAndConnectLocal(mConnectReadyDeviceAddress, false, false);
                    } else if (!mWaitForResetHeadset && mWaitForTwsConnected && !mTwsConnecting) {
                        startConnectAfterTwsConnecting();
                    }
                    // The device id is stored in the notification state and preferences before the
                    // connect checks run.
                    saveDeviceId(1, result);
                    checkAndStartConnecting(device, advData, scanRecordBytes, rssi, result);
                }
            }
        }
    }

    /**
     * A level of -1 is reported as 0. Only the current bud or its peer is forwarded, and only
     * while a client is registered.
     */
    private void handleActionBatteryLevelChanged(BluetoothDevice device, int battery_level) {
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

    /**
     * Reacts to a profile state change of the current bud or its peer: the scan is restarted, the
     * peer may be connected once, and the client receives a state.
     */
    private void handleActionConnectionStateChange(BluetoothDevice device, int state) {
        if (device == null || this.mCurrentDevice == null) {
            Log.d(TAG, "device null or mCurrentDevice null");
            return;
        }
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
            // A running scan is stopped and queued again 5 s later.
            if (this.mScanning) {
                stopBleScan();
                startBleScan(5000);
            }
            // The flag is cleared first, so the peer bud is connected at most once. It is
            // connected only when bonded and fully disconnected.
            if (this.mClientCallBack != null && BluetoothProfile.STATE_CONNECTED == state && this.mNeedConnectPeerDevice) {
                this.mNeedConnectPeerDevice = false;
                CachedBluetoothDevice twsDevice = getCachedDevice(device);
                if (twsDevice != null) {
                    String addr = getTwsPlusPeerAddress(twsDevice.getDevice());
                    if (addr != null) {
                        CachedBluetoothDevice cachedPeerBluetoothDevice = getCachedDevice(this.mBluetoothAdapter.getRemoteDevice(addr));
                        if (cachedPeerBluetoothDevice != null && BluetoothDevice.BOND_BONDED == cachedPeerBluetoothDevice.getBondState() && getDeviceConnectState(cachedPeerBluetoothDevice) == BluetoothProfile.STATE_DISCONNECTED) {
                            cachedPeerBluetoothDevice.connect(true);
                        }
                    }
                }
            }
            if (this.mClientCallBack != null) {
                int connectState = 0;
                // For any state other than STATE_CONNECTED, the aggregate state is reported. The raw state is
                // used when that aggregate is 0.
                if (state != BluetoothProfile.STATE_CONNECTED) {
                    // Example: the current bud reports 3 (DISCONNECTING) while its aggregate is 0,
                    // so 3 is sent; an aggregate of 2 would be sent instead.
                    if (device.equals(this.mCurrentDevice)) {
                        connectState = getDeviceConnectState(false);
                    } else {
                        connectState = getDeviceConnectState(true);
                    }
                    if (connectState == BluetoothProfile.STATE_DISCONNECTED) {
                        connectState = state;
                    }
                } else {
                    connectState = state;
                }
                // A connected result restarts scanning after 500 ms.
                if (connectState == BluetoothProfile.STATE_CONNECTED) {
                    startBleScan(500);
                }
                deviceConnectionStateCallBack(device.getAddress(), connectState);
            }
            return;
        }
        Log.d(TAG, "not current fast connect device's peer device or current devices");
    }

    /**
     * Broadcasts the pair dialog notice with an all-zero address, closes any client dialog, clears
     * state with cancel marking, then tears the service down.
     */
    private void handleActionForceStopService() {
        sentIgnorePairDilogIntent("00:00:00:00:00:00");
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

    /**
     * Negative times are ignored and larger ones are capped at 60000. Zero together with
     * persist.bluetooth.disablemifastconnect true stops the service. Otherwise the scan restarts
     * after the given delay, in mode 1 or 0 depending on mBalancedModeState.
     */
    private void handleActionStopFastConnect(int scanningTime) {
        if (scanningTime >= 0) {
            if (scanningTime > 60000) {
                scanningTime = 60000;
            }
            this.mDisableFastConnect = SystemProperties.getBoolean("persist.bluetooth.disablemifastconnect", false);
            Log.d(TAG, "DisableFastConnect: " + this.mDisableFastConnect);
            if (scanningTime == 0 && this.mDisableFastConnect) {
                handleActionForceStopService();
                return;
            }
            stopBleScan();
            changeScanMode(this.mBalancedModeState ? 1 : 0);
            startBleScan(scanningTime);
        }
    }

    /**
     * Decodes a vendor headset event. A String first argument is a hex AT frame for
     * receiveAtCommand. Integer arguments starting 1, 1 carry a flag word, left, right and box
     * battery, and an advertisement number at index 6.
     */
    private void handleActionVendorHeadsetEvent(Intent intent) {
        String atCommand;
        BluetoothDevice mAtCommandDevice;
        if (intent == null) {
            return;
        }
        mAtCommandDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (mAtCommandDevice == null) {
            return;
        }
        if (mBtHeadsetService == null && BluetoothHeadsetService.mBluetoothHeadsetService != null) {
            mBtHeadsetService = new WeakReference<>(BluetoothHeadsetService.mBluetoothHeadsetService);
        }
        atCommand = intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD");
        if ("+XIAOMI".equals(atCommand)) {
            Object[] commandArgs= (Object[])intent.getExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
            try {
                Object commandId = commandArgs[0];
                if (commandId instanceof String) {
                    receiveAtCommand(mAtCommandDevice, commandArgs);
                    return;
                }
                // Casting an argument that is not an Integer throws; the catch below only prints
                // it.
                int cmdId = (int) commandArgs[0];
                int batLevel = (int) commandArgs[1];
                Log.d("MiuiFastConnectService", "arguments: " + cmdId + "," + batLevel);
                boolean isBattery = false;
                if (cmdId == 1 && batLevel == 1) {
                    int vendorFlag = (int) commandArgs[2];
                    int vendorLeftBat = (int) commandArgs[3];
                    int vendorRightBat = (int) commandArgs[4];
                    int vendorBoxBat = (int) commandArgs[5];
                    Log.d("MiuiFastConnectService",  "handleActionVendorHeadsetEvent battery: " + vendorLeftBat + "|" + vendorRightBat + "|" + vendorBoxBat);
                    // The battery is cached before any early return, so the notification state
                    // stays current.
                    putLastBattery(vendorLeftBat, vendorRightBat, vendorBoxBat, mAtCommandDevice);
                    // bit 1 cleared means the headset box is closed
                    if ((vendorFlag & 2) == 0) {
                        isBattery = true;
                    }
                    // With a client for this pair, a closed box closes the dialog; otherwise the
                    // side map is updated and the battery state forwarded. Events from other
                    // devices are ignored.
                    if (mClientCallBack != null && mCurrentDevice != null) {
                        if (!mAtCommandDevice.equals(mPeerDevice) && !mAtCommandDevice.equals(mCurrentDevice)) {
                            Log.d("MiuiFastConnectService", "not current fast connect device's peer device or current devices");
                            return;
                        } else if (isBattery) {
                            Log.d("MiuiFastConnectService", "TWS headset box closed");
                            mClientCallBack.closeDialog();
                            return;
                        } else {
                            byte canceled = (byte) ((int) commandArgs[6]);
                            updateCanceledDeviceMap(canceled, vendorFlag & 1);
                            mClientCallBack.deviceBatteryStateUpdate(mAtCommandDevice.getAddress(), true, vendorFlag, vendorLeftBat, vendorRightBat, vendorBoxBat);
                            return;
                        }
                    } else if (!mBluetoothHeadsetConnected) {
                        return;
                    } else {
                        // Without a client, a connected headset profile gets a fixed reply through
                        // sendVendorSpecificResultCode.
                        BluetoothHeadset tmp = mBluetoothHeadset;
                        if (tmp == null) {
                            return;
                        }
                        tmp.sendVendorSpecificResultCode(mAtCommandDevice, "+XIAOMI", "FF010201020101FF");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when settingslib adds a device. Only the current bud or its peer counts, and only when
     * its address is the ready one. The inquiry timeout (message 4) is cancelled, discovery stops
     * if a client is registered, and a waiting connect starts.
     */
    private void handleDeviceAdded(CachedBluetoothDevice cachedBluetoothDevice) {
        if (cachedBluetoothDevice == null) {
            return;
        }
        BluetoothDevice bluetoothDevice = cachedBluetoothDevice.getDevice();
        BluetoothDevice currentDevice = mCurrentDevice;
        if (currentDevice != null
                && bluetoothDevice != null
                && (bluetoothDevice.equals(currentDevice) || bluetoothDevice.equals(mPeerDevice))) {
            if (!bluetoothDevice.getAddress().equals(mConnectReadyDeviceAddress)) {
                Log.d("MiuiFastConnectService",  "onDeviceAdded: connect able device has been changed: " + BluetoothUtil.maskMacAddress(mConnectReadyDeviceAddress));
                return;
            }
            sendMessageDelay(4, -1L);
            Log.d("MiuiFastConnectService", "onDeviceAdded: wait for inquery result: " +
                    mWaitForInqueryResultNotConnect + ", connect: " + mWaitForInqueryResultAndConnect);
            if (mClientCallBack != null) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mWaitForInqueryResultNotConnect = false;
            if (mWaitForInqueryResultAndConnect) {
                mWaitForInqueryResultAndConnect = false;
                startPairAndConnectLocal(bluetoothDevice.getAddress(), false, false);
            }
        }
    }

    /**
     * Mirrors bond changes of the pair to the client. BONDING is reported as CONNECTING; NONE is
     * reported as DISCONNECTED and deletes the stored AT info; BONDED sends nothing. Devices
     * already connected are skipped.
     */
    private void handleDeviceBondStateChanged(CachedBluetoothDevice cachedBluetoothDevice, int bondState) {
        if (cachedBluetoothDevice == null || mCurrentDevice == null) {
            return;
        }
        if (cachedBluetoothDevice.getDevice().equals(mCurrentDevice) || cachedBluetoothDevice.getDevice().equals(mPeerDevice)) {
            Log.d("MiuiFastConnectService", "onDeviceBondStateChanged: cachedDevice: " + BluetoothUtil.maskMacAddress(cachedBluetoothDevice.getDevice().getAddress()) + ", bondState: " + bondState +
                    ", device: " + BluetoothUtil.maskMacAddress(mCurrentDevice.getAddress()));
            if (cachedBluetoothDevice.isConnected()) {
                Log.d("MiuiFastConnectService", "device is already connected");
                return;
            }

            if (bondState != BluetoothDevice.BOND_NONE) {
                if (bondState == BluetoothDevice.BOND_BONDING) {
                    deviceConnectionStateCallBack(cachedBluetoothDevice.getDevice().getAddress(), BluetoothProfile.STATE_CONNECTING);
                }
            } else {
                deviceConnectionStateCallBack(cachedBluetoothDevice.getDevice().getAddress(), BluetoothProfile.STATE_DISCONNECTED);
                FakeReconnectHelper.deleteDeviceAtInfo(cachedBluetoothDevice.getDevice().getAddress(), mServiceContext);
            }
        }
    }

    /**
     * Drops results while waiting for the activity; the nearby helper gets them only when no
     * client is registered.
     */
    private void handleScanCallBack(int typeAllRemote, ScanResult scanResult) {
        if (scanResult == null || mWaitForActivityStarted) {
            return;
        }
        handlFastConnectScanResult(typeAllRemote, scanResult);
        if (mClientCallBack == null && mMiuiNearbyOnScanResult != null) {
            mMiuiNearbyOnScanResult.onScanResult(typeAllRemote, scanResult);
        }
    }

    static BluetoothDevice accessCurrentDevice(MiuiFastConnectService service) {
        return service.mCurrentDevice;
    }

    static void accessDipatchAudioSwitchOnDeviceFound(MiuiFastConnectService service, ScanResult result) {
        service.dipatchAudioSwitchOndeviceFound(result);
    }

    /**
     * Parses the global setting as comma-separated address=key pairs. Example: "A=1,B=2" maps A to
     * 1 and B to 2; an item without exactly one "=" is logged and skipped.
     */
    private void initBondedDeviceAccoutKeyMap() {
        try {
            String bondedDeviceAccoutKey = Settings.Global.getString(mServiceContext.getContentResolver(), "miui_bonded_device_account_key");
            if (VDBG) {
                Log.d("MiuiFastConnectService", "bondedDeviceAccoutKey: " + bondedDeviceAccoutKey);
            }
            if (bondedDeviceAccoutKey != null) {
                synchronized (mBondedDeviceAccounKeyMap) {
                    String[] bondedDevices = bondedDeviceAccoutKey.split(",");
                    for (int i = 0; i < bondedDevices.length; i++) {
                        String[] address_accoutAndKey_array = bondedDevices[i].split("=");
                        if (address_accoutAndKey_array.length == 2) {
                            if (VDBG) {
                                Log.d("MiuiFastConnectService", "initBondedDeviceAccoutKeyMap: " + address_accoutAndKey_array[0] + "=" + address_accoutAndKey_array[1]);
                            }
                            mBondedDeviceAccounKeyMap.put(address_accoutAndKey_array[0], address_accoutAndKey_array[1]);
                        } else {
                            Log.e("MiuiFastConnectService", "initBondedDeviceAccoutKeyMap Shouldn't be here!");
                        }
                    }
                }

            } else {
                Log.e("MiuiFastConnectService", "initBondedDeviceAccoutKeyMap bondedDeviceAccoutKey null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-time setup: binder, profile proxies, receiver, product tables, feature flags, cloud
     * control, state machine, scan mode and delayed messages. It returns true whenever it
     * finishes.
     */
    private boolean initService() {
        mBinder = new FastConnectServiceBinder(this, this);
        getProfileProxy();
        // Set early because AudioSwitchCoreManager is built from getInstance() near the end of
        // this method.
        mServiceInstance = new WeakReference(this);

        mDisplayManager = (DisplayManager) mServiceContext.getSystemService(DISPLAY_SERVICE);
        if (null == mDisplayManager) {
            Log.e("MiuiFastConnectService", "initService: mDisplayManager: " + mDisplayManager);
        }

        /* register broadcast */
        mBroadcastActionListener = new FastConnectReceiver(this);
        // Actions cover game start, OPP transfers, adapter, screen and unlock state, profile
        // connections, vendor events, Wi-Fi, codec changes and the fast connect dialog results,
        // all delivered to FastConnectReceiver.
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
        // Vendor headset events are only delivered for the company id category appended here.
        intentFilter.addCategory(
                BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "."
                        + Integer.toString(0x038F) /* Xiaomi's company id */);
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

        // Flag 2 is Context.RECEIVER_EXPORTED, so broadcasts from other apps are received too.
        registerReceiver(mBroadcastActionListener, intentFilter, 2);

        String twsSupport = SystemProperties.get("persist.vendor.btstack.enable.twsplus");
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
        // Unlocked means no keyguard is showing; without a KeyguardManager the field keeps its
        // previous value.
        if (km != null) {
            mScreenUnlock = !km.isKeyguardLocked();
            Log.d("MiuiFastConnectService", "initService: screen unlock state: " + mScreenUnlock);
        } else {
            Log.e("MiuiFastConnectService", "initService: get screen unlock error: " + mScreenUnlock);
        }
        // Registers the fixed tables: 0201010001 for isProductEnable, and the G_ and D_ entries
        // for the region-dependent more-settings checks.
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

        // Fast pair starts on only in test mode, which also writes the feature switch.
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

        // Requires region [CN], isK71Enable true, the switch unset or "true", and an activity for
        // the flip action. Then an unset switch is written as true and isScanResult becomes true.
        String region = BluetoothUtil.getRegionTag();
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

        // Same gate for isK76Enable and its own switch, without the activity check.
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

        // Publishes, as a comma-joined list, the ids from supportProductForDeviceId that
        // isProductEnable accepts, but only when the flip action resolves.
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
        // Publishes the region's more-settings ids that moreSettingEnable accepts; this list is
        // written unconditionally.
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

        mK71Enable = isScanResult;

        // The feature broadcast goes out when any check above passed outside plugin test mode, or
        // whenever CloudSwitchUtils reports a plugin-enabled device.
        if ((!isPluginTestMode() && (isK76 || isScanResult || globalScanResult || glOpenDevice))
                || CloudSwitchUtils.isPluginEnabledDevice(this)) {
            broadCastFeatureEnable();
        }

        mDeviceIdSets = DeviceIdSets.getInstance();
        mDeviceIdSets.reset();

        mCloudControl = new CloudControlManager(this, new DeviceResourceDownloadManager(this, mDeviceIdSets));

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
        // Milliseconds since Constants.lastCheckTime; under 10 s forces the cloud sync.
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

        boolean grantSync = duringTime < 10 * 1000;

        // Forced for test mode, a recent check or a pending file request.
        mCloudControl.startSyncCloudData(DBG_TEST || grantSync || isPendingCloudControlFile, false);

        isPendingCloudControlFile = false;

        mMiuiNearbyOnScanResult = new NearbyOnScanResult(this);

        if (mLooper != null) {
            mStateMachine = FastConnectStateMachine.create(mLooper, mServiceContext, mDeviceIdSets, mCloudControl);
        }

        // Temporary mode 4 with the screen on, else 0 (SCAN_MODE_LOW_POWER). The forced change to
        // mode 1 then writes settings and restarts the scan even if mode 1 was already set.
        if (mScreenOn) {
            mTemporaryScanMode = 4;
        } else {
            mTemporaryScanMode = ScanSettings.SCAN_MODE_LOW_POWER;
        }
        mLastFullTimeScanTime = 0;
        changeScanMode(1, true);

        // Message 15 (MSG_CHECK_USE_HS_TIME) comes in 60 s and message 31
        // (MESSAGE_FETCH_CLOUD_DATA_FORCE) in 3 s.
        sendMessageDelay(15, 60000L);
        initBondedDeviceAccoutKeyMap();
        registerInstalledCallback();
        sendMessageDelay(31, 3000L);
        if (null == mAudioSwitchManager) {
            mAudioSwitchManager = new AudioSwitchCoreManager(MiuiFastConnectService.getInstance());
            mAudioSwitchManager.onCreate();
        }
        return true;
    }

    /**
     * Chooses between legacy and extended (aux) copies of a device's advertisement. Extended
     * copies are kept only when aux is supported and either legacy coexists and aux is preferred,
     * or legacy does not coexist and flag bit 0x08 is set. Legacy copies are dropped only when aux
     * support, coexistence, preference and scanAuxAdv all hold. Example: aux, coexist and
     * preference set with scanAuxAdv false keeps both copies.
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
        try {
            ScanRecord scanRecord = result.getScanRecord();
            byte[] advData = scanRecord.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
            String deviceId = getDeviceIdFromServiceData(result);
            // Flags are read only for a device id that passes checkAdvData; otherwise all stay
            // false, so extended results are dropped and legacy ones kept.
            if (!TextUtils.isEmpty(deviceId)) {
                int featureFlags = 0;
                // featureFlags is the known minor id, or 0 when the id is unknown.
                if (mDeviceIdSets != null && mDeviceIdSets.getDeviceIdInfo(deviceId) != null) {
                    featureFlags = mDeviceIdSets.getDeviceIdInfo(deviceId).getMinorId();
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

        if (!result.isLegacy()) {
            if (!auxSupport || (legacyAdvCoexist && !selectAuxWithCoexist)
                    || (!legacyAdvCoexist && !isSelectAuxCoexist)) {
                Log.d("MiuiFastConnectService", "ignore aux adv");
                return true;
            } else {
                Log.d("MiuiFastConnectService", "handle aux adv " + result);
            }
        } else {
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
        // Role 1 needs ro.build.version.release of 15 or more and bit 0x10 in the flags. A release
        // that does not parse as an integer counts as 0.
        String platform = SystemProperties.get("ro.hardware", "");
        int mRole = 1;
        int sdkVersion = 0;

        try {
            sdkVersion = Integer.valueOf(SystemProperties.get("ro.build.version.release"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRole = sdkVersion >= 15 && (comingDeviceAuxStatus & 0x10) == 0x10 ? 1 : 0;

        // On qcom hardware below release 15, the AuxFastPairVerControl setting must equal V4.1;
        // otherwise the result is false even with the log override.
        if (sdkVersion < 15 && platform.equals("qcom")) {
            if (!"V4.1".equals(Settings.Global.getString(getContentResolver(), "AuxFastPairVerControl"))) {
                Log.d("MiuiFastConnectService", "this phone not support aux bond EDR");
                return false;
            }
        }
        // The isSelectAuxTest verbose log tag forces true.
        if (mRole == 1 || Log.isLoggable("isSelectAuxTest", Log.VERBOSE)) {
            return true;
        } else {
            Log.d("MiuiFastConnectService", "not SelectAuxFirst");
            return false;
        }
    }

    private boolean isPluginTestMode() {
        if (Log.isLoggable("MiuiBluetoothPluginTest", Log.VERBOSE)) {
            return true;
        }
        return false;
    }

    /**
     * True when any display reports STATE_ON; a missing manager or display list gives false.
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

    private static boolean isServiceRunning(Context context) {
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares up to 200 running services with one fully qualified class name and this
        // process's uid.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(200);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            if (serviceInfo.service.getClassName()
                    .equals("com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService")
                    && serviceInfo.uid == android.os.Process.myUid()) {
                return true;
            }
        }
        return false;
    }

    private boolean isShowDialog(BluetoothDevice device) {
        try {
            // True when the notification API version matches and either the state machine is past
            // state 0 or the connect manager says a dialog shows for the device.
            if (!MiuiFastConnectService.this.checkBaseVersionForMiuiNotification()) {
                return false;
            }
            if (this.mStateMachine != null) {
                int dialogState = this.mStateMachine.getStateIndex();
                Log.d("MiuiFastConnectService", "isShowDialog  dialogState: " + dialogState);
                if (dialogState > 0 ){
                    return true;
                } else if (null != device) {
                    if (MiuiBluetoothNotificationApi.getShowDialogFromConnectManager(device)) {
                        Log.d("MiuiFastConnectService", "isShowDialog: The fast connect dialog has been displayed.");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MiuiFastConnectService", "isShowDialog: Exception " + e);
        }
        return false;
    }

    private Boolean isSupportedLocalSdp(byte[] manufacturerData) {
        Log.d("MiuiFastConnectService", "isSupportedLocalSdp enter");
        int responseVersion = checkResponseVersion(manufacturerData);
        Log.d("MiuiFastConnectService", "isSupportedLocalSdp responseVersion: " + responseVersion);
        // Tests bit 0 of the same byte that getSdpVersion reads: byte 44 for version 1 and byte 29
        // for version 2.
        switch (responseVersion) {
            case 1: {
                if (manufacturerData == null || manufacturerData.length <= 44) {
                    break;
                }
                int bit0 = manufacturerData[44] & 1;
                if (bit0 == 1) {
                    return Boolean.TRUE;
                }
                break;
            }
            case 2: {
                if (manufacturerData == null || manufacturerData.length <= 29) {
                    break;
                }
                int bit0 = manufacturerData[29] & 1;
                if (bit0 == 1) {
                    return Boolean.TRUE;
                }
                break;
            }
        }
        return Boolean.FALSE;
    }

    private boolean isTwsPlusDevice(BluetoothDevice device) {
        if (device == null) return false;
        try {
            // Reflects BluetoothDevice.isTwsPlusDevice; any failure, including a missing method,
            // gives false.
            Method method =
                    BluetoothDevice.class.getDeclaredMethod("isTwsPlusDevice");
            return Boolean.parseBoolean(method.invoke(device).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MiuiFastConnectService", "doIsTwsPlusDevice error = " + e);
        }
        return false;
    }

    // Static accessors used by the service's helper classes.
    static String accessCurrentDeviceAddress(MiuiFastConnectService service) {
        return service.mCurrentDeviceAddress;
    }

    static void accessForceClearCurrentDeviceAllInfo(MiuiFastConnectService service, boolean force) {
        service.forceClearCurrentDeviceAllInfo(force);
    }

    static String accessCurrentDeviceid(MiuiFastConnectService service) {
        return service.mCurrentDeviceid;
    }

    static int accessGetCsipConenctState(MiuiFastConnectService service, BluetoothDevice device, int state) {
        return service.getCsipConenctState(device, state);
    }

    static boolean accessEnableFastPair(MiuiFastConnectService service) {
        return service.mEnableFastPair;
    }

    static int accessGetDeviceConnectState(MiuiFastConnectService service, boolean flag) {
        return service.getDeviceConnectState(flag);
    }

    static boolean accessLHDCAndA2DPState(MiuiFastConnectService service) {
        return service.mLHDCAndA2DPState;
    }

    static byte[] accessGetServiceAssembleAdvData(MiuiFastConnectService service, ScanResult result) {
        return service.getServiceAssembleAdvData(result);
    }

    static long accessLastFullTimeScanTime(MiuiFastConnectService service) {
        return service.mLastFullTimeScanTime;
    }

    static void accessHandleActionBatteryLevelChanged(MiuiFastConnectService service, BluetoothDevice device, int level) {
        service.handleActionBatteryLevelChanged(device, level);
    }

    static long accessLastSyncCloudDataTime(MiuiFastConnectService service) {
        return service.mLastSyncCloudDataTime;
    }

    static void accessHandleActionConnectionStateChange(MiuiFastConnectService service, BluetoothDevice device, int state) {
        service.handleActionConnectionStateChange(device, state);
    }

    private void onNotifyActivityIsFront(boolean active) {
        // Posts message 7 with arg1 set to 1 or 0 after 3 s. It replaces a pending one, so only
        // the latest state is delivered.
        if (!sendMessageDelayObject(
                7, active ? 1 : 0, 0, null,
                3000L, true)) {
            Log.e("MiuiFastConnectService", "onNotifyActivityIsFront: handler null");
        }
    }

    private void onRegitster(FastConnectClientCallback callback) {
        // Message 5 carries the callback; earlier registrations stay in the queue.
        if (!sendMessageDelayObject(
                5, 0, 0, callback, 0L, false)) {
            Log.e("MiuiFastConnectService", "onRegitster: handler null");
        }
    }

    private void onSyncCloudResourceByDeviceId(String deviceId, int satelliteSource) {
        // Message 9 carries the source in arg1 and the device id as obj.
        if (!sendMessageDelayObject(9,
                satelliteSource, 0, deviceId, 0L, false)) {
            Log.e("MiuiFastConnectService", "onSyncCloudResourceByDeviceId: handler null");
        }
    }

    private void onUnregister(FastConnectClientCallback callback) {
        if (!sendMessageDelayObject(
                6, 0, 0, null, 0L, false)) {
            Log.e("MiuiFastConnectService", "onUnregister: handler null");
        }
    }

    /**
     * Banded rssi check around mRssiThresdhold (T). Below T it rejects. From T to T+4 it needs two
     * or more samples within 30 s averaging at least T. From T+5 to T+9 it checks over 5 s only
     * while temporary mode is 1. T+10 and above passes. Example with T = -70: -72 fails, -67
     * checks history, -62 checks only in mode 1, -55 passes.
     */
    private boolean optimizePopupDistance(int rssi) {
        try {
            long now = new Date().getTime();
            long checkTimeFull = now - 30000L;
            long checkTime = now - 5000L;
            // Histories are keyed by the current bud, so mCurrentDevice must be set; an exception
            // falls back to the plain threshold test in the catch.
            Map resultTimeInfo =
                    (Map) this.mGetResultTime.get(this.mCurrentDevice.getAddress());
            if (resultTimeInfo == null) {
                resultTimeInfo =
                        Collections.synchronizedMap(new LinkedHashMap());
                this.mGetResultTime.put(this.mCurrentDevice.getAddress(), resultTimeInfo);
            }
            // Samples are keyed by wall-clock milliseconds, so two results in the same millisecond
            // keep only the later rssi.
            resultTimeInfo.put(now, rssi);
            if (rssi < this.mRssiThresdhold) {
                Log.d("MiuiFastConnectService", "can't start activity because rssi is too low");
                forceClearCurrentDeviceAllInfo(false);
                cleanUpUselessObjects(resultTimeInfo, checkTimeFull);
                return false;
            }
            if (rssi < this.mRssiThresdhold + 5) {
                cleanUpUselessObjects(resultTimeInfo, checkTimeFull);
                if (!checkRssi(resultTimeInfo)) return false;
            } else if (rssi < this.mRssiThresdhold + 10){
                if (this.mTemporaryScanMode == 1) {
                    cleanUpUselessObjects(resultTimeInfo, checkTime);
                    if (!checkRssi(resultTimeInfo)) return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (rssi < this.mRssiThresdhold) {
                Log.d("MiuiFastConnectService", "can't start activity because rssi is too low. rssi = " + rssi);
                forceClearCurrentDeviceAllInfo(false);
                return false;
            }
        }
        return true;
    }

    static long accessLastUseHeadsetTime(MiuiFastConnectService service) {
        return service.mLastUseHeadsetTime;
    }

    static void accessHandleActionForceStopService(MiuiFastConnectService service) {
        service.handleActionForceStopService();
    }

    /**
     * Gate before the popup. Bit 0x02 of byte 4 clear means the box is closed: the client dialog
     * is closed or the state cleared, and false returned. With the box open, a registered client
     * passes at once. Otherwise bit 0x04 demands a local address match, then pads pass, landscape
     * fails and game state fails.
     */
    private boolean preCheckStartProductActivity(byte[] value) {
        if (value == null || value.length <= 4) {
            Log.e("MiuiFastConnectService", "Pre check value too short");
            return false;
        }
        byte headsetSatellite = value[4];
        if ((headsetSatellite & 0x02) == 0) {
            FastConnectClientCallback fastConnectStartService =
                    this.mClientCallBack;
            if (fastConnectStartService != null) {
                try {
                    fastConnectStartService.closeDialog();
                } catch (RemoteException e) {
                    forceClearCurrentDeviceAllInfo(true);
                    Log.e("MiuiFastConnectService", "RemoteException: " + e);
                }
            } else {
                Log.e("MiuiFastConnectService", "Pre check box closed");
                forceClearCurrentDeviceAllInfo(false);
            }
        } else {
            if (this.mClientCallBack != null) {
                return true;
            }
            // Bytes 10, 9 and 8, formatted as octets, must appear in the local adapter address at
            // index 8 or later. Example: local 11:22:33:44:55:66 with bytes 0x44, 0x55, 0x66 finds
            // 44:55:66 at index 9 and passes. A null local address skips the check.
            if ((headsetSatellite & 0x04) != 0) {
                if (value.length <= 10) {
                    Log.e("MiuiFastConnectService", "Pre check value too short");
                    forceClearCurrentDeviceAllInfo(false);
                    return false;
                }
                String deviceAddress = this.mBluetoothAdapter.getAddress();
                if (deviceAddress != null) {
                    if (deviceAddress.indexOf(
                            String.format(Locale.US, "%02X:%02X:%02X", Byte.valueOf(value[10]),
                                    Byte.valueOf(value[9]), Byte.valueOf(value[8])
                            ), 8) == -1) {
                        Log.e("MiuiFastConnectService", "Pre check headset connected");
                        forceClearCurrentDeviceAllInfo(false);
                        return false;
                    }
                } else {
                    Log.e("MiuiFastConnectService", "Pre check localAddress null");
                }
            }
            if (FeatureParser.getBoolean("is_pad", false)) {
                return true;
            }
            DisplayManager displayManager = mDisplayManager;
            if (displayManager != null) {
                Display[] displays = displayManager.getDisplays();
                if (displays != null) {
                    int rotation = displays[0].getRotation();
                    // Rotations 1 and 3 are Surface.ROTATION_90 and ROTATION_270; only the first
                    // display is checked.
                    if (rotation == 1 || rotation == 3) {
                        Log.e("MiuiFastConnectService", "Pre check phone horizontal");
                        forceClearCurrentDeviceAllInfo(false);
                        return false;
                    }
                } else {
                    Log.e("MiuiFastConnectService", "Pre check displays null");
                }
            } else {
                Log.e("MiuiFastConnectService", "Pre check displayManager null");
            }
            if (!mGameState) {
                return true;
            }
            Log.e("MiuiFastConnectService", "in gaming not popup");
            return false;
        }
        return false;
    }

    /**
     * Writes the three levels into the notification state, and to preferences as "left,right,box",
     * only when one differs. When the map has no entry, a new state object is updated but not put
     * in the map.
     */
    private void putLastBattery(int left, int right, int box, BluetoothDevice device) {
        int left_cache;
        int right_cache;
        int box_cache;
        MiuiNotificationState info = getMiuiNotificationState(device.getAddress());
        if (info != null) {
            left_cache = info.getLeftBattery();
            right_cache = info.getRightBattery();
            box_cache = info.getBoxBattery();
            if (left != left_cache || right != right_cache || box != box_cache) {
                info.setLeftBattery(left);
                info.setRightBattery(right);
                info.setBoxBattery(box);
                StringBuilder currentBattery = new StringBuilder();
                currentBattery.append(left);
                currentBattery.append(",");
                currentBattery.append(right);
                currentBattery.append(",");
                currentBattery.append(box);
                Log.d("MiuiFastConnectService", "add last fastconnect battery to local cache :"
                        + currentBattery.toString() + "|" + device.getAddress());
                SharedPrefsUtils.putLeAudioString(this.mServiceContext,
                        device.getAddress(), "DeviceIdCached",
                        "BATTERY_LEVEL_CACHED_CONFIG",
                        currentBattery.toString());
            }
        }
    }

    static boolean accessNeedConnectPeerDevice(MiuiFastConnectService service) {
        return service.mNeedConnectPeerDevice;
    }

    static void accessHandleActionStopFastConnect(MiuiFastConnectService service, int reason) {
        service.handleActionStopFastConnect(reason);
    }

    /**
     * True only when exactly one row matches the MAC. A query error gives false, and the cursor is
     * closed either way.
     */
    private boolean queryProvider(String macAddress) {
        Cursor cursor = null;
        int count;
        String[] args = {macAddress};
        try {
            try {
                cursor = this.mServiceContext.getContentResolver().query(
                        URI_DEVICE_INFO, null,
                        "deviceMac = ? ", args, null);
                if (cursor.moveToFirst() && (count = cursor.getCount()) == 1) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                Log.e("MiuiFastConnectService", " " + e);
                return false;
            }
        } finally {
            closeQuietly(cursor);
        }
    }

    static boolean accessOppState(MiuiFastConnectService service) {
        return service.mOppState;
    }

    static void accessHandleActionVendorHeadsetEvent(MiuiFastConnectService service, Intent intent) {
        service.handleActionVendorHeadsetEvent(intent);
    }

    /**
     * Parses a vendor AT frame given as a hex string. It must be at least 5 bytes, start or end
     * with 0xFF, and carry 0x01 0x02 at bytes 1 and 2. Bytes 3 and 4 pick the branch: 01 03 for
     * account key and audio switch commands, 01 02 for chunked advertisement data, 01 01 for wear
     * state. Returns true once the header matches, even if no branch acts.
     */
    private boolean receiveAtCommand(BluetoothDevice device, Object[] arguments) {
        boolean bRet = false;
        byte[] mAtCommandBytes = BluetoothUtil.hexStringToBytes((String) arguments[0]);

        Log.d("MiuiFastConnectService", "receiveAtCommand arguments: " + arguments[0] + ", bytes: " + BluetoothUtil.bytesToDebugString(mAtCommandBytes));

        if (mAtCommandBytes != null && mAtCommandBytes.length >= 5 && (((mAtCommandBytes[0] & 0xFF) == 0xFF) || ((mAtCommandBytes[mAtCommandBytes.length - 1] & 0xFF) == 0xFF)) ) {
            //detect ATCOMMAND 
            if((mAtCommandBytes[1] & 0xFF) == 0x01  && (mAtCommandBytes[2] & 0xFF) == 0x02) {
                
                // The cloud switch and device id list are read for every frame; a non-empty id
                // list alone enables the account-key paths.
                String mi_tws_hs_feature_cloud_enabled = Settings.Global.getString(mServiceContext.getContentResolver(), "mi_tws_hs_feature_enable");
                String mi_tws_deviceid_list_hs_feature_enable = Settings.Global.getString(mServiceContext.getContentResolver(), "mi_tws_deviceid_list_hs_feature_enable");
                
                Vector<String> twsFeatureSwitchEnableDevices = new Vector<String>();
                boolean twsFeatureSwitchDeviceIdListEnable = false;
                if (!TextUtils.isEmpty(mi_tws_deviceid_list_hs_feature_enable)) {
                    List<String> devivesList =  Arrays.asList(mi_tws_deviceid_list_hs_feature_enable.split("\\,"));
                    if (devivesList != null && devivesList.size() > 0) {
                        twsFeatureSwitchDeviceIdListEnable = true;
                        Log.d("MiuiFastConnectService", " deviceId list switch is enable!");
                    }
                }
                Log.d("MiuiFastConnectService", " deviceId list switch is enable!" + twsFeatureSwitchDeviceIdListEnable);

                // Test mode and plugin-enabled devices behave as if the cloud switch were "true".
                if (DBG_TEST || CloudSwitchUtils.isPluginEnabledDevice(this)) {
                    mi_tws_hs_feature_cloud_enabled = "true";
                }
                if( (mAtCommandBytes[3] & 0xFF) == 0x01  && (mAtCommandBytes[4] & 0xFF) == 0x03) {
                    if (mAtCommandBytes.length < 8) {
                        Log.e("MiuiFastConnectService", "AT length: " + mAtCommandBytes.length);
                        return false;
                    }
                    int mAtCommandDataLength = mAtCommandBytes[5] & 0xFF;
                    int mAtCommandType = mAtCommandBytes[6] & 0xFF;//[7 ~]: sub data
                    // Byte 5 counts the type byte plus the payload, so it must equal the frame
                    // length minus 7. Example: a 12-byte frame needs byte 5 = 5, and the payload
                    // is bytes 7..10, leaving out the final byte.
                    if (mAtCommandDataLength - 1 != mAtCommandBytes.length - 8 ) {
                        Log.e("MiuiFastConnectService", "AT data length: " + (mAtCommandDataLength) + ", type: " + mAtCommandType + ", AT length: " + mAtCommandBytes.length);
                        return false;
                    } else {
                        // Type 0x03 here hands the payload as hex to the state machine along with
                        // the cached device id, then replies. Types 0x11, 0x0E and 0x12 pass the
                        // original string to the audio switch manager.
                        if (("true".equals(mi_tws_hs_feature_cloud_enabled) || twsFeatureSwitchDeviceIdListEnable ) && mAtCommandType == 0x03){
                            byte[] mlRowBytes = new byte[mAtCommandBytes.length - 8];
                            for (int i = 0; i < mlRowBytes.length; i++) {
                                mlRowBytes[i] = mAtCommandBytes[i + 7];
                            }
                            String rowBytes = BluetoothUtil.toHexString(mlRowBytes);
                            Log.d("MiuiFastConnectService", "1 receiveAtCommand rowBytes: " + rowBytes);
                            if (mStateMachine != null) {
                                String deviceId = (String)mBondedDeviceDeviceIdMap.get(device.getAddress());
                                mStateMachine.pairWithAccountKey(device, rowBytes, deviceId);
                            }
                            if (mBluetoothHeadsetConnected) {
                                if (mBluetoothHeadset != null) {
                                    mBluetoothHeadset.sendVendorSpecificResultCode(device, "+XIAOMI", "FF010201020101FF");
                                }
                            }
                        } else if (mAtCommandType == 0x11) {
                            Log.d("MiuiFastConnectService", "receive headset connect new device");
                            if (mAudioSwitchManager != null) {
                                mAudioSwitchManager.handleHeadsetConnectedNewDevice(device, (String) arguments[0]);
                            }
                        } else if (mAtCommandType == 0x0E) {
                            if (mAudioSwitchManager != null) {
                                mAudioSwitchManager.handleSwitchStateChanged(device, (String) arguments[0]);
                            }
                        } else if (mAtCommandType == 0x12) {
                            if (mAudioSwitchManager != null) {
                                mAudioSwitchManager.handleMultiConnectCmd(device, (String) arguments[0]);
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
                        // Type 0x01 is a first chunk. With no client and no state machine
                        // callback, it is stored for a following 0x02 chunk, answered, and only
                        // wrapped in a local ScanResult. Otherwise it is posted at once as message
                        // 17 (MSG_BLE_SCAN_DEVICE).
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
                            // This result carries rssi -900 and is not posted; it only feeds the
                            // service-data step below.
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
                        // Service data that starts with 1 yields the device id from bytes 0..3,
                        // and an account key entry is added only when missing.
                        if (record != null && ("true".equals(mi_tws_hs_feature_cloud_enabled) || twsFeatureSwitchDeviceIdListEnable)) {
                            byte[] serviceData = record.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
                            if (serviceData != null && serviceData.length > 14) {
                                if (1 == serviceData[0]) {
                                    byte[] mDeviceIdBytes = new byte[24];
                                    mDeviceIdBytes[1] = serviceData[0];
                                    mDeviceIdBytes[2] = serviceData[1];
                                    mDeviceIdBytes[3] = serviceData[2];
                                    mDeviceIdBytes[4] = serviceData[3];
                                    String deviceId = AdvDataUtils.buildDeviceKey(AdvDataUtils.parseMajorId(mDeviceIdBytes), AdvDataUtils.parseMinorId(mDeviceIdBytes));
                                    mBondedDeviceDeviceIdMap.put(device.getAddress(), deviceId);

                                    String accounKey = AdvDataUtils.getAccountKey(serviceData);
                                    if (mBondedDeviceAccounKeyMap.get(accounKey) == null) {
                                        mBondedDeviceAccounKeyMap.put(accounKey, device.getAddress());
                                    }
                                }
                            }
                        }
                    } else if (mAtCommandType == 0x02) {//append
                        // Type 0x02 appends its payload to the stored first chunk from the same
                        // device, posts the combined result with rssi 0, and drops the stored
                        // chunk. A chunk from another device, or with nothing stored, is ignored.
                        if (mAtCommandRowBytes != null) {
                            if (device.equals(mAtCommandDevice)) {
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
                                mAtCommandRowBytes = null;

                                if ("true".equals(mi_tws_hs_feature_cloud_enabled) || twsFeatureSwitchDeviceIdListEnable) {
                                    writeAccountKey(device, result);
                                }
                            }
                        }
                    } else if (mAtCommandType == 0x03) {
                        // Type 0x03 is a complete record and is posted as is.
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
                        // Byte 8 must be 0x0A. Byte 9 then maps 0x0C to 1, 0x08 or 0x09 to 2, 0x04
                        // or 0x06 to 3, and anything else to 0.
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
                        MiuiNotificationState miuiNotificationState = getMiuiNotificationState(device.getAddress());
                        if (miuiNotificationState != null) {
                            miuiNotificationState.setWearState(wearState);
                            if (mMiuiNotificationStateMap != null) {
                                mMiuiNotificationStateMap.put(device.getAddress(), miuiNotificationState);
                            }
                        }
                    }
                }
                bRet = true;
            }
        }
        return bRet;
    }

    public static void registerForceCloudListener(Context context, ContentObserver observer) {
        // Registers for the bt_database_changed_cloud_sync global setting; failures are only
        // printed.
        try {
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("bt_database_changed_cloud_sync"), false, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerInstalledCallback() {
        Log.d("MiuiFastConnectService", "registerInstalledCallback");
        // The listener is kept so unregisterInstalledCallback can remove the same instance.
        mInstalledCallback = new ModuleInstallListener(this);
        MultiFeatureManager.getInstance(this).registerCallback(mInstalledCallback);
    }

    static BluetoothDevice getPeerDevice(MiuiFastConnectService d) {
        return d.mPeerDevice;
    }

    static void notifyDeviceAdded(MiuiFastConnectService service, CachedBluetoothDevice cachedDevice) {
        service.handleDeviceAdded(cachedDevice);
    }

    /**
     * Type 2 reads the service layout and type 1 the manufacturer layout. The id goes into the
     * address's notification state and, when none is saved yet, into preferences.
     */
    private void saveDeviceId(int deviceType, ScanResult result) {
        String deviceId;
        if (result == null) {
            return;
        }
        BluetoothDevice mDevice = result.getDevice();
        byte[] data = null;
        if (deviceType == 2) {
            data = getServiceAssembleAdvData(result);
        } else if (deviceType == 1) {
            data = getAdvData(result);
        }
        // Any other type leaves data null, and getDeviceId returns an empty string, which
        // saveDeviceIdToCached then skips.
        deviceId = getDeviceId(deviceType, data);

        MiuiNotificationState state = getMiuiNotificationState(mDevice.getAddress());
        state.setDeviceId(deviceId);
        if (mMiuiNotificationStateMap != null) {
            mMiuiNotificationStateMap.put(mDevice.getAddress(), state);
        }

        saveDeviceIdToCached(mDevice.getAddress(), deviceId);
    }

    /**
     * Writes only when both strings are non-empty and no id is cached under either preference
     * file.
     */
    private void saveDeviceIdToCached(String boundDeviceAddress, String deviceId) {
        try {
            if (!TextUtils.isEmpty(boundDeviceAddress) && !TextUtils.isEmpty(deviceId)) {
                String cachedDeviceId = getCachedDeviceId(boundDeviceAddress);
                if (TextUtils.isEmpty(cachedDeviceId)) {
                    SharedPrefsUtils.putLeAudioString(mServiceContext, boundDeviceAddress,
                            "HEADSET_DEVICE_ID_INFO", "saved", deviceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True with the ScanAuxForFPV4 verbose log tag or when Constants reports the extend feature
     * on.
     */
    private boolean scanAuxAdv() {
        boolean verbose = Log.isLoggable("ScanAuxForFPV4", Log.VERBOSE);
        boolean fpExtendFlag = Constants.isFpExtendFeatureEnabled(this);
        if (verbose || fpExtendFlag) {
            Log.d("MiuiFastConnectService", "scanAuxAdv .");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps at most one queued message per code: a pending one is removed, and a negative delay
     * stops there, so -1 cancels. Returns false only when the handler is gone.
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

    /**
     * Broadcasts the pair, with all-zero placeholders for unknown buds. An address outside the
     * pair is only logged. The timestamp setting is written before the broadcast.
     */
    private void sentIgnorePairDilogIntent(String connectDevice) {
        String currentAddress = "00:00:00:00:00:00";
        String peerAddress = "00:00:00:00:00:00";
        if (mCurrentDevice != null) {
            currentAddress = mCurrentDevice.getAddress();
        }
        if (mPeerDevice != null) {
            peerAddress = mPeerDevice.getAddress();
        }

        if (!"00:00:00:00:00:00".equals(connectDevice) && !currentAddress.equals(connectDevice)
                && !peerAddress.equals(connectDevice)) {
            Log.e("MiuiFastConnectService", "should not be here : connectDevice: " + connectDevice + ", currentAddress: "
                    + currentAddress + ", peerAddress: " + peerAddress);
        }

        Settings.Global.putLong(mServiceContext.getContentResolver(), "fast_connect_show_dialog", System.currentTimeMillis());
        Intent intent = new Intent("miui.bluetooth.FAST_CONNECT_DEVICE_BOND");
        intent.putExtra("FAST_CONNECT_CURRENT_DEVICE", currentAddress);
        intent.putExtra("FAST_CONNECT_PEER_DEVICE", peerAddress);
        intent.putExtra("android.intent.extra.PACKAGE_NAME", "com.xiaomi.bluetooth");
        
        String btPackageName = BleUtils.getBluetoothPackageName(mServiceContext);
        intent.setPackage(btPackageName);
        mServiceContext.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    private void setWaitForActivityStarted(boolean flag) {
        // Keeps the local flag and the state machine's copy in step.
        mWaitForActivityStarted = flag;
        if (mStateMachine != null) {
            mStateMachine.setWaitingForActivityPublic(flag);
        }
    }

    /**
     * Clears both TWS waits first, so the connect below does not wait again, then connects the
     * ready address or, without one, the current bud.
     */
    private void startConnectAfterTwsConnecting() {
        mTwsConnecting = false;
        mWaitForTwsConnected = false;
        if (mConnectReadyDeviceAddress == null) {
            startPairAndConnectLocal(mCurrentDevice.getAddress(), false, false);
        } else {
            startPairAndConnectLocal(mConnectReadyDeviceAddress, false, false);
        }
    }

    private void startPairAndConnect(String deviceAddress, boolean isHasFWChannel,
            boolean isDisconnectALLBeforConnect) {
        // Message 8 carries the two flags as 1/0 in arg1 and arg2 and the address as obj.
        boolean flagSuccess = sendMessageDelayObject(8,
                isHasFWChannel ? 1 : 0,
                isDisconnectALLBeforConnect ? 1 : 0,
                deviceAddress, 0L, false);
        if (!flagSuccess) {
            Log.e("MiuiFastConnectService", "startPairAndConnect: handler null");
        }
    }
    private static final String ACTION_LOCAL_SDP_VERSION_CHANGED = "miui.intent.action.LOCAL_SDP_VERSION_CHANGED";
    private static final String EXTRA_SDP_VERSION = "SdpVersion";
    private static final String DEVICE = "Device";
    private static final String EXTRA_DEIVCE_ID = "DeviceId";
    private static final long MILLIS_OF_FIVE_SECONDS = 5 * 1000L;
    private static final long MILLIS_OF_FIFTEEN_SECONDS = 15 * 1000L;
    private static final long MILLIS_OF_SIXTY_MILLIS = 60;
    private static final long MILLIS_OF_FIVE_HUNDRED = 500;
    private static final long MILLIS_OF_TWO_SECONDS = 2 * 1000L;

    /**
     * Connect flow run once a connect is requested. It cancels on disconnect, an invalid address
     * or no client, and defers while the headset resets or the buds report TWS connecting.
     * Otherwise it connects a bonded bud, pairs a new one, or starts discovery when the device is
     * not cached yet.
     */
    private void startPairAndConnectLocal(String deviceAddress, boolean disconnect, boolean needWaitToReset) {
        BluetoothDevice device = null;
        try {
            device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
        } catch (Exception e) {
            Log.e(TAG, "startPairAndConnectLocal: deviceAddress is not a valid: " + deviceAddress);
        }
        if (disconnect || device == null || mClientCallBack == null) {
            mWaitForResetHeadset = false;
            startBleScan(MILLIS_OF_FIVE_HUNDRED);
            Log.d(TAG, "start connect cancel");
            return;
        }

        // Waiting for a reset restarts scanning, so the next advertisement can call back into this
        // method.
        if (needWaitToReset) {
            mWaitForResetHeadset = true;
            startBleScan(MILLIS_OF_FIVE_HUNDRED);
            mBluetoothAdapter.cancelDiscovery();
            Log.d(TAG, "start connect wait for reset headset");
            return;
        }

        // While the buds report TWS connecting, scanning restarts after 60 ms and message 16
        // (MSG_TWS_CONNECTING_TIMEOUT) is set for 5 s.
        if (mTwsConnecting) {
            mWaitForTwsConnected = true;
            startBleScan(MILLIS_OF_SIXTY_MILLIS);
            sendMessageDelay(16, MILLIS_OF_FIVE_SECONDS);
            Log.d(TAG, "TWS connecting, wait for connected");
            return;
        } else {
            mWaitForTwsConnected = false;
        }

        Log.d(TAG, "start connect device: " + BluetoothUtil.maskMacAddress(device.getAddress()));
        CachedBluetoothDevice cachedDevice = getCachedDevice(device);
        int state = cachedDevice != null ? cachedDevice.getBondState() : BluetoothDevice.BOND_NONE;
        String connectReadyAddress = deviceAddress;
        // When a different ready address is known and the requested device is not bonded, the
        // ready device replaces it.
        if (!connectReadyAddress.equals(mConnectReadyDeviceAddress)) {
            Log.d(TAG, "start connect connect able device has been changed: "
                    + BluetoothUtil.maskMacAddress(mConnectReadyDeviceAddress));
            if (mConnectReadyDeviceAddress == null || state != BluetoothDevice.BOND_NONE) {
                if (state != BluetoothDevice.BOND_NONE) {
                    Log.d(TAG, "start connect bond state: " + state);
                }
            } else {
                device = mBluetoothAdapter.getRemoteDevice(mConnectReadyDeviceAddress);
                cachedDevice = getCachedDevice(device);
            }
        }

        // Connects now when the device is cached and either the headset is not TwsPlus or the
        // device itself is.
        if (cachedDevice != null && (!mHeadsetSupportTwsPlus || isTwsPlusDevice(cachedDevice.getDevice()))) {
            int currentState = getDeviceConnectState(cachedDevice);
            // A device that is not fully disconnected only has its current state reported.
            if (currentState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "start connect device not disconnected");
                deviceConnectionStateCallBack(cachedDevice.getDevice().getAddress(),
                        currentState);
                return;
            }
            sentIgnorePairDilogIntent(device.getAddress());
            stopBleScan();
            // Scanning restarts 5 s later and discovery stops, since a connect attempt is now in
            // progress.
            startBleScan(MILLIS_OF_FIVE_SECONDS);
            mBluetoothAdapter.cancelDiscovery();
            mWaitForInqueryResultNotConnect = false;
            mWaitForInqueryResultAndConnect = false;
            mNeedConnectPeerDevice = false;
            state = cachedDevice.getBondState();
            // Bonded: report CONNECTING, connect, and also connect a bonded, disconnected TwsPlus
            // peer. Not bonded: store the id in the provider for supported major ids, then start
            // pairing. BONDING does neither.
            if (state == BluetoothDevice.BOND_BONDED) {
                deviceConnectionStateCallBack(cachedDevice.getDevice().getAddress(),
                        BluetoothProfile.STATE_CONNECTING);
                cachedDevice.connect(true);
                String peerAddress = getTwsPlusPeerAddress(cachedDevice.getDevice());
                if (peerAddress != null) {
                    CachedBluetoothDevice peerDevice = getCachedDevice(mBluetoothAdapter.getRemoteDevice(peerAddress));
                    if (peerDevice != null && peerDevice.getBondState() == BluetoothDevice.BOND_BONDED
                            && getDeviceConnectState(peerDevice) == BluetoothProfile.STATE_DISCONNECTED) {
                        peerDevice.connect(true);
                    }
                }
            } else if (state == BluetoothDevice.BOND_NONE) {
                String deviceId = getCachedDeviceId(device.getAddress());
                int versionId = BluetoothUtil.parseHexPrefix(deviceId);
                Log.d(TAG, "device = " + device + " deviceId = "
                        + deviceId + " majorId = " + versionId);
                if (BluetoothUtil.isSupportedMajorId(versionId)) {
                    Log.d(TAG, "updateOrInsert");
                    updateOrInsert(device.getAddress(), "", deviceId);
                }
                cachedDevice.startPairing();
            }
            if (mHeadsetSupportTwsPlus) {
                if (mPeerDevice != null
                        && mPeerDevice.getAddress().equals("00:00:00:00:00:00")) {
                    CachedBluetoothDevice currentDevice = getCachedDevice(mCurrentDevice);
                    if (currentDevice != null) {
                        String peerDeviceAddress = getTwsPlusPeerAddress(currentDevice.getDevice());
                        if (peerDeviceAddress != null) {
                            mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
                        }
                    }
                }
            }
        } else {
            // Not cached yet: discovery restarts and the connect waits for handleDeviceAdded, with
            // message 3 in 2.5 s and timeout message 4 in 15 s.
            if (cachedDevice == null) {
                Log.d(TAG, "start connect cachedDvice null");
            } else {
                Log.d(TAG, "start connect cachedDvice: "
                        + BluetoothUtil.maskMacAddress(cachedDevice.getDevice().getAddress()));
            }
            mWaitForInqueryResultAndConnect = true;
            mBluetoothAdapter.cancelDiscovery();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothAdapter.startDiscovery();
            sendMessageDelay(3, MILLIS_OF_TWO_SECONDS + MILLIS_OF_FIVE_HUNDRED);
            sendMessageDelay(4, MILLIS_OF_FIFTEEN_SECONDS);
        }
    }

    /**
     * Launches the connect activity for the advertisement. extraData1 is the rssi and extraData2
     * the bond/connect flag from checkAndStartConnecting. Returns false when Bluetooth is off or
     * the launch throws; when checkStartActivity skips the launch, it still returns true.
     */
    private boolean startProductActivity(BluetoothDevice device, byte[] multiAdvData, byte[] rawScanRecord,
                                         int extraData1, int extraData2, ScanResult result) {
        // Fixed to 1, so the id below is read with the manufacturer layout.
        mProtocolVersion = 1;
        Log.d(TAG, "startProductActivity setProtocol " + mProtocolVersion + " advData = "
                + Arrays.toString(multiAdvData)
                + "deviceid = " + getDeviceId(mProtocolVersion, multiAdvData));
        String deviceId = getDeviceId(mProtocolVersion, multiAdvData);
        mCurrentDeviceid = deviceId;
        int productId = BleAdvertisementUtil.parseTypeId(multiAdvData);
        int layoutId = BleAdvertisementUtil.parseFeatureFlags(multiAdvData);
        String resId = BleAdvertisementUtil.buildDeviceKey(productId, layoutId);
        Intent fastConnectIntent = new Intent(mServiceContext, MiuiFastConnectActivity.class);
        fastConnectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        fastConnectIntent.setAction("com.android.bluetooth.FAST_CONNECT_DEVICE");
        fastConnectIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        fastConnectIntent.putExtra("headset_addresses", new String[]{
                mCurrentDevice.getAddress(), mPeerDevice.getAddress()});
        fastConnectIntent.putExtra("headset_miui_data", multiAdvData);
        fastConnectIntent.putExtra("headset_adv_row_bytes", rawScanRecord);
        fastConnectIntent.putExtra("type_layout_hid_fastconnect", HidLayoutUtil.readResourceValue(resId, this));
        int initializedFlag = Constants.initialized ? 1 : 0;
        int pluginSetting = isPluginmoreSettingEnable(deviceId) ? 1 : 0;
        // Extras in order: rssi, bond flag, Constants.initialized as 1/0, a constant 1, and the
        // plugin more-settings flag.
        fastConnectIntent.putExtra("headset_extra_data", new int[]{
                extraData1, extraData2, initializedFlag, 1, pluginSetting});
        int count = getHeadsetNum();
        fastConnectIntent.putExtra("current_a2dp_devices", count);
        boolean isPluginDevice2 = isPluginDeviceSupport(deviceId);
        Log.d(TAG, "startProductActivity: isPluginDevice=" + isPluginDevice2);
        Bundle uiExtra = new Bundle();
        uiExtra.putBoolean(deviceId, isPluginDevice2);
        if (isPluginDevice2) {
            String viewName = getDeviceInfoFromPlugin(deviceId);
            uiExtra.putString("pluginDeviceInfo", viewName);
        }
        fastConnectIntent.putExtras(uiExtra);
        DeviceIdSets deviceIdMap = mDeviceIdSets;
        DeviceIdInfo idInfo = deviceIdMap.getDeviceIdInfo(deviceId);
        // The intent is built before this check; only the launch depends on it.
        boolean isEnable = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        if (!isEnable) {
            Log.d(TAG, "startProductActivity: bluetooth is off");
            return false;
        }
        // Battery levels from service data are cached before launching.
        saveBattery(result);
        try {
            Log.d(TAG, "startProductActivity: mCurrentDevice="
                    + mCurrentDevice.getAddress());
            boolean isLEAEable = false;
            CachedBluetoothDevice cachedBluetoothDevice = getCachedDevice(mCurrentDevice);
            if (cachedBluetoothDevice != null) {
                isLEAEable = cachedBluetoothDevice.isConnectedLeAudioDevice();
            }
            Log.d(TAG, "startProductActivity: getHFPConnectState = " + getHFPConnectState(mCurrentDevice)
                    + ",getNotifyFlags = " +  NotifyFlagReader.getNotifyFlags(deviceId, mServiceContext)
                    + ", getLEAConnectState = " + isLEAEable);
            // Notification mode needs the id's notify flag and a cached id for the current bud.
            boolean showNotification = NotifyFlagReader.getNotifyFlags(deviceId, mServiceContext)
                    && !TextUtils.isEmpty(getCachedDeviceId(mCurrentDevice.getAddress()));
            if (checkStartActivity(mCurrentDevice, showNotification, isLEAEable)) {
                if (checkBaseVersionForMiuiNotification()) {
                    saveShowDialogToConnectManager(mCurrentDevice, true);
                }
                startActivity(fastConnectIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkAndStartConnecting: Exception " + e);
            return false;
        }
        // Static resources are synced through message 9, using the id with a suffix.
        if (idInfo.isStaticSupport()) {
            onSyncCloudResourceByDeviceId(BluetoothUtil.addSuffix(deviceId), 0);
        }

        // After a popup, the scan mode goes to 1, a 5 s message 26 (MSG_WAIT_FOR_ACTIVITY_STARTED)
        // is queued, and scan results are dropped until the wait flag is cleared.
        if (mScanMode != 1) {
            changeScanMode(1);
        }
        mNeedConnectPeerDevice = mHeadsetSupportTwsPlus;
        sendMessageDelay(26, MILLIS_OF_FIVE_SECONDS);
        setWaitForActivityStarted(true);
        // Product 0x010121 stores its ids. Example: product 0x010121 formats as "010121" and keeps
        // "21"; layout 0x0005 formats as "0005" and keeps "05".
        if (productId == 0x010121) {
            FakeReconnectHelper.storeDeviceIds(
                    device,
                    resId,
                    String.format(Locale.US, "%06X", productId).substring(4),
                    String.format(Locale.US, "%04X", layoutId).substring(2),
                    mServiceContext);
        }
        OneTrackInterfaceUtil.getInstance().trackBluetoothFastConnectInternal(resId);
        return true;
    }

    /**
     * Returns false only when no state machine exists; the send runs under mStateMachineLock.
     */
    private boolean stateMachineSendMessage(int msgWhat, int arg1, int arg2, Object obj) {
        if (VDBG) {
            Log.e(TAG, "stateMachineSendMessage what=" + msgWhat);
        }
        synchronized (mStateMachineLock) {
            if (mStateMachine == null) {
                Log.e(TAG, "stateMachineSendMessage mStateMachine null");
                return false;
            }
            mStateMachine.sendMessage(msgWhat, arg1, arg2, obj);
        }
        return true;
    }

    public static void unregisterForceListener(Context context, ContentObserver contentObserver) {
        try {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterInstalledCallback() {
        if (mInstalledCallback != null) {
            MultiFeatureManager multiFeatureManager = MultiFeatureManager.getInstance(this);
            multiFeatureManager.unRegisterCallback(this.mInstalledCallback);
        }
    }

    /**
     * Reads left, right and case levels from an AT record longer than 14 bytes. With 0x2D 0xFD at
     * bytes 5 and 6, they sit at 20, 19 and 21 and need 22 bytes; otherwise they sit at 12, 13 and
     * 14. Values are unsigned, 0 to 255.
     */
    private void updateBatteryFormRowBytes(byte[] rowBytes, BluetoothDevice device) {
        if (rowBytes != null && device != null && rowBytes.length > 14) {
            int left;
            int right;
            int case_value;
            // battery levels sit at another offset when bytes 5 and 6 hold 0x2D 0xFD
            if (rowBytes[5] == (byte) 0x2d && rowBytes[6] == (byte) 0xfd) {
                if (rowBytes.length < 22) {
                    Log.d(TAG, "updateBatteryFormRowBytes: row bytes too short: " + rowBytes.length);
                    return;
                }
                left = rowBytes[20] & 0xff;
                right = rowBytes[19] & 0xff;
                case_value = rowBytes[21] & 0xff;
            } else {
                left = rowBytes[12] & 0xff;
                right = rowBytes[13] & 0xff;
                case_value = rowBytes[14] & 0xff;
            }
            Log.d(TAG, "updateBatteryFormRowBytes updateBattery: " + left + "|" + right + "|" + case_value + "|" + device.getAddress());
            putLastBattery(left, right, case_value, device);
        }
    }
    /**
     * Records an advertisement number for the pair in the side map chosen by loc (0 right, 1 left,
     * 2 both). Returns true when a new number is stored, and false when it equals the cached one
     * or there is no current device. While TWS connected, a new number goes into both maps.
     */
    private boolean updateCanceledDeviceMap(int protocolVersion, int loc) {
        Integer existProtocolVersion = null;
        if (mCurrentDevice == null) {
            return false;
        }

        ConcurrentMap cacheMap = null;
        if (loc == 0) {
            cacheMap = mCanceledDeviceMapRight;
        } else if (loc == 1) {
            cacheMap = mCanceledDeviceMapLeft;

        }
        // loc 2 stores without comparing; forceClearCurrentDeviceAllInfo uses it with 1000.
        if (loc == 2) {
            Integer protocolVersionneedPut
                    = new Integer(protocolVersion);
            mCanceledDeviceMapRight.put(mCurrentDevice.getAddress(),
                    protocolVersionneedPut);
            mCanceledDeviceMapRight.put(mPeerDevice.getAddress(),
                    protocolVersionneedPut);
            mCanceledDeviceMapLeft.put(mCurrentDevice.getAddress(),
                    protocolVersionneedPut);
            mCanceledDeviceMapLeft.put(mPeerDevice.getAddress(),
                    protocolVersionneedPut);
            return true;
        }
        if (cacheMap != null) {
            existProtocolVersion = (Integer) cacheMap
                    .get(mCurrentDevice.getAddress());
            Log.d(TAG,  "mClientCallBack: " + mClientCallBack
                    +", cachedAdvNum: " + existProtocolVersion
                    + ", advNum: " + protocolVersion
                    + ", loc: " + loc);
            // Example: cached 5 and new 5 gives false; new 6 is stored and gives true.
            if (existProtocolVersion == null
                    || protocolVersion != existProtocolVersion.intValue()) {
                Integer protocolVersionneedPut = new Integer(protocolVersion);
                if (mTwsConnected) {
                    mCanceledDeviceMapRight.put(mCurrentDevice.getAddress(),
                            protocolVersionneedPut);
                    mCanceledDeviceMapRight.put(mPeerDevice.getAddress(),
                            protocolVersionneedPut);
                    mCanceledDeviceMapLeft.put(mCurrentDevice.getAddress(),
                            protocolVersionneedPut);
                    mCanceledDeviceMapLeft.put(mPeerDevice.getAddress(),
                            protocolVersionneedPut);
                } else {
                    cacheMap.put(mCurrentDevice.getAddress(),
                            protocolVersionneedPut);
                    cacheMap.put(mPeerDevice.getAddress(),
                            protocolVersionneedPut);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Derives the bud pair and the ready address from a common-layout record of at least 17 bytes.
     * With a client registered, the record must name mCurrentDevice. Without one, bit 0 of byte 3
     * decides which address is current, and both device fields are replaced. Returns false for
     * short records, unsupported TwsPlus, or no match.
     */
    private boolean updateConnectDeviceAddress(byte[] rawScanRecord, BluetoothDevice realCurrentDevice) {
        mCurrentDeviceAddress = null;
        if (rawScanRecord == null || rawScanRecord.length < 17) {
            Log.d(TAG, "updateConnectDeviceAddress: scan record too short");
            return false;
        }
        String peerDeviceAddress = null;
        boolean headsetSupportTwsPlus = false;
        int typeId = BleAdvertisementUtil.parseTypeId(rawScanRecord);
        // Type id 17 needs TwsPlus support on the phone.
        if (typeId == 17) {
            if (mPhoneSupportTwsPlus) {
                headsetSupportTwsPlus = true;
            } else {
                if (VDBG) {
                    Log.d(TAG, "Headset support TwsPlus but this phone not");
                }
                return false;
            }
        }

        // Offsets 12, 11, 13, 16, 15 and 14 undo the order assembleAdvData writes, so a MAC
        // AA:BB:CC:DD:EE:FF stored as BB AA CC FF EE DD reads back unchanged. The peer uses 19,
        // 18, 20, 23, 22 and 21.
        String sourceCurrentDeviceAddress =String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                rawScanRecord[12],
                rawScanRecord[11],
                rawScanRecord[13],
                rawScanRecord[16],
                rawScanRecord[15],
                rawScanRecord[14]);
        String sourcePeerDeviceAddress;
        // extended types carry an all-zero peer address
        if (!BleAdvertisementUtil.isExtendedType(BleAdvertisementUtil.parseTypeId(rawScanRecord))) {
            if (rawScanRecord.length < 24) {
                Log.d(TAG, "updateConnectDeviceAddress: scan record too short for peer address");
                return false;
            }
            sourcePeerDeviceAddress = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                    rawScanRecord[19],
                    rawScanRecord[18],
                    rawScanRecord[20],
                    rawScanRecord[23],
                    rawScanRecord[22],
                    rawScanRecord[21]);
        } else {
            sourcePeerDeviceAddress = "00:00:00:00:00:00";
        }

        // The record may name the current bud in either slot; when it names neither,
        // mCurrentDeviceAddress stays null and the method returns false.
        if (mClientCallBack != null) {
            if (mCurrentDevice == null || mPeerDevice == null) {
                Log.e(TAG,"Dialog does not started by service");
                peerDeviceAddress = null;
            } else if (sourceCurrentDeviceAddress.equals(mCurrentDevice.getAddress())) {
                mCurrentDeviceAddress = sourceCurrentDeviceAddress;
                peerDeviceAddress = sourcePeerDeviceAddress;
            } else if (sourcePeerDeviceAddress.equals(mCurrentDevice.getAddress())) {
                mCurrentDeviceAddress = sourcePeerDeviceAddress;
                peerDeviceAddress = sourceCurrentDeviceAddress;
            } else {
                peerDeviceAddress = null;
            }
        } else {
            if ((rawScanRecord[3] & 1) != 0) {
                mCurrentDeviceAddress = sourcePeerDeviceAddress;
                peerDeviceAddress = sourceCurrentDeviceAddress;
            } else {
                mCurrentDeviceAddress = sourceCurrentDeviceAddress;
                peerDeviceAddress = sourcePeerDeviceAddress;
            }
            // The scanned device object is reused when it is the current bud; otherwise one is
            // created from the address.
            if (realCurrentDevice.getAddress().equalsIgnoreCase(mCurrentDeviceAddress)) {
                mCurrentDevice = realCurrentDevice;
                mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
            } else {
                mCurrentDevice = mBluetoothAdapter.getRemoteDevice(mCurrentDeviceAddress);
                mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
            }
        }

        if (mCurrentDeviceAddress == null) {
            Log.d(TAG, "not current device or peer device");
            return false;
        }
        // the flags in byte 3 tell which of the two addresses is ready to connect
        if ((rawScanRecord[3] & 0x01) == 0x01) {
            // Example ready flags in byte 3: 0xA1 picks the source current address, 0x51 picks the
            // peer, 0x21 picks none. Without bit 0, 0xA0 picks current and 0x50 the peer, and the
            // 0x80 pair is tested first.
            if ((rawScanRecord[3] & 0x10) != 0
                    && (rawScanRecord[3] & 0x40) != 0) {
                mConnectReadyDeviceAddress = sourcePeerDeviceAddress;
            } else if ((rawScanRecord[3] & 0x20) != 0 && (rawScanRecord[3] & 0x80) != 0) {
                mConnectReadyDeviceAddress = sourceCurrentDeviceAddress;
            } else {
                mConnectReadyDeviceAddress = null;
            }
        } else if ((rawScanRecord[3] & 0x80) != 0 && (rawScanRecord[3] & 0x20) != 0) {
            mConnectReadyDeviceAddress = sourceCurrentDeviceAddress;
        } else if ((rawScanRecord[3] & 0x40) != 0 && (rawScanRecord[3] & 0x10) != 0) {
            mConnectReadyDeviceAddress = sourcePeerDeviceAddress;
        } else {
            mConnectReadyDeviceAddress = null;
        }
        // An unknown peer is filled from the record or, for TwsPlus, from getTwsPlusPeerAddress.
        // For other headsets, an all-zero peer in the record replaces a known one.
        mHeadsetSupportTwsPlus = headsetSupportTwsPlus;
        if (mPeerDevice.getAddress().equals("00:00:00:00:00:00")) {
            if (!peerDeviceAddress.equals("00:00:00:00:00:00")) {
                mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
            } else if (mHeadsetSupportTwsPlus) {
                CachedBluetoothDevice currentDevice = getCachedDevice(mCurrentDevice);
                if (currentDevice != null) {
                    peerDeviceAddress = getTwsPlusPeerAddress(currentDevice.getDevice());
                    if (peerDeviceAddress != null) {
                        mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
                    }
                }
            }
        } else if (!mHeadsetSupportTwsPlus
                && peerDeviceAddress.equals("00:00:00:00:00:00")) {
            mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
        }
        Log.d(TAG, "current device: " + BluetoothUtil.maskMacAddress(mCurrentDeviceAddress)
                + ", peer device: " + BluetoothUtil.maskMacAddress(mPeerDevice.getAddress())
                + ", connect able device: " + BluetoothUtil.maskMacAddress(mConnectReadyDeviceAddress));
        return true;
    }

    private void updateLocalSdpVersion(String address, String deviceId, int version) {
        // Broadcasts address, device id and SDP version to the Bluetooth package for all users.
        if (mServiceContext != null) {
            Log.d(TAG, "updateLocalSdpVersion:" + address + " deviceId:" + deviceId + " sdpVersion:" + version);
            Intent intent = new Intent(ACTION_LOCAL_SDP_VERSION_CHANGED);
            intent.putExtra(DEVICE, address);
            intent.putExtra(EXTRA_DEIVCE_ID, deviceId);
            intent.putExtra(EXTRA_SDP_VERSION, version);
            intent.setPackage(BleUtils.getBluetoothPackageName(mServiceContext));
            mServiceContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        }
    }

    /**
     * Adds plugin-described devices to mDeviceIdSets. Entries whose products mention [ALL] or this
     * region tag, and whose id is unknown, become DeviceIdInfo objects with version and type from
     * the id's hex halves, the entry's rssi, and scope [GLOBAL] or [CN] by the international flag.
     * A JSON error stops the loop and skips the broadcast.
     */
    private void updateSupportDeviceId() {
        Log.d(TAG, "updateSupportDeviceId");
        try {
            JSONArray supportDeviceInfo = new JSONArray(
                    MultiFeatureManager.getInstance(this).getDeviceInfo());
            int loop = 0;
            for (; loop < supportDeviceInfo.length(); loop++) {
                JSONObject device = supportDeviceInfo.getJSONObject(loop);
                String products = device.optString("products");
                if (products.contains("[ALL]")
                        || products.contains(BluetoothUtil.getRegionTag())) {
                    String deviceId = device.optString("deviceId");
                    if (mDeviceIdSets != null
                            && mDeviceIdSets.getDeviceIdInfo(deviceId) == null) {
                        int versionId = BluetoothUtil.parseHexPrefix(deviceId);
                        int typeId = BluetoothUtil.parseHexSuffix(deviceId);
                        int pairRssi = device.getInt("rssi");
                        String scopeFrom = device.optBoolean("international")
                                ? "[GLOBAL]" : "[CN]";
                        DeviceIdInfo deviceIdInfo = new DeviceIdInfo(
                                versionId, typeId, pairRssi, scopeFrom,
                                "[ALL]", true);

                        mDeviceIdSets.putDeviceIdInfo(deviceId, deviceIdInfo);
                    }
                }
            }

            broadCastFeatureEnable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    static void accessOnNotifyActivityIsFront(MiuiFastConnectService service, boolean front) {
        service.onNotifyActivityIsFront(front);
    }

    static boolean accessScreenUnlock(MiuiFastConnectService service) {
        return service.mScreenUnlock;
    }

    static void accessOnRegitster(MiuiFastConnectService service, FastConnectClientCallback callback) {
        service.onRegitster(callback);
    }

    /**
     * Sends the state machine's device info as a hex AT result code once per device, only for
     * service data starting with 1 and only while the headset profile is connected. The audio
     * switch state is initialized in the same step even when no info is available.
     */
    private void writeAccountKey(BluetoothDevice device, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        byte[] serviceData = record.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
        if (serviceData != null && serviceData.length > 14 && 0x01 == serviceData[0]) {
            if (VDBG) {
                Log.d("MiuiFastConnectService", "receiveAtCommand receive accountKey: " + BluetoothUtil
                        .bytesToDebugString(serviceData));
            }

            long current = System.currentTimeMillis();
            if (!mAccoutKeyDevicesList.contains(device)
                    && mBluetoothHeadsetConnected
                    && mStateMachine != null && mBluetoothHeadset != null) {
                byte[] data = mStateMachine.getDeviceInfo(device);
                if (data != null) {
                    try {
                        String command = "FF010201031103" + BluetoothUtil.toHexChars(data)
                                + "FF";
                        mBluetoothHeadset.sendVendorSpecificResultCode(device, "+XIAOMI",
                                command.toUpperCase());
                        mLastUpdateAccoutKey = System.currentTimeMillis();
                        Log.d("MiuiFastConnectService", "receiveAtCommand write accountKey");
                        // Added only after a successful send, so a failed send is retried on the
                        // next record.
                        mAccoutKeyDevicesList.add(device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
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

    /**
     * Decides whether an advertisement belongs to a supported device id. Source 2 reads the
     * service layout; other sources need the manufacturer header. The id must be known, match
     * region and product or nickname, not be switched off by cloud data, and pass isProductEnable
     * when more-settings sync is required. On success it sets the rssi threshold.
     */
    public boolean checkAdvData(byte[] advData, int source) {
        int type;
        int flags;
        String serviceDataId;
        DeviceIdInfo deviceIdInfo;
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
            // A true value from getDeviceEnabled rejects the id; the log calls it the disable
            // state.
            if (deviceEnabled != null && deviceEnabled) {
                Log.e("MiuiFastConnectService", "check adv data majorId: " + String
                        .format(Locale.US, "%06X", type) + ", minorId: " + String
                        .format(Locale.US, "%04X", flags) + ", disableState: " + deviceEnabled);
                return false;
            }
        }
        // With no cloud entry, an id marked ready is rejected; any cloud entry, here false, lets
        // it through.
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
            // Example: device rssi -65 and tuning -5 give a threshold of -70.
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

    /**
     * True when the text equals a key of mDeviceIdSets' extra sets; null input or errors give
     * false.
     */
    public boolean checkPlugin(String deviceInfoFeatures) {
        try {
            if (deviceInfoFeatures != null && mDeviceIdSets != null
                && mDeviceIdSets.getExtraSets() != null) {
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

    /**
     * With the matching notification API, the activity starts unless a stop was recorded in the
     * last 10 s, and the stored stop time resets to 0 either way. On newer builds with the
     * notification flag, it starts only when HFP is not connected and the device is not LE audio,
     * or for LE audio on a non-whitelisted product with vendor release below 14. Without the flag,
     * or on older builds, it returns true.
     */
    public boolean checkStartActivity(BluetoothDevice device, boolean miuiNotificationFlag,
                                      boolean isLe) {
        try {
            if (checkBaseVersionForMiuiNotification()) {
                if (!checkStopShowFastconnectDialog(device)) {
                    MiuiBluetoothNotificationApi.saveStopShowDialogTimeToConnectManager(device, 0L);
                    return true;
                }
                MiuiBluetoothNotificationApi.saveStopShowDialogTimeToConnectManager(device, 0L);
                return false;
            } else if (BluetoothUtil.isMiuiAtLeast15()) {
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
                Log.d("MiuiFastConnectService", "checkStartActivity: not support show new notification.");
            }
        } catch (Exception e) {
            Log.e("MiuiFastConnectService", "checkStartActivity: Exception " + e);
            return false;
        }
        return true;
    }

    public boolean checkBaseVersionForMiuiNotification() {
        // Compares MiuiBluetoothNotificationApi.getVersion() with 1.0.1 part by part as integers.
        // Example: "1.0.01" matches, "1.0" fails on length, a non-numeric part fails through the
        // catch, and an empty version gives false.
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

    /**
     * Aggregates every profile: connected beats connecting, which beats disconnected, and
     * isConnected() also counts as connected. DISCONNECTING is reported as DISCONNECTED. A null
     * device gives DISCONNECTED.
     */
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
            for (LocalBluetoothProfile profile : (List<LocalBluetoothProfile>) cachedDevice.getProfiles()) {
                switch (cachedDevice.getProfileConnectionState(profile)) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // The ready-profile flags for A2DP and HFP are only logged.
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
            if (profileConnected) {
                return BluetoothProfile.STATE_CONNECTED;
            } else if (profileConnecting) {
                return BluetoothProfile.STATE_CONNECTING;
            } else {
                return BluetoothProfile.STATE_DISCONNECTED;
            }
        }
    }

    /**
     * Same scan restricted to ready HeadsetProfile entries; an unknown device gives DISCONNECTED.
     */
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
        return device == null ? null :
            mLocalBluetoothManager.getCachedDeviceManager().findDevice(device);
    }

    /**
     * Looks for the key "saved" plus address in the DeviceIdCached file, then in
     * HEADSET_DEVICE_ID_INFO; returns "" when neither has it.
     */
    public String getCachedDeviceId(String address) {
        String deviceId = "";
        try {
            if (!TextUtils.isEmpty(address)) {
                deviceId = SharedPrefsUtils
                        .getStringPref(mServiceContext, "DeviceIdCached",
                                "saved" + address);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = SharedPrefsUtils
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
        // Message 1 with the id after 500 ms; nothing happens without a download manager.
        if (mMiuiDownloadManager != null) {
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
        // Same message 9 as onSyncCloudResourceByDeviceId, with the operation in arg1.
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

    /**
     * Disable list first, but only when Constants.CHECK_DISABLE_PRODUCTS is set, then the enable
     * list, then the V2 feature.
     */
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
        for (String product : K71_ENALBE_PRODUCTS) {
            if (product.equals(modelId) || "all".equals(product)) {
                return true;
            }
        }
        return DeviceNickNameUtils.isSupportV2Feature(mServiceContext);
    }

    /**
     * Order: the V1 disable list when checking is on, the fold UI list always, then the enable
     * list. There is no V2 fallback here.
     */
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

    /**
     * Returns the JSON object text for the id from the plugin device info, or "" when it is absent
     * or unparsable.
     */
    public String getDeviceInfoFromPlugin(String deviceId) {
        String params = MultiFeatureManager.getInstance(this).getDeviceInfo();
        if (params != null && !params.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(params);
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

    /**
     * Counts connected A2DP devices that look like headphones. With check_device_by_a2dp "true",
     * the count becomes all connected A2DP devices if any is the active one, else 0. Otherwise the
     * count stays only when an active device is among the headphones.
     */
    public int getHeadsetNum() {

        boolean isA2dpActive = false;
        boolean isHeadphoneActive = false;
        int headsetNum = 0;
        Log.d("MiuiFastConnectService", "enter getHeadsetNum!");
        // No proxy, or A2DP not connected, gives 0.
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
            int type = com.android.bluetooth.ble.app.fastconnect.BluetoothReflect.getRemoteDeviceType(bluetoothA2dpHeadsetDevice, 1);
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

    /**
     * Uses the CSIP record "address#..." first: the recorded address when that device is LE audio
     * dual, else this device. Without a record, LC3 headsets return their own address. Everything
     * else, including a record not split into exactly two parts, gives null.
     */
    public String getMasterAddressForLea(BluetoothDevice device, String deviceId) {
        Log.d("MiuiFastConnectService", "getMasterAddressForLea address: " + device.getAddress() + ", deviceId: " + deviceId);
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                Log.d("Constants", "getMasterAddressForLea adapter is null.");
                return null;
            }
            String csipAddr = SharedPrefsUtils.getCsipResult(mServiceContext, device.getAddress());
            Log.d("MiuiFastConnectService", "getMasterAddressForLea csipAddr: " + csipAddr);
            if (!TextUtils.isEmpty(csipAddr)) {
                String[] parts = csipAddr.split("#");
                if (parts != null && parts.length == 2) {
                    BluetoothDevice remoteDevice = adapter.getRemoteDevice(parts[0]);
                    if (remoteDevice != null && isLeaudioDualDevice(remoteDevice)) {
                        return remoteDevice.getAddress();
                    }
                    return device.getAddress();
                }
            } else if (AudioDeviceUtils.isInListL(deviceId) || AudioDeviceUtils.isLc3Headset(deviceId)) {
                Log.d("MiuiFastConnectService", "getMasterAddressForLea: Headsets support LC3.");
                return device.getAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never null: a missing entry, or a null map, yields a new state that is not stored.
     */
    public MiuiNotificationState getMiuiNotificationState(String key) {
        if (mMiuiNotificationStateMap != null && mMiuiNotificationStateMap.containsKey(key)) {
            return (MiuiNotificationState) mMiuiNotificationStateMap.get(key);
        }
        return new MiuiNotificationState(this);
    }


    public String getTwsPlusPeerAddress(BluetoothDevice device) {
        String peerAddress = null;
        // Reflected call; null when the method is missing or returns null.
        try {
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
        // Needs Constants.serviceUuid184E plus one of audioSourceUuid, a2dpUuid or handsFreeUuid.
        ParcelUuid[] uuids = device.getUuids();
        Log.d("MiuiFastConnectService", "isLeaudioDualDevice uuids: " + uuids);
        return (ArrayUtils.contains(uuids, Constants.audioSourceUuid)
                || ArrayUtils.contains(uuids, Constants.a2dpUuid)
                || ArrayUtils.contains(uuids, Constants.handsFreeUuid))
                && ArrayUtils.contains(uuids, Constants.serviceUuid184E);
    }

    public boolean isPluginDeviceSupport(String deviceId) {
        return MultiFeatureManager.getInstance(this).isPluginDeviceSupport(deviceId);
    }

    public boolean isPluginmoreSettingEnable(String deviceId) {
        // Both the plugin support and MoreSettingsHelper must agree.
        boolean miuibtSupport = isPluginDeviceSupport(deviceId);
        boolean settingsSupport = MoreSettingsHelper.isSupported(mServiceContext, deviceId);
        Log.d("MiuiFastConnectService", "miuibtSupport:" + miuibtSupport + ", settingsSupport:" + settingsSupport);
        return miuibtSupport && settingsSupport;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        try {
            if (mAudioSwitchManager != null) {
                mAudioSwitchManager.dumpLog(writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IBinder onBind(Intent intent)
    {
        // Null until initService has created the binder.
        return mBinder;
    }

    public void onBluetoothStateChanged(int state)
    {
    }

    public void onActiveDeviceChanged(CachedBluetoothDevice activeDevice, int bluetoothProfile)
    {
    }


    public void onConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state)
    {
    }


    public void onAudioModeChanged()
    {
    }


    public void onScanningStateChanged(boolean started)
    {
    }


    public void onDeviceDeleted(CachedBluetoothDevice cachedDevice)
    {
        if( cachedDevice == null )
            return;

        Log.d("MiuiFastConnectService", "onDeviceDeleted: " + BluetoothUtil.maskMacAddress(
                cachedDevice.getDevice().getAddress()));
    }

    public void onDeviceBondStateChanged(CachedBluetoothDevice cachedDevice, int bondState)
    {
        // Moved onto the handler thread as message 18 (MSG_DEVICE_BOND_CHANGE).
        sendMessageDelayObject(18, bondState, 0, cachedDevice, 0L,
                false);
    }


    public void onDeviceAdded(CachedBluetoothDevice cachedDevice)
    {
        // Moved onto the handler thread as message 19 (MSG_DEVICE_ADDED).
        sendMessageDelayObject(19, 0, 0,
                cachedDevice, 0L, false);
    }

    /**
     * A disable list hit, by exact name or "all", rejects first. An id with no support entry falls
     * back to checkPlugin. Otherwise an exact product name match enables it, and failing that the
     * V2 feature decides. Unlike moreSettingEnable, "all" in a support list does not match here.
     */
    public boolean isProductEnable(String deviceId) {
        if (deviceId == null) {
            Log.d("MiuiFastConnectService", "deviceId is null, so the product is disable.");
            return false;
        }
        if (TextUtils.isEmpty(this.phoneName)) {
            Log.d("MiuiFastConnectService", "phone name is null, so the product is disable.");
            return false;
        }
        if (this.disSupportProductForDeviceId != null && this.disSupportProductForDeviceId.containsKey(deviceId)) {
            String[] disableProductDevices = (String[]) this.disSupportProductForDeviceId.getOrDefault(deviceId, null);
            if (!(disableProductDevices == null || disableProductDevices.length <= 0 || disableProductDevices == null)) {
                for (String disableProductDevice : disableProductDevices) {
                    if (this.phoneName.equals(disableProductDevice) || "all".equals(disableProductDevice)) {
                        Log.d("MiuiFastConnectService", "this phone exists in the list of disable product.");
                        return false;
                    }
                }
            }
        }
        if (!this.supportProductForDeviceId.containsKey(deviceId)) {
            return checkPlugin(deviceId);
        }
        if (this.supportProductForDeviceId.containsKey(deviceId)) {
            String[] productDevices = (String[]) this.supportProductForDeviceId.getOrDefault(deviceId, null);
            if (!(productDevices == null || productDevices.length <= 0 || productDevices == null)) {
                for (String productDevice : productDevices) {
                    if (this.phoneName.equals(productDevice)) {
                        Log.d("MiuiFastConnectService", "this phone is enable.");
                        return true;
                    }
                }
            }
        }
        Log.d("MiuiFastConnectService", "this phone is disable.");
        return DeviceNickNameUtils.isSupportV2Feature(this.mServiceContext);
    }

    public boolean isScanning() {
        return this.mScanning;
    }

    public boolean isScreenUnlock() {
        return this.mScreenUnlock;
    }

    /**
     * Service-layout check for fast pair; id 0201010000 is answered by mK71Enable. After the
     * disable list, a support list with the product or "all", then any id known to mDeviceIdSets,
     * then checkPlugin can enable it.
     */
    public boolean isSupportDeviceIdFastPair(byte[] reportData) {
        if (reportData == null) {
            if (this.VDBG) {
                Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair advData null");
            }
            return false;
        } else if (!checkAdvData(reportData, 2)) {
            if (this.VDBG) {
                Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair checkAdvData false");
            }
            return false;
        } else {
            String deviceID = AdvDataUtils.buildDeviceKey(AdvDataUtils.parseMajorId(reportData), AdvDataUtils.parseMinorId(reportData));
            if (deviceID.equals("0201010000")) {
                if (this.VDBG) {
                    Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair 0201010000");
                }
                return this.mK71Enable;
            }
            String[] disableModels = (String[]) this.disSupportProductForDeviceId.get(deviceID);
            if (disableModels != null) {
                for (String disableModel : disableModels) {
                    if (this.mPhoneProduct.equals(disableModel)) {
                        if (this.VDBG) {
                            Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair false");
                        }
                        return false;
                    }
                }
            }
            String[] enableModels = (String[]) this.supportProductForDeviceId.get(deviceID);
            if (enableModels != null) {
                for (String enableModel : enableModels) {
                    if (this.mPhoneProduct.equals(enableModel) || "all".equals(enableModel)) {
                        if (this.VDBG) {
                            Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair true");
                        }
                        return true;
                    }
                }
            }
            if (this.mDeviceIdSets.getDeviceIdInfo(deviceID) != null) {
                return true;
            }
            return checkPlugin(deviceID);
        }
    }

    /**
     * Region-specific variant. A disable list hit rejects; an id missing from the support map is
     * rejected without plugin fallback; the support list accepts the product or "all".
     */
    public boolean moreSettingEnable(String deviceId) {
        if (deviceId == null) {
            Log.d("MiuiFastConnectService", "deviceId is null, so the product is disable.");
            return false;
        }
        if (TextUtils.isEmpty(this.phoneName)) {
            Log.d("MiuiFastConnectService", "phone name is null, so the product is disable.");
            return false;
        }
        Log.d("MiuiFastConnectService", "deviceId " + deviceId);
        ConcurrentHashMap disableProductDeviceMap = getMoreSettingMapByRegion(false);
        ConcurrentHashMap productDeviceMap = getMoreSettingMapByRegion(true);
        if (disableProductDeviceMap != null && disableProductDeviceMap.containsKey(deviceId)) {
            String[] disableProductDevices = (String[]) disableProductDeviceMap.getOrDefault(deviceId, null);
            if (!(disableProductDevices == null || disableProductDevices.length <= 0 || disableProductDevices == null)) {
                for (String disableProductDevice : disableProductDevices) {
                    if (this.phoneName.equals(disableProductDevice)) {
                        Log.d("MiuiFastConnectService", "this phone exists in the list of disable product.");
                        return false;
                    }
                }
            }
        }
        if (!productDeviceMap.containsKey(deviceId)) {
            return false;
        }
        if (productDeviceMap.containsKey(deviceId)) {
            String[] productDevices = (String[]) productDeviceMap.getOrDefault(deviceId, null);
            if (!(productDevices == null || productDevices.length <= 0 || productDevices == null)) {
                for (String productDevice : productDevices) {
                    if (this.phoneName.equals(productDevice) || "all".equals(productDevice)) {
                        Log.d("MiuiFastConnectService", "this phone is enable.");
                        return true;
                    }
                }
            }
        }
        Log.d("MiuiFastConnectService", "this phone is disable.");
        return false;
    }

    /**
     * Stops at once if another instance runs, the adapter or LE scanner is missing, or
     * LocalBluetoothManager setup fails. Observers are registered before the handler thread
     * starts; the handler comes last, and then message 1 (MSG_INIT_SERVICE) is posted.
     */
    public void onCreate()
    {
        super.onCreate();
        Log.d("MiuiFastConnectService", "onCreate()");

        mServiceContext = this;

        if( isServiceRunning(this) )
        {
            Log.d("MiuiFastConnectService", "isServiceRunning()");
            stopSelf();
            return;
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if( mBluetoothAdapter == null )
        {
            Log.e("MiuiFastConnectService", "initService: mBluetoothAdapter null");
            stopSelf();
            return;
        }
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if( mBluetoothLeScanner == null )
        {
            Log.e("MiuiFastConnectService", "initService: mBluetoothLeScanner: " + mBluetoothLeScanner);
            stopSelf();
            return;
        }

        try
        {
            mLocalBluetoothManager = LocalBluetoothManager.getInstance(mServiceContext, null);
            mLocalBluetoothManager.getEventManager().registerCallback(mServiceContext);
        } catch( Exception e )
        {
            Log.e("MiuiFastConnectService", "Exception: " + e);
            stopSelf();
            return;
        }

        mCloudObserver = new CloudDataObserver(this, null);
        try
        {
            mServiceContext.getContentResolver().registerContentObserver(
                    MiuiSettings.SettingsCloudData.getCloudDataNotifyUri(), true, mCloudObserver);
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        if( mCloudForceObserver == null )
        {
            mCloudForceObserver = new CloudDataObserver2(this, null);
        }

        registerForceCloudListener(mServiceContext, mCloudForceObserver);

        mDeviceProvisionedObserver = new ServiceDataObserver(this, null);
        try
        {
            mServiceContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("device_provisioned"), true, mDeviceProvisionedObserver);
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        HandlerThread thread = new HandlerThread("FastConnectServiceHandler");
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new MiuiFastConnectHandler(this, mLooper);
        sendMessageDelay(1, 0L);

        // Sets the global off flag to 0 and the secure version flag to 1; onDestroy reverses both
        // when no instance is left running.
        Settings.Global.putInt(mServiceContext.getContentResolver(), "miui_disable_fast_connect_bt_off", 0);
        Settings.Secure.putInt(mServiceContext.getContentResolver(),
                "fastconnect_version_control_flag", 1);
    }

    /**
     * Reverses onCreate. Queued messages are cleared and the looper quit under the lock, so no
     * send helper can post afterwards. The receiver, observers and callbacks are unregistered, and
     * the process may exit when cloud control allows.
     */
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("MiuiFastConnectService", "onDestroy()");

        if( !isServiceRunning(this) )
        {
            Settings.Global.putInt(mServiceContext.getContentResolver(),
                    "miui_disable_fast_connect_bt_off", 1);
            Settings.Global.putInt(mServiceContext.getContentResolver(),
                    "is_fastconnect_scan_enable", 0);
            Settings.Secure.putInt(mServiceContext.getContentResolver(),
                    "fastconnect_version_control_flag", 0);
        }

        synchronized( mHandlerLock )
        {
            if( mHandler != null )
            {
                mHandler.removeCallbacksAndMessages(null);
                if( mLooper != null )
                {
                    mLooper.quit();
                    mLooper = null;
                }
                mHandler = null;
            }
        }

        if( mBroadcastActionListener != null )
        {
            unregisterReceiver(mBroadcastActionListener);
            mBroadcastActionListener = null;
        }

        try
        {
            if( mMiuiDownloadManager != null )
            {
                mMiuiDownloadManager.onDestroy();
            } else {
                Log.d("MiuiFastConnectService", "MiuiDownloadManager is null!");
            }
        } catch( Exception e )
        {
            e.printStackTrace();
        }
        if( mLocalBluetoothManager != null )
        {
            mLocalBluetoothManager.getEventManager().unregisterCallback(this);
        }

        try
        {
            if( mCloudObserver != null )
                mServiceContext.getContentResolver().unregisterContentObserver(mCloudObserver);
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        try
        {
            if( mCloudForceObserver != null )
            {
                unregisterForceListener(mServiceContext, mCloudForceObserver);
                mCloudForceObserver = null;
            }
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        try
        {
            if( mDeviceProvisionedObserver != null )
                mServiceContext.getContentResolver().unregisterContentObserver(
                        mDeviceProvisionedObserver);
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        unregisterInstalledCallback();
        if( mCloudControl != null )
        {
            // System.exit ends the whole process, not just the service.
            if( mCloudControl.isProcessExitEnabled() )
            {
                Log.d("MiuiFastConnectService", "process exit!");
                System.exit(0);
            }
        }
    }

    /**
     * Returns 1 (START_STICKY) and flags scanning as enabled.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("MiuiFastConnectService", "onStartCommand: startId: " + startId + ", mStartId: " + mStartId);
        mStartId = startId;
        Settings.Global.putInt(mServiceContext.getContentResolver(), "is_fastconnect_scan_enable", 1);
        return 1;
    }

    /**
     * Writes 1000 into both side maps for the device and its TwsPlus peer; the result is always
     * false.
     */
    public boolean resetCanceledDeviceMap(BluetoothDevice dac)
    {
        if( dac == null )
        {
            return false;
        }
        int timer = 1000;
        mCanceledDeviceMapRight.put(dac.getAddress(), timer);
        mCanceledDeviceMapLeft.put(dac.getAddress(), timer);
        if( getTwsPlusPeerAddress(dac) != null )
        {
            mCanceledDeviceMapRight.put(getTwsPlusPeerAddress(dac), timer);
            mCanceledDeviceMapLeft.put(getTwsPlusPeerAddress(dac), timer);
        }
        return false;
    }

    /**
     * Service data bytes 13, 12 and 14 give left, right and case; more than 14 bytes are required.
     */
    public void saveBattery(ScanResult scanResult)
    {
        ScanRecord scanRecord = scanResult.getScanRecord();
        if( scanRecord == null )
        {
            return;
        }
        byte[] serviceData = scanRecord.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
        BluetoothDevice dac = scanResult.getDevice();
        if( dac != null && serviceData != null && serviceData.length > 14 )
        {
            int devLeft = serviceData[13] & 255;
            int devRight = serviceData[12] & 255;
            int devCase = serviceData[14] & 255;
            Log.d("MiuiFastConnectService",
                    "saveBattery: " + devLeft + "|" + devRight + "|" + devCase + "|" + dac.getAddress());

            putLastBattery(devLeft, devRight, devCase, dac);
        }
    }

    public void saveShowDialogToConnectManager(BluetoothDevice device, boolean ugly)
    {
        try {
            // Saves on the LE audio master; nothing is saved when the master cannot be resolved.
            if (device != null && checkBaseVersionForMiuiNotification()) {
                BluetoothDevice btDevice = getMasterDeviceForLea(device);
                if (btDevice != null) {
                    MiuiBluetoothNotificationApi.saveShowDialogToConnectManager(btDevice, ugly);
                } else {
                    Log.d("MiuiFastConnectService", "saveShowDialogToConnectManager: device is null.");
                }
            }
        } catch (Exception e) {
            Log.e("MiuiFastConnectService", "saveShowDialogToConnectManager: Exception " + e);
        }
    }

    /**
     * Unlike sendMessageDelay, the old message is removed only when remove is true, and a negative
     * delay posts at once instead of cancelling. Returns false only without a handler.
     */
    public boolean sendMessageDelayObject(int what, int arg1, int arg2, Object obj, long delay, boolean remove)
    {
        boolean result = true;
        synchronized( mHandlerLock )
        {
            if( mHandler == null )
            {
                Log.e("MiuiFastConnectService", "sendMessageDelayObject handler null");
                return false;
            }
            if( remove )
            {
                if( mHandler.hasMessages(what) )
                    mHandler.removeMessages(what);
            }
            Message message = mHandler.obtainMessage(what, arg1, arg2, obj);
            mHandler.sendMessageDelayed(message, delay);
        }
        return result;
    }

    public void setClientCallBackStateMachine(FastConnectClientCallback stateMachine)
    {
        mClientCallBackStateMachine = stateMachine;
    }

    public void setEnableFastPair(boolean isConnected)
    {
        // Test mode keeps it on regardless; turning it on restarts the scan after 500 ms.
        mEnableFastPair = isConnected || DBG_TEST;
        Log.d("MiuiFastConnectService", "setEnableFastPair " + mEnableFastPair);

        if( mEnableFastPair )
        {
            stopBleScan();
            startBleScan(500);
        }
    }

    /**
     * With the screen on, the temporary mode becomes 3, 4 or 1 (balanced, ambient support,
     * neither). Message 30 is cancelled and mode 1 is forced, which restarts the scan.
     */
    public void setLastUseHeadsetTime(long time)
    {
        mLastUseHeadsetTime = time;
        if( mScreenOn )
        {
            if( mBalancedModeState )
                mTemporaryScanMode = 3;
            else if( mAmbientScanSupport )
                mTemporaryScanMode = 4;
            else
                mTemporaryScanMode = 1;

            sendMessageDelay(30, -1L);
            Log.d("MiuiFastConnectService", "setLastUseHeadsetTime: TemporaryMode= " + mTemporaryScanMode);

            mLastFullTimeScanTime = 0;
            changeScanMode(1, true);
        }
    }

    public void setPendingCloudControlFile(boolean value)
    {
        isPendingCloudControlFile = value;
    }

    public void setProtocol(int protocol)
    {
        mProtocolVersion = protocol;
        Log.d("MiuiFastConnectService", "setProtocol " + protocol);
    }

    public void setWaitingForActivityStarted(boolean value)
    {
        mWaitForActivityStarted = value;
    }

    public void startBleScan(long delay)
    {
        // Only queues message 2 (MSG_START_BLE_SCAN). It is skipped while scanning, disabled,
        // without a start id, or transferring; queuing replaces an earlier pending start.
        if( !mScanning && !mDisableFastConnect && mStartId != -1 &&
                !mTransferring )
        {
            sendMessageDelay(2, delay);
        }
    }

    public void stopBleScan()
    {
        Log.d("MiuiFastConnectService", "stopBleScan: scanning: " + mScanning);

        // Cancels a pending start first, so a queued message 2 cannot restart the scan. mScanning
        // is cleared even when the adapter is off, in which case stopScan is skipped.
        sendMessageDelay(2, -1L);

        if( mScanning )
        {
            mScanning = false;
            if( !mBluetoothAdapter.isEnabled() )
            {
                Log.d("MiuiFastConnectService", "stopBleScan: bluetooth is off");
                return;
            }
            try
            {
                mBluetoothLeScanner.stopScan(mScanCallback);
            } catch( Exception e )
            {
                Log.e("MiuiFastConnectService", "IllegalStateException: " + e);
            }
        }
    }

    public void updateLastSyncCloudDataTime()
    {
        mLastSyncCloudDataTime = System.currentTimeMillis();
        Settings.Global.putLong(mServiceContext.getContentResolver(),
                "mi_fc_last_sync_data_time", mLastSyncCloudDataTime);
    }

    /**
     * Empty feature or id values are left out. queryProvider decides between insert and update,
     * and any exception is swallowed.
     */
    public void updateOrInsert(String deviceMac, String supportFeature, String deviceId)
    {
        try
        {
            ContentResolver resolver = mServiceContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("deviceMac", deviceMac);
            if( !TextUtils.isEmpty(supportFeature) )
            {
                values.put("supportfeature", supportFeature);
            }
            if( !TextUtils.isEmpty(deviceId) )
            {
                values.put("deviceid", deviceId);
            }
            if( !queryProvider(deviceMac) )
            {
                resolver.insert(URI_DEVICE_INFO, values);
            } else {
                resolver.update(URI_DEVICE_INFO, values, "deviceMac = ? ",
                        new String[] {deviceMac});
            }
        } catch( Exception e )
        {

        }
    }

    /**
     * Writes the window and interval settings for the new mode and restarts the scan after 500 ms.
     * An unchanged mode still restarts when forced or when temporary mode is 3. Mode 2 writes
     * 200/3000, mode 1 writes 66/660, and other modes write 80/1200.
     */
    private void changeScanMode(int scanMode, boolean forced)
    {
        if( VDBG )
        {
            // The VDBG trace only logs the caller's stack.
            new Exception("this is a log: force" + forced).printStackTrace();
        }
        if( mScanMode != scanMode || forced )
        {
            Log.d("MiuiFastConnectService", "change scan mode: " + scanMode);
            mScanMode = scanMode;
            switch( mScanMode )
            {
                case 2:
                    Settings.Global
                            .putInt(mServiceContext.getContentResolver(), "ble_scan_low_power_window_ms", 200);
                    Settings.Global
                            .putInt(mServiceContext.getContentResolver(), "ble_scan_low_power_interval_ms", 3000);
                    break;
                case 1:
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "ble_scan_low_power_window_ms", 66);
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "ble_scan_low_power_interval_ms", 660);
                    break;
                default:
                    Settings.Global
                            .putInt(mServiceContext.getContentResolver(), "ble_scan_low_power_window_ms", 80);
                    Settings.Global
                            .putInt(mServiceContext.getContentResolver(), "ble_scan_low_power_interval_ms", 1200);
                    break;
            }

            Settings.Global.putInt(mServiceContext.getContentResolver(), "fast_connect_ble_scan_mode", mScanMode);
            stopBleScan();
            startBleScan(500);
        } else if( mTemporaryScanMode == 3 )
        {
            stopBleScan();
            startBleScan(500);
        }
    }

    /**
     * Returns 0 (DISCONNECTED) for null or uncached devices.
     */
    public int getDeviceConnectState(BluetoothDevice btDevice)
    {
        if( btDevice == null )
        {
            return 0;
        }
        CachedBluetoothDevice device = getCachedDevice(btDevice);
        if( device == null )
        {
            Log.e("MiuiFastConnectService", "getDeviceConnectState: cachedDevice null");
            return 0;
        }
        return getDeviceConnectState(device);
    }

    /**
     * checkPeer false reports the current bud. checkPeer true uses the known peer, or the TwsPlus
     * peer address when the peer is unknown; it returns 0 when neither resolves.
     */
    private int getDeviceConnectState(boolean checkPeer)
    {
        BluetoothDevice device = mCurrentDevice;
        BluetoothDevice cachedDevice = mPeerDevice;
        if( device == null )
        {
            return 0;
        }
        CachedBluetoothDevice cachedDevice1 = getCachedDevice(device);
        if( !checkPeer )
        {
            if( cachedDevice1 == null )
            {
                Log.e("MiuiFastConnectService", "getDeviceConnectState: cachedDevice null");
                return 0;
            }
            return getDeviceConnectState(cachedDevice1);
        } else
        {
            CachedBluetoothDevice cachedDevice2;
            // an all-zero address means no peer device is known
            if( cachedDevice != null &&
                    !cachedDevice.getAddress().equals("00:00:00:00:00:00") )
            {
                cachedDevice2 = getCachedDevice(cachedDevice);
                return getDeviceConnectState(cachedDevice2);
            }
            if( cachedDevice1 != null )
            {
                String isTwsOrTwsPlus = getTwsPlusPeerAddress(cachedDevice1.getDevice());
                if( isTwsOrTwsPlus != null )
                {
                    cachedDevice2 = getCachedDevice(
                            this.mBluetoothAdapter.getRemoteDevice(isTwsOrTwsPlus));
                    return getDeviceConnectState(cachedDevice2);
                }
            }
            return 0;
        }
    }

    // Accessors for the classes that stand beside the service (its handler, receivers, binder and callbacks).
    static void dispatchBondStateChanged(MiuiFastConnectService s, CachedBluetoothDevice device, int state) {
        s.handleDeviceBondStateChanged(device, state);
    }

    static void dispatchDeviceFoundToAudioSwitch(MiuiFastConnectService s, ScanResult result) {
        s.dipatchAudioSwitchOndeviceFound(result);
    }

    static void dispatchScanResult(MiuiFastConnectService s, int callbackType, ScanResult result) {
        s.handleScanCallBack(callbackType, result);
    }

    static void forceClearAllInfoOf(MiuiFastConnectService s, boolean needCancel) {
        s.forceClearCurrentDeviceAllInfo(needCancel);
    }

    static BluetoothLeScanner getBluetoothLeScanner(MiuiFastConnectService s) {
        return s.mBluetoothLeScanner;
    }

    static CloudControlManager getCloudControl(MiuiFastConnectService s) {
        return s.mCloudControl;
    }

    static ContentObserver getCloudForceObserver(MiuiFastConnectService s) {
        return s.mCloudForceObserver;
    }

    static void setCloudForceObserver(MiuiFastConnectService s, ContentObserver observer) {
        s.mCloudForceObserver = observer;
    }

    static int getCsipConnectStateOf(MiuiFastConnectService s, BluetoothDevice device, int state) {
        return s.getCsipConenctState(device, state);
    }

    static BluetoothDevice getCurrentDevice(MiuiFastConnectService s) {
        return s.mCurrentDevice;
    }

    static String getCurrentDeviceAddressOf(MiuiFastConnectService s) {
        return s.mCurrentDeviceAddress;
    }

    static String getCurrentDeviceIdOf(MiuiFastConnectService s) {
        return s.mCurrentDeviceid;
    }

    static int getDeviceConnectStateOf(MiuiFastConnectService s, boolean checkPeer) {
        return s.getDeviceConnectState(checkPeer);
    }

    static long getLastFullTimeScanTimeOf(MiuiFastConnectService s) {
        return s.mLastFullTimeScanTime;
    }

    static void setLastFullTimeScanTime(MiuiFastConnectService s, long time) {
        s.mLastFullTimeScanTime = time;
    }

    static long getLastSyncCloudDataTimeOf(MiuiFastConnectService s) {
        return s.mLastSyncCloudDataTime;
    }

    static long getLastUseHeadsetTimeOf(MiuiFastConnectService s) {
        return s.mLastUseHeadsetTime;
    }

    static String[] getMatchProducts() {
        return MATCH_PRODUCTS;
    }

    static int getProtocolVersion(MiuiFastConnectService s) {
        return s.mProtocolVersion;
    }

    static String getRedmiKeyBoardAddress(MiuiFastConnectService s) {
        return s.mRedmiKeyBoardAddress;
    }

    static ScanCallback getScanCallback(MiuiFastConnectService s) {
        return s.mScanCallback;
    }

    static boolean getScanning(MiuiFastConnectService s) {
        return s.mScanning;
    }

    static void setScanning(MiuiFastConnectService s, boolean scanning) {
        s.mScanning = scanning;
    }

    static boolean getScoAndWiFiState(MiuiFastConnectService s) {
        return s.mScoAndWiFiState;
    }

    static boolean getScreenOn(MiuiFastConnectService s) {
        return s.mScreenOn;
    }

    static boolean getScreenUnlock(MiuiFastConnectService s) {
        return s.mScreenUnlock;
    }

    static byte[] getServiceAssembleAdvDataOf(MiuiFastConnectService s, ScanResult result) {
        return s.getServiceAssembleAdvData(result);
    }

    static MiuiFastConnectService getServiceContext(MiuiFastConnectService s) {
        return s.mServiceContext;
    }

    static int getStartId(MiuiFastConnectService s) {
        return s.mStartId;
    }

    static FastConnectStateMachine getStateMachine(MiuiFastConnectService s) {
        return s.mStateMachine;
    }

    static int getTemporaryScanMode(MiuiFastConnectService s) {
        return s.mTemporaryScanMode;
    }

    static long getTotalFullTimeScanTime(MiuiFastConnectService s) {
        return s.mTotalFullTimeScanTime;
    }

    static void handleBatteryLevelChangedOf(MiuiFastConnectService s, BluetoothDevice device, int level) {
        s.handleActionBatteryLevelChanged(device, level);
    }

    static void handleConnectionStateChangeOf(MiuiFastConnectService s, BluetoothDevice device, int state) {
        s.handleActionConnectionStateChange(device, state);
    }

    static void handleForceStopServiceOf(MiuiFastConnectService s) {
        s.handleActionForceStopService();
    }

    static void handleStopFastConnectOf(MiuiFastConnectService s, int scanningTime) {
        s.handleActionStopFastConnect(scanningTime);
    }

    static void handleVendorHeadsetEventOf(MiuiFastConnectService s, Intent intent) {
        s.handleActionVendorHeadsetEvent(intent);
    }

    static boolean initServiceFor(MiuiFastConnectService s) {
        return s.initService();
    }

    static void invokeCleanUpService(MiuiFastConnectService s) {
        s.cleanUpService();
    }

    static void invokeClearNotificationStateMap(MiuiFastConnectService s) {
        s.clearNotificationStateMap();
    }

    static void invokeDeviceConnectionStateCallBack(MiuiFastConnectService s, String address, int state) {
        s.deviceConnectionStateCallBack(address, state);
    }

    static boolean isEnableFastPairOf(MiuiFastConnectService s) {
        return s.mEnableFastPair;
    }

    static boolean isLhdcAndA2dpStateOf(MiuiFastConnectService s) {
        return s.mLHDCAndA2DPState;
    }

    static void setLHDCAndA2DPState(MiuiFastConnectService s, boolean state) {
        s.mLHDCAndA2DPState = state;
    }

    static boolean isNeedConnectPeerDeviceOf(MiuiFastConnectService s) {
        return s.mNeedConnectPeerDevice;
    }

    static void setNeedConnectPeerDevice(MiuiFastConnectService s, boolean need) {
        s.mNeedConnectPeerDevice = need;
    }

    static boolean isOppStateOf(MiuiFastConnectService s) {
        return s.mOppState;
    }

    static void setOppState(MiuiFastConnectService s, boolean state) {
        s.mOppState = state;
    }

    static void setBalancedModeState(MiuiFastConnectService s, boolean state) {
        s.mBalancedModeState = state;
    }

    static boolean isTwsConnecting(MiuiFastConnectService s) {
        return s.mTwsConnecting;
    }

    static boolean isWaitForInqueryResultAndConnect(MiuiFastConnectService s) {
        return s.mWaitForInqueryResultAndConnect;
    }

    static boolean isWaitForInqueryResultNotConnect(MiuiFastConnectService s) {
        return s.mWaitForInqueryResultNotConnect;
    }

    static boolean isWaitForResetHeadset(MiuiFastConnectService s) {
        return s.mWaitForResetHeadset;
    }

    static boolean isWaitForTwsConnected(MiuiFastConnectService s) {
        return s.mWaitForTwsConnected;
    }

    static void notifyActivityIsFront(MiuiFastConnectService s, boolean front) {
        s.onNotifyActivityIsFront(front);
    }

    static void register(MiuiFastConnectService s, FastConnectClientCallback callback) {
        s.onRegitster(callback);
    }

    static void runOnUnregister(MiuiFastConnectService s, FastConnectClientCallback callback) {
        s.onUnregister(callback);
    }

    static void runSaveDeviceId(MiuiFastConnectService s, int deviceType, ScanResult result) {
        s.saveDeviceId(deviceType, result);
    }

    static boolean runScanAuxAdv(MiuiFastConnectService s) {
        return s.scanAuxAdv();
    }

    static boolean runSendMessageDelay(MiuiFastConnectService s, int what, long delayMillis) {
        // Same call as sendServiceMessage below; both go through sendMessageDelay.
        return s.sendMessageDelay(what, delayMillis);
    }

    static boolean sendServiceMessage(MiuiFastConnectService s, int what, long delayMillis) {
        return s.sendMessageDelay(what, delayMillis);
    }

    static void runSentIgnorePairDilogIntent(MiuiFastConnectService s, String address) {
        s.sentIgnorePairDilogIntent(address);
    }

    static void runSetWaitForActivityStarted(MiuiFastConnectService s, boolean flag) {
        s.setWaitForActivityStarted(flag);
    }

    static void runStartConnectAfterTwsConnecting(MiuiFastConnectService s) {
        s.startConnectAfterTwsConnecting();
    }

    static void runStartPairAndConnect(MiuiFastConnectService s, String address, boolean hasFwChannel, boolean disconnectAll) {
        s.startPairAndConnect(address, hasFwChannel, disconnectAll);
    }

    static void runStartPairAndConnectLocal(MiuiFastConnectService s, String address, boolean disconnect, boolean needWaitToReset) {
        s.startPairAndConnectLocal(address, disconnect, needWaitToReset);
    }

    static boolean runStateMachineSendMessage(MiuiFastConnectService s, int what, int arg1, int arg2, Object obj) {
        return s.stateMachineSendMessage(what, arg1, arg2, obj);
    }

    static void runSyncCloudResourceByDeviceId(MiuiFastConnectService s, String deviceId, int version) {
        s.onSyncCloudResourceByDeviceId(deviceId, version);
    }

    static void runUpdateSupportDeviceId(MiuiFastConnectService s) {
        s.updateSupportDeviceId();
    }

    static boolean shouldIgnoreAdv(MiuiFastConnectService s, ScanResult result) {
        return s.isNeedIgnoreAdv(result);
    }

    static boolean shouldShowDialog(MiuiFastConnectService s, BluetoothDevice device) {
        return s.isShowDialog(device);
    }

    static void setBluetoothA2dp(BluetoothA2dp a2dp) {
        // Process-wide proxy shared by every instance; getHeadsetNum and the vendor event paths
        // read these static fields.
        mBluetoothA2dp = a2dp;
    }

    static void setBluetoothA2dpConnected(boolean connected) {
        mBluetoothA2dpConnected = connected;
    }

    static void setBluetoothHeadset(BluetoothHeadset headset) {
        mBluetoothHeadset = headset;
    }
}
