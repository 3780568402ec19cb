/*
 * Handles stop-scan messages for the fragment on the given looper. A message with what equal to 1
 * stops the scan and the category's refresh animation, but only while the offline chat switch is
 * checked; other messages are only logged.
 */
package com.android.bluetooth.ble.app.call;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ScanStopHandler extends Handler {
  final HyperCallPreferenceFragment fragment;
  
  ScanStopHandler(HyperCallPreferenceFragment fragment, Looper looper) {
    super(looper);
    this.fragment = fragment;
  }
  
  @Override
  public void handleMessage(Message message) {
    super.handleMessage(message);
    Log.d("HyperCallPreferenceFragment", "mHandler handle message");
    if (message.what == 1) {
      Log.d("HyperCallPreferenceFragment", "FLAG_STOP_SCAN handler");
      if (this.fragment.offlineChatPreference.isChecked()) {
        this.fragment.stopScan();
        HyperCallPreferenceFragment.getDeviceCategory(this.fragment).stopAnimation();
      } 
    } 
  }
}
