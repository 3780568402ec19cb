/*
 * Runs the update flow as a state machine on the given looper, keyed by msg.what. Callbacks and
 * the file reader post numbered messages, and this handler updates the dialog's button and title
 * and calls the controller's next step. Message 7 leads to the offset query, 8 to the inquiry or
 * the status check, and 2 to target info and the update start. Message 4 marks success, 5 failure,
 * 3 download failure, 9 sync, and 1 and 6 progress.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

class FirmwareUpdateHandler extends Handler {

	final FirmwareUpdateController2 controller;

	FirmwareUpdateHandler(FirmwareUpdateController2 controller, Looper looper) {
		super(looper);
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// In silent mode the dialog check is skipped, so each case below returns or skips its UI
		// work before calling getPositiveButton when silent.
		if (!controller.isSilent()) {
			if (controller.getDialog() == null ||
					controller.getDialog().getButton(
							DialogInterface.BUTTON_POSITIVE) == null) {
				Log.e("FirmwareUpdateController",
						"mAlert or BUTTON_POSITIVE is null");
				return;
			}
			controller.setPositiveButton(controller.getDialog().getButton(
					DialogInterface.BUTTON_POSITIVE));
		}

		switch (msg.what) {
			case 1:
				if (controller.isSilent()) {
					return;
				}
				controller.getPositiveButton().setText(
						controller.getActivity().getResources().getString(
								R.string.headset_downloading) + "(" + msg.arg1 + "%)");
				break;
			case 2:
				if (!controller.isSilent()) {
					controller.getDialog().setCanceledOnTouchOutside(false);
					controller.getPositiveButton().setText(
							controller.getActivity().getResources().getString(
									R.string.headset_downloading_indicate));
					controller.getPositiveButton().setTag("updating");
				}
				// Requests target info with the flag true, then starts the OTA update, in that
				// order.
				controller.getTargetInfoFrom(controller.getDevice(), true);
				controller.startOtaUpdate();
				break;
			case 3:
				// The connection parameter update is requested even in silent mode, because it
				// comes before the silent return.
				controller.requestConnectionParamUpdate();
				if (controller.isSilent()) {
					return;
				}

				controller.getPositiveButton().setText(
						controller.getActivity().getResources().getString(
								R.string.headset_download_failed));
				controller.getPositiveButton().setTag("error");
				controller.getPositiveButton().setEnabled(true);

				break;
			case 6:
				if (controller.isSilent()) {
					return;
				}
				// The title is only rewritten when its text differs from the target string.
				if (controller.getTitleView() != null && !controller.getActivity().getResources().getString(
						R.string.headset_updating).equals(controller.getTitleView().getText())) {
					controller.getTitleView().setText(
							controller.getActivity().getResources().getString(R.string.headset_updating));
				}

				controller.getPositiveButton().setText(
						controller.getActivity().getResources().getString(
								R.string.headset_updating) + "(" + msg.obj + ")");
				break;
			case 7:
				// A null or empty firmware buffer ends the flow here, without a failure message.
				if (controller.getFirmwareData() != null && controller.getFirmwareData().length > 0) {
					//开始查询设备所需升级文件标识信息偏移。
					controller.getUpdateFileOffsetFrom(controller.getDevice());
				}

				break;
			case 8:
				int fileFlagLen = msg.arg1;
				int fileFlagOffset = msg.arg2;
				// A zero length and zero offset take the finish path: silent mode marks the mode
				// as exited and stops, otherwise the firmware status is requested. Any non-zero
				// value sends the inquiry with both values. msg.obj must be a BluetoothDeviceExt.
				if (fileFlagLen == 0 && fileFlagOffset == 0) {
					controller.requestConnectionParamUpdate();
					if (controller.isSilent()) {
						Log.d("FirmwareUpdateController", "silent upgrade send ota finished");
						controller.setModeExited(true);
						return;
					}
					controller.getFirmwareUpdateStatusFrom((BluetoothDeviceExt) msg.obj);
				} else {
					controller.requestInquireUpdateFrom((BluetoothDeviceExt) msg.obj, fileFlagLen, fileFlagOffset);
				}
				break;
			case 9:
				if (controller.isSilent()) {
					return;
				}
				controller.getPositiveButton().setText(
						controller.getActivity().getResources().getString(
								R.string.headset_device_sync));
				controller.getPositiveButton().setTag("sync");
				controller.getPositiveButton().setEnabled(false);
				break;
			case 4:
				if (controller.isSilent()) {
					return;
				}
				controller.getPositiveButton().setText(
						controller.getActivity().getResources().getString(
								R.string.headset_update_ok));
				controller.getPositiveButton().setTag("ok");
				controller.getPositiveButton().setEnabled(true);

				if (controller.getTitleView() != null && !controller.getActivity().getResources().getString(
						R.string.headset_finish_fw).equals(controller.getTitleView().getText())) {
					controller.getTitleView().setText(
							controller.getActivity().getResources().getString(R.string.headset_finish_fw));
				}
				break;
			case 5:
				if(!controller.isSilent()){
					// Only a failure whose obj is the string "timeout" shows the failure message;
					// other failure posts only update the button and title.
					if("timeout".equals(msg.obj)) {
						if (controller.getActivity() != null) {
							controller.showMessageFrom(controller.getActivity().getResources().getString(R.string.headset_update_failed));
						}
					}
				}
				// The finished flag is cleared in both modes, so a later connect event can request
				// target info again.
				controller.setFinished(false);
				if (controller.isSilent()) {
					Log.e("FirmwareUpdateController", "MSG_UPDATE_FAIL silent upgrade failed");
					// A silent failure notifies the headset service through the stored reference,
					// provided both the reference and the service are still present.
					if(controller.getServiceRef() != null){
						BluetoothHeadsetService headsetService = controller.getServiceRef().get();
						if(headsetService != null){
							headsetService.notifyEdrDevice(controller.getDevice());
						}
					}
					return;
				}
				controller.getPositiveButton().setText(
						controller.getActivity().getResources().getString(
								R.string.headset_finish_fw_failed));
				controller.getPositiveButton().setTag("error");
				controller.getPositiveButton().setEnabled(true);

				if (controller.getTitleView() != null && !controller.getActivity().getResources().getString(
						R.string.headset_update_failed).equals(controller.getTitleView().getText())) {
					controller.getTitleView().setText(
							controller.getActivity().getResources().getString(R.string.headset_update_failed));
				}
				break;
			default:
				break;
		}
	}
}
