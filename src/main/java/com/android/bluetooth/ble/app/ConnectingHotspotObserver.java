/*
 * Reacts to a change of the "connecting_hotspot" secure setting, which holds a pending Wi-Fi
 * network id or -1. When the manager's conditions hold, it connects to that id through the
 * manager's WifiManager. It then writes -1 back and may ask the manager to remember the current
 * network. All state lives in EasyTetherCoreManager and the secure settings.
 */
package com.android.bluetooth.ble.app;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

class ConnectingHotspotObserver extends ContentObserver {
   final EasyTetherCoreManager manager;

   ConnectingHotspotObserver(EasyTetherCoreManager manager, Handler handler) {
      super(handler);
      this.manager = manager;
   }

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      Log.d("EasyTetherCoreManager", "uri " + uri + " onChange.");
      int netId = Settings.Secure.getInt(EasyTetherCoreManager.getContext(this.manager).getContentResolver(), "connecting_hotspot", -1);
      ContentResolver resolver = EasyTetherCoreManager.getContext(this.manager).getContentResolver();
      boolean autoConnectEnabled;
      int defaultDisabled;
      // If the auto-connect setting is absent, its default follows the forget flag. With forget
      // set, the default 0 makes autoConnectEnabled true; without it, the default 1 makes it
      // false.
      if (!EasyTetherCoreManager.isForgetNetwork(this.manager)) {
         defaultDisabled = 1;
      } else {
         defaultDisabled = 0;
      }

      if (Settings.Secure.getInt(resolver, "easy_tether_disabled_auto_connect_config", defaultDisabled) == 0) {
         autoConnectEnabled = true;
      } else {
         autoConnectEnabled = false;
      }

      Log.d("EasyTetherCoreManager", "onChange, netId: " + netId + " forget Network: " + EasyTetherCoreManager.isForgetNetwork(this.manager));
      // netId > -1 keeps the -1 default and the reset value away from connect. The device name is
      // cleared first, so a later change finds it empty and skips.
      if (this.manager.mFrameworkManager != null && EasyTetherUtils.isTablet() && !TextUtils.isEmpty(this.manager.getConnectingDeviceName()) && netId > -1) {
         this.manager.setConnectingDeviceName(null);
         EasyTetherCoreManager.getWifiManager(this.manager).connect(netId, null);
      }

      // The pending network id is consumed, reset it
      Settings.Secure.putInt(EasyTetherCoreManager.getContext(this.manager).getContentResolver(), "connecting_hotspot", -1);
      // Runs only after a forget, with auto-connect off and a phone-car id present. It passes the
      // connected device id, not mPhoneCarDeviceID.
      if (EasyTetherCoreManager.isForgetNetwork(this.manager) && !autoConnectEnabled && this.manager.mPhoneCarDeviceID != null) {
         this.manager.rememberCurrentNetwork(this.manager.mEasyTetherConnectedDeviceId);
      }

   }
}
