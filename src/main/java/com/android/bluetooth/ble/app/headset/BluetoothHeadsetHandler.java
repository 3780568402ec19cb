/*
 * A Handler whose looper runs the headset service's commands and whose other methods store and
 * pass on what the headsets report. Five message codes (cache sync, anti-lost timer, cloud plugin
 * registration, log upload result, time sync) are handled before any MMA link is needed. Every
 * other code first needs ensureConnection, then takes its device from msg.obj and becomes an
 * MmaCommandTools2 call on that device's BluetoothDeviceExt. Answers come back through
 * HeadsetCallbackHandler2 into putValue, which merges address records and calls callbackAll for
 * every registered listener. Lasting settings go to the "DeviceIdCached" preferences. The static
 * accessors let the callback handler and the spatial task reach private state.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.IMiuiHeadsetCallback;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

import app.bluetooth.util.BluetoothConnectManager;
import app.bluetooth.util.MmaCommandTools2;
import storage.SharedPrefsUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The headset service's work handler. It keeps the MMA link to each headset through a
 * BluetoothConnectManager, sends the settings commands with MmaCommandTools2, and keeps the
 * values the headsets report (HeadsetCallbackHandler2 writes them) in one key/value store that the
 * registered IMiuiHeadsetCallback listeners are told about.
 *
 * Keys are a prefix plus an address. A plain-address key holds a sixteen-field comma list: 0-2
 * battery, 3 version, 4 vid, 5 pid, 6 version digits, 7 ANC level, 8 auto play, 9 ANC list,
 * 10 find device, 11 audio mode, 12 key mode, 13 auto ask, 14 multi connect, 15 fitness. Each
 * report fills only its own fields, the others are kept.
 */
class BluetoothHeadsetHandler extends Handler {
    private static final String TAG = "FragmentHandler";
    /**
     * The one preferences file every persisted value here uses; reads build their key as a prefix
     * such as "saved", "feature" or "anti_lost" followed by the device address.
     */
    private static final String PREFS = "DeviceIdCached";
    /**
     * mergeRecord pads its output to at least this many fields, so a shorter update still yields a
     * full record.
     */
    private static final int RECORD_FIELDS = 16;

    /**
     * Message codes of handleMessage; a code not handled there that carries a DeviceRecord with a
     * payload falls to the default branch and goes out as an AT command.
     */
    static final int MSG_DELETE_LOCAL_CACHED = 100;
    static final int MSG_CONNECT = 102;
    static final int MSG_FETCH_STATUS = 103;
    static final int MSG_CHANGE_FUNKEY = 104;
    static final int MSG_CHANGE_PLAY = 105;
    static final int MSG_START_OTA = 107;
    static final int MSG_CHANGE_ANC_LEVEL = 111;
    static final int MSG_DISCONNECT = 112;
    static final int MSG_LOCAL_OTA = 114;
    static final int MSG_SET_DEVICE_MODE = 116;
    static final int MSG_START_TIMING = 117;
    static final int MSG_GET_TARGET_INFO = 120;
    static final int MSG_SET_FIND_DEVICE_CMD = 121;
    static final int MSG_CHANGE_ANC_MODE = 122;
    static final int MSG_GET_DEVICE_CONFIG = 124;
    static final int MSG_INIT_CLOUD_PLUGIN = 127;
    static final int MSG_EARBUD_LOG_UPLOAD_FINISHED = 152;
    static final int MSG_SYNC_TIME_TO_EARPHONE = 155;

    /**
     * Static, so one count is shared by every handler instance in the process; only the accessors
     * below read or write it.
     */
    private static int poseIdleCount = 0;

    final Context context;
    final BluetoothAdapter mBluetoothAdapter;
    private final BluetoothHeadsetService service;
    private final AudioManager audioManager;
    /**
     * Built with this handler and passed to both BluetoothConnectManager and MmaCommandTools2, so
     * link events and command answers all come back here.
     */
    private final HeadsetCallbackHandler2 callbacks = new HeadsetCallbackHandler2(this);
    /**
     * The store behind getValue and putValue; init clears it, and so do refreshDeviceInfo and
     * handleRemovedDeviceId when given an empty argument.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();
    /**
     * Keyed by device; onDeviceDisconnected removes a device's entry, and the callback handler
     * reaches the map through getAncStatusMap.
     */
    private final HashMap<BluetoothDevice, Integer> ancStatusMap = new HashMap<>();
    /**
     * Addresses for which configureDevice ran; onDeviceDisconnected removes them again.
     */
    private final Map<String, Boolean> configuredDevices = new ConcurrentHashMap<>();
    private final Object poseLock = new Object();
    private final float[] poseData = new float[3];
    /**
     * Null until ensureConnection first runs, and null again after release.
     */
    private BluetoothConnectManager connectManager;
    private HeadsetLogTransfer logTransfer;
    private Spatialcontroller headTracker;
    private Timer timer;
    private SpatialDataTask spatialTask;
    private boolean timerRunning;
    private boolean spatializerSupported;
    private boolean headTrackerEnabled;
    private boolean noiseReduceSupport;
    private String lastPose = "";
    private String ancLevel = "";

    /**
     * Null until the MMA engine exists; while it is null, every command message that needs a link
     * is dropped.
     */
    MmaCommandTools2 deviceManager;
    boolean otaRequesting = false;

    /**
     * The service is also the context; no link is built here, only in init or the first command
     * message.
     */
    BluetoothHeadsetHandler(Looper looper, BluetoothHeadsetService service, BluetoothAdapter adapter, AudioManager audioManager) {
        super(looper);
        this.service = service;
        this.context = service;
        this.mBluetoothAdapter = adapter;
        this.audioManager = audioManager;
    }

    // Members HeadsetCallbackHandler2 and the spatial task reach.
    static BluetoothHeadsetService getService(BluetoothHeadsetHandler h) { return h.service; }
    static HashMap<BluetoothDevice, Integer> getAncStatusMap(BluetoothHeadsetHandler h) { return h.ancStatusMap; }
    static AudioManager getAudioManager(BluetoothHeadsetHandler h) { return h.audioManager; }
    static Object getPoseLock(BluetoothHeadsetHandler h) { return h.poseLock; }
    static float[] getPoseData(BluetoothHeadsetHandler h) { return h.poseData; }
    static int getPoseIdleCount() { return poseIdleCount; }
    static void setPoseIdleCount(int count) { poseIdleCount = count; }
    static void setLastPose(BluetoothHeadsetHandler h, String pose) { h.lastPose = pose; }
    static Spatialcontroller getHeadTracker(BluetoothHeadsetHandler h) { return h.headTracker; }
    static boolean isSpatializerSupported(BluetoothHeadsetHandler h) { return h.spatializerSupported; }
    static boolean isHeadTrackerEnabled(BluetoothHeadsetHandler h) { return h.headTrackerEnabled; }
    static boolean getNoiseReduceSupport(BluetoothHeadsetHandler h) { return h.noiseReduceSupport; }
    static boolean isTimerRunning(BluetoothHeadsetHandler h) { return h.timerRunning; }
    static void setTimerRunning(BluetoothHeadsetHandler h, boolean running) { h.timerRunning = running; }
    static Timer getTimer(BluetoothHeadsetHandler h) { return h.timer; }
    static void setTimer(BluetoothHeadsetHandler h, Timer timer) { h.timer = timer; }
    static SpatialDataTask getSpatialTask(BluetoothHeadsetHandler h) { return h.spatialTask; }
    static void setSpatialTask(BluetoothHeadsetHandler h, SpatialDataTask task) { h.spatialTask = task; }
    static String getAncLevel(BluetoothHeadsetHandler h) { return h.ancLevel; }

    /** The EDR device of a BLE link is what the store is keyed by; a classic link is its own. */
    static BluetoothDevice getDevice(BluetoothHeadsetHandler h, BluetoothDeviceExt ext) {
        // A null ext gives null, and getDeviceAddress turns that into an empty address.
        if (ext == null) {
            return null;
        }
        BluetoothDevice device = ext.getEdrDevice();
        return device != null ? device : ext.getBleDevice();
    }

    static String getDeviceAddress(BluetoothHeadsetHandler h, BluetoothDeviceExt ext) {
        BluetoothDevice device = getDevice(h, ext);
        // An empty address makes any key built from it just the bare prefix, e.g. "COMMON_CONFIG"
        // alone.
        return device == null ? "" : device.getAddress();
    }

    /**
     * Two uppercase digits per byte, with Locale.US so the digits stay ASCII under any default
     * locale: {0x0A, 0xFF} gives "0AFF"; null gives "".
     */
    static String bytesToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] hexToBytes(String hex) {
        // Empty or odd-length text gives null; a non-hex pair makes Integer.parseInt throw
        // NumberFormatException to the caller.
        if (TextUtils.isEmpty(hex) || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // "FF" parses to 255 and the byte cast wraps it to -1.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    /** The LE half of a stored LE pair maps to its primary (EDR) device; any other device to itself. */
    static BluetoothDevice getPrimaryDevice(BluetoothDevice leDevice, Context context) {
        if (leDevice == null || context == null) {
            return leDevice;
        }
        try {
            // The stored pair is "first;second" with the primary first: for "A;B", device B maps
            // to A, device A stays A, and "A;A" maps nothing.
            String pair = SharedPrefsUtils.getLeAudioPairedAddresses(leDevice, context, PREFS);
            if (!TextUtils.isEmpty(pair)) {
                String[] addresses = pair.split(";");
                if (addresses.length == 2 && leDevice.getAddress().equals(addresses[1]) && !addresses[0].equals(addresses[1])) {
                    return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addresses[0]);
                }
            }
        } catch (Exception e) {
            // Any failure, such as getRemoteDevice rejecting a malformed address, is logged and
            // the device is returned unchanged.
            Log.e(TAG, "getPrimaryDevice " + e);
        }
        return leDevice;
    }

    /** The other member of the device's LE pair, or the device itself when it has none. */
    static BluetoothDevice getExtraDevice(Context context, BluetoothDevice device) {
        if (device == null || context == null) {
            return device;
        }
        // With pair "A;B", device A gives B and device B gives A; any device other than A gets
        // B... no: any address not equal to the first gets the first, so device C gives A.
        String pair = SharedPrefsUtils.getLeAudioPairedAddresses(device, context, PREFS);
        if (!TextUtils.isEmpty(pair)) {
            String[] addresses = pair.split(";");
            if (addresses.length == 2) {
                String other = device.getAddress().equals(addresses[0]) ? addresses[1] : addresses[0];
                return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(other);
            }
        }
        return device;
    }

    static BluetoothDevice resolveLeAudioDevice(BluetoothDevice device, BluetoothHeadsetService service) {
        if (device == null || service == null) {
            return device;
        }
        // The service's own LE-to-EDR mapping wins; the stored pair is only the fallback.
        BluetoothDevice edr = service.getEdrDeviceByLeDevice(device);
        return edr != null ? edr : getPrimaryDevice(device, service);
    }

    void init() {
        // Cleared before the link is built, so no value from an earlier session reaches a
        // listener.
        values.clear();
        ensureConnection();
    }

    /** Built once the MMA service runs (asked again until it does); until then the commands have no link to go over. */
    private boolean ensureConnection() {
        // Rebuilt whenever there is none or its engine is still null, so each call made before the
        // MMA service runs tries a fresh manager.
        if (connectManager == null || connectManager.getBluetoothEngine() == null) {
            connectManager = new BluetoothConnectManager(callbacks);
        }
        // The command tools are built once, as soon as an engine exists; later calls keep the same
        // instance.
        if (deviceManager == null && connectManager.getBluetoothEngine() != null) {
            deviceManager = new MmaCommandTools2(connectManager.getBluetoothEngine(), callbacks, service);
        }
        return deviceManager != null;
    }

    void release() {
        // Queued messages and posted runnables are dropped first, so no queued command reaches the
        // manager released below.
        removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            timerRunning = false;
        }
        if (connectManager != null) {
            connectManager.release();
            connectManager = null;
        }
        // Both are null now, so the next ensureConnection builds the manager and the command tools
        // again.
        deviceManager = null;
    }

    BluetoothDeviceExt getDeviceExt(BluetoothDevice device) {
        // Null before the link exists, so every command below then receives a null ext.
        if (device == null || connectManager == null) {
            return null;
        }
        return connectManager.findDeviceExt(device);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // These five codes need no MMA link, which is why they come before ensureConnection.
            if (msg.what == MSG_DELETE_LOCAL_CACHED) {
                // The cache sync runs on a new thread, so this looper is not blocked by it.
                new Thread(new SyncDeviceRunnable(this)).start();
                return;
            }
            if (msg.what == MSG_START_TIMING) {
                showAntiLost((BluetoothDevice) msg.obj);
                return;
            }
            if (msg.what == MSG_INIT_CLOUD_PLUGIN) {
                new SettingsPluginCloud(service).register();
                new BluetoothPluginCloud(service).register();
                return;
            }
            if (msg.what == MSG_EARBUD_LOG_UPLOAD_FINISHED) {
                // arg1 is the result; e.g. arg1 1 for device X stores "1" under "EARBUDSLOGUPLOAD"
                // plus X's address, or under the bare prefix when obj is null.
                putValue("EARBUDSLOGUPLOAD" + (msg.obj == null ? "" : ((BluetoothDevice) msg.obj).getAddress()), String.valueOf(msg.arg1));
                return;
            }
            if (msg.what == MSG_SYNC_TIME_TO_EARPHONE) {
                service.syncTimeToDevice((BluetoothDevice) msg.obj);
                return;
            }
            // Everything below calls deviceManager or connectManager.
            if (!ensureConnection()) {
                Log.e(TAG, "mma service has not started, drop " + msg.what);
                return;
            }
            BluetoothDevice device;
            String payload = null;
            int commandType = 0;
            // A DeviceRecord gives the device, its name as payload and its state as command type;
            // OtaParams gives only the device; any other obj must be a BluetoothDevice or the
            // message is dropped below.
            if (msg.obj instanceof DeviceRecord) {
                DeviceRecord record = (DeviceRecord) msg.obj;
                device = record.device;
                payload = record.name;
                commandType = record.state;
            } else if (msg.obj instanceof OtaParams) {
                device = ((OtaParams) msg.obj).device;
            } else {
                device = msg.obj instanceof BluetoothDevice ? (BluetoothDevice) msg.obj : null;
            }
            if (device == null) {
                Log.e(TAG, "no device for " + msg.what);
                return;
            }
            switch (msg.what) {
                case MSG_CONNECT:
                case MSG_FETCH_STATUS:
                    // Connecting and fetching status both register the device, with arg1 and arg2
                    // passed through unchanged.
                    connectManager.registerDevice(device, msg.arg1, msg.arg2);
                    break;
                case MSG_DISCONNECT:
                    connectManager.removeDevice(device);
                    break;
                case MSG_CHANGE_FUNKEY:
                    // A device the connect manager has not registered gives a null ext, which is
                    // passed on as is.
                    deviceManager.setFunKeyMap(getDeviceExt(device), msg.arg1, msg.arg2);
                    break;
                case MSG_CHANGE_PLAY:
                    deviceManager.setAncSwitch(getDeviceExt(device), msg.arg1);
                    break;
                case MSG_CHANGE_ANC_LEVEL: {
                    Bundle data = msg.getData();
                    // The level travels in the message's Bundle under "ANC_LEVEL", not in arg1;
                    // with no Bundle, null is sent.
                    deviceManager.setAncLevel(getDeviceExt(device), data == null ? null : data.getString("ANC_LEVEL"));
                    break;
                }
                case MSG_CHANGE_ANC_MODE:
                    deviceManager.setAncMode(getDeviceExt(device), msg.arg1);
                    break;
                case MSG_GET_TARGET_INFO:
                    deviceManager.queryTargetInfo(getDeviceExt(device));
                    break;
                case MSG_SET_FIND_DEVICE_CMD:
                    deviceManager.setFindDevice(getDeviceExt(device), msg.arg1);
                    break;
                case MSG_SET_DEVICE_MODE:
                    deviceManager.setDeviceConfig(commandType, payload, getDeviceExt(device));
                    break;
                case MSG_GET_DEVICE_CONFIG:
                    // The device id is the one saved under "saved" plus the address; a null
                    // payload is sent as "".
                    deviceManager.getDeviceConfig(getDeviceExt(device), getDeviceId(device.getAddress()), payload == null ? "" : payload);
                    break;
                case MSG_START_OTA: {
                    // This cast holds only when the sender used OtaParams; a plain BluetoothDevice
                    // here throws ClassCastException, which the catch below logs.
                    OtaParams params = (OtaParams) msg.obj;
                    deviceManager.startFirmwareUpdateWithUrl(getDeviceExt(device), params.filePath, params.source, params.type);
                    break;
                }
                case MSG_LOCAL_OTA:
                    deviceManager.startFirmwareUpdate(getDeviceExt(device));
                    break;
                default:
                    // Codes not listed go out as AT commands: switchMultiDevice posts code 0 with
                    // DeviceRecord(14, state, device), which reaches sendAtCmd(14, state, ext).
                    if (payload != null) {
                        deviceManager.sendAtCmd(commandType, payload, getDeviceExt(device));
                    }
                    break;
            }
        } catch (Exception e) {
            // The failing message is dropped with its code logged; later messages still run.
            Log.e(TAG, "handle message " + msg.what + " " + e);
        }
    }

    // The key/value store and its listeners.

    void putValue(String key, String value) {
        // A null key or value stores nothing and tells no listener.
        if (key == null || value == null) {
            return;
        }
        String merged = value;
        String old = values.get(key);
        // Only a key that is a valid Bluetooth address, i.e. a plain record, is merged, and only
        // when both old and new text contain a comma; prefixed keys are replaced whole.
        if (old != null && BluetoothAdapter.checkBluetoothAddress(key) && value.indexOf(',') >= 0 && old.indexOf(',') >= 0) {
            merged = mergeRecord(old, value);
        }
        values.put(key, merged);
        // Listeners get the merged value on every put, even when it did not change.
        callbackAll(key, merged);
    }

    /** Fields the new record leaves empty keep their old value. */
    static String mergeRecord(String old, String update) {
        // The -1 limit keeps trailing empty fields so positions stay aligned: old "80,70,60,1.0"
        // with update "90,,," gives "90,70,60,1.0" and twelve empty fields.
        String[] before = old.split(",", -1);
        String[] after = update.split(",", -1);
        int size = Math.max(RECORD_FIELDS, Math.max(before.length, after.length));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // An empty field in the update means keep the old one, so no field can be set back to
            // empty through a merge.
            String field = i < after.length && !after[i].isEmpty() ? after[i] : (i < before.length ? before[i] : "");
            sb.append(i == 0 ? "" : ",").append(field);
        }
        return sb.toString();
    }

    String getValue(String key) {
        // An absent or null key gives "" rather than null, so callers can split the result
        // directly.
        String value = key == null ? null : values.get(key);
        return value == null ? "" : value;
    }

    private String getField(String address, int index) {
        // An index past the record's end, or an absent record, gives "".
        String[] fields = getValue(address).split(",", -1);
        return index < fields.length ? fields[index] : "";
    }

    void callbackAll(String key, String value) {
        // With no service or no listener list, the update is only stored.
        if (service == null || service.mCallbacks == null) {
            return;
        }
        for (Object item : service.mCallbacks) {
            // Each entry is cast and told the key and value through refreshStatus.
            IMiuiHeadsetCallback callback = (IMiuiHeadsetCallback) item;
            try {
                callback.refreshStatus(key, value);
            } catch (Exception e) {
                // A listener that fails is dropped and gets no further updates.
                service.mCallbacks.remove(callback);
                Log.e(TAG, "aidl callback " + e);
            }
        }
    }

    void showMessage(String message) {
        // Posted to this handler's own looper, while showToast posts the same runnable to the main
        // looper.
        post(new ShowToastRunnable(this, message));
    }

    void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(new ShowToastRunnable(this, message));
    }

    // Device ids and cached device settings.

    String getDeviceId(String address) {
        // isSupportedDevice counts a device as supported only when this id is non-empty.
        return SharedPrefsUtils.getStringPref(service, PREFS, "saved" + address);
    }

    void saveDeviceId(String address, String deviceId) {
        SharedPrefsUtils.putLeAudioString(service, address, PREFS, "saved", deviceId);
    }

    void clearDeviceId(String address) {
        SharedPrefsUtils.removePref(service, PREFS, "saved" + address);
    }

    void saveFeature(BluetoothDevice device, String feature) {
        SharedPrefsUtils.putLeAudioString(service, device.getAddress(), PREFS, "feature", feature);
    }

    void saveDeviceSetting(String key, String value) {
        // Persisted with no address and also put into the store, so listeners hear of it at once.
        SharedPrefsUtils.putDeviceString(service, null, PREFS, key, value);
        putValue(key, value);
    }

    void setDeviceConfig(String address, String value) {
        SharedPrefsUtils.putDeviceString(service, address, PREFS, "DEVICE_CONFIG", value);
    }

    boolean isSupportedDevice(String address) {
        return !TextUtils.isEmpty(getDeviceId(address));
    }

    boolean isDeviceConfigured(BluetoothDevice device) {
        // Boolean.TRUE.equals turns an absent entry into false.
        return device != null && Boolean.TRUE.equals(configuredDevices.get(device.getAddress()));
    }

    void configureDevice(String address) {
        // The device is marked before the request is queued; DeviceRecord(0, "", device) gives
        // MSG_GET_DEVICE_CONFIG command type 0 and an empty payload.
        configuredDevices.put(address, true);
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        sendMessage(obtainMessage(MSG_GET_DEVICE_CONFIG, new DeviceRecord(0, "", device)));
    }

    void onDeviceDisconnected(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // Per-device state is cleared at once; the connect manager only drops the device when
        // MSG_DISCONNECT runs on the looper.
        configuredDevices.remove(device.getAddress());
        ancStatusMap.remove(device);
        sendMessage(obtainMessage(MSG_DISCONNECT, device));
    }

    void refreshDeviceState(String address) {
        // The wear state is read fresh and sent to listeners, not stored.
        callbackAll("DEVICE_STATE" + address, getDeviceState(mBluetoothAdapter.getRemoteDevice(address)));
    }

    void refreshDeviceInfo(String address) {
        if (TextUtils.isEmpty(address)) {
            // An empty address clears the whole store without telling any listener.
            values.clear();
        } else {
            notifyDeviceInfoChanged(address);
        }
    }

    void handleRemovedDeviceId(String deviceId) {
        // An empty id clears the store instead of being reported.
        if (TextUtils.isEmpty(deviceId)) {
            values.clear();
            return;
        }
        callbackAll("REMOVED_DEVICE_ID", deviceId);
    }

    void notifyDeviceInfoChanged(String address) {
        callbackAll(address, getValue(address));
    }

    String getDeviceState(BluetoothDevice device) {
        // "0" for no device, otherwise the service's wear state as decimal text.
        return device == null ? "0" : String.valueOf(service.getWearStateValue(device));
    }

    String getConnectStatus(BluetoothDevice device) {
        if (device == null || connectManager == null) {
            return "0";
        }
        // Only two answers: "2" while the connect manager holds the device as connected, else "0".
        return connectManager.findConnectedDevice(device) != null ? "2" : "0";
    }

    String getConnectMode(BluetoothDevice device) {
        return getConnectStatus(device);
    }

    String getSupportInfo(String address) {
        return SharedPrefsUtils.getStringPref(service, PREFS, "feature" + address);
    }

    String getTwsState(String address) {
        String state = getValue("TWSSTATE" + address);
        // "0" when no TWS state was stored.
        return state.isEmpty() ? "0" : state;
    }

    String getTwsBattery(BluetoothDevice device) {
        if (device == null) {
            return "";
        }
        String address = device.getAddress();
        // Fields 0 to 2 of the address record: "90,85,100,..." gives "90,85,100"; no record gives
        // ",,".
        return getField(address, 0) + "," + getField(address, 1) + "," + getField(address, 2);
    }

    String getFirstInfo(String address) {
        return getValue(address);
    }

    String getGyrStatus(String address) {
        String status = SharedPrefsUtils.getStringPref(service, PREFS, "GYR_STATUS" + address);
        // With nothing stored the status is "0", which isSpatialBlocked treats as blocked.
        return TextUtils.isEmpty(status) ? "0" : status;
    }

    String getLeAudioSupport(String address) {
        return getValue("LEAUDIO" + address);
    }

    String getLeaMmaConfig(BluetoothDevice device) {
        return device == null ? "" : SharedPrefsUtils.getStringPref(service, PREFS, "mma_over_ble" + device.getAddress());
    }

    String getQcomLeAudioMma(BluetoothDevice device, LeAudioStateManager stateManager) {
        return device != null && stateManager != null && stateManager.isMmaOverBle(device) ? "1" : "0";
    }

    boolean isPluginVersionSupported(String pluginVersion, String address) {
        String supported = SharedPrefsUtils.getStringPref(service, PREFS, "plugin_version" + address);
        // An empty stored version accepts any plugin version; otherwise PluginMatcher decides.
        return TextUtils.isEmpty(supported) || PluginMatcher.matchesVersion(supported, pluginVersion);
    }

    /** "1" turns the device's state reports on, anything else off; returns whether it was sent. */
    boolean handleDeviceStateChange(String value, String address) {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // A device the connect manager does not know yields false and no message.
        if (getDeviceExt(device) == null) {
            return false;
        }
        // "1" becomes arg1 1 and anything else 0, which handleMessage passes to setAncSwitch.
        sendMessage(obtainMessage(MSG_CHANGE_PLAY, "1".equals(value) ? 1 : 0, 0, device));
        return true;
    }

    // Reports the headset sends, stored and passed on.

    void updateBatteryInfo(String battery, BluetoothDevice device, boolean clear) {
        if (device == null) {
            return;
        }
        // Clearing removes the record and tells listeners "".
        if (clear) {
            values.remove(device.getAddress());
            callbackAll(device.getAddress(), "");
            return;
        }
        putValue(device.getAddress(), battery);
    }

    void updateMulQuantity(String quantity, BluetoothDevice device, boolean clear) {
        if (device != null) {
            // A three-field quantity such as "90,85,100" plus thirteen commas makes a
            // sixteen-field record; its empty fields keep their old values when putValue merges.
            updateBatteryInfo(quantity + ",,,,,,,,,,,,,", device, clear);
        }
    }

    void updateHeadsetValue(String value, String address, boolean clear) {
        if (clear) {
            // Clearing removes the key without telling listeners, unlike updateBatteryInfo.
            values.remove("HEADSET_VALUE" + address);
        } else {
            putValue("HEADSET_VALUE" + address, value);
        }
    }

    void updateWearState(String buff, BluetoothDevice device) {
        // The state byte is applied first; the store then gets the hex after the six-character
        // header, e.g. "AABBCC01" stores "01".
        saveAntiLost(this, buff, device);
        putValue("WEAR_STATE" + device.getAddress(), buff.length() > 6 ? buff.substring(6) : "");
    }

    void updateTwsStatus(BluetoothDevice device, String status) {
        // "-1" and repeats of the stored value are skipped, so listeners hear only real changes.
        if (device != null && !"-1".equals(status) && !status.equals(getValue("TWSSTATE" + device.getAddress()))) {
            putValue("TWSSTATE" + device.getAddress(), status);
        }
    }

    void updateMultiAddress(BluetoothDevice device, String first, String second) {
        putValue("MULTI_ADDRESS" + device.getAddress(), first + "," + second);
    }

    void updateWirelessMicroMode(String address, String mode) {
        putValue("WIRELESS_MICRO" + address, mode);
    }

    void updateSettingValue(String address, String value) {
        putValue("SETTING_VALUE" + address, value);
    }

    void updateSupportFlag(boolean noiseReduce) {
        // Only kept here; the callback handler reads it through getNoiseReduceSupport.
        noiseReduceSupport = noiseReduce;
    }

    static void updateWindNoise(BluetoothHeadsetHandler h, String value) {
        h.callbackAll("WIND_NOISE", value);
    }

    static void updateSpaceSoundState(BluetoothHeadsetHandler h, String value, String address) {
        // Persisted only; no listener is told.
        SharedPrefsUtils.putDeviceString(h.service, address, PREFS, "SPACE_SOUND_STATE", value);
    }

    static void handleSpaceSoundState(BluetoothHeadsetHandler h, String value, BluetoothDeviceExt ext) {
        updateSpaceSoundState(h, value, getDeviceAddress(h, ext));
    }

    static void handleCommonConfig(BluetoothHeadsetHandler h, String value, BluetoothDeviceExt ext) {
        h.putValue("COMMON_CONFIG" + getDeviceAddress(h, ext), value);
    }

    void saveAncLevel(String level, String address) {
        // Kept both in memory, read by getAncLevel, and in the preferences; sendAncLevel instead
        // reports to listeners.
        ancLevel = level;
        SharedPrefsUtils.putDeviceString(service, address, PREFS, "ANC_LEVEL_CACHED_CONFIG", level);
    }

    void sendAncLevel(String level, String address) {
        putValue("ANC_LEVEL" + address, level);
    }

    void setHeadTrackState(String address, boolean enabled) {
        headTrackerEnabled = enabled;
        SharedPrefsUtils.putDeviceString(service, address, PREFS, "GYR_STATUS", enabled ? "1" : "0");
    }

    void notifyHeadTrackChanged(String address, boolean enabled) {
        callbackAll("HEAD_TRACK" + address, enabled ? "1" : "0");
    }

    void startSpatialTrack(String address) {
        putValue("SPATIAL_TRACK" + address, "1");
    }

    boolean isSpatialBlocked(BluetoothDevice device) {
        // A null device counts as blocked too.
        return device == null || "0".equals(getGyrStatus(device.getAddress()));
    }

    // Anti-lost: the headset reports in-ear and in-box bits; away from them the timer runs.

    static String getAntiLostValue(BluetoothHeadsetHandler h, String address) {
        return SharedPrefsUtils.getStringPref(h.service, PREFS, "anti_lost" + address);
    }

    /** buff is hex: a three-byte header, then the state byte. */
    static void saveAntiLost(BluetoothHeadsetHandler h, String buff, BluetoothDevice device) {
        // Anything not longer than the six-character header is ignored; "AABBCC01" gives the state
        // byte 0x01, and only the first byte is used.
        if (TextUtils.isEmpty(buff) || buff.length() <= 6 || device == null) {
            return;
        }
        byte[] bytes = hexToBytes(buff.substring(6));
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // The state is recorded on the primary device, so both halves of an LE pair share one
        // state.
        BluetoothDevice primary = getPrimaryDevice(device, h.service);
        h.service.setDeviceInEarOrBoxStateInfo(primary, bytes[0]);
        h.service.updateAntiLostState(primary, bytes[0]);
    }

    static void reportAntiLost(BluetoothHeadsetHandler h, String buff, BluetoothDevice device) {
        // Unlike saveAntiLost, listeners get the hex text after the header, not a byte.
        if (device != null && buff != null && buff.length() > 6) {
            h.callbackAll("ANTI_LOST" + device.getAddress(), buff.substring(6));
        }
    }

    void notifyAntiLost(String buff, BluetoothDevice device) {
        reportAntiLost(this, buff, device);
    }

    /** The timer ran out: the headset is still away, so the anti-lost notification shows. */
    private void showAntiLost(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // The device's pending delay is cleared before the check, whether or not the notification
        // then shows.
        service.removeDelayMessage(device);
        AntiLost state = AntiLost.of(service, device);
        // Both must hold: the stored "anti_lost" setting is "1" and the stored alert level calls
        // for a notification.
        if ("1".equals(getAntiLostValue(this, device.getAddress())) && state.fits) {
            AntiLostNotification.showAntiLostNotification(service, device, service.getNotificationId(device));
        }
    }

    /** The stored anti-lost state of a device: whether it is out of ear and box. */
    private static final class AntiLost {
        final boolean fits;

        private AntiLost(boolean fits) {
            this.fits = fits;
        }

        static AntiLost of(BluetoothHeadsetService service, BluetoothDevice device) {
            // A device with no entry in the state map never shows the notification.
            AntiLostState state = (AntiLostState) service.mDeviceStateMap.get(device);
            return new AntiLost(state != null && AntiLostNotification.shouldShowAntiLost(state.alertLevel));
        }
    }

    // Firmware versions and OTA.

    static void saveVersionInfo(BluetoothHeadsetHandler h, String address, int versionCode, String info) {
        // versionCode is not stored; only the info text is.
        SharedPrefsUtils.putLeAudioString(h.service, address, PREFS, "version_info", info);
    }

    void saveVersionJson(String json, BluetoothDevice device) {
        if (device != null) {
            SharedPrefsUtils.putLeAudioString(service, device.getAddress(), PREFS, "version_json", json);
        }
    }

    void saveOtaInfo(String info, BluetoothDevice device) {
        if (device != null) {
            SharedPrefsUtils.putLeAudioString(service, device.getAddress(), PREFS, "ota_info", info);
            callbackAll("ONLINEVERSION" + device.getAddress(), info);
        }
    }

    void saveSilentUpgradeResult(String result, BluetoothDevice device) {
        if (device != null) {
            SharedPrefsUtils.putLeAudioString(service, device.getAddress(), PREFS, "silent_upgrade_result", result);
        }
    }

    void notifyNewVersion(BluetoothDeviceExt ext, String url, String description, String versionJson) {
        BluetoothDevice device = getDevice(this, ext);
        if (device != null) {
            // The version JSON is stored, and listeners told, before the update starts.
            putValue("NEW_VERSION" + device.getAddress(), versionJson);
            startOta(ext, url, description, versionJson);
        }
    }

    void startOta(BluetoothDeviceExt ext, String url, String message, String versionJson) {
        // Without a link or an ext nothing happens and nothing is reported.
        if (ensureConnection() && ext != null) {
            deviceManager.startFirmwareUpdateWithUrl(ext, url, message, versionJson);
        }
    }

    /** Cooler devices take their update from the cloud check posted on the sync handler. */
    void requestCoolerUpdate(String address, String name, String mode) {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        String versionInfo = SharedPrefsUtils.getStringPref(service, PREFS, "version_info" + address);
        // Stored info "A+B+C" gives versions[0] "A" and versions[1] "B"; any other part count
        // sends nothing, and a non-numeric mode throws NumberFormatException to the caller.
        String[] versions = versionInfo.split("\\+");
        if (versions.length == 3) {
            SyncWorkHandler syncHandler = BluetoothHeadsetService.getSyncHandler(service);
            syncHandler.sendMessage(syncHandler.obtainMessage(119, Integer.parseInt(mode), 0,
                    new ConfigCommand(versions[1], name, versions[0], SharedPrefsUtils.getStringPref(service, PREFS, "TOKEN"), device)));
        }
    }

    // Multi device, audio switch and log upload.

    String switchMultiDevice(BluetoothDevice device, String state) {
        // Code 0 is in no case of handleMessage, so it becomes sendAtCmd with command type 14 and
        // the state as payload; the returned text is always empty.
        sendMessage(obtainMessage(0, new DeviceRecord(14, state, device)));
        return "";
    }

    String setAudioSwitchState(BluetoothDevice device, String connected) {
        // A null state is stored as "".
        putValue("audio_switch_state" + device.getAddress(), connected == null ? "" : connected);
        return "";
    }

    void uploadEarbudsLog(BluetoothDevice device, boolean start) {
        BluetoothDeviceExt ext = getDeviceExt(device);
        // Built on first use and kept for later calls.
        if (logTransfer == null) {
            logTransfer = new HeadsetLogTransfer(service, this);
        }
        // The stop path also runs when start is asked for but the device has no ext, and then gets
        // a null ext.
        if (start && ext != null) {
            logTransfer.startLog(ext);
        } else {
            logTransfer.stopLog(ext);
        }
    }

    // Vendor AT commands carried over MMA.

    /** Hex bytes as text: "414243" gives "ABC". */
    static String decodeMmaData(BluetoothHeadsetHandler h, byte[] data) {
        // The bytes are decoded as UTF-8 text; null gives "".
        return data == null ? "" : new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A comma list; each number becomes an Integer, anything else stays text. */
    static Object[] parseMmaParams(BluetoothHeadsetHandler h, String data) {
        if (TextUtils.isEmpty(data)) {
            return new Object[0];
        }
        // split drops trailing empty parts and each part is trimmed: "1, 2,abc" gives [1, 2,
        // "abc"].
        String[] parts = data.split(",");
        Object[] params = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            try {
                // Integer.valueOf accepts a sign, so "-3" becomes Integer -3 while "3.5" stays
                // text.
                params[i] = Integer.valueOf(part);
            } catch (NumberFormatException e) {
                params[i] = part;
            }
        }
        return params;
    }

    /** Broadcast as the HFP vendor event the system sends for "+XIAOMI" AT commands. */
    static void sendVendorSpecificEvent(BluetoothHeadsetHandler h, String command, int companyId, int type, Object[] params, BluetoothDevice device) {
        Intent intent = new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        intent.putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, command);
        intent.putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, type);
        intent.putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, params);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // The category is the platform's company-id category, a dot and the company id, the form
        // receivers of vendor events register for.
        intent.addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "." + companyId);
        // The package restriction keeps the broadcast inside this app.
        intent.setPackage(h.context.getPackageName());
        h.context.sendBroadcast(intent);
    }
}
