/*
 * Callbacks that report stream data for each session and state changes of file encoding, file
 * decoding and stream decoding.
 */
package com.xiaomi.aivsbluetoothsdk.voice.interfaces;

import com.xiaomi.aivsbluetoothsdk.voice.CodecState;

public interface ICodecSDKEventListener {
    void onStream(int sessionId, byte[] streamData);

    void onEncodeFileStateChange(CodecState state);

    void onDecodeFileStateChange(CodecState state);

    void onDecodeStreamStateChange(CodecState state);
}
