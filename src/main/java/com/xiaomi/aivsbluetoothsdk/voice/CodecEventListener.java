/*
 * Receives codec events for a VoiceManager and turns them into log lines or voice data for the
 * engine's Bluetooth layer. Both the start of a decoded file and stream output go through
 * onDeviceVoiceData, while errors and status changes are only logged. When no device is given,
 * every event only logs a warning, so nothing reaches the Bluetooth layer without a device.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecEventListener;

class CodecEventListener implements ICodecEventListener {
    final VoiceManager voiceManager;

    CodecEventListener(VoiceManager voiceManager) {
        this.voiceManager = voiceManager;
    }

    @Override
    public void onDecodeFileStart(BluetoothDeviceExt device, String path) {
        if (device != null) {
            XLog.i(VoiceManager.getTag(voiceManager), "Device:" + device.getName() + " path:" + path);
            // The decoded file's path, not its contents, is handed on, encoded as bytes in the
            // platform default charset.
            VoiceManager.getEngine(voiceManager).getBluetoothBase().onDeviceVoiceData(device, path.getBytes());
        } else {
            XLog.w(VoiceManager.getTag(voiceManager), "Device: null " + " path:" + path);
        }
    }

    @Override
    public void onDecodeError(BluetoothDeviceExt device, BaseError error) {
        if (device != null) {
            XLog.i(VoiceManager.getTag(voiceManager), "Device:" + device.getName() + " onDecodeError:" + error);
        } else {
            XLog.w(VoiceManager.getTag(voiceManager), "Device: null" + " onDecodeError:" + error);
        }
    }

    @Override
    public void onDecodeStatus(BluetoothDeviceExt device, int decodeStatus) {
        if (device != null) {
            XLog.i(VoiceManager.getTag(voiceManager), "Device:" + device.getName() + " decodeStatus:" + decodeStatus);
        } else {
            XLog.w(VoiceManager.getTag(voiceManager), "Device: null " + " decodeStatus:" + decodeStatus);
        }
    }

    @Override
    public void onDecodeStreamOutput(BluetoothDeviceExt device, byte[] data) {
        if (device != null) {
            // Only the chunk length is logged, not the audio itself, and the array goes unchanged
            // to the Bluetooth layer.
            XLog.i(VoiceManager.getTag(voiceManager), "Device:" + device.getName() + " onDecodeStreamOutput:" + data.length);
            VoiceManager.getEngine(voiceManager).getBluetoothBase().onDeviceVoiceData(device, data);
        } else {
            XLog.w(VoiceManager.getTag(voiceManager), "Device: null " + " onDecodeStreamOutput:" + data.length);
        }
    }
}
