/*
 * Shows the fast-connect dialog and hands every lifecycle event to a controller that
 * MiuiFastConnectControllerFactory builds. When created, it finishes at once if a task already has
 * the base activity on top. Otherwise it writes a timestamp and a claim string into global
 * settings, and onDestroy clears both. When the device stamp matches, it listens for fold changes
 * and finishes once the fold state differs from the one it was shown in. On destroy it ends the
 * whole process unless it stepped aside for the base activity.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.utils.DeviceNickName;
import com.google.android.play.core.splitinstall.SplitInstallHelper;

import java.util.List;
import java.util.function.Consumer;

import miuix.appcompat.app.AlertDialog;

public class MiuiFastConnectActivity extends AlertActivity {
    /**
     * These two constants name the component whose presence at the top of a task makes this
     * activity finish immediately.
     */
    private static final String BASE_ACTIVITY = "com.android.bluetooth.ble.app.MiuiFastConnectActivity";
    private static final String PACKAGE_NAME = "com.xiaomi.bluetooth";
    private static final String TAG = "MiuiFastConnectActivity_Plugin";
    private boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    /**
     * Set once in onCreate; onDestroy skips System.exit when it is true.
     */
    private boolean mBaseRunning = false;
    /**
     * Null when the activity stepped aside or the factory produced no controller, so every
     * forwarding call checks for null.
     */
    MiuiFastConnectController mFastConnectController;
    private DeviceStateManager.DeviceStateCallback mDeviceStateCallback;
    private HandlerExecutor mHandlerExecutor;
    private DeviceStateManager mDeviceStateManager = null;
    /**
     * Set in onCreate from the device stamp; it gates both registering and unregistering the fold
     * listener.
     */
    protected boolean isN8 = false;
    /**
     * The fold state the dialog is showing in. It starts from the controller's getTinyScreen and
     * is compared with each fold event.
     */
    private boolean isTinyScreen = false;
    /**
     * Returns the dialog and builder held by the AlertActivity base, so other code can fill them
     * in and then call setActivityAlert.
     */
    public AlertDialog getAlertController() {
        return this.mAlert;
    }

    public AlertDialog.Builder getAlertParams() {
        return this.mAlertBuilder;
    }

    public void setActivityAlert() {
        setupAlert();
    }
    private void onFlipStateChanged(boolean folded) {
        Log.d(TAG, "folded: " + folded + ", isTinyScreen: " + isTinyScreen);
        // Example: shown unfolded (false), then a folded event (true) arrives; the values differ,
        // so the activity finishes. The new state is stored either way.
        if (isTinyScreen != folded) {
            Log.d(TAG, "screen switch, finish activity");
            finish();
        }
        isTinyScreen = folded;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // When this is true, the controller is never created and the settings below are never
        // written. onDestroy still sets fast_connect_show_dialog to 0.
        mBaseRunning = isActivityRunning();
        if (mBaseRunning) {
            Log.d(TAG, "MiuiFastConnectActivity running, destroy current activity");
            finish();
            return;
        }
        MiuiFastConnectControllerFactory miuiFastConnectControllerFactory = new MiuiFastConnectControllerFactory(this);
        mFastConnectController = miuiFastConnectControllerFactory.getController();
        if (mFastConnectController != null) {
            Intent intent = getIntent();
            if (intent != null) {
                // The extra is null when absent. It is set before onActivityCreate so the
                // controller sees it from the start.
                mFastConnectController.mDeviceNameOverWrite = intent.getStringExtra("device_name_over_write");
            }
            mFastConnectController.onActivityCreate();
        } else {
            // finish() does not end onCreate, so the settings writes below still run when there is
            // no controller.
            finish();
        }
        Settings.Global.putLong(getContentResolver(), "fast_connect_show_dialog", System.currentTimeMillis());
        String banner = Settings.Global.getString(getContentResolver(), "miui_nearby_show_dialog");
        // Acts as a claim: TAG is written only when no one holds the setting, and onDestroy clears
        // it only if it still equals TAG.
        if (TextUtils.isEmpty(banner)) {
            Settings.Global.putString(getContentResolver(), "miui_nearby_show_dialog", TAG);
        } else {
            Log.e(TAG, "current already show dialog: " + banner);
        }
        // The stamp is matched by substring against this fixed value.
        isN8 = DeviceNickName.getDeviceStamp(this).contains("1694673642");
        if (isN8) {
            try {
                if (this.mFastConnectController != null && this.mFastConnectController.getTinyScreen()) {
                    isTinyScreen = true;
                }
                Consumer consumer = folded -> onFlipStateChanged((boolean) folded);
                // Runs fold callbacks on the main looper, so onFlipStateChanged and finish() run
                // on the main thread.
                HandlerExecutor executor = new HandlerExecutor(new Handler(Looper.getMainLooper()));
                mDeviceStateCallback = new DeviceStateManager.FoldStateListener(this, consumer);
                mDeviceStateManager = (DeviceStateManager) getSystemService(DeviceStateManager.class);
                mDeviceStateManager.registerCallback(executor, mDeviceStateCallback);
            } catch(Exception e) {
                // Any failure here is only logged, and the activity goes on without fold tracking.
                Log.e(TAG, "Exception: " + e);
            }
        }

    }

    private boolean isActivityRunning() {
        try {
            // Any exception, including a task whose topActivity is null, is caught and counted as
            // not running.
            List<ActivityManager.RunningTaskInfo> appTask = ((ActivityManager)this.getSystemService("activity")).getRunningTasks(Integer.MAX_VALUE);
            for(ActivityManager.RunningTaskInfo taskInfo: appTask){
                ComponentName topActivity = taskInfo.topActivity;
                if (PACKAGE_NAME.equals(topActivity.getPackageName()) && BASE_ACTIVITY.equals(topActivity.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        MiuiFastConnectController miuiFastConnectController = mFastConnectController;
        if (miuiFastConnectController != null) {
            miuiFastConnectController.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        MiuiFastConnectController miuiFastConnectController = mFastConnectController;
        if (miuiFastConnectController != null) {
            miuiFastConnectController.onActivityResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged : " + newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        MiuiFastConnectController miuiFastConnectController = mFastConnectController;
        if (miuiFastConnectController != null) {
            miuiFastConnectController.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (isN8) {
            if (mDeviceStateManager != null && mDeviceStateCallback != null) {
                mDeviceStateManager.unregisterCallback(mDeviceStateCallback);
            }
        }
        MiuiFastConnectController miuiFastConnectController = mFastConnectController;
        if (miuiFastConnectController != null) {
            miuiFastConnectController.onActivityDestroy();
        }
        // Undoes the onCreate writes: the timestamp goes back to 0, and the claim string is
        // cleared only if it still holds TAG.
        Settings.Global.putLong(getContentResolver(), "fast_connect_show_dialog", 0L);
        if (TAG.equals(Settings.Global.getString(getContentResolver(), "miui_nearby_show_dialog"))) {
            Settings.Global.putString(getContentResolver(), "miui_nearby_show_dialog", "");
        }
        if(!mBaseRunning){
            // Ends the whole process. It has to stay last so that the unregistering, controller
            // teardown and settings reset above have already run.
            System.exit(0);
        }

    }

    @Override
    public Resources getResources() {
        // Adds resources from installed splits to the base Resources on every call, so split
        // resources resolve before they are returned.
        SplitInstallHelper.loadResources(this, super.getResources());
        return super.getResources();
    }
}
