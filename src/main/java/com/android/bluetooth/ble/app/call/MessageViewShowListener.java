/*
 * When the dialog is shown, makes the links in its message text respond to taps.
 */
package com.android.bluetooth.ble.app.call;

import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import miuix.appcompat.app.AlertDialog;

class MessageViewShowListener implements DialogInterface.OnShowListener {
    final HyperCallPreferenceFragment fragment;

    MessageViewShowListener(HyperCallPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog alert1 = (AlertDialog) dialog;
        TextView messageText = (TextView) alert1.findViewById(R.id.message);
        if (messageText != null) {
            // Without LinkMovementMethod, ClickableSpans in the text, such as UrlClickableSpan,
            // would be drawn but never receive clicks.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            Log.d("HyperCallPreferenceFragment", "messageView is null");
        }
    }
}
