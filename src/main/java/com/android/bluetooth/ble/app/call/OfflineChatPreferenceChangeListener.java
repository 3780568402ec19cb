/*
 * Decides what happens when the offline chat switch is toggled. Turning it on first checks for a
 * SIM and an account, and shows a confirm dialog if either is missing. Otherwise it needs an
 * enabled, unrestricted Bluetooth adapter and asks the system to enable Bluetooth if there is
 * none. It then either shows the agreement dialog or binds the virtual call service directly,
 * depending on the bind flag. Turning the switch off saves offline_chat as false, closes offline
 * chat and clears the enabled flag.
 */
package com.android.bluetooth.ble.app.call;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.preference.Preference;

class OfflineChatPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final HyperCallPreferenceFragment fragment;

    OfflineChatPreferenceChangeListener(HyperCallPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference prefernce, Object newValue) {
        TelephonyManager dManager;
        Boolean isChecked = (Boolean) newValue;
        if (isChecked.booleanValue()) {
            dManager = (TelephonyManager) HyperCallPreferenceFragment.getAppContext(this.fragment).getSystemService("phone");
            int simState = dManager.getSimState();
            HyperCallPreferenceFragment hyperCallPreferenceFragment = this.fragment;
            boolean hasAccount = HyperCallPreferenceFragment.callHasAccount(hyperCallPreferenceFragment, HyperCallPreferenceFragment.getAppContext(hyperCallPreferenceFragment));
            Log.d("HyperCallPreferenceFragment", "offline chat checkbox onclicked simState:" + simState + " checkXiaomiAccount:" + hasAccount);
            // simState 1 is TelephonyManager.SIM_STATE_ABSENT. With no SIM or no account, the
            // pending state is set to 2 before the dialog so that its cancel and dismiss listeners
            // can tell whether to undo the switch.
            if (simState == 1 || !HyperCallPreferenceFragment.callHasAccount(this.fragment, HyperCallPreferenceFragment.getAppContext(this.fragment))) {
                HyperCallPreferenceFragment.setPendingState(this.fragment, 2);
                HyperCallPreferenceFragment.callShowConfirmDialog(this.fragment);
            } else {
                HyperCallPreferenceFragment.setBluetoothAdapter(this.fragment, BluetoothAdapter.getDefaultAdapter());
                // A missing bluetooth_restricte_state setting reads as 0, which counts as
                // unrestricted.
                int value = Settings.Global.getInt(HyperCallPreferenceFragment.getAppContext(this.fragment).getContentResolver(), "bluetooth_restricte_state", 0);
                // The enabled test below reduces to enabled and value not 1. For example, an
                // enabled adapter with value 1 falls to the else branch and requests enabling, as
                // a disabled one does.
                if (HyperCallPreferenceFragment.getBluetoothAdapter(this.fragment) == null) {
                    Log.d("HyperCallPreferenceFragment", "本机蓝牙不可用");
                } else if (HyperCallPreferenceFragment.getBluetoothAdapter(this.fragment).isEnabled() && (!HyperCallPreferenceFragment.getBluetoothAdapter(this.fragment).isEnabled() || value != 1)) {
                    // Bluetooth is on and not in the restricted state
                    if (!HyperCallPreferenceFragment.needsBindService(this.fragment)) {
                        // Limit 3 is what DisagreeDismissListener checks before undoing the switch
                        // on dismiss.
                        HyperCallPreferenceFragment.setPendingStateLimit(this.fragment, 3);
                        HyperCallPreferenceFragment.callShowAgreementDialog(this.fragment);
                    } else {
                        HyperCallPreferenceFragment.callBindVirtualCallService(this.fragment);
                    }
                } else {
                    Log.d("HyperCallPreferenceFragment", "蓝牙未开启或者处于半关");
                    HyperCallPreferenceFragment.setBluetoothOn(this.fragment, false);
                    Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    // Request code 2 identifies this enable request when its result comes back to
                    // the fragment.
                    this.fragment.startActivityForResult(enableBtIntent, 2);
                }
            }
        } else {
            Log.d("HyperCallPreferenceFragment", "offline chat checkbox unclicked!");
            HyperCallPreferenceFragment.callSaveGlobalSetting(this.fragment, "offline_chat", false);
            HyperCallPreferenceFragment.callCloseOfflineChat(this.fragment);
            HyperCallPreferenceFragment.setOfflineChatEnabled(this.fragment, false);
        }
        // Returning true accepts the new value, so the switch shows as checked even on paths that
        // only open a dialog. The dialog listeners uncheck it if the user backs out.
        return true;
    }
}
