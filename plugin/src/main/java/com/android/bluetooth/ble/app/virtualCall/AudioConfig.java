/*
 * Constants for the call audio path: mono 16-bit PCM at 8000 Hz, captured from the
 * voice-communication source and played back as a streamed track, plus Speex settings and a fixed
 * audio data length.
 */
package com.android.bluetooth.ble.app.virtualCall;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class AudioConfig {
    public static final int channelConfigIn  = AudioFormat.CHANNEL_IN_MONO;
    public static final int sampleRateInHz   = 8000;
    public static final int channelConfigOut = AudioFormat.CHANNEL_OUT_MONO;

    public static final int  streamType      = 7;
    public static final int  audioSource     = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    public static final int  audioFormat     = AudioFormat.ENCODING_PCM_16BIT;
    public static final int  mode            = AudioTrack.MODE_STREAM;

    public static final boolean isEncoded = true;
    public static final int DEFAULT_SPEEX_COMPRESSION = 1;
    public static final int SPEEX_DATA_SIZE = 10;
    public static final int AUDIO_DATA_LENGTH = 320;
}
