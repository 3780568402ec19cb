/*
 * Wraps one remote device's Bluetooth LE GATT client: it opens the connection, issues GATT
 * requests on the BluetoothGatt handle it owns, and, as that handle's BluetoothGattCallback,
 * relays every result. Results go to the IPCServiceEventCallback when one is set; when it is null,
 * they go instead to IPeripheralConnectionCallback.onErrorCode, wrapped in a BaseData snapshot.
 * connect() checks a global restriction setting, a limit of 20 attempts per hour, the adapter and
 * the connection state before it calls connectGatt. onConnectionStateChange updates the state,
 * releases the handle on a disconnect or a failure, and for some failure statuses retries at most
 * twice on background threads. Every request needs a handle from connect(); clear() releases the
 * handle and both callbacks.
 */
package com.xiaomi.bluetooth.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * The instance passes itself to connectGatt, so each on* method below runs for the handle it
 * created; onConnectionStateChange drops events from any older handle.
 */
public class MiuiGattPeripheral extends BluetoothGattCallback {
    private static final String TAG = "MiuiGattPeripheral";
    /**
     * The only field that equals() compares, and the device reported in every callback.
     */
    private BluetoothDevice mDevice;
    private Context mContext;
    /**
     * Set by connect() and nulled by clear() and by onConnectionStateChange on a disconnect or a
     * failure; every request method checks it before doing anything.
     */
    private BluetoothGatt mGatt;
    /**
     * Holds a BluetoothProfile STATE_* value. It is written from caller threads and from GATT
     * callbacks, so it is volatile; connect() acts only while it equals STATE_DISCONNECTED.
     */
    private volatile int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Reset to 0 only by a successful connect, so the retries in onConnectionStateChange stop
     * after two failures in a row until a connection succeeds.
     */
    private volatile int mReConnectCount = 0;        // 记录自动重连次数
    /**
     * Stays 0 until the first successful connection, and is passed along with every state report
     * and every BaseData.
     */
    private volatile long mLastConnectTime;    // 记录上次连接gatt服务成功时间 单位ms
    private boolean mIsFromFound;

    // 连接次数相关
    private int mConnectTimes;                  // 一定时间内重新连接次数
    /**
     * Wall-clock start, in ms, of the current one-hour window counted by mConnectTimes.
     */
    private long mFirstConnectTime;

    /**
     * These timing and tracking fields, like mIsFromFound, are only stored and returned for
     * callers; nothing in this class reads them.
     */
    private long mStartTime;
    private long mEndTime;
    private boolean mTarcking;

    private long mEnableStartTime;
    private boolean mEnableTarcking;

    /**
     * When null, each GATT event goes to mPeripheralCallback.onErrorCode instead of a method of
     * its own.
     */
    IPCServiceEventCallback mCallback;
    /**
     * Receives state changes and errors. Delayed reconnect threads check it for null, so clearing
     * it stops a pending retry.
     */
    IPeripheralConnectionCallback mPeripheralCallback;

    /**
     * No connection is made here; the state starts as STATE_DISCONNECTED and mGatt stays null
     * until connect().
     */
    public MiuiGattPeripheral(Context context, BluetoothDevice device, IPCServiceEventCallback callback) {
        mContext = context;
        mDevice = device;
        mCallback = callback;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral peripheral = (MiuiGattPeripheral) obj;
            return mDevice.equals(peripheral.getDevice());
        }
        return false;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * Changes only the stored value, not the handle; connect() will open a new connection only
     * when the value is STATE_DISCONNECTED.
     */
    public void setConnectionState(int state) {
        this.mConnectionState = state;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public long getLastConnectTime() {
        return mLastConnectTime;
    }

    public boolean isFromFound() {
        return mIsFromFound;
    }

    public void setIsFromFound(boolean isFromFound) {
        this.mIsFromFound = isFromFound;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long time) {
        this.mStartTime = time;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long time) {
        this.mEndTime = time;
    }

    public boolean isTarcking() {
        return mTarcking;
    }

    public void setIsTarcking(boolean tracking) {
        this.mTarcking = tracking;
    }

    public long getEnableStartTime() {
        return mEnableStartTime;
    }

    public void setEnableStartTime(long time) {
        this.mEnableStartTime = time;
    }

    public boolean isEnableTarcking() {
        return mEnableTarcking;
    }

    public void setIsEnableTarcking(boolean tracking) {
        this.mEnableTarcking = tracking;
    }

    /**
     * The handle is closed before the reference is dropped so the stack releases the client.
     * Nulling mPeripheralCallback also makes any pending reconnect thread skip its connect() call.
     */
    public void clear() {
        close();
        this.mGatt = null;
        this.mPeripheralCallback = null;
        this.mCallback = null;
    }

    public void setCallback(IPCServiceEventCallback callback) {
        this.mCallback = callback;
    }

    public void registerPeripheralConnectionListener(IPeripheralConnectionCallback callback) {
        this.mPeripheralCallback = callback;
    }

    /**
     * Returns true only when connectGatt was actually called; whether it connected arrives later
     * through onConnectionStateChange.
     */
    public boolean connect(boolean isAutoConnect) {
        try {
            // A global setting equal to 1 blocks every connect; if the setting is absent, the
            // default 0 lets the attempt through.
            if (Settings.Global.getInt(mContext.getContentResolver(), "bluetooth_restricte_state", 0) == 1) {
                Log.d(TAG, "connect: don't connect because of restricte_state!");
                return false;
            }

            // The rate check runs before the adapter and state checks, so every call that gets
            // this far uses up one of the 20 hourly slots, even if connectGatt is never reached.
            if (!checkConnectTimes()) {
                if (mPeripheralCallback != null) {
                    mPeripheralCallback.onErrorCode(mDevice, 3, 1000,
                            Constants.code2Msg(3, 1000), null);
                }
                Log.e(TAG, "connect: unRegist by SERVER, connect too frequently!");
                return false;
            }

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                // The lock is on the class, so the state check and the change to CONNECTING are
                // one step across all instances: of two calls at the same moment, one connects and
                // the other logs a skip.
                synchronized (MiuiGattPeripheral.class) {
                    if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.d(TAG, "connecting: " + mDevice.getAddress());
                        mConnectionState = BluetoothProfile.STATE_CONNECTING;
                        // The earlier client is closed before it is replaced; its late callbacks
                        // then fail the gatt != mGatt test in onConnectionStateChange.
                        if (mGatt != null) {
                            close();
                        }
                        // TRANSPORT_LE forces an LE link; isAutoConnect becomes connectGatt's
                        // autoConnect flag.
                        mGatt = mDevice.connectGatt(mContext, isAutoConnect, MiuiGattPeripheral.this, BluetoothDevice.TRANSPORT_LE);
                        return true;
                    } else {
                        Log.d(TAG, "connect: connecting or connected, skip!");
                    }
                }
            } else {
                Log.e(TAG, "connect: bluetooth is not enabled! ");
            }
        } catch (Exception e) {
            Log.e(TAG, "connected gatt failed!");
            e.printStackTrace();
        }
        return false;
    }

    // 一小时内最多允许连接 20 次
    private boolean checkConnectTimes() {
        Log.v(TAG, "checkConnectTimes: curConnectTimes = " + mConnectTimes);
        long curTime = System.currentTimeMillis();
        if (mConnectTimes == 0) {
            mConnectTimes = 1;
            mFirstConnectTime = curTime;
        } else {
            // The window uses System.currentTimeMillis, so changing the wall clock moves the
            // window.
            if ((curTime - mFirstConnectTime) < 3600000L) {
                if (mConnectTimes < 20) {
                    mConnectTimes += 1;
                } else {
                    return false;
                }
            } else {
                mConnectTimes = 1;
                mFirstConnectTime = curTime;
            }
        }
        return true;
    }

    /**
     * The state is set to disconnected first, even when there is no handle, so a later connect()
     * can go ahead. The handle is kept, so that the state callback still matches it and closes it.
     */
    public void disconnect() {
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        if (mGatt == null) {
            Log.e(TAG, "disconnect() mGatt already is null!");
            return;
        }
        try {
            mGatt.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "disconnect() Exception:" + e.toString());
        }
    }

    /**
     * Releases the client but leaves mGatt as it is; the callers that need it cleared (clear,
     * onConnectionStateChange) null it themselves.
     */
    public void close() {
        if (mGatt == null) {
            Log.e(TAG, "disconnect() mGatt already is null!");
            return;
        }
        try {
            mGatt.close();
        } catch (Exception e) {
            Log.e(TAG, "close() Exception:" + e.toString());
        }
    }

    /**
     * Finds the service and then the characteristic by UUID among the services already discovered
     * on mGatt, so discovery must have finished first. True only means the write was queued; its
     * result arrives in onCharacteristicWrite.
     */
    public boolean writeCharacteristic(BluetoothDevice device, String serviceUUID,
                                       String characteristicUUID, byte[] data) {
        if (mGatt == null) {
            mPeripheralCallback.onErrorCode(mDevice, 1, 4,
                    Constants.code2Msg(1, 4), null);
            Log.e(TAG, "writeCharacteristic() mGatt is null!");
            return false;
        }

        try {
            // A malformed UUID string makes UUID.fromString throw, which goes to the catch below
            // and is reported as onError(1, 2).
            UUID service = UUID.fromString(serviceUUID);
            UUID charac = UUID.fromString(characteristicUUID);

            BluetoothGattService gattService = mGatt.getService(service);
            if (gattService != null) {
                BluetoothGattCharacteristic character = gattService.getCharacteristic(charac);
                if (character != null) {
                    // The payload is stored on the characteristic object, and writeCharacteristic
                    // then sends that stored value.
                    character.setValue(data);
                    return mGatt.writeCharacteristic(character);
                }
            }
            // A missing service or characteristic is only logged, and the method returns false
            // with no callback.
            Log.e(TAG, "writeCharacteristic() not find BluetoothGattCharacteristic!");
        } catch (Exception e) {
            Log.e(TAG, "writeCharacteristic() Exception:" + e.toString());
            // Exceptions reach mCallback.onError only when a callback is set; otherwise the method
            // just returns false.
            if (mCallback == null) return false;
            try {
                mCallback.onError(1, 2, Constants.code2Msg(1, 2));

            } catch (Exception exception) {
                Log.e(TAG, "writeCharacteristic RemoteException: " + exception.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * 触发GATT回调，Interface回调onCharacteristicRead()
     */
    public boolean readCharacteristic(BluetoothDevice device, String serviceUUID,
                                      String characteristicUUID) {
        if (mGatt == null) {
            mPeripheralCallback.onErrorCode(mDevice, 1, 4,
                    Constants.code2Msg(1, 4), null);
            Log.e(TAG, "readCharacteristic() mGatt is null!");
            return false;
        }

        try {
            UUID service = UUID.fromString(serviceUUID);
            UUID charac = UUID.fromString(characteristicUUID);

            BluetoothGattService gattService = mGatt.getService(service);
            if (gattService != null) {
                BluetoothGattCharacteristic character = gattService.getCharacteristic(charac);
                if (character != null) {
                    return mGatt.readCharacteristic(character);
                }
            }
            Log.e(TAG, "writeCharacteristic() not find BluetoothGattCharacteristic!");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "readCharacteristic()  Exception: " + e.toString());
            if (mCallback == null) return false;
            try {
                mCallback.onError(1, 2, Constants.code2Msg(1, 2));

            } catch (Exception exception) {
                Log.e(TAG, "readCharacteristic RemoteException: " + exception.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * 触发GATT回调，Interface回调onDescriptorWrite()
     */
    public boolean writeDescriptor(BluetoothDevice device, String serviceUUID,
                                   String characteristicUUID, String descriptorUUID,
                                   byte[] data, int instanceId) {
        if (mGatt == null) {
            mPeripheralCallback.onErrorCode(mDevice, 1, 4,
                    Constants.code2Msg(1, 4), null);
            Log.e(TAG, "writeDescriptor() mGatt is null!");
            return false;
        }

        try {
            UUID service = UUID.fromString(serviceUUID);
            UUID charac = UUID.fromString(characteristicUUID);
            UUID descri = UUID.fromString(descriptorUUID);

            BluetoothGattService gattService = mGatt.getService(service);
            if (gattService != null) {
                BluetoothGattCharacteristic character = gattService.getCharacteristic(charac);
                if (character != null) {
                    BluetoothGattDescriptor descriptor = character.getDescriptor(descri);
                    if (descriptor != null) {
                        descriptor.setValue(data);
                        return mGatt.writeDescriptor(descriptor);
                    }
                }
            }
            Log.e(TAG, "writeDescriptor() not find BluetoothGattDescriptor!");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "writeDescriptor()  Exception: " + e.toString());
            if (mCallback == null) return false;
            try {
                mCallback.onError(1, 2, Constants.code2Msg(1, 2));
            } catch (Exception exception) {
                Log.e(TAG, "writeDescriptor RemoteException: " + exception.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * 触发GATT回调，Interface回调onDescriptorRead()
     */
    public boolean readDescriptor(BluetoothDevice device, String serviceUUID,
                                  String characteristicUUID, String descriptorUUID,
                                  int instanceId) {
        if (mGatt == null) {
            mPeripheralCallback.onErrorCode(mDevice, 1, 4,
                    Constants.code2Msg(1, 4), null);
            Log.e(TAG, "readDescriptor() mGatt is null!");
            return false;
        }

        try {
            UUID service = UUID.fromString(serviceUUID);
            UUID charac = UUID.fromString(characteristicUUID);
            UUID descri = UUID.fromString(descriptorUUID);

            BluetoothGattService gattService = mGatt.getService(service);
            if (gattService != null) {
                BluetoothGattCharacteristic character = gattService.getCharacteristic(charac);
                if (character != null) {
                    BluetoothGattDescriptor descriptor = character.getDescriptor(descri);
                    if (descriptor != null) {
                        return mGatt.readDescriptor(descriptor);
                    }
                }
            }
            Log.e(TAG, "readDescriptor() not find BluetoothGattDescriptor!");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "readDescriptor() Exception: " + e.toString());
            if (mCallback == null) return false;
            try {
                mCallback.onError(1, 2, Constants.code2Msg(1, 2));
            } catch (Exception exception) {
                Log.e(TAG, "readDescriptor RemoteException: " + exception.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * The negotiated size comes back in onMtuChanged. An exception here only returns false and,
     * unlike the UUID-based methods, calls no onError.
     */
    public boolean requestMTU(BluetoothDevice device, int mtu) {
        if (mGatt == null) {
            mPeripheralCallback.onErrorCode(mDevice, 1, 4,
                    Constants.code2Msg(1, 4), null);
            Log.e(TAG, "requestMTU() mGatt is null!");
            return false;
        }

        try {
            return mGatt.requestMtu(mtu);
        } catch (Exception e) {
            Log.e(TAG, "requestMtu Exception: " + e.toString());
            return false;
        }
    }

    /**
     * 触发 GATT 回调，Interface 回调onCharacteristicChanged()
     */
    public boolean setCharacteristicNotification(BluetoothDevice device, String serviceUUID,
                                                 String characteristicUUID, boolean enabled) {
        if (mGatt == null) {
            mPeripheralCallback.onErrorCode(mDevice, 1, 4,
                    Constants.code2Msg(1, 4), null);
            Log.e(TAG, "setCharacteristicNotification() mGatt is null!");
            return false;
        }

        try {
            UUID service = UUID.fromString(serviceUUID);
            UUID charac = UUID.fromString(characteristicUUID);

            BluetoothGattService gattService = mGatt.getService(service);
            if (gattService != null) {
                BluetoothGattCharacteristic character = gattService.getCharacteristic(charac);
                if (character != null) {
                    return mGatt.setCharacteristicNotification(character, enabled);
                }
            }
            Log.e(TAG, "setCharacteristicNotification() not find BluetoothGattCharacteristic!");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "setCharacteristicNotification() Exception: " + e.toString());
            if (mCallback == null) return false;
            try {
                mCallback.onError(1, 2, Constants.code2Msg(1, 2));
            } catch (Exception exception) {
                Log.e(TAG, "setCharacteristicNotification "
                        + "RemoteException: " + exception.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * 触发GATT回调，Interface回调onServicesDiscovered()
     */
    public void discoverServices() {
        if (mGatt == null) {
            mPeripheralCallback.onErrorCode(mDevice, 1, 4,
                    Constants.code2Msg(1, 4), null);
            Log.e(TAG, "discoverServices() mGatt is null!");
            return;
        }

        try {
            mGatt.discoverServices();
        } catch (Exception e) {
            Log.e(TAG, "discoverServices Exception: " + e.toString());
        }
    }

    /**
     * 触发GATT回调，Interface回调onReadRemoteRssi()
     */
    public boolean readRemoteRssi() {
        if (mGatt == null) {
            mPeripheralCallback.onErrorCode(mDevice, 1, 4,
                    Constants.code2Msg(1, 4), null);
            Log.e(TAG, "readRemoteRssi() mGatt is null!");
            return false;
        }

        try {
            return mGatt.readRemoteRssi();
        } catch (Exception e) {
            Log.e(TAG, "readRemoteRssi Exception: " + e.toString());
        }
        return false;
    }

    /**
     * 无需 GATT 回调，是 hide 类型接口
     */
    public boolean refresh() {
        if (mGatt == null) {
            mPeripheralCallback.onErrorCode(mDevice, 1, 4,
                    Constants.code2Msg(1, 4), null);
            Log.e(TAG, "refresh() mGatt is null!");
            return false;
        }

        try {
            Method localMethod = BluetoothGatt.class.getDeclaredMethod("refresh", (Class[]) null);
            localMethod.invoke(mGatt, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, "refresh Exception: " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Forces the disconnected state and reports a GATT_SUCCESS / STATE_DISCONNECTED event to the
     * listener. It neither closes nor nulls mGatt; the next connect() closes the old handle before
     * it opens a new one.
     */
    public void onBluetoothOff() {
        Log.d(TAG, "onBluetoothOff()");
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        if (mPeripheralCallback != null) {
            mPeripheralCallback.onConnectionState(mDevice,
                    BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED,
                    mCallback, mLastConnectTime);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int statusCode, int newState) {
        Log.d(TAG, "onConnectionStateChange() status = " + statusCode + " newState = " + newState);
        // After connect() replaces mGatt, or after mGatt has been nulled, any late event from an
        // earlier client no longer matches and is dropped here.
        if (gatt != mGatt) {
            Log.d(TAG, "onConnectionStateChange() ignore callback of a previous gatt client");
            return;
        }
        // The new state is copied even for failure statuses, so a failed attempt leaves the state
        // at whatever the stack reported.
        mConnectionState = newState;
        if (newState == BluetoothProfile.STATE_CONNECTED && statusCode == BluetoothGatt.GATT_SUCCESS) {
            mLastConnectTime = System.currentTimeMillis();
        }

        // The listener hears of the change before the cleanup below, and it must be set by now,
        // because this call has no null check.
        mPeripheralCallback.onConnectionState(mDevice, statusCode, newState,
                mCallback, mLastConnectTime);

        if (statusCode == BluetoothGatt.GATT_SUCCESS) {
            // After a clean disconnect the handle is closed and dropped, so the next connect()
            // builds a new one.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close();
                this.mGatt = null;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A successful connection gives later failures a fresh allowance of two retries.
                mReConnectCount = 0;

                // Connected, but no event callback is set, so the success is reported through
                // onErrorCode with a BaseData carrying the state and the connect time.
                if (mCallback == null) {
                    BaseData baseData = new BaseData(mDevice, statusCode, newState, null, null,
                            null, null, 0, 0, null, mLastConnectTime);
                    mPeripheralCallback.onErrorCode(mDevice, 2, 1,
                            Constants.code2Msg(2, 1), baseData);
                }
            }
        } else {
            // Every non-success status closes and drops the handle, whatever the new state is.
            close();
            this.mGatt = null;
            //重连
            if (statusCode == 133 && mReConnectCount < 2) {
                mReConnectCount++;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(500);
                        if (mPeripheralCallback != null) {
                            // The retry goes through every check in connect(), including the
                            // hourly limit, and uses autoConnect false.
                            connect(false);
                            Log.d(TAG, "reConnect for 133 Count = " + mReConnectCount);
                        }
                    }
                }).start();
            } else if ((statusCode == 8 || statusCode == 19) && mReConnectCount < 2) {
                mReConnectCount++;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 距离远，稍作休息
                        SystemClock.sleep(mReConnectCount * 2000);
                        if (mPeripheralCallback != null) {
                            connect(false);
                            Log.v(TAG, "reConnect for distance Count = " + mReConnectCount);
                        } else {
                            Log.d(TAG, "run: reConnect interrupted!");
                        }
                    }
                }).start();
            }
        }
    }


    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic characteristic,
                                           int statusCode) {
        // The UUIDs are turned into strings for the callback interfaces, and the value is read
        // from the characteristic object that the stack filled.
        String service = characteristic.getService().getUuid().toString();
        String character = characteristic.getUuid().toString();
        byte[] data = characteristic.getValue();

        // With no event callback, the read is reported as onErrorCode type 2 code 2, and the
        // BaseData carries the status, the UUIDs and the value. Each callback below uses its own
        // second code, 1 through 9, so the listener can tell the events apart.
        if (mCallback == null) {
            BaseData baseData = new BaseData(mDevice, statusCode, 0, service, character, null,
                    null, 0, 0, data, mLastConnectTime);
            mPeripheralCallback.onErrorCode(mDevice, 2, 2,
                    Constants.code2Msg(2, 2), baseData);
            return;
        }
        // A failure inside mCallback is only logged; nothing is retried or reported elsewhere.
        try {
            mCallback.onCharacteristicRead(mDevice, service, character, statusCode, data);
        } catch (Exception e) {
            Log.e(TAG, "onCharacteristicRead remote error!");
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic,
                                            int statusCode) {
        // Unlike the read, the written bytes are not passed on, only the UUIDs and the status.
        String service = characteristic.getService().getUuid().toString();
        String character = characteristic.getUuid().toString();
        if (mCallback == null) {
            BaseData baseData = new BaseData(mDevice, statusCode, 0, service, character, null,
                    null, 0, 0, null, mLastConnectTime);
            mPeripheralCallback.onErrorCode(mDevice, 2, 3,
                    Constants.code2Msg(2, 3), baseData);
            return;
        }
        try {
            mCallback.onCharacteristicWrite(mDevice, service, character, statusCode);
        } catch (Exception e) {
            Log.e(TAG, "onCharacteristicWrite remote error!");
        }
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                       int statusCode) {
        // Only the descriptor's location and the status go out; the descriptor's value is not
        // passed to either callback.
        String ser = descriptor.getCharacteristic().getService().getUuid().toString();
        String cha = descriptor.getCharacteristic().getUuid().toString();
        String des = descriptor.getUuid().toString();
        if (mCallback == null) {
            BaseData baseData = new BaseData(mDevice, statusCode, 0, ser, cha, des, null, 0, 0,
                    null, mLastConnectTime);
            mPeripheralCallback.onErrorCode(mDevice, 2, 4,
                    Constants.code2Msg(2, 4), baseData);
            return;
        }
        try {
            mCallback.onDescriptorRead(mDevice, ser, cha, des, statusCode);
        } catch (Exception e) {
            Log.e(TAG, "onDescriptorRead remote error!");
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                        int statusCode) {
        // Reported as code 5 when no event callback is set, with the same fields as
        // onDescriptorRead.
        String ser = descriptor.getCharacteristic().getService().getUuid().toString();
        String cha = descriptor.getCharacteristic().getUuid().toString();
        String des = descriptor.getUuid().toString();
        if (mCallback == null) {
            BaseData baseData = new BaseData(mDevice, statusCode, 0, ser, cha, des, null, 0, 0,
                    null, mLastConnectTime);
            mPeripheralCallback.onErrorCode(mDevice, 2, 5,
                    Constants.code2Msg(2, 5), baseData);
            return;
        }
        try {
            mCallback.onDescriptorWrite(mDevice, ser, cha, des, statusCode);
        } catch (Exception e) {
            Log.e(TAG, "onDescriptorWrite remote error!");
        }
    }

    /**
     * 使用 requestMTU() 后调用
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int statusCode) {
        Log.v(TAG, "onMtuChanged() status = " + statusCode);
        // The mtu goes in the eighth BaseData argument, a slot the other callbacks fill with 0.
        if (mCallback == null) {
            BaseData baseData = new BaseData(mDevice, statusCode, 0, null, null, null, null, mtu,
                    0, null, mLastConnectTime);
            mPeripheralCallback.onErrorCode(mDevice, 2, 6,
                    Constants.code2Msg(2, 6), baseData);
            return;
        }
        try {
            mCallback.onMtuChanged(mDevice, mtu, statusCode);
        } catch (Exception e) {
            Log.e(TAG, "onMtuChanged remote error!");
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int statusCode) {
        Log.v(TAG, "onServicesDiscovered() status = " + statusCode);
        // The full list of discovered services is taken from the gatt and handed on, both in the
        // fallback and in the normal path.
        if (mCallback == null) {
            BaseData baseData = new BaseData(mDevice, statusCode, 0, null, null, null,
                    gatt.getServices(), 0, 0, null, mLastConnectTime);
            mPeripheralCallback.onErrorCode(mDevice, 2, 7,
                    Constants.code2Msg(2, 7), baseData);
            return;
        }
        try {
            mCallback.onServicesDiscovered(mDevice, gatt.getServices(), statusCode);
        } catch (Exception e) {
            Log.e(TAG, "onServicesDiscovered remote error!");
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        String ser = characteristic.getService().getUuid().toString();
        String cha = characteristic.getUuid().toString();
        byte[] dat = characteristic.getValue();
        if (mCallback == null) {
            // This callback has no status, so 0 is passed in the status slot; the payload is the
            // characteristic's current value.
            BaseData baseData = new BaseData(mDevice, 0, 0, ser, cha, null, null, 0,
                    0, dat, mLastConnectTime);
            mPeripheralCallback.onErrorCode(mDevice, 2, 8,
                    Constants.code2Msg(2, 8), baseData);
            return;
        }
        try {
            mCallback.onCharacteristicChanged(mDevice, ser, cha, dat);
        } catch (Exception e) {
            Log.e(TAG, "onCharacteristicChanged remote error!");
        }
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int statusCode) {
        Log.v(TAG, "onReadRemoteRssi() status = " + statusCode);
        if (mCallback == null) {
            // The rssi goes in the ninth BaseData argument, and the status is not forwarded to
            // mCallback.
            BaseData baseData = new BaseData(mDevice, statusCode, 0, null, null, null, null, 0,
                    rssi, null, mLastConnectTime);
            mPeripheralCallback.onErrorCode(mDevice, 2, 9,
                    Constants.code2Msg(2, 9), baseData);
            return;
        }
        try {
            mCallback.onReadRemoteRssi(mDevice, rssi);
        } catch (Exception e) {
            Log.e(TAG, "onReadRemoteRssi remote error!");
        }
    }

    /**
     * 连接参数更新回调
     */
    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout,
                                    int statusCode) {
        Log.v(TAG, "onConnectionUpdated() status = " + statusCode);
        // Unlike the other callbacks, this one has no onErrorCode fallback; when mCallback is
        // null, the parameters are only logged.
        if (mCallback == null) {
            Log.i(TAG, "onConnectionUpdated() callback null:" +
                    "  interval = " + interval
                    + " latency = " + latency
                    + "timeout = " + timeout);
            return;
        }
        try {
            mCallback.onConnectionUpdated(mDevice, interval, latency, timeout, statusCode);
        } catch (Exception e) {
            Log.e(TAG, "onConnectionUpdated remote error!");
        }
    }

    /**
     * onConnectionState is given the current mCallback and the last connect time along with each
     * state. onErrorCode carries both real errors and, when mCallback is null, every forwarded
     * GATT event.
     */
    public interface IPeripheralConnectionCallback {
        void onConnectionState(BluetoothDevice device, int statusCode, int newState,
                               IPCServiceEventCallback callback, long lastConnectTime);

        /**
         * @param device         蓝牙设备
         * @param errorType      错误类型
         * @param bleStatusCode  错误类型对应的码值
         * @param bleErrorString 码值对应的文案
         * @param baseData       回调数据
         */
        void onErrorCode(BluetoothDevice device, int errorType, int bleStatusCode,
                         String bleErrorString, BaseData baseData);
    }
}
