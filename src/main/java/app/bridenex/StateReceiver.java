/*
 * Receives three broadcasts and routes each to the broadcast manager. An offline-find action
 * cancels the pending alarm and refreshes the broadcast. A shutdown configures the finder session
 * with EIDs and a timing value when power-off sending and its cloud switch are both on. A
 * Bluetooth state change is posted to the manager's handler. All work is wrapped so any exception
 * is printed instead of escaping onReceive.
 */
package app.bridenex;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.bluetooth.finder.Eid;
import android.os.SystemProperties;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;

class StateReceiver extends BroadcastReceiver {
    private static final String TAG = "BrideNexBroadcastManager";
    private static final String ACTION_OFFLINE_FIND_BROADCAST = "com.xiaomi.bluetooth.ble.offline.find.broadcast";
    /**
     * Must equal the adapter-state code that MessageHandler switches on, since the message is
     * decoded there.
     */
    private static final int MSG_BT_ADAPTER_STATE = 3;

    StateReceiver(BrideNexBroadcastManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);
            if (ACTION_OFFLINE_FIND_BROADCAST.equals(action)) {
                BrideNexBroadcastManager.dispatchCancelAlarm(manager);
                manager.refreshBroadcast();
            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                boolean powerOffBroadcastOpen = BrideNexBroadcastManager.getPowerOffSendEnabled(manager);
                boolean poweroffBroadcastCloud = BrideNexBroadcastManager.getPowerOffCloudEnabled(manager);
                // All three must hold; otherwise only the values are logged below and the session
                // is left as it is.
                if (powerOffBroadcastOpen && poweroffBroadcastCloud && (BrideNexBroadcastManager.getSession(manager) != null)) {
                    Eid[] eids = BrideNexBroadcastManager.dispatchLoadEids(manager);
                    // With no EIDs loaded, the finder is turned off instead of being reconfigured.
                    if (eids == null) {
                        Log.d(TAG,"powered off finder mode is false, eids is null");
                        BrideNexBroadcastManager.getSession(manager).setFinderEnabled(false);
                        return;
                    }
                    // The frequency is cut to an int and written in hex without leading zeros,
                    // e.g. 900000 gives dbba0. padLeft is then asked to widen it to eight
                    // characters with '0' before its byte order is reversed and colon-formatted.
                    int broadcastFrequency = (int) BrideNexBroadcastManager.dispatchBroadcastFrequency(manager);
                    String hexStr = Integer.toHexString(broadcastFrequency);
                    if (hexStr.length() > 8) {
                        hexStr = Integer.toHexString(15 * 60 * 1000);
                    }
                    String paddedHexStr = BleUtils.padLeft(hexStr, 8, '0');
                    String broadcastFrequencyStr = BleUtils.formatMacAddress(BleUtils.reverseByteOrder(paddedHexStr));
                    Log.d(TAG, "broadcastFrequency: " + broadcastFrequency +
                            " hex:" + hexStr +
                            " hexStr: " + paddedHexStr +
                            " broadcastFrequencyStr: " + broadcastFrequencyStr);
                    // Hand the powered-off finder configuration to the controller, then restart it with the EIDs
                    SystemProperties.set("persist.bluetooth.fmd_config_info", "80:0C:" + broadcastFrequencyStr + ":00:14:00");
                    SystemProperties.set("persist.bluetooth.fmd_header", "0B:1E:16:2d:fd:02:02:18:00:00:00:00");
                    // The finder is switched off and on again, and the EIDs are set only after the
                    // properties above have been written.
                    BrideNexBroadcastManager.getSession(manager).setFinderEnabled(false);
                    BrideNexBroadcastManager.getSession(manager).setFinderEnabled(true);
                    BrideNexBroadcastManager.getSession(manager).setEids(eids);
                    return;
                }
                Log.d(TAG, "powerOffBroadcastOpen: " + powerOffBroadcastOpen +
                        " poweroffBroadcastCloud: " + poweroffBroadcastCloud +
                        " mShutDownFinder: " + BrideNexBroadcastManager.getSession(manager));
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra defaults to STATE_OFF.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                Log.d(TAG, "onReceive: state = " + state);
                // The state travels in arg1 so the handler acts on it on its own looper rather
                // than inside the receiver.
                BrideNexBroadcastManager.getHandler(manager).sendMessage(BrideNexBroadcastManager.getHandler(manager).obtainMessage(MSG_BT_ADAPTER_STATE, state, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    final BrideNexBroadcastManager manager;
}
