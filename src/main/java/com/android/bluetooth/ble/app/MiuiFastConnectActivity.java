/*
 * Keeps the fast-connect dialog to a single instance. onCreate finishes early when a matching
 * activity is already on top of a running task; otherwise it picks a controller and forwards
 * lifecycle calls to it. onDestroy clears the settings written in onCreate and then ends the
 * process with System.exit(0), unless this instance was the duplicate. When the nickname check in
 * onCreate matches, the activity listens for fold changes. It then finishes whenever the fold
 * state stops matching the screen mode it started in.
 */
package com.android.bluetooth.ble.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.BaseDialogActivity;
import miuix.appcompat.app.AlertDialog;

/**
 * Dialog activity that hands its content to a BaseFastConnectController. While showing, it records in
 * global settings that a dialog is up, and onDestroy resets those entries.
 */
public class MiuiFastConnectActivity extends BaseDialogActivity {
    private static final String TAG = "MiuiFastConnectActivity";
    /**
     * Set when onCreate found another instance; onDestroy then skips System.exit so the process
     * keeps running.
     */
    private boolean alreadyRunning = false;
    private DeviceStateManager.DeviceStateCallback foldStateCallback;
    BaseFastConnectController mController;
    private DeviceStateManager mDeviceStateManager = null;
    protected boolean mIsFoldDevice = false;
    /**
     * The screen mode the activity started in, compared against each reported fold state to decide
     * whether to finish.
     */
    private boolean mIsTinyScreen = false;
    private boolean mLogEnabled = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);

    /**
     * Compares every running task's top activity with a fixed package and class name; any
     * exception yields false, so the activity proceeds as if it were alone.
     */
    private boolean isActivityRunning() {
        try {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : ((ActivityManager) getSystemService("activity")).getRunningTasks(Integer.MAX_VALUE)) {
                ComponentName componentName = runningTaskInfo.topActivity;
                if ("com.xiaomi.bluetooth".equals(componentName.getPackageName()) && "com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectActivity".equals(componentName.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void handleFoldState(Boolean bool) {
        onFoldStateChanged(bool.booleanValue());
    }

    /**
     * Example: started in tiny-screen mode (mIsTinyScreen true); an unfold reports folded false,
     * which differs, so the activity finishes. The field is then updated, so a repeat of the same
     * state does not call finish again.
     */
    private void onFoldStateChanged(boolean folded) {
        Log.d(TAG, "folded: " + folded + ", isTinyScreen: " + this.mIsTinyScreen);
        if (this.mIsTinyScreen != folded) {
            Log.d(TAG, "screen switch, finish activity");
            finish();
        }
        this.mIsTinyScreen = folded;
    }

    public AlertDialog getAlertDialog() {
        return this.dialog;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return this.dialogBuilder;
    }

    /**
     * Rebuilds the dialog by calling the base activity's showDialog again.
     */
    public void reloadDialog() {
        showDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Log.d(TAG, "onConfigurationChanged : " + configuration.toString());
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG, "onCreate");
        boolean isActivityRunning = isActivityRunning();
        this.alreadyRunning = isActivityRunning;
        if (isActivityRunning) {
            Log.d(TAG, "MiuiFastConnectActivity running, destroy current activity");
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing extra. Any other value selects a layout type for the builder, and
            // if that yields no controller, the default builder below is used.
            int intExtra = intent.getIntExtra("type_layout_hid_fastconnect", -1);
            if (intExtra != -1) {
                this.mController = new FastConnectControllerBuilder(this, intExtra).getController();
            }
        }
        if (this.mController == null) {
            this.mController = new FastConnectControllerBuilder(this).getController();
        }
        BaseFastConnectController fastConnectController = this.mController;
        if (fastConnectController != null) {
            fastConnectController.onCreate();
        } else {
            // finish() does not return, so the settings writes below still run; onDestroy resets
            // them.
            finish();
        }
        // Stores the show time in milliseconds; onDestroy writes 0 to mark that no fast-connect
        // dialog is up.
        Settings.Global.putLong(getContentResolver(), "fast_connect_show_dialog", System.currentTimeMillis());
        String string = Settings.Global.getString(getContentResolver(), "miui_nearby_show_dialog");
        // The nearby-dialog slot is claimed only when empty, so an existing owner's name is kept
        // and only logged.
        if (TextUtils.isEmpty(string)) {
            Settings.Global.putString(getContentResolver(), "miui_nearby_show_dialog", "MiuiFastConnectActivity");
        } else {
            Log.e(TAG, "current already show dialog: " + string);
        }
        // mIsFoldDevice is set only when the device nickname contains this literal, and only then
        // is a fold listener registered.
        boolean contains = DeviceNickNameUtils.getDeviceNickName(this).contains("1694673642");
        this.mIsFoldDevice = contains;
        if (contains) {
            try {
                BaseFastConnectController fastConnectController2 = this.mController;
                if (fastConnectController2 != null && fastConnectController2.isTinyScreenMode()) {
                    this.mIsTinyScreen = true;
                }
                this.foldStateCallback = new DeviceStateManager.FoldStateListener(this, this::handleFoldState);
                this.mDeviceStateManager = (DeviceStateManager) getSystemService(DeviceStateManager.class);
                // The callback runs on the main looper, so handleFoldState and finish() happen on
                // the UI thread. A failure in this block is only logged; onDestroy's null checks
                // cover the case where the manager or callback was never assigned.
                this.mDeviceStateManager.registerCallback(new HandlerExecutor(new Handler(Looper.getMainLooper())), this.foldStateCallback);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (this.mIsFoldDevice && this.mDeviceStateManager != null && this.foldStateCallback != null) {
            this.mDeviceStateManager.unregisterCallback(this.foldStateCallback);
        }
        BaseFastConnectController fastConnectController = this.mController;
        if (fastConnectController != null) {
            fastConnectController.onDestroy();
        }
        // All cleanup has to come before the exit below, because System.exit(0) ends the process
        // and nothing after it runs.
        Settings.Global.putLong(getContentResolver(), "fast_connect_show_dialog", 0);
        // Clears the slot only if this activity owns it, so a claim made by another dialog stays
        // in place.
        if ("MiuiFastConnectActivity".equals(Settings.Global.getString(getContentResolver(), "miui_nearby_show_dialog"))) {
            Settings.Global.putString(getContentResolver(), "miui_nearby_show_dialog", "");
        }
        // Kill the process unless this instance was a duplicate of a running one.
        if (!this.alreadyRunning) {
            System.exit(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        BaseFastConnectController fastConnectController = this.mController;
        if (fastConnectController != null) {
            fastConnectController.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        BaseFastConnectController fastConnectController = this.mController;
        if (fastConnectController != null) {
            fastConnectController.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        BaseFastConnectController fastConnectController = this.mController;
        if (fastConnectController != null) {
            // On stop the controller is not sent an onStop call; it is asked to schedule its
            // fallback instead.
            fastConnectController.scheduleFallback();
        }
    }
}
