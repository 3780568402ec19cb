/*
 * Turns system broadcasts into updates on the ScanServiceHelper passed in at construction. Screen
 * changes first update its screen flag and then post to its handler. Bluetooth state changes
 * refresh its restricted-state value and then either post a message or stop third-party scans.
 * Idle changes only post. The receiver keeps no state of its own: every read and write goes
 * through the helper's static accessors, and exceptions in any branch are caught and logged.
 * Actions that match no branch are ignored.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Forwards screen, Bluetooth-state and idle broadcasts to the controller's handler as message
 * codes 3, 2, 5 and 6.
 */
class ScanStateReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; every branch reaches the helper's handler, context and flags
     * through this reference.
     */
    final ScanServiceHelper mScanManager;

    ScanStateReceiver(ScanServiceHelper scanManager) {
        mScanManager = scanManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action;
            // A null intent is logged and dropped before any helper state changes.
            if (intent == null) {
                Log.e("MiuiScanManagerV2", "intent is null");
                return;
            }
            action = intent.getAction();
            // An intent with no action throws here; the outer catch logs it.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d("MiuiScanManagerV2", "Screen Off");
                // The flag is set before the restart and the message, so the new value is already
                // in place when they run.
                ScanServiceHelper.setScreenOn(mScanManager, false);
                // Settings are written and the scan restarted only when this helper check is true;
                // message 3 is posted in both cases.
                if (ScanServiceHelper.isMiCarScanOf(mScanManager)) {
                    // Low-power scan settings (a 100 ms window every 1000 ms) are written before
                    // the restart so the restarted scan reads them.
                    Settings.Global.putInt(
                            ScanServiceHelper.getContext(mScanManager).getContentResolver(),
                            "ble_scan_low_power_window_ms",
                            100);
                    Settings.Global.putInt(
                            ScanServiceHelper.getContext(mScanManager).getContentResolver(),
                            "ble_scan_low_power_interval_ms",
                            1000);
                    Settings.Global.putInt(
                            ScanServiceHelper.getContext(mScanManager).getContentResolver(),
                            "fast_connect_ble_scan_mode",
                            2);
                    ScanServiceHelper.restartScanOf(mScanManager);
                }
                ScanServiceHelper.getHandler(mScanManager).sendMessage(
                        ScanServiceHelper.getHandler(mScanManager).obtainMessage(3));
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("MiuiScanManagerV2", "Screen On");
                ScanServiceHelper.setScreenOn(mScanManager, true);
                ScanServiceHelper.getHandler(mScanManager).sendMessage(
                        ScanServiceHelper.getHandler(mScanManager).obtainMessage(2));
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra counts as STATE_OFF.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                // The restricted state is re-read on every adapter change, so the STATE_OFF check
                // below sees the current setting.
                ScanServiceHelper.setRestrictedState(mScanManager,
                        Settings.Global.getInt(context.getContentResolver(),
                                "bluetooth_restricte_state",
                                0));
                // Adapter STATE_ON posts the same code 2 as screen-on.
                if (state == BluetoothAdapter.STATE_ON) {
                    ScanServiceHelper.getHandler(mScanManager).sendMessage(
                            ScanServiceHelper.getHandler(mScanManager).obtainMessage(2));
                } else if ((state == BluetoothAdapter.STATE_OFF)
                        && (ScanServiceHelper.getRestrictedState(mScanManager) == 1)) {
                    ScanServiceHelper.stopThirdPartAppScanOf(mScanManager);
                }
            } else if (action.equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)) {
                // Deep and light idle changes get separate codes and carry no payload.
                ScanServiceHelper.getHandler(mScanManager).sendMessage(
                        ScanServiceHelper.getHandler(mScanManager).obtainMessage(5));
            } else if (action.equals(PowerManager.ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED)) {
                ScanServiceHelper.getHandler(mScanManager).sendMessage(
                        ScanServiceHelper.getHandler(mScanManager).obtainMessage(6));
            }
        } catch (Exception e) {
            // Exceptions from settings writes or handler calls also land here; the broadcast is
            // then dropped and nothing is retried.
            Log.e("MiuiScanManagerV2", "intent is null error : " + e);
        }
    }
}
