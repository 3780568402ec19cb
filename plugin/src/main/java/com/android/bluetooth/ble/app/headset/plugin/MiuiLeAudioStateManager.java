/*
 * Tracks, for each headset, whether its MMA channel runs over BLE or over SPP, and chooses which
 * LE audio device carries MMA when LE audio or HFP connection state changes. The constructor
 * registers a broadcast receiver for LE audio connection-state changes, and onDestroy must
 * unregister it. The receiver and hfpStateHandler update the shared flag maps and device sets,
 * then post numbered messages to the FragmentHandler, which does the actual connecting and
 * disconnecting. When a second LE device connects while another already carries MMA, it is kept as
 * a partner and takes over MMA if the first one disconnects. The chosen MMA transport per device
 * is also saved in shared preferences.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import com.android.bluetooth.ble.app.utils.MiuiSharedPreferencesUtils;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfileManager;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the service and handler only through weak references, so each use re-reads them and skips
 * the work if either has been collected.
 */
public class MiuiLeAudioStateManager {
    /**
     * Has the value of BluetoothProfile.STATE_CONNECTED; the LE audio handlers compare the
     * broadcast EXTRA_STATE with it and treat 0 as disconnected.
     */
    public static final int CONNECTION_CONNECTED = 2;
    /**
     * Has the same value as Context.RECEIVER_EXPORTED and is passed as the registerReceiver flags.
     */
    public static final int RECEIVER_EXPORTED = 2;
    private static final String TAG = "MiuiLeAudioStateManager_Plugin";
    /**
     * Key passed to BluetoothReflect.getSpecificCodecStatus; the result is compared with the ON
     * (1) and OFF (0) constants below, and any other value matches neither.
     */
    private final String MI_DEVICE_LE_SWITCH = "MILESWITCH";
    private final int MI_DEVICE_LE_STATE_ON = 1;
    private final int MI_DEVICE_LE_STATE_OFF = 0;
    private final int LE_AUDIO = 22;
    /**
     * Every post goes through get() with a null check, because the handler may already have been
     * collected.
     */
    private final WeakReference<FragmentHandler> mWorkHandler;

    /**
     * Per-LE-device flag set through setLc3ModeOtaRebootFlag; a disconnect handler that finds it
     * true removes the entry and returns before any partner handover.
     */
    public HashMap<BluetoothDevice, Boolean> mLc3RebootDeviceList = new HashMap<>();
    private LeAudioStatusBroadcastReceiver mLeaStatusReceiver = null;

    private MiuiLeAudioStateManager mMiuiLeAudioStateManager;
    /**
     * True while the device's MMA channel is recorded as running over BLE; a missing entry reads
     * as false. ConcurrentHashMap rejects null keys, so the getters and updaters check the device
     * for null first.
     */
    public ConcurrentHashMap<BluetoothDevice, Boolean> mDeviceOverBleList = new ConcurrentHashMap<>();
    /**
     * Same kind of flag for the SPP transport; the handlers keep it false whenever the BLE flag is
     * set true.
     */
    public ConcurrentHashMap<BluetoothDevice, Boolean> mDeviceOverSppList = new ConcurrentHashMap<>();
    /**
     * LE audio devices currently chosen to carry MMA over BLE; the disconnect handlers only tear
     * MMA down for devices in this set.
     */
    public HashSet<BluetoothDevice> mConnectedMmaLeDevice = new HashSet<>();
    /**
     * LE devices that connected while another device already carried MMA; they are candidates to
     * take over MMA when the carrier disconnects.
     */
    public HashSet<BluetoothDevice> mConnectedLePartnerDevice = new HashSet<>();
    /**
     * BR/EDR counterparts of LE devices carrying MMA; only mtkLeAudioStateHandler adds entries,
     * and removeListDeviceInfo also drops them.
     */
    public HashSet<BluetoothDevice> mEdrDevice = new HashSet<>();
    /**
     * Serves as the Context for receiver registration, shared preferences and the settingslib
     * managers.
     */
    private final WeakReference<BluetoothHeadsetServicePlugin> mBluetoothHeadsetService;

    public MiuiLeAudioStateManager(BluetoothHeadsetServicePlugin bluetoothHeadsetServicePlugin,
                                   FragmentHandler handler) {
        // Registration happens here, so every instance must later receive onDestroy, or the
        // receiver stays registered on the service.
        Log.d(TAG, "MiuiLeAudioStateManager:  create");

        mBluetoothHeadsetService = new WeakReference<>(bluetoothHeadsetServicePlugin);
        mWorkHandler = new WeakReference<>(handler);
        if (mLeaStatusReceiver == null) {
            mLeaStatusReceiver = new LeAudioStatusBroadcastReceiver(handler);
        }

        // The filter subscribes to a single action, which onReceive routes to
        // qcomLeAudioStateHandler.
        IntentFilter mLeaStatusIntentFilter = new IntentFilter("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        mBluetoothHeadsetService.get().registerReceiver(
                mLeaStatusReceiver,
                mLeaStatusIntentFilter,
                RECEIVER_EXPORTED);
    }

    /**
     * Unregisters only while the service is still reachable, then nulls the receiver so a second
     * call does nothing; an exception such as the IllegalArgumentException for a receiver that is
     * not registered is only logged.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            if (mLeaStatusReceiver != null) {
                if (mBluetoothHeadsetService.get() != null) {
                    mBluetoothHeadsetService.get().unregisterReceiver(mLeaStatusReceiver);
                    mLeaStatusReceiver = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onError,onDestroy " + e);
        }
    }

    /**
     * Records currentDevice as the MMA carrier and lastDevice as its partner; both targets are
     * sets, so repeating the call with the same devices changes nothing.
     */
    public void updateConnectedDevice(BluetoothDevice currentDevice, BluetoothDevice lastDevice) {
        if (mConnectedMmaLeDevice == null || mConnectedLePartnerDevice == null) {
            return;
        }
        Log.d(TAG, "set primary device");
        mConnectedMmaLeDevice.add(currentDevice);
        Log.d(TAG, "set secondary device");
        mConnectedLePartnerDevice.add(lastDevice);
    }

    /**
     * Returns the BLE flag, with false for a null or never-seen device; the null check matters
     * because ConcurrentHashMap.getOrDefault throws on a null key.
     */
    public boolean getMmaConnectedOverBle(BluetoothDevice device) {
        if (mDeviceOverBleList == null || device == null) {
            Log.d(TAG, "getMmaConnectedOverBle return false");
            return false;
        }
        return mDeviceOverBleList.getOrDefault(device, false);
    }

    /**
     * True only when the channel type is 0, read here as BLE, and the engine reports a channel
     * status of 2; for example type 0 with status 2 gives true, while type 1 with status 2 gives
     * false. mEngineImpl must be non-null.
     */
    public boolean getMmaOverLeConnectStatus(BluetoothDeviceExt device, BluetoothEngineImpl mEngineImpl) {
        if (device == null) {
            return false;
        }
        boolean isBleChannel = device.getChannelType() == 0;
        boolean isChannelConnected = mEngineImpl.getDeviceInfo(device).getChannelStatus() == CONNECTION_CONNECTED;
        Log.d(TAG, "mma channel type " + isBleChannel + " status=" + isChannelConnected);
        return isBleChannel && isChannelConnected;
    }

    public boolean getMmaConnectedOverSpp(BluetoothDevice device) {
        if (mDeviceOverSppList == null || device == null) {
            return false;
        }
        return mDeviceOverSppList.getOrDefault(device, false);
    }

    /**
     * The containsKey branch and the replace branch both leave device mapped to connState, so
     * after the call the flag always equals connState.
     */
    private void updateMmaOverBleListInfo(BluetoothDevice device, boolean connState) {
        Log.d(TAG, "[BleList]update device mma ble channel " + connState);
        if (mDeviceOverBleList == null || device == null) {
            return;
        }

        if (!mDeviceOverBleList.containsKey(device)) {
            mDeviceOverBleList.put(device, connState);
        } else {
            mDeviceOverBleList.replace(device, connState);
        }
    }

    /**
     * Public counterpart of updateMmaOverBleListInfo for the SPP map; hfpStateHandler sets it true
     * as soon as it posts an SPP connect.
     */
    public void updateMmaOverSppListInfo(BluetoothDevice device, boolean connState) {
        Log.d(TAG, "[SppList]update device mma spp channel " + connState);
        if (mDeviceOverSppList == null || device == null) {
            return;
        }

        if (!mDeviceOverSppList.containsKey(device)) {
            mDeviceOverSppList.put(device, connState);
        } else {
            mDeviceOverSppList.replace(device, connState);
        }
    }

    /**
     * Reads the preference key built as "mma_over_ble" followed by the device address, from the
     * HEADSET_DEVICE_INFO store. Returns true only when the stored string is exactly "true"; a
     * missing or empty value, a collected service or any exception, including one from a null
     * device, gives false.
     */
    public boolean getDeviceMmaType(BluetoothDevice device) {
        try {
            if (mBluetoothHeadsetService.get() == null) {
                return false;
            }
            String savedFlagSupportLeAudio = "mma_over_ble" + device.getAddress();
            String save_flag = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService.get(), HEADSET_DEVICE_INFO, savedFlagSupportLeAudio);

            if (!TextUtils.isEmpty(save_flag)) {
                return "true".equals(save_flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Stores "true" or "false" for the device under the MMA_OVER_BLE key; does nothing if the
     * service has been collected.
     */
    private void saveDeviceMmaType(BluetoothDevice device, boolean enable) {
        if (mBluetoothHeadsetService.get() != null) {
            MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService.get(), device.getAddress(),
                    HEADSET_DEVICE_INFO, MMA_OVER_BLE, enable ? "true" : "false");
            Log.d(TAG, "saveDeviceMmaType " + device.getAddress() + " " + enable);
        }
    }

    /**
     * A device that was never flagged reads as false.
     */
    private boolean getLc3ModeOtaRebootFlag(BluetoothDevice device) {
        return mLc3RebootDeviceList.getOrDefault(device, false);
    }

    /**
     * The flag is consumed by the disconnect handlers: when the flagged device disconnects, its
     * entry is removed and partner handover is skipped once.
     */
    public void setLc3ModeOtaRebootFlag(BluetoothDevice device, boolean enable) {
        Log.d(TAG, "set lc3 ota reboot flag " + device + " " + enable);
        if (mLc3RebootDeviceList == null || device == null) {
            return;
        }
        mLc3RebootDeviceList.put(device, enable);
    }

    /**
     * True if any device currently has its BLE flag set, meaning some device already carries MMA
     * over BLE; for example {A:false, B:true} gives true, while an empty map or an all-false map
     * gives false.
     */
    private boolean checkLeMmaConnectState() {
        if (mDeviceOverBleList == null || mDeviceOverBleList.values() == null
                || mDeviceOverBleList.isEmpty()) {
            return false;
        }

        for (boolean connectState : mDeviceOverBleList.values()) {
            if (connectState) {
                return true;
            }
        }
        return false;
    }

    /**
     * First asks QcomLeAudioManager whether the platform supports LE audio. Only if that gives
     * false and the TBS profile is enabled does it fall back to asking settingslib whether the
     * device's BR/EDR counterpart is dual-mode.
     */
    public boolean checkDeviceSupportLEAudio(BluetoothDevice device) {
        boolean isSupport = false;
        if (mBluetoothHeadsetService.get() != null) {
            isSupport = QcomLeAudioManager.isLeAudioSupported(mBluetoothHeadsetService.get());
            Log.d(TAG, "device " + device + " support LEA " + isSupport);
        }

        if (!isSupport) {
            if (LocalBluetoothProfileManager.isTbsProfileEnabled()) {
                BluetoothDevice btdevice = mBluetoothHeadsetService.get().getEdrDeviceByLeDevice(device);
                LocalBluetoothManager mLocalBtManager = LocalBluetoothManager
                        .getInstance(mBluetoothHeadsetService.get().getApplicationContext(), null /* OnInitCallback */);
                CachedBluetoothDeviceManager mDeviceManager = mLocalBtManager.getCachedDeviceManager();
                LocalBluetoothProfileManager mProfileManager = mLocalBtManager.getProfileManager();
                CachedBluetoothDevice mCachedDevice = mDeviceManager.findDevice(btdevice);
                // create a new device if not found
                if (mCachedDevice == null) {
                    mCachedDevice = new CachedBluetoothDevice(mBluetoothHeadsetService.get(), mProfileManager, btdevice);
                }

                if (mCachedDevice != null) {
                    Log.d(TAG, "support le audio " + mCachedDevice.isDualModeDevice());
                    isSupport = mCachedDevice.isDualModeDevice();
                }
            }
        }
        return isSupport;
    }
	
    /**
     * Reports settingslib's connection state for the device. It returns false when the device is
     * null or any settingslib manager is unavailable, and builds a temporary CachedBluetoothDevice
     * when none is cached.
     */
    private boolean checkLeAudioDeviceConnectedStatus(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        LocalBluetoothManager mLocalBtManager = LocalBluetoothManager
                .getInstance(mBluetoothHeadsetService.get().getApplicationContext(), null /* OnInitCallback */);
        if (mLocalBtManager == null) {
            return false;
        }
        CachedBluetoothDeviceManager mDeviceManager = mLocalBtManager.getCachedDeviceManager();
        LocalBluetoothProfileManager mProfileManager = mLocalBtManager.getProfileManager();
        if (mDeviceManager == null || mProfileManager == null) {
            return false;
        }

        CachedBluetoothDevice mCachedDevice = mDeviceManager.findDevice(device);

        // create a new device if not found
        if (mCachedDevice == null && mBluetoothHeadsetService.get() != null) {
            Log.i(TAG, "mCachedDevice is null and new one ");
            BluetoothHeadsetServicePlugin cacheDevice = mBluetoothHeadsetService.get();
            mCachedDevice = new CachedBluetoothDevice(cacheDevice, mProfileManager, device);
        }

        if (mCachedDevice != null) {
            Log.i(TAG, "mCachedDevice isLeAudioConnected " + mCachedDevice.isConnected());
            return mCachedDevice.isConnected();
        }
        return false;
    }


    /**
     * Works in two stages when HFP state changes. If the device's LE switch is off, any
     * MMA-over-LE link it holds is torn down. Then, if the device has no MMA channel recorded on
     * either transport, is not LE-only and does not have its LE switch on, an MMA connect over the
     * BR path is posted.
     */
    public void hfpStateHandler(BluetoothDevice device) {
        if (mBluetoothHeadsetService.get() != null) {
            boolean isMibleHandling = false;
            BluetoothHeadsetServicePlugin service = mBluetoothHeadsetService.get();
            Log.i(TAG, "LEA switch:" + BluetoothReflect.getSpecificCodecStatus(device, MI_DEVICE_LE_SWITCH));
            // LE switch is off: drop the MMA-over-LE link of this device and move MMA back to BR
            if ((BluetoothReflect.getSpecificCodecStatus(device, MI_DEVICE_LE_SWITCH) == MI_DEVICE_LE_STATE_OFF) &&
                    mConnectedMmaLeDevice != null && mConnectedMmaLeDevice.size() != 0 &&
                    mWorkHandler.get() != null) {
                for (BluetoothDevice btDevice : mConnectedLePartnerDevice) {
                    if (btDevice != null && (service.getEdrDeviceByLeDevice(device).getAddress())
                            .equalsIgnoreCase(btDevice.getAddress())) {
                        Log.d(TAG, "btdevice " + btDevice);
                        break;
                    }
                }
                // An explicit iterator is needed because matching entries are removed during the
                // traversal; removing through the set itself would throw
                // ConcurrentModificationException.
                Iterator<BluetoothDevice> iterator = mConnectedMmaLeDevice.iterator();
                while (iterator.hasNext()) {
                    BluetoothDevice currentDevice = iterator.next();
                    // Addresses are compared without case, so the same device matches even when it
                    // is held as a different BluetoothDevice instance.
                    if (currentDevice != null && (currentDevice.getAddress())
                            .equalsIgnoreCase(device.getAddress()) &&
                            (BluetoothReflect.getSpecificCodecStatus(device, MI_DEVICE_LE_SWITCH) ==
                                    MI_DEVICE_LE_STATE_OFF)) {
                        Log.d(TAG, "disconnet device " + currentDevice);
                        isMibleHandling = true;
                        // Order for each matched device: message 147 now, then the BLE flag is
                        // cleared and the device leaves the MMA set, then message 112 at 200 ms.
                        mWorkHandler.get().sendMessage
                                (mWorkHandler.get().obtainMessage(147, currentDevice));
                        updateMmaOverBleListInfo(currentDevice, false);
                        iterator.remove();
                        mWorkHandler.get().sendMessageDelayed(mWorkHandler.get().obtainMessage(112, currentDevice), 200);
                    }
                }
            }

            (service).hasFetchedStatusFromMma = false;
            Log.d(TAG, "work handler " + (mWorkHandler.get() == null ? "true" : "false") +
                    " type: " + device.getType() + "switch " + BluetoothReflect.getSpecificCodecStatus(device, MI_DEVICE_LE_SWITCH));
            // Example: a dual-mode device with neither flag set and switch status 0 passes and
            // gets the connect posted; with status 1 it is skipped and the LE audio handlers
            // manage MMA instead.
            if (mWorkHandler.get() != null && !getMmaConnectedOverBle(device) &&
                    !getMmaConnectedOverSpp(device) && device.getType() != BluetoothDevice.DEVICE_TYPE_LE && BluetoothReflect.getSpecificCodecStatus(device, MI_DEVICE_LE_SWITCH) != MI_DEVICE_LE_STATE_ON) {
                Log.d(TAG, "send mma msg connect");
                // A 300 ms delay after stage one places this 102 message after the 112 message
                // that stage one scheduled at 200 ms; with no stage-one work it is sent at once.
                long delay = isMibleHandling ? 300 : 0;
                saveDeviceMmaType(device, false);
                mWorkHandler.get().sendMessageDelayed(mWorkHandler.get().obtainMessage(102,
                        65535, 65535, device), delay);
                (service).hasFetchedStatusFromMma = true;
                // Setting the SPP flag right away makes the next HFP event fail the check above,
                // so the connect is not posted twice.
                updateMmaOverSppListInfo(device, true);
            }
        } else {
            Log.e(TAG, "servie is null");
        }
    }

    // Handles LE audio state changes where the LE device and its BR/EDR (MMA) device are known separately
    private void mtkLeAudioStateHandler(BluetoothDevice leAudioDevice, BluetoothDevice mmaDevice, int connectState,
                                        WeakReference<FragmentHandler> mHandler) {
        // Here the BLE and SPP flags are keyed by the BR/EDR device, while the MMA and partner
        // sets hold the LE device. An LE device whose BR/EDR device already carries MMA over BLE
        // becomes a partner; otherwise the LE device is made the carrier.
        if (connectState == CONNECTION_CONNECTED) {
            Log.d(TAG, "le audio connected mMmaConnectedOverBle " + getMmaConnectedOverBle(mmaDevice));
            if (getMmaConnectedOverBle(mmaDevice) && leAudioDevice != null && !mConnectedLePartnerDevice.contains(leAudioDevice)) {
                if (mConnectedLePartnerDevice != null) {
                    mConnectedLePartnerDevice.add(leAudioDevice);
                    Log.d(TAG, "partner le device " + leAudioDevice);
                }
            }
            long delay = 300;
            if (mHandler.get() != null) {
                // This needs the BLE flag to be false, while the partner branch above needs it
                // true, so at most one of the two runs per event.
                if (mmaDevice != null && leAudioDevice != null && !getMmaConnectedOverBle(mmaDevice)) {
                    Log.d(TAG, "ready to connect mma over ble, br connected " + BluetoothReflect.isConnected(mmaDevice));
                    boolean disconnectFlag = false;
                    // When an SPP or BR link exists, message 112 goes out at once and message 102
                    // for the LE device follows 300 ms later; with nothing to disconnect, 102 is
                    // sent with no delay.
                    if (getMmaConnectedOverSpp(mmaDevice) || BluetoothReflect.isConnected(mmaDevice)) {
                        disconnectFlag = true;
                        Log.d(TAG, "disconnect mma over spp");
                        mHandler.get().sendMessage(mHandler.get().obtainMessage(112, mmaDevice));
                    }
                    if (disconnectFlag == false) {
                        delay = 0;
                    }
                    mHandler.get().sendMessageDelayed(mHandler.get().obtainMessage(102, 65535, 65535, leAudioDevice), delay);
                    updateMmaOverBleListInfo(mmaDevice, true);
                    updateMmaOverSppListInfo(mmaDevice, false);
                    if (!mConnectedMmaLeDevice.contains(leAudioDevice)) {
                        mConnectedMmaLeDevice.add(leAudioDevice);
                    }
                    if (mEdrDevice != null && !mEdrDevice.contains(mmaDevice)) {
                        mEdrDevice.add(mmaDevice);
                    }
                }
            }
        } else if (connectState == 0) {
            Log.d(TAG, "le audio disconnected");
            // Only an LE device that was carrying MMA triggers teardown and handover; any other LE
            // device is simply forgotten in the else branch below.
            if (leAudioDevice != null && mConnectedMmaLeDevice != null &&
                    mConnectedMmaLeDevice.size() != 0 && mConnectedMmaLeDevice.contains(leAudioDevice)) {
                Log.d(TAG, "mma over ble need to disconnect");
                mConnectedMmaLeDevice.remove(leAudioDevice);
                // removeMessages(102) cancels every pending 102 message on the handler, not only
                // the one for this device.
                if (mHandler.get() != null && mHandler.get().hasMessages(102)) {
                    mHandler.get().removeMessages(102);
                }
                updateMmaOverBleListInfo(mmaDevice, false);
                if (getLc3ModeOtaRebootFlag(leAudioDevice)) {
                    Log.d(TAG, "-ota reboot-, no need check partner device");
                    mLc3RebootDeviceList.remove(leAudioDevice);
                    return;
                }

                // Handover happens only when the BR/EDR device has no SPP channel. The partner
                // chosen is the one whose EDR address equals the BR/EDR device's address, and it
                // is used only if settingslib still reports it connected.
                if (!getMmaConnectedOverSpp(mmaDevice) && mConnectedLePartnerDevice != null && mConnectedLePartnerDevice.size() != 0) {
                    BluetoothDevice nextMmaDevice = null;
                    for (BluetoothDevice device : mConnectedLePartnerDevice) {
                        if (device != null && (BleUtils.getEdrAddress(device)).equalsIgnoreCase(mmaDevice.getAddress())) {
                            nextMmaDevice = device;
                            Log.d(TAG, "Pdevice " + nextMmaDevice);
                            break;
                        }
                    }
                    if (nextMmaDevice != null && mHandler.get() != null && checkLeAudioDeviceConnectedStatus(nextMmaDevice)) {
                        Log.d(TAG, "----connect mma----");
                        mHandler.get().sendMessageDelayed(mHandler.get().obtainMessage(102,
                                65535, 65535, nextMmaDevice), 300);
                        updateMmaOverBleListInfo(mmaDevice, true);
                        updateMmaOverSppListInfo(mmaDevice, false);
                        if (!mConnectedMmaLeDevice.contains(nextMmaDevice)) {
                            mConnectedMmaLeDevice.add(nextMmaDevice);
                        }
                        // The partner moves from the partner set into the MMA set, so a later
                        // disconnect of it runs the teardown path above.
                        mConnectedLePartnerDevice.remove(nextMmaDevice);
                    } else {
                        Log.d(TAG, "both le audio device disconnected");
                        // With no connected partner, the BR/EDR device is dropped from mEdrDevice.
                        if (mEdrDevice != null && mEdrDevice.size() != 0) {
                            mEdrDevice.remove(mmaDevice);
                        }
                    }
                }
            } else {
                if (mConnectedLePartnerDevice != null && mConnectedLePartnerDevice.size() != 0 && mConnectedLePartnerDevice.contains(leAudioDevice)) {
                    mConnectedLePartnerDevice.remove(leAudioDevice);
                }
                if (mEdrDevice != null && mEdrDevice.size() != 0 && mEdrDevice.contains(mmaDevice)) {
                    mEdrDevice.remove(mmaDevice);
                }
            }
        }
    }

    /**
     * Unpacks the connection-state broadcasts and passes the devices, the state and its own weak
     * handler reference to the matching state handler.
     */
    private class LeAudioStatusBroadcastReceiver extends BroadcastReceiver {
        private WeakReference<FragmentHandler> mHandler = null;

        public LeAudioStatusBroadcastReceiver(FragmentHandler handler) {
            mHandler = new WeakReference<FragmentHandler>(handler);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null arguments are ignored; the outer catch logs any exception, so a bad broadcast
            // cannot propagate out of onReceive.
            if (context == null || intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if ("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
                    // A missing EXTRA_STATE defaults to 0 and is handled as a disconnect.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    qcomLeAudioStateHandler(device, state, mHandler);
                } else if ("android.bluetooth.action.LEAUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
                    Log.d(TAG, "le audio state changed");
                    try {
                        int connectState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.i(TAG, " device addr is " + device.getAddress() + " , and state is " + connectState);
                        // Derives the BR/EDR address of the LE device; the handler then gets the
                        // BR/EDR device and the LE device as separate objects.
                        String mmaAddress = BleUtils.getEdrAddress(device);
                        String audioAddress = device.getAddress();

                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        BluetoothDevice currentMmaDevice = null;
                        // A null or empty address leaves that device null, and the mtk handler
                        // treats a null device as nothing to connect.
                        if (mmaAddress != null && !"".equals(mmaAddress) && adapter != null) {
                            currentMmaDevice = adapter.getRemoteDevice(mmaAddress);
                        }

                        BluetoothDevice audioDevice = null;
                        if (audioAddress != null && !"".equals(audioAddress) && adapter != null) {
                            audioDevice = adapter.getRemoteDevice(audioAddress);
                        }

                        mtkLeAudioStateHandler(audioDevice, currentMmaDevice, connectState, mHandler);
                    } catch (Exception e) {
                        Log.i(TAG, " ACTION_LEAUDIO_CONNECTION_STATE_CHANGED failed " + e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error " + e);
                e.printStackTrace();
            }
        }
    }

    private void qcomLeAudioStateHandler(BluetoothDevice device, int connectState, WeakReference<FragmentHandler> mHandler) {
        Log.i(TAG, " device addr is " + device.getAddress() + " , and state is " + connectState);
        // Here every flag and set is keyed by the LE device itself. Example: A connects with no
        // BLE flag set anywhere and becomes the carrier; B connects next, checkLeMmaConnectState
        // is now true and B has no flag, so B is recorded as a partner and the method returns.
        if (connectState == CONNECTION_CONNECTED) {
            Log.d(TAG, "le audio connected mMmaConnectedOverBle " + getMmaConnectedOverBle(device));
            // A device already recorded as a partner is ignored, so repeated connected broadcasts
            // do not change its role.
            if (device != null && mConnectedLePartnerDevice.contains(device)) {
                Log.d(TAG, "partner device connected,return");
                return;
            }
            if (!getMmaConnectedOverBle(device) && checkLeMmaConnectState() && !mConnectedLePartnerDevice.contains(device)) {
                mConnectedLePartnerDevice.add(device);
                Log.d(TAG, "partner le device " + device);
                return;
            }

            long delay = 300;
            if (mHandler.get() == null) {
                Log.e(TAG, "mHandler is null");
            }
            // Re-checks that no device carries MMA over BLE, so a device reaches this block only
            // when the partner branch above did not fire.
            if (mHandler.get() != null && device != null && !getMmaConnectedOverBle(device) && !checkLeMmaConnectState()) {
                Log.d(TAG, "ready to connect mma over ble");
                boolean disconnectFlag = false;
                // As in the mtk path, a pending SPP channel causes message 112 at once and message
                // 102 300 ms later; otherwise 102 is sent at once. The MMA type is saved as true
                // in either case.
                if (getMmaConnectedOverSpp(device)) {
                    disconnectFlag = true;
                    Log.d(TAG, "disconnect mma over spp");
                    mHandler.get().sendMessage(mHandler.get().obtainMessage(112, device));
                }
                saveDeviceMmaType(device, true);
                if (disconnectFlag == false) {
                    delay = 0;
                }
                mHandler.get().sendMessageDelayed(mHandler.get().obtainMessage(102, 65535, 65535, device), delay);
                updateMmaOverBleListInfo(device, true);
                updateMmaOverSppListInfo(device, false);
                if (!mConnectedMmaLeDevice.contains(device)) {
                    mConnectedMmaLeDevice.add(device);
                }
            }
        } else if (connectState == 0) {
            Log.d(TAG, "le audio disconnected");
            if (device != null && mConnectedMmaLeDevice != null && mConnectedMmaLeDevice.size() != 0 && mConnectedMmaLeDevice.contains(device)) {
                Log.d(TAG, "mma over ble need to disconnect");
                mConnectedMmaLeDevice.remove(device);
                if (mHandler.get() != null && mHandler.get().hasMessages(102)) {
                    mHandler.get().removeMessages(102);
                }
                if (mHandler.get() != null) {
                    mHandler.get().sendMessage(mHandler.get().obtainMessage(112, device));
                }
                updateMmaOverBleListInfo(device, false);
                if (getLc3ModeOtaRebootFlag(device)) {
                    Log.d(TAG, "-ota reboot-, no need check partner device");
                    mLc3RebootDeviceList.remove(device);
                    return;
                }

                // The partner chosen is the first non-null one the HashSet yields, in no
                // guaranteed order. It takes over only if its LE switch reads ON (1) and
                // settingslib still reports it connected.
                if (!getMmaConnectedOverSpp(device) && mConnectedLePartnerDevice != null && mConnectedLePartnerDevice.size() != 0) {
                    BluetoothDevice nextMmaDevice = null;
                    for (BluetoothDevice btDevice : mConnectedLePartnerDevice) {
                        if (btDevice != null) {
                            nextMmaDevice = btDevice;
                            Log.d(TAG, "Pdevice " + nextMmaDevice);
                            break;
                        }
                    }
                    if (nextMmaDevice != null && BluetoothReflect.getSpecificCodecStatus(nextMmaDevice, MI_DEVICE_LE_SWITCH) == MI_DEVICE_LE_STATE_ON &&
                            checkLeAudioDeviceConnectedStatus(nextMmaDevice)) {
                        Log.d(TAG, "----connect mma----");
                        saveDeviceMmaType(nextMmaDevice, true);
                        if (mHandler.get() != null) {
                            mHandler.get().sendMessageDelayed(mHandler.get().obtainMessage(102,
                                    65535, 65535, nextMmaDevice), 300);
                        }
                        // The flags for the new carrier are set before the delayed 102 runs, so
                        // checkLeMmaConnectState already sees a carrier during those 300 ms.
                        updateMmaOverBleListInfo(nextMmaDevice, true);
                        updateMmaOverSppListInfo(nextMmaDevice, false);
                        if (!mConnectedMmaLeDevice.contains(nextMmaDevice)) {
                            mConnectedMmaLeDevice.add(nextMmaDevice);
                        }
                        mConnectedLePartnerDevice.remove(nextMmaDevice);
                    } else {
                        Log.d(TAG, "both le audio device disconnected");
                    }
                }
            } else {
                if (mConnectedLePartnerDevice != null && mConnectedLePartnerDevice.size() != 0 && mConnectedLePartnerDevice.contains(device)) {
                    mConnectedLePartnerDevice.remove(device);
                }
            }
        }
    }

    /**
     * Forgets the device in both flag maps and all three device sets; a reboot flag in
     * mLc3RebootDeviceList is left untouched.
     */
    public void removeListDeviceInfo(BluetoothDevice device) {
        if (mDeviceOverBleList != null && mDeviceOverBleList.containsKey(device)) {
            mDeviceOverBleList.remove(device);
        }

        if (mDeviceOverSppList != null && mDeviceOverSppList.containsKey(device)) {
            mDeviceOverSppList.remove(device);
        }

        if (mConnectedMmaLeDevice.contains(device)) {
            mConnectedMmaLeDevice.remove(device);
        }

        if (mConnectedLePartnerDevice.contains(device)) {
            mConnectedLePartnerDevice.remove(device);
        }

        if (mEdrDevice != null && mEdrDevice.size() != 0 && mEdrDevice.contains(device)) {
            mEdrDevice.remove(device);
        }
    }

    /**
     * Clears both flag maps and the partner set, but keeps mConnectedMmaLeDevice, mEdrDevice and
     * the reboot flags.
     */
    public void clearListDeviceInfo() {
        if (mDeviceOverBleList != null) {
            mDeviceOverBleList.clear();
        }
        if (mDeviceOverSppList != null) {
            mDeviceOverSppList.clear();
        }
        if (mConnectedLePartnerDevice.size() != 0) {
            mConnectedLePartnerDevice.clear();
        }
    }

    /**
     * Name of the shared-preference store used by getDeviceMmaType and saveDeviceMmaType.
     */
    private static final String HEADSET_DEVICE_INFO = "DeviceIdCached";
    /**
     * Same text as the key prefix written out in getDeviceMmaType.
     */
    private static final String MMA_OVER_BLE = "mma_over_ble";

    /**
     * Returns the stored MMA LE device with the same address, compared without case. If the set is
     * empty or nothing matches, it returns the argument itself, so a non-null input never yields
     * null. The input device must be non-null whenever the set is non-empty.
     */
    public BluetoothDevice findBleMmaDevice(BluetoothDevice device) {
        if (mConnectedMmaLeDevice != null && mConnectedMmaLeDevice.size() != 0) {
            for (BluetoothDevice iDevice : mConnectedMmaLeDevice) {
                Log.d(TAG, "get mma le device" + iDevice);
                if (iDevice != null && (device.getAddress()).equalsIgnoreCase(iDevice.getAddress())) {
                    return iDevice;
                }
            }
        }
        Log.e(TAG, "not find ble mma device");
        return device;
    }
}
