/*
 * Callbacks for the plugin service bind. On connect, the binder is wrapped as a
 * PluginServiceProxy, stored in the service's static slot and handed to the service's binder. On
 * disconnect, the slot is set to null and the binder is updated from it.
 */
package com.android.bluetooth.ble.app.headset;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.bluetooth.ble.app.PluginServiceProxy;

/**
 * 插件服务连接类
 * 用于连接蓝牙插件服务
 */
class PluginServiceConnection implements ServiceConnection {
    final BluetoothHeadsetService service;
    
    PluginServiceConnection(BluetoothHeadsetService service) {
        this.service = service;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        BluetoothHeadsetService.setPluginService(
                PluginServiceProxy.asInterface(service));
        try {
            if (BluetoothHeadsetService.getPluginService() != null) {
                Log.d("BluetoothHeadsetService", "1.onPluginServiceConnected " + service + " "
                        + BluetoothHeadsetService.getPluginService());
                // Runs only when the wrapped proxy is non-null. A failure here is logged and
                // leaves the static slot already set.
                BluetoothHeadsetService.getBinder(this.service).setPluginService(
                        BluetoothHeadsetService.getPluginService());
            }
        } catch (Exception e) {
            Log.e("BluetoothHeadsetService", "onServiceConnected error " + e);
            e.printStackTrace();
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName className) {
        Log.d("BluetoothHeadsetService", "onPluginServiceDisconnected");
        // Unlike connect, this path has no try, so an exception from the binder update is not
        // caught here.
        BluetoothHeadsetService.setPluginService(null);
        BluetoothHeadsetService.getBinder(service).setPluginService(
                BluetoothHeadsetService.getPluginService());
    }
}
