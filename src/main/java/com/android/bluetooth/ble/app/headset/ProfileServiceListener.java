/*
 * Receives profile proxy connect and disconnect callbacks and stores them through
 * BluetoothHeadsetService's static proxy and readiness setters for the headset, A2DP and HID host
 * profiles. On an A2DP connect it also broadcasts a fixed action to one package and sets the
 * current device from the A2DP active device. Disconnects only clear the readiness flags; the
 * stored proxies stay as they were.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    /**
     * Held weakly so the listener does not keep the context alive; once the context is cleared,
     * the broadcast is skipped.
     */
    WeakReference contextRef;

    public ProfileServiceListener(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        try {
            Log.d("BluetoothHeadsetService", "mProfileServiceListener onServiceConnected" + profile);
            // Profile codes other than these three are ignored.
            if (profile == BluetoothProfile.HEADSET) {
                BluetoothHeadsetService.setHeadsetProxy((BluetoothHeadset) proxy);
                BluetoothHeadsetService.setHeadsetReady(true);
                return;
            }
            if (profile == BluetoothProfile.A2DP) {
                // The proxy must be stored before the getA2dpProxy call below, which reads it
                // back.
                BluetoothHeadsetService.setA2dpProxy((BluetoothA2dp) proxy);
                BluetoothHeadsetService.setA2dpReady(true);
                if (!(this.contextRef == null || this.contextRef.get() == null)) {
                    Intent intent = new Intent();
                    intent.setAction("com.android.bluetooth.headset.ON_SERVICE_CONNECTED_ACTION");
                    intent.setPackage("com.xiaomi.bluetooth");
                    ((Context) this.contextRef.get()).sendBroadcast(intent);
                }
                // Runs even when the broadcast was skipped; any exception here is caught and only
                // printed.
                BluetoothHeadsetService.setCurrentDevice(BluetoothHeadsetService.getA2dpProxy().getActiveDevice());
            } else if (profile == BluetoothProfile.HID_HOST) {
                BluetoothHeadsetService.setHidHostProxy((BluetoothHidHost) proxy);
                BluetoothHeadsetService.setHidHostReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        Log.d("BluetoothHeadsetService", "mProfileServiceListener onServiceDisconnected" + profile);
        if (profile == BluetoothProfile.HEADSET) {
            BluetoothHeadsetService.setHeadsetReady(false);
        } else if (profile == BluetoothProfile.A2DP) {
            BluetoothHeadsetService.setA2dpReady(false);
        } else if (profile == BluetoothProfile.HID_HOST) {
            BluetoothHeadsetService.setHidHostReady(false);
        }
    }
}
