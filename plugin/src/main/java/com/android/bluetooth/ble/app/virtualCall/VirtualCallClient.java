/*
 * Acts as the phone-side BLE client for a virtual call peer. It scans for advertisements carrying
 * service data under the virtual call service UUID, turns matching payloads into VirtualCallDevice
 * objects, connects over GATT, and relays commands and Speex-coded audio in both directions. Setup
 * is a chain of GATT callbacks: connect, then an MTU request and service discovery, then a
 * coded-PHY request, then two notification descriptor writes; only after the second write is the
 * device reported as connected through IVirtualCallState. Outgoing packets are queued on a private
 * HandlerThread and written to separate command and audio characteristics. Incoming notifications
 * are split by packet type into reassembled commands for EventManager and decoded 16-bit samples
 * for the player. init must run before scanning, connecting or sending, because it sets up the
 * adapter reference, the codec and the send handler.
 */
package com.android.bluetooth.ble.app.virtualCall;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class VirtualCallClient implements IBaseTransfer {
    private static final String TAG = "VirtualCallClient";
    /**
     * Class looked up by name in init through the context's class loader; if it cannot be loaded,
     * SpeexPlugin is built with a null class.
     */
    private static final String SPEEX_RELECT_CLASS_NAME = "com.android.bluetooth.ble.app.call.SpeexController";
    public static final String SERVICE_UUID_VIRTUAL_CALL = "0000fd2d-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_SERVICE = UUID.fromString(SERVICE_UUID_VIRTUAL_CALL);
    /**
     * Write characteristic for outgoing audio packets; the next three UUIDs are the audio notify,
     * command write and command notify characteristics of the same service.
     */
    public static final UUID UUID_AUDIO_WRITE = UUID.fromString("0000BF01-0000-0000-0000-000000000000");
    public static final UUID UUID_AUDIO_READ_NOTIFY = UUID.fromString("0000BF02-0000-0000-0000-000000000000");
    public static final UUID UUID_CMD_WRITE = UUID.fromString("0000BF03-0000-0000-0000-000000000000");
    public static final UUID UUID_CMD_READ_NOTIFY = UUID.fromString("0000BF04-0000-0000-0000-000000000000");
    /**
     * Descriptor UUIDs written with ENABLE_NOTIFICATION_VALUE to switch on audio and command
     * notifications; the command descriptor is written first and the audio one from
     * onDescriptorWrite.
     */
    public static final UUID UUID_AUDIO_NOTIFY = UUID.fromString("11100000-0000-0000-0000-000000000000");
    public static final UUID UUID_CMD_NOTIFY = UUID.fromString("22200000-0000-0000-0000-000000000000");

    /**
     * Header values compared with service data bytes 2 to 6 in getDeviceFromServiceData, in the
     * order product type, major high, major low, minor high, minor low.
     */
    private static final byte PRODUCT_TYPE = 0x01;
    private static final byte MINOR_ID_HIGH = 0x02;
    private static final byte MINOR_ID_LOW = 0x00;
    private static final byte MAJOR_ID_HIGH = 0x01;
    private static final byte MAJOR_ID_LOW = 0x00;
    /**
     * Key handed to Util.encryptDecrypt when recovering the two phone number fields from
     * advertisement service data.
     */
    private static final byte[] phoneNumEncKey = "PHONE_NUM_ENC_KEY_PLACEHOLDER".getBytes();
    /**
     * Expected values of service data bytes 0 and 1; a payload starting with anything else is
     * dropped.
     */
    private static final byte WIREABLE_TYPE = (byte) 0x03;
    private static final byte WIREABLE_LENGTH = (byte) 0x05;
    private Context mContext;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Set only after the scanner's startScan returns and cleared in stopScan, so a second
     * startScan returns true without registering mScanCallback twice.
     */
    private boolean mIsScanning;
    /**
     * Shared between callers and the GATT callbacks: connect assigns it, while failures and
     * disconnects close it and set it to null, which is why sendData copies it to a local first.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Device a connection attempt is in flight to; it is cleared once both notifications are
     * enabled (moving to mConnectedDevice) or when the attempt ends in a disconnect.
     */
    private BluetoothDevice mConnectingToDevice;
    /**
     * Set only after the final notification descriptor write and cleared on disconnect;
     * sendAudioData and sendCommonData refuse to queue anything while it is null.
     */
    private BluetoothDevice mConnectedDevice;
    /**
     * Set on the first connected state and checked by getGattService before it touches
     * mBluetoothGatt.
     */
    private boolean mIsConnected = false;
    /**
     * Gate for incoming audio, set through setCallSetupStatus; audio packets arriving while it is
     * false are logged and dropped.
     */
    private boolean isCallSetuped = false;
    private Handler mSendMsgHandler;
    private EventManager mEventManager;
    /**
     * Holds command payload fragments until a final fragment (flagMD 0) completes the message, or
     * until flagMD 2 or an unknown flag discards them.
     */
    private ByteArrayOutputStream combinedRawDataStream = new ByteArrayOutputStream();
    private IVirtualCallState mIVirtualCallState;
    private BluetoothAdapter mBluetoothAdapter;
    private HandlerThread mHandlerThread;
    private SpeexPlugin mSpeex;
    /**
     * Number of 10-byte encoded frames batched into one outgoing audio packet; 11 frames give a
     * 110-byte payload.
     */
    private int audioTime = 11;
    /**
     * Output buffer for one encode call, reused by every sendAudioData call and then appended to
     * encodedbytes.
     */
    private byte[] shortEncodedbytes = new byte[10];
    /**
     * Encoded frames waiting to reach the audioTime * 10 threshold; replaced by an empty array
     * after each send.
     */
    private byte[] encodedbytes = new byte[]{};
    /**
     * Callbacks for the single GATT link; each setup step is started from the previous callback,
     * so the order connect, MTU plus discovery, PHY update, command descriptor, audio descriptor
     * must be kept.
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        // On a connected state the MTU request and discovery are issued; on a disconnected state,
        // or on any non-success status whatever the state, the GATT handle is closed and whichever
        // of the pending or connected device matches this link is cleared and reported as
        // STATE_DISCONNECTED. A success status with any other state changes nothing.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice companionDevice = gatt.getDevice();
            Log.i(TAG, String.format("onConnectionStateChange:%s,%s,%s,%s",
                    companionDevice.getName(),
                    Util.maskAddressPrintable(companionDevice.getAddress()), status, newState));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //连接成功
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // Must be set before discovery completes, because setNotify reaches the
                    // service only through getGattService, which returns null while this flag is
                    // false.
                    mIsConnected = true;
                    Log.i(TAG, "gatt.requestMtu(512)");
                    // The MTU result is only logged in onMtuChanged; discovery is started right
                    // after, without waiting for it.
                    gatt.requestMtu(512);
                    gatt.discoverServices();
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    if (mBluetoothGatt != null) {
                        try {
                            // Setting the field to null on both the normal and the exception path
                            // keeps sendData and disConnect from reusing a closed handle.
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                        } catch (Exception e) {
                            mBluetoothGatt = null;
                            Log.e(TAG, "error " + e);
                        }
                    }
                    //ble connect cancel
                    if (null != mConnectingToDevice && gatt.getDevice().equals(mConnectingToDevice)
                            && mIVirtualCallState != null) {
                        Log.i(TAG, "gatt.getDevice().equals(mConnectingToDevice)");
                        mConnectingToDevice = null;
                        mIVirtualCallState.onConnectStateChanged(gatt.getDevice().getAddress(), BluetoothProfile.STATE_DISCONNECTED, 1);
                    }
                    //ble disconnected
                    if (null != mConnectedDevice && gatt.getDevice().equals(mConnectedDevice)
                            && mIVirtualCallState != null) {
                        Log.i(TAG, "gatt.getDevice().equals(mConnectedDevice)");
                        mConnectedDevice = null;
                        mIVirtualCallState.onConnectStateChanged(gatt.getDevice().getAddress(), BluetoothProfile.STATE_DISCONNECTED, 1);
                    }
                }
            } else {
                // A non-success status is treated like a disconnect, whatever newState says.
                if (mBluetoothGatt != null) {
                    try {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    } catch (Exception e) {
                        mBluetoothGatt = null;
                        Log.e(TAG, "error " + e);
                    }
                }
                //ble connect cancel
                if (null != mConnectingToDevice && gatt.getDevice().equals(mConnectingToDevice)
                        && mIVirtualCallState != null) {
                    Log.i(TAG, "gatt.getDevice().equals(mConnectingToDevice)");
                    mConnectingToDevice = null;
                    mIVirtualCallState.onConnectStateChanged(gatt.getDevice().getAddress(), BluetoothProfile.STATE_DISCONNECTED, 1);
                }
                //ble disconnected
                if (null != mConnectedDevice && gatt.getDevice().equals(mConnectedDevice)
                        && mIVirtualCallState != null) {
                    Log.i(TAG, "gatt.getDevice().equals(mConnectedDevice)");
                    mConnectedDevice = null;
                    mIVirtualCallState.onConnectStateChanged(gatt.getDevice().getAddress(), BluetoothProfile.STATE_DISCONNECTED, 1);
                }
            }
        }

        // Only logs the new connection parameters; nothing here depends on them.
        @Override
        public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
            Log.i(TAG, "onConnectionUpdated() called with: gatt = [" + gatt + "], interval = [" + interval
                    + "], latency = [" + latency + "], timeout = [" + timeout + "], status = [" + status + "]");
        }

        // Logs every discovered service with its characteristic and descriptor UUIDs, then asks
        // for the coded PHY and balanced priority. Notification setup waits for onPhyUpdate; on a
        // failed discovery only a log is written and setup stops there.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, String.format("onServicesDiscovered:%s,%s,%s",
                    gatt.getDevice().getName(), Util.maskAddressPrintable(gatt.getDevice().getAddress()), status));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
                for (BluetoothGattService gattService : bluetoothGattServices) {
                    StringBuilder result = new StringBuilder("" + gattService.getUuid().toString());
                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        result.append("").append(gattCharacteristic.getUuid());
                        List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
                        for (BluetoothGattDescriptor descriptor : descriptors) {
                            result.append("").append(descriptor.getUuid());
                        }
                    }
                    Log.i(TAG, "onServicesDiscovered:" + result.append("}").toString());
                }
                // Coded PHY with S8 coding trades data rate for range; the onPhyUpdate that
                // follows is what continues the setup.
                gatt.setPreferredPhy(BluetoothDevice.PHY_LE_CODED_MASK, BluetoothDevice.PHY_LE_CODED_MASK, BluetoothDevice.PHY_OPTION_S8);
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
            } else {
                Log.i(TAG, "onServicesDiscovered: status != BluetoothGatt.GATT_SUCCESS");
            }
        }

        // Continues the setup after the PHY request; setNotify runs whatever PHY values or status
        // are reported.
        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Log.i(TAG, "" + txPhy + "" + rxPhy + " ,status = " + status);
            Log.i(TAG, "call set notify");
            setNotify();
        }

        // Read and write completions are only logged; sendData does not wait for them before the
        // next write.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final UUID uuid = characteristic.getUuid();
            final String result = new String(characteristic.getValue());
            Log.i(TAG, String.format("onCharacteristicRead:%s,%s,%s,%s,%s",
                    gatt.getDevice().getName(), Util.maskAddressPrintable(gatt.getDevice().getAddress()), uuid, result, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final UUID uuid = characteristic.getUuid();
            final String newVlaue = new String(characteristic.getValue());
            Log.i(TAG, String.format("onCharacteristicWrite:%s,%s,%s,%s,%s",
                    gatt.getDevice().getName(), Util.maskAddressPrintable(gatt.getDevice().getAddress()), uuid, newVlaue, status));
        }

        // Every notification, from either notify characteristic, goes to
        // handleCharacteristicFromPeer, which tells commands from audio by the packet type in the
        // payload rather than by characteristic UUID.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            Log.i(TAG, "recv payload len：" + characteristic.getValue().length);
            handleCharacteristicFromPeer(characteristic.getValue());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            final UUID uuid = descriptor.getUuid();
            final String str = Arrays.toString(descriptor.getValue());
            Log.i(TAG, String.format("onDescriptorRead:%s,%s,%s,%s,%s",
                    gatt.getDevice().getName(), Util.maskAddressPrintable(gatt.getDevice().getAddress()), uuid, str, status));
        }

        // Any descriptor write whose UUID is not UUID_CMD_NOTIFY ends the setup and reports the
        // device as connected.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            final UUID uuid = descriptor.getUuid();
            final String str = Arrays.toString(descriptor.getValue());
            Log.i(TAG, String.format("onDescriptorWrite:%s,%s,%s,%s,%s",
                    gatt.getDevice().getName(), Util.maskAddressPrintable(gatt.getDevice().getAddress()), uuid, str, status));
            // Command notification enabled: the audio one is written now, as GATT takes one write at a time
            if (UUID_CMD_NOTIFY.equals(uuid)) {
                // Assumes discovery found the service, the audio notify characteristic and its
                // descriptor, since the lookups are chained directly.
                BluetoothGattDescriptor audioReadNotityDescriptor = gatt.getService(UUID_SERVICE)
                        .getCharacteristic(UUID_AUDIO_READ_NOTIFY).getDescriptor(UUID_AUDIO_NOTIFY);
                audioReadNotityDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(audioReadNotityDescriptor);
                return;
            }
            // Both notifications enabled: report the device as connected
            if (mIVirtualCallState != null) {
                // From here on the device counts as connected, which lets sendAudioData and
                // sendCommonData queue data.
                mConnectedDevice = gatt.getDevice();
                mConnectingToDevice = null;
                if (mConnectedDevice != null)
                    mIVirtualCallState.onConnectStateChanged(mConnectedDevice.getAddress(), BluetoothProfile.STATE_CONNECTED, 1);
                else
                    Log.e(TAG, "mConnectedDevice = null");
            }
        }

        // The negotiated MTU is only logged.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.i(TAG, "func onMtuChanged called with: gatt = " + gatt + "" + mtu + ", status = " + status);
        }
    };

    /**
     * Receives advertisements that pass the service-data filter built in startScan.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        // Each result is parsed from its service data under the virtual call UUID and forwarded
        // through onDeviceFound; results that fail the checks in getDeviceFromServiceData give
        // null and are skipped.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.i(TAG, "onScanResult:  name:" + result.getDevice().getName());
            ParcelUuid mServiceADuuid = ParcelUuid.fromString(SERVICE_UUID_VIRTUAL_CALL);
            byte[] serviceData = result.getScanRecord().getServiceData(mServiceADuuid);
            VirtualCallDevice builtVirtualCallDevice = getDeviceFromServiceData(serviceData, result.getDevice().getAddress(), result.getRssi());
            if (builtVirtualCallDevice == null) return;

            if (mIVirtualCallState != null) {
                mIVirtualCallState.onDeviceFound(builtVirtualCallDevice);
            }
        }
    };

    /**
     * Only stores the context; init must be called before any other method.
     */
    public VirtualCallClient(Context context) {
        mContext = context;
    }

    /**
     * Prepares the default adapter, the callback targets, the Speex codec and a handler thread
     * that serializes outgoing GATT writes; always returns true.
     */
    public boolean init(IVirtualCallState virtualCallState, EventManager eventManager) {
        Log.i(TAG, "init");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mIVirtualCallState = virtualCallState;
        mEventManager = eventManager;
        mConnectingToDevice = null;
        mConnectedDevice = null;

        Class<?> speexClass = null;
        try {
            // Passing false loads the class without running its static initializers; any
            // Throwable, including a missing class, is caught so init goes on with a null class.
            speexClass = Class.forName(SPEEX_RELECT_CLASS_NAME, false, mContext.getClassLoader());
            android.util.Log.d(TAG, "SpeexController class loaded");
        } catch (Throwable e) {
            Log.i(TAG, "An error or exception occurred while loading SpeexController: " + e.getMessage());
        }
        mSpeex = new SpeexPlugin(speexClass);
        mSpeex.open(1);
        // All outgoing writes run on this one thread, so packets are written in the order their
        // messages become due.
        mHandlerThread = new HandlerThread("virtualCallClientThread");
        mHandlerThread.start();
        mSendMsgHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "mSendMsgHandler handler " + (msg.what == 0 ? "CMD" : "AUDIO"));
                super.handleMessage(msg);
                // what: 0 = command data, 3 = audio data
                switch (msg.what) {
                    case 0:
                        // Both cases write on this thread; msg.obj must be the finished byte[]
                        // packet.
                        sendData(true, (byte[]) msg.obj);
                        break;
                    case 3:
                        sendData(false, (byte[]) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        return true;
    }

    /**
     * Releases the GATT handle, the codec and the send thread; afterwards startScan, connect and
     * disConnect return false because the adapter reference is null. quitSafely lets messages
     * already due run but drops those still delayed.
     */
    public void deInit() {
        Log.i(TAG, "deInit");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mSpeex.close();
        mBluetoothAdapter = null;
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    /**
     * Byte layout used here: 0 to 6 fixed header, 9 notify switch, 10 switch bits, 13 and 38
     * governing the two phone number fields that start at 14 and 39. Payloads shorter than 63
     * bytes or with any other header give null.
     */
    private VirtualCallDevice getDeviceFromServiceData(byte[] serviceData, String address, int rssi) {
        // Rejected before any fixed index is read, so the reads below cannot run past the array.
        if (serviceData.length < 63) {
            Log.e(TAG, "getDeviceFromServiceData: serviceData.length<70, len:" + serviceData.length);
            return null;
        }
        VirtualCallDevice builtDevice;
        if (serviceData[0] == WIREABLE_TYPE && serviceData[1] == WIREABLE_LENGTH &&
                serviceData[2] == PRODUCT_TYPE && serviceData[3] == MAJOR_ID_HIGH &&
                serviceData[4] == MAJOR_ID_LOW && serviceData[5] == MINOR_ID_HIGH &&
                serviceData[6] == MINOR_ID_LOW) {
            byte notify_switch = serviceData[9];
            // Bit 7 of byte 10 gives the show switch and bit 6 the forbidden switch; for example
            // 0xC0 gives 1 and 1, and 0x40 gives 0 and 1. The byte is widened to int before
            // masking, so a negative byte still yields 0 or 1.
            int isShowSwitchOpen = ((0x80 & serviceData[10]) >> 7);
            int isForbiddenSwitchOpen = ((0x40 & serviceData[10]) >> 6);
            // The byte at 13 bounds the first number's bytes starting at 14; the byte at 38 does
            // the same for the second number starting at 39.
            byte[] phoneNumber1_raw = Util.subarray(serviceData, 13 + 1, serviceData[13]);
            byte[] phoneNumber2_raw = Util.subarray(serviceData, 38 + 1, serviceData[38]);
            String phoneNumber1 = "";
            String phoneNumber2 = "";
            // An empty field leaves the number as an empty string instead of passing it to
            // Util.encryptDecrypt.
            if (phoneNumber1_raw.length > 0) {
                byte[] phoneNumber1_bin = Util.encryptDecrypt(phoneNumber1_raw, phoneNumEncKey);
                // Bytes are turned into text with the platform default charset.
                phoneNumber1 = new String(phoneNumber1_bin);
                Log.i(TAG, "getDeviceFromServiceData: phoneNum1" + Util.maskPhoneNumPrintable(phoneNumber1));
            } else {
                Log.i(TAG, "phoneNumber1 len <=0");
            }
            if (phoneNumber2_raw.length > 0) {
                byte[] phoneNumber2_bin = Util.encryptDecrypt(phoneNumber2_raw, phoneNumEncKey);
                phoneNumber2 = new String(phoneNumber2_bin);
                Log.i(TAG, "getDeviceFromServiceData: phoneNumber2" + Util.maskPhoneNumPrintable(phoneNumber2));
            } else {
                Log.i(TAG, "phoneNumber2 len <=0");
            }
            builtDevice = new VirtualCallDevice(phoneNumber1, phoneNumber2, address, rssi, notify_switch, isShowSwitchOpen, isForbiddenSwitchOpen);
        } else {
            Log.e(TAG, "getDeviceFromServiceData: not begin with 03 05 01 01 00 02 00, drop");
            Log.e(TAG, "serviceData: " + Util.byteArrayToHexString(serviceData));
            builtDevice = null;
        }
        return builtDevice;
    }

    /**
     * Scan ble service
     */
    public boolean startScan(int scanMode) {
        // Returns true when a scan is already running or has just started, and false when the
        // adapter is missing or off or the scanner throws; scanMode is passed straight to
        // ScanSettings.
        if (mIsScanning) {
            Log.i(TAG, "already started scan...");
            return true;
        }
        // Only a non-null adapter is checked for being enabled; a null adapter, before init or
        // after deInit, is caught by the next check.
        if (null != mBluetoothAdapter && !mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth not enable!");
            return false;
        }

        if (mBluetoothAdapter == null) {
            Log.e(TAG, "mBluetoothAdapter = null");
            return false;
        }

        Log.i(TAG, "startScan(), scanMode: " + scanMode);
        // The scanner is fetched on each start, and stopScan uses the instance stored here.
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        // Empty data and mask make the filter match any advertisement that carries service data
        // for this UUID, leaving content checks to getDeviceFromServiceData.
        ScanFilter virtualCallScanFilter = new ScanFilter.Builder()
                .setServiceData(ParcelUuid.fromString(SERVICE_UUID_VIRTUAL_CALL), new byte[]{}, new byte[]{})
                .build();
        List<ScanFilter> scanFilterList = new ArrayList<>();
        scanFilterList.add(virtualCallScanFilter);

        // Extended advertising must be accepted, because legacy advertising data is limited to 31
        // bytes, below the 63 bytes getDeviceFromServiceData requires; all supported PHYs are
        // scanned.
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(scanMode)
                .setLegacy(false)
                .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                .build();

        try {
            mBluetoothLeScanner.startScan(scanFilterList, scanSettings, mScanCallback);
            // Set only after the call returns, so a throwing start leaves the flag false and a
            // later call tries again.
            mIsScanning = true;
        } catch (Exception e) {
            Log.e(TAG, "Start BLE Scan exception " + e);
            return false;
        }
        return true;
    }

    /**
     * Returns true when no scan was running or the scan was stopped; if the stop throws,
     * mIsScanning stays true so a later call tries again.
     */
    public boolean stopScan() {
        if (null != mBluetoothAdapter && !mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth not enable!");
            return false;
        }
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "mBluetoothAdapter = null");
            return false;
        }

        if (mIsScanning) {
            Log.i(TAG, "stopScan() mBluetoothLeScanner.stopScan");
            try {
                mBluetoothLeScanner.stopScan(mScanCallback);
            } catch (Exception e) {
                Log.e(TAG, "Stop BLE Scan exception " + e);
                return false;
            }
            mIsScanning = false;
        }
        return true;
    }

    /**
     * First step of notification setup: it enables local delivery for both notify characteristics
     * but writes only the command descriptor; the audio descriptor write follows in
     * onDescriptorWrite.
     */
    private void setNotify() {
        Log.i(TAG, "setNotify");
        BluetoothGattService service = getGattService(UUID_SERVICE);
        if (service == null) {
            Log.e(TAG, "service == null, error!");
        } else {
            BluetoothGattCharacteristic cmdReadNotifyCharacteristic = service.getCharacteristic(UUID_CMD_READ_NOTIFY);
            // setCharacteristicNotification only lets the local stack deliver notifications; the
            // descriptor write is what asks the peer to send them.
            mBluetoothGatt.setCharacteristicNotification(cmdReadNotifyCharacteristic, true);
            BluetoothGattDescriptor cmdReadNotityDescriptor = cmdReadNotifyCharacteristic.getDescriptor(UUID_CMD_NOTIFY);
            cmdReadNotityDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(cmdReadNotityDescriptor);
            BluetoothGattCharacteristic audioReadNotifyCharacteristic = service.getCharacteristic(UUID_AUDIO_READ_NOTIFY);
            mBluetoothGatt.setCharacteristicNotification(audioReadNotifyCharacteristic, true);
        }
    }

    /**
     * Returns null, with a log, when the link has not reached the connected state or the service
     * was not discovered.
     */
    private BluetoothGattService getGattService(UUID uuid) {
        BluetoothGattService service = null;
        if (!mIsConnected) {
            Log.e(TAG, "");
            return null;
        }
        service = mBluetoothGatt.getService(uuid);
        if (service == null) {
            Log.e(TAG, "没有找到服务UUID=" + uuid);
        }
        return service;
    }

    /**
     * Starts an asynchronous LE connection with autoConnect false, and the outcome arrives through
     * mBluetoothGattCallback. Returns false when the adapter is missing or off, and true whenever
     * a BluetoothDevice is obtained for the address.
     */
    public boolean connect(VirtualCallDevice device) {
        Log.i(TAG, "connect()");
        if (null != mBluetoothAdapter && !mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth not enable!");
            return false;
        }
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "mBluetoothAdapter = null");
            return false;
        }
        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(device.getBleAddr());
        if (bluetoothDevice != null) {
            try {
                // Recorded before connectGatt so a failure callback can match this device and
                // report it as disconnected.
                mConnectingToDevice = bluetoothDevice;
                mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
                Log.i(TAG, String.format("connect to  [%s].....", bluetoothDevice));
            } catch (Exception e) {
                Log.e(TAG, "connectService failed for " + e);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only requests the disconnect; closing the handle, clearing the device fields and reporting
     * STATE_DISCONNECTED happen in onConnectionStateChange. Returns false when the adapter is
     * missing or off or no GATT handle exists.
     */
    public boolean disConnect() {
        Log.i(TAG, "disConnect()");
        if (null != mBluetoothAdapter && !mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth not enable!");
            return false;
        }

        if (mBluetoothAdapter == null) {
            Log.e(TAG, "mBluetoothAdapter = null");
            return false;
        }

        if (mBluetoothGatt != null) {
            Log.i(TAG, "BluetoothGatt.disconnect();");
            try {
                mBluetoothGatt.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "disConnect failed for " + e);
            }
            return true;
        }

        Log.i(TAG, "disConnect() failed, mBluetoothGatt = null");
        return false;
    }

    /**
     * Receives every notification payload. PackageInfo.parse gives null for malformed data, which
     * is dropped. Commands (type 0) may arrive in fragments that are joined before going to
     * EventManager, and audio (type 3) is decoded only while isCallSetuped is true.
     */
    public void handleCharacteristicFromPeer(byte[] receivedDataFromPeer) {
        PackageInfo parsedPackage = PackageInfo.parse(receivedDataFromPeer);
        if (parsedPackage == null) {
            Log.i(TAG, "handleCharacteristicFromPeer data format error");
            return;
        }

        Log.d(TAG, "handleCharacteristicFromPeer parsedPackage = " + parsedPackage);
        // type: 0 = command, 3 = audio
        switch (parsedPackage.type) {
            case 0:
                try {
                    // Fragments are joined in arrival order; for example fragments flagged 1, 1
                    // and 0 carrying 20, 20 and 5 bytes yield one 45-byte message.
                    if (parsedPackage.flagMD == 1) {
                        Log.i(TAG, "PackageInfo.MD_INCOMPLETE_COMING");
                        // ByteArrayOutputStream inherits write(byte[]) from OutputStream, which
                        // declares IOException, hence the catch below.
                        combinedRawDataStream.write(parsedPackage.payload);
                    } else if (parsedPackage.flagMD == 2) {
                        //Data reception complete, used to destroy data
                        combinedRawDataStream.reset();
                        Log.i(TAG, "data destroyed!");
                    } else if (parsedPackage.flagMD == 0) {
                        //Data reception completed, the received data has been successfully assembled
                        combinedRawDataStream.write(parsedPackage.payload);
                        byte[] msgBytes = combinedRawDataStream.toByteArray();
                        combinedRawDataStream.reset();
                        Log.i(TAG, "received msg" + new String(msgBytes));
                        // The rebuilt packet takes the command type, sequence number and command
                        // value from the last fragment, with flag 0x00 and the joined bytes as
                        // payload.
                        PackageInfo receivedMsg =
                                new PackageInfo(parsedPackage.cmdType, parsedPackage.sequenceNumber,
                                        parsedPackage.cmd.value, (byte) 0x00, msgBytes);
                        mEventManager.handleReceivedCmd(receivedMsg);
                    } else {
                        combinedRawDataStream.reset();
                        Log.i(TAG, "flagMD error!");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "handleCharacteristicFromApp: ", e);
                }
                break;
            case 3:
                if (isCallSetuped) {
                    Log.d(TAG, "handleCharacteristicFromPeer parsedPackage.payload = " + Util.byteArrayToHexString(parsedPackage.payload));
                    short[] finalData = new short[0];
                    // The payload is cut into 10-byte frames, each decoded into 160 shorts, and
                    // bytes past the last full frame are ignored. For example, a 110-byte payload
                    // gives 11 frames and 1760 shorts, and a 25-byte payload gives 2 frames with 5
                    // bytes unused.
                    for (int i = 0; i < parsedPackage.payload.length / 10; i++) {
                        byte[] finalRealRecordData = Arrays.copyOfRange(parsedPackage.payload, i * 10, (i + 1) * 10);
                        short[] decodeData = new short[320 / 2];
                        mSpeex.decode(finalRealRecordData, decodeData, finalRealRecordData.length);
                        finalData = ByteUtils.concat(finalData, decodeData);
                        if (finalData == null) {
                            android.util.Log.d(TAG, "decode error, decodedShorts is null");
                            return;
                        }
                    }
                    // The collected shorts are converted back to bytes before being handed to the
                    // player.
                    byte[] finalSendData = ByteUtils.toByteArray(finalData);
                    if (finalSendData == null) {
                        android.util.Log.d(TAG, "decode error, decodedBytes is null");
                        return;
                    }
                    mIVirtualCallState.onAuidioPlayerData(finalSendData);
                } else {
                    Log.e(TAG, "isCallSetuped not true,  ignore audio data");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Encodes one block of recorded audio into shortEncodedbytes and appends it to encodedbytes;
     * only once audioTime * 10 = 110 bytes have built up is the batch wrapped by
     * PackageInfo.getAudioBytesByPayload and queued as message 3. With 10 bytes added per call,
     * the eleventh call sends, and the ten before it return false while the batch fills.
     */
    @Override
    public boolean sendAudioData(byte[] audioRecordData) {
        if (null == mConnectedDevice) {
            Log.i(TAG, "mConnectedDevice== null");
            return false;
        }
        if (audioRecordData == null) {
            Log.i(TAG, "data form audio is null");
            return false;
        }
        short[] recordData = ByteUtils.toShortArray(audioRecordData);
        if (recordData == null) {
            android.util.Log.d(TAG, "recordData is null");
            return false;
        }
        // The codec is told to encode recordData.length samples starting at offset 0 into the
        // reused 10-byte buffer.
        mSpeex.encode(recordData, 0, shortEncodedbytes, recordData.length);
        encodedbytes = ByteUtils.concat(encodedbytes, shortEncodedbytes);
        if (encodedbytes == null) {
            android.util.Log.d(TAG, "encode error, encodedbytes is null");
            return false;
        }
        if (encodedbytes.length < audioTime * 10) {
            android.util.Log.d(TAG, "length：" + encodedbytes.length + ", data length not enough！");
            return false;
        } else {
            android.util.Log.d(TAG, "length：" + encodedbytes.length + ", start sending！");
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = PackageInfo.getAudioBytesByPayload(encodedbytes);
            mSendMsgHandler.sendMessage(msg);
            // Reset after queueing; the queued packet was built from the previous array.
            encodedbytes = new byte[]{};
        }
        return true;
    }

    /**
     * Queues an already built command packet as message 0, to be written after delayMillis;
     * returns false only when no device is connected. The array is queued as is, so the caller
     * must not change it before it is written.
     */
    @Override
    public boolean sendCommonData(byte[] data, int delayMillis) {
        if (null == mConnectedDevice) {
            Log.i(TAG, "mConnectedDevice== null");
            return false;
        }
        Log.i(TAG, "func sendCommonData  called with: delay: " + delayMillis + "ms, data = " + Util.byteArrayToHexString(data));

        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = data;
        mSendMsgHandler.sendMessageDelayed(msg, delayMillis);
        return true;
    }

    /**
     * Runs on mHandlerThread and writes one packet to the command or audio write characteristic.
     * The packet is logged and dropped when there is no GATT handle or the service is absent. The
     * command path writes the value set on the characteristic, while the audio path passes the
     * value and write type to the three-argument overload. Both only log the returned result.
     */
    public void sendData(boolean isCmd, byte[] data) {
        // Read once so that a callback nulling mBluetoothGatt cannot change it between the check
        // and the write.
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattService service = (gatt == null) ? null : gatt.getService(UUID_SERVICE);
        if (service == null) {
            Log.e(TAG, "getGattService(UUID_SERVICE), error!");
            return;
        }
        if (isCmd) {
            Log.i(TAG, "sendData: cmd " + Util.byteArrayToHexString(data));
            BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristic(UUID_CMD_WRITE);
            bluetoothGattCharacteristic.setValue(data);
            Log.i(TAG, "" + gatt.writeCharacteristic(bluetoothGattCharacteristic));
        } else {
            android.util.Log.d(TAG, "sendData: audio " + Util.byteArrayToHexString(data));
            BluetoothGattCharacteristic audioGattCharacteristic = service.getCharacteristic(UUID_AUDIO_WRITE);
            audioGattCharacteristic.setValue(data);
            Log.i(TAG, "writeCharacteristic: " + gatt.writeCharacteristic(audioGattCharacteristic, data, audioGattCharacteristic.getWriteType()));
        }
    }

    /**
     * Passes both forms of the number unchanged to EventManager and returns its result.
     */
    public boolean requestTheCall(byte[] phoneNumberStringUTF8, byte[] phoneNumberEncrypted) {
        Log.i(TAG, "requestTheCall");
        return mEventManager.requestTheCall(phoneNumberStringUTF8, phoneNumberEncrypted);
    }

    /**
     * Decides whether handleCharacteristicFromPeer decodes incoming audio packets or drops them.
     */
    public void setCallSetupStatus(boolean isSetuped) {
        isCallSetuped = isSetuped;
    }

    /**
     * Returns only the log tag, so any log that prints this client shows its name.
     */
    @Override
    public String toString() {
        return TAG;
    }
}
