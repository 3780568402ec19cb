package com.xiaomi.aivsbluetoothsdk.voice;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecOperation;

/**
 * Opus backend over the native library "aivsopus". Decoded stream data is forwarded to the
 * CodecManager through onDecodeStreamReceive.
 */
public class OpusManager implements ICodecOperation {

    /**
     * Static, so the manager given to the most recently built OpusManager receives callbacks for
     * every instance.
     */
    private static CodecManager mCodecManager;

    public OpusManager(CodecManager manager) {
        // A missing library is only logged, and the false return of initNativeID is ignored. The
        // object is still built, and a later native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("aivsopus");
            initNativeID();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
        }
        mCodecManager = manager;
    }

    @Override
    public int encode(String opusFile, String targetOpusFile) {
        return encodeAudioFile(opusFile, targetOpusFile);
    }

    @Override
    public int decode(String opusFile, String targetPcmFile) {
        return decodeAudioFile(opusFile, targetPcmFile);
    }

    @Override
    public void decodeStream(int codeType) {
        decodeAudioStream(codeType);
    }

    @Override
    public void onDecodeStreamReceive(int encodeType, byte[] rawData) {
        // Forwards to the CodecManager, which passes the data on only if a listener is registered.
        mCodecManager.onDecodeStreamReceive(encodeType, rawData);
    }

    @Override
    public void saveStream(byte[] stream) {
        // Null or empty chunks never reach native code. Every accepted chunk is logged in full as
        // hex.
        if (stream != null && stream.length > 0) {
            XLog.d("Opus", "SPP_RCV:" + stream.length + " data:[" + CHexConver.byte2HexStr(stream, stream.length) + "]");
            saveAudioSteam(stream);
        }
    }

    //init method id in c code
    private native boolean initNativeID();

    //add opus stream data for decode stream
    private native void saveAudioSteam(byte[] speex);

    //decode opus stream to pcm stream data
    //@param codecType:decode status , 1:start  0:stop
    private native void decodeAudioStream(int codecType);

    //encode pcm file to opus file
    private native int encodeAudioFile(String speexFile, String pcmFile);

    //decode opus file to pcm file
    private native int decodeAudioFile(String speexFile, String pcmFile);
}
