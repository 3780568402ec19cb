/*
 * Opens the calibration activity of the TV colour app for a scanned device. Two checks guard it: a
 * global setting, and a per-address time gate kept in the two last-pop fields.
 */
package com.android.bluetooth.ble.app.mitvcalibrate;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

/**
 * Offers the TV colour calibration when the scan finds the TV that asks for it: while the cloud
 * setting TV_CALIBRATE_ENABLE allows it (on by default), the calibration screen opens for the
 * device, at most once every TIME_1_SECOND for repeated results of the same TV.
 */
public class MiuiTVConnectController {
    private static final String TAG = "MiuiTVConnectController_plugin";
    private final Context mContext;
    private String mLastAddress;
    private long mLastPopTime;

    public MiuiTVConnectController(Context context) {
        mContext = context;
    }

    public void checkPopDialog(BluetoothDevice device) {
        // An unset setting reads as TV_ENABLE, so calibration is offered unless the value holds
        // something else.
        if (device == null || Settings.Global.getInt(mContext.getContentResolver(),
                TvConstants.TV_CALIBRATE_ENABLE, TvConstants.TV_ENABLE) != TvConstants.TV_ENABLE) {
            return;
        }
        long now = System.currentTimeMillis();
        // Only a repeat of the same address inside the window is dropped. A different device, or
        // the first result while mLastAddress is null, opens the screen and restarts the window.
        if (device.getAddress().equals(mLastAddress) && now - mLastPopTime < TvConstants.TIME_1_SECOND) {
            return;
        }
        mLastAddress = device.getAddress();
        mLastPopTime = now;
        Log.d(TAG, "pop calibration dialog for " + device.getAddress());
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(TvConstants.TV_COLOR_PACKAGE_NAME, TvConstants.TV_COLOR_ACTIVITY));
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // The context need not be an activity, and starting an activity from outside one requires
        // a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
