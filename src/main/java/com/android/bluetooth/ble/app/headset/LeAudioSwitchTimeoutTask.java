/*
 * Runs when an LE Audio switch takes too long. If the LEAUDIO_SWITCHING global setting still holds
 * a value, it is cleared. If a secondary device's switch failed for the whole pair, LE Audio is
 * saved as off, the AT command is sent with false, and LE Audio is forbidden on every switching
 * address. The device's role is then stored through the manager's handler, and the switching
 * address set is emptied.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

/**
 * LE Audio 切换超时任务
 * 用于处理 LE Audio 切换超时的情况
 */
class LeAudioSwitchTimeoutTask implements Runnable {
    final LeAudioManager leAudioManager;
    
    LeAudioSwitchTimeoutTask(LeAudioManager leAudioManager) {
        this.leAudioManager = leAudioManager;
    }
    
    @Override
    public void run() {
        try {
            String state = Settings.Global.getString(
                    LeAudioManager.getServiceRef(leAudioManager).get().getContentResolver(), "LEAUDIO_SWITCHING");
            // An empty or missing value means the switch already finished, so nothing is reset.
            if (TextUtils.isEmpty(state)) {
                return;
            }
            Log.e("MiuiLeAudioManager", "switch time out! clear flag");
            Settings.Global.putString(
                    LeAudioManager.getServiceRef(leAudioManager).get().getContentResolver(), "LEAUDIO_SWITCHING", "");
            // The first '#'-separated field is the device address. A malformed address makes
            // getRemoteDevice throw; the outer catch absorbs that, with the flag already cleared
            // but the address set not.
            String[] split = state.split("#");
            BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(split[0]);
            // Example: a secondary device with no peer and one switching address qualifies. A
            // secondary device with a peer needs at least two switching addresses.
            if (leAudioManager.isSecondary(remoteDevice)
                    && ((leAudioManager.getPeerDevice(remoteDevice) == null
                            && LeAudioManager.getSwitchingAddresses(leAudioManager).size() > 0)
                            || LeAudioManager.getSwitchingAddresses(leAudioManager).size() > 1)) {
                Log.e("MiuiLeAudioManager", "both leas connect failed, reset lea state! "
                        + LeAudioManager.getSwitchingAddresses(leAudioManager));
                leAudioManager.saveLeAudioState(remoteDevice, "false");
                BluetoothHeadset headset = LeAudioManager.getServiceRef(leAudioManager)
                        .get().getBluetoothHeadset();
                LeAudioManager.sendAtCommand(leAudioManager, headset, remoteDevice, false);
                Iterator<String> it = LeAudioManager.getSwitchingAddresses(leAudioManager).iterator();
                while (it.hasNext()) {
                    BluetoothDevice onlineDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(it.next());
                    // When the profile is not ready, that address is only logged and stays
                    // allowed.
                    if (LeAudioManager.isLeAudioReadyFor(leAudioManager)) {
                        LeAudioManager.getLeAudioProfile().setConnectionPolicy(
                                onlineDevice, BluetoothProfile.CONNECTION_POLICY_FORBIDDEN);
                    } else {
                        Log.e("MiuiLeAudioManager", "lea not connected" + LeAudioManager.isServiceBound()
                                + LeAudioManager.getLeAudioProfile());
                    }
                }
            }
            if (remoteDevice != null) {
                // "01" marks a secondary device and "00" any other device, stored under "LEAUDIO"
                // plus the address.
                LeAudioManager.getHandlerRef(leAudioManager).get().putValue( "LEAUDIO"
                        + split[0], leAudioManager.isSecondary(remoteDevice) ? "01" : "00");
            }
            LeAudioManager.getSwitchingAddresses(leAudioManager).clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
