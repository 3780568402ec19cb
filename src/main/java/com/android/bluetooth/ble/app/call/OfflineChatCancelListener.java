/*
 * Button handler that unchecks offline chat, saves offline_chat as false and sets the pending
 * state to 1.
 */
package com.android.bluetooth.ble.app.call;

import android.content.DialogInterface;

class OfflineChatCancelListener implements DialogInterface.OnClickListener {
    final HyperCallPreferenceFragment fragment;

    OfflineChatCancelListener(HyperCallPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.fragment.offlineChatPreference.setChecked(false);
        HyperCallPreferenceFragment.callSaveGlobalSetting(this.fragment, "offline_chat", false);
        // Moving the pending state off 2 keeps OfflineChatDismissListener, which acts only on 2,
        // from repeating this work when the dialog dismisses.
        HyperCallPreferenceFragment.setPendingState(this.fragment, 1);
    }
}
