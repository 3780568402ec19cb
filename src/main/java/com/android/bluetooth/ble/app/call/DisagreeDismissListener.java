/*
 * Dismiss handler that turns offline chat off, unchecks the switch and clears the bind flag, but
 * only while the pending limit is still 3.
 */
package com.android.bluetooth.ble.app.call;

import android.content.DialogInterface;
import android.util.Log;

class DisagreeDismissListener implements DialogInterface.OnDismissListener {
    final HyperCallPreferenceFragment fragment;

    DisagreeDismissListener(HyperCallPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // UserAgreeListener sets the limit to 1 and UserDisagreeListener sets it to 2, so after
        // either button the value is no longer 3 and this block is skipped.
        if (HyperCallPreferenceFragment.getPendingStateLimit(this.fragment) == 3) {
            Log.d("HyperCallPreferenceFragment", "onDismiss");
            Log.d("HyperCallPreferenceFragment", "用户不同意协议");
            HyperCallPreferenceFragment.callSaveGlobalSetting(this.fragment, "offline_chat", false);
            this.fragment.offlineChatPreference.setChecked(false);
            HyperCallPreferenceFragment.setNeedBindService(this.fragment, false);
        }
    }
}
