/*
 * Runs a background service that, when a global setting turns it on, connects a low-power sensor
 * path to Bluetooth headset call handling. It sends key and control packets either to a context
 * hub nanoapp or to a sensor, rebuilds multi-frame sensor replies, and acts on ring requests by
 * starting a scanner or by connecting or bonding a remote device. onCreate stores the instance in
 * a static field, then initService builds a HandlerThread-backed AdvertiseHandler, the headset
 * proxy and one of the two sensor paths. Intents, sensor frames and screen updates reach the
 * private handlers only through package-private static dispatch methods, which turn them into
 * numbered handler messages or executor tasks. Static fields such as sequence, screenOn,
 * versionSupported and the headset state are shared with other classes through static accessors.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.location.ContextHubClient;
import android.hardware.location.ContextHubClientCallback;
import android.hardware.location.ContextHubInfo;
import android.hardware.location.ContextHubManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.android.bluetooth.ble.app.Constants;
import storage.SharedPrefsUtils;
import app.ble.broadcast.BleBroadcaster;
import app.ble.broadcast.BroadcastAdapter;
import app.ble.broadcast.BroadcastProtocol;
import app.ble.broadcast.BroadcastScanner;
import app.ble.broadcast.CommonKeyStore;
import app.ble.broadcast.ParsedField;
import app.ble.broadcast.RsaUtils;
import app.ble.broadcast.ServiceBinder2;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * sInstance is overwritten by each onCreate and cleared by onDestroy, so the static helpers and
 * initService act on the most recently created instance.
 */
public class MiuiBleAdvertiseService extends Service {
    private static final String TAG = MiuiBleAdvertiseService.class.getName();
    
    /**
     * Prefix of the SharedPreferences keys in the prefsName file; a key is this prefix followed by
     * a device address, and the value "1" marks that device as supported.
     */
    private static final String DISPATCH_TAG = "MULTIDISPATCH";
    /**
     * Set in onCreate before initService runs and cleared in onDestroy and clearInstance;
     * initService and handleSensorData use it as their Context.
     */
    public static MiuiBleAdvertiseService sInstance;
    private BluetoothAdapter bluetoothAdapter;
    private IBinder binder;
    /**
     * Always true, so onCreate always calls initService; the global setting read there is what
     * actually decides whether setup happens.
     */
    private final boolean enabled = true;
    /**
     * These static Bluetooth and context hub handles outlive any one instance; headset is written
     * only through setHeadset, and contextHubClient is exposed through getContextHubClient.
     */
    private static BluetoothHeadset headset;
    private static ContextHubManager contextHubManager;
    private static ContextHubClient contextHubClient;
    private static ContextHubClientCallback contextHubCallback;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Created at field initialization with a reference to this instance, before onCreate; it is
     * registered only on the non-vendor sensor path.
     */
    private SensorEventListener sensorListener = new SensorListener(this);
    private HandlerThread handlerThread;
    private AdvertiseHandler handler;
    private BroadcastReceiver callReceiver;
    /**
     * Copy of the global setting read in initService; only the value 1 turns on setup and the
     * message 110 posted in handleScreenUpdate.
     */
    public static int bleSensorEnable = 0;
    private String prefsName = "DeviceIdCached";
    /**
     * Shared with AdvertiseHandler; handleIntent treats a non-empty queue as a ring already in
     * progress and will not queue another.
     */
    private LinkedList ringQueue;
    private BroadcastAdapter advertiseManager;
    private BleBroadcaster receiverHolder;
    /**
     * Set when an incoming ring is seen with no active headset device; cleared when the phone
     * moves to a state other than ringing or off-hook, after a control 3 request, or in onDestroy.
     */
    private boolean isRinging = false;
    /**
     * Reassembly counters: dataPacketNum is how many 16-value frames follow a header, and
     * dataProcessingRound is the 1-based index of the next frame to store; both return to 0 once
     * the last frame arrives.
     */
    private int dataPacketNum = 0;
    private int dataProcessingRound = 0;
    /**
     * Config type taken from the first value of the most recent valid header frame; it stays -1
     * until one arrives, which falls to the default branch of the switch in handleSensorData.
     */
    private int qshSensorType = -1;
    /**
     * Request codes for buildSensorPacket; the SENSOR_INIT and SENSOR_VERSION values also match
     * the config type read from sensor header frames.
     */
    private static final int SENSOR_INIT = 1;
    private static final int SENSOR_VERSION = 2;
    private static final int SENSOR_UWB_D2D = 3;
    private static final int SENSOR_KEY_SYNC = 4;
    private static final int SENSOR_START = 5;
    private static final int SENSOR_STOP = 6;
    /**
     * Set from a SENSOR_VERSION reply whose version value is 2 or more; while false, SENSOR_INIT
     * replies are ignored and key sync on the non-vendor path sends nothing.
     */
    private static boolean versionSupported = false;
    /**
     * Shared ring counter: handleIntent sends its value and then increments it, handleSensorData
     * increments it before reporting a ring, and setSequence can overwrite it.
     */
    private static int sequence = 0;
    /**
     * Cleared after a ring is reported to the scanner, so further control 1 requests are ignored
     * until it is set back through setRingAllowed.
     */
    private boolean ringAllowed = true;
    /**
     * Buffer for the rebuilt payload, sized at 16 values per frame; it keeps the last payload
     * after the counters are reset.
     */
    private float[] advData = null;
    
    /**
     * Last known screen state, updated by screen on and off intents and by hasActiveDisplay, and
     * exposed through isScreenOn.
     */
    private static boolean screenOn = false;
    
    /**
     * Written only through setHeadsetConnected; both headset lookups return null while it is
     * false.
     */
    private static boolean headsetConnected = false;
    
    /**
     * Static guard: once it is set, initHeadsetProxy does not request a second proxy, even for a
     * later instance.
     */
    private static BluetoothProfile.ServiceListener headsetListener = null;
    
    private DisplayManager displayManager;
    
    private ExecutorService executor;
    
    /**
     * Created lazily from advertiseManager the first time a ring request is accepted, and reused
     * afterwards.
     */
    private BroadcastScanner advertiseObserver;

    public MiuiBleAdvertiseService() {
        // With a core size of 0 and an unbounded queue, ThreadPoolExecutor keeps at most one
        // worker and queues the rest, so key sync tasks run one at a time in the order they were
        // submitted; an idle worker ends after 60 seconds.
        executor = new ThreadPoolExecutor(0, 5, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new AdvertiseThreadFactory(this));
    }

    // onDestroy release some resource
    private void release() {
        // Posts message 101 with argument 1 while the handler still exists, then resets the
        // broadcast adapter, unregisters the sensor listener and drops the static context hub
        // manager. releaseHandler comes last because it nulls the handler used at the top. An
        // exception stops the remaining steps and is only printed.
        try {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(101, 1));
            }
            if (advertiseManager != null) {
                advertiseManager.reset();
                advertiseManager = null;
            }
			if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
                sensorManager = null;
            }
            if (contextHubManager != null) {
                contextHubManager = null;
            }
			 releaseHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the global setting BLE_SENSOR_JAR_ENABLE, with 0 as the default, and does nothing more
     * unless it is 1. It relies on onCreate having set sInstance first, because the setting and
     * the context hub service are read through it. Any exception skips the remaining setup and is
     * printed.
     */
    private void initService() {
        try {
            bleSensorEnable = Settings.Global.getInt(sInstance.getContentResolver(), "BLE_SENSOR_JAR_ENABLE", 0);
            logError(TAG, "onCreate  mBleSensorEnable = " + bleSensorEnable);
            if (bleSensorEnable == 1) {
                advertiseManager = BroadcastAdapter.getInstance(this);
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                ringQueue = new LinkedList();
                // The handler thread is created only once; its AdvertiseHandler shares ringQueue
                // with handleIntent and is sent message 99 as soon as it exists.
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("MultiConnectServiceHandler");
                    handlerThread.start();
                    Looper looper = handlerThread.getLooper();
                    handler = new AdvertiseHandler(this, looper, ringQueue);
                    handler.sendMessage(handler.obtainMessage(99, 0));
                }
                // Stored for hasActiveDisplay, which treats a null manager as the screen being
                // off.
                displayManager = (DisplayManager) this.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
                if (displayManager == null) {
                    Log.e(TAG, "initService: mDisplayManager: "+ displayManager);
                }
                
                // init Bluetooth headset
                initHeadsetProxy();
                
                // Exactly one sensor path is set up: either a context hub client bound to the
                // first reported hub, or a listener on the sensor of type 33171118.
                if (Constants.isMediaTekVendor()){
                    // MTK platform
                    List<ContextHubInfo> listContextHubInfo;
                    contextHubManager = (ContextHubManager) sInstance.getSystemService(Context.CONTEXTHUB_SERVICE);
                    Log.d(TAG, "initService: mContextHubManager : " + contextHubManager);
                    listContextHubInfo = contextHubManager.getContextHubs();
                    Log.d(TAG, "mListContextHubInfo : " + listContextHubInfo);
                    contextHubCallback =  new NanoAppMessageCallback(this);
                    // get(0) throws if no hub is reported; the catch below then leaves
                    // contextHubClient null, so handleIntent skips key sync to the nanoapp.
                    contextHubClient = contextHubManager.createClient(listContextHubInfo.get(0),contextHubCallback);
                } else { // Qualcomm/Unisoc/Other platform
                    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                    sensor = sensorManager.getDefaultSensor(33171118);
                    // The third argument is the sampling period in microseconds, here 10 ms.
                    sensorManager.registerListener(sensorListener, sensor, 10000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the byte packet for one request type. It returns null for an unknown type, and for
     * SENSOR_INIT and SENSOR_KEY_SYNC when key is null or empty. Length fields are cast to byte,
     * so only the low 8 bits of each length are written. A null keyIndex with a non-empty key
     * throws inside the try and also gives null.
     */
    private static byte[] buildSensorPacket(int msgType, byte[] key, byte[] keyIndex) {        
        try {
            byte[] packet = null;
            switch (msgType) {
                case SENSOR_INIT:
                    if (key != null && key.length > 0) {
                        // Layout: five header bytes, then key, then keyIndex. For a 16-byte key
                        // and a 16-byte index the packet is 5 + 16 + 16 = 37 bytes, with the key
                        // at 5..20 and the index at 21..36.
                        packet = new byte[key.length + 4 + keyIndex.length + 1];
                        packet[0] = (byte) 0xFE;
                        packet[1] = 0x01;
                        packet[2] = 0x01;
                        packet[3] = (byte) key.length;
                        packet[4] = (byte) keyIndex.length;
                        for (int i = 0; i < key.length; i++) {
                            packet[i + 5] = key[i];
                        }
                        for (int i = 0; i < keyIndex.length; i++) {
                            packet[i + key.length + 5] = keyIndex[i];
                        }
                    }
                    break;
                case SENSOR_VERSION:
                    // These fixed packets carry no key data; the SENSOR_START and SENSOR_STOP
                    // packets below have no 0xFE header byte.
                    packet = new byte[] { (byte) 0xFE, 0x01, 0x02, 0x01, 0x01 };
                    break;
                case SENSOR_UWB_D2D:
                    packet = new byte[] { (byte) 0xFE, 0x01, 0x03, 0x00 };
                    break;
                case SENSOR_KEY_SYNC:
                    if (key != null && key.length > 0) {
                        // Four header bytes, then key and keyIndex; a 16-byte key and a 16-byte
                        // index give 4 + 16 + 16 = 36 bytes, with the key at 4..19 and the index
                        // at 20..35.
                        packet = new byte[key.length + 4 + keyIndex.length];
                        packet[0] = (byte) 0xFE;
                        packet[1] = 0x04;
                        packet[2] = (byte) key.length;
                        packet[3] = (byte) keyIndex.length;
                        for (int i = 0; i < key.length; i++) {
                            packet[i + 4] = key[i];
                        }
                        for (int i = 0; i < keyIndex.length; i++) {
                            packet[i + key.length + 4] = keyIndex[i];
                        }
                    }
                    break;
                case SENSOR_START:
                    packet = new byte[] { 0x53, 0x74, 0x61, 0x72, 0x74 };
                    break;
                case SENSOR_STOP:
                    packet = new byte[] { 0x53, 0x74, 0x6F, 0x70 };
                    break;
                default:
                    Log.d(TAG, "No matching sensor request type.");
                    break;
            }
            return packet;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks for the HEADSET profile proxy; the listener receives it later, so headset stays null
     * until then. The request is skipped when the adapter is null or a listener already exists.
     */
    private void initHeadsetProxy() {
        Log.d(TAG, "getHeadsetProfileProxy");
        try {
            if (bluetoothAdapter != null && headsetListener == null) {
                headsetListener = new HeadsetServiceListener(this);
                bluetoothAdapter.getProfileProxy(this.getApplicationContext(), headsetListener, BluetoothProfile.HEADSET);
            } else {
                Log.d(TAG, "mHeadsetServiceListener exist");
            }
        } catch (Exception e) {
            Log.d(TAG, "error " + e);
        }
    }

    // Get the singleton instance
    public static MiuiBleAdvertiseService getInstance() {
        // Returns null before onCreate and after onDestroy or clearInstance.
        return sInstance;
    }

    // Handle intent types
    private void handleIntent(Intent intent) {
        // Routes each registered action to a handler message, to an executor task for key sync, or
        // to stopScanIfNoDevice. Any exception is printed and the intent is dropped.
        try {
            String action = intent.getAction();
            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                Bundle bundle = intent.getExtras();
                String phoneState = bundle.getString(TelephonyManager.EXTRA_STATE);
                Log.i(TAG, "ring " + phoneState);
                // A ring is queued only when no headset device is active and ringQueue is empty.
                // The message carries the value of sequence before the increment: if sequence is
                // 4, the message gets 4 and sequence becomes 5.
                if (!TextUtils.isEmpty(phoneState)) {
                    if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        BluetoothDevice device = getActiveHeadsetDevice();
                        if (device == null) {
                            if (ringQueue != null && ringQueue.size() > 0) {
                                Log.i(TAG, "current ring , no need try to re ring");
                            } else {
                                if (ringQueue != null && ringQueue.size() == 0) {
                                    isRinging = true;
                                    handler.sendMessage(handler.obtainMessage(105, sequence++));
                                    ringQueue.add(TelephonyManager.EXTRA_STATE_RINGING);
                                    Log.d(TAG, "current ring    mCurrentSeq = " + sequence);
                                }
                            }
                        }
                    } else if (!phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING) && isRinging) {
                        if (!phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                            isRinging = false;
                        }
                    }
                }
                Log.d(TAG, "registerListener mIsRing = " + isRinging);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                // Screen off posts message 101 with argument 0, while the stop-scan action and
                // release use argument 1; screen on and the start-scan action both post message
                // 100.
                handler.sendMessage(handler.obtainMessage(101, 0));
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                handler.sendMessage(handler.obtainMessage(100, 0));
            } else if ("com.xiaomi.intent.action.ACCOUNT_HEADSET_DISCONNECT".equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Message 108 carries arg1 2 and the disconnected device as its object.
                handler.sendMessage(handler.obtainMessage(108, 2, 0, device));
            } else if ("miui.bluetooth.SYNC_COMMON_KEY".equals(action)) {
                String aesKey = CommonKeyStore.getOrCreateAesKey(sInstance, false);
                // The stored key is read as hex text; its MD5 bytes are sent alongside the key as
                // its index.
                byte[] keyIndex = RsaUtils.md5Bytes(aesKey);
                byte[] key = CommonKeyStore.hexToBytes(aesKey);
                // The vendor path sends a SENSOR_KEY_SYNC packet, and only if a context hub client
                // exists. The other path sends a SENSOR_INIT packet, and only after the sensor has
                // reported a supported version.
                if (Constants.isMediaTekVendor()) {
                    // MTK platform
                    if (key != null && key.length > 0) {
                        byte[] keySyncPacket = buildSensorPacket(SENSOR_KEY_SYNC, key, keyIndex);
                        if (keySyncPacket != null && keySyncPacket.length > 0) {
                            if (contextHubClient != null) {
                                try {
                                    // 异步线程处理
                                    executor.execute(new SyncKeyToNanoAppTask(this, keySyncPacket));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // Qualcomm/Unisoc/Other platform
                    if (key != null && key.length > 0 && MiuiBleAdvertiseService.versionSupported) {
                        byte[] initPacket = buildSensorPacket(SENSOR_INIT, key, keyIndex);
                        if (initPacket != null && initPacket.length > 0) {
                            try {
                                // 异步线程处理
                                executor.execute(new SyncKeyToSensorTask(this, initPacket));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if ("miui.bluetooth.START_BLE_SENSOR_SCAN".equals(action)) {
                handler.sendMessage(handler.obtainMessage(100, 0));
            } else if ("miui.bluetooth.STOP_BLE_SENSOR_SCAN".equals(action)) {
                handler.sendMessage(handler.obtainMessage(101, 1));
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Only an unbond (BOND_NONE) can stop scanning; all other bond states are ignored.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    if (bondState == BluetoothDevice.BOND_NONE) {
                        stopScanIfNoDevice(device);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handle sensor data
    private void handleSensorData(int sensorType, float[] sensorData) {
        // Frames from sensor type 33171118 arrive as a header frame followed by data frames. A
        // header has nonzero first and second values, a third value equal to their sum, a first
        // value other than 0xFE and a second value other than 0xEF. It sets qshSensorType, the
        // frame count and a fresh buffer, then returns. Data frames are stored 16 values apart,
        // and the switch acts on advData only after the last frame.
        try {
            // Process sensor data
            Log.d(TAG, "onSensorChanged: sensorType = " + sensorType + ", config = " + sensorData[0] + ", len = " + sensorData[1]);
            if (sensorType == 33171118) {
                boolean isHeadTagValid = false;
                if (sensorData[0] != 0 && sensorData[1] != 0 && sensorData[0] != 0xFE && sensorData[1] != 0xEF) {
                    if (sensorData[2] == sensorData[0] + sensorData[1]) {
                        isHeadTagValid = true;
                        qshSensorType = (int) sensorData[0];
                    }
                }
                if (sensorData[0] != 0xFE && sensorData[1] != 0xEF && isHeadTagValid) {
                    // The first value is the sensor config type and the second one the data length.
                    // Data arrives in packets of 16 values; when the length is greater than 16,
                    // the number of packets to be taken is calculated as follows
                    if (sensorData[1] > 16) {
                        // The frame count is the length rounded up to whole 16-value frames: a
                        // length of 40 gives (40 + 15) / 16 = 3 frames and a 48-value buffer, and
                        // any length up to 16 gives 1 frame.
                        dataPacketNum = ((int) sensorData[1] + 15) / 16;
                    } else {
                        dataPacketNum = 1;
                    }
                    dataProcessingRound = 1; //The ordinal position of the current data packet
                    if (sensorData[1] > 0) {
                        advData = new float[16 * dataPacketNum];
                    }
                    Log.d(TAG, "mDataPacketNum = " + dataPacketNum + ", mDataProcessingRound = " + dataProcessingRound + ", advdata = " + advData.length);
                    return;
                } else if (dataProcessingRound <= dataPacketNum && advData != null && advData.length > 0) {
                    // Frame n is written at offset (n - 1) * 16; for example, the third frame
                    // fills advData[32..47]. Every value of the incoming array is copied, so each
                    // frame must hold at most 16 values to fit.
                    int tempStart = (dataProcessingRound - 1) * 16;
                    Log.d(TAG, "start = " + tempStart + ", mDataProcessingRound = " + dataProcessingRound);
                    for (int i = 0; i < sensorData.length; i++) {
                        advData[tempStart] = sensorData[i];
                        tempStart++;
                    }
                    // Increment the counter value, indicating that the storage of this araay of data is completed, and continue to receive the next set of data
                    dataProcessingRound = dataProcessingRound + 1;
                    Log.d(TAG, "mDataPacketNum = " + dataPacketNum + ", mDataProcessingRound = " + dataProcessingRound);
                    if (dataProcessingRound <= dataPacketNum) {
                        // Data reception has not been completed, skip the following operations and continue to receive data
                        return;
                    }
                    // The data has been received. You can parse the data packet and clear the counters
                    dataPacketNum = 0;
                    dataProcessingRound = 0;
                }
                Log.d(TAG, "mQshSensorConfig = " + qshSensorType);
                switch (qshSensorType) {
                    case SENSOR_VERSION:
                        // The version is the third value of the payload; a value of 2 or more
                        // marks the sensor as supporting key init.
                        final int version = (int) advData[2];
                        Log.d(TAG, "version = " + version);
                        if (version >= 2) {
                            MiuiBleAdvertiseService.versionSupported = true;
                        } else {
                            MiuiBleAdvertiseService.versionSupported = false;
                        }
                        break;
                    case SENSOR_INIT:
                        if (advData == null || advData.length <= 0 || !MiuiBleAdvertiseService.versionSupported) {
                            return;
                        }
                        // The TLV bytes are the payload from index 2, four values shorter than the
                        // buffer: for a 48-value buffer, advData[2..45] become 44 bytes. Each
                        // float is truncated to an int and only its low 8 bits are kept.
                        byte[] data = new byte[advData.length - 4];
                        for (int i = 0; i < data.length; i++) {
                            data[i] = (byte) (((int) advData[i + 2]) & 0xFF);
                        }
                        LinkedList<ParsedField> dd = BroadcastProtocol.parseTlvs(sInstance, data);
                        int control = -1;
                        String name = "";
                        String address = "";
                        if (dd != null && dd.size() > 0) {
                            Log.d(TAG, "dd = " + dd + ", dd size = " + dd.size());
                            // Tag 1 is the name, tag 2 the control byte and tag 3 the address
                            // text; other tags are ignored, and a later duplicate tag overwrites
                            // an earlier one. Without a tag 2, control stays -1 and neither action
                            // below runs.
                            for (ParsedField d : dd) {
                                Log.d(TAG, "d.mTag = " + d.tag);
                                switch (d.tag) {
                                    case 0x01:
                                        try {
                                            name = new String(d.value, StandardCharsets.UTF_8);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 0x02: // tlv type control
                                        control = d.value[0];
                                        break;
                                    case 0x03:// tlv type address
                                        try {
                                            address = new String(d.value, StandardCharsets.UTF_8);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        }
                        Log.d(TAG, "onSensorChanged: mIsRing = " + isRinging);
                        // Control 1 reports a ring to the scanner only when ringAllowed is true
                        // and CommonKeyStore holds more than one record. sequence is incremented
                        // first, so the scanner receives the new value.
                        if (control == 1 && ringAllowed) {
                            Log.d(TAG, "get the ring");
                            if (handler.serviceRef == null || handler.serviceRef.get() == null) {
                                Log.e(TAG, "error service is null");
                                return;
                            }
                            MiuiBleAdvertiseService service = (MiuiBleAdvertiseService) handler.serviceRef.get();
                            boolean hasBackupBle = CommonKeyStore.hasMultipleRecords(service);
                            if (hasBackupBle) {
                                Log.d(TAG, "onSensorChanged: service is exist");
                                if (service.advertiseObserver == null) {
                                    Log.d(TAG, "onSensorChanged: mMiuiBleAdvertiseObserver is created");
                                    service.advertiseObserver = service.advertiseManager.getScanner(sInstance);
                                }
                                sequence++; // Increment by 1, the next sequence of required execution, uniquely identifies this ringtone

                                service.advertiseObserver.onNewRing(name, sequence);
                                ringAllowed = false;
                                // Any pending message 111 is removed before a new one is posted,
                                // so only one stays queued, due 10 seconds after the latest
                                // accepted ring.
                                if (handler.hasMessages(111)) {
                                    handler.removeMessages(111);
                                }
                                handler.sendMessageDelayed(handler.obtainMessage(111), 10000L);
                            }
                        } else if (control == 3 && isRinging) {
                            BluetoothDevice connectDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                            if (sInstance != null) {
                                Intent intent = new Intent("com.xiaomi.intent.action.RESET_MIFAST_ADVNUM");
                                intent.putExtra(BluetoothDevice.EXTRA_DEVICE, connectDevice);
                                intent.setPackage("com.xiaomi.bluetooth");
                                // The broadcast is sent to all users but is limited to one package
                                // by setPackage.
                                sInstance.sendBroadcastAsUser(intent, UserHandle.ALL);
                                Log.d(TAG, "onSensorChanged: RESET_MIFAST_ADVNUM");
                            }
                            // A bonded device is connected and an unbonded one gets a bond
                            // request; a device that is currently bonding gets neither.
                            if(connectDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                connectDevice.connect();
                            } else if (connectDevice.getBondState() == BluetoothDevice.BOND_NONE){
                                connectDevice.createBond();
                            }
                            isRinging = false;
                        }
                        break;
                    default:
                        Log.e(TAG, "No matching sensor event type.");
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Prepare the key, the receivers and scanning
    private void handleScreenUpdate(Context context) {
        // Makes sure a key is stored, then posts message 110 when the setting is on. Receivers are
        // registered only when CommonKeyStore holds multiple records, and scanning (message 100)
        // starts only if a display is also on. The local screenOn hides the static field, but
        // hasActiveDisplay updates the static field anyway.
        CommonKeyStore.ensureKeyStored(context);
        if (handler != null) {
            if (bleSensorEnable == 1) {
                handler.sendMessage(handler.obtainMessage(110, 0));
            }
        }
        boolean hasBackupBle = CommonKeyStore.hasMultipleRecords(context);
        if (hasBackupBle) {
            registerEvents();
            boolean screenOn = hasActiveDisplay();
            if (screenOn && handler != null) {
                handler.sendMessage(handler.obtainMessage(100, 0));
            }
        }
    }

    // Check if there is an active display
    private boolean hasActiveDisplay() {
        // Returns true if any display reports STATE_ON and stores the result in the static
        // screenOn; a missing manager or display list counts as off.
        if (displayManager == null) {
            Log.e(TAG, "DisplayManager null");
            screenOn = false;
            return screenOn;
        }
        Display[] displays = displayManager.getDisplays();
        if (displays == null) {
            Log.e(TAG, "displays null");
            screenOn = false;
            return screenOn;
        }
        for (Display display : displays) {
            if (display.getState() == Display.STATE_ON) {
                screenOn = true;
                return true;
            }
        }
        screenOn = false;
        return screenOn;
    }

    private void logError(String str1, String str2) {
        // The first argument is ignored; every message is logged with TAG at error level.
        Log.e(TAG, str2);
    }

    // Release the Handler
    private void releaseHandler() {
        try {
            // quit stops the looper without processing messages still in its queue; the handler is
            // then nulled, so later code in this class sees no handler.
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            if (handler != null) {
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Register event listeners
    private void registerEvents() {
        // Registers the receiver once; a non-null callReceiver turns later calls into no-ops. Only
        // senders that hold BLUETOOTH_PRIVILEGED can deliver to it, and it is exported so that
        // such senders outside this app can reach it.
        if (callReceiver == null) {
            callReceiver = new ServiceBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction("com.xiaomi.intent.action.ACCOUNT_HEADSET_DISCONNECT");
            filter.addAction("miui.bluetooth.SYNC_COMMON_KEY");
            filter.addAction("miui.bluetooth.START_BLE_SENSOR_SCAN");
            filter.addAction("miui.bluetooth.STOP_BLE_SENSOR_SCAN");
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(callReceiver, filter, "android.permission.BLUETOOTH_PRIVILEGED", null,
                    Context.RECEIVER_EXPORTED);
        }
    }

    // Unregister event listeners
    private void unregisterEvents() {
        // Nulling callReceiver lets registerEvents register the receiver again later.
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
            callReceiver = null;
        }
    }

    /**
     * These package-private static bridges let other classes in the package read and write this
     * instance's private state and reach its private handlers; they add no checks of their own.
     */
    static ExecutorService getExecutor(MiuiBleAdvertiseService service) {
        return service.executor;
    }

    static AdvertiseHandler getHandler(MiuiBleAdvertiseService service) {
        return service.handler;
    }

    static boolean isRingAllowed(MiuiBleAdvertiseService service) {
        return service.ringAllowed;
    }

    static boolean isRingingState(MiuiBleAdvertiseService service) {
        return service.isRinging;
    }

    static BleBroadcaster getSensorHolder(MiuiBleAdvertiseService service) {
        return service.receiverHolder;
    }

    static BroadcastScanner getAdvertiseObserver(MiuiBleAdvertiseService service) {
        return service.advertiseObserver;
    }

    static BroadcastAdapter getAdvertiseManager(MiuiBleAdvertiseService service) {
        return service.advertiseManager;
    }

    static void setRingAllowed(MiuiBleAdvertiseService service, boolean value) {
        service.ringAllowed = value;
    }

    static void setRingingState(MiuiBleAdvertiseService service, boolean value) {
        service.isRinging = value;
    }

    static void setSensorHolder(MiuiBleAdvertiseService service, BleBroadcaster value) {
        service.receiverHolder = value;
    }

    static void setAdvertiseObserver(MiuiBleAdvertiseService service, BroadcastScanner value) {
        service.advertiseObserver = value;
    }

    /**
     * These three methods are the only way into handleIntent, handleSensorData and
     * handleScreenUpdate.
     */
    static void dispatchIntent(MiuiBleAdvertiseService service, Intent intent) {
        service.handleIntent(intent);
    }

    static void dispatchSensorData(MiuiBleAdvertiseService service, int type, float[] data) {
        service.handleSensorData(type, data);
    }

    static void dispatchScreenUpdate(MiuiBleAdvertiseService service, Context context) {
        service.handleScreenUpdate(context);
    }

    static String getTag() {
        return TAG;
    }

    static boolean isVersionSupported() {
        return versionSupported;
    }

    static ContextHubClient getContextHubClient() {
        return contextHubClient;
    }

    static int getSequence() {
        return sequence;
    }

    static boolean isScreenOn() {
        return screenOn;
    }

    static void setHeadset(BluetoothHeadset newHeadset) {
        headset = newHeadset;
    }

    /**
     * Overwrites the shared ring sequence that handleIntent and handleSensorData also advance.
     */
    static void setSequence(int value) {
        sequence = value;
    }

    static void setHeadsetConnected(boolean value) {
        headsetConnected = value;
    }

    /**
     * Thin wrappers that expose the private byte converter and packet builder to the package.
     */
    static float[] toFloatArray(byte[] input) {
        return bytesToFloats(input);
    }

    static byte[] buildPacket(int cmd, byte[] array1, byte[] array2) {
        return buildSensorPacket(cmd, array1, array2);
    }

    // Convert a byte array to a float array
    private static float[] bytesToFloats(byte[] data) {
        // Under 64 bytes, each byte becomes its unsigned value, so 0xFE becomes 254.0. From 64
        // bytes on, the first five bytes stay unsigned values and each following group of four is
        // read little-endian as the raw bits of a float. For 65 bytes the result has 5 + 60 / 4 =
        // 20 entries; the group at byte i goes to index 4 + i / 4, so bytes 5..8 fill index 5 and
        // bytes 61..64 fill index 19. A null input throws and gives null.
        try {
            float[] result = null;
            
            if (data.length < 64) {
                result = new float[data.length];
                for (int i = 0; i < data.length; i++) {
                    result[i] = data[i] & 0xFF;
                }
            } else {
                result = new float[5 + ((data.length - 5) / 4)];
                for (int i = 0; i < 5; i++) {
                    result[i] = data[i] & 0xFF;
                }

                for (int i = 5; i < data.length; i += 4) {
                    int val = 0;
                    val |= (data[i] & 0xFF);
                    val |= (data[i + 1] & 0xFF) << 8;
                    val |= (data[i + 2] & 0xFF) << 16;
                    val |= (data[i + 3] & 0xFF) << 24;
                    result[4 + i / 4] = Float.intBitsToFloat(val);
                }
            }
            
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Check if the device is supported
    public BluetoothDevice isDeviceSupported(BluetoothDevice device) {
        // Looks up the key made of DISPATCH_TAG plus the device address; returns the same device
        // only when the stored value is exactly "1", and null otherwise.
        String key = DISPATCH_TAG + device.getAddress();
        String value = SharedPrefsUtils.getStringPref(this, prefsName, key);
        Log.d(TAG, "get the support device " + value);
        if (!TextUtils.isEmpty(value)){
            if ("1".equals(value)){
                return device;
            }
        }
        return null;
    }

    // Get the active device of the Bluetooth headset
    public BluetoothDevice getActiveHeadsetDevice() {
        BluetoothDevice activeDevice = null;
        try {
            // Calls getActiveDevice on the headset proxy through reflection; the result is null
            // when no proxy or connection is recorded or when the call fails. handleIntent queues
            // a ring only when this returns null.
            if (headsetConnected && headset != null) {
                if (headset instanceof BluetoothHeadset) {
                    Class clazz = Class.forName("android.bluetooth.BluetoothHeadset");
                    final Method method = clazz.getMethod("getActiveDevice");
                    activeDevice = (BluetoothDevice) method.invoke(headset);
                }
            }
            Log.d(TAG, "fetch active " + activeDevice + " -- " + headset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activeDevice;
    }

    // Get the connected and supported Bluetooth headset device
    public BluetoothDevice getConnectedSupportedDevice() {
        try {
            // Returns the first connected headset device that isDeviceSupported accepts, in the
            // proxy's list order, or null if there is none.
            if (headsetConnected && headset != null) {
                if (headset instanceof BluetoothHeadset) {
                    List<BluetoothDevice> connectedHeadsets = headset.getConnectedDevices();
                    Log.d(TAG, "connected device " + connectedHeadsets);
                    if (connectedHeadsets != null && connectedHeadsets.size() > 0) {
                        for (BluetoothDevice device : connectedHeadsets) {
                            BluetoothDevice dd = isDeviceSupported(device);
                            if (dd != null) {
                                return device;
                            }
                        }
                    }
                    return null;
                }
            }
            Log.d(TAG, "mBluetoothHeadsetProxy = " + headset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Clear the singleton instance
    public void clearInstance() {
        // Unlike onDestroy, this only drops the static reference and leaves the receiver, handler
        // and executor in place.
        sInstance = null;
    }

    // Check if scanning needs to be stopped
    public void stopScanIfNoDevice(BluetoothDevice disconnectedDevice) {
        try {
            // Scanning continues if any other supported device remains in prefs. Keys are split on
            // DISPATCH_TAG, so the prefix followed by an address gives an empty first part and the
            // address; an entry counts when its value is "1" and its address does not contain the
            // unbonded address. With entries for A and B both "1", unbonding A finds B and
            // scanning goes on; with only A, message 101 with argument 1 is posted.
            Log.d(TAG, "stopBleScanForCallReminder: device = " + disconnectedDevice.getAddress());
            boolean noDevice = true;
            Map<String, ?> prefs = SharedPrefsUtils.getAllPreferences(this, prefsName);
            if (prefs != null && prefs.size() > 0) {
                for (String key : prefs.keySet()) {
                    if (!TextUtils.isEmpty(key) && key.contains(DISPATCH_TAG)) {
                        String[] array = key.split(DISPATCH_TAG);
                        if (array != null && array.length == 2 && !TextUtils.isEmpty(array[1])) {
                            String value = prefs.get(key).toString();
                            if ("1".equals(value)) {
                                if (!array[1].contains(disconnectedDevice.getAddress())) {
                                    noDevice = false;
                                    Log.d(TAG, "There is device " + disconnectedDevice.getAddress() + " need scanning.");
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (noDevice) {
                Log.d(TAG, "stopBleScanForCallReminder: no device need scanning, stop.");
                handler.sendMessage(handler.obtainMessage(101, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created on the first bind, and the same object is returned for every later
        // bind.
        if (binder == null) {
            binder = new ServiceBinder2(this);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // sInstance must be set before initService, which reads the setting and services
            // through it.
            sInstance = this;
            logError(TAG, "onCreate");
            if (enabled) {
                initService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            logError(TAG, "onDestory");
            // The receiver is unregistered first so that no intent reaches handleIntent while the
            // handler is being torn down. shutdown lets queued key sync tasks finish but rejects
            // new ones.
            unregisterEvents();
            release();
            isRinging = false;
            sInstance = null;
            executor.shutdown(); // 关闭服务时停止线程池
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logError(TAG, "onStartCommand " + startId);
        // START_STICKY asks the system to recreate the service after it is killed; the start
        // intent itself is not used.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logError(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    // Check if there are any supported devices
    public boolean hasSupportedDevice() {
        boolean exist = false;
        try {
            // True when any prefs key containing DISPATCH_TAG maps to the String "1". Unlike
            // stopScanIfNoDevice, no address is excluded, and the value is compared without
            // toString, so a non-String value does not count.
            Map<String, ?> prefs = SharedPrefsUtils.getAllPreferences(this, prefsName);
            if (prefs != null && prefs.size() > 0) {
                for (String key : prefs.keySet()) {
                    Log.d(TAG, "checkExist : key = " + key);
                    if (!TextUtils.isEmpty(key) && key.contains(DISPATCH_TAG)) {
                        if ("1".equals(prefs.get(key))){
                            exist = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }
}
