/*
 * Converts between PCM and Opus files named by path, and takes stream data for a session to decode
 * or save.
 */
package com.xiaomi.aivsbluetoothsdk.voice.interfaces;

public interface ICodecOperation {
    int encode(String sourcePCM, String targetOpus);

    int decode(String sourceOpus, String targetPCM);

    void decodeStream(final int sessionId);

    void saveStream(final byte[] data);

    void onDecodeStreamReceive(int sessionId,byte[] data);
}
