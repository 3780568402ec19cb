/*
 * Hosts one alert dialog in an otherwise bare activity and ties the activity's life to it.
 * onCreate builds a shared builder with this activity as its dismiss and cancel listener. A
 * subclass fills in the builder and calls showDialog, and dismissing or cancelling the dialog
 * finishes the activity. onDestroy detaches those listeners before it dismisses the dialog, and
 * accessibility events are reported as coming from a dialog.
 */
package com.android.bluetooth.ble;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import miuix.appcompat.app.AlertDialog;

public abstract class BaseDialogActivity extends Activity implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    protected AlertDialog.Builder dialogBuilder;
    protected AlertDialog dialog;

    /**
     * Marks the event as a Dialog from this package, and flags it full screen only when the
     * window's width and height are both -1. It always returns false.
     */
    private static boolean populateAccessibilityEvent(Activity activity, AccessibilityEvent accessibilityEvent) {
        accessibilityEvent.setClassName(Dialog.class.getName());
        accessibilityEvent.setPackageName(activity.getPackageName());
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        accessibilityEvent.setFullScreen(attributes.width == -1 && attributes.height == -1);
        return false;
    }

    /**
     * Needs onCreate to have run so that the builder exists. Each call creates a new dialog and
     * replaces the stored one.
     */
    protected void showDialog() {
        AlertDialog create = this.dialogBuilder.create();
        this.dialog = create;
        create.show();
    }

    @Override // android.app.Activity
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        return populateAccessibilityEvent(this, accessibilityEvent);
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features and UI visibility are set before any content is attached, because
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(1);
        getWindow().getDecorView().setSystemUiVisibility(4098);
        this.dialogBuilder = new AlertDialog.Builder(this);
        this.dialogBuilder.setOnDismissListener(this);
        this.dialogBuilder.setOnCancelListener(this);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        Dialog dialog2 = this.dialog;
        if (dialog2 != null) {
            // The listeners are cleared first so that this dismissal does not call onDismiss and
            // finish the activity again while it is being destroyed.
            dialog2.setOnDismissListener(null);
            this.dialog.setOnCancelListener(null);
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        // Cancelling a dialog also dismisses it, so both callbacks can fire. The isFinishing check
        // keeps the second one from calling finish again.
        if (!isFinishing()) {
            finish();
        }
    }
}
