/*
 * Listens for Bluetooth adapter state changes and unlock-state reports on behalf of
 * BluetoothMiBleService. Adapter on starts the service's connection manager; any other adapter
 * state stops it and stops the service, unless the restrict flag is set. Unlock-state reports are
 * turned into a set_bluetooth_device_unlock tracking event.
 */
package com.android.bluetooth.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class MiBleStateReceiver extends BroadcastReceiver {
    /**
     * Held weakly so the receiver does not keep the service alive.
     */
    private WeakReference serviceRef;

    public MiBleStateReceiver(BluetoothMiBleService service) {
        this.serviceRef = new WeakReference(service);
    }

    public void onReceive(Context context, Intent intent) {
        BluetoothMiBleService service = (BluetoothMiBleService) this.serviceRef.get();
        String action = intent.getAction();
        Log.d("BluetoothMiBleService", "bluetooth receiver action: " + action);
        if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            String stateExtra = "android.bluetooth.adapter.extra.STATE";
            // When the restrict flag is set, the state change is ignored.
            if (intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false)) {
            } else if (intent.getIntExtra(stateExtra, 10) == 12) {
                // State 12 is BluetoothAdapter.STATE_ON; a missing state extra defaults to 10,
                // STATE_OFF, and so goes to the stop branch.
                BluetoothMiBleService.getConnectionManager(service).start();
            } else {
                // Every other state, including the turning-on and turning-off states, stops the
                // manager and the service.
                BluetoothMiBleService.getConnectionManager(service).stop();
                service.stopSelf();
            }
        } else if ("com.xiaomi.bluetooth.SET_UNLOCK_STATE".equals(action)) {
            String deviceMinorClass = intent.getStringExtra("deviceMinorClass");
            // A missing class, or the literal text null, is reported as 4.
            if (deviceMinorClass == null || "null".equals(deviceMinorClass)) {
                deviceMinorClass = "4";
            }
            String address = intent.getStringExtra("deviceAddress");
            String pkName = intent.getStringExtra("callerPackageName");
            // A missing state extra reads as -1.
            int result = intent.getIntExtra("state", -1);
            Log.d("BluetoothMiBleService", "Set unlock state receiver action: " + action);
            HashMap eventInfo = new HashMap();
            try {
                eventInfo.put("device_address", address);
                eventInfo.put("device_type", deviceMinorClass);
                eventInfo.put("set_unlock_channel", pkName);
                eventInfo.put("operate_type", "set unlock");
                Log.d("BluetoothMiBleService", "device address: " + address + " device class: " + deviceMinorClass + " set_unlock_channel: " + pkName);
                // Result codes map to succeed for 0, authorize reject for 1, version not support
                // for 2 and others for anything else, including the -1 default.
                if (result == 0) {
                    eventInfo.put("set_unlock_result", "succeed");
                } else if (result == 1) {
                    eventInfo.put("set_unlock_result", "failed");
                    eventInfo.put("failed_reason", "authorize reject");
                } else if (result == 2) {
                    eventInfo.put("set_unlock_result", "failed");
                    eventInfo.put("failed_reason", "version not support");
                } else {
                    eventInfo.put("set_unlock_result", "failed");
                    eventInfo.put("failed_reason", "others");
                }
                OneTrackInterfaceUtil.getInstance().track("set_bluetooth_device_unlock", eventInfo);
                Log.v("BluetoothMiBleService", "track set_bluetooth_device_unlock succeed");
            } catch (Exception e) {
                Log.v("BluetoothMiBleService", "track set_bluetooth_device_unlock failed" + e);
            }
        }
    }
}
