/*
 * Runnable that sends one vendor-specific result code carrying the given AT command text to a
 * device through the headset profile. Any failure, including a null headset, is only printed.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.util.Log;

/**
 * 发送 AT 命令任务
 * 用于发送 LE Audio 相关的 AT 命令
 */
class SendAtCommandTask implements Runnable {
    final LeAudioManager leAudioManager;
    final String atCommand;
    final BluetoothHeadset headset;
    final BluetoothDevice device;
    
    SendAtCommandTask(LeAudioManager leAudioManager, String atCommand, 
                     BluetoothHeadset headset, BluetoothDevice device) {
        this.leAudioManager = leAudioManager;
        this.atCommand = atCommand;
        this.headset = headset;
        this.device = device;
    }
    
    @Override
    public void run() {
        try {
            Log.d("MiuiLeAudioManager", "eroslc3 send the leaudio Atcmd: " + atCommand);
            // The vendor prefix is fixed; only the command text changes between tasks.
            headset.sendVendorSpecificResultCode(device, "+XIAOMI", atCommand);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
