/*
 * Turns device voice commands into codec work. On a start packet it sets RCSP input, switches the
 * shared CodecManager to the device's codec and then, by the output mode chosen at construction,
 * either starts a file-saving thread or posts a stream-decode restart to a main-looper handler.
 * Audio from onVoiceDataReceive follows the same mode: it is appended to the save thread or handed
 * to the CodecManager while streamState is 1. Decoder callbacks arrive through the listeners
 * created here and reach back in through the static accessors.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.FileUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecEventListener;
import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecSDKEventListener;

public class VoiceManager {

    private String TAG = "VoiceManager";
    private BluetoothEngineImpl mEngineImpl;

    private static final int MSG_HANDLER_ERROR = 6666;
    private static final int MSG_START_ASR = 6665;
    private static final int MSG_DECODE_FILE = 6664;
    private static final int MSG_DECODE_STREAM = 6667;


    private static final String KEY_IN_FILE = "in_file";
    private static final String KEY_OUT_FILE = "out_file";

    /**
     * Static and replaced by every constructor, so all instances and getCodecManager share the
     * most recently built one; finalize of any instance releases and clears it.
     */
    private static volatile CodecManager mCodecManager;

    /**
     * Bound to the main looper, so every message posted below is handled in order on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new VoiceMessageHandler(this));
    private SaveFileThread mSaveFile;

    private static final String DIR_AUDIO = "audio";
    private static final String ENCODE_DATA = "encode_audio.data";
    private static final String PCM_DATA = "origin_audio.pcm";

    /**
     * Both paths are fixed in the constructor under the app's audio directory; only outFilePath
     * can change later, through setOutFilePath.
     */
    private String outEncodePath;
    private String outFilePath;

    private BluetoothDeviceExt mCurrentRecviceVoiceDevice;

    /**
     * Chunks are forwarded to the codec only while this is 1; it is written through
     * setStreamState.
     */
    private volatile int streamState = 0;

    private ICodecSDKEventListener codecSDKEventListener = new CodecSdkListener(VoiceManager.this);

    private ICodecEventListener mICodecEventListener = new CodecEventListener(this);

    private InputWay mInputWay = new InputWay();

    static String getTag(VoiceManager manager) {
        return manager.TAG;
    }

    static Handler getHandler(VoiceManager manager) {
        return manager.handler;
    }

    static BluetoothDeviceExt getCurrentReceiveVoiceDevice(VoiceManager manager) {
        return manager.mCurrentRecviceVoiceDevice;
    }

    static BluetoothEngineImpl getEngineImpl(VoiceManager manager) {
        return manager.mEngineImpl;
    }

    static ICodecEventListener getCodecEventListener(VoiceManager manager) {
        return manager.mICodecEventListener;
    }

    static int getStreamState(VoiceManager manager) {
        return manager.streamState;
    }

    static void setStreamState(VoiceManager manager, int streamState) {
        manager.streamState = streamState;
    }

    static void requestDecodeFile(VoiceManager manager, String speexFile, String pcmFile) {
        manager.decodeFile(speexFile, pcmFile);
    }

    static CodecManager getCodecManager() {
        return mCodecManager;
    }

    /**
     * Posts the request rather than decoding here, so it is handled on the main thread after any
     * messages already queued.
     */
    private void decodeFile(String speexFile, String pcmFile) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = MSG_DECODE_FILE;
            Bundle bundle = new Bundle();
            bundle.putString(KEY_IN_FILE, speexFile);
            bundle.putString(KEY_OUT_FILE, pcmFile);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    private void cancelSaveFile() {
        // The reference is dropped only while the thread is still saving; a finished thread stays
        // in place, and startFileThread replaces it because isSaving is then false.
        if (mSaveFile != null && SaveFileThread.isSaving(mSaveFile)) {
            SaveFileThread.cancel(mSaveFile);
            mSaveFile = null;
        }

    }

    private void saveFile(byte[] bytes) {
        if (mSaveFile != null && SaveFileThread.isSaving(mSaveFile)) {
            SaveFileThread.addData(mSaveFile, bytes);
        }
    }

    private boolean isSaveFile() {
        return mSaveFile != null && SaveFileThread.isSaving(mSaveFile);
    }

    public VoiceManager(BluetoothEngineImpl engineImpl) {
        mEngineImpl = engineImpl;
        // Chosen once per instance: the config flag sends voice data to a file, otherwise to
        // stream decoding.
        if (mEngineImpl.getBluetoothConfig().getBoolean("rcsp.debug_voice_file")) {
            mInputWay.setOutputWay(InputWay.FUN_VOICE_FILE);
        } else {
            mInputWay.setOutputWay(InputWay.FUN_VOICE_STREAM);
        }
        mCodecManager = new CodecManager();
        mCodecManager.registerCodecSDKEventListener(codecSDKEventListener);
        String filePath = FileUtil.splicingFilePath(CommonUtil.getMainContext().getApplicationContext().getPackageName(), DIR_AUDIO, null, null);
        outEncodePath = filePath + "/" + ENCODE_DATA;
        outFilePath = filePath + "/" + PCM_DATA;
    }


    private void onStartInput(InputWay way) {
        if (way.getInputWay() == InputWay.INPUT_WAY_RCSP) {
            if (way.getOutputWay() == InputWay.FUN_VOICE_FILE) {
                cancelSaveFile();
                startFileThread();
            } else if (way.getOutputWay() == InputWay.FUN_VOICE_STREAM) {
                // Stop is posted before start on the same handler, so any previous decode is told
                // to stop before the new one begins.
                stopDecodeStream();
                startDecodeStream();
            }
        }
    }

    private void onEndInput(InputWay way) {
        if (way.getInputWay() == InputWay.INPUT_WAY_RCSP) {
            if (way.getOutputWay() == InputWay.FUN_VOICE_FILE) {
                stopSaveFile();
            } else if (way.getOutputWay() == InputWay.FUN_VOICE_STREAM) {
                stopDecodeStream();
            }
        }
    }


    @Override
    protected void finalize() throws Throwable {
        stopSaveFile();
        stopDecodeStream();
        if (mCodecManager != null) {
            mCodecManager.release();
            mCodecManager = null;
        }
        if (handler != null) {
            // Drops pending messages, including queued decode start or stop requests, so none is
            // handled after this object is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.finalize();
    }

    public InputWay getInputWay() {
        return mInputWay;
    }


    private void startFileThread() {
        startFileThread(outEncodePath, outFilePath);
    }

    private void stopSaveFile() {
        XLog.w(TAG, "-stopSaveFile-");
        if (mSaveFile != null) {
            SaveFileThread.stopSaving(mSaveFile);
            mSaveFile = null;
        }
    }

    private void startDecodeStream() {
        if (handler != null) {
            boolean result = handler.sendMessage(handler.obtainMessage(MSG_DECODE_STREAM, 1, 0));
            XLog.i(TAG, "  sendMessage startDecodeStream ret:" + result);
        }
    }

    private void stopDecodeStream() {
        if (handler != null) {
            boolean result = handler.sendMessage(handler.obtainMessage(MSG_DECODE_STREAM, 0, 0));
            XLog.d(TAG, " sendMessage stopDecodeStream ret:" + result);
        }
    }

    private void addDecodeStreamData(byte[] stream) {
        XLog.d(TAG, " addDecodeStreamData decoding status :" + streamState);
        // With streamState at any other value the chunk is dropped, not queued.
        if (streamState == 1) {
            mCodecManager.addVoiceStream(stream);
        }
    }


    public void onVoiceDataReceive(byte[] bytes) {
        XLog.d(TAG, "-onVoiceDataReceive- input way : " + mInputWay.getInputWay());
        // Only RCSP input is handled; inputWay starts at SCO and becomes RCSP on the first start
        // command, so data before that is ignored.
        if (mInputWay.getInputWay() == InputWay.INPUT_WAY_RCSP) {
            if (mInputWay.getOutputWay() == InputWay.FUN_VOICE_FILE) {
                if (isSaveFile()) {
                    saveFile(bytes);
                }
            } else if (mInputWay.getOutputWay() == InputWay.FUN_VOICE_STREAM) {
                addDecodeStreamData(bytes);
            }
        }
    }

    public void parseVoiceCmd(BluetoothDeviceInfo deviceInfo, BasePacket basePacket) {
        // Only packets with status 0 and a type other than 1 are handled; anything else, including
        // null, is ignored.
        if (basePacket != null && basePacket.getType() != 1 && basePacket.getStatus() == 0) {
            switch (basePacket.getOpCode()) {
                case 208://0xd0
                    XLog.w(TAG, "start speech." + "CodecType:" + deviceInfo.getCodecType());
                    mInputWay.setInputWay(InputWay.INPUT_WAY_RCSP);
                    // Set before onStartInput so the restarted decode and its chunks use this
                    // device's codec.
                    mCodecManager.updateCodecType(deviceInfo.getCodecType());
                    mCurrentRecviceVoiceDevice = deviceInfo.getDeviceExt();
                    onStartInput(mInputWay);
                    break;

                case 209://0xd1
                    XLog.w(TAG, "end speech.");
                    onEndInput(mInputWay);
                    break;

                case 210://0xd2
                    XLog.w(TAG, "cancel speech. not support.replace with end input");
                    // Cancel is handled exactly like end.
                    onEndInput(mInputWay);
                    break;

            }
        }
    }

    public void setOutFilePath(String outFilePath) {
        // An empty path or the current one changes nothing; any other path restarts saving into it
        // at once, whether or not a voice session is active.
        if (!TextUtils.isEmpty(outFilePath) && !outFilePath.equals(this.outFilePath)) {
            this.outFilePath = outFilePath;
            stopSaveFile();
            startFileThread(outEncodePath, outFilePath);
        }
    }

    private void startFileThread(String inputPath, String outputPath) {
        // A new thread is created when there is none, the current one no longer saves, or it was
        // cancelled; otherwise the running thread keeps its paths.
        if (mSaveFile == null || !SaveFileThread.isSaving(mSaveFile) || SaveFileThread.isCancelled(mSaveFile)) {
            mSaveFile = new SaveFileThread(this, inputPath, outputPath);
            mSaveFile.start();
        }
    }

    public String getOutEncodePath() {
        return outEncodePath;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

}
