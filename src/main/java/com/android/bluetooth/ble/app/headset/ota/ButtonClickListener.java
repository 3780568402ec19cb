/*
 * Moves the dialog's positive button through its tag states. A press while the button is tagged
 * "default" relabels it as downloading, tags it "downloading" and disables it so it cannot be
 * pressed again. A press while it is tagged "ok" or "error" closes the activity, and any other tag
 * is ignored.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

class ButtonClickListener implements View.OnClickListener {

	final FirmwareUpdateController2 controller;

	ButtonClickListener(FirmwareUpdateController2 controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		if ("default".equals(controller
				.getDialog().getButton(
						DialogInterface.BUTTON_POSITIVE).getTag())) {

			controller
					.getDialog()
					.getButton(
							DialogInterface.BUTTON_POSITIVE).setText(
									controller.getActivity().getResources().getString(
											R.string.headset_downloading) + "...");
			controller
					.getDialog()
					.getButton(
							DialogInterface.BUTTON_POSITIVE).setTag("downloading");
			controller
					.getDialog()
					.getButton(
							DialogInterface.BUTTON_POSITIVE).setEnabled(false);

			// With no file path set, the handler gets message 2, which starts the OTA update
			// straight away; with a path set, a download starts first.
			if (TextUtils.isEmpty(controller.getFilePath())) {
				controller.getHandler()
						.sendEmptyMessage(2);
			} else {
				controller.startDownloadFrom();
			}
		} else if ("ok".equals(controller
				.getDialog()
				.getButton(
						DialogInterface.BUTTON_POSITIVE).getTag())
				|| "error".equals(controller
				.getDialog()
				.getButton(
						DialogInterface.BUTTON_POSITIVE).getTag())) {
			controller.getActivity().finish();
		}
	}
}
