/*
 * Starts an offline call for a contact row. When the phone is idle, it stops the fragment's scan,
 * shows the fragment's toast and broadcasts an intent carrying the number and the BLE address;
 * during an active or ringing call it shows a short message instead.
 */
package com.android.bluetooth.ble.app.call;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class OfflineCallClickListener implements View.OnClickListener {
  final HyperCallPreference preference;
  
  OfflineCallClickListener(HyperCallPreference preference) {
    this.preference = preference;
  }
  
  @Override
  public void onClick(View view) {
    int callState = ((TelephonyManager)HyperCallPreference.contextOf(this.preference).getSystemService("phone")).getCallState();
    // 2 and 1 are TelephonyManager.CALL_STATE_OFFHOOK and CALL_STATE_RINGING, so the broadcast is
    // sent only in the idle state.
    if (callState != 2 && callState != 1) {
      Log.d("HyperCallPreference", "stopScan!");
      HyperCallPreference.fragmentOf(this.preference).stopScan();
      HyperCallPreference.fragmentOf(this.preference).toast.show();
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction("miui.intent.action.OFFLINE_CALL");
      intent.putExtra("extra_place_offline_call", true);
      // Uses the primary number unless it is null or empty, and otherwise the backup number, the
      // same rule the row uses for its photo.
      if (HyperCallPreference.numberOf(this.preference) != null && HyperCallPreference.numberOf(this.preference).length() > 0) {
        intent.putExtra("extra_number", HyperCallPreference.numberOf(this.preference));
        Log.d("HyperCallPreference", "transmit number1");
      } else {
        intent.putExtra("extra_number", HyperCallPreference.backupNumberOf(this.preference));
        Log.d("HyperCallPreference", "transmit number2");
      } 
      intent.putExtra("extra_ble_addr", HyperCallPreference.bleAddressOf(this.preference));
      this.preference.getContext().sendBroadcast(intent);
    } else {
      Toast.makeText(this.preference.getContext(), R.string.phone_in_talk, Toast.LENGTH_SHORT).show();
    } 
  }
}
