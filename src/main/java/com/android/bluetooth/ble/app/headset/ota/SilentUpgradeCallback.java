/*
 * Turns the headset's answer into the next step. Success calls startUpgrade on the controller,
 * while busy replies and SDK errors post code 5, which in silent mode clears the finished flag and
 * notifies the headset service about the device.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

/**
 * Reply to the silent-upgrade request. Status 0 starts the upgrade and 3 (busy) fails it. Any
 * other status posts nothing.
 */
class SilentUpgradeCallback implements CommandCallback {

	final FirmwareUpdateController2 controller;

	SilentUpgradeCallback(FirmwareUpdateController2 controller) {
		this.controller = controller;
	}

	@Override
	public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
		if (commandBase.getStatus() == 0) {
			Log.d("FirmwareUpdateController", "headset reply success. start silent download");
			controller.startUpgrade();
		} else if (commandBase.getStatus() == 3) {
			Log.d("FirmwareUpdateController", "headset reply busy, stop silent upgrade");
			// With no handler, a busy reply ends at the log and nothing fails the update.
			if (controller.getHandler() != null) {
				controller.getHandler().sendEmptyMessage(5);
			}
		}
	}

	@Override
	public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
		// SDK errors take the same code 5 path as a busy reply, and with the same null check.
		Log.d("FirmwareUpdateController", "setDeviceConfig failed " + baseError + " stop silent upgrade");
		if (controller.getHandler() != null) {
			controller.getHandler().sendEmptyMessage(5);
		}
	}
}
