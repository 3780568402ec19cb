/*
 * Button handler that binds the virtual call service, checks the switch, sets the bind flag and
 * moves the pending limit to 1.
 */
package com.android.bluetooth.ble.app.call;

import android.content.DialogInterface;
import android.util.Log;

class UserAgreeListener implements DialogInterface.OnClickListener {
    final HyperCallPreferenceFragment fragment;

    UserAgreeListener(HyperCallPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Log.d("HyperCallPreferenceFragment", "用户同意协议");
        HyperCallPreferenceFragment.callBindVirtualCallService(this.fragment);
        this.fragment.offlineChatPreference.setChecked(true);
        // With the flag true, OfflineChatPreferenceChangeListener binds directly on later toggles.
        // Limit 1 keeps DisagreeDismissListener, which acts only on 3, from undoing this agreement
        // on dismiss.
        HyperCallPreferenceFragment.setNeedBindService(this.fragment, true);
        HyperCallPreferenceFragment.setPendingStateLimit(this.fragment, 1);
    }
}
