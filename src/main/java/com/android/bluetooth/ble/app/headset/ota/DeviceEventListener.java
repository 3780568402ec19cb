/*
 * Watches connection, discovery and error events during reconnection after an update, acting only
 * for the device whose resolved address equals the controller's device address. When that device
 * connects, it requests target info once if a link is up, or asks the engine to connect again, and
 * logs timings measured from the controller's start time. A disconnect during a silent update, or
 * while the button is tagged "updating", posts failure message 5 after 200 ms, and errors post it
 * at once. The other callbacks are empty.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

class DeviceEventListener implements IBluetoothEventListener {

	final FirmwareUpdateController2 controller;

	DeviceEventListener(FirmwareUpdateController2 controller) {
		this.controller = controller;
		// Starting at 0 means that a connect event with no earlier discovery logs a connection
		// time equal to the total time.
		discoveryDuration = 0;
	}

	/**
	 * Milliseconds from the controller's start time to discovery of the target device. onDiscovery
	 * writes it and onConnection reads it to split the total reconnection time into scan and
	 * connect parts.
	 */
	private int discoveryDuration;

	@Override
	public void onConnection(BluetoothDeviceExt device, int status) {
		Log.e("FirmwareUpdateController", "---------onConnection-------------  " + device + "\tstatus=" + status);
		// Only status 4 for the matching, non-null device enters this branch; status 0 takes the
		// disconnect branch, and other statuses do nothing.
		if (status == 4
				&& device != null
				&& controller.resolveAddress(device).equals(controller.getDeviceAddress())) {

			BluetoothDeviceInfo curbean = controller.getEngine().getConnectDeviceManager().getBluetoothDeviceInfo(device);
			if (curbean != null &&
					(curbean.getSppStatus() == 4 ||
							curbean.getBleStatus() == 4
							|| curbean.getBleStatus() == 2)) {
				// The finished flag works as a one-shot guard: it is cleared before
				// getTargetInfoFrom, so repeated connect events do not request target info again
				// until the flag is set back to true.
				if (controller.isFinished()) {
					controller.setFinished(false);
					controller.getTargetInfoFrom(device, false);
				}
			} else if (curbean != null) {
				//自动连接
				controller.getEngine().connect(device);
			}

			// Example: start time 10000 ms and discovery at 12500 gives discoveryDuration 2500; a
			// connect at 14000 gives totalTime 4000, logged as 1500 ms of connection and 4000 ms
			// in total.
			int totalTime = (int) (System.currentTimeMillis() - controller.getStartTime());
			Log.e("FirmwareUpdateController", "---------回连连接耗时： -------------  " + (totalTime - discoveryDuration));
			Log.e("FirmwareUpdateController", "---------回连总耗时： -------------  " + totalTime);
		} else if (status == 0) {
			if (controller.isSilent()) {
				Log.e("FirmwareUpdateController", "device disconnect when silent updating!!");
				// Silent updates have no dialog, so this branch returns before touching the
				// button.
				controller.getHandler().sendEmptyMessageDelayed(5, 200L);
				return;
			}
			// Stores the current positive button on the controller so that this tag check and
			// later handler code use the same button.
			controller.setPositiveButton(controller
					.getDialog()
					.getButton(DialogInterface.BUTTON_POSITIVE));
			if ("updating".equals(controller.getPositiveButton().getTag())) {
				Log.e("FirmwareUpdateController", "device disconnect when updating!");
				controller.getHandler().sendEmptyMessageDelayed(5, 200L);
			}
		}
	}

	@Override
	public void onBleStatus(BluetoothDeviceExt device, int status) {
	}

	@Override
	public void onSppStatus(BluetoothDeviceExt device, int status) {
	}

	@Override
	public void onA2dpStatus(BluetoothDeviceExt device, int status) {
	}

	@Override
	public void onHfpStatus(BluetoothDeviceExt device, int status) {
	}

	@Override
	public void onSystemA2dpStatus(BluetoothDevice systemDevice,
								   int bluetoothProfile) {
	}

	@Override
	public void onSystemHfpStatus(BluetoothDevice systemDevice,
								  int bluetoothProfile) {
	}

	@Override
	public void onPowerMode(BluetoothDeviceExt device, int mode) {
	}

	@Override
	public void onDeviceData(BluetoothDeviceExt device, byte[] data) {
	}

	@Override
	public void onDeviceCommand(BluetoothDeviceExt device, CommandBase command) {
	}

	@Override
	public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] data) {
	}

	@Override
	public void onDiscovery(BluetoothDeviceExt device) {
		Log.e("FirmwareUpdateController", "---------onDiscovery-------------  " + device);
		if (device != null && controller.resolveAddress(device).equals(controller.getDeviceAddress())) {
			discoveryDuration = (int) (System.currentTimeMillis() - controller.getStartTime());
			Log.e("FirmwareUpdateController", "---------回连扫描耗时： -------------  " + discoveryDuration);
		}
	}

	@Override
	public void onDiscoveryStatus(boolean discovering, boolean scan) {
	}

	@Override
	public void onBondStatus(BluetoothDeviceExt device, int bondState) {
	}

	@Override
	public void onActiveDeviceChanged(BluetoothDevice selectdevice) {
	}

	@Override
	public void onAdapterStatus(boolean enable, boolean ble) {
	}

	@Override
	public void onError(BluetoothDeviceExt device, BaseError error) {
		Log.e("FirmwareUpdateController", "IBluetoothEventListener onError: " + error.getMessage());
		// The null check lets an error that arrives before the handler exists be logged without
		// posting.
		if (controller.getHandler() != null) {
			controller.getHandler().sendEmptyMessage(5);
		}
	}
}
