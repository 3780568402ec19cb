/*
 * Reads the whole OTA file at the controller's path into a new byte array held by the controller,
 * then posts message 7, after which the handler starts the offset query. On an IOException it logs
 * the failure and, unless the update is silent, shows a read-failed message; the stream is closed
 * in the finally block either way.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class FirmwareReadThread extends Thread {

	final FirmwareUpdateController2 controller;

	FirmwareReadThread(FirmwareUpdateController2 controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void run() {
		InputStream in = null;
		try {
			in = new FileInputStream(controller.getOtaFilePath());
			// The buffer is sized from available() and filled by a single read call; the length
			// logged afterwards is the array's length.
			controller.setFirmwareData(new byte[in.available()]);
			in.read(controller.getFirmwareData());

			if (controller.getHandler() != null) {
				controller.getHandler().sendMessage(
						controller.getHandler().obtainMessage(7));
			}
			controller.logFrom("read bfu:"
					+ CHexConver.byte2HexStr(controller.getFirmwareData(), 30)
					+ "length: " + controller.getFirmwareData().length);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("FirmwareUpdateController", "升级文件读取失败");
			if (controller.isSilent()) {
				return;
			}
			controller.showMessageFrom(controller.getActivity().getResources()
					.getString(R.string.headset_fw_file_readfailed));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
