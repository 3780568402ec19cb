/*
 * Single-method callback that receives an audio-switch trigger type and its value.
 */
package com.android.bluetooth.ble.app.audioswitch;

public interface MiuiAudioSwitchCallback {
    void onAudioSwitchTriggerEvent(int triggerType, int triggerValue);
}
