/*
 * Wraps the Speex native library behind ICodecOperation in the same way as OpusManager. Each codec
 * call goes directly to a native method, and decoded stream data returns through
 * onDecodeStreamReceive to the owning CodecManager.
 */
package com.xiaomi.aivsbluetoothsdkplugin.voice;

import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecOperation;

public class SpeexManager implements ICodecOperation {

    /**
     * Static, so the most recently created CodecManager receives stream output from every instance
     * of this class.
     */
    private static CodecManager mCodecManager;


    public SpeexManager(CodecManager codecManager) {
        // A failed library load or init is only printed, and construction still completes.
        try {
            System.loadLibrary("jlspeex");
            initNativeID();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
        }
        mCodecManager = codecManager;
    }

    @Override
    public void onDecodeStreamReceive(int sampleRate, byte[] data) {
        mCodecManager.onDecodeStreamReceive(sampleRate, data);
    }

    @Override
    public int encode(String inPath, String outPath) {
        return encodeAudioFile(inPath, outPath);
    }

    @Override
    public int decode(String inPath, String outPath) {
        return decodeAudioFile(inPath, outPath);
    }

    @Override
    public void decodeStream(int type) {
        decodeAudioStream(type);
    }

    @Override
    public void saveStream(byte[] data) {
        // Null and empty chunks never reach native code; unlike OpusManager, chunks are passed on
        // without logging.
        if (data != null && data.length > 0) {
            saveAudioSteam(data);
        }
    }

    private native boolean initNativeID();

    private native int encodeAudioFile(String inPath, String outPath);

    private native void saveAudioSteam(byte[] data);

    private native int decodeAudioFile(String inPath, String outPath);

    private native void decodeAudioStream(int type);
}
