/*
 * Listens for Bluetooth broadcasts on behalf of the manager. It sets or clears the manager's
 * transfer flag as file transfers start and end. It makes sure the manager holds an adapter and an
 * LE scanner once Bluetooth is on. It starts the manager's connected handling when a watched
 * address gets an ACL connection.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

class ScanEventReceiver extends BroadcastReceiver {
    final MiuiForXiaoAiManager manager;

    ScanEventReceiver(MiuiForXiaoAiManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All handling sits in one try, so a runtime failure is logged instead of escaping
        // onReceive.
        try {
            String action = intent.getAction();
            Log.d("MiuiForXiaoAiManager", "onReceive: action = " + action);
            // Inbound and outbound transfers share one flag: any start sets it and any end clears
            // it.
            if ("com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_START".equals(action) || "com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_START".equals(action)) {
                MiuiForXiaoAiManager.setOppTransferring(this.manager, true);
            } else if ("com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_END".equals(action) || "com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_END".equals(action)) {
                MiuiForXiaoAiManager.setOppTransferring(this.manager, false);
            } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                // A missing extra reads as STATE_OFF, so it never reaches the scanner setup below.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", BluetoothAdapter.STATE_OFF);
                Log.d("MiuiForXiaoAiManager", "onReceive: ACTION_STATE_CHANGED: " + state);
                // The LE scanner is only requested once the adapter is on, and one already held is
                // kept.
                if (state == BluetoothAdapter.STATE_ON) {
                    if (this.manager.mBluetoothAdapter == null) {
                        this.manager.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    if (MiuiForXiaoAiManager.getLeScanner(this.manager) == null) {
                        MiuiForXiaoAiManager.setLeScanner(this.manager, this.manager.mBluetoothAdapter.getBluetoothLeScanner());
                    }
                }
            } else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // ACL events without a device extra are logged and ignored.
                if (bluetoothDevice == null) {
                    Log.i("MiuiForXiaoAiManager", "Unexpected error: device is null");
                    return;
                }
                String address = bluetoothDevice.getAddress();
                // A connection counts if the device's address is a target, or if the address
                // stored in the global test setting is one, whichever device connected.
                if (MiuiForXiaoAiManager.isTargetAddress(this.manager, address) || MiuiForXiaoAiManager.isTargetAddress(this.manager, Settings.Global.getString(MiuiForXiaoAiManager.getContext(this.manager).getContentResolver(), "xiaoai_scan_address_test"))) {
                    MiuiForXiaoAiManager.handleTargetConnected(this.manager);
                }
            }
        } catch (Exception e) {
            Log.e("MiuiForXiaoAiManager", "BroadcastReceiver error: " + e);
        }
    }
}
