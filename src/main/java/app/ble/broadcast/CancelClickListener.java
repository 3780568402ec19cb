/*
 * Negative-button handler for the multi-connect failure dialog: any click finishes the
 * controller's activity, ignoring the dialog and button arguments.
 */
package app.ble.broadcast;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final MultiConnectDialogController controller;

    CancelClickListener(MultiConnectDialogController multiConnectDialogController) {
        this.controller = multiConnectDialogController;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.controller.activity.finish();
    }
}
