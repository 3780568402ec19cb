// Stand-in for settingslib's com.android.settingslib.bluetooth.LeAudioProfile (not served by any registry):
// the profile's connection state comes from the adapter's profile proxy when one is bound, else from the adapter.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

public class LeAudioProfile implements LocalBluetoothProfile {
    private BluetoothProfile mService;

    void setService(BluetoothProfile service) {
        mService = service;
    }

    BluetoothProfile getService() {
        return mService;
    }

    @Override
    public boolean isProfileReady() {
        return mService != null;
    }

    @Override
    public int getProfileId() {
        return BluetoothProfile.LE_AUDIO;
    }

    /** True when the bound LE Audio proxy allows the profile for the device (policy above forbidden). */
    public boolean isEnabled(BluetoothDevice device) {
        if (!(mService instanceof android.bluetooth.BluetoothLeAudio) || device == null) {
            return false;
        }
        return ((android.bluetooth.BluetoothLeAudio) mService).getConnectionPolicy(device) > BluetoothProfile.CONNECTION_POLICY_FORBIDDEN;
    }

    @Override
    public int getConnectionStatus(BluetoothDevice device) {
        if (mService != null) {
            return mService.getConnectionState(device);
        }
        // With no bound proxy, this stub reports the adapter's LE audio state for any device,
        // while settingslib returns STATE_DISCONNECTED.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? BluetoothProfile.STATE_DISCONNECTED : adapter.getProfileConnectionState(getProfileId());
    }
}
