/*
 * Reacts to content changes delivered on the handler given to the constructor by matching the
 * changed URI string against four groups of setting names and calling the matching update on the
 * weakly held manager. Branches are tried in order and only the first substring match runs, so a
 * URI containing several names triggers only the earliest branch. Exceptions, including one from a
 * null URI, are only logged.
 */
package app.bluetooth.connect;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

class SettingsObserver extends ContentObserver
{
	private WeakReference managerRef;

	public SettingsObserver(Handler handler, AudioSwitchCoreManager audioSwitchManager) {
		super(handler);
		this.managerRef = new WeakReference(audioSwitchManager);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		try {
			Log.d("MiuiAudioSwitchCoreManager", "onChange = " + selfChange + "uri = " + uri);
			String uriString = uri.toString();
			if (TextUtils.isEmpty(uriString)) {
				return;
			}
			if (uriString.contains("mi_headset_audio_switch")) {
				if (this.managerRef != null && this.managerRef.get() != null) {
					AudioSwitchCoreManager.callUpdateFeatureSupport((AudioSwitchCoreManager) this.managerRef.get());
				}
			} else if (uriString.contains("miui_store_audio_share_device_address")) {
				Log.d("MiuiAudioSwitchCoreManager", "audio share state change");
				if (this.managerRef != null && this.managerRef.get() != null) {
					AudioSwitchCoreManager.callSyncAudioShareState((AudioSwitchCoreManager) this.managerRef.get());
				}
			} else if (uriString.contains("optimize_for_MiuiAudioplaybackRecorder") || uriString.contains("miplay_audio_cast_state")) {
				Log.d("MiuiAudioSwitchCoreManager", "DLNA selected device change");
				if (this.managerRef != null && this.managerRef.get() != null) {
					AudioSwitchCoreManager.callUpdateShareBlocked((AudioSwitchCoreManager) this.managerRef.get());
				}
			} else if (uriString.contains("synergy_mode")) {
				Log.d("MiuiAudioSwitchCoreManager", "SYNERGY_MODE change");
				if (this.managerRef != null && this.managerRef.get() != null) {
					AudioSwitchCoreManager.callUpdateCastState((AudioSwitchCoreManager) this.managerRef.get());
				}
			}
		} catch (Exception e) {
			Log.e("MiuiAudioSwitchCoreManager", "error " + e);
		}
	}
}
