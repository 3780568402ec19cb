package com.android.bluetooth.ble.app;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import app.bluetooth.connect.AudioSwitchCoreManager;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MiuiFastConnectService extends Service implements BluetoothCallback {
    /**
     * This is a final true, so debug logging guarded by DBG is always on, unlike VDBG, which comes
     * from the log property.
     */
    private final boolean DBG = true;
    /**
     * A negative value here serves as a marker rather than a real wait.
     */
    static final int DELAY_CANCEL_MSG = -1;
    /**
     * 60000 is one minute, read as milliseconds like the *_MS constants.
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
    /**
     * This string matches the first entry of most *_ENABLE / *_ENALBE lists.
     * K71_GL_ENALBE_PRODUCTS has no such entry.
     */
    private static final String ALL_SUPPORT = "all";

    /**
     * The URI is parsed once and shared, since it is a static final.
     */
    private static final Uri URI_DEVICE_INFO = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/deviceinfo");
    private static final int MAXIMUM_SAVE_INTERVAL = 30000;

    public static final String DEVICE_PROVISIONED = "device_provisioned";
    private static final String ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED = "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED";

    private static final int CHECK_INTERVAL = 5;

    private FastConnectServiceBinder mBinder;

    private boolean VDBG;
    private boolean DBG_TEST;
    private static final String TAG = "MiuiFastConnectService";
    /**
     * Window and interval are in milliseconds. The duty cycle is window divided by interval:
     * background is 200/3000, about 6.7%, and balanced is 66/660, which is 10%.
     */
    static final int SCAN_MODE_BACKGROUND_WINDOW_MS = 200;
    static final int SCAN_MODE_BACKGROUND_INTERVAL_MS = 3000;
    static final int SCAN_MODE_BALANCED_WINDOW_MS = 66;
    static final int SCAN_MODE_BALANCED_INTERVAL_MS = 660;
    /**
     * Mode ids run from 0 to 4. UNKNOWN is -1, outside that range, so it never equals a real mode.
     * mScanMode starts there.
     */
    private static final int SCAN_MODE_LOW_POWER = 0;
    private static final int SCAN_MODE_BALANCED = 1;
    public static final int SCAN_MODE_BACKGROUND = 2;
    private static final int SCAN_MODE_LOW_LATENCY = 3;
    private static final int SCAN_MODE_AMBIENT = 4;
    private static final int SCAN_MODE_UNKNOWN = -1;

    /**
     * Low power is 80/1200, about 6.7%, the same duty cycle as background but with a shorter
     * period.
     */
    static final int SCAN_MODE_LOW_POWER_WINDOW_MS = 80;
    static final int SCAN_MODE_LOW_POWER_INTERVAL_MS = 1200;

    /**
     * Low latency is 150/300, so the radio listens 50% of the time, the highest duty cycle of
     * these modes.
     */
    static final int SCAN_MODE_LOW_LATENCY_WINDOW_MS = 150;
    static final int SCAN_MODE_LOW_LATENCY_INTERVAL_MS = 300;

    /**
     * 300000 is five minutes, read as milliseconds.
     */
    static final int DELAY_CHANGE_SCAN_MODE = 300000;

    /**
     * These flags are static, so they are shared by every instance and keep their values when the
     * service is recreated in the same process.
     */
    private static boolean mBluetoothHeadsetConnected = false;
    private static boolean mBluetoothA2dpConnected = false;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private NearbyOnScanResult mMiuiNearbyOnScanResult;
    public MiuiDownloadManager mMiuiDownloadManager;
    private LocalBluetoothManager mLocalBluetoothManager;
    private CloudControlManager mCloudControl;
    private ContentObserver mCloudObserver;
    private ContentObserver mCloudForceObserver;
    private MiuiFastConnectService mServiceContext;
    private String mPhoneProduct = "";
    /**
     * The message codes are not declared in numeric order: 4, 15 and 16 appear out of place, and
     * 10 to 14 are not used here. Check the full set before adding a code so two names never share
     * a value.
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


    private MiuiFastConnectHandler mHandler;
    private FastConnectStateMachine mStateMachine;
    private Looper mLooper;
    private int mStartId = 0;

    private static final String REGION_GLOBAL = "[global]";
    public static final String FAST_CONNECT_BLE_SCAN_MODE = "fast_connect_ble_scan_mode";

    /**
     * The entries keep their square brackets, in the same form as REGION_GLOBAL.
     */
    private static final String[] MATCH_PRODUCTS = {
            "[cannon]",
            "[cannong]",
    };

    /**
     * This list is empty, so a lookup against it never matches. The other empty *_DISABLE /
     * *_DISENALBE lists behave the same way.
     */
    private static final String[] K71_DISABLE_PRODUCTS = {};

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
     * grus and pyxis are listed both here and in K71_ENALBE_PRODUCTS. Cetus is here, in
     * FOLD_UI_DISABLE_PRODUCTS, K71_ENALBE_PRODUCTS and K75A_GL_ENABLE_PRODUCTS, but not in
     * V1_ENABLE_PRODUCTS.
     */
    private static final String[] V1_DISABLE_PRODUCTS = {
            "grus",
            "pyxis",
            "cetus",
    };

    /**
     * grus and pyxis also appear in V1_DISABLE_PRODUCTS and in K71_ENALBE_PRODUCTS.
     */
    private static final String[] K73K75_DISABLE_PRODUCTS = {
            "grus",
            "pyxis",
    };

    private static final String[] FOLD_UI_DISABLE_PRODUCTS = {
            "cetus",
    };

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

    private static final String[] K76_GL_DISENALBE_PRODUCTS = {
    };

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

    private static final String[] K71_GL_DISENALBE_PRODUCTS = {
    };

    // SDP address
    private String mSdpRecordAddress = null;

    private int mProtocolVersion = 1;
    private boolean mHeadsetSupportTwsPlus = false;
    private boolean mPhoneSupportTwsPlus = false;
    private boolean mScanning = false;
    private boolean mAmbientScanSupport = false;

    private final String KEY_SAVED = "saved";

    private boolean mScreenOn;
    private boolean mScreenUnlock;

    private boolean mTransferring = false;
    private boolean mOppState = false;
    private boolean mScoAndWiFiState = false;
    public boolean mGameState = false;
    private boolean mLHDCAndA2DPState = false;
    private boolean mBalancedModeState = true;

    FastConnectClientCallback mClientCallBack = null;
    FastConnectClientCallback mClientCallBackStateMachine = null;

    private WeakReference mBtHeadsetService = null;

    private BluetoothDevice mCurrentDevice = null;
    private BluetoothDevice mPeerDevice = null;
    private String mCurrentDeviceid = null;
    private String mRedmiKeyBoardAddress = "";
    private String mConnectReadyDeviceAddress = null;
    private BluetoothDevice mAtCommandDevice;
    private byte[] mAtCommandRowBytes;

    private String mCurrentDeviceAddress = null;

    private boolean mNeedConnectPeerDevice = false;
    private boolean mWaitForInqueryResultNotConnect = false;
    private boolean mWaitForInqueryResultAndConnect = false;
    private boolean mWaitForTwsConnected = false;
    private boolean mTwsConnected;
    private boolean mTwsConnecting = false;
    private boolean mWaitForResetHeadset = false;
    private boolean mWaitForActivityStarted = false;

    /**
     * ConcurrentHashMap rejects null keys and values, so a null device or id cannot be stored in
     * these maps. The maps are declared raw, so reads come back as Object and need a cast.
     */
    private ConcurrentMap mCanceledDeviceMapRight = new ConcurrentHashMap<BluetoothDevice, Boolean>();
    private ConcurrentMap mCanceledDeviceMapLeft = new ConcurrentHashMap<BluetoothDevice, Boolean>();

    private ConcurrentMap mBondedDeviceAccounKeyMap = new ConcurrentHashMap<String, String>();
    private ConcurrentMap mBondedDeviceDeviceIdMap = new ConcurrentHashMap<String, String>();

    private String phoneName = "";
    private int mScanMode = SCAN_MODE_UNKNOWN;
    private long mLastUseHeadsetTime = 0;
    private long mLastSyncCloudDataTime = 0;
    boolean mDisableFastConnect;
    private int mTemporaryScanMode = 0;
    private ContentObserver mDeviceProvisionedObserver;

    private long mLastUpdateAccoutKey = 0;

    private long mLastFullTimeScanTime;
    private long mTotalFullTimeScanTime;
    private DeviceIdSets mDeviceIdSets;

    /**
     * These maps follow the same rule: no null keys or values, and reads return Object.
     */
    private ConcurrentHashMap G_supportMoreSettingDeviceId = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap G_unsupportMoreSettingDeviceId = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap D_supportMoreSettingDeviceId = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap D_unsupportMoreSettingDeviceId = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap supportProductForDeviceId = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap disSupportProductForDeviceId = new ConcurrentHashMap<String, String>();
    private MiuiFastConnectReceiver mBroadcastActionListener;
    private boolean mK71Enable;

    private byte[] mAdvRowBytes = null;
    private boolean mEnableFastPair;
    private int mTuningRssi;
    private int mRssiThresdhold;
    /**
     * The buffer is fixed at 27 bytes and allocated once. Writers must stay within indices 0 to
     * 26.
     */
    private byte[] mAssmebleAdvDataInfo = new byte[27];
    private LinkedList mAccoutKeyDevicesList = new LinkedList();
    /**
     * There are two separate monitors, so holding the handler lock never blocks code that locks
     * only the state machine, and the reverse.
     */
    private Object mHandlerLock = new Object();
    private Object mStateMachineLock = new Object();
    private final static String AUX_FAST_PAIR_VER = "V4.1";
    private static BluetoothProfile.ServiceListener mProfileServiceListener = null;

    private final int GET_ALL_ADV_INFO = 16;
    private MultiFeatureManager.OnModuleInstalled mInstalledCallback;

    DisplayManager mDisplayManager;
    public ConcurrentHashMap mMiuiNotificationStateMap = new ConcurrentHashMap<BluetoothDevice, Integer>();
    private ConcurrentHashMap mGetResultTime = new ConcurrentHashMap<String, Long>();
    private AudioSwitchCoreManager mAudioSwitchManager = null;

    private static final int HANDLE_HFP_CONNECTION = 1;
    private static final int HANDLE_LEA_CONNECTION = 2;
    /**
     * -1 marks a scan response whose version is neither 1 nor 2.
     */
    private static final int SCAN_RESPONSE_VERSION_UNKNOWN = -1;
    private static final int SCAN_RESPONSE_VERSION_1 = 1;
    private static final int SCAN_RESPONSE_VERSION_2 = 2;

    /**
     * The codec type ids do not follow version order: V1 is 14, V2 is 12 and V3 is 13. Compare
     * them for equality, never by size.
     */
    private static final int SOURCE_CODEC_TYPE_LHDCV1 = 14;
    private static final int SOURCE_CODEC_TYPE_LHDCV2 = 12;
    private static final int SOURCE_CODEC_TYPE_LHDCV3 = 13;

    private static final String DATABASE_CHANGED = "bt_database_changed_cloud_sync";
    private static final String HEADSET_DEVICE_INFO = "DeviceIdCached";
    private static final String HEADSET_DEVICE_ID_INFO = "HEADSET_DEVICE_ID_INFO";

    /**
     * -1 lies outside the ids Android passes to onStartCommand, which start at 1. mStartId itself
     * starts at 0.
     */
    private static final int START_ID_UNKNOWN = -1;

    private static final int ADV_DEFAULT_NUM = 1000;
    private static final int MAXIMUM_STORAGE_CAPACITY = 3;

    private ScanCallback mScanCallback;

    /**
     * This is a static WeakReference, so it does not keep a finished service alive, and get() can
     * return null once the instance is collected. Callers must handle a null result.
     */
    private static WeakReference mServiceInstance = null;

    private static boolean isPendingCloudControlFile = false;

    /**
     * The profile proxies are static, like the connection flags above, so they outlive any single
     * service instance.
     */
    private static BluetoothHeadset mBluetoothHeadset = null;
    private static BluetoothA2dp mBluetoothA2dp = null;
    private final String LAST_SYNC_DATA_TIME = "mi_fc_last_sync_data_time";

    /**
     * Log.isLoggable is read once, in the constructor, so VDBG and DBG_TEST keep the values they
     * had when this instance was built. Changing the log property later has no effect until the
     * service is created again.
     */
    public MiuiFastConnectService() {
        VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
        DBG_TEST = Log.isLoggable("MiuiFCServiceTest", Log.VERBOSE);
        // The callback is built once per instance and kept in a field. BluetoothLeScanner.stopScan
        // matches by callback instance, so this same object must be the one used to both start and
        // stop a scan.
        mScanCallback = new ServiceScanCallback(this);
    }
}
