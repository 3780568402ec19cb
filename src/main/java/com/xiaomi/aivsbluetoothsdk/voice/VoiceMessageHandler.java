/*
 * Runs the VoiceManager's codec work and reports on the handler's thread, keyed by message code.
 * 6664 starts a file decode from the in_file and out_file bundle entries, 6665 announces a decoded
 * file, 6666 reports an error, and 6667 starts or stops stream decoding. The stream state shared
 * with CodecSdkListener keeps a file decode from starting while it is 1. Every path returns false,
 * so the Handler's own handleMessage also sees each message.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.utils.FileUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class VoiceMessageHandler implements Handler.Callback {
    final VoiceManager voiceManager;

    VoiceMessageHandler(VoiceManager voiceManager) {
        this.voiceManager = voiceManager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        XLog.d(VoiceManager.getTag(voiceManager), " handleMessage is " + msg.what);
        switch (msg.what) {
            case 6664:
                String outFilePath;
                String inFilePath;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    outFilePath = bundle.getString("out_file");
                    inFilePath = bundle.getString("in_file");
                    // A request is dropped without notice when the codec manager is missing, the
                    // state is already 1, or either path is empty. Setting the state to 1 before
                    // the call blocks a second request until CodecSdkListener stores another
                    // state.
                    if ((VoiceManager.getCodecManager() != null) && (VoiceManager.getStreamState(voiceManager) != 1) && !TextUtils.isEmpty(inFilePath) && !TextUtils.isEmpty(outFilePath)) {
                        XLog.i(VoiceManager.getTag(voiceManager), " decodeFile start --> ");
                        VoiceManager.setStreamState(voiceManager, 1);
                        VoiceManager.getCodecManager().decodeFile(inFilePath, outFilePath);
                    }
                }
                break;

            case 6665:
                outFilePath = (String) msg.obj;
                // The listener hears about the file only if it exists on disk, so a result path
                // with no file behind it is ignored.
                if (FileUtil.checkFileExist(outFilePath) && VoiceManager.getCodecEventListener(voiceManager) != null) {
                    VoiceManager.getCodecEventListener(voiceManager).onDecodeFileStart(VoiceManager.getCurrentDevice(voiceManager), outFilePath);
                }
                break;

            case 6666:
                int errorCode = msg.arg1;
                String errMessage = (String) msg.obj;
                if (VoiceManager.getCodecEventListener(voiceManager) != null) {
                    // The first BaseError argument is always 5 here; arg1 carries the code and obj
                    // the message, both set by CodecSdkListener or SaveFileThread.
                    VoiceManager.getCodecEventListener(voiceManager).onDecodeError(VoiceManager.getCurrentDevice(voiceManager), new BaseError(5, errorCode, errMessage));
                }
                break;

            case 6667:
                if (VoiceManager.getCodecManager() == null) {
                    XLog.e(VoiceManager.getTag(voiceManager), "CodecManager not init.");
                    return false;
                }
                int op = msg.arg1;
                XLog.d(VoiceManager.getTag(voiceManager), "handle decode stream msg.op:" + op);
                // Any op other than 1 stops the stream, and the 80 ms sleep holds this handler
                // thread before the next message is handled.
                if (op == 1) {
                    VoiceManager.setStreamState(voiceManager, 1);
                    VoiceManager.getCodecManager().decodeVoiceStream(1);
                } else {
                    VoiceManager.setStreamState(voiceManager, 0);
                    VoiceManager.getCodecManager().decodeVoiceStream(0);
                    SystemClock.sleep(80);
                }
                break;
        }
        return false;
    }
}
