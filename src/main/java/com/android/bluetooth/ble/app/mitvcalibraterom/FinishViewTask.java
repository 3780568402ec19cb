/*
 * Switches the calibration dialog to its completed layout. Of the four sections only the bottom
 * layout stays visible. The cancel button is hidden, and the positive button is shown with the
 * save-finish label and the finish tag.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getActivityRef;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getBottomLayout;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getBottomPanel;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getCancelButton;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getCenterLayout;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getPositiveButton;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getTopPanel;

import android.view.View;

class FinishViewTask implements Runnable  {
    final MiuiTVCalibrationColorController controller;
    FinishViewTask(MiuiTVCalibrationColorController controller)   {
        this.controller = controller;
    }
    @Override
    public void run() {
        getCenterLayout(controller).setVisibility(View.GONE);
        getTopPanel(controller).setVisibility(View.GONE);
        getBottomPanel(controller).setVisibility(View.GONE);
        getBottomLayout(controller).setVisibility(View.VISIBLE);
        if (getPositiveButton(controller) != null) {
            // A click passes this tag, not the label, to the controller's dispatch, so this string
            // selects the finish action.
            getPositiveButton(controller).setTag("TV_TAG_FINISH_CALIBRATE");
            getPositiveButton(controller).setText(((MiuiTVCalibrationColorActivity)getActivityRef(controller).get()).getResources().getString(
                    R.string.pref_colorful_dialog_save_finish));
            // Shown again because the in-progress layout hides this button.
            getPositiveButton(controller).setVisibility(View.VISIBLE);
        }
        if (getCancelButton(controller) != null) {
            getCancelButton(controller).setVisibility(View.GONE);
        }
    }
}
