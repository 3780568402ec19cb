/*
 * Runs an always-on Android service that keeps a low-latency BLE scan for advertisements carrying
 * fast pair service data, and feeds what it sees into MiuiFastConnectStateMachine. onCreate starts
 * one HandlerThread, and both the service handler and the state machine are built on its looper,
 * so scan start and stop, cloud syncs, and state-machine steps run one at a time on that thread.
 * Scan results, adapter and A2DP broadcasts, settingslib bond and device events, and the bound
 * pop-up's binder calls are all turned into messages rather than handled on their arriving
 * threads. The state machine and cloud code then call back into the public query methods here for
 * connection state, device ids, cached preferences and pop-up gating. The handler must exist
 * before anything posts to it, and onDestroy posts the scan stop before the thread quits.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.app.KeyguardManager;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.FastConnectClientCallback;
import com.android.bluetooth.ble.app.FastConnectServiceStub;
import com.android.bluetooth.ble.app.audioswitch.MiuiAudioSwitchCoreManager;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.HeadsetProfile;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfile;
import com.android.settingslib.bluetooth.LocalBluetoothProfileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugin's fast connect service, the one the base starts by name when the fast connect plugin
 * is installed and enabled from the cloud. It scans for the fast pair advertisements of nearby
 * headsets and hands each result, bond change and profile change to MiuiFastConnectStateMachine,
 * which shows the pop-up and pairs; the pop-up binds here (FastConnectService) to follow it.
 */
public class MiuiFastConnectService extends Service implements BluetoothCallback {
    private static final String TAG = "MiuiFastConnectService_Plugin";
    /**
     * Table of the headset data content provider; updateOrInsert matches its rows by the deviceMac
     * column.
     */
    private static final Uri URI_DEVICE_INFO =
            Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/deviceinfo");
    /**
     * Private preferences file holding, per address, the cached device id under KEY_SAVED plus the
     * address and the battery string under "battery" plus the address.
     */
    private static final String HEADSET_DEVICE_INFO = "DeviceIdCached";
    private static final String KEY_SAVED = "saved";
    private static final String PLUGIN_NOTIFICATION_VERSION = "1.0.1";
    private static final String BASE_NOTIFICATION_API = "com.android.bluetooth.ble.app.MiuiBluetoothNotificationApi";
    /**
     * Suppression window used by checkStartActivity: a pop-up stopped 4000 ms ago gives 4000 <
     * 10000, so it stays hidden.
     */
    private static final long STOP_SHOW_DIALOG_MS = 10000;

    /**
     * Codes for the service's own handler, handled in handleServiceMessage; package-visible so
     * other classes here can post them through sendMessageDelayObject.
     */
    static final int MSG_START_BLE_SCAN = 2;
    static final int MSG_STOP_BLE_SCAN = 3;
    static final int MSG_SYNC_CLOUD_RESOURCE = 9;
    static final int MSG_SYNC_CLOUD_DATA = 27;
    static final int MSG_ACTION_VENDOR_SPECIFIC_HEADSET_EVENT = 24;

    /**
     * Codes passed as msg.what to mStateMachine through sendToStateMachine; they never go through
     * mHandler, so they are kept apart from the MSG_ codes above.
     */
    private static final int SM_MSG_BLE_SCAN_START = 5;
    private static final int SM_MSG_EXIT_FAST_CONNECT = 6;
    private static final int SM_MSG_CONNECT = 8;
    private static final int SM_MSG_BLE_SCAN_DEVICE = 17;
    private static final int SM_MSG_DEVICE_BOND_STATE_CHANGED = 18;
    private static final int SM_MSG_DEVICE_ADDED = 19;
    private static final int SM_MSG_A2DP_CONNECTION_STATE_CHANGED = 22;
    private static final int SM_MSG_CHECK_START_ACTIVITY = 26;

    /**
     * Build.DEVICE values for which isK76Enable returns false; the match is exact and
     * case-sensitive.
     */
    private static final String[] V1_DISABLE_PRODUCTS = {"grus", "pyxis", "cetus"};

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the service
     * exists and after it is destroyed.
     */
    private static MiuiFastConnectService sInstance;

    private BluetoothAdapter mBluetoothAdapter;
    private LocalBluetoothManager mLocalBluetoothManager;
    /**
     * The single worker thread; every MSG_ message and the state machine run here, so mScanning
     * only changes on this thread.
     */
    private HandlerThread mThread;
    private Handler mHandler;
    private MiuiDeviceIdSets mDeviceIdSets;
    private MiuiDownloadManager mDownloadManager;
    private MiuiVideoDownloadManager mVideoDownloadManager;
    private MiuiCloudControl mCloudControl;
    private MiuiFastConnectStateMachine mStateMachine;
    private MiuiAudioSwitchCoreManager mAudioSwitchManager;
    private FastConnectClientCallback mClientCallBack;
    private FastConnectClientCallback mClientCallBackStateMachine;
    /**
     * True from a startScan call until stopScanNow; it stops a second startScan with the same
     * callback while one is running.
     */
    private boolean mScanning;
    public boolean mGameState = false;
    /**
     * When false, startScanNow returns without scanning; setEnableFastPair changes it and restarts
     * the scan on enable.
     */
    private boolean mEnableFastPair = true;
    private boolean mActivityFront;
    private boolean mWaitingForActivityStarted;
    private int mProtocolVersion = 1;
    private int mRssiThresdhold = MiuiAdvDataConstantsV1.RSSI_THRESDHOLD_MIN;
    private long mLastUseHeadsetTime;
    private long mLastSyncCloudDataTime;
    /**
     * Keyed by device address; resetCanceledDeviceMap drops a device's entry so it is no longer
     * treated as canceled.
     */
    private final ConcurrentHashMap<String, Integer> mCanceledDeviceMap = new ConcurrentHashMap<>();
    /**
     * Account key id to the value saved in the global setting, filled once in onCreate by
     * initBondedDeviceAccountKeyMap.
     */
    private final ConcurrentHashMap<String, String> mBondedDeviceAccountKeyMap = new ConcurrentHashMap<>();

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Called on the scanner's callback thread; handleScanResult only forwards the result,
            // so the scanner is not held up.
            handleScanResult(result);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // STATE_ON posts an immediate scan start; TURNING_OFF and OFF post a stop, which
                // also cancels a start still waiting in the queue.
                if (state == BluetoothAdapter.STATE_ON) {
                    startBleScan(0);
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                    stopBleScan();
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                // The A2DP state goes in arg1 and the device in obj, so the state machine reads
                // both from one message.
                sendToStateMachine(SM_MSG_A2DP_CONNECTION_STATE_CHANGED, state, 0, device);
            }
        }
    };

    /** New cloud data: the controller list and device records are read again. */
    private final ContentObserver mCloudObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // remove is true, so a burst of change notifications drops any still-queued sync and
            // leaves a single pending one.
            sendMessageDelayObject(MSG_SYNC_CLOUD_DATA, 0, 0, null, 0, true);
        }
    };

    /**
     * Each binder method delegates to the public method of the same name; these run on binder
     * threads and only store fields or post messages.
     */
    private final FastConnectServiceStub mBinder = new FastConnectServiceStub() {
        @Override
        public void register(FastConnectClientCallback callback) {
            MiuiFastConnectService.this.register(callback);
        }

        @Override
        public void unregister(FastConnectClientCallback callback) {
            MiuiFastConnectService.this.unregister(callback);
        }

        @Override
        public void notifyActivityIsFront(boolean front) {
            MiuiFastConnectService.this.notifyActivityIsFront(front);
        }

        @Override
        public void startPairAndConnect(String address, boolean waitForActivity, boolean reset) {
            MiuiFastConnectService.this.startPairAndConnect(address, waitForActivity, reset);
        }

        @Override
        public int getDeviceConnectState(String address, boolean peer) {
            return MiuiFastConnectService.this.getDeviceConnectState(address, peer);
        }

        @Override
        public void syncCloudResourceByDeviceId(String deviceId, int version) {
            MiuiFastConnectService.this.syncCloudResourceByDeviceId(deviceId, version);
        }
    };

    public static MiuiFastConnectService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The thread and handler are created before anything below can post;
        // sendMessageDelayObject logs and returns false while mHandler is null.
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleServiceMessage(msg);
            }
        };
        // With no manager, bond and device events never arrive and getCachedDevice returns null,
        // so every connection query reports disconnected.
        mLocalBluetoothManager = LocalBluetoothManager.getInstance(this, null);
        if (mLocalBluetoothManager != null) {
            mLocalBluetoothManager.getEventManager().registerCallback(this);
        }
        // Loaded before the state machine exists, so its account key lookups already see the saved
        // pairs.
        initBondedDeviceAccountKeyMap();
        mDeviceIdSets = MiuiDeviceIdSets.getInstance();
        mDeviceIdSets.initData();
        mDownloadManager = new MiuiDownloadManager(this, mDeviceIdSets);
        mVideoDownloadManager = new MiuiVideoDownloadManager(this);
        mCloudControl = new MiuiCloudControl(this, mDownloadManager);
        // Built on the same looper as mHandler, so state-machine messages and service messages
        // never run at the same time.
        mStateMachine = MiuiFastConnectStateMachine.make(mThread.getLooper(), this, mDeviceIdSets, mCloudControl);
        // Set to 0 while the service lives; onDestroy writes 1.
        Settings.Global.putInt(getContentResolver(), Constants.FAST_CONNECT_DISABLE_BY_BT_OFF, 0);
        // The first cloud sync is queued right away, and the observer below queues later ones.
        sendMessageDelayObject(MSG_SYNC_CLOUD_DATA, 0, 0, null, 0, true);
        getContentResolver().registerContentObserver(MiuiSettings.SettingsCloudData.getCloudDataNotifyUri(), true,
                mCloudObserver);
        mAudioSwitchManager = new MiuiAudioSwitchCoreManager(this);
        mAudioSwitchManager.onCreate();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // Exported so the system's adapter and A2DP broadcasts reach this receiver.
        registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        // An adapter that is already on sends no STATE_ON broadcast, so the scan is started here
        // for that case.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            startBleScan(0);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null redelivered intent does no harm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // stopBleScan posts the stop before quitSafely; quitSafely still runs messages already
        // due, so the scan is stopped on the thread before it ends.
        Settings.Global.putInt(getContentResolver(), Constants.FAST_CONNECT_DISABLE_BY_BT_OFF, 1);
        stopBleScan();
        unregisterReceiver(mReceiver);
        getContentResolver().unregisterContentObserver(mCloudObserver);
        if (mLocalBluetoothManager != null) {
            mLocalBluetoothManager.getEventManager().unregisterCallback(this);
        }
        if (mAudioSwitchManager != null) {
            mAudioSwitchManager.onDestroy();
        }
        if (mStateMachine != null) {
            mStateMachine.cleanUp();
        }
        if (mCloudControl != null) {
            // The cloud control cleans up its download manager too.
            mCloudControl.cleanUp();
        }
        if (mVideoDownloadManager != null) {
            mVideoDownloadManager.cleanUp();
        }
        mThread.quitSafely();
        sInstance = null;
        super.onDestroy();
    }

    private void handleServiceMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_BLE_SCAN:
                startScanNow();
                break;
            case MSG_STOP_BLE_SCAN:
                stopScanNow();
                break;
            case MSG_SYNC_CLOUD_DATA:
                if (mCloudControl != null) {
                    // Both arguments are passed as false for the sync that is queued on creation
                    // and when cloud data changes.
                    mCloudControl.startSyncCloudData(false, false);
                }
                break;
            case MSG_SYNC_CLOUD_RESOURCE:
                if (mCloudControl != null) {
                    // The device id is in obj and the version in arg1, as packed by
                    // syncCloudResourceByDeviceId.
                    mCloudControl.syncCloudResourceByDeviceId((String) msg.obj, msg.arg1);
                }
                break;
            case MSG_ACTION_VENDOR_SPECIFIC_HEADSET_EVENT: {
                // A headset report made up on the headset's behalf (fake reconnect) goes out as the
                // headset's own vendor event, so the app's headset receivers take it as one.
                Intent event = (Intent) msg.obj;
                // The intent in obj is changed in place, so any extras the sender put on it go out
                // unchanged.
                event.setAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
                // The category is the platform's company-id category prefix, a dot, then the
                // manufacturer id constant.
                event.addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY
                        + "." + MiuiAdvDataConstantsV1.MANU_ID_XIAO_MI);
                sendBroadcast(event);
                break;
            }
            default:
                break;
        }
    }

    private void startScanNow() {
        // getBluetoothLeScanner gives null while the adapter is off, and that null ends the start
        // below.
        BluetoothLeScanner scanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
        // Nothing starts if a scan is already running, no scanner exists, or fast pair is
        // disabled.
        if (mScanning || scanner == null || !mEnableFastPair) {
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        // An empty service data pattern matches any advertisement that carries the fast pair
        // service UUID, whatever its payload.
        filters.add(new ScanFilter.Builder().setServiceData(MiuiAdvDataConstantsV2.UUID_SERVICE_FAST_PAIR, new byte[0]).build());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, mScanCallback);
        mScanning = true;
        Log.d(TAG, "startScan");
    }

    private void stopScanNow() {
        BluetoothLeScanner scanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
        // The scanner is told to stop only if a scan was started and a scanner exists.
        if (mScanning && scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        // Cleared even when no scanner exists (adapter off), so the next start is not blocked by a
        // scan the stack already dropped.
        mScanning = false;
    }

    /** A fast pair advertisement goes to the state machine and the audio switch; others are dropped. */
    void handleScanResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        // Results without fast pair service data reach neither the state machine nor the audio
        // switch.
        if (record == null || record.getServiceData(MiuiAdvDataConstantsV2.UUID_SERVICE_FAST_PAIR) == null) {
            return;
        }
        // Posted as a message, so the state machine handles the result on the service thread.
        sendToStateMachine(SM_MSG_BLE_SCAN_DEVICE, 0, 0, result);
        if (mAudioSwitchManager != null) {
            // The audio switch gets the same result directly, on the scanner's callback thread.
            mAudioSwitchManager.handleDeviceFound(result);
        }
    }

    private void sendToStateMachine(int what, int arg1, int arg2, Object obj) {
        // Before onCreate has built the state machine, messages are dropped without notice.
        if (mStateMachine != null) {
            mStateMachine.sendMessage(what, arg1, arg2, obj);
        }
    }

    public void startBleScan(long delay) {
        // remove is true, so only one start is pending: startBleScan(500) followed by
        // startBleScan(0) leaves just the immediate start.
        sendMessageDelayObject(MSG_START_BLE_SCAN, 0, 0, null, delay, true);
    }

    public void stopBleScan() {
        if (mHandler != null) {
            // Pending starts are removed first, so a delayed start queued earlier cannot restart
            // scanning after this stop.
            mHandler.removeMessages(MSG_START_BLE_SCAN);
            mHandler.sendEmptyMessage(MSG_STOP_BLE_SCAN);
        }
    }

    /**
     * Returns false when there is no handler, and otherwise the result of sendMessageDelayed,
     * which is false once the looper has quit.
     */
    public boolean sendMessageDelayObject(int what, int arg1, int arg2, Object obj, long delay, boolean remove) {
        if (mHandler == null) {
            Log.e(TAG, "sendMessageDelayObject handler null");
            return false;
        }
        if (remove) {
            // removeMessages matches on what alone, so remove clears every queued message with
            // this code whatever its args or obj.
            mHandler.removeMessages(what);
        }
        return mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2, obj), delay);
    }

    // ---- the pop-up's calls (FastConnectService) ----

    public void register(FastConnectClientCallback callback) {
        // A new client replaces the earlier one, and the state machine receives the callback with
        // the scan-start code.
        mClientCallBack = callback;
        sendToStateMachine(SM_MSG_BLE_SCAN_START, 0, 0, callback);
    }

    public void unregister(FastConnectClientCallback callback) {
        // Clients are compared by binder, because two callback proxies for the same client share
        // one binder; an unregister from any other client is ignored.
        if (mClientCallBack != null && callback != null && mClientCallBack.asBinder() == callback.asBinder()) {
            mClientCallBack = null;
            sendToStateMachine(SM_MSG_EXIT_FAST_CONNECT, 0, 0, null);
        }
    }

    public void notifyActivityIsFront(boolean front) {
        // The flag is stored on every call, but only a true value asks the state machine to check
        // whether to start the activity.
        mActivityFront = front;
        if (front) {
            sendToStateMachine(SM_MSG_CHECK_START_ACTIVITY, 0, 0, null);
        }
    }

    public void startPairAndConnect(String address, boolean waitForActivity, boolean reset) {
        // The two booleans are sent as 1 or 0 in arg1 and arg2, and the address in obj.
        sendToStateMachine(SM_MSG_CONNECT, waitForActivity ? 1 : 0, reset ? 1 : 0, address);
    }

    /** The connection state of the device, or with peer set of the other earbud the device names. */
    public int getDeviceConnectState(String address, boolean peer) {
        // A missing adapter, or a null or malformed address, reports disconnected without a
        // lookup.
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (peer) {
            // The peer address comes from reflection; a missing method, a thrown call or an
            // invalid string all give disconnected.
            String peerAddress = getTwsPlusPeerAddress(device);
            if (!BluetoothAdapter.checkBluetoothAddress(peerAddress)) {
                return BluetoothProfile.STATE_DISCONNECTED;
            }
            device = mBluetoothAdapter.getRemoteDevice(peerAddress);
        }
        return getDeviceConnectState(device);
    }

    /** The platform's TWS+ peer of the device (a hidden method, so read by reflection); null without one. */
    private static String getTwsPlusPeerAddress(BluetoothDevice device) {
        try {
            // getMethod throws when the platform lacks the method; the catch turns that, and any
            // invoke failure, into null.
            return (String) BluetoothDevice.class.getMethod("getTwsPlusPeerAddress").invoke(device);
        } catch (Exception e) {
            return null;
        }
    }

    public void syncCloudResourceByDeviceId(String deviceId, int version) {
        // remove is false, so requests for different device ids queue side by side instead of
        // replacing one another.
        sendMessageDelayObject(MSG_SYNC_CLOUD_RESOURCE, version, 0, deviceId, 0, false);
    }

    public void fetchCloudForSettings(String deviceId, int version) {
        // Takes the same queued path as the binder's sync request.
        syncCloudResourceByDeviceId(deviceId, version);
    }

    // ---- BluetoothCallback: bond and device events go to the state machine ----

    @Override
    public void onDeviceAdded(CachedBluetoothDevice cachedDevice) {
        // The cached device goes to the state machine as obj, with no args.
        sendToStateMachine(SM_MSG_DEVICE_ADDED, 0, 0, cachedDevice);
    }

    @Override
    public void onDeviceBondStateChanged(CachedBluetoothDevice cachedDevice, int bondState) {
        // The new bond state goes in arg1.
        sendToStateMachine(SM_MSG_DEVICE_BOND_STATE_CHANGED, bondState, 0, cachedDevice);
    }

    // ---- the state machine's and the cloud's calls ----

    public CachedBluetoothDevice getCachedDevice(BluetoothDevice device) {
        if (device == null || mLocalBluetoothManager == null) {
            return null;
        }
        // Gives null when the device is not in the settingslib cache.
        return mLocalBluetoothManager.getCachedDeviceManager().findDevice(device);
    }

    /** Connected when any profile is, else connecting when any profile is, else disconnected. */
    public int getDeviceConnectState(CachedBluetoothDevice cachedDevice) {
        if (cachedDevice == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        boolean connecting = false;
        // A connected profile returns at once, and connecting only counts if none is connected:
        // HFP connecting with A2DP connected gives connected, but HFP connecting with A2DP
        // disconnected gives connecting.
        for (LocalBluetoothProfile profile : cachedDevice.getProfiles()) {
            int state = cachedDevice.getProfileConnectionState(profile);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                return BluetoothProfile.STATE_CONNECTED;
            }
            connecting |= state == BluetoothProfile.STATE_CONNECTING;
        }
        return connecting ? BluetoothProfile.STATE_CONNECTING : BluetoothProfile.STATE_DISCONNECTED;
    }

    public int getDeviceConnectState(BluetoothDevice device) {
        return getDeviceConnectState(getCachedDevice(device));
    }

    public int getHFPConnectState(BluetoothDevice device) {
        CachedBluetoothDevice cachedDevice = getCachedDevice(device);
        if (cachedDevice == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        for (LocalBluetoothProfile profile : cachedDevice.getProfiles()) {
            // Only the first ready HeadsetProfile is read; a device whose headset profile is not
            // ready reports disconnected.
            if (profile instanceof HeadsetProfile && profile.isProfileReady()) {
                return cachedDevice.getProfileConnectionState(profile);
            }
        }
        return BluetoothProfile.STATE_DISCONNECTED;
    }

    /** Dual mode devices pair over BR/EDR through the service rather than by themselves. */
    public boolean checkPairEdr(CachedBluetoothDevice cachedDevice) {
        return cachedDevice != null && cachedDevice.isDualModeDevice();
    }

    public void startPair(CachedBluetoothDevice cachedDevice) {
        if (cachedDevice != null) {
            // The bond is requested explicitly over the BR/EDR transport, even for a dual mode
            // device.
            cachedDevice.getDevice().createBond(BluetoothDevice.TRANSPORT_BREDR);
        }
    }

    /** A dual mode device whose LE audio link stays down after the classic connect gets it connected too. */
    public void checkLeConnect(CachedBluetoothDevice cachedDevice) {
        // Reconnects only when the device is dual mode, the TBS profile is enabled and LE audio is
        // not yet connected.
        if (cachedDevice != null && cachedDevice.isDualModeDevice()
                && LocalBluetoothProfileManager.isTbsProfileEnabled() && !cachedDevice.isConnectedLeAudioDevice()) {
            cachedDevice.connect(true);
        }
    }

    /** The advertisement passes when it names a known device id that the cloud has not disabled. */
    public boolean checkAdvData(byte[] advData, int source) {
        // An unparseable advertisement or a null array yields an empty id and fails the check.
        String deviceId = getDeviceId(source, advData);
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        if (mCloudControl != null) {
            // A null Boolean means the cloud has no entry for the id; only an explicit true
            // rejects the advertisement.
            Boolean disabled = mCloudControl.getDeviceDisableState(deviceId);
            if (disabled != null && disabled) {
                Log.d(TAG, "checkAdvData disabled by cloud: " + deviceId);
                return false;
            }
        }
        MiuiDeviceIdInfo info = mDeviceIdSets == null ? null : mDeviceIdSets.getDeviceIdInfo(deviceId);
        // The id must be known, not disabled, and must match both the region and the product
        // reported by mDeviceIdSets.
        return info != null && !info.isDisabled() && info.matchRegion(mDeviceIdSets.getRegion())
                && info.matchProduct(mDeviceIdSets.getProduct());
    }

    public String getDeviceId(int source, byte[] advData) {
        if (advData == null) {
            return "";
        }
        // Source 2 reads the ids with the V2 layout; any other source value falls back to V1.
        if (source == 2) {
            return MiuiAdvDataConstantsV2.getDeviceId(MiuiAdvDataConstantsV2.getMajorId(advData),
                    MiuiAdvDataConstantsV2.getMinorId(advData));
        }
        return MiuiAdvDataConstantsV1.getDeviceId(MiuiAdvDataConstantsV1.getMajorId(advData),
                MiuiAdvDataConstantsV1.getMinorId(advData));
    }

    public String getCachedDeviceId(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        // Empty when no id was ever saved for the address.
        return getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_PRIVATE).getString(KEY_SAVED + address, "");
    }

    /** The headset data provider's row for the device gets its id, inserted when it has none. */
    public void updateOrInsert(String deviceMac, String supportFeature, String deviceId) {
        // The preferences are written only with a non-empty id, so an empty id never erases a
        // cached one.
        if (!TextUtils.isEmpty(deviceId)) {
            getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_PRIVATE).edit()
                    .putString(KEY_SAVED + deviceMac, deviceId).apply();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("deviceMac", deviceMac);
            if (!TextUtils.isEmpty(supportFeature)) {
                values.put("supportfeature", supportFeature);
            }
            if (!TextUtils.isEmpty(deviceId)) {
                values.put("deviceid", deviceId);
            }
            // Rows are matched by deviceMac; if no row is updated a new one is inserted, so a
            // device gets at most one write path per call.
            if (getContentResolver().update(URI_DEVICE_INFO, values, "deviceMac = ? ", new String[] {deviceMac}) <= 0) {
                getContentResolver().insert(URI_DEVICE_INFO, values);
            }
        } catch (Exception e) {
            // Provider errors are logged and swallowed; the preference written above stays in
            // place.
            Log.e(TAG, "updateOrInsert: " + e);
        }
    }

    private void initBondedDeviceAccountKeyMap() {
        // The setting is read as "key=value,key=value".
        String saved = Settings.Global.getString(getContentResolver(), Constants.MIUI_BONDED_DEVICE_ACCOUNT_KEY);
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        for (String pair : saved.split(",")) {
            String[] keyAndAddress = pair.split("=");
            // Pairs without exactly one '=' are skipped: "a=b,c,d=e=f" keeps only a mapped to b.
            if (keyAndAddress.length == 2) {
                mBondedDeviceAccountKeyMap.put(keyAndAddress[0], keyAndAddress[1]);
            }
        }
    }

    public String getBondedDeviceAccountKey(String accountKeyId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return accountKeyId == null ? null : mBondedDeviceAccountKeyMap.get(accountKeyId);
    }

    /** The left, right and box battery of the advertisement, kept by device address. */
    public void saveBattery(ScanResult scanResult) {
        ScanRecord record = scanResult.getScanRecord();
        byte[] serviceData = record == null ? null : record.getServiceData(MiuiAdvDataConstantsV2.UUID_SERVICE_FAST_PAIR);
        BluetoothDevice device = scanResult.getDevice();
        // At least 15 bytes are needed because index 14 is read below.
        if (device == null || serviceData == null || serviceData.length <= 14) {
            return;
        }
        // The stored order is bytes 13, 12 and 14, each made unsigned with & 0xff: bytes 13 =
        // 0x50, 12 = 0x5A, 14 = 0x64 give "80,90,100".
        String battery = String.format(Locale.US, "%d,%d,%d", serviceData[13] & 0xff, serviceData[12] & 0xff,
                serviceData[14] & 0xff);
        getSharedPreferences(HEADSET_DEVICE_INFO, Context.MODE_PRIVATE).edit()
                .putString("battery" + device.getAddress(), battery).apply();
    }

    public boolean resetCanceledDeviceMap(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        // Removing an absent address does nothing; every non-null device returns true.
        mCanceledDeviceMap.remove(device.getAddress());
        return true;
    }

    /** The base's notification API version must equal the plugin's for the two to share the connect manager. */
    public boolean checkBaseVersionForMiuiNotification() {
        try {
            // A static method invoked by reflection on the base's class; a missing class or
            // method, or a throw, gives false.
            Object baseVersion = Class.forName(BASE_NOTIFICATION_API).getMethod("getVersion").invoke(null);
            // equals on the plugin string is false for a null or non-string return, so only an
            // exact version match turns the base API on.
            return PLUGIN_NOTIFICATION_VERSION.equals(baseVersion);
        } catch (Exception e) {
            Log.d(TAG, "checkBaseVersionForMiuiNotification: " + e);
            return false;
        }
    }

    public void saveShowDialogToConnectManager(BluetoothDevice device, boolean show) {
        // Skipped when the base API version does not match.
        if (device != null && checkBaseVersionForMiuiNotification()) {
            MiuiBluetoothNotificationApi.saveShowDialogToConnectManager(device, show);
        }
    }

    /**
     * With the base's connect manager the pop-up shows unless the user stopped it in the last 10 s;
     * without it, a device whose notification bar shows instead pops up only while its headset link is down.
     */
    public boolean checkStartActivity(BluetoothDevice device, boolean miuiNotificationFlag, boolean isLe) {
        if (checkBaseVersionForMiuiNotification()) {
            // The stop time is read and then reset to 0, so it suppresses one check only: stopped
            // 3000 ms ago gives false, and the next call sees now - 0 >= 10000 and gives true.
            long stopTime = MiuiBluetoothNotificationApi.getStopShowDialogTimeFromConnectManager(device);
            MiuiBluetoothNotificationApi.saveStopShowDialogTimeToConnectManager(device, 0L);
            return System.currentTimeMillis() - stopTime >= STOP_SHOW_DIALOG_MS;
        }
        // Without the base API, a false flag always allows the pop-up.
        if (miuiNotificationFlag) {
            if (getHFPConnectState(device) != BluetoothProfile.STATE_CONNECTED && !isLe) {
                // The status bar is switched off only when the pop-up is chosen instead of it.
                MiuiBluetoothNotificationApi.setShowStatusBar(false);
                return true;
            }
            return false;
        }
        return true;
    }

    public boolean isScanning() {
        return mScanning;
    }

    public void setClientCallBackStateMachine(FastConnectClientCallback callback) {
        mClientCallBackStateMachine = callback;
    }

    public void setEnableFastPair(boolean enable) {
        mEnableFastPair = enable;
        if (enable) {
            // Stops first, then starts after 500 ms, so a scan that is already running is
            // restarted rather than skipped by the mScanning guard.
            stopBleScan();
            startBleScan(500);
        }
    }

    /** The state machine has left a device: scanning goes on. */
    public void setLastUseHeadsetTime(long time) {
        mLastUseHeadsetTime = time;
        // Besides recording the time, this queues an immediate scan start.
        startBleScan(0);
    }

    public void setProtocol(int protocol) {
        mProtocolVersion = protocol;
    }

    public void setWaitingForActivityStarted(boolean waiting) {
        mWaitingForActivityStarted = waiting;
    }

    public void updateLastSyncCloudDataTime() {
        mLastSyncCloudDataTime = System.currentTimeMillis();
    }

    public int getRssiThresdhold() {
        return mRssiThresdhold;
    }

    public int getTuningRssi() {
        return mDeviceIdSets == null ? 0 : mDeviceIdSets.getTuningRssi();
    }

    public boolean getDiscoveryState() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering();
    }

    public boolean isScreenUnlock() {
        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service is treated as unlocked.
        return keyguard == null || !keyguard.isKeyguardLocked();
    }

    /** The number of connected A2DP devices. */
    public int getHeadsetNum() {
        if (mBluetoothAdapter == null) {
            return 0;
        }
        int num = 0;
        // Counts bonded devices that getDeviceConnectState reports connected on any profile.
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            if (getDeviceConnectState(device) == BluetoothProfile.STATE_CONNECTED) {
                num++;
            }
        }
        return num;
    }

    public int getBASSDeviceSize() {
        // Gives 1 when the broadcast assistant profile is connected, else 0.
        return mBluetoothAdapter != null
                && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.LE_AUDIO_BROADCAST_ASSISTANT)
                        == BluetoothProfile.STATE_CONNECTED ? 1 : 0;
    }

    public boolean isAuracastSourceEnable() {
        // An unset value counts as 0, so sharing is off by default.
        return Settings.Global.getInt(getContentResolver(), Constants.KEY_AURACAST_SHARE, 0) == 1;
    }

    /** A bonded, connected device whose cached id is the auracast dongle's. */
    public boolean isN76DongleAttached() {
        if (mBluetoothAdapter == null) {
            return false;
        }
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            // The id comes from the preferences cache, so a device whose id was never saved does
            // not match.
            if (Constants.isN76GDeviceId(getCachedDeviceId(device.getAddress()))
                    && getDeviceConnectState(device) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public boolean isPluginDeviceSupport(String deviceId) {
        // The key must be present in the plugin device map; a null id or null map gives false.
        return mDeviceIdSets != null && mDeviceIdSets.getPluginDeviceIdSet() != null
                && deviceId != null && mDeviceIdSets.getPluginDeviceIdSet().containsKey(deviceId);
    }

    public boolean isPluginmoreSettingEnable(String deviceId) {
        MiuiDeviceIdInfo info = mDeviceIdSets == null ? null : mDeviceIdSets.getDeviceIdInfo(deviceId);
        return isPluginDeviceSupport(deviceId) && info != null && info.isNeedSyncMoreSettings();
    }

    public String getDeviceInfoFromPlugin(String deviceId) {
        if (!isPluginDeviceSupport(deviceId)) {
            return "";
        }
        // The map value becomes a string through String.valueOf, so a null value gives "null".
        return String.valueOf(mDeviceIdSets.getPluginDeviceIdSet().get(deviceId));
    }

    public boolean isProductEnable(String deviceId) {
        MiuiDeviceIdInfo info = mDeviceIdSets == null ? null : mDeviceIdSets.getDeviceIdInfo(deviceId);
        // Only the product match is checked here, not region or the disabled flag as in
        // checkAdvData.
        return info != null && info.matchProduct(mDeviceIdSets.getProduct());
    }

    public boolean moreSettingEnable(String deviceId) {
        MiuiDeviceIdInfo info = mDeviceIdSets == null ? null : mDeviceIdSets.getDeviceIdInfo(deviceId);
        // Unlike isPluginmoreSettingEnable, the id need not be in the plugin device map.
        return info != null && info.isNeedSyncMoreSettings();
    }

    /** Every product may show the K71 pop-up: its product list names "all". */
    public boolean isK71Enable() {
        return true;
    }

    /** Every product but the ones that lack the new pop-up or its fold layout. */
    public boolean isK76Enable() {
        // Build.DEVICE is compared exactly against the list.
        return !Arrays.asList(V1_DISABLE_PRODUCTS).contains(Build.DEVICE);
    }

    public void downloadVideo(String deviceId) {
        if (!TextUtils.isEmpty(deviceId) && mVideoDownloadManager != null) {
            // An empty id or a missing manager does nothing; otherwise a download is forced even
            // if one was made before.
            mVideoDownloadManager.forceUpdate(deviceId);
        }
    }

    public void downloadVideoCommon(String deviceId) {
        // Takes the same forced download path as downloadVideo.
        downloadVideo(deviceId);
    }
}
