/*
 * Subclasses call super.onCreate first so that mAlertBuilder exists, configure the builder, then
 * call setupAlert. The activity itself is the dismiss and cancel listener of the dialog.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import miuix.appcompat.app.AlertDialog;

/**
 * The plugin's dialog activity: its content is one alert dialog, built through mAlertBuilder and
 * shown by setupAlert. Closing the dialog ends the activity, and ending the activity closes the
 * dialog without calling back.
 */
public abstract class AlertActivity extends Activity implements DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener {
    protected AlertDialog mAlert;
    protected AlertDialog.Builder mAlertBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlertBuilder = new AlertDialog.Builder(this);
        mAlertBuilder.setOnDismissListener(this);
        mAlertBuilder.setOnCancelListener(this);
    }

    protected void setupAlert() {
        mAlert = mAlertBuilder.create();
        mAlert.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The isFinishing check avoids a second finish call when the dialog closes because the
        // activity is already ending.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // mAlert stays null when setupAlert was never called.
        if (mAlert != null) {
            // The listeners are detached before dismiss so that the onDismiss and onCancel methods
            // above are not entered for an activity being destroyed.
            mAlert.setOnDismissListener(null);
            mAlert.setOnCancelListener(null);
            mAlert.dismiss();
        }
        super.onDestroy();
    }
}
