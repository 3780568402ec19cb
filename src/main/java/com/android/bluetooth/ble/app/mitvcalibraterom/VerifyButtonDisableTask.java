/*
 * Disables the dialog's positive button, but only while it still carries the verify tag. A button
 * already retagged for start or finish stays usable.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getPositiveButton;

class VerifyButtonDisableTask implements  Runnable  {

    final MiuiTVCalibrationColorController controller;
    VerifyButtonDisableTask(MiuiTVCalibrationColorController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Tags are always set from string literals, so a reference check is enough
        if (getPositiveButton(controller) == null || getPositiveButton(controller).getTag() != "TV_TAG_VERITY_CALIBRATE")
        {
            return;
        }
        getPositiveButton(controller).setEnabled(false);
    }
}
