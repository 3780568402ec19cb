/*
 * Switches the calibration dialog into its in-progress layout. Of the four layout sections only
 * the bottom panel stays visible. The positive button is hidden, the cancel button is relabelled
 * and shown, and the third indicator starts spinning. The views come from the controller's static
 * accessors, so the controller must already have bound them and the activity reference must still
 * hold the activity.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getActivityRef;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getBottomLayout;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getBottomPanel;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getCancelButton;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getCenterLayout;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getIndicatorThree;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getPositiveButton;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getTopPanel;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

class CalibratingViewTask implements Runnable  {
    final MiuiTVCalibrationColorController controller;
    CalibratingViewTask(MiuiTVCalibrationColorController controller)   {
        this.controller = controller;
    }
    @Override
    public void run() {
        getCenterLayout(controller).setVisibility(View.GONE);
        getTopPanel(controller).setVisibility(View.GONE);
        getBottomPanel(controller).setVisibility(View.VISIBLE);
        getBottomLayout(controller).setVisibility(View.GONE);
        // Buttons can be null when no dialog exists, so they are guarded; the layout sections are
        // not.
        if (getPositiveButton(controller) != null) {
            getPositiveButton(controller).setVisibility(View.GONE);
        }
        if (getCancelButton(controller) != null) {
            getCancelButton(controller).setText(((MiuiTVCalibrationColorActivity) getActivityRef(controller).get()).getResources().getString(
                    R.string.pref_calibrate_cancel));
            getCancelButton(controller).setVisibility(View.VISIBLE);
        }
        Animation animation = AnimationUtils.loadAnimation((Context) getActivityRef(controller).get(), R.anim.anim_rotate);
        // A linear interpolator keeps the rotation speed constant, with no easing at the start or
        // end of each cycle.
        animation.setInterpolator(new LinearInterpolator());
        getIndicatorThree(controller).startAnimation(animation);
    }
}
