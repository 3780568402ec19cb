/*
 * Pairs a target device with the codec config to apply, as the payload of a codec handler message.
 */
package com.xiaomi.bluetooth.mma;

import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothDevice;

class CodecMessage {
  BluetoothCodecConfig config;
  BluetoothDevice device;

  CodecMessage(BluetoothDevice param, BluetoothCodecConfig config){
    this.device = param;
    this.config = config;
  }
}
