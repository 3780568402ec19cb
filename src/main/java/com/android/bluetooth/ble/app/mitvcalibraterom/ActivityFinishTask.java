/*
 * Finishes the calibration activity that the controller's activity reference points to, when
 * posted as a Runnable.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getActivityRef;

class ActivityFinishTask implements Runnable  {
    final MiuiTVCalibrationColorController controller;
    ActivityFinishTask(MiuiTVCalibrationColorController controller)  {
        this.controller = controller;
    }
    @Override
    public void run() {
        ((MiuiTVCalibrationColorActivity)getActivityRef(controller).get()).finish();
    }
}
