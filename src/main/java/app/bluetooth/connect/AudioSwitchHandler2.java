/*
 * Runs on the looper supplied at construction and turns each message code into one call on the
 * core manager, which is held weakly so that queued messages cannot keep it alive. The payload
 * type depends on the code: a Bluetooth device, an Intent, a headset info object, an address
 * string, a boxed integer, or the two int arguments of a playback event. Any exception in a
 * branch, including a failed cast of the payload, is caught and printed so the looper keeps
 * running.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class AudioSwitchHandler2 extends Handler
{
	private WeakReference managerRef;

	public AudioSwitchHandler2(Looper looper, AudioSwitchCoreManager audioSwitchManager) {
		super(looper);
		this.managerRef = new WeakReference(audioSwitchManager);
	}

	@Override
	public void handleMessage(Message message) {
		int i = message.what;
		Log.d("MiuiAudioSwitchCoreManager", "receive msg = " + i);
		try {
			if (i == 110) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					BluetoothDevice bluetoothDevice = (BluetoothDevice) message.obj;
					AudioSwitchCoreManager.callSendLoginDeviceInfo((AudioSwitchCoreManager) this.managerRef.get(), bluetoothDevice);
				}
			} else if (i == 106) {
				// Unlike the other branches, the payload is cast before the reference check, and
				// the connect call also requires the manager's connect manager to be non-null; the
				// profile value 1 is passed as it stands.
				BluetoothDevice bluetoothDevice2 = (BluetoothDevice) message.obj;
				if (!(this.managerRef == null || this.managerRef.get() == null || AudioSwitchCoreManager.getConnectManager((AudioSwitchCoreManager) this.managerRef.get()) == null)) {
					AudioSwitchCoreManager.getConnectManager((AudioSwitchCoreManager) this.managerRef.get()).connectProfile(1, bluetoothDevice2);
				}
			} else if (i == 100) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					AudioSwitchCoreManager.callInitComponents((AudioSwitchCoreManager) this.managerRef.get());
				}
			} else if (i == 108) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					AudioSwitchCoreManager.callStopLeScan((AudioSwitchCoreManager) this.managerRef.get());
				}
			} else if (i == 107) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					// Unboxing assumes obj holds an Integer; a null or other type throws and lands
					// in the catch below.
					int intValue = ((Integer) message.obj).intValue();
					AudioSwitchCoreManager.callStartLeScan((AudioSwitchCoreManager) this.managerRef.get(), intValue);
				}
			} else if (i == 109) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					Intent intent = (Intent) message.obj;
					AudioSwitchCoreManager.callHandleAction((AudioSwitchCoreManager) this.managerRef.get(), intent);
				}
			} else if (i == 101) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					// This branch reads arg1 and arg2 rather than obj, so the sender must fill
					// those two ints.
					int audioOutput = message.arg1;
					int scanMode = message.arg2;
					((AudioSwitchCoreManager) this.managerRef.get()).handlePlaybackEvent(audioOutput, scanMode);
				}
			} else if (i == 105) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					String address = (String) message.obj;
					AudioSwitchCoreManager.callHandleMuteTimeout((AudioSwitchCoreManager) this.managerRef.get(), address);
				}
			} else if (i == 103) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					AudioSwitchCoreManager.callClearPendingSwitch((AudioSwitchCoreManager) this.managerRef.get());
				}
			} else if (i == 102) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					HeadsetInfo headsetInfo = (HeadsetInfo) message.obj;
					AudioSwitchCoreManager.callResetAndReportSwitchFailed((AudioSwitchCoreManager) this.managerRef.get(), headsetInfo);
				}
			} else if (i == 104) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					BluetoothDevice bluetoothDevice3 = (BluetoothDevice) message.obj;
					AudioSwitchCoreManager.callSendConnectReason((AudioSwitchCoreManager) this.managerRef.get(), bluetoothDevice3);
				}
			} else {
				Log.d("MiuiAudioSwitchCoreManager", "unkown msg!!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
