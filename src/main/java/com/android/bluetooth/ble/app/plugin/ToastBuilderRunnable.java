/*
 * Shows the builder's text as a short toast when run; the text is taken at run time, not at
 * construction, and must be shown on a looper thread.
 */
package com.android.bluetooth.ble.app.plugin;

import android.content.Context;
import android.widget.Toast;

class ToastBuilderRunnable implements Runnable {
    final Context context;
    final StringBuilder builder;

    ToastBuilderRunnable(Context context, StringBuilder oss) {
        this.context = context;
        this.builder = oss;
    }

    @Override
    public void run() {
        Toast.makeText(this.context, this.builder, Toast.LENGTH_SHORT).show();
    }
}
