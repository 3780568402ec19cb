/*
 * Positive-button handler for the multi-connect failure dialog: it has the controller's activity
 * disconnect its active device, then finishes that activity.
 */
package app.ble.broadcast;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MultiConnectDialogController controller;

    ConfirmClickListener(MultiConnectDialogController multiConnectDialogController) {
        this.controller = multiConnectDialogController;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.controller.activity.disconnectActiveDevice();
        this.controller.activity.finish();
    }
}
