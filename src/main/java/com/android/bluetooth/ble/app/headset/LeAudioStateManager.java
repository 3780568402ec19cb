/*
 * Tracks which paired earbuds carry an MMA channel over LE Audio and which carry it over SPP, and
 * decides when that channel moves between devices. LE Audio connection broadcasts reach the two
 * private handlers through the static notify methods. Those handlers queue messages on the headset
 * handler: message 112 before a new request, and message 102 after a 0 or 300 ms delay. They
 * record the outcome in the static BLE-channel map, the SPP-channel map and the device sets.
 * onHfpStateChanged moves the channel back toward SPP when classic audio connects. onDestroy sends
 * 112 for every tracked LE device and unregisters the receiver.
 */
package com.android.bluetooth.ble.app.headset;

import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothUuid;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfileManager;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import storage.SharedPrefsUtils;
import app.bluetooth.util.AudioDeviceUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the service and handler only through weak references, so each use re-reads get() and may
 * see null once either has been collected.
 */
public class LeAudioStateManager {
    private static final String TAG = "MiuiLeAudioStateManager";
    private final WeakReference<BluetoothHeadsetService> serviceRef;
    /**
     * Static, so every instance shares it; maps a device to whether its MMA channel is currently
     * marked as running over BLE, and is read without an instance through isMmaConnectedOverBle.
     */
    public static ConcurrentHashMap<BluetoothDevice, Boolean> mmaConnectedOverBle = new ConcurrentHashMap<>();
    /**
     * Static set of LE devices for which a message 102 request has been queued; disconnect
     * handling only acts on devices found here.
     */
    public static HashSet<BluetoothDevice> mmaBleDevices = new HashSet<>();
    private final WeakReference<BluetoothHeadsetHandler> handlerRef;
    /**
     * Codec key passed to BluetoothReflect.getSpecificCodecStatus; onHfpStateChanged treats status
     * 0 and 1 differently.
     */
    private final String switchCodecKey = "MILESWITCH";

    // see BluetoothProfile.java
    private final int connectingState = 1;
    private final int disconnectedState = 0;
    private final int connectedState = 2;

    /**
     * Set through setOtaRebootFlag and consumed on the next tracked LE disconnect, which then
     * skips the partner takeover.
     */
    public HashMap<BluetoothDevice, Boolean> otaRebootFlags = new HashMap<>();
    private LeAudioStateReceiver leStatusReceiver = null;
    /**
     * Per-device flag that the MMA channel runs over SPP; a true value makes the LE handlers send
     * 112 first and wait 300 ms before reconnecting.
     */
    public ConcurrentHashMap<BluetoothDevice, Boolean> mmaSppConnected = new ConcurrentHashMap<>();
    /**
     * Second LE device of a headset that connected while its mate already owned the BLE channel;
     * it is held here as the takeover candidate for when that mate disconnects.
     */
    public HashSet<BluetoothDevice> partnerDevices = new HashSet<>();
    /**
     * EDR devices whose LE side received a connect request in the BR-aware path; entries are
     * dropped when no partner can take over or the LE device disconnects untracked.
     */
    public HashSet<BluetoothDevice> pendingPartnerDevices = new HashSet<>();

    public LeAudioStateManager(BluetoothHeadsetService service, BluetoothHeadsetHandler handler) {
        Log.d(TAG, "MiuiLeAudioStateManager create");
        this.serviceRef = new WeakReference<>(service);
        this.handlerRef = new WeakReference<>(handler);
        // The receiver is built with this manager and the handler before registration, so
        // broadcasts can route back into this instance.
        if (this.leStatusReceiver == null) {
            this.leStatusReceiver = new LeAudioStateReceiver(this, handler);
        }
        // Both LE Audio connection actions go to the same receiver; the receiver is exported, so
        // broadcasts from other processes can reach it.
        IntentFilter intentFilter =
                new IntentFilter("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.action.ACTION_LE_AUDIO_LEADDEVICE_CONNECTION_EVENT");
        serviceRef.get()
                .registerReceiver(this.leStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Package-level entry point that forwards to the private handler, letting the receiver in this
     * package drive the state changes.
     */
    static void notifyLeAudioState(LeAudioStateManager mgr, BluetoothDevice device, int state,
                                   WeakReference ref) {
        mgr.handleLeAudioConnectionState(device, state, ref);
    }

    /**
     * Same as notifyLeAudioState, but also passes the classic (EDR) device paired with the LE
     * device, which selects the BR-aware handling.
     */
    static void notifyLeAudioStateWithBr(LeAudioStateManager mgr, BluetoothDevice device,
                                         BluetoothDevice edrDevice, int state, WeakReference ref) {
        mgr.handleLeAudioConnectionStateWithBr(device, edrDevice, state, ref);
    }

    /**
     * Asks the settings-library cached device whether the device is connected, and creates a
     * cached device when none is found. Returns false for a null device, a missing manager, or a
     * collected service.
     */
    private boolean isLeAudioConnected(BluetoothDevice device) {
        if (device == null) {
            return false;
        }

        boolean leAudioConnected = false;
        // check LEA state
        LocalBluetoothManager localBluetoothManager = LocalBluetoothManager.getInstance(
                serviceRef.get().getApplicationContext(), null);
        if (localBluetoothManager != null) {
            CachedBluetoothDeviceManager cachedDeviceManager =
                    localBluetoothManager.getCachedDeviceManager();
            LocalBluetoothProfileManager localBluetoothProfileManager =
                    localBluetoothManager.getProfileManager();
            if (cachedDeviceManager != null && localBluetoothProfileManager != null) {
                CachedBluetoothDevice mCachedDevice = cachedDeviceManager.findDevice(device);
                if (mCachedDevice == null && serviceRef.get() != null) {
                    Log.i(TAG, "mCachedDevice is null and new one ");
                    mCachedDevice = new CachedBluetoothDevice(serviceRef.get(),
                            localBluetoothProfileManager, device);
                }

                if (mCachedDevice != null) {
                    // isConnected reports any connected profile on the cached device, so the
                    // result is not limited to LE Audio alone.
                    leAudioConnected = mCachedDevice.isConnected();
                    Log.i(TAG, "mCachedDevice isLeAudioConnected " + leAudioConnected);
                }
            }
        }

        return leAudioConnected;
    }

    /**
     * Reads the stored CSIP string for this LE device and expects the form "A#B". With "A#B" where
     * A differs from B, it returns whether A is bonded. "A#A", a single value, or an empty value
     * all give false, as does any thrown exception.
     */
    private boolean isCsipMemberBonded(BluetoothDevice leDevice) {
        // check if csip member device is bonded too
        String csipPreValue =
                SharedPrefsUtils.getDeviceString(serviceRef.get(), leDevice.getAddress(),
                        "DeviceIdCached", "CSIP_PREFIX");

        String[] csipPreValues = null;
        boolean checkedLeAudioGroupBondstate = false;
        try {
            if (!TextUtils.isEmpty(csipPreValue)) {
                csipPreValues = csipPreValue.split("#");
            }

            // Requiring two different entries means a group whose stored members are the same
            // address is never treated as having a separate bonded member.
            if (csipPreValues != null && csipPreValues.length > 1 &&
                    !csipPreValues[0].equals(csipPreValues[1])) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice memberDevice = bluetoothAdapter.getRemoteDevice(csipPreValues[0]);
                Log.d(TAG, "checkedLeAudioGroupBondstate member is" + memberDevice);
                if (memberDevice != null
                        && memberDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    checkedLeAudioGroupBondstate = true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "error " + e);
        }
        return checkedLeAudioGroupBondstate;
    }

    /**
     * A device that was never flagged counts as not rebooting.
     */
    private boolean isOtaRebooting(BluetoothDevice device) {
        return (boolean)otaRebootFlags.getOrDefault(device, false);
    }

    /**
     * Missing entries and a null device both read as false, so callers need no containsKey check.
     */
    public static boolean isMmaConnectedOverBle(BluetoothDevice device) {
        if (mmaConnectedOverBle == null || device == null) {
            Log.d(TAG, "getMmaConnectedOverBle return false");
            return false;
        }

        return (boolean) mmaConnectedOverBle.getOrDefault(device, false);
    }

    /**
     * Looks up the stored "leaudio"+address string, expected as "X#Y", and returns true when
     * either X or Y is marked in the BLE-channel map. If the string does not contain this device's
     * address, the set stays empty and the result is false. A value with fewer than two parts
     * throws, and the exception is caught here, so that case also yields false.
     */
    private boolean isHeadsetLeMmaConnected(BluetoothDevice device) {
        if (device == null) {
            return false;
        }

        Log.d(TAG, "isHeadsetLeMmaConnected device = " + device);
        try {
            Set<BluetoothDevice> devices = new HashSet<>();
            String info = SharedPrefsUtils.getStringPref(serviceRef.get(), "DeviceIdCached",
                    "leaudio" + device.getAddress());
            Log.d(TAG, "getLeAudioDevices info = " + info);
            if (!TextUtils.isEmpty(info)) {
                String[] addrList = info.split("#");
                if (info.contains(device.getAddress())) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    devices.add(adapter.getRemoteDevice(addrList[0]));
                    devices.add(adapter.getRemoteDevice(addrList[1]));
                }
            }

            Log.d(TAG, "getLeAudioDevices devices = " + devices);
            for (BluetoothDevice bluetoothDevice : devices) {
                if (isMmaConnectedOverBle(bluetoothDevice)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Handles an LE connect or disconnect without an EDR counterpart; the connecting state 1
     * matches neither branch and is ignored.
     */
    private void handleLeAudioConnectionState(BluetoothDevice device, int state,
                                              WeakReference<BluetoothHeadsetHandler> handlerRef) {
        // Delay for the connect request when an SPP disconnect was queued first, so message 112 is
        // handled before message 102.
        int delayedTime = 300;
        if (state == connectedState) {
            Log.d(TAG, "le audio connected mMmaConnectedOverBle "
                    + isMmaConnectedOverBle(device) + "isHeadsetLeMmaConnected =  "
                    + isHeadsetLeMmaConnected(device));
            if (device != null) {
                // A known partner is left alone. A new device whose mate already holds the BLE
                // channel is recorded as a partner instead of opening a second channel, and in
                // both cases this method returns early.
                if (partnerDevices.contains(device)) {
                    // partner connected
                    Log.d(TAG, "partner device connected,return");
                    return;
                } else if (!isMmaConnectedOverBle(device) && isHeadsetLeMmaConnected(device)
                        && !partnerDevices.contains(device)) {
                    // add into partner device list when there is other tws device connected
                    partnerDevices.add(device);
                    Log.d(TAG, "partner le device " + device);
                    return;
                }
            }

            if (handlerRef.get() == null) {
                Log.e(TAG, "mHandler is null");
            }

            // Only when neither this device nor its mate holds the BLE channel does it start one;
            // a collected handler skips the whole step.
            if (handlerRef.get() != null && device != null
                    && !isMmaConnectedOverBle(device) 
                    && !isHeadsetLeMmaConnected(device)) {
                Log.d(TAG, "ready to connect mma over ble");
                boolean hasDisconnected = false;
                // Example: if the SPP flag is true, message 112 goes out at once and message 102
                // follows 300 ms later; otherwise message 102 is queued with no delay.
                if (isMmaOverSpp(device)) {
                    // 先断开
                    Log.d(TAG, "disconnect mma over spp");
                    handlerRef.get().sendMessage(handlerRef.get().obtainMessage(112, device));
                    hasDisconnected = true;
                }

                // 保存已经使用ble作为mma通道的耳机
                saveDeviceMmaType(device, true);

                // 发连接请求
                int connectTime = 0;
                if (hasDisconnected) {
                    connectTime = delayedTime;
                }
                // The request is queued before the flags are updated, so any caller checking
                // isMmaConnectedOverBle right after this sees true while the request is still
                // pending.
                handlerRef.get().sendMessageDelayed(handlerRef.get().obtainMessage(
                        102, 65535, 65535, device), connectTime);

                // Marks BLE as owning the channel and clears the SPP flag, so the two maps never
                // both claim this device after a connect.
                updateBleMmaChannel(device, true);
                updateSppMmaChannel(device, false);
                if (!mmaBleDevices.contains(device)) {
                    mmaBleDevices.add(device);
                }
            }
        } else if (state == disconnectedState) {
            Log.d(TAG, "le audio disconnected");
            // 先校验是MMA连接才处理
            if (device != null && mmaBleDevices != null && mmaBleDevices.size() != 0
                    && mmaBleDevices.contains(device)) {
                // removeMessages(102) drops every queued 102 message on the handler, including
                // requests already queued for other devices.
                if (handlerRef.get() != null && handlerRef.get().hasMessages(102)) {
                    handlerRef.get().removeMessages(102);
                    Log.d(TAG, "connect mgs remove");
                }

                Log.d(TAG, "mma over ble need to disconnect");
                // The device leaves the tracked set before 112 is sent, so a second disconnect
                // broadcast for it takes the untracked branch.
                mmaBleDevices.remove(device);
                if (handlerRef.get() != null) {
                    handlerRef.get().sendMessage(handlerRef.get().obtainMessage(112, device));
                }
                // 删除记忆状态
                updateBleMmaChannel(device, false);

                // 是否在OTA重启期间
                if (isOtaRebooting(device)) {
                    Log.d(TAG, "-ota reboot-, no need check partner device");
                    otaRebootFlags.remove(device);
                    return;
                }

                // When SPP already carries the channel, no partner is promoted.
                if (isMmaOverSpp(device)) {
                    return;
                }

                // 伙伴设备仍连接时，改由伙伴设备建立MMA连接
                if (partnerDevices != null && partnerDevices.size() != 0) {
                    // HashSet order is unspecified, so with several partners the one chosen here
                    // is arbitrary.
                    BluetoothDevice partner = null;
                    for (BluetoothDevice mDevice : partnerDevices) {
                        if (mDevice != null) {
                            Log.d(TAG, "Pdevice " + mDevice);
                            partner = mDevice;
                            break;
                        }
                    }

                    // The partner must still be connected and its stored CSIP member must be
                    // bonded; otherwise both earbuds are treated as gone and nothing reconnects.
                    if (partner == null || !isLeAudioConnected(partner)
                            || !isCsipMemberBonded(partner)) {
                        Log.d(TAG, "both le audio device disconnected");
                        return;
                    }

                    Log.d(TAG, "----connect mma----");
                    // The partner takes over with the same 300 ms delay used after a disconnect,
                    // and it moves from the partner set to the tracked set.
                    saveDeviceMmaType(partner, true);
                    if (handlerRef.get() != null) {
                        handlerRef.get().sendMessageDelayed(handlerRef.get().obtainMessage(
                                102, 65535, 65535, partner), 300);
                    }
                    updateBleMmaChannel(partner, true);
                    updateSppMmaChannel(partner, false);
                    if (!mmaBleDevices.contains(partner)) {
                        mmaBleDevices.add(partner);
                    }
                    partnerDevices.remove(partner);
                }
            } else {
                // An untracked device that disconnects is only dropped from the partner set, so it
                // cannot later be promoted while it is offline.
                if (partnerDevices != null && partnerDevices.size() != 0
                        && partnerDevices.contains(device)) {
                    partnerDevices.remove(device);
                }
            }
        }
    }

    /**
     * BR-aware variant. The channel flags are keyed on edrDevice while requests and tracking use
     * the LE device, so one headset shares a single flag entry across its LE links.
     */
    private void handleLeAudioConnectionStateWithBr(BluetoothDevice device,
                                                    BluetoothDevice edrDevice, int state,
                                                    WeakReference<BluetoothHeadsetHandler> handlerRef) {
        int delayedTime = 300;
        if (state == connectedState) {
            Log.d(TAG, "le audio connected mMmaConnectedOverBle "
                    + isMmaConnectedOverBle(edrDevice));
            // If the EDR device already has the BLE channel, this LE link becomes a partner.
            // Unlike the plain variant, it then still goes on to the connect check below.
            if (isMmaConnectedOverBle(edrDevice) && device != null
                    && !partnerDevices.contains(device)) {
                if (partnerDevices != null) {
                    partnerDevices.add(device);
                    Log.d(TAG, "partner le device " + device);
                }
            }

            // The connect step runs only when the EDR device is not flagged as BLE, so a device
            // just added as a partner above never reaches it.
            if (handlerRef.get() != null && edrDevice != null && device != null
                    && !isMmaConnectedOverBle(edrDevice)) {
                Log.d(TAG, "ready to connect mma over ble, br connected " + edrDevice.isConnected());
                boolean hasDisconnected = false;
                // A live classic connection also forces a 112 on the EDR device first, not only an
                // SPP-flagged channel.
                if (isMmaOverSpp(edrDevice) || edrDevice.isConnected()) {
                    Log.d(TAG, "disconnect mma over spp");
                    handlerRef.get().sendMessage(handlerRef.get().obtainMessage(112, edrDevice));
                    hasDisconnected = true;
                }

                // 保存已经使用ble作为mma通道的耳机
                saveDeviceMmaType(device, true);
                // 发连接请求
                int connectTime = 0;
                if (hasDisconnected) {
                    connectTime = delayedTime;
                }
                // Example: with the EDR device classic-connected, message 112 goes to edrDevice
                // now and message 102 goes to the LE device 300 ms later.
                handlerRef.get().sendMessageDelayed(
                        handlerRef.get().obtainMessage(102, 65535, 65535, device), connectTime);

                updateBleMmaChannel(edrDevice, true);
                updateSppMmaChannel(edrDevice, false);
                if (!mmaBleDevices.contains(device)) {
                    mmaBleDevices.add(device);
                }

                // Records that this EDR device's LE side now has a pending connection, for cleanup
                // when the LE side drops.
                if (pendingPartnerDevices != null
                        && !pendingPartnerDevices.contains(edrDevice)) {
                    pendingPartnerDevices.add(edrDevice);
                }
            }
        } else if (state == disconnectedState) {
            Log.d(TAG, "le audio disconnected");
            // 先校验是MMA连接才处理
            if (device != null && mmaBleDevices != null && mmaBleDevices.size() != 0
                    && mmaBleDevices.contains(device)) {
                // As in the plain variant, every queued 102 message is removed, not only this
                // device's.
                if (handlerRef.get() != null && handlerRef.get().hasMessages(102)) {
                    handlerRef.get().removeMessages(102);
                    Log.d(TAG, "connect mgs remove");
                }

                Log.d(TAG, "mma over ble need to disconnect");
                mmaBleDevices.remove(device);
                if (handlerRef.get() != null) {
                    handlerRef.get().sendMessage(handlerRef.get().obtainMessage(112, device));
                }
                // 删除记忆状态
                updateBleMmaChannel(edrDevice, false);
                // Clears the handler's stored device id for the disconnecting LE address before
                // any partner is considered.
                handlerRef.get().clearDeviceId(device.getAddress());

                // 是否在OTA重启期间
                if (isOtaRebooting(device)) {
                    Log.d(TAG, "-ota reboot-, no need check partner device");
                    otaRebootFlags.remove(device);
                    return;
                }

                // The whole partner search is wrapped, so a failure in the settings-library
                // lookups is logged and nothing reconnects.
                try {
                    BluetoothDevice partner = null;
                    Context curCotext = serviceRef.get().getApplicationContext();
                    LocalBluetoothManager localBluetoothManager =
                            LocalBluetoothManager.getInstance(curCotext, null);
                    CachedBluetoothDeviceManager cachedDeviceManager =
                            localBluetoothManager.getCachedDeviceManager();
                    LocalBluetoothProfileManager localBluetoothProfileManager =
                            localBluetoothManager.getProfileManager();
                    // The cached device for the EDR device is used only to list the headset's LE
                    // devices.
                    CachedBluetoothDevice mCachedDevice =
                            cachedDeviceManager.findDevice(edrDevice);
                    if (mCachedDevice == null) {
                        mCachedDevice = new CachedBluetoothDevice(serviceRef.get(),
                                localBluetoothProfileManager, edrDevice);
                    }

                    if (isMmaOverSpp(edrDevice)) {
                        return;
                    }

                    // 查找同一耳机的另一个LE设备
                    List<BluetoothDevice> mandarinFDevices = mCachedDevice.findLeAudioDevices();
                    if (mandarinFDevices != null) {
                        // Takes the first LE device whose BleUtils address matches the EDR
                        // address, skipping the one that just disconnected; a list with only this
                        // device leaves partner null.
                        for (BluetoothDevice mDevice : mandarinFDevices) {
                            if (mDevice != null && BleUtils.getDeviceAddress(mDevice)
                                    .equalsIgnoreCase(edrDevice.getAddress())) {
                                // skip this device
                                if (mDevice.equals(device)) {
                                    continue;
                                }
                                Log.d(TAG, "Pdevice " + mDevice);
                                partner = mDevice;
                                break;
                            }
                        }
                    }

                    // With no connected partner, the pending entry for the EDR device is dropped
                    // and the channel stays closed.
                    if (partner == null || handlerRef.get() == null
                            || !isLeAudioConnected(partner)) {
                        Log.d(TAG, "both le audio device disconnected");
                        if (pendingPartnerDevices != null && pendingPartnerDevices.size() != 0) {
                            pendingPartnerDevices.remove(edrDevice);
                        }
                        return;
                    } else {
                        Log.d(TAG, "----connect mma----");
                        saveDeviceMmaType(partner, true);
                        handlerRef.get().sendMessageDelayed(
                                handlerRef.get().obtainMessage(102, 65535, 65535, partner), 300);
                        // The flags stay keyed on the EDR device, which is now marked BLE again
                        // because the partner carries the channel.
                        updateBleMmaChannel(edrDevice, true);
                        updateSppMmaChannel(edrDevice, false);
                        String partnerAddr = partner.getAddress();
                        if (!mmaBleDevices.contains(partner)) {
                            mmaBleDevices.add(partner);
                        }
                        // The runnable gets the partner's plain address and the BleUtils address
                        // of the device that left, and it runs on the handler's thread after the
                        // queued messages already posted.
                        String finalPartnerAddr = BleUtils.getDeviceAddress(device);
                        handlerRef.get().post(new WeakCallbackRunnable(this, handlerRef,
                                partnerAddr, finalPartnerAddr));
                        partnerDevices.remove(partner);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "error " + e);
                }
            } else {
                // An untracked LE disconnect only clears partner and pending entries for this
                // headset.
                if (partnerDevices != null && partnerDevices.size() != 0
                        && partnerDevices.contains(device)) {
                    partnerDevices.remove(device);
                }

                if (pendingPartnerDevices != null && pendingPartnerDevices.size() != 0
                        && pendingPartnerDevices.contains(edrDevice)) {
                    pendingPartnerDevices.remove(edrDevice);
                }
            }
        }
    }

    /**
     * Persists "true" or "false" under the device's address; a collected service skips the write
     * silently.
     */
    private void saveDeviceMmaType(BluetoothDevice device, boolean isBle) {
        if (serviceRef.get() != null) {
            SharedPrefsUtils.putLeAudioString(serviceRef.get(), device.getAddress(),
                    "DeviceIdCached",
                    "mma_over_ble", isBle ? "true" : "false");
            Log.d(TAG, "saveDeviceMmaType " + device.getAddress() + " " + isBle);
        }
    }

    /**
     * Writes isBle whether or not the device had an entry, so the map always ends holding the
     * given value; a null device is ignored.
     */
    private void updateBleMmaChannel(BluetoothDevice device, boolean isBle) {
        Log.d(TAG, "[BleList]update device mma ble channel " + isBle);
        if (mmaConnectedOverBle == null || device == null) {
            return;
        }

        if (!mmaConnectedOverBle.containsKey(device)) {
            mmaConnectedOverBle.put(device, isBle);
        } else {
            mmaConnectedOverBle.replace(device, isBle);
        }
    }

    /**
     * A device counts as supported in one of two ways. If BAP unicast is off and the TBS profile
     * is on, the EDR counterpart's cached device must report dual mode. Otherwise the device must
     * list both the LE Audio class service and the LE Audio UUID.
     */
    public boolean isLeAudioSupported(BluetoothDevice device) {
        boolean ModimeDevice = false;
        if (serviceRef.get() != null) {
            // check if device support LEA
            ModimeDevice = LeAudioManager.isBapUnicastEnabled(serviceRef.get());
            Log.d(TAG, "device " + device + " support LEA " + ModimeDevice);
        }

        // 如果设备不支持LEA，并且打开TBS的配置，则判断是否为双模设备
        if (!ModimeDevice && LocalBluetoothProfileManager.isTbsProfileEnabled()) {
            // This lookup maps the LE device to its EDR counterpart through the service and builds
            // a cached device if the manager has none.
            BluetoothDevice edrDevice = serviceRef.get().getEdrDeviceByLeDevice(device);
            LocalBluetoothManager localBluetoothManager = LocalBluetoothManager.getInstance(
                    serviceRef.get().getApplicationContext(), null);
            CachedBluetoothDeviceManager cachedDeviceManager =
                    localBluetoothManager.getCachedDeviceManager();
            LocalBluetoothProfileManager localBluetoothProfileManager =
                    localBluetoothManager.getProfileManager();
            CachedBluetoothDevice cachedDevice = cachedDeviceManager.findDevice(edrDevice);
            if (cachedDevice == null) {
                cachedDevice = new CachedBluetoothDevice(serviceRef.get(),
                        localBluetoothProfileManager, edrDevice);
            }

            boolean isLeAudio = cachedDevice.isDualModeDevice();
            Log.d(TAG, "support le audio " + isLeAudio);
            return isLeAudio;
        } else {
            // check if device's uuid contains LE_AUDIO && LE audio service
            boolean isLeAudio = false;
            // A missing class or a missing or empty UUID list gives false, since both checks must
            // pass.
            BluetoothClass btClass = device.getBluetoothClass();
            boolean isAudio = (btClass == null) ? false
                    : btClass.hasService(
                            BluetoothClass.Service.LE_AUDIO);

            ParcelUuid[] uuids = device.getUuids();
            boolean isMandFDevice = BleUtils.arrayContains(uuids, BluetoothUuid.LE_AUDIO);
            if (isMandFDevice && isAudio) {
                Log.d(TAG, "Remote device support le audio " + device.getAddress());
                isLeAudio = true;
            } else {
                Log.d(TAG, "Remote device not support le audio");
            }
            return isLeAudio;
        }
    }

    public void clearAll() {
        if (mmaConnectedOverBle != null) {
            mmaConnectedOverBle.clear();
        }

        if (mmaSppConnected != null) {
            mmaSppConnected.clear();
        }

        if (partnerDevices.size() != 0) {
            partnerDevices.clear();
        }
    }

    /**
     * Reads the stored MMA type string and returns true only for the exact value "true"; a
     * missing, empty or other value, a collected service, or an exception all give false.
     */
    public boolean isMmaOverBle(BluetoothDevice device) {
        try {
            if (serviceRef.get() != null) {
                String info = SharedPrefsUtils.getStringPref(serviceRef.get(), "DeviceIdCached",
                        "mma_over_ble" + device.getAddress());
                if (!TextUtils.isEmpty(info)) {
                    boolean isBle = "true".equals(info);
                    return isBle;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Missing entries and a null device read as false.
     */
    public boolean isMmaOverSpp(BluetoothDevice device) {
        if (mmaSppConnected == null || device == null) {
            return false;
        }

        return (boolean)mmaSppConnected.getOrDefault(device, false);
    }

    /**
     * Active only when the extension's channel type is 0 and the engine reports channel status 2;
     * a null extension returns false before the engine is queried.
     */
    public boolean isMmaChannelActive(BluetoothDeviceExt deviceExt,
                                      BluetoothEngineImpl mBTEngine) {
        boolean isMmaActive = false;
        if (deviceExt == null) {
            return isMmaActive;
        }

        boolean channelType = deviceExt.getChannelType() == 0 ? true : false;
        boolean linkStatus = mBTEngine.getDeviceInfo(deviceExt).getChannelStatus() == 2 ? true : false;
        Log.d(TAG, "mma channel type " + channelType + " status=" + linkStatus);
        isMmaActive = channelType && linkStatus;
        return isMmaActive;
    }

    /**
     * Runs when HFP state changes for a device and may close LE MMA links for it. It then either
     * queues a fresh SPP-side connect or leaves the channel alone.
     */
    public void onHfpStateChanged(BluetoothDevice device) {
        boolean needDisConnectMgs = false;
        if (serviceRef.get() == null) {
            Log.e(TAG, "servie is null");
            return;
        }
        BluetoothHeadsetService bluetoothHeadsetService = serviceRef.get();
        // HFP连接时，发现有MMA连接，需要断开MMA连接
        if (handlerRef != null && handlerRef.get() != null && AudioDeviceUtils.isInListE(
                handlerRef.get().getDeviceId(device.getAddress()))  // tws02
                && isLeAudioSupported(device)) {
            // Branch for devices whose handler device id is in list E and which report LE Audio
            // support.
            Log.d(TAG, "hfpStateHandler for tws02 ");
            BluetoothDevice pDevice = null;
            // Finds the partner LE device whose BleUtils address equals this device's EDR address;
            // without one, the loop below closes nothing.
            for (BluetoothDevice mDevice : partnerDevices) {
                if (mDevice != null && bluetoothHeadsetService.getEdrDeviceByLeDevice(device)
                        .getAddress().equalsIgnoreCase(BleUtils.getDeviceAddress(
                        mDevice))) {
                    Log.d(TAG, "btdevice " + mDevice);
                    pDevice = mDevice;
                    break;
                }
            }

            // Iterates over a copy so entries can be removed from the shared set inside the loop.
            for (BluetoothDevice mmaDevice : new HashSet<>(mmaBleDevices)) {
                if (mmaDevice != null && pDevice != null
                        && BleUtils.getDeviceAddress(mmaDevice)
                        .equalsIgnoreCase(
                        bluetoothHeadsetService.getEdrDeviceByLeDevice(device)
                                .getAddress())
                        && !device.getAddress().equalsIgnoreCase(mmaDevice.getAddress())
                        && !device.getAddress()
                        .equalsIgnoreCase(pDevice.getAddress())) {
                    Log.d(TAG, "disconnet device " + mmaDevice);
                    handlerRef.get()
                            .sendMessage(handlerRef.get().obtainMessage(147, mmaDevice));
                    // The flag cleared belongs to the tracked device's EDR counterpart; an
                    // existing false entry is left as it is.
                    if (mmaConnectedOverBle != null
                            && bluetoothHeadsetService.getEdrDeviceByLeDevice(mmaDevice) != null) {
                        if (!mmaConnectedOverBle.containsKey(
                                bluetoothHeadsetService.getEdrDeviceByLeDevice(mmaDevice))) {
                            Log.d(TAG, "spp connect, set over ble to false ");
                            mmaConnectedOverBle.put(
                                    bluetoothHeadsetService.getEdrDeviceByLeDevice(mmaDevice),
                                    false);
                        } else {
                            boolean temp = (boolean) mmaConnectedOverBle.get(
                                    bluetoothHeadsetService.getEdrDeviceByLeDevice(mmaDevice));
                            if (temp) {
                                Log.d(TAG, "replace value to false");
                                mmaConnectedOverBle.replace(
                                        bluetoothHeadsetService.getEdrDeviceByLeDevice(mmaDevice),
                                        false);
                            }
                        }
                    }

                    mmaBleDevices.remove(mmaDevice);
                    // Message 147 goes out at once and 112 follows 200 ms later, and the loop
                    // marks that a disconnect occurred so the later connect waits 300 ms.
                    handlerRef.get().sendMessageDelayed(
                            handlerRef.get().obtainMessage(112, mmaDevice), 200);
                    needDisConnectMgs = true;
                }
            }
        } else {
            // Other devices are handled only when the codec status for the switch key is 0 and
            // some LE device is tracked.
            int codecStatus = BluetoothReflect.getSpecificCodecStatus(device, switchCodecKey);
            if (codecStatus == 0 && mmaBleDevices != null && mmaBleDevices.size() != 0
                    && handlerRef.get() != null) {
                Log.d(TAG, "hfpStateHandler for t ");
                // This loop only logs a matching partner; it changes no state.
                for (BluetoothDevice mDevice : partnerDevices) {
                    if (mDevice != null && bluetoothHeadsetService.getEdrDeviceByLeDevice(
                            device)
                            .getAddress().equalsIgnoreCase(mDevice.getAddress())) {
                        Log.d(TAG, "btdevice " + mDevice);
                        break;
                    }
                }

                for (BluetoothDevice mmaDevice : new HashSet<>(mmaBleDevices)) {
                    if (mmaDevice != null && mmaDevice.getAddress()
                            .equalsIgnoreCase(device.getAddress())) {
                        // The status is read again per match so that a change since the first read
                        // stops the disconnect.
                        codecStatus = BluetoothReflect.getSpecificCodecStatus(device, switchCodecKey);
                        if (codecStatus == 0) {
                            Log.d(TAG, "disconnet device " + mmaDevice);
                            handlerRef.get()
                                    .sendMessage(handlerRef.get().obtainMessage(147, mmaDevice));
                            updateBleMmaChannel(mmaDevice, false);

                            mmaBleDevices.remove(mmaDevice);
                            handlerRef.get().sendMessageDelayed(
                                    handlerRef.get().obtainMessage(112, mmaDevice), 200);
                            needDisConnectMgs = true;
                        }
                    }
                }
            }
        }

        // Reset on every call; set back to true only when the SPP-side connect below is queued.
        bluetoothHeadsetService.mHasFetchedStatusFromMma = false;
        Log.d(TAG, "work handler " + (handlerRef.get() == null ? "true" : "false")
                + " type: " + device.getType() + "switch "
                + BluetoothReflect.getSpecificCodecStatus(device, switchCodecKey)
                + "getMmaConnectedOverBle(device)" + isMmaConnectedOverBle(device)
                + "getMmaConnectedOverSpp(device)" + isMmaOverSpp(device));
        // Queues a connect only when neither channel flag is set, the device type is not 2
        // (LE-only) and the codec status is not 1.
        if (handlerRef.get() != null && !isMmaConnectedOverBle(device)
                && !isMmaOverSpp(device) && device.getType() != 2 &&
                BluetoothReflect.getSpecificCodecStatus(device, 
                        switchCodecKey) != 1) {
            // 1. disconnect all ble connection with this device
            for (BluetoothDevice mmaDevice : new HashSet<>(mmaBleDevices)) {
                // Any tracked LE link with exactly this address is closed first, using the same
                // 147 then 112 sequence as above.
                if (mmaDevice != null && mmaDevice.getAddress()
                        .equalsIgnoreCase(device.getAddress())) {
                    Log.d(TAG, "disconnet device " + mmaDevice);
                    handlerRef.get()
                            .sendMessage(handlerRef.get().obtainMessage(147, mmaDevice));
                    updateBleMmaChannel(mmaDevice, false);

                    mmaBleDevices.remove(mmaDevice);
                    handlerRef.get().sendMessageDelayed(
                            handlerRef.get().obtainMessage(112, mmaDevice), 200);

                    needDisConnectMgs = true;
                }
            }

            // 2. send mma request
            Log.d(TAG, "send mma msg connect");
            // Example: if one link was closed above, message 102 waits 300 ms after the 200
            // ms-delayed 112; with nothing closed, it is sent with no delay.
            int delayedTime = needDisConnectMgs ? 300 : 0;
            saveDeviceMmaType(device, false);
            handlerRef.get().sendMessageDelayed(handlerRef.get().obtainMessage(
                    102, 65535, 65535, device), delayedTime);
            // 3. update flags
            bluetoothHeadsetService.mHasFetchedStatusFromMma = true;
            // The channel is now marked SPP, so later LE connect broadcasts will send 112 to this
            // device before moving it to BLE.
            updateSppMmaChannel(device, true);
        }
    }

    /**
     * mmaBleDevices is static, so message 112 goes to devices tracked by any instance, and the set
     * itself is not cleared here.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        try {
            if (mmaBleDevices != null && handlerRef.get() != null) {
                for (BluetoothDevice mmaDevice : mmaBleDevices) {
                    handlerRef.get()
                            .sendMessage(handlerRef.get().obtainMessage(112, mmaDevice));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "disconnect lemma error" + e);
        }

        try {
            // Sets the receiver to null after unregistering, so a second call only logs the
            // failure branch.
            if (leStatusReceiver != null && serviceRef.get() != null) {
                serviceRef.get().unregisterReceiver(leStatusReceiver);
                leStatusReceiver = null;
            } else {
                Log.e(TAG, "failed to unregister mLeaStatusReceiver");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the device from every tracking map and set, but leaves otaRebootFlags untouched.
     */
    public void removeDevice(BluetoothDevice device) {
        if (mmaConnectedOverBle != null && mmaConnectedOverBle.containsKey(device)) {
            mmaConnectedOverBle.remove(device);
        }

        if (mmaSppConnected != null && mmaSppConnected.containsKey(device)) {
            mmaSppConnected.remove(device);
        }

        if (mmaBleDevices.contains(device)) {
            mmaBleDevices.remove(device);
        }

        if (partnerDevices.contains(device)) {
            partnerDevices.remove(device);
        }

        if (pendingPartnerDevices != null && pendingPartnerDevices.size() != 0
                && pendingPartnerDevices.contains(device)) {
            pendingPartnerDevices.remove(device);
        }
    }

    /**
     * A null device is ignored; the flag is read back by the next tracked LE disconnect of that
     * device.
     */
    public void setOtaRebootFlag(BluetoothDevice device, boolean flag) {
        Log.d(TAG, "set lc3 ota reboot flag " + device + " " + flag);
        if (otaRebootFlags != null && device != null) {
            otaRebootFlags.put(device, flag);
        }
    }

    /**
     * Same put-or-replace rule as updateBleMmaChannel, applied to the SPP map; a null device is
     * ignored.
     */
    public void updateSppMmaChannel(BluetoothDevice device, boolean isSpp) {
        Log.d(TAG, "[SppList]update device mma spp channel " + isSpp);
        if (mmaSppConnected == null || device == null) {
            return;
        }

        if (!mmaSppConnected.containsKey(device)) {
            mmaSppConnected.put(device, isSpp);
        } else {
            mmaSppConnected.replace(device, isSpp);
        }
    }
}
