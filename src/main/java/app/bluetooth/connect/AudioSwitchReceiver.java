/*
 * Hands each non-null broadcast Intent to the core manager through its static
 * callPostIntentMessage, reached via the weak reference built from the second constructor
 * argument. A null Intent or a collected manager is only logged, and any exception from forwarding
 * is caught and printed so onReceive never throws.
 */
package app.bluetooth.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

final class AudioSwitchReceiver extends BroadcastReceiver
{
	final AudioSwitchCoreManager manager;
	private WeakReference managerRef;

	public AudioSwitchReceiver(AudioSwitchCoreManager audioSwitchManager, AudioSwitchCoreManager audioSwitchManager2) {
		this.manager = audioSwitchManager;
		this.managerRef = new WeakReference(audioSwitchManager2);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent == null) {
				Log.d("MiuiAudioSwitchCoreManager", "onReceive, intent == null");
			} else if (this.managerRef == null || this.managerRef.get() == null) {
				Log.d("MiuiAudioSwitchCoreManager", "onReceive, intent == null");
			} else {
				AudioSwitchCoreManager.callPostIntentMessage((AudioSwitchCoreManager) this.managerRef.get(), intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
