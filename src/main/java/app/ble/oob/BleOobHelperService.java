/*
 * Manages a Bluetooth LE stylus as a bound Android service. A pen is linked through the HID host
 * profile and a GATT connection, then a start-up handshake runs: each acknowledgement that
 * onDataNotify parses posts the next step code to mTimeoutHandler. Firmware is sent either in
 * chunks, driven by parseData and the transfer methods, or through the DfuUpdater and
 * MippOtaManager helpers. Results go out as broadcasts, reply Messenger messages and a
 * notification. Most static methods expose one private member each to the companion callback,
 * receiver and handler classes. onCreate must run first, since it creates mTimeoutHandler, which
 * most methods post to.
 */
package app.ble.oob;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.xiaomi.bluetooth.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import miui.util.ITouchFeature;

/**
 * Keeps all connection, handshake and transfer state in instance fields. Only the pendingConnect
 * check and one otaRunning write happen under a lock (connectLock and otaLock), so the callbacks,
 * receivers and handlers that reach these fields through the static accessors all share one set of
 * values.
 */
public class BleOobHelperService extends Service {
    /**
     * Static, so the two timestamps are shared by every instance in the process and outlive a
     * destroyed service; in this class they are only stored and returned through the static
     * setters and getters.
     */
    private static long firstTimestamp;
    private static long secondTimestamp;
    /**
     * The 16-bit UUID 0xFE59 written out in the Bluetooth base UUID form; getDfuServiceUuid
     * returns it.
     */
    private static final UUID DFU_SERVICE_UUID = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    public static final byte[] cmdReadTouchId = {0, 0};
    public static final byte[] cmdReadFeature = {1, 0};
    public static final byte[] cmdReadStatus = {2, 0};
    public static final byte[] cmdReadVersion = {3, 0};
    public static final byte[] cmdVersion84 = {84, 0};
    public static final byte[] cmdAssignId = {4, 0};
    /**
     * In each header the second byte equals the payload length of the packet built from it. The 30
     * of cmdInfoHeader matches the 30 bytes after it in buildInfoPacket, and the 8 of cmdIdHeader
     * the tail of buildTouchParamPacket. The 3 of cmdIdRequest, the 4 of cmdTimestampHeader and
     * the 1 of both charge headers match in the same way.
     */
    public static final byte[] cmdInfoHeader = {48, 30};
    public static final byte[] cmdIdHeader = {49, 8};
    public static final byte[] cmdIdRequest = {50, 3};
    public static final byte[] cmdTimestampHeader = {51, 4};
    public static final byte[] cmdChargeHeader = {80, 1};
    public static final byte[] cmdChargeHeader2 = {81, 1};
    public static final byte[] cmdStatusReset = {-40, 0};
    /**
     * One-byte type codes that onDataNotify compares with the first byte of a notification; Java
     * bytes are signed, so -128 stands for 0x80, which bytesToHex prints as "80".
     */
    public static final byte[] notifyTouchType = {-128};
    public static final byte[] notifyFeatureType = {-127};
    public static final byte[] notifyStatusType = {-126};
    public static final byte[] notifyVersionType = {-125};
    public static final byte[] notifyChargerType = {-44};
    public static final byte[] notifyActiveType = {83};
    public static final byte[] notifyHallType = {85};
    public static final byte[] notifyDisconnectType = {88};
    public static final byte[] notifyIdType = {-124};
    /**
     * Two-byte acknowledgements that onDataNotify compares with the first two bytes of a
     * notification; during the handshake most of them move it on to the next step.
     */
    public static final byte[] writeParamAck = {-80, 0};
    public static final byte[] writeFreqAck = {-79, 0};
    public static final byte[] writeVoltageAck = {-78, 0};
    public static final byte[] writeTimeAck = {-77, 0};
    /**
     * Matched in onDataNotify like the acknowledgements around it; that branch only writes a log
     * line.
     */
    public static final byte[] DFU_WRITE_FAILED_BYTES = {-48, 0};
    public static final byte[] writeHallAck = {-47, 0};
    public static final byte[] cmdSwitchOn = {86, 1, 1};
    public static final byte[] cmdSwitchOff = {86, 1, 0};
    /** Written to the DFU control point when its service is found: the MTU Get request. */
    public static final byte[] dfuControlValue = {7};
    /**
     * Fixed four-byte blocks that buildTouchParamPacket copies into bytes 4 to 7, picked by
     * touchPhase: A for 0 or any value outside 1 to 3, B for 1, C for 2, D for 3.
     */
    public static final byte[] timestampBytesA = {-101, 111, -17, 67};
    public static final byte[] timestampBytesB = {-23, 91, -51, 55};
    public static final byte[] timestampBytesC = {64, -100, -35, 44};
    public static final byte[] timestampBytesD = {32, 78, -9, 33};
    /**
     * Two-byte packet tails: paramPrefix ends the touchPhase 0 packet and every ID request, while
     * paramSuffix ends the touchPhase 1 to 3 packets.
     */
    public static final byte[] paramPrefix = {40, 0};
    public static final byte[] paramSuffix = {60, 0};
    private static final UUID PEN_SERVICE_UUID = UUID.fromString("0000fe10-aa6c-462a-964a-7f2ed5b3e512");
    /**
     * Values used by the chunked transfer. ctlOn is tested at byte 2 of a dfuMacHeader packet in
     * onPenDataReceived, and ctlTwo heads the packet-count message. cmdMode2 follows each
     * confirmed chunk, cmdMode3 restarts from the init file and cmdMode4 starts the .bin stage.
     */
    public static final byte[] ctlOn = {1};
    public static final byte[] ctlTwo = {2};
    public static final byte[] ctlThree = {3};
    public static final byte[] cmdMode2 = {4};
    public static final byte[] cmdMode3 = {6, 1};
    public static final byte[] cmdMode4 = {6, 2};
    /**
     * packetInfoC answers the first size reply in stage 1; fileInfoA and fileInfoB head the length
     * messages for the .dat and .bin files.
     */
    public static final byte[] packetInfoC = {2, 0, 0};
    public static final byte[] fileInfoA = {1, 1};
    public static final byte[] fileInfoB = {1, 2};
    /**
     * Three-byte reply headers that parseData compares with response[0..2]; a reply that matches
     * none of them and has 2 at byte 2 counts as an error.
     */
    public static final byte[] dfuStartHeader = {96, 6, 1};
    public static final byte[] dfuDataHeader = {96, 1, 1};
    public static final byte[] dfuCmdHeader = {96, 2, 1};
    public static final byte[] dfuEndHeader = {96, 3, 1};
    public static final byte[] dfuCloseHeader = {96, 4, 1};
    /**
     * Required first two bytes of any packet onPenDataReceived acts on.
     */
    public static final byte[] dfuMacHeader = {32, 1};
    public static int retryCount = 1;
    /**
     * MTU value stored through setMtuSize. Each data write carries at most mMtuSize - 3 bytes,
     * since the ATT write header takes three, so an MTU of 247 gives 244-byte pieces.
     */
    private int mMtuSize;
    NotificationManager mNotificationManager;
    private PowerManager mPowerManager;
    private Messenger mReplyMessenger;
    private BluetoothLeScanner mLeScanner;
    /**
     * Address and time of the most recent bond removal made by removeBondedPens.
     */
    private String lastBondedAddress;
    private ITouchFeature mTouchFeature;
    /**
     * Raw list; getDeviceList hands it out typed as a list of characteristics without any check,
     * so whatever setDeviceList stored is assumed to hold only those.
     */
    private List deviceList;
    private UEventObserver mPenObserver;
    /**
     * Created in onCreate on the looper of mHandlerThread. sendDelayedMessage, sendTimedMessage,
     * sendScanResult and the timeout cancels all use it, so they throw NullPointerException if
     * called before onCreate.
     */
    private CommandHandler mTimeoutHandler;
    private BroadcastReceiver mStateReceiver;
    /**
     * Loaded from secure settings in onCreate and used as the two address filters in
     * scanBleDevice; updateDfuAddress can derive mDfuAddress from a pen address instead.
     */
    private String mPenAddress;
    private String mDfuAddress;
    private String mFwFilePath;
    private DfuUpdater mDfuUpdater;
    /**
     * Set to 2 or 4 by hall and charger notifications in onDataNotify, or through setPenState, and
     * sent along with battery and connect broadcasts.
     */
    private int mPenState;
    private MippOtaManager mOtaUpdater;
    private String mDeviceName = "Xiaomi Smart Pen";
    /** The pen's firmware revision string, read from the device information service. */
    public String mFwRevision = null;
    /** The product version from the pen's PnP ID. */
    public int mProductVersion = 0;
    /**
     * Taken once when the object is built. It may be null on hardware without Bluetooth, which is
     * why most entry points test it first.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothHidHost mHidHost = null;
    /**
     * Three separate GATT handles. connectBleDevice opens mBluetoothGatt for a bonded pen in
     * normal mode and mDfuGatt in DFU mode. Every write helper here goes through mMainGatt, which
     * only setMainGatt assigns.
     */
    private BluetoothGatt mBluetoothGatt = null;
    private BluetoothGatt mMainGatt = null;
    private BluetoothGatt mDfuGatt = null;
    /**
     * Set through their setters by other classes and cleared by stopDFU; writePacket puts firmware
     * bytes on writeChar.
     */
    private BluetoothGattCharacteristic ctrlChar = null;
    private BluetoothGattCharacteristic otaChar = null;
    private BluetoothGattCharacteristic writeChar = null;
    private BluetoothGattDescriptor cccdDescriptor = null;
    private BluetoothGattCharacteristic notifyChar = null;
    private BluetoothGattCharacteristic indicateChar = null;
    private BluetoothGattCharacteristic pairChar = null;
    private BluetoothGattDescriptor notifyDescriptor = null;
    private HandlerThread mHandlerThread = null;
    /**
     * mPenReady starts true and onConnectCompleted sets it true again; mConnected gates
     * checkConnectedStatus and so every firmware entry point.
     */
    private boolean mPenReady = true;
    private boolean mConnected = false;
    private boolean connecting = false;
    private boolean mDeviceInitialized = false;
    private boolean scanning = false;
    private boolean connectBroadcasted = false;
    private boolean hidConnected = false;
    private boolean mDfuMode = false;
    private boolean idle = true;
    private boolean transferring = false;
    /**
     * Transfer stage: 0 when stopped, 1 while the .dat file is sent, 3 after the packet count has
     * gone out, 2 while the .bin file is sent. parseData moves from 1 to 3 to 2, onDFUError goes
     * back to 1 and stopDFU to 0.
     */
    private int dfuStage = 0;
    /**
     * dfuOffset counts the bytes of the current file that the pen has confirmed. packetOffset
     * counts the bytes of the current chunk already handed to writePacket. maxLength is the
     * current chunk size.
     */
    private int dfuOffset = 0;
    private int packetOffset = 0;
    /**
     * Byte sizes of the .dat and .bin files, filled in by getFileName and zeroed by stopDFU.
     */
    private long mInitFileSize = 0L;
    private long mBinFileSize = 0L;
    private int maxLength = 0;
    /**
     * sendFwInformation needs this non-null along with non-zero mVid and mPid; stopDFU and
     * removeBondedPens clear all three.
     */
    public String firmwareVersion = null;
    public int mVid = 0;
    public int mPid = 0;
    public int mFWChunkSize = 0;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Supplies the Message objects for replies to the client; setUpdateProcess also removes queued
     * messages of the same code from it.
     */
    private ReplyMessageHandler mMessageHandler = null;
    private Messenger mMessenger = null;
    private String mInitFileName = null;
    private String mBinFileName = null;
    private FileInputStream mFirmwareStream = null;
    /**
     * Holds one chunk of firmware. parseData clamps the chunk size the pen asks for to its 4096
     * bytes, and computeMaxLength never sets more.
     */
    private byte[] mFWBuffer = new byte[4096];
    /**
     * Reported battery level; it stays 50 until setBattery stores a value.
     */
    private int mBattery = 50;
    private long lastDisconnectMs = 0L;
    private int connectionStep = 0;
    private boolean mDeviceConnDone = false;
    private int retryIndex = 0;
    private BluetoothGattCharacteristic readChar = null;
    private BluetoothGattDescriptor readDescriptor = null;
    /**
     * Byte holders read with fixed lengths: buildInfoPacket copies six bytes from penMac, and the
     * builders copy one byte each from penId, chargeBytes and idBytes. Replacing any of them with
     * a shorter array makes System.arraycopy throw IndexOutOfBoundsException.
     */
    private byte[] penMac = new byte[6];
    private byte[] penId = new byte[1];
    private byte[] chargeBytes = new byte[1];
    private byte[] idBytes = new byte[1];
    /**
     * idPhase is 1 or 2 and selects the first or the second ID round; touchPhase picks the touch
     * parameter block in buildTouchParamPacket.
     */
    private int idPhase = 1;
    private int touchPhase = 0;
    /**
     * initDone becomes true only when the hall ack ends the handshake in onDataNotify; while it is
     * false, acks post the next handshake message.
     */
    private boolean initialized = true;
    private boolean initDone = false;
    private boolean mSupportMipp = false;
    /**
     * A Boolean object, not a primitive. startDfuUpdate and startOtaUpdate set it, onOtaCompleted
     * clears it inside otaLock and onMippOtaFailed clears it directly. removeBondedPens refuses to
     * run while it is true.
     */
    public Boolean otaRunning;
    private final Object otaLock;
    private final Object connectLock;
    /**
     * Set to true under connectLock when connectBleDevice or disconnectBleDevice finds no HID host
     * proxy yet; neither method clears it.
     */
    private Boolean pendingConnect;
    /**
     * Starts at 1; sendPairingStep sends its low byte to the pen.
     */
    private int pairingStep;
    /**
     * Channel object built once; startNotification registers it before each post.
     */
    NotificationChannel otaChannel;
    private final BluetoothGattCallback mGattCallback;
    private ScanCallback mScanCallback;
    private BluetoothProfile.ServiceListener mProfileListener;
    private final BroadcastReceiver mSmartCoverReceiver;
    private Context mContext;

    /**
     * Builds the callback, listener and receiver objects with a reference to this service before
     * onCreate runs, so they exist while no handler does yet.
     */
    public BleOobHelperService() {
        this.otaRunning = Boolean.FALSE;
        this.otaLock = new Object();
        this.connectLock = new Object();
        this.pendingConnect = Boolean.FALSE;
        this.pairingStep = 1;
        this.otaChannel = new NotificationChannel("STYLUS_OTA", "STYLUS_OTA_CHANNEL", 4);
        this.mGattCallback = new BleOobGattCallback(this);
        this.mScanCallback = new BleScanCallback(this);
        this.mProfileListener = new HidProfileListener(this);
        this.mSmartCoverReceiver = new BleOfflineReceiver(this);
        mContext = this;
    }

    /**
     * Like the other static helpers that take a service, this reads or writes one private member
     * with no checks, so classes in the package can reach state that is private to the service.
     */
    static String getFwFilePath(BleOobHelperService service) {
        return service.mFwFilePath;
    }

    static void setPairingStep(BleOobHelperService service, int step) {
        service.pairingStep = step;
    }

    static void setFirstTimestamp(long timestamp) {
        firstTimestamp = timestamp;
    }

    private void setPenStatus(byte[] status) {
        this.idBytes = status;
    }

    static BluetoothGatt getMainGatt(BleOobHelperService service) {
        return service.mMainGatt;
    }

    static void setHidHost(BleOobHelperService service, BluetoothHidHost hidHost) {
        service.mHidHost = hidHost;
    }

    /**
     * Formats bytes as lowercase two-digit hex inside brackets, so {10, -1} gives "[0a ff]". An
     * empty array gives "]", because removing the trailing space then deletes the opening bracket.
     */
    static String bytesToHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (byte b : data) {
            // Masking with 0xff turns a negative byte into 128 to 255, so -128 prints as "80"
            // instead of a sign-extended value.
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            builder.append(hex);
            builder.append(" ");
        }
        builder.delete(builder.length() - 1, builder.length());
        return builder.append("]").toString();
    }

    private void setChargeBytes(byte[] charge) {
        this.chargeBytes = charge;
    }

    static int getPairingStep(BleOobHelperService service) {
        return service.pairingStep;
    }

    static void setIdPhase(BleOobHelperService service, int phase) {
        service.idPhase = phase;
    }

    static CommandHandler getTimeoutHandler(BleOobHelperService service) {
        return service.mTimeoutHandler;
    }

    static void setRetryIndex(BleOobHelperService service, int index) {
        service.retryIndex = index;
    }

    /**
     * Does nothing while mWakeLock is set, so repeated calls share one lock and keep the first
     * timeout message. The lock comes from mPowerManager, which onCreate assigns.
     */
    private void acquireWakeLock() {
        if (this.mWakeLock == null) {
            Log.d("MiuiBleOobHelperService", "acquireWakeLock");
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            this.mWakeLock = this.mPowerManager.newWakeLock(268435462, "MiuiBleOobHelperService");
            if (!this.mWakeLock.isHeld()) {
                this.mWakeLock.acquire();
            }
            // Posts message 1020 after 40 000 ms; releaseWakeLock removes it, so it only arrives
            // if the lock is still held by then.
            sendTimedMessage(1020, 40000);
        }
    }

    /**
     * The full value is logged before it is stored.
     */
    private void writeSecureSetting(String key, String value) {
        Log.w("MiuiBleOobHelperService", "setSecureData str: " + value);
        android.provider.Settings.Secure.putString(getContentResolver(), key, value);
    }

    static BluetoothHidHost getHidHost(BleOobHelperService service) {
        return service.mHidHost;
    }

    static void setPenState(BleOobHelperService service, int state) {
        service.mPenState = state;
    }

    /**
     * Only receivers holding the permission named in the call get this or the other state
     * broadcasts.
     */
    private void broadcastAttractionUpdate(int state) {
        Log.w("MiuiBleOobHelperService", "broadcastAttractionUpdate Attraction status: " + state);
        Intent intent = new Intent("com.android.settings.stylus.STYLUS_STATE_ATT");
        intent.putExtra("state", state);
        sendBroadcast(intent, "miui.permission.USE_INTERNAL_GENERAL_API");
    }

    private void setPenId(byte[] id) {
        this.penId = id;
    }

    static String getInitFileName(BleOobHelperService service) {
        return service.mInitFileName;
    }

    static void setPenMac(BleOobHelperService service, byte[] mac) {
        service.penMac = mac;
    }

    /**
     * The current mPenState goes with the level, so receivers get both from one broadcast.
     */
    private void broadcastBatteryUpdate(int batterylevel) {
        Log.w("MiuiBleOobHelperService", "broadcastBatteryUpdate battery value: " + batterylevel);
        Intent intent = new Intent("com.android.settings.stylus.STYLUS_BATTERY_NOTIFY");
        intent.putExtra("battery", batterylevel);
        intent.putExtra("state", this.mPenState);
        intent.addFlags(1 << 28);
        sendBroadcast(intent, "miui.permission.USE_INTERNAL_GENERAL_API");
    }

    static int getRetryIndex(BleOobHelperService service) {
        return service.retryIndex;
    }

    static void setReadDescriptor(BleOobHelperService service, BluetoothGattDescriptor descriptor) {
        service.readDescriptor = descriptor;
    }

    private void broadcastConnectUpdate(int status) {
        Log.w("MiuiBleOobHelperService", "broadcastConnectUpdate connect status: " + status);
        // Clears connectBroadcasted before sending; in this class status 2 comes from
        // onConnectCompleted and 4 from onConnectFail.
        this.connectBroadcasted = false;
        Intent intent = new Intent("com.android.settings.stylus.STYLUS_STATE_SOC");
        intent.putExtra("battery", this.mBattery);
        intent.putExtra("state", this.mPenState);
        intent.putExtra("connect", status);
        intent.addFlags(1 << 28);
        sendBroadcast(intent, "miui.permission.USE_INTERNAL_GENERAL_API");
    }

    static int getPenState(BleOobHelperService service) {
        return service.mPenState;
    }

    static void setReadChar(BleOobHelperService service, BluetoothGattCharacteristic characteristic) {
        service.readChar = characteristic;
    }

    private void broadcastPenPlaceErrCode(int code) {
        Log.w("MiuiBleOobHelperService", "broadcastPenPlaceErrCode place status: " + code);
        Intent intent = new Intent("com.android.settings.stylus.STYLUS_PLACE_ERROR");
        intent.putExtra("penPlaceErr", code);
        intent.addFlags(1 << 28);
        sendBroadcast(intent, "miui.permission.USE_INTERNAL_GENERAL_API");
    }

    static int getMaxLength(BleOobHelperService service) {
        return service.maxLength;
    }

    static void setPacketOffset(BleOobHelperService service, int offset) {
        service.packetOffset = offset;
    }

    /**
     * Returns true when it started at least one bond removal. It returns false at once during DFU
     * or an OTA run, for a null adapter or address, when there are no bonded devices, or when
     * anything throws.
     */
    private boolean removeBondedPens(String address) {
        boolean ret;
        if (this.mDfuMode || this.otaRunning) {
            return false;
        }
        try {
            if (this.mBluetoothAdapter == null || address == null) {
                return false;
            }
            Set<BluetoothDevice> bondedDevices = this.mBluetoothAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                Iterator<BluetoothDevice> it = bondedDevices.iterator();
                boolean isBondedTemp = false;
                while (it.hasNext()) {
                    BluetoothDevice devicetmp = it.next();
                    Log.d("MiuiBleOobHelperService", "bondedDevice address is " + devicetmp.getAddress() + " name is " + devicetmp.getName());
                    // A name matches only if it equals one entry of this comma-joined list. The
                    // given address is always
                    // kept. The address removed last is skipped for 3 s after lastDisconnectMs,
                    // and an elapsed time of 0 or less lifts that skip.
                    if (devicetmp.getName() != null && Arrays.asList("Xiaomi Smart Pen,SWD LUX Pen,Xiaomi Focus Pen,N83C pen,Redmi Smart Pen,POCO Smart Pen".split(",")).contains(devicetmp.getName()) && !address.equals(devicetmp.getAddress()) && ((!devicetmp.getAddress().equals(this.lastBondedAddress) || System.currentTimeMillis() - this.lastDisconnectMs >= 3000 || System.currentTimeMillis() - this.lastDisconnectMs <= 0))) {
                            Log.d("MiuiBleOobHelperService", "removeBond bonded Pen :" + devicetmp.getAddress());
                            // The shared GATT handle is closed before the bond goes and set to
                            // null even if close throws, so a later connect opens a new one.
                            if (this.mBluetoothGatt != null) {
                                try {
                                    this.mBluetoothGatt.close();
                                    this.mBluetoothGatt = null;
                                } catch (Exception e) {
                                    this.mBluetoothGatt = null;
                                    Log.e("MiuiBleOobHelperService", "error " + e);
                                }
                            }
                            // Identity and handshake state are reset so the next connection reads
                            // them again; until then sendFwInformation answers 204 because mPid is
                            // 0.
                            this.mPid = 0;
                            this.mVid = 0;
                            this.firmwareVersion = null;
                            this.idPhase = 1;
                            this.initDone = false;
                            this.touchPhase = 0;
                            this.mConnected = false;
                            this.connecting = false;
                            devicetmp.removeBond();
                            // Recorded for the time-based skip that the name check above applies
                            // on later calls.
                            this.lastDisconnectMs = System.currentTimeMillis();
                            this.lastBondedAddress = devicetmp.getAddress();
                            isBondedTemp = true;

                    }
                }
                return isBondedTemp;
            }
            ret = false;
            return false;
        } catch (Exception e2) {
            Log.w("MiuiBleOobHelperService", "Exception : " + e2);
            ret = false;
        }
        return ret;
    }

    static BluetoothGattDescriptor getReadDescriptor(BleOobHelperService service) {
        return service.readDescriptor;
    }

    static void setPendingConnect(BleOobHelperService service, Boolean pending) {
        service.pendingConnect = pending;
    }

    /**
     * True only with an adapter that is on and mConnected set. When it is false, startDFU,
     * startDfuUpdate, startOtaUpdate and sendFwInformation reply 204.
     */
    private boolean checkConnectedStatus() {
        boolean connected = true;
        if (this.mBluetoothAdapter == null || !this.mBluetoothAdapter.isEnabled() || !this.mConnected) {
            connected = false;
        }
        Log.d("MiuiBleOobHelperService", "checkConnectedStatus ret:" + String.valueOf(connected));
        return connected;
    }

    static DfuUpdater getDfuUpdater(BleOobHelperService service) {
        return service.mDfuUpdater;
    }

    static void setIndicateChar(BleOobHelperService service, BluetoothGattCharacteristic characteristic) {
        service.indicateChar = characteristic;
    }

    /**
     * Maps BluetoothDevice.BOND_NONE, BOND_BONDING and BOND_BONDED (10, 11, 12) to their names for
     * logs; any other value prints as UNKNOWN with the number.
     */
    private String bondStateToString(int state) {
        switch (state) {
            case 10:
                return "BOND_NONE";
            case 11:
                return "BOND_BONDING";
            case 12:
                return "BOND_BONDED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    static MippOtaManager getOtaUpdater(BleOobHelperService service) {
        return service.mOtaUpdater;
    }

    static void setPairChar(BleOobHelperService service, BluetoothGattCharacteristic characteristic) {
        service.pairChar = characteristic;
    }

    /**
     * Uses a fresh default adapter rather than mBluetoothAdapter. With mHidHost null,
     * connectBleDevice and disconnectBleDevice flag pendingConnect and return false until a new
     * proxy is stored.
     */
    private void closeProfileProxy() {
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null && this.mHidHost != null) {
                btAdapter.closeProfileProxy(BluetoothProfile.HID_HOST, this.mHidHost);
                this.mHidHost = null;
            }
        } catch (Exception e) {
            Log.e("MiuiBleOobHelperService", "closeProfileProxy error " + e);
        }
    }

    static BluetoothGattCharacteristic getReadChar(BleOobHelperService service) {
        return service.readChar;
    }

    static void setConnectionStep(BleOobHelperService service, int step) {
        service.connectionStep = step;
    }

    /**
     * Returns false when the adapter is missing, the address is empty, the LE state is not on, the
     * device cannot be made, or no HID host proxy is set. The other paths return true even when
     * they only start an asynchronous step.
     */
    private boolean connectBleDevice(String address) {
        if (this.mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
            Log.w("MiuiBleOobHelperService", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        } else if (this.mBluetoothAdapter.getLeState() == BluetoothAdapter.STATE_BLE_ON || this.mBluetoothAdapter.getLeState() == BluetoothAdapter.STATE_ON || this.mBluetoothAdapter.getLeState() == BluetoothAdapter.STATE_TURNING_ON) {
            // Reached only in the BLE_ON, ON or TURNING_ON states; BLE_ON is the LE-only state, so
            // the pen can be reached while classic Bluetooth is off.
            BluetoothDevice device = this.mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w("MiuiBleOobHelperService", "Device not found.  Unable to connectBleDevice.");
                return false;
            }
            if (this.scanning) {
                sendDelayedMessage(1002);
            }
            Log.d("MiuiBleOobHelperService", "connectBleDevice: BondState:" + device.getBondState() + " isConnect:" + this.mConnected + " mHidHost:" + this.mHidHost + " mBluetoothGatt:" + this.mBluetoothGatt);
            // DFU mode skips the HID steps and opens at most one LE link into mDfuGatt, returning
            // true whether or not one already existed.
            if (this.mDfuMode) {
                Log.d("MiuiBleOobHelperService", "connect DFU device mDfuGatt:" + this.mDfuGatt);
                if (this.mDfuGatt == null) {
                    this.mDfuGatt = device.connectGatt(this, false, this.mGattCallback, BluetoothDevice.TRANSPORT_LE);
                }
                return true;
            }

            // getConnectLock exposes this lock to other classes. Without a proxy the request is
            // only flagged in pendingConnect, and this method does not retry.
            synchronized (connectLock) {
                if (this.mHidHost == null) {
                    this.pendingConnect = Boolean.TRUE;
                    return false;
                }
            }
            // A bonded pen goes through HID first, then GATT. A disconnected HID profile
            // only gets its connection policy set to allowed. Once HID is connected, a
            // GATT link is opened over LE. When both are up, the connection is
            // reported complete.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                BluetoothHidHost hidHost = this.mHidHost;
                if (hidHost != null) {
                    if (hidHost.getConnectionState(device) == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.d("MiuiBleOobHelperService", "connect Hid Device Profile");
                        this.mHidHost.setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
                        return true;
                    }
                    if (this.mBluetoothGatt == null && this.mHidHost.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                        Log.d("MiuiBleOobHelperService", "connect ble battery service");
                        this.mBluetoothGatt = device.connectGatt(this, false, this.mGattCallback, BluetoothDevice.TRANSPORT_LE);
                        return true;
                    }
                    // Reached when mBluetoothGatt is already set. Completion is reported only if
                    // mConnected is also true; otherwise the method returns true without acting.
                    if (this.mConnected && this.mHidHost.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                        onConnectCompleted();
                    }
                    return true;
                }
            }
            // For an unbonded pen, the Bluetooth app is asked to reset pairing for the address
            // before an LE bond is created. Message 1016 fires after 35 s unless
            // onConnectCompleted or onConnectFail removes it. A pen still bonding falls
            // through and returns true without action.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                sendResetPairing(address);
                device.createBond(BluetoothDevice.TRANSPORT_LE);
                sendTimedMessage(1016, 35000);
            }
            return true;
        } else {
            return false;
        }
    }

    static int getPacketOffset(BleOobHelperService service) {
        return service.packetOffset;
    }

    static void setDeviceConnDone(BleOobHelperService service, boolean done) {
        service.mDeviceConnDone = done;
    }

    /**
     * Only a bonded pen whose HID link is connected gets device.disconnect(); every other case
     * returns false. A missing proxy also sets pendingConnect, as in connectBleDevice.
     */
    private boolean disconnectBleDevice(String address) {
        if (this.mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
            Log.w("MiuiBleOobHelperService", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        } else if (this.mBluetoothAdapter.getLeState() == BluetoothAdapter.STATE_BLE_ON || this.mBluetoothAdapter.getLeState() == BluetoothAdapter.STATE_ON || this.mBluetoothAdapter.getLeState() == BluetoothAdapter.STATE_TURNING_ON) {
            BluetoothDevice device = this.mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w("MiuiBleOobHelperService", "Device not found.  Unable to disconnectBleDevice.");
                return false;
            }
            Log.d("MiuiBleOobHelperService", "disconnectBleDevice: BondState:" + device.getBondState() + " isConnect:" + this.mConnected + " mHidHost:" + this.mHidHost + " mBluetoothGatt:" + this.mBluetoothGatt);
            synchronized (this.connectLock) {
                if (this.mHidHost == null) {
                    this.pendingConnect = Boolean.TRUE;
                    return false;
                }
            }
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                BluetoothHidHost bluetoothHidHost = this.mHidHost;
                if (bluetoothHidHost != null && bluetoothHidHost.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                    Log.d("MiuiBleOobHelperService", "disconnect mipp device:" + address);
                    device.disconnect();
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    static Object getOtaLock(BleOobHelperService service) {
        return service.otaLock;
    }

    static void setPenReady(BleOobHelperService service, boolean ready) {
        service.mPenReady = ready;
    }

    /**
     * A new array on each call; buildInfoPacket places these seven bytes at offsets 10 to 16.
     */
    private byte[] getDeviceInfoBytes() {
        return new byte[]{-96, 30, 62, 23, 26, 4, 26};
    }

    static Boolean getPendingConnect(BleOobHelperService service) {
        return service.pendingConnect;
    }

    static void setReplyMessenger(BleOobHelperService service, Messenger messenger) {
        service.mReplyMessenger = messenger;
    }

    /**
     * The two bytes placed last in the info packet, at offsets 30 and 31.
     */
    private byte[] getVersionBytes() {
        return new byte[]{-12, 1};
    }

    /**
     * Turns twelve characters into six colon-separated upper-case pairs, so "aabbccddeeff" becomes
     * "AA:BB:CC:DD:EE:FF". Only the length is checked, so non-hex characters pass through; any
     * other length gives null.
     */
    private String formatMacAddress(String strMac) {
        String strmac;
        if (strMac.length() != 12) {
            Log.d("MiuiBleOobHelperService", " strMac length is error !! strMac:" + strMac);
            return null;
        }
        StringBuilder mStrBuilder = new StringBuilder();
        String upstring = strMac.toUpperCase();
        int addressNum = upstring.length() / 2;
        for (int i = 0; i < addressNum; i++) {
            mStrBuilder.append(upstring.substring(i * 2, (i * 2) + 2));
            if (i < addressNum - 1) {
                mStrBuilder.append(":");
            }
        }
        strmac = mStrBuilder.toString();
        return strmac;
    }

    static Object getConnectLock(BleOobHelperService service) {
        return service.connectLock;
    }

    static void setInitialized(BleOobHelperService service, boolean value) {
        service.initialized = value;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch turns that into a log line.
     */
    private void unregisterSmartCoverReceiver() {
        try {
            this.mContext.unregisterReceiver(this.mSmartCoverReceiver);
        } catch (Exception e) {
            Log.e("MiuiBleOobHelperService", "error " + e);
        }
    }

    static BluetoothGattCharacteristic getIndicateChar(BleOobHelperService service) {
        return service.indicateChar;
    }

    static void callAcquireWakeLock(BleOobHelperService service) {
        service.acquireWakeLock();
    }

    /**
     * Scans a directory for firmware files. A name containing ".dat" sets the init file, one
     * containing ".bin" the image file, and a later match replaces an earlier one. filePath is
     * joined to the name without a separator, so it must end with one, as in "/data/fw/" plus
     * "a.bin". A null or missing path leaves the fields with their previous values.
     */
    private void getFileName(String filePath) {
        Log.d("MiuiBleOobHelperService", "getFileName filePath: " + filePath);
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                File[] files = file.listFiles();
                int i = 0;
                while (i < files.length) {
                    String fileName = files[i].getName();
                    if (fileName != null && fileName.contains(".dat")) {
                        this.mInitFileName = filePath + fileName;
                        this.mInitFileSize = files[i].length();
                    } else if (fileName != null && fileName.contains(".bin")) {
                        this.mBinFileName = filePath + fileName;
                        this.mBinFileSize = files[i].length();
                    }
                    i++;
                }
                Log.d("MiuiBleOobHelperService", "getFileName** mInitFileName:" + this.mInitFileName + " mInitFileSize:" + this.mInitFileSize + " mBinFileName:" + this.mBinFileName + " mBinFileSize:" + this.mBinFileSize);
                return;
            }
            Log.d("MiuiBleOobHelperService", "getFileName filepath is not exit: " + filePath);
        }
    }

    /**
     * Builds [0x33, 0x04] followed by the current Unix time in seconds as four big-endian bytes:
     * 0x65A1B2C3 seconds gives [33 04 65 a1 b2 c3]. Bits above the low 32 are dropped.
     */
    private byte[] buildTimeStampPacket() {
        byte[] packet = new byte[6];
        byte[] timeBytes = new byte[4];
        long seconds = System.currentTimeMillis() / 1000L;
        timeBytes[3] = (byte) ((int) (0xffL & seconds));
        timeBytes[2] = (byte) ((int) ((0xff00L & seconds) >> 8));
        timeBytes[1] = (byte) ((int) ((0xff0000L & seconds) >> 16));
        timeBytes[0] = (byte) ((int) ((0xff000000L & seconds) >> 24));
        System.arraycopy(cmdTimestampHeader, 0, packet, 0, 2);
        System.arraycopy(timeBytes, 0, packet, 2, 4);
        Log.d("MiuiBleOobHelperService", "TimeStamp is " + bytesToHex(packet));
        return packet;
    }

    static BluetoothGattCharacteristic getPairChar(BleOobHelperService service) {
        return service.pairChar;
    }

    static void callBroadcastAttractionUpdate(BleOobHelperService service, int state) {
        service.broadcastAttractionUpdate(state);
    }

    private byte[] getIdBytes() {
        return this.idBytes;
    }

    /**
     * Gives [0x51, 0x01, idBytes[0]]; after sendPairingStep with pairingStep 1 that is [51 01 01].
     */
    private byte[] buildIdPacket() {
        byte[] packet = new byte[3];
        System.arraycopy(cmdChargeHeader2, 0, packet, 0, 2);
        System.arraycopy(getIdBytes(), 0, packet, 2, 1);
        return packet;
    }

    static int getConnectionStep(BleOobHelperService service) {
        return service.connectionStep;
    }

    static void callBroadcastBatteryUpdate(BleOobHelperService service, int batteryLevel) {
        service.broadcastBatteryUpdate(batteryLevel);
    }

    private byte[] getChargeBytes() {
        return this.chargeBytes;
    }

    /**
     * Gives [0x50, 0x01, chargeBytes[0]], with the charge byte stored through callSetChargeBytes.
     */
    private byte[] buildChargePacket() {
        byte[] packet = new byte[3];
        System.arraycopy(cmdChargeHeader, 0, packet, 0, 2);
        System.arraycopy(getChargeBytes(), 0, packet, 2, 1);
        return packet;
    }

    static boolean isDeviceConnDone(BleOobHelperService service) {
        return service.mDeviceConnDone;
    }

    static void callBroadcastConnectUpdate(BleOobHelperService service, int status) {
        service.broadcastConnectUpdate(status);
    }

    private byte[] getPenMac() {
        return this.penMac;
    }

    /**
     * Ten bytes: the cmdIdHeader pair, the pen ID, a constant 3, then a four-byte block and a
     * two-byte tail chosen by touchPhase. For touchPhase 2 that is header, ID, 3, timestampBytesC,
     * paramSuffix.
     */
    private byte[] buildTouchParamPacket() {
        byte[] cmd = new byte[10];
        byte[] temp = {3};
        System.arraycopy(cmdIdHeader, 0, cmd, 0, 2);
        System.arraycopy(getPenIdPayload(), 0, cmd, 2, 1);
        System.arraycopy(temp, 0, cmd, 3, 1);
        if (touchPhase == 1) {
            System.arraycopy(timestampBytesB, 0, cmd, 4, 4);
            System.arraycopy(paramSuffix, 0, cmd, 8, 2);
        } else if (touchPhase == 2) {
            System.arraycopy(timestampBytesC, 0, cmd, 4, 4);
            System.arraycopy(paramSuffix, 0, cmd, 8, 2);
        } else if (touchPhase == 3) {
            System.arraycopy(timestampBytesD, 0, cmd, 4, 4);
            System.arraycopy(paramSuffix, 0, cmd, 8, 2);
        } else {
            System.arraycopy(timestampBytesA, 0, cmd, 4, 4);
            System.arraycopy(paramPrefix, 0, cmd, 8, 2);
        }
        return cmd;
    }

    static boolean isPenReady(BleOobHelperService service) {
        return service.mPenReady;
    }

    static void callBroadcastPenPlaceErrCode(BleOobHelperService service, int code) {
        service.broadcastPenPlaceErrCode(code);
    }

    /**
     * Thirty-two bytes in fixed slots: header 0-1, pen MAC 2-7, mode byte 8, pen ID 9, device info
     * 10-16, phase byte 17, fixed block 18-29 and version bytes 30-31. Each slot length matches
     * its source array, which is why penMac must stay six bytes.
     */
    private byte[] buildInfoPacket() {
        byte[] data = new byte[32];
        System.arraycopy(cmdInfoHeader, 0, data, 0, 2);
        System.arraycopy(getPenMac(), 0, data, 2, 6);
        System.arraycopy(getModeByte(), 0, data, 8, 1);
        System.arraycopy(getPenIdPayload(), 0, data, 9, 1);
        System.arraycopy(getDeviceInfoBytes(), 0, data, 10, 7);
        System.arraycopy(getPhaseByte(), 0, data, 17, 1);
        System.arraycopy(getFixedBytes(), 0, data, 18, 12);
        System.arraycopy(getVersionBytes(), 0, data, 30, 2);
        return data;
    }

    static boolean isSupportMipp(BleOobHelperService service) {
        return service.mSupportMipp;
    }

    static boolean callRemoveBondedPens(BleOobHelperService service, String address) {
        return service.removeBondedPens(address);
    }

    /**
     * The proxy arrives later through mProfileListener, not as a return value; nothing is
     * requested while the adapter is off.
     */
    private void getProfileProxy() {
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null && btAdapter.isEnabled()) {
                btAdapter.getProfileProxy(getApplicationContext(), this.mProfileListener, BluetoothProfile.HID_HOST);
            }
        } catch (Exception e) {
            Log.e("MiuiBleOobHelperService", "getProfileProxy error " + e);
        }
    }

    /**
     * Five bytes: [0x32, 0x03, pen ID, 0x28, 0x00], with the last two taken from paramPrefix.
     */
    private byte[] buildIdRequestPacket() {
        byte[] packet = new byte[5];
        System.arraycopy(cmdIdRequest, 0, packet, 0, 2);
        System.arraycopy(getPenIdPayload(), 0, packet, 2, 1);
        System.arraycopy(paramPrefix, 0, packet, 3, 2);
        return packet;
    }

    static byte[] getPenId(BleOobHelperService service) {
        return service.penId;
    }

    static boolean callCheckConnectedStatus(BleOobHelperService service) {
        return service.checkConnectedStatus();
    }

    /**
     * Returns 3, except during the second ID round (idPhase 2), when it returns 1; buildInfoPacket
     * puts it at offset 17.
     */
    private byte[] getPhaseByte() {
        byte[] data = {3};
        if (this.idPhase == 2) {
            data[0] = 1;
        }
        return data;
    }

    /**
     * Writes through mMainGatt, whichever GATT the characteristic came from. It returns false
     * without writing when either is null. Otherwise it returns the result of writeCharacteristic,
     * which is false while another GATT operation is still pending.
     */
    private boolean writeDataToDevice(BluetoothGattCharacteristic characteristic, byte[] cmd) {
        if (this.mMainGatt != null && characteristic != null) {
            Log.d("MiuiBleOobHelperService", "**writerDatetoDevice **:" + bytesToHex(cmd));
            characteristic.setValue(cmd);
            return this.mMainGatt.writeCharacteristic(characteristic);
        }
        return false;
    }

    static Messenger getReplyMessenger(BleOobHelperService service) {
        return service.mReplyMessenger;
    }

    static void callCloseProfileProxy(BleOobHelperService service) {
        service.closeProfileProxy();
    }

    /**
     * Twelve fixed bytes for offsets 18 to 29 of the info packet.
     */
    private byte[] getFixedBytes() {
        return new byte[]{0, 0, 13, 104, 0, 0, 5, 40, 0, 0, 13, 104};
    }

    static boolean isInitialized(BleOobHelperService service) {
        return service.initialized;
    }

    static boolean callConnectBleDevice(BleOobHelperService service, String address) {
        return service.connectBleDevice(address);
    }

    private byte[] getPenIdPayload() {
        return this.penId;
    }

    static List<BluetoothGattCharacteristic> getDeviceList(BleOobHelperService service) {
        return service.deviceList;
    }

    static void setDeviceList(BleOobHelperService service, List list) {
        service.deviceList = list;
    }

    static boolean callDisconnectBleDevice(BleOobHelperService service, String address) {
        return service.disconnectBleDevice(address);
    }

    /**
     * Always a single 3, placed at offset 8 of the info packet.
     */
    private byte[] getModeByte() {
        return new byte[]{3};
    }

    static boolean isInitDone(BleOobHelperService service) {
        return service.initDone;
    }

    static void setInitDone(BleOobHelperService service, boolean done) {
        service.initDone = done;
    }

    static void callGetFileName(BleOobHelperService service, String filePath) {
        service.getFileName(filePath);
    }

    /**
     * Parses lowercase hex. An odd length gets a leading zero, so "abc" becomes "0abc" and then
     * {0x0a, 0xbc}. Null, empty input, or any character outside 0-9 and a-f (upper case included)
     * yields null.
     */
    static byte[] hexStringToBytes(String hex) {
        if (hex != null && !hex.equals("")) {
            if (hex.length() % 2 == 1) {
                Log.d("MiuiBleOobHelperService", "  &&&& the CRData size is add number,will add 0");
                hex = "0" + hex;
            }
            int length = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] result = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]);
                int low = "0123456789abcdef".indexOf(chars[pos + 1]);
                if (high == -1 || low == -1) {
                    return null;
                }
                // Each pair becomes one byte: for "bc", high 11 shifted left by 4 is 176, OR 12
                // gives 188, stored as -68.
                result[i] = (byte) (low | (high << 4));
            }
            return result;
        }
        return null;
    }

    static boolean isIdle(BleOobHelperService service) {
        return service.idle;
    }

    static void setIdle(BleOobHelperService service, boolean value) {
        service.idle = value;
    }

    static void callGetProfileProxy(BleOobHelperService service) {
        service.getProfileProxy();
    }

    static boolean isHidConnected(BleOobHelperService service) {
        return service.hidConnected;
    }

    static void setHidConnected(BleOobHelperService service, boolean value) {
        service.hidConnected = value;
    }

    static boolean callIsOtaNotificationEnabled(BleOobHelperService service) {
        return service.isOtaNotificationEnabled();
    }

    /**
     * True only when the stored nickname contains either of two fixed digit strings. The answer
     * picks the notification texts, decides whether onConnectCompleted broadcasts or registers the
     * cover receiver, and decides whether the hall ack posts message 2015.
     */
    private boolean isOtaNotificationEnabled() {
        String penName = DeviceNickNameUtils.getDeviceNickName(this);
        return penName != null && (penName.contains("1703757479") || penName.contains("1703757453"));
    }

    static boolean isConnectBroadcasted(BleOobHelperService service) {
        return service.connectBroadcasted;
    }

    static void setConnectBroadcasted(BleOobHelperService service, boolean value) {
        service.connectBroadcasted = value;
    }

    static void callOnDataNotify(BleOobHelperService service, BluetoothGattCharacteristic characteristic, byte[] value) {
        service.onDataNotify(characteristic, value);
    }

    static boolean isConnected(BleOobHelperService service) {
        return service.mConnected;
    }

    static void setConnected(BleOobHelperService service, boolean value) {
        service.mConnected = value;
    }

    static void callReleaseWakeLock(BleOobHelperService service) {
        service.releaseWakeLock();
    }

    static boolean isConnecting(BleOobHelperService service) {
        return service.connecting;
    }

    static void setConnecting(BleOobHelperService service, boolean value) {
        service.connecting = value;
    }

    static void callScanBleDevice(BleOobHelperService service, boolean enable) {
        service.scanBleDevice(enable);
    }

    static boolean isDfuMode(BleOobHelperService service) {
        return service.mDfuMode;
    }

    static void setDfuMode(BleOobHelperService service, boolean value) {
        service.mDfuMode = value;
    }

    static void callSendPairingStep(BleOobHelperService service) {
        service.sendPairingStep();
    }

    static boolean isDeviceInitialized(BleOobHelperService service) {
        return service.mDeviceInitialized;
    }

    static void setDeviceInitialized(BleOobHelperService service, boolean value) {
        service.mDeviceInitialized = value;
    }

    static void callSetChargeBytes(BleOobHelperService service, byte[] charge) {
        service.setChargeBytes(charge);
    }

    static boolean isScanning(BleOobHelperService service) {
        return service.scanning;
    }

    static void setScanning(BleOobHelperService service, boolean value) {
        service.scanning = value;
    }

    static void callWriteSecureSetting(BleOobHelperService service, String key, String value) {
        service.writeSecureSetting(key, value);
    }

    /**
     * Handles notifications from the pen. For one-byte type codes, value[1] is a length byte that
     * must match before the payload is used; acks match on two bytes. While initDone is false,
     * each expected answer posts the next handshake code: touch 2002, feature 2003, status 2004,
     * version 2005, ID 2006, parameter 2007, frequency 2008, voltage 2005 or 2009. The time ack
     * sends the pairing step, and the hall ack ends the handshake.
     */
    private void onDataNotify(BluetoothGattCharacteristic characteristic, byte[] value) {
        int mini_id;
        if (this.mMainGatt == null || characteristic == null) {
            return;
        }
        try {
            // Arrays.copyOfRange pads past the end with zeros, so a short notification reads
            // missing bytes as 0 and fails the length checks.
            if (Arrays.equals(Arrays.copyOfRange(value, 0, 1), notifyTouchType)) {
                if (Arrays.copyOfRange(value, 1, 2)[0] == 1) {
                    Log.d("MiuiBleOobHelperService", "**read touch id  notify ok ** " + (Arrays.copyOfRange(value, 2, 3)[0] & 255));
                    if (!this.initDone) {
                        sendDelayedMessage(2002);
                    }
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 1), notifyFeatureType)) {
                if (Arrays.copyOfRange(value, 1, 2)[0] == 2) {
                    byte[] featureBits = Arrays.copyOfRange(value, 2, 4);
                    // The nine feature flags are bits 0 to 7 of the first payload byte and bit 0
                    // of the second; each is logged as 1 or 0.
                    Log.d("MiuiBleOobHelperService", "**无线充是否支持 -> " + ((featureBits[0] & 1) == 1 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**靠近笔尖侧按键是否支持 -> " + ((featureBits[0] & 2) == 2 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**远离笔尖侧按键是否支持 -> " + ((featureBits[0] & 4) == 4 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**笔尾按键是否支持 -> " + ((featureBits[0] & 8) == 8 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**Touch是否支持 -> " + ((featureBits[0] & 16) == 16 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**Force Touch是否支持 -> " + ((featureBits[0] & 32) == 32 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**虚拟激光(空鼠)是否支持 -> " + ((featureBits[0] & 64) == 64 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**手势是否支持 -> " + ((featureBits[0] & 128) == 128 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**Haptic是否支持 -> " + ((featureBits[1] & 1) == 1 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**read pen feature  notify ok**");
                    if (!this.initDone) {
                        sendDelayedMessage(2003);
                    }
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 1), notifyStatusType)) {
                if (Arrays.copyOfRange(value, 1, 2)[0] == 2) {
                    byte[] statusBits = Arrays.copyOfRange(value, 2, 4);
                    // Status flags are read the same way, from bits 0 to 7 of the first payload
                    // byte only.
                    Log.d("MiuiBleOobHelperService", "**充电 IC是否正常 -> " + ((statusBits[0] & 1) == 1 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**电量计 IC是否正常 -> " + ((statusBits[0] & 2) == 2 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**无线充 IC是否正常 -> " + ((statusBits[0] & 4) == 4 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**3轴/6轴 IC是否正常 -> " + ((statusBits[0] & 8) == 8 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**打码 IC是否正常 -> " + ((statusBits[0] & 16) == 16 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**压感是否正常 -> " + ((statusBits[0] & 32) == 32 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**触控 IC是否正常 -> " + ((statusBits[0] & 64) == 64 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**温度是否正常 -> " + ((statusBits[0] & 128) == 128 ? 1 : 0));
                    Log.d("MiuiBleOobHelperService", "**read work status  notify ok**");
                    if (!this.initDone) {
                        sendDelayedMessage(2004);
                    }
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 1), notifyVersionType)) {
                if (Arrays.copyOfRange(value, 1, 2)[0] == 3) {
                    byte[] versionBytes = Arrays.copyOfRange(value, 2, 5);
                    // The three version bytes are masked to 0 to 255 before logging.
                    Log.d("MiuiBleOobHelperService", "** Protocol type :" + (versionBytes[0] & 255) + "** Protocol Minor id :" + (versionBytes[1] & 255) + "** Protocol Major id :" + (versionBytes[2] & 255));
                    Log.d("MiuiBleOobHelperService", "**read painting version notify ok**");
                    if (!this.initDone) {
                        sendDelayedMessage(2005);
                    }
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 1), notifyIdType)) {
                if (Arrays.copyOfRange(value, 1, 2)[0] == 1) {
                    byte[] assignedId = Arrays.copyOfRange(value, 2, 3);
                    Log.d("MiuiBleOobHelperService", "**assign id number notify ok** id " + Integer.toHexString(assignedId[0] & 255));
                    // The assigned ID goes to the touch controller as the high byte, with 1 in the
                    // low byte in round 1 and 3 in round 2, and then becomes penId. ID 0x2a gives
                    // 0x2a01 (10753) in round 1 and 0x2a03 (10755) in round 2.
                    if (this.idPhase == 1) {
                        if (this.mTouchFeature != null) {
                            mini_id = (((assignedId[0] & 255) << 8) | 1) & 65535;
                            Log.d("MiuiBleOobHelperService", "set first id to touch : " + mini_id);
                            this.mTouchFeature.setTouchMode(0, 22, mini_id);
                        }
                        // The stored ID is what getPenIdPayload returns for the info, touch
                        // parameter and ID request packets.
                        setPenId(assignedId);
                        if (!this.initDone) {
                            sendDelayedMessage(2006);
                        }
                    } else if (this.idPhase == 2) {
                        if (this.mTouchFeature != null) {
                            mini_id = ((((assignedId[0] & 255) << 8) | 3) & 65535);
                            Log.d("MiuiBleOobHelperService", "set second id to touch : " + mini_id);
                            this.mTouchFeature.setTouchMode(0, 22, mini_id);
                        }
                        setPenId(assignedId);
                        if (!this.initDone) {
                            sendDelayedMessage(2006);
                        }
                    }
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 2), writeParamAck)) {
                Log.d("MiuiBleOobHelperService", "**set parameter write notify ok**");
                if (!this.initDone) {
                    sendDelayedMessage(2007);
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 2), writeFreqAck)) {
                Log.d("MiuiBleOobHelperService", "**set frequency write notify ok**");
                if (!this.initDone) {
                    sendDelayedMessage(2008);
                } else {
                    // After the handshake this ack is forwarded to the touch controller as mode
                    // value 49; the voltage ack below forwards 50.
                    Log.d("MiuiBleOobHelperService", "**notify Touch TX frequency has mofified**");
                    this.mTouchFeature.setTouchMode(0, 22, 49);
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 2), writeVoltageAck)) {
                Log.d("MiuiBleOobHelperService", "**set voltage write notify ok **");
                if (!this.initDone) {
                    // The voltage ack closes an ID round. The first time it switches to idPhase 2
                    // and posts 2005 again for a second ID; the second time it returns to idPhase
                    // 1 and posts 2009 to move on.
                    if (this.idPhase == 1) {
                        this.idPhase = 2;
                        Log.d("MiuiBleOobHelperService", "**request second ID number**");
                        if (!this.initDone) {
                            sendDelayedMessage(2005);
                            return;
                        }
                        return;
                    } else if (this.idPhase == 2) {
                        this.idPhase = 1;
                        Log.d("MiuiBleOobHelperService", "**request ID number success**");
                        if (!this.initDone) {
                            sendDelayedMessage(2009);
                        }
                    }
                } else {
                    Log.d("MiuiBleOobHelperService", "**notify Touch TX voltage has mofified**");
                    this.mTouchFeature.setTouchMode(0, 22, 50);
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 2), writeTimeAck)) {
                if (!this.initDone) {
                    // The time ack is answered by sending the pairing step instead of posting a
                    // numbered step.
                    sendPairingStep();
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 2), DFU_WRITE_FAILED_BYTES)) {
                Log.d("MiuiBleOobHelperService", "**set hover state write notify ok **");
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 2), writeHallAck)) {
                Log.d("MiuiBleOobHelperService", "**set hall state write notify ok **");
                if (!this.initDone) {
                    // Completes the handshake. It reports pid, vid, battery and version with code
                    // 301, passes firmwareVersion to the touch controller when both exist, and
                    // sets initDone so later acks take the non-handshake branches.
                    sendFwInformation(301);
                    String version = this.firmwareVersion;
                    if (!(version == null || this.mTouchFeature == null)) {
                        this.mTouchFeature.setModePackageName(0, 22, version);
                    }
                    this.initDone = true;
                    Log.d("MiuiBleOobHelperService", "**set timestamp write notify ok and initiaized success**");
                }
                // Checked on every hall ack, not only on the one that finishes the handshake.
                if (isOtaNotificationEnabled()) {
                    sendTimedMessage(2015, 100);
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 1), notifyActiveType)) {
                if (Arrays.copyOfRange(value, 1, 2)[0] == 1) {
                    // The active value, masked to 0-255, goes straight to the touch controller as
                    // mode 29.
                    int value2 = Arrays.copyOfRange(value, 2, 3)[0] & 255;
                    this.mTouchFeature.setTouchMode(0, 29, value2);
                    Log.d("MiuiBleOobHelperService", "**active state write notify ok ** " + value2);
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 1), notifyHallType) || Arrays.equals(Arrays.copyOfRange(value, 0, 1), notifyChargerType)) {
                // Hall and charger notifications share one branch: payload 1 sets pen state 4 and
                // 0 sets 2, each followed by a broadcast; any other payload is only logged.
                if (Arrays.copyOfRange(value, 1, 2)[0] == 1) {
                    int value3 = Arrays.copyOfRange(value, 2, 3)[0] & 255;
                    if (value3 == 1) {
                        this.mPenState = 4;
                        broadcastAttractionUpdate(4);
                    } else if (value3 == 0) {
                        this.mPenState = 2;
                        broadcastAttractionUpdate(2);
                    }
                    Log.d("MiuiBleOobHelperService", "**charger state write notify ok ** " + value3);
                }
            } else if (Arrays.equals(Arrays.copyOfRange(value, 0, 1), notifyDisconnectType)) {
                if (Arrays.copyOfRange(value, 1, 2)[0] == 1) {
                    int value4 = Arrays.copyOfRange(value, 2, 3)[0] & 255;
                    // Only payload 1 acts, posting 2018 at once.
                    if (value4 == 1) {
                        sendDelayedMessage(2018);
                    }
                    Log.d("MiuiBleOobHelperService", "**pen request disconnect ** " + value4);
                }
            } else {
                Log.d("MiuiBleOobHelperService", "onCharacteristicChanged onDataNofity error");
            }
        } catch (Exception e) {
            // Any exception is logged and dropped here, so it does not propagate to the caller.
            Log.d("MiuiBleOobHelperService", "onDataNofity Exception " + e);
        }
    }

    static boolean isTransferring(BleOobHelperService service) {
        return service.transferring;
    }

    static void setTransferring(BleOobHelperService service, boolean value) {
        service.transferring = value;
    }

    static void callSetPenId(BleOobHelperService service, byte[] id) {
        service.setPenId(id);
    }

    static int getBattery(BleOobHelperService service) {
        return service.mBattery;
    }

    static void setDfuStage(BleOobHelperService service, int stage) {
        service.dfuStage = stage;
    }

    static String callBondStateToString(BleOobHelperService service, int state) {
        return service.bondStateToString(state);
    }

    static BluetoothGattCharacteristic getNotifyChar(BleOobHelperService service) {
        return service.notifyChar;
    }

    static void setBattery(BleOobHelperService service, int battery) {
        service.mBattery = battery;
    }

    static String callFormatMacAddress(BleOobHelperService service, String strMac) {
        return service.formatMacAddress(strMac);
    }

    static BluetoothGattDescriptor getNotifyDescriptor(BleOobHelperService service) {
        return service.notifyDescriptor;
    }

    static void setNotifyChar(BleOobHelperService service, BluetoothGattCharacteristic characteristic) {
        service.notifyChar = characteristic;
    }

    static void callUnregisterSmartCoverReceiver(BleOobHelperService service) {
        service.unregisterSmartCoverReceiver();
    }

    static String getBinFileName(BleOobHelperService service) {
        return service.mBinFileName;
    }

    static void setNotifyDescriptor(BleOobHelperService service, BluetoothGattDescriptor descriptor) {
        service.notifyDescriptor = descriptor;
    }

    static byte[] callBuildTimeStampPacket(BleOobHelperService service) {
        return service.buildTimeStampPacket();
    }

    private void registerSmartCoverReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("miui.intent.action.SMART_COVER");
        try {
            this.mContext.registerReceiver(this.mSmartCoverReceiver, filter, 2);
        } catch (Exception e) {
            Log.e("MiuiBleOobHelperService", "error " + e);
        }
    }

    static String getPenAddress(BleOobHelperService service) {
        return service.mPenAddress;
    }

    static void setPenAddress(BleOobHelperService service, String address) {
        service.mPenAddress = address;
    }

    static byte[] callBuildIdPacket(BleOobHelperService service) {
        return service.buildIdPacket();
    }

    private void releaseWakeLock() {
        PowerManager.WakeLock wakeLock = this.mWakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.d("MiuiBleOobHelperService", "releaseWakeLock");
            this.mWakeLock.release();
            this.mWakeLock = null;
            if (this.mTimeoutHandler.hasMessages(1020)) {
                this.mTimeoutHandler.removeMessages(1020);
            }
        }
    }

    static BluetoothAdapter getBluetoothAdapter(BleOobHelperService service) {
        return service.mBluetoothAdapter;
    }

    static void setBluetoothGatt(BleOobHelperService service, BluetoothGatt gatt) {
        service.mBluetoothGatt = gatt;
    }

    static byte[] callBuildChargePacket(BleOobHelperService service) {
        return service.buildChargePacket();
    }

    static BluetoothGatt getBluetoothGatt(BleOobHelperService service) {
        return service.mBluetoothGatt;
    }

    static void setDeviceName(BleOobHelperService service, String name) {
        service.mDeviceName = name;
    }

    static byte[] callBuildTouchParamPacket(BleOobHelperService service) {
        return service.buildTouchParamPacket();
    }

    /**
     * Returns without acting if there is no enabled adapter or no LE scanner. It starts only when
     * not scanning and stops only when scanning, so repeated calls with the same flag do nothing.
     */
    private void scanBleDevice(boolean enable) {
        Log.d("MiuiBleOobHelperService", "scanBleDevice enable:" + enable + " isScanning:" + this.scanning);
        BluetoothAdapter bluetoothAdapter = this.mBluetoothAdapter;
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            return;
        }
        BluetoothAdapter adapter = this.mBluetoothAdapter;
        if (adapter == null) {
            return;
        }
        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
        this.mLeScanner = bluetoothLeScanner;
        if (bluetoothLeScanner == null) {
            return;
        }
        // Discovery is cancelled first, then a low-latency scan runs with filters for the pen and
        // DFU addresses; a result passes when it matches either filter.
        if (enable && !this.scanning) {
            this.mBluetoothAdapter.cancelDiscovery();
            this.scanning = true;
            List<ScanFilter> filters = new ArrayList<>();
            filters.add(new ScanFilter.Builder().setDeviceAddress(this.mPenAddress).build());
            Log.d("MiuiBleOobHelperService", "scanBleDevice: mBleDeviceAddress: " + this.mPenAddress);
            filters.add(new ScanFilter.Builder().setDeviceAddress(this.mDfuAddress).build());
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            try {
                this.mLeScanner.startScan(filters, settings, this.mScanCallback);
            } catch (IllegalStateException e) {
                // startScan throws IllegalStateException when the adapter is off. In that case
                // scanning stays true and the 20 s message 1019 is still posted below.
                Log.e("MiuiBleOobHelperService", "IllegalStateException: " + e);
                this.mLeScanner.stopScan(this.mScanCallback);
            }
            sendTimedMessage(1019, 20000);
        } else if (!enable && this.scanning) {
            // Stopping cancels the pending 1019, so it does not arrive after a manual stop.
            this.scanning = false;
            bluetoothLeScanner.stopScan(this.mScanCallback);
            if (this.mTimeoutHandler.hasMessages(1019)) {
                this.mTimeoutHandler.removeMessages(1019);
            }
        }
    }

    static Context getContext(BleOobHelperService service) {
        return service.mContext;
    }

    static void setCtrlChar(BleOobHelperService service, BluetoothGattCharacteristic characteristic) {
        service.ctrlChar = characteristic;
    }

    static byte[] callBuildInfoPacket(BleOobHelperService service) {
        return service.buildInfoPacket();
    }

    static BluetoothGattCharacteristic getCtrlChar(BleOobHelperService service) {
        return service.ctrlChar;
    }

    static void setOtaChar(BleOobHelperService service, BluetoothGattCharacteristic characteristic) {
        service.otaChar = characteristic;
    }

    static byte[] callBuildIdRequestPacket(BleOobHelperService service) {
        return service.buildIdRequestPacket();
    }

    static BluetoothGattCharacteristic getOtaChar(BleOobHelperService service) {
        return service.otaChar;
    }

    static void setCccdDescriptor(BleOobHelperService service, BluetoothGattDescriptor descriptor) {
        service.cccdDescriptor = descriptor;
    }

    static boolean callWriteDataToDevice(BleOobHelperService service, BluetoothGattCharacteristic characteristic, byte[] cmd) {
        return service.writeDataToDevice(characteristic, cmd);
    }

    static BluetoothGattDescriptor getCccdDescriptor(BleOobHelperService service) {
        return service.cccdDescriptor;
    }

    static void setDfuGatt(BleOobHelperService service, BluetoothGatt gatt) {
        service.mDfuGatt = gatt;
    }

    static UUID getDfuServiceUuid() {
        return DFU_SERVICE_UUID;
    }

    // Stores the pairing step as the id byte and asks the handler to send it
    private void sendPairingStep() {
        // Only the low eight bits are kept: pairingStep 1 and pairingStep 257 both give {1}.
        // buildIdPacket later copies this byte into its third slot.
        setPenStatus(new byte[]{(byte) (this.pairingStep & 255)});
        sendDelayedMessage(2013);
    }

    static String getDfuAddress(BleOobHelperService service) {
        return service.mDfuAddress;
    }

    static void setMtuSize(BleOobHelperService service, int mtu) {
        service.mMtuSize = mtu;
    }

    static UUID getPenServiceUuid() {
        return PEN_SERVICE_UUID;
    }

    static BluetoothGatt getDfuGatt(BleOobHelperService service) {
        return service.mDfuGatt;
    }

    static void setWriteChar(BleOobHelperService service, BluetoothGattCharacteristic characteristic) {
        service.writeChar = characteristic;
    }

    static long getSecondTimestamp() {
        return secondTimestamp;
    }

    static BluetoothGattCharacteristic getWriteChar(BleOobHelperService service) {
        return service.writeChar;
    }

    static void setTouchPhase(BleOobHelperService service, int phase) {
        service.touchPhase = phase;
    }

    static long getFirstTimestamp() {
        return firstTimestamp;
    }

    static int getTouchPhase(BleOobHelperService service) {
        return service.touchPhase;
    }

    static void setMainGatt(BleOobHelperService service, BluetoothGatt gatt) {
        service.mMainGatt = gatt;
    }

    static void setSecondTimestamp(long timestamp) {
        secondTimestamp = timestamp;
    }

    /**
     * Reads little-endian: {0x00, 0x10, 0x00, 0x00} gives 4096 and {0x34, 0x12} gives 4660; any
     * other length gives 0. The 4-byte form comes out negative when the top bit of b[3] is set.
     */
    public int bytesToInt(byte[] b) {
        if (b.length == 4) {
            return (b[0] & 255) | ((b[1] & 255) << 8) | ((b[2] & 255) << 16) | ((b[3] & 255) << 24);
        }
        if (b.length == 2) {
            return (b[0] & 255) | ((b[1] & 255) << 8);
        }
        return 0;
    }

    /**
     * The message comes from the pool of mMessageHandler but is sent to mReplyMessenger; with no
     * reply messenger it is dropped. Code 204 also carries updateState "01" in DFU mode and "00"
     * otherwise. In this class 202 follows a finished update, 203 a failed or unreadable one, and
     * 204 a missing connection or missing pen details.
     */
    public void setReplyMessage(int what) {
        String updateState;
        Message msg = this.mMessageHandler.obtainMessage(what);
        Log.d("MiuiBleOobHelperService", "setReplyMessage ** what:" + what + " replyMessage:" + this.mReplyMessenger + " isDfuMode:" + this.mDfuMode);
        if (what == 204) {
            Bundle bundle = new Bundle();
            if (this.mDfuMode) {
                updateState = "01";
            } else {
                updateState = "00";
            }
            bundle.putString("updateState", updateState);
            msg.setData(bundle);
        }
        Messenger messenger = this.mReplyMessenger;
        if (messenger != null) {
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.d("MiuiBleOobHelperService", "setReplyMessage RemoteException: ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports progress as a whole percent of the .bin file, dfuOffset * 100 / mBinFileSize with
     * integer division, so 40 960 of 102 400 bytes gives "40%". Any queued message with the same
     * code is removed first. mBinFileSize must be non-zero or the division throws
     * ArithmeticException.
     */
    public void setUpdateProcess(int what) {
        if (this.mMessageHandler.hasMessages(what)) {
            this.mMessageHandler.removeMessages(what);
        }
        Message msg = this.mMessageHandler.obtainMessage(what);
        String mPercent = String.valueOf((this.dfuOffset * 100) / ((int) this.mBinFileSize)) + "%";
        Bundle bundle = new Bundle();
        bundle.putString("percent", mPercent);
        Log.d("MiuiBleOobHelperService", "setUpdateProcess ** mPercent:" + mPercent + " replyMessage:" + this.mReplyMessenger);
        msg.setData(bundle);
        Messenger messenger = this.mReplyMessenger;
        if (messenger != null) {
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.d("MiuiBleOobHelperService", "setUpdateProcess RemoteException: ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a live connection and a folder with a .dat file of at least one byte and a .bin file
     * over 40 960 bytes; otherwise it replies 204 or 203 and stops. On success it shows the
     * notification, keeps the path, and posts 1017 now, 1006 after 100 ms and the 180 s timeout
     * 1009, which onDFUCompleted and onDFUFailed cancel.
     */
    public void startDFU(String filePath) {
        Log.d("MiuiBleOobHelperService", "startDFU filePath: " + filePath);
        if (!checkConnectedStatus()) {
            setReplyMessage(204);
            return;
        }
        getFileName(filePath);
        if (this.mInitFileName == null || this.mBinFileName == null || this.mInitFileSize <= 0 || this.mBinFileSize <= 40960) {
            setReplyMessage(203);
            return;
        }
        startNotification(getString(isOtaNotificationEnabled() ? R.string.stylus_firmware_update : R.string.stylus_firmware_update_title), getString(R.string.stylus_firmware_update_summary));
        this.mFwFilePath = filePath;
        sendDelayedMessage(1017);
        sendTimedMessage(1006, 100);
        sendTimedMessage(1009, 180000);
    }

    /**
     * Hands the file to mDfuUpdater. A load IOException is only printed, so the null check on
     * fileData decides between reply 203 and starting. On start it sets otaRunning, shows the
     * notification, takes the wake lock, passes an intent with step 1 and posts timeout 2011 after
     * 180 s.
     */
    public void startDfuUpdate(String fileName) {
        if (!checkConnectedStatus()) {
            setReplyMessage(204);
            return;
        }
        try {
            this.mDfuUpdater.loadFile(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.mDfuUpdater.fileData == null) {
            setReplyMessage(203);
            return;
        }
        this.otaRunning = Boolean.TRUE;
        startNotification(getString(isOtaNotificationEnabled() ? R.string.stylus_firmware_update : R.string.stylus_firmware_update_title), getString(R.string.stylus_firmware_update_summary));
        acquireWakeLock();
        Intent intent = new Intent("BluetoothGattUpdate");
        intent.putExtra("step", 1);

        this.mDfuUpdater.handleUpdate(intent);
        sendTimedMessage(2011, 180000);
    }

    /**
     * Follows the same pattern for mOtaUpdater, but tests its fileName and uses a 120 s timeout;
     * the transfer begins with enableNotify.
     */
    public void startOtaUpdate(String fileName) {
        if (!checkConnectedStatus()) {
            setReplyMessage(204);
            return;
        }
        try {
            this.mOtaUpdater.loadFile(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.mOtaUpdater.fileName == null) {
            setReplyMessage(203);
            return;
        }
        this.otaRunning = Boolean.TRUE;
        startNotification(getString(isOtaNotificationEnabled() ? R.string.stylus_firmware_update : R.string.stylus_firmware_update_title), getString(R.string.stylus_firmware_update_summary));
        acquireWakeLock();
        Log.d("MiuiBleOobHelperService", "start ota");
        this.mOtaUpdater.enableNotify();
        sendTimedMessage(2011, 120000);
    }

    /**
     * Registering the same channel id again only updates its name and description, so this keeps a
     * single channel. The fixed tag and id 1000 make each call replace the previous notification,
     * and setOnlyAlertOnce keeps replacements quiet. The notification is posted for all users.
     */
    public void startNotification(String title, String content) {
        Log.d("MiuiBleOobHelperService", "startNotification: " + content);
        if (this.mNotificationManager == null) {
            this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        this.mNotificationManager.createNotificationChannel(this.otaChannel);
        Bundle bundle = new Bundle();
        bundle.putParcelable("miui.appIcon", Icon.createWithResource(this, R.drawable.ic_stylus_and_keyboard_settings));
        Notification notification = new Notification.Builder(this, "STYLUS_OTA").setSmallIcon(R.drawable.ic_stylus_and_keyboard_settings).setExtras(bundle).setVisibility(Notification.VISIBILITY_PUBLIC).setDefaults(-1).setContentTitle(title).setContentText(content).setOnlyAlertOnce(true).setAutoCancel(false).setColor(getColor(android.R.color.system_notification_accent_color)).setPriority(2).build();
        this.mNotificationManager.notifyAsUser("STYLUS_OTA_NOTIFY", 1000, notification, UserHandle.ALL);
    }

    /**
     * Acts only when mMainGatt and the characteristic are set and the packet starts with
     * dfuMacHeader. Byte 2 equal to 1 switches to DFU mode, posts 1003 and drops the normal GATT
     * link; any other byte 2 posts 1006 after 100 ms.
     */
    public void onPenDataReceived(BluetoothGattCharacteristic characteristic, byte[] data) {
        if (this.mMainGatt == null || characteristic == null || !Arrays.equals(Arrays.copyOfRange(data, 0, 2), dfuMacHeader)) {
            return;
        }
        if (Arrays.equals(Arrays.copyOfRange(data, 2, 3), ctlOn)) {
            this.mDfuMode = true;
            sendDelayedMessage(1003);
            if (this.mBluetoothGatt != null) {
                this.mBluetoothGatt.disconnect();
                Log.d("MiuiBleOobHelperService", "disconnect ble connect , start ota update");
            }
            return;
        }
        sendTimedMessage(1006, 100);
    }

    /**
     * Resets the transfer to idle values, closes the firmware stream and disconnects mDfuGatt
     * while keeping the reference. It leaves mDfuMode unchanged; onDFUCompleted and onDFUFailed
     * clear that before calling it. With pid, vid and version cleared, sendFwInformation answers
     * 204 until they are set again.
     */
    public void stopDFU() {
        Log.d("MiuiBleOobHelperService", "stopDFU");
        releaseWakeLock();
        this.dfuOffset = 0;
        this.maxLength = 0;
        this.mInitFileName = null;
        this.mBinFileName = null;
        this.mInitFileSize = 0L;
        this.mBinFileSize = 0L;
        this.dfuStage = 0;
        this.cccdDescriptor = null;
        this.ctrlChar = null;
        this.otaChar = null;
        this.writeChar = null;
        this.firmwareVersion = null;
        this.mVid = 0;
        this.mPid = 0;
        this.idle = true;
        FileInputStream fileInputStream = this.mFirmwareStream;
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
                this.mFirmwareStream = null;
            } catch (Exception e) {
                Log.e("MiuiBleOobHelperService", "stopDFU error " + e);
                this.mFirmwareStream = null;
            }
        }
        BluetoothGatt bluetoothGatt = this.mDfuGatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Only stores cmd on the characteristic and posts 1012 after 100 ms; it does not write to the
     * device itself. A second call within those 100 ms replaces both the stored value and the
     * pending message. Returns false without storing when mMainGatt or the characteristic is null.
     */
    public boolean transferControlCmd(BluetoothGattCharacteristic characteristic, byte[] cmd) {
        if (this.mMainGatt != null && characteristic != null) {
            Log.d("MiuiBleOobHelperService", "tranferControlCmd ** cmd:" + Arrays.toString(cmd));
            characteristic.setValue(cmd);
            sendTimedMessage(1012, 100);
            return true;
        }
        return false;
    }

    /**
     * Sends the next piece of the chunk in mFWBuffer, starting at offet. Its length is what is
     * left of the chunk, maxLength - packetOffset, capped at mMtuSize - 3. With maxLength 4096 and
     * MTU 247, sixteen 244-byte pieces reach packetOffset 3904, and the last piece is 192 bytes.
     * offet is used only as the source position.
     */
    public void transferPacketFromBuffer(int offet) {
        if (this.maxLength - packetOffset > this.mMtuSize - 3) {
            byte[] data = new byte[(this.mMtuSize - 3)];
            System.arraycopy(this.mFWBuffer, offet, data, 0, this.mMtuSize - 3);
            writePacket(data);
            return;
        }
        byte[] data2 = new byte[(this.maxLength - packetOffset)];
        System.arraycopy(this.mFWBuffer, offet, data2, 0, this.maxLength - packetOffset);
        writePacket(data2);
    }

    /**
     * Reads the next chunk of the file and sends its first piece. computeMaxLength runs first,
     * which resets packetOffset and sizes the chunk. The stream opens on the first call and stays
     * open, so each call continues from where the last read stopped; offset is only logged.
     */
    public void transferPacket(String fileName, int offset) {
        computeMaxLength();
        int transferLen;
        byte[] data;
        File file = new File(fileName);
        if (!file.exists() || !file.isFile()) {
            Log.d("MiuiBleOobHelperService", "tranferPacket file is not exit");
            return;
        }
        try {
            if (this.mFirmwareStream == null) {
                this.mFirmwareStream = new FileInputStream(fileName);
            }
            transferLen = this.mFirmwareStream.read(this.mFWBuffer, 0, this.maxLength);
            Log.d("MiuiBleOobHelperService", "tranferPacket len:" + transferLen + " offset:" + offset);
            // A negative count means the end of the stream, which is handled as a transfer error
            // that restarts from the init file.
            if (transferLen < 0) {
                onDFUError();
            } else if (transferLen > this.mMtuSize - 3) {
                // Only the first mMtuSize - 3 bytes go out here; the rest of the chunk stays in
                // mFWBuffer for transferPacketFromBuffer.
                data = new byte[(this.mMtuSize - 3)];
                System.arraycopy(this.mFWBuffer, 0, data, 0, this.mMtuSize - 3);
                writePacket(data);
            } else if (transferLen > 0) {
                data = new byte[transferLen];
                System.arraycopy(this.mFWBuffer, 0, data, 0, transferLen);
                writePacket(data);
            }
        } catch (Exception e) {
            // On any failure the stream is closed and dropped, so the next call reopens the file
            // from its start.
            Log.e("MiuiBleOobHelperService", "tranferPacket error " + e);
            e.printStackTrace();
            FileInputStream fileInputStream = this.mFirmwareStream;
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                    this.mFirmwareStream = null;
                } catch (Exception e1) {
                    Log.e("MiuiBleOobHelperService", "parseData finally error " + e1);
                }
            }
        }
    }

    // The DFU address is the pen address plus one
    public void updateDfuAddress(String address) {
        // address must be 12 hex digits without colons; a colon makes parseLong throw
        // NumberFormatException, which is not caught here. Example: "aabbccddeeff" becomes
        // "AA:BB:CC:DD:EF:00". The sum is padded with leading zeros to 12 digits, so only a
        // result above 0xffffffffffff has more than 12 digits and formatMacAddress returns null.
        if (address != null) {
            this.mDfuAddress = formatMacAddress(String.format("%012x", Long.parseLong(address, 16) + 1L));
            Log.d("MiuiBleOobHelperService", "getDFUAdress  mDfuDeviceAddress: " + this.mDfuAddress);
        }
    }

    /**
     * Sets the chunk size for the current stage and resets packetOffset. In stage 1 it only
     * shrinks maxLength down to the .dat size. In stage 2 it takes the rest of the .bin file
     * capped at 4096, so 10 000 bytes with dfuOffset 8192 gives 1808. Other stages leave maxLength
     * unchanged.
     */
    public void computeMaxLength() {
        this.packetOffset = 0;
        if (((long) this.maxLength) > this.mInitFileSize && this.dfuStage == 1) {
            this.maxLength = (int) this.mInitFileSize;
        } else if (this.mBinFileSize > this.dfuOffset && this.dfuStage == 2) {
            int remaining = (int) this.mBinFileSize - this.dfuOffset;
            if (remaining > 4096) {
                this.maxLength = 4096;
            } else {
                this.maxLength = remaining;
            }
        }
        Log.d("MiuiBleOobHelperService", "getMaxlength mMaxlength: " + this.maxLength + " mOffset" + this.packetOffset);
    }

    /**
     * Little-endian, the inverse of the 4-byte case of bytesToInt: 4096 gives {0x00, 0x10, 0x00,
     * 0x00}.
     */
    public byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value & 255);
        src[1] = (byte) ((value >> 8) & 255);
        src[2] = (byte) ((value >> 16) & 255);
        src[3] = (byte) ((value >> 24) & 255);
        return src;
    }

    /**
     * Ends a successful connection attempt: resets connectionStep, marks the pen ready, then
     * either broadcasts connect status 2 or registers the smart-cover receiver, depending on
     * isOtaNotificationEnabled, and releases the wake lock.
     */
    public void onConnectCompleted() {
        Log.d("MiuiBleOobHelperService", "onConnectCompleted");
        this.connectionStep = 0;
        this.mPenReady = true;
        if (this.mTimeoutHandler.hasMessages(1016)) {
            this.mTimeoutHandler.removeMessages(1016);
        }
        if (!isOtaNotificationEnabled()) {
            Log.d("MiuiBleOobHelperService", "support attach pair, broadcast connect update");
            broadcastConnectUpdate(2);
        } else {
            registerSmartCoverReceiver();
        }
        releaseWakeLock();
    }

    /**
     * The failure counterpart: clears connecting, broadcasts status 4 and releases the wake lock.
     */
    public void onConnectFail() {
        Log.d("MiuiBleOobHelperService", "onConnectFail");
        if (this.mTimeoutHandler.hasMessages(1016)) {
            this.mTimeoutHandler.removeMessages(1016);
        }
        if (this.connecting) {
            this.connecting = false;
        }
        broadcastConnectUpdate(4);
        releaseWakeLock();
    }

    /**
     * setUpdateProcess runs before stopDFU because stopDFU zeroes mBinFileSize, which would make
     * the percentage divide by zero. At this point dfuOffset equals the file size, so it reports
     * "100%". Then DFU mode is cleared, 202 is sent and the success notification is shown.
     */
    public void onDFUCompleted() {
        Log.d("MiuiBleOobHelperService", "onDFUCompleted");
        setUpdateProcess(201);
        if (this.mTimeoutHandler.hasMessages(1009)) {
            this.mTimeoutHandler.removeMessages(1009);
        }
        this.mDfuMode = false;

        stopDFU();
        setReplyMessage(202);
        startNotification(getString(R.string.stylus_firmware_success_title), getString(isOtaNotificationEnabled() ? R.string.stylus_firmware_success_summaryV2 : R.string.stylus_firmware_success_summary));
    }

    /**
     * Restarts from the init file rather than failing: closes the stream, zeroes the counters,
     * returns to stage 1 and queues cmdMode3. DFU mode and the 180 s timeout 1009 stay as they
     * are.
     */
    public void onDFUError() {
        Log.d("MiuiBleOobHelperService", "onDFUError");
        FileInputStream fileInputStream = this.mFirmwareStream;
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
                this.mFirmwareStream = null;
            } catch (Exception e) {
                this.mFirmwareStream = null;
            }
        }
        this.dfuOffset = 0;
        this.maxLength = 0;
        this.packetOffset = 0;
        this.dfuStage = 1;
        transferControlCmd(this.otaChar, cmdMode3);
    }

    /**
     * Gives up the transfer: cancels 1009, leaves DFU mode, resets through stopDFU, replies 203
     * and posts 1024 after 300 ms.
     */
    public void onDFUFailed() {
        Log.d("MiuiBleOobHelperService", "onDFUFailed");
        if (this.mTimeoutHandler.hasMessages(1009)) {
            this.mTimeoutHandler.removeMessages(1009);
        }
        this.mDfuMode = false;

        stopDFU();
        setReplyMessage(203);
        sendTimedMessage(1024, 300);
    }

    /**
     * For a pen without the OTA service, the DfuUpdater result decides: if it has not finished,
     * message 2012 retries in 500 ms and otaRunning stays set. A null mMainGatt takes the other
     * branch. Once done, it clears otaRunning under otaLock, releases the wake lock, replies 202
     * and shows a notification whose texts depend on isOtaNotificationEnabled, with empty content
     * when it is false.
     */
    public void onOtaCompleted() {
        if (this.mTimeoutHandler.hasMessages(2011)) {
            this.mTimeoutHandler.removeMessages(2011);
        }

        BluetoothGatt mainGatt = this.mMainGatt;
        if (mainGatt != null && mainGatt.getService(MippOtaManager.OTA_SERVICE_UUID) == null) {
            Log.d("MiuiBleOobHelperService", "LUX Ota Completed");
            if (!this.mDfuUpdater.finished) {
                sendTimedMessage(2012, 500);
                return;
            }
        } else {
            Log.d("MiuiBleOobHelperService", "Kwak Ota Completed");
        }

        synchronized (this.otaLock) {
            this.otaRunning = Boolean.FALSE;
        }
        releaseWakeLock();
        setReplyMessage(202);
        startNotification(getString(isOtaNotificationEnabled() ? R.string.stylus_firmware_update : R.string.stylus_firmware_success_title),
                isOtaNotificationEnabled() ? getString(R.string.stylus_firmware_success_title) : "");
    }

    /**
     * Cancels both the 2012 retry and the 2011 timeout so neither fires after the failure, closes
     * both updaters, replies 203 and posts 1024 after 300 ms.
     */
    public void onMippOtaFailed() {
        Log.d("MiuiBleOobHelperService", "[CON-TF-BT] onMippOtaFailed");
        if (this.mTimeoutHandler.hasMessages(2012)) {
            this.mTimeoutHandler.removeMessages(2012);
        }
        if (this.mTimeoutHandler.hasMessages(2011)) {
            this.mTimeoutHandler.removeMessages(2011);
        }

        this.otaRunning = Boolean.FALSE;
        releaseWakeLock();
        this.mDfuUpdater.close();
        this.mOtaUpdater.closeStream();
        setReplyMessage(203);
        sendTimedMessage(1024, 300);
    }

    /**
     * Drives the chunked transfer from the replies of the pen and always returns false. A start
     * reply sets the chunk size, a data reply sends the next chunk and a command reply sends the
     * next length. An end reply confirms a chunk, and a close reply moves to the next file or
     * finishes. Each command sent from here goes through transferControlCmd.
     */
    public boolean parseData(BluetoothGattCharacteristic characteristic, byte[] response) {
        byte[] errorAck = {2};
        if (this.mMainGatt == null || characteristic == null) {
            return false;
        }
        if (Arrays.equals(Arrays.copyOfRange(response, 0, 3), dfuStartHeader)) {
            // The chunk size is a little-endian int in bytes 3 to 6, clamped to 0..4096. In stage
            // 1 it is also capped at the .dat size, so a 300-byte .dat file with a 4096 request
            // gives 300.
            this.maxLength = bytesToInt(Arrays.copyOfRange(response, 3, 7));
            this.maxLength = Math.max(0, Math.min(this.maxLength, this.mFWBuffer.length));
            if (((long) this.maxLength) > this.mInitFileSize && this.dfuStage == 1) {
                this.maxLength = (int) this.mInitFileSize;
            }
            this.packetOffset = 0;
            Log.d("MiuiBleOobHelperService", "parseData** max len:" + this.maxLength);
            if (this.dfuStage == 1) {
                transferControlCmd(characteristic, packetInfoC);
            } else if (this.dfuStage == 2) {
                transferLengthPacket(characteristic, fileInfoB, ((int) this.mBinFileSize) - this.dfuOffset);
            }
        } else if (Arrays.equals(Arrays.copyOfRange(response, 0, 3), dfuDataHeader)) {
            if (this.mInitFileName != null && this.dfuStage == 1) {
                transferPacket(this.mInitFileName, this.dfuOffset);
            } else if (this.mBinFileName != null && this.dfuStage == 2) {
                transferPacket(this.mBinFileName, this.dfuOffset);
                // Progress is reported only for .bin chunks.
                setUpdateProcess(201);
            }
        } else if (Arrays.equals(Arrays.copyOfRange(response, 0, 3), dfuCmdHeader)) {
            if (this.mInitFileName == null || this.dfuStage != 1) {
                String binFileName = this.mBinFileName;
                if (binFileName == null || this.dfuStage != 2) {
                    // Stage 3 is the switch point: the offset resets to 0 and the .bin stage
                    // starts with cmdMode4.
                    if (binFileName != null && this.dfuStage == 3) {
                        this.dfuStage = 2;
                        this.dfuOffset = 0;
                        transferControlCmd(characteristic, cmdMode4);
                    }
                } else {
                    transferLengthPacket(characteristic, fileInfoB, ((int) this.mBinFileSize) - this.dfuOffset);
                }
            } else {
                intToBytes((int) this.mInitFileSize);
                transferLengthPacket(characteristic, fileInfoA, ((int) this.mInitFileSize) - this.dfuOffset);
            }
        } else if (Arrays.equals(Arrays.copyOfRange(response, 0, 3), dfuEndHeader)) {
            Log.d("MiuiBleOobHelperService", "parseData** cmd[0x60,0x03,0x01] mDataOffset :" + this.dfuOffset);
            int fileSize = bytesToInt(Arrays.copyOfRange(response, 3, 7));
            // A chunk counts as received only if the pen reports dfuOffset + maxLength bytes in
            // total: with dfuOffset 4096 and maxLength 1808 it must report 5904. On a mismatch
            // nothing is sent and dfuOffset stays unchanged.
            int expectedLen = this.maxLength + this.dfuOffset;
            Log.d("MiuiBleOobHelperService", "parseData** receive len :" + fileSize + " expected len:" + expectedLen);
            if (fileSize == expectedLen) {
                this.dfuOffset = fileSize;
                transferControlCmd(characteristic, cmdMode2);
            }
            // Closing the stream once the .dat file is complete makes the next transferPacket open
            // a new stream for the .bin file.
            if (((long) this.dfuOffset) == this.mInitFileSize && this.mFirmwareStream != null) {
                try {
                    this.mFirmwareStream.close();
                    this.mFirmwareStream = null;
                } catch (Exception e) {
                    Log.e("MiuiBleOobHelperService", "parseData error " + e);
                    this.mFirmwareStream = null;
                }
            }
        } else if (Arrays.equals(Arrays.copyOfRange(response, 0, 3), dfuCloseHeader)) {
            Log.d("MiuiBleOobHelperService", "parseData** cmd[0x60,0x04,0x01] mDataOffset :" + this.dfuOffset);
            // While the .dat file is not fully sent, cmdMode3 is queued again.
            if (this.mInitFileSize > ((long) this.dfuOffset)) {
                transferControlCmd(characteristic, cmdMode3);
                return false;
            }
            if (((long) this.dfuOffset) < this.mBinFileSize) {
                if (this.dfuStage == 1) {
                    this.dfuStage = 3;
                    // The packet count is the .bin size divided by 4096, rounded up: 10 000 bytes
                    // gives 2 plus 1 for the remainder, so 3. A file of 4096 bytes or fewer sends
                    // 0.
                    int packetNum = 0;
                    if (this.mBinFileSize > 4096) {
                        packetNum = ((int) this.mBinFileSize) / 4096;
                        if (((int) this.mBinFileSize) % 4096 != 0) {
                            packetNum++;
                        }
                    }
                    Log.d("MiuiBleOobHelperService", "parseData** all packet num :" + packetNum);
                    transferLengthPacket(characteristic, ctlTwo, packetNum);
                } else if (this.dfuStage == 2) {
                    transferLengthPacket(characteristic, fileInfoB, ((int) this.mBinFileSize) - this.dfuOffset);
                }
            } else if (((long) this.dfuOffset) == this.mBinFileSize) {
                onDFUCompleted();
            }
        } else if (Arrays.equals(Arrays.copyOfRange(response, 2, 3), errorAck)) {
            // Reached only when none of the headers match; a reply with 2 in byte 2 then restarts
            // the transfer through onDFUError.
            Log.d("MiuiBleOobHelperService", "parseData** cmd[0xxx,0xxx,0x02]");
            onDFUError();
        }
        return false;
    }

    /**
     * Returns -1 for unparsable input, so a literal "-1" cannot be told apart from an error.
     */
    public int parseIntArg(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.e("MiuiBleOobHelperService", "Invalid integer argument " + value);
            return -1;
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        Log.d("MiuiBleOobHelperService", "onBind event");
        // Clients talk to the service through this Messenger; it is created in onCreate and set to
        // null in onDestroy.
        return this.mMessenger.getBinder();
    }

    /**
     * Order matters here: mTimeoutHandler must exist before anything posts, the HID proxy request
     * completes later, and the stored addresses are null when never saved. The whole body sits in
     * one try, so a failure at any step leaves the later fields unset and is only logged.
     */
    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        Log.d("MiuiBleOobHelperService", "onCreate event");
        try {
            this.mDfuUpdater = new DfuUpdater(this);
            this.mOtaUpdater = new MippOtaManager(this);
            this.mHandlerThread = new HandlerThread("BleOobHelperServiceHandler");
            this.mHandlerThread.start();
            this.mTimeoutHandler = new CommandHandler(this, this.mHandlerThread.getLooper());
            this.mMessageHandler = new ReplyMessageHandler(this);
            this.mMessenger = new Messenger(this.mMessageHandler);
            getProfileProxy();
            this.mPenAddress = android.provider.Settings.Secure.getString(getContentResolver(), "miui_bluetooth_store_pen_address");
            this.mDfuAddress = android.provider.Settings.Secure.getString(getContentResolver(), "miui_bluetooth_store_pen_dfu_address");
            this.mFwFilePath = android.provider.Settings.Secure.getString(getContentResolver(), "miui_bluetooth_store_pen_fw_file_path");
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            filter.addAction("com.android.input.laser.LASER_STATE");
            this.mStateReceiver = new OobBroadcastReceiver(this);
            registerReceiver(this.mStateReceiver, filter, 2);
            this.mPenObserver = new PenUEventObserver(this);
            // Seven match strings are observed, and uevents matching any of them reach
            // mPenObserver.
            this.mPenObserver.startObserving("POWER_SUPPLY_PEN_MAC");
            this.mPenObserver.startObserving("POWER_SUPPLY_REVERSE_PEN_CHG_STATE");
            this.mPenObserver.startObserving("POWER_SUPPLY_REVERSE_PEN_SOC");
            this.mPenObserver.startObserving("MIPP_PEN_STATE");
            this.mPenObserver.startObserving("POWER_SUPPLY_PEN_HALL3");
            this.mPenObserver.startObserving("POWER_SUPPLY_PEN_HALL4");
            this.mPenObserver.startObserving("POWER_SUPPLY_PEN_PLACE_ERR");
            this.mPowerManager = (PowerManager) getSystemService("power");
            BluetoothAdapter bluetoothAdapter = this.mBluetoothAdapter;
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                sendDelayedMessage(1023);
            }

            mTouchFeature = ITouchFeature.getInstance();
            // mSupportMipp is false only for these three values of ro.product.device; any other
            // value, the empty default included, makes it true.
            List<String> supportDeviceNameList = Arrays.asList(new String[]{"dagu", "liuqin", "pipa"});
            String deviceName = SystemProperties.get("ro.product.device", "");
            mSupportMipp = !supportDeviceNameList.contains(deviceName);
            Log.d("MiuiBleOobHelperService", "onCreate: mSupportMipp " + mSupportMipp);
            sendTimedMessage(1026, 5 * 1000);
        } catch (Exception e) {
            Log.e("MiuiBleOobHelperService", "error " + e);
        }
    }

    /**
     * Resets the handshake flags and drops the proxy. It then releases the wake lock while
     * mTimeoutHandler still exists, clears both handlers' queues, quits the handler thread,
     * disconnects the GATT link, unregisters the receiver and stops the uevent observer. All of
     * this runs in one try, so an exception skips the steps after it.
     */
    @Override // android.app.Service
    public void onDestroy() {
        Log.d("MiuiBleOobHelperService", "onDestroy event");
        this.connecting = false;
        this.mConnected = false;
        this.idPhase = 1;
        this.initialized = true;
        this.initDone = false;
        this.touchPhase = 0;
        this.mMessenger = null;
        this.mPowerManager = null;
        closeProfileProxy();
        try {
            if (this.mTimeoutHandler != null) {
                releaseWakeLock();
                this.mTimeoutHandler.removeCallbacksAndMessages(null);
            }
            if (this.mMessageHandler != null) {
                this.mMessageHandler.removeCallbacksAndMessages(null);
            }
            if (this.mHandlerThread != null) {
                this.mHandlerThread.quit();
            }
            if (this.mBluetoothGatt != null) {
                this.mBluetoothGatt.disconnect();
            }
            if (this.mStateReceiver != null) {
                unregisterReceiver(this.mStateReceiver);
                this.mStateReceiver = null;
            }
            if (this.mPenObserver != null) {
                this.mPenObserver.stopObserving();
            }
            super.onDestroy();
        } catch (Exception e) {
            Log.e("MiuiBleOobHelperService", "error " + e);
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MiuiBleOobHelperService", "onStartCommand event");
        // Returns START_STICKY, so the system restarts the service with a null intent after
        // killing it.
        return 1;
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        Log.d("MiuiBleOobHelperService", "onUnbind event");
        return super.onUnbind(intent);
    }

    /**
     * Removes the listed handshake and transfer codes; timeouts 1009, 1016, 1019, 1020 and 2011
     * are not listed and stay queued.
     */
    public void removePendingMessages() {
        int[] pending = {1005, 1007, 1012, 1013, 1014, 1015, 1006, 2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2015, 2016, 2017};
        for (int what : pending) {
            if (this.mTimeoutHandler.hasMessages(what)) {
                this.mTimeoutHandler.removeMessages(what);
            }
        }
    }

    /**
     * The package restriction limits delivery to the Bluetooth package; no receiver permission is
     * given.
     */
    public void sendResetPairing(String mac) {
        Intent intent = new Intent("ACTION_RESET_PAIRING");
        intent.putExtra("Address", mac);
        intent.setPackage("com.android.bluetooth");
        sendBroadcast(intent);
        Log.d("MiuiBleOobHelperService", "sendBroadcast: ACTION_RESET_PAIRING");
    }

    /**
     * Appends the length as four little-endian bytes, capped at 4096, to the header. fileInfoB
     * with 10 000 bytes left gives [01 02 00 10 00 00], and ctlTwo with 3 packets gives [02 03 00
     * 00 00].
     */
    public void transferLengthPacket(BluetoothGattCharacteristic characteristic, byte[] headerPack, int fileLength) {
        byte[] lengthPack = intToBytes(fileLength > 4096 ? 4096 : fileLength);
        byte[] packet = new byte[(headerPack.length + lengthPack.length)];
        System.arraycopy(headerPack, 0, packet, 0, headerPack.length);
        System.arraycopy(lengthPack, 0, packet, headerPack.length, lengthPack.length);
        transferControlCmd(characteristic, packet);
    }

    /**
     * Replies 204 unless connected with mPid, mVid and firmwareVersion all set. Otherwise it sends
     * them, with battery, device name and updateState ("01" in DFU mode, "00" otherwise), as
     * strings in one bundle under the given code.
     */
    public void sendFwInformation(int what) {
        String updateState;
        if (!checkConnectedStatus() || this.mPid == 0 || this.mVid == 0 || this.firmwareVersion == null) {
            setReplyMessage(204);
            return;
        }
        Message msg = this.mMessageHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("pid", String.valueOf(this.mPid));
        bundle.putString("vid", String.valueOf(this.mVid));
        bundle.putString("battery", String.valueOf(this.mBattery));
        bundle.putString("version", this.firmwareVersion);
        bundle.putString("deviceName", this.mDeviceName);
        if (this.mDfuMode) {
            updateState = "01";
        } else {
            updateState = "00";
        }
        bundle.putString("updateState", updateState);
        Log.d("MiuiBleOobHelperService", "sendFwInformation  pid: " + String.valueOf(this.mPid) + " vid:" + String.valueOf(this.mVid) + " battery:" + String.valueOf(this.mBattery) + " version:" + this.firmwareVersion + " replyMessage:" + this.mReplyMessenger + " isDfuMode:" + this.mDfuMode);
        msg.setData(bundle);
        Messenger messenger = this.mReplyMessenger;
        if (messenger != null) {
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.d("MiuiBleOobHelperService", "sendFwInformation RemoteException: ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts with no delay. Any queued message with the same code is removed first, so this and
     * sendTimedMessage leave at most one message of each code waiting.
     */
    public void sendDelayedMessage(int msgType) {
        if (this.mTimeoutHandler.hasMessages(msgType)) {
            this.mTimeoutHandler.removeMessages(msgType);
        }
        Message timeoutMsg = this.mTimeoutHandler.obtainMessage(msgType);
        this.mTimeoutHandler.sendMessage(timeoutMsg);
    }

    /**
     * The removal matches both the code and the same ScanResult object by identity, so different
     * results with one code can wait side by side, while a repeated object replaces itself.
     */
    public void sendScanResult(int msgType, ScanResult result) {
        if (mTimeoutHandler.hasMessages(msgType, result)) {
            mTimeoutHandler.removeMessages(msgType, result);
        }
        Message timeoutMsg = mTimeoutHandler.obtainMessage(msgType, result);
        mTimeoutHandler.sendMessage(timeoutMsg);
    }

    /**
     * Re-posting a pending code restarts its delay: calling this with 1019 and 20 000 ms ten
     * seconds into a scan moves the deadline to 20 s from now.
     */
    public void sendTimedMessage(int msgType, int duration) {
        if (this.mTimeoutHandler.hasMessages(msgType)) {
            this.mTimeoutHandler.removeMessages(msgType);
        }
        Message timeoutMsg = this.mTimeoutHandler.obtainMessage(msgType);
        this.mTimeoutHandler.sendMessageDelayed(timeoutMsg, (long) duration);
    }

    /**
     * Stores the piece on writeChar, adds its length to packetOffset and posts 1013 after 5 ms; it
     * does not write to the device itself. Without mMainGatt or writeChar it returns false and
     * packetOffset stays the same.
     */
    public boolean writePacket(byte[] packet) {
        if (this.mMainGatt != null) {
            BluetoothGattCharacteristic characteristic = this.writeChar;
            if (characteristic != null) {
                characteristic.setValue(packet);
                packetOffset += packet.length;
                sendTimedMessage(1013, 5);
                return true;
            }
        }
        return false;
    }
}
