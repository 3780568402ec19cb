/*
 * Runs MiuiBluetoothNotification's message codes on the looper it is given, calling back into the
 * notification through its static accessors. Toast codes build a status-bar bundle, but only when
 * the screen is on and the main user is current. Disconnect codes keep the time each device was
 * lost in the HFP or LEA maps. Codes 112 to 114 rebuild request objects from the message and call
 * the notification's own methods.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.xiaomi.dist.statusbar.StatusBarController;

/**
 * MiuiBluetoothNotification's work thread: the toasts go to the status bar as strong toasts. The
 * connect-manager list's add and remove (112, 113) are dispatched here in the caller's thread.
 */
class NotificationHandler extends Handler {
    /**
     * The notification whose state and helpers every message acts on.
     */
    private final MiuiBluetoothNotification notification;

    NotificationHandler(Looper looper, MiuiBluetoothNotification notification) {
        super(looper);
        this.notification = notification;
    }

    @Override
    public void handleMessage(Message msg) {
        // The context is fetched again for each message rather than kept in a field.
        Context context = MiuiBluetoothNotification.getContext(this.notification);
        switch (msg.what) {
            case 101:
                MiuiBluetoothNotification.initLocalSource(this.notification, context);
                return;
            case 102:
                // Code 102 uses the bitmap category and codes 103 to 106 the video-text category;
                // in both, obj becomes the toast's parameter text.
                showStrongToast(context, StatusBarController.CATEGORY_TEXT_BITMAP_INTENT, msg.obj);
                return;
            case 103:
            case 104:
            case 105:
            case 106:
                showStrongToast(context, StatusBarController.CATEGORY_VIDEO_TEXT, msg.obj);
                return;
            case 107:
                MiuiBluetoothNotification.setIsShowStatusBar(this.notification, false);
                return;
            case 108:
                Log.d("MiuiBluetoothNotification", "screen on: " + msg.obj);
                return;
            case 109:
                // Codes 109 and 110 differ only in the map they update; arg1 carries the
                // connection state.
                recordDisconnect(MiuiBluetoothNotification.getHfpDisconnectedList(), (BluetoothDevice) msg.obj, msg.arg1);
                return;
            case 110:
                recordDisconnect(MiuiBluetoothNotification.getLeaDisconnectedList(), (BluetoothDevice) msg.obj, msg.arg1);
                return;
            case 112: {
                ScanState scanState = new ScanState();
                // arg1 carries the scan count and arg2 the mode; the time is taken when the
                // message is handled, not when it was sent.
                scanState.setScanCount(msg.arg1);
                scanState.setMode(msg.arg2);
                scanState.setLastScanTime(System.currentTimeMillis());
                this.notification.addConnectManagerList((BluetoothDevice) msg.obj, scanState);
                return;
            }
            case 113:
                this.notification.removeConnectManagerList((BluetoothDevice) msg.obj);
                return;
            case 114: {
                ShowConnectedToastRequest request = (ShowConnectedToastRequest) msg.obj;
                // The request object carries all the fields the toast needs in one message.
                this.notification.handleShowConnectedToast(request.requestFlag, request.leftBattery, request.rightBattery, request.wearState, request.device, request.deviceId);
                return;
            }
            default:
                // Unknown codes, 111 included, are ignored.
                return;
        }
    }

    // The toast shows only on a lit screen of the main user.
    private void showStrongToast(Context context, String category, Object params) {
        // A null parameter, a dark screen or a user other than the main one drops the toast
        // silently.
        if (params == null || !MiuiBluetoothNotification.isScreenOn(this.notification) || !MiuiBluetoothNotification.isCurrentUserMain(this.notification)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("strong_toast_category", category);
        bundle.putLong("duration", StatusBarController.DEFAULT_DURATION);
        // The parameter object is passed as its toString text.
        bundle.putString("param", params.toString());
        bundle.putString("package_name", context.getPackageName());
        bundle.putString("status_bar_strong_toast", "show_custom_strong_toast");
        MiuiBluetoothNotification.showStatusBar(this.notification, context, "strong_toast_action", bundle);
    }

    // A state of 0 (disconnected) records the time of the loss, any other state clears it.
    private static void recordDisconnect(java.util.concurrent.ConcurrentHashMap list, BluetoothDevice device, int state) {
        // A null device is skipped, because ConcurrentHashMap rejects null keys.
        if (device == null) {
            return;
        }
        if (state == 0) {
            // For example, state 0 handled at time T stores T for the device, and a later state of
            // 2 removes the entry.
            list.put(device, Long.valueOf(System.currentTimeMillis()));
        } else {
            list.remove(device);
        }
    }
}
