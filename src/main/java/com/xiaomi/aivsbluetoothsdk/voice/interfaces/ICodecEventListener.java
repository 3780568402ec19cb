/*
 * Callbacks that report decoding results for one Bluetooth device: chunks of decoded stream
 * output, the start of decoding a file, integer status codes and errors.
 */
package com.xiaomi.aivsbluetoothsdk.voice.interfaces;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;

public interface ICodecEventListener {
    void onDecodeStreamOutput(BluetoothDeviceExt device, byte[] streamData);

    void onDecodeFileStart(BluetoothDeviceExt device, String decodeFile);

    void onDecodeStatus(BluetoothDeviceExt device, int status);

    void onDecodeError(BluetoothDeviceExt device, BaseError error);
}
