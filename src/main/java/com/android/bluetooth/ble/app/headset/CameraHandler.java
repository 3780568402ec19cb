/*
 * Turns headset launch and stop messages into camera actions on this handler's looper thread. A
 * launch message (119) starts either a thread that opens the camera activity or, when the camera
 * is already the top task, a waiting thread. A stop message (120) then interrupts those threads
 * and injects camera key events through the key-down and key-up thread classes. mWaitDownThread
 * and mKeyThread are the shared state: handleLaunch and startKeyThread set them, and handleStop
 * reads whether they are alive to choose between a key-up, a full key press or a plain interrupt.
 */
package com.android.bluetooth.ble.app.headset;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

import miui.securityspace.CrossUserUtils;

final class CameraHandler extends Handler {
    /**
     * Message code for handleLaunch; handleMessage switches on the literal 119, so the two must
     * change together.
     */
    public final int launchWhat = 119;
    /**
     * Held weakly so this handler does not keep the service from being collected; once it is,
     * get() returns null and the resulting exception ends in a catch block, here or in
     * handleMessage.
     */
    private WeakReference<BluetoothHeadsetService> serviceRef;
    /**
     * Message code for handleStop, matched by the literal 120 in handleMessage.
     */
    public final int stopWhat = 120;
    /**
     * Set by startKeyThread; while it is alive, handleStop interrupts it and injects only a single
     * key-up event.
     */
    public Thread mKeyThread;
    /**
     * Holds whichever wait or launch thread handleLaunch started last; a new one starts only when
     * this is null or has finished.
     */
    public Thread mWaitDownThread;

    public CameraHandler(Looper looper, BluetoothHeadsetService service) {
        super(looper);
        this.serviceRef = new WeakReference<>(service);
    }

    /**
     * Returns true only when the top running task's top activity belongs to the com.android.camera
     * package; a null context, no running task or any exception gives false.
     */
    public boolean isCameraOnForeground(Context context) {
        boolean isCameraOnForeground = false;
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService("activity");
                if (am.getRunningTasks(1).size() > 0) {
                    String str = ((ActivityManager.RunningTaskInfo) am.getRunningTasks(1).get(0)).topActivity.getPackageName();
                    if (!TextUtils.isEmpty(str) && str.equals("com.android.camera")) {
                        isCameraOnForeground = true;
                    }
                    return isCameraOnForeground;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                Log.e("CameraHandler", "checkAppOnForeground error");
            }
        }
        return false;
    }

    /**
     * Camera already on top starts a CameraWaitRunnable thread, otherwise a LaunchCameraRunnable
     * thread; both share mWaitDownThread, so a second launch while either is alive only logs and
     * starts nothing.
     */
    public void handleLaunch() {
        if (isCameraOnForeground(((BluetoothHeadsetService) this.serviceRef.get()).getApplicationContext())) {
            if (this.mWaitDownThread == null || !this.mWaitDownThread.isAlive()) {
                this.mWaitDownThread = new Thread(new CameraWaitRunnable(this));
                this.mWaitDownThread.start();
            } else if (this.mWaitDownThread.isAlive()) {
                Log.d("CameraHandler", "should not exist");
            }
        } else if (this.mWaitDownThread == null || !this.mWaitDownThread.isAlive()) {
            this.mWaitDownThread = new Thread(new LaunchCameraRunnable(this));
            this.mWaitDownThread.start();
        } else if (this.mWaitDownThread.isAlive()) {
            Log.d("CameraHandler", "mWaitDownThread should not exist");
        }
    }

    // Waiting thread still alive without a key thread: send a full key press; otherwise stop the key thread and release.
    public void handleStop() {
        try {
            if (isCameraOnForeground(((BluetoothHeadsetService) this.serviceRef.get()).getApplicationContext())) {
                // Entered when no wait thread is alive or a key thread is alive; a live wait
                // thread with no live key thread falls through to the full key press below.
                if (this.mWaitDownThread == null || !this.mWaitDownThread.isAlive() || (this.mKeyThread != null && this.mKeyThread.isAlive())) {
                    // With a live key thread, both threads are interrupted and only a single
                    // key-up event is injected.
                    if (this.mKeyThread != null && this.mKeyThread.isAlive()) {
                        if (this.mWaitDownThread != null && this.mWaitDownThread.isAlive()) {
                            this.mWaitDownThread.interrupt();
                        }
                        this.mKeyThread.interrupt();
                        new CameraKeyDownThread(this).start();
                        return;
                    }
                    // Neither thread is alive, so there is nothing to release.
                    return;
                }
                this.mWaitDownThread.interrupt();
                Thread mKeyUpThread = new CameraKeyUpThread(this);
                mKeyUpThread.start();
                // Blocks this looper thread for at most 50 ms while the press is injected; an
                // InterruptedException from join lands in the catch below.
                mKeyUpThread.join(50);
                return;
            }
            // Camera not on top: a pending launch or wait thread is interrupted and no key event
            // is sent.
            if (this.mWaitDownThread != null && this.mWaitDownThread.isAlive()) {
                this.mWaitDownThread.interrupt();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds an explicit still-image intent with lock-screen extras and starts it for the current
     * user, but only when queryIntentActivitiesAsUser finds at least one match for the user from
     * CrossUserUtils; with no match nothing is started or logged.
     */
    public void launchCameraActivity() {
        try {
            Intent intent = new Intent();
            // NEW_TASK is needed because the activity is started from an application context, not
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ShowCameraWhenLocked", true);
            intent.putExtra("StartActivityWhenLocked", true);
            intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
            intent.setComponent(ComponentName.unflattenFromString("com.android.camera/com.android.camera.Camera"));
            intent.putExtra("com.android.systemui.camera_launch_source", "launch_camera_and_take_photo");
            if (this.serviceRef != null) {
                List<ResolveInfo> resolveinfoList = ((BluetoothHeadsetService) this.serviceRef.get()).getApplicationContext().getPackageManager().queryIntentActivitiesAsUser(intent, 851968, CrossUserUtils.getCurrentUserId());
                if (resolveinfoList != null && resolveinfoList.size() > 0) {
                    try {
                        ((BluetoothHeadsetService) this.serviceRef.get()).getApplicationContext().startActivityAsUser(intent, UserHandle.CURRENT);
                    } catch (ActivityNotFoundException e) {
                        Log.e("CameraHandler", "launch camera activity not found " + e);
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.e("CameraHandler", "Camera activity cannot be found");
        }
    }

    /**
     * Starts a CameraKeyThread only when the camera is on top and stores it in mKeyThread,
     * replacing any earlier reference; handleStop checks that field.
     */
    public void startKeyThread() {
        try {
            if (isCameraOnForeground(((BluetoothHeadsetService) this.serviceRef.get()).getApplicationContext())) {
                this.mKeyThread = new CameraKeyThread(this);
                this.mKeyThread.start();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            int what = msg.what;
            Log.d("CameraHandler", "receiver " + what);
            switch (what) {
                case 119:
                    handleLaunch();
                    break;
                case 120:
                    handleStop();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CameraHandler", "handler message  " + e);
        }
    }
}
