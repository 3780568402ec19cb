/*
 * Profile proxy listener that stores the connected proxy in LeAudioManager's static state, cast to
 * BluetoothLeAudio whatever profile value arrives, and records that it is bound. On disconnect
 * only the bound flag is cleared; the stored proxy is left as it was.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

/**
 * LE Audio 服务监听器 - BluetoothProfile.ServiceListener 实现
 * 处理 LE Audio 服务的连接和断开
 */
class LeAudioServiceListener implements BluetoothProfile.ServiceListener {
    
    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        Log.d("MiuiLeAudioManager", "onLeAudioServiceConnected()");
        LeAudioManager.setLeAudioProfile((BluetoothLeAudio) proxy);
        LeAudioManager.setServiceBound(true);
    }
    
    @Override
    public void onServiceDisconnected(int profile) {
        Log.d("MiuiLeAudioManager", "onLeAudioServiceDisconnected()");
        LeAudioManager.setServiceBound(false);
    }
}
