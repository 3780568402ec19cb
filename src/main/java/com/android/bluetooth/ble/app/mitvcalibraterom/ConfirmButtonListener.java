/*
 * Handles clicks on the dialog's positive button by dispatching its string tag through the
 * controller, so the view tasks that retag the button choose the action.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getDialog;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeDispatchTag;

import android.view.View;
import android.widget.Button;

class ConfirmButtonListener implements View.OnClickListener {
    final MiuiTVCalibrationColorController controller;

    ConfirmButtonListener(MiuiTVCalibrationColorController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // -1 is DialogInterface.BUTTON_POSITIVE. The tag must be a String, or the cast throws.
        Button button = getDialog(controller).getButton(-1);
        invokeDispatchTag(controller, (String) button.getTag());
    }
}
