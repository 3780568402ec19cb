/*
 * Turns integer message codes into steps of a headset fast connect dialog and of its audio share
 * variant, reading and writing the shared fields of one BaseFastConnectController. Branches update
 * the controller's views, write secure settings, call its remote service proxy, pass an action
 * string to onAudioShareFail, and queue follow-up codes through the controller. Codes 4 and 14
 * queue a status check (code 9). Code 9 leads to the failure code 3 when neither the current nor
 * the peer device is connected and the controller state is 2 or 3. Code 12 starts audio share and
 * queues code 16, which code 13 removes under the controller's lock.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.bluetooth.ble.BleUtils;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfileManager;

/**
 * Extends Handler so codes can carry arg1 and arg2; many branches touch the controller's views, so
 * the Looper this handler runs on needs to be the thread that owns those views.
 */
class FastConnectHandler extends Handler {

    /**
     * Every branch reads and writes this controller's fields directly, including currentState and
     * isPluginFlag.
     */
    final BaseFastConnectController controller;

    /**
     * The implicit Handler() super constructor binds to the calling thread's Looper, so this must
     * be constructed on a thread that has one.
     */
    FastConnectHandler(BaseFastConnectController fastConnectController) {
        this.controller = fastConnectController;
    }

    @Override
    public void handleMessage(Message message) {
        Log.d("MiuiFastConnectController", "handleMessage: what: " + message.what + ", msg.arg1: " + message.arg1 + ", msg.arg2: " + message.arg2);
        int what = message.what;
        // Code 16: audio share was not confirmed in time. Nothing happens when the secure audio
        // share state setting reads 1; otherwise the device is unpaired and the share failure view
        // is shown.
        if (what == 16) {
            if (Settings.Secure.getInt(this.controller.activity.getContentResolver(), "miui_current_audio_share_state", 0) != 1) {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                // A null adapter leaves the device extra null, and the broadcast is still sent.
                BluetoothDevice remoteDevice = defaultAdapter != null ? defaultAdapter.getRemoteDevice(this.controller.headsetInfo.getCurrentAddress()) : null;
                // The broadcast goes only to the settings package and carries the device and the
                // current time in milliseconds.
                Intent intent = new Intent("com.android.settings.UNPAIR_DEVICE");
                intent.putExtra("android.bluetooth.device.extra.DEVICE", remoteDevice);
                intent.putExtra("CURRENT_TIME", System.currentTimeMillis());
                intent.setPackage("com.android.settings");
                this.controller.activity.sendBroadcast(intent);
                this.controller.modifyViewAudioShare(this.controller.audioShareView, 10, this.controller.activity.getString(this.controller.audioShareFailResId, this.controller.deviceName));
                this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_FAIL");
            }
        } else if (what != 15) {
            if (what != 14) {
                if (what == 13) {
                    // Under the controller's lock, drops any pending code 16 so the unpair branch
                    // can no longer run after code 13 arrives; mainHandler may be null, hence the
                    // check.
                    synchronized (this.controller.lock) {
                        if (this.controller.mainHandler != null && this.controller.mainHandler.hasMessages(16)) {
                            this.controller.mainHandler.removeMessages(16);
                        }
                    }
                    // Clears the current and peer addresses that code 11 stored in this setting.
                    Settings.Secure.putString(this.controller.activity.getContentResolver(), "miui_device_enable_audio_share", "");
                    this.controller.modifyViewAudioShare(this.controller.audioShareView, 9, this.controller.activity.getString(this.controller.connectTitleResId, this.controller.deviceName));
                    this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_DIALOG");
                } else if (what == 12) {
                    // Queues code 16 with 10000 before enabling audio share; unless code 13
                    // removes it from mainHandler first, the code 16 branch unpairs the device and
                    // shows failure view 10.
                    this.controller.sendMessage(16, 0, 0, null, 10000, true);
                    this.controller.enableAudioShare();
                } else if (what != 11) {
                    switch (what) {
                        // Code 1 is applied only while currentState is 1; arg1 becomes
                        // modifyView's third argument.
                        case 1:
                            if (1 == this.controller.currentState) {
                                this.controller.modifyView(this.controller.dialogView, 1, message.arg1, null);
                                return;
                            }
                            return;
                        // Code 2, connect success. In plugin mode the dialog view is not updated.
                        // In both modes code 9 is queued with 1000 and currentState is set to 3,
                        // which code 9 and code 3 both treat as a state that keeps checking.
                        case 2:
                            if (!this.controller.isPluginFlag) {
                                Log.d("MiuiFastConnectController", "connect successs!");
                                this.controller.updateView(message, true);
                                this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECT_SUCCESS");
                            }
                            this.controller.sendMessage(9, 0, 0, null, 1000, true);
                            if (this.controller.currentState != 3) {
                                this.controller.currentState = 3;
                                return;
                            }
                            return;
                        case 3:
                            // Code 3, connect failure. If a code 9 is still pending, states 2 and
                            // 3 queue code 9 again (with 5000 and 1000) and stop here, so the
                            // failure waits for that check; any other state removes the pending
                            // check and continues.
                            if (this.controller.mainHandler.hasMessages(9)) {
                                int state = this.controller.currentState;
                                if (state == 2) {
                                    this.controller.sendMessage(9, 0, 0, null, 5000, true);
                                    return;
                                } else if (state == 3) {
                                    this.controller.sendMessage(9, 0, 0, null, 1000, true);
                                    return;
                                } else {
                                    this.controller.mainHandler.removeMessages(9);
                                }
                            }
                            if (!this.controller.isPluginFlag) {
                                // Non-plugin failure: shows the failure text and reveals the
                                // button row with only the negative button, relabelled as retry
                                // and wired to ScanToggleClickListener; without a dialog view the
                                // activity is finished instead.
                                if (this.controller.dialogView != null) {
                                    this.controller.modifyView(this.controller.dialogView, 4, -1, this.controller.activity.getString(this.controller.stateTextResId, this.controller.deviceName));
                                    this.controller.buttonContainer.setVisibility(View.VISIBLE);
                                    this.controller.dialog.getButton(this.controller.positiveButtonId).setVisibility(View.GONE);
                                    this.controller.dialog.getButton(this.controller.negativeButtonId).setVisibility(View.VISIBLE);
                                    this.controller.dialog.getButton(this.controller.negativeButtonId).setText(R.string.fast_connect_device_connect_retry);
                                    this.controller.dialog.getButton(this.controller.negativeButtonId).setOnClickListener(new ScanToggleClickListener(this));
                                } else {
                                    Log.e("MiuiFastConnectController", "get view error");
                                    this.controller.activity.finish();
                                }
                            } else {
                                // Plugin failure: clears the stored audio share addresses, moves
                                // to state 4 and shows audio share failure view 10.
                                Settings.Secure.putString(this.controller.activity.getContentResolver(), "miui_device_enable_audio_share", "");
                                if (this.controller.currentState != 4) {
                                    this.controller.currentState = 4;
                                }
                                this.controller.modifyViewAudioShare(this.controller.audioShareView, 10, this.controller.activity.getString(this.controller.audioShareFailResId, this.controller.deviceName));
                            }
                            // Any exception in this LE audio check is printed and swallowed, so
                            // the failure action after the block is still reported.
                            try {
                                boolean isTbsProfileEnabled = LocalBluetoothProfileManager.isTbsProfileEnabled();
                                BluetoothDevice bluetoothDevice = this.controller.headsetInfo.getBluetoothDevice();
                                LocalBluetoothManager localBluetoothManager = LocalBluetoothManager.getInstance(this.controller.activity.getApplicationContext(), null);
                                CachedBluetoothDevice cachedDevice = null;
                                if (bluetoothDevice != null && localBluetoothManager != null) {
                                    cachedDevice = localBluetoothManager.getCachedDeviceManager().findDevice(bluetoothDevice);
                                }
                                boolean isDualModeDevice;
                                boolean isLeAudioOn;
                                // LE audio counts as on only when the cached device's status
                                // equals BleUtils' on value for this device; without a cached
                                // device both flags are false and the dialog stays open.
                                if (cachedDevice != null) {
                                    isDualModeDevice = cachedDevice.isDualModeDevice();
                                    isLeAudioOn = cachedDevice.getLeAudioStatus() == BleUtils.getLeAudioStateOn(bluetoothDevice);
                                } else {
                                    isDualModeDevice = false;
                                    isLeAudioOn = false;
                                }
                                // oldState is read after the plugin branch above has already set
                                // 4, so on that path no toast appears and the dialog is only
                                // dismissed.
                                int oldState = this.controller.currentState;
                                Log.d("MiuiFastConnectController", "oldState = " + oldState + " newSate = " + this.controller.currentState);
                                if (isTbsProfileEnabled && isDualModeDevice && isLeAudioOn) {
                                    if (oldState != 4) {
                                        // A duration of 1 is Toast.LENGTH_LONG.
                                        Toast.makeText(this.controller.activity, BaseFastConnectController.getConnectionFailResId(this.controller), 1).show();
                                    }
                                    this.controller.dialog.hide();
                                    this.controller.dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECT_FAIL");
                            return;
                        case 4:
                            // Code 4, connecting. Non-plugin: shows the connecting view, hides the
                            // buttons and queues the code 9 status check with 15000. Plugin:
                            // defers to code 14, which does the same for the audio share view.
                            if (!this.controller.isPluginFlag) {
                                this.controller.modifyView(this.controller.dialogView, 2, -1, this.controller.deviceName);
                                if (this.controller.buttonContainer != null) {
                                    this.controller.buttonContainer.setVisibility(View.GONE);
                                }
                                this.controller.sendMessage(9, 0, 0, null, 15000, true);
                                this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECTING_DIALOG");
                                return;
                            }
                            this.controller.sendMessageDelayed(14, 0, 0);
                            return;
                        case 5:
                            // Code 5: asks the bound service to pair and connect the current
                            // address; arg1 and arg2 are flags, nonzero meaning true. A missing
                            // proxy or a RemoteException finishes the activity.
                            if (this.controller.serviceProxy != null) {
                                try {
                                    this.controller.serviceProxy.startPairAndConnect(this.controller.headsetInfo.getCurrentAddress(), message.arg1 != 0, message.arg2 != 0);
                                    return;
                                } catch (RemoteException e) {
                                    Log.e("MiuiFastConnectController", "RemoteException: " + e);
                                    this.controller.activity.finish();
                                    return;
                                }
                            } else {
                                Log.e("MiuiFastConnectController", "Bind service timeout");
                                this.controller.activity.finish();
                                return;
                            }
                        case 6:
                            // Code 6: reports the dismissal, then finishes the activity.
                            this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_DIALOG_DISMISS");
                            this.controller.activity.finish();
                            return;
                        case 7:
                            int resetArg;
                            // Code 7, reset dialog: arg1 is forwarded only when static support or
                            // dynamic pictures are on; otherwise modifyView gets -1.
                            if (!this.controller.resourceRecord.staticSupport && !this.controller.isDynamicPicture) {
                                resetArg = -1;
                            } else {
                                resetArg = message.arg1;
                            }
                            this.controller.modifyView(this.controller.dialogView, 5, resetArg, this.controller.deviceName);
                            if (this.controller.buttonContainer != null) {
                                this.controller.buttonContainer.setVisibility(View.GONE);
                            }
                            this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_RESET_DIALOG");
                            return;
                        case 8:
                            // Code 8: forwards whether the activity is in front (arg1 nonzero),
                            // with the same null proxy and RemoteException handling as code 5.
                            if (this.controller.serviceProxy != null) {
                                try {
                                    this.controller.serviceProxy.notifyActivityIsFront(message.arg1 != 0);
                                    return;
                                } catch (RemoteException e) {
                                    Log.e("MiuiFastConnectController", "RemoteException: " + e);
                                    this.controller.activity.finish();
                                    return;
                                }
                            } else {
                                Log.e("MiuiFastConnectController", "Bind service timeout");
                                this.controller.activity.finish();
                                return;
                            }
                        case 9:
                            // Code 9, status check. In split and paired mode the current state is
                            // first rebuilt from the side flags (2 if either side is connected,
                            // else 0), so the test below sees that value.
                            if (this.controller.isSplitMode && this.controller.isPairedMode) {
                                int connectState;
                                if (this.controller.headsetInfo.isLeftConnected() || this.controller.headsetInfo.isRightConnected()) {
                                    connectState = 2;
                                } else {
                                    connectState = 0;
                                }
                                this.controller.headsetInfo.setCurrentState(connectState);
                            }
                            // Any connected side ends the check; otherwise a controller state of 2
                            // or 3 becomes failure code 3, and other states do nothing.
                            if (this.controller.headsetInfo.isCurrentConnected() || this.controller.headsetInfo.isPeerConnected()) {
                                return;
                            }
                            int state = this.controller.currentState;
                            if (state == 2 || state == 3) {
                                this.controller.sendMessageDelayed(3, 0, 0);
                                return;
                            }
                            return;
                        case 10:
                            // Code 10: asks the proxy to sync cloud resources for pendingName with
                            // arg1; static support first adds a request for the suffixed name.
                            // Without a proxy nothing happens, and a RemoteException is only
                            // printed.
                            if (this.controller.serviceProxy != null) {
                                try {
                                    if (this.controller.resourceRecord.staticSupport) {
                                        this.controller.serviceProxy.syncCloudResourceByDeviceId(BluetoothUtil.addSuffix(this.controller.pendingName), message.arg1);
                                    }
                                    this.controller.serviceProxy.syncCloudResourceByDeviceId(this.controller.pendingName, message.arg1);
                                    return;
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            } else {
                                return;
                            }
                        default:
                            return;
                    }
                } else {
                    // Code 11: enters plugin mode and stores the current and peer addresses, comma
                    // separated, in the enable audio share setting; code 13 and the plugin failure
                    // path clear it.
                    this.controller.isPluginFlag = true;
                    Settings.Secure.putString(this.controller.activity.getContentResolver(), "miui_device_enable_audio_share", this.controller.headsetInfo.getCurrentAddress() + "," + this.controller.headsetInfo.getPeerAddress());
                }
            } else {
                // Code 14, audio share connecting: state 2, connecting view 8, and the code 9
                // status check queued with 15000.
                if (this.controller.currentState != 2) {
                    this.controller.currentState = 2;
                }
                this.controller.modifyViewAudioShare(this.controller.audioShareView, 8, this.controller.deviceName);
                this.controller.sendMessage(9, 0, 0, null, 15000, true);
                this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_CONNECTING_DIALOG");
            }
        } else {
            // Code 15: shows audio share reset view 7 and reports its action.
            this.controller.modifyViewAudioShare(this.controller.audioShareView, 7, this.controller.deviceName);
            this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_RESET_DIALOG");
        }
    }
}
