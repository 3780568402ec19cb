/*
 * Finishes the calibration activity when posted. It reaches the controller through the data
 * callback, which schedules it 3000 ms after the final packet.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getActivityRef;

class DelayedFinishTask implements Runnable  {
    final CalibrationDataCallback callback;
    DelayedFinishTask(CalibrationDataCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        ((MiuiTVCalibrationColorActivity)getActivityRef(callback.controller).get()).finish();
    }
}
