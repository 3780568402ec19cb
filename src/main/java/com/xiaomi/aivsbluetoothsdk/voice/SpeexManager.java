package com.xiaomi.aivsbluetoothsdk.voice;

import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecOperation;

/**
 * Speex backend over the native library "jlspeex", built the same way as OpusManager.
 */
public class SpeexManager implements ICodecOperation {

    /**
     * Static, so the manager given to the most recently built SpeexManager receives callbacks for
     * every instance.
     */
    private static CodecManager mCodecManager;

    public SpeexManager(CodecManager manager) {
        // Load or init failure is only logged. Native calls on this object then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("jlspeex");
            initNativeID();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
        }
        mCodecManager = manager;
    }


    @Override
    public int encode(String pcmFile, String speexFile) {
        // The first argument is the PCM input and the second the Speex output, whatever the native
        // parameter names say.
        return encodeAudioFile(pcmFile, speexFile);
    }

    @Override
    public int decode(String speexFile, String pcmFile) {
        return decodeAudioFile(speexFile, pcmFile);
    }

    @Override
    public void decodeStream(int codeType) {
        decodeAudioStream(codeType);
    }

    @Override
    public void onDecodeStreamReceive(int encodeType, byte[] rawData) {
        mCodecManager.onDecodeStreamReceive(encodeType, rawData);
    }

    @Override
    public void saveStream(byte[] stream) {
        // Null or empty chunks never reach native code.
        if (stream != null && stream.length > 0) {
            saveAudioSteam(stream);
        }
    }

    //init method id in c code
    private native boolean initNativeID();

    //add speex stream data for decode stream
    private native void saveAudioSteam(byte[] speex);

    //decode speex stream to pcm stream data
    //@param codecType:decode status , 1:start  0:stop
    private native void decodeAudioStream(int codecType);

    //encode pcm file to speex file
    private native int encodeAudioFile(String speexFile, String pcmFile);

    //decode speex file to pcm file
    private native int decodeAudioFile(String speexFile, String pcmFile);
}
