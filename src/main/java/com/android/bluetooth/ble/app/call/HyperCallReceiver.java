/*
 * Broadcast receiver that keeps the fragment's offline chat switch in line with system events:
 * Bluetooth adapter state changes, account changes, SIM state changes and an
 * offline-connection-complete action. Under the conditions below, Bluetooth turning off, an
 * account change and SIM removal each uncheck the switch and pass offline_chat and false to
 * callSaveGlobalSetting. The Bluetooth path also unbinds the service and empties the device list,
 * while the other two call callCloseOfflineChat instead. All fragment state is read and written
 * through the fragment's static accessors and public fields.
 */
package com.android.bluetooth.ble.app.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class HyperCallReceiver extends BroadcastReceiver {
    final HyperCallPreferenceFragment fragment;

    public HyperCallReceiver(HyperCallPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("HyperCallPreferenceFragment", "HyperCallReceiver 状态开始变化");
        if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            Log.d("HyperCallPreferenceFragment", "监听到蓝牙状态变化");
            // A missing extra yields Integer.MIN_VALUE, which matches neither 12 nor 10, so such a
            // broadcast changes nothing.
            int bluetoothState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
            int restrictState = Settings.Global.getInt(HyperCallPreferenceFragment.getAppContext(this.fragment).getContentResolver(), "bluetooth_restricte_state", 0);
            Log.i("HyperCallPreferenceFragment", "bluetooth state:" + bluetoothState);
            Log.i("HyperCallPreferenceFragment", "restrictState:" + restrictState);
            // 12 is BluetoothAdapter.STATE_ON. Recording it here is what lets a later off
            // transition pass the check below.
            if (bluetoothState == 12) {
                Log.d("HyperCallPreferenceFragment", "蓝牙已打开");
                HyperCallPreferenceFragment.setBluetoothOn(this.fragment, true);
            }
            Log.d("HyperCallPreferenceFragment", "isBluetoothOn:" + HyperCallPreferenceFragment.isBluetoothOn(this.fragment));
            Log.d("HyperCallPreferenceFragment", "checkbox:" + this.fragment.offlineChatPreference.isChecked());
            // 10 is BluetoothAdapter.STATE_OFF. All three conditions must hold: for example, with
            // the switch checked and state 10 but the flag false, nothing is torn down.
            if (this.fragment.offlineChatPreference.isChecked() && HyperCallPreferenceFragment.isBluetoothOn(this.fragment) && bluetoothState == 10) {
                Log.d("HyperCallPreferenceFragment", "蓝牙已关闭88");
                // The flag is cleared first, so a repeated OFF broadcast fails the check above and
                // the teardown does not run twice.
                HyperCallPreferenceFragment.setBluetoothOn(this.fragment, false);
                this.fragment.offlineChatPreference.setChecked(false);
                HyperCallPreferenceFragment.callSaveGlobalSetting(this.fragment, "offline_chat", false);
                // Unbinding happens only when the activity, the service reference and the
                // connection all exist. Setting virtualCallService to null afterwards makes a
                // second pass skip unbindService.
                if (!(HyperCallPreferenceFragment.getHostActivity(this.fragment) == null || this.fragment.virtualCallService == null || HyperCallPreferenceFragment.getServiceConnection(this.fragment) == null)) {
                    HyperCallPreferenceFragment.getHostActivity(this.fragment).unbindService(HyperCallPreferenceFragment.getServiceConnection(this.fragment));
                    this.fragment.virtualCallService = null;
                }
                // The category is null-checked on each use, while the device list is cleared
                // unconditionally.
                if (HyperCallPreferenceFragment.getDeviceCategory(this.fragment) != null) {
                    HyperCallPreferenceFragment.getDeviceCategory(this.fragment).removeAll();
                }
                HyperCallPreferenceFragment.getDeviceList(this.fragment).clear();
                if (HyperCallPreferenceFragment.getDeviceCategory(this.fragment) != null) {
                    HyperCallPreferenceFragment.getDeviceCategory(this.fragment).stopAnimation();
                }
                Log.d("HyperCallPreferenceFragment", "关闭无网通");
            }
        } else if ("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED".equals(action)) {
            Log.d("HyperCallPreferenceFragment", "ZH状态开始切换");
            // Acts only when the switch is checked, so an account change with offline chat already
            // off saves nothing.
            if (this.fragment.offlineChatPreference.isChecked()) {
                this.fragment.offlineChatPreference.setChecked(false);
                HyperCallPreferenceFragment.callSaveGlobalSetting(this.fragment, "offline_chat", false);
                HyperCallPreferenceFragment.callCloseOfflineChat(this.fragment);
            }
        } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
            Log.d("HyperCallPreferenceFragment", "SIM卡状态开始切换");
            // "phone" is Context.TELEPHONY_SERVICE. State 1 is TelephonyManager.SIM_STATE_ABSENT,
            // the only value that turns offline chat off here; every other state is just logged.
            int simState = ((TelephonyManager) context.getSystemService("phone")).getSimState();
            Log.i("HyperCallPreferenceFragment", "sim state:" + simState);
            if (simState != 1) {
                Log.d("HyperCallPreferenceFragment", "sim state others");
            } else {
                Log.d("HyperCallPreferenceFragment", "sim卡被拔出");
                if (this.fragment.offlineChatPreference.isChecked()) {
                    this.fragment.offlineChatPreference.setChecked(false);
                    HyperCallPreferenceFragment.callSaveGlobalSetting(this.fragment, "offline_chat", false);
                    HyperCallPreferenceFragment.callCloseOfflineChat(this.fragment);
                }
            }
        } else if ("miui.intent.action.OFFLINE_CONNECTION_COMPLETE".equals(action)) {
            Log.d("HyperCallPreferenceFragment", "收到IncallUIActivity广播");
            // The connection-complete broadcast only cancels the fragment's toast and leaves the
            // switch and the saved setting alone.
            this.fragment.toast.cancel();
        }
    }
}
