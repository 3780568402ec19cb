// Stand-in for settingslib's com.android.settingslib.bluetooth.HeadsetProfile (not served by any registry):
// the profile's connection state comes from the adapter's profile proxy when one is bound, else from the adapter.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

public class HeadsetProfile implements LocalBluetoothProfile {
    private BluetoothProfile mService;

    void setService(BluetoothProfile service) {
        mService = service;
    }

    @Override
    public boolean isProfileReady() {
        return mService != null;
    }

    @Override
    public int getProfileId() {
        return BluetoothProfile.HEADSET;
    }

    @Override
    public int getConnectionStatus(BluetoothDevice device) {
        if (mService != null) {
            return mService.getConnectionState(device);
        }
        // With no bound proxy, this stub reports the adapter's headset state for any device, while
        // settingslib returns STATE_DISCONNECTED.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? BluetoothProfile.STATE_DISCONNECTED : adapter.getProfileConnectionState(getProfileId());
    }
}
