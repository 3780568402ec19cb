/*
 * Receives LE Audio connection broadcasts and passes each device's new state to
 * LeAudioStateManager through one of two notify paths. If the weakly held BluetoothHeadsetHandler
 * is gone, or does not place the device's id in list E, the plain notify is used. Otherwise the
 * device is resolved to two remote devices through the default adapter, and both go to the variant
 * that takes them. Each failure inside onReceive is logged and swallowed, so a bad broadcast never
 * reaches the caller.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.bluetooth.util.AudioDeviceUtils;

import com.android.bluetooth.ble.BleUtils;

import java.lang.ref.WeakReference;

class LeAudioStateReceiver extends BroadcastReceiver {
    final LeAudioStateManager manager;
    /**
     * Held weakly so that a registered receiver does not keep the handler reachable; get() returns
     * null once the handler is collected.
     */
    private WeakReference listenerRef = null;

    public LeAudioStateReceiver(LeAudioStateManager leAudioStateManager, BluetoothHeadsetHandler bluetoothHeadsetHandler) {
        this.manager = leAudioStateManager;
        this.listenerRef = new WeakReference<>(bluetoothHeadsetHandler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            try {
                String action = intent.getAction();
                // Both actions are handled the same way; any other action falls through and does
                // nothing.
                if ("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action) || "android.bluetooth.action.ACTION_LE_AUDIO_LEADDEVICE_CONNECTION_EVENT".equals(action)) {
                    // A missing state extra reads as 0.
                    int state2 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    String deviceAddress = BleUtils.getDeviceAddress(device);
                    // isInListE receives the handler's id for the adapted address; a null handler
                    // short-circuits straight to the plain path.
                    if (this.listenerRef.get() == null || !AudioDeviceUtils.isInListE(((BluetoothHeadsetHandler) this.listenerRef.get()).getDeviceId(deviceAddress))) {
                        LeAudioStateManager.notifyLeAudioState(this.manager, device, state2, this.listenerRef);
                        return;
                    }
                    Log.d("MiuiLeAudioStateManager", "le audio state changed");
                    try {
                        // The state and device are read again from the same intent, so they equal
                        // the values read above.
                        int state3 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                        BluetoothDevice dev = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        Log.i("MiuiLeAudioStateManager", " device addr is " + dev.getAddress() + " , and state is " + state3);
                        String address = BleUtils.getDeviceAddress(dev);
                        String addRemote = dev.getAddress();
                        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                        BluetoothDevice address2br = null;
                        // Each remote device comes from a different address: this one from
                        // BleUtils.getDeviceAddress, the next from the raw getAddress. An empty
                        // address or a missing adapter leaves that device null.
                        BluetoothDevice bluetoothDevice = (address == null || "".equals(address) || defaultAdapter == null) ? null : defaultAdapter.getRemoteDevice(address);
                        if (!(addRemote == null || "".equals(addRemote) || defaultAdapter == null)) {
                            address2br = defaultAdapter.getRemoteDevice(addRemote);
                        }
                        BluetoothDevice addr2br = address2br;
                        // Argument order matters: the device from the raw address goes first and
                        // the one from the adapted address goes second.
                        LeAudioStateManager.notifyLeAudioStateWithBr(this.manager, addr2br, bluetoothDevice, state3, this.listenerRef);
                    } catch (Exception e) {
                        Log.i("MiuiLeAudioStateManager", "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED failed " + e);
                    }
                }
            } catch (Exception e2) {
                Log.e("MiuiLeAudioStateManager", "error " + e2);
                e2.printStackTrace();
            }
        }
    }
}
