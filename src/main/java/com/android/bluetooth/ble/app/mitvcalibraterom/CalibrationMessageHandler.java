/*
 * Runs the calibration workflow one message at a time on a looper. Init sets up the algorithm,
 * connects and shows the init dialog, and received notification bytes feed the algorithm. Cancel,
 * confirm and start presses become calibrate-data sends. Until service discovery sets the shown
 * flag, presses are not sent. Instead they are recorded as the working flag plus one of
 * calibrate-ready, start-pending or finishing, for the GATT callback to replay.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getAlgorithmManager;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getDialogShown;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getFinishing;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeInitAlgorithm;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeSendCalibrateData;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeShowInitDialog;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.setCalibrateReady;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.setFinishing;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.setStartPending;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.setWorkingFlag;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

final class CalibrationMessageHandler extends Handler   {
    final MiuiTVCalibrationColorController controller;

    // what: 0 cancel, 1 confirm, 2 start, 3 received data, 4 init
    @Override
    public void handleMessage(Message message) {
        try {
            // Unknown codes fall through to a silent return.
            int what = message.what;
            // obj is cast for every message but read only for code 3. A null payload there throws
            // and is caught below.
            byte[] data = (byte[])message.obj;
            Log.d("MiuiTVCalibrationColorController", "handleMessage: what: " + what);
            if (what != 0) {
                if (what != 1) {
                    if (what != 2) {
                        if (what != 3) {
                            if (what != 4) {
                                return;
                            }
                            else {
                                invokeInitAlgorithm(controller);
                                controller.connect();
                                invokeShowInitDialog(controller);
                            }
                        }
                        else if (data.length < 1) {
                            // Empty payloads and payloads over 512 bytes are dropped without a
                            // log.
                            return;
                        } else if (data.length > 512) {
                            return;
                        } else {
                            Log.d("MiuiTVCalibrationColorController", "data: " + Arrays.toString(data));
                            // The first byte is dropped before the payload is handed on
                            getAlgorithmManager(controller).processData(Arrays.copyOfRange(data, 1, data.length));
                        }
                    } else if (getDialogShown(controller)) {
                        // Start sends with 3 as the second argument.
                        invokeSendCalibrateData(controller, (byte) 1, 3);
                    } else {
                        Log.d("MiuiTVCalibrationColorController", "click start calibrate, but service not discover");
                        // A deferred start sets finishing. The GATT callback does not replay it;
                        // only a later confirm here acts on it.
                        setWorkingFlag(controller, true);
                        setFinishing(controller, true);
                    }
                } else if (getDialogShown(controller)) {
                    // Confirm sends with 2, then also with 3 when an earlier start press was
                    // deferred through the finishing flag.
                    invokeSendCalibrateData(controller, (byte) 1, 2);
                    if (getFinishing(controller)) {
                        invokeSendCalibrateData(controller, (byte) 1, 3);
                    }
                } else {
                    Log.d("MiuiTVCalibrationColorController", "click confirm calibrate, but service not discover");
                    setWorkingFlag(controller, true);
                    // Start-pending is replayed by the GATT callback as message 1 once the
                    // services are found.
                    setStartPending(controller, true);
                }
            } else if (getDialogShown(controller)) {
                invokeSendCalibrateData(controller, (byte) 1, 1);
            } else {
                Log.d("MiuiTVCalibrationColorController", "click cancel calibrate, but service not discover");
                setWorkingFlag(controller, true);
                // Calibrate-ready is replayed as message 0, but only when no confirm is pending.
                setCalibrateReady(controller, true);
            }
        } catch (Exception e) {
            // Any exception is logged and the message is dropped.
            Log.e("MiuiTVCalibrationColorController", "error " + e);
        }
    }

    CalibrationMessageHandler(MiuiTVCalibrationColorController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }
}
