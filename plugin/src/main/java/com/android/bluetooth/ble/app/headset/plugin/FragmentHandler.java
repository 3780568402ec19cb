/*
 * Turns messages posted to this Handler into headset commands over an MMA link, and turns the
 * headset's MMA responses into status strings for client callbacks. Each message carries a device
 * or a small payload object (CommonCommand, VersionInfo, CachedFeature, OnlineDeviceInfo), and
 * handleMessage maps it to ConnectManager or MmaCommandTools calls. The MmaInterface held in
 * callbacks receives responses and notifications, persists many of them per address in the
 * HEADSET_DEVICE_INFO preferences, and passes them on through callbackAll to every registered
 * IMiuiHeadsetCallback. Gyro notifications either stream to a spatial HID through a 30 ms Timer or
 * become audio parameters, and silent firmware upgrades keep one FirmwareUpdateController per EDR
 * address. ConnectManager and MmaCommandTools are created lazily by the first handled message once
 * the MMA service is up, so public methods that use them without a null check depend on that
 * having happened.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.app.IMiuiHeadsetCallback;
import com.android.bluetooth.ble.app.fastconnect.InflectHelper;
import com.android.bluetooth.ble.app.fastconnect.MiuiAdvDataConstantsV2;
import com.android.bluetooth.ble.app.headset.control.plugin.ConnectManager;
import com.android.bluetooth.ble.app.headset.control.plugin.Constant;
import com.android.bluetooth.ble.app.headset.control.plugin.MiuiHDAudioSampleRate;
import com.android.bluetooth.ble.app.headset.control.plugin.MmaCommandTools;
import com.android.bluetooth.ble.app.headset.control.plugin.MmaInterface;
import com.android.bluetooth.ble.app.headset.ota.plugin.FirmwareUpdateController;
import com.android.bluetooth.ble.app.miuibluetoothprovider.MiuiDataBaseUtils;
import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import com.android.bluetooth.ble.app.utils.MiuiHeadsetCloudUtils;
import com.android.bluetooth.ble.app.utils.MiuiSharedPreferencesUtils;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReportDeviceStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.response.OneMoreGetDeviceInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAService;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import miui.util.FeatureParser;

import org.json.JSONObject;

/**
 * Messages are handled one at a time on the Looper given to the constructor; the Timer behind
 * SpatialDataTask and the thread started by deleteUnbondedDevice run off that thread, and gyro
 * state shared with the Timer is guarded by mSynchronizedTask.
 */
final class FragmentHandler extends Handler {

    // Periodically pushes the latest gyro data to the spatial HID until no data arrives for RECEVIE_GYRO_TIMEOUT
    public class SpatialDataTask extends TimerTask {
        /**
         * Set before the task is scheduled to "0x" plus the EDR address with its colons removed;
         * run passes it unchanged to sendSpatialData on every tick.
         */
        public String hidaddr;

        @Override
        public void run() {
            // The same lock guards the gyro branch of notifyDeviceConfig, which rewrites all three
            // gyrodata entries and resets mTaskTimeCount, so a send never mixes values from two
            // packets.
            synchronized (mSynchronizedTask) {
                // Each run adds the 30 ms period given to timer.schedule, so with no new gyro
                // packet the count reaches RECEVIE_GYRO_TIMEOUT (12000) after 400 runs, about 12
                // seconds; every packet resets it to 0 and restarts that countdown.
                mTaskTimeCount += 30;
                BluetoothReflect.sendSpatialData(hidaddr, gyrodata);
                // isTaskStart is cleared before cancelling so the next gyro packet builds a fresh
                // Timer and task, because a cancelled java.util.Timer cannot accept new tasks.
                if (mTaskTimeCount >= RECEVIE_GYRO_TIMEOUT && isTaskStart) {
                    isTaskStart = false;
                    timer.cancel();
                }
            }
        }
    }

    static final String TAG = "FragmentHandlerPlugin";
    /**
     * Permission that receivers must hold to get the vendor-specific headset event sent by
     * usrBroadcastVendorSpecificEventIntent.
     */
    private static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";
    /**
     * Device feature flag read by initJoyoseGyroInterface; when false, the reflective gyro
     * forwarding is never looked up and sendGyroDataToJoyose returns at once.
     */
    private static final String GAME_GYRO_DEVICE_FEATURE_KEY = "support_game_gyro";
    /**
     * Preference key prefix for an extra config string written by savedDeviceConfig and replayed
     * as a second getDeviceConfig request each time an MMA link connects.
     */
    private static final String GET_SAVED_CONFIG = "getsavedConfig";
    /**
     * ANC entries are four hex digits, two for the mode and two for the level; saveLastAncLevel
     * uses these three as the default entries for modes 00, 01 and 02 when a device has no cached
     * triple yet.
     */
    private static final String LEVEL_ANC_CLOSE = "0000";
    private static final String LEVEL_ANC_MEDIUM = "0100";
    private static final String LEVEL_TRANSPARENT_MODE = "0200";
    private static final String MODE_ANC_CLOSE = "00";
    private static final String MODE_ANC_OPEN = "01";
    private static final String MODE_TRANSPARENT_OPEN = "02";
    private static final String OPEN_REMINDER = "1";
    /**
     * Same value as the literal 35 that SILENT_UPGRADE_STATUS_UPDATE passes to setDeviceConfig.
     */
    private static final int SET_DETAIL_SILENT_UPGRADE = 35;
    private static final String SILENT_UPGRADE_CONFIG = "silentUpgradeConfig";

    /**
     * Broadcast sent from getTargetInfoResponse when the headset reports a non-negative spatial
     * audio type.
     */
    private final String SPATIAL_AUDIO_DEVICE_CONNECT_ACTION = "miui.intent.action.SPATIAL_AUDIO_DEVICE_CONNECT";

    private AudioManager mAudioManager = null;
    private MiuiHeadsetLogTransfer mLogTransfer;
    /**
     * Both start null and are created inside handleMessage; onDestory nulls them again, and the
     * next handled message rebuilds them if the MMA service is available.
     */
    private ConnectManager mConnectManager = null;
    private MmaCommandTools mMmaCommandTools = null;
    /**
     * Table of per-device rows keyed by the deviceMac column; updateOrInsert, queryProvider and
     * delete reach it through mResolver.
     */
    private static final Uri URI_DEVICE_INFO =
            Uri.parse(
                    "content://com.android.bluetooth.ble.app.headsetdata.provider/deviceinfo");
    private static final Uri URI_DEVICE_PLUGIN_INFO =
            Uri.parse(
                    "content://com.android.bluetooth.ble.app.headsetdata.provider/deviceplugininfo");
    private static final Uri URI_GRAY_RELEASE_PLUGIN_INFO =
            Uri.parse(
                    "content://com.android.bluetooth.ble.app.headsetdata.provider/grayreleaseplugininfo");

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadsetServicePlugin mBluetoothHeadsetService;
    private ContentResolver mResolver;
    /**
     * Silent-upgrade controllers keyed by EDR address; startSilentUpgrade refuses a second entry
     * for the same address and removeSilentUpgradeController destroys and drops it. onDestory sets
     * the field to null, so both users check for null first.
     */
    private ConcurrentHashMap<String, FirmwareUpdateController> controllerConcurrentHashMap =
            new ConcurrentHashMap<>();

    /**
     * Set through saveDenoiseMode and sent as noiseReduceSupport with each noise-level
     * notification of type 0x22.
     */
    private boolean mmSupportDenoise = false;
    private int mMaConnectedStatus = 0;

    /**
     * Key fragments for MiuiSharedPreferencesUtils: writers pass the fragment and the address as
     * separate arguments, while the readers in this class look up the fragment followed by the
     * address, e.g. getDeviceId reads KEY_SAVED + addr for what saveDeviceId wrote.
     */
    private final String KEY_SAVED = "saved";
    private final String KEY_CACHED = "cached";
    private final String KEY_FEATURE = "feature";
    private final String KEY_PAIR_STATE = "pairstate";
    /**
     * Anti-lost switch per device; startNotification posts the anti-lost notification only when
     * this key holds "1".
     */
    private final String LOSS_TAG = "anti_lost";
    private final String PRESS_KEY_CONFIG = "pressKeyConfig";
    private final String ANC_CACHED_CONFIG = "ANC_CACHED_CONFIG";
    private final String ANC_LEVEL_CACHED_CONFIG = "ANC_LEVEL_CACHED_CONFIG";
    /**
     * Holds the last battery triple as "left,right,box", e.g. "80,75,60", saved from target-info
     * and status reports.
     */
    private final String BATTERY_CACHED_CONFIG = "BATTERY_LEVEL_CACHED_CONFIG";
    private final String GYR_STATUS = "gyr_enable";
    private final String ANC_WINDNOISE_CACHED_CONFIG = "ANC_WINDNOISE_CACHED_CONFIG";
    private final String VERSION_CODE = "version_code";
    private final String VERSION_INFO = "version_info";
    private final String DETAIL_NOTIFICATION = "detail_notification";

    /**
     * These prefixes are joined with an address to form callbackAll keys and, for several of them,
     * preference keys; SPATIAL_AUDIO, for example, is both the callback prefix in
     * notifyDeviceConfig and the preference key written by saveSpatialAudioState.
     */
    private static final String SPATIAL_AUDIO = "SPACE_SOUND_STATE";
    private static final String MULTI_DISPATCH = "MULTIDISPATCH";
    private static final String TWSSTATE = "TWSSTATE";
    private static final String PICK_FREE = "Intelligentpickfree";
    private static final String GETCOMMONCONFIG = "getcommonconfig";
    private static final String AUTO_ANC = "AUTOANCSTATE";
    private static final String SILENT_OTA_CONFIG = "silentUpgradeConfig";
    private static final String SILENT_UPGRADE = "SILENT_UPGRADE_STATE";
    private static final String MULTI_CONNECT_INFO = "multi_connect";
    private static final String MMA_OVER_BLE = "mma_over_ble";
    private static final String IS_SUPPORT_LEA = "IS_SUPPORT_LEA";

    /**
     * MMA status per EDR device, recorded by setMMAConnectedStatus for BLE-channel links and
     * removed for other channel types or by MSG_DISCONNECT with arg1 == 1; getMmaConnectedStatus
     * reports 0 for absent devices.
     */
    private ConcurrentHashMap<BluetoothDevice, Integer> mMaConnectedStatusMap = new ConcurrentHashMap<>();

    /**
     * Name of the preferences store that holds every per-device value in this class;
     * deleteUnbondedDevice clears it entirely or prunes unbonded addresses from it.
     */
    private static final String HEADSET_DEVICE_INFO = "DeviceIdCached";

    /**
     * Queried once in the constructor to set isSupportHidspatial.
     */
    private SpatialSoundWrapper spatialSoundWrapper = new SpatialSoundWrapper();
    /**
     * Shared by the HD audio success callback and MSG_GET_HD_AUDIO, so both the set result and the
     * queried status arrive under "hd_audio" plus the address.
     */
    private static final String CALLBACK_PREFIX_HD_AUDIO = "hd_audio";

    /**
     * Filled by initJoyoseGyroInterface through reflection; mIsSupportGameGyro gates every use and
     * is cleared on the first failed lookup or invoke.
     */
    private Class<?> mJoyoseManagerClass = null;
    private Method mSendGyroDataMethod = null;
    private boolean mIsSupportGameGyro = false;

    /**
     * Created together when a gyro packet arrives with no task running, and dropped by
     * disconnect_spatial_hid; a new Timer is made each start because a cancelled one cannot be
     * reused.
     */
    private SpatialDataTask mSpatialDataTask;
    private Timer timer;


    public boolean mGetVersionInfoRun = false;

    /**
     * Codes run contiguously from 100 to 155 because getMessageName indexes its name array with
     * code - 100; a new code needs its name appended there in the same position, and MSG_LAST
     * stays one past the last code.
     */
    public final int MSG_DELETE_LOCAL_CACHED = 100; //remove unbonded paired devices'local cache
    public final int MSG_LOCAL_CACHED = 101; //save headset local cache
    public final int MSG_CONNECT = 102;// connection
    public final int MSG_FETCH_STATUS = 103; //request status info
    public final int MSG_CHANGE_FUNKEY = 104;// set key map
    public final int MSG_CHANGE_PLAY = 105; //wearing notify
    public final int MSG_GET_INEAR_STATUS = 106; //get wearing state
    public final int MSG_START_OTA = 107; //start ota
    public final int MSG_QUIT = 108;
    public final int MSG_PARSE_AT_COMMAND = 109; //parser at command
    public final int MSG_STOP_DISCOVERY = 110; //stop discovery
    public final int MSG_CHANGE_ANC_LEVEL = 111; //set anc level
    public final int MSG_DISCONNECT = 112; //disconnect
    public final int MSG_TWSHEADSET_CLOUD = 113; //register observer for tws headset cloud data
    public final int MSG_LOCAL_OTA = 114; //start local ota
    public final int MSG_GET_DEVICE_INFOS = 115;//get device info
    public final int MSG_SET_DEVICE_MODE = 116;//set device config
    public final int MSG_START_TIMING = 117;//start timing
    public final int MSG_FITNESS_CHECK_CMD = 118;//start/stop fitness check
    public final int MSG_FETCH_ONLINE_VERSION_CMD = 119;//fetch online version,return online version
    public final int MSG_GET_TARGET_INFO = 120;// get target info
    public final int MSG_SET_FIND_DEVICE_CMD = 121; // device find device
    public final int MSG_CHANGE_ANC_MODE = 122; // anc mode

    public final int MSG_PENDDING_CAHNE_CODE = 123;
    public final int MSG_GET_DEVICE_CONFIG = 124; // get device config
    public final int MSG_SAVE_DEVICE_ANC_CONFIG = 125; // save device anc config
    public final int MSG_SAVE_DEVICE_BATTERY_CONFIG = 126; // save device battery config
    public final int MSG_INIT_CLOUD_PLUGIN = 127; // register receiver from plugin cloud part
    public final int MSG_SET_HD_AUDIO = 128; // Set high definition audio
    public final int MSG_GET_HD_AUDIO = 129; // Get high definition audio
    public final int MSG_GET_ALL_ADV_INFO = 130; // To get all the adv data
    public final int MSG_GET_ALL_FP_ADV_INFO = 131; // To get fast pair adv data
    public final int MSG_GET_ADV_INFO = 132; // To get adv data for specific type
    public final int MSG_GET_SCAN_RESPONSE_INFO = 133; // To get scan response data
    public final int MSG_NOTIFY_EARBUDS_BASIC_INFO = 134;
    public final int MSG_GET_EARBUDS_BASIC_INFO = 135; // To get earbuds basic info
    public final int MSG_SET_EARBUDS_NAME = 136; // To set earbuds name
    public final int MSG_NOTIFY_EARBUDS_NAME = 137; // To notify earbuds name
    public final int MSG_SET_DISABLE_RECONNECT = 138; // To set disable reconnection
    public final int MSG_MODIFY_ACCOUNT_KEY = 139; // To modify account key
    public final int MSG_NOTFY_ACCOUNT_KEY = 140; // To notifty account key
    public final int MSG_SET_LE_AUDIO_OPEN_STATUS = 141; // To set le audio open status
    public final int MSG_NOTIFY_LE_AUDIO_OPEN_STATUS = 142; // To notify le audio open status
    public final int MSG_SET_GYRO_STATUS = 143; // To set gyro open status
    public final int MSG_NOTIFY_GYRO_STATUS = 144; // To notify gyro open status
    public final int MSG_SET_NOISE_INDET_STATUS = 145; // To set noise indentification status
    public final int MSG_NOTIFY_NOISE_INDET_STATUS= 146; // To notify noise indentification status
    public final int MSG_DISABLE_CCCD = 147; // disable cccd
    public final int MSG_SET_HOT_WORD = 148; // To send hot word


    public final int SILENT_UPGRADE_STATUS_UPDATE = 149; // silent upgrade status

    public final int MSG_START_LE_SCAN = 150;
    public final int MSG_START_LE_SCAN_TIMEOUT = 151;

    public final int MSG_EARBUD_LOG_UPLOAD_FINISHED = 152; // Earbud log upload finished

    public final int MSG_UPDATE_CON_PARAMS = 153;//update con params

    public final int SILENT_UPGRADE_FALID = 154;

    public final int MSG_SYNC_TIME_TO_EARPHONE = 155;//sync time to earphone

    /**
     * One past the highest code; the name lookup bound in getMessageName is the same 156.
     */
    public final int MSG_LAST = 156;

    /**
     * A duration in milliseconds (20 s), not a message code; it equals the delay MSG_START_LE_SCAN
     * uses before posting MSG_START_LE_SCAN_TIMEOUT.
     */
    public final int MSG_SCAN_TIMEOUT = 20 * 1000;

    /**
     * Notification types compared in notifyDeviceConfig against the value built from packet bytes
     * 1 and 2; 0x21 is 33 and 0x22 is 34 in the decimal tests there.
     */
    public final int NOTIFY_TYPE_FITNESS_CHECK = 0x06;

    public final int NOTIFY_TYPE_ANC_LEVEL = 0x0B;

    public final int NOTIFY_TYPE_GYRO_DATA = 0x21;

    public final int NOTIFY_TYPE_NOISY_DATA = 0x22;

    /**
     * Last value from a type 15 (wind noise) notification, shared across devices; an ANC level
     * notification whose mode digits are 01 saves it through saveLastWindNoiseAncLevel.
     */
    private  String windNoiseAnc = "";

    private  String HeadSetOnLine = "fastConnectModule";

    private String mSignHeadsetCloud = "";

    /**
     * Constants used only by sentIgnorePairDilogIntent to build its bond broadcast and timestamp
     * setting.
     */
    private  final String ACTION_FAST_CONNECT_DEVICE_BOND =
            "miui.bluetooth.FAST_CONNECT_DEVICE_BOND";
    private final String FAST_CONNECT_SHOW_DIALOG = "fast_connect_show_dialog";
    private final String MASK_ADDR_COLON_DEFAULT = "00:00:00:00:00:00";
    private final String EXTRA_CURRENT_DEVICE = "FAST_CONNECT_CURRENT_DEVICE";
    private final String EXTRA_PEER_DEVICE = "FAST_CONNECT_PEER_DEVICE";
    private final String EXTRA_LEAUDIO_CONNECT = "LE_AUDIO_PAIR";

    /**
     * Set by initSpatialAdudio; together with isSupportHidspatial it decides whether gyro data
     * streams to the spatial HID and whether the real spatial type is broadcast.
     */
    private boolean isCloudSupportSpatial = false;
    private Object mSynchronizedTask = new Object();
    /**
     * True while a Timer is running; set by the gyro branch and cleared by the task on timeout or
     * by disconnect_spatial_hid.
     */
    private boolean isTaskStart = false;
    /**
     * Latest yaw, pitch and row floats in that order, read by SpatialDataTask under
     * mSynchronizedTask.
     */
    private float[] gyrodata = new float[3];
    /**
     * Static, so all instances of this handler share one count of milliseconds since the last gyro
     * packet, advanced in 30 ms steps.
     */
    private static int mTaskTimeCount = 0;
    /**
     * Idle time in milliseconds after which the spatial Timer stops itself; 12000 / 30 gives 400
     * ticks.
     */
    private final int RECEVIE_GYRO_TIMEOUT = 12000;
    private boolean isSupportHidspatial = false;

    /**
     * Success reports the numeric status to clients under the hd_audio key; errors are only
     * logged, so clients receive no callback when setting the sample rate fails.
     */
    private MiuiHDAudioSampleRate.ResultCallback hdAudioCallback = new MiuiHDAudioSampleRate.ResultCallback() {
        @Override
        public void functionSuccess(BluetoothDevice device, int codec, int status) {
            Log.d(TAG, "functionSuccess codec: " + codec + ", status: " + status);
            callbackAll(CALLBACK_PREFIX_HD_AUDIO + device.getAddress(), "" + status);
        }

        @Override
        public void functionError(BluetoothDevice device, int codec, int errorCode) {
            Log.d(TAG, "functionError , codec: " + codec + ", errorCode: " + errorCode);
        }
    };

    /**
     * Receives every response and notification from the MMA channel. Most battery, ANC and mode
     * updates are keyed by the EDR address from getEdrDeviceAddress, while several prefixed keys
     * (PICK_FREE, AUTO_ANC, SPATIAL_AUDIO, vendordata, Virtual_Surround_Sound) use
     * deviceExt.getAddress() directly.
     */
    private MmaInterface callbacks = new MmaInterface() {
        @Override
        public void connected(BluetoothDeviceExt deviceExt) {
            Log.d(TAG, "connected " + deviceExt);
            if (deviceExt != null) {
                Log.d(TAG, "try to get target info ");
                mMmaCommandTools.tryToGetTargetInfo(deviceExt);
                mMmaCommandTools.tryToGetRunInfo(deviceExt);
                String deviceId = getDeviceId(deviceExt.getAddress());
                mMmaCommandTools.getDeviceConfig(deviceExt, deviceId, "");
                String savedConfig = getSavedDeviceConfig(deviceExt.getAddress());
                if (!TextUtils.isEmpty(savedConfig)) {
                    Log.e(TAG, "get antilost");
                    mMmaCommandTools.getDeviceConfig(deviceExt, deviceId, savedConfig);
                }
            }
        }

        @Override
        public void disconnected(BluetoothDeviceExt deviceExt) {
            Log.d(TAG, "disconnected " + deviceExt);
            BluetoothDevice device = null;
            BluetoothDevice edrDevice;
            if (deviceExt != null) {
                if (deviceExt.getChannelType() == 0) {
                    device = deviceExt.getBleDevice();
                    edrDevice = getEdrDevice(deviceExt);
                } else {
                    device = deviceExt.getEdrDevice();
                    edrDevice = deviceExt.getEdrDevice();
                }
            } else {
                edrDevice = null;
            }
            if (deviceExt != null && device != null
                    && mBluetoothHeadsetService.mConnectedHfpDevice != null
                    && mBluetoothHeadsetService.mConnectedHfpDevice.contains(device)
                    && mBluetoothHeadsetService.mDevicelist != null
                    && mBluetoothHeadsetService.mDevicelist.containsKey(edrDevice)) {
                Log.d(TAG, "device disconnected, but a2dp not disconnect");
                mConnectManager.checkAndConnect(device, 65535, 65535);
            }
        }

        @Override
        public void connectFailed(BluetoothDevice device) {
            Log.e(TAG, "connected failed" + device);
            if (device != null) {
                callbackAll("MMA_CONNECTION_FAILED" + device.getAddress(), "");
            }
        }

        @Override
        public void getTargetInfoResponse(GetTargetInfoResponse response, BluetoothDeviceExt deviceExt) {
            if (response != null && deviceExt != null) {
                try {
                    int spatialAudioType = response.getSpatialAudioType();
                    int[] mulQuantity = response.getMulQuantity();
                    String vid = Integer.toHexString(response.getVendorID());
                    String pid = Integer.toHexString(response.getProductID());
                    Log.d(TAG, "VersionName and code: " + response.getVersionName() + "," + response.getVersionCode());
                    String deviceId = getDeviceId(deviceExt.getAddress());
                    if ("01011001".equals(deviceId) || "01011007".equals(deviceId) || "01011002".equals(deviceId)
                            || "01011003".equals(deviceId)) {
                        String silentConfig = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService,
                                HEADSET_DEVICE_INFO, SILENT_OTA_CONFIG + deviceExt.getAddress());
                        if ("1.0.7.2".equals(response.getVersionName())) {
                            if ("".equals(silentConfig)) {
                                Log.d(TAG, "set silent ota forced");
                                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService,
                                        deviceExt.getAddress(), HEADSET_DEVICE_INFO, SILENT_OTA_CONFIG, "forced");
                            }
                        } else if ("forced".equals(silentConfig)) {
                            Log.d(TAG, "forced silent ota done, update pref status");
                            MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService,
                                    deviceExt.getAddress(), HEADSET_DEVICE_INFO, SILENT_OTA_CONFIG, "false");
                        }
                    }
                    // Only a three-element battery array is used. The 16-field status reads
                    // left,right,box, then code+name, vid, pid, the name without dots and nine
                    // empty fields; vid and pid come from Integer.toHexString, so 0x0A12 becomes
                    // "a12" in lowercase without leading zeros.
                    if (mulQuantity != null && mulQuantity.length == 3) {
                        saveLastBattery(mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2],
                                getEdrDevice(deviceExt), false);
                        if (mBluetoothHeadsetService.mCallbacks != null
                                && mBluetoothHeadsetService.mCallbacks.size() != 0) {
                            callbackAll(getEdrDeviceAddress(deviceExt),
                                    "" + mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2] + ","
                                    + response.getVersionCode() + "+" + response.getVersionName()
                                    + "," + vid + "," + pid + ","
                                    + response.getVersionName().replace(".", "") + ",,,,,,,,,");
                        }
                    }
                    // The notification refresh uses the same layout as the client status but puts
                    // only the version name, without the code, in field 3.
                    if (mulQuantity != null && mulQuantity.length == 3) {
                        mBluetoothHeadsetService.mMiuiHeadsetNotificationCallback.refreshStatus(deviceExt,
                                mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2] + ","
                                + response.getVersionName() + "," + vid + "," + pid + ","
                                + response.getVersionName().replace(".", "") + ",,,,,,,,,");
                    }
                    // Clients get "spatialType,virtualSurroundType" under SPACE_SOUND_SURPPORT
                    // plus the address, whatever the spatial type's value.
                    if (response != null) {
                        callbackAll("SPACE_SOUND_SURPPORT" + deviceExt.getAddress(),
                                response.getSpatialAudioType() + "," + response.getVirtualSurroundType());
                    }
                    // A negative spatial type sends no broadcast. Otherwise the reported type goes
                    // out only when both cloud and HID spatial flags are set, which also creates
                    // the spatial HID; in every other case the extra is the fixed value 3.
                    if (spatialAudioType >= 0) {
                        Log.d(TAG, "GetspatialAudioType: " + spatialAudioType);
                        Intent intent = new Intent(SPATIAL_AUDIO_DEVICE_CONNECT_ACTION);
                        if (isCloudSupportSpatial && isSupportHidspatial) {
                            intent.putExtra("spatialAudioType", spatialAudioType);
                            connect_spatial_hid(deviceExt.getAddress());
                        } else {
                            intent.putExtra("spatialAudioType", 3);
                        }
                        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, deviceExt.getEdrDevice());
                        intent.addFlags(BluetoothReflect.getReceiveBackgroundFlag(intent));
                        mBluetoothHeadsetService.sendBroadcast(intent);
                    }
                    saveVersionCodeToLocal(getEdrDeviceAddress(deviceExt), response.getVersionCode(),
                            response.getVersionName() + "+" + vid + "+" + pid);
                } catch (Exception e) {
                    Log.e(TAG, "error " + e);
                }
            }
        }

        @Override
        public void getRunInfoResponse(GetDeviceRunInfoResponse response, BluetoothDeviceExt deviceExt) {
            try {
                if (response != null && deviceExt != null
                        && mBluetoothHeadsetService.mCallbacks != null
                        && mBluetoothHeadsetService.mCallbacks.size() > 0) {
                    response.getAncStatus();
                    int autoPlayStatus = response.getAutoPlayStatus();
                    if (autoPlayStatus != -1) {
                        boolean autoPlay = autoPlayStatus == 0;
                        // Eight leading commas put autoplay in field 8 (zero-based) of the
                        // 16-field status.
                        callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,,," + autoPlay + ",,,,,,,");
                    }
                    byte[] vendorData = response.getVendorData();
                    if (vendorData != null) {
                        callbackAll("vendordata" + deviceExt.getAddress(), byteArrayToHexStr(vendorData));
                    }
                    saveTwsState(getEdrDevice(deviceExt), "" + response.getTwsMaster2slave());
                }
            } catch (Exception e) {
                Log.e(TAG, "error " + e);
            }
        }

        @Override
        public void reportDeviceStatusResponse(ReportDeviceStatusParam param, BluetoothDeviceExt deviceExt) {
            if (param != null && deviceExt != null) {
                try {
                    int[] mulQuantity = param.getMulQuantity();
                    if (mulQuantity != null && mulQuantity.length == 3) {
                        callbackAll(getEdrDeviceAddress(deviceExt),
                                mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2] + ",+,,,,,,,,,,,,");
                        saveLastBattery(mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2],
                                getEdrDevice(deviceExt), false);
                    }
                    if (mulQuantity != null && mulQuantity.length == 3) {
                        mBluetoothHeadsetService.mMiuiHeadsetNotificationCallback.refreshStatus(deviceExt,
                                mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2] + ",+,,,,,,,,,,,,");
                    }
                    // saveTwsState runs only with clients present because it also sends a TWSSTATE
                    // callback on change.
                    if (mBluetoothHeadsetService.mCallbacks != null
                            && mBluetoothHeadsetService.mCallbacks.size() != 0) {
                        saveTwsState(getEdrDevice(deviceExt), "" + param.getTwsStatus());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getOnemoreConfigure(OneMoreGetDeviceInfoResponse response, BluetoothDeviceExt deviceExt) {
            try {
                if (response != null && deviceExt != null
                        && mBluetoothHeadsetService.mCallbacks != null
                        && mBluetoothHeadsetService.mCallbacks.size() != 0) {
                    boolean autoPlay = response.getbAutoPlay() == 0;
                    callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,,,," + autoPlay + ",,,,,,,");
                }
            } catch (Exception e) {
                Log.e(TAG, "error " + e);
            }
        }

        @Override
        public void runningInfoUpdateAnc(int mode, BluetoothDeviceExt deviceExt) {
            Log.d(TAG, "runningInfoUpdateAnc mode " + mode);
            if (deviceExt != null) {
                try {
                    callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,," + mode + ",,,,,,,,");
                } catch (Exception e) {
                    Log.e(TAG, "error " + e);
                }
            }
        }

        @Override
        public void responseAudioMode(String value, BluetoothDeviceExt deviceExt) {
            try {
                if (deviceExt != null && !TextUtils.isEmpty(value)) {
                    callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,,,,,," + value + ",,,,");
                }
            } catch (Exception e) {
                Log.e(TAG, "aidl callback " + e);
            }
        }

        @Override
        public void responseKeyMode(String value, BluetoothDeviceExt deviceExt) {
            try {
                if (deviceExt != null && !TextUtils.isEmpty(value)) {
                    callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,,,,,,," + value + ",,,");
                }
            } catch (Exception e) {
                Log.e(TAG, "aidl callback " + e);
            }
        }

        @Override
        public void responseAutoAskMode(String value, BluetoothDeviceExt deviceExt) {
            try {
                if (deviceExt != null && !TextUtils.isEmpty(value)) {
                    callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,,,,,,,," + value + ",,");
                }
            } catch (Exception e) {
                Log.e(TAG, "aidl callback " + e);
            }
        }

        @Override
        public void responseMultiConnectMode(String value, BluetoothDeviceExt deviceExt) {
            try {
                if (deviceExt != null && !TextUtils.isEmpty(value)) {
                    callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,,,,,,,,," + value + ",");
                }
            } catch (Exception e) {
                Log.e(TAG, "aidl callback " + e);
            }
        }

        @Override
        public void responseANCListMode(String value, BluetoothDeviceExt deviceExt) {
            try {
                if (deviceExt != null && !TextUtils.isEmpty(value)) {
                    callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,,,," + value + ",,,,,,");
                }
            } catch (Exception e) {
                Log.e(TAG, "aidl callback " + e);
            }
        }

        @Override
        public void responseAncLevelMode(String value, BluetoothDeviceExt deviceExt) {
            try {
                if (deviceExt != null && !TextUtils.isEmpty(value)) {
                    Log.v(TAG, "deviceId: " + getDeviceId(getEdrDeviceAddress(deviceExt))
                            + " addr:" + getEdrDeviceAddress(deviceExt) + "save anc level " + value);
                    saveLastAncLevel(value, getEdrDeviceAddress(deviceExt));
                    callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,," + value + ",,,,,,,,");
                    Log.e(TAG, "aresponseAncLevelMod: " + value);
                }
            } catch (Exception e) {
                Log.e(TAG, "aidl callback " + e);
            }
        }

        // little-endian int at offset
        private int BytetoInt(byte[] bytes, int offset) {
            // Each shifted byte is masked to its own 8 bits so sign extension of a negative byte
            // cannot spill into higher positions; bytes 00 00 80 3F at the offset give 0x3F800000.
            int value = (bytes[offset + 3] << 24) & 0xff000000
                    | (bytes[offset + 2] << 16) & 0xff0000
                    | (bytes[offset + 1] << 8) & 0xff00;
            return bytes[offset] & 0xff | value;
        }

        // Reinterprets the 32 bits as an IEEE 754 float, so the example bytes 00 00 80 3F give
        // 1.0f; offset + 3 must lie within the array, otherwise the index exception reaches the
        // caller's catch.
        private float ByteToFloat(byte[] bytes, int offset) {
            return Float.intBitsToFloat(BytetoInt(bytes, offset));
        }

        @Override
        public void responseAncWindNoiseLevel(String value, BluetoothDeviceExt deviceExt) {
            try {
                if (deviceExt != null && !TextUtils.isEmpty(value)) {
                    callbackAll("WIND_NOISE" + getEdrDeviceAddress(deviceExt), value);
                    Log.d(TAG, "wind noise aresponseAncLevelMod: " + value);
                }
            } catch (Exception e) {
                Log.e(TAG, "aidl callback " + e);
            }
        }

        @Override
        public void responseVirtualSurroundSound(String value, BluetoothDeviceExt deviceExt) {
            try {
                if (deviceExt != null && !TextUtils.isEmpty(value)) {
                    callbackAll("Virtual_Surround_Sound" + deviceExt.getAddress(), value);
                }
            } catch (Exception e) {
                Log.e(TAG, "aidl callback " + e);
            }
        }

        @Override
        public void notifyDeviceConfig(byte[] data, BluetoothDeviceExt deviceExt) {
            if (deviceExt != null && data != null) {
                try {
                    int notifyType = CHexConver.bytesToInt(data[1], data[2]);
                    if (notifyType == NOTIFY_TYPE_FITNESS_CHECK) {
                        String value = CHexConver.byte2HexStr(data, data.length).substring(6);
                        Log.d(TAG, "NOTIFY_TYPE_FITNESS_CHECK value=" + value);
                        callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,,,,,,,,,," + value);
                    } else if (notifyType == NOTIFY_TYPE_ANC_LEVEL) {
                        String value = CHexConver.byte2HexStr(data, data.length).substring(6);
                        Log.d(TAG, "NOTIFY_TYPE_ANC_LEVEL value=" + value);
                        saveLastAncLevel(value, getEdrDeviceAddress(deviceExt));
                        callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,," + value + ",,,,,,,,");
                        // The wind-noise level is saved only for mode digits 01, using the value
                        // last seen in a type 15 packet from any device.
                        if (!TextUtils.isEmpty(value) && value.startsWith("01")) {
                            saveLastWindNoiseAncLevel(windNoiseAnc, getEdrDeviceAddress(deviceExt));
                        }
                        // Sent after saveLastAncLevel, so a four-character level is already part
                        // of the "anc|levels|battery|windnoise" string.
                        callbackAll("FIRST_INFOS" + getEdrDeviceAddress(deviceExt),
                                getCachedInfos(getEdrDeviceAddress(deviceExt)));
                    } else if (notifyType == 9) {
                        String value = CHexConver.byte2HexStr(data, data.length).substring(6);
                        Log.d(TAG, "SET_FIND_DEVICE_CMD value=" + value);
                        callbackAll(getEdrDeviceAddress(deviceExt), ",,,,,,,,,," + value + ",,,,,");
                    } else if (notifyType == NOTIFY_TYPE_GYRO_DATA) {
                        // Floats at offsets 4, 8 and 12 become "yaw=..;pitch=..;row=..;", the
                        // string used for audio parameters and for sendGyroDataToJoyose.
                        String gyroParams = "yaw=" + ByteToFloat(data, 4) + ";pitch=" + ByteToFloat(data, 8)
                                + ";row=" + ByteToFloat(data, 12) + ";";
                        // With HID spatial support the floats feed the timer task, and only when
                        // cloud spatial is also enabled; without HID support they are pushed as
                        // audio parameters. The string is offered to sendGyroDataToJoyose in both
                        // cases.
                        if (isSupportHidspatial) {
                            if (isCloudSupportSpatial) {
                                synchronized (mSynchronizedTask) {
                                    gyrodata[0] = ByteToFloat(data, 4);
                                    gyrodata[1] = ByteToFloat(data, 8);
                                    gyrodata[2] = ByteToFloat(data, 12);
                                    mTaskTimeCount = 0;
                                }
                                // Only a packet that finds no task running creates a Timer; later
                                // packets just refresh gyrodata and the count while the task sends
                                // the latest triple every 30 ms, starting with no delay.
                                if (!isTaskStart) {
                                    Log.d(TAG, "start timer task");
                                    timer = new Timer();
                                    mSpatialDataTask = new SpatialDataTask();
                                    // An address with six colon-separated hex pairs becomes "0x"
                                    // followed by twelve hex digits, the same format
                                    // connect_spatial_hid passes to createSpatialHid.
                                    mSpatialDataTask.hidaddr = "0x"
                                            + getEdrDeviceAddress(deviceExt).replaceAll(":", "");
                                    timer.schedule(mSpatialDataTask, 0L, 30L);
                                    isTaskStart = true;
                                }
                            }
                        } else {
                            mAudioManager.setParameters(gyroParams);
                        }
                        sendGyroDataToJoyose(gyroParams);
                    } else if (notifyType == NOTIFY_TYPE_NOISY_DATA) {
                        // Each noise packet starts a foreground service in a fixed package with
                        // the denoise flag, the current time and the level.
                        Log.d(TAG, "NOTIFY_TYPE_NOISY_DATA value=" + CHexConver.byte2HexStr(data, data.length));
                        Intent intent = new Intent();
                        intent.setAction("com.miui.misound.hearingprotection.MonitorNoise");
                        intent.setPackage("com.miui.misound");
                        intent.putExtra("noiseReduceSupport", mmSupportDenoise);
                        intent.putExtra("detectNoiseTime", System.currentTimeMillis());
                        // The level is the float at offset 3 truncated toward zero by the int
                        // cast, e.g. 63.8 becomes 63.
                        intent.putExtra("noiseDecibel", (int) ByteToFloat(data, 3));
                        mBluetoothHeadsetService.startForegroundService(intent);
                    } else if (notifyType == 15) {
                        String value = CHexConver.byte2HexStr(data, data.length).substring(6);
                        Log.d(TAG, "ANC_WIND_NOISE_MODE value=" + value);
                        callbackAll("WIND_NOISE" + getEdrDeviceAddress(deviceExt), value);
                        windNoiseAnc = value;
                    } else if (notifyType == 13) {
                        String hex = CHexConver.byte2HexStr(data, data.length);
                        Log.d(TAG, "Intelligentpickfree value=" + hex);
                        String value = hex.substring(6);
                        callbackAll(PICK_FREE + deviceExt.getAddress(), value);
                    } else if (notifyType == 37) {
                        String hex = CHexConver.byte2HexStr(data, data.length);
                        Log.d(TAG, "AUTOANCSTATE value=" + hex);
                        String value = hex.substring(6);
                        callbackAll(AUTO_ANC + deviceExt.getAddress(), value);
                    } else if (notifyType == 30) {
                        String hex = CHexConver.byte2HexStr(data, data.length);
                        Log.d(TAG, "SPACE_SOUND_STATE value = " + hex);
                        String value = hex.substring(6);
                        saveSpatialAudioState(value, deviceExt.getAddress());
                        callbackAll(SPATIAL_AUDIO + deviceExt.getAddress(), value);
                    } else if (notifyType == 28) {
                        String value = CHexConver.byte2HexStr(data, data.length).substring(6);
                        Log.d(TAG, "eroslc3 SET_LE_AUDIO_STATE value = " + value);
                        QcomLeAudioManager.get(mBluetoothHeadsetService, FragmentHandler.this)
                                .enableLeAudio(deviceExt.getEdrDevice(), value.equals("01"));
                    } else if (notifyType == 12) {
                        String value = CHexConver.byte2HexStr(data, data.length);
                        Log.d(TAG, "anti_lost value = " + value + " " + deviceExt.getEdrDevice());
                        saveAntiLost(value, deviceExt.getEdrDevice());
                    } else if (notifyType >= 16 && notifyType <= 32) {
                        int length = data.length - 3;
                        byte[] payload = new byte[length];
                        System.arraycopy(data, 3, payload, 0, length);
                        String command;
                        // A first byte of 0xFF (read as -1) sends the payload as hex; any other
                        // first byte decodes it as characters. The text is then split on commas
                        // and rebroadcast as a vendor-specific headset event with company id 911
                        // and command type 2 for the EDR device.
                        if (payload[0] == -1) {
                            command = CHexConver.byte2HexStr(payload, length);
                        } else {
                            command = bytesToAscStr(payload);
                        }
                        Object[] args = generateArgsByCommand(command);
                        Log.d(TAG, "mma command is " + notifyType + "data " + command + " "
                                + String.valueOf(getEdrDevice(deviceExt)));
                        usrBroadcastVendorSpecificEventIntent("+XIAOMI", 911, 2, args, getEdrDevice(deviceExt));
                    } else if (notifyType == 49) {
                        int length = data.length - 3;
                        byte[] payload = new byte[length];
                        System.arraycopy(data, 3, payload, 0, length);
                        Log.d(TAG, "Voice Recognition Mode " + CHexConver.byte2HexStr(payload, length));
                        BluetoothDevice bleDevice;
                        if (deviceExt.getChannelType() == 0) {
                            bleDevice = deviceExt.getBleDevice();
                        } else {
                            bleDevice = null;
                        }
                        // The BLE device is passed only for channel type 0; other links pass null
                        // to the service.
                        if (payload[7] == 1) {
                            mBluetoothHeadsetService.startVoiceRecognition(bleDevice);
                        } else {
                            mBluetoothHeadsetService.stopVoiceRecognition(bleDevice);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "aidl callback " + e);
                }
            }
        }

        @Override
        public void commonCommad(int type, Object value, Object device) {
            BluetoothDeviceExt deviceExt = null;
            try {
                String strValue = "";
                if (device != null && value != null) {
                    deviceExt = (BluetoothDeviceExt) device;
                    strValue = (String) value;
                }
                if (deviceExt != null && !TextUtils.isEmpty(strValue)) {
                    Log.d(TAG, "commonCommad, type: " + type + ", value=" + strValue);
                    String prefix;
                    if (type == 1) {
                        prefix = PICK_FREE;
                    } else if (type == 2) {
                        prefix = AUTO_ANC;
                    } else if (type == 3) {
                        setSpatialAudioState(strValue, deviceExt);
                        prefix = SPATIAL_AUDIO;
                    } else if (type == 4) {
                        prefix = SILENT_UPGRADE;
                    } else if (type == 12) {
                        BluetoothDevice antiLostDevice = deviceExt.getChannelType() == 0 ? deviceExt.getBleDevice()
                                : deviceExt.getEdrDevice();
                        // The six zeros fill the header position that saveAntiLost removes with
                        // substring(6), so this value is parsed the same way as a type 12
                        // notification.
                        saveAntiLost("000000" + value, antiLostDevice);
                        return;
                    } else {
                        // Unlisted types are reported with the type number in the key, e.g. type 7
                        // gives "getcommonconfig7:" followed by the address.
                        prefix = GETCOMMONCONFIG + type + ":";
                    }
                    callbackAll(prefix + deviceExt.getAddress(), strValue);
                }
            } catch (Exception e) {
                Log.e(TAG, "aidl callback " + e);
            }
        }

        @Override
        public void setMMAConnectedStatus(BluetoothDeviceExt deviceExt, int status) {
            BluetoothDevice device = getEdrDevice(deviceExt);
            if (deviceExt != null && deviceExt.getChannelType() == 0) {
                if (mMaConnectedStatusMap != null && device != null) {
                    if (!mMaConnectedStatusMap.containsKey(device)) {
                        mMaConnectedStatusMap.put(device, status);
                    } else if (mMaConnectedStatusMap.get(device).intValue() != status) {
                        mMaConnectedStatusMap.replace(device, status);
                    }
                }
            } else if (mMaConnectedStatusMap.containsKey(device)) {
                mMaConnectedStatusMap.remove(device);
            }
        }

        @Override
        public void commonCommad(int type, int value, Object device) {}

        @Override
        public void commonCommad(int type, Object device) {}

        @Override
        public void commonCommad(int type, byte[] value, Object device) {}
    };



    /**
     * isSupportHidspatial is read before initSpatialAdudio because that method sets
     * isCloudSupportSpatial only when HID support is already known; the content resolver comes
     * from the service, so service must be non-null.
     */
    public FragmentHandler(
            Looper looper, BluetoothHeadsetServicePlugin service,
            BluetoothAdapter adapter,
            AudioManager audioManager) {
        super(looper);
        mBluetoothHeadsetService = service;
        mBluetoothAdapter = adapter;
        mAudioManager = audioManager;
        mResolver = mBluetoothHeadsetService.getContentResolver();

        isSupportHidspatial = spatialSoundWrapper.isSupportHidSpatial();
        initSpatialAdudio();
        initJoyoseGyroInterface();
    }

    /**
     * Used only for logging; the array order must match the MSG_ codes, e.g. 143 gives index 43,
     * "MSG_SET_GYRO_STATUS".
     */
    private String getMessageName(int code) {
        String msg[]={
                "MSG_DELETE_LOCAL_CACHED",
                "MSG_LOCAL_CACHED",
                "MSG_CONNECT",
                "MSG_FETCH_STATUS",
                "MSG_CHANGE_FUNKEY",
                "MSG_CHANGE_PLAY",
                "MSG_GET_INEAR_STATUS",
                "MSG_START_OTA",
                "MSG_QUIT",
                "MSG_PARSE_AT_COMMAND",
                "MSG_STOP_DISCOVERY",
                "MSG_CHANGE_ANC_LEVEL",
                "MSG_DISCONNECT",
                "MSG_TWSHEADSET_CLOUD",
                "MSG_LOCAL_OTA",
                "MSG_GET_DEVICE_INFOS",
                "MSG_SET_DEVICE_MODE",
                "MSG_START_TIMING",
                "MSG_FITNESS_CHECK_CMD",
                "MSG_FETCH_ONLINE_VERSION_CMD",
                "MSG_GET_TARGET_INFO",
                "MSG_SET_FIND_DEVICE_CMD",
                "MSG_CHANGE_ANC_MODE",
                "MSG_PENDDING_CAHNE_CODE",
                "MSG_GET_DEVICE_CONFIG",
                "MSG_SAVE_DEVICE_ANC_CONFIG ",
                "MSG_SAVE_DEVICE_BATTERY_CONFIG",
                "MSG_INIT_CLOUD_PLUGIN",
                "MSG_SET_HD_AUDIO",
                "MSG_GET_HD_AUDIO",
                "MSG_GET_ALL_ADV_INFO",
                "MSG_GET_ALL_FP_ADV_INFO",
                "MSG_GET_ADV_INFO",
                "MSG_GET_SCAN_RESPONSE_INFO",
                "MSG_NOTIFY_EARBUDS_BASIC_INFO",
                "MSG_GET_EARBUDS_BASIC_INFO",
                "MSG_SET_EARBUDS_NAME",
                "MSG_NOTIFY_EARBUDS_NAME",
                "MSG_SET_DISABLE_RECONNECT",
                "MSG_MODIFY_ACCOUNT_KEY",
                "MSG_NOTFY_ACCOUNT_KEY",
                "MSG_SET_LE_AUDIO_OPEN_STATUS",
                "MSG_NOTIFY_LE_AUDIO_OPEN_STATUS",
                "MSG_SET_GYRO_STATUS",
                "MSG_NOTIFY_GYRO_STATUS",
                "MSG_SET_NOISE_INDET_STATUS",
                "MSG_NOTIFY_NOISE_INDET_STATUS",
                "MSG_DISABLE_CCCD",
                "MSG_SET_HOT_WORD",
                "SILENT_UPGRADE_STATUS_UPDATE",
                "MSG_START_LE_SCAN",
                "MSG_START_LE_SCAN_TIMEOUT",
                "MSG_EARBUD_LOG_UPLOAD_FINISHED",
                "MSG_UPDATE_CON_PARAMS",
                "SILENT_UPGRADE_FALID",
                "MSG_SYNC_TIME_TO_EARPHONE"
        };
        // Codes outside 100–155 produce "error code N" instead of an index exception.
        if(code < 156 && code >= 100) {
            return msg[code-100];
        } else {
            return "error code " + code;
        }
    }

    /**
     * Reads the global setting enableSpatialAudio; a missing value counts as enabled.
     */
    private void initSpatialAdudio() {
        try {
            SpatialSoundWrapper spatialSoundWrapper = new SpatialSoundWrapper();
            String result =  Settings.Global.getString(mBluetoothHeadsetService.getContentResolver(), "enableSpatialAudio");
            // null or any value other than "false" turns cloud spatial support on, but only when
            // isSupportHidspatial is already true.
            if(result == null || !result.equals("false")) {
                if(isSupportHidspatial)
                    isCloudSupportSpatial = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
    }

    // Finds dest from fromIndex, skipping over quoted sections
    private int findChar(char dest, String text, int fromIndex) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Empty text returns 0 rather than its length, but generateArgsByCommand never passes
        // empty text. Example: for a,"b,c",d starting at index 2, the quote at 2 jumps to its
        // partner at 6 and the comma at 7 is returned.
        for (int i = fromIndex; i < text.length(); i++) {
            char c = text.charAt(i);
            // An unmatched opening quote stops the scan, and the text length is returned as if no
            // separator existed.
            if (c == '"') {
                int ends = text.indexOf('"', ++i);
                if (ends == -1) {
                    break;
                }
                i = ends;
            } else if (c == dest) {
                return i;
            }
        }
        return text.length();
    }

    /**
     * Splits a command into comma-separated arguments: each piece becomes an Integer when new
     * Integer accepts it, otherwise it stays a String with any quotes intact. Returns null for
     * empty input.
     */
    private Object[] generateArgsByCommand(String data) {
        int begin=0;
        int end=0;
        ArrayList<Object> args= null;
        if (TextUtils.isEmpty(data)){
            return null;
        }
        args =new ArrayList<Object>();
        // The loop runs while begin <= length, so a trailing comma adds a final empty String:
        // "1,2," gives [1, 2, ""], while "1,2" gives [1, 2].
        while(begin<=data.length()){
            end=findChar(',', data, begin);
            String result=data.substring(begin,end);
            try {
                args.add(new Integer(result));
            } catch (NumberFormatException e) {
                args.add(result);
            }
            begin=end+1;
        }
        return args.toArray();
    }

    /**
     * Turns each byte into one character for the range-16–32 notifications whose first payload
     * byte is not 0xFF.
     */
    private String bytesToAscStr(byte[] mValue) {
        if (mValue == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // Each byte is widened with sign extension, so ASCII bytes map one to one; a byte of 0x80
        // or above becomes a negative int, which Character.toChars rejects with
        // IllegalArgumentException, caught by notifyDeviceConfig.
        for (int value : mValue) {
            builder.append(Character.toChars(value));
        }
        return builder.toString();
    }

    /**
     * Builds the platform's vendor-specific headset event for device; a null device drops the
     * event, and the broadcast goes to all users but only to receivers holding BLUETOOTH_PERM.
     */
    private void usrBroadcastVendorSpecificEventIntent(String command,
                                                       int companyId, int commandType, Object[] arguments, BluetoothDevice device) {
        if (device == null) return;
        Intent intent = new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        intent.putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, command);
        intent.putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE,
                commandType);

        intent.putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, arguments);

        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // The category is the company-id category constant plus "." and the id, e.g. 911 appends
        // ".911", so only receivers registered for that company id get it.
        intent.addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY
                + "." + Integer.toString(companyId));
        mBluetoothHeadsetService.sendBroadcastAsUser(intent, InflectHelper.UserHandle_ALL(),
                BLUETOOTH_PERM);
    }

    /**
     * Maps an LE device to its paired primary device using the pair preference, which holds two
     * addresses joined by ";". With stored "P;L" and leDev L the device for P is returned; "L;L",
     * a one-address entry, a missing entry or an exception all return leDev unchanged.
     */
    public static BluetoothDevice getPrimaryDevice(BluetoothDevice leDev, Context ctx) {
        if (leDev == null || ctx == null) {
            return leDev;
        }
        try {
            String pairDevice = MiuiSharedPreferencesUtils.getPairDevice(leDev, ctx, HEADSET_DEVICE_INFO);
            if (!TextUtils.isEmpty(pairDevice)) {
                String[] addresses = pairDevice.split(";");
                // Both entries must be non-empty, leDev must be the second one, and the two must
                // differ before the first is used.
                if (addresses != null && addresses.length == 2 && !TextUtils.isEmpty(addresses[0]) && !TextUtils.isEmpty(addresses[1])
                        && leDev.getAddress().equals(addresses[1]) && !addresses[0].equals(addresses[1])) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    return adapter.getRemoteDevice(addresses[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return leDev;
    }


    /**
     * buff is a hex string with a six-digit header; the rest is applied to the primary device: its
     * first byte goes to setDeviceInEarOrBoxStateInfo and checkHeadsetState, and selected bits may
     * start a silent-upgrade check. Strings of six digits or fewer are ignored.
     */
    private void saveAntiLost(String buff, BluetoothDevice dev) {
        try {
            if (mBluetoothHeadsetService == null || TextUtils.isEmpty(buff) || buff.length() <= 6) return;
            BluetoothDevice primaryDev = FragmentHandler.getPrimaryDevice(dev, mBluetoothHeadsetService);
            // substring(6) drops the three-byte header that both notification type 12 and the type
            // 12 common command carry.
            String value = buff.substring(6);

            byte[] bytes = BluetoothHeadsetServicePlugin.hexToByteArray(value);
            if (bytes == null || mBluetoothHeadsetService == null || primaryDev == null) return;
            mBluetoothHeadsetService.setDeviceInEarOrBoxStateInfo(primaryDev, bytes[0]);
            mBluetoothHeadsetService.checkHeadsetState(primaryDev, bytes[0]);

            // The bits are tested on the whole remaining hex parsed as one number; for the
            // one-byte value "13" (binary 10011) bits 0, 1 and 4 are set, while for "03" bit 4 is
            // clear.
            int intValue = Integer.parseInt(value, 16);
            boolean state1 = ((intValue & (1 << 4)) != 0);
            boolean inEar = ((intValue & (1 << 0)) != 0);
            boolean inCase = ((intValue & (1 << 1)) != 0);

            // checkSilentUpgrade runs only when all three tested bits are set, e.g. for "13" but
            // not "03".
            if (state1 && inEar && inCase) {
                mBluetoothHeadsetService.checkSilentUpgrade(primaryDev.getAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null until handleMessage has created the ConnectManager, or when no MMA link exists
     * for the address.
     */
    public BluetoothDeviceExt getMmaDevice(BluetoothDevice dev){
        if (dev != null && mConnectManager != null){
            return mConnectManager.getDeviceExtByAddress(dev.getAddress());
        }
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Until the MMA service exists every message is logged and discarded, including ones
            // that only touch preferences or settings; the first message after it starts creates
            // the ConnectManager with the shared callbacks.
            if (mConnectManager == null) {
                if (MiuiMMAService.getMMAService() == null) {
                    Log.e(TAG, "service has not start up");
                    return;
                }
                mConnectManager = new ConnectManager(callbacks);
            }
            if (mConnectManager == null) {
                Log.e(TAG, "error no connection Manager");
                return;
            }
            // MmaCommandTools needs the engine from ConnectManager, so it is built after it and
            // only once.
            if (mMmaCommandTools == null) {
                mMmaCommandTools = new MmaCommandTools(mConnectManager.getBluetoothEngineImpl(), callbacks, mBluetoothHeadsetService);
            }

            // The HD audio helper is kept on the service, so it is created on first need and
            // reused across messages.
            MiuiHDAudioSampleRate hdAudioSampleRate = mBluetoothHeadsetService.getHDAudioSampleRate();
            if (hdAudioSampleRate == null) {
                mBluetoothHeadsetService.setHDAudioSampleRate(new MiuiHDAudioSampleRate());
                hdAudioSampleRate = mBluetoothHeadsetService.getHDAudioSampleRate();
            }

            BluetoothDevice device = null;
            // msg.obj's type depends on msg.what: CachedFeature, VersionInfo, CommonCommand or
            // OnlineDeviceInfo for the listed codes, a bare BluetoothDevice for the rest; an obj
            // of another type throws ClassCastException into the outer catch.
            if(msg.what == MSG_DELETE_LOCAL_CACHED){
                Log.d(TAG, "MSG_DELETE_LOCAL_CACHED has no device");
            } else if (msg.what == MSG_LOCAL_CACHED) {
                device = ((CachedFeature)msg.obj).mDevice;
            } else if (msg.what == MSG_START_OTA) {
                device = ((VersionInfo)msg.obj).mDevice;
            } else if (msg.what == MSG_SET_DEVICE_MODE || msg.what == MSG_GET_DEVICE_CONFIG) {
                device = ((CommonCommand)msg.obj).mDevice;
            } else if (msg.what == MSG_FETCH_ONLINE_VERSION_CMD) {
                device = ((OnlineDeviceInfo)msg.obj).mDevice;
            } else if (msgIsExtraMmaCommand(msg.what)) {
                device = ((CommonCommand)msg.obj).mDevice;
            } else if(msg.what != MSG_START_OTA) {
                device = (BluetoothDevice)msg.obj;
            }
            BluetoothDeviceExt deviceExt = null;
            if (device != null && mConnectManager != null)
                deviceExt = mConnectManager.getDeviceExtByAddress(device.getAddress()); // maybe null
            Log.d(TAG, "receiver " + getMessageName(msg.what));
            // Handled before the switch; any other queued copies are removed first, so requests
            // posted after this one but not yet handled are discarded.
            if (msg.what == MSG_SET_LE_AUDIO_OPEN_STATUS
                    && device != null) {
                removeMessages(MSG_SET_LE_AUDIO_OPEN_STATUS);
                mMmaCommandTools.sendAtCmdToDevice(((CommonCommand)msg.obj).mCommandType,
                        ((CommonCommand)msg.obj).mParaments,
                        mConnectManager.getDeviceExtByAddress(device));
            } else {
                switch (msg.what) {
                    case MSG_LOCAL_CACHED:
                        saveSupportHeadset(device, ((CachedFeature)msg.obj).mFeature);
                        break;
                    case MSG_DELETE_LOCAL_CACHED:
                        deleteUnbondedDevice();
                        break;
                    // When the device has a saved id and supports close-box silent upgrade, any
                    // running upgrade controller for it is torn down before reconnecting.
                    case MSG_CONNECT:
                        if (device != null && !TextUtils.isEmpty(getDeviceId(device.getAddress())) &&
                            mBluetoothHeadsetService.supportCloseBoxSilentUpgrade(device.getAddress())){
                            removeSilentUpgradeController(device.getAddress());
                        }
                        // MMA connects only when HFP is connected or the LE audio state manager
                        // reports MMA over BLE for this device; arg1 and arg2 go to
                        // checkAndConnect unchanged.
                        if ((mBluetoothHeadsetService != null && mBluetoothHeadsetService.hfpConnected(device))  ||
                            (mBluetoothHeadsetService.mMiuiLeAudioStateManager != null && mBluetoothHeadsetService.mMiuiLeAudioStateManager.getMmaConnectedOverBle(device))){
                            mConnectManager.checkAndConnect(device, msg.arg1, msg.arg2);
                        }
                        break;
                    // Disconnects MMA and drops any silent-upgrade controller for the device.
                    case MSG_DISCONNECT:
                        if (device != null) {
                            mConnectManager.disconnectMma(device);
                            removeSilentUpgradeController(device.getAddress());
                            // With arg1 == 1 the recorded MMA status is also forgotten, so
                            // getMmaConnectedStatus reports 0 afterwards.
                            if (msg.arg1 == 1) {
                                if (mMaConnectedStatusMap != null && mMaConnectedStatusMap.containsKey(device)) {
                                    mMaConnectedStatusMap.remove(device);
                                }
                            }
                        }
                        break;
                    // Unlike MSG_CONNECT, the LE audio side only checks that a state manager
                    // exists, not that MMA runs over BLE for this device.
                    case MSG_FETCH_STATUS:
                        if((mBluetoothHeadsetService != null && mBluetoothHeadsetService.hfpConnected(device)) ||
                            (mBluetoothHeadsetService.mMiuiLeAudioStateManager != null)){
                            mConnectManager.checkAndConnect(device, msg.arg1, msg.arg2);
                        }
                        break;
                    // arg1 is the key type and arg2 the function to map to it.
                    case MSG_CHANGE_FUNKEY: {
                        int keyType = msg.arg1;
                        int keyValue = msg.arg2;
                        if (device != null) {
                            mMmaCommandTools.tryToSetFunKeyMap(mConnectManager.getDeviceExtByAddress(device), keyType, keyValue);
                        }
                        break;
                    }
                    case MSG_CHANGE_PLAY: {
                        int insideEar = msg.arg1;
                        if (device != null) {
                            mMmaCommandTools.setInsideEar(mConnectManager.getDeviceExtByAddress(device), insideEar);
                        }
                        break;
                    }
                    // The level string travels in the message Bundle under "ANC_LEVEL", not in
                    // arg1.
                    case MSG_CHANGE_ANC_LEVEL:
                        if (device != null) {
                            String ancLevel = msg.getData().getString("ANC_LEVEL");
                            mMmaCommandTools.tryToSetAncLevel(mConnectManager.getDeviceExtByAddress(device), ancLevel);
                        }
                        break;
                    case MSG_TWSHEADSET_CLOUD:
                        registerHeadsetCloudDataObserver();
                        break;
                    // Shows the anti-lost notification if its conditions hold and cancels the
                    // service's pending delayed message for the device.
                    case MSG_START_TIMING:
                        if (device != null) {
                            startNotification(device);
                            mBluetoothHeadsetService.removeDelayMessage(device);
                        }
                        break;
                    case MSG_GET_TARGET_INFO:
                        if (device != null) {
                            mMmaCommandTools.tryToGetTargetInfo(mConnectManager.getDeviceExtByAddress(device));
                        }
                        break;
                    case MSG_SET_FIND_DEVICE_CMD:
                        int isFindDevice = msg.arg1;
                        if (device != null) {
                            mMmaCommandTools.tryToSetFindDevice(mConnectManager.getDeviceExtByAddress(device), isFindDevice);
                        }
                        break;
                    case MSG_CHANGE_ANC_MODE:
                        if (device != null) {
                            int ancMode = msg.arg1;
                            mMmaCommandTools.tryToSetAncMode(mConnectManager.getDeviceExtByAddress(device), ancMode);
                        }
                        break;
                    // Queued duplicates are removed so a burst posted before handling runs once;
                    // when setCodecInfo returns false the LDAC sample rate is updated instead.
                    case MSG_PENDDING_CAHNE_CODE:
                        removeMessages(MSG_PENDDING_CAHNE_CODE);
                        if (!mBluetoothHeadsetService.setCodecInfo()){
                            mBluetoothHeadsetService.updateLDACSampleRate();
                        }
                        break;
                    case MSG_SET_DEVICE_MODE:
                        mMmaCommandTools.setDeviceConfig(((CommonCommand)msg.obj).mCommandType, ((CommonCommand)msg.obj).mParaments,
                                mConnectManager.getDeviceExtByAddress(device));
                        break;
                    // Uses the deviceExt looked up above and the id stored by saveDeviceId, with
                    // the CommonCommand's parameter string.
                    case MSG_GET_DEVICE_CONFIG:
                        if (device != null) {
                            String paramters = ((CommonCommand) msg.obj).mParaments;
                            String deviceId = getDeviceId(device.getAddress());
                            mMmaCommandTools.getDeviceConfig(deviceExt, deviceId, paramters);
                        }
                        break;
                    case MSG_INIT_CLOUD_PLUGIN:
                        BluetoothReflect.toRegisterSettingsPluginCloud(mBluetoothHeadsetService);
                        BluetoothReflect.toRegisterBluetoothPluginCloud(mBluetoothHeadsetService);
                        break;
                    // The value comes from the Bundle key "HD_AUDIO_VALUE"; the result arrives
                    // through hdAudioCallback.
                    case MSG_SET_HD_AUDIO:
                        if (device != null) {
                            Bundle data = msg.getData();
                            String value = data.getString("HD_AUDIO_VALUE");
                            hdAudioSampleRate.setSamplerate96K(device, value, hdAudioCallback);
                        }
                        break;
                    case MSG_GET_HD_AUDIO:
                        if (device != null) {
                            String value = hdAudioSampleRate.getLHDC4Status(device);
                            callbackAll(CALLBACK_PREFIX_HD_AUDIO + device.getAddress(), value);
                        }
                        break;
                    case MSG_DISABLE_CCCD:
                        Log.d(TAG, "disable cccd");
                        mConnectManager.disableCCCD(device);
                        break;
                    case MSG_SET_HOT_WORD:
                        Log.e(TAG, "set hot word");
                        if (device != null) {
                            int value = msg.arg1;
                            mMmaCommandTools.setHotWord(deviceExt, value);
                        }
                        break;
                    // Pushes the stored silent-upgrade preference to the headset as config 35.
                    case SILENT_UPGRADE_STATUS_UPDATE:
                        if (device != null) {
                            String key = device.getAddress();
                            String value = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO, SILENT_OTA_CONFIG + key);
                            // "true" maps to "01" and anything else, including "forced", to "00",
                            // so the parameter sent is "010000" or "000000".
                            String state = "true".equals(value) ? "01" : "00";
                            mMmaCommandTools.setDeviceConfig(35, state + "0000", mConnectManager.getDeviceExtByAddress(device));

                            if ("false".equals(value)) {
                                removeSilentUpgradeController(key);
                            }
                        }
                        break;
                    // Starts the LE scan and schedules MSG_START_LE_SCAN_TIMEOUT 20 seconds later
                    // to stop it.
                    case MSG_START_LE_SCAN:
                        if (device != null ){
                            Log.d(TAG, "eroslc3 start to scan now for 20000 " + device);
                            QcomLeAudioManager.get(mBluetoothHeadsetService, this).startScan(device);
                            Message msg1 = obtainMessage(MSG_START_LE_SCAN_TIMEOUT);
                            sendMessageDelayed(msg1, 20 * 1000);
                        }
                        break;
                    case MSG_START_LE_SCAN_TIMEOUT:
                        Log.e(TAG, "eroslc3 scan timeout");
                        QcomLeAudioManager.get(mBluetoothHeadsetService, this).stopScan();
                        break;
                    // arg1 is the upload status; statuses 0, 5 and 6 release mLogTransfer so
                    // enterLogTransferMode can start a new transfer.
                    case MSG_EARBUD_LOG_UPLOAD_FINISHED:
                        Log.d(TAG, "MSG_EARBUD_LOG_UPLOAD_FINISHED " + msg.arg1);
                        int uploadStatus = msg.arg1;
                        // Statuses 1 to 4 keep mLogTransfer, so a new start is refused until a
                        // later 0, 5 or 6 arrives; 0 shows no toast.
                        if (uploadStatus == 0 || uploadStatus == 5 || uploadStatus == 6) {
                            mLogTransfer = null;
                        }
                        switch (uploadStatus) {
                            case 0:
                                break;
                            case 1:
                                showToast(mBluetoothHeadsetService.getApplicationContext().getResources().getString(R.string.plugin_mma_timeout_toast));
                                break;
                            case 2:
                                showToast(mBluetoothHeadsetService.getApplicationContext().getResources().getString(R.string.plugin_mma_noleftspace_toast));
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                showToast(mBluetoothHeadsetService.getApplicationContext().getResources().getString(R.string.plugin_mma_failedtoupload_toast));
                                break;
                        }
                        break;
                    // Both flags come from the Bundle; absent keys read as false.
                    case MSG_UPDATE_CON_PARAMS:
                        Bundle data = msg.getData();
                        boolean updateFlag = data.getBoolean("UPDATE_FLAG");
                        boolean otaLock = data.getBoolean("OTA_LOCK");
                        mConnectManager.updateLeConParams(device, updateFlag, otaLock);
                        break;
                    case SILENT_UPGRADE_FALID:
                        if (device != null) {
                            removeSilentUpgradeController(device.getAddress());
                        }
                        break;
                    case MSG_SYNC_TIME_TO_EARPHONE:
                        if (mBluetoothHeadsetService != null) {
                            mBluetoothHeadsetService.syncTimeToDevice(device);
                        }
                        break;
                    // Destroys the ConnectManager's resources but keeps the instance in the field,
                    // unlike onDestory.
                    case MSG_QUIT:
                        mConnectManager.onDestroy();
                        break;
                    // Chooses silent upgrade or normal OTA for the device from its id and stored
                    // silent-OTA preference.
                    case MSG_START_OTA: {
                        VersionInfo versionInfo = (VersionInfo) msg.obj;
                        if (versionInfo == null) return;
                        if (device != null) {
                            String value = MiuiSharedPreferencesUtils.getString(
                                    mBluetoothHeadsetService, HEADSET_DEVICE_INFO,
                                    SILENT_OTA_CONFIG + device.getAddress()); //[true, false, forced]
                            String deviceId = getDeviceId(getEdrDeviceAddress(mConnectManager.getDeviceExtByAddress(device)));
                            // Silent upgrade needs an id accepted by Constant.isForTWS02, a
                            // preference of "true" or "forced", and either an id other than
                            // 01011007 and 01011001 or a link whose channel type is not 0;
                            // otherwise startOta runs.
                            if (Constant.isForTWS02(deviceId)
                                    && ("true".equals(value) || "forced".equals(value))
                                    && (!"01011007".equals(deviceId) && !"01011001".equals(deviceId)
                                        || mConnectManager.getDeviceExtByAddress(device).getChannelType() != 0)) {
                                startSilentUpgrade(mConnectManager.getDeviceExtByAddress(device),
                                        versionInfo.mUrl, versionInfo.mUpdateMessage, versionInfo.mVersion);
                            } else {
                                mMmaCommandTools.startOta(mConnectManager.getDeviceExtByAddress(device),
                                        versionInfo.mUrl, versionInfo.mUpdateMessage, versionInfo.mVersion);
                            }
                        }
                        break;
                    }
                    // Starts a local OTA for the device's current MMA link.
                    case MSG_LOCAL_OTA:
                        mMmaCommandTools.startLocalOta(
                                mConnectManager.getDeviceExtByAddress(device));
                        break;

                    // These codes all carry a CommonCommand whose type and parameter string are
                    // sent unchanged as an AT command; msgIsExtraMmaCommand lists them so the obj
                    // is not cast to BluetoothDevice.
                    case MSG_GET_SCAN_RESPONSE_INFO:
                    case MSG_GET_ALL_ADV_INFO:
                    case MSG_GET_ALL_FP_ADV_INFO:
                    case MSG_GET_ADV_INFO:
                    case MSG_GET_EARBUDS_BASIC_INFO:
                    case MSG_SET_EARBUDS_NAME:
                    case MSG_SET_DISABLE_RECONNECT:
                    case MSG_MODIFY_ACCOUNT_KEY:
                    case MSG_SET_GYRO_STATUS:
                    case MSG_SET_NOISE_INDET_STATUS:
                        if (device != null) {
                            mMmaCommandTools.sendAtCmdToDevice(((CommonCommand)msg.obj).mCommandType,
                                    ((CommonCommand)msg.obj).mParaments,
                                    mConnectManager.getDeviceExtByAddress(device));
                        } else {
                            Log.e(TAG, " device is null");
                        }
                    break;

                    default:
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "handler message  " + e);
        }
    }

    /**
     * Posts the toast to the main looper through a new Handler per call, so it may be called from
     * this handler's thread.
     */
    public void showToast(String message) {
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mBluetoothHeadsetService.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores four fields from the online version JSON for the device only when all of them are
     * non-empty; a missing or non-hex "version" throws NumberFormatException and nothing is
     * stored.
     */
    public void saveVersionInfo(String mVersion, BluetoothDevice device){
        if(TextUtils.isEmpty(mVersion)){
            return;
        }
        try {
            JSONObject jsonInfo = new JSONObject(mVersion);
            String ver = jsonInfo.optString("version").trim();
            // The version is read as hex and saved in decimal, e.g. "1102" becomes "4354".
            String onlineVersionCode = String.valueOf(Integer.parseInt(ver,16));
            String onlineVerion = jsonInfo.optString("versionDisplayName");
            String url = jsonInfo.optString("url");
            String lastOnlineMessage = jsonInfo.optString("versionDisplayDescription");
            if(!onlineVersionCode.isEmpty() && !onlineVerion.isEmpty()&&
                    !url.isEmpty()&& !lastOnlineMessage.isEmpty()){
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, device.getAddress(), HEADSET_DEVICE_INFO, "lastOnlineVersionCode", onlineVersionCode);
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, device.getAddress(), HEADSET_DEVICE_INFO, "lastOnlineVerion", onlineVerion);
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, device.getAddress(), HEADSET_DEVICE_INFO, "lastOnlineUrl", url);
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, device.getAddress(), HEADSET_DEVICE_INFO, "lastOnlineMessage", lastOnlineMessage);
            }
        }catch(Exception e){
                e.printStackTrace();
            }

    }

    /**
     * Returns "1" or "0"; it uses mConnectManager directly, so it expects a message to have been
     * handled already.
     */
    public String getMmaOverLeStatus(BluetoothDevice dev, MiuiLeAudioStateManager stateManager) {
        BluetoothDeviceExt deviceExt = mConnectManager.getDeviceExtByAddress(dev.getAddress());
        return stateManager.getMmaOverLeConnectStatus(deviceExt, mConnectManager.getBluetoothEngineImpl()) ? "1": "0";
    }

    /**
     * Starts one silent upgrade per EDR address, only when the stored preference is "true" or
     * "forced"; mVersion is the JSON from VersionInfo. Errors, including JSON parsing, are logged
     * and end the attempt.
     */
    public void startSilentUpgrade(BluetoothDeviceExt deviceExt, String url, String updateMessage,
                                   String mVersion){
        try {
            String silentUpgradeConfig = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO, SILENT_OTA_CONFIG + getEdrDeviceAddress(deviceExt));
            if (!"true".equals(silentUpgradeConfig) && !"forced".equals(silentUpgradeConfig)) {
                Log.d(TAG, "Conditions for automatic upgrade are not met");
                return;
            }

            Log.d(TAG, "startSilentUpgrade  deviceExt:" + deviceExt.getAddress());
            // An address that already has a controller is left alone, so repeated MSG_START_OTA
            // messages do not start parallel upgrades.
            if (controllerConcurrentHashMap != null && controllerConcurrentHashMap.containsKey(getEdrDeviceAddress(deviceExt))) {
                Log.d(TAG, "The silent upgrade is already in progress!");
                return;
            }
            FirmwareUpdateController controller = new FirmwareUpdateController(mBluetoothHeadsetService,
                    deviceExt, url, updateMessage, mVersion);
            if (controllerConcurrentHashMap != null) {
                Log.d(TAG, "controllerConcurrentHashMap put device: " + getEdrDeviceAddress(deviceExt));
                controllerConcurrentHashMap.put(getEdrDeviceAddress(deviceExt), controller);
            }
            JSONObject jsonInfo = new JSONObject(mVersion);
            String deviceId = getDeviceId(getEdrDeviceAddress(deviceExt));
            String ver = null;
            if (mBluetoothHeadsetService.supportCloseBoxSilentUpgrade(deviceExt.getAddress())){
                ver = jsonInfo.optString("OnlineVersionCode");
                ver = Integer.toHexString(Integer.parseInt(ver));
            }else if ("01011001".equals(deviceId) || "01011007".equals(deviceId)) {
                ver = jsonInfo.optString("OnlineVersion");
                ver = ver.replace(".", "");
            }
            // The notify carries type 0x23 and "01" followed by the version, e.g. "011102".
            controller.silentUpgradeNotify(0x23, "01" + ver, deviceExt);
        } catch (Exception e){
            Log.e(TAG, "startSilentUpgrade error  " + e);
        }
    }

    /**
     * Destroys the controller before removing it; a missing key or a null map does nothing.
     */
    private void removeSilentUpgradeController(String key) {
        if (controllerConcurrentHashMap != null) {
            FirmwareUpdateController controller = controllerConcurrentHashMap.get(key);
            if (controller != null) {
                controller.onDestroy();
                Log.d(TAG, "controllerConcurrentHashMap remove address :" + key);
                controllerConcurrentHashMap.remove(key);
            }
        }
    }

    /**
     * Lists the codes other than MSG_SET_DEVICE_MODE and MSG_GET_DEVICE_CONFIG whose obj is a
     * CommonCommand, including MSG_SET_LE_AUDIO_OPEN_STATUS, which handleMessage serves before its
     * switch.
     */
    private boolean msgIsExtraMmaCommand(int msg){
        boolean isExtraMmaCmd = false;
        switch (msg){
            case MSG_GET_ALL_ADV_INFO:
            case MSG_GET_ALL_FP_ADV_INFO:
            case MSG_GET_ADV_INFO:
            case MSG_GET_SCAN_RESPONSE_INFO:
            case MSG_GET_EARBUDS_BASIC_INFO:
            case MSG_SET_EARBUDS_NAME:
            case MSG_SET_DISABLE_RECONNECT:
            case MSG_MODIFY_ACCOUNT_KEY:
            case MSG_SET_LE_AUDIO_OPEN_STATUS:
            case MSG_SET_GYRO_STATUS:
            case MSG_SET_NOISE_INDET_STATUS:
                isExtraMmaCmd = true;
                break;
            default:
                break;
        }

        if  (isExtraMmaCmd) {
            Log.d(TAG, "msg is extra mma command");
            return true;
        }

        return false;
    }


     /**
      * mac is the full key (a prefix plus an address) and statue the value; every registered
      * client gets refreshStatus in list order, and nothing happens when no clients are
      * registered.
      */
     public void callbackAll(String mac, String statue){
        if(mBluetoothHeadsetService != null && mBluetoothHeadsetService.mCallbacks != null
                && mBluetoothHeadsetService.mCallbacks.size() > 0) {
            for(IMiuiHeadsetCallback c:mBluetoothHeadsetService.mCallbacks) {
                try {
                    // replace mma mac if needed
                    QcomLeAudioManager qcomLeAudioManager = QcomLeAudioManager.justGet();
                    // dev is the device the client registered for in mCallbackDeviceMap; when the
                    // MMA link runs over another device whose address appears in the key, that
                    // address is swapped for dev's before delivery.
                    if (qcomLeAudioManager != null) {
                         BluetoothDevice dev = mBluetoothHeadsetService.
                         mCallbackDeviceMap.getOrDefault(c, null);
                         if (dev != null) {
                             BluetoothDevice mmaConnectedDevice = qcomLeAudioManager.getLeaMmaConnectedDevice(dev);

                             // if target device not equal connected device, do addr replacing
                             if (!mmaConnectedDevice.equals(dev) &&
                                     mac.contains(mmaConnectedDevice.getAddress())) {
                                 Log.d(TAG, "callbackAll display:" + dev + " replace connceted:" +
                                        mmaConnectedDevice);
                                 mac = mac.replace(mmaConnectedDevice.getAddress(), dev.getAddress());
                             }
                         }
                     }
                    c.refreshStatus(mac, statue);
                } catch (Exception e) {
                    // A client that throws is dropped from both mCallbacks and mCallbackDeviceMap
                    // and gets no further updates.
                    mBluetoothHeadsetService.mCallbacks.remove(c);
                    mBluetoothHeadsetService.mCallbackDeviceMap.remove(c);
                    Log.e(TAG, "aidl callback " + e);
                }
            }
        }
    }

    /**
     * An empty version string is reported under SERVER_NOT_ACCESSIBLE instead of ONLINEVERSION,
     * with the same empty value.
     */
    public void notifyOnlineVersion(String versionInfo, BluetoothDevice device){
        Log.e(TAG, "notifyOnlineVersion() device:" + device.getAddress());
        if (TextUtils.isEmpty(versionInfo)) {
            Log.e(TAG, "notifyOnlineVersion() versionInfo is null!");
            callbackAll("SERVER_NOT_ACCESSIBLE" + device.getAddress(), versionInfo);
            return;
        }
        callbackAll("ONLINEVERSION" + device.getAddress(), versionInfo);
    }

    /**
     * Posts the anti-lost notification only when the device has a lost-state entry, its LOSS_TAG
     * preference is "1", and isFitLostState accepts the stored state.
     */
    private void startNotification(BluetoothDevice device) {

        if (mBluetoothHeadsetService != null && mBluetoothHeadsetService.mDeviceLostState != null) {
            BluetoothHeadsetServicePlugin.DeviceAntiLostState lostState = mBluetoothHeadsetService.mDeviceLostState.get(device);
            if (lostState == null) return;
            String value = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO, LOSS_TAG + device.getAddress());
            Log.d(TAG, "anti-lost switch: " + "1".equals(value));
            byte state = lostState.mDeviceState;
            if ("1".equals(value) && MiuiHeadsetNotification.isFitLostState(state)) {
                long time = System.currentTimeMillis();
                Log.d(TAG, "show anti-lost notification in: " + time);
                MiuiHeadsetNotification.updateHeadsetNotification(mBluetoothHeadsetService,
                        device, lostState.mNotifyID);
            }
        }
    }

    /**
     * Does nothing while Bluetooth is off.
     */
    private void deleteUnbondedDevice() {
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }
        //delete all from local cache when bond list are empty
        if(mBluetoothAdapter.getBondedDevices().isEmpty()) {
            // With no bonded devices the whole preferences store is cleared and delete("") removes
            // provider rows through the id-0 URI.
            Log.d(TAG, "remove all from local cached");
            MiuiSharedPreferencesUtils.clear(mBluetoothHeadsetService, HEADSET_DEVICE_INFO);
            delete("");
        } else {
            // Otherwise pruning runs on a new thread, deleting the provider row of each address
            // checkUnbondedAddress returns until it returns an empty value.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String mac = null;
                    do{
                        mac = MiuiSharedPreferencesUtils.checkUnbondedAddress(mBluetoothHeadsetService, HEADSET_DEVICE_INFO);
                        if (!TextUtils.isEmpty(mac)){
                            delete(mac);
                        }
                    } while (!TextUtils.isEmpty(mac));
                }
            }).start();
        }
    }

    /**
     * Expects MASK_ADDR_COLON_DEFAULT; any other value is only logged and the broadcast is still
     * sent. The current time goes to the global FAST_CONNECT_SHOW_DIALOG setting, then the bond
     * action goes out with the same value as current and peer device and the LE audio flag set.
     */
    public void sentIgnorePairDilogIntent(String connectDevice){
        if (!MASK_ADDR_COLON_DEFAULT.equals(connectDevice))
            Log.e(TAG, "should not be here : connectDevice: " + connectDevice);
        Settings.Global.putLong(mBluetoothHeadsetService.getContentResolver(), FAST_CONNECT_SHOW_DIALOG,
                System.currentTimeMillis());
        Intent it = new Intent( ACTION_FAST_CONNECT_DEVICE_BOND );
        it.putExtra( EXTRA_CURRENT_DEVICE, connectDevice );
        it.putExtra( EXTRA_PEER_DEVICE, connectDevice);
        it.putExtra( EXTRA_LEAUDIO_CONNECT, true);
        it.putExtra( Intent.EXTRA_PACKAGE_NAME,"com.xiaomi.bluetooth");
        it.setPackage(com.android.bluetooth.ble.app.fastconnect.Util.getBluetoothPkgName(mBluetoothHeadsetService));
        mBluetoothHeadsetService.sendBroadcastAsUser(it, InflectHelper.UserHandle_ALL());
        Log.d(TAG, "sentIgnorePairDilogIntent:" + connectDevice);
    }

    /**
     * Stores the feature tag both in preferences and in the provider's supportfeature column;
     * updateOrInsert leaves the deviceid column untouched because the id passed is empty.
     */
    public void saveSupportHeadset(BluetoothDevice device, String value){
        Log.d(TAG, "add new device to local cache");
        Log.d(TAG, "save headset " + device.getAddress() + " " + value);
        MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, device.getAddress(), HEADSET_DEVICE_INFO, KEY_FEATURE, value);
        updateOrInsert(device.getAddress(), value, "");
    }

    /**
     * Skips "-1" and unchanged values; on a change it persists the value and sends it to clients
     * under TWSSTATE.
     */
    public void saveTwsState(BluetoothDevice device, String value){
        if(device != null) {
            String origValue = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService,
                    HEADSET_DEVICE_INFO, KEY_PAIR_STATE + device.getAddress()); // device pair state
            Log.d(TAG, "save tws headset " + device.getAddress() + " pre:" + origValue + " now:" + value);
            // The stored value is compared first, so repeated reports of the same state produce no
            // callbacks.
            if (!"-1".equals(value) && !origValue.equals(value)) {
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, device.getAddress(), HEADSET_DEVICE_INFO, KEY_PAIR_STATE, value);
                callbackAll(TWSSTATE + device.getAddress(), value);
            }
        } else {
            Log.e(TAG, "saveTwsState null");
        }
    }

    /**
     * Returns "-1" when nothing is stored, the same value saveTwsState refuses to store.
     */
    public String getTwsState(BluetoothDevice device){
        String state = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO, KEY_PAIR_STATE + device.getAddress());
        if (TextUtils.isEmpty(state))
            state = "-1";
        Log.d(TAG, "eroslc3 le audio pair state " + state);
        return state;
    }

    /**
     * Only updates the flag sent with noise-level notifications.
     */
    public void saveDenoiseMode(boolean isOpen){
        mmSupportDenoise = isOpen;
    }

    /**
     * Sends FIRST_INFOS only when both a battery and an ANC mode are already cached for the
     * address.
     */
    public void notifyAncFromAt(String addr){
        if(TextUtils.isEmpty(addr))
            return;
        String levelCached = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO,
                BATTERY_CACHED_CONFIG + addr);
        String ancCached = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO,
                ANC_CACHED_CONFIG + addr);
        if(!TextUtils.isEmpty(levelCached) && !TextUtils.isEmpty(ancCached)){
        	callbackAll("FIRST_INFOS" + addr, getCachedInfos(addr));
        }
    }

    /**
     * Reports the gyro switch as "1" or "0" under GYR_CTRL plus the address.
     */
    public void notifyGyrFromAt(String addr, boolean gyr){
        callbackAll("GYR_CTRL" + addr, gyr?"1":"0");
    }

    /**
     * Caches the battery triple; value and dev must be non-null, which also applies when removing.
     */
    public void saveLastBattery(String value, BluetoothDevice dev, boolean saveNull) {
        try {
            if (TextUtils.isEmpty(value) || dev == null){
                return;
            }
            // saveNull removes the cached battery instead of writing value.
            if(saveNull){
                MiuiSharedPreferencesUtils.removeString(mBluetoothHeadsetService,
                        HEADSET_DEVICE_INFO,
                        BATTERY_CACHED_CONFIG + dev.getAddress());
                return;
            }
            Log.d(TAG, "add last battery to local cache " + value + " " + dev.getAddress());
            MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, dev.getAddress(), HEADSET_DEVICE_INFO, BATTERY_CACHED_CONFIG, value);
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Caches one four-digit entry per ANC mode as "mode00;mode01;mode02". Values not exactly four
     * characters, or an empty address, are ignored.
     */
    public void saveLastAncLevel(String value, String address) {
        try {
            if (TextUtils.isEmpty(value) || value.length() != 4) {
                return;
            }
            if (TextUtils.isEmpty(address)) {
                return;
            }
            Log.d(TAG, "add last anc level to local cache " + value + " " + address);
            String oldValue = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService,
                    HEADSET_DEVICE_INFO, ANC_LEVEL_CACHED_CONFIG + address);

            // First save: "0103" becomes "0103;0000;0200", filling the other modes from the LEVEL_
            // defaults; a value whose mode is not 00, 01 or 02 is stored alone.
            if (TextUtils.isEmpty(oldValue)) {
                StringBuilder sb = new StringBuilder();
                sb.append(value);
               if (value.startsWith("00")) {
                    sb.append(";");
                    sb.append(LEVEL_ANC_MEDIUM);
                    sb.append(";");
                    sb.append(LEVEL_TRANSPARENT_MODE);
                } else if (value.startsWith("01")) {
                    sb.append(";");
                    sb.append(LEVEL_ANC_CLOSE);
                    sb.append(";");
                    sb.append(LEVEL_TRANSPARENT_MODE);
                } else if (value.startsWith("02")) {
                    sb.append(";");
                    sb.append(LEVEL_ANC_CLOSE);
                    sb.append(";");
                    sb.append(LEVEL_ANC_MEDIUM);
                }
                String newValue = sb.toString();
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService,
                        address,
                        HEADSET_DEVICE_INFO,
                        ANC_LEVEL_CACHED_CONFIG,
                        newValue);
            } else {
                // An existing cache that does not split into exactly three entries stops the
                // method before anything is written, including the ANC mode.
                String [] oldValues = oldValue.split("\\;");
                if (oldValues == null || oldValues.length != 3) {
                    return;
                }
                StringBuilder builder = new StringBuilder();
                for (String old : oldValues) {
                    if (old.startsWith(value.substring(0, 2))) {
                        builder.append(value);
                        builder.append(";");
                    } else {
                        builder.append(old);
                        builder.append(";");
                    }
                }

                // The entry with the same mode digits is replaced, e.g. "0000;0100;0200" with
                // "0103" gives "0000;0103;0200;"; the first 14 characters (three entries and two
                // separators) drop the trailing ";".
                String newValue = builder.toString().substring(0, 14);
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService,
                        address,
                        HEADSET_DEVICE_INFO,
                        ANC_LEVEL_CACHED_CONFIG,
                        newValue);
            }
            // The second digit of the value is cached as the ANC mode, e.g. "0103" gives "1".
            saveLastAnc(value.substring(1,2), address, false);
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }

    }

    /**
     * Joins the four cached values for the address with "|"; an empty address or an error returns
     * "".
     */
    public String getCachedInfos(String address){
        try{
            if (TextUtils.isEmpty(address)){
                return "";
            }
            String anc = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService,
                    HEADSET_DEVICE_INFO,
                    ANC_CACHED_CONFIG + address);
            String ancLevel = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService,
                    HEADSET_DEVICE_INFO,
                    ANC_LEVEL_CACHED_CONFIG + address);
            String battery = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService,
                    HEADSET_DEVICE_INFO,
                    BATTERY_CACHED_CONFIG + address);
            String windnoiseAnc = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService,
                    HEADSET_DEVICE_INFO,
                    ANC_WINDNOISE_CACHED_CONFIG + address);
            // Format: anc|ancLevel|battery|windnoise, e.g. "1|0000;0103;0200|80,75,60|01".
            return anc + "|" + ancLevel + "|" + battery + "|" + windnoiseAnc;
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            return "";
        }
    }

    /**
     * Caches a one-character ANC mode for the address; values of any other length are ignored.
     */
    public void saveLastAnc(String value, String address, boolean saveNull) {
        try {
            if (TextUtils.isEmpty(address)) {
                return;
            }
            Log.d(TAG, "add last anc to local cache " + value + " " + address);
            // saveNull removes the cached mode whatever value holds.
            if(saveNull){
                MiuiSharedPreferencesUtils.removeString(mBluetoothHeadsetService,
                        HEADSET_DEVICE_INFO,
                        ANC_CACHED_CONFIG + address);
                return;
            }
            if (TextUtils.isEmpty(value) || value.length() != 1 ){
                return;
            }
            Log.d(TAG, "add last anc to local cache " + value + " " + address);
            MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, address, HEADSET_DEVICE_INFO, ANC_CACHED_CONFIG, value);
        } catch (Exception e){
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Stored under IS_SUPPORT_LEA; getIsSupportLEA reads it back.
     */
    public void  saveIsSupportLEA(String address, String value) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Log.d(TAG, "saveIsSupportLEA " + address + " " + value);
        MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, address, HEADSET_DEVICE_INFO, IS_SUPPORT_LEA, value);
    }

    public String getIsSupportLEA(String address) {
        return MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO, IS_SUPPORT_LEA + address);
    }

    /**
     * Saves the device id in preferences and in the provider's deviceid column; the empty feature
     * leaves supportfeature untouched.
     */
    public void saveDeviceId(String addr, String id) {
        MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, addr, HEADSET_DEVICE_INFO,
                KEY_SAVED, id);
        updateOrInsert(addr, "", id);
    }

    /**
     * The id drives silent-upgrade and config decisions in getTargetInfoResponse, MSG_CONNECT,
     * MSG_START_OTA and startSilentUpgrade.
     */
    public String getDeviceId(String addr) {
        return MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO,
                KEY_SAVED + addr);
    }

    /**
     * Stored as "1" or "0"; getGyrStatus treats a missing value as "0".
     */
    public void saveGyrStatus(String addr, boolean status) {
        MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, addr,
                HEADSET_DEVICE_INFO, GYR_STATUS, status?"1":"0");
    }

    /**
     * The tag must be exactly 24 characters, the length getFeatureTag produces, and index 21 is
     * the gyroscope flag in that order.
     */
    public boolean isSupportGyrHeadset(String addr){
        String feature = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO, KEY_FEATURE + addr);
        if(feature != null && feature.length() == 24 && feature.charAt(21) == '1')
            return true;
        return false;
    }

    /**
     * Returns "0" when no status is stored.
     */
    public String getGyrStatus(String addr) {
        String status = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO,
                GYR_STATUS + addr);
        if(TextUtils.isEmpty(status)) {
            status = "0";
        }
        return status;
    }


    /**
     * Only one transfer may exist: start creates one when none is held, stop forwards to the held
     * one, and other combinations are logged; the object is released only by
     * MSG_EARBUD_LOG_UPLOAD_FINISHED with status 0, 5 or 6.
     */
    public void enterLogTransferMode(BluetoothDevice dev, boolean start){
        if (dev == null || mConnectManager == null){
            return;
        }
        BluetoothDeviceExt deviceExt = mConnectManager.getDeviceExtByAddress(dev.getAddress());
        //start log transfer over mma channel
        if (start && mLogTransfer == null){
            // The transfer gets this handler, so its completion reaches handleMessage.
            mLogTransfer = new MiuiHeadsetLogTransfer(mBluetoothHeadsetService.getApplicationContext(), this);
            mLogTransfer.start(deviceExt);
        } else if (!start && mLogTransfer!=null) {
            mLogTransfer.stop(deviceExt);
        } else {
            Log.d(TAG, "enterLogTransferMode error state " + start);
        }
    }

    /**
     * Returns the status as a decimal string, "0" for unknown or null devices.
     */
    public String getMmaConnectedStatus(BluetoothDevice device) {
        int status = 0;
        if (mMaConnectedStatusMap != null && device != null) {
            status = mMaConnectedStatusMap.getOrDefault(device, 0);
        }

        return Integer.toString(status);
    }

    /**
     * Tears down the MMA helpers; controllerConcurrentHashMap becomes null and is not recreated,
     * so later silent upgrades find no map.
     */
    public void onDestory(){
        Log.d(TAG, "onDestory");
        if (mConnectManager != null) {
            mConnectManager.onDestroy();
            mConnectManager = null;
        }
        mMmaCommandTools = null;
        controllerConcurrentHashMap = null;

    }

    //register monitor cloud data.
    public void registerHeadsetCloudDataObserver() {
        // Each call registers a new observer on the cloud-data URI with descendants included; the
        // observer only logs the cloud switch.
        ContentObserver mCloudDataObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d(TAG, "Receive changed headset cloud data done, cloud stitch is "
                        + MiuiHeadsetCloudUtils.checkTWSHeadsetClouddata(mBluetoothHeadsetService));
            }
        };
        Log.d(TAG, "Registe headset cloud data observer. ");
        mBluetoothHeadsetService.getContentResolver().registerContentObserver(MiuiSettings.SettingsCloudData.getCloudDataNotifyUri(), true, mCloudDataObserver);
    }

    /**
     * Updates the row when exactly one row matches the address, otherwise inserts; empty feature
     * or id values are left out so an update does not blank those columns. Errors are swallowed.
     */
    private void updateOrInsert(String addr, String feature, String deviceid) {
        try {
            ContentValues values = new ContentValues();
            values.put("deviceMac", addr);
            if (!TextUtils.isEmpty(feature))
                values.put("supportfeature", feature);
            if (!TextUtils.isEmpty(deviceid))
                values.put("deviceid", deviceid);
            // queryProvider returns true only for a single matching row, so zero matches or
            // several matches both lead to an insert.
            if(!queryProvider(addr)){
                mResolver.insert(URI_DEVICE_INFO, values);
            }else{
                String[] mac = {addr};
                mResolver.update(URI_DEVICE_INFO, values, "deviceMac = ? ", mac);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, e.g. {0x0A, 0xF3} gives "0AF3"; null or empty
     * input returns null.
     */
    public static String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null){
            return  null;
        }
        if (byteArray.length < 1){
            return  null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j ++) {
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * An empty mac targets the table URI with id 0 appended and no selection, leaving the provider
     * to decide what that removes; any other mac deletes rows whose deviceMac matches.
     */
    private void delete(String mac) {
        try {
            if(TextUtils.isEmpty(mac)) {
                Uri uritaindex = ContentUris.withAppendedId(URI_DEVICE_INFO, 0);
                mResolver.delete(uritaindex, null, null);
            } else {
                String[] macs = {mac};
                mResolver.delete(URI_DEVICE_INFO, "deviceMac = ? ", macs);
            }
        } catch (Exception e) {
            Log.e(TAG, " " + e);
        }
    }

    /**
     * Stores the two addresses concatenated unless the stored value already holds them in either
     * order, so ("B","A") after "AB" writes nothing; both empty is ignored.
     */
    public void saveMultiAddress(BluetoothDevice device, String value, String value2) {
        if (device != null && !(TextUtils.isEmpty(value) && TextUtils.isEmpty(value2))) {
            String multiAddress = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService,
                    HEADSET_DEVICE_INFO,
                    MULTI_CONNECT_INFO + device.getAddress());
            if (TextUtils.isEmpty(multiAddress) ||
                    (!multiAddress.equals(value + value2) && !multiAddress.equals(value2 + value))) {
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, device.getAddress(),
                        HEADSET_DEVICE_INFO, MULTI_CONNECT_INFO, value + value2);
            }
        }
    }

    /**
     * Removes the stored multi-connect pair for the device.
     */
    public void deleteMultiAddress(BluetoothDevice device) {
        if (device != null) {
            MiuiSharedPreferencesUtils.removeString(mBluetoothHeadsetService,
                    HEADSET_DEVICE_INFO,
                    MULTI_CONNECT_INFO + device.getAddress());
        }
    }

    /**
     * Returns true only when the query returns exactly one row; a null cursor or query failure
     * lands in the catch and returns false.
     */
    private boolean queryProvider(String addr) {
        boolean isExit = false;
        String[] mac = {addr};
        Cursor cursor = null;
        try {
            cursor = mResolver.query(URI_DEVICE_INFO, null, "deviceMac = ? ", mac, null);
            if (!cursor.moveToFirst()) {
                isExit = false;
            } else {
                if (cursor != null && cursor.getCount() == 1) {
                    isExit = true;
                } else {
                    isExit = false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, " " + e);
        } finally {
            closeQuietly(cursor);
        }
        return isExit;
    }

    /**
     * True when either the dark or the gray plugin check succeeds for the address and plugin type.
     */
    public boolean queryPluginSupport(String addr, String pluginType) {
        return MiuiDataBaseUtils.queryPluginDarkSupport(addr, pluginType, mResolver, mBluetoothHeadsetService, "")
                || MiuiDataBaseUtils.queryPluginGraySupport(addr, pluginType, mResolver, mBluetoothHeadsetService, "");
    }

    /**
     * Closes without rethrowing; null is ignored.
     */
    private void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the version code and info only when the code differs from the stored one; an empty
     * address is only logged.
     */
    private void saveVersionCodeToLocal (String address, int versionCode, String versionName) {
        if (TextUtils.isEmpty(address)) {
            Log.d(TAG, "adress: " + address + " versioncode: " + versionCode);
            return;
        }
        String originalValue = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO, VERSION_CODE + address);
        String nowValue = String.valueOf(versionCode);

        // Both values are skipped together, so a changed name with an unchanged code is not
        // stored.
        if (!TextUtils.isEmpty(originalValue) && originalValue.equals(nowValue)) {
            Log.d(TAG, "versioncode already exists, and has not changed.");
            return;
        }
        MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, address, HEADSET_DEVICE_INFO,
                VERSION_CODE, String.valueOf(versionCode));
        MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, address, HEADSET_DEVICE_INFO,
                VERSION_INFO, versionName);
    }

    /**
     * Caches a two-character wind-noise level; other lengths and an empty address are ignored.
     */
    public void saveLastWindNoiseAncLevel(String ancLevel, String address) {
        try {
            if (TextUtils.isEmpty(ancLevel) || ancLevel.length() != 2) {
                return;
            }
            if (TextUtils.isEmpty(address)) {
                return;
            }
            MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, address,
                    HEADSET_DEVICE_INFO,
                    ANC_WINDNOISE_CACHED_CONFIG,
                    ancLevel);
        } catch (Exception e) {
            Log.e(TAG, "saveLastWindNoiseAncLevel error " + e);
        }
    }

    /**
     * Stores the value under SPATIAL_AUDIO for the address; an empty address is skipped.
     */
    private void saveSpatialAudioState(String value, String address) {
        Log.d(TAG, "saveSpatialAudioState: " + value);
        try {
            if (!TextUtils.isEmpty(address)) {
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, address,
                        HEADSET_DEVICE_INFO,
                        SPATIAL_AUDIO,
                        String.valueOf(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a getter when value is empty, returning the stored state or "-1", and as a setter
     * otherwise, returning "". A null device returns "".
     */
    public String saveMultiDeviceSate(BluetoothDevice device, String value) {
        Log.d(TAG, "saveMultiDeviceSate: " + value);
        try {
            if (device != null) {
                if (TextUtils.isEmpty(value)) {
                    String saved = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService, HEADSET_DEVICE_INFO, MULTI_DISPATCH + device.getAddress());
                    if (TextUtils.isEmpty(saved)) {
                        saved = "-1";
                    }
                    return saved;
                } else {
                    MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, device.getAddress(),
                            HEADSET_DEVICE_INFO,
                            MULTI_DISPATCH,
                            value);
                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Accepts only two-character values; saves the state and sends the gyro setup to the service
     * for the EDR device.
     */
    private void setSpatialAudioState(String value, BluetoothDeviceExt deviceExt) {
        Log.d(TAG, "setSpatialAudioState: " + value);
        try {
            if (!TextUtils.isEmpty(value) && value.length() == 2 && deviceExt != null) {
                String addr = deviceExt.getAddress();
                saveSpatialAudioState(value, addr);
                BluetoothDevice device = deviceExt.getEdrDevice();
                // A link without an EDR device falls back to its BLE device.
                if (device == null)
                    device = deviceExt.getBleDevice();

                mBluetoothHeadsetService.initGyrCmd(device, value);

            } else {
                Log.d(TAG, " deviceExt is null! ");
            }
        } catch (Exception e) {
            Log.e(TAG, "setSpatialAudioState error " + e);
        }
    }

    /**
     * Returns the config stored by savedDeviceConfig, or "" on error.
     */
    private String getSavedDeviceConfig(String address) {
        try {
            return MiuiSharedPreferencesUtils.getString(
                    mBluetoothHeadsetService,
                    HEADSET_DEVICE_INFO,
                    GET_SAVED_CONFIG + address);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The stored config is replayed by connected() on each new MMA link.
     */
    public void savedDeviceConfig(String address, String config) {
        try {
            Log.e(TAG, "save device config " + address + " " +config);
            MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService, address, HEADSET_DEVICE_INFO, GET_SAVED_CONFIG, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first failed invoke clears mIsSupportGameGyro, so later packets skip the reflection.
     */
    private void sendGyroDataToJoyose(String outPut) {
        if (!mIsSupportGameGyro) return;

        try {
            mSendGyroDataMethod.invoke(mJoyoseManagerClass, outPut);
        } catch(Exception e) {
            Log.e(TAG, "game gyro error " + e);
            mIsSupportGameGyro = false;
        }
    }

    /**
     * Looks up the gyro-forwarding method by reflection only when the device feature flag is set;
     * any missing class or method leaves forwarding disabled.
     */
    private void initJoyoseGyroInterface() {
        mIsSupportGameGyro = FeatureParser.getBoolean(GAME_GYRO_DEVICE_FEATURE_KEY, false);
        if (!mIsSupportGameGyro) return;

        try {
            mJoyoseManagerClass = Class.forName("com.xiaomi.joyose.JoyoseManager");
            if (mJoyoseManagerClass != null) {
                mSendGyroDataMethod = mJoyoseManagerClass.getMethod("sendGyroData", String.class);
            }
        } catch(Exception e) {
            Log.e(TAG, "game gyro error " + e);
            mIsSupportGameGyro = false;
        }

        // Covers a failed lookup that threw before either field was set.
        if (mJoyoseManagerClass == null || mSendGyroDataMethod == null) {
            mIsSupportGameGyro = false;
        }
        if (!mIsSupportGameGyro) {
            Log.w(TAG, "not support joyose send gyro data interface!");
        } else {
            Log.i(TAG, "support joyose send gyro data interface!");
        }
    }

    /**
     * The HID is created only when both cloud and HID spatial support are on; the address loses
     * its colons and gains "0x".
     */
    public boolean connect_spatial_hid(String addr){
        String hidaddr = "0x" + addr.replaceAll(":","");
        if(isCloudSupportSpatial && isSupportHidspatial)
            return BluetoothReflect.createSpatialHid(hidaddr);
        Log.d(TAG, "isCloudSupportSpatial no support");
        return false;
    }

    /**
     * Stops a running gyro Timer before destroying the HID; returns false when HID spatial is
     * unsupported or on error.
     */
    public boolean disconnect_spatial_hid(){
        try {
            if(timer != null && isTaskStart){
                isTaskStart = false;
                timer.cancel();
                timer = null;
                mSpatialDataTask = null;
            }
            if(isSupportHidspatial)
                return BluetoothReflect.destroySpatialHid();
        } catch (Exception e){
            Log.d(TAG, "error" + e);
        }
        return false;
    }

    /**
     * Resolves the classic (EDR) device for a link: channel types 1 and -1 use the link's EDR
     * device or fall back to BLE; channel type 0 asks the service to map the BLE device.
     */
    private BluetoothDevice getEdrDevice(BluetoothDeviceExt deviceExt) {
        if (deviceExt == null) return null;
        BluetoothDevice resultDevice = null;
        // Channel types other than 1 and -1, including 0, take the mapping branch below.
        if(deviceExt.getChannelType() == 1
                || deviceExt.getChannelType() == -1) {
            resultDevice = deviceExt.getEdrDevice();
            if(resultDevice == null)
                resultDevice = deviceExt.getBleDevice();
        } else {
            resultDevice = mBluetoothHeadsetService.getEdrDeviceByLeDevice(deviceExt.getBleDevice());
        }
        return resultDevice;
    }

    /**
     * Returns "" for a null deviceExt.
     */
    private String getEdrDeviceAddress(BluetoothDeviceExt deviceExt) {
        if (deviceExt == null) return "";
        return getEdrDevice(deviceExt).getAddress();
    }

    /**
     * Payload for MSG_SET_DEVICE_MODE, MSG_GET_DEVICE_CONFIG and the codes listed in
     * msgIsExtraMmaCommand; type and parameters are forwarded unchanged to MmaCommandTools.
     */
    public static class CommonCommand {
        public String mParaments;
        public int mCommandType;
        public BluetoothDevice mDevice;
        public CommonCommand(int commandType, String paraments, BluetoothDevice device){
            mParaments = paraments;
            mCommandType = commandType;
            mDevice = device;
        }
    }

    /**
     * Payload for MSG_LOCAL_CACHED; the feature tag is saved by saveSupportHeadset.
     */
    public static class CachedFeature {
        public String mFeature;
        public BluetoothDevice mDevice;
        public CachedFeature(BluetoothDevice device, String feature){
            mFeature = feature;
            mDevice = device;
        }
    }

    /**
     * Payload for MSG_FETCH_ONLINE_VERSION_CMD; handleMessage reads only mDevice from it.
     */
    public static class OnlineDeviceInfo {
        public String mPid;
        public String mVid;
        public String mVersion;
        public String mToken;
        public BluetoothDevice mDevice;
        public OnlineDeviceInfo(String vid, String pid, String version, String token,
                                BluetoothDevice device){
            mPid = pid;
            mVid = vid;
            mVersion = version;
            mToken = token;
            mDevice = device;
        }
    }

    /**
     * Payload for MSG_START_OTA; mVersion is the JSON that startSilentUpgrade parses for the
     * version.
     */
    public static class VersionInfo {
        public String mUrl;
        public String mUpdateMessage;
        public String mVersion;
        public BluetoothDevice mDevice;
        public VersionInfo(BluetoothDevice device, String url, String updateMessage,
                           String version){
            mUrl = url;
            mUpdateMessage = updateMessage;
            mVersion = version;
            mDevice = device;
        }
    }


    /**
     * Parsed headset capabilities; getFeatureTag encodes 24 of the boolean flags, while
     * mHeadsetRomVersion, mSupportReversed8, mAncStatus, the ids and the hasTAG fields are not
     * part of the tag.
     */
    public static class HeadSetFeature {
        public int mMajorId;
        public int mMinorId;
        public int mAtVersion;
        public boolean mHeadsetRomVersion;
        public boolean mSupportUpgrade;
        public boolean mSupportHeadsetAntiLost;
        public boolean mSupportEarDetection;
        public boolean mSupportAudioMode;
        public boolean mSupportSingleEarMode;
        public boolean mSupportDoubleClickLeftHeadset;
        public boolean mSupportDoubleClickRightHeadset;

        public boolean mSupportDenoise;

        public boolean mSupportAutoAck;
        public boolean mSupportMultiConnect;
        public boolean mSupportReversed1;

        public boolean mSupportTripleClickLeftHeadset;
        public boolean mSupportTripleClickRightHeadset;
        public boolean mSupportReversed2;
        public boolean mSupportReversed3;
        public boolean mSupportReversed4;

        public boolean mSupportSilentUpgrade;
        public String mAncStatus;

        public String mBleAdvertisingProfileType;

        public boolean mSupportVoicePrintRecognition;

        public boolean mSupportGameMode;

        public boolean mSupportVoiceCommandTraining;

        public boolean mSupportEqualizer;

        public boolean mSupportReversed8;

        public boolean mSupportGyroscope;

        public boolean mSupportNoiseIdentification;

        public boolean mLc3DisableMultiConnect;

        public boolean hasTAG01 = false;
        public boolean hasTAG02 = false;
        public boolean hasTAG03 = false;
        public boolean hasTAG04 = false;
        public boolean hasTAG05 = false;

        public boolean hasTAG06 = false;
        public boolean hasTAG07 = false;
        public boolean hasTAG08 = false;
        public boolean hasTAG09 = false;
        public boolean hasTAG0A = false;
        public boolean hasTAG0B = false;
        public boolean hasTAG20 = false;

        // One '0'/'1' character per feature flag, in fixed order
        public String getFeatureTag() {
            // Positions: 0 upgrade, 1 anti-lost, 2 ear detection, 3 audio mode, 4 single ear, 5
            // auto-answer, 6 multi-connect, 7 reserved 1, 8–11 double and triple click left/right,
            // 12–14 reserved, 15 silent upgrade, 16 denoise, 17 voiceprint, 18 game mode, 19 voice
            // training, 20 equalizer, 21 gyroscope, 22 noise identification, 23 LC3 multi-connect
            // disable. isSupportGyrHeadset depends on this order and the 24-character length.
            StringBuilder stringBuilder = new StringBuilder();
            if (mSupportUpgrade) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportHeadsetAntiLost) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportEarDetection) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportAudioMode) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportSingleEarMode) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportAutoAck) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportMultiConnect) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportReversed1) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportDoubleClickLeftHeadset) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportDoubleClickRightHeadset) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportTripleClickLeftHeadset) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportTripleClickRightHeadset) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportReversed2) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportReversed3) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportReversed4) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportSilentUpgrade) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportDenoise) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportVoicePrintRecognition) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportGameMode) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportVoiceCommandTraining) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportEqualizer) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportGyroscope) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mSupportNoiseIdentification) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (mLc3DisableMultiConnect) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            return stringBuilder.toString();
        }

        /**
         * Builds the device id string from the major and minor ids through MiuiAdvDataConstantsV2.
         */
        public String getId() {
            return MiuiAdvDataConstantsV2.getDeviceId(mMajorId, mMinorId);
        }

    }

}
