/*
 * Static helpers that let BLE device events act on the phone: a foreground check for the camera
 * process, a key press injected on its own thread, a still-image camera launch with a chosen
 * facing, and byte array joining. The class holds no state and has a private constructor, so each
 * method stands alone and may be called in any order.
 */
package com.android.bluetooth.ble;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import java.util.List;

/**
 * Helpers the Mi BLE device event handlers use: the camera shutter/back key sent from a band or
 * key button, opening the camera, and joining notification payloads.
 */
public class EasyTetherManager {
    private static final String TAG = "EasyTetherManager";
    static final String CAMERA_PACKAGE = "com.android.camera";

    private EasyTetherManager() {
    }

    /** True when the camera app holds the foreground. */
    public static boolean isCameraInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager and a null process list both end in false instead of an
        // exception.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Compares the process name, not a package list, and only at IMPORTANCE_FOREGROUND, so
            // a camera that is merely visible gives false.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && CAMERA_PACKAGE.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /** Sends the key code (e.g. 27 camera, 4 back) as a key press from a worker thread. */
    public static void startWorker(int keyCode) {
        // sendKeyDownUpSync waits until the event is handled, so it runs on a new thread and this
        // method returns at once; a failure shows up only in the log.
        new Thread(() -> {
            try {
                new Instrumentation().sendKeyDownUpSync(keyCode);
            } catch (Exception e) {
                Log.e(TAG, "send key " + keyCode, e);
            }
        }, "BleKeyWorker").start();
    }

    /** Opens the still camera; facing 1 asks for the front camera. */
    public static void launchCameraWithFacing(Context context, int facing) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        intent.putExtra("android.intent.extras.CAMERA_FACING", facing);
        // NEW_TASK lets a non-Activity context start the camera; if no camera app handles the
        // intent, the catch logs the error.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "launch camera", e);
        }
    }

    public static byte[] concatBytes(byte[] first, byte[] second) {
        // Both arrays must be non-null; e.g. {1, 2} and {3} give {1, 2, 3}, and neither input is
        // changed.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
