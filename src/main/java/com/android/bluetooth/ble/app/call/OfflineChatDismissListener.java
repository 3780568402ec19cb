/*
 * Dismiss handler that unchecks offline chat and saves offline_chat as false, guarded by the
 * pending state.
 */
package com.android.bluetooth.ble.app.call;

import android.content.DialogInterface;
import android.util.Log;

class OfflineChatDismissListener implements DialogInterface.OnDismissListener {
    final HyperCallPreferenceFragment fragment;

    OfflineChatDismissListener(HyperCallPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // OfflineChatPreferenceChangeListener sets 2 before showing the confirm dialog, and
        // OfflineChatCancelListener sets 1, so this block runs only if the dialog closes while the
        // state is still 2.
        if (HyperCallPreferenceFragment.getPendingState(this.fragment) == 2) {
            Log.d("HyperCallPreferenceFragment", "onDismiss");
            HyperCallPreferenceFragment.callSaveGlobalSetting(this.fragment, "offline_chat", false);
            this.fragment.offlineChatPreference.setChecked(false);
        }
    }
}
