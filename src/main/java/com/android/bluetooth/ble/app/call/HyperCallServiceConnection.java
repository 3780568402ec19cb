/*
 * Handles the binding to the call service and switches the offline chat feature on or off
 * depending on Bluetooth. If the adapter is missing or disabled, it unchecks the preference, saves
 * the off setting and unbinds. Otherwise it marks Bluetooth on and refreshes phone numbers; when
 * the SIM is ready it also registers a DeviceFoundCallback, starts advertising and scanning, and
 * saves the on setting. Any exception in these steps is logged and swallowed.
 */
package com.android.bluetooth.ble.app.call;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.bluetooth.ble.app.ServiceInterfaceStub;

class HyperCallServiceConnection implements ServiceConnection {
  final HyperCallPreferenceFragment fragment;
  
  HyperCallServiceConnection(HyperCallPreferenceFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    // The service is stored before the Bluetooth check, so the failure branch can test it and then
    // null it after unbinding.
    this.fragment.virtualCallService = ServiceInterfaceStub.asInterface(binder);
    Log.d("HyperCallPreferenceFragment", "onServiceConnected");
    try {
      Log.d("HyperCallPreferenceFragment", "service connected successfully");
      if (HyperCallPreferenceFragment.getBluetoothAdapter(this.fragment) == null || !HyperCallPreferenceFragment.getBluetoothAdapter(this.fragment).isEnabled()) {
        HyperCallPreferenceFragment.setBluetoothOn(this.fragment, false);
        this.fragment.offlineChatPreference.setChecked(false);
        HyperCallPreferenceFragment.callSaveGlobalSetting(this.fragment, "offline_chat", false);
        // The unbind happens only when the service, the stored connection and the host activity
        // are all present; otherwise the binding stays in place.
        if (this.fragment.virtualCallService != null && HyperCallPreferenceFragment.getServiceConnection(this.fragment) != null && HyperCallPreferenceFragment.getHostActivity(this.fragment) != null) {
          HyperCallPreferenceFragment.getHostActivity(this.fragment).unbindService(HyperCallPreferenceFragment.getServiceConnection(this.fragment));
          this.fragment.virtualCallService = null;
        } 
        Log.d("HyperCallPreferenceFragment", "\u84dd\u7259\u6253\u5f00\u5931\u8d25");
        return;
      } 
      HyperCallPreferenceFragment.setBluetoothOn(this.fragment, true);
      HyperCallPreferenceFragment.callUpdatePhoneNumbers(this.fragment);
      // With no ready SIM the method stops after refreshing numbers, so no listener, advertising
      // or scan is started and the on setting is not saved, though Bluetooth is already marked on.
      if (!HyperCallPreferenceFragment.isSimReady(this.fragment)) {
        Log.d("HyperCallPreferenceFragment", "onServiceConnected - isSimReady = false");
        return;
      } 
      // The listener is stored on the fragment first and then read back through the getter to
      // register it.
      HyperCallPreferenceFragment.setDeviceFoundListener(this.fragment, new DeviceFoundCallback(this.fragment));
      HyperCallPreferenceFragment hyperCallPreferenceFragment = this.fragment;
      hyperCallPreferenceFragment.virtualCallService.registerListener(HyperCallPreferenceFragment.getDeviceFoundListener(hyperCallPreferenceFragment));
      this.fragment.virtualCallService.isReady();
      HyperCallPreferenceFragment.callStartAdv(this.fragment);
      this.fragment.startScan();
      HyperCallPreferenceFragment.callSaveGlobalSetting(this.fragment, "offline_chat", true);
      // The enabled flag is set only when it was off, so the message is logged once for each
      // change from off to on.
      if (!HyperCallPreferenceFragment.isOfflineChatEnabled(this.fragment)) {
        Log.d("HyperCallPreferenceFragment", "\u6253\u5f00\u65e0\u7f51\u901a");
        HyperCallPreferenceFragment.setOfflineChatEnabled(this.fragment, true);
      } 
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      Log.d("HyperCallPreferenceFragment", "onServiceConnected failed");
      return;
    } 
  }
  
  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Only the service reference is cleared; the preference, the saved setting and the registered
    // listener are left as they are.
    this.fragment.virtualCallService = null;
    Log.d("HyperCallPreferenceFragment", "onServiceDisconnected, myService is null");
  }
}
