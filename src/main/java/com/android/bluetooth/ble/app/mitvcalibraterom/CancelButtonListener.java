/*
 * Handles the dialog's negative button by reading the button's string tag and passing it to the
 * controller's cancel handling, so the current tag decides what cancel means.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getDialog;

import android.content.DialogInterface;
import android.widget.Button;

class CancelButtonListener implements  DialogInterface.OnClickListener   {
    final DialogShowTask task;
    CancelButtonListener(DialogShowTask task) {
        this.task = task;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -2 is DialogInterface.BUTTON_NEGATIVE.
        Button cancelButton = getDialog(task.controller).getButton(-2);
        Object tagObj = cancelButton.getTag();
        task.controller.handleCancelTag((String) tagObj);
    }
}
