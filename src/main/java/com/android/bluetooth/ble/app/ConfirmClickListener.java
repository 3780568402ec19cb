/*
 * Dialog click handler that logs the stored device id and sends message 102, carrying that id, to
 * the nearby service.
 */
package com.android.bluetooth.ble.app;

import android.content.DialogInterface;
import android.util.Log;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final EasytetherAutoConnectActivity activity;
    final String deviceId;

    ConfirmClickListener(EasytetherAutoConnectActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button index (which) takes this path. Any exception, including one from fetching
        // the service, is caught and only its stack trace printed.
        try {
            Log.d("EasytetherAutoConnectActivity", "deviceId " + deviceId + " click confirm.");
            MiuiNearbyService.getNearbyService()
                    .sendMessage(102,
                            0, 0, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
