/*
 * Runs a bound Android service that exposes a binder interface for finding, connecting to and
 * exchanging call events and audio with a peer device over Bluetooth, splitting the work between a
 * server object (advertising, accepting, answering) and a client object (scanning, connecting,
 * requesting calls), with an EventManager for audio and key handling. Binder calls go through
 * PCServiceBinder into the service's private methods, and the server, client and event manager
 * report back through the IVirtualCallState overrides. The service keeps one connection at a time
 * as state, role and peer address, and forwards events to at most one event listener and one
 * device-found listener. A dedicated handler thread runs delayed steps in order: the key request
 * after a client connect, dropping a third device, and restarting advertising. SIM state
 * broadcasts mark slots as loaded, and once every slot with a card has loaded, the SIM phone
 * numbers are read and advertising restarts with them.
 */
package com.android.bluetooth.ble.app.virtualCall;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.android.bluetooth.ble.app.IVirtualCallConnectionService;
import com.android.bluetooth.ble.app.IVirtualCallDeviceFoundListener;
import com.android.bluetooth.ble.app.IVirtualCallEventListener;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Passes itself to the server, client and event manager when creating and initialising them; the
 * IVirtualCallState overrides below take their connection, call, audio and encryption events.
 */
public class MiuiVirtualCallService extends Service implements IVirtualCallState{
    private static final String TAG = "MiuiVirtualCallService";
    private static final String SIM_STATE_CHANGE_ACTION = "android.intent.action.SIM_STATE_CHANGED";
    /**
     * Message codes for mVirtualCallServiceHandler; each is posted with a delay and runs on the
     * handler thread.
     */
    private static final int MSG_SEND_ENCRYPT = 1;
    private static final int MSG_DISCONNECT_THIRD = 2;
    private static final int MSG_ACTION_ALL_SLOT_LOADED = 3;
    private static final int MSG_ACTION_STRAT_ADV = 4;

    /**
     * Role values stored in mConnectRole, copied from the isClientOrServer value of the first
     * connect event; disConnect and onDestroy test only for CLIENT, so any other stored role is
     * treated as server.
     */
    public static final int CONNECTION_ROLE_NULL = 0;
    public static final int CONNECTION_ROLE_CLIENT = 1;
    public static final int CONNECTION_ROLE_SERVER = 2;
    private int mConnectRole;

    /**
     * Only these two values are ever stored; any other state reported to onConnectStateChanged
     * takes the disconnect branch.
     */
    public static final int CONNECT_STATE_DISCONNECTED = 0;
    public static final int CONNECT_STATE_CONENCTED = 2;
    private int mConnectState;

    /**
     * Peer address of the current link, null when disconnected; used to spot repeat connect
     * reports and to ignore disconnects from other devices.
     */
    private String mConnectedDeviceAddr;

    private VirtualCallServer mVirtualCallServer;
    private VirtualCallClient mVirtualCallClient;

    /**
     * One-shot flag: enable succeeds once and then fails until cleanUp clears it.
     */
    private boolean mIsEnabled;
    private PCServiceBinder mBinder;

    private EventManager mEventManager;

    /**
     * At most one listener of each kind is held; each wrapper clears its own field when the
     * listener's process dies.
     */
    private VirtualCallDeviceFoundClient mVirtualCallDeviceFoundClient;
    private VitrualCallEventClient mVirtualCallEventClient;

    private VirtualCallServiceReceiver mVirtualCallServiceReceiver;
    /**
     * Bound to mHandlerThread's looper, so posted messages run one at a time in the order they
     * fall due.
     */
    private Handler mVirtualCallServiceHandler;
    private HandlerThread mHandlerThread;
    /**
     * Passed unchanged to the client's startScan; setScanMode stores any int without checking it.
     */
    private int mScanMode = 2;

    /**
     * Numbers most recently advertised or read from the active subscriptions, kept as strings.
     */
    private String mPhoneNumber1 = "";
    private String mPhoneNumber2 = "";
    //0:no loaded, 1: loaded
    private int[] mPhoneStatus;
    @Override
    public void onCreate() {
        super.onCreate();
        // Each init failure below is only logged: creation continues and the objects stay in
        // place.
        Log.i(TAG, "onCreate");
        mIsEnabled = false;
        mBinder = new PCServiceBinder(this);

        mConnectState = CONNECT_STATE_DISCONNECTED;
        mConnectRole = CONNECTION_ROLE_NULL;
        mConnectedDeviceAddr = null;

        mVirtualCallServer = new VirtualCallServer(this);
        mVirtualCallClient = new VirtualCallClient(this);
        // The event manager is created and initialised first because the server and client init
        // both take it.
        mEventManager = new EventManager(this);
        if (!mEventManager.init(this)) {
            Log.e(TAG, "mEventManager init failed!");
        }
        if (!mVirtualCallServer.init(this, mEventManager)) {
            Log.e(TAG, "mVirtualCallServer init failed!");
        }
        if (!mVirtualCallClient.init(this, mEventManager)) {
            Log.e(TAG, "mVirtualCallClient init failed!");
        }

        mHandlerThread = new HandlerThread("virtualCallServiceThread");
        mHandlerThread.start();
        // All delayed work runs here: requestEncrypt, dropping a third device, reading the SIM
        // numbers and the actual advertising start.
        mVirtualCallServiceHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SEND_ENCRYPT:
                        Log.i(TAG, "handleMessage: MSG_SEND_ENCRYPT");
                        requestEncrypt();
                        break;
                    case MSG_DISCONNECT_THIRD:
                        Log.i(TAG, "handleMessage: MSG_DISCONNECT_THIRD");
                        // obj holds the address of the device that connected while another link
                        // was up.
                        String connectedDeviceAddr = (String)msg.obj;
                        mVirtualCallServer.disConnectThirdDevice(connectedDeviceAddr);
                        break;
                    case MSG_ACTION_ALL_SLOT_LOADED:
                        Log.i(TAG, "handleMessage: MSG_ACTION_ALL_SLOT_LOADED");
                        // startAdv stops the current advertising and queues MSG_ACTION_STRAT_ADV,
                        // so a SIM load leads to a second message 50 ms after this one.
                        getTwoPhoneNum();
                        startAdv(mPhoneNumber1.getBytes(), mPhoneNumber2.getBytes());
                        break;
                    case MSG_ACTION_STRAT_ADV:
                        Log.i(TAG, "handleMessage: MSG_ACTION_STRAT_ADV");
                        Bundle data = msg.getData();
                        if (null != data) {
                            byte[] phoneNum1Bytes = data.getByteArray("phoneNum1");
                            byte[] phoneNum2Bytes = data.getByteArray("phoneNum2");
                            // With both arrays missing nothing is started; with one missing it is
                            // replaced by an empty array, so the server always gets two non-null
                            // arrays.
                            if ((phoneNum1Bytes == null) && (phoneNum2Bytes == null)) {
                                Log.e(TAG, "Both phoneNum are null");
                                break;
                            }
                            mVirtualCallServer.startAdv(phoneNum1Bytes == null ? new byte[0] : phoneNum1Bytes,
                                    phoneNum2Bytes == null ? new byte[0] : phoneNum2Bytes);
                        } else {
                            Log.e(TAG, "Bundle is null");
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        mPhoneNumber1 = "";
        mPhoneNumber2 = "";
        // Created before the receiver is registered, because the receiver indexes it; two entries
        // cover slots 0 and 1.
        mPhoneStatus = new int[2];
        mVirtualCallServiceReceiver = new VirtualCallServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SIM_STATE_CHANGE_ACTION);
        // Exported so SIM state broadcasts from the system telephony process are delivered.
        registerReceiver(mVirtualCallServiceReceiver, filter, Context.RECEIVER_EXPORTED);

        mPhoneStatus[0] = 0;
        mPhoneStatus[1] = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: bindSuccess!");
        // Every client gets the same binder object.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        // The service is meant to be bound; if the system kills it, it is not restarted for this
        // start request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // The peer is disconnected first, by stored role, while the server and client are still
        // initialised; cleanUp below calls deInit on both.
        if (mConnectState == CONNECT_STATE_CONENCTED) {
            if (mConnectRole == CONNECTION_ROLE_CLIENT) {
                Log.i(TAG, "mConnectRole client, disconnect");
                if (mVirtualCallClient != null) {
                    mVirtualCallClient.disConnect();
                } else {
                    Log.e(TAG, "mVirtualCallClient == null");
                }
            } else {
                Log.i(TAG, "mConnectRole server, disconenct");
                if (mVirtualCallServer != null) {
                    mVirtualCallServer.disConnect();
                } else {
                    Log.e(TAG, "mVirtualCallServer == null");
                }
            }
        }

        // cleanUp uses mVirtualCallClient and mVirtualCallServer without a null check, so it must
        // run before those fields are cleared below.
        cleanUp();

        if (mHandlerThread != null) {
            // quitSafely lets messages already due run, then stops the thread; later-dated
            // messages are dropped.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }

        if (mVirtualCallServiceReceiver != null) {
            unregisterReceiver(mVirtualCallServiceReceiver);
            mVirtualCallServiceReceiver = null;
        }
        mVirtualCallServer = null;
        mVirtualCallClient = null;
        mEventManager = null;
        super.onDestroy();
    }

    /**
     * True only when the adapter exists, is enabled, and the global setting
     * "bluetooth_restricte_state" reads 0 (an absent setting counts as 0); any other value gives
     * false.
     */
    private boolean isBluetoothOn() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.e(TAG, "Fatal error, BluetoothAdapter is null");
            return false;
        }
        if (adapter.isEnabled()) {
            int valueOff = Settings.Global.getInt(getContentResolver(),
                    "bluetooth_restricte_state", 0);
            if (valueOff == 0) {
                return true;
            } else {
                 Log.i(TAG, "getBluetoothRestrictState enable = " + valueOff);
            }
        }
        return false;
    }

    /**
     * Returns true only on the first call after creation or cleanUp; a repeat call logs and
     * returns false without changing anything.
     */
    private boolean enable() {
        if (mIsEnabled) {
            Log.e(TAG, "enable already enabled!");
            return false;
        }
        mIsEnabled = true;
        return true;
    }

    private boolean isServiceEnabled() {
        return mIsEnabled;
    }

    private boolean setScanMode(int scanMode) {
        mScanMode = scanMode;
        return true;
    }

    /**
     * Uses the mode last set by setScanMode, or 2 if none was set; the result is whatever the
     * client's startScan reports.
     */
    private boolean startScan() {
        if (mVirtualCallClient == null) {
            Log.e(TAG, "mVirtualCallClient = null");
            return false;
        }
        return mVirtualCallClient.startScan(mScanMode);
    }

    private boolean stopScan() {
        if (mVirtualCallClient == null) {
            Log.e(TAG, "mVirtualCallClient = null");
            return false;
        }
        return mVirtualCallClient.stopScan();
    }

    /**
     * Returns true once the start is queued, not once advertising runs; the server's startAdv
     * happens 50 ms later on the handler thread.
     */
    private boolean startAdv(byte[] phoneNum1Bytes, byte[] phoneNum2Bytes) {
        if (mVirtualCallServer == null) {
            Log.e(TAG, "mVirtualCallServer = null");
            return false;
        }
        // The strings are stored now; a null array becomes "" here, while the Bundle below keeps
        // the null for the handler to replace.
        mPhoneNumber1 = (phoneNum1Bytes == null) ? "" : new String(phoneNum1Bytes);
        mPhoneNumber2 = (phoneNum2Bytes == null) ? "" : new String(phoneNum2Bytes);
        Log.i(TAG, "startAdv, phoneNum1: " + Util.maskPhoneNumPrintable(mPhoneNumber1) + ", phoneNum2: "
                + Util.maskPhoneNumPrintable(mPhoneNumber2));
        // Advertising is stopped at once, so an earlier set of numbers is not advertised alongside
        // the new one.
        mVirtualCallServer.stopAdv();
        Message msg = new Message();
        msg.what = MSG_ACTION_STRAT_ADV;
        Bundle data = new Bundle();
        data.putByteArray("phoneNum1", phoneNum1Bytes);
        data.putByteArray("phoneNum2", phoneNum2Bytes);
        msg.setData(data);
        // If startAdv is called twice within 50 ms, both queued starts run, in order, and the
        // second set of numbers is passed last.
        mVirtualCallServiceHandler.sendMessageDelayed(msg, 50);
        return true;
    }

    private boolean stopAdv() {
        if (mVirtualCallServer == null) {
            Log.e(TAG, "mVirtualCallServer = null");
            return false;
        }
        return mVirtualCallServer.stopAdv();
    }

    /**
     * Refuses while any link is up, in either role. A true result only means the client accepted
     * the request; state changes when onConnectStateChanged reports the link.
     */
    private boolean connect(VirtualCallDevice device) {
        if (mVirtualCallClient == null) {
            Log.e(TAG, "mVirtualCallClient = null");
            return false;
        }
        if (mConnectState == CONNECT_STATE_CONENCTED) {
            Log.e(TAG, "already connect to " + mConnectedDeviceAddr +
                    ", role: " + mConnectRole + ", igonre it!");
            return false;
        }
        return mVirtualCallClient.connect(device);
    }

    /**
     * Picks the side that owns the link by stored role; with no link it returns false without
     * calling either side.
     */
    private boolean disConnect() {
        if (mConnectState == CONNECT_STATE_CONENCTED) {
            if (mConnectRole == CONNECTION_ROLE_CLIENT) {
                if (mVirtualCallClient == null) {
                    Log.e(TAG, "mVirtualCallClient = null");
                    return false;
                }
                return mVirtualCallClient.disConnect();
            } else {
                if (mVirtualCallServer == null) {
                    Log.e(TAG, "mVirtualCallServer = null");
                    return false;
                }
                return mVirtualCallServer.disConnect();
            }
        } else {
            Log.e(TAG, "disConnect erorr, already disconnected!");
            return false;
        }
    }

    public boolean answerTheCall() {
        if (mVirtualCallServer == null) {
            Log.e(TAG, "mVirtualCallServer = null");
            return false;
        }
        Log.i(TAG, "answerTheCall");
        return mVirtualCallServer.answerTheCall();
    }

    /**
     * Returns true whenever the event manager exists; the outcome of sendAudioData is not checked.
     */
    public boolean sendRecordData(byte[] audioData) {
        if (mEventManager == null) {
            Log.e(TAG, "mEventManager = null");
            return false;
        }
        Log.i(TAG, "sendRecordData");
        mEventManager.sendAudioData(audioData);
        return true;
    }

    public boolean requestTheCall(byte[] phoneNum1Bytes, byte[] phoneNum2Bytes) {
        if (mVirtualCallClient == null) {
            Log.e(TAG, "mVirtualCallClient = null");
            return false;
        }
        Log.i(TAG, "requestTheCall");
        return mVirtualCallClient.requestTheCall(phoneNum1Bytes, phoneNum2Bytes);
    }
    public boolean rejectTheCall(byte[] phoneNum0Bytes) {
        if (mVirtualCallServer == null) {
            Log.e(TAG, "mVirtualCallServer = null");
            return false;
        }
        Log.i(TAG, "rejectTheCall");
        return mVirtualCallServer.rejectTheCall(phoneNum0Bytes);
    }

    /**
     * Called on the handler thread 100 ms after a client-role connect; the result is the event
     * manager's queryAESKey result.
     */
    public boolean requestEncrypt() {
        if (mEventManager == null) {
            Log.e(TAG, "mEventManager = null");
            return false;
        }
        Log.i(TAG, "requestEncrypt");
        return mEventManager.queryAESKey();
    }

    /**
     * Also reachable through the binder. Scan and advertising are stopped only while the adapter
     * is on; the connection fields are then cleared without asking the peer to disconnect.
     */
    public boolean cleanUp() {
        Log.i(TAG, "cleanUp");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.e(TAG, "Fatal error, BluetoothAdapter is null");
        }
        if (adapter.isEnabled()) {
            if (mVirtualCallClient != null) {
                mVirtualCallClient.stopScan();
            } else {
                Log.e(TAG, "mVirtualCallClient = null");
            }

            if (mVirtualCallServer != null) {
                mVirtualCallServer.stopAdv();
            } else {
                Log.e(TAG, "mVirtualCallServer = null");
            }
        }
        // Cleared so a later enable call can succeed again.
        mIsEnabled = false;

        // The server and client are torn down here and not re-initialised by this service.
        mVirtualCallClient.deInit();
        mVirtualCallServer.deInit();

        mConnectState = CONNECT_STATE_DISCONNECTED;
        mConnectRole  = CONNECTION_ROLE_NULL;
        mConnectedDeviceAddr = null;
        // The transfer is detached before the key is reset and the event manager torn down,
        // matching the order used on a normal disconnect.
        if (mEventManager != null) {
            mEventManager.setTransferToNull();
        } else {
            Log.e(TAG, "mEventManager = null");
        }

        if (mEventManager != null) {
            mEventManager.resetKey();
            mEventManager.deInit();
        } else {
            Log.e(TAG, "mEventManager = null");
        }

        // Passes the stored listener back in, so its own binder is the one unlinked and the field
        // is cleared.
        if (mVirtualCallDeviceFoundClient != null) {
            unregisterDeviceFoundListener(mVirtualCallDeviceFoundClient.listener);
        }
        if (mVirtualCallEventClient != null) {
            unregisterEventListener(mVirtualCallEventClient.listener);
        }
        return true;
    }
    @Override
    public void onDeviceFound(VirtualCallDevice device) {
        Log.i(TAG, "onDeviceFound: phoneNum1: " + Util.maskPhoneNumPrintable(device.getPhoneNum1())
                + ",phoneNum2:" + Util.maskPhoneNumPrintable(device.getPhoneNum2()) + ",bleAddr: "
                + Util.maskAddressPrintable(device.getBleAddr()) + ",version: " + device.getVersion() + ",feature: "
                + device.getFeature() + ",encryption: " + device.getEncryption() + ",RSSI: " + device.getRssi());
        // Each found device goes to both listeners when both are registered.
        if (mVirtualCallDeviceFoundClient != null) {
            mVirtualCallDeviceFoundClient.onDeviceFoundEvent(device);
        }
        if (mVirtualCallEventClient != null) {
            mVirtualCallEventClient.onDeviceFoundEvent(device);
        }
    }

    @Override
    public void onConnectStateChanged(String bleAddr, int state, int isClientOrServer) {
        Log.i(TAG, "onConnectStateChanged: , bleAddr: "
                + Util.maskAddressPrintable(bleAddr) + ", state: "
                    + state + ", isClientOrServer: " + isClientOrServer);
        // A connect report takes one of three paths: a repeat from the current peer is ignored, a
        // different device while linked is pushed off, and a first device becomes the link.
        if (state == CONNECT_STATE_CONENCTED) {
            // The server's transfer reports the link once per enabled notification descriptor: a
            // repeat from the connected device is no third device.
            if (mConnectState == CONNECT_STATE_CONENCTED && bleAddr.equals(mConnectedDeviceAddr)) {
                Log.i(TAG, "already connected to this device");
            } else if (mConnectState == CONNECT_STATE_CONENCTED) {
                Log.i(TAG, "already connect to " + Util.maskAddressPrintable(mConnectedDeviceAddr)
                        + ", disconnect current connection");
                if (mVirtualCallServer != null) {
                    mVirtualCallServer.sendDisconnectDataToThird(bleAddr);
                    Message msg = new Message();
                    msg.what = MSG_DISCONNECT_THIRD;
                    msg.obj = bleAddr;
                    mVirtualCallServiceHandler.sendMessageDelayed(msg, 200);
                } else {
                    Log.e(TAG, "mVirtualCallServer = null");
                }
            } else {
                // Example: a client-role link reports state 2 and role 1, so state becomes
                // connected, role becomes client and the client becomes the event manager's
                // transfer.
                mConnectState = CONNECT_STATE_CONENCTED;
                mConnectRole = isClientOrServer;
                mConnectedDeviceAddr = bleAddr;

                //Start connection encryption authentication
                if (isClientOrServer == CONNECTION_ROLE_CLIENT) {
                    // Returning here leaves state already marked connected but no transfer set.
                    if (mEventManager == null) {
                        Log.e(TAG, "mEventManager = null");
                        return;
                    } else {
                        mEventManager.setTransfer(mVirtualCallClient);
                    }
                   Message msg = new Message();
                   msg.what = MSG_SEND_ENCRYPT;
                   mVirtualCallServiceHandler.sendMessageDelayed(msg, 100);
                } else {
                    if (mEventManager == null) {
                        Log.e(TAG, "mEventManager = null");
                        return;
                    } else {
                        mEventManager.setTransfer(mVirtualCallServer);
                    }
                }
            }
        } else {
            // A disconnect from any other address, such as a third device being dropped, leaves
            // the current link untouched.
            if (bleAddr.equals(mConnectedDeviceAddr)) {
                Log.i(TAG, "bleAddr.equals(mConnectedDeviceAddr), clear all connect parameters");
                mConnectState = CONNECT_STATE_DISCONNECTED;
                mConnectRole  = CONNECTION_ROLE_NULL;
                mConnectedDeviceAddr = null;
                if (mEventManager != null) {
                    mEventManager.setTransferToNull();
                } else {
                    Log.e(TAG, "mEventManager = null");
                }
                // The key is reset on every disconnect of the current peer, so a new link needs a
                // new key exchange.
                if (mEventManager != null) {
                    mEventManager.resetKey();
                } else {
                    Log.e(TAG, "mEventManager = null");
                }
                // The event listener hears of a disconnect here, but of a connect only through
                // onEncryptionComplete.
                if (mVirtualCallEventClient != null) {
                    mVirtualCallEventClient.onConnectStateChanged(bleAddr, state, isClientOrServer);
                }
            } else {
                Log.i(TAG, "bleAddr Not equals(mConnectedDeviceAddr), not clear all connect parameters");
            }
        }
    }

    @Override
    public void onCallRequest(byte[] phoneNum1Bytes, byte[] phoneNum2Bytes) {
        Log.i(TAG, "onCallRequest: phoneNum1:" + Util.maskPhoneNumPrintable(new String(phoneNum1Bytes))
                + ", phoneNum2:" + Util.maskPhoneNumPrintable(new String(phoneNum2Bytes)));
        if (mVirtualCallEventClient != null) {
            mVirtualCallEventClient.onCallRequest(phoneNum1Bytes, phoneNum2Bytes);
        }
    }

    @Override
    public void onCallReject(byte[] phoneNum0Bytes) {
        Log.i(TAG, "onCallReject");
        if (mVirtualCallEventClient != null) {
            mVirtualCallEventClient.onCallReject(phoneNum0Bytes);
        }
    }

    @Override
    public void onCallAnswer(byte[] phoneNum2Bytes) {
        Log.i(TAG, "onCallAnswer: " + phoneNum2Bytes);
        // Marks the call as set up on the client before the listener is told.
        if (mVirtualCallClient != null) {
            mVirtualCallClient.setCallSetupStatus(true);
        } else {
            Log.e(TAG, "mVirtualCallClient = null");
        }
        if (mVirtualCallEventClient != null) {
            mVirtualCallEventClient.onCallAnswer(phoneNum2Bytes);
        }
    }

    @Override
    public void onAuidioPlayerData(byte[] audioData) {
        Log.i(TAG, "onAuidioPlayerData: audioData.length = " + audioData.length);
        if (mVirtualCallEventClient != null) {
            mVirtualCallEventClient.onAuidioPlayerData(audioData);
        }
    }

    @Override
    public void onEncryptionComplete() {
        Log.i(TAG, "onEncryptionComplete, call onConnectStateChanged");
        if (mVirtualCallEventClient != null) {
            mVirtualCallEventClient.onConnectStateChanged(mConnectedDeviceAddr, CONNECT_STATE_CONENCTED, mConnectRole);
        }
    }

    /**
     * Only the first registration is kept: while a client exists, later listeners are ignored
     * without a log. The death link lets binderDied clear the field if the listener's process
     * dies.
     */
    public void registerEventListener(IVirtualCallEventListener listener) {
        if (listener == null || listener.asBinder() == null) {
            Log.e(TAG, "registerEventListener(): listener or asBinder null");
            return;
        }
        if (mVirtualCallEventClient == null) {
            VitrualCallEventClient client = new VitrualCallEventClient(listener);
            try {
               listener.asBinder().linkToDeath(client, 0);
           } catch (Exception ex) {
               Log.e(TAG, "Cannot link death recipient to binder " + ex);
               return;
           }
           // The field is set only after linkToDeath succeeds, so a listener whose link failed is
           // never stored.
           Log.i(TAG, "registerEventListener: " + client);
           mVirtualCallEventClient = client;
        }
    }

    public void unregisterEventListener(IVirtualCallEventListener listener) {
        if (listener == null || listener.asBinder() == null) {
            Log.e(TAG, "unregisterEventListener(): listener or asBinder null");
        }
        // The stored client is unlinked from the binder of the listener passed in; if
        // unlinkToDeath throws, the field stays set.
        try {
           listener.asBinder().unlinkToDeath(mVirtualCallEventClient, 0);
        } catch (Exception ex) {
           Log.e(TAG, "Cannot unlinkToDeath recipient to binder " + ex);
           return;
        }
       Log.i(TAG, "unregisterEventListener: " + mVirtualCallEventClient);
       mVirtualCallEventClient = null;
    }

    /**
     * Same rule as registerEventListener: the first listener stays until unregistered or its
     * process dies, and a second one is rejected with an error log.
     */
    public void registerDeviceFoundListener(IVirtualCallDeviceFoundListener listener) {
        if (listener == null || listener.asBinder() == null) {
            Log.e(TAG, "registerDeviceFoundListener(): listener null");
            return;
        }
        if (mVirtualCallDeviceFoundClient == null) {
            VirtualCallDeviceFoundClient client = new VirtualCallDeviceFoundClient(listener);
            try {
               listener.asBinder().linkToDeath(client, 0);
           } catch (Exception ex) {
               Log.e(TAG, "Cannot link death recipient to binder " + ex);
               return;
           }
           Log.i(TAG, "registerDeviceFoundListener: " + client);
           mVirtualCallDeviceFoundClient = client;
        } else {
            Log.e(TAG, "mVirtualCallDeviceFoundClient != null");
        }
    }

    public void unregisterDeviceFoundListener(IVirtualCallDeviceFoundListener listener) {
        if (listener == null || listener.asBinder() == null) {
            Log.e(TAG, "unregisterDeviceFoundListener(): listener or asBinder null");
        }
        // Nothing registered means nothing to unlink, so this returns before touching the binder.
        if (mVirtualCallDeviceFoundClient == null) {
            Log.e(TAG, "unregisterDeviceFoundListener(): listener was not previously registered");
            return;
        }
        try {
           listener.asBinder().unlinkToDeath(mVirtualCallDeviceFoundClient, 0);
        } catch (Exception e) {
           Log.e(TAG, "Cannot link death recipient to binder " + e);
           return;
        }
      Log.i(TAG, "unregisterDeviceFoundListener: " + mVirtualCallDeviceFoundClient);
      mVirtualCallDeviceFoundClient = null;
    }

    /**
     * Reads the number of the first and second active subscriptions. With only one subscription,
     * mPhoneNumber2 keeps its earlier value.
     */
    private void getTwoPhoneNum() {
        SubscriptionManager mSubscriptionManager = (SubscriptionManager) getSystemService(
                Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> mSubInfoList = mSubscriptionManager.getActiveSubscriptionInfoList();
        if (mSubInfoList.size() >= 1) {
            mPhoneNumber1 = mSubInfoList.get(0).getNumber();
            Log.i(TAG, "get phoneNum1:" + Util.maskPhoneNumPrintable(mPhoneNumber1));
        }
        if (mSubInfoList.size() >= 2) {
            mPhoneNumber2 = mSubInfoList.get(1).getNumber();
            Log.i(TAG, "get phoneNum2:" + Util.maskPhoneNumPrintable(mPhoneNumber2));
        }
    }

    /**
     * Looks up the platform telephony class by reflection and calls its static getDefault (the
     * receiver is ignored for a static method), then getPhoneCount on the result. Any failure
     * gives 0.
     */
    private int getPhoneCount() {
        try {
            Class mClsTelephonyManager = Class.forName("miui.telephony.TelephonyManager");
            Object obj = mClsTelephonyManager.getMethod("getDefault").invoke(mClsTelephonyManager);
            Method mMethodGetCount = mClsTelephonyManager.getMethod("getPhoneCount");
            Object count = mMethodGetCount.invoke(obj);
            return (Integer)count;
        } catch (Exception ex) {
            Log.e(TAG, "Cannot TelephonyManager.getMethod getPhoneCount" + ex);
            return 0;
        }
    }

    /**
     * Same reflective lookup as getPhoneCount; any failure reads as no card in that slot.
     */
    private boolean hasIccCard(int slot) {
        try {
            Class mClsTelephonyManager = Class.forName("miui.telephony.TelephonyManager");
            Object obj = mClsTelephonyManager.getMethod("getDefault").invoke(mClsTelephonyManager);
            Method mMethodHasInfoCard = mClsTelephonyManager.getMethod("hasIccCard",  int.class);
            Object hasCard = mMethodHasInfoCard.invoke(obj, slot);
            return (Boolean)hasCard;
        } catch (Exception ex) {
            Log.e(TAG, "Cannot TelephonyManager.getMethod hasIccCard" + ex);
            return false;
        }
    }

    /**
     * True when every slot with a card has been marked loaded; empty slots do not block. Example:
     * two slots, slot 0 has a card and status 1, slot 1 has no card, so it returns true. With a
     * phone count of 0 the loop is skipped and it returns true.
     */
    private boolean isAllSlotLoaded() {
        // getPhoneCount is called again on each loop test, each time through reflection.
        for (int i = 0; i < getPhoneCount(); i++) {
            if (hasIccCard(i) && mPhoneStatus[i] != 1) {
                Log.i(TAG, "isAllSlotLoaded  hasIccCard(i): " + hasIccCard(i)
                        + ", mPhoneStatus[i] = " + mPhoneStatus[i]);
                return false;
            }
        }
        return true;
    }

    /**
     * Static nested binder stub holding the service; each method logs, null-checks the service and
     * calls the service method of the same name.
     */
    private static class PCServiceBinder extends IVirtualCallConnectionService.Stub {
        private MiuiVirtualCallService mService;

        PCServiceBinder(MiuiVirtualCallService service) {
            mService = service;
        }

        /**
         * Returns mService as is; the null test gives the same result.
         */
        private MiuiVirtualCallService getService() {
            if (mService == null) {
                return null;
            }
            return mService;
        }

        @Override
        public boolean enable() {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "enable: Service is null");
                return false;
            }
            Log.i(TAG, "enable");
            return service.enable();
        }

        @Override
        public void registerEventListener(IVirtualCallEventListener listener) {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "registerEventListener: Service is null");
                return;
            }
            Log.i(TAG, "registerEventListener");
            service.registerEventListener(listener);
        }

        @Override
        public void unregisterEventListener(IVirtualCallEventListener listener) {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "unregisterEventListener: Service is null");
                return;
            }
            Log.i(TAG, "unregisterEventListener");
            service.unregisterEventListener(listener);
        }

        @Override
        public void registerDeviceFoundListener(IVirtualCallDeviceFoundListener listener) {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "registerDeviceFoundListener: Service is null");
                return;
            }
            Log.i(TAG, "registerDeviceFoundListener");
            service.registerDeviceFoundListener(listener);
        }
        @Override
        public void unregisterDeviceFoundListener(IVirtualCallDeviceFoundListener listener) {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "unregisterDeviceFoundListener: Service is null");
                return;
            }
            Log.i(TAG, "unregisterDeviceFoundListener");
            service.unregisterDeviceFoundListener(listener);
        }

        @Override
        public boolean setScanMode(int scanMode) {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "setScanMode: Service is null");
                return false;
            }
            Log.i(TAG, "setScanMode " + scanMode);
            return service.setScanMode(scanMode);
        }

        @Override
        public boolean startScan() {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "startScan: Service is null");
                return false;
            }
            Log.i(TAG, "startScan ");
            return service.startScan();
        }
        @Override
        public boolean stopScan() {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "stopScan: Service is null");
                return false;
            }
            Log.i(TAG, "stopScan");
            return service.stopScan();
        }
        @Override
        public boolean startAdv(byte[] phoneNum1Bytes, byte[] phoneNum2Bytes) {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "startAdv: Service is null");
                return false;
            }
            Log.i(TAG, "startAdv");
            return service.startAdv(phoneNum1Bytes, phoneNum2Bytes);
        }

        @Override
        public boolean stopAdv() {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "stopAdv: Service is null");
                return false;
            }
            Log.i(TAG, "stopAdv");
            return service.stopAdv();
        }
        @Override
        public boolean connect(VirtualCallDevice device) {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "connect: Service is null");
                return false;
            }
            // The device fields are read here for the log before the service decides whether to
            // connect.
            Log.i(TAG, "connect" + Util.maskPhoneNumPrintable(device.getPhoneNum1())
                    + ",phoneNum2:" + Util.maskPhoneNumPrintable(device.getPhoneNum2())
                    + ",bleAddr: " + Util.maskAddressPrintable(device.getBleAddr())
                    + ",version: " + device.getVersion() + ",feature: " + device.getFeature()
                    + ",encryption: " + device.getEncryption() + ",RSSI: " + device.getRssi());
            return service.connect(device);
        }

        @Override
        public boolean disConnect() {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "disConnect: Service is null");
                return false;
            }
            Log.i(TAG, "disConnect");
            return service.disConnect();
        }
        @Override
        public boolean answerTheCall() {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "disConnect: Service is null");
                return false;
            }
            Log.i(TAG, "answerTheCall");
            return service.answerTheCall();
        }
        @Override
        public boolean sendRecordData(byte[] audioData) {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "sendRecordData: Service is null");
                return false;
            }
            Log.i(TAG, "sendRecordData");
            return service.sendRecordData(audioData);
        }
        @Override
        public boolean requestTheCall(byte[] phoneNum1Bytes, byte[] phoneNum2Bytes) {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "requestTheCall: Service is null");
                return false;
            }
            Log.i(TAG, "requestTheCall");
            return service.requestTheCall(phoneNum1Bytes, phoneNum2Bytes);
        }
        @Override
        public boolean rejectTheCall(byte[] phoneNum0Bytes) {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "rejectTheCall: Service is null");
                return false;
            }
            Log.i(TAG, "rejectTheCall");
            return service.rejectTheCall(phoneNum0Bytes);
        }
        @Override
        public boolean cleanUp() {
            MiuiVirtualCallService service = getService();
            if (service == null) {
                Log.e(TAG, "cleanUp: Service is null");
                return false;
            }
            Log.i(TAG, "cleanUp");
            return service.cleanUp();
        }
    }

    /**
     * Pairs the device-found listener with the binder taken when it was wrapped, so death handling
     * does not depend on later asBinder calls.
     */
    private class VirtualCallDeviceFoundClient implements IBinder.DeathRecipient {

        public final IVirtualCallDeviceFoundListener listener;
        private final IBinder listenerBinder;

        public VirtualCallDeviceFoundClient(IVirtualCallDeviceFoundListener listener) {
            this.listener = listener;
            this.listenerBinder = listener.asBinder();
        }

        @Override
        public void binderDied() {
            Log.i(TAG, "IVirtualCallDeviceFoundListener Binder died " + listenerBinder);
            // Unlinks itself and clears the service field, so a new listener can register
            // afterwards.
            listenerBinder.unlinkToDeath(this, 0);
            mVirtualCallDeviceFoundClient = null;
        }

        public void onDeviceFoundEvent(VirtualCallDevice device) {
            // Any exception from the remote call is logged and swallowed, so a failing listener
            // does not break the caller reporting the device.
            try {
                listener.onDeviceFound(device);
            } catch (Exception ex) {
                Log.i(TAG, "Dispatch to listener failed: " + ex);
            }
        }
    }

    /**
     * Wraps the event listener the same way; every forwarding method logs and swallows exceptions
     * from the remote call.
     */
    private class VitrualCallEventClient implements IBinder.DeathRecipient {

        private final IVirtualCallEventListener listener;
        private final IBinder listenerBinder;

        public VitrualCallEventClient(IVirtualCallEventListener listener) {
            this.listener = listener;
            this.listenerBinder = listener.asBinder();
        }

        @Override
        public void binderDied() {
            Log.i(TAG, "IVirtualCallEventListener Binder died " + listenerBinder);
            listenerBinder.unlinkToDeath(this, 0);
            // Clearing the field stops all further event forwarding until a new listener
            // registers.
            mVirtualCallEventClient = null;
        }

        public void onDeviceFoundEvent(VirtualCallDevice device) {
            try {
                listener.onDeviceFound(device);
            } catch (Exception ex) {
                Log.i(TAG, "Dispatch to listener failed: " + ex);
            }
        }

        public void onConnectStateChanged(String bleAddr, int state, int isClientOrServer) {
            try {
                listener.onConnectStateChanged(bleAddr, state, isClientOrServer);
            } catch (Exception ex) {
                Log.i(TAG, "Dispatch to listener failed: " + ex);
            }
        }

        public void onCallRequest(byte[] phoneNum1Bytes, byte[] phoneNum2Bytes) {
            try {
                listener.onCallRequest(phoneNum1Bytes, phoneNum2Bytes);
            } catch (Exception ex) {
                Log.i(TAG, "Dispatch to listener failed: " + ex);
            }
        }

        public void onCallReject(byte[] phoneNum0Bytes) {
            try {
                listener.onCallReject(phoneNum0Bytes);
            } catch (Exception ex) {
                Log.i(TAG, "Dispatch to listener failed: " + ex);
            }
        }

        public void onCallAnswer(byte[] phoneNum2Bytes) {
            try {
                listener.onCallAnswer(phoneNum2Bytes);
            } catch (Exception ex) {
                Log.i(TAG, "Dispatch to listener failed: " + ex);
            }
        }

        public void onAuidioPlayerData(byte[] audioData) {
            try {
                listener.onAuidioPlayerData(audioData);
            } catch (Exception ex) {
                Log.i(TAG, "Dispatch to listener failed: " + ex);
            }
        }
    }

    /**
     * Tracks per-slot SIM load state from the "ss" and "phone" extras, a missing phone extra
     * meaning slot 0.
     */
    private class VirtualCallServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: action = " + intent.getAction());
            if (intent.getAction().equals(SIM_STATE_CHANGE_ACTION)) {
                String iccState = intent.getStringExtra("ss");
                int phoneId = intent.getIntExtra("phone", 0);
                // Only slots 0 and 1 fit mPhoneStatus; other ids are dropped before indexing.
                if (phoneId < 0 || phoneId >= mPhoneStatus.length) {
                    Log.e(TAG, "mSimBroadcastReceiver invalid phoneId=" + phoneId);
                    return;
                }
                // A removed card is marked not loaded; this alone triggers no advertising change.
                if ("ABSENT".equals(iccState)) {
                    Log.i(TAG, "mSimBroadcastReceiver LOADED iccState = " + iccState + ", phoneId=" + phoneId);
                    mPhoneStatus[phoneId] = 0;
                } else if ("LOADED".equals(iccState)) {
                    Log.i(TAG, "mSimBroadcastReceiver LOADED iccState = " + iccState + ", phoneId=" + phoneId);
                    // Marked before isAllSlotLoaded runs, so this slot already counts; other ICC
                    // states are ignored.
                    mPhoneStatus[phoneId] = 1;
                    if (isAllSlotLoaded()) {
                        Log.i(TAG, "all sim card loaded!");
                        Message msg = new Message();
                        msg.what = MSG_ACTION_ALL_SLOT_LOADED;
                        // The 200 ms delay comes before getTwoPhoneNum reads the subscriptions on
                        // the handler thread and advertising restarts with their numbers.
                        mVirtualCallServiceHandler.sendMessageDelayed(msg, 200);
                    }
                }
            }
        }
    }
}
