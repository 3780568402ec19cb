/*
 * Builds and shows the calibration dialog. It inflates the dialog layout, has the controller bind
 * its views, sets the layout and buttons on the activity's builder, shows the dialog, and hands
 * the resulting dialog back to the controller. Nothing happens when the activity is gone or has no
 * builder. If showing yields no dialog, the activity is finished.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getActivityRef;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getDialog;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getDialogBuilder;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getRootView;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeBindViews;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeSetupDialogButtons;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.setDialog;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.setRootView;

class DialogShowTask implements Runnable  {

    final MiuiTVCalibrationColorController controller;

    DialogShowTask(MiuiTVCalibrationColorController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (getActivityRef(controller).get() == null || getDialogBuilder(controller) == null) {
            return;
        }

        setRootView(controller, ((MiuiTVCalibrationColorActivity) getActivityRef(controller).get()).getLayoutInflater().inflate(R.layout.activity_calibration_dialog, null));

        // Views are bound from the freshly inflated root before that root is attached to the
        // builder.
        invokeBindViews(controller);
        getDialogBuilder(controller).setView(getRootView(controller));
        getDialogBuilder(controller).setNegativeButton(((MiuiTVCalibrationColorActivity) getActivityRef(controller).get()).getString(android.R.string.cancel), new CancelButtonListener(this));
        // The listener is null here; the positive button is set up only after the dialog exists.
        getDialogBuilder(controller).setPositiveButton(android.R.string.ok, null);
        ((MiuiTVCalibrationColorActivity) getActivityRef(controller).get()).showDialogIfAlive();
        // showDialogIfAlive skips a finishing activity, so the dialog can be null here.
        setDialog(controller, ((MiuiTVCalibrationColorActivity) getActivityRef(controller).get()).getDialog());

        if (getDialog(controller) != null) {
            // Touches outside the dialog no longer dismiss it.
            getDialog(controller).setCanceledOnTouchOutside(false);
            invokeSetupDialogButtons(controller);
        }
        else {
            ((MiuiTVCalibrationColorActivity)getActivityRef(controller).get()).finish();
        }
    }
}
