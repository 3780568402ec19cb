/*
 * Switches a paired headset between LE Audio and classic HFP/A2DP links. It keeps a per-device
 * record "primary#secondary#enabled#id" in shared preferences and, while a switch is in progress,
 * a global "LEAUDIO_SWITCHING" setting holding "primaryAddress#startMillis". switchLeAudio and
 * enableLeAudio change connection policies or send a vendor result code to the headset;
 * switchLeAudio also adds both record addresses to a pending set and arms a 20-second timeout
 * runnable on the work handler. LE Audio connection broadcasts then drive checkLeAudioSwitchFlag,
 * which removes each address once it reaches the target state; when none remain, it clears the
 * flag, cancels the timeout and reports "01" or "00" through the handler. A single instance lives
 * in a static field, and onDestroy unregisters everything and drops it, so the next get call
 * builds a fresh one; scanning, connection retry and battery forwarding for the LE pair all work
 * from the same record.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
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
import android.media.AudioManager;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.InflectHelper;
import com.android.bluetooth.ble.app.headset.control.plugin.Constant;
import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import com.android.bluetooth.ble.app.utils.MiuiSharedPreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances come only from get, because the constructor is private.
 */
public class QcomLeAudioManager {
    private static final String ACTION_HF_INDICATORS_VALUE_CHANGED =
            "android.bluetooth.headset.action.HF_INDICATORS_VALUE_CHANGED";
    private static final String EXTRA_HF_INDICATORS_IND_ID =
            "android.bluetooth.headset.extra.HF_INDICATORS_IND_ID";
    private static final String EXTRA_HF_INDICATORS_IND_VALUE =
            "android.bluetooth.headset.extra.HF_INDICATORS_IND_VALUE";

    /**
     * Set by get and cleared by onDestroy, so justGet returns null before the first get and after
     * teardown.
     */
    private static QcomLeAudioManager mQcomLeAudioManager = null;

    /**
     * Devices for which an LE Audio connect has been requested and not yet cleared. enableLeAudio
     * uses it to ignore a repeated enable, and switchLeAudio skips sending the connect command for
     * a primary already listed. Copy-on-write, so iterating it while another thread removes an
     * entry does not throw.
     */
    public CopyOnWriteArrayList<BluetoothDevice> mNeedConnectDevice = new CopyOnWriteArrayList<>();
    /**
     * Addresses still expected to reach their target LE Audio state in the current switch.
     * switchLeAudio and addSwitchDevice fill it; checkLeAudioSwitchFlag drains it; the timeout
     * runnable, adapter shutdown and unbonding empty it. Being a set, a record whose two addresses
     * are equal adds only one entry.
     */
    private HashSet<String> mSwitchDevices = new HashSet<>();

    private static final String TAG = "QcomLeAudioManager_Plugin";

    public static final int RECEIVER_EXPORTED = 2;
    private static final String LEAUDIO = "LEAUDIO";
    /**
     * Key passed to the codec-status setter; initLeAudioAddress writes value 2 under it only when
     * it creates a fresh record.
     */
    private static final String STORE_LE_SECOND = "LE_SECONDARY";
    private LeScanCallback mLeScanCallback = null;
    private BluetoothLeScanner mLeScanner = null;
    /**
     * Devices whose LE advertisement is still awaited; one scan serves all of them and stops when
     * the list empties.
     */
    private ArrayList<BluetoothDevice> mScanDevice = new ArrayList<>();
    /**
     * Balanced duty cycle; setLegacy(false) makes the scan report extended advertisements as well
     * as legacy ones.
     */
    private static final ScanSettings SCAN_SETTINGS = new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_BALANCED).setLegacy(false).build();

    /**
     * Preference file holding the LE Audio records, which are read back under the key "leaudio" +
     * device address.
     */
    private static final String HEADSET_DEVICE_INFO = "DeviceIdCached";
    /**
     * Weak references, so the singleton does not keep the service or handler alive; each use calls
     * get() again, and several paths check it for null first.
     */
    private final WeakReference<BluetoothHeadsetServicePlugin> mBluetoothHeadsetService;
    private final WeakReference<FragmentHandler> mWorkHandler;
    private static final String ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED = "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED";
    private static final String ACTION_LE_AUDIO_ACTIVE_DEVICE_CHANGED = "android.bluetooth.action.LE_AUDIO_ACTIVE_DEVICE_CHANGED";
    private static final String ACTION_ADV_CONN_FAIL = "android.bluetooth.device.action.ADV_CONN_FAIL";
    /**
     * Platform LE Audio unicast support, read once in the constructor. When false, getLeAudioState
     * returns null, so every record-based method behaves as if the device has no record.
     */
    private boolean mIsLeAudioEnable = false;
    public static final String KEY_LE_AUDIO_STATE = "leaudio";
    /**
     * Same numbers as the platform connection-policy values ALLOWED and FORBIDDEN, which the
     * reflected setters take.
     */
    private final int CONNECTION_POLICY_ALLOWED = 100;
    private final int CONNECTION_POLICY_FORBIDDEN = 0;
    private final int LE_AUDIO = 22;
    /**
     * Key for the per-device codec status, which is set to ON, OFF or REMOVE during connect and
     * switch handling.
     */
    private final String MI_DEVICE_LE_SWITCH = "MILESWITCH";
    private final int MI_DEVICE_LE_STATE_REMOVE = 2;
    private final int MI_DEVICE_LE_STATE_ON = 1;
    private final int MI_DEVICE_LE_STATE_OFF = 0;
    /**
     * Delay before the handler message 120 that each battery update re-arms.
     */
    private final int DELAY_GET_BATTERY_LEVEL = 60 * 1000;
    /**
     * Per-address count of LE Audio retries after advertising connection failures. At most one
     * retry is made before LE Audio is turned off for that device, and a later connection of the
     * primary address clears the count.
     */
    private HashMap<String, Integer> mLeaReconnectTimes = new HashMap<>();
    /**
     * A device whose cached UUID list contains this value is not treated as a first pair by
     * isLeaudioFirstPair.
     */
    private final ParcelUuid LE_AUDIO_UUID = ParcelUuid.fromString("0000184E-0000-1000-8000-00805F9B34FB");

    private TelephonyManager mTelephonyManager = null;
    private TelephonyAudioStateListener mTelephonyAudioStateListener = null;
    private HfpAudioBroadcastReceiver mHfpAudioBroadcastReceiver = null;
    private LeAudioBroadcastReceiver mLeAudioBroadcastReceiver = null;

    /**
     * Timeout for a switch: posted 20 s after switchLeAudio starts one, and cancelled when
     * checkLeAudioSwitchFlag sees every pending address settle. If it runs anyway, it clears the
     * switching flag and reports the record's current state.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reads the flag fresh from global settings, so clears made since posting (switch
                // finished, unbonding, adapter shutdown) make this run do nothing.
                String switching = Settings.Global.getString(mBluetoothHeadsetService.get().getContentResolver(), "LEAUDIO_SWITCHING");
                if (!TextUtils.isEmpty(switching)) {
                    Log.e(TAG, "switch time out! clear flag");
                    Settings.Global.putString(mBluetoothHeadsetService.get().getContentResolver(), "LEAUDIO_SWITCHING", "");
                    String[] split = switching.split("#");
                    BluetoothDevice theDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(split[0]);
                    // While the record says enabled, two addresses still pending means neither LE
                    // side came up. The record then goes back to disabled, the headset gets the
                    // disable command, and LE Audio policy is forbidden for each pending address.
                    // With one address left, or when the target was disabled, only the flag is
                    // cleared.
                    if (isLeAudioEnable(theDevice) && mSwitchDevices.size() > 1) {
                        Log.e(TAG, "both leas connect failed, reset lea state");
                        saveLeAudioSate(theDevice, String.valueOf(false));
                        sendLeaudioAtcmd(mBluetoothHeadsetService.get().getBluetoothHeadsetProxy(), theDevice, false);
                        Iterator<String> iterator = mSwitchDevices.iterator();
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            BluetoothDevice leaDev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(next);
                            BluetoothReflect.leaSetConnectionPolicy(leaDev,
                                    CONNECTION_POLICY_FORBIDDEN);
                        }
                    }
                    if (theDevice != null) {
                        // split[0] is the primary address that switchLeAudio stored in the flag;
                        // listeners are keyed "LEAUDIO" + that address.
                        mWorkHandler.get().callbackAll(LEAUDIO + split[0],
                                isLeAudioEnable(theDevice) ? "01" : "00");
                    }
                    // Cleared last, so the size check above sees the pending set as it stood at
                    // timeout.
                    mSwitchDevices.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the support flag before storing the references. It then registers for LE Audio
     * connection-state, active-device and advertising-connection-failure broadcasts, and skips
     * registration if the service reference is already gone.
     */
    private QcomLeAudioManager(BluetoothHeadsetServicePlugin headsetService, FragmentHandler handler) {

        mIsLeAudioEnable = isLeAudioSupported(headsetService);
        mBluetoothHeadsetService = new WeakReference<>(headsetService);
        mWorkHandler = new WeakReference<>(handler);
        Log.d(TAG, "new QcomLeAudioManager " + mIsLeAudioEnable);
        IntentFilter intentFilter = new IntentFilter(ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(ACTION_LE_AUDIO_ACTIVE_DEVICE_CHANGED);
        intentFilter.addAction(ACTION_ADV_CONN_FAIL);

        if (mLeAudioBroadcastReceiver == null && mBluetoothHeadsetService.get() != null) {
            mLeAudioBroadcastReceiver = new LeAudioBroadcastReceiver();
            mBluetoothHeadsetService.get().registerReceiver(mLeAudioBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Queries the LE Audio profile state through reflection and treats any reflection error as not
     * connected.
     */
    public boolean isLeaConnected(BluetoothDevice bluetoothDevice) {
        if (null == bluetoothDevice) {
            return false;
        }
        try {
            return BluetoothReflect.leaGetConnectionState(bluetoothDevice) == BluetoothProfile.STATE_CONNECTED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore both arguments
     * until onDestroy clears it. Synchronized so two threads cannot build two instances.
     */
    public synchronized static QcomLeAudioManager get(BluetoothHeadsetServicePlugin headsetService, FragmentHandler handler) {
        if (mQcomLeAudioManager == null) {
            mQcomLeAudioManager = new QcomLeAudioManager(headsetService, handler);
            Log.d(TAG, "get " + mQcomLeAudioManager);
        }
        return mQcomLeAudioManager;
    }

    /**
     * Returns null when no instance exists yet or after onDestroy.
     */
    public synchronized static QcomLeAudioManager justGet() {
        return mQcomLeAudioManager;
    }

    /**
     * Support is on only when the secure setting holds exactly "true"; a missing setting or a read
     * error gives false.
     */
    public static boolean isLeAudioSupported(Context context) {
        try {
            String support = Settings.Secure.getString(context.getContentResolver(), "miui_qcom_adv_audio_unicast");
            return "true".equals(support);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies one LE Audio connection-state change to the switch in progress, if any. The flag
     * names the primary and the start time; the record's third field gives the target state.
     */
    private void checkLeAudioSwitchFlag(BluetoothDevice device, int state) {
        String switching = Settings.Global.getString(mBluetoothHeadsetService.get().getContentResolver(), "LEAUDIO_SWITCHING");
        if (!TextUtils.isEmpty(switching)) {
            boolean isEnable = isLeAudioEnable(device);
            // The device's own switch to classic, where LE Audio dropped before HFP connected. LE
            // Audio policy is forbidden on the device and on its secondary so they stay down. The
            // switch stays pending until a later event completes it or the timeout fires.
            if (switching.startsWith(device.getAddress()) && !isEnable && state == BluetoothProfile.STATE_DISCONNECTED) {
                if (!mBluetoothHeadsetService.get().hfpConnected(device)) {
                    Log.d(TAG, "switching,lea disconnected before hfp connected");
                    BluetoothReflect.leaSetConnectionPolicy(device, CONNECTION_POLICY_FORBIDDEN);
                    BluetoothDevice bi = getSecondaryDevice(device);
                    if (bi != null) {
                        BluetoothReflect.leaSetConnectionPolicy(bi, CONNECTION_POLICY_FORBIDDEN);
                    }
                    return;
                }
            }
            String[] split = switching.split("#");
            String statusPrint = getLeAudioState(device);
            // Only a device whose record contains the flagged primary address belongs to this
            // switch.
            if (!TextUtils.isEmpty(statusPrint) && statusPrint.contains(split[0])) {
                // An address counts as done when it connected while enabling, or disconnected
                // while disabling; any other transition leaves it pending.
                if ((isEnable && state == BluetoothProfile.STATE_CONNECTED) || (!isEnable && state == BluetoothProfile.STATE_DISCONNECTED)) {
                    mSwitchDevices.remove(device.getAddress());
                }
                // Example: with startMillis 10000 and a current time of 25500, the cost is (25500
                // - 10000) / 1000 = 15 s by integer division. Clearing the flag and cancelling the
                // timeout here keeps mRunnable from later reverting a finished switch.
                if (mSwitchDevices.isEmpty()) {
                    long t = (System.currentTimeMillis() - Long.parseLong(split[1])) / 1000;
                    Log.d(TAG, "lea switch finished! cost:" + t + "s");
                    Settings.Global.putString(mBluetoothHeadsetService.get().getContentResolver(), "LEAUDIO_SWITCHING", "");
                    mWorkHandler.get().removeCallbacks(mRunnable);
                    // Reported against the primary address whichever side finished last, matching
                    // the key the timeout uses.
                    mWorkHandler.get().callbackAll(LEAUDIO + getPrimaryDevice(device).getAddress(), isEnable ? "01" : "00");
                    mWorkHandler.get().showToast(isEnable
                            ? mBluetoothHeadsetService.get().getApplicationContext().getResources().getString(R.string.ble_app_headset_connect_lea)
                            : mBluetoothHeadsetService.get().getApplicationContext().getResources().getString(R.string.ble_app_headset_connect_bt));
                } else {
                    Log.d(TAG, "lea switch once, waiting the state of the other change" + mSwitchDevices);
                }

            }
        }
    }

    /**
     * Completes an LE Audio switch-off for the flagged device once state is 2, the value of
     * BluetoothProfile.STATE_CONNECTED. It stops any scan, sets codec status OFF, makes sure a
     * record exists, drops the device from pending connects and sends the disable command. Nothing
     * happens when support is off or the flag names another device.
     */
    public void handleLc3Switch(BluetoothDevice device, int state, BluetoothHeadset bluetoothHeadset) {
        if (mIsLeAudioEnable) {
            String switching = Settings.Global.getString(mBluetoothHeadsetService.get().getContentResolver(), "LEAUDIO_SWITCHING");
            if (!TextUtils.isEmpty(switching) && switching.startsWith(device.getAddress())) {
                if (state == 2) {
                    if (bluetoothHeadset != null && device != null) {
                        Log.d(TAG, "eroslc3 handle lc3 close send close at");
                        if (mLeScanner != null) {
                            stopScan();
                        }
                        BluetoothReflect.setSpecificCodecStatus(device, MI_DEVICE_LE_SWITCH, MI_DEVICE_LE_STATE_OFF);
                        initLeAudioAddress(device);
                        if (mNeedConnectDevice != null) {
                            mNeedConnectDevice.remove(device);
                        }
                        sendLeaudioAtcmd(bluetoothHeadset, device, false);
                    } else {
                        Log.d(TAG, "eroslc3 handle lc3 close null hfp");
                    }
                }
            }
        }
    }

    /**
     * Each of the call-state listener, HFP audio receiver, LE scan and LE Audio receiver is
     * stopped only if present. The singleton is dropped afterwards, so the next get constructs and
     * registers anew. An exception during cleanup is printed, and the singleton is still cleared.
     */
    public void onDestroy() {
        try {
            Log.d(TAG, "onDestroy");
            if (mTelephonyAudioStateListener != null) {
                mTelephonyManager.listen(mTelephonyAudioStateListener, PhoneStateListener.LISTEN_NONE);
                mTelephonyAudioStateListener = null;
            }
            if (mHfpAudioBroadcastReceiver != null) {
                mBluetoothHeadsetService.get().unregisterReceiver(mHfpAudioBroadcastReceiver);
                mHfpAudioBroadcastReceiver = null;
            }
            if (mLeScanner != null) {
                stopScan();
                mLeScanner = null;
            }
            if (mLeAudioBroadcastReceiver != null && mBluetoothHeadsetService.get() != null) {
                mBluetoothHeadsetService.get().unregisterReceiver(mLeAudioBroadcastReceiver);
                mLeAudioBroadcastReceiver = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mQcomLeAudioManager = null;
    }

    /**
     * On unbonding, forgets the device in both pending collections and clears the switching flag
     * if it names this device; a timeout already posted then finds the flag empty and does
     * nothing.
     */
    public void onBondedStateChange(int state, BluetoothDevice dev) {
        if (state == BluetoothDevice.BOND_NONE) {
            Log.d(TAG, "onBondedStateChange " + dev);
            mNeedConnectDevice.remove(dev);
            mSwitchDevices.remove(dev.getAddress());
            String s = Settings.Global.getString(mBluetoothHeadsetService.get().getContentResolver(), "LEAUDIO_SWITCHING");
            if (!TextUtils.isEmpty(s) && s.startsWith(dev.getAddress())) {
                Settings.Global.putString(mBluetoothHeadsetService.get().getContentResolver(), "LEAUDIO_SWITCHING", "");
            }
        }
    }

    /**
     * Acts only on STATE_TURNING_OFF: it clears all pending state and the switching flag, then
     * onDestroy tears the instance down. Other states only log.
     */
    public void onAdapterChanged(int state) {
        try {
            Log.d(TAG, "onAdapterChanged " + mNeedConnectDevice + " state:" + state);
            if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                mNeedConnectDevice.clear();
                mSwitchDevices.clear();
                if (mBluetoothHeadsetService.get() != null) {
                    Settings.Global.putString(mBluetoothHeadsetService.get().getContentResolver(), "LEAUDIO_SWITCHING", "");
                }
                onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the default record "address#address#false#id" when none exists, so both slots hold
     * the device itself and LE Audio is off. The id is the last 12 characters of the current
     * millisecond time; for a 13-digit value, the leading digit is dropped. An existing record is
     * left untouched.
     */
    public void initLeAudioAddress(BluetoothDevice device) {
        if (mIsLeAudioEnable && mBluetoothHeadsetService.get() != null) {
            String info = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService.get(),
                    HEADSET_DEVICE_INFO, KEY_LE_AUDIO_STATE + device.getAddress());
            if (TextUtils.isEmpty(info)) {
                String time = String.valueOf(System.currentTimeMillis());
                String e = device.getAddress() + "#" + device.getAddress() + "#false#"
                        + time.substring(time.length() - 12, time.length());
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService.get(),
                        device.getAddress(), HEADSET_DEVICE_INFO, KEY_LE_AUDIO_STATE, e);
                Log.d(TAG, "init the initLeAudioAddress " + device.getAddress());

                // Runs only when the record was just created; the codec status under the secondary
                // key becomes 2 unless it already is.
                if (BluetoothReflect.getSpecificCodecStatus(device, STORE_LE_SECOND) != 2) {
                    BluetoothReflect.setSpecificCodecStatus(device, STORE_LE_SECOND, 2);
                    Log.d(TAG, "eroslc3 the device is secondary before " + device);
                }
            }
        }
    }

    /**
     * Rewrites only the enabled field, keeping both addresses and the id, and creates the default
     * record first if it is missing. Example: "A#B#false#123" with state "true" becomes
     * "A#B#true#123". Skipped when support is off, the device is null or the state is empty.
     */
    public void saveLeAudioSate(BluetoothDevice device, String state) {
        if (mIsLeAudioEnable && mBluetoothHeadsetService.get() != null && device != null && !TextUtils.isEmpty(state)) {
            String current = getLeAudioState(device);
            Log.d(TAG, "saveLeAudioSate: " + current);
            if (TextUtils.isEmpty(current)) {
                initLeAudioAddress(device);
            }
            String previous = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService.get(),
                    HEADSET_DEVICE_INFO, KEY_LE_AUDIO_STATE + device.getAddress());
            if (!TextUtils.isEmpty(previous)) {
                String[] split = previous.split("#");
                String a = split[0] + "#" + split[1] + "#" + state + "#" + split[3];
                MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService.get(),
                        device.getAddress(), HEADSET_DEVICE_INFO, KEY_LE_AUDIO_STATE, a);
            }
            Log.d(TAG, "eroslc3 save le audio " + device.getAddress() + " current = " + state + " pre = " + previous);
        }
    }

    /**
     * Builds a vendor result code from a fixed prefix, the record id and a fixed suffix, and sends
     * it to the headset 100 ms later from the work handler. The enable and disable commands differ
     * only in the two characters just before the id. Nothing is sent without a record, a headset
     * proxy or a live handler.
     */
    private void sendLeaudioAtcmd(BluetoothHeadset bluetoothHeadset, BluetoothDevice bluetoothDevice, boolean b) {
        try {
            String leAudioState = getLeAudioState(bluetoothDevice);
            Log.d(TAG, "sendLeaudioAtcmd:" + leAudioState);
            if (TextUtils.isEmpty(leAudioState)) {
                Log.d(TAG, "eroslc3 empty leaudioAddress" + bluetoothDevice);
                return;
            }
            final String[] split = leAudioState.split("#");
            String tmp = "";
            if (b) {
                tmp = "FF01020103080D01" + split[3] + "FF";
            } else {
                tmp = "FF01020103080D00" + split[3] + "FF";
            }
            final String cmd = tmp;
            if (bluetoothHeadset != null && mWorkHandler.get() != null) {
                mWorkHandler.get().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "eroslc3 send the leaudio Atcmd: " + cmd);
                            bluetoothHeadset.sendVendorSpecificResultCode(
                                    bluetoothDevice, "+XIAOMI", cmd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the third field of the record; a missing record counts as disabled.
     */
    public boolean isLeAudioEnable(BluetoothDevice bluetoothDevice) {
        String leaudio = getLeAudioState(bluetoothDevice);
        if (!TextUtils.isEmpty(leaudio)) {
            return "true".equals(leaudio.split("#")[2]);
        }
        return false;
    }

    // Stored as "primaryAddress#secondaryAddress#enabled#id".
    public String getLeAudioState(BluetoothDevice bluetoothDevice) {
        // Returns null when support is off, the device is null or the service is gone. Otherwise
        // it returns the stored string, which is empty or null for a device never initialized.
        if (mIsLeAudioEnable && bluetoothDevice != null && mBluetoothHeadsetService.get() != null) {
            return MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService.get(),
                    HEADSET_DEVICE_INFO, KEY_LE_AUDIO_STATE + bluetoothDevice.getAddress());
        }
        return null;
    }

    /**
     * Returns the record's addresses as devices (a single device when both slots match), and only
     * when the record contains the queried address; otherwise returns an empty set.
     */
    public Set<BluetoothDevice> getLeAudioDevices(BluetoothDevice bluetoothDevice) {
        Set<BluetoothDevice> out = new HashSet<>();
        if (bluetoothDevice != null && mBluetoothHeadsetService.get() != null) {
            String leaudio = getLeAudioState(bluetoothDevice);
            if (!TextUtils.isEmpty(leaudio)) {
                String[] split = leaudio.split("#");
                if (leaudio.contains(bluetoothDevice.getAddress())) {
                    BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
                    out.add(blueAdapter.getRemoteDevice(split[0]));
                    out.add(blueAdapter.getRemoteDevice(split[1]));
                }
            }
        }
        return out;
    }

    /**
     * True only when the address is the first field of its own record.
     */
    public boolean isPrimaryAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            String leaudio = getLeAudioState(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
            if (!TextUtils.isEmpty(leaudio)) {
                return address.equals(leaudio.split("#")[0]);
            }
        }
        return false;
    }

    public BluetoothDevice getPrimaryDevice(BluetoothDevice bluetoothDevice) {
        String leaudio = getLeAudioState(bluetoothDevice);
        if (!TextUtils.isEmpty(leaudio)) {
            String[] split = leaudio.split("#");
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(split[0]);
        }
        return null;
    }

    /**
     * Returns null when the record holds no distinct second address, as in a freshly initialized
     * record.
     */
    public BluetoothDevice getSecondaryDevice(BluetoothDevice bluetoothDevice) {
        String leaudio = getLeAudioState(bluetoothDevice);
        if (!TextUtils.isEmpty(leaudio)) {
            String[] split = leaudio.split("#");
            if (!split[0].equals(split[1])) {
                return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(split[1]);
            }
        }
        return null;
    }

    /**
     * Detects an ongoing call and defers switchLeAudio until it ends. A non-idle telephony call
     * state installs a one-shot call-state listener. Otherwise, communication audio mode with a
     * headset proxy installs a one-shot HFP audio receiver. Each calls switchLeAudio when audio
     * ends and then removes itself; the method returns true whenever such a wait is set up or
     * already exists.
     */
    private boolean isCallAudioActive(BluetoothDevice device, BluetoothHeadset bluetoothHeadset) {
        try {
            Context mContext = mBluetoothHeadsetService.get().getApplicationContext();
            AudioManager audioManager = mContext.getSystemService(AudioManager.class);
            final int mAudioMode = audioManager.getMode();
            Log.d(TAG, "eroslc3 audioMode " + mAudioMode);
            Log.d(TAG, "eroslc3 isMusicActive " + audioManager.isMusicActive());
            if (mTelephonyManager == null) {
                mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            }
            // The telephony call state is checked before the audio mode, so a cellular call always
            // takes the listener path.
            if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                Log.d(TAG, "eroslc3 call active! " + mTelephonyManager.getCallState());
                if (mTelephonyAudioStateListener == null) {
                    mTelephonyAudioStateListener = new TelephonyAudioStateListener(device, new OnAudioStateChangeListener() {
                        @Override
                        public void OnAudioDisconnected(BluetoothDevice device) {
                            switchLeAudio(device, bluetoothHeadset, null);
                            mTelephonyManager.listen(mTelephonyAudioStateListener, PhoneStateListener.LISTEN_NONE);
                            mTelephonyAudioStateListener = null;
                        }
                    });
                    // Registered for call-state changes only; the callback above unregisters it
                    // with LISTEN_NONE.
                    mTelephonyManager.listen(mTelephonyAudioStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                } else {
                    Log.e(TAG, "mTelephonyAudioStateListener already exit!");
                }
                return true;
            }
            // Reached only with an idle call state; communication mode without a headset proxy
            // falls through to false.
            if (mAudioMode == AudioManager.MODE_IN_COMMUNICATION) {
                if (bluetoothHeadset != null) {
                    Log.d(TAG, "eroslc3 hfp audio active! ");
                    if (mHfpAudioBroadcastReceiver == null) {
                        mHfpAudioBroadcastReceiver = new HfpAudioBroadcastReceiver(device, new OnAudioStateChangeListener() {
                            @Override
                            public void OnAudioDisconnected(BluetoothDevice device) {
                                switchLeAudio(device, bluetoothHeadset, null);
                                if (mBluetoothHeadsetService.get() != null) {
                                    mBluetoothHeadsetService.get().unregisterReceiver(mHfpAudioBroadcastReceiver);
                                }
                                mHfpAudioBroadcastReceiver = null;
                            }
                        });
                        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
                        if (mBluetoothHeadsetService.get() != null) {
                            mBluetoothHeadsetService.get().registerReceiver(mHfpAudioBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
                        }
                    } else {
                        Log.e(TAG, "mHfpAudioBroadcastReceiver already exit!");
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds an address that checkLeAudioSwitchFlag must also see settle before the current switch
     * counts as finished.
     */
    public void addSwitchDevice(String address) {
        if (mSwitchDevices != null) {
            mSwitchDevices.add(address);
        }
    }

    /**
     * Starts a switch toward whatever the record's enabled field says. If enabled, it sends the
     * enable command to the primary over HFP, unless the primary already waits for a connect. If
     * disabled, it sets A2DP and HFP connection policy on the primary to ALLOWED so the classic
     * profiles may reconnect.
     */
    public void switchLeAudio(BluetoothDevice device, BluetoothHeadset bluetoothHeadset,
                              BluetoothA2dp bluetoothA2dp) {
        try {
            String leAudioState = getLeAudioState(device);
            Log.d(TAG, "switchLeAudio:" + leAudioState);
            if (!TextUtils.isEmpty(leAudioState)) {
                String[] split = leAudioState.split("#");
                String isLeAudioConnectedByLEA = split[2];
                BluetoothDevice primary = getPrimaryDevice(device);
                boolean needChange = false;
                if ("true".equals(isLeAudioConnectedByLEA)) {
                    // Returning here leaves any flag and timeout from an earlier switch untouched.
                    if (mNeedConnectDevice == null || mNeedConnectDevice.contains(primary)) {
                        Log.d(TAG, "eroslc3 onHfpChanged already send message" + primary);
                        return;
                    }
                    if (bluetoothHeadset != null) {
                        Log.d(TAG, "eroslc3 need to reconnect lc3 channel " + leAudioState);
                        sendLeaudioAtcmd(bluetoothHeadset, primary, true);
                        needChange = true;
                    }
                } else {
                    Log.d(TAG, "eroslc3 need to reconnect bredr channel");
                    if (bluetoothA2dp != null) {
                        BluetoothReflect.a2dpSetConnectionPolicy(bluetoothA2dp, primary, CONNECTION_POLICY_ALLOWED);
                    }
                    if (bluetoothHeadset != null) {
                        BluetoothReflect.hfpSetConnectionPolicy(bluetoothHeadset, primary, CONNECTION_POLICY_ALLOWED);
                    }
                    needChange = true;
                }
                // needChange stays false only when enabling without a headset proxy, in which case
                // no switch is tracked.
                if (needChange) {
                    // checkLeAudioSwitchFlag uses the stored start time for the cost log and the
                    // stored address to match devices.
                    Settings.Global.putString(mBluetoothHeadsetService.get().getContentResolver(), "LEAUDIO_SWITCHING",
                            primary.getAddress() + "#" + System.currentTimeMillis());
                    mSwitchDevices.add(split[0]);
                    mSwitchDevices.add(split[1]);
                    // Removing before posting keeps a single timeout pending and restarts the 20 s
                    // window on every switch.
                    mWorkHandler.get().removeCallbacks(mRunnable);
                    mWorkHandler.get().postDelayed(mRunnable, 20000);
                }
            } else {
                Log.d(TAG, "eroslc3 connect failed for no le address found " + leAudioState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Searches the bonded devices for the first record that mentions either address and rewrites
     * it as addressA#addressB, keeping its enabled flag and id. Nothing is written when the two
     * addresses are equal.
     */
    public void saveLeAudioAddress(String addressA, String addressB) {
        try {
            if (mBluetoothHeadsetService.get() != null) {
                Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                for (BluetoothDevice device : bondedDevices) {
                    String leaudioInfo = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService.get(),
                            HEADSET_DEVICE_INFO, KEY_LE_AUDIO_STATE + device.getAddress());
                    if (!TextUtils.isEmpty(leaudioInfo)) {
                        String[] strings = leaudioInfo.split("#");
                        if (!addressA.equals(addressB) && (leaudioInfo.contains(addressA) || leaudioInfo.contains(addressB))) {
                            Log.d(TAG, "find second lea:" + addressA + " " + addressB);
                            String enable = addressA + "#" + addressB + "#" + strings[2] + "#" + strings[3];
                            MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService.get(),
                                    device.getAddress(), HEADSET_DEVICE_INFO, KEY_LE_AUDIO_STATE, enable);
                            // Only the first matching record is updated.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconciles a device's record with a reported address pair, creating the default record first
     * if needed. A pair that matches the stored pair in either order changes nothing. A record
     * with two distinct addresses swaps them when both reported addresses are one address other
     * than the stored primary; any other case is only logged.
     */
    public void saveLeAudioAddress(BluetoothDevice bluetoothDevices, String addressA, String addressB) {
        try {
            if (mBluetoothHeadsetService.get() != null) {
                String current = getLeAudioState(bluetoothDevices);
                Log.d(TAG, "saveLeAudioAddress:" + current );
                if (TextUtils.isEmpty(current)) {
                    initLeAudioAddress(bluetoothDevices);
                }
                String leaudioInfo = MiuiSharedPreferencesUtils.getString(mBluetoothHeadsetService.get(),
                        HEADSET_DEVICE_INFO, KEY_LE_AUDIO_STATE + bluetoothDevices.getAddress());

                // Example: stored "X#Y#true#7" with addressA = addressB = Y takes the swap branch
                // and becomes "Y#X#true#7".
                String[] strings = leaudioInfo.split("#");
                if ((addressA + addressB).equals(strings[0] + strings[1]) || (addressB + addressA).equals(strings[0] + strings[1])) {
                    return;
                } else if (!strings[0].equals(strings[1]) && !strings[0].equals(addressA) && addressA.equals(addressB)) {
                    Log.d(TAG, "switch 2 lea addr place:" + strings[0] + "|" + strings[1] + "|" + addressA + "|" + addressB);
                    String a = strings[1] + "#" + strings[0] + "#" + strings[2] + "#" + strings[3];
                    MiuiSharedPreferencesUtils.putString(mBluetoothHeadsetService.get(),
                            bluetoothDevices.getAddress(), HEADSET_DEVICE_INFO, KEY_LE_AUDIO_STATE, a);
                } else {
                    Log.d(TAG, "lea addr already exit:" + strings[0] + "|" + strings[1] + "|" + addressA + "|" + addressB);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the device as a first pair unless its cached UUID list contains LE_AUDIO_UUID; a null
     * device, or no cached UUIDs, also counts.
     */
    private boolean isLeaudioFirstPair(BluetoothDevice device) {
        if (device != null) {
            ParcelUuid[] deviceUuids = device.getUuids();
            if (deviceUuids == null) {
                return true;
            }
            ArrayList<ParcelUuid> uuids = new ArrayList<>(Arrays.asList(deviceUuids));
            Log.d(TAG, "isLeaudioFirstPair uuid list:" + uuids);
            if (uuids.contains(LE_AUDIO_UUID)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Connects LE Audio for the pair in the device's record. If the primary lacks the LE Audio
     * UUID, it marks the primary ON, broadcasts a connect intent to the Bluetooth package for all
     * users and stops there. Otherwise each distinct address is configured below.
     */
    private void connectLeAudio(BluetoothDevice device) {
        try {
            if (mBluetoothHeadsetService.get() != null) {
                BluetoothHeadsetServicePlugin bluetoothHeadsetServicePlugin
                        = mBluetoothHeadsetService.get();
                String leaudioInfo = getLeAudioState(device);
                Log.d(TAG, "connectLeAudio: " + leaudioInfo);
                if (!TextUtils.isEmpty(leaudioInfo)) {
                    String[] strings = leaudioInfo.split("#");
                    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice iAddrDevice = defaultAdapter.getRemoteDevice(strings[0]);

                    if (isLeaudioFirstPair(iAddrDevice)) {
                        Log.d(TAG, "eroslc3 first pair lc3 " + iAddrDevice);
                        BluetoothReflect.setSpecificCodecStatus(iAddrDevice, MI_DEVICE_LE_SWITCH, MI_DEVICE_LE_STATE_ON);
                        Intent intentPair = new Intent("CONNECTQCOMLEAUDIO");
                        intentPair.putExtra(BluetoothDevice.EXTRA_DEVICE, iAddrDevice);
                        intentPair.setPackage("com.android.bluetooth");
                        bluetoothHeadsetServicePlugin.sendBroadcastAsUser(intentPair, InflectHelper.UserHandle_ALL());
                        return;
                    }
                    // Makes one pass when both slots hold the same address and two otherwise; the
                    // primary gets codec status ON, the secondary REMOVE, and both get LE Audio
                    // policy ALLOWED.
                    int isA = strings[0].equals(strings[1]) ? 1 : 2;
                    for (int i = 0; i < isA; i++) {
                        BluetoothDevice device1 = defaultAdapter.getRemoteDevice(strings[i]);
                        if (device1 != null) {
                            // An unbonded device only triggers the handler's pair-dialog
                            // suppression here; its codec status and policy are still set below.
                            if (device1.getBondState() == BluetoothDevice.BOND_NONE) {
                                FragmentHandler handler = mWorkHandler.get();
                                if (handler != null) {
                                    handler.sentIgnorePairDilogIntent(device1.getAddress());
                                    Log.d(TAG, "eroslc3 bond_none, createbond " + device1);
                                }
                            }
                            BluetoothReflect.setSpecificCodecStatus(device1, MI_DEVICE_LE_SWITCH,
                                    i == 0 ? MI_DEVICE_LE_STATE_ON : MI_DEVICE_LE_STATE_REMOVE);
                            Log.d(TAG, "eroslc3 paired, connect " + device1);
                            BluetoothReflect.leaSetConnectionPolicy(device1,
                                    CONNECTION_POLICY_ALLOWED);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the given device is LE Audio connected and has a record. It then disconnects
     * each record address still connected and returns true even if neither needed it; otherwise,
     * or on error, it returns false.
     */
    public boolean disconnectLeAudio(BluetoothDevice bluetoothDevices) {
        try {
            int State = BluetoothReflect.leaGetConnectionState(bluetoothDevices);
            if (State == BluetoothProfile.STATE_CONNECTED) {
                String leaudioInfo = getLeAudioState(bluetoothDevices);
                if (!TextUtils.isEmpty(leaudioInfo)) {
                    Log.d(TAG, "disconnectLeAudio: " + leaudioInfo);
                    String[] strings = leaudioInfo.split("#");
                    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    for (int i = 0; i < 2; i++) {
                        // Both slots are visited even when equal, and each address is disconnected
                        // only if it reports connected at that moment.
                        BluetoothDevice device = defaultAdapter.getRemoteDevice(strings[i]);
                        if (device != null && BluetoothReflect.leaGetConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                            BluetoothReflect.devDisconnect(device);
                        }
                    }
                    return true;
                } else {
                    Log.e(TAG, "disconnectLeAudio: le audio state null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Synchronized on the instance, so concurrent requests do not interleave record updates and
     * pending-list checks. A record is created first if missing.
     */
    public void enableLeAudio(BluetoothDevice bluetoothDevice, boolean b) {
        try {
            Log.d(TAG, "enableLeAudio " + bluetoothDevice + " " + b);
            synchronized (this) {
                initLeAudioAddress(bluetoothDevice);
                // When the record differs from the request, only the record changes, and turning
                // on also sets A2DP and HFP policy on the device to FORBIDDEN. No LE connect
                // starts on this call.
                if (isLeAudioEnable(bluetoothDevice) != b) {
                    Log.d(TAG, "enableLeAudio failed " + b);
                    saveLeAudioSate(bluetoothDevice, String.valueOf(b));
                    if (b) {
                        Log.d(TAG, "enableLeAudio close failed! disconnect hfp & a2dp");
                        BluetoothA2dp mA2dp = mBluetoothHeadsetService.get().getBluetoothA2dpProxy();
                        if (mA2dp != null) {
                            BluetoothReflect.a2dpSetConnectionPolicy(mA2dp, bluetoothDevice,
                                    CONNECTION_POLICY_FORBIDDEN);
                        }
                        BluetoothHeadset bluetoothHeadset = mBluetoothHeadsetService.get().getBluetoothHeadsetProxy();
                        if (bluetoothHeadset != null) {
                            BluetoothReflect.hfpSetConnectionPolicy(bluetoothHeadset, bluetoothDevice,
                                    CONNECTION_POLICY_FORBIDDEN);
                        }
                    } else {
                        Log.d(TAG, "enableLeAudio open failed! do nothing");
                    }
                } else {
                    // When the record already matches, turning on queues a connect once per
                    // device. The connect goes through handler message 150 when the device lacks
                    // the LE Audio UUID, or directly through connectLeAudio otherwise. Turning off
                    // only drops the device from the queue.
                    if (b) {
                        if (mNeedConnectDevice.contains(bluetoothDevice)) {
                            return;
                        }
                        mNeedConnectDevice.add(bluetoothDevice);
                        if (isLeaudioFirstPair(bluetoothDevice) && mWorkHandler.get() != null) {
                            Message message = new Message();
                            message.what = 150;
                            message.obj = bluetoothDevice;
                            mWorkHandler.get().sendMessage(message);
                        } else {
                            connectLeAudio(bluetoothDevice);
                        }
                    } else {
                        if (mNeedConnectDevice.contains(bluetoothDevice)) {
                            mNeedConnectDevice.remove(bluetoothDevice);
                        }
                    }
                }
                Log.d(TAG, "callbackAll " + b);
                // Listeners get the requested value on every path, including the one that only
                // saved the record.
                mWorkHandler.get().callbackAll(LEAUDIO + bluetoothDevice.getAddress(), b ? "01" : "00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normalizes the level and then, for each connected LE Audio device in the pair whose reported
     * battery differs, sends two broadcasts. One is an HF indicator change with indicator id 2,
     * sent to the Bluetooth package; the other is a handsfree battery broadcast on a 0 to 9 scale.
     * Example: level 90 with max 90 gives indicator 90 and handsfree 9.
     */
    public void updateLeAudioBatteryLevel(BluetoothDevice bluetoothDevices, int batteryLevel, int maxLevel) {
        if (batteryLevel > maxLevel) {
            batteryLevel = maxLevel;
        }
        // Example: level 150 with max 200 survives the max clamp and becomes 22 here; values at or
        // below 128 are untouched.
        if (batteryLevel > 128) {
            batteryLevel -= 128;
        }
        if (batteryLevel > 100) {
            batteryLevel = 100;
        }
        if (batteryLevel < 0) {
            batteryLevel = 0;
        }
        try {
            Set<BluetoothDevice> leaDevs = getLeAudioDevices(bluetoothDevices);
            for (Iterator<BluetoothDevice> it = leaDevs.iterator(); it.hasNext(); ) {
                BluetoothDevice device = it.next();
                if (BluetoothReflect.leaGetConnectionState(device) == BluetoothProfile.STATE_CONNECTED
                        && BluetoothReflect.getBatteryLevel(device) != batteryLevel) {
                    Log.d(TAG, "updateLeAudioBatteryLevel current:" + BluetoothReflect.getBatteryLevel(device) + " new:" + batteryLevel);
                    int batteryPercent = batteryLevel;
                    Intent intent = new Intent(ACTION_HF_INDICATORS_VALUE_CHANGED);
                    intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                    intent.putExtra(EXTRA_HF_INDICATORS_IND_ID, 2);
                    intent.putExtra(EXTRA_HF_INDICATORS_IND_VALUE, batteryLevel);
                    intent.putExtra(Intent.EXTRA_PACKAGE_NAME, "com.xiaomi.bluetooth");
                    intent.setPackage("com.android.bluetooth");
                    mBluetoothHeadsetService.get().sendBroadcastAsUser(intent, InflectHelper.UserHandle_ALL());

                    // Tens digit of the percentage, so 100 gives 10, which is capped to 9.
                    int level = batteryPercent / 10;
                    if (level >= 10) {
                        level = 9;
                    }
                    sendFakeBatteryBroadcast(mBluetoothHeadsetService.get(), true, level);
                }
            }
            // Re-arms message 120 with a 60 s delay whether or not anything was sent; removing
            // first keeps only one pending.
            mWorkHandler.get().removeMessages(120);
            mWorkHandler.get().sendMessageDelayed(mWorkHandler.get().obtainMessage(120, bluetoothDevices), DELAY_GET_BATTERY_LEVEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only levels 0 to 9 and only with a context; the caller here always passes true for the
     * show flag.
     */
    private void sendFakeBatteryBroadcast(Context context, boolean b, int batteryLevel) {
        if (batteryLevel <= 9 && context != null) {
            Log.d(TAG, "sendFakeBatteryChangedBroadcast " + b + " battery " + batteryLevel);
            Intent intent = new Intent("android.intent.action.BLUETOOTH_HANDSFREE_BATTERY_CHANGED");
            intent.putExtra("android.intent.extra.show_bluetooth_handsfree_battery", b);
            intent.putExtra("android.intent.extra.bluetooth_handsfree_battery_level", batteryLevel);
            context.sendBroadcastAsUser(intent, InflectHelper.UserHandle_ALL());
        }
    }

    /**
     * Adds the device to the awaited list and (re)starts one filtered scan covering all awaited
     * devices; a device already awaited returns at once. A running scan is stopped with the same
     * callback before a new scanner is fetched, so only one scan is active.
     */
    public void startScan(BluetoothDevice device) {
        try {
            if (mScanDevice.contains(device)) {
                Log.d(TAG, "eroslc3 is aleardy scaning:" + mScanDevice);
                return;
            }
            mScanDevice.add(device);
            if (mLeScanCallback == null) {
                mLeScanCallback = new LeScanCallback(this);
            }
            if (mLeScanner != null) {
                mLeScanner.stopScan(mLeScanCallback);
                Log.d(TAG, "eroslc3 restart scan");
            }
            mLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();

            List<ScanFilter> filters = new ArrayList<>();
            // Filters on the LE Audio service UUID; handleDevice still ignores any result for a
            // device not awaited.
            filters.add(new ScanFilter.Builder().setServiceUuid(Constant.UUID_SERVICE_LEAUDIO).build());
            mLeScanner.startScan(filters, SCAN_SETTINGS, mLeScanCallback);
            Log.d(TAG, "eroslc3 handler messages start to scan " + mScanDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels pending handler message 151, stops the scan if running and forgets all awaited
     * devices; it may be called when no scan is running.
     */
    public void stopScan() {
        if (mWorkHandler.get() != null) {
            mWorkHandler.get().removeMessages(151);
        }
        if (mLeScanner != null) {
            Log.d(TAG, "eroslc3 stopScan!");
            mLeScanner.stopScan(mLeScanCallback);
            mLeScanner = null;
        }
        mScanDevice.clear();
    }

    /**
     * Picks the device of the pair whose handler-reported status is "2" or "4", falling back to
     * the primary; a device with no record maps to itself. Set iteration order is unspecified, so
     * when both match, either may be returned.
     */
    public BluetoothDevice getLeaMmaConnectedDevice(BluetoothDevice bluetoothDevice) {
        Set<BluetoothDevice> leAudioDevices = getLeAudioDevices(bluetoothDevice);
        if (!leAudioDevices.isEmpty()) {
            for (BluetoothDevice device : leAudioDevices) {
                String mmaStatus = mWorkHandler.get().getMmaConnectedStatus(device);
                if ("2".equals(mmaStatus) || "4".equals(mmaStatus)) {
                    return device;
                }
            }
            return getPrimaryDevice(bluetoothDevice);
        }
        return bluetoothDevice;
    }

    /**
     * Fires the callback when the call state returns to idle; the callback unregisters the
     * listener.
     */
    private static class TelephonyAudioStateListener extends PhoneStateListener {
        private BluetoothDevice mDevice = null;
        private OnAudioStateChangeListener mListener = null;

        public TelephonyAudioStateListener(BluetoothDevice device, OnAudioStateChangeListener listener) {
            mDevice = device;
            mListener = listener;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                Log.i(TAG, "onCallStateChanged: state=" + state);
                super.onCallStateChanged(state, incomingNumber);
                // Every transition to idle fires the callback, not only the first.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    mListener.OnAudioDisconnected(mDevice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires the callback when HFP audio changes to disconnected; the callback unregisters the
     * receiver.
     */
    private static class HfpAudioBroadcastReceiver extends BroadcastReceiver {
        private BluetoothDevice mDevice = null;
        private OnAudioStateChangeListener mListener = null;

        public HfpAudioBroadcastReceiver(BluetoothDevice device, OnAudioStateChangeListener listener) {
            mDevice = device;
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                final BluetoothDevice broadcastDevice
                        = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                    int audioState =
                            intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    Log.d(TAG, "eroslc3 ACTION_AUDIO_STATE_CHANGED " + audioState);
                    if (audioState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                        mListener.OnAudioDisconnected(mDevice);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the manager weakly, so a scan still running does not keep a destroyed instance
     * reachable.
     */
    private static class LeScanCallback extends ScanCallback {
        private WeakReference<QcomLeAudioManager> mManager = null;

        public LeScanCallback(QcomLeAudioManager manager) {
            super();
            mManager = new WeakReference<>(manager);
        }

        /**
         * Only awaited devices count. Each one is removed once seen, the scan stops when the last
         * is seen, and connectLeAudio then runs for it.
         */
        public void handleDevice(BluetoothDevice device) {
            try {
                if (device != null && mManager != null && mManager.get() != null) {
                    QcomLeAudioManager leAudioManager = mManager.get();
                    if (leAudioManager == null || leAudioManager.mScanDevice == null) {
                        return;
                    }
                    if (!leAudioManager.mScanDevice.contains(device)) {
                        return;
                    }
                    Log.d(QcomLeAudioManager.TAG, "eroslc3 scan finished,get device " + device);
                    leAudioManager.mScanDevice.remove(device);
                    if (leAudioManager.mScanDevice.size() == 0) {
                        leAudioManager.stopScan();
                    }
                    leAudioManager.connectLeAudio(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result == null) {
                return;
            }
            BluetoothDevice _device = result.getDevice();
            if (_device != null) {
                handleDevice(_device);
            }
        }

        /**
         * Batched results go through the same per-device handling, and null entries are skipped.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (results == null || results.size() <= 0) {
                return;
            }
            for (ScanResult result : results) {
                if (result == null) {
                    continue;
                }
                handleDevice(result.getDevice());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    }

    /**
     * Non-static, so it reads and calls the manager's state and methods directly.
     */
    private class LeAudioBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            try {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }

                if (ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    Log.d(TAG, "eroslc3 ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED " + state);
                    if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        MiuiHeadsetOfDetailInfoNotification.cancleHeadsetDetailNotification(mBluetoothHeadsetService.get(), device);
                    } else if (state == BluetoothProfile.STATE_CONNECTED) {
                        // A link that comes up while its LE Audio policy is FORBIDDEN, as the
                        // switch paths set it, is dropped at once.
                        int policy = BluetoothReflect.leaGetConnectionPolicy(device);
                        if (policy == CONNECTION_POLICY_FORBIDDEN) {
                            Log.d(TAG, "switching,lea policy forbidden");
                            BluetoothReflect.leaDisconnect(device);
                        }
                        // A successful connection of the primary resets its retry count for
                        // advertising connection failures.
                        if (isPrimaryAddress(device.getAddress()) &&
                                mLeaReconnectTimes.containsKey(device.getAddress())) {
                            mLeaReconnectTimes.remove(device.getAddress());
                        }
                    }
                    // Runs for every state, not only connected and disconnected.
                    checkLeAudioSwitchFlag(device, state);
                } else if (ACTION_LE_AUDIO_ACTIVE_DEVICE_CHANGED.equals(action)) {
                    // When the newly active device has no battery reading, the reading of the
                    // other device in the pair (if within 0 to 100) is forwarded for it. Passing
                    // that value as both level and max leaves it unchanged by the first clamp.
                    if (BluetoothReflect.getBatteryLevel(device) < 0) {
                        Set<BluetoothDevice> base = getLeAudioDevices(device);
                        if (base.isEmpty()) {
                            return;
                        }
                        for (BluetoothDevice dev : base) {
                            if (dev.equals(device)) {
                                continue;
                            }
                            if (BluetoothReflect.getBatteryLevel(dev) >= 0
                                    && BluetoothReflect.getBatteryLevel(dev) <= 100) {
                                updateLeAudioBatteryLevel(device, BluetoothReflect.getBatteryLevel(dev),
                                        BluetoothReflect.getBatteryLevel(dev));
                            }
                        }
                    }
                } else if (ACTION_ADV_CONN_FAIL.equals(action)) {
                    // Retries only for devices whose record has LE Audio enabled.
                    if (!isLeAudioEnable(device)) {
                        return;
                    }
                    if (!mLeaReconnectTimes.containsKey(device.getAddress())) {
                        mLeaReconnectTimes.put(device.getAddress(), 0);
                    }
                    int times = mLeaReconnectTimes.getOrDefault(device.getAddress(), 0);
                    // Example: the first failure finds count 0, posts connect message 150 and
                    // stores 1. The next failure finds 1, removes the count, disables the record
                    // and sends the disable command.
                    if (times < 1) {
                        Log.d(TAG, "LEA connect failed, retry once!");
                        Message message = new Message();
                        message.what = 150;
                        message.obj = device;
                        mWorkHandler.get().sendMessage(message);
                        mLeaReconnectTimes.replace(device.getAddress(), times + 1);
                    } else {
                        Log.d(TAG, "LEA connect failed, close LEA!!!");
                        // The count is dropped, so a later failure starts again from zero.
                        mLeaReconnectTimes.remove(device.getAddress());
                        saveLeAudioSate(device, String.valueOf(false));
                        BluetoothHeadset bluetoothHeadset =
                                mBluetoothHeadsetService.get().getBluetoothHeadsetProxy();
                        if (bluetoothHeadset != null) {
                            sendLeaudioAtcmd(bluetoothHeadset, device, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback that the call-state listener and HFP audio receiver use when audio goes away.
     */
    private interface OnAudioStateChangeListener {
        void OnAudioDisconnected(BluetoothDevice device);
    }
}
