/*
 * An immutable log record whose toString builds the printed line from label tables; a code without
 * a label adds no text.
 */
package app.bluetooth.connect;

/**
 * One line of the audio switch log that recordLog keeps and dumpLog prints: the step (1 start,
 * 2 end, 3 failed), the playback event that started it and the headset's audio state.
 */
class SwitchLogEntry {
    private final int state;
    private final int audioEvent;
    private final int headsetAudioState;
    private final long timestamp;

    SwitchLogEntry(int state, int audioEvent, int headsetAudioState, long timestamp) {
        this.state = state;
        this.audioEvent = audioEvent;
        this.headsetAudioState = headsetAudioState;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Formatting the time is left to AudioSwitchCoreManager.callFormatTime.
        builder.append(AudioSwitchCoreManager.callFormatTime(timestamp));
        if (state == 1) {
            builder.append("  start ");
        } else if (state == 2) {
            builder.append("  end ");
        } else if (state == 3) {
            builder.append("  failed ");
        }
        builder.append(" due to ");
        if (audioEvent == 1) {
            builder.append("EVENT_MEDIA_PLAY: ");
        } else if (audioEvent == 2) {
            builder.append("EVENT_VOIP_CALL_PLAY: ");
        } else if (audioEvent == 3) {
            builder.append("EVENT_CALL_PLAY: ");
        } else if (audioEvent == 4 || audioEvent == 5) {
            builder.append("EVENT_HEADSET_NO_PLAY_PHONE_MEDIA_PLAYING: ");
        }
        // The number after the event label is the state, not the event: state 1, event 1 and
        // headset 0 print the time, then "start  due to EVENT_MEDIA_PLAY: 1  headset audio status:
        // no play".
        builder.append(state);
        // Headset state 1 has no label, so its line ends after the number.
        if (headsetAudioState == -1) {
            builder.append("  headset audio status: undefined");
        } else if (headsetAudioState == 0) {
            builder.append("  headset audio status: no play");
        } else if (headsetAudioState == 2) {
            builder.append("  headset audio status: hfp playing");
        } else if (headsetAudioState == 3) {
            builder.append("  headset audio status: lea playing");
        }
        return builder.toString();
    }
}
