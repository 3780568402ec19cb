/*
 * Drives the status-bar "wireless_headset" icon from headset and LE Audio connection state. The
 * constructor requests both profile proxies through a static listener, fetches the status-bar
 * service, and registers a HeadsetStateReceiver for headset, LE Audio, adapter and bond state
 * changes. It also writes 1 to a global setting. updateIconVisibility shows the icon only when a
 * connected device on either profile has a cached device id whose notify flag is set; it reads
 * profile objects and flags kept in static fields filled through the static setters. destroy
 * removes the receiver.
 */
package com.android.bluetooth.ble.app;

import android.app.StatusBarManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import storage.SharedPrefsUtils;

import java.util.Iterator;
import java.util.List;

public class HeadsetIconShowManager {

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Static, so the proxies are requested once per process; managers built after the first skip
     * the request while this is non-null.
     */
    private static BluetoothProfile.ServiceListener profileListener;

    private static BluetoothLeAudio leAudioProfile;

    private static BluetoothHeadset headsetProfile;

    /**
     * Read by updateIconVisibility together with the matching proxy: a profile's devices are
     * scanned only when its flag is true and its proxy is non-null.
     */
    private static boolean leAudioConnected;

    private static boolean headsetConnected;

    private final Context context;

    private BroadcastReceiver receiver;

    private StatusBarManager statusBarManager;

    static Context getContext(HeadsetIconShowManager manager) {
        return manager.context;
    }

    static void setHeadsetConnected(boolean connected) {
        headsetConnected = connected;
    }

    static void setHeadsetProfile(BluetoothHeadset profile) {
        headsetProfile = profile;
    }

    static void setLeAudioConnected(boolean connected) {
        leAudioConnected = connected;
    }

    static void setLeAudioProfile(BluetoothLeAudio profile) {
        leAudioProfile = profile;
    }

    public HeadsetIconShowManager(Context context) {
        this.bluetoothAdapter = null;
        this.context = context;
        // The adapter can be null; registerProfileProxies checks the default adapter before using
        // this field.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.registerProfileProxies();
        this.statusBarManager = (StatusBarManager) context.getSystemService("statusbar");
        this.registerReceiver();
        Settings.Global.putInt(context.getContentResolver(), "bluetooth_support_headset_icon", 1);
    }

    private void registerProfileProxies() {
        try {
            // Any exception while requesting proxies is printed and swallowed, so construction
            // carries on without them.
            if (BluetoothAdapter.getDefaultAdapter() != null && profileListener == null) {
                Log.d("HeadsetIconShowManager", "getProfileProxy");
                profileListener = new HeadsetServiceListener(this);
                this.bluetoothAdapter.getProfileProxy(this.context.getApplicationContext(), profileListener, BluetoothProfile.HEADSET);
                this.bluetoothAdapter.getProfileProxy(this.context.getApplicationContext(), profileListener, BluetoothProfile.LE_AUDIO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateIconVisibility(String comeFrom) {
        // noneConnected stays false, so the final visibility is true exactly when isHfpConnected
        // or isLeAudioConnected is true.
        boolean noneConnected = false;
        boolean isLeAudioConnected = false;
        boolean isHfpConnected = false;
        Iterator iterator;
        String deviceId;
        if (headsetConnected && headsetProfile != null) {
            List devices = headsetProfile.getConnectedDevices();
            if (!devices.isEmpty()) {
                iterator = devices.iterator();

                while (iterator.hasNext()) {
                    // A device counts only if a device id is cached for its address and
                    // NotifyFlagReader reports its flag, and the scan stops at the first such
                    // device. For example, with two connected headsets where only the second has a
                    // cached id with the flag set, the icon is still shown.
                    deviceId = this.getCachedDeviceId(((BluetoothDevice) iterator.next()).getAddress());
                    if (!TextUtils.isEmpty(deviceId) && NotifyFlagReader.getNotifyFlags(deviceId, this.context)) {
                        isHfpConnected = true;
                        break;
                    }
                }
            }
        }

        if (leAudioConnected && leAudioProfile != null) {
            List devices = leAudioProfile.getConnectedDevices();
            Log.d("HeadsetIconShowManager", "leaudio connectDevices : " + devices);
            if (!devices.isEmpty()) {
                iterator = devices.iterator();

                while (iterator.hasNext()) {
                    deviceId = this.getCachedDeviceId(((BluetoothDevice) iterator.next()).getAddress());
                    if (!TextUtils.isEmpty(deviceId) && NotifyFlagReader.getNotifyFlags(deviceId, this.context)) {
                        isLeAudioConnected = true;
                        break;
                    }
                }
            }
        }

        boolean hfpVisible = noneConnected;
        if (isHfpConnected) {
            hfpVisible = true;
        }

        boolean visible = hfpVisible;
        if (isLeAudioConnected) {
            visible = true;
        }

        // The first value logged is hfpVisible, which always equals isHfpConnected here.
        Log.d("HeadsetIconShowManager", "isHfpConnected : " + hfpVisible + " isLeAudioConnected: " + isLeAudioConnected);
        this.setHeadsetIconVisible(comeFrom, visible);
    }

    /**
     * Only the receiver is removed; an exception from unregistering is printed and swallowed.
     */
    public void destroy() {
        try {
            this.unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks the id up under the key "saved" plus the address, first in DeviceIdCached and then in
     * HEADSET_DEVICE_ID_INFO if the first lookup is empty. An empty address gives "", and on an
     * exception the method returns whatever was found before it.
     */
    public String getCachedDeviceId(String address) {
        String deviceId = "";
        try {
            if (!TextUtils.isEmpty(address)) {
                deviceId = SharedPrefsUtils.getStringPref(this.context, "DeviceIdCached", "saved" + address);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = SharedPrefsUtils.getStringPref(this.context, "HEADSET_DEVICE_ID_INFO", "saved" + address);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("HeadsetIconShowManager", "getCachedDeviceId: deviceId = " + deviceId);
        return deviceId;
    }

    public void registerReceiver() {
        // Guarded so that repeated calls register only one receiver; unregisterReceiver nulls the
        // field so a later call can register again.
        if (this.receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            this.receiver = new HeadsetStateReceiver(this);
            Context ctx = this.context;
            BroadcastReceiver stateReceiver = this.receiver;
            ctx.registerReceiver(stateReceiver, filter, 2);
        }

    }

    public void setHeadsetIconVisible(String comeFrom, boolean visible) {
        // Without a status-bar service the visibility change is dropped and nothing is logged.
        if (this.statusBarManager != null) {
            Log.d("HeadsetIconShowManager", "comeFrom : " + comeFrom + " setIconVisibility, isVisible: " + visible);
            this.statusBarManager.setIconVisibility("wireless_headset", visible);
        }

    }

    public void unregisterReceiver() {
        if (this.receiver != null) {
            Context ctx = this.context;
            BroadcastReceiver stateReceiver = this.receiver;
            ctx.unregisterReceiver(stateReceiver);
            this.receiver = null;
        }

    }
}
