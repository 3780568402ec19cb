/*
 * Receives Bluetooth profile proxy callbacks and forwards them to static state on
 * ProfileConnectManager. On connect, the headset (profile 1), A2DP (profile 2) and LE Audio
 * proxies are each stored, marked ready and followed by a connection state update for that
 * profile. Other profile numbers are ignored in both callbacks.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    final ProfileConnectManager connectManager;

    ProfileServiceListener(ProfileConnectManager connectManager) {
        this.connectManager = connectManager;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        Log.d("MiuiConnectManager", "mProfileServiceListener onServiceConnected " + profile);
        // Profile 1 and 2 are handled as BluetoothHeadset and BluetoothA2dp, matching the casts
        // applied to the proxy.
        if (profile != 1) {
            if (profile != 2) {
                if (profile == BluetoothProfile.LE_AUDIO) {
                    ProfileConnectManager.setLeAudioProxy((BluetoothLeAudio) proxy);
                    ProfileConnectManager.setLeAudioReady(true);
                    ProfileConnectManager.updateConnectionState(profile);
                }
            } else {
                ProfileConnectManager.setA2dpProxy((BluetoothA2dp) proxy);
                ProfileConnectManager.setA2dpReady(true);
                ProfileConnectManager.updateConnectionState(profile);
            }
        } else {
            ProfileConnectManager.setHeadsetProxy((BluetoothHeadset) proxy);
            ProfileConnectManager.setHeadsetReady(true);
            ProfileConnectManager.updateConnectionState(profile);
        }

    }

    @Override
    public void onServiceDisconnected(int profile) {
        Log.d("MiuiConnectManager", "mProfileServiceListener onServiceDisconnected " + profile);
        // Disconnect only clears the ready flag; the stored proxy is left in place, so the flag
        // alone shows that the service went away.
        if (profile != 1) {
            if (profile != 2) {
                if (profile == BluetoothProfile.LE_AUDIO) {
                    ProfileConnectManager.setLeAudioReady(false);
                }
            } else {
                ProfileConnectManager.setA2dpReady(false);
            }
        } else {
            ProfileConnectManager.setHeadsetReady(false);
        }

    }
}
