/*
 * Handles the device's reply to the update-file offset query that message 7 starts. On status 0 it
 * reads the flag length and offset from the response and passes them on to sendInquireUpdateFrom.
 * Status 3 repeats the offset query. Other statuses and error codes post failure message 5 and,
 * unless silent, show a position-failed message.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetUpdateFileOffsetCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.UpdateFileOffsetResponse;

class UpdateFileOffsetCallback implements CommandCallback {

	final FirmwareUpdateController2 controller;

	UpdateFileOffsetCallback(FirmwareUpdateController2 controller) {
		this.controller = controller;
	}

	@Override
	public void onCommandResponse(BluetoothDeviceExt device, CommandBase command) {
		controller.logFrom(command.toString());

		GetUpdateFileOffsetCmd cmd = (GetUpdateFileOffsetCmd) command;

		if (cmd.getStatus() == 0) {
			// The response is cast to UpdateFileOffsetResponse, and both values are passed on
			// unchanged.
			int fileFlagLen = ((UpdateFileOffsetResponse) cmd.getResponse()).getUpdateFileFlagLen();
			int fileFlagOffset = ((UpdateFileOffsetResponse) cmd.getResponse()).getUpdateFileFlagOffset();

			// 发送查询升级条件指令。
			controller.sendInquireUpdateFrom(device, fileFlagLen, fileFlagOffset);
		} else if (command.getStatus() == 3) {
			// Status 3 sends the offset query again for the same device.
			controller.getUpdateFileOffsetFrom(device);
		} else {
			Log.e("FirmwareUpdateController", "获取设备所需升级文件标识信息偏移" + "取设备所需升级文件标识信息偏移失败");
			controller.getHandler().sendEmptyMessage(5);
			if (controller.isSilent()) {
				return;
			}
			controller.showMessageFrom(controller.getActivity().getResources().getString(R.string.headset_fw_file_position_failed));
		}
	}

	@Override
	public void onErrCode(BluetoothDeviceExt device, BaseError errCode) {
		Log.e("FirmwareUpdateController", errCode.getMessage());
		// Posting message 5 before the silent check means the failure is reported in both modes.
		controller.getHandler().sendEmptyMessage(5);
		if (controller.isSilent()) {
			return;
		}
		controller.showMessageFrom(controller.getActivity().getResources().getString(R.string.headset_fw_file_position_failed));
	}
}
