/*
 * When a virtual call device is reported, hands it to the host activity's UI thread as a
 * DisconnectRunnable, which turns it into a disconnect entry for the fragment. Nothing happens
 * while the fragment has no host activity.
 */
package com.android.bluetooth.ble.app.call;

import android.util.Log;

import com.android.bluetooth.ble.app.CallDeviceListener;
import com.xiaomi.bluetooth.virtualCall.VirtualCallDevice;

public class DeviceFoundCallback extends CallDeviceListener {
    final HyperCallPreferenceFragment fragment;

    public DeviceFoundCallback(HyperCallPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDeviceFound(VirtualCallDevice device) {
        Log.d("HyperCallPreferenceFragment", "onDeviceFound");
        if (HyperCallPreferenceFragment.getHostActivity(this.fragment) != null) {
            HyperCallPreferenceFragment.getHostActivity(this.fragment).runOnUiThread(new DisconnectRunnable(this, device));
        }
    }
}
