/*
 * Runs a bound Android service through which client apps register a Bluetooth device as an SPP
 * peripheral (type 1) or a GATT peripheral (type 2), then connect to it and exchange data. Binder
 * calls arrive on PCServiceBinder, which forwards them to private methods; those look up the
 * peripheral object through MiuiPCRegisterManager and hand the work to it. Each peripheral's
 * listener sends connection changes and errors back through onPCServiceStatus and onError, either
 * to the client's IPCServiceEventCallback or, when there is none, to the register manager. Two
 * Settings.Global switches gate registration, and broadcasts trigger reconnects, app wake-ups and
 * forced disconnects. The static instance and the register manager are shared state, and onDestroy
 * clears both.
 */
package com.xiaomi.bluetooth.peripheral;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2;
import com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2$Stub;
import com.google.android.play.core.splitinstall.SplitInstallHelper;

/**
 * The service object is the only owner of the register manager reference, the cloud flags and the
 * observers and receivers. The binder reaches all of them only through its own reference to this
 * instance.
 */
public class MiuiPeripheralConnectionServiceReal extends Service {
    /**
     * Holds the same string as the platform's user-unlocked broadcast, so the receiver can match
     * it by action.
     */
    public static final String ACTION_USER_UNLOCKED = "android.intent.action.USER_UNLOCKED";
    /**
     * Passed as the flags argument of registerReceiver, so both receivers are registered as
     * exported. The value matches the platform's RECEIVER_EXPORTED flag.
     */
    public static final int RECEIVER_EXPORTED = 2;

    private static final String TAG = "MiuiPeripheralConnectionServiceReal";
    /**
     * Starts closed, so SPP registration (type 1) is refused until updateCloudSpp reads the
     * setting in onCreate and finds it non-zero.
     */
    private boolean mCloudSppClose = true;
    /**
     * Holds the result of bindService, so onDestroy calls unbindService only when the bind request
     * succeeded.
     */
    private boolean mIsbind;

    /**
     * The running instance. The guards in isRegisted, unRegisterPCService, the Bluetooth
     * notifications and the observers check it for null, so those paths do nothing before onCreate
     * and after onDestroy.
     */
    private static MiuiPeripheralConnectionServiceReal sPCService;

    private PCServiceBinder mPCServiceBinder;

    /**
     * True while the pc_service_cloud setting is 0 or unset. While it is true, every registration
     * fails with error (3, 2000), whatever the type.
     */
    private boolean mCloudClose;

    private SettingsValueChangeContentObserver mContentOb;
    private SettingsValueSppChangeContentObserver mSppContentOb;

    /**
     * Null until the nearby service connects and again after it disconnects, so callers of
     * getmNearbyApiService must handle null.
     */
    private IMiuiNearbyApiServiceV2 mNearbyApiService;

    private MiuiPCRegisterManager mRegisterManager;

    public static synchronized MiuiPeripheralConnectionServiceReal getPeripheralConnectionServiceReal() {
        Log.d(TAG, "getPeripheralConnectionService() - returning " + sPCService);
        return sPCService;
    }

    /**
     * A null argument leaves the current instance in place instead of clearing it. Only
     * clearPeripheralConnectionService resets the field.
     */
    private static synchronized void setPeripheralConnectionService(
            MiuiPeripheralConnectionServiceReal pcService) {
        Log.d(TAG, "setPeripheralConnectionService() - trying to set service to " + pcService);
        if (pcService == null) {
            return;
        }
        sPCService = pcService;
    }

    /**
     * Resets the shared instance to null no matter which instance is passed in.
     */
    private static synchronized void clearPeripheralConnectionService(
            MiuiPeripheralConnectionServiceReal pcService) {
        sPCService = null;
    }

    public IMiuiNearbyApiServiceV2 getmNearbyApiService() {
        return mNearbyApiService;
    }

    @Override
    public void onCreate() {
        // Loads the split resources before super.onCreate and before any setup that follows, so
        // the code below already runs with them available.
        SplitInstallHelper.loadResources(this);
        super.onCreate();
        Log.d(TAG, "onCreate: version = 2");
        // Both version values are written every time the service is created, so they show version
        // 2 while this code is installed.
        Settings.Global.putInt(getContentResolver(), "MiuiPeripheralConnectionServiceVersion",
                2);
        Settings.Global.putInt(getContentResolver(),
                "MiuiPeripheralConnectionServiceSppVersion", 2);
        mRegisterManager = MiuiPCRegisterManager.getInstance(this);
        mPCServiceBinder = new PCServiceBinder(this);
        setPeripheralConnectionService(this);
        // Starts in the restart state. The Bluetooth-on path and the profile broadcasts check this
        // flag and skip automatic reconnects while it stays set.
        mRegisterManager.setmPhoneRestart(true);
        updateCloudSpp();
        // Unset counts as 0, which means closed. For example, no stored value gives 0 == 0, so
        // mCloudClose is true and registrations are refused until the setting becomes non-zero.
        mCloudClose = Settings.Global.getInt(getContentResolver(),
                Constants.SETTINGS_GLOBAL_PREFIX + "pc_service_cloud", 0) == 0;

        // load the stored configs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a fresh thread, so the stored configs may still be loading when the
                // first binder calls or broadcasts arrive.
                mRegisterManager.loadStoredConfigs();
            }
        }).start();

        try {
            Intent intent = new Intent();
            intent.setAction("miui.bluetooth.mible.MiuiNearbyApiServiceForNearby");
            intent.setPackage("com.xiaomi.bluetooth");
            // BIND_AUTO_CREATE starts the target service if it is not running. The proxy itself
            // arrives later, in mNearByServiceConnection.
            mIsbind = bindService(intent, mNearByServiceConnection, Context.BIND_AUTO_CREATE);

            // These observers only watch the exact setting URIs, because notifyForDescendants is
            // false.
            mContentOb = new SettingsValueChangeContentObserver();
            getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(Constants.SETTINGS_GLOBAL_PREFIX + "pc_service_cloud"), false, mContentOb);

            mSppContentOb = new SettingsValueSppChangeContentObserver();
            getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(Constants.SETTINGS_GLOBAL_PREFIX + "spp_pc_service_cloud"), false,
                    mSppContentOb);
            // A single receiver handles input-profile and headset connection changes, user unlock
            // and adapter state changes. onReceive in mReceiver tells them apart by action.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(ACTION_USER_UNLOCKED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // All registration happens inside one try block. If an earlier step throws, the later
            // observers and receivers are never registered and the exception is only printed.
            registerReceiver(mReceiver, filter, RECEIVER_EXPORTED);

            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // ACTION_PACKAGE_REMOVED intents carry a package: data URI, so without this scheme the
            // filter would match nothing.
            packageFilter.addDataScheme("package");
            registerReceiver(mPackageReceiver, packageFilter, RECEIVER_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service by itself after killing it. The service lives
        // only through its bindings.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance, which was created in onCreate.
        return mPCServiceBinder;
    }

    /**
     * Checks run in this order: service version, the package allow list, the callback, the cloud
     * switches, then the arguments. After that the method reuses or creates the peripheral for the
     * type and starts a connection when it is disconnected. It returns true for an existing
     * connection, a connection in progress or a newly started one.
     */
    private boolean registerPCService(BluetoothDevice device, int type, String uui_str,
                                      String action, String packageName, IPCServiceEventCallback callback) {
        // Read the PC_SERVICE_VERSION
        int pc_Service_Version = Settings.Global.getInt(getContentResolver(),
                Constants.SETTINGS_GLOBAL_PREFIX + "pc_service_version", 0);
        Log.d(TAG, "pc_service_version: " + pc_Service_Version);
        // Unset counts as 0 and is rejected. At least version 1 must be written to the setting
        // before anyone can register.
        if (pc_Service_Version < 1) {
            Log.w(TAG, "registerPCService PC_SERVICE_VERSION too low!");
            return false;
        }

        if (!mRegisterManager.checkPackageRegister(packageName)) {
            Log.w(TAG, "registerPCService package is not Allow to regist!");
            // Only GATT (type 2) rejections are reported to trackRegist, with reason 1 for a
            // package that is not allowed.
            if (type == 2) {
                mRegisterManager.trackRegist(device.getAddress(), false, 1);
            }

            return false;
        }

        if (callback == null) {
            Log.e(TAG, "registerPCService callback is null!");
            return false;
        }

        // A closed main switch blocks both types. The SPP switch blocks only type 1, so GATT can
        // still register while SPP is switched off.
        if (mCloudClose ||
                (mCloudSppClose && type == 1)) {
            try {
                // The client is told through its callback, and a remote failure is only logged, so
                // the return value is still false.
                callback.onError(3, 2000, Constants.code2Msg(3, 2000));
            } catch (Exception e) {
                Log.e(TAG, "registerPCService RemoteException: " + e.toString());
            }

            return false;
        } else {
            if (TextUtils.isEmpty(action) || device == null) {
                try {
                    callback.onError(1, 2, Constants.code2Msg(1, 2));
                } catch (Exception e) {
                    Log.e(TAG, "registerPCService RemoteException: " + e.toString());
                }

                // Reason 2 is reported only for GATT and only when a device exists to take the
                // address from.
                if (type == 2 && device != null) {
                    mRegisterManager.trackRegist(device.getAddress(), false, 2);
                }

                return false;
            }

            String uuid_str;
            // An empty or null UUID string is replaced with a fixed default before it goes to the
            // peripheral and the register manager.
            if (TextUtils.isEmpty(uui_str)) {
                uuid_str = "0000-0000-0000-0000";
            } else {
                uuid_str = uui_str;
            }

            // Any existing registration for this device and type decides whether a peripheral is
            // reused or a new one is built.
            Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, type);
            switch (type) {
                case 1:
                    MiuiSppPeripheral sppPeripheral;
                    // When the device is already registered, only the callback is swapped.
                    // setCallback also pushes the connected state right away when the peripheral
                    // is connected.
                    if (peripheral instanceof MiuiSppPeripheral) {
                        Log.d(TAG, "registerPCService: already regist, setCallback!");
                        sppPeripheral = (MiuiSppPeripheral) peripheral;
                        // update send callback
                        setCallback(device, callback);
                    } else {
                        sppPeripheral = new MiuiSppPeripheral(this, device, uuid_str, callback);
                        // The listener passes the peripheral's state and error events to this
                        // service, which then tells the client or the register manager.
                        sppPeripheral.registerPeripheralConnectionListener(new MiuiSppPeripheral.IPeripheralConnectionCallback() {
                            @Override
                            public void onConnectionState(BluetoothDevice device, int types, int state,
                                                          IPCServiceEventCallback callback, long lastConnectTime) {
                                onPCServiceStatus(device, types, state, callback, lastConnectTime);
                            }

                            @Override
                            public void onErrorCode(BluetoothDevice device, int types, int errorCode,
                                                    String errorMsg, BaseData baseData) {
                                onError(device, types, errorCode, errorMsg, baseData);
                            }
                        });

                        // Registration with the manager happens only for a new peripheral. If it
                        // fails, the new peripheral is dropped and false is returned before any
                        // connect.
                        if (!mRegisterManager.registerPCService(sppPeripheral, type, uuid_str, action, callback)) {
                            return false;
                        }
                    }

                    // An already connected peripheral is reported at once with type 0 and its last
                    // connect time, so a new caller learns the state without waiting for a change.
                    if (sppPeripheral.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                        Log.e(TAG, "registerPCService device is already connected!");
                        onPCServiceStatus(device, 0, BluetoothProfile.STATE_CONNECTED,
                                callback, sppPeripheral.getLastConnectTime());
                    } else if (sppPeripheral.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                        // Connects only from the disconnected state, and the start event is
                        // recorded only after connect(false) succeeds. The connecting states fall
                        // through to the else branch.
                        if (!sppPeripheral.connect(false)) {
                            Log.e(TAG, "registerPCService: connect failed !");
                            return false;
                        }
                        Log.d(TAG, "registerPCService: connect by regist");
                        // start Connect()
                        mRegisterManager.noteConnectStartEvent(sppPeripheral, false);
                    } else {
                        Log.d(TAG, "registerPCService: already connecting!");
                    }
                    break;
                case 2:
                    MiuiGattPeripheral gattPeripheral;
                    // Works the same way as the SPP branch, but uses MiuiGattPeripheral and its
                    // own listener interface.
                    if (peripheral instanceof MiuiGattPeripheral) {
                        gattPeripheral = (MiuiGattPeripheral) peripheral;
                        Log.d(TAG, "registerPCService: already regist, setCallback!");
                        // update send callback
                        setCallback(device, callback);
                    } else {
                        gattPeripheral = new MiuiGattPeripheral(this, device, callback);
                        gattPeripheral.registerPeripheralConnectionListener(new MiuiGattPeripheral.IPeripheralConnectionCallback() {
                            @Override
                            public void onConnectionState(BluetoothDevice device, int type, int state, IPCServiceEventCallback callback, long lastConnectTime) {
                                onPCServiceStatus(device, type, state, callback, lastConnectTime);
                            }

                            @Override
                            public void onErrorCode(BluetoothDevice device, int type, int errorCode, String errorMsg, BaseData baseData) {
                                onError(device, type, errorCode, errorMsg, baseData);
                            }
                        });

                        if (!mRegisterManager.registerPCService(gattPeripheral, type, uuid_str, action, callback)) {
                            return false;
                        }
                    }

                    if (gattPeripheral.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                        Log.e(TAG, "registerPCService device is already connected!");
                        onPCServiceStatus(device, 0, BluetoothProfile.STATE_CONNECTED,
                                callback, gattPeripheral.getLastConnectTime());
                    } else if (gattPeripheral.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                        if (!gattPeripheral.connect(false)) {
                            Log.e(TAG, "registerPCService: connect failed !");
                            return false;
                        }
                        Log.d(TAG, "registerPCService: connect by regist");
                        // start Connect()
                        mRegisterManager.noteConnectStartEvent(gattPeripheral, false);
                    } else {
                        Log.d(TAG, "registerPCService: already connecting!");
                    }
                    break;
                // Any type other than 1 or 2 is rejected after all the checks above. No peripheral
                // is created.
                default:
                    Log.e(TAG, "unknown type!");
                    return false;
            }

            return true;
        }
    }

    /**
     * Looks the device up with type 2, then acts on whichever peripheral class comes back. It sets
     * the callback on both the peripheral and the register manager. If the peripheral is already
     * connected, it reports the connected state right away so the new callback does not miss it.
     */
    private void setCallback(BluetoothDevice device, IPCServiceEventCallback callback) {
        Log.d(TAG, "setCallback: device = " + device);
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 2);
        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            gattPeripheral.setCallback(callback);
            mRegisterManager.setCallback(device, callback);
            // if the device current is connected, need update it's state to client!
            if (gattPeripheral.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                // An exception from the remote callback is caught and logged. The callback stays
                // installed anyway.
                try {
                    callback.onPCServiceStatus(device, 0, BluetoothProfile.STATE_CONNECTED,
                            gattPeripheral.getLastConnectTime());
                } catch (Exception e) {
                    Log.e(TAG, "onConnectionStateChange() remote error!");
                }
            } else {
                Log.d(TAG, "setCallback: current disconnect");
            }
        } else if (peripheral instanceof MiuiSppPeripheral) {
            MiuiSppPeripheral sppPeripheral = (MiuiSppPeripheral) peripheral;
            sppPeripheral.setCallback(callback);
            mRegisterManager.setCallback(device, callback);
            // if the device current is connected, need update it's state to client!
            if (sppPeripheral.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                try {
                    callback.onPCServiceStatus(device, 0, BluetoothProfile.STATE_CONNECTED,
                            sppPeripheral.getLastConnectTime());
                } catch (Exception e) {
                    Log.e(TAG, "onConnectionStateChange() remote error!");
                }
            } else {
                Log.d(TAG, "setCallback: current disconnect");
            }
        } else {
            // Nothing is stored when the device has no peripheral, so a callback set before
            // registration is lost.
            Log.e(TAG, "setCallback() peripheral is null!");
        }
    }

    /**
     * Returns false rather than asking the manager when the service is not running or was
     * destroyed, because onDestroy nulls both references checked here.
     */
    private boolean isRegisted(BluetoothDevice device, int type) {
        if ((mRegisterManager != null) && (sPCService != null)) {
            return mRegisterManager.isRegisted(device, type);
        }
        Log.e(TAG, "isRegisted() mRegisterManager or PCService is null");
        return false;
    }

    private void unRegisterPCService(BluetoothDevice device, int type) {
        if ((mRegisterManager != null) && (sPCService != null)) {
            mRegisterManager.unRegisterPCService(device, type);
        } else {
            Log.e(TAG, "unRegisterPCService() mRegisterManager or PCService is null");
        }
    }

    /**
     * Raw data sending exists only for SPP, so the lookup uses type 1. Devices that only have a
     * GATT registration return false.
     */
    private boolean sendData(BluetoothDevice device, byte[] value) {
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 1);

        if (peripheral instanceof MiuiSppPeripheral) {
            MiuiSppPeripheral sppPeripheral = (MiuiSppPeripheral) peripheral;
            return sppPeripheral.sendData(value);
        } else {
            Log.e(TAG, "sendData() sppPeripheral is null!");
            return false;
        }
    }

    /**
     * All GATT operations below follow one pattern. They look up the type 2 peripheral for the
     * device and delegate to it, and they return false (or do nothing) when there is none. The
     * result shows whether the request was issued, not the value read or written.
     */
    private boolean writeCharacteristic(BluetoothDevice device, String uuidService, String uuidCharacteristic, byte[] value) {
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 2);

        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            return gattPeripheral.writeCharacteristic(device, uuidService, uuidCharacteristic, value);
        } else {
            Log.e(TAG, "writeCharacteristic() gattPeripheral is null!");
            return false;
        }
    }

    private boolean readCharacteristic(BluetoothDevice device, String uuidService, String uuidCharacteristic
    ) {
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 2);
        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            return gattPeripheral.readCharacteristic(device, uuidService, uuidCharacteristic);
        } else {
            Log.e(TAG, "readCharacteristic() gattPeripheral is null!");
            return false;
        }
    }

    private boolean writeDescriptor(BluetoothDevice device, String uuidService, String uuidCharacteristic, String uuidDescriptor,
                                    byte[] value, int len) {
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 2);
        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            return gattPeripheral.writeDescriptor(device, uuidService, uuidCharacteristic, uuidDescriptor, value, len);
        } else {
            Log.e(TAG, "writeDescriptor() gattPeripheral is null!");
            return false;
        }
    }

    private boolean readDescriptor(BluetoothDevice device, String uuidService, String uuidCharacteristic, String uuidDescriptor,
                                   int length) {
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 2);
        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            return gattPeripheral.readDescriptor(device, uuidService, uuidCharacteristic, uuidDescriptor, length);
        } else {
            Log.e(TAG, "readDescriptor() gattPeripheral is null!");
            return false;
        }
    }

    private boolean requestMTU(BluetoothDevice device, int length) {
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 2);
        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            return gattPeripheral.requestMTU(device, length);
        } else {
            Log.e(TAG, "requestMTU() gattPeripheral is null!");
            return false;
        }
    }

    private boolean setCharacteristicNotification(BluetoothDevice device, String uuidService, String uuidCharacteristic, boolean
            enable) {
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 2);
        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            return gattPeripheral.setCharacteristicNotification(device, uuidService, uuidCharacteristic, enable);
        } else {
            Log.e(TAG, "setCharacteristicNotification() gattPeripheral is null!");
            return false;
        }
    }

    /**
     * Gives no result, so the caller cannot tell when no GATT peripheral was found apart from
     * success. The only sign is the log.
     */
    private void discoverServices(BluetoothDevice device) {
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 2);
        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            gattPeripheral.discoverServices();
        } else {
            Log.e(TAG, "discoverServices() gattPeripheral is null!");
        }
    }

    private boolean readRemoteRssi(BluetoothDevice device) {
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 2);
        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            return gattPeripheral.readRemoteRssi();
        } else {
            Log.e(TAG, "readRemoteRssi() gattPeripheral is null!");
            return false;
        }
    }

    private boolean refresh(BluetoothDevice device) {
        Object peripheral = mRegisterManager.getPeripheralFromDeviceAndType(device, 2);
        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            return gattPeripheral.refresh();
        } else {
            Log.e(TAG, "refresh() gattPeripheral is null!");
            return false;
        }
    }

    /**
     * Only the final states change the manager's record: disconnected maps to 0 and connected maps
     * to 1. For example, STATE_CONNECTED (2) is sent as 1, while STATE_CONNECTING (1) goes only to
     * the client callback.
     */
    void onPCServiceStatus(BluetoothDevice device, int type, int status, IPCServiceEventCallback callback, long lastConnectTime) {
        if (status == BluetoothProfile.STATE_DISCONNECTED || status == BluetoothProfile.STATE_CONNECTED) {
            if (mRegisterManager != null) {
                mRegisterManager.notifyConnectionStatus(device.getAddress(),
                        status == BluetoothProfile.STATE_DISCONNECTED ? 0 : 1);
            }
        }

        // Without a callback the state still reaches the manager above, so the record stays
        // current even with no client listening.
        if (callback == null) {
            Log.d(TAG, "onPCServiceStatus() callback is null:  newState = " + status);
            return;
        } else {
            try {
                Log.d(TAG, "onPCServiceStatus():  newState = " + status);
                // A failed remote call is logged and swallowed, so a dead client never breaks the
                // peripheral's own state handling.
                callback.onPCServiceStatus(device, type, status, lastConnectTime);
            } catch (Exception e) {
                Log.e(TAG, "onConnectionStateChange() remote error!");
            }
        }
    }

    /**
     * The first parameter is the error code, as the log shows. With no client callback, code 2
     * always calls enableApp, and code 3 calls it only for subcode 1000. With a callback, the
     * error is forwarded as is. For example, code 3 with subcode 500 and no callback skips
     * enableApp and then drops the GATT registration.
     */
    void onError(BluetoothDevice device, int type, int subcode, String errMsg, BaseData baseData) {
        Log.d(TAG, "onError(): code = " + type + "subCode = " + subcode);
        if (mRegisterManager == null) {
            Log.e(TAG, "RegisterManager is null");
            new Exception().printStackTrace();
            return;
        }

        // The callback is always looked up as type 2, whatever type of peripheral raised the
        // error.
        IPCServiceEventCallback callback = mRegisterManager.getCallbackFromDeviceAndType(device,
                2);
        try {
            if (callback == null) {
                if (type == 2) {
                    if (!mRegisterManager.enableApp(device, subcode, baseData)) {
                        Log.e(TAG, "enableApp failed");
                    }
                } else if (type == 3) {
                    if (subcode == 1000) {
                        if (!mRegisterManager.enableApp(device, subcode, baseData)) {
                            Log.e(TAG, "enableApp failed");
                        }
                    } else {
                        Log.d(TAG, "onError: ERR_SERVER skip enableApp");
                    }
                } else {
                    Log.e(TAG, "other error type!");
                }
            } else {
                callback.onError(type, subcode, errMsg);
            }

            // Code 3 always removes the device's type 2 registration, whether or not a client was
            // told.
            if (type == 3) {
                mRegisterManager.unRegisterPCService(device, 2);
            }
        } catch (Exception e) {
            Log.e(TAG, "onError() remote error!");
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        try {
            // Teardown runs only when this instance was set, and in a fixed order. The binding
            // goes first, then the observers and receivers, then the static instance, then the
            // register manager. If any step throws, the rest are skipped, but super.onDestroy
            // still runs.
            if (sPCService != null) {
                if (mIsbind) {
                    unbindService(mNearByServiceConnection);
                }
                getContentResolver().unregisterContentObserver(mContentOb);
                getContentResolver().unregisterContentObserver(mSppContentOb);
                unregisterReceiver(mReceiver);
                unregisterReceiver(mPackageReceiver);
                clearPeripheralConnectionService(this);
                mRegisterManager.cleanUp();
                // Nulling the manager makes the null-guarded paths in the binder methods,
                // receivers and observers do nothing after destruction.
                mRegisterManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * The work runs on its own thread, so the binder call returns at once. First the manager
     * checks packages and removes configs. Then it reconnects saved devices, unless the restart
     * flag set in onCreate is still on.
     */
    public void notifyBluetoothOn() {
        Log.d(TAG, "notifyBluetoothOn()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ((mRegisterManager != null) && (sPCService != null)) {
                    try {
                        mRegisterManager.checkPackageAndRemoveConfigs();
                        if (!mRegisterManager.getmPhoneRestart()) {
                            mRegisterManager.tryReConnectDevice();
                        } else {
                            Log.d(TAG, "notifyBluetoothOn: phoneRestart, skip to connect!");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "notifyBluetoothOn() error");
                        e.printStackTrace();
                    }

                } else {
                    Log.e(TAG, "notifyBluetoothOn() mRegisterManager or PCService is null");
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's binder thread, unlike notifyBluetoothOn, and gives the manager its off
     * notification right away.
     */
    public void notifyBluetoothOff() {
        Log.d(TAG, "notifyBluetoothOff()");
        if ((mRegisterManager != null) && (sPCService != null)) {
            mRegisterManager.onBluetoothOff();
        } else {
            Log.e(TAG, "notifyBluetoothOff() mRegisterManager or PCService is null");
        }
    }

    /**
     * Keeps the proxy of the service bound in onCreate for getmNearbyApiService. A failure to
     * convert the binder is printed, and the field keeps its previous value.
     */
    private ServiceConnection mNearByServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onNearbyApiServiceConnected");
            try {
                mNearbyApiService = IMiuiNearbyApiServiceV2$Stub.asInterface(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onNearbyApiServiceDisconnected");
            mNearbyApiService = null;
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive intent=" + intent);
            String action = intent.getAction();
            // When an input-profile device connects, its registered GATT peripheral is reconnected
            // if it is disconnected and the restart flag is off. Other states and unregistered
            // devices are ignored.
            if ("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                int a2dpState =
                        intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                if (a2dpState == BluetoothProfile.STATE_CONNECTED) {
                    BluetoothDevice mDevice =
                            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (mRegisterManager != null && mDevice != null) {
                        MiuiPCRegisterManager.RegisterConfig config = mRegisterManager.getRegisterConfigFromDeviceAndType(mDevice);
                        if (config != null && config.gattPeripheral != null &&
                                config.gattPeripheral.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                            if (!mRegisterManager.getmPhoneRestart()) {
                                config.gattPeripheral.connect(false);
                            } else {
                                Log.d(TAG, "onReceive: phoneRestart, skip to connect!");
                            }
                        }
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int headsetState =
                        intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
                BluetoothDevice mDevice =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (headsetState == BluetoothProfile.STATE_CONNECTED && mDevice != null) {
                    if (mRegisterManager != null) {
                        MiuiPCRegisterManager.RegisterConfig config = mRegisterManager.getRegisterConfigFromDeviceAndType(mDevice);
                        if (config != null && config.sppPeripheral != null &&
                                config.sppPeripheral.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                            if (!mRegisterManager.getmPhoneRestart()) {
                                config.sppPeripheral.connect(false);
                            } else {
                                Log.d(TAG, "onReceive: phoneRestart, skip to sppConnect!");
                            }
                        }
                    }
                }
            } else if (ACTION_USER_UNLOCKED.equals(action)) {
                // After unlock, each config without a client callback whose GATT or SPP peripheral
                // is already connected gets enableApp with code 1. The BaseData carries the device
                // and its last connect time. Configs that have a callback are skipped.
                for (MiuiPCRegisterManager.RegisterConfig config : mRegisterManager.getRegisterConfigs()) {
                    if (config != null && config.callback == null) {
                        try {
                            if (config.gattPeripheral != null &&
                                    config.gattPeripheral.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                                if (!mRegisterManager.enableApp(config.gattPeripheral.getDevice(), 1,
                                        new BaseData(config.gattPeripheral.getDevice(), 0, 2, null, null, null, null, 0, 0,
                                                null, config.gattPeripheral.getLastConnectTime()))) {
                                    Log.e(TAG, "gattPeripheral enableApp failed");
                                }
                            }

                            if (config.sppPeripheral != null &&
                                    config.sppPeripheral.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                                if (!mRegisterManager.enableApp(config.sppPeripheral.getDevice(), 1,
                                        new BaseData(config.sppPeripheral.getDevice(), 0, 2, null, null, null, null, 0, 0,
                                                null, config.sppPeripheral.getLastConnectTime()))) {
                                    Log.e(TAG, "sppPeripheral enableApp failed");
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "ACTION_USER_UNLOCKED remote error!");
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The forced disconnect needs both the extra flag on the broadcast and the setting
                // equal to 1. Then every GATT peripheral that is not disconnected is disconnected,
                // and every such SPP peripheral is closed with true.
                boolean isRestrcteState = intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);
                if (isRestrcteState) {
                    int state = Settings.Global.getInt(context.getContentResolver(), "bluetooth_restricte_state", 0);
                    if (state == 1) {
                        MiuiGattPeripheral gattPeripheral;
                        MiuiSppPeripheral sppPeripheral;
                        for (MiuiPCRegisterManager.RegisterConfig config : mRegisterManager.getRegisterConfigs()) {
                            gattPeripheral = config.gattPeripheral;
                            if (gattPeripheral != null && gattPeripheral.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED) {
                                gattPeripheral.disconnect();
                            }
                            sppPeripheral = config.sppPeripheral;
                            if (sppPeripheral != null && sppPeripheral.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED) {
                                sppPeripheral.close(true);
                            }
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive intent=" + intent);
            String action = intent.getAction();
            // EXTRA_REPLACING is true during an app update. Stored configs are removed only when
            // the package is really uninstalled, and the package name is the URI's scheme-specific
            // part.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                Uri uri = intent.getData();
                String packageName = uri.getSchemeSpecificPart();
                mRegisterManager.removeStoredConfigforRemovedPackage(packageName);
            }
        }
    };

    /**
     * The Handler is built in onCreate, so it is tied to that thread's looper, and onChange runs
     * there.
     */
    class SettingsValueChangeContentObserver extends ContentObserver {
        public SettingsValueChangeContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int cloudServiceState = Settings.Global.getInt(
                    getContentResolver(), Constants.SETTINGS_GLOBAL_PREFIX + "pc_service_cloud", 0);
            Log.d(TAG, "onChange: cloudServiceState = " + cloudServiceState);
            // A value of 0 closes registration and tells the manager only if it holds configs. Any
            // other value reopens registration but does not reconnect anything by itself.
            if (cloudServiceState == 0) {
                mCloudClose = true;
                if (sPCService != null && mRegisterManager != null &&
                        mRegisterManager.hasRegistConfigs()) {
                    mRegisterManager.onCloudClose();
                }
            } else {
                mCloudClose = false;
            }
        }
    }

    class SettingsValueSppChangeContentObserver extends ContentObserver {
        public SettingsValueSppChangeContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateCloudSpp();
            // The manager hears about an SPP close only when the new value closed the switch and
            // configs exist. Reopening only clears the flag.
            if (mCloudSppClose && sPCService != null && mRegisterManager != null &&
                    mRegisterManager.hasRegistConfigs()) {
                mRegisterManager.onSppCloudClose();
            }
        }
    }

    /**
     * A static nested class keeps a plain reference to the service instead of an implicit outer
     * reference. cleanup sets that reference to null, and getService then returns null, so every
     * stub method falls back to its null branch.
     */
    private static class PCServiceBinder extends IPeripheralConnectionServiceReal$Stub {

        private MiuiPeripheralConnectionServiceReal mService;

        PCServiceBinder(MiuiPeripheralConnectionServiceReal service) {
            mService = service;
        }

        public void cleanup() {
            mService = null;
        }

        public MiuiPeripheralConnectionServiceReal getService() {
            MiuiPeripheralConnectionServiceReal pcService = mService;
            if (pcService != null) {
                return pcService;
            }
            return null;
        }

        @Override
        public boolean registerPCService(BluetoothDevice device, int type, String uui_str,
                                         String action, IPCServiceEventCallback callback) {
            // The caller's package must be resolved here, during the incoming binder call, because
            // Binder.getCallingUid reports the calling process only while the transaction is
            // running.
            String packageName = sPCService.getPackageManager().getNameForUid(Binder.getCallingUid());
            Log.d(TAG, "registerPCService: device = " + device + " type = " + type + " uuid = " + uui_str
                    + " action = " + action + " packageName = " + packageName);
            if (callback == null) {
                Log.e(TAG, "registerPCService() parameter error:  callback is null");
                return false;
            }

            // When no service is reachable, the client is told through error (1, 1) on its
            // callback, not just through the false result.
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "registerPCService service is null");
                try {
                    callback.onError(1, 1, Constants.code2Msg(1, 1));
                } catch (Exception e) {
                    Log.e(TAG, "registerPCService RemoteException: " + e.toString());
                }
                return false;
            }

            return service.registerPCService(device, type, uui_str, action, packageName, callback);
        }

        @Override
        public void setCallback(BluetoothDevice device, IPCServiceEventCallback callback) {
            if (callback == null) {
                Log.e(TAG, "setCallback() parameter error:  callback is null");
                return;
            }

            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "setCallback service is null");
                try {
                    callback.onError(1, 1, Constants.code2Msg(1, 1));
                } catch (Exception e) {
                    Log.e(TAG, "registerPCService RemoteException: " + e.toString());
                }
                return;
            }
            // Unlike registration, where the allow-list check runs inside the service method,
            // setCallback checks the caller's package here. A disallowed package is refused
            // without notice through the callback.
            String packageName = service.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (!service.mRegisterManager.checkPackageRegister(packageName)) {
                Log.w(TAG, "setCallback package is not Allow to regist!");
                return;
            }
            service.setCallback(device, callback);
        }

        @Override
        public boolean isRegisted(BluetoothDevice device, int type) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "isRegisted service is null");
                return false;
            }

            return service.isRegisted(device, type);
        }

        @Override
        public void unRegisterPCService(BluetoothDevice device, int type) {
            Log.d(TAG, "unRegisterPCService: device = " + device + ", type = " + type);
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "unRegisterPCService service is null");
                return;
            }

            service.unRegisterPCService(device, type);
        }

        @Override
        public boolean sendData(BluetoothDevice device, byte[] value) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "sendData service is null");
                return false;
            }

            return service.sendData(device, value);
        }

        @Override
        public boolean writeCharacteristic(BluetoothDevice device, String serviceUuid, String uuidCharacteristic,
                                           byte[] value) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "writeCharacteristic service is null");
                return false;
            }

            return service.writeCharacteristic(device, serviceUuid, uuidCharacteristic, value);
        }

        @Override
        public boolean readCharacteristic(BluetoothDevice device, String uuidService, String uuidCharacteristic
        ) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "readCharacteristic service is null");
                return false;
            }

            return service.readCharacteristic(device, uuidService, uuidCharacteristic);
        }

        @Override
        public boolean writeDescriptor(BluetoothDevice device, String uuidService, String uuidCharacteristic, String uuidDescriptor, byte[] value, int len) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "writeDescriptor service is null");
                return false;
            }

            return service.writeDescriptor(device, uuidService, uuidCharacteristic, uuidDescriptor, value, len);
        }

        @Override
        public boolean readDescriptor(BluetoothDevice device, String uuidService, String uuidCharacteristic, String uuidDescriptor, int length) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "readDescriptor service is null");
                return false;
            }

            return service.readDescriptor(device, uuidService, uuidCharacteristic, uuidDescriptor, length);
        }

        @Override
        public boolean requestMTU(BluetoothDevice device, int length) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "requestMTU service is null");
                return false;
            }

            return service.requestMTU(device, length);
        }

        @Override
        public boolean setCharacteristicNotification(BluetoothDevice device, String uuidService, String uuidCharacteristic, boolean enable) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "setCharacteristicNotification service is null");
                return false;
            }

            return service.setCharacteristicNotification(device, uuidService, uuidCharacteristic, enable);
        }

        @Override
        public void discoverServices(BluetoothDevice device) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "discoverServices service is null");
            } else {
                service.discoverServices(device);
            }
        }

        @Override
        public boolean readRemoteRssi(BluetoothDevice device) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "readRemoteRssi service is null");
                return false;
            }

            return service.readRemoteRssi(device);
        }

        @Override
        public boolean refresh(BluetoothDevice device) {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "refresh service is null");
                return false;
            }

            return service.refresh(device);
        }

        @Override
        public void notifyBluetoothOn() {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "notifyBluetoothOn service is null");
                return;
            }

            service.notifyBluetoothOn();
        }

        @Override
        public void notifyBluetoothOff() {
            MiuiPeripheralConnectionServiceReal service = getService();
            if (service == null) {
                Log.e(TAG, "notifyBluetoothOff service is null");
                return;
            }
            service.notifyBluetoothOff();
        }
    }

    /**
     * Debug mode depends on whether the given log tag is loggable at VERBOSE, which can be changed
     * on a device without rebuilding.
     */
    public static boolean isDebug() {
        return Log.isLoggable("HeadsetPluginDefault", Log.VERBOSE);
    }

    /**
     * An unset value counts as 0 and closes SPP. For example, a stored 1 gives 1 == 0, which is
     * false, so type 1 registration is open. It is called from onCreate and from the SPP settings
     * observer.
     */
    private void updateCloudSpp() {
        int cloudSppServiceState = Settings.Global.getInt(
                getContentResolver(), Constants.SETTINGS_GLOBAL_PREFIX + "spp_pc_service_cloud", 0);
        Log.d(TAG, "cloudSppServiceState = " + cloudSppServiceState);
        mCloudSppClose = cloudSppServiceState == 0;
    }
}
