/*
 * Handles the target-info reply used to confirm the update's result. The raw data is logged, and a
 * missing response or missing raw data stops the handling there. When this callback was made
 * silent, it also stops after logging. Otherwise the device's version code is compared with the
 * controller's online version code: a match posts success message 4 and a mismatch posts failure
 * message 5, each followed by a message unless the controller is silent.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

class TargetInfoCallback implements CommandCallback {

	final FirmwareUpdateController2 controller;

	/**
	 * Set at construction and separate from controller.isSilent(); both are checked.
	 */
	final boolean silent;

	TargetInfoCallback(FirmwareUpdateController2 controller, boolean silent) {
		this.controller = controller;
		this.silent = silent;
	}

	@Override
	public void onCommandResponse(BluetoothDeviceExt device1, CommandBase command1) {
		GetTargetInfoCmd command = (GetTargetInfoCmd) command1;
		GetTargetInfoResponse resp =
				command
						.getResponse();
		if (resp != null && resp.getRawData() != null) {
			controller.logFrom("raw mData : "
					+ CHexConver.byte2HexStr(resp.getRawData(), resp.getRawData().length));
		} else {
			Log.e("FirmwareUpdateController", "读取升级是否需要重连标志位失败！");
			return;
		}

		if (silent) {
			return;
		}

		Log.d("FirmwareUpdateController",
				"GetTargetInfo VersionCode=" + controller.getOnlineVersionCode() + " " +
						resp.getVersionCode() + " Version=" + controller.getOnlineVersion() + " " +
						resp.getVersionName());

		if (controller.getOnlineVersionCode() == resp.getVersionCode()) {
			// Removing queued message 5, such as the one posted 200 ms after a disconnect, lets a
			// matching version win over a pending failure.
			controller.getHandler().removeMessages(5);

			controller.getHandler().sendEmptyMessage(4);

			if (controller.isSilent()) {
				return;
			}

			controller.showMessageFrom(controller.getActivity().getResources()
					.getString(R.string.headset_finish_fw));
		} else {
			controller.getHandler().sendEmptyMessage(5);

			if (controller.isSilent()) {
				return;
			}

			controller.showMessageFrom(controller.getActivity().getResources().getString(R.string.headset_update_failed));
		}
	}

	@Override
	public void onErrCode(BluetoothDeviceExt device, BaseError errCode) {
		// Errors are only logged; nothing is posted to the handler.
		Log.e("FirmwareUpdateController", "-onErrCode- err : " + errCode);
		Log.e("FirmwareUpdateController", "读取升级是否需要重连标志位失败！");
	}
}
