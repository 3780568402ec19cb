/*
 * Receives outgoing packets from the calibration algorithm and writes each one to the device over
 * BLE after adding the package header.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getMainHandler;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokePostDelayedStep;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeShowFinishDialog;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeWriteBleData;

import app.whitebalance.CalibrationCallback;
import com.android.bluetooth.ble.app.mitvcalibrate.TvConstants;

class CalibrationDataCallback implements CalibrationCallback  {
    final MiuiTVCalibrationColorController controller;

    CalibrationDataCallback(MiuiTVCalibrationColorController controller) {
        this.controller = controller;
    }

    @Override
    public void sendData(byte[] data, boolean isFinish) {
        // On the last packet, autoReconnect is set, which stops onDestroy from sending a cancel.
        // The finish dialog is then shown and the activity closes 3000 ms later; the packet itself
        // is still written afterwards.
        if (isFinish) {
            controller.autoReconnect = true;
            invokeShowFinishDialog(controller);
            getMainHandler(controller).postDelayed(new DelayedFinishTask(this), 3000);
        }
        invokeWriteBleData(controller, TvConstants.addPackgeHeader(data));
    }

    @Override
    public void sendCommand(byte[] data, int command) {
        // skipVerify also stops onDestroy from cancelling. After the write, the next step is
        // posted 300 ms later.
        controller.skipVerify = true;
        invokeWriteBleData(controller, TvConstants.addPackgeHeader(data));
        invokePostDelayedStep(controller, 300);
    }
}
