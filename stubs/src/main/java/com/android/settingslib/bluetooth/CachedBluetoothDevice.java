// Stand-in for settingslib's com.android.settingslib.bluetooth.CachedBluetoothDevice (not served by any registry):
// one remote device as the manager caches it, its state read from the BluetoothDevice and the profiles.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import java.util.List;

public class CachedBluetoothDevice {
    /** getLeAudioStatus values: the device's LE audio link is off or on. */
    public static final int LE_AUDIO_OFF = 0;
    public static final int LE_AUDIO_ON = 1;

    private final LocalBluetoothProfileManager mProfileManager;
    private final BluetoothDevice mDevice;
    private final boolean[] mActive = new boolean[64];
    private int mLeAudioStatus = -1;

    CachedBluetoothDevice(LocalBluetoothProfileManager profileManager, BluetoothDevice device) {
        mProfileManager = profileManager;
        mDevice = device;
    }

    public CachedBluetoothDevice(android.content.Context context, LocalBluetoothProfileManager profileManager, BluetoothDevice device) {
        this(profileManager, device);
    }

    /** The connected members of this device's LE audio group, read from the bound LE audio proxy. */
    public List<BluetoothDevice> findLeAudioDevices() {
        List<BluetoothDevice> members = new java.util.ArrayList<>();
        LeAudioProfile profile = mProfileManager == null ? null : mProfileManager.getLeAudioProfile();
        if (profile != null && profile.getService() instanceof android.bluetooth.BluetoothLeAudio) {
            android.bluetooth.BluetoothLeAudio leAudio = (android.bluetooth.BluetoothLeAudio) profile.getService();
            int groupId = leAudio.getGroupId(mDevice);
            if (groupId != android.bluetooth.BluetoothLeAudio.GROUP_ID_INVALID) {
                for (BluetoothDevice member : leAudio.getConnectedDevices()) {
                    if (leAudio.getGroupId(member) == groupId) {
                        members.add(member);
                    }
                }
            }
        }
        return members;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public String getName() {
        // Only a null alias falls back to the address here; settingslib also falls back when the
        // alias is empty.
        String name = mDevice.getAlias();
        return name != null ? name : mDevice.getAddress();
    }

    public int getBondState() {
        return mDevice.getBondState();
    }

    public void startPairing() {
        mDevice.createBond();
    }

    public void connect() {
        connect(true);
    }

    /** Connects the device's profiles; an unbonded device is paired first. */
    public void connect(boolean connectAllProfiles) {
        if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            startPairing();
        } else {
            mDevice.connect();
        }
    }

    /** Disconnects every profile of the device. */
    public void disconnect() {
        mDevice.disconnect();
    }

    public List<LocalBluetoothProfile> getProfiles() {
        return mProfileManager.getProfiles(mDevice);
    }

    /** The profiles this device can be connected over: those the profile manager holds for it. */
    public List<LocalBluetoothProfile> getConnectableProfiles() {
        return getProfiles();
    }

    public int getProfileConnectionState(LocalBluetoothProfile profile) {
        return profile == null ? BluetoothProfile.STATE_DISCONNECTED : profile.getConnectionStatus(mDevice);
    }

    public boolean isConnected() {
        for (LocalBluetoothProfile profile : getProfiles()) {
            if (getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public boolean isConnectedLeAudioDevice() {
        return getProfileConnectionState(mProfileManager.getLeAudioProfile()) == BluetoothProfile.STATE_CONNECTED;
    }

    public int getLeAudioStatus() {
        if (mLeAudioStatus >= 0) {
            return mLeAudioStatus;
        }
        return isConnectedLeAudioDevice() ? LE_AUDIO_ON : LE_AUDIO_OFF;
    }

    /** The user's LE audio switch for this device; read back by getLeAudioStatus. */
    public void setLeAudioStatus(int status) {
        mLeAudioStatus = status;
    }

    public void unpair() {
        mDevice.removeBond();
    }

    public boolean isDualModeDevice() {
        return mDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL;
    }

    public boolean isActiveDevice(int profile) {
        return profile >= 0 && profile < mActive.length && mActive[profile];
    }

    void onActiveDeviceChanged(boolean isActive, int profile) {
        if (profile >= 0 && profile < mActive.length) {
            mActive[profile] = isActive;
        }
    }

    @Override
    public String toString() {
        return "CachedBluetoothDevice{" + mDevice + "}";
    }
}
