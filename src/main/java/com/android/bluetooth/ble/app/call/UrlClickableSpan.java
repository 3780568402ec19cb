/*
 * Clickable span that opens the address of its wrapped URLSpan in whichever activity handles
 * ACTION_VIEW for that URI.
 */
package com.android.bluetooth.ble.app.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

class UrlClickableSpan extends ClickableSpan {
    final Context context;
    final HyperCallPreferenceFragment fragment;
    final URLSpan urlSpan;

    UrlClickableSpan(HyperCallPreferenceFragment fragment, URLSpan span, Context context) {
        this.fragment = fragment;
        this.urlSpan = span;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Log.d("HyperCallPreferenceFragment", "URLonClick");
        // The intent is started from the context passed at construction, not from the context of
        // the clicked view.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.urlSpan.getURL()));
        this.context.startActivity(intent);
    }
}
