/*
 * Handles the device's answer to the can-update inquiry that was sent with a file flag length and
 * offset. Status 0 with a can-update flag of 0, 3 or 35 enters update mode and resets the
 * controller's start time. Other flags post failure message 5 and, unless silent, show the reason.
 * Status 3 resends the same inquiry, and any other status or an error code posts message 5 and
 * shows a check-failed message.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.InquireUpdateCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.InquireUpdateResponse;

class InquireUpdateCallback implements CommandCallback {

	final FirmwareUpdateController2 controller;
	/**
	 * Length and offset are kept only so that a status 3 reply can repeat the inquiry with the
	 * same arguments.
	 */
	final int fileFlagLen;
	final int fileFlagOffset;

	InquireUpdateCallback(FirmwareUpdateController2 controller, int fileFlagLen, int fileFlagOffset) {
		this.controller = controller;
		this.fileFlagLen = fileFlagLen;
		this.fileFlagOffset = fileFlagOffset;
	}

	@Override
	public void onCommandResponse(BluetoothDeviceExt device, CommandBase command) {
		controller.logFrom("-checkInquireUpdateCmd- > " + command.toString());
		if (command.getStatus() == 0) {
			InquireUpdateCmd cmd = (InquireUpdateCmd) command;

			InquireUpdateResponse response = cmd.getResponse();

			if (cmd.getResponse().getCanUpdateFlag() == 0
					|| cmd.getResponse().getCanUpdateFlag() == 3
					|| cmd.getResponse().getCanUpdateFlag() == 35) {
				// backupFlag is 1 only for flag 3, and is used only in the log line.
				int backupFlag = cmd.getResponse().getCanUpdateFlag() == 3 ? 1 : 0;
				controller.logFrom("-checkInquireUpdateCmd- >>>>> enterUpdateMode, backupFlag: " + backupFlag);
				//发送请求OTA。
				controller.enterUpdateModeFrom(device);
				// The start time is reset after entering update mode; DeviceEventListener measures
				// its scan and reconnection times from this value.
				controller.setStartTime(System.currentTimeMillis());
			} else {
				// Failure is posted before the reason is chosen, so silent mode, which returns
				// early, still reports it.
				controller.getHandler().sendEmptyMessage(5);
				if (response.getCanUpdateFlag() == 1) {
					Log.e("FirmwareUpdateController", "设备电量低，不可升级");
					if (controller.isSilent()) {
						return;
					}
					controller.showMessageFrom(controller.getActivity().getResources().getString(R.string.headset_battery_fw_failed));
				} else if (response.getCanUpdateFlag() == 2) {
					Log.e("FirmwareUpdateController", "升级固件信息错误，设备不可升级");
					if (controller.isSilent()) {
						return;
					}
					controller.showMessageFrom(controller.getActivity().getResources().getString(R.string.headset_fw_error_failed));
				} else {
					// Flags other than 0, 1, 2, 3 and 35 get their text from getErrorMessageFrom,
					// called with the flag and 226.
					String msg = controller.getErrorMessageFrom(response.getCanUpdateFlag(),
							226);
					Log.e("FirmwareUpdateController", "不可升级 flag=" + response.getCanUpdateFlag() + "msg: " + msg);
					if (controller.isSilent()) {
						return;
					}
					controller.showMessageFrom(msg);
				}
				controller.getHandler().sendEmptyMessage(5);
			}
		} else if (command.getStatus() == 3) {
			// A status 3 reply sends the inquiry again to the same device, with the stored length
			// and offset.
			controller.sendInquireUpdateFrom(device, fileFlagLen, fileFlagOffset);
		} else {
			Log.e("FirmwareUpdateController", "查询设备是否可升级失败");
			controller.getHandler().sendEmptyMessage(5);
			if (controller.isSilent()) {
				return;
			}
			controller.showMessageFrom(controller.getActivity().getResources().getString(R.string.headset_device_check_failed));
		}
	}

	@Override
	public void onErrCode(BluetoothDeviceExt device, BaseError errCode) {
		Log.e("FirmwareUpdateController", errCode.toString());
		// The failure is posted before the silent check, so both modes report it.
		controller.getHandler().sendEmptyMessage(5);
		if (controller.isSilent()) {
			return;
		}
		controller.showMessageFrom(controller.getActivity().getResources().getString(R.string.headset_device_check_failed));
	}
}
