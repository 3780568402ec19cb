/*
 * Applies delayed codec changes: each message carries a CodecMessage, and its config is set as the
 * device's codec preference through the service's static A2DP proxy.
 */
package com.xiaomi.bluetooth.mma;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class CodecHandler extends Handler {
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    CodecMessage localCodecMessage = (CodecMessage)msg.obj;
    Log.d("MiuiMMAService", "handle " + msg.what + " " + MiuiMMAService.getA2dp() + " " + localCodecMessage);
    // The message is dropped when no proxy is stored or the payload is missing; what only appears
    // in the log.
    if ((MiuiMMAService.getA2dp() == null) || (localCodecMessage == null))
      return;
    try {
      Log.d("MiuiMMAService", "handle " + localCodecMessage.device + " " + localCodecMessage.config);
      MiuiMMAService.getA2dp().setCodecConfigPreference(localCodecMessage.device, localCodecMessage.config);
    }catch (Exception e) {
      e.printStackTrace();
    }
  }
}
