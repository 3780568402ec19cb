/*
 * Runs a BLE GATT server that advertises two numbers, passed through Util.encryptDecrypt, in its
 * service data, then exchanges command packets and audio with one connected peer. init must run
 * first: it opens the server with two notify characteristics for outgoing data and two writable
 * ones for incoming data, starts a handler thread for sending, and opens SpeexPlugin. startAdv
 * then advertises, and any client that writes a descriptor becomes mConnectedDevice. Incoming
 * writes go through handleCharacteristicFromPeer, which reassembles commands for EventManager and
 * decodes audio for IVirtualCallState once answerTheCall has set isCallSetuped. Outgoing data is
 * queued with what codes (0 command, 3 audio) that match the packet types parsed on input, and
 * sendData notifies it on the handler thread; deInit stops the thread and closes the codec and
 * server.
 */
package com.android.bluetooth.ble.app.virtualCall;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class VirtualCallServer implements IBaseTransfer{
    private static final String TAG = "VirtualCallServer";

    /**
     * The same service UUID appears twice: as a string for ParcelUuid in the advertisement and as
     * a UUID for the GATT service. Both must change together, or a scanner finds a service the
     * server does not host.
     */
    private static final String SERVICE_UUID_VIRTUAL_CALL = "0000fd2d-0000-1000-8000-00805f9b34fb";
    private static final UUID UUID_SERVICE = UUID.fromString("0000fd2d-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_AUDIO_WRITE = UUID.fromString("0000BF01-0000-0000-0000-000000000000");
    private static final UUID UUID_AUDIO_READ_NOTIFY = UUID.fromString("0000BF02-0000-0000-0000-000000000000");
    private static final UUID UUID_CMD_WRITE = UUID.fromString("0000BF03-0000-0000-0000-000000000000");
    private static final UUID UUID_CMD_READ_NOTIFY = UUID.fromString("0000BF04-0000-0000-0000-000000000000");
    private static final UUID UUID_AUDIO_NOTIFY = UUID.fromString("11100000-0000-0000-0000-000000000000");
    private static final UUID UUID_CMD_NOTIFY = UUID.fromString("22200000-0000-0000-0000-000000000000");
    /**
     * Key handed to Util.encryptDecrypt for both advertised numbers; getBytes() takes its bytes
     * from the platform default charset.
     */
    private static final byte[] phoneNumEncKey = "PHONE_NUM_ENC_KEY".getBytes();
    /**
     * Interval levels read by makeParam's switch; startAdv always passes ADVERTISING_INTERVAL_500.
     */
    private static final int ADVERTISING_INTERVAL_HIGH = 1;
    private static final int ADVERTISING_INTERVAL_MEDIUM = 2;
    private static final int ADVERTISING_INTERVAL_500 = 3;
    private static final int ADVERTISING_INTERVAL_LOW = 4;
    private static final int ADVERTISING_TX_POWER_HIGH = 4;
    /**
     * Indexes into the two-element array from makeData: advertising data sits at ADV and the scan
     * response at RSP.
     */
    private static final int ADV = 0;
    private static final int RSP = 1;

    private static final String SPEEX_RELECT_CLASS_NAME = "com.android.bluetooth.ble.app.call.SpeexController";
    /**
     * Holds command payload fragments across separate characteristic writes until a complete or
     * discard flag arrives. It is one buffer for the whole server, so fragments from two command
     * sequences must not interleave.
     */
    private ByteArrayOutputStream combinedRawDataStream = new ByteArrayOutputStream();
    /**
     * Number of 10-byte encoded frames that sendAudioData buffers before sending: 11 × 10 = 110
     * bytes per audio packet.
     */
    private int audioTime = 11;
    /**
     * Output buffer for one encoded frame, reused on every sendAudioData call; its length fixes
     * the 10 bytes added per call.
     */
    private byte[] shortEncodedbytes = new byte[10];
    /**
     * Encoded frames gathered since the last sent audio packet; replaced with an empty array after
     * each send.
     */
    private byte[] encodedbytes = new byte[0];

    /**
     * Company id passed to makeData. It reaches the air only on the legacy path, where it goes
     * into the scan response's manufacturer data.
     */
    public static int MANUFACTURER_COMPANY_ID_MI = 0x038f;

    private Context mContext;
    private IVirtualCallState mIVirtualCallState;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeAdvertiser mBleAdvertiser;
    private BluetoothGattServer mBluetoothGattServer;
    private BluetoothGattCharacteristic mCharacteristicRead;
    private BluetoothGattCharacteristic mCharacteristicReadCMD;
    /**
     * Set by onDescriptorWriteRequest and cleared by onConnectionStateChange. sendAudioData,
     * sendCommonData and sendData check it before notifying.
     */
    private BluetoothDevice mConnectedDevice; //will be null when disconnected
    private BluetoothManager mBluetoothManager;
    private EventManager mEventManager;
    private HandlerThread mHandlerThread;
    /**
     * Handler on mHandlerThread. Every queued notification runs there, in posting order.
     */
    private Handler mSendMsgHandler;
    private SpeexPlugin mSpeex;
    /**
     * Gate for incoming audio: answerTheCall sets it and only init resets it.
     */
    private boolean isCallSetuped;

    public VirtualCallServer(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化设置advertising parameter
     * 利用 Parcel 来构造 AdvertisingSetParameters
     * */
    private AdvertisingSetParameters makeParam(int phy, int interval, boolean connect, boolean flag_status) {
        // The ints must follow the order in which AdvertisingSetParameters.CREATOR reads its
        // fields. Inserting, removing or reordering a write shifts every later field into the
        // wrong slot.
        Log.i(TAG, "makeParam");
        Parcel p = Parcel.obtain();
        // Connectable flag comes first; startAdvertisingWithPhoneNum always passes true, so a
        // client can connect straight from the advertisement.
        if (connect) {
            p.writeInt(1);
        } else {
            p.writeInt(0);
        }

        // flag_status sets two ints together; the logs mark 1,1 as legacy advertising and 0,0 as
        // extended advertising.
        if (flag_status) {
            Log.i(TAG, "makeParam is Legacy advertising");
            p.writeInt(1);
            p.writeInt(1);
        } else {
            Log.i(TAG, "makeParam is Extend advertising");
            p.writeInt(0);
            p.writeInt(0);
        }

        p.writeInt(0);
        p.writeInt(0);

        Log.i(TAG, "makeParam set mPrimaryPhy coded, set mSecondary coded");
        p.writeInt(BluetoothDevice.PHY_LE_CODED);                                         //mPrimaryPhy
        p.writeInt(BluetoothDevice.PHY_LE_CODED);                                         //mSecondaryPhy

        Log.i(TAG, "Parcel interval level is " + interval);
        // Cases 3 and 4 write raw counts in the BLE unit of 0.625 ms: 800 × 0.625 = 500 ms and 160
        // × 0.625 = 100 ms, matching the logs. An unknown level falls back to INTERVAL_MEDIUM like
        // case 2.
        switch (interval) {
            case ADVERTISING_INTERVAL_HIGH: {
                p.writeInt(AdvertisingSetParameters.INTERVAL_HIGH);
                Log.i(TAG, "advertising interval use 1000ms");
                break;
            }
            case ADVERTISING_INTERVAL_MEDIUM: {
                p.writeInt(AdvertisingSetParameters.INTERVAL_MEDIUM);
                Log.i(TAG, "advertising interval use 250ms");
                break;
            }
            case ADVERTISING_INTERVAL_500: {
                p.writeInt(800);
                Log.i(TAG, "advertising interval use 500ms");
                break;
            }
            case ADVERTISING_INTERVAL_LOW: {
                p.writeInt(160);
                Log.i(TAG, "advertising interval use 100ms");
                break;
            }
            default:
                p.writeInt(AdvertisingSetParameters.INTERVAL_MEDIUM);
        }                                                                     //advertising interval
        Log.i(TAG, "makeParam TX_POWER: 20 ");
        p.writeInt(20);                                                            //tx power level
        Log.i(TAG, "makeParam address use public");
        // The last int is the own-address type; the log above calls 0 public.
        p.writeInt(0);

        // Rewinds the parcel so createFromParcel reads from the first int written, not from the
        // end.
        p.setDataPosition(0);
        AdvertisingSetParameters param = AdvertisingSetParameters.CREATOR
                .createFromParcel(p);
        // The parameters object has already read every field, so the parcel can go back to the
        // pool before returning.
        p.recycle();
        return param;
    }

    /**
     * Returns {advertising data, scan response}. With flag_status true, both packets include the
     * device name, with service data in the first and manufacturer data in the second. Otherwise
     * one packet carries the tx power level, and service data is added only when both the UUID
     * string and the data are non-empty. RSP is then null, so no scan response is sent.
     */
    private AdvertiseData[] makeData(boolean flag_status, int companyId, byte[] data, String serviceUuid, byte[] serviceData) {
        Log.i(TAG, "makeData");
        AdvertiseData a[] = new AdvertiseData[2];
        if (flag_status) {
            Log.i(TAG, "makeData isLegacy");
            a[ADV] = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .addServiceData(ParcelUuid.fromString(serviceUuid), serviceData)
                    .build();
            a[RSP] = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .addManufacturerData(companyId, data)
                    .build();
        } else {
            Log.i(TAG, "makeData not Extend");
            AdvertiseData.Builder builder = new AdvertiseData.Builder()
                    .setIncludeTxPowerLevel(true);
            if (!serviceUuid.isEmpty() && serviceData.length > 0) {
                builder.addServiceData(ParcelUuid.fromString(serviceUuid), serviceData);
            }
            a[ADV] = builder.build();

            a[RSP] = null;
        }
        return a;
    }

    /**
     * 广播加密后的电话号码
     * */
    public boolean startAdvertisingWithPhoneNum(byte[] phoneNum1, byte[] phoneNum2, boolean isLegacyAdv, int advInterval) {
        // Fetches the advertiser from the adapter only when none is cached, and returns false when
        // init has not set an adapter. Each failure while building data or starting the set is
        // logged and becomes false. So true means the start request was accepted; the result only
        // shows up later in mAdvertisingCallback.
        Log.i(TAG, "startAdvertisingWithPhoneNum");
        if (null == mBleAdvertiser) {
            Log.i(TAG, "BleAdvertiser is null.");
            if (null == mBluetoothAdapter) {
                Log.e(TAG, "BleAdvertiser is null.");
                return false;
            }
            mBleAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }

        final AdvertisingSetParameters param = makeParam(4, advInterval, true, isLegacyAdv);
        // Fixed prefix placed ahead of the two number slots in the service data.
        byte[] header = {0x03, 0x05, 0x01, 0x01, 0x00, 0x02, 0x00, 0x03, 0x02, 0x01, (byte) 0xC0, 0x33, 0x03};
        // Two 25-byte slots. Byte 0 holds the plain length of phoneNum1 and bytes 1–24 its
        // encrypted form; byte 25 holds the plain length of phoneNum2 and bytes 26–49 its
        // encrypted form. An empty number leaves its whole slot zero.
        byte[] body = new byte[50];
        body[0] = (byte) phoneNum1.length;
        if (phoneNum1.length > 0) {
            byte[] encryptPhoneNum = Util.encryptDecrypt(phoneNum1, phoneNumEncKey);
            System.arraycopy(encryptPhoneNum, 0, body, 0 + 1, encryptPhoneNum.length);
        } else {
            Log.i(TAG, "startAdvertisingWithPhoneNum: phoneNum1 len<=0");
        }
        body[25] = (byte) phoneNum2.length;
        if (phoneNum2.length > 0) {
            byte[] encryptPhoneNum = Util.encryptDecrypt(phoneNum2, phoneNumEncKey);
            System.arraycopy(encryptPhoneNum, 0, body, 25 + 1, encryptPhoneNum.length);
        } else {
            Log.i(TAG, "startAdvertisingWithPhoneNum: phoneNum2 len<=0");
        }
        // Service data is built from the header and the 50-byte body by Util.combineBytes; the hex
        // dump logs exactly what is advertised.
        byte[] byteArrayServiceData = Util.combineBytes(header, body);
        Log.i(TAG, "service data: " + Util.byteArrayToHexString(byteArrayServiceData));
        // A single zero byte; only the legacy branch of makeData puts it into the advertisement.
        byte[] manufacturerData = new byte[1];
        AdvertiseData[] advData;
        try {
            advData = makeData(isLegacyAdv, MANUFACTURER_COMPANY_ID_MI, manufacturerData, SERVICE_UUID_VIRTUAL_CALL, byteArrayServiceData);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "illegal Argument Exception in startAdv Exception: " + e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "build advData or scanResponseData error Exception: " + e);
            return false;
        }

        try {
            // Duration 0 and max events 0 leave the set running until stopAdv. stopAdvertisingSet
            // later finds this set through the same mAdvertisingCallback instance.
            mBleAdvertiser.startAdvertisingSet(param, advData[ADV], advData[RSP],
                    null, null, 0, 0, mAdvertisingCallback);
        } catch (IllegalStateException e) {
            Log.e(TAG, "start advertising failed for BT Adapter is not turned ON Exception: " + e);
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "illegal argument exception in startAdvertising Exception: " + e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
            return false;
        }
        return true;
    }

    /**
     * 设置回调
     * */
    private AdvertisingSetCallback mAdvertisingCallback = new AdvertisingSetCallback() {
        // Both callbacks only log and change no state; the started status is not logged, so the tx
        // power line is the only sign of a start.
        @Override
        public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
            Log.i(TAG, "onAdvertisingSetStarted, txpower" + txPower);
            super.onAdvertisingSetStarted(advertisingSet, txPower, status);
        }

        @Override
        public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
            super.onAdvertisingSetStopped(advertisingSet);
            Log.i(TAG, "onAdvertisingSetStopped");
        }
    };

    /**
     * A connection is recorded on a descriptor write, not on the connect event here. A disconnect,
     * or a non-success status, for that same device clears it. Peer writes are handed to the
     * packet parser, and read requests get placeholder values.
     */
    private BluetoothGattServerCallback mBluetoothGattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice dev, int status, int newState) {
            Log.i(TAG, String.format("onConnectionStateChange:%s,%s,%s,%s", dev.getName(), Util.maskAddressPrintable(dev.getAddress()), status, newState));
            // A successful STATE_CONNECTED does nothing. Events for other devices, or events that
            // arrive while mIVirtualCallState is null, leave mConnectedDevice unchanged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    // 断开连接处理
                    if (mConnectedDevice != null && dev.equals(mConnectedDevice) && mIVirtualCallState != null) {
                        Log.i(TAG, "device.equals(mConnectedDevice)");
                        mConnectedDevice = null;
                        mIVirtualCallState.onConnectStateChanged(dev.getAddress(), BluetoothGatt.STATE_DISCONNECTED, 2);
                    }
                }
            } else {
                // Any non-success status for the remembered device is treated as a disconnect,
                // whatever newState says.
                if (mConnectedDevice != null && dev.equals(mConnectedDevice) && mIVirtualCallState != null) {
                    Log.i(TAG, "device.equals(mConnectedDevice), not BluetoothGatt.GATT_SUCCESS");
                    mConnectedDevice = null;
                    mIVirtualCallState.onConnectStateChanged(dev.getAddress(), BluetoothGatt.STATE_DISCONNECTED, 2);
                }
            }
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            Log.i(TAG, String.format("onServiceAdded:%s,%s", status, service.getUuid()));
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice dev, int i, int i1, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            Log.i(TAG, String.format("onCharacteristicReadRequest:%s,%s,%s,%s,%s", dev.getName(), Util.maskAddressPrintable(dev.getAddress()), i, i1, bluetoothGattCharacteristic.getUuid()));
            // Read requests on any characteristic get text such as CHAR_42, built from a random
            // number from 0 to 99, not the characteristic's stored value.
            String rcsp = "CHAR_" + (int) (Math.random() * 100);
            mBluetoothGattServer.sendResponse(dev, i, BluetoothGatt.GATT_SUCCESS, i1,
                    rcsp.getBytes());
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice dev, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                                 boolean responseNeeded, int offset, byte[] value) {
            Log.i(TAG, String.format("onCharacteristicWriteRequest:%s,%s,%s,%s,%s,%s,%s,%s", dev.getName(), Util.maskAddressPrintable(dev.getAddress()), requestId, characteristic.getUuid(), preparedWrite, responseNeeded, offset, value.length));
            // Every characteristic write, whatever its UUID, goes to the packet parser. The packet
            // type inside the bytes decides between command and audio, and no response is sent.
            handleCharacteristicFromPeer(value);
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice dev, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            Log.i(TAG, String.format("onDescriptorReadRequest:%s,%s,%s,%s,%s", dev.getName(), Util.maskAddressPrintable(dev.getAddress()), requestId, offset, descriptor.getUuid()));
            // Descriptor reads get the same kind of placeholder: DESC_ followed by a random number
            // from 0 to 99.
            String value = "DESC_" + (int) (Math.random() * 100);
            mBluetoothGattServer.sendResponse(dev, requestId, BluetoothGatt.GATT_SUCCESS, offset,
                    value.getBytes());
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice dev, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded,
                                             int offset, byte[] value) {
            String writedByteStr = Arrays.toString(value);
            Log.i(TAG, String.format("onDescriptorWriteRequest:%s,%s,%s,%s,%s,%s,%s,%s", dev.getName(), Util.maskAddressPrintable(dev.getAddress()), requestId, descriptor.getUuid(), preparedWrite, responseNeeded, offset, writedByteStr));
            // The written value is echoed back as the response. Any descriptor write, on either
            // notify characteristic, is where this server treats the peer as connected.
            mBluetoothGattServer.sendResponse(dev, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            Log.i(TAG, "Client write Descriptor[" + descriptor.getUuid() + "]:\n" + writedByteStr);
            Log.i(TAG, "mBluetoothGattServer.connect");
            // connect(dev, false) is called on every descriptor write, including repeated writes
            // from the same device.
            mBluetoothGattServer.connect(dev, false);
            if (mIVirtualCallState != null) {
                // Only the first writer is remembered until it disconnects. A second device that
                // writes a descriptor is still reported as connected, but sends keep going to the
                // first.
                if (mConnectedDevice == null) {
                    mConnectedDevice = dev; //remember the connected device, will be null after disconnected
                }
                mIVirtualCallState.onConnectStateChanged(dev.getAddress(), BluetoothGatt.STATE_CONNECTED, BluetoothGatt.STATE_CONNECTED);
            }
        }

        @Override
        public void onExecuteWrite(BluetoothDevice dev, int requestId, boolean execute) {
            Log.i(TAG, String.format("onExecuteWrite:%s,%s,%s,%s", dev.getName(), Util.maskAddressPrintable(dev.getAddress()), requestId, execute));
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            Log.i(TAG, String.format("onNotificationSent:%s,%s,%s", device.getName(), Util.maskAddressPrintable(device.getAddress()), status));
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            Log.i(TAG, String.format("onMtuChanged:%s,%s,%s", device.getName(), Util.maskAddressPrintable(device.getAddress()), mtu));
        }

    };

    /**
     * Returns false when there is no adapter, when the adapter is on and the global setting
     * bluetooth_restricte_state is 1, or when any step throws. Fields set before a failure keep
     * their values.
     */
    public boolean init(IVirtualCallState callStateHandler, EventManager eventManager) {
        Log.i(TAG, "init");
        try {
            mBluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (null == mBluetoothAdapter) {
                Log.e(TAG, "Fatal error, BluetoothAdapter is null");
                return false;
            }
            // The restriction setting is read only while the adapter is enabled; with the adapter
            // off, init goes on.
            if (mBluetoothAdapter.isEnabled()) {
                final int restrictState = Settings.Global.getInt(mContext.getContentResolver(), "bluetooth_restricte_state", 0);
                if (restrictState == 1) {
                    Log.i(TAG, "getBluetoothRestrictState error, restrictState = " + restrictState);
                    return false;
                }
            }
            // init Gatt Server
            Log.i(TAG, "register GATT Server");
            // UUID_AUDIO_READ_NOTIFY and UUID_CMD_READ_NOTIFY send audio and commands out as
            // notifications, and are kept in fields for sendData. Each has a writable descriptor
            // whose write marks the client connected. UUID_AUDIO_WRITE and UUID_CMD_WRITE receive
            // peer writes.
            BluetoothGattService gattservice = new BluetoothGattService(UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);

            {
                mCharacteristicRead = new BluetoothGattCharacteristic(UUID_AUDIO_READ_NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ);
                BluetoothGattDescriptor statusConfigDescriptor = new BluetoothGattDescriptor(UUID_AUDIO_NOTIFY, BluetoothGattDescriptor.PERMISSION_WRITE);
                mCharacteristicRead.addDescriptor(statusConfigDescriptor);
                gattservice.addCharacteristic(mCharacteristicRead);

                mCharacteristicReadCMD = new BluetoothGattCharacteristic(UUID_CMD_READ_NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ);
                BluetoothGattDescriptor statusConfigDescriptor2 = new BluetoothGattDescriptor(UUID_CMD_NOTIFY, BluetoothGattDescriptor.PERMISSION_WRITE);
                mCharacteristicReadCMD.addDescriptor(statusConfigDescriptor2);
                gattservice.addCharacteristic(mCharacteristicReadCMD);
            }

            BluetoothGattCharacteristic cWrite = new BluetoothGattCharacteristic(UUID_AUDIO_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            cWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gattservice.addCharacteristic(cWrite);
            BluetoothGattCharacteristic cWriteCMD = new BluetoothGattCharacteristic(UUID_CMD_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            cWriteCMD.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            gattservice.addCharacteristic(cWriteCMD);

            if (mBluetoothManager != null) {
                mBluetoothGattServer = mBluetoothManager.openGattServer(mContext, mBluetoothGattServerCallback);
            }

            // The service can only be added once openGattServer has returned a server;
            // onServiceAdded just logs the result.
            mBluetoothGattServer.addService(gattservice);
            // A dedicated looper sends notifications one at a time, in the order sendAudioData and
            // sendCommonData post them, off the caller's thread.
            mHandlerThread = new HandlerThread("virtualCallServiceThread");
            mHandlerThread.start();
            mSendMsgHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Log.i(TAG, "mSendMsgHandler handler " + ((msg.what == 0) ? "CMD" : "AUDIO"));
                    super.handleMessage(msg);
                    // what 0 goes to the command characteristic and what 3 to the audio
                    // characteristic; any other code is dropped.
                    switch (msg.what) {
                        case 0: { // command
                            sendData(true, (byte[]) msg.obj);
                            break;
                        }
                        case 3: // audio
                            sendData(false, (byte[]) msg.obj);
                            break;
                    }


                }
            };
            // These are assigned only after the server is open. GATT callbacks that arrive earlier
            // see a null mIVirtualCallState and skip their updates.
            mIVirtualCallState = callStateHandler;
            mEventManager = eventManager;
            mConnectedDevice = null;
            isCallSetuped = false;

            mBleAdvertiser = mBluetoothManager.getAdapter().getBluetoothLeAdvertiser();
            // The controller class is looked up without initializing it. If the lookup fails,
            // speexActivityClass stays null, SpeexPlugin is built with null, and init continues.
            Class speexActivityClass = null;
            try {
                speexActivityClass = Class.forName(SPEEX_RELECT_CLASS_NAME,
                        false, mContext.getClassLoader());
                Log.d(TAG, "SpeexController class loaded");
            } catch (Throwable throwable) {
                Log.i(TAG, "An error or exception occurred while loading SpeexController: " + throwable.getMessage());
            }
            mSpeex = new SpeexPlugin(speexActivityClass);
            // The codec opened here is used by sendAudioData and handleCharacteristicFromPeer and
            // closed in deInit.
            mSpeex.open(1);
        } catch (Exception e) {
            Log.e(TAG, "Start BLE Scan exception " + e);
            return false;
        }
        return true;
    }

    /**
     * quitSafely lets messages that are already due finish before the looper stops, so queued
     * notifications may still go out while the codec and server close. If closing the server
     * throws, the method returns early and mBluetoothAdapter keeps its value.
     */
    public void deInit() {
        Log.i(TAG, "deInit()");
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        if (mSpeex != null) {
            mSpeex.close();
        }
        if (null != mBluetoothGattServer) {
             Log.i(TAG, "deInit() mBluetoothGattServer.close();");
             try {
                mBluetoothGattServer.close();
             } catch (Exception e) {
                Log.e(TAG, "mBluetoothGattServer close exception " + e);
                return;
             }
        }
        mBluetoothAdapter = null;
    }

    public void handleCharacteristicFromPeer(byte[] packageBytes)
    {
        // Bytes that PackageInfo.parse cannot turn into a package are logged and dropped.
        PackageInfo parsedPackage = PackageInfo.parse(packageBytes);
        if (parsedPackage == null) {
            Log.i(TAG, "handleCharacteristicFromPeer data format error");
            return;
        }
        Log.d(TAG, "handleCharacteristicFromPeer parsedPackage = " + parsedPackage);

        // Type 0 (command) is reassembled across writes by flagMD. Type 3 (audio) is decoded only
        // after answerTheCall, and other types are ignored.
        switch (parsedPackage.type)
        {
            case 0: // command
                try {
                    // MD_INCOMPLETE_COMING appends the piece and waits. Flag 2 and any unknown
                    // flag empty the buffer, and flag 0 closes the sequence.
                    if (parsedPackage.flagMD == PackageInfo.MD_INCOMPLETE_COMING)
                    {
                        Log.i(TAG, "PackageInfo.MD_INCOMPLETE_COMING");
                        combinedRawDataStream.write(parsedPackage.payload);
                    }
                    else if (parsedPackage.flagMD == 2) // discard
                    {
                        combinedRawDataStream.reset();
                        Log.i(TAG, "data destroyed!");
                    }
                    else if (parsedPackage.flagMD == 0) // complete
                    {
                        // Example: fragments of 20, 20 and 7 bytes flagged incoming, incoming, 0
                        // reach EventManager as one 47-byte payload. The buffer is then emptied
                        // for the next command.
                        combinedRawDataStream.write(parsedPackage.payload);
                        byte[] payloadBytes = combinedRawDataStream.toByteArray();
                        combinedRawDataStream.reset();
                        Log.i(TAG, "received msg" + new String(payloadBytes));
                        // The rebuilt package keeps the last fragment's cmdType, sequence number
                        // and cmd, and its flag is set to 0 since it is now whole.
                        mEventManager.handleReceivedCmd(new PackageInfo(parsedPackage.cmdType,
                                parsedPackage.sequenceNumber, parsedPackage.cmd.value,
                                (byte) 0, payloadBytes));
                    } else {
                        combinedRawDataStream.reset();
                        Log.i(TAG, "flagMD error!");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "handleCharacteristicFromApp: ",  e);
                }
                break;
            case 3: // audio
                // Audio that arrives before answerTheCall is logged and discarded, not buffered.
                if (isCallSetuped) {
                    Log.d(TAG, "handleCharacteristicFromPeer parsedPackage.payload = " + Util.byteArrayToHexString(parsedPackage.payload));
                    short[] decodedShorts = new short[0];
                    // The payload is split into 10-byte frames, each decoded into 160 samples;
                    // bytes past a multiple of 10 are dropped. Example: a 110-byte payload gives
                    // 11 frames and 1760 samples, the same 110 bytes that sendAudioData packs per
                    // send.
                    for (int i=0; i < (parsedPackage.payload.length / 10); i++) {
                        byte[] bytes = Arrays.copyOfRange(parsedPackage.payload, i * 10, ((i + 1) * 10));
                        short[] recordData = new short[160];
                        mSpeex.decode(bytes, recordData, bytes.length);
                        decodedShorts = ByteUtils.concat(decodedShorts, recordData);
                        if (decodedShorts == null) {
                            Log.d(TAG, "decode error, decodedShorts is null");
                            return;
                        }
                    }
                    // A null from either ByteUtils call ends the method without reaching the
                    // player, so one bad frame loses the whole packet.
                    byte[] decodedBytes = ByteUtils.toByteArray(decodedShorts);
                    if (decodedBytes == null) {
                        Log.d(TAG, "decode error, decodedBytes is null");
                        return;
                    }
                    // The decoded packet reaches the state handler in one call.
                    mIVirtualCallState.onAuidioPlayerData(decodedBytes);
                } else {
                    Log.e(TAG, "isCallSetuped not true,  ignore audio data");
                }
                break;
        }
    }

    /**
     * Always takes the extended-advertising path (false) at interval level 3, which is 800 × 0.625
     * ms = 500 ms. The numbers are masked in the log.
     */
    public boolean startAdv(byte[] phoneNum1, byte[] phoneNum2) {
        Log.i(TAG, "startAdv, phoneNum1: " + Util.maskPhoneNumPrintable(new String(phoneNum1)) + ", phoneNum2: " + Util.maskPhoneNumPrintable(new String(phoneNum2)));
        Log.i(TAG, "startAdv, phoneNum1.length: " + phoneNum1.length + "phoneNum2.length: " + phoneNum2.length);
        if (!startAdvertisingWithPhoneNum(phoneNum1, phoneNum2, false, 3)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only when the adapter is null or off. A failed or skipped stop is logged and
     * still returns true.
     */
    public boolean stopAdv() {
        Log.i(TAG, "stopAdv");
        if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "stopAdv: adapter is null or enable fail");
            return false;
        }
        if (null != mBleAdvertiser && null != mAdvertisingCallback) {
            Log.i(TAG, "mBleAdvertiser.stopAdvertisingSet");
            try {
                mBleAdvertiser.stopAdvertisingSet(mAdvertisingCallback);
            } catch (Exception e) {
                Log.e(TAG, "stopAdvertisingSet failed for " + e);
            }
        } else {
            if (mAdvertisingCallback == null) {
                Log.i(TAG, "mAdvertisingCallback = null");
            } else {
                Log.i(TAG, "stopAdv others");
            }
            return true;
        }
        return true;
    }

    /**
     * Only requests the disconnect: mConnectedDevice stays set until onConnectionStateChange
     * reports it, and true is returned even if cancelConnection throws.
     */
    public boolean disConnect() {
        Log.i(TAG, "disConnect()");
        if (mConnectedDevice != null) {
            Log.i(TAG, "cancelConnection(mConnectedDevice)");
            try {
                mBluetoothGattServer.cancelConnection(mConnectedDevice);
            }catch (Exception e) {
                 Log.e(TAG, "cancelConnection failed for " + e);
            }
        } else {
           Log.e(TAG, "disConnect() faliled, mConnectedDevice = null");
           return false;
        }
        return true;
    }

    /**
     * Each call encodes one PCM chunk into a 10-byte frame and appends it, returning false while
     * fewer than 110 bytes are buffered. So false can mean the data was kept for later, not only
     * failure. Example: calls 1–10 return false. Call 11 reaches 110 bytes, wraps them with
     * PackageInfo.getAudioBytesByPayload, posts what 3 and resets the buffer.
     */
    @Override
    public boolean sendAudioData(byte[] data){
        if (null == mCharacteristicRead || null == mConnectedDevice || null == mBluetoothGattServer) {
            Log.e(TAG, "mCharacteristicRead=" + mCharacteristicRead + ", mConnectedDevice=" + mConnectedDevice + ", mBluetoothGattServer=" + mBluetoothGattServer);
            return false;
        }
        if (data == null) {
            Log.i(TAG, "data form audio is null");
            return false;
        }
        short[] recordData = ByteUtils.toShortArray(data);
        if (recordData == null) {
            Log.d(TAG, "recordData is null");
            return false;
        }
        // recordData.length is passed as the sample count; the encoded result always lands in the
        // 10-byte shortEncodedbytes.
        mSpeex.encode(recordData, 0, shortEncodedbytes, recordData.length);
        encodedbytes = ByteUtils.concat(encodedbytes, shortEncodedbytes);
        if (encodedbytes == null) {
            Log.d(TAG, "encode error, encodedbytes is null");
            return false;
        }
        if (encodedbytes.length < audioTime * 10) {
            Log.d(TAG, "length\uFF1A" + encodedbytes.length + ", " +
                    "data length not enough\uFF01");
            return false;
        }
        Log.d(TAG, "length\uFF1A" + encodedbytes.length + ", " +
                "start sending\uFF01");

        Message audioMsg = Message.obtain();
        audioMsg.what = 3; // audio
        encodedbytes = PackageInfo.getAudioBytesByPayload(encodedbytes);
        audioMsg.obj = encodedbytes;
        mSendMsgHandler.sendMessage(audioMsg);
        // Replaced rather than cleared in place, because the posted message still refers to the
        // wrapped array.
        encodedbytes = new byte[0];
        return true;
    }

    @Override
    public boolean sendCommonData(byte[] data, int seq){
        if (null == mCharacteristicReadCMD || null == mConnectedDevice || null == mBluetoothGattServer) {
            Log.e(TAG, "mCharacteristicReadCMD=" + mCharacteristicReadCMD + ", mConnectedDevice=" + mConnectedDevice + ", mBluetoothGattServer=" + mBluetoothGattServer);
            return false;
        }
        Log.i(TAG, "func sendCommonData called with: data = " + Util.byteArrayToHexString(data));
        Message cmdMsg = Message.obtain();
        cmdMsg.what = 0; // command
        cmdMsg.obj = data;
        mSendMsgHandler.sendMessage(cmdMsg);
        return true;
    }

    public void sendData(boolean cmd, byte[] data) {
        // mConnectedDevice is read once into a local, so a disconnect that clears the field during
        // the send cannot put null between the check and the notify. Setting the value and
        // notifying with confirm false, a notification rather than an indication, both run on the
        // handler thread, so queued sends do not overwrite each other's value.
        BluetoothDevice device = mConnectedDevice;
        if (device == null) {
            Log.e(TAG, "sendData: mConnectedDevice = null");
            return;
        }
        if (cmd) {
            mCharacteristicReadCMD.setValue(data);
            mBluetoothGattServer.notifyCharacteristicChanged(device, mCharacteristicReadCMD, false);
        } else {
            Log.d(TAG, "sendData: audio " + Util.byteArrayToHexString(data));
            mCharacteristicRead.setValue(data);
            mBluetoothGattServer.notifyCharacteristicChanged(device, mCharacteristicRead, false);
        }
    }

    /**
     * isCallSetuped is set before delegating and stays true even if EventManager returns false; it
     * opens the audio branch of handleCharacteristicFromPeer.
     */
    public boolean answerTheCall(){
        Log.i(TAG, "answerTheCall");
        isCallSetuped = true;
        return mEventManager.answerTheCall();
    }

    /**
     * Passes the bytes straight through and leaves isCallSetuped unchanged.
     */
    public boolean rejectTheCall(byte data[]) {
        Log.i(TAG, "rejectTheCall");
        return mEventManager.rejectTheCall(data);
    }

    /**
     * Notifies the given address rather than mConnectedDevice, on the caller's thread, not through
     * mSendMsgHandler. The package is built from Opcode.VIRTUAL_CALL_DISCONNECT_THIRD with a
     * one-byte payload.
     */
    public void sendDisconnectDataToThird(String address) {
        Log.i(TAG, "sendDisconnectDataToThird" + Util.maskAddressPrintable(address));
        BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        byte[] data = new byte[1];
        data[0] = 0x3;
        byte[] pkgToSend = PackageInfo.generateCmdBytes(
                Opcode.VIRTUAL_CALL_DISCONNECT_THIRD,
                PackageStructure.OPCODE_TYPE_CMD, data);
        mCharacteristicReadCMD.setValue(pkgToSend);
        mBluetoothGattServer.notifyCharacteristicChanged(dev, mCharacteristicReadCMD, false);
    }

    /**
     * Cancels the GATT connection for any address, not only the remembered device. An exception
     * from cancelConnection is logged and the method still returns true.
     */
    public boolean disConnectThirdDevice(String address) {
        Log.i(TAG, "disConnectThirdDevice: " + Util.maskAddressPrintable(address));
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "mBluetoothAdapter = null");
            return false;
        }
        BluetoothDevice dev = mBluetoothAdapter.getRemoteDevice(address);
        if (dev != null) {
            Log.i(TAG, "cancelConnection(dev)");
            try {
                mBluetoothGattServer.cancelConnection(dev);
            }catch (Exception e) {
                Log.e(TAG, "cancelConnection failed for " + e);
            }
        } else {
            Log.e(TAG, "disConnectThirdDevice() faliled, dev = null");
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return TAG;
    }

}
