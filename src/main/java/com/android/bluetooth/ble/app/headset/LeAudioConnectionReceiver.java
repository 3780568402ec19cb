/*
 * Receiver that feeds LE Audio and classic headset broadcasts into LeAudioManager while the plugin
 * service is off. LE Audio connection changes update the detail notification, the fake battery
 * report, pending retry counts and per-device LE Audio flags; these flags decide when an "enabled"
 * toast appears. Each such change then goes to LeAudioManager.handleConnectionChange, unless an
 * earlier branch returned. Active device changes push battery levels. A failed advertised
 * connection is retried once through the manager's handler, and on a second failure LE Audio is
 * turned off. A classic headset connection marks the device's flag false. All state lives in
 * LeAudioManager and is reached through its static accessors.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothUuid;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.bluetooth.R;
import storage.SharedPrefsUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * LE Audio 相关广播接收器
 * 处理 LE Audio 连接状态变化等广播
 */
class LeAudioConnectionReceiver extends BroadcastReceiver {
    /**
     * Manager whose service, handler, pending retry counts and LE Audio flag map this receiver
     * reads and writes.
     */
    final LeAudioManager leAudioManager;
    
    LeAudioConnectionReceiver(LeAudioManager leAudioManager) {
        this.leAudioManager = leAudioManager;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        /* 插件服务启用时不在此处理 */
        if (LeAudioManager.getServiceRef(leAudioManager).get().isPluginServiceEnabled()) {
            Log.d("MiuiLeAudioManager", "use plugin service");
            return;
        }

        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            BluetoothDevice device =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.d("MiuiLeAudioManager", "onReceive action " + action
                    + " " + device);

            // Every handled action needs a device, so broadcasts without EXTRA_DEVICE are dropped.
            if (device == null) {
                return;
            }
            if ("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)
                    || "android.bluetooth.action.ACTION_LE_AUDIO_LEADDEVICE_CONNECTION_EVENT".equals(action)) {
                // A missing state reads as -1. That matches neither branch below, so only
                // handleConnectionChange runs.
                int currentState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                Log.d("MiuiLeAudioManager", "ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED " + currentState);
                if (currentState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The detail notification is keyed by the classic device, so the LE device is
                    // mapped first.
                    BluetoothDevice edrDeviceByLeDevice =
                            LeAudioManager.getServiceRef(leAudioManager).get().getEdrDeviceByLeDevice(device);
                    DetailInfoNotification.cancelDetailNotification(LeAudioManager.getServiceRef(leAudioManager).get(),
                            edrDeviceByLeDevice);
                    // Any non-null entry counts as an active device. A null list, an empty list or
                    // a list of nulls leaves this true.
                    boolean noActiveDeviceTmp = true;
                    List<BluetoothDevice> activeDevices = leAudioManager.getActiveDevices();
                    if (activeDevices != null) {
                        Iterator<BluetoothDevice> it = activeDevices.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            BluetoothDevice activeDevice = it.next();
                            if (activeDevice != null) {
                                noActiveDeviceTmp = false;
                                break;
                            }
                        }
                    }
                    boolean noActiveDevice = noActiveDeviceTmp;
                    BluetoothHeadset bluetoothHeadset =
                            LeAudioManager.getServiceRef(leAudioManager)
                                    .get().getBluetoothHeadset();
                    BluetoothDevice activeDevice = null;
                    // 通过反射调用 getActiveDevice
                    try {
                        // getActiveDevice is called through reflection. If the headset is null or
                        // the method is missing, the exception is printed and activeDevice stays
                        // null, which counts as no active headset device.
                        Class<?> btHeadsetClass = bluetoothHeadset.getClass();
                        Method activeDeviceMethod = btHeadsetClass.getMethod("getActiveDevice");
                        activeDevice = (BluetoothDevice) activeDeviceMethod.invoke(bluetoothHeadset);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("MiuiLeAudioManager", "batteryBroadcast " + noActiveDevice + " " + activeDevice);
                    // The "no battery" report (false, -1) is sent only when neither LE Audio nor
                    // the headset profile has an active device.
                    if (noActiveDevice && activeDevice == null) {
                        LeAudioManager.sendFakeBattery(leAudioManager,
                                LeAudioManager.getServiceRef(leAudioManager).get(), false, -1);
                    }
                } else if (currentState == BluetoothProfile.STATE_CONNECTED) {
                    if (LeAudioManager.isLeAudioReadyFor(leAudioManager)
                                && LeAudioManager.getLeAudioProfile().getConnectionPolicy(device) == BluetoothProfile.CONNECTION_POLICY_FORBIDDEN) {
                            Log.d("MiuiLeAudioManager", "switching,lea policy forbidden");
                            LeAudioManager.getLeAudioProfile().setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_FORBIDDEN);
                        }
                    // Once the device is connected and active, its retry count from the
                    // ADV_CONN_FAIL branch is dropped, so a later failure starts counting again
                    // from zero.
                    if (leAudioManager.isActiveAddress(device.getAddress())) {
                        if (LeAudioManager.getPendingStates(leAudioManager).containsKey(device.getAddress())) {
                            LeAudioManager.getPendingStates(leAudioManager).remove(device.getAddress());
                        }
                    }
                    // LeAudioSwitchTimeoutTask clears this global setting to an empty string.
                    // While it holds a value, all flag bookkeeping and toasts below are skipped.
                    String switchFlag = Settings.Global.getString(
                            LeAudioManager.getServiceRef(leAudioManager).get().getContentResolver(), "LEAUDIO_SWITCHING");
                    if (TextUtils.isEmpty(switchFlag)) {
                        try {
                            // Reads the cached set entry for this address. Its first '#'-separated
                            // field is used as the primary device's address.
                            String primaryDeviceJson = SharedPrefsUtils.getDeviceString(
                                    LeAudioManager.getServiceRef(leAudioManager).get(),
                                    device.getAddress(),
                                    "DeviceIdCached",
                                    "CSIP_PREFIX");
                            if (!TextUtils.isEmpty(primaryDeviceJson)) {
                                Set<BluetoothDevice> deviceSet = new HashSet<>();
                                String[] primaryDeviceInfo = primaryDeviceJson.split("#");
                                // split never returns null, so both the primary device and this
                                // device enter the set. If they are the same device, the set holds
                                // a single entry.
                                if (primaryDeviceInfo != null) {
                                    BluetoothDevice primaryDevice = BluetoothAdapter.
                                            getDefaultAdapter().getRemoteDevice(primaryDeviceInfo[0]);
                                    deviceSet.add(primaryDevice);
                                    deviceSet.add(device);
                                }

                                // 组内有关闭状态的设备时，需所有设备都已连接才继续
                                for (BluetoothDevice itemDev : deviceSet) {
                                    if (LeAudioManager.getBondStates(leAudioManager).get(itemDev) != null
                                            && !LeAudioManager.getBondStates(leAudioManager).get(itemDev)) {
                                        for (BluetoothDevice otherDev : deviceSet) {
                                            if (!(LeAudioManager.isLeAudioReadyFor(leAudioManager)
                                                    && LeAudioManager.getLeAudioProfile().getConnectionState(otherDev)
                                                    == BluetoothProfile.STATE_CONNECTED)) {
                                                return;
                                            }
                                        }
                                    }
                                }

                                // With all members connected, the first member found with a false
                                // flag is set true, the "enabled" toast is shown, and handling
                                // ends before handleConnectionChange. Only one member is flipped
                                // per broadcast.
                                Iterator<BluetoothDevice> it4 = deviceSet.iterator();
                                while (true) {
                                    if (!it4.hasNext()) {
                                        break;
                                    }
                                    BluetoothDevice itemDev = it4.next();
                                    if (LeAudioManager.getBondStates(leAudioManager).get(itemDev) != null
                                            && !LeAudioManager.getBondStates(leAudioManager).get(itemDev)) {
                                        LeAudioManager.getBondStates(leAudioManager).put(itemDev, true);
                                        Log.d("MiuiLeAudioManager", "save lea open true show toast");
                                        LeAudioManager.getHandlerRef(leAudioManager).get().showToast(
                                                LeAudioManager.getServiceRef(leAudioManager).get().getApplicationContext()
                                                .getResources().getString(R.string.lea_enable_successfully));
                                        return;
                                    }
                                }
                                // Reached only when no set member has a false flag. A device that
                                // shows the LE Audio UUID or that class service bit and has no
                                // stored flag is recorded as true without a toast.
                                BluetoothClass bluetoothClass = device.getBluetoothClass();
                                List<ParcelUuid> uuids = new ArrayList<>(Arrays.asList(device.getUuids()));
                                if ((bluetoothClass.hasService(4194304) || uuids.contains(BluetoothUuid.LE_AUDIO))
                                        && (LeAudioManager.getBondStates(leAudioManager).get(device) == null
                                        || !LeAudioManager.getBondStates(leAudioManager).get(device))) {
                                    LeAudioManager.getBondStates(leAudioManager).put(device, true);
                                    Log.d("MiuiLeAudioManager", "save lea open true");
                                }
                            } else {    /* primaryDeviceJson is null */
                                List<ParcelUuid> uuids = new ArrayList<>(Arrays.asList(device.getUuids()));
                                boolean noCsipUuid = uuids.contains(BluetoothUuid.COORDINATED_SET);
                                // With no cached set entry, the flag is set true and the toast
                                // shown only when the UUIDs lack the coordinated-set UUID and the
                                // stored flag is false.
                                if (!noCsipUuid && !LeAudioManager.getBondStates(leAudioManager).get(device)) {
                                    Log.d("MiuiLeAudioManager", "device not support csip ");
                                    LeAudioManager.getBondStates(leAudioManager).put(device, true);
                                    LeAudioManager.getHandlerRef(leAudioManager).get().showToast(
                                            LeAudioManager.getServiceRef(leAudioManager)
                                            .get().getApplicationContext().getResources().getString(R.string.lea_enable_successfully));
                                }
                            }

                        } catch (Exception e) {
                            Log.d("MiuiLeAudioManager", "error" + e);
                        }
                    }
                }
                // Runs for both LE Audio actions and for any state, unless a branch above returned
                // first.
                LeAudioManager.handleConnectionChange(leAudioManager, device, currentState);
            } else if ("android.bluetooth.action.LE_AUDIO_ACTIVE_DEVICE_CHANGED".equals(action)) {
                    try {
                        Log.d("MiuiLeAudioManager", "ACTION_LE_AUDIO_ACTIVE_DEVICE_CHANGED " + device);
                        // A negative level means this device reports none, so a level is borrowed
                        // from another member of its LE Audio group.
                        int batteryLevel = device.getBatteryLevel();
                        if (batteryLevel < 0) {
                            Set<BluetoothDevice> leAudioDevices = leAudioManager.getLeAudioDevices(device);
                            if (!leAudioDevices.isEmpty()) {
                                // Every other member with a level from 0 to 100 triggers an
                                // update, so the last such member wins. The same value is passed
                                // for both left and right.
                                for (BluetoothDevice itemDev : leAudioDevices) {
                                    if (itemDev.equals(device)) {
                                        continue;
                                    }
                                    /* Battery level is on item */
                                    if (itemDev.getBatteryLevel() >= 0
                                            && itemDev.getBatteryLevel() <= 100) {
                                        Log.d("MiuiLeAudioManager", "getBatteryLevel " + itemDev);
                                        leAudioManager.updateBatteryLevel(device,
                                                itemDev.getBatteryLevel(),
                                                itemDev.getBatteryLevel());
                                    }
                                }
                            }
                        } else {
                            if (batteryLevel <= 100) {
                                // Java integer division truncates toward zero. Examples: 85 gives
                                // 84/10 = 8, 100 gives 9, 1 to 10 give 0, and 0 gives -1/10 = 0.
                                // Levels above 100 send nothing.
                                int fake = (batteryLevel - 1) / 10;
                                LeAudioManager.sendFakeBattery(leAudioManager,
                                        LeAudioManager.getServiceRef(leAudioManager).get(),
                                        true,
                                        fake);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("MiuiLeAudioManager", "error " + e);
                    }
                } else if ("android.bluetooth.device.action.ADV_CONN_FAIL".equals(action)) {
                    // Only secondary devices are retried; failures on any other device are
                    // ignored.
                    if (leAudioManager.isSecondary(device)) {
                        //advertsied connect lea failed. handle it
                        if (!LeAudioManager.getPendingStates(leAudioManager).containsKey(device.getAddress())) {
                            LeAudioManager.getPendingStates(leAudioManager).put(device.getAddress(), 0);
                        }
                        int advCount = LeAudioManager.getPendingStates(leAudioManager).getOrDefault(device.getAddress(), 0);
                        // Example: the first failure reads 0, sends message 150 carrying the
                        // device to the manager's handler, and stores 1. The second failure reads
                        // 1, removes the entry, saves the LE Audio state as "false" and sends the
                        // AT command with false.
                        if (advCount < 1) {
                            Log.d("MiuiLeAudioManager", "LEA connect failed, retry once!");
                            Message advMsg = new Message();
                            advMsg.what = 150;
                            advMsg.obj = device;
                            LeAudioManager.getHandlerRef(leAudioManager).get().sendMessage(advMsg);
                            LeAudioManager.getPendingStates(leAudioManager).replace(device.getAddress(), advCount + 1);
                        } else {
                            Log.d("MiuiLeAudioManager", "LEA connect failed, close LEA!!!");
                            if (LeAudioManager.getPendingStates(leAudioManager).containsKey(device.getAddress())) {
                                LeAudioManager.getPendingStates(leAudioManager).remove(device.getAddress());
                            }
                            leAudioManager.saveLeAudioState(device, "false");
                            BluetoothHeadset bluetoothHeadset =
                                    LeAudioManager.getServiceRef(leAudioManager).get().getBluetoothHeadset();
                            if (bluetoothHeadset != null) {
                                LeAudioManager.sendAtCommand(leAudioManager, bluetoothHeadset, device, false);
                            }
                        }
                    }
                } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    String getName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    // Broadcasts whose name extra is "fake_hfp_broadcast" are skipped entirely.
                    if ("fake_hfp_broadcast".equals(getName)) {
                        return;
                    }
                    int currentState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    BluetoothClass bluetoothClass = device.getBluetoothClass();
                    List<ParcelUuid> uuids = new ArrayList<>(Arrays.asList(device.getUuids()));
                    // A classic headset connection on a device that shows that class service bit
                    // or the LE Audio UUID marks its flag false. The "disabled" toast appears only
                    // when the stored flag was true. An absent flag is set false silently.
                    if (currentState == BluetoothProfile.STATE_CONNECTED
                            && (bluetoothClass.hasService(16384) || uuids.contains(BluetoothUuid.LE_AUDIO))) {
                        if (LeAudioManager.getBondStates(leAudioManager).get(device) != null
                                && LeAudioManager.getBondStates(leAudioManager).get(device)) {
                            LeAudioManager.getBondStates(leAudioManager).put(device, false);
                            Log.d("MiuiLeAudioManager", "save lea open false show toast");
                            LeAudioManager.getHandlerRef(leAudioManager).get().showToast(
                                    LeAudioManager.getServiceRef(leAudioManager).get().getApplicationContext()
                                    .getResources().getString(R.string.lea_disable_successfully));
                        } else if (LeAudioManager.getBondStates(leAudioManager).get(device) == null
                                || LeAudioManager.getBondStates(leAudioManager).get(device)) {
                            LeAudioManager.getBondStates(leAudioManager).put(device, false);
                            Log.d("MiuiLeAudioManager", "save lea open false");
                        }
                    }
                }
            } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
