/*
 * Turns speech commands and audio packets from a Bluetooth device into decoded voice data for the
 * engine, in one of two modes chosen at construction. In stream mode, each packet goes straight to
 * the CodecManager while streamState is 1, and decoded chunks go out through the codec callbacks.
 * In file mode, a SaveFile thread queues packets, writes them to the encoded-data file when input
 * ends, and posts a decode request. A handler on the main looper runs every codec start and stop
 * and every error report, so these steps run in the order they were posted. Results reach the
 * engine's BluetoothBase through mICodecEventListener, tagged with the device that sent the last
 * start command.
 */
package com.xiaomi.aivsbluetoothsdkplugin.voice;

import com.xiaomi.aivsbluetoothsdk.voice.CodecState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.FileUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecEventListener;
import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecSDKEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 语音控制
 */
public class VoiceManager {

    private String TAG = "VoiceManager";

    /**
     * Name of the file that holds raw encoded packets in file mode; it is the input of the file
     * decode.
     */
    private static final String ENCODE_DATA = "encode_audio.data";

    /**
     * Static, so all instances share one codec; each constructor replaces it, and finalize
     * releases it and sets it to null.
     */
    private static volatile CodecManager mCodecManager = null;

    private static final String PCM_DATA = "origin_audio.pcm";

    private static final String DIR_AUDIO = "audio";

    private BluetoothEngineImpl mEngineImpl;

    /**
     * Set only when a start-speech command arrives; every decode event and output is reported
     * against this device.
     */
    private BluetoothDeviceExt mCurrentRecviceVoiceDevice;

    private static final String KEY_IN_FILE = "in_file";

    private static final String KEY_OUT_FILE = "out_file";

    /**
     * The current saver thread, or null after a stop or cancel; a stopped thread keeps running on
     * its own until it has written its file.
     */
    private SaveFile mSaveFile;

    private String outEncodePath;

    private String outFilePath;

    /**
     * 1 while a file or stream decode is running; it is set to 0 on a stream stop, and to the
     * codec's reported state when a decode finishes or changes state.
     */
    private volatile int streamState = 0;

    /**
     * Private message codes for the main-thread handler below; each one only has to differ from
     * the others.
     */
    private static final int MSG_DECODE_FILE = 6664;

    private static final int MSG_START_ASR = 6665;

    private static final int MSG_HANDLER_ERROR = 6666;

    private static final int MSG_DECODE_STREAM = 6667;

    /**
     * Runs on the main looper, so codec calls posted from the saver thread or from packet handling
     * run one at a time and in the order they were sent.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (null == msg) {
                return false;
            }
            XLog.d(TAG, " handleMessage is " + msg.what);
            switch (msg.what) {
                case MSG_DECODE_FILE:
                    Bundle data = msg.getData();
                    if (data != null) {
                        String outFilePath = data.getString(KEY_OUT_FILE);
                        String inFilePath = data.getString(KEY_IN_FILE);
                        // A file decode is skipped while streamState is 1, so a second request
                        // cannot start while one is running; empty paths are also ignored.
                        if (mCodecManager != null && streamState != 1
                                && !TextUtils.isEmpty(inFilePath) && !TextUtils.isEmpty(outFilePath)) {
                            XLog.i(TAG, " decodeFile start --> ");
                            // Set before decodeFile so any request that arrives before the codec
                            // reports back is dropped.
                            streamState = 1;
                            mCodecManager.decodeFile(inFilePath, outFilePath);
                        }
                    }
                    break;
                case MSG_START_ASR:
                    // obj carries the path the codec reported; the listener is told only if that
                    // file really exists.
                    String decodedFilePath = (String) msg.obj;
                    boolean checkFileExist = FileUtil.checkFileExist(decodedFilePath);
                    if (checkFileExist && mICodecEventListener != null) {
                        mICodecEventListener.onDecodeFileStart(mCurrentRecviceVoiceDevice, decodedFilePath);
                    }
                    break;
                case MSG_HANDLER_ERROR:
                    int code = msg.arg1;
                    String errMessage = (String) msg.obj;
                    if (mICodecEventListener != null) {
                        // arg1 and obj become the error code and message, wrapped in a BaseError
                        // whose first field is always 5 here.
                        mICodecEventListener.onDecodeError(mCurrentRecviceVoiceDevice, new BaseError(5, code, errMessage));
                    }
                    break;
                case MSG_DECODE_STREAM:
                    if (mCodecManager == null) {
                        XLog.e(TAG, "CodecManager not init.");
                        return false;
                    }
                    int op = msg.arg1;
                    XLog.d(TAG, "handle decode stream msg.op:" + op);
                    // arg1 of 1 starts a stream decode; any other value stops it. streamState
                    // changes before the codec call, so addDecodeStreamData stops or starts
                    // passing data at once.
                    if (op == 1) {
                        streamState = 1;
                        mCodecManager.decodeVoiceStream(1);
                    } else {
                        streamState = 0;
                        mCodecManager.decodeVoiceStream(0);
                        // Blocks the main thread for 80 ms after a stop; onStartInput posts a stop
                        // just before a start, so this pause comes between them.
                        SystemClock.sleep(80);
                    }

                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Receives codec state changes and decoded output, possibly off the main thread, and hands
     * follow-up work to the handler.
     */
    private ICodecSDKEventListener codecSDKEventListener = new ICodecSDKEventListener() {
        @Override
        public void onEncodeFileStateChange(CodecState mDecodeState) {
            XLog.w(TAG, "onEncodeFileStateChange: " + mDecodeState);
            if (mICodecEventListener != null) {
                mICodecEventListener.onDecodeStatus(mCurrentRecviceVoiceDevice, mDecodeState.getState());
            }
        }

        @Override
        public void onDecodeFileStateChange(CodecState mDecodeState) {
            if (mDecodeState != null) {
                int state = mDecodeState.getState();
                if (mICodecEventListener != null) {
                    mICodecEventListener.onDecodeStatus(mCurrentRecviceVoiceDevice, state);
                }
                // State 2 ends a file decode; setting streamState to 2 lets the next decode
                // request pass the check in MSG_DECODE_FILE.
                if (2 == state) {
                    streamState = 2;
                    // A result of 0 means the decode succeeded, and getContent holds the output
                    // path; any other result is posted as an error with getContent as the message.
                    if (0 == mDecodeState.getResult()) {
                        String outFilePath = mDecodeState.getContent();
                        XLog.e(TAG, "path : " + outFilePath);
                        if (handler != null) {
                            Message message = handler.obtainMessage(MSG_START_ASR, outFilePath);
                            handler.sendMessage(message);
                        }
                    } else {
                        XLog.e(TAG, "onDecodeFileStateChange : 解码失败.");
                        if (handler != null) {
                            Message message = handler.obtainMessage(MSG_HANDLER_ERROR,
                                    mDecodeState.getErrCode(), 0, mDecodeState.getContent());
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        }

        @Override
        public void onDecodeStreamStateChange(CodecState mDecodeState) {
            if (mDecodeState != null) {
                final int state = mDecodeState.getState();
                if (mICodecEventListener != null) {
                    mICodecEventListener.onDecodeStatus(mCurrentRecviceVoiceDevice, state);
                }
                // Every state except 1 is copied into streamState, which stops
                // addDecodeStreamData; a result of 1 is also posted as an error.
                if (state != 1) {
                    streamState = state;
                    if (mDecodeState.getResult() == 1 && handler != null) {
                        XLog.e(TAG, "decode stream failed");
                        Message message = handler.obtainMessage(MSG_HANDLER_ERROR,
                                mDecodeState.getErrCode(), 0, mDecodeState.getContent());
                        handler.sendMessage(message);
                    }
                }
            }
        }

        @Override
        public void onStream(int len, byte[] data) {
            // Empty output (len of 0 or less) is dropped, so listeners never receive empty chunks.
            if (len > 0 && mICodecEventListener != null) {
                mICodecEventListener.onDecodeStreamOutput(mCurrentRecviceVoiceDevice, data);
            }
        }
    };

    /**
     * Logs every event; only file-start and stream output go on to the engine, and only when a
     * device is known.
     */
    private ICodecEventListener mICodecEventListener = new ICodecEventListener() {

        @Override
        public void onDecodeStatus(BluetoothDeviceExt device, int state) {
            if (null != device) {
                XLog.i(TAG, "Device:" + device.getName() + " decodeStatus:" + state);
            } else {
                XLog.w(TAG, "Device: null " + " decodeStatus:" + state);
            }
        }

        @Override
        public void onDecodeFileStart(BluetoothDeviceExt device, String path) {
            if (null != device) {
                XLog.i(TAG, "Device:" + device.getName() + " path:" + path);
                // In file mode the engine receives the bytes of the decoded file's path string,
                // not the audio itself.
                mEngineImpl.getBluetoothBase().onDeviceVoiceData(device, path.getBytes());
            } else {
                XLog.w(TAG, "Device: null " + " path:" + path);
            }
        }

        @Override
        public void onDecodeStreamOutput(BluetoothDeviceExt device, byte[] data) {
            if (null != device) {
                XLog.i(TAG, "Device:" + device.getName() + " onDecodeStreamOutput:" + data.length);
                mEngineImpl.getBluetoothBase().onDeviceVoiceData(device, data);
            } else {
                XLog.w(TAG, "Device: null " + " onDecodeStreamOutput:" + data.length);
            }
        }

        @Override
        public void onDecodeError(BluetoothDeviceExt device, BaseError error) {
            if (null != device) {
                XLog.i(TAG, "Device:" + device.getName() + " onDecodeError:" + error);
            } else {
                XLog.w(TAG, "Device: null onDecodeError:" + error);
            }
        }
    };

    /**
     * Buffers one utterance in memory: packets are queued while saving, and the whole queue is
     * written to inPath once saving stops.
     */
    private class SaveFile extends Thread {

        private String inPath;

        private String outPath;

        /**
         * isSaving turns false on stop; isCancel turns true on cancel. The run loop waits for one
         * of them to change.
         */
        private volatile boolean isSaving;

        private volatile boolean isCancel;

        private long fileSize;

        private LinkedBlockingQueue<byte[]> mQueue;

        SaveFile(String inPath, String outPath) {
            super("SaveFile");
            this.inPath = inPath;
            this.outPath = outPath;
        }

        @Override
        public synchronized void start() {
            mQueue = new LinkedBlockingQueue<>();
            isSaving = true;
            isCancel = false;
            fileSize = 0;
            super.start();
        }

        private synchronized void cancelSaveFile() {
            isCancel = true;
        }

        private synchronized void stopSave() {
            isSaving = false;
        }

        /**
         * Null data is skipped. fileSize grows only when put succeeds; for example, three 20-byte
         * packets give 60.
         */
        private void saveFile(byte[] data) {
            boolean isAdd = false;
            if (data != null) {
                try {
                    mQueue.put(data);
                    isAdd = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    XLog.e(TAG, "SaveFile mQueue error", e);
                }
            }

            if (isAdd) {
                fileSize += data.length;
            }
        }

        @Override
        public void run() {
            super.run();

            XLog.w(TAG, "saveFile Thread start");

            // Removes the previous encoded file so that a failed or empty session cannot leave old
            // audio to be decoded.
            if (FileUtil.checkFileExist(inPath)) {
                FileUtil.deleteFile(new File(inPath));
            }

            // Wait until saving is stopped or cancelled
            while (true) {
                // On cancel the queue is cleared and fileSize drops to 0, so nothing is written
                // and no error is reported.
                if (isCancel) {
                    clearQueue();
                    break;
                }

                // On a normal stop, the previous decoded output is deleted before new data is
                // written.
                if (!isSaving) {
                    if (FileUtil.checkFileExist(outPath)) {
                        FileUtil.deleteFile(new File(outPath));
                    }
                    break;
                }
            }
            XLog.i(TAG, "save file end, file size = " + fileSize);
            if (fileSize > 0) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(inPath);
                    // Chunks are written in the order they were queued, so the file keeps the
                    // order in which packets arrived.
                    while (!mQueue.isEmpty()) {
                        byte[] data = mQueue.poll();
                        if (data != null) {
                            fos.write(data);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    XLog.e(TAG, "SaveFile Failed File:" + inPath + " NotFound ", e);
                } catch (IOException e) {
                    e.printStackTrace();
                    XLog.e(TAG, "SaveFile IOException", e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                            // The decode is requested only after the stream closes without error,
                            // so the codec reads a complete file.
                            decodeFile(inPath, outPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (handler != null) {
                                handler.sendMessage(handler.obtainMessage(MSG_HANDLER_ERROR,
                                        e.hashCode(), 0, e.getMessage()));
                            }
                            XLog.e(TAG, "SaveFile IOException", e);
                        }
                    } else {
                        // fos is null only when opening inPath failed; the error code and message
                        // shown are what the listener receives.
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(MSG_HANDLER_ERROR, 60929,
                                    0, "outputStream is null."));
                        }
                    }
                }
            } else {
                // A stop with no data queued is reported as an error; a cancel with no data stays
                // silent.
                if (!isCancel && !isSaving) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(MSG_HANDLER_ERROR, 61167,
                                0, "save file is null."));
                    }
                }
            }
            // Runs on every path so the queued buffers can be freed once the thread ends.
            clearQueue();
            XLog.w(TAG, "saveFile Thread exit");
        }

        private void clearQueue() {
            if (mQueue != null) {
                mQueue.clear();
            }
            fileSize = 0;
        }
    }

    /**
     * Holds the input mode (set to 1 on start speech) and the output mode (0 for file, 1 for
     * stream), which decide how packets are routed.
     */
    private InputWay mInputWay = new InputWay();

    public VoiceManager(BluetoothEngineImpl engineImpl) {
        mEngineImpl = engineImpl;
        // The debug flag chooses file mode (0); otherwise stream mode (1) is used.
        boolean isDebug = mEngineImpl.getBluetoothConfig().getBoolean("rcsp.debug_voice_file");
        if (isDebug) {
            mInputWay.setOutputWay(0);
        } else {
            mInputWay.setOutputWay(1);
        }
        mCodecManager = new CodecManager();
        mCodecManager.registerCodecSDKEventListener(codecSDKEventListener);
        // Both paths sit in the same audio folder built from the app's package name; the encoded
        // file is the decode input and the PCM file is its output.
        String audioDir = FileUtil.splicingFilePath(CommonUtil.getMainContext().getApplicationContext().getPackageName(), DIR_AUDIO, null, null);
        outEncodePath = audioDir + "/" + ENCODE_DATA;
        outFilePath = audioDir + "/" + PCM_DATA;
    }

    public InputWay getInputWay() {
        return mInputWay;
    }

    /**
     * Handles only packets whose type is not 1 and whose status is 0. Opcode 208 starts input and
     * records the codec type and device; 209 and 210 both end input.
     */
    public void parseVoiceCmd(BluetoothDeviceInfo bluetoothDeviceInfo, BasePacket basePacket) {
        if (null == basePacket) {
            return;
        }
        if (basePacket.getType() != 1 && basePacket.getStatus() == 0) {
            switch (basePacket.getOpCode()) {
                case 208:
                    XLog.w(TAG, "start speech.CodecType:" + bluetoothDeviceInfo.getCodecType());
                    mInputWay.setInputWay(1);
                    mCodecManager.updateCodecType(bluetoothDeviceInfo.getCodecType());
                    mCurrentRecviceVoiceDevice = bluetoothDeviceInfo.getDeviceExt();
                    onStartInput(mInputWay);
                    break;
                case 209:
                    XLog.w(TAG, "end speech.");
                    onEndInput(mInputWay);
                    break;
                case 210:
                    XLog.w(TAG, "cancel speech. not support.replace with end input");
                    onEndInput(mInputWay);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * File mode cancels any running saver so its data is dropped, then starts a new one. Stream
     * mode posts a stop and then a start, so the codec is always restarted.
     */
    private void onStartInput(InputWay inputWay) {
        if (inputWay.getInputWay() == 1) {
            if (inputWay.getOutputWay() == 0) {
                cancelSaveFile();
                startFileThread();
            } else if (inputWay.getOutputWay() == 1) {
                stopDecodeStream();
                startDecodeStream();
            }
        }
    }

    /**
     * File mode stops the saver, which makes it write its data and request a decode; stream mode
     * posts a stop.
     */
    private void onEndInput(InputWay inputWay) {
        if (inputWay.getInputWay() == 1) {
            if (inputWay.getOutputWay() == 0) {
                stopSaveFile();
            } else if (inputWay.getOutputWay() == 1) {
                stopDecodeStream();
            }
        }
    }

    /**
     * Packets are dropped unless input mode is 1. In file mode they also need a live saver; in
     * stream mode they also need streamState to be 1.
     */
    public void onVoiceDataReceive(byte[] voiceData) {
        XLog.d(TAG, "-onVoiceDataReceive- input way : " + mInputWay.getInputWay());
        if (mInputWay.getInputWay() == 1) {
            if (mInputWay.getOutputWay() == 0) {
                if (isSaveFile()) {
                    saveFile(voiceData);
                }
            } else if (mInputWay.getOutputWay() == 1) {
                addDecodeStreamData(voiceData);
            }
        }
    }

    /**
     * Stops saving and streaming, releases the shared codec and clears the handler's pending
     * messages.
     */
    @Override
    protected void finalize() throws Throwable {
        stopSaveFile();
        stopDecodeStream();
        if (mCodecManager != null) {
            mCodecManager.release();
            mCodecManager = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.finalize();
    }

    public String getOutEncodePath() {
        return outEncodePath;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    /**
     * Does nothing for an empty path or the current one. Otherwise the old saver is stopped, so it
     * still writes and decodes to its own output, and a new saver starts with the new path.
     */
    public void setOutFilePath(String outFilePath) {
        if (!TextUtils.isEmpty(outFilePath)) {
            if (!outFilePath.equals(this.outFilePath)) {
                this.outFilePath = outFilePath;
                stopSaveFile();
                startFileThread(outEncodePath, this.outFilePath);
            }
        }
    }

    private void startFileThread() {
        startFileThread(outEncodePath, outFilePath);
    }

    /**
     * True only while a saver exists that has not been stopped.
     */
    private boolean isSaveFile() {
        return mSaveFile != null && mSaveFile.isSaving;
    }

    private void startFileThread(String inPath, String outPath) {
        // A new thread is created unless one is already saving and not cancelled.
        if (mSaveFile == null || !mSaveFile.isSaving || mSaveFile.isCancel) {
            mSaveFile = new SaveFile(inPath, outPath);
            mSaveFile.start();
        }
    }

    /**
     * Acts only on a saver that is still saving; a saver that has already stopped keeps finishing
     * its write.
     */
    private void cancelSaveFile() {
        if (mSaveFile != null && mSaveFile.isSaving) {
            mSaveFile.cancelSaveFile();
            mSaveFile = null;
        }
    }

    private void saveFile(byte[] data) {
        if (mSaveFile != null && mSaveFile.isSaving) {
            mSaveFile.saveFile(data);
        }
    }

    /**
     * Drops the reference right after signalling, so the next start makes a new thread rather than
     * reusing this one.
     */
    private void stopSaveFile() {
        XLog.w(TAG, "-stopSaveFile-");
        if (mSaveFile != null) {
            mSaveFile.stopSave();
            mSaveFile = null;
        }
    }

    /**
     * Called from the saver thread; the paths travel in a Bundle so the main thread reads them
     * under KEY_IN_FILE and KEY_OUT_FILE.
     */
    private void decodeFile(String inFilePath, String outFilePath) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = MSG_DECODE_FILE;
            Bundle bundle = new Bundle();
            bundle.putString(KEY_IN_FILE, inFilePath);
            bundle.putString(KEY_OUT_FILE, outFilePath);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    private void startDecodeStream() {
        if (handler != null) {
            boolean result = handler.sendMessage(handler.obtainMessage(MSG_DECODE_STREAM, 1, 0));
            XLog.i(TAG, "  sendMessage startDecodeStream ret:" + result);
        }
    }

    /**
     * Reads streamState set by the handler, so data that arrives before the start message is
     * handled is dropped.
     */
    private void addDecodeStreamData(byte[] data) {
        XLog.d(TAG, " addDecodeStreamData decoding status :" + streamState);
        if (streamState == 1) {
            mCodecManager.addVoiceStream(data);
        }
    }

    /**
     * arg1 of 0 tells MSG_DECODE_STREAM to stop; the stop is queued behind any earlier handler
     * messages.
     */
    private void stopDecodeStream() {
        if (handler != null) {
            boolean result = handler.sendMessage(handler.obtainMessage(MSG_DECODE_STREAM, 0, 0));
            XLog.d(TAG, " sendMessage stopDecodeStream ret:" + result);
        }
    }
}
