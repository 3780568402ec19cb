/*
 * Switches the calibration dialog to its ready-to-start layout. Of the four sections only the top
 * panel stays visible. The cancel button is hidden, the positive button is relabelled and tagged
 * as start, and the pointer animation begins.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getActivityRef;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getBottomLayout;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getBottomPanel;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getCancelButton;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getCenterLayout;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getPositiveButton;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getTopPanel;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeStartPointerAnimation;

import android.view.View;

class StartCalibrationViewTask implements Runnable  {
    final MiuiTVCalibrationColorController controller;
    StartCalibrationViewTask(MiuiTVCalibrationColorController controller)   {
        this.controller = controller;
    }
    @Override
    public void run() {
        getCenterLayout(controller).setVisibility(View.GONE);
        getTopPanel(controller).setVisibility(View.VISIBLE);
        getBottomPanel(controller).setVisibility(View.GONE);
        getBottomLayout(controller).setVisibility(View.GONE);
        // Unlike the finish layout, this leaves the positive button's visibility as it was; only
        // its tag and label change.
        if (getPositiveButton(controller) != null) {
            // A click on this button dispatches this tag through ConfirmButtonListener.
            getPositiveButton(controller).setTag("TV_TAG_START_CALIBRATE");
            getPositiveButton(controller).setText(((MiuiTVCalibrationColorActivity) getActivityRef(controller).get()).getResources().getString(
                    R.string.pref_calibrate));
        }
        if (getCancelButton(controller) != null) {
            getCancelButton(controller).setVisibility(View.GONE);
        }
        invokeStartPointerAnimation(controller);
    }
}
