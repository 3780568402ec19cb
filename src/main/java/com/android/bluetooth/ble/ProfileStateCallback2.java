/*
 * Relays profile connection states to the fragment held by a ProfileHandler: each state is logged
 * with the device address and stored on the fragment, and only then refreshes the device
 * preference's summary, so the summary shows the new state.
 */
package com.android.bluetooth.ble;

import android.util.Log;

import miui.bluetooth.ble.MiBleProfile;

class ProfileStateCallback2 implements MiBleProfile.IProfileStateChangeCallback
{
    final ProfileHandler profileFragment;

    ProfileStateCallback2(ProfileHandler profileFragment)
    {
        this.profileFragment = profileFragment;
    }

    public void onState(int state)
    {
        Log.v("DeviceProfileFragment", "connect ble device: " + this.profileFragment.fragment.getDevice().getAddress() + " state: " + state);
        this.profileFragment.fragment.setConnectionState(state);
        this.profileFragment.fragment.getDeviceCheckPreference().setSummary(this.profileFragment.fragment.getStatusSummary());
    }
}
