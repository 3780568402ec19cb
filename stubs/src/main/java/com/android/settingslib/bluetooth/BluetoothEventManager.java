// Stand-in for settingslib's com.android.settingslib.bluetooth.BluetoothEventManager (not served by any registry):
// turns the adapter's and devices' broadcasts into BluetoothCallback events for the registered callbacks.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothEventManager {
    private final CachedBluetoothDeviceManager mDeviceManager;
    private final CopyOnWriteArrayList<BluetoothCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch(intent);
        }
    };

    BluetoothEventManager(Context context, CachedBluetoothDeviceManager deviceManager) {
        mDeviceManager = deviceManager;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_ACTIVE_DEVICE_CHANGED);
        context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public void registerCallback(BluetoothCallback callback) {
        mCallbacks.addIfAbsent(callback);
    }

    public void unregisterCallback(BluetoothCallback callback) {
        mCallbacks.remove(callback);
    }

    void dispatch(Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            for (BluetoothCallback callback : mCallbacks) {
                callback.onBluetoothStateChanged(state);
            }
            return;
        }
        if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)
                || BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            boolean started = BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action);
            for (BluetoothCallback callback : mCallbacks) {
                callback.onScanningStateChanged(started);
            }
            return;
        }
        if (device == null) {
            return;
        }
        CachedBluetoothDevice cached = findOrAdd(device);
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            for (BluetoothCallback callback : mCallbacks) {
                callback.onDeviceBondStateChanged(cached, bondState);
            }
        } else if (action.endsWith("ACTIVE_DEVICE_CHANGED")) {
            int profile = BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED.equals(action)
                    ? BluetoothProfile.A2DP : BluetoothProfile.HEADSET;
            // Only the device named in the intent is marked active, and other cached devices are
            // never cleared. A null device, meaning no active device, already returned above.
            // Settingslib updates every cached device and still dispatches the event with a null
            // device.
            cached.onActiveDeviceChanged(true, profile);
            for (BluetoothCallback callback : mCallbacks) {
                callback.onActiveDeviceChanged(cached, profile);
            }
        } else if (action.endsWith("CONNECTION_STATE_CHANGED")) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            int profile = BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action) ? BluetoothProfile.A2DP
                    : BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action) ? BluetoothProfile.HEADSET
                    : BluetoothProfile.LE_AUDIO;
            for (BluetoothCallback callback : mCallbacks) {
                callback.onProfileConnectionStateChanged(cached, state, profile);
                // Both callbacks fire for each profile change here. In settingslib,
                // onConnectionStateChanged follows the adapter's own connection-state broadcast
                // instead.
                callback.onConnectionStateChanged(cached, state);
            }
        }
    }

    private CachedBluetoothDevice findOrAdd(BluetoothDevice device) {
        CachedBluetoothDevice cached = mDeviceManager.findDevice(device);
        if (cached == null) {
            cached = mDeviceManager.addDevice(device);
            for (BluetoothCallback callback : mCallbacks) {
                callback.onDeviceAdded(cached);
            }
        }
        return cached;
    }
}
