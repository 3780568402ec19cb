// Stand-in for settingslib's com.android.settingslib.bluetooth.LocalBluetoothProfileManager (not served by any
// registry): binds the adapter's A2DP, headset and LE audio proxies and hands out the profiles.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemProperties;
import java.util.ArrayList;
import java.util.List;

public class LocalBluetoothProfileManager {
    private final A2dpProfile mA2dpProfile = new A2dpProfile();
    private final HeadsetProfile mHeadsetProfile = new HeadsetProfile();
    private final LeAudioProfile mLeAudioProfile = new LeAudioProfile();

    LocalBluetoothProfileManager(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                setService(profile, proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
                setService(profile, null);
            }
        };
        adapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
        adapter.getProfileProxy(context, listener, BluetoothProfile.HEADSET);
        adapter.getProfileProxy(context, listener, BluetoothProfile.LE_AUDIO);
    }

    private void setService(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.A2DP) {
            mA2dpProfile.setService(proxy);
        } else if (profile == BluetoothProfile.HEADSET) {
            mHeadsetProfile.setService(proxy);
        } else if (profile == BluetoothProfile.LE_AUDIO) {
            mLeAudioProfile.setService(proxy);
        }
    }

    /** The LE call control (TBS) server is on when the platform's property turns it on. */
    public static boolean isTbsProfileEnabled() {
        return SystemProperties.getBoolean("bluetooth.profile.ccp.server.enabled", false);
    }

    public A2dpProfile getA2dpProfile() {
        return mA2dpProfile;
    }

    public HeadsetProfile getHeadsetProfile() {
        return mHeadsetProfile;
    }

    public LeAudioProfile getLeAudioProfile() {
        return mLeAudioProfile;
    }

    /**
     * The device is ignored, so every device gets the same A2DP, headset and LE audio profiles.
     * Settingslib instead keeps, per device, the profiles matching the UUIDs that device reports.
     */
    List<LocalBluetoothProfile> getProfiles(BluetoothDevice device) {
        List<LocalBluetoothProfile> profiles = new ArrayList<>();
        profiles.add(mA2dpProfile);
        profiles.add(mHeadsetProfile);
        profiles.add(mLeAudioProfile);
        return profiles;
    }
}
