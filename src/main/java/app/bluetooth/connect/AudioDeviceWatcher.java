/*
 * Receives audio device added and removed callbacks from the platform and forwards each device
 * array to the core manager's static handlers. The manager is held through a weak reference, so
 * callbacks arriving after it has been collected are dropped silently; only removals are logged.
 */
package app.bluetooth.connect;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.util.Log;

import java.lang.ref.WeakReference;

class AudioDeviceWatcher extends AudioDeviceCallback
{
	private WeakReference manager;

	public AudioDeviceWatcher(AudioSwitchCoreManager audioSwitchManager) {
		this.manager = new WeakReference(audioSwitchManager);
	}

	@Override
	public void onAudioDevicesAdded(AudioDeviceInfo[] audioDeviceInfoArr) {
		if (this.manager != null && this.manager.get() != null) {
			AudioSwitchCoreManager.callHandleAudioDevicesAdded((AudioSwitchCoreManager) this.manager.get(), audioDeviceInfoArr);
		}
	}

	@Override
	public void onAudioDevicesRemoved(AudioDeviceInfo[] audioDeviceInfoArr) {
		Log.d("MiuiAudioSwitchCoreManager", "onAudioDevicesRemoved");
		if (this.manager != null && this.manager.get() != null) {
			AudioSwitchCoreManager.callHandleAudioDevicesRemoved((AudioSwitchCoreManager) this.manager.get(), audioDeviceInfoArr);
		}
	}
}
