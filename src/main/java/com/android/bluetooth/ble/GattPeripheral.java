/*
 * Wraps one remote BLE device, chosen by its address. It opens or reuses a BluetoothGatt link and
 * tracks its state through DISCONNECTED, CONNECTING, CONNECTED and READY. Characteristic reads,
 * writes and notification changes go through base-class helpers, and reads and writes are refused
 * unless the state is READY. Stack callbacks feed the handle* methods, which change mState under
 * mLock and then report in two ways: they post a delayed ConnectionStateNotifier on a
 * per-peripheral HandlerThread, and they call an optional GattPeripheralListener. Remote clients,
 * weakly held ConnectionStateListeners, per-characteristic NotificationListeners and lazily
 * created BleProperty objects are kept in separate collections. quitThread closes the link, clears
 * these and ends the thread, and it runs automatically when the last client unregisters.
 */
package com.android.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unlock.BleProperty;
import unlock.PropertyFactory;
import miui.bluetooth.ble.IBluetoothMiBleCallback;

public class GattPeripheral extends GattCallbackBase {
    /**
     * Descriptor that setNotification writes to switch notifications or indications on and off at
     * the remote; it is the standard client characteristic configuration descriptor.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Static, so it is shared by every peripheral in the process. setFeatureFlags sets it from bit
     * 0, and the constructor turns it on when UnlockHelper.isNewUuidDevice holds for its address.
     * refreshGattCache does nothing while it is false.
     */
    private static boolean sFeatureEnabled;
    private static boolean sFeatureExtra;
    /**
     * Overwritten by each constructor with BluetoothAdapter.getDefaultAdapter(); connect reads the
     * radio state from it.
     */
    private static BluetoothAdapter sBluetoothAdapter = null;

    static {
        GattPeripheral.sFeatureEnabled = false;
        GattPeripheral.sFeatureExtra = false;
    }

    private final String mAddress;
    private boolean mAutoConnect;
    private FileOutputStream mFileOutput;
    private FileLock mFileLock;
    /**
     * Remote clients keyed by ParcelUuid and guarded by their own monitor; removing the last one
     * through unregisterClient shuts the peripheral down.
     */
    private HashMap mClients;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private boolean mInitialized;
    private GattPeripheralListener mListener;
    /**
     * BleProperty objects keyed by property id, created on demand by getOrCreateCallback, guarded
     * by their own monitor and emptied by reset.
     */
    private SparseArray mCallbacks;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private final Context mContext;
    /**
     * Guards mState, mInitialized and most assignments of mGatt. Java monitors are reentrant, so
     * connect may call startThread while already holding it.
     */
    private final Object mLock = new Object();
    /**
     * Maps a CharacteristicKey to its list of NotificationListener. unregisterNotification removes
     * a key once its list empties, and resubscribeAll walks the keys.
     */
    private final Map mNotificationListeners = new HashMap();
    /**
     * Weak references, so a listener that nothing else holds can be collected and then silently
     * stops receiving states.
     */
    private final List<WeakReference<ConnectionStateListener>> mObservers = new LinkedList<>();
    /**
     * The state notification still waiting on the handler; notifyConnectionState cancels it before
     * posting a new one.
     */
    private Runnable mPendingStateRunnable;
    /**
     * Incremented by every connect call and reset to 0 by handleConnected or resetReconnectCount,
     * so it counts attempts since the last successful link.
     */
    private int mReconnectCount;
    private GattPeripheral.STATE mState = GattPeripheral.STATE.DISCONNECTED;

    /**
     * Resolves the BluetoothDevice for the address once, so mDevice stays the same for the
     * object's life. The handler thread is started last, so post works as soon as construction
     * returns.
     */
    public GattPeripheral(Context context, String address) {
        mContext = context;
        this.mPendingStateRunnable = null;
        this.mGatt = null;
        GattPeripheral.sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mClients = new HashMap();
        this.mCallbacks = new SparseArray();
        this.mFileLock = null;
        this.mFileOutput = null;
        this.mAutoConnect = true;
        this.mReconnectCount = 0;
        this.mInitialized = false;
        this.mAddress = address;
        this.mDevice = GattPeripheral.sBluetoothAdapter.getRemoteDevice(address);
        if(UnlockHelper.isNewUuidDevice(context, address)) {
            GattPeripheral.sFeatureEnabled = true;
        }
        this.startThread();
    }

    /**
     * Bit 0 sets sFeatureEnabled and bit 1 sets sFeatureExtra for all instances; e.g. 3 turns both
     * on, and 2 gives enabled=false, extra=true. Higher bits are ignored.
     */
    public static final void setFeatureFlags(int featureFlags) {
        GattPeripheral.sFeatureEnabled = (featureFlags & 1) > 0;
        GattPeripheral.sFeatureExtra = (featureFlags & 2) > 0;
    }

    /**
     * Package-level accessors return the live collections and device, so callers must take the
     * same monitors this class uses.
     */
    static HashMap<ParcelUuid, IBluetoothMiBleCallback> getClientMap(GattPeripheral peripheral) {
        return peripheral.mClients;
    }

    static List<WeakReference<ConnectionStateListener>> getObservers(GattPeripheral peripheral) {
        return peripheral.mObservers;
    }

    static BluetoothDevice getDevice(GattPeripheral peripheral) {
        return peripheral.mDevice;
    }

    /**
     * Works in two steps: setCharacteristicNotification switches the local stack, then a zero
     * status from writeDescriptorAndWait on the configuration descriptor counts as success at the
     * remote. A false local result or a missing descriptor returns false without any write.
     */
    private boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGatt gatt = this.mGatt;
        boolean result = false;
        if(gatt != null) {
            result = gatt.setCharacteristicNotification(characteristic, enabled);
            if(result) {
                BluetoothGattDescriptor desc = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                if(desc == null) {
                    return false;
                }

                // Disabling writes the disable value whatever the characteristic's properties are.
                if(!enabled) {
                    return this.writeDescriptorAndWait(this.mGatt, desc, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == 0;
                }

                // 16 and 32 are PROPERTY_NOTIFY and PROPERTY_INDICATE. Notification wins when both
                // are set, and when neither is set the method returns the local true result
                // without writing the descriptor.
                if((characteristic.getProperties() & 16) > 0) {
                    return this.writeDescriptorAndWait(this.mGatt, desc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == 0;
                }

                if((characteristic.getProperties() & 32) > 0) {
                    return this.writeDescriptorAndWait(this.mGatt, desc, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) == 0;
                }
            }
        }

        return result;
    }


    /**
     * Lookups build a fresh key on each call, so they find a list only if CharacteristicKey
     * equality compares both UUIDs. Including the service keeps equal characteristic UUIDs in
     * different services apart.
     */
    private CharacteristicKey toKey(BluetoothGattCharacteristic characteristic) {
        return new CharacteristicKey(characteristic.getService().getUuid(), characteristic.getUuid());
    }

    /**
     * Coalesces rapid changes: any notification still waiting is cancelled and the new value is
     * posted 100 ms later, so only the last state in a burst reaches observers. Example: CONNECTED
     * (2) then READY (4) 30 ms apart delivers just 4.
     */
    private void notifyConnectionState(int stateValue) {
        Log.d("GattPeripheral", "notifyConnectionState: " + stateValue);
        Runnable pending = null;
        if(this.mPendingStateRunnable != null) {
            pending = this.mPendingStateRunnable;
            this.mPendingStateRunnable = null;
            this.removeCallback(pending);
        }

        this.mPendingStateRunnable = new ConnectionStateNotifier(this, stateValue);
        this.postDelayed(this.mPendingStateRunnable, 100);
    }

    /**
     * Re-enables notifications for every characteristic that still has listeners, looking each one
     * up again in the current mGatt. It stops when mGatt is null, skips services or
     * characteristics the link no longer has, and ignores each setNotification result.
     */
    private void resubscribeAll() {
        Iterator iterator = this.mNotificationListeners.keySet().iterator();
        while(iterator.hasNext()) {
            CharacteristicKey key = (CharacteristicKey)iterator.next();
            BluetoothGattService service = null;
            BluetoothGattCharacteristic characteristic = null;
            if(this.mGatt == null) {
                break;
            }

            service = this.mGatt.getService(key.serviceUuid);
            if(service == null) {
                continue;
            }

            characteristic = service.getCharacteristic(key.characteristicUuid);
            if(characteristic == null) {
                continue;
            }

            this.setNotification(characteristic, true);
        }
    }
    /**
     * Also resets mReconnectCount, so the next connect counts from 1.
     */
    private void handleConnected() {
        Log.d("GattPeripheral", "GattCB_onConnected");
        synchronized (mLock) {
            mState = GattPeripheral.STATE.CONNECTED;
            notifyConnectionState(mState.getValue());
        }

        // The listener is called outside mLock, after the new state has been queued.
        if (this.mListener != null) {
            this.mListener.onServicesReady(this);
        }

        this.mReconnectCount = 0;
    }

    private void handleDisconnected() {
        synchronized (mLock) {
            mState = GattPeripheral.STATE.DISCONNECTED;
            notifyConnectionState(mState.getValue());
        }

        if (this.mListener != null) {
            this.mListener.onAdvertisingStopped(this);
        }
    }

    /**
     * Unlike handleDisconnected, passes the raw GATT status to the listener's
     * onConnectionStateChanged.
     */
    private void handleConnectionFailed(int status) {
        GattPeripheral.STATE state;
        synchronized (mLock) {
            state = this.mState = GattPeripheral.STATE.DISCONNECTED;
        }
        notifyConnectionState(state.getValue());

        if (this.mListener != null) {
            this.mListener.onConnectionStateChanged(this, status);
        }
    }

    /**
     * Only a CONNECTED peripheral can move to READY; a success reported in any other state is
     * turned into failure. The state is posted only when success was reported, and the listener's
     * onBondStateChanged always gets the final flag.
     */
    private void handleServicesDiscovered(boolean success) {
        Log.d("GattPeripheral", "GattCB_onServiceDiscovered() " + success);
        if (success) {
            synchronized (mLock) {
                if (mState == GattPeripheral.STATE.CONNECTED) {
                    this.mState = GattPeripheral.STATE.READY;
                } else {
                    Log.e("GattPeripheral", "State error, not connected yet: " + this.mState);
                    success = false;
                }
            }
            notifyConnectionState(this.mState.getValue());
        }

        if (this.mListener != null) {
            this.mListener.onBondStateChanged(this, success);
        }
    }

    /**
     * Static entry points that route other classes in the package to the private handlers.
     */
    static void onConnectedFrom(GattPeripheral peripheral) {
        peripheral.handleConnected();
    }

    static void onDisconnectedFrom(GattPeripheral peripheral) {
        peripheral.handleDisconnected();
    }

    static void onServicesDiscoveredFrom(GattPeripheral peripheral, boolean success) {
        peripheral.handleServicesDiscovered(success);
    }

    /**
     * Returns true without doing anything while sFeatureEnabled is off. Otherwise it looks up
     * BluetoothGatt's refresh() by reflection and invokes it, and any exception gives false.
     */
    private static boolean refreshGattCache(BluetoothGatt gatt) {
        if (!sFeatureEnabled) {
            Log.e("GattPeripheral", "error " + sFeatureEnabled);
            return true;
        }

        if (gatt == null) {
            Log.e("GattPeripheral", "error " + gatt);
            return false;
        }

        try {
            Method method = BluetoothGatt.class.getDeclaredMethod("refresh", new Class[0]);
            method.invoke(gatt, new Object[0]);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The thread is started again first because the failure paths report by posting tasks to the
     * handler. Every call counts as an attempt in mReconnectCount before any check runs.
     */
    public boolean connect(boolean autoConnect) {
        boolean success = true;
        synchronized (mLock) {
            if (!mInitialized) {
                startThread();
                mInitialized = true;
            }
        }

        mReconnectCount++;
        mAutoConnect = autoConnect;

        // Bluetooth off or no device both post ClientConnectFailedTask and return false, leaving
        // the state unchanged.
        int bluetoothState = sBluetoothAdapter.getState();
        if (bluetoothState != BluetoothAdapter.STATE_ON) {
            Log.e("GattPeripheral", "Bluetooth is off!");
            post(new ClientConnectFailedTask(this));
            return false;
        }

        if (mDevice == null) {
            Log.e("GattPeripheral", "BluetoothDevice is null");
            post(new ClientConnectFailedTask(this));
            return false;
        }

        if (mDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
            Log.w("GattPeripheral", "DEVICE TYPE: UNKNOWN (BLUETOOTH OFF?)");
        }

        // An existing CONNECTED or READY link is reported through AlreadyConnectedTask and counts
        // as success.
        boolean connected = isReady();
        if (connected) {
            Log.d("GattPeripheral", "Already connected, skip");
            post(new AlreadyConnectedTask(this));
            return true;
        }

        synchronized (mLock) {
            if (mState != GattPeripheral.STATE.DISCONNECTED) {
                Log.e("GattPeripheral", "CONNECTION ABORTED, REASON: ILLEGAL STATE (" + this.mState + ")");
            }
            // CONNECTING is set whatever the previous state was; the check above only logs.
            this.mState = GattPeripheral.STATE.CONNECTING;
        }

        // The argument is only stored in mAutoConnect; connectGatt is always called with false.
        // Devices matched by UnlockHelper.isMiWearOs use the BR/EDR transport, and all others use
        // the default.
        if (mGatt == null) {
            Log.d("GattPeripheral", "connectGatt");
            synchronized (mLock) {
                if (UnlockHelper.isMiWearOs(mContext, mDevice.getAddress())) {
                    Log.d("GattPeripheral", "connectGatt wear os");
                    mGatt = mDevice.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_BREDR);
                } else {
                    Log.d("GattPeripheral", "connectGatt not wear os");
                    mGatt = mDevice.connectGatt(mContext, false, this);
                }

                // Success here only means a handle was returned; the real link result arrives
                // later in onConnectionStateChange.
                success = mGatt != null;
            }

            if (!success) {
                Log.e("GattPeripheral", "connectGatt() return error");
            }
        } else {
            // Reuses the existing handle: a declared connect(boolean) found by reflection is
            // called with true, and any reflection failure falls back to the public connect().
            Log.d("GattPeripheral", "clientConnect");
            try {
                Log.d("GattPeripheral", "m_Gatt.connect(true)");
                Method method = mGatt.getClass().getDeclaredMethod("connect", boolean.class);
                success = (Boolean) method.invoke(mGatt, Boolean.TRUE);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("GattPeripheral", "m_Gatt.connect()");
                success = mGatt.connect();
            }

            if (!success) {
                Log.e("GattPeripheral", "__clientConnect return false");
                post(new ClientConnectFailedTask(this));
            }
        }

        // Runs on every path that reaches here, including failure. With the feature on and mGatt
        // null it only logs and returns false, and that result is ignored.
        refreshGattCache(mGatt);
        return success;
    }

    /**
     * Only a failure to start is reported here, by posting DiscoverServicesFailedTask; a discovery
     * that starts finishes in onServicesDiscovered.
     */
    public void discoverServices2() {
        synchronized (mLock) {
            Log.d("GattPeripheral", "discoverServices()" + mState);
        }

        if (mGatt == null || !mGatt.discoverServices()) {
            Log.e("GattPeripheral", "Gatt discoverServices() error!");
            mHandler.post(new DiscoverServicesFailedTask(this));
        }
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = getService(serviceUuid);
        if (service == null) {
            return null;
        }

        return service.getCharacteristic(characteristicUuid);
    }

    public Context getContext() {
        return this.mContext;
    }

    final BluetoothDevice getDevice() {
        return this.mDevice;
    }

    public final String getAddress() {
        return mAddress;
    }

    public BluetoothGattService getService(UUID serviceUuid) {
        if (mGatt == null) {
            return null;
        }

        return mGatt.getService(serviceUuid);
    }

    /**
     * Creates at most one BleProperty per id: the lookup and the insert happen under the
     * mCallbacks monitor, so concurrent callers get the same instance.
     */
    public BleProperty getOrCreateCallback(int propertyId) {
        synchronized (mCallbacks) {
            BleProperty property = (BleProperty) mCallbacks.get(propertyId);
            if (property == null) {
                property = PropertyFactory.createProperty(this, propertyId);
                mCallbacks.put(propertyId, property);
                return property;
            }

            return property;
        }
    }

    int getReconnectCount() {
        return mReconnectCount;
    }

    public GattPeripheral.STATE getState() {
        synchronized (mLock) {
            return mState;
        }
    }

    boolean hasClients() {
        synchronized (mClients) {
            return !mClients.isEmpty();
        }
    }

    /**
     * Always reports true; individual setNotification failures are not surfaced.
     */
    protected boolean restoreNotifications() {
        resubscribeAll();
        return true;
    }

    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    public boolean hasCallback(int propertyId) {
        synchronized (mCallbacks) {
            return mCallbacks.get(propertyId) != null;
        }
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        mHandler.postDelayed(runnable, delay);
    }

    /**
     * Returns null when the state is not READY or when readCharacteristicAndWait gives a nonzero
     * status; after a zero status it returns characteristic.getValue().
     */
    public final byte[] readCharacteristic(BluetoothGattCharacteristic characteristic) {
        Log.d("GattPeripheral", "read characteristic: " + characteristic.getUuid());
        synchronized (mLock) {
            if (mState != GattPeripheral.STATE.READY) {
                Log.w("GattPeripheral", "device is not connected ready!");
                return null;
            }
        }

        if (readCharacteristicAndWait(mGatt, characteristic) == 0) {
            return characteristic.getValue();
        }

        Log.w("GattPeripheral", "read characteristic error");
        return null;
    }

    public final byte[] readCharacteristicByUuid(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            Log.d("GattPeripheral", "No such characteristic: " + serviceUuid + "|" + characteristicUuid);
            return null;
        }

        return readCharacteristic(characteristic);
    }

    /**
     * Synchronized on this rather than mLock, so it only serializes RSSI reads with each other.
     */
    public final synchronized int readRssi() {
        return readRssi(mGatt);
    }

    public boolean refreshCache() {
        if (mGatt != null) {
            return refreshGattCache(mGatt);
        }

        Log.e("GattPeripheral", " m_Gatt is null ");
        return false;
    }

    /**
     * Replaces any callback already registered under the same ParcelUuid, then sends that client
     * the current state value at once. A RemoteException is logged, and the method still returns
     * true.
     */
    public boolean registerClient(ParcelUuid clientUuid, IBluetoothMiBleCallback callback) {
        synchronized (mClients) {
            mClients.put(clientUuid, callback);
        }

        Log.d("GattPeripheral", "registerClient: " + clientUuid);
        try {
            synchronized (mLock) {
                callback.onConnectionState(clientUuid, mState.getValue());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e("GattPeripheral", "callback.onConnectionState() error");
        }

        return true;
    }

    /**
     * Registers each listener instance at most once, compared by identity among still-live
     * references. It always reports the current state to the listener straight away, even when the
     * listener was already registered.
     */
    public void addConnectionListener(ConnectionStateListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mObservers) {
            boolean exists = false;
            for (WeakReference<ConnectionStateListener> ref : mObservers) {
                ConnectionStateListener existing = ref.get();
                if (existing == listener) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                mObservers.add(new WeakReference<>(listener));
            }
        }

        listener.onConnectionStateChanged(mDevice, mState.getValue());
    }

    /**
     * The descriptor is written only when the first listener joins an empty list; e.g. registering
     * A enables notifications, and registering B afterwards just appends and returns true. Null
     * arguments return false.
     */
    public final boolean registerNotification2(BluetoothGattCharacteristic characteristic, NotificationListener listener) {
        if ((listener == null) || (characteristic == null)) {
            return false;
        }

        Log.d("GattPeripheral", "registerNotification():" + characteristic.getUuid());
        List listeners = (List) mNotificationListeners.get(toKey(characteristic));
        if (listeners == null) {
            listeners = new LinkedList();
            mNotificationListeners.put(toKey(characteristic), listeners);
        }

        // Captured before the add, because after it the list can never be empty.
        boolean needEnabled = listeners.isEmpty();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        if (needEnabled && !listeners.isEmpty()) {
            return setNotification(characteristic, true);
        }

        return true;
    }

    public final boolean registerNotificationByUuid(UUID serviceUuid, UUID characteristicUuid, NotificationListener listener) {
        return this.registerNotification2(this.getCharacteristic(serviceUuid, characteristicUuid), listener);
    }

    /**
     * Drops every queued handler task, including a pending state notification. It also forgets all
     * observers and cleans up and discards every BleProperty.
     */
    @Override
    protected void reset() {
        super.reset();
        mHandler.removeCallbacksAndMessages(null);
        synchronized (mObservers) {
            mObservers.clear();
        }

        synchronized (mCallbacks) {
            int size = mCallbacks.size();
            for (int i = 0; i < size; i++) {
                BleProperty property = (BleProperty) mCallbacks.valueAt(i);
                if (property != null) {
                    property.cleanup();
                }
            }

            mCallbacks.clear();
        }
    }

    public void removeCallback(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Returns at once if the peripheral is already shut down. Otherwise it disconnects and closes
     * the link under mLock, so the next connect creates a new BluetoothGatt. It then queues the
     * DISCONNECTED state, turns off mAutoConnect, resets and quits the looper.
     */
    @Override
    public final void quitThread() {
        Log.d("GattPeripheral", "close()");
        GattPeripheral.STATE state;
        synchronized (mLock) {
            if (!mInitialized) {
                Log.d("GattPeripheral", "already closed");
                return;
            }

            mInitialized = false;
            state = mState = GattPeripheral.STATE.DISCONNECTED;
            if (mGatt != null) {
                mGatt.disconnect();
                mGatt.close();
                mGatt = null;
            }
        }

        super.quitThread();
        Handler handler = mHandler;
        notifyConnectionState(state.getValue());
        mAutoConnect = false;
        reset();

        // Quitting the looper ends the HandlerThread; a later connect calls startThread, which
        // builds a new thread and handler.
        handler.getLooper().quit();
    }

    void resetReconnectCount() {
        mReconnectCount = 0;
    }

    /**
     * CONNECTED counts as ready here, although characteristic reads and writes require READY.
     */
    @Override
    protected boolean isReady() {
        synchronized (mLock) {
            return (mState == GattPeripheral.STATE.CONNECTED) || (mState == GattPeripheral.STATE.READY);
        }
    }

    /**
     * Two peripherals for the same address are equal even if their state or link differs.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = obj instanceof GattPeripheral;
        if (!result) {
            return false;
        }

        GattPeripheral peripheral = (GattPeripheral) obj;
        return this.mAddress.equals(peripheral.getAddress());
    }

    public void setListener(GattPeripheralListener listener) {
        this.mListener = listener;
    }

    /**
     * Creates the handler thread, named after the address, only when the peripheral is not
     * initialized; the constructor calls it, and so does connect after quitThread.
     */
    @Override
    protected void startThread() {
        synchronized (mLock) {
            if (!mInitialized) {
                super.startThread();
                mHandlerThread = new HandlerThread("GattPeripheral" + mAddress);
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());
                mInitialized = true;
            }
        }
    }

    /**
     * Also removes the client from every cached BleProperty. When it was the last client, it shuts
     * everything down through quitThread while still holding the mClients monitor. Unknown ids are
     * ignored, and it returns true in every case.
     */
    public boolean unregisterClient(ParcelUuid clientUuid) {
        boolean result = true;
        Log.d("GattPeripheral", "unregisterClient: " + clientUuid);
        synchronized (mClients) {
            if (mClients.containsKey(clientUuid)) {
                mClients.remove(clientUuid);
                synchronized (mCallbacks) {
                    int size = mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        BleProperty property = (BleProperty) mCallbacks.valueAt(i);
                        if (property != null) {
                            property.removeCallback(clientUuid);
                        }
                    }
                }

                if (mClients.isEmpty()) {
                    quitThread();
                }
            }
        }

        return result;
    }

    /**
     * Removes only the first live reference to this exact instance; references whose listener was
     * collected stay in the list.
     */
    public void removeConnectionListener(ConnectionStateListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mObservers) {
            Iterator<WeakReference<ConnectionStateListener>> iterator = mObservers.iterator();
            while (iterator.hasNext()) {
                WeakReference<ConnectionStateListener> ref = iterator.next();
                ConnectionStateListener existing = ref.get();
                if (existing == listener) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * Returns true when the listener was not registered or others remain. Once the last listener
     * leaves, the key is dropped and it returns false, writing the disable descriptor only if
     * READY.
     */
    public final boolean unregisterNotification(BluetoothGattCharacteristic characteristic, NotificationListener listener) {
        if (characteristic == null) {
            return false;
        }

        List list = (List) mNotificationListeners.get(toKey(characteristic));
        if (list == null || !list.contains(listener)) {
            return true;
        }

        list.remove(listener);
        if (list.size() > 0) {
            return true;
        }

        mNotificationListeners.remove(toKey(characteristic));
        synchronized (mLock) {
            if (mState != GattPeripheral.STATE.READY) {
                return false;
            }
        }

        setNotification(characteristic, false);
        return false;
    }

    public final boolean unregisterNotificationByUuid(UUID serviceUuid, UUID characteristicUuid, NotificationListener listener) {
        return unregisterNotification(getCharacteristic(serviceUuid, characteristicUuid), listener);
    }

    /**
     * characteristic must be non-null because the first log line dereferences it. A null value or
     * a state other than READY returns false without writing.
     */
    public final boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        boolean result = false;
        Log.d("GattPeripheral", "write characteristic: " + characteristic.getUuid());
        if (value == null) {
            return false;
        }

        synchronized (mLock) {
            if (mState != GattPeripheral.STATE.READY) {
                return false;
            }
        }

        if (writeCharacteristicAndWait(mGatt, characteristic, value) == 0) {
            result = true;
        }

        return result;
    }

    public final boolean writeCharacteristicByUuid(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            Log.w("GattPeripheral", "no characteristic: " + characteristicUuid);
            return false;
        }

        return writeCharacteristic(characteristic, value);
    }

    /**
     * Unlike writeCharacteristic, uses writeCharacteristicNow and compares its status with
     * GATT_SUCCESS.
     */
    public final boolean writeCharacteristicAsync(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        boolean result = false;
        if (value == null) {
            Log.w("GattPeripheral", "invalid value to write.");
            return false;
        }

        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            Log.w("GattPeripheral", "no characteristic: " + characteristicUuid);
            return false;
        }

        Log.d("GattPeripheral", "write characteristic async: " + characteristic.getUuid());
        synchronized (mLock) {
            if (mState != GattPeripheral.STATE.READY) {
                Log.w("GattPeripheral", "device is not ready.");
                return false;
            }
        }

        int status = writeCharacteristicNow(mGatt, characteristic, value);
        // Retries only for the alert notification service, compared by reference, and only on
        // status 65282. The first retry waits 1500 ms and the second another 3000 ms, so the
        // caller's thread may sleep 4.5 s across up to three attempts.
        if (status == 65282) {
            if (GattUuids.alertNotificationService == serviceUuid) {
                Log.w("GattPeripheral", "write ANS property to miband failed, retry to write it again.");

                try {
                    Thread.sleep(1500);
                    status = writeCharacteristicNow(mGatt, characteristic, value);
                    if (status == 65282) {
                        Log.w("GattPeripheral", "ANS writting retry failed, retry for the second time!");
                        Thread.sleep(3000);
                        status = writeCharacteristicNow(mGatt, characteristic, value);
                    }
                } catch (InterruptedException e) {
                    Log.e("GattPeripheral", "error happens when do writeAsync: " + e);
                    return false;
                }
            }
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            result = true;
        }

        return result;
    }

    /**
     * Each listener registered for this service and characteristic pair receives the same value
     * array, in registration order.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        CharacteristicKey key = toKey(characteristic);
        Log.d("GattPeripheral", "onCharacteristicChanged: uuid=" + characteristic.getUuid() + " value=" + new String(value));
        List listeners = (List) mNotificationListeners.get(key);

        if (listeners != null) {
            Iterator<NotificationListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onValueChanged(value);
            }
        }
    }

    /**
     * The handle is recorded first, so mGatt tracks whichever BluetoothGatt the stack reports.
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d("GattPeripheral", "onConnectionStateChange: status = " + status + " newState = " + newState);
        synchronized (mLock) {
            mGatt = gatt;
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    synchronized (mLock) {
                        // A duplicate CONNECTED report is ignored, but one that arrives while
                        // READY sets CONNECTED again.
                        if (mState == GattPeripheral.STATE.CONNECTED) {
                            return;
                        }
                        // handleConnected sets CONNECTED once more and queues the notification.
                        mState = GattPeripheral.STATE.CONNECTED;
                    }
                    handleConnected();
                    break;
                // A clean disconnect goes through handleConnectionFailed, so the listener receives
                // status 0.
                case BluetoothProfile.STATE_DISCONNECTED:
                    synchronized (mLock) {
                        mState = GattPeripheral.STATE.DISCONNECTED;
                    }
                    handleConnectionFailed(status);
                    break;
                // Intermediate states such as connecting or disconnecting are treated as a
                // disconnect.
                default:
                    handleDisconnected();
                    break;
            }
        } else if (status == 19) {
            // 19: the connection was terminated by the remote device
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("GattPeripheral", "Disconnected from device side, maybe auth failed!");
                synchronized (mLock) {
                    mState = GattPeripheral.STATE.DISCONNECTED;
                }
                handleConnectionFailed(19);
            } else {
                Log.e("GattPeripheral", "Connection failed with status: " + status);
                handleDisconnected();
            }
        } else if (status == 133) {
            Log.w("GattPeripheral", "L2CAP - l2c_link_timeout");
            handleDisconnected();
        } else if (status == 141) {
            Log.e("GattPeripheral", "connection state: 141");
            handleDisconnected();
        } else if (status == BluetoothGatt.GATT_FAILURE) {
            Log.e("GattPeripheral", "connection state: 257 GATT stack failed?");
            handleDisconnected();
        } else {
            Log.e("GattPeripheral", "connection state: " + status);
            handleDisconnected();
        }
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

    }

    /**
     * Any status other than GATT_SUCCESS counts as failure.
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.d("GattPeripheral", "onServicesDiscovered()");
        handleServicesDiscovered(status == BluetoothGatt.GATT_SUCCESS);
    }

    /**
     * Calls BluetoothDevice's isEncrypted() by reflection; a missing device or any exception gives
     * false.
     */
    public boolean isEncrypted() {
        if (this.mDevice == null) {
            Log.d("GattPeripheral", "error __isEncrypted " + this.mDevice);
            return false;
        }

        try {
            Method method = BluetoothDevice.class.getDeclaredMethod("isEncrypted", new Class[0]);
            Log.d("GattPeripheral", "check isEncrypted");
            return ((Boolean) method.invoke(this.mDevice, new Object[0])).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes the handle without disconnect() and clears it, so the next connect creates a new
     * BluetoothGatt. The state and the listener end up as in handleDisconnected.
     */
    void cancelConnect2() {
        Log.d("GattPeripheral", "cancelConnect()");
        synchronized (mLock) {
            mState = GattPeripheral.STATE.DISCONNECTED;
            if (mGatt != null) {
                mGatt.close();
                mGatt = null;
            }
            notifyConnectionState(mState.getValue());
        }

        if (mListener != null) {
            mListener.onAdvertisingStopped(this);
        }
    }

    /**
     * Equivalent to connect(true), so mAutoConnect becomes true.
     */
    public boolean connect() {
        return connect(true);
    }

    /**
     * A peripheral's link state; getValue() is what clients receive: the profile states 0..2, and
     * 4 once services are discovered.
     */
    public enum STATE {
        DISCONNECTED(0),
        CONNECTING(1),
        CONNECTED(2),
        READY(4);

        private final int value;

        STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return name();
        }
    }
}
