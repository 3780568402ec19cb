/*
 * Routes audio encoding and decoding to either the Speex or the Opus native wrapper, chosen by the
 * codec type last passed to updateCodecType, and reports progress to one registered
 * ICodecSDKEventListener. File jobs from encodeFile and decodeFile run one after another on a
 * private single-thread executor, and each reports a start state and a finish state. Streaming
 * needs decodeVoiceStream(1) before addVoiceStream. That call starts a consumer thread that drains
 * queued chunks into the codec's saveStream, and a decode thread that runs the codec's
 * decodeStream(1); decoded output comes back through onDecodeStreamReceive. Any other control
 * value stops the decode thread, and release tears everything down.
 */
package com.xiaomi.aivsbluetoothsdkplugin.voice;

import com.xiaomi.aivsbluetoothsdk.voice.CodecState;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecSDKEventListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class CodecManager {

    private String TAG = "CodecManager";

    private ICodecSDKEventListener codecSdkEventListener;

    private AddAudioStreamThread addAudioStreamThread;

    private DecodeStreamThread decodeStreamThread;

    /**
     * Single-threaded and owned by this instance, so its file jobs run one at a time, in submit
     * order. It is never reassigned, so after release() shuts it down, this instance's encodeFile
     * and decodeFile report the 60931 failure.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    /**
     * Read afresh on each encode, decode and stream call rather than captured, so changing it
     * while a stream runs sends later chunks to the other codec; the default 0 equals
     * InputWay.CODEC_SPEEX.
     */
    private int mCodecType = 0;

    private OpusManager mOpusManager = new OpusManager(this);
    private SpeexManager mSpeexManager = new SpeexManager(this);

    /**
     * No range check: an unknown value such as 5 makes encode and decode return 60929, and the
     * stream calls only log an error.
     */
    public void updateCodecType(int codecType) {
        this.mCodecType = codecType;
    }

    /**
     * Entry point for decoded stream output forwarded by OpusManager and SpeexManager; the output
     * is dropped without notice when no listener is registered.
     */
    protected void onDecodeStreamReceive(int sampleRate, byte[] data) {
        if (codecSdkEventListener != null) {
            codecSdkEventListener.onStream(sampleRate, data);
        }
    }

    /**
     * Only queues the job and returns at once; the outcome arrives later through the listener.
     */
    public void encodeFile(String inPath, String outPath) {
        if (service != null && !service.isShutdown()) {
            service.submit(new EncodeFile(inPath, outPath));
        } else {
            if (codecSdkEventListener != null) {
                CodecState state = new CodecState(-1, 1, 60931, "speex lib init failed.");
                codecSdkEventListener.onDecodeFileStateChange(state);
            }
        }
    }

    /**
     * Jobs from this method and encodeFile share the one executor, so a decode submitted after an
     * encode starts only when the encode has finished.
     */
    public void decodeFile(String inPath, String outPath) {
        if (service != null && !service.isShutdown()) {
            service.submit(new DecodeFile(inPath, outPath));
        } else {
            if (codecSdkEventListener != null) {
                CodecState state = new CodecState(-1, 1, 60931, "speex lib init failed.");
                codecSdkEventListener.onDecodeFileStateChange(state);
            }
        }
    }

    /**
     * A controlType of 1 makes sure a live consumer thread exists, replacing a recorded one whose
     * isRunning is false, and starts a decode thread only if none is recorded. Any other value
     * stops the decode thread but leaves the consumer running. The result is always true.
     */
    public boolean decodeVoiceStream(int controlType) {
        if (controlType == 1) {
            if (addAudioStreamThread == null || !addAudioStreamThread.isRunning) {
                addAudioStreamThread = new AddAudioStreamThread();
                addAudioStreamThread.start();
            }
            startDecodeThread();
        } else {
            stopDecodeThread();
        }
        return true;
    }

    /**
     * Chunks are accepted only after decodeVoiceStream(1) has created the consumer. Before that,
     * or after the consumer has ended and cleared its field, each chunk is dropped and a 60931
     * failure goes to the stream-state callback.
     */
    public void addVoiceStream(byte data[]) {
        if (addAudioStreamThread != null) {
            addAudioStreamThread.addData(data);
        } else {
            if (codecSdkEventListener != null) {
                CodecState state = new CodecState(-1, 1, 60931, "speex lib init failed.");
                codecSdkEventListener.onDecodeStreamStateChange(state);
            }
        }
    }

    /**
     * A non-null field means a decode thread is already recorded, so a repeated start does
     * nothing.
     */
    private void startDecodeThread() {
        if (decodeStreamThread == null) {
            decodeStreamThread = new DecodeStreamThread();
            decodeStreamThread.start();
        }
    }

    /**
     * stopDecode runs decodeStream(0) on the caller's thread, and the field is cleared right away
     * without waiting for the decode thread to send its finish report.
     */
    private void stopDecodeThread() {
        if (decodeStreamThread != null) {
            decodeStreamThread.stopDecode();
            decodeStreamThread = null;
        }
    }

    /**
     * Submitted to the executor as a Runnable, so run() executes on the executor's thread;
     * super.run() does nothing because no target Runnable is set.
     */
    private class DecodeFile extends Thread {

        private String inPath;
        private String outPath;

        DecodeFile(String inPath, String outPath) {
            this.inPath = inPath;
            this.outPath = outPath;
        }

        @Override
        public void run() {
            super.run();
            // Empty or null paths give 60929 and a missing input file gives 60930. Otherwise a
            // start report is followed by a finish report that carries the codec's return value
            // and the output path.
            if (!TextUtils.isEmpty(inPath) && !TextUtils.isEmpty(outPath)) {
                if (codecSdkEventListener != null) {
                    CodecState state = new CodecState(1, 0, 0, "decode file start");
                    codecSdkEventListener.onDecodeFileStateChange(state);
                }
                File inFile = new File(inPath);
                if (inFile.exists()) {
                    int decode = decode(inPath, outPath);
                    if (codecSdkEventListener != null) {
                        CodecState state = new CodecState(2, decode, 0, outPath);
                        codecSdkEventListener.onDecodeFileStateChange(state);
                    }
                } else {
                    if (codecSdkEventListener != null) {
                        CodecState state = new CodecState(-1, 1, 60930, "file not exit");
                        codecSdkEventListener.onDecodeFileStateChange(state);
                    }

                }
            } else {
                if (codecSdkEventListener != null) {
                    CodecState state = new CodecState(-1, 1, 60929, "input or output file not exit");
                    codecSdkEventListener.onDecodeFileStateChange(state);
                }
            }
        }
    }

    /**
     * Mirrors DecodeFile for encoding and reports through onEncodeFileStateChange.
     */
    private class EncodeFile extends Thread {

        private String inPath;
        private String outPath;

        EncodeFile(String inPath, String outPath) {
            this.inPath = inPath;
            this.outPath = outPath;
        }

        @Override
        public void run() {
            super.run();
            if (!TextUtils.isEmpty(inPath) && !TextUtils.isEmpty(outPath)) {
                if (codecSdkEventListener != null) {
                    CodecState state = new CodecState(1, 0, 0, "encode file start");
                    codecSdkEventListener.onEncodeFileStateChange(state);
                }
                File inFile = new File(inPath);
                if (inFile.exists()) {
                    int res = encode(inPath, outPath);
                    if (codecSdkEventListener != null) {
                        CodecState state = new CodecState(2, res, 0, outPath);
                        codecSdkEventListener.onEncodeFileStateChange(state);
                    }
                } else {
                    if (codecSdkEventListener != null) {
                        CodecState state = new CodecState(-1, 1, 60930, "encode file not exit");
                        codecSdkEventListener.onEncodeFileStateChange(state);
                    }
                }
            } else {
                if (codecSdkEventListener != null) {
                    CodecState state = new CodecState(-1, 1, 60929, "input file or output file not exit");
                    codecSdkEventListener.onEncodeFileStateChange(state);
                }
            }

        }
    }

    /**
     * Consumer for addVoiceStream: chunks go into an unbounded queue, and this thread passes them
     * one at a time to saveStream in arrival order.
     */
    private class AddAudioStreamThread extends Thread {
        private final LinkedBlockingQueue<byte[]> mBufList;
        private volatile boolean isWaiting;
        private volatile boolean isRunning;

        AddAudioStreamThread() {
            super("AddAudioStreamThread");
            mBufList = new LinkedBlockingQueue<>();
        }

        /**
         * put does not block on this unbounded queue. The notify is sent only when the consumer
         * has flagged that it is waiting. Entering the monitor can stall until the consumer is
         * inside wait(), because run() holds the monitor the rest of the time.
         */
        public void addData(byte[] data) {
            try {
                mBufList.put(data);
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
            if (isWaiting) {
                synchronized (mBufList) {
                    mBufList.notify();
                }
            }
        }

        @Override
        public synchronized void start() {
            // Set before the thread starts so that run() does not see false and exit at once, and
            // so that decodeVoiceStream treats the thread as running.
            isRunning = true;
            super.start();
        }

        /**
         * Clears the flag and wakes a consumer blocked in wait() so that it can exit.
         */
        public synchronized void stopThread() {
            isRunning = false;
            synchronized (mBufList) {
                mBufList.notify();
            }
        }

        @Override
        public void run() {
            // The monitor is held for the whole loop and is released only inside wait().
            synchronized (mBufList) {
                while (isRunning) {
                    if (mBufList.isEmpty()) {
                        try {
                            isWaiting = true;
                            // Rechecked after isWaiting is set, since that flag decides whether
                            // addData sends a notify.
                            if (mBufList.isEmpty()) mBufList.wait();
                        } catch (InterruptedException ignored) {
                            ignored.printStackTrace();
                        }
                    } else {
                        isWaiting = false;
                        final byte[] data = mBufList.poll();
                        if (data == null) {
                            continue;
                        }
                        try {
                            saveStream(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failing saveStream ends the consumer. Once the field is cleared
                            // below, addVoiceStream refuses further chunks until
                            // decodeVoiceStream(1) runs again.
                            isRunning = false;
                            break;
                        }
                    }
                }
            }
            // Leftover chunks are discarded, and clearing the field lets the next
            // decodeVoiceStream(1) create a fresh consumer.
            mBufList.clear();
            addAudioStreamThread = null;
        }
    }

    /**
     * Runs the codec's stream decoding for as long as decodeStream(1) stays in the call, with a
     * start report before it and a finish report after it on the stream-state callback.
     */
    private class DecodeStreamThread extends Thread {

        DecodeStreamThread() {
            super("DecodeStreamThread");
        }

        public synchronized void stopDecode() {
            // Runs on the calling thread, not on this decode thread, and uses the codec type
            // current at that moment.
            decodeStream(0);
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        @Override
        public void run() {
            super.run();
            if (codecSdkEventListener != null) {
                CodecState state = new CodecState(1, 0, 0, "start stream decode");
                codecSdkEventListener.onDecodeStreamStateChange(state);
            }
            // The finish report below is sent only after this call returns.
            decodeStream(1);
            if (codecSdkEventListener != null) {
                CodecState state = new CodecState(2, 0, 0, "finish stream decode");
                codecSdkEventListener.onDecodeStreamStateChange(state);
            }
            // A stream started again meanwhile has its own thread in the field already.
            if (decodeStreamThread == this) {
                decodeStreamThread = null;
            }
        }
    }

    /**
     * Only one listener is kept: a new registration replaces the previous one, and null turns off
     * all reports.
     */
    public void registerCodecSDKEventListener(ICodecSDKEventListener codecSdkEventListener) {
        this.codecSdkEventListener = codecSdkEventListener;
    }

    /**
     * Shuts this instance's executor. The listener is cleared last so the stop steps above can
     * still report to it.
     */
    public void release() {
        if (service != null) {
            // shutdownNow interrupts a running file job and drops queued ones, so those never send
            // their reports.
            service.shutdownNow();
        }
        if (addAudioStreamThread != null) {
            addAudioStreamThread.stopThread();
            addAudioStreamThread = null;
        }
        stopDecodeThread();
        codecSdkEventListener = null;
    }

    /**
     * Dispatches on mCodecType: 0 (CODEC_SPEEX) goes to SpeexManager and 1 (CODEC_OPUS) to
     * OpusManager. For example, mCodecType 3 logs an error and returns 60929, which EncodeFile
     * then reports as the result.
     */
    private int encode(String inPath, String outPath) {
        int result;
        switch (mCodecType) {
            case InputWay.CODEC_SPEEX:
                result = mSpeexManager.encode(inPath, outPath);
                break;
            case InputWay.CODEC_OPUS:
                result = mOpusManager.encode(inPath, outPath);
                break;
            default:
                XLog.e(TAG, "Invalid mCodecType:" + mCodecType);
                result = 60929;
                break;
        }
        return result;
    }

    /**
     * Same dispatch as encode, used for decoding a file.
     */
    private int decode(String inPath, String outPath) {
        int result;
        switch (mCodecType) {
            case InputWay.CODEC_SPEEX:
                result = mSpeexManager.decode(inPath, outPath);
                break;
            case InputWay.CODEC_OPUS:
                result = mOpusManager.decode(inPath, outPath);
                break;
            default:
                XLog.e(TAG, "Invalid mCodecType:" + mCodecType);
                result = 60929;
                break;
        }
        return result;
    }

    /**
     * The type goes straight to the codec: DecodeStreamThread.run passes 1 and stopDecode passes
     * 0. With an unknown codec type nothing runs, so the decode thread sends its start and finish
     * reports back to back.
     */
    private void decodeStream(int type) {
        switch (mCodecType) {
            case InputWay.CODEC_SPEEX:
                mSpeexManager.decodeStream(type);
                break;
            case InputWay.CODEC_OPUS:
                mOpusManager.decodeStream(type);
                break;
            default:
                XLog.e(TAG, "Invalid mCodecType:" + mCodecType);
                break;
        }
    }

    /**
     * Called only from the consumer thread, so chunks reach the codec in queue order.
     */
    private void saveStream(byte[] data) {
        switch (mCodecType) {
            case InputWay.CODEC_SPEEX:
                mSpeexManager.saveStream(data);
                break;
            case InputWay.CODEC_OPUS:
                mOpusManager.saveStream(data);
                break;
            default:
                XLog.e(TAG, "Invalid mCodecType:" + mCodecType);
                break;
        }

    }

}
