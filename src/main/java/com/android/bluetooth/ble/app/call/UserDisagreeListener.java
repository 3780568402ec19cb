/*
 * Button handler that saves offline_chat as false, unchecks the switch, clears the bind flag and
 * sets the pending limit to 2.
 */
package com.android.bluetooth.ble.app.call;

import android.content.DialogInterface;
import android.util.Log;

class UserDisagreeListener implements DialogInterface.OnClickListener {
    final HyperCallPreferenceFragment fragment;

    UserDisagreeListener(HyperCallPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Log.d("HyperCallPreferenceFragment", "用户不同意协议");
        HyperCallPreferenceFragment.callSaveGlobalSetting(this.fragment, "offline_chat", false);
        this.fragment.offlineChatPreference.setChecked(false);
        // Clearing the flag makes the next switch-on show the agreement dialog again. Limit 2
        // stops DisagreeDismissListener from repeating this undo when the dialog dismisses.
        HyperCallPreferenceFragment.setNeedBindService(this.fragment, false);
        HyperCallPreferenceFragment.setPendingStateLimit(this.fragment, 2);
    }
}
