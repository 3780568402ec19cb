/*
 * Turns an A2DP codec-change broadcast into an HD audio report for the device the service is
 * tracking. It drops the broadcast if its action is wrong, if the plugin is supported, if an extra
 * is missing, if the device is not the tracked one, or if the shared connectionState is 1.
 * Otherwise it builds JSON holding the service key and an hdAudioValue of 1, 0 or -1, and passes
 * it to the stored callback.
 */
package com.xiaomi.bluetooth.mma;

import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

/**
 * Reports the new HD audio state to the stored callback when the stack broadcasts a codec change
 * for the device of the last setFunctionStatus2 request.
 */
class A2dpCodecReceiver extends BroadcastReceiver {
  final MiuiMMAService mma;

  A2dpCodecReceiver(MiuiMMAService service){
    mma = service;
  }

  public void onReceive(Context context, Intent intent) {
    Log.d("MiuiMMAService", "mBluetoothA2dpReceiver.onReceive intent=" + intent);
    // The whole report is skipped while the headset service reports plugin support.
    if ((!"android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED".equals(intent.getAction())) || (mma.isPluginSupported())){
      return;
    }
    // Both extras are read before any check, and either may be null; the next check returns early
    // in that case.
    BluetoothCodecStatus localBluetoothCodecStatus = (BluetoothCodecStatus)intent.getParcelableExtra("android.bluetooth.extra.CODEC_STATUS");
    BluetoothDevice localBluetoothDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

    if ((localBluetoothCodecStatus == null) || (localBluetoothDevice == null))
      return;
    // When the service has no tracked device, equals(null) is false, so the broadcast is dropped
    // here.
    if (!localBluetoothDevice.equals(MiuiMMAService.getDevice(mma))) {
      return;
    }

    Log.d("MiuiMMAService", "state: " + mma.connectionState + " " + MiuiMMAService.getDeviceState(mma));

    // connectionState belongs to the last connection broadcast of any device. Reports stop while
    // it is 1.
    if (mma.connectionState == 1)
      return;
    try {
      // The JSON always carries the service's current key, so the receiver of the callback can
      // match the report to its request.
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put("key", MiuiMMAService.getKey(mma));
      BluetoothCodecConfig localBluetoothCodecConfig = localBluetoothCodecStatus.getCodecConfig();
      // A null current config throws here. The exception is caught and nothing is reported.
      Log.d("MiuiMMAService", "current " + localBluetoothCodecConfig.toString());
      // Uses the same 1, 0 and -1 mapping as queryCodecValue.
      if (localBluetoothCodecConfig.getCodecType() == 8 && (0x8 & localBluetoothCodecConfig.getSampleRate()) != 0)
      {
        // Example: codec type 8 with a sample-rate mask of 0x8 gives 0x8 & 0x8 = 8, which is
        // non-zero, so the value is 1.
        localJSONObject.put("hdAudioValue", 1);
        // With a null callback the JSON is still built and logged, but nothing is reported.
        if ((mma.callback != null) && (MiuiMMAService.getDevice(mma) != null) && (MiuiMMAService.getDevice(mma).equals(localBluetoothDevice))) {
          Log.d("MiuiMMAService", "functionSuccess 1 ");
          mma.callback.onFunctionStatus(MiuiMMAService.getDevice(mma), MiuiMMAService.getKey(mma), localJSONObject.toString());
        }
      }else {
        // Reached when the current codec is not the HD one; the service helper decides whether HD
        // is still available, which gives 0, or not, which gives -1.
        BluetoothCodecConfig localBluetoothCodecConfig2 = MiuiMMAService.findHdCodecConfigFor(mma, localBluetoothCodecStatus);
        if (localBluetoothCodecConfig2 != null)
        {
          localJSONObject.put("hdAudioValue", 0);
          if ((mma.callback != null) && (MiuiMMAService.getDevice(mma) != null) && (MiuiMMAService.getDevice(mma).equals(localBluetoothDevice))) {
            Log.d("MiuiMMAService", "functionSuccess 0 ");
            mma.callback.onFunctionStatus(MiuiMMAService.getDevice(mma), MiuiMMAService.getKey(mma), localJSONObject.toString());
          }
        }else {
          localJSONObject.put("hdAudioValue", -1);
          if ((mma.callback != null) && (MiuiMMAService.getDevice(mma) != null) && (MiuiMMAService.getDevice(mma).equals(localBluetoothDevice))) {
            Log.d("MiuiMMAService", "functionSuccess -1 ");
            mma.callback.onFunctionStatus(MiuiMMAService.getDevice(mma), MiuiMMAService.getKey(mma), localJSONObject.toString());
          }
        }
      }
      Log.d("MiuiMMAService", " " + localJSONObject.toString() + " " + MiuiMMAService.getDevice(mma));
      Intent localIntent = new Intent("com.xiaomi.bluetooth.mma.CODEC_CONFIG_CHANGED");
      localIntent.putExtra("android.bluetooth.device.extra.DEVICE", localBluetoothDevice);
      localIntent.putExtra("key", "hd_audio");
      localIntent.putExtra("json", localJSONObject.toString());
    }catch (Exception e) {
      // A failure from put, the config or the callback is printed and swallowed, so onReceive
      // returns normally.
      e.printStackTrace();
    }
  }
}
