/*
 * ContentObserver for the tether preferences. On each change it asks the framework manager, if
 * set, to send a service info update, then posts message 117 to the core manager's handler. When
 * the changed URI names the auto-connect preference, it also records a tracking event. The handler
 * passed to super sets the thread that onChange runs on.
 */
package com.android.bluetooth.ble.app;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

class PreferenceChangeObserver extends ContentObserver {
  final EasyTetherCoreManager coreManager;

  @Override
  public void onChange(boolean selfChange, Uri uri) {
    Log.d("EasyTetherCoreManager", "uri " + uri + " onChange.");
    EasyTetherFrameworkManager fwManager = this.coreManager.mFrameworkManager;
    if (fwManager != null) {
      fwManager.sendServiceInfoUpdate();
    }
    Handler handler = this.coreManager.mHandler;
    handler.sendMessage(handler.obtainMessage(117));
    // Plain substring test on the whole URI string.
    if (uri.toString().contains("pref_key_easy_tether_auto_connect_state")) {
      EasyTetherUtils.trackAutoConnectClick(
          EasyTetherCoreManager.getContext(this.coreManager));
    }
  }

  PreferenceChangeObserver(EasyTetherCoreManager coreManager, Handler handler) {
    super(handler);
    this.coreManager = coreManager;
  }
}
