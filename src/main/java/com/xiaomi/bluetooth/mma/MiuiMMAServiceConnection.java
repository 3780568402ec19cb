/*
 * Tracks the plugin service binding. On connect, the binder is wrapped as an MmaPlugin, stored in
 * the service's static field and handed to the service binder as its callback. On disconnect, both
 * are set back to null.
 */
package com.xiaomi.bluetooth.mma;

import bluetooth.mma.MmaPlugin;
import bluetooth.mma.MmaPluginStub;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class MiuiMMAServiceConnection implements ServiceConnection {
  final MiuiMMAService mma;

  MiuiMMAServiceConnection(MiuiMMAService service){
    mma = service;
  }

  public void onServiceConnected(ComponentName componentName, IBinder binder) {
    MmaPlugin localObject = MmaPluginStub.asInterface(binder);
    MiuiMMAService.setPluginService(localObject);
    // The binder's callback is only updated when asInterface yields a plugin.
    if (MiuiMMAService.getPluginService() != null) {
      Log.d("MiuiMMAService", "2.onPluginServiceConnected " + binder);
      MiuiMMAService.getBinder(mma).setCallback(MiuiMMAService.getPluginService());
    }
  }

  public void onServiceDisconnected(ComponentName componentName) {
    Log.d("MiuiMMAService", "onPluginServiceDisconnected");
    MiuiMMAService.setPluginService(null);
    MiuiMMAService.getBinder(mma).setCallback(MiuiMMAService.getPluginService());
  }
}
