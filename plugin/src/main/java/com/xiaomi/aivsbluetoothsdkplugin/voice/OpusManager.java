/*
 * Wraps the Opus native library behind ICodecOperation. CodecManager calls encode, decode,
 * decodeStream and saveStream, and each of these goes straight to a native method. Decoded stream
 * data comes back through onDecodeStreamReceive to the CodecManager, and the library is loaded in
 * the constructor.
 */
package com.xiaomi.aivsbluetoothsdkplugin.voice;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecOperation;

public class OpusManager implements ICodecOperation {

    /**
     * Static, so each construction overwrites it, and stream output from every instance goes to
     * the most recently created CodecManager.
     */
    private static CodecManager mCodecManager;

    public OpusManager(CodecManager codecManager) {
        // Load and init errors are only printed, so the object is still built even when the
        // library is not available.
        try {
            System.loadLibrary("aivsopus");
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
        // Null or empty chunks are skipped; every other chunk is logged in full as hex before it
        // is passed to native code.
        if (data != null && data.length > 0) {
            XLog.d("Opus", "SPP_RCV:" + data.length + " data:[" + CHexConver.byte2HexStr(data, data.length) + "]");
            saveAudioSteam(data);
        }
    }

    private native boolean initNativeID();

    private native int encodeAudioFile(String inPath, String outPath);

    private native void saveAudioSteam(byte[] data);

    private native int decodeAudioFile(String inPath, String outPath);

    private native void decodeAudioStream(int type);

}
