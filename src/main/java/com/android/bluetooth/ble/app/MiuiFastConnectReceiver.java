/*
 * Turns broadcasts into state changes on a shared BaseFastConnectController and queues controller
 * messages. Audio-share broadcasts are forwarded only when the controller's plugin flag is set.
 * Battery broadcasts are parsed into the controller's HeadsetInfo charging flags, levels and
 * connection states. Any other action is treated as a finished picture download: it loads
 * drawables into the controller's battery slots and posts a refresh chosen by the controller's
 * current state. The receiver writes controller fields directly and keeps no state of its own
 * beyond the controller reference.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Receives multi-A2DP, A2DP connection, battery and picture download broadcasts
 * for the fast connect controller.
 */
class MiuiFastConnectReceiver extends BroadcastReceiver {
    /**
     * Shared with the controller; every branch reads and mutates its fields and message queue
     * directly.
     */
    final BaseFastConnectController controller;

    MiuiFastConnectReceiver(BaseFastConnectController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("MiuiFastConnectController", "receive the action: " + action);
        // A missing state extra defaults to -1, so only an explicit state of 1 with the plugin
        // flag set posts message 13, with no delay.
        if ("MultiA2dp.ACTION.RESET_STATE_CHANGED".equals(action)) {
            int prevState = intent.getIntExtra("MultiA2dp.EXTRA.STATE", -1);
            if (controller.isPluginFlag && prevState == 1) {
                Log.d("MiuiFastConnectController",
                        "sendMessage: MESSAGE_UPDATE_AUDIO_SHARE_DIALOG!");
                controller.sendMessageDelayed(13, 0, 0L);
            }
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            int nextState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Repeated transitions with the same state are dropped before the device is even
            // checked.
            if (prevState == nextState) {
                Log.d("MiuiFastConnectController", "prevState and nextState are same, break.");
                return;
            }
            if (device == null) {
                return;
            }
            Log.d("MiuiFastConnectController", "current device address:" + controller.headsetInfo
                    .getCurrentAddress() + " device address:" + device.getAddress());
            // Only the tracked headset, either its current or its peer address, is forwarded; A2DP
            // changes for other devices are ignored.
            if (controller.headsetInfo.getCurrentAddress().equals(device.getAddress())
                    || controller.headsetInfo.getPeerAddress().equals(device.getAddress())) {
                if (controller.isPluginFlag) {
                    BaseFastConnectController.notifyAudioShareStateChanged(controller, prevState, nextState);
                }
            }
        } else if ("com.xiaomi.bluetooth.action.UPDATE_NOTIFICATION_BATTERY".equals(action)) {
            // Any exception is caught and only printed, which drops the broadcast. This covers a
            // missing device extra or a non-numeric battery field rejected by Integer.valueOf.
            try {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Three comma-separated levels (main, second, box); 255 means absent,
                // bit 0x80 carries a status flag.
                String batteryInfo = intent.getStringExtra("BatteryInfo");
                // Paired mode is overwritten on every battery broadcast, and becomes false when
                // the extra is absent.
                controller.isPairedMode =
                        intent.getBooleanExtra("LeaConnected", false);
                // Used as the device id whenever the broadcast carries no DeviceId extra.
                String deviceId = "00000000";
                if (intent.hasExtra("DeviceId")) {
                    deviceId = intent.getStringExtra("DeviceId");
                }
                Log.d("MiuiFastConnectController",
                        "UPDATE_NOTIFICATION_BATTERY: device: " + device.getAddress()
                                + "batteryInfo: " + batteryInfo
                                + " mLeaConnected: " + controller.isPairedMode
                                + " deviceid: " + deviceId
                                + " mHeadsetInfo.getCurrentAddress(): "
                                + controller.headsetInfo.getCurrentAddress()
                                + " mHeadsetInfo.getPeerDeviceAddress(): "
                                + controller.headsetInfo.getPeerAddress());
                // Split mode is recomputed from the device id on each broadcast, so a later
                // unsupported id turns it off again.
                controller.isSplitMode = BaseFastConnectController.checkSupportedAddress(controller, deviceId);
                // Four conditions must all hold before any HeadsetInfo field changes: battery text
                // present, split mode, paired mode, and a matching current or peer address.
                if (!TextUtils.isEmpty(batteryInfo) && controller.isSplitMode
                        && controller.isPairedMode && (controller.headsetInfo
                        .getCurrentAddress().equals(device.getAddress())
                        || controller.headsetInfo.getPeerAddress().equals(
                        device.getAddress()))) {
                    // Exactly three non-empty parts are required. Because split drops trailing
                    // empty strings, "80,90," gives two parts and is rejected, while "80,200,255"
                    // passes.
                    String[] value = batteryInfo.split("\\,");
                    if (value != null && value.length == 3 && !TextUtils.isEmpty(value[0]) &&
                            !TextUtils.isEmpty(value[1]) && !TextUtils.isEmpty(value[2])) {
                        int mainBattery = Integer.valueOf(value[0]);
                        int secondBattery = Integer.valueOf(value[1]);
                        int boxBattery = Integer.valueOf(value[2]);
                        // Bit 7 of each value is a flag. For 200 (0x80 + 72) it is true; for 80 it
                        // is false. The main, second and box flags land in these three controller
                        // fields and are then copied to the left, right and box charging states.
                        controller.isConnecting = (mainBattery & 1 << 7) != (1 << 7) ? false :
                                true;
                        controller.isDisconnecting =
                                (secondBattery & 1 << 7) != (1 << 7) ? false : true;
                        controller.isRetrying = (boxBattery & 1 << 7) != (1 << 7) ? false : true;
                        controller.headsetInfo.setLeftCharging(controller.isConnecting);
                        controller.headsetInfo.setRightCharging(controller.isDisconnecting);
                        controller.headsetInfo.setBoxCharging(controller.isRetrying);
                        // The raw values are stored as battery levels, flag bit included; 200 is
                        // kept as 200, not 72.
                        controller.headsetInfo.setLeftBattery(mainBattery);
                        controller.headsetInfo.setRightBattery(secondBattery);
                        controller.headsetInfo.setBoxBattery(boxBattery);
                        controller.headsetInfo.setTwsConnected(true);

                        // When neither earbud reports the absent marker 255, both the current and
                        // the peer state are set to 2.
                        if (mainBattery != 255 && secondBattery != 255) {
                            controller.headsetInfo.setPeerState(2);
                            controller.headsetInfo.setCurrentState(2);
                        }
                        // 255 marks the left earbud as disconnected. Values above 255 match
                        // neither branch and leave its connection state unchanged; the same holds
                        // for the right earbud and the box.
                        if (mainBattery == 255) {
                            controller.headsetInfo.setLeftConnected(false);
                        } else if (mainBattery < 255) {
                            controller.headsetInfo.setLeftConnected(true);
                        }
                        if (secondBattery == 255) {
                            controller.headsetInfo.setRightConnected(false);
                        } else if (secondBattery < 255) {
                            controller.headsetInfo.setRightConnected(true);
                        }
                        // A box value of 255 is recorded through setLeftBox(true); any value below
                        // 255 clears it.
                        if (boxBattery == 255) {
                            controller.headsetInfo.setLeftBox(true);
                            Log.d("MiuiFastConnectController", "headset left box ");
                        } else if (boxBattery < 255) {
                            controller.headsetInfo.setLeftBox(false);
                        }
                        Log.d("MiuiFastConnectController", "battery from mma to update dialog");
                        // Message 2 is posted with no delay so the dialog redraws with the new
                        // battery data.
                        controller.sendMessageDelayed(2, 0, 0L);
                    }
                }
            } catch (Exception fse) {
                fse.printStackTrace();
            }
        } else {
            // Every action not matched above is handled as a picture download completion keyed by
            // its DeviceId extra.
            String deviceId = intent.getStringExtra("DeviceId");
            if (controller.debugEnabled) {
                Log.d("MiuiFastConnectController", "Download Complete: " + deviceId);
            }
            // Static path: the id must equal the pending name plus "_1" and no resource document
            // may be loaded. For pending name "abc", the id "abc_1" loads
            // "fc_abc_1_tws_hs_ok.webp" and the related files.
            if (deviceId != null && deviceId.equals(controller.pendingName + "_1")
                    && controller.resourceRecord.document == null) {
                Log.d("MiuiFastConnectController", "Download Static Picture Complete: " + deviceId);
                controller.batteryDrawables[controller.idleIconIndex] = controller.pictureManager
                        .getResourceDrawableBitmapDrawable(controller.pendingName + "_1", "fc_"
                                + controller.pendingName + "_1_tws_hs_ok" + ".webp");
                // The connecting and connected slots reuse the idle image, since the static set
                // has no separate per-earbud pictures.
                controller.batteryDrawables[controller.connectingIconIndex] =
                        controller.batteryDrawables[controller.idleIconIndex];
                controller.batteryDrawables[controller.connectedIconIndex] =
                        controller.batteryDrawables[controller.idleIconIndex];
                controller.batteryDrawables[controller.findIconIndex] =
                        controller.pictureManager.getResourceDrawableBitmapDrawable(controller.pendingName
                                + "_1", "fc_" + controller.pendingName + "_1" + "_tws_hs_find"
                                + ".webp");
                controller.defaultDrawable = controller.pictureManager.getResourceDrawableBitmapDrawable(
                        controller.pendingName + "_1", "fc_" + controller.pendingName + "_1" +
                                "_tws_box" + ".webp");
                // Without the idle image or the box image, only an error is logged and no refresh
                // is queued.
                if (controller.batteryDrawables[controller.idleIconIndex] == null || controller
                        .defaultDrawable == null) {
                    Log.e("MiuiFastConnectController", "Download Static Complete error ");
                } else {
                    // The current state chooses the refresh message: 1→1, 2→4, 3→2, 4→3, 5→7. Any
                    // other state queues nothing.
                    if (controller.currentState == 1) {
                        controller.sendMessageDelayed(1, 0, 0L);
                    } else if (controller.currentState == 2) {
                        controller.sendMessageDelayed(4, 0, 0L);
                    } else if (controller.currentState == 3) {
                        controller.sendMessageDelayed(2, 0, 0L);
                    } else if (controller.currentState == 4) {
                        controller.sendMessageDelayed(3, 0, 0L);
                    } else if (controller.currentState == 5) {
                        controller.sendMessageDelayed(7, 0, 0L);
                    }
                }
            } else if (deviceId != null && deviceId.equals(controller.pendingName)) {
                if (controller.resourceRecord.staticSupport) {
                    if (controller.loadDynamicPicture(deviceId)) {
                        Log.d("MiuiFastConnectController", "Download Dynamic Picture Complete: " +
                                deviceId);
                        // File names here come from the resource record's device id and picture
                        // suffix rather than the pending name: "fc_" + id + "_hs_ok" + suffix, and
                        // likewise "_hs_disc_l", "_hs_disc_r" and "_box".
                        controller.batteryDrawables[controller.idleIconIndex] = controller
                                .pictureManager.getResourceDrawableBitmapDrawable(controller.resourceRecord.deviceId,
                                        "fc_" + controller.resourceRecord.deviceId + "_hs_ok" +
                                                controller.resourceRecord.pictureSuffix);
                        controller.batteryDrawables[controller.connectingIconIndex] = controller
                                .pictureManager.getResourceDrawableBitmapDrawable(controller.resourceRecord.deviceId,
                                        "fc_" + controller.resourceRecord.deviceId + "_hs_disc_l" +
                                                controller.resourceRecord.pictureSuffix);
                        controller.batteryDrawables[controller.connectedIconIndex] = controller
                                .pictureManager.getResourceDrawableBitmapDrawable(controller.resourceRecord.deviceId,
                                        "fc_" + controller.resourceRecord.deviceId + "_hs_disc_r"
                                                + controller.resourceRecord.pictureSuffix);
                        // The dynamic set has no find picture, so that slot is cleared.
                        controller.batteryDrawables[controller.findIconIndex] =
                                null;
                        controller.defaultDrawable = controller.pictureManager
                                .getResourceDrawableBitmapDrawable(controller.resourceRecord.deviceId,
                                        "fc_" + controller.resourceRecord.deviceId +
                                                "_box" + controller.resourceRecord.pictureSuffix);
                        if (controller.batteryDrawables[controller.idleIconIndex] == null ||
                                controller.defaultDrawable == null) {
                            Log.e("MiuiFastConnectController", "Download Dynamic Picture Complete" +
                                    " error ");
                        } else {
                            if (controller.currentState == 1) {
                                // Unlike the static path, state 1 passes 2 as the message
                                // argument.
                                controller.sendMessageDelayed(1, 2, 0L);
                            } else if (controller.currentState == 2) {
                                controller.sendMessageDelayed(4, 0, 0L);
                            } else if (controller.currentState == 3) {
                                controller.sendMessageDelayed(2, 0, 0L);
                            } else if (controller.currentState == 4) {
                                controller.sendMessageDelayed(3, 0, 0L);
                            } else if (controller.currentState == 5) {
                                controller.sendMessageDelayed(7, 0, 0L);
                            }
                        }
                    }
                }
            }
        }
    }
}
