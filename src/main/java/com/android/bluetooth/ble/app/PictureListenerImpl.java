/*
 * Turns device connect and disconnect events into messages sent to the controller with zero delay,
 * chosen by device type and the controller's current state and headset sides.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

class PictureListenerImpl extends DeviceStateListener {
    final BaseFastConnectController controller;

    PictureListenerImpl(BaseFastConnectController controller) {
        this.controller = controller;
    }

    @Override
    public void onDeviceConnected(int deviceType) {
        if (controller.debugEnabled) {
            Log.d("MiuiFastConnectController", "onAnimationRunFinish: type: " + deviceType
                    + ",mDialogConnectState: " + controller.currentState
                    + ", mHeadsetRConnected: " + controller.headsetInfo.isRightConnected()
                    + ", mHeadsetLConnected: " + controller.headsetInfo.isLeftConnected());
        }
        // Type 1 sends (1, 2) unless the picture is dynamic. Type 3 always sends (2, 0). Type 7
        // sends (2, 0) only in state 3 with at least one headset side connected. Any other type
        // sends nothing.
        if (deviceType != 1) {
            if (deviceType != 3) {
                if (deviceType == 7 && 3 == controller.currentState
                        && (controller.headsetInfo.isRightConnected() || controller.headsetInfo.isLeftConnected())) {
                    controller.sendMessageDelayed(2, 0, 0L);
                }
            } else {
                controller.sendMessageDelayed(2, 0, 0L);
            }
        } else if (!controller.isDynamicPicture) {
            controller.sendMessageDelayed(1, 2, 0L);
        }
    }

    @Override
    public void onDeviceDisconnected(int deviceType) {
        if (controller.debugEnabled) {
            Log.d("MiuiFastConnectController", "type: " + deviceType
                    + ", mDialogConnectState: " + controller.currentState);
        }
        // On disconnect, type 3 sets isStateSet and sends (2, 3) only in state 3. Type 1 sends (1,
        // 1) only in state 1. Other types do nothing.
        if (deviceType != 1) {
            if (deviceType == 3) {
                controller.isStateSet = true;
                if (controller.currentState == 3) {
                    controller.sendMessageDelayed(2, 3, 0L);
                }
            }
        } else if (controller.currentState == 1) {
            controller.sendMessageDelayed(1, 1, 0L);
        }
    }
}
