/*
 * Carries events from the playback manager's calling thread over to the core manager's handler
 * thread.
 */
package app.bluetooth.connect;

import android.util.Log;

import com.android.bluetooth.ble.app.audioswitch.MiuiAudioSwitchCallback;

import java.lang.ref.WeakReference;

/**
 * The manager's playback callback: a trigger event from the playback manager is handed to the
 * manager's handler thread as message 101 (arg1 the event, arg2 the value), which runs
 * handlePlaybackEvent there.
 */
class DefaultSwitchCallback implements MiuiAudioSwitchCallback {
    /**
     * Held weakly so that the registered callback does not keep the manager alive; once the
     * manager is collected, events are logged and dropped.
     */
    private final WeakReference<AudioSwitchCoreManager> managerRef;

    DefaultSwitchCallback(AudioSwitchCoreManager manager) {
        this.managerRef = new WeakReference<>(manager);
    }

    @Override
    public void onAudioSwitchTriggerEvent(int triggerType, int triggerValue) {
        AudioSwitchCoreManager manager = managerRef.get();
        // A live manager whose handler is not set yet also drops the event, with the same log
        // line.
        AudioSwitchHandler2 handler = manager == null ? null : AudioSwitchCoreManager.getHandler(manager);
        if (handler != null) {
            // obtainMessage(what, arg1, arg2) carries both ints without a payload object.
            handler.sendMessage(handler.obtainMessage(101, triggerType, triggerValue));
        } else {
            Log.d("MiuiAudioSwitchCoreManager", "initCallback, mHandler == null");
        }
    }
}
