/*
 * Reports every outcome to the single registered listener, and the worker classes reach back in
 * through the static package-level accessors. decodeVoiceStream(1) must come before
 * addVoiceStream, since chunks are rejected with an error state while no feeder thread exists.
 * Decoded stream output comes back from a backend through onDecodeStreamReceive.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import com.xiaomi.aivsbluetoothsdk.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecSDKEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes file and stream encode/decode to the Speex or Opus backend picked by mCodecType. File
 * jobs run on a per-instance single-thread executor. Stream decoding uses two threads: one feeds data in
 * and one runs the native decode loop.
 */
public class CodecManager {

    private String TAG = "CodecManager";
    /**
     * Read at the moment each operation runs, so updateCodecType also affects file jobs that are
     * queued but not yet started. Any value other than the two codec constants makes each
     * operation log an error and do nothing; file operations then return 60929.
     */
    private int mCodecType = InputWay.CODEC_SPEEX;
    private OpusManager mOpusManager;
    private SpeexManager mSpeexManager;
    private ICodecSDKEventListener codecSdkEventListener;

    /**
     * Each CodecManager owns this executor. release() shuts it down for this instance only, after
     * which its encodeFile and decodeFile only report failure.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();
    private AddAudioStreamThread addAudioStreamThread;
    private DecodeStreamThread decodeStreamThread;

    public CodecManager() {
        // Both backends keep the manager in a static field, so their stream callbacks go to the
        // most recently constructed CodecManager.
        mOpusManager = new OpusManager(this);
        mSpeexManager = new SpeexManager(this);
    }

    static ICodecSDKEventListener getCodecSdkEventListener(CodecManager manager) {
        return manager.codecSdkEventListener;
    }

    static void setAddAudioStreamThread(CodecManager manager, AddAudioStreamThread addAudioStreamThread) {
        manager.addAudioStreamThread = addAudioStreamThread;
    }

    static DecodeStreamThread getDecodeStreamThread(CodecManager manager) {
        return manager.decodeStreamThread;
    }

    static void setDecodeStreamThread(CodecManager manager, DecodeStreamThread decodeStreamThread) {
        manager.decodeStreamThread = decodeStreamThread;
    }

    static int decodeFromThread(CodecManager manager, String inputFile, String toFile) {
        return manager.decode(inputFile, toFile);
    }

    static void decodeStreamFromThread(CodecManager manager, int src) {
        manager.decodeStream(src);
    }

    static int encodeFromThread(CodecManager manager, String inputFile, String toFile) {
        return manager.encode(inputFile, toFile);
    }

    static void saveStreamFromThread(CodecManager manager, byte[] stream) {
        manager.saveStream(stream);
    }

    /**
     * Decoded output is dropped silently when no listener is registered.
     */
    protected void onDecodeStreamReceive(int firstArg, byte[] data) {
        if (codecSdkEventListener != null) {
            codecSdkEventListener.onStream(firstArg, data);
        }
    }

    private int encode(String inputFile, String toFile) {
        // Returned unchanged when the codec type matches neither backend.
        int result = 60929;
        switch (mCodecType) {
            case InputWay.CODEC_SPEEX:
                result = mSpeexManager.encode(inputFile, toFile);
                break;
            case InputWay.CODEC_OPUS:
                result = mOpusManager.encode(inputFile, toFile);
                break;
            default:
                XLog.e(TAG, "Invalid mCodecType:" + mCodecType);
                break;
        }
        return result;
    }

    private int decode(String inputFile, String toFile) {
        int result = 60929;
        switch (mCodecType) {
            case InputWay.CODEC_SPEEX:
                result = mSpeexManager.decode(inputFile, toFile);
                break;
            case InputWay.CODEC_OPUS:
                result = mOpusManager.decode(inputFile, toFile);
                break;
            default:
                XLog.e(TAG, "Invalid mCodecType:" + mCodecType);
                break;
        }
        return result;
    }

    private void decodeStream(int src) {
        switch (mCodecType) {
            case InputWay.CODEC_SPEEX:
                mSpeexManager.decodeStream(src);
                break;
            case InputWay.CODEC_OPUS:
                mOpusManager.decodeStream(src);
                break;
            default:
                XLog.e(TAG, "Invalid mCodecType:" + mCodecType);
                break;
        }
    }

    private void saveStream(byte[] stream) {
        switch (mCodecType) {
            case InputWay.CODEC_SPEEX:
                mSpeexManager.saveStream(stream);
                break;
            case InputWay.CODEC_OPUS:
                mOpusManager.saveStream(stream);
                break;
            default:
                XLog.e(TAG, "Invalid mCodecType:" + mCodecType);
                break;
        }
    }

    /**
     * Only one decode thread at a time; a second start while the field is set is ignored.
     */
    private void startDecodeThread() {
        if (decodeStreamThread == null) {
            decodeStreamThread = new DecodeStreamThread(this);
            decodeStreamThread.start();
        }
    }

    private void stopDecodeThread() {
        if (decodeStreamThread != null) {
            // Runs decodeStream(0) on the caller's thread to end the backend loop the decode
            // thread is blocked in; that thread then reports finish and, since the field is
            // already cleared here, leaves it alone.
            decodeStreamThread.requestStop();
            decodeStreamThread = null;
        }
    }

    /***
     * decode stream to pcm stream
     *
     * @param speex
     */
    public void addVoiceStream(byte[] speex) {
        // Chunks pass only through the feeder thread, which exists from decodeVoiceStream(1) until
        // release or a backend failure.
        if (addAudioStreamThread != null) {
            addAudioStreamThread.enqueue(speex);
        } else {
            if (codecSdkEventListener != null) {
                CodecState state = new CodecState(-1, 1, 60931, "speex lib init failed.");
                codecSdkEventListener.onDecodeStreamStateChange(state);
            }
        }

    }


    /**
     * decode file to pcm file
     *
     * @param speexFile
     * @param pcmFile
     */
    public void decodeFile(String speexFile, String pcmFile) {
        // Jobs run one at a time, in submission order, on this instance's executor.
        if (service != null && !service.isShutdown()) {
            service.submit(new DecodeFileThread(this, speexFile, pcmFile));
        } else {
            if (codecSdkEventListener != null) {
                CodecState state = new CodecState(-1, 1, 60931, "speex lib init failed.");
                codecSdkEventListener.onDecodeFileStateChange(state);
            }
        }
    }

    /***
     *
     * @param state 1：start; 0:stop
     * @return always true
     */
    public boolean decodeVoiceStream(int state) {
        if (state == 1) {
            // A feeder whose loop has ended is replaced; a running one is reused, so repeated
            // starts keep its queued chunks.
            if (addAudioStreamThread == null || !AddAudioStreamThread.isRunning(addAudioStreamThread)) {
                addAudioStreamThread = new AddAudioStreamThread(this);
                addAudioStreamThread.start();
            }
            startDecodeThread();
        } else {
            // Stop ends only the decode loop; the feeder thread keeps running and accepting chunks
            // until release.
            stopDecodeThread();
        }
        return true;
    }

    /**
     * encode pcm file to speex file
     *
     * @param pcmFile    pcm format file path
     * @param speexFile  speex format file path
     */
    public void encodeFile(String pcmFile, String speexFile) {
        if (service != null && !service.isShutdown()) {
            service.submit(new EncodeFileThread(this, pcmFile, speexFile));
        } else {
            // A rejected encode is reported through onDecodeFileStateChange, the same callback
            // decodeFile uses.
            if (codecSdkEventListener != null) {
                CodecState state = new CodecState(-1, 1, 60931, "speex lib init failed.");
                codecSdkEventListener.onDecodeFileStateChange(state);
            }
        }
    }

    /**
     * Only one listener is kept; registering replaces the previous one, and null turns off every
     * report.
     */
    public void registerCodecSDKEventListener(ICodecSDKEventListener listener) {
        this.codecSdkEventListener = listener;
    }

    public void release() {
        if (service != null) {
            // shutdownNow interrupts a running file job and discards queued ones; service is never
            // reset, so later encodeFile and decodeFile calls take their failure branch.
            service.shutdownNow();
        }
        if (addAudioStreamThread != null) {
            addAudioStreamThread.stopRunning();
            addAudioStreamThread = null;
        }
        stopDecodeThread();
        // Reports that arrive after this point, such as the decode thread's finish state, are
        // dropped.
        codecSdkEventListener = null;
    }

    public void updateCodecType(int codecType) {
        // Takes effect on the next dispatch only; a decode loop already running stays in the
        // backend that started it.
        this.mCodecType = codecType;
    }
}
