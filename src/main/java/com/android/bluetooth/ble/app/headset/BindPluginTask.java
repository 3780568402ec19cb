/*
 * Binds the service to the plugin service in another package, but only if the plugin class can be
 * found through the service's class loader. The bind uses the service's own connection object, so
 * the connect and disconnect callbacks go there.
 */
package com.android.bluetooth.ble.app.headset;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 绑定插件服务任务
 */
class BindPluginTask implements Runnable {
    final BluetoothHeadsetService service;
    
    BindPluginTask(BluetoothHeadsetService service) {
        this.service = service;
    }
    
    @Override
    public void run() {
        try {
            // Passing false loads the class without running its static initializers. If the class
            // is missing, ClassNotFoundException lands in the catch below and no bind is
            // attempted.
            if (Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin",
                    false,
                    service.getClassLoader()) != null) {
                Log.d("BluetoothHeadsetService", "bindPluginService start");
                Intent intent = new Intent();
                intent.setAction("com.android.bluetooth.ble.app.headset.plugin"
                        + ".BluetoothHeadsetServicePlugin");
                intent.setPackage(
                        "com.xiaomi.bluetooth");
                // A false result means the bind could not start. It is only logged and not
                // retried.
                if (!service.bindService(intent,
                        BluetoothHeadsetService.getPluginServiceConnection(service), Context.BIND_AUTO_CREATE)) {
                    Log.e("BluetoothHeadsetService", "try to bind failed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
